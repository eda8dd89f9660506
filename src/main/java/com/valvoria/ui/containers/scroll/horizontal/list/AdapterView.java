package com.valvoria.ui.containers.scroll.horizontal.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose children come from an Adapter, as android.widget.AdapterView, with its own
 * item click listener.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {

		/**
		 * @param parent - the AdapterView where the click happened
		 * @param view - the child that was clicked
		 * @param position - the child's position in the adapter
		 * @param id - the adapter's id for that position
		 */
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener = null;

	public AdapterView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public void setOnItemClickListener(final OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Calls the item click listener, if any, and plays the click sound.
	 *
	 * @return true if there was a listener
	 */
	public boolean performItemClick(final View view, final int position, final long id) {
		if (mOnItemClickListener == null)
			return false;
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
