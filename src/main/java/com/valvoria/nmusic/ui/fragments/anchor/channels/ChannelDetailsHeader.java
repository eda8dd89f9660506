package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;
import android.view.View;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.artist_channel_common.ArtistOrChannelDetailsHeader;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.HeaderButton;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Full-size channel header. The artist-only controls are hidden and the cover is chosen by layout.
 */
public class ChannelDetailsHeader extends ArtistOrChannelDetailsHeader<Channel, ChannelDetailsHeader.Header>
{
    // the delegate to use
    public interface Delegate extends ArtistOrChannelDetailsHeader.Delegate<Channel>
    {}

    // the view to hold the header's content
    public static class Header extends ArtistOrChannelDetailsHeader.Header<Channel>
    {
        /**
         * Creates an a view holder object.
         *
         * @param data to be of the content
         * @param view        to be of the header
         * @param delegate        to be receiving user actions
         * @param maxWidth        the view's max width
         */
        public Header(final Channel data, final View view, final Delegate delegate, final int maxWidth, final boolean wideLayout)
        {
            // Wide layout means the channel banner is shown instead of the square cover.
            super(data, view, delegate, maxWidth,wideLayout);

            // only available for artists
            final HeaderButton button = (HeaderButton) mView.findViewById(R.id.header_button_live_radio);
            // The live radio button is hidden for channels. Its listener is still wired to the
            // delegate's play-all.
            button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onPlayAll(mData);
                }
            });

            // Channels cannot be favourited, which matches isFavourite always returning false.
            mHeaderButtonFavourite.setVisibility(View.GONE);
        }

        /**
         * Over to re-process this view content, to fit a new channel layout.
         *
         * @param context to be used
         * @param data to be the content to set
         */
        @Override
        public void recycle(final Context context, final Channel data)
        {
            super.recycle(context,data);

            // load cover
            if (mData != null && mCachedImageViewCover != null) {

                // Wide layout loads the banner URL with the banner sizes. Otherwise the square
                // cover is loaded with the cover sizes. Nothing is loaded when there is no channel
                // or no image view.
                if (mWideLayout)
                    mCachedImageViewCover.load(MusicService.getWideImageBaseURL(mData), mWideCoverPlaceholderDrawableId, CachedImageView.AVAILABLE_CHANNEL_BANNERS_SIZES);
                else
                    mCachedImageViewCover.load(MusicService.getCoverBaseURL(mData), mCoverPlaceHolderDrawableId, CachedImageView.AVAILABLE_COVERS_SIZES);
            }
        }

        /**
         * Overridden to provide the number of followers for the content.
         *
         * @return the fragment's number of followers
         */
        @Override
        public int getNumberOfFollowers()
        {
            // The local follow adds one to the stored count. For example, 41 stored followers
            // while followed shows 42.
            int count = mData.getNumberOfFollowers();
            if (isFollowed(mData))
                count++;

            return count;
        }

        @Override
        public boolean isFollowed(final Channel data)
        {
            return MusicService.isFollowed(data);
        }

        @Override
        public boolean isFavourite(final Channel data)
        {
            return false;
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
    public ChannelDetailsHeader(final Context context, final Channel data,final short numberOfShares, final ChannelDetailsHeader.Delegate delegate,
                                final int width, final boolean offline, final boolean forceSquareImage)
    {
        super(context, data, numberOfShares, delegate,width,offline,forceSquareImage);
    }

    @Override
    protected ChannelDetailsHeader.Header getNewInnerViewHolder(final View view)
    {
        // Wide only when the header is wide and square display is not forced.
        return new ChannelDetailsHeader.Header(mData, view, (ChannelDetailsHeader.Delegate) mDelegate, mWidth, mWideLayout && mForceSquareImage == false);
    }

}
