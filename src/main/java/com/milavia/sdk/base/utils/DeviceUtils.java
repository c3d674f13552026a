/*
 * Collects device, app and network facts for an SDK and turns part of them into JSON. init, on a
 * ThreadUtil task, or getDeviceInfo, on the caller's thread, fills one shared FPDeviceInfo record
 * (mDeviceData) and then sets isInitDevice. GAID is fetched on a further task and written back
 * later through an OnCompleteListener, while device level and network type are filled right after
 * the flag is set. Persistent ids live under fixed FunSPref keys, and display values are cached in
 * static strings on first use. Most other helpers read system services, Build fields, or /proc and
 * /sys files, and return a fallback such as "", -1 or null on failure.
 */
package com.milavia.sdk.base.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 获取设备相关信息
 */
public final class DeviceUtils {

    /**
     * FunSPref keys for the persisted ids. Changing one makes its getter find nothing and store a
     * fresh value on the next call.
     */
    private static final String KEY_DEVICE_ID = "FPX_DEVICE_ID";
    private static final String KEY_DEVICE_UUID = "FPX_DEVICE_UUID";
    private static final String KEY_PLAYER_UUID = "FPX_PLAYER_UUID";

    /**
     * Extra key/value pairs copied into the getDeviceInfos output after the fixed keys. It is a
     * plain HashMap shared by all callers.
     */
    private static final Map<String, Object> sApiDeviceInfoExt = new HashMap<>();

    /**
     * 设备信息
     */
    public static final class FPDeviceInfo {

        /**
         * Plain mutable holder. The single shared instance is filled field by field and handed out
         * directly, so a caller holding it also sees later background writes to gaid, deviceLevel,
         * clientIP and networkInfo.
         */
        public String gaid;
        public String oaid;
        public String imei;
        public String androidId;
        public String deviceType;
        public String deviceModelCode;
        public String os;
        public String osVersion;
        public String timeZone;
        public String deviceLang;
        public String deviceId;
        public boolean isEmulate;
        public boolean isRoot;
        public String clientIP;
        public String networkInfo;
        public String resolutionInfo;
        public String displaySize;
        public String density;
        public String deviceLevel;
        public String cpuMaxFreqKHz;
        public String graphicsAPI;
        public String ramGB;
        public String romGB;
        public String batteryInfo;
        public String deviceUUID;
    }

    /**
     * The one record that init, getDeviceInfo, initSimpleNetworkType and the GAID and level
     * callbacks all write into.
     */
    private static final FPDeviceInfo mDeviceData = new FPDeviceInfo();
    /**
     * Display strings cached by initDisplayInfo. Each stays null until the first display getter
     * runs.
     */
    private static String RESOLUTION_INFO;
    private static String DISPLAY_SIZE;
    private static String SCREEN_RESOLUTION;
    private static String SCREEN_DENSITY;
    /**
     * Set once the synchronous part of a fill finishes and never reset, so the record is normally
     * filled once per process. If init and getDeviceInfo both start before it is set, both fill
     * it.
     */
    private static boolean isInitDevice = false;

    // 异步初始化api
    public static void init() {
        // The whole fill runs on a ThreadUtil task, so init returns at once. Any Throwable stops
        // the remaining steps and is only logged, which leaves the later fields unset.
        ThreadUtil.exec(() -> {
            try {
                FPDeviceInfo data = mDeviceData;
                data.imei = getIMEI();
                data.androidId = getAndroidId();
                data.deviceType = getDeviceType();
                data.deviceModelCode = getDeviceName();
                data.os = getOS();
                data.osVersion = getOsVersion();
                data.timeZone = getDeviceTimeZone();
                data.deviceLang = getDeviceLang();
                data.deviceId = getDeviceId();
                data.isEmulate = isDeviceEmulate();
                data.isRoot = isDeviceRooted();
                // Starts empty; initSimpleNetworkType replaces it at the end of this sequence.
                data.networkInfo = "";
                data.displaySize = getScreenResolution();
                data.density = getScreenDensity();
                data.deviceUUID = getDeviceUUID();
                // The flag is raised before gaid, deviceLevel and the network fields are written.
                // A reader that sees it set may still find those fields at their old values, and
                // gaid stays null until the GAID task calls back.
                isInitDevice = true;
                // getGaid starts yet another task. The lambda writes mDeviceData directly, so gaid
                // is filled whenever that lookup finishes, or never if no non-empty id comes back.
                getGaid(result -> mDeviceData.gaid = FunStrUtil.toString(result));
                // getDeviceLevel runs synchronously and always calls back, so this stores "-1",
                // "0", "1" or "2" as text.
                getDeviceLevel(result -> mDeviceData.deviceLevel = String.valueOf(result));
                initSimpleNetworkType();
            } catch (Throwable e) {
                FunLog.e("getDeviceInfo error: {0}", e);
            }
        });
    }

    /**
     * Returns the cached record once it is filled. Otherwise it fills the record on the caller's
     * thread with the same steps as init, except that the GAID lookup is started first. This path
     * can block, because it starts a process for the root check and reads cpuinfo through another.
     */
    public static FPDeviceInfo getDeviceInfo() {
        if (isInitDevice) {
            return mDeviceData;
        }
        try {
            getGaid(result -> mDeviceData.gaid = FunStrUtil.toString(result));
            FPDeviceInfo data = mDeviceData;
            data.imei = getIMEI();
            data.androidId = getAndroidId();
            data.deviceType = getDeviceType();
            data.deviceModelCode = getDeviceName();
            data.os = getOS();
            data.osVersion = getOsVersion();
            data.timeZone = getDeviceTimeZone();
            data.deviceLang = getDeviceLang();
            data.deviceId = getDeviceId();
            data.isEmulate = isDeviceEmulate();
            data.isRoot = isDeviceRooted();
            data.networkInfo = "";
            data.displaySize = getScreenResolution();
            data.density = getScreenDensity();
            data.deviceUUID = getDeviceUUID();
            isInitDevice = true;
            getDeviceLevel(result -> mDeviceData.deviceLevel = String.valueOf(result));
            initSimpleNetworkType();
        } catch (Throwable e) {
            FunLog.e("getDeviceInfo error: {0}", e);
        }
        // Returned even if filling failed part way, so fields after the failing step may be null.
        return mDeviceData;
    }

    /**
     * Builds a JSON string from twelve fixed keys, filling the record first if needed.
     * deviceModelCode, isEmulate, isRoot, clientIP, networkInfo and density are not emitted. gaid
     * can still be null just after the first fill, because its lookup runs separately.
     */
    public static String getDeviceInfos() {
        if (!isInitDevice) {
            getDeviceInfo();
        }
        JSONObject object = new JSONObject();
        FPDeviceInfo data = mDeviceData;
        FunJson.put(object,"gaid", data.gaid);
        FunJson.put(object,"imei", data.imei);
        FunJson.put(object,"android_id", data.androidId);
        FunJson.put(object,"device_type", data.deviceType);
        FunJson.put(object,"os", data.os);
        FunJson.put(object,"os_version", data.osVersion);
        FunJson.put(object,"time_zone", data.timeZone);
        FunJson.put(object,"device_lang", data.deviceLang);
        // app_version and app_install_ts are read fresh on each call rather than taken from the
        // record.
        FunJson.put(object,"app_version", getVersionName());
        FunJson.put(object, "app_install_ts", getAppInstallTs());
        FunJson.put(object,"device_id", data.deviceId);
        FunJson.put(object,"device_uuid", data.deviceUUID);
        // api预留
        Map<String, Object> extData = sApiDeviceInfoExt;
        // Entries from sApiDeviceInfoExt are added after the fixed keys, in the HashMap's
        // iteration order.
        if (!extData.isEmpty()) {
            for (Map.Entry<String, Object> entry : extData.entrySet()) {
                FunJson.put(object, entry.getKey(), entry.getValue());
            }
        }
        return object.toString();
    }

    /**
     * 获取游戏安装时间
     * @return
     */
    public static long getAppInstallTs() {
        // The stored value is the time of the first call to this method, not the package's install
        // time, which getFirstInstallTime reports. A stored value of 0 or below counts as absent:
        // the current time T is stored and returned, and later calls return T.
        long installTime = FunSPref.getLong(FunSdk.getAppContext(), "game_install_ts");
        if (installTime > 0) {
            return installTime;
        }
        long curTs = new Date().getTime();
        FunSPref.putLong(FunSdk.getAppContext(), "game_install_ts", curTs);
        return curTs;
    }

    /**
     * 获取系统版本名称
     *
     * @return 版本名称 非法则返回 0.0.0
     */
    public static String getVersionName() {
        // Any lookup failure keeps the "0.0.0" default.
        String version = "0.0.0";
        try {
            version = FunSdk.getAppContext().getPackageManager().getPackageInfo(FunSdk.getAppContext().getPackageName(), 0).versionName;
        } catch (Exception ignore) {
        }
        return version;
    }

    /**
     * 获取系统code
     *
     * @param context
     * @return 非法返回 0
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            // Returns 0 when the package lookup throws.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignore) {
        }
        return version;
    }

    /**
     * 获取应用首次安装时间
     *
     * @return
     */
    public static long getFirstInstallTime() {
        long firstInstall = 0;
        try {
            Context context = FunSdk.getAppContext();
            // firstInstallTime is milliseconds since the epoch as recorded by PackageManager. The
            // result stays 0 if the lookup throws.
            firstInstall = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Throwable ignore) {
        }
        return firstInstall;
    }

    /**
     * 获取imei
     *
     * @return
     */
    public static String getIMEI() {
        String IMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) FunSdk.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and newer use getImei; older releases use getDeviceId. A SecurityException
            // from either call, or any other Throwable, is logged and yields "".
            if (Build.VERSION.SDK_INT >= 26) {
                // 代码中需要使用android.permission.READ_PHONE_STATE权限
                IMEI = tm.getImei();
            } else {
                IMEI = tm.getDeviceId();
            }
        } catch (Throwable e) {
            FunLog.e("imei:get error:" + e.getMessage());
        }
        return IMEI;
    }

    /**
     * 获取android id
     *
     * @return
     */
    public static String getAndroidId() {
        try {
            // Returns whatever Settings.Secure holds for ANDROID_ID. Only an exception maps to "".
            return Settings.Secure.getString(
                    FunSdk.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
        } catch (Exception e) {
            FunLog.w("[FPDevice|getAndroidId] get android id failed", e);
            return "";
        }
    }

    /**
     * 获取系统版本
     *
     * @return
     */
    public static String getOsVersion() {
        // The API level as text, e.g. "33", not the release name.
        return "" + Build.VERSION.SDK_INT;
    }

    /**
     * 获取设备id
     *
     * @return
     */
    public static String getDeviceId() {
        // Generated once: the MD5 of a random UUID, made by FunEncrypt, is stored under
        // KEY_DEVICE_ID and returned on every later call. An empty stored value is treated like a
        // missing one and replaced.
        String deviceId = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            String uuid = UUID.randomUUID().toString();
            deviceId = FunEncrypt.md5(uuid);
            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * 获取设备uuid
     * @return
     */
    public static String getDeviceUUID() {
        // A raw random UUID string, stored under KEY_DEVICE_UUID on first use. refreshDeviceUUID
        // overwrites it.
        String deviceUUID = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_UUID, deviceUUID);
        }
        return deviceUUID;
    }

    public static String refreshDeviceUUID() {
        // Replaces the stored device UUID but leaves mDeviceData.deviceUUID alone. getDeviceInfos
        // keeps reporting the earlier value while that record stays cached.
        String deviceUUID = UUID.randomUUID().toString();
        FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_UUID, deviceUUID);
        return deviceUUID;
    }

    public static String getPlayerUUID() {
        // Same lazy pattern as getDeviceUUID under a separate key, so player and device UUIDs can
        // be reset independently.
        String playerUUID = FunSPref.getStr(FunSdk.getAppContext(), KEY_PLAYER_UUID);
        if (TextUtils.isEmpty(playerUUID)) {
            playerUUID = UUID.randomUUID().toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY_PLAYER_UUID, playerUUID);
        }
        return playerUUID;
    }

    public static void refreshPlayerUUID() {
        // Overwrites the stored player UUID. Unlike refreshDeviceUUID it returns nothing, so
        // callers read the new value through getPlayerUUID.
        String playerUUID2 = UUID.randomUUID().toString();
        FunSPref.putStr(FunSdk.getAppContext(), KEY_PLAYER_UUID, playerUUID2);
    }

    /**
     * 获取设备语言
     *
     * @return
     */
    public static String getDeviceLang() {
        Locale locale = Locale.getDefault();
        // Language code only, e.g. "en" for en_US; the region is dropped.
        return locale.getLanguage();
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getDeviceType() {
        // Build.MODEL is reported as device_type. Build.DEVICE, from getDeviceName, goes into
        // deviceModelCode instead.
        return Build.MODEL;
    }

    /**
     * 获取设备名称
     *
     * @return
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * 获取手机时区
     *
     * @return 格式为 +hh:mm
     */
    public static String getDeviceTimeZone() {
        TimeZone tz = TimeZone.getDefault();

        // getRawOffset ignores daylight saving. A zone whose standard offset is UTC-5 still yields
        // "-05:00" while daylight time is in effect.
        int offset = tz.getRawOffset();

        char sign = '+';
        if (offset < 0) {
            sign = '-';
            offset = -offset;
        }

        // Example: an offset of +5:30 is 19800000 ms, which is 330 minutes. That gives hours 5 and
        // minutes 30, so the text is "+05:30".
        int minutes = offset / 60000;
        final StringBuilder buf = new StringBuilder(9);
        buf.append(sign);

        appendNumber(buf, minutes / 60);
        buf.append(':');
        appendNumber(buf, minutes % 60);

        return buf.toString();
    }

    /**
     * 获取设备是否为模拟器
     *
     * @return true 或者 false
     */
    public static boolean isDeviceEmulate() {
        try {
            // The context comes from FunSdk.getActivity, not the application context. The checks
            // run in order and the first positive one returns true. If any check throws, the catch
            // swallows it and the result is false, so a failure reads as a real device.
            Context context = FunSdk.getActivity();
            if (notHasLightSensorManager(context)) {
                return true;
            }
            if (notHasBlueTooth()) {
                return true;
            }
            if (isFeatures()) {
                return true;
            }
            if (checkIsNotRealPhone()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断是否为模拟器:检测拨号 Intent 能否被解析,无法解析则视为模拟器
     *
     * @param context
     * @return
     */
    private static boolean isEmulator(Context context) {
        Intent intent = new Intent();
        // The number only builds a dial Uri. The result depends solely on whether some activity
        // can handle DIAL for it.
        intent.setData(Uri.parse("tel:" + "123456"));
        intent.setAction("android.intent.action.DIAL");
        boolean canResolveIntent = (intent.resolveActivity(context.getPackageManager())) != null;
        return !canResolveIntent;
    }

    /**
     * 是否没有光线传感器
     */

    private static Boolean notHasLightSensorManager(Context context) {
        // A null default light sensor counts as emulator evidence. sensorManager is used without a
        // null check, so a missing service ends as an exception caught by isDeviceEmulate.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor8 = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); //部分模拟器无此传感器
        if (null == sensor8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 蓝牙
     */
    private static boolean notHasBlueTooth() {
        // Counts as emulator evidence when there is no default adapter, or when the adapter's name
        // is empty or null.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            return true;
        } else {
            String deviceHardwareAddress = ba.getName(); //蓝牙名称 模拟器默认无法获取的到
            return TextUtils.isEmpty(deviceHardwareAddress);
        }
    }

    /**
     * 该方法利用Android底层获取设备的各种属性中快速判断是否是模拟器
     *
     * @return true 为模拟器
     */
    private static boolean isFeatures() {
        // Matches known emulator strings in Build fields. Only the vbox and test-keys checks on
        // FINGERPRINT ignore case; the other comparisons are case-sensitive.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    private static boolean checkIsNotRealPhone() {
        // readCpuInfo lowercases its output, so "Intel" or "AMD" in /proc/cpuinfo match here. The
        // empty result of a failed read gives false.
        String cpuInfo = readCpuInfo();
        if ((cpuInfo.contains("intel") || cpuInfo.contains("amd"))) {
            return true;
        }
        return false;
    }

    /**
     * 读取cpu信息
     *
     * @return
     */
    private static String readCpuInfo() {
        String result = "";
        try {
            // Reads /proc/cpuinfo through a cat process. Lines are joined with no separator, which
            // serves the substring checks in checkIsNotRealPhone but not line-based parsing.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return result;
    }

    public static boolean isDeviceRooted() {
        // If any one of these ten su or Superuser paths exists, the result is true before any
        // process is started.
        String[] rootPaths = {
                "/system/app/Superuser.apk", "/sbin/su",
                "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/data/local/su", "/su/bin/su"};
        for (String path : rootPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // 通过 which su 检查是否存在 su
        Process process = null;
        BufferedReader reader = null;
        try {
            // Runs "which su"; a non-null first output line means true. If the which binary is
            // absent, exec throws and the result is false. The finally block destroys the process
            // and closes the reader on every path, including the early return.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine() != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
            FunIOUtil.close(reader);
        }
    }

    /**
     * 将输入的整数按双十进制附加到缓冲区。
     * 只有输入 < 100 的非负数才有意义。将用前导零填充不到 2 位的数字。
     *
     * @param buf 缓冲区
     * @param num 数字
     */
    private static void appendNumber(final StringBuilder buf, int num) {
        // Example: 5 gives "05" and 30 gives "30". Values with three or more digits are appended
        // without padding.
        final String str = Integer.toString(num);
        for (int i = 0; i < 2 - str.length(); ++i) {
            buf.append('0');
        }
        buf.append(str);
    }

    /**
     * 获取 Android key store MD5 字符串
     *
     * @return md5 string
     */
    public static String getAndroidKeyStoreMD5() {
        try {
            Context context = FunSdk.getAppContext();
            PackageInfo packageInfo;
            Signature[] signatureArray = null;
            // On API 28 and newer the signer comes from signingInfo. If that throws,
            // signatureArray stays null and the older GET_SIGNATURES path runs.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    signatureArray = packageInfo.signingInfo.getApkContentsSigners();
                } catch (Exception e) {
                    FunLog.w("[FPDevice|getAndroidKeyStoreMD5] not found PackageManager.signingInfo", e);
                }
            }
            if (signatureArray == null) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatureArray = packageInfo.signatures;
            }
            // Only the first signer is hashed, and FunEncrypt renders the 16-byte MD5 digest as
            // hex. An empty signer array or any other exception is logged and yields "".
            Signature signature = signatureArray[0];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(signature.toByteArray());
            byte[] md5Value = messageDigest.digest();
            return FunEncrypt.bytes2HexStr(md5Value);
        } catch (Exception e) {
            FunLog.w("[FPDevice|getAndroidKeyStoreMD5] get keystore md5 failed", e);
        }
        return "";
    }

    /**
     * 获取用户gaid
     */
    public static void getGaid(final OnCompleteListener listener) {
        // AdvertisingIdClient is reached by reflection, so the SDK still loads without the Play
        // Services ads library. In that case Class.forName throws and only a warning is logged.
        // The lookup runs on a ThreadUtil task because getAdvertisingIdInfo blocks.
        ThreadUtil.exec(() -> {
            try {
                Class<?> forName = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method methodGetAdvertisingIdInfo = forName.getMethod("getAdvertisingIdInfo", Context.class);
                Object adId = methodGetAdvertisingIdInfo.invoke(null, FunSdk.getAppContext());
                if (adId == null) {
                    return;
                }
                Method methodGetId = adId.getClass().getMethod("getId");
                String adIdStr = (String) methodGetId.invoke(adId);
                // The listener fires only for a non-empty id, and it is called on the worker
                // thread, not the caller's.
                if (listener != null && !TextUtils.isEmpty(adIdStr)) {
                    listener.onComplete(adIdStr);
                }
                FunLog.i("[FPDevice|getGaid] get gaid success, [{0}]", adIdStr);
            } catch (Throwable e) {
                FunLog.w("[FPDeviceInfo|getGaid] get gaid failed", e);
            }
        });
    }

    public static void getDeviceLevel(final OnCompleteListener listener) {
        // Combines memory and CPU tiers. About 2.5 GB of RAM is mem tier 1 and gives 0 whatever
        // the CPU. About 3.7 GB (mem 2) with 2.0 GHz (cpu 1) gives 1, 5 GB (mem 3) with 1.9 GHz
        // (cpu 1) gives 1, and 8 GB (mem 4) with 2.8 GHz (cpu 3) gives 2.
        int deviceLevel = -1;
        try {
            int levelByMemory = judgeMemory();
            int levelByCPU = judgeCPU();
            if (levelByMemory == 0 || levelByMemory == 1 || levelByCPU == 0) {
                deviceLevel = 0;
            } else if (levelByMemory == 2 && levelByCPU >= 1) {
                deviceLevel = 1;
            } else {
                deviceLevel = levelByMemory <= 2 ? -1 : (levelByCPU <= 1) ? 1 : 2;
            }
            FunLog.i("[FPDevice|judgeDeviceLevel] device level: {0}", deviceLevel);
        } catch (Exception e) {
            FunLog.w("[FPDevice|judgeDeviceLevel] Unable to obtain device level", e);
        }
        // The listener is called synchronously on the calling thread. It receives -1 if measuring
        // threw.
        if (listener != null) {
            listener.onComplete(deviceLevel);
        }
    }

    /**
     * 评估内存情况(MB)，<= 2000 则 0 ，<= 3000 则 1 ， <= 4000 则 2, <= 6000 则 3, 其他 4
     *
     * @return
     */
    private static int judgeMemory() {
        // totalMem is in bytes, so this is MiB. A failed /proc read of -1 divides to 0 and lands
        // in the lowest tier.
        long totalMemory = getTotalMemory() / (1024 * 1024);
        int levelByMem = 4;

        if (totalMemory <= 2000) {
            levelByMem = 0;
        } else if (totalMemory <= 3000) {
            levelByMem = 1;
        } else if (totalMemory <= 4000) {
            levelByMem = 2;
        } else if (totalMemory <= 6000) {
            levelByMem = 3;
        } else {
            levelByMem = 4;
        }
        return levelByMem;
    }

    /**
     * 评估cpu情况
     *
     * @return
     */
    private static int judgeCPU() {
        int levelByCpu = 3;
        // Converts kHz to MHz. A failed read of -1 divides to 0 and lands in tier 0. Example:
        // 2841600 kHz is 2841 MHz, above 2500, so tier 3.
        int cpuMaxFreq = getCPUMaxFreqKHz() / 1000;

        if (cpuMaxFreq <= 1600) {
            levelByCpu = 0;
        } else if (cpuMaxFreq <= 2000) {
            levelByCpu = 1;
        } else if (cpuMaxFreq <= 2500) {
            levelByCpu = 2;
        } else {
            levelByCpu = 3;
        }
        return levelByCpu;
    }

    /**
     * 获取 cpu 最大频率
     *
     * @return max cpu kHz
     */
    public static int getCPUMaxFreqKHz() {
        // Reads each core's cpuinfo_max_freq in kHz and keeps the highest. Only when no core could
        // be parsed does it fall back to the first "cpu MHz" entry in /proc/cpuinfo, scaled to
        // kHz. Returns -1 when both sources give nothing usable, or when opening /proc/cpuinfo
        // throws IOException.
        int result = -1;
        try {
            int maxFreq = -1;
            // getNumberOfCPUCores is evaluated again on each loop test. A result of -1 skips the
            // loop and goes straight to the fallback.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    // Only the leading digit run of one read is parsed, e.g. 1804800 followed by a
                    // newline gives 1804800. A file that starts with a non-digit gives an empty
                    // string and a NumberFormatException, which is logged, and that core is
                    // skipped.
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        // Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (NumberFormatException e) {
                        // Fall through and use /proc/cpuinfo.
                        FunLog.w("[FPDevice|getCPUMaxFreqKHz] Fall through and use /proc/cpuinfo.", e);
                    } finally {
                        FunIOUtil.close(stream);
                    }
                }
            }
            if (maxFreq == -1) {
                // Example: the line "cpu MHz : 2400.000" parses as 2400 because extractValue stops
                // at the dot, which gives 2400000 kHz. If no such line is found, -1 becomes -1000
                // here, does not beat maxFreq, and the result stays -1.
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    freqBound *= 1000; // MHz -> kHz
                    if (freqBound > maxFreq) {
                        maxFreq = freqBound;
                    }
                } catch (Exception e) {
                    FunLog.w("[FPDevice|getCPUMaxFreqKHz] read cpu info failed from /proc/cpuinfo", e);
                } finally {
                    FunIOUtil.close(stream);
                }
            }
            result = maxFreq;
        } catch (IOException e) {
            FunLog.w("[FPDevice|getCPUMaxFreqKHz] calculate cpu freq failed", e);
        }
        return result;
    }

    /**
     * 获取 cpu 核数
     *
     * @return cpu number of the device
     */
    public static int getNumberOfCPUCores() {
        // Tries the possible and present range files in order, then counts cpuN directories.
        // Returns -1 if all three fail.
        int cores = -1;
        try {
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                File dir = new File("/sys/devices/system/cpu/");
                // Accepts "cpu" followed only by digits, such as cpu0 or cpu12, and rejects
                // entries like cpufreq or cpuidle.
                FileFilter buildCoreFilter = pathname -> {
                    String path = pathname.getName();
                    if (path.startsWith("cpu")) {
                        for (int i = 3; i < path.length(); i++) {
                            if (!Character.isDigit(path.charAt(i))) {
                                return false;
                            }
                        }
                        return true;
                    }
                    return false;
                };
                File[] files = dir.listFiles(buildCoreFilter);
                if (files != null) {
                    cores = files.length;
                }
            }
        } catch (Exception e) {
        }
        return cores;
    }

    /**
     * Reads only the first line of the file and passes it to getCoresFromFileString. An unreadable
     * file gives -1.
     */
    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return -1;
        } finally {
            FunIOUtil.close(is);
        }
    }

    private static int getCoresFromFileString(String str) {
        // Only a single range starting at 0 is accepted: "0-7" gives 8 cores, while "0" or
        // "0-3,6-7" give -1 so the caller tries the next source.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.parseInt(str.substring(2)) + 1;
    }

    public static long getTotalMemory() {
        // API 16 and newer read totalMem, in bytes, from ActivityManager. Older releases parse
        // MemTotal from /proc/meminfo, which is in kB, and scale it by 1024. That fallback returns
        // -1 if the file cannot be opened.
        if (Build.VERSION.SDK_INT >= 16) {
            MemoryInfo mi = new MemoryInfo();
            ActivityManager activityManager = (ActivityManager) FunSdk.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            return mi.totalMem;
        } else {
            long totalMemorySize = -1;
            try {
                FileInputStream stream = new FileInputStream("/proc/meminfo");
                try {
                    int memKb = parseFileForValue("MemTotal", stream);
                    totalMemorySize = memKb * 1024L;
                } finally {
                    FunIOUtil.close(stream);
                }
            } catch (IOException e) {
                FunLog.w("[FPDevice|getTotalMemory]", e);
            }
            return totalMemorySize;
        }
    }

    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        // Only one read of at most 1024 bytes is searched, so the key must appear near the start
        // of the file. A match is tried at offset 0 and right after every newline. No match, or
        // any exception, yields -1.
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                if (buffer[i] == '\n' || i == 0) {
                    // When the byte is a newline the comparison starts at the next byte. This also
                    // moves the outer index past the newline.
                    if (buffer[i] == '\n') {
                        i++;
                    }
                    for (int j = i, k = 0; j < length; j++, k++) {
                        // text 不匹配
                        if (buffer[j] != textToMatch.charAt(k)) {
                            break;
                        }
                        // text 匹配，那么返回 冒号后面的数字
                        if (k == textToMatch.length() - 1) {
                            // j is the last byte of the key. extractValue searches forward from
                            // there for the value on the same line.
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    private static int extractValue(byte[] buffer, int pos) {
        // Returns the first run of digits before the end of the line, e.g. 3809152 from "MemTotal:
        // 3809152 kB". If no digit appears before a newline, the result is -1.
        while (pos < buffer.length && buffer[pos] != '\n') {
            if (Character.isDigit(buffer[pos])) {
                int start = pos;
                pos++;
                while (pos < buffer.length && Character.isDigit(buffer[pos])) {
                    pos++;
                }
                // This String constructor takes a high byte of 0 and makes one char per byte,
                // which suits ASCII digits.
                String str = new String(buffer, 0, start, pos - start);
                return Integer.parseInt(str);
            }
            pos++;
        }
        return -1;
    }

    /**
     * 获取分辨率
     *
     * @return RESOLUTION_INFO，例如 1920*1080 (~440 ppi density)
     */
    public static String getResolution() {
        // The four display getters share one lazy cache. Each calls initDisplayInfo only while its
        // own value is empty, and initDisplayInfo does its work only while RESOLUTION_INFO is
        // unset.
        if (TextUtils.isEmpty(RESOLUTION_INFO)) {
            initDisplayInfo();
        }
        return RESOLUTION_INFO;
    }

    /**
     * 获取屏幕尺寸
     *
     * @return DISPLAY_SIZE，例如 6.0 inches
     */
    public static String getDisplaySize() {
        if (TextUtils.isEmpty(DISPLAY_SIZE)) {
            initDisplayInfo();
        }
        return DISPLAY_SIZE;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution() {
        // After a failed initDisplayInfo, RESOLUTION_INFO is "unknown", so the next call returns
        // early. This getter and getScreenDensity then keep returning null.
        if (TextUtils.isEmpty(SCREEN_RESOLUTION)) {
            initDisplayInfo();
        }
        return SCREEN_RESOLUTION;
    }

    /**
     * 获取屏幕密度
     */
    public static String getScreenDensity() {
        if (TextUtils.isEmpty(SCREEN_DENSITY)) {
            initDisplayInfo();
        }
        return SCREEN_DENSITY;
    }

    private static void initDisplayInfo() {
        // RESOLUTION_INFO doubles as the done flag, so both a successful and a failed first run
        // prevent later runs.
        if (!TextUtils.isEmpty(RESOLUTION_INFO)) {
            return;
        }
        Display display = null;
        try {
            // API 30 and newer use Context.getDisplay; older releases use WindowManager's default
            // display. On API 17 and newer, getRealSize and getRealMetrics include the system
            // bars, unlike getSize and getMetrics.
            if (Build.VERSION.SDK_INT >= 30) {
                display = FunSdk.getAppContext().getDisplay();
            } else {
                display = ((WindowManager) FunSdk.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            }
            Point outSize = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(outSize);
            } else {
                display.getSize(outSize);
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            int density = Math.round(displayMetrics.xdpi);
            // Height comes before width. A 1080x2400 portrait screen at xdpi 401 gives "2400*1080
            // (~401 ppi density)" and "2400*1080". SCREEN_DENSITY holds the scale factor, such as
            // "2.75", not ppi.
            RESOLUTION_INFO = "" + outSize.y + "*" + outSize.x + " (~" + density + " ppi density)";
            SCREEN_RESOLUTION = "" + outSize.y + "*" + outSize.x;
            SCREEN_DENSITY = "" + displayMetrics.density;
            // Example: 1080/401 is about 2.69 in and 2400/401 about 5.99 in, so the diagonal is
            // about 6.56 and formats as "6.6 inches". Below 1 this pattern drops the leading zero,
            // e.g. ".8 inches".
            double x = Math.pow(outSize.x / displayMetrics.xdpi, 2); // 求宽高的英寸数，再用勾股定理求对角线
            double y = Math.pow(outSize.y / displayMetrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            DecimalFormat df = new java.text.DecimalFormat("#.0 inches");
            DISPLAY_SIZE = df.format(screenInches);
        } catch (Throwable e) {
            // On failure only these two strings become "unknown". SCREEN_RESOLUTION and
            // SCREEN_DENSITY stay as they were.
            if (TextUtils.isEmpty(RESOLUTION_INFO)) {
                RESOLUTION_INFO = "unknown";
            }
            if (TextUtils.isEmpty(DISPLAY_SIZE)) {
                DISPLAY_SIZE = "unknown";
            }
        }
        FunLog.i("[FPDevice|initDisplayInfo] resolution:{0}, display:{1}", RESOLUTION_INFO, DISPLAY_SIZE);
    }

    public static boolean checkPlayServices() {
        try {
            // Reached by reflection so the SDK loads without Play Services. A missing class or
            // method, a null instance, or any non-zero status gives false.
            Class<?> clazz = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object instance = getInstanceMethod.invoke(null);
            if (instance == null) {
                return false;
            }
            Method method = clazz.getMethod("isGooglePlayServicesAvailable", Context.class);
            Object result = method.invoke(instance, FunSdk.getAppContext());
            // 0 即 ConnectionResult.SUCCESS
            return (result instanceof Integer && (int) result == 0);
        } catch (Throwable throwable) {
            FunLog.w("[FPDevice|checkPlayServices] failed", throwable);
        }
        return false;
    }

    /**
     * 将int的ip转换为点分十进制
     *
     * @param ipInt
     * @return
     */
    private static String intIP2StringIP(int ipInt) {
        // The lowest byte becomes the first octet, e.g. 0x0100A8C0 gives 192.168.0.1.
        return (ipInt & 0xFF) + "." +
                ((ipInt >> 8) & 0xFF) + "." +
                ((ipInt >> 16) & 0xFF) + "." +
                (ipInt >> 24 & 0xFF);
    }

    public static int diskSpace() {
        // Adds the total sizes, in whole GiB, of external storage (when mounted) and the system
        // root partition, then rounds the sum up to a power of two. Example: 57 + 3 = 60 becomes
        // 64. If both reads fail, the sum is 0 and the result is 1.
        int diskSpace = 0;
        // 外部储存器空间
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File externalEnvironment = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(externalEnvironment.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                // 外部储存器空间
                int externalSpace = (int) (blockSize * totalBlocks / 1024 / 1024 / 1024);
                diskSpace += externalSpace;
            }
        } catch (Exception e) {
            FunLog.e("[FPDevice|diskSpace]==> get external storage space failed", e);
        }

        // 内部储存器空间
        try {
            File internalEnvironment = Environment.getRootDirectory();
            StatFs stat = new StatFs(internalEnvironment.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // 内部储存器空间
            int internalSpace = (int) (blockSize * totalBlocks / 1024 / 1024 / 1024);
            diskSpace += internalSpace;
        } catch (Exception e) {
            FunLog.e("[FPDevice|diskSpace]==> get internal space failed", e);
        }

        // 磁盘大小规格化. 2的N次方
        int standardSpace = 1;
        while (standardSpace < diskSpace) {
            standardSpace *= 2;
        }
        return standardSpace;
    }

    public static String getBatteryInfo() {
        String battery = "unknown";
        String unit = "mAh";
        int voltage = 0;
        Context context = FunSdk.getAppContext();
        try {
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast at
            // once. The data comes from that returned Intent, and the empty receiver is removed
            // right after.
            BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                }

            };
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(batteryReceiver, batteryFilter);
            if (batteryStatus != null) {
                String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY); //电池架构 Li-ion
                voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0); //电池电压
                try {
                    context.unregisterReceiver(batteryReceiver);
                    // technology is kept only if unregistering succeeds. Otherwise the text stays
                    // "unknown", but the voltage already read is still used.
                    battery = technology;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // The result reads like "Li-ion 4200 mAh", or "unknown 0 mAh" when no battery intent is
        // returned.
        String batteryInfo = battery + " " + voltage + " " + unit;
        FunLog.i("[FPDevice|initBatteryInfo]==> init battery: {0}", batteryInfo);
        return batteryInfo;
    }

    /**
     * 获取手机可用内存
     *
     * @return
     */
    public static String getAvailableMemory(Context context) {
        String memory = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryInfo mMemory = new MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(mMemory);
            }
            // availMem is in bytes, and integer division gives whole MiB, e.g. "1534MB". A null
            // service leaves the default MemoryInfo, so the text is "0MB"; an exception gives
            // null.
            long avail = mMemory.availMem / 1024 / 1024; //M
            memory = avail + "MB";
        } catch (Exception e) {
            FunLog.e("[FPDevice|getAvailableMemory]==> get available memory failed", e);
        }
        return memory;
    }

    public static String getCpuRate() {
        // Returns null on the UI thread because the first pass below sleeps.
        if (ThreadUtil.isUIThread()) {
            return null;
        }
        double cpuUsage = -1.0D;
        long total[] = new long[2];
        long idle[] = new long[2];
        try {
            String str;
            BufferedReader cpuReader;
            int time = 0;
            // Each match is a space followed by digits, i.e. one counter column of a cpu line. The
            // fourth column (count 3) is summed as idle time.
            Pattern p = Pattern.compile(" [0-9]+");
            for (int i = 0; i < 2; i++) {
                total[i] = 0;
                idle[i] = 0;
                cpuReader = new BufferedReader(new FileReader("/proc/stat"), 8192);
                try {
                    int get_time = 0;
                    // Pass 0 reads the whole file, sums every line starting with cpu, and sleeps
                    // 50 ms after each line read. time records how many cpu lines it saw. Pass 1
                    // stops once it has summed that many cpu lines, so both snapshots cover the
                    // same rows.
                    while ((str = cpuReader.readLine()) != null) {
                        if (i != 0) {
                            if (get_time >= time) {
                                break;
                            }
                        }
                        if (str.toLowerCase().startsWith("cpu")) {
                            get_time++;
                            Matcher matcher = p.matcher(str);
                            int count = 0;
                            while (matcher.find()) {
                                String s = matcher.group(0);
                                long count_time = Long.parseLong(s.trim());
                                total[i] += count_time;
                                if (count == 3) idle[i] += count_time;
                                count++;
                            }
                        }
                        if (i == 0) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                            }
                            time = get_time;
                        }
                    }
                } finally {
                    if (cpuReader != null) {
                        cpuReader.close();
                    }
                }
            }
            if (total[0] > 0 && total[1] > 0 && total[0] != total[1]) {
                // Usage is the share of non-idle ticks between the two snapshots. Example: total
                // going from 1000 to 1200 and idle from 600 to 700 gives (500 - 400) / 200 = 0.5,
                // returned as "0.50".
                cpuUsage = (total[1] - idle[1] - (total[0] - idle[0])) * 1.0 / (total[1] - total[0]);
            }
            // null means the totals did not change or a read failed. Formatting uses the default
            // locale.
            return cpuUsage == -1 ? null : String.format("%.2f", cpuUsage);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes networkInfo and clientIP on mDeviceData directly and returns nothing. Possible
     * results are "no network", "wifi", a mobile label such as "4G/LTE/13", "unknown/-1/unknown"
     * for other transport types, or "unknown" when the lookup throws.
     */
    public static void initSimpleNetworkType() {
        String network = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) FunSdk.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // 网络信息
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                network = "no network";
                mDeviceData.clientIP = "";
            } else {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) { //wifi
                    network = "wifi";
                    // 获取ip
                    try {
                        WifiManager wm = (WifiManager) FunSdk.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // On Wi-Fi the address comes from WifiManager as an int and is converted
                        // by intIP2StringIP.
                        String ip = intIP2StringIP(wm.getConnectionInfo().getIpAddress());
                        mDeviceData.clientIP = ip;
                    } catch (Exception e) {
                        FunLog.w("[FPDevice|getSimpleNetworkType]==> get wifi ip failed", e);
                        mDeviceData.clientIP = "";
                    }
                } else if (type == ConnectivityManager.TYPE_MOBILE) { //mobile
                    // 获取更详细的移动网络类型
                    int subType = info.getSubtype();
                    String subName = info.getSubtypeName();
                    if (subType == 20) { //NR,使用本地值20
                        // Mobile labels take the form generation/subtype name/subtype number, e.g.
                        // "5G/NR/20".
                        network = "5G/" + subName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) { //13
                        network = "4G/" + subName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPA
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                            || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                            || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                        network = "3G/" + subName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subType == TelephonyManager.NETWORK_TYPE_GSM
                            || subType == TelephonyManager.NETWORK_TYPE_EDGE
                            || subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                        network = "2G/" + subName + "/" + subType;
                    } else {
                        network = "unknown/" + subName + "/" + subType;
                    }
                    // 获取ip
                    try {
                        // Scans every interface and overwrites clientIP each time, so the last
                        // non-loopback IPv4 address found wins. If none is found, clientIP keeps
                        // its earlier value.
                        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                        while (en.hasMoreElements()) {
                            NetworkInterface nif = en.nextElement();
                            Enumeration<InetAddress> inet = nif.getInetAddresses();
                            while (inet.hasMoreElements()) {
                                InetAddress ip = inet.nextElement();
                                if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                                    mDeviceData.clientIP = ip.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        FunLog.w("[FPDevice|getSimpleNetworkType]==> get mobile ip failed", e);
                        mDeviceData.clientIP = "";
                    }
                } else {
                    network = "unknown/-1/unknown";
                    mDeviceData.clientIP = "";
                }
            }
        } catch (Exception e) { //android.permission.ACCESS_NETWORK_STATE
            network = "unknown";
            mDeviceData.clientIP = "";
        }
        FunLog.i("[FPDevice|getSimpleNetworkType] network: {0}", network);
        mDeviceData.networkInfo = network;
    }

    public static String getUserAgent() {
        String userAgent;
        // JELLY_BEAN_MR1 and newer ask WebSettings for the default WebView agent. If that throws,
        // the http.agent system property is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(FunSdk.getAppContext());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        // Control characters and anything outside printable ASCII are written as a backslash, the
        // letter u and four hex digits, so the result holds only printable ASCII. For example, the
        // character é (0xe9) becomes backslash u00e9.
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getAppName(Context context) {
        String packageName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is a literal string rather than a resource. getString
            // then throws, the trace is printed, and "" is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            packageName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static String getPackageName(Context context) {
        try {
            // Returns the package name from PackageInfo, or "" if the lookup throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOS() {
        return "android";
    }

    public static String sdkVersion() {
        // A fixed literal, not read from build configuration.
        return "1.4.6-release";
    }

    public interface OnCompleteListener {
        /**
         * result is a String from getGaid and an Integer from getDeviceLevel, so callers convert
         * it the way those lambdas do.
         */
        void onComplete(Object result);
    }

}
