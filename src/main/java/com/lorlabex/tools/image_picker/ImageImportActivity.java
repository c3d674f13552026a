/*
 * Lets the user pick a gallery image or take a photo, passes it to the system crop activity at the
 * requested output size, saves the crop as a JPEG cache file and reports that file's path, or an
 * empty string, through UnityBridge. onCreate reads the intent extras and checks permissions,
 * either directly or through a dialog and onRequestPermissionsResult, before startWork launches
 * the picker or the camera. onActivityResult then chains pick or capture into crop and crop into
 * save, and each path ends in notifyUnityResult, which finishes the activity. Every step reads and
 * writes the single file built by getTempOutputFilePath. mWorkStarted is saved with the instance
 * state so that a recreated activity does not launch the chooser a second time.
 */
package com.lorlabex.tools.image_picker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.R;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.unity.UnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageImportActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Accepted values of the "image_from_type" extra; startWork finishes the activity without
     * launching anything for any other value.
     */
    private final static int PICK_IMAGE = 0, CAPTURE_IMAGE = 1;
    /**
     * onRequestPermissionsResult does not check this code, so any permission result is handled as
     * this request.
     */
    private final static int REQUEST_PERMISSION_CODE = 1;

    /**
     * Cache subfolder name given to FileUtil.getFilesCacheDir; getTempOutputFilePath appends
     * "/temp.jpg" to that folder.
     */
    private static final String TMP_DIR = "image_import";


    /**
     * Request codes that onActivityResult switches on; a RESULT_OK result carrying any other code
     * matches no case, so Unity is not notified.
     */
    private final int REQUEST_CODE_IMAGE_CAPTURE = 2000;
    private final int REQUEST_CODE_IMAGE_PICK = 2001;
    private final int REQUEST_CODE_IMAGE_CROP = 2002;

    /**
     * Crop size in pixels read from the intent extras, defaulting to 128 each; requestCropImage
     * uses it both as the aspect ratio and as the output size.
     */
    private int mOutputWidth, mOutputHeight;
    private int mImageFromType;
    /**
     * Set once notifyUnityResult has run, so later calls still finish the activity but do not
     * notify Unity again.
     */
    private boolean mRequestProcessed = false;
    /**
     * True once startWork has run or the activity was recreated after a kill; written to the saved
     * state by onSaveInstanceState.
     */
    private boolean mWorkStarted = false;
    /**
     * Not final because onCreate replaces both arrays with the result of
     * PermissionUtil.compatiblePermissions, and since they are static, each new instance adapts
     * the previously adapted array.
     */
    private static String[] ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    };
    private static String[] ALL_PERMISSIONS_FOR_PICK_IMAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_CAPTURE_IMAGE);
        ALL_PERMISSIONS_FOR_PICK_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_PICK_IMAGE);
        Intent intent = this.getIntent();
        mImageFromType = intent.getIntExtra("image_from_type", 0);
        mOutputWidth = intent.getIntExtra("output_width", 128);
        mOutputHeight = intent.getIntExtra("output_height", 128);

        // A saved flag means the picker, camera or crop activity was already launched before the
        // process died, so nothing is launched again; the pending result is left to
        // onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getBoolean("low_memory_killed")) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|onCreate]==> recreate after low memory killed");
            mWorkStarted = true;
        } else {
            KGLog.d("[sdk-log]", "[ImageImportActivity|onCreate]==> create ImageImportActivity");
            mRequestProcessed = false;
            // When permissions are missing this returns false, and startWork waits until
            // onRequestPermissionsResult reports a full grant.
            if (requestPermissions()) {
                startWork();
            }
        }

        // The layout is built on every path and only shows a centred "Uploading..." label while
        // the other activities do the work.
        RelativeLayout rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        TextView uploadingTV = new TextView(this);
        uploadingTV.setText("Uploading...");
        uploadingTV.setTextSize(10);
        uploadingTV.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootLayout.addView(uploadingTV, tvLayoutParams);
        setContentView(rootLayout, layoutParams);
    }

    /**
     * Returns true only when every needed permission is already granted. Otherwise it shows a
     * non-cancelable dialog whose confirm button starts the system request, and it returns false.
     */
    public boolean requestPermissions() {
        KGLog.d("[sdk-log]", "[ImageImportActivity|requestPermissions]==> requestPermissions");
        boolean hasNoPermissions = false;
        String[] allNeedPermissions;
        if (mImageFromType == PICK_IMAGE) {
            allNeedPermissions = ALL_PERMISSIONS_FOR_PICK_IMAGE;
        } else if (mImageFromType == CAPTURE_IMAGE) {
            allNeedPermissions = ALL_PERMISSIONS_FOR_CAPTURE_IMAGE;
        } else {
            // unknown types ask for the widest permission set
            allNeedPermissions = ALL_PERMISSIONS_FOR_CAPTURE_IMAGE;
        }
        // Stops at the first permission that is not granted; one missing permission is enough to
        // show the dialog.
        for (String permission : allNeedPermissions) {
            if (ActivityCompat.checkSelfPermission(
                this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasNoPermissions = true;
                break;
            }
        }
        if (hasNoPermissions) {
            new AlertDialog.Builder(this)
                .setMessage(R.string.sdk_tools__image_import_permission_desc)
                .setPositiveButton(R.string.sdk_tools__confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ImageImportActivity.this, allNeedPermissions, REQUEST_PERMISSION_CODE);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
            KGLog.i("[sdk-log]", "[ImageImportActivity|requestPermissions]==> requestPermissions return false");
            return false;
        }
        KGLog.i("[sdk-log]", "[ImageImportActivity|requestPermissions]==> requestPermissions return true");
        return true;
    }

    /**
     * The flag is set before anything is launched, so a save that happens while the launched
     * activity is in front records that work has started.
     */
    private void startWork() {
        KGLog.i("[sdk-log]", "[ImageImportActivity|startWork]");
        mWorkStarted = true;
        switch (mImageFromType) {
            case PICK_IMAGE:
                requestPickImage();
                break;
            case CAPTURE_IMAGE:
                requestCaptureImage();
                break;
            default:
                // For an unknown type the activity finishes without calling notifyUnityResult, so
                // Unity receives no result.
                finish();
                KGLog.w("[sdk-log]", "[ImageImportActivity|startWork]==> not found this type, finish current activity");
                break;
        }
    }

    /**
     * The temp file is created first; copyUriToFile later deletes it and writes the picked image's
     * bytes in its place.
     */
    private void requestPickImage() {
        File outputFile = new File(getTempOutputFilePath());
        FileUtil.createFile(outputFile);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);
    }

    /**
     * The camera writes the full-size photo directly into the temp file through the content Uri
     * from FileUtil.getUriForFile, and the two flags pass read and write access for that Uri to
     * the camera app. On API 24 and above the package is also granted write access to the Uri.
     */
    private void requestCaptureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri unityUri = FileUtil.getUriForFile(this, new File(getTempOutputFilePath()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= 24) {
            grantUriPermission(getPackageName(), unityUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, unityUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, unityUri);
        }
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    /**
     * Sends the image to an external crop action using the same Uri as input and EXTRA_OUTPUT, so
     * the crop is written back over the temp file. Because the aspect values equal the output
     * size, a 256x128 request asks for a 2:1 selection scaled to 256x128. "return-data" asks for
     * the bitmap in the result extras as well.
     */
    private void requestCropImage(Uri outputFileUri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(outputFileUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", mOutputWidth);
            intent.putExtra("aspectY", mOutputHeight);
            intent.putExtra("outputX", mOutputWidth);
            intent.putExtra("outputY", mOutputHeight);
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
        } catch (ActivityNotFoundException e) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|requestCropImage]==> crop image failed", e);
            Toast.makeText(this, "crop image not supported", Toast.LENGTH_SHORT).show();
            notifyUnityResult("");
        }
    }

    /**
     * The path is rebuilt on each call but is always the same file, so picking, capturing,
     * cropping and saving each overwrite the previous step's data.
     */
    private String getTempOutputFilePath() {
        String outputFilePath = FileUtil.getFilesCacheDir(this, TMP_DIR) + "/temp.jpg";
        KGLog.d("[sdk-log]", "[ImageImportActivity|getTempOutputFilePath]==> " + outputFilePath);
        return outputFilePath;
    }

    /**
     * Deletes any old file and copies the stream in 1 KB chunks. Failures are only logged, so the
     * file may be missing or partial, and the caller still requests a crop on it.
     */
    private void copyUriToFile(Uri dataUri, String outputFilePath) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File outputFile = new File(outputFilePath);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            inputStream = getContentResolver().openInputStream(dataUri);
            outputStream = new FileOutputStream(outputFilePath);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|copyUriToFile]==> copy failed", e);
        } finally {
            KGTools.closeIO(inputStream, outputStream);
        }
    }

    /**
     * Replaces the file with a quality-100 JPEG and returns true. A null bitmap makes compress
     * throw, which is caught, so the method returns false and the caller reports an empty path.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, String outputFilePath) {
        try {
            File file = new File(outputFilePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(outputFilePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            KGTools.closeIO(out);
            return true;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|saveBitmapToFile]==> saveBitmapToFile failed: " + outputFilePath, e);
        }
        return false;
    }

    /**
     * Decodes the Uri and also writes the result to the temp file; returns null when decoding
     * fails.
     */
    protected Bitmap loadBitmapByUri(Uri fileUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
            saveBitmapToFile(bitmap, getTempOutputFilePath());
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|loadBitmapByUri]==> ERROR", e);
        }
        return bitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isSuccess = true;
        // Every permission is checked so each result is logged, but any single denial makes the
        // whole request fail. An empty result array leaves isSuccess true, so startWork runs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                KGLog.i_F("[sdk-log]", "[ImageImportActivity|onRequestPermissionsResult]==> {0} is not granted", permissions[i]);
                isSuccess = false;
            } else {
                KGLog.i_F("[sdk-log]", "[ImageImportActivity|onRequestPermissionsResult]==> {0} is granted", permissions[i]);
            }
        }
        if (isSuccess) {
            startWork();
        } else {
            Toast.makeText(this, getText(R.string.sdk_tools__image_import_permission_failed), Toast.LENGTH_LONG).show();
            notifyUnityResult("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other non-OK result at any step reports an empty string and finishes the
        // activity.
        if (resultCode == Activity.RESULT_OK) {
            String outputFilePath = getTempOutputFilePath();
            switch (requestCode) {
                case REQUEST_CODE_IMAGE_PICK:
                    // The picked content Uri is copied into the temp file so that the crop step
                    // works on a Uri built from this app's own file.
                    copyUriToFile(data.getData(), outputFilePath);
                    KGLog.d("[sdk-log]", "[ImageImportActivity|onActivityResult]==> REQUEST_CODE_PICK_PHOTO RESULT_OK");
                    requestCropImage(FileUtil.getUriForFile(this, new File(outputFilePath)));
                    break;
                case REQUEST_CODE_IMAGE_CAPTURE:
                    // The camera has already written into the temp file, so its Uri can go
                    // straight to the crop step.
                    Uri outputFileUri = FileUtil.getUriForFile(this, new File(outputFilePath));
                    KGLog.d("[sdk-log]", "[ImageImportActivity|onActivityResult]==> REQUEST_CODE_IMAGE_CAPTURE RESULT_OK");
                    requestCropImage(outputFileUri);
                    break;
                case REQUEST_CODE_IMAGE_CROP:
                    Bitmap bitmap = null;
                    try {
                        // Crop activities that honour "return-data" return the cropped bitmap in
                        // the "data" extra; null extras throw here and are caught.
                        bitmap = (Bitmap) data.getExtras().get("data");
                    } catch (Exception e) {
                        KGLog.w("[sdk-log]", "[ImageImportActivity|onActivityResult]==> get bitmap failed", e);
                    }
                    // fall back to the cropped file when no bitmap came back in the extras
                    if (bitmap == null) {
                        try {
                            // loadBitmapByUri writes the file itself and returns null on failure,
                            // which saveBitmapToFile then turns into an empty result.
                            bitmap = loadBitmapByUri(FileUtil.getUriForFile(this, new File(outputFilePath)));
                        } catch (Exception e) {
                            KGLog.w("[sdk-log]", "[ImageImportActivity|onActivityResult]==> load bitmap failed", e);
                        }
                    }
                    // The file is rewritten with whichever bitmap was obtained, and its path is
                    // reported to Unity only when saving succeeds.
                    notifyUnityResult(saveBitmapToFile(bitmap, outputFilePath) ? outputFilePath : "");
                    break;
            }
        } else {
            notifyUnityResult("");
        }
    }

    /**
     * An empty string tells Unity that nothing was imported; a null result is sent as empty.
     */
    private void notifyUnityResult(String result) {
        if (result == null) {
            result = "";
        }
        if (!mRequestProcessed) {
            UnityBridge.notifyUnity(result);
        }
        finish();
        mRequestProcessed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate checks, so a restore after work has started skips the
        // permission check and the launch.
        outState.putBoolean("low_memory_killed", mWorkStarted);
    }


}
