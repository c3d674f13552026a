/*
 * Drives the account web flow used when the user center is off. login, auth and verify each save
 * the caller's ObterexCallback in loginCallback, build a URL on the account server with language,
 * game id and user ids as query parameters, and open it in ObteRexWebView under a window tag.
 * Results come back through lorlaBexAccountCallback, created in the constructor, which turns a
 * result code into onSuccess with the user's JSON or into onError. Because loginCallback is a
 * single field, a new request replaces the callback of any earlier request still pending. The
 * server URL and its host are fixed when the singleton is built.
 */
package com.obterex.sdk.account;

import android.net.Uri;
import android.text.TextUtils;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.Activity.ObteRexWebView;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import org.json.JSONObject;

public class ObterexLorlaBexHelper {

    /**
     * Fallback base used when ObterexSdk.kgAccountServerUrl is null; login, auth, verify and the
     * host lookup all share this same choice.
     */
    private static final String KG_Account_Server_URL = "https://account-release.example";
    /**
     * Each LorlaBexAccountCallback method checks this for null, so a result that arrives while it
     * is null is dropped without any report.
     */
    public ObterexCallback loginCallback = null;
    /**
     * Built once in the constructor and exposed publicly; it is the only code in this class that
     * turns a result code into a call on loginCallback.
     */
    public LorlaBexAccountCallback lorlaBexAccountCallback = null;
    /**
     * Holds only the host of whichever base the constructor chose, without scheme or path;
     * Uri.getHost returns null when the parsed string has no host part.
     */
    public String kgAccountServerUrlHost = null;
    private static final String LOG_TAG = ObterexLorlaBexHelper.class.getSimpleName();
    private String kgAccountServerUrl = null;
    /**
     * Lazily created without synchronization, so the first getInstance call should come from one
     * thread; the server URL is read once at construction and later changes to
     * ObterexSdk.kgAccountServerUrl are not seen.
     */
    private static ObterexLorlaBexHelper instance = null;

    public static ObterexLorlaBexHelper getInstance() {
        if( null == instance ) { instance = new ObterexLorlaBexHelper();}
        return instance;
    }

    private ObterexLorlaBexHelper() {
        kgAccountServerUrl = ObterexSdk.kgAccountServerUrl;
        KGLog.i(LOG_TAG,"[ObterexLorlaBexHelper] kgAccountServerUrl = " + kgAccountServerUrl);

        Uri uri;
        if(kgAccountServerUrl != null) {
            uri = Uri.parse(kgAccountServerUrl);
        } else {
            uri = Uri.parse(KG_Account_Server_URL);
        }
        kgAccountServerUrlHost =  uri.getHost();
        KGLog.i(LOG_TAG,"[ObterexLorlaBexHelper] kgAccountServerUrlHost = " + kgAccountServerUrlHost);

        lorlaBexAccountCallback = new LorlaBexAccountCallback() {
            // On success, the JSON is the SocialUser's own JSON plus fpid and level; for code -1
            // or any other value, onError is called instead and no JSON is built.
            @Override
            public void loginCallback(int code, String fpUid, String kgUid, String kgToken, String region, String level) {
                KGLog.i(LOG_TAG, "[ObterexLorlaBexHelper] loginCallback: uid = " + kgUid);
                try {

                    //成功 result = 0,
                    //取消 result = -1
                    //其他值: 失败
                    if(0 == code) {
                        // Code 0 is success, -1 is cancel, and any other value is a failure
                        // reported as LorlaBexLoginFailed.
                        SocialUser user = new SocialUser(kgUid, null, region, null, null, kgToken);

                        if (null != loginCallback) {
                            // JSONObject.put returns the same object and removes the key when the
                            // value is null, so a null fpUid or level simply leaves that key out.
                            JSONObject json = user.toJson();
                            // pass fp_id
                            json = json.put("fpid", fpUid);
                            // pass game_player_level
                            json = json.put("level", level);
                            loginCallback.onSuccess(json);
                        }
                    } else if(-1 == code){
                        if(null != loginCallback) {
                            loginCallback.onError(ObterexError.UserCanceledAction);
                        }
                    } else {
                        if(null != loginCallback) {
                            loginCallback.onError(ObterexError.LorlaBexLoginFailed);
                        }
                    }

                } catch (Exception e) {
                    // Any exception thrown in this method, including one from the caller's own
                    // onSuccess or onError, is only printed; if it happens before a callback runs,
                    // the caller hears nothing.
                    e.printStackTrace();
                }

            }

            // Follows the same code mapping as loginCallback, but the success JSON gains only
            // level, with no fpid key.
            @Override
            public void authCallback(int code, String kgUid, String  kgToken, String region, String level) {
                KGLog.i(LOG_TAG, "[ObterexLorlaBexHelper] authCallback: uid = " + kgUid);
                try {

                    if(0 == code) {
                        SocialUser user = new SocialUser(kgUid, null, region, null, null, kgToken);

                        if (null != loginCallback) {
                            JSONObject json = user.toJson();
                            // pass player_level
                            json = json.put("level", level);
                            loginCallback.onSuccess(json);
                        }
                    } else if(-1 == code){
                        if(null != loginCallback) {
                            loginCallback.onError(ObterexError.UserCanceledAction);
                        }
                    } else {
                        if(null != loginCallback) {
                            loginCallback.onError(ObterexError.LorlaBexLoginFailed);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Here fpUid is passed into the SocialUser constructor instead of being added as a
            // key, and the success JSON gets no extra keys.
            @Override
            public void verifyCallback(int code, String kgUid, String  kgToken, String region, String fpUid, String facebookAccessToken) {
                KGLog.i(LOG_TAG, "[ObterexLorlaBexHelper] verifyCallback: uid = " + kgUid);
                try {
                    //成功 result = 0,
                    //取消 result = -1
                    //其他值: 失败

                    if( 0 == code ) {
                        SocialUser user = new SocialUser(kgUid, null, region, null, fpUid, kgToken);
                        if(null != loginCallback) {
                            JSONObject json = user.toJson();
                            loginCallback.onSuccess(json);
                        }
                    } else if( -1 == code ){
                        if(null != loginCallback) {
                            loginCallback.onError(ObterexError.UserCanceledAction);
                        }
                    } else {
                        if(null != loginCallback) {
                            loginCallback.onError(ObterexError.LorlaBexLoginFailed);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }


    /**
     * Stores the callback, then opens the account web window; the result comes back through
     * lorlaBexAccountCallback.
     */
    public void login(ObterexCallback obterexCallback) {

        KGLog.i(LOG_TAG, "[ObterexKGHelper] login");
        this.loginCallback = obterexCallback;

        // The URL is a plain concatenation: with lang en and game id 123 the path reads
        // /login_client?lang=en&type=login&sdk=1.0&gid=123, and with no lang the lang=en& piece is
        // absent.
        String gameId = ContextUtils.getGameId();

        String url;
        if(null != kgAccountServerUrl) {
            url = kgAccountServerUrl + "/login_client?" + getLang() + "type=login&sdk=1.0&gid=" + gameId;
        }else {
            url = KG_Account_Server_URL + "/login_client?" + getLang() + "type=login&sdk=1.0&gid=" + gameId;
        }

        ObteRexWebView.showWindow("login", url);
    }

    public void auth(String loginType, ObterexCallback obterexCallback) {
        KGLog.i(LOG_TAG, "[ObterexKGHelper] auth");
        this.loginCallback = obterexCallback;

        String gameId = ContextUtils.getGameId();
        // getCurrentUser must return a user here because its uid is sent as fpid, so auth needs a
        // current user to exist.
        String userid = ContextUtils.getCurrentUser().getUid();

        String url;
        // Only the exact string VERIFICATION_CODE_LOGIN selects the /client/rolebind page; any
        // other value, null included, uses /login_client with type=auth.
        if("VERIFICATION_CODE_LOGIN".equals(loginType)){

            if(null != kgAccountServerUrl) {
                url = kgAccountServerUrl + "/client/rolebind?" + getLang() + "type=auth&sdk=1.0&gid=" + gameId + "&fpid=" + userid;
            }else {
                url = KG_Account_Server_URL + "/client/rolebind?" + getLang() + "type=auth&sdk=1.0&gid=" + gameId + "&fpid=" + userid;
            }

        } else {

            if(null != kgAccountServerUrl) {
                url = kgAccountServerUrl + "/login_client?" + getLang() + "type=auth&sdk=1.0&gid=" + gameId + "&fpid=" + userid;
            }else {
                url = KG_Account_Server_URL + "/login_client?" + getLang() + "type=auth&sdk=1.0&gid=" + gameId + "&fpid=" + userid;
            }

        }
        ObteRexWebView.showWindow("auth", url);
    }


    public void verify(String uid, ObterexCallback obterexCallback) {

        KGLog.i(LOG_TAG, "[ObterexKGHelper] verify");
        this.loginCallback = obterexCallback;

        String gameId = ContextUtils.getGameId();
        String fp_id = ContextUtils.getCurrentUser().getUid();

        String url;
        // Unlike login and auth, this URL has no type parameter; the uid argument travels as uid,
        // next to the current user's id as fpid.
        if(null != kgAccountServerUrl) {
            url = kgAccountServerUrl + "/client/verify?" + getLang() +  "sdk=1.0&gid=" + gameId + "&fpid=" + fp_id + "&uid=" + uid;
        }else {
            url = KG_Account_Server_URL + "/client/verify?" + getLang() + "sdk=1.0&gid=" + gameId + "&fpid=" + fp_id + "&uid=" + uid;
        }

        ObteRexWebView.showWindow("verify", url);
    }

    public String getPlatformName() {
        return "kg";
    }

    /**
     * Returns a query fragment that already ends in &, so callers put it directly before the next
     * parameter; lang es gives lang=es&, while a missing or empty lang property gives an empty
     * string.
     */
    private String getLang() {
        String lang = (String) KGTools.getProperties("lang");
        if (TextUtils.isEmpty(lang)) {
            return "";
        }
        return "lang=" + lang+"&";
    }


    /**
     * A flow's outcome is reported through these three methods; the implementation in the
     * constructor reads the first argument of each as the result code.
     */
    public interface LorlaBexAccountCallback {

        void authCallback(int code, String kgUid,  String kgToken, String region, String level);

        void verifyCallback(int code, String kgUid, String  kgToken, String region, String fpUid, String facebookAccessToken);

        void loginCallback(int code, String fpUid, String kgUid, String kgToken, String region, String level);

    }

}
