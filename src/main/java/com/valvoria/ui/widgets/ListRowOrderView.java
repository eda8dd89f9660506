/*
 * Row-order label: a frame holding one bold, centred, ellipsized text view, styled with the
 * theme's colour and size. onDraw paints the background, then draws the text only while the status
 * set through setStatus is DISABLED. dispatchDraw is left empty, so the child is drawn only on
 * that path.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.valvoria.ui.widgets.CoverOverlayView.Status;

import pt.sapo.mobile.android.musicbox.R;

public class ListRowOrderView extends FrameLayout {
	private final TextView mTextView;
	/**
	 * Starts as DISABLED, so the text is drawn until another status is set.
	 */
	private Status mStatus = Status.DISABLED;
	
	public ListRowOrderView(final Context inContext, final AttributeSet inAttrSet) {
		super(inContext, inAttrSet);

		final TypedArray aCoverOverlayCustomization = inContext.obtainStyledAttributes(new int[] {R.attr.secondary_text_color, R.attr.normal_text_size});
		
		// The frame's attribute set is also handed to the text view.
		mTextView = new TextView(inContext, inAttrSet);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(aCoverOverlayCustomization.getColor(0, Color.BLACK));
		// The size is used as raw pixels; it is 0 if the theme lacks normal_text_size.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, aCoverOverlayCustomization.getDimensionPixelSize(1, 0));
		// Keeps the current typeface family and only switches it to bold.
		mTextView.setTypeface(mTextView.getTypeface(), Typeface.BOLD);

		this.addView(mTextView);

		aCoverOverlayCustomization.recycle();

		setWillNotDraw(false);
	}

	public final void setText(final int inResourceId) {
		mTextView.setText(inResourceId);
	}
	
	public final void setText(final String inText) {
		mTextView.setText(inText);
	}

	public final void setTextColor(final int inTextColor) {
		mTextView.setTextColor(inTextColor);
	}

	public final void setStatus(final Status inStatus) {
		// Nothing is invalidated here; the new status appears on the next redraw.
		mStatus = inStatus;
	}

	@Override
	protected void dispatchDraw(final Canvas inCanvas) {
	}

	@Override
	protected void onDraw(final Canvas inCanvas) {
		/* Draw the background */
		final Drawable aBackgroundDrawable = this.getBackground();

		if (aBackgroundDrawable != null) {
			aBackgroundDrawable.draw(inCanvas);
		}

		// Any other status leaves only the background visible.
		if (mStatus == Status.DISABLED) {
			mTextView.draw(inCanvas);
		}
	}
}
