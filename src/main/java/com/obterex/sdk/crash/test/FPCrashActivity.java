/*
 * Handles test deep links by parsing each delivered Intent URI into JSON parameters. When the host
 * starts with the app's package name, the action value selects one of four things: turning logging
 * on or off through reflection, a delayed crash, a delayed ANR, or showing or removing the
 * FPCrashView overlay. All scheduled work goes through one static Handler on the main looper. The
 * first init creates that Handler together with the static Application reference that doCrash and
 * doANR use for their toasts. The activity finishes right after handling each intent.
 */
package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class FPCrashActivity extends Activity {
    final static String TAG = "sdk-log-crash";
    /**
     * Created once, on the first init, from the application's main looper, so every posted crash,
     * ANR or overlay runnable runs on the UI thread.
     */
    private static Handler handler;
    private static Application application;
    /**
     * Registered at most once, by the first crash_view request that finds no Unity activity; the
     * remove branch unregisters it.
     */
    private static Application.ActivityLifecycleCallbacks callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setFuLLScreen(this);

        Intent intent = getIntent();
        if (null != intent) {
            init(intent, getApplication());
        }
        // Finishing at once means the activity only relays the command and never stays on screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            init(intent, getApplication());
        }

        finish();
    }


    private void init(Intent intent, Application application) {
        if (null == intent || null == application) return;
        Log.e(TAG, intent.getDataString());

        // The null check makes the first caller's Application the one kept for the process; later
        // calls reuse it.
        if (handler == null) {
            FPCrashActivity.application = application;
            handler = new Handler(application.getMainLooper());
        }

        Uri data = intent.getData();

        if (null == data) return;

        try {
            String host = data.getHost();
            data.getPath();
            JSONObject param = Util.getParameters(data, application);
            String action = param.optString("action");
            // Example: with package name com.example.game, a host of com.example.game.test passes,
            // while any host not beginning with that name, or a link without an action parameter,
            // is ignored.
            if (!TextUtils.isEmpty(host) && host.startsWith(application.getPackageName()) && !TextUtils.isEmpty(action)) {
                Log.e(TAG, "Action:" + action);

                switch (action) {
                    case "log":
                        openLog(param);
                        break;

                    case "crash":
                        createCrash(param, handler);
                        break;

                    case "anr":
                        createANR(param, handler);
                        break;

                    case "crash_view":
                        crashView(param, handler, application);
                        break;

                }

            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Called from init only with a non-empty action key, so param.length() is at least 1 on that
     * path.
     */
    private void crashView(JSONObject param, Handler handler, Application application) {
        if (null == handler || null == param || param.length() == 0 || null == application) return;

        boolean openMain = param.optBoolean("openMain", false);

        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable e) {
                Log.e(TAG, "startMain failed: ", e);
            }
        }

        // Removal returns before anything is shown, so a request with remove=true never also adds
        // the overlay.
        boolean remove = param.optBoolean("remove", false);
        if (remove) {
            Application.ActivityLifecycleCallbacks tempCallback = FPCrashActivity.callback;
            if (null != tempCallback) {
                application.unregisterActivityLifecycleCallbacks(tempCallback);
            }
            FPCrashView.removeAll();
            Log.e(TAG, "remove crashView");
            return;
        }


        //优先使用UnityPlayer显示
        try {
            // Reads the public static currentActivity field reflectively; if the class is absent
            // the exception is swallowed and the lifecycle-callback path below is used instead.
            Object currentActivity = getClassLoader().loadClass("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);

            if (currentActivity instanceof Activity) {
                handler.post(new ShowCrashView((Activity) currentActivity));
                return;
            }
        } catch (Throwable ignored) {
        }

        if (null == callback) {
            callback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // FPCrashActivity is skipped so the overlay is never attached to this
                    // short-lived relay activity.
                    if (!(activity instanceof FPCrashActivity))
                        handler.post(new ShowCrashView(activity));
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };

            application.registerActivityLifecycleCallbacks(callback);
        }


    }

    /**
     * The method named by "class" and "method" must be public, static and take one boolean,
     * because it is looked up with boolean.class and invoked with a null receiver.
     */
    private void openLog(JSONObject param) {
        if (null == param || param.length() == 0) return;

        String tClass = param.optString("class");
        String tMethod = param.optString("method");
        boolean open = param.optBoolean("open", true);
        boolean openMain = param.optBoolean("openMain", false);

        try {
            // This call sits inside the same try as the reflection, so a startMain failure also
            // skips the logging switch.
            if (openMain && null != application) {
                Util.startMain(this);
            }
            Log.e(TAG, "openLog class: " + tClass + ", method: " + tMethod);

            Class<?> clazz = getClassLoader().loadClass(tClass);
            Method method = clazz.getMethod(tMethod, boolean.class);
            method.invoke(null, open);

            Log.e(TAG, "openLog success");

        } catch (Throwable e) {
            Log.e(TAG, "openLog failed: ", e);
        }
    }

    private void createANR(JSONObject param, Handler handler) {
        if (null == handler || null == param || param.length() == 0) {
            return;
        }

        boolean openMain = param.optBoolean("openMain", false);
        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable e) {
                Log.e(TAG, "startMain failed: ", e);
            }
        }


        // A missing or non-numeric value gives 0, which still posts the runnable rather than
        // running it inline.
        long delayed = param.optLong("delayed", 0L);
        Log.e(TAG, "start ANR delayed: " + delayed);
        handler.postDelayed(FPCrashActivity::doANR, delayed);
    }

    private void createCrash(JSONObject param, Handler handler) {
        if (null == handler || null == param || param.length() == 0) {
            return;
        }

        boolean openMain = param.optBoolean("openMain", false);
        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable e) {
                Log.e(TAG, "startMain failed: ", e);
            }
        }


        long delayed = param.optLong("delayed", 0L);

        Log.e(TAG, "start crash delayed: " + delayed);
        handler.postDelayed(FPCrashActivity::doCrash, delayed);
    }


    /**
     * Runs on the main looper, whether it is posted by the handler or called from a button click,
     * so the uncaught exception ends the app process as a test crash.
     */
    static void doCrash() {
        if (null != FPCrashActivity.application) {
            Toast.makeText(FPCrashActivity.application, "Triggered a test crash", Toast.LENGTH_LONG).show();
        }

        throw new RuntimeException("test crash success");
    }


     static void doANR() {
        if (null != FPCrashActivity.application) {
            Toast.makeText(FPCrashActivity.application, "Triggered a test ANR", Toast.LENGTH_LONG).show();
        }

        try {
            // This is 100,000,000 ms, about 27.8 hours, which blocks whichever thread runs it; on
            // the main looper that produces the ANR.
            Thread.sleep(100_000_000L);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Posted to the main handler so the view is built on the UI thread after the activity has
     * resumed.
     */
    static class ShowCrashView implements Runnable {

        Activity activity;

        public ShowCrashView(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // A failure while building the view is swallowed so it cannot crash the host activity.
            if (null != activity && !activity.isFinishing()) {
                try {
                    initView(activity);
                } catch (Throwable ignored) {
                }
            }

        }

        private void initView(Activity activity) {

            // The fixed id stops a second overlay from being added to the same activity on later
            // resumes.
            if (activity.findViewById(R.id.fp__crash_test) != null) {
                Log.e(TAG, "already has crashView");
                return;
            }

            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);

            // Before the content view is laid out, getWidth and getHeight return 0, which gives a
            // top margin of 0 in FPCrashView.
            FPCrashView mView = new FPCrashView(activity, viewGroup.getWidth(), viewGroup.getHeight());
            mView.setId(R.id.fp__crash_test);
            ViewGroup.LayoutParams lp = mView.getLayoutParams();
            // A freshly built view normally has no params yet; either way the overlay wraps its
            // content.
            if (lp == null)
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            viewGroup.addView(mView, lp);
        }
    }
}
