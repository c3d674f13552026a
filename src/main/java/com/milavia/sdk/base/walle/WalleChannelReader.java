package com.milavia.sdk.base.walle;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 从 APK 签名块 (APK Signing Block) 中读取渠道信息 (id 0x71777777, 内容为 JSON {"channel": ...})
 */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    /**
     * @return 渠道名, 没有时为 null
     */
    public static String getChannel(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return null;
        }
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            String json = readBlock(file);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            FunLog.w("[WalleChannelReader|getChannel] failed", e);
            return null;
        }
    }

    private static String readBlock(RandomAccessFile file) throws Exception {
        long length = file.length();
        // End of central directory: signature 0x06054b50, at least 22 bytes, comment up to 64K.
        int tail = (int) Math.min(length, 22 + 0xFFFF);
        byte[] buf = new byte[tail];
        file.seek(length - tail);
        file.readFully(buf);
        ByteBuffer end = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = -1;
        for (int i = tail - 22; i >= 0; i--) {
            if (end.getInt(i) == 0x06054b50) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long cdOffset = end.getInt(eocd + 16) & 0xFFFFFFFFL;
        if (cdOffset < 32) {
            return null;
        }
        // The block ends with: size (8 bytes), magic (16 bytes), right before the central directory.
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        file.seek(cdOffset - 24);
        file.readFully(footer.array());
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long start = cdOffset - blockSize - 8;
        if (blockSize < 24 || start < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer block = ByteBuffer.allocate((int) blockSize - 24).order(ByteOrder.LITTLE_ENDIAN);
        file.seek(start + 8);
        file.readFully(block.array());
        while (block.remaining() >= 12) {
            long pairLen = block.getLong();
            if (pairLen < 4 || pairLen > block.remaining()) {
                return null;
            }
            int id = block.getInt();
            int valueLen = (int) pairLen - 4;
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[valueLen];
                block.get(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            block.position(block.position() + valueLen);
        }
        return null;
    }
}
