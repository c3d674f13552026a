/*
 * Callback contract through which a video rendering view reports its Surface becoming available,
 * changing size, being updated and being destroyed.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.view;

import android.view.Surface;

public interface IGSSurfaceListener {
    /**
     * surface可用时触发，在此处进行初始化
     */
    void onSurfaceAvailable(Surface surface);

    /**
     * surface尺寸变化
     */
    void onSurfaceSizeChanged(Surface surface, int width, int height);

    /**
     * surface销毁时触发
     */
    boolean onSurfaceDestroyed(Surface surface);

    /**
     * surface更新时触发
     */
    void onSurfaceUpdated(Surface surface);
}
