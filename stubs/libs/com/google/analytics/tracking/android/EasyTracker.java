// Stand-in for Google Analytics v3 for Android (com.google.analytics.tracking.android), which is
// not served here: the activity hooks record and send nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker sInstance = null;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        // Not served.
    }

    public void activityStop(Activity activity) {
        // Not served.
    }

}
