/*
 * Provides a draggable list, with no grid adapter, for editing offline content, backed by
 * OfflineEditionListAdapter. Loading asks MusicService for all offline items through an inner
 * delegate that forwards each task callback to this view's handlers. When a task starts, the
 * adapter's original data is cleared. Each received batch is appended to both the displayed items
 * and the original data. On completion, OfflineService works out the edited list for the adapter
 * before the base completion handling runs, and the footer notice is rebuilt. The view also
 * receives user-data operation results, and a SYNC result redraws the rows.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineEditionListView<D extends MusicObject> extends AbstractGridAndListView<D>
		implements UserDataAPI.OperationResultListener {
	private final Context mContext;

	private final MusicService.AnyMusicObjectContentDelegate mAnyMusicObjectContentDelegate = new MusicService.AnyMusicObjectContentDelegate() {

		@Override
		public void onMusicServiceTaskStarted(int reference) {
			OfflineEditionListView.this.onMusicServiceTaskStarted(reference);
		}

		@Override
		public void onMusicServiceTaskCompleted(int reference) {
			OfflineEditionListView.this.onMusicServiceTaskCompleted(reference);
		}

		@Override
		public void onMusicServiceNoMoreData(int reference) {
			OfflineEditionListView.this.onMusicServiceNoMoreData(reference);
		}

		@Override
		public void onMusicServiceDataReceived(final ArrayList<MusicObject> data, int reference) {
			// The cast does not check elements, so a batch holding objects other than D fails only
			// when an element is later used as D.
			final ArrayList<D> castData = (ArrayList<D>) data;
			OfflineEditionListView.this.onMusicServiceDataReceived(castData, reference);
		}

		@Override
		public void onMusicServiceTaskCancelled(int reference) {
			OfflineEditionListView.this.onMusicServiceTaskCancelled(reference);
		}

	};

	public OfflineEditionListView(
			final Context context,
			final MusicObject data,
			final MusicObject.DataSource dataSource,
			final MusicObject.DataType dataType,
			final String musicObjectType,
			final AbstractGridAndListViewAdapter.OnCellItemClickListener<D> onAlbumClickListener,
			final int border,
			final boolean isRestrictedToWifi,
			final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			boolean showOfflineStatusIcon) {

		super(
			context,
			data,
			dataSource,
			dataType,
			musicObjectType,
			onAlbumClickListener,
			border,
			isRestrictedToWifi,
			auxButtonType,
			showOfflineStatusIcon);

		mContext = context;
		// Rows can be dragged to reorder, and pull-to-filter is locked so it does not compete with
		// the drag.
		mLazyListView.setDragEnabled(true);
		mLazyListView.setLockPullToFilter(true);
		// Registered in the constructor and removed in onStop(). onStarted() registers again.
		MusicServiceUserData.registerOperationResultListener(this);
	}

	@Override
	public View inflate(Context context) {
		final View v = super.inflate(context);
		// The edit notice bar is made visible on every inflate.
		v.findViewById(R.id.offline_edit_notice_bar_view_stub).setVisibility(View.VISIBLE);
		return v;
	}

	@Override
	public void onStop(Bundle savedInstanceState) {
		super.onStop(savedInstanceState);
		// Unregistered after the base stop; onStarted registers again.
		MusicServiceUserData.unregisterOperationResultListener(this);
	}

	@Override
	public void onStarted(final Bundle extras) {
		super.onStarted(extras);
		// Register again after a stop; a listener already registered is not added twice.
		MusicServiceUserData.registerOperationResultListener(this);
		// Remove any previous footer before adding it again.
		getListAdapter().removeOfflineFooterDisclaimerView();
		getListAdapter().addOfflineFooterDisclaimerView(mContext.getResources().getString(R.string.lbl_offline_edit_footer_notice_msg));
	}

	@Override
	protected MusicObject.MusicObjectType getMainMusicObjectType() {
		return MusicObject.MusicObjectType.ALL;
	}

	@SuppressWarnings({
		"rawtypes", "unchecked"
	})
	@Override
	protected AbstractGridAndListViewAdapter getNewListAdapter(
			final Context context,
			final MusicObject.DataSource dataSource,
			final MusicObject.DataType dataType,
			final boolean isRestrictedToWifi,
			final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			final boolean hasListHeaderView,
			final boolean showOfflineStatusIcon) {
		// Row taps do nothing, and the aux button handler reports false for every click.
		return new OfflineEditionListAdapter(context, dataSource, dataType,
			new AbstractGridAndListViewAdapter.OnCellItemClickListener<MusicObject>() {
				@Override
				public void onClick(MusicObject object) {
				}

				@Override
				public boolean onAuxButtonClicked(final MusicObject object, final AbstractGridAndListViewAdapter.EAuxButtonType type) {
					return false;
				}
			},
			isRestrictedToWifi,
			auxButtonType,
			showOfflineStatusIcon);
	}

	@Override
	protected AbstractGridAndListViewAdapter<D> getNewGridAdapter(
			final Context context,
			final AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
			final MusicObject.DataSource dataSource,
			final MusicObject.DataType dataType,
			final boolean isRestrictedToWifi,
			final boolean hasListHeaderView,
			final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			final boolean showOfflineStatusIcon) {
		// Only list mode has an adapter in this view.
		return null;
	}

	/**
	 * The view's hashCode is the reference that the delegate callbacks receive for this request.
	 */
	@Override
	protected boolean onStartLoadingData(
			final MusicObject data,
			final MusicObject.DataSource dataSource,
			final MusicObject.DataType dataType) {
		// We are interested in all items that we have in offline.
		return MusicService.getOfflineItems(mAnyMusicObjectContentDelegate, hashCode());
	}

	@Override
	public void onMusicServiceTaskStarted(int reference) {
		super.onMusicServiceTaskStarted(reference);

		// The cast holds because getNewListAdapter always builds an OfflineEditionListAdapter.
		final OfflineEditionListAdapter adapter = (OfflineEditionListAdapter) getListAdapter();
		// Clear the original data before new items arrive.
		adapter.clearOriginalData();
	}

	@Override
	public void onMusicServiceDataReceived(final ArrayList<D> data, int reference) {
		super.onMusicServiceDataReceived(data, reference);

		final OfflineEditionListAdapter adapter = (OfflineEditionListAdapter) getListAdapter();
		// The batch is shown first, then copied into the original data, so both lists grow in the
		// same load order before any drag changes the displayed one.
		adapter.add((ArrayList<MusicObject>) data);
		adapter.notifyDataSetChanged();
		// This will add the information of the items in original position to the adapter.
		adapter.addOriginalData((ArrayList<MusicObject>) data);
	}

	@Override
	public void onMusicServiceTaskCompleted(int reference) {
		// The edited-list calculation runs before the base completion handling, so its effect on
		// the adapter is in place by then.
		final OfflineEditionListAdapter adapter = (OfflineEditionListAdapter) getListAdapter();

		// Let the offline service calculate the edited list for this adapter.
		OfflineService.getInstance().calculateOfflineEditedList(mContext, adapter);

		super.onMusicServiceTaskCompleted(reference);
		// The size check holds for every list, including an empty one, so the footer is rebuilt
		// after each completed load.
		if (adapter.getItems().size() >= 0) {
			// Remove the footer with string
			adapter.removeOfflineFooterDisclaimerView();
			// Add again the footer to reflect the changes
			adapter.addOfflineFooterDisclaimerView(mContext.getResources().getString(R.string.lbl_offline_edit_footer_notice_msg));
		}
	}

	@Override
	public void onOperationResultReceived(UserDataAPI.OperationResult result) {
		// Only SYNC results redraw the rows; other targets are ignored.
		switch (result.mTarget) {
			case SYNC:
				getListAdapter().notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	@Override
	public int getPlaceholderImageResourceId() {
		return R.attr.bsib_mobile_blank_slate_synced_icon;
	}

	@Override
	public int getPlaceholderStringId() {
		return R.string.lbl_offline_edit_blank_slate_msg;
	}

    @Override
    protected String getEmptyMessage(Context context) {
        // No empty message text is supplied for this list.
        return null;
    }
}
