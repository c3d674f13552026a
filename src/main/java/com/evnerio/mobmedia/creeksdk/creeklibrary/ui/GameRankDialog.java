/*
 * Side-panel dialog that shows a 280dp-wide CompatWebView pinned to the end of a full-screen
 * FrameLayout. show(url) loads the page and, 800 ms later through a main-thread Handler, attaches
 * a click listener to the surrounding layout. A tap outside the panel then dismisses the dialog
 * and notifies FrameLayoutClickListener. dismiss cancels the pending message, detaches the
 * listener and calls loadPage with an empty string before closing, so the whole sequence restarts
 * on each show.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.Objects;

public class GameRankDialog extends GSSDialog {

    private CompatWebView compatWebView;
    private FrameLayout frameLayout;
    private FrameLayoutClickListener mFrameLayoutClickListener;

    public GameRankDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        frameLayout = new FrameLayout(getContext());
        compatWebView = new CompatWebView(context);
        compatWebView.setBackgroundColor(Color.BLACK);
        //缩放到280dp
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(getContext(), 280f), ViewGroup.LayoutParams.MATCH_PARENT);
        // dp2px converts 280dp to pixels for the width, the height fills the parent, and gravity
        // END places the panel on the trailing side.
        params.gravity = Gravity.END;
        frameLayout.addView(compatWebView, params);
        setContentView(frameLayout);
        setCanceledOnTouchOutside(false);

        Window win = getWindow();
        // requireNonNull throws here if the dialog has no window, instead of letting the later
        // calls fail.
        Objects.requireNonNull(win).setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The enter and exit animations come from this style resource.
        getWindow().setWindowAnimations(R.style.gss_res_settings_dialog_comein_anime);
    }

    @Override
    protected void initTextView() {

    }

    public void setWebViewId(int viewId) {
        if (null != compatWebView)
            compatWebView.setId(viewId);
    }

    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        // initView always creates compatWebView in the constructor, so it is set by the time this
        // can be called.
        compatWebView.setWebViewInfoInterface(webViewInfoInterface);
    }

    public void setFrameLayoutClickListener(FrameLayoutClickListener paramFrameLayoutClickListener) {
        this.mFrameLayoutClickListener = paramFrameLayoutClickListener;
    }

    private static final int MESSAGE_LAYOUT_LISTENER = 256;
    /**
     * Bound to the main looper so the delayed listener is attached on the UI thread; the what
     * check ignores any other message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == MESSAGE_LAYOUT_LISTENER && frameLayout != null){
                // Attached only after the delay, so taps within 800 ms of show do not dismiss the
                // panel.
                frameLayout.setOnClickListener(onClickListener);
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener receives the web view before dismiss runs and resets it.
            if (mFrameLayoutClickListener != null) {
                //关闭webview
                mFrameLayoutClickListener.onLayoutDismiss(compatWebView);
            }
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        if (null != compatWebView) {
            compatWebView.loadPage("");
        }
        // Removing the pending message keeps a queued attach from putting the click listener back
        // after the dialog has closed.
        handler.removeMessages(MESSAGE_LAYOUT_LISTENER);

        if (frameLayout != null) {
            frameLayout.setOnClickListener(null);
        }
        super.dismiss();

    }

    public void show(String url) {
        compatWebView.loadPage(url);
        //设置点击空白处消失
        handler.sendEmptyMessageDelayed(MESSAGE_LAYOUT_LISTENER, 800);
        // super.show runs only when the dialog is not already showing, so GSSDialog's streaming
        // deferral and navigation-bar handling apply once per opening; calling show(url) on an
        // open dialog only loads the new page.
        if (!isShowing())
            super.show();
    }

    public interface FrameLayoutClickListener {
        void onLayoutDismiss(CompatWebView compatWebView);
    }
}
