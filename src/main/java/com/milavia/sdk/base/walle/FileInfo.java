/*
 * Wraps a local File as an IFileInfo, exposing its path, name, media type and a new input stream
 * per call. The media type is looked up from the path on first need and cached, and close deletes
 * the file only when needDelete has been set.
 */
package com.milavia.sdk.base.walle;

import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileInfo implements IFileInfo {

    private final File file;
    private MediaFileUtil.MediaFileType fileType = null;
    private boolean needDelete = false;

    public FileInfo(File file) {
        this.file = file;
    }

    @Override
    public String getStringPath() {
        return file.getAbsolutePath();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getMimeType() {
        // Called only for its side effect of filling fileType; "unknown" is returned when the path
        // maps to no media type.
        getFileType();
        return fileType != null ? fileType.getMimeType() : "unknown";
    }

    @Override
    public int getFileType() {
        if (fileType == null) {
            // A null lookup result is not cached, so an unrecognized path is looked up again on
            // each call; -1 signals no known type.
            fileType = MediaFileUtil.getFileType(file.getAbsolutePath());
        }

        return fileType != null ? fileType.getFileType() : -1;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public void close() throws IOException {
        if (file != null && needDelete) {
            file.delete();
        }
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }
}
