package com.lorlabex.giftstore;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

/** Console lines the game's scripts send to the gift store, shared by the job tests. */
final class GiftStoreJobs {

    private GiftStoreJobs() {
    }

    /** setGameObject, initWithConfig against the stand-in and the game's "ready"; what the game got until init. */
    static String init(String gameUid, int isDecrypt) throws Exception {
        StringBuilder out = new StringBuilder();
        HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.setGameObject GiftStore");
        String userInfo = "{\\\"gameUid\\\":\\\"" + gameUid + "\\\",\\\"isDecrypt\\\":" + isDecrypt + ",\\\"lang\\\":\\\"en\\\"}";
        out.append(HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.initWithConfig '{\"baseUrl\":\"" + StubBackend.baseUrl()
                + "/giftstore/\",\"userInfo\":\"" + userInfo + "\"}'"));
        out.append(send("{\"method\":\"setDefaultIapList\",\"parameters\":{\"iapConfig\":["
                + "{\"product_id\":\"com.koa.gift.499\",\"price\":\"4.99\",\"currency\":\"USD\",\"formattedPrice\":\"$4.99\"},"
                + "{\"product_id\":\"com.koa.gift.999\",\"price\":\"9.99\",\"currency\":\"USD\",\"formattedPrice\":\"$9.99\"},"
                + "{\"product_id\":\"com.koa.gift.199\",\"price\":\"1.99\",\"currency\":\"USD\",\"formattedPrice\":\"$1.99\"}]}}"));
        out.append(send("{\"method\":\"ready\"}"));
        return out.indexOf("\"type\":\"init\"") >= 0 ? out.toString() : out + HostSupport.waitFor("\"type\":\"init\"", 15000);
    }

    static String send(String json) throws Exception {
        return HostSupport.run("com.lorlabex.giftstore.unity.UnityBridge.sendMessageToSdk '" + json + "'");
    }
}
