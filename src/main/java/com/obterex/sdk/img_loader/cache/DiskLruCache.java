/*
 * Wraps Glide's DiskLruCache with exactly one file per key and hands out files rather than
 * streams. open builds the inner cache, and getFile reads a committed entry. Writes go through
 * edit, whose Editor's newOutputStream writes the entry's file directly; commit or abort ends the
 * edit. getOutputFile lets the writer find the committed file afterwards.
 */
package com.obterex.sdk.img_loader.cache;

import com.milavia.sdk.base.log.FunLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 磁盘缓存: 每个 key 一个文件, 由 Glide 的 DiskLruCache 管理日志和淘汰
 */
public final class DiskLruCache {

    private final com.bumptech.glide.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    /**
     * A different version clears what the directory held.
     */
    public static DiskLruCache open(File directory, String version, long maxSize) throws IOException {
        // Glide takes an int version, so the string's hashCode is passed: two strings with the
        // same hash count as the same version. The value count of 1 is why index 0 is used
        // everywhere.
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, version.hashCode(), 1, maxSize));
    }

    /**
     * @return 已缓存的文件, 没有时为 null
     */
    public File getFile(String key) {
        try {
            com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(key);
            // Null means there is no committed entry for the key.
            return value == null ? null : value.getFile(0);
        } catch (IOException e) {
            // A read failure is logged and treated as a miss, so callers see null either way.
            FunLog.w("[DiskLruCache|getFile] {0}", key, e);
            return null;
        }
    }

    /**
     * @return null when another edit of the key is in progress
     */
    public Editor edit(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
        return editor == null ? null : new Editor(key, editor);
    }

    public void flush() throws IOException {
        mCache.flush();
    }

    public File getDirectory() {
        return mCache.getDirectory();
    }

    public final class Editor {
        private final String mKey;
        private final com.bumptech.glide.disklrucache.DiskLruCache.Editor mEditor;
        private boolean mCommitted;

        private Editor(String key, com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
            mKey = key;
            mEditor = editor;
        }

        public OutputStream newOutputStream() throws IOException {
            // The caller owns and closes this stream.
            return new FileOutputStream(mEditor.getFile(0));
        }

        public void commit() throws IOException {
            mEditor.commit();
            // This is set only after commit returns, so a failed commit leaves getOutputFile
            // returning null.
            mCommitted = true;
        }

        public void abort() throws IOException {
            mEditor.abort();
        }

        /**
         * @return 提交后的缓存文件, 未提交时为 null
         */
        public File getOutputFile() {
            // Looks the key up again, so it returns null if that read fails.
            return mCommitted ? getFile(mKey) : null;
        }
    }
}
