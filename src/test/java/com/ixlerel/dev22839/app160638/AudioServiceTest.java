/*
 * Drives AudioService with the intents the app sends, on a two-track playlist whose uris point at
 * the local podcast host address. setUp hands the playlist to the service before any intent and
 * records the service's local broadcasts. send starts the service with an intent and runs
 * Host.pump, so each intent is handled before the next assertion. heard turns the recorded
 * broadcasts into short strings and then clears them, so each check sees only what the steps since
 * the previous check caused. The tests cover play, pause and stop, playback from a cached file,
 * swapping playlists, track navigation with repeat, ad pauses, and a play that first loads its
 * playlist.
 */
package com.ixlerel.dev22839.app160638;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String APP = "com.ixlerel.dev22839.app160638";
    /**
     * Names both the playlist id prefix and the list screen class the notification is expected to
     * open.
     */
    private static final String PODCAST = "Podcast_1580908139_60170ce19b";
    private static final String HOST = "http://127.0.0.1:8089/podcast_1580908139_60170ce19b/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver and emptied by heard.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        Host.init();
        // The service instance the tests call directly alongside the intents.
        service = Host.service(AudioService.class);
        final IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String name : new String[]{"STATE_CHANGED", "TRACK_CHANGED", "PAUSED", "ERROR"}) {
            filter.addAction(APP + ".broadcast." + name);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // The id is the podcast name, a slash and the playlist name; activityClassName names the
        // Episode screen.
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(PODCAST + "/podcast_playlist_1", "Podcast 1");
        builder.activityClassName = APP + "." + PODCAST + "_Episode";
        // Four parallel arrays with one entry per track: uri, title, an empty third value and
        // "remote".
        playlist = builder.addTracks(new String[]{HOST + "episode1.wav", HOST + "episode2.wav"},
                new String[]{"One", "Two"}, new String[]{"", ""}, new String[]{"remote", "remote"}).build();
        service.setPlaylist(playlist);
    }

    private void send(Intent intent) {
        app.startService(intent);
        // Runs after each start, so the intent's effects and broadcasts are in place before
        // anything is checked.
        Host.pump();
    }

    private Intent action(String name) {
        return new Intent(APP + ".audio.action." + name, null, app, AudioService.class);
    }

    private Intent play(int index) {
        // Every play carries PLAYER_TYPE 2 along with the track index.
        return action("PLAY").putExtra(APP + ".extra.TRACK_INDEX", index).putExtra(APP + ".extra.PLAYER_TYPE", 2);
    }

    /** What the broadcasts since the last call said: state names, "track N", "paused <uri>". */
    private List<String> heard() {
        final List<String> said = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Strips the "<APP>.broadcast." prefix, leaving for example "STATE_CHANGED".
            final String action = intent.getAction().substring(APP.length() + ".broadcast.".length());
            if (action.equals("STATE_CHANGED")) {
                said.add(intent.getStringExtra(APP + ".extra.STATE"));
            } else if (action.equals("TRACK_CHANGED")) {
                said.add("track " + intent.getIntExtra(APP + ".extra.TRACK_INDEX", -1));
            } else if (action.equals("PAUSED")) {
                // A pause broadcast is reported with the uri of the item it carries.
                said.add("paused " + ((AudioItem) intent.getParcelableExtra(APP + ".extra.AUDIO_ITEM")).uri);
            } else {
                // ERROR and any other action appear by bare name.
                said.add(action);
            }
        }
        broadcasts.clear();
        return said;
    }

    @Test
    public void playPauseResumeAndStopThroughIntents() {
        send(play(0));
        // The track change comes before Preparing and Playing.
        assertEquals(asList("track 0", "Preparing", "Playing"), heard());
        assertTrue(service.isStreaming());
        assertEquals(Host.MEDIA_DURATION_MS, service.getDuration());
        assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
        // The notification opens the playlist's list screen.
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        final Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification opens the podcast's list screen, not the Episode screen set as
        // activityClassName.
        assertEquals(APP + "." + PODCAST, open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        send(action("PAUSE"));
        send(play(0));
        send(action("STOP"));
        // Playing index 0 again after a pause resumes with only "Playing", without a track change
        // or Preparing.
        assertEquals(asList("Paused", "Playing", "Stopped"), heard());
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void playsTheCachedFileWhenTheCacheHasIt() throws Exception {
        final List<DataSource> sources = new ArrayList<>();
        // Records every data source the player is given and gives each the shared duration with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(Host.MEDIA_DURATION_MS, 0);
        });
        final AudioCacheMap cache = new AudioCacheMap(16, null);
        cache.setFilePath(HOST + "episode2.wav", "episode2.wav");
        cache.setFlag(HOST + "episode2.wav", true);
        // The full path the cache gives for the entry; its folder is created and one byte is
        // written so the file exists.
        final File file = new File(cache.getFilePath(HOST + "episode2.wav"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        // Stored under the same key AudioService and SetRingtoneService look up.
        AudioCacheService.putCache(AudioService.CACHE_FILE, cache);
        try {
            send(play(1));
            assertTrue(service.isPlaying() && service.isPlayingFromCache());
            // Exactly one source, the local file rather than the remote uri.
            assertEquals(asList(DataSource.toDataSource(file.getPath())), sources);
        } finally {
            // Removed in finally so later tests find no cache even after a failure.
            AudioCacheService.putCache(AudioService.CACHE_FILE, null);
        }
    }

    @Test
    public void anotherListStopsTheOneBeforeAndAFeedListsNotificationOpensItsScreen() {
        send(play(0));
        final String feedPodcast = "Podcast_1580908523_0c8b44f3e3";
        service.setPlaylist(new Playlist.PlaylistBuilder(feedPodcast + "/podcast_playlist_1", "")
                .addTracks(new String[]{HOST + "episode1.wav"}, new String[]{"One"}, new String[]{""},
                        new String[]{"remote"}).build());
        // Setting another playlist stops the one that was playing.
        assertEquals(AudioService.PlaybackState.Stopped, playlist.playbackState);

        send(action("STOP"));
        send(play(0));
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        // This playlist sets no activityClassName, yet its notification opens the list screen
        // named by its id prefix.
        assertEquals(APP + "." + feedPodcast,
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void nextPreviousAndRepeatAllAtTheEnd() {
        send(play(0));
        send(action("NEXT"));
        send(action("PREVIOUS"));
        send(action("NEXT"));
        // Each move repeats track, Preparing and Playing: 0, then 1, back to 0, then 1 again.
        assertEquals(asList("track 0", "Preparing", "Playing", "track 1", "Preparing", "Playing",
                "track 0", "Preparing", "Playing", "track 1", "Preparing", "Playing"), heard());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // Advances the main looper by one track's length so track 1 ends; repeating all tracks
        // wraps to 0 and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.MEDIA_DURATION_MS));
        assertEquals(0, service.currentTrackIndex);
        assertTrue(service.isPlaying());
    }

    @Test
    public void anAdPausesOnlyWhatPlaysAndResumesIt() {
        // With nothing playing, the pause request sends no broadcast at all.
        send(action("PAUSE_IF_PLAYING"));
        assertEquals(asList(), heard());

        send(play(1));
        send(action("PAUSE_IF_PLAYING"));
        assertEquals(asList("track 1", "Preparing", "Playing", "Paused", "paused " + HOST + "episode2.wav"), heard());
        // The item matches the paused track, so playback resumes with only a Playing state.
        send(action("PLAY_IF_PAUSED").putExtra(APP + ".extra.AUDIO_ITEM", playlist.getItem(1)));
        assertEquals(asList("Playing"), heard());
    }

    @Test
    public void aPlayForAnotherPlaylistLoadsItFirst() throws Exception {
        final String file = PODCAST + "_playlist.json";
        // Saves this playlist under the file name the load intent below refers to, while another
        // playlist becomes current.
        new Playlist.PlaylistStore(playlist).save(app, file);
        final Playlist other = new Playlist.PlaylistBuilder("Podcast_1580908347_673a660b3a/podcast_playlist_1", "").build();
        service.setPlaylist(other);

        // The play names its playlist and carries a service PendingIntent that loads it; the
        // service must load that playlist before playing index 1.
        send(play(1).putExtra(APP + ".extra.PLAYLIST_ID", playlist.id)
                .putExtra(APP + ".extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1,
                        Podcast_1580908139_60170ce19b_PlaylistManager.createLoadIntent(app, file), PendingIntent.FLAG_IMMUTABLE)));
        assertEquals(playlist.id, service.getPlaylist().id);
        assertEquals(1, service.currentTrackIndex);
        assertTrue(service.isPlaying());
    }
}
