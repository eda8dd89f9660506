/*
 * Binds a Track to a list row view. The constructor resolves theme attributes into colours and
 * icon ids and wires the more-options button and the row background to the OnClickListener. Each
 * recycle call fills the order number, title, artist and optional fields, derives the track's
 * streaming status and pushes it through setTrackStatus, which calls back into onStatusChanged and
 * setRowEnabled here. The last bound Track is kept in mTrack so the click handlers report it, and
 * the more-options visibility is decided once, on the first recycle, from the subclass's
 * hasMoreOptions.
 */
package com.valvoria.nmusic.ui.fragments.anchor.tracks;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.ui.views.indicators.PopularityIndicator;
import com.valvoria.ui.widgets.CoverOverlayView;
import com.valvoria.ui.widgets.CoverOverlayView.Status;
import com.valvoria.ui.widgets.ListRowButton;
import com.valvoria.ui.widgets.ListRowOrderView;

import pt.sapo.mobile.android.musicbox.R;

public abstract class AbstractTrackListRow extends AbstractStatusAwareListRow<Track> {

	/**
	 * Receives the row's currently bound track; the click handlers in the constructor decide when
	 * each method fires.
	 */
	public interface OnClickListener {

		void onMoreOptionsClick(Track track);
		void onRowClick(Track track);
	}

	/**
	 * Reports a checkbox toggle together with the position last passed to recycle.
	 */
	public interface OnCheckedChangedListener {

		void onCheckedChanged(int position, boolean checked);
	}

	protected final Context mContext;
	protected final OnClickListener mOnClickListener;
	protected final ListRowOrderView mListRowOrderView;
	protected final TextView mTextViewTitle;
	protected final TextView mTextViewSubtitle;
	protected final TextView mTextViewLength; /* Track.getLength() - length of track */
	protected final PopularityIndicator mPopularityIndicator; /* Track.getIntPopularity() / 10 - level of popularity */
	/**
	 * Holds the resource ids read at indexes 0 to 4 of the styled-attribute array, followed by a
	 * trailing 0 entry.
	 */
	protected final int[] mIcons;
	/**
	 * The themed colours are kept so setRowEnabled can restore them after a disabled row has been
	 * greyed out.
	 */
	private final int mTitleTextColor;
	private final int mSubtitleTextColor;
	protected final View mViewDivider;
	protected final ListRowButton mListRowButtonMoreOptions;
	protected final View mBackgroundView;
	protected final CoverOverlayView mCoverOverlayView;
	protected final boolean mUsePositionInsteadOfTrackNumber;

	/**
	 * Stays -1 until the first recycle.
	 */
	protected int mPosition = -1;
	/**
	 * Becomes true once recycle has chosen the more-options visibility, so hasMoreOptions is
	 * consulted only once per row instance.
	 */
	protected boolean mListViewRowButtonVisibilitySet = false;
	/**
	 * The visibility chosen by that first decision; EditableTrackListRow restores it when edit
	 * mode ends.
	 */
	protected int mListRowButtonMoreOptionsInitialVisibility = View.GONE;
	/**
	 * Stays null until recycle binds a track, and both click handlers ignore clicks while it is
	 * null.
	 */
	protected Track mTrack = null;

	public AbstractTrackListRow(Context context, int layoutID,
								int listViewTrackOrderTextColorResID, 
								int listViewTrackTitleTextColorResID, 
								int listViewTrackSubtitleTextColorResID, 
								int mobileDetailsMoreButtonBackgroundResID, 
								int mobileDetailsMoreButtonIconResID, 
								int currentTrackIconResID,
								int currentTrackPlayButtonIconResID, 
								int noStreamingIconResID, OnClickListener listener, 
								boolean usePositionInsteadOfTrackNumberID) {
		// The layout id is passed boxed as the params object, and the inflate override below
		// unboxes it.
		super(context, Integer.valueOf(layoutID));
		mContext = context;
		mOnClickListener = listener;

		mView.setPadding(0, 0, 0, 0);
		mListRowOrderView = (ListRowOrderView) mView.findViewById(R.id.list_row_order_view);
		mTextViewTitle = (TextView) mView.findViewById(R.id.text_view_title);
		mTextViewSubtitle = (TextView) mView.findViewById(R.id.text_view_subtitle);
		mTextViewLength = null;
		mPopularityIndicator = null;

		// Each position in this attribute array is an index read below: 1 to 3 are icons, 5 to 7
		// are text colours, and 8 and 9 are the more button's background and icon. An attribute
		// that the theme does not define reads as 0.
		TypedArray typedArray = context.obtainStyledAttributes(new int[] { 
				0,
				currentTrackIconResID, 
				currentTrackPlayButtonIconResID, 
				noStreamingIconResID, 
				0, 
				listViewTrackOrderTextColorResID, 
				listViewTrackTitleTextColorResID, 
				listViewTrackSubtitleTextColorResID, 
				mobileDetailsMoreButtonBackgroundResID, 
				mobileDetailsMoreButtonIconResID });
		mIcons = new int[] { 
				typedArray.getResourceId(0, 0), 
				typedArray.getResourceId(1, 0), 
				typedArray.getResourceId(2, 0), 
				typedArray.getResourceId(3, 0),
				typedArray.getResourceId(4, 0), 
				0 
		};
		// The order view is optional in the layout.
		if (mListRowOrderView != null) {
			mListRowOrderView.setTextColor(typedArray.getColor(5, 0));
		}
		mTitleTextColor = typedArray.getColor(6, 0);
		mSubtitleTextColor = typedArray.getColor(7, 0);
		mTextViewTitle.setTextColor(mTitleTextColor);
		mTextViewSubtitle.setTextColor(mSubtitleTextColor);

		mViewDivider = null;
		if (mViewDivider != null) {
			mViewDivider.setVisibility(View.GONE);
		}
		mListRowButtonMoreOptions = (ListRowButton) mView.findViewById(R.id.list_view_more_button_view_id);

		if (mListRowButtonMoreOptions != null) {
			mListRowButtonMoreOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						if (mTrack != null) {
							mOnClickListener.onMoreOptionsClick(mTrack);
						}
					}
				}
			});
			mListRowButtonMoreOptions.setBackgroundResource(typedArray.getResourceId(8, 0));
			mListRowButtonMoreOptions.setImageResource(typedArray.getResourceId(9, 0));
		}
		mBackgroundView = mView.findViewById(R.id.view_group_row);
		// A row click is dropped when no track is bound or the status is NO_STREAMING_ALLOWED, and
		// a background disabled by setRowEnabled receives no clicks at all.
		mBackgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTrack != null) {
					if (getStatus() != Status.NO_STREAMING_ALLOWED) {
						if (mOnClickListener != null) {
							mOnClickListener.onRowClick(mTrack);
						}
					}
				}
			}
		});
		mCoverOverlayView = (CoverOverlayView) mView.findViewById(R.id.cover_overlay_view);
		mCoverOverlayView.setCoverType(CoverOverlayView.E_COVER_TYPE.COVER_TYPE_LIST);
		
		// Must come after the last read from typedArray, because the array cannot be used once
		// recycled.
		typedArray.recycle();	

		mUsePositionInsteadOfTrackNumber = usePositionInsteadOfTrackNumberID;
	}

	public AbstractTrackListRow(Context context, int layoutID, OnClickListener listener, boolean usePositionInsteadOfTrackNumberID) {
		this(context, layoutID, 
				R.attr.primary_text_color,
				R.attr.primary_text_color,
				R.attr.secondary_text_color,
				R.attr.mg_selector_mobile_details_btn_bkg,
				R.attr.mg_selector_dbi_mobile_details_btn_more_icon,
				R.attr.li_mobile_details_current_track_icon,
				R.attr.li_mobile_details_current_track_play_icon, 
				R.attr.li_mobile_no_streaming_icon,
				listener, usePositionInsteadOfTrackNumberID);
	}

	@Override
	protected final View inflate(Context context, Object layoutResID) {
		// Returns null when the params object is null or 0; otherwise it inflates without a
		// parent, so layout params on the XML root are not applied.
		return (layoutResID != null) && (((Integer) layoutResID).intValue() != 0)
				? LayoutInflater.from(context).inflate(((Integer) layoutResID).intValue(), null)
						: null;
	}

	@Override
	public View recycle(Context context, int position, Track data) {
		// Stored first so the click handlers act on the newly bound track.
		mTrack = data;
		if (mListRowOrderView != null) {
			// The number shown is 1-based and zero-padded to two digits: position 0 shows "01",
			// position 11 shows "12", and positions from 99 upward print three digits.
			mListRowOrderView.setText((data != null)
					? String.format("%02d", (position + 1))
							: null);
		}
		mTextViewTitle.setText((data != null)
				? data.getName()
						: null);

		Artist trackArtist = (data != null)
				? data.getMainArtist()
						: null;
				if (trackArtist != null) {
					mTextViewSubtitle.setText(trackArtist.getName());
				}
				else {
					mTextViewSubtitle.setText(null);
				}
				if (mTextViewLength != null) {
					mTextViewLength.setText((data != null)
							? Formatter.toMinutesAndSeconds(context, data.getLength())
									: Formatter.toMinutesAndSeconds(context, 0));
				}
				if (mPopularityIndicator != null) {
					// Integer division maps popularity to a level, so 87 becomes 8 and 9 becomes
					// 0.
					mPopularityIndicator.setLevel((data != null)
							? (data.getIntPopularity() / 10)
									: 0);
				}
				mPosition = position;

				if (data != null) {
					// Offline, a track must be both streamable and ready for offline play; online,
					// streamability alone counts. For example, an allowed but not yet downloaded
					// track while offline gets NO_STREAMING_ALLOWED, while any streamable track
					// online gets DISABLED, which keeps the row enabled.
					boolean streamingAllowed = OfflineController.isOffline()
							? (data.isStreamingAllowed() && data.isReadyForOfflinePlay())
									: data.isStreamingAllowed();
							setTrackStatus(!streamingAllowed
									? Status.NO_STREAMING_ALLOWED
											:Status.DISABLED);
				}
				else {
					setTrackStatus(Status.DISABLED);
				}
				// Runs only on the first recycle that finds a more-options button, so later
				// hasMoreOptions results are ignored.
				if (!mListViewRowButtonVisibilitySet) {
					if (mListRowButtonMoreOptions != null) {
						if (hasMoreOptions()) {
							mListRowButtonMoreOptionsInitialVisibility = View.VISIBLE;
							mListRowButtonMoreOptions.setVisibility(View.VISIBLE);
						}
						else {
							mListRowButtonMoreOptions.setVisibility(View.GONE);
							mListRowButtonMoreOptionsInitialVisibility = View.GONE;
						}
						mListViewRowButtonVisibilitySet = true;
					}
				}
				if (mCoverOverlayView != null) {
					mCoverOverlayView.setVisibility(View.VISIBLE);
				}
				return mView;
	}

	protected abstract boolean hasMoreOptions();

	/**
	 * Forwards the status to both the order number view and the cover overlay;
	 * NonEditableTrackListRow overrides this to update only the overlay.
	 */
	public void onStatusChanged(Status status) {
		mListRowOrderView.setStatus(status);
		mCoverOverlayView.setStatus(status);
	}

	@Override
	public void setRowEnabled(boolean enabled) {
		if (enabled) {
			mTextViewTitle.setTextColor(mTitleTextColor);
			mTextViewSubtitle.setTextColor(mSubtitleTextColor);
			mBackgroundView.setEnabled(true);
		}
		else {
			mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.blank_slate_text_color_default));
			mTextViewSubtitle.setTextColor(mContext.getResources().getColor(R.color.blank_slate_text_color_default));
			mBackgroundView.setEnabled(false);
		}
	}

	public final void setBackgroundResource(int resid) {
		mBackgroundView.setBackgroundResource(resid);
	}

	public final void setBackgroundDrawable(Drawable drawable) {
		APIDependency.setBackgroundDrawable(mBackgroundView, drawable);
	}

	/**
	 * Both divider methods do nothing while mViewDivider is null.
	 */
	public final void setDividerProperties(int dividerBackgroundResourceID, int dividerHeight) {
		if (mViewDivider != null) {
			mViewDivider.setBackgroundResource(dividerBackgroundResourceID);
			mViewDivider.getLayoutParams().height = dividerHeight;
		}
	}

	public final void setDividerVisibility(boolean visible) {
		if (mViewDivider != null) {
			mViewDivider.setVisibility(visible
					? View.VISIBLE
							: View.GONE);
		}
	}

	/**
	 * This does not update mListRowButtonMoreOptionsInitialVisibility, so leaving edit mode
	 * restores the visibility chosen on the first recycle.
	 */
	public final void setMoreButtonVisibility(boolean visible) {
		mListRowButtonMoreOptions.setVisibility(visible
				? View.VISIBLE
						: View.GONE);
	}

	public CoverOverlayView getCoverOverlayView() {
		return mCoverOverlayView;
	}

	/**
	 * The next recycle overwrites this text with the artist name or null.
	 */
	public final void setSubtitleText(String text) {
		mTextViewSubtitle.setText(text);
	}
}
