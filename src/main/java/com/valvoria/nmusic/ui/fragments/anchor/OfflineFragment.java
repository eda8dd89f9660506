/*
 * Shows the locally stored tracks and playlists as a track-set details screen whose only content
 * is an OfflineFragmentPage; the data-from-arguments, summary-class and header hooks return null.
 * When the app is online, getRequiredMenuOptions builds one edit action-bar option and keeps it in
 * a field. The page reports its entry count through onOfflineEntriesReceived, which enables or
 * disables that option, and onStop enables it again. Clicks on non-video tracks start playback
 * directly through MusicService, while other clicks go to the fragment delegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineFragmentPage;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA;
import com.valvoria.ui.bar.action.AbstractActionBar;

import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

/**
 * Fragment responsible for listing and performing actions over<br>
 * files and playlists stored in the user machine's memory.
 *
 *
 * @see TrackSetDetailsFragment
 * @see OfflineFragmentPage
 */
public class OfflineFragment extends TrackSetDetailsFragment<MusicObject, OfflineFragmentPage.DummyHeader>
        implements OfflineFragmentPage.OfflineContentDelegate {

    /**
     * Set only by getRequiredMenuOptions while online and null otherwise, which is why onStop and
     * onOfflineEntriesReceived check it before touching the action bar.
     */
    private MusicFragment.FragmentMenuOption normalFragmentMenuOption = null;
    /**
     * Written by onOfflineEntriesReceived and read by the edit option's isEnabled; it starts true,
     * so the option is enabled until the first count arrives.
     */
    private boolean mEntryIsEnabled = true;

    public OfflineFragment() {
    }

    public static OfflineFragment newInstance() {
        return new OfflineFragment();
    }

    @Override
    public void onStop() {

        // Only the online path has an edit option. It is enabled again here because
        // onOfflineEntriesReceived may have disabled it, and the action bar widget belongs to the
        // activity, not to this fragment.
        if(!mOffline) {

            final AbstractActionBar actionBar = ((MainActivity) (getActivity())).getActionBarWidget();

            if (normalFragmentMenuOption != null)
                actionBar.setItemEnabled(normalFragmentMenuOption.mId, true);
        }

        super.onStop();
    }


    /* *********************************************************************************************
     *
     * Implementation of the template methods in TrackSetDetailsFragment
     *
     * *******************************************************************************************/

    @Override
    protected MusicObject getDataFromArguments(final Bundle arguments) {
        return null;
    }

    @Override
    protected Class<? extends SummaryObject> getSummaryObjectClass() {
        return null;
    }

    @Override
    protected TrackSetDetailsHeader<MusicObject, OfflineFragmentPage.DummyHeader> getNewTrackSetDetailsHeader(final Context context, final Bundle arguments) {
        return null;
    }

    @Override
    protected TrackSetDetailsPageA<MusicObject, OfflineFragmentPage.DummyHeader> getNewTracksSetDetailsSideA(final Context context, final Bundle arguments) {

        // The page gets the current offline state from OfflineController and gets this fragment as
        // its OfflineContentDelegate, so entry counts come back through onOfflineEntriesReceived.
        // The cover, favourite, share and generic more-options callbacks do nothing, and the
        // favourite toggle always returns false.
        return new OfflineFragmentPage(context, OfflineFragmentPage.class.getSimpleName(), mData, new OfflineFragmentPage.Delegate() {

            @Override
            public void onShowCover(MusicObject musicObject) {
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
            public void onClick(MusicObject.DataSource aDataSource, MusicObject aInitializer) {

                // An audio track is played at once over the whole data source (DataType.ALL), with
                // the clicked track passed in. Videos and any non-track object go to the fragment
                // delegate together with the offline flag.
                if (aInitializer instanceof Track && !((Track) aInitializer).isVideo())
                    MusicService.play(null, aDataSource, MusicObject.DataType.ALL, null, (Track) aInitializer);
                else
                    mDelegate.onClick(aDataSource, aInitializer, mOffline);
            }

            @Override
            public void onShowMoreOptions(Track aTrack) {

                // The more-options call for a track is forwarded with a null MusicObject, so the
                // delegate sees only the track.
                mDelegate.onShowMoreOptions(null, aTrack);
            }

            @Override
            public void onSeeAll(MusicObject.MusicObjectType aMusicObjectType, MusicObject.DataSource aDataSource, MusicObject.DataType aDataType, MusicObject aContext) {
                mDelegate.onSeeAll(aMusicObjectType, aDataSource, aDataType, aContext);
            }

        }, null, OfflineController.isOffline(), this);
    }

    @Override
    public String getPageTitle(Resources resources) {
        return resources.getString(R.string.lbl_drawer_item_offline);
    }

    @Override
    public String getPageSubtitle(Resources resources) {
        return null;
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        // Offline, no option is returned and normalFragmentMenuOption keeps its last value.
        if (!mOffline) {

            // Each call creates a new option and replaces the stored one, so later enable/disable
            // calls act on the newest option id.
            normalFragmentMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit, new MusicFragment.FragmentMenuOption.Delegate() {

                @Override
                public boolean onWillOptionLoad(int aOptionId) {
                    return true;
                }

                @Override
                public int onOptionSelected() {

                    ((MainActivity) (getActivity())).getAppFragmentsManager().addOfflineEditionFragment();

                    // After pushing the offline edition fragment, this returns the selected-state
                    // edit item id for the action bar to use.
                    return R.id.menu_item_edit_selected;
                }
                
                @Override
            	public boolean isEnabled(int aOptionId)
                {
                	return mEntryIsEnabled;
                }

				@Override
				public int getDrawerMenuEntryId() {
					return 0;
				}
            }) {

                @Override
                public boolean isVisible() {
                    return true;
                }
            };

            return new MusicFragment.FragmentMenuOption[]{normalFragmentMenuOption };

        }


        return null;
    }

    @Override
    public void onOfflineEntriesReceived(int offlineEntriesReceived) {

        // The count only matters as zero or non-zero: 0 gives false and 3 gives true. The flag is
        // stored even when the action bar can't be updated, so isEnabled reports it later.
        mEntryIsEnabled = offlineEntriesReceived > 0;

        // getActivity() returns null while the fragment is detached, so the activity and its
        // action bar are checked before the cast and the call.
        if(!mOffline && getActivity() != null && ((MainActivity) (getActivity())).getActionBarWidget() != null) {

            final AbstractActionBar actionBar = ((MainActivity) (getActivity())).getActionBarWidget();

            if (normalFragmentMenuOption != null)
                actionBar.setItemEnabled(normalFragmentMenuOption.mId, mEntryIsEnabled);
        }
    }

    /* *********************************************************************************************
     *
     * Implementations of Analytics
     * 
     * *******************************************************************************************/
     @Override
     protected String getAnalyticsTag(Analytics.Tag aTag) {
     	String tag = null;
     	
     	// Only SCREEN_NAME has a value, and every other tag yields null.
     	switch(aTag)
     	{
     		case SCREEN_NAME:
     			tag = "Offline";break;
			default:
				break;
     	}
     	
     	return tag;
     }
}
