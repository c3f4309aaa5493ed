/*
 * Runs four podcast screens through PodcastScreens.openFromDrawerAndPlay and checks how one of
 * them handles unreadable tags. Before each test, Host is set up and the local HTTP server on port
 * 8089 is started to hand out feed and episode files. The shared helper then drives the launcher
 * drawer, the episode list, the episode screen and the audio service, in that order.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Podcasts 14 to 17: each opens from the launcher's drawer, lists its episodes (directly, or
 * expanded from its feed on the podcast host stand-in), opens an episode screen and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcasts14To17Test {
    /**
     * Only the tag test uses this alias; the drawer tests spell out PodcastScreens.AUDIO.
     */
    private static final String AUDIO = PodcastScreens.AUDIO;

    @Before
    public void setUp() throws Exception {
        Host.init();
        // After a successful start in this JVM, PodcastHostServer.start returns at once, so
        // calling it before every test costs nothing.
        PodcastHostServer.start();
    }

    @Test
    public void podcast14ListsItsEpisodesDirectly() throws Exception {
        // The helper checks row index 1 of the three rows, the second episode, so the played uri
        // ends in episode2.wav.
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580910787_c2eecd4326", "Podcast 14", 3, "Episode 14.2: Noon", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast15ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580911187_47f40ac69f", "Podcast 15", 2, "Episode 15.2: End", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast16ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580911400_b01dce8e97", "Podcast 16", 2, "Episode 16.2: End", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast17ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1604408942_ec8a929f96", "Podcast 17", 2, "Episode 17.2: End", PodcastScreens.AUDIO + "episode2.wav");
    }

    /** Unlike the first podcast, Podcast 16 answers tags it cannot read with a toast, not the info dialog. */
    @Test
    public void podcast16ToastsWhenAnEpisodesTagsCannotBeRead() {
        // The list is built directly instead of through the drawer, so no launcher or interstitial
        // takes part.
        Podcast_1580911400_b01dce8e97 list = Robolectric.buildActivity(Podcast_1580911400_b01dce8e97.class).setup().get();
        Host.pump();
        String uri = AUDIO + "episode1.wav";
        // Registers a failure for that uri with an empty header map, so a metadata read of that
        // source throws IllegalArgumentException.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(uri, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        // Row 0 with group 6 is the list's track-info entry for the episode whose audio is
        // episode1.wav.
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        list.onContextItemSelected(trackInfo);
        Host.pump();
        // The toast is the track_info_unavailable string formatted with the failing uri, and the
        // activity must hold no dialog with id 2.
        assertEquals(list.getString(R.string.track_info_unavailable, uri), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getDialogById(2));
    }
}
