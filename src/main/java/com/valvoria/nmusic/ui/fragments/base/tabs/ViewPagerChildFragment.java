package com.valvoria.nmusic.ui.fragments.base.tabs;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.ui.containers.scroll.PullToFilterListView;

/**
 * Base for Fragments shown as children of a ViewPager.
 *
 * @param <D> {@link MusicObject} The object type that's being handled
 */
public abstract class ViewPagerChildFragment<D extends MusicObject> extends MusicFragment<D> {
	
	/**
	 * Sets the {@link PullToFilterListView.ViewMode}
	 * 
	 * @param mode
	 *            The target {@link PullToFilterListView.ViewMode}
	 * @return true if the change was accepted, false otherwise
	 */
	public abstract boolean setViewMode(PullToFilterListView.ViewMode mode);

	/**
	 * Gets the {@link PullToFilterListView.ViewMode}
	 * 
	 * @return {@link PullToFilterListView.ViewMode} on which the {@link PullToFilterListView} is being set
	 */
	public abstract PullToFilterListView.ViewMode getViewMode();
}
