/*
 * Builds the chrome of a help-center web window on top of KGFAQView and reacts to the URLs its
 * page tries to load. The chrome is a resampled window background, a toolbar with back, title and
 * close controls, and a separate corner close button. initCloseView creates the views that onClick
 * and overrideUrlLoading read later, so it has to run before them. Close clicks, back clicks with
 * no history left, and http links from the first window all call the KGHelpCenter singleton, which
 * keeps open windows in its currentWeb list; that list and these windows must stay in step.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.transgorm.TransformBitmap;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;

public final class KGFAQViewImpl extends KGFAQView implements View.OnClickListener {

    public KGFAQViewImpl(Activity activity, String url,boolean isRoot) {
        super(activity, url,isRoot);
    }

    /**
     * The reference size handed to UIUtil is 1280 by 720; changing it changes the factor this
     * override returns.
     */
    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    /**
     * 设置父容器 background
     *
     * @param parent ImageView
     */
    @Override
    protected void setParentContainerBackground(ImageView parent) {
        // The background comes from the bundled assets, skips the memory cache, and is resampled
        // by the transform below before being set on the given view.
        ImgLoader.load("android_asset://kg-help-center/sdk__window_bg.png")
                .skipMemoryCache()
                .transformBitmap(new TransformBitmap() {
                    // Any source is forced to exactly 842x485, ignoring its aspect ratio. The
                    // decoded source is recycled once scaled, unless scaling returned it as is. A
                    // null decode passes null on.
                    @Override
                    public Bitmap transform(Request request, Bitmap bitmap) {
                        Bitmap result = null;
                        if (bitmap != null) {
                            result = Bitmap.createScaledBitmap(bitmap, 842, 485, true);
                            if (result != bitmap) {
                                bitmap.recycle();
                            }
                        }
                        return result;
                    }
                })
                .into(parent);
    }


    /**
     * iv_close is the corner button used when the toolbar is hidden; ivBack and ivClose sit inside
     * the toolbar. In onClick both close buttons lead to the same action.
     */
    private ImageView iv_close,ivBack,ivClose;
    private TextView tvTitle;
    private RelativeLayout rlToolbar;

    /**
     * Both close variants and the toolbar are built on every call. showDefaultCloseBtn then picks
     * exactly one to show: true shows the toolbar and hides the corner button, false does the
     * reverse. borderSize only moves the corner button in from the right edge.
     */
    @Override
    protected void initCloseView(Context context, int borderSize, boolean showDefaultCloseBtn) {

        iv_close = new ImageView(context);
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        // The button is 80 scaled units square. With 10 units of padding on each side, the icon
        // gets 60.
        int closeSize = (int) realSize(80);
        int padding = (int) realSize(10);
        iv_close.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin is the border width plus 10 scaled units, which keeps the button inside
        // the window border.
        layoutParams.setMargins(0, 0, (int) (borderSize + realSize(10)), 0);
        addView(iv_close, layoutParams);



        ImgLoader.load("android_asset://kg-help-center/sdk__web_close.png")
                .skipMemoryCache()
                .size(closeSize)
                .asBitmap()
                .into(iv_close);

        iv_close.setOnClickListener(this);
        rlToolbar = new RelativeLayout(context);
        rlToolbar.setId(VTools.getId());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(48));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(rlToolbar, layoutParams);

        // The toolbar image is turned into a nine-patch so that it stretches to the toolbar's full
        // width and 48-unit height.
        ImgLoader.load("android_asset://kg-help-center/sdk__web_toolbar_bg.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(SCALE) {
                    /**
                     * 横向拉伸区间 [L,R]
                     */
                    @Override
                    public int[] getDivX(int value) {
                        // The stretch band is the single pixel at the middle, found by integer
                        // division. For a width of 101 this gives [50, 51], so only the centre
                        // column repeats and both ends keep their shape.
                        return new int[]{(int) (value / 2), (int) (value / 2) + 1};
                    }

                    /**
                     * 纵向拉伸区间 [T,B]
                     */
                    @Override
                    public int[] getDivY(int value) {
                        // Same rule vertically. For a height of 48 the band is [24, 25].
                        return new int[]{(int) (value / 2), (int) (value / 2) + 1};
                    }
                })
                .into(rlToolbar);


        ivBack = new ImageView(context);
        // This generated id is the anchor for the title's RIGHT_OF rule further down. Without it
        // the title has nothing to align to.
        ivBack.setId(VTools.getId());
        ivBack.setPadding((int) realSize(15), 0, (int) realSize(15), 0);
        setBgDrawable(ivBack);
        // A width of 86 minus 15 units of padding on each side leaves 56 for the icon, which
        // matches the 56 by 48 size requested from the loader.
        layoutParams = new RelativeLayout.LayoutParams(realSize(86), realSize(48));

        layoutParams.leftMargin = (int) realSize(20);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlToolbar.addView(ivBack, layoutParams);

        ivBack.setOnClickListener(this);
        ImgLoader.load("android_asset://kg-help-center/sdk__web_back.png")
                .skipMemoryCache()
                .size((int) realSize(56), (int) realSize(48))
                .asDrawable()
                .into(ivBack);



        ivClose = new ImageView(context);
        ivClose.setPadding((int) realSize(15), 0, (int) realSize(15), 0);
        setBgDrawable(ivClose);
        // A width of 78 minus 30 units of padding leaves 48, which matches the 48-unit icon
        // requested below.
        layoutParams = new RelativeLayout.LayoutParams(realSize(78), realSize(48));

        layoutParams.rightMargin = (int) realSize(20);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlToolbar.addView(ivClose, layoutParams);

        ivClose.setOnClickListener(this);
        ImgLoader.load("android_asset://kg-help-center/sdk__web_close.png")
                .skipMemoryCache()
                .size((int) realSize(48))
                .asDrawable()
                .into(ivClose);




        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#DBD7CC"));
        // Pixel units apply the value from realSizeF as it is, without the system font scaling
        // that sp units would add.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, ivBack.getId());
        layoutParams.leftMargin = (int) realSize(32);
        rlToolbar.addView(tvTitle, layoutParams);


        if (showDefaultCloseBtn) {
            rlToolbar.setVisibility(VISIBLE);
            iv_close.setVisibility(GONE);
        }else{
            rlToolbar.setVisibility(GONE);
            iv_close.setVisibility(VISIBLE);
        }

    }

    /**
     * 隐藏关闭按钮
     */
    @Override
    protected void hideCloseView() {
        // The corner button is taken out of the layout rather than hidden. The toolbar close
        // button is not affected.
        removeView(iv_close);
    }

    /**
     * 显示提示框
     */
    @Override
    protected void loadFailedHintView() {
        KGLog.i(KGHelpCenter._TAG, "[KGFAQViewImpl|loadFailedHintView]==> show failed hint view");
        // The hint joins the help-center window group. Its confirm button and its close icon both
        // just close the hint.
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
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                    }
                })
                .setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                    }
                })
                .show();
    }

    /**
     * shouldOverrideUrlLoading 动作处理
     */
    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String url, String path) {
        // Paths equal to /page are not navigations. The page uses them to pass the toolbar title
        // in the title query parameter, and returning true stops the WebView from loading them.
        if ("/page".equals(path)) {
            tvTitle.setText(uri.getQueryParameter("title"));
            return true;
        }
        else if (url.startsWith("http") && KGHelpCenter.Instance().currentWeb.size() == 1) {
            KGHelpCenter.Instance().addFaqView(url);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Either close button closes every tracked window, and because goBack is true, the host
        // also receives the closeView event.
        if (view == iv_close || view == ivClose) {
            KGHelpCenter.Instance().closeAllView(true);
        } else if (view == ivBack) {
            // Back first walks the WebView history. Only when no history is left does the window
            // unregister from KGHelpCenter (which reports the close and may notify the host) and
            // then close itself.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                KGHelpCenter.Instance().closeView(this);
                closeCurrentWindow();
            }
        }
    }
}
