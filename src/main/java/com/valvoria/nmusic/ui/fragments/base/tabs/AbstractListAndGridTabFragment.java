/*
 * Supplies edit-mode menu options for a tab fragment and keeps its delegates told of the edit
 * state. When not offline and an edition delegate is set, it returns two ActionBar options, and
 * only one of them is visible in each edit state. Selecting an option flips edit mode through
 * setEditModeEnabled, notifies mDelegate and the edition delegate, and returns the other option's
 * id. onStarted adds the display rotation to the bundle before the parent restores its tabs.
 * onStopped reports edit mode as off before the parent saves them.
 */
package com.valvoria.nmusic.ui.fragments.base.tabs;

import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public abstract class AbstractListAndGridTabFragment<D extends MusicObject> extends TabsBasedFragment<D> {

	/**
	 * When true, getRequiredMenuOptions returns null, so no edit options appear.
	 */
	protected final boolean mOffline;
	protected final AbstractGridAndListViewAdapter.EAuxButtonType mAuxButtonType;
	protected final boolean mHasStatusOverlay;
	
	public AbstractListAndGridTabFragment(boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
		mOffline = offline;
		mAuxButtonType = auxButtonType;
		mHasStatusOverlay = hasStatusOverlay;
	}
	
	@Override
	public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
		// Stays null, meaning no options, while offline or while no edition delegate has been
		// stored by setEditModeEnabled.
		MusicFragment.FragmentMenuOption[] options = null;
		if (this.mOffline==false && this.mEditionAwareDelegate!=null) {

			// Entering edit mode from the ActionBar
			MusicFragment.FragmentMenuOption normalModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit, new MusicFragment.FragmentMenuOption.Delegate() {
														@Override
														public int onOptionSelected() {
															int optionId = 0;
															// Acts only when edit mode is off. Passing the
															// negated state turns it on, keeps the current
															// delegate and turns drag sorting off. It then
															// returns the id of the option that leaves edit
															// mode, or 0 if nothing changed.
															if (isEditModeEnabled()==false) {
																// The state is changed first, so both delegates
																// below read the new value from isEditModeEnabled.
																setEditModeEnabled(mEditionAwareDelegate, isEditModeEnabled() == false, false);
																mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
																mEditionAwareDelegate.onEditModeStateChanged(isEditModeEnabled());
																optionId = R.id.menu_item_edit_selected;
															}
															return optionId;
														}

														@Override
														public boolean onWillOptionLoad(int id) {
															return true;
														}

														@Override
														public int getDrawerMenuEntryId() {
															// There's not associated entry on the Drawer Layout
															return 0;
														}

														@Override
														public boolean isEnabled(int id) {
															return true;
														}}) {
														// Shown only outside edit mode, which is the
														// opposite of editModeMenuOption, so exactly one of
														// the pair is visible.
														@Override
														public boolean isVisible() {
															return isEditModeEnabled()==false;
														}
													};
			// Leaving edit mode from the ActionBar
			MusicFragment.FragmentMenuOption editModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit_selected, new MusicFragment.FragmentMenuOption.Delegate() {
														@Override
														public int onOptionSelected() {
															int optionId = 0;
															if (isEditModeEnabled()) {
																// Inside this branch the ternary evaluates to false,
																// so this call always leaves edit mode.
																setEditModeEnabled(mEditionAwareDelegate, isEditModeEnabled()==true ? false : true, false);
																mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
																mEditionAwareDelegate.onEditModeStateChanged(isEditModeEnabled());
																optionId = R.id.menu_item_edit;
															}
															return optionId;
														}

														@Override
														public boolean onWillOptionLoad(int id) {
															return true;
														}

														@Override
														public int getDrawerMenuEntryId() {
															// There's not associated entry on the Drawer Layout
															return 0;
														}

														@Override
														public boolean isEnabled(int id) {
															return true;
														}}) {
														@Override
														public boolean isVisible() {
															return isEditModeEnabled();
														}
													};
			options = new MusicFragment.FragmentMenuOption[] { normalModeMenuOption, editModeMenuOption };
		}
		return options;
	}
	
	@Override
	public void onStarted(Bundle bundle) {
		int rotation = 0;
		// Rotation is stored only when an activity is attached. Writing it makes the bundle
		// non-empty, so the parent onStarted keeps this bundle rather than an older saved one.
		if (getActivity()!=null) {
			rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
			bundle.putInt("current_orientation", rotation);
		}
		super.onStarted(bundle);
		// Called after super.onStarted, so the delegate receives the edit state once the active
		// holder has been configured.
		if (mDelegate!=null) {
			mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
		}
	}
	
	@Override
	public void onStopped(Bundle bundle) {
		// Edit mode is reported as off before the parent stops and saves the tab holders.
		if (mDelegate!=null) {
			mDelegate.onEditModeEnabledStateChanged(false);
		}
		super.onStopped(bundle);
	}
}
