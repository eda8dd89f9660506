/*
 * Serves as the abstract list adapter for LazyHorizontalScrollView, keeping its own observer list
 * that accepts only LazyDataSetObserver instances and passing change, per-position change and
 * invalidation notifications to them. Beside fixed ListAdapter answers (a single view type, every
 * item enabled, unstable ids) it holds the placeholder settings that the scroll view reads and
 * writes during layout: how many positions to fill and how many fit one page. A dynamic-loading
 * flag decides whether the no-more-data state and the fill count may change, and onLoadData
 * forwards load requests to an optional Listener.
 */
package com.valvoria.ui.containers.scroll;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;

public abstract class LazyHorizontalScrollViewListAdapter implements ListAdapter {

	public static interface Listener {

		boolean onLoadData( final int offset, final int limit );

	}

	private final LazyDataSetObservable mDataSetObservable = new LazyDataSetObservable();

	private final Listener mListener;

	/**
	 * -1 means not set yet, in which case the scroll view stores the number of items that fit one
	 * page; setNoMoreData(true) sets it to 0.
	 */
	private int mNumberOfPlaceHoldersToFill = -1;
	private int mNumberOfPlaceHoldersPerPage = 1;

	private boolean mNoMoreData = false;
	/**
	 * Initialised from mNoMoreData, which is declared first, so dynamic loading starts enabled.
	 */
	private boolean mDynamicLoading = !this.mNoMoreData;

	public LazyHorizontalScrollViewListAdapter( final Listener listener ) {
		super();
		this.mListener = listener;
	}

	/**
	 * Required type for registerDataSetObserver; onChangedAt receives the positions given to
	 * notifyDataSetChangedAt and does nothing unless overridden.
	 */
	public static class LazyDataSetObserver extends DataSetObserver {

		public void onChangedAt( final int... position ) {
			// Can be overridden
		}

	}

	@Override
	public void registerDataSetObserver( final DataSetObserver observer ) {
		// Any other observer type, null included, is rejected with IllegalAccessError; registering
		// the same observer twice is accepted and has no effect.
		if( !( observer instanceof LazyDataSetObserver ) )
			throw new IllegalAccessError();
		if( !this.mDataSetObservable.registerObserver( (LazyDataSetObserver)observer ) )
			throw new IllegalAccessError();
	}

	@Override
	public void unregisterDataSetObserver( final DataSetObserver observer ) {
		if( !( observer instanceof LazyDataSetObserver ) )
			throw new IllegalAccessError();
		// Unregistering an observer that was never registered succeeds without error.
		if( !this.mDataSetObservable.unregisterObserver( (LazyDataSetObserver)observer ) )
			throw new IllegalAccessError();
	}

	public final void notifyDataSetChanged() {
		this.mDataSetObservable.notifyDataSetChanged();
	}

	public final void notifyDataSetChangedAt( final int... position ) {
		this.mDataSetObservable.notifyDataSetChanged( position );
	}

	public final void notifyDataSetInvalidated() {
		this.mDataSetObservable.notifyDataSetInvalidated();
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public final boolean isEnabled( final int position ) {
		return true;
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final int getItemViewType( final int position ) {
		return 0;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return this.getCount() == 0;
	}

	public final void setNoMoreData( final boolean state ) {
		// Ignored while dynamic loading is off, because the adapter then already reports no more
		// data.
		if( this.mDynamicLoading ) {
			this.mNoMoreData = state;
			if( this.mNoMoreData )
				this.mNumberOfPlaceHoldersToFill = 0;
		}
	}

	public final boolean hasMoreData() {
		return !this.mNoMoreData;
	}

	public final void setNumberOfPlaceHoldersToFill( final int number ) {
		if( this.mDynamicLoading )
			this.mNumberOfPlaceHoldersToFill = number;
	}

	public final int getNumberOfPlaceHoldersToFill() {
		return this.mNumberOfPlaceHoldersToFill;
	}

	public final void setNumberOfPlaceHoldersPerPage( final int size ) {
		this.mNumberOfPlaceHoldersPerPage = size;
	}

	public final int getNumberOfPlaceHoldersPerPage() {
		return this.mNumberOfPlaceHoldersPerPage;
	}

	public final void setDynamicLoading( final boolean state ) {
		this.mDynamicLoading = state;
		// Turning dynamic loading off marks the data as complete; turning it on keeps the current
		// state.
		this.mNoMoreData = this.mDynamicLoading ? this.mNoMoreData : true;
	}

	public final boolean dynamicLoading() {
		return this.mDynamicLoading;
	}

	public abstract void onAllViewsRemoved();

	public abstract void onViewRemoved( final View child );

	public abstract void updateView( final int position, final View child );

	public final void onLoadData( final int offset, final int limit ) {
		// The listener's boolean result is dropped.
		if( this.mListener != null )
			this.mListener.onLoadData( offset, limit );
	}

	private static class LazyDataSetObservable {

		/**
		 * Access is synchronized on this list, and notifications run under its lock in
		 * registration order.
		 */
		private final ArrayList<LazyDataSetObserver> mObservers = new ArrayList<>();

		public final boolean registerObserver( final LazyDataSetObserver observer ) {
			if( observer == null )
				return false;
			synchronized( this.mObservers ) {
				if( !this.mObservers.contains( observer ) )
					return this.mObservers.add( observer );
			}
			return true;
		}

		public final boolean unregisterObserver( final LazyDataSetObserver observer ) {
			synchronized( this.mObservers ) {
				if( !this.mObservers.contains( observer ) )
					return true;
				return this.mObservers.remove( observer );
			}
		}

		public final void notifyDataSetChanged() {
			synchronized( this.mObservers ) {
				for( DataSetObserver observer : this.mObservers )
					observer.onChanged();
			}
		}

		public final void notifyDataSetChanged( final int... position ) {
			synchronized( this.mObservers ) {
				for( LazyDataSetObserver observer : this.mObservers )
					observer.onChangedAt( position );
			}
		}

		public final void notifyDataSetInvalidated() {
			synchronized( this.mObservers ) {
				for( DataSetObserver observer : this.mObservers )
					observer.onInvalidated();
			}
		}

	}

}
