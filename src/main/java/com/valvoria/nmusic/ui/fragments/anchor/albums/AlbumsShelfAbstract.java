/*
 * Base for album cover shelves. It supplies the title and "see all" texts, the ALBUM object type
 * and an AlbumsShelfAdapter, and receives album batches from MusicService. Incoming albums are
 * appended only until the adapter holds MusicService.MAX_COVERS_PER_SHELF items. Subclasses such
 * as AlbumsShelf issue the request itself.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.nmusic.ui.fragments.shelves.views.CoversShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Base album shelf - abstract implementation
 */
public abstract class AlbumsShelfAbstract extends CoversShelf<Album> implements MusicService.AlbumsContentDelegate{

	/**
	 * Delegate for an Albums Shelf
	 *
	 */
	public static interface Delegate extends AbstractShelf.Delegate<Album>{
	}
	
	/**
	 * Default constructor
	 * @param instanceName
	 * @param context
	 * @param dataSource
	 * @param dataType
	 * @param itemsThreshold
	 * @param delegate
	 */
	public AlbumsShelfAbstract(String instanceName, Context context,
			MusicObject.DataSource dataSource, MusicObject.DataType dataType, int itemsThreshold,
			Delegate delegate) {
		super(instanceName ,context, dataSource, dataType, itemsThreshold, delegate);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNumberOfExpectedTextViews() {
		// Two text lines per cover: the album title and the main artist, both filled in by
		// AlbumsShelfAdapter.
		return 2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.lbl_shelf_albums);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getButtonTitle(Resources res) {
		return res.getString(R.string.lbl_shelf_see_all);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MusicObject.MusicObjectType getMusicObjectType() {
		return MusicObject.MusicObjectType.ALBUM;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CoversShelfAdapter<Album> getNewAdapter() {
		// The adapter shares this shelf's instance name and data source.
		return new AlbumsShelfAdapter(mInstanceName, getContext(), mDataSource);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMusicServiceDataReceived(ArrayList<Album> data, int requestID) {
		// The cap is checked before each add. With a cap of 10, 8 albums shown and a batch of 5,
		// two are added and the loop stops.
		boolean hasDataChanged = false;
		for (Album album : data){
			if (mAdapter.getCount() >= MusicService.MAX_COVERS_PER_SHELF){
				break;
			}
			((CoversShelfAdapter<Album>) mAdapter).add(album);
			hasDataChanged = true;
		}
		// The list refreshes only if something was added, so an empty batch or an already full
		// shelf causes no refresh.
		if (hasDataChanged){
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractPlaceholderView getPlaceholderView(Context context) {
		// No placeholder by default; subclasses such as AlbumsShelf override this for sources that
		// need one.
		return null;
	}
	

}
