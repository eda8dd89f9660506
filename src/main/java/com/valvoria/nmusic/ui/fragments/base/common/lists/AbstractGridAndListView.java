/*
 * Shows a collection of music objects as either a list or a grid inside an EditableLazyListView,
 * together with a filter text field, a placeholder for loading and empty states, and an edit-mode
 * delete pane. The constructor reads cell sizes from the theme and computes the grid geometry,
 * gets list and grid adapters from subclass factory methods, and wires the click, filter, delete
 * and edit-state callbacks onto every adapter. Subclasses start loading in onStartLoadingData.
 * MusicService callbacks whose request id matches this object's hashCode then drive the
 * placeholder, the progress bar and the mCompleted and mLoading flags. onStop writes scroll
 * position, completion state and adapter state into a Bundle under keys prefixed with
 * mInstanceName, and onStarted reads them back to either restore that state or reload.
 */
package com.valvoria.nmusic.ui.fragments.base.common.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicObject.DataSource;
import com.valvoria.common.services.music.MusicObject.DataType;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicService.ContentDelegate;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.DataSetChangedListener;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.EAuxButtonType;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.GridViewSpec;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.OnCellItemClickListener;
import com.valvoria.ui.FragmentViewHolder;
import com.valvoria.ui.containers.scroll.EditableLazyListView;
import com.valvoria.ui.containers.scroll.PullToFilterListView;
import com.valvoria.ui.containers.scroll.PullToFilterListView.ViewMode;
import com.valvoria.ui.views.placeholders.ListPlaceholderView;
import com.valvoria.ui.widgets.ActionSheetButton;
import com.valvoria.ui.widgets.EditText;

import java.util.ArrayList;
import java.util.Locale;

import pt.sapo.mobile.android.musicbox.R;

public abstract class AbstractGridAndListView<D extends MusicObject> extends FragmentViewHolder
        implements ContentDelegate<D>, ViewTreeObserver.OnPreDrawListener {

    /**
     * Callback passed to each adapter's setFilter; filter is true when the filter left results and
     * false when nothing matched, which switches the no-results footer.
     */
    public interface OnFilteringDone {
        void onFilterCompleted(boolean filter);
    }

    /**
     * Receives the edit-mode actions of this view. The delete methods return the items actually
     * deleted, and only those are removed from the adapters. onMoveItem's result decides whether a
     * drag move is accepted.
     */
    public interface EditionAwareDelegate<D extends MusicObject> {
        void onEditModeStateChanged(boolean enabled);

        boolean onMoveItem(D item, int from, int to, AbstractGridAndListViewAdapter<D> from_adapter);

        ArrayList<D> onDeleteItems(final ArrayList<D> items);

        ArrayList<D> onDeleteCheckedItems(ArrayList<D> selected_items);

        void setEditButtonState(boolean isEnabled);

        void onItemSelectionChanged(MusicObject musicObject, boolean isChecked);
    }

    /**
     * Stays null until setEditionAwareDelegate is called. While it is null, both delete buttons do
     * nothing and setEditModeEnabled returns false.
     */
    protected EditionAwareDelegate<D> mEditionAwareDelegate = null;
    protected final ListPlaceholderView mListPlaceholderView;
    protected final EditableLazyListView<D> mLazyListView;
    protected final boolean mOffline;
    protected final boolean mEditable;
    protected final boolean mHasStatusOverlay;
    protected final MusicObject.DataType mDataType;
    protected final String mInstanceName;
    protected final int mMaximumWidth;
    protected final AbstractGridAndListViewAdapter.EAuxButtonType mAuxButtonType;
    protected final AbstractGridAndListViewAdapter.OnCellItemClickListener<D> mOnItemClickListener;
    protected final Context mContext;
    private final MusicObject.DataSource mDataSource;
    private final MusicObject mData;
    private ActionSheetButton mDeleteAllButton = null;
    private ActionSheetButton mDeleteWithAmountButton = null;
    private EditText mEditText;
    private MusicObject.MusicObjectType mMainMusicObjectType = null;
    private String mFilter = null; // Variable used to track what was the filter text before orientation changes
    private boolean mCompleted = true; // This variable is used to track the completed state of the loading
                                       // process
    private boolean mLoading = false; // This variable is used to track if we are currently trying to load content
    /**
     * When true, onStop does not write the completed flag. onStarted then reads its default of
     * false and reloads.
     */
    private boolean mStateless = false;
    /**
     * Orientation read from "current_orientation" in onStarted and written back as
     * "previous_orientation" in onStop.
     */
    private int mOrientation;
    /**
     * Integer.MIN_VALUE means no scroll position is pending. Otherwise this pairs with mListTop as
     * the first visible position and its top offset, applied once and then reset.
     */
    private int mListIndex = Integer.MIN_VALUE;
    private int mListTop = Integer.MIN_VALUE;
    /**
     * Set by the first non-empty data batch and cleared when a task starts. On completion it
     * decides between the empty placeholder and no placeholder.
     */
    protected boolean mReceivedData = false;

    /**
     * Builds the whole view immediately. It calls the overridable deletePaneHasTwoButtons,
     * getMainMusicObjectType, getNewListAdapter, getNewGridAdapter and
     * shouldDisableRowsForUnavailableItems from here, so subclass overrides run before the
     * subclass's own fields are initialized.
     */
    public AbstractGridAndListView(
            Context context, MusicObject data, DataSource dataSource, DataType dataType, String instanceName,
            OnCellItemClickListener<D> onItemClickListener, int maximumWidth, boolean offline,
            EAuxButtonType auxButtonType, boolean editable, boolean hasStatusOverlay) {
        super(context);

        mContext = context;

        //Inflate the correct stub according with the delete pane type
        ViewStub viewStub;
        if (deletePaneHasTwoButtons()) {
            viewStub = (ViewStub) mView.findViewById(R.id.stub_two_delete_buttons);
        } else {
            viewStub = (ViewStub) mView.findViewById(R.id.stub_one_delete_button);
        }
        viewStub.inflate();

        //Save parameters
        mMaximumWidth = maximumWidth;
        mOffline = offline;
        mAuxButtonType = auxButtonType;
        mHasStatusOverlay = hasStatusOverlay;
        mData = data;
        mDataSource = dataSource;
        // A null data type or data source is written as "NA" in the instance name.
        mDataType = dataType; // Can be null
        mEditable = editable;

        // Store the main music object type for this view
        mMainMusicObjectType = getMainMusicObjectType();

        //Create instance name; the instance name is used to save and restore views
        mOnItemClickListener = onItemClickListener;
        // The name prefixes every Bundle key this view saves, so two views sharing a bundle need
        // different names. For example, instanceName "tab" with source X and no type gives
        // "tab.X.NA".
        if (this.mDataSource != null && mDataType != null) {
            this.mInstanceName = String.format("%s.%s.%s", instanceName, this.mDataSource.name(), mDataType.name());
        } else if (mDataSource != null) {
            this.mInstanceName = String.format("%s.%s.%s", instanceName, this.mDataSource.name(), "NA");
        } else if (mDataType != null) {
            this.mInstanceName = String.format("%s.%s.%s", instanceName, "NA", mDataType.name());
        } else {
            this.mInstanceName = String.format("%s", instanceName);
        }

        // Hide the placeholder (prepare for future loading)
        mListPlaceholderView = (ListPlaceholderView) mView.findViewById(R.id.list_placeholder_view);
        // The placeholder starts hidden; showPlaceholder reveals it once a task starts or finishes
        // empty.
        hidePlaceholder();

        // Initialize the lazy list view
        mLazyListView = (EditableLazyListView<D>) mView.findViewById(R.id.lazy_list_view);
        mLazyListView.setFilterStartVisibility(Mib.settings.general.display.getFilterAlwaysVisible());
        mLazyListView.setMusicObjectType(mMainMusicObjectType);
        mLazyListView.setVisibility(View.VISIBLE);
        // Starting a touch scroll or a fling drops keyboard focus from the filter field. mEditText
        // is only assigned further down in this constructor, so this relies on no scroll state
        // change being delivered before then.
        mLazyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    mEditText.releaseInputFocus(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Not used
            }
        });

        //Compute the grid cell layout
        TypedArray ta = context.obtainStyledAttributes(new int[] {
                R.attr.mobile_grid_view_bkg, R.attr.grid_cell_width, R.attr.grid_cell_height,
                R.attr.grid_cell_horizontal_margin, R.attr.grid_cell_vertical_margin });
        // Columns are the available width divided by the themed cell width, rounded down. The cell
        // width attribute must be nonzero and no larger than maximumWidth, or a later division by
        // zero throws ArithmeticException.
        int maxNumColumns = (maximumWidth
                / ta.getDimensionPixelSize(1, 0));
        // Leaves maxNumColumns + 1 horizontal margins, one on each edge and one between each pair
        // of cells, and splits the rest evenly. With width 1080, cell width 300 and margin 20: 3
        // columns, (1080 - 4 * 20) / 3 = 333.
        int width = (maximumWidth - ((maxNumColumns + (2) - 1) * ta.getDimensionPixelOffset(3, 0)))
                / maxNumColumns;
        // Scales the themed cell height by the same factor as the width to keep the aspect ratio.
        // With cell height 360 and the numbers above: 360 * 333 / 300 = 399 after integer
        // division.
        int height = (ta.getDimensionPixelSize(2, 0) * width)
                / ta.getDimensionPixelSize(1, 0);
        GridViewSpec gridViewSpec = new GridViewSpec()
                .setCellSize(width, height)
                .setMargins(ta.getDimensionPixelSize(3, 0), ta.getDimensionPixelSize(4, 0))
                .setMaxWidth(maximumWidth).setBackgroundResourceID(ta.getResourceId(0, 0));
        gridViewSpec.setNumberOfColumns(maxNumColumns);
        // The TypedArray must be recycled after its last read; all values come out of it before
        // this line.
        ta.recycle();

        AbstractGridAndListViewAdapter<D> listAdapter = getNewListAdapter(context, mDataSource,
                mDataType, mOffline, mAuxButtonType, mEditable, mHasStatusOverlay);
        // A subclass may return no list adapter. getInitialViewMode then throws if the LIST mode
        // is chosen.
        if (listAdapter != null) {
            listAdapter.setShouldDisableUnavailableItemRows(shouldDisableRowsForUnavailableItems());
        }
        mLazyListView.setDrawSelectorOnTop(true);

        // No dividers and a transparent selector, so the cells control their own spacing and
        // pressed look.
        mLazyListView.setDividerHeight(0);
        mLazyListView.setDivider(null);
        mLazyListView.setSelector(new ColorDrawable(0));

        mLazyListView.setDrawSelectorOnTop(true);

        // This variable is needed for the inner class
        final OnCellItemClickListener<D> onItemClickListener1 = onItemClickListener;
        // Clicks on rows outside the item range, such as header or footer rows, are ignored. Only
        // item rows reach the listener, which gets the item at the matching index.
        mLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                if (onItemClickListener1 != null) {

                    // Get current adapter
                    AbstractGridAndListViewAdapter<D> adapter = mLazyListView.getActiveAdapter();

                    // Maps the adapter position to an item index by subtracting the header row
                    // count. With an offset of 1 and 10 items, positions 1 to 10 become items 0 to
                    // 9, and positions 0 and 11 are ignored.
                    if (adapter != null &&
                            position >= adapter.getItemsRowsOffset() &&
                            (position < (adapter.getItemsRowsOffset() + adapter.getNumberItems()))) {
                        onItemClickListener1.onClick(adapter.getItemAt(position - adapter.getItemsRowsOffset()));

                        //Release current input focus when an item is clicked.
                        if (mEditText != null) {
                            mEditText.releaseInputFocus(true);
                        }
                    }
                }
            }
        });

        mLazyListView.setBackgroundResource(gridViewSpec.getBackgroundResourceID());
        mListPlaceholderView.setBackgroundResource(gridViewSpec.getBackgroundResourceID());
        // Only list adapters take part in drag-and-drop reordering; the grid adapter gets no float
        // or drop listener.
        if (listAdapter instanceof AbstractListViewAdapter) {
            mLazyListView.setFloatListener(listAdapter);
            mLazyListView.setDropListener(listAdapter);
        }

        //Setup delete panels
        if (deletePaneHasTwoButtons()) {
            mDeleteAllButton = (ActionSheetButton) mView.findViewById(R.id.action_sheet_button_delete_all);
            mDeleteWithAmountButton = (ActionSheetButton) mView.findViewById(R.id.action_sheet_button_delete_with_amount);
        } else {
            mDeleteAllButton = null;
            mDeleteWithAmountButton = (ActionSheetButton) mView.findViewById(R.id.action_sheet_button_delete);
        }

        ((View) mDeleteWithAmountButton.getParent().getParent()).setVisibility(View.GONE);
        // Starts with the label that has no count, since nothing is checked yet.
        mDeleteWithAmountButton.setText(getDeleteButtonResourceId(false));
        mDeleteWithAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditionAwareDelegate != null) {
                    // The checked items come from the active adapter only. The delegate decides
                    // what it deletes, and only the returned items are removed.
                    ArrayList<D> selectedItems = mLazyListView.getActiveAdapter().getCheckedItems();
                    if (selectedItems != null && selectedItems.size() > 0) {
                        ArrayList<D> deletedItems = mEditionAwareDelegate
                                .onDeleteCheckedItems(selectedItems);
                        if (deletedItems != null && deletedItems.size() > 0) {
                            // Resets the label and disables the button after a deletion, because
                            // the deleted items were just unchecked in every adapter.
                            mDeleteWithAmountButton.setText(getDeleteButtonResourceId(false));
                            mDeleteWithAmountButton.setEnabled(false);
                            // Both adapters hold the same data, so the deleted items are unchecked
                            // and removed in each of them. A view refresh happens only when remove
                            // reports a change.
                            for (AbstractGridAndListViewAdapter<D> adapterItem : getAllAdapters()) {
                                adapterItem.removeCheckedItems(deletedItems);
                                boolean valid = adapterItem.remove(deletedItems);
                                if (valid) {
                                    adapterItem.notifyDataSetChanged();
                                }
                            }

                            // Once the list adapter is empty, the delegate is told to disable its
                            // edit button. The list adapter is checked here even when the grid is
                            // active.
                            if (getListAdapter() != null && getListAdapter().getCount() == 0) {
                                mEditionAwareDelegate.setEditButtonState(false);
                            }
                        }
                    }
                }
            }
        });
        // Gives the button separate text colours for its enabled and disabled states.
        mDeleteWithAmountButton.setTextColorByAttrId(
                R.attr.action_sheet_delete_button_text_color,
                R.attr.action_sheet_delete_button_text_disabled_color);

        if (mDeleteAllButton != null) {
            // The same colour attribute is passed for both states, so this button looks the same
            // enabled or disabled.
            mDeleteAllButton.setTextColorByAttrId(
                    R.attr.footer_button_remove_all_text_color,
                    R.attr.footer_button_remove_all_text_color);
            mDeleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditionAwareDelegate != null) {
                        // Every item in the active adapter is offered to the delegate, not just
                        // the checked ones.
                        ArrayList<D> items = mLazyListView.getActiveAdapter().getItems();
                        if (items != null && items.size() > 0) {
                            // onDeleteItems runs once, with the item list read from the active
                            // adapter, and its result is removed from every adapter.
                            ArrayList<D> deletedItems = mEditionAwareDelegate
                                    .onDeleteItems(items);
                            for (AbstractGridAndListViewAdapter<D> adapterItem : getAllAdapters()) {
                                if (deletedItems != null && deletedItems.size() > 0) {
                                    adapterItem.removeCheckedItems(deletedItems);
                                    boolean valid = adapterItem.remove(deletedItems);
                                    if (valid) {
                                        adapterItem.notifyDataSetChanged();
                                    }
                                }
                            }

                            if (getListAdapter() != null && getListAdapter().getCount() == 0) {
                                mEditionAwareDelegate.setEditButtonState(false);
                            }
                        }
                    }
                }
            });
        }

        // Both adapters are attached to the list view; the active view mode decides which one is
        // shown.
        mLazyListView.setListAdapter(listAdapter);
        AbstractGridAndListViewAdapter<D> gridAdapter = getNewGridAdapter(context, gridViewSpec,
                mDataSource, mDataType, mOffline, mEditable, mAuxButtonType, mHasStatusOverlay);
        if (gridAdapter != null) {
            gridAdapter.setShouldDisableUnavailableItemRows(
                    shouldDisableRowsForUnavailableItems());
        }
        // May be null; getInitialViewMode throws if the GRID mode is chosen without a grid
        // adapter.
        mLazyListView.setGridAdapter(gridAdapter);

        // Add a text watcher
        mEditText = mLazyListView.enableInputFilter(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Runs on every edit, including the setText call in onStarted. It stores the text for
            // onStop and applies the same filter to both adapters, each with its own completion
            // callback.
            @Override
            public void afterTextChanged(Editable editable) {
                // Save the filter to restore the view
                mFilter = editable.toString();

                for (final AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
                    // Computed once per adapter before filtering, because the callback may need it
                    // for the no-results footer.
                    String text = context != null ? getEmptyMessage(context): "";
                    adapter.setFilter(mFilter, text, new OnFilteringDone() {
                        @Override
                        public void onFilterCompleted(boolean filter) {
                            // When matches exist the no-results footer is removed. When there are
                            // none, the footer is added with the empty message and the disclaimer
                            // footer is taken away, so the two never show together.
                            if (filter) {
                                adapter.removeFooterNoResultsView();
                            } else {
                                // Handle no results
                                adapter.addFooterNoResultsView(text);
                                adapter.removeFooterDisclaimerView();
                            }
                        }
                    });
                }
            }
        });

        // Keep the filter disabled until the pre-draw listener added by this object enables it.
        mEditText.setEnabled(false);

        // Starts outside filtering mode.
        mLazyListView.setFiltering(false /*Set the default value here*/);

        // Grab default view mode (based on preferences) for this view and set it
        ViewMode initialViewMode = getInitialViewMode(mMainMusicObjectType);
        // The view mode comes from the user's display settings for the main object type; onStarted
        // applies it again.
        mLazyListView.setActiveViewMode(initialViewMode);

        // Attach new DataSetChangedListener to remove the disclaimer view once there is data
        for (final AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
            // The disclaimer footer stays only while an adapter is empty and goes as soon as a
            // data change leaves it with rows.
            adapter.setDataSetChangedListener(new DataSetChangedListener() {
                @Override
                public void onDataSetChanged() {
                    if (adapter.getCount() != 0) {
                        adapter.removeFooterDisclaimerView();
                    }
                }
            });

            adapter.setEditStateListener(new AbstractGridAndListViewAdapter.EditStateListener() {
                @Override
                public void onEditCheckedCountChanged(int checkedItemCount) {
                    // Any nonzero checked count shows the label with the count and enables the
                    // button. For 3 checked items the amount string is formatted with 3. Zero
                    // shows the plain label and disables the button.
                    if (checkedItemCount > 0) {
                        mDeleteWithAmountButton.setText(context.getString(getDeleteButtonResourceId(true),
                                checkedItemCount));
                        mDeleteWithAmountButton.setEnabled(true);
                    } else {
                        mDeleteWithAmountButton.setText(getDeleteButtonResourceId(false));
                        mDeleteWithAmountButton.setEnabled(false);
                    }
                }

                @Override
                public boolean onItemWillMove(int from, int to) {
                    // The item at the source index is read before the move. If there is none, the
                    // move is refused by returning false without asking the delegate.
                    if (adapter != null) {
                        D item = adapter.getItemAt(from);
                        if (item != null) {
                            // The delegate's answer decides whether the adapter goes on with the
                            // move. A delegate must be set before drag reordering happens.
                            return mEditionAwareDelegate.onMoveItem(item, from, to, adapter);
                        }
                    }

                    return false;
                }

                @Override
                public void onItemSelectionChanged(MusicObject itemSelected, boolean checked) {
                    // Checks and unchecks are forwarded unchanged; the delegate must be set before
                    // edit mode is used.
                    mEditionAwareDelegate.onItemSelectionChanged(itemSelected, checked);
                }
            });
        }

        DebugTrace.registerToken(getClass());
    }

    /**
     * Same as the main constructor with editing turned off.
     */
    public AbstractGridAndListView(
            Context context, MusicObject data, DataSource dataSource, DataType dataType,
            String instanceName, OnCellItemClickListener<D> onItemClickListener, int maximumWidth,
            boolean offline, EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        this(context, data, dataSource, dataType, instanceName, onItemClickListener, maximumWidth,
                offline, auxButtonType, false, hasStatusOverlay);
    }

    /**
     * Supplies the message for the no-results footer shown when a filter matches nothing.
     */
    protected abstract String getEmptyMessage(Context context);

    /**
     * Inflated without a parent view, so the caller is responsible for attaching the result.
     */
    @Override
    public View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.tab_based_fragment_layout, null);
    }

    /**
     * savedInstanceState must not be null, since values are read from it directly.
     */
    @Override
    public void onStarted(Bundle savedInstanceState) {
        // Add a pre-draw listener to allow the search text to regain focus
        if (mEditText != null) {
            // The filter field stays disabled until the next pre-draw after this, when onPreDraw
            // enables it.
            mEditText.getViewTreeObserver().addOnPreDrawListener(this);
        }

        // If these keys are missing, the sentinel is kept and no scroll position is restored.
        mListIndex = savedInstanceState.getInt(mInstanceName + ".lazyListIndex", Integer.MIN_VALUE);
        mListTop = savedInstanceState.getInt(mInstanceName + ".lazyListTop", Integer.MIN_VALUE);

        // Check if loading was completed
        this.mCompleted = savedInstanceState.getBoolean(mInstanceName + ".mCompleted", false);
        // The two orientation defaults differ, so a bundle holding neither key counts as changed
        // and the scroll position is reset to 0, 0.
        mOrientation = savedInstanceState.getInt("current_orientation", Integer.MIN_VALUE);
        int orientation = savedInstanceState.getInt("previous_orientation", Integer.MAX_VALUE);
        // After an orientation change the saved pixel offset no longer fits the new layout, so
        // scrolling starts again from the top.
        if (orientation != mOrientation) {
            mListIndex = 0;
            mListTop = 0;
        }

        // A load that was not completed is started again from the beginning. The saved scroll
        // position stays pending until onMusicServiceTaskCompleted applies it.
        if (!mCompleted) {
            // Exceptions from the subclass loader are only logged, so start-up continues and the
            // view stays empty.
            try {
                // Start loading the content for this tab (discard the returned value)
                onStartLoadingData(mData, mDataSource, mDataType);
            } catch (Exception ex) {
                DebugTrace.log(getClass(), ex);
            }
        } else {
            // Restore the views list
            for (AbstractGridAndListViewAdapter<D> adapter : mLazyListView.getAllAdapters()) {
                String filter = null;
                if (adapter != null) {
                    // Each adapter restores its own state from the bundle before its filter is
                    // read back.
                    adapter.start(savedInstanceState);
                    filter = adapter.getCurrentFilter();
                }
                if (mEditText != null) {
                    // Setting the text fires the TextWatcher, which applies the filter to both
                    // adapters again. A null filter clears the field.
                    mEditText.setText(filter);
                }
            }
            // Restore the list state
            if (mListIndex != Integer.MIN_VALUE && mListTop != Integer.MIN_VALUE) {
                // The restore happens once; the sentinels then stop onMusicServiceTaskCompleted
                // from applying it again.
                mLazyListView.setSelectionFromTop(mListIndex, mListTop);
                mListIndex = Integer.MIN_VALUE;
                mListTop = Integer.MIN_VALUE;
            }
        }

        // Grab default view mode (based on preferences) for this view and set it
        ViewMode initialViewMode = getInitialViewMode(mMainMusicObjectType);
        // The mode is taken from current settings again, so a settings change made while stopped
        // takes effect.
        mLazyListView.setActiveViewMode(initialViewMode);
    }

    @Override
    public void onStop(Bundle bundle) {
        // Store current orientation
        bundle.putInt("previous_orientation", mOrientation);

        // Remove the pre-draw listener
        if (mEditText != null) {
            // Removed here and re-added in onStarted, so the same listener is never registered
            // twice.
            mEditText.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        // Save current mode
        bundle.putString(mInstanceName + ".mActiveViewMode", getActiveViewMode().name());

        // Save the state for all views (list and grid)
        for (AbstractGridAndListViewAdapter<D> adapter : mLazyListView.getAllAdapters()) {
            // Each adapter saves its own state into the shared bundle, where onStarted's start
            // calls read it back.
            if (adapter != null) {
                adapter.stop(bundle);
            }
        }

        // Save the state for the list
        if (getActiveAdapter() != null) {
            // The item list is written with putSerializable, so it must be serializable.
            bundle.putSerializable(mInstanceName + ".mItems", getActiveAdapter().getItems());
        }

        // Stateless views write no completion flag, so their next onStarted always reloads.
        if (!mStateless) {
            // If there are no items and no filter was defined then we won't complete
            // (check the adapter list)
            if (getActiveAdapter() == null || getActiveAdapter().getNumberItems() == 0) {
                // An empty adapter with no filter is treated as an unfinished load so that the
                // next start reloads. With filter text present, the stored flag stays as it is.
                if (mFilter == null || mFilter.length() == 0) {
                    mCompleted = false;
                }
            }
            bundle.putBoolean(mInstanceName + ".mCompleted", mCompleted);
        }

        // Cancel all requests made by this object
        MusicService.cancelAllRequestFor(this);

        // Remove any focus from the edittext
        if (mEditText != null) {
            mEditText.releaseInputFocus(true);
        }

        // The first child's top is the pixel offset of the first visible row, possibly negative
        // when it is partly scrolled off. With no children it is saved as 0.
        View firstChild = mLazyListView.getChildAt(0);
        bundle.putInt(mInstanceName + ".lazyListIndex", mLazyListView.getFirstVisiblePosition());
        bundle.putInt(mInstanceName + ".lazyListTop", (firstChild == null) ? 0 : firstChild.getTop());
    }

    /**
     * Tears down the listener, pending requests and adapters. The list view's adapter is also
     * cleared so it no longer refers to them.
     */
    @Override
    public void onDestroy() {

        // Remove pre-draw listener
        if (mEditText != null) {
            mEditText.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        // Cancel all requests made by this object
        MusicService.cancelAllRequestFor(this);

        for (AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
            // Every adapter is destroyed before the list view drops its adapter, so nothing may
            // use them afterwards.
            adapter.destroy();
        }

        // Destroy listeners
        mLazyListView.setAdapter(null);

        // Remove any focus from the edittext
        if (mEditText != null) {

            mEditText.releaseInputFocus(true);
        }
    }

    /**
     * Maps the object type to a saved display setting and parses it as a ViewMode. A null type
     * throws NullPointerException from the switch. Types with no setting, including TRACK, always
     * get LIST.
     */
    private ViewMode getInitialViewMode(MusicObject.MusicObjectType musicObjectType) {

        // Grab settings based on the main music object type
        String mode;
        switch (musicObjectType) {
            case ARTIST:
                mode = Mib.settings.general.display.getArtists();
                break;
            case PLAYLIST:
                mode = Mib.settings.general.display.getPlaylists();
                break;
            case ALBUM:
                mode = Mib.settings.general.display.getAlbums();
                break;
            case CHANNEL:
                mode = Mib.settings.general.display.getChannels();
                break;
            case VIDEO:
                mode = Mib.settings.general.display.getVideos();
                break;
            case GENRE:
                mode = Mib.settings.general.display.getGenres();
                break;
            case TRACK:
                mode = String.valueOf(ViewMode.LIST);
                break;
            default:
                // Force LIST mode as the default
                mode = String.valueOf(ViewMode.LIST);
                break;
        }

        // Parse string to return ViewMode. Add try/catch to avoid possible issues
        ViewMode viewMode = ViewMode.LIST;
        try {
            // Uppercasing with the English locale keeps the parse independent of the device
            // language. A null or unrecognized string throws, and the exception is discarded so
            // LIST is kept.
            viewMode = ViewMode.valueOf(mode.toUpperCase(Locale.ENGLISH));
        } catch (Exception ex) {
        }

        // Check we have an adapter that matches
        if (viewMode == ViewMode.LIST && mLazyListView.getListAdapter() == null) {
            // The chosen mode must have an adapter. A subclass that returns no adapter for a mode
            // the settings can select makes construction fail here.
            throw new IllegalStateException("Trying to create a list without an adapter!!");
        }
        if (viewMode == ViewMode.GRID && mLazyListView.getGridAdapter() == null) {
            throw new IllegalStateException("Trying to create a grid without an adapter!!");
        }

        return viewMode;
    }

    public final AbstractGridAndListViewAdapter<D> getListAdapter() {
        return mLazyListView.getListAdapter();
    }

    public final AbstractGridAndListViewAdapter<D> getGridAdapter() {
        return mLazyListView.getGridAdapter();
    }

    public final ArrayList<AbstractGridAndListViewAdapter<D>> getAllAdapters() {
        return mLazyListView.getAllAdapters();
    }

    public final ViewMode getActiveViewMode() {
        return mLazyListView.getActiveViewMode();
    }

    /**
     * Returns null before the list view has a view mode. Any mode other than LIST is treated as
     * the grid.
     */
    public final AbstractGridAndListViewAdapter<D> getActiveAdapter() {

        // Get current adapter based on the active view mode
        AbstractGridAndListViewAdapter<D> activeAdapter = null;
        if (mLazyListView != null && getActiveViewMode() != null) {
            activeAdapter = (getActiveViewMode() == ViewMode.LIST) ?
                    mLazyListView.getListAdapter() :
                    mLazyListView.getGridAdapter();
        }
        return activeAdapter;
    }

    /**
     * While loading, it shows the themed loading icon and the loading message. Otherwise it uses
     * the subclass's ids. If the subclass returns 0 for both ids, the placeholder is hidden even
     * while loading.
     */
    public void showPlaceholder(boolean isLoading) {
        // Show and customize placeholders
        if (mListPlaceholderView != null) {
            int resourceID;
            int placeholderStringId;

            if (isLoading) {
                resourceID = R.attr.bsib_mobile_blank_slate_loading_icon;
                placeholderStringId = R.string.lbl_loading_msg;
            } else {
                // getPlaceholderImageResourceId must return a theme attribute, not a drawable id,
                // because it is resolved through obtainStyledAttributes below.
                resourceID = getPlaceholderImageResourceId();
                placeholderStringId = getPlaceholderStringId();
            }
            if (getPlaceholderImageResourceId() == 0 && getPlaceholderStringId() == 0) {
                hidePlaceholder();
            } else {
                // An attribute that resolves to nothing gives icon id 0.
                TypedArray imgNoContent = mContext.obtainStyledAttributes(new int[] { resourceID });
                mListPlaceholderView.setIconResourceId(imgNoContent.getResourceId(0, 0));
                // getString needs a real string resource, so whenever either subclass id is
                // nonzero the string id must be valid, or Resources.NotFoundException is thrown.
                mListPlaceholderView.setText(mContext.getString(placeholderStringId));
                imgNoContent.recycle();

                mListPlaceholderView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hidePlaceholder() {
        if (mListPlaceholderView != null) {
            mListPlaceholderView.setVisibility(View.GONE);
        }
    }

    /**
     * The base version provides no call to action; subclasses may override it.
     */
    protected String getEmptyContentCallToAction(Context context) {
        return null;
    }

    public final void setStateless(boolean isStateless) {
        this.mStateless = isStateless;
    }

    public void setEditionAwareDelegate(EditionAwareDelegate<D> editionAwareDelegate) {
        this.mEditionAwareDelegate = editionAwareDelegate;
    }

    /**
     * Returns false without changing anything when no delegate is set or the delete button is
     * missing. Otherwise it reports whether every adapter took the change.
     */
    public boolean setEditModeEnabled(boolean enabled, boolean canSortByDrag) {

        if (mEditionAwareDelegate != null && mDeleteWithAmountButton != null) {
            mLazyListView.setDragEnabled(canSortByDrag);
            boolean valid = true;
            for (AbstractGridAndListViewAdapter<D> adapter : mLazyListView.getAllAdapters()) {
                // An adapter is switched only when drag state matches the requested mode, the
                // adapter is not already in that mode, or dragging is not requested. For example,
                // disabling with drag on, an adapter already out of edit mode and canSortByDrag
                // true gives false.
                boolean ok = valid && (mLazyListView.isDragEnabled() == enabled
                        || adapter.isEditModeEnabled() != enabled
                        || !canSortByDrag);

                // Enable or disable the edit mode
                if (ok) {
                    // Entering edit mode locks and removes the footer spacing view and shows the
                    // delete pane. Leaving does the opposite. The lock and unlock are tied to this
                    // object as owner.
                    if (enabled) {
                        adapter.setFooterSpacingViewLockState(this, true);
                        adapter.removeFooterSpacingView(this);
                        ((View) mDeleteWithAmountButton.getParent().getParent())
                                .setVisibility(View.VISIBLE);
                    } else {
                        //Unlock the footer spacing view
                        adapter.setFooterSpacingViewLockState(this, false);
                        adapter.addFooterSpacingView(this);
                        ((View) mDeleteWithAmountButton.getParent().getParent())
                                .setVisibility(View.GONE);
                    }
                    adapter.setEditModeEnabled(enabled, canSortByDrag);
                    adapter.notifyDataSetChanged();
                }

                // Update valid flag
                valid = ok;
            }
            return valid;
        }
        return false;
    }

    public boolean isEditModeEnabled() {
        // Only the first adapter is checked, so the list of adapters must not be empty or get
        // throws IndexOutOfBoundsException.
        AbstractGridAndListViewAdapter<D> adapter = mLazyListView.getAllAdapters().get(0);
        return adapter != null && adapter.isEditModeEnabled();
    }

    public final String getInputFilter() {
        return mFilter;
    }

    public final boolean isEditable() {
        return mEditable;
    }

    public final void notifyDataSetChanged() {
        for (AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The numeric id is converted to a string for the adapters. Any error is swallowed; a throw
     * leaves the remaining adapters unchanged.
     */
    public final void onRemoveItemById(long id) {
        try {
            for (AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
                adapter.removeById(String.valueOf(id));
                adapter.notifyDataSetChanged();
            }
        } catch (OutOfMemoryError error) {
        } catch (Exception ex) {
        }
    }

    protected abstract MusicObject.MusicObjectType getMainMusicObjectType();

    /**
     * Returns the hash code of the object performing the music service request.
     *
     * @return The unique identifier for the object.
     */
    public int getLoadDataRequestId() {
        // The music service callbacks below ignore any requestID that does not equal this value.
        return hashCode();
    }

    /**
     * Starts loading the content associated with this view.
     *
     * @param data The MusicObject that might be used to load the content
     * @param dataSource The DataSource where we want to load the information from.
     * @param dataType An optional parameter that defines the type of data we want to load from the
     *                 datasource.
     */
    protected abstract boolean onStartLoadingData(MusicObject data, DataSource dataSource,
                                               DataType dataType);

    /**
     * Starts loading again with the data, source and type stored at construction, and returns the
     * subclass's result.
     */
    public boolean reload() {
        return onStartLoadingData(mData, mDataSource, mDataType);
    }

    protected abstract AbstractGridAndListViewAdapter<D> getNewListAdapter(Context context,
                                                                           DataSource dataSource,
                                                                           DataType dataType,
                                                                           boolean offline,
                                                                           EAuxButtonType auxButtonType,
                                                                           boolean editable,
                                                                           boolean hasStatusOverlay);

    protected abstract AbstractGridAndListViewAdapter<D> getNewGridAdapter(Context context,
                                                                           GridViewSpec gridSpec,
                                                                           DataSource dataSource,
                                                                           DataType dataType,
                                                                           boolean offline,
                                                                           boolean editable,
                                                                           EAuxButtonType auxButtonType,
                                                                           boolean hasStatusOverlay);

    /**
     * The amount variant is a format string that takes the checked item count; the plain variant
     * has no arguments.
     */
    protected int getDeleteButtonResourceId(boolean amountOfItemsVisible) {
        return amountOfItemsVisible ? R.string.lbl_btn_delete_w_ammount : R.string.lbl_btn_delete;
    }

    public abstract int getPlaceholderImageResourceId();

    public abstract int getPlaceholderStringId();

    /**
     * Chooses between the two-button and one-button delete pane. It is called from the
     * constructor, so it must not depend on subclass fields.
     */
    protected boolean deletePaneHasTwoButtons() {
        return false;
    }

    /**
     * Read once per adapter during construction and passed to both adapters.
     */
    public boolean shouldDisableRowsForUnavailableItems() {
        return false;
    }

    /**
     * True from a matched task start until that task is cancelled or completed; the no-more-data
     * callback does not change it.
     */
    public boolean isLoading() {
        return mLoading;
    }

    /*****************************************************************************************
     *
     *  Music service task listener callbacks (Used to update the current state of the view)
     *
     ******************************************************************************************/

    @Override
    public void onMusicServiceTaskStarted(int requestID) {
        // Confirm that the request id is the same as an active task
        if (requestID == getLoadDataRequestId()) {
            // Task started
            mReceivedData = false;
            // A new task empties both adapters, shows the loading placeholder and marks loading as
            // not completed, so a stop during loading leads to a reload.
            showPlaceholder(true);
            mCompleted = false;
            for (AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            mLoading = true;
        }
    }

    @Override
    public void onMusicServiceTaskCancelled(int requestID) {
        // Confirm that the request id is the same as an active task
        if (requestID == getLoadDataRequestId()) {
            // Task canceled, notify observers and display apropriate view
            mCompleted = false;
            for (AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
                adapter.notifyDataSetChanged();
            }
            // The progress bar is hidden here because no further batches will come for this task.
            mView.findViewById(R.id.progress_bar_loading).setVisibility(
                    View.GONE);
            mLoading = false;

            // Check if we have any results
            if (getActiveAdapter() != null && getActiveAdapter().getItems().size() == 0) {
                // An empty active adapter shows the empty-state placeholder, and any existing rows
                // hide it.
                showPlaceholder(false);
            } else {
                hidePlaceholder();
            }
        }
    }

    @Override
    public void onMusicServiceTaskCompleted(int requestID) {
        // Confirm that the request id is the same as an active task
        if (requestID == getLoadDataRequestId()) {
            // Task completed, notify adapter
            mCompleted = true;
            mView.findViewById(R.id.progress_bar_loading).setVisibility(
                    View.GONE);
            // Both adapters refresh before layout so the pending scroll position below has rows to
            // land on.
            for (AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
                adapter.notifyDataSetChanged();
            }
            mLazyListView.requestLayout();
            mLoading = false;

            // Applies the scroll position held back by onStarted when it had to reload, then
            // clears it.
            if (mListIndex != Integer.MIN_VALUE && mListTop != Integer.MIN_VALUE) {
                mLazyListView.setSelectionFromTop(mListIndex, mListTop);
                mListIndex = Integer.MIN_VALUE;
                mListTop = Integer.MIN_VALUE;
            }

            // Check whether we already received data or not
            if (!mReceivedData) {
                // A task that finished without any non-empty batch shows the empty-state
                // placeholder.
                showPlaceholder(false);
            } else {
                hidePlaceholder();
            }
        }
    }

    @Override
    public void onMusicServiceNoMoreData(int requestID) {
        // Completes the load without resetting mLoading, which only the cancel and completed
        // callbacks clear.
        if (requestID == getLoadDataRequestId()) {
            // No more data to load
            mCompleted = true;
            for (AbstractGridAndListViewAdapter<D> adapter : getAllAdapters()) {
                adapter.notifyDataSetChanged();
            }
            mView.findViewById(R.id.progress_bar_loading).setVisibility(
                    View.GONE);

            // Check whether we already received data or not
            if (mReceivedData) {
                hidePlaceholder();
            } else {
                showPlaceholder(false);
            }
        }
    }

    /**
     * Rows are not added here, and requestID is not compared. Only a non-empty batch arriving
     * while the progress bar is hidden changes state, usually the first batch of a load.
     */
    @Override
    public void onMusicServiceDataReceived(
            ArrayList<D> data, int requestID) {
        // Will be called when we receive data from the MusicService. Will check if the first
        // batch of data was received and show the loading progress bar.
        if (mView.findViewById(R.id.progress_bar_loading).getVisibility() != View.VISIBLE &&
                data != null &&
                data.size() > 0) {
            mReceivedData = true;
            hidePlaceholder();
            // The progress bar stays visible for the rest of the load and is hidden by the cancel,
            // completed or no-more-data callback.
            mView.findViewById(R.id.progress_bar_loading).setVisibility(
                    View.VISIBLE);
        }
    }

    @Override
    public boolean onPreDraw() {
        // Runs before each draw while the listener is registered between onStarted and onStop, so
        // the filter field stays disabled from construction until the first draw after start.
        mEditText.setEnabled(true);
        // Returning true lets the current frame draw normally.
        return true;
    }
}
