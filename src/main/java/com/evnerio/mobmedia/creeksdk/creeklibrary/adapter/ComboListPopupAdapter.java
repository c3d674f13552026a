/*
 * Backs a popup list of numeric amounts. getView inflates a row or reuses a recycled one, then
 * writes the amount, or a localized custom label for negative values. It highlights the row whose
 * index equals mSelectedPosition and gives the first and last rows their own border backgrounds. A
 * row tap passes the raw value as text, plus its index, to the registered listener.
 * updateSelectedPosition only stores the index, so the highlight moves only when the list view
 * calls getView again.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

import java.util.List;

public class ComboListPopupAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private final List<Long> mDataList;
    private OnListItemClickListener mOnItemClickListener;
    /**
     * Index of the highlighted row; starts on the first row and is never range-checked against the
     * list size.
     */
    private int mSelectedPosition = 0;

    public ComboListPopupAdapter(Context context, List<Long> dataList) {
        mDataList = dataList;
        // The context must be an Activity; any other Context type throws ClassCastException here.
        layoutInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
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
            // Inflated without a parent, so the row root's own layout parameters are not applied;
            // the list view supplies its defaults.
            convertView = layoutInflater.inflate(R.layout.gss_res_combo_item_layout, null);
            holder.text = (TextView) convertView.findViewById(R.id.title);
            holder.wrapView = convertView.findViewById(R.id.wrap_view);
            holder.comboText = convertView.findViewById(R.id.tv_combo_text);
            holder.rootView = convertView.findViewById(R.id.root_view);
            // The holder rides on the view's tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The comparison below unboxes the Long, so a null entry would throw; for example -1 shows
        // the custom label and 5 shows "5".
        Long data = (Long) getItem(position);

        // 设置文本内容
        holder.text.setText(data < 0 ? getKey("gss_res_gift_custom") : String.valueOf(data));

        // 设置选中状态
        holder.text.setSelected(mSelectedPosition == position);
        // The combo text is hidden on every row, whatever its value.
        holder.comboText.setVisibility(View.GONE);
        // 设置背景资源
        if (position == 0) {
            // A one-item list takes only this branch, because position 0 never reaches the
            // last-item check.
            holder.rootView.setBackgroundResource(R.drawable.gss_rescombo_list_first_item_border_bg);
        } else if (position == getCount() - 1) {
            holder.rootView.setBackgroundResource(R.drawable.gss_rescombo_list_last_item_border_bg);
        }

        // 设置点击事件
        convertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // Sends the raw value rather than the displayed text, so a custom entry of -1
                // arrives as "-1", not the label.
                mOnItemClickListener.onItemClick(String.valueOf(mDataList.get(position)), position);
            }
        });

        return convertView;
    }

    /**
     * Resolves a text key through the shared LanguageUtils instance.
     */
    private String getKey(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * Only records the index; it does not redraw any row.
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
        TextView comboText;
        View rootView;
    }

    public interface OnListItemClickListener {
        /**
         * 点击下拉列表的回调接口
         * @param data     选项的值
         * @param position 索引
         */
        void onItemClick(String data, int position);
    }
}
