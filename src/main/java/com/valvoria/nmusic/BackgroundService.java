/*
 * Keeps music playback running in an Android service that can be both bound and started, and ties
 * it to audio focus, remote transport controls, the playback notification and track artwork.
 * Commands arrive as intents in onStartCommand, such as those the media-button receiver forwards,
 * and are passed on to MusicService. PlayQueueAPI status and track callbacks report changes back.
 * mAudioFocus is shared state: it sets playback volume and decides whether metadata is pushed, and
 * only tryToGetAudioFocus, giveUpAudioFocus and the focus callbacks change it. Cover art is loaded
 * off the main thread by BitmapWorkerTask, which reads a cache file before downloading and only
 * applies the result if the track is still current.
 */
package com.valvoria.nmusic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.player.AudioFocusHelper;
import com.valvoria.nmusic.player.MediaButtonHelper;
import com.valvoria.nmusic.player.RemoteControlClientCompat;
import com.valvoria.nmusic.player.RemoteControlHelper;
import com.valvoria.ui.views.CachedImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

//
//
//                      BackgroundService
//
//
//
/** Service for playing music */
public class BackgroundService
      extends Service
   implements AudioFocusHelper.MusicFocusable,
               PlayQueueAPI.StatusListener,
               PlayQueueAPI.ContentListener {

   //
   // Control constants
   //
   private static final int BACKGROUND_NOTIFICATION_ID = Integer.MAX_VALUE-1;

   //
   // Linked resources
   //
   public static String ACTION_TOGGLE_PLAYBACK   ;
   /**
    * These action strings, and ACTION_TOGGLE_PLAYBACK above, are read from string resources in
    * onCreate, so they hold null until the service has been created once in this process;
    * onStartCommand compares incoming actions against them.
    */
   public static String ACTION_PLAY;
   public static String ACTION_PAUSE;
   public static String ACTION_STOP;
   public static String ACTION_SKIP ;
   public static String ACTION_REWIND;

   //
   // State
   //
   private boolean          mWasPlayingWhenLostAudioFocus= false;
   private NotificationManager mNotificationManager= null;
   private Notification     mNotification= null;
   /**
    * Set by activateNotification and cleared by deactivateNotification; it is only reported
    * through isNotificationActive and is not checked when a notification is posted.
    */
   private boolean          notificationsActive= false;
   private boolean          mInterrupedByCall= false;
   private long             mCurrentAlbumId= 0;
   /**
    * Ids of the playing and following track as last reported by onTrackChanged; the cover callback
    * and requiresUpdate compare against them, and 0 means no track.
    */
   private long             mCurrentTrackId= 0;
   private long             mNextTrackId= 0;
   /**
    * Track id returned by the latest loadCoverForTrack call, or 0 when setting up that load
    * failed.
    */
   private long             mLastLoadedTrackId= 0;
   /**
    * Display width in pixels supplied through setup; it stays 0 until setup is called and selects
    * the cover size to request.
    */
   private int              mImageWidth= 0;

   private AudioFocusHelper mAudioFocusHelper= null;
   /**
    * Starts without focus; onCreate switches it to Focused on platforms older than FROYO, where no
    * focus helper exists.
    */
   private AudioFocus       mAudioFocus= AudioFocus.NoFocusNoDuck;
   /**
    * Built lazily by onCreate, tryToGetAudioFocus or onGainedAudioFocus, whichever finds it null
    * first, and set back to null in onDestroy.
    */
   private RemoteControlClientCompat mRemoteControlClientCompat= null;
   private ComponentName    mMediaButtonReceiverComponent= null;
   private AudioManager     mAudioManager= null;

   //
   // Data types
   //
   private enum AudioFocus {
      NoFocusNoDuck,   // we don't have audio focus, and can't duck
      NoFocusCanDuck,  // we don't have focus, but can play at a low volume
                       // ("ducking")
      Focused          // we have full audio focus
   }

   //
   // Wire
   //
   @Override public IBinder onBind(Intent p_intent) {
      // Each bind returns a fresh binder whose getService hands back this service instance, so
      // clients can call the public API methods directly.
      return new BackgroundServiceBinder();
   }

   /**
    * The action keys are loaded first because every later intent in onStartCommand is matched
    * against them.
    */
   @Override public void onCreate() {
   	// Fetch resources
   	ACTION_TOGGLE_PLAYBACK = getResources().getString(R.string.bgs_action_key_toggle_playback);
   	ACTION_PLAY = getResources().getString(R.string.bgs_action_key_play);
   	ACTION_PAUSE = getResources().getString(R.string.bgs_action_key_pause);
   	ACTION_STOP = getResources().getString(R.string.bgs_action_key_stop);
   	ACTION_SKIP = getResources().getString(R.string.bgs_action_key_skip);
   	ACTION_REWIND = getResources().getString(R.string.bgs_action_key_rewind);

      // Set reference to the notification manager
      mNotificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
      mAudioManager= (AudioManager)getSystemService(AUDIO_SERVICE);

      // Run-time conditional setup based on API version
      // We have some optional functionality here, depending on the Android
      // API version we are running
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
         mAudioFocusHelper= new AudioFocusHelper(getApplicationContext(), this);
      }
      else {
         mAudioFocus= AudioFocus.Focused; // no focus feature, so we always "have" audio focus
      }

      // Wire up MediaButton receiver
      mMediaButtonReceiverComponent= new ComponentName(this, BroadcastReceiver.class);
      MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
      // The client sends transport presses as ACTION_MEDIA_BUTTON broadcasts to the receiver
      // component registered just above, and it advertises play/pause, next, previous and stop,
      // starting in the playing state.
      if (mRemoteControlClientCompat == null) {
         Intent mediaButtonIntent= new Intent(Intent.ACTION_MEDIA_BUTTON);
         mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
         mRemoteControlClientCompat= new RemoteControlClientCompat(
               PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
         RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
         mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
         mRemoteControlClientCompat.setTransportControlFlags(
               RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE|
               RemoteControlClient.FLAG_KEY_MEDIA_NEXT|
               RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS|
               RemoteControlClient.FLAG_KEY_MEDIA_STOP);
      }

      // Register with update notifications
      PlayQueueAPI.register(this);
   }

   /**
    * Focus is released before leaving PlayQueueAPI; giveUpAudioFocus may still pause playback
    * through MusicService.
    */
   @Override public void onDestroy() {
      // Under certain circumstance, we may be destroyed without stopping the stream as pausing does not release AudioFocus,
      // give it up!
      giveUpAudioFocus();

      // Detach from play status notifications
      PlayQueueAPI.unregister(this);

      // Detach from external media controls
      mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
      if (mRemoteControlClientCompat != null) {
         mAudioManager.unregisterRemoteControlClient(mRemoteControlClientCompat.getActualRemoteControlClientObject());
      }
      mRemoteControlClientCompat= null;

      // Call inherited function
      super.onDestroy();
   }

	/**
	 * Registering again on every start keeps this service on PlayQueueAPI's listener list. A null
	 * intent, a null action or an unknown action does nothing beyond that registration.
	 */
	@SuppressLint("InlinedApi") @Override public int onStartCommand(Intent p_intent, int p_flags, int p_startId) {
		// Register with MusicService
      PlayQueueAPI.register(this);
		if (p_intent != null) {
   		String     l_action= p_intent.getAction();
   		if (l_action != null) {
      		if (l_action.equals(ACTION_TOGGLE_PLAYBACK)) {
         		tryToGetAudioFocus();
         		// The remote state changes only when MusicService reports that the command took
         		// effect; for a toggle, the new state is read back from isPlaying.
         		if (MusicService.togglePlay() && mRemoteControlClientCompat != null) {
            		mRemoteControlClientCompat.setPlaybackState(MusicService.isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
         		}
      		}
      		else if (l_action.equals(ACTION_PLAY)) {
         		tryToGetAudioFocus();
         		if (MusicService.play() && mRemoteControlClientCompat != null) {
            		mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
         		}
      		}
      		else if (l_action.equals(ACTION_PAUSE)) {
         		if (MusicService.pause() && mRemoteControlClientCompat != null) {
            		mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
         		}
      		}
      		else if (l_action.equals(ACTION_SKIP)) {
         		tryToGetAudioFocus();
         		// Skip and rewind request focus but leave the remote playback state as it is.
         		MusicService.playNext();
      		}
      		else if (l_action.equals(ACTION_STOP)) {
         		// Focus is given up before stopping, so giveUpAudioFocus still sees the player as
         		// playing; while focus is held, it only abandons focus.
         		giveUpAudioFocus();
         		if (MusicService.stop() && mRemoteControlClientCompat != null) {
            		mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
         		}
      		}
      		else if (l_action.equals(ACTION_REWIND)) {
         		tryToGetAudioFocus();
         		MusicService.playPrevious(true);
      		}
   		}
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// just to deliver a null intent.
		return START_NOT_STICKY;
	}

	//
   // Service Binder class
   //
   public class BackgroundServiceBinder extends Binder {
      public final BackgroundService getService() {
         return BackgroundService.this;
      }

   }

   //
   // Service API
   //
   public final boolean setup(DisplayMetrics p_displayMetrics) {
      // Call this before covers are requested, since the stored width picks the cover size. It
      // always returns true.
      mImageWidth= p_displayMetrics.widthPixels;
      return true;
   }

	public final void activateNotification() {
   	// With an empty queue focus is released instead of requested. The flag is set either way, and
   	// nothing is posted until updateNotification is called.
   	boolean l_anything_to_play= MusicService.getPlayQueueSize() > 0;

   	if (l_anything_to_play) {
   		tryToGetAudioFocus();
   	}
   	else {
   		giveUpAudioFocus();
      }
		notificationsActive= true;
	}

	public final void updateNotification(Notification p_notification) {
	   mNotification= p_notification;

	   // A notification without a content intent is stored but not posted. Every post reuses one
	   // id, so it replaces the previous notification.
	   if (mNotification != null && mNotification.contentIntent != null) {
         mNotificationManager.notify(BACKGROUND_NOTIFICATION_ID, mNotification);
      }

	}

	public final void deactivateNotification() {
		notificationsActive= false;
		// Removes the posted notification but keeps mNotification.
		mNotificationManager.cancel(BACKGROUND_NOTIFICATION_ID);
	}

	public final boolean isNotificationActive() {
		return notificationsActive;
	}

   //
	// MusicFocusable implementation
	//
   @SuppressLint("InlinedApi") @Override public void onGainedAudioFocus() {
      // Full focus restores normal volume. Playback resumes only if giveUpAudioFocus paused it
      // because focus was lost without ducking.
      mAudioFocus= AudioFocus.Focused;

      // restart media player with new focus settings
      OrcasApi.setVolume(1.0f);
      if (mWasPlayingWhenLostAudioFocus) {
         MusicService.play(); //Quick resume
      }
      try {
         // Rebuilds the remote control client if it was cleared; any exception here is swallowed,
         // so the focus state set above still stands.
         if (mRemoteControlClientCompat == null) {
            mRemoteControlClientCompat= new RemoteControlClientCompat(
                  PendingIntent.getBroadcast(this, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(mMediaButtonReceiverComponent), 0));
            RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            mRemoteControlClientCompat.setTransportControlFlags(
                  RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE|
                  RemoteControlClient.FLAG_KEY_MEDIA_NEXT|
                  RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS|
                  RemoteControlClient.FLAG_KEY_MEDIA_STOP);
         }
      } catch (Exception e) { }
   }

   @Override public void onLostAudioFocus(boolean canDuck) {
      // Because mAudioFocus is set first, giveUpAudioFocus takes its duck or pause branch and
      // skips abandoning, which applies only while Focused. Example: canDuck true while playing
      // sets the volume to 0.1f and playback continues.
      mAudioFocus= canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

      // start/restart/pause media player with new focus settings
      giveUpAudioFocus();
   }

   //
   // MediaService callbacks implementation
   //
   @SuppressLint("InlinedApi") @Override public void onPlayStatusChanged(boolean p_is_playing, boolean p_shuffle, PlayQueueAPI.StatusListener.RepeatMode p_repeat, boolean p_play4uEnabled) {
      // Only a report of playing requests focus; a pause or stop reported here leaves focus as it
      // is.
      if (p_is_playing)
         tryToGetAudioFocus();
   }

	@SuppressLint("InlinedApi") @Override public void onTrackChanged(long p_track_id, String p_track_name, long p_album_id, String p_album_name, long p_artist_id, String p_artist_name, long p_next_track_id) {
	   // Keep reference for later
	   mCurrentTrackId  = p_track_id;
	   mCurrentAlbumId  = p_album_id;
      mNextTrackId     = p_next_track_id;
      // The ids above are stored in every case, but metadata is pushed only for a real track (id
      // not 0) while holding full focus.
      if (mCurrentTrackId != 0 && mAudioFocus == AudioFocus.Focused) {
         // Dump text as metadata
         RemoteControlClientCompat.MetadataEditorCompat editor= mRemoteControlClientCompat.editMetadata(true);
         editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, p_artist_name != null ? p_artist_name : "");
         editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, p_album_name != null ? p_album_name : "");
         editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, p_track_name != null ? p_track_name : "");

         // Set the placeholder artwork now; the cover is applied once it has been loaded
         try {
            // Select a default, low-res background image according to display resolution
            int l_id= R.drawable.mobile_banner_placeholder_bkg_default_mdpi;
            // Picks the placeholder by exact density; any other value, for example 213 or 640,
            // keeps the mdpi default set just above.
            switch (getResources().getDisplayMetrics().densityDpi) {
               case 120: // LDPI
                l_id= R.drawable.mobile_banner_placeholder_bkg_default_ldpi;
               break;
               case 160: // MDPI
               l_id= R.drawable.mobile_banner_placeholder_bkg_default_mdpi;
               break;
               case 240: // HDPI
               l_id= R.drawable.mobile_banner_placeholder_bkg_default_hdpi;
               break;
               case 320: // XHDPI
               l_id= R.drawable.mobile_banner_placeholder_bkg_default_xhdpi;
               break;
               case 480: // XXHDPI
               l_id= R.drawable.mobile_banner_placeholder_bkg_default_xxhdpi;
               break;
            }
            final int l_placeholder_id= l_id;
            // Keep reference to the last requested cover (mCurrentTrackId might be different from p_track_id by the time it arrives)
            mLastLoadedTrackId= loadCoverForTrack(mCurrentAlbumId, mCurrentTrackId, mImageWidth, new TrackCoverLoadederDelegate() {
               @Override public boolean onTrackCoverLoaded(long p_track_id, Bitmap bitmap) {
                  boolean l_result;

                  if (mCurrentTrackId == p_track_id) {
                     // Update editor
                     RemoteControlClientCompat.MetadataEditorCompat editor= mRemoteControlClientCompat.editMetadata(true);
                     editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, p_artist_name != null ? p_artist_name : "");
                     editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, p_album_name != null ? p_album_name : "");
                     editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, p_track_name != null ? p_track_name : "");
                     // A null bitmap falls back to the placeholder, though BitmapWorkerTask never
                     // passes null to its listener.
                     Bitmap           l_bitmap= bitmap != null? bitmap : BitmapFactory.decodeResource(getResources(), l_placeholder_id);
                     editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, l_bitmap);
                     editor.apply();
                     l_result= true;
                  }
                  else {
                     l_result= false;
                  }
                  return l_result;
                }
             });

            // Update editor
            Bitmap           l_bitmap= BitmapFactory.decodeResource(getResources(), l_id);
            editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, l_bitmap);
            editor.apply();

         } catch (OutOfMemoryError|Exception e) {
         }
      }
	}

   /**
    *
    * @param a_album_id
    * @param a_track_id
    * @param a_Width
    * @param delegate
    * @return          If (and only if) successful the Track Id.
    */
   public static final long loadCoverForTrack(long a_album_id, long a_track_id, int a_Width, TrackCoverLoadederDelegate delegate) {
      long           l_result;

      try {
         String         l_server;
         String         l_local;
         String         l_relative_path;
         // Track and album objects carrying the requested ids let MusicService derive the cover
         // base URL.
         Track          l_track= new Track(String.valueOf(a_track_id), "", 70);
         l_track.setAlbum(new Album(String.valueOf(a_album_id), "", "", 70));

         // The relative path is the base URL, a slash and the chosen size; with base B and size S
         // it is B/S, and it is appended to both the artwork cache directory and the catalog
         // server base.
         l_relative_path= String.format(Locale.ENGLISH, "%s/%d", MusicService.getCoverBaseURL(l_track), Integer.valueOf(CachedImageView.findBestCoverSize(a_Width)));
         l_local= String.format("%s%s", Application.getInstance().getAppEnvironment().getExternalCachePath("artwork"), l_relative_path);
         l_server= String.format("%s%s", Application.getInstance().getCatalogServerBaseURL(), l_relative_path);
         // Run in background trying to pick-up cover art from cache or catalog if necessary
         final long l_track_id= a_track_id;
         // The task gets the cache path first and the server URL second, the order doInBackground
         // reads them in. The listener rechecks the id before passing the bitmap to the delegate.
         new BitmapWorkerTask(new BitmapWorkerTask.Listener() {
            @Override public boolean onImageLoaded(long p_track_id, Bitmap p_bitmap) {
               boolean                     l_result;

               if (l_track_id == p_track_id) {
                  l_result= delegate.onTrackCoverLoaded(l_track_id, p_bitmap);
               } else {
                  l_result= false;
               }
               return l_result;
            }
         }, a_track_id).execute(l_local, l_server);
         // Returns as soon as the task is started, not when the cover arrives; 0 signals that
         // setting up the request threw.
         l_result= a_track_id;

      } catch (OutOfMemoryError | Exception e) {
         l_result= 0;
      }

      return l_result;
   }

	@Override public boolean requiresUpdate(long p_track_id, long p_next_track_id) {
      // Example: with stored ids 5 and 6, a call with (5, 7) returns true because the next track
      // differs, while (5, 6) returns false.
      return p_track_id != mCurrentTrackId || p_next_track_id != mNextTrackId;
	}  

   //
   // Internal
   //
	private final void giveUpAudioFocus() {

      // When nothing is playing, the resume flag is cleared so a later onGainedAudioFocus will not
      // start playback. While playing, ducking lowers the volume, and losing focus without ducking
      // pauses and marks playback for resuming.
      if (MusicService.isPlaying()) { // only playing stuff needs them
         if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
            // We're permitted to play, but only if we 'duck', ie: play softly
            OrcasApi.setVolume(0.1f);
         }
         else if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // we have no focus, stop playback by pausing (causing a quiet playback
            // is a bad user experience)
            mWasPlayingWhenLostAudioFocus= true;
            MusicService.pause();
         }
      }
      else
         mWasPlayingWhenLostAudioFocus= false;

      // Abandoning runs only while Focused and with a helper present. The state drops to
      // NoFocusNoDuck only when abandonFocus reports success, so before FROYO the state stays
      // Focused.
      if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null) { // we alredy have the focus
         if (mAudioFocusHelper.abandonFocus()) {
            mAudioFocus= AudioFocus.NoFocusNoDuck;
         }
      }
   }

   @SuppressLint("InlinedApi") private final void tryToGetAudioFocus() {
      // Any exception in the steps below is swallowed, and the steps after it are skipped.
      try {
         boolean                        l_changed= false;
         // Try to get exclusive access if most features are available
         if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
            mAudioFocus= AudioFocus.Focused;
            l_changed= true;
         }
         // Volume is set back to full whenever focus is held, including when it was already held.
         if (mAudioFocus == AudioFocus.Focused) {
            // we have exclusive access, restore volume
            OrcasApi.setVolume(1.0f);
         }
         // Register remote media controls
         if (mRemoteControlClientCompat == null) {
            mRemoteControlClientCompat= new RemoteControlClientCompat(
               PendingIntent.getBroadcast(this, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(mMediaButtonReceiverComponent), 0));
            RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            mRemoteControlClientCompat.setTransportControlFlags(
                  RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE|
                  RemoteControlClient.FLAG_KEY_MEDIA_NEXT|
                  RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS|
                  RemoteControlClient.FLAG_KEY_MEDIA_STOP);
         }
         // Ensure we're registered, as other services may have changed our position on listener's list
         if (l_changed) {
            PlayQueueAPI.unregister(this);
            PlayQueueAPI.register(this);
         }
      } catch (Exception e) { }
   }

   //-----------------
   // Back ground task
   //
   public static class BitmapWorkerTask
   		extends AsyncTask<String, Void, Bitmap> {
   	/**
   	 * Runs off the main thread with two parameters, the cache file path and then the download URL,
   	 * and hands the result back on the main thread with the track id given at construction.
   	 */
   	private final Listener mListener;

   	private final long mTrackId;

   	public interface Listener {
   		public boolean onImageLoaded(long p_track_id, Bitmap bitmap);
   	}

   	public BitmapWorkerTask(Listener listener, long p_track_id_reference) {
   		mListener= listener;
   		mTrackId= p_track_id_reference;
   	}

   	/**
   	 * The cache file is tried first; a missing or unreadable file leaves bitmap null and falls
   	 * through to the network.
   	 */
   	@Override protected Bitmap doInBackground(String... maps) {
   		Bitmap bitmap= null;
   		try {
   			bitmap= BitmapFactory.decodeFile(maps[0]);
   		}
   		catch (final OutOfMemoryError | Exception e) {
   		}

   		if (bitmap == null) {
   			try {
   				// Download data
   				final URLConnection uc= new URL(maps[1]).openConnection();
   				uc.setUseCaches(true);
   				uc.connect();
   				// Decode data
   				final BufferedInputStream in= new BufferedInputStream(uc.getInputStream());
   				try {
   				// A response that does not decode leaves bitmap null, nothing is cached and null
   				// is returned. A failed cache write after a good decode still returns the bitmap.
   				bitmap= BitmapFactory.decodeStream(in);
   				if (bitmap != null) {
   				final ByteArrayOutputStream baos= new ByteArrayOutputStream();
   				// What is cached is a JPEG re-encoding at quality 85, written to the same path
   				// that was read at the top, not the downloaded bytes.
   				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
   				final byte[] imageToUpload= baos.toByteArray();
   				// Save to cache
   				final FileOutputStream fos= new FileOutputStream(maps[0]);
   				try {
   				fos.write(imageToUpload);
   				} finally {
   				fos.close();
   				}
   				}
   				} finally {
   				// Terminate
   				in.close();
   				}
   			}
   			catch (final OutOfMemoryError | Exception e) {
   			}
   		}

   		return bitmap;
   	}

   	/**
   	 * A bitmap is recycled unless the listener keeps it by returning true; with no listener, every
   	 * bitmap is recycled, and null results are dropped.
   	 */
   	@Override protected void onPostExecute(Bitmap bitmap) {

   		if (mListener != null && bitmap != null) {
   			if (mListener.onImageLoaded(mTrackId, bitmap) == false)
   				bitmap.recycle();
   		}
   		else if (bitmap != null)
   			bitmap.recycle();
   	}

   }

   /**
    * Receives the cover for a requested track; return true when the bitmap is kept, false to let
    * the task recycle it.
    */
   public interface TrackCoverLoadederDelegate {
      boolean onTrackCoverLoaded(long p_track_id, Bitmap bitmap);
   }

}
