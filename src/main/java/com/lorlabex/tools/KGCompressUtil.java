/*
 * Re-encodes an image stream as JPEG, lowering quality step by step until it fits a byte limit.
 * The result is saved as a new, timestamp-named file in the app cache.
 */
package com.lorlabex.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片压缩
 */
public final class KGCompressUtil {

    /**
     * 降低 JPEG 质量直到不超过 maxBytes (最低质量 10), 结果写入缓存目录
     *
     * @return 压缩后的文件, 无法解码时为 null
     */
    public static File compressQuality(InputStream inputStream, long maxBytes) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (bitmap == null) {
            KGLog.w("[sdk-log]", "[KGCompressUtil|compressQuality]==> decode failed");
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls by 10 per pass, so there are at most ten encodings (100 down to 10). If
        // quality 10 still exceeds maxBytes, that larger output is written anyway.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The bitmap is recycled once encoding ends, because only the encoded bytes in out are
        // needed to write the file.
        bitmap.recycle();

        File dir = FileUtil.getAppCacheDir(KGTools.getAppContext(), "kg_compress");
        File file = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            KGTools.closeIO(fos);
        }
        return file;
    }
}
