package com.valvoria.ui.containers.scroll.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The support library's FragmentStatePagerAdapter with the fragments held now in mFragments
 * (index = position), for subclasses. Pages are destroyed through destroyItem(View, ...), so a
 * subclass overriding that one sees every page go.
 */
public abstract class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

	protected final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public FragmentStatePagerAdapter(final FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final Fragment fragment = (Fragment) super.instantiateItem(container, position);
		while (mFragments.size() <= position)
			mFragments.add(null);
		mFragments.set(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		destroyItem((View) container, position, object);
	}

	@Override
	public void destroyItem(final View container, final int position, final Object object) {
		if (position < mFragments.size())
			mFragments.set(position, null);
		super.destroyItem((ViewGroup) container, position, object);
	}

	/**
	 * PagerAdapter's hook, for subclasses that override it; fragment pages are not reported.
	 */
	public void onChildPositionChanged(final View container, final int position, final Object object, final boolean offScreen) {
	}
}
