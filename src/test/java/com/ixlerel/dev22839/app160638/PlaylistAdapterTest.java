/*
 * Checks that PlaylistAdapter binds each Playlist item into a row and reports taps, using a plain
 * Activity that hosts a RecyclerView. A two-track playlist whose second track is current and
 * paused is paired with a CacheSource that reports that track as downloading. One row therefore
 * shows the idle case and the other the playing and downloading case.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    @Test
    public void rowShowsItsItemAndATapReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Playlist playlist = new Playlist.PlaylistBuilder("Podcast_1_a/podcast_playlist_1", "Show").addTracks(
                new String[]{"http://127.0.0.1/1.mp3", "http://127.0.0.1/2.mp3"}, new String[]{"One", "Two"},
                new String[]{"", ""}, new String[]{"remote", "remote"}).build();
        // Index 1 in the Paused state still counts as current, so its row shows the playing
        // marker.
        playlist.setCurrentIndex(1);
        playlist.playbackState = AudioService.PlaybackState.Paused;
        // Only URIs ending in 2.mp3 report progress and DOWNLOADING; -1 and NONE leave the first
        // row with an empty status.
        CacheSource cache = new CacheSource() {
            @Override public int getProgress(String uri) { return uri.endsWith("2.mp3") ? 65_000 : -1; }
            @Override public CacheItem.CacheState getStatus(String uri) {
                return uri.endsWith("2.mp3") ? CacheItem.CacheState.DOWNLOADING : CacheItem.CacheState.NONE;
            }
        };
        final int[] clicked = {-1};
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new PlaylistAdapter(activity, position -> clicked[0] = position, (menu, position) -> { },
                playlist, cache, R.layout.podcast_list_row_podcast_1580908139_60170ce19b));
        activity.setContentView(list);
        // Idling lays the list out so that view holders exist for both positions.
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("One", ((TextView) first.findViewById(R.id.row_title)).getText().toString());
        assertEquals("", ((TextView) first.findViewById(R.id.row_status)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.row_playing).getVisibility());
        assertEquals("Two", ((TextView) second.findViewById(R.id.row_title)).getText().toString());
        assertEquals(activity.getString(R.string.status_downloading), ((TextView) second.findViewById(R.id.row_status)).getText().toString());
        // The reported 65_000 ms is 65 s, which shows as 01:05.
        assertEquals("01:05", ((TextView) second.findViewById(R.id.row_progress)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.row_playing).getVisibility());

        // The click listener given to the adapter receives the row's adapter position.
        second.performClick();
        assertEquals(1, clicked[0]);
    }
}
