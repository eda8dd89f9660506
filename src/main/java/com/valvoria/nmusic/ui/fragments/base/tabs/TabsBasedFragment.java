/*
 * Builds a TabHost page whose tab count, titles and per-tab list or grid views come from a
 * subclass's TabHostEntryFactory. Each tab's view holder is created when its content is needed and
 * is cached by tab index. One holder is active at a time: a tab switch stops the previous holder,
 * starts the new one with the saved bundle and reapplies the stored edit-mode settings, which
 * setEditModeEnabled also pushes to it. onStarted and onStopped restore and save the current tab
 * index under a class-name key and pass the saved bundle to the holders. onDestroyed destroys and
 * drops them. Without a factory, a placeholder text view is shown instead.
 */
package com.valvoria.nmusic.ui.fragments.base.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.base.common.OneShotMusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.ui.FragmentViewHolder;

import java.util.HashMap;
import java.util.Iterator;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Abstract class for Fragments based on Tabs.
 */
public abstract class TabsBasedFragment<D extends MusicObject> extends
		OneShotMusicFragment<MusicObject> {
	
	/**
	 * The number of tabs to be displayed
	 */
	private int mTabsCount = 0;
	/**
	 * The number of visible tabs
	 */
	private int mVisibleTabsCount = 0;

	/**
	 * Holders keyed by tab index, filled by getViewHolder. A null returned by the factory is
	 * stored as a null value.
	 */
	private HashMap<Integer, AbstractGridAndListView<D>> mViewHolders;

	/**
	 * The holder that receives start, stop and edit-mode calls. It is set by tab changes, by tab
	 * content creation and by the default-tab choice.
	 */
	private AbstractGridAndListView<D> mActiveViewHolder;

	/**
	 * Bundle passed to holders on start and stop. It is replaced by any non-empty bundle in
	 * onStarted, by every bundle in onStopped, and cleared in onDestroyed.
	 */
	private Bundle mTabsSavedInstance = null;

	/**
	 * Factory for handling what is desired in each TAB
	 * 
	 */
	public interface TabHostEntryFactory<D extends MusicObject> {
		
		public int getNumberOfTags();
		
		public AbstractGridAndListView<D> getNewViewHolder(Context context,
				int tab);
		
		public String getName(Context context, int tab);
		
		/**
		 * Called at the end of each tab change, except when mViewHolders is null or creating the
		 * tab's holder failed.
		 */
		public void OnTabDidChanged(Context context, int tab);

		public boolean isTabIndicatorVisible();
	}

	/**
	 * Edit settings are kept here so they can be reapplied to whichever holder becomes active
	 * later.
	 */
	private boolean mEditable = false;

	private boolean mSortByDrag = false;

	protected AbstractGridAndListView.EditionAwareDelegate<D> mEditionAwareDelegate = null;

	private TabHost mTabHost;
	
	protected MusicObject mData = null;
	
	protected MusicObject.DataType mDataType = null;

	protected MusicObject.DataSource mDataSource = null;	

	@Override
	public ViewGroup onCreatePageContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Context context = (container!=null ? container.getContext() : getContext());
		// A recreation without state keeps the bundle saved earlier.
		mTabsSavedInstance = (savedInstanceState!=null ? savedInstanceState : mTabsSavedInstance);
		if (savedInstanceState!=null) {
			if (savedInstanceState.containsKey("data")) {
				this.mData = (MusicObject)savedInstanceState.getSerializable("data");
			}
			if (savedInstanceState.containsKey("data_type")) {
				this.mDataType = MusicObject.DataType.valueOf(savedInstanceState.getString("data_type"));
			}
			if (savedInstanceState.containsKey("data_source")) {
				this.mDataSource = MusicObject.DataSource.valueOf(savedInstanceState.getString("data_source"));
			}
		}
		// Previous holders and tab state are dropped so nothing from an earlier view is reused.
		if (mViewHolders != null) {
			mViewHolders.clear();
			mViewHolders = null;
		}
		mActiveViewHolder = null;
		mTabHost = null;
		mTabsCount = 0;
		final Context tabContext = context;
		TypedArray a = context
				.obtainStyledAttributes(new int[] { R.attr.tab_widget_text_color,
						R.attr.tab_widget_text_selected_color });
		final int tab_widget_text_color = a.getColor(0, 0x000000);
		final int tab_widget_text_selected_color = a.getColor(1, 0x000000);
		a.recycle();
		View setupView;
		final TabHostEntryFactory<D> tabHostEntryFactory = getNewTabHostEntryFactory();
		if (tabHostEntryFactory != null) {
			final int count = tabHostEntryFactory.getNumberOfTags();
			mViewHolders = new HashMap<Integer, AbstractGridAndListView<D>>();
			ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.relative_layout_tab_host,
					null);
			mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
			mTabHost.setup();
			// Each tab's tag is its index as a string, and the change listener and TabFactory
			// parse it back. For example, three tabs get "0", "1" and "2".
			for (int i = 0; i < count; i++) {
				mTabHost.addTab(mTabHost
						.newTabSpec(String.valueOf(i))
						.setContent(new TabFactory(tabContext, tabHostEntryFactory))
						.setIndicator(
								new TabIndicatorViewHolder(context,
										R.layout.tab_indicator)
										.setText(
												tabHostEntryFactory.getName(
														context, i)
										).setTextColor(tab_widget_text_color,
												tab_widget_text_selected_color)
										.getView()));
				mTabsCount++;
				mVisibleTabsCount++;
			}
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tag) {
					if (mViewHolders == null) {
						return;
					} else {
						int currentPosition = Integer.valueOf(tag);
						if (currentPosition > -1) {
							// Creates the holder on first use. If creation fails, the method
							// leaves without changing the active holder or notifying the factory.
							if (mViewHolders.get(currentPosition) == null) {
								if (getViewHolder(
										tabContext,
										currentPosition,
										tabHostEntryFactory, mViewHolders) == null) {
									return;
								}
							}
							if (mActiveViewHolder != null
									&& mViewHolders.get(currentPosition) != null) {
								// The previous holder is stopped only when a different holder
								// takes over.
								if (mViewHolders.get(currentPosition) != mActiveViewHolder) {
									mActiveViewHolder
											.onStop(mTabsSavedInstance);
								}
							}
							mActiveViewHolder = mViewHolders.get(currentPosition);
							if (mActiveViewHolder != null) {
								// Started first, then given the delegate and the stored edit
								// flags.
								mActiveViewHolder.onStarted(mTabsSavedInstance);
								mActiveViewHolder
										.setEditionAwareDelegate(mEditionAwareDelegate);

								mActiveViewHolder.setEditModeEnabled(
										mEditable,
										mSortByDrag);
							}
						}
					}
					tabHostEntryFactory
							.OnTabDidChanged(tabContext, Integer.valueOf(tag));
				}
			});
			setupView = rootView;
			mTabHost.findViewById(android.R.id.tabs).setVisibility(
					tabHostEntryFactory.isTabIndicatorVisible() ? View.VISIBLE : View.GONE);
			// Hidden indicators reset the visible count to 0, which makes hideActionBarDropShadow
			// return false.
			mVisibleTabsCount = (mTabHost.findViewById(android.R.id.tabs).getVisibility() == View.VISIBLE ? mVisibleTabsCount : 0);
		} else {
			setupView = getUnderDevelopmentView(context);
		}
		int defaultTab = 0;
		if (savedInstanceState!=null) {
			// The key is built from the runtime class name; a subclass named Foo reads
			// "Foo.mCurrentTabIndex". A missing key gives tab 0.
			defaultTab = savedInstanceState.getInt(String.format("%s.%s", getClass().getSimpleName(), "mCurrentTabIndex"), 0);
		} else {
			// -1 means no saved state, so the block below falls back to tab 0's cached holder.
			defaultTab = -1;
		}
		if (defaultTab > -1 && mViewHolders != null) {
			mActiveViewHolder = mViewHolders.get(defaultTab);
		}
		if (mActiveViewHolder == null && mViewHolders != null
				&& mViewHolders.size() > 0) {
			mActiveViewHolder = mViewHolders.get(0);
		} else if (mViewHolders == null || mViewHolders.size() == 0) {
			mActiveViewHolder = null;
		}
		return (ViewGroup) setupView;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.valvoria.nmusic.ui.fragments.base.common.MusicFragment#hideActionBarDropShadow()
	 */
	@Override
	public boolean hideActionBarDropShadow() {
		
		// For example, one tab, or several tabs with hidden indicators, returns false.
		return mTabsCount > 1 && mVisibleTabsCount > 0;
	}

	@Override
	public void onStarted(Bundle bundle) {
		// Prefers a non-empty incoming bundle, then the bundle saved earlier, and last the
		// incoming one, which may be empty or null.
		mTabsSavedInstance = bundle != null && bundle.isEmpty() == false ? bundle
				: (mTabsSavedInstance != null ? mTabsSavedInstance : bundle);
		if (mTabHost != null) {
			// Restores the tab saved by onStopped, or tab 0 if none was saved.
			mTabHost.setCurrentTab(mTabsSavedInstance.getInt(String.format("%s.%s", getClass().getSimpleName(), "mCurrentTabIndex"), 0));
		}
		// Edit settings are applied before onStarted so the holder starts in the right mode.
		if (mActiveViewHolder != null) {
			mActiveViewHolder.setEditionAwareDelegate(mEditionAwareDelegate);
			mActiveViewHolder.setEditModeEnabled(mEditable, mSortByDrag);
		}
		if (mActiveViewHolder != null) {
			mActiveViewHolder.onStarted(mTabsSavedInstance);
		}
	}

	@Override
	public void onStopped(Bundle bundle) {
		// The outgoing bundle becomes the saved state, and the tab index written below ends up in
		// it for onStarted and onCreatePageContentView to read.
		mTabsSavedInstance = bundle;
		if (mViewHolders != null) {
			Iterator<AbstractGridAndListView<D>> iterator = mViewHolders.values().iterator();
			AbstractGridAndListView<D> holder;
			while (iterator.hasNext()) {
				holder = iterator.next();
				// Only holders that are FragmentViewHolder instances are stopped.
				if (holder instanceof FragmentViewHolder) {
					holder.onStop(mTabsSavedInstance);
				}
			}
		}
		if (mTabHost != null) {
			bundle.putInt(String.format("%s.%s", getClass().getSimpleName(), "mCurrentTabIndex"), mTabHost.getCurrentTab());
		}
	}
	
	@Override
	public void onDestroyed() {
		if (mViewHolders != null) {
			Iterator<AbstractGridAndListView<D>> iterator = mViewHolders.values().iterator();
			AbstractGridAndListView<D> holder;
			while (iterator.hasNext()) {
				holder = iterator.next();
				if (holder instanceof FragmentViewHolder) {
					holder.onDestroy();
				}
			}
			// The map stays non-null but empty until the next onCreatePageContentView replaces it.
			mViewHolders.clear();
		}
		mActiveViewHolder = null;
		mTabsSavedInstance = null;
	}

	/**
	 * Placeholder shown when there is no factory, or when a tab has no holder or no view. The text
	 * size falls back to 18 px.
	 */
	protected View getUnderDevelopmentView(Context context) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setText(R.string.app_name);
		textView.setGravity(android.view.Gravity.CENTER);
		TypedArray b = context.obtainStyledAttributes(new int[] {
				R.attr.primary_text_color, R.attr.normal_text_size });
		textView.setTextColor(b.getColor(0, Color.BLACK));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getDimensionPixelSize(1, 18));
		b.recycle();
		return textView;
	}

	/**
	 * The values are stored even when no holder is active, so they reach the next holder that
	 * becomes active. The method always returns true.
	 */
	public boolean setEditModeEnabled(AbstractGridAndListView.EditionAwareDelegate<D> activationDelegate, boolean active, boolean move) {
		mEditionAwareDelegate = activationDelegate;
		mEditable = active;
		mSortByDrag = move;
		if (mActiveViewHolder != null) {
			mActiveViewHolder.setEditionAwareDelegate(mEditionAwareDelegate);
			mActiveViewHolder.setEditModeEnabled(mEditable, mSortByDrag);
		}
		return true;
	}

	public boolean isEditModeEnabled() {
		return mEditable;
	}

	protected abstract TabHostEntryFactory<D> getNewTabHostEntryFactory();

	private class TabFactory implements TabHost.TabContentFactory {

		private Context mContext;

		private TabHostEntryFactory<D> mFactory;

		public TabFactory(Context context, TabHostEntryFactory<D> factory) {
			mContext = context;
			mFactory = factory;
		}

		@Override
		public View createTabContent(String tag) {
			// The current holder is stopped if it differs from the one cached for this tab. A new
			// holder is then always requested, which replaces any cached entry for this index.
			int currentPosition = Integer.valueOf(tag);
			if (mActiveViewHolder != null) {
				if (mViewHolders.get(currentPosition) != mActiveViewHolder) {
					mActiveViewHolder.onStop(mTabsSavedInstance);
				}
			}
			mActiveViewHolder = getViewHolder(
					mContext,
					currentPosition,
					mFactory, mViewHolders);
			// The placeholder is used when creation failed or the holder has no view.
			return (mActiveViewHolder != null && mActiveViewHolder.mView != null) ? mActiveViewHolder.mView
					: getUnderDevelopmentView(mContext);
		}
	}
	
	/**
	 * Creates the view holder for the given tab and registers it; returns null on failure.
	 */
	private final AbstractGridAndListView<D> getViewHolder(Context context,
			int currentPosition, TabHostEntryFactory<D> factory,
			HashMap<Integer, AbstractGridAndListView<D>> viewHolders) {
		AbstractGridAndListView<D> holder = null;
		try {
			// An OutOfMemoryError or exception thrown here leaves the map unchanged and yields
			// null, so the tab shows the placeholder.
			holder = factory.getNewViewHolder(context, currentPosition);

			viewHolders.put(currentPosition, holder);

		} catch (OutOfMemoryError oome) {

			oome.printStackTrace();
			holder = null;
		} catch (Exception ex) {

			ex.printStackTrace();
			holder = null;
		}

		return holder;
	}

	/**
	 * Needs mTabHost, which is null until onCreatePageContentView has run with a non-null factory.
	 */
	protected final void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}
	
	protected final int getCurrentTab() {
		return mTabHost.getCurrentTab();
	}

	protected static class TabIndicatorViewHolder {
		
		protected final View mViewIndicator;

		public TabIndicatorViewHolder(Context context, int layoutID) {			
			mViewIndicator = LayoutInflater.from(context).inflate(
					R.layout.tab_indicator, null);
		}
		
		public final View getView() {
			return mViewIndicator;
		}

		public final TabIndicatorViewHolder setText(String text) {
			((TextView) mViewIndicator.findViewById(R.id.text_view_title)).setText(text);
			return this;
		}

		/**
		 * A ColorStateList uses the first state set that matches, and the empty set matches any
		 * state, so it must stay last as the default.
		 */
		public final TabIndicatorViewHolder setTextColor(
				int normal, int selected) {
			// The selected color is used for both the selected and the focused state
			((TextView) mViewIndicator.findViewById((R.id.text_view_title)))
					.setTextColor(
							new ColorStateList(
									new int[][] {
											new int[] { android.R.attr.state_selected },
											new int[] { android.R.attr.state_focused },
											new int[] { /* -default- */},
									},
									new int[] { selected, selected, normal, }));
			return this;
		}
	}
}
