/*
 * Playlists shelf bound to one channel: the expected total comes from the channel's playlist
 * count, and each page request forwards its range, request id and reference to
 * MusicService.getPlaylists for that channel. It reports the same adapter view type as
 * ChannelPlaylistsShelf2.
 */
package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelf;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;

public class ChannelPlaylistsShelf extends PlaylistsShelf {

    private Channel mChannel = null;

    public ChannelPlaylistsShelf(Context context, Channel channel, Delegate delegate) {
        super(context, MusicObject.DataSource.CHANNEL, MusicObject.DataType.ALL, channel.getPlaylistsCount(), delegate);
        mChannel = channel;
    }

    @Override
    protected boolean onPerformRequest(int[] range, int requestId, int reference) {
        return MusicService.getPlaylists(this, mChannel, range, requestId, reference);
    }

    @Override
    public int getViewTypeForAdapter() {
        return AbstractShelf.SHELF_CHANNEL_PLAYLISTS_VIEW_TYPE;
    }

}
