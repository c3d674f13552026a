/*
 * Describes content behind a Uri with a name and media type supplied by the caller rather than
 * looked up. Opening a stream first defers to an optional IFileInfoInputStream provider and
 * otherwise goes through the app context's ContentResolver.
 */
package com.milavia.sdk.base.walle;

import android.net.Uri;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.IOException;
import java.io.InputStream;

public class UriFileInfo implements IFileInfo {
    private MediaFileUtil.MediaFileType fileType = null;
    private final Uri uri;
    private IFileInfoInputStream stream;
    private final String name;

    public UriFileInfo(Uri uri, String name, MediaFileUtil.MediaFileType fileType) {
        this.uri = uri;
        this.fileType = fileType;
        this.name = name;
    }

    @Override
    public String getStringPath() {
        return uri.toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMimeType() {
        // Reads the media type given to the constructor, so a non-null fileType is expected here
        // and in getFileType.
        return fileType.getMimeType();
    }

    @Override
    public int getFileType() {
        return fileType.getFileType();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // A provider set through setStream takes precedence and receives this object.
        if (stream != null) {
            return stream.openInputStream(this);
        }

        if (FunSdk.getAppContext() != null) {
            return FunSdk.getAppContext().getContentResolver().openInputStream(uri);
        }

        // Returns null when no provider is set and no app context is available, so callers must
        // handle a null stream.
        return null;
    }

    public Uri getUri() {
        return uri;
    }

    public void setStream(IFileInfoInputStream stream) {
        this.stream = stream;
    }

    @Override
    public void close() throws IOException {
        // do nothing
    }
}
