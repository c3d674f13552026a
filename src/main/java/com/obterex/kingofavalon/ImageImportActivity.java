/*
 * Runs a view-less screen that gets one image from the camera or the gallery, crops it to a
 * requested size and saves it as a single temp JPEG. onCreate reads its settings from intent
 * extras and checks permissions, asking for them with dialogs if needed, before startWork launches
 * the camera or picker. onActivityResult then chains capture or pick, crop, save and report.
 * notifyImageImportResult either passes the file path to a Unity callback or, when no Unity
 * activity exists, uploads the file with a multipart POST. All steps share one temp file path, and
 * the m_requestProcessed flag ensures a result is reported and the activity finished only once.
 */
package com.obterex.kingofavalon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.support.KGFileProvider;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the permission callback so results of ActivityCompat.requestPermissions arrive in
 * onRequestPermissionsResult.
 */
public class ImageImportActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Request codes given to startActivityForResult; onActivityResult compares requestCode with
     * them to tell which step of capture, pick or crop has just returned.
     */
    protected int REQUEST_CODE_IMAGE_CAPTURE = 2000;
    protected int REQUEST_CODE_IMAGE_PICK = 2001;
    protected int REQUEST_CODE_IMAGE_CROP = 2002;
    protected String    LOG_SCHEME      = "TestCamera";

    /**
     * Chooses the flow in startWork and the permission list in requestPermissions; any value other
     * than 0 or 1 checks the camera permission and then just finishes.
     */
    protected int       m_workType          = 0;        // 0.camera 1.album
    /**
     * These defaults are always replaced in onCreate, where a missing extra gives 128. Both values
     * become the crop aspect ratio and the crop output size.
     */
    protected int       m_outputImageWidth  = 256;
    protected int       m_outputImageHeight = 256;
    protected String    m_callbackGameObjectName;     // gameobject name of unity to receive the result
    protected String    m_callbackFunctionName;        // function name of unity to receive the result
    /**
     * m_url and m_token are used only when no Unity activity exists, as the upload target and the
     * token form field.
     */
    protected String    m_url;
    protected String    m_token;
    /**
     * One-shot guard: after notifyImageImportResult has run once, later calls return at once.
     */
    protected boolean   m_requestProcessed = false;
    /**
     * Refusal counter, never reset. onRequestPermissionsResult adds 1 per refusal and 1 more when
     * some permission no longer shows a rationale.
     */
    protected int       m_denineCounter = 0;
    /**
     * Dialog and toast texts supplied by the caller as intent extras; any missing extra leaves its
     * field null.
     */
    protected String    m_languagePermissionDesc;
    protected String    m_languagePermissionFailed;
    protected String    m_languageConfirm;
    protected String    m_languageRefuse1st;
    protected String    m_languageClose;
    protected String    m_languageGetPermission;
    protected String    m_languageRefuse2st;
    protected String    m_languageSetting;

    /**
     * Request code used by every ActivityCompat.requestPermissions call here.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * These arrays are static, so the versions rewritten in onCreate by
     * PermissionUtil.compatiblePermissions carry over to later instances.
     */
    private static String[] ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = { "android.permission.CAMERA" };
    private static String[] ALL_PERMISSIONS_FOR_PICK_IMAGE = { "android.permission.READ_EXTERNAL_STORAGE" };

    /**
     * Reads the settings, checks permissions on a first launch and sets an empty layout. The only
     * UI shown comes from the camera, picker, crop and dialog screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_CAPTURE_IMAGE);
        ALL_PERMISSIONS_FOR_PICK_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_PICK_IMAGE);

        // get parameters passed by caller
        final Intent intent = getIntent();
        m_workType = intent.getIntExtra("type", 0);
        m_outputImageWidth = intent.getIntExtra("width", 128);
        m_outputImageHeight = intent.getIntExtra("height", 128);
        m_callbackGameObjectName = intent.getStringExtra("gameobject");
        m_callbackFunctionName = intent.getStringExtra("function");
        m_url = intent.getStringExtra("url");
        m_token = intent.getStringExtra("token");
        m_languagePermissionDesc = intent.getStringExtra("language_permission_desc");
        m_languagePermissionFailed = intent.getStringExtra("language_permission_failed");
        m_languageConfirm = intent.getStringExtra("language_confirm");
        m_languageRefuse1st = intent.getStringExtra("language_refuse_1st");
        m_languageClose = intent.getStringExtra("language_close");
        m_languageGetPermission = intent.getStringExtra("language_get_permission");
        m_languageRefuse2st = intent.getStringExtra("language_refuse_2st");
        m_languageSetting = intent.getStringExtra("language_setting");

        Log.d(LOG_SCHEME, (m_url == null ? "null url" : m_url));

        // check low memory killed
        if ( savedInstanceState != null && savedInstanceState.getBoolean("low_memory_killed") ) {

            // After the system has killed and recreated the activity, the permission check and
            // startWork are skipped. This keeps the camera or picker from opening a second time;
            // its result still arrives in onActivityResult on this new instance.
            Log.d(LOG_SCHEME, "recreate after low memory killed");

        } else {

            Log.d(LOG_SCHEME, "onCreate");

            // initialize
            m_requestProcessed = false;

            // request permission
            {
                // True means every needed permission is already held, so work starts now. False
                // means a dialog or a system request is pending, and onRequestPermissionsResult
                // will start the work.
                boolean done = requestPermissions(true);
                if ( done ) { startWork(); }
            }
        }

        // layout
        {
            final RelativeLayout layout = new RelativeLayout(this);
            addContentView(layout, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(layout);
        }
    }

    /**
     * Stores the flag that onCreate checks to tell a recreation from a first launch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // a flag to detect killed by system
        outState.putBoolean("low_memory_killed", true);

    }

    /**
     * Returns true when all permissions for the current work type are granted. Otherwise it asks
     * for them and returns false. With isFirst true it shows a non-cancelable explanation whose
     * confirm button issues the system request. With isFirst false, as on the retry from the
     * refusal dialog, it issues the request directly.
     */
    public boolean requestPermissions(boolean isFirst) {

        Log.d(LOG_SCHEME, "requestPermissions");


        // Type 1 (album) needs the pick permissions; every other type uses the capture list.
        String[] pers = ALL_PERMISSIONS_FOR_CAPTURE_IMAGE;
        if(m_workType == 1){
            pers = ALL_PERMISSIONS_FOR_PICK_IMAGE;
        }

        final String[] allNeedPermissions = pers;
        boolean needRequestPermission = false;
        // One missing permission is enough to request the whole list.
        for (String p : allNeedPermissions) {
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission = true;
            }
        }

        // request permission if necessary
        if ( needRequestPermission ) {

            // request permission like dialog
            if ( isFirst ) {

                // first req show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(m_languagePermissionDesc)
                        .setCancelable(false)
                        .setPositiveButton(m_languageConfirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ImageImportActivity.this, allNeedPermissions, REQUEST_PERMISSION_CODE);
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

            }else {

                // request for refused req
                ActivityCompat.requestPermissions(this, pers, REQUEST_PERMISSION_CODE);

            }
            Log.d(LOG_SCHEME, "requestPermissions return false");

            return false;

        }else {

            Log.d(LOG_SCHEME, "requestPermissions return true");

            return true;

        }

    }

    /**
     * Starts the camera or the picker; an unknown type ends the activity without reporting any
     * result.
     */
    public void startWork() {

        Log.d(LOG_SCHEME, "startWork");

        switch (m_workType) {
            case 0: // camera

                Log.d(LOG_SCHEME, "requestCaptureImage");
                requestCaptureImage(m_outputImageWidth, m_outputImageHeight);
                break;

            case 1: // album

                Log.d(LOG_SCHEME, "requestPickImage");
                requestPickImage(m_outputImageWidth, m_outputImageHeight);
                break;

            default:

                finish();
                break;

        }
    }

    /**
     * Any refused entry adds 1 to m_denineCounter, plus 1 more if some permission no longer shows
     * a rationale, as after "don't ask again". Example: a first plain refusal gives 1 and the
     * retry dialog. A second refusal gives at least 2 and the settings dialog. A first refusal
     * with "don't ask again" goes straight to 2. Empty arrays leave allGranted true and start the
     * work.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean allGranted = true;
        for(int i=0;i<permissions.length;i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                allGranted = false;
                Log.d(LOG_SCHEME, permissions[i] + "is not granted");
            }else{
                Log.d(LOG_SCHEME, permissions[i] + "is granted");
            }
        }
        if( !allGranted ) {
            m_denineCounter++;
            for (String p : permissions)
            {
                // The break adds only one extra increment, however many permissions lack a
                // rationale.
                if ( !ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    m_denineCounter++;
                    break;
                }
            }
            // The tests for 1 and for 2 or more exclude each other, so at most one dialog appears
            // per result.
            if( m_denineCounter == 1 )
            {
                // 1st dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(m_languageRefuse1st)
                        .setCancelable(false)
                        .setPositiveButton(m_languageGetPermission, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Retries without the explanation dialog; that result comes back
                                // to this method again.
                                requestPermissions(false);
                            }
                        })
                        .setNegativeButton(m_languageClose, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Reports failure, which also finishes the activity, then shows
                                // the failure text.
                                notifyImageImportResult(false, "");
                                Toast.makeText(ImageImportActivity.this, m_languagePermissionFailed, Toast.LENGTH_LONG).show();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            // Every later refusal lands here too, because the counter only grows.
            if( m_denineCounter >= 2 )
            {
                // 2nd dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(m_languageRefuse2st)
                        .setCancelable(false)
                        .setPositiveButton(m_languageSetting, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // setting
                                Intent localIntent = new Intent( "android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.fromParts("package", ImageImportActivity.this.getPackageName(), null) );
                                // Opens this app's details page in system settings as a new task,
                                // then reports failure and finishes, so the import must be started
                                // again after granting.
                                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(localIntent);

                                notifyImageImportResult(false, "");
                            }
                        })
                        .setNegativeButton(m_languageClose, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                notifyImageImportResult(false, "");
                                Toast.makeText(ImageImportActivity.this, m_languagePermissionFailed, Toast.LENGTH_LONG).show();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }else {

            startWork();

        }

    }

    /**
     * Posts the work to the UI thread, so this method may be called from any thread.
     */
    public void   requestCaptureImage(final int width, final int height) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _requestCaptureImage(width, height);
            }
        });

    }

    public void   requestPickImage(final int width, final int height) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _requestPickImage(width, height);
            }
        });

    }

    /**
     * Every step uses this one path, image_import/temp.jpg: camera target, copy of the picked
     * image, crop output and reported result. It sits in the app-specific external directory when
     * storage is mounted, otherwise under the internal files directory. getExternalFilesDir may
     * return null, hence the null check before mkdirs.
     */
    protected String   getTempOutputFilePath() {
        File parentDir;
        // get external root directory
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            parentDir = getExternalFilesDir("image_import");
        } else {
            File rootDir = this.getFilesDir();
            parentDir = new File(rootDir, "image_import");
        }

        // create directory if not exists
        if ( parentDir != null && !(parentDir.exists() && parentDir.isDirectory())) {
            parentDir.mkdirs();
        }

        // get file path
        String filePath = parentDir + "/" + "temp.jpg";
        Log.d("sdk-log", "[ImageImportActivity|getTempOutputFilePath]==> "+filePath);
        return filePath;
    }

    /**
     * Creates the temp file if absent and returns a KGFileProvider content URI for it, under an
     * authority made of the package name plus ".kg.tools.fileprovider". A failed file creation is
     * only logged; the URI is still requested.
     */
    protected Uri      getTempOutputUri() {

        Log.d(LOG_SCHEME, "getTempOutputUri");

        File file = new File(getTempOutputFilePath());

        // create new file to get uri
        try {

            if ( !file.exists() ) {
                file.createNewFile();
            }

        } catch ( Exception e ) {

            Log.e(LOG_SCHEME, "[ImageImportActivity|getTempOutputUri]==> create new file failed", e);

        }

        return KGFileProvider.getUriForFile(this, getPackageName() + ".kg.tools.fileprovider", file);
    }

    protected void   _requestCaptureImage(int width, int height) {

        try {
            m_outputImageWidth = width;
            m_outputImageHeight = height;

            //启动相机拍照
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //用于保存调用相机拍照后所生成的文件

            if ( Build.VERSION.SDK_INT >= 24 ) {
                Uri uri = getTempOutputUri();
                grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            } else {

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getTempOutputFilePath())));

            }

            // Lets the receiving camera app read and write the output URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);


        } catch ( Exception e ) {

            Log.e(LOG_SCHEME, "open camera failed!", e);

            notifyImageImportResult(false, "");

            Toast.makeText(this, "open camera failed!", Toast.LENGTH_LONG).show();

            finish();

        }
    }

    /**
     * Stores the size, deletes the old temp file and opens the gallery; the chosen image comes
     * back as a content URI in the result data. Failures are handled as in _requestCaptureImage.
     */
    protected void   _requestPickImage(int width, int height) {

        try{
            m_outputImageWidth = width;
            m_outputImageHeight = height;

            //每次摘取相片时之前删除原来拍摄的Path文件
            File pathfile = new File(getTempOutputFilePath());
            if(pathfile.exists()){
                pathfile.delete();
            }

            //启动相册选择照片
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Asks the picker to offer only images already on the device.
            intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);

        }catch(Exception e){

            Log.e(LOG_SCHEME, "open albun failed", e);

            notifyImageImportResult(false, "");

            Toast.makeText(this, "open album failed!", Toast.LENGTH_LONG).show();

            finish();

        }
    }

    /**
     * Both callers pass the temp file URI. Aspect ratio and output size come from the stored size,
     * so 256 by 128 gives a 2:1 crop scaled to 256x128. The crop is asked to return the bitmap in
     * the "data" extra and also to write into the same URI; onActivityResult tries the extra first
     * and the file second.
     */
    protected void   requestCropImage(Uri uri) {
        //剪裁操作
        try{
            // This crop action is not part of the public SDK, so on devices with no app that
            // handles it the start call throws and reaches the catch below.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");

            //设置剪裁参数
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", m_outputImageWidth);
            intent.putExtra("aspectY", m_outputImageHeight);

            intent.putExtra("outputX", m_outputImageWidth);
            intent.putExtra("outputY", m_outputImageHeight);

            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
        } catch (Exception e) {
            Log.e(LOG_SCHEME, "error: requestCropImage", e);

            // A failed result is reported here, which also finishes the activity.
            Toast.makeText(this, "crop image not supported", Toast.LENGTH_SHORT).show();
            notifyImageImportResult(false, "");
        }
    }

    /**
     * Replaces the file with the bitmap encoded as JPEG at quality 100. Returns false on any
     * exception, including a null bitmap, whose compress call throws.
     */
    protected boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            if ( file.exists()) {
                file.delete();
            }

            file.createNewFile();

            FileOutputStream stream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();

            return true;

        } catch (Exception e) {
            Log.e(LOG_SCHEME, String.format("saveBitmapToFile failed : %s", filePath));

            return false;
        }
    }

    /**
     * Decodes the image behind uri through the content resolver and, as a side effect, writes it
     * back to the temp file. Returns null when decoding fails.
     */
    protected Bitmap loadBitmapByUri(Uri uri) {

        Bitmap bitmap = null;
        try{

            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            saveBitmapToFile(bitmap, getTempOutputFilePath());

        }catch (Exception e) {

            Log.e(LOG_SCHEME, "ERROR: loadBitmapByUri");

        }

        return bitmap;

    }

    /**
     * Streams srcUri into desPath in 1 KB chunks until read returns -1. Errors are only logged, so
     * the caller goes on to crop whatever the temp file holds.
     */
    protected void   copyUriToFile(Uri srcUri, String desPath) {
        try {

            File file = new File(desPath);
            if( file.exists() ) {
                file.delete();
            }

            InputStream  input  = getContentResolver().openInputStream(srcUri);
            FileOutputStream   output = new FileOutputStream(desPath);

            byte[]  buffer = new byte[1024];
            int count;
            while (true) {

                count = input.read(buffer);
                if ( count == -1 ) { break; }
                output.write(buffer, 0, count);

            }

            input.close();
            output.flush();
            output.close();

        } catch (Exception e) {

            Log.e(LOG_SCHEME, "ERROR: copyUriToFile", e);

        }
    }

    /**
     * Reports the outcome once and ends the activity. If a Unity activity exists, it calls the
     * configured GameObject method with imagePath, which is empty on failure. If none exists, a
     * failure just finishes. A success reads the image and posts it to m_url on a new thread,
     * which finishes the activity itself; that is why needFinish is cleared.
     */
    protected void   notifyImageImportResult(boolean isSuccess, final String imagePath) {

        if ( m_requestProcessed ) { return; }

        boolean     needFinish      = true;

        // send message to Unity
        Log.e(LOG_SCHEME,  UnityPlayer.currentActivity == null ? "current activity is null" : "current activity is not null");

        if ( UnityPlayer.currentActivity == null ) {

            //如果没有unity activity的存在
            if(isSuccess) {
                // the upload thread finishes the activity itself
                needFinish = false;
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {

                            //没有unity activity
                            //发送{成功}消息给Server
                            HashMap<String, String> my_mapString = new HashMap<String, String>();
                            // Text form fields for the upload: the caller's token plus fixed class
                            // and method names.
                            my_mapString.put("token", m_token);
                            my_mapString.put("class", "Callback");
                            my_mapString.put("method", "uploadIcon");

                            // read binary data
                            File  f = new File(imagePath);
                            FileInputStream     inputStream = new FileInputStream(f);
                            // available() on a local file stream gives the bytes left to read,
                            // which sizes the buffer to the whole file.
                            byte[]  binaryData = new byte[inputStream.available()];
                            inputStream.read(binaryData, 0, inputStream.available());
                            inputStream.close();

                            HashMap<String, byte[]>     my_binaryData = new HashMap<String, byte[]>();
                            my_binaryData.put("icon", binaryData);

                            // doHttpPost only logs upload errors; finish still runs in the finally
                            // block.
                            doHttpPost(m_url, my_mapString, my_binaryData);

                        } catch (Exception e) {
                            Log.d(LOG_SCHEME, "error: notifyImageImportResult|run", e);
                        } finally {

                            finish();
                        }
                    }
                }).start();
            }
        }else{

            try {
                // The receiver sees only the path string, so a non-empty path is the only sign of
                // success; isSuccess is not sent.
                UnityPlayer.UnitySendMessage(m_callbackGameObjectName, m_callbackFunctionName, imagePath);

            } catch (Exception e) {
                Log.e(LOG_SCHEME, "UnitPlayer.UnitSendMessage Error", e);
            }

        }

        // finish
        if (needFinish) {
            finish();
        }

        m_requestProcessed = true;
    }

    /**
     * Moves the chain on after each launched screen returns. Capture and pick both lead to a crop
     * of the temp file, and the crop result is saved and reported. A non-OK result, such as
     * backing out of any step, reports failure. So does any exception, for example a pick result
     * with null data.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // the request succeeded
        if ( resultCode == RESULT_OK ) {

            try {

                // the captured image was saved in the temp output file
                if ( requestCode == REQUEST_CODE_IMAGE_CAPTURE ) {
                    // The camera wrote into the temp file given as EXTRA_OUTPUT, so the same
                    // file's URI goes to the crop.
                    Uri uri = getTempOutputUri();

                    Log.d(LOG_SCHEME, "REQUEST_CODE_IMAGE_CAPTURE RESULT_OK");

                    requestCropImage(uri);

                }

                // copy the image picked from album into the temp output file
                if ( requestCode == REQUEST_CODE_IMAGE_PICK ) {

                    // Copying into the temp file lets the crop work on the provider URI of that
                    // file, as on the camera path, instead of the gallery's URI.
                    copyUriToFile(data.getData(), getTempOutputFilePath());

                    Log.d(LOG_SCHEME, "REQUEST_CODE_PICK_PHOTO RESULT_OK");

                    requestCropImage(getTempOutputUri());

                }

                //剪裁图片
                if ( requestCode == REQUEST_CODE_IMAGE_CROP ) {

                    // Takes the bitmap from the "data" extra if the crop app returned one; a null
                    // intent or a missing extra is caught and leaves photo null.
                    Bitmap photo = null;

                    try {
                        Bundle extra = data.getExtras();
                        photo = (Bitmap) (extra.get("data"));
                    } catch ( Exception e ) {
                        // fall back to the cropped file below
                    }

                    if ( photo == null ) {
                        try {
                            // Otherwise decodes what the crop wrote to the temp file. If both
                            // fail, photo stays null, saveBitmapToFile returns false and failure
                            // is reported with an empty path.
                            photo = loadBitmapByUri(getTempOutputUri());
                        } catch ( Exception e ) {
                            // keep going without a bitmap
                        }
                    }

                    // Writes the final image to temp.jpg, which is then reported as the result
                    // path when the write succeeds.
                    boolean saved = saveBitmapToFile(photo, getTempOutputFilePath());

                    notifyImageImportResult(saved, saved ? getTempOutputFilePath() : "");

                }

            } catch (Exception e ) {

                Log.e(LOG_SCHEME, "error: onActivityResult", e);

                notifyImageImportResult(false, "");

            }

        }else {

            notifyImageImportResult(false, "");

        }

    }

    /**
     * Sends a hand-built multipart/form-data POST with the fixed boundary "boundary". Each string
     * field becomes a text/plain part. Each byte array becomes an octet-stream part with filename
     * key plus ".dat". The closing delimiter comes last. Part order follows HashMap iteration,
     * which is unspecified. Errors are only logged and nothing is returned.
     */
    protected void doHttpPost(String actionUrl,
                              HashMap<String, String> allStringParameters,
                              HashMap<String, byte[]> allBinaryParameters) {

        try {
            final String BOUNDARY = "boundary";

            // A null or malformed URL throws here and reaches the outer handler before any
            // connection exists.
            URL url = new URL(actionUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.addRequestProperty("Content-Type","multipart/form-data; boundary=\"" + BOUNDARY + "\"");

                // write data
                OutputStream outputStream = connection.getOutputStream();

                // 1st - string parameters
                StringBuffer sb = new StringBuffer();
                for (Map.Entry<String, String> param : allStringParameters.entrySet() )
                {
                    // Example for the token field: "--boundary", the two header lines, an empty
                    // line, the token value, then CRLF.
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Type: text/plain; charset=\"utf-8\"\r\n");
                    sb.append("Content-disposition: form-data; name=\"");
                    sb.append(param.getKey());
                    sb.append("\"\r\n\r\n");

                    sb.append(param.getValue());
                    sb.append("\r\n");
                }
                // getBytes uses the platform default charset, which is UTF-8 on Android and so
                // matches the charset each part declares.
                outputStream.write(sb.toString().getBytes());

                // 2nd - binary parameters
                for (Map.Entry<String, byte[]> param : allBinaryParameters.entrySet()) {

                    // The same buffer is reused, so it is emptied before each binary part header.
                    sb.delete(0, sb.length());
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");

                    sb.append("Content-Type: application/octet-stream\r\n");
                    sb.append("Content-disposition: form-data; name=\"");
                    sb.append(param.getKey());
                    sb.append("\"");

                    sb.append("; filename=\"");
                    sb.append(param.getKey());
                    sb.append(".dat\"");

                    sb.append("\r\n\r\n");

                    outputStream.write(sb.toString().getBytes());
                    // The raw bytes follow the header directly; the CRLF after them ends the part
                    // before the next delimiter.
                    outputStream.write(param.getValue());
                    outputStream.write("\r\n".getBytes());

                }

                // 3rd - end boundary
                sb.delete(0, sb.length());

                // The delimiter with two trailing dashes marks the end of the body.
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("--\r\n");
                outputStream.write(sb.toString().getBytes());

                outputStream.flush();
                outputStream.close();

                // Reading the response completes the exchange; only the status message is logged
                // and the body is never read.
                String  responseMessage = connection.getResponseMessage();

                Log.d(LOG_SCHEME, "response code: " + responseMessage);
            }
            catch (Exception e) {
                Log.d(LOG_SCHEME, "error: doHttpPost|connect", e);
            }
            finally {
                // Releases the connection whether writing succeeded or not.
                connection.disconnect();
            }
        }
        catch (Exception e) {
            Log.d(LOG_SCHEME, "error: doHttpPost", e);
        }

    }

    /**
     * Consumes the back key so it does not close the screen mid-flow; every other key returns
     * false without calling the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

}
