/*
 * Keeps one Analytics instance, set in onCreate, and one tracker that is created lazily on the
 * first getTracker call; both live in static fields.
 */
package com.bridavel.quickcharge.analytics;

import android.app.Application;

import com.bridavel.quickcharge.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    /**
     * Synchronized so that concurrent first calls create only one tracker. It depends on onCreate
     * having already set analytics.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(getString(R.string.google_analytics_tracker_key));
        }

        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
    }
}
