// Stand-in for ExoPlayer r1's class of the same name (not served here): a renderer of the
// samples of its source; with nothing decoded it only carries the source's duration.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    private final SampleSource mSource;

    protected MediaCodecTrackRenderer(SampleSource source) {
        mSource = source;
    }

    long getDurationUs() {
        return mSource.getDurationUs();
    }

    // A message sent to this renderer through the player; a plain renderer takes none.
    void handleMessage(int messageType, Object message) {
    }

    public static class DecoderInitializationException extends Exception {
    }

}
