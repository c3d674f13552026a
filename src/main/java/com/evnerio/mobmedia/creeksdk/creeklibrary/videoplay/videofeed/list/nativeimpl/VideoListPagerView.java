/*
 * Shows one tab's video feed as a pull-to-refresh grid of four columns, with loading and empty
 * placeholders. The tab's ID decides which LiveData of the shared VideoFeedViewModel the view
 * observes and which request it fires, both at creation and on each pull. The view is its own
 * LifecycleOwner. Its registry stays at CREATED until the view is attached, moves to STARTED then
 * so the observers start receiving results, and is destroyed on detach, which drops them. Every
 * list result goes through setVideoData, which rebuilds the adapter items and settles the loading,
 * refresh and empty states.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.GridSpacingItemDecoration;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoFeedViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoItemModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.adapter.VideoListItemAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class VideoListPagerView extends FrameLayout implements LifecycleOwner {
    /**
     * Notified on item taps; while null, taps do nothing.
     */
    private OnItemSelectListener listener;
    /**
     * initData and getVideoList compare its tab ID against the VideoListTab IDs.
     */
    private VideoListTabModel tabModel;
    private RefreshRecyclerView recyclerView;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private VideoListItemAdapter videoAdapter;
    private VideoFeedViewModel videoFeedViewModel;
    /**
     * Backs getLifecycle, and is replaced by a new registry when the view is attached again after
     * a detach destroyed it.
     */
    private LifecycleRegistry lifecycleRegistry;

    public VideoListPagerView(Context context, VideoListTabModel tabModel) {
        super(context);
        this.tabModel = tabModel;
        init();
    }

    public VideoListPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoListPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The registry starts at CREATED, so the observers that initData registers stay inactive until
     * onAttachedToWindow moves it to STARTED.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gss_resvideo_list_pager_item_view_layout, this);
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.video_list);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        recyclerView.setEnableLoadMore(false);
        videoAdapter = new VideoListItemAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(videoAdapter);
        // The 4 matches the span count above, and 6 dp is passed for both spacing arguments.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, Utils.dp2px(getContext(), 6), Utils.dp2px(getContext(), 6)));
        videoAdapter.setOnItemClickListener(new VideoListItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoItemModel model, int position) {
                //进行item点击
                if (listener != null) {
                    // The listener receives the adapter's whole current list, the tapped model and
                    // its position.
                    listener.onItemSelect(videoAdapter.getDataList(), model, position);
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull repeats the same tab-specific request, and the observers in initData end
                // the refresh indicator.
                getVideoList();
            }
        });
        initData();
    }

    /**
     * Gets the VideoFeedViewModel from the library-wide store, so every pager view shares one
     * instance and its LiveData, then observes only the stream for this tab. onAttachedToWindow
     * runs it again after a detach, which registers on the new registry and reloads.
     */
    private void initData() {
        ViewModelProvider.NewInstanceFactory newInstanceFactory = new ViewModelProvider.NewInstanceFactory();
        videoFeedViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, newInstanceFactory).get(VideoFeedViewModel.class);
        // This branch order must match getVideoList. Any ID other than featured or follow,
        // "latest" for example, falls through to the new-list stream.
        if (tabModel.getTabId().equals(VideoListTab.Featured.getTabId())) {
            videoFeedViewModel.recommendListResponseLiveData.observe(VideoListPagerView.this, new Observer<VideoListBean>() {
                @Override
                public void onChanged(VideoListBean videoListBean) {
                    setVideoData(videoListBean);
                }
            });
        } else if (tabModel.getTabId().equals(VideoListTab.Follow.getTabId())) {
            videoFeedViewModel.followListResponseLiveData.observe(VideoListPagerView.this, new Observer<VideoListBean>() {
                @Override
                public void onChanged(VideoListBean videoListBean) {
                    setVideoData(videoListBean);
                }
            });
        } else {
            // videoObserver is already set here even though it is declared below, because field
            // initializers run before the constructor body that calls init.
            videoFeedViewModel.newListResponseLiveData.observe(VideoListPagerView.this, videoObserver);
        }
        // The value is ignored, so any emission, true or false, hides the spinner and ends a
        // pending refresh.
        videoFeedViewModel.loadingLiveData.observe(VideoListPagerView.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                hideLoading();
                recyclerView.finishRefresh();
            }
        });
        // The spinner is shown only for this load; a pull calls getVideoList directly and does not
        // show it.
        showLoading();
        getVideoList();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private Observer<VideoListBean> videoObserver = new Observer<VideoListBean>() {
        @Override
        public void onChanged(VideoListBean videoListBean) {
            setVideoData(videoListBean);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // DESTROYED removes all observers; a later attach registers them again on a new registry.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A registry destroyed by a detach is replaced, and initData observes and loads again.
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = new LifecycleRegistry(this);
            lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
            initData();
        }
        // This also runs on the first attach, while the registry from init is still at CREATED.
        // STARTED makes the observers active, and LiveData then delivers its latest value if it
        // holds one.
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.STARTED) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }
    }

    /**
     * Results come back through the LiveData observed in initData, not as a return value.
     */
    private void getVideoList() {
        if (tabModel.getTabId().equals(VideoListTab.Featured.getTabId())) {
            videoFeedViewModel.getRecommendVideoList(getContext());
        } else if (tabModel.getTabId().equals(VideoListTab.Follow.getTabId())) {
            videoFeedViewModel.getFollowVideoList(getContext());
        } else {
            videoFeedViewModel.getLatestList(getContext());
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setEmpty(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public Lifecycle getLifecycle() {
        // Returns whichever registry is current, so after a re-attach callers get the new one.
        return lifecycleRegistry;
    }

    /**
     * Pairs each video with the streamer stored under its ID as a string, so ID 42 is looked up
     * under "42". A null video list counts as zero items, which hands the adapter an empty list
     * and shows the empty view.
     */
    private void setVideoData(VideoListBean videoListBean) {
        List<VideoItemModel> videos = new ArrayList<>();
        int length = videoListBean.videos == null ? 0 : videoListBean.videos.size();
        for (int i = 0; i < length; i++) {
            VideoListBean.VideoBean videoBean = videoListBean.videos.get(i);
            VideoItemModel model = new VideoItemModel(videoListBean.streamers.get(String.valueOf(videoBean.getStreamerID())), videoBean);
            videos.add(model);
        }
        videoAdapter.setData(videos);
        hideLoading();
        recyclerView.finishRefresh();
        setEmpty(videos.size() == 0);
    }
}
