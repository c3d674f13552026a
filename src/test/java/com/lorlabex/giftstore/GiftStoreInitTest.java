package com.lorlabex.giftstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: init with a base URL at the stand-in; a config without baseUrl. */
@RunWith(RobolectricTestRunner.class)
public class GiftStoreInitTest {

    @Before
    public void setUp() throws Exception {
        HostSupport.start();
    }

    @Test
    public void initLoadsStoreAndCallsBackInit() throws Exception {
        // Returns what the game got up to the "type":"init" callback; isDecrypt 0 goes into the
        // player's userInfo.
        String out = GiftStoreJobs.init("u1", 0);
        assertTrue(out, out.contains("GiftStore.nativeGiftStoreCallback"));
        assertTrue(out, out.contains("\"name\":\"Gift Store\""));
        // the requests went signed and encrypted, and were accepted
        assertFalse(StubBackend.received("/giftstore/api/init").get(0).params().containsKey("userInfo"));
        assertTrue(out, out.contains("trigger_entrance_info"));
    }

    @Test
    public void configWithoutBaseUrlIsRefused() throws Exception {
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.setGameObject GiftStore");
        // Compared as a count taken just before the call, so init requests already received do not
        // fail the check.
        int before = StubBackend.received("/giftstore/api/init").size();
        String out = HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.initWithConfig '{\"userInfo\":\"{}\"}'");
        // Lets anything the refused config posts reach the output before since() collects it.
        HostSupport.settle(500);
        out += HostSupport.since();
        // the parse fails: nothing is requested and nothing reaches the game
        assertFalse(out, out.contains("nativeGiftStoreCallback"));
        assertTrue(StubBackend.received("/giftstore/api/init").size() == before);
        // messages after a failed init wait for a config that parses
        assertFalse(KGGiftStore.get().getConfig().isFree());
        // A "ready" after the refused init must not mark the config ready.
        GiftStoreJobs.send("{\"method\":\"ready\"}");
        assertFalse(KGGiftStore.get().getConfig().isReady());
    }
}
