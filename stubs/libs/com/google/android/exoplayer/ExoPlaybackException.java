// Stand-in for ExoPlayer r1's class of the same name (not served here).
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
