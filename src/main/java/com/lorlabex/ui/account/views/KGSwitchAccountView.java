/*
 * Shows a translucent full-screen popup that lists one button for each social platform the account
 * data supports. Tapping a button asks the user to confirm an account switch, then reports a
 * numeric event code through the KGUIAccount callback. The constructor builds the panel, title,
 * close button, hint text and a vertical list, then calls createAccountView for each supported
 * SocialType. Each button stores its type as a view tag, and the click handler turns that tag into
 * an event code. It then opens showBoundView or showUnbindView, depending on whether the account
 * data is bound. The callback fires only from a confirm button and only when a callback is
 * registered, after the KGHintView has been closed.
 */
package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.SizeAdapter;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.R;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import org.json.JSONObject;

/**
 * Package-private, so it can only be created from inside the views package. It holds no state
 * beyond the list container and a cached colour, and the account data is read again from the
 * KGUIAccount singleton when needed.
 */
class KGSwitchAccountView extends KGViewGroup {
    /**
     * Final and read by createAccountView, so it must be assigned before the loop that builds the
     * buttons, as the constructor does.
     */
    private final int btnTextColor;
    private Activity mActivity;
    /**
     * Every account button is appended to this list, so it must exist before createAccountView
     * runs.
     */
    private LinearLayout ll_account_list;

    KGSwitchAccountView(Activity activity) {
        super(activity);
        mActivity = activity;

        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        // The numbers passed to widthMatch and heightMatch below are measured on a 1280 by 720
        // layout, and the adapter converts them for the real screen size.
        SizeAdapter adapter = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight(), 1280, 720);

        int contentW = adapter.widthMatch(800);
        int contentH = adapter.heightMatch(560);

        // The title height is also the side of the square close button, and it is reserved twice
        // when sizing the title text.
        int titleH = UIUtil.dp2px(activity, 35);

        // The panel is only a background; the title, close button, hint and list are added to this
        // root view and placed against the panel by id, which is why its id is set before any rule
        // refers to it.
        RelativeLayout messagePanel = new RelativeLayout(activity);
        messagePanel.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentW, contentH);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(messagePanel, layoutParams);
        messagePanel.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup"));

        TextView tv_title = new TextView(activity);
        tv_title.setId(UIUtil.getId(activity, "kg_tools__title"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(UIUtil.getColor(activity, "kg_ui_account__pop_title"));
        tv_title.setTextSize(18);
        tv_title.setIncludeFontPadding(false);
        layoutParams = new RelativeLayout.LayoutParams(contentW, titleH);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, messagePanel.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(tv_title, layoutParams);
        tv_title.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup_title"));

        // The text width leaves one title height on each side, so the label never runs under the
        // close icon. For example, an 800px panel with a 70px title gets 800 − 2 × 70 = 660px of
        // text.
        TvUtil.autoFitText(tv_title, UIUtil.getString(activity, R.string.kg_ui_account__switch_account), contentW - titleH * 2, titleH);

        ImageView iv_close = new ImageView(activity);
        iv_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_close.setBackgroundDrawable(null);
        layoutParams = new RelativeLayout.LayoutParams(titleH, titleH);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, messagePanel.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, messagePanel.getId());
        addView(iv_close, layoutParams);
        iv_close.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__btn_popup_close"));

        // The hint is pinned to the panel's bottom edge with a scaled margin, and it is given a
        // fixed id so the account list can be laid out above it.
        TextView tv_message = new TextView(activity);
        tv_message.setId(R.id.kg_ui_account__switch_account_hint);
        tv_message.setTextSize(14);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setIncludeFontPadding(false);
        tv_message.setTextColor(UIUtil.getColor(activity, "kg_ui_account__content"));
        int margin = UIUtil.dp2px(activity, 30);
        tv_message.setPadding(margin, 0, margin, 0);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, messagePanel.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, messagePanel.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, messagePanel.getId());
        layoutParams.bottomMargin = adapter.heightMatch(40);
        addView(tv_message, layoutParams);
        // The hint may wrap over several lines, but its fitted height is capped at 32sp converted
        // to pixels.
        TvUtil.moreLineAutoFitText(tv_message, UIUtil.getString(activity, R.string.kg_ui_account__switch_account_hint), contentW, UIUtil.sp2px(activity, 32));

        // The same gap is used twice: between the title and the list, and above each account
        // button.
        int topMargin = adapter.heightMatch(30);
        ll_account_list = new LinearLayout(activity);
        ll_account_list.setOrientation(LinearLayout.VERTICAL);
        ll_account_list.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // With both BELOW and ABOVE set, the list fills exactly the space between the title and
        // the hint, so too many buttons would be clipped rather than scrolled.
        layoutParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        layoutParams.addRule(RelativeLayout.ABOVE, tv_message.getId());
        layoutParams.topMargin = topMargin;
        addView(ll_account_list, layoutParams);

        int buttonW = adapter.widthMatch(480);
        int buttonH = adapter.heightMatch(70);
        int leftMargin = adapter.widthMatch(30);
        int paddingS = UIUtil.dp2px(activity, 3);
        btnTextColor = UIUtil.getColor(activity, "kg_ui_account__btn_text");
        // Buttons appear in the order that getSupportSocialType returns; an empty result leaves
        // the list blank with only the hint and close button.
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        for (SocialType type : userData.getSupportSocialType()) {
            createAccountView(userData.getSocialUserDataByType(type), buttonW, buttonH, topMargin, leftMargin, paddingS);
        }
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    /**
     * Builds one horizontal button holding an icon view and a label, appends it to
     * ll_account_list, and attaches the click handler that starts the confirmation flow for that
     * platform.
     */
    private void createAccountView(SocialUserData userData, int buttonW, int buttonH,
                                   int topMargin, int leftMargin, int paddingS) {
        SocialType socialType = userData.getType();

        LinearLayout rl = new LinearLayout(mActivity);
        rl.setOrientation(LinearLayout.HORIZONTAL);
        rl.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonW, buttonH);
        params.topMargin = topMargin;
        rl.setLayoutParams(params);
        rl.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"));
        // The click handler reads the type back from this tag instead of capturing socialType.
        rl.setTag(socialType);

        View ll = new View(mActivity);
        // The icon is square and fills the button height less the top and bottom padding, minus
        // one more pixel. For example, buttonH 70 and paddingS 6 give 70 − 12 − 1 = 57.
        int iconW = buttonH - paddingS * 2 - 1;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconW, iconW);
        lp.leftMargin = leftMargin;
        lp.bottomMargin = paddingS;
        lp.topMargin = paddingS;
        ll.setLayoutParams(lp);

        TextView tv = new TextView(mActivity);
        tv.setTextSize(14);
        tv.setSingleLine();
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(btnTextColor);
        tv.setIncludeFontPadding(false);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonH);
        tv.setLayoutParams(lp);

        rl.addView(ll);
        rl.addView(tv);
        ll_account_list.addView(rl);

        // Only four types get an icon; any other type keeps a blank view of the same size, so the
        // label stays in the same place.
        if (SocialType.Wechat.equals(socialType)) {
            ll.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_wechat"));
        } else if (SocialType.Facebook.equals(socialType)) {
            ll.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_facebook"));
        } else if (SocialType.Google.equals(socialType)) {
            ll.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_google"));
        } else if (SocialType.VK.equals(socialType)) {
            ll.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_vk"));
        }

        // The icon width is subtracted twice, as well as the left margin. For example, buttonW
        // 480, iconW 57 and leftMargin 30 give 480 − 57 − 30 − 57 = 336px for the label, which
        // shows the enum constant's name.
        int tvW = buttonW - iconW - leftMargin - iconW;
        TvUtil.autoFitText(tv, socialType.name(), tvW, buttonH);

        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag maps to fixed codes: Facebook 3001, Google 3002, Wechat 3003, VK 3004.
                // Any other tag leaves socialType null and the code 0.
                Object tag = v.getTag();
                SocialType socialType = null;
                final int eventCode;
                if (SocialType.Wechat.equals(tag)) {
                    eventCode = 3003;
                    socialType = SocialType.Wechat;
                } else if (SocialType.Facebook.equals(tag)) {
                    eventCode = 3001;
                    socialType = SocialType.Facebook;
                } else if (SocialType.Google.equals(tag)) {
                    eventCode = 3002;
                    socialType = SocialType.Google;
                } else if (SocialType.VK.equals(tag)) {
                    eventCode = 3004;
                    socialType = SocialType.VK;
                } else {
                    eventCode = 0;
                }
                // The bound state is read on every click, not when the view is built, so it
                // reflects changes made after the popup opened.
                if (KGUIAccount.getInstance().getKGUIAccountData().isBindAccount()) {
                    showBoundView(eventCode, socialType);
                } else {
                    showUnbindView(eventCode);
                }
            }
        });
    }

    /**
     * Looks up the data for the tapped platform. If that platform is itself the binding one, a
     * single-button warning is shown; otherwise a cancel-or-confirm prompt is shown. Both paths
     * send the same event code on confirm.
     */
    private void showBoundView(final int eventCode, SocialType socialType) {
        SocialUserData userData = KGUIAccount.getInstance().getKGUIAccountData().getSocialUserDataByType(socialType);
        if (userData.isBinding()) {
            String message = UIUtil.getString(mActivity, R.string.kg_ui_account__switch_role_to_same_social_platform);
            String socialName = "";
            if (socialType == SocialType.Google) {
                socialName = UIUtil.getString(mActivity, R.string.kg_ui_account__google_account);
            } else if (socialType == SocialType.Facebook) {
                socialName = UIUtil.getString(mActivity, R.string.kg_ui_account__fb_account);
            } else if (socialType == SocialType.VK) {
                socialName = UIUtil.getString(mActivity, R.string.kg_ui_account__vk_account);
            } else if (socialType == SocialType.Wechat) {
                socialName = UIUtil.getString(mActivity, R.string.kg_ui_account__wechat_account);
            }
            // The format string takes the platform name twice. For a type outside the four
            // branches, both slots receive an empty string.
            message = String.format(message, socialName, socialName);
            final KGHintView kgHintView = new KGHintView(mActivity);
            kgHintView.setTitleText(R.string.kg_ui_account__switch_account)
                    .setMessage(message)
                    .setFirstBtnText(R.string.kg_ui_account__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kgHintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                // The callback receives a JSON object with a single eventCode key,
                                // for example {"eventCode":3002} for Google.
                                JSONObject data = JsonUtil.put("eventCode", eventCode);
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(data);
                            }
                        }
                    }).show();
        } else {
            // The drawable is loaded once and the same instance is passed to both buttons.
            Drawable blueBg = UIUtil.getDrawable(mActivity, "kg_ui_account__btn_blue");
            final KGHintView kgHintView = new KGHintView(mActivity);
            kgHintView.setTitleText(R.string.kg_ui_account__switch_account)
                    .setMessage(R.string.kg_ui_account__sure_switch_role_1)
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(blueBg)
                    .setSecondBtnText(R.string.kg_ui_account__confirm)
                    .setSecondBtnBackground(blueBg)
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kgHintView.closeCurrentWindow();
                        }
                    }).setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kgHintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                JSONObject data = JsonUtil.put("eventCode", eventCode);
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(data);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Runs a two-step confirmation in a single KGHintView. The first confirm does not close the
     * view; it swaps the message and the second button's listener, then calls show again. Cancel
     * keeps its original listener, so it closes the view at either step.
     */
    private void showUnbindView(final int eventCode) {
        final KGHintView kgHintView = new KGHintView(mActivity);
        kgHintView.setTitleText(R.string.kg_ui_account__switch_account)
                .setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__sure_switch_role_2))
                .setFirstBtnText(R.string.kg_ui_account__cancel)
                .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                .setSecondBtnText(R.string.kg_ui_account__confirm)
                .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                .setOnFirstBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kgHintView.closeCurrentWindow();
                    }
                }).setOnSecondBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // second confirmation step before starting over
                kgHintView.setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__start_new_game_hint_2))
                        .setOnSecondBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The view is closed before the callback runs, so whatever the
                                // callback opens is not covered by this prompt.
                                kgHintView.closeCurrentWindow();
                                if (KGUIAccount.getInstance().getCallback() != null) {
                                    JSONObject data = JsonUtil.put("eventCode", eventCode);
                                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(data);
                                }
                            }
                        }).show();
            }
        }).show();
    }
}
