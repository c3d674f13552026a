/*
 * Builds a message-style privacy popup inside initView: a tinted full-view background, then a
 * centered panel holding a title, a close icon, a message from KGConfig.tipMessage, two underlined
 * policy links and disagree and agree buttons. Sizes are design units converted to pixels through
 * ScaleUtil, and text sizes are set as raw pixels. The fields it fills are inherited from
 * KGMessagePrivacyPopView. Every clickable view registers this object as its listener, so taps
 * reach the inherited onClick.
 */
package com.lorlabex.privacy.impl.view;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.AutoSplitTextView;
import com.lorlabex.privacy.view.KGMessagePrivacyPopView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;

import org.json.JSONArray;

public class KGMessagePrivacyPopViewImp extends KGMessagePrivacyPopView {

    /**
     * Passes the JSON array and countdown straight to KGMessagePrivacyPopView; nothing in this
     * class reads them, and no views are built here.
     */
    public KGMessagePrivacyPopViewImp(JSONArray data, long countdown) {
        super(data, countdown);
    }

    /**
     * Adds children in an order the RelativeLayout rules depend on: a view named by a BELOW rule
     * gets its id from VTools.getId before that rule is built, and each reuse of param.width reads
     * the params of the view added just before.
     */
    @Override
    public void initView() {
        Activity activity = KGTools.getActivity();
        // Fills the whole popup view, including the area around the panel, with the
        // kg_tools__transparent_150 color resource.
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));

        RelativeLayout popLay = new RelativeLayout(activity);
        // The panel is 670 by 440 design units, centered in this view, and its background image is
        // loaded at exactly these pixel dimensions.
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(realSize(670), realSize(440));
        layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(popLay, layParams);
        RelativeLayout.LayoutParams param;
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png")
                .asDrawable()
                .size(layParams.width, layParams.height)
                .into(popLay);

        int titleHeight = realSize(50);
        TextView mTitle = new TextView(activity);
        mTitle.setId(VTools.getId());
        mTitle.setSingleLine();
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitle.setTextColor(Color.rgb(230, 216, 188));
        mTitle.setTextSize(COMPLEX_UNIT_PX, realSizeF(28));
        // The title width is the panel width minus two title heights, so at a scale of 1 it is 670
        // - 50 - 50 = 570 units, starting 53 units from the left.
        param = new RelativeLayout.LayoutParams(layParams.width - titleHeight - titleHeight, titleHeight);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.topMargin = realSize(15);
        param.leftMargin = titleHeight + realSize(3);
        popLay.addView(mTitle, param);
        mTitle.setText(UIUtil.getString(activity, "kg_privacy_police_jp_privacy_title"));

        mCloseIv = new ImageView(activity);
        mCloseIv.setScaleType(ImageView.ScaleType.FIT_XY);
        param = new RelativeLayout.LayoutParams(realSize(40), realSize(40));
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.topMargin = realSize(20);
        param.rightMargin = realSize(20);
        popLay.addView(mCloseIv, param);
        mCloseIv.setOnClickListener(this);
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__pop_close.png").into(mCloseIv);

        // The message body uses AutoSplitTextView in a 540 by 130 unit box, 40 units below the
        // title and centered horizontally.
        TextView message = new AutoSplitTextView(activity);
        message.setId(VTools.getId());
        message.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        message.setTextSize(COMPLEX_UNIT_PX, realSizeF(19));
        message.setTextColor(Color.parseColor("#CBC1AD"));
        message.setPadding(0, 0, 0, 0);
        param = new RelativeLayout.LayoutParams(realSize(540), realSize(130));
        param.addRule(RelativeLayout.BELOW, mTitle.getId());
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.topMargin = realSize(40);
        popLay.addView(message, param);

        // Unlike the title, which comes from a string resource, the message text comes from the
        // KGConfig held by the KGPrivacy singleton.
        KGConfig config = KGPrivacy.getInstance().mConfig;
        message.setText(config.tipMessage);

        int hitTextColor = Color.parseColor("#EFAD6C");

        // links take the width of the message above
        mUsePrivacy = new TextView(activity);
        mUsePrivacy.setId(VTools.getId());
        mUsePrivacy.setGravity(Gravity.CENTER_HORIZONTAL);
        mUsePrivacy.setTextSize(COMPLEX_UNIT_PX, realSizeF(22));
        mUsePrivacy.setTextColor(hitTextColor);
        // param still holds the message's params at this point, so param.width is the scaled 540
        // units; it is read before param is replaced.
        param = new RelativeLayout.LayoutParams(param.width, realSize(30));
        param.addRule(RelativeLayout.BELOW, message.getId());
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.topMargin = realSize(15);
        popLay.addView(mUsePrivacy, param);
        // The link shows the bean's value, underlined across its full length, and keeps the bean's
        // key as its tag, where code holding the clicked view can read it back.
        PrivacyBean usePrivacy = config.getPrivacyBean("TERMS_OF_USE");
        SpannableString spannableString = new SpannableString(usePrivacy.getValue());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        mUsePrivacy.setText(spannableString);
        mUsePrivacy.setTag(usePrivacy.getKey());
        mUsePrivacy.setOnClickListener(this);

        // This second link gets no id, and no layout rule in this method refers to it; its width
        // comes from param, now the terms link's params, so both links match the message width.
        mPrivacyAgreement = new TextView(activity);
        mPrivacyAgreement.setGravity(Gravity.CENTER_HORIZONTAL);
        mPrivacyAgreement.setTextSize(COMPLEX_UNIT_PX, realSizeF(22));
        mPrivacyAgreement.setTextColor(hitTextColor);
        param = new RelativeLayout.LayoutParams(param.width, realSize(30));
        param.addRule(RelativeLayout.BELOW, mUsePrivacy.getId());
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.topMargin = realSize(15);
        popLay.addView(mPrivacyAgreement, param);

        PrivacyBean agreePrivacy = config.getPrivacyBean("PRIVACY_POLICY");
        spannableString = new SpannableString(agreePrivacy.getValue());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        mPrivacyAgreement.setText(spannableString);
        mPrivacyAgreement.setTag(agreePrivacy.getKey());
        mPrivacyAgreement.setOnClickListener(this);

        // 底部
        int btnHPadding = realSize(70);
        // btnBPadding equals the 20 units written directly as the disagree button's bottom margin,
        // so both buttons sit at the same height.
        int btnBPadding = realSize(20);

        // Both buttons are 240 by 60 units, 70 units in from their sides; at a scale of 1 that
        // leaves 670 - 2 * 70 - 2 * 240 = 50 units between them.
        param = new RelativeLayout.LayoutParams(realSize(240), realSize(60));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.bottomMargin = realSize(20);
        param.leftMargin = btnHPadding;

        mDisagreeTv = new TextView(activity);
        mDisagreeTv.setId(VTools.getId());
        mDisagreeTv.setSingleLine();
        mDisagreeTv.setTextSize(COMPLEX_UNIT_PX, realSizeF(28));
        mDisagreeTv.setTextColor(Color.rgb(235, 229, 217));
        mDisagreeTv.setGravity(Gravity.CENTER);
        // The 2-unit bottom padding lifts the centered label slightly within the button image.
        mDisagreeTv.setPadding(0, 0, 0, realSize(2));
        popLay.addView(mDisagreeTv, param);
        mDisagreeTv.setOnClickListener(this);
        mDisagreeTv.setText(UIUtil.getString(activity, "kg_privacy_police_jp_disagree"));
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__light_orange_btn.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                     @Override
                     public int[] getDivX(int defaultWidth) {
                         int width = defaultWidth / 2;
                         return new int[]{width - 1, width};
                     }

                     @Override
                     public int[] getDivY(int defaultHeight) {
                         int height = defaultHeight / 2;
                         return new int[]{height - 1, height};
                     }
                 })
                .into(mDisagreeTv);
        mAgreeTv = new TextView(activity);
        mAgreeTv.setId(VTools.getId());
        mAgreeTv.setSingleLine();
        mAgreeTv.setGravity(Gravity.CENTER);
        mAgreeTv.setPadding(0, 0, 0, realSize(2));
        mAgreeTv.setTextSize(COMPLEX_UNIT_PX, realSizeF(28));
        mAgreeTv.setTextColor(Color.rgb(235, 229, 217));
        param = new RelativeLayout.LayoutParams(realSize(240), realSize(60));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.rightMargin = btnHPadding;
        param.bottomMargin = btnBPadding;
        popLay.addView(mAgreeTv, param);
        mAgreeTv.setOnClickListener(this);
        mAgreeTv.setText(UIUtil.getString(activity, "kg_privacy_police_jp_agree"));
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__green_btn.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                     @Override
                     public int[] getDivX(int defaultWidth) {
                         int width = defaultWidth / 2;
                         return new int[]{width - 1, width};
                     }

                     @Override
                     public int[] getDivY(int defaultHeight) {
                         int height = defaultHeight / 2;
                         return new int[]{height - 1, height};
                     }
                 })
                .into(mAgreeTv);
    }

    /**
     * Converts a design-unit size to whole pixels through the ScaleUtil singleton, for layout
     * sizes and margins.
     */
    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    /**
     * Float form for text sizes set with COMPLEX_UNIT_PX, so scaling comes from ScaleUtil and not
     * from the system font scale.
     */
    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }
}
