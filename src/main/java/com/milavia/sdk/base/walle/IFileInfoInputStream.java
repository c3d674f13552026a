package com.milavia.sdk.base.walle;

import java.io.IOException;
import java.io.InputStream;

/**
 * 为 UriFileInfo 提供输入流
 */
public interface IFileInfoInputStream {
    InputStream openInputStream(UriFileInfo info) throws IOException;
}
