package com.valvoria.ui.containers.scroll.pager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support library's PagerAdapter with one hook more: after every pass in which the pager
 * settles its pages (it then names its current page through setPrimaryItem), each page the
 * adapter holds is reported through onChildPositionChanged, off screen when it is not the
 * current page.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

	/**
	 * Pages handed to the pager and not destroyed yet, by position.
	 */
	private final SparseArray<Object> mLiveItems = new SparseArray<Object>();

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final Object object = super.instantiateItem(container, position);
		mLiveItems.put(position, object);
		return object;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		// Only the page held for that position is forgotten.
		if (mLiveItems.get(position) == object)
			mLiveItems.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
		super.setPrimaryItem(container, position, object);
		// A page whose position is past the end of the data is not reported: the pager destroys it.
		final int count = getCount();
		for (int index = 0; index < mLiveItems.size(); index++) {
			final int itemPosition = mLiveItems.keyAt(index);
			if (itemPosition < count)
				onChildPositionChanged(container, itemPosition, mLiveItems.valueAt(index), itemPosition != position);
		}
	}

	/**
	 * Called for each page the pager holds whenever the pager settles its pages, so this may run
	 * many times for the same page.
	 *
	 * @param container - the pager
	 * @param position - the page's position in the data
	 * @param object - the object instantiateItem returned for the page
	 * @param offScreen - true if the page is not the current page
	 */
	public void onChildPositionChanged(final View container, final int position, final Object object, final boolean offScreen) {
	}
}
