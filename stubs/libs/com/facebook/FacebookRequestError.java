// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
package com.facebook;

public final class FacebookRequestError {
}
