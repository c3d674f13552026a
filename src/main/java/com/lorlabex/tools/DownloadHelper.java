/*
 * Builder-style downloader: url and output are required, doneListener and before are optional, and
 * start copies the HTTP response body into the output file inside a Runnable run by ThreadUtil. An
 * output file that already exists counts as done and is reported right away on the calling thread.
 * cancel only silences the listener callback of the latest start; it does not stop the transfer.
 */
package com.lorlabex.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class DownloadHelper {

    private String srcUrl;
    private File output;
    private DownloadDoneListener listener;
    private Runnable threadBefore;

    /**
     * One-element array shared with the download Runnable so cancel can flip the flag it checks;
     * each start replaces it with a new array.
     */
    private boolean[] cancelSwitch;

    public DownloadHelper url(String url) {
        this.srcUrl = url;
        return this;
    }

    public DownloadHelper output(File output) {
        this.output = output;
        return this;
    }

    public DownloadHelper doneListener(DownloadDoneListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadHelper before(Runnable runnable) {
        this.threadBefore = runnable;
        return this;
    }

    public void start() {
        Objects.requireNonNull(srcUrl, "srcUrl == null");
        Objects.requireNonNull(output, "output == null");

        boolean[] control = {false};
        cancelSwitch = control;
        // Nothing checks the file's content or age: any existing file at output is reported as a
        // success, and the before runnable is skipped.
        if (FileUtil.isExistsFile(output)) {
            KGLog.d("[sdk-log-tools]", "[DownloadHelper | start] ==> already existing this image file");
            if (null != listener && !control[0]) {
                listener.onThreadDownloadDone(true, output);
            }
            return;
        }

        // before runs synchronously on the caller's thread, and only when a real download is about
        // to start.
        if (null != threadBefore) {
            threadBefore.run();
        }

        ThreadUtil.start(new Runnable() {
            @Override
            public void run() {
                FileUtil.createFile(output);
                InputStream is = null;
                FileOutputStream os = null;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(srcUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    is = conn.getInputStream();
                    os = new FileOutputStream(output);
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                    KGLog.d("[sdk-log-tools]", "[DownloadHelper | start] ==> Image download success");
                    // Success is reported only after the whole body is written, and before the
                    // streams are closed in finally.
                    if (null != listener && !control[0]) {
                        listener.onThreadDownloadDone(true, output);
                    }
                } catch (Exception e) {
                    KGLog.w("[sdk-log-tools]", "[DownloadHelper | start] ==> Image download failed", e);
                    // A failed download removes the partly written or empty file, so a later start
                    // downloads it again.
                    KGTools.closeIO(is, os);
                    // A failed delete is only logged; the listener is still told false.
                    if (output.exists() && !output.delete()) {
                        KGLog.w("[sdk-log-tools]", "[DownloadHelper | start] ==> delete failed file failed", e);
                    }
                    if (null != listener && !control[0]) {
                        listener.onThreadDownloadDone(false, output);
                    }
                } finally {
                    KGTools.closeIO(is, os);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public void cancel() {
        boolean[] cS = cancelSwitch;
        if (null != cS) {
            cS[0] = true;
        }
    }


    public interface DownloadDoneListener {

        void onThreadDownloadDone(boolean isSuccess, File output);
    }

}
