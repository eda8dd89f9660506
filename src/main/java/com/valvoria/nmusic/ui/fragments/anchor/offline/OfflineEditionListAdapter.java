/*
 * Shows offline albums, playlists and tracks as rows for an offline editing list, each with the
 * object's name, a duration subtitle and a themed icon for its type. The constructor reads icon
 * and color resources from the theme once, and each row's recycle step uses them. When a limit
 * array has been set, recycle greys out rows whose position lies past the stored limit. A separate
 * list of the objects as they were loaded is filled and emptied by the owning view through the
 * original-data methods. The adapter listens to OfflineService between start and stop, but the six
 * listener callbacks here have empty bodies.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;
import com.valvoria.nmusic.utils.Formatter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * List adapter that can hold {@link Album AlbumS}, {@link Playlist PlaylistS} and
 * {@link Track TrackS}.
 */
public class OfflineEditionListAdapter extends AbstractListViewAdapter<MusicObject>
		implements OfflineService.OfflineListener {

	/**
	 * Row view for one object; it reads the enclosing adapter's icon ids, colors and calculated
	 * info, so it must be created through an adapter instance.
	 */
	protected class OfflineDragRow extends ListRow<MusicObject> {
		protected final ImageView mImageViewIcon;

		public OfflineDragRow(
				final Context context,
				final AbstractListViewAdapter<MusicObject> adapter) {
			super(
				context,
				AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ON_THE_GO_LIST_ROW_MEDIUM),
				OfflineEditionListAdapter.this.mOnItemClickListener,
				adapter,
				AbstractGridAndListViewAdapter.EAuxButtonType.NONE,
				false);

			mImageViewIcon = (ImageView) mView.findViewById(R.id.image_view_icon);
			// The icon starts disabled and is enabled in recycle only for a row within the
			// calculated limit.
			mImageViewIcon.setEnabled(false);
		}

		@Override
		protected void recycle(
				final Context context,
				final int position,
				final MusicObject musicObject,
				final boolean showFooter) {
			// Subtitle stays null for a null object or an unmatched type, and the final setText
			// then clears any text left from an earlier bind of this recycled row.
			String subtitle = null;
			int imageResourceId;

			if (musicObject != null) {
				String mainText;
				mainText = musicObject.getName();

				mTextViewTitle.setText(mainText);

				// Album and playlist subtitles use their total length and a track uses its own
				// length, each formatted as hours, minutes and seconds.
				switch (musicObject.getMusicObjectType()) {
					case ALBUM:
						subtitle = Formatter.toHoursMinutesAndSeconds(context, ((Album) musicObject).getTotalLength());
						imageResourceId = mAlbumIconResourceId;
						break;
					case PLAYLIST:
						subtitle = Formatter.toHoursMinutesAndSeconds(context, ((Playlist) musicObject).getTotalLength());
						imageResourceId = mPlaylistIconResourceId;
						break;
					case TRACK:
						subtitle = Formatter.toHoursMinutesAndSeconds(context, ((Track) musicObject).getLength());
						imageResourceId = mTrackIconResourceId;
						break;
					default:
						// Resource id 0 leaves the icon with no image.
						imageResourceId = 0;
						break;
				}

				mImageViewIcon.setImageResource(imageResourceId);
			} else {
				// The title is cleared here; subtitle is still null, so the subtitle text is
				// emptied while the view is kept visible.
				mTextViewTitle.setText(null);
				mTextViewSubtitle.setText(subtitle);
				mTextViewSubtitle.setVisibility(View.VISIBLE);
			}

			/*
			 * The follow icon is blank on this layout. We don't do nothing with
			 * it here.
			 */

			// Rows past the calculated limit position are shown as disabled.
			if (mCalculatedInfo != null) {
				// The comparison is inclusive, so with a stored limit of 5, rows 0 to 5 use
				// enabled colors and row 6 onward is greyed. With no calculated info, colors and
				// icon state stay as an earlier bind left them.
				if (position <= mCalculatedInfo[OfflineService.MAX_INDEX_TO_KEEP_INDEX]) {
					mTextViewTitle.setTextColor(mTitleTextColorEnabled);
					mTextViewSubtitle.setTextColor(mSubtitleTextColorEnabled);
					mImageViewIcon.setEnabled(true);
				} else {
					mTextViewTitle.setTextColor(mTextColorDisabled);
					mTextViewSubtitle.setTextColor(mTextColorDisabled);
					mImageViewIcon.setEnabled(false);
				}
			}

			// This runs for every branch above, so the subtitle always reflects the current
			// object.
			mTextViewSubtitle.setText(subtitle);
			((ViewGroup) mImageViewIcon.getParent()).setVisibility(View.VISIBLE);
		}

        @Override
        protected int getFollowIconAttrId() {
            return 0;
        }

        @Override
		protected boolean isFollowed(final MusicObject musicObject) {
			// No row in this list is ever shown as followed.
			return false;
		}
	}

	/**
	 * Objects in the order they were loaded, kept apart from the displayed items; being final and
	 * assigned in the constructor, it is never null.
	 */
	private final ArrayList<MusicObject> mOriginalData;

	private final int mAlbumIconResourceId;
	private final int mPlaylistIconResourceId;
	private final int mTrackIconResourceId;
	private final int mTitleTextColorEnabled;
	private final int mTextColorDisabled;
	private final int mSubtitleTextColorEnabled;

	/**
	 * Private four-value copy set by setCalculatedInfo, or null, in which case no row colors are
	 * changed.
	 */
	private long[] mCalculatedInfo = null;

	public OfflineEditionListAdapter(
			final Context context,
			final MusicObject.DataSource dataSource,
			final MusicObject.DataType dataType,
			final AbstractGridAndListViewAdapter.OnCellItemClickListener<MusicObject> onAlbumClickListener,
			final boolean isRestrictedToWifi,
			final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
			final boolean showOfflineStatusIcon) {
		super(
			context,
			OfflineEditionListAdapter.class.getSimpleName(),
			dataSource,
			dataType,
			onAlbumClickListener,
			isRestrictedToWifi,
			auxButtonType,
			true,
			showOfflineStatusIcon);

		mOriginalData = new ArrayList<MusicObject>();

		// The attribute order fixes the indexes read below, so reordering this array would swap
		// icons and colors.
		final TypedArray typedArray = context.obtainStyledAttributes(
			new int[] {
				R.attr.mg_selector_li_mobile_offline_album_icon,
				R.attr.mg_selector_li_mobile_offline_playlist_icon,
				R.attr.mg_selector_li_mobile_offline_track_icon,
				R.attr.offline_title_text_color,
				R.attr.offline_title_disabled_text_color,
				R.attr.offline_subtitle_text_color
		});

		// Each value falls back to 0 when the theme does not define the attribute.
		mAlbumIconResourceId = typedArray.getResourceId(0, 0);
		mPlaylistIconResourceId = typedArray.getResourceId(1, 0);
		mTrackIconResourceId = typedArray.getResourceId(2, 0);
		mTitleTextColorEnabled = typedArray.getColor(3, 0);
		mTextColorDisabled = typedArray.getColor(4, 0);
		mSubtitleTextColorEnabled = typedArray.getColor(5, 0);

		// Released only after all six values have been read.
		typedArray.recycle();
	}

	@Override
	public void start(final Bundle extras) {
		// Registration comes after the base start; stop unregisters before the base stop, in the
		// reverse order.
		super.start(extras);

		// We are interested in the OfflineService data
		OfflineService.getInstance().registerListener(this);
	}

	@Override
	public void stop(final Bundle extras) {
		// Stop listening.
		OfflineService.getInstance().unregisterListener(this);
		super.stop(extras);
	}

	@Override
	protected AbstractListViewAdapter.ListRowViewHolder.ViewFactory<MusicObject> getNewViewFactory() {
		return new AbstractListViewAdapter.ListRowViewHolder.ViewFactory<MusicObject>() {

			@SuppressWarnings({"unchecked", "rawtypes"})
			@Override
			public ListRow<MusicObject>[] getNewArray(final int viewCount) {
				// The array uses the row subclass so every row created by getNewView fits in it.
				return new OfflineDragRow[viewCount];
			}

			@Override
			public ListRow<MusicObject> getNewView(final Context context) {
				return new OfflineDragRow(context, OfflineEditionListAdapter.this);
			}
		};
	}

	@Override
	protected String getBitmapDrawableURL(final MusicObject object) {
		return MusicService.getCoverBaseURL(object);
	}

	@Override
	protected boolean isSelected(final MusicObject object) {
		// No row is ever drawn as selected.
		return false;
	}

	@Override
	public void onTrackChanged(final String trackName, final String trackId) {
	}

	@Override
	public void onGlobalProgressChanged(final short progress) {
	}

	@Override
	public void onWorkingStateChanged(final boolean isWorking, final boolean isVerifying) {
	}

	@Override
	public void onEditModeStateChanged(final boolean editModeState, final long usedSpace) {
	}

	@Override
	public void onUpdatedSelectedObject(final MusicObject selected, final boolean completed) {
	}

	@Override
	public void onItemProgressChanged(
			final MusicObject.MusicObjectType type,
			final long id,
			final byte progress) {
	}

	/**
	 * Removes all the objects kept as original data.
	 */
	public void clearOriginalData() {
		if (mOriginalData != null) {
			mOriginalData.clear();
		}
	}

	/**
	 * Appends the specified objects to the original data.
	 * 
	 * @param objects
	 *            the objects to append.
	 */
	public void addOriginalData(final ArrayList<MusicObject> objects) {
		if (mOriginalData != null) {
			// Appends in the given order and keeps duplicates; a null list makes ArrayList.addAll
			// throw a NullPointerException.
			mOriginalData.addAll(objects);
		}
	}

	/**
	 * Get the original data
	 * 
	 * @return a reference to the original data list
	 */
	public final ArrayList<MusicObject> getOriginalData() {
		// The live list is returned, so a caller's changes alter this adapter's original data.
		return mOriginalData;
	}

	/**
	 * Defines the calculated offline information. It must hold exactly four
	 * values, otherwise it is cleared; a value of <code>null</code> disables
	 * any calculation related to this information. The fourth value is the
	 * last position shown as enabled.
	 * 
	 * @param calculatedInfo
	 *            the calculated info
	 */
	public final void setCalculatedInfo(final long[] calculatedInfo) {
		// An array of any length other than four, for example three values, clears the info;
		// copying keeps later changes to the caller's array out of the rows.
		if (calculatedInfo != null && calculatedInfo.length == 4) {
			mCalculatedInfo = new long[calculatedInfo.length];
		} else {
			mCalculatedInfo = null;
		}

		if (mCalculatedInfo != null) {
			System.arraycopy(calculatedInfo, 0, mCalculatedInfo, 0, calculatedInfo.length);
		}
	}
}
