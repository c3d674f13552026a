/*
 * The steps of running a Request: start the work, load the source image, then completion callbacks
 * for the source and final bitmaps.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

/**
 * 执行图片请求
 */
public interface IWorker {
    void startWork(Request request);

    void loadSrcImageOnThread(Request request);

    void loadSrcImageComplete(Request request, Bitmap target);

    void loadBitmapComplete(Request request, Bitmap target);
}
