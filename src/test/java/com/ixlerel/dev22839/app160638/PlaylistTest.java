/*
 * Unit checks for Playlist and its helpers. They cover building from track arrays, including
 * expanding an RSS feed fetched from a local HttpServer, and saving and reloading through
 * PlaylistStore. They also cover parcelling an AudioItem, stepping through tracks under the repeat
 * and shuffle modes, and DateParser. The server starts on a free port before each test and stops
 * after it, and base holds its address so feed URLs point to it.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * The first item has CDATA HTML, an h:mm:ss duration and a GMT pubDate; the second has plain
     * text, a seconds-only duration and a numeric offset, so both forms get parsed.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
            + "<title>Show</title>"
            + "<item><title>Episode 2</title><description><![CDATA[<p>Second</p>]]></description>"
            + "<pubDate>Tue, 02 Jun 2020 10:00:00 GMT</pubDate><itunes:duration>1:02:03</itunes:duration>"
            + "<enclosure url=\"http://127.0.0.1/ep2.mp3\" length=\"1\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Episode 1</title><description>First</description>"
            + "<pubDate>Mon, 1 Jun 2020 10:00:00 +0000</pubDate><itunes:duration>95</itunes:duration>"
            + "<enclosure url=\"http://127.0.0.1/ep1.mp3\" length=\"1\" type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/feed.xml", FEED);
        // The item's title element is never closed, so this XML is malformed.
        serve("/bad.xml", "<rss><channel><item><title>Broken</item></channel>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, so the whole response is
            // sent.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Playlist.PlaylistBuilder builder() {
        // The part of the folder before the slash becomes classNameFragment.
        return new Playlist.PlaylistBuilder("Podcast_1_a/podcast_playlist_1", "Show");
    }

    @Test
    public void feedExpandsIntoEpisodesAndOtherEntriesPassThrough() {
        // The feed expands into its two episodes and the live entry passes through as one item,
        // giving three; its type is padded with spaces and capitalised, and it must still read as
        // a stream.
        final Playlist p = builder().addTracks(
                new String[]{base + "/feed.xml", "http://127.0.0.1/live"},
                new String[]{"Feed", "Live"}, new String[]{"", "Radio"}, new String[]{"feed", " Stream "}).build();

        assertEquals(3, p.size());
        final AudioItem first = p.getItem(0);
        assertEquals("Episode 2", first.title);
        assertEquals("<p>Second</p>", first.description);
        assertEquals("http://127.0.0.1/ep2.mp3", first.uri);
        // 1:02:03 is 1×3600 + 2×60 + 3 = 3723 seconds; the bare 95 stays 95.
        assertEquals(3723, first.duration);
        // The stored date string must parse back to the pubDate's instant.
        assertEquals(1591092000000L, DateParser.parse(first.date).getTime());
        assertEquals(95, p.getItem(1).duration);
        assertTrue(p.getItem(1).isRemote() && !p.getItem(1).isLiveStream());
        // A passthrough entry keeps the description given in the arrays.
        assertEquals("Radio", p.getItem(2).description);
        assertTrue(p.getItem(2).isLiveStream());
        assertEquals("Podcast_1_a/podcast_playlist_1", p.folder);
        assertEquals("Podcast_1_a", p.classNameFragment);
    }

    @Test
    public void malformedFeedBuildsNoPlaylistSoTheManagerReportsAnError() {
        final Playlist.PlaylistBuilder b = builder().addTracks(new String[]{base + "/bad.xml"},
                new String[]{"Feed"}, new String[]{""}, new String[]{"feed"});
        // build returns null for an unparseable feed, and the builder is not marked cancelled.
        assertNull(b.build());
        assertFalse(b.isCancelled());
    }

    @Test
    public void playlistIsSavedAndLoadedBack() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Playlist p = builder().addTracks(new String[]{"ep.mp3", "http://127.0.0.1/a.mp3"},
                new String[]{"Asset", "Remote"}, new String[]{"d1", "d2"}, new String[]{"asset", "remote"}).build();
        // Fields set after building must survive the save and load.
        p.activityClassName = "X.Podcast_1_a_Episode";
        p.getItem(1).date = "2020";
        p.getItem(1).duration = 42;
        p.setCurrentIndex(1);
        // Taken before saving, so the stored timestamp can be bounded between this and the time
        // after loading.
        final long before = System.currentTimeMillis();
        new Playlist.PlaylistStore(p).save(context, "Podcast_1_a_playlist.json");

        final Playlist.PlaylistStore store = new Playlist.PlaylistStore();
        store.load(context, "Podcast_1_a_playlist.json");
        assertFalse(store.hasFailed());
        assertTrue(store.timestamp >= before && store.timestamp <= System.currentTimeMillis());
        final Playlist loaded = store.toPlaylist(context);
        // Besides matching the original through isSamePlaylist, the loaded playlist must keep the
        // current index, the item types and the date and duration set above.
        assertTrue(loaded.isSamePlaylist(p));
        assertEquals("X.Podcast_1_a_Episode", loaded.activityClassName);
        assertEquals("Podcast_1_a", loaded.classNameFragment);
        assertEquals(1, loaded.getCurrentIndex());
        assertTrue(loaded.getItem(0).isAsset());
        assertEquals("Remote", loaded.getItem(1).title);
        assertEquals("2020", loaded.getItem(1).date);
        assertEquals(42, loaded.getItem(1).duration);

        // A missing file makes load throw FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> new Playlist.PlaylistStore().load(context, "none.json"));
    }

    @Test
    public void audioItemRoundTripsThroughAParcel() {
        final AudioItem item = new AudioItem("http://127.0.0.1/a.mp3", "T", "D", AudioItem.TrackType.STREAM);
        item.artist = "Ar";
        item.album = "Al";
        item.date = "2020";
        item.duration = 7;
        final Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding is needed so the reader starts at the first written field.
        parcel.setDataPosition(0);
        final AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Joining the strings checks all six string fields in one assertion.
        assertEquals(item.uri + item.title + item.description + item.artist + item.album + item.date,
                copy.uri + copy.title + copy.description + copy.artist + copy.album + copy.date);
        assertEquals(7, copy.duration);
        assertEquals(AudioItem.TrackType.STREAM, copy.type);
    }

    @Test
    public void nextAndPreviousHonourRepeatAndShuffle() {
        final Playlist p = builder().addTracks(new String[]{"a", "b", "c"}, new String[]{"", "", ""},
                new String[]{"", "", ""}, new String[]{"asset", "asset", "asset"}).build();
        // A manual next lands on 0, and previous from 0 wraps to the last track, 2.
        p.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(2, p.getCurrentIndex());
        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // On completion ONE_TRACK keeps the index, and ALL_TRACKS then wraps it from 2 to 0.
        p.next(Playlist.AdvanceReason.TRACK_COMPLETED);
        assertEquals(2, p.getCurrentIndex());
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.next(Playlist.AdvanceReason.TRACK_COMPLETED);
        assertEquals(0, p.getCurrentIndex());

        p.repeatMode = Playlist.RepeatMode.OFF;
        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Reset to -1 so shuffle starts before any track; three completions must visit each of the
        // three tracks once.
        p.setCurrentIndex(-1);
        final Set<Integer> played = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            p.next(Playlist.AdvanceReason.TRACK_COMPLETED);
            played.add(p.getCurrentIndex());
        }
        assertEquals(3, played.size());
        // With repeat OFF, a completion after every track has played gives -1.
        p.next(Playlist.AdvanceReason.TRACK_COMPLETED);
        assertEquals(-1, p.getCurrentIndex());
    }

    @Test
    public void dateParserReadsIsoDatesAndYearsAndRejectsOtherText() {
        // The +02:00 offset is applied, giving the same instant as the first feed item's GMT
        // pubDate.
        assertEquals(1591092000000L, DateParser.parse("2020-06-02T12:00:00+02:00").getTime());
        // A pubDate whose weekday doesn't match reads as its date (4 June 2026 is a Thursday).
        assertEquals(1780560000000L, DateParser.parse("Mon, 04 Jun 2026 08:00:00 +0000").getTime());
        // A bare year reads as the first day of that year in the default time zone.
        assertEquals(new GregorianCalendar(2019, 0, 1).getTime(), DateParser.parse("2019"));
        // Month-and-year text is not an accepted form, so parse returns null.
        assertNull(DateParser.parse("June 2020"));
    }
}
