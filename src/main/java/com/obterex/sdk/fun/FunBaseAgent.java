/*
 * Bridges the FunSdk view layer into the host SDK through one lazily created agent. It passes the
 * current activity, application context and log flag to FunSdk, and registers itself under
 * "fun_base" and as FunSdk's view lifecycle callback. It wraps each IFunView in a ViewImpl so
 * KGWindowManager can show and close it, and forwards host activity lifecycle events to FunSdk.
 */
package com.obterex.sdk.fun;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FunBaseAgent extends BaseModule implements FunViewManager.ViewLifecycleCallback {
    private static FunBaseAgent instance;
    /**
     * Set once module registration has been attempted; the FunSdk activity, context and log flag
     * are still refreshed on every init call.
     */
    private boolean isInit;

    /**
     * isInit is always false here, so construction tries init with the KGTools activity; if that
     * is null, init returns before setting isInit and a later init(act) can finish the setup.
     */
    private FunBaseAgent() {
        if (!isInit) {
            init(KGTools.getActivity());
        }
    }

    public static synchronized FunBaseAgent getInstance() {
        if (instance == null) {
            instance = new FunBaseAgent();
        }
        return instance;
    }

    public synchronized void init(Activity act) {
        if (act == null) {
            return;
        }
        FunSdk.setActivity(act);
        FunSdk.setAppContext(act.getApplicationContext());
        FunSdk.setLogEnable(ObterexSdk.sdkLog);
        // Placed after the FunSdk setters so a repeated call still swaps in a newer activity but
        // registers the module and callback only once.
        if (isInit) {
            return;
        }
        // Set before the try, so a failed registration is not retried by later calls.
        isInit = true;
        try {
            ObterexSdk.enabledModules.put("fun_base", this);
            FunViewManager.registerViewLifecycleCallbacks(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void initialize(JSONObject jsonObject) {
    }

    /**
     * KGWindowManager holds ViewImpl wrappers, not IFunView objects, so this list keeps each
     * wrapper in order to hand the same instance back on removal.
     */
    private final List<ViewImpl> nativeWindows = new ArrayList<>();

    /**
     * Adding the same view twice creates two wrappers, and each removeView call then removes only
     * the first one.
     */
    @Override
    public void addView(IFunView view) {
        if (view == null) {
            return;
        }
        try {
            ViewImpl vi = new ViewImpl(view);
            nativeWindows.add(vi);
            KGWindowManager.add(vi);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void removeView(IFunView view) {
        if (view == null) {
            return;
        }
        try {
            ViewImpl vi = null;
            int idx = 0;
            int length = nativeWindows.size();
            // Searches by identity (==), not equals; with [A, B] and view B the loop stops at idx
            // 1, and that index is removed from the list after KGWindowManager drops the wrapper.
            while (idx < length) {
                ViewImpl t;
                if ((t = nativeWindows.get(idx)) != null && t.view == view) {
                    KGWindowManager.remove(t);
                    vi = t;
                    break;
                }
                idx++;
            }
            if (vi != null) {
                nativeWindows.remove(idx);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Reads group, id, cancelable and detached state from the IFunView, with isCanClear mirroring
     * isCancelable; every setter is a no-op, so these values change only on the view side.
     */
    static class ViewImpl implements INativeWindow {
        private final IFunView view;

        public ViewImpl(IFunView view) {
            this.view = view;
        }

        @Override
        public View getRealView() {
            return view.viewImpl();
        }

        @Override
        public void onBackPressed() {
            view.closeCurrentView();
        }

        @Override
        public void closeCurrentWindow() {
            view.closeCurrentView();
        }

        @Override
        public void setOnCloseCurrentWindow(Runnable runnable) {
        }

        @Override
        public String getWindowGroup() {
            return view.getGroupId();
        }

        @Override
        public void setWindowGroup(String windowGroup) {

        }

        @Override
        public String getWindowIdentifier() {
            return view.getViewId();
        }

        @Override
        public void setWindowIdentifier(String identifier) {
        }

        @Override
        public void setWindowGroupAndId(String group, String identifier) {
        }

        @Override
        public boolean isCancelable() {
            return view.isCancelable();
        }

        @Override
        public void setCancelable(boolean var) {
        }

        @Override
        public boolean isDetached() {
            return view.isDetached();
        }

        @Override
        public boolean isCanClear() {
            return view.isCancelable();
        }

        @Override
        public void setCanClear(boolean var) {
        }

        @Override
        public boolean isBackPressedThrough() {
            return false;
        }

        @Override
        public void setBackPressedThrough(boolean var) {

        }

        @Override
        public void setIsAddToWindowManager(boolean var) {

        }
    }

    /**
     * Each lifecycle hook runs the BaseModule behaviour first and then forwards the same event to
     * FunSdk.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FunSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        FunSdk.onStarted();
    }

    @Override
    public void onResume() {
        super.onResume();
        FunSdk.onResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        FunSdk.onPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        FunSdk.onStopped();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FunSdk.onDestroyed();
    }
}
