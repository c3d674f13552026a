/*
 * Steps of one image request, from startWork through loading and completion to updateUI with the
 * resulting bitmap.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

/**
 * 执行一次图片请求: 取缓存, 解码, 更新界面
 */
public interface IWorker {
    void startWork(Request request);

    void loadImage(Request request);

    void loadImageComplete(Request request, Bitmap bitmap);

    void updateUI(Request request, Bitmap bitmap);
}
