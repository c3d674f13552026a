/*
 * Downloads files into a cache directory one queued URL at a time, checks each against its
 * expected MD5 and keeps it as <md5>.mp4. addDownloadTask queues a task unless its MD5 is already
 * on disk, and downloadTask pops the next task and calls itself again from the call's callbacks. A
 * worker thread writes, hashes and renames each body. checkLocalPath rebuilds the MD5-to-path map
 * that both the skip check and getPath read. Until it is first called, the map is null, nothing is
 * skipped, and getPath returns null.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadTaskManage {

  private Call<ResponseBody> call;
  private HashMap<String, String> allFiles;
  private static final String TAG = DownloadTaskManage.class.getCanonicalName();
  private final Context context;
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile DownloadTaskManage sInstance;
  private final LinkedList<DownloadTask> urlList = new LinkedList<>();
  private static final String FILE_TYPE = ".mp4";
  private static final String ANIMATION_FILE = "evnerio/animation_file";

  private DownloadTaskManage(Context context) {
    this.context = context;
  }

  public static DownloadTaskManage getInstance(Context context) {
    if (sInstance == null) {
      synchronized (DownloadTaskManage.class) {
        if (sInstance == null) {
          // The application context is stored, so the static instance does not hold the caller's
          // context.
          sInstance = new DownloadTaskManage(context.getApplicationContext());
        }
      }
    }
    return sInstance;
  }

  /**
   * Duplicates are judged with DownloadTask's equals, against queued tasks only. The task being
   * downloaded has already left the queue, so an empty queue here does not mean that no call is
   * running.
   */
  public void addDownloadTask(String fileMd5, String url) {
    DownloadTask downloadTask = new DownloadTask(url, fileMd5);
    if (allFiles != null && allFiles.containsKey(fileMd5)) {
      return;
    }
    if (!urlList.contains(downloadTask)) {
      // When the queue is empty the task is added and then downloadTask removes it to start it at
      // once; otherwise it is queued behind the others.
      if (urlList.size() == 0) {
        urlList.add(downloadTask);
        downloadTask();
      } else {
        urlList.add(downloadTask);
      }
    }
  }

  /**
   * 检查本地路径
   */
  public void checkLocalPath() {
    allFiles = getAllFiles();
  }

  /**
   * 读取下载路径
   */
  public String getPath(String fileMd5) {
    if (allFiles != null && allFiles.containsKey(fileMd5)) {
      return allFiles.get(fileMd5);
    }
    return null;
  }


  /**
   * Cancels only the most recent call; its failure callback then starts the next queued task.
   */
  public void release() {
    if (call != null && call.isExecuted()) {
      call.cancel();
    }
  }

  /**
   * 下载任务
   */
  private void downloadTask() {
    if (urlList.size() == 0) {
      return;
    }
    // Tasks run one at a time: the next starts once the current response or failure arrives.
    DownloadTask downloadTask = urlList.removeFirst();
    final String posUrl = downloadTask.getUrl();
    LogHelper.i(TAG, "start download url =" + posUrl);
    LoganHelper.DownloadFileModuleReport("download file", "url-->" + posUrl);
    call = RequestClient.getApi(DataApi.class, context).downloadFileWithDynamicUrlSync(posUrl);
    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        LoganHelper.DownloadFileModuleReport("download file",
            "url-->" + posUrl + "," + response.message());
        if (response.isSuccessful()) {
          LogHelper.i(TAG, "download url success=" + posUrl);
          // The next task starts before this body is written, so the write runs on the worker
          // while later downloads proceed.
          downloadTask();
          ThreadPool.runOnWorker(() -> {
            File file = writeFileToSDCard(response.body());
            if (file != null) {
              LogHelper.i(TAG, "writeFileToSDCard url success=" + posUrl);
              LoganHelper.DownloadFileModuleReport("download file", "writeFileToSDCard success " + posUrl);
              String md5 = file2MD5(file);
              // The comparison is case-sensitive and file2MD5 yields lowercase hex, so the
              // expected MD5 must be lowercase to match.
              if (TextUtils.equals(md5, downloadTask.getFileMd5())) {
                File lastFile = new File(getDiskCacheDir(context) + File.separator + md5 + FILE_TYPE);
                LogHelper.i(TAG, "md5 success=" + posUrl);
                LoganHelper.DownloadFileModuleReport("download file", "md5 success " + posUrl);
                // The new name is the MD5, which is the key getAllFiles takes from a file name, so
                // refreshing the map on the UI thread lets getPath find the file.
                file.renameTo(lastFile);
                ThreadPool.runOnUi(DownloadTaskManage.this::checkLocalPath);
              } else {
                // A mismatched file is deleted and the map is not refreshed.
                file.delete();
                LoganHelper.DownloadFileModuleReport("download file", "file md5 check fail " + posUrl);
                LogHelper.i(TAG, "file md5 check fail  " + posUrl);
              }
            }
          });
        } else {
          LogHelper.i(TAG, "download url fail=" + posUrl);
          LoganHelper.DownloadFileModuleReport("download file", "server fail " + posUrl);
          downloadTask();
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        LogHelper.i(TAG, "download url net fail " + posUrl);
        LoganHelper.DownloadFileModuleReport("download file", "network fail " + posUrl);
        downloadTask();
      }
    });
  }

  /**
   * Lists every file in the cache directory, keyed by its name up to the last dot. Files still
   * named by their write time are listed too, keyed by those digits.
   */
  private HashMap<String, String> getAllFiles() {
    HashMap<String, String> allFiles = new HashMap<>();
    //不含扩展名的文件名（md5）作为key，path作为value
    File files = new File(getDiskCacheDir(context));
    if (files.exists()) {
      File[] filelist = files.listFiles();
      if (filelist != null) {
        for (File file : filelist) {
          allFiles.put(getFileNameNoEx(file.getName()), files.getAbsolutePath() + File.separator
              + file.getName());
        }
      }
    }
    return allFiles;
  }

  /**
   * "clip.v2.mp4" gives "clip.v2", ".mp4" gives an empty string, and null, empty or dotless names
   * come back unchanged.
   */
  private String getFileNameNoEx(String filename) {
    if ((filename != null) && (filename.length() > 0)) {
      int dot = filename.lastIndexOf('.');
      if ((dot > -1) && (dot < (filename.length()))) {
        return filename.substring(0, dot);
      }
    }
    return filename;
  }

  /**
   * 将OkHttp的Response保存到本地文件
   *
   * @param responseBody http请求返回的body
   * @return 写入的文件，失败时为null
   */
  private File writeFileToSDCard(ResponseBody responseBody) {
    InputStream is = null;
    byte[] buf = new byte[4096];
    //文件读写长度
    int len;
    FileOutputStream fos = null;
    try {
      // The temporary name is the current time in milliseconds plus .mp4; it gets the MD5 name
      // only after the check passes.
      File file = new File(getDiskCacheDir(context) + File.separator + System.currentTimeMillis() + FILE_TYPE);
      is = responseBody.byteStream();
      fos = new FileOutputStream(file);
      //读取body中的流
      while ((len = is.read(buf)) != -1) {
        fos.write(buf, 0, len);
      }
      fos.flush();
      is.close();
      fos.close();
      // Returns null on any IOException, and the finally block closes whichever streams were
      // opened.
      return file;
    } catch (IOException e) {
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }
    return null;
  }

  /**
   * 根据文件，生产md5值，即文件名
   *
   * @param fileTemp 下载的文件
   * @return fileMd5 文件名
   */
  public static String file2MD5(File fileTemp) {
    // Streams the file through MD5 in 8 KB chunks and returns 32 lowercase hex digits, or an empty
    // string if the file cannot be read.
    String fileMd5 = "";
    FileInputStream in = null;
    try {
      byte[] buffer = new byte[8192];
      int len = 0;
      MessageDigest digest = MessageDigest.getInstance("MD5");
      in = new FileInputStream(fileTemp);
      while ((len = in.read(buffer)) != -1) {
        digest.update(buffer, 0, len);
      }
      byte[] bytes = digest.digest();
      StringBuilder sb = new StringBuilder(bytes.length * 2);
      for (byte b : bytes) {
        // b & 0xff maps the signed byte to 0 to 255, and values below 16 get a leading zero, so a
        // byte of 10 becomes "0a" rather than "a".
        if ((b & 0xff) < 0x10) {
          sb.append("0");
        }
        sb.append(Integer.toHexString(b & 0xff));
      }
      fileMd5 = sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("NoSuchAlgorithmException", e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UnsupportedEncodingException", e);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return fileMd5;
  }

  /**
   * 获取本地缓存路径
   */
  private String getDiskCacheDir(Context context) {
    // Appends "evnerio/animation_file" to the root and creates it. If mkdirs fails, files go
    // straight into the root directory, and getAllFiles lists that directory instead.
    String rootPath = getRootPath(context);
    String dir = rootPath + File.separator + ANIMATION_FILE;
    File file = new File(dir);
    if (!file.exists()) {
      boolean success = file.mkdirs();
      if (success) {
        return file.getPath();
      }
      return rootPath;
    }
    return file.getPath();
  }

  private String getRootPath(Context context) {
    // Uses the external cache when storage is mounted or not removable and that directory exists;
    // otherwise it uses the internal cache.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        || !Environment.isExternalStorageRemovable()) {
      final File externalCacheDir = context.getExternalCacheDir();
      if (externalCacheDir != null) {
        return externalCacheDir.getPath();
      }
    }
    return context.getCacheDir().getPath();
  }

}
