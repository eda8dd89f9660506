/*
 * Shows a genre's details. The genre travels in the fragment arguments under Genre's simple class
 * name, and the header and side-A page builders both read it from there when mData is still null.
 * The header only acts on banner clicks, which go to the fragment delegate as GENRE clicks with
 * offline false. The page forwards item clicks, track options and see-all requests, with see-all
 * always sent with the GENRE source. The page title is the genre name, and subtitle, menu options
 * and summary class are all null.
 */
package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA;

public class GenreDetailsFragment extends TrackSetDetailsFragment<Genre, GenreDetailsHeader.Header> {
    // **********************************************************************************************
    // FACTORY METHODS
    // **********************************************************************************************

    public final static GenreDetailsFragment newInstance(Genre data){
        // The argument key must match the one used by getDataFromArguments and by the fallbacks in
        // both builders.
        return (GenreDetailsFragment)(new GenreDetailsFragment().addArgument(Genre.class.getSimpleName(), data));
    }

    @Override
    public String getPageTitle(Resources resources) {
        // Needs mData to be set already; a null genre throws here.
        return mData.getName();
    }

    @Override
    public String getPageSubtitle(Resources resources) {
        return null;
    }


    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        return null;
    }

    @Override
    protected Genre getDataFromArguments(Bundle savedInstanceState) {
        // Reads from the bundle passed in, using the same key newInstance writes.
        return (Genre)savedInstanceState.getSerializable(Genre.class.getSimpleName());
    }

    @Override
    protected Class<? extends SummaryObject> getSummaryObjectClass() {
        return null;
    }

    @Override
    protected TrackSetDetailsHeader<Genre, GenreDetailsHeader.Header> getNewTrackSetDetailsHeader (Context context, Bundle savedInstanceState){
        // Either builder can fill mData from the arguments first, and both use the same key, so
        // the order they run in does not matter.
        if(mData == null) {
            mData = (Genre) getArguments().get(Genre.class.getSimpleName());
        }
        // Passes 1 as numberOfShares. Of the delegate callbacks, only the banner click does
        // anything.
        return new GenreDetailsHeader (context, (short) 1, mData, new GenreDetailsHeader.Delegate() {

            @Override
            public void onShowCover(Genre data) {
                // Not used
            }

            @Override
            public void onPlayAll(Genre data) {
                // Not used
            }

            @Override
            public boolean onToggleFavouriteState(Genre data) {
                // Not used
                return false;
            }

            @Override
            public void onShowShareOptions(Genre data) {
                // Not used
            }

            @Override
            public void onShowMoreOptions(Genre data) {
                // Not used
            }

            @Override
            public void onBannerClicked(Banner banner) {
                // Banner clicks pass false for offline regardless of mOffline.
                GenreDetailsFragment.this.mDelegate.onClick(MusicObject.DataSource.GENRE, banner, false);
            }
        }, getMaximumWidth(), mOffline);
    }

    @Override
    protected TrackSetDetailsPageA<Genre, GenreDetailsHeader.Header> getNewTracksSetDetailsSideA(Context context, Bundle savedInstanceState) {
        if(mData == null) {
            mData = (Genre) getArguments().get(Genre.class.getSimpleName());
        }
        // The page receives the header frame and, when a header exists, the header's view at index
        // 0. It receives null when mHeader is not yet set.
        return new GenreDetailsPage(context, mData, mHeader, mHeader != null ? mHeader.getView((short) 0) : null, new GenreDetailsPage.Delegate() {
            @Override
            public void onClick(MusicObject.DataSource dataSource, MusicObject data) {
                mDelegate.onClick(dataSource, data, mOffline);
            }

            @Override
            public void onShowMoreOptions(Track track) {
                mDelegate.onShowMoreOptions(null, track);
            }

            @Override

            public void onSeeAll(
					MusicObject.MusicObjectType type, MusicObject.DataSource dataSource,
					MusicObject.DataType dataType, MusicObject parent) {
            	// The data source from the page is replaced with GENRE, while type, data type and
            	// parent are passed through.
            	mDelegate.onSeeAll(type, MusicObject.DataSource.GENRE, dataType, parent);
			}

            @Override
            public void onShowCover(Genre data) {
                // Not used
            }

            @Override
            public boolean onToggleFavouriteState(Genre data) {
                // Not used
                return false;
            }

            @Override
            public void onShowShareOptions(Genre data) {
                // Not used
            }

            @Override
            public void onShowMoreOptions(Genre data) {
                // Not used
            }
        }, mOffline);
    }
    
    @Override
	protected String getAnalyticsTag(Analytics.Tag tag) {
    	String ret;
    	// Only SCREEN_NAME yields a tag; every other tag returns null.
    	switch (tag) {
		case SCREEN_NAME:
			ret = "GenreDetails";
			break;
		default:
			ret = null;
			break;
		}
    	return ret;
	}
}
