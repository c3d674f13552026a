/*
 * Backs a RecyclerView of full-page video items. Each holder wraps an IGSVideoView, binds it to a
 * VideoItemModel's URL and cover, and can lazily show a recommendation panel. The adapter keeps
 * its own list, which setData replaces and addData extends, and both redraw the whole list. The
 * shared ControlUIChangeListener is attached to a holder's video view only while that holder is
 * attached to the window, and detaching also hides the panel. Taps on recommended items and the
 * more button reach an OnRecommendItemActionListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.ControlUIChangeListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.view.IGSVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoItemModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerAdapter extends RecyclerView.Adapter<VideoPagerAdapter.VideoItemHolder> {
    /**
     * Items are copied in with addAll, so the adapter never keeps the caller's list object itself.
     */
    private List<VideoItemModel> dataList = new ArrayList<>();
    private ControlUIChangeListener controlUIChangeListener;
    private OnRecommendItemActionListener recommendItemActionListener;


    @NonNull
    @Override
    public VideoItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gss_res_video_item_layout, parent, false);
        return new VideoItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoItemHolder holder, int position) {
        holder.bind(getItem(position));
    }


    public void setOnControlUIChangeListener(ControlUIChangeListener listener) {
        this.controlUIChangeListener = listener;
    }

    public void setOnRecommendItemActionListener(OnRecommendItemActionListener listener) {
        this.recommendItemActionListener = listener;
    }

    /**
     * Returns null instead of throwing when the list is empty or the position is at or past the
     * end; for example, position 5 on a 5-item list gives null.
     */
    public VideoItemModel getItem(int position) {
        return dataList.size() == 0 || position >= dataList.size() ? null : dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Clears before copying so the adapter holds exactly the new items; notifyDataSetChanged then
     * rebinds every visible holder.
     */
    public void setData(List<VideoItemModel> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, as for a next page, but still signals a full data change rather
     * than an inserted range.
     */
    public void addData(List<VideoItemModel> dataList) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();

    }


    public class VideoItemHolder extends RecyclerView.ViewHolder {
        private IGSVideoView videoView;
        private VideoRecommendView videoRecommendView;

        public VideoItemHolder(@NonNull View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video_view);

            // Attaching the listener on window attach, not on bind, means only attached pages
            // receive control UI changes. It also picks up a listener that was set after this
            // holder was created, because the field is read at attach time.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    videoView.setUiChangeListener(controlUIChangeListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    hideRecommend();
                    videoView.removeUiChangeListener();
                }
            });
        }

        public IGSVideoView getVideoView() {
            return videoView;
        }

        /**
         * Sets up the player with the item's URL, passing false and null as given, loads the cover
         * image into the player's cover view and makes that view visible.
         */
        public void bind(VideoItemModel data) {
            videoView.setUp(data.getVideoBean().getUrl(), false, null);
            Glide.with(videoView.getContext()).load(data.getVideoBean().getCover()).into(videoView.getImgCover());
            videoView.getImgCover().setVisibility(View.VISIBLE);
        }


        /**
         * Inflates the stub only on the first call, and the replay and more handlers are set only
         * then, while the item-select listener is set again on every call. Replay restarts through
         * clickStartIcon and hides the panel. More passes the adapter's whole list, not this
         * argument.
         */
        public void showRecommend(List<VideoItemModel> dataList) {
            if (videoRecommendView == null) {
                ViewStub stub = (ViewStub) itemView.findViewById(R.id.video_recommend_view);
                videoRecommendView = (VideoRecommendView) stub.inflate();
                // 点击重播按钮事件监听
                videoRecommendView.getBtnRePlay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.clickStartIcon();
                        hideRecommend();
                    }
                });
                videoRecommendView.getBtnMore().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recommendItemActionListener != null) {
                            recommendItemActionListener.onMore(VideoPagerAdapter.this.dataList);
                        }
                    }
                });
            }
            // Hides the panel only when a recommendItemActionListener exists, then forwards the
            // tapped list, item and position to it.
            videoRecommendView.setListener(new OnItemSelectListener() {
                @Override
                public void onItemSelect(List<VideoItemModel> data, VideoItemModel itemData, int pos) {
                    if (recommendItemActionListener != null) {
                        hideRecommend();
                        recommendItemActionListener.onItemSelect(data, itemData, pos);
                    }

                }
            });
            videoRecommendView.show(dataList);
        }

        /**
         * Does nothing before the panel is first inflated or when it is already hidden.
         */
        public void hideRecommend() {
            if (videoRecommendView != null && videoRecommendView.getVisibility() == View.VISIBLE) {
                videoRecommendView.hide();
            }
        }

    }

    public interface OnRecommendItemActionListener {

        void onItemSelect(List<VideoItemModel> list, VideoItemModel data, int position);

        void onMore(List<VideoItemModel> list);
    }
}
