/*
 * Panel with a replay control, a more button and a grid of at most three recommended videos. It
 * inflates a merge layout into itself, so its children sit directly under this ConstraintLayout.
 * show stores the full list for click callbacks but displays only its first three items, and hide
 * clears the grid and removes the view from the layout. Item clicks go to an OnItemSelectListener,
 * which is cleared when the view leaves the window.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.GridSpacingItemDecoration;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoItemModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.OnItemSelectListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.adapter.VideoListItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoRecommendView extends ConstraintLayout {
    private RecyclerView recyclerView;
    private VideoListItemAdapter videoAdapter;
    private GridLayoutManager linearManager;
    private OnItemSelectListener listener;
    private View btnRePlay;
    private TextView textRePlay;
    /**
     * The full list last passed to show; item clicks report this list together with the tapped
     * item and its position.
     */
    private List<VideoItemModel> dataList;
    private TextView btnMore;

    public VideoRecommendView(Context context) {
        super(context);
        init();
    }

    public VideoRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating a merge layout with this as parent puts the children directly inside this
        // view, so the findViewById lookups below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_video_recommend_merge_layout, this);
        btnMore = getRootView().findViewById(R.id.text_more);
        btnMore.setText(getString("gss_res_more_highlights"));
        btnRePlay = findViewById(R.id.view_replay_click);
        textRePlay = findViewById(R.id.text_re_play);
        textRePlay.setText(getString("gss_res_streamer_hot_video_replay"));
        recyclerView = getRootView().findViewById(R.id.layout_video);
        videoAdapter = new VideoListItemAdapter();
        linearManager = new GridLayoutManager(getContext(), 3);
        // Three columns with 12dp spacing converted to pixels; the trailing 0 is passed as given.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, Utils.dp2px(getContext(), 12f), 0));
        recyclerView.setLayoutManager(linearManager);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new VideoListItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoItemModel data, int pos) {
                if (listener != null) {
                    listener.onItemSelect(dataList, data, pos);
                }
            }
        });
        // Being clickable makes the panel consume touches instead of letting them reach views
        // beneath it.
        setFocusable(true);
        setClickable(true);
    }


    public void show(List<VideoItemModel> dataList) {
        this.dataList = dataList;
        if (dataList != null) {
            // The span count matches the number of items shown, capped at three: 2 items give 2
            // columns and 5 give 3. An empty list falls back to 1 because a GridLayoutManager
            // needs at least one span.
            int lineCount = Math.min(dataList.size(), 3);
            linearManager.setSpanCount(lineCount == 0 ? 1 : lineCount);
            // subList is a view of the caller's list, not a copy.
            videoAdapter.setData(dataList.size() > 3 ? dataList.subList(0, 3) : dataList);
        } else {

            // A null list empties the grid, but the panel is still made visible.
            videoAdapter.setData(new ArrayList<VideoItemModel>());
        }
        setVisibility(VISIBLE);
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void hide() {
        videoAdapter.setData(new ArrayList<VideoItemModel>());
        setVisibility(GONE);
    }


    public View getBtnRePlay() {
        return btnRePlay;
    }

    public View getBtnMore() {
        return btnMore;
    }

    /**
     * Once the listener is cleared on detach, it must be set again after re-attaching;
     * VideoPagerAdapter sets it on every showRecommend call.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = null;
    }
}
