// Stand-in for ExoPlayer r1's class of the same name (not served here): a renderer of the
// samples of its source; with nothing decoded it only carries the source's duration.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer implements ExoPlayer.ExoPlayerComponent {

    private final SampleSource mSource;

    protected MediaCodecTrackRenderer(SampleSource source) {
        mSource = source;
    }

    long getDurationUs() {
        return mSource.getDurationUs();
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // No message for a plain renderer.
    }

    public static class DecoderInitializationException extends Exception {
    }

}
