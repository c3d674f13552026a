/*
 * Shows a list of video entries in a RecyclerView, each paired with the streamer record found in a
 * map keyed by the text form of the entry's streamer ID. Data arrives through the constructor or
 * updateList, and both replace the whole list. onBindViewHolder looks up the streamer, hides the
 * leading spacer on the first row and hands both objects to ViewHolder.bind, which sets the texts
 * and starts two Glide image loads. Taps on a row go to the listener, if one is set, with that
 * row's video entry.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShortVideoAdapter extends RecyclerView.Adapter<ShortVideoAdapter.ViewHolder> {
    private final Context context;
    /**
     * Final and never reassigned: updates clear and refill this same list, so getItemCount and
     * onBindViewHolder always read the current contents.
     */
    private final List<VideoListBean.VideoBean> shortVideoInfoList = new ArrayList<>();
    private AdapterOnclickInterface adapterOnclickInterface;
    /**
     * Keyed by String.valueOf of a video's streamer ID. A video with no matching key binds with a
     * null streamer, which leaves the name empty and the avatar on its default image.
     */
    private HashMap<String, VideoListBean.StreamerBean> streamersBeanHashMap = new HashMap<>();

    /**
     * Copies the contents of both arguments into the adapter's own collections, so later edits to
     * the caller's list or map do not change what is shown. A null argument leaves that collection
     * empty.
     */
    public ShortVideoAdapter(Context context, List<VideoListBean.VideoBean> shortVideoInfoList, HashMap<String, VideoListBean.StreamerBean> streamersBeanHashMap) {
        this.context = context;
        if (shortVideoInfoList != null) {
            this.shortVideoInfoList.clear();
            this.shortVideoInfoList.addAll(shortVideoInfoList);
        }
        if (streamersBeanHashMap != null) {
            this.streamersBeanHashMap.clear();
            this.streamersBeanHashMap.putAll(streamersBeanHashMap);
        }
    }


    @NonNull
    @Override
    public ShortVideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gss_res_offline_short_video_item_layout, null);
        return new ShortVideoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShortVideoAdapter.ViewHolder holder, int position) {
        VideoListBean.VideoBean shortVideoInfo = shortVideoInfoList.get(position);
        // The key is the string form of the ID, so if getStreamerID returns 42 the lookup uses
        // "42". Map keys built any other way will not match.
        String streamerID = String.valueOf(shortVideoInfo.getStreamerID());
        VideoListBean.StreamerBean streamerBean = streamersBeanHashMap.get(streamerID);
        // Set in both directions because holders are recycled: a holder first bound at row 0 and
        // later reused for row 3 must show its spacer again.
        holder.spaceView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.bind(context, shortVideoInfo, streamerBean);
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives clicks on rows already shown.
        holder.itemView.setOnClickListener(view -> {
            if (adapterOnclickInterface != null) {
                adapterOnclickInterface.onclick(shortVideoInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shortVideoInfoList.size();
    }


    /**
     * Replaces both data sets and redraws every row. Unlike the constructor, this keeps the map by
     * reference, so later changes to the caller's map show up at the next bind; the list is
     * copied. Null for either argument yields an empty collection.
     */
    public void updateList(List<VideoListBean.VideoBean> shortVideoInfoList, HashMap<String, VideoListBean.StreamerBean> streamersBeanHashMap) {
        this.streamersBeanHashMap = streamersBeanHashMap == null ? new HashMap<>() : streamersBeanHashMap;
        this.shortVideoInfoList.clear();
        this.shortVideoInfoList.addAll(shortVideoInfoList == null ? new ArrayList<>() : shortVideoInfoList);
        notifyDataSetChanged();
    }

    public void setAdapterOnclickInterface(AdapterOnclickInterface adapterOnclickInterface) {
        this.adapterOnclickInterface = adapterOnclickInterface;
    }

    public interface AdapterOnclickInterface {
        void onclick(VideoListBean.VideoBean shortVideoInfo);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final Space spaceView;
        private final TextView timeText;
        private final ImageView heardImage;
        private final TextView nameText;
        private final TextView hotText;
        private final TextView videoTitle;
        private final ImageView videoImage;
        private View itemView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            videoImage = itemView.findViewById(R.id.view_image);
            videoTitle = itemView.findViewById(R.id.tv_video_title);
            hotText = itemView.findViewById(R.id.tv_hot_text);
            nameText = itemView.findViewById(R.id.tv_user_name_text);
            heardImage = itemView.findViewById(R.id.iv_user_heard_image);
            timeText = itemView.findViewById(R.id.tv_time_view);
            spaceView = itemView.findViewById(R.id.space_view);
            this.itemView = itemView;
        }

        /**
         * When shortVideoInfo is null no view is touched, so the holder keeps what it showed for
         * its previous row.
         */
        public void bind(Context context, VideoListBean.VideoBean shortVideoInfo, VideoListBean.StreamerBean streamerBean) {
            if (shortVideoInfo != null) {
                // Starts empty so that, with no streamer, the name view is cleared instead of
                // keeping a recycled row's text.
                String nickname = "";
                String title = shortVideoInfo.getTitle();
                videoTitle.setText(title);
                String hot = shortVideoInfo.getHot();
                hotText.setText(hot);
                if (streamerBean != null) {
                    nickname = streamerBean.getNickname();
                }
                nameText.setText(nickname);
                String createdAt = shortVideoInfo.getCreatedAt();
                timeText.setText(createdAt);
                Glide.with(context)
                        .load(shortVideoInfo.getCover())
                        .centerCrop()
                        .placeholder(R.drawable.gss_resicon_topic_list_item_default)
                        .error(R.drawable.gss_resicon_topic_list_item_default)
                        .into(videoImage);
                // Stays empty when there is no streamer. The circular default drawable is set both
                // as placeholder and as error image.
                String avatar = "";
                if (streamerBean != null) {
                    avatar = streamerBean.getAvatar();
                }
                Glide.with(context)
                        .load(avatar)
                        .circleCrop()
                        .placeholder(R.drawable.gss_res_head_default_circle_image)
                        .error(R.drawable.gss_res_head_default_circle_image)
                        .into(heardImage);
            }
        }


    }
}
