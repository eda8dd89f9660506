package com.valvoria.ui.containers.scroll.horizontal;

import android.database.Observable;

import java.util.ArrayList;

/**
 * Each notify call holds the observer list lock for the whole loop. A callback that registers or
 * unregisters an observer changes the list, not the copy that is being iterated.
 */
public class DataSetObservableExtended extends Observable<DataSetObserverExtended> {
	public DataSetObservableExtended() {}

	public void notifyChanged() {
		synchronized(mObservers) {
			for (final DataSetObserverExtended observer : new ArrayList<DataSetObserverExtended>(mObservers))
				observer.onChanged();
		}
	}

	public void notifyAdded() {
		synchronized(mObservers) {
			for (final DataSetObserverExtended observer : new ArrayList<DataSetObserverExtended>(mObservers))
				observer.onAdded();
		}
	}

	public void notifyRemoved() {
		synchronized(mObservers) {
			for (final DataSetObserverExtended observer : new ArrayList<DataSetObserverExtended>(mObservers))
				observer.onRemoved();
		}
	}

	public void notifyInvalidated() {
		synchronized (mObservers) {
			for (final DataSetObserverExtended observer : new ArrayList<DataSetObserverExtended>(mObservers))
				observer.onInvalidated();
		}
	}
}
