/*
 * An image view for one wide banner that forwards image load results to an OnLoadListener,
 * together with its bound position. Each result is posted to the view's message queue, and a load
 * result is forwarded only when the load reports completion. It also sets its height to width/2.5,
 * rounded up to even, and writes that size into the inherited size fields.
 */
package com.valvoria.nmusic.ui.fragments.banners.views;

import android.content.Context;
import android.util.AttributeSet;

import com.valvoria.ui.views.CachedImageView;

@SuppressWarnings("unused")
public class WideBannerView extends CachedImageView {

    public interface OnLoadListener {
        void onBannerLoaded(int position, boolean status);
        void onBannerUnloaded(int position);
    }

    public WideBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setListener(new Listener() {
            @Override
            public void onImageLoaded(final boolean status, final boolean completed) {
                WideBannerView.this.post(new Runnable() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void run() {
                        if(mOnLoadListener != null && completed) {
                            mOnLoadListener.onBannerLoaded(mPosition, status);
                        }
                    }
                });
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onImageUnloaded() {
                WideBannerView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnLoadListener != null) {
                            mOnLoadListener.onBannerUnloaded(mPosition);
                        }
                    }
                });
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private OnLoadListener mOnLoadListener = null;
    /**
     * The adapter rebinds this on each getView. A posted callback reports the position set when
     * the runnable runs, not when the load finished.
     */
    private int mPosition = 0;

    public final void setOnLoadListener(OnLoadListener listener, int position) {
        mOnLoadListener = listener;
        mPosition = position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = (int)(widthSize / 2.5);

        if(heightSize % 2 != 0) {
            heightSize += 1;
        }

        setMeasuredDimension(widthSize, heightSize);
        // Besides the measured dimension, the computed size is written to the inherited size
        // fields.
        mWidthX = widthSize;
        mHeightX = heightSize;
        mMeasuredWidthX = widthSize;
        mMeasuredHeightX = heightSize;
    }
}
