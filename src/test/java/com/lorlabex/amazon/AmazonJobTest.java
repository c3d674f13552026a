/*
 * Checks the Amazon sign-in that a game starts through its bridge: amazonAuth opens a dialog, and
 * each button answers the game object named with setGameObject through nativeKGAmazonCallback. On
 * allow, the callback carries errorCode 0, the name typed in the dialog and an access token. On
 * cancel it carries errorCode -1 and no token. The clock moves ahead 2 s before each call so
 * neither tap is dropped as too close to the previous one.
 */
package com.lorlabex.amazon;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AmazonJobTest {

    @Test
    public void amazonAuthAnswersTheGameObjectOnAllowAndOnCancel() throws Exception {
        HostActivity activity = HostSupport.start();
        // the game's activity forwards its onCreate, as the host must
        KGAmazon.getInstance().onCreate(activity);
        // Names AmazonGO as the game object that receives the callbacks.
        HostSupport.run("com.lorlabex.amazon.UnityBridge.setGameObject AmazonGO");
        // taps closer than 1.5 s to the last one are dropped
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        HostSupport.run("com.lorlabex.amazon.UnityBridge.amazonAuth");
        // The latest dialog is the one the amazonAuth call just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Jane Doe");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String out = HostSupport.waitFor("nativeKGAmazonCallback", 3000);
        assertTrue(out, out.contains("\"errorCode\":0") && out.contains("\"userName\":\"Jane Doe\"") && out.contains("accessToken"));

        // A second 2 s step keeps this call outside the drop window of the first one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        HostSupport.run("com.lorlabex.amazon.UnityBridge.amazonAuth");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        out = HostSupport.waitFor("nativeKGAmazonCallback", 3000);
        assertTrue(out, out.contains("\"errorCode\":-1") && !out.contains("accessToken"));
    }
}
