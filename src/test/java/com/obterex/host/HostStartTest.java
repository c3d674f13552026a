package com.obterex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostStartTest {

    @Test
    public void startInstallsFromTheBackendThenFromTheCachedConfig() throws Exception {
        HostActivity activity = HostSupport.start();
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] install onSuccess"));
        assertTrue(ObterexSdk.isSdkInstalled());
        assertEquals(activity, KGTools.getActivity());
        assertEquals(activity, FunSdk.getActivity());
        assertEquals(activity, ContextUtils.getCurrentActivity());
        assertEquals("1.0", StubBackend.received("/api/config").get(0).param("game_version"));
        assertEquals("4.7.0", ObterexSdk.getVersionInfo(activity));

        // a second start answers from the cached config, even while the server refuses the game
        System.setProperty("host.app.key", "wrong-key");
        try {
            HostSupport.start();
        } finally {
            System.clearProperty("host.app.key");
        }
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] install onSuccess"));
    }

    @Test
    public void installWithAKeyTheServerRefusesReportsInvalidConfigRequestData() throws Exception {
        System.setProperty("host.app.key", "wrong-key");
        try {
            HostSupport.start();
        } finally {
            System.clearProperty("host.app.key");
        }
        assertTrue(HostSupport.since(), HostSupport.since().contains("[host] install onError InvalidConfigRequestData"));
    }

    @Test
    public void consoleShowsTheWindowAndGoesOnAfterABadCall() throws Exception {
        HostSupport.start();
        String tree = HostSupport.run("tree");
        assertTrue(tree, tree.contains("TextView \"game\""));
        assertTrue(HostSupport.run("com.obterex.NoSuchClass.call 1").contains("error: java.lang.ClassNotFoundException"));
        assertTrue(HostSupport.run("com.obterex.sdk.ObterexSdk.noSuchMethod").contains("error: java.lang.NoSuchMethodException"));
        assertTrue(HostSupport.run("com.obterex.sdk.ObterexSdk.isSdkInstalled").contains("=> true"));
        assertTrue(HostSupport.run("shot target/host-shot.png").contains("shot target/host-shot.png"));
    }
}
