/*
 * Builds a modal privacy prompt entirely in its constructor: a centered panel with a title, a
 * close icon, a hint asking for agreement, an exit-game button, an agree-to-all button and a thick
 * line above the buttons. Taps on the three clickable views go to onClick, which tells them apart
 * by comparing the view with the stored fields. Exit ends the app through exitApp, while close and
 * agree both only close the current window.
 */
package com.lorlabex.privacy.impl.view;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public class KGPrivacyPopView extends KGViewGroup implements View.OnClickListener {

    /**
     * Kept as fields so onClick can match the tapped view by reference.
     */
    private final ImageView closeIv;

    private final TextView exitAppTv;
    private final TextView agreeTv;

    public KGPrivacyPopView(Activity activity) {
        super(activity);

        setWindowGroup(KGPrivacy.class.getName());

        RelativeLayout popLay = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(realSize(670), realSize(440));
        layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(popLay, layParams);
        RelativeLayout.LayoutParams param;
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png")
                .asDrawable()
                .size(layParams.width, layParams.height)
                .into(popLay);

        int TitleHeight = realSize(50);
        TextView title = new TextView(activity);
        title.setSingleLine();
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        title.setTextColor(Color.rgb(230, 216, 188));
        title.setTextSize(COMPLEX_UNIT_PX, realSizeF(28));
        // The title width is the panel width minus two title heights, 570 units at a scale of 1,
        // starting one title height from the left.
        param = new RelativeLayout.LayoutParams(layParams.width - TitleHeight - TitleHeight, TitleHeight);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.topMargin = realSize(15);
        param.leftMargin = TitleHeight;
        popLay.addView(title, param);
        title.setText(UIUtil.getString(activity, "kg_privacy_police_title"));

        closeIv = new ImageView(activity);
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        param = new RelativeLayout.LayoutParams(realSize(40), realSize(40));
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.topMargin = realSize(20);
        param.rightMargin = realSize(20);
        popLay.addView(closeIv, param);
        closeIv.setOnClickListener(this);
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__pop_close.png").into(closeIv);

        // The hint is a plain TextView centered in a 560 by 240 unit box, 90 units below the panel
        // top.
        TextView message = new TextView(activity);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.rgb(173, 164, 147));
        message.setTextSize(COMPLEX_UNIT_PX, realSizeF(24));
        param = new RelativeLayout.LayoutParams(realSize(560), realSize(240));
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.topMargin = realSize(90);
        popLay.addView(message, param);
        message.setText(UIUtil.getString(activity, "kg_privacy_police_need_agree_policy_hint"));

        // 底部
        int btnHPadding = realSize(50);
        // The exit background is a separate ImageView with no click listener; having no horizontal
        // rule, it sits at the left, 50 units in from the edge.
        ImageView exitAppBg = new ImageView(activity);
        exitAppBg.setId(VTools.getId());
        exitAppBg.setScaleType(ImageView.ScaleType.FIT_XY);
        param = new RelativeLayout.LayoutParams(realSize(240), realSize(60));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.bottomMargin = realSize(20);
        param.leftMargin = btnHPadding;
        popLay.addView(exitAppBg, param);
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__red_btn.png")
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
                .into(exitAppBg);

        // the exit text shares the layout params of its background image
        exitAppTv = new TextView(activity);
        exitAppTv.setId(VTools.getId());
        exitAppTv.setSingleLine();
        exitAppTv.setTextSize(COMPLEX_UNIT_PX, realSizeF(28));
        exitAppTv.setTextColor(Color.rgb(235, 229, 217));
        exitAppTv.setGravity(Gravity.CENTER);
        // Added after the image with the same params, the label is drawn over it and receives taps
        // across the whole button.
        popLay.addView(exitAppTv, param);
        exitAppTv.setOnClickListener(this);
        exitAppTv.setText(UIUtil.getString(activity, "kg_privacy_policy_exit_game"));

        agreeTv = new TextView(activity);
        agreeTv.setId(VTools.getId());
        agreeTv.setSingleLine();
        agreeTv.setGravity(Gravity.CENTER);
        agreeTv.setTextSize(COMPLEX_UNIT_PX, realSizeF(28));
        agreeTv.setTextColor(Color.rgb(235, 229, 217));
        param = new RelativeLayout.LayoutParams(realSize(310), realSize(60));
        // The agree button sits 20 units right of the exit label, which is why that label needs an
        // id; at a scale of 1 the row spans 50 + 240 + 20 + 310 = 620 of the panel's 670 units.
        param.addRule(RelativeLayout.RIGHT_OF, exitAppTv.getId());
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.leftMargin = realSize(20);
        param.bottomMargin = realSize(20);
        popLay.addView(agreeTv, param);
        agreeTv.setOnClickListener(this);
        agreeTv.setText(UIUtil.getString(activity, "kg_privacy_police_agree_all_policy"));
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
                .into(agreeTv);

        // 粗线
        ImageView keLineIv = new ImageView(activity);
        keLineIv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The full-width 10-unit line is placed above the agree button through its id with a
        // 10-unit gap, so at a scale of 1 its bottom is 90 units up from the panel bottom.
        param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(10));
        param.addRule(RelativeLayout.ABOVE, agreeTv.getId());
        param.bottomMargin = realSize(10);
        popLay.addView(keLineIv, param);
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__line.png").into(keLineIv);
    }

    /**
     * Both helpers delegate to the ScaleUtil singleton; the float form feeds setTextSize with
     * COMPLEX_UNIT_PX, which bypasses the system font scale.
     */
    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }

    /**
     * Only the three views registered in the constructor call this; in this class agree does
     * nothing beyond closing the window, exactly like the close icon.
     */
    @Override
    public void onClick(View view) {
        if (view == exitAppTv) {
            exitApp();
        } else if (view == closeIv) {
            closeCurrentWindow();
        } else if (view == agreeTv) {
            closeCurrentWindow();
        }
    }

    /**
     * Ends the app in three steps: it finishes the activity KGTools reports as current, which need
     * not be the constructor's activity, then kills this process by its own pid and calls
     * System.exit(0).
     */
    private void exitApp() {
        KGTools.getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
