/*
 * Stores a list row's cover-overlay status, which starts as DISABLED, and pushes each new status
 * to subclasses by calling onStatusChanged first and then setRowEnabled.
 */
package com.valvoria.nmusic.ui.fragments.anchor.tracks;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.ui.ViewHolder;
import com.valvoria.ui.widgets.CoverOverlayView.Status;

public abstract class AbstractStatusAwareListRow<D extends MusicObject> extends ViewHolder<D> {

	private Status mStatus = Status.DISABLED;

	public AbstractStatusAwareListRow(Context context, Object params) {
		super(context, params);
	}

	public final void setTrackStatus(Status status) {
		mStatus = status;
		onStatusChanged(status);
		// Online, the row stays enabled for every status; offline, only these five statuses
		// disable it. For example, MISSING while offline gives setRowEnabled(false), and
		// NO_STREAMING_ALLOWED while offline gives setRowEnabled(true).
		boolean non_streamable = ((status == Status.MISSING) || (status == Status.MISSING_NOW_PLAYING) 
				|| (status == Status.NOT_AVAILABLE) || (status == Status.INCOMPLETE) || status == Status.NO_SPACE);
		setRowEnabled(!(non_streamable && OfflineController.isOffline()));
	}
	
	public final Status getTrackStatus() {
		return mStatus;
	}
	
	public abstract void onStatusChanged(Status status);

	public final Status getStatus() {
		return mStatus;
	}

	public abstract void setRowEnabled(boolean enabled);
}
