/*
 * Stand-in for EasyTracker of Google Analytics v3, an analytics service that no registry serves.
 * Nothing is sent: each hit is logged under the tag "EasyTracker", with the fields set on the
 * tracker before it.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    private final Map<String, String> fields = new HashMap<String, String>();

    public static EasyTracker getInstance(Context ctx) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(fields);
        params.putAll(hit);
        Log.i("EasyTracker", "hit (not sent): " + params);
    }
}
