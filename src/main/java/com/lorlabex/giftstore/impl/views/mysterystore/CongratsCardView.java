/*
 * Shows the result card after a draw. A card back centred in the view turns a quarter turn, and at
 * the halfway callback its image is replaced by a discount picture chosen by discount value and
 * language. A congratulations label sits above the card and a go button below it, and tapping the
 * button closes the current window. The constructor builds the discount image path before
 * setupViews runs, because the flip listener reads that field later.
 */
package com.lorlabex.giftstore.impl.views.mysterystore;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.views.flip.FlipAnimation;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * 抽取的卡片结果
 */
public class CongratsCardView extends KGViewGroup {

  /**
   * Asset path of the discount face, built once in the constructor and read only when the flip
   * reaches halfway.
   */
  private String imageUrl;

  public CongratsCardView(Activity activity, int discount) {
    super(activity);
    // For example, discount 30 on a Chinese-language device gives card_discount_30_cn.png, and any
    // other language gives card_discount_30_en.png.
    StringBuilder builder = new StringBuilder();
    builder.append("android_asset://kg-gift-store/mysterystore/card_discount_");
    builder.append(discount);
    builder.append("_");
    builder.append(GiftStoreUtils.isChineseLanguage() ? "cn" : "en");
    builder.append(".png");
    imageUrl = builder.toString();

    ImgLoader.load("android_asset://kg-gift-store/mysterystore/flip_card_bg.png")
        .asDrawable().into(this);

    setupViews();
  }

  private void setupViews() {
    int width = 0, height = 0;

    // 正面card
    ImageView card = new ImageView(getContext());
    card.setId(VTools.getId());
    width = KGGiftStore.realSize(255);
    height = KGGiftStore.realSize(350);
    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, height);
    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(card, lp2);
    ImgLoader.load("android_asset://kg-gift-store/mysterystore/card_bg.png").into(card);


    // Posting defers the animation to a later message on the card's queue, so it does not start
    // while the views are still being built. The pivot comes from lp2's fixed sizes, not from
    // measured ones.
    card.post(() -> playFlipAnimation(lp2, card));

    TextView congratulation = new TextView(getContext());
    congratulation.setId(VTools.getId());
    congratulation.setGravity(Gravity.CENTER);
    congratulation.setTypeface(TypefaceUtil.getBoldTypeface());
    congratulation.setPadding(KGGiftStore.realSize(20), 0, KGGiftStore.realSize(20), 0);
    congratulation.setTextColor(Color.parseColor("#FFEEAA"));
    congratulation.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(32));
    width = RelativeLayout.LayoutParams.WRAP_CONTENT;
    height = KGGiftStore.realSize(52);
    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(width, height);
    lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The ABOVE rule points to the card's id, so the card must get its id from VTools before this
    // rule is added.
    lp3.addRule(RelativeLayout.ABOVE, card.getId());
    lp3.bottomMargin = KGGiftStore.realSize(20);
    addView(congratulation, lp3);
    congratulation.setText(UIUtil.getString(getContext(), "kg_gift_store__congratulations"));
    ImgLoader.load("android_asset://kg-gift-store/mysterystore/congratulations_bg.png")
        .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
          @Override
          public int[] getDivX(int w) {
            // The stretch region is one pixel at the middle, so the label's background grows only
            // there as the wrapped text widens. For example, a width of 101 gives divisions {50,
            // 51}.
            int m = w / 2;
            return new int[]{m, m + 1};
          }

          @Override
          public int[] getDivY(int h) {
            int m = h / 2;
            return new int[]{m, m + 1};
          }
        })
        .asDrawable().into(congratulation);

    // 跳转按钮
    TextView goBtn = new TextView(getContext());
    goBtn.setId(VTools.getId());
    goBtn.setSingleLine();
    goBtn.setTypeface(TypefaceUtil.getBoldTypeface());
    goBtn.setGravity(Gravity.CENTER);
    goBtn.setTextColor(Color.parseColor("#F7F3E6"));
    goBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
    width = KGGiftStore.realSize(170);
    height = KGGiftStore.realSize(52);
    RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(width, height);
    lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp4.addRule(RelativeLayout.BELOW, card.getId());

    lp4.topMargin = KGGiftStore.realSize(35);
    addView(goBtn, lp4);
    ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_blue.png")
        .asDrawable().into(goBtn);

    goBtn.setOnClickListener(this::onGoClicked);

    // The button's fixed 170 by 52 scaled box is passed in, so the localized text is fitted to
    // those bounds.
    TvUtil.autoFitText(goBtn, UIUtil.getString(getContext(), "kg_gift_store__taskcard_go"),
        lp4.width, lp4.height);
  }

  private void onGoClicked(View view) {
    closeCurrentWindow();
  }

  private void playFlipAnimation(RelativeLayout.LayoutParams lp2, ImageView card) {
    // Turns the card from 360 to 270 degrees about its centre, which is half of lp2's width and
    // height; for example, a 255 by 350 box pivots at 127.5, 175.
    FlipAnimation animation = new FlipAnimation(getContext(), 360, 270,
        lp2.width / 2f, lp2.height / 2f, 0f, false);
    animation.setDuration(800);
    // Fill-after keeps the card at its final turned state once the 800 ms run ends, instead of
    // snapping back.
    animation.setFillAfter(true);
    animation.setInterpolator(new AccelerateInterpolator());
    card.setAnimation(animation);
    animation.setListener(new FlipAnimation.FlipListener() {
      @Override
      public void onFlipHalfway(Animation animation) {
        // The face image is swapped at the halfway callback, so the card shows the discount
        // picture for the rest of the turn.
        ImgLoader.load(imageUrl).into(card);
      }

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }
}
