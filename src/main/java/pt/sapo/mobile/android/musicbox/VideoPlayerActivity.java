/*
 * Plays a smooth-streaming video for the track id passed in the intent, and pauses the app's music
 * while the video is on screen. On resume, setupPlayer first follows the HTTP redirects of the
 * track's video URL in a background dialog task. It requires the final URL to end in "/Manifest",
 * strips that suffix, and then builds an ExoPlayer whose renderers arrive asynchronously through a
 * RendererBuilderCallback. Playback is attached only once both the video renderer and a valid
 * surface exist, so onRenderers and surfaceCreated each call maybeStartPlayback. A polling handler
 * checks the player every second to report the video as played and to tell the native side whether
 * video is playing.
 */
package pt.sapo.mobile.android.musicbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.AppFragmentsManager;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.NotificationsResources;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.ui.activities.MusicActivity;
import com.valvoria.nmusic.ui.widgets.notifications.InternalNotifications;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.util.PlayerControl;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An activity that plays media using {@link ExoPlayer}.
 */
public class VideoPlayerActivity extends MusicActivity
  implements SurfaceHolder.Callback, ExoPlayer.Listener,
             MediaCodecVideoTrackRenderer.EventListener,
             UserDataAPI.ForcePauseListener {

  /**
   * Intent extra key holding the track id; onLoadLayout reads it from getExtras() with no null
   * check, so the extras must be present.
   */
  public static final String ARGUMENT_CONTENT_ID = "VideoPlayer.ContentId";

  /**
   * Renderer slots given to ExoPlayer, matching the one video and one audio renderer passed to
   * prepare.
   */
  private static final int RENDERER_COUNT = 2;

  /**
   * Cleared the first time maybeStartPlayback sets play-when-ready, so a player rebuilt after
   * pause and resume is prepared but not started by itself.
   */
  private boolean mAutoPlay = true;
  
  private Handler mMainHandler;
  private ExoPlayer mPlayer;
  private MediaController mMediaController;
  private RendererBuilder mBuilder;
  /**
   * Identifies the current renderer build; results from any other callback instance are ignored,
   * so clearing or replacing this field discards a stale build.
   */
  private RendererBuilderCallback mCallback;
  private MediaCodecVideoTrackRenderer mVideoRenderer;

  private View mShutterView;
  private VideoSurfaceView mSurfaceView;

  private boolean mWasPlaying;
  /**
   * Saved by releasePlayer and passed to seekTo when the next player is created, so a rebuild
   * resumes where the old player stopped.
   */
  private long mPlayerPosition;

  private String mTrackId = null;
  /**
   * Written on the background thread after following redirects and read by the completion
   * listener.
   */
  private String mFinalUrl = null;
  private String mContentUrl = null;
  /**
   * Once set, setupPlayer skips the network lookup on later resumes and builds the player directly
   * from it.
   */
  private Uri mContentUri = null;

  /**
   * Shared with the polling handler: start only posts the first message while this is false, and
   * handleMessage only reschedules while it is true.
   */
  private boolean mPollingIsWorking = false;
  private VideoPlayerPollingHandler mHandler = null;

  /**
   * True after onPause or onDestroy and false after onStart, onRestart or onResume;
   * onPlayerPausedForced shows its in-app notification only while false.
   */
  private boolean mActivityOnBackground = false;
  
  // Activity lifecycle

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mActivityOnBackground = false;
  }

  // MusicActivity 
  
  @Override
  public void onLoadLayout(Bundle savedInstanceState) {
    // Show the UI
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A color value of 0 is fully transparent.
    getWindow().setBackgroundDrawable(new ColorDrawable(0));
    setContentView(R.layout.video_player);
    
    mTrackId = getIntent().getExtras().getString(ARGUMENT_CONTENT_ID);
    mContentUrl = MusicService.getVideoURL(mTrackId);
    

    mMainHandler = new Handler(getMainLooper());
    View root = findViewById(R.id.root);
    root.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          toggleControlsVisibility();
        }
        // Returning true consumes every touch, so each ACTION_DOWN toggles the controller.
        return true;
      }
    });
    mMediaController = new MediaController(this);
    mMediaController.setAnchorView(root);
    mShutterView = findViewById(R.id.shutter);
    mSurfaceView = (VideoSurfaceView) findViewById(R.id.surface_view);
    // Registering here makes surfaceCreated call maybeStartPlayback when the surface becomes
    // available.
    mSurfaceView.getHolder().addCallback(this);
  }

  @Override
  public int getOverflowMenuLayoutId() {
    return 0;
  }

  @Override
  public View getOverflowMenuAnchorView() {
    return null;
  }

  @Override
  public AppFragmentsManager getAppFragmentsManager() {
    return null;
  }


  // Activity lifecycle

  @Override
  protected void onStart() {
    super.onStart();

    // Force pause music 
    if ( OrcasApi.isPlaying() ) {
      mWasPlaying = true;
      // togglePlay is only reached when music is playing, so here it pauses it.
      OrcasApi.togglePlay();
    }
    OrcasApi.nativeSetPlayingVideo(true);
    UserDataAPI.registerForcePauseListener(this);
    mActivityOnBackground = false;
  }

  @Override
  protected void onDestroy() {
    releasePlayer();
    if ( this.mHandler != null )
      this.mHandler.stop();
    super.onDestroy();
    OrcasApi.nativeSetPlayingVideo(false);
    UserDataAPI.unregisterForcePauseListener(this);
    mActivityOnBackground = true;
  }

  @Override
  protected void onRestart() {
    mActivityOnBackground = false;
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every resume rebuilds the player, because onPause releases it.
    setupPlayer(true);
    mActivityOnBackground = false;
  }

  @Override
  protected void onPause() {
    // Releasing saves the current position into mPlayerPosition for the next setupPlayer.
    releasePlayer();
    OrcasApi.nativeSetPlayingVideo(false);
    super.onPause();
    mActivityOnBackground = true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setVideoAspectRatio();
  }

  // Public methods

  public Handler getMainHandler() {
    return this.mMainHandler;
  }

  // External methods

  private final String getUserAgent(Context context) {
    // Builds "VideoPlayer/<versionName> (Linux;Android <release>) " with a trailing space; if the
    // package lookup fails the version part is "?".
    String applicationName;
    try {
      String packageName = context.getPackageName();
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      applicationName = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      applicationName = "?";
    }
    return "VideoPlayer/" + applicationName + " (Linux;Android " + Build.VERSION.RELEASE
      + ") ";
  }

  /**
   * Returns early when the callback is not the current one, for example after releasePlayer
   * cleared mCallback. This keeps renderers from an old build away from a new player. If the
   * surface is not ready yet, surfaceCreated later completes the start.
   */
  private final void onRenderers(RendererBuilderCallback callback, MediaCodecVideoTrackRenderer videoRenderer,
                         MediaCodecAudioTrackRenderer audioRenderer) {
    if (this.mCallback != callback)
      return;
    this.mCallback = null;
    this.mVideoRenderer = videoRenderer;
    this.mPlayer.prepare(videoRenderer, audioRenderer);
    maybeStartPlayback();
  }

  private final void toggleControlsVisibility()  {
    if (mMediaController.isShowing()) {
      mMediaController.hide();
    } else {
      // A timeout of 0 keeps the controller visible until the next touch hides it.
      mMediaController.show(0);
    }
  }

  /**
   * Called both when renderers arrive and when the surface is created, so whichever happens second
   * attaches the surface.
   */
  private final void maybeStartPlayback() {
    Surface surface = this.mSurfaceView.getHolder().getSurface();
    if (this.mVideoRenderer == null || surface == null || !surface.isValid()) {
      // We're not ready yet.
      return;
    }
    this.mPlayer.sendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    if (this.mAutoPlay) {
      this.mPlayer.setPlayWhenReady(true);
      this.mAutoPlay = false;
    }
  }

  /**
   * Uses the same stale-callback check as onRenderers; an error from the current build closes the
   * activity through onError.
   */
  private final void onRenderersError(RendererBuilderCallback callback, Exception e) {
    if (this.mCallback != callback)
      return;
    this.mCallback = null;
    onError(e);
  }

  /**
   * Every renderer or playback error only logs and closes the activity, with no message to the
   * user.
   */
  private final void onError(Exception e) {
    DebugTrace.log(getClass(), e);
    finish();
  }

  /**
   * The ratio is always long side over short side. For example, a 1080x1920 portrait display gives
   * 1920/1080 ≈ 1.78. A zero dimension falls back to 1.0.
   */
  private final void setVideoAspectRatio() {
    if (this.mSurfaceView != null) {
      // Set video aspect ratio based on landscape/portrait mode
      int width = getWindowManager().getDefaultDisplay().getWidth();
      int height = getWindowManager().getDefaultDisplay().getHeight();
      if (height > width) {
        this.mSurfaceView.setVideoWidthHeightRatio((width != 0) ? (float) height / width : 1.0f);
      } else {
        this.mSurfaceView.setVideoWidthHeightRatio((height != 0) ? (float) width / height : 1.0f);
      }
    }
  }

  /**
   * Works in two phases. With fetchRemoteResource true and no URI yet, it resolves the URL
   * asynchronously and then calls itself with false. With a URI known, it builds the player. With
   * false and no URI, it does nothing.
   */
  private final void setupPlayer(boolean fetchRemoteResource) {

    if ( this.mContentUri == null && fetchRemoteResource) {
      // Do we have an URL?
      if ( this.mContentUrl == null ) {
        failAndExit();
        return;
      }

      // Lets check if we have some redirection
      DialogsBuilder.startNewDialogTask(this, "", this.getResources().getString(R.string.lbl_login_message), new DialogsBuilder.Task.Delegate() {
        @Override
        public boolean onExecutingOnBackground() {
          // Runs off the UI thread. Any exception leaves mFinalUrl as it was, so the completion
          // listener then fails unless an earlier run had set it.
          HttpURLConnection c = null;
          try {
            URL u = new URL(mContentUrl);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestProperty("connection", "close");
            c.setInstanceFollowRedirects(true);
            c.setConnectTimeout(4000);
            c.setReadTimeout(4000);
            c.setUseCaches(false);
            // Opening the input stream sends the request, after which getURL reflects the last
            // redirect followed.
            c.getInputStream();
            mFinalUrl = c.getURL().toString();
          } catch (Exception ex) {
            return false; // skip further processing will be done by onExecutionCompleted
          } finally {
            // Disconnects on both the success and the failure path.
            if ( c != null )
              c.disconnect();
          }
          return false;
        }
      }, new DialogsBuilder.Task.Listener() {
        @Override
        public void onExecutionCompleted(boolean result) {
          // Create and set up the a new player
          releasePlayer();
          // Only a final URL ending in "/Manifest" is accepted; for example "a/b/Manifest" becomes
          // the content URI "a/b".
          if ( mFinalUrl != null && mFinalUrl.endsWith("/Manifest") ) {
            mContentUri = Uri.parse(mFinalUrl.replace("/Manifest", ""));
            // Passing false prevents a second redirect lookup.
            setupPlayer(false);
          } else {
            failAndExit();
          }
        }
      });
    } else if ( this.mContentUri != null ) {
      // Two renderer slots, with 1000 ms and 5000 ms as the buffering thresholds before first
      // playback and after a rebuffer.
      this.mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
      this.mPlayer.addListener(this);
      // Seeks to the position saved by releasePlayer, which is 0 on first creation.
      this.mPlayer.seekTo(this.mPlayerPosition);
      this.mMediaController.setMediaPlayer(new PlayerControl(this.mPlayer));
      this.mMediaController.setEnabled(true);

      // A fresh callback marks this build as the current one.
      this.mCallback = new RendererBuilderCallback();

      // Build the smooth streaming renderers
      this.mBuilder = new SmoothStreamingRendererBuilder(this, getUserAgent(this), this.mContentUri.toString(), "uid:ss:superspeed");
      // Results come back through mCallback. The polling handler is created once per activity; on
      // later rebuilds only its mIsPlaying is reset, so the next poll that sees play-when-ready
      // set reports it to the native side again.
      this.mBuilder.buildRenderers(this.mCallback);
      
      // start the polling system
      if ( this.mHandler == null )
        this.mHandler = new VideoPlayerPollingHandler();
      else
        this.mHandler.mIsPlaying = false;
    } 
  }

  /**
   * Also works when no player exists, in which case it only clears the build state. Clearing
   * mCallback makes any pending renderer result be ignored.
   */
  private final void releasePlayer() {
    if (this.mPlayer != null) {
      this.mPlayerPosition = this.mPlayer.getCurrentPosition();
      this.mPlayer.release();
      this.mPlayer = null;
    }
    this.mCallback = null;
    this.mVideoRenderer = null;
    this.mBuilder = null;
  }

  private void failAndExit() {
    // Failed ...
    Toast.makeText(this, this.getResources().getString(R.string.lbl_video_unable_to_play), Toast.LENGTH_LONG).show();
    finish();
  }
  
  // ExoPlayer.Listener implementation

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // tells us when video ends
    if ( playbackState == ExoPlayer.STATE_ENDED )
      finish();
  }

  @Override
  public void onPlayWhenReadyCommitted() {
    // Do nothing.
  }

  @Override
  public void onPlayerError(ExoPlaybackException e) {
    onError(e);
  }

  // MediaCodecVideoTrackRenderer.EventListener implementation

  @Override
  public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    setVideoAspectRatio();
  }

  @Override
  public void onDrawnToSurface(Surface surface) {
    // Hides the shutter once the first frame has been drawn.
    mShutterView.setVisibility(View.GONE);
  }

  @Override
  public void onDroppedFrames(int count, long elapsed) {
    DebugTrace.log(getClass(), "Dropped frames: " + count);
  }

  @Override
  public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    // This is for informational purposes only. Do nothing.
  }

  @Override
  public void onCryptoError(MediaCodec.CryptoException e) {
    // This is for informational purposes only. Do nothing.
  }

  // SurfaceHolder.Callback implementation

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    maybeStartPlayback();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Do nothing.
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (mVideoRenderer != null) {
      // A blocking send makes the renderer drop the surface before the surface is destroyed.
      mPlayer.blockingSendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
    }
  }

  // RenderBuilderCallback
  
  final class RendererBuilderCallback {
    /**
     * Each instance acts as a token that the outer methods compare with mCallback.
     */
    public void onRenderers(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
      VideoPlayerActivity.this.onRenderers(this, videoRenderer, audioRenderer);
    }

    public void onRenderersError(Exception e) {
      VideoPlayerActivity.this.onRenderersError(this, e);
    }
  }

  /**
   * buildRenderers must report back through the given callback, either with renderers or with an
   * error.
   */
  public interface RendererBuilder {
    void buildRenderers(RendererBuilderCallback callback);
  }
  
  // Internal logic to mark videos as played
  
  private class VideoPlayerPollingHandler extends Handler {

    private static final int POLLING_MSG_CODE = 0;
    /**
     * Poll interval of one second.
     */
    private static final int POLLING_FREQUENCE_MILI = (1 * 1000);
    /**
     * Ensures at most one play report per handler, and so per activity.
     */
    private boolean mReported = false;
    /**
     * Last playing state sent to the native side.
     */
    private boolean mIsPlaying = false;
    /**
     * Wall-clock seconds when the player was first seen past 500 ms; 0 means not yet set.
     */
    private long mStartTime = 0;

    public VideoPlayerPollingHandler() {
      super();
      // Polling begins as soon as the handler is constructed.
      this.start();
    }

    private void start() {
      // The flag keeps a second start from creating a second message chain.
      if ( VideoPlayerActivity.this.mPollingIsWorking == false ) {
        VideoPlayerActivity.this.mPollingIsWorking = true;
        this.sendEmptyMessage(POLLING_MSG_CODE);
      }
    }

    private void stop() {
      // Called from onDestroy; clearing the flag and the pending message ends the chain.
      VideoPlayerActivity.this.mPollingIsWorking = false;
      this.removeMessages(POLLING_MSG_CODE);
      OrcasApi.nativeSetPlayingVideo(false); 
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {

        case POLLING_MSG_CODE: {

          // skip first half a second
          if (VideoPlayerActivity.this.mPlayer != null && VideoPlayerActivity.this.mPlayer.getCurrentPosition() > 500) {

            // Check if we shall report the video as played
            if ( this.mStartTime == 0 )
              this.mStartTime = System.currentTimeMillis() / 1000;
            // Reports once 31 wall-clock seconds have passed, pauses included. For example, with a
            // start at 1000 s the report happens at 1031 s with the duration in whole seconds, so
            // 245000 ms becomes 245. mTrackId must parse as a long.
            if ((System.currentTimeMillis() / 1000) - this.mStartTime >= 31 && this.mReported == false) {
              MusicService.reportVideoPlay(Long.valueOf(VideoPlayerActivity.this.mTrackId), (int) (VideoPlayerActivity.this.mPlayer.getDuration() / 1000));
              this.mReported = true;
            }

            // Keep the native side informed of the playing state
            VideoPlayerActivity.this.mPlayer.getPlaybackState();
            // Play-when-ready is taken as the playing state, and the native side is told only when
            // it changes.
            final boolean isPlaying = VideoPlayerActivity.this.mPlayer.getPlayWhenReady();
            if ( this.mIsPlaying != isPlaying ) {
              this.mIsPlaying = isPlaying;
              OrcasApi.nativeSetPlayingVideo(isPlaying);
            }
          }

          // Keep polling
          this.removeMessages(POLLING_MSG_CODE);
          // Removing pending messages before rescheduling keeps a single poll queued.
          if (VideoPlayerActivity.this.mPollingIsWorking == true)
            VideoPlayerActivity.this.mHandler.sendEmptyMessageDelayed(POLLING_MSG_CODE, POLLING_FREQUENCE_MILI);

        }
        break;

        default:

        break;
      }
    }

  }

  /**
   * Called through the force-pause listener registered in onStart. It pauses the player and shows
   * a notification only in the foreground. Exceptions and OutOfMemoryError during that are logged,
   * not thrown.
   */
  @Override
  public void onPlayerPausedForced() {
    // Pause the player
    if ( this.mPlayer != null )
      this.mPlayer.setPlayWhenReady(false);

    if ( mActivityOnBackground == false ) {
      // And display the internal notification
      try {
      NotificationsResources.NotificationData data = NotificationsResources.getPlayerForcedPauseNotification(this);
      InternalNotifications.getInstance(this).add(new InternalNotifications.NotificationData(mInternalNotificationsIcons[0], data.mMessage, InternalNotifications.NotificationData.DURATION_SHORT));
      } catch ( Exception ex ) {
        DebugTrace.log(getClass(), ex);
      } catch ( OutOfMemoryError oome ) {
        DebugTrace.log(getClass(), oome);
      }
    }
  }

}
