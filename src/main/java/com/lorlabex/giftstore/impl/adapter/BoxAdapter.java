/*
 * Shows a row of reward boxes in a RecyclerView, one cell per Options entry, each cell built in
 * code at fixed scaled sizes. A cell stacks a background badge image, a box image whose artwork
 * depends on the entry's state, and a day label. The holder reads the store's image configuration
 * once when it is created. bind then picks the box artwork and badge visibility from the entry and
 * builds the label from the cell's position. getData exposes the backing list of Options.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class BoxAdapter extends KGAdapter<BoxAdapter.BoxHolder> {

    /**
     * Backing list, where position i binds items.get(i).
     */
    private List<Options> items = new ArrayList<>();

    public BoxAdapter(int itemWidth) {
    }

    @NonNull
    @Override
    public BoxHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each cell is 142 by 162 scaled units; the holder places its children against these
        // sizes.
        RelativeLayout v = new RelativeLayout(parent.getContext());
        v.setLayoutParams(new RecyclerView.LayoutParams(
                KGGiftStore.realSize(142),
                KGGiftStore.realSize(162)
        ));

        return new BoxHolder(v).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull BoxHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public List<?> getData() {
        return items;
    }

    class BoxHolder extends KGHolder<BoxHolder> implements View.OnClickListener {

        private GiftStoreImages config;
        private final ImageView badge;
        private final TextView countText;
        private final ImageView boxImage;

        public BoxHolder(View itemView) {
            super(itemView);

            RelativeLayout v = (RelativeLayout) itemView;
            Context ctx = v.getContext();
            // The image config is read once per holder, so recycled cells keep the config they
            // were created with.
            config = KGGiftStore.get().getConfig().images;

            this.badge = new ImageView(ctx);
            badge.setId(VTools.getId());
            badge.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(142),
                    KGGiftStore.realSize(140)
            );
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            v.addView(badge, badgeParams);
            // The badge background is the same for every item, so it is loaded here instead of in
            // bind; the unresolved URL serves as the cache key.
            String bgUrl = config.getAccumulatedSpendNSelectedBoxBg();
            ImgLoader.load(ResourceUrlCache.resolveUrl(bgUrl))
                    .setCustomKey(bgUrl)
                    .size(badgeParams.width, badgeParams.height)
                    .into(badge);

            boxImage = new ImageView(ctx);
            boxImage.setId(VTools.getId());
            boxImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams boxImageParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(90),
                    KGGiftStore.realSize(86)
            );
            boxImageParams.leftMargin = KGGiftStore.realSize(22);
            boxImageParams.bottomMargin = KGGiftStore.realSize(16);
            boxImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Aligned to the badge's bottom with a 16-unit bottom margin, so the box sits 16 units
            // above the badge's lower edge, inside the 140-unit badge area.
            boxImageParams.addRule(RelativeLayout.ALIGN_BOTTOM, badge.getId());
            v.addView(boxImage, boxImageParams);
            boxImage.setOnClickListener(this);

            this.countText = new TextView(ctx);
            this.countText.setSingleLine();
            this.countText.setTextColor(Color.parseColor("#fff8e7"));
            this.countText.setIncludeFontPadding(false);
            this.countText.setShadowLayer(KGGiftStore.realSize(1),
                    KGGiftStore.realSize(1.5f),
                    KGGiftStore.realSizeF(1.5f),
                    KGGiftStoreViewImpl.SHADOW_COLOR);
            this.countText.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams loginByFbParams = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(142),
                    KGGiftStore.realSize(30)
            );
            // The label spans the full cell width and sits 10 units above the cell bottom,
            // covering rows 122 to 152 of the 162-unit cell and overlapping the badge area.
            loginByFbParams.bottomMargin = KGGiftStore.realSize(10);
            loginByFbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            v.addView(countText, loginByFbParams);

        }

        private void bind(Options opts, int index) {
            String boxImageUrl;
            // type 0 shows the normal box, 1 the lit box, and any other value the opened box.
            if (opts.type == 0) {
                boxImageUrl = config.getAccumulatedSpendNSelectedBoxNormal();
            } else if (opts.type == 1) {
                boxImageUrl = config.getAccumulatedSpendNSelectedBoxLight();
            } else {
                boxImageUrl = config.getAccumulatedSpendNBoxOpen();
            }
            ImgLoader.load(ResourceUrlCache.resolveUrl(boxImageUrl))
                    .setCustomKey(boxImageUrl)
                    .placeholder("android_asset://kg-gift-store/sdk__def_box.png")
                    .error("android_asset://kg-gift-store/sdk__def_box.png")
                    .size(boxImage.getLayoutParams().width, boxImage.getLayoutParams().height)
                    .into(boxImage);
            // INVISIBLE rather than GONE keeps the badge's space, so the box, which is aligned to
            // the badge, stays in place.
            if (opts.visible) {
                badge.setVisibility(View.VISIBLE);

            } else {
                badge.setVisibility(View.INVISIBLE);
            }
            countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
            // The label is the localized day string with {0} replaced by the 1-based position, so
            // position 0 shows day 1.
            String hint = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__accumulated_recharge_day");
            TvUtil.autoFitText(countText,
                    StrUtil.format(
                            hint,
                            "{0}",
                            Integer.toString(index + 1)
                    ),
                    countText.getLayoutParams().width,
                    countText.getLayoutParams().height
            );
        }

    }

    /**
     * Per-cell state: type selects the box artwork and visible shows or hides the badge. Setters
     * return this for chaining, and the defaults are type 0 and hidden.
     */
    public static class Options {
        private int type;
        private boolean visible;

        public Options setType(int type) {
            this.type = type;
            return this;
        }

        public Options setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }
    }
}
