/*
 * Fetches the server's global privacy agreement state for a game, decides whether a consent popup
 * is needed, and shows one of three popup variants (Japanese, Korean or generic), all driven by
 * one shared Data object. openGlobalPrivacy parses the JSON argument string, replaces the KGConfig
 * held by the KGPrivacy singleton, reads the locally stored accepted version and sends it to the
 * server through ApiManager. The response either skips the popup and reports code 1, or routes to
 * handleJpPrivacy, handleKrPrivacy or handleGlobalPrivacy. Their button listeners report through
 * KGPrivacy.handlePrivacyCallback, store the accepted version under "last_global_privacy_version",
 * or exit the app. BiUtil's static Version, Area and PopType fields are set before the BiUtil
 * calls that follow them.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.Data;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.privacy.util.PopWindowUtil;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-instance enum with no fields of its own; the state it uses lives in KGPrivacy's config,
 * BiUtil's static fields and shared preferences.
 */
public enum KGGlobalPrivacyInternal {
    INSTANCE;
    
    /**
     * Expects a JSON string with gameId, baseUrl, fpid, language or lang, optional uiMode (default
     * 0) and optional pkg_channel. The outcome arrives later through the privacy callback, not as
     * a return value. Any exception thrown before the request is sent reports code 2 "param
     * error!" and BiUtil result 4.
     */
    public void openGlobalPrivacy(String data) {
        try {
            final JSONObject args = JsonUtil.buildJSONObject(data);
            String gameId = args.optString("gameId");
            String baseUrl = args.optString("baseUrl");
            String fpid = args.optString("fpid");
            String lang = args.optString("language");
            // "language" wins; "lang" is read only when "language" is missing or empty.
            if (TextUtils.isEmpty(lang)) {
                lang = args.optString("lang");
            }
            
            int uiMode = args.optInt("uiMode", 0);
            String pkgChannel = args.optString("pkg_channel");
            // Replaces any earlier config, so the mConfig.getLang() and getConfig() calls inside
            // the callbacks below see these values.
            KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, gameId, fpid, lang);
            KGPrivacy.getInstance().mConfig.setPkgChannel(pkgChannel);
            KGPrivacy.getInstance().mConfig.setUiMode(uiMode);
            
            // Version of the last accepted agreement; 0 means nothing was ever accepted on this
            // device, which later marks the popup as "normal" instead of "update". It is sent to
            // the server as a string.
            final long localVersion = SPUtil.getLong(KGTools.getActivity(), "last_global_privacy_version", 0L);
            BiUtil.Version = localVersion;
            BiUtil.checkVersionStart(lang);
            
            ApiManager.getGlobalPrivacy(baseUrl, gameId, fpid, lang, pkgChannel, String.valueOf(localVersion), new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    try {
                        KGLog.i(KGPrivacy.TAG, "[ApiManager|getUserPrivacy|onResponse]==> ", response.string());
                        JSONObject obj = response.toJSONObject();
                        // Only code 0 counts as success; a missing code defaults to -1 and takes
                        // the server-error branch, which reports BiUtil result 1 and callback code
                        // 2 with the raw body appended to the message.
                        if (obj.optInt("code", -1) == 0) {
                            
                            // getJSONObject throws when "ret" is absent, which lands in the catch
                            // below with BiUtil result 2.
                            JSONObject ret = obj.getJSONObject("ret");
                            final JSONArray privacyArray = ret.optJSONArray("privacy");
                            final List<PrivacyBean> privacyBeanList = new ArrayList<>();
                            
                            // A missing or empty "privacy" array leaves the list empty, so the
                            // popup content gets no link spans.
                            if (privacyArray != null && privacyArray.length() != 0) {
                                for (int i = 0; i < privacyArray.length(); i++) {
                                    PrivacyBean privacyBean = new PrivacyBean(privacyArray.optJSONObject(i));
                                    privacyBeanList.add(privacyBean);
                                }
                            }
                            
                            // Defaults to -1 when absent; only the value 2 selects the Japanese
                            // popup.
                            final int privacyType = ret.optInt("privacy_type", -1);
                            // optLong defaults to 0 and optBoolean to false, so a response without
                            // these fields reads as version 0 and not allowed.
                            final long version = ret.optLong("version");
                            final boolean allowed = ret.optBoolean("allowed");
                            // Replaces the local version set before the request, so later BiUtil
                            // reports carry the server's version.
                            BiUtil.Version = version;
                            
                            final String lang = KGPrivacy.getInstance().mConfig.getLang();
                            BiUtil.checkVersionResult(lang, 0, "success");
                            
                            final KGConfig config = KGPrivacy.getInstance().getConfig();
                            JSONArray jpPrivacyArray = ret.optJSONArray("payment_privacy");
                            // Both arrays are passed to the config before the TERMS_OF_USE and
                            // PRIVACY_POLICY lookups below, so those lookups run after both have
                            // been handed over.
                            config.updatePrivacyBean(privacyArray);
                            config.updatePrivacyBean(jpPrivacyArray);
                            
                            // Every server string the popups and their exit dialogs show is copied
                            // here; missing keys become empty strings through optString.
                            Data data = new Data();
                            data.lang = lang;
                            data.version = version;
                            data.title = ret.optString("pop_title");
                            data.content = ret.optString("content");
                            data.agreeThenConfirm = ret.optString("agree_then_confirm");
                            data.btnAgreeText = ret.optString("pop_agree");
                            data.btnDisagreeText = ret.optString("pop_disagree");
                            data.btnAllAgreeText = ret.optString("pop_agree_all");
                            data.privacyBeanList = privacyBeanList;
                            data.agreeArray = ret.optJSONArray("agree");
                            data.confirmContent = ret.optString("confirm_content");
                            data.confirmDo = ret.optString("confirm_do");
                            data.confirmCancel = ret.optString("confirm_cancel");
                            
                            data.jpPrivacyArray = privacyArray;
                            data.jpTipMessage = ret.optString("tip_message");
                            data.jpUseTerms = config.getPrivacyBean("TERMS_OF_USE");
                            data.jpPrivacyPolicy = config.getPrivacyBean("PRIVACY_POLICY");
                            
                            // 服务器版本较新 且 用户未同意
                            if (version > localVersion && !allowed) {
                                // Example: local version 0 and server version 5 gives "normal";
                                // local 3 and server 5 gives "update".
                                BiUtil.PopType = localVersion == 0 ? "normal" : "update";
                                // 类型2 为日本协议
                                if (privacyType == 2) {
                                    // Precedence is fixed: privacy_type 2 wins even when a
                                    // non-empty "agree" array is present, and the generic popup is
                                    // shown only when neither condition holds.
                                    handleJpPrivacy(data);
                                } else if (data.agreeArray != null && data.agreeArray.length() > 0) {
                                    handleKrPrivacy(data);
                                } else {
                                    handleGlobalPrivacy(data);
                                }
                            } else {
                                // 无需弹窗  已允许时记录版本号
                                if (allowed) {
                                    // The version is stored only when the server says allowed.
                                    // Example: local 5, server 5, allowed false skips the popup,
                                    // stores nothing and still reports code 1.
                                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                                }
                                // Area follows the same selection order as the popup branch, so
                                // the "pass" event is attributed to the region that would have
                                // been shown.
                                if (privacyType == 2) {
                                    BiUtil.Area = "jp";
                                } else if (data.agreeArray != null && data.agreeArray.length() > 0) {
                                    BiUtil.Area = "kr";
                                } else {
                                    BiUtil.Area = "global";
                                }
                                BiUtil.PopType = "pass";
                                BiUtil.showPopup(lang);
                                KGPrivacy.getInstance().handlePrivacyCallback(1, "already allowed!");
                            }
                            
                        } else {
                            String lang = KGPrivacy.getInstance().mConfig.getLang();
                            String result = response.string();
                            BiUtil.Version = -1;
                            BiUtil.checkVersionResult(lang, 1, result);
                            KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!" + result);
                        }
                        
                    } catch (Exception e) {
                        // Any parse or field error inside the success branch reports BiUtil result
                        // 2 with the raw body and callback code 2.
                        KGLog.e(KGPrivacy.TAG, "[ApiManager|getUserPrivacy|onResponse|Exception] ==> ", e);
                        
                        String lang = KGPrivacy.getInstance().mConfig.getLang();
                        BiUtil.Version = -1;
                        BiUtil.checkVersionResult(lang, 2, response.string());
                        KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                    }
                }
                
                @Override
                public void onError(KGResponse response) {
                    // Transport failure: BiUtil result 3 and callback code 2, with Version reset
                    // to -1 like the other failure paths.
                    KGLog.e(KGPrivacy.TAG, "[openPrivacy|getUserPrivacy|onError]==>" + response.toString());
                    
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.Version = -1;
                    BiUtil.checkVersionResult(lang, 3, response.toString());
                    KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                }
            });
        } catch (Exception e) {
            KGLog.e(KGPrivacy.TAG, "[openPrivacy] ==> param error!" + data, e);
            
            BiUtil.Version = -1;
            KGConfig config = KGPrivacy.getInstance().mConfig;
            // mConfig can still be null when parsing failed before it was assigned, so the device
            // locale's language is used for the report.
            String lang = config == null ? Locale.getDefault().getLanguage() : config.getLang();
            BiUtil.checkVersionResult(lang, 4, e.toString());
            KGPrivacy.getInstance().handlePrivacyCallback(2, "param error!");
        }
    }
    
    /**
     * Refuse closes the popup and exits without reporting to the privacy callback; confirm exits
     * without closing the window; only agree reports code 0 and stores the server version.
     */
    private void handleJpPrivacy(final Data data) {
        BiUtil.Area = "jp";
        BiUtil.showPopup(data.lang);
        openJpPrivacy(data, (view, v) -> {
            BiUtil.click("refuse", data.lang);
            view.closeCurrentWindow();
            AppUtil.exitApp();
        }, (view, v) -> {
            BiUtil.click("agree", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
            view.closeCurrentWindow();
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
        }, (view, v) -> {
            BiUtil.click("confirm", data.lang);
            AppUtil.exitApp();
        });
    }
    
    /**
     * Agree proceeds only when the Korean view's checkAllAgree() returns true, otherwise it shows
     * the agreeThenConfirm text as a toast and leaves the popup open. Agree-all skips that check.
     * Refuse opens an exit dialog whose confirm reports -1 and exits, while its other two
     * listeners close only the dialog.
     */
    private void handleKrPrivacy(final Data data) {
        BiUtil.Area = "kr";
        BiUtil.showPopup(data.lang);
        openKrPrivacy(data, (view, v) -> {
            // The listener is typed as KGHintView, so this cast relies on showKrView passing a
            // KRPrivacyPopView.
            final KRPrivacyPopView krPopView = (KRPrivacyPopView) view;
            if (krPopView.checkAllAgree()) {
                BiUtil.click("agree", data.lang);
                KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                krPopView.closeCurrentWindow();
                SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
            } else {
                Toast.makeText(KGTools.getActivity(), data.agreeThenConfirm, Toast.LENGTH_LONG).show();
            }
        }, (view, v) -> {
            BiUtil.click("agree_all", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
            view.closeCurrentWindow();
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
        }, (view, v) -> {
            BiUtil.click("refuse", data.lang);
            // openKrPrivacy set isCenter to false for the main popup; it is switched to true only
            // now, after that popup was built, so the exit dialog reusing this Data is centered.
            data.isCenter = true;
            PopWindowUtil.showKrExitAppView(data, (view1, v1) -> {
                BiUtil.click("confirm", data.lang);
                view1.closeCurrentWindow();
                KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                AppUtil.exitApp();
            }, (view1, v1) -> {
                BiUtil.click("cancel", data.lang);
                view1.closeCurrentWindow();
            }, (view1, v1) -> {
                BiUtil.click("cancel", data.lang);
                view1.closeCurrentWindow();
            });
        });
    }
    
    /**
     * The exit dialog here takes its listeners in a different order from the Korean one: cancel
     * first, confirm second, and null for the third slot.
     */
    private void handleGlobalPrivacy(Data data) {
        BiUtil.Area = "global";
        BiUtil.showPopup(data.lang);
        openGlobalPrivacy(data, (view, v) -> {
            BiUtil.click("refuse", data.lang);
            data.isCenter = true;
            PopWindowUtil.showGlobalExitAppView(data, (view1, v1) -> {
                BiUtil.click("cancel", data.lang);
                view1.closeCurrentWindow();
            }, (view1, v1) -> {
                BiUtil.click("confirm", data.lang);
                view1.closeCurrentWindow();
                KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                AppUtil.exitApp();
            }, null);
        }, (view, v) -> {
            BiUtil.click("agree", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
            view.closeCurrentWindow();
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
        });
    }
    
    /**
     * The server's pop_title is replaced by a localized resource string before display. A tapped
     * link opens the bean's link in the privacy web view and reports the bean key with the
     * config's current language.
     */
    private void openJpPrivacy(Data data, OnKGClickListener<JP_PrivacyPopView> unAgreeBtnClickListener,
                               OnKGClickListener<JP_PrivacyPopView> agreeBtnClickListener,
                               OnKGClickListener<JP_PrivacyPopView> confirmBtnClickListener) {
        final Activity activity = KGTools.getActivity();
        data.title = UIUtil.getString(activity, "kg_privacy_police_jp_privacy_title");
        PopWindowUtil.showJpView(data, unAgreeBtnClickListener, agreeBtnClickListener, confirmBtnClickListener,
                (view, privacy) -> {
                    PrivacyWebUtils.showPrivacyWeb(activity, privacy.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacy.getKey(), lang);
                });
    }
    
    
    /**
     * Builds the content text with a clickable, colored span for each privacy bean, then shows the
     * Korean popup with the three listeners in agree, agree-all, refuse order.
     */
    private void openKrPrivacy(Data data, OnKGClickListener<KGHintView> agreeBtnClickListener,
                               OnKGClickListener<KGHintView> allAgreeBtnClickListener,
                               OnKGClickListener<KGHintView> unAgreeBtnClickListener) {
        Resources resources = KGTools.getAppContext().getResources();
        
        int linkColor;
        try {
            // Looks up a color resource by name in the host package; an id of 0 (not found) or any
            // exception falls back to the fixed link color.
            int linkColorId = resources.getIdentifier("kg_privacy_link_text_color", "color", KGTools.pkgName);
            linkColor = linkColorId > 0 ? resources.getColor(linkColorId) : Color.parseColor("#4081cc");
        } catch (Exception e) {
            linkColor = Color.parseColor("#4081cc");
        }
        
        SpannableString contentSpan = new SpannableString(data.content);
        // Each bean's value is passed to SpanUtil.appendSpan twice, once with a click handler and
        // once with the link color.
        for (int i = 0; i < data.privacyBeanList.size(); i++) {
            final PrivacyBean privacyBean = data.privacyBeanList.get(i);
            SpanUtil.appendSpan(contentSpan, privacyBean.getValue(), new ClickableSpan() {
                // On tap the TextView's highlight becomes transparent, the bean's link opens in
                // the privacy web view and the bean key is reported; the cast assumes the span is
                // shown in a TextView.
                @Override
                public void onClick(View view) {
                    ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(), lang);
                }
            });
            SpanUtil.appendSpan(contentSpan, privacyBean.getValue(), new ForegroundColorSpan(linkColor));
        }
        // The main popup uses non-centered content; the refuse handler flips this to true later
        // for the exit dialog.
        data.isCenter = false;
        data.contentSpan = contentSpan;
        PopWindowUtil.showKrView(data, agreeBtnClickListener, allAgreeBtnClickListener, unAgreeBtnClickListener);
    }
    
    
    /**
     * Same span building as openKrPrivacy, but hands only refuse and agree listeners to the
     * generic popup.
     */
    private void openGlobalPrivacy(Data data, OnKGClickListener<KGHintView> refuseBtnClickListener,
                                   OnKGClickListener<KGHintView> agreeBtnClickListener) {
        SpannableString contentSpan = new SpannableString(data.content);
        Resources resources = KGTools.getAppContext().getResources();
        
        int linkColor;
        // Same name lookup and fallback color as in openKrPrivacy.
        try {
            int linkColorId = resources.getIdentifier("kg_privacy_link_text_color", "color", KGTools.pkgName);
            linkColor = linkColorId > 0 ? resources.getColor(linkColorId) : Color.parseColor("#4081cc");
        } catch (Exception e) {
            linkColor = Color.parseColor("#4081cc");
        }
        
        for (int i = 0; i < data.privacyBeanList.size(); i++) {
            final PrivacyBean privacyBean = data.privacyBeanList.get(i);
            SpanUtil.appendSpan(contentSpan, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(), lang);
                }
            });
            SpanUtil.appendSpan(contentSpan, privacyBean.getValue(), new ForegroundColorSpan(linkColor));
        }
        // The span list is finished before it is stored, so the popup receives the complete text.
        data.contentSpan = contentSpan;
        data.isCenter = false;
        PopWindowUtil.showGlobalView(data, refuseBtnClickListener, agreeBtnClickListener);
    }
}
