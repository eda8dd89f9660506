/*
 * Lists albums in a grid or a list. They are loaded from MusicService for a parent artist, genre,
 * album or channel, or by data source and data type when there is no parent. onStartLoadingData
 * picks the request by the parent's type and tags it with getLoadDataRequestId(). Each batch that
 * comes back is added to every adapter, so grid and list hold the same albums. Empty results show
 * the albums blank-slate icon and message.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Grid and list view of albums.
 */
public class AlbumsGridAndListView extends AbstractGridAndListView<Album> implements MusicService.AlbumsContentDelegate{
	

	/**
	 * List of albums for a generic source type / data type
	 * @param context
	 * @param data
	 * @param dataSource
	 * @param dataType
	 * @param onItemClickListener
	 * @param editViewWidthPX
	 * @param isOffline
	 * @param auxButtonType
	 * @param hasStatusOverlay
	 */
	public AlbumsGridAndListView(Context context, MusicObject data, MusicObject.DataSource dataSource, MusicObject.DataType dataType,
			AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener, int editViewWidthPX,boolean isOffline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		super(context, data, dataSource, dataType, AlbumsGridAndListView.class.getSimpleName(), onItemClickListener, editViewWidthPX, 
				isOffline, auxButtonType, hasStatusOverlay);
	}

	/**
	 * Albums for a known parent data (which must be a track set in order to display list items correctly)
	 * @param context
     * @param parentData must be a track set
     * @param dataType
	 * @param onItemClickListener
	 * @param additionalViewToEditViewWidthPX
	 */
	public AlbumsGridAndListView(Context context, MusicObject parentData, MusicObject.DataType dataType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener,
			int additionalViewToEditViewWidthPX, boolean isOffline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		// No data source is passed; albums are loaded according to the parent's type as long as
		// parentData is not null.
		super(context, parentData, null, dataType, AlbumsGridAndListView.class.getSimpleName(), onItemClickListener, additionalViewToEditViewWidthPX, isOffline, auxButtonType, hasStatusOverlay);
	}

    @Override
    protected MusicObject.MusicObjectType getMainMusicObjectType() {
        return MusicObject.MusicObjectType.ALBUM;
    }

    @Override
	protected AbstractGridAndListViewAdapter<Album> getNewListAdapter(
			Context context, MusicObject.DataSource source, MusicObject.DataType dataType, boolean isOffline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, boolean hasStatusOverlay) {
		return new SeeAllAlbumsListAdapter(context, source, dataType, mOnItemClickListener, isOffline, auxButtonType, isEditable, hasStatusOverlay);
	}

	@Override
	protected AbstractGridAndListViewAdapter<Album> getNewGridAdapter(
			Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource source,
			MusicObject.DataType dataType, boolean isOffline, boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		// The grid adapter is built with EAuxButtonType.NONE whatever auxButtonType is passed in;
		// only the list adapter receives the given type.
		return new SeeAllAlbumsGridAdapter(context, source, dataType, gridViewSpec, mOnItemClickListener, isOffline, isEditable, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, hasStatusOverlay);
	}

	@Override 
	protected boolean onStartLoadingData(MusicObject data, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
        // Returns whatever the chosen request returns, starting from false. ARTIST and ALBUM
        // parents forward the data type, while GENRE and CHANNEL requests take none.
        boolean b = false;
        if (data != null){
            final MusicObject.MusicObjectType type = data.getMusicObjectType();
            if (type == MusicObject.MusicObjectType.ARTIST){
                b = MusicService.getAlbums(this, (Artist)data, dataType,
                        null, 0, getLoadDataRequestId());
            }else if (type == MusicObject.MusicObjectType.GENRE){
                b = MusicService.getAlbums(this, (Genre)data,
                        null, 0, getLoadDataRequestId());
            }else if (type == MusicObject.MusicObjectType.ALBUM){
                b = MusicService.getAlbums(this, (Album) data, dataType,
                        null, 0, getLoadDataRequestId());
            }else if (type == MusicObject.MusicObjectType.CHANNEL){
                b = MusicService.getAlbums(this, (Channel)data,
                        null, 0, getLoadDataRequestId());
            }else{
                // Any other parent type throws IllegalArgumentException, with a message naming
                // this class and the type's enum name.
                throw new IllegalArgumentException(String.format("%s - not ready for parent '%s'!", this.getClass().getSimpleName(), data.getMusicObjectType().name()));
            }
        }else{
            // Without a parent, albums are requested by data source and data type alone.
            b = MusicService.getAlbums(dataSource, dataType, this, null, 0, getLoadDataRequestId());
        }
	    return b;
	}

	@Override
	public void onMusicServiceDataReceived(ArrayList<Album> data, int requestID) {
		// The base class sees the batch first; then each adapter from getAllAdapters gets the same
		// albums and refreshes.
		super.onMusicServiceDataReceived(data, requestID);
		for (AbstractGridAndListViewAdapter<Album> adapter : getAllAdapters()){
			adapter.add(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
    public int getPlaceholderImageResourceId() {
        // This is an R.attr value, so it names a theme attribute rather than a drawable resource.
        return R.attr.bsib_mobile_blank_slate_albums_icon;
    }

    @Override
    public int getPlaceholderStringId() {
        return R.string.lbl_albums_blank_slate_msg;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getEmptyMessage(Context context){
		return context.getString(R.string.lbl_filter_no_results);
	}

}
