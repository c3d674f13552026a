/*
 * Checks that BI calls reach the log server: wrapper calls through console lines, SDK login and
 * payment calls, and the module's own event cache. The server's received lines are read from
 * CoreRoutes.logs(), each held as "/bi/log <tag> <body>", while requests to /bi/log are read from
 * the backend's received list. Each test waits for the backend's "[bi-log] tag=..." print before
 * it reads, because uploads happen asynchronously.
 */
package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.host.backend.CoreRoutes;
import com.obterex.sdk.ObterexSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class BiJobTest {

    private static final String BI = "com.obterex.sdk.unity3d.ObterexBiWrapper.";

    /** The first log line received under tag that holds text. */
    private static String line(String tag, String text) {
        // With tag demo.custom the prefix is "/bi/log demo.custom ", and the return value is the
        // body after it.
        String prefix = "/bi/log " + tag + " ";
        // Iterates while holding the list's monitor, so appends synchronized on the same list
        // can't change it mid-loop.
        synchronized (CoreRoutes.logs()) {
            for (String line : CoreRoutes.logs()) {
                if (line.startsWith(prefix) && line.contains(text)) return line.substring(prefix.length());
            }
        }
        // A missing line fails the test and shows every received line.
        throw new AssertionError("no " + tag + " line with " + text + " in " + CoreRoutes.logs());
    }

    @Test
    public void wrapperCallsReachTheLogServerUnderTheirTagsWithTheExtendedProperties() throws Exception {
        HostSupport.start();
        // Initializes the SDK with is_bi_actionLog_report set to true.
        HostSupport.run("com.obterex.sdk.ObterexSdk.obterexSDKInit '{\"is_bi_actionLog_report\":true}' null");

        // server_zone eu becomes an extended property, expected in the properties of both the
        // event and the action below.
        HostSupport.run(BI + "addExtendProperties server_zone eu");
        HostSupport.run(BI + "traceEvent level_up '{\"level\":5}'");
        HostSupport.waitFor("[bi-log] tag=demo.custom", 5000);
        // A custom event is sent under the app tag demo plus custom, as JSON holding its name and
        // properties.
        JSONObject event = new JSONObject(line("demo.custom", "level_up"));
        assertEquals("level_up", event.getString("event"));
        assertEquals(5, event.getJSONObject("properties").getInt("level"));
        assertEquals("eu", event.getJSONObject("properties").getString("server_zone"));
        // the manifest's versionName and versionCode
        assertEquals("1.0.1", event.getJSONObject("properties").getString("app_version"));

        HostSupport.run(BI + "traceAction open_shop '{\"from\":\"city\"}'");
        HostSupport.waitFor("[bi-log] tag=demo.action", 5000);
        JSONObject action = new JSONObject(line("demo.action", "open_shop"));
        // An action carries its name as action_name and its own JSON under ext, with the extended
        // properties beside it.
        assertEquals("open_shop", action.getString("action_name"));
        assertEquals("city", action.getJSONObject("ext").getString("from"));
        assertEquals("eu", action.getJSONObject("properties").getString("server_zone"));

        HostSupport.run(BI + "traceLog 'game log line'");
        HostSupport.waitFor("[bi-log] tag=demo.game", 5000);
        // traceLog sends the raw text as the whole body under demo.game.
        assertEquals("game log line", line("demo.game", "game log line"));

        HostSupport.run(BI + "traceLogWithTag err '{\"code\":7}'");
        HostSupport.waitFor("[bi-log] tag=demo.err", 5000);
        // traceLogWithTag appends its tag to the app tag, err giving demo.err, and sends the JSON
        // as given.
        assertEquals("{\"code\":7}", line("demo.err", "code"));

        // each upload is signed (the stand-in refuses others) and counts its lines
        for (StubBackend.Request req : StubBackend.received("/bi/log")) {
            // The timestamp parameter must be all digits.
            assertTrue(req.query, req.param("timestamp").matches("\\d+"));
            // num must equal the number of newline-separated lines in the body.
            assertEquals(req.text().split("\n").length, Integer.parseInt(req.param("num")));
        }
        // No refusal may be printed.
        assertTrue(!HostSupport.since().contains("refused"));
    }

    @Test
    public void loginAndPaymentReachBiAsCoreAndFinanceEvents() throws Exception {
        HostSupport.start();
        HostSupport.run("com.obterex.sdk.ObterexSdk.logUserLogin p1");
        HostSupport.waitFor("[bi-log] tag=demo.core", 5000);
        // line() throws when no session_start event arrived under demo.core, so this call is the
        // assertion.
        line("demo.core", "\"event\":\"session_start\"");

        // The arguments are o-1, gems_100 and USD, followed by a JSON with the real amount and
        // currency.
        HostSupport.run("com.obterex.sdk.ObterexSdk.logPayment o-1 gems_100 USD '{\"real_amount\":\"0.99\",\"real_currency\":\"USD\"}'");
        HostSupport.waitFor("[bi-log] tag=demo.finance", 5000);
        JSONObject finance = new JSONObject(line("demo.finance", "o-1"));
        assertEquals("payment", finance.getString("event"));
        // The amount comes from real_amount, 0.99, and transaction_id from the second argument,
        // gems_100.
        assertEquals("0.99", finance.getJSONObject("properties").getString("amount"));
        assertEquals("gems_100", finance.getJSONObject("properties").getString("transaction_id"));
        // o-1 must show up as iap_product_id in the output.
        HostSupport.waitFor("\"iap_product_id\":\"o-1\"", 5000);
    }

    @Test
    public void eventsWaitForTheCacheThresholdAndAPauseKeepsThemForTheNextResume() throws Exception {
        HostSupport.start();
        // the start's Google client finds no Play services here: its failure report is sent before the queue below
        for (int i = 0; i < 100 && !HostSupport.since().contains("{\"event\":\"sdk_log\""); i++) HostSupport.settle(20);
        ObterexBi bi = ObterexBi.getInstance();
        // Clearing the initialized flag and the app tag lets initialize below run again with a
        // cache threshold of 3.
        bi.setModuleInitialized(false);
        ObterexSdk.biAppTag = null;
        bi.initialize(new JSONObject("{\"bi_app_tag\":\"demo\",\"bi_app_key\":\"demo-bi-key\",\"data_version\":\"1\","
                + "\"log_server_url\":\"" + StubBackend.baseUrl() + "/bi/log\",\"cache_threshold\":3}"));
        bi.traceEvent("queued_a", new JSONObject());
        bi.traceEvent("queued_b", new JSONObject());
        bi.onPause();
        bi.onResume();
        HostSupport.settle(500);
        // Two events stay under the threshold of 3, and the pause and resume send nothing.
        assertNull(upload("queued_a"));

        bi.traceEvent("queued_c", new JSONObject());
        // The third event reaches the threshold, so all three go in one upload with num=3.
        HostSupport.waitFor("[bi-log] tag=demo.custom num=3", 5000);
        StubBackend.Request upload = upload("queued_c");
        assertEquals("3", upload.param("num"));
        assertTrue(upload.text().contains("\"event\":\"queued_a\"") && upload.text().contains("\"event\":\"queued_b\""));
    }

    /**
     * Returns the first /bi/log request whose body holds an event with that name, or null when
     * none does.
     */
    private static StubBackend.Request upload(String event) {
        for (StubBackend.Request req : StubBackend.received("/bi/log")) {
            if (req.text().contains("\"event\":\"" + event + "\"")) return req;
        }
        return null;
    }
}
