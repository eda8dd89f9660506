package com.valvoria.common.services.music;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Factories that wrap a delegate in a new listener on every call, plus the status codes and
 * listener contracts shared by the music service tasks. Each returned listener is owned by the
 * delegate it was built from.
 */
public class MusicServiceDefinitions {
	/**
	 * A delegate may get several listeners from these factories. All of them report isOwnedBy true
	 * for it, so cancelling by delegate reaches every one.
	 */
	public static final MultipleEntriesListener<MusicObject> getNewMusicObjectsListener(MusicService.AnyMusicObjectContentDelegate delegate) {
		return (new MultipleEntriesListener<MusicObject>(delegate));
	}
	
	public static final MultipleEntriesListener<Album> getNewAlbumsListener(MusicService.AlbumsContentDelegate delegate) {
		return (new MultipleEntriesListener<Album>(delegate));
	}
	
	public static final SingleEntryListener<Album> getNewAlbumListener(MusicService.AlbumContentDelegate delegate) {
		return (new SingleEntryListener<Album>(delegate));
	}
	
	public static final MultipleEntriesListener<Playlist> getNewPlaylistsListener(MusicService.PlaylistsContentDelegate delegate) {
		return (new MultipleEntriesListener<Playlist>(delegate));
	}
	
	/**
	 * Takes the generic single-entry delegate type directly, as do the summary and channel
	 * factories, rather than a dedicated delegate interface.
	 */
	public static final SingleEntryListener<Playlist> getNewPlaylistListener(MusicService.ContentSingleEntryDelegate<Playlist> delegate) {
		return (new SingleEntryListener<Playlist>(delegate));
	}
	
	public static final MultipleEntriesListener<Track> getNewTracksListener(MusicService.TracksContentDelegate delegate) {
		return (new MultipleEntriesListener<Track>(delegate));
	}
	
	public static final MultipleEntriesListener<HistoryEntry> getNewHistoryEntriesListener(MusicService.HistoryEntriesContentDelegate delegate) {
		return (new MultipleEntriesListener<HistoryEntry>(delegate));
	}
	
	public static final SingleEntryListener<SummaryObject> getSummaryListener(MusicService.ContentSingleEntryDelegate<SummaryObject> delegate) {
		return (new SingleEntryListener<SummaryObject>(delegate));
	}
	
	/**
	 * Accepts any ContentDelegate of Tribe, so no dedicated delegate subtype is required here.
	 */
	public static final MultipleEntriesListener<Tribe> getTribesListener(MusicService.ContentDelegate<Tribe> delegate) {
		return (new MultipleEntriesListener<Tribe>(delegate));
	}
	
	public static final MultipleEntriesListener<Banner> getNewBannersListener(MusicService.BannersContentDelegate delegate) {
		return (new MultipleEntriesListener<Banner>(delegate));
	}
	
	public static final MultipleEntriesListener<Channel> getNewChannelsListener(MusicService.ChannelsContentDelegate delegate) {
		return (new MultipleEntriesListener<Channel>(delegate));
	}
	
	public static final SingleEntryListener<Channel> getNewChannelListener(MusicService.ContentSingleEntryDelegate<Channel> delegate) {
		return (new SingleEntryListener<Channel>(delegate));
	}
	
	public static final MultipleEntriesListener<Genre> getNewGenresListener(MusicService.GenresContentDelegate delegate) {
		return (new MultipleEntriesListener<Genre>(delegate));
	}
	
	public static final MultipleEntriesListener<Artist> getNewArtistsListener(MusicService.ArtistsContentDelegate delegate) {
		return (new MultipleEntriesListener<Artist>(delegate));
	}
	
	public static final SingleEntryListener<Artist> getNewArtistListener(MusicService.ArtistContentDelegate delegate) {
		return (new SingleEntryListener<Artist>(delegate));
	}
    
	/**
	 * Only OK counts as success for multiple-entry listeners. CANCELLED, NOT_PERFORMED and
	 * FAILED_NETWORK_REQUEST_TIMEOUT are all delivered as a cancellation.
	 */
	public static enum Status {
		OK,
		CANCELLED,
		NOT_PERFORMED,
		FAILED_NETWORK_REQUEST_TIMEOUT;
	};
	
    public interface ListenerI<D extends MusicObject> {
		/**
		 * Checks if the given delegate owns this listener.
		 * 
		 * @param delegate A delegate to verify against.
		 * @return Returns true if the delegate owns this listener, false otherwise.
		 */
		public boolean isOwnedBy(MusicService.Delegate delegate);
		/**
		 * Called when a music object task has started.
		 * 
		 * @param reference A reference integer used to identify a request between initializing a music object task and its delivery.
		 */
		public void onTaskStarted(int reference);
		/**
		 * Called when a music object task has completed. The status code is to be used to verify
		 * that the action has been performed successfully and that data has been received, while
		 * onTaskDataReceived is to be used for the actual data.
		 * 
		 * @param reference A reference integer used to identify a request between initializing a music object task and its delivery
		 *        and which is the same identifier used for associated onTaskDataReceived calls.
		 * @param status A status code signaling in which state the action was performed.
		 */
		public void onTaskCompleted(int reference, Status status);
	};
	
	public interface SingleEntryListenerI<D extends MusicObject> extends ListenerI<D> {
		/**
		 * Called when an object requested from the music API becomes availabe for parsing.
		 * 
		 * @param reference A reference integer used to identify a request between initializing an object task and its delivery
		 *        and which is the same identifier used for associated onTaskCompleted calls.
		 * @param result An object requested from the music API.
		 */
		public void onTaskDataReceived(int reference, D result);
	};
	
	public interface MultipleEntriesListenerI<D extends MusicObject> extends ListenerI<D> {
		/**
		 * Called when an array of objects requested from the music API becomes availabe for parsing.
		 * 
		 * @param reference A reference integer used to identify a request between initializing a music objects task and its delivery
		 *        and which is the same identifier used for associated onTaskCompleted calls.
		 * @param results An array of objects requested from the music API.
		 */
		public void onTaskDataReceived(int reference, ArrayList<D> results);
	};
	
	public static class SingleEntryListener<D extends MusicObject> implements SingleEntryListenerI<D> {
		/**
		 * Protected rather than private so the JSON cache wrappers in this package can read the
		 * delegate and pass it along as the request owner.
		 */
		protected final MusicService.ContentSingleEntryDelegate<D> mDelegate;
		
		/**
		 * Constructs a listener for a Music Service task. The delegate is used to signal task events and
		 * to determine what type of object will be received.
		 * 
		 * @param delegate A Music Service delegate that will receive data and notifications of the task.
		 */
		public SingleEntryListener(MusicService.ContentSingleEntryDelegate<D> delegate) {
			mDelegate = delegate;
		}

		@Override
		public boolean isOwnedBy(MusicService.Delegate delegate) {
			// Compares by reference, not equals(). A different delegate instance that is equal by
			// value does not own this listener.
			return mDelegate == delegate;
		}

		@Override
		public void onTaskStarted(int reference) {
			mDelegate.onMusicServiceTaskStarted(reference);
		}

		@Override
		public void onTaskCompleted(int reference, Status status) {
			if (status == Status.OK) {
				mDelegate.onMusicServiceTaskCompleted(reference);
			} else {
				mDelegate.onMusicServiceTaskCancelled(reference);
			}
		}
		
		@Override
		public void onTaskDataReceived(int reference, D result) {
			// The delegate takes the result first and the reference second, the reverse of this
			// method's parameter order.
			mDelegate.onMusicServiceDataReceived(result, reference);
		}
	}
	
	public static class MultipleEntriesListener<D extends MusicObject> implements MultipleEntriesListenerI<D> {
		/**
		 * Protected so the JSON cache wrappers in this package can pass the delegate along with
		 * the listener.
		 */
		protected final MusicService.ContentDelegate<D> mDelegate;
		
		/**
		 * Constructs a listener for a Music Service task. The delegate is used to signal task events and
		 * to determine what type of objects will be received.
		 * 
		 * @param delegate A Music Service delegate that will receive data and notifications of the task.
		 */
		public MultipleEntriesListener(MusicService.ContentDelegate<D> delegate) {
			mDelegate = delegate;
		}

		@Override
		public boolean isOwnedBy(MusicService.Delegate delegate) {
			// Identity comparison, as in SingleEntryListener.
			return mDelegate == delegate;
		}

		@Override
		public void onTaskStarted(int reference) {
			mDelegate.onMusicServiceTaskStarted(reference);
		}

		@Override
		public void onTaskCompleted(int reference, Status status) {
			// Any status other than OK ends in onMusicServiceTaskCancelled, so the delegate
			// receives exactly one of completed or cancelled per reference.
			if (status == Status.OK) {
				mDelegate.onMusicServiceTaskCompleted(reference);
			} else {
				mDelegate.onMusicServiceTaskCancelled(reference);
			}
		}
		
		@Override
		public void onTaskDataReceived(int reference, ArrayList<D> results) {
			// Results come before the reference in the delegate call, the reverse of this method's
			// parameter order.
			mDelegate.onMusicServiceDataReceived(results, reference);
		}
	}
	
	/**
	 * A parse callback that turns a raw JSON buffer into a MusicObject, and an error callback for
	 * failed tasks.
	 */
	public interface DelegateI {
		/**
		 * Called when response data is ready to be parsed.
		 * 
		 * @param responseJSON A byte buffer containing a data response in JSON format. 
		 * @param optionalData An optional integer.
		 * 
		 * @return Returns a parsed Music Object.
		 */
		public MusicObject onParseData(ByteBuffer responseJSON, int optionalData);
		
		/**
		 * Called when a task fails.
		 * 
		 * @param errorCode A ServerError describing the error.
		 */
		public void onError(ServerError errorCode);
	}
}
