/*
 * Builds one gift-package card for a RecyclerView entirely in code, as fixed-size child views in a
 * RelativeLayout, and fills it for each position from an ActivityInfo2's groupData. The
 * constructor creates every permanent child once. bind then sets the margin, images, title, price,
 * remaining-purchase text, gold and arrows from the package at the group's defaultIndex, or it
 * covers the card with a sold-out overlay when the group has no gifts. A description layer listing
 * that package's items is built on first use and is shown or hidden by bind, and by bindPayload
 * for the "reverse" payload, according to the group's visible flag. descInfo and descPos pass the
 * last described group to the reward-list click handler, and this holder is the click listener for
 * the warn icons, buy text, arrows and back icon.
 */
package com.lorlabex.giftstore.impl.adapter;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_RIGHT;
import static android.widget.RelativeLayout.ALIGN_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;
import static com.lorlabex.giftstore.impl.KGGiftStoreViewImpl.SHADOW_COLOR;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.io.File;
import java.util.List;

public class GiftItemHolder extends KGHolder<GiftItemHolder> implements View.OnClickListener {

    private final ImageView   background;
    private final GifImageView     gifImage;
    public final  TextView    buyText;
    private final TextView    titleText;
    private final TextView    goldText;
    private final TextView    limitText;
    private final ImageView   buyButton;
    public final  ImageView warnIcon;
    /**
     * Not final, but assigned once in the constructor; updateArrows loads their images only when
     * an arrow first needs to be shown.
     */
    public        ImageView   leftArrow;
    public        ImageView   rightArrow;
    public        ImageView   descIcon;
    private final RelativeLayout descLayer;
    /**
     * rewardList, rewardAdapter, descTitle and descIcon stay null until the first showDescription
     * call builds the description content.
     */
    private       RecyclerView  rewardList;
    private       ItemListAdapter rewardAdapter;
    private TextView           descTitle;

    /**
     * Null until the first sold-out bind; each later sold-out bind removes it and adds a new
     * overlay.
     */
    private RelativeLayout soldOutLayer;

    /**
     * Written on every showDescription call and read later by the reward-list click listener,
     * which runs after the bind that set them.
     */
    private ActivityInfo2 descInfo;
    private int           descPos;

    /**
     * Desaturating filter, created on first use and then reused for every bind of this holder.
     */
    private ColorMatrixColorFilter grayFilter;

    GiftItemHolder(View view) {

        super(view);

        // The item view must already carry layout params with a concrete height, because the
        // background is sized from it here; the cast below also requires the view to be a
        // RelativeLayout.
        int itemHeight = view.getLayoutParams().height;

        RelativeLayout parent = (RelativeLayout) view;

        Context context = view.getContext();

        GiftStoreImages images = KGGiftStore.get().getConfig().images;

        // Bold font loaded once per holder and used only for the buy text.
        Typeface calistb = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

        // 背景框
        {
            background = new ImageView(context);
            background.setId(VTools.getId());
            background.setScaleType(ImageView.ScaleType.FIT_XY);
            // Background is realSize(277) wide and the full item height, centred in the card; the
            // title, description layer and buy button all take their width from these params.
            LayoutParams params1 = new LayoutParams(realSize(277), itemHeight);
            params1.addRule(CENTER_IN_PARENT);
            parent.addView(background, params1);

            int size = realSize(32);

            warnIcon = new ImageView(context);
            LayoutParams params = new LayoutParams(size, size);
            // The top margin copies the left margin, so the icon sits realSize(6) in from the
            // background's left edge and from the card's top.
            params.leftMargin = realSize(6);
            params.topMargin = params.leftMargin;
            params.addRule(ALIGN_LEFT, background.getId());
            parent.addView(warnIcon, params);
            String url = images.getBuyNSendMButton();
            // The resolved URL is what gets loaded, while the configured URL is the cache key; if
            // loading fails, the bundled exclamation-mark asset is shown.
            ImgLoader.load(ResourceUrlCache.resolveUrl(url))
                    .setCustomKey(url)
                     .size(size)
                     .error("android_asset://kg-gift-store/sdk__exclamation_mark.png")
                     .into(warnIcon);
            warnIcon.setOnClickListener(this);
        }

        // 标题
        {
            titleText = new TextView(context);
            titleText.setId(VTools.getId());
            titleText.setMaxLines(2);
            titleText.setGravity(Gravity.CENTER);
            titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            titleText.setTextColor(Color.parseColor("#FF543C22"));
            titleText.setShadowLayer(0.5f, 0.5f, realSizeF(1), Color.parseColor("#FFCAB261"));
            // Padding is the icon width plus twice its margin, for example 32 + 2 × 6 = 44 if
            // realSize returns its input, applied on both sides so the centred two-line title
            // clears the icon and stays centred.
            int pad = warnIcon.getLayoutParams().width + ((LayoutParams) warnIcon.getLayoutParams ()).leftMargin * 2;
            titleText.setPadding(pad, 0, pad, 0);
            

            // The title has no vertical rule, so it sits at the card top with a 5-unit margin; the
            // gif image below anchors to its id.
            LayoutParams params = new LayoutParams(background.getLayoutParams().width, realSize(40));
            params.topMargin = realSize(5);

            parent.addView(titleText, params);
        }

        // 展示图
        {
            gifImage = new GifImageView(context);
            gifImage.setId(VTools.getId());
            gifImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The display image is centred horizontally under the title and is cropped to fill its
            // 269 × 307 box.
            LayoutParams params1 = new LayoutParams(realSize(269), realSize(307));
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params1.addRule(BELOW, titleText.getId());
            params1.topMargin = realSize(6);

            parent.addView(gifImage, params1);
        }

        //剩余购买数
        {
            // bgTopMargin equals the buy button height, realSize(51), so a bottom margin of 51 + 4
            // = 55 places the limit text just above the button with a 4-unit gap.
            final int bgTopMargin = realSize(51);
            final int buttonMargin = realSize(4);


            limitText = new TextView(context);
            limitText.setId(VTools.getId());
            limitText.setSingleLine();
            limitText.setGravity(Gravity.CENTER);
            
            int pad = realSize (15);
            limitText.setPadding(pad, 0, pad, 0);
            
            limitText.setTextColor(Color.parseColor("#FFBAAD82"));
            limitText.setShadowLayer(0.5f, 0.5f, realSizeF(1), Color.parseColor("#FF846C56"));

            // The limit text is as wide as the gif image and is aligned to the background's bottom
            // edge, which is also where the buy button sits.
            LayoutParams params = new LayoutParams(gifImage.getLayoutParams().width, realSize(21));
            params.addRule(ALIGN_BOTTOM, background.getId());
            params.bottomMargin = bgTopMargin + buttonMargin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            parent.addView(limitText, params);
        }

        //金币
        {
            goldText = new TextView(context);
            goldText.setId(VTools.getId());
            goldText.setSingleLine();
            goldText.setGravity(Gravity.CENTER);
            goldText.setTextColor(Color.parseColor("#FFFFF17A"));

            LayoutParams params2 = new LayoutParams(gifImage.getLayoutParams().width, realSize(32));
            // Gold text sits directly above the limit text, so from the bottom the order is
            // button, remaining-count text, gold.
            params2.addRule(ABOVE, limitText.getId());
            params2.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
            parent.addView(goldText, params2);
        }

        //描述
        {
            // The layer is the background's size and is added after the texts but before the
            // button and arrows, so when shown it covers the picture and texts while the buy
            // button, buy text and arrows are still drawn above it.
            descLayer = new RelativeLayout(context);
            LayoutParams params = new LayoutParams(background.getLayoutParams().width, background.getLayoutParams().height);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            parent.addView(descLayer, params);

        }

        // 购买按钮
        {
            final int margin = realSize(11);
            final int buttonHeight = realSize(51);
            buyButton = new ImageView(context);
            buyButton.setId(VTools.getId());
            buyButton.setScaleType(ImageView.ScaleType.FIT_XY);
            // The button is aligned to the background's bottom. Its height of realSize(51) also
            // sets the limit text's margin and the arrow size.
            LayoutParams params = new LayoutParams(background.getLayoutParams().width, buttonHeight);

            params.addRule(ALIGN_BOTTOM, background.getId());
            params.leftMargin = margin;
            params.rightMargin = margin;
            parent.addView(buyButton, params);

            String url = images.getBuyNSendMButtonBg();
            // The image is decoded at the button's own size, with the bundled yellow button asset
            // used if loading fails.
            ImgLoader.load(ResourceUrlCache.resolveUrl(url))
                    .setCustomKey(url)
                     .size(params.width, params.height)
                     .error("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                     .into(buyButton);
        }

        // buy button text
        {
            buyText = new TextView(context);
            buyText.setId(VTools.getId());
            buyText.setSingleLine();
            buyText.setGravity(Gravity.CENTER);
            buyText.setTextColor(Color.parseColor("#FF653808"));
            buyText.setTypeface(calistb);

            {
                int tmp1 = realSize (15);
                int tmp2 = realSize(8);

                // Horizontal padding 15 and vertical 8 keep the fitted price text inside the
                // button artwork.
                buyText.setPadding(tmp1, tmp2, tmp1, tmp2);
            }

            // The text view has the button's size and top-left corner, so it lies exactly over the
            // button image. Buy taps land on this view, which has the click listener.
            LayoutParams params2 = new LayoutParams(buyButton.getLayoutParams().width, buyButton.getLayoutParams().height);
            params2.addRule(ALIGN_TOP, buyButton.getId());
            params2.addRule(ALIGN_LEFT, buyButton.getId());
            parent.addView(buyText, params2);
            buyText.setOnClickListener(this);
        }

        // 左箭头
        {
            leftArrow = new ImageView(context);
            leftArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
            leftArrow.setPadding(realSize(5), 0, realSize(15), 0);
            // Each arrow is a square whose side is the button height, placed realSize(120) below
            // the card top.
            LayoutParams params = new LayoutParams(buyButton.getLayoutParams().height, buyButton.getLayoutParams().height);
            params.topMargin = realSize(120);
            // The left arrow is aligned to the gif image's left edge; the right arrow mirrors it
            // on the right edge.
            params.addRule(ALIGN_LEFT, gifImage.getId());
            parent.addView(leftArrow, params);

            leftArrow.setOnClickListener(this);
        }

        // 右箭头
        {
            rightArrow = new ImageView(context);
            rightArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightArrow.setPadding(realSize(15), 0, realSize(5), 0);
            LayoutParams params2 = new LayoutParams(buyButton.getLayoutParams().height, buyButton.getLayoutParams().height);
            params2.topMargin = realSize(120);
            params2.addRule(ALIGN_RIGHT, gifImage.getId());
            parent.addView(rightArrow, params2);

            rightArrow.setOnClickListener(this);
        }

    }

    /**
     * Fills the description layer with the name and items of the group at pos, building its views
     * the first time and refreshing only their content after that.
     */
    private void showDescription(final ActivityInfo2 info, final int pos) {

        descInfo = info;
        descPos = pos;
        // A child count of zero means the layer was never filled; later calls skip this block and
        // reuse the same icon, title, list and adapter.
        if (descLayer.getChildCount() == 0) {
            Context context = itemView.getContext();
            GiftStoreImages images = KGGiftStore.get().getConfig().images;

            descIcon = new ImageView(context);
            int size = realSize(34);
            LayoutParams params = new LayoutParams(size, size);
            // Chained assignment gives the back icon equal left and top margins of realSize(5).
            params.leftMargin = params.topMargin = realSize(5);
            descLayer.addView(descIcon, params);
            String url = images.getBuyNSendMBackButton();
            ImgLoader.load(ResourceUrlCache.resolveUrl(url))
                     .setCustomKey(url)
                     .size(size)
                     .error("android_asset://kg-gift-store/sdk__desc_back.png")
                     .into(descIcon);
            descIcon.setOnClickListener(this);

            // These are the params set in the constructor, so width and height equal the
            // background's.
            ViewGroup.LayoutParams descLayoutParams = descLayer.getLayoutParams();

            descTitle = new TextView(context);
            descTitle.setId(VTools.getId());
            descTitle.setSingleLine();
            descTitle.setGravity(Gravity.CENTER);
            descTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            descTitle.setTextColor(Color.rgb(0xFF, 0xC8, 0x12));
            descTitle.setShadowLayer(0.5f, 0.5f, realSizeF(2), SHADOW_COLOR);
            
            // size becomes the icon side plus both margins, 34 + 2 × 5 = 44 if realSize returns
            // its input, used as padding on both sides so the centred title clears the back icon.
            size = size + params.leftMargin*2;
            descTitle.setPadding(size, 0, size, 0);

            LayoutParams params2 = new LayoutParams(descLayoutParams.width, realSize(36.5F));
            params2.topMargin = realSize(5);
            descLayer.addView(descTitle, params2);

            // Vertical list with a fixed size, no item animator so a data swap redraws at once,
            // and no overscroll effect.
            rewardList = new RecyclerView(context);
            rewardList.setClipToPadding(false);
            rewardList.setHasFixedSize(true);
            rewardList.setItemAnimator(null);
            rewardList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rewardList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            // Worked number: if realSize(60) returns 60, the height is (int)(60 × 3.7) = 222; the
            // cast drops any fraction.
            int height = (int) (realSize(60) * 3.7f);

            LayoutParams params1 = new LayoutParams(descLayoutParams.width, height);

            params1.addRule(BELOW, descTitle.getId());
            params1.topMargin = realSize(12);
            descLayer.addView(rewardList, params1);

            // The adapter receives the list width.
            rewardAdapter = new ItemListAdapter(params1.width);

            rewardAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View parent, int position) {
                    ViewGroup rootView = KGTools.getActivityContentView(KGTools.getActivity());

                    int[] locations = new int[2];
                    parent.getLocationInWindow(locations);
                    // x is moved to the right edge of the tapped row while y stays at its top, so
                    // the popup is anchored at the row's top-right corner in window coordinates.
                    locations[0] += parent.getWidth();

                    // descInfo and descPos hold the values of the latest showDescription call,
                    // so a recycled holder reads the group it currently shows.
                    PackageGroup packageGroup = descInfo.groupData.get(descPos);

                    // The tapped position indexes the items of the group's default package, the
                    // same list handed to updateAllData below.
                    GiftPackage package1 = packageGroup.gifts.get(packageGroup.defaultIndex);
                    
                    GiftStoreUtils.showGiftPopup(rootView, locations, package1.items.get(position));
                }
            });

            rewardList.setAdapter(rewardAdapter);
            String url2 = images.getBuyNSendMSmallMaskLayer();
            // The mask image is loaded as a drawable into descLayer itself, sized to the
            // background, with a bundled description background as the error image.
            ImgLoader.load(ResourceUrlCache.resolveUrl(url2))
                    .setCustomKey(url2)
                    .asDrawable()
                    .size(background.getLayoutParams().width, background.getLayoutParams().height)
                    .error("android_asset://kg-gift-store/sdk__small_desc_bg.png")
                    .into(descLayer);
        }
        // Runs on every call, so a layer hidden by bind becomes visible again whether it was just
        // built or reused.
        descLayer.setVisibility(VISIBLE);

        // Uses the package at the group's defaultIndex, the same choice bind makes, so the
        // description matches the package on the card.
        PackageGroup packageGroup = info.groupData.get(pos);
        GiftPackage giftPackage = packageGroup.gifts.get(packageGroup.defaultIndex);
        
        List<GiftPackageItem> items = giftPackage.items;

        ViewGroup.LayoutParams layoutParams1 = descTitle.getLayoutParams();

        // The paint is reset to realSizeF(20) before fitting, so each fit starts from the same
        // base size whatever name was shown before.
        descTitle.getPaint ().setTextSize(KGGiftStore.realSizeF(20));
        TvUtil.autoFitMoreLine(descTitle, packageGroup.name, layoutParams1.width, layoutParams1.height);
        rewardAdapter.updateAllData(items);
        rewardAdapter.notifyDataSetChanged();
        // Scrolls back to the first item so a reused list does not keep the offset from another
        // group.
        rewardList.scrollToPosition(0);

    }

    /**
     * Shows or hides the page arrows from the group's isPageTurn flag and its defaultIndex within
     * gifts.
     */
    private void updateArrows(PackageGroup packageGroup) {

        // 是否翻页
        if (packageGroup.isPageTurn == 0) {
            // The check only skips redundant calls; in every case both arrows end up GONE.
            if (leftArrow.getVisibility() == VISIBLE || rightArrow.getVisibility() == VISIBLE) {
                leftArrow.setVisibility(GONE);
                rightArrow.setVisibility(GONE);
            }
            return;
        }

        // Example with three gifts: index 0 shows only the right arrow, index 1 shows both, and
        // index 2 shows only the left. With one gift, both are hidden.
        if (packageGroup.defaultIndex == 0) {
            leftArrow.setVisibility(GONE);
        } else {
            leftArrow.setVisibility(VISIBLE);
            // The arrow image is loaded only when the view has no drawable yet, so each holder
            // loads it at most once.
            if (leftArrow.getDrawable() == null) {
                ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png").size(leftArrow.getLayoutParams().width, leftArrow.getLayoutParams().height).into(leftArrow);
            }
        }

        if (packageGroup.defaultIndex == packageGroup.gifts.size() - 1) {
            rightArrow.setVisibility(GONE);
        } else {
            rightArrow.setVisibility(VISIBLE);
            if (rightArrow.getDrawable() == null) {
                ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png").size(rightArrow.getLayoutParams().width, rightArrow.getLayoutParams().height).into(rightArrow);
            }
        }

    }

    /**
     * Shows the group at pos as sold out by covering the card with an overlay that repeats the
     * background, warn icon, title and picture, then adds a rotated badge and a dark mask.
     */
    private void showSoldOutLayer(ActivityInfo2 info, int pos){
    
        // The overlay is rebuilt on each call, so its content follows the info and pos of the
        // current bind.
        if (soldOutLayer != null) {
            ((ViewGroup) itemView).removeView(soldOutLayer);
            soldOutLayer = null;
        }
        if(soldOutLayer == null || soldOutLayer.getChildCount() == 0) {
    
            int itemHeight = itemView.getLayoutParams().height;
    
            RelativeLayout parent = (RelativeLayout) itemView;
    
            Context context = itemView.getContext();
            
            soldOutLayer = new RelativeLayout (context);
            // The overlay is added last to the item view with MATCH_PARENT (-1) in both
            // directions, so it lies over every permanent child.
            parent.addView(soldOutLayer, new ViewGroup.LayoutParams(-1, -1));
    
            // Only the group's name and package background are read here; bind calls this method
            // when the group's gifts are null or empty.
            PackageGroup packageGroup = info.groupData.get(pos);
            
            GiftStoreImages images = KGGiftStore.get().getConfig().images;
            
            ImageView background = new ImageView(context);
            {
                background.setId(VTools.getId());
                background.setScaleType(ImageView.ScaleType.FIT_XY);
                LayoutParams params1 = new LayoutParams(realSize(277), itemHeight);
                params1.addRule(CENTER_IN_PARENT);
                soldOutLayer.addView(background, params1);
            }
        
            // This warn icon belongs to the overlay and copies the permanent one's size, position
            // and image; its clicks also go to this holder.
            int size = realSize(32);
            ImageView warnIcon = new ImageView(context);
            {
                LayoutParams params = new LayoutParams(size, size);
                params.leftMargin = realSize(6);
                params.topMargin = params.leftMargin;
                params.addRule(ALIGN_LEFT, background.getId());
                soldOutLayer.addView(warnIcon, params);
                String url = images.getBuyNSendMButton();
                ImgLoader.load(ResourceUrlCache.resolveUrl(url))
                         .setCustomKey(url)
                         .size(size)
                         .error("android_asset://kg-gift-store/sdk__exclamation_mark.png")
                         .into(warnIcon);
                warnIcon.setOnClickListener(this);
            } 
            
            TextView titleText = new TextView(context);
            {
                titleText.setId(VTools.getId());
                titleText.setMaxLines(2);
                titleText.setGravity(Gravity.CENTER);
                titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
                titleText.setTextColor(Color.rgb(0xFF, 0xC8, 0x12));
                titleText.setShadowLayer(0.5f, 0.5f, realSizeF(2), SHADOW_COLOR);
                // Same padding rule as the card title: icon width plus twice its left margin on
                // each side.
                int pad = size + ((LayoutParams) warnIcon.getLayoutParams()).leftMargin * 2;
                titleText.setPadding(pad, 0, pad, 0);
    
    
                LayoutParams params = new LayoutParams(background.getLayoutParams().width, realSize(36.5f));
                params.topMargin = realSize(5);
    
                soldOutLayer.addView(titleText, params);
            
            }
    
            // 展示图
            {
                GifImageView gifImage = new GifImageView(context);
                gifImage.setId(VTools.getId());
                gifImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    
                LayoutParams params1 = new LayoutParams(realSize(269), realSize(307));
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params1.addRule(BELOW, titleText.getId());
                params1.topMargin = realSize(6);
    
                soldOutLayer.addView(gifImage, params1);
    
    
                // The background image depends on the position, the same lookup bind uses.
                String bgUrl = images.getBuyNSendMGiftBackground(pos); 
    
                ImgLoader
                        .load(ResourceUrlCache.resolveUrl(bgUrl))
                        .setCustomKey(bgUrl)
                        .size(background.getLayoutParams().width, background.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                        .placeholder("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png").into(background);
                
                titleText.getPaint().setTextSize(realSizeF(20));

                TvUtil.autoFitMoreLine(titleText, packageGroup.name, titleText.getLayoutParams().width, titleText.getLayoutParams().height);

                // Both the placeholder and the error image come from the cached file of the
                // configured package background.
                File cache = GiftStoreUtils.getCachedImageFile(images.getBuyNSendMPackageBackground());
                String resUrl = packageGroup.getPackageBackground();
                ImgLoader.load(ResourceUrlCache.resolveUrl(resUrl))
                                    .setCustomKey(resUrl)
                                    .asGif()
                                    .size(params1.width, params1.height)
                                    .placeholder(cache)
                                    .error(cache)
                                    .into(gifImage);
            }
    
            // soldOutText
            {
                // One params object is shared by the badge image and its text, so both fill the
                // same 116 × 60 box, centred and realSize(22) above the overlay's bottom.
                LayoutParams params = new LayoutParams(realSize(116), realSize(60));
                params.bottomMargin = realSize(22);
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                
                ImageView  soldOutBg = new ImageView(context);
                soldOutBg.setId(VTools.getId());
                
                soldOutLayer.addView(soldOutBg, params);
                
                String url = "android_asset://kg-gift-store/sdk__sold_out_bg.png";
                ImgLoader.load(url).size(params.width, params.height).into(soldOutBg);
                
                TextView soldOutText = new TextView(context);
                soldOutText.setId(VTools.getId());
                soldOutText.setSingleLine();
                soldOutText.setGravity(Gravity.CENTER);
                // The badge text is tilted 10 degrees counter-clockwise.
                soldOutText.setRotation(-10f);
                soldOutText.setTypeface(TypefaceUtil.getBoldTypeface());
                soldOutText.setTextColor(Color.parseColor ("#e3ce67"));
                
                soldOutLayer.addView(soldOutText, params);
                
                // The text starts at realSize(18) pixels before autoFitText fits the localized
                // label into the badge box.
                soldOutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(18));
                TvUtil.autoFitText(soldOutText, UIUtil.getString(context, "kg_gift_store__sold_out_new"), params.width, params.height);
        
            }
            
            // Added last, so this translucent black layer (alpha 0x66) dims every overlay child,
            // badge included.
            ImageView mask = new ImageView(context);
            mask.setBackgroundColor(Color.parseColor("#66000000"));
            soldOutLayer.addView(mask, new ViewGroup.LayoutParams(-1, -1));

            // 拦截点击，避免穿透到下层
            soldOutLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        
        // Shows the overlay in every case; bind may have set an earlier overlay to INVISIBLE, but
        // that one was removed above.
        soldOutLayer.setVisibility(VISIBLE);
    }

    /**
     * Binds the group at position. Either the sold-out overlay is shown, or every card part is
     * refreshed from the group's default package and then arrows and description are set.
     */
    void bind(ActivityInfo2 activityInfo, int position, int leftDefMargin, int leftOtherMargin){

        //改变margin
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // The first card gets leftDefMargin and every other card gets leftOtherMargin. Both
        // branches assign, because a reused holder may have held the other kind of position.
        if (position == 0) {
            layoutParams.leftMargin = leftDefMargin;
        } else {
            layoutParams.leftMargin = leftOtherMargin;
        }
        // Setting the params again makes the new margin take effect at the next layout.
        itemView.setLayoutParams(layoutParams);

        GiftStoreImages images = KGGiftStore.get().getConfig().images;

        PackageGroup packageGroup = activityInfo.groupData.get(position);

        final List<GiftPackage> gifts = packageGroup.gifts;
        // For null or empty gifts the method returns early, so none of the steps below run and the
        // permanent children keep the previous bind's content under the overlay.
        if(gifts == null || gifts.isEmpty()){
           showSoldOutLayer(activityInfo, position);
           return;
        }
        // Recycled holders may still show the sold-out overlay from an earlier position. INVISIBLE
        // hides it without collapsing it, and the next sold-out bind replaces it.
        if(soldOutLayer != null){
            soldOutLayer.setVisibility(INVISIBLE);
        }
        
        //set UI
        GiftPackage giftPackage = packageGroup.gifts.get(packageGroup.defaultIndex);        
        // The background is chosen by position, not by package, so cards keep their background as
        // the default package changes.
        final String bgUrl = KGGiftStore.get().getConfig().images.getBuyNSendMGiftBackground(position);
        
        ImgLoader
                .load(ResourceUrlCache.resolveUrl(bgUrl))
                .setCustomKey(bgUrl)
                .size(background.getLayoutParams().width, background.getLayoutParams().height)
                .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                .placeholder("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png").into(background);
            
        // set title
        {
            ViewGroup.LayoutParams params = titleText.getLayoutParams();
    
            // Base text size of 20 units is reset before each fit, as in showDescription.
            titleText.getPaint().setTextSize(realSizeF(20));

            TvUtil.autoFitMoreLine(titleText, packageGroup.name, params.width, params.height);
        }

        {
            ViewGroup.LayoutParams params = gifImage.getLayoutParams();

            File cache = GiftStoreUtils.getCachedImageFile(images.getBuyNSendMPackageBackground());
            String resUrl = packageGroup.getPackageBackground();
            // The package background is loaded as a gif at the display image's size, with the
            // cached configured background as placeholder and error image.
            ImgLoader.load(ResourceUrlCache.resolveUrl(resUrl))
                                .setCustomKey(resUrl)
                                .asGif()
                                .size(params.width, params.height)
                                .placeholder(cache)
                                .error(cache)
                                .into(gifImage);
        }

        // set price
        {
            ViewGroup.LayoutParams priceParams = buyText.getLayoutParams();

            // Starts from realSizeF(30) and lets autoFitHtml fit the price spannable into the buy
            // text's box.
            buyText.getPaint().setTextSize(realSizeF (30));
            TvUtil.autoFitHtml(buyText, giftPackage.getPriceSpannable(), priceParams.width, priceParams.height);
        }

        // set residue
        {   
            ViewGroup.LayoutParams params1 = limitText.getLayoutParams();

            limitText.getPaint().setTextSize(KGGiftStore.realSizeF(18));
            
            String text;
            // 次数已用完（-1 表示不限购），按钮置灰
            if (giftPackage.times <= 0 && giftPackage.times != -1) {

                // The "{0}" placeholder of the remaining-count string is filled with "0".
                text = StrUtil.format (UIUtil.getString (limitText.getContext (), R.string.kg_gift_store__remaining_count), "{0}", "0");

                if (grayFilter == null) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    cm.setSaturation(0);
                    grayFilter = new ColorMatrixColorFilter(cm);
                }
                // Saturation 0 renders the button image in grayscale.
                buyButton.setColorFilter(grayFilter);

            } else {

                // "{0}" is filled with the package's needTimes and "{1}" with
                // activityInfo.rules[1], so rules must hold at least two entries.
                text = StrUtil.format (UIUtil.getString (limitText.getContext (), R.string.kg_gift_store__buy_m_more_get_n_extra), new String[]{"{0}", "{1}"}, giftPackage.needTimes, activityInfo.rules[1]);

                if (grayFilter == null) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    cm.setSaturation(0);
                    grayFilter = new ColorMatrixColorFilter(cm);
                }

                // Clearing the filter keeps a reused holder from staying gray after it showed a
                // used-up package.
                buyButton.clearColorFilter();
            }

            TvUtil.autoFitText(limitText, text, params1.width, params1.height);
        }

        //gold
        {
            String prefix = UIUtil.getString(goldText.getContext(), R.string.kg_gift_store__gold);
            // formatThousands gets the gold amount and the localized gold label followed by "+" as
            // its prefix.
            String text = GiftStoreUtils.formatThousands(giftPackage.gold, prefix + "+");
            ViewGroup.LayoutParams layoutParams2 = goldText.getLayoutParams();
            TvUtil.autoFitText(goldText, text, layoutParams2.width, layoutParams2.height);
        }

        // set arrow
        updateArrows(packageGroup);

        // set description
        if (packageGroup.visible) {
            // A group marked visible hides the description layer; otherwise showDescription fills
            // and shows it.
            descLayer.setVisibility(GONE);
        } else {
            showDescription(activityInfo, position);
        }
    }

    /**
     * Partial rebind that only updates the description layer. The rest of the card keeps its
     * current content.
     */
    void bindPayload(ActivityInfo2 activityInfo, int position, Object payload){
        // Only the "reverse" payload is handled; any other payload, null included, leaves the card
        // unchanged.
        if ("reverse".equals(payload)) {
            if (activityInfo.groupData.get(position).visible) {
                descLayer.setVisibility(GONE);
            } else {
                showDescription(activityInfo, position);
            }
        }
    }
}
