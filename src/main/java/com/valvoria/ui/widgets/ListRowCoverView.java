/*
 * Cover frame for list rows: it builds a CachedImageView sized from the theme and forwards load
 * and unload calls to it. Drawing is done by hand in onDraw, background first and then the image
 * view, while dispatchDraw is left empty so the child is not drawn a second time.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.R;

public class ListRowCoverView extends FrameLayout {

	private final CachedImageView mCachedImageView;

	public ListRowCoverView(final Context inContext, final AttributeSet inAttrSet) {
		super(inContext, inAttrSet);

		// Cached Cover Widget
		final TypedArray aTheme = inContext.obtainStyledAttributes(new int[] { R.attr.list_view_cover_size, R.attr.list_view_cover_size, R.attr.mobile_list_row_cover_placeholder }); 

		// Width and height both read list_view_cover_size, so the cover is square; a missing
		// attribute gives 0.
		final int aWidth = aTheme.getDimensionPixelSize(0, 0);
		final int aHeight = aTheme.getDimensionPixelSize(1, 0);
		// An id of 0 is passed on when the theme has no placeholder.
		final int aPlaceholderId = aTheme.getResourceId(2, 0);
		
		aTheme.recycle();
		
		mCachedImageView = new CachedImageView(inContext, aWidth, aHeight, true, false, aPlaceholderId, 0);
		mCachedImageView.setId(R.id.cached_image_view_cover);
		// Lets the image share this view's pressed and selected states.
		mCachedImageView.setDuplicateParentStateEnabled(true);
		this.addView(mCachedImageView);

		// Needed so that onDraw runs for this ViewGroup.
		setWillNotDraw(false);
	}

	public final boolean load(final String inUrl, final int[][] inVip) {
		// Returns true whatever the outcome, since postLoad performs the load later.
		mCachedImageView.postLoad(inUrl, inVip);

		return true;
	}

	public final boolean unload() {
		return mCachedImageView.unload();
	}

	/**
	 * Left empty so that the child is drawn only through onDraw.
	 */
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
		
		// View.draw does not translate by the child's position, so the image is painted at this
		// view's origin.
		mCachedImageView.draw(inCanvas);
	}
}
