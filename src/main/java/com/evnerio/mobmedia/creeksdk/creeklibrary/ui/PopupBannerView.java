/*
 * Shows short banner messages one at a time in a single animated bubble placed at the top end of a
 * given FrameLayout. addPopupBannerData shows an item at once, or queues it and calls
 * shopAnimation when the bubble is visible. The bubble calls onAnimationEnd, through which this
 * class is registered as its listener, and that method shows the oldest queued item next. The
 * bubble and its holder are created on first use and reused for every later item. Each bind sets
 * the text, colour, icon, background and a tap action.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PopupBannerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.LinkedList;

public class PopupBannerView implements AnimationGhostView.AnimationLister {
    private BannerViewHolder bannerViewHolder;
    private final LinkedList<PopupBannerBean> popupBannerBeans = new LinkedList<>();
    private final FrameLayout rootLayout;

    public PopupBannerView(FrameLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    /**
     * 消息调入动画
     **/
    public void addPopupBannerData(PopupBannerBean item) {
        // Items that are null or have empty content are dropped and never queued.
        if (item == null) {
            return;
        }

        if (TextUtils.isEmpty(item.getContent())) {
            return;
        }

        // With no root layout, nothing is shown or queued.
        if (rootLayout != null) {
            // While the bubble is visible, the new item waits in the queue.
            if (bannerViewHolder != null && bannerViewHolder.itemView.getVisibility() == View.VISIBLE) {
                popupBannerBeans.add(item);
                bannerViewHolder.itemView.shopAnimation();
            } else {
                showBanner(item);
            }
        }
    }

    private void showBanner(PopupBannerBean item) {
        if (rootLayout == null) {
            return;
        }

        // Created only once; later items rebind the same view.
        if (bannerViewHolder == null) {
            AnimationGhostView bannerView = (AnimationGhostView) LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.gss_res_popup_banner_layout, null);

            Animation enterAnimation = getEnterAnimation();
            // The enter slide lasts 1000 ms; the leave animation gets no duration here.
            enterAnimation.setDuration(1000);
            bannerView.setAnimation(enterAnimation, getLeaveAnimation());

            bannerViewHolder = new BannerViewHolder(bannerView);
            // Wrap-content width, 26dp tall, at the end edge with a 10dp top margin and a 6dp end
            // margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Utils.dp2px(rootLayout.getContext(), 26f)
            );
            params.gravity = Gravity.END;
            params.topMargin = Utils.dp2px(rootLayout.getContext(), 10f);
            params.rightMargin = Utils.dp2px(rootLayout.getContext(), 6f);
            rootLayout.addView(bannerView, params);
            bannerView.setAnimationLister(this);
        }

        bannerViewHolder.bind(item);
        bannerViewHolder.itemView.show(-1L);
    }

    /**
     * Starts shifted right by its own width (1.0 relative to self) and slides to its place, with
     * no vertical movement.
     */
    private Animation getEnterAnimation() {
        Animation mAnimation;
        //入场
        mAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
        );
        return mAnimation;
    }

    /**
     * The reverse of the enter slide: it moves right by its own width.
     */
    private Animation getLeaveAnimation() {
        Animation mAnimation;
        mAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
        );
        return mAnimation;
    }

    @Override
    public void onAnimationEnd() {
        // If the queue is empty, the bubble is left as it is.
        if (popupBannerBeans.size() == 0) {
            return;
        }

        // add appends and pollFirst takes from the front, so items show in arrival order.
        PopupBannerBean popupBannerBean = popupBannerBeans.pollFirst();
        if (popupBannerBean == null) {
            return;
        }

        showBanner(popupBannerBean);
    }

    /**
     * Clears the queue first, so onAnimationEnd finds nothing to show next.
     */
    public void cleanBannerAnimation() {
        popupBannerBeans.clear();
        if (bannerViewHolder != null && bannerViewHolder.itemView.getVisibility() == View.VISIBLE) {
            bannerViewHolder.itemView.shopAnimation();
        }
    }

    private static class BannerViewHolder {

        private final ImageView logoImage;
        private final TextView bannerText;
        private final View closeLayout;

        private AnimationGhostView itemView;

        /**
         * Created on the first alert tap and reused for later ones.
         */
        private IntroductionDialog dialog;

        BannerViewHolder(AnimationGhostView itemView) {
            logoImage = itemView.findViewById(R.id.iv_logo_image);
            bannerText = itemView.findViewById(R.id.tv_banner_text);
            closeLayout = itemView.findViewById(R.id.fl_banner_close_layout);
            this.itemView = itemView;
            closeLayout.setOnClickListener(v -> {
                itemView.shopAnimation();
            });
        }

        void bind(PopupBannerBean item) {
            String borderColor = item.getBorderColor();
            String fontColor = item.getFontColor();
            String icon = item.getIcon();
            String url = item.getUrl();
            String content = item.getContent();
            String popupContent = item.getPopupContent();
            String popupTitle = item.getPopupTitle();
            // Duration arrives in seconds; for example, 5 becomes 5000.
            itemView.setDuration(item.getDuration() * 1000L);

            bannerText.setText(content);
            bannerText.setTextColor(ColorUtils.parseColor(fontColor));

            Glide.with(itemView)
                    .load(icon)
                    .fitCenter()
                    .placeholder(R.drawable.gss_res_head_default_circle_image)
                    .error(R.drawable.gss_res_head_default_circle_image)
                    .into(logoImage);

            GradientDrawable bubbleBg = getBubbleBg(itemView.getContext(), ColorUtils.parseColor(borderColor));
            itemView.setBackground(bubbleBg);

            // Set again on each bind, so the tap acts on the item now shown.
            itemView.setOnClickListener(v -> {
                itemView.shopAnimation();
                // This special URL opens the popup title and content in a dialog instead of
                // leaving the app.
                if (TextUtils.equals(url, "gss://common/alert")) {
                    if (dialog == null) {
                        dialog = new IntroductionDialog(v.getContext());
                    }
                    dialog.show(popupTitle, popupContent);
                } else {
                    // Any failure here, such as no app able to handle the URI, is logged and shown
                    // in a debug toast instead of crashing.
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK lets startActivity work when the view's context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.debugToastShort(v.getContext(), e.getMessage());
                    }
                }
            });
        }

        private GradientDrawable getBubbleBg(Context context, int color) {
            int radius = Utils.dp2px(context, 2.0f);
            /**
             * 气泡背景框
             */
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            // Eight values give the x and y radius for each of the four corners, all set to 2dp.
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            // The 1px stroke matches the fill colour, so the border blends into the background.
            drawable.setStroke(1, color);
            return drawable;
        }
    }
}
