/*
 * Loads a remote image into this ImageView through Picasso, choosing the width segment of the URL
 * from the view's configured size, which comes from constructor arguments or layout attributes.
 * load builds the URL from the catalog server base, the caller's path and that width, may add a
 * language suffix, then starts the request; unload cancels any request still pending for this
 * view.
 */
package com.valvoria.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvoria.nmusic.mib.Mib;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

public class PicassoImageView extends ImageView {
	protected int mWidthX = 0;
	protected int mHeightX = 0;
	protected int mMeasuredWidthX = 0;
	protected int mMeasuredHeightX = 0;
	protected boolean mSizeChanged = false;
	protected int mPlaceHolderDrawableResourceId = 0;
	private Drawable mPlaceHolderDrawable = null;
	private int mPlaceHolderOverlayDrawableResourceId = 0;
	private Drawable mPlaceHolderOverlayDrawable = null;
	private final Context mContext;
	private final boolean mSquare;
	private final boolean mAutoSize;
	private final boolean mMustBeCentered;
	private boolean mPlaceHolderCanStretch = false;
	private final int[] mBestFit;

	public PicassoImageView(Context context, int widthX, int heightX, boolean square, boolean autoSize, int placeHolderDrawableResourceId, int placeHolderOverlayDrawableResourceId) {
		super(context);
		mContext = context;
		mWidthX = widthX;
		mHeightX = heightX;
		mSquare = square;
		mAutoSize = autoSize;
		mMustBeCentered = false;
		mPlaceHolderDrawableResourceId = placeHolderDrawableResourceId;
		mPlaceHolderOverlayDrawableResourceId = placeHolderOverlayDrawableResourceId;
		mBestFit = new int[2];
	}

	public PicassoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Styleable entries are read by index: 1 width, 0 height, 3 square, 2 auto-size, 4
		// centering, 5 and 6 the two drawables, 7 stretching; unset ones default to 0 or false.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CachedImageView);
		mWidthX = a.getDimensionPixelSize(1, 0);
		mHeightX = a.getDimensionPixelSize(0, 0);
		mSquare = a.getBoolean(3, false);
		mAutoSize = a.getBoolean(2, false);
		mMustBeCentered = a.getBoolean(4, false);
		mPlaceHolderDrawableResourceId = a.getResourceId(5, 0);
		mPlaceHolderOverlayDrawableResourceId = a.getResourceId(6, 0);
		mPlaceHolderCanStretch = a.getBoolean(7, false);
		a.recycle();
		mBestFit = new int[2];
	}

	public final boolean load(String urlMinusWidth, int[][] widths) {
		return load(urlMinusWidth, this.mPlaceHolderDrawableResourceId, widths, false);
	}

	public final boolean load(String urlMinusWidth, int placeHolderDrawableResourceId, int[][] widths) {
		return load(urlMinusWidth, placeHolderDrawableResourceId, widths, false);
	}
	
	protected boolean load(String urlMinusWidth, int placeHolderDrawableResourceId, int[][] widths, boolean ignoreCache) {
		// mBestFit is passed along with this view's width, height and the caller's widths table;
		// its first entry is then used as the width path segment.
		CachedImageView.findBestFit(this.mWidthX, this.mHeightX, widths, this.mBestFit);

		String url = Application.getInstance().getCatalogServerBaseURL();
		
		try {
			// A slash is added only when the path lacks one, so "covers/12" and "covers/12/" with
			// a width of 300 both end in "covers/12/300". A null path throws here and leaves url
			// null, which skips the request.
			if (urlMinusWidth.endsWith("/") == true) {
				url += urlMinusWidth + mBestFit[0];		
			} else {
				url += urlMinusWidth + "/" + mBestFit[0];
			}
		} catch (Exception e) {
			url = null;
		}
		
		boolean disableLocale = Mib.settings.general.getDisableLocale();

		// Unless locale is disabled in settings, a URL containing "banners" gets a dot and the
		// device language code appended after the width, such as ".en".
		if (!disableLocale && (url != null) && (url.contains("banners"))) {
			url += "." + Locale.getDefault().getLanguage();
		}

		if (url != null) {
			Picasso picasso = buildPicasso();
			RequestCreator requestCreator;

			// A resource id of 0, the default when none was configured, loads with no placeholder.
			if (placeHolderDrawableResourceId > 0) {
				requestCreator = picasso.load(url).placeholder(placeHolderDrawableResourceId);
			} else {
				requestCreator = picasso.load(url);
			}
			
			requestCreator.into(this);
		}

		// Returns true even when no request was made.
		return true;
	}

	public boolean unload() {
		Picasso.with(this.mContext).cancelRequest(this);
		return true;
	}

	private Picasso buildPicasso() {
		return Picasso.with(this.mContext);
	}

}
