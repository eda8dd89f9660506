// Stand-in for Google Analytics v3 for Android (com.google.analytics.tracking.android), which is
// not served here: builds the parameter map of a hit as the SDK does.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.mMap.put("&t", "appview");
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }

}
