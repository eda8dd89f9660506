/*
 * Shelf of albums for one data source and type: favourites get their own request and placeholder,
 * while every other source uses the generic album request and the base placeholder.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;
import com.valvoria.ui.views.placeholders.FavouritesPlaceholderView;

/**
 * Shelf for albums
 */
public class AlbumsShelf extends AlbumsShelfAbstract{

	/**
	 * Default constructor
	 * @param context Context
	 * @param dataSource DataSource
	 * @param dataType DataType
	 * @param itemsThreshold int
	 * @param delegate AlbumsShelfAbstract.Delegate
	 */
	public AlbumsShelf(Context context,MusicObject.DataSource dataSource, MusicObject.DataType dataType, 
			int itemsThreshold, AlbumsShelfAbstract.Delegate delegate) {
		super(AlbumsShelf.class.getSimpleName(), context, dataSource, dataType, itemsThreshold, delegate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean onPerformRequest(int[] idRange, int itemsThreshold, int requestID) {
		// Favourites ignore idRange and itemsThreshold and pass only the request id; other sources
		// forward the range, threshold and data type.
		return (mDataSource == MusicObject.DataSource.FAVOURITES) ? 
			MusicService.getFavouriteAlbums(this, requestID) : 			
			MusicService.getAlbums(mDataSource, mDataType, this, idRange, itemsThreshold, requestID);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getViewTypeForAdapter() {
		return AbstractShelf.SHELF_ALBUMS_VIEW_TYPE;
	}
	
	@Override
	public AbstractPlaceholderView getPlaceholderView(Context context) {
		AbstractPlaceholderView placeholderView = null;
		switch(mDataSource){
		case FAVOURITES : 
			placeholderView = new FavouritesPlaceholderView(context, MusicObject.MusicObjectType.ALBUM);
			break;
		default: 
			// AlbumsShelfAbstract returns null here, so only favourites shelves get a placeholder
			// view.
			placeholderView = super.getPlaceholderView(context);
		}
		return placeholderView;
	}

}
