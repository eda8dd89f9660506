/*
 * Adapts artists to list rows with an image and a single line that shows the artist name. The view
 * factory creates ArtistRow instances bound to this adapter. Cover images come from MusicService's
 * cover base URL. Rows report no selection and no followed state, and give no follow icon.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;

/**
 * SeeAll artists list.
 * 
 */
public class SeeAllArtistsListAdapter extends AbstractListViewAdapter<Artist> {
	
	public SeeAllArtistsListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Artist> listener, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		super(context, SeeAllArtistsListAdapter.class.getSimpleName(), dataSource, dataType, listener, offline, auxButtonType, hasStatusOverlay);
	}

	@Override protected String getBitmapDrawableURL(Artist item) {
		return MusicService.getCoverBaseURL(item);
	}
	
	@Override protected boolean isSelected(Artist item) {
		return false;
	}
	
	@Override protected ListRowViewHolder.ViewFactory<Artist> getNewViewFactory() {
		return new ListRowViewHolder.ViewFactory<Artist>() {
			@Override public ListRow<Artist>[] getNewArray(int length) {
				// The array is typed as ArtistRow, so it holds only rows of this inner class.
				return new ArtistRow[length];
			}
			@Override public ListRow<Artist> getNewView(Context context) {
				// ArtistRow is an inner class, so each row is tied to this adapter instance, which
				// is also passed as its parent.
				return new ArtistRow(context, mAuxButtonType, mOnItemClickListener, SeeAllArtistsListAdapter.this, mHasStatusOverlay);
			}
		};
	}
	
	protected class ArtistRow extends ListRow<Artist> {
		public ArtistRow(Context context, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Artist> listener, AbstractListViewAdapter<Artist> parent, boolean hasStatusOverlay) {
			super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_ROW_IMAGE_AND_SINGLE_LINE_MEDIUM), listener, parent, auxButtonType, hasStatusOverlay);
		}
	
		@Override protected void recycle(Context context, int position, Artist data, boolean editable) {
			// A null item clears the title instead of failing.
			mTextViewTitle.setText(data != null ? data.getName() : null);
		}
		
		@Override protected boolean isFollowed(Artist item) {
			// Every artist is reported as not followed, and getFollowIconAttrId gives no attribute
			// id.
			return false;
		}
		
		@Override protected int getFollowIconAttrId() {
			return 0;
		}
	}
}
