package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.valvoria.common.external.ui.widgets.list.editable.SimpleFloatViewManager;
import com.valvoria.common.services.music.MediaTrackSetObject;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.ui.containers.scroll.EditableLazyListView;
import com.valvoria.ui.widgets.ActionSheetButton;
import com.valvoria.ui.widgets.EditText;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Single-list track set page with an editable list (drag to move, check to delete) and a text
 * filter. It listens to play queue status so the rows are redrawn when the playback state changes.
 */
public abstract class TrackSetDetailsPageA1<D extends MusicObject, H extends TrackSetDetailsHeaderViewHolder<D>>
		extends TrackSetDetailsPageA<D, H> implements PlayQueueAPI.StatusListener {
	
	protected static final int DETAILS_REFERENCE = 1;
	protected static final int TRACKS_REFERENCE = 2;
	
	protected final EditableLazyListView mLazyListView;
	protected final EditText mEditText;

    /**
     * Last status seen by onPlayStatusChanged, compared against the next callback. They start as
     * false/null, so a first callback with playing true already counts as a change.
     */
    private boolean mPreviousPlayingStatus;
    private boolean mPreviousShuffleMode;
    private PlayQueueAPI.StatusListener.RepeatMode mPreviousRepeatMode;
    private boolean mPreviousPlay4UOn;
    
    private final ActionSheetButton mDeleteButton;
    
    /**
     * track set details delegate for one side page
     *
     */
    public interface Delegate<D> extends TrackSetDetailsPageA.Delegate<D> {
    	/* nothing required */ 
    }
    
    /**
     * edition aware track set details delegate
     *
     */
    public interface EditionAwareDelegate<D> extends Delegate<D> {
    	
    	/**
    	 * called when a track has moved
    	 * @param set track set owner
    	 * @param fromPosition from move position
    	 * @param toPosition to move positoin
    	 * @return the implementation should return true if the move was consumed; returning false will deny the move
    	 */
    	public boolean onMoveTrack(D set, int fromPosition, int toPosition);
    	
    	/**
    	 * called when tracks indexes are to be deleted
    	 * @param set track set owner
    	 * @param indexes tracks indexes that are to be deleted from track set
    	 * @param totalTime the total time of the tracks to delete
    	 * @return the implementation should return true if the delete was consumed; returning false will deny the delete
    	 */
    	public boolean onDeleteTracks(D set, ArrayList<Integer> indexes, int totalTime);
    }
    
    public TrackSetDetailsPageA1(final Context context, final String instanceName, final D data, final View header,
			final Delegate<D> delegate, final boolean offline) {
		super(context, instanceName, data, delegate, header, offline);
		
	    // The stub must be inflated before action_sheet_button_delete is looked up below. Until
	    // then the button is not in the view hierarchy, findViewById returns null and setText
	    // would fail.
	    ViewStub stub = (ViewStub) mView.findViewById(R.id.stub_one_delete_button);	
	    stub.inflate();	
		
		mLazyListView = (EditableLazyListView) mView.findViewById(R.id.tracks_list);
		
		mLazyListView.setFilterStartVisibility(filterStartVisibility());
		mLazyListView.setDividerHeight(0);
		mLazyListView.setDivider(null);
		mLazyListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mLazyListView.setDrawSelectorOnTop(true);
		// The adapter is cast to FloatListener, so any adapter used by this page must implement it
		// or construction throws ClassCastException.
		mLazyListView.setFloatListener((SimpleFloatViewManager.FloatListener) mAdapter);
		
		mLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
				
					// Converts a list position to a track index by subtracting the adapter's
					// tracks offset.
					Track track = mAdapter.getTrackAt(position - mAdapter.getTracksOffset());
					
					if (track != null) {
						boolean isMediaTrackSet = mData instanceof MediaTrackSetObject;
					}
				} catch (Exception e) 
				{}
			}
		});
		
		// enableInputFilter hands back the filter field; it is kept so scrolling and the lifecycle
		// can release its focus.
		mEditText = mLazyListView.enableInputFilter(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mAdapter != null) {
					
					String filter = s.toString();
					mAdapter.setFilter(filter);
					
					// A non-empty filter with no matches shows the no-results footer and drops the
					// statistics row, but only when getEmptyMessage gives non-empty text. An empty
					// filter always takes the else branch, which restores the statistics even with
					// zero tracks.
					if (mAdapter.getTracksCount() == 0 && filter.length() > 0) {
						if (context != null) {
							String ermsg = getEmptyMessage(context);
							if (ermsg != null && ermsg.length() > 0) {
								mAdapter.addFooterNoResultsView(ermsg);
								mAdapter.removeStatisticsRow();
							}
						}
					} else {
						mAdapter.removeFooterNoResultsView();
						if (mData instanceof MediaTrackSetObject) {
							mAdapter.addStatistics(getContext(),
									(MediaTrackSetObject) mData);
						}
					}
				}
			}
		});
		
		mLazyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only touch scrolling or a fling releases the filter field's focus; going idle
				// does not.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mEditText.releaseInputFocus(true);
				}
			}
			@Override
			public void onScroll(
					AbsListView view, 
					int firstVisibleItem,
					int visibleItemCount, 
					int totalItemCount) {
			}
		});
		
		mLazyListView.setAdapter(mAdapter);
		
		// The background is picked by the parity of the expected count. An odd count, e.g. 7, gets
		// the even-row drawable; an even count, e.g. 6, gets the odd-row drawable.
		final int tracksCount = getExpectedTracksCount(data);
		// sets background for even/odd songs
		if (tracksCount % 2 != 0) {
			APIDependency.setBackgroundDrawable(mLazyListView, getEvenRowBackgroundDrawable(mAdapter, context));
		} else {
			APIDependency.setBackgroundDrawable(mLazyListView, getOddRowBackgroundDrawable(mAdapter, context));
		}

		// Without a header the frame is GONE, so it takes no space.
		if (header != null) {
			((FrameLayout) mView.findViewById(R.id.frame_layout_header)).addView(header);
		} else {
			((FrameLayout) mView.findViewById(R.id.frame_layout_header)).setVisibility(View.GONE);
		}
		
		mDeleteButton = (ActionSheetButton)mView.findViewById(R.id.action_sheet_button_delete);
		mDeleteButton.setText(R.string.lbl_btn_delete);
		mDeleteButton.setTextColorByAttrId(R.attr.action_sheet_delete_button_text_color, R.attr.action_sheet_delete_button_text_disabled_color);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete acts only for an EditionAwareDelegate, and the adapter must then be a
				// TrackSetDetailsPageA1Adapter. Checked tracks are removed locally only when the
				// delegate returns true. A false return or a null index list leaves the list
				// unchanged.
				if (mDelegate instanceof EditionAwareDelegate) {
					final TrackSetDetailsPageA1Adapter adapter = (TrackSetDetailsPageA1Adapter)mAdapter;
					final ArrayList<Integer> tracks = adapter.getCheckedTracksIndexes();
					if (tracks != null) {
						int totalTime = adapter.getCheckedTracksTotalTime();
						if (((EditionAwareDelegate<D>)mDelegate).onDeleteTracks(mData, tracks, totalTime)) {
							adapter.removedCheckedTracks();
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		
		// Edit callbacks are installed only for edition-aware delegates. Otherwise the delete
		// button's label and enabled state are never updated from the adapter.
		if (mDelegate instanceof EditionAwareDelegate) {
			((TrackSetDetailsPageA1Adapter)mAdapter).setEditStateListener(
					new TrackSetDetailsPageA1Adapter.EditStateListener() {
				@Override
				public void onEditCheckedCountChanged(int ammount) {
					// With e.g. 3 tracks checked, the label carries the amount 3 and the button is
					// enabled. With 0 it shows the plain label and is disabled.
					if (ammount > 0) {
						mDeleteButton.setText(context.getString(R.string.lbl_btn_delete_w_ammount, ammount));
						mDeleteButton.setEnabled(true);
					} else {
						mDeleteButton.setText(R.string.lbl_btn_delete);
						mDeleteButton.setEnabled(false);
					}
				}
				@Override
				public boolean onTrackWillMove(int fromPositions, int toPosition) {
					// Returning false denies the move.
					return mDelegate instanceof EditionAwareDelegate 
							? ((EditionAwareDelegate<D>)mDelegate).onMoveTrack(mData, fromPositions, toPosition)
							: false;
				}
			});
		}
	}
		
	public boolean filterStartVisibility()
	{
		return Mib.settings.general.display.getFilterAlwaysVisible();
	}
	
		
	/**
	 * inflates the one side track set details layout
	 * @return the inflated one side track set details view
	 */
	@Override
	public View inflate(Context context) 
	{
		return LayoutInflater.from(context).inflate(R.layout.track_set_details_side_a1, null);
	}
	
	/**
	 * notifies this one side track set detailed page was started
	 */
	@Override
	public void onStarted(Bundle savedInstanceState) 
	{
		super.onStarted(savedInstanceState);
		// Registered on start and unregistered on stop and again on destroy, so status callbacks
		// stop once the page is stopped.
		PlayQueueAPI.register(this);
	}
	
	/**
	 * notifies this one side track set detailed page was stoped
	 */
	@Override
	public void onStop(Bundle outState) 
	{
		super.onStop(outState);
		PlayQueueAPI.unregister(this);

		if (mEditText != null)
			mEditText.releaseInputFocus(true);
	}
	
	/**
	 * notifies this one side track set detailed page was destroyed
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		PlayQueueAPI.unregister(this);

		if (mEditText != null)
			mEditText.releaseInputFocus(true);
	}	
	
	protected abstract Drawable getOddRowBackgroundDrawable(TrackSetDetailsPageAAdapter adapter, Context context);
	protected abstract Drawable getEvenRowBackgroundDrawable(TrackSetDetailsPageAAdapter adapter, Context context);
	protected abstract int getExpectedTracksCount(D data);
	
	/**
	 * turns on/off this one side track set details drag and drop edit mode
	 * @param enable true if enabling this one side details drag and drop edit mode
	 */
	public boolean setEditModeEnabled(final boolean enable, final boolean clearFilter) 
	{
		// The list may not take the requested drag state, so edited is true only when its state
		// now matches. Only then are the footer spacing and delete bar switched. The footer
		// spacing lock is set before the spacing view is removed and cleared before it is added
		// back. Entering edit mode also turns filtering off, and pull-to-filter stays locked while
		// editing.
		mLazyListView.setDragEnabled(enable);
		boolean edited = mLazyListView.isDragEnabled() == enable;
		if (edited)
		{
			if (enable) {
				mAdapter.setFooterSpacingViewLockState(this, true);
				mAdapter.removeFooterSpacingView(this);
				((View)mDeleteButton.getParent().getParent()).setVisibility(View.VISIBLE);
				mLazyListView.setFiltering(false);
			} else {
				mAdapter.setFooterSpacingViewLockState(this, false);
				mAdapter.addFooterSpacingView(this);
				((View)mDeleteButton.getParent().getParent()).setVisibility(View.GONE);
			}
			mLazyListView.setLockPullToFilter(enable);
		}
		
		// The filter text is cleared whenever asked, even when the edit mode did not change.
		if (clearFilter) {
			mLazyListView.setFilterText(null);
		}
		
		return edited;
	}

	/**
	 * returns true if this single side details page is in edit mode
	 * @return true if this single side details page is in edit mode
	 */
	public boolean isEditModeEnabled() 
	{
		return mLazyListView.isDragEnabled();
	}
	
	protected final Context getContext() {
		return mLazyListView.getContext();
	}
	
	protected String getEmptyMessage(Context context) {
		return context.getString(R.string.lbl_filter_no_results);
	}
	
	//
	// play queue listeners
    //
	
	/**
	 * play status changed
	 */
	@Override
	public void onPlayStatusChanged(
			boolean playing, 
			boolean shuffleMode,
			PlayQueueAPI.StatusListener.RepeatMode repeatMode, 
			boolean play4UOn) 
	{
		if (mAdapter != null) {
			// The adapter is refreshed only when one of the four values differs from the last
			// callback. The values are stored even while mAdapter is null, so later callbacks
			// compare against them.
			if (mPreviousPlayingStatus != playing
					|| mPreviousShuffleMode != shuffleMode
					|| mPreviousRepeatMode != repeatMode
					|| mPreviousPlay4UOn != play4UOn) {
				mAdapter.notifyDataSetChanged();
			}
		}
		mPreviousPlayingStatus = playing;
		mPreviousShuffleMode = shuffleMode;
		mPreviousRepeatMode = repeatMode;
		mPreviousPlay4UOn = play4UOn;
	}
}
