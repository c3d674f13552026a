/*
 * Reads a whole asset file into memory and returns it as UTF-8 text. An empty asset and a failed
 * open or read both come back as an empty string, so callers cannot tell them apart.
 */
package com.lorlabex.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取 assets 中的文本
 */
public final class AssetUtil {

    /**
     * @return 文件内容, 不存在或读取失败时为空字符串
     */
    public static String getAssetsJsonConfig(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding runs once after every chunk is copied, so a multi-byte character split
            // across two 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[AssetUtil|getAssetsJsonConfig]==> read failed: " + name);
            return "";
        } finally {
            KGTools.closeIO(is);
        }
    }
}
