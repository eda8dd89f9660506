/*
 * Holds the state of one menu item in plain fields. The id and order are fixed at construction.
 * The title, condensed title, icon and the enabled, visible, checkable and checked flags change
 * through setters that return this, so calls can be chained. The owning SimpleMenu is kept only to
 * supply a Context for resource lookups. Every other MenuItem feature accepts its calls, keeps
 * nothing and reports null, 0 or false.
 */
package com.valvoria.ui.bar.action;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * An item of a SimpleMenu: id, order, title, icon, visible, enabled and checked state. Action
 * views, sub menus, intents and shortcuts are not supported.
 */
public class SimpleMenuItem implements MenuItem {

	/**
	 * Used only through getContext(), by setTitle(int) and getIcon().
	 */
	private final SimpleMenu mMenu;
	private final int mId;
	private final int mOrder;
	private CharSequence mTitle;
	private CharSequence mTitleCondensed;
	private Drawable mIconDrawable;
	/**
	 * 0 means no icon resource. The two setIcon overloads keep at most one of this and
	 * mIconDrawable set.
	 */
	private int mIconResId = 0;
	private boolean mEnabled = true;
	private boolean mVisible = true;
	private boolean mCheckable = false;
	/**
	 * Kept apart from mCheckable: setChecked stores the value whether or not the item is
	 * checkable.
	 */
	private boolean mChecked = false;

	public SimpleMenuItem(SimpleMenu menu, int id, int order, CharSequence title) {
		mMenu = menu;
		mId = id;
		mOrder = order;
		mTitle = title;
	}

	@Override
	public int getItemId() {
		return mId;
	}

	@Override
	public int getGroupId() {
		// Every item reports group 0.
		return 0;
	}

	@Override
	public int getOrder() {
		return mOrder;
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		mTitle = title;
		return this;
	}

	@Override
	public MenuItem setTitle(int titleRes) {
		// The string is looked up once, here, and stored as a plain title, so later reads do not
		// consult resources again.
		return setTitle(mMenu.getContext().getString(titleRes));
	}

	@Override
	public CharSequence getTitle() {
		return mTitle;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		mTitleCondensed = title;
		return this;
	}

	@Override
	public CharSequence getTitleCondensed() {
		// Falls back to the full title, so with title "Settings" and no condensed title this
		// returns "Settings".
		return mTitleCondensed != null ? mTitleCondensed : mTitle;
	}

	@Override
	public MenuItem setIcon(Drawable icon) {
		// Clearing the resource id makes setIcon(null) leave the item with no icon, instead of
		// falling back to an earlier resource in getIcon().
		mIconResId = 0;
		mIconDrawable = icon;
		return this;
	}

	@Override
	public MenuItem setIcon(int iconResId) {
		// Needed because getIcon() checks the drawable first, so an earlier drawable would
		// otherwise hide this resource.
		mIconDrawable = null;
		mIconResId = iconResId;
		return this;
	}

	/**
	 * The icon set as a drawable, or loaded from the icon resource (null for none).
	 */
	@Override
	public Drawable getIcon() {
		if (mIconDrawable != null) {
			return mIconDrawable;
		}
		if (mIconResId != 0) {
			// Loaded from resources on each call rather than cached in mIconDrawable.
			return mMenu.getContext().getResources().getDrawable(mIconResId);
		}
		return null;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		mCheckable = checkable;
		return this;
	}

	@Override
	public boolean isCheckable() {
		return mCheckable;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		mChecked = checked;
		return this;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		mVisible = visible;
		return this;
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		mEnabled = enabled;
		return this;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

	// Not supported: intents, shortcuts, sub menus, click listeners and action views.

	@Override
	public MenuItem setIntent(Intent intent) {
		return this;
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		return this;
	}

	@Override
	public char getNumericShortcut() {
		return 0;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		return this;
	}

	@Override
	public char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		return this;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public void setShowAsAction(int actionEnum) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return this;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public boolean expandActionView() {
		// No action view is ever held (getActionView() is null), so expansion never happens and
		// this always reports false.
		return false;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		return this;
	}
}
