/*
 * Public entry point of the privacy module: a lazily created singleton that holds the shared
 * KGConfig and the host's PrivacyCallback. It either runs flows itself (local consent popup,
 * agreement request, opening a policy page) or forwards them to the CN, global and
 * account-deletion internals. Every result sent to the callback is a JSON string with code, type
 * "action" and message; the codes used are 0 agree, 1 already allowed, 2 error and -1 disagree.
 * initCallback must run before agreePrivacy or openLocalPrivacy, which call privacyCallback
 * without a null check, unlike handlePrivacyCallback.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.kg.sdk.privacy.Version;
import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public class KGPrivacy {
    
    public static final String TAG = "[sdk-log-privacy]";
    
    private static KGPrivacy instance;
    
    /**
     * Public and replaced whole by openGlobalPrivacy and updatePrivacy; it stays null until one of
     * them or getConfig runs.
     */
    public KGConfig mConfig;
    
    /**
     * Runs on the first getInstance call and prints the SDK version.
     */
    private KGPrivacy() {
        Version.print();
    }
    
    public static KGPrivacy getInstance() {
        if (instance == null) {
            instance = new KGPrivacy();
        }
        return instance;
    }
    
    private PrivacyCallback privacyCallback;
    
    public void initCallback(PrivacyCallback callback) {
        privacyCallback = callback;
    }
    
    public PrivacyCallback getPrivacyCallback() {
        return privacyCallback;
    }
    
    /**
     * Looks up the key among the config's privacy beans; an unknown key or an empty link is logged
     * and ignored. mConfig is dereferenced directly, so it must be set first.
     */
    public void openPrivacyWeb(String key) {
        PrivacyBean privacyBean = mConfig.getPrivacyBean(key);
        if (privacyBean == null || TextUtils.isEmpty(privacyBean.getLink())) {
            KGLog.e(TAG, "openPrivacyWeb ==> privacyBean为空");
            return;
        }
        String link = privacyBean.getLink();
        PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), link);
    }
    
    /**
     * Shows a blocking loading view and posts the agreement. Both the response and the error path
     * hide the loading view and close every window in this class's group before reporting: code 0
     * on server code 0, otherwise code 2 with the HTTP status code or error message appended.
     */
    public void agreePrivacy() {
        showLoading();
        ApiManager.agreePrivacy(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                hideLoading();
                JSONObject obj = response.toJSONObject();
                KGLog.d(TAG, "[ApiManager|agreePrivacy|onResponse]==> " + response.toString());
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                if (obj.optInt("code", -1) == 0) {
                    privacyCallback.onPrivacyCallback(getResult(0, "agree privacy"));
                } else {
                    privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.code()));
                }
                
            }
            
            @Override
            public void onError(KGResponse response) {
                hideLoading();
                KGLog.e(TAG, "[ApiManager|agreePrivacy|onError]==> " + response.toString());
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.message()));
            }
        });
    }
    
    
    /**
     * Uses a stored boolean rather than a version. Once agreed, later calls report code 1 without
     * a popup; disagreeing reports -1 and stores nothing, so the popup shows again on the next
     * call.
     */
    public void openLocalPrivacy() {
        final Activity activity = KGTools.getActivity();
        boolean agreed = SPUtil.getBool(activity, "SP_CN_PRIVACY_STATES", false);
        if (agreed) {
            privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
            return;
        }
        
        String text = UIUtil.getString(activity, "kg_privacy_police_cn_message");
        SpannableString spannableString = new SpannableString(text);
        // Fixed character ranges (end exclusive) into the resource text; if that string's wording
        // or length changes, these offsets must move with it, and setSpan throws when a range
        // passes the text's end.
        spannableString.setSpan(getClickSpan(Constant.getUserAgreementUrl()), 119, 125, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getClickSpan(Constant.getPrivacyPolicyUrl()), 126, 132, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getClickSpan(Constant.getChildProtectionUrl()), 133, 141, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Color spans cover exactly the same three ranges as the click spans.
        spannableString.setSpan(getForSpan(), 119, 125, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getForSpan(), 126, 132, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getForSpan(), 133, 141, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        // The group id matches the one agreePrivacy closes, so an agreement request also dismisses
        // this popup.
        new KGLocalPrivacyPopView().setWindowGroupId(KGPrivacy.class.getName()).setWindowId(KGLocalPrivacyPopView.class.getName())
                                   .setTitleText(UIUtil.getString(activity, "kg_privacy_police_cn_title"))
                                   .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                                   .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_disagree"))
                                   .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                                   .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_agree"))
                                   .setMessage(spannableString)
                                   .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                                       @Override
                                       public void onClick(KGHintView view, View v) {
                                           view.closeCurrentWindow();
                                           privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                                       }
                                   })
                                   .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                                       @Override
                                       public void onClick(KGHintView view, View v) {
                                           view.closeCurrentWindow();
                                           privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                                           // Stores the agreement so the next openLocalPrivacy
                                           // returns early with code 1.
                                           SPUtil.putBool(activity, "SP_CN_PRIVACY_STATES", true);
                                       }
                                   })
                                   .show();
    }
    
    /**
     * A new span is created per range because calling setSpan again with the same span object
     * moves it instead of adding a second copy.
     */
    private ForegroundColorSpan getForSpan() {
        return new ForegroundColorSpan(Color.parseColor("#4081cc"));
    }
    
    private ClickableSpan getClickSpan(final String url) {
        return new ClickableSpan() {
            
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), url);
            }
        };
    }
    
    public void requestPermission(String language) {
    }
    
    public void openCNLocalPrivacy() {
        KGCNPrivacyInternal.INSTANCE.openLocalPrivacy(privacyCallback);
    }
    
    /**
     * baseUrl, gameId and fpid are required: getString throws when one is missing, the error is
     * only logged, and the CN internal is then not called. The config language is fixed to "cn".
     */
    public void updatePrivacy(String data) {
        try {
            JSONObject args = JsonUtil.buildJSONObject(data);
            String baseUrl = args.getString("baseUrl");
            String gameId = args.getString("gameId");
            String fpid = args.getString("fpid");
            String pkgChannel = args.optString("pkg_channel");
            int uiMode = args.optInt("uiMode", 0);
            
            mConfig = new KGConfig(baseUrl, gameId, fpid, "cn");
            mConfig.setPkgChannel(pkgChannel);
            mConfig.setUiMode(uiMode);
            
            KGCNPrivacyInternal.INSTANCE.updatePrivacy(data);
        } catch (Exception e) {
            KGLog.e(TAG, "[updatePrivacy|Exception] ==> ", e);
        }
    }
    
    public void restoreAccount(String account, String verifyCode, AccountCallback accountCallback) {
        KGAccountDeleteInternal.INSTANCE.restoreAccount(account, verifyCode, accountCallback);
    }
    
    public void openAccountDelete(String baseUrl, String lang, AccountCallback accountCallback) {
        KGAccountDeleteInternal.INSTANCE.openDeleteAccountWeb(baseUrl, lang, accountCallback);
    }
    
    public void openGlobalPrivacy(String data) {
        KGGlobalPrivacyInternal.INSTANCE.openGlobalPrivacy(data);
    }
    
    
    /**
     * Creates an empty config on demand so callers never receive null; the global privacy response
     * path relies on this.
     */
    public KGConfig getConfig() {
        if (mConfig == null) {
            mConfig = new KGConfig();
        }
        return mConfig;
    }
    
    /**
     * Results are silently dropped while no callback is registered.
     */
    public void handlePrivacyCallback(int code, String msg) {
        if (privacyCallback == null) {
            return;
        }
        privacyCallback.onPrivacyCallback(getResult(code, msg));
    }
    
    /**
     * Example: code 1 and "already allowed!" give an object with code 1, type "action" and message
     * "already allowed!", returned as its string form.
     */
    private String getResult(int code, String msg) {
        JSONObject result = JsonUtil.put("code", code);
        JsonUtil.put(result, "type", "action");
        JsonUtil.put(result, "message", msg);
        return result.toString();
    }
    
    
    /**
     * Returns early when a loading view is already registered, so repeated agreePrivacy calls do
     * not stack a second one; it is not cancelable while the request runs.
     */
    private void showLoading() {
        KGLoadingView loadingView = KGWindowManager.getNativeWindow(KGLoadingView.class);
        if (loadingView != null) {
            return;
        }
        KGLoadingView kgLoadingView = KGLoadingView.create(0f);
        kgLoadingView.setCancelable(false);
        kgLoadingView.setWindowIdentifier(KGLoadingView.class.getName());
        kgLoadingView.setWindowGroup(KGPrivacy.class.getName());
        KGTools.showKGView(kgLoadingView);
    }
    
    private void hideLoading() {
        // Uses the same group and identifier that showLoading assigned, so only that loading view
        // is closed.
        KGWindowManager.closeWindow(KGPrivacy.class.getName(), KGLoadingView.class.getName());
    }
}
