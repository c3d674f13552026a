/*
 * Help-center web window with its own toolbar: a back button, a close button and a title that the
 * page sets. When a page fails to load, the failing URL is remembered and a bundled offline error
 * page is shown instead. A refresh link in that page is caught in overrideUrlLoading, which
 * reloads the remembered URL. The back button steps back through web history, but it closes the
 * window when the previous entry would be the offline error page. The close button closes every
 * help-center view.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoading;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.transgorm.TransformBitmap;

public class KGCommonViewImpl extends KGFAQView implements View.OnClickListener {
    /**
     * Offline error page; onClick also uses it as a prefix to recognise history entries that
     * belong to it.
     */
    private static final String prefix = "file:///android_asset/common-offline/index.html";
    /**
     * Acts as a marker URL: when the error page navigates to it, overrideUrlLoading reloads
     * lastUrl instead.
     */
    private static final String ERROR_PAGE_REFRESH_URL = "http://lorlabex.cms.com/refresh";
    /**
     * Built once in the constructor, so its time_stamp stays at the construction time for this
     * view's lifetime.
     */
    private final String errorHtmlPath;

    private RelativeLayout rlToolbar;
    private ImageView ivBack, ivClose;
    private TextView tvTitle;
    /**
     * URL that last failed to load; loadLocalH5 sets it and the refresh link reloads it.
     */
    private String lastUrl;

    public KGCommonViewImpl(Activity activity, String url, boolean isUseSystemBrowser) {
        super(activity, url, isUseSystemBrowser);
        // head_height uses realSize(61), the same height as the toolbar, and the two texts are the
        // localized failure message and the confirm button label.
        errorHtmlPath = getErrorHtmlPath(realSize(61), UIUtil.getString(getContext(), "kg_help__load_failed"), UIUtil.getString(getContext(), "kg_help__confirm"));
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    protected void setParentContainerBackground(ImageView ivBackground){
        ImgLoader.load("android_asset://kg-common/sdk__window_bg.jpg")
                .skipMemoryCache()
                .transformBitmap(new TransformBitmap() {
                    @Override
                    public Bitmap transform(Request request, Bitmap bitmap) {
                        Bitmap bm = null;
                        if (bitmap != null) {
                            // The asset is rescaled to 842×485 and the original is recycled, so
                            // the original must not be used after transform returns; a null input
                            // yields null.
                            bm = Bitmap.createScaledBitmap(bitmap, 842, 485, true);
                            bitmap.recycle();
                        }
                        return bm;
                    }
                })
                .into(ivBackground);
    }

    @Override
    protected void hideCloseView(){}

    @Override
    protected void initCloseView(Context context, int rightPadding, boolean fitCutoutWidth) {
        // Builds the toolbar: a full-width bar (-1 is MATCH_PARENT) realSize(61) high at the top,
        // with back on the left, close on the right and the title just right of back.
        rlToolbar = new RelativeLayout(context);
        rlToolbar.setId(VTools.getId());
        rlToolbar.setBackgroundColor(Color.parseColor("#FF2D2F34"));
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(-1, realSize(61));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(rlToolbar, rlParams);

        ivBack = new ImageView(context);
        // ivBack needs an id because the title is placed RIGHT_OF it.
        ivBack.setId(VTools.getId());
        setBgDrawable(ivBack);
        ivBack.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(92), realSize(58));
        lp.leftMargin = realSize(20);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlToolbar.addView(ivBack, lp);
        ivBack.setOnClickListener(this);
        ImgLoader.load("android_asset://kg-common/sdk__web_back.png")
                .skipMemoryCache()
                .size(realSize(25), realSize(57))
                .asDrawable().into(ivBack);

        ivClose = new ImageView(context);
        ivClose.setScaleType(ImageView.ScaleType.CENTER);
        setBgDrawable(ivClose);
        lp = new RelativeLayout.LayoutParams(realSize(79), realSize(58));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = realSize(20);
        rlToolbar.addView(ivClose, lp);
        ivClose.setOnClickListener(this);

        ImgLoader.load("android_asset://kg-common/sdk__web_close.png")
                .skipMemoryCache()
                .size(realSize(41), realSize(57))
                .asDrawable().into(ivClose);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#DBD7CC"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        // -2 is WRAP_CONTENT, so the title sizes to its text.
        lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF, ivBack.getId());
        lp.leftMargin = realSize(32);
        rlToolbar.addView(tvTitle, lp);
    }

    @Override
    protected void loadFailedHintView() {
        KGLog.i("[sdk-log-help]", "[KGFAQViewImpl|loadFailedHintView]==> show failed hint view");
        // Shows a hint with a title, a centred failure message and one confirm button; both the
        // confirm button and the close button only close the hint, leaving the web window open.
        KGHintView.create()
                .setWindowGroupId(KGHelpCenter.GROUP_VIEW_ID)
                .setWindowId(KGHintView.class.getName())
                .setTitleText(UIUtil.getString(getContext(), "kg_help__note"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(getContext(), "kg_help__confirm"))
                .setMessage(UIUtil.getString(getContext(), "kg_help__load_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View v) {
                        window.closeCurrentWindow();
                    }
                }).setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
            @Override
            public void onClick(KGHintView window, View v) {
                window.closeCurrentWindow();
            }
        }).show();
    }

    @Override
    protected boolean loadLocalH5(final WebView view, int errorCode, String description, String failingUrl) {
        // Saved before anything else so the refresh link can reload it.
        this.lastUrl = failingUrl;

        // stopLoading and clearView are guarded, so an exception there does not stop the error
        // page from being shown.
        try {
            view.stopLoading();
            view.clearView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // about:blank replaces the failed content at once, and the error page load is posted to
        // run on a later pass of the view's message queue, after the blank load has been issued;
        // true is returned in every case.
        view.loadUrl("about:blank");
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(errorHtmlPath);
            }
        });

        return true;
    }

    @Override
    protected KGLoading getKGLoading() {
        return new KGCommonLoadingImpl();
    }

    private String getErrorHtmlPath(int headHeight, String textError, String textBtn) {
        return prefix + "?head_height=" + headHeight + "&time_stamp=" + System.currentTimeMillis() + "&text_error=" + textError + "&text_btn=" + textBtn;
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String url, String path) {
        // A /page navigation only sets the toolbar title from its title query parameter and is
        // consumed; the web view does not follow it.
        if ("/page".equals(path)) {
            tvTitle.setText(uri.getQueryParameter("title"));
            return true;
        }else if (ERROR_PAGE_REFRESH_URL.equals(url)){
            FunLog.e("log_test","lastUrl = " + lastUrl);
            view.loadUrl(lastUrl);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Close shuts every help-center view, passing true to closeAllView.
        if (v == ivClose) {
            KGHelpCenter.Instance().closeAllView(true);
        } else if (v == ivBack) {
            // Back navigates within the web history only when an earlier entry exists and is not
            // the offline error page. For example, history [faq, error, retry] at index 2 finds
            // the error page at index 1, so the window closes instead of going back to it.
            if (webView != null && webView.canGoBack()) {
                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                int currentIndex = webBackForwardList.getCurrentIndex();
                if (currentIndex > 0) {
                    String url = webBackForwardList.getItemAtIndex(currentIndex - 1).getUrl();
                    if (!url.startsWith(prefix)) {
                        webView.goBack();
                        return;
                    }
                }
            }
            // Otherwise the window is first removed through KGHelpCenter.closeView and then closes
            // itself.
            KGHelpCenter.Instance().closeView(this);
            closeCurrentWindow();
        }
    }
}
