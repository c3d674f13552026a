/*
 * Wraps the Facebook SDK behind the social-helper interface. initialize must run first: it starts
 * the SDK and creates the CallbackManager that login, permission requests and every dialog
 * register with. The host then feeds it through onActivityResult. LoginManager has one callback,
 * so login and askPermission each store their own handler in pendingLogin. The shared callback
 * takes that handler and clears it before passing the result on. Graph reads need an active token
 * and answer asynchronously.
 */
package com.obterex.sdk.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook helper: login and permissions through LoginManager, user data and friends through the
 * Graph API, game requests and sharing through the SDK dialogs. Dialog and login results come back
 * through onActivityResult into one CallbackManager.
 */
public class ObterexFacebookHelper extends BaseSocialHelper {

    private static final String LOG_TAG = ObterexFacebookHelper.class.getSimpleName();

    /**
     * Asked for at login, and it can be requested again alone through askFriendsPermission.
     */
    private static final String PERMISSION_FRIENDS = "user_friends";
    private static final String PERMISSION_PUBLISH = "publish_actions";
    /**
     * Read permissions requested at every login.
     */
    private static final List<String> LOGIN_PERMISSIONS = Arrays.asList("public_profile", "email", PERMISSION_FRIENDS);
    /**
     * Graph fields for the signed-in user. The friend fields below are the same without email.
     */
    private static final String USER_FIELDS = "id,name,email,gender,picture";
    private static final String FRIEND_FIELDS = "id,name,gender,picture";

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static ObterexFacebookHelper instance;

    /**
     * Stays null until initialize runs, and onActivityResult ignores results while it is null.
     */
    private CallbackManager callbackManager;

    // The one LoginManager callback hands each result to the request that is waiting for it.
    private FacebookCallback<LoginResult> pendingLogin;

    public static ObterexFacebookHelper getInstance() {
        if (instance == null) {
            instance = new ObterexFacebookHelper();
        }
        return instance;
    }

    /**
     * Needs "app_id" and "client_token"; the SDK refuses to start without them.
     */
    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // A second call does nothing, even if it passes a different config.
        if (isHelperInitialized()) {
            return;
        }
        // getString throws when app_id or client_token is missing. That happens before
        // helperInitialized is set, so a failed call can be tried again.
        FacebookSdk.setApplicationId(helperConfig.getString("app_id"));
        FacebookSdk.setClientToken(helperConfig.getString("client_token"));
        // Needs a current activity. The application id and client token are set first because the
        // SDK reads them when it starts.
        FacebookSdk.sdkInitialize(ContextUtils.getCurrentActivity().getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        // Registered once for the whole app. Each result goes to whichever request is waiting in
        // pendingLogin.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The waiter is cleared before it is called, so each result reaches only one
                // request. A result with no waiter is dropped.
                FacebookCallback<LoginResult> callback = takePendingLogin();
                if (callback != null) {
                    callback.onSuccess(loginResult);
                }
            }

            @Override
            public void onCancel() {
                FacebookCallback<LoginResult> callback = takePendingLogin();
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                FacebookCallback<LoginResult> callback = takePendingLogin();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

        // The config is stored and the helper is marked ready only after every step above has
        // succeeded.
        this.helperConfig = helperConfig;
        helperInitialized = true;
        KGLog.i(LOG_TAG, "[ObterexFacebookHelper|initialize]==> app_id: ", helperConfig.optString("app_id"));
    }

    /**
     * Returns the waiting handler and clears the slot in one step, so the same handler cannot be
     * called twice.
     */
    private FacebookCallback<LoginResult> takePendingLogin() {
        FacebookCallback<LoginResult> callback = pendingLogin;
        pendingLogin = null;
        return callback;
    }

    @Override
    public String getPlatformName() {
        // Short platform name for this helper.
        return "fb";
    }

    @Override
    public boolean isUserLoggedIn() {
        // True only while the SDK holds a current access token that has not expired.
        return AccessToken.isCurrentAccessTokenActive();
    }

    /**
     * Signs in with read permissions, then reads the user through the Graph API and answers with
     * the SocialUser JSON.
     */
    @Override
    public void login(final ObterexCallback cb) {
        KGLog.i(LOG_TAG, "[ObterexFacebookHelper|login]");
        // The handler is stored before the login starts, so the result that comes back through
        // onActivityResult finds it.
        pendingLogin = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login is not enough for an answer. The user data must still load,
                // and its failure reaches cb as an error.
                getUserData(new OnFacebookGetUserDataListener() {
                    @Override
                    public void onSuccess(SocialUser user) {
                        cb.onSuccess(user.toJson());
                    }

                    @Override
                    public void onError(ObterexError error) {
                        cb.onError(error);
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancelling the login is reported as UserCanceledAction.
                cb.onError(ObterexError.UserCanceledAction);
            }

            @Override
            public void onError(FacebookException e) {
                KGLog.w(LOG_TAG, "[ObterexFacebookHelper|login]==> ", e);
                // The caller gets LoginFailed, and the Facebook exception is logged and also sent
                // as an SDK error event.
                cb.onError(ObterexError.LoginFailed);
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexFacebookHelper] login error = " + e);
            }
        };
        // The answer comes back later through onActivityResult into the shared callback.
        LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), LOGIN_PERMISSIONS);
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before initialize there is no CallbackManager, so results are skipped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean hasPermission(String permission) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Counts only permissions on a current token that has not expired. With no token, the
        // answer is false.
        return token != null && !token.isExpired() && token.getPermissions().contains(permission);
    }

    public boolean hasFriendsPermission() {
        return hasPermission(PERMISSION_FRIENDS);
    }

    public boolean hasPublishPermission() {
        return hasPermission(PERMISSION_PUBLISH);
    }

    public void askFriendsPermission(OnFacebookAskPermissionListener listener) {
        askPermission(PERMISSION_FRIENDS, false, listener);
    }

    public void askPublishPermission(OnFacebookAskPermissionListener listener) {
        askPermission(PERMISSION_PUBLISH, true, listener);
    }

    /**
     * A permission already granted answers at once; otherwise it succeeds only when the login
     * result grants it.
     */
    private void askPermission(final String permission, boolean publish, final OnFacebookAskPermissionListener listener) {
        // No dialog opens in this case, and pendingLogin is left unchanged.
        if (hasPermission(permission)) {
            listener.onSuccess();
            return;
        }
        pendingLogin = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The login can succeed even if the user declines. Only a permission in the
                // recently granted set counts, and anything else is reported as
                // UserCanceledAction.
                if (loginResult.getRecentlyGrantedPermissions().contains(permission)) {
                    listener.onSuccess();
                } else {
                    listener.onError(ObterexError.UserCanceledAction);
                }
            }

            @Override
            public void onCancel() {
                listener.onError(ObterexError.UserCanceledAction);
            }

            @Override
            public void onError(FacebookException e) {
                KGLog.w(LOG_TAG, "[ObterexFacebookHelper|askPermission]==> ", e);
                listener.onError(ObterexError.ErrorUnspecific);
            }
        };
        Activity activity = ContextUtils.getCurrentActivity();
        // Publish permissions need the publish variant of the login call; friends go through the
        // read variant.
        if (publish) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, Collections.singletonList(permission));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList(permission));
        }
    }

    public void getUserData(final OnFacebookGetUserDataListener listener) {
        // The token is captured here, so the user built later carries the token from the moment of
        // the call.
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.UserNotLoggedIn);
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                // A missing body or a Graph error gives ErrorUnspecific, with the Graph error
                // logged.
                if (me == null || response.getError() != null) {
                    KGLog.w(LOG_TAG, "[ObterexFacebookHelper|getUserData]==> " + response.getError());
                    listener.onError(ObterexError.ErrorUnspecific);
                    return;
                }
                // The picture URL sits two levels down, as in {"picture":{"data":{"url":...}}}. A
                // missing level gives null.
                JSONObject data = me.optJSONObject("picture") == null ? null : me.optJSONObject("picture").optJSONObject("data");
                // The null fallbacks keep absent fields null, so SocialUser.toJson leaves out
                // their keys. A missing id becomes an empty string instead.
                String picUrl = data == null ? null : data.optString("url", null);
                listener.onSuccess(new SocialUser(me.optString("id"), picUrl, me.optString("name", null),
                        me.optString("gender", null), me.optString("email", null), token.getToken()));
            }
        });
        // Asks only for the listed fields instead of the default set.
        request.setParameters(fields(USER_FIELDS));
        request.executeAsync();
    }

    public void getGameFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.UserNotLoggedIn);
            return;
        }
        // The friends callback gets a JSONArray directly. A null array or any error is reported as
        // FacebookGetFriendsDataFailed.
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray friends, GraphResponse response) {
                if (friends == null || response.getError() != null) {
                    KGLog.w(LOG_TAG, "[ObterexFacebookHelper|getGameFriends]==> " + response.getError());
                    listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                    return;
                }
                listener.onSuccess(friends);
            }
        });
        request.setParameters(fields(FRIEND_FIELDS));
        request.executeAsync();
    }

    public void getGameInvitableFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.UserNotLoggedIn);
            return;
        }
        // This path answers with an object whose "data" key holds the array. A missing body,
        // missing array or error fails the same way as in getGameFriends.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/invitable_friends", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject body = response.getJSONObject();
                if (response.getError() != null || body == null || body.optJSONArray("data") == null) {
                    KGLog.w(LOG_TAG, "[ObterexFacebookHelper|getGameInvitableFriends]==> " + response.getError());
                    listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                    return;
                }
                listener.onSuccess(body.optJSONArray("data"));
            }
        });
        request.setParameters(fields(FRIEND_FIELDS));
        request.executeAsync();
    }

    /**
     * Builds the "fields" parameter of a Graph request from a comma-separated list.
     */
    private static Bundle fields(String fields) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        return parameters;
    }

    public void sendGameRequest(String message, OnFacebookSendGameRequestListener listener) {
        // With no recipient id, no recipients are set on the request.
        sendGameRequest(message, null, listener);
    }

    public void sendGameRequest(String message, String platformId, final OnFacebookSendGameRequestListener listener) {
        GameRequestDialog dialog = new GameRequestDialog(ContextUtils.getCurrentActivity());
        // Registered on the shared CallbackManager, so the dialog's result arrives only if
        // onActivityResult is forwarded.
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                listener.onSuccess(result.getRequestId(), result.getRequestRecipients());
            }

            @Override
            public void onCancel() {
                listener.onError(ObterexError.UserCanceledAction);
            }

            @Override
            public void onError(FacebookException e) {
                KGLog.w(LOG_TAG, "[ObterexFacebookHelper|sendGameRequest]==> ", e);
                listener.onError(ObterexError.ErrorUnspecific);
            }
        });
        GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage(message);
        // A null or empty platformId leaves recipients unset. Any other id becomes the single
        // recipient.
        if (!TextUtils.isEmpty(platformId)) {
            builder.setRecipients(Collections.singletonList(platformId));
        }
        // The listener gets the request id and the recipient list on success. Cancel and failure
        // map to UserCanceledAction and ErrorUnspecific.
        dialog.show(builder.build());
    }

    /**
     * The served SDK's link content carries the url and a quote; the description is the quote,
     * the title and image come from the page itself.
     */
    public void shareLink(String url, String title, String description, String imageUrl, OnFacebookShareListener listener) {
        show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(description)
                .build(), listener);
    }

    public void shareImage(String url, String imageUrl, OnFacebookShareListener listener) {
        // The page url goes in as the content URL, and imageUrl becomes the one photo in the
        // share.
        show(new SharePhotoContent.Builder()
                .setContentUrl(Uri.parse(url))
                .addPhoto(new SharePhoto.Builder().setImageUrl(Uri.parse(imageUrl)).build())
                .build(), listener);
    }

    /**
     * Open Graph stories are gone from the served Facebook SDK, so this always answers an error.
     */
    public void shareOpenGraphStory(String actionType, String objectType, String contentType,
                                    String actionPropertyKey, String actionPropertyValue,
                                    String objectPropertyKey, String objectPropertyValue,
                                    OnFacebookShareListener listener) {
        KGLog.w(LOG_TAG, "[ObterexFacebookHelper|shareOpenGraphStory]==> not supported: " + actionType);
        listener.onError(ObterexError.ErrorUnspecific);
    }

    private void show(com.facebook.share.model.ShareContent<?, ?> content, final OnFacebookShareListener listener) {
        // Shared by shareLink and shareImage. Each call builds a new dialog and registers it on
        // the shared CallbackManager.
        ShareDialog dialog = new ShareDialog(ContextUtils.getCurrentActivity());
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The listener receives the post id from the share result.
                listener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onError(ObterexError.UserCanceledAction);
            }

            @Override
            public void onError(FacebookException e) {
                KGLog.w(LOG_TAG, "[ObterexFacebookHelper|share]==> ", e);
                listener.onError(ObterexError.ErrorUnspecific);
            }
        });
        dialog.show(content);
    }

    public void logEvent(String eventName) {
        // Builds a new logger on the current activity for each event.
        AppEventsLogger.newLogger(ContextUtils.getCurrentActivity()).logEvent(eventName);
    }
}
