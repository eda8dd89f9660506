/*
 * Adapter for A3 track-set pages that keeps the A1 adapter's behaviour but builds rows of its own
 * nested type and bordered row backgrounds. Each row pads itself by the theme's horizontal content
 * margin and reports whether it shows a more-options control. Row clicks and more-options clicks
 * go through one listener built in the constructor and are forwarded to an optional
 * OnTrackClickedListener. A nested header row always hands back the same prebuilt, disabled view
 * and calls an optional attach callback each time it is requested.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.AbstractTrackListRow;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.NonEditableTrackListRow;
import com.valvoria.nmusic.ui.fragments.lists.views.StateListDrawableDefinitions;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.RootViewBasedAdapter;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Adapter for track set A3 pages.
 */
public class
TrackSetDetailsPageA3Adapter extends TrackSetDetailsPageA1Adapter
{

	/**
	 * Built once in the constructor and shared by every row this adapter creates; it turns row
	 * events into OnTrackClickedListener calls.
	 */
	private final AbstractTrackListRow.OnClickListener mOnClickListener;

	public TrackSetDetailsPageA3Adapter(
			final Context context,
			final String instanceName,
			final OnTrackClickedListener listener,
			final boolean shouldChangeSeeAllTextWhenOffline,
			final boolean shouldHaveMoreOptions,
			final MusicObject.DataSource offlineDataSource)
	{
        // The view-type count comes from AbstractShelf. Click handling for the rows created here
        // is wired through mOnClickListener, built just below.
        super(
				context,
				instanceName,
				AbstractShelf.VIEW_TYPE_COUNT,
				null,
				shouldChangeSeeAllTextWhenOffline,
				shouldHaveMoreOptions,
				offlineDataSource);

		mOnClickListener = new AbstractTrackListRow.OnClickListener()
		{
			@Override
			public void onRowClick(final Track rowTrack)
			{
				// The listener may be null, in which case row clicks are simply dropped.
				if (listener != null)
				{
					listener.onClicked(rowTrack);
				}
			}

			@Override
			public void onMoreOptionsClick(final Track rowTrack)
			{
				if (listener != null)
				{
					listener.onShowMoreOptions(rowTrack);
				}
			}
		};
	}

	public TrackSetDetailsPageA3Adapter(
			final Context context,
			final String instanceName,
			final OnTrackClickedListener listener,
			final MusicObject.DataSource offlineDataSource)
	{
		// Convenience form: the see-all text is left unchanged when offline, and the more-options
		// control is enabled.
		this(context, instanceName, listener, false, true, offlineDataSource);
	}


	@Override
	protected AbstractTrackListRow getNewTrackViewHolder(
			final Context context,
			final int indexOfTrack,
			final boolean hasMoreOptions)
	{
		// indexOfTrack is not used, so every row gets the same medium image-and-two-lines layout
		// and the shared click listener.
		return new A3TrackListRow(
				context,
				AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_ROW_IMAGE_AND_TWO_LINES_MEDIUM),
				mOnClickListener,
				hasMoreOptions);
	}

	@Override
	protected StateListDrawableDefinitions.ItemStateListDrawable getNewListRowBackgroundDrawable(
			final Context context,
			final StateListDrawableDefinitions.ItemStateListDrawable.Parity parity)
	{
		// Backgrounds still alternate by parity, but both parities get the bordered variant.
		return new StateListDrawableDefinitions.ListRowBackgroundDrawableWithBorder(
				context,
				parity);
	}


	@Override
	protected StateListDrawableDefinitions.FloatingStateListDrawable getNewFloatingStateListDrawable(
			final Context context)
	{
		return new StateListDrawableDefinitions.FloatingListRowBackgroundDrawableWithBorder(context);
	}


	/**
	 * Implemented by the page; it receives the Track of the row that was tapped.
	 */
	public interface OnTrackClickedListener
	{
		void onClicked(final Track track);
		void onShowMoreOptions(final Track track);
	}


	public static final class A3TrackListRow extends NonEditableTrackListRow
	{
		protected boolean mShouldHaveMoreOptions = true;
		protected boolean mShouldHaveCoverOverlay = false;

		public A3TrackListRow(final Context context,
		                      final int layout,
		                      final AbstractTrackListRow.OnClickListener onClickListener,
		                      final boolean shouldHaveMoreOptions)
		{
			super(context, layout, onClickListener);

			// pad the row horizontally by the theme's content horizontal margin
			TypedArray typedArray = context.obtainStyledAttributes(new int[] {R.attr.content_horizontal_margin});
			// The same pixel size is used for left and right padding. It falls back to 0 when the
			// theme lacks the attribute, and vertical padding is forced to 0.
			mView.setPadding(typedArray.getDimensionPixelSize(0, 0), 0, typedArray.getDimensionPixelSize(0, 0), 0);
			// Returns the pooled TypedArray; it must not be read after this call.
			typedArray.recycle();

			mShouldHaveMoreOptions = shouldHaveMoreOptions;
		}

		@Override
		protected boolean hasMoreOptions()
		{
			// Reports the flag passed to the constructor, which replaces the field's true default.
			return mShouldHaveMoreOptions;
		}
	}


	/**
	 * The header row for this rainbow page
	 */
	public static class TrackSetDetailsPage3HeaderRow implements RootViewBasedAdapter.Row
	{
		private final AttachListener mAttachListener;
		private final View mView;

		public TrackSetDetailsPage3HeaderRow(View view, AttachListener listener)
		{
			mView = view;
			mAttachListener = listener;
		}

		@Override
		public int getViewType()
		{
			// The header view type from AbstractShelf is used both as the row's type and, below,
			// as its sort order.
			return AbstractShelf.HEADER_ROW_VIEW_TYPE;
		}

		@Override
		public View getView(Context context, int rowType, View reusableView, ViewGroup parent)
		{
			// Fires on every getView call, not only the first, and reusableView is ignored, so the
			// same view instance comes back each time.
			if(mAttachListener != null)
			{
				mAttachListener.onViewAttached();
			}

			return mView;
		}

		@Override
		public int getOrder()
		{
			return AbstractShelf.HEADER_ROW_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled()
		{
			// Disabled, so the header is not treated as a selectable list item.
			return false;
		}

		public static interface AttachListener
		{
			void onViewAttached();
		}
	}


}
