/*
 * Shows a list of GiftPackageItem records in a RecyclerView, with each row built in code as a
 * RelativeLayout of fixed width and height. onCreateViewHolder sizes the row root, and the
 * ViewHolder constructor reads that size back to lay out three parts: an icon on the left, a count
 * box pinned to the right edge, and a name box filling the gap between them. onBindViewHolder
 * passes the item at a position to bind, which loads the icon images and fits the name and the
 * "x"-prefixed count into their boxes. The list starts empty and is reachable only through
 * getData.
 */
package com.lorlabex.giftstore.impl.adapter.mysterystore2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends KGAdapter<GiftAdapter.ViewHolder> {
    private int itemWidth;
    private int itemHeight;
    private List<GiftPackageItem> items;

    public GiftAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;

        // The list starts empty, and getData returns this same instance, so callers fill the
        // adapter by changing it.
        items = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout rl = new RelativeLayout(parent.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        lp.leftMargin = KGGiftStore.realSize(10F);
        lp.topMargin = KGGiftStore.realSize(7F);
        rl.setLayoutParams(lp);
        return new ViewHolder(rl).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position must lie inside the items list, or get throws.
        holder.bind(items.get(position));
    }

    @Override
    public List<GiftPackageItem> getData() {
        return items;
    }

    class ViewHolder extends KGHolder<ViewHolder> implements View.OnClickListener {
        private TextView nameView;
        private TextView countView;
        public PropIconView icon;


        ViewHolder(View itemView) {
            super(itemView);
            RelativeLayout rootView = (RelativeLayout) itemView;

            // These values are the itemWidth and itemHeight applied in onCreateViewHolder.
            int width = itemView.getLayoutParams().width;
            int height = itemView.getLayoutParams().height;
            int textSpace1 = KGGiftStore.realSize(90F);//数量框的宽
            int textMargin = KGGiftStore.realSize(10F);//数量框的上下边间距
            int textSpace2 = KGGiftStore.realSize(20F);//数量框的右边间距


            Context context = itemView.getContext();

            //icon
            int iconSize = KGGiftStore.realSize(50F);//物品图的宽高
            icon = new PropIconView(context, iconSize);
            icon.setId(VTools.getId());
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            rootView.addView(icon, iconLp);


            Typeface fontType = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
            //数量
            countView = new TextView(context);
            countView.setIncludeFontPadding(false);
            countView.setPadding(0, textMargin, textSpace2, textMargin);
            countView.setSingleLine();
            countView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            countView.setTextColor(Color.parseColor("#5A4720"));
            countView.setTypeface(fontType);

            // The count box has a fixed width of textSpace1, spans the full row height and is
            // pinned to the right edge.
            RelativeLayout.LayoutParams countLp = new RelativeLayout.LayoutParams(textSpace1, height);
            countLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rootView.addView(countView, countLp);

            int paddingX = KGGiftStore.realSize(7F);//名字框左右边距
            //名称
            nameView = new TextView(context);
            nameView.setPadding(paddingX, 0, paddingX, 0);
            nameView.setMaxLines(2);
            nameView.setTypeface(fontType);
            nameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The name reuses the count's color list, so both texts always share one color.
            nameView.setTextColor(countView.getTextColors());

            // The name gets whatever width the icon and count box leave. With a row width of 300
            // and realSize values of 50 and 90, that is 300 - 50 - 90 = 160. The row must be wider
            // than iconSize + textSpace1.
            RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(width - iconSize - textSpace1, height);
            nameLp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            rootView.addView(nameView, nameLp);

            icon.setOnClickListener(this);
        }

        void bind(GiftPackageItem data) {
            icon.bindImages(data.getImageQuality(), data.getImage(), data.getImageChip(), data.getQualityImage());

            // The starting text size is reset on every bind, so a recycled holder begins from the
            // same size whatever the previous item was.
            nameView.getPaint().setTextSize(KGGiftStore.realSizeF(16F));
            TvUtil.autoFitMoreLine(nameView, data.name, nameView.getLayoutParams().width, nameView.getLayoutParams().height);

            countView.getPaint().setTextSize(KGGiftStore.realSizeF(19F));

            ViewGroup.LayoutParams param = countView.getLayoutParams();
            // The fit uses the count box's fixed width and row height, set in the constructor.
            TvUtil.autoFitText(countView, "x" + GiftStoreUtils.formatCompactNumber(data.nums), param.width, param.height);
        }
    }
}
