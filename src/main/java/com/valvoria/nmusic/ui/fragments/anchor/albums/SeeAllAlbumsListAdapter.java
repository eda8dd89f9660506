/*
 * A list adapter for albums, built like the grid adapter. It forwards every setting to
 * AbstractListViewAdapter and builds rows from a view factory. Each AlbumRow uses the
 * LIST_ROW_IMAGE_AND_TWO_LINES_MEDIUM layout and shows the album name above the main artist's
 * name, clearing both when given no album. Covers are located through
 * MusicService.getCoverBaseURL; rows are never selected and never show a follow state.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;

/**
 * a list view adapter that displays a list of {@link Album}.
 */
public class SeeAllAlbumsListAdapter extends AbstractListViewAdapter<Album> {
    public SeeAllAlbumsListAdapter(Context context,
                                   MusicObject.DataSource source,
                                   MusicObject.DataType type,
                                   AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> coverFlowAdapter,
                                   boolean offline,
                                   AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean canChangePosition, boolean hasStatusOverlay) {
        // The class's simple name, the canChangePosition flag and the overlay flag are handed to
        // the base along with the source, type and offline setting.
        super(context,
                SeeAllAlbumsListAdapter.class.getSimpleName(),
                source,
                type,
                coverFlowAdapter,
                offline,
                auxButtonType, canChangePosition, hasStatusOverlay);
    }

    @Override
    protected boolean isSelected(Album item) {
        return false;
    }

    @Override
    protected String getBitmapDrawableURL(Album item) {
        return MusicService.getCoverBaseURL(item);
    }

    @Override
    protected ListRowViewHolder.ViewFactory<Album> getNewViewFactory() {
        return new ListRowViewHolder.ViewFactory<Album>() {
            // Allocates a concrete AlbumRow array, so the typed array the row holder asks for
            // holds this adapter's row type.
            @Override
            public ListRow<Album>[] getNewArray(int size) {
                return new AlbumRow[size];
            }

            @Override
            public ListRow<Album> getNewView(Context context) {
                // Every new row gets this adapter's auxiliary button type, click listener and
                // overlay flag, with the adapter as its owner.
                return new AlbumRow(context,
                        mAuxButtonType,
                        mOnItemClickListener,
                        SeeAllAlbumsListAdapter.this, mHasStatusOverlay);
            }
        };
    }

    /**
     * One list row bound to an album. recycle rewrites both text lines whenever the row is reused
     * for another position.
     */
    protected class AlbumRow extends ListRow<Album> {
        public AlbumRow(Context context,
                        AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                        AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> clickListener,
                        AbstractListViewAdapter<Album> owner, boolean hasStatusOverlay ) {
            super(context,
                    AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_ROW_IMAGE_AND_TWO_LINES_MEDIUM),
                    clickListener,
                    owner, auxButtonType, hasStatusOverlay);
        }

        @Override
        protected void recycle(Context context, int position,
                               final Album data, boolean lastRow) {
            // A null album blanks both text views instead of failing, so a reused row never keeps
            // an earlier album's text.
            if (data != null) {

                mTextViewTitle.setText(data.getName());
                Artist artist = data.getMainArtist();
                // The subtitle is cleared when there is no main artist, for the same reuse reason.
                if (artist != null) {
                    mTextViewSubtitle.setText(artist.getName());
                } else {
                    mTextViewSubtitle.setText(null);
                }
            } else {
                mTextViewTitle.setText(null);
                mTextViewSubtitle.setText(null);
            }
        }

        @Override
        protected int getFollowIconAttrId() {
            // 0 is not a valid resource id, so no follow icon attribute is supplied. With
            // isFollowed always false, albums show no follow state in the list.
            return 0;
        }

        @Override
        protected boolean isFollowed(Album item) {
            return false;
        }
    }
}
