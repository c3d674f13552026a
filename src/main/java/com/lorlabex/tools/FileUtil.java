/*
 * Helpers for finding app storage directories, creating and deleting files and folders, reading a
 * file into bytes and copying images into the device gallery. The gallery methods branch on API
 * level. From Android 10 (Q) they insert a pending MediaStore row, stream the file into the
 * returned Uri and then clear the pending flag, deleting the row on error. Below Q they copy the
 * file into the public DCIM folder with copyFile and hand it to the media scanner. copyFile relies
 * on createOrExistsFile, which relies on createOrExistsDir for the parent.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorlabex.tools.support.KGFileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = "[sdk-log]";
    private static final String TAG_TOOLS = "[sdk-log-tools]";

    /**
     * 512 KiB (524288 bytes); copyFile uses it as both its read buffer and its
     * BufferedOutputStream size, and the boolean saveImageToSystemAlbum uses it as its copy
     * buffer.
     */
    private static final int sBufferSize = 1024 * 512;

    public static File getAppFilesDir(Context context, String subDir) {
        return new File(context.getFilesDir(), subDir);
    }

    /**
     * Returns the app-specific external files directory only when storage reports MEDIA_MOUNTED
     * and getExternalFilesDir gives a non-null result; otherwise it logs a warning and returns
     * null, so callers must handle null.
     */
    public static File getSdCardDir(Context context, String subDir) {
        boolean hasSdcard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (hasSdcard) {
            File dir = context.getExternalFilesDir(subDir);

            if (dir != null) return dir;
        }

        KGLog.w(TAG_TOOLS, "[FileUtil|getSdCardDir]==> not found sdcard");

        return null;
    }

    /**
     * Android 10 以下
     */
    @Deprecated
    public static String getSystemDcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }

    /**
     * Android 10 以下
     */
    public static void scanFileToSystemDcim(Context context, File outputFile, MediaScannerConnection.MediaScannerConnectionClient client) {
        // The MIME type is fixed to image/jpeg whatever the file holds; the client receives the
        // scanner's connection and completion callbacks.
        MediaScannerConnection.scanFile(context, new String[]{outputFile.getPath()}, new String[]{"image/jpeg"}, client);
    }

    public static boolean isExistsFile(File file) {
        // Returns false both for a missing path and for a path that is a directory.
        return file.exists() && file.isFile();
    }

    public static String buildPictureName() {
        // Produces pkgName_<millis>.jpg, so two calls within the same millisecond give the same
        // name.
        return KGTools.pkgName + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * The name is the url hash plus the extension of the last path part, ignoring any query or
     * fragment, e.g. "a.com/x.png" gives the hash followed by ".png"; when that part has no dot
     * the name is the hash alone.
     */
    public static String buildFileNameFromUrl(String url) {
        String fileName = "";

        try {
            fileName = KGTools.md5(url);

            String path = url.split("[?#]", 2)[0];
            int index = path.lastIndexOf('.');

            // The extension is taken only when the last dot lies after the last slash: for
            // "a.com/x" lastIndexOf('.') is 1 and lastIndexOf('/') is 5, so nothing is appended;
            // with no dot at all index is -1, which can never exceed lastIndexOf('/').
            if (index > path.lastIndexOf('/')) fileName += path.substring(index, path.length());
        } catch (Exception e) {
            KGLog.w(TAG, "[FileUtil|buildFileNameFromUrl]==> url: " + url, e);
            // Any failure in hashing or splitting yields an empty name rather than a hash without
            // its extension.
            fileName = "";
        }

        return fileName;
    }

    public static void createFile(File file) {
        if (file.exists()) {
            if (!file.isFile()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    KGLog.e(TAG_TOOLS, "[FileUtil|createFile-1]==> create new file failed: " + file.getPath(), e);
                }
            }
        } else {
            // Missing parent directories are made first because createNewFile throws when the
            // parent is absent; IOExceptions are logged rather than thrown, and the mkdirs result
            // is not checked.
            File parentFile = file.getParentFile();

            if (null != parentFile && !parentFile.exists()) {
                parentFile.mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                KGLog.e(TAG_TOOLS, "[FileUtil|createFile-2]==> create new file failed: " + file.getPath(), e);
            }
        }
    }

    /**
     * A null file gives false, so createOrExistsFile can pass getParentFile() straight in.
     */
    public static boolean createOrExistsDir(final File file) {
        // 如果存在，是目录则返回 true，是文件则返回 false，不存在则返回是否创建成功
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * 判断文件是否存在，不存在则判断是否创建成功
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsFile(final File file) {

        if (file == null) {
            return false;
        }

        // 如果存在，是文件则返回 true，是目录则返回 false
        if (file.exists()) {
            return file.isFile();
        }

        // A bare name such as new File("a.jpg") has a null parent, so this check makes the method
        // return false for it.
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }

        try {
            // createNewFile returns false if the file appeared between the exists check above and
            // this call.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns early when the file is already a regular file. Any exception, including one from a
     * null parent, is only logged, so the caller cannot tell whether the file was created.
     */
    public static void createFile(File parent, File file) {
        try {
            if (file.isFile() && file.exists()) {
                return;
            }

            if (parent.isFile() || !parent.exists()) {
                parent.mkdirs();
            }

            file.createNewFile();
        } catch (Exception e) {
            KGLog.e_F(TAG, "[FileUtil|createFile]==> create new file failed: parent={0} file={1}", parent, file);
        }
    }

    /**
     * An existing path is left untouched even when it is a file; the mkdirs result is ignored.
     */
    public static void createFolder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        KGLog.i(TAG_TOOLS, "[FileUtil|getUriForFile]==> file: ", file.getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context appContext = context.getApplicationContext();

            Uri uri = KGFileProvider.getUriForFile(
                            appContext, appContext.getPackageName() + ".kg.tools.fileprovider", file);

            KGLog.i(TAG_TOOLS, "[FileUtil|getUriForFile]==> uri: ", uri);

            return uri;
        } else {
            Uri uri = Uri.fromFile(file);

            KGLog.i(TAG_TOOLS, "[FileUtil|getUriForFile]==> uri: ", uri);

            return uri;
        }
    }

    /**
     * Always encodes JPEG at quality 100, whatever the file's extension, and overwrites any
     * existing file. A missing directory raises FileNotFoundException, which is an IOException, so
     * it is logged here; the stream is closed in finally.
     */
    public static void saveBitmap2File(Bitmap bitmap, File file) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            KGLog.i(TAG_TOOLS, "[FileUtil|saveBitmap2File]==> save file path: ", file);
        } catch (IOException e) {
            KGLog.e(TAG_TOOLS, "[FileUtil|saveBitmap2File]==> save bitmap to local failed", e);
        } finally {
            KGTools.closeIO(fos);
        }
    }

    /**
     * Deletes only regular files directly inside the folder; subdirectories and their contents
     * remain. A null folder, a non-directory (listFiles gives null) or an empty folder returns
     * without logging.
     */
    public static void clearFolder(File folder) {
        if (null == folder) return;

        File[] fileArray = folder.listFiles();

        if (null == fileArray || fileArray.length == 0) {
            return;
        }

        try {
            for (File file : fileArray) {
                if (file.isFile()) {
                    file.delete();
                }
            }

            KGLog.i(TAG_TOOLS, "[FileUtil|clearFolder]==> clear folder succeed: ", folder);
        } catch (Exception e) {
            KGLog.w(TAG_TOOLS, "[FileUtil|clearFolder]==> clear folder failed: " + folder, e);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void delete(File file) {

        // Depth-first: children are deleted before their directory because File.delete fails on a
        // non-empty directory. A nonexistent path falls through to a delete that does nothing; all
        // delete results are ignored.
        if (file.isFile()) {
            file.delete();
        } else {
            File[] fileArray = file.listFiles();

            if (null == fileArray || fileArray.length == 0) {
                file.delete();
            } else {
                for (File object : fileArray) delete(object);

                file.delete();
            }
        }
    }

    public static File getAppCacheDir(Context context, String subDir) {
        String path;

        // Prefers the external cache directory when storage is mounted and getExternalCacheDir is
        // non-null; otherwise it uses the internal cache. The mkdirs result below is not checked,
        // so the returned File may not exist.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir == null) {
                path = context.getCacheDir().getPath();
            } else {
                path = externalCacheDir.getPath();
            }

        } else {
            path = context.getCacheDir().getPath();
        }
        File file = new File(path, subDir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取应用程序文件夹下的指定目录
     * 如果没有SD卡或SD卡有问题则获取/data/data/包名/files/目录
     * 如果有SD卡则获取/storage/emulated/0/Android/data/包名/files/目录
     *
     * @param subDir 子目录名称
     */
    public static File getFilesCacheDir(Context context, String subDir) {

        File file;

        // getExternalFilesDir can return null, and that null is returned unchanged; the internal
        // branch always yields a File.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            // 获取外部存储私有文件目录
            file = context.getExternalFilesDir(subDir);
        } else {

            // 获取内部存储私有目录：/data/data/包名/files/目录
            File filesDir = context.getFilesDir();

            file = new File(filesDir, subDir);
        }

        if (file != null && (!file.exists() || !file.isDirectory())) {
            file.mkdirs();
        }

        return file;
    }

    public static byte[] toByteArray(File file) {
        long length = file.length();

        // Files larger than Integer.MAX_VALUE bytes cannot fit in one array, so an empty array is
        // returned instead.
        if (length > Integer.MAX_VALUE) {
            KGLog.e(TAG, "[FileUtil|toByteArray]==> file too big, unable to read: " + file.getAbsolutePath());

            return new byte[0];
        }

        FileInputStream fis = null;
        byte[] temp;

        try {
            int byteLength = (int) length;

            fis = new FileInputStream(file);
            temp = new byte[byteLength];
            int size = fis.read(temp, 0, temp.length);

            // A negative read count is only logged; the array of file.length() bytes is still
            // returned.
            if (size < 0) {
                KGLog.e_F(TAG, "[FileUtil|toByteArray]==> read file failed, size:{0}, path:{1}", size, file.getAbsoluteFile());
            }
        } catch (Exception ignore) {
            // Any exception, such as a missing file, gives an empty array.
            temp = new byte[0];
        } finally {
            KGTools.closeIO(fis);
        }

        return temp;
    }

    /**
     * 保存图片至系统相册
     *
     * @param inputFile 源图片文件
     * @return 是否保存成功
     */
    public static boolean saveImageToSystemAlbum(File inputFile) {
        Activity activity = KGTools.getActivity();
        String fileName = buildPictureName();

        // The row's IS_PENDING flag is set to 1 before the insert, and only cleared once every
        // byte has been written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri external;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }

            // The image lands in DCIM/<pkgName> within the chosen volume.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + KGTools.pkgName);
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = activity.getContentResolver().insert(external, contentValues);

            if (null == uri) { // 添加图片失败
                return false;
            }

            boolean success = false;

            FileInputStream fis = null;
            OutputStream os = null;

            try {
                fis = new FileInputStream(inputFile);
                // If openOutputStream returns null, the write throws and the catch below deletes
                // the row, so false is returned.
                os = activity.getContentResolver().openOutputStream(uri);

                byte[] buffer = new byte[sBufferSize];
                int len;

                while ((len = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }

                os.flush();

                // Values are cleared so the update changes only IS_PENDING, which publishes the
                // finished image.
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(uri, contentValues, null, null);

                success = true;
            } catch (Exception e) {
                // Removes the pending row so no empty or partial entry is left after a failed
                // copy.
                activity.getContentResolver().delete(uri, null, null);
            } finally {
                KGTools.closeIO(fis, os);
            }

            return success;
        } else {
            // 保存的图片的文件夹
            File outputFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File output = new File(outputFile, fileName);

            // 复制文件
            boolean result = copyFile(inputFile, output);

            if (result) {
                FileUtil.scanFileToSystemDcim(activity, output, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }

            return result;
        }
    }

    /**
     * Same flow as the boolean overload but reports through a nullable callback and copies with a
     * 100 KB (102400 byte) buffer. Below Q, onSuccess fires only from the scanner's
     * onScanCompleted, after this method has returned, while a failed copy reports onFail at once.
     */
    public static void saveImageToSystemAlbum(File inputFile, FileWriteCallback callback) {
        Activity activity = KGTools.getActivity();
        String fileName = buildPictureName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri external;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }

            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "");
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = activity.getContentResolver().insert(external, contentValues);

            if (null == uri) { // 添加图片失败
                if (null != callback)
                    callback.onFail("insert uri failed");

                return;
            }

            FileInputStream fis = null;
            OutputStream os = null;

            try {
                fis = new FileInputStream(inputFile);
                os = activity.getContentResolver().openOutputStream(uri);

                // A null stream is reported as a failure and the method returns here, before any
                // bytes are copied.
                if (os == null) {
                    if (null != callback)
                        callback.onFail("openOutputStream failed");

                    return;
                }

                byte[] buffer = new byte[1024 * 100];
                int len;

                while ((len = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }

                os.flush();

                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(uri, contentValues, null, null);

                if (null != callback) callback.onSuccess();
            } catch (Exception e) {
                activity.getContentResolver().delete(uri, null, null);

                // getLocalizedMessage may be null, so onFail can receive null.
                if (null != callback)
                    callback.onFail(e.getLocalizedMessage());
            } finally {
                KGTools.closeIO(fis, os);
            }

        } else {
            // 保存的图片的文件夹
            File outputFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File outputFolder = new File(outputFile, fileName);

            // 复制文件
            boolean result = copyFile(inputFile, outputFolder);

            if (result) {
                FileUtil.scanFileToSystemDcim(activity, outputFolder, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    }
                });
            } else {
                if (null != callback) {
                    callback.onFail("failed");
                }

            }
        }
    }

    /**
     * 复制文件
     *
     * @param source 源文件
     * @param target 目标文件
     * @return 是否复制成功
     */
    public static boolean copyFile(File source, File target) {
        // Creates the target and any parent directories first; a target that is a directory makes
        // this return false. An existing target file is truncated by FileOutputStream and
        // overwritten.
        if (!createOrExistsFile(target)) {
            return false;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(source));
            bos = new BufferedOutputStream(new FileOutputStream(target), sBufferSize);

            byte[] buffer = new byte[sBufferSize];
            int len;

            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            bos.flush();

            return true;
        } catch (Exception e) {
            // Any read or write failure, including a missing source, returns false; both streams
            // are closed in finally.
            return false;
        } finally {
            KGTools.closeIO(bis, bos);
        }
    }

    public static void clearFolder(File folder, int number) {
    }

    /**
     * Receives the outcome of the callback overload of saveImageToSystemAlbum; onFail gets a short
     * reason or an exception message.
     */
    public interface FileWriteCallback {
        void onSuccess();

        void onFail(String msg);
    }

}
