// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which is not served here. The player
// keeps ExoPlayer's clock (prepare, playWhenReady, seek, position, duration, end, release) with
// listener callbacks on the thread that created it, and decodes nothing.
package com.google.android.exoplayer;

public interface ExoPlayer {

    final class Factory {

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    int STATE_IDLE = 1;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    void addListener(Listener listener);

    int getPlaybackState();

    void prepare(MediaCodecTrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void release();

    void sendMessage(MediaCodecTrackRenderer target, int messageType, Object message);

    void blockingSendMessage(MediaCodecTrackRenderer target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

}
