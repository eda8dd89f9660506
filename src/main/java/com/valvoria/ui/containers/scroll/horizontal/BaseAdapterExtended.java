package com.valvoria.ui.containers.scroll.horizontal;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter that can also tell its DataSetObserverExtended observers that items were added
 * (notifyDataSetAdded), so a list can keep the views it shows and only fill in the new items.
 * Other observers see an addition as a change. While a list lays out views it will not show
 * (pre-layout), isOnPreLayout() is true, so getView can skip costly work such as loading images.
 */
public abstract class BaseAdapterExtended extends BaseAdapter {

	private final DataSetObservableExtended mDataSetObservableExtended = new DataSetObservableExtended();
	private boolean mOnPreLayout = false;

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		if (observer instanceof DataSetObserverExtended)
			mDataSetObservableExtended.registerObserver((DataSetObserverExtended) observer);
		else
			super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		if (observer instanceof DataSetObserverExtended)
			mDataSetObservableExtended.unregisterObserver((DataSetObserverExtended) observer);
		else
			super.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mDataSetObservableExtended.notifyChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		mDataSetObservableExtended.notifyInvalidated();
	}

	/**
	 * Items were appended at the end; the ones before them are unchanged.
	 */
	public void notifyDataSetAdded() {
		super.notifyDataSetChanged();
		mDataSetObservableExtended.notifyAdded();
	}

	/**
	 * Set by the list around getView calls for views it measures but does not show.
	 */
	public final void setOnPreLayout(final boolean onPreLayout) {
		mOnPreLayout = onPreLayout;
	}

	protected boolean isOnPreLayout() {
		return mOnPreLayout;
	}
}
