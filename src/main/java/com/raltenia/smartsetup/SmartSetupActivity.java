/*
 * Abstract base activity whose lifecycle overrides pass a marker string to logOnEvent before
 * delegating to Activity, so subclasses get this tracing by calling super. The marker ">>>" tags
 * entering or resuming callbacks and "<<<" tags pausing or teardown ones.
 */
package com.raltenia.smartsetup;

import android.app.Activity;
import android.os.Bundle;

public abstract class SmartSetupActivity extends Activity {

    /**
     * getClass() returns the concrete subclass at runtime, so TAG holds that subclass's simple
     * name.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logOnEvent(">>> onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        logOnEvent(">>> onStart");
        // Orientation is logged only from onStart.
        logOrientation();
        super.onStart();
    }

    @Override
    protected void onStop() {
        logOnEvent("<<< onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        logOnEvent("<<< onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        logOnEvent(">>> onResume");
        super.onResume();
    }

    @Override
    protected void onRestart() {
        logOnEvent(">>> onRestart");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        logOnEvent("<<< onDestroy");
        super.onDestroy();
    }

    private void logOnEvent(String message) {
    }

    private void logOrientation() {
    }
}
