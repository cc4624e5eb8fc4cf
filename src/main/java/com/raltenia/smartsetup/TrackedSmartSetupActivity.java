package com.raltenia.smartsetup;

import com.raltenia.smartsetup.helper.TrackerHelper;

/**
 * A SmartSetupActivity that reports its screen to the tracker each time it starts. The screen name
 * is the string resource named after the activity's class, such as
 * "com.raltenia.smartsetup.activity.CcsActivity", or the simple class name where there is none.
 */
public abstract class TrackedSmartSetupActivity extends SmartSetupActivity {

    @Override
    protected void onStart() {
        super.onStart();
        int screenNameId = getResources().getIdentifier(getClass().getName(), "string", getPackageName());
        TrackerHelper.trackPage(this, screenNameId == 0 ? TAG : getResources().getString(screenNameId));
    }
}
