/*
 * Grid adapter for genres. Its view factory creates GenreGridCell cells and supplies their items
 * by index from this adapter. Cover images come from MusicService.getCoverBaseURL with cover
 * number 1. Each cell shows the genre name and a follower line, and takes its follow state from
 * MusicService.isFollowed. No genre is ever marked selected.
 */
package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;

import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;
import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.R;

public class GenresGridAdapter extends AbstractListViewGridAdapter<Genre> {

	private final int mCoverNumber = 1;
	private static final int mMaxNumberOfCovers = 3;
	
	public GenresGridAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, AbstractGridAndListViewAdapter.OnCellItemClickListener<Genre> listener, boolean offline, boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		super(context, GenresGridAdapter.class.getSimpleName(), dataSource, dataType, gridViewSpec, listener, offline, isEditable, auxButtonType, hasStatusOverlay);
	}
	
	@Override

	protected AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Genre> getNewViewFactory() {
		// Both the arrays and the cells are GenreGridCell, and getItemAt reads through to this
		// adapter's items.
		return new AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Genre>() {

			@Override
			public AbstractListViewGridAdapter.GridCell<Genre>[] getNewArray(int size) {
				return new GenreGridCell[size];
			}

			@Override
			public AbstractListViewGridAdapter.GridCell<Genre> getNewView(Context context) {
				return new GenreGridCell(context, mGridViewSpec, mOnItemClickListener, GenresGridAdapter.this, mAuxButtonType, mHasStatusOverlay);
			} 

			@Override
			public Genre getItemAt(int index) {
				return GenresGridAdapter.this.getItemAt(index);
			}
		};
	}

	@Override
	protected boolean isSelected(Genre data) {
		// Always false, so no cell is drawn as selected.
		return false;
	}
	
	@Override
	protected String getBitmapDrawableURL(Genre data) {
		// Every genre uses mCoverNumber, which is 1.
		return MusicService.getCoverBaseURL(data, mCoverNumber);
	}

	protected static class GenreGridCell extends AbstractListViewGridAdapter.GridCell<Genre> {

		public GenreGridCell(Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, AbstractGridAndListViewAdapter.OnCellItemClickListener<Genre> listener, GenresGridAdapter parent, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
			// Every cell uses the shared GRID_CELL layout and
			// CachedImageView.AVAILABLE_COVERS_SIZES for its image.
			super(context, gridViewSpec, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.GRID_CELL), CachedImageView.AVAILABLE_COVERS_SIZES, listener, parent, auxButtonType, hasStatusOverlay);
		}

		@Override
		public void recycle(Context context, Genre data, boolean lastColumn, boolean lastRow) {
			mTextViewTitle.setText(data.getName());

			// One is added to the stored count when the user follows the genre. Example: 4 stored
			// and followed shows 5 with the plural string; 0 stored and followed gives 1 and the
			// single-follower string; 0 stored and not followed shows the no-followers label.
			int numberOfFollowers = data.getNumberOfFollowers();
			if (isFollowed(data)) numberOfFollowers = numberOfFollowers + 1;
			if (numberOfFollowers > 0) {
				mTextViewSubtitle.setText((numberOfFollowers == 1)
					? context.getResources().getString(R.string.lbl_number_of_followers_single)
					: context.getResources().getString(R.string.lbl_number_of_followers, String.valueOf(numberOfFollowers)));
				}
				else mTextViewSubtitle.setText(context.getString(R.string.lbl_no_followers));
		}

		@Override
		protected int getFollowIconAttrId() {
			return R.attr.mg_selector_dbi_mobile_details_btn_follow_genre_icon;
		}

		@Override
		protected boolean isFollowed(Genre data) {
			// The follow state is read from MusicService on each call rather than stored in the
			// cell.
			return MusicService.isFollowed(data);
		}
	}
}
