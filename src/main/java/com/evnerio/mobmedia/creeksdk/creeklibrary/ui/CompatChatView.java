/*
 * A FrameLayout combining a chat RecyclerView, an error text, a smooth-scroll button, a
 * follow-guide layout and a transient label banner. Labels show one at a time: a 200 ms fade-in, a
 * 3 s hold timed by a handler message, and a 200 ms fade-out, after which the next queued label
 * starts. Follow guides either show at once or store a stream id that refreshView later matches
 * against the current channel's stream before showing the guide. The label queue and the stream
 * list are plain LinkedLists touched from view callbacks and handler messages.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.GuideFollowLayout;

import java.util.LinkedList;

public class CompatChatView extends FrameLayout {

    private final RecyclerView mChatList;

    private final TextView mErrorView;

    private GuideFollowLayout guideFollowLayout;

    private LabelOutListener mLabelOutListener;

    private FrameLayout container;
    private TextView textView;

    private final TextView mSmoothBar;

    private final int OUT_ANIMATION_MSG = 0x100;
    /**
     * The only message kicks off the fade-out after a label's hold time.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == OUT_ANIMATION_MSG) {
                startFadingLable();
            }
        }
    };

    /**
     * Stream ids whose guide is deferred until refreshView finds a matching current stream.
     */
    private final LinkedList<String> streamIdList = new LinkedList<>();

    /**
     * FIFO of labels waiting while another label is on screen.
     */
    private final LinkedList<SpannableStringBuilder> labelSpannableList = new LinkedList<>();

    public CompatChatView(@NonNull Context context) {
        this(context, null);
    }

    public CompatChatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gss_rescompat_live_view_layout, this);

        mChatList = findViewById(R.id.chat_list);
        mErrorView = findViewById(R.id.chat_error_view);
        mSmoothBar = findViewById(R.id.chat_smooth_scroll_btn);
        guideFollowLayout = findViewById(R.id.gfl_guide_to_follow_layout);
        container = (FrameLayout) findViewById(R.id.label_container);
        textView = (TextView) findViewById(R.id.label_textview);
    }

    public void initData(LifecycleOwner lifecycleOwner) {
        guideFollowLayout.initData(lifecycleOwner);
    }

    public RecyclerView getLiveView() {
        return mChatList;
    }

    /**
     * Errors replace the list; setLive is what hides the error again.
     */
    public void setError(String errorText) {
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.setText(errorText);
        mChatList.setVisibility(View.GONE);
    }


    /**
     * The error view is hidden in both cases, and the list is shown only when live.
     */
    public void setLive(boolean live) {
        mErrorView.setVisibility(View.GONE);
        mChatList.setVisibility(live ? View.VISIBLE : View.GONE);
    }

    public void startShowingLabel(SpannableStringBuilder labelSpannableStringBuilder) {
        // A label is queued while one is on screen. When no label is shown, a new label starts
        // its fade-in straight away.
        if (container.getVisibility() == View.VISIBLE) {
            labelSpannableList.add(labelSpannableStringBuilder);
        } else {
            showAnimation(labelSpannableStringBuilder);
        }
    }

    /**
     * The container becomes VISIBLE right after the fade-in starts, so labels arriving in the
     * meantime are queued. The text is set when the animation starts, and the 3000 ms hold begins
     * when it ends. A label is therefore on screen for about 200 + 3000 + 200 = 3400 ms.
     */
    private void showAnimation(SpannableStringBuilder text) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textView.setText(text);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessageDelayed(OUT_ANIMATION_MSG, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(alphaAnimation);
        container.setVisibility(View.VISIBLE);
    }


    /**
     * Public, but it is normally reached through the handler message. When the fade-out ends, the
     * container is hidden and the oldest queued label starts its own fade-in, so a queue drains
     * one label roughly every 3.4 s.
     */
    public void startFadingLable() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        container.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(GONE);

                SpannableStringBuilder pollFirst = labelSpannableList.pollFirst();
                if (pollFirst != null) {
                    showAnimation(pollFirst);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(alphaAnimation);
    }

    /**
     * Drops queued labels, stops the running animation and cancels the pending fade-out, leaving
     * the banner hidden.
     */
    public void clearLabelAnimation() {
        if (container != null) {
            labelSpannableList.clear();
            container.clearAnimation();
            container.setVisibility(GONE);
            if (mHandler != null) {
                mHandler.removeMessages(OUT_ANIMATION_MSG);
            }
        }
    }

    /**
     * isFinish true only records the stream for refreshView. Otherwise the guide is shown now, and
     * the listener hears about it only when show() returns non-empty text.
     */
    public void showGuideFollow(String streamId, boolean isFinish) {
        if (isFinish) {// Remember the stream; the guide is shown later from refreshView
            streamIdList.add(streamId);
        } else {
            String showText = guideFollowLayout.show();
            if (!TextUtils.isEmpty(showText)) {
                if (null != mLabelOutListener) {
                    mLabelOutListener.onShowFollowGuide(showText);
                }
            }
        }
    }

    public TextView getSmoothBar() {
        return mSmoothBar;
    }


    public interface LabelOutListener {
        void onShowFollowGuide(String groupName);
    }

    public void setFadeOutListener(LabelOutListener labelOutListener) {
        this.mLabelOutListener = labelOutListener;
    }

    /**
     * Entries are popped newest first, and any that do not match are discarded. On a match the
     * guide shows and the list is cleared, which ends the loop. For example, with [A, B, C] and
     * current B, C is dropped, B shows the guide and A is cleared. Every path leaves the list
     * empty, and the guide shows at most once per call.
     */
    public void refreshView() {
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getStreamID())) {
            String currentStreamID = channelInfo.getStreamID();
            while (streamIdList.size() > 0) {
                String removeLast = streamIdList.removeLast();
                if (TextUtils.equals(removeLast, currentStreamID)) {
                    String showText = guideFollowLayout.show();
                    if (!TextUtils.isEmpty(showText)) {
                        if (null != mLabelOutListener) {
                            mLabelOutListener.onShowFollowGuide(showText);
                        }
                    }
                    streamIdList.clear();
                }
            }
        } else {
            // Without a current channel or stream id, all deferred guides are discarded.
            streamIdList.clear();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending label messages are not cancelled here; clearLabelAnimation does that.
        super.onDetachedFromWindow();
    }
}
