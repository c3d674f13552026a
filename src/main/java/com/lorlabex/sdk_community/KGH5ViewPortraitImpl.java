/*
 * Portrait variant: it forces a vertical screen while attached and restores it on detach,
 * reporting orientation 2 and then 1 through callbackSetOrientation. It draws a white background,
 * a top-right close button whose look the page can switch, and a load-failed dialog on errors. It
 * adds no URL handling of its own.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGH5ViewPortraitImpl extends KGH5View {

    /**
     * Last mode applied by changeCloseMode, used to skip repeats. Neither field has an
     * initializer, so iv_close, assigned while the base constructor runs, is not overwritten
     * afterward.
     */
    private String lastMode;
    private ImageView iv_close;

    public KGH5ViewPortraitImpl(Activity activity, String openUrl) {
        super(activity, openUrl);
    }

    @Override
    public float calculateScale() {
        // Passes reference dimensions 1280 and 720 to UIUtil.calculateScale. It runs inside the
        // base constructor, before this class's fields are set.
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    public float realSizeF(float size) {
        return SCALE * size;
    }

    @Override
    protected void setParentContainerBackground() {
        this.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        Util.forceVerticalScreen();
        // Orientation 2 makes the base store true under IGNORE_CHECK_ORIENTATION; onDetached sends
        // 1, which stores false again.
        callbackSetOrientation(2);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        Util.restoreScreenOrientation();
        callbackSetOrientation(1);
    }

    @Override
    protected void initCloseView(Context context, int cutoutWidth) {
        iv_close = new ImageView(context);
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);

        // Example: with SCALE 1.0 and cutoutWidth 40, the button is 35 px square, 67 px from the
        // top and 21 px from the right.
        int size = realSize(35);
        int topMargin = realSize(27) + cutoutWidth;
        int rightMargin = realSize(21);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, topMargin, rightMargin, 0);
        addView(iv_close, params);

        ImgLoader.load("android_asset://kg-community/sdk__web_portrait_dark_close.png")
                .skipMemoryCache()
                .size(size)
                .asBitmap()
                .into(iv_close);

        iv_close.setOnClickListener(v -> closeCurrentWindow());
    }

    @Override
    protected void loadFailedHintView() {
        // Both dialog buttons close only the dialog; this view was already closed by the failure
        // path.
        KGHintView
                .create()
                .setWindowGroupId(KGCommunity.GROUP_VIEW_ID)
                .setWindowId(KGHintView.class.getName())
                .setTitleText(UIUtil.getString(getContext(), "kg_community__note"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(getContext(), "kg_community__confirm"))
                .setMessage(UIUtil.getString(getContext(), "kg_community__load_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnClickListener((viewIn, view) -> viewIn.closeCurrentWindow())
                .setCloseBtnClickListener(((viewIn, view) -> viewIn.closeCurrentWindow()))
                .show();
    }

    @Override
    protected void changeCloseMode(String mode) {
        // An empty or repeated mode is ignored; an unknown value changes nothing but is still
        // recorded as lastMode.
        if (TextUtils.isEmpty(mode) || mode.equals(lastMode)) return;

        switch (mode) {
            case "show":
                iv_close.setVisibility(View.VISIBLE);
                break;
            case "hide":
                iv_close.setVisibility(View.GONE);
                break;
            case "light":
                iv_close.setVisibility(View.VISIBLE);
                ImgLoader.load("android_asset://kg-community/sdk__web_portrait_light_close.png")
                        .into(iv_close);
                break;
            case "dark":
                iv_close.setVisibility(View.VISIBLE);
                ImgLoader.load("android_asset://kg-community/sdk__web_portrait_dark_close.png")
                        .into(iv_close);
                break;
        }

        lastMode = mode;
    }

    /**
     * The close button stays visible after the page loads; only the spinner is removed.
     */
    @Override
    protected void hideCloseView() {
        //NOOP
    }

    /**
     * Returning false lets the WebView load every non-command URL itself.
     */
    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String url, String host) {
        //NOOP
        return false;
    }

}
