/*
 * List counterpart of GenresGridAdapter. Its view factory builds GenreRow rows on the single-line
 * image layout, and each row shows only the genre name. Follow state comes from
 * MusicService.isFollowed, and covers come from MusicService.getCoverBaseURL with cover number 1.
 * No genre is marked selected.
 */
package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;

import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class GenresListAdapter extends AbstractListViewAdapter<Genre> {
	
	private final int mCoverNumber = 1;
	
	public GenresListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Genre> listener, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		super(context, GenresListAdapter.class.getSimpleName(), dataSource, dataType, listener, offline, auxButtonType, hasStatusOverlay);
	}
	
	@Override
	protected AbstractListViewAdapter.ListRowViewHolder.ViewFactory<Genre> getNewViewFactory() {
		return new AbstractListViewAdapter.ListRowViewHolder.ViewFactory<Genre>() {

			@Override
			public AbstractListViewAdapter.ListRow<Genre>[] getNewArray(int size) {
				// The array is typed GenreRow to match the rows built by getNewView.
				return new GenreRow[size];
			}

			@Override
			public AbstractListViewAdapter.ListRow<Genre> getNewView(Context context) {
				return new GenreRow(context, mAuxButtonType, mOnItemClickListener, GenresListAdapter.this, mHasStatusOverlay);
			} 
		};
	}

	@Override
	protected boolean isSelected(Genre data) {
		// Always false, so no row is drawn as selected.
		return false;
	}

	@Override 
	protected String getBitmapDrawableURL(Genre data) {
		return MusicService.getCoverBaseURL(data, mCoverNumber);
	}
	
	/**
	 * Declared as an inner class rather than a static one, so each row also holds a reference to
	 * its enclosing adapter besides the parent passed in.
	 */
	protected class GenreRow extends AbstractListViewAdapter.ListRow<Genre> {

		public GenreRow(Context context, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Genre> listener, AbstractListViewAdapter<Genre> parent, boolean hasStatusOverlay) {
			super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_ROW_IMAGE_AND_SINGLE_LINE_MEDIUM), listener, parent, auxButtonType, hasStatusOverlay);
		}

		@Override
		protected void recycle(Context context, int position, Genre data, boolean editable) {
			// Only the title is set; position and editable are not used for genre rows.
			mTextViewTitle.setText(data.getName());
		}

		@Override
		protected int getFollowIconAttrId() {
			return R.attr.mg_selector_dbi_mobile_details_btn_follow_genre_icon;
		}

		@Override
		protected boolean isFollowed(Genre data) {
			// The follow state is read from MusicService on each call, the same source the grid
			// cells use.
			return MusicService.isFollowed(data);
		}
	}
}
