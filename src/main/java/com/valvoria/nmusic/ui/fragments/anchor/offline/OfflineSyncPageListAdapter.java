/*
 * Lists offline items of any type (track, album or playlist), each with a title, a subtitle and a
 * progress bar, and shows only the rows whose item is being verified and is not yet complete. The
 * adapter listens to OfflineService: item progress events of every type store the id, type and
 * progress and redraw the list, and working-state changes also redraw. Each SyncRow compares its
 * item's offline entry with that stored id and type to decide whether to update its bar, and
 * remembers which item the bar belongs to. Rows are never removed; they are made invisible and
 * collapsed to 1 pixel, then brought back at the theme's item height, which is read once in the
 * constructor.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.OfflineEntry;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;
import com.valvoria.nmusic.ui.fragments.lists.views.StateListDrawableDefinitions;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.ui.widgets.CoverOverlayView;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineSyncPageListAdapter extends AbstractListViewAdapter<MusicObject> implements OfflineService.OfflineListener{

    /**
     * Id of the item named in the latest progress event, or 0 before the first event.
     */
    private long mCurrentMusicObjectId = 0;
    /**
     * Progress of that item, copied straight into the matching row's bar.
     */
    private byte mCurrentMusicObjectProgress = 0;
    /**
     * Starts as INVALID_OBJECT_TYPE, so no row's offline entry can match before the first event
     * arrives.
     */
    private MusicObject.MusicObjectType mCurrentMusicObjectType = MusicObject.MusicObjectType.INVALID_OBJECT_TYPE;
    /**
     * Theme height for list items in pixels, used to restore a collapsed row. It is 0 if the theme
     * lacks the attribute.
     */
    private final int mViewHeight;

    /**
     * Instantiates a new list adapter
     *
     * @param context
     *            the context where this viewer is inserted
     * @param musicObjectSource
     *            the main source our priority data
     * @param dataType
     *            the data type the main data source as
     * @param listener
     *            the listener for sequencing events from the listed objects
     * @param isOffline
     *            flag indicating whether we are in offline mode
     * @param auxButtonType
     *            The type of auxiliary button to display
     * @param hasStatusOverlay
     *            flag indicating whether to show status overlays
     */
    public OfflineSyncPageListAdapter(final Context context, final MusicObject.DataSource musicObjectSource, final MusicObject.DataType dataType, final OnCellItemClickListener<MusicObject> listener, final boolean isOffline, final EAuxButtonType auxButtonType, boolean hasStatusOverlay) {

        super(context, OfflineSeeAllTracksListAdapter.class.getSimpleName(), musicObjectSource, dataType, listener, isOffline, auxButtonType, hasStatusOverlay);
        OfflineService.getInstance().registerListener(this);

        // The styled attributes are read for the current theme, and the TypedArray is recycled
        // straight after reading, as the platform API requires.
        TypedArray styles = context.obtainStyledAttributes(new int[]{R.attr.list_view_item_height });
        mViewHeight = styles.getDimensionPixelSize(0, 0);
        styles.recycle();
    }

    @Override
    public void stop(Bundle savedInstanceState) {
        OfflineService.getInstance().unregisterListener(this);
        super.stop(savedInstanceState);
    }

    /**
     * Returns a new generic factory of sync list rows
     *
     * @return the new generic view factory
     */
    @Override
    protected ListRowViewHolder.ViewFactory<MusicObject> getNewViewFactory() {
        return new ListRowViewHolder.ViewFactory<MusicObject>() {

            @Override
            public ListRow<MusicObject>[] getNewArray(final int size) {
                return new SyncRow[size];
            }

            @Override
            public ListRow<MusicObject> getNewView(final Context context) {
                return new SyncRow(context, OfflineSyncPageListAdapter.this);
            }
        };
    }

    @Override
    protected String getBitmapDrawableURL(MusicObject data) {
        return MusicService.getCoverBaseURL(data);
    }

    @Override
    protected boolean isSelected(MusicObject data) {
        // No row ever shows as selected.
        return false;
    }

    @Override
    public void onTrackChanged(String containerName, String track) {
        //ignore
    }

    @Override
    public void onGlobalProgressChanged(short progress) {
        //ignore
    }

    @Override
    public void onWorkingStateChanged(boolean isWorking, boolean isVerifying) {
        // The redraw makes every row check its verifying and completed state again, so rows appear
        // or collapse as work starts or stops.
        this.notifyDataSetChanged();
    }

    @Override
    public void onEditModeStateChanged(boolean editModeEnabled, long bytesSelected) {
        //ignore
    }

    @Override
    public void onUpdatedSelectedObject(MusicObject musicObject, boolean justAddedAtLastPosition) {
        //ignore
    }

    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType type, long id, byte progress){
        // Unlike the track adapter, this accepts every object type and stores the type as well, so
        // rows must match on both id and type.
        mCurrentMusicObjectProgress = progress;
        mCurrentMusicObjectId = id;
        mCurrentMusicObjectType = type;
        this.notifyDataSetChanged();
    }

    protected class SyncRow extends ListRow<MusicObject> {


        /**
         * These backgrounds are applied only when a row has no data, and the choice depends on
         * position parity.
         */
        private final StateListDrawableDefinitions.ItemStateListDrawable mEvenRowBackgroundDrawable, mOddRowBackgroundDrawable;

        public final ProgressBar mProgressBar;

        /**
         * Id and type of the item the bar currently shows. They start as 0 and null, so the first
         * item a row shows resets its bar to 0 unless it matches the latest event.
         */
        private long mProgressItemId = 0;
        private MusicObject.MusicObjectType mProgressItemType = null;

        /**
         * Instantiates an abstract row for the grid of MusicObjects
         *
         * @param context
         *            the context where this adapter is being used
         * @param parent
         *            the adapter parent of this row
         */
        public SyncRow(final Context context, final AbstractListViewAdapter<MusicObject> parent) {
            // Rows have no click listener, no auxiliary button and no status overlay.
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_ROW_IMAGE_AND_TWO_LINES_AND_PROGRESS_MEDIUM), null, parent, EAuxButtonType.NONE, false);

            mEvenRowBackgroundDrawable = new StateListDrawableDefinitions.ListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
            mOddRowBackgroundDrawable = new StateListDrawableDefinitions.ListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);

            mProgressBar = (ProgressBar) mView.findViewById(R.id.offline_progress_progress_bar);
            // A determinate bar; the code sets its value from 0 up to 100.
            mProgressBar.setIndeterminate(false);
        }

        @Override
        protected void recycle(final Context context, final int position, final MusicObject data, final boolean isEditable) {

            if (data != null) {
                final Long id = data.getIdAsLong();
                mTextViewTitle.setText(data.getName());
                String subtitle = null;
                OfflineEntry offlineEntry = data.getOfflineEntry();

                // Subtitles come from the object type; any other type leaves the subtitle null,
                // which clears the old text.
                switch (data.getMusicObjectType()) {

                    case TRACK:
                        subtitle = ((Track) data).getMainArtist().getName();
                        break;
                    case ALBUM:
                        subtitle = ((Album) data).getMainArtist().getName();
                        break;
                    case PLAYLIST:
                        int totalTracks = ((Playlist) data).getTotalTracks();
                        // Picks the singular or plural track-count string from the playlist's
                        // total; for example, 1 track uses the singular form.
                        subtitle = Formatter.getQuantityString(context, R.string.lbl_number_of_track, R.string.lbl_number_of_tracks, totalTracks);
                        break;
                    default:
                        break;

                }
                // Without an offline entry, the row's visibility and bar stay as they were.
                if(offlineEntry != null){
                    // A row stays visible only while its item is verifying and not yet completed;
                    // in every other case it is collapsed.
                    if(MusicService.getOnTheGoIsVerifying(offlineEntry.getItemType(), offlineEntry.getItemId()) && !MusicService.getOnTheGoIsCompleted(offlineEntry.getItemType(), offlineEntry.getItemId())){

                        // The bar is updated only for the item matching the last event on both id
                        // and type. Other rows keep their bar's value, unless the row now shows a
                        // different item, in which case the bar starts from 0.
                        if(offlineEntry.getItemId() == OfflineSyncPageListAdapter.this.mCurrentMusicObjectId && offlineEntry.getItemType() == OfflineSyncPageListAdapter.this.mCurrentMusicObjectType)
                            mProgressBar.setProgress(OfflineSyncPageListAdapter.this.mCurrentMusicObjectProgress);
                        else if(offlineEntry.getItemId() != mProgressItemId || offlineEntry.getItemType() != mProgressItemType)
                            mProgressBar.setProgress(0);
                        // Records which item the bar now belongs to, so a later redraw without a
                        // matching event keeps the bar's value instead of resetting it.
                        mProgressItemId = offlineEntry.getItemId();
                        mProgressItemType = offlineEntry.getItemType();

                        if(MusicService.getOnTheGoIsVerifying(offlineEntry.getItemType(), offlineEntry.getItemId()) && !MusicService.getOnTheGoIsCompleted(offlineEntry.getItemType(), offlineEntry.getItemId())) {
                            // A collapsed row is brought back to full height, since hideView left
                            // it at 1 pixel.
                            if(mView.getVisibility() == View.INVISIBLE) {
                                mView.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams lp = mView.getLayoutParams();
                                lp.height = mViewHeight;
                                mView.setLayoutParams(lp);
                            }
                        } else if(mView.getVisibility() == View.VISIBLE) {
                            // The bar is filled to 100 before the row collapses.
                            mProgressBar.setProgress(100);
                            hideView(offlineEntry.getItemId());
                        }

                    }else
                        hideView(offlineEntry.getItemId());
                }

                // Set after the offline handling, so rows of every type get their subtitle, or
                // null.
                mTextViewSubtitle.setText(subtitle);
            } else {
                // A row with no data has its texts cleared and its overlay set to DISABLED when
                // one exists.
                mTextViewTitle.setText(null);
                mTextViewSubtitle.setText(null);
                if (mCoverOverlayView != null)
                    mCoverOverlayView.setStatus(CoverOverlayView.Status.DISABLED);
                // Odd positions get mEvenRowBackgroundDrawable and even positions get
                // mOddRowBackgroundDrawable; rows with data keep whatever background they already
                // had.
                if (position % 2 != 0)
                    mBackgroundView.setBackgroundDrawable(mEvenRowBackgroundDrawable);
                else
                    mBackgroundView.setBackgroundDrawable(mOddRowBackgroundDrawable);
            }
        }

        @Override
        protected int getFollowIconAttrId() {
            return 0;
        }

        @Override
        protected boolean isFollowed(MusicObject data) {
            // Items on this page never show as followed.
            return false;
        }

        /**
         * Makes the row INVISIBLE and 1 pixel high, keeping its slot in the list. If the row has
         * no layout params yet, new MATCH_PARENT ones are created.
         */
        private void hideView(long itemId){
            mView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams lp;
            if(mView.getLayoutParams() != null){
                lp = mView.getLayoutParams();
                lp.height = 1;
            }else{
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
            mView.setLayoutParams(lp);
        }
    }
}
