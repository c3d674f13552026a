/*
 * Lists channel names in a RecyclerView and hands the tapped row's ChannelInfoBean to the
 * registered listener. notifyDataChanged clears the list the adapter was built with, which is also
 * the caller's list object. It then copies the new items in and redraws every row.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;

import java.util.List;

public class HomeChannelsAdapter extends RecyclerView.Adapter<HomeChannelsAdapter.ViewHolder> {
    private final Context context;
    private ChannelSelectListener channelSelectListener;
    private final List<ChannelInfoBean> channelInfoBeans;

    public HomeChannelsAdapter(Context context, List<ChannelInfoBean> channelInfoBeans) {
        this.context = context;
        this.channelInfoBeans = channelInfoBeans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout attributes are dropped and
        // RecyclerView supplies default layout parameters.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.gss_res_home_channels_item_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ChannelInfoBean channelInfoBean = channelInfoBeans.get(position);
        holder.bindData(channelInfoBean);
        // A fresh click listener on each bind captures the bean now shown in this holder. The
        // listener field is read at click time, so a listener set later still takes effect.
        holder.itemView.setOnClickListener(v -> {
            if (this.channelSelectListener != null) {
                channelSelectListener.onSelectChannel(channelInfoBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channelInfoBeans.size();
    }

    public void setChannelSelectListener(ChannelSelectListener channelSelectListener) {
        this.channelSelectListener = channelSelectListener;
    }

    public void notifyDataChanged(List<ChannelInfoBean> channelInfoBeans) {
        // The argument must be a different list object; passing the adapter's own list would empty
        // it before addAll runs.
        this.channelInfoBeans.clear();
        this.channelInfoBeans.addAll(channelInfoBeans);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // 频道名称文案
        private final TextView channelNameText;
        /**
         * Refers to the same view as the inherited itemView field.
         */
        private View itemView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            channelNameText = itemView.findViewById(R.id.tv_channel_name_text);
            this.itemView = itemView;
        }

        public void bindData(ChannelInfoBean channelInfoBean) {
            channelNameText.setText(channelInfoBean.getChannelName());
        }
    }

    public interface ChannelSelectListener {
        void onSelectChannel(ChannelInfoBean channelInfoBean);
    }
}
