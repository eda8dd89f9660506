package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valvoria.common.services.music.Channel;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Compact header shown while the channel page scrolls, built on the same view holder as the full
 * channel header.
 */
public class ChannelDetailsFloatingHeader extends TrackSetDetailsHeader<Channel, ChannelDetailsFloatingHeader.Header>
{

    // the delegate to use
    public interface Delegate extends ChannelDetailsHeader.Delegate
    {}

    // the view to hold the header's content
    public static class Header extends ChannelDetailsHeader.Header
    {
        /**
         * Creates an a view holder object.
         *
         * @param data to be of the content
         * @param view        to be of the header
         * @param delegate        to be receiving user actions
         * @param maxWidth        the view's max width
         */
        public Header(final Channel data, final View view, final Delegate delegate, final int maxWidth)
        {
            // The floating header always uses the wide layout.
            super(data, view, delegate, maxWidth, true);
        }
    }

    /**
     * Creates a new header
     *
     * @param context        to be used
     * @param data        to be of the content
     * @param numberOfShares   the number of shares
     * @param delegate        to be receiving user actions
     * @param offline to be flagging if app is in offline mode or not
     */
    public ChannelDetailsFloatingHeader(final Context context,final Channel data, final short numberOfShares,
                                        final ChannelDetailsFloatingHeader.Delegate delegate, final boolean offline)
    {
        // A width of 0 is passed, so the header's width comes from its layout rather than a
        // placeholder size.
        super(context, data, numberOfShares,delegate,0,offline);
    }

    @Override
    protected View inflate(final Context context)
    {
        // With no parent, layout params declared on the root element of this layout are not
        // applied.
        return LayoutInflater.from(context).inflate(R.layout.artist_channel_details_floating_header_view, null);
    }

    @Override
    protected ChannelDetailsFloatingHeader.Header getNewInnerViewHolder(final View view)
    {
        return new ChannelDetailsFloatingHeader.Header(mData, view, (ChannelDetailsFloatingHeader.Delegate) mDelegate,mWidth);
    }

}
