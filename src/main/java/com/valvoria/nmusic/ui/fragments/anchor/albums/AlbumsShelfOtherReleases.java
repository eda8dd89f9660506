/*
 * Shows an album's other releases as a shelf. The constructor hands the shared album-shelf base
 * the OTHER_RELEASES data type and the album's other-releases count. Each page request that
 * reaches onPerformRequest goes to MusicService.getAlbums for the same album, with this shelf as
 * the receiver.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;

import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import pt.sapo.mobile.android.musicbox.R;

public class AlbumsShelfOtherReleases extends AlbumsShelfAbstract {
	private final Album mAlbum;

	public AlbumsShelfOtherReleases(Context context, Album album, AlbumsShelfAbstract.Delegate callback) {
		// The data source is passed as null. The starting item total is the album's other-releases
		// count, read once when the shelf is built.
		super(AlbumsShelfOtherReleases.class.getSimpleName(), context, null,
				MusicObject.DataType.OTHER_RELEASES, album.getOtherReleasesCount(),
				callback);
		mAlbum = album;
	}

	/**
	 * Returns whatever MusicService.getAlbums returns, passing the offsets, limit and request id
	 * through unchanged.
	 */
	@Override
	protected boolean onPerformRequest(int[] offsets, int limit, int requestId) {
		return MusicService.getAlbums(this, mAlbum, MusicObject.DataType.OTHER_RELEASES,
				offsets, limit, requestId);
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.lbl_shelf_other_releases);
	}

	@Override
	public int getViewTypeForAdapter() {
		return AbstractShelf.SHELF_ALBUMS_OTHER_RELEASES_VIEW_TYPE;
	}
}
