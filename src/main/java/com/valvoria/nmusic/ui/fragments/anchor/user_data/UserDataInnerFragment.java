package com.valvoria.nmusic.ui.fragments.anchor.user_data;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;

/**
 * This fragment is a common base for any fragment which targets any of the
 * existing online user data.
 * 
 * @param <D> The data object type.
 */
public abstract class UserDataInnerFragment<D extends MusicObject> extends AbstractListAndGridTabFragment<D> implements AbstractGridAndListView.EditionAwareDelegate<D> {
  
  /**
   * An array with all the identifiers for the tabs this fragment should
   * contain.
   */
  private final int[] mTabIDs;
  
  /**
   * An array with all the tab labels resource IDs for the tabs this fragment
   * should contain.
   */
  private final int[] mTabLabels;

  /**
   * Creates a new <code>UserDataInnerFragment<code>.
   * 
   * @param tabIds An array with all the identifiers for the tabs this
   *          fragment should contain.
   * @param tabLabelIds An array with all the string resource IDs for the tabs
   *          this fragment should contain.
   * @param isOfflineModeSimulated Whether or not offline mode is simulated.
   * @param auxButtonType The type of button to be displayed in new adapter
   *          cells.
   * @param hasStatusOverlay Whether the cell items can have status overlay.
   */
  public UserDataInnerFragment(int[] tabIds, int[] tabLabelIds, boolean isOfflineModeSimulated, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
    // The arrays are stored as given. Tab positions index both arrays, so mTabLabels must be at
    // least as long as mTabIDs. This constructor starts with no delegate.
    super(isOfflineModeSimulated, auxButtonType, hasStatusOverlay);
    mTabIDs = tabIds;
    mTabLabels = tabLabelIds;
    this.mEditionAwareDelegate = null;
  }
  
  /**
   * Creates a new <code>UserDataInnerFragment<code>.
   * 
   * @param tabIds An array with all the identifiers for the tabs this
   *          fragment should contain.
   * @param tabLabelIds An array with all the string resources for the tabs this
   *          fragment should contain.
   * @param isOfflineModeSimulated Whether or not offline mode is simulated.
   * @param auxButtonType The type of button to be displayed in new adapter
   *          cells.
   * @param editionAwareDelegate A delegate that can be used by inner view
   *          components (adapters) to be notified of changes in their states
   *          that should be reflected in the parent fragment (if any). Use null
   *          if you don't require this.
   * @param hasStatusOverlay Whether the cell items can have status overlay.
   */
  public UserDataInnerFragment(int[] tabIds, int[] tabLabelIds, boolean isOfflineModeSimulated, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, AbstractGridAndListView.EditionAwareDelegate<D> editionAwareDelegate, boolean hasStatusOverlay) {
    super(isOfflineModeSimulated, auxButtonType, hasStatusOverlay);
    mTabIDs = tabIds;
    mTabLabels = tabLabelIds;
    // The delegate may be null, in which case no edit-state notifications are sent.
    this.mEditionAwareDelegate = editionAwareDelegate;
  }

  /**
   * Sets a delegate to be aware of the contents editing status.
   * 
   * @param editionAwareDelegate The delegate to receive content editing
   *          status notifications. Use null to remove any previous delegates.
   */
  public final void setEditionAwareDelegate(AbstractGridAndListView.EditionAwareDelegate<D> editionAwareDelegate) {
    // Passing null removes the current delegate.
    mEditionAwareDelegate = editionAwareDelegate;
  }
  
  @Override
  protected boolean shouldRetainInstance() {
    // The fragment instance is kept across configuration changes, so the tab arrays and the
    // delegate survive.
    return true;
  }

  @Override
  public String getPageSubtitle(Resources res) {
    final int pos = this.getCurrentTab();
    String result = null;
    // Any position outside the label array gives a null subtitle, including -1.
    if (pos > -1 && pos < mTabLabels.length) {
      result = res.getString(mTabLabels[pos]);
    }
    return result;
  }

  /**
   * A menu option that switches this fragment to a given tab.
   */
  abstract class UserDataMenuOption extends MusicFragment.FragmentMenuOption {

    /**
     * Instances menu item in tab combo.
     * 
     * @param position The tab position to be represented in this navigation
     *          options.
     * @param resId The tab identifier.
     */
    public UserDataMenuOption(final int position, int resId) {
      // The position is captured by the anonymous delegate. Selecting the option switches to that
      // tab.
      super(resId, new MusicFragment.FragmentMenuOption.Delegate() {

        @Override
        public int onOptionSelected() {
          UserDataInnerFragment.this.setCurrentTab(position);
          return 0;
        }

        @Override
        public boolean onWillOptionLoad(int optionId) {
          return true;
        }
        
        @Override
        public int getDrawerMenuEntryId() {
          return 0;
        }

        @Override
        public boolean isEnabled(int requestId) {
          return true;
        }
      });
    }
  };
  
  @Override
  public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
    MusicFragment.FragmentMenuOption[] optionsFromInheritedClass = super.getRequiredMenuOptions();
    // A single tab gets no tab menu options, and the inherited options are returned unchanged,
    // possibly null. Zero tabs also take this branch and produce a copy of the inherited options.
    if (mTabIDs.length != 1) {
      // Null inherited options count as zero.
      final int startOffset = optionsFromInheritedClass != null ? optionsFromInheritedClass.length : 0;
      
      // For example, with 3 tabs and 2 inherited options the array has length 5. Tab options fill
      // indices 0 to 2 and inherited options fill 3 to 4.
      MusicFragment.FragmentMenuOption[] result = new MusicFragment.FragmentMenuOption[mTabIDs.length + startOffset];
      for (int i = 0; i < mTabIDs.length; i++) {
        result[i] = new UserDataMenuOption(i, mTabIDs[i]) {
          
          @Override
          public boolean isVisible() {
            return true;
          }
        };
      }
      
      // Inherited options follow the tab options.
      if (startOffset > 0) {
        for (int i = 0; i < optionsFromInheritedClass.length; i++) {
          result[mTabIDs.length + i] = optionsFromInheritedClass[i];
        }
      }
      optionsFromInheritedClass = result;
    }
    return optionsFromInheritedClass;
  }

  @Override
  protected TabsBasedFragment.TabHostEntryFactory<D> getNewTabHostEntryFactory() {
    return new TabsBasedFragment.TabHostEntryFactory<D>() {
      
      @Override
      public boolean isTabIndicatorVisible() {
        return false;
      }
      
      @Override
      public int getNumberOfTags() {
        // The tab count comes from the label array, not from mTabIDs. getName indexes the same
        // array by position.
        return UserDataInnerFragment.this.mTabLabels.length;
      }
      
      @Override
      public String getName(Context context, int position) {
        final Resources res = context.getResources();
        return res.getString(UserDataInnerFragment.this.mTabLabels[position]);
      }
      
      @Override
      public AbstractGridAndListView<D> getNewViewHolder(Context context, int position) {
        return UserDataInnerFragment.this.getNewGridAndListView(context, position);
      }

      @Override
      public void OnTabDidChanged(Context context, int position) {
        // A screen-change event with the current screen-name tag is logged on every tab switch.
        Analytics.getInstance().logScreenChanged(context, UserDataInnerFragment.this.getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
      }

    };
  }
  
  /**
   * Retrieves a new grid and list view to display inside a tab, at a given
   * position.
   * 
   * @param context The context under which this view will be displayed.
   * @param position The position at which this view is to be displayed.
   * @return A new <code>UserDataGridAndListView</code> to be displayed
   *         inside a tab.
   */
  public abstract UserDataGridAndListView<D> getNewGridAndListView(Context context, int position);

}
