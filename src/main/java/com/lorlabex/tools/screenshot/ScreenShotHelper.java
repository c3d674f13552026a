/*
 * Watches for screenshots through a single lazily created shared helper. Watching starts only
 * after the current activity exists and storage permission is granted. The manager is then created
 * on the UI thread, given the caller's listener and started. A registered lifecycle callback
 * restarts listening whenever an activity resumes. It stops listening when the activity that last
 * resumed stops. A separate static helper checks a runtime permission against the application
 * context.
 */
package com.lorlabex.tools.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;

import java.lang.ref.WeakReference;

public class ScreenShotHelper {

    /**
     * Replaced on every successful register call; the lifecycle callbacks read this field, so they
     * always act on the latest manager.
     */
    private ScreenShotManager manager = null;

    private static ScreenShotHelper screenShot;

    /**
     * Created on the first call and then reused for every later call.
     */
    public static ScreenShotHelper getInstance() {
        if (screenShot == null) {
            screenShot = new ScreenShotHelper();
        }
        return screenShot;
    }

    /**
     * Returns silently when there is no current activity or storage permission is missing, so the
     * listener is never installed. Each successful call registers one more lifecycle callback.
     */
    public void registerScreenShotListener(ScreenShotManager.OnScreenShotListener listener) {
        if (KGTools.getActivity() == null) {
            return;
        }
        try {
            if (!PermissionUtil.hasPermissions(PermissionType.PERMISSION_STORAGE)) {
                return;
            }
            ThreadUtil.runOnUI(() -> {
                manager = ScreenShotManager.newInstance(KGTools.getActivity());
                manager.setListener(listener);
                manager.startListen();
                // Listening resumes on every resumed activity and stops when the last resumed one
                // stops, so it is not running while the app is in the background.
                KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
                    // Starts as the activity that was current at registration, so stopping that
                    // activity before any resume still stops listening.
                    private WeakReference<Activity> lastResumed = new WeakReference<>(KGTools.getActivity());
                    @Override
                    public void onResumed(Activity activity) {
                        lastResumed = new WeakReference<>(activity);
                        if (manager != null) {
                            manager.startListen();
                        }
                    }
                    @Override
                    public void onStopped(Activity activity) {
                        // Compares by identity. When an older activity stops after a newer one has
                        // resumed, the references differ and listening continues.
                        if (manager != null && lastResumed.get() == activity) {
                            manager.stopListen();
                        }
                    }
                });
            });
        } catch (Throwable e) {
            // Any failure thrown here, including from the permission check, is printed and
            // otherwise ignored.
            e.printStackTrace();
        }
    }
    public static int READ_STORAGE_CODE = 10009;
    /**
     * True only when the result equals PERMISSION_GRANTED; the check always goes through the
     * application context.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
