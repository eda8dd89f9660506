// Stand-in for ExoPlayer r1's class of the same name (not served here). Nothing is loaded or
// decoded: the player is ready as soon as it is prepared, and the playback position is a clock
// that runs while it is ready and playWhenReady is set, from the last seek up to the duration of
// the renderers' sources, where playback ends. Renderers take their messages at once; state
// changes reach the listeners on the looper of the thread that created the player.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler mHandler = new Handler(Looper.myLooper());
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady = false;
    private long mDurationMs = UNKNOWN_TIME;
    private long mPositionMs = 0;
    // Real time at which the position was mPositionMs while the clock runs; -1 while it is stopped.
    private long mClockStartMs = -1;

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            stopClock();
            setState(STATE_ENDED);
        }
    };

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public void prepare(MediaCodecTrackRenderer... renderers) {
        long durationUs = UNKNOWN_TIME;
        for (MediaCodecTrackRenderer renderer : renderers) {
            durationUs = Math.max(durationUs, renderer.getDurationUs());
        }
        mDurationMs = (durationUs == UNKNOWN_TIME) ? UNKNOWN_TIME : durationUs / 1000;
        setState(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        stopClock();
        mPlayWhenReady = playWhenReady;
        updateClock();
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        stopClock();
        mPositionMs = positionMs;
        updateClock();
    }

    @Override
    public void release() {
        stopClock();
        mState = STATE_IDLE;
    }

    @Override
    public void sendMessage(MediaCodecTrackRenderer target, int messageType, Object message) {
        target.handleMessage(messageType, message);
    }

    @Override
    public void blockingSendMessage(MediaCodecTrackRenderer target, int messageType, Object message) {
        target.handleMessage(messageType, message);
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (mClockStartMs < 0) {
            return mPositionMs;
        }
        long positionMs = mPositionMs + SystemClock.elapsedRealtime() - mClockStartMs;
        return (mDurationMs == UNKNOWN_TIME) ? positionMs : Math.min(positionMs, mDurationMs);
    }

    private void setState(int state) {
        mState = state;
        updateClock();
        for (Listener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    // Starts the clock when the player should play, and times the end of the media.
    private void updateClock() {
        if (mClockStartMs >= 0 || mState != STATE_READY || !mPlayWhenReady) {
            return;
        }
        mClockStartMs = SystemClock.elapsedRealtime();
        if (mDurationMs != UNKNOWN_TIME) {
            mHandler.postDelayed(mEndRunnable, mDurationMs - mPositionMs);
        }
    }

    private void stopClock() {
        mPositionMs = getCurrentPosition();
        mClockStartMs = -1;
        mHandler.removeCallbacks(mEndRunnable);
    }

}
