/*
 * Shows playlists as list rows, built by a factory on the LIST_ROW_IMAGE_AND_TWO_LINES_MEDIUM
 * layout. Each row shows the playlist name and its track count, and has a cover only when the
 * playlist has tracks. Both constructors pass the same set of arguments to
 * AbstractListViewAdapter. The factory then reads mAuxButtonType, mOnItemClickListener and
 * mHasStatusOverlay from the base class for every row. Rows are never reported as selected or
 * followed.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllPlaylistsListAdapter extends AbstractListViewAdapter<Playlist> {

	public SeeAllPlaylistsListAdapter(Context context, MusicObject.DataSource pDataSource,
			MusicObject.DataType pDataType,
			AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> pOnItemClickListener,
			boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		super(context, SeeAllPlaylistsListAdapter.class.getSimpleName(),
				pDataSource, pDataType, pOnItemClickListener, offline, auxButtonType, hasStatusOverlay);
	}

	public SeeAllPlaylistsListAdapter(Context context, MusicObject.DataSource pDataSource,
			MusicObject.DataType pDataType,
			AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> pOnItemClickListener,
			boolean offline, boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		super(context, SeeAllPlaylistsListAdapter.class.getSimpleName(),
				pDataSource, pDataType, pOnItemClickListener, offline, auxButtonType, hasStatusOverlay);
	}

	/**
	 * The layout id is looked up once per adapter, after the super constructor returns, and every
	 * PlaylistRow the factory creates shares it.
	 */
	protected final int mLayouytID = AndroidLayoutLoader.getInstance()
			.getLayout(AndroidLayoutLoader.LIST_ROW_IMAGE_AND_TWO_LINES_MEDIUM);

	@Override
	protected String getBitmapDrawableURL(Playlist data) {
		String thumbURL = null;
		// An empty or null playlist gets a null address, so a cover is requested only for
		// playlists with at least one track.
		if (data != null && data.getTotalTracks() > 0) {
			thumbURL = MusicService.getCoverBaseURL(data);
		}
		return thumbURL;
	}

	@Override
	protected ListRowViewHolder.ViewFactory<Playlist> getNewViewFactory() {
		return new ListRowViewHolder.ViewFactory<Playlist>() {
			@Override
			public ListRow<Playlist>[] getNewArray(
					int MAXIMUM_NUMBER_OF_COLUMNS) {
				// The array length is the count passed in, and its element type is PlaylistRow.
				return new PlaylistRow[MAXIMUM_NUMBER_OF_COLUMNS];
			}

			@Override
			public ListRow<Playlist> getNewView(Context context) {
				// Each row receives the shared layout id, and this adapter as its parent, along
				// with the listener, the auxiliary-button type and the overlay flag.
				return new PlaylistRow(context, mLayouytID, mAuxButtonType,
						mOnItemClickListener,
						SeeAllPlaylistsListAdapter.this, mHasStatusOverlay);
			}
		};
	}

	@Override
	protected boolean isSelected(Playlist item) {
		return false;
	}

	/**
	 * PlaylistRow is an inner class, unlike the static grid cell, so each row is bound to the
	 * adapter instance that created it.
	 */
	protected class PlaylistRow extends ListRow<Playlist> {

		public PlaylistRow(Context context, int layoutId,
				AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
				AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> pOnItemClickListener,
				AbstractListViewAdapter<Playlist> pParentAdpater,
				boolean hasStatusOverlay) {
			super(context, layoutId, pOnItemClickListener, pParentAdpater, auxButtonType,
					hasStatusOverlay);
		}

		@Override
		protected void recycle(Context context, int postion, Playlist data,
				boolean editable) {
			// A null item clears both texts. Otherwise the subtitle shows the track count, passed
			// with a singular and a plural string id.
			if (data != null) {
				mTextViewTitle.setText(data.getName());
				int numberOfTracks = data.getTotalTracks();
				mTextViewSubtitle.setText(Formatter.getQuantityString(context,
						R.string.lbl_number_of_track,
						R.string.lbl_number_of_tracks, numberOfTracks));
			} else {
				mTextViewTitle.setText(null);
				mTextViewSubtitle.setText(null);
			}
		}

		@Override
		protected int getFollowIconAttrId() {
			// A zero attribute id and a constant false from isFollowed mean list rows never show a
			// follow state.
			return 0;
		}

		@Override
		protected boolean isFollowed(Playlist item) {
			return false;
		}

	}

}
