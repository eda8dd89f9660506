/*
 * Adapts artists to grid cells that show the name and, in followed mode, a follower count. The
 * view factory creates ArtistGridCell instances bound to this adapter. Each cell reads
 * mDisplayingFollowed through its parent to choose its subtitle text, where its followed state
 * comes from and its follow icon. Cover images come from MusicService's cover base URL for each
 * artist.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;
import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.R;

/**
 * SeeAll artists grid.
 * 
 */
public class SeeAllArtistsGridAdapter extends AbstractListViewGridAdapter<Artist> {
	/**
	 * A static nested class, so it reaches adapter state only by casting mParent to this adapter.
	 */
	protected static class ArtistGridCell extends GridCell<Artist> {
		public ArtistGridCell(Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, AbstractGridAndListViewAdapter.OnCellItemClickListener<Artist> listener, SeeAllArtistsGridAdapter parent, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
			super(context, gridViewSpec, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.GRID_CELL), CachedImageView.AVAILABLE_COVERS_SIZES, listener, parent, auxButtonType, hasStatusOverlay);
		}
		
		@Override
		public void recycle(Context context, Artist data, boolean lastColumn, boolean lastRow) {
			mTextViewTitle.setText(data.getName());
			if (((SeeAllArtistsGridAdapter) mParent).mDisplayingFollowed) {
				int numberOfFollowers = data.getNumberOfFollowers();
				// A count of zero is raised to 1 when isFollowed is true. For example, a count of
				// 0 for a followed artist shows the single-follower label, 0 for an unfollowed
				// artist shows the no-followers label, and 5 fills the plural label with "5".
				if (numberOfFollowers == 0) numberOfFollowers = isFollowed(data) ? 1 : 0;
				if (numberOfFollowers > 0) {
					String  text = numberOfFollowers == 1 ? 
							context.getResources().getString(R.string.lbl_number_of_followers_single) :			 	
							context.getResources().getString(R.string.lbl_number_of_followers, String.valueOf(numberOfFollowers));
					mTextViewSubtitle.setText(text);
				} else {
					mTextViewSubtitle.setText(context.getString(R.string.lbl_no_followers));
				}
			} else {
				// The subtitle is cleared outside followed mode, because a recycled cell may still
				// hold text from an earlier artist.
				mTextViewSubtitle.setText(null);
			}
		}
		
		@Override protected boolean isFollowed(Artist item) {
			// Followed mode checks the follow state; otherwise the favourite state is used.
			return ((SeeAllArtistsGridAdapter) mParent).mDisplayingFollowed ? MusicService.isFollowed(item) : MusicService.isFavourite(item);
		}
	
		@Override protected int getFollowIconAttrId() {
			// Returns 0 instead of an attribute id when not in followed mode.
			return ((SeeAllArtistsGridAdapter) mParent).mDisplayingFollowed ? R.attr.mg_selector_dbi_mobile_details_btn_follow_channel_icon : 0;
		}
	}
	
	/**
	 * Read by this adapter's cells through their parent, so each cell follows the mode of its own
	 * adapter, also while the cell is being constructed.
	 */
	private boolean mDisplayingFollowed;
	
	public SeeAllArtistsGridAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, AbstractGridAndListViewAdapter.OnCellItemClickListener<Artist> listener, boolean offline, boolean displayingFollowed, boolean editable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		super(context, SeeAllArtistsGridAdapter.class.getSimpleName(), dataSource, dataType, gridViewSpec, listener, offline, editable, auxButtonType, hasStatusOverlay);
		mDisplayingFollowed = displayingFollowed;
	}

	@Override protected String getBitmapDrawableURL(Artist item) {
		return MusicService.getCoverBaseURL(item);
	}

	@Override protected boolean isSelected(Artist item) {
		// Every item reports as not selected.
		return false;
	}
	
	@Override protected GridRowViewHolder.ViewFactory<Artist> getNewViewFactory() {
		return new GridRowViewHolder.ViewFactory<Artist>() {
			@Override public Artist getItemAt(int index) {
				return SeeAllArtistsGridAdapter.this.getItemAt(index);
			}
			@Override public GridCell<Artist>[] getNewArray(int length) {
				// The array is typed as ArtistGridCell, so it can only hold cells of this class.
				return new ArtistGridCell[length];
			}
			@Override public GridCell<Artist> getNewView(Context context) {
				return new ArtistGridCell(context, mGridViewSpec, mOnItemClickListener, SeeAllArtistsGridAdapter.this, mAuxButtonType, mHasStatusOverlay);
			}
		};
	}

}
