/*
 * Shows greeting messages one at a time inside a FrameLayout, using a single reused
 * AnimationGhostView per root. A new message is shown at once only when the queue is empty and no
 * greeting view is visible; otherwise it joins a FIFO queue. The view reports back through
 * onAnimationEnd, which takes the next queued message, so messages play in arrival order.
 * setRootView moves output to another container, clearViewData drops pending messages, and
 * ViewHolder fills the view from each message.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.LinkedList;

/**
 * Feature: 进房欢迎入场效果
 */
public class FadingLabelView implements AnimationGhostView.AnimationLister {


    private FrameLayout rootView;
    /**
     * Placement and slide direction are both picked from this value. Null or any unknown value
     * gets the bottom layout but the enter animation used for TOP, which starts one own width to
     * the right.
     */
    private String position;
    /**
     * Pending messages: add appends at the tail and pollFirst takes the oldest, so order is first
     * in, first out.
     */
    private final LinkedList<GreetMsgBean> userInfoList = new LinkedList<>();
    public static final String POSITION_TOP_FLAG = "TOP";
    public static final String POSITION_BOTTOM_FLAG = "BOTTOM";
    private Context context;

    public FadingLabelView(Context context) {
        this.context = context;
    }

    public void setRootView(FrameLayout rootView, String position) {
        this.position = position;
        boolean stopping = false;
        // Only the greeting view under the previous root is checked and told to stop; it is not
        // removed from that root, and addView later inflates a new one under the new root.
        if (this.rootView != null) {
            AnimationGhostView viewById = this.rootView.findViewById(R.id.gss_res_greet_view_id);
            if (viewById != null && viewById.getVisibility() == View.VISIBLE) {
                viewById.shopAnimation();
                stopping = true;
            }
        }
        this.rootView = rootView;
        // A greeting stopped above replays the queue from onAnimationEnd; otherwise the queue
        // starts here, e.g. for greetings that arrived before any root was set.
        if (!stopping && rootView != null && !userInfoList.isEmpty()) {
            AnimationGhostView current = rootView.findViewById(R.id.gss_res_greet_view_id);
            if (current == null || current.getVisibility() != View.VISIBLE) {
                addView(userInfoList.pollFirst());
            }
        }
    }

    public void addGreetView(GreetMsgBean msgBean) {
        // Messages missing user info or effect attributes are dropped here, because addView and
        // ViewHolder.bind dereference both without further checks.
        if (msgBean == null || msgBean.userInfoBean == null || msgBean.greetEffectsAttr == null)
            return;
        // Showing at once only when the queue is empty keeps a new message from jumping ahead of
        // older queued ones.
        if (userInfoList.isEmpty() && rootView != null) {
            AnimationGhostView viewById = rootView.findViewById(R.id.gss_res_greet_view_id);
            if (viewById == null || viewById.getVisibility() != View.VISIBLE) {
                addView(msgBean);
                return;
            }
        }
        // Messages queue while a greeting is showing or no root is set yet; they are replayed one
        // at a time from onAnimationEnd, starting from setRootView once a root is set.
        userInfoList.add(msgBean);
    }

    public void clearViewData() {
        // The queue is emptied before the view is cleared, so any onAnimationEnd that follows
        // finds nothing to replay.
        userInfoList.clear();
        if (rootView == null) return;
        AnimationGhostView viewById = rootView.findViewById(R.id.gss_res_greet_view_id);
        if (viewById != null) {
            viewById.clearViewAnimation();
        }
    }

    private void addView(GreetMsgBean msgBean) {
        // Callers check rootView for null first. The greeting view is found by its fixed id,
        // inflated only on first use under each root, then reused; the listener is attached once,
        // at creation.
        AnimationGhostView viewById = rootView.findViewById(R.id.gss_res_greet_view_id);
        if (viewById == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewById = (AnimationGhostView) LayoutInflater.from(context).inflate(R.layout.gss_res_greet_view, null);
            if (TextUtils.equals(position, POSITION_TOP_FLAG)) {
                // TOP puts the greeting at the right edge with an 18dp top margin; anything else
                // puts it at the bottom with a 64dp bottom margin.
                layoutParams.gravity = Gravity.RIGHT | Gravity.END;
                layoutParams.topMargin = Utils.dp2px(rootView.getContext(), 18f);
            } else {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.bottomMargin = Utils.dp2px(rootView.getContext(), 64f);
            }
            viewById.setAnimationLister(this);
            viewById.setId(R.id.gss_res_greet_view_id);
            rootView.addView(viewById, layoutParams);
        }

        Animation enter = null;
        // Only animationType 1 gets a slide-in; any other type passes a null enter animation, and
        // its duration is skipped.
        if (msgBean.greetEffectsAttr.getAnimationType() == 1) {
            enter = getEnterAnimation(TextUtils.equals(position, POSITION_BOTTOM_FLAG));
        }
        if (enter != null) {
            enter.setDuration(msgBean.greetEffectsAttr.getAnimationDuration());
        }
        // A fresh alpha fade from fully opaque to transparent is built for every message, and its
        // duration is not set here.
        viewById.setAnimation(enter, getLeaveAnimation());

        // A new ViewHolder per message resets the child views before binding, so nothing from the
        // previous greeting carries over.
        new ViewHolder(viewById).bind(msgBean);
        viewById.show(msgBean.greetEffectsAttr.getContentDelayDuration());
    }

    @Override
    public void onAnimationEnd() {
        // Each finished greeting starts at most one queued message; with an empty queue nothing is
        // shown and the view is left as it is.
        if (userInfoList.size() > 0) {
            GreetMsgBean first = userInfoList.pollFirst();
            if (first == null) {
                return;
            }
            addView(first);
        }
    }


    private Animation getEnterAnimation(boolean isBottom) {
        // Offsets are fractions of the view's own width: for a 200px view, -1f starts it 200px
        // left of its laid-out spot and 1f starts it 200px to the right, both sliding to 0.
        if (isBottom) {
            return new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f
                    , Animation.RELATIVE_TO_SELF, 0f
                    , Animation.RELATIVE_TO_SELF, 0f
                    , Animation.RELATIVE_TO_SELF, 0f);
        }
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f
                , Animation.RELATIVE_TO_SELF, 0f
                , Animation.RELATIVE_TO_SELF, 0f
                , Animation.RELATIVE_TO_SELF, 0f);
    }

    private Animation getLeaveAnimation() {
        return new AlphaAnimation(1f, 0f);
    }

    public static class ViewHolder {
        private final AnimationGhostView itemView;

        private final ImageView heardImageView;

        private final TextView userNameText;

        private final ImageView shimmerImageView;

        private final ImageView levelImageView;

        /**
         * Avatar, level image, name and description start as GONE. The description is the
         * localized welcome string formatted with an empty argument and trimmed, so it holds no
         * user name.
         */
        public ViewHolder(AnimationGhostView itemView) {

            this.heardImageView = itemView.findViewById(R.id.iv_user_heard_image);
            heardImageView.setVisibility(View.GONE);
            this.levelImageView = itemView.findViewById(R.id.iv_level_image);
            levelImageView.setVisibility(View.GONE);
            this.userNameText = itemView.findViewById(R.id.tv_user_name_text);
            userNameText.setVisibility(View.GONE);
            this.shimmerImageView = itemView.findViewById(R.id.sfl_shimmer_layout);

            TextView desText = itemView.findViewById(R.id.tv_user_des_text);
            String desContent = String.format(LanguageUtils.getInstance().getString("gss_res_welcome_other_user_enter_channel"), "");
            desText.setText(desContent.trim());
            desText.setVisibility(View.GONE);

            this.itemView = itemView;
        }

        public void bind(GreetMsgBean msgBean) {

            Glide.with(itemView).load(msgBean.greetEffectsAttr.getVipImageUrl())
                    .fitCenter().into(levelImageView);

            // The avatar is cropped to a circle, and the same default circle image is used while
            // loading and on failure.
            Glide.with(itemView).load(msgBean.userInfoBean.getAvatar())
                    .circleCrop().placeholder(R.drawable.gss_res_head_default_circle_image)
                    .error(R.drawable.gss_res_head_default_circle_image).into(heardImageView);

            String userName = msgBean.userName;
            // A null or empty name becomes "", so the reused text view never keeps the previous
            // user's name.
            if (TextUtils.isEmpty(userName)) {
                userName = "";
            }

            userNameText.setText(userName);

            // One FitCenter serves both still bitmaps and, through WebpDrawableTransformation,
            // animated WebP frames; optionalTransform skips resource types it cannot transform
            // instead of failing.
            FitCenter transformation = new FitCenter();

            Glide.with(itemView).load(msgBean.greetEffectsAttr.getBgFrameUrl())
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .optionalTransform(transformation)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                    .into(shimmerImageView);
            // The display duration from the message's effect attributes is handed to the greeting
            // view for each message.
            itemView.setDuration(msgBean.greetEffectsAttr.getDuration());
        }
    }
}
