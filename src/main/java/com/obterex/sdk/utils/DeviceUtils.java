/*
 * Collects device, app and environment facts for the SDK: identifiers, app versions, screen class,
 * memory, CPU, storage, GPU, battery, network and OAID. Some static helpers work from a Context,
 * DisplayMetrics or Locale passed in, and others reach the current Activity through
 * ContextUtils.getCurrentActivity(), so those need an Activity to be available. Costly values are
 * computed once and cached in static fields, with Integer.MIN_VALUE or an empty string meaning
 * "not yet computed". The Android ID, device UUID and OAID are kept in the
 * "com.obterex.sdk.device" shared preferences so that later calls and launches reuse them.
 * initDeviceInfo fills the public info fields, but the GPU name and the OAID arrive later through
 * callbacks.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obterex.sdk.ObterexSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.oaid.OaidHelper;
import com.lorlabex.tools.oaid.internal.OaidCallback;
import com.lorlabex.tools.unity.KGUnityHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceUtils {
    private static final String LOG_TAG = "DeviceUtils";
    /**
     * The quoted T and Z are literal text, and the trailing unquoted Z adds the numeric zone
     * offset, so the seconds are followed by "Z" and then an offset such as "+0800".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'Z";
    private static final String OS_ANDROID = "android";
    private static final String DEVICE_PHONE = "phone";
    private static final String DEVICE_TABLET = "tablet";
    private static final String RESOLUTION_LOW = "low";
    private static final String RESOLUTION_MEDIUM = "medium";
    private static final String RESOLUTION_HIGH = "high";
    private static final String SCREEN_NORMAL = "normal";
    private static final String SCREEN_LONG = "long";
    private static final String SCREEN_SMALL = "small";
    private static final String SCREEN_LARGE = "large";
    private static final String SCREEN_XLARGE = "xlarge";
    private static final String UNKNOWN = "unknown";

    /**
     * Integer.MIN_VALUE is a sentinel for "not measured yet". getRamMB replaces it once and keeps
     * the result for the rest of the process.
     */
    private static long RAM_MB = Integer.MIN_VALUE;

    /**
     * Gets the package name.
     *
     * @param cx The context.
     * @return As string.
     */
    public static String getPackageName(Context cx) {
        // A null context is logged and gives null instead of throwing, so callers must handle a
        // null name.
        if (cx != null) {
            return cx.getPackageName();
        } else {
            KGLog.e(LOG_TAG, "Unable to get the package name of this application.");
            return null;
        }
    }

    public static String getGameVersionName(Context cx) {
        try {
            // Any failure, including a null context whose NullPointerException is caught here,
            // gives the string "unknown" instead of null.
            return cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return UNKNOWN;
        }
    }

    public static int getGameVersionCode(Context cx) {
        try {
            // A failure gives Integer.MIN_VALUE, which callers can tell apart from any real
            // version code.
            return cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Gets the android system version name.
     *
     * @return As string.
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Gets the language.
     *
     * @param locale The locale.
     * @return As string.
     */
    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    /**
     * Gets the country.
     *
     * @param locale The locale.
     * @return As string.
     */
    public static String getCountry(Locale locale) {
        return locale.getCountry();
    }

    /**
     * Gets the screen density.
     *
     * @param dm DisplayMetrics instance.
     * @return As string.
     */
    public static String getScreenDensity(DisplayMetrics dm) {
        // Buckets the raw dpi into three classes. For example, 120 gives low, 160 gives medium and
        // 240 gives high.
        int density = dm.densityDpi;

        String resolution = UNKNOWN;

        // A zero density counts as unknown. The medium band includes both ends, from 140 to 200.
        if (density == 0) {
            resolution = UNKNOWN;
        } else if (density < 140) {
            resolution = RESOLUTION_LOW;
        } else if (density > 200) {
            resolution = RESOLUTION_HIGH;
        } else {
            resolution = RESOLUTION_MEDIUM;
        }
        return resolution;
    }


    /**
     * Gets the android system display width.
     *
     * @param dm The DisplayMetrics instance.
     * @return As string.
     */
    public static String getDisplayWidth(DisplayMetrics dm) {
        if (dm != null) {
            // Concatenation with an empty string turns the pixel count into decimal text, such as
            // "1080".
            return "" + dm.widthPixels;
        } else {
            KGLog.e(LOG_TAG, "Unable to get the display width.");
            return null;
        }
    }


    /**
     * Gets the android system display height.
     *
     * @param dm The DisplayMetrics instance.
     * @return As string.
     */
    public static String getDisplayHeight(DisplayMetrics dm) {
        if (dm != null) {
            return "" + dm.heightPixels;
        } else {
            KGLog.e(LOG_TAG, "Unable to get the display height.");
            return null;
        }
    }

    /**
     * Check the permission.
     *
     * @param cx         The Context instance.
     * @param permission The permission, for example: "android.permission.READ_PHONE_STATE".
     * @return If you have the permission, return true. If have no permission, return false.
     */
    public static boolean hasPermission(Context cx, String permission) {
        try {
            // Looks only at the permissions the app requests in its manifest, not at whether they
            // were granted. checkSelfPermission reports whether a permission is granted.
            PackageInfo info = cx.getPackageManager()
                    .getPackageInfo(cx.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null) {
                for (String p : permissions) {
                    // The match is exact and case-sensitive. A null permission argument never
                    // matches, because equals(null) is false.
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }

        } catch (Exception ex) {
            // A failed package lookup falls through to false, the same answer as "not requested".
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Gets a uuid value.
     *
     * @return As string.
     */
    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Formats the value.
     *
     * @param value The timestamp.
     * @return As string.
     */
    public static String dateFormat(long value) {
        // A new formatter is made on each call, so threads never share formatter state. The value
        // is read as epoch milliseconds and shown in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        return sdf.format(value);
    }

    /**
     * Checks the android id.
     *
     * @param cx The Context instance.
     * @return As string.
     */
    public static String getAndroidId(Context cx) {
        try {
            // The stored copy is read first. Only when it is missing or empty is the system
            // setting queried and then persisted, so later calls return the stored value even if
            // the system value changes.
            String androidId = loadAndroidId(cx);
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(cx.getContentResolver(), Settings.Secure.ANDROID_ID);
                // If the system returns null, null is stored. The isEmpty check then sends the
                // next call back to the system setting.
                saveAndroidId(cx, androidId);
            }
            return androidId;
        } catch (Exception ex) {
            // Any failure, such as a null context, gives null.
            ex.printStackTrace();
        }

        return null;
    }

    private static void saveAndroidId(Context cx, String androidId) {
        // Shares its preferences file with the device UUID and the OAID. apply() writes
        // asynchronously, so a read right after it in the same process still sees the new value.
        cx.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .edit()
                .putString("fp_android_id", androidId)
                .apply();
    }

    private static String loadAndroidId(Context cx) {
        return cx.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .getString("fp_android_id", null);
    }

    /**
     * Checks the device id.
     *
     * @param ctx The Context instance.
     * @return As string.
     */
    public static String getDeviceId(Context ctx) {
        try {
            // Without READ_PHONE_STATE the result is "unknown". A SecurityException from the
            // telephony call gives null, so callers can tell the two cases apart.
            if (DeviceUtils.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager phoneMgr = (TelephonyManager)
                        ctx.getSystemService(Context.TELEPHONY_SERVICE);
                return phoneMgr.getDeviceId();
            } else {
                return UNKNOWN;
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Checks the mac address for wifi.
     *
     * @param ctx The Context instance.
     * @return As string.
     */
    public static String getMacAddress(Context ctx) {
        try {
            WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // Only SecurityException is caught here, so other runtime exceptions reach the caller.
            return wifiMgr.getConnectionInfo().getMacAddress();
        } catch (SecurityException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Get the string of md5 encrypted.
     *
     * @param string The string to be encrypted.
     * @return The string of md5 encryption.
     */
    public static String md5(String string) {
        MessageDigest md = null;

        try {
            // The string is encoded with the platform default charset, and the 16-byte digest
            // becomes 32 lowercase hex characters through toHex. A null input throws inside the
            // try, so the method returns null.
            md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());

            return toHex(md.digest());

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return null;
    }

    /**
     * Encrypt the string by the hmacSHA256 algorithm.
     *
     * @param message The string to be encrypted.
     * @param key     The key.
     * @return The string of hmacSHA256 encryption.
     */
    public static String encryptHmacSha256(String message, String key)
            throws java.security.NoSuchAlgorithmException,
            java.security.InvalidKeyException {

        // The key bytes use the default charset and can be of any length. The method throws on a
        // bad algorithm or key instead of returning null as md5 does.
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        sha256_HMAC.init(secretKey);

        // The 32-byte MAC becomes 64 hex characters, and the ASCII bytes of that text are what
        // gets Base64-encoded. The output is therefore 88 characters, including two '=' padding
        // characters, with NO_WRAP keeping it on one line.
        return Base64.encodeToString(toHex(sha256_HMAC.doFinal(
                message.toString().getBytes())).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Decrypt the string by using AES
     */
    public static String decryptAES(String crypString, String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        // Hashing the UTF-8 key with MD5 always gives 16 bytes, so AES runs with a 128-bit key
        // whatever the key's length.
        byte[] encryptKey = key.getBytes("UTF-8");
        encryptKey = MessageDigest.getInstance("MD5").digest(encryptKey);

        SecretKeySpec skc = new SecretKeySpec(encryptKey, "AES");
        // "AES" with no mode or padding uses the provider's default transformation. The input must
        // be hex text, which toByte turns into ciphertext bytes.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skc);
        byte[] decryptString = cipher.doFinal(toByte(crypString));
        // The plaintext bytes are decoded with the platform default charset.
        return new String(decryptString);
    }

    private static String toHex(byte[] buf) {
        // Signum 1 makes the bytes count as an unsigned magnitude, so a high first bit never gives
        // a minus sign.
        BigInteger bi = new BigInteger(1, buf);
        // Builds a zero-padded pattern twice the byte count wide, so leading zero bytes survive.
        // For example, 16 bytes give "%032x", and {0x00, 0x0f} becomes "000f".
        String format = String.format("%%0%dx", buf.length << 1);
        return String.format(format, bi);
    }

    private static byte[] toByte(String hexStr) {
        // Each pair of hex characters becomes one byte, and an odd trailing character is dropped.
        // For example, "0aff" gives 0x0a, then Integer.valueOf("ff", 16) is 255, which byteValue
        // makes -1.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(hexStr.substring(i * 2, 2 + i * 2), 16).byteValue();
        }
        return bytes;
    }

    public static String getAvailableMemory(Context cx) {
        try {
            ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Formats the available bytes as readable text such as "1.23 GB", using the platform's
            // units.
            return Formatter.formatFileSize(cx, mi.availMem);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * get now available aSystem memory
     *
     * @return The formatted size.
     */
    public static String getSystemAvaialbeMemorySize() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // Unlike getAvailableMemory, this uses the current Activity and has no exception handling,
        // so any failure reaches the caller.
        ActivityManager am = (ActivityManager) ContextUtils.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memInfo);
        return formateFileSize(memInfo.availMem);
    }

    /**
     * Format byte data
     *
     * @return The formatted size.
     */
    public static String formateFileSize(long memSize) {
        return Formatter.formatFileSize(ContextUtils.getCurrentActivity(), memSize);
    }

    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset leaves out daylight saving. It is shown as sign, hours, colon and minutes
        // with no "GMT" prefix, so -18000000 ms gives "-05:00".
        return createGmtOffsetString(false, true, tz.getRawOffset());
    }

    private static String createGmtOffsetString(
            boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        // Whole minutes, such as 19800000 ms giving 330, which renders as "+05:30".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        // The sign is taken off before dividing, because % on a negative number in Java gives a
        // negative remainder. For example, -210 minutes becomes '-' with 210, giving "-03:30".
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // A capacity of 9 fits the longest output, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to the required width. A longer value is written in full, never cut.
     */
    private static void appendNumber(StringBuilder builder, int requiredWidth, int value) {
        String string = Integer.toString(value);
        for (int i = 0, count = requiredWidth - string.length(); i < count; i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Check has the permission or not.
     */
    public static boolean checkSelfPermission(Context cx, String permission) {
        if (null != permission) {
            // Checks whether the permission is granted at runtime. A null permission skips the
            // check and gives false.
            int result = ContextCompat.checkSelfPermission(cx, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request the permission.
     */
    public static void requestPermissions(Activity activity, String permission) {
        if (null != permission) {
            // The request is asynchronous and uses request code 1, so the answer arrives later in
            // the Activity's permission-result callback. A null permission does nothing.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }

    /**
     * Get the device uuid, ObteRexGuid.
     */
    public static String getDeviceUUID(Context cx) {
        // The first call builds and stores the ID. Later calls, across launches too, return the
        // stored hash unchanged.
        String uuid = loadDeviceUUID(cx);

        if (TextUtils.isEmpty(uuid)) {
            uuid = buildDeviceUUID(cx);
            saveDeviceUUID(cx, uuid);
        }

        return uuid;
    }

    private static String buildDeviceUUID(Context cx) {
        String uuid = DeviceUtils.getAndroidId(cx);
        // This one literal Android ID value is swapped for a random UUID before hashing. Devices
        // that report it therefore get a random per-install ID.
        if ("9774d56d682e549c".equals(uuid)) {
            uuid = DeviceUtils.createUuid();
        }
        // The result is 32 hex characters. If the Android ID is null, md5 returns null and null is
        // saved, so the next getDeviceUUID call sees an empty value and builds it again.
        return DeviceUtils.md5(uuid);
    }

    private static void saveDeviceUUID(Context cx, String uuid) {
        cx.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .edit()
                .putString("obterex_device_uuid", uuid)
                .apply();
    }

    private static String loadDeviceUUID(Context cx) {
        return cx.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .getString("obterex_device_uuid", null);
    }

    public static boolean isNotificationEnable(Context cx) {
        // Reports whether the user has allowed notifications for this app.
        return NotificationManagerCompat.from(cx).areNotificationsEnabled();
    }

    public static boolean checkPlayServices() {
        try {
            // The channel check comes before any Play services call. Catching Throwable also turns
            // errors such as a missing class into false.
            String channel = ObterexSdk.getPackageChannel();
            // The cn37 channel never reports Google Play services as available.
            if (channel != null && channel.contains("cn37")) {
                return false;
            }

            Activity activity = ContextUtils.getCurrentActivity();
            // Any status other than SUCCESS counts as unavailable, for example when Play services
            // is missing or out of date.
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS) {
                KGLog.e(LOG_TAG, "This device is not supported");
                return false;
            }
        } catch (Throwable e) {
            KGLog.e(LOG_TAG, "[checkPlayServices] error", e);
            return false;
        }
        return true;
    }

    public static boolean checkGooglePlayServices() {
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            // Works like checkPlayServices but without the channel check, and it catches only
            // Exception, so Errors reach the caller.
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS) {
                KGLog.e(LOG_TAG, "This device is not supported");
                return false;
            }
        } catch (Exception ex) {
            KGLog.w(LOG_TAG, "[DeviceUtils|checkGooglePlayService]", ex);
            return false;
        }
        return true;
    }

    public static String getAndroidAppMetadataValue(String metaDataKey) {
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            // Reads application-level meta-data from the manifest. A missing key gives null, while
            // a missing meta-data bundle throws and gives "".
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString(metaDataKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAndroidActivityMetadataValue(String metaDataKey) {
        String metaDataValue;
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            // Reads the meta-data declared on the current Activity's own manifest entry. Any
            // failure gives the string "unknow".
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            metaDataValue = activityInfo.metaData.getString(metaDataKey);
        } catch (Exception e) {
            e.printStackTrace();
            metaDataValue = "unknow";
        }
        return metaDataValue;
    }

    /**
     * Integer.MIN_VALUE means the level has not been worked out yet. A -1 from a failed
     * judgeDeviceLevel is cached too and never retried.
     */
    private static int DEVICE_LEVEL = Integer.MIN_VALUE;

    public static int getDeviceLevel() {
        if (DEVICE_LEVEL == Integer.MIN_VALUE) {
            DEVICE_LEVEL = judgeDeviceLevel();
        }

        return DEVICE_LEVEL;
    }

    public static long getRamMB() {
        if (RAM_MB == Integer.MIN_VALUE) {
            // Bytes become MB through a division by 1048576. For example, 3967000000 bytes gives
            // 3783 MB. A -1 failure value divides to 0, so RAM_MB is cached as 0.
            RAM_MB = getTotalMemory2() / (1024 * 1024);
        }
        return RAM_MB;
    }

    /**
     * Gets the total RAM in MB, or 0 on failure.
     */
    public static long getFPRamMB() {
        // On API 16 and later, the answer is totalMem in bytes divided twice by 1024. Any
        // Throwable, including a missing Activity, gives 0.
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) ContextUtils.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                return mi.totalMem / 1024 / 1024;
            } else {
                long mem;

                FileInputStream fis = new FileInputStream("/proc/meminfo");
                try {
                    mem = parseFileForValue("MemTotal", fis);
                } finally {
                    fis.close();
                }

                // MemTotal is in kB, so the net effect is kB / 1024. For example, 3872000 kB gives
                // 3781 MB, while a -1 "not found" result gives 0.
                long b = mem * 1024;
                long kb = b / 1024;
                return kb / 1024;
            }
        } catch (Throwable e) {
            return 0;
        }
    }

    private static int getNumberOfCPUCores() {
        // -1 means unknown. The method tries the "possible" range file first, then the "present"
        // file, then counts the cpuN directories.
        int cores = -1;

        try {
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                File checkDir = new File("/sys/devices/system/cpu/");
                if (checkDir.isDirectory()) {
                    final File[] fileArray = checkDir.listFiles(CPU_FILTER);
                    // If listFiles returns null, reading length throws before the assignment, and
                    // the NullPointerException is caught, so cores stays -1.
                    cores = fileArray.length;
                }
            }
        } catch (SecurityException ex) {
        } catch (NullPointerException ex) {
        }

        return cores;
    }

    /**
     * Accepts names made of "cpu" followed only by digits, such as cpu0 or cpu7. Names like
     * cpufreq or cpuidle fail at their first non-digit character.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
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
        }
    };

    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            // Only the first line is read, since these files hold a single range such as "0-7".
            String fileContents = buf.readLine();
            buf.close();
            return (getCoresFromFileString(fileContents));
        } catch (IOException e) {
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static int getCoresFromFileString(String str) {
        // Only a single range starting at 0 is accepted. "0-7" gives 7 + 1 = 8, while "0" or
        // "0-3,5" give -1, so the next source is tried.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.valueOf(str.substring(2)) + 1;
    }

    public static String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            // Runs cat as a child process and reads its standard output in 24-byte chunks.
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        // trim removes every character up to U+0020, which strips the newline and the zero bytes
        // left in the buffer. The result is plain kHz text such as "2841600", or "N/A" on an I/O
        // error.
        return result.trim();
    }

    /**
     * Holds the highest core frequency in kHz. Integer.MIN_VALUE means not computed, and -1 means
     * every source failed.
     */
    private static int CPU_MAX_FREQ_KHZ = Integer.MIN_VALUE;

    // Reads the maximum CPU frequency in kHz
    public static int getCPUMaxFreqKHz() {
        if (CPU_MAX_FREQ_KHZ == Integer.MIN_VALUE) {
            int maxFreq = -1;
            try {
                // The core count is fetched again on each pass. If it is -1, the loop body never
                // runs and the /proc/cpuinfo fallback below is used. Across cores the largest
                // value wins, so 1804800 and 2841600 give 2841600.
                for (int i = 0; i < getNumberOfCPUCores(); i++) {
                    String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                    File cpuInfoMaxFreqFile = new File(filename);
                    if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                        byte[] buffer = new byte[128];
                        FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                        try {
                            // One read of up to 128 bytes is enough for a single frequency line.
                            stream.read(buffer);
                            int endIndex = 0;
                            // Trim the first number out of the byte buffer in
                            // case there are multiple numbers on the same line
                            while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                                endIndex++;
                            }
                            // Only the leading digits are kept, so "2841600\n" gives "2841600". A
                            // file with no leading digit gives an empty string, which throws
                            // NumberFormatException, and that core is skipped.
                            String str = new String(buffer, 0, endIndex);
                            Integer freqBound = Integer.parseInt(str);
                            if (freqBound > maxFreq) maxFreq = freqBound;
                        } catch (NumberFormatException e) {
                            // Fall through and use /proc/cpuinfo.
                        } finally {
                            stream.close();
                        }
                    }
                }
                // Used only when no core file gave a value. The first digit run of the "cpu MHz"
                // line is scaled to kHz, so "1800.000" gives 1800000. A missing line gives -1000,
                // which leaves maxFreq at -1.
                if (maxFreq == -1) {
                    FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                    try {
                        int freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                        if (freqBound > maxFreq) maxFreq = freqBound;
                    } finally {
                        stream.close();
                    }
                }
            } catch (IOException e) {
                // An I/O failure makes the cached result -1, and later calls do not retry.
                maxFreq = -1;
            }
            CPU_MAX_FREQ_KHZ = maxFreq;
        }
        return CPU_MAX_FREQ_KHZ;
    }

    /**
     * An empty string means the CPU name has not been read yet.
     */
    private static String CPU_TYPE = "";

    public static String getCpuName() {
        try {
            if (TextUtils.isEmpty(CPU_TYPE)) {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr);
                // Only the first line of /proc/cpuinfo is used, and its text after the first colon
                // and whitespace is kept. "Processor\t: ARMv7" gives "ARMv7". A line with no colon
                // throws, and the method returns "".
                String text = br.readLine();
                String[] array = text.split(":\\s+", 2);
                CPU_TYPE = array[1];
            }
            return CPU_TYPE;
        } catch (Throwable th) {
            Log.w(LOG_TAG, "getCpuName error", th);
            return "";
        }
    }

    /**
     * -1 stays only if an exception occurs. The branches below cover every pair of RAM levels 0 to
     * 4 and CPU levels 0 to 3.
     */
    private static int judgeDeviceLevel() {
        int deviceLevel = -1;

        try {
            int memLevel = DeviceUtils.judgeRAMLevel();
            int cpuLevel = DeviceUtils.judgeCPULevel();

            // Low RAM (up to 3000 MB) or a slow CPU (up to 1600 MHz) forces level 0. For example,
            // 3783 MB with a 2841 MHz CPU gives RAM level 2 and CPU level 3, which leads to device
            // level 1.
            if (memLevel == 0 || memLevel == 1 || cpuLevel == 0) {
                deviceLevel = 0;
            } else if (memLevel == 2 && cpuLevel >= 1) {
                deviceLevel = 1;
            } else if (memLevel > 2) {
                // With RAM above 4000 MB, a CPU level of 2 or more gives the top level. For
                // example, 5600 MB with 2200 MHz gives level 2, while 5600 MB with 1900 MHz gives
                // level 1.
                if (cpuLevel > 1) {
                    deviceLevel = 2;
                } else {
                    deviceLevel = 1;
                }
            }

            KGLog.i("[sdk-log]", "[DeviceUtils|judgeDeviceLevel]==> device level: " + deviceLevel);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[DeviceUtils|judgeDeviceLevel]==> Unable to obtain device level", e);
        }

        return deviceLevel;
    }

    public static int judgeRAMLevel() {
        long memoryTotal = DeviceUtils.getRamMB();

        // The bands use MB counts in steps of thousands. 3783 MB falls in band 2, and a failed
        // measurement of 0 falls in band 0.
        if (memoryTotal <= 2000) {
            return 0;
        } else if (memoryTotal <= 3000) {
            return 1;
        } else if (memoryTotal <= 4000) {
            return 2;
        } else if (memoryTotal <= 6000) {
            return 3;
        } else {
            return 4;
        }
    }

    public static int judgeCPULevel() {
        int maxFreqKHZ = DeviceUtils.getCPUMaxFreqKHz();
        // Integer division truncates, so 1804800 kHz gives 1804 MHz, which is level 1. An unknown
        // frequency of -1 gives 0 MHz, so it ranks as level 0.
        int maxFreqMHZ = maxFreqKHZ / 1000;

        if (maxFreqMHZ <= 1600) {
            return 0;
        } else if (maxFreqMHZ <= 2000) {
            return 1;
        } else if (maxFreqMHZ <= 2500) {
            return 2;
        } else {
            return 3;
        }
    }

    private static long getTotalMemory2() {
        // Returns bytes. On API 16 and later it reads totalMem from the current Activity's
        // ActivityManager, and any exception there reaches the caller.
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) ContextUtils.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            return mi.totalMem;
        } else {
            long totalMemorySize = -1;

            try {
                FileInputStream fis = new FileInputStream("/proc/meminfo");
                try {
                    int memTotal = parseFileForValue("MemTotal", fis);
                    // The 1024L forces a long multiplication. A value like 3872000 kB times 1024
                    // would overflow an int.
                    totalMemorySize = memTotal * 1024L;
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
                KGLog.w("[sdk-log]", "[DeviceUtils|getTotalMemory2]", e);
            }

            return totalMemorySize;
        }
    }

    /**
     * Makes one read of at most 1024 bytes, so only that first chunk is searched. It returns -1
     * when the key is not found or on a read or parse error.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream fis) {
        byte[] buffer = new byte[1024];

        try {
            int length = fis.read(buffer);
            for (int i = 0; i < length; i++) {
                // Starts a comparison at the start of the buffer and after each newline, so the
                // key only matches at the start of a line.
                if (buffer[i] == '\n' || i == 0) {
                    // Steps past the newline so that i points to the first character of the line
                    // being compared.
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        if (buffer[j] == textToMatch.charAt(j - i)) {
                            // Once every character of the key has matched, j is the index of its
                            // last character. From there extractValue skips the colon and spaces,
                            // so "MemTotal:    3872000 kB" gives 3872000.
                            if (j - i == textToMatch.length() - 1) {
                                return extractValue(buffer, j);
                            }
                        } else break;
                    }
                }
            }
        } catch (IOException ex) {
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Scans forward within the current line for the first run of digits and parses it. Text that
     * reaches a newline with no digit gives -1.
     */
    private static int extractValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                index++;
                while (index < buffer.length && Character.isDigit(buffer[index])) {
                    index++;
                }

                // This String constructor maps each byte to a char whose high byte is 0, which is
                // enough for ASCII digits. A number too big for an int throws
                // NumberFormatException, and parseFileForValue turns that into -1.
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return -1;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceType(int screenLayout) {
        // Only the size bits of screenLayout are used. Large and xlarge count as tablet, normal
        // and small count as phone, and an undefined size gives "unknown".
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return DEVICE_TABLET;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return DEVICE_PHONE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return DEVICE_TABLET;
            default:
                return UNKNOWN;
        }
    }

    public static String getOsName() {
        return OS_ANDROID;
    }

    public static String getScreenOrientation(int screenLayout) {
        // Only the long-screen bits are looked at, so a layout with those bits undefined gives
        // "unknown".
        int layout = screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        switch (layout) {
            case Configuration.SCREENLAYOUT_LONG_NO:
                return SCREEN_NORMAL;
            case Configuration.SCREENLAYOUT_LONG_YES:
                return SCREEN_LONG;
            default:
                return UNKNOWN;
        }
    }

    public static String getScreenSize(int screenLayout) {

        // Uses the same size bits as getDeviceType, but returns the size name itself.
        int layoutSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return SCREEN_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return SCREEN_NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return SCREEN_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return SCREEN_XLARGE;
            default:
                return UNKNOWN;
        }
    }

    /**
     * This and the next three methods return a constant (0 or null) without reading any device
     * data.
     */
    public static long getAppCpuTime() {
        return 0;
    }

    public static long getTotalCpuTime() {
        return 0;
    }

    public static String getTotalMemory() {
        return null;
    }

    public static float getProcessCpuRate() {
        return 0;
    }

    /**
     * These public fields are filled by initDeviceInfo's helpers, and an empty string means not
     * yet filled. GPU_TYPE is written later from the GL thread, so a read right after
     * initDeviceInfo may still see "".
     */
    public static String GPU_TYPE = "";
    public static String BATTERY_INFO = "";
    public static String NETWORK_INFO = "";
    public static String RESOLUTION_INFO = "";
    public static String DISPLAY_SIZE = "";
    /**
     * The total storage rounded up to a power of two. Integer.MIN_VALUE means not yet computed.
     */
    public static int ROM_GB = Integer.MIN_VALUE;

    /**
     * Each helper returns early once its value is set, so repeat calls do little work. getRomGB
     * and getSimpleNetworkType run here only to fill their caches. The GPU name and the OAID
     * finish later through callbacks.
     */
    public static void initDeviceInfo() {
        getRomGB();
        initGPUType();
        initBatteryInfo();
        initDisplayInfo();
        getSimpleNetworkType();
        obtainOaid();
    }

    private static int getRomGB() {
        if (ROM_GB == Integer.MIN_VALUE) {
            // Adds the external storage size and the system partition size, each truncated to
            // whole GB. A source that fails adds 0.
            int gb = 0;

            // Handles the sdcard.
            try {
                String sdcard = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    StatFs sf = new StatFs(sdcardDir.getPath());
                    long blockSize = sf.getBlockSize();
                    long blockCount = sf.getBlockCount();
                    // For example, 4096-byte blocks times 27000000 blocks is 110592000000 bytes,
                    // which divided by 1024 three times gives 103 GB.
                    long sd = blockSize * blockCount / 1024L / 1024L / 1024L;
                    gb += (int) sd;
                }
            } catch (Exception e) {
            }

            // Handles the /system.
            try {
                File path = Environment.getRootDirectory();
                StatFs sf = new StatFs(path.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long rom = blockSize * blockCount / 1024L / 1024L / 1024L;
                gb += (int) rom;
            } catch (Exception e) {
            }

            // Rounds up to the next power of two.
            int fitGb = 1;
            // Doubles from 1 until it reaches the total. For example, 103 + 3 = 106 gives 128, a
            // total of 64 stays 64, and 0 gives 1.
            while (fitGb < gb) {
                fitGb *= 2;
            }
            ROM_GB = fitGb;
        }

        return ROM_GB;
    }

    private static void initGPUType() {
        // Once the name is set, including "unknown" after a failure, the probe is never run again.
        if (!TextUtils.isEmpty(GPU_TYPE)) {
            return;
        }
        try {
            final Activity activity = ContextUtils.getCurrentActivity();
            final ViewGroup viewGroup = activity.findViewById(android.R.id.content);

            // Posting to the content view runs the view work on the UI thread, which is where
            // views must be created and added.
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The listener runs on the GL thread once the surface is created, and it
                        // reads the renderer string from the live GL context.
                        final GLSurfaceView glSurfaceView = new DemoGLSurfaceView(activity, new DemoGLSurfaceView.OnCompleteListener() {
                            @Override
                            public void complete(final GLSurfaceView surfaceView, GL10 gl) {
                                try {
                                    GPU_TYPE = gl.glGetString(GL10.GL_RENDERER);
                                } catch (Throwable th) {
                                    KGLog.w("[sdk-log]", "[DeviceUtils|initGPUType]==> gl.glGetString(GL10.GL_RENDERER) failed ", th);
                                }

                                if (TextUtils.isEmpty(GPU_TYPE)) {
                                    GPU_TYPE = "unknown";
                                }

                                // Removal is posted back to the content view because complete runs
                                // on the GL thread, and the view hierarchy may only be changed on
                                // the UI thread.
                                viewGroup.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            viewGroup.removeView(surfaceView);
                                        } catch (Throwable th) {
                                            KGLog.w("[sdk-log]", "[DeviceUtils|initGPUType]==> removeView failed ", th);
                                        }
                                    }
                                });
                            }
                        });

                        // Added at index 0, behind the other children, at 1×1 pixels. Its surface
                        // still gets created, which fires the renderer callback.
                        viewGroup.addView(glSurfaceView, 0, new ViewGroup.LayoutParams(1, 1));
                    } catch (Throwable th) {
                        KGLog.w("[sdk-log]", "[DeviceUtils|initGPUType]==> create DemoGLSurfaceView failed ", th);
                        GPU_TYPE = "unknown";
                    }
                }
            });
        } catch (Exception ex) {
            KGLog.w("[sdk-log]", "[DeviceUtils|initGPUType]==> get gpu type failed ", ex);
            // This catch covers failures before the post, such as a missing Activity or content
            // view. Failures inside the posted work are handled there.
            GPU_TYPE = "unknown";
        }
    }

    /**
     * A throwaway GLSurfaceView whose only job is to hand the GL10 object to a listener once its
     * surface exists.
     */
    static class DemoGLSurfaceView extends GLSurfaceView {
        DemoGLSurfaceView(Context context, final OnCompleteListener listener) {
            super(context);

            try {
                // Asks for 8-bit RGBA with no depth or stencil buffer. It must come before
                // setRenderer, because GLSurfaceView rejects a config chooser set after a
                // renderer.
                setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            } catch (Throwable th) {
                KGLog.w("[sdk-log]", "[DeviceUtils|DemoGLSurfaceView]==> setEGLConfigChooser failed", th);
            }

            try {
                setRenderer(new Renderer() {
                    @Override
                    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                        if (listener != null) {
                            // This is the only renderer hook with a body, and it passes the view
                            // along so the listener can remove it.
                            listener.complete(DemoGLSurfaceView.this, gl);
                        }
                    }

                    @Override
                    public void onSurfaceChanged(GL10 gl, int width, int height) {
                    }

                    @Override
                    public void onDrawFrame(GL10 gl) {
                    }
                });
            } catch (Throwable th) {
                KGLog.w("[sdk-log]", "[DeviceUtils|DemoGLSurfaceView]==> setRenderer failed", th);
            }
        }

        public interface OnCompleteListener {
            public void complete(GLSurfaceView surfaceView, GL10 gl);
        }
    }

    private static void initBatteryInfo() {
        // Cached after the first run, so battery changes after that are not reflected.
        if (!TextUtils.isEmpty(BATTERY_INFO)) {
            return;
        }

        Activity mainActivity = ContextUtils.getCurrentActivity();

        String technology = "unknown";
        int voltage = 0;

        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the last
            // battery intent right away. This empty receiver exists only for that call and is
            // unregistered straight after.
            BroadcastReceiver batteryVoltageListener = new BroadcastReceiver() {
                public void onReceive(android.content.Context context, Intent intent) {
                }
            };

            Intent intent = mainActivity.getApplicationContext().registerReceiver(
                    batteryVoltageListener,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            );

            technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // A missing extra gives 0. For example, technology "Li-ion" with 4200 gives "Li-ion
            // 4200 mAh".
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

            mainActivity.getApplicationContext().unregisterReceiver(batteryVoltageListener);
        } catch (Exception ex) {
            // On failure only the technology is reset, so the voltage keeps whatever was read
            // before the failure, usually 0.
            technology = "unknown";
        }

        BATTERY_INFO = technology + " " + voltage + " mAh";
    }

    private static void initDisplayInfo() {
        if (!TextUtils.isEmpty(RESOLUTION_INFO)) {
            return;
        }

        try {
            Activity mainActivity = ContextUtils.getCurrentActivity();

            Display display = null;
            // From API 30 the display comes from the Activity itself. Older versions ask the
            // WindowManager for the default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = mainActivity.getDisplay();
            } else {
                display = mainActivity.getWindowManager().getDefaultDisplay();
            }

            //Get resolution
            Point size = new Point();
            // From API 17 the real size includes the areas taken by the system bars, and getSize
            // is the fallback.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(metrics);
            } else {
                display.getMetrics(metrics);
            }

            // Height comes first, then width, with the x dpi rounded. For example, "2400*1080
            // (~411 ppi density)".
            RESOLUTION_INFO = ("" + size.y + "*" + size.x + " (~" + Math.round(metrics.xdpi) + " ppi density)");

            //Get display size
            double x = Math.pow(size.x / metrics.xdpi, 2);
            double y = Math.pow(size.y / metrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            DISPLAY_SIZE = new DecimalFormat("#.0 inches").format(screenInches);
        } catch (Exception ex) {
            // A partial failure keeps any field that was already set and fills only the empty ones
            // with "unknown".
            if (TextUtils.isEmpty(RESOLUTION_INFO)) {
                RESOLUTION_INFO = "unknown";
            }

            if (TextUtils.isEmpty(DISPLAY_SIZE)) {
                DISPLAY_SIZE = "unknown";
            }
        }
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDeviceHardware() {
        return android.os.Build.HARDWARE;
    }

    private static String getSimpleNetworkType() {
        // Cached after the first call, so later changes of network are not reflected.
        if (!TextUtils.isEmpty(NETWORK_INFO)) {
            return NETWORK_INFO;
        }

        try {
            Activity mainActivity = ContextUtils.getCurrentActivity();
            ConnectivityManager conMan = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();

            // No active network gives "no network".
            if (activeNetwork == null) {
                NETWORK_INFO = "no network";
            } else {
                int activeNetworkType = activeNetwork.getType();
                if (activeNetworkType == ConnectivityManager.TYPE_WIFI) {
                    NETWORK_INFO = "wifi";
                } else if (activeNetworkType == ConnectivityManager.TYPE_MOBILE) {
                    int subType = activeNetwork.getSubtype();
                    String subTypeName = activeNetwork.getSubtypeName();

                    // Mobile subtypes are grouped by generation, and the result has the form
                    // "generation/subtype name/subtype number", for example "4G/LTE/13". The
                    // literals 20, 17 and 16 are matched as raw numbers beside the named
                    // constants.
                    if (subType == 20) {
                        NETWORK_INFO = "5G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                        NETWORK_INFO = "4G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS ||
                            subType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                            subType == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                            subType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                            subType == TelephonyManager.NETWORK_TYPE_HSUPA ||
                            subType == TelephonyManager.NETWORK_TYPE_HSPA ||
                            subType == TelephonyManager.NETWORK_TYPE_EVDO_B ||
                            subType == TelephonyManager.NETWORK_TYPE_EHRPD ||
                            subType == TelephonyManager.NETWORK_TYPE_HSPAP ||
                            subType == 17) {
                        NETWORK_INFO = "3G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS ||
                            subType == TelephonyManager.NETWORK_TYPE_EDGE ||
                            subType == TelephonyManager.NETWORK_TYPE_CDMA ||
                            subType == TelephonyManager.NETWORK_TYPE_1xRTT ||
                            subType == TelephonyManager.NETWORK_TYPE_IDEN ||
                            subType == 16) {
                        NETWORK_INFO = "2G/" + subTypeName + "/" + subType;
                    } else {
                        NETWORK_INFO = "unknown/" + subTypeName + "/" + subType;
                    }
                } else {
                    // Any other active type, such as ethernet, gets this fixed string.
                    NETWORK_INFO = "unknown/-1/unknown";
                }
            }
        } catch (Exception exception) {
            // Any exception, including a SecurityException when the network-state permission is
            // missing, gives "unknown".
            NETWORK_INFO = "unknown";
        }

        return NETWORK_INFO;
    }

    /**
     * Shared by loadOaid and saveOaid. It stays null until the cache or a successful lookup gives
     * a value.
     */
    public static String oaid;

    /**
     * 获取oaid的值
     *
     * @return oaid的值
     * 提供这个方法是因为有可能使用缓存的oaid值或原生方式获取的oaid值
     */
    public static String getOaid() {
        // Only the cached value is set synchronously. The fresh value comes later through the
        // callback, so the first call can return null.
        if (TextUtils.isEmpty(oaid)) {
            obtainOaid();
        }
        return oaid;
    }

    /**
     * 保存好oaid，赋值给oaid变量，并写入缓存
     */
    private static void saveOaid(String tempOaid) {
        // Empty values are ignored so they never overwrite a good one. commit() writes
        // synchronously.
        if (!TextUtils.isEmpty(tempOaid)) {
            oaid = tempOaid;
            ContextUtils.getCurrentActivity()
                    .getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                    .edit()
                    .putString("fp_oaid", tempOaid)
                    .commit();
        }
    }

    /**
     * 根据key，类型去缓存查找oaid数据
     */
    private static String loadOaid() {
        // Reading the cache also updates the shared field when the stored value is not empty.
        String oaidValue = ContextUtils.getCurrentActivity()
                .getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .getString("fp_oaid", null);
        if (!TextUtils.isEmpty(oaidValue)) {
            oaid = oaidValue;
        }
        return oaidValue;
    }

    /**
     * 提供获取OAID数据的方法
     */
    private static void obtainOaid() {
        // On API 21 and below nothing is loaded or looked up, so oaid stays unset.
        if (Build.VERSION.SDK_INT <= 21) {
            return;
        }

        String oaidKey = "oaid";
        String tempOaid = loadOaid();//先尝试从缓存获取oaid的值
        if (!TextUtils.isEmpty(tempOaid)) {
            KGUnityHelper.updateData(oaidKey, tempOaid);//缓存中有oaid的值，则update一次数据
        }

        // A fresh lookup starts on every call, even when a cached value exists, and a success
        // overwrites both the cache and the field. A failure is ignored, so the cached value
        // stays.
        OaidHelper.getOaid(new OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    saveOaid(oaid);//保存好oaid
                    KGUnityHelper.updateData(oaidKey, oaid);//往原生更新oaid值
                }
            }

            @Override
            public void onFail(String errMsg) {
            }
        });
    }
}
