/*
 * Header for the hot screen, whose inner view holders each contain a wide-banner view. It starts,
 * stops, destroys and refreshes those banner views in step with its own lifecycle, and passes
 * banner clicks to the delegate's onBannerClicked. onStarted sets the banners up before the base
 * class starts, while onStop and onDestroy let the base class act first. The inner Header holder
 * shows no data of its own.
 */
package com.valvoria.nmusic.ui.fragments.anchor.hot;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.banners.views.WideBannerMultipleViews;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;

import pt.sapo.mobile.android.musicbox.R;

@SuppressWarnings("unchecked")
public class HotFragmentHeader extends TrackSetDetailsHeader<MusicObject, TrackSetDetailsHeaderViewHolder<MusicObject>> implements WideBannerMultipleViews.OnBannerClickListener {
    public HotFragmentHeader(Context context, MusicObject object, short num,
                             HotFragmentHeader.Delegate delegate, int width, boolean isOfflineActive) {
        // The delegate must implement HotFragmentHeader.Delegate, because banner clicks cast it to
        // that type.
        super(context, object, num, delegate, width, isOfflineActive);
    }

    @Override
    protected View inflate(Context context) {
        // Inflated with no parent, so no layout params come from a parent view.
        return LayoutInflater.from(context).inflate(R.layout.wide_banners_multiple_views, null);
    }

    @Override
    protected Header getNewInnerViewHolder(View view) {
        // The listener is empty, and Header's constructor does not keep it.
        return new Header(view, new Header.OnClickListener() {
            @Override
            public void onClick(MusicObject entry) {
            }
        });
    }

    @Override
    public void onStarted(Bundle savedInstanceState) {
        // As each wide banner scroll view contains a refresh control, set them up
        for (TrackSetDetailsHeaderViewHolder<MusicObject> viewHolder : mInnerViewHolders) {
            // Each holder's banner view is looked up by id inside that holder's view.
            WideBannerMultipleViews wideBannersScrollView = ((WideBannerMultipleViews) viewHolder.mView.findViewById(R.id.wide_banners_multiple_views));

            // Set object that handles banner clicks
            wideBannersScrollView.setOnBannerClickListener(this);

            // Banners load from the HOT source and use the header width given at construction.
            wideBannersScrollView.onStarted(savedInstanceState, MusicObject.DataSource.HOT, null, mWidth);
        }

        // The base start runs only after every banner view has its click listener and has been
        // started.
        super.onStarted(savedInstanceState);
    }

    @Override
    public void onStop(Bundle outState) {
        // The base stop runs first. Then each holder's view is cast directly and stopped with the
        // out-state bundle, so that view must itself be a WideBannerMultipleViews.
        super.onStop(outState);

        // Stop wide banners
        for (TrackSetDetailsHeaderViewHolder<MusicObject> viewHolder : mInnerViewHolders)
            ((WideBannerMultipleViews) viewHolder.mView).onStopped(outState);
    }

    @Override
    public void onDestroy() {
        // The base teardown runs first, then each holder's banner view is destroyed by the same
        // direct cast.
        super.onDestroy();

        // Stop wide banners
        for (TrackSetDetailsHeaderViewHolder<MusicObject> viewHolder : mInnerViewHolders)
            ((WideBannerMultipleViews) viewHolder.mView).onDestroyed();
    }

    // WideBannerMultipleViews.OnBannerClickListener
    @Override
    public void onClick(Banner banner) {
        ((HotFragmentHeader.Delegate) mDelegate).onBannerClicked(banner);
    }

    /*
	 * Call this after the data has been updated to notify listeners of new updates
	 */
    public final void notifyDataSetChanged() {
        // Iterate through each inner viewholder
        for (TrackSetDetailsHeaderViewHolder<MusicObject> viewHolder : mInnerViewHolders) {
            // Get wide banners
            WideBannerMultipleViews wideBannersScrollView = ((WideBannerMultipleViews)
                    viewHolder.mView.findViewById(R.id.wide_banners_multiple_views));

            // Force a data set change
            wideBannersScrollView.notifyDataSetChanged();
        }
    }

    /**
     * A holder with no data binding: the base class receives 0 and recycle does nothing.
     */
    public static class Header extends TrackSetDetailsHeaderViewHolder<MusicObject> {
        public interface OnClickListener {
            void onClick(MusicObject entry);
        }

        public Header(View parent, OnClickListener onClickListener) {
            super(parent, 0);
        }

        @Override
        public void recycle(Context context, MusicObject data) {

        }
    }

    public interface Delegate extends TrackSetDetailsHeader.FullDelegate<MusicObject> {
        /**
         * Receives the banner that was tapped in any of the header's banner views.
         */
        void onBannerClicked(Banner banner);
    }
}
