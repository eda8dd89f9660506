// Stand-in for ExoPlayer r1's class of the same name (not served here): a SurfaceView that keeps
// the width/height ratio it is given.
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Shrinks the measured width or height so the view keeps the given width/height ratio; a ratio of
 * 0 keeps the measured size.
 */
public class VideoSurfaceView extends SurfaceView {

    private float mVideoAspectRatio;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoWidthHeightRatio(float widthHeightRatio) {
        if (mVideoAspectRatio != widthHeightRatio) {
            mVideoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoAspectRatio != 0 && height != 0) {
            float viewAspectRatio = (float) width / height;
            if (viewAspectRatio > mVideoAspectRatio) {
                width = (int) (height * mVideoAspectRatio);
            } else {
                height = (int) (width / mVideoAspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

}
