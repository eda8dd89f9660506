/*
 * A grid adapter for albums. The constructor forwards every setting to
 * AbstractListViewGridAdapter, and getNewViewFactory supplies the cells the grid rows are built
 * from. Each AlbumGridCell uses the GRID_CELL layout with the available cover sizes. It puts the
 * album name in the title and the main artist's name in the subtitle, and never shows a followed
 * state. Cover images are located through MusicService.getCoverBaseURL, and no album is ever
 * marked selected.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;
import com.valvoria.ui.views.CachedImageView;

/**
 * a grid view adapter that displays a list of {@link Album}.
 */
public class SeeAllAlbumsGridAdapter extends AbstractListViewGridAdapter<Album> {
    public SeeAllAlbumsGridAdapter(Context context,
                                   MusicObject.DataSource dataSource,
                                   MusicObject.DataType type,
                                   AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
                                   AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener, boolean offline, boolean hasMoreOptions,
                                   AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        super(context,
                SeeAllAlbumsGridAdapter.class.getSimpleName(),
                dataSource,
                type,
                gridViewSpec,
                onItemClickListener,
                offline,
                hasMoreOptions,
                auxButtonType, hasStatusOverlay);
    }

    @Override
    protected GridRowViewHolder.ViewFactory<Album> getNewViewFactory() {
        return new GridRowViewHolder.ViewFactory<Album>() {

            // Allocates a concrete AlbumGridCell array, so the typed array the row holder asks for
            // holds this adapter's cell type.
            @Override
            public GridCell<Album>[] getNewArray(int size) {
                return new AlbumGridCell[size];
            }

            @Override
            public GridCell<Album> getNewView(Context context) {
                // Every new cell shares this adapter's spec, click listener, auxiliary button type
                // and overlay flag, and receives the adapter as its owner.
                return new AlbumGridCell(context,
                        mGridViewSpec,
                        mOnItemClickListener,
                        SeeAllAlbumsGridAdapter.this,
                        mAuxButtonType, mHasStatusOverlay);
            }

            @Override
            public Album getItemAt(int position) {
                // The qualified call resolves the position through the enclosing adapter. An
                // unqualified getItemAt here would call this factory method itself and recurse.
                return SeeAllAlbumsGridAdapter.this.getItemAt(position);
            }
        };
    }

    @Override
    protected boolean isSelected(Album item) {
        // Album cells are never drawn as selected.
        return false;
    }

    @Override
    protected String getBitmapDrawableURL(Album item) {
        // The cover location for each album is derived by MusicService from the album itself.
        return MusicService.getCoverBaseURL(item);
    }

    /**
     * One grid cell bound to an album. recycle refills its two text views each time the cell is
     * reused for a different album.
     */
    protected class AlbumGridCell extends GridCell<Album> {
        public AlbumGridCell(Context context,
                             AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
                             AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener,
                             SeeAllAlbumsGridAdapter owner,
                             AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
            super(context,
                    gridViewSpec,
                    AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.GRID_CELL),
                    CachedImageView.AVAILABLE_COVERS_SIZES,
                    onItemClickListener, owner, auxButtonType, hasStatusOverlay);
        }

        @Override
        protected void recycle(Context context, final Album data,
                               boolean lastColumn, boolean lastRow) {
            mTextViewTitle
                    .setText(data.getName());

            // The subtitle is cleared when there is no main artist. Cells are reused, so without
            // this a previous album's artist name would stay visible.
            Artist artist = data.getMainArtist();
            if (artist != null) {
                mTextViewSubtitle.setText(artist.getName());
            } else {
                mTextViewSubtitle.setText(null);
            }
        }

        @Override
        protected int getFollowIconAttrId() {
            // 0 is not a valid resource id, so no follow icon attribute is supplied. Together with
            // isFollowed returning false, albums show no follow state in the grid.
            return 0;
        }

        @Override
        protected boolean isFollowed(Album item) {
            return false;
        }
    }
}
