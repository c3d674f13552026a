/*
 * Drives the crash-test activity through fpcrash deep links whose json query parameter, encrypted
 * with a public key, names an action and a token. The first test runs log, crash, anr and
 * crash_view in turn and checks each effect. The second shows that a reused token, a missing token
 * or a parameter that is not encrypted changes nothing. Effects posted to the main looper only
 * appear after its idle call.
 */
package com.obterex.sdk.crash.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lorlabex.tools.KGLog;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashLinkJobTest {

    /** The public half of the key pair whose private half Util decrypts the link's json with. */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8FcSFl7YRw43Gf25prdbdIyTnbTLOBD0UoNiVJilMXaKKZzgm+HB31hSH+2rLNvYiU5TSayOQLwPP7P24bJ/xrxF5Qkfit5q40umU7oJQLRvoC2VWB/wUS7kb6kDJZBu+B8ZuX22hN8qf6qIzCLWD4SfQQnaYej1Kf86fdmFumgLCbDr4FX+V4du11d0Fm62eVoJGpTFgXa5C6eWByf9JIATrb4O6iYGNxlxvGkHm5BPL8AtyzOCBulTHcCNWHJVMWiNzVsJs8RvsSPE5AA4XO4nF1+eJUrQwCNYSe/W0/7Tg/oqHB5qL6Dt184uJO3R0W30ZoRrLLXJuNYcI/36KwIDAQAB";

    /**
     * Strings starting with "{" are encrypted first, and anything else goes into the link as is,
     * so a test can pass a parameter that is not ciphertext; the activity is only created, and the
     * test relies on create to handle the link.
     */
    private static void open(String json) throws Exception {
        String param = json.startsWith("{") ? Util.encryptBuPublic(json, PUBLIC_KEY) : json;
        Uri link = new Uri.Builder().scheme("fpcrash").authority("com.obterex.kingofavalon")
                .appendQueryParameter("json", param).build();
        Robolectric.buildActivity(FPCrashActivity.class, new Intent(Intent.ACTION_VIEW, link)).create();
    }

    @Test
    public void linkRunsLogCrashAnrAndCrashViewOnceEach() throws Exception {
        HostActivity host = HostSupport.start();
        assertTrue(KGLog.isLogD());
        // The log action names a class and static method, here ObterexSdk.setDebugLog, and with
        // open false the debug flag checked above goes from true to false.
        open("{\"action\":\"log\",\"token\":\"t1\",\"class\":\"com.obterex.sdk.ObterexSdk\",\"method\":\"setDebugLog\",\"open\":false}");
        assertFalse(KGLog.isLogD());

        open("{\"action\":\"crash\",\"token\":\"t2\"}");
        // The crash is thrown from a task on the main looper, so it surfaces from idle rather than
        // from open.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("test crash success", crash.getMessage());

        open("{\"action\":\"anr\",\"token\":\"t3\"}");
        // the ANR task sleeps until interrupted; the interrupt ends it at once
        Thread.currentThread().interrupt();
        // The toast is shown once the interrupted task returns on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Triggered a test ANR", ShadowToast.getTextOfLatestToast());

        open("{\"action\":\"crash_view\",\"token\":\"t4\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.findViewById(R.id.fp__crash_test));
        // A fresh token with remove true takes the view away without an idle, so the removal
        // happens while the activity is created.
        open("{\"action\":\"crash_view\",\"token\":\"t5\",\"remove\":true}");
        assertNull(host.findViewById(R.id.fp__crash_test));
    }

    @Test
    public void linkThatFailsItsCheckDoesNothing() throws Exception {
        HostActivity host = HostSupport.start();
        open("{\"action\":\"crash_view\",\"token\":\"t1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Token t1 was already used, so this removal is refused.
        open("{\"action\":\"crash_view\",\"token\":\"t1\",\"remove\":true}");
        // A link with no token is refused as well.
        open("{\"action\":\"crash_view\",\"remove\":true}");
        // This does not start with "{", so it is sent without encryption with the key.
        open("bm90IGVuY3J5cHRlZA==");
        assertNotNull(host.findViewById(R.id.fp__crash_test));
    }
}
