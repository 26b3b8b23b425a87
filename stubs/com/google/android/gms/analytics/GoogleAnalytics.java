// Stand-in for Google Analytics, which no registry here serves: it hands out trackers that log
// their hits on this device instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /**
     * The context is ignored here; the real one uses it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource is not read: the stand-in tracker has nothing to configure.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
