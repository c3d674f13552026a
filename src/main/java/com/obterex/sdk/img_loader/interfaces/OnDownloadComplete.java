package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

import java.io.File;

/**
 * 下载完成的回调, 失败时 file 为 null
 */
public interface OnDownloadComplete {
    /**
     * The request comes back with the file so one listener can serve many downloads.
     */
    void complete(Request request, File file);
}
