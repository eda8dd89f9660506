/*
 * Channel playlists shelf with its own header: the title shows the channel's name and a follow
 * button is made visible. A follow click is reported to the page through the aux button delegate,
 * and the button flips its selected state at once without waiting for the service. recycle later
 * resets that state from MusicService, so a reused shelf shows the stored follow state. Playlist
 * pages load through MusicService.getPlaylists for the channel, as in ChannelPlaylistsShelf.
 */
package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelf;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.widgets.NinePatchButton;

import pt.sapo.mobile.android.musicbox.R;

public class ChannelPlaylistsShelf2 extends PlaylistsShelf {

    private Channel mChannel = null;
    private final NinePatchButton mFollowButton;

    public ChannelPlaylistsShelf2(Context context, final Channel channel, Delegate delegate, final ChannelShelvesPage.AuxButtonDelegate auxButtonDelegate) {
        super(context, MusicObject.DataSource.CHANNEL, MusicObject.DataType.ALL, channel.getPlaylistsCount(), delegate);
        // This is assigned before the header code below, which reads the channel name.
        mChannel = channel;

        // Set channel title
        final ViewGroup headerLayout = (ViewGroup) findViewById(R.id.shelf_header_layout);
        final TextView textViewShelfTitle = (TextView) headerLayout.findViewById(R.id.text_view_title);
        textViewShelfTitle.setText(mChannel.getName());

        // Follow Button
        mFollowButton = (NinePatchButton) findViewById(R.id.nine_patch_button_follow);
        mFollowButton.setVisibility(View.VISIBLE);
        // Keeps the button's selected look independent of the header's state, so it can show
        // followed while the header does not.
        mFollowButton.setDuplicateParentStateEnabled(false);
        mFollowButton.setSelected(MusicService.isFollowed(mChannel));
        mFollowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                auxButtonDelegate.onAuxButtonClicked(channel, AbstractGridAndListViewAdapter.EAuxButtonType.FOLLOW);
                // The button is flipped locally right after delegating, and the value is read
                // again from MusicService on the next recycle.
                mFollowButton.setSelected(!mFollowButton.isSelected());
                mFollowButton.invalidate();
                ((CoversShelfAdapter) mAdapter).notifyDataSetChanged();
            }
        });

    }

    @Override
    public AbstractShelf<Playlist, CoversShelfAdapter<Playlist>> recycle(Context context) {
        final AbstractShelf<Playlist, CoversShelfAdapter<Playlist>> view = super.recycle(context);
        // Runs after the parent recycle so the follow state read here is the last one applied to
        // the reused view.
        mFollowButton.setSelected(MusicService.isFollowed(mChannel));
        return view;
    }

    @Override
    protected boolean onPerformRequest(int[] range, int requestId, int reference) {
        return MusicService.getPlaylists(this, mChannel, range, requestId, reference);
    }

    @Override
    public int getViewTypeForAdapter() {
        return AbstractShelf.SHELF_CHANNEL_PLAYLISTS_VIEW_TYPE;
    }

    @Override
    public String getTitle(Resources res) {
        // Falls back to the parent's title while no channel is set.
        return mChannel != null ? mChannel.getName() : super.getTitle(res);
    }

}
