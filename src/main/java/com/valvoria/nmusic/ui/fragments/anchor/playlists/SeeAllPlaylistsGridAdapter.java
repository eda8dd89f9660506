/*
 * Shows playlists as grid cells: a factory creates the PlaylistGridCell views, and each cell shows
 * the playlist name, its track count and, for playlists with tracks, a cover. The constructor
 * hands its settings to AbstractListViewGridAdapter. The factory then reads mGridViewSpec,
 * mOnItemClickListener, mAuxButtonType and mHasStatusOverlay for every cell it creates. No
 * playlist is ever reported as selected or followed.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllPlaylistsGridAdapter extends
		AbstractListViewGridAdapter<Playlist> {

	public SeeAllPlaylistsGridAdapter(Context context, MusicObject.DataSource dataSource,
			MusicObject.DataType dataType, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
			AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> listener, boolean offline,
			boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		super(context, SeeAllPlaylistsGridAdapter.class.getSimpleName(),
				dataSource, dataType, gridViewSpec, listener, offline,
				isEditable, auxButtonType, hasStatusOverlay);
	}

	@Override
	protected GridRowViewHolder.ViewFactory<Playlist> getNewViewFactory() {
		return new GridRowViewHolder.ViewFactory<Playlist>() {

			@Override
			public GridCell<Playlist>[] getNewArray(
					int MAXIMUM_NUMBER_OF_COLUMNS) {
				// The array length is the column count passed in, and its element type is
				// PlaylistGridCell.
				return new PlaylistGridCell[MAXIMUM_NUMBER_OF_COLUMNS];
			}

			@Override
			public GridCell<Playlist> getNewView(Context context) {
				// Each cell receives this adapter as its parent, along with the click listener,
				// the auxiliary-button type and the status-overlay flag.
				return new PlaylistGridCell(context, mGridViewSpec,
						mOnItemClickListener, SeeAllPlaylistsGridAdapter.this,
						mAuxButtonType, mHasStatusOverlay);
			}

			@Override
			public Playlist getItemAt(int position) {
				// Item lookups go through the adapter's own getItemAt, so cells always read the
				// adapter's current data.
				return SeeAllPlaylistsGridAdapter.this.getItemAt(position);
			}
		};
	}

	@Override
	protected String getBitmapDrawableURL(Playlist data) {
		String thumbURL = null;
		if (data != null) {
			int totalTracks = data.getTotalTracks();
			// A playlist with zero tracks, or a null playlist, gets a null address, so
			// MusicService is asked for a cover only when the playlist has at least one track.
			if (totalTracks > 0) {
				thumbURL = MusicService.getCoverBaseURL(data);
			}
		}
		return thumbURL;
	}

	@Override
	protected boolean isSelected(Playlist item) {
		return false;
	}

	protected static class PlaylistGridCell extends GridCell<Playlist> {

		public PlaylistGridCell(Context context,
				AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
				AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> pItemListener, SeeAllPlaylistsGridAdapter parent, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
			// The cell inflates the GRID_CELL layout from AndroidLayoutLoader and uses the cover
			// sizes listed by CachedImageView.
			super(context, gridViewSpec, AndroidLayoutLoader.getInstance()
					.getLayout(AndroidLayoutLoader.GRID_CELL), CachedImageView.AVAILABLE_COVERS_SIZES,
					pItemListener, parent, auxButtonType, hasStatusOverlay);
		}

		@Override
		public void recycle(Context context, Playlist data, boolean lastColumn, boolean lastRow) {
			// A null item clears both texts. Otherwise the subtitle is the track count, passed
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
			// A zero attribute id and a constant false from isFollowed mean grid cells never show
			// a follow state.
			return 0;
		}

		@Override
		protected boolean isFollowed(Playlist item) {
			return false;
		}

	}

}
