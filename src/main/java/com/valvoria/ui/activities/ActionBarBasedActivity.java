/*
 * Hosts a shared action bar on a fragment activity and shows its own overflow popup when the menu
 * key is released. The bar reaches its host through a delegate whose callbacks forward to this
 * activity. onPostCreate builds the popup after the bar's own post-create step, so onKeyUp depends
 * on it having run first. Subclasses supply the menu resource and the popup's anchor view.
 */
package com.valvoria.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.ui.widgets.menu.OverflowMenu;
import com.valvoria.ui.bar.action.AbstractActionBar;
import com.valvoria.ui.bar.action.ActionBar;

import pt.sapo.mobile.android.musicbox.Application;

/**
 * Extends a FragmentActivity and provides support to display an ActionBar and
 * native-aware OverflowMenu.
 * 
 */
public abstract class ActionBarBasedActivity extends FragmentActivity {
	
	// Properties
	private OverflowMenu mOverflowMenu;
    /**
     * Each delegate callback forwards to the activity's matching method, so the bar reads the
     * title, views and orientation from this activity when it asks for them.
     */
    private final AbstractActionBar mActionBar = new ActionBar(new ActionBar.ConstructDelegate(ActionBarBasedActivity.this) {
		
		@Override
        public String getWindowTitle() {
			return getTitle().toString();
		}

		@Override
        public View findViewById(int id) {
			return ActionBarBasedActivity.this.findViewById(id);
		}
		
		@Override
        public int getDisplayOrientation() {
			return getWindowManager().getDefaultDisplay().getOrientation();
		}
		
		@Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
			return ActionBarBasedActivity.this.onCreatePanelMenu(featureId, menu);
        }
		
		@Override
        public boolean onPrepareOptionsMenu(Menu menu) {
	        return ActionBarBasedActivity.this.onPrepareOptionsMenu(menu);
        }
		
		@Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
	        return ActionBarBasedActivity.this.onMenuItemSelected(featureId, item);
        }
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Application.getInstance().enableHardwareAccelerationIfPossible(this);
		DebugTrace.registerToken(getClass());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBar.onPostCreate(savedInstanceState);
		
		mOverflowMenu = new OverflowMenu(this, mActionBar);
		mOverflowMenu.setAnchorView(getOverflowMenuAnchorView());
		
		// A true overflow menu on a device with a hardware menu key puts the popup at the bottom
		// centre; in every other case it opens at the top right.
		if (mActionBar.TRUE_OVERFLOW_MENU && APIDependency.hasPermanentMenuKey(this))
			mOverflowMenu.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		else
			mOverflowMenu.setGravity(Gravity.TOP | Gravity.RIGHT);

	}
	
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		mActionBar.onTitleChanged(title, color);
	    super.onTitleChanged(title, color);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With a resource id of 0 no menu is inflated and false is returned. Otherwise the result
		// is true if either the bar or the superclass returns true: the base bar returns true and
		// super false, which gives true.
		boolean retValue = false;
		final int menuResourceId = getOverflowMenuLayoutId();
		if (menuResourceId != 0) {
			getMenuInflater().inflate(menuResourceId, menu);
			retValue |= mActionBar.onCreateOptionsMenu(menu);
			retValue |= super.onCreateOptionsMenu(menu);
		}
		return retValue;
	}
	
	@Override
	public MenuInflater getMenuInflater() {
		// Every inflation, including the one in onCreateOptionsMenu, goes through the bar, which
		// may substitute its own inflater; the base bar passes the framework inflater back
		// unchanged.
		return mActionBar.getMenuInflater(super.getMenuInflater());
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key counts as handled even when nothing is shown, such as a null adapter or a
		// caught error, so only other keys reach the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mOverflowMenu.isShowing())
				mOverflowMenu.dismiss();
			else {
				ListAdapter overflowAdapter = mActionBar.getOverflowMenuAdapter();
				if (overflowAdapter != null) {
					try {
						mOverflowMenu.show(overflowAdapter, new AdapterView.OnItemClickListener() {
							@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								mOverflowMenu.dismiss();
								// The row id is narrowed to int to find the bar's item, and the
								// popup marks the entry only when onOptionsItemSelected accepts
								// it.
								final MenuItem item = mActionBar.getOverflowItemById((int) id);
								if (item != null && onOptionsItemSelected(item))
									mOverflowMenu.setMenuEntrySelected(item.getItemId(), item.getTitle().toString());
							}
						});
					} catch (final OutOfMemoryError oome) {
						DebugTrace.log(getClass(), oome);
					} catch (final Exception ex) {
						DebugTrace.log(getClass(), ex);
					}
				}
			}
		} else
			handled = super.onKeyUp(keyCode, event);
		return handled;
	}

	/**
	 * Returns the layout resource to be used as Overflow Menu
	 * @return Id of menu resource or 0 if no menu is to be used
	 */
	public abstract int getOverflowMenuLayoutId();

	/**
	 * Returns the view used to position the OverflowMenu.
	 * @return The anchor view
	 */
	public abstract View getOverflowMenuAnchorView();

	public final AbstractActionBar getActionBarWidget() {
		return mActionBar;
	}
}
