/*
 * One horizontal row built in code: a 40dp avatar, the sender and gift name, a 40dp gift image and
 * an "x" count. setData fills the row. startAnimation marks it showing and schedules mEndTask
 * three seconds later, and addCount pushes that deadline back each time another group arrives.
 * mEndTask fades the row out over 300ms, removes it from its parent and then calls the listener.
 * getState and getMyTag read back the current state and the key made from the user name and gift
 * name.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.Gift;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * One gift banner row: the sender, the gift and its combo count. It stays while more of the same gift come in
 * (state 1), then fades out, removes itself and tells its listener.
 */
public class GiftItemLayout extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SHOWING = 1;
    public static final int STATE_ENDING = 2;
    /**
     * Milliseconds from the last startAnimation or addCount call until the fade-out begins.
     */
    private static final long SHOW_TIME = 3000;

    public interface AnimListener {
        void onAnimEnd();
    }

    private final ImageView mAvatar;
    private final TextView mText;
    private final ImageView mGiftImage;
    private final TextView mCount;
    private AnimListener mAnimListener;
    /**
     * Set by setData to the user name directly followed by the gift name; for example, user "u1"
     * and gift "g1" give "u1g1".
     */
    private String mTag = "";
    private int mState = STATE_IDLE;
    private long mGroup;

    /**
     * Runs on the view's message queue once the show time has passed. Setting STATE_ENDING first
     * lets getState report the row as on its way out during the fade.
     */
    private final Runnable mEndTask = new Runnable() {
        @Override
        public void run() {
            mState = STATE_ENDING;
            Animation out = new AlphaAnimation(1f, 0f);
            out.setDuration(300);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted so it runs after the current animation callback returns.
                    // The listener runs only after the row has left its parent.
                    post(() -> {
                        // If the row is already detached, removal is skipped, but the listener is
                        // still called.
                        if (getParent() instanceof android.view.ViewGroup) {
                            ((android.view.ViewGroup) getParent()).removeView(GiftItemLayout.this);
                        }
                        if (mAnimListener != null) {
                            mAnimListener.onAnimEnd();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(out);
        }
    };

    public GiftItemLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = Utils.dp2px(context, 40);
        mAvatar = new ImageView(context);
        addView(mAvatar, new LayoutParams(size, size));
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mGiftImage = new ImageView(context);
        addView(mGiftImage, new LayoutParams(size, size));
        mCount = new TextView(context);
        mCount.setTextColor(Color.YELLOW);
        addView(mCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAnimListener(AnimListener listener) {
        mAnimListener = listener;
    }

    public void setData(Gift gift) {
        mTag = gift.getUserName() + gift.getGiftName();
        mText.setText(gift.getUserName() + " " + gift.getGiftName());
        mGroup = gift.getGroup();
        // The group number is shown as given, so group 5 reads "x5".
        mCount.setText("x" + mGroup);
        if (gift.getUserAvatar() != null) {
            Glide.with(getContext()).load(gift.getUserAvatar()).into(mAvatar);
        }
        if (gift.getGiftImage() != null) {
            Glide.with(getContext()).load(gift.getGiftImage()).into(mGiftImage);
        }
    }

    public int getState() {
        return mState;
    }

    public String getMyTag() {
        return mTag;
    }

    /** Another group of the same gift arrived: shows the new count and keeps the row longer. */
    public void addCount(long group) {
        mGroup = group;
        mCount.setText("x" + mGroup);
        // The pending end is cancelled before it is posted again, so only one end stays scheduled.
        // For example, a new group at 2s moves the fade from 3s to 5s after the start.
        removeCallbacks(mEndTask);
        postDelayed(mEndTask, SHOW_TIME);
    }

    /** Shows the row, then ends it after the show time. */
    public void startAnimation() {
        mState = STATE_SHOWING;
        postDelayed(mEndTask, SHOW_TIME);
    }
}
