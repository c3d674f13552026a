/*
 * Robolectric tests of FPDeviceFinger. initDeviceFinger is sent as a console line with a config
 * whose private host is on the backend, plus a tag word that prefixes each callback line printed.
 * The first test gets a token and a device id, finds the id stored in shared preferences and sees
 * both replayed to a callback registered later. The second starts with an id already stored.
 */
package com.obterex.device.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceFingerJobTest {

    private static final String INIT = "com.obterex.device.fingerprint.FPDeviceFinger.initDeviceFinger ";

    @Test
    public void theSdkTokenIsExchangedForADeviceIdThatIsStored() throws Exception {
        HostActivity activity = HostSupport.start();
        HostSupport.run(INIT + "{\"smOrganization\":\"demo-org\",\"smAppId\":\"demo-sm-app\",\"smPublicKey\":\"pk\",\"smPrivateHost\":\"${backend}/sm\"} finger");
        String out = HostSupport.waitFor("[finger] onDeviceId[fp", 5000);
        assertTrue(out, out.contains("[finger] onDeviceToken[B"));
        // 20 is the length of "[finger] onDeviceId[", so start points at the id's first character.
        int start = out.indexOf("[finger] onDeviceId[") + 20;
        String id = out.substring(start, out.indexOf("]", start));
        assertEquals(id, FunSPref.getStr(activity, "fp_device_id_sp"));

        // a callback registered later hears both values at once
        out = HostSupport.run("com.obterex.device.fingerprint.FPDeviceFinger.registerCallback late");
        assertTrue(out, out.contains("[late] onDeviceId[" + id + "]"));
        assertTrue(out, out.contains("[late] onDeviceToken[B"));
    }

    @Test
    public void aStoredIdIsDeliveredAtOnceAndARefusedProfileGivesNoToken() throws Exception {
        HostActivity activity = HostSupport.start();
        FunSPref.putStr(activity, "fp_device_id_sp", "fp-stored");
        // Another organization and no public key are sent, yet the stored id comes back at once.
        String out = HostSupport.run(INIT + "{\"smOrganization\":\"other-org\",\"smAppId\":\"demo-sm-app\",\"smPrivateHost\":\"${backend}/sm\"} again");
        assertTrue(out, out.contains("[again] onDeviceId[fp-stored]"));
        HostSupport.settle(500);
        // Half a second later, no token line has been printed for this tag.
        assertFalse(HostSupport.since().contains("[again] onDeviceToken"));
    }
}
