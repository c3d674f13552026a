/*
 * Holds the SDK's process-wide state in one eagerly created instance: app context, current
 * activity, foreground flag, reporting interface, and the lifecycle callbacks keyed by owner. Each
 * lifecycle method takes a snapshot of the callbacks and invokes the matching method on every
 * non-null one, so a callback that registers or unregisters during dispatch does not disturb the
 * loop. Register and unregister hand the map change to ThreadUtil.runOnUI, whereas dispatch reads
 * the map on the thread that calls it. Some dispatchers also update state first: onCreated sets
 * the current activity, and onResumed and onPaused set the foreground flag.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

final class FunSdkInternal {

    /**
     * The only instance, shared through FunSdk's static methods.
     */
    static final FunSdkInternal sdk = new FunSdkInternal();

    private BIInterface mBiInterface;
    private boolean isAppInForeground;
    private Context mAppContext;
    private Activity mActivity;
    /**
     * One callback per owner: a second registration under an equal key overwrites the first, and
     * unregistering removes it by that same key.
     */
    private final HashMap<Object, FunLifecycle.ILifecycleCallback> mLifecycleCallbacks = new HashMap<>();

    void setAppContext(Context ctx) {
        mAppContext = ctx;
    }

    /**
     * Lazy fallback that caches its result: after setActivity(a) with no context set, the first
     * call stores a.getApplicationContext(), and later calls keep returning it even after
     * setActivity(b).
     */
    Context getAppContext() {
        if (mAppContext == null && mActivity != null) {
            mAppContext = mActivity.getApplicationContext();
        }
        return mAppContext;
    }

    /**
     * Boxes the primitive field, so the result is never null; it is false until onResumed first
     * runs.
     */
    Boolean isAppInForeground(){
        return isAppInForeground;
    }

    void setActivity(Activity activity) {
        mActivity = activity;
    }

    Activity getActivity() {
        return mActivity;
    }

    /**
     * The put runs later on the UI thread, so a dispatch that happens before it executes will not
     * reach this callback.
     */
    void registerLifecycleCallback(Object owner, FunLifecycle.ILifecycleCallback callback) {
        ThreadUtil.runOnUI(() -> mLifecycleCallbacks.put(owner, callback));
    }

    void unregisterLifecycleCallback(Object owner) {
        ThreadUtil.runOnUI(() -> mLifecycleCallbacks.remove(owner));
    }

    /**
     * The activity is stored before dispatch so that callbacks which call getActivity see the new
     * activity.
     */
    void onCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onCreated(savedInstanceState);
                }
            }
        }
    }

    void onNewIntent(Intent intent) {
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onNewIntent(intent);
                }
            }
        }
    }

    void onStarted() {
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onStarted();
                }
            }
        }
    }

    void onRestarted() {
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onRestarted();
                }
            }
        }
    }

    /**
     * The flag is set before dispatch so that callbacks which query isAppInForeground already see
     * true.
     */
    void onResumed() {
        isAppInForeground = true;
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onResumed();
                }
            }
        }
    }


    /**
     * The flag is cleared before dispatch so that callbacks see the app as in the background.
     */
    void onPaused() {
        isAppInForeground = false;
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onPaused();
                }
            }
        }
    }

    void onStopped() {
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onStopped();
                }
            }
        }
    }

    /**
     * Only this dispatcher swallows errors. Because the try wraps the whole loop, a callback that
     * throws stops delivery to the callbacks after it in iteration order.
     */
    void onDestroyed() {
        try {
            Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
            if (callbacks != null) {
                for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onDestroyed();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    void onConfigurationChanged(Configuration newConfig) {
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    /**
     * Every callback receives every result, so each one must filter on its own requestCode.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FunLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Returns a copy of the map's values, so a callback that registers or unregisters during
     * dispatch does not change the collection being iterated; null when empty so callers skip
     * iteration. Dispatch order follows HashMap ordering, not registration order.
     */
    private Collection<FunLifecycle.ILifecycleCallback> collectLifecycleCallbacks() {
        int size = mLifecycleCallbacks.size();
        return size > 0 ? new ArrayList<>(mLifecycleCallbacks.values()) : null;
    }

    /**
     * Stored as given; getBiInterface returns null until this is called.
     */
    public void setBiInterface(BIInterface biInterface) {
        mBiInterface = biInterface;
    }

    public BIInterface getBiInterface() {
        return mBiInterface;
    }


}
