/*
 * Callback that receives a file along with its image path.
 */
package com.obterex.sdk.img_loader.interfaces;

import java.io.File;

/**
 * 文件准备好的回调
 */
public interface IFileReady {
    void onReady(File file, String imgPath);
}
