package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvoria.common.external.ui.widgets.list.editable.DragSortListView;
import com.valvoria.common.external.ui.widgets.list.editable.SimpleFloatViewManager;
import com.valvoria.common.services.music.Copyright;
import com.valvoria.common.services.music.MediaTrackSetObject;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.AbstractTrackListRow;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.EditableTrackListRow;
import com.valvoria.nmusic.ui.fragments.lists.views.CopyrightRowViewHolder;
import com.valvoria.nmusic.ui.fragments.lists.views.PlaceholderRowViewHolder;
import com.valvoria.nmusic.ui.fragments.lists.views.SeeAllRowViewHolder;
import com.valvoria.nmusic.ui.fragments.lists.views.StateListDrawableDefinitions;
import com.valvoria.nmusic.ui.fragments.lists.views.StatisticsRowViewHolder;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;
import com.valvoria.ui.widgets.CoverOverlayView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Adds edit mode to the track set details adapter: a checked-track set reported through
 * EditStateListener, drag-and-drop reordering of TRACK_ROW_VIEW_TYPE rows, and population of header, track,
 * placeholder and See All rows.
 */
public abstract class TrackSetDetailsPageA1Adapter extends TrackSetDetailsPageAAdapter implements SimpleFloatViewManager.FloatListener, DragSortListView.DropListener,
										AbstractTrackListRow.OnCheckedChangedListener, TrackSetDetailsPageAAdapter.TrackProxyListener {

	// ################
	// # Private Data #
	// ################

	
	// Callbacks
	private EditStateListener                     mEditStateListener;
	/**
	 * May be null; addMissingTracksRows then does nothing.
	 */
	private final MissingRowsDelegate             mMissingRowsDelegate;
	
	private boolean								  mEditModeEnabled = false;
	
	protected boolean                             mShouldChangeSeeAllTextWhenOffline = false;
	protected boolean                             mShouldHaveMoreOptions = true;
	
	// Whether we know there are missing Tracks in the set
	private boolean                               mTracksAreMissing = false;
	
	// Background Drawables
	protected final StateListDrawableDefinitions.ItemStateListDrawable     mEvenRowBackgroundDrawable;
	protected final StateListDrawableDefinitions.ItemStateListDrawable     mOddRowBackgroundDrawable;
	protected final StateListDrawableDefinitions.FloatingStateListDrawable mFloatingViewBackgroundDrawable;
	
	// Checked Tracks Set
	private final Set<Track>                      mCheckedTracks;
	
	/**
	 * Default Constructor
	 * 
	 * @param context - Context for Adapter creation and management
	 * @param objectName - A String describing the Object contained in this adapter
	 * @param viewTypeCount - The View Type count for the Adapter, useful for the view management of the superclass
	 * @param missingRowsDelegate - A Delegate for the management of the missing Tracks row
	 * @param shouldChangeSeeAllTextWhenOffline - If true, the "See All" Text will be changed when offline
	 * @param shouldHaveMoreOptions whether this adapter should show more options on represented rows
	 * @param dataSource whether the actual type of data being represented is online or offline
	 */
	public TrackSetDetailsPageA1Adapter(Context context, String objectName, int viewTypeCount, 
                                        MissingRowsDelegate missingRowsDelegate, 
                                        boolean shouldChangeSeeAllTextWhenOffline,
                                        boolean shouldHaveMoreOptions, MusicObject.DataSource dataSource) {
		
		super(context, objectName, viewTypeCount, dataSource);
		
		// Instantiate final variables
		mEvenRowBackgroundDrawable = getNewListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
		mOddRowBackgroundDrawable = getNewListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
		mFloatingViewBackgroundDrawable = getNewFloatingStateListDrawable(context);
		// Selection relies on Track equals/hashCode. Two equal Track entries count as one checked
		// item, and checking either marks both.
		mCheckedTracks = new HashSet<>();
		
		// Instantiate variables
		mMissingRowsDelegate = missingRowsDelegate;
		mShouldChangeSeeAllTextWhenOffline = shouldChangeSeeAllTextWhenOffline;
		mShouldHaveMoreOptions = shouldHaveMoreOptions;
	}
	
	/**
	 * Default Constructor
	 *
	 * @param context - Context for Adapter creation and management
	 * @param objectName - A String describing the Object contained in this adapter
	 * @param viewTypeCount - The View Type count for the Adapter, useful for the view management of the superclass
	 * @param missingRowsDelegate - A Delegate for the management of the missing Tracks row
	 * @param dataSource whether the actual type of data being represented is online or offline
	 */
	public TrackSetDetailsPageA1Adapter(Context context, String objectName, int viewTypeCount,
                                        MissingRowsDelegate missingRowsDelegate, MusicObject.DataSource dataSource) {
		
		// This overload keeps the See All text unchanged offline and shows more options on rows.
		this(context, objectName, viewTypeCount, missingRowsDelegate, false, true, dataSource);
	}
	
	
	// ###############################
	// # Public Callback Declaration #
	// ###############################
	
	/**
	 * This Listener provides methods to communicate changes in the Edit mode status of this adapter.
	 * 
	 * @category Public Internal Classes
	 */
	public interface EditStateListener {
		
		/**
		 * The number of checked tracks has changed.
		 * 
		 * @param tracksCount - The number of checked tracks.
		 * @category Callback Methods
		 */
		public void onEditCheckedCountChanged(int tracksCount);
		
		/**
		 * Asks for permission to perform the required Track move operation between the Track in the position
		 * specified by <code>movedTrackPosition</code> and the Track in the position specified by <code>draggedTrackPosition</code>.
		 * Note that the positions are relative to the Tracks rows, and not to the adapter's list.
		 * 
		 * @param movedTrackPosition - The old position of the moved item.
		 * @param draggedTrackPosition - The new position of the moved item
		 * @return Whether the requested operation should be allowed, as the recipient of this call.
		 * @category Callback Methods
		 */
		public boolean onTrackWillMove(int movedTrackPosition, int draggedTrackPosition);
	}
	
	/**
	 * MissingRowsDelegate
	 * Delegate for the management of the missing Tracks row
	 * 
	 * @category Public Internal Classes
	 */
	public interface MissingRowsDelegate {
	
		/**
		 * Adds a missing tracks row to the table
		 * 
		 * @param missingTracksCount - The missing Tracks count
		 * @category Internal Communications
		 */
		public void addMissingRows(int missingTracksCount);
	}
	
	
	// #######################
	// # Public Config Calls #
	// #######################
	
	/**
	 * Assigns the Listener which will manage the parent's Edit mode status updates.
	 * 
	 * @param listener - The Listener that will manage the parent's Edit mode status updates.
	 * @category Public Methods
	 */
	public final void setEditStateListener(EditStateListener listener) {
		mEditStateListener = listener;
	}
	
	/**
	 * Should be called when the Edit mode status has changed.
	 * 
	 * @param isEditModeEnabled - Whether the Edit mode is enabled.
	 * @category Public Methods
	 */
	public final void setEditModeEnabled(boolean isEditModeEnabled) {
		// Entering or leaving edit mode always drops the selection, and the listener is told the
		// count is 0.
		mEditModeEnabled = isEditModeEnabled;
		
		// Clear old selection
		mCheckedTracks.clear();
		
		if (mEditStateListener != null) {
			mEditStateListener.onEditCheckedCountChanged(0);
		}
	}
	
	/**
	 * @return Whether this adapter's Edit mode is enabled.
	 * @category Public Methods
	 */
	public final boolean isEditModeEnabled() {
		return mEditModeEnabled;
	}
	
	/**
	 * @return The number of checked Tracks while the Edit mode is enabled, 0 otherwise.
	 * @category Public Data Access Methods
	 */
	public final int getNumberOfTracksItems() {
		// Outside edit mode the count reads 0 even if the set is not empty.
		return (mEditModeEnabled ? mCheckedTracks.size() : 0);
	}
	
	/**
	 * Returns whether this item has missing Tracks, querying the contained Tracks one by one if necessary.
	 * 
	 * @return Whether this item has missing Tracks.
	 * @category Public Data Access Methods
	 */
	@Override
	public final boolean hasMissingTracks() {
		// Only a positive result is cached. Once missing tracks are found, later calls return true
		// without rescanning; while none are found, every call walks all tracks again.
		if (!mTracksAreMissing) {
			for (Track track : getTracks()) {
				CoverOverlayView.Status status = CoverOverlayView.getStatusForMusicObject(track);
				if ((status == CoverOverlayView.Status.MISSING) || (status == CoverOverlayView.Status.MISSING_NOW_PLAYING)) {
					mTracksAreMissing = true;
					break;
				}
			}
		}
		return mTracksAreMissing;
	}
	
	/**
	 * Returns the Tracks that have been checked by the user.
	 * 
	 * @return The checked Tracks, or null if there are none.
	 * @category Public Methods
	 */
	public final ArrayList<Track> getCheckedTracks() {

		// Get data
		ArrayList<Track> checkedTracks = null;
		// In edit mode this is the set size, otherwise 0, so this method returns null outside edit
		// mode. The list follows HashSet iteration order, not track order.
		final int checkedTracksCount   = getNumberOfTracksItems();

		// Generate tracks list
		if (checkedTracksCount > 0) {
			checkedTracks = new ArrayList<>(checkedTracksCount);
			final Iterator<Track> iterator = mCheckedTracks.iterator();
			while (iterator.hasNext()) {		
				checkedTracks.add(iterator.next());
			}
		}

		return checkedTracks;
	}
	
	/**
	 * @return An ArrayList of Integer objects representing the indexes of the checked tracks
	 * @category Public Methods
	 */
	public final ArrayList<Integer> getCheckedTracksIndexes() {
		ArrayList<Integer> checkedIndexes = null;
		
		// Generate tracks list
		try {
			// Indexes come out in list order. The result is null only if OutOfMemoryError is
			// thrown, and an empty list when nothing is checked.
			checkedIndexes = new ArrayList<>();

			final ArrayList<Track> tracks = getTracks();
			
			for (int i = 0; i < tracks.size(); i++) {
				if (mCheckedTracks.contains(tracks.get(i))) {
					checkedIndexes.add(i);
				}
			}
			
		} catch (OutOfMemoryError ex) {
			checkedIndexes = null;
		}
		
		return checkedIndexes;
	}

	/**
	 * @return The total duration of checked Tracks in the list.
	 * @category Public Methods
	 */
	public final int getCheckedTracksTotalTime() {
		// If OutOfMemoryError is thrown mid-loop, the partial sum gathered so far is returned.
		int total = 0;
		try {
			final ArrayList<Track> tracks = getTracks();
			for (Track t : tracks) {
				if (mCheckedTracks.contains(t)) {
					total += t.getLength();
				}
			}
		} catch (OutOfMemoryError ex) {
			// Do nothing
		}
		return total;
	}
	
	/**
	 * Removes all the Tracks that have been checked by the user.
	 * 
	 * @category Public Methods
	 */
	public final void removedCheckedTracks() {
		Iterator<Track> iterator = mCheckedTracks.iterator();
        while(iterator.hasNext()) {
            Track track = iterator.next();
            // The second argument is true only for the last checked track, so whatever that flag
            // triggers happens once, after the final removal. Removal follows HashSet order, not
            // list order.
            removeTrack(track, !iterator.hasNext());
        }
		
		// The set is cleared only after the loop. Clearing it first would leave nothing to
		// iterate.
		mCheckedTracks.clear();
		
		if (mEditStateListener != null) {
			mEditStateListener.onEditCheckedCountChanged(0);
		}
		
		// Refresh data
		notifyDataSetChanged();
	}
	
	
	// ###############
	// # Data Source #
	// ###############
	
	/**
	 * Adds a CopyrightRow to this adapter.
	 * 
	 * @param context - The context of the current Activity
	 * @param copyright - The Copyright to show
	 * @category Public Communications
	 * @category Overrides TrackSetDetailsPageAAdapter
	 */
	@Override
	public void addCopyrightRow(final Context context, final Copyright copyright) {
		
		// First, remove any other copyright row
		if (containsAtLeastOneInstance(AbstractShelf.COPYRIGHT_VIEW_TYPE)) {
			removeAllOfType(AbstractShelf.COPYRIGHT_VIEW_TYPE);
		}
	
		// Create, add and populate a Copyright Row to the adapter
		add(new CopyrightRow(copyright) {
			// Background Drawables
			final StateListDrawableDefinitions.ItemStateListDrawable mEvenRowBackgroundDrawable = getNewListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
			final StateListDrawableDefinitions.ItemStateListDrawable mOddRowBackgroundDrawable = getNewListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
			
			@Override
			public View getView(Context context, int position, View convertView, ViewGroup parent) {
					
				// Create		
				if (convertView == null) {
					convertView = new CopyrightRowViewHolder(context, mCopyright).mView;
				}
		
				// Change Background Drawable
				if ((getTracksCount() % 2) != 0) {
					convertView.setBackgroundResource(mEvenRowBackgroundDrawable.mResources.mBackgroundResourceId);
				} else {
					convertView.setBackgroundResource(mOddRowBackgroundDrawable.mResources.mBackgroundResourceId);
				}
		
				return ((CopyrightRowViewHolder) convertView.getTag()).recycle(context, position, mCopyright);
			}
		});
	}

	/**
	 * Adds a StatisticsRow to this adapter.
	 *
	 * @param context The context of the current Activity
	 * @param data The statistics data to present
	 *
	 * @category Public Communications
	 * @category Overrides TrackSetDetailsPageAAdapter
	 */
	@Override
	public void addStatistics(final Context context, final MediaTrackSetObject data) {

		// First, remove any other statistics row
		if (containsAtLeastOneInstance(AbstractShelf.STATISTICS_VIEW_TYPE)){
			// At most one statistics row of type STATISTICS_VIEW_TYPE is kept.
			removeAllOfType(AbstractShelf.STATISTICS_VIEW_TYPE);
		}

		// Create, add and populate a Statistics Row to the adapter
		add(new StatisticsRow(data) {
			// Background Drawables
			final StateListDrawableDefinitions.ItemStateListDrawable mEvenRowBackgroundDrawable = getNewListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
			final StateListDrawableDefinitions.ItemStateListDrawable mOddRowBackgroundDrawable = getNewListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);

			@Override
			public View getView(Context context, int position, View convertView, ViewGroup parent) {

				// Create
				if (convertView == null) {
					// The holder is built with the data captured when the row was added, and
					// recycle gets the same data. A new statistics object needs a new
					// addStatistics call.
					convertView = new StatisticsRowViewHolder<>(context, data, TrackSetDetailsPageA1Adapter.this).mView;
				}

				// Change Background Drawable
				if ((getTracksCount() % 2) != 0) {
					convertView.setBackgroundResource(mEvenRowBackgroundDrawable.mResources.mBackgroundResourceId);
				} else {
					convertView.setBackgroundResource(mOddRowBackgroundDrawable.mResources.mBackgroundResourceId);
				}

				return ((StatisticsRowViewHolder) convertView.getTag()).recycle(context, position, data);
			}
		});

		// Performs a sort on the data when changing it
		sort();
	}

	@Override
	public void removeStatisticsRow() {
		removeAllOfType(AbstractShelf.STATISTICS_VIEW_TYPE);
	}

	@Override
	public void removeCopyrightRow() {
		removeAllOfType(AbstractShelf.COPYRIGHT_VIEW_TYPE);
	}

	/**
	 * Populates the given adapter with Track data.
	 * 
	 * @param adapter - The adapter that is being populated.
	 * @param rowsViewType - The rows' View Type.
	 * @param context - The current Activity's context.
	 * @param tracksCount - The number of Tracks to represent.
	 * @param tracksTitleRowTitleId - The title of the tracks title row.
	 * @param onTrackSetAnchorSelectedListener - A listener to manage selected events in Track rows.
	 * @param shouldCapList - Whether to cap this list (with a see all row).
	 * @param provider - The provider of Tracks for this adapter.
	 * @param shouldChangeSeeAllTextWhenOffline - Wether the see all text should be changed when offline
	 * @param hasMoreOptions - Whether the adapter should add more options to the Rows
	 * @param placeholder - The placeholder view shown when there are no tracks
	 * @param dataSource - Whether the represented data is online or offline
	 * @return Always 0.
	 */
	protected static int insertTracksInAdapter(final TrackSetDetailsPageA1Adapter adapter, int rowsViewType, final Context context, final int tracksCount,
                                               int tracksTitleRowTitleId, final TrackSetDetailsPageAAdapter.OnClickListener onTrackSetAnchorSelectedListener,
                                               final boolean shouldCapList, final TrackSetDetailsPageAAdapter.TrackProxyListener provider,
                                               boolean shouldChangeSeeAllTextWhenOffline, boolean hasMoreOptions, AbstractPlaceholderView placeholder,
                                               final MusicObject.DataSource dataSource) {
		
		// Do this only if there are tracks or a placeholder
		if ((tracksCount > 0) || (placeholder != null)) {

			// Each track row type has its own header and See All row types
			int seeAllShelfViewType;
			int seeAllViewType;
			MusicObject.MusicObjectType musicObjectType;
			
			// Each track row type has a fixed pair: TRACK_ROW_VIEW_TYPE uses SHELF_TRACKS_HEADER_VIEW_TYPE for the header and SEE_ALL_TRACKS_ROW_VIEW_TYPE for See
			// All (TRACK), and AUTOCACHED_TRACK_ROW_VIEW_TYPE uses SHELF_AUTOCACHED_TRACKS_HEADER_VIEW_TYPE and SEE_ALL_AUTOCACHED_TRACKS_ROW_VIEW_TYPE (AUTOCACHE_TRACK). Any other type throws
			// before the adapter is touched.
			if (rowsViewType == AbstractShelf.TRACK_ROW_VIEW_TYPE) {
				seeAllShelfViewType = AbstractShelf.SHELF_TRACKS_HEADER_VIEW_TYPE;
				seeAllViewType = AbstractShelf.SEE_ALL_TRACKS_ROW_VIEW_TYPE;
				musicObjectType = MusicObject.MusicObjectType.TRACK;
			} else if (rowsViewType == AbstractShelf.AUTOCACHED_TRACK_ROW_VIEW_TYPE) {
				seeAllShelfViewType = AbstractShelf.SHELF_AUTOCACHED_TRACKS_HEADER_VIEW_TYPE;
				seeAllViewType = AbstractShelf.SEE_ALL_AUTOCACHED_TRACKS_ROW_VIEW_TYPE;
				musicObjectType = MusicObject.MusicObjectType.AUTOCACHE_TRACK;
			} else {
				throw new UnsupportedOperationException("The row type for the insertTracksinAdapter isn't allowed");
			}
			
			String seeAllText;
			if (shouldChangeSeeAllTextWhenOffline) {
				// The "see all and edit" text is used only when offline switching is enabled and
				// the app is online.
				if (OfflineController.isOffline()) {
					seeAllText = context.getString(R.string.lbl_shelf_see_all);
				} else {
					seeAllText = context.getString(R.string.lbl_shelf_see_all_and_edit);
				}
			} else {
				seeAllText = context.getString(R.string.lbl_shelf_see_all);
			}
			
			// Remove previously added header and track rows
			adapter.removeAllOfType(seeAllShelfViewType);
			adapter.removeAllOfType(rowsViewType);
			
			// Only add a header if a valid label was provided
			if (tracksTitleRowTitleId != 0) {
				
				// Add a Title for the Tracks
				ShelfHeaderRow shelfHeaderRow = new ShelfHeaderRow(seeAllShelfViewType, context.getString(tracksTitleRowTitleId), new ShelfHeaderRow.OnClickListener() {
					// The type is copied into a final field so the click callback uses the value
					// fixed at creation.
					final MusicObject.MusicObjectType type = musicObjectType;
					@Override
					public void onSeeAll() {
						onTrackSetAnchorSelectedListener.onSeeAllTracks(type);
					}}, seeAllText) {
						@Override
						public boolean isEnabled() {
							// The header is added even when only the placeholder is shown, but it
							// is disabled while there are no tracks.
							return (tracksCount != 0);
						}
					};
					
				adapter.add(shelfHeaderRow);
			}
			
			// Get needed properties
			TypedArray styles = context.obtainStyledAttributes(new int[] { R.attr.mobile_list_divider,
                    R.attr.list_view_row_divider_height});

			// Missing theme attributes fall back to 0 for both the divider resource and its
			// height.
			final int dividerResourceID = styles.getResourceId(0, 0);
			final int dividerHeight = styles.getDimensionPixelSize(1, 0);

			styles.recycle();

			// The placeholder is used only when there are no tracks. With tracks present, it is
			// ignored and track rows are added.
			if ((tracksCount == 0) && (placeholder != null)) {

				// Remove any preexisting placeholder rows
				adapter.removeAllOfType(AbstractShelf.PLACEHOLDER_ROW_VIEW_TYPE);

				// Tell the placeholder which object type it stands for
				placeholder.setMusicObjectType(musicObjectType);

				// Create a new Placeholder Row for the adapter
				adapter.add(new TrackSetDetailsPageAAdapter.PlaceholderRow(placeholder) {

					@Override
					public View getView(Context context, int position, View convertView, ViewGroup parent) {

						PlaceholderRowViewHolder viewHolder;

						// Create if necessary
						if (convertView == null) {
							viewHolder = new PlaceholderRowViewHolder(context);

						} else {
							viewHolder = (PlaceholderRowViewHolder)convertView.getTag();
						}

						// Get the styles
						TypedArray styles = context.obtainStyledAttributes(new int[] { R.attr.shelf_cover_content_height_for_two_text_views,
								R.attr.content_horizontal_margin, R.attr.content_vertical_margin});

						int contentHeight = styles.getDimensionPixelSize(0, 0);
						int horizontalMargin = styles.getDimensionPixelSize(1, 0);
						int verticalMargin = styles.getDimensionPixelSize(2, 0);
						styles.recycle();

						// Apply the styles
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);

						// Add the placeholder view to the row layout
						if (mPlaceholderView != null && mPlaceholderView.getParent() == null) {
							((FrameLayout) viewHolder.mView).addView(mPlaceholderView);
							mPlaceholderView.setLayoutParams(layoutParams);
							viewHolder.mView.setPadding(horizontalMargin, 0, horizontalMargin, verticalMargin);
						}

						return ((PlaceholderRowViewHolder)viewHolder.mView.getTag()).recycle(context, position, null);
					}

					@Override
					public int getViewType() {
						return AbstractShelf.PLACEHOLDER_ROW_VIEW_TYPE;
					}
				});

			} else {

				// One row is added per counted track. The Track itself is looked up through the
				// provider each time the row is drawn.
				for (int i = 0; i < tracksCount; i++) {
					// Create a new Track Row for the adapter
					adapter.add(new TrackSetDetailsPageAAdapter.TrackRow(dividerResourceID, dividerHeight) {

						// Background Drawables
						private final StateListDrawableDefinitions.ItemStateListDrawable mEvenRowBackgroundDrawable = adapter.getNewListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
						private final StateListDrawableDefinitions.ItemStateListDrawable mOddRowBackgroundDrawable = adapter.getNewListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);

						@Override
						public View getView(Context context, int position, View convertView, ViewGroup parent) {

							// Rows hold no Track; the index is derived from the list position at
							// draw time. For example, with a header at 0, position 4 minus an
							// offset of 1 gives track index 3. Rows therefore stay correct after
							// swaps or removals without being rebuilt.
							final int track_index = position - provider.getTrackOffset(rowsViewType);

							AbstractTrackListRow trackRow;
							// Create if necessary
							if (convertView == null) {
								// Get track row and assign it the appropriate properties
								trackRow = adapter.getNewTrackViewHolder(context, track_index, hasMoreOptions);
								trackRow.setDividerProperties(getDividerResourceID(), getDividerHeight());
								convertView = trackRow.mView;
							} else {
								// Just get the Holder
								trackRow = (AbstractTrackListRow)convertView.getTag();
							}

							// Configure Loaded Data
							int tracksCount = provider.getNumberOfTracks(rowsViewType);
							// An index outside [0, tracksCount) yields a null Track. The row is
							// still recycled with null, and the status block below is skipped.
							Track track = (track_index > -1 && track_index < tracksCount) ? provider.getTrackForIndex(rowsViewType, track_index) : null;

							// Hide divider row if there's no entry
							trackRow.setDividerVisibility(hasDivider() && (track_index < tracksCount));
							trackRow.recycle(context, track_index, track);

							// Configure Background and Editable status
							final boolean editModeEnabled = adapter.isEditModeEnabled();
							if (!editModeEnabled) {
								boolean trackIsPlaying = false;
								// A null track maps to id 0, which skips the now-playing check. A
								// playing track gets the selected background resource instead of
								// the state-list drawable.
								Long trackId = (track != null ? track.getIdAsLong() : 0);

								if (trackId != 0 && MusicService.isPlayingTrack(trackId)) {
									trackIsPlaying = true;
								}

								if (trackIsPlaying) {
									if ((track_index % 2) != 0) {
										trackRow.setBackgroundResource(mEvenRowBackgroundDrawable.mResources.mSelectedBackgroundResourceId);
									} else {
										trackRow.setBackgroundResource(mOddRowBackgroundDrawable.mResources.mSelectedBackgroundResourceId);
									}
								} else {
									if ((track_index % 2) != 0) {
										trackRow.setBackgroundDrawable(mEvenRowBackgroundDrawable);
									} else {
										trackRow.setBackgroundDrawable(mOddRowBackgroundDrawable);
									}
								}
								// A recycled row may have been drawn in edit mode, so its editable
								// state is explicitly reset here.
								if (trackRow instanceof EditableTrackListRow) {
									((EditableTrackListRow)trackRow).setEditable(null, false, 0);
								}

							} else {
								if ((track_index % 2) != 0) {
									trackRow.setBackgroundDrawable(mEvenRowBackgroundDrawable);
									if (trackRow instanceof EditableTrackListRow) {
										((EditableTrackListRow)trackRow).setEditable(adapter, true, mEvenRowBackgroundDrawable.mResources.mBackgroundResourceId);
									}
								} else {
									trackRow.setBackgroundDrawable(mOddRowBackgroundDrawable);
									if (trackRow instanceof EditableTrackListRow) {
										((EditableTrackListRow)trackRow).setEditable(adapter, true, mOddRowBackgroundDrawable.mResources.mBackgroundResourceId);
									}
								}
								// Views are recycled, so the checked state is always reapplied
								// from mCheckedTracks rather than kept in the row.
								if (trackRow instanceof EditableTrackListRow) {
									((EditableTrackListRow)trackRow).setChecked(adapter.mCheckedTracks.contains(track));
								}
							}

							// Set Tracks status
							if ((track != null) && (trackRow.getCoverOverlayView() != null)) {

								final int downloadProgress = adapter.getOfflineDownloadProgressForTrack(track);
								// The progress overlay is shown only for OFFLINE data with an
								// offline entry that is being verified and not yet completed.
								// Every other case uses the status derived from the track.
								if ((track.getOfflineEntry() != null) && (dataSource == MusicObject.DataSource.OFFLINE)) {
									if (MusicService.getOnTheGoIsVerifying(track.getOfflineEntry().getItemType(), track.getOfflineEntry().getItemId()) &&
											!MusicService.getOnTheGoIsCompleted(track.getOfflineEntry().getItemType(), track.getOfflineEntry().getItemId())) {

										CoverOverlayView.Status status = CoverOverlayView.Status.PROGRESS;
										trackRow.setTrackStatus(status);
										trackRow.getCoverOverlayView().setProgress(downloadProgress);

									} else {
										CoverOverlayView.Status status = CoverOverlayView.getStatusForMusicObject(track);
										trackRow.setTrackStatus(status);
									}

								} else {
									CoverOverlayView.Status status = CoverOverlayView.getStatusForMusicObject(track);
									trackRow.setTrackStatus(status);
								}
							}

							return convertView;
						}

						@Override
						public boolean isEnabled() {
							// Returning false here is overridden in practice by the adapter-level
							// isEnabled(int), which keys on view type.
							return false;
						}

						@Override
						public int getViewType() {
							// Return the row's default Type
							return rowsViewType;
						}
					});
				}
			}
			
			// Add a See All row to the adapter
			if (shouldCapList && (tracksCount > 0)) {
				adapter.removeAllOfType(seeAllViewType);

				adapter.add(new SeeAllRow() {

					// The values are captured at creation, so later changes to offline state do
					// not change the See All text of an existing row.
					final MusicObject.MusicObjectType type = musicObjectType;
					final String s = seeAllText;
					final int i = seeAllViewType;
					
					@Override
					public View getView(Context context, int position, View convertView, ViewGroup parent) {
						// Create if necessary
						SeeAllRowViewHolder viewHolder;
						if (convertView == null) {
							viewHolder = new SeeAllRowViewHolder(context, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onTrackSetAnchorSelectedListener.onSeeAllTracks(type);
								}
							}, s);
							
						} else {
							viewHolder = (SeeAllRowViewHolder) convertView.getTag();
						}
						
						// Assign data
						return viewHolder.recycle(context, 0, null);					
					}

					@Override
					public int getViewType() {
						return i;
					}
				});
			}
		}
		
		// The return value is always 0 and carries no information.
		return 0;
	}
	
	/**
	 * Populates this adapter with Track data.
	 * 
	 * @param context - The current Activity's context.
	 * @param tracksCount - The number of Tracks to represent.
	 * @param tracksTitleRowTitleId - The title of the tracks title row.
	 * @param onTrackSetAnchorSelectedListener - A listener to manage selected events in Track rows.
	 * @param shouldCapList - Whether to cap this list (with a see all row).
	 * @param trackRowsViewType - The rows' View Type.
	 * @param placeholder - The placeholder view shown when there are no tracks
	 */
	@Override
	public int addTracksRows(Context context, int tracksCount, int tracksTitleRowTitleId, final OnClickListener onTrackSetAnchorSelectedListener, boolean shouldCapList, int trackRowsViewType, AbstractPlaceholderView placeholder) {
		return insertTracksInAdapter(this, trackRowsViewType, context, tracksCount, tracksTitleRowTitleId, onTrackSetAnchorSelectedListener, shouldCapList, 
				this, mShouldChangeSeeAllTextWhenOffline, mShouldHaveMoreOptions, placeholder, mDataSource);		
	}
	
	/**
	 * Add a row saying that there were found to be missing Tracks in this list.
	 * 
	 * @param missingTracksCount - The number of Missing Tracks that were found.
	 * @category Public Methods
	 */
	@Override
	public void addMissingTracksRows(int missingTracksCount) {
		// Without a delegate, the missing-tracks row request is dropped silently.
		if (mMissingRowsDelegate != null) {
			mMissingRowsDelegate.addMissingRows(missingTracksCount);
		}
	}

	
	// ##########################
	// # Adapter implementation #
	// ##########################
	
	/**
	 * Clears the Adapter's data.
	 * 
	 * @category Overrides super
	 */
	@Override
	public void clear() {
		// Clearing rows also clears the selection, and the listener is notified with a count of 0.
		super.clear();
		
		// Clear Tracks set
		mCheckedTracks.clear();
		
		if (mEditStateListener != null) {
			mEditStateListener.onEditCheckedCountChanged(0);
		}
	}
	
	/**
	 * @category Overrides super
	 */
	@Override
	public void destroy() {
		super.destroy();
		
		// Perform cleanup
		mCheckedTracks.clear();
	}
	
	
	// ##################################
	// # Simple Float View Manager impl #
	// ##################################
	
	/**
	 * Assigns float properties to the View.
	 * 
	 * @param view - The view to be made float.
	 * @return The range on which the view will be dragged, [0] is the top, [1] is the bottom.
	 * @category FloatListener interface
	 */
	@Override
	public int[] onFloatStarted(View view) {
		// Get the holder
		EditableTrackListRow trackRow = (EditableTrackListRow) view.getTag();
		
		// Assign properties
		trackRow.setBackgroundDrawable(mFloatingViewBackgroundDrawable);
		// While floating, the row uses the floating background and is editable, with no adapter
		// passed for check callbacks.
		trackRow.setEditable(null, true, mFloatingViewBackgroundDrawable.mResourceId);
		
		// Calculate range, and return it
		int topBound = getFirstIndexOfViewType(AbstractShelf.TRACK_ROW_VIEW_TYPE) - 1;
		int bottomBound = getLastIndexOfViewType(AbstractShelf.TRACK_ROW_VIEW_TYPE) + 1;		
		
		// Return an array containing the bounds
		int[] range = new int[2];
		range[0] = (topBound < 0) ? -1 : topBound;
		range[1] = (bottomBound > getCount()) ? -1 : bottomBound + 1;
		
		return range;
	}
	
	/**
	 * Perform normal drag end operations (revert to non-float mode)
	 * 
	 * @category FloatListener interface
	 */
	@Override
	public void onFloatEnded(View view) {		
		// Request refresh of dataset
		notifyDataSetChanged();
	}
	
	
	// #######################################
	// # Drag Sort View Listener implemented #
	// #######################################
	
	/**
	 * Swaps data according to the provided positions.
	 * 
	 * @param from - The position of the item to be moved
	 * @param to - The destination position of the item
	 * @category DropListener interface
	 */
	@Override
	public void drop(int from, int to) {
		// First check if there is nothing to do
		if (from != to) {
			int translatedRowFrom = from - mTracksRowsOffset;
			if ((translatedRowFrom > -1) && (translatedRowFrom < getTracksCount())) {
				int translatedRowTo = to - mTracksRowsOffset;				
				if ((translatedRowTo > -1) && (translatedRowTo < getTracksCount())) {
					if (mEditStateListener != null) {
						if (mEditStateListener.onTrackWillMove(translatedRowFrom, translatedRowTo)) {
							swapTracks(translatedRowFrom, translatedRowTo);
						}
					} else {
						swapTracks(translatedRowFrom, translatedRowTo);
					}
				}
			}
		}
	}
	
	/**
	 * @param position - The item's position
	 * @return Whether the item at the specified position is enabled
	 * @category Overrides super
	 */
	@Override
	public boolean isEnabled(int position) {
		// Only TRACK_ROW_VIEW_TYPE rows are enabled. AUTOCACHED_TRACK_ROW_VIEW_TYPE rows and all header, See All, placeholder and info rows
		// report disabled, whatever their own isEnabled says.
		return (position > -1) && (position < getCount()) ? getItemViewType(position) == AbstractShelf.TRACK_ROW_VIEW_TYPE : false;
	}
	
	/**
	 * Updates the checked Tracks set when a Track row changes its checked state.
	 * 
	 * @param position - The item's position
	 * @param checked - Whether the item is checked
	 * @category OnCheckedChangedListener interface
	 */
	@Override
	public void onCheckedChanged(int position, boolean checked) {
		// Position is a list position, so mTracksRowsOffset is subtracted to get the track index.
		// A null Track leaves the set unchanged and sends no notification.
		final Track t = getTrackAt(position - mTracksRowsOffset);
		if (t != null) {
			if (checked) {
				mCheckedTracks.add(t);
			} else {
				mCheckedTracks.remove(t);
			}
			
			if (mEditStateListener != null) {
				mEditStateListener.onEditCheckedCountChanged(mCheckedTracks.size());
			}
		}
	}
	
	
	// #########################
	// # Private Methods Impls #
	// #########################
	
	/**
	 * Returns a new list row background drawable.
	 * 
	 * @param context - The current Activity's context.
	 * @param parity - The parity for this drawable.
	 * @return The new ItemStateListDrawable, with the desired properties.
	 * @category Private Methods
	 */
	protected StateListDrawableDefinitions.ItemStateListDrawable getNewListRowBackgroundDrawable(Context context, StateListDrawableDefinitions.ItemStateListDrawable.Parity parity) {
		return new StateListDrawableDefinitions.ListRowBackgroundDrawable(context, parity);
	}
	
	/**
	 * Returns a new floating list row background drawable.
	 * 
	 * @param context - The current Activity's context.
	 * @return The new FloatingStateListDrawable, with the desired properties.
	 * @category Private Methods
	 */
	protected StateListDrawableDefinitions.FloatingStateListDrawable getNewFloatingStateListDrawable(Context context) {
		return new StateListDrawableDefinitions.FloatingListRowBackgroundDrawable(context);
	}


	// ####################
	// # Abstract Methods #
	// ####################

	/**
	 * Returns a new Track row view holder.
	 *
	 * @param context - The context of the current Activity.
	 * @param rowIndex - The index of the created Row
	 * @param hasMoreOptions - Whether the row should have more options
	 * @return The new AbstractTrackListRow, with the desired properties.
	 * @category Pseudo Private Methods
	 */
	protected abstract AbstractTrackListRow getNewTrackViewHolder(Context context, int rowIndex, boolean hasMoreOptions);


	// ############################
	// # Drawable Defs for Float #
	// ###########################
	
	/**
	 * @param context - The context of the current Activity.
	 * @return The even row background drawable
	 * @category Pseudo Private Methods
	 */
	public final Drawable getEvenRowBackgroundDrawable(Context context) {
		return context.getResources().getDrawable(mEvenRowBackgroundDrawable.mResources.mBackgroundResourceId);
	}

	/**
	 * @param context - The context of the current Activity.
	 * @return The odd row background drawable
	 * @category Pseudo Private Methods
	 */
	public final Drawable getOddRowBackgroundDrawable(Context context) {
		return context.getResources().getDrawable(mOddRowBackgroundDrawable.mResources.mBackgroundResourceId);
	}
	
	// ############################
	// # TrackProxy Listener Impl #
	// ############################
	
	/**
	 * @category Overrides TrackSetDetailsPageAAdapter
	 */
	@Override
	public Track getTrackForIndex(int rowsViewType, int index) {
		return getTrackAt(index);
	}

	/**
	 * @category Overrides TrackSetDetailsPageAAdapter
	 */
	@Override
	public int getNumberOfTracks(int rowsViewType) {
		// The count is the same whichever row type is asked for.
		return getTracksCount();
	}
	
	/**
	 * @category Overrides TrackSetDetailsPageAAdapter
	 */
	@Override
	public int getNumberOfRows(int rowsViewType) {
		return getCount();
	}
	
	/**
	 * Returns the row index of the first Track row, falling back to the first cached Track row,
	 * and then to the rows count.
	 * 
	 * @category Overrides TrackSetDetailsPageAAdapter
	 */
	@Override
	public int getTrackOffset(int rowsViewType) {
		// The first TRACK_ROW_VIEW_TYPE row wins, then the first AUTOCACHED_TRACK_ROW_VIEW_TYPE row, then getCount() when there are no
		// track rows. The same offset is returned for either row type.
		int index = getFirstIndexOfViewType(AbstractShelf.TRACK_ROW_VIEW_TYPE);

		if (index == -1){
			index = getFirstIndexOfViewType(AbstractShelf.AUTOCACHED_TRACK_ROW_VIEW_TYPE);
		}

		if (index == -1){
			index = getCount();
		}
		return index;
	}
}
