/*
 * Runs one reward box: a background that spins without end, an icon that may be loaded with Glide,
 * and a CountDownTimer ticking each second, with the milliseconds left kept in residualTime for
 * callers to read. Before the countdown ends, icon taps only show toasts. Afterwards the icon
 * reports onClick with false, while the close button reports onClick with true and forces the
 * finish. A Handler on the constructing thread's looper delays the close button's return and runs
 * stopTimer's work, and its pending messages are removed on detach. rewardBean and the close
 * button's handler are set only by startTimer.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.TimeUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;

import java.util.Objects;

public class GiftGrabItemView extends FrameLayout {
    /**
     * Message what codes for mHandler: 1 runs stopAnimation, 2 shows the close button again.
     */
    private static final int COUNT_DOWN_TIMER_CANCEL_MSG = 1;
    private static final int COUNT_CLOSE_BUTTON_VISIBLE_MSG = 2;

    private TextView countTime;
    private ImageView giftBagIcon;
    private RelativeLayout giftBagCloseBtn;
    private ImageView mGiftBagBg;


    private Context mContext;

    private OnGrabItemClickListener mOnClickListener;
    private final Animation mAnim;
    /**
     * Milliseconds left: the full delay at start, refreshed on each tick, and 0 after finish or
     * stopAnimation.
     */
    private long residualTime;
    private CountDownTimer mTimer;

    private RewardBean rewardBean;

    public GiftGrabItemView(Context context) {
        this(context, null, false);
    }

    public GiftGrabItemView(Context context, boolean isLarge) {
        this(context, null, isLarge);
    }

    /**
     * isLarge chooses between two layouts, each of which needs the four ids looked up below.
     */
    public GiftGrabItemView(Context context, AttributeSet attrs, boolean isLarge) {
        super(context, attrs);
        mContext = context;
        if (isLarge) {
            inflate(context, R.layout.gss_res_gift_grab_large_item_view_layout, this);
        } else {
            inflate(context, R.layout.gss_res_gift_grab_item_view_layout, this);
        }
        mGiftBagBg = findViewById(R.id.gift_bag_bg);
        countTime = findViewById(R.id.git_bag_timer);
        giftBagIcon = findViewById(R.id.gift_bag);
        giftBagCloseBtn = findViewById(R.id.gift_bag_close_container);

        // One full turn about the centre every 5000 ms, repeated forever at a linear pace, so the
        // background spins at a constant speed.
        mAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnim.setFillAfter(true);
        mAnim.setDuration(5000);
        mAnim.setRepeatCount(Animation.INFINITE);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setRepeatMode(RotateAnimation.RESTART);
        mAnim.setFillAfter(true);
    }

    /**
     * 启动宝箱的倒计时根据配置延时开宝箱
     *
     * @param rewardBean 宝箱的数据
     */
    public void startTimer(RewardBean rewardBean) {
        this.rewardBean = rewardBean;
        // The delay is in seconds: e.g. 30 becomes 30 × 1000 + 200 = 30200 ms, and the long
        // literal keeps the product from overflowing int. A null rewardBean throws here.
        startTimer(rewardBean.getRewardIcon(), rewardBean.getDelay() * 1000L + 200);
    }

    /**
     * 启动宝箱的倒计时
     *
     * @param rewardBean 宝箱的数据
     * @param delay      倒计时的时间
     */
    public void startTimer(RewardBean rewardBean, long delay) {
        this.rewardBean = rewardBean;
        // Unlike the overload above, delay is used as given, in milliseconds, with no extra 200.
        startTimer(rewardBean.getRewardIcon(), delay);
    }

    /**
     * 设置宝箱的关闭按钮显示
     *
     * @param isNeedHide 是否隐藏
     */
    public void setCloseBtnModel(boolean isNeedHide) {
        // Passing true hides the button and queues a message that shows it again 2000 ms later,
        // and each such call queues another; passing false shows it at once and leaves any pending
        // message in place.
        giftBagCloseBtn.setVisibility(isNeedHide ? GONE : VISIBLE);
        //隐藏时，2秒后再把关闭按钮显示
        if (mHandler != null && isNeedHide) {
            Message message = mHandler.obtainMessage();
            message.what = COUNT_CLOSE_BUTTON_VISIBLE_MSG;
            mHandler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * A null or empty URL skips Glide and leaves the icon as it was. Each call resets the text
     * colour, restarts the spin and replaces any running timer.
     */
    private void startTimer(String gifUrl, long delay) {
        residualTime = delay;
        //背景动画的启动
        mGiftBagBg.startAnimation(mAnim);
        countTime.setTextColor(mContext.getResources().getColor(R.color.gss_rescolor_ffdfe0e1));
        if (!TextUtils.isEmpty(gifUrl)) {
            //背景动画下面的图标的加载
            Glide.with(this).load(gifUrl)
                    .placeholder(R.drawable.gss_respic_giftbag)
                    .error(R.drawable.gss_respic_giftbag).into(giftBagIcon);
        }

        // Until the last 10 seconds, an icon tap only shows the too-early toast.
        giftBagIcon.setOnClickListener(v -> //太早取宝箱
                ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_res_got_treasure_box_click_too_early")));
        // Without this, the old timer would keep ticking and overwrite residualTime and the text
        // alongside the new one.
        if (mTimer != null) {
            //先停止之前的倒计时
            mTimer.cancel();
            mTimer = null;
        }
        //对宝箱的倒计时封装
        mTimer = new CountDownTimer(residualTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                residualTime = millisUntilFinished;
                //更新倒计时显示，剩余不足10秒时更换点击提示
                countTime.setText(TimeUtils.formatDuration(millisUntilFinished));
                // The listener is set again on each tick below 10000 ms; e.g. at 9800 ms left,
                // taps switch to the second toast.
                if (millisUntilFinished < 10000) {
                    giftBagIcon.setOnClickListener(v -> ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_res_got_treasure_box_click_later_than_10")));
                }
            }

            @Override
            public void onFinish() {
                // From here the icon claims the box: taps call onClick with false and read
                // rewardBean at tap time.
                residualTime = 0;
                //宝箱倒计时展示文字（领取）
                countTime.setText(LanguageUtils.getInstance().getString("gss_res_treasure_bag_claim"));
                countTime.setTextColor(mContext.getResources().getColor(R.color.gss_rescolor_ffffa94d));
                if (mOnClickListener != null) {
                    mOnClickListener.onFinish(GiftGrabItemView.this);
                }
                giftBagIcon.setOnClickListener(v -> {
                    //倒计时结束后，点击宝箱图标回调点击（非关闭）
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(rewardBean, false);
                    }
                });
            }
        };

        //点击宝箱的关闭按钮
        giftBagCloseBtn.setOnClickListener(v -> {
            //隐藏宝箱的关闭按钮
            giftBagCloseBtn.setVisibility(GONE);
            //上报点击并通知关闭，然后结束倒计时
            LoganHelper.IXPlayerModuleReport("RewardCloseBtnClick", "CloseReward");
            // The close is reported before the forced finish, so the listener sees onClick(true)
            // before onFinish; afterwards residualTime is 0 and the icon uses the claim listener.
            if (mOnClickListener != null) {
                mOnClickListener.onClick(rewardBean, true);
            }
            // The timer is cancelled first so its real finish cannot fire later; onFinish is then
            // called directly.
            mTimer.cancel();
            mTimer.onFinish();
        });
        mTimer.start();
    }

    public void restartAnimation() {
        //重启背景动画
        if (mGiftBagBg != null && mAnim != null) {
            mGiftBagBg.startAnimation(mAnim);
        }
    }

    /**
     * Stops the spin and the timer and zeroes residualTime, so getResidualTime reports 0; a queued
     * close-button message stays queued.
     */
    private void stopAnimation() {
        //停止背景动画
        if (mAnim != null) mAnim.cancel();
        //停止宝箱的倒计时
        residualTime = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Removes both kinds of pending message, so neither stopAnimation nor the close-button show
     * runs after detach.
     */
    private void release() {
        if (mGiftBagBg != null) {
            mGiftBagBg.clearAnimation();
        }
        if (mHandler != null) {
            mHandler.removeMessages(COUNT_DOWN_TIMER_CANCEL_MSG);
            mHandler.removeMessages(COUNT_CLOSE_BUTTON_VISIBLE_MSG);
        }
    }

    /**
     * Bound to the looper of the thread that creates this view; Objects.requireNonNull throws if
     * that thread has none. As a field initializer, it runs before the constructor body.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN_TIMER_CANCEL_MSG:
                    stopAnimation();
                    break;
                case COUNT_CLOSE_BUTTON_VISIBLE_MSG:
                    if (giftBagCloseBtn != null)
                        giftBagCloseBtn.setVisibility(VISIBLE);
                    break;
            }
        }
    };

    /**
     * Posts with zero delay, so stopAnimation runs in a later pass of mHandler's looper, not
     * inside this call.
     */
    public void stopTimer() {
        Message message = mHandler.obtainMessage();
        message.what = COUNT_DOWN_TIMER_CANCEL_MSG;
        mHandler.sendMessageDelayed(message, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * 获取宝箱剩余时间
     *
     * @return 宝箱剩余时间
     */
    public long getResidualTime() {
        // Updated only on ticks, so between ticks it can exceed the real time left by up to about
        // a second.
        return residualTime;
    }

    /**
     * 获取宝箱信息
     *
     * @return 宝箱信息
     */
    public RewardBean getRewardBean() {
        // Null until startTimer is called.
        return rewardBean;
    }

    /**
     * 宝箱点击的回调
     *
     * @param onGrabItemClickListener 宝箱回调
     */
    public void setOnGrabItemClickListener(OnGrabItemClickListener onGrabItemClickListener) {
        // Holds one listener; a later call replaces it.
        mOnClickListener = onGrabItemClickListener;
    }

    /**
     * GiftBoxAnimationView's listener ignores onFinish and, on onClick, clears the box and moves
     * to the next one.
     */
    public interface OnGrabItemClickListener {
        /**
         * 宝箱控件的回调
         *
         * @param rewardBean 宝箱数据
         * @param isColse    是否要关闭
         */
        void onClick(RewardBean rewardBean, boolean isColse);

        /**
         * 宝箱倒计时结束后的回调
         *
         * @param giftGrabItemView 宝箱对象
         */
        void onFinish(GiftGrabItemView giftGrabItemView);
    }
}
