/*
 * Shows an overlay on top of a video player. Depending on the player status it displays the
 * loading, pausing or error child of a ViewAnimator, or hides itself while playing.
 * updateCompatView is the single entry point: it records the status code, picks the child, and
 * sets up the pausing or error view from the code and the message. For LOADING with code
 * PLAYER_LOADING_DELAY_STATUS it starts a 30-second timer that calls the listener passed to
 * setTimeOutListener, and every other status cancels that timer. initData and the other listener
 * setters just forward to child views that the constructors inflate.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import androidx.lifecycle.LifecycleOwner;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class CompatPlayerView extends FrameLayout {

    /**
     * Status codes 4096 to 4100 are matched against the code argument of updateCompatView. The
     * *_VIEW constants below are a separate range, used as child positions passed to
     * setDisplayedChild, so they must follow the order of children in the inflated layout.
     */
    public static final int PLAYER_NORMAL_STATUS = 4096;

    /**
     * 播放下线
     */
    public static final int PLAYER_OFFLINE_STATUS = 4097;

    public static final int PLAYER_LEAVE_STATUS = 4098;

    /**
     * 断网
     */
    public static final int PLAYER_NET_WORK_ERROR_STATUS = 4099;

    /**
     * 加载中，30秒后超时回调
     */
    public static final int PLAYER_LOADING_DELAY_STATUS = 4100;

    /**
     * 播放loading视图
     */
    public static final int PLAYER_LOADING_VIEW = 0;

    /**
     * 暂停等异常情况的视图
     */
    public static final int PLAYER_PAUSING_VIEW = 1;

    /**
     * 错误界面的视图
     */
    public static final int PLAYER_ERROR_VIEW = 2;

    private PlayerPausingView mPausingView;
    private PlayerErrorView mErrorView;
    private ViewAnimator rootLayout;
    /**
     * Timeout in milliseconds: 30 * 1000 = 30000, that is 30 seconds, posted by startTime.
     */
    private static final int interval = 30 * 1000;
    private OnClickListener mTimeOutListener;
    /**
     * Holds the last code given to updateCompatView, so the timeout listener can read it through
     * getCode.
     */
    private int code;

    public CompatPlayerView(Context context) {
        this(context, null);
    }

    public CompatPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.gss_rescompat_player_view_layout, this);
        rootLayout = findViewById(R.id.va_root_layout);
        mPausingView = findViewById(R.id.pausing_view);
        mErrorView = findViewById(R.id.error_view);
        mErrorView.setLabelLayoutParamsInPlayerView();
    }

    public void initData(LifecycleOwner lifecycleOwner) {
        mErrorView.initData(lifecycleOwner);
    }

    public void setResumeListener(OnClickListener listener) {
        mPausingView.setResumeListener(listener);
    }

    public void setRefreshListener(OnClickListener listener) {
        mErrorView.setRefreshListener(listener);
    }

    public void setTimeOutListener(OnClickListener mTimeOutListener) {
        this.mTimeOutListener = mTimeOutListener;
    }

    /**
     * 设置播放异常的view
     */
    public void updateCompatView(PlayerStatus status, int code, String msg) {
        this.code = code;
        switch (status) {

            case LOADING:

                setVisibility(VISIBLE);
                // startTime first cancels any pending timeout, then posts a new one only when code
                // is 4100. Repeated LOADING updates therefore restart the countdown instead of
                // stacking, and LOADING with any other code leaves no timer.
                startTime(code == PLAYER_LOADING_DELAY_STATUS);
                rootLayout.setDisplayedChild(PLAYER_LOADING_VIEW);
                break;
            case PLAYING:

                setVisibility(GONE);
                removeCallbacks(ConnectionFailure);
                // The animator is put back on the loading child while hidden, so that child is the
                // one shown when a later update makes the view visible again.
                rootLayout.setDisplayedChild(PLAYER_LOADING_VIEW);
                break;
            case PAUSING:

                //暂停等异常情况
                setVisibility(VISIBLE);
                removeCallbacks(ConnectionFailure);
                rootLayout.setDisplayedChild(PLAYER_PAUSING_VIEW);
                // The warning text is chosen by whether the code is the network-error status 4099.
                mPausingView.setWaringText(code == PLAYER_NET_WORK_ERROR_STATUS);
                break;
            case ERROR:

                //错误可重试
                setVisibility(VISIBLE);
                removeCallbacks(ConnectionFailure);
                rootLayout.setDisplayedChild(PLAYER_ERROR_VIEW);
                // A retryable error: refresh is enabled and the offline layout is cleared,
                // whatever the code.
                mErrorView.setRefreshable(true);
                mErrorView.setOfflineLayout(false);
                if (isErrorText(msg)) {
                    mErrorView.updateTipImage(true);
                } else {
                    mErrorView.updateTipImage(false);
                }

                // The label changes only for a non-empty message; with null or "" the previous
                // label stays.
                if (!TextUtils.isEmpty(msg)) {
                    mErrorView.setLabel(msg);
                }
                break;
            case END:

                //不可重试
                setVisibility(VISIBLE);
                removeCallbacks(ConnectionFailure);
                rootLayout.setDisplayedChild(PLAYER_ERROR_VIEW);
                mErrorView.setRefreshable(false);
                if (isErrorText(msg)) {
                    mErrorView.updateTipImage(true);
                } else {
                    mErrorView.updateTipImage(false);
                }
                // Only the offline code 4097 switches the error view to its offline layout.
                if (code == PLAYER_OFFLINE_STATUS) {
                    mErrorView.setOfflineLayout(true);
                } else {
                    mErrorView.setOfflineLayout(false);
                }

                // Unlike the ERROR case, an empty but non-null message is still passed to
                // setLabel.
                if (msg != null) {
                    mErrorView.setLabel(msg);
                }
                break;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Posted on this view's message queue by startTime. When it fires it passes this view to the
     * timeout listener, which can then call getCode.
     */
    private final Runnable ConnectionFailure = new Runnable() {
        @Override
        public void run() {
            if (mTimeOutListener != null) {
                mTimeOutListener.onClick(CompatPlayerView.this);
            }
        }
    };

    private void startTime(boolean isTimeOut) {
        // removeCallbacks drops every pending copy before postDelayed adds one, so at most one
        // timeout is ever pending.
        removeCallbacks(ConnectionFailure);
        if (isTimeOut) {
            postDelayed(ConnectionFailure, interval);
        }
    }

    /**
     * 需要显示错误提示图片的错误文案key
     */
    private final String[] mErrorTipsText = new String[]{"gss_res_channel_off_hint",
            "gss_res_authentication_error",
            "gss_res_rtm_login_error",
            "gss_res_get_channel_error",
            "gss_res_join_channel_error",
            "gss_res_channel_no_content"};


    /**
     * msg is compared with the localized text of each key in mErrorTipsText, so it matches only
     * when it equals that wording in the current language exactly. The first match returns true.
     */
    private boolean isErrorText(String errorText) {
        for (String mErrorText : mErrorTipsText) {
            String text = getString(mErrorText);
            if (text.equals(errorText)) {
                return true;
            }
        }
        return false;
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

}
