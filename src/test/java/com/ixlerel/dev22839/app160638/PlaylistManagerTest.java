/*
 * Runs the same EXPAND, SAVE, LOAD, stale LOAD and unreadable LOAD sequence against each podcast's
 * PlaylistManager service, loading each class by name from PODCASTS. Each action is sent as a
 * started service intent, and Host.pump delivers it along with the broadcasts it causes. listen
 * records every broadcast under that podcast's prefix into heard. said turns these into strings
 * and appends the status the manager left in its preferences. An empty template is put into the
 * manager's static playlist slot by reflection before EXPAND, and afterwards that slot holds three
 * tracks.
 */
package com.ixlerel.dev22839.app160638;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** LOAD, EXPAND and SAVE of each of the 17 managers (each is its own copy of the code). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String APP = "com.ixlerel.dev22839.app160638";
    private static final String[] PODCASTS = {
            "Podcast_1580908139_60170ce19b", "Podcast_1580908347_673a660b3a", "Podcast_1580908523_0c8b44f3e3",
            "Podcast_1580908674_998a1cf3fe", "Podcast_1580908934_fb8fe43cc0", "Podcast_1580909098_0412537aeb",
            "Podcast_1580909223_7a984927c9", "Podcast_1580909728_08fc9bbad0", "Podcast_1580909855_02e1a2aee4",
            "Podcast_1580910096_1371054b1a", "Podcast_1580910318_d71cd27ce6", "Podcast_1580910513_f246285b97",
            "Podcast_1580910655_b795507d70", "Podcast_1580910787_c2eecd4326", "Podcast_1580911187_47f40ac69f",
            "Podcast_1580911400_b01dce8e97", "Podcast_1604408942_ec8a929f96"};
    /**
     * 2 × 86,400,000 ms is 172,800,000 ms.
     */
    private static final long TWO_DAYS_MS = 2 * 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void eachManagerExpandsSavesAndLoadsAndRefusesAStaleOrUnreadableFile() throws Exception {
        PodcastHostServer.start();
        Host.init();
        for (String podcast : PODCASTS) {
            // This manager's commands are this prefix plus action.NAME, and its broadcasts this
            // prefix plus broadcast.NAME.
            final String prefix = APP + "." + podcast + ".PlaylistManager.";
            final Class<?> manager = Class.forName(APP + "." + podcast + "_PlaylistManager");
            final String file = podcast + "_playlist.json";
            // A receiver is added for each podcast; its filter uses only this podcast's prefix, so
            // other managers' broadcasts do not reach heard through it.
            listen(prefix);

            // The list screen's expandPlaylist: a template with no tracks, then EXPAND (the first podcast's feed).
            final Playlist.PlaylistBuilder template = new Playlist.PlaylistBuilder(app);
            template.id = podcast + "/podcast_playlist_1";
            slot(manager, "setCurrentPlaylist", template.build());
            // Every manager expands the first podcast's resource arrays, so each should end with
            // the same three tracks; SAVE_AFTER_EXPANDING also makes it write the file in the same
            // step.
            send(manager, prefix + "action.EXPAND", new Intent()
                    .putExtra(APP + ".PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580908139_60170ce19b_track_files)
                    .putExtra(APP + ".PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580908139_60170ce19b_track_titles)
                    .putExtra(APP + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580908139_60170ce19b_track_descriptions)
                    .putExtra(APP + ".PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580908139_60170ce19b_track_types)
                    .putExtra(APP + ".PlaylistManager.extra.FILENAME", file)
                    .putExtra(APP + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING", true));
            // Two broadcasts, EXPANDED then SAVED, and said appends the stored status SAVED to the
            // last one.
            assertEquals(podcast, asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED SAVED"), said(podcast));
            assertEquals(podcast, 3, ((Playlist) slot(manager, "getCurrentPlaylist")).size());

            send(manager, prefix + "action.LOAD", new Intent().putExtra(APP + ".PlaylistManager.extra.FILENAME", file));
            assertEquals(podcast, asList("PLAYLIST_LOADED FRESH"), said(podcast));
            // LOAD replaces the slot's playlist with the one read back, which keeps the template's
            // id.
            assertEquals(podcast, template.id, ((Playlist) slot(manager, "getCurrentPlaylist")).id);

            send(manager, prefix + "action.SAVE", new Intent().putExtra(APP + ".PlaylistManager.extra.FILENAME", file));
            assertEquals(podcast, asList("PLAYLIST_SAVED SAVED"), said(podcast));

            // Saved two days ago: older than LOAD's default maximum age of one day.
            final JSONObject json;
            try (InputStream in = app.openFileInput(file)) {
                json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Only the stored timestamp is moved back, so staleness is the sole reason the load is
            // refused.
            json.put("timestamp", System.currentTimeMillis() - TWO_DAYS_MS);
            try (OutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            send(manager, prefix + "action.LOAD", new Intent().putExtra(APP + ".PlaylistManager.extra.FILENAME", file));
            // Here the broadcast itself carries STALE and the stored status is STALE too, which is
            // why the word appears twice.
            assertEquals(podcast, asList("PLAYLIST_NOT_LOADED STALE STALE"), said(podcast));

            // A file the store can't read: the load fails without an exception.
            try (OutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
                // A lone brace is not valid JSON, so reading the file fails.
                out.write("{".getBytes(StandardCharsets.UTF_8));
            }
            send(manager, prefix + "action.LOAD", new Intent().putExtra(APP + ".PlaylistManager.extra.FILENAME", file));
            assertEquals(podcast, asList("PLAYLIST_NOT_LOADED ERROR_LOADING ERROR_LOADING"), said(podcast));
        }
    }

    private void listen(String prefix) {
        final IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String status = intent.getStringExtra(APP + ".PlaylistManager.extra.STATUS");
                // Removing the prefix and broadcast. leaves the bare name, e.g. prefix +
                // broadcast.PLAYLIST_SAVED becomes PLAYLIST_SAVED; a broadcast without a STATUS
                // extra adds just that name.
                heard.add(intent.getAction().substring(prefix.length() + "broadcast.".length())
                        + (status != null ? " " + status : ""));
            }
        }, filter);
    }

    private void send(Class<?> manager, String action, Intent extras) {
        app.startService(new Intent(action, null, app, manager).putExtras(extras));
        // Host.pump delivers the intent to the manager and then idles the main looper again, so
        // the local broadcasts have arrived by the time send returns.
        Host.pump();
    }

    /** The broadcasts since the last call; the last one followed by the status the manager stored. */
    private List<String> said(String podcast) {
        // The list is copied and then cleared, so each call sees only what arrived since the
        // previous one; it expects at least one broadcast, because the last entry is rewritten.
        final List<String> said = new ArrayList<>(heard);
        heard.clear();
        final String status = app.getSharedPreferences(APP + "." + podcast + ".PlaylistManager", Context.MODE_PRIVATE)
                .getString("STATUS", null);
        // For example, [PLAYLIST_NOT_LOADED STALE] with the stored STALE gives PLAYLIST_NOT_LOADED
        // STALE STALE.
        said.set(said.size() - 1, said.get(said.size() - 1) + " " + status);
        return said;
    }

    /** The manager's static playlist slot (Podcast_1580910787's calls it setPlaylist/getPlaylist). */
    private static Object slot(Class<?> manager, String name, Object... args) throws Exception {
        if (manager.getSimpleName().startsWith("Podcast_1580910787")) {
            name = name.replace("CurrentPlaylist", "Playlist");
        }
        // With no args this is the getter, otherwise the setter taking one Playlist; both are
        // static, so invoke gets null as its target.
        final Method method = args.length == 0 ? manager.getDeclaredMethod(name)
                : manager.getDeclaredMethod(name, Playlist.class);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
