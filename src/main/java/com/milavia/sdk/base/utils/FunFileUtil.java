/*
 * File helpers that read an asset as UTF-8 text, delete the files under a directory at every
 * depth, and find a per-type app storage directory. Failures are logged and turned into an empty
 * string, an early return or a null directory rather than thrown.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.os.Environment;

import com.milavia.sdk.base.log.FunLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Function: 文件相关的操作，比如删除一个文件夹，读取Assets 文件
 */
public final class FunFileUtil {

    /**
     * 通过文件名称获取Assets 目录文件
     *
     * @param context  执行上下文
     * @param fileName 文件名
     * @return 文件信息
     */
    public static String getAssetsFileContent(Context context, String fileName) {
        try {
            // FunIOUtil.readString closes the stream through readFrom, so no close is needed here.
            InputStream stream = context.getAssets().open(fileName);
            return FunIOUtil.readString(stream);
        } catch (IOException e) {
            FunLog.w("[FileUtil|getAssetsFileContent] read file failed", e);
            return "";
        }
    }


    /**
     * 删除文件夹与内部的所有文件
     *
     * @param folderFile 文件夹
     */
    public static void deleteFolder(File folderFile) {
        try {
            File[] files = folderFile.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, and
            // recursion stops there.
            if (files == null) {
                FunLog.i("[FileUtil|deleteFolder] {0} is empty", folderFile);
                return;
            }
            for (File file : files) {
                // Subdirectories are recursed into; only entries that are not directories are
                // passed to delete().
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else if (!file.delete()) {
                    FunLog.w("[FileUtil|deleteFolder] failed to delete file: {0}", file);
                }
            }

        } catch (Throwable e) {
            FunLog.w("[FileUtil|deleteFolder] delete folder failed", e);
        }
    }

    public static File getFilesCacheDir(Context context, String type) {
        context = context.getApplicationContext();
        File appCacheDir;
        // App-specific external storage is used when it is mounted. getExternalFilesDir can still
        // return null, and that null is passed to the caller.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appCacheDir = context.getExternalFilesDir(type);
        } else {
            File filesDir = context.getFilesDir();
            appCacheDir = new File(filesDir, type);
        }
        // mkdirs also creates missing parent directories. The directory is returned whether or not
        // creation succeeded.
        if (appCacheDir != null && (!appCacheDir.exists() || !appCacheDir.isDirectory())) {
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }

}
