// Stand-in for ExoPlayer r1's class of the same name (not served here). Nothing is loaded or
// decoded: the playback position is a clock that runs while the player is ready and playWhenReady
// is set, from the last seek up to the duration of the renderers' sources, where playback ends.
// Listeners and messages run on the looper of the thread that created the player.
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
    private boolean mReleased = false;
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
    public void prepare(final MediaCodecTrackRenderer... renderers) {
        if (mReleased) {
            return;
        }
        setState(STATE_PREPARING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                long durationUs = UNKNOWN_TIME;
                for (MediaCodecTrackRenderer renderer : renderers) {
                    durationUs = Math.max(durationUs, renderer.getDurationUs());
                }
                mDurationMs = (durationUs == UNKNOWN_TIME) ? UNKNOWN_TIME : durationUs / 1000;
                if (mDurationMs != UNKNOWN_TIME) {
                    mPositionMs = Math.min(mPositionMs, mDurationMs);
                }
                setState(STATE_READY);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mReleased || mPlayWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        mPlayWhenReady = playWhenReady;
        updateClock();
        for (Listener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) {
                    for (Listener listener : mListeners) {
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (mReleased) {
            return;
        }
        stopClock();
        mPositionMs = (mDurationMs == UNKNOWN_TIME) ? Math.max(0, positionMs) : Math.min(Math.max(0, positionMs), mDurationMs);
        if (mState == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            updateClock();
        }
    }

    @Override
    public void release() {
        stopClock();
        mReleased = true;
        mState = STATE_IDLE;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) {
                    deliver(target, messageType, message);
                }
            }
        });
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        if (!mReleased) {
            deliver(target, messageType, message);
        }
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

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        }
        catch (ExoPlaybackException e) {
            stopClock();
            for (Listener listener : mListeners) {
                listener.onPlayerError(e);
            }
            setState(STATE_IDLE);
        }
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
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
