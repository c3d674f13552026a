/*
 * Static helpers that reach app data through the activity from ContextUtils. They hash the signing
 * certificate, resolve a localized string by resource name, and read text files from assets or raw
 * resources. Both readers join lines with no separators and return an empty string on failure
 * instead of throwing.
 */
package com.obterex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.util.Base64;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObterexSdkUtils {

    /**
     * Returns the Base64 SHA digest of the package signing certificate, or null when the package
     * or the algorithm is not found or there is no signature. Base64.DEFAULT ends the text with a
     * newline.
     */
    public static String getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    DeviceUtils.getPackageName(context),
                    PackageManager.GET_SIGNATURES);
            // only the first signature is hashed
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
        return null;
    }

    public static String getLocalizedMessage(String value) {
        final Activity activity = ContextUtils.getCurrentActivity();
        // getIdentifier returns 0 when no string has this name. getString(0) then throws, and the
        // catch returns the name itself as the message.
        @SuppressLint("DiscouragedApi") int resId = activity.getResources().getIdentifier(value, "string",
                activity.getPackageName());
        String message;
        try {
            message = activity.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            message = value;
        }
        return message;
    }

    /**
     * Reads a whole asset file into one string, for example a module JSON config.
     */
    public static String getAssetsConfig(String fileName) {
        InputStream is = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder(1024);

        try {
            AssetManager assetManager = ContextUtils.getCurrentActivity()
                    .getApplicationContext()
                    .getAssets();
            is = assetManager.open(fileName);

            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine strips line endings, so the lines are joined with nothing between them.
            // That suits JSON but merges text lines.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // A failure during a partial read also discards whatever was read, so callers get ""
            // rather than truncated text.
            sb.setLength(0);
        } finally {
            try {
                // Closing the reader also closes the stream it wraps, so the stream is closed
                // directly only when the reader was never built.
                if (reader != null) {
                    reader.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }
        }

        return sb.toString();

    }

    public static String getRawConfig(String fileName) {
        String config = "";
        try {
            @SuppressLint("DiscouragedApi") int resourceID = ContextUtils.getCurrentActivity().getResources().getIdentifier(fileName, "raw",
                    ContextUtils.getCurrentActivity().getPackageName());

            // getIdentifier yields 0 for a missing raw resource, so that case returns "" without a
            // log entry.
            if (resourceID > 0) {
                StringBuilder sb = new StringBuilder(1024);
                InputStream is = ContextUtils.getCurrentActivity().getResources().openRawResource(resourceID);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                KGTools.closeIO(reader, is);

                config = sb.toString();
            }
        } catch (Exception e) {
            config = "";
            KGLog.w("[sdk-log]", "[ObterexSdkUtils|getRawConfig]==> read " + fileName + " failed"
                    , e);
        }
        return config;
    }
}
