/*
 * Opens Google Play screens from the activity returned by KGTools.getActivity(): the in-app review
 * dialog, a deep link with an optional fallback to a store page, and the store page of the running
 * app. Start failures in the deep-link and store methods are caught and logged.
 */
package com.lorlabex.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public final class AppStoreUtil {

    public static boolean isSupportedInAppReview() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static void openInAppReview() {
        final ReviewManager manager = ReviewManagerFactory.create(KGTools.getActivity());
        // Two asynchronous steps on the same manager: requestReviewFlow obtains a ReviewInfo, and
        // only a successful request goes on to launchReviewFlow; a failed request is logged and
        // nothing is shown.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(KGTools.getActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> KGLog.w("[sdk-log]", "[AppStoreUtil|openInAppReview] in-app review complete"));
            } else {
                KGLog.w("[sdk-log]", "[AppStoreUtil|openInAppReview] request failed", task.getException());
            }
        });
    }

    public static void openAppForDeepLink(String deepLink, String packageName, boolean inAppView) {
        try {
            // Below API 21 nothing is started and the Play fallback is not reached either, since
            // that fallback runs only when starting the intent throws.
            if (Build.VERSION.SDK_INT >= 21) {
                // The intent carries only the deep-link URI and no action, and
                // FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
                Intent intent = new Intent();
                intent.setData(Uri.parse(deepLink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                KGTools.getActivity().startActivity(intent);
            }
        } catch (Throwable e) {
            Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open deeplink failed", e);
            // packageName is used only here, to open its Play Store details page when the deep
            // link could not be started.
            if (inAppView) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                    KGTools.getActivity().startActivity(intent);
                } catch (Throwable ex) {
                    Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open Google Play failed", ex);
                }
            }
        }
    }

    public static void openAppStore() {
        try {
            String packageName = KGTools.getActivity().getPackageName();
            final Intent gpIntent = new Intent(Intent.ACTION_VIEW);
            gpIntent.setPackage("com.android.vending");
            gpIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            KGTools.getActivity().startActivity(gpIntent);
        } catch (Exception e) {
            Log.w("[sdk-log]", "[AppStoreUtil|openStore] open Google Play failed", e);
        }
    }
}
