/*
 * Fetches the manifest on a worker thread and reads only the presentation duration from its root
 * element. Back on the activity's main handler, it hands the callback a video and an audio
 * renderer that share one sample source reporting that duration. Any failure on the worker is
 * posted to the callback's error method instead, so the callback only runs on the main handler.
 */
package pt.sapo.mobile.android.musicbox;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Xml;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A {@link VideoPlayerActivity.RendererBuilder} for Smooth Streaming: loads the manifest at
 * {@code <url>/Manifest} off the main thread and builds the video and audio renderers of the
 * presentation it describes, reporting to the callback on the activity's main handler.
 */
public class SmoothStreamingRendererBuilder implements VideoPlayerActivity.RendererBuilder {

  /**
   * Used for both the connect and the read timeout of the manifest request, so a stalled server
   * fails the build after 8 seconds in either phase.
   */
  private static final int TIMEOUT_MS = 8000;
  /**
   * Passed to the video renderer as the count of dropped frames after which it notifies the
   * activity.
   */
  private static final int MAX_DROPPED_FRAME_COUNT_TO_NOTIFY = 50;
  // Smooth Streaming times are in units of 100 ns unless the manifest gives its own TimeScale.
  private static final long DEFAULT_TIME_SCALE = 10000000L;

  private final VideoPlayerActivity mActivity;
  private final String mUserAgent;
  private final String mUrl;
  private final String mContentId;

  public SmoothStreamingRendererBuilder(VideoPlayerActivity activity, String userAgent, String url, String contentId) {
    this.mActivity = activity;
    this.mUserAgent = userAgent;
    this.mUrl = url;
    this.mContentId = contentId;
  }

  @Override
  public void buildRenderers(final VideoPlayerActivity.RendererBuilderCallback callback) {
    final Handler mainHandler = this.mActivity.getMainHandler();
    // The HTTP request can't run on the main thread, so it runs on this worker, which is named
    // after the content id.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final long durationUs = loadManifestDurationUs();
          // Renderers are built and delivered on the main handler, which is the same handler the
          // video renderer gets for its events.
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              SampleSource source = new SampleSource() {
                @Override
                public long getDurationUs() {
                  return durationUs;
                }
              };
              // The activity is the video renderer's event listener; scale to fit and a zero
              // allowed joining time are fixed here.
              callback.onRenderers(
                  new MediaCodecVideoTrackRenderer(source, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0,
                      mainHandler, mActivity, MAX_DROPPED_FRAME_COUNT_TO_NOTIFY),
                  new MediaCodecAudioTrackRenderer(source));
            }
          });
        } catch (final Exception e) {
          // Errors are posted too, so success and failure reach the callback on the same thread.
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onRenderersError(e);
            }
          });
        }
      }
    }, "Manifest:" + this.mContentId).start();
  }

  // Reads the presentation's duration from the root element of the manifest.
  private long loadManifestDurationUs() throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(this.mUrl + "/Manifest").openConnection();
    try {
      c.setRequestProperty("User-Agent", this.mUserAgent);
      c.setConnectTimeout(TIMEOUT_MS);
      c.setReadTimeout(TIMEOUT_MS);
      // Any status other than 200 throws, and the worker's catch turns that into an error for the
      // callback.
      if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("Manifest: HTTP " + c.getResponseCode());
      }
      InputStream in = c.getInputStream();
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, null);
      // Skips the prolog to the first start tag, which must be the root; reaching the end of the
      // document first means the body had no elements.
      while (parser.next() != XmlPullParser.START_TAG) {
        if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
          throw new IOException("Manifest: empty");
        }
      }
      if (!"SmoothStreamingMedia".equals(parser.getName())) {
        throw new IOException("Manifest: not a Smooth Streaming manifest");
      }
      String duration = parser.getAttributeValue(null, "Duration");
      String timeScale = parser.getAttributeValue(null, "TimeScale");
      // A TimeScale attribute overrides the default; a malformed one throws NumberFormatException,
      // which also reaches the callback as an error.
      long scale = (timeScale != null) ? Long.parseLong(timeScale) : DEFAULT_TIME_SCALE;
      // A live presentation has no duration.
      if (duration == null || Long.parseLong(duration) == 0) {
        return ExoPlayer.UNKNOWN_TIME;
      }
      // Converts manifest ticks to microseconds: a Duration of 1200000000 with the default scale
      // gives 1200000000 * 1000000 / 10000000 = 120000000 us, or 120 s.
      return Long.parseLong(duration) * 1000000L / scale;
    } finally {
      c.disconnect();
    }
  }

}
