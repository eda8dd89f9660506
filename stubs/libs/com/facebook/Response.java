// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
package com.facebook;

public class Response {

    private final FacebookRequestError mError;

    Response(FacebookRequestError error) {
        mError = error;
    }

    /** The error of the request, or null when it succeeded. */
    public final FacebookRequestError getError() {
        return mError;
    }

}
