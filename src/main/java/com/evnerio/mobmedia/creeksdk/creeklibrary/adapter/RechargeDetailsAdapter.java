/*
 * Lists the props inside one recharge package, showing each prop's count, name, a background
 * chosen by rarity and an icon loaded with Glide. The overload notifyDataSetChanged(List) copies
 * the given props into the adapter's own list and redraws every row. Each row draws a divider
 * above itself except the first one. A tap reports only the row position to the listener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;

import java.util.ArrayList;
import java.util.List;

public class RechargeDetailsAdapter extends RecyclerView.Adapter<RechargeDetailsAdapter.PackageViewHolder> {
    private final Context context;
    private OnItemClickListener mOnItemClickListener;
    private final ArrayList<RechargeBean.DataBean.RechargeListBean.PropsBean> mData = new ArrayList<>();
    /**
     * Indexed directly by rarity, so entries 1 to 7 match rarity 1 to 7; entry 0 is the fallback
     * and uses the same drawable as rarity 1.
     */
    private final int[] RARITY_DICT = {
            R.drawable.gss_res_rarity_1,
            R.drawable.gss_res_rarity_1,
            R.drawable.gss_res_rarity_2,
            R.drawable.gss_res_rarity_3,
            R.drawable.gss_res_rarity_4,
            R.drawable.gss_res_rarity_5,
            R.drawable.gss_res_rarity_6,
            R.drawable.gss_res_rarity_7
    };

    public RechargeDetailsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gss_res_package_details_item_layout, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    /**
     * Clears the list and copies the new one into it; the argument must not be null, because
     * ArrayList.addAll throws on null.
     */
    public void notifyDataSetChanged(List<RechargeBean.DataBean.RechargeListBean.PropsBean> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    class PackageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView name, count;
        final View lineView;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.icon = itemView.findViewById(R.id.iv_icon_bg);
            this.count = itemView.findViewById(R.id.tv_gift_count);
            this.name = itemView.findViewById(R.id.tv_gift_name);
            this.lineView = itemView.findViewById(R.id.view_line);
        }

        public void bind(final int position) {
            RechargeBean.DataBean.RechargeListBean.PropsBean item = mData.get(position);
            count.setText("x" + item.getCount());
            name.setText(item.getName().getString());
            // The divider sits above each row, so it is hidden only on the first one.
            lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            rootView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(position);
                }
            });
            Integer rarity = item.getRarity();
            // A missing or out-of-range rarity falls back to index 0; for example, rarity 9 gives
            // index 0, the rarity-1 drawable, while rarity 5 gives index 5.
            if (rarity == null || rarity <= 0 || rarity >= 8) {
                rarity = 0;
            }
            // The rarity drawable is set as the view's background, while the icon is loaded into
            // the same view as its image, so both are shown together.
            icon.setBackgroundResource(RARITY_DICT[rarity]);
            if(!TextUtils.isEmpty(item.getIcon())){
                Glide.with(context)
                        .load(item.getIcon())
                        .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                        .error(R.drawable.gss_resicon_gift_lift_item_default)
                        .into(icon);
            } else {
                // The default icon is set explicitly so that a recycled row does not keep the
                // previous row's image.
                icon.setImageResource(R.drawable.gss_resicon_gift_lift_item_default);
            }
        }
    }
}
