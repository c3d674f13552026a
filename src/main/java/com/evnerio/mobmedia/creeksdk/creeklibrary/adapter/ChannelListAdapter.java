package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelEntity;

import java.util.List;

/**
 * Lists channels with a cover image, title and state, and keeps one selected position, which
 * starts at 0. A tap moves the selection, rebinds every row so the highlight follows it, and then
 * reports the position to OnChannelItemClickListener. Only the first row shows the header spacer.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {

    /**
     * This holds an adapter position, not a channel. It is not changed when the list changes, so
     * after items are inserted or removed it may point to a different channel.
     */
    int mSelectedPos = 0;
    Context mContext;
    private final List<ChannelEntity> mDataList;
    OnChannelItemClickListener itemClickListener;

    public ChannelListAdapter(Context context, List<ChannelEntity> mDataList, OnChannelItemClickListener listener) {
        this.mContext = context;
        this.mDataList = mDataList;
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.gss_res_topic_item_layout,parent,false);
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        holder.bind(position);

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    public interface  OnChannelItemClickListener{
        void OnItemClick(int pos);
    }

     class ChannelViewHolder extends RecyclerView.ViewHolder {


        View spaceView;
        RelativeLayout itemContainer;
        ImageView imageView;
        TextView title;
        TextView state;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            spaceView= itemView.findViewById(R.id.header);
            itemContainer = itemView.findViewById(R.id.item_container);
            imageView = itemView.findViewById(R.id.image_url);
            title = itemView.findViewById(R.id.title);
            state = itemView.findViewById(R.id.state);
        }

        /**
         * Reads mDataList directly by position, so the list must not be changed without notifying
         * the adapter before this runs.
         */
        public void bind(int position) {
            ChannelEntity entity = mDataList.get(position);
            if (entity == null) {
                // A null entry is hidden; the container is shown again when the holder is
                // later bound to a real entry.
                itemContainer.setVisibility(View.GONE);
                return;
            }
            itemContainer.setVisibility(View.VISIBLE);
            boolean isFirst = (position == 0);
            // The spacer shows only above position 0. Because holders are recycled, it must be
            // reset to GONE for every other position.
            spaceView.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            // The handler uses the position captured at this bind. The full rebind after each tap
            // keeps that value current for the rows on screen.
            itemContainer.setOnClickListener(view -> {
                if (mSelectedPos != position) {
                    mSelectedPos = position;
                }
                // Making the container not clickable blocks a repeat tap until the rebind, which
                // calls setOnClickListener and so makes the container clickable again.
                itemContainer.setClickable(false);
                notifyDataSetChanged();
                // The listener is called after the selection and the rebind request, so reading
                // mSelectedPos from inside the listener gives the new position.
                itemClickListener.OnItemClick(position);
            });
            boolean isSelect = (mSelectedPos == position);
            itemContainer.setSelected(isSelect);
            title.setText(entity.getTitle());
            state.setText(entity.getState());
            String cover = entity.getImageUrl();
            // An empty cover URL skips the Glide load completely, so the placeholder is not
            // applied in that case.
            if(!TextUtils.isEmpty(cover)) {
                Glide.with(mContext).load(cover).
                        placeholder(R.drawable.gss_resicon_topic_list_item_default).
                        error(R.drawable.gss_resicon_topic_list_item_default).
                        into(imageView);
            }
        }
    }
}
