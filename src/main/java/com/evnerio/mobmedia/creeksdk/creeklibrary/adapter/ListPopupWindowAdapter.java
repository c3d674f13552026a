/*
 * Backs a popup list of setting entries. Each row shows the entry name and highlights it if it is
 * the selected index. It shows a top spacer only on the first row, and a red dot when the
 * LiveViewModel red-dot cache marks the entry's type as true. A row tap passes the entry name and
 * index to the listener. getMeasureView derives a popup width from the widest name.
 * updateSelectedPosition only stores the index, so the highlight changes when the list next calls
 * getView.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.SettingPopupBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;

import java.util.HashMap;
import java.util.List;

public class ListPopupWindowAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private final List<SettingPopupBean> mDataList;
    private OnListItemClickListener mOnItemClickListener;
    private int mSelectedPosition = 0;
    /**
     * Fetched lazily by isShowRedDot on first use, then reused.
     */
    private LiveViewModel liveViewModel;
    private Context context;

    public ListPopupWindowAdapter(Context context, List<SettingPopupBean> dataList) {
        this.context = context;
        mDataList = dataList;
        // The context must be an Activity; any other Context type throws ClassCastException here.
        layoutInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public SettingPopupBean getItem(int position) {
        return mDataList.get(position);
    }

    public void setOnItemClickListener(OnListItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // 获取 ViewHolder 或创建新的 ViewHolder
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row root's own layout parameters are not applied.
            convertView = layoutInflater.inflate(R.layout.gss_res_resolution_item_layout, null);
            holder.text = (TextView) convertView.findViewById(R.id.title);
            holder.wrapView = convertView.findViewById(R.id.wrap_view);
            holder.redDotView = convertView.findViewById(R.id.view_report_red_dot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SettingPopupBean data = (SettingPopupBean) getItem(position);

        // 设置文本内容
        holder.text.setText(data.getName());

        // 设置选中状态
        holder.text.setSelected(mSelectedPosition == position);

        // Set in both directions so a recycled first row does not carry its spacer into other
        // positions.
        holder.wrapView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        boolean showRedDot = isShowRedDot(data.getType());
        // The red dot is recomputed from the cache on every bind, so a redraw reflects the latest
        // cache value.
        holder.redDotView.setVisibility(showRedDot ? View.VISIBLE : View.GONE);

        // 设置点击事件
        convertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // Passes the display name, not the type, along with the index.
                mOnItemClickListener.onItemClick(mDataList.get(position).getName(), position);
            }
        });

        return convertView;
    }


    /**
     * Returns false for an empty type, a missing cache value or a missing key. Otherwise it
     * returns the cached flag: with a cache of {"x": true}, type "x" gives true and type "y" gives
     * false.
     */
    public boolean isShowRedDot(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (liveViewModel == null) {
            liveViewModel = RequestUtils.getLiveViewModel();
        }
        HashMap<String, Boolean> cache = liveViewModel.getRedDotDataCache().getValue();
        if (cache == null) {
            return false;
        }
        Boolean value = cache.get(type);
        // A missing key yields null, which is treated as false rather than unboxed.
        return value == null ? false : value;
    }

    /**
     * Only records the index; rows already drawn keep their old highlight until redrawn.
     */
    public void updateSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    // ViewHolder 类
    static class ViewHolder {
        TextView text;
        View wrapView; // 注意可见性
        View redDotView;
    }

    /**
     * Width of the widest name drawn at a 10dp text size, rounded, plus 20dp of padding. If the
     * widest name measures 80px and dp2px gives 40 for 20dp, the result is 120; an empty list
     * yields only the padding.
     */
    public int getMeasureView() {
        Paint paint = new Paint();
        paint.setTextSize(Utils.dp2px(context, 10.0F));
        float maxWidth = 0.0F;
        for (SettingPopupBean data : mDataList) {
            float measureText = paint.measureText(data.getName());
            if (measureText > maxWidth) {
                maxWidth = measureText;
            }
        }
        return Math.round(maxWidth) + Utils.dp2px(context, 20.0F);
    }

    public interface OnListItemClickListener {
        /**
         * 点击下拉列表的回调接口
         * @param value 选项的值
         * @param position 索引
         */
        void onItemClick(String value, int position);
    }
}
