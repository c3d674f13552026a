/*
 * Lists package items as rows, each with a translucent cover holding an icon, a name and an amount
 * at the right edge. The amount is adjusted by one discount factor shared by the whole adapter.
 * setDiscount stores that factor, discountedValue reads it on every bind, and the default of 1.0
 * shows amounts unchanged. Each bind works out the amount, formats it compactly and fits it and
 * the name into fixed-size text boxes.
 */
package com.lorlabex.giftstore.impl.adapter;

import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static android.widget.RelativeLayout.RIGHT_OF;
import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscountAdapter extends KGAdapter<DiscountAdapter.DiscountHolder> {

    private int                           itemWidth;
    private int                           itemHeight;
    private List<GiftPackageItem>         items;
    /**
     * Factor shared by all holders, where 1.0 means no change; only the part above 1 is applied to
     * the amount, see discountedValue.
     */
    private double                        discount = 1.0;

    public DiscountAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public DiscountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new DiscountHolder(view).setAdapter(this);
    }

    /**
     * Rows are not refreshed here, so the new factor appears only as rows are bound again.
     */
    public void setDiscount(double discount) {
        this.discount = discount;
    }

    @Override
    public void onBindViewHolder(@NonNull DiscountHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public List<?> getData() {
        return items;
    }

    class DiscountHolder extends KGHolder<DiscountHolder> implements View.OnClickListener {
        private final PropIconView iconView;
        private final TextView     nameText;
        private final TextView     valueText;

        public DiscountHolder(@NonNull View view) {
            super(view);
            Context context = view.getContext();
            // Icon side and the height of both text boxes, so all three line up vertically inside
            // the cover.
            int size    = realSize(54);
            RelativeLayout root = (RelativeLayout) view;
            RelativeLayout cover = new RelativeLayout(context);
            cover.setBackgroundColor(Color.parseColor("#4B000000"));
            // -1 is MATCH_PARENT, so the cover fills the cell except for a strip at the top left
            // by the top margin.
            RelativeLayout.LayoutParams coverLP = new RelativeLayout.LayoutParams(-1, -1);
            coverLP.topMargin = realSize(4);
            root.addView(cover, coverLP);

            // 图标
            iconView = new PropIconView(context, size);
            iconView.setId(VTools.getId());
            LayoutParams iconlp = new LayoutParams(size, size);
            iconlp.leftMargin = realSize(16);
            iconlp.addRule(CENTER_VERTICAL);
            cover.addView(iconView, iconlp);
            iconView.setOnClickListener(this);

            // 名字
            nameText = new TextView(context);
            nameText.setId(VTools.getId());
            nameText.setTextColor(Color.parseColor("#a9a291"));
            nameText.setGravity(Gravity.CENTER_VERTICAL);
            // 名字宽度固定为250，位置紧跟在图标右边
            LayoutParams lp = new LayoutParams(realSize(250), size);
            lp.addRule(RIGHT_OF, iconView.getId());
            lp.addRule(CENTER_VERTICAL);
            lp.leftMargin = realSize(10);
            cover.addView(nameText, lp);

            // 数量
            valueText = new TextView(context);
            valueText.setId(VTools.getId());
            valueText.setSingleLine();
            valueText.setGravity(Gravity.CENTER);
            valueText.setTypeface(TypefaceUtil.getBoldTypeface());
            valueText.setTextColor(Color.parseColor("#a9a291"));
            lp = new LayoutParams(realSize(100), size);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(CENTER_VERTICAL);
            cover.addView(valueText, lp);
        }

        /**
         * 计算折扣后的数量值
         *
         * @param value   原本的数量值
         * @param sendNum 原本数量大于它时只按超出部分计算
         * @return 折扣后的数量值
         */
        private String discountedValue(String value, int sendNum) {
            // Exact double comparison; the default 1.0 takes this path and returns the string
            // without parsing it.
            if (discount == 1) {
                return value;
            } else {
                // Only ArithmeticException is caught below, so a value that BigDecimal cannot
                // parse throws NumberFormatException out to bind.
                try {
                    BigDecimal oldValue = new BigDecimal(value);
                    BigDecimal baseNum = BigDecimal.valueOf(sendNum);
                    // Only the excess of the factor over 1 is used, e.g. discount 1.5 gives 0.5.
                    BigDecimal discountVal = BigDecimal.valueOf(discount - 1);
                    BigDecimal newValue;
                    // Worked case: value "30", sendNum 10 and discount 1.5 give (30 - 10) * 0.5 =
                    // 10.0; value "8" takes the else branch and gives 8 * 0.5 = 4.0.
                    if (oldValue.compareTo(baseNum) > 0) {
                        newValue = oldValue.subtract(baseNum).multiply(discountVal);
                    } else {
                        newValue = oldValue.multiply(discountVal);
                    }
                    // 保留0个小数点，也就是只需要整数位
                    return newValue.setScale(0, BigDecimal.ROUND_CEILING).toString();
                } catch (ArithmeticException e) {
                    e.printStackTrace();
                }
            }
            // Reached after a caught ArithmeticException, which falls back to the unadjusted
            // value.
            return value;
        }

        public void bind(GiftPackageItem item) {
            iconView.bindImages(item.getImageQuality(),
                                item.getImage(),
                                item.getImageChip(),
                                item.getQualityImage());
            // The size is reset before each fit so a recycled holder starts from the same base
            // size.
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            // Fitted into the box given by its layout params, 250 wide and as tall as the icon.
            TvUtil.autoFitText(nameText, item.name,
                               nameText.getLayoutParams().width,
                               nameText.getLayoutParams().height);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));
            // sendNums is the threshold: when nums is above it, only the part beyond it is scaled.
            String value = discountedValue(item.nums, item.sendNums);
            String str = GiftStoreUtils.formatCompactNumber(value);
            TvUtil.autoFitText(valueText, str,
                               valueText.getLayoutParams().width,
                               valueText.getLayoutParams().height);
        }

    }
}
