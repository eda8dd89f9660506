/*
 * Provides the shared header for album and playlist detail screens. The base class creates the
 * view through inflate, which loads the layout registered with AndroidLayoutLoader. The inner
 * Header holder then binds that view. Each button listener reads the mutable mData field at click
 * time and forwards to the delegate. When recycle swaps in new data, later clicks act on the new
 * item without rebinding any listener. Offline mode hides and disables the favourite, share and
 * more-options buttons. The favourite flag is refreshed from MusicService whenever a new data
 * object is attached.
 */
package com.valvoria.nmusic.ui.fragments.anchor.album_playlist_common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.HeaderButton;

import pt.sapo.mobile.android.musicbox.R;

/**
 * D is the music object shown, and H is the view holder type the base header creates for it.
 */
public abstract class AlbumOrPlaylistDetailsHeader<D extends MusicObject, H extends AlbumOrPlaylistDetailsHeader.Header<D>>
    extends TrackSetDetailsHeader<D, H>
{
    /**
     * Adds nothing to FullDelegate; it gives album and playlist headers a named delegate type to
     * extend.
     */
    public static interface Delegate<D extends MusicObject> extends TrackSetDetailsHeader.FullDelegate<D>
    {
    }

    public static abstract class Header<D extends MusicObject> extends TrackSetDetailsHeaderViewHolder<D>
    {
        /**
         * Mutable so recycle can replace it; every click listener below dereferences this field
         * rather than the constructor argument.
         */
        protected D mData = null;
        protected boolean mOffline;
        protected final TextView mTextViewTitle;
        protected final TextView mTextViewSubtitle;
        protected final HeaderButton mHeaderButtonPlay;
        protected final HeaderButton mHeaderButtonFavourite;
        protected final HeaderButton mHeaderButtonMoreOptions;
        protected final HeaderButton mHeaderButtonEdit;
        protected final CachedImageView mHeaderView;

        /**
         * Every id looked up here must exist in the given view, because each result is cast and
         * used at once with no null check.
         */
        public Header(D data, View view, final TrackSetDetailsHeader.FullDelegate<D> delegate, boolean offline)
        {
            super(view, R.attr.mobile_details_cover_placeholder);

            mData = data;
            mOffline = offline;
            // Null data is allowed here; otherwise the object's favourite flag is overwritten with
            // MusicService's current answer, so the button state set later in recycle matches the
            // service.
            if (mData != null)
            {
            	mData.setFavourite(MusicService.isFavourite(mData));
            }

            mTextViewTitle = (TextView) mView.findViewById(R.id.text_view_title);
            mTextViewSubtitle = (TextView) mView.findViewById(R.id.text_view_subtitle);
            // The cover view and mView come from the base holder constructor above, so that call
            // must run before these lookups.
            mCachedImageViewCover.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    delegate.onShowCover(mData);
                }
            });
            mHeaderButtonPlay = (HeaderButton) mView.findViewById(R.id.header_button_play);
            mHeaderButtonPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    delegate.onPlayAll(mData);
                }
            });
            mHeaderButtonPlay.setVisibility(View.VISIBLE);

            mHeaderButtonFavourite = (HeaderButton) mView.findViewById(R.id.header_button_favourite);
            mHeaderButtonFavourite.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The button's selected state is refreshed from mData.isFavourite() only when
                    // the delegate returns true; on false the button keeps its previous look.
                    if (delegate.onToggleFavouriteState(mData))
                    {
                        mHeaderButtonFavourite.setSelected(mData.isFavourite());
                    }
                }
            });
            // Favourite, share and more-options all follow the same rule: gone and disabled when
            // offline, visible and enabled otherwise.
            mHeaderButtonFavourite.setVisibility(!mOffline ? View.VISIBLE : View.GONE);
            mHeaderButtonFavourite.setEnabled(!mOffline);

            HeaderButton headerButtonShare = (HeaderButton) mView.findViewById(R.id.header_button_share);
            headerButtonShare.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    delegate.onShowShareOptions(mData);
                }
            });
            headerButtonShare.setVisibility(mOffline ? View.GONE : View.VISIBLE);
            headerButtonShare.setEnabled(!mOffline);

            mHeaderButtonMoreOptions = (HeaderButton) mView.findViewById(R.id.header_button_more_options);
            mHeaderButtonMoreOptions.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    delegate.onShowMoreOptions(mData);
                }
            });
            mHeaderButtonMoreOptions.setVisibility(mOffline ? View.GONE : View.VISIBLE);
            mHeaderButtonMoreOptions.setEnabled(!mOffline);

            mHeaderButtonEdit = (HeaderButton) mView.findViewById(R.id.header_button_edit);
            // Hidden here whatever the offline flag; only its enabled state follows offline.
            mHeaderButtonEdit.setVisibility(View.GONE);
            mHeaderButtonEdit.setEnabled(!mOffline);

            ImageView imageViewType = (ImageView) mView.findViewById(R.id.image_view_type);
            imageViewType.setVisibility(View.GONE);

            ImageView imageViewCollaborative = (ImageView) mView.findViewById(R.id.image_view_collaborative);
            imageViewCollaborative.setVisibility(View.GONE);

            mHeaderView =
                (CachedImageView) mView.findViewById(R.id.cached_image_view_header_top_background);
            // Turns on Gaussian blur for the top background image.
            mHeaderView.setScaleApplyGaussianBlur(true);
        }

        @Override
        public void recycle(Context context, D data)
        {
            // Identity comparison: passing the same instance again skips the MusicService
            // favourite lookup and keeps the object's current flag.
            if (mData != data)
            {
                mData = data;
                if (data != null)
                {
                	mData.setFavourite(MusicService.isFavourite(mData));
                }
            }

            // With no data, both images are unloaded and the favourite button is deselected, so no
            // state from an earlier item remains visible.
            if (mData == null)
            {
                mCachedImageViewCover.unload();
                mHeaderView.unload();
                mHeaderButtonFavourite.setSelected(false);
            }
            else
            {
                // Only the cover is loaded here, from the service's base URL with the placeholder
                // and size list; the top background is not loaded in this branch.
                mCachedImageViewCover.load(MusicService.getCoverBaseURL(mData),
                    mCoverPlaceHolderDrawableId, CachedImageView.AVAILABLE_COVERS_SIZES);
                mHeaderButtonFavourite.setSelected(mData.isFavourite());
            }
        }
    }

    public AlbumOrPlaylistDetailsHeader(Context context, D data, short numberOfShares,
        Delegate<D> delegate, int width, boolean offline)
    {
        super(context, data, numberOfShares, delegate, width, offline);
    }

    /**
     * Inflated with a null parent, which is why the lint warning is suppressed; the root's layout
     * params are not resolved against any parent here.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View inflate(Context context)
    {
        // 19 is the layout id registered with AndroidLayoutLoader for this header
        return LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ALBUM_PLAYLIST_DETAILS_HEADER), null);
    }
}
