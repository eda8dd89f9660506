// Stand-in for ExoPlayer r1's SampleSource (not served here): nothing is loaded or decoded, so a
// source only tells the duration of its media.
package com.google.android.exoplayer;

public interface SampleSource {

    /** The duration of the media in microseconds, or ExoPlayer.UNKNOWN_TIME. */
    long getDurationUs();

}
