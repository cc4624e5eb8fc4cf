/*
 * Counterpart of SmartSetupActivity for support-library FragmentActivity subclasses: each
 * lifecycle override passes a ">>>" or "<<<" marker to logOnEvent, then calls the superclass
 * method. Unlike SmartSetupActivity, onStart logs no orientation.
 */
package com.raltenia.smartsetup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class SmartSetupFragmentActivity extends FragmentActivity {

    /**
     * Because getClass() runs on the concrete subclass, TAG carries that subclass's simple name
     * rather than this base class's.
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
}
