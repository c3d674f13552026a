/*
 * Shows gift packs as fixed-size tiles, one of which is selected. Each tile stacks, in code, a
 * pack icon, a bottom-left lock strip, a top-right corner badge with a rotated label over it, and
 * a bottom banner with a second label over it; GiftPackData carries one tile's texts and asset
 * paths. selectedIndex decides which icon path and lock visibility a tile gets; it is set through
 * setItems and moved by the wrapped click listener, which asks the old and new positions to
 * rebind. Each image path is resolved through ResourceUrlCache before loading, and the raw path is
 * passed as the loader's custom key.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.view.ShadowTextView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GiftPackAdapter extends KGAdapter<GiftPackAdapter.GiftPackHolder> {

    /**
     * Backing list read by position in onBindViewHolder and returned as is by getData.
     */
    List<GiftPackData> items;
    /**
     * selectedIndex is an adapter position; as an int field it starts at 0, so the first tile is
     * drawn selected until setItems or a click changes it.
     */
    private int selectedIndex, itemWidth, itemHeight ;

    public GiftPackAdapter(int width, int height){
        this.itemWidth = width;
        this.itemHeight = height;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public GiftPackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout mRootView = new RelativeLayout(parent.getContext());
        // Every tile gets the same fixed size passed to the constructor.
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        return new GiftPackHolder(mRootView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftPackHolder holder, int position) {
        holder.bindPack(items.get(position),position == selectedIndex);
    }

    /**
     * The selection is stored before the base class takes the list, so any rebind that follows
     * already sees the new index.
     */
    public void setItems(List<?> result,int selectedIndex) {
        this.selectedIndex = selectedIndex;
        super.updateAllData(result);
    }

    @Override
    public List<GiftPackData> getData() {
        return items;
    }

    /**
     * Chainable holder of one tile's content: each setter stores its value and returns this.
     * iconPaths needs two entries, index 0 for the selected state and index 1 for the unselected
     * one. countText is shown in the rotated corner label and nameText in the bottom banner label.
     */
    public static class GiftPackData{
        private String countText;
        private String nameText;
        private String[] iconPaths;
        private String cornerPath;
        private String lockPath;
        private String bottomPath;
        public GiftPackData setLockPath(String cornerlockPath) {
            this.lockPath = cornerlockPath;
            return this;
        }

        public GiftPackData setIconPaths(String[] iconPaths) {
            this.iconPaths = iconPaths;
            return this;
        }

        public GiftPackData setCountText(String countText) {
            this.countText = countText;
            return this;
        }

        public GiftPackData setCornerPath(String cornerPath) {
            this.cornerPath = cornerPath;
            return this;
        }

        public GiftPackData setNameText(String nameText) {
            this.nameText = nameText;
            return this;
        }

        public GiftPackData setBottomPath(String bottomPath) {
            this.bottomPath = bottomPath;
            return this;
        }
    }

    class GiftPackHolder extends KGHolder<GiftPackHolder> implements View.OnClickListener {

        private ImageView iconView,cornerView,bottomView, lockView;
        private ShadowTextView priceText, countText;


        public GiftPackHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout mItemRoot = (RelativeLayout) itemView;
            // The font is read from the app assets once per new holder and shared by the corner
            // label and the banner label.
            Typeface typeface = Typeface.createFromAsset(mItemRoot.getContext().getAssets(), "fonts/CALISTB.TTF");

            iconView = new ImageView(mItemRoot.getContext());
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(181F),
                    KGGiftStore.realSize(144F));
            iconView.setLayoutParams(iconParams);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            mItemRoot.addView(iconView, iconParams);

            lockView = new ImageView(mItemRoot.getContext());
            // Lock strip at the bottom-left; bindPack shows it only on the selected tile.
            RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(144F), KGGiftStore.realSize(16F));
            lockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lockParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mItemRoot.addView(lockView, lockParams);
            lockView.setLayoutParams(lockParams);

            cornerView = new ImageView(mItemRoot.getContext());
            // Only the corner image needs an id, because the corner label aligns its left and top
            // edges to it.
            cornerView.setId(VTools.getId());
            cornerView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams cornerParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(85F),
                    KGGiftStore.realSize(58F));
            cornerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cornerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            cornerParams.topMargin = KGGiftStore.realSize(20F);

            mItemRoot.addView(cornerView, cornerParams);
            cornerView.setLayoutParams(cornerParams);

            final int base = KGGiftStore.realSize(10F);
            priceText = new ShadowTextView(mItemRoot.getContext());
            priceText.setId(VTools.getId());
            // Uneven padding (4 left, 25 right, base at the bottom, before scaling) shifts the
            // text inside the box; the -20 degree rotation then turns the whole box around its
            // center.
            priceText.setPadding(
                    KGGiftStore.realSize(4F),
                    0,
                    KGGiftStore.realSize(25F),
                    base);
            priceText.setGravity(Gravity.CENTER);
            priceText.setSingleLine();
            priceText.setRotation(-20F);
            priceText.setTypeface(typeface);
            priceText.setTextColor(Color.rgb(255, 185, 110));
            priceText.setShadow(0.5f,0.5f, KGGiftStore.realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);

             // Same size as the corner image and aligned to its left and top edges, so the label
             // sits exactly over the badge, top margin included.
             RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(cornerParams.width, cornerParams.height);
            priceParams.addRule(RelativeLayout.ALIGN_LEFT, cornerView.getId());
            priceParams.addRule(RelativeLayout.ALIGN_TOP, cornerView.getId());

            mItemRoot.addView(priceText, priceParams);

            int [] colors = {Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float [] positions = {0F, 0.3F};
            // Vertical gradient over the part of the box above the bottom padding: pale yellow at
            // the top, fully orange by 30 percent, and CLAMP keeps it orange below. If realSize
            // gave 58 and 10, it would span y 0 to 48 and turn fully orange at y 14.4.
            priceText.setKgShader(new LinearGradient(0F, 0F, 0F, priceParams.height - base, colors, positions, Shader.TileMode.CLAMP));

            priceText.setLayoutParams(priceParams);

            bottomView = new ImageView(mItemRoot.getContext());
            bottomView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(158F), KGGiftStore.realSize(42F));
            bottomParams.bottomMargin = KGGiftStore.realSize(10F);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bottomView.setLayoutParams(bottomParams);
            // addView without params keeps the bottomParams already set on the view.
            mItemRoot.addView(bottomView);

            countText = new ShadowTextView(mItemRoot.getContext());
            int w = KGGiftStore.realSize(24F);
            // The label is 24 scaled units narrower than the banner and both align left, so its
            // centered text sits 12 scaled units left of the banner's center.
            RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(158F) - w, KGGiftStore.realSize(42F));
            countParams.bottomMargin = KGGiftStore.realSize(10F);
            countParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            countParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            countText.setLayoutParams(countParams);
            countText.setGravity(Gravity.CENTER);
            countText.setTypeface(typeface);
            countText.setTextColor(Color.parseColor("#e1b421"));
            countText.setShadow(0.5f,0.5f, KGGiftStore.realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);

            // Vertical gradient over the label's full height, from bright yellow at the top to the
            // gold text color at the bottom.
            countText.setKgShader(new LinearGradient(0F, 0F, 0F, countParams.height, Color.parseColor("#ffff3a"), Color.parseColor("#e1b421"), Shader.TileMode.CLAMP));

            mItemRoot.addView(countText);

            mItemRoot.setOnClickListener(this);
        }

        /**
         * Fills one tile from its data, with selected choosing the icon art and lock visibility.
         * Each image is requested at its view's layout-param size.
         */
        protected void bindPack(GiftPackData giftPackData, boolean selected) {

            //选中和非选中图用两张
            String path;
            if (selected) {
                // Index 0 is the selected art and index 1 the unselected art, so iconPaths must
                // hold at least two entries or this throws.
                path = giftPackData.iconPaths[0];
                lockView.setVisibility(View.VISIBLE);
            } else {
                path = giftPackData.iconPaths[1];
                lockView.setVisibility(View.INVISIBLE);
            }

            // The resolved URL is what gets loaded, while the unresolved path is given as the
            // custom key.
            ImgLoader.load(ResourceUrlCache.resolveUrl(path)).setCustomKey(path)
                    .size(iconView.getLayoutParams().width, iconView.getLayoutParams().height)
                    .into(iconView);

            ImgLoader.load(ResourceUrlCache.resolveUrl(giftPackData.cornerPath)).setCustomKey(giftPackData.cornerPath)
                    .asDrawable()
                    .size(cornerView.getLayoutParams().width, cornerView.getLayoutParams().height)
                    .into(cornerView);
            ImgLoader.load(ResourceUrlCache.resolveUrl(giftPackData.lockPath)).setCustomKey(giftPackData.lockPath)
                    .asDrawable()
                    .size(lockView.getLayoutParams().width, lockView.getLayoutParams().height)
                    .into(lockView);
            ImgLoader.load(ResourceUrlCache.resolveUrl(giftPackData.bottomPath)).setCustomKey(giftPackData.bottomPath)
                    .asDrawable()
                    .size(bottomView.getLayoutParams().width, bottomView.getLayoutParams().height)
                    .into(bottomView);

            ViewGroup.LayoutParams lp = countText.getLayoutParams();
            countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20F));
            // The pack's nameText goes into the bottom banner label and its countText into the
            // rotated corner label. Each text size is reset to 20 first, so a recycled tile fits
            // from the same starting size.
            TvUtil.autoFitText(countText, giftPackData.nameText, lp.width, lp.height);

            ViewGroup.LayoutParams pLp = priceText.getLayoutParams();
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20F));
            TvUtil.autoFitText(priceText, giftPackData.countText, pLp.width, pLp.height);

        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        // Wraps the caller's listener so that every click also moves the selection.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int position) {
                if (holder instanceof GiftPackHolder) {
                    // Rows are marked changed only when the selection moves. For example, with 2
                    // selected and a click on 5, positions 2 and 5 rebind: 2 gets iconPaths[1] and
                    // a hidden lock, and 5 gets iconPaths[0] and a visible lock. Clicking the
                    // selected tile again rebinds nothing.
                    if (selectedIndex != position) {
                        notifyItemChanged(selectedIndex);
                        notifyItemChanged(position);
                    }
                }
                // The caller's listener runs while selectedIndex still holds the previous
                // position.
                if (l != null) {
                    l.onItemClick(holder, v, position);
                }
                // Set after notifyItemChanged, which only schedules the rebinds; they run later
                // and read this new value.
                selectedIndex = position;
            }
        });
    }
}
