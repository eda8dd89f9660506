/*
 * Builds the header shown above an artist or channel detail page and binds a music object into it.
 * The outer class picks a wide or a regular layout in inflate from the object's wide-image flag.
 * Subclasses hand that flag and the width to the nested Header holder. The holder looks up its
 * views once in the constructor, sends each button click to the Delegate with whichever object is
 * bound at that moment, and refreshes texts, button states and images in recycle whenever new
 * data, or null, is bound. Subclasses supply the follower count and the follow and favourite
 * state.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artist_channel_common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.HeaderButton;

import pt.sapo.mobile.android.musicbox.R;

public abstract class ArtistOrChannelDetailsHeader<D extends MusicObject, H extends ArtistOrChannelDetailsHeader.Header<D>> extends TrackSetDetailsHeader<D, H> {

	// Flag that indicates that the header has wide layout.
	protected boolean mWideLayout = false;

	/**
	 * The forceSquareImage argument goes to the base class; inflate reads mForceSquareImage, and
	 * when it is true the wide layout is ruled out.
	 */
	public ArtistOrChannelDetailsHeader(Context context, D data, short numberOfShares, ArtistOrChannelDetailsHeader.Delegate<D> delegate, int width, boolean offline, boolean forceSquareImage) {
		super(context, data, numberOfShares, delegate, width, offline, forceSquareImage);
	}

	/**
	 * Same as the full constructor with forceSquareImage false, so an object with a wide image
	 * gets the wide layout.
	 */
	public ArtistOrChannelDetailsHeader(Context context, D data, short numberOfShares, ArtistOrChannelDetailsHeader.Delegate<D> delegate, int width, boolean offline) {
		this(context, data, numberOfShares, delegate, width, offline, false);
	}

	@Override
	protected View inflate(Context context) {
		// Only artists and channels carry the wide-image flag, and any other object type leaves
		// mWideLayout as it was. The layout is wide only when the object has a wide image and
		// square is not forced: a channel with a wide image and mForceSquareImage false gives
		// true.
		if (mData.getMusicObjectType() == MusicObject.MusicObjectType.ARTIST) {
			mWideLayout = ((Artist)mData).hasWideImage() && !mForceSquareImage;
		} else if (mData.getMusicObjectType() == MusicObject.MusicObjectType.CHANNEL) {
			mWideLayout = ((Channel)mData).hasWideImage() && !mForceSquareImage;
		}

		// Layouts are resolved by index through the layout loader: 23 is the wide header, 21 the regular one.
		return mWideLayout ?
			   LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ARTIST_CHANNEL_DETAILS_HEADER_WIDE), null)
			   :
			   LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ARTIST_CHANNEL_DETAILS_HEADER), null);
	}

    /**
     * Holds the header views and binds one object at a time. mData is replaced on each recycle,
     * and the click listeners read that field at click time, so they always act on the latest
     * bound object rather than the one given to the constructor.
     */
    public static abstract class Header<D extends MusicObject> extends TrackSetDetailsHeaderViewHolder<D> {
        // The data.
        protected D mData = null;

        // The associated text views.
        protected final TextView mTextViewTitle;
        protected final TextView mTextViewNumberOfFollowers;

        // The normal text size.
        protected final int mNormalTextSize;

        // The small text size.
        protected final int mSmallTextSize;

        /**
         * Blurred background image at the top of the header; it is null when the layout has no
         * such view, and every use checks for that.
         */
        protected final CachedImageView mHeaderView;

        // The button to follow the current item.
        protected final HeaderButton mHeaderButtonFollow;

        // The button to show more information.
        protected final HeaderButton mHeaderButtonInfo;

        // The button to share the item.
        protected final HeaderButton mHeaderButtonShare;

        // The button to favour the item.
        protected final HeaderButton mHeaderButtonFavourite;

        /**
         * Minimum cover width in pixels, applied on each recycle; 0 leaves the cover width alone.
         */
        protected final int mWidth;

        /**
         * Placeholder resource for the wide banner, read from the theme; 0 when the attribute is
         * not set.
         */
        protected final int mWideCoverPlaceholderDrawableId;

        /**
         * Selects the wide follower text in recycle; it is set once from the constructor argument.
         */
        protected boolean mWideLayout;

		/**
		 * Constructor.
		 * @param view The view where the header will live.
		 */
        public Header(D data, View view, ArtistOrChannelDetailsHeader.Delegate<D> delegate, int width, boolean wideLayout) {
            super(view, R.attr.mobile_details_cover_placeholder);

			mData = data;
            mWidth = width;
            mWideLayout = wideLayout;

            // The title is looked up only inside the overlay group, so in a layout without that
            // group mTextViewTitle stays null.
            final ViewGroup viewGroupOverlay = (ViewGroup)mView.findViewById(R.id.relative_layout_overlay);
            mTextViewTitle = viewGroupOverlay != null ? (TextView) viewGroupOverlay.findViewById(R.id.text_view_title) : null;

            // When the overlay holds the title, the follower count is the view with the same id
            // inside the buttons group. Otherwise it is the view with that id found from the
            // header root. Layouts with an overlay must also contain buttons_layout, because that
            // lookup is not null-checked.
            if (mTextViewTitle != null) {
                final ViewGroup viewGroupButtons = (ViewGroup) mView.findViewById(R.id.buttons_layout);
                mTextViewNumberOfFollowers = (TextView) viewGroupButtons.findViewById(R.id.text_view_title);
            } else {
                mTextViewNumberOfFollowers = (TextView) mView.findViewById(R.id.text_view_title);
            }

            // The attribute order fixes the indices read below: 0 is the banner placeholder, 1 the
            // normal text size and 2 the small text size. Missing attributes give 0.
            final TypedArray typedArray = view.getContext().obtainStyledAttributes(new int[]{
                    R.attr.mobile_banner_placeholder_bkg,
                    R.attr.normal_text_size,
                    R.attr.small_text_size
            });
            mNormalTextSize = typedArray.getDimensionPixelSize(1, 0);
            mSmallTextSize = typedArray.getDimensionPixelSize(2, 0);
            mWideCoverPlaceholderDrawableId = typedArray.getResourceId(0, 0);
            // The array is recycled only after all three values are read, and it must not be
            // touched afterwards.
            typedArray.recycle();

            if (mCachedImageViewCover != null) {
                mCachedImageViewCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delegate.onShowCover(mData);
                    }
                });
            }

            // The four buttons are made visible here and their lookups are not null-checked, so
            // every layout used must contain them. Subclasses may hide some of them afterwards.
            mHeaderButtonFollow = (HeaderButton) mView.findViewById(R.id.header_button_follow);
            mHeaderButtonFollow.setVisibility(View.VISIBLE);
            mHeaderButtonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection changes only when the delegate reports success. The new state
                    // is queried for the currently bound object.
                    if (delegate.onToggleFollowState(mData)) {
                        mHeaderButtonFollow.setSelected(isFollowed(mData));
                    }
                }
            });

            mHeaderButtonInfo = (HeaderButton) mView.findViewById(R.id.header_button_info);
            mHeaderButtonInfo.setVisibility(View.VISIBLE);
            mHeaderButtonInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delegate.onShowMoreInfo(mData);
                }
            });

            mHeaderButtonShare = (HeaderButton) mView.findViewById(R.id.header_button_share);
            mHeaderButtonShare.setVisibility(View.VISIBLE);
            mHeaderButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delegate.onShowShareOptions(mData);
                }
            });

            mHeaderButtonFavourite = (HeaderButton) mView.findViewById(R.id.header_button_add_to_favourites);
            mHeaderButtonFavourite.setVisibility(View.VISIBLE);
            mHeaderButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate.onToggleFavouriteState(mData)) {
                        // As with follow, the selection changes only on reported success and
                        // reflects the state of the object bound at click time.
                        mHeaderButtonFavourite.setSelected(isFavourite(mData));
                    }
                }
            });

            ((HeaderButton) mView.findViewById(R.id.header_button_live_radio)).setVisibility(View.GONE);
            mHeaderView = (CachedImageView) mView.findViewById(R.id.cached_image_view_header_top_background);
            if (mHeaderView != null) {
                mHeaderView.setScaleApplyGaussianBlur(true);
            }
        }

        @Override
        public void recycle(Context context, final D data) {
            // Stored first, so the click listeners and subclass getters such as
            // getNumberOfFollowers see the new object.
            mData = data;

            // Binding null resets the header: texts are emptied, images unloaded, toggles
            // deselected and info disabled.
            if (data == null) {
                if (mTextViewTitle != null) mTextViewTitle.setText(null);
                if (mTextViewNumberOfFollowers != null) mTextViewNumberOfFollowers.setText(null);

                if (mCachedImageViewCover != null) mCachedImageViewCover.unload();
                if (mHeaderView != null) mHeaderView.unload();

                if (mHeaderButtonFollow != null) mHeaderButtonFollow.setSelected(false);
                if (mHeaderButtonFavourite != null) mHeaderButtonFavourite.setSelected(false);
                if (mHeaderButtonInfo != null) mHeaderButtonInfo.setEnabled(false);
            } else {
                if (mTextViewTitle != null) mTextViewTitle.setText(data.getName());

                if (mTextViewNumberOfFollowers != null) {
                    Spannable spannableString = null;
                    final int numFollowers = getNumberOfFollowers();
                    // Wide layout: one follower gets the single label, more get the plural label
                    // formatted with the count, and zero or fewer get the no-followers label at
                    // normal size. Without a context nothing is built, and the previous text
                    // stays.
                    if (mWideLayout) {
                        if (context != null) {
                            final String title;
                            if (numFollowers > 0) {
                                final String str;
                                if (numFollowers == 1) {
                                    str = String.format("%d", numFollowers);
                                    title = context.getResources().getString(R.string.lbl_number_of_followers_single);
                                } else {
                                    // %3d pads to at least three characters, so 42 becomes " 42"
                                    // and 1234 stays "1234". The spans below use str.length() as
                                    // their boundary.
                                    str = String.format("%3d", numFollowers);
                                    title = context.getResources().getString(R.string.lbl_number_of_followers, str);
                                }

                                spannableString = new SpannableString(title);
                                // The first str.length() characters of the title are bold and at
                                // normal size, and the rest is small. With 42 followers, for
                                // example, the first three characters are bold.
                                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(new AbsoluteSizeSpan(mNormalTextSize), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(new AbsoluteSizeSpan(mSmallTextSize), str.length(), title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            } else {
                                title = context.getResources().getString(R.string.lbl_no_followers);

                                spannableString = new SpannableString(title);
                                spannableString.setSpan(new AbsoluteSizeSpan(mNormalTextSize), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    } else {
                        if (context != null) {
                            // Regular layout: negative counts are shown as 0, so -1 gives "  0".
                            // Zero and one use the same short label as larger counts.
                            final String str = String.format("%3d", numFollowers > -1 ? numFollowers : 0);
                            final String title = context.getResources().getString(R.string.lbl_number_of_followers_short, str);

                            spannableString = new SpannableString(title);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(mNormalTextSize), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                    // Null only when context was null; in that case the old text is kept.
                    if (spannableString != null) {
                        mTextViewNumberOfFollowers.setText(spannableString);
                    }
                }

                // Change buttons status.
                if (mHeaderButtonFollow != null && mHeaderButtonFollow.getVisibility() != View.GONE) {
                    mHeaderButtonFollow.setSelected(isFollowed(data));
                }

                if (mHeaderButtonFavourite != null && mHeaderButtonFavourite.getVisibility() != View.GONE) {
                    mHeaderButtonFavourite.setSelected(isFavourite(data));
                }

                // Artists enable info only when they have a biography; any other object type
                // always enables it.
                if (mHeaderButtonInfo != null) {
                    if (data instanceof Artist)
                        mHeaderButtonInfo.setEnabled(((Artist)data).hasBiography());
                    else
                        mHeaderButtonInfo.setEnabled(true);
                }
            }


            // Runs for null data too. A width of 0, as the floating header passes, leaves the
            // cover's minimum width unchanged.
            if (mCachedImageViewCover != null && mWidth != 0) {
                mCachedImageViewCover.setMinimumWidth(mWidth);
            }

            if (mHeaderView != null) {
            }
        }

        /**
         * Follower count for the bound object, used only by recycle. In the wide layout, values
         * below 1 show the no-followers label.
         */
        public abstract int getNumberOfFollowers();
        /**
         * Queried in recycle and after a successful toggle to set the follow button's selection.
         */
        public abstract boolean isFollowed(D data);
        /**
         * Queried in recycle and after a successful toggle to set the favourite button's
         * selection.
         */
        public abstract boolean isFavourite(D data);
    }

	/**
	 * Abstract delegate interface.
	 */
	public interface Delegate<D extends MusicObject> extends TrackSetDetailsHeader.FullDelegate<D> {
		/**
		 * Called when the follow state changes.
		 * @param musicObject The object whose follow state changes.
		 * @return <code>True</code> if the object was successfully followed or unfollowed, <code>false</code> otherwise.
		 */
		public boolean onToggleFollowState(D musicObject);

		/**
		 * Called when information needs to be shown.
		 * @param musicObject The object.
		 */
		public void onShowMoreInfo(D musicObject);
	}
}
