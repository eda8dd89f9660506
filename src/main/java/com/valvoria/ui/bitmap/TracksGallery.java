/*
 * Shows track cover images in a horizontal gallery, one square cell per track. TracksGallery owns
 * a TracksGalleryAdapter whose track list is filled by setTracks and emptied by destroy, and each
 * change is followed by a notify so the gallery rebuilds its cells. For each position the adapter
 * gets a ViewHolder, either new or taken from a reused view's tag. That holder loads the track's
 * cover, or unloads the image when no track is at that position.
 */
package com.valvoria.ui.bitmap;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.ui.containers.scroll.horizontal.BaseAdapterExtended;
import com.valvoria.ui.containers.scroll.horizontal.list.LeftLockedGallery;
import com.valvoria.ui.views.CachedImageView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class TracksGallery extends LeftLockedGallery {

	protected static class TracksGalleryAdapter extends BaseAdapterExtended {

		private int mWidth = 0;
		private final ArrayList<Track> mTracks = new ArrayList<Track>();

		public TracksGalleryAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mTracks.size();
		}

		@Override
		public Object getItem(final int position) {
			// Out-of-range positions, including -1, return null, which makes ViewHolder.recycle
			// unload the image instead of loading a cover.
			return position > -1 && position < mTracks.size() ? mTracks.get(position) : null;
		}

		@Override
		public long getItemId(final int position) {
			// Out-of-range positions give id 0.
			return position > -1 && position < mTracks.size() ? Long.valueOf(mTracks.get(position).getId()).longValue() : 0;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			ViewHolder viewHolder;
			// A reused view carries its ViewHolder as its tag, so only new cells inflate a layout.
			if (convertView == null) {
				viewHolder = new ViewHolder(parent.getContext());
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return viewHolder.recycle(parent.getContext(), (Track) getItem(position));
		}
	}

	protected static class ViewHolder {

		private final View mView;
		private final CachedImageView mCachedImageView;

		public ViewHolder(final Context context) {
			this.mView = LayoutInflater.from(context).inflate(R.layout.now_playing_cover_item_portrait, null);
			// The tag is how getView finds this holder again when the view is reused.
			this.mView.setTag(this);
			this.mCachedImageView = (CachedImageView) this.mView.findViewById(R.id.cached_image_view_cover);
			final TypedArray styledAttributes = context.obtainStyledAttributes(new int[] { R.attr.content_horizontal_margin });
			styledAttributes.recycle();
		}

		/**
		 * The same view is returned in both branches, so a cell stays in place whether its image
		 * is loaded or cleared.
		 */
		public final View recycle(final Context context, final Track track) {
			if (track != null) {
				this.mCachedImageView.postLoad(MusicService.getCoverBaseURL(track), CachedImageView.AVAILABLE_COVERS_SIZES);
			}
			else {
				this.mCachedImageView.unload();
			}
			return this.mView;
		}
	}

	public interface OnCoverChangedListener {

		void onCoverChanged(Track track);
	}

	private OnCoverChangedListener mOnCoverChangedListener = null;
	private int mCurrentIndex = 0;
	private ImageFetcher mImageFetcher = null;
	private final TracksGalleryAdapter mAdapter;

	public TracksGallery(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.mAdapter = new TracksGalleryAdapter();
		this.setAdapter(mAdapter);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Square gallery: height follows the available width
		final int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// The spec's mode is ignored and only its size is used, so a 720 px width spec measures
		// the view at 720 by 720 whatever the height spec says.
		final int myWidth = maxWidth;
		final int myHeight = maxWidth;
		this.mAdapter.mWidth = maxWidth;
		this.setMeasuredDimension(myWidth, myHeight);
	}

	public final void setOnCoverChangedListener(final OnCoverChangedListener onCoverChangedListener) {
		this.mOnCoverChangedListener = onCoverChangedListener;
	}

	public final void start() {
	}

	public final void setTracks(final ArrayList<Track> tracks, final long currentPlaying) {
		// The list is cleared before adding so only the new tracks remain, and the notify comes
		// after both steps so the gallery redraws from the finished list.
		this.mAdapter.mTracks.clear();
		this.mAdapter.mTracks.addAll(tracks);
		this.mAdapter.notifyDataSetChanged();

		// The loop stops at the first match, so ids 5, 9, 9 with currentPlaying 9 select index 1;
		// if no id matches, the selection and mCurrentIndex stay unchanged.
		for (int i = 0; i < this.mAdapter.mTracks.size(); i++) {
			if (Long.valueOf(this.mAdapter.mTracks.get(i).getId()).longValue() == currentPlaying) {
				this.setSelection(i);
				this.mCurrentIndex = i;
				break;
			}
		}
	}

	/**
	 * The adapter is emptied and notified, so the gallery drops every cell.
	 */
	public final void destroy() {
		this.mAdapter.mTracks.clear();
		this.mAdapter.notifyDataSetChanged();
		this.mImageFetcher = null;
	}

}
