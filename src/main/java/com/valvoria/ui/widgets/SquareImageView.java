/*
 * Image view that measures itself as a square and keeps a static reference to one instance, so
 * that invalidateStatic, which needs no view reference, can post a redraw of that view through the
 * application's runnable queue.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.nio.IntBuffer;

import pt.sapo.mobile.android.musicbox.Application;

/**
 * The Class SquareImageView.
 */
public class SquareImageView extends android.widget.ImageView {
	
	private final int mWidth = 0;
	private final int mHeight = 0;
	private final IntBuffer mIntBuffer = null;
	/**
	 * Holds only the most recently constructed instance while it is attached to a window.
	 * invalidateStatic refreshes that one view and no other.
	 */
	private static SquareImageView mSelf;
	
	public SquareImageView (Context context) {
		super(context);
		mSelf = this;
	}
	
	public SquareImageView (Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelf = this;
	}

	@Override
	protected void onAttachedToWindow () {
		super.onAttachedToWindow();
		if (mSelf == null) {
			mSelf = this;
		}
	}

	@Override
	protected void onDetachedFromWindow () {
		// Clears the shared reference only when it points at this view, so detaching an older
		// instance leaves a newer one tracked.
		if (mSelf == this) {
			mSelf = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		int tmpWidth = MeasureSpec.getSize(widthMeasureSpec);
		int tmpHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		int width = 0;
		int height = 0;
		
		// Both sides take the smaller spec size and ignore the spec mode, so 300 by 200 gives 200
		// by 200.
		if (tmpWidth <= tmpHeight) {
			width = tmpWidth; height = width;
		}
		else {
			width = tmpHeight; height = width;
		}
		
		this.setMeasuredDimension(width, height);
	}	
	
	@Override
	protected void onDraw (Canvas canvas) {
		if (mIntBuffer != null) {
			System.out.println("JPEGDecoder: java onDraw()");
			mIntBuffer.rewind();
			canvas.drawBitmap(mIntBuffer.array(), 0, 0, 0, 0, 0, 0, true, null);
		}
		else {
			super.onDraw(canvas);
		}
	}
	
	public final static void invalidateStatic () {
		Application.getInstance().postRunnable(new Runnable(){
			@Override public void run() {
				System.out.println("JPEGDecoder: java invalidate()");
				// Reads the static field once, so the null check and the invalidate act on the
				// same instance even if a detach clears it in between.
				SquareImageView self = mSelf;
				if (self != null) {
					self.invalidate();
				}
			}
		});
	}
	
}
