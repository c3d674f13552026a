package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download;

/**
 * 下载任务: a file to download and the MD5 it must have.
 */
public class DownloadTask {
    private final String url;
    /**
     * The expected MD5 of the finished file, stored as given.
     */
    private final String fileMd5;

    public DownloadTask(String url, String fileMd5) {
        this.url = url;
        this.fileMd5 = fileMd5;
    }

    public String getUrl() {
        return url;
    }

    public String getFileMd5() {
        return fileMd5;
    }
}
