/*
 * Builds the rows of an optional-package list. Each row shows a numbered combo label, a gold price
 * with an icon and a plus sign, a nested horizontal list of the package's items, and either a buy
 * button or a purchased badge. updateAllData first scans the incoming packages and sets
 * hasPurchased if any of them is bought; every later bind reads that flag to gray out the buy
 * button and remove its click handling in all rows. Row backgrounds cycle through three images by
 * position. Each holder owns its own CountAdapter, refilled on every bind, and a tap on one of its
 * items opens a popup next to the tapped icon.
 */
package com.lorlabex.giftstore.impl.adapter;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static android.widget.RelativeLayout.ALIGN_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_TOP;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static android.widget.RelativeLayout.RIGHT_OF;
import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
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

public class GiftItemAdapter extends KGAdapter<GiftItemAdapter.GiftItemHolder> {

    private List<GiftPackage> items;
    /**
     * Image URLs are read once from the store config at construction, and all holders share them.
     */
    private GiftStoreImages   config;
    private int               itemWidth;
    private int               itemHeight;
    /**
     * True when at least one package in the last list given to updateAllData is bought; starts
     * false.
     */
    private boolean           hasPurchased;

    public GiftItemAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        items = new ArrayList<>();
        // KGGiftStore.get() must already hold a config when the adapter is built, because its
        // images are read here.
        config = KGGiftStore.get().getConfig().images;
    }

    @NonNull
    @Override
    public GiftItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        // Set before the holder is built because its constructor reads this height for the price
        // text and the nested list.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        return new GiftItemHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftItemHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public List<GiftPackage> getData() {
        return items;
    }

    @Override
    public void updateAllData(List<?> oldItems) {
        // Reset first, so a new list with no bought package clears a flag left by the previous
        // list.
        hasPurchased = false;
        // Stops at the first bought package; an empty list leaves the flag false.
        for (int i = 0; i < oldItems.size(); i++) {
            GiftPackage element = (GiftPackage) oldItems.get(i);
            if (element.isBought()) {
                hasPurchased = true;
                break;
            }
        }
        // The flag is computed before the data reaches the base adapter, so it is ready for the
        // binds that follow.
        super.updateAllData(oldItems);
    }

    public class GiftItemHolder extends KGHolder<GiftItemHolder> implements View.OnClickListener {

        public TextView                   buyLabel;
        public ImageView                  buyButton;
        private TextView                  priceText;
        private TextView                  comboText;
        private RelativeLayout            root;
        private CountAdapter              innerAdapter;
        private ImageView                 badgeImage;
        private TextView                  purchasedLabel;
        /**
         * Grayscale filter, created on this holder's first bind and reused after that.
         */
        private ColorMatrixColorFilter    grayFilter;

        public GiftItemHolder(@NonNull View view) {
            super(view);
            root = (RelativeLayout) view;
            Context context = root.getContext();

            // Read in the constructor, so the root must already carry layout params;
            // onCreateViewHolder sets them.
            ViewGroup.LayoutParams rootLP = root.getLayoutParams();
            int textColor = Color.parseColor("#f9f3a4");
            // The typeface is loaded from assets once per holder and shared by the combo, price
            // and buy texts.
            Typeface roboto = Typeface.createFromAsset(root.getContext().getAssets(), "fonts/CALISTB.TTF");

            comboText = new TextView(root.getContext());
            comboText.setSingleLine();
            comboText.setTextColor(textColor);
            comboText.setTypeface(roboto);
            comboText.setGravity(Gravity.CENTER);
            int width     = realSize(140);
            // Spans the full row height at the left edge and has no position rules.
            LayoutParams comboLP = new LayoutParams(width, itemHeight);
            comboText.setLayoutParams(comboLP);
            root.addView(comboText, comboLP);

            // 金币图标
            ImageView goldIcon = new ImageView(root.getContext());
            goldIcon.setId(VTools.getId());
            goldIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            width = realSize(71);
            int height = realSize(71);
            LayoutParams goldIconLp = new LayoutParams(width, height);
            goldIconLp.addRule(CENTER_VERTICAL);
            // The fixed left offset places the icon after the 140-wide combo text.
            goldIconLp.leftMargin = realSize(168);
            root.addView(goldIcon, goldIconLp);
            String resourceUrl = config.getOptionalPackageGlod();
            ImgLoader.load(ResourceUrlCache.resolveUrl(resourceUrl))
                     .setCustomKey(resourceUrl)
                     .size(goldIconLp.width, goldIconLp.height)
                     .into(goldIcon);

            // 金币数字
            priceText = new TextView(root.getContext());
            priceText.setId(VTools.getId());
            priceText.setIncludeFontPadding(false);
            priceText.setGravity(Gravity.CENTER);
            priceText.setTextColor(textColor);
            priceText.setTypeface(roboto);
            width = realSize(93);
            LayoutParams priceLP = new LayoutParams(width, rootLP.height);
            priceText.setLayoutParams(priceLP);
            // The price sits right of the gold icon and the plus sign right of the price; these
            // RIGHT_OF rules depend on the ids set with VTools.getId.
            priceLP.addRule(RIGHT_OF, goldIcon.getId());
            root.addView(priceText, priceLP);

            // 加号
            ImageView goldPlusIcon = new ImageView(root.getContext());
            goldPlusIcon.setId(VTools.getId());
            goldPlusIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            width = realSize(34);
            height = realSize(34);
            LayoutParams goldPlusIconLp = new LayoutParams(width, height);
            goldPlusIconLp.addRule(CENTER_VERTICAL);
            goldPlusIconLp.addRule(RIGHT_OF, priceText.getId());
            root.addView(goldPlusIcon, goldPlusIconLp);
            resourceUrl = config.getOptionalPackagePlus();
            ImgLoader.load(ResourceUrlCache.resolveUrl(resourceUrl))
                     .setCustomKey(resourceUrl)
                     .size(goldPlusIconLp.width, goldPlusIconLp.height)
                     .into(goldPlusIcon);

            int space = realSize(9);
            RecyclerView recyclerView = new RecyclerView(root.getContext());
            recyclerView.setId(VTools.getId());
            // Padding on top and bottom only, around the 70-tall inner cells.
            recyclerView.setPadding(0, space, 0, space);
            recyclerView.setNestedScrollingEnabled(false);
            // With no item animator, refilling the strip on each bind redraws it without change
            // animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));
            width = realSize(270);
            height = rootLP.height;
            LayoutParams recyclerLP = new LayoutParams(width, height);

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every inner cell gets a 3-unit gap on its right side, the last cell
                    // included.
                    outRect.set(0, 0, realSize(3), 0);
                }
            });
            recyclerLP.leftMargin = realSize(20);
            recyclerLP.addRule(RIGHT_OF, goldPlusIcon.getId());
            // Inner cells are 70 by 70 and not animated, since the two-argument constructor is
            // used.
            innerAdapter = new CountAdapter(realSize(70), realSize(70));
            recyclerView.setAdapter(innerAdapter);
            root.addView(recyclerView, recyclerLP);

            // 按钮左右两边的margin
            int bottomMargin = realSize(25);
            buyButton = new ImageView(context);
            buyButton.setId(VTools.getId());
            buyButton.setScaleType(ImageView.ScaleType.FIT_XY);
            width = realSize(172);
            height = realSize(45);
            LayoutParams buyButtonLp = new LayoutParams(width, height);
            buyButtonLp.addRule(CENTER_VERTICAL);
            buyButtonLp.addRule(ALIGN_PARENT_RIGHT);
            buyButtonLp.addRule(RIGHT_OF, recyclerView.getId());
            buyButtonLp.rightMargin = bottomMargin;
            buyButtonLp.leftMargin = bottomMargin + realSize(10);
            root.addView(buyButton, buyButtonLp);

            resourceUrl = config.getOptionalPackageButtonBg();
            ImgLoader.load(ResourceUrlCache.resolveUrl(resourceUrl))
                     .setCustomKey(resourceUrl)
                     .size(buyButtonLp.width, buyButtonLp.height)
                     .error("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                     .into(buyButton);

            buyLabel = new TextView(context);
            buyLabel.setId(VTools.getId());
            buyLabel.setSingleLine();
            buyLabel.setGravity(Gravity.CENTER);
            buyLabel.setTextColor(Color.rgb(253, 246, 229));
            buyLabel.setTypeface(roboto);
            buyLabel.setShadowLayer(realSize(1),
                                    realSize(1.5f), realSizeF(1.5f),
                                    KGGiftStoreViewImpl.SHADOW_COLOR);
            // 上下保留8的padding，左右保留15的padding
            int paddingH = realSize(15);
            int paddingV = realSize(8);
            buyLabel.setPadding(paddingH, paddingV, paddingH, paddingV);
            // The label has the button's size and is aligned to its top-left corner, so it lies
            // exactly over the button; the label, not the button, gets the click listener.
            LayoutParams buyLabelLp = new LayoutParams(buyButtonLp.width, buyButtonLp.height);
            buyLabelLp.addRule(ALIGN_TOP, buyButton.getId());
            buyLabelLp.addRule(ALIGN_LEFT, buyButton.getId());
            root.addView(buyLabel, buyLabelLp);
            buyLabel.setLayoutParams(buyLabelLp);
            // bind later keeps or removes this listener depending on hasPurchased.
            buyLabel.setOnClickListener(this);

            badgeImage = new ImageView(root.getContext());
            badgeImage.setId(VTools.getId());
            badgeImage.setScaleType(ImageView.ScaleType.FIT_XY);
            width = realSize(140);
            height = realSize(78);
            LayoutParams badgeLP = new LayoutParams(width, height);
            badgeLP.leftMargin = realSize(45);
            badgeLP.rightMargin = realSize(45);
            badgeLP.addRule(ALIGN_PARENT_RIGHT);
            // The badge sits in the same right-hand slot as the buy button; bind shows only one of
            // them at a time.
            badgeLP.addRule(RIGHT_OF, recyclerView.getId());
            badgeLP.addRule(CENTER_VERTICAL);
            root.addView(badgeImage, badgeLP);
            resourceUrl = config.getOptionalPackagePurchasedBg();
            ImgLoader.load(ResourceUrlCache.resolveUrl(resourceUrl))
                     .setCustomKey(resourceUrl)
                     .size(badgeLP.width, badgeLP.height)
                     .into(badgeImage);

            purchasedLabel = new TextView(root.getContext());
            purchasedLabel.setGravity(Gravity.CENTER);
            purchasedLabel.setSingleLine();
            // Negative rotation turns the text 20 degrees counterclockwise, so it lies slanted
            // across the badge.
            purchasedLabel.setRotation(-20);
            purchasedLabel.setTextColor(Color.parseColor("#878270"));
            LayoutParams purchasedLP = new LayoutParams(badgeLP.width, badgeLP.height);
            purchasedLP.addRule(ALIGN_LEFT, badgeImage.getId());
            purchasedLP.addRule(ALIGN_TOP, badgeImage.getId());
            root.addView(purchasedLabel, purchasedLP);
            purchasedLabel.getPaint().setTextSize(realSizeF(12));
            // The purchased text does not depend on the package, so it is fitted once here and not
            // in bind.
            TvUtil.autoFitText(purchasedLabel,
                               UIUtil.getString(context, "kg_gift_store__optional_purchased"),
                               purchasedLP.width,
                               purchasedLP.height);
        }

        /**
         * Chooses the row background by position modulo 3: 0 is red, 1 blue, 2 orange. For
         * example, position 4 gives 4 % 3 = 1 and so the blue image. A negative position gives a
         * negative remainder, which falls to default and so to red.
         */
        private String getPriceKey(int pos) {
            // default pos = 0
            String key;
            switch (pos % 3) {
                default:
                case 0:
                    // 红色背景
                    key = config.getOptionalPackageOptionRedBg();
                    break;
                case 1:
                    // 蓝色背景
                    key = config.getOptionalPackageOptionBlueBg();
                    break;
                case 2:
                    // 橘色背景
                    key = config.getOptionalPackageOptionOrangeBg();
                    break;
            }
            return key;
        }

        public void bind(GiftPackage pack, int position) {
            // Exactly one pair is visible: the buy button and label for an unbought package, the
            // badge and purchased text for a bought one.
            if (!pack.isBought()) {
                badgeImage.setVisibility(INVISIBLE);
                purchasedLabel.setVisibility(INVISIBLE);
                buyButton.setVisibility(VISIBLE);
                buyLabel.setVisibility(VISIBLE);
            } else {
                badgeImage.setVisibility(VISIBLE);
                purchasedLabel.setVisibility(VISIBLE);
                buyButton.setVisibility(INVISIBLE);
                buyLabel.setVisibility(INVISIBLE);
            }

            // This depends on the adapter-wide flag, not on this package. Once any package in the
            // list is bought, every row's buy button is grayed and its label loses the click
            // handler, including rows that still show the button.
            if (!hasPurchased) {
                if (grayFilter == null) {
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 turns the color matrix into a grayscale conversion.
                    matrix.setSaturation(0f);
                    matrix.setSaturation(0);
                    grayFilter = new ColorMatrixColorFilter(matrix);
                }
                buyButton.clearColorFilter();
                buyLabel.setOnClickListener(this);
            } else {
                if (grayFilter == null) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0f);
                    matrix.setSaturation(0);
                    grayFilter = new ColorMatrixColorFilter(matrix);
                }
                buyButton.setColorFilter(grayFilter);
                buyLabel.setOnClickListener(null);
            }

            String resourceUrl = getPriceKey(position);
            // The background image is drawn into the root view itself, sized to the row.
            ImgLoader.load(ResourceUrlCache.resolveUrl(resourceUrl))
                     .setCustomKey(resourceUrl)
                     .asDrawable()
                     .size(root.getLayoutParams().width, root.getLayoutParams().height)
                     .into(root);

            // 设置金币数字
            String gold = GiftStoreUtils.formatThousands(pack.gold, "");
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            TvUtil.autoFitText(priceText, gold,
                               priceText.getLayoutParams().width, priceText.getLayoutParams().height);
            // 设置combo文本
            comboText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            String comboString = UIUtil.getString(comboText.getContext(), "kg_gift_store__optional_combo");
            // Rows are numbered from 1: position 0 passes "1" for the {0} placeholder.
            String comboStr = StrUtil.format(comboString, "{0}", Integer.toString(position + 1));
            TvUtil.autoFitText(comboText, comboStr,
                               comboText.getLayoutParams().width, comboText.getLayoutParams().height);
            // 设置recyclerView中的道具
            innerAdapter.updateAllData(pack.items);
            innerAdapter.notifyDataSetChanged();
            // A new listener on every bind captures this pack, so pos from the inner adapter
            // indexes the items of the package currently bound.
            innerAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int pos) {
                    ViewGroup container = KGTools.getActivityContentView(KGTools.getActivity());
                    int[] clickLoc = new int[2];
                    view.getLocationInWindow(clickLoc);
                    // getLocationInWindow gives the top-left corner; adding the width moves the
                    // anchor to the tapped icon's top-right corner, where the popup is placed.
                    clickLoc[0] += view.getWidth();
                    GiftPackageItem item = pack.items.get(pos);
                    GiftStoreUtils.showPopupWithCallback(container, clickLoc, item);
                }
            });
            // 设置购买按钮的文本
            buyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            // The price comes from the package as a spannable and is fitted to the label's box
            // like the other texts.
            TvUtil.autoFitHtml(buyLabel, pack.getPriceSpannable(),
                               buyLabel.getLayoutParams().width, buyLabel.getLayoutParams().height);
        }

    }
}
