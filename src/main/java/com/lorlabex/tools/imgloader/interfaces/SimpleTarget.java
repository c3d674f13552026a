package com.lorlabex.tools.imgloader.interfaces;

import java.io.File;

/**
 * 下载结果 (asFile) 的接收者, 失败时 file 为 null
 */
public interface SimpleTarget<T extends File> {
    /**
     * url tells which download finished, so one target can serve several.
     */
    void onReady(T file, String url);
}
