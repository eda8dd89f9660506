/*
 * Provides a track row for non-editable lists that also shows the track's cover image. recycle
 * first runs the base binding, then loads the cover from the music service's base URL in the
 * available sizes, or unloads it when the row is empty. Status changes update only the cover
 * overlay.
 */
package com.valvoria.nmusic.ui.fragments.anchor.tracks;

import android.content.Context;
import android.view.View;

import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.CoverOverlayView;
import com.valvoria.ui.widgets.ListRowCoverView;

import pt.sapo.mobile.android.musicbox.R;

public abstract class NonEditableTrackListRow extends AbstractTrackListRow {

	protected final ListRowCoverView mListRowCoverView;

	public NonEditableTrackListRow(Context context, int layoutID, OnClickListener listener) {
		// The usePositionInsteadOfTrackNumber flag is always false for this row type.
		super(context, layoutID, listener, false);
		mListRowCoverView = (ListRowCoverView) mView.findViewById(R.id.list_view_cover_view_id);
	}

	@Override
	public View recycle(Context context, int position, Track data) {
		View ret = super.recycle(context, position, data);
		if (mListRowCoverView != null) {
			if (data != null) {
				mListRowCoverView.load(MusicService.getCoverBaseURL(data), CachedImageView.AVAILABLE_COVERS_SIZES);
			}
			else {
				mListRowCoverView.unload();
			}
			// Requests a redraw after either the load or the unload.
			mListRowCoverView.invalidate();
		}
		return ret;
	}

	@Override
	public void onStatusChanged(CoverOverlayView.Status status) {
		if (mCoverOverlayView != null) {
			mCoverOverlayView.setStatus(status);
		}
	}
}
