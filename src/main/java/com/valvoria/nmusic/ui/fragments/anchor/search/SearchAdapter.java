/*
 * Builds the rows of a sectioned search result list out of music objects that arrive in batches.
 * Each call to add strips out the search tags, which only carry each type's "has more" flag, then
 * merges and sorts every item received so far and recomputes which list position holds a section
 * header, an item or a "more" row. getCount and getView read only those position maps, so add must
 * run (and the list be notified) before the maps are read again. Item and "more" clicks go through
 * small row holders back to the caller's OnItemClickListener, which receives the item or the type.
 */
package com.valvoria.nmusic.ui.fragments.anchor.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Creator;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.SearchTag;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.views.CachedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Position maps use boxed Integer keys in HashMap, so the sparse array suggestion is silenced.
 */
@SuppressLint("UseSparseArrays")
public class SearchAdapter extends BaseAdapter {

    // ---------------------------------------------------------------
    // Types
    // ---------------------------------------------------------------

    public interface OnItemClickListener {

        /**
         * Receives the list item whose row was tapped, looked up from mItems by its index.
         */
        void onItemClicked(MusicObject item);

        /**
         * Receives the section type of the "more" row that was tapped.
         */
        void onAddMore(MusicObjectType type);

    }

    /**
     * Icon resource and title text of a section header, built once per type and reused by every
     * later rebuild.
     */
    private static class SectionData {

        protected final int mIconResourceId;
        protected final String mText;

        public SectionData(int iconResourceId, String text) {
            mIconResourceId = iconResourceId;
            mText = text;
        }

    }

    // ---------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------

    private final ArrayList<MusicObject> mItems;
    /**
     * Maps a list position to the index of its item in mItems; only positions showing an item row
     * are keys.
     */
    private final HashMap<Integer, Integer> mItemIndexes;

    /**
     * Per type flag from search tags: an entry creates a "more" row after that type's run, and its
     * value decides whether the row is enabled.
     */
    private final HashMap<MusicObjectType, Boolean> mHasMoreItems;
    /**
     * Maps a list position to the type whose "more" row sits there.
     */
    private final HashMap<Integer, MusicObjectType> mHasMoreItemsPositions;

    /**
     * Orders items ascending by search sort order; add relies on it to place related items next to
     * each other before headers are inserted.
     */
    private final Comparator<MusicObject> mComparator;

    /**
     * Cache of header data per type, only emptied by clear.
     */
    private final HashMap<MusicObjectType, SectionData> mSections;
    /**
     * Maps a list position to the type whose header sits there.
     */
    private final HashMap<Integer, MusicObjectType> mSectionsPositions;

    /**
     * Title heights from the theme, the first used when a subtitle is shown; a missing attribute
     * yields 0.
     */
    private final int mRowHeight, mFirstRowHeight;

    private final MoreSectionRow.OnItemClickListener mMoreSectionRowOnItemClickListener;
    private final MusicObjectSearchRow.OnItemClickListener mMusicObjectSearchRowClickListener;

    // ---------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------

    public SearchAdapter(Context context, final OnItemClickListener listener) {
        super();
        this.mItems = new ArrayList<MusicObject>();
        this.mItemIndexes = new HashMap<Integer, Integer>();

        this.mHasMoreItems = new HashMap<MusicObjectType, Boolean>();
        this.mHasMoreItemsPositions = new HashMap<Integer, MusicObjectType>();

        this.mComparator = new Comparator<MusicObject>() {

            @Override
            public int compare(MusicObject item1, MusicObject item2) {
                // Negative when item1 sorts first, zero when equal, positive otherwise.
                return item1.getSearchSortOrder() - item2.getSearchSortOrder();
            }

        };

        this.mSections = new HashMap<MusicObjectType, SectionData>();
        this.mSectionsPositions = new HashMap<Integer, MusicObjectType>();

        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{
                R.attr.list_view_item_height, R.attr.list_view_first_line_height
        });
        // Index 0 and 1 follow the order of the attribute array above.
        this.mRowHeight = typedArray.getDimensionPixelSize(0, 0);
        this.mFirstRowHeight = typedArray.getDimensionPixelSize(1, 0);
        // The typed array must be recycled once both values are read.
        typedArray.recycle();

        this.mMoreSectionRowOnItemClickListener = new MoreSectionRow.OnItemClickListener() {

            @Override
            public void onAddMore(MusicObjectType type) {
                listener.onAddMore(type);
            }

        };

        this.mMusicObjectSearchRowClickListener = new MusicObjectSearchRow.OnItemClickListener() {

            @Override
            public void onItemClicked(int position) {
                // A row that was never bound keeps mPosition at -1, and this bound check drops
                // such clicks instead of throwing.
                if (position > -1 && position < mItems.size()) {
                    listener.onItemClicked(mItems.get(position));
                }
            }

        };
    }

    // ---------------------------------------------------------------
    // Implementations
    // ---------------------------------------------------------------

    @Override
    public int getCount() {
        // Every position is exactly one of header, item or "more" row, so the three map sizes add
        // up to the row count; for two albums with a "more" flag and one artist this is 2 + 3 + 1
        // = 6.
        return this.mSectionsPositions.size() + this.mItemIndexes.size()
                + this.mHasMoreItemsPositions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // 0 is an item row, 1 a "more" row, 2 a section header; the list only hands back
        // convertViews of the same type, which makes the casts below valid.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked before "more" rows, and anything else is treated as an item.
        return (this.mSectionsPositions.get(position) != null)
                ? 2
                : (this.mHasMoreItemsPositions.get(position) != null)
                        ? 1
                        : 0;
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Item row: reuses the holder stored in the recycled view's tag, or inflates a new one.
        if (getItemViewType(position) == 0) {

            final MusicObjectSearchRow row = (convertView == null) ? new MusicObjectSearchRow(
                    parent.getContext(), this.mMusicObjectSearchRowClickListener)
                    : (MusicObjectSearchRow)convertView.getTag();

            // The list position is translated to an mItems index, since headers and "more" rows
            // also take positions.
            final MusicObject item = this.mItems.get(this.mItemIndexes.get(position));
            row.mTextViewTitle.setText(item.getName());

            // null means the type has no subtitle line, while an empty string keeps the line
            // visible but blank.
            final String subtitle = getItemSubtitle(item);

            if (subtitle != null) {
                row.mTextViewSubtitle.setText(subtitle);
                row.mTextViewSubtitle.setVisibility(View.VISIBLE);
                row.mTextViewTitle.getLayoutParams().height = this.mFirstRowHeight;
            } else {
                row.mTextViewSubtitle.setVisibility(View.GONE);
                row.mTextViewTitle.getLayoutParams().height = this.mRowHeight;
            }

            row.mImageViewAuxiliary.setVisibility(View.GONE);
            row.mCachedImageViewCover.postLoad(MusicService.getCoverBaseURL(item),
                    CachedImageView.AVAILABLE_COVERS_SIZES);

            // The holder keeps the mItems index, not the list position, so the click listener can
            // fetch the item directly.
            row.mPosition = this.mItemIndexes.get(position);

            return row.mView;

        } else if (this.getItemViewType(position) == 1) {

            MusicObjectType type = this.mHasMoreItemsPositions.get(position);

            // Unboxes the flag; add only records a "more" position for a type that has an entry in
            // mHasMoreItems.
            final boolean canAddMore = this.mHasMoreItems.get(type);

            MoreSectionRow row = (convertView == null) ? new MoreSectionRow(parent.getContext(),
                    type, this.mMoreSectionRowOnItemClickListener)
                    : (MoreSectionRow)convertView.getTag();

            // A recycled row may have served another type, so its type is overwritten before
            // clicks are possible.
            row.mType = type;
            // A disabled row shows no arrow icon and is meant to look inactive when the flag is
            // false.
            row.mView.setEnabled(canAddMore);
            row.mImageViewIcon.setVisibility((canAddMore) ? View.VISIBLE : View.GONE);

            return row.mView;

        } else {

            SectionRow row = (convertView == null) ? new SectionRow(parent.getContext())
                    : (SectionRow)convertView.getTag();

            final SectionData sectionData = this.mSections.get(this.mSectionsPositions
                    .get(position));

            row.mImageViewIcon.setImageResource(sectionData.mIconResourceId);
            row.mTextViewTitle.setText(sectionData.mText);
            // The divider above a header is hidden only for the header at the very top of the
            // list.
            row.mViewTopDivider.setVisibility((position > 0) ? View.VISIBLE : View.GONE);

            return row.mView;
        }

    }

    /**
     * Modifies the caller's list: search tags are removed from it before the rest is appended to
     * mItems.
     */
    public final void add(Context context, ArrayList<MusicObject> items) {

        // Search tags only carry the "has more" flag of a type and are not shown as rows
        for (int i = 0; i < items.size(); i++) {

            final MusicObject item = items.get(i);

            if (item.getMusicObjectType() == MusicObjectType.SEARCH_TAG) {

                // Decrementing i after removal makes the next pass read the element that shifted
                // into slot i.
                final SearchTag searchTag = (SearchTag)items.remove(i--);

                // A false flag is only stored when the type already has an entry, so a type never
                // flagged as having more results gets no "more" row; a true flag always
                // overwrites.
                if (searchTag.getValue() || this.mHasMoreItems.get(searchTag.getTagId()) != null) {
                    this.mHasMoreItems.put(searchTag.getTagId(), searchTag.getValue());
                }

            }
        }

        this.mItems.addAll(items);

        // Collections.sort is stable, so items with equal sort order keep their arrival order.
        Collections.sort(this.mItems, this.mComparator);

        // All position maps are rebuilt from scratch on every add, because new items can shift
        // every later position.
        this.mSectionsPositions.clear();
        this.mHasMoreItemsPositions.clear();
        this.mItemIndexes.clear();

        final int size = this.mItems.size();

        int pos = 0;

        MusicObjectType lastType = null;

        // Walks sorted items, inserting a header when the type changes and closing the previous
        // run with its "more" row. Example: album, album, artist with an album flag gives header
        // at 0, items at 1 and 2, "more" at 3, artist header at 4, artist at 5.
        for (int i = 0; i < size; i++) {

            MusicObject item = this.mItems.get(i);

            MusicObjectType type = getMusicObjectType(item);

            if (type != lastType) {

                // The run that just ended belongs to lastType, so its "more" row goes before the
                // new header.
                MusicObjectType hasMoreType = lastType;

                if (hasMoreType != null && this.mHasMoreItems.get(hasMoreType) != null) {

                    addMoreSection(hasMoreType, pos, this.mHasMoreItems.get(hasMoreType));

                    pos++;
                }

                lastType = type;

                addSection(context, type, pos);

                pos++;
            }

            // pos is the list position, i the index into the sorted mItems.
            this.mItemIndexes.put(pos, i);

            pos++;
        }

        // The last run has no following type change, so its "more" row is added after the loop.
        if (lastType != null && pos > 0 && this.mHasMoreItems.get(lastType) != null) {
            addMoreSection(lastType, pos, this.mHasMoreItems.get(lastType));
        }

    }

    /**
     * Resets items, cached headers and "more" flags, so the next add starts from an empty list.
     */
    public final void clear() {
        this.mItems.clear();
        this.mItemIndexes.clear();

        this.mSections.clear();
        this.mSectionsPositions.clear();

        this.mHasMoreItems.clear();
        this.mHasMoreItemsPositions.clear();
    }

    /**
     * Counts only real items; video tracks count as VIDEO, not TRACK, and search tags never reach
     * mItems.
     */
    public final int getNumberOf(MusicObjectType type) {

        int count = 0;

        for (MusicObject item : this.mItems) {
            if (getMusicObjectType(item) == type) {
                count++;
            }
        }

        return count;
    }

    // ---------------------------------------------------------------
    // Private Methods
    // ---------------------------------------------------------------

    private final void addSection(Context context, MusicObjectType type, int position) {

        // Header data is resolved from the theme and strings only the first time a type appears.
        if (!this.mSections.containsKey(type)) {

            switch (type) {

                case CHANNEL:
                    // Each case reads one icon attribute from the theme, falls back to 0 if it is
                    // missing, and recycles the array after use.
                    TypedArray channelsArray = context.obtainStyledAttributes(new int[] {
                        R.attr.sri_mobile_search_channels_icon
                    });
                    this.mSections.put(type, new SectionData(channelsArray.getResourceId(0, 0),
                            context.getString(R.string.lbl_search_section_channels)));
                    channelsArray.recycle();
                    break;

                case ALBUM:
                    TypedArray albumsArray = context.obtainStyledAttributes(new int[] {
                        R.attr.sri_mobile_search_albums_icon
                    });
                    this.mSections.put(type, new SectionData(albumsArray.getResourceId(0, 0),
                            context.getString(R.string.lbl_search_section_albums)));
                    albumsArray.recycle();
                    break;

                case ARTIST:
                    TypedArray artistsArray = context.obtainStyledAttributes(new int[] {
                        R.attr.sri_mobile_search_artists_icon
                    });
                    this.mSections.put(type, new SectionData(artistsArray.getResourceId(0, 0),
                            context.getString(R.string.lbl_search_section_artists)));
                    artistsArray.recycle();
                    break;

                case TRACK:
                    TypedArray tracksArray = context.obtainStyledAttributes(new int[] {
                        R.attr.sri_mobile_search_tracks_icon
                    });
                    this.mSections.put(type, new SectionData(tracksArray.getResourceId(0, 0),
                            context.getString(R.string.lbl_search_section_tracks)));
                    tracksArray.recycle();
                    break;

                case PLAYLIST:
                    TypedArray plArray = context.obtainStyledAttributes(new int[] {
                        R.attr.sri_mobile_search_playlists_icon
                    });
                    this.mSections.put(type, new SectionData(plArray.getResourceId(0, 0),
                            context.getString(R.string.lbl_search_section_playlists)));
                    plArray.recycle();
                    break;

                case GENRE:
                    TypedArray genreArray = context.obtainStyledAttributes(new int[] {
                        R.attr.sri_mobile_search_genres_icon
                    });
                    this.mSections.put(type, new SectionData(genreArray.getResourceId(0, 0),
                            context.getString(R.string.lbl_search_section_genres)));
                    genreArray.recycle();
                    break;

                case VIDEO:
                    TypedArray vArray = context.obtainStyledAttributes(new int[] {
                        R.attr.sri_mobile_search_title_video_icon
                    });
                    this.mSections.put(type, new SectionData(vArray.getResourceId(0, 0),
                            context.getString(R.string.lbl_search_section_videos)));
                    vArray.recycle();
                    break;

                default:
                    // Types without a header case return before a header position is recorded.
                    return;

            }

        }

        // Header data may come from the cache, but its position is recorded on each rebuild.
        this.mSectionsPositions.put(position, type);

    }

    /**
     * Records a "more" row at the given position; the flag is stored only when the type has none
     * yet.
     */
    private final void addMoreSection(MusicObjectType type, int position, boolean value) {

        if (!this.mHasMoreItems.containsKey(type)) {
            this.mHasMoreItems.put(type, value);
        }

        this.mHasMoreItemsPositions.put(position, type);
    }

    private final String getItemSubtitle(MusicObject item) {

        // Tracks marked as video use the VIDEO case; all other types keep their own.
        MusicObjectType type = (item.getMusicObjectType() == MusicObjectType.TRACK)
                ? (((Track)item).isVideo())
                        ? MusicObjectType.VIDEO
                        : MusicObjectType.TRACK
                : item.getMusicObjectType();

        switch (type) {

            case ALBUM:
                final Artist albumMainArtist = ((Album)item).getMainArtist();
                // Albums without a main artist get a blank subtitle rather than none, keeping the
                // two-line layout.
                return (albumMainArtist != null) ? albumMainArtist.getName() : "";

            case ARTIST:
                return null;

            case CHANNEL:
                return null;

            case GENRE:
                return null;

            case PLAYLIST:
                Creator creator = ((Playlist)item).getCreator();
                return (creator != null) ? creator.getName() : "";

            case TRACK:
            case VIDEO:
                final Artist trackMainArtist = ((Track)item).getMainArtist();

                // Falls back from the track's artist to the album's artist, then to a blank
                // subtitle.
                if (trackMainArtist != null) {
                    return trackMainArtist.getName();

                } else {

                    final Album album = ((Track)item).getAlbum();

                    if (album != null) {

                        final Artist albumArtist = album.getMainArtist();

                        if (albumArtist != null) {
                            return albumArtist.getName();
                        }

                    }

                }

                return "";

            default:
                return null;

        }

    }

    /**
     * Same split as getItemSubtitle: a video track is reported as VIDEO, so videos get their own
     * section and count.
     */
    public static MusicObjectType getMusicObjectType(MusicObject item) {
        return (item.getMusicObjectType() != MusicObjectType.TRACK) ? item.getMusicObjectType()
                : (((Track)item).isVideo()) ? MusicObjectType.VIDEO : MusicObjectType.TRACK;
    }

    // ---------------------------------------------------------------
    // Inner Classes
    // ---------------------------------------------------------------

    private static class SearchRow {

        protected final View mView;
        protected final TextView mTextViewTitle;

        public SearchRow(Context context, int layoutId) {
            // Inflated with no parent, then tagged with its holder so getView can recover the
            // holder from a recycled view.
            this.mView = LayoutInflater.from(context).inflate(layoutId, null);
            this.mView.setTag(this);

            this.mTextViewTitle = (TextView)this.mView.findViewById(R.id.text_view_title);
        }

    }

    private static class SectionRow extends SearchRow {

        private final ImageView mImageViewIcon;

        private final View mViewTopDivider;

        public SectionRow(Context context) {
            // The header layout id comes from AndroidLayoutLoader rather than a fixed resource.
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SEARCH_ROW_HEADER_VIEW));

            this.mImageViewIcon = (ImageView)this.mView.findViewById(R.id.image_view_icon);

            this.mViewTopDivider = this.mView.findViewById(R.id.view_top_divider);
        }

    }

    private static class MusicObjectSearchRow extends SearchRow {

        public interface OnItemClickListener {

            /**
             * Receives the bound mItems index, or -1 if the row was never bound.
             */
            void onItemClicked(int position);

        }

        private final TextView mTextViewSubtitle;
        private final CachedImageView mCachedImageViewCover;
        private final ImageView mImageViewAuxiliary;

        /**
         * Starts at -1 and is set by getView on each bind.
         */
        private int mPosition = -1;

        public MusicObjectSearchRow(Context context, final OnItemClickListener listener) {
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SEARCH_ROW_VIEW_MEDIUM));

            this.mTextViewSubtitle = (TextView)this.mView.findViewById(R.id.text_view_subtitle);
            this.mCachedImageViewCover = (CachedImageView)this.mView
                    .findViewById(R.id.cached_image_view_cover);
            this.mImageViewAuxiliary = (ImageView)this.mView
                    .findViewById(R.id.image_view_auxiliary_image);

            this.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads mPosition when tapped, so a recycled row reports its latest binding.
                    listener.onItemClicked(mPosition);
                }

            });

        }

    }

    private static class MoreSectionRow extends SearchRow {

        public interface OnItemClickListener {
            void onAddMore(MusicObjectType type);
        }

        private final ImageView mImageViewIcon;

        private final OnItemClickListener mOnItemClickListener;

        /**
         * Not final: getView rewrites it when the row is reused for another type.
         */
        private MusicObjectType mType;

        public MoreSectionRow(Context context, MusicObjectType type,
                final OnItemClickListener onItemClickListener) {
            super(context, R.layout.search_row_more_view);

            // The click handler reads the fields when tapped, after the constructor has assigned
            // them below.
            this.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onAddMore(mType);
                    }

                }

            });

            this.mImageViewIcon = (ImageView)this.mView.findViewById(R.id.image_view_icon);
            this.mOnItemClickListener = onItemClickListener;
            this.mType = type;

            TypedArray typedAray = context.obtainStyledAttributes(new int[]{
                R.attr.mg_selector_sri_mobile_search_more_icon
            });
            // The arrow icon comes from the theme; a missing attribute gives resource id 0.
            this.mImageViewIcon.setImageResource(typedAray.getResourceId(0, 0));
            typedAray.recycle();
        }

    }

}
