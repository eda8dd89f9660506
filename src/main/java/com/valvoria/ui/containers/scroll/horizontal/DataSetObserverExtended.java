/*
 * Adds empty onAdded and onRemoved hooks for subclasses to override.
 */
package com.valvoria.ui.containers.scroll.horizontal;

import android.database.DataSetObserver;

public abstract class DataSetObserverExtended extends DataSetObserver {
	public void onAdded() {}
	public void onRemoved() {}
}
