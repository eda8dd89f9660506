/*
 * Shows genres in a grid or a list, with adapters from GenresGridAdapter and GenresListAdapter.
 * Loading asks MusicService for genres. For the FOLLOWING view it asks for all genres and keeps
 * only the followed ones when they arrive. From onStarted until onDestroy it listens for follow
 * results and keeps the FOLLOWING view in step: an unfollow removes the genre from every adapter,
 * and a follow reloads the data. The blank-slate text depends on the data type.
 */
package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class GenresFragmentGrid extends AbstractGridAndListView<Genre> implements MusicService.GenresContentDelegate, UserDataAPI.OperationResultListener {

	public GenresFragmentGrid(
		Context context,
		MusicObject data,
		MusicObject.DataSource dataSource,
		MusicObject.DataType dataType,
		String tag,
		AbstractGridAndListViewAdapter.OnCellItemClickListener<Genre> listener,
		int maximumWidth,
		boolean offline,
		AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
		boolean hasStatusOverlay
	) {
		super(context, data, dataSource, dataType, tag, listener, maximumWidth, offline, auxButtonType, hasStatusOverlay);
	}

	@Override 
	public void onStarted(Bundle instanceState) {
		
		// The listener is registered before the base start and unregistered after the base
		// destroy, so it covers the view's whole started life.
		MusicServiceUserData.registerOperationResultListener(this);
		super.onStarted(instanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicServiceUserData.unregisterOperationResultListener(this);
	}
	
	@Override
	protected MusicObject.MusicObjectType getMainMusicObjectType() {
		return MusicObject.MusicObjectType.GENRE;
	}
	
	@Override
	protected AbstractGridAndListViewAdapter<Genre> getNewListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, boolean hasStatusOverlay) {
		return new GenresListAdapter(context, dataSource, dataType, mOnItemClickListener, offline, auxButtonType, hasStatusOverlay);
	}

	@Override
	protected AbstractGridAndListViewAdapter<Genre> getNewGridAdapter(
			Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline,
			boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay
	) {
		return new GenresGridAdapter(
			context, dataSource, dataType, 
			gridViewSpec, mOnItemClickListener, 
			offline, isEditable, auxButtonType, hasStatusOverlay
		);
	}

	@Override
	protected boolean onStartLoadingData(MusicObject data, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
		// For FOLLOWING, all genres are requested and the followed ones are picked out in
		// onMusicServiceDataReceived. Other types are requested as given.
		return (dataType == MusicObject.DataType.FOLLOWING)
			? MusicService.getGenres(MusicObject.DataType.ALL, this, 0, 0, getLoadDataRequestId())
			: MusicService.getGenres(dataType, this, 0, 0, getLoadDataRequestId());
	}
	
	@Override
	public void onMusicServiceDataReceived(ArrayList<Genre> data, int reference) {
		if (mDataType == MusicObject.DataType.FOLLOWING) {
				
			// Removes all genres that are not followed.
			int i = 0;
			// The index only advances when an item is kept, because remove shifts later items
			// left. Example: [A followed, B, C, D followed] keeps A at 0, removes B and then C at
			// index 1, keeps D, leaving [A, D].
			while (i < data.size()) {
				if (!MusicService.isFollowed(data.get(i))) {
					data.remove(i);
					continue;
				}
				i++;
			}
		}
		
		// The filtered list goes to each adapter, and each one is notified before the base handler
		// receives the same list.
		for (AbstractGridAndListViewAdapter<Genre> adapter : getAllAdapters()) {
			adapter.add(data);
			adapter.notifyDataSetChanged();
		}
		
		super.onMusicServiceDataReceived(data, reference);
	}

	@Override
	public void onMusicServiceTaskCompleted(int reference) {
		super.onMusicServiceTaskCompleted(reference);
	}

	// **
	// ** UserDataAPI.OperationResultListener Methods.
	// **

	@Override
	public void onOperationResultReceived(UserDataAPI.OperationResult result){
		// Only the FOLLOWING view reacts to follow results. An unfollow removes the genre from
		// each adapter by its id converted to a string. A follow triggers a reload, since only the
		// id is taken from the result.
		if ((result.mType == UserDataAPI.OperationResult.Type.UNFOLLOW) && (mDataType == MusicObject.DataType.FOLLOWING)) {
			for (AbstractGridAndListViewAdapter<Genre> a : getAllAdapters()) {
				
				a.removeById(String.valueOf(result.mItemId));
				a.notifyDataSetChanged();
			}

		}
		else if ((result.mType == UserDataAPI.OperationResult.Type.FOLLOW) && (mDataType == MusicObject.DataType.FOLLOWING)){
			reload();
		}
		// Runs after every result, whatever its type: the placeholder is hidden when the active
		// adapter has items and shown otherwise.
		if (getActiveAdapter().getItems().size() > 0) hidePlaceholder();
		else showPlaceholder(false);
	}

	@Override
	public int getPlaceholderImageResourceId() {
		return R.attr.bsib_mobile_blank_slate_genres_icon;
	}

	@Override
	public int getPlaceholderStringId() {
		// The FOLLOWING view has its own blank-slate message, separate from the general genres
		// one.
		return (mDataType == MusicObject.DataType.FOLLOWING)
			? R.string.lbl_follow_genres_blank_slate_msg
			: R.string.lbl_genres_blank_slate_msg;
	}

	@Override
	protected String getEmptyMessage(Context context) {
		// Message for a filter with no matches, the same for every data type.
		return context.getString(R.string.lbl_filter_no_results);
	}
}
