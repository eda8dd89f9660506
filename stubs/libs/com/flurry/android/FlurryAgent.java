// Stand-in for the Flurry Analytics SDK (com.flurry.android), which is not served here: sessions
// are neither recorded nor sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static void init(Context context, String apiKey) {
        // Not served.
    }

    public static void onStartSession(Context context) {
        // Not served.
    }

    public static void onEndSession(Context context) {
        // Not served.
    }

}
