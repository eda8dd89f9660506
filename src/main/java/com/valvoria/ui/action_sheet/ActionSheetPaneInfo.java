/*
 * Shows the name and HTML text of an artist or channel, fetched from MusicService each time the
 * pane is attached to a window. The object comes from the pane's parent data, with the item
 * preferred over the parent. For artists the logo is shown and, once data arrives, a click on it
 * reports the artist to the listener; for channels and other types the logo is hidden. A progress
 * bar is visible while a request runs, and requests made through the stored delegate are cancelled
 * on detach.
 */
package com.valvoria.ui.action_sheet;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;

import pt.sapo.mobile.android.musicbox.R;

public class ActionSheetPaneInfo extends ActionSheetPane {

    /**
     * Receives a click on the logo together with the loaded artist.
     */
    public static interface OnClickListener {

        public void onBrowseToInfoProvider(MusicObject item);
    }
    private final View mRoot;
    private final TextView mTextViewTitle, mTextViewInfo;
    private final ProgressBar mProgressView;
    private final ImageView mImageViewInfoLogo;
    /**
     * Kept so onDetachedFromWindow can cancel the requests made with it. It stays null when no
     * artist or channel item has been attached.
     */
    private MusicService.ContentSingleEntryDelegate<? extends MusicObject> mContentDelegate = null;
    private OnClickListener mClickListener = null;

    public ActionSheetPaneInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A fixed id, so the dialog's findViewById(R.id.action_sheet_pane) resolves to this pane.
        this.setId(R.id.action_sheet_pane);

        mRoot = getContentView();

        mTextViewTitle = (TextView) mRoot.findViewById(R.id.text_view_title);
        // Cleared so that no text shows until data arrives.
        mTextViewTitle.setText(null);

        mTextViewInfo = (TextView) mRoot.findViewById(R.id.text_view_info);
        mTextViewInfo.setText(null);

        mProgressView = (ProgressBar) mRoot.findViewById(R.id.progress_view);

        mImageViewInfoLogo = (ImageView) mRoot.findViewById(R.id.image_view_info_logo);
    }

    @Override
    protected View getNewContentView(Context context) {
        return LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ACTION_SHEET_PANE_INFO_ROW), null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, so switching back to this pane, which re-adds it to the dialog,
        // requests the data again.
        MusicObject item = getItemFromParentData();
        if (item != null) {
            switch (item.getMusicObjectType()) {
                case ARTIST:
                    // Shows the progress bar while the task runs and hides it on completion or
                    // cancellation. The received artist fills the texts and the logo click.
                    mContentDelegate = new MusicService.ArtistContentDelegate() {

                        @Override
                        public void onMusicServiceTaskStarted(int search_id) {
                            mProgressView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onMusicServiceTaskCancelled(int search_id) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onMusicServiceTaskCompleted(int search_id) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onMusicServiceNoMoreData(int search_id) {
                        }

                        @Override
                        public void onMusicServiceDataReceived(Artist artist, int search_id) {
                            loadInfoForArtist(artist);
                        }
                    };

                    mRoot.findViewById(R.id.image_view_info_logo).setVisibility(View.VISIBLE);
                    MusicService.getArtistBiography((Artist) item, (MusicService.ArtistContentDelegate) mContentDelegate, 0);
                    break;
                case CHANNEL:
                    mContentDelegate = new MusicService.ChannelContentDelegate() {

                        @Override
                        public void onMusicServiceTaskStarted(int search_id) {
                            mProgressView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onMusicServiceTaskCancelled(int search_id) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onMusicServiceTaskCompleted(int search_id) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onMusicServiceNoMoreData(int search_id) {
                        }

                        @Override
                        public void onMusicServiceDataReceived(Channel channel, int search_id) {
                            loadInfoForChannel(channel);
                        }
                    };

                    mRoot.findViewById(R.id.image_view_info_logo).setVisibility(View.GONE);
                    MusicService.getChannelDetails((Channel) item, (MusicService.ChannelContentDelegate) mContentDelegate, 0);
                    break;
                default:
                    mRoot.findViewById(R.id.image_view_info_logo).setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending requests so that no callbacks update a detached pane.
        MusicService.cancelAllRequestFor(mContentDelegate);
    }

    public final void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    // the item takes precedence over the parent
    private final MusicObject getItemFromParentData() {
        // Expects exactly two entries, parent then item. Any other length, or two nulls, gives
        // null, and then no request is made.
        MusicObject result = null;

        final Object[] data = getParentData();
        if (data != null && data.length == 2) {
            if (data[1] != null) {
                result = (MusicObject) data[1];
            } else if (data[0] != null) {
                result = (MusicObject) data[0];
            }
        }

        return result;
    }

    private final void loadInfoForArtist(final Artist artist) {
        if (artist != null) {
            mTextViewTitle.setText(artist.getName());
            // The biography is HTML and is rendered through Html.fromHtml.
            mTextViewInfo.setText(Html.fromHtml(artist.getBiography()));
            // The click reports the artist captured here. A null artist clears the handler
            // instead.
            mImageViewInfoLogo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onBrowseToInfoProvider(artist);
                    }
                }
            });
        } else {
            mTextViewTitle.setText(null);
            mTextViewInfo.setText(null);
            mImageViewInfoLogo.setOnClickListener(null);
        }
    }

    /**
     * No logo handling is needed, because the logo was hidden for channels on attach.
     */
    private final void loadInfoForChannel(Channel channel) {
        if (channel != null) {
            mTextViewTitle.setText(channel.getName());
            mTextViewInfo.setText(Html.fromHtml(channel.getDescription()));
        } else {
            mTextViewTitle.setText(null);
            mTextViewInfo.setText(null);
        }
    }
}
