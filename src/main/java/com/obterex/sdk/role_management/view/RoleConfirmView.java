/*
 * Abstract base for the role confirmation dialog. create() loads the concrete subclass by name,
 * and that subclass supplies the layout, the click listener and the role binding.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;

public abstract class RoleConfirmView extends FunViewGroup<RoleConfirmView> {

    private static final String RoleConfirmViewImplClass = "com.obterex.sdk.role_management.view.RoleConfirmViewImpl";

    public static RoleConfirmView create() {
        return (RoleConfirmView) FunReflect.newInstance(RoleConfirmViewImplClass);
    }

    protected abstract void initView();

    private RoleConfirmView roleConfirmView;

    /**
     * initView runs inside this constructor before any subclass field is initialized, so a
     * subclass's initView must not rely on its own field initializers.
     */
    public RoleConfirmView(Context context) {
        super(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the layout mirrors for right-to-left languages, as FunLanguageUtils
            // reports them.
            setLayoutDirection(FunLanguageUtils.isLTR() ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
        }

        setGroupAndViewId(FunRole.VIEW_GROUP, RoleConfirmView.class.getName());
        setAxureSize(800, 600);
        initView();
        roleConfirmView = this;
    }

    public abstract RoleConfirmView setOnClickListener(FPClickListener<RoleConfirmView> onClickListener);

    public abstract RoleConfirmView setRole(RoleData role);
}
