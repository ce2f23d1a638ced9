/*
 * Application object that lazily creates one analytics Tracker per TrackerName from the
 * ga_trackingId string, then returns that same instance on every later call.
 */
package com.lorreren.teknosamobiloim.activities;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lorreren.teknosamobiloim.R;

import java.util.HashMap;

public class TeknosaMobilOIMApplication extends Application {
    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Synchronized so two first calls at once cannot each create and store a tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId))
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));

        return mTrackers.get(trackerId);
    }
}
