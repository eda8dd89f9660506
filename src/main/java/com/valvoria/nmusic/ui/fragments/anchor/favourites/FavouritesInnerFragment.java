/*
 * Base for the favourites grid/list fragments: it reacts to favourite operation results and JSON
 * cache invalidations, offers an edit/done menu pair and removes checked items from favourites in
 * a background dialog task. Favourite removals go to the subclass through onNotifyItemRemoved.
 * Favourites syncs reload the view, retried every 250 ms through mHandler and mUpdateTimerThread
 * while it is still loading. The cache listener is keyed by the view's load-data request id and is
 * unregistered only in onDestroyed, while the operation listener and pending retry are dropped in
 * both onStopped and onDestroyed.
 */
package com.valvoria.nmusic.ui.fragments.anchor.favourites;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataGridAndListView;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataInnerFragment;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

/**
 * The FavouritesInnerFragment class.
 * <p/>
 * This fragment shows the Favourites items in a grid or list view.
 */
public abstract class FavouritesInnerFragment<D extends MusicObject> extends UserDataInnerFragment<D> implements UserDataAPI.OperationResultListener, UserDataAPI.JSONCacheListener
{
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the fragment; it only carries the delayed sync retry.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Last non-null result received, replayed by mUpdateTimerThread.
	 */
	private UserDataAPI.OperationResult mResult = null;

	/**
	 * Our internal timer-thread.
	 */
	private final Runnable mUpdateTimerThread = new Runnable()
	{
		// Replays the most recently stored result, which may have replaced the sync that scheduled
		// this run; if the view is still loading it posts itself again.
		public void run()
		{
			onOperationResultReceived(mResult);
		}
	};

	/**
	 * One queued deletion: for a track, mParent is its album and mItem the track; for any other
	 * object, mParent is the object and mItem is null.
	 */
	private class ItemToDelete
	{
		final MusicObject mParent;
		final MusicObject mItem;

		ItemToDelete(MusicObject parent, MusicObject item)
		{
			mParent = parent;
			mItem = item;
		}
	}

	/**
	 * Filled on the calling thread and drained by the background dialog task, both under this
	 * list's own lock.
	 */
	private final ArrayList<ItemToDelete> mItemsToDelete = new ArrayList<>();

	protected UserDataGridAndListView<D> mGridAndListView = null;

	public FavouritesInnerFragment(int id, int label, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
	{
		// id and label are wrapped into single-element arrays; the fragment acts as its own
		// edition delegate and starts with edit mode off.
		super(new int[]{id}, new int[] {label}, offline, auxButtonType, hasStatusOverlay);

		//
		// Edition delegates.
		//
		mEditionAwareDelegate = this;

		//
		// Edition options.
		//
		setEditModeEnabled(mEditionAwareDelegate, false, false);
	}

	@Override
	public String getPageTitle(Resources resources)
	{
        return resources.getString(R.string.lbl_drawer_item_favourites);
	}

	@Override
	public void onStarted(Bundle savedInstance)
	{
		super.onStarted(savedInstance);

		//
		// Operation results for favourites.
		//
		MusicService.registerUserDataOperationResultListener(this);

		//
		// JSON Cache invalidation requests.
		//
		UserDataGridAndListView<D> gridAndListView = getGridAndListView();
		// Without a view no cache listener is registered, since the view's request id is the
		// registration key.
		if (gridAndListView != null)
			MusicService.registerJSONCacheListener(this, gridAndListView.getLoadDataRequestId());

        // Hide the list and thumbnail options on the tracks page.
        if((getActivity() != null) && (getActivity() instanceof MainActivity) && (((MainActivity) getActivity()).getAppFragmentsManager() != null) && (((MainActivity) getActivity()).getAppFragmentsManager().getActiveFragment() != null) && (getResources() != null))
        {
            // The menu is adjusted only for a MainActivity with an active fragment. A
            // NullPointerException while reading the subtitle leaves the title null, which takes
            // the reset branch passing nulls.
            String pageTitle = null;
            try
            {
                pageTitle = ((MainActivity) getActivity()).getAppFragmentsManager().getActiveFragment().getPageSubtitle(getResources());
            }
            catch(NullPointerException e){}

            // Compared case-insensitively with the tracks label; on a match the list and thumbnail
            // items are hidden.
            if((pageTitle != null) && (pageTitle.equalsIgnoreCase(getString(R.string.lbl_menu_tracks))))
                mDelegate.onSetActionBarOptionItemVisibility(new int[]{R.id.menu_item_list, R.id.menu_item_thumbnails}, new boolean[]{false, false});
            else
                mDelegate.onSetActionBarOptionItemVisibility(null, null);
        }
    }

	@Override
	public void onStopped(Bundle savedInstance)
	{
		MusicService.unregisterUserDataOperationResultListener(this);
		// Cancelling the pending retry keeps a stored sync from being replayed after the fragment
		// stops.
		mHandler.removeCallbacks(mUpdateTimerThread);
		super.onStopped(savedInstance);
	}

	@Override
	public void onDestroyed()
	{
		MusicService.unregisterUserDataOperationResultListener(this);
		mHandler.removeCallbacks(mUpdateTimerThread);
		UserDataGridAndListView<D> gridAndListView = getGridAndListView();
		// Unregistered with the same request id used for registration in onStarted.
		if(gridAndListView != null)
			MusicService.unregisterJSONCacheListener(this, gridAndListView.getLoadDataRequestId());
		super.onDestroyed();
	}

	@Override
	public void onOperationResultReceived(UserDataAPI.OperationResult result)
	{
		if(result != null)
		{
			//
			// Keep the result for a delayed retry.
			//
			mResult = result;

			// Removals go to the subclass with the item's type and id; other favourite operations
			// are ignored.
			if(result.mTarget == UserDataAPI.OperationResult.Target.FAVOURITE)
			{
				if (result.mType == UserDataAPI.OperationResult.Type.REMOVE)
					onNotifyItemRemoved(result.mItemType, result.mItemId);
			}
			else if(result.mTarget == UserDataAPI.OperationResult.Target.SYNC)
			{
				// The cast assumes SYNC results are SynOperationResult. Example: a favourites sync
				// while the view loads schedules a replay 250 ms later, and if loading has ended
				// by then onNotifyReload reloads the view.
				if(((UserDataAPI.SynOperationResult)result).mSyncTarget == UserDataAPI.SynOperationResult.SyncTarget.FAVOURITES)
				{
					//
					// Reload the favourites view, or retry
					// later while it is still loading.
					if(isLoading())
						mHandler.postDelayed(mUpdateTimerThread, 250);
					else
						onNotifyReload();
				}
			}
		}
	}

	@Override
	public void onCacheEntryInvalidated(int localRequestId)
	{
		//
		// We simply reload out data.
		//
		Bundle savedInstance = getSavedInstance();
		// Restarts with an empty bundle. onStopped unregisters the operation listener and cancels
		// the retry. onStarted then registers again, including the cache listener with the view's
		// current request id.
		onStopped(savedInstance);
		savedInstance.clear();
		onStarted(savedInstance);
	}

	@Override
	public boolean acceptsCacheEntryInvalidated(String cacheGUID)
	{
		//
		// We treat all cache invalidation requests.
		//
		return true;
	}

	protected boolean isLoading()
	{
		UserDataGridAndListView<D> gridAndListView = getGridAndListView();
		// A missing view counts as loading, so syncs arriving before the view exists are deferred,
		// not dropped.
		return gridAndListView == null || gridAndListView.isLoading();
	}

	protected void onNotifyReload()
	{
		UserDataGridAndListView<D> gridAndListView = getGridAndListView();
		if(gridAndListView != null)
			gridAndListView.reload();
	}

	@Override
	public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions()
	{
		// Visible only outside edit mode and enabled only when the active adapter has at least one
		// item. Selecting it turns edit mode on, notifies mDelegate, logs the screen change and
		// returns the edit-mode option's id, or 0 if edit mode was already on.
		MusicFragment.FragmentMenuOption normalModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit, new MusicFragment.FragmentMenuOption.Delegate()
		{
			@Override
			public int onOptionSelected()
			{
				if(!isEditModeEnabled())
				{
					setEditModeEnabled(FavouritesInnerFragment.this, !isEditModeEnabled(), false);
					mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
					if(getView() != null && getView().getContext() != null)
					{
						Analytics.getInstance().logScreenChanged(getView().getContext(), getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
					}

					return R.id.menu_item_edit_selected;
				}

				return 0;
			}

			@Override
			public int getDrawerMenuEntryId()
			{
				return 0;
			}

			@Override
			public boolean isEnabled(int optionId)
			{
				return mGridAndListView != null && mGridAndListView.getActiveAdapter() != null && mGridAndListView.getActiveAdapter().getCount() > 0;
			}

			@Override
			public boolean onWillOptionLoad(int optionId)
			{
				return true;
			}
		}) {
			@Override
			public boolean isVisible()
			{
				return !isEditModeEnabled();
			}
		};

		// Mirror of the first option: visible and always enabled in edit mode; selecting it turns
		// edit mode off and returns the normal option's id.
		MusicFragment.FragmentMenuOption editModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit_selected, new MusicFragment.FragmentMenuOption.Delegate()
		{
			@Override
			public int onOptionSelected()
			{
				if(isEditModeEnabled())
				{
					setEditModeEnabled(FavouritesInnerFragment.this, !isEditModeEnabled(), false);
					mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
					if(getView() != null && getView().getContext() != null)
					{
						Analytics.getInstance().logScreenChanged(getView().getContext(), getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
					}

					return R.id.menu_item_edit;
				}

				return 0;
			}

			@Override
			public int getDrawerMenuEntryId()
			{
				return 0;
			}

			@Override
			public boolean isEnabled(int optionId)
			{
				return true;
			}

			@Override
			public boolean onWillOptionLoad(int optionId)
			{
				return true;
			}
		}) {
			@Override
			public boolean isVisible()
			{
				return isEditModeEnabled();
			}
		};

		MusicFragment.FragmentMenuOption editOptions[] = {normalModeMenuOption, editModeMenuOption};
		return editOptions;
	}

	@Override
	public void onEditModeStateChanged(boolean enabled)
	{
		//
		// NOT IMPLEMENTED.
		//
	}

	@Override
	public ArrayList<D> onDeleteItems(ArrayList<D> items)
	{
		//
		// NOT IMPLEMENTED
		//
		return null;
	}

	@Override
	public boolean onMoveItem(D item, int from, int to, AbstractGridAndListViewAdapter<D> adapter)
	{
		//
		// NOT IMPLEMENTED.
		//
		return false;
	}

	@Override
	public void onItemSelectionChanged(MusicObject item, boolean checked)
	{
		//
		// NOT USED.
		//
	}

	@Override
	public ArrayList<D> onDeleteCheckedItems(ArrayList<D> items)
	{
		//
		// Collect all the items.
		//
		ArrayList<D> collectedItems = new ArrayList<>();

		//
		// Go through all items, always taking the first one.
		//
		for (int i = 0; i < items.size(); )
		{
			//
			// Check if this is a track,
			// if that's the case then its album
			// is kept as the parent.
			//
			MusicObject parent;
			MusicObject item;

			// i stays 0 and each pass removes the head, so the loop drains the caller's list: [A,
			// B, C] gives three queued entries, an empty items list and collectedItems [A, B, C].
			D object = items.get(i);
			if (object.getMusicObjectType() == MusicObject.MusicObjectType.TRACK)
			{
				// For a track, the album is kept as parent and the track itself is what gets
				// removed below.
				parent = ((Track) object).getAlbum();
				item = object;
			} else
			{
				parent = object;
				item = null;
			}

			//
			// Queue the item for deletion.
			//
			synchronized (mItemsToDelete)
			{
				mItemsToDelete.add(new ItemToDelete(parent, item));
			}

			//
			// Remove the item and add it to
			// the collected items.
			//
			items.remove(0);
			collectedItems.add(object);
		}

		//
		// Create the task and execute it,
		// this will happen in a dialog.
		//
		DialogsBuilder.startNewDialogTask(getActivity(), "", "", new DialogsBuilder.Task.Delegate()
		{
			@Override
			public boolean onExecutingOnBackground()
			{
				//
				// Deleted items counter.
				//
				int deletedItems = 0;

				// Holding the lock keeps entries from being added while the queue is read and
				// cleared.
				synchronized (mItemsToDelete)
				{
					//
					// Grand total of items we need to delete.
					//
					int numberOfItemsToDelete = mItemsToDelete.size();
					if (numberOfItemsToDelete > 0)
					{
						//
						// Identify the type of the object first.
						//
						MusicObject.MusicObjectType objectType;

						//
						// Use the items themselves when present (tracks).
						//
						ArrayList<MusicObject> itemsToDelete = new ArrayList<>(numberOfItemsToDelete);
						// Whether items or parents are sent, and the object type, come from the
						// first entry alone, so a whole batch is removed as that entry's type;
						// three tracks give itemsToDelete with the tracks and objectType TRACK.
						if (mItemsToDelete.get(0).mItem != null)
						{
							for (ItemToDelete item : mItemsToDelete)
								itemsToDelete.add(item.mItem);
							objectType = mItemsToDelete.get(0).mItem.getMusicObjectType();
						}
						//
						// Otherwise use the parent objects.
						//
						else if (mItemsToDelete.get(0).mParent != null)
						{
							for (ItemToDelete item : mItemsToDelete)
								itemsToDelete.add(item.mParent);
							objectType = mItemsToDelete.get(0).mParent.getMusicObjectType();
						} else
						{
							objectType = MusicObject.MusicObjectType.INVALID_OBJECT_TYPE;
						}

						//
						// Call removal operation.
						//
						if (objectType != MusicObject.MusicObjectType.INVALID_OBJECT_TYPE)
						{
							MusicService.removeFromFavourites(objectType, itemsToDelete);
							// Counted as deleted once the call returns; with an invalid type
							// nothing is sent and the count stays 0, so the task reports false.
							deletedItems = itemsToDelete.size();
						}

						// The queue is emptied whether or not a removal was sent; an empty queue
						// reports true, since 0 equals 0.
						mItemsToDelete.clear();
					}

					//
					// Return back check.
					//
					return deletedItems == numberOfItemsToDelete;
				}
			}
		}, new DialogsBuilder.Task.Listener()
		{
			@Override
			public void onExecutionCompleted(boolean success)
			{
				// The view is notified whatever the success flag.
				mGridAndListView.notifyDataSetChanged();
			}
		}, 250);

		//
		// Return the collected items.
		//
		return collectedItems;
	}

	/**
	 * Assumes the hosting activity is a MainActivity and toggles the enabled state of its edit
	 * item.
	 */
	@Override
	public void setEditButtonState(boolean enabled)
	{
		((MainActivity)getActivity()).getActionBarWidget().setItemEnabled(R.id.menu_item_edit, enabled);
	}

	/**
	 * Single access point for the view used by loading checks, reloads and cache registration;
	 * returns null while mGridAndListView is unset.
	 */
	protected UserDataGridAndListView<D> getGridAndListView()
	{
		return mGridAndListView;
	}

	/**
	 * Called for each favourite removal with the removed item's type and id.
	 */
	protected abstract void onNotifyItemRemoved(MusicObject.MusicObjectType type, long id);
}
