/*
 * Shows a list of effects and manages a two-step choice: tapping a row only marks it selected, and
 * tapping that row's "use" text starts the actual change. Each row tap stores the row as selected
 * and redraws every row. The use tap switches the adapter into a loading state, shows a spinner on
 * the selected row and hands the effect to the listener. The caller is expected to end the loading
 * state with setSelectId once the change completes; until then row taps are ignored. The active
 * flag on each effect decides the row's border, its marker and whether an animated or a static
 * image is loaded.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PerkEffectsBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PerkEffectAdapter extends RecyclerView.Adapter<PerkEffectAdapter.EffectViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Index of the row tapped but not yet applied; -1 means no row is selected.
     */
    private int positionSelect = -1;
    private PerkEffectAdapter.PerkEffectInterface perkEffectInterface;
    /**
     * Set by a tap on the use text and cleared only by setSelectId; while true, row taps are
     * ignored.
     */
    private boolean isLoading = false;
    private final ArrayList<PerkEffectsBean.EffectsBean> effectsBeans = new ArrayList<>();

    public PerkEffectAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = layoutInflater.inflate(R.layout.gss_res_perk_effect_item_layout, null);
        return new EffectViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        PerkEffectsBean.EffectsBean bean = effectsBeans.get(position);
        boolean isSelect = position == positionSelect;
        holder.bind(bean, isSelect);
        // The spinner replaces the use text only on the selected row and only while loading, so
        // every other row hides its spinner.
        if (isSelect && isLoading) {
            holder.useWarningText.setVisibility(View.GONE);
            holder.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.loadingLayout.setVisibility(View.GONE);
        }
        // The lambdas capture the bean and position from this bind; notifyDataSetChanged rebinds
        // every row, so the captured values stay in step with the list.
        holder.useWarningText.setOnClickListener(v -> {
            // Loading is set before the listener is called, so the spinner is already requested
            // even if the listener answers synchronously.
            this.isLoading = true;
            notifyDataSetChanged();
            if (perkEffectInterface != null) {
                perkEffectInterface.onSelect(bean);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (isLoading) {
                return;
            }
            // Selecting a row only redraws it; nothing is reported to the listener until the use
            // text is tapped.
            positionSelect = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return effectsBeans.size();
    }

    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final ImageView iconImage;
        private final View iconImageBg;
        private final Transformation<Bitmap> fitCenter;
        private final int roundRadius;
        private final View effectSelectFlag;
        private final TextView useWarningText;
        private final View loadingLayout;
        private final int strokeColor;

        public EffectViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconImage = itemView.findViewById(R.id.sfl_shimmer_layout);
            iconImageBg = itemView.findViewById(R.id.iv_icon_bg);
            // Converts the 4dp corner radius to pixels once per holder; both the use-text shape
            // and the bubble backgrounds reuse it.
            roundRadius = Utils.dp2px(itemView.getContext(), 4f);
            useWarningText = itemView.findViewById(R.id.tv_use_warning_text);
            effectSelectFlag = itemView.findViewById(R.id.view_effect_select_icon);
            loadingLayout = itemView.findViewById(R.id.fl_loading_layout);
            strokeColor = ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_ffffa94d);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_ff4E4E4E));
            // GradientDrawable reads the radii as x/y pairs for top-left, top-right, bottom-right
            // and bottom-left, so this rounds only the top-left and bottom-right corners.
            shapeDrawable.setCornerRadii(new float[]{roundRadius, roundRadius, 0, 0, roundRadius, roundRadius, 0, 0});
            shapeDrawable.setStroke(0, strokeColor);
            useWarningText.setBackground(shapeDrawable);

            useWarningText.setText(LanguageUtils.getInstance().getString("gss_res_use_warning_string"));
            fitCenter = new FitCenter();
        }

        public void bind(PerkEffectsBean.EffectsBean bean, boolean isSelect) {
            //未使用且未选中时加载静态图
            Glide.with(itemView.getContext())
                    .load(!bean.isActive() && !isSelect ? bean.getRoleAnimationStatic() : bean.getRoleAnimationWebp())
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .into(iconImage);

            // An active effect always gets the marker and a 1dp border in the accent color, and
            // its use text stays hidden even when the row is selected.
            if (bean.isActive()) {
                effectSelectFlag.setVisibility(View.VISIBLE);
                iconImageBg.setBackground(getBubbleBg(Utils.dp2px(itemView.getContext(), 1f), strokeColor
                        , ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_ff373737)));
                useWarningText.setVisibility(View.GONE);
            } else {
                effectSelectFlag.setVisibility(View.GONE);
                useWarningText.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                // An inactive row gets a 1dp border only while selected; otherwise the width is 0
                // and no border is drawn.
                int strokeWidth = isSelect ? Utils.dp2px(itemView.getContext(), 1f) : 0;
                int strokeCol = ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_ff4E4E4E);
                int bgCol = ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_ff373737);
                iconImageBg.setBackground(getBubbleBg(strokeWidth, strokeCol, bgCol));
            }
        }

        /**
         * 头像四周的气泡 样式
         */
        private GradientDrawable getBubbleBg(int strokeWidth, int strokeCol, int bgCol) {
            // A new drawable is built on every bind, so the border and colors are never shared
            // between rows.
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(bgCol);
            shapeDrawable.setCornerRadii(new float[]{roundRadius, roundRadius, roundRadius, roundRadius
                    , roundRadius, roundRadius, roundRadius, roundRadius});
            shapeDrawable.setStroke(strokeWidth, strokeCol);
            return shapeDrawable;
        }
    }

    /**
     * 刷新数据
     */
    public void updateData(List<PerkEffectsBean.EffectsBean> effectsBeans) {
        // A null list is ignored, so the old rows and the current selection stay as they were.
        if (effectsBeans == null) {
            return;
        }
        // The selection is reset because the old index would point to a different effect in the
        // new list.
        this.positionSelect = -1;
        this.effectsBeans.clear();
        this.effectsBeans.addAll(effectsBeans);
        notifyDataSetChanged();
    }

    public void setPerkEffectInterface(PerkEffectInterface perkEffectInterface) {
        this.perkEffectInterface = perkEffectInterface;
    }

    /**
     * 根据id 设置选中的item
     */
    public void setSelectId(String entryEffectsID) {
        // Every effect whose ID equals the given one becomes active and all others inactive, so
        // repeated IDs make several rows active; an empty ID leaves every flag unchanged.
        if (!TextUtils.isEmpty(entryEffectsID)) {
            for (PerkEffectsBean.EffectsBean effectsBean : effectsBeans) {
                effectsBean.setActive(TextUtils.equals(effectsBean.getEntryEffectsID(), entryEffectsID));
            }
        }
        // Loading ends even when the ID is empty, which re-enables row taps and hides the spinner.
        isLoading = false;
        notifyDataSetChanged();
    }

    public interface PerkEffectInterface {
        /**
         * 选中某个item
         */
        void onSelect(PerkEffectsBean.EffectsBean effectsBean);
    }
}
