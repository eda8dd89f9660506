/*
 * Favourites screen built on the track-set details base, with no header and no summary object; its
 * content is a FavouritesFragmentPage. The page delegate plays audio tracks directly through
 * MusicService. It passes videos, other objects, more-options and see-all requests to mDelegate,
 * ignores cover and share requests, and always refuses favourite toggling. On detach it clears the
 * support Fragment's private child fragment manager through reflection.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.favourites.FavouritesFragmentPage;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA;

import java.lang.reflect.Field;

import pt.sapo.mobile.android.musicbox.R;

public class FavouritesFragment extends TrackSetDetailsFragment<MusicObject, FavouritesFragmentPage.DummyHeader> {

    // ========================================================================
    // FavouritesFragment
    // ========================================================================
    public static FavouritesFragment newInstance(final MusicObject.MusicObjectType type) {
        return new FavouritesFragment();
    }

    // ========================================================================
    // MusicFragment
    // ========================================================================
    @Override
    public String getPageTitle(final Resources resources) {
        return resources.getString(R.string.lbl_drawer_item_favourites);
    }

    @Override
    public String getPageSubtitle(final Resources resources) {
        return null;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        /**
         * Clear the child fragment manager so a detached fragment doesn't keep the old one
         */
        try {
            // The field is looked up by name on the support Fragment class. If it isn't there or
            // can't be set, the exception is caught and the fragment is left as it was.
            final Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, (Object)null);
        } catch (final NoSuchFieldException e) {
            /* Do nothing */
        } catch (final IllegalAccessException e) {
            /* Do nothing */
        }
    }

    // ========================================================================
    // TrackSetDetailsFragment
    // ========================================================================
    @Override
    protected MusicObject getDataFromArguments(final Bundle arguments) {
        // No data object is read from the arguments.
        return null;
    }

    @Override
    protected Class<? extends SummaryObject> getSummaryObjectClass() {
        return null;
    }

    @Override
    protected TrackSetDetailsHeader getNewTrackSetDetailsHeader(final Context context, final Bundle arguments) {
        // No header is built for this screen.
        return null;
    }

    @Override
    protected TrackSetDetailsPageA getNewTracksSetDetailsSideA(final Context context, final Bundle arguments) {
        // mData and OfflineController.isOffline() are read once, when the page is created.
        return new FavouritesFragmentPage(context, "FavouritesFragmentPage", mData, new FavouritesFragmentPage.Delegate() {
            @Override
            public void onShowCover(final MusicObject musicObject) {
                // Do nothing
            }

            @Override
            public boolean onToggleFavouriteState(final MusicObject musicObject) {                
                return false;   // Never allowing user to toggle the state of Favourites content (from Favourites menu)
            }

            @Override
            public void onShowShareOptions(final MusicObject musicObject) {
                // Do nothing
            }

            @Override
            public void onShowMoreOptions(final MusicObject musicObject) {
                // Do nothing
            }

            @Override
            public void onClick(final MusicObject.DataSource dataSource, final MusicObject musicObject) {

                // Play only if not a video
                if (musicObject instanceof Track && !((Track)musicObject).isVideo()) {
                    MusicService.play(null, dataSource, MusicObject.DataType.ALL, null, (Track)musicObject);
                } else {
                    mDelegate.onClick(dataSource, musicObject, mOffline);
                }
            }

            @Override
            public void onShowMoreOptions(final Track track) {
                // Passes mData as the context object for the track's more options.
                mDelegate.onShowMoreOptions(mData, track);
            }

            @Override
            public void onSeeAll(final MusicObject.MusicObjectType musicObjectType, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType, final MusicObject parent) {
                mDelegate.onSeeAll(musicObjectType, dataSource, dataType, parent);
            }
        }, null, OfflineController.isOffline());
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        return null;
    }
    
    // ========================================================================
    // Analytics
    // ========================================================================
    @Override
    protected String getAnalyticsTag(final Analytics.Tag tag) {

        String tagValue = null;
        
        switch (tag) {
            case SCREEN_NAME:
                // Other tags return null.
                tagValue = "Favourites";
                break;
            default:
                break;
        }
        
        return tagValue;
    }
}
