package com.lorlabex.giftstore;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

/** Console lines the game's scripts send to the gift store, shared by the job tests. */
final class GiftStoreJobs {

    private GiftStoreJobs() {
    }

    /** setGameObject, then initWithConfig against the stand-in, and the game's "ready". */
    static void init(String gameUid, int isDecrypt) throws Exception {
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.setGameObject GiftStore");
        String userInfo = "{\\\"gameUid\\\":\\\"" + gameUid + "\\\",\\\"isDecrypt\\\":" + isDecrypt + ",\\\"lang\\\":\\\"en\\\"}";
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.initWithConfig '{\"baseUrl\":\"" + StubBackend.baseUrl()
                + "/giftstore/\",\"userInfo\":\"" + userInfo + "\"}'");
        send("{\"method\":\"setDefaultIapList\",\"parameters\":{\"iapConfig\":["
                + "{\"product_id\":\"com.koa.gift.499\",\"price\":\"4.99\",\"currency\":\"USD\",\"formattedPrice\":\"$4.99\"},"
                + "{\"product_id\":\"com.koa.gift.999\",\"price\":\"9.99\",\"currency\":\"USD\",\"formattedPrice\":\"$9.99\"},"
                + "{\"product_id\":\"com.koa.gift.199\",\"price\":\"1.99\",\"currency\":\"USD\",\"formattedPrice\":\"$1.99\"}]}}");
        send("{\"method\":\"ready\"}");
    }

    static String send(String json) throws Exception {
        return HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.sendMessageToSdk '" + json + "'");
    }
}
