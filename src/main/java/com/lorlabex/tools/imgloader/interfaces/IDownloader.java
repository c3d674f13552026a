/*
 * Fetches a request's image into a file for a target; downloadFileComplete receives the finished
 * file.
 */
package com.lorlabex.tools.imgloader.interfaces;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

/**
 * 下载图片到磁盘缓存
 */
public interface IDownloader {
    void download(Request request, SimpleTarget<File> target);

    void downloadFileComplete(Request request, File file, SimpleTarget<File> target);
}
