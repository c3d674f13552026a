/*
 * Shows a full-screen, bottom-gravity dialog whose visible content is a 280 dp panel on the end
 * side, holding a web view that loads a streamer page. show(url) loads the page, and 800 ms later
 * a main-thread Handler message makes the surrounding full-window frame clickable. A tap on that
 * frame passes the web view to FrameLayoutClickListener and then dismisses. dismiss resets the
 * page, cancels any pending message and removes the frame's click listener, so a reopened dialog
 * again waits before tap-to-close works.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.Objects;

public class LiveMiniStreamerDialog extends GSSDialog {

    private final static int MESSAGE_LAYOUT_LISTENER = 0x100;
    private FrameLayoutClickListener mFrameLayoutClickListener;
    private CompatWebView compatWebView;
    private FrameLayout frameLayout;
    /**
     * Runs on the main looper, so the listener is attached on the UI thread even though the
     * message is delayed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MESSAGE_LAYOUT_LISTENER: {
                    if (frameLayout != null) {
                        frameLayout.setOnClickListener(onClickListener);
                    }
                }
                break;
            }
        }
    };

    /**
     * The listener is called first, while the web view still holds its page; dismiss clears the
     * page afterwards.
     */
    private final View.OnClickListener onClickListener = v -> {
        if (mFrameLayoutClickListener != null) {
            mFrameLayoutClickListener.onLayoutDismiss(compatWebView);
        }
        dismiss();
    };


    public LiveMiniStreamerDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        frameLayout = new FrameLayout(getContext());
        View inflate = LayoutInflater.from(context).inflate(R.layout.gss_res_live_ministreamer_dialog, null);
        compatWebView = inflate.findViewById(R.id.gss_id_ministreamer_web);
        compatWebView.setBackgroundColor(Color.BLACK);
        compatWebView.getWebView().setFadingEdgeLength(0);
        compatWebView.getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        StrokeTextView stv = inflate.findViewById(R.id.settings_title);
        stv.setText(LanguageUtils.getInstance().getString("gss_res_Mini_streamer"));
        // -1 is MATCH_PARENT, so the panel spans the full height; Gravity.END puts it on the right
        // in left-to-right layouts.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dp2px(getContext(), 280), -1);
        layoutParams.gravity = Gravity.END;
        frameLayout.addView(inflate, layoutParams);
        setContentView(frameLayout);
        // Outside-touch cancelling is off; taps on the full-window frame are handled by
        // onClickListener instead, which also notifies mFrameLayoutClickListener.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        Objects.requireNonNull(window);
        window.setGravity(Gravity.BOTTOM);
        // 设置Dialog的宽度和高度，根据屏幕大小进行适配
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置Dialog的动画
        getWindow().setWindowAnimations(R.style.gss_res_settings_dialog_comein_anime);
    }

    /**
     * 设置webView标识
     */
    public void setWebViewId(int id) {
        if (compatWebView != null) {
            compatWebView.setId(id);
        }
    }

    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        compatWebView.setWebViewInfoInterface(webViewInfoInterface);
    }

    public void setFrameLayoutClickListener(FrameLayoutClickListener frameLayoutClickListener) {
        mFrameLayoutClickListener = frameLayoutClickListener;
    }


    @Override
    public void dismiss() {
        if (compatWebView != null) {
            compatWebView.loadPage("");
        }
        // If show is followed by dismiss within 800 ms, the pending message would otherwise
        // re-attach the click listener to the closed dialog's frame.
        handler.removeMessages(MESSAGE_LAYOUT_LISTENER);
        if (frameLayout != null) {
            frameLayout.setOnClickListener(null);
        }
        super.dismiss();
    }


    /**
     * 显示Streamer
     */
    public void show(String url) {
        compatWebView.loadPage(url);
        // Each call queues another delayed message, so calling show on an already open dialog
        // reloads the page and sets the same listener again; isShowing prevents a second
        // super.show.
        handler.sendEmptyMessageDelayed(MESSAGE_LAYOUT_LISTENER, 800);
        if (!isShowing()) {
            super.show();
        }
    }

    public interface FrameLayoutClickListener {
        void onLayoutDismiss(CompatWebView compatWebView);
    }

    @Override
    protected void initTextView() {

    }

}
