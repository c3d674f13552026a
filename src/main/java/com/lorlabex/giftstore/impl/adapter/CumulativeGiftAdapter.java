/*
 * A RecyclerView adapter that shows cumulative-purchase gift packages in one of two row layouts,
 * chosen per package. getItemViewType marks a package as the 0x1000 type when any of its items has
 * a non-empty rates list, and onCreateViewHolder turns that type into a RandomViewHolder. Every
 * other type becomes a CumulativeViewHolder. Each holder builds its whole view tree in code in its
 * constructor and fills it for one package in bind. All holders share the adapter's scale,
 * sourceTag, storeInfo and the decoded goldIcon bitmap. Rows come from the list that getData
 * returns, so whatever the caller puts in that list is what gets classified and bound.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.RewardItem;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.TextStyleUtil;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.animation.LayoutUtil;
import com.lorlabex.giftstore.impl.views.ShadowTextView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic type is the base RecyclerView.ViewHolder because this adapter returns two unrelated
 * holder classes. onBindViewHolder tells them apart with instanceof checks.
 */
public class CumulativeGiftAdapter extends KGAdapter<RecyclerView.ViewHolder> {

    /**
     * The multiplier applied after KGGiftStore's real-size conversion in every scaledSize and
     * scaledSizeF call. It is fixed in the constructor, so every holder made by this adapter is
     * laid out at the same scale.
     */
    private final float scale;
    /**
     * Text placed in front of the progress suffix in each holder's bind. It is read when a row
     * binds, so changing it affects only rows bound afterwards.
     */
    private String sourceTag;
    /**
     * Decoded once per adapter and shared by every holder. It is drawn as the leading ImageSpan on
     * the buy button when a package has no purchases left.
     */
    private Bitmap goldIcon;
    /**
     * getData hands out this same list object, not a copy. Any change made through it is what
     * getItemViewType and onBindViewHolder read by position.
     */
    private List<GiftPackage> dataList = new ArrayList<>();
    /**
     * The source of the "discount_new" image URL that both holders load into their discount badge.
     */
    private ActivityInfo2 storeInfo;

    public CumulativeGiftAdapter(ActivityInfo2 storeInfo, float scale) {
        this.storeInfo = storeInfo;
        this.scale = scale;
        // The asset is decoded at 24x24 scaled units and then rescaled to 22x22. This runs in the
        // constructor, so scale must already be assigned, which the line above does.
        goldIcon = LayoutUtil.scaleBitmap(ImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__taskcard_left_completed.png", null, scaledSizeF(24), scaledSizeF(24)), scaledSizeF(22), scaledSizeF(22));
    }

    /**
     * Same as scaledSize, but goes through KGGiftStore.realSizeF. The product is cast to int,
     * which truncates: a product of 33.7 gives 33.
     */
    protected int scaledSizeF(float size) {
        return (int) (KGGiftStore.realSizeF(size) * scale);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Converts a design size with KGGiftStore.realSize, then multiplies by scale and truncates.
     * For example, if realSize(100) returned 150 and scale were 0.5, the result would be 75.
     */
    protected int scaledSize(float size) {
        return (int) (KGGiftStore.realSize(size) * scale);
    }

    /**
     * Returns the live backing list that position lookups in this adapter use.
     */
    @Override
    public List<GiftPackage> getData() {
        return dataList;
    }

    /**
     * Picks the layout for a row. The random layout is used as soon as one item of the package
     * carries at least one rate entry.
     */
    @Override
    public int getItemViewType(int position) {
        // A position beyond the list falls through to the inherited type instead of throwing.
        if (this.dataList.size() > position) {
            GiftPackage giftPackage = this.dataList.get(position);
            if (giftPackage.items != null && giftPackage.items.size() > 0) {
                for (GiftPackageItem item : giftPackage.items) {
                    if (item.getRates() != null && item.getRates().size() > 0) {
                        // 0x1000 (4096) is the only value onCreateViewHolder checks for. For
                        // example, a package with items [A, B] where only B has rates returns
                        // 0x1000 when the loop reaches B.
                        return 0x1000;
                    }
                }
            }
        }

        // Packages with null or empty items, or with no rated item, get whatever the base adapter
        // returns, and onCreateViewHolder maps that to the cumulative layout.
        return super.getItemViewType(position);
    }

    /**
     * Both holders bind the package at this position, together with the current sourceTag. Holders
     * of any other class are left untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CumulativeViewHolder) {
            ((CumulativeViewHolder) holder).bind(this.dataList.get(position), sourceTag);
        } else if (holder instanceof RandomViewHolder) {
            ((RandomViewHolder) holder).bind(this.dataList.get(position), sourceTag);
        }
    }

    /**
     * The row size has to be fixed before the holder is built, because each holder constructor
     * reads the root's layout params to size its content.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row root is a RelativeLayout, and both holder constructors cast itemView back to
        // RelativeLayout on that basis.
        RelativeLayout itemView = new RelativeLayout(parent.getContext());
        KGHolder holder;
        if (viewType == 0x1000) {
            // The random row is 809x273 design units, taller than the cumulative row's 807x159
            // because it stacks a fixed-reward panel and a random-reward panel.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(scaledSize(809), scaledSize(273)));
            holder = new RandomViewHolder(itemView);
        } else {
            itemView.setLayoutParams(new RecyclerView.LayoutParams(scaledSize(807), scaledSize(159)));
            holder = new CumulativeViewHolder(itemView);
        }
        // setAdapter is chained here, and its return value is cast to RecyclerView.ViewHolder,
        // which works because both holder classes extend KGHolder.
        return (RecyclerView.ViewHolder) holder.setAdapter(this);
    }

    /**
     * The row used for packages with a rated item. It shows the fixed rewards and the random
     * rewards in two stacked horizontal lists, plus a buy column on the right.
     */
    public class RandomViewHolder extends KGHolder<RandomViewHolder> implements View.OnClickListener {

        private final ShadowTextView titleText;
        private final RelativeLayout.LayoutParams titleParams;
        private final TextView limitText;
        private final TextView progressText;
        private final ShadowTextView buyButton;
        private final ShadowTextView goldCountText;
        private final CountAdapter rewardAdapter;
        private final SimpleGiftAdapter randomAdapter;
        /**
         * The first item in the bound package whose rates are non-empty. Its rates fill the random
         * list, it is left out of the fixed list, and the info mark's popup uses it.
         */
        private GiftPackageItem selectedItem;

        public RandomViewHolder(View itemView) {
            super(itemView);

            // Relies on onCreateViewHolder having already set the RecyclerView.LayoutParams.
            // Without them, params would be null and the size reads below would fail.
            RelativeLayout root = (RelativeLayout) itemView;
            ViewGroup.LayoutParams params = root.getLayoutParams();
            RelativeLayout contentLayout = new RelativeLayout(itemView.getContext());
            // The content is 7 real units shorter than the row and pinned to the bottom, which
            // leaves a strip at the top for the discount badge added later.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params.width, params.height - KGGiftStore.realSize(7));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            root.addView(contentLayout, layoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_random_bg.png").asDrawable().into(contentLayout);

            // The badge is added to root rather than contentLayout, so it can reach into the top
            // strip that contentLayout leaves free.
            ImageView discountBgView = new ImageView(itemView.getContext());
            discountBgView.setId(VTools.getId());
            discountBgView.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(84), scaledSize(53));
            layoutParams.topMargin = scaledSizeF(2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            root.addView(discountBgView, layoutParams);
            // The image is remote when storeInfo provides a URL. The bundled discount background
            // is shown while it loads and if loading fails.
            GiftImageLoader.loadImage(storeInfo.getImageUrl("discount_new"))
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .into(discountBgView);

            // Shortens the title gradient by 10 scaled units relative to the badge height.
            int offsetY = scaledSize(10);
            titleText = new ShadowTextView(itemView.getContext());
            titleText.setId(VTools.getId());
            titleText.setGravity(Gravity.CENTER);
            titleText.setSingleLine();
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(16));
            titleText.setTypeface(TypefaceUtil.getBoldTypeface());
            titleText.setTextColor(Color.rgb(255, 185, 110));
            titleText.setShadow(0.5f, 0.5f, scaledSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // layoutParams still holds the badge's params at this point, so the title gets the
            // badge's exact size. The ALIGN_LEFT and ALIGN_TOP rules then lay it directly over the
            // badge. Reassigning layoutParams before this line would break that.
            titleParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
            titleParams.addRule(RelativeLayout.ALIGN_LEFT, discountBgView.getId());
            titleParams.addRule(RelativeLayout.ALIGN_TOP, discountBgView.getId());
            root.addView(titleText, titleParams);
            int[] gradientColors = {Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] colorSteps = {0.0f, 0.3f};
            // The vertical gradient runs from 0 to the badge height minus offsetY, with colour
            // stops at 0 and 0.3. If the scaled height were 53, the line would span 43 px: pale
            // yellow blends into orange by about 12.9 px, and CLAMP keeps orange below that.
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, titleParams.height - offsetY, gradientColors, colorSteps, Shader.TileMode.CLAMP);
            titleText.setKgShader(linearGradient);

            // The top band of the content. It needs an id because fixedLayout is placed BELOW it.
            RelativeLayout titleLayout = new RelativeLayout(itemView.getContext());
            titleLayout.setId(VTools.getId());
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledSize(50));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLayout.addView(titleLayout, layoutParams);

            progressText = new TextView(itemView.getContext());
            progressText.setId(VTools.getId());
            progressText.setSingleLine();
            progressText.setTextColor(Color.parseColor("#F0E7C9"));
            progressText.setGravity(Gravity.LEFT);
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(22));
            // The progress line gets a fixed 620x26 box. bind fits the styled text into exactly
            // these dimensions.
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(620), scaledSize(26));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = scaledSize(20);
            titleLayout.addView(progressText, layoutParams);

            // The fixed-reward panel is 595x104 design units, directly under the 50-unit title
            // band. The 595 width matters again when the buy column's width is computed.
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(595), scaledSize(104));
            layoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = scaledSize(6);
            RelativeLayout fixedLayout = new RelativeLayout(itemView.getContext());
            fixedLayout.setId(VTools.getId());
            contentLayout.addView(fixedLayout, layoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_prop_bg.png").asDrawable().into(fixedLayout);

            TextView textView = new TextView(itemView.getContext());
            textView.setId(VTools.getId());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(18));
            // The panel heading comes from a string resource looked up through the current
            // activity.
            textView.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_purchase_fixed_rewards_string"));
            textView.setTextColor(Color.parseColor("#FFC4D2DF"));
            textView.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, scaledSize(35));
            layoutParams.leftMargin = scaledSize(20);
            fixedLayout.addView(textView, layoutParams);

            // A horizontal, non-animated list with no overscroll glow. setHasFixedSize tells
            // RecyclerView that content changes won't resize the list itself.
            RecyclerView rewardList = new RecyclerView(itemView.getContext());
            rewardList.setId(VTools.getId());
            rewardList.setHasFixedSize(true);
            rewardList.setItemAnimator(null);
            rewardList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            rewardList.setLayoutManager(layoutManager);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(595), scaledSize(63));
            layoutParams.leftMargin = scaledSize(10);
            layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
            fixedLayout.addView(rewardList, layoutParams);
            // Each cell in the fixed-reward list is 63x63 scaled units, matching the list height.
            rewardAdapter = new CountAdapter(scaledSize(63), scaledSize(63));
            rewardList.setAdapter(rewardAdapter);
            rewardAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View itemView, int position) {
                    // The item is read from the clicked cell's own adapter data, not from the
                    // package. Only GiftPackageItem entries open the tips popup.
                    KGAdapter<?> adapter = holder.getAdapter();
                    if (adapter instanceof CountAdapter) {
                        Object item = adapter.getData().get(position);
                        if (item instanceof GiftPackageItem) {
                            GiftPackageItem rewardItem = (GiftPackageItem) item;
                            int[] location = new int[2];
                            itemView.getLocationInWindow(location);
                            // The popup is anchored at the cell's top-right corner in window
                            // coordinates: the left x plus the width, with the top y unchanged.
                            location[0] = location[0] + itemView.getWidth();
                            Activity activity = KGTools.getActivity();
                            GiftStoreUtils.showPopupWithTips(KGTools.getActivityContentView(activity), location, rewardItem, false, true);
                        }
                    }
                }
            });

            // The random-reward panel has the same 595x104 size as the fixed one and is stacked
            // directly below it, so both lists line up.
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(595), scaledSize(104));
            layoutParams.addRule(RelativeLayout.BELOW, fixedLayout.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = scaledSize(6);
            RelativeLayout randomLayout = new RelativeLayout(itemView.getContext());
            randomLayout.setId(VTools.getId());
            contentLayout.addView(randomLayout, layoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_random_item_bg.png").asDrawable().into(randomLayout);

            textView = new TextView(itemView.getContext());
            textView.setId(VTools.getId());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(18));
            textView.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_purchase_random_rewards_string"));
            textView.setTextColor(Color.parseColor("#FFFFF4C9"));
            textView.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, scaledSize(35));
            layoutParams.leftMargin = scaledSize(20);
            randomLayout.addView(textView, layoutParams);

            rewardList = new RecyclerView(itemView.getContext());
            rewardList.setId(VTools.getId());
            rewardList.setHasFixedSize(true);
            rewardList.setItemAnimator(null);
            rewardList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            rewardList.setLayoutManager(layoutManager);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(595), scaledSize(63));
            layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = scaledSize(10);
            randomLayout.addView(rewardList, layoutParams);
            // The random list's cells are also 63x63. Its data is replaced in bind with the rates
            // of selectedItem.
            randomAdapter = new SimpleGiftAdapter(scaledSize(63), scaledSize(63), true);
            randomAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View itemView, int position) {
                    KGAdapter<?> adapter = holder.getAdapter();
                    if (adapter instanceof SimpleGiftAdapter) {
                        Object item = adapter.getData().get(position);
                        // Entries of the random list are expected to be RewardItem objects.
                        // Anything else is ignored, and a RewardItem opens the gift popup instead
                        // of the tips popup.
                        if (item instanceof RewardItem) {
                            RewardItem rewardItem = (RewardItem) item;
                            int[] location = new int[2];
                            itemView.getLocationInWindow(location);
                            location[0] = location[0] + itemView.getWidth();
                            Activity activity = KGTools.getActivity();
                            GiftStoreUtils.showGiftPopup(KGTools.getActivityContentView(activity), location, rewardItem);
                        }
                    }
                }
            });
            rewardList.setAdapter(randomAdapter);

            // An exclamation mark pinned to the top-right corner of the random panel.
            ImageView signView = new ImageView(itemView.getContext());
            signView.setId(VTools.getId());
            signView.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(52), scaledSize(52));
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, randomLayout.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, randomLayout.getId());
            // The negative margins push the mark 11 units above and 6 units right of the panel's
            // corner, so it overhangs the panel edge.
            layoutParams.topMargin = -scaledSize(11);
            layoutParams.rightMargin = -scaledSize(6);
            contentLayout.addView(signView, layoutParams);
            signView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the first bind, selectedItem is null and the tap does nothing. After
                    // a bind, it shows tips for the item that supplied the random rates.
                    if (selectedItem != null) {
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        location[0] = location[0] + v.getWidth();
                        Activity activity = KGTools.getActivity();
                        GiftStoreUtils.showPopupWithTips(KGTools.getActivityContentView(activity), location, selectedItem, false, true);
                    }
                }
            });
            ImgLoader.load("android_asset://kg-gift-store/sdk__exclamation_square_mark.png").into(signView);

            // The buy column takes whatever width the 595-unit reward panels leave. For example,
            // with scale 1 and realSize returning its input, 809 - 595 gives 214.
            int normalWidth = params.width - scaledSize(595);
            RelativeLayout buyLayout = new RelativeLayout(itemView.getContext());
            // The column is 220 units tall and anchored bottom-right, so it covers both reward
            // panels and leaves the top band clear.
            layoutParams = new RelativeLayout.LayoutParams(normalWidth, scaledSizeF(160 + 60));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.addView(buyLayout, layoutParams);

            buyButton = new ShadowTextView(itemView.getContext());
            buyButton.setTypeface(TypefaceUtil.getBoldTypeface());
            buyButton.setId(VTools.getId());
            buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(22));
            buyButton.setGravity(Gravity.CENTER);
            buyButton.setSingleLine();
            // The holder is its own click listener. The buy button is disabled in bind when no
            // purchases remain, so taps on it then never arrive here.
            buyButton.setOnClickListener(this);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(160), scaledSize(49));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            buyLayout.addView(buyButton, layoutParams);

            goldCountText = new ShadowTextView(itemView.getContext());
            goldCountText.setId(VTools.getId());
            goldCountText.setGravity(Gravity.CENTER);
            goldCountText.setSingleLine();
            goldCountText.setTypeface(TypefaceUtil.getBoldTypeface());
            goldCountText.setTextColor(Color.parseColor("#FBEDBB"));
            goldCountText.setShadow(0.5f, 0.5f, scaledSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            goldCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(18));
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, scaledSizeF(31));
            // The gold amount sits above the button, centred horizontally. It needs an id so the
            // gold icon can be placed relative to it.
            layoutParams.addRule(RelativeLayout.ABOVE, buyButton.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buyLayout.addView(goldCountText, layoutParams);

            ImageView goldImage = new ImageView(itemView.getContext());
            goldImage.setScaleType(ImageView.ScaleType.FIT_XY);
            goldImage.setBackground(null);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(31), scaledSize(31));
            // The icon sits left of the amount with its bottom edge aligned, so it follows the
            // centred text as the text's width changes.
            layoutParams.addRule(RelativeLayout.LEFT_OF, goldCountText.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, goldCountText.getId());
            buyLayout.addView(goldImage, layoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").size(layoutParams.width, layoutParams.height).into(goldImage);

            limitText = new TextView(itemView.getContext());
            limitText.setId(VTools.getId());
            limitText.setTextColor(Color.parseColor("#FFF69D33"));
            limitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(15));
            limitText.setGravity(Gravity.CENTER);
            // The limit line spans the full column width under the button. bind fits its text into
            // that width.
            layoutParams = new RelativeLayout.LayoutParams(normalWidth, scaledSize(31));
            layoutParams.addRule(RelativeLayout.BELOW, buyButton.getId());
            buyLayout.addView(limitText, layoutParams);
        }

        /**
         * Fills the row for one package. It sets the random and fixed lists first, then the
         * progress line, gold amount, buy button state, limit text and discount title.
         */
        public void bind(GiftPackage data, String sourceTag) {
            Activity activity = KGTools.getActivity();
            // Takes the first item with non-empty rates and stops. A second rated item in the same
            // package stays in the fixed list.
            if (data.items != null && data.items.size() > 0) {
                for (GiftPackageItem item : data.items) {
                    if (item.getRates() != null && item.getRates().size() > 0) {
                        // The assignment replaces the selection from any earlier bind of this
                        // reused holder, but only when a rated item is found.
                        selectedItem = item;
                        randomAdapter.updateAllData(item.getRates());
                        randomAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            // Example: items [A, B, C] where B has rates. The random list shows B's rates and the
            // fixed list shows [A, C].
            List<GiftPackageItem> packAges;
            if (selectedItem != null && data.items != null) {
                packAges = new ArrayList<>(data.items);
                // The removal works on a copy, so the package's own items list keeps all entries
                // for other code that reads it.
                packAges.remove(selectedItem);
            } else {
                packAges = data.items;
            }
            rewardAdapter.updateAllData(packAges);
            rewardAdapter.notifyDataSetChanged();

            // The suffix reads as full-width parentheses around the progress label, "+", and the
            // score. Example: a score of 30 gives "（label+30）" after the sourceTag.
            String text = "（" + UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_progress") + "+" + data.score + "）";
            SpannableString spanString = new SpannableString(sourceTag + text);
            // Spans are attached through the suffix text and then through "+score" alone, so the
            // score part gets its own colour on top of the suffix styling.
            TextStyleUtil.setSpanOnText(spanString, text, new RelativeSizeSpan(0.8f));
            TextStyleUtil.setSpanOnText(spanString, text, new ForegroundColorSpan(Color.parseColor("#FFDECDA6")));
            TextStyleUtil.setSpanOnText(spanString, "+" + data.score, new ForegroundColorSpan(Color.parseColor("#FF4CBF69")));
            ViewGroup.LayoutParams layoutParams = progressText.getLayoutParams();
            // The paint size is reset to 22 scaled units on every bind. Each fit then starts from
            // the same size, whatever an earlier bind of this reused view left behind.
            progressText.getPaint().setTextSize(scaledSize(22));
            TvUtil.autoFitHtml(progressText, spanString, layoutParams.width, layoutParams.height);

            // The gold amount is formatted in thousands with a "+" passed to formatThousands.
            goldCountText.setText(GiftStoreUtils.formatThousands(data.gold, "+"));

            Spannable buyPrice;
            String limitTime;
            // times is the remaining purchase count. Any value above zero enables buying, and zero
            // or less switches to the purchased state.
            if (data.times > 0) {
                buyButton.setTextColor(Color.parseColor("#FF653808"));
                buyButton.setEnabled(true);
                buyPrice = data.getPriceSpannable();
                // The remaining count is formatted into the limit string from resources.
                limitTime = StrUtil.formatStr(UIUtil.getString(activity, "kg_gift_store__cumulative_limit_pay"), data.times);
                ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_buy_bg.png").asDrawable().into(buyButton);
            } else {
                buyButton.setTextColor(Color.parseColor("#FFD3CFBF"));
                buyButton.setEnabled(false);
                // The shared goldIcon is drawn as an image span aligned to the text baseline.
                ImageSpan imageSpan = new ImageSpan(activity, goldIcon, DynamicDrawableSpan.ALIGN_BASELINE);
                buyPrice = new SpannableString("  " + UIUtil.getString(activity, "kg_gift_store__optional_purchased"));
                // The span covers index 0 to 1, so the first of the two leading spaces is drawn as
                // the icon and the second keeps a gap before the label.
                buyPrice.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(buyButton);
                limitTime = "";
            }

            layoutParams = buyButton.getLayoutParams();
            buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(25));
            // The text is fitted into the button's box with 3 scaled units taken off the width,
            // starting from 25 scaled units.
            TvUtil.autoFitHtml(buyButton, buyPrice, (float) (layoutParams.width - scaledSize(3)), (float) layoutParams.height);

            layoutParams = limitText.getLayoutParams();
            limitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(16));
            // In the purchased state, limitTime is empty, so the line under the button shows
            // nothing.
            TvUtil.autoFitText(limitText, limitTime, layoutParams.width, layoutParams.height);

            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(20));
            // The badge shows the discount followed by "%", fitted into the badge-sized title box
            // and starting from 20 scaled units.
            TvUtil.autoFitText(titleText, data.discount + "%", titleParams.width, titleParams.height);
        }

        /**
         * Button taps go to the adapter's item click, as in the other holders.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }

    /**
     * The row used for packages without rated items. It has one taller horizontal reward list
     * along the bottom-left and the same buy column on the right.
     */
    public class CumulativeViewHolder extends KGHolder<CumulativeViewHolder> implements View.OnClickListener {

        private final ShadowTextView titleText;
        private final RelativeLayout.LayoutParams titleParams;
        private final TextView limitText;
        private final TextView progressText;
        private final ShadowTextView buyButton;
        private final ShadowTextView goldCountText;
        private final CountAdapter rewardAdapter;

        public CumulativeViewHolder(@NonNull View itemView) {
            super(itemView);

            RelativeLayout root = (RelativeLayout) itemView;
            ViewGroup.LayoutParams params = root.getLayoutParams();
            RelativeLayout contentLayout = new RelativeLayout(itemView.getContext());
            // The content is inset from the top by 7 real units, as in the random row, so the
            // root-level discount badge can overlap the top strip.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params.width, params.height - KGGiftStore.realSize(7));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            root.addView(contentLayout, layoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_bg.png").asDrawable().into(contentLayout);

            // The badge is built the same way as in RandomViewHolder, over the top-right corner of
            // the row.
            ImageView discountBgView = new ImageView(itemView.getContext());
            discountBgView.setId(VTools.getId());
            discountBgView.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(84), scaledSize(53));
            layoutParams.topMargin = scaledSizeF(2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            root.addView(discountBgView, layoutParams);
            GiftImageLoader.loadImage(storeInfo.getImageUrl("discount_new"))
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .into(discountBgView);

            int offsetY = scaledSize(10);
            titleText = new ShadowTextView(itemView.getContext());
            titleText.setId(VTools.getId());
            titleText.setGravity(Gravity.CENTER);
            titleText.setSingleLine();
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(16));
            titleText.setTypeface(TypefaceUtil.getBoldTypeface());
            titleText.setTextColor(Color.rgb(255, 185, 110));
            titleText.setShadow(0.5f, 0.5f, scaledSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // layoutParams still refers to the badge here, so the title takes the badge's size and
            // is laid over it.
            titleParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
            titleParams.addRule(RelativeLayout.ALIGN_LEFT, discountBgView.getId());
            titleParams.addRule(RelativeLayout.ALIGN_TOP, discountBgView.getId());
            root.addView(titleText, titleParams);
            int[] gradientColors = {Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] colorSteps = {0.0f, 0.3f};
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, titleParams.height - offsetY, gradientColors, colorSteps, Shader.TileMode.CLAMP);
            titleText.setKgShader(linearGradient);

            // This band has no id, unlike the random row's band, because nothing in this row is
            // positioned relative to it.
            RelativeLayout titleLayout = new RelativeLayout(itemView.getContext());
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledSize(50));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLayout.addView(titleLayout, layoutParams);

            progressText = new TextView(itemView.getContext());
            progressText.setId(VTools.getId());
            progressText.setSingleLine();
            progressText.setTextColor(Color.parseColor("#F0E7C9"));
            progressText.setGravity(Gravity.LEFT);
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(22));
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(620), scaledSize(26));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = scaledSize(20);
            titleLayout.addView(progressText, layoutParams);

            // The single reward list is anchored to the bottom-left of the content rather than
            // placed below the title band.
            RecyclerView recyclerView = new RecyclerView(itemView.getContext());
            recyclerView.setId(VTools.getId());
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // The list height is 63 + 20 + 26 = 109 design units, and the buy column below uses
            // the same 109 for its height.
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(595), scaledSize(63 + 20 + 26));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = scaledSize(15);
            contentLayout.addView(recyclerView, layoutParams);
            // Cells here are 61 wide and 109 tall, filling the list's full height.
            rewardAdapter = new CountAdapter(scaledSize(61), scaledSize(109));
            recyclerView.setAdapter(rewardAdapter);
            rewardAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View itemView, int position) {
                    // The package is looked up from the adapter's dataList by this holder's layout
                    // position. The reward at the tapped cell position then comes from that
                    // package's items.
                    GiftPackage giftPackage = dataList.get(getLayoutPosition());
                    int[] location = new int[2];
                    itemView.getLocationInWindow(location);
                    location[0] = location[0] + itemView.getWidth();
                    Activity activity = KGTools.getActivity();
                    // The popup goes to the cell's top-right corner for the item at the same index
                    // in giftPackage.items that the inner list was filled from in bind.
                    GiftStoreUtils.showPopupWithCallback(KGTools.getActivityContentView(activity), location, giftPackage.items.get(position));
                }
            });

            // This must run while layoutParams still holds the list's params. It leaves the row
            // width minus 595 scaled units for the buy column.
            int normalWidth = params.width - layoutParams.width;
            RelativeLayout buyLayout = new RelativeLayout(itemView.getContext());
            // The buy column matches the list's 109-unit height and is anchored bottom-right
            // beside it.
            layoutParams = new RelativeLayout.LayoutParams(normalWidth, scaledSizeF(109));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.addView(buyLayout, layoutParams);

            buyButton = new ShadowTextView(itemView.getContext());
            buyButton.setTypeface(TypefaceUtil.getBoldTypeface());
            buyButton.setId(VTools.getId());
            buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(22));
            buyButton.setGravity(Gravity.CENTER);
            buyButton.setSingleLine();
            buyButton.setOnClickListener(this);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(160), scaledSize(49));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            buyLayout.addView(buyButton, layoutParams);

            goldCountText = new ShadowTextView(itemView.getContext());
            goldCountText.setId(VTools.getId());
            goldCountText.setGravity(Gravity.CENTER);
            goldCountText.setSingleLine();
            goldCountText.setTypeface(TypefaceUtil.getBoldTypeface());
            goldCountText.setTextColor(Color.parseColor("#FBEDBB"));
            goldCountText.setShadow(0.5f, 0.5f, scaledSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            goldCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(18));
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, scaledSizeF(31));
            layoutParams.addRule(RelativeLayout.ABOVE, buyButton.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buyLayout.addView(goldCountText, layoutParams);

            ImageView goldImage = new ImageView(itemView.getContext());
            goldImage.setScaleType(ImageView.ScaleType.FIT_XY);
            goldImage.setBackground(null);
            layoutParams = new RelativeLayout.LayoutParams(scaledSize(31), scaledSize(31));
            layoutParams.addRule(RelativeLayout.LEFT_OF, goldCountText.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, goldCountText.getId());
            buyLayout.addView(goldImage, layoutParams);
            // Unlike the random row, this gold icon load asks the loader to skip its memory cache.
            ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").size(layoutParams.width, layoutParams.height).skipMemoryCache().into(goldImage);

            limitText = new TextView(itemView.getContext());
            limitText.setId(VTools.getId());
            limitText.setTextColor(Color.parseColor("#FFF69D33"));
            limitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(16));
            limitText.setGravity(Gravity.CENTER);
            layoutParams = new RelativeLayout.LayoutParams(normalWidth, scaledSize(31));
            layoutParams.addRule(RelativeLayout.BELOW, buyButton.getId());
            buyLayout.addView(limitText, layoutParams);
        }

        /**
         * Binds the same parts as RandomViewHolder's bind, except that the reward list gets every
         * item of the package.
         */
        public void bind(GiftPackage data, String sourceTag) {

            Activity activity = KGTools.getActivity();
            // The full items list, including a null one, is passed straight to the inner adapter.
            // Cell clicks index into this same list.
            rewardAdapter.updateAllData(data.items);
            rewardAdapter.notifyDataSetChanged();

            String text = "（" + UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_progress") + "+" + data.score + "）";
            SpannableString spanString = new SpannableString(sourceTag + text);
            TextStyleUtil.setSpanOnText(spanString, text, new RelativeSizeSpan(0.8f));
            TextStyleUtil.setSpanOnText(spanString, text, new ForegroundColorSpan(Color.parseColor("#FFDECDA6")));
            TextStyleUtil.setSpanOnText(spanString, "+" + data.score, new ForegroundColorSpan(Color.parseColor("#FF4CBF69")));
            ViewGroup.LayoutParams layoutParams = progressText.getLayoutParams();
            progressText.getPaint().setTextSize(scaledSize(22));
            TvUtil.autoFitHtml(progressText, spanString, layoutParams.width, layoutParams.height);

            goldCountText.setText(GiftStoreUtils.formatThousands(data.gold, "+"));
            Spannable buyPrice;
            String limitTime;
            // Same rule as the random row: a positive times enables buying and shows the limit
            // line, and anything else shows the disabled purchased button with an empty limit
            // line.
            if (data.times > 0) {
                buyButton.setTextColor(Color.parseColor("#FF653808"));
                buyButton.setEnabled(true);
                buyPrice = data.getPriceSpannable();
                limitTime = StrUtil.formatStr(UIUtil.getString(activity, "kg_gift_store__cumulative_limit_pay"), data.times);
                ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_buy_bg.png").asDrawable().into(buyButton);
            } else {
                buyButton.setTextColor(Color.parseColor("#FFD3CFBF"));
                buyButton.setEnabled(false);
                ImageSpan imageSpan = new ImageSpan(activity, goldIcon, DynamicDrawableSpan.ALIGN_BASELINE);
                buyPrice = new SpannableString("  " + UIUtil.getString(activity, "kg_gift_store__optional_purchased"));
                buyPrice.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(buyButton);
                limitTime = "";
            }

            layoutParams = buyButton.getLayoutParams();
            buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(25));
            // The price or the purchased label is fitted into the button with the same 3-unit
            // width margin as in the random row.
            TvUtil.autoFitHtml(buyButton, buyPrice, (float) (layoutParams.width - scaledSize(3)), (float) layoutParams.height);
            layoutParams = limitText.getLayoutParams();
            limitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(16));
            TvUtil.autoFitText(limitText, limitTime, layoutParams.width, layoutParams.height);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(20));
            TvUtil.autoFitText(titleText, data.discount + "%", titleParams.width, titleParams.height);

        }

        /**
         * Button taps go to the adapter's item click, as in the other holders.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }

}
