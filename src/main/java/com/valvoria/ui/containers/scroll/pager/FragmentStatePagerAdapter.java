package com.valvoria.ui.containers.scroll.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;

/**
 * A pager adapter whose pages are fragments, as the support library's FragmentStatePagerAdapter:
 * a page's fragment is removed when the pager destroys the page, and its saved state is given back
 * to the fragment getItem makes when the page comes again. The fragments held now are in
 * mFragments (index = position), for subclasses.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;

	private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
	protected final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private Fragment mCurrentPrimaryItem = null;

	public FragmentStatePagerAdapter(final FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * Returns a new fragment for the page at position.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(final View container, final int position) {
		// A fragment still held for the position is the page again.
		if (mFragments.size() > position) {
			final Fragment fragment = mFragments.get(position);
			if (fragment != null)
				return fragment;
		}

		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();

		final Fragment fragment = getItem(position);
		if (mSavedState.size() > position) {
			final Fragment.SavedState savedState = mSavedState.get(position);
			if (savedState != null)
				fragment.setInitialSavedState(savedState);
		}
		while (mFragments.size() <= position)
			mFragments.add(null);
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragments.set(position, fragment);
		mCurTransaction.add(container.getId(), fragment);

		return fragment;
	}

	@Override
	public void destroyItem(final View container, final int position, final Object object) {
		final Fragment fragment = (Fragment) object;

		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();
		while (mSavedState.size() <= position)
			mSavedState.add(null);
		mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
		if (position < mFragments.size())
			mFragments.set(position, null);

		mCurTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(final View container, final int position, final Object object) {
		final Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(final View container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return ((Fragment) object).getView() == view;
	}
}
