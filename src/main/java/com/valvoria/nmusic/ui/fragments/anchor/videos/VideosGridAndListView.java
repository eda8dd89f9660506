/*
 * Loads and shows the videos of an artist or a channel in a list adapter and a grid adapter, both
 * of which reuse the track adapters. onStartLoadingData requests the videos from MusicService,
 * with this view as the delegate and its hash code as the reference. onMusicServiceDataReceived
 * then appends each delivered batch to every adapter. The aux button on the rows depends only on
 * the data source: SHARE for ARTIST, and MORE_OPTIONS for any other source, including null,
 * whatever the auxButtonType argument holds.
 */
package com.valvoria.nmusic.ui.fragments.anchor.videos;

import android.content.Context;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.SeeAllTracksGridAdapter;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.SeeAllTracksListAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class VideosGridAndListView
		extends AbstractGridAndListView<Track>
		implements MusicService.TracksContentDelegate
{
	//	Static constants (none)
	//	Static inner classes (none)
	//	Constructor
	/**
	 * Primary constructor
	 * 
	 * @param context
	 * @param data
	 * @param dataSource
	 * @param dataType
	 * @param listener
	 * @param maximumWidth
	 * @param isOffline
	 * @param auxButtonType
	 * @param isInSwipeMode
	 */
	public VideosGridAndListView(Context context, MusicObject data, MusicObject.DataSource dataSource, MusicObject.DataType dataType,
			AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> listener,
			int maximumWidth, boolean isOffline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			boolean isInSwipeMode) 
	{
		// Both constructors use the simple class name as the instance name.
		super(context, data, dataSource, dataType, VideosGridAndListView.class.getSimpleName(), listener, maximumWidth, 
				isOffline, auxButtonType, isInSwipeMode);
	}
	
	/**
	 * Secondary constructor
	 *
	 * @param context
	 * @param data
	 * @param dataType
	 * @param listener
	 * @param maximumWidth
	 * @param isOffline
	 * @param auxButtonType
	 * @param isInSwipeMode
	 */
	public VideosGridAndListView(Context context, MusicObject data, MusicObject.DataType dataType,
			AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> listener,
			int maximumWidth, boolean isOffline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			boolean isInSwipeMode) 
	{
		// Leaves the data source null, so both adapters get the MORE_OPTIONS aux button.
		super(context, data, null, dataType, VideosGridAndListView.class.getSimpleName(), listener, maximumWidth, 
				isOffline, auxButtonType, isInSwipeMode);
	}
	
	
	//	Fields
	//	(Internal) properties (none)
	
	
	//	Implement AbstractGridAndListView ========================////
	@Override
	protected MusicObject.MusicObjectType getMainMusicObjectType() {
		// Marks this view as listing VIDEO objects, where the user-data tracks view uses TRACK.
		return MusicObject.MusicObjectType.VIDEO;
	}
	
	
	@Override
	protected AbstractGridAndListViewAdapter<Track> getNewListAdapter(Context context,
			MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline,
			AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			boolean isDraggable, boolean isInSwipeMode) 
	{
		// No selection interceptor is supplied, so unlike the user-data tracks list there is no
		// check for the playing track.
		return new SeeAllTracksListAdapter(context, // context
										   dataSource, // data source 
										   dataType, // data type 
										   mOnItemClickListener, // delegate
										   null, // selection interceptor
										   offline, // is offline
										   dataSource == MusicObject.DataSource.ARTIST ? AbstractGridAndListViewAdapter.EAuxButtonType.SHARE : AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, // aux button type
										   isInSwipeMode); // isInSwipeMode
	}
	
	@Override
	protected AbstractGridAndListViewAdapter<Track> getNewGridAdapter(
			Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource dataSource,
			MusicObject.DataType dataType, boolean offline, boolean isDraggable,
			AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isInSwipeMode) 
	{
		// Swipe mode is always true here, whatever isInSwipeMode holds, while the list adapter
		// follows the argument.
		return new SeeAllTracksGridAdapter(context, // context
				   dataSource, // data source
				   dataType, // data type
				   gridViewSpec, // gridViewSpec
				   mOnItemClickListener, // delegate
				   offline, // is offline 
				   isDraggable, // is draggable
				   dataSource == MusicObject.DataSource.ARTIST ? AbstractGridAndListViewAdapter.EAuxButtonType.SHARE : AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, // aux button type 
				   true); // is in swipe mode
	}
	
	@Override
	protected boolean onStartLoadingData(MusicObject data, MusicObject.DataSource dataSource,
			MusicObject.DataType dataType) 
	{
		// Stays false when data is null, because then no request is made.
		boolean isInProgress = false;
		if (data != null) {
			MusicObject.MusicObjectType type = data.getMusicObjectType();
			
			switch (type) {
			case ARTIST:
				// The flag from MusicService becomes the result, and hashCode() is passed as the
				// reference the callback receives.
				isInProgress = MusicService.getArtistVideos((Artist)data, this, hashCode());
				break;
				
			case CHANNEL:
				isInProgress = MusicService.getChannelVideos((Channel)data, this, hashCode());
				break;
				
			default:
				// Any object type other than ARTIST or CHANNEL throws rather than returning false.
				throw new UnsupportedOperationException(String.format(
						"See All Videos is not yet implemented for objects of type %s", type.name()));
			}			
		}
		
		return isInProgress;
	}
	
	
	
	//	Implement TracksContentDelegate ==========================////
	@Override
	public void onMusicServiceDataReceived(ArrayList<Track> data,
			int reference) {
		
		super.onMusicServiceDataReceived(data, reference);

		// Unlike the user-data tracks view, every delivery is appended whatever its reference,
		// after the base has handled it.
		for (AbstractGridAndListViewAdapter<Track> adapter : getAllAdapters()) {
			adapter.add(data);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	
	//	Placeholders
	@Override
	public int getPlaceholderImageResourceId() {
		// Returns a theme attribute id, not a drawable id.
		return R.attr.bsib_mobile_blank_slate_videos_icon;
	}
	@Override
	public int getPlaceholderStringId() {
		return R.string.lbl_videos_blank_slate_msg;
	}
	@Override
	protected String getEmptyMessage(Context context) {
		return context.getString(R.string.lbl_filter_no_results);
	}
	
	//	Internal methods (none)
}
