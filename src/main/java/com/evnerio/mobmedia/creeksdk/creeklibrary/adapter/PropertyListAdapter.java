/*
 * Shows property entries, each with an icon, a name and a count, and keeps one selected position
 * that starts at the first row. A tap on a row moves the selection, redraws only the old and the
 * new row, and then reports the position and entity to the listener. getSelectPropertyEntity lets
 * the caller read the chosen entry at any time. The list passed to updateData is used directly
 * rather than copied, and the selection is not reset when the data changes.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertyEntity;

import java.util.List;

public class PropertyListAdapter extends RecyclerView.Adapter<PropertyListAdapter.MyViewHolder> {
    private final Context mContext;
    private List<PropertyEntity> mDataList;
    private OnListItemClickListener mOnItemClickListener;
    //默认选中第一个
    private int mSelectedPosition = 0;
    /**
     * Stores the caller's list itself, so later changes to that list show up at the next bind; the
     * selected index is kept even when the new list is shorter.
     */
    public void updateData(List<PropertyEntity> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public PropertyListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gss_res_property_list_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return mDataList != null && mDataList.size() > 0 ? mDataList.size() : 0;
    }

    public PropertyEntity getSelectPropertyEntity() {
        // Returns null when there is no data or the kept index is past the end; for example, index
        // 3 with a two-item list gives null.
        if (mDataList == null || mDataList.size() == 0 || mSelectedPosition > mDataList.size() - 1) {
            return null;
        }
        return mDataList.get(mSelectedPosition);
    }

    public interface OnListItemClickListener {
        void onItemClick(int position, PropertyEntity propertyEntity);
    }

    public void setOnItemClickListener(OnListItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        ImageView giftImage;
        TextView giftPackageName, giftPackageNumber;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.item_root_view);
            this.giftImage = itemView.findViewById(R.id.icon);
            this.giftPackageName = itemView.findViewById(R.id.content);
            this.giftPackageNumber = itemView.findViewById(R.id.number);
        }

        public void bind(final int position) {
            PropertyEntity entity = mDataList.get(position);
            rootView.setOnClickListener(v -> {
                // Only the two changed rows are redrawn; a tap on the already selected row skips
                // the redraw but still reaches the listener.
                if (mSelectedPosition != position) {
                    int lastPos = mSelectedPosition;
                    mSelectedPosition = position;
                    notifyItemChanged(lastPos);
                    notifyItemChanged(mSelectedPosition);
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, entity);
                }
            });
            // The selected state follows the shared index, so a recycled view never keeps the
            // state of the row it showed before.
            rootView.setSelected(mSelectedPosition == position);
            if (entity != null) {
                // With an empty URL no image load is started, and the icon view is left as it is.
                if (!TextUtils.isEmpty(entity.getUrl())) {
                    Glide.with(mContext)
                            .load(entity.getUrl())
                            .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                            .error(R.drawable.gss_resicon_gift_lift_item_default)
                            .into(giftImage);
                }
                giftPackageName.setText(entity.getName());
                // A count of 3 is shown as "x3".
                giftPackageNumber.setText("x" + entity.getCount());
            }
        }
    }
}
