/*
 * Checks that the host start enables and initializes the caffeine module from the served config.
 * It then clears the initialized flag and reruns initialize with an adapter the module cannot
 * load. That leaves the module uninitialized and logs a failure under the module's tag, so the
 * false checked afterwards comes only from the failed call.
 */
package com.obterex.sdk.caffeine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.host.HostSupport;
import com.obterex.sdk.ObterexSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CaffeineJobTest {

    @Test
    public void initializesFromTheServedConfigAndLogsAnAdapterThatDoesNotExist() throws Exception {
        HostSupport.start();
        ObterexCaffeine caffeine = ObterexCaffeine.getInstance();
        assertTrue(ObterexSdk.isModuleEnabled("caffeine"));
        assertTrue(caffeine.isModuleInitialized());

        caffeine.setModuleInitialized(false);
        caffeine.initialize(new JSONObject("{\"adapters\":[\"Firebase\"],\"firebase\":{}}"));
        assertFalse(caffeine.isModuleInitialized());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ObterexCaffeine")) {
            // The |= keeps logged true once any item under the tag matches, and equals needs the
            // exact message, so a message with extra text would not count.
            logged |= item.msg.equals("Caffeine module initialize failed");
        }
        assertTrue(logged);
    }
}
