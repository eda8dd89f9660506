/*
 * Holds menu items in a single list that every method reads and changes in place. Lookup by id
 * scans that list and stops at the first match, and findItem and removeItem both go through it, so
 * with duplicate ids only the earliest item is ever found or removed. Because sort() reorders the
 * same list, getItem(index) and any iteration after it follow the sorted order. Titles given as
 * resource ids are turned into text at once through the context.
 */
package com.valvoria.ui.bar.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * An in-memory Menu that the action bar has the activity fill (onCreatePanelMenu) and prepare
 * (onPrepareOptionsMenu). Items keep the order they were added in until sort() orders them by
 * getOrder(). Sub menus and intent options are not supported.
 */
public class SimpleMenu implements Menu {

	private final Context mContext;
	private final ArrayList<SimpleMenuItem> mItems = new ArrayList<SimpleMenuItem>();

	public SimpleMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Returns the item with this id, or null when there is none.
	 */
	public SimpleMenuItem getItemById(int id) {
		// Linear scan in list order; an empty menu or an unknown id gives null.
		for (SimpleMenuItem item : mItems) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Orders the items by getOrder(); items of equal order keep their order. Returns an iterator
	 * over the ordered items.
	 */
	public Iterator<SimpleMenuItem> sort() {
		// Collections.sort is stable, which is what keeps items of equal order in their current
		// relative order.
		Collections.sort(mItems, new Comparator<SimpleMenuItem>() {
			@Override
			public int compare(SimpleMenuItem lhs, SimpleMenuItem rhs) {
				// Compares with explicit branches instead of subtracting, so extreme orders cannot
				// overflow; for example Integer.MIN_VALUE minus 1 would wrap to a large positive
				// number and sort the wrong way.
				return lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() == rhs.getOrder() ? 0 : 1);
			}
		});
		// The iterator walks the live list, so adding or removing items while using it makes
		// ArrayList throw ConcurrentModificationException.
		return mItems.iterator();
	}

	private MenuItem addInternal(int itemId, int order, CharSequence title) {
		final SimpleMenuItem item = new SimpleMenuItem(this, itemId, order, title);
		mItems.add(item);
		return item;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// Items added this way all get id 0 and order 0, so findItem(0) only finds the first of
		// them.
		return addInternal(0, 0, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return addInternal(0, 0, mContext.getString(titleRes));
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		// The group id is dropped, which is why the group methods further down have nothing to act
		// on.
		return addInternal(itemId, order, title);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return addInternal(itemId, order, mContext.getString(titleRes));
	}

	@Override
	public MenuItem findItem(int id) {
		return getItemById(id);
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public MenuItem getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public void removeItem(int id) {
		final SimpleMenuItem item = getItemById(id);
		if (item != null) {
			// Removes only the first item with this id; an unknown id changes nothing.
			mItems.remove(item);
		}
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	@Override
	public boolean hasVisibleItems() {
		for (SimpleMenuItem item : mItems) {
			if (item.isVisible()) {
				return true;
			}
		}
		return false;
	}

	// Not supported: sub menus, intent options, groups and shortcuts.

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public void removeGroup(int groupId) {
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
	}

	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		// Returning false tells the caller that no shortcut was handled here.
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}
}
