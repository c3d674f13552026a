/*
 * Panel shown before the live stream starts: either a guide button or a horizontal list of short
 * videos. initData must run first, because it stores the LifecycleOwner used for list requests and
 * registers the observer on the cached short-video LiveData. showOffline reads the video feature
 * switch from AuthCheckConfig, requests a fresh list and renders whatever is already cached. Later
 * cache updates arrive through the observer, which re-renders only while the panel is not GONE.
 * Taps on the guide, on "more" or on a video item call GSSLib.openPage with code 258.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ShortVideoAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 直播未开始之前，展示
 */
public class OfflineViewLayout extends FrameLayout {
    /**
     * Guide button, shown only when the video feature switch is on.
     */
    private LinearLayout offlineLayout;
    private RecyclerView videoListView;
    /**
     * Created on the first successful list render and reused afterwards.
     */
    private ShortVideoAdapter shortVideoAdapter;

    /**
     * offlineBtnLayout and offlineListLayout are toggled together by showList, so exactly one of
     * the two is visible.
     */
    private View offlineBtnLayout;
    private View offlineListLayout;//短视频

    /**
     * Null until initData runs; passed to every short-video list request.
     */
    private LifecycleOwner owner;

    public OfflineViewLayout(Context context) {
        super(context);
        initView();
    }

    public OfflineViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OfflineViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.gss_res_offline_view_layout, this);
        TextView labelContent = findViewById(R.id.tv_label_content);
        labelContent.setText(LanguageUtils.getInstance().getString("gss_res_guide_short_video_content"));
        offlineLayout = findViewById(R.id.ll_offline_layout);
        // Tapping the guide logs a report and opens the video list page without requesting a
        // refresh.
        offlineLayout.setOnClickListener(v -> {
            LoganHelper.IXPlayerModuleReport("VideoModuleOpen", "guide click to show.");
            openVideoList();
        });
        videoListView = findViewById(R.id.rv_video_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoListView.setLayoutManager(layoutManager);

        TextView titleText = findViewById(R.id.tv_title_text);
        titleText.setText(LanguageUtils.getInstance().getString("gss_res_highlights_string"));

        TextView more = findViewById(R.id.tv_more);
        more.setText(LanguageUtils.getInstance().getString("gss_res_more_string"));
        // "More" requests a fresh list before opening the page.
        more.setOnClickListener(v -> {
            LoganHelper.IXPlayerModuleReport("VideoModuleOpen", "guide more to show.");
            RequestUtils.requestShortVideoList(getContext(), owner);
            openVideoList();
        });
        offlineBtnLayout = findViewById(R.id.cl_offline_btn_layout);
        offlineListLayout = findViewById(R.id.cl_offline_list_layout);
    }

    public void initData(LifecycleOwner owner) {
        this.owner = owner;
        // The observer is tied to the owner's lifecycle, so updates arrive only while that owner
        // is active.
        RequestUtils.getLiveViewModel().getShortVideoInfoDataCache().observe(owner, observer);
    }

    private void openVideoList() {
        GSSLib.openPage(258, new OpenVideoDetails());
    }

    public void showOffline(boolean visibility) {
        if (visibility) {
            // Visibility is changed only when it differs from the requested state.
            if (getVisibility() != VISIBLE) setVisibility(VISIBLE);
            boolean videoFunctionOnOff = AuthCheckConfig.getInstance(getContext()).isVideoFunctionOnoff();
            if (videoFunctionOnOff) {
                // Starts a refresh; its result reaches the panel later through the observer, while
                // the code below renders the value already cached.
                RequestUtils.requestShortVideoList(getContext(), owner);
            }
            VideoListBean videoBean = getVideoInfo();
            if (videoFunctionOnOff && videoBean != null) {
                showList(true);
                updateData(videoBean.videos, videoBean.streamers);
            } else {
                showList(false);
                // With the feature switch off, the whole guide is hidden; with it on but nothing
                // cached yet, the guide button shows until data arrives.
                offlineLayout.setVisibility(videoFunctionOnOff ? VISIBLE : GONE);
            }
        } else {
            if (getVisibility() != GONE) setVisibility(GONE);
        }
    }

    private void showList(boolean data) {
        if (data) {
            offlineBtnLayout.setVisibility(GONE);
            offlineListLayout.setVisibility(VISIBLE);
        } else {
            offlineBtnLayout.setVisibility(VISIBLE);
            offlineListLayout.setVisibility(GONE);
        }
    }

    private VideoListBean getVideoInfo() {
        // Returns the cached data only when the cached response exists, reports success and
        // carries data; otherwise returns null.
        BaseModel<VideoListBean> baseModel = RequestUtils.getLiveViewModel().getShortVideoInfoDataCache().getValue();
        if (baseModel != null && baseModel.isSuccess() && baseModel.getData() != null) {
            if (baseModel.getData() != null) {
                return baseModel.getData();
            }
        }
        return null;
    }

    private void updateData(List<VideoListBean.VideoBean> videoBeans, HashMap<String, VideoListBean.StreamerBean> streamers) {
        // The first call builds the adapter and its click handler, and later calls only swap the
        // list and streamer map.
        if (shortVideoAdapter == null) {
            shortVideoAdapter = new ShortVideoAdapter(getContext(), videoBeans, streamers);
            shortVideoAdapter.setAdapterOnclickInterface(new ShortVideoAdapter.AdapterOnclickInterface() {
                @Override
                public void onclick(VideoListBean.VideoBean videoBean) {
                    // Requests a refresh, then opens the page with the currently cached response,
                    // the tapped video, the source string "live_not_stream" and false.
                    RequestUtils.requestShortVideoList(getContext(), owner);
                    BaseModel baseModel = RequestUtils.getLiveViewModel().getShortVideoInfoDataCache().getValue();
                    GSSLib.openPage(258, new OpenVideoBean(baseModel, videoBean, "live_not_stream", false));
                }
            });
            videoListView.setAdapter(shortVideoAdapter);
        } else {
            shortVideoAdapter.updateList(videoBeans, streamers);
        }
    }

    private final Observer<BaseModel<VideoListBean>> observer = new Observer<BaseModel<VideoListBean>>() {
        @Override
        public void onChanged(BaseModel<VideoListBean> videoListBean) {
            // Updates are ignored while the panel is GONE; showOffline renders from the cache when
            // it becomes visible again.
            if (getVisibility() == GONE) return;
            // The list shows only when the switch is on and the response succeeded with data;
            // otherwise the button layout shows, and the guide's own visibility stays as
            // showOffline last set it.
            if (AuthCheckConfig.getInstance(getContext()).isVideoFunctionOnoff() && videoListBean.isSuccess() && videoListBean.getData() != null) {
                if (videoListBean.getData() != null) {
                    VideoListBean videoBean = videoListBean.getData();
                    updateData(videoBean.videos, videoBean.streamers);
                    showList(true);
                    return;
                }
            }
            showList(false);
        }
    };
}
