/*
 * Downloads a request's image, optionally with a completion callback, or a path into a given file
 * or output stream; the stream form returns a boolean.
 */
package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

import java.io.File;
import java.io.OutputStream;

/**
 * 下载网络图片
 */
public interface IDownloader {
    void download(Request request);

    void download(Request request, OnDownloadComplete onDownloadComplete);

    void download(String imgPath, File targetFile, IFileReady ready);

    boolean download(String imgPath, OutputStream os);
}
