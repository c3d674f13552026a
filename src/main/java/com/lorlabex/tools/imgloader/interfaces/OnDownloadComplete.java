package com.lorlabex.tools.imgloader.interfaces;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

/**
 * 下载完成回调, 失败时 file 为 null
 */
public interface OnDownloadComplete {
    /**
     * The request is passed back so one listener can serve several downloads.
     */
    void complete(Request request, File file);
}
