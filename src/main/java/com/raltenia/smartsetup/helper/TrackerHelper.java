/*
 * Sends events and screen views to Google Analytics through EasyTracker; each method does nothing
 * when AppConfig.ENABLE_TRACKING is false.
 */
package com.raltenia.smartsetup.helper;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.raltenia.smartsetup.AppConfig;
import com.raltenia.smartsetup.config.Config;

public class TrackerHelper {

    private static final String TAG = TrackerHelper.class.getSimpleName();

    public static void trackEvent(Context ctx, String category, String action, String label, Long value) {
        
        if (AppConfig.ENABLE_TRACKING) {
        	EasyTracker easyTracker = EasyTracker.getInstance(ctx);
            easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());
        }
    }
    
    public static void trackPage(Context ctx, String pageName) {

        if (AppConfig.ENABLE_TRACKING) {
        	EasyTracker easyTracker = EasyTracker.getInstance(ctx);
            // Set on the tracker rather than the hit, so the screen name also stays attached to
            // later hits until changed.
            easyTracker.set("&cd", pageName);      // screen name
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }
    
    /**
     * Reports a "Launch App" event whose action is the current mode from the shared Config, with a
     * null label and a value of zero; trackEvent checks the tracking flag again.
     */
    public static void trackLaunchApp(Context ctx) {
    	
        if (AppConfig.ENABLE_TRACKING) {
        	Config config = Config.getInstance();
        	
        	// capture the current mode
        	String category = "Launch App";
        	String action = config.getCurrentMode();
        	String label = null;
        	Long value = 0L;
			trackEvent(ctx, category, action, label, value);
        }
    }
    
}
