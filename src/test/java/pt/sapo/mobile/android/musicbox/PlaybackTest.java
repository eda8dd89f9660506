package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.nmusic.BackgroundService;
import com.valvoria.nmusic.BroadcastReceiver;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.player.RemoteControlClientCompat;
import com.valvoria.ui.action_sheet.ActionSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Playback as a user runs it from the launcher: what plays is seen in the PCM written to the
 * host's AudioTrack, the player status block and the app's views. Screens go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    @Rule
    public final TestRule mBackend = Screens.backend();

    /** PCM bytes written to the AudioTrack and their loudest sample. */
    private static volatile long sPcmBytes;
    private static volatile int sPcmPeak;
    private final ShadowAudioTrack.OnAudioDataWrittenListener mPcm = (track, data, format) -> {
        int peak = 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        sPcmBytes += data.length;
        sPcmPeak = Math.max(sPcmPeak, peak);
    };

    @Before
    public void listen() {
        sPcmBytes = 0;
        sPcmPeak = 0;
        ShadowAudioTrack.addAudioDataListener(mPcm);
    }

    /**
     * The player of this process outlives the test: stop it and empty its queue, as the end of the
     * process would (else the next start's first play could start this queue's track again).
     */
    @After
    public void stopPlayer() {
        ShadowAudioTrack.removeAudioDataListener(mPcm);
        OrcasApi.playContainer(0, 0, 0, "[]");
        OrcasApi.stopAndFlush();
        PlayQueueAPI.unregisterAll();
    }

    @Test
    public void tappingATrackPlaysItsList() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");

        // Hot tracks, from the highlights page; a playlist and an album from its shelves
        tap(main, find(main, "Lighthouse"));
        assertPlaying(1003, 20);
        tap(main, find(main, "Morning Drive"));
        tap(main, find(main, "Salt Road"));
        assertPlaying(1002, 5);
        main.onBackPressed();
        Screens.settle();
        tap(main, find(main, "Blue Hours"));
        tap(main, find(main, "Cobalt"));
        assertPlaying(1010, 4);

        // A genre's radio, and an artist's tracks from the genre's page
        openDrawerEntry(main, "Genres");
        tap(main, find(main, "Jazz"));
        tap(main, find(main, "Slow Rain"));
        assertPlaying(1009, 7);
        tap(main, find(main, "Mira Okafor"));
        tap(main, find(main, "Last Light"));
        assertPlaying(1011, 5);

        // A channel's radio (the channel found by search), For You and the favourite tracks
        main.findViewById(R.id.menu_item_search).performClick();
        Screens.settle();
        ((com.valvoria.ui.widgets.InputBox) main.findViewById(R.id.input_box_search)).setText("late");
        Screens.settle();
        tap(main, find(main, "Late Night"));
        tap(main, find(main, "Static"));
        assertPlaying(1013, 10);
        // For You: all but ana's three favourite tracks, 17 (Night Harbour's two among them: the queue
        // holds them, playing skips them). Salt Road is not in the channel's radio, which plays on
        // meanwhile: a tap on the track that already plays pauses it instead.
        openDrawerEntry(main, "For you");
        tap(main, find(main, "Salt Road"));
        assertPlaying(1002, 17);
        assertTrue(OrcasApi.isPlayingFromRecommendations());
        openDrawerEntry(main, "Favourites");
        tap(main, find(main, "Blue Hour"));
        assertPlaying(1008, 3);
    }

    /** Item rights: a queued track that may not be streamed is skipped both ways, and a tap or a jump to it plays nothing. */
    @Test
    public void queueSkipsWhatMayNotBeStreamed() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        // Morning Drive: Lighthouse, Low Tide, Glass Rooms, Night Harbour (no streaming), Salt Road
        tap(main, find(main, "Morning Drive"));
        tap(main, find(main, "Night Harbour"));
        assertEquals(0, OrcasApi.getQueueSize());
        tap(main, find(main, "Glass Rooms"));
        assertPlaying(1016, 5);
        tap(main, main.findViewById(R.id.image_button_play_next));
        assertPlaying(1002, 5);
        tap(main, main.findViewById(R.id.image_button_play_previous));
        assertPlaying(1016, 5);

        // Now Playing's rows and covers jump through MusicService: to Night Harbour, nothing plays
        assertFalse(MusicService.playTrackOnPlayQueue(1006));
        assertEquals(1016, OrcasApi.getCurrentTrackId());
    }

    @Test
    public void miniPlayerPausesResumesAndSkips() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        playFromTidalRoads(main, "Lighthouse", 1003);
        Screens.shoot(main, "playback-mini-player");
        // What the player's views and the notification read of the track (on Android; the
        // host's direct buffers have no array for OrcasApi's string getters)
        assertEquals("Lighthouse", statusText(OrcasApi.offsetOfCurrentTitleLength(), OrcasApi.offsetOfCurrentTitle()));
        assertEquals("The Harbour Lights", statusText(OrcasApi.offsetOfCurrentArtistNameLength(), OrcasApi.offsetOfCurrentArtistName()));
        assertEquals("Tidal Roads", statusText(OrcasApi.offsetOfCurrentAlbumNameLength(), OrcasApi.offsetOfCurrentAlbumName()));

        // Pause, once the mini player shows the track playing: the PCM stops; play: it goes on from where it was
        final Object controls = ReflectionHelpers.getField(main, "mMediaPlayerControlsWidget");
        Screens.waitFor(() -> ReflectionHelpers.<Boolean>getField(controls, "mPlaying"));
        tap(main, main.findViewById(R.id.image_button_play));
        assertFalse(OrcasApi.isPlaying());
        final float played = OrcasApi.getPlayedSeconds();
        final long bytes = sPcmBytes;
        Screens.settle();
        assertTrue(sPcmBytes - bytes <= 32768 && OrcasApi.getPlayedSeconds() - played < 0.3f);
        tap(main, main.findViewById(R.id.image_button_play));
        assertPlaying(1003, 5);
        assertTrue(OrcasApi.getPlayedSeconds() > played);

        tap(main, main.findViewById(R.id.image_button_play_next));
        assertPlaying(1004, 5);
        tap(main, main.findViewById(R.id.image_button_play_previous));
        assertPlaying(1003, 5);

        // A row tapped while the player is paused plays its track, and the mini player shows it playing
        Screens.waitFor(() -> ReflectionHelpers.<Boolean>getField(controls, "mPlaying"));
        tap(main, main.findViewById(R.id.image_button_play));
        assertFalse(OrcasApi.isPlaying());
        tap(main, find(main, "Low Tide"));
        assertPlaying(1001, 5);
        Screens.waitFor(() -> ReflectionHelpers.<Boolean>getField(controls, "mPlaying"));
        Screens.shoot(main, "playback-mini-player-row-tapped-in-pause");
    }

    @Test
    public void play4UPlaysTheRecommendations() throws Exception {
        // Play4U as the first play of a new start of the process
        com.valvoria.common.services.music.CatalogAPIJpegCache.destroy();
        final MainActivity main = logIn("ana", "ana-pass-1");
        tap(main, main.findViewById(R.id.image_button_play_4u));
        // ana's favourites are of every genre: all tracks but her three favourite ones, first of all Lighthouse
        assertPlaying(1003, 17);
        assertTrue(OrcasApi.isPlayingFromRecommendations());
        final Object controls = ReflectionHelpers.getField(main, "mMediaPlayerControlsWidget");
        Screens.waitFor(() -> ReflectionHelpers.<Boolean>getField(controls, "mPlaying"));
        Screens.shoot(main, "playback-play4u");
    }

    @Test
    public void nowPlayingListsAndDrivesTheQueue() throws Exception {
        // A new start of the process sets the app up again, with Now Playing's cover size
        com.valvoria.common.services.music.CatalogAPIJpegCache.destroy();
        final MainActivity main = logIn("ana", "ana-pass-1");
        playFromTidalRoads(main, "Lighthouse", 1003);
        tap(main, main.findViewById(R.id.image_button_now_playing));

        // Swiping the covers to the next one plays it (once they show the queue, at Lighthouse's);
        // a tap on a queue row plays that track
        final ViewPager covers = (ViewPager) main.findViewById(R.id.now_playing_cover_widget_view_pager);
        Screens.waitFor(() -> covers.getAdapter().getCount() == 5 && covers.getCurrentItem() == 2);
        // The pager shows Lighthouse's cover, the light blue of Tidal Roads
        Screens.shoot(main, "playback-now-playing");
        final View decor = main.getWindow().getDecorView();
        final Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        final int[] at = new int[2];
        covers.getLocationInWindow(at);
        Screens.waitFor(() -> {
            decor.draw(new Canvas(screen));
            return Color.blue(screen.getPixel(at[0] + covers.getWidth() / 2, at[1] + covers.getHeight() / 2)) == 0xe2;
        });
        Screens.shoot(main, "playback-now-playing");
        assertEquals(0xe2, Color.blue(screen.getPixel(at[0] + covers.getWidth() / 2, at[1] + covers.getHeight() / 2)), 8);
        drag(main, covers, 0.8f, 0.1f);
        assertPlaying(1004, 5);
        tap(main, find(main, "Lighthouse"));
        assertPlaying(1003, 5);

        // The scrub bar seeks, then moves on with the time
        final android.widget.SeekBar scrub = (android.widget.SeekBar) main.findViewById(R.id.scrub_bar);
        drag(main, scrub, 0.5f, 0.5f);
        final float seeked = OrcasApi.getPlayedSeconds();
        assertTrue("seeked to " + seeked, seeked >= 2.4f && seeked < 3.5f);
        Screens.waitFor(() -> scrub.getProgress() > 50 && OrcasApi.getPlayedSeconds() > seeked);
        assertTrue(scrub.getProgress() > 50 && OrcasApi.getPlayedSeconds() > seeked);

        // Shuffle and repeat
        tap(main, main.findViewById(R.id.nine_patch_button_shuffle));
        tap(main, main.findViewById(R.id.nine_patch_button_repeat));
        assertTrue(OrcasApi.isShuffleOn() && main.findViewById(R.id.nine_patch_button_shuffle).isSelected());
        assertEquals(PlayQueueAPI.StatusListener.RepeatMode.ALL.ordinal(), OrcasApi.getRepeatMode());
        assertTrue(main.findViewById(R.id.nine_patch_button_repeat).isSelected());
        Screens.shoot(main, "playback-now-playing-shuffle-repeat");

        // More options on a queued track
        final View row = (View) find(main, "Salt Road").getParent().getParent();
        tap(main, row.findViewById(R.id.list_view_more_button_view_id));
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().getClass().getEnclosingClass() == ActionSheet.class);
    }

    /** Now Playing opened again shows the repeat mode the queue has, and shuffle leaves it as it is. */
    @Test
    public void shuffleOnNowPlayingOpenedAgainKeepsTheRepeatMode() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        playFromTidalRoads(main, "Lighthouse", 1003);
        tap(main, main.findViewById(R.id.image_button_now_playing));
        tap(main, main.findViewById(R.id.nine_patch_button_repeat));
        main.onBackPressed();
        Screens.settle();
        tap(main, main.findViewById(R.id.image_button_now_playing));
        assertTrue(main.findViewById(R.id.nine_patch_button_repeat).isSelected());

        tap(main, main.findViewById(R.id.nine_patch_button_shuffle));
        // A status update the player sent before the tap may reach the buttons after it
        Screens.waitFor(() -> main.findViewById(R.id.nine_patch_button_shuffle).isSelected());
        assertTrue(OrcasApi.isShuffleOn() && main.findViewById(R.id.nine_patch_button_shuffle).isSelected());
        assertEquals(PlayQueueAPI.StatusListener.RepeatMode.ALL.ordinal(), OrcasApi.getRepeatMode());
        assertTrue(main.findViewById(R.id.nine_patch_button_repeat).isSelected());
        // Now Playing's open state outlives the test, as it does the activity
        main.onBackPressed();
        Screens.settle();
    }

    /** The play order: shuffle plays each entry once, repeat all wraps, repeat one replays, the queue's end stops and play starts over. */
    @Test
    public void queueFollowsShuffleRepeatAndItsEnd() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        playFromTidalRoads(main, "Low Tide", 1001);

        assertTrue(MusicService.toggleShuffle());
        final java.util.Set<Long> played = new java.util.TreeSet<>(java.util.Collections.singleton(OrcasApi.getCurrentTrackId()));
        for (int i = 0; i < 4; i++) {
            assertTrue(MusicService.playNext());
            played.add(OrcasApi.getCurrentTrackId());
        }
        assertEquals("[1001, 1002, 1003, 1004, 1005]", played.toString());
        assertFalse(MusicService.playNext());
        assertEquals(PlayQueueAPI.StatusListener.RepeatMode.ALL.ordinal(), MusicService.toggleRepeat());
        assertTrue(MusicService.playNext());
        assertEquals(1001, OrcasApi.getCurrentTrackId());
        assertFalse(MusicService.toggleShuffle());

        assertEquals(PlayQueueAPI.StatusListener.RepeatMode.ONE.ordinal(), MusicService.toggleRepeat());
        assertPlaying(1001, 5);
        OrcasApi.scrubToPercent(0.9f);
        Screens.waitFor(() -> OrcasApi.getPlayedSeconds() < 1f);
        assertPlaying(1001, 5);

        assertEquals(PlayQueueAPI.StatusListener.RepeatMode.OFF.ordinal(), MusicService.toggleRepeat());
        // The last track plays to its end: 4 s of 44.1 kHz stereo 16-bit PCM, give or take a buffer
        final long start = sPcmBytes;
        assertTrue(MusicService.playTrackOnPlayQueue(1005));
        Screens.waitFor(() -> OrcasApi.getCurrentTrackId() == 0 && !OrcasApi.isPlaying());
        assertEquals(4 * 44100 * 4, sPcmBytes - start, 2 * 32768);
        assertEquals(0, PlayQueueAPI.getCurrentTrackId());
        assertTrue(MusicService.hasPlayQueue() && !OrcasApi.isPlaying());
        assertTrue(MusicService.play());
        assertPlaying(1001, 5);
    }

    @Test
    public void headsetMediaButtonsCallsAndAudioFocusReachThePlayer() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        playFromTidalRoads(main, "Lighthouse", 1003);
        final android.app.Application app = RuntimeEnvironment.getApplication();

        // Unplugging the headset pauses (Android first sends the state it is in)
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Screens.idle();
        assertFalse(OrcasApi.isPlaying());

        // Media buttons reach BackgroundService through the receiver it registered
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertPlaying(1003, 5);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(1002, 5);

        // A call stops the music, which goes on when the call ends
        broadcast(new Intent("android.intent.action.PHONE_STATE"));
        final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Screens.waitFor(() -> !OrcasApi.isPlaying());
        assertFalse(OrcasApi.isPlaying());
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(1002, 5);

        // Losing the audio focus pauses, regaining it resumes
        final AudioManager.OnAudioFocusChangeListener focus =
                Shadows.shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Screens.idle();
        assertFalse(OrcasApi.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(1002, 5);
    }

    @Test
    public void lockScreenShowsTheCoverOfTheTrack() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        playFromTidalRoads(main, "Low Tide", 1001);
        // A track change while the player holds the audio focus goes to the lock screen
        tap(main, main.findViewById(R.id.image_button_play_next));
        assertPlaying(1002, 5);

        final RemoteControlClient client = ((RemoteControlClientCompat) ReflectionHelpers.getField(service(), "mRemoteControlClientCompat"))
                .getActualRemoteControlClientObject();
        // The placeholder, then the cover of Tidal Roads (#5dade2) from the catalogue
        Screens.waitFor(() -> {
            final Bitmap art = ReflectionHelpers.getField(client, "mOriginalArtwork");
            return art != null && Math.abs(Color.blue(art.getPixel(art.getWidth() / 2, art.getHeight() / 2)) - 0xe2) < 8
                    && Math.abs(Color.red(art.getPixel(art.getWidth() / 2, art.getHeight() / 2)) - 0x5d) < 8;
        });
        final Bitmap art = ReflectionHelpers.getField(client, "mOriginalArtwork");
        assertEquals(0x5d, Color.red(art.getPixel(art.getWidth() / 2, art.getHeight() / 2)), 8);
        final android.os.Bundle metadata = ReflectionHelpers.getField(client, "mMetadata");
        assertTrue(metadata.containsKey(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
    }

    @Test
    public void notificationControlsPlaybackAndReopensTheMainScreen() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        playFromTidalRoads(main, "Lighthouse", 1003);
        final NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.waitFor(() -> Shadows.shadowOf(manager).getAllNotifications().size() == 1);
        final Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);

        // The notification's view as the status bar shows it: a tap sends the button's intent
        final FrameLayout bar = new FrameLayout(main);
        bar.addView(notification.contentView.apply(main, bar, (view, intent, response) -> {
            try {
                broadcast(Shadows.shadowOf(intent).getSavedIntent());
            } catch (final Exception ex) {
                throw new AssertionError(ex);
            }
            return true;
        }));
        shoot(bar, "playback-notification");
        bar.findViewById(R.id.image_button_play_next).performClick();
        assertPlaying(1004, 5);
        bar.findViewById(R.id.image_button_play_previous).performClick();
        assertPlaying(1003, 5);
        bar.findViewById(R.id.image_button_play).performClick();
        Screens.idle();
        assertFalse(OrcasApi.isPlaying());
        bar.findViewById(R.id.image_button_play).performClick();
        assertPlaying(1003, 5);

        // Opening it brings back the main screen
        broadcast(Shadows.shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsReplaysAndDeletesWhatPlayed() throws Exception {
        // The app constructs liborcas again, as a new start of the process does, with this start's
        // user-data directory, where an earlier start left bruno's history file: Drift, two days ago
        com.valvoria.common.services.music.CatalogAPIJpegCache.destroy();
        final java.nio.file.Path file = java.nio.file.Paths.get(
                Application.getInstance().getAppEnvironment().getInternalCacheDataPath("user_data"), "history_5002.json");
        java.nio.file.Files.write(file, ("[{\"timestamp\":" + (System.currentTimeMillis() / 1000 - 2 * 86400)
                + ",\"track\":{\"id\":1005,\"title\":\"Drift\",\"permission_mask\":70,\"album\":{\"id\":101,\"title\":\"Tidal Roads\"},"
                + "\"main_artist\":{\"id\":21,\"name\":\"The Harbour Lights\"}}}]").getBytes());
        final MainActivity main = logIn("bruno", "bruno-pass-2");
        tap(main, find(main, "Low Tide"));
        assertPlaying(1001, 20);
        tap(main, main.findViewById(R.id.image_button_play_next));
        assertPlaying(1002, 20);

        // By day, newest first
        openDrawerEntry(main, "History");
        Screens.shoot(main, "playback-history");
        assertEquals(java.util.Arrays.asList("Salt Road", "Low Tide", "Drift"), titles(main));
        assertNotNull(((TextView) main.findViewById(R.id.text_view_section_divider)).getText());

        // Replay from an entry: the history is the queue
        tap(main, find(main, "Drift"));
        assertPlaying(1005, 3);

        // Edit mode: delete Salt Road
        tap(main, main.findViewById(R.id.menu_item_edit));
        final View row = (View) find(main, "Salt Road").getParent().getParent();
        tap(main, row.findViewById(R.id.list_view_check_box_view_id));
        Screens.shoot(main, "playback-history-edit");
        tap(main, main.findViewById(R.id.action_sheet_button_delete_with_amount));
        Screens.waitFor(() -> !titles(main).contains("Salt Road"));
        tap(main, main.findViewById(R.id.menu_item_edit_selected));

        // The history kept by the player, and its file, no longer have it; the replay is in it
        openDrawerEntry(main, "History");
        assertEquals(java.util.Arrays.asList("Drift", "Low Tide", "Drift"), titles(main));
        final String saved = new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(saved.contains("Low Tide") && !saved.contains("Salt Road"));
    }

    // ---- helpers ----

    /** Opens Tidal Roads from the highlights' album shelf and taps its track a_title. */
    private static void playFromTidalRoads(final MainActivity a_main, final String a_title, final long a_id) throws Exception {
        tap(a_main, find(a_main, "Tidal Roads"));
        tap(a_main, find(a_main, a_title));
        assertPlaying(a_id, 5);
    }

    /** A text of the player status block: its byte length and its UTF-8 bytes at their offsets. */
    private static String statusText(final int a_length_offset, final int a_text_offset) {
        final java.nio.ByteBuffer status = ReflectionHelpers.getField(OrcasApi.getInstance(), "param_shmem_");
        final byte[] bytes = new byte[status.getInt(a_length_offset)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = status.get(a_text_offset + i);
        }
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** BackgroundService as the app bound it. */
    private static BackgroundService service() {
        return ReflectionHelpers.getField(Application.getInstance(), "mBackgroundService");
    }

    /** A media key as Android delivers it: to the receiver the app registered, then the command it sends to BackgroundService. */
    private static void mediaButton(final int a_key) throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, BroadcastReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, a_key)));
        Intent command = null;
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            command = started;
        }
        service().onStartCommand(command, 0, 1);
    }

    /** A broadcast as Android hands it to the receivers the manifest declares for it: a new instance of each. */
    private static void broadcast(final Intent a_intent) throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final java.util.List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(a_intent, 0);
        assertFalse("no receiver for " + a_intent, receivers.isEmpty());
        for (final ResolveInfo receiver : receivers) {
            ((android.content.BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(app, a_intent);
        }
        Screens.idle();
    }

    /** Draws a_view at the screen's width into target/screens/&lt;name&gt;.png. */
    private static void shoot(final View a_view, final String a_name) throws Exception {
        a_view.measure(View.MeasureSpec.makeMeasureSpec(a_view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        a_view.layout(0, 0, a_view.getMeasuredWidth(), a_view.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(a_view.getMeasuredWidth(), Math.max(1, a_view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        a_view.draw(new Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File("target/screens", a_name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Logs a_user in through the login form and lets the main screen's first page start. */
    private static MainActivity logIn(final String a_user, final String a_password) throws Exception {
        Screens.host();
        final Activity signIn = Screens.start();
        Screens.logIn(signIn, a_user, a_password);
        final MainActivity main = Screens.awaitMain(signIn);
        Screens.settle();
        return main;
    }

    /** Goes back to the drawer (the home button steps back through a page's history first) and taps its entry a_title. */
    private static void openDrawerEntry(final MainActivity a_main, final String a_title) throws Exception {
        final com.valvoria.ui.containers.drawer.DrawerPane drawer = (com.valvoria.ui.containers.drawer.DrawerPane) a_main.findViewById(R.id.drawer_pane);
        for (int i = 0; i < 5 && !drawer.isOpen(); i++) {
            a_main.findViewById(R.id.action_bar_home_item).performClick();
            Screens.settle();
        }
        tap(a_main, find(a_main.findViewById(R.id.drawer_pane_inner_view), a_title));
    }

    /** Waits until track a_id of a queue of a_size plays and its PCM reaches the AudioTrack, not silent. */
    private static void assertPlaying(final long a_id, final int a_size) throws Exception {
        final long bytes = sPcmBytes;
        Screens.waitFor(() -> OrcasApi.getCurrentTrackId() == a_id && sPcmBytes > bytes + 44100 && OrcasApi.isPlaying());
        assertEquals(a_id, OrcasApi.getCurrentTrackId());
        assertEquals(a_size, OrcasApi.getQueueSize());
        assertTrue("no PCM", sPcmBytes > bytes + 44100);
        assertTrue("silent", sPcmPeak > 8000);
        assertTrue(OrcasApi.isPlaying());
    }

    /** The shown title (R.id.text_view_title) with this text on the page, scrolling its lists to it; fails if none. */
    private static View find(final Activity a_activity, final String a_text) throws InterruptedException {
        return find(a_activity.findViewById(R.id.frame_layout_fragment_container), a_text);
    }

    private static View find(final View a_root, final String a_text) throws InterruptedException {
        View found = findText(a_root, a_text);
        for (int i = 0; i < 40 && found == null; i++) {
            for (final ListView list : lists(a_root, new java.util.ArrayList<>())) {
                for (int p = 0; found == null && p < list.getCount(); p++) {
                    list.setSelection(p);
                    Screens.idle();
                    found = findText(a_root, a_text);
                }
            }
            if (found == null) {
                Thread.sleep(250);
                Screens.idle();
                found = findText(a_root, a_text);
            }
        }
        assertNotNull("not shown: " + a_text, found);
        return found;
    }

    private static View findText(final View a_view, final String a_text) {
        final android.graphics.Rect visible = new android.graphics.Rect();
        return Screens.find(a_view, v -> v.getId() == R.id.text_view_title && v.isShown() && a_text.equals(((TextView) v).getText().toString())
                && v.getGlobalVisibleRect(visible) && visible.height() == v.getHeight());
    }

    /** The titles of the page's shown rows, top to bottom. */
    private static java.util.List<String> titles(final MainActivity a_main) {
        final java.util.List<String> titles = new java.util.ArrayList<>();
        for (final ListView list : lists(a_main.findViewById(R.id.frame_layout_fragment_container), new java.util.ArrayList<>())) {
            for (int i = 0; i < list.getChildCount(); i++) {
                final View title = list.getChildAt(i).findViewById(R.id.text_view_title);
                if (title != null && title.isShown()) {
                    titles.add(((TextView) title).getText().toString());
                }
            }
        }
        return titles;
    }

    private static java.util.List<ListView> lists(final View a_view, final java.util.List<ListView> a_found) {
        if (a_view instanceof ListView && a_view.isShown()) {
            a_found.add((ListView) a_view);
        }
        for (int i = 0; a_view instanceof ViewGroup && i < ((ViewGroup) a_view).getChildCount(); i++) {
            lists(((ViewGroup) a_view).getChildAt(i), a_found);
        }
        return a_found;
    }

    /** A finger drag across a_view, at its middle height, from and to fractions of its width. */
    private static void drag(final Activity a_activity, final View a_view, final float a_from, final float a_to) throws InterruptedException {
        final int[] xy = new int[2];
        a_view.getLocationInWindow(xy);
        final float y = xy[1] + a_view.getHeight() / 2f;
        final View root = a_activity.getWindow().getDecorView();
        final long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            final int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xy[0] + a_view.getWidth() * (a_from + (a_to - a_from) * i / 10f), y, 0));
        }
        Screens.idle();
    }

    /** A finger tap on the middle of a_view. */
    private static void tap(final Activity a_activity, final View a_view) throws InterruptedException {
        final int[] xy = new int[2];
        a_view.getLocationInWindow(xy);
        final float x = xy[0] + a_view.getWidth() / 2f, y = xy[1] + a_view.getHeight() / 2f;
        final View root = a_activity.getWindow().getDecorView();
        final long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 12; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }
}
