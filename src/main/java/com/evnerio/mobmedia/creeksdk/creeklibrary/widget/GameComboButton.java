/*
 * Shows a gift combo button that starts hidden, appears through showGameComboBtn with a countdown
 * ring from TimerDiscView, and hides itself when that ring's animation ends, when the delay given
 * to start elapses, or when cancelGameComboBtn runs. A tap calls comboClick once, and a held press
 * calls it every 150 ms. comboClick gives haptic feedback, starts the ring's progress animation
 * again and reports to the GameComboListener. The touch listener, clickTime and OnClickRunnable
 * decide together whether a press counts as one tap or as a repeating hold. showGiftCount pops the
 * count label with a scale animation whose start also hides the one-time guide image.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftCountTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class GameComboButton extends FrameLayout implements TimerDiscView.TimerDiscAnimatorListener {

    private String imageUrl;
    private TimerDiscView timerDiscView;
    private ImageView giftBtnView;
    private ImageView guideImageView;
    private GiftCountTextView giftCountTextView;
    /**
     * True while mTickRunnable is posted by start, so start and stop know to remove the earlier
     * post before changing the schedule.
     */
    private boolean mStarted;
    /**
     * Built lazily on the first showGiftCount call and reused for every later count.
     */
    private Animation numAnim;

    public GameComboButton(Context context) {
        super(context);
        initView(context);
    }

    public GameComboButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GameComboButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.gss_res_game_combo_btn_layout, this);
        TextView comboText = view.findViewById(R.id.tv_btn_message);
        comboText.setText(LanguageUtils.getInstance().getString("gss_res_continue_text_btn"));
        timerDiscView = view.findViewById(R.id.tdv_timer);
        giftCountTextView = view.findViewById(R.id.gctv_gift_count_text);
        giftBtnView = findViewById(R.id.view_gift);
        guideImageView = findViewById(R.id.view_guide_text_image);
        View contentView = findViewById(R.id.csl_game_combo_layout);
        contentView.setOnClickListener((v) -> comboClick());
        // The touch listener sees each event before the click listener and decides whether a press
        // is handled as one click or as a repeating hold.
        contentView.setOnTouchListener(onTouchListener);
        timerDiscView.setTimerDiscAnimatorListener(this);
        // Starts hidden; within this class only showGameComboBtn makes it visible.
        setVisibility(GONE);
    }

    /**
     * Time of the latest ACTION_DOWN, compared on every touch event to tell a tap from a hold.
     */
    private long clickTime = 0;
    private final OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Example: held for 500 ms, OnClickRunnable fires at 150, 300 and 450 ms for three
            // combos; ACTION_UP at 500 ms removes the next one and, being past 150 ms, is
            // consumed, so no extra click is added. Released at 100 ms, the runnable is removed
            // before it runs and the event falls through to the single click.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickTime = System.currentTimeMillis();
                // Schedules the first repeat; from then on OnClickRunnable posts itself again.
                postDelayed(OnClickRunnable, 150);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Ends the repeat chain as soon as the finger lifts or the gesture is taken away.
                removeCallbacks(OnClickRunnable);
            }
            // short taps fall through to the click listener, long presses are consumed
            return !(System.currentTimeMillis() - clickTime < 150);
        }
    };

    /**
     * Reached only by touches that no child consumes; the content view is clickable and so
     * consumes its own touches, which means these land outside it, and each one dismisses the
     * button.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cancelGameComboBtn();
        return super.onTouchEvent(event);
    }

    /**
     * Stores url for getUrl, shows the button and starts the ring before loading the icon.
     */
    public void showGameComboBtn(String url, String giftIconUrl) {
        imageUrl = url;
        setVisibility(VISIBLE);
        if (timerDiscView != null) {
            timerDiscView.startProgressAnimation();
        }
        AuthCheckConfig mConfig = AuthCheckConfig.getInstance(getContext());
        // The guide image appears only while the stored flag is set, and clearing it at once
        // limits it to a single showing across calls.
        if (mConfig.getGssGiftSendFlag()) {
            guideImageView.setVisibility(VISIBLE);
            guideImageView.setBackgroundResource(getGuideImage());
            mConfig.setGssGiftSendFlag(false);
        }
        if (giftBtnView != null) {
            // The icon comes from giftIconUrl, with url loaded as a thumbnail until it arrives and
            // the default gift drawable as placeholder and error; FitCenter applies to plain
            // images and, through WebpDrawableTransformation, to animated WebP frames.
            FitCenter fitCenter = new FitCenter();
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(this).load(giftIconUrl)
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .thumbnail(Glide.with(this).load(url).fitCenter());
            drawableRequestBuilder.into(giftBtnView);
        }
    }

    /**
     * Removes the hold repeat, hides the guide image and count label, hides the button and stops
     * the ring.
     */
    public void cancelGameComboBtn() {
        removeCallbacks(OnClickRunnable);
        if (guideImageView.getVisibility() == VISIBLE) {
            guideImageView.setVisibility(GONE);
        }
        if (giftCountTextView.getVisibility() == VISIBLE) {
            giftCountTextView.setVisibility(GONE);
        }
        setVisibility(GONE);
        if (timerDiscView != null) {
            timerDiscView.stopProgressAnimation();
        }
    }

    /**
     * Passed to the timer disc as its animation length; ignored when the disc view was not found.
     */
    public void setAnimationDuration(long duration) {
        if (timerDiscView != null) {
            timerDiscView.setAnimationLength(duration);
        }
    }

    /**
     * Reports the timer disc's own running state, or false when there is no disc view.
     */
    public boolean isRunning() {
        if (timerDiscView != null) {
            return timerDiscView.isRunning();
        }
        return false;
    }

    /**
     * Schedules onTimerDiscAnimatorEnd after timerTime ms; a second call before it fires removes
     * the earlier post, so only the latest delay counts.
     */
    public void start(long timerTime) {
        if (mStarted) {
            removeCallbacks(mTickRunnable);
        }
        postDelayed(mTickRunnable, timerTime);
        mStarted = true;
    }

    /**
     * Called from onTimerDiscAnimatorEnd so that a pending tick from start cannot trigger a second
     * end after the first.
     */
    private void stop() {
        if (mStarted) {
            removeCallbacks(mTickRunnable);
        }
        mStarted = false;
    }

    /**
     * Sends the delayed end from start down the same path as the disc animation ending.
     */
    private final Runnable mTickRunnable = this::onTimerDiscAnimatorEnd;

    /**
     * Sets the label and replays the pop on each call; the animation's start callback is what
     * makes the label visible.
     */
    public void showGiftCount(int count) {
        giftCountTextView.setText(count);
        if (numAnim == null) {
            initNumAnim();
        }
        giftCountTextView.startAnimation(numAnim);
    }

    /**
     * gameComboOnclick fires on each tap and each hold repeat; gameComboAnimatorEnd fires when the
     * button hides itself at the end of the countdown.
     */
    public interface GameComboListener {

        void gameComboOnclick();

        void gameComboAnimatorEnd();

    }

    private GameComboListener gameComboListener;

    public void setGameComboListener(GameComboListener gameComboListener) {
        this.gameComboListener = gameComboListener;
    }

    /**
     * Runs when the disc animation ends or when the delay given to start elapses; clears the tick
     * and the hold repeat before hiding, then tells the listener.
     */
    @Override
    public void onTimerDiscAnimatorEnd() {
        stop();
        removeCallbacks(OnClickRunnable);
        setVisibility(GONE);
        if (gameComboListener != null) {
            gameComboListener.gameComboAnimatorEnd();
        }
    }

    /**
     * Shared by a short tap and every hold repeat; FLAG_IGNORE_GLOBAL_SETTING makes the vibration
     * play even when haptic feedback is off in system settings.
     */
    private void comboClick() {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS
                , HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        timerDiscView.startProgressAnimation();
        if (gameComboListener != null) {
            gameComboListener.gameComboOnclick();
        }
    }

    /**
     * Posts itself again after each run only while the button is visible, so hiding the button by
     * any path ends the chain.
     */
    private final Runnable OnClickRunnable = new Runnable() {
        @Override
        public void run() {
            comboClick();
            if (getVisibility() == VISIBLE) {
                postDelayed(OnClickRunnable, 150);
            }
        }
    };

    private void initNumAnim() {
        // Grows from 80% to 100% on both axes around a pivot at 80% of the label's width and at
        // its bottom edge, over 250 ms.
        numAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.8f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        numAnim.setDuration(250);
        numAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The first count shown replaces the guide image, and the label becomes visible as
                // the pop begins.
                if (guideImageView.getVisibility() == VISIBLE) {
                    guideImageView.setVisibility(GONE);
                }
                if (giftCountTextView.getVisibility() != VISIBLE) {
                    giftCountTextView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public String getUrl() {
        return imageUrl;
    }

    /**
     * Type 1 picks the _cn image, type 2 the _tw image, and any other value falls back to _en.
     */
    public int getGuideImage() {
        int type = LanguageUtils.getInstance().getType();
        if (type == 1) {
            return R.drawable.gss_res_pic_pressandhold_cn;
        } else if (type == 2) {
            return R.drawable.gss_res_pic_pressandhold_tw;
        } else {
            return R.drawable.gss_res_pic_pressandhold_en;
        }
    }

}
