// Example host: stands in for the game's activity that the engine (not rebuilt here) would run. It feeds the
// SDK's current-activity holders, runs the SDK's init order against the stand-in backend, and forwards the
// activity's lifecycle, results, permission results and the back key, as a game's activity does.
package com.obterex.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlabex.amazon.KGAmazon;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGPermissions;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.wechat.ObterexWechatHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows a plain label view, then registers itself with the SDKs' current-activity holders, starts
 * the backend, points the payment endpoint and WeChat API host at it, and runs init, language,
 * channel and install in that order; install takes an app id and key that system properties
 * host.app.id and host.app.key can override, and an env map read from server_env.json. Lifecycle
 * calls, results, permission results and new intents are forwarded onward, and back reaches the
 * activity only when neither window manager consumes it.
 */
public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameView = new FrameLayout(this);
        TextView label = new TextView(this);
        label.setText("game");
        gameView.addView(label);
        setContentView(gameView);

        UnityPlayer.currentActivity = this;
        KGTools.setCurrentActivity(this);
        KGTools.init(this, "en");
        FunSdk.setAppContext(getApplicationContext());
        FunSdk.setActivity(this);
        ContextUtils.setCurrentActivity(this);
        try {
            String backend = StubBackend.start();
            // the payment server and WeChat's API at the stand-in backend
            ObterexSdk.paymentServerEndpoint = backend + "/callback/googleplayiap/";
            ObterexWechatHelper.apiHost = backend;
            ObterexSdk.setDebugLog(true);
            ObterexSdk.obterexSDKInit(StubBackend.data("host/sdk_init.json"), null);
            ObterexSdk.setGameLanguage(ObterexSdk.ObterexLanguage.English);
            ObterexSdk.setGamePackageChannel("demo");
            // the game's id and key at the stand-in backend (stubs/data/games.json)
            String appId = System.getProperty("host.app.id", "1001");
            String appKey = System.getProperty("host.app.key", "demo-game-key");
            ObterexSdk.install(this, appId, appKey, serverEnv(), new ObterexSdk.OnInstallSdkListener() {
                @Override
                public void onSuccess() {
                    System.out.println("[host] install onSuccess");
                }

                @Override
                public void onError(ObterexError error) {
                    System.out.println("[host] install onError " + error + " " + error.toJsonString());
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("host start failed", e);
        }
        KGAmazon.getInstance().onCreate(this);
        KGActivityLifecycle.instance().onCreated(this, savedInstanceState);
    }

    /** The server env points every endpoint at the stand-in backend. */
    private static Map<String, String> serverEnv() throws Exception {
        JSONObject env = new JSONObject(StubBackend.data("host/server_env.json"));
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = env.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, env.getString(key));
        }
        return map;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ObterexSdk.onStart(this);
        KGActivityLifecycle.instance().onStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KGTools.setCurrentActivity(this);
        ObterexSdk.onResume(this);
        KGActivityLifecycle.instance().onResumed(this);
        KGAmazon.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        ObterexSdk.onPause(this);
        KGActivityLifecycle.instance().onPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ObterexSdk.onStop(this);
        KGActivityLifecycle.instance().onStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ObterexSdk.onDestroy(this);
        KGActivityLifecycle.instance().onDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ObterexSdk.onNewIntent(intent);
        FunSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ObterexSdk.onActivityResult(this, requestCode, resultCode, data);
        KGActivityLifecycle.instance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KGPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FunSdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (!KGWindowManager.isConsumeBackPressed() && !FunViewManager.isConsumeBackPressed()) {
            super.onBackPressed();
        }
    }
}
