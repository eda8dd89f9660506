/*
 * Specializes a ContextMenu into an overflow menu whose list divider and content width come from
 * theme attributes, and passes a chosen entry on to its listener as an id and title. The nested
 * adapter turns an OverflowEntry array into title-only rows. It inflates each row once and reuses
 * it through a holder kept in the row view's tag. Callers report a picked row through
 * setMenuEntrySelected, which reaches the listener given at construction.
 */
package com.valvoria.nmusic.ui.widgets.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.widgets.ContextMenu;

import pt.sapo.mobile.android.musicbox.R;

public class OverflowMenu extends ContextMenu {
	/*
	 * Classes
	 */
	public interface Listener
	extends ContextMenu.Listener {
		/*
		 * Callback interface
		 */
		public boolean onMenuOptionSelected(int id, String title);
	}
	
	/*
	 * Constructor
	 */
	public OverflowMenu(Context context, OverflowMenu.Listener listener) {
		super(context, listener);
		
		// Index 0 is the divider resource and index 1 the width fraction, matching this array's
		// order; without the width attribute 0.8 is used, so a 1080 px wide display gives 864 px.
		final TypedArray attrs = context.obtainStyledAttributes(new int[] {
				R.attr.mobile_overflow_list_item_divider,
				R.attr.overflow_menu_width_percentage
		});
		
		// set divider
		mListView.setDivider(context.getResources().getDrawable(attrs.getResourceId(0, 0)));

		// set content width
		setContentWidth((int)(context.getResources().getDisplayMetrics().widthPixels * attrs.getFloat(1, 0.8f)));
		
		// recycle typed array
		attrs.recycle();
	}
	
	/*
	 * Menu entry selected
	 */
	public final void setMenuEntrySelected(int id, String title) {
		// The cast relies on mListener holding the OverflowMenu.Listener given to the constructor;
		// with no listener the selection is dropped, and the callback's return value is not used
		// here.
		if (mListener != null) {
			((OverflowMenu.Listener)mListener).onMenuOptionSelected(id, title);
		}
	}
	
	/*
	 * Overflow menu adapter
	 */
	public static class OverflowMenuAdapter
	extends BaseAdapter {
		/**
		 * Overflow entry view holder
		 */
		private static class ViewHolder {
			/*
			 * Fields
			 */
			protected final View mView;
			protected final TextView mTextView;
			
			/*
			 * Constructor
			 */
			public ViewHolder(Context context) {
				// root view and children
				mView = LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.OVERFLOW_MENU_ROW), null);
				// The holder stores itself as the root's tag so getView can recover it from a
				// recycled row.
				mTextView = (TextView)mView.findViewById(R.id.text_view_title);

				// store holder instance in tag
				mView.setTag(this);
			}
			
			/*
			 * Reusing overflow entry view
			 */
			public final View recycle(OverflowEntry entry) {
				// set title
				mTextView.setText(entry.mTitle);
				
				// The same root view is returned on every bind, so one holder backs exactly one
				// row view.
				return mView;
			}
		}
		
		/*
		 * Fields
		 */
		private final OverflowEntry[] mItems;
		
		/*
		 * Constructor
		 */
		public OverflowMenuAdapter(OverflowEntry[] items) {
			// The array is kept by reference, not copied; a null array makes getCount throw.
			mItems = items;
		}
		
		/*
		 * Adapter calls
		 */
		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mItems[position];
		}

		@Override
		public long getItemId(int position) {
			// The entry's own id becomes the row id, which item-click listeners receive as their
			// id argument.
			return mItems[position].mId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OverflowMenuAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new OverflowMenuAdapter.ViewHolder(parent.getContext());
			} else {
				// A non-null convertView came from this adapter, so its tag is the holder set in
				// the ViewHolder constructor.
				holder = (OverflowMenuAdapter.ViewHolder)convertView.getTag();
			}
			
			// Only the title is rebound; the returned view is the holder's root, whether new or
			// reused.
			return holder.recycle(mItems[position]);
		}
	}
}
