/*
 * Resolves a Request to a local File inside a task handed to ImgLoader.startDownload: the
 * request's cache is searched on disk by source key, and only on a miss is that cache asked to
 * load from the network with a completion callback stored on the request. Both paths end in
 * downloadFileComplete, which restarts the download once per pending retry flag before handing the
 * file, possibly null, to the target.
 */
package com.lorlabex.tools.imgloader;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.imgloader.interfaces.IDownloader;
import com.lorlabex.tools.imgloader.interfaces.OnDownloadComplete;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;

import java.io.File;

public class Downloader implements IDownloader {

    @Override
    public void download(Request request, final SimpleTarget<File> mSimpleTarget) {
        ImgLoader.startDownload(new Runnable() {
            @Override
            public void run() {
                String key = request.sourceKey();

                File cacheFile = request.cache().findFileFromDisk(key);
                if (cacheFile == null) {
                    // setOnDownloadComplete returns the same request, so the cache receives it
                    // with the callback already attached.
                    request.cache().loadFileFromNet(request.setOnDownloadComplete(new OnDownloadComplete() {
                        @Override
                        public void complete(Request request, File file) {
                            downloadFileComplete(request, file, mSimpleTarget);
                        }
                    }), key);
                } else {
                    downloadFileComplete(request, cacheFile, mSimpleTarget);
                }
            }
        });
    }

    // 需要重试则返回真, 否则返回假
    private boolean checkIsNeedRetry(Request request, SimpleTarget<File> mSimpleTarget) {
        if (request.mNeedRetry) {
            // Clearing the flag first means one restart per setRetryIfAllow call; the restart goes
            // through ImgLoader's downloader.
            request.mNeedRetry = false;
            ImgLoader.getDownloader().download(request, mSimpleTarget);
            return true;
        }

        return false;
    }

    @Override
    public void downloadFileComplete(Request request, File file, SimpleTarget<File> mSimpleTarget) {
        if (checkIsNeedRetry(request, mSimpleTarget)) return;

        // A null file from a source with no path and no positive id is not logged; the target is
        // still called with null.
        if (file == null && request.isValidSource()) {
            KGLog.w("[sdk-log]", "[Downloader|downloadFileComplete]==> download file failed: " + request.mImgPath);
        }

        if (mSimpleTarget != null) {
            mSimpleTarget.onReady(file, request.mImgPath);
        }
    }
}
