/*
 * Builds one large gift-package card entirely in code and fills it from a PackageGroup. The
 * constructor creates every child view once and places it with RelativeLayout rules anchored on
 * the background, the item-area background, the discount badge and the bottom button strip. bind
 * then shows the card in one of two modes: package content when group.visible is true, or a
 * description panel over the background when it is false. onPayload does partial refreshes: "desc"
 * switches between the two modes with a fade, and "update_time" rebuilds only the countdown line.
 * The description views are created lazily by showDescription, so every other path null-checks
 * them before use.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.pack.VoucherView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;
import com.lorlabex.tools.imgloader.transgorm.TransformBitmap;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

/**
 * Keeps each child view in a field so bind and onPayload can update it directly; the public fields
 * are the clickable views whose click listener is this holder.
 */
public final class BigGiftHolder extends KGHolder<BigGiftHolder> implements View.OnClickListener {

    private final RelativeLayout rootLayout;
    private final VoucherView voucherView;
    private final ImageView labelImage;
    private final TextView labelText;
    /**
     * Stays null until showDescription first runs; bind and onPayload check for null before
     * touching it.
     */
    private TextView descText;
    /**
     * Created together with descText in showDescription, so it is null until then.
     */
    public ImageView descCloseButton;
    private final ImageView bgImage;
    private final GifImageView bannerGif;
    private final ImageView discountImage;
    private final TextView discountText;
    private final TextView percentText;
    private final TextView subtitleText;
    private final TextView amountText;
    private final TextView amountShadowText;
    private final TextView titleText;
    private final TextView buyButtonText;
    public final RelativeLayout buyButton;
    public final View helpButton;
    public final ImageView leftArrow;
    public final ImageView rightArrow;
    private final TextView countdownText;
    /**
     * Inner vertical list of the default gift's items; created once here, and bind replaces its
     * data.
     */
    private final RowAdapter itemAdapter;
    /**
     * Shared buffer for updateCountdown; it is cleared with setLength(0) on each call and reused
     * rather than reallocated.
     */
    private final StringBuilder timeBuilder;
    /**
     * Crop applied to each banner GIF frame bitmap before display; built once at the end of the
     * constructor.
     */
    private final ITransformBitmap cropTransform;

    /**
     * Requires itemView to be a RelativeLayout whose LayoutParams already hold explicit pixel
     * width and height. Children are added in drawing order, so each later view paints over the
     * earlier ones it overlaps.
     */
    BigGiftHolder(View itemView) {
        super(itemView);

        this.rootLayout = (RelativeLayout) itemView;
        final Context context = itemView.getContext();
        // Read from LayoutParams rather than measured size. A MATCH_PARENT value of -1 here would
        // give negative sizes once the padding is subtracted below.
        final int rootWidth = this.rootLayout.getLayoutParams().width;
        final int rootHeight = this.rootLayout.getLayoutParams().height;
        // One typeface instance is shared by most text views. createFromAsset throws a
        // RuntimeException if the font asset cannot be found.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        // The background is inset by these amounts from the left and top. Many top margins below
        // add vPadding so they line up with the background's top edge and not the root's.
        final int hPadding = KGGiftStore.realSize(66.0F);
        final int vPadding = KGGiftStore.realSize(30.0F);

        // 背景
        {
            // The background is shrunk by the same amounts it is shifted, so it ends flush with
            // the root's right and bottom edges. For example, a 1000×500 root with insets of 66
            // and 30 gives a 934×470 image at (66, 30).
            this.bgImage = new ImageView(context);
            // Needs an id because the label image aligns its top and left to it.
            this.bgImage.setId(VTools.getId());
            this.bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    rootWidth - hPadding,
                    rootHeight - vPadding
            );

            layoutParams.leftMargin = hPadding;
            layoutParams.topMargin = vPadding;

            this.rootLayout.addView(this.bgImage, layoutParams);
        }

        // 顶部动效
        {
            // No margins, so the banner sits at the root's top-left and overlaps the left inset
            // strip. Its height is the full root height and its width is that height less the
            // scaled 30.
            int gifWidth = rootHeight - KGGiftStore.realSize(30.0F);
            this.bannerGif = new GifImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gifWidth, rootHeight);

            this.rootLayout.addView(this.bannerGif, layoutParams);
        }

        // 帮助说明按钮
        {
            int btnSize = KGGiftStore.realSize(42.0F);

            // A plain View rather than an ImageView; its image comes from the asset drawable
            // loaded below.
            this.helpButton = new View(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Both margins start at the scaled 10. The top margin then also gets vPadding, so the
            // button sits 10 below the background's top edge, not the root's.
            layoutParams.rightMargin = layoutParams.topMargin = KGGiftStore.realSize(10.0F);
            layoutParams.topMargin += vPadding;
            this.rootLayout.addView(this.helpButton, layoutParams);

            ImgLoader.load("android_asset://kg-gift-store/sdk__question_mark.png")
                    .size(layoutParams.width, layoutParams.height)
                    .asDrawable()
                    .into(this.helpButton);

            // Visibility is set per bind: the button shows only when the group has a description.
            this.helpButton.setOnClickListener(this);
        }

        // 右侧背景
        final ImageView itemAreaBg;
        {
            // Kept as a local and not a field. It serves only as the anchor for the subtitle, the
            // amount texts and the item list.
            itemAreaBg = new ImageView(context);
            itemAreaBg.setId(VTools.getId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(477.0F),
                    KGGiftStore.realSize(290.0F)
            );

            // Measured from the root top, so vPadding is added to place it 145 below the
            // background's top edge.
            layoutParams.topMargin = KGGiftStore.realSize(145.0F) + vPadding;
            layoutParams.rightMargin = KGGiftStore.realSize(15.0F);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            this.rootLayout.addView(itemAreaBg, layoutParams);

            ImgLoader.load("android_asset://kg-gift-store/sdk__item_area_bg.png")
                    .size(layoutParams.width, layoutParams.height)
                    .into(itemAreaBg);
        }

        // 折扣数字底图
        {
            // Shows nothing until bind loads the group's discount tag, which has a default asset
            // as both placeholder and error image.
            this.discountImage = new ImageView(context);
            this.discountImage.setId(VTools.getId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(152.0F),
                    KGGiftStore.realSize(151.0F)
            );
            layoutParams.topMargin = KGGiftStore.realSize(36.0F) + vPadding;
            layoutParams.rightMargin = KGGiftStore.realSize(8.0F);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            this.rootLayout.addView(this.discountImage, layoutParams);
        }

        // 折扣数字，旋转
        {
            // Used only to shorten the gradient's span for the percent text.
            final int touchMargin = KGGiftStore.realSize(10.0F);

            this.discountText = new TextView(context);
            this.discountText.setId(VTools.getId());
            this.discountText.setGravity(Gravity.CENTER);
            this.discountText.setSingleLine();
            this.discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(35.0F));
            this.discountText.setRotation(-20.0F);
            this.discountText.setTypeface(typeface);
            // Radius 0.5 and dx 0.5, with a scaled vertical offset of 2, so the shadow falls
            // mainly below the glyphs.
            this.discountText.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
            // Takes exactly the badge's size and top-left, so the centred, rotated number sits
            // centred over the badge.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    this.discountImage.getLayoutParams().width,
                    this.discountImage.getLayoutParams().height
            );

            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, this.discountImage.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, this.discountImage.getId());

            this.rootLayout.addView(this.discountText, layoutParams);

            // Drawn over discountText in the same bounds, with the same padding, size, rotation
            // and typeface. bind gives both the same string, so this gradient text lies on top and
            // discountText supplies the shadow underneath.
            this.percentText = new TextView(context);
            this.percentText.setPadding(
                    this.discountText.getPaddingLeft(),
                    this.discountText.getPaddingTop(),
                    this.discountText.getPaddingRight(),
                    this.discountText.getPaddingBottom()
            );
            this.percentText.setGravity(Gravity.CENTER);
            this.percentText.setSingleLine();
            // Copies the current size only as a starting value; bind resets and refits both sizes.
            this.percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.discountText.getTextSize());
            this.percentText.setRotation(this.discountText.getRotation());
            this.percentText.setTypeface(this.discountText.getTypeface());
            this.percentText.setTextColor(Color.rgb(255, 185, 110));

            RelativeLayout.LayoutParams percentTextLayoutParam = new RelativeLayout.LayoutParams(
                    layoutParams.width,
                    layoutParams.height
            );

            percentTextLayoutParam.addRule(RelativeLayout.ALIGN_LEFT, this.discountText.getId());
            percentTextLayoutParam.addRule(RelativeLayout.ALIGN_TOP, this.discountText.getId());

            this.rootLayout.addView(this.percentText, percentTextLayoutParam);
            // Vertical gradient from y = 0 to height − touchMargin, clamped beyond its ends. With
            // a 151 height and a margin of 10, it spans 0..141: pale yellow at the top, fully
            // orange by y ≈ 42 (0.3 × 141), and orange below that.
            int[] colors = {Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] positions = {0.0F, 0.3F};
            LinearGradient gradient = new LinearGradient(
                    0.0F,
                    0.0F,
                    0.0F,
                    percentTextLayoutParam.height - touchMargin,
                    colors,
                    positions,
                    Shader.TileMode.CLAMP
            );
            // Set on the view's Paint, so the shader colours every glyph drawn by percentText and
            // overrides the solid text colour set above.
            this.percentText.getPaint().setShader(gradient);

        }

        // 标题与金币数
        {
            final int margin1 = KGGiftStore.realSize(5.0F);
            final int margin2 = KGGiftStore.realSize(5.0F);
            final int vPadding2 = KGGiftStore.realSize(5.0F);
            final int hPadding2 = KGGiftStore.realSize(5.0F);
            // Slightly narrower than the item area so the subtitle does not reach the area's right
            // edge.
            final int textWidth = itemAreaBg.getLayoutParams().width - margin2;
            final int textHeight = KGGiftStore.realSize(38.0F);
            this.subtitleText = new TextView(context);
            // Height is the text height plus hPadding2, to leave room for the vertical padding
            // applied below.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    textWidth,
                    textHeight + hPadding2
            );

            this.subtitleText.setId(VTools.getId());
            this.subtitleText.setTypeface(typeface);
            this.subtitleText.setGravity(Gravity.BOTTOM | Gravity.START);
            this.subtitleText.setTextColor(Color.rgb(178, 143, 97));
            this.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20.0F));
            this.subtitleText.setPadding(hPadding2, vPadding2, hPadding2, vPadding2);
            // Aligned to the item area's top-left and pushed in by both margins. The amount texts
            // reuse this value as left padding so all three lines start at the same x.
            layoutParams.leftMargin = margin2 + margin1;
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, itemAreaBg.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, itemAreaBg.getId());

            this.rootLayout.addView(this.subtitleText, layoutParams);

            // auto-fit text view
            this.amountShadowText = new TextView(context);
            // Shadow copy drawn underneath amountText. bind always copies amountText's fitted size
            // and text onto it, so the two stay matched.
            this.amountShadowText.setId(VTools.getId());
            this.amountShadowText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            this.amountShadowText.setSingleLine();
            this.amountShadowText.setTypeface(typeface);
            this.amountShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(50.0F));
            this.amountShadowText.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);

            // Left padding equals the subtitle's left margin, so the amount starts where the
            // subtitle text starts.
            this.amountShadowText.setPadding(layoutParams.leftMargin, 0, 0, 0);

            // Ends the amount box before the discount badge: item-area width minus badge width
            // minus the badge's right margin. Before scaling, that is 477 − 152 − 8 = 317.
            int textFrameWidth = itemAreaBg.getLayoutParams().width - this.discountImage.getLayoutParams().width;
            textFrameWidth -= ((RelativeLayout.LayoutParams) this.discountImage.getLayoutParams()).rightMargin;
            int textFrameHeight = KGGiftStore.realSize(65.0F);
            RelativeLayout.LayoutParams textLayoutParam = new RelativeLayout.LayoutParams(
                    textFrameWidth,
                    textFrameHeight
            );

            // Placed from the root top (70 plus the background inset) rather than relative to the
            // item area, so the amount sits above it.
            textLayoutParam.topMargin = KGGiftStore.realSize(70.0F) + vPadding;
            textLayoutParam.addRule(RelativeLayout.ALIGN_LEFT, itemAreaBg.getId());
            this.rootLayout.addView(this.amountShadowText, textLayoutParam);
            this.amountShadowText.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
            // Same gravity, size, typeface, padding and bounds as the shadow copy, and added after
            // it. Its pale-yellow text therefore paints exactly over the dark copy.
            this.amountText = new TextView(context);
            this.amountText.setId(VTools.getId());
            this.amountText.setGravity(this.amountShadowText.getGravity());
            this.amountText.setSingleLine();
            this.amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.amountShadowText.getTextSize());
            this.amountText.setTypeface(this.amountShadowText.getTypeface());
            this.amountText.setTextColor(Color.rgb(255, 255, 163));
            this.amountText.setPadding(
                    this.amountShadowText.getPaddingLeft(),
                    this.amountShadowText.getPaddingTop(),
                    this.amountShadowText.getPaddingRight(),
                    this.amountShadowText.getPaddingBottom()
            );
            RelativeLayout.LayoutParams textLayoutParam1 = new RelativeLayout.LayoutParams(
                    textLayoutParam.width,
                    textLayoutParam.height
            );

            textLayoutParam1.addRule(RelativeLayout.ALIGN_LEFT, this.amountShadowText.getId());
            textLayoutParam1.addRule(RelativeLayout.ALIGN_TOP, this.amountShadowText.getId());
            this.rootLayout.addView(this.amountText, textLayoutParam1);

            // auto-fit text view
            this.titleText = new TextView(context);
            // Sits directly above amountText and spans its left and right edges. It gets its own
            // typeface instance, loaded from a second font asset.
            this.titleText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            this.titleText.setSingleLine();
            this.titleText.setTextColor(Color.rgb(255, 192, 42));
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30.0F));
            this.titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            this.titleText.setShadowLayer(0.5F, 0.75F, KGGiftStore.realSizeF(2.0F), KGGiftStoreViewImpl.SHADOW_COLOR);

            // Uses the same horizontal padding as the amount so the title and the amount start at
            // the same x.
            this.titleText.setPadding(this.amountShadowText.getPaddingLeft(), 0, this.amountShadowText.getPaddingRight(), 0);

            RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                    textLayoutParam1.width,
                    KGGiftStore.realSize(55.0F)
            );

            titleParam.addRule(RelativeLayout.ABOVE, this.amountText.getId());
            titleParam.addRule(RelativeLayout.ALIGN_LEFT, this.amountText.getId());
            titleParam.addRule(RelativeLayout.ALIGN_RIGHT, this.amountText.getId());

            this.rootLayout.addView(this.titleText, titleParam);
        }

        // 购买按钮
        final RelativeLayout bottomLayout;
        {
            final int buyButtonWidth = KGGiftStore.realSize(403.0F);
            final int buyButtonHeight = KGGiftStore.realSize(67.0F);
            final int arrowWH = KGGiftStore.realSize(33.0F);
            final int arrowHeight = KGGiftStore.realSize(37.0F);
            final int hPadding3 = KGGiftStore.realSize(15.0F);

            bottomLayout = new RelativeLayout(context);
            bottomLayout.setId(VTools.getId());
            // The strip holds a left arrow, gap, button, gap and right arrow. Before scaling its
            // width is 2×33 + 2×15 + 403 = 499, with a height equal to the button's.
            int bottomWidth = arrowWH * 2 + hPadding3 * 2 + buyButtonWidth;
            RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(bottomWidth, buyButtonHeight);

            // Anchored to the root's bottom-right; the voucher aligns to this strip, and the
            // countdown is placed from these margins.
            bottomLayoutParams.rightMargin = KGGiftStore.realSize(5.0F);
            bottomLayoutParams.bottomMargin = KGGiftStore.realSize(45.0F);
            bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.rootLayout.addView(bottomLayout, bottomLayoutParams);

            this.buyButton = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buyButtonWidth, buyButtonHeight);

            // Centred horizontally in the strip, so each side keeps exactly one arrow width plus
            // one gap.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomLayout.addView(this.buyButton, layoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png")
                    .asDrawable()
                    .size(buyButtonWidth, buyButtonHeight)
                    .into(this.buyButton);
            // Only the button container gets the listener, so taps on its centred text reach it as
            // well.
            this.buyButton.setOnClickListener(this);

            this.buyButtonText = new TextView(context);
            this.buyButtonText.setSingleLine();
            this.buyButtonText.setGravity(Gravity.CENTER);
            this.buyButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30.0F));
            this.buyButtonText.setTextColor(Color.rgb(253, 246, 229));
            this.buyButtonText.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
            this.buyButtonText.setTypeface(typeface);

            // Fills the button and is centred inside it. bind fits the price into these same width
            // and height values.
            RelativeLayout.LayoutParams buyButtonTxtLayoutParams = new RelativeLayout.LayoutParams(buyButtonWidth, buyButtonHeight);
            buyButtonTxtLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            this.buyButton.addView(this.buyButtonText, buyButtonTxtLayoutParams);

            final int arrowTouchMarginVertical = KGGiftStore.realSize(10.0F);
            final int arrowTouchMarginHorizontal = KGGiftStore.realSize(10.0F);

            // 左箭头
            {
                // Hidden until updateArrows shows it. Its drawable also loads only then, the first
                // time it appears.
                this.leftArrow = new ImageView(context);
                this.leftArrow.setVisibility(View.INVISIBLE);
                this.leftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
                // Padding on the top, right and bottom enlarges the touch area. FIT_XY scales the
                // arrow image into the remaining content box, whose size is exactly arrowWH ×
                // arrowHeight.
                this.leftArrow.setPadding(0, arrowTouchMarginVertical, arrowTouchMarginHorizontal, arrowTouchMarginVertical);
                RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                        arrowWH + arrowTouchMarginHorizontal,
                        arrowHeight + arrowTouchMarginVertical * 2
                );

                arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                arrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                bottomLayout.addView(this.leftArrow, arrowParams);
                this.leftArrow.setOnClickListener(this);
            }

            // 右箭头
            {
                // Mirror of the left arrow: padding on the left instead of the right, pinned to
                // the strip's right edge.
                this.rightArrow = new ImageView(context);
                this.rightArrow.setVisibility(View.INVISIBLE);
                this.rightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
                this.rightArrow.setPadding(arrowTouchMarginHorizontal, arrowTouchMarginVertical, 0, arrowTouchMarginVertical);
                RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                        arrowWH + arrowTouchMarginHorizontal,
                        arrowHeight + arrowTouchMarginVertical * 2
                );

                arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bottomLayout.addView(this.rightArrow, arrowParams);
                this.rightArrow.setOnClickListener(this);
            }

            // 倒计时
            {
                // Added to the root rather than the strip, so it can sit below the buy button
                // outside the strip's bounds.
                int countdownHeight = KGGiftStore.realSize(40.0F);
                this.countdownText = new TextView(context);
                this.countdownText.setGravity(Gravity.CENTER);
                this.countdownText.setSingleLine();
                this.countdownText.setTextColor(Color.rgb(246, 157, 51));
                this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(23.0F));
                this.countdownText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
                this.countdownText.setShadowLayer(0.5F, 0.75F, KGGiftStore.realSizeF(1.5F), KGGiftStoreViewImpl.SHADOW_COLOR);
                RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(buyButtonWidth, countdownHeight);

                // The right margin equals the strip's margin plus one arrow and one gap, which
                // lines the countdown up with the buy button's right edge. Being the button's
                // width, it spans the button exactly.
                timeLayoutParams.rightMargin = bottomLayoutParams.rightMargin + arrowWH + hPadding3;
                // Its bottom sits countdownHeight below the strip's bottom, so its top meets the
                // strip's bottom edge. Before scaling, it spans 5..45 above the root bottom.
                timeLayoutParams.bottomMargin = bottomLayoutParams.bottomMargin - countdownHeight;
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                this.rootLayout.addView(this.countdownText, timeLayoutParams);
            }
        }

        // 滚动列表
        {
            // Fixed size and no item animator, since the whole list is replaced on every bind;
            // over-scroll is disabled.
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setId(VTools.getId());
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);    // no animation
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);    // 禁用越界滚动
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            final int hPadding1 = KGGiftStore.realSize(10.0F);
            // Aligned to the item area's left with a left margin of hPadding1 and made hPadding1
            // narrower, so its right edge meets the area's right edge.
            int recyclerViewWidth = itemAreaBg.getLayoutParams().width - hPadding1;
            int recyclerViewHeight = KGGiftStore.realSize(200.0F);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(recyclerViewWidth, recyclerViewHeight);
            // Stacked below the subtitle, which is itself aligned to the item area's top.
            layoutParams.addRule(RelativeLayout.BELOW, subtitleText.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, itemAreaBg.getId());

            layoutParams.rightMargin = hPadding1;
            layoutParams.leftMargin = hPadding1;
            this.rootLayout.addView(recyclerView, layoutParams);

            // 初始化 item adapter
            // 计算每一个 item 的大小
            final int vPadding1 = KGGiftStore.realSize(5.0F);
            // Items are inset by vPadding1 on each side of the list width.
            final int itemWidth = layoutParams.width - vPadding1 * 2;
            // Row height is the list height divided by 2.75, so about 2¾ rows show at once. Before
            // scaling, 200 / 2.75 ≈ 72.7, which the int cast truncates to 72.
            final int itemHeight = (int) ((layoutParams.height - 0) / 2.75F);

            this.itemAdapter = new RowAdapter(itemWidth, itemHeight);
            recyclerView.setAdapter(this.itemAdapter);
            // The listener resolves the tapped item from the current config on every click. It
            // uses this outer holder's layout position to index the selected tab's groupData,
            // takes that group's default gift, and then uses the inner row position to pick the
            // item.
            this.itemAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int position) {

                    GiftStoreData storeData = KGGiftStore.get().getConfig();
                    // The selected tab must be a BaseWindow; any other type throws
                    // ClassCastException.
                    BaseWindow baseWindow = (BaseWindow) storeData.getTabs().get(storeData.selectedIndex);
                    // Depends on the outer list's layout positions matching the order of
                    // groupData.
                    PackageGroup packageGroup = baseWindow.groupData.get(getLayoutPosition());

                    GiftPackage giftPackage = packageGroup.gifts.get(packageGroup.defaultIndex);
                    // The popup is anchored at the tapped row's top-right corner in window
                    // coordinates: getLocationInWindow gives the top-left, and adding the view's
                    // width moves it to the right edge.
                    int[] src = new int[2];

                    view.getLocationInWindow(src);
                    src[0] = src[0] + view.getWidth();
                    GiftStoreUtils.showPopupWithCallback(
                            (BaseGiftStoreView) KGWindowManager.getNativeWindow(BaseGiftStoreView.class),
                            src,
                            giftPackage.items.get(position)
                    );
                }
            });
        }

        // 优惠券
        {
            // Size is passed to the view and also used for its layout box. bind shows or removes
            // it depending on whether the gift has a coupon.
            this.voucherView = new VoucherView(
                    context,
                    KGGiftStore.realSize(92.0F),
                    KGGiftStore.realSize(99.0F)
            );
            this.voucherView.setId(VTools.getId());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(92.0F),
                    KGGiftStore.realSize(99.0F)
            );

            // Aligned to the strip's top-right. topMargin starts at 0, so subtracting 60 lifts the
            // voucher 60 above the strip, and rightMargin moves it 40 left of the strip's right
            // edge.
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, bottomLayout.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, bottomLayout.getId());
            layoutParams.topMargin -= KGGiftStore.realSize(60F);
            layoutParams.rightMargin = KGGiftStore.realSize(40.0F);

            this.rootLayout.addView(this.voucherView, layoutParams);
        }

        // 标签
        {
            // Square corner label at the background's top-left, hidden or shown by bind according
            // to group.label.
            this.labelImage = new ImageView(context);
            this.labelImage.setId(VTools.getId());
            this.labelImage.setScaleType(ImageView.ScaleType.FIT_XY);
            int labelWH = KGGiftStore.realSize(94.0F);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(labelWH, labelWH);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, bgImage.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, bgImage.getId());

            this.rootLayout.addView(this.labelImage, layoutParams);
            this.labelText = new TextView(context);
            // Bottom padding shifts the centred text up by half of 40. After the −45° rotation
            // around the view's centre, that shift points toward the top-left corner.
            this.labelText.setPadding(0, 0, 0, KGGiftStore.realSize(40.0F));
            this.labelText.setGravity(Gravity.CENTER);
            // Fully opaque dark red; the leading FF is the alpha channel.
            this.labelText.setTextColor(Color.parseColor("#FF5A0C0C"));
            this.labelText.setSingleLine();
            this.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22.0F));
            this.labelText.setTypeface(typeface);
            // Same square as the image and aligned to it, so the rotated text turns about the same
            // centre.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(labelWH, labelWH);

            layoutParams1.addRule(RelativeLayout.ALIGN_LEFT, this.labelImage.getId());
            layoutParams1.addRule(RelativeLayout.ALIGN_TOP, this.labelImage.getId());
            this.rootLayout.addView(this.labelText, layoutParams1);
            this.labelText.setRotation(-45F);
        }

        // Created once and reused by updateCountdown to avoid a new string buffer per refresh.
        this.timeBuilder = new StringBuilder();
        // 裁掉图片左侧 30 像素
        this.cropTransform = new TransformBitmap() {
            @Override
            public Bitmap transform(Request request, Bitmap bitmap) {
                // Raw pixels, not scaled units. The source must be more than 30 px wide, because
                // createBitmap throws IllegalArgumentException for a non-positive width.
                Bitmap result = Bitmap.createBitmap(bitmap, 30, 0, bitmap.getWidth() - 30, bitmap.getHeight());

                // The input is recycled after copying, so once this returns only the cropped
                // result can be drawn.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return result;
            }
        };
    }

    /**
     * Builds the text below the buy button from two optional parts: remaining time, then the times
     * label. Both times are in milliseconds. For example, endTime − now = 90,500 ms gives 90
     * seconds to appendCountdown. With no text the view turns INVISIBLE, keeping its layout space.
     */
    private void updateCountdown(GiftPackage giftPackage, long endTime) {

        long currentServerTime = KGGiftStore.get().getConfig().currentServerTime;
        this.timeBuilder.setLength(0);

        // An endTime of 0 or less, or one already past the server time, skips the countdown part.
        if (endTime > 0 && endTime > currentServerTime) {
            // Integer division drops milliseconds, and the later cast to int narrows the seconds.
            long diffTime = (endTime - currentServerTime) / 1000L;
            GiftStoreUtils.appendCountdown(this.timeBuilder, (int) diffTime, 7);

            // The space is added only when the countdown wrote something, so the times label never
            // starts with a space.
            if (this.timeBuilder.length() > 0) {
                this.timeBuilder.append(' ');
            }
        }

        // A negative times value leaves out the times label.
        if (giftPackage.times >= 0) {
            this.timeBuilder.append(giftPackage.getTimesLabel());
        }

        if (this.timeBuilder.length() > 0) {
            if (this.countdownText.getVisibility() != View.VISIBLE) {
                this.countdownText.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams layoutParams = this.countdownText.getLayoutParams();
            // The paint is reset to the base size before each fit, so the fit starts from the same
            // size on every call.
            this.countdownText.getPaint().setTextSize(KGGiftStore.realSizeF(23F));
            TvUtil.autoFitText(
                    this.countdownText,
                    this.timeBuilder.toString(),
                    layoutParams.width,
                    layoutParams.height
            );

        } else if (this.countdownText.getVisibility() == View.VISIBLE) {
            this.countdownText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows an HTML description over the background and hides the corner label image. The text
     * view and the close button are built on the first call only. The close button is left
     * INVISIBLE here; callers make it visible, either at once or after a fade.
     */
    private void showDescription(String desc) {
        if (this.descText == null) {
            Context context = itemView.getContext();

            this.descText = new TextView(context);
            int xPadding = KGGiftStore.realSize(25.0F);
            int topPadding = KGGiftStore.realSize(44.0F);
            int bottomPadding = KGGiftStore.realSize(30.0F);

            this.descText.setPadding(xPadding, topPadding, xPadding, bottomPadding);
            this.descText.setTextColor(Color.rgb(226, 214, 172));
            this.descText.setGravity(Gravity.START);
            this.descText.setLineSpacing(0.0F, 1.2F);
            this.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18F));
            // Lets a description longer than the fixed box scroll inside it.
            this.descText.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Copies the background's size and all four margins, so the panel covers exactly the
            // background area. Being added last, it draws over every other child.
            RelativeLayout.LayoutParams src = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
            RelativeLayout.LayoutParams dst = new RelativeLayout.LayoutParams(src.width, src.height);

            dst.leftMargin = src.leftMargin;
            dst.rightMargin = src.rightMargin;
            dst.topMargin = src.topMargin;
            dst.bottomMargin = src.bottomMargin;
            this.rootLayout.addView(this.descText, dst);

            ImgLoader.load("android_asset://kg-gift-store/sdk__big_desc_bg.png")
                    .size(dst.width, dst.height)
                    .asDrawable()
                    .into(this.descText);

            this.descCloseButton = new ImageView(context);
            this.descCloseButton.setOnClickListener(this);
            this.descCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
            this.descCloseButton.setVisibility(View.INVISIBLE);
            this.descCloseButton.setBackground(null);

            int padding = KGGiftStore.realSize(10.0F);
            this.descCloseButton.setPadding(padding, padding, padding, padding);
            int closeBtnSize = KGGiftStore.realSize(54.0F);
            RelativeLayout.LayoutParams closeBtnLayoutParam = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
            // Placed 5 up and 5 left of the background's top-left corner, overlapping the panel's
            // corner.
            closeBtnLayoutParam.leftMargin = src.leftMargin - KGGiftStore.realSize(5.0F);
            closeBtnLayoutParam.topMargin = src.topMargin - KGGiftStore.realSize(5.0F);
            this.rootLayout.addView(this.descCloseButton, closeBtnLayoutParam);

            ImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png")
                    .size(closeBtnSize)
                    .into(this.descCloseButton);
        }

        // Html.fromHtml parses the description on every call, even when the views already exist.
        this.descText.setText(Html.fromHtml(desc));
        if (this.descText.getVisibility() != View.VISIBLE) {
            this.descText.setVisibility(View.VISIBLE);
        }

        // Only the label image is hidden here; labelText's visibility is not changed.
        if (this.labelImage.getVisibility() == View.VISIBLE) {
            this.labelImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows arrows only for paging groups, and only toward neighbours that exist. With 3 gifts:
     * index 0 shows only the right arrow, index 1 shows both, and index 2 shows only the left. A
     * paging group with a single gift shows neither, because 0 < 0 is false.
     */
    private void updateArrows(PackageGroup packageGroup) {

        // A non-paging group hides both arrows and returns before reading defaultIndex.
        if (packageGroup.isPageTurn == 0) {
            if (this.leftArrow.getVisibility() == View.VISIBLE) {
                this.leftArrow.setVisibility(View.INVISIBLE);
            }

            if (this.rightArrow.getVisibility() == View.VISIBLE) {
                this.rightArrow.setVisibility(View.INVISIBLE);
            }

            return;
        }

        if (packageGroup.defaultIndex == 0 && this.leftArrow.getVisibility() == View.VISIBLE) {
            this.leftArrow.setVisibility(View.INVISIBLE);

        } else if (packageGroup.defaultIndex > 0 && this.leftArrow.getVisibility() != View.VISIBLE) {
            this.leftArrow.setVisibility(View.VISIBLE);

            // Each arrow's drawable is loaded once, the first time it is shown, and then kept for
            // later binds.
            if (this.leftArrow.getDrawable() == null) {
                ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png")
                        .into(this.leftArrow);
            }
        }

        if (packageGroup.defaultIndex < packageGroup.gifts.size() - 1) {
            if (this.rightArrow.getVisibility() != View.VISIBLE) {
                this.rightArrow.setVisibility(View.VISIBLE);

                if (this.rightArrow.getDrawable() == null) {
                    ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png")
                            .into(this.rightArrow);
                }
            }

        } else if (this.rightArrow.getVisibility() == View.VISIBLE) {
            this.rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requires group.gifts to be non-empty and defaultIndex to be a valid index into it. Every
     * view is reset, because a recycled holder may still show the last group's state or its
     * description panel.
     */
    void bind(PackageGroup group) {

        // Package mode, entered when group.visible is true.
        if (group.visible) {    // 礼包

            // Clears a description panel left over from an earlier bind or payload on this holder.
            if (this.descText != null && this.descText.getVisibility() == View.VISIBLE) {
                this.descText.setVisibility(View.INVISIBLE);
            }

            if (this.descCloseButton != null && this.descCloseButton.getVisibility() == View.VISIBLE) {
                this.descCloseButton.setVisibility(View.INVISIBLE);
            }

            if (this.bannerGif.getVisibility() != View.VISIBLE) {
                this.bannerGif.setVisibility(View.VISIBLE);
            }

            // The help button appears only when there is a description to show.
            if (TextUtils.isEmpty(group.desc)) {
                if (this.helpButton.getVisibility() == View.VISIBLE) {
                    this.helpButton.setVisibility(View.INVISIBLE);
                }
            } else if (this.helpButton.getVisibility() != View.VISIBLE) {
                this.helpButton.setVisibility(View.VISIBLE);
            }

            final GiftPackage giftPackage = group.gifts.get(group.defaultIndex);

            // GONE rather than INVISIBLE; nothing in the layout is anchored on the voucher.
            if (giftPackage.coupon != null) {
                this.voucherView.setVisibility(View.VISIBLE);
                this.voucherView.setVoucher(giftPackage.coupon.icon);
            } else {
                this.voucherView.setVisibility(View.GONE);
            }

            // 左右箭头
            updateArrows(group);

            // 倒计时
            updateCountdown(giftPackage, group.endTime);
            // Each text is reset to its base size before fitting, so a short name after a long one
            // regains full size.
            this.titleText.getPaint().setTextSize(KGGiftStore.realSizeF(30.0F));
            TvUtil.autoFitText(
                    this.titleText,
                    group.name,
                    this.titleText.getLayoutParams().width,
                    this.titleText.getLayoutParams().height
            );

            this.buyButtonText.getPaint().setTextSize(KGGiftStore.realSizeF(30.0F));
            TvUtil.autoFitHtml(
                    this.buyButtonText,
                    giftPackage.getPriceSpannable(),
                    this.buyButtonText.getLayoutParams().width,
                    this.buyButtonText.getLayoutParams().height
            );

            // For example, a discount of 30 gives "30%". The gradient view is fitted first, and
            // the shadow view then copies the fitted size. This order keeps the two layers the
            // same size.
            String percent = giftPackage.discount + "%";
            this.percentText.getPaint().setTextSize(KGGiftStore.realSizeF(35.0F));
            TvUtil.autoFitText(
                    this.percentText,
                    percent,
                    this.percentText.getLayoutParams().width,
                    this.percentText.getLayoutParams().height
            );
            this.discountText.getPaint().setTextSize(this.percentText.getTextSize());
            this.discountText.setText(percent);

            this.amountText.getPaint().setTextSize(KGGiftStore.realSizeF(50.0F));
            CharSequence goldSign = UIUtil.getText(this.amountText.getContext(), R.string.kg_gift_store__gold);
            // The localized gold sign plus " +" is passed as the second argument to
            // formatThousands.
            String gold = GiftStoreUtils.formatThousands(giftPackage.gold, goldSign + " +");

            TvUtil.autoFitText(
                    this.amountText,
                    gold,
                    this.amountText.getLayoutParams().width,
                    this.amountText.getLayoutParams().height
            );
            // Copied after amountText is fitted, so the shadow matches the final size rather than
            // the base 50.
            this.amountShadowText.getPaint().setTextSize(this.amountText.getTextSize());
            this.amountShadowText.setText(gold);

            this.subtitleText.getPaint().setTextSize(KGGiftStore.realSizeF(20.0F));
            TvUtil.autoFitText(
                    this.subtitleText,
                    giftPackage.getRewardWorthsText(),
                    this.subtitleText.getLayoutParams().width,
                    this.subtitleText.getLayoutParams().height
            );
            // Both label views are toggled together, keyed on the image's visibility.
            if (TextUtils.isEmpty(group.label)) {
                if (this.labelImage.getVisibility() == View.VISIBLE) {
                    this.labelImage.setVisibility(View.INVISIBLE);
                    this.labelText.setVisibility(View.INVISIBLE);
                }

            } else {
                if (this.labelImage.getVisibility() != View.VISIBLE) {
                    this.labelImage.setVisibility(View.VISIBLE);
                    this.labelText.setVisibility(View.VISIBLE);
                }

                // The label image loads on every bind, so a recycled holder shows this group's
                // label and not the one from the last group it showed.
                ImgLoader.load(ResourceUrlCache.resolveUrl(group.getBigLabel()))
                        .setCustomKey(group.getBigLabel())
                        .error("android_asset://kg-gift-store/sdk__big_label.png")
                        .size(this.labelImage.getLayoutParams().width, this.labelImage.getLayoutParams().height)
                        .into(this.labelImage);

                // Fitted into a width of realSize(65), narrower than the 94 square the label view
                // occupies.
                this.labelText.getPaint().setTextSize(KGGiftStore.realSizeF(22.0F));
                TvUtil.autoFitText(
                        this.labelText,
                        group.label,
                        KGGiftStore.realSize(65.0F),
                        this.labelText.getLayoutParams().height
                );
            }

            // The raw value is the cache key, while the resolved URL is what gets loaded; a failed
            // load falls back to the bundled background asset.
            String cookie1 = group.getBigBg();

            ImgLoader.load(ResourceUrlCache.resolveUrl(cookie1))
                    .setCustomKey(cookie1)
                    .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                    .size(this.bgImage.getLayoutParams().width, this.bgImage.getLayoutParams().height)
                    .into(this.bgImage);

            String cookies = group.getBigDiscountTag();
            
            // Unlike the other images, this one also has a placeholder, so the default badge shows
            // while the remote tag loads.
            ImgLoader.load(ResourceUrlCache.resolveUrl(cookies))
                    .setCustomKey(cookies)
                    .error("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                    .placeholder("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                    .size(this.discountImage.getLayoutParams().width, this.discountImage.getLayoutParams().height)
                    .into(this.discountImage);

            String bannerUrl = group.getBigBanner();

            // Loaded as a GIF, and each frame bitmap passes through cropTransform before it is
            // shown in the banner.
            ImgLoader.load(ResourceUrlCache.resolveUrl(bannerUrl))
                    .setCustomKey(bannerUrl)
                    .asGif()
                    .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                    .size(this.bannerGif.getLayoutParams().width, this.bannerGif.getLayoutParams().height)
                    .transformBitmap(this.cropTransform)
                    .into(this.bannerGif);

            // The whole item list is replaced and redrawn; rows are not diffed.
            this.itemAdapter.updateAllData(giftPackage.items);
            this.itemAdapter.notifyDataSetChanged();

        } else {    // 描述

            // Description mode without animation: the panel and close button appear at once and
            // the banner is hidden. The package views keep whatever they showed before.
            showDescription(group.desc);
            // Safe to dereference: showDescription has just created the button if it was null.
            this.descCloseButton.setVisibility(View.VISIBLE);

            if (this.bannerGif.getVisibility() == View.VISIBLE) {
                this.bannerGif.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Partial refresh for payloads the adapter sends. Any payload other than "desc" or
     * "update_time" does nothing.
     */
    void onPayload(PackageGroup group, Object payload) {
        if ("desc".equals(payload)) {
            // Switching back to the package: restores the banner and label and hides the close
            // button, then fades the panel out.
            if (group.visible) {    // 切换为礼包
                if (this.bannerGif.getVisibility() != View.VISIBLE) {
                    this.bannerGif.setVisibility(View.VISIBLE);
                }

                if (this.descCloseButton != null && this.descCloseButton.getVisibility() == View.VISIBLE) {
                    this.descCloseButton.setVisibility(View.INVISIBLE);
                }

                // The label comes back only if the group has one, since showDescription hid the
                // image.
                if (!TextUtils.isEmpty(group.label) && this.labelImage.getVisibility() != View.VISIBLE) {
                    this.labelImage.setVisibility(View.VISIBLE);
                    this.labelText.setVisibility(View.VISIBLE);
                }

                if (this.descText != null && this.descText.getVisibility() == View.VISIBLE) {
                    // The view is made INVISIBLE first and the animation attached afterwards. A
                    // ViewGroup still draws a child that has an animation attached, so the 200 ms
                    // fade-out plays before the panel disappears.
                    this.descText.setVisibility(View.INVISIBLE);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                    alphaAnimation.setDuration(200L);
                    alphaAnimation.setRepeatCount(0);
                    // Without fill-after, the panel returns to its INVISIBLE state once the fade
                    // ends.
                    alphaAnimation.setFillAfter(false);
                    this.descText.setAnimation(alphaAnimation);
                }

            } else {    // 切换为描述

                // Builds the panel if needed and makes it visible, then fades it in over 200 ms.
                showDescription(group.desc);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                alphaAnimation.setDuration(200L);
                alphaAnimation.setRepeatCount(0);
                alphaAnimation.setFillAfter(false);
                this.descText.setAnimation(alphaAnimation);
                // The close button appears, and the banner hides, only when the fade-in ends, not
                // at its start.
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BigGiftHolder.this.descCloseButton.setVisibility(View.VISIBLE);

                        if (BigGiftHolder.this.bannerGif.getVisibility() == View.VISIBLE) {
                            BigGiftHolder.this.bannerGif.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

        } else if ("update_time".equals(payload)) {
            // Refreshes only the countdown line, for the group's current default gift.
            updateCountdown(group.gifts.get(group.defaultIndex), group.endTime);
        }
    }

}
