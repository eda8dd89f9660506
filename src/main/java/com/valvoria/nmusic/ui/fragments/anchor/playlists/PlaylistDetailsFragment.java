/*
 * Shows one playlist as a header plus a track page, both built through TrackSetDetailsFragment's
 * factory methods from the Playlist stored in the arguments. Most header and page callbacks are
 * forwarded to mDelegate with the fragment's offline flag or a null track. Deleting and moving
 * tracks go through MusicService. After a delete, the playlist's track count, length and
 * statistics are adjusted locally, and the header is flagged to reload when its cover may have
 * changed.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class PlaylistDetailsFragment extends
		TrackSetDetailsFragment<Playlist, PlaylistDetailsHeader.Header> {

	private boolean mShouldRefreshHeader;

	private PlaylistDetailsPage mPlaylistDetailsPage = null;

	public static final PlaylistDetailsFragment newInstance(
			final Playlist dataSource, final boolean shouldReloadData,
			final boolean usingOfflineContent) {
		final PlaylistDetailsFragment rv = new PlaylistDetailsFragment();
		// The playlist is stored under its class's simple name; getDataFromArguments and both
		// factory methods read it back with the same key.
		rv.addArgument(Playlist.class.getSimpleName(), dataSource);
		rv.addArgument("reload", shouldReloadData);
		rv.addArgument("offline", usingOfflineContent);
		return rv;
	}

	@Override
	public String getPageTitle(final Resources resources) {
		// Without Resources the title is an empty string, never null.
		return resources != null ? resources
				.getString(R.string.lbl_tab_playlist) : "";
	}

	@Override
	public String getPageSubtitle(final Resources resources) {
		return null;
	}

	@Override
	public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
		return null;
	}

	/*
	 * TrackSetDetailsFragment implementation
	 */
	@Override
	protected Playlist getDataFromArguments(final Bundle bundle) {
		return (Playlist) bundle.getSerializable(Playlist.class
				.getSimpleName());
	}

	@Override
	protected Class<? extends SummaryObject> getSummaryObjectClass() {
		return null;
	}

	@Override
	protected TrackSetDetailsHeader<Playlist, PlaylistDetailsHeader.Header> getNewTrackSetDetailsHeader(
			final Context context, final Bundle arguments) {
		final TypedArray ta = context
				.obtainStyledAttributes(new int[] { R.attr.details_cover_placeholder_width });
		final int detailsCoverSize = ta.getDimensionPixelSize(0, 0);
		ta.recycle();

		// Both factory methods reload mData from the arguments if it is still null, so whichever
		// runs first finds the playlist.
		if (mData == null) {
			mData = (Playlist)getArguments().get(Playlist.class.getSimpleName());
		}
		return new PlaylistDetailsHeader(context, mData, (short) 2, new PlaylistDetailsHeader.Delegate() {

			@Override
			public void onShowCover(final Playlist dataSource) {
				mDelegate.onShowCover(dataSource);
			}

			@Override
			public boolean onToggleFavouriteState(final Playlist dataSource) {
				return mDelegate.onToggleFavouriteState(dataSource, null);
			}

			@Override
			public void onShowShareOptions(final Playlist dataSource) {
				mDelegate.onShowShareOptions(dataSource, null);
			}

			@Override
			public void onShowMoreOptions(final Playlist dataSource) {
				mDelegate.onShowMoreOptions(dataSource, null);
			}

			@Override
			public boolean setEditModeEnabled(final boolean enabled) {
				// Edit mode lives on the page; this cast requires mPage to be the
				// PlaylistDetailsPage built below.
				return ((PlaylistDetailsPage) mPage).setEditModeEnabled(enabled, true);
			}

			@Override
			public void onPlayAll(final Playlist dataSource) {
				MusicService.play(dataSource, null, null, mOffline, false);
			}
			
		}, detailsCoverSize, mOffline);
	}

	@Override
	protected TrackSetDetailsPageA<Playlist, PlaylistDetailsHeader.Header> getNewTracksSetDetailsSideA(
			final Context context, final Bundle bundle) {
		if (mData == null) {
			mData = (Playlist)getArguments().get(Playlist.class.getSimpleName());
		}
		mPlaylistDetailsPage = new PlaylistDetailsPage(context, mData, mHeader.getView((short)0),
				new PlaylistDetailsPage.Delegate() {

					@Override
					public void onClick(MusicObject.DataSource dataSource,
							MusicObject clickObject) {
						mDelegate.onClick(dataSource, clickObject, mOffline);
					}

					@Override
					public void onSeeAll(MusicObject.MusicObjectType musicObjectType,
							MusicObject.DataSource dataSource,
							MusicObject.DataType dataType,
							MusicObject relatedTo) {
						mDelegate.onSeeAll(musicObjectType, dataSource,
								dataType, relatedTo);
					}

					@Override
					public void onPlaylistReloaded(final Playlist dataSource) {
						// A reloaded playlist replaces mData, then the title and the header are
						// refreshed with it.
						mData = dataSource;
						mDelegate.onUpdatePageTitle(getPageTitle(getResources()));
						mHeader.recycle(getActivity(), dataSource);
					}

					@Override
					public void onShowCover(Playlist dataSource) {
						mDelegate.onShowCover(dataSource);
					}

					@Override
					public boolean onToggleFavouriteState(Playlist dataSource) {
						return mDelegate.onToggleFavouriteState(dataSource, null);
					}

					@Override
					public void onShowShareOptions(Playlist dataSource) {
						mDelegate.onShowShareOptions(dataSource, null);
					}

					@Override
					public void onShowMoreOptions(Playlist dataSource) {
						mDelegate.onShowMoreOptions(dataSource, null);
					}

					@Override
					public void onShowMoreOptions(Track dataSource) {
						mDelegate.onShowMoreOptions(mData, dataSource);
					}

					@Override
					public void onEditModeEnabledStateChanged(final boolean enabled) {
						mDelegate.onEditModeEnabledStateChanged(enabled);
					}
					
					@Override
					public boolean onDeleteTracks(Playlist playlist,
							ArrayList<Integer> selectedItems, int totalTime) {
						boolean rv = false;
						try {
							// A null list counts as empty, so nothing is removed and the result is
							// false.
							final int indexesCount = selectedItems != null ? selectedItems.size() : 0;
							if (indexesCount > 0) {
								long[] deletedIds = new long[indexesCount];
								for (int i = 0; i < indexesCount; ++i) {
									// Each Integer is widened into a long array, the form the
									// removal call takes.
									deletedIds[i] = selectedItems.get(i);
								}
								
								if (MusicService.removeTracksFromUserPlaylist(playlist, deletedIds)) {
									rv = true;
								} else {
									rv = false;
								}
								
								if (rv) {
									// The local playlist is adjusted without refetching: 10 tracks
									// with 3 removed and totalTime 540 become 7 tracks and a
									// length 540 shorter.
									playlist.setRealNumberOfTracks(playlist.getRealNumberOfTracks() - deletedIds.length);
									playlist.setTotalLength(playlist.getTotalLength() - totalTime);
									
									mPlaylistDetailsPage.reloadStatistics(playlist);
									((PlaylistDetailsHeader)mHeader).headerShouldReload(true);
								}
							}
						} catch (OutOfMemoryError e) {
							// Errors are logged and rv keeps its value at the time of the throw.
							DebugTrace.log(PlaylistDetailsFragment.class, e);
						} catch (Exception e) {
							DebugTrace.log(PlaylistDetailsFragment.class, e);
						}
						return rv;
					}

					@Override
					public boolean onMoveTrack(Playlist playlist, int indexFrom,
							int indexTo) {
						// Positions are read before the move. Only a move from or to index 0
						// changes the first track: from 0, the track at 1 moves up; to 0, the
						// track at indexFrom takes the place.
						Track firstTrack = mPlaylistDetailsPage.getTrackAt(0);
						Track disruptedTrack = null;
						
						if (indexFrom == 0) {
							disruptedTrack = mPlaylistDetailsPage.getTrackAt(1);
						} else if (indexTo == 0) {
							disruptedTrack = mPlaylistDetailsPage.getTrackAt(indexFrom);
						}
						
						boolean rv = MusicService.moveTrackWithinUserPlaylist(playlist, indexFrom, indexTo);

						// The header is reloaded only when the new first track is a different
						// track whose cover base URL differs, ignoring case, from the old first
						// track's.
						if ((disruptedTrack != null) && (firstTrack.getIdAsLong() != disruptedTrack.getIdAsLong()) && !MusicService.getCoverBaseURL(firstTrack).equalsIgnoreCase(MusicService.getCoverBaseURL(disruptedTrack))) {
							((PlaylistDetailsHeader)mHeader).headerShouldReload(true);
						}
						
						return rv;
					}
				}, mOffline);
		return mPlaylistDetailsPage;
	}

	/*
	 * Analytics implementation
	 */
	@Override
	protected String getAnalyticsTag(Analytics.Tag tag) {
		String rv = null;
		// Only SCREEN_NAME yields a tag, "PlaylistDetails"; every other tag returns null.
		switch (tag) {
		case SCREEN_NAME:
			rv = "PlaylistDetails";
			break;
		default:
			break;
		}
		return rv;
	}

}
