/*
 * Page that lists one playlists shelf per channel. On start it either rebuilds the shelves from a
 * channel list saved in the bundle under "channels", or it asks MusicService for all channels. The
 * service callbacks show a loading placeholder and drop old shelves, build shelves as data
 * arrives, and on completion show the empty placeholder when no channel came back. The list is
 * saved on stop only after a completed load. Follow-related sync results redraw the shelves so
 * their follow buttons read the stored state again.
 */
package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelf;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.containers.scroll.LazyListView;
import com.valvoria.ui.views.placeholders.ListPlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class ChannelShelvesPage extends MusicFragment<MusicObject> implements MusicService.ChannelsContentDelegate, UserDataAPI.OperationResultListener {

    private ListAdapter mAdapter;
    private LazyListView mListView;
    private Context mContext;
    private ListPlaceholderView mListPlaceholderView;
    /**
     * Channels of the current load. It may be replaced by the instance restored from the bundle,
     * which loadShelves then recognizes by identity.
     */
    private ArrayList<Channel> mChannels = new ArrayList<>();
    /**
     * True between a completed channel request and the next task start; onStopped saves the
     * channel list only when it is true.
     */
    private boolean mCompleted;

    public ChannelShelvesPage() {
        // Registered when the page is built and again on each start; unregistered in onStopped.
        MusicServiceUserData.registerOperationResultListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.channel_shelves, container, false);

        mListView = (LazyListView) v.findViewById(R.id.lazy_list_view_channels);
        mListPlaceholderView = (ListPlaceholderView) v.findViewById(R.id.list_placeholder_view);
        hidePlaceholder();

        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);

        // Kept for building shelves and for resolving placeholder theme attributes outside view
        // callbacks.
        mContext = container.getContext();

        return v;
    }

    @Override
    public void onStarted(final Bundle savedInstanceState) {
        MusicServiceUserData.registerOperationResultListener(this);
        final ArrayList<Channel> savedChannels = (ArrayList<Channel>) savedInstanceState.getSerializable("channels");
        if (savedChannels != null) {
            // Adopting the saved instance makes loadShelves see it as mChannels and skip the copy.
            if (savedChannels != mChannels) {
                mChannels = savedChannels;
            }
            // Cleared first because loadShelves appends to the existing shelves.
            mAdapter.mShelves.clear();
            loadShelves(savedChannels);
        } else {
            mChannels.clear();
            // Offset and count are zero, and the page's hash code is the reference for this
            // request.
            MusicService.getChannels(MusicObject.DataType.ALL, this, 0, 0, this.hashCode());
        }
    }

    @Override
    public void onStopped(final Bundle savedInstanceState) {
        MusicServiceUserData.unregisterOperationResultListener(this);
        if (mAdapter != null && mAdapter.mShelves != null) {
            for (final AbstractShelf<?, ?> shelf : mAdapter.mShelves) {
                shelf.onStopped(savedInstanceState);
            }
        }
        if (mCompleted) {
            savedInstanceState.putSerializable("channels", mChannels);
        }
    }

    @Override
    public void onDestroyed() {
        destroyShelves();
    }

    @Override
    public String getPageTitle(Resources res) {
        return res.getString(R.string.lbl_drawer_item_channels);
    }

    @Override
    public String getPageSubtitle(Resources res) {
        return null;
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        return null;
    }

    @Override
    protected int getBackgroundColorAttrId() {
        return 0;
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        switch (tag) {
            case SCREEN_NAME:
                return "Channels";
            default:
                return null;
        }
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Channel> data, int reference) {
        loadShelves(data);
    }

    @Override
    public void onMusicServiceTaskStarted(int reference) {
        mCompleted = false;
        // A new request starts from an empty page, with the loading placeholder in place of the
        // shelves.
        destroyShelves();
        showPlaceholder(true);
    }

    @Override
    public void onMusicServiceTaskCancelled(int reference) {
    }

    @Override
    public void onMusicServiceTaskCompleted(int reference) {
        mCompleted = true;
        mAdapter.notifyDataSetChanged();
        mListView.requestLayout();
        // Channels without playlists get no shelf, so this check uses the channel count, not the
        // shelf count; a page whose channels all have zero playlists shows no shelves and no
        // placeholder.
        if (mChannels == null || mChannels.size() == 0) {
            showPlaceholder(false);
        } else {
            hidePlaceholder();
        }
    }

    @Override
    public void onMusicServiceNoMoreData(int reference) {
    }

    private void loadShelves(ArrayList<Channel> channels) {
        // Skips the copy when the argument is mChannels itself, since clearing first would also
        // empty the source list.
        if (channels != mChannels) {
            mChannels.clear();
            mChannels.addAll(channels);
        }
        for (final Channel channel : channels) {
            // Channels with 3, 0 and 5 playlists give two shelves; the channel with zero playlists
            // is skipped.
            if (channel.getPlaylistsCount() > 0) {

                final ChannelPlaylistsShelf2 shelf = new ChannelPlaylistsShelf2(mContext, channel, new PlaylistsShelf.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource dataSource, Playlist item) {
                        ChannelShelvesPage.this.mDelegate.onClick(dataSource, item, false);
                    }

                    @Override
                    public int getNumberOfItems() {
                        return channel.getPlaylistsCount();
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType requiredDataType) {
                        ChannelShelvesPage.this.mDelegate.onSeeAll(type, dataSource, requiredDataType, channel);
                    }
                }, new AuxButtonDelegate() {
                    @Override
                    public void onAuxButtonClicked(Channel item, AbstractGridAndListViewAdapter.EAuxButtonType type) {
                        if (type == AbstractGridAndListViewAdapter.EAuxButtonType.FOLLOW) {
                            ChannelShelvesPage.this.mDelegate.onToggleFollowState(item);
                        }
                    }});

                mAdapter.mShelves.add(shelf);
                // Each shelf is started as soon as it is created, with the page's arguments
                // instead of any saved state.
                shelf.onStarted(getArguments());
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each shelf is destroyed before the list is emptied, and the adapter is notified so the list
     * view drops their rows.
     */
    private final void destroyShelves() {
        if (mAdapter != null && mAdapter.mShelves != null) {
            for (final AbstractShelf<?, ?> shelf : mAdapter.mShelves) {
                shelf.onDestroy();
            }
            mAdapter.mShelves.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOperationResultReceived(UserDataAPI.OperationResult result) {
        switch (result.mTarget) {
            case SYNC:
                // Only sync results for followed items redraw the list. Redrawing recycles each
                // shelf, and ChannelPlaylistsShelf2 reads its follow state again during recycle.
                switch (((UserDataAPI.SynOperationResult) result).mSyncTarget) {
                    case FOLLOWED:
                        mAdapter.notifyDataSetChanged();
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void showPlaceholder(boolean loading) {
        if (mListPlaceholderView != null) {
            int imageResourceId;
            int placeholderStringId;
            if (loading) {
                imageResourceId = R.attr.bsib_mobile_blank_slate_loading_icon;
                placeholderStringId = R.string.lbl_loading_msg;
            } else {
                imageResourceId = R.attr.bsib_mobile_blank_slate_channels_icon;
                placeholderStringId = R.string.lbl_channels_blank_slate_msg;
            }
            // The theme attribute is resolved to a drawable resource id, with 0 when the theme
            // does not define it. The array is recycled once it has been read.
            final TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{imageResourceId});
            mListPlaceholderView.setIconResourceId(typedArray.getResourceId(0, 0));
            mListPlaceholderView.setText(mContext.getString(placeholderStringId));
            typedArray.recycle();
            mListPlaceholderView.setVisibility(View.VISIBLE);
        }
    }

    public void hidePlaceholder() {
        if (mListPlaceholderView != null) {
            mListPlaceholderView.setVisibility(View.GONE);
        }
    }

    public static class ListAdapter extends BaseAdapter {

        /**
         * One row per shelf, in channel order; each shelf's recycle returns the row view itself.
         */
        private final ArrayList<AbstractShelf<?, ?>> mShelves = new ArrayList<AbstractShelf<?, ?>>();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mShelves.get(position).recycle(parent.getContext());
        }

        @Override
        public int getViewTypeCount() {
            // At least one view type is reported, because Android list views reject a count below
            // one, which would otherwise happen with no shelves.
            return Math.max(mShelves.size(), 1);
        }

        @Override
        public int getItemViewType(int position) {
            return mShelves.size() > 0 ? position-1 : 0;
        }

        @Override
        public int getCount() {
            return mShelves.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    /**
     * Shelves report aux button clicks through this interface, and the page forwards only FOLLOW
     * clicks to its delegate as a follow toggle.
     */
    public interface AuxButtonDelegate {
        void onAuxButtonClicked(Channel item, AbstractGridAndListViewAdapter.EAuxButtonType type);
    }

}
