/*
 * Builds list rows for channels: the view factory creates ChannelRow views that carry this
 * adapter's aux button type, click listener and status overlay flag, and each row binds only the
 * channel's name as its title. Cover images come from the channel's cover base URL, each row reads
 * its follow state from MusicService, and no channel is reported as selected.
 */
package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class ChannelListAdapter extends AbstractListViewAdapter<Channel> {

    public ChannelListAdapter(final Context context, final MusicObject.DataSource dataSource,
                              final MusicObject.DataType dataType,
                              final OnCellItemClickListener<Channel> itemClickListener, final boolean offline, final EAuxButtonType auxButtonType,
                              final boolean isEditable, final boolean hasStatusOverlay) {
        super(context, ChannelListAdapter.class.getSimpleName(), dataSource, dataType, itemClickListener, offline, auxButtonType, isEditable, hasStatusOverlay);
    }

    /**
     * The row view holder uses this factory: getNewArray gives typed ChannelRow arrays, and
     * getNewView builds a row wired back to this adapter as its parent.
     */
    protected ListRowViewHolder.ViewFactory<Channel> getNewViewFactory() {
        return new ListRowViewHolder.ViewFactory<Channel>() {
            @Override
            public ListRow<Channel>[] getNewArray(int size) {
                return new ChannelRow[size];
            }
            @Override
            public ListRow<Channel> getNewView(Context context) {
                return new ChannelRow(context, mAuxButtonType, mOnItemClickListener, ChannelListAdapter.this, mHasStatusOverlay);
            }
        };
    }

    @Override
    protected String getBitmapDrawableURL(Channel data) {
        return MusicService.getCoverBaseURL(data);
    }

    @Override
    protected boolean isSelected(Channel data) {
        // Selection is not tracked for channels, so every row draws unselected.
        return false;
    }

    protected class ChannelRow extends ListRow<Channel> {

        public ChannelRow(Context context, EAuxButtonType auxButtonType, OnCellItemClickListener<Channel> onItemClickListener, AbstractListViewAdapter<Channel> parent, final boolean hasStatusOverlay) {
            // Every channel row inflates the image-plus-single-line layout supplied by the layout
            // loader.
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_ROW_IMAGE_AND_SINGLE_LINE_MEDIUM), onItemClickListener, parent, auxButtonType, hasStatusOverlay);
        }

        @Override
        protected void recycle(Context context, int position, Channel data, boolean itemRedefinedClick) {
            // A null channel clears the title instead of leaving a recycled row's old name.
            mTextViewTitle.setText(data != null ? data.getName() : null);
        }

        @Override
        protected int getFollowIconAttrId() {
            return R.attr.mg_selector_dbi_mobile_details_btn_follow_channel_icon;
        }

        @Override
        protected boolean isFollowed(Channel model) {
            return MusicService.isFollowed(model);
        }

    }
}
