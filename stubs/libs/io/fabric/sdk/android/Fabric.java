// Stand-in for Fabric (io.fabric.sdk.android), which is not served here: starting kits starts
// nothing and sends nothing. The SDK's kit type is Kit; the one kit the app passes is Crashlytics.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
        // Not served: no kit is started.
    }

}
