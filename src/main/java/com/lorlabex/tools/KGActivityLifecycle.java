/*
 * Fans activity lifecycle events out to registered listeners and keeps a process-wide flag for
 * whether an activity is in the foreground. Each on... method first updates isAppInForeground, and
 * for start and stop also the started-activity count. It then takes a snapshot of the registered
 * callbacks and calls the matching method on each non-null one. Code outside this class must call
 * these methods from the real activity events. The single shared object comes from instance(), and
 * listeners are stored by key, so one key holds at most one callback.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collection;

public class KGActivityLifecycle {
    /**
     * Created lazily by instance(); the second null check inside the lock stops two threads that
     * both saw null from each building an object.
     */
    private static KGActivityLifecycle INSTANCE = null;
    /**
     * Keyed by whatever object the caller registers under; putting an existing key replaces its
     * callback, and dispatch follows the map's own order, not necessarily registration order.
     */
    private final ArrayMap<Object, ILifecycleCallback> mLifecycleCallbacks = new ArrayMap<>();

    private KGActivityLifecycle() {
    }

    public static KGActivityLifecycle instance() {
        if (null == INSTANCE) {
            synchronized (KGActivityLifecycle.class) {
                if (null == INSTANCE) {
                    INSTANCE = new KGActivityLifecycle();
                }
            }
        }
        return INSTANCE;
    }

    public void registerLifecycle(final ILifecycleCallback lifecycleCallback) {
        synchronized (mLifecycleCallbacks) {
            // The callback is its own key, so unregisterLifecycle with the same object removes it,
            // and registering it twice keeps one entry.
            mLifecycleCallbacks.put(lifecycleCallback, lifecycleCallback);
        }
    }

    public void registerLifecycle(@NonNull final Object key, final ILifecycleCallback lifecycleCallback) {
        synchronized (mLifecycleCallbacks) {
            // A separate key lets a caller replace the callback under one key, or remove it later
            // without holding the callback itself.
            mLifecycleCallbacks.put(key, lifecycleCallback);
        }
    }

    public void unregisterLifecycle(final Object key) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.remove(key);
        }
    }

    /**
     * Created, started, restarted or resumed set it true; paused sets it false. Stopped or
     * destroyed set it false only when no started activity is left, so the late stop of an
     * activity that another one has covered leaves it true.
     */
    public static boolean isAppInForeground = false;

    /**
     * Counts activities between onStarted and onStopped; only those two methods change it, and
     * onDestroyed reads it.
     */
    private int mStartedCount = 0;

    public void onCreated(Activity activity, Bundle savedInstanceState) {
        isAppInForeground = true;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();

        // collectLifecycleCallbacks returns null when nothing is registered, hence this check;
        // null values stored under a key are skipped below.
        if (null != collection) {
            for (ILifecycleCallback lifecycleCallback : collection) {
                if (null == lifecycleCallback) {
                    continue;
                }
                lifecycleCallback.onCreated(activity, savedInstanceState);
            }
        }
    }

    public void onStarted(Activity activity) {
        isAppInForeground = true;
        mStartedCount++;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();

        if (null != collection) {
            for (ILifecycleCallback lifecycleCallback : collection) {
                if (null == lifecycleCallback) {
                    continue;
                }
                lifecycleCallback.onStarted(activity);
            }
        }
    }

    public void onRestarted(Activity activity) {
        isAppInForeground = true;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();

        if (null != collection) {
            for (ILifecycleCallback lifecycleCallback : collection) {
                if (null == lifecycleCallback) {
                    continue;
                }
                lifecycleCallback.onRestarted(activity);
            }
        }
    }

    public void onResumed(Activity activity) {
        isAppInForeground = true;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();

        if (null != collection) {
            for (ILifecycleCallback lifecycleCallback : collection) {
                if (null == lifecycleCallback) {
                    continue;
                }
                lifecycleCallback.onResumed(activity);
            }
        }
    }

    public void onPaused(Activity activity) {
        // Set false with no count check; a following onResumed of any activity sets it back to
        // true.
        isAppInForeground = false;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();

        if (null != collection) {
            for (ILifecycleCallback lifecycleCallback : collection) {
                if (null == lifecycleCallback) {
                    continue;
                }
                lifecycleCallback.onPaused(activity);
            }
        }
    }

    public void onStopped(Activity activity) {
        // Pre-decrement: with one started activity the count goes from 1 to 0 and the flag becomes
        // false; with two it goes to 1 and the flag stays true.
        isAppInForeground = --mStartedCount > 0;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();

        if (null != collection) {
            for (ILifecycleCallback lifecycleCallback : collection) {
                if (null == lifecycleCallback) {
                    continue;
                }
                lifecycleCallback.onStopped(activity);
            }
        }
    }

    public void onDestroyed(Activity activity) {
        // Reads the count without changing it and relies on onStopped having already decremented
        // it.
        isAppInForeground = mStartedCount > 0;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();

        if (null != collection) {
            for (ILifecycleCallback lifecycleCallback : collection) {
                if (null == lifecycleCallback) {
                    continue;
                }
                lifecycleCallback.onDestroyed(activity);
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Leaves isAppInForeground untouched and only forwards the result to each listener.
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();

        if (null != collection) {
            for (ILifecycleCallback lifecycleCallback : collection) {
                if (null == lifecycleCallback) {
                    continue;
                }
                lifecycleCallback.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns null instead of an empty collection when the map is empty. The values are copied
     * under the lock, so registering or unregistering from another thread, or from inside a
     * callback, while dispatch is running does not change the collection being iterated.
     */
    @Nullable
    private Collection<ILifecycleCallback> collectLifecycleCallbacks() {
        synchronized (mLifecycleCallbacks) {
            if (mLifecycleCallbacks.size() > 0) {
                return new ArrayList<>(mLifecycleCallbacks.values());
            }
            return null;
        }
    }


    public interface ILifecycleCallback {
        void onCreated(Activity activity, Bundle savedInstanceState);

        void onStarted(Activity activity);

        void onRestarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * Empty implementation of every interface method, so a subclass overrides only the events it
     * needs.
     */
    public static class LifecycleCallback implements ILifecycleCallback {
        @Override
        public void onCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onStarted(Activity activity) {
        }

        @Override
        public void onRestarted(Activity activity) {
        }

        @Override
        public void onResumed(Activity activity) {
        }

        @Override
        public void onPaused(Activity activity) {
        }

        @Override
        public void onStopped(Activity activity) {
        }

        @Override
        public void onDestroyed(Activity activity) {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    }
}
