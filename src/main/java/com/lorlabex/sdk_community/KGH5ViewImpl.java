/*
 * Implements KGH5View's hooks for the community window. It paints the backdrop, builds the close
 * button, shows a notice when loading fails, switches the close button's visibility and decides on
 * URLs. The close button is created in initCloseView, and afterwards only changeCloseMode and
 * hideCloseView touch it. Sizes go through the inherited realSize, while realSizeF multiplies by
 * the inherited SCALE.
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

/**
 * Landscape community window: a dimmed backdrop and a close button in the top right corner.
 */
public final class KGH5ViewImpl extends KGH5View {

    /**
     * The mode applied last, so a repeated request for the same mode does nothing; it is null
     * until the first one.
     */
    private String lastMode;
    private ImageView iv_close;

    public KGH5ViewImpl(Activity activity, String openUrl) {
        super(activity, openUrl);
    }

    @Override
    public float realSizeF(float size) {
        // Multiplies by the inherited SCALE with no rounding.
        return SCALE * size;
    }

    @Override
    protected void setParentContainerBackground() {
        // Paints the whole window opaque black.
        this.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void initCloseView(Context context, int cutoutWidth) {
        iv_close = new ImageView(context);
        iv_close.setId(UIUtil.getId(context, "kg_community__close"));
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);

        int size = realSize(40);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin is the scaled 20 plus cutoutWidth, e.g. realSize(20) + 30 for a 30 px
        // cutout, keeping the button inside the usable area.
        params.setMargins(0, realSize(20), realSize(20) + cutoutWidth, 0);
        addView(iv_close, params);

        // The icon is decoded at the button's own pixel size and kept out of the memory cache.
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(size)
                .asBitmap()
                .into(iv_close);

        iv_close.setOnClickListener(v -> closeCurrentWindow());
    }

    @Override
    protected void loadFailedHintView() {
        // The failure notice joins the community window group, and both its confirm button and its
        // close button just close the notice.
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
        // An empty mode is ignored, and any mode other than "hide" shows the button.
        if (TextUtils.isEmpty(mode) || mode.equals(lastMode)) return;

        if ("hide".equals(mode)) {
            iv_close.setVisibility(View.GONE);
        } else {
            iv_close.setVisibility(View.VISIBLE);
        }
        lastMode = mode;
    }

    @Override
    protected void hideCloseView() {
        // The null check lets this run before initCloseView has created the button.
        if (iv_close != null) {
            iv_close.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String url, String host) {
        // Returns false for every URL, so this window takes over no link itself.
        return false;
    }
}
