package com.lorlabex.cms.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lorlabex.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the installed apps the CMS share sheet supports and builds the share intent for one of
 * them.
 */
public final class ShareUtil {

    /**
     * Matched exactly against each target's package name; the order of this list has no effect on
     * the result order.
     */
    private static final List<String> SUPPORTED = Arrays.asList(
            "com.tencent.mm", "com.sina.weibo", "com.twitter.android", "com.facebook.katana",
            "com.vkontakte.android", "com.kakao.story", "jp.naver.line.android", "com.facebook.lite");

    private ShareUtil() {
    }

    /**
     * Share targets of the supported apps, in the order the system lists them; withImage asks for
     * targets that take an image, otherwise ones that take text.
     */
    public static List<ActivityInfo> getShareTargetInfo(Activity activity, boolean withImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(withImage ? "image/*" : "text/plain");
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones an implicit
        // send intent could start.
        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ActivityInfo> result = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            // Entries without an activity are skipped, as are all packages not in SUPPORTED.
            if (info.activityInfo != null && SUPPORTED.contains(info.activityInfo.packageName)) {
                result.add(info.activityInfo);
            }
        }
        return result;
    }

    /**
     * An image is attached only when the mime type names images and a file is given; the text
     * goes in EXTRA_TEXT and the title in EXTRA_SUBJECT.
     */
    public static Intent createShareIntent(Context context, ActivityInfo activityInfo, String mimeType, String title,
                                           String content, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
        // A null file or a null or non-image mime type falls back to a text-only share, even for a
        // target found with withImage.
        boolean withImage = file != null && mimeType != null && mimeType.contains("image");
        intent.setType(withImage ? "image/*" : "text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (withImage) {
            intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUriForFile(context, file));
            // The target app needs this grant to read the content uri of the image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Needed when the intent is started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
