/*
 * Handles clicks on action-sheet options for music objects: playback, favourites, the on-the-go
 * list, switching panes, sharing, and going to an album or artist. It returns whether each click
 * was handled. The Delegate passed to the constructor covers email and SMS sharing, share
 * completion, browsing and video playback. A subclass installs an ActionSheetInterceptor with
 * setInterceptor for showing details. onClick dispatches on a string resource id taken from the
 * option's current state, so a toggled option can reach a different case on its next click. Every
 * share case logs an analytics screen name built from the music object's type before it hands off
 * to the delegate or social helper.
 */
package com.valvoria.nmusic.helpers;

import android.content.Context;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.services.social.SocialNetworkShare;
import com.valvoria.nmusic.Analytics;
import com.valvoria.ui.action_sheet.ActionSheet;

import pt.sapo.mobile.android.musicbox.R;

/**
 * The {@link ActionSheetHelper} class. <br />
 *
 * <b>Purpose</b>:<br />
 * To act as a helper for the {@link ActionSheet} instantiation and {@link ActionSheet.Option} interceptor.<br />
 */

public class ActionSheetHelper implements ActionSheet.OnOptionClickListener {

    /**
     * The interface Action sheet interceptor is used to intercept any functionality needed
     * when a particular {@link com.valvoria.ui.action_sheet.ActionSheet.Option} is clicked. <br/ >
     */

    public interface ActionSheetInterceptor {

        /* METHODS */

        public boolean onShowDetailsFor(MusicObject obj);


        /* #METHODS */

    }

    /**
     * The interface Delegate is used to deal with any other action not related with the action sheet creation
     * or its {@link com.valvoria.ui.action_sheet.ActionSheet.Option} features. For specific onClick feature interception,
     * {@link ActionSheetInterceptor} should be used.<br /><br />
     *
     * All the methods might be generic. If the implemented instance cannot manage some action
     * or cannot do some kind of operation, it should return false and fail gracefully.
     */

    public interface Delegate {


        /* METHODS */

        public boolean onShareByEmail(final MusicObject parent, final MusicObject object);

        /**
         * Called from the SMS share case with both the parent and the object, whichever of them
         * was logged for analytics.
         */
        public boolean onShareBySMS(final MusicObject parent, final MusicObject object);

        /**
         * Receives the network and success flag forwarded from the Facebook and Twitter share
         * listeners created in onClick, after the share dialog finishes.
         */
        public void onShareCompleted(final SocialHelper.Network network, final boolean success);

        /**
         * Called only by onBrowseToInfoProvider, with the info provider URL of an artist.
         */
        public void onBrowseTo(Context context, final String url);

        /**
         * Called by the play case only for a video track that allows streaming; such a track never
         * reaches the album or playlist fallback.
         */
        public void onPlayVideo (Track track);

        /* #METHODS */

    }


    /* VARIABLES */

    /**
     * The m delegate.
     */
    protected Delegate   mDelegate   = null;

    /**
     * The m interceptor.
     */
    protected ActionSheetInterceptor mInterceptor = null;

    /* #VARIABLES */


    /* METHODS */


    /**
     * Instantiates a new Action sheet helper.
     *
     * @param delegate the delegate
     */
    public ActionSheetHelper(final Delegate delegate) {

        // The delegate is stored without a null check, and onClick and onBrowseToInfoProvider call
        // it directly, so it must be non-null for the play, share and browse paths.
        super();

        mDelegate   = delegate;

    }

    /**
     * Sets interceptor.
     *
     * @param interceptor the interceptor
     */
    protected final void setInterceptor(final ActionSheetInterceptor interceptor) {
        // Must be set before a go-to-album or show-artist click reaches onClick, because both
        // cases call the interceptor without checking it.
        mInterceptor    = interceptor;
    }

    /**
     * On click.
     *
     * @param confirmParent the confirm parent
     * @param confirmObj    the confirm obj
     * @param option        the opt
     * @param actionSheet   the action sheet
     * @return the boolean
     */
    @Override
    public boolean onClick(final MusicObject confirmParent, final MusicObject confirmObj, final ActionSheet.Option option, final ActionSheet actionSheet) {

        // Stays false for any id that matches no case and for any case that finds nothing to act
        // on, so callers can treat false as "not handled".
        boolean rv      = false;
        int     id      = 0;

        // Toggle options carry two ids, and the selected state decides which case runs. This is
        // why the favourite and on-the-go cases update the selection after success: the next click
        // dispatches through the other id.
        if (option.isSelected())    id  = option.mSelectedId;
        else                        id  = option.mId;

        switch(id) {

            case R.string.lbl_action_sheet_play: {

                // Offline-only play options are ignored, and the click reports false.
                if (option.mOfflineOnly)   break;

                Track                   track       = null;

                // Only a TRACK is cast; any other object type leaves track null, and playback
                // falls through to the parent.
                if (confirmObj != null && confirmObj.getMusicObjectType() == MusicObject.MusicObjectType.TRACK) {
                    track  = (Track)confirmObj;
                }

                // A non-video track, or a video track whose streaming is not allowed, goes to the
                // parent branch. In that branch the whole album or playlist is played rather than
                // the single track.
                if (track != null && track.isVideo() && track.isStreamingAllowed()) {

                    mDelegate.onPlayVideo(track);
                    rv  = true;

                }
                else if (confirmParent != null) {
                    // Only ALBUM and PLAYLIST parents can be played here; any other parent type,
                    // or a null parent, leaves rv false.
                    if (confirmParent.getMusicObjectType() == MusicObject.MusicObjectType.ALBUM) {
                        rv = MusicService.play((Album)confirmParent, null, null, true, false);
                    }
                    else if (confirmParent.getMusicObjectType() == MusicObject.MusicObjectType.PLAYLIST) {
                        rv = MusicService.play((Playlist)confirmParent, null, null, true, false);
                    }
                }

            } break;

            case R.string.lbl_action_sheet_go_to_album: {

                // Assumes confirmObj is non-null. Only a TRACK is handled, and its album is passed
                // to the interceptor; other types return false.
                switch(confirmObj.getMusicObjectType()) {

                    case TRACK: {
                        rv = mInterceptor.onShowDetailsFor(((Track)confirmObj).getAlbum());
                    } break;

                }

            } break;


                // -- Favourites
            case R.string.lbl_action_sheet_add_favourite: {

                // On success the option is marked selected, so its next click dispatches through
                // mSelectedId instead of mId.
                rv  = MusicService.addToFavourites(confirmParent, confirmObj);

                if (rv)
                    option.setSelected(true);

            } break;

            case R.string.lbl_action_sheet_remove_favourite: {

                // On success the selection is cleared, so the option's next click goes back to its
                // plain mId.
                rv  = MusicService.removeFromFavourites(confirmParent, confirmObj);

                if (rv)
                    option.setSelected(false);

            } break;

                // -- On The Go
            case R.string.lbl_action_sheet_add_to_on_the_go: {

                // Same pattern as favourites: the selection is set only when the service reports
                // success.
                rv  = MusicService.addToOnTheGo(confirmParent, confirmObj);

                if (rv)
                    option.setSelected(true);

            } break;

            case R.string.lbl_action_sheet_remove_from_on_the_go: {

                // The selection is cleared only when the removal succeeds; on failure the option
                // keeps its current state.
                rv  = MusicService.removeFromOnTheGo(confirmParent, confirmObj);

                if (rv)
                    option.setSelected(false);

            } break;



            case R.string.lbl_action_sheet_offline_send_to_top: {

                // Reported as handled without any further action.
                rv  = true;

            } break;

            case R.string.lbl_action_sheet_add_to_playlist : {

                // Swaps the sheet's content to the add-to-playlist pane, and the result reflects
                // whether that switch succeeded. The choice of playlist happens in that pane, not
                // in this case.
                rv  = actionSheet.switchContentById(R.layout.action_sheet_pane_add_to_playlist);

            } break;

            case R.string.lbl_action_sheet_share : {

                // Opens the share pane, whose options come back through onClick as the email, SMS,
                // Facebook and Twitter cases below.
                rv  = actionSheet.switchContentById(R.layout.action_sheet_pane_share);

            } break;

            case R.string.lbl_action_sheet_share_by_email: {

                // Analytics
                MusicObject obj = null;

                // For analytics the object takes precedence over its parent; if both are null,
                // nothing is logged but the delegate is still called.
                if (confirmObj != null) {
                    obj = confirmObj;
                }
                else if (confirmParent != null) {
                    obj = confirmParent;
                }

                if (obj != null) {
                    // The screen name is the type name with only its first letter kept upper case,
                    // plus a suffix. For example, TRACK becomes "Track", giving "TrackShareEmail",
                    // and ALBUM gives "AlbumShareEmail".
                    Analytics.getInstance().logScreenChanged(actionSheet.getContext(), String.format("%sShareEmail", obj.getMusicObjectType().name().charAt(0) + obj.getMusicObjectType().name().substring(1).toLowerCase()));
                }

                // The delegate's return value becomes the click result, following its contract of
                // returning false when it cannot share.
                rv  = mDelegate.onShareByEmail(confirmParent, confirmObj);

            } break;

            case R.string.lbl_action_sheet_share_by_sms: {

                // Analytics
                MusicObject obj = null;

                if (confirmObj != null) {
                    obj = confirmObj;
                }
                else if (confirmParent != null) {
                    obj = confirmParent;
                }

                if (obj != null) {
                    // Same naming as the email case with the "ShareSMS" suffix; for example,
                    // PLAYLIST gives "PlaylistShareSMS".
                    Analytics.getInstance().logScreenChanged(actionSheet.getContext(), String.format("%sShareSMS", obj.getMusicObjectType().name().charAt(0) + obj.getMusicObjectType().name().substring(1).toLowerCase()));
                }

                rv  = mDelegate.onShareBySMS(confirmParent, confirmObj);

            } break;

            case R.string.lbl_action_sheet_share_facebook : {

                // Analytics
                MusicObject obj = null;

                if (confirmObj != null) {
                    obj = confirmObj;
                }
                else if (confirmParent != null) {
                    obj = confirmParent;
                }

                if (obj != null) {
                    // The "ShareFacebook" suffix follows the same rule; for example, ALBUM gives
                    // "AlbumShareFacebook".
                    Analytics.getInstance().logScreenChanged(actionSheet.getContext(), String.format("%sShareFacebook", obj.getMusicObjectType().name().charAt(0) + obj.getMusicObjectType().name().substring(1).toLowerCase()));
                }

                // The result only says whether the share was started. The outcome arrives later
                // through the listener, which forwards the network and success flag to the
                // delegate.
                rv    = SocialHelper.getInstance().getFacebookShare().share(actionSheet.getOwnerActivity(),
                        actionSheet.getContext(),
                        SocialHelper.newShareByFacebookData(actionSheet.getContext().getResources(),
                                confirmParent,
                                confirmObj),
                        new SocialNetworkShare.ShareListener() {
                            @Override
                            public void onShareCompleted(final MusicObject obj, final SocialHelper.Network network, final boolean success) {

                                mDelegate.onShareCompleted(network, success);

                            }
                        }
                );

                // After a share has started, the option's selection is cleared rather than set.
                if (rv)
                    option.setSelected(false);

            } break;

            case R.string.lbl_action_sheet_share_twitter : {

                // Analytics
                MusicObject obj = null;

                if (confirmObj != null) {
                    obj = confirmObj;
                }
                else if (confirmParent != null) {
                    obj = confirmParent;
                }

                if (obj != null) {
                    Analytics.getInstance().logScreenChanged(actionSheet.getContext(), String.format("%sShareTwitter", obj.getMusicObjectType().name().charAt(0) + obj.getMusicObjectType().name().substring(1).toLowerCase()));
                }

                // Works like the Facebook case, but uses the Twitter share object and data
                // builder; the outcome likewise reaches the delegate later.
                rv    = SocialHelper.getInstance().getTwitterShare().share(actionSheet.getOwnerActivity(),
                                                actionSheet.getContext(),
                                                SocialHelper.newShareByTwitterData(actionSheet.getContext().getResources(),
                                                                                confirmParent,
                                                                                confirmObj),
                                                new SocialNetworkShare.ShareListener() {
                                                    @Override
                                                    public void onShareCompleted(final MusicObject obj, final SocialHelper.Network network, final boolean success) {

                                                        mDelegate.onShareCompleted(network, success);

                                                    }
                                                }
                    );

                if (rv)
                    option.setSelected(false);

            } break;

            case R.string.lbl_action_sheet_show_artist : {

                Artist  artist  = null;

                // When confirmObj is present it decides alone: a non-track object yields no
                // artist, even if the parent is an album.
                if (confirmObj != null) {

                    switch(confirmObj.getMusicObjectType()) {

                        case TRACK: {

                            Track   track   = (Track)confirmObj;

                            // Uses the track's own main artist first and falls back to its album's
                            // main artist; if the track has neither, artist stays null.
                            if (track.getMainArtist() != null) {
                                artist  = track.getMainArtist();
                            }
                            else {

                                Album   album   = ((Track)confirmObj).getAlbum();

                                if (album != null) {
                                    artist  = album.getMainArtist();
                                }

                            }

                        } break;

                    }

                }

                else if (confirmParent != null) {

                    // With no object, only an ALBUM parent supplies an artist; other parent types
                    // leave it null.
                    switch(confirmParent.getMusicObjectType()) {

                        case ALBUM: {

                            Album   album   = (Album)confirmParent;

                            artist  = album.getMainArtist();

                        } break;

                    }

                }

                // With no artist found, the interceptor is not called and the click reports false.
                if (artist != null)
                    rv  = mInterceptor.onShowDetailsFor(artist);

            } break;

        }

        return rv;
    }

    /**
     * On browse to info provider.
     *
     * @param confirmObj  the confirm obj
     * @param actionSheet the action sheet
     * @return the boolean
     */
    @Override
    public boolean onBrowseToInfoProvider(final MusicObject confirmObj, final ActionSheet actionSheet) {

        // Only artist objects lead to a browse. The method returns false in every case, including
        // after it has browsed.
        if (confirmObj != null && confirmObj.getMusicObjectType() == MusicObject.MusicObjectType.ARTIST) {
            mDelegate.onBrowseTo(actionSheet.getContext(), ((Artist)confirmObj).getInfoProviderURL());
        }

        return false;

    }

    /* #METHODS */

}
