/*
 * Shows package groups as a list of banner cards with one highlighted card, tracked by the
 * selected index. A full bind draws the banner, the fitted group name and a discount badge taken
 * from the group's default gift. Partial binds with the payload "select" or "discount" update only
 * the highlight or only the badge. The item click listener is wrapped so that after forwarding a
 * click it moves the highlight from the old position to the clicked one with two payload-only
 * notifications.
 */
package com.lorlabex.giftstore.impl.adapter.pack;

import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.impl.views.pack.DiscountBadge;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包List的Adapter
 */
public class PackAdapter extends KGAdapter<PackAdapter.PackHolder> {

    private List<PackageGroup> packs = new ArrayList<>();
    /**
     * Index of the highlighted card; it starts at 0, so the first card is highlighted, and in this
     * class it changes only through a click.
     */
    private int selected = 0;

    @NonNull
    @Override
    public PackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackHolder(new RelativeLayout(parent.getContext())).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull PackHolder holder, int position) {
        holder.bindPack(packs.get(position), position == selected);
    }

    @Override
    public void onBindViewHolder(@NonNull PackHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the first payload is read, and
        // a value other than "select" or "discount" leaves the holder unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {

            Object o = payloads.get(0);

            if ("select".equals(o)) {
                holder.setSelectedState(position == selected);
            } else if ("discount".equals(o)) {
                holder.bindDiscount(packs.get(position));
            }
        }
    }

    @Override
    public List<PackageGroup> getData() {
        return this.packs;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The caller's listener runs first and may be null; the highlight still moves in that
        // case.
        super.setOnItemClickListener((holder, itemView, position) -> {
            if (listener != null) listener.onItemClick(holder, itemView, position);
            // The old index is notified before selected is overwritten; the rebinds run later and
            // compare against the new value. For example, with 2 selected and a tap on 5, card 2
            // rebinds as unselected and card 5 as selected, and tapping the selected card notifies
            // it twice and it stays selected.
            notifyItemChanged(selected, "select");
            this.selected = position;
            notifyItemChanged(position, "select");
        });
    }

    static class PackHolder extends KGHolder<PackHolder> implements View.OnClickListener {

        private final RelativeLayout root;
        private final ImageView image;
        private final TextView title;
        private final DiscountBadge badge;

        public PackHolder(@NonNull View itemView) {
            super(itemView);

            root = (RelativeLayout) itemView;
            // The card is larger than the centered banner inside it, leaving a border where the
            // selection background shows.
            root.setLayoutParams(new RelativeLayout.LayoutParams(realSize(330), realSize(174)));

            image = new ImageView(root.getContext());
            image.setId(VTools.getId());
            RelativeLayout.LayoutParams imageLPs = new RelativeLayout.LayoutParams(realSize(280), realSize(164));
            imageLPs.addRule(RelativeLayout.CENTER_IN_PARENT);
            root.addView(image, imageLPs);

            title = new TextView(root.getContext());
            title.setId(VTools.getId());
            title.setSingleLine();
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.parseColor("#FFF8DF"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            // The name plate is aligned to the banner's left edge, realSize(36) from the top, with
            // a bundled background image.
            RelativeLayout.LayoutParams titleLPs = new RelativeLayout.LayoutParams(realSize(160), realSize(36));
            titleLPs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleLPs.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
            titleLPs.topMargin = realSize(36);
            root.addView(title, titleLPs);
            ImgLoader.load("android_asset://kg-gift-store/sdk__text_bg.png").asDrawable().into(title);

            badge = new DiscountBadge(itemView.getContext());
            badge.setId(VTools.getId());
            badge.setBackground("");
            // Square badge in the card's top-right corner, realSize(10) below the top.
            RelativeLayout.LayoutParams badgeLPs = new RelativeLayout.LayoutParams(realSize(84), realSize(84));
            badgeLPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            badgeLPs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            badgeLPs.topMargin = realSize(10);
            root.addView(badge, badgeLPs);

            // The whole card is clickable, with the holder as listener.
            root.setOnClickListener(this);
        }

        public void bindDiscount(PackageGroup packageGroup) {
            // The badge shows the discount of the gift at defaultIndex followed by "%";
            // defaultIndex has to be a valid index into gifts.
            badge.setDiscountText(packageGroup.gifts.get(packageGroup.defaultIndex).discount + "%", realSize(18));
        }

        public void bindPack(PackageGroup packageGroup, boolean isSelected) {

            // The highlight is applied first, so a recycled card drops or gains the selection
            // background before its content changes.
            setSelectedState(isSelected);
            GiftImageLoader.loadImage(packageGroup.getSmallBanner())
                    .placeholder("android_asset://kg-gift-store/sdk__def_small_banner.png")
                    .error("android_asset://kg-gift-store/sdk__def_small_banner.png")
                    .into(image);

            ViewGroup.LayoutParams params = title.getLayoutParams();
            // The fit starts from size 26 on every bind, so a recycled card does not keep the size
            // fitted for its previous name.
            title.getPaint().setTextSize(realSize(26));
            TvUtil.autoFitTextWithNoPadding(title, packageGroup.name, params.width, params.height);

            badge.setDiscountText(packageGroup.gifts.get(packageGroup.defaultIndex).discount + "%", realSize(18));
        }

        public void setSelectedState(boolean isSelected) {
            // A selected card gets the bundled selection image as its background; an unselected
            // one has its background cleared.
            if (isSelected) {
                ImgLoader.load("android_asset://kg-gift-store/homepage/gift_pack_select_bg.png").asDrawable().into(root);
            } else {
                root.setBackground(null);
            }
        }
    }

}
