/*
 * Checks the RUM module's event path to StubBackend's /rum/log route, where CoreRoutes keeps each
 * body as a line prefixed "/rum/log demo.rum ". callApi runs an enabled module's method by its
 * "Module.method" name and answers other names with ReflectionError. With the served sample rate
 * 0, only white-listed services get through until the sampler is initialized with rate 1. flush
 * sends what is queued, and each upload carries its event count in num.
 */
package com.obterex.sdk.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.host.backend.CoreRoutes;
import com.obterex.sdk.ObterexSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RumJobTest {

    /**
     * Fills the keys the bundle form of the trace reads: the status as a string, the latency as an
     * int.
     */
    private static Bundle service(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("rumServiceName", name);
        bundle.putString("rumServiceUrl", "https://game.example/" + name);
        bundle.putString("rumHttpStatus", "200");
        bundle.putInt("rumRequestLatency", 120);
        return bundle;
    }

    /**
     * Returns the first RUM line containing the text, or null; iteration holds the list's own lock
     * so lines added meanwhile cannot break it.
     */
    private static String rumLine(String text) {
        synchronized (CoreRoutes.logs()) {
            for (String line : CoreRoutes.logs()) {
                if (line.startsWith("/rum/log demo.rum ") && line.contains(text)) return line;
            }
        }
        return null;
    }

    @Test
    public void callApiRunsAnEnabledModulesMethodAndRefusesOthers() throws Exception {
        HostSupport.start();
        // The form with explicit parameter types; load_config is on the white list, so it gets
        // through a sample rate of 0.
        ObterexSdk.callApi("Rum.traceServiceMonitoringWithBundle", new Class[]{Bundle.class}, service("load_config"));
        HostSupport.waitFor("\"service_name\":\"load_config\"", 5000);
        assertTrue(rumLine("\"service_name\":\"load_config\"") != null);

        // Notice is not enabled, so the direct call returns null.
        assertNull(ObterexSdk.callApi("Notice.open", new Class[]{Bundle.class}, new Bundle()));
        // a module that is not enabled, an enabled one without a (Bundle, ObterexCallback) method, a bad name
        for (String api : new String[]{"Notice.open", "Rum.noSuchApi", "Rum"}) {
            // The console form passes an empty JSON bundle and a callback printed as [cb], and
            // each refused name answers through it.
            String out = HostSupport.run("com.obterex.sdk.ObterexSdk.callApi " + api + " {} cb");
            assertTrue(out, out.contains("[cb] onError[ReflectionError]"));
        }
    }

    @Test
    public void serviceTracesPassTheSamplerOnlyWhenItsListsLetThemThrough() throws Exception {
        HostSupport.start();
        ObterexRum rum = ObterexRum.getInstance();
        // config: sample_rate 0, service white list [load_config, login]
        rum.traceServiceMonitoring("shop", "https://game.example/shop", "200", 80, 10, 20);
        rum.traceServiceMonitoring("login", "https://game.example/login", "200", 90, 10, 20);
        HostSupport.waitFor("\"service_name\":\"login\"", 5000);
        // settle gives a dropped shop event the time it would need to appear, so its absence is
        // meaningful.
        HostSupport.settle(300);
        assertNull(rumLine("\"service_name\":\"shop\""));
        // Strips the line prefix to parse the event body as JSON.
        JSONObject login = new JSONObject(rumLine("\"service_name\":\"login\"").substring("/rum/log demo.rum ".length()));
        assertEquals("service_monitoring", login.getString("event"));
        assertEquals("1001", login.getString("app_id"));
        // The latency argument 90 is reported as http_latency.
        assertEquals(90, login.getJSONObject("properties").getInt("http_latency"));

        // with sample rate 1 the same service is sent
        RumSampler.getInstance().initialize(new JSONObject("{\"sample_rate\":1}"));
        rum.traceServiceMonitoring("shop", "https://game.example/shop", "200", 80, 10, 20);
        HostSupport.waitFor("\"service_name\":\"shop\"", 5000);
    }

    @Test
    public void flushSendsTheQueuedEventsOnce() throws Exception {
        HostSupport.start();
        // a queue that holds up to ten events before it sends them by itself
        HostSupport.run("com.obterex.sdk.rum.ObterexRum.getInstance().setRUMDefaultConfig x 1001 demo-rum-key demo.rum 1 ${backend}/rum/log 10");
        ObterexRum rum = ObterexRum.getInstance();
        rum.traceServiceMonitoring("login", "https://game.example/login", "200", 91, 10, 20);
        rum.traceServiceMonitoring("login", "https://game.example/login", "200", 92, 10, 20);
        // This flush sends the two queued events as one upload with num 2, and the next flush
        // sends only the event added after it, num 1, so flushed events are not sent again.
        rum.flush();
        HostSupport.waitFor("[backend] POST /rum/log", 5000);
        rum.traceServiceMonitoring("login", "https://game.example/login", "200", 93, 10, 20);
        rum.flush();
        HostSupport.waitFor("\"http_latency\":93", 5000);
        HostSupport.settle(300);

        List<StubBackend.Request> uploads = StubBackend.received("/rum/log");
        assertEquals("2", uploads.get(uploads.size() - 2).param("num"));
        assertEquals("1", uploads.get(uploads.size() - 1).param("num"));
    }
}
