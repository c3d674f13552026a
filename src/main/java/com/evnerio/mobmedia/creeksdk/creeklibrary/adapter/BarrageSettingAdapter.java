/*
 * Shows a row of barrage color or bubble style choices and stores the one the user taps, using the
 * type given to the constructor. Each item is checked against the current user's VIP level. Items
 * above that level show a level label and are never drawn as selected, and tapping one shows a
 * warning toast instead of saving it. The selection is kept in LiveCheckConfig, not in the
 * adapter, and every bind reads it back from there.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageSettingBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.BarrageColourView;

import java.util.List;

public class BarrageSettingAdapter extends RecyclerView.Adapter<BarrageSettingAdapter.BarrageViewHolder> {
    public final static int BARRAGE_DATA_COLOR_TYPE = 0X00010001;//弹幕颜色
    public final static int BARRAGE_DATA_BUBBLE_TYPE = 0X00010002;//弹幕气泡
    private final Context context;
    /**
     * BARRAGE_DATA_COLOR_TYPE chooses the color selection, and any other value chooses the bubble
     * selection, in both getSelectBean and saveSelect.
     */
    private final int type;
    private final List<BarrageSettingBean> barrageSettingBeanList;
    /**
     * This object is captured once, but its level is read again on every bind and every tap.
     * Without user info the level counts as 0.
     */
    private final UserInfoBean userInfo;

    public BarrageSettingAdapter(Context context, int type, List<BarrageSettingBean> barrageSettingBeanList) {
        this.context = context;
        this.type = type;
        this.barrageSettingBeanList = barrageSettingBeanList;
        userInfo = GSSLib.getUserInfo();
    }

    @NonNull
    @Override
    public BarrageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item view is built in code. A wrap-content-wide, match-parent-high FrameLayout holds
        // a 34x22dp BarrageColourView with a 20dp right margin. The view is given an id so that
        // BarrageViewHolder can find it.
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                Utils.dp2px(context, 34), Utils.dp2px(context, 22));
        layoutParams.rightMargin = Utils.dp2px(context, 20);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        BarrageColourView barrageColourView = new BarrageColourView(context);
        barrageColourView.setId(R.id.barrage_setting_view_id);
        frameLayout.addView(barrageColourView, layoutParams);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -1));
        return new BarrageViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull BarrageViewHolder holder, int position) {
        int currentRoomUserLevel = userInfo != null ? userInfo.getIgsVipLevel() : 0;
        BarrageSettingBean bean = barrageSettingBeanList.get(position);
        BarrageSettingBean select = getSelectBean();
        boolean equalsBean = select.equalsBean(bean);
        int beanMinLevel = bean.getMinLevel();
        // For an item to show as selected it must be unlocked and also equal to the stored
        // selection. For example, with level 3 and minLevel 5 the item shows "LV5" and is never
        // selected. With level 5 the label is empty.
        holder.barrageView.setColorStyle(bean.getValue(), currentRoomUserLevel < beanMinLevel ? "LV" + beanMinLevel : "", bean.isForbid(),
                currentRoomUserLevel >= beanMinLevel && equalsBean);
        holder.itemView.setOnClickListener(view -> {
            // The level is read again here because it may have changed since the row was bound.
            int currentRoomUserLevel1 = userInfo != null ? userInfo.getIgsVipLevel() : 0;
            if (currentRoomUserLevel1 < beanMinLevel) {
                ToastUtils.toastShort(context, String.format(LanguageUtils.getInstance().
                        getString("gss_res_forbid_warning_string"), beanMinLevel));
                return;
            }
            saveSelect(bean);
            // A full rebind is needed so the previously selected item loses its highlight after
            // the new selection is saved.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return barrageSettingBeanList.size();
    }

    /**
     * Replaces the contents of the list held by the adapter in place, so that list must accept
     * clear and addAll.
     */
    public void notifyDataSetChanged(List<BarrageSettingBean> list) {
        barrageSettingBeanList.clear();
        barrageSettingBeanList.addAll(list);
        notifyDataSetChanged();
    }

    private BarrageSettingBean getSelectBean() {
        LiveCheckConfig config = LiveCheckConfig.getInstance();
        if (type == BARRAGE_DATA_COLOR_TYPE) {
            return config.getBarrageColorSelect(context);
        } else {
            return config.getBarrageBubbleSelect(context);
        }
    }

    private void saveSelect(BarrageSettingBean bean) {
        LiveCheckConfig config = LiveCheckConfig.getInstance();
        if (type == BARRAGE_DATA_COLOR_TYPE) {
            config.saveBarrageColorSelect(context, bean);
        } else {
            config.saveBarrageBubbleSelect(context, bean);
        }
    }

    public int getType() {
        return type;
    }

    public static class BarrageViewHolder extends RecyclerView.ViewHolder {

        private final BarrageColourView barrageView;

        public BarrageViewHolder(View itemView) {
            super(itemView);
            barrageView = itemView.findViewById(R.id.barrage_setting_view_id);
        }
    }

}
