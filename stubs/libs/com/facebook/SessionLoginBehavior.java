// Stand-in for the Facebook Android SDK 3.x enum of the same name (the SDK can't be had here).
// There is no Facebook app to sign on with, so every behaviour falls back to LoginActivity.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
