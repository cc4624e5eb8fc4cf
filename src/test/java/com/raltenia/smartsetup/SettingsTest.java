/*
 * Checks the settings screen opened from the main screen's menu: shopkeeper mode behind an
 * activation password, the confirmation to leave it, the tracker hit and the about section.
 * Turning the mode on shows the pairing section; whether the mode switch then hides depends on a
 * static AppConfig flag, which one test changes and tearDown puts back.
 */
package com.raltenia.smartsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetuplibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Activity settings;
    private Switch shopkeeperMode;

    @Before
    public void setUp() throws Exception {
        App.restartProcess();
        Activity main = App.launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = App.startNext(main);
        shopkeeperMode = (Switch) settings.findViewById(R.id.shopkeeperModeSwitch);
    }

    @After
    public void tearDown() {
        // AppConfig's fields are static and restartProcess resets only Config, so a flag left
        // false would carry into later tests in the same JVM.
        AppConfig.HIDE_ON_OFF_SWITCH_AFTER_ENABLE_SHOPKEEPER_MODE = true;
    }

    @Test
    public void shopkeeperModeTurnsOnOnlyWithTheActivationPassword() throws Exception {
        View pairing = settings.findViewById(R.id.pairingViewGroup);
        assertEquals(View.GONE, pairing.getVisibility());

        // A password not in ACTIVATION_PASSWORD_LIST gets the incorrect-password dialog and leaves
        // both the stored mode and the switch off.
        App.enterPassword(settings, "000000");
        assertEquals(settings.getString(R.string.MSG_INCORRECT_ACTIVATION_PASSWORD), App.latestDialogMessage());
        assertFalse(Config.getInstance().isShopkeeperMode());
        assertFalse(shopkeeperMode.isChecked());

        App.enterPassword(settings, AppConfig.ACTIVATION_PASSWORD_LIST.get(0));
        assertTrue(Config.getInstance().isShopkeeperMode());
        assertEquals(View.VISIBLE, pairing.getVisibility());
        // With the hide flag true, the switch's group is hidden once the mode is on, and no box is
        // paired yet.
        assertEquals(View.GONE, settings.findViewById(R.id.shopkeeperSwitchViewGroup).getVisibility());
        assertEquals("Not paired", ((TextView) settings.findViewById(R.id.pairedDeviceName)).getText().toString());
    }

    @Test
    public void turningShopkeeperModeOffAsksFirst() throws Exception {
        // Keeps the switch visible after the mode is on, so it can be clicked again to turn the
        // mode off.
        AppConfig.HIDE_ON_OFF_SWITCH_AFTER_ENABLE_SHOPKEEPER_MODE = false;
        App.enterPassword(settings, AppConfig.ACTIVATION_PASSWORD_LIST.get(0));

        shopkeeperMode.performClick();
        App.idle();
        assertEquals(settings.getString(R.string.PROMPT_DISABLE_SHOPKEEPER_MODE), App.latestDialogMessage());
        // Declining the prompt keeps the mode on and the switch checked.
        App.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(Config.getInstance().isShopkeeperMode());
        assertTrue(shopkeeperMode.isChecked());

        shopkeeperMode.performClick();
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(Config.getInstance().isShopkeeperMode());
        assertEquals(View.GONE, settings.findViewById(R.id.pairingViewGroup).getVisibility());
        // The screen sets result 600 once the mode is turned off, for whichever screen opened it.
        assertEquals(600, shadowOf(settings).getResultCode());
    }

    @Test
    public void theScreenReportsItselfToTheTrackerUnderItsScreenName() {
        boolean reported = false;
        // Tracker hits are read from the log under the EasyTracker tag; any one entry with the
        // Settings screen name and the appview hit type is enough, since reported only ever turns
        // true.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("EasyTracker")) {
            reported |= hit.msg.contains("&cd=Settings") && hit.msg.contains("&t=appview");
        }
        assertTrue(reported);
    }

    @Test
    public void theAboutSectionShowsTheAppVersionAndCopyright() {
        assertEquals("About SmartSetup", ((TextView) settings.findViewById(R.id.aboutSectionTextView)).getText().toString());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.appVersionTextView)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.copyright_notice_textView)).getText().toString().startsWith("\u00a9 2014"));
    }
}
