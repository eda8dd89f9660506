// Stand-in for Google Analytics v3 for Android (com.google.analytics.tracking.android), which is
// not served here: no field is kept and no hit is sent.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    public void set(String key, String value) {
        // Not served.
    }

    public void send(Map<String, String> params) {
        // Not served.
    }

}
