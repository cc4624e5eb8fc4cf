/*
 * Declares an activity that adds nothing to SmartSetupActivity.
 */
package com.raltenia.smartsetup.activity;

import com.raltenia.smartsetup.SmartSetupActivity;

public class InfoActivityNotUsed extends SmartSetupActivity {
}
