// Stand-in for ExoPlayer r1's class of the same name (not served here): no audio is decoded.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        super(source);
    }

}
