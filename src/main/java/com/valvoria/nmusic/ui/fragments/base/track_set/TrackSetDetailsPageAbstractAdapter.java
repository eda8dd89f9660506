/*
 * Abstract adapter base that passes an instance name and view-instance count straight to
 * RootViewBasedAdapter.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import com.valvoria.ui.RootViewBasedAdapter;

public abstract class TrackSetDetailsPageAbstractAdapter extends RootViewBasedAdapter {
	public TrackSetDetailsPageAbstractAdapter(String instanceName, int viewInstancesCount) {
		// Both middle arguments are always null, so subclasses cannot set them through this
		// constructor.
		super(instanceName, null, null, viewInstancesCount);
	}
}
