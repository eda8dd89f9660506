package com.valvoria.nmusic.ui.fragments.base.common.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.valvoria.common.external.ui.widgets.list.editable.DragSortListView;
import com.valvoria.common.external.ui.widgets.list.editable.SimpleFloatViewManager;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.lists.views.StateListDrawableDefinitions;
import com.valvoria.ui.RootViewBasedAdapter;
import com.valvoria.ui.widgets.CheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Base adapter for lists and grids of {@link MusicObject} items, with filtering,
 * edit mode (checked items) and drag-and-drop reordering.
 */
public abstract class AbstractGridAndListViewAdapter<D extends MusicObject> extends RootViewBasedAdapter implements SimpleFloatViewManager.FloatListener, DragSortListView.DropListener
{
	//Views
	protected static final int ITEM_ROW_VIEW_TYPE = 0;
	protected static final int FOOTER_FILTER_NO_RESULTS_VIEW_TYPE = 1;
	protected static final int FOOTER_DISCLAIMER_VIEW_TYPE = 2;
	protected static final int OFFLINE_FOOTER_DISCLAIMER_VIEW_TYPE = 3;
	protected static final int BOTTOM_SPACING_VIEW_TYPE = 4;
	
	/**
	 * Must equal the number of view-type constants above, 0 to 4. Adding a type means raising this
	 * value.
	 */
	protected static final int VIEW_TYPE_COUNT = 5;
	
	protected boolean mShouldDisableUnavailableItemRows;
	
	//The current filter string
	private String mCurrentFilter = null;
	private String mNoResultsText;
	
	//Optional comparator used to sort the items before filtering; sorting is skipped while it is null.
	private Comparator<D> mSortComparator = null;
	
	//Background applied to a row view when it starts floating.
	private final Drawable mFloatingViewBackgroundDrawable;
	
	private EditStateListener mEditStateListener;
	
	private FilterAsyncTask mFilterAsyncTask = null;
	
	private Object mFooterSpacingViewVisibilityOwner = null;
	
	private boolean mEditModeEnabled = false;
	private boolean mDragEnabled = false;
	private boolean mEditable = false;

	private DataSetChangedListener mDataSetChangedListener = null;
	
	private final ArrayList<D> mItems = new ArrayList<D>();
	
	//Items that will be presented in this collection after a filter has been applied
	private final ArrayList<D> mFilteredItems = new ArrayList<D>();
	
	//Offset for the items inside the lists, in case the lists
	//contain other (non-item) rows that occupy the beginning of the list.
	protected final int mItemsRowsOffset;
	
	private final Set<D> mCheckedItems;
	
	protected final GridViewSpec mGridViewSpec;
	protected final EAuxButtonType mAuxButtonType;
	protected final boolean mHasStatusOverlay;
	
	protected final OnCellItemClickListener<D> mOnItemClickListener;  
	
	public AbstractGridAndListViewAdapter(Context inContext, String inInstanceName, MusicObject.DataSource inDataSource, MusicObject.DataType inDataType, int inViewTypeCount, GridViewSpec inGridViewSpec, OnCellItemClickListener<D> inOnItemClickListener, boolean inIsEditable, EAuxButtonType inAuxButtonType, boolean inHasStatusOverlay)
	{
		super(inInstanceName, inDataSource, inDataType, inViewTypeCount);
		
		mGridViewSpec = inGridViewSpec;
		
		mOnItemClickListener = inOnItemClickListener;
		
		mAuxButtonType = inAuxButtonType;
		mHasStatusOverlay = inHasStatusOverlay;
		
		// Always 0 in this class.
		mItemsRowsOffset = 0;
		
		mFloatingViewBackgroundDrawable = new StateListDrawableDefinitions.FloatingListRowBackgroundDrawable(inContext);
		// Membership relies on equals() and hashCode() of D, so equal items count once.
		mCheckedItems = new HashSet<D>();
		
		mEditable = inIsEditable;
	}
	
	public final void setDataSetChangedListener(final DataSetChangedListener inDataSetChangedListener)
	{
		mDataSetChangedListener = inDataSetChangedListener;
	}
	
	public void setShouldDisableUnavailableItemRows(boolean inState)
	{
		mShouldDisableUnavailableItemRows = inState;
	}
	
	public boolean getShouldDisableUnavailableItemRows()
	{
		return mShouldDisableUnavailableItemRows;
	}
	
	@Override
	public void start(Bundle inBundle)
	{		
		ArrayList<?> savedItems = (ArrayList<?>)inBundle.getSerializable(mInstanceName + ".mItems");
		// The filter is restored before add() runs, so the restored items are filtered with it.
		mCurrentFilter = inBundle.getString(mInstanceName + ".mCurrentFilter");
		
		if(savedItems != null)
		{
			// Copied before clear() empties mItems, because add() then appends into mItems.
			ArrayList<D> wtfCopy = (ArrayList<D>)savedItems.clone();
			clear();
			add(wtfCopy);
			 
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void stop(Bundle inBundle)
	{
		if(mItems != null)
			inBundle.putSerializable(mInstanceName + ".mItems", mItems);
		
		// Only the unfiltered items and the filter are saved. Checked items and edit mode are not
		// saved.
		inBundle.putString(mInstanceName + ".mCurrentFilter", mCurrentFilter);
	}
	
	/**
	 * Clears the {@link RootViewBasedAdapter}, its internal collection of 
	 * {@link MusicObject} items and any checked item we may have.
	 */
	@Override
	public void clear()
	{	
		mCheckedItems.clear();
		mItems.clear();
		mFilteredItems.clear();
		
		if(mEditStateListener != null)
		{
			mEditStateListener.onEditCheckedCountChanged(0);
		}
				
		//Remove all the rows from the list, but keep the disclaimer footer row.
		final int disclaimerFooterIntendedIndex = getFirstIndexOfViewType(FOOTER_DISCLAIMER_VIEW_TYPE);
		FooterRow footerRow = null;
		
		if(disclaimerFooterIntendedIndex > -1)
			footerRow = (FooterRow)get(disclaimerFooterIntendedIndex);
		
		super.clear();
			
		if(footerRow != null)
			add(footerRow);
			
		//This will force a call to getView for all the other rows so we can clear and
		//restore all the values
		super.notifyDataSetChanged();
	}
	
	/**
	 * Clears the {@link RootViewBasedAdapter}, its internal collection of 
	 * {@link MusicObject} items and any checked items we may have, then 
	 * destroys the underlying adapter.
	 */
	@Override
	public void destroy()
	{
		mCheckedItems.clear();
		mItems.clear();
		mFilteredItems.clear();
		
		notifyDataSetChanged();
		
		super.destroy();
	}
	
	/*
	 * Also adds the footer spacing row when possible and notifies the
	 * data set changed listener.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		// A null owner matches only while no owner holds the lock. In that case every notify
		// re-adds a missing spacing row once the adapter has any row, footer rows included.
		addFooterSpacingView(null);
		
		super.notifyDataSetChanged();
		
		if(mDataSetChangedListener != null)
		{
			mDataSetChangedListener.onDataSetChanged();
		}
	}
	
	/**
	 * Utility method for adding the disclaimer footer row to the adapter. This row will appear right above
	 * the absolute footer spacing row and scroll together with the items in this adapter.
	 */
	public final void addFooterDisclaimerView(final String inNoResultsText)
	{
		//We only want there to be one instance of this in the adapter
		if(!containsAtLeastOneInstance(FOOTER_DISCLAIMER_VIEW_TYPE))
		{
			// Integer.MAX_VALUE - 1 is one below the spacing row's Integer.MAX_VALUE, matching its
			// place right above that row.
			add(new FooterRow(FOOTER_DISCLAIMER_VIEW_TYPE, Integer.MAX_VALUE - 1, inNoResultsText));
		}
	}
	
	/**
	 * Utility method for removing the disclaimer footer row from the adapter.
	 */
	public final void removeFooterDisclaimerView()
	{
		if(containsAtLeastOneInstance(FOOTER_DISCLAIMER_VIEW_TYPE))
		{
			removeAllOfType(FOOTER_DISCLAIMER_VIEW_TYPE);
		}
	}
	
	/**
	 * Utility method for adding an offline footer row to the adapter. This row will appear right above
	 * the absolute footer spacing row and scroll together with the items in this adapter.
	 */
	public final void addOfflineFooterDisclaimerView(final String inNoResultsText)
	{
		//We only want there to be one instance of this in the adapter
		if(!containsAtLeastOneInstance(OFFLINE_FOOTER_DISCLAIMER_VIEW_TYPE))
		{
			add(new FooterRow(OFFLINE_FOOTER_DISCLAIMER_VIEW_TYPE, Integer.MAX_VALUE - 1, inNoResultsText));
		}
	}
	
	/**
	 * Utility method for removing the offline disclaimer footer row from the adapter.
	 */
	public final void removeOfflineFooterDisclaimerView()
	{
		if(containsAtLeastOneInstance(OFFLINE_FOOTER_DISCLAIMER_VIEW_TYPE))
		{
			removeAllOfType(OFFLINE_FOOTER_DISCLAIMER_VIEW_TYPE);
		}
	}
	
	/**
	 * Adds a spacing row at the bottom of the list, if the given owner
	 * owns its visibility and there is no such row yet.
	 */
	public final void addFooterSpacingView(final Object inOwner)
	{
		// Owners are compared by identity, not equals().
		if( mFooterSpacingViewVisibilityOwner == inOwner 
			&& getCount() > 0
			&& !containsAtLeastOneInstance(BOTTOM_SPACING_VIEW_TYPE))
		{
			add(new FooterSpacingRow(BOTTOM_SPACING_VIEW_TYPE, Integer.MAX_VALUE, R.attr.footer_spacer_height));
		}
	}
	
	/**
	 * Removes the spacing row previously added with
	 * {@link AbstractGridAndListViewAdapter#addFooterSpacingView(Object)}.
	 */
	public final void removeFooterSpacingView(final Object inOwner)
	{
		if(mFooterSpacingViewVisibilityOwner == inOwner )
			removeAllOfType(BOTTOM_SPACING_VIEW_TYPE);
	}
	
	/**
	 * Utility method for adding the "no results" footer row to the adapter.
	 */
	public final void addFooterNoResultsView(final String inNoResultsText)
	{
		//We only want there to be one instance of this in the adapter
		if(!containsAtLeastOneInstance(FOOTER_FILTER_NO_RESULTS_VIEW_TYPE))
		{						
			// Uses 0 where the other footers use values near Integer.MAX_VALUE.
			add(new FooterRow(FOOTER_FILTER_NO_RESULTS_VIEW_TYPE, 0, inNoResultsText));	
		}
	}
	
	/**
	 * Utility method for removing the "no results" footer row.
	 */
	public final void removeFooterNoResultsView()
	{
		removeAllOfType(FOOTER_FILTER_NO_RESULTS_VIEW_TYPE);
	}
	
	/**
	 * Sets the owner of the footer spacing row's visibility. While locked, only
	 * that owner can change it; unlocking clears the owner.
	 */
	public final void setFooterSpacingViewLockState(final Object inOwner, final boolean inLock)
	{
		//We can only allow one owner at a time
		if(mFooterSpacingViewVisibilityOwner == null || mFooterSpacingViewVisibilityOwner == inOwner)
		{
			// A call from a different owner is ignored while another owner holds the lock. Only
			// the holder can release it, and releasing sets the owner back to null.
			mFooterSpacingViewVisibilityOwner = !inLock ? null : inOwner;   
		}
	}
	
	public final void add(ArrayList<D> inItems)
	{
		mItems.addAll(inItems);
		applyFilter();
		
		//See whats gonna be the change in our row view count
		int numberOfAlreadyAddedRows = getViewInstanceCount(ITEM_ROW_VIEW_TYPE);
		int newNumberOfNecessaryRows = mFilteredItems.size() - numberOfAlreadyAddedRows;
		
		//If we have a positive diff and we can generate new rows
		if(newNumberOfNecessaryRows > 0)
		{
			ArrayList<Row> newRows = getNewRowsForItems(newNumberOfNecessaryRows);
			if(newRows != null)
			{
				for (Row row : newRows)
					add(row);
			}
		}
		//If we have a negative diff we don't need some of the rows we already
		//put inside the Adapter
		else if( newNumberOfNecessaryRows < 0)
		{
			for(int i=0; i<newNumberOfNecessaryRows; i++)
				removeAllOfType(ITEM_ROW_VIEW_TYPE);
		}
	}
	
	public final boolean remove(ArrayList<D> inItems)
	{
		// Matches use equals(). Checked items are left untouched.
		boolean removedImpactItems = mItems.removeAll(inItems);
		boolean removedImpactRows = false;
		
		if(removedImpactItems)
		{
			applyFilter();
			
			removedImpactRows = removeRowsForItems(inItems);
		}
		
		return removedImpactRows;
	}
	
	public final boolean removeById(final String inId)
	{
		ArrayList<D> removedItems = new ArrayList<D>();
		
		for(D item : mItems)
		{
			// Every item with this id is removed, not just the first.
			if(item.getId().compareTo(inId) == 0)
				removedItems.add(item);
		}
		
		boolean removedImpactItems = removedItems.size() > 0 ? mItems.removeAll(removedItems) : false;
		boolean removedImpactRows = false;
		
		if(removedImpactItems)
		{
			applyFilter();
			
			removedImpactRows = removeRowsForItems(removedItems);
		}
		
		return removedImpactRows;
	}
	
	public final boolean swap(int inFromIndex, int inToIndex)
	{
		boolean hasChanged = false;
		// Equal or out-of-range indices change nothing and skip the refilter.
		if(inFromIndex != inToIndex && inFromIndex > -1 && inFromIndex < mItems.size() && inToIndex > -1 && inToIndex < mItems.size())
		{			
			// This moves the item rather than exchanging two items. For example, from 0 to 2 on
			// [a, b, c] gives [b, c, a]. Indices refer to mItems, the unfiltered list.
			mItems.add(inToIndex, mItems.remove(inFromIndex));
			hasChanged = true;
		}
		
		if(hasChanged)
		{
			applyFilter();
		}
		
		return hasChanged;
	}
	
	public final int getNumberItems() 
	{ 
		return mFilteredItems.size(); 
 	}
	
	public final ArrayList<D> getItems()
	{
		return mFilteredItems;
	}
	
	//These are not to IGNORE filters states but to know the total number of items
	//regardless of filters
	public final int getNonFilteredItemsCount()
	{
		return mItems.size();
	}
	
	public final String getCurrentFilter()
	{
		return mCurrentFilter;
	}
	
	public final D getItemAt(int inPosition)
	{
		// The position is into the filtered items, not into adapter rows, which can also hold
		// footer rows. Returns null when out of range.
		return (inPosition > -1 && inPosition < mFilteredItems.size()) ? mFilteredItems.get(inPosition) : null;
	}
	
	public final int getItemsRowsOffset()
	{
		return mItemsRowsOffset;
	}
	
	public final GridViewSpec getGridViewSpec()
	{
		return mGridViewSpec;
	}
	
	public final void setFilter(String inFilter, final String inNoResultsText, final AbstractGridAndListView.OnFilteringDone inOnFilteringDone)
	{
		mCurrentFilter = inFilter;
		mNoResultsText = inNoResultsText;
		applyFilter(inOnFilteringDone);
	}
	
	private void applyFilter()
	{
		applyFilter(null);
	}
	
	private void applyFilter(final AbstractGridAndListView.OnFilteringDone inOnFilteringDone)
	{
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute. So only the newest task
		// replaces the rows and resets mFilterAsyncTask, and a cancelled task's OnFilteringDone
		// listener is never called.
		if(mFilterAsyncTask != null)
			mFilterAsyncTask.cancel(true);
		
		// An AsyncTask can be executed only once, so every filter pass needs a new task.
		mFilterAsyncTask = new FilterAsyncTask(inOnFilteringDone);
		mFilterAsyncTask.execute(mCurrentFilter);
	}
	
	public final void setEditStateListener(EditStateListener inEditStateListener)
	{
		mEditStateListener = inEditStateListener;
	}
	
	public final void setEditModeEnabled(boolean inEnable, boolean inIsDragEnabled)
	{
		mEditModeEnabled = inEnable;
		// Drag is always off when edit mode is off. Checked items are cleared both when entering
		// and when leaving edit mode.
		mDragEnabled = inEnable ? inIsDragEnabled : false;
		
		mCheckedItems.clear();
		
		if(mEditStateListener != null)
		{
			mEditStateListener.onEditCheckedCountChanged(0);
		}
	}
	
	public final boolean isEditModeEnabled()
	{
		return mEditModeEnabled;
	}
	
	public final boolean isDraggable()
	{
		return mDragEnabled;
	}
	
	public final boolean isEditable()
	{
		return mEditable;
	}
	
	public final void setChecked(D inItem, boolean inCheck)
	{
		if(inCheck)
			mCheckedItems.add(inItem);
		else
			mCheckedItems.remove(inItem);
		
		if(mEditStateListener != null)
		{
			mEditStateListener.onEditCheckedCountChanged(mCheckedItems.size());
			mEditStateListener.onItemSelectionChanged(inItem, inCheck);
		}
	}
	
	public final boolean isChecked(D inItem)
	{
		return mCheckedItems.contains(inItem);
	}
	
	public final int getNumberOfTracksItems()
	{
		// Reports 0 outside edit mode, whatever mCheckedItems holds.
		return !mEditModeEnabled ? 0 : mCheckedItems.size();
	}
	
	public final ArrayList<D> getCheckedItems()
	{
		// Returns null when the filtered list is empty, even if items are checked. The order
		// follows the HashSet iteration order, which is unspecified.
		int count = getNumberItems();
		ArrayList<D> copy = null;
		
		if(count > 0)
		{
			copy = new ArrayList<D>(count);
			
			for(D charm : mCheckedItems)
				copy.add(charm);
		}
		
		return copy;
	}
	
	public final boolean removeCheckedItems(ArrayList<D> inItemsToRemove)
	{
		boolean removed = mCheckedItems.removeAll(inItemsToRemove);
		
		if(removed)
		{
			if(mEditStateListener != null)
			{
				mEditStateListener.onEditCheckedCountChanged(0);
			}
		}
		
		return removed;
	}
	
	public final boolean setCheckedItems(ArrayList<D> inSelectedItems)
	{
		boolean wereItemsAdded = false;
		
		if(mCheckedItems != null && inSelectedItems != null)
		{
			mCheckedItems.clear();
			
			// addAll returns false for an empty list. The set has already been cleared by then,
			// and the listener is not told.
			wereItemsAdded = mCheckedItems.addAll(inSelectedItems);
			
			if(wereItemsAdded)
			{
				if(mEditStateListener != null)
				{
					mEditStateListener.onEditCheckedCountChanged(inSelectedItems.size());
				}
			}
		}
		
		return wereItemsAdded;
	}
	
	@Override
	public int[] onFloatStarted(View inView)
	{					
		inView.setBackgroundDrawable(mFloatingViewBackgroundDrawable);            	
		
		//Bounds of the item rows the floating view can move between
		int recordMinIndex = getFirstIndexOfViewType(ITEM_ROW_VIEW_TYPE) - 1;
		int recordMaxIndex = getLastIndexOfViewType(ITEM_ROW_VIEW_TYPE) + 1;
		
		return new int[] { ( recordMinIndex >= 0 ) ? recordMinIndex : -1, 
						   ( recordMaxIndex <= getCount() ) ? recordMaxIndex + 1 : -1 };
	}

	@Override
	public void onFloatEnded(View inView)
	{
		// Rebinds the rows once the floating view is released.
		notifyDataSetChanged();
	}
	
	//Drag callback
	@Override
	public void drop(int inFrom, int inTo)
	{
		if(mEditStateListener != null)
		{
			// Drops are applied only when a listener exists and approves the move. With no
			// listener set, every drop is ignored.
			if(mEditStateListener.onItemWillMove(inFrom, inTo))
			{			
				if(swap(inFrom, inTo))
				{
					notifyDataSetChanged();
				}
			}
		}
	}
	
	private class FilterAsyncTask extends AsyncTask<String, Void, ArrayList<Row>>
	{		
		private AbstractGridAndListView.OnFilteringDone mOnFilteringDoneListener;
		
		// The background pass reads a copy of mItems and fills its own list, which replaces
		// mFilteredItems on the UI thread, so the UI thread may change or read both meanwhile.
		private ArrayList<D> mItemsToFilter;
		
		private final ArrayList<D> mMatchingItems = new ArrayList<D>();
		
		public FilterAsyncTask(AbstractGridAndListView.OnFilteringDone inOnFilteringDoneListener)
		{
			mOnFilteringDoneListener = inOnFilteringDoneListener;
		}
		
		@Override
        protected void onPreExecute()
		{
			// onPreExecute runs on the calling (UI) thread, so mItems is sorted and copied before
			// the background pass reads the copy.
			if(mSortComparator != null)
				Collections.sort(mItems, mSortComparator);
			mItemsToFilter = new ArrayList<D>(mItems);
		}
		
		@Override
		protected ArrayList<Row> doInBackground(String... inFilter)
		{
			ArrayList<Row> rows = null;
			
			if(inFilter.length != 0)
			{
				String filter = inFilter[0];
								
				try
				{	
					//Remove all the filtered items
					mMatchingItems.clear();
					
					if(filter != null && filter.length() > 0)
					{					
						// toLowerCase() uses the default locale. shouldFilterOut always receives
						// the lower-cased filter, never an empty one.
						filter = filter.toLowerCase();
						
						//Add back the ones that match our filter to the list
						for(final D object : mItemsToFilter)
						{
							if(!object.shouldFilterOut(filter))
								mMatchingItems.add(object);
						}
					}
					else
					{						
						mMatchingItems.addAll(mItemsToFilter);
					}
					
					// Rows are built for the whole filtered set, because onPostExecute replaces
					// every row with them.
					rows = getNewRowsForItems(mMatchingItems.size());
				}
				// Not expected, as the pass reads its own copy of the items.
				catch(ConcurrentModificationException e) 
				{
					
				}
			}
			
			return rows;
		}
		
		@Override
        protected void onPostExecute(ArrayList<Row> inRows)
		{
			mFilteredItems.clear();
			mFilteredItems.addAll(mMatchingItems);
			
			//Clear all the rows of the adapter before adding the filtered ones.
			AbstractGridAndListViewAdapter.super.clear();

			boolean filteredWithSuccess = false;
			
			// A null result leaves the adapter with no rows at all, since the rows were cleared
			// above, and no notification is sent.
			if(inRows != null)
			{				
				if(inRows.size() > 0)
				{
					for (Row row : inRows)
					{
						add(row);
					}
					
					filteredWithSuccess = true;
				}
				
				notifyDataSetChanged();
			}
			
			mFilterAsyncTask = null;
			
			if(mOnFilteringDoneListener != null)
			{
				// False is also reported when the filter matched nothing, not only on failure.
				mOnFilteringDoneListener.onFilterCompleted(filteredWithSuccess);
			}
		}
	}

	protected abstract String getBitmapDrawableURL(D inItem);
	
	protected abstract ArrayList<Row> getNewRowsForItems(int inNewNumberOfNecessaryRows);
	
	protected abstract boolean isSelected(D inItem);
	
	protected abstract boolean removeRowsForItems(ArrayList<D> inItemsToRemove);
	
	@Override
	public boolean isEnabled(int inPosition) {
		// Every row reports enabled, footer rows included. mShouldDisableUnavailableItemRows is
		// not consulted here.
		return true;
	}
	
	public static enum EAuxButtonType
	{
		NONE,
		MORE_OPTIONS,
		FOLLOW,
		VIDEO,
		SHARE
	}
	
	public interface EditStateListener
	{
		void onItemSelectionChanged(MusicObject inItem, boolean inIsSectionItemNow);
		boolean onItemWillMove(int inFrom, int inTo);  
		void onEditCheckedCountChanged(int inCount);
	}
	
	public static interface DataSetChangedListener {
		
		void onDataSetChanged();
	}
	
	protected interface OnCheckedChangedListener
	{
		public void onCheckedChanged(final int inPosition, final boolean inCheckState);
	}
	
	public static interface OnCellItemClickListener<D extends MusicObject>
	{ 
		public void onClick(final D inItem);
		
		/**
		 * @return - the consumed state
		 */
		public boolean onAuxButtonClicked(D item, EAuxButtonType inAuxButtonType);
	}
	
	public static class GridViewSpec
	{
		protected int mNumberOfColumns = Integer.MIN_VALUE;
		protected int mStretchMode = Integer.MIN_VALUE;
		protected int mColumnWidth = Integer.MIN_VALUE;
		protected int mCellHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
		protected int mHorizontalMargin = 0;
		protected int mVerticalMargin = 0;
		protected int mMaxWidth = 0;
		protected int mBackgroundResourceID = 0;
		protected boolean mMarginsOutsideOnly = false; 
		
		public GridViewSpec() {}
		
		public final GridViewSpec setNumberOfColumns(int inValue)
		{ 
			mNumberOfColumns = inValue;
			return this;
		}
		public final int getNumberOfColumns(int inDefaultValue)
		{
			// Integer.MIN_VALUE marks a value as never set. For example, if setNumberOfColumns was
			// never called, getNumberOfColumns(3) returns 3. MIN_VALUE itself therefore cannot be
			// stored as a real value.
			return mNumberOfColumns != Integer.MIN_VALUE ? mNumberOfColumns : inDefaultValue;
		}
		
		public final GridViewSpec setStretchMode(int inValue)
		{
			mStretchMode = inValue;
			return this;
		}
		
		public final int getStretchMode(int inDefaultValue)
		{
			return mStretchMode != Integer.MIN_VALUE ? mStretchMode : inDefaultValue;
		}
		
		public final GridViewSpec setColumnWidth(int inValue)
		{
			mColumnWidth = inValue;
			return this;
		}
		public final int getColumnWidth(int inDefaultValue)
		{
			return mColumnWidth != Integer.MIN_VALUE ? mColumnWidth : inDefaultValue;
		}
		
		public final GridViewSpec setMaxWidth(int inValue)
		{
			mMaxWidth = inValue;
			return this;
		}
		
		public final int  getMaxWidth()
		{
			return mMaxWidth;
		}
		
		public final GridViewSpec setCellSize(int inCellWidth, int inCellHeight)
		{
			mColumnWidth = inCellWidth;
			mCellHeight = inCellHeight;
			return this;
		}
		
		public final int getCellWidth()
		{
			// No default applies here, so this returns Integer.MIN_VALUE when no width was set.
			return mColumnWidth;
		}
		
		public final int getCellHeight()
		{
			return mCellHeight;
		}
		
		public final GridViewSpec setMargins(int inMarginsHorizontal, int inMarginsVertical)
		{
			mHorizontalMargin = inMarginsHorizontal;
			mVerticalMargin = inMarginsVertical;
			return this;
		}
		
		public final int getHorizontalMargin()
		{
			return mHorizontalMargin;
		}
		
		public final int getVerticalMargin()
		{
			return mVerticalMargin;
		}
		
		public final GridViewSpec setApplyMarginsOutsideOnly(boolean inValue)
		{
			mMarginsOutsideOnly = inValue;
			return this;
		}
		
		public final boolean applyMarginsOutsideOnly()
		{
			return mMarginsOutsideOnly;
		}
		
		public final GridViewSpec setBackgroundResourceID(int inValue)
		{
			mBackgroundResourceID = inValue;
			return this;
		}
		
		public final int getBackgroundResourceID()
		{
			return mBackgroundResourceID;
		}
	}
	
	protected abstract static class ViewHolder<D extends MusicObject>
	{
		protected CheckBox mCheckBox = null;
		protected int mPosition = -1;
		protected boolean mIgnoreCheckState = false;
		protected OnCellItemClickListener<D> mListener;
		protected AbstractGridAndListViewAdapter<D> mParent = null;
		protected EAuxButtonType mAuxButtonType = EAuxButtonType.NONE;
		protected boolean mHasStatusOverlay = false; 
		
		public ViewHolder(OnCellItemClickListener<D> inListener, AbstractGridAndListViewAdapter<D> inParent, EAuxButtonType inAuxButtonType, boolean inHasStatusOverlay)
		{
			mListener = inListener;
			mParent = inParent;
			mAuxButtonType = inAuxButtonType;
			mHasStatusOverlay = inHasStatusOverlay;
		}
		
		protected abstract int getFollowIconAttrId();
		protected abstract boolean isFollowed(D inItem);
		
		public final void setOnCheckedChangeListener(final OnCheckedChangedListener inListener)
		{
			// Without a checkbox, no listener is installed.
			if(mCheckBox != null)
			{
				mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						// While mIgnoreCheckState is set, checkbox changes are not forwarded.
						// mPosition is read when the event fires, so it is the last position
						// bound.
						if(!mIgnoreCheckState)
						{
							inListener.onCheckedChanged(mPosition, isChecked);
						}
					}
				});
			}
			
		}
	}
}
