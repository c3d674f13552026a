/*
 * Shows reward boxes one at a time in a single AnimationGhostView, which addView creates inside
 * the root container on first use and later finds again by a fixed id. A box that arrives while
 * that view is VISIBLE goes into a FIFO queue. When a shown box ends, through onAnimationEnd or a
 * click on the box, the controller notifies GiftBoxAnimationInterface and nextBox shows the head
 * of the queue. The ghost view's visibility is the shared signal for whether a box is on screen.
 * Boxes added before setRootView are only queued.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.LinkedList;

/**
 * 开宝箱动画的控制器
 */
public class GiftBoxAnimationView implements AnimationGhostView.AnimationLister {

    private Context context;
    //宝箱动画的View
    private ViewHolder viewHolder;
    //动画的父容器
    private RelativeLayout rootView;
    //保存已接收到的宝箱消息
    private final LinkedList<RewardBean> rewardBeans = new LinkedList<>();
    //结束宝箱播放流程的回调
    private GiftBoxAnimationInterface giftBoxAnimationInterface;

    public GiftBoxAnimationView(Context context) {
        this.context = context;
    }

    /**
     * A box still visible in the old container is stopped through shopAnimation before switching;
     * the queue is kept and plays in the new container once another box arrives or a shown one
     * ends.
     */
    public void setRootView(RelativeLayout rootView) {
        if (this.rootView != null) {
            //设置新的父容器前，停止旧容器中正在播放的动画
            AnimationGhostView animationView = this.rootView.findViewById(R.id.gss_res_gift_animation_id);
            if (animationView != null && animationView.getVisibility() == View.VISIBLE) {
                animationView.shopAnimation();
            }
        }
        this.rootView = rootView;
    }

    public void setGiftBoxAnimationInterface(GiftBoxAnimationInterface animationInterface) {
        giftBoxAnimationInterface = animationInterface;
    }

    /**
     * 添加宝箱动画
     *
     * @param rewardBean 宝箱信息
     */
    public void addGreetView(RewardBean rewardBean) {
        if (rewardBean == null) return;
        // The direct path also needs an empty queue, so a new box never overtakes boxes already
        // waiting.
        if (rewardBeans.isEmpty()) {
            //队列为空且当前没有展示中的动画时，直接展示
            if (rootView != null) {
                AnimationGhostView animationView = rootView.findViewById(R.id.gss_res_gift_animation_id);
                // A missing ghost view, or one that is not VISIBLE, counts as idle.
                if (animationView == null || animationView.getVisibility() != View.VISIBLE) {
                    addView(rewardBean);
                    return;
                }
            }
        }
        //否则加入队列等待展示
        rewardBeans.add(rewardBean);
        //没有展示中的动画时，从队列头部开始展示
        if (rootView != null) {
            AnimationGhostView animationView = rootView.findViewById(R.id.gss_res_gift_animation_id);
            if (animationView == null || animationView.getVisibility() != View.VISIBLE) {
                // Handles a queue left non-empty while nothing plays: e.g. with queue [A] and an
                // idle view, adding B gives [A, B], then A is shown and [B] remains. With no
                // rootView the box just waits.
                nextBox();
            }
        }
    }

    /**
     * 清除所有宝箱消息
     */
    public void clearViewData() {
        // Drops the queued boxes and clears the current animation without calling giftBoxListener
        // for any of them, unlike getListData.
        rewardBeans.clear();

        if (rootView != null) {
            AnimationGhostView animationView = rootView.findViewById(R.id.gss_res_gift_animation_id);
            if (animationView != null) {
                animationView.clearViewAnimation();
            }
        }
    }

    /**
     * 停止当前动画，并把当前及队列中的宝箱全部回调出去
     */
    public void getListData() {
        // Returns every pending box through giftBoxListener: the visible one first with its
        // recorded countdown, then each queued one with 0. E.g. A showing with 4200 ms left and
        // queue [B, C] gives (A, 4200), (B, 0), (C, 0). The queue is emptied even when no callback
        // is set.
        if (rootView != null) {
            //先停止正在播放的动画
            AnimationGhostView animationView = rootView.findViewById(R.id.gss_res_gift_animation_id);
            if (animationView != null && animationView.getVisibility() == View.VISIBLE) {
                animationView.clearViewAnimation();
                if (viewHolder != null) {
                    long time = viewHolder.getResidualTime();
                    RewardBean rewardBean = viewHolder.getRewardBean();
                    //回调当前宝箱及其剩余时间
                    if (giftBoxAnimationInterface != null && rewardBean != null) {
                        giftBoxAnimationInterface.giftBoxListener(rewardBean, time);
                    }
                }
            }
        }
        while (!rewardBeans.isEmpty()) {
            RewardBean rewardBean = rewardBeans.pollFirst();
            //回调队列中的宝箱，剩余时间为0
            if (giftBoxAnimationInterface != null && rewardBean != null) {
                giftBoxAnimationInterface.giftBoxListener(rewardBean, 0);
            }
        }
    }

    /**
     * Expects rootView to be non-null; addGreetView checks this before calling. The ghost view,
     * its large GiftGrabItemView, the click listener and viewHolder are built only when the
     * container has no view with the animation id, and are reused for later boxes.
     */
    private void addView(RewardBean rewardBean) {
        AnimationGhostView animationView = rootView.findViewById(R.id.gss_res_gift_animation_id);
        if (animationView == null) {
            //动画的显示区域大小
            int space = Utils.dp2px(context, 130);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(space, space);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            animationView = new AnimationGhostView(context);
            //设置id
            animationView.setId(R.id.gss_res_gift_animation_id);
            //设置动画的回调
            animationView.setAnimationLister(this);

            GiftGrabItemView grabItemView = new GiftGrabItemView(context, true);
            ConstraintLayout.LayoutParams mParams = new ConstraintLayout.LayoutParams(-1, -1);
            //为宝箱控件添加id
            grabItemView.setId(R.id.gss_res_gift_animation_box_id);
            //宝箱控件大小和父容器一致
            animationView.addView(grabItemView, mParams);

            //宝箱展示的时长
            animationView.setDuration(3000);
            //把宝箱的动画控件添加到父容器中
            rootView.addView(animationView, layoutParams);
            //创建宝箱控件ViewHolder来辅助管理宝箱数据
            viewHolder = new ViewHolder(animationView);

            //添加宝箱控件的点击回调
            viewHolder.giftGrabItemView.setOnGrabItemClickListener(new GiftGrabItemView.OnGrabItemClickListener() {
                @Override
                public void onFinish(GiftGrabItemView itemView) {
                    //倒计时结束时不做处理
                }

                // Called from the box icon after its countdown (isNeedClose false) or from its
                // close button (true); in both cases the current box is cleared and the head of
                // the queue is shown next.
                @Override
                public void onClick(RewardBean rewardBean, boolean isNeedClose) {
                    //关闭动画
                    viewHolder.itemView.clearViewAnimation();
                    //通知关闭动画
                    if (giftBoxAnimationInterface != null) {
                        giftBoxAnimationInterface.giftBoxOnClick(rewardBean, isNeedClose);
                    }
                    //下一个宝箱
                    nextBox();
                }
            });
        }
        //设置动画的入场和退场
        Animation enterAnimation = getEnterAnimation();
        if (enterAnimation != null) {
            //入场动画的时间 500毫秒
            enterAnimation.setDuration(500);
        }
        // New enter and leave animations are built for each box; the enter scale runs 500 ms and
        // the leave set gets no duration here.
        animationView.setAnimation(enterAnimation, getLeaveAnimation());

        //宝箱ViewHolder进行绑定宝箱信息，启动宝箱倒计时
        viewHolder.bind(rewardBean);
        //进行动画展示
        animationView.show(-1);
    }

    /**
     * 宝箱播放完流程的回调
     */
    @Override
    public void onAnimationEnd() {
        //先获取当前倒计时的各种信息
        if (viewHolder != null) {
            // Reads the countdown left when the box's play ends; a box whose timer already
            // finished reports 0, because GiftGrabItemView zeroes it in onFinish.
            long time = viewHolder.getResidualTime();
            RewardBean rewardBean = viewHolder.getRewardBean();
            //回调当前宝箱及其剩余时间
            if (giftBoxAnimationInterface != null && rewardBean != null) {
                giftBoxAnimationInterface.giftBoxListener(rewardBean, time);
            }
        }

        //下一个宝箱
        nextBox();
    }

    /**
     * 下一个宝箱
     */
    private void nextBox() {
        // With an empty queue this returns without showing anything, so the chain of boxes stops
        // here.
        if (rewardBeans.size() > 0) {
            //从消息队列中取出第一个宝箱消息
            RewardBean rewardBean = rewardBeans.pollFirst();
            if (rewardBean == null) return;
            //把宝箱控件进行展示
            addView(rewardBean);
        }
    }

    /**
     * 获取入场动画
     *
     * @return 入场动画
     */
    private android.view.animation.Animation getEnterAnimation() {
        // Grows from zero to full size about the view's centre.
        return new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    /**
     * 获取退场动画
     *
     * @return 退场动画
     */
    private android.view.animation.Animation getLeaveAnimation() {
        // The set shares its linear interpolator with every part, which all run together: fade
        // from opaque to clear, shift 130dp right and 130dp down (a diagonal toward the bottom
        // right), and shrink to half size about the centre.
        AnimationSet finalAnimationSet = new AnimationSet(true);
        finalAnimationSet.addAnimation(new AlphaAnimation(1, 0));
        finalAnimationSet.setInterpolator(new LinearInterpolator());
        int space = Utils.dp2px(context, 130);
        TranslateAnimation translateHorizontalAnimation = new TranslateAnimation(0, space, 0, 0);
        TranslateAnimation translateVerticalAnimation = new TranslateAnimation(0, 0, 0, space);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        finalAnimationSet.addAnimation(translateHorizontalAnimation);
        finalAnimationSet.addAnimation(translateVerticalAnimation);
        finalAnimationSet.addAnimation(scaleAnimation);
        return finalAnimationSet;
    }

    /**
     * 对宝箱的控件进行抽离封装
     */
    public static class ViewHolder {
        //宝箱动画的父容器
        private final AnimationGhostView itemView;
        //宝箱的控件
        private final GiftGrabItemView giftGrabItemView;

        /**
         * The box is found by the id set in addView; if it is absent, the getters below return
         * null and 0.
         */
        public ViewHolder(AnimationGhostView itemView) {
            this.itemView = itemView;
            //通过id在父容器中找到宝箱控件的实例
            giftGrabItemView = itemView.findViewById(R.id.gss_res_gift_animation_box_id);
        }

        /**
         * ViewHolder绑定宝箱控件
         *
         * @param rewardBean 宝箱信息
         */
        public void bind(RewardBean rewardBean) {
            //启动宝箱的倒计时
            giftGrabItemView.startTimer(rewardBean);
            //宝箱的关闭按钮隐藏
            giftGrabItemView.setCloseBtnModel(true);
        }

        /**
         * 获取宝箱实例
         *
         * @return 宝箱实例
         */
        public RewardBean getRewardBean() {
            if (giftGrabItemView != null) {
                return giftGrabItemView.getRewardBean();
            }
            return null;
        }

        /**
         * 获取宝箱剩余时间
         *
         * @return 宝箱剩余时间
         */
        public long getResidualTime() {
            if (giftGrabItemView != null) {
                return giftGrabItemView.getResidualTime();
            }
            return 0;
        }
    }

    /**
     * 宝箱动画的主流程回调
     */
    public interface GiftBoxAnimationInterface {
        /**
         * 宝箱主流程的回调
         *
         * @param rewardBean   宝箱数据
         * @param residualTime 剩余倒计时的时间(单位毫秒)
         */
        void giftBoxListener(RewardBean rewardBean, long residualTime);

        /**
         * 宝箱点击的回调
         *
         * @param rewardBean 宝箱实例信息
         * @param isNeedHide 是否点击了关闭按钮
         */
        void giftBoxOnClick(RewardBean rewardBean, boolean isNeedHide);
    }
}
