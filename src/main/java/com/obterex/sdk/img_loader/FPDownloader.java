/*
 * Fetches images with plain HttpURLConnection GETs, handing each job to ImgLoader.startDownload.
 * The two Request overloads look up the request's source key in its own cache and deliver a cached
 * file directly. On a miss they attach a completion callback and let the cache's getFileFromNet
 * download into disk and notify the callback. The file overload streams a URL into a target file,
 * while the stream overload performs the GET, copies the body and checks its length.
 */
package com.obterex.sdk.img_loader;

import android.os.Build;

import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.img_loader.interfaces.IDownloader;
import com.obterex.sdk.img_loader.interfaces.IFileReady;
import com.obterex.sdk.img_loader.interfaces.OnDownloadComplete;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class FPDownloader implements IDownloader {

    /**
     * Built once per instance from the SDK level and device model, for example "Android/v30/"
     * followed by the model name.
     */
    private final String mUserAgent = String.format(Locale.ENGLISH, "Android/v%d/%s", Build.VERSION.SDK_INT, Build.MODEL);

    /**
     * Package-private, so only code in this package can create a downloader.
     */
    FPDownloader() {
    }

    @Override
    public void download(Request bitmapRequest) {
        ImgLoader.startDownload(() -> {
            String key = bitmapRequest.sourceKey();
            File diskFile = bitmapRequest.cache().getFileFromDisk(key);
            if (diskFile == null) {
                // The Request returned by setOnDownloadComplete, with Request::onFileReady as its
                // callback, is what the cache queues and later notifies.
                Request fileReady = bitmapRequest.setOnDownloadComplete(Request::onFileReady);
                bitmapRequest.cache().getFileFromNet(key, fileReady);
            } else {
                // A disk hit skips the network and completes the request at once.
                bitmapRequest.downloadComplete(diskFile);
            }
        });
    }

    @Override
    public void download(Request bitmapRequest, OnDownloadComplete onFileReady) {
        ImgLoader.startDownload(() -> {
            String key = bitmapRequest.sourceKey();
            File diskFile = bitmapRequest.cache().getFileFromDisk(key);
            if (diskFile == null) {
                Request fileReady = bitmapRequest.setOnDownloadComplete(onFileReady);
                bitmapRequest.cache().getFileFromNet(key, fileReady);
            } else {
                // On a disk hit with a null callback, nothing is notified.
                if (onFileReady != null) {
                    onFileReady.complete(bitmapRequest, diskFile);
                }
            }
        });
    }

    @Override
    public void download(String imgPath, File targetFile, IFileReady ready) {
        ImgLoader.startDownload(() -> {
            try {
                // The FileOutputStream is closed by the stream overload's finally block.
                boolean download = download(imgPath, new FileOutputStream(targetFile));
                // A false result calls no callback. An exception, such as the target file failing
                // to open, still calls ready, so the callback alone cannot tell success from
                // failure.
                if (download) {
                    if (ready != null) {
                        ready.onReady(targetFile, imgPath);
                    }
                }
            } catch (Exception e) {
                FunLog.w("[FPDownloader] download failed: {0}#{1}", imgPath, targetFile, e);
                if (ready != null) {
                    ready.onReady(targetFile, imgPath);
                }
            }
        });
    }

    /**
     * Download Image and decode it to stream.
     * <p>
     * when response status[200==HttpURLConnection.HTTP_OK], download it. [allowRedirects == true]
     *
     * @param imgPath image url
     * @param os      output stream
     * @return true: request status 200 and download complete
     */
    @Override
    public boolean download(String imgPath, OutputStream os) {
        HttpURLConnection con = null;
        InputStream is = null;
        BufferedInputStream bin = null;
        BufferedOutputStream bou = null;
        try {
            con = (HttpURLConnection) new URL(imgPath).openConnection();
            setConnection(con);
            is = con.getInputStream();
            // getInputStream runs before the status check. For error statuses it throws
            // IOException, which ends in the catch block and returns false.
            int status = con.getResponseCode();
            final int responseSuccess = HttpURLConnection.HTTP_OK;
            // Any status other than 200, including 206 or 304, returns false with nothing written.
            if (status != responseSuccess) return false;
            long contentLength = FunHttpHelper.responseContentLength(con);
            bin = new BufferedInputStream(is, 4 * 1024);
            final int bufSize = 2048;
            int len;
            long total = 0;
            bou = new BufferedOutputStream(os, 4 * 1024);
            byte[] buf = new byte[bufSize];
            while ((len = bin.read(buf)) != -1) {
                total += len;
                bou.write(buf, 0, len);
            }
            bou.flush();
            // When FunHttpHelper reports a content length, returns true only when the bytes read
            // equal it; a mismatch means a truncated body and gives false even though the bytes
            // were written. An unreported length (chunked or compressed) is accepted.
            return contentLength <= 0 || contentLength == total;
        } catch (IOException e) {
            FunLog.w("[BaseCache|getStreamFromUrl] download failed: {0}", imgPath, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
            // Also closes the caller's stream on every path, so callers cannot write to it
            // afterwards.
            FunIOUtil.close(bin, bou, os, is);
        }
        // Reached after an IOException. Exceptions of other types are not caught here and
        // propagate to the caller.
        return false;
    }


    /**
     * Connects before returning, so the caller can read the response immediately. Both the connect
     * and read timeouts are 7 seconds, HTTP caching is off, and same-protocol redirects are
     * followed.
     */
    private void setConnection(HttpURLConnection con) throws IOException {
        String reqMethod = "GET";
        con.setRequestMethod(reqMethod);
        final int timeout = 7 * 1000;
        con.setReadTimeout(timeout);
        con.setConnectTimeout(timeout);
        con.setRequestProperty("Charset", "UTF-8");
        con.setRequestProperty("connection", "keep-alive");
        con.setUseCaches(false);
        //When true, 302 redirect automatically.
        //When false, does not automatically redirect 302.
        con.setInstanceFollowRedirects(true);
        con.setRequestProperty("User-Agent", mUserAgent);
        con.connect();
    }

}
