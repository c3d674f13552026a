/*
 * Shows the role-binding panel, which slides in from the right over the right half of the screen,
 * and reports the user's choice. Confirming tells CallbackManager the bind succeeded, and closing
 * the toolbar records a cancel event; both close every view in the account group. Its own close
 * slides it out to the right and then removes it from its parent.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.login.BindRoleView;

public class FPBindRoleView extends FunViewGroup<FPBindRoleView> {

    private static final String PAGE_ID = "fp-bind-role";

    public FPBindRoleView(Context context) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId(ConstantInternal.ViewGroup.GROUP_ID, PAGE_ID);
        setCancelable(true);
        initView();
    }


    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPBindRoleView bindRoleView = new FPBindRoleView(FunSdk.getActivity());
            FunViewManager.showView(bindRoleView);
            bindRoleView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView() {

        // A blank view and the panel both get weight 1 in a horizontal row, so each takes half the
        // width with the panel on the right; for example, a 1000 px row gives 500 px each.
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        View space = new View(getContext());
        LinearLayout.LayoutParams paramsSpace = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsSpace.weight = 1;
        rootLayout.addView(space, paramsSpace);
        FPUser fpUser = AccountManager.getInstance().getFpUser();
        BindRoleView bindRoleView = new BindRoleView(getContext(), fpUser);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        rootLayout.addView(bindRoleView, params);
        addView(rootLayout);

        bindRoleView.setOnViewListener(new BindRoleView.OnViewListener() {
            @Override
            public void onConfirm() {
                // The success callback is set before the views are closed.
                CallbackManager.getInstance().setBindRoleSuccess();
                FunViewManager.closeAllView(ConstantInternal.ViewGroup.GROUP_ID);
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView(ConstantInternal.ViewGroup.GROUP_ID);
                // The cancel event is recorded after the whole group has been closed.
                FunBiUtils.clickBindCancel();
            }
        });
    }

    /**
     * Starts the slide-out animation and posts the removal to the view's queue. It removes
     * viewImpl() from the direct parent, and does nothing if that parent is not a ViewGroup.
     */
    @Override
    public void closeCurrentView() {
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });

    }
}
