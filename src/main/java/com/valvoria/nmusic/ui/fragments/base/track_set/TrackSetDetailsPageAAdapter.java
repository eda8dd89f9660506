package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.Copyright;
import com.valvoria.common.services.music.MediaTrackSetObject;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.RootViewBasedAdapter;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Holds the full track list plus a filtered copy, keeps the number of track rows (type TRACK_ROW_VIEW_TYPE) in
 * step with the filtered count, and redraws on play queue track or play state changes.
 */
public abstract class TrackSetDetailsPageAAdapter extends TrackSetDetailsPageAbstractAdapter implements PlayQueueAPI.ContentListener, PlayQueueAPI.StatusListener{
	/**
	 * Null means unlocked, so anyone may add or remove the footer spacer. Otherwise only this
	 * object may.
	 */
	private Object mFooterSpacingViewVisibilityOwner = null;
	
	/**
	 * Null or empty means no filter; applyFilter then shows every track.
	 */
	private String mCurrentFilter = null;
	
	private final ArrayList<Track> mTracks = new ArrayList<Track>();
	/**
	 * Derived from mTracks by applyFilter only. getTrackAt and getTracksCount read this list, not
	 * mTracks.
	 */
	private final ArrayList<Track> mFilteredItems = new ArrayList<Track>();
	
	protected final MusicObject.DataSource mDataSource;
	
	/**
	 * Only subclasses assign this; this class just returns it.
	 */
	protected int mTracksRowsOffset;
	
	public TrackSetDetailsPageAAdapter(Context context,
			String instanceName,
			int enabledViewTypesCount,
			MusicObject.DataSource dataSource) {

		super(instanceName, enabledViewTypesCount);

		//Keep reference to data source
		mDataSource = dataSource;
	}
	
	/**
	 * Starts the adapter
	 * @param savedInstanceState Saved instance state
	 */
	@Override
	public void start(Bundle savedInstanceState) {
		//Start shelves
		final int count = getCount();
		for(int i = 0; i < count; ++i) {
			final RootViewBasedAdapter.Row row = get(i);

			if(row instanceof ShelfRow) {
				((ShelfRow)row).mShelf.onStarted(savedInstanceState);
			}
		}

		//Get shared resources
		mCurrentFilter = savedInstanceState!=null ? (String)savedInstanceState.getString(mInstanceName+".mCurrentFilter") : null;

		// Keys are prefixed with the instance name so several adapters can share one Bundle.
		@SuppressWarnings("unchecked")
		ArrayList<Track> savedTracksSet = savedInstanceState!=null ? (ArrayList<Track>)savedInstanceState.getSerializable(mInstanceName+".mTracks") : null;

		// Identity check: if the bundle hands back this same list, clearing mTracks first would
		// also empty the source, and addTracks would then add nothing.
		if(savedTracksSet != null && savedTracksSet != mTracks) {
			mTracks.clear();
			mFilteredItems.clear();

			//Add new list
			addTracks(savedTracksSet);
		}
		
		// Paired with unregister in stop() and destroy().
		PlayQueueAPI.register(this);
	}
	
	/**
	 * Stops the adapter
	 * @param savedInstanceState Saved instance state
	 */
	@Override
	public void stop(Bundle savedInstanceState) {
		//Stop shelves
		final int count = getCount();
		for(int i = 0; i < count; ++i) {
			final RootViewBasedAdapter.Row row = get(i);

			if(row instanceof ShelfRow) {
				((ShelfRow)row).mShelf.onStopped(savedInstanceState);
			}
		}

		//Save shared resources
		if(savedInstanceState != null) {
			// An empty list is not saved, so start() then leaves the current tracks untouched.
			if(mTracks.size() > 0)
				savedInstanceState.putSerializable(mInstanceName+".mTracks", mTracks);

			// Saved even when null; start() reads it back as null.
			savedInstanceState.putString(mInstanceName+".mCurrentFilter", mCurrentFilter);
		}

		PlayQueueAPI.unregister(this);
	}
	
	/**
	 * Stops the shelves, clears the tracks and clears the adapter contents
	 */
	@Override
	public void clear() {
		//Stop shelves
		final int count = getCount();
		for(int i = 0; i < count; ++i) {
			final RootViewBasedAdapter.Row row = get(i);

			if(row instanceof ShelfRow) {
				((ShelfRow)row).mShelf.onStopped(null);
			}
		}
		
		//Clear contents
		mTracks.clear();
		mFilteredItems.clear();

		super.clear();
	}

	/**
	 * Destroys the adapter and shelves inside
	 */
	@Override
	public void destroy() {
		//Destroy shelves
		final int count = getCount();
		for(int i=0; i<count; ++i) {
			final RootViewBasedAdapter.Row row = get(i);

			if(row instanceof ShelfRow) {
				((ShelfRow)row).mShelf.onDestroy();
			}
		}

		//Clear contents
		mTracks.clear();
		mFilteredItems.clear();

		super.destroy();
		
		PlayQueueAPI.unregister(this);
	}

	/**
	 * Notifies the adapter that the content has changed. Override is used to make sure that the footer 
	 * spacing view always stays visible.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Adding null as the owner only re-adds the spacer while no lock is held. It is added
		// before the base notification so that the redraw includes it.
		addFooterSpacingView(null);
		super.notifyDataSetChanged();
	}
	
	public abstract boolean hasMissingTracks();

	public abstract int addTracksRows(Context context,
			int maxAddCount,
			int defaultItemBackgroundResource,
			OnClickListener onClickListener,
			boolean showPositionNumber,
			int positionNumberXOffset,
			AbstractPlaceholderView placeholderView );
	
	public abstract void addStatistics(Context context,
			MediaTrackSetObject statistics );
	public abstract void addMissingTracksRows( int missingCount );
	
	public abstract void addCopyrightRow(Context context,
			Copyright copyright );

	public abstract void removeCopyrightRow();

	public abstract void removeStatisticsRow();
	
	/**
	 * Adds one track and applies any active filter immediately
	 * @param track Track to add
	 */
	public void addTrack(Track track) {
		//Add new tracks
		mTracks.add(track);
		//Apply filter, notifies listeners
		applyFilter();
	}

	/**
	 * Removes all tracks inside the adapter
	 */
	public void removeAllTracks() {
		//Remove all tracks
		mTracks.clear();
		//Apply filter, notifies listeners
		applyFilter();
	}

	/**
	 * Removes a certain track
	 * @param track Track to remove
	 */
	public void removeTrack (Track track, boolean calculateIndex) {
		// A null track skips removal. With calculateIndex false, the filtered list and rows stay
		// stale until the next applyFilter.
		if (track != null)
			mTracks.remove(track);
		if (calculateIndex)
			applyFilter();
	}
	
	/**
	 * Adds multiple tracks inside the adapter
	 * @param tracks Tracks to be added
	 */
	public void addTracks(ArrayList<Track> tracks){
		//Add new tracks
		mTracks.addAll(tracks);
		//Apply filter, notifies listeners
		applyFilter();
	}

	/**
	 * Swap from-index and to-index in the adapter
	 * @param fromIndex index of row
	 * @param toIndex index of row
	 */
	public void swapTracks( int fromIndex, int toIndex ){
	    Track movedTrack;
	    // Indices refer to mTracks, not to the filtered display positions. This moves one track
	    // rather than exchanging two. toIndex applies to the list after removal, e.g. [A,B,C] with
	    // (0,2) becomes [B,C,A]. An index out of range throws.
	    movedTrack = mTracks.remove(fromIndex);
	    mTracks.add(toIndex, movedTrack);
	    applyFilter();
	}
	
	/**
	 * Get track by id
	 * @param id Track id
	 * @return Track with the given id, null if not found
	 */
	public Track getTrackById(long id){
		Track cachedTrack = null;
		// Searches the full list, so a track hidden by the filter is still found; the first match
		// wins.
		for(Track track: getTracks()){
			if(Long.valueOf(track.getId()) == id){
				cachedTrack = track;
				break;
			}
		}
		return cachedTrack;
	}

	/**
	 * Returns a track instance
	 * @param index Position to return
	 * @return Track if position is valid, null otherwise
	 */
	public Track getTrackAt(int index) {
		// The index is into the filtered list. Out of range returns null instead of throwing.
		return index>-1 && index<mFilteredItems.size() ? mFilteredItems.get(index) : null;
	}
	
	/**
	 * Get download progress
	 * @param track Track to check
	 * @return Download progress, 0 by default
	 */
	public int getOfflineDownloadProgressForTrack(Track track){
		// The base adapter reports no progress; subclasses may override.
		return 0;
	}
	
	/**
	 * Returns a reference to the internal tracks list
	 * @return List with tracks
	 */
	public final ArrayList<Track> getTracks() {
		// This is the live list; changes made through it bypass applyFilter until the next call
		// that triggers it.
		return mTracks;
	}

	/**
	 * Returns the effective tracks count 
	 * @return Number of tracks available (based on any filter set)
	 */
	public int getTracksCount() {
		// The count after filtering, not the total held.
		return mFilteredItems.size();
	}

	/**
	 * Returns the number of currently shown rows making up the tracks part
	 * @return Number of track rows
	 */
	public final int getTrackRowsCount() {
		//Track row view type
		return getViewInstanceCount(AbstractShelf.TRACK_ROW_VIEW_TYPE);
	}
	
	/**
	 * Gets the offset of the tracks rows
	 * @return Tracks rows offset
	 */
	public final int getTracksOffset() {
		return mTracksRowsOffset;
	}
	
	/**
	 * Adds a header row inside the adapter
	 * @param context Calling context
	 * @param header Row.
	 */
	public final void addHeader(Context context, RootViewBasedAdapter.Row header) {
		add(header);
	}

	/**
	 * Adds a set of shelves inside the adapter
	 * @param shelves Shelves to add
	 */
	@SuppressWarnings("unchecked")
	public final void addShelves(Context context, boolean deactivatePrevious, AbstractShelf<?,?> ... shelves) {
		//If there are shelves to be added
		if(shelves!=null && shelves.length>0) {

			//If all all previous ones need to be deactivated
			if(deactivatePrevious) {
				//Remove all previous shelves (any tracks will be kept on)
				for(AbstractShelf<?, ?> shelf : shelves) {
					// Only rows of the incoming shelves' view types are removed; shelves of other
					// types stay.
					removeAllOfType(shelf.getViewTypeForAdapter());
				}
			}

			//Add new shelves
			for(AbstractShelf<?, ?> shelf : shelves) {
				// A ShelfRow's order equals its view type.
				add(new ShelfRow(shelf, false));
			}
		}
	}

	/**
	 * Gets the number of shelves inside the adapter list (absolute count)
	 * @return Total number of shelves
	 */
	public final int getShelvesCount() {
		int count = 0;
		final int size = getCount();
		for(int i=0; i<size; ++i) {
			final RootViewBasedAdapter.Row row = get(i);

			if(row instanceof ShelfRow) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Appends a footer spacing view so that the list can be fully scrolled and all items are visible. The spacing-view height depends on the view height
	 * @param lockOwner Lock owner (in order to prevent removal from unlocked objects)
	 */
	public final void addFooterSpacingView(Object lockOwner) {
		//If the owner of the lock is the one requesting either in unlocked state or the one trying to refresh the contents, show the list view item
		//BOTTOM_SPACING_VIEW_TYPE is the footer spacing view type
		if(mFooterSpacingViewVisibilityOwner == lockOwner && getCount() > 0 && !containsAtLeastOneInstance(AbstractShelf.BOTTOM_SPACING_VIEW_TYPE)) {
			// Order Integer.MAX_VALUE, one above the disclaimer footer, so sorting by order places
			// the spacer after it. Added only to a non-empty list that has no spacer yet.
			add(new RootViewBasedAdapter.FooterSpacingRow(AbstractShelf.BOTTOM_SPACING_VIEW_TYPE, Integer.MAX_VALUE, R.attr.footer_spacer_height));
		}
	}

	/**
	 * Appends a footer text-view with the given text, if there is none yet
	 * @param text Text to display
	 */
	public final void addFooterDisclaimerView(String text) {
		//FOOTER_DISCLAIMER_VIEW_TYPE is the footer disclaimer view type
		if(!containsAtLeastOneInstance(AbstractShelf.FOOTER_DISCLAIMER_VIEW_TYPE))
			add(new RootViewBasedAdapter.FooterRow(AbstractShelf.FOOTER_DISCLAIMER_VIEW_TYPE, Integer.MAX_VALUE - 1, text));
	}
	
	/**
	 * Appends a footer text-view with a missing text
	 * @param context Context
	 */
	public final void addFooterMissingItemsDisclaimerView(Context context) {
		addFooterDisclaimerView((OfflineController.isOffline()? context.getResources().getString(R.string.lbl_offline_offline_missing_tracks_msg) : context.getResources().getString(R.string.lbl_offline_online_missing_tracks_msg)));
	}

	/**
	 * Appends a "no results found text" view
	 * @param text Text to display
	 */
	public final void addFooterNoResultsView(String text) {
		//FOOTER_FILTER_NO_RESULTS_VIEW_TYPE is the footer "no results" view type
		if(!containsAtLeastOneInstance(AbstractShelf.FOOTER_FILTER_NO_RESULTS_VIEW_TYPE)) {
			// Order 0, lower than every other row order used here.
			add(new RootViewBasedAdapter.FooterRow(AbstractShelf.FOOTER_FILTER_NO_RESULTS_VIEW_TYPE, 0, text));
		}
	}

	/**
	 * Removes the footer "no results found text" view
	 */
	public final void removeFooterNoResultsView() {
		removeAllOfType(AbstractShelf.FOOTER_FILTER_NO_RESULTS_VIEW_TYPE);
	}

	/**
	 * Removes the footer spacing-view, if the specified lock owner has ownership
	 * @param lockOwner Lock owner (in order to prevent removal from unlocked objects)
	 */
	public final void removeFooterSpacingView(Object lockOwner) {
		// While another object holds the lock nothing is removed. A null caller can remove only
		// when unlocked.
		if(mFooterSpacingViewVisibilityOwner == lockOwner) {
			removeAllOfType(AbstractShelf.BOTTOM_SPACING_VIEW_TYPE);
		}
	}

	/**
	 * Removes the footer disclaimer-view
	 */
	public final void removeFooterDisclaimerView() {
		removeAllOfType(AbstractShelf.FOOTER_DISCLAIMER_VIEW_TYPE);
	}

	/**
	 * Sets the lock state of the footer spacing view. If the state is locked, only the owner can successfully
	 * invoke the addFooterSpacingView() and removeFooterSpacingView() methods
	 * @param lockOwner Lock owner. Can be null (anybody can remove/add) or any object
	 * @param locked Locked/Unlocked state
	 */
	public final void setFooterSpacingViewLockState(Object lockOwner, boolean locked) {
		//Owner changes only if there is no owner already or the current owner is the one attempting to change state
		if(mFooterSpacingViewVisibilityOwner == null || mFooterSpacingViewVisibilityOwner == lockOwner) {
			// Example: A locks, so the owner is A. B can then neither lock nor unlock. A unlocks,
			// so the owner returns to null. While unowned, any caller may lock.
			mFooterSpacingViewVisibilityOwner = locked ? lockOwner : null;
		}
	}

	/**
	 * Sets a filter for the shown items and immediately applies the filter. If the same filter is set twice, it is ignored
	 * @param filter Filter to set. A null (or empty string) removes any filters
	 */
	public final void setFilter(String filter) {
		//If filter changed
		if(mCurrentFilter==null || filter==null || mCurrentFilter.compareTo(filter)!=0) {
			//Keep filter
			mCurrentFilter = filter;
			//Apply
			applyFilter();
		}
	}
	
	/**
	 * Get current filter text
	 */
	public final String getFilter () {
		return mCurrentFilter;
	}

	/**
	 * Applies any filter and populates the displayed music contents lists
	 */
	private final void applyFilter() {
		//Clear old contents
		mFilteredItems.clear();

		//If there is a filter set
		if(mCurrentFilter != null && mCurrentFilter.length() > 0) {
			//Filter items and add to dedicated list
			for(Track track : mTracks)
				if(!track.shouldFilterOut(mCurrentFilter))
					mFilteredItems.add(track);
		} else {
			//All items visible 
			mFilteredItems.addAll(mTracks);
		}

		//Get track rows in list
		final int itemsOnListCount = getViewInstanceCount(AbstractShelf.TRACK_ROW_VIEW_TYPE);
		
		//If more track rows are shown than filtered tracks
		if(itemsOnListCount > mFilteredItems.size()) {
			
			//Stash the extra items
			pushToStash(AbstractShelf.TRACK_ROW_VIEW_TYPE, itemsOnListCount-mFilteredItems.size());
		} else if(itemsOnListCount < mFilteredItems.size()) {
			//Unstash any extra items
			if(!popFromStash(AbstractShelf.TRACK_ROW_VIEW_TYPE, mFilteredItems.size() - itemsOnListCount)) {
				//Add any extra that are missing, if there were no stashed items
				final int rest = mFilteredItems.size() - getViewInstanceCount(AbstractShelf.TRACK_ROW_VIEW_TYPE);
				// Counted again after the stash attempt rather than reusing the earlier
				// difference; e.g. 10 filtered tracks with 4 rows shown asks for 6 new rows.
				if(rest > 0) {
					//Display extra tracks
					addMissingTracksRows(rest);
					//Updates the tracks list
					updateVisibleRowsCountAndSort();
				}
			}
		}
		
		//Force redraw
		notifyDataSetChanged();
	}
	
	@Override
	public void onTrackChanged(long trackId, String trackName, long albumId, String albumName, long artistId, String artistName, long nextTrackId) {
		// Redraws only when the current or next track id changed; requiresUpdate applies the same
		// test.
		if(trackId != mCurrentTrackId || nextTrackId != mNextTrackId) {
			mCurrentTrackId = trackId;
			mNextTrackId = nextTrackId;

			notifyDataSetChanged();
		}
	}

	/**
	 * 0 until the first track callback, so no track counts as current before then.
	 */
	protected long mCurrentTrackId = 0;
	protected long mNextTrackId = 0;
	protected boolean mIsPlaying = false;

	@Override
	public void onPlayStatusChanged(boolean isPlaying, boolean isShuffleOn, PlayQueueAPI.StatusListener.RepeatMode repeatMode, boolean isPlayingVideo) {
		// Only a change in playing state triggers a redraw; shuffle, repeat and video flags are
		// ignored.
		if(mIsPlaying != isPlaying) {
			mIsPlaying = isPlaying;
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean requiresUpdate(long trackId, long nextTrackId) {
		return (trackId != mCurrentTrackId || nextTrackId != mNextTrackId);
	}

	public interface TrackProxyListener {
		public int getTrackOffset(int trackViewCount);
		public int getNumberOfTracks(int trackViewCount);
		public int getNumberOfRows(int trackViewCount);
		public Track getTrackForIndex( int index, int trackViewCount );
	}

	/*
	 * ROWS
	 */
	protected static class ShelfRow implements RootViewBasedAdapter.Row {

		protected final int mViewType;
		protected final AbstractShelf<?, ?> mShelf;

		public ShelfRow(AbstractShelf<?, ?> shelf, boolean showTopDivider) {
			mShelf = shelf;
			// The divider flag is applied to the shelf itself; addShelves always passes false.
			mShelf.setTopDividerVisibility( showTopDivider );
			mViewType = shelf.getViewTypeForAdapter();
		}

		@Override
		public int getViewType() {
			return mViewType;
		}

		@Override
		public int getOrder() {
			return getViewType();
		}

		@Override
		public View getView(Context context, int position, View recycle, ViewGroup parent) {
			// The recycled view is ignored; the shelf supplies its own view.
			return mShelf.recycle(context);
		}

		@Override
		public boolean isEnabled() {
			return false;
		}
	}
	
	public static class ShelfHeaderRow implements RootViewBasedAdapter.Row {
		protected final String mTitle;
		protected String mSeeAllButtonTitle;
		protected final ShelfHeaderViewHolder.OnClickListener mOnClickListener;
		protected int mViewType;
		
		/**
		 * Interface that listens for shelf header events
		 */
		public static interface OnClickListener extends ShelfHeaderViewHolder.OnClickListener {}
		
		public ShelfHeaderRow(int viewType, String title, OnClickListener onClickListener, String seeAllButtonTitle) {
			mViewType = viewType;
			mTitle = title;
			mOnClickListener = onClickListener;
			mSeeAllButtonTitle = seeAllButtonTitle;
		}
		
		@Override
		public View getView(Context context, int position, View recycle, ViewGroup parent) {
			// A recycled view must carry the holder tag set by ShelfHeaderViewHolder. A failing
			// cast is logged and null is returned.
			if(recycle == null) {
				return new ShelfHeaderViewHolder(context, mTitle, mOnClickListener, mSeeAllButtonTitle, isEnabled()).mView;
			} else {
				try {
					return ((ShelfHeaderViewHolder)recycle.getTag()).recycle(context, mTitle, mOnClickListener, mSeeAllButtonTitle, isEnabled());
				} catch(Exception e) {
					DebugTrace.log(this.getClass(), e);
				}
			}
			
			return null;
		}

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public int getViewType() {
			return mViewType;
		}

		@Override
		public int getOrder() {
			return getViewType();
		}
	}

	protected static class ShelfHeaderViewHolder {
		public final View mView;
		public final TextView mTextViewTitle;
		public final TextView mTextViewSeeAll;
		public String mSeeAllButtonTitle;
		public OnClickListener mOnClickListener;

		public static interface OnClickListener {
			public void onSeeAll();
		}

		public ShelfHeaderViewHolder(final Context context, final String title, OnClickListener onClickListener, String seeAllButtonTitle, boolean enabled) {
			mSeeAllButtonTitle = seeAllButtonTitle;

			int height;
			int horizontalMargin;
			// Attribute order must match indices 0 and 1 below. A missing attribute yields 0
			// height or margin.
			TypedArray ta = context.obtainStyledAttributes(new int[] {R.attr.list_view_item_height, R.attr.content_horizontal_margin});
			height = ta.getDimensionPixelSize(0, 0);
			horizontalMargin = ta.getDimensionPixelSize(1, 0);
			// The TypedArray is released once both values are read.
			ta.recycle();

			//Track set header layout
			mView = LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SHELF_HEADER), null);
			mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			mView.setClickable(false);
			mView.setPadding(horizontalMargin, mView.getPaddingTop(), horizontalMargin, mView.getPaddingBottom());

			mTextViewTitle = (TextView)mView.findViewById(R.id.text_view_title);
			mTextViewTitle.setText(title);
			mTextViewTitle.setClickable(false);

			mTextViewSeeAll = (TextView)mView.findViewById(R.id.text_view_see_all);
			mTextViewSeeAll.setText(mSeeAllButtonTitle);

			if(enabled) {
				// The listener reads mOnClickListener when clicked, so a listener swapped in by
				// recycle() takes effect without rewiring.
				View.OnClickListener seeAllOnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mOnClickListener != null)
							mOnClickListener.onSeeAll();
					}
				};

				mTextViewTitle.setOnClickListener(seeAllOnClickListener);
				mTextViewSeeAll.setOnClickListener(seeAllOnClickListener);
			} else {
				mTextViewTitle.setEnabled(false);
				mTextViewSeeAll.setEnabled(false);
				mTextViewSeeAll.setTextColor(context.getResources().getColor(R.color.light_text_color_default));
				mView.setEnabled(false);
			}

			// Assigned after the click listener is created, which works because that listener
			// reads this field at click time.
			mOnClickListener = onClickListener;
			// The tag lets ShelfHeaderRow.getView reuse this holder.
			mView.setTag(this);
		}

		public final View recycle(final Context context, final String title, OnClickListener onClickListener, String seeAllButtonTitle, boolean enabled) {
			mTextViewTitle.setText(title);
			mOnClickListener = onClickListener;
			mSeeAllButtonTitle = seeAllButtonTitle;
			mTextViewSeeAll.setText(seeAllButtonTitle);

			if(enabled) {
				mTextViewTitle.setEnabled(true);
				mTextViewSeeAll.setEnabled(true);
				mTextViewSeeAll.setTextColor(context.getResources().getColor(R.color.dark_text_color_default));
				mView.setEnabled(true);
			} else {
				mTextViewTitle.setEnabled(false);
				mTextViewSeeAll.setEnabled(false);
				mTextViewSeeAll.setTextColor(context.getResources().getColor(R.color.light_text_color_default));
				mView.setEnabled(false);
			}
			return mView;
		}
	}
	
	/**
	 * Type and order TRACK_ROW_VIEW_TYPE are what getTrackRowsCount and applyFilter count as track rows.
	 */
	public static abstract class TrackRow implements RootViewBasedAdapter.Row {
		private final int mDividerResourceID;
		private final int mDividerHeight;

		public TrackRow() {
			mDividerResourceID = 0;
			mDividerHeight = 0;
		}
		
		public TrackRow(int dividerResourceID, int dividerHeight) {
			mDividerResourceID = dividerResourceID;
			mDividerHeight = dividerHeight;
		}
		
		@Override
		public int getViewType() {
			return AbstractShelf.TRACK_ROW_VIEW_TYPE;
		}

		public final boolean hasDivider(){
			// A divider needs both a positive resource id and a positive height; the no-argument
			// constructor gives none.
			return(mDividerResourceID > 0 && mDividerHeight > 0);
		}

		public final int getDividerResourceID() {
			return mDividerResourceID;
		}

		public final int getDividerHeight() {
			return mDividerHeight;
		}

		@Override
		public int getOrder() {
			return AbstractShelf.TRACK_ROW_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
	}

	public static abstract class TrackFinalRow implements RootViewBasedAdapter.Row {

		@Override
		public int getViewType() {
			return AbstractShelf.TRACK_ROW_FINAL_VIEW_TYPE;
		}

		@Override
		public int getOrder() {
			return AbstractShelf.TRACK_ROW_FINAL_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled() {
			return false;
		}
	}
	
	public static abstract class CopyrightRow implements RootViewBasedAdapter.Row {
		protected final Copyright mCopyright;
		
		public CopyrightRow(Copyright copyright) {
			mCopyright = copyright;
		}
		
		@Override
		public int getViewType() {
			return AbstractShelf.COPYRIGHT_VIEW_TYPE;
		}

		@Override
		public int getOrder() {
			return AbstractShelf.COPYRIGHT_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled() {
			return false;
		}
	}
	
	public static abstract class StatisticsRow implements RootViewBasedAdapter.Row {
		protected final MediaTrackSetObject mData;
		
		public StatisticsRow(MediaTrackSetObject statisticsObject) {
			mData = statisticsObject;
		}

		@Override
		public int getViewType() {
			return AbstractShelf.STATISTICS_VIEW_TYPE;
		}

		@Override
		public int getOrder() {
			return AbstractShelf.STATISTICS_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled() {
			return false;
		}
	}

	public static abstract class PlaceholderRow implements RootViewBasedAdapter.Row {
		protected final AbstractPlaceholderView mPlaceholderView;
		
		public PlaceholderRow(AbstractPlaceholderView placeholderView) {
			mPlaceholderView = placeholderView;
		}
		
		@Override
		public int getViewType() {
			return AbstractShelf.PLACEHOLDER_ROW_VIEW_TYPE;
		}

		@Override
		public int getOrder() {
			return AbstractShelf.PLACEHOLDER_ROW_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled() {
			return false;
		}
	}
	
	public static abstract class SeeAllRow implements RootViewBasedAdapter.Row {

		@Override
		public int getViewType() {
			return AbstractShelf.SEE_ALL_TRACKS_ROW_VIEW_TYPE;
		}

		@Override
		public int getOrder() {
			return AbstractShelf.SEE_ALL_TRACKS_ROW_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
	}
	
	public interface OnClickListener {
		/**
		 * Called when user clicks on a shelf "see all" button, indicating that all items for the specific shelf type should show in a page
		 * @param type Type of items
		 * @param dataSource Origin of items
		 */
		public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType dataType);
		public void onSeeAllTracks(MusicObject.MusicObjectType type);
		public void onClick( MusicObject.DataSource source, Track track );
	}
}
