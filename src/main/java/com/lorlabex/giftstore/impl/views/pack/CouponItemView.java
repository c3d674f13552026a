/*
 * Draws one cumulative gift-pack tile: a full-size background, a pack image at the bottom left,
 * and a centred level label showing the pack's target score. The pack's receive status, read once
 * while the views are built, picks the pack image and whether the tile shakes and animates. Clicks
 * on the pack image either go to the listener set through setOnClicker or open a detail popup. The
 * shake animation started during building is ended when the view leaves the window.
 */
package com.lorlabex.giftstore.impl.views.pack;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationHelper;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.CumulativePackDetailView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class CouponItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Extra factor applied on top of KGGiftStore's size conversion by size and sizeF.
     */
    private final float scale;
    private GiftPackage giftPackage;
    private ActivityTask activityTask;
    private int imageIndex;

    private ImageView bgImage;
    private ImageView closeButton;
    private TextView levelText;
    private View.OnClickListener clickListener;
    private ObjectAnimator shakeAnimator;

    public CouponItemView(Context context, int imageIndex, GiftPackage giftPackage, ActivityTask activityTask, float scale) {
        super(context);
        // The index is capped so asset names never go past 9; an index of 12 becomes 9 and loads
        // "sdk__cumulative_pack_close_9.png".
        this.imageIndex = Math.min(imageIndex, 9);
        this.giftPackage = giftPackage;
        this.activityTask = activityTask;
        this.scale = scale;
        initViews();
    }

    private void initViews() {
        // 1. 背景图 铺满整个控件
        bgImage = new ImageView(getContext());
        bgImage.setId(VTools.getId());
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new LayoutParams(-1, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(bgImage, lp);

        closeButton = new ImageView(getContext());
        closeButton.setId(VTools.getId());
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new LayoutParams(size(110f), size(88f));
        lp.leftMargin = size(30f);
        lp.bottomMargin = size(15f);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(closeButton, lp);
        // The tile handles its own clicks on the pack image and decides in onClick where they go.
        closeButton.setOnClickListener(this);

        // level
        levelText = new TextView(getContext());
        levelText.setSingleLine();
        levelText.setTextColor(Color.parseColor("#FFFFDB6D"));
        levelText.setPadding(sizeF(4f), 0, sizeF(4f), 0);
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size(18f));
        levelText.setShadowLayer(size(1f), size(1.5f), sizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        levelText.setGravity(Gravity.CENTER);
        levelText.setTypeface(TypefaceUtil.getBoldTypeface());
        lp = new LayoutParams(size(86f), size(32f));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(levelText, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_level.png").asDrawable().into(levelText);

        String valueStr = giftPackage.targetScore + "";
        // The target score is turned into a string and fitted into the label's 86 by 32 scaled
        // box.
        TvUtil.autoFitText(levelText, valueStr, lp.width, lp.height);

        int recStatus = giftPackage.recStatus;
        // Status 1 shakes the closed pack and animates the background; status 2 shows the opened
        // pack; any other value shows the closed pack without animation.
        if (recStatus == 1) {
            // 摇晃动画
            shakeAnimator = AnimationHelper.playShakeAnimation(closeButton, 1f, 1f, 10, 3000);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_close_" + imageIndex + ".png").into(closeButton);
            bgImage.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
            // 开启背景动画
            AnimationDrawable animateDrawable = (AnimationDrawable) bgImage.getDrawable();
            animateDrawable.start();
        } else if (recStatus == 2) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_open_" + imageIndex + ".png").into(closeButton);
        } else {
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_close_" + imageIndex + ".png").into(closeButton);
        }
    }

    /**
     * Converts with KGGiftStore.realSizeF, multiplies by scale and truncates to an int; size does
     * the same using realSize.
     */
    protected int sizeF(float size) {
        return (int) (KGGiftStore.realSizeF(size) * this.scale);
    }

    protected int size(float size) {
        return (int) (KGGiftStore.realSize(size) * this.scale);
    }

    @Override
    public void onClick(View v) {
        // The status is read again at click time, but the images were chosen only when the views
        // were built.
        if (giftPackage.recStatus == 1) {
            if (clickListener != null) {
                // With no listener set, clicks on a status-1 pack do nothing.
                clickListener.onClick(v);
            }
        } else {
            // Any other status opens a detail popup anchored on the clicked view and titled with
            // the activity task's name.
            CumulativePackDetailView view = new CumulativePackDetailView(giftPackage, activityTask.getName());
            view.show(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ending the shake stops it from running on after the tile is detached.
        if (shakeAnimator != null && shakeAnimator.isRunning()) {
            shakeAnimator.end();
        }

    }

    public void setOnClicker(View.OnClickListener listener) {
        clickListener = listener;
    }
}
