/*
 * Runs console lines against a started host and checks what the host and the SDK print back: the
 * album save under a denied and then an allowed permission, a gallery pick answered by the picker
 * and the crop app, an email player restored from the account data the backend wrote to a file,
 * and a game-scheme link. Every step goes through line(), which marks the output, runs one line,
 * lets the host idle and returns only the text printed since the mark. Each assertion therefore
 * sees the answer to one step alone.
 */
package com.obterex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import com.obterex.host.backend.AccountRoutes;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/** The start's system part: the permission dialog's answers, other apps' results, kept passport data, the game's link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSystemTest {

    /**
     * Prefix for console lines that call the tools bridge's static methods; the method name and
     * its space-separated arguments follow the dot.
     */
    private static final String TOOLS = "com.lorlabex.tools.unity.UnityBridge.";
    /**
     * Prefix for console lines that call methods on the account singleton, used the same way as
     * TOOLS.
     */
    private static final String ACCOUNT = "com.obterex.sdk.account.ObterexAccount.getInstance().";

    /** A console line, then the system's part for a while; what both printed. */
    private static String line(String line) throws Exception {
        // Marking first means since() below holds only this line's output, not earlier steps'.
        HostSupport.mark();
        HostSupport.console().exec(line);
        // Gives queued work up to 1000 ms, so answers posted back by the host land in this step's
        // output.
        HostConsole.idle(HostSupport.console(), 1000);
        return HostSupport.since();
    }

    @Test
    public void savingToTheAlbumFailsWhenThePermissionIsDeniedAndSavesWhenAllowed() throws Exception {
        HostActivity activity = HostSupport.start();
        String picture = new File("stubs/data/host/pictures/sky.png").getAbsolutePath();
        // Names Tools as the object that receives the callbacks, which is why later answers print
        // as Tools.<callback>.
        line(TOOLS + "setGameObject Tools");
        // With no permission granted yet, the save starts the permission request instead of
        // saving.
        assertTrue(line(TOOLS + "savePicture2Album " + picture).contains("[host] started Intent { act=android.content.pm.action.REQUEST_PERMISSIONS"));
        // Denying answers the pending save with code 1 and nothing is written.
        assertTrue(line("deny").contains("Tools.nativeKGToolsSavePictureCallback {\"code\":1,\"message\":\"no permission\"}"));
        // The second save asks for the permission again; the answer below decides it.
        line(TOOLS + "savePicture2Album " + picture);
        assertTrue(line("allow").contains("Tools.nativeKGToolsSavePictureCallback {\"code\":0,\"message\":\"success\"}"));
        // After the allowed save, the media store row with id 4 must exist and record the same
        // size as the source file.
        try (Cursor saved = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.SIZE}, "_id=4", null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals(new File(picture).length(), saved.getLong(0));
        }
    }

    @Test
    public void selectPictureAnswersThePicturePickedInTheGallery() throws Exception {
        HostSupport.start();
        line(TOOLS + "setGameObject Tools");
        // Asks for a 64 by 48 picture, the size the decoded result is checked against below.
        line(TOOLS + "selectPicture 0 64 48");
        line("click OK");
        // The gallery pick intent is started only after the dialog is confirmed and the permission
        // allowed.
        assertTrue(line("allow").contains("[host] started Intent { act=android.intent.action.PICK"));
        // Answers the pick with a media URI; the next result answers the crop.
        line("result OK content://media/external/images/media/3");
        String out = line("result OK");
        // The path is the first word after the callback name: "Tools.nativeKGToolsCallback " is 28
        // characters, so the substring starts just past its space.
        String path = out.substring(out.indexOf("Tools.nativeKGToolsCallback ") + 28).trim().split("\\s")[0];
        // the picked sky, cropped by the device's crop app to the size asked for
        Bitmap sky = BitmapFactory.decodeFile(path);
        assertEquals(64, sky.getWidth());
        assertEquals(48, sky.getHeight());
        // Samples the centre pixel, (32, 24) for 64 by 48, and expects a strongly blue, weakly red
        // colour; the hex form of the pixel is the failure message.
        assertTrue(Integer.toHexString(sky.getPixel(32, 24)), Color.blue(sky.getPixel(32, 24)) > 200 && Color.red(sky.getPixel(32, 24)) < 120);
    }

    @Test
    public void anEmailPlayerIsRestoredAfterTheBackendStartsAgainFromItsKeptData() throws Exception {
        HostSupport.start();
        // The temp file is deleted right away, so only its path is kept and no file exists there
        // when keep is first called.
        Path kept = Files.createTempFile("passport", ".json");
        Files.delete(kept);
        // Points the backend's kept account data at that path before the player registers.
        AccountRoutes.keep(kept);
        line(ACCOUNT + "setDelegate d");
        line(ACCOUNT + "openSession");
        line(ACCOUNT + "login");
        line("click fp__account_login_email_clickable");
        line("click fp__account_register_clickable");
        line("type fp__account_register_email_input kept@example.com");
        line("type fp__account_register_password_input secret1");
        assertTrue(line("click fp__account_register_button").contains("[d] onLoginSuccess"));
        String fpid = ObterexAccount.getInstance().getSession().getFpid();

        // the backend starts again: it reads what it kept; the game's next start logs the player in by token
        for (String key : new String[]{"account.accounts", "account.devices", "account.tokens"}) {
            ((Map<?, ?>) StubBackend.STORE.get(key)).clear();
        }
        // Calling keep again on the same path, once the three maps are emptied, refills them from
        // the file alone.
        AccountRoutes.keep(kept);
        // A closed session makes openSession below act as a fresh game start that still holds the
        // cached token.
        ObterexAccount.getInstance().getSession().setState(ObterexSession.State.Closed);
        String out = line(ACCOUNT + "openSession");
        // The same fpid proves the player came back from the kept data, and no logout may come
        // first.
        assertTrue(out, out.contains("[d] onLoginSuccess[{fpid=" + fpid));
        assertFalse(out, out.contains("onLogout"));
        assertEquals("kept@example.com", ObterexAccount.getInstance().getSession().getEmail());
    }

    @Test
    public void aLinkWithTheGamesSchemeReachesTheDeepLinkListener() throws Exception {
        HostActivity activity = HostSupport.start();
        // Registers a listener named deeplink, so its callbacks print under [deeplink].
        line("com.obterex.sdk.ObterexSdk.registerDeepLinkURLListener deeplink");
        assertTrue(line("open kingofavalon://gift?code=42").contains("[deeplink] OnReceiveDeepLinkURL[kingofavalon://gift?code=42]"));
        // After the link is handled, the console's top activity must still be the host activity.
        assertEquals(activity, HostSupport.console().top());
    }
}
