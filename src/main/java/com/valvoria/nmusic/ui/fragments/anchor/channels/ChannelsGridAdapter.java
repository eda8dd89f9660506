/*
 * Binds Channel items to grid cells that show each channel's name and a follower-count subtitle.
 * The adapter gives its grid rows a view factory. That factory builds ChannelGridCell instances
 * from the adapter's own spec, click listener, aux button type and overlay flag, and reads items
 * back through the adapter's getItemAt. Cover images come from MusicService.getCoverBaseURL, and
 * no channel is ever drawn as selected.
 */
package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;
import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.R;

public class ChannelsGridAdapter extends AbstractListViewGridAdapter<Channel> {

    /**
     * Grid cell for one channel, inflated from the layout loader's GRID_CELL layout, with images
     * sized from CachedImageView.AVAILABLE_COVERS_SIZES.
     */
    protected static class ChannelGridCell extends GridCell<Channel> {

        public ChannelGridCell(final Context context,
                               final AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
                               final AbstractGridAndListViewAdapter.OnCellItemClickListener<Channel> onItemClickListener,
                               final ChannelsGridAdapter parent,
                               AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                               boolean hasStatusOverlay) {
            super(context,
                    gridViewSpec,
                    AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.GRID_CELL),
                    CachedImageView.AVAILABLE_COVERS_SIZES,
                    onItemClickListener,
                    parent,
                    auxButtonType,
                    hasStatusOverlay);

        }

        /**
         * Returns a theme attribute rather than a drawable id, so the follow icon is resolved
         * through the current theme.
         */
        @Override
        protected int getFollowIconAttrId() {
            return R.attr.mg_selector_dbi_mobile_details_btn_follow_channel_icon;
        }

        @Override
        protected boolean isFollowed(Channel item) {
            return MusicService.isFollowed(item);
        }

        /**
         * Runs each time the cell is bound to a channel; lastColumn and lastRow are ignored, so
         * every cell renders the same way whatever its position.
         */
        @Override
        public void recycle(final Context context, Channel data, boolean lastColumn, boolean lastRow) {
            // Channel name
            mTextViewTitle.setText(data.getName());

            // Number of followers
            String subtitle = null;
            // The channel's reported follower count is raised by one when isFollowed is true, e.g.
            // 4 reported followers on a followed channel shows as 5.
            int totalFollowers = data.getNumberOfFollowers();
            if (isFollowed(data)) {
                totalFollowers++;
            }
            // A total of exactly one picks the singular label; larger totals fill the plural label
            // with the number, so 5 becomes lbl_number_of_followers with "5". Zero or a negative
            // count falls through to the no-followers label.
            if (totalFollowers > 0) {
                subtitle = (totalFollowers == 1) ? context.getResources().getString(R.string.lbl_number_of_followers_single)
                                                 : context.getResources().getString(R.string.lbl_number_of_followers, String.valueOf(totalFollowers));
            } else {
                subtitle = context.getString(R.string.lbl_no_followers);
            }
            mTextViewSubtitle.setText(subtitle);
        }
    }

    /**
     * Hands its simple class name to the base adapter along with the data source, type, spec and
     * flags; the view factory below later reads the cell options from the fields the base keeps.
     */
    public ChannelsGridAdapter(final Context context,
                               final MusicObject.DataSource dataSource,
                               final MusicObject.DataType dataType,
                               final AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
                               final AbstractGridAndListViewAdapter.OnCellItemClickListener<Channel> onItemClickListener,
                               final boolean offline,
                               final boolean isEditable,
                               AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                               final boolean hasStatusOverlay) {
        super(context,
              ChannelsGridAdapter.class.getSimpleName(),
              dataSource,
              dataType,
              gridViewSpec,
              onItemClickListener,
              offline,
              isEditable,
              auxButtonType,
              hasStatusOverlay);
    }

    @Override
    protected GridRowViewHolder.ViewFactory<Channel> getNewViewFactory() {
        // Factory the grid rows use to allocate and create cells; the array is typed
        // ChannelGridCell, so only channel cells can be stored in it.
        return new GridRowViewHolder.ViewFactory<Channel>() {
            @Override
            public GridCell<Channel>[] getNewArray(int length) {
                return new ChannelGridCell[length];
            }

            @Override
            public GridCell<Channel> getNewView(Context context) {
                return new ChannelGridCell(context,
                                           mGridViewSpec,
                                           mOnItemClickListener,
                                           ChannelsGridAdapter.this,
                                           mAuxButtonType,
                                           mHasStatusOverlay);

            }

            @Override
            public Channel getItemAt(int position) {
                // Qualified with ChannelsGridAdapter.this so the call reaches the adapter's
                // method; unqualified, it would call this factory method and recurse forever.
                return ChannelsGridAdapter.this.getItemAt(position);
            }
        };
    }

    @Override
    protected String getBitmapDrawableURL(final Channel info) {
        return MusicService.getCoverBaseURL(info);
    }

    @Override
    protected boolean isSelected(Channel info) {
        // Channels never show a selected state.
        return false;
    }
}
