/*
 * Cover shelf of one channel's videos, held as tracks. onPerformRequest asks
 * MusicService.getChannelVideos for the channel and passes only the reference, so the range and
 * request id are not forwarded. Results come back through onMusicServiceDataReceived, which
 * appends them to the adapter and redraws. A VideosShelfAdapter draws the covers with two text
 * views each, and the shelf supplies no placeholder view.
 */
package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.videos.VideosShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.nmusic.ui.fragments.shelves.views.CoversShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class ChannelVideosShelf extends CoversShelf<Track> implements MusicService.TracksContentDelegate {

    /**
     * The channel whose videos are requested; it is fixed at construction.
     */
    private final Channel mChannel;

    public ChannelVideosShelf(Context context, Channel channel, int parentDataSize, Delegate delegate) {
        super(ChannelVideosShelf.class.getSimpleName(), context, null, MusicObject.DataType.VIDEOS, parentDataSize, delegate);
        mChannel = channel;
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.lbl_shelf_videos);
    }

    @Override
    public String getButtonTitle(Resources res) {
        // The shelf button always reads "see all", regardless of how many videos arrived.
        return res.getString(R.string.lbl_shelf_see_all);
    }

    @Override
    protected boolean onPerformRequest(int[] range, int requestId, int reference) {
        return MusicService.getChannelVideos(mChannel, this, reference);
    }

    @Override
    public int getViewTypeForAdapter() {
        return AbstractShelf.SHELF_CHANNEL_VIDEOCLIPS_VIEW_TYPE;
    }

    @Override
    public MusicObject.MusicObjectType getMusicObjectType() {
        return MusicObject.MusicObjectType.TRACK;
    }

    @Override
    public AbstractPlaceholderView getPlaceholderView(Context context) {
        return null;
    }

    @Override
    protected int getNumberOfExpectedTextViews() {
        return 2;
    }

    @Override
    protected CoversShelfAdapter<Track> getNewAdapter() {
        return new VideosShelfAdapter(mInstanceName, getContext(), mDataSource);
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Track> data, int reference) {
        ((CoversShelfAdapter<Track>) mAdapter).add(data);
        // Appending means each delivered batch adds to the covers already shown instead of
        // replacing them.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Narrows the shelf delegate to tracks without adding any methods.
     */
    public interface Delegate extends AbstractShelf.Delegate<Track> {
    }

}
