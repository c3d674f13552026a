/*
 * Shows the user center for the currently logged-in user as one UserCenterView filling the panel.
 * showView builds it on the UI thread. initView reads the user's bind info for keys 101 and 102
 * once, then wires a listener. That listener fetches games and roles with the user's sessionKey,
 * opens the bind pages, switches account or closes. A failed fetch shows an error whose retry
 * repeats the same request.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.user_center.UserCenterView;

import java.util.List;

public class FPUserCenterView extends FunViewGroup<FPUserCenterView> {

    /**
     * Equals the group name; onSwitchAccount closes this page by that group and id pair.
     */
    private static final String PAGE_ID = "fp-user-center";
    private final long fpid;

    /**
     * Group, id and size hint are set before initView. initView dereferences
     * AccountManager.getInstance().getFpUser() without a null check, so a user must be logged in
     * before construction.
     */
    public FPUserCenterView(Context context, long fpid) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.fpid = fpid;
        initView();
    }


    /**
     * 显示用户中心
     */
    public static void showView(final long fpid) {
        // Construction, showing and the slide-in run inside ThreadUtil.runOnUI with
        // FunSdk.getActivity() as the context.
        ThreadUtil.runOnUI(() -> {
            FPUserCenterView view = new FPUserCenterView(FunSdk.getActivity(), fpid);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView() {
        // Both lookups happen once here. openEmail and openPhone use these captured values, so a
        // binding made while this view stays open does not change their mode.
        FPUser.BindInfo bindPhone = AccountManager.getInstance().getFpUser().getBindInfo(101);
        FPUser.BindInfo bindEmail = AccountManager.getInstance().getFpUser().getBindInfo(102);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        UserCenterView userCenterView = new UserCenterView(getContext(), AccountManager.getInstance().getFpUser(), fpid);
        LinearLayout.LayoutParams userCenterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        userCenterParams.weight = 1;
        linearLayout.addView(userCenterView, userCenterParams);
        addView(linearLayout);

        userCenterView.setViewListener(new UserCenterView.UserCenterListener() {
            @Override
            public void onSwitchAccount() {
                // Order: close this page, clear the current login, then show the login view with
                // fixed arguments.
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                AccountManager.getInstance().clearCurrentLogin();
                FPLoginView.showLoginView(1, null,
                        10086, true);
            }

            @Override
            public void onBackPress() {
                closeCurrentView();
            }

            @Override
            public void getGameList() {
                // The sessionKey is read on each call, so a retry uses whatever user is current at
                // that moment.
                FPAccountAPI.getGames(AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGame>>() {
                    @Override
                    public void onResult(FPResult<List<FPGame>> result) {
                        if (result.code == 0) {
                            userCenterView.updateGameList(result.data);
                        } else {
                            userCenterView.showErr(new UserCenterView.OnErrRetryCallback() {
                                @Override
                                public void retry() {
                                    // Calls the listener's getGameList again; there is no retry
                                    // limit.
                                    getGameList();
                                }
                            });
                        }

                    }
                });
            }

            @Override
            public void getRoleList(final FPGame game) {
                // game is final so the retry can refetch roles for the same appId.
                FPAccountAPI.getRoles(game.appId, AccountManager.getInstance().getFpUser().sessionKey,
                        new FPAccountAPI.ApiCallback<List<FPGameRole>>() {
                            @Override
                            public void onResult(FPResult<List<FPGameRole>> result) {
                                if (result.code == 0) {
                                    userCenterView.updateRoleList(result.data);
                                } else {
                                    userCenterView.showErr(new UserCenterView.OnErrRetryCallback() {
                                        @Override
                                        public void retry() {
                                            getRoleList(game);
                                        }
                                    });
                                }
                            }
                        }
                );
            }

            @Override
            public void openEmail() {
                // Passes 2 when the captured binding exists, otherwise 1; openPhone below follows
                // the same rule.
                FPBindEmailView.showView(bindEmail != null ? 2 : 1);
            }

            @Override
            public void openPhone() {
                FPBindPhoneView.showView(bindPhone != null ? 2 : 1);
            }

            @Override
            public void deleteAccount() {
            }

            @Override
            public void openPolicy() {
            }
        });
    }

    @Override
    public void closeCurrentView() {
        // Starts the slide-out, then removes viewImpl() from its parent in a posted runnable;
        // unlike the session login panel, no callback fires.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = FPUserCenterView.this.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
    }
}
