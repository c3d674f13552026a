/*
 * Builds and fills one row of a prop list: a square icon on the left, a name of up to two lines
 * beside it and a compact amount on the right, all over a stretchable background. The constructor
 * derives every size from the layout params already set on the view, so the view must be sized
 * before the holder is created. bind then sets the images, the name and the formatted count for
 * one item.
 */
package com.lorlabex.giftstore.impl.adapter;

import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.RIGHT_OF;
import static com.lorlabex.giftstore.KGGiftStore.SCALE;
import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class PropHolder extends KGHolder<PropHolder> implements View.OnClickListener {
    private PropIconView iconView;
    private TextView     priceText;
    private TextView     nameText;

    public PropHolder(@NonNull View view) {
        super(view);
        RelativeLayout root   = (RelativeLayout) view;
        // Read before any child is added, so a view without layout params fails here.
        int            width  = view.getLayoutParams().width;
        int            height = view.getLayoutParams().height;
        int            space  = realSize(5);
        root.setPadding(space, space, space, space);
        Context context = view.getContext();

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_prop_list_item_bg.png")
                 .transformDrawable(new TransformTo9Patch(SCALE) {
                     @Override
                     public int[] getDivX(int displayWidth) {
                         int v = displayWidth / 2;
                         return new int[] {v, v + 1};
                     }

                     @Override
                     public int[] getDivY(int displayHeight) {
                         int v = displayHeight / 2;
                         return new int[] {v, v + 1};
                     }
                 }).skipMemoryCache().asDrawable().into(root);

        // Padding counted on both sides. The icon takes the full height minus top and bottom
        // padding: height 80 with space 5 gives 80 - 10 = 70.
        int iconSizeApart = space * 2;
        int iconSize = height - iconSizeApart;
        iconView = new PropIconView(context, iconSize);
        iconView.setId(VTools.getId());
        LayoutParams iconLP = new LayoutParams(iconSize, iconSize);
        root.addView(iconView, iconLP);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        int priceWidth = realSize(100);
        priceText = new TextView(context);
        priceText.setPadding(space, space, iconSizeApart, space);
        priceText.setSingleLine();
        priceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        priceText.setTextColor(Color.rgb(181, 144, 96));
        priceText.setTypeface(typeface);
        LayoutParams priceLP = new LayoutParams(priceWidth, height);
        priceLP.addRule(ALIGN_PARENT_RIGHT);
        root.addView(priceText, priceLP);

        nameText = new TextView(context);
        // 文字内容垂直对齐居中，并且左右留出空间
        nameText.setPadding(space, 0, space, 0);
        // 最多只占用两行
        nameText.setMaxLines(2);
        nameText.setTypeface(typeface);
        nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Reuses the price text's color list, so both texts share one color.
        nameText.setTextColor(priceText.getTextColors());
        // The width is what is left between the icon and the price. For example, width 400, space
        // 5, icon 70 and price 100 give 400 - 10 - 70 - 100 = 220.
        LayoutParams nameLP = new LayoutParams(width - iconSizeApart - iconSize - priceWidth, iconSize);
        nameLP.addRule(RIGHT_OF, iconView.getId());
        root.addView(nameText, nameLP);

        iconView.setOnClickListener(this);
    }

    public void bind(GiftPackageItem item) {
        iconView.bindImages(item.getImageQuality(),
                            item.getImage(),
                            item.getImageChip(),
                            item.getQualityImage());

        // The base size is set on the paint before each fit, so a recycled holder starts from the
        // same size; the name may wrap to at most two lines.
        nameText.getPaint().setTextSize(realSizeF(22));
        TvUtil.autoFitMoreLine(nameText, item.name,
                               nameText.getLayoutParams().width,
                               nameText.getLayoutParams().height);
        priceText.getPaint().setTextSize(realSizeF(24));
        ViewGroup.LayoutParams pLp = priceText.getLayoutParams();
        // The amount is fitted into the box from its layout params, realSize(100) wide by the full
        // row height.
        TvUtil.autoFitText(priceText, GiftStoreUtils.formatCompactNumber(item.nums), pLp.width, pLp.height);
    }

}
