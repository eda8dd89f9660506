/*
 * Shows the recommendations screen as a track-set details view whose summary type is ForYouSummary
 * and whose arguments supply no data object. The header from getNewTrackSetDetailsHeader reports a
 * disliked track, which is forwarded to the page from getNewTracksSetDetailsSideA through the
 * shared page field. Until that page exists, a dislike does nothing. The page's delegate sends
 * clicks, per-track more-options and see-all requests on to the fragment's own mDelegate, and it
 * reads the summary back from the fragment. The fragment registers with PlayQueueAPI in onStarted
 * and unregisters in onDestroyed, so while registered, a recommendations reload restarts the page.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.ForYouSummary;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.for_you.ForYouFragmentHeader;
import com.valvoria.nmusic.ui.fragments.anchor.for_you.ForYouFragmentPage;
import com.valvoria.nmusic.ui.fragments.anchor.for_you.ForYouHeaderWidget;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA;

import pt.sapo.mobile.android.musicbox.R;

/**
 * A fragment component that displays a list of content, organized in pages,
 * from a given source.
 */
public class ForYouFragment extends TrackSetDetailsFragment<MusicObject, ForYouFragmentHeader.Header>
        implements PlayQueueAPI.RecommendationsStatusListener {

    //
    // Members
    //
    private ForYouFragmentPage mForYouFragmentPage = null;

    /***********************************************************************************************
     * Static constructors
     **********************************************************************************************/
    public static final ForYouFragment newInstance() {
        return new ForYouFragment();
    }

    /***********************************************************************************************
     * AbstractFragment implementation
     **********************************************************************************************/

    @Override
    public String getPageTitle(Resources res) {

        return res.getString(R.string.lbl_drawer_item_recommendations);
    }

    @Override
    public String getPageSubtitle(Resources res) {
        return null;
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        return null;
    }

    /***********************************************************************************************
     * TrackSetDetailsFragment implementation
     **********************************************************************************************/

    @Override
    protected Class<? extends SummaryObject> getSummaryObjectClass() {
        // The base class is given this summary type, and the page delegate's getSummary casts
        // getSummaryObject() to ForYouSummary, so that cast relies on the class returned here.
        return ForYouSummary.class;
    }

    @Override
    protected MusicObject getDataFromArguments(Bundle arguments) {
        // The bundle carries nothing this screen needs, so null is returned whatever the arguments
        // hold.
        return null;
    }

    @Override
    protected TrackSetDetailsHeader<MusicObject, ForYouFragmentHeader.Header> getNewTrackSetDetailsHeader(Context context,
                                                                                                          Bundle arguments) {
        // The page is built later from mHeader, so the dislike listener reaches it through the
        // field rather than a captured reference, and a dislike arriving before the page exists is
        // dropped by the null check.
        return new ForYouFragmentHeader(context, null, null, getMaximumWidth(),
                false, new ForYouHeaderWidget.Listener() {

            @Override
            public void OnDislikedPressed(Track object, int position) {
                if (mForYouFragmentPage != null) {
                    // The track and its position are passed on unchanged, so the page decides
                    // which row to drop.
                    mForYouFragmentPage.removeTrack(object, position);
                }
            }
        });
    }

    @Override
    protected TrackSetDetailsPageA<MusicObject, ForYouFragmentHeader.Header>
    getNewTracksSetDetailsSideA(Context context, Bundle arguments) {

        // Only onClick, onShowMoreOptions(Track), onSeeAll and getSummary do work here. The cover,
        // favourite, share, object more-options and banner callbacks are empty, and
        // onToggleFavouriteState always reports false.
        final ForYouFragmentPage.Delegate delegate = new ForYouFragmentPage.Delegate() {

            @Override
            public void onClick(MusicObject.DataSource source, MusicObject obj) {
                // mOffline is read when the click happens, not when the delegate is built, so a
                // later change to the flag is honoured.
                ForYouFragment.this.mDelegate.onClick(source, obj, mOffline);
            }

            @Override
            public void onShowCover(MusicObject obj) {
            }

            @Override
            public boolean onToggleFavouriteState(MusicObject obj) {
                return false;
            }

            @Override
            public void onShowShareOptions(MusicObject obj) {
            }

            @Override
            public void onShowMoreOptions(MusicObject obj) {
            }

            @Override
            public void onShowMoreOptions(Track track) {
                // The object argument is null and only the track is passed, as the second
                // argument.
                ForYouFragment.this.mDelegate.onShowMoreOptions(null, track);
            }

            @Override
            public void onSeeAll(MusicObject.MusicObjectType objectType,
                                 MusicObject.DataSource source, MusicObject.DataType type, MusicObject renderer) {
                ForYouFragment.this.mDelegate.onSeeAll(objectType, source, type, renderer);
            }

            @Override
            public void onBannerClicked(Banner banner) {

            }

            @Override
            public ForYouSummary getSummary() {

                return (ForYouSummary)getSummaryObject();
            }
        };

        // The page gets the header and, when one exists, the header's view at index 0. Keeping the
        // page in the field is what lets dislikes and reloads reach it afterwards.
        mForYouFragmentPage = new ForYouFragmentPage(context, getClass().getSimpleName(),
                (ForYouFragmentHeader) mHeader,
                mHeader != null ? mHeader.getView((short) 0) : null, delegate, mOffline);

        return mForYouFragmentPage;
    }

    /***********************************************************************************************
     * AbstractLifeCycleComponent implementation
     **********************************************************************************************/

    @Override
    public void onStarted(Bundle savedInstanceState) {
        // Registration happens before the base class starts and is undone in onDestroyed before
        // the base tears down, so the listener spans the whole started lifetime.
        PlayQueueAPI.register(this);
        super.onStarted(savedInstanceState);
    }

    @Override
    public void onDestroyed() {
        PlayQueueAPI.unregister(this);
        super.onDestroyed();
    }

    /***********************************************************************************************
     * Abstract methods
     **********************************************************************************************/

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        switch (tag) {
            case SCREEN_NAME:
                // Only SCREEN_NAME has a value, and any other tag falls through to null.
                return "ForYou";

            default:
                break;
        }

        return null;
    }

    /***********************************************************************************************
     * RecommendationsStatusListener implementation
     **********************************************************************************************/

    @Override
    public void onRecommendationsReloaded() {
        // A reload is applied by stopping and restarting the page. A reload that arrives before
        // the page exists is skipped, and an Exception from the stop or restart is logged.
        if (this.mForYouFragmentPage == null) {
            return;
        }
        try {
            Bundle b = new Bundle();

            // The same bundle is used for onStop and, after clearing, for onStarted, so whatever
            // the page saves while stopping is discarded rather than restored on the restart.
            this.mForYouFragmentPage.onStop(b);
            b.clear();
            this.mForYouFragmentPage.onStarted(b);
        } catch (Exception e) {
            DebugTrace.log(getClass(), e);
        }
    }
}
