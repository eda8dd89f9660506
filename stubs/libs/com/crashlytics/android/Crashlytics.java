// Stand-in for Crashlytics (Fabric kit, com.crashlytics.android), which is not served here: it
// records and sends nothing. Its static calls are harmless before Fabric.with has run.
package com.crashlytics.android;

public class Crashlytics {

    public static void log(String msg) {
        // Not served: nothing is recorded.
    }

    public static void logException(Throwable throwable) {
        // Not served: nothing is recorded.
    }

}
