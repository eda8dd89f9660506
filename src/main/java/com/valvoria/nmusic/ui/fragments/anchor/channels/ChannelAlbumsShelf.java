package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelf;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;

/**
 * Implementation of an albums shelf used in a channel page.
 */
public class ChannelAlbumsShelf extends AlbumsShelf
{

    // the channel
    private Channel mChannel = null;

    /**
     * Creates a new channel's albums shelf.
     *
     * @param context to be used
     * @param channel to be of the channel that owns the content (cannot be null)
     * @param delegate to be used for listening user actions or user feedback (may be null)
     */
    public ChannelAlbumsShelf(Context context, Channel channel, final AlbumsShelfAbstract.Delegate delegate)
    {
        // The shelf's total is taken from the channel's album count once, at construction, so a
        // null channel throws here.
        super(context, MusicObject.DataSource.CHANNEL, MusicObject.DataType.ALL, channel.getAlbumsCount(), delegate);
        // Kept so every later page request is made for this same channel.
        mChannel = channel;
    }

    @Override
    protected boolean onPerformRequest(int[] offsets, int limit, int reference)
    {
        // Offsets and limit pass through unchanged, and results are delivered back to this shelf.
        return MusicService.getAlbums(this, mChannel, offsets, limit, reference);
    }

    @Override
    public int getViewTypeForAdapter() {
        // The adapter uses this value to tell this shelf's rows apart from other row types.
        return AbstractShelf.SHELF_CHANNEL_ALBUMS_VIEW_TYPE;
    }

}
