/*
 * Runs one permission request in a full-screen activity with no transition animations. onCreate
 * reads the PermissionParam extra and asks the system at once. The answer updates the param's
 * statuses and is passed to PermissionUtil's stored callback; then, if anything was denied, a
 * snackbar may show a hint before the activity closes itself. Back presses are ignored, so the
 * activity ends only through finishSelf, either directly or when a snackbar is dismissed.
 */
package com.lorlabex.tools.premission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.R;

public class PermissionSplashActivity extends Activity {
    /**
     * Lets onRequestPermissionsResult ignore results that belong to other requests.
     */
    private static final int REQUEST_CODE = 1021;

    public static final String PERMISSION_PARAM = "permissionParam";
    public PermissionParam permissionParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw behind the system bars, matching the hidden navigation bar.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        hideSystemNavigationBar();
        this.setContentView(R.layout.activity_splash);
        Intent data = this.getIntent();
        // Callers must supply this extra, because the request below dereferences it.
        this.permissionParam = (PermissionParam) data.getSerializableExtra(PERMISSION_PARAM);
        KGLog.i("[sdk-log]", "permissionParam: " + this.permissionParam);
        ActivityCompat.requestPermissions(this, this.permissionParam.getAndroidPermissions(), REQUEST_CODE);
        // Zero animations make the screen appear without a transition; finishSelf does the same on
        // exit.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Any exception while handling the answer still closes the screen rather than leaving
            // it over the caller.
            try {
                this.onPermissionsResult(permissions, grantResults);
            } catch (Exception e) {
                this.finishSelf();
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    private void onPermissionsResult(String[] permissions, int[] grantResults) {
        boolean hasDenied = false;
        // 0 is PackageManager.PERMISSION_GRANTED, so any other value counts as a denial.
        for (int grantResult : grantResults) {
            if (grantResult != 0) {
                hasDenied = true;
                break;
            }
        }
        // Statuses are updated before the callback so that it receives the system's answer, and
        // the callback fires before any snackbar, whether or not one is shown.
        this.permissionParam.setGrantResult(permissions, grantResults);
        PermissionUtil.callbackPermissions(this.permissionParam.getPermissionParamType());

        if (hasDenied) {
            boolean showTips = false;
            // True if the user may still be asked about any requested permission; when all are
            // false, as after a permanent denial, the settings prompt below is used instead.
            for (String s : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, s)) {
                    showTips = true;
                }
            }

            if (showTips) {
                // An empty hint skips the snackbar and falls through to finishing at once.
                if (!TextUtils.isEmpty(this.permissionParam.getForbidHint())) {
                    // setDuration replaces LENGTH_LONG with 2500 ms, and the screen closes only
                    // once the snackbar is dismissed.
                    Snackbar.make(this.getWindow().getDecorView(), this.permissionParam.getForbidHint(), Snackbar.LENGTH_LONG)
                            .setDuration(2500).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                                @Override
                                public void onDismissed(Snackbar transientBottomBar, int event) {
                                    super.onDismissed(transientBottomBar, event);
                                    PermissionSplashActivity.this.finishSelf();
                                }
                            }).show();
                    return;
                }
            } else {
                if (!TextUtils.isEmpty(this.permissionParam.getContentHint())) {
                    Snackbar.make(this.getWindow().getDecorView(), this.permissionParam.getContentHint(), Snackbar.LENGTH_LONG)
                            .setAction(permissionParam.getGoHint(), this::gotoAppDetailSettingIntent)
                            .setDuration(2500).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                                @Override
                                public void onDismissed(Snackbar transientBottomBar, int event) {
                                    super.onDismissed(transientBottomBar, event);
                                    PermissionSplashActivity.this.finishSelf();
                                }
                            }).show();
                    return;
                }
            }
        }
        this.finishSelf();
    }


    private void finishSelf() {
        this.finish();
        this.overridePendingTransition(0, 0);
    }

    private void hideSystemNavigationBar() {
        // Immersive sticky mode exists only from API 19, so older versions take the simpler
        // branch.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            );
        }

        // From API 28 the window also draws into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
    }

    /**
     * Opens the system details page for this package with NEW_TASK set; any failure is only
     * logged. Its View parameter lets it serve as the snackbar action listener.
     */
    public void gotoAppDetailSettingIntent(View view) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", PermissionSplashActivity.this.getPackageName(), null);
            intent.setData(uri);
            this.startActivity(intent);
        } catch (Throwable e) {
            Log.w("[sdk-log-tools]", "[PermissionSplashActivity] gotoAppDetailSettingIntent error", e);
        }
    }
}
