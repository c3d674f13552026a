/*
 * Wraps Google Sign-In behind the SDK's social helper interface as a single shared instance.
 * initialize builds and connects a GoogleApiClient that asks for an ID token and email. login
 * stores the caller's callback and launches the sign-in activity. onActivityResult turns the
 * returned account into a SocialUser and reports it through that stored callback. initialize must
 * run before login or logout, because both use googleApiClient directly, and connection failures
 * are also routed to the stored callback.
 */
package com.obterex.sdk.social.googleplus;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class ObterexGoogleplusHelper extends BaseSocialHelper implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = ObterexGoogleplusHelper.class.getSimpleName();

    /**
     * Request code handed to startActivityForResult and matched in onActivityResult; activity
     * results carrying any other code are ignored by this helper.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ObterexGoogleplusHelper instance = new ObterexGoogleplusHelper();

    private GoogleApiClient googleApiClient;

    private String clientId;

    private SocialUser user;

    /**
     * Set by login and read by onConnectionFailed and onActivityResult; only the most recent
     * caller's callback is kept.
     */
    private ObterexCallback loginCallback;

    public static ObterexGoogleplusHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject params) throws Exception {
        // A repeated call returns early, so a new client_id in params has no effect until
        // onDestroy clears the flag.
        if (isHelperInitialized()) {
            return;
        }
        // getString throws if client_id is absent, which propagates out before any client is built
        // or the helper is marked initialized.
        clientId = params.getString("client_id");
        try {
            // A per-channel client id overrides the one from params when the SDK's map has an
            // entry for the package channel; for example, channel "x" with map {"x":"id2"} uses
            // id2. Any exception here is printed and the params value is kept.
            if (null != ObterexSdk.getPackageChannel() && null != ObterexSdk.googleClientIdJobj && ObterexSdk.googleClientIdJobj.has(ObterexSdk.getPackageChannel())) {
                clientId = ObterexSdk.googleClientIdJobj.getString(ObterexSdk.getPackageChannel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        KGLog.i(LOG_TAG, "[ObterexGoogleplusHelper] requestIdToken clientId = " + clientId);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)//web客户端ID
                .requestEmail()//邮箱
                .build();

        googleApiClient = new GoogleApiClient.Builder(ContextUtils.getCurrentActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this)
                .build();

        googleApiClient.connect();
        // The config and initialized flag are set only after the client is built and connect is
        // requested, so an earlier throw leaves the helper uninitialized.
        helperConfig = params;
        helperInitialized = true;
    }


    @Override
    public void login(ObterexCallback loginCallback) {

        // Clearing the default account on a connected client makes sign-in offer an account choice
        // instead of silently reusing the previous account.
        if (googleApiClient.isConnected()) {
            googleApiClient.clearDefaultAccountAndReconnect();
        } else {
            googleApiClient.connect();
        }

        // Stored before the sign-in activity starts so the result and connection-failure handlers
        // can reach it.
        this.loginCallback = loginCallback;

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        ContextUtils.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout() {
        // The cached user is dropped at once, while disconnect waits until the asynchronous
        // sign-out reports a status.
        user = null;
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                KGLog.w(LOG_TAG, "[ObterexGoogleplusHelper|logout|onResult]==> " + status.toString());
                googleApiClient.disconnect();
            }
        });
    }

    @Override
    public boolean isUserLoggedIn() {
        // Counts as logged in whenever the API client is connected; this does not check whether a
        // sign-in result was received.
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public void getUserData(OnGoogleplusGetUserDataListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.GooglePlusCurrentPersonIsNull);
            return;
        }
        listener.onSuccess(user);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        KGLog.i(LOG_TAG, "[ObterexGoogleplusHelper|onConnectionFailed]==> onConnectionFailed: " + connectionResult);
        if (loginCallback != null) {
            loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
        }
        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleplusHelper] onConnectionFailed = " + connectionResult.toString());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLog.w(LOG_TAG, "[ObterexGoogleplusHelper|onActivityResult]==> " + requestCode);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result or an unsuccessful one is reported as GooglePlusConnectionFailed and
            // traced as an error.
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                String id = account.getId();
                String displayName = account.getDisplayName();
                String email = account.getEmail();
                String authToken = account.getIdToken();
                // The account may have no photo, in which case the image URL stays null.
                String imgUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                user = new SocialUser(id, imgUrl, displayName, null, email, authToken);
                KGLog.i(LOG_TAG, "Google Plus Login Success user.toJson = " + user.toJson());
                loginCallback.onSuccess(user.toJson());
            } else {
                loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleplusHelper] onActivityResult GoogleSignInResult result error");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        // Clearing the flag lets a later initialize build a fresh client.
        helperInitialized = false;
    }

    @Override
    public String getPlatformName() {
        return "gp";
    }
}
