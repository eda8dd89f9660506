/*
 * Shows the offline sync page list: when loading starts it asks MusicService for offline items,
 * and each reply that matches its own request id is added to an OfflineSyncPageListAdapter. A
 * full-size placeholder reporting that sync is complete sits over the list, and is hidden only
 * while the OfflineService is working and not verifying. The view registers with OfflineService in
 * onStarted and unregisters in both onStop and onDestroy. No grid adapter is created, so only list
 * mode has an adapter.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.ui.views.placeholders.ListPlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineSyncPageListView extends UserDataGridAndListView<MusicObject> implements MusicService.AnyMusicObjectContentDelegate, OfflineService.OfflineListener {

    /**
     * Instantiates a new offline sync list viewer
     *
     * @param context
     *            the activity context
     * @param data
     *            the data to set up in the views
     * @param dataSource
     *            the source of the data
     * @param dataType
     *            the type of the data
     * @param instanceName
     *            the name to assign to the instance - mostly used when loading
     *            the layout from the cache
     * @param listener
     *            the click listener for the fragment
     * @param maximumWidth
     *            a hint for the maximum width of the view, for the purpose of optimization
     * @param offline
     *            flag to indicate offline mode
     * @param auxButtonType
     *            the type of button to display on list items
     * @param hasStatusOverlay
     *            flag indicating whether to show status overlays
     */
    public OfflineSyncPageListView(final Context context, final MusicObject data, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType, final String instanceName, final AbstractGridAndListViewAdapter.OnCellItemClickListener<MusicObject> listener, final int maximumWidth, final boolean offline, final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {

        super(context, data, dataSource, dataType, instanceName, listener, maximumWidth, offline, auxButtonType, hasStatusOverlay);

        // The placeholder is added to the root view, so mView must be a RelativeLayout; the cast
        // throws otherwise.
        mPlaceholderView = new ListPlaceholderView(context, context.getString(R.string.lbl_disclaimer_offline_sync_page_sync_completed_content_msg));

        ((RelativeLayout)mView).addView(mPlaceholderView);
        mPlaceholderView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Pull-to-filter is locked on this list.
        mLazyListView.setLockPullToFilter(true);
    }

    @Override
    public void onStarted(Bundle savedInstanceState) {
        super.onStarted(savedInstanceState);
        OfflineService.getInstance().registerListener(this);
        // The first visibility comes from MusicService's current state, since the listener only
        // reports changes after registration. For example, working with no verifying gives GONE,
        // and idle gives VISIBLE.
        mPlaceholderView.setVisibility(MusicService.getOnTheGoIsWorking() && !MusicService.getOnTheGoIsVerifying() ? View.GONE : View.VISIBLE);
    }
    @Override
    public void onStop(Bundle savedInstanceState) {
        OfflineService.getInstance().unregisterListener(this);
        super.onStop(savedInstanceState);
    }

    @Override
    protected MusicObject.MusicObjectType getMainMusicObjectType() {
        return MusicObject.MusicObjectType.ALL;
    }

    @Override
    protected boolean onStartLoadingData(final MusicObject data, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType) {
        // The load request uses this view's hashCode as its requester id, and the method returns
        // what MusicService reports for the request.
        return (MusicService.getOfflineItems(this, hashCode()));
    }

    @Override
    protected AbstractGridAndListViewAdapter<MusicObject> getNewListAdapter(final Context context, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType, final boolean offline, final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, boolean hasStatusOverlay) {
        return new OfflineSyncPageListAdapter(context, dataSource, dataType, mOnItemClickListener, offline, auxButtonType, hasStatusOverlay);
    }

    @Override
    protected AbstractGridAndListViewAdapter<MusicObject> getNewGridAdapter(final Context context, final AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType, final boolean offline, final boolean isEditable, final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        // Returns null, so no grid adapter exists for this view.
        return null;
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<MusicObject> data, int requesterId) {
        // The base class handles the reply first; after that, only replies whose requester id
        // matches this view's load request are added to the adapter, and all others are ignored
        // here.
        super.onMusicServiceDataReceived(data, requesterId);
        if (requesterId == this.getLoadDataRequestId()) {
            // The cast holds because getNewListAdapter always builds an
            // OfflineSyncPageListAdapter.
            OfflineSyncPageListAdapter offlinePageSyncListAdapter = (OfflineSyncPageListAdapter) getListAdapter();
            offlinePageSyncListAdapter.add(data);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is also removed on destroy, covering a view that is destroyed after being
        // registered.
        OfflineService.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public int getPlaceholderImageResourceId() {
        // Theme attribute for the blank-slate image shown with the placeholder.
        return R.attr.bsib_mobile_blank_slate_synced_icon;
    }

    @Override
    public int getPlaceholderStringId() {
        // Same message as the placeholder built in the constructor.
        return R.string.lbl_disclaimer_offline_sync_page_sync_completed_content_msg;
    }

    @Override
    public void onTrackChanged(String containerName, String track) {
        //ignore
    }

    @Override
    public void onGlobalProgressChanged(short progress) {
        //ignore
    }

    @Override
    public void onWorkingStateChanged(boolean isWorking, boolean isVerifying) {
        // Same rule as in onStarted: the placeholder is hidden only while the service is working
        // and not verifying; otherwise it is shown.
        if(isWorking && !isVerifying)
            hidePlaceholder();
        else
            showPlaceholder(false);
    }

    @Override
    public void onEditModeStateChanged(boolean editModeEnabled, long bytesSelected) {
        //ignore
    }

    @Override
    public void onUpdatedSelectedObject(MusicObject musicObject, boolean justAddedAtLastPosition) {
        //ignore
    }

    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType type, long id, byte progress){
        //ignore
    }
}
