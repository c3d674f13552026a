/*
 * Defines a callback contract for Android activity lifecycle events, plus new intents, activity
 * results, configuration changes and permission results. LifecycleCallback gives every method an
 * empty body, so a listener can extend it and override only the events it cares about.
 */
package com.milavia.sdk.base.lifecycle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public final class FunLifecycle {

    /**
     * A direct implementer must supply all eleven methods; extending LifecycleCallback avoids
     * that.
     */
    public interface ILifecycleCallback {
        void onCreated(Bundle bundle);

        void onStarted();

        void onResumed();

        void onPaused();

        void onStopped();

        void onDestroyed();

        void onRestarted();

        void onNewIntent(Intent intent);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onConfigurationChanged(Configuration newConfig);

        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Every override here does nothing, so unhandled events are silently ignored and subclasses
     * need not call super.
     */
    public static class LifecycleCallback implements ILifecycleCallback {

        @Override
        public void onCreated(Bundle bundle) {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onResumed() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onDestroyed() {

        }

        @Override
        public void onRestarted() {

        }

        @Override
        public void onNewIntent(Intent intent) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        }
    }

}
