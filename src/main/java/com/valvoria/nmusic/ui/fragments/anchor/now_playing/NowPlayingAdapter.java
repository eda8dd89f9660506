/*
 * Feeds the now-playing list from Row objects held in the base adapter: a transparent top spacer,
 * a buttons row, one row per track slot and an optional footer spacer. setTracks(Context, int)
 * sets how many track rows exist. setTracks(ArrayList) fills mTracks and invalidates the list.
 * Each track row finds its Track by subtracting mTracksOffset from its list position, and reads
 * playback state from MusicService and CoverOverlayView when it is drawn. The adapter's getView
 * then sets any status outside the now-playing set to DISABLED. Row taps and more-option taps come
 * back through onRowClick and onMoreOptionsClick and go to the OnClickListener given at
 * construction.
 */
package com.valvoria.nmusic.ui.fragments.anchor.now_playing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.AbstractTrackListRow;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.EditableTrackListRow;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAbstractAdapter;
import com.valvoria.nmusic.ui.fragments.lists.views.StateListDrawableDefinitions;
import com.valvoria.ui.RootViewBasedAdapter;
import com.valvoria.ui.widgets.CoverOverlayView;
import com.valvoria.ui.widgets.CoverOverlayView.Status;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class NowPlayingAdapter extends TrackSetDetailsPageAbstractAdapter
        implements AbstractTrackListRow.OnClickListener {


    /**
     * Each built-in row reports its view-type constant both as its type and as its order.
     */
    private final static int TOP_SPACING_VIEW_TYPE = 0;
    private final static int COVERS_VIEW_TYPE = 1;
    private final static int BUTTONS_VIEW_TYPE = 2;
    private final static int TRACKS_VIEW_TYPE = 3;
    private final static int BOTTOM_SPACING_VIEW_TYPE = 4;

    /**
     * Passed to the base adapter, so it must stay equal to the number of distinct view-type
     * constants above, 0 to 4.
     */
    public final static int VIEW_TYPE_COUNT = 5;

    /*
     * Tracks
     */
    private final ArrayList<Track> mTracks = new ArrayList<Track>();

    /**
     * Adapter position of the first track row, taken from getCount() just before track rows are
     * added. For example, with the top spacer and buttons rows present it is 2, so position 5 maps
     * to mTracks index 3.
     */
    private int mTracksOffset = 0;

    // Colors
    private final int mOddRowBackgroundResourceId;
    /**
     * Resource ids read from the theme in the constructor, 0 when the attribute resolves to no
     * resource; they back getEvenRowBackgroundDrawable and getOddRowBackgroundDrawable, while
     * track rows draw with their own state-list drawables.
     */
    private final int mEvenRowBackgroundResourceId;
    private final int mSelectedRowBackgroundResourceId;
    /**
     * Transparent, non-clickable spacer returned by the top row; its size is fixed once in the
     * constructor from the screen dimensions.
     */
    public View mHackedTopView = null;

    // Click listener
    private final OnClickListener mOnClickListener;

    // Buttons
    private final View mButtonsView;

    /**
     * Sets up theme resources and the top spacer row; buttonsView is kept but only becomes a row
     * once setTracks is called with a positive count.
     */
    public NowPlayingAdapter(String name, Context context, View buttonsView, OnClickListener clickListener,
                             int screenWidth, int screenHeight) {
        super(name, VIEW_TYPE_COUNT);
        mButtonsView = buttonsView;
        // The getResourceId indices below follow this array's order: 1 is odd, 2 is even and 3 is
        // selected.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{
                R.attr.mobile_now_playing_list_row_pressed,
                R.attr.mobile_now_playing_list_row_odd,
                R.attr.mobile_now_playing_list_row_even,
                R.attr.mobile_now_playing_list_row_selected
                                                                        });
        mOddRowBackgroundResourceId  = attributes.getResourceId(1, 0);
        mEvenRowBackgroundResourceId = attributes.getResourceId(2, 0);
        mSelectedRowBackgroundResourceId  = attributes.getResourceId(3, 0);
        mHackedTopView = new View(context);
        mHackedTopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Landscape gets a 0x0 spacer, and portrait gets a square as wide as the screen, so a
        // 720x1280 screen gives a 720x720 spacer above the list.
        if (screenWidth > screenHeight) {
            mHackedTopView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        } else {
            mHackedTopView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth));
        }
        mHackedTopView.setClickable(false);

        // A TypedArray must be recycled after use; every value needed has already been copied into
        // the fields above.
        attributes.recycle();

        // Top spacer row, which returns the same view instance on every call and ignores
        // convertView.
        add(new RootViewBasedAdapter.Row() {

            @Override
            public int getViewType() {
                return TOP_SPACING_VIEW_TYPE;
            }

            @Override
            public View getView(Context context, int position, View convertView, ViewGroup parent) {
                return mHackedTopView;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public int getOrder() {
                return TOP_SPACING_VIEW_TYPE;
            }

        });

        // Listener
        mOnClickListener = clickListener;
    }

    @Override
    public void start(Bundle data) {
    }

    @Override
    public void stop(Bundle data) {
    }

    /**
     * Runs the row's own getView first, which sets the status, then narrows it. Only views whose
     * tag is an AbstractTrackListRow are touched, and any status other than the five now-playing
     * ones, such as a CoverOverlayView status the track row leaves unmapped, becomes DISABLED.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get root view
        View view = super.getView(position, convertView, parent);

        // Check if this is a track row
        if (view != null && view.getTag() instanceof AbstractTrackListRow) {

            // Get row
            AbstractTrackListRow row = (AbstractTrackListRow) view.getTag();

            // Disable rows whose status isn't one of the now playing ones
            final Status status = row.getStatus();
            if (status != Status.DISABLED && status != Status.PLAYING_NOW_PLAYING &&
                    status != Status.PAUSED_NOW_PLAYING && status != Status.NO_STREAMING_ALLOWED &&
                    status != Status.MISSING_NOW_PLAYING) {
                row.setTrackStatus(Status.DISABLED);
            }
        }
        return view;
    }

    // FOOTER SPACING VIEW

    /**
     * Adds a row with a footer spacing view.
     *
     * @param heightDimensionAttribute The footer spacing view height.
     */
    public final void addFooterSpacingView(int heightDimensionAttribute) {
        // Footer spacer row built with the bottom-spacing view type and the given height
        // attribute.
        add(new RootViewBasedAdapter.FooterSpacingRow(BOTTOM_SPACING_VIEW_TYPE, Integer.MAX_VALUE,
                                 heightDimensionAttribute));
    }

    // TRACKS

    /**
     * Sets how many tracks will appear on the view.
     *
     * @param context  A Context instance.
     * @param numRows A positive number of tracks (removes all the previous if any).
     */
    public final void setTracks(final Context context, final int numRows) {

        // Clear old tracks
        removeAllOfType(TRACKS_VIEW_TYPE);

        // A positive count makes sure a single buttons row exists, then appends numRows track
        // rows. Zero or a negative count also removes the buttons row. Track rows hold no data;
        // they read mTracks when drawn, so a count larger than mTracks.size() yields rows with a
        // null track.
        if (numRows > 0) {

            // Add buttons first if needed
            if (!containsAtLeastOneInstance(BUTTONS_VIEW_TYPE)) {
                // Buttons row, added at most once; it always returns the mButtonsView passed to
                // the constructor.
                add(new RootViewBasedAdapter.Row() {

                    @Override
                    public int getViewType() {
                        return BUTTONS_VIEW_TYPE;
                    }

                    @Override
                    public View getView(Context context, int position, View convertView, ViewGroup parent) {
                        return mButtonsView;
                    }

                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                    @Override
                    public int getOrder() {
                        return BUTTONS_VIEW_TYPE;
                    }

                });
            }

            // Update tracks offset
            mTracksOffset = getCount();

            // Add new
            for (int i = 0; i < numRows; i += 1) {

                // Each track row builds its own three background drawables once, from the context
                // given to setTracks.
                add(new RootViewBasedAdapter.Row() {

                    // Background drawables
                    StateListDrawableDefinitions.NowPlayingListRowBackgroundDrawable mEvenRowBackgroundDrawable =
                            new StateListDrawableDefinitions.NowPlayingListRowBackgroundDrawable(context,
                                    StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
                    StateListDrawableDefinitions.NowPlayingListRowBackgroundDrawable mOddRowBackgroundDrawable =
                            new StateListDrawableDefinitions.NowPlayingListRowBackgroundDrawable(context,
                                    StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
                    StateListDrawableDefinitions.NowPlayingSelectedListRowBackgroundDrawable mSelectedRowBackgroundDrawable =
                            new StateListDrawableDefinitions.NowPlayingSelectedListRowBackgroundDrawable(context);

                    @Override
                    public int getViewType() {
                        return TRACKS_VIEW_TYPE;
                    }

                    @Override
                    public int getOrder() {
                        return TRACKS_VIEW_TYPE;
                    }

                    @Override
                    public View getView(Context context, int position, View convertView, ViewGroup parent) {

                        // Build and track list row, if needed
                        if (convertView == null) {
                            // New rows are built from the medium track-row layout, and the row
                            // object is kept as the view's tag, which recycled views later read
                            // back.
                            convertView = new NowPlayingTrackListRow(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.TRACK_SET_TRACK_LIST_ROW_MEDIUM), true,
                                                                     NowPlayingAdapter.this).mView;
                            // Overwrite divider
                            EditableTrackListRow itemRowview = (EditableTrackListRow) convertView.getTag();
                            itemRowview.setDividerResourceId(R.attr.mobile_now_playing_list_divider);
                        }

                        // Resolve track
                        final int index = position - mTracksOffset;
                        Track track = null;
                        if (index > -1 && index < mTracks.size()) {
                            track = mTracks.get(index);
                        }

                        // Get row
                        EditableTrackListRow row = (EditableTrackListRow) convertView.getTag();
                        row.recycle(context, index, track);

                        // Update subtitle text
                        if (track != null) {
                            // The subtitle is artist, album, or artist and album joined. Artist A
                            // with album B gives "A - B", an empty artist name with album B gives
                            // "B", and a track with neither gives null.
                            String subtitleText = null;
                            if (track.getMainArtist() != null) {
                                subtitleText = track.getMainArtist().getName();
                            }
                            if (track.getAlbum() != null) {
                                if (subtitleText != null && subtitleText.length() > 0) {
                                    subtitleText += (" - " + track.getAlbum().getName());
                                } else {
                                    subtitleText = track.getAlbum().getName();
                                }
                            }
                            row.setSubtitleText(subtitleText);
                        } else {
                            row.setSubtitleText(null);
                        }

                        // Update more button visibility
                        row.setMoreButtonVisibility(!OfflineController.isOffline());

                        // Update track status
                        long trackId = track != null ? Long.valueOf(track.getId()) : 0;
                        boolean isNowPlaying = trackId != 0 && MusicService.isPlayingTrack(trackId);
                        boolean isNextUp = trackId != 0 && MusicService.isQueuedToPlayNext(trackId);
                        // General cover statuses are mapped to their now-playing variants; other
                        // statuses pass through and may then be set to DISABLED by the adapter's
                        // getView.
                        Status status = CoverOverlayView.getStatusForMusicObject(track);
                        if (status == Status.PLAYING) {
                            status = Status.PLAYING_NOW_PLAYING;
                        } else if (status == Status.PAUSED) {
                            status = Status.PAUSED_NOW_PLAYING;
                        } else if (status == Status.MISSING) {
                            status = Status.MISSING_NOW_PLAYING;
                        }
                        row.setTrackStatus(status);

                        // Set background
                        if (isNowPlaying) {
                            row.setBackgroundDrawable(mSelectedRowBackgroundDrawable);
                        } else {
                            if (index % 2 != 0) {
                                row.setBackgroundDrawable(mEvenRowBackgroundDrawable);
                            } else {
                                row.setBackgroundDrawable(mOddRowBackgroundDrawable);
                            }
                        }

                        // Return view
                        return convertView;
                    }

                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                });
            }
        } else {
            removeAllOfType(BUTTONS_VIEW_TYPE);
        }
    }

    /**
     * Replaces the data behind the track rows without changing how many rows exist. Null or empty
     * input leaves mTracks empty, and notifyDataSetInvalidated makes the list redraw every row.
     */
    public final void setTracks(ArrayList<Track> tracks) {
        mTracks.clear();
        if (tracks != null && tracks.size() > 0) {
            mTracks.addAll(tracks);
        }
        notifyDataSetInvalidated();
    }

    /**
     * Linear scan for the first track whose id equals PlayQueueAPI.getCurrentTrackId(); returns
     * null if none matches or the list is empty.
     */
    public final Track getSelectedTrack() {
        Track selectedTrack = null;
        for (Track track: mTracks) {
            if (Long.valueOf(track.getId()).longValue() == PlayQueueAPI.getCurrentTrackId()) {
                selectedTrack = track;
                break;
            }
        }
        return selectedTrack;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it are not announced to
     * the list.
     */
    public final ArrayList<Track> getTracks() {
        return mTracks;
    }

    public final int getTracksCount() {
        return mTracks.size();
    }

    /**
     * Bounds-checked lookup by mTracks index, not by adapter position; an out-of-range index gives
     * null.
     */
    public final Track getTrackAt(int position) {
        return position > -1 && position < mTracks.size() ? mTracks.get(position) : null;
    }

    /**
     * Returns the first track with the given id, or null; later duplicates are never returned.
     */
    public final Track getTrackById(long trackId) {
        Track trackWithId = null;
        for (Track track : mTracks) {
            if (Long.valueOf(track.getId()) == trackId) {
                trackWithId = track;
                break;
            }
        }
        return trackWithId;
    }

    /**
     * Callers subtract this from an adapter position to get an mTracks index.
     */
    public final int getTracksOffset() {
        return mTracksOffset;
    }

    /**
     * Loads the theme's even-row drawable from resources on each call.
     */
    public final Drawable getEvenRowBackgroundDrawable(Context context) {
        return context.getResources().getDrawable(mEvenRowBackgroundResourceId);
    }

    public final Drawable getOddRowBackgroundDrawable(Context context) {
        return context.getResources().getDrawable(mOddRowBackgroundResourceId);
    }

    // TRACK LIST CLICK LISTENER

    @Override
    public void onMoreOptionsClick(Track track) {
        // Forwards every more-options tap to the listener given to the constructor.
        mOnClickListener.onShowMoreOptions(track);
    }

    // LIST ROW CALLBACK

    @Override
    public void onRowClick(Track track) {
        // Null tracks, such as rows past the end of mTracks, are ignored.
        if (track != null) {
            mOnClickListener.onTrackClicked(track);
        }
    }

    // INTERFACES

    public interface OnClickListener {
        /**
         * Callbacks the owner receives for a row's more-options tap and for a tap on the row
         * itself.
         */
        public void onShowMoreOptions(Track track);
        public void onTrackClicked(Track track);
    }

    // NOW PLAYING TRACK LIST ROW

    protected static class NowPlayingTrackListRow extends EditableTrackListRow {

        /**
         * Passes the medium track-row layout and now-playing theme attributes for text colors, the
         * more button and the status icons to EditableTrackListRow.
         */
        public NowPlayingTrackListRow(Context context, int layout,
                                      boolean usePositionInsteadOfTrackNumber,
                                      AbstractTrackListRow.OnClickListener clickListener) {
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.TRACK_SET_TRACK_LIST_ROW_MEDIUM), R.attr.now_playing_list_row_track_number_text_color,
                      R.attr.now_playing_list_row_text_primary_color,
                      R.attr.now_playing_list_row_text_secondary_color,
                      R.attr.mg_selector_mobile_now_playing_more_btn_bkg,
                      R.attr.mg_selector_npbi_mobile_now_playing_more_btn,
                      R.attr.li_mobile_now_playing_current_track_icon,
                      R.attr.li_mobile_now_playing_current_track_play_icon,
                      R.attr.li_mobile_no_streaming_icon,
                      usePositionInsteadOfTrackNumber,
                      clickListener);
        }

        /**
         * More options are offered only while online, matching the more-button visibility the
         * adapter sets.
         */
        @Override protected boolean hasMoreOptions() {
            return !OfflineController.isOffline();
        }

    }

}
