// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
// The app-install ping is not served: activating sends nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        // No traffic.
    }

}
