/*
 * Robolectric tests for the fun_base agent and the toast view. The first test clears
 * FunBaseAgent's static instance and starts a host activity. It then runs the SDK init command
 * with the user center turned on and checks that the "fun_base" module is enabled. Next it checks
 * that showing and then closing an FPH5View adds and then removes one native window. Last, it
 * checks that ObterexSdk.onStop and onStart reach a FunSdk lifecycle callback in that order. The
 * second test shows a toast that has a cancel animation twice, and expects one toast in the
 * content view.
 */
package com.obterex.sdk.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.lorlabex.tools.KGWindowManager;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.toast.FunToastView;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.notice.view.FPH5View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunBaseAgentJobTest {

    @Test
    public void userCenterConfigRegistersTheAgentWhichTiesViewsToWindowsAndForwardsLifecycle() throws Exception {
        // as in a fresh process: no agent made by an earlier test
        Field instance = FunBaseAgent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target is null; with it cleared, the init command below has
        // to build a new agent rather than reuse one.
        instance.set(null, null);
        HostActivity activity = HostSupport.start();
        HostSupport.run("com.obterex.sdk.ObterexSdk.obterexSDKInit {\"fpUserCenter\":{\"useUserCenter\":true}} null");
        assertTrue(ObterexSdk.isModuleEnabled("fun_base"));

        // The count is taken as a baseline, so the asserts check for one window more and then none
        // more, whatever earlier tests left open.
        int windows = KGWindowManager.getNativeWindowCount();
        FunViewManager.showView(FPH5View.create(activity, "about:blank", null).setGroupAndViewId("agent-test", "page"));
        HostSupport.settle(200);
        assertEquals(windows + 1, KGWindowManager.getNativeWindowCount());
        // The group and view ids must match the ones set at 42 for the close to find the page.
        FunViewManager.closeView("agent-test", "page");
        HostSupport.settle(200);
        assertEquals(windows, KGWindowManager.getNativeWindowCount());

        List<String> events = new ArrayList<>();
        FunSdk.registerLifecycleCallback(this, new FunLifecycle.LifecycleCallback() {
            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onStopped() {
                events.add("stopped");
            }
        });
        // The callback is registered before the stop and start below, so both of them are
        // recorded, giving "[stopped, started]".
        HostSupport.settle(100);
        ObterexSdk.onStop(activity);
        ObterexSdk.onStart(activity);
        HostSupport.settle(100);
        assertEquals("[stopped, started]", events.toString());
        // The callback is unregistered under the same key, this, that it was registered with.
        FunSdk.unregisterLifecycleCallback(this);
    }

    @Test
    public void aToastWithACancelAnimationShownAgainStaysShownOnce() throws Exception {
        HostActivity activity = HostSupport.start();
        // The anonymous subclass's instance initializer sets the cancel animation while the toast
        // is being built, before either show.
        FunToastView toast = new FunToastView(activity) {
            {
                setCancelAnimation(new AlphaAnimation(1f, 0f));
            }
        };
        toast.show();
        // The second show comes while the first toast is still attached; 81 and 82 expect the
        // toast in the content view with exactly one FunToastView there.
        toast.show();
        HostSupport.settle(200);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(content, toast.getParent());
        assertEquals(1, HostSupport.views(content, FunToastView.class, true).size());
    }
}
