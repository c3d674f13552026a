/*
 * A full-screen, transparent dialog that hosts a CompatWebView and acts as its callback. loadPage
 * shows the dialog first and then loads. loadDelayedPage loads without showing, and onFinish then
 * shows the dialog when the page is done; onError dismisses it. The isLoadDelayedPage flag ties
 * these paths together: while a delayed load is pending, isShowing reports true, and the flag is
 * cleared on finish, on error or by a new loadPage.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;

public class CommonH5Dialog extends GSSDialog implements CompatWebView.WebViewCallback {

    private static final String TAG = "CommonH5Dialog";
    private CompatWebView webView;
    private boolean isLoadDelayedPage = false;

    public CommonH5Dialog(@NonNull Context context) {
        super(context, R.style.gss_res_settings_dialog);

        FrameLayout rootView = new FrameLayout(getContext());
        this.webView = new CompatWebView(getContext());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setCallback(this);
        rootView.addView(webView);

        setContentView(rootView);

        // A touch outside the web content cancels the dialog.
        setCanceledOnTouchOutside(true);

        initDialogStyle();
        setType(TYPE.WEB);
    }

    public CompatWebView getWebView() {
        return this.webView;
    }

    public void setWebViewId(int id) {
        this.webView.setId(id);
    }

    public void loadPage(String url) {
        // The flag is cleared first so isShowing reflects the real window state and show() runs
        // when the dialog is hidden.
        this.isLoadDelayedPage = false;
        if (!isShowing()) {
            show();
        }
        this.webView.loadPage(url);
    }

    public void loadDelayedPage(String url) {
        this.isLoadDelayedPage = true;
        // The load goes straight to the inner web view, and the dialog stays hidden until
        // onFinish.
        this.webView.getWebView().loadUrl(url);
    }

    @Override
    public boolean isShowing() {
        // A pending delayed load counts as showing, even though no window is visible yet.
        if (this.isLoadDelayedPage) {
            return true;
        }
        return super.isShowing();
    }

    @Override
    protected void initTextView() {

    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    public void onStart() {

    }

    private void initDialogStyle() {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        WindowManager.LayoutParams mLayoutParams = window.getAttributes();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        mLayoutParams.width = -1;
        mLayoutParams.height = -1;

        // On API 28 and above the content may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setAttributes(mLayoutParams);
    }

    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        if (null != webView) {
            webView.setWebViewInfoInterface(webViewInfoInterface);
        }
    }

    @Override
    public void release() {
        // The web view reference is cleared; dismiss checks for null so it still works afterwards.
        webView.release();
        webView = null;
        super.release();
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            webView.getWebView().loadWebUrl("");
        }
        super.dismiss();
    }

    @Override
    public void handleEvent(String eventType, String eventJsonStr) {

    }

    @Override
    public void onError() {
        // The flag is cleared so a failed delayed load neither keeps isShowing true nor gets shown
        // later by onFinish.
        this.isLoadDelayedPage = false;
        this.dismiss();
    }

    @Override
    public void onFinish() {
        // Only a pending delayed load reacts to page completion; the web view is made visible and
        // the dialog shown at that point.
        if (this.isLoadDelayedPage) {
            this.isLoadDelayedPage = false;
            this.webView.setVisibility(View.VISIBLE);
            this.show();
        }
    }
}
