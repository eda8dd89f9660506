/*
 * A tabbed list-and-grid screen of albums, created either for a data source or for a data type
 * tied to a music object, both stored as fragment arguments. The tabs depend on the source: HOT
 * gets All, Top and New, any other source a single All tab, and the tab indicator shows only when
 * there is more than one tab. Each tab's view is an AlbumsGridAndListView for the matching data
 * type. Switching tabs under HOT rewrites mDataType, which getAnalyticsTag reads to build the
 * screen name logged on each tab change. Item clicks and auxiliary-button clicks are forwarded to
 * mDelegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllAlbumsFragment extends
        AbstractListAndGridTabFragment<Album> implements
        AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> {
    /**
     * Labels in tab position order. Index 0, 1 and 2 must match the ALL, TOP and NEW cases in
     * getNewViewHolder and OnTabDidChanged.
     */
    private static final int[] HOT_TABS = new int[]{R.string.lbl_tab_all,
            R.string.lbl_tab_top, R.string.lbl_tab_new};
    private static final int[] DEFAULT_TABS = new int[]{R.string.lbl_tab_all};

    /**
     * Stores only the source's enum name under "data_source"; no music object is attached.
     */
    public final static SeeAllAlbumsFragment newInstance(MusicObject.DataSource source) {
        return ((SeeAllAlbumsFragment) new SeeAllAlbumsFragment().addArgument("data_source", source.name()));
    }

    /**
     * Stores the type's enum name under "data_type" and the music object under "data", for screens
     * bound to an object instead of a source.
     */
    public final static SeeAllAlbumsFragment newInstance(MusicObject.DataType type,
                                                         MusicObject toObject) {
        return (SeeAllAlbumsFragment) ((SeeAllAlbumsFragment) new SeeAllAlbumsFragment().addArgument("data_type", type.name())).addArgument("data", toObject);
    }

    public SeeAllAlbumsFragment() {
        // MORE_OPTIONS is the auxiliary button type, which onAuxButtonClicked routes to
        // mDelegate.onShowMoreOptions.
        super(false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, false);
    }

    @Override
    public String getPageTitle(Resources resources) {
        return resources.getString(R.string.lbl_tab_albums);
    }

    @Override
    public String getPageSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected TabsBasedFragment.TabHostEntryFactory<Album> getNewTabHostEntryFactory() {
        return new TabsBasedFragment.TabHostEntryFactory<Album>() {
            @Override
            public boolean isTabIndicatorVisible() {
                return getTabsForDataSource(mDataSource).length > 1;
            }

            @Override
            public int getNumberOfTags() {
                return getTabsForDataSource(mDataSource).length;
            }

            @Override
            public String getName(Context context, int position) {
                return context.getString(getTabsForDataSource(mDataSource)[position]);
            }

            @Override
            public AbstractGridAndListView<Album> getNewViewHolder(
                    Context context, int position) {
                // Any position other than 0, 1 or 2 returns null.
                AlbumsGridAndListView abstractGridAndListView = null;
                switch (position) {
                    case 0:
                        // Tab 0 uses the object-bound constructor when a music object exists, with
                        // the stored type or ALL as fallback. Otherwise it uses the source-bound
                        // constructor with ALL. Positions 1 and 2 are only counted for HOT and use
                        // the source-bound constructor.
                        abstractGridAndListView = (mData != null) ?
                                new AlbumsGridAndListView(context, mData, (mDataType != null) ? mDataType : MusicObject.DataType.ALL,
                                        SeeAllAlbumsFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay) :
                                new AlbumsGridAndListView(context, mData, mDataSource, MusicObject.DataType.ALL, SeeAllAlbumsFragment.this,
                                        getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
                        break;
                    case 1:
                        abstractGridAndListView = new AlbumsGridAndListView(context, mData, mDataSource, MusicObject.DataType.TOP,
                                SeeAllAlbumsFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
                        break;
                    case 2:
                        abstractGridAndListView = new AlbumsGridAndListView(context, mData, mDataSource, MusicObject.DataType.NEW,
                                SeeAllAlbumsFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
                        break;
                }
                return abstractGridAndListView;
            }

            @Override
            public void OnTabDidChanged(Context context, int newPosition) {

                // Only HOT has more than one tab, so other screens keep the data type they were
                // created with. For example, moving to position 1 under HOT sets TOP before the
                // screen name is computed below.
                if (mDataSource == MusicObject.DataSource.HOT) {
                    switch (newPosition) {
                        case 0:
                            mDataType = MusicObject.DataType.ALL;
                            break;
                        case 1:
                            mDataType = MusicObject.DataType.TOP;
                            break;
                        case 2:
                            mDataType = MusicObject.DataType.NEW;
                            break;

                    }
                }

                // Runs after mDataType is updated, so the logged name reflects the new tab. HOT at
                // position 2 gives toCamelCase of the source name, then "SeeAllAlbums", then
                // toCamelCase of NEW.
                Analytics.getInstance().logScreenChanged(context,
                        getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
            }
        };
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        // Only SCREEN_NAME produces a value; every other tag falls through to the final null.
        switch (tag) {
            case SCREEN_NAME:
                if (mDataSource != null) {
                    if (mDataSource == MusicObject.DataSource.HOT
                            && mDataType == null) {
                        mDataType = MusicObject.DataType.ALL;
                    }
                    return (mDataType != null ? Formatter.toCamelCase(mDataSource
                            .toString())
                            + "SeeAllAlbums"
                            + Formatter.toCamelCase(mDataType.toString()) : Formatter
                            .toCamelCase(mDataSource.toString()) + "SeeAllAlbums");
                } else {
                    // This branch dereferences mData, so a music object must be set whenever no
                    // source is. ARTIST and ALBUM are further split by mDataType. An ALBUM without
                    // OTHER_RELEASES, and any type not listed, yields null.
                    switch (mData.getMusicObjectType()) {
                        case CHANNEL:
                            return "ChannelSeeAllAlbums";
                        case GENRE:
                            return "GenreSeeAllAlbums";
                        case ARTIST:
                            return mDataType == MusicObject.DataType.DISCOGRAPHY ? "ArtistSeeAllDiscography"
                                    : "ArtistSeeAllAlbums";
                        case ALBUM:
                            return mDataType == MusicObject.DataType.OTHER_RELEASES ? "AlbumSeeAllOtherReleases"
                                    : null;
                        default:
                            return null;
                    }
                }
        }
        return null;
    }

    private final int[] getTabsForDataSource(MusicObject.DataSource source) {
        return source == MusicObject.DataSource.HOT ? HOT_TABS : DEFAULT_TABS;
    }

    @Override
    public void onClick(Album item) {
        // Passes the current source and offline flag to the delegate together with the clicked
        // album.
        mDelegate.onClick(mDataSource, item, mOffline);
    }

    @Override
    public boolean onAuxButtonClicked(Album item, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
        // Only MORE_OPTIONS and FOLLOW are forwarded, with consumed taking the delegate's answer.
        // Any other type leaves consumed false, and onShowMoreOptions always receives null as its
        // second argument.
        boolean consumed = false;
        switch (auxButtonType) {
            case MORE_OPTIONS:
                consumed = mDelegate.onShowMoreOptions(item, null);
                break;
            case FOLLOW:
                consumed = mDelegate.onToggleFollowState(item);
                break;
        }
        return consumed;
    }
}
