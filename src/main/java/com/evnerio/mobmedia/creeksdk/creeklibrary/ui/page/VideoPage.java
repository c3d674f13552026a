/*
 * Hosts the video module: a VideoModuleView built in code becomes the page root, receives activity
 * resume and pause, and on start either plays a single video or shows a list, chosen by the type
 * of extentObject. Stopping clears the view's tag, closes it and logs the close, while the
 * module's status listener and the back view both call onBack.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video.VideoModuleView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.VideoListWebPresenter;

public class VideoPage extends BasePage {
    private VideoModuleView layoutVideoModule;

    protected VideoPage(Context context) {
        super(context);
    }


    @Override
    protected void onCreateView() {
        super.onCreateView();
        layoutVideoModule = new VideoModuleView(context);
        // A status change from the module takes the same exit path as the back button.
        layoutVideoModule.setPageStatusListener(this::onBack);
        layoutVideoModule.setBackgroundColor(ContextCompat.getColor(context, R.color.gss_rescolor_FF000000));
        setRootView(layoutVideoModule);
        layoutVideoModule.initData(this);
        // Runs after setRootView, so the back view is looked up once the module is the page root.
        findViewById(R.id.back).setOnClickListener(v -> onBack());
    }

    @Override
    protected void onStartView(int status) {
        super.onStartView(status);
        if (extentObject instanceof OpenVideoBean) {
            OpenVideoBean openVideoBean = (OpenVideoBean) extentObject;
            layoutVideoModule.show(openVideoBean.getValue()
                    , openVideoBean.getPlayItem(), openVideoBean.getFromSource()
                    , openVideoBean.isLiveOn());
        } else if (extentObject instanceof OpenVideoDetails) {
            OpenVideoDetails details = (OpenVideoDetails) extentObject;
            String streamerId = details.getStreamerId();
            // An empty streamer ID opens the general list and a non-empty one opens that
            // streamer's list; for example a null ID gives PageType.LIST.
            layoutVideoModule.showList(TextUtils.isEmpty(streamerId) ?
                            VideoListWebPresenter.PageType.LIST : VideoListWebPresenter.PageType.STREAMER
                    , streamerId, details.getStreamerName());
        }
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        layoutVideoModule.onResume();
    }

    @Override
    protected void onActivityPaused() {
        super.onActivityPaused();
        layoutVideoModule.onPause();
    }

    @Override
    protected void onStopView() {
        super.onStopView();
        // The tag is cleared before close, so the closed module keeps no object from this session.
        layoutVideoModule.setTag(null);
        layoutVideoModule.close();
        LoganHelper.IXPlayerModuleReport("VideoModuleOpen", " close.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    int getPageId() {
        return 258;
    }
}
