/*
 * Abstract base for the role list screen. create() loads RoleListViewImpl by name, and the
 * subclass supplies initView, setUserData, updateRoleList and the chained listener setters.
 */
package com.obterex.sdk.role_management.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Lint's ViewConstructor check is suppressed because the class offers only a Context constructor.
 */
@SuppressLint("ViewConstructor")
public abstract class RoleListView extends FunViewGroup<RoleListView> {

    private static final String RollListViewImplClass = "com.obterex.sdk.role_management.view.RoleListViewImpl";

    public static RoleListView create(Context context) {
        // Returns null, after logging, when RoleListViewImpl is missing, has no public Context
        // constructor, or throws while being built, so callers must check the result.
        try {
            //noinspection unchecked
            Class<RoleListView> className = (Class<RoleListView>) Class.forName(RollListViewImplClass);
            Constructor<?> constructor = className.getConstructor(Context.class);
            return (RoleListView) constructor.newInstance(context);
        } catch (Exception e) {
            FunLog.e("RoleListViewImpl not exist", e);
        }
        return null;
    }

    public abstract void setUserData(FPUser user);

    protected abstract void initView();

    protected abstract void updateRoleList(List<RoleData> userDataList);


    public RoleListView(Context context) {
        super(context);
        this.setGroupAndViewId(FunRole.VIEW_GROUP, RoleListView.class.getName());
        this.setAxureSize(1332, 750);
        // initView runs before subclass fields are initialized, so a subclass's initView must not
        // depend on them.
        initView();
    }

    public abstract RoleListView setOnClickListener(FPClickListener<RoleListView> onClickListener);

    public abstract RoleListView setOnSwitchRoleListener(OnSwitchRoleListener listener);
}
