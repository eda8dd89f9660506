package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA;

import pt.sapo.mobile.android.musicbox.R;

/**
 * A details fragment that allows the user to interact with a channel's data.
 */
public class ChannelDetailsFragment extends TrackSetDetailsFragment<Channel, ChannelDetailsHeader.Header>
{
    // the page instance to be managed
    private ChannelDetailsPage mChannelDetailsPage = null;

    /**
     * Creates a new channel fragment with the information presented.
     *
     * @return a new channel fragment
     */
    public static final ChannelDetailsFragment newInstance(final Channel data, final boolean reload)
    {
        // The channel is stored under the Channel class's simple name, the same key
        // getDataFromArguments reads. "forceSquareImage" is left unset, so it reads as false
        // later.
        return (ChannelDetailsFragment) ((ChannelDetailsFragment) new ChannelDetailsFragment()
                .addArgument(Channel.class.getSimpleName(), data)).addArgument("reload", reload);
    }

    /**
     * Creates a new channel fragment with the information presented.
     *
     * @return a new channel fragment
     */
    public static final ChannelDetailsFragment newInstance(final Channel data, final boolean reload, final boolean forceSquareImage)
    {
        // The "forceSquareImage" key set here is read back when the header is built.
        return (ChannelDetailsFragment) ((ChannelDetailsFragment) ((ChannelDetailsFragment) new ChannelDetailsFragment()
                .addArgument(Channel.class.getSimpleName(), data)).addArgument("reload", reload))
                .addArgument("forceSquareImage", forceSquareImage);
    }

    /**
     * Over to provide a valid fragment title.
     *
     * @return the fragment's title
     */
    @Override
    public String getPageTitle(final Resources rs)
    {
        // An empty title is shown until the channel is available.
        return mData != null ? mData.getName() : "";
    }

    /**
     * Over to provide a valid fragment subtitle.
     *
     * @return the fragment's subtitle
     */
    @Override
    public String getPageSubtitle(final Resources rs)
    {
        return null;
    }

    /**
     * Over to provide for a valid array of required MenuOptions (or null if none is required).
     *
     * @return null, since no menu option is required.
     */
    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        return null;
    }

    /**
     * Overridden to get the current channel for this fragment.
     *
     * @param b to be of the arguments as specified by the creator of this fragment
     * @return this fragment's channel
     */
    @Override
    protected Channel getDataFromArguments(final Bundle b) {
        // The argument is read by the same key newInstance writes it under.
        return (Channel) b.getSerializable(Channel.class.getSimpleName());
    }

    /**
     * Overridden to provide the class from which analytics data file will the content be mapped.
     *
     * @return null, since channel do not have summary data associated
     */
    @Override
    protected Class<? extends SummaryObject> getSummaryObjectClass() {
        return null;
    }

    /**
     * Overridden to provide the header for this fragment.
     *
     * @return the header for this fragment
     */
    @Override
    protected TrackSetDetailsHeader<Channel, ChannelDetailsHeader.Header> getNewTrackSetDetailsHeader(final Context context, final Bundle args)
    {
        // The theme's placeholder width is used when the cover is not shown wide.
        final TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.details_cover_placeholder_width});
        // Falls back to 0 when the theme does not define the attribute.
        final int width = a.getDimensionPixelSize(0, 0);
        // A TypedArray must be recycled after use and must not be read once recycled.
        a.recycle();

        // The header can be built before mData is set, so the channel is read from the arguments
        // here.
        if (mData == null)
            mData = (Channel) getArguments().get(Channel.class.getSimpleName());

        // Missing in arguments from the two-argument newInstance, in which case it reads as false.
        final boolean isForceSquareImage = args.getBoolean("forceSquareImage");

        // The header spans the fragment's full width only when the channel has a wide image and
        // square display is not forced. Otherwise it uses the placeholder width.
        return new ChannelDetailsHeader(context, mData, (short) 2, new ChannelDetailsHeader.Delegate()
        {

            @Override
            public void onShowCover(Channel data) {}

            @Override
            public void onPlayAll(final Channel track) {}

            @Override
            public boolean onToggleFavouriteState(final Channel data)
            {
                return false;
            }

            @Override
            public boolean onToggleFollowState(Channel data)
            {
                // The follow state is changed first, so the page and header refresh below read the
                // new state.
                final boolean state = mDelegate.onToggleFollowState(data);

                if (mChannelDetailsPage != null)
                    mChannelDetailsPage.notifyDataSetChanged(getActivity());

                // Redrawing the header recomputes the follower count, which adds one while the
                // channel is followed.
                mHeader.recycle(getActivity(), mData);
                return state;
            }

            @Override
            public void onShowShareOptions(final Channel data)
            {
                mDelegate.onShowShareOptions(data,null);
            }

            @Override
            public void onShowMoreOptions(Channel channel)
            {
                mDelegate.onShowMoreOptions(channel,null);
            }

            @Override
            public void onShowMoreInfo(Channel channel)
            {
                mDelegate.onShowMoreInfo(channel);
            }
        }, (mData != null && mData.hasWideImage() && isForceSquareImage == false) ? getMaximumWidth() : width,mOffline,isForceSquareImage);
    }

    /**
     * Overridden to provide a unique instance of a TrackSetDetailsSideA sub-class.
     *
     * @return a page to handle the channel's content
     */
    @Override
    protected TrackSetDetailsPageA<Channel, ChannelDetailsHeader.Header> getNewTracksSetDetailsSideA(final Context context, final Bundle args)
    {
        if (mData == null)
            mData = (Channel) getArguments().get(Channel.class.getSimpleName());

        // The page gets the header's view only if the header already exists, otherwise it gets
        // null.
        mChannelDetailsPage = new ChannelDetailsPage(context, mData, mHeader != null ? mHeader.getView((short)0) : null, new ChannelDetailsPage.Delegate()
        {

            @Override
            public Context onChannelReloaded(final Channel channel)
            {
                // update channel
                mData = channel;

                // update header
                mHeader.recycle(getActivity(), channel);

                // update page title
                mDelegate.onUpdatePageTitle(getPageTitle(getResources()));
                return getActivity();
            }

            @Override
            public void onClick(final MusicObject.DataSource ref, final MusicObject data)
            {
                // Audio tracks are played at once, with the channel as their source. Videos and
                // all other objects go to the delegate.
                if (data instanceof Track && ((Track) data).isVideo() == false)
                    MusicService.play(mData, (Track) data, null);
                else
                    mDelegate.onClick(ref,data,mOffline);
            }

            @Override
            public void onShowMoreOptions(final Track track)
            {
                mDelegate.onShowMoreOptions(null, track);
            }

            @Override
            public void onSeeAll(final MusicObject.MusicObjectType ref, final MusicObject.DataSource origin, final MusicObject.DataType type, final MusicObject parent)
            {
                // The origin passed in is replaced, so "see all" always opens from the channel
                // source.
                mDelegate.onSeeAll(ref,MusicObject.DataSource.CHANNEL, type, parent);
            }

            @Override
            public void onShowCover(Channel data) {}

            @Override
            public boolean onToggleFavouriteState(final Channel data)
            {
                return false;
            }

            @Override
            public void onShowShareOptions(Channel data)
            {
                mDelegate.onShowShareOptions(data,null);
            }

            @Override
            public void onShowMoreOptions(Channel channel)
            {
                mDelegate.onShowMoreOptions(channel,null);
            }

            @Override
            public boolean onToggleFollowState(final Channel data)
            {
                final boolean state = mDelegate.onToggleFollowState(data);
                if (mChannelDetailsPage != null)
                    mChannelDetailsPage.notifyDataSetChanged(getActivity());

                mHeader.recycle(getActivity(), mData);
                return state;
            }

            @Override
            public void onShowMoreInfo(Channel channel)
            {
                mDelegate.onShowMoreInfo(channel);
            }
        },mOffline);
        return mChannelDetailsPage;
    }

    /**
     * Overridden to provide a valid analytics tag.
     *
     * @param tag the type of tag requested by the user
     * @return the analytics tag as requested
     */
    @Override
    protected String getAnalyticsTag(final Analytics.Tag tag)
    {
        String key = null;

        // Only the screen name is defined. Every other tag yields null.
        switch (tag)
        {
            case SCREEN_NAME:
                key = "ChannelDetails";
                break;
        }

        return key;
    }

}
