/*
 * Checks the launch order across two process starts: the first launch shows the main screen, opens
 * the seven-page quick guide and records that it did, and a later launch, with that record kept on
 * file, starts the setup box connection instead.
 */
package com.raltenia.smartsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raltenia.smartsetup.activity.CommunicateActivity;
import com.raltenia.smartsetup.activity.HtmlPagerActivity;
import com.raltenia.smartsetup.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchOpensTheQuickGuideOnceAndLaterLaunchesConnect() throws Exception {
        App.restartProcess();
        // Bluetooth is on so that the later launch starts the connection instead of asking the
        // system to enable Bluetooth.
        App.bluetoothOn(true);
        Activity main = App.launch();

        assertTrue(App.texts(main.getWindow().getDecorView()).contains("1. Connect setup box"));
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlPagerActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(7, guide.getStringArrayExtra("htmlPageNameList").length);
        assertTrue(Config.getInstance().getHasShownQuickGuide());

        // Resets only the static Config, so the saved guide flag is read back from file.
        App.restartProcess();
        main = App.launch();
        Intent connect = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunicateActivity.class.getName(), connect.getComponent().getClassName());
        // 4 is the request number that the connection started at launch carries.
        assertEquals(4, connect.getIntExtra("communicateRequest", 0));
        assertNull("the guide opens only once", shadowOf(main).getNextStartedActivity());
    }
}
