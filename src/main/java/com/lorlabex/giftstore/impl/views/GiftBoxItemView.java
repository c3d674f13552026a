/*
 * Shows one gift box slot: a label image, a box image centred on it, an animated sparkle overlay
 * and an action label with text at the bottom right. The constructor loads the label and action
 * images from the keys in GiftBoxData. updateState then picks the box image and action text for a
 * state and starts or ends a shake animation on the box. Clicks on the box image reach this view's
 * onClick, which forwards them to the listener stored by setOnClickListener.
 */
package com.lorlabex.giftstore.impl.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationHelper;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class GiftBoxItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Fluent holder for one slot's image keys, texts and text color; updateState reads imageKeys
     * and texts at index 0 and 1, so both arrays need two entries before a nonzero state is set.
     */
    public static class GiftBoxData {
        private String[] imageKeys;
        private String imageKey;
        private String[] texts;
        private String labelImageKey;
        private int textColor;

        public GiftBoxData setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public GiftBoxData setImageKey(String imageKey) {
            this.imageKey = imageKey;
            return this;
        }

        public GiftBoxData setImageKeys(String[] imageKeys) {
            this.imageKeys = imageKeys;
            return this;
        }

        public GiftBoxData setLabelImageKey(String labelImageKey) {
            this.labelImageKey = labelImageKey;
            return this;
        }

        public GiftBoxData setTexts(String[] texts) {
            this.texts = texts;
            return this;
        }
    }

    private GiftBoxData data;

    public GiftBoxItemView(Context context, GiftBoxData data) {
        super(context);

        int boxSize = KGGiftStore.realSize(67);
        int labelSize = KGGiftStore.realSize(85);
        int actionWidth = KGGiftStore.realSize(120);
        this.data = data;

        Typeface font = TypefaceUtil.getBoldTypeface();
        ImageView labelImage = new ImageView(this.getContext());
        labelImage.setId(VTools.getId());
        labelImage.setScaleType(ScaleType.FIT_XY);
        LayoutParams labelLp = new LayoutParams(labelSize, labelSize);
        labelLp.addRule(ALIGN_PARENT_TOP);
        labelLp.addRule(CENTER_HORIZONTAL);
        this.addView(labelImage, labelLp);

        // Each key is resolved to a URL through ResourceUrlCache and also passed to the loader as
        // the custom key.
        ImgLoader.load(ResourceUrlCache.resolveUrl(this.data.imageKey))
                .setCustomKey(this.data.imageKey)
                .size(labelLp.width, labelLp.height)
                .into(labelImage);

        // The margin centres the box vertically inside the label, e.g. (85 - 67) / 2 = 9 with
        // integer division.
        int margin = (labelSize - boxSize) / 2;

        boxImage = new ImageView(this.getContext());
        boxImage.setScaleType(ScaleType.FIT_XY);
        LayoutParams boxImageLp = new LayoutParams(boxSize, boxSize);
        boxImageLp.topMargin = margin;
        boxImageLp.addRule(RelativeLayout.ALIGN_TOP, labelImage.getId());
        boxImageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        boxImage.setLayoutParams(boxImageLp);
        this.addView(boxImage, boxImageLp);
        // Only the box image uses this view as its click listener, so taps elsewhere in the slot
        // are not forwarded.
        boxImage.setOnClickListener(this);

        sparkleImage = new ImageView(this.getContext());
        sparkleImage.setScaleType(ScaleType.FIT_XY);
        // The sparkle is realSize(10) wider than the label and aligned to its right edge, so it
        // extends that far past the label's left side.
        LayoutParams sparkleImageLp = new LayoutParams(labelSize + KGGiftStore.realSize(10), labelSize);
        sparkleImageLp.addRule(RelativeLayout.ALIGN_TOP, labelImage.getId());
        sparkleImageLp.addRule(RelativeLayout.ALIGN_RIGHT, labelImage.getId());
        addView(sparkleImage, sparkleImageLp);
        sparkleImage.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
        ((AnimationDrawable) sparkleImage.getDrawable()).start();

        ImageView actionLabel = new ImageView(this.getContext());
        actionLabel.setId(VTools.getId());
        actionLabel.setScaleType(ScaleType.FIT_XY);
        LayoutParams actionLabelLp = new LayoutParams(actionWidth, KGGiftStore.realSize(28));
        actionLabelLp.addRule(RelativeLayout.ALIGN_BOTTOM, labelImage.getId());
        actionLabelLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(actionLabel, actionLabelLp);

        ImgLoader.load(ResourceUrlCache.resolveUrl(this.data.labelImageKey))
                .setCustomKey(this.data.labelImageKey)
                .size(actionLabelLp.width, actionLabelLp.height)
                .into(actionLabel);

        actionTextView = new TextView(this.getContext());
        actionTextView.setTypeface(font);
        actionTextView.setSingleLine();
        actionTextView.setIncludeFontPadding(false);
        actionTextView.setGravity(Gravity.CENTER);
        actionTextView.setTextColor(this.data.textColor);
        // The text view has the action label's size and is aligned to its top and right edges, so
        // the centred text lies over that image.
        LayoutParams actionTextViewLp = new LayoutParams(actionWidth, KGGiftStore.realSize(28));
        actionTextViewLp.addRule(RelativeLayout.ALIGN_TOP, actionLabel.getId());
        actionTextViewLp.addRule(RelativeLayout.ALIGN_RIGHT, actionLabel.getId());
        actionTextView.setLayoutParams(actionTextViewLp);
        this.addView(actionTextView, actionTextViewLp);
    }

    private View.OnClickListener clickListener;

    private final ImageView boxImage;
    private final ImageView sparkleImage;
    private final TextView actionTextView;
    private ObjectAnimator boxImageAnimator;

    /**
     * State 0 makes the slot invisible while it keeps its layout space; state 2 uses the index 0
     * entries, hides the sparkle and ends the shake; any other value uses the index 1 entries,
     * shows the sparkle and starts the shake.
     */
    public void updateState(int state) {
        if (state == 0) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            String imageKey;
            String actionText;
            if (state == 2) {
                imageKey = this.data.imageKeys[0];
                actionText = this.data.texts[0];
                sparkleImage.setVisibility(INVISIBLE);
                if (boxImageAnimator != null) {
                    boxImageAnimator.end();
                }
            } else {
                imageKey = this.data.imageKeys[1];
                actionText = this.data.texts[1];
                sparkleImage.setVisibility(VISIBLE);
                // A new shake starts only when none exists or the previous one is not running, so
                // repeated calls do not stack animators.
                if (boxImageAnimator == null || !boxImageAnimator.isRunning()) {
                    boxImageAnimator = AnimationHelper.playShakeAnimation(boxImage, 1.0F, 1.0F, 5.0F, 3000L);
                }
            }

            // The bundled default box image is shown while the image loads and if loading fails.
            ImgLoader.load(ResourceUrlCache.resolveUrl(imageKey))
                    .setCustomKey(imageKey)
                    .placeholder("android_asset://kg-gift-store/sdk__def_free_box.png")
                    .error("android_asset://kg-gift-store/sdk__def_free_box.png")
                    .size(boxImage.getLayoutParams().width, boxImage.getLayoutParams().height)
                    .into(boxImage);

            // The size is set back to realSizeF(20) before autoFitText on every call, so each fit
            // starts from the same size.
            actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(actionTextView, actionText, actionTextView.getLayoutParams().width, actionTextView.getLayoutParams().height);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap on the box does nothing.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    // only clicks on the box image are forwarded to this listener
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
