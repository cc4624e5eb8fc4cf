package com.raltenia.smartsetup;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the activity that the manifest names as the launcher under Robolectric, as
 * Android does, and prints what its screen shows. Run it with: mvn -q test -Dtest=StartApp
 * (the plain test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = App.launch();
        System.out.println(main.getLocalClassName() + " shows " + App.texts(main.getWindow().getDecorView()));
    }
}
