/*
 * Draws a circular progress indicator: a filled disc with a rim, two hairline contour rings, a
 * clockwise arc growing from the top, and an optional centred percentage label. Callers pass a
 * percentage, which changeProgress clamps and converts to a target angle in degrees. setProgress
 * animates the drawn angle toward that target through mSpinHandler, while setProgressNow jumps
 * straight there. onMeasure forces a square size, and onDraw relies on the rectangles and paints
 * that onSizeChanged builds.
 */
package com.valvoria.nmusic;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import pt.sapo.mobile.android.musicbox.R;

public class RoundProgressView extends View 
{
	// Resolution
	private int mLayoutHeight = 0;
	
	private int mLayoutWidth = 0;
	
	// Styles
	private final Paint mBarPaint = new Paint();
	
	private final Paint mCirclePaint = new Paint();
	
	private final Paint mRimPaint = new Paint();
	
	private final Paint mTextPaint = new Paint();
	
	/**
	 * Always zero, so the contour rings sit exactly on the two edges of the rim stroke.
	 */
	private final float mContourSize = 0;
	
	private final Paint mContourPaint = new Paint();
	
	private final int mTextSize;
	
	private final int mRimWidth;
	
	private final int mBarWidth;
			
	/**
	 * Angle in degrees that the arc currently draws, from 0 to 360; the handler moves it toward
	 * mProgressTo.
	 */
	private int mProgress = 0;
	
	/**
	 * Target angle in degrees set by changeProgress; a percentage of 50 gives 180.
	 */
	private int mProgressTo = 0;
	
	private int mProgressMin = 0;
	
	/**
	 * Shows the target percentage, not the animated one, because only changeProgress and
	 * setProgressNow set it.
	 */
	private String mText = "";
	
	public boolean mShouldShowText = true;
	
	private RectF mCircleBounds;
	
	private RectF mCircleOuterContour;
	
	private RectF mCircleInnerContour;
	
	/**
	 * Each message invalidates the view and moves the drawn mProgress 4 degrees toward mProgressTo.
	 * The step is clamped so it never overshoots, and the message re-posts itself until the
	 * value equals the target.
	 */
	private Handler mSpinHandler = new Handler()
    {
		// Scratch value reloaded from mProgress at the start of every message, so nothing carries
		// over between messages.
		private int mHandlerProgress = 0;
		
		@Override
		public void handleMessage(final Message message)
		{
			mHandlerProgress = mProgress;
			RoundProgressView.this.invalidate();
			
			// Decreasing value
			if (mHandlerProgress > mProgressTo)
			{
				mHandlerProgress -= 4;
				if (mHandlerProgress < mProgressTo)
				{
					mHandlerProgress = mProgressTo;
				}
			}
			// Increasing value
			else
			{
				// Equal values also land here: 90 toward 90 becomes 94, is clamped back to 90, and
				// no further message is sent.
				mHandlerProgress += 4;
				
				if (mHandlerProgress > mProgressTo)
				{
					mHandlerProgress = mProgressTo;
				}
			}
			
			mProgress = mHandlerProgress;
			
			if (mHandlerProgress != mProgressTo)
	        {
	            // Example: from 0 toward 10 the messages set 4, 8, then 10 and stop.
	            mSpinHandler.sendEmptyMessage(0);
	        } 
		}
    };

	/**
	 * Both sizes come from the context theme and fall back to 0 pixels when an attribute is
	 * missing; bar and rim both read index 1, so they share one width.
	 */
	public RoundProgressView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		
		TypedArray values = context.obtainStyledAttributes(new int[]
				{
					R.attr.small_text_size,
                    R.attr.circular_progress_fill_size
                });
        
	    mTextSize 	= values.getDimensionPixelSize(0, 0);
	    mBarWidth 	= values.getDimensionPixelSize(1, 0);
	    mRimWidth 	= values.getDimensionPixelSize(1, 0);
	    
	    values.recycle();
	}
	
	/**
	 * Only affects later changeProgress calls; the current target and arc are not clamped again.
	 */
	public void setMinProgress(int minimumProgress)
	{
		mProgressMin = minimumProgress;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured 300 by 200 view with 10 pixels of padding on each side leaves 280 by
        // 180, so size is 180 and the view measures 200 by 200.
        int width 	= getMeasuredWidth();
        int height 	= getMeasuredHeight();
        
        int widthWithoutPadding		= width - getPaddingLeft() - getPaddingRight();
        int heigthWithoutPadding 	= height - getPaddingTop() - getPaddingBottom();
        
        int size;
        if(widthWithoutPadding > heigthWithoutPadding)
        {
            size = heigthWithoutPadding;
        } 
        else 
        {
            size = widthWithoutPadding;
        }
        
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
    }
    
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mLayoutWidth = width;
        mLayoutHeight = height;
        setupBounds();
        setupPaints();
        invalidate();
    }
    
    private void setupPaints() 
    {
    	Resources resources = getContext().getResources();
        mBarPaint.setColor(resources.getColor(R.color.circular_progress_border_fill_color_default));
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(mBarWidth);
        
        mRimPaint.setColor(resources.getColor(R.color.circular_progress_border_color_default));
        mRimPaint.setAntiAlias(true);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(mRimWidth);
        
        mCirclePaint.setColor(resources.getColor(R.color.circular_progress_background_color_default));
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        
        mTextPaint.setColor(resources.getColor(R.color.circular_progress_text_color_default));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        
        // Configure contour
        mContourPaint.setColor(resources.getColor(R.color.circular_progress_border_color_default));
        mContourPaint.setAntiAlias(true);
        mContourPaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a one-pixel hairline at any canvas scale.
        mContourPaint.setStrokeWidth(0);
    }
    
    private void setupBounds() 
    {
       // Centres a square of the shorter side by splitting the extra length equally between the
       // two paddings. Example: a 400 by 300 view without padding gives xScale 100, so 50 pixels
       // are added on the left and on the right.
       int minimumValue = Math.min(mLayoutWidth, mLayoutHeight);

       int xScale = mLayoutWidth - minimumValue;
       int yScale = mLayoutHeight - minimumValue;

       int paddingTop 		= getPaddingTop() 	+ (yScale / 2);
       int paddingBottom 	= getPaddingBottom() + (yScale / 2);
       int paddingLeft 		= getPaddingLeft() 	+ (xScale / 2);
       int paddingRight 	= getPaddingRight() + (xScale / 2);

       int width 	= getWidth(); 
       int height 	= getHeight(); 

       // Inset by the bar width so the arc stroke, which is centred on this rectangle, stays
       // inside the view.
       mCircleBounds = new RectF(
    		   paddingLeft + mBarWidth, 
    		   paddingTop + mBarWidth, 
    		   width - paddingRight - mBarWidth, 
    		   height - paddingBottom - mBarWidth);
       
       // Half a rim width inside and outside mCircleBounds, tracing both edges of the rim stroke.
       mCircleInnerContour = new RectF(
    		   mCircleBounds.left + (mRimWidth / 2.0f) + mContourSize, 
    		   mCircleBounds.top + (mRimWidth / 2.0f) + mContourSize, 
    		   mCircleBounds.right - (mRimWidth / 2.0f) - mContourSize, 
    		   mCircleBounds.bottom - (mRimWidth / 2.0f) - mContourSize);
       
       mCircleOuterContour = new RectF(
    		   mCircleBounds.left - (mRimWidth / 2.0f) - mContourSize, 
    		   mCircleBounds.top - (mRimWidth / 2.0f) - mContourSize, 
    		   mCircleBounds.right + (mRimWidth / 2.0f) + mContourSize, 
    		   mCircleBounds.bottom + (mRimWidth / 2.0f) + mContourSize);
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        // The progress arc is drawn after the rim on the same bounds, so it covers the rim as far
        // as progress has reached; it starts at -90 degrees, the top, and sweeps clockwise by
        // mProgress degrees.
        super.onDraw(canvas);
        
        // Draw the inner circle background
        canvas.drawArc(mCircleBounds, 360, 360, false, mCirclePaint);
        
        // Draw the inner circle border
        canvas.drawArc(mCircleBounds, 360, 360, false, mRimPaint);
        
        // Draw the outer circle contour
        canvas.drawArc(mCircleOuterContour, 360, 360, false, mContourPaint);
        
        // Draw the inner circle contour
        canvas.drawArc(mCircleInnerContour, 360, 360, false, mContourPaint);
        
        // Draw the progress bar
        canvas.drawArc(mCircleBounds, -90, mProgress, false, mBarPaint);
        
        // Text to show
        if (mShouldShowText == true)
        {        
        	// The baseline goes half the text height minus the descent below the centre, which
        	// centres the ascent-to-descent box vertically.
        	float textHeight = mTextPaint.descent() - mTextPaint.ascent();
        	float verticalTextOffset = (textHeight / 2) - mTextPaint.descent();       
        	
	        float horizontalTextOffset = mTextPaint.measureText(mText) / 2;
	        
        	// Centred on the whole view, not on the padded square, so uneven padding moves the
        	// label off the circle's centre.
        	canvas.drawText(mText, getWidth() / 2 - horizontalTextOffset, getHeight() / 2 + verticalTextOffset, mTextPaint);
        }
    }
    
    public void setProgress(final int progress)
    {
        changeProgress(progress);
        // The first message is handled at once and the handler re-posts itself until the drawn
        // angle reaches the target.
        mSpinHandler.sendEmptyMessage(0);
    }
    
    public void setProgressNow(final int progress)
    {
        changeProgress(progress);
        // Skips the animation; postInvalidate also allows calling this from a thread other than
        // the UI thread.
        mProgress = mProgressTo;
        setText(mProgress);

        postInvalidate();
    }   
    
    private void changeProgress(int progress)
    {
        // The cap of 100 is applied first and the minimum second, so a minimum above 100 wins.
        if (progress > 100)
        {
            progress = 100;
        }
        
        if (progress < mProgressMin)
        {
        	progress = mProgressMin;
        }
        
        // Percentage converted to degrees
        mProgressTo = progress * 360 / 100;
        setText(mProgressTo);
    }
    
    private void setText(final int progress)
    {
    	// Rebuilt from the angle, so integer division can shift it: 33 percent becomes 118
    	// degrees, which is 32.78 and formats as 33%.
    	mText = String.format("%.0f%%", progress / 360.0f * 100);
    }
}
