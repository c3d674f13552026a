/*
 * Wraps Glide's disk LRU cache so callers work with plain files and streams per key. getFile tries
 * a committed entry first, then falls back to a same-named file in the directory. A write goes
 * through edit(), then newOutputStream, then commit() or abort(). getOutputFile returns the file
 * only after commit.
 */
package com.lorlabex.tools.imgloader.cache;

import com.lorlabex.tools.KGLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 磁盘 LRU 缓存: 每个 key 对应目录中的文件, 由 Glide 的 DiskLruCache 管理日志和按大小淘汰
 */
public final class DiskLruCache {

    private final com.bumptech.glide.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    public static DiskLruCache open(File directory, int valueCount, long maxSize) throws IOException {
        // The second argument is Glide's app version, fixed at 1. Only valueCount and maxSize come
        // from the caller.
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, 1, valueCount, maxSize));
    }

    public File getDirectory() {
        return mCache.getDirectory();
    }

    /**
     * @return 已提交的第 0 个值文件; 否则目录中以 key 为名的文件 (礼包资源包解压在此); 都没有时为 null
     */
    public File getFile(String key) {
        try {
            com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(key);
            if (value != null) {
                // Only value index 0 is returned, even when more than one value per key was
                // configured.
                return value.getFile(0);
            }
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[DiskLruCache|getFile]==> " + key, e);
        }
        // Reached on a cache miss or a read error. Only a regular file with the key's name counts;
        // a directory does not.
        File file = new File(getDirectory(), key);
        return file.isFile() ? file : null;
    }

    /**
     * @return 同一 key 正在编辑时为 null
     */
    public Editor edit(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
        // Glide returns null while another editor for this key is open, and that null is passed
        // through unwrapped.
        return editor == null ? null : new Editor(key, editor);
    }

    public void flush() throws IOException {
        mCache.flush();
    }

    public final class Editor {
        private final String mKey;
        private final com.bumptech.glide.disklrucache.DiskLruCache.Editor mEditor;
        /**
         * Set only by commit(), so getOutputFile stays null before commit and after abort.
         */
        private boolean mCommitted;

        private Editor(String key, com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
            mKey = key;
            mEditor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Writes into the editor's pending file for this index, which commit() turns into the
            // entry's value.
            return new FileOutputStream(mEditor.getFile(index));
        }

        /**
         * @return 提交后的值文件, 未提交时为 null
         */
        public File getOutputFile(int index) {
            if (!mCommitted) {
                return null;
            }
            try {
                // The entry is read back from the cache rather than held, so the file returned is
                // the committed one.
                com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(mKey);
                return value == null ? null : value.getFile(index);
            } catch (IOException e) {
                KGLog.w("[sdk-log]", "[DiskLruCache|getOutputFile]==> " + mKey, e);
                return null;
            }
        }

        public void commit() throws IOException {
            mEditor.commit();
            mCommitted = true;
        }

        public void abort() throws IOException {
            mEditor.abort();
        }
    }
}
