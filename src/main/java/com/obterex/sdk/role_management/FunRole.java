/*
 * Shows a role-list view for a logged-in account and reports the user's choice back through an
 * OnRoleCallback. init parses or takes a Config and keeps it for getConfig. showRoleManager builds
 * an FPUser (from JSON when given a string), then creates and shows a RoleListView on the UI
 * thread and wires its clicks to the callback plus a BI event. The last view created is kept so
 * that closeRoleManager can close it.
 */
package com.obterex.sdk.role_management;

import android.content.Context;

import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.role_management.bean.Config;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.interfaces.OnRoleCallback;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;
import com.obterex.sdk.role_management.view.RoleListView;

import org.json.JSONObject;

/**
 * Shows the role list of an account and reports role or account switches.
 */
public class FunRole {

    public static final String VIEW_GROUP = FunRole.class.getName();
    /**
     * Lazily created by the synchronized getInstance, so concurrent first calls get one object.
     */
    private static FunRole instance;
    private Config config;
    /**
     * Replaced on each showRoleManager call; only the latest view is reachable by
     * closeRoleManager.
     */
    private RoleListView roleListView;

    private FunRole() {
    }

    public static synchronized FunRole getInstance() {
        if (instance == null) {
            instance = new FunRole();
        }
        return instance;
    }

    public void init(Context context, String config) {
        JSONObject jsonObject = FunJson.toJObject(config);
        // Each JSON key feeds one setter, for example "base_url" goes to setServerUrl.
        Config configJson = new Config()
                .setAppId(FunJson.optString(jsonObject, "app_id"))
                .setServerUrl(FunJson.optString(jsonObject, "base_url"))
                .setApiIv(FunJson.optString(jsonObject, "api_iv"))
                .setApiKey(FunJson.optString(jsonObject, "api_key"))
                .setAppSecret(FunJson.optString(jsonObject, "app_secret"))
                .setPkgChannel(FunJson.optString(jsonObject, "pkg_channel"))
                .setLang(FunJson.optString(jsonObject, "lang"));
        init(context, configJson);
    }

    public void init(Context context, Config config) {
        // Only stores the config; a later init replaces it.
        this.config = config;
    }

    public void showRoleManager(Context context, String data, OnRoleCallback callback) {
        //Convert user info to FPUser
        JSONObject userJson = FunJson.toJObject(data);
        FPUser user = new FPUser();
        // JSON "fp_uid" becomes the account id, while "fpid" is stored below as the logged-in role
        // id.
        user.setFpUid(FunJson.optLong(userJson, "fp_uid"));
        user.setSessionKey(FunJson.optString(userJson, "session_key"));
        user.setAccountAvatar(FunJson.optString(userJson, "account_avatar"));
        user.setAccountName(FunJson.optString(userJson, "account_name"));
        user.setLoggedRoleId(FunJson.optLong(userJson, "fpid"));

        showRoleManager(context, user, callback);
    }

    public void showRoleManager(Context context, FPUser user, OnRoleCallback onRoleListener) {
        // A null user cancels at once on the calling thread, without touching the UI.
        if (user == null) {
            if (onRoleListener != null) {
                onRoleListener.onCancel();
            }
            return;
        }

        // The view is created and shown on the UI thread, so roleListView is assigned only when
        // this task runs. A closeRoleManager call made before then acts on the previous view, or
        // does nothing if there was none.
        ThreadUtil.runOnUI(() -> {
            roleListView = RoleListView.create(context);
            // A view that could not be created is reported as a cancel.
            if (roleListView == null) {
                if (onRoleListener != null) {
                    onRoleListener.onCancel();
                }
                return;
            }
            roleListView.setOnClickListener((view,data) -> {
                        // An account switch closes the list before notifying the callback, then
                        // records a "change_account" event tagged with the account id.
                        view.closeCurrentView();
                        if (onRoleListener != null) {
                            onRoleListener.onSwitchAccount();
                        }
                        FunBiUtils.clickSwitchRoleManager("change_account", String.valueOf(user.getFpUid()));
                    })
                    .setOnSwitchRoleListener(new OnSwitchRoleListener() {
                                @Override
                                public void onSwitchRole(long fpid) {
                                    if (onRoleListener != null) {
                                        // Passes the chosen role id together with the original
                                        // user, then records a "change_role" event.
                                        onRoleListener.onSwitchRole(fpid, user);
                                    }
                                    FunBiUtils.clickSwitchRoleManager("change_role", String.valueOf(user.getFpUid()));
                                }

                                @Override
                                public void onCancel() {
                                    if (onRoleListener != null) {
                                        onRoleListener.onCancel();
                                    }
                                    // Closing the list reports onCancel and records a "close_page"
                                    // event.
                                    FunBiUtils.clickSwitchRoleManager("close_page", String.valueOf(user.getFpUid()));
                                }
                            }
                    );
            roleListView.setUserData(user);
            FunViewManager.showView(roleListView);
        });
    }

    public void closeRoleManager() {
        if (roleListView != null) {
            roleListView.closeCurrentView();
        }
    }

    public Config getConfig() {
        return config;
    }
}
