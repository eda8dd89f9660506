/*
 * Shows a user's tracks as a list only and marks the row of the track now playing. The view
 * subscribes to PlayQueueAPI in onStarted and unsubscribes in onStop and onDestroy. While
 * subscribed, onTrackChanged stores the current and next track ids and redraws, and the list
 * adapter's selection interceptor compares each row's id with the stored current id. Loaded tracks
 * are appended to every adapter only when the response carries the reference of this view's load
 * request.
 */
package com.valvoria.nmusic.ui.fragments.anchor.user_data;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.SeeAllTracksListAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

public abstract class UserDataTracksGridAndListView extends UserDataGridAndListView<Track>
		implements 
		MusicService.TracksContentDelegate,
		PlayQueueAPI.StatusListener, PlayQueueAPI.ContentListener
{
	//	Fields ==========================================================////
	protected long mCurrentTrackId = 0;
	/**
	 * Holds, with mCurrentTrackId above, the ids last reported by onTrackChanged; both are 0 until
	 * then, and a current id of 0 highlights no row.
	 */
	protected long mNextTrackId = 0;
	
	//	Constructor  ====================================================////
	public UserDataTracksGridAndListView(Context context, String instanceName,
			AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> listener,
			int maximumWidth, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			boolean isInSwipeMode) 
	{
		// Passes no data, source or type to the base and always makes the view editable; the other
		// constructor lets the caller choose.
		super(context, null, null, null, instanceName, listener, maximumWidth, offline, 
				auxButtonType, true, isInSwipeMode);
		
		
	}
	
	public UserDataTracksGridAndListView(Context context, String instanceName,
			AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> listener,
			int maximumWidth, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			boolean isEditable, boolean isInSwipeMode) 
	{
		super(context, null, null, null, instanceName, listener, maximumWidth, offline, 
				auxButtonType, isEditable, isInSwipeMode);
	}
	
	//	Implementation of 'AbstractGridAndListView' =====================////
	@Override
	protected MusicObject.MusicObjectType getMainMusicObjectType() {
		return MusicObject.MusicObjectType.TRACK;
	}
	
	
	
	@Override
	protected AbstractGridAndListViewAdapter<Track> getNewListAdapter(Context context,
			MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline,
			AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			boolean isDraggable, boolean isInSwipeMode) 
	{
		// The interceptor reads mCurrentTrackId when it is called rather than capturing a value,
		// so an id stored later by onTrackChanged is seen on the next call.
		return new SeeAllTracksListAdapter(context, dataSource, dataType, mOnItemClickListener, new SeeAllTracksListAdapter.SelectionInterceptor() {
			
			public boolean isSelected(Track item) {
				// Example: with mCurrentTrackId 42, a track with id 42 is selected and one with id
				// 7 is not; a null item, or a current id of 0, selects nothing.
				return item != null && mCurrentTrackId != 0 && (Long.valueOf(item.getId()).longValue() == mCurrentTrackId);
			}
		}, offline, auxButtonType, isInSwipeMode);
	}

	@Override
	protected AbstractGridAndListViewAdapter<Track> getNewGridAdapter(Context context,
			AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource dataSource,
			MusicObject.DataType dataType, boolean offline,
			boolean isDraggable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isInSwipeMode) 
	{
		// Tracks are only shown as a list
		return null;
	}
	
	
	
	
	
	//	Lifecycle =======================================================////
	@Override
	public void onStarted(Bundle savedInstance) {
		super.onStarted(savedInstance);
		// Registering after the base start means playback updates only begin once the view has
		// started.
		PlayQueueAPI.register(this);
	}
	
	@Override
	public void onStop(Bundle savedInstance) {
		// Unregistered here and again in onDestroy, each time before the base teardown runs.
		PlayQueueAPI.unregister(this);
		super.onStop(savedInstance);
	}
	
	@Override
	public void onDestroy() {
		PlayQueueAPI.unregister(this);
		super.onDestroy();
	}
	
	
	
	//	Implementation of 'MusicService#TracksContentDelegate' ==========////
	@Override
	public void onMusicServiceDataReceived(ArrayList<Track> data,
			int reference) {
		super.onMusicServiceDataReceived(data, reference);
		
		// Responses with any other reference go to the base only and are not added to the
		// adapters.
		if (reference == getLoadDataRequestId()) {
			for (AbstractGridAndListViewAdapter<Track> adapter : getAllAdapters()) {
				adapter.add(data);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean requiresUpdate(long trackId, long nextTrackId) {
		// True when either id differs: with stored ids 5 and 6, (5, 7) returns true and (5, 6)
		// returns false.
		return (trackId != mCurrentTrackId) || (nextTrackId != mNextTrackId);
	}
	
	
	//	Implementation of 'PlayQueueAPI#StatusListener' =================////
	@Override
	public void onPlayStatusChanged(boolean isPlaying, boolean isShuffleOn,
			PlayQueueAPI.StatusListener.RepeatMode repeatMode, boolean is4UOn) 
	{
		// Play, shuffle and repeat changes carry no track ids, so the whole list is redrawn.
		notifyDataSetChanged();
	}
	
	
	
	//	Implementation of 'PlayQueueAPI#ContentListener' ================////
	@Override
	public void onTrackChanged(long currentTrackId,
			String currentTrackTitle, long currentAlbumId,
			String currentAlbumTitle, long currentArtistId,
			String currentArtistName, long nextTrackId) 
	{
		// Same test as requiresUpdate: when neither id changed there is nothing to redraw.
		if (currentTrackId == mCurrentTrackId && nextTrackId == mNextTrackId)
			return;
		
		// Stored before the redraw so the selection interceptor sees the new current id.
		mCurrentTrackId = currentTrackId;
		mNextTrackId = nextTrackId;
		
		
		notifyDataSetChanged();
	}
}
