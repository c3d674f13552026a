package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * 弹幕缓存回调: asks the danmaku view to redraw an item once it is ready, and drops its text when it is gone.
 */
public class CacheStufferAdapter extends BaseCacheStuffer.Proxy {
    private final IDanmakuView mDanmakuView;

    public CacheStufferAdapter(IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
    }

    @Override
    public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        if (mDanmakuView != null) {
            mDanmakuView.invalidateDanmaku(danmaku, false);
        }
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        danmaku.text = null;
        danmaku.tag = null;
    }
}
