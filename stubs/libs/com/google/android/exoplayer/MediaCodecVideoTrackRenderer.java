// Stand-in for ExoPlayer r1's class of the same name (not served here): no video is decoded.
// Once it is given a surface it reports having drawn to it, on the event handler, so the app
// uncovers the (blank) surface as it does after the first real frame.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);

        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);
    }

    public static final int MSG_SET_SURFACE = 1;

    private final Handler mEventHandler;
    private final EventListener mEventListener;

    public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode, long allowedJoiningTimeMs,
                                        Handler eventHandler, EventListener eventListener,
                                        int maxDroppedFrameCountToNotify) {
        super(source);
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    @Override
    void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE && message != null) {
            final Surface surface = (Surface) message;
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEventListener.onDrawnToSurface(surface);
                }
            });
        }
    }

}
