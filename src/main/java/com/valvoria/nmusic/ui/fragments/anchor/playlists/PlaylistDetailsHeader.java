/*
 * Builds the header shown above a playlist's track list, with the playlist title, the creator's
 * name and an edit button. The outer object creates Header view holders through
 * getNewInnerViewHolder, passing the playlist, the delegate and the offline flag. Each holder asks
 * the delegate to switch edit mode when its button is clicked. The outer object registers for
 * user-data operation results when it is built and unregisters in onStop. When a user-playlist
 * result arrives after headerShouldReload(true), every holder drops its cover and is refilled,
 * then the flag is cleared so that only one result triggers a refill.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.Creator;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.ui.fragments.anchor.album_playlist_common.AlbumOrPlaylistDetailsHeader;

public class PlaylistDetailsHeader extends AlbumOrPlaylistDetailsHeader<Playlist, PlaylistDetailsHeader.Header> implements UserDataAPI.OperationResultListener {

    /**
     * Set through headerShouldReload and cleared after one refill; while it is false, playlist
     * operation results leave the header untouched.
     */
    private boolean mHeaderShouldReload = false;

    public PlaylistDetailsHeader(final Context context, final Playlist data, final short numberOfShares, final Delegate delegate, final int width, final boolean isOffline) {
        super(context, data, numberOfShares, delegate, width, isOffline);
        MusicServiceUserData.registerOperationResultListener(this);
    }

    public static interface Delegate extends AlbumOrPlaylistDetailsHeader.Delegate<Playlist> {
        /**
         * Returns whether the change was accepted; the edit button changes its selected state only
         * when this returns true.
         */
        public boolean setEditModeEnabled(boolean enabled);
    }

    @Override
    protected Header getNewInnerViewHolder(View view) {
        // The cast requires the delegate given to the constructor to be this class's Delegate; any
        // other AlbumOrPlaylistDetailsHeader.Delegate throws ClassCastException here.
        return new Header(mData, view, (Delegate) mDelegate, mOffline);
    }

    /**
     * Inner view holder for the playlist details page header.
     */
    public static class Header extends AlbumOrPlaylistDetailsHeader.Header<Playlist> {

        public Header(final Playlist data, final View view, final Delegate delegate, final boolean isOffline) {
            super(data, view, delegate, isOffline);

            // Because && binds tighter than ||, a null playlist while online leaves the button
            // visible, but the next statement still disables it.
            if (data != null && !data.isEditable() || mOffline) {
                mHeaderButtonEdit.setVisibility(View.GONE);
            } else {
                mHeaderButtonEdit.setVisibility(View.VISIBLE);
            }

            // The button is enabled only for a non-null, editable playlist while online.
            mHeaderButtonEdit.setEnabled(!(data == null || !data.isEditable() || mOffline));

            mHeaderButtonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state mirrors edit mode, so a click asks for the opposite of
                    // the current state; if the delegate refuses, the button keeps its state.
                    boolean enableEditMode = !mHeaderButtonEdit.isSelected();
                    if (delegate.setEditModeEnabled(enableEditMode)) {
                        mHeaderButtonEdit.setSelected(enableEditMode);
                    }
                }
            });

        }

        @Override
        public void recycle(final Context context, final Playlist data) {
            super.recycle(context, data);
            // Both texts are cleared when there is no playlist, so a reused holder shows nothing
            // left over from its previous playlist.
            if (mData == null) {
                mTextViewTitle.setText(null);
                mTextViewSubtitle.setText(null);
            } else {
                mTextViewTitle.setText(mData.getName());
                // The subtitle shows the creator's name, or is cleared when the playlist has no
                // creator.
                Creator creator = data.getCreator();
                if (creator != null)
                    mTextViewSubtitle.setText(creator.getName());
                else
                    mTextViewSubtitle.setText(null);
            }
        }

    }

    @Override
    public void onStop(Bundle savedInstanceState) {
        // The constructor is the only place that registers, so after this call the header stops
        // receiving operation results.
        MusicServiceUserData.unregisterOperationResultListener(this);
        super.onStop(savedInstanceState);
    }

    public void headerShouldReload(boolean headerShouldReload) {
        this.mHeaderShouldReload = headerShouldReload;
    }

    @Override
    public void onOperationResultReceived(UserDataAPI.OperationResult operationResult) {
        // Other targets are ignored, and a null context skips the refill because recycle needs it.
        if (operationResult.mTarget == UserDataAPI.OperationResult.Target.USER_PLAYLIST && mContext != null) {
            if (mHeaderShouldReload) {
                // drop the cached covers and refill every header holder with the current playlist
                for (PlaylistDetailsHeader.Header innerViewHolder : mInnerViewHolders) {
                    // The cover is unloaded before recycle, so it is loaded again and not kept
                    // from the cache.
                    innerViewHolder.mCachedImageViewCover.unload();
                    innerViewHolder.recycle(mContext, mData);
                }
                mHeaderShouldReload = false;
            }
        }
    }

}
