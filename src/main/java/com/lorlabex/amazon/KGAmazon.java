/*
 * Runs a Login with Amazon authorization through one shared instance and reports the outcome as a
 * JSON object to a callback supplied by the caller. The host must call onCreate or onResume with
 * an Activity before amazonAuth, because both the request context and the UI-thread posts use it.
 * amazonAuth drops repeated calls, lazily builds the request context with a single registered
 * listener, then on the UI thread signs out and, whether sign-out succeeds or fails, starts a new
 * authorize request for the profile scope and a named scope. The listener turns success, error and
 * cancel into results with errorCode 0, -2 and -1.
 */
package com.lorlabex.amazon;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import org.json.JSONObject;

public class KGAmazon {
    final static String _TAG = "[sdk-log-kgAmazon]";
    private static KGAmazon instance;

    /**
     * Elapsed-realtime milliseconds of the last accepted amazonAuth call, used to drop calls that
     * come within 1500 ms of it; it starts at 0.
     */
    private long lastClickTime;
    /**
     * Set by onCreate and onResume, and used both to create the request context and to post work
     * to the UI thread.
     */
    private Activity activity;
    /**
     * Created once in initAmazonSDK and kept for the rest of the object's life, together with the
     * listener registered on it.
     */
    private RequestContext requestContext;
    private AuthorizeListener mAuthorizeListener;
    /**
     * Replaced on each accepted amazonAuth call, so the shared listener reports to whichever
     * callback is current when a result arrives.
     */
    private KGAmazonCallback mCallback;

    private KGAmazon() {
    }

    public static KGAmazon getInstance() {
        if (instance == null) {
            instance = new KGAmazon();
        }

        return instance;
    }

    public void amazonAuth(KGAmazonCallback callback) {
        long currentTime = SystemClock.elapsedRealtime();
        // For example, a call at 10,000 ms after one at 9,000 ms gives 1,000 < 1500 and returns
        // without ever invoking the callback, while a call at 10,600 ms proceeds.
        if (currentTime - lastClickTime < 1500) {
            return;
        }
        lastClickTime = currentTime;

        this.mCallback = callback;
        // Must run before the UI-thread post so that requestContext exists when authorize builds
        // its request.
        initAmazonSDK();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authOnUIThread();
            }
        });
    }

    private void authOnUIThread() {
        // Clears any stored authorization before requesting a new one; both listener branches
        // continue to authorize, so a failed sign-out does not stop the login.
        AuthorizationManager.signOut(activity, new Listener<Void, AuthError>() {
            @Override
            public void onSuccess(Void response) {
                Log.i(_TAG, "[KGAmazon|amazonAuth|signOut|onSuccess]");
                KGAmazon.this.authorize();
            }

            @Override
            public void onError(AuthError authError) {
                Log.w(_TAG, "[KGAmazon|amazonAuth|signOut|onError]==> Error clearing authorization state.", authError);
                KGAmazon.this.authorize();
            }
        });
    }


    private void authorize() {
        // The outcome does not come back here but through the listener registered on
        // requestContext in initAmazonSDK.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AuthorizationManager.authorize(
                        new AuthorizeRequest.Builder(requestContext)
                                .addScopes(ScopeFactory.scopeNamed("prime:benefit_status"), ProfileScope.profile())
                                .build()
                );
            }
        });
    }


    private void initAmazonSDK() {
        // Double-checked creation under the class lock, so repeated calls create the context and
        // register its listener only once.
        if(requestContext == null) {
            synchronized (KGAmazon.class) {
                if(requestContext == null) {
                    requestContext = RequestContext.create(activity);
                    mAuthorizeListener = initAuthorizeListener();
                    // 用AmazonAuthorizeListener监听对象注册requestContext对象
                    requestContext.registerListener(mAuthorizeListener);
                }
            }
        }
    }


    /**
     * 授权监听
     */
    private AuthorizeListener initAuthorizeListener() {
        return new AuthorizeListener() {
            /**
             * 授权成功
             */
            @Override
            public void onSuccess(AuthorizeResult result) {
                // If building the JSON or running the callback throws, the failure is only logged
                // and no other result is sent for this attempt.
                try {
                    JSONObject authResult = new JSONObject();
                    authResult.put("errorCode", 0);
                    authResult.put("errorMessage", "AmazonAuth: success.");
                    // putOpt leaves out a key whose value is null, so missing fields are absent
                    // from the JSON rather than stored as null.
                    authResult.putOpt("accessToken", result.getAccessToken());
                    authResult.putOpt("clientId", result.getClientId());
                    authResult.putOpt("authorizationCode", result.getAuthorizationCode());
                    authResult.putOpt("redirectUri", result.getRedirectURI());
                    User user = result.getUser();
                    if (user != null) {
                        authResult.putOpt("userId", user.getUserId());
                        authResult.putOpt("userName", user.getUserName());
                        authResult.putOpt("userEmail", user.getUserEmail());
                    }

                    KGAmazon.this.mCallback.onAmazonCallback(authResult);
                } catch (Exception e) {
                    Log.w(_TAG, "[KGAmazon|initAuthorizeListener|onSuccess]==> build auth result failed", e);
                }
            }

            /**
             * 授权失败
             */
            @Override
            public void onError(AuthError ae) {
                Log.w(_TAG, "[KGAmazon|initAuthorizeListener|onError]==> AuthError during authorization", ae);

                try {
                    JSONObject authResult = new JSONObject();
                    authResult.put("errorCode", -2);
                    authResult.put("errorMessage", "AmazonAuth: error !!!");
                    KGAmazon.this.mCallback.onAmazonCallback(authResult);
                } catch (Exception e) {
                    Log.w(_TAG, "[KGAmazon|initAuthorizeListener|onError]==> build auth result failed", e);
                }
            }

            /**
             * 用户取消授权
             */
            @Override
            public void onCancel(AuthCancellation cancellation) {
                Log.w(_TAG, "[KGAmazon|initAuthorizeListener|onCancel]==> User cancelled authorization");

                try {
                    JSONObject authResult = new JSONObject();
                    authResult.put("errorCode", -1);
                    authResult.put("errorMessage", "AmazonAuth: user cancel.");
                    KGAmazon.this.mCallback.onAmazonCallback(authResult);
                } catch (Exception e) {
                    Log.w(_TAG, "[KGAmazon|initAuthorizeListener|onCancel]==> build cancel callback failed", e);
                }
            }
        };
    }



    /**
     * Must be called before amazonAuth, or activity is still null when amazonAuth posts to the UI
     * thread.
     */
    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        // Resume is forwarded only after initAmazonSDK has created the context; before the first
        // amazonAuth call, onResume only updates the activity.
        if (requestContext != null && mAuthorizeListener != null) {
            requestContext.onResume();
        }
    }
}
