/*
 * Turns the outcome of user-data operations, social-network shares and forced player pauses into a
 * localized message paired with a success flag for display. getNotification dispatches on the
 * result's target to a per-target helper, which looks up an array of string resource ids for the
 * item type in a static unmodifiable map. The helper then picks an index from the operation type
 * and success flag. An index of -1 means no message and yields null. Each public entry point
 * catches OutOfMemoryError and Exception and returns null in that case, so callers must always
 * handle a null result.
 */
package com.valvoria.nmusic;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.common.services.music.UserDataAPI.FavouriteOperationResult;
import com.valvoria.common.services.music.UserDataAPI.OperationResult;
import com.valvoria.nmusic.helpers.SocialHelper.Network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.musicbox.R;

public class NotificationsResources {
    /**
     * Pairs resolved message text with whether the operation succeeded; both fields are final and
     * set once.
     */
    public static class NotificationData {
        public final String mMessage;
        public final boolean mSuccess;

        public NotificationData(String message, boolean success) {
            mMessage = message;
            mSuccess = success;
        }
    }

    /**
     * Per item type, six ids in a fixed order: add ok, add failed, remove ok, remove failed, bulk
     * remove ok, bulk remove failed. getFavouriteNotification relies on these positions.
     */
    private static final Map<MusicObjectType, Integer[]> FAVOURITES_ADD_REMOVE_RESOURCES = Collections.unmodifiableMap(new HashMap<MusicObjectType, Integer[]>() {
        // Needed because the anonymous HashMap subclass inherits Serializable.
        private static final long serialVersionUID = 1L;

        {
            put(MusicObjectType.ALBUM, new Integer[] {
                R.string.lbl_notification_favourite_album_add_succeeded, R.string.lbl_notification_favourite_album_add_failed,
                R.string.lbl_notification_favourite_album_remove_succeeded, R.string.lbl_notification_favourite_album_remove_failed,
                R.string.lbl_notification_favourite_albums_remove_succeeded, R.string.lbl_notification_favourite_albums_remove_failed});
            put(MusicObjectType.PLAYLIST, new Integer[] {
                R.string.lbl_notification_favourite_playlist_add_succeeded, R.string.lbl_notification_favourite_playlist_add_failed,
                R.string.lbl_notification_favourite_playlist_remove_succeeded, R.string.lbl_notification_favourite_playlist_remove_failed,
                R.string.lbl_notification_favourite_playlists_remove_succeeded, R.string.lbl_notification_favourite_playlists_remove_failed});
            put(MusicObjectType.TRACK, new Integer[] {
                R.string.lbl_notification_favourite_track_add_succeeded, R.string.lbl_notification_favourite_track_add_failed,
                R.string.lbl_notification_favourite_track_remove_succeeded, R.string.lbl_notification_favourite_track_remove_failed,
                R.string.lbl_notification_favourite_tracks_remove_succeeded, R.string.lbl_notification_favourite_tracks_remove_failed});
            put(MusicObjectType.ARTIST, new Integer[] {
                R.string.lbl_notification_favourite_artist_add_succeeded, R.string.lbl_notification_favourite_artist_add_failed,
                R.string.lbl_notification_favourite_artist_remove_succeeded, R.string.lbl_notification_favourite_artist_remove_failed,
                R.string.lbl_notification_favourite_artists_remove_succeeded, R.string.lbl_notification_favourite_artists_remove_failed});
        }});

    /**
     * Per item type, two ids: add ok at 0, add failed at 1. ARTIST has no entry here.
     */
    private static final Map<MusicObjectType, Integer[]> USER_PLAYLIST_ADD_RESOURCES = Collections.unmodifiableMap(new HashMap<MusicObjectType, Integer[]>() {
        private static final long serialVersionUID = 1L;

        {
            put(MusicObjectType.ALBUM, new Integer[] {
                R.string.lbl_notification_playlist_album_add_succeeded, R.string.lbl_notification_playlist_album_add_failed});
            put(MusicObjectType.PLAYLIST, new Integer[] {
                R.string.lbl_notification_playlist_playlist_add_succeeded, R.string.lbl_notification_playlist_playlist_add_failed});
            put(MusicObjectType.TRACK, new Integer[] {
                R.string.lbl_notification_playlist_track_add_succeeded, R.string.lbl_notification_playlist_track_add_failed});
        }});

    /**
     * Per item type, four ids: follow ok, follow failed, unfollow ok, unfollow failed.
     */
    private static final Map<MusicObjectType, Integer[]> FOLLOW_UNFOLLOW_RESOURCES = Collections.unmodifiableMap(new HashMap<MusicObjectType, Integer[]>() {
        private static final long serialVersionUID = 1L;

        {
            put(MusicObjectType.CHANNEL, new Integer[] {
                R.string.lbl_notification_follow_channel_succeeded, R.string.lbl_notification_follow_channel_failed,
                R.string.lbl_notification_unfollow_channel_succeeded, R.string.lbl_notification_unfollow_channel_failed});
            put(MusicObjectType.GENRE, new Integer[] {
                R.string.lbl_notification_follow_genre_succeeded, R.string.lbl_notification_follow_genre_failed,
                R.string.lbl_notification_unfollow_genre_succeeded, R.string.lbl_notification_unfollow_genre_failed});
            put(MusicObjectType.ARTIST, new Integer[] {
                R.string.lbl_notification_follow_artist_succeeded, R.string.lbl_notification_follow_artist_failed,
                R.string.lbl_notification_unfollow_artist_succeeded, R.string.lbl_notification_unfollow_artist_failed});
        }});

    /**
     * Holds failure messages only, indexed 0 for LIKE, 1 for UNLIKE and 2 for DISLIKE.
     */
    private static final Map<MusicObjectType, Integer[]> LIKE_UNLIKE_DISLIKE_RESOURCES = Collections.unmodifiableMap(new HashMap<MusicObjectType, Integer[]>() {
        private static final long serialVersionUID = 1L;

        {
            put(MusicObjectType.TRACK, new Integer[] {
                R.string.lbl_notification_recommendations_track_liked_failed, R.string.lbl_notification_recommendations_track_unliked_failed, R.string.lbl_notification_recommendations_track_disliked_failed});
        }});

    /**
     * Per item type, six ids in ok/failed pairs. getOfflineNotification selects only among indices
     * 0 to 3, the add and remove pairs.
     */
    private static final Map<MusicObjectType, Integer[]> OFFLINE_RESOURCES = Collections.unmodifiableMap(new HashMap<MusicObjectType, Integer[]>() {
        private static final long serialVersionUID = 1L;

        {
            put(MusicObjectType.TRACK, new Integer[] {
                R.string.lbl_notification_on_the_go_track_add_succeeded, R.string.lbl_notification_on_the_go_track_add_failed,
                R.string.lbl_notification_on_the_go_track_remove_succeeded, R.string.lbl_notification_on_the_go_track_remove_failed,
                R.string.lbl_notification_on_the_go_track_transfer_succeeded, R.string.lbl_notification_on_the_go_track_transfer_failed});
            put(MusicObjectType.ALBUM, new Integer[] {
                R.string.lbl_notification_on_the_go_album_add_succeeded, R.string.lbl_notification_on_the_go_album_add_failed,
                R.string.lbl_notification_on_the_go_album_remove_succeeded, R.string.lbl_notification_on_the_go_album_remove_failed,
                R.string.lbl_notification_on_the_go_album_transfer_succeeded, R.string.lbl_notification_on_the_go_album_transfer_failed});
            put(MusicObjectType.PLAYLIST, new Integer[] {
                R.string.lbl_notification_on_the_go_playlist_add_succeeded, R.string.lbl_notification_on_the_go_playlist_add_failed,
                R.string.lbl_notification_on_the_go_playlist_remove_succeeded, R.string.lbl_notification_on_the_go_playlist_remove_failed,
                R.string.lbl_notification_on_the_go_playlist_transfer_succeeded, R.string.lbl_notification_on_the_go_playlist_transfer_failed});
        }});

    /**
     * Returns null for an unhandled target, an operation with no matching message, or any
     * exception. A result whose item type has no map entry makes the helper index a null array.
     * That exception is caught here and null is returned.
     */
    public static final NotificationData getNotification(Context context, OperationResult result) {
        NotificationData data = null;

        try {
            // Targets without a case here leave data null.
            switch (result.mTarget) {
                case SYNC:
                    data = getSyncNotification(context, result);
                    break;

                case FAVOURITE:
                    data = getFavouriteNotification(context, result);
                    break;

                case FOLLOW:
                    data = getFollowNotification(context, result);
                    break;

                case FOR_YOU:
                    data = getForYouNotification(context, result);
                    break;

                case USER_PLAYLIST:
                    data = getUserPlaylistNotification(context, result);
                    break;

                case OFFLINE:
                    data = getOfflineNotification(context, result);
                    break;
            }
        } catch (OutOfMemoryError | Exception oomE) {

        }

        return data;
    }

    /**
     * Only TWITTER and FACEBOOK produce a message; any other network returns null.
     */
    public static final NotificationData getSocialNetworkShareNotification(Context context, Network network, boolean result) {
        NotificationData data = null;

        try {
            switch (network) {
                case TWITTER:
                    data = getTwitterShareResultNotification(context, result);
                    break;

                case FACEBOOK:
                    data = getFacebookShareResultNotification(context, result);
                    break;
            }

        } catch (OutOfMemoryError | Exception oomE) { }

        return data;
    }

    /**
     * Always reports success, since it only signals that a pause was forced.
     */
    public static final NotificationData getPlayerForcedPauseNotification(Context context) {
      NotificationData data = null;

      try {
          data = new NotificationData(context.getResources().getString(R.string.lbl_notification_pause_forced_succeeded), true);
      } catch (OutOfMemoryError | Exception oomE) {

      }

      return data;
    }

    /**
     * Expects a FavouriteOperationResult; any other subclass throws ClassCastException, which
     * getNotification turns into null. For example, a successful single REMOVE gives index 2,
     * while a failed bulk REMOVE gives index 5.
     */
    private static final NotificationData getFavouriteNotification(Context context, OperationResult result) {
        Integer[] resources = FAVOURITES_ADD_REMOVE_RESOURCES.get(result.mItemType);
        int index = -1;

        // Single item: add/remove entries; multiple items: bulk remove entries
        if (((FavouriteOperationResult) result).mItems == null) {
            if (result.mType == OperationResult.Type.ADD) {
                index = result.mSuccess ? 0 : 1;
            } else if (result.mType == OperationResult.Type.REMOVE) {
                index = result.mSuccess ? 2 : 3;
            }
        } else {
            // With an item list, only REMOVE has a message, so a bulk ADD leaves index at -1 and
            // returns null.
            if (result.mType == OperationResult.Type.REMOVE) {
                index = result.mSuccess ? 4 : 5;
            }
        }

        // The success flag is copied from the result, so it matches the ok or failed string that
        // was chosen.
        return (index > -1 ? new NotificationData(context.getResources().getString(resources[index]), result.mSuccess) : null);
    }

    private static final NotificationData getFollowNotification(Context context, OperationResult result) {
        Integer[] resources = FOLLOW_UNFOLLOW_RESOURCES.get(result.mItemType);
        int index = -1;

        // For example, a failed UNFOLLOW of a GENRE gives index 3, the unfollow-genre-failed
        // string.
        if (result.mType == OperationResult.Type.FOLLOW) {
            index = result.mSuccess ? 0 : 1;
        } else if (result.mType == OperationResult.Type.UNFOLLOW) {
            index = result.mSuccess ? 2 : 3;
        }

        return (index > -1 ? new NotificationData(context.getResources().getString(resources[index]), result.mSuccess) : null);
    }

    private static final NotificationData getUserPlaylistNotification(Context context, OperationResult result) {
        Integer[] resources = USER_PLAYLIST_ADD_RESOURCES.get(result.mItemType);
        int index = -1;

        // Only ADD is mapped; every other operation type returns null.
        if (result.mType == OperationResult.Type.ADD) {
            index = result.mSuccess ? 0 : 1;
        }

        return (index > -1 ? new NotificationData(context.getResources().getString(resources[index]), result.mSuccess) : null);
    }

    private static final NotificationData getForYouNotification(Context context, OperationResult result) {
        Integer[] resources = LIKE_UNLIKE_DISLIKE_RESOURCES.get(result.mItemType);
        int index = -1;

        // Successful like, unlike or dislike results produce no notification.
        if (!result.mSuccess) {
            if (result.mType == OperationResult.Type.LIKE) {
                index = 0;
            } else if (result.mType == OperationResult.Type.UNLIKE) {
                index = 1;
            } else if (result.mType == OperationResult.Type.DISLIKE) {
                index = 2;
            }
        }

        return (index > -1 ? new NotificationData(context.getResources().getString(resources[index]), result.mSuccess) : null);
    }

    private static final NotificationData getOfflineNotification(Context context, OperationResult result) {
        Integer[] offlineResources = OFFLINE_RESOURCES.get(result.mItemType);
        int index = -1;

        // For example, a successful REMOVE of an ALBUM gives index 2; a failed ADD of a TRACK
        // gives index 1.
        if (result.mType == OperationResult.Type.ADD) {
            index = result.mSuccess ? 0 : 1;
        } else if (result.mType == OperationResult.Type.REMOVE) {
            index = result.mSuccess ? 2 : 3;
        }

        return (index > -1 ? new NotificationData(context.getResources().getString(offlineResources[index]), result.mSuccess) : null);
    }

    private static final NotificationData getSyncNotification(Context context, OperationResult result) {
        // Sync results never produce a notification.
        return null;
    }

    private static final NotificationData getTwitterShareResultNotification(Context context, boolean result) {
        // Picks the success or error string from the boolean and reuses it as the success flag.
        return new NotificationData(context.getResources().getString((result ? R.string.lbl_success_twitter_post : R.string.lbl_error_twitter_post)), result);
    }

    private static final NotificationData getFacebookShareResultNotification(Context context, boolean result) {
        return new NotificationData(context.getResources().getString((result ? R.string.lbl_success_facebook_post : R.string.lbl_error_facebook_post)), result);
    }
}
