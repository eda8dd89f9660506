/*
 * Grid and list views of channels, with a FOLLOWING mode built on the full channel list. In
 * FOLLOWING mode the request asks for ALL channels, and channels that MusicService does not report
 * as followed are removed before the data reaches the adapters. Other data types are requested as
 * given. Between onStarted and onDestroy it listens for user-data results: in FOLLOWING mode an
 * unfollow removes the channel from each adapter and a follow reloads the list. After any result,
 * the placeholder is shown or hidden based on the active adapter's item count.
 */
package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class ChannelsFragmentGrid extends AbstractGridAndListView<Channel> implements
        MusicService.ChannelsContentDelegate, UserDataAPI.OperationResultListener {

    public ChannelsFragmentGrid(Context context, MusicObject musicObject, MusicObject.DataSource dataSource, MusicObject.DataType dataType, String instanceName,
                                AbstractGridAndListViewAdapter.OnCellItemClickListener<Channel> itemClickListener, int suggestedMaximumWidth, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, final boolean hasStatusOverlay) {
        super(context, musicObject, dataSource, dataType, instanceName, itemClickListener, suggestedMaximumWidth, offline, auxButtonType, hasStatusOverlay);
    }

    @Override
    public void onStarted(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy.
        MusicServiceUserData.registerOperationResultListener(this);
        super.onStarted(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        MusicServiceUserData.unregisterOperationResultListener(this);
        super.onDestroy();
    }

    @Override
    protected MusicObject.MusicObjectType getMainMusicObjectType() {
        return MusicObject.MusicObjectType.CHANNEL;
    }

    @Override
    protected AbstractGridAndListViewAdapter<Channel> getNewListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType datatype, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, final boolean hasStatusOverlay) {
        return new ChannelListAdapter(context, dataSource, datatype, mOnItemClickListener, offline, auxButtonType, isEditable, hasStatusOverlay);
    }

    @Override
    protected AbstractGridAndListViewAdapter<Channel> getNewGridAdapter(Context context, AbstractGridAndListViewAdapter.GridViewSpec spec, MusicObject.DataSource dataSource, MusicObject.DataType datatype,
                                                                        boolean offline, boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, final boolean hasStatusOverlay) {
        return new ChannelsGridAdapter(context, dataSource, datatype, spec, mOnItemClickListener, offline, isEditable, auxButtonType, hasStatusOverlay);
    }

    @Override
    protected boolean onStartLoadingData(MusicObject musicObject, MusicObject.DataSource dataSource, MusicObject.DataType datatype) {
        // FOLLOWING is fetched as ALL and narrowed in onMusicServiceDataReceived. Offset and count
        // are zero in both branches.
        return datatype == MusicObject.DataType.FOLLOWING
                ? MusicService.getChannels(MusicObject.DataType.ALL, this, 0, 0, getLoadDataRequestId())
                : MusicService.getChannels(datatype, this, 0, 0, getLoadDataRequestId());
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Channel> data, final int reference) {
        if (mDataType == MusicObject.DataType.FOLLOWING) {
            // Filters in place, and the index advances only when an item is kept, because remove
            // shifts the next item into slot i. For [A followed, B not, C followed]: i=0 keeps A,
            // i=1 removes B so C moves to slot 1, i=1 keeps C, and the loop ends at size 2.
            for (int i = 0 ; i < data.size() ; ) {
                if (!MusicService.isFollowed(data.get(i))) {
                    data.remove(i);
                } else {
                    i++;
                }
            }
        }
        // Every adapter, grid and list, is given the same filtered batch.
        for (AbstractGridAndListViewAdapter<Channel> adapter : getAllAdapters()) {
            adapter.add(data);
            adapter.notifyDataSetChanged();
        }
        // The parent receives the list already filtered, since the removal changed it in place.
        super.onMusicServiceDataReceived(data, reference);
    }

    @Override
    public void onOperationResultReceived(UserDataAPI.OperationResult result) {
        if (result.mType == UserDataAPI.OperationResult.Type.UNFOLLOW && mDataType == MusicObject.DataType.FOLLOWING) {
            for (AbstractGridAndListViewAdapter<Channel> adapter : getAllAdapters()) {
                // Items are matched against the result's id converted to a string.
                adapter.removeById(String.valueOf(result.mItemId));
                adapter.notifyDataSetChanged();
            }
        } else if (result.mType == UserDataAPI.OperationResult.Type.FOLLOW && mDataType == MusicObject.DataType.FOLLOWING) {
                // A newly followed channel is not inserted directly; the list is fetched and
                // filtered again.
                reload();
        }
        // Runs for every result, even those that changed nothing, so the placeholder tracks the
        // active adapter.
        if (getActiveAdapter().getItems().size() == 0) {
            showPlaceholder(false);
        } else {
            hidePlaceholder();
        }
    }

    @Override
    public int getPlaceholderImageResourceId() {
        return R.attr.bsib_mobile_blank_slate_channels_icon;
    }

    @Override
    public int getPlaceholderStringId() {
        // FOLLOWING has its own empty-state message, and all other types share the generic
        // channels message.
        return mDataType == MusicObject.DataType.FOLLOWING ? R.string.lbl_follow_channels_blank_slate_msg : R.string.lbl_channels_blank_slate_msg;
    }

    @Override
    protected String getEmptyMessage(Context context) {
        return context.getString(R.string.lbl_filter_no_results);
    }

}
