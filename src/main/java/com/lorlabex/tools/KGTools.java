/*
 * Static helpers for the SDK that also hold process-wide state: the current Activity, the
 * application Context, the package name and a property map created on first write. The helpers
 * cover MD5 or other hashes as lowercase hex, closing resources without throwing, adding views to
 * an Activity's content frame, tearing down a WebView on the UI thread, reading fields and
 * creating objects by reflection, exiting the process and starting an email intent.
 * setCurrentActivity fills the activity, the context and, if still unset, the package name.
 * showKGView(View), exitApp and sendEmail read that activity later, so it must be set before they
 * run.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONArray;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class KGTools {

    /**
     * Log tag for this class, also used by KGWindowManager.
     */
    public static final String _TAG = "[sdk-log-tools]";

    /**
     * Set only through getApplicationContext() in setContext and setCurrentActivity, so this
     * static field never holds an Activity.
     */
    private static Context appContext;

    /**
     * null until setCurrentActivity runs; showKGView(View) returns quietly without it, while
     * exitApp throws.
     */
    private static Activity currentActivity;

    /**
     * init(Context) overwrites this on every call, but setCurrentActivity fills it only while it
     * is still null.
     */
    public static String pkgName;

    /**
     * Holds the "lang" entry written by setLang next to any keys given to setProperties.
     */
    private static ArrayMap<String, Object> properties;

    static {
        // Runs once, when the class is first loaded, and logs the build identification.
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.tools,Version:local-build,commitId:e81492e2367791f773861a3ba13d4b44b6ff36e1,buildTime:2024.01.30-18:08:15");
    }

    /**
     * 设置当前Activity
     *
     * @param currentActivity current activity
     */
    public static void setCurrentActivity(Activity currentActivity) {
        KGTools.currentActivity = currentActivity;
        appContext = currentActivity.getApplicationContext();
        // The first activity seen supplies the package name only when init was not called before.
        if (pkgName == null) {
            pkgName = currentActivity.getPackageName();
        }
    }

    public static void setContext(Context context) {
        KGTools.appContext = context.getApplicationContext();
    }

    /**
     * 获取当前Activity
     */
    public static Activity getActivity() {
        return KGTools.currentActivity;
    }

    public static Context getAppContext() {
        return KGTools.appContext;
    }

    static int scWidth, scHeight;

    /**
     * Records the package name, then stores the language through setLang.
     */
    public static void init(Context context, String lang) {
        init(context);
        setLang(lang);
    }

    public static void init(Context context) {
        pkgName = context.getPackageName();
    }

    public static void setLang(String lang) {
        if (properties == null) {
            properties = new ArrayMap<>();
        }
        properties.put("lang", lang);
        // These two UIUtil fields are nulled on every call, even when lang equals the stored
        // value.
        UIUtil.CURRENT_LOCAL = null;
        UIUtil.sLanguageContextSoftRef = null;
    }

    /**
     * 初始化属性
     *
     * @param key   key
     * @param value value
     */
    public static void setProperties(String key, Object value) {
        if (properties == null) {
            properties = new ArrayMap<>();
        }
        // A duplicate key replaces the earlier value.
        properties.put(key, value);
    }

    /**
     * 获取属性
     *
     * @param key key
     */
    public static Object getProperties(String key) {
        // Returns null both before any property was set and for an absent key, so callers cannot
        // tell these cases apart.
        if (properties == null) {
            return null;
        }
        return properties.get(key);
    }

    /**
     * 移除属性
     *
     * @param key key
     */
    public static Object removeProperties(String key) {
        if (properties == null) {
            return null;
        }
        return properties.remove(key);
    }

    /**
     * MD5生成
     *
     * @param input input
     * @return string
     */
    public static String md5(String input) {
        // A null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes("UTF-8"));
            byte[] m = digest.digest();
            // On success input becomes the 32-character hex digest; if MD5 or UTF-8 is
            // unavailable, the original text is returned unchanged.
            input = KGTools.bytes2HexStr(m);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            KGLog.w(_TAG, "[KGTools|md5]==> create md5 failed: " + input, e);
        }
        return input;
    }

    /**
     * 获取文件md5值
     *
     * @param buildFile build file
     */
    public static String md5(File buildFile) {
        // Streams the file through the digest in 1024-byte chunks. A missing file, a read error or
        // a null file is logged and gives "", and the stream is still closed in finally.
        InputStream input = null;
        try {
            input = new FileInputStream(buildFile);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file, and only the len bytes actually read are fed to the
            // digest.
            while ((len = input.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return bytes2HexStr(digest.digest());
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTools|md5]==> The build file md5 failed", e);
        } finally {
            KGTools.closeIO(input);
        }
        return "";
    }

    /**
     * 哈希计算
     *
     * @param algorithm algorithms
     * @param input     input
     */
    public static String hash(String algorithm, String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            // Uses the platform default charset rather than the UTF-8 of md5(String). Only an
            // unknown algorithm is caught and gives "".
            messageDigest.update(input.getBytes());
            return bytes2HexStr(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            KGLog.w(_TAG, "[KGTools|hash]==> calculate failure; algorithm: " + algorithm + " & input: " + input, e);
        }
        return "";
    }

    /**
     * byte数组转16进制字符串
     *
     * @param bytes bytes
     * @return 转换后的字符串
     */
    public static String bytes2HexStr(byte[] bytes) {
        String heed = "0123456789abcdef";
        // The capacity is exactly two characters per byte.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first, masked with 0x0f to drop the sign extension of negative
            // bytes. For example, byte -1 gives (-1>>4)&0x0f = 15 and 15, so "ff", and byte 10
            // gives "0a".
            sb.append(heed.charAt((b >> 4) & 0x0f)).append(heed.charAt(b & 0x0f));
        }

        return sb.toString();
    }

    /**
     * 销毁WebView
     */
    @SuppressWarnings("all")
    public static KGWebView destroyWebView(final ViewGroup container, final KGWebView webView) {
        // Both teardowns are posted through ThreadUtil.runOnUI, so they may run after this method
        // has returned.
        try {
            if (container != null) {
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        container.removeAllViews();
                    }
                });
            }
            if (webView != null) {
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Loading stops and the view pauses before it is cleared, and destroy
                        // comes last so the earlier calls still act on a live WebView.
                        webView.stopLoading();
                        webView.onPause();
                        webView.clearHistory();
                        webView.destroyDrawingCache();
                        webView.removeAllViews();
                        webView.destroy();
                    }
                });

            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTools | destroyWebView] ==> destroy webview failed", e);
        }
        // Always returns null, so a caller can assign the result back to its own WebView
        // reference.
        return null;
    }

    /**
     * 获取根视图
     *
     * @param activity activity
     */
    public static ViewGroup getActivityContentView(Activity activity) {
        // Returns the android.R.id.content frame, which is the parent that both showKGView
        // overloads add to.
        return activity.findViewById(android.R.id.content);
    }

    /**
     * 关闭某个资源
     *
     * @param closeables res
     */
    public static void closeRes(AutoCloseable... closeables) {
        if (closeables == null) {
            return;
        }
        // One try wraps the whole loop, so after a close throws, later resources in the array are
        // not closed.
        try {
            for (AutoCloseable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (Throwable e) {
            Log.w(_TAG, "[KGTools|closeRes]==> close resource failed", e);
        }
    }

    /**
     * Same loop as closeRes, but only IOException is caught, so a runtime exception from close
     * propagates.
     */
    public static void closeIO(Closeable... closeable) {
        if (closeable == null) {
            return;
        }

        try {
            for (Closeable c : closeable) {
                if (c != null) {
                    c.close();
                }
            }
        } catch (IOException e) {
            KGLog.w(_TAG, "[KGTools|closeIO]==> close stream failed", e);
        }
    }

    /**
     * 获取资源前缀
     *
     * @param gameId game id
     * @return 资源前缀
     */
    @Deprecated
    public static String getResPrefix(String gameId) {
        String tag;
        // A null gameId throws NullPointerException at the string switch. The five listed ids give
        // "gog__"; any other id gives "koa__".
        switch (gameId) {
            case "2067":
            case "2071":
            case "2064":
            case "2065":
            case "2070":
                tag = "gog__";
                break;

            default:
                tag = "koa__";
                break;
        }
        return tag;
    }

    /**
     * 添加当前的View到视图中，并使其铺满全屏
     *
     * @param activity activity
     * @param child    view
     */
    @Deprecated
    public static void showKGView(final Activity activity, final View child) {
        if (activity == null || child == null) {
            return;
        }

        ViewGroup root = KGTools.getActivityContentView(activity);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Existing params are forced to MATCH_PARENT, so the child always fills the content
            // frame.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // addView throws IllegalStateException if the child already has a parent.
        root.addView(child, params);
    }

    /**
     * 显示视图
     */
    public static void showKGView(final View child) {
        Activity activity = KGTools.currentActivity;
        if (activity == null || child == null) {
            return;
        }

        ViewGroup root = KGTools.getActivityContentView(activity);
        // Unlike the Activity overload, this one keeps existing params as they are; only a child
        // without params gets MATCH_PARENT.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        root.addView(child, params);
    }

    /**
     * 获取某个类的属性属性
     *
     * @param className class name and field
     * @return field value
     */
    public static Object getField(String className, String fieldName) {
        try {
            Class<?> clz = Class.forName(className);
            Field field = clz.getField(fieldName);
            // Reads a public static field: getField finds only public fields, and get(null) fails
            // on an instance field. Any failure is logged and gives null.
            return field.get(null);
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|getField]==> getField failed: className=" + className + " ;fieldName=" + fieldName, e);
        }
        return null;
    }

    /**
     * 创建一个类的实例
     *
     * @param className class name
     * @return object
     */
    public static Object create(String className) {
        try {
            Class<?> clz = Class.forName(className);
            // Needs an accessible no-argument constructor; on any failure it logs and returns
            // null.
            return clz.newInstance();
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|create]==> create instance failed: " + className, e);
        }
        return null;
    }

    @Deprecated
    public static void resetAndRecycle(Context context) {

    }

    /**
     * 退出App
     */
    public static void exitApp() {
        // Throws NullPointerException before the process is killed if setCurrentActivity was never
        // called.
        KGTools.getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 发送邮件
     *
     * @param emails email addresses
     */
    public static boolean sendEmail(String emails, String title, String content) {
        JSONArray json = JsonUtil.buildJSONArray(emails);
        // The JsonUtil list is cast element by element to String, so it must hold only strings.
        List set = JsonUtil.toList(json);
        String[] urlArr = new String[set.size()];
        for (int i = 0; i < set.size(); i++) {
            urlArr[i] = (String) set.get(i);
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI targets email apps, and the recipients travel in
        // EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, urlArr);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Turns each literal backslash-n pair into a real line break, so "a\\nb" arrives as two
        // lines.
        intent.putExtra(Intent.EXTRA_TEXT, content.replace("\\n", "\n"));
        try {
            // Returns false when no activity is stored or no app handles the intent, because both
            // throw inside the try.
            KGTools.getActivity().startActivity(intent);
            return true;
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|sendEmail]==> sendEmail failed!", e);
            return false;
        }
    }

}
