/*
 * Feeds a RecyclerView with video cards: setData replaces and addData appends entries in an
 * internal list, each followed by a full refresh, and onBindViewHolder pulls entries through
 * getItem into ItemHolder.bindData. Each ItemHolder forces a fixed card size, caches its child
 * views once, and loads the cover and a circle-cropped avatar with Glide. Taps are forwarded to
 * the single registered OnItemClickListener with the item and its adapter position.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoItemModel;

import java.util.ArrayList;
import java.util.List;

public class VideoListItemAdapter extends RecyclerView.Adapter<VideoListItemAdapter.ItemHolder> {

    private OnItemClickListener listener;

    /**
     * Backing list owned by the adapter; setData and addData copy entries into it rather than
     * keeping the caller's list.
     */
    private List<VideoItemModel> dataList = new ArrayList<>();

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params from the XML root are not applied;
        // ItemHolder sets explicit size params instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gss_res_video_list_item_view, null, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bindData(getItem(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Clears first so the list ends up holding exactly the given entries; list must not be null,
     * as addAll rejects null.
     */
    public void setData(List<VideoItemModel> list){
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends for paging; duplicates are not filtered, and the full-set notify rebinds every
     * visible row.
     */
    public void addData(List<VideoItemModel> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Returns null for any out-of-range position, e.g. 3 on a three-item list, or -1 from a holder
     * no longer in the adapter.
     */
    public VideoItemModel getItem(int position){
        if (dataList.size() == 0 || position < 0 || position >= dataList.size()){
            return null;
        }
        return dataList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live backing list, so changes a caller makes to it skip the notify calls.
     */
    public List<VideoItemModel> getDataList(){
        return dataList;
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private ImageView imgCover;
        private TextView textTime;
        private TextView textName;
        private TextView textTitle;
        private TextView textHot;
        private ImageView imgAvatar;

        public ItemHolder(View itemView) {
            super(itemView);

            // Fixed card size of 160 dp wide by 153 dp high, converted to pixels for the current
            // screen density.
            itemView.setLayoutParams(new ConstraintLayout.LayoutParams(Utils.dp2px(itemView.getContext(), 160), Utils.dp2px(itemView.getContext(),153)));
            imgCover = itemView.findViewById(R.id.img_cover);
            textTime = itemView.findViewById(R.id.text_time);
            textName = itemView.findViewById(R.id.text_user_name);
            textTitle = itemView.findViewById(R.id.text_title);
            textHot = itemView.findViewById(R.id.text_hot_value);
            imgAvatar = itemView.findViewById(R.id.img_avatar);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // getAdapterPosition can be -1 while a row is being removed; getItem then
                        // yields null, and null is passed on with that position.
                        listener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

        /**
         * item must be non-null and carry a video bean; streamer data is optional and, when
         * absent, gives an empty name and the default avatar.
         */
        public void bindData(VideoItemModel item){
            Glide.with(itemView.getContext())
                    .load(item.getVideoBean()
                            .getCover())
                    .into(imgCover);

            textTitle.setText(item.getVideoBean().getTitle());
            textName.setText(item.getStreamerBean() != null ?
                    item.getStreamerBean().getNickname() : "");
            textTime.setText(item.getVideoBean().getCreatedAt());
            textHot.setText(item.getVideoBean().getHot());
            // A null model with no fallback set makes Glide show the error drawable, here the same
            // default circle as the placeholder.
            Glide.with(itemView.getContext())
                    .load(item.getStreamerBean() != null ? item.getStreamerBean().getAvatar() : null)
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.gss_res_head_default_circle_image)
                    .error(R.drawable.gss_res_head_default_circle_image)
                    .into(imgAvatar);
        }
    }

    /**
     * Callback for card taps; item may be null when the tapped position is no longer valid.
     */
    public interface OnItemClickListener{
        void onItemClick(VideoItemModel item, int position);
    }
}
