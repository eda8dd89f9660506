/*
 * Turns a Spinner into a button that opens an OverflowMenu anchored to it, listing OverflowEntry
 * rows with a title and an icon. setAdapter must come first: it supplies the adapter the menu
 * shows and the listener that both menu callbacks forward to. It also enables the control only
 * when an adapter is given. A click toggles the menu. Picking a row goes through
 * setMenuEntrySelected to an inner listener, which asks the caller's listener, writes the chosen
 * title into the subtitle when accepted, and then closes the menu. While the menu is open, the
 * drop-down indicator is marked selected.
 */
package com.valvoria.nmusic.ui.widgets.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.widgets.spinner.Spinner;

import pt.sapo.mobile.android.musicbox.R;

public class OverflowSpinner
extends Spinner {
	/**
	 * Overflow spinner adapter
	 */
	public static class OverflowSpinnerAdapter
	extends BaseAdapter
	implements SpinnerAdapter {
		/*
		 * Overflow entry view holder
		 */
		private static class ViewHolder {
			/*
			 * Fields
			 */
			protected final View mView;
			protected final TextView mTextView;
			protected final ImageView mImageViewIcon;
			
			/*
			 * Constructor
			 */
			public ViewHolder(Context context) {
				// root view and children
				mView = LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.OVERFLOW_MENU_ROW), null);
				mTextView = (TextView)mView.findViewById(R.id.text_view_title);
				// Both adapters inflate the same row layout, which here must also contain
				// image_view_icon, or recycle fails on a null view.
				mImageViewIcon = (ImageView)mView.findViewById(R.id.image_view_icon);
				
				// store holder instance in tag
				mView.setTag(this);
			}
			
			/*
			 * Reusing overflow entry view
			 */
			public final View recycle(OverflowEntry entry) {
				// set title
				mTextView.setText(entry.mTitle);
				
				// set icon
				mImageViewIcon.setImageDrawable(entry.mIconDrawable);
				
				// The icon is set on every bind, so a null drawable clears any icon left in a
				// reused row by an earlier entry.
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
		public OverflowSpinnerAdapter(OverflowEntry[] items) {
			// Kept by reference; the click handler below reads entries from it by position.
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
			// The id reaches the menu's item-click callback, but the spinner's handler looks the
			// entry up by position instead.
			return mItems[position].mId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OverflowSpinnerAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new OverflowSpinnerAdapter.ViewHolder(parent.getContext());
			} else {
				// A reused view's tag is the holder its constructor stored there.
				holder = (OverflowSpinnerAdapter.ViewHolder)convertView.getTag();
			}
			
			return holder.recycle(mItems[position]);
		}
	}
	
	/*
	 * Classes
	 */
	public interface Listener
	extends OverflowMenu.Listener {}
	
	/*
	 * Fields
	 */
	private OverflowSpinnerAdapter mAdapter = null;
	/**
	 * Created once in the constructor and reused for every open; its listener is the inner bridge
	 * below, not the caller's listener.
	 */
	private final OverflowMenu mOverflowMenu;
	/**
	 * Null until setAdapter; both menu callbacks call it without a check, so a listener must be
	 * set before the menu can open.
	 */
	private Listener mListener = null;
	
	/*
	 * Constructor
	 */
	public OverflowSpinner(Context context, AttributeSet attrs) {
		// super constructor
		super(context, attrs);
		
		// overflow menu
		mOverflowMenu = new OverflowMenu(context, new OverflowMenu.Listener() {

			// Called on open and on close; the indicator's selected state mirrors the flag, then
			// the caller receives the same flag.
			@Override
			public void onOpenStateChanged(boolean open) {
				// set indicator selected/unselected
				final View indicatorView = findViewById(R.id.spinner_drop_down_indicator);
				if (indicatorView != null) {
					indicatorView.setSelected(open);
				}

				// callback
				mListener.onOpenStateChanged(open);
			}

			// Reached through setMenuEntrySelected after a row click. A true result from the
			// caller writes the title into the subtitle; false leaves the old subtitle. Either way
			// the menu is dismissed.
			@Override
			public boolean onMenuOptionSelected(int id, String title) {
				// user listener
				final boolean itemSelected = mListener.onMenuOptionSelected(id, title);

				// check if user has selected item
				if (itemSelected == true) {
					// set title
					final TextView textViewSubtitle = (TextView)findViewById(R.id.spinner_text_view_subtitle);
					if (textViewSubtitle != null) {
						textViewSubtitle.setText(title);
					}
				}

				// dismiss menu
				mOverflowMenu.dismiss();
				
				// return selection state
				return itemSelected;
			}
		});
		
		// register for spinner onClick
		super.setOnClickListener(new View.OnClickListener() {

			// Registered through super, so clicks on the spinner toggle the menu; the check
			// ignores clicks reported for any other view.
			@Override
			public void onClick(View v) {
				// check if click was carried on the spinner itself
				if (v == OverflowSpinner.this) {
					// check if already showing
					if (mOverflowMenu.isShowing()) {
						mOverflowMenu.dismiss();
					} else {
						// open the overflow menu
						mOverflowMenu.show(mAdapter, new AdapterView.OnItemClickListener() {

							// The position is resolved against mAdapter, and the entry's id and
							// title go through setMenuEntrySelected to the bridge listener above.
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// get item
								final OverflowEntry entry = (OverflowEntry)mAdapter.getItem(position);
								
								// mark as selected
								if (entry != null) {
									mOverflowMenu.setMenuEntrySelected(entry.mId, entry.mTitle);
								}
							}
						});
					}
				}
			}
			
		});
		
		// menu anchor and gravity
		mOverflowMenu.setAnchorView(OverflowSpinner.this);
		mOverflowMenu.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}
	
	/*
	 * Set adapter
	 */
	public final void setAdapter(OverflowSpinnerAdapter adapter, Listener listener) {
		// store reference
		mAdapter = adapter;
		// A null adapter hides the subtitle and indicator and disables the spinner, so clicks no
		// longer open the menu; a non-null adapter shows both and enables it.
		mListener = listener;
		
		// check if has adapter
		final boolean hasAdapter = (mAdapter != null);
		
		// adjust sub-title
		TextView textViewSubtitle = (TextView)findViewById(R.id.spinner_text_view_subtitle);
		if (textViewSubtitle != null) {
			textViewSubtitle.setVisibility(hasAdapter == false ? View.GONE : View.VISIBLE);
		}
		
		// adjust drop down indicator
		View viewIndicator = (View)findViewById(R.id.spinner_drop_down_indicator);
		if (viewIndicator != null) {
			viewIndicator.setVisibility(hasAdapter == false ? View.GONE : View.VISIBLE);
		}
		
		// enable/disable control
		setEnabled(hasAdapter == false ? false : true);
		
		// force layout
		requestLayout();
	}
	
	/*
	 * Set spinner title
	 */
	public final void setTitle(String title) {
		TextView textViewTitle = (TextView)findViewById(R.id.spinner_text_view_title);
		if (textViewTitle != null) {
			// Layout is requested only for a non-null title that differs from the text shown:
			// setting Rock over Rock skips it, and null clears the text without requesting layout.
			final boolean doLayout = (title != null ? (title.compareTo(textViewTitle.getText().toString()) != 0) : false);
			textViewTitle.setText(title);
			if (doLayout == true) {
				textViewTitle.requestLayout();
			}
		}
	}

	/*
	 * Set spinner sub-title
	 */
	public final void setSubtitle(String title) {
		final TextView textViewSubtitle = (TextView)findViewById(R.id.spinner_text_view_subtitle);
		if (textViewSubtitle != null) {
			// Follows the same rule as setTitle for the subtitle view, which the selection
			// callback also writes to.
			final boolean doLayout = (title != null ? (title.compareTo(textViewSubtitle.getText().toString()) != 0) : false);
			textViewSubtitle.setText(title);
			if (doLayout == true) {
				textViewSubtitle.requestLayout();
			}
		}
	}
	
	/*
	 * Get spinner sub-title
	 */
	public final String getSubtitle() {
		final TextView textViewSubtitle = (TextView)findViewById(R.id.spinner_text_view_subtitle);
		// Returns null only when the layout has no subtitle view; otherwise it returns the shown
		// text, which is empty after setSubtitle(null).
		return (textViewSubtitle != null && textViewSubtitle.getText() != null ? textViewSubtitle.getText().toString() : null);
	}
}
