/*
 * Shows the highlights screen on top of the track-set details base. The base is given HotSummary
 * as its summary type, a header that reacts only to banner clicks, and a page that plays or
 * forwards item taps. The fragment takes no data from its arguments and offers no menu options. A
 * non-video track is played directly through MusicService with the HOT source, and any other item
 * or banner is passed to mDelegate together with the current offline mode.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.HotSummary;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.hot.HotFragmentHeader;
import com.valvoria.nmusic.ui.fragments.anchor.hot.HotFragmentPage;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA;

import pt.sapo.mobile.android.musicbox.R;

public class HotFragment extends TrackSetDetailsFragment<MusicObject, TrackSetDetailsHeaderViewHolder<MusicObject>> {

    public static final HotFragment newInstance() {

        return new HotFragment();
    }

    @Override
    public String getPageTitle(Resources resources) {

        return resources.getString(R.string.lbl_drawer_item_highlights);
    }

    @Override
    public String getPageSubtitle(Resources resources) {

        return null;
    }

    @Override
    protected MusicObject getDataFromArguments(Bundle intent) {

        // No argument data is used, and the header is also built with a null summary object.
        return null;
    }

    @Override
    protected Class<? extends SummaryObject> getSummaryObjectClass() {

        // getSummary in the page delegate casts getSummaryObject to HotSummary, which relies on
        // this class being returned here.
        return HotSummary.class;
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {

        return null;
    }

    @Override
    protected TrackSetDetailsHeader<MusicObject, TrackSetDetailsHeaderViewHolder<MusicObject>> getNewTrackSetDetailsHeader(Context context, Bundle intent) {

        // Instantiate an HotFragmentHeader
        return new HotFragmentHeader(
                /* Context reference */
                context,
                /* Hot Summary to display */
                null,
                /* Cover Image type */
                (short) 1,
                /* HotFragmentHeader Delegate */
                new HotFragmentHeader.Delegate() {

                    @Override
                    public void onShowCover(MusicObject musicObject) {

                    }

                    @Override
                    public void onPlayAll(MusicObject musicObject) {

                    }

                    @Override
                    public boolean onToggleFavouriteState(MusicObject musicObject) {

                        return false;
                    }

                    @Override
                    public void onShowShareOptions(MusicObject musicObject) {

                    }

                    @Override
                    public void onShowMoreOptions(MusicObject musicObject) {

                    }

                    @Override
                    public void onBannerClicked(Banner banner) {

                        // A banner is forwarded to mDelegate as a music object with the HOT source
                        // and the current offline mode.
                        mDelegate.onClick(
                                /* Data source type */
                                MusicObject.DataSource.HOT,
                                /* Music object */
                                banner,
                                /* Current offline mode */
                                mOffline
                        );
                    }
                },
                /* Suggested Maximum Width for Cover Art */
                getMaximumWidth(),
                /* Offline */
                mOffline
        );
    }

    @Override
    protected TrackSetDetailsPageA<MusicObject, TrackSetDetailsHeaderViewHolder<MusicObject>> getNewTracksSetDetailsSideA(Context context, Bundle intent) {

        // Instantiate an HotFragmentPage
        return new HotFragmentPage(
                /* Context reference */
                context,
                /* Event channel tag */
                getClass().getSimpleName(),
                /* Hot header */
                mHeader,
                /* Header view holder */
                mHeader != null ? mHeader.getView((short) 0) : null,
                /* HotFragmentPage Delegate */
                new HotFragmentPage.Delegate() {

                    @Override
                    public void onClick(MusicObject.DataSource dataSource, MusicObject itemClicked) {

                        // Check for non-video Track
                        if (itemClicked instanceof Track && ! ((Track) itemClicked).isVideo()) {

                            // Play track on background
                            MusicService.play(null, MusicObject.DataSource.HOT, MusicObject.DataType.ALL, null, (Track) itemClicked);

                        } else {

                            // Forward to delegate
                            mDelegate.onClick(
                                    /* Data source type */
                                    MusicObject.DataSource.HOT,
                                    /* Music object to show details for */
                                    itemClicked,
                                    /* Current offline mode */
                                    mOffline
                            );
                        }
                    }

                    @Override
                    public void onShowMoreOptions(Track track) {

                        // Forward to delegate
                        mDelegate.onShowMoreOptions(
                                /* Album reference */
                                null,
                                /* Track reference to show more options for */
                                track
                        );
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType, MusicObject arg) {

                        // Forward to delegate
                        mDelegate.onSeeAll(
                                /* Type of MusicObject to list */
                                musicObjectType,
                                /* Source for music data */
                                dataSource,
                                /* Type of data to use as filter */
                                dataType,
                                /* Track/Album/Artist to filter/group */
                                arg
                        );
                    }

                    @Override
                    public HotSummary getSummary() {

                        // Casts the base's summary object, which getSummaryObjectClass declares as
                        // HotSummary.
                        return (HotSummary) getSummaryObject();
                    }

                    @Override
                    public void onShowCover(MusicObject musicObject) {

                        // Forward to delegate
                        mDelegate.onShowCover(musicObject);
                    }

                    @Override
                    public boolean onToggleFavouriteState(MusicObject musicObject) {

                        // Favourites are not toggled from this page, so the callback always
                        // returns false.
                        return false;
                    }

                    @Override
                    public void onShowShareOptions(MusicObject musicObject) {


                    }

                    @Override
                    public void onShowMoreOptions(MusicObject musicObject) {


                    }
                }, mOffline);
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        String analyticsTag = null;

        switch (tag) {
            case SCREEN_NAME:
                // Only SCREEN_NAME has a value, the fixed tag "Hot", and every other tag gives
                // null.
                analyticsTag = "Hot";
                break;
        }

        return analyticsTag;
    }
}
