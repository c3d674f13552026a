/*
 * Builds the mystery store as cards, one per PackageGroup, each laid out in code with a banner,
 * name, gold price, position label, a nested RewardAdapter list, a price button, a times label and
 * a sold-out overlay. setData pads the groups to at least three and hands them to updateAllData.
 * bind fills a card from the group's first GiftPackage, or shows only the overlay when the group
 * has no gifts. It also wires taps on nested rows to onItemClick, which opens an item popup next
 * to the tapped row.
 */
package com.lorlabex.giftstore.impl.adapter.mysterystore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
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
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class MysteryStoreAdapter extends KGAdapter<MysteryStoreAdapter.MysteryHolder> {
    /**
     * Backing list returned by getData; onBindViewHolder reads it by position.
     */
    private List<PackageGroup> items;

    public MysteryStoreAdapter() {
        this.items = new ArrayList<>();
    }

    @NonNull
    @Override
    public MysteryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The root takes the activity from KGTools as its context, not the parent's, and the
        // holder constructor gives it its size and margin.
        RelativeLayout mysteryItem = new RelativeLayout(KGTools.getActivity());
        return new MysteryStoreAdapter.MysteryHolder(mysteryItem).setAdapter(this);
    }

    /**
     * Appends directly to the caller's groupData, so the padding stays on the passed object. One
     * group gets two new PackageGroups, and a second call on the same object adds none because the
     * size is already three. bind shows the sold-out mask for a padded group whose gifts list is
     * null or empty.
     */
    public void setData(ActivityInfo2 data) {
        // pad the list with empty groups so that at least three cells are shown
        if (data.groupData.size() < 3) {
            int count = 3 - data.groupData.size();

            while (count > 0) {
                --count;
                PackageGroup p = new PackageGroup();
                data.groupData.add(p);
            }
        }

        this.updateAllData(data.groupData);
    }

    @Override
    public void onBindViewHolder(@NonNull MysteryHolder holder, int position) {
        // The position also picks the card's label image in bind.
        holder.bind(items.get(position), position);
    }

    @Override
    public List<PackageGroup> getData() {
        return this.items;
    }

    public class MysteryHolder extends KGHolder<MysteryHolder> implements View.OnClickListener {
        private final RelativeLayout root;
        private final RelativeLayout cellLayout;
        private final RewardAdapter rewardAdapter;
        private final TextView descText;
        private final TextView titleText;
        private final ImageView iconImage;
        private final ImageView bgImage;
        private final TextView priceText;
        private final RelativeLayout soldOutMask;
        public final TextView actionButton;

        MysteryHolder(View item) {
            super(item);
            this.root = (RelativeLayout) item;
            // Card sizes are in scaled units: the root is 284 by 379, and the inner cellLayout is
            // 10 smaller each way, 274 by 369. The label image and sold-out mask are added to root
            // rather than cellLayout, so they are laid out against the full root.
            int margin = KGGiftStore.realSize(10.0F);
            int cellHeight = KGGiftStore.realSize(379.0F);
            int cellWidth = KGGiftStore.realSize(284.0F);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
            rootParams.leftMargin = KGGiftStore.realSize(20.0F);
            this.root.setLayoutParams(rootParams);
            Context context = item.getContext();
            Typeface boldTypeface = TypefaceUtil.getBoldTypeface();
            int width = cellWidth - margin;
            int height = cellHeight - margin;
            this.cellLayout = new RelativeLayout(context);
            this.cellLayout.setId(VTools.getId());
            RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(width, height);
            cellParams.addRule(12);
            cellParams.addRule(9);
            this.root.addView(this.cellLayout, cellParams);
            this.bgImage = new ImageView(context);
            // Each view gets an id from VTools before others reference it, because later rules
            // place the price text, list and button relative to these ids.
            this.bgImage.setId(VTools.getId());
            this.bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(254.0F), KGGiftStore.realSize(81.0F));
            bgParams.addRule(10);
            bgParams.addRule(14);
            bgParams.topMargin = margin;
            this.cellLayout.addView(this.bgImage, bgParams);
            this.titleText = new TextView(context);
            this.titleText.setId(VTools.getId());
            this.titleText.setIncludeFontPadding(false);
            this.titleText.setGravity(16);
            this.titleText.setPadding(KGGiftStore.realSize(4.0F), 0, KGGiftStore.realSize(4.0F), 0);
            this.titleText.setTextColor(Color.parseColor("#FFF8DF"));
            this.titleText.setShadowLayer(KGGiftStore.realSizeF(0.5F), KGGiftStore.realSizeF(0.5F), KGGiftStore.realSizeF(1.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
            // bind reads these params back as the bounds for fitting the group name, so changing
            // them changes the space the name is fitted into.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(169.0F), KGGiftStore.realSize(27.0F));
            titleParams.addRule(9);
            titleParams.addRule(10);
            titleParams.leftMargin = margin;
            titleParams.topMargin = margin;
            this.cellLayout.addView(this.titleText, titleParams);
            this.priceText = new TextView(context);
            this.priceText.setId(VTools.getId());
            this.priceText.setTypeface(TypefaceUtil.getBoldTypeface());
            this.priceText.setTextSize(0, KGGiftStore.realSizeF(20.0F));
            this.priceText.setTextColor(Color.parseColor("#FFF284"));
            this.priceText.setShadowLayer(KGGiftStore.realSizeF(0.5F), KGGiftStore.realSizeF(0.5F), KGGiftStore.realSizeF(1.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
            RelativeLayout.LayoutParams gemParams = new RelativeLayout.LayoutParams(-2, -2);
            // Positioned by two rules against the banner's id, so moving or resizing the banner
            // moves the price with it.
            gemParams.addRule(8, this.bgImage.getId());
            gemParams.addRule(5, this.bgImage.getId());
            gemParams.leftMargin = KGGiftStore.realSize(10.0F);
            gemParams.bottomMargin = KGGiftStore.realSize(2.0F);
            this.cellLayout.addView(this.priceText, gemParams);
            this.iconImage = new ImageView(context);
            this.iconImage.setId(VTools.getId());
            this.iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams numberIconLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(153.0F), KGGiftStore.realSize(120.0F));
            numberIconLp.addRule(10);
            numberIconLp.addRule(11);
            this.root.addView(this.iconImage, numberIconLp);
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setId(VTools.getId());
            int itemDecoHorizontal = KGGiftStore.realSize(5.0F);
            recyclerView.setPadding(itemDecoHorizontal, 0, itemDecoHorizontal, 0);
            recyclerView.setId(VTools.getId());
            // With no item animator, the updateAllData and notifyDataSetChanged pair in bind
            // redraws rows without animation. With clipToPadding off, rows still draw into the
            // side padding.
            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            recyclerView.setClipToPadding(false);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // The list sits below the banner, two margins narrower than the cell and 146 units
            // tall, just under three rows of 49.
            RelativeLayout.LayoutParams recyclerParams = new RelativeLayout.LayoutParams(width - (margin * 2), KGGiftStore.realSize(146.0F));
            recyclerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            recyclerParams.addRule(RelativeLayout.BELOW, bgImage.getId());
            cellLayout.addView(recyclerView, recyclerParams);
            // Row width removes the list's side padding and both margins from the cell width: at
            // unit scale, 274 - 2 * 5 - 2 * 10 = 244.
            int adapterWidth = width - itemDecoHorizontal * 2 - margin * 2;
            int adapterHeight = KGGiftStore.realSize(49.0F);

            this.rewardAdapter = new RewardAdapter(adapterWidth, adapterHeight);
            recyclerView.setAdapter(this.rewardAdapter);
            int buttonHeight = KGGiftStore.realSize(62.0F);
            this.actionButton = new TextView(context);
            this.actionButton.setId(VTools.getId());
            this.actionButton.setSingleLine();
            this.actionButton.setGravity(17);
            this.actionButton.setTextColor(Color.parseColor("#FF653808"));
            this.actionButton.setTypeface(boldTypeface);
            int buttonSidePadding = KGGiftStore.realSize(10.0F);
            this.actionButton.setPadding(buttonSidePadding, 0, buttonSidePadding, 0);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(245.0F), buttonHeight);
            buttonParams.topMargin = KGGiftStore.realSize(36.0F);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.BELOW, recyclerView.getId());
            buttonParams.rightMargin = margin + KGGiftStore.realSize(6.0F);
            this.cellLayout.addView(this.actionButton, buttonParams);
            this.actionButton.setOnClickListener(this);
            int descHeight = KGGiftStore.realSize(20.0F);
            this.descText = new TextView(context);
            this.descText.setId(VTools.getId());
            this.descText.setSingleLine();
            this.descText.setGravity(17);
            this.descText.setTextColor(Color.parseColor("#FFF3E6"));
            // Reusing the button's width and right margin keeps the times label directly under the
            // button.
            RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(buttonParams.width, descHeight);
            descParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            descParams.addRule(RelativeLayout.BELOW, this.actionButton.getId());
            descParams.rightMargin = buttonParams.rightMargin;
            this.cellLayout.addView(this.descText, descParams);

            this.soldOutMask = new RelativeLayout(context);
            this.soldOutMask.setId(VTools.getId());
            // The sold-out background and text are set once here; bind only toggles the mask's
            // visibility.
            ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/sale_out_bg.png").asDrawable().into(this.soldOutMask);
            TextView tvSoldOut = new TextView(context);
            tvSoldOut.setId(VTools.getId());
            tvSoldOut.setGravity(Gravity.CENTER);
            tvSoldOut.setTextColor(Color.parseColor("#17130B"));
            tvSoldOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(28.0F));
            tvSoldOut.setTypeface(TypefaceUtil.getBoldTypeface());
            RelativeLayout.LayoutParams tvSoldOutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvSoldOutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.soldOutMask.addView(tvSoldOut, tvSoldOutParams);
            tvSoldOut.setText(UIUtil.getString(context, "kg_gift_store__sold_out_new"));

            RelativeLayout.LayoutParams soldOutParams = new RelativeLayout.LayoutParams(width, height);
            soldOutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            soldOutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            this.root.addView(this.soldOutMask, soldOutParams);
        }

        /**
         * index is the row position reported by rewardAdapter, which holds the first package's
         * items, so it indexes that same list. The popup anchor is the row's window position moved
         * right by its width, its right edge: a row at x 100 with width 244 gives an anchor x of
         * 344.
         */
        private void onItemClick(PackageGroup data, KGHolder holder, View v, int index) {
            GiftPackage packageItem = data.gifts.get(0);
            GiftPackageItem rewardItem = packageItem.items.get(index);
            int[] location = new int[2];
            v.getLocationInWindow(location);
            location[0] += v.getWidth();
            GiftStoreUtils.showPopupWithCallback(KGTools.getActivityContentView(KGTools.getActivity()), location, rewardItem);
        }

        /**
         * A group with no gifts only shows the mask and returns, so the card under it keeps
         * whatever an earlier bind drew.
         */
        void bind(PackageGroup item, int idx) {
            if (item.gifts == null || item.gifts.isEmpty()) {
                this.soldOutMask.setVisibility(View.VISIBLE);
                return;
            }
            this.soldOutMask.setVisibility(View.GONE);
            GiftPackage packageItem = item.gifts.get(0);
            // Only the group's first GiftPackage is shown; its item list feeds the nested list
            // and, through onItemClick, the popup lookup.
            this.rewardAdapter.updateAllData(packageItem.items);
            this.rewardAdapter.notifyDataSetChanged();
            GiftStoreImages images = KGGiftStore.get().getConfig().images;
            // The second argument is the localized gold label followed by " +", passed with the
            // package's gold amount to formatThousands.
            String gold = GiftStoreUtils.formatThousands(packageItem.gold, UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__gold) + " +");
            this.priceText.setText(gold);
            // The label image follows the position: position 0 loads label_1.png and position 2
            // loads label_3.png, sized to the label view's layout params.
            ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/label_" + (idx + 1) + ".png").size(this.iconImage.getLayoutParams().width, this.iconImage.getLayoutParams().height).into(this.iconImage);
            // Paint sizes are set before each fit call so the title, button and times label start
            // from their base sizes of 20, 25 and 16 scaled units.
            this.titleText.getPaint().setTextSize(KGGiftStore.realSizeF(20.0F));
            ViewGroup.LayoutParams titleLp = this.titleText.getLayoutParams();
            TvUtil.autoFitTextWithNoPadding(this.titleText, item.name, titleLp.width, titleLp.height);
            // Background images come from the store config, each with a bundled asset as its
            // placeholder and error fallback.
            GiftImageLoader.loadImage(images.getBlackMysteryStoreTitleBg()).placeholder("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png").error("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png").asDrawable().into(this.titleText);
            this.actionButton.getPaint().setTextSize(KGGiftStore.realSizeF(25.0F));
            SpannableStringBuilder packagePrice = new SpannableStringBuilder(packageItem.getPriceSpannable());
            TvUtil.autoFitHtml(this.actionButton, packagePrice, this.actionButton.getLayoutParams().width, this.actionButton.getLayoutParams().height);
            GiftImageLoader.loadImage(images.getBlackMysteryStoreButtonBg()).placeholder("android_asset://kg-gift-store/sdk__small_btn.png").error("android_asset://kg-gift-store/sdk__small_btn.png").asDrawable().into(this.actionButton);
            this.descText.getPaint().setTextSize(KGGiftStore.realSize(16.0F));
            TvUtil.autoFitText(this.descText, packageItem.getTimesLabel(), this.descText.getLayoutParams().width, this.descText.getLayoutParams().height);
            GiftImageLoader.loadImage(images.getBlackMysteryStorePackageBg()).asDrawable().placeholder("android_asset://kg-gift-store/blackmysterystore/package_cell_bg.png").error("android_asset://kg-gift-store/blackmysterystore/package_cell_bg.png").into(this.cellLayout);
            GiftImageLoader.loadImage(item.getBannerId()).into(this.bgImage);
            // The listener is set on each bind and captures this group, so a row tap resolves
            // against the group now shown.
            this.rewardAdapter.setOnItemClickListener((holder, view, pos) -> MysteryHolder.this.onItemClick(item, holder, view, pos));
        }
    }
}
