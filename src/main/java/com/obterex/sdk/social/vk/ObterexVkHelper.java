/*
 * Handles VK login for the SDK. initialize sets up the VK SDK once, and login clears any existing
 * VK session before starting VK authorization with a fixed scope list. onActivityResult passes the
 * result to VK, which calls back with an access token. On a valid token, a users.get request is
 * run and the profile entry matching the token's user id supplies the name. That name, together
 * with the id, email and access token, is returned to the listener stored by login as a
 * SocialUser. Each failure path reports VkException.
 */
package com.obterex.sdk.social.vk;

import android.content.Intent;
import android.text.TextUtils;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexVkHelper extends BaseSocialHelper {

    private static final String LOG_TAG = ObterexVkHelper.class.getSimpleName();

    private static final String PLATFORM_NAME = "vk";

    /**
     * Written by login and read by the auth and API callbacks; when it is null, results are
     * dropped without error.
     */
    private ObterexCallback onLoginListener = null;

    /**
     * Created lazily on first getInstance call, with no synchronization.
     */
    private static ObterexVkHelper instance = null;

    /**
     * Permissions requested on every login call.
     */
    final private List<VKScope> SCOPES = Arrays.asList(
            VKScope.FRIENDS,
            VKScope.WALL,
            VKScope.EMAIL,
            VKScope.PHONE,
            VKScope.OFFLINE);

    public static ObterexVkHelper getInstance() {
        if (instance == null) {
            instance = new ObterexVkHelper();
        }
        return instance;
    }

    /**
     * Initialize Vk helper
     *
     * @param params Vk helper initializing params
     */
    @Override
    public void initialize(final JSONObject params) throws JSONException {
        // A repeated call returns early, leaving the first params and VK setup in place.
        if (isHelperInitialized()) {
            return;
        }
        this.helperConfig = params;
        VK.initialize(ContextUtils.getCurrentActivity());
        helperInitialized = true;
        KGLog.d(LOG_TAG, "[ObterexVkHelper|initialize]==> vk init");
    }

    /**
     * Retrieve Vk helper name
     *
     * @return Vk helper name
     */
    @Override
    public String getHelperName() {
        return ObterexVkHelper.class.getSimpleName();
    }

    /**
     * Vk user login
     *
     * @param onLoginListener login callback
     */
    @Override
    public void login(final ObterexCallback onLoginListener) {
        KGLog.i(LOG_TAG, "{ObterexVkHelper.login()}");
        if (null == onLoginListener) {
            KGLog.d(LOG_TAG, "login onSocialLoginListener == null");
        } else {
            KGLog.d(LOG_TAG, "login onSocialLoginListener != null");
        }
        // Logging out first makes each login run a fresh authorization instead of reusing a stored
        // token.
        VK.logout();
        this.onLoginListener = onLoginListener;
        VK.login(ContextUtils.getCurrentActivity(), SCOPES);
    }

    /**
     * Check if there is an active user Vk session
     *
     * @return true if there is an active user session
     */
    @Override
    public boolean isUserLoggedIn() {
        return VK.isLoggedIn();
    }

    @Override
    public void logout() {
        VK.logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK decides whether this result belongs to its authorization flow and, if so, invokes one
        // of the callbacks below.
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(final VKAccessToken vkAccessToken) {
                // An invalid token is reported as an error without making any API request.
                if (vkAccessToken.isValid()) {
                    final String email = vkAccessToken.getEmail();
                    final String accessToken = vkAccessToken.getAccessToken();
                    final int id = vkAccessToken.getUserId();
                    // Picks the entry in the response array whose id equals the logged-in user's
                    // id. If no entry matches, the array is missing or empty, or the body is not
                    // valid JSON, it returns an empty object, so success still runs with blank
                    // names.
                    final VKApiResponseParser<JSONObject> parser = new VKApiResponseParser<JSONObject>() {
                        @Override
                        public JSONObject parse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONArray response1 = object.optJSONArray("response");
                                if (null != response1 && response1.length() > 0) {
                                    for (int i = 0; i < response1.length(); i++) {
                                        JSONObject optJSONObject = response1.optJSONObject(i);
                                        // optInt yields 0 for an entry without an id, so such
                                        // entries match only if the token's user id is 0.
                                        if (null != optJSONObject && optJSONObject.optInt("id") == id) {
                                            return optJSONObject;
                                        }
                                    }
                                }
                            } catch (JSONException ignored) {
                                KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|parse]==> response: " + response);
                            }

                            return new JSONObject();
                        }
                    };
                    VK.execute(new ApiCommand<JSONObject>() {
                        @Override
                        protected JSONObject onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
                            // The request uses the API version configured in the VK manager; the
                            // parsed JSON object is delivered to success, and any exception is
                            // delivered to fail.
                            return manager.execute(new VKMethodCall.Builder()
                                    .method("users.get")
                                    .version(manager.getConfig().getVersion())
                                    .build(), parser);
                        }
                    }, new VKApiCallback<JSONObject>() {
                        @Override
                        public void success(JSONObject json) {
                            KGLog.i(LOG_TAG, "[ObterexVkHelper|onActivityResult|success]==> json: " + json);
                            String firstName = json.optString("first_name");
                            String lastName = json.optString("last_name");
                            String name = "";
                            // A name is built only when at least one part is non-empty; for
                            // example, "Ivan" with an empty last name gives "Ivan " with a
                            // trailing space, and both empty gives "".
                            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                                name = firstName + " " + lastName;
                            }
                            // The numeric VK id is turned into a string, and the image and fourth
                            // fields are set to empty strings.
                            SocialUser socialUser = new SocialUser(Integer.toString(id), "", name, "", email, accessToken);
                            if (null != onLoginListener) {
                                onLoginListener.onSuccess(socialUser.toJson());
                            }
                        }

                        @Override
                        public void fail(Exception e) {
                            KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|fail]==> " + e.toString(), e);
                            if (null != onLoginListener) {
                                onLoginListener.onError(ObterexError.VkException);
                            }
                        }
                    });
                } else {
                    KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|onLogin]==> vkAccessToken is invalid: " + vkAccessToken.toString());
                    if (null != onLoginListener) {
                        onLoginListener.onError(ObterexError.VkException);
                    }
                }
            }

            @Override
            public void onLoginFailed(int errorCode) {
                // Besides notifying the listener, the error code is sent to BI as an SDK error log
                // event.
                KGLog.w(LOG_TAG, "[ObterexVkHelper|onLoginFailed] errorCode: " + errorCode);
                if (null != onLoginListener) {
                    onLoginListener.onError(ObterexError.VkException);
                }
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error,
                        "[ObterexVKHelper] VKSdk onActivityResult errorCode: " + errorCode);
            }
        });
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }
}
