/*
 * Shows tracks as grid cells. Each cell has the track name, the main artist's name and a cover
 * taken from MusicService's cover URL. The view factory makes TrackGridCell instances bound to
 * this adapter and reads items through the adapter's own getItemAt. Cells are never marked
 * selected or followed. The aux icon depends on the aux button type.
 */
package com.valvoria.nmusic.ui.fragments.anchor.tracks;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;
import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllTracksGridAdapter extends AbstractListViewGridAdapter<Track> {

    public SeeAllTracksGridAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, AbstractGridAndListViewAdapter.GridViewSpec spec,
            AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> listener, boolean offline, boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        super(context, SeeAllTracksGridAdapter.class.getSimpleName(), dataSource, dataType, spec, listener, offline,
                isEditable, auxButtonType, hasStatusOverlay);
    }

    @Override
    protected AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Track> getNewViewFactory() {
        return new AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Track>() {
            @Override
            public AbstractListViewGridAdapter.GridCell<Track>[] getNewArray(int size) {
                // Returns an array of the concrete cell type, so every slot holds a TrackGridCell.
                return new TrackGridCell[size];
            }

            @Override
            public AbstractListViewGridAdapter.GridCell<Track> getNewView(Context context) {
                // Each cell gets this adapter as parent, plus the adapter's spec, listener, aux
                // type and overlay flag.
                return new TrackGridCell(context, mGridViewSpec, mOnItemClickListener, SeeAllTracksGridAdapter.this, mAuxButtonType, mHasStatusOverlay);
            }

            @Override
            public Track getItemAt(int position) {
                // Delegates to the adapter, so the factory always sees the adapter's current data.
                return SeeAllTracksGridAdapter.this.getItemAt(position);
            }
        };
    }

    @Override
    protected String getBitmapDrawableURL(Track item) {
        return MusicService.getCoverBaseURL(item);
    }

    @Override
    protected boolean isSelected(Track item) {
        // Grid cells never show a selected state.
        return false;
    }

    /**
     * This is the concrete {@link GridCell} to present {@link Track}s.
     */
    protected class TrackGridCell extends AbstractListViewGridAdapter.GridCell<Track> {

        public TrackGridCell(Context context, AbstractGridAndListViewAdapter.GridViewSpec spec, AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> listener,
                SeeAllTracksGridAdapter parent, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
            // Uses the shared grid-cell layout and the cover sizes CachedImageView offers.
            super(context, spec, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.GRID_CELL),
                    CachedImageView.AVAILABLE_COVERS_SIZES, listener, parent, auxButtonType, hasStatusOverlay);
        }

        @Override
        public void recycle(Context context, Track item, boolean lastColumn, boolean lastRow) {
            // Sets text only and does not check for null, so item must be non-null here.
            mTextViewTitle.setText(item.getName());
            if (item.getMainArtist() != null) {
                mTextViewSubtitle.setText(item.getMainArtist().getName());
            } else {
                // Clears the subtitle so a reused cell does not keep the previous track's artist.
                mTextViewSubtitle.setText(null);
            }
        }

        @Override
        protected boolean isFollowed(Track item) {
            return false;
        }

        @Override
        protected int getFollowIconAttrId() {
            // MORE_OPTIONS picks the "more" icon attribute and SHARE picks the share icon. Any
            // other type yields 0.
            return (mAuxButtonType == AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS) ? R.attr.mg_selector_dbi_mobile_details_btn_more_icon :
                (mAuxButtonType == AbstractGridAndListViewAdapter.EAuxButtonType.SHARE) ? R.attr.mg_selector_dbi_mobile_details_btn_share_icon :
                    0;
        }
    }
}
