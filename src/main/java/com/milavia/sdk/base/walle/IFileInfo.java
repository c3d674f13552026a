package com.milavia.sdk.base.walle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传文件的信息
 */
public interface IFileInfo extends Closeable {
    String getStringPath();

    String getName();

    String getMimeType();

    int getFileType();

    InputStream openInputStream() throws IOException;
}
