package com.valvoria.ui.bar.action;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import com.valvoria.nmusic.ui.widgets.menu.OverflowMenu;
import com.valvoria.ui.widgets.InputBox;

/**
 * Base for action bars. The lifecycle hooks default to no-ops that hosts call at the matching
 * activity callbacks.
 */
public abstract class AbstractActionBar implements OverflowMenu.Listener {
	public interface ActionBarHomeButtonDelegate {
		public void onActionBarHomeButtonPressed();
	}

	// Properties
	protected ActionBarHomeButtonDelegate mActionBarHomeButtonDelegate = null;
	/**
	 * Defaults to false. Host activities read it to choose where the overflow popup appears.
	 */
	public boolean TRUE_OVERFLOW_MENU = false;
	protected final ConstructDelegate mConstructDelegate;

	/**
	 * Delegate through which the action bar reaches its host.
	 */
	public static abstract class ConstructDelegate {
        /**
         * This is the host passed in at construction, an activity for ActionBarBasedActivity.
         */
        protected final Context mContext;

		public ConstructDelegate(Context context) {
            this.mContext = context;
		}

		public abstract String getWindowTitle();
		public abstract View findViewById(int id);
		public abstract boolean onCreatePanelMenu(int featureId, Menu menu);
		public abstract int getDisplayOrientation();
		public abstract boolean onPrepareOptionsMenu(Menu menu);
		public abstract boolean onMenuItemSelected(int featureId, MenuItem item);
	}

	protected AbstractActionBar(ConstructDelegate constructDelegate) {
		super();
		this.mConstructDelegate = constructDelegate;
	}

	public void setActionBarHomeButtonDelegate(ActionBarHomeButtonDelegate actionBarHomeButtonDelegate) {
		this.mActionBarHomeButtonDelegate = actionBarHomeButtonDelegate;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Empty-base implementation
	}

	/**
	 * Returns null by default.
	 */
	public View onPostCreate(Bundle savedInstanceState) {
		// Empty-base implementation
		return null;
	}

	/**
	 * Returns true by default, which on its own is enough for the host to show the menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Empty-base implementation
		return true;
	}

	public void onTitleChanged(CharSequence title, int color) {
		// Empty-base implementation
	}

	/**
	 * Returns the MenuInflater the customActionBar wants to use.
	 * @return A MenuInflater
	 */
	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		// Empty-base implementation
		return superMenuInflater;
	}

	/**
	 * Returns the view of the ActionBar.
	 * @return The view (or null).
	 */
	public abstract View getView();

	/**
	 * Sets a subtitle.
	 * @param subtitle A subtitle for the current view
	 */
	public abstract void setSubtitle(String subtitle);

    public abstract boolean setItemVisibility(int id, boolean value);
	public abstract boolean isItemVisible(int id);

    public abstract boolean setItemEnabled(int id, boolean value);
	public abstract boolean isItemEnabled(int id);
	
    public abstract boolean hideAllItemsExcept(int id);
	public abstract void reOrderItems();
	/**
	 * May return null when there is nothing to list. The host then shows no popup.
	 */
	public abstract ListAdapter getOverflowMenuAdapter();
	/**
	 * Takes the id reported by the overflow adapter's rows. A null result makes the host ignore
	 * the click.
	 */
	public abstract MenuItem getOverflowItemById(int id);

	/**
	 * Simulates a call to the overflow menu.
	 */
	public abstract void onSimulateOverflowMenuCall();

	public abstract boolean displayHomeButtonAsBack();
	
	/**
	 * Implementations may return null when search is not offered.
	 */
	public abstract InputBox setSearchEnabled(InputBox.OnTextChangedListener listener);

	public abstract void setDisplayHomeButtonAsBack(boolean value);
	public abstract void setHomeButtonVisibility(boolean visible);
}
