package com.lorlabex.tools.imgloader.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 磁盘 LRU 缓存: 每个 key 对应目录中的文件 key.index, 写入时先写 key.index.tmp, 提交后改名;
 * 超出容量时按最后使用时间删除最旧的文件
 */
public final class DiskLruCache {
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final Set<String> editing = new HashSet<>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int valueCount, long maxSize) throws IOException {
        if (valueCount <= 0 || maxSize <= 0) {
            throw new IllegalArgumentException("valueCount and maxSize must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create cache directory: " + directory);
        }
        // 上次未提交的临时文件无效
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(TMP_SUFFIX)) {
                    f.delete();
                }
            }
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * @return 已提交的第 0 个值文件, 不存在时为 null
     */
    public File getFile(String key) {
        return getFile(key, 0);
    }

    public synchronized File getFile(String key, int index) {
        File file = cleanFile(key, index);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * @return 同一 key 正在编辑时为 null
     */
    public synchronized Editor edit(String key) {
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    public synchronized void flush() {
        trimToSize();
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + TMP_SUFFIX);
    }

    private synchronized void completeEdit(String key, boolean success) {
        for (int i = 0; i < valueCount; i++) {
            File dirty = dirtyFile(key, i);
            if (success && dirty.exists()) {
                File clean = cleanFile(key, i);
                clean.delete();
                dirty.renameTo(clean);
            } else {
                dirty.delete();
            }
        }
        editing.remove(key);
        if (success) {
            trimToSize();
        }
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        if (size <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            if (f.getName().endsWith(TMP_SUFFIX)) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                size -= len;
            }
        }
    }

    public final class Editor {
        private final String key;
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws FileNotFoundException {
            return new FileOutputStream(dirtyFile(key, index));
        }

        /**
         * @return 提交后的值文件
         */
        public File getOutputFile(int index) {
            return cleanFile(key, index);
        }

        public void commit() {
            if (!done) {
                done = true;
                completeEdit(key, true);
            }
        }

        public void abort() {
            if (!done) {
                done = true;
                completeEdit(key, false);
            }
        }
    }
}
