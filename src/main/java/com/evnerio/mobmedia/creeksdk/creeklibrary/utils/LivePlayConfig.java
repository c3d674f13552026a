/*
 * Keeps a player retry counter in shared preferences under "pb_rt_count" through a lazily created
 * singleton. setRetryCount(true) increments the stored value, and setRetryCount(false) resets it
 * to 0.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

/**
 * 播放相关配置信息
 */
public class LivePlayConfig extends BaseConfigSharedPrefs {

    private static volatile LivePlayConfig sInstance;
    private final static String LIVE_PLAYER_RETRY_COUNT = "pb_rt_count";

    public LivePlayConfig(Context context) {
        super(context);
    }

    /**
     * Only the context of the call that creates the instance is used; later contexts are ignored.
     */
    public static LivePlayConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LivePlayConfig.class) {
                if (sInstance == null) {
                    sInstance = new LivePlayConfig(context);
                }
            }
        }
        return sInstance;
    }

    public int getRetryCount() {
        return getInt(LIVE_PLAYER_RETRY_COUNT, 0);
    }

    /**
     * A read, then a write: a stored 2 becomes 3 on true, or 0 on false.
     */
    public void setRetryCount(boolean isIncreaseCount) {
        //更新重试次数
        putInt(LIVE_PLAYER_RETRY_COUNT,
                isIncreaseCount ? (getRetryCount() + 1) : 0);
    }
}
