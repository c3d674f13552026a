/*
 * Full-screen loading panel that starts with a spinner and a localised "connecting" tip, with its
 * retry button hidden. On failure, setErrorMessage hides the spinner, puts the error text in the
 * tip and reveals the retry button. Clicks on that button go to the listener set through
 * setOnRetryClickListener, and setButtonTv relabels the button and makes it visible.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NavigationBarUtil;

/**
 * 加载 UI 状态
 */
class GSSLoadingView extends LinearLayout {

    private View.OnClickListener mOnRetryClickListener;

    public GSSLoadingView(Context context) {
        this(context, null);
    }

    public GSSLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSSLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity, because the navigation bar of its window is hidden; any
        // other context throws ClassCastException.
        NavigationBarUtil.hideNavigationBar(((Activity) context).getWindow());
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.gss_res_init_processing_layout, this);
        setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE |
                SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        TextView rertyBtn = findViewById(R.id.retry_btn);
        // Texts are looked up by key through LanguageUtils rather than from Android string
        // resources.
        rertyBtn.setText(getString("gss_res_loading_retry"));
        // The listener is read at click time, so it may be set after construction; with none set,
        // clicks do nothing.
        rertyBtn.setOnClickListener(v -> {
            if (null != mOnRetryClickListener) {
                mOnRetryClickListener.onClick(v);
            }
        });
        TextView tips = findViewById(R.id.tips);
        tips.setText(getString("gss_res_connecting"));
        rertyBtn.setVisibility(View.GONE);
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void setOnRetryClickListener(View.OnClickListener onRetryClickListener) {
        mOnRetryClickListener = onRetryClickListener;
    }

    public void setErrorMessage(String msg) {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        TextView tv = findViewById(R.id.tips);
        tv.setText(msg);
        View btn = findViewById(R.id.retry_btn);
        btn.setVisibility(View.VISIBLE);
    }

    public void setButtonTv(String res) {
        findViewById(R.id.retry_btn).setVisibility(View.VISIBLE);
        TextView tv = findViewById(R.id.retry_btn);
        tv.setText(res);
    }
}
