/*
 * Drives the image import activity through a photo capture and a crop, with the camera and crop
 * answers given by hand through Robolectric's activity shadow. Each test starts the host, clears
 * the FileProvider cache and grants the camera permission, then builds the activity from an intent
 * that names the target size, the receiving game object and function, an upload URL and a token.
 * With an engine activity set, the saved file's path is printed as Avatar.OnImageImported; with
 * none, the photo is posted to the URL instead. A canceled capture gives the callback an empty
 * argument.
 */
package com.obterex.kingofavalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageImportActivityTest {

    /**
     * The started host activity; it is the parent of each import intent and the engine activity
     * restored after the upload test.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = HostSupport.start();
        // FileProvider keeps each authority's roots in a static cache, and every test has new app folders
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The camera permission is granted up front, so the first started activity is the capture
        // itself, which takeAndCrop expects.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    private ImageImportActivity start(String url) {
        // The callback goes to Avatar.OnImageImported; url may be null, and the token t-1 shows up
        // in the backend's upload key.
        Intent intent = new Intent(host, ImageImportActivity.class)
                .putExtra("type", 0).putExtra("width", 64).putExtra("height", 64)
                .putExtra("gameobject", "Avatar").putExtra("function", "OnImageImported")
                .putExtra("url", url).putExtra("token", "t-1");
        // setup() runs the activity through create, start and resume, so it has already started
        // the capture when returned.
        return Robolectric.buildActivity(ImageImportActivity.class, intent).setup().get();
    }

    /** Takes the photo, then crops it, as the camera and the crop activity would answer. */
    private static void takeAndCrop(ImageImportActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Each getNextStartedActivityForResult takes the next started request, so the capture must
        // be read before the crop.
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // An OK capture with an empty intent makes the activity start the crop next.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The crop answer carries a filled 64 by 64 bitmap under the "data" extra, the size the
        // intent asks for.
        cropped.eraseColor(0xff3366cc);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    @Test
    public void aCroppedPhotoIsSavedAndItsPathSentToTheEngine() throws Exception {
        ImageImportActivity activity = start(null);
        HostSupport.mark();
        takeAndCrop(activity);
        String out = HostSupport.since();
        assertTrue(out, out.contains("Avatar.OnImageImported /"));
        // "Avatar.OnImageImported " is 23 characters, so the substring starts at the path, and the
        // first word is taken.
        String path = out.substring(out.indexOf("Avatar.OnImageImported ") + 23).trim().split("\\s")[0];
        // The photo must be written to image_import/temp.jpg and be non-empty.
        assertTrue(path, path.endsWith("image_import/temp.jpg") && new File(path).length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnEngineActivityThePhotoIsUploadedToTheUrl() throws Exception {
        // With no engine activity the import uploads instead of calling the engine; finally
        // restores the host so later tests see one again.
        UnityPlayer.currentActivity = null;
        try {
            ImageImportActivity activity = start(StubBackend.baseUrl() + "/upload/icon");
            takeAndCrop(activity);
            // The upload runs asynchronously, so the test waits up to 5000 ms for the backend's
            // 200 line.
            HostSupport.waitFor("[backend] POST /upload/icon -> 200", 5000);
            // The backend records the upload under a key ending with the intent's token.
            assertTrue(((Integer) StubBackend.STORE.get("upload.icon.t-1")) > 0);
        } finally {
            UnityPlayer.currentActivity = host;
        }
    }

    @Test
    public void aCanceledCaptureEndsTheImportWithoutAPath() throws Exception {
        ImageImportActivity activity = start(null);
        HostSupport.mark();
        ShadowActivity shadow = shadowOf(activity);
        // Cancels the capture itself; no crop is started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // An empty argument shows either as the callback name followed by a newline or as the last
        // text printed.
        assertTrue(HostSupport.since(), HostSupport.since().contains("Avatar.OnImageImported \n")
                || HostSupport.since().trim().endsWith("Avatar.OnImageImported"));
        assertTrue(activity.isFinishing());
    }
}
