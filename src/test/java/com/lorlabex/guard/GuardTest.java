/*
 * Checks the guard SDK bridge inside a host activity. setUp names the game object Guard and
 * initialises with a config whose private host is under the backend's /sm path. One test reads the
 * device-id callbacks and the answers to getSmDeviceId and smTrack. The other checks the captcha
 * results for the shown code, a wrong code, and an empty captchaId.
 */
package com.lorlabex.guard;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardTest {
    /**
     * Ends with a dot, so a method name and its arguments can be appended directly.
     */
    private static final String BRIDGE = "com.lorlabex.guard.unity.UnityBridge.";
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = HostSupport.start();
        HostSupport.run(BRIDGE + "setGameObjectName Guard");
        HostSupport.run(BRIDGE + "initWithConfig {\"smOrganization\":\"demo-org\",\"smAppId\":\"demo-sm-app\","
                + "\"smPublicKey\":\"pk\",\"smPrivateHost\":\"${backend}/sm\"}");
    }

    @Test
    public void initGetsTheDeviceIdsAndTheSmCallsAnswer() throws Exception {
        String out = HostSupport.waitFor("\"type\":\"fp_deviceId\"", 8000);
        // The callback name is the game object set in setUp, followed by .nativeKGGuardCallback.
        assertTrue(out, out.contains("Guard.nativeKGGuardCallback") && out.contains("\"type\":\"sm_device_id\""));
        out = HostSupport.run(BRIDGE + "sendMessageToSdk {\"method\":\"getSmDeviceId\"}");
        // The answer may already be in the run output. Only when it is not does the test wait up
        // to 3 s for it.
        out = out.contains("sm_device_id") ? out : HostSupport.waitFor("sm_device_id", 3000);
        assertTrue(out, out.contains("\"code\":0"));
        out = HostSupport.run(BRIDGE + "sendMessageToSdk {\"method\":\"smTrack\",\"parameters\":{\"eventId\":\"login\",\"viewId\":\"main\"}}");
        assertTrue(out, out.contains("[SmAntiFraud] track login main"));
    }

    @Test
    public void captchaAnswersSuccessForTheShownCodeAndErrorOtherwise() throws Exception {
        HostSupport.run(BRIDGE + "sendMessageToSdk {\"method\":\"displayCaptcha\",\"parameters\":{\"captchaId\":\"cap-1\",\"lang\":\"ja\"}}");
        // Reads the code the captcha shows and types exactly that, so confirming should succeed
        // with code 0.
        String code = ((TextView) activity.findViewById(id("captcha_standin__code"))).getText().toString();
        HostSupport.run("type captcha_standin__input " + code);
        String out = HostSupport.run("click captcha_standin__confirm");
        assertTrue(out, out.contains("\"type\":\"verification_success\"") && out.contains("\"code\":0"));

        HostSupport.run(BRIDGE + "sendMessageToSdk {\"method\":\"displayCaptcha\",\"parameters\":{\"captchaId\":\"cap-1\"}}");
        // Any text other than the shown code is answered with error 1005.
        HostSupport.run("type captcha_standin__input wrong");
        out = HostSupport.run("click captcha_standin__confirm");
        assertTrue(out, out.contains("\"type\":\"verification_error\"") && out.contains("\"code\":1005"));

        // An empty captchaId is refused with 1001 in the run's own output.
        out = HostSupport.run(BRIDGE + "sendMessageToSdk {\"method\":\"displayCaptcha\",\"parameters\":{\"captchaId\":\"\"}}");
        assertTrue(out, out.contains("\"type\":\"verification_error\"") && out.contains("\"code\":1001"));
    }

    /**
     * Resolves an id by its resource name in the activity's package. getIdentifier returns 0 when
     * no such id exists.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
