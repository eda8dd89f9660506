/*
 * Header for the genre details page. It inflates a layout containing a wide-banner view. On start
 * it finds that view in each inner holder, registers itself as the banner click listener, and
 * starts the view with the GENRE source, the genre and the width. Stop and destroy reach the same
 * banner views after the base header. Banner clicks reach the delegate only when it implements
 * this Delegate, and the holders bind nothing.
 */
package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.banners.views.WideBannerMultipleViews;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;

import pt.sapo.mobile.android.musicbox.R;

public class GenreDetailsHeader extends TrackSetDetailsHeader<Genre, GenreDetailsHeader.Header> implements WideBannerMultipleViews.OnBannerClickListener{
	/**
	 * Adds the banner callback on top of the full header delegate; onClick casts to this type
	 * before calling it.
	 */
	public static interface Delegate extends TrackSetDetailsHeader.FullDelegate<Genre>{
		public void onBannerClicked(Banner banner);
	}
	
    public static class Header extends TrackSetDetailsHeaderViewHolder<Genre>{


        public static interface OnClickListener{
            public void onCoverClicked();
        }
    
        public Header(View view, OnClickListener listener){
            super(view, 0);
        }
    
        @Override
        public void recycle(Context context, Genre data) {
            // do nothing
        }
    }

    public GenreDetailsHeader (Context context, short numberOfShares, Genre data, Delegate delegate, int width, boolean offline){
        super(context, data, numberOfShares, delegate, width, offline);

        // Apply data
        for(Header holder: mInnerViewHolders){
        	holder.recycle(context, data);
        }
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.relative_layout_genre_details, null);
    }

    @Override
    protected Header getNewInnerViewHolder(View view) {
        return new Header(view, new Header.OnClickListener() {
            @Override
            public void onCoverClicked() {
                // Not used
            }
        });
    }

    @Override
    public void onStarted(Bundle savedInstance) {
        WideBannerMultipleViews bannersView;
        for(Header holder: mInnerViewHolders){
        	// Each holder's view is cast to ViewGroup and must contain wide_banners_view. If it
        	// does not, setOnBannerClickListener is called on null and throws.
        	bannersView =  (WideBannerMultipleViews) ((ViewGroup) holder.mView).findViewById(R.id.wide_banners_view);
        	bannersView.setOnBannerClickListener(this);
        	bannersView.onStarted(savedInstance, MusicObject.DataSource.GENRE, mData, mWidth);
        }
        
        // Banners are started before the base header. Stop and destroy reverse this, running the
        // base class first and then the banners.
        super.onStarted(savedInstance);
    }

    @Override
    public void onStop(Bundle outState) {
        super.onStop(outState);
        for(Header holder: mInnerViewHolders){
        	((WideBannerMultipleViews) ((ViewGroup) holder.mView).findViewById(R.id.wide_banners_view)).onStopped(outState);
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for(Header holder: mInnerViewHolders){
        	((WideBannerMultipleViews) ((ViewGroup) holder.mView).findViewById(R.id.wide_banners_view)).onDestroyed();
    	}
    }
    
    @Override
    public void onClick(Banner banner) {
    	// mDelegate is held as the base delegate type, so a click is dropped when the delegate is
    	// not a GenreDetailsHeader.Delegate.
    	if(mDelegate != null && mDelegate instanceof GenreDetailsHeader.Delegate){
    		((GenreDetailsHeader.Delegate)mDelegate).onBannerClicked(banner);
    	}
    }
}
