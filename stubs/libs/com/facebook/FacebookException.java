// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

}
