/*
 * Shows the packages of a mystery store as fixed-size cards built in code. setStoreInfo stores the
 * store-wide info and loads its group list; each card then binds one PackageGroup but reads only
 * the first GiftPackage of that group. bind fills a discount badge from the store discount, the
 * gold amount, the title, the price button, the times label and several background images, and
 * feeds the package's items into a nested RewardAdapter list. bind dereferences storeInfo, so
 * setStoreInfo has to run before cards are bound. Tapping a reward row opens a popup for that
 * item, anchored at the row's right edge.
 */
package com.lorlabex.giftstore.impl.adapter.mysterystore2;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.TextStyleUtil;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.mysterystore.RewardAdapter;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * KGGiftStore
 * <p>
 * 说明: mystery store 内的礼包样式
 */
public class MysteryStoreAdapter extends KGAdapter<MysteryStoreAdapter.MysteryStoreHolder> {

    /**
     * Store-wide values shared by every card: discount feeds the badge text, and discountTheme
     * picks the badge image.
     */
    private ActivityInfo2 storeInfo;
    private List<PackageGroup> items = new ArrayList<>();

    @NonNull
    @Override
    public MysteryStoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MysteryStoreHolder(new RelativeLayout(KGTools.getActivity())).setAdapter(this);
    }

    public void setStoreInfo(ActivityInfo2 storeInfo) {
        // Assigned before the data update, so the field is current by the time the new groups are
        // bound; a null argument throws on groupData.
        this.storeInfo = storeInfo;
        updateAllData(storeInfo.groupData);
    }

    @Override
    public void onBindViewHolder(@NonNull MysteryStoreHolder holder, int position) {
        // Position indexes the list filled from storeInfo.groupData.
        holder.bind(items.get(position));
    }

    @Override
    public List<PackageGroup> getData() {
        return items;
    }

    public class MysteryStoreHolder extends KGHolder<MysteryStoreHolder> implements View.OnClickListener {

        private final RelativeLayout root;
        private final ImageView background;
        private final ImageView thumbnail;
        private final TextView titleText;
        private final TextView goldText;
        private final ImageView icon;
        private final TextView discountText;
        /**
         * One nested adapter per card, created once in the constructor and refilled on each bind.
         */
        private final RewardAdapter rewardAdapter;
        public final TextView buyButton;
        private final TextView bonusText;

        MysteryStoreHolder(@NonNull View itemView) {
            super(itemView);

            RelativeLayout.LayoutParams thumbnailLPs, titleLPs;
            RelativeLayout.LayoutParams discountTextLPs;

            // l is the inset of the background: the background is (w - l) by (h - l), pinned
            // bottom-right, which leaves an l-wide strip along the top and left that the badge
            // icon overhangs.
            int l = realSize(16);
            int h = realSize(391);
            int w = realSize(273);

            root = (RelativeLayout) itemView;
            root.setLayoutParams(new RelativeLayout.LayoutParams(w, h));

            Context ct = itemView.getContext();
            Typeface typeface = TypefaceUtil.getBoldTypeface();

            background = new ImageView(ct);
            background.setId(VTools.getId());
            background.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w - l, h - l);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            root.addView(background, param);

            thumbnail = new ImageView(ct);
            thumbnail.setId(VTools.getId());
            thumbnail.setPadding(realSize(1), realSize(1), realSize(1), 0);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            // The banner spans the background's width across its top; the padding leaves a 1 px
            // border on top and sides but none below.
            thumbnailLPs = new RelativeLayout.LayoutParams(w - l, realSize(83));
            thumbnailLPs.addRule(RelativeLayout.ALIGN_TOP, background.getId());
            thumbnailLPs.addRule(RelativeLayout.ALIGN_RIGHT, background.getId());
            root.addView(thumbnail, thumbnailLPs);

            titleText = new TextView(ct);
            titleText.setId(VTools.getId());
            titleText.setIncludeFontPadding(false);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setPadding(realSize(8), 0, 0, 0);
            titleText.setTextColor(Color.parseColor("#FFF8DF"));
            titleText.setShadowLayer(realSizeF(0.5f), realSizeF(0.5f), realSizeF(1), KGGiftStoreViewImpl.SHADOW_COLOR);
            // The left margin equals the badge size realSize(70), so the title starts where the
            // top-left badge ends.
            titleLPs = new RelativeLayout.LayoutParams(realSize(187), realSize(27));
            titleLPs.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleLPs.addRule(RelativeLayout.ALIGN_TOP, background.getId());
            titleLPs.leftMargin = realSize(70);
            titleLPs.topMargin = realSize(10);
            root.addView(titleText, titleLPs);

            goldText = new TextView(ct);
            goldText.setId(VTools.getId());
            goldText.setTypeface(TypefaceUtil.getBoldTypeface());
            goldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20f));
            goldText.setTextColor(Color.parseColor("#FFF284"));
            goldText.setShadowLayer(realSizeF(0.5f), realSizeF(0.5f), realSizeF(1), KGGiftStoreViewImpl.SHADOW_COLOR);
            // The gold amount is wrap-content and anchored to the banner's bottom-right corner, so
            // it sits over the banner.
            thumbnailLPs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            thumbnailLPs.addRule(RelativeLayout.ALIGN_BOTTOM, thumbnail.getId());
            thumbnailLPs.addRule(RelativeLayout.ALIGN_RIGHT, thumbnail.getId());
            thumbnailLPs.rightMargin = realSize(10);
            thumbnailLPs.bottomMargin = realSize(2);
            root.addView(goldText, thumbnailLPs);

            int sizeI = realSize(70);
            icon = new ImageView(ct);
            icon.setId(VTools.getId());
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iconLPs = new RelativeLayout.LayoutParams(sizeI, sizeI);
            iconLPs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconLPs.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            root.addView(icon, iconLPs);

            int discountPadding = realSize(14);
            discountText = new TextView(ct);
            discountText.setPadding(discountPadding, discountPadding, discountPadding, discountPadding);
            discountText.setGravity(Gravity.CENTER);
            discountText.setTextColor(Color.parseColor("#FFFFFF"));
            discountText.setTypeface(typeface);
            discountText.setShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // The negative spacing pulls the lines of a multi-line discount text closer together.
            discountText.setLineSpacing(-realSize(5), 1.0f);
            // The discount text covers the badge exactly, same size and same top-left; its padding
            // shrinks the area the text is fitted into to sizeI minus twice discountPadding per
            // side.
            discountTextLPs = new RelativeLayout.LayoutParams(sizeI, sizeI);
            discountTextLPs.addRule(RelativeLayout.ALIGN_LEFT, icon.getId());
            discountTextLPs.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
            root.addView(discountText, discountTextLPs);

            RecyclerView rewardList = new RecyclerView(ct);
            rewardList.setId(VTools.getId());
            int sizeRL = realSize(5);
            rewardList.setPadding(sizeRL, 0, sizeRL, sizeRL);
            rewardList.setId(VTools.getId());
            // With no item animator, the whole-list refresh on each bind redraws without change
            // animations.
            rewardList.setItemAnimator(null);
            rewardList.setHasFixedSize(true);
            rewardList.setClipToPadding(false);
            rewardList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rewardList.setLayoutManager(new LinearLayoutManager(ct, LinearLayoutManager.VERTICAL, false));
            // The list is as wide as the background and sits directly below the banner at a fixed
            // height.
            RelativeLayout.LayoutParams rewardListLPs = new RelativeLayout.LayoutParams(w - l, realSize(166));
            rewardListLPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rewardListLPs.addRule(RelativeLayout.BELOW, thumbnail.getId());
            root.addView(rewardList, rewardListLPs);

            int rewardListIH = realSize(49);
            // Rows are as wide as the list's content area, the list width minus the left and right
            // padding; for example a 257 px list with 5 px padding gives 247 px rows.
            rewardAdapter = new RewardAdapter(w - l - sizeRL * 2, rewardListIH);
            rewardList.setAdapter(rewardAdapter);

            int buyButtonH = realSize(62);
            buyButton = new TextView(ct);
            buyButton.setId(VTools.getId());
            buyButton.setSingleLine();
            buyButton.setGravity(Gravity.CENTER);
            buyButton.setTextColor(Color.parseColor("#FF653808"));
            buyButton.setTypeface(typeface);
            int buyButtonP = realSize(10);
            buyButton.setPadding(buyButtonP, 0, buyButtonP, 0);
            // The buy button is pinned to the right with a realSize(6) margin, realSize(20) below
            // the reward list; the holder is its click listener.
            RelativeLayout.LayoutParams buyButtonLPs = new RelativeLayout.LayoutParams(realSize(245), buyButtonH);
            buyButtonLPs.topMargin = realSize(20);
            buyButtonLPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buyButtonLPs.addRule(RelativeLayout.BELOW, rewardList.getId());
            buyButtonLPs.rightMargin = realSize(6);
            root.addView(buyButton, buyButtonLPs);
            buyButton.setOnClickListener(this);

            int timesTextH = realSize(20);
            bonusText = new TextView(ct);
            bonusText.setId(VTools.getId());
            bonusText.setSingleLine();
            bonusText.setGravity(Gravity.CENTER);
            bonusText.setTextColor(Color.parseColor("#FFF3E6"));
            bonusText.setTypeface(TypefaceUtil.getRegularTypeface());
            // Same width and right margin as the buy button, so the bonus line is centered under
            // it.
            RelativeLayout.LayoutParams timesTextLPs = new RelativeLayout.LayoutParams(buyButtonLPs.width, timesTextH);
            timesTextLPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            timesTextLPs.addRule(RelativeLayout.BELOW, buyButton.getId());
            timesTextLPs.topMargin = realSize(10);
            timesTextLPs.rightMargin = buyButtonLPs.rightMargin;
            root.addView(bonusText, timesTextLPs);
        }

        /**
         * Runs when a reward row is tapped; position indexes gift.items of the group's first gift,
         * the same list bind gives to rewardAdapter.
         */
        private void onRewardClicked(PackageGroup group, KGHolder holder, View itemView, int position) {

            GiftPackage gift = group.gifts.get(0);
            int[] location = new int[2];
            // Window coordinates of the tapped row; adding its width moves the anchor to the row's
            // right edge, so a row at x 40 and 247 wide anchors the popup at x 287.
            itemView.getLocationInWindow(location);
            location[0] += itemView.getWidth();
            GiftStoreUtils.showPopupWithCallback(KGTools.getActivityContentView(KGTools.getActivity()), location, gift.items.get(position));
        }

        void bind(PackageGroup group) {

            // Only the first gift is shown, so the group needs at least one gift or get(0) throws.
            GiftPackage gift = group.gifts.get(0);
            rewardAdapter.updateAllData(gift.items);
            // The whole nested list is refreshed, because every item may differ from the group
            // this recycled card showed before.
            rewardAdapter.notifyDataSetChanged();

            GiftStoreImages images = KGGiftStore.get().getConfig().images;

            // The fit starts from size 20 on each bind; the "off" part of the discount text is
            // drawn at 90% size before the text is fitted into the badge box.
            discountText.getPaint().setTextSize(realSizeF(20));
            ViewGroup.LayoutParams params = discountText.getLayoutParams();
            SpannableString text = new SpannableString(GiftStoreUtils.getDiscountText(storeInfo.discount, true));
            TextStyleUtil.setSpanOnText(text, "off", new RelativeSizeSpan(0.9f));
            TvUtil.autoFitMoreLineHtml(discountText, text, params.width, params.height);

            CharSequence gold = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__gold);
            // The amount is formatted together with the localized gold label followed by " +".
            String goldText = GiftStoreUtils.formatThousands(gift.gold, gold + " +");
            this.goldText.setText(goldText);

            // The badge image is looked up in the configured image map under "mystery_store_" plus
            // the store's discountTheme; the bundled asset is shown while it loads and if it
            // fails.
            GiftImageLoader.loadImage((String) images.getImages().get("mystery_store_" + storeInfo.discountTheme))
                    .placeholder("android_asset://kg-gift-store/mysterystore/package_discount.png")
                    .error("android_asset://kg-gift-store/mysterystore/package_discount.png")
                    .size(icon.getLayoutParams().width,
                            icon.getLayoutParams().height)
                    .into(icon);

            titleText.getPaint().setTextSize(realSizeF(20));
            ViewGroup.LayoutParams titlePs = titleText.getLayoutParams();
            // The group name is fitted from size 20 into the title box; the title background image
            // is then loaded as the text view's drawable.
            TvUtil.autoFitTextWithNoPadding(titleText, group.name, titlePs.width, titlePs.height);
            GiftImageLoader.loadImage(images.getMysteryStoreTitleBg())
                    .placeholder("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                    .error("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                    .asDrawable()
                    .into(titleText);

            buyButton.getPaint().setTextSize(realSizeF(25));
            // The price text is copied into a builder so the fitted text keeps the spans from
            // getPriceSpannable.
            CharSequence priceSpan = gift.getPriceSpannable();
            SpannableStringBuilder spb = new SpannableStringBuilder(priceSpan);
            TvUtil.autoFitHtml(buyButton, spb, buyButton.getLayoutParams().width, buyButton.getLayoutParams().height);
            GiftImageLoader.loadImage(images.getMysteryStoreButtonBg())
                    .placeholder("android_asset://kg-gift-store/sdk__small_btn.png")
                    .error("android_asset://kg-gift-store/sdk__small_btn.png")
                    .asDrawable()
                    .into(buyButton);

            bonusText.getPaint().setTextSize(realSize(16));
            // The times label of the first gift is fitted into the single-line box under the buy
            // button.
            TvUtil.autoFitText(bonusText, gift.getTimesLabel(), bonusText.getLayoutParams().width, bonusText.getLayoutParams().height);

            GiftImageLoader.loadImage(images.getMysteryStorePackageBg())
                    .placeholder("android_asset://kg-gift-store/mysterystore/package_cell_bg.png")
                    .error("android_asset://kg-gift-store/mysterystore/package_cell_bg.png")
                    .into(background);

            // The banner id is resolved to a URL for loading and also passed as the image's custom
            // key.
            String bannerId = group.getBannerId();
            ImgLoader.load(ResourceUrlCache.resolveUrl(bannerId))
                     .setCustomKey(bannerId)
                     .into(thumbnail);
            // The click listener is set again on every bind so it captures the group this card now
            // shows; a recycled card would otherwise open popups for its previous group.
            rewardAdapter.setOnItemClickListener((holder, itemView, position) -> onRewardClicked(group, holder, itemView, position));
        }
    }
}
