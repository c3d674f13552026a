/*
 * Danmaku cache proxy whose one behavior is to clear an item's text and tag when the library
 * releases that item's resources.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * 弹幕缓存回调: drops an item's text when it is gone.
 */
public class CacheStufferAdapter extends BaseCacheStuffer.Proxy {
    public CacheStufferAdapter(IDanmakuView danmakuView) {
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        // Clearing these drops the item's references to its text and tag objects.
        danmaku.text = null;
        danmaku.tag = null;
    }
}
