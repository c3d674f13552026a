/*
 * Decides when the app starts whether to show a privacy consent dialog, and reports the user's
 * choice as a JSON string with code and message. openLocalPrivacy compares the server config
 * cached under privacy_config, which updatePrivacy writes, with the version and agreement time
 * saved by agreePrivacy. It then shows the first-time dialog, shows the update dialog or allows at
 * once. Refusing in either dialog opens a second confirmation, where cancelling reports -1 and
 * agreeing saves the version and time and reports 0. The callback is kept in a field that every
 * later click handler reads.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.INativeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

public enum KGCNPrivacyInternal {
    INSTANCE;

    /**
     * Set by openLocalPrivacy and read by the dialog click handlers, so a second openLocalPrivacy
     * call replaces the callback that earlier dialogs report to.
     */
    private PrivacyCallback privacyCallback;

    public void openLocalPrivacy(PrivacyCallback callback) {
        this.privacyCallback = callback;
        Activity activity = KGTools.getActivity();
        String privacyConfig = SPUtil.getStr(activity, "privacy_config");
        // -1 marks an absent or empty cached config; once lastVersion is above 0 this makes the
        // update branch impossible, so the call is allowed.
        long timestamp = -1, version = -1;
        if (!TextUtils.isEmpty(privacyConfig)) {
            JSONObject json = JsonUtil.buildJSONObject(privacyConfig);
            // Read with optInt, so the version is limited to int range even though it is held in a
            // long.
            version = json.optInt("version", -1);
            timestamp = json.optLong("timestamp", -1);
        }
        // Both values are written only by agreePrivacy; -1 means no agreement has been saved yet.
        long lastVersion = SPUtil.getLong(activity, "last_privacy_version", -1);
        long lastTimeStamp = SPUtil.getLong(activity, "last_agree_timestamp", -1);
        // Example: saved version 3 and time 500; a cached config with version 4 and timestamp 600
        // shows the update dialog. Version 4 with timestamp 400, or version 3 with any timestamp,
        // is allowed at once. The timestamp is compared with the seconds value that agreePrivacy
        // stores.
        if (lastVersion <= 0) {
            //展示首次弹框
            openFirstPrivacy();
        } else if (version > lastVersion && timestamp > lastTimeStamp) {
            //版本号、时间戳都符合展示更新弹框
            openUpdatePrivacy(privacyConfig);

        } else {
            //放行
            callback.onPrivacyCallback(getResult(0, "allowed!"));
        }
    }

    //展示首次弹框
    private void openFirstPrivacy() {
        // When the user agrees to this dialog, version 1 is saved, so a cached config needs
        // version 2 or higher to trigger the update dialog later.
        Activity activity = KGTools.getActivity();
        String title = UIUtil.getString(activity, "kg_privacy_policy_cn_title_new");
        String content = UIUtil.getString(activity, "kg_privacy_policy_cn_content_new");
        String refuse = UIUtil.getString(activity, "kg_privacy_policy_cn_refuse");
        String agree = UIUtil.getString(activity, "kg_privacy_policy_cn_agree");
        // Each of the four document titles gets a click span that opens its page in a web view,
        // plus a blue color span.
        SpannableString message = new SpannableString(content);
        //用户协议
        SpanUtil.appendSpan(message, "《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                // Clearing the highlight color keeps the tapped link from staying shaded after the
                // click.
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getUserAgreementUrl());
            }
        });
        SpanUtil.appendSpan(message, "《用户协议》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        //隐私条款
        SpanUtil.appendSpan(message, "《隐私条款》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getPrivacyPolicyUrl());
            }
        });
        SpanUtil.appendSpan(message, "《隐私条款》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        //儿童隐私保护指引
        SpanUtil.appendSpan(message, "《儿童隐私保护指引》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getChildProtectionUrl());
            }
        });
        SpanUtil.appendSpan(message, "《儿童隐私保护指引》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        //SDK第三方服务商目录
        SpanUtil.appendSpan(message, "《SDK第三方服务商目录》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getThirdSdkUrl());
            }
        });
        SpanUtil.appendSpan(message, "《SDK第三方服务商目录》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        // The default second-confirm text is built here so that refusing this dialog shows it.
        showPrivacyView(title, message, refuse, agree, 1, getDefSecondConfirm(activity));
    }

    //展示更新弹框
    private void openUpdatePrivacy(String privacyConfig) {
        // Any failure while building the dialog, such as a config without content, falls through
        // to the catch and lets the user proceed.
        try {
            Activity activity = KGTools.getActivity();
            JSONObject jsonObject = JsonUtil.buildJSONObject(privacyConfig);
            // Read as a long here, unlike in openLocalPrivacy; this is the value stored when the
            // user agrees.
            long version = jsonObject.optLong("version", -1);
            // getString throws when content is missing, sending the flow to the catch below.
            String content = jsonObject.getString("content");
            SpannableString message = new SpannableString(content);
            //处理隐私条款
            JSONArray array = jsonObject.optJSONArray("privacy");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    final PrivacyBean privacyBean = new PrivacyBean(array.optJSONObject(i));
                    if (!TextUtils.isEmpty(privacyBean.getValue())) {
                        SpanUtil.appendSpan(message, privacyBean.getValue(), new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                            }
                        });
                        SpanUtil.appendSpan(message, privacyBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
                    }
                }
            }
            String title = UIUtil.getString(activity, "kg_privacy_policy_update_cn_title_new");
            String refuse = UIUtil.getString(activity, "kg_privacy_policy_cn_refuse");
            String agree = UIUtil.getString(activity, "kg_privacy_policy_cn_agree");
            // Optional second-confirm text; when it is empty, secondConfirm stays null and
            // openSecondConfirm falls back to getDefSecondConfirm.
            String contentSecond = jsonObject.optString("sub_content");
            SpannableString secondConfirm = null;
            if (!TextUtils.isEmpty(contentSecond)) {
                secondConfirm = new SpannableString(contentSecond);
                // The same privacy entries are linked again with new span objects so that their
                // links also work in the second confirmation text.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        final PrivacyBean privacyBean = new PrivacyBean(array.optJSONObject(i));
                        if (!TextUtils.isEmpty(privacyBean.getValue())) {
                            SpanUtil.appendSpan(secondConfirm, privacyBean.getValue(), new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                                }
                            });
                            SpanUtil.appendSpan(secondConfirm, privacyBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
                        }
                    }
                }
            }
            showPrivacyView(title, message, refuse, agree, version, secondConfirm);
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "openUpdatePrivacy：" + e.toString());
            // A broken config is treated as consent; nothing is saved, so the check runs again on
            // the next call.
            privacyCallback.onPrivacyCallback(getResult(0, "allow!"));
        }
    }

    /**
     * Builds the two-button dialog shared by the first-time and update flows; version and
     * secondContent are captured for the button handlers.
     */
    private void showPrivacyView(String title, CharSequence message, String cancel, String confirm, long version, CharSequence secondContent) {
        Activity activity = KGTools.getActivity();
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(cancel)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(confirm)
                .setMessage(message)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {

                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                        // Refusing reports nothing yet; it opens a second confirmation that
                        // carries the same version.
                        openSecondConfirm(version, secondContent);
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                        // Agreeing goes straight to agreePrivacy, skipping the second
                        // confirmation.
                        agreePrivacy(activity, version);
                    }
                }).show();
    }

    private void openSecondConfirm(long version, CharSequence secondContent) {
        Activity activity = KGTools.getActivity();
        // TextUtils.isEmpty treats null as empty, so the null passed for a config without
        // sub_content selects the default text.
        CharSequence message = TextUtils.isEmpty(secondContent) ? getDefSecondConfirm(activity) : secondContent;
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(UIUtil.getString(activity, "kg_privacy_policy_cn_tip"))
                .setMessage(message)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_policy_cn_cancel"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_policy_cn_ok"))
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                        // This is the only path that reports refusal, with code -1; nothing is
                        // saved, so the dialog appears again on the next openLocalPrivacy call.
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener() {
                    @Override
                    public void onClick(INativeWindow window, View view) {
                        window.closeCurrentWindow();
                        agreePrivacy(activity, version);
                    }
                })
                .show();
    }


    /**
     * Reports consent first, then synchronously saves the version and the current time in seconds;
     * these two values decide whether openLocalPrivacy shows a dialog next time.
     */
    private void agreePrivacy(Activity activity, long version) {
        if (privacyCallback != null) {
            privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
        }
        SPUtil.putSync(activity, "last_privacy_version", version);
        SPUtil.putSync(activity, "last_agree_timestamp", System.currentTimeMillis() / 1000);
    }

    /**
     * Builds the result string, e.g. code -1 with "disagree!" gives
     * {"code":-1,"message":"disagree!"}; the key is message, not msg.
     */
    protected String getResult(int code, String message) {
        JSONObject result = JsonUtil.put("code", code);
        JsonUtil.put(result, "message", message);
        return result.toString();
    }

    //获取最新的弹框信息
    public void updatePrivacy(String privacyConfig) {
        // The request is asynchronous and only refreshes the cache, so a new config affects the
        // next openLocalPrivacy call, not one already made.
        Activity activity = KGTools.getActivity();
        ApiManager.updateCnPrivacy(new Callback() {
            @Override
            public void onResponse(KGResponse kgResponse) {
                try {
                    KGLog.d("[sdk-log-privacy]", "updateCnPrivacy onResponse:" + kgResponse.toString());
                    JSONObject jsonObject = kgResponse.toJSONObject();
                    int code = jsonObject.optInt("code", -1);
                    // Only code 0 replaces the cache; other codes, errors or a missing ret leave
                    // the previous config in place.
                    if (code == 0) {
                        JSONObject retJson = jsonObject.getJSONObject("ret");
                        SPUtil.putSync(activity, "privacy_config", retJson.toString());
                    }
                } catch (Exception e) {
                    KGLog.d("[sdk-log-privacy]", "updateCnPrivacy|exception:" + e.toString());
                }
            }

            @Override
            public void onError(KGResponse kgResponse) {
                KGLog.d("[sdk-log-privacy]", "updateCnPrivacy|onError:" + kgResponse.toString());
            }
        });


    }

    /**
     * Builds the default second-confirm text with the same four document links; the directory link
     * gets its click span first and its blue color span last.
     */
    private static CharSequence getDefSecondConfirm(Activity activity) {
        String content = UIUtil.getString(activity, "kg_privacy_policy_cn_second_content");
        SpannableString message = new SpannableString(content);
        SpanUtil.appendSpan(message, "《SDK第三方服务商目录》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getThirdSdkUrl());
            }
        });
        SpanUtil.appendSpan(message, "《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getUserAgreementUrl());
            }
        });
        SpanUtil.appendSpan(message, "《用户协议》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(message, "《隐私条款》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getPrivacyPolicyUrl());
            }
        });
        SpanUtil.appendSpan(message, "《隐私条款》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(message, "《儿童隐私保护指引》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getChildProtectionUrl());
            }
        });
        SpanUtil.appendSpan(message, "《儿童隐私保护指引》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(message, "《SDK第三方服务商目录》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        return message;
    }

}
