/*
 * Wraps one image view, chosen once per process by API level: PicassoImageView on API 14 and
 * later, CachedImageView before that. Each constructor builds only that child and gives the
 * wrapper and the child the same centered width and height. The load, unload, draw and listener
 * methods then forward to whichever child exists, so exactly one of the two child fields is
 * non-null.
 */
package com.valvoria.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import pt.sapo.mobile.android.musicbox.R;

public class ImageViewWrapper extends FrameLayout {
	/**
	 * Static, so every wrapper in the process takes the same branch; the child field that branch
	 * does not use stays null.
	 */
	private static final boolean mShouldUsePicassoImageView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	private CachedImageView mCachedImageView = null;
	private PicassoImageView mPicassoImageView = null;

	public ImageViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (mShouldUsePicassoImageView)
			buildPicassoImageView(context, attrs);
		else buildCachedImageView(context, attrs);
	}
	
	public ImageViewWrapper(Context context, int width, int height, boolean isOval, boolean autoResize, int backgroundResourceId, int progressDrawableResourceId){
		super(context);
		
		if (mShouldUsePicassoImageView)
			buildPicassoImageView(context, width, height, isOval, autoResize, backgroundResourceId, progressDrawableResourceId);
		else buildCachedImageView(context, width, height, isOval, autoResize, backgroundResourceId, progressDrawableResourceId);
	}
	
	private void buildPicassoImageView(Context context, AttributeSet attrs) {
		// Reads the CachedImageView styleable even for the Picasso child. Index 1 supplies the
		// width and index 0 the height, each 0 pixels when absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CachedImageView);
		mPicassoImageView = new PicassoImageView(context, attrs);
		// The wrapper and its child get identical centered layout params, so the child fills the
		// wrapper exactly.
		this.setLayoutParams(new FrameLayout.LayoutParams(
				a.getDimensionPixelSize(1, 0), 
				a.getDimensionPixelSize(0, 0), 
				Gravity.CENTER)
		);
		addView(mPicassoImageView);
		mPicassoImageView.setLayoutParams(new FrameLayout.LayoutParams(
				a.getDimensionPixelSize(1, 0), 
				a.getDimensionPixelSize(0, 0), 
				Gravity.CENTER)
		);
		// The TypedArray is recycled only after both sets of params have read their sizes.
		a.recycle();
	}
	
	private void buildPicassoImageView(Context context, int width, int height, boolean isOval, boolean autoResize, int backgroundResourceId, int progressDrawableResourceId) {
		mPicassoImageView = new PicassoImageView(context, width, height, isOval, autoResize, backgroundResourceId, progressDrawableResourceId);
		// Width and height are pixel sizes passed straight to both the wrapper and the child.
		this.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
		addView(mPicassoImageView);
		mPicassoImageView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
	}
	
	private void buildCachedImageView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CachedImageView);
		mCachedImageView = new CachedImageView(context, attrs);
		this.setLayoutParams(new FrameLayout.LayoutParams(
				a.getDimensionPixelSize(1, 0), 
				a.getDimensionPixelSize(0, 0), 
				Gravity.CENTER)
		);
		addView(mCachedImageView);
		mCachedImageView.setLayoutParams(new FrameLayout.LayoutParams(
				a.getDimensionPixelSize(1, 0), 
				a.getDimensionPixelSize(0, 0), 
				Gravity.CENTER)
		);
		a.recycle();
	}
	
	private void buildCachedImageView(Context context, int width, int height, boolean isOval, boolean autoResize, int backgroundResourceId, int progressDrawableResourceId) {
		mCachedImageView = new CachedImageView(context, width, height, isOval, autoResize, backgroundResourceId, progressDrawableResourceId);
		this.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
		addView(mCachedImageView);
		mCachedImageView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
	}
	
	/**
	 * Forwards the canvas to the cached child only on the pre-14 path; super.draw is not called in
	 * either case.
	 */
	public final void draw(Canvas canvas) {
		if (!mShouldUsePicassoImageView)
			mCachedImageView.draw(canvas);
	}
	
	/**
	 * Reuses the child's own placeholder resource id. Both overloads always pass false as the last
	 * load argument.
	 */
	public final boolean load(String URL, int[][] availibleSizes) {
		if (mShouldUsePicassoImageView)
			return mPicassoImageView.load(URL, mPicassoImageView.mPlaceHolderDrawableResourceId, availibleSizes, false);
		
		return mCachedImageView.load(URL, mCachedImageView.mPlaceHolderDrawableResourceId, availibleSizes, false);
	}
	
	public final boolean load(String URL, int placeHolderDrawableResourceId, int[][] availibleSizes) {
		if (mShouldUsePicassoImageView)
			return mPicassoImageView.load(URL, placeHolderDrawableResourceId, availibleSizes, false);
		
		return mCachedImageView.load(URL, placeHolderDrawableResourceId, availibleSizes, false);
	}
	
	public final boolean unload() {
		if (mShouldUsePicassoImageView)
			return mPicassoImageView.unload();
		
		return mCachedImageView.unload();
	}
	
	/**
	 * The listener reaches only CachedImageView; on the Picasso path it is dropped.
	 */
	public final void setListener(CachedImageView.Listener listener) {
		if (!mShouldUsePicassoImageView)
			mCachedImageView.setListener(listener);
	}
}
