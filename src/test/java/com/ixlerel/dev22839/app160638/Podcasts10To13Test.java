package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Podcasts 10 to 13: each opens from the launcher's drawer, shows its episodes (listed
 * directly by Podcast_1580910096_1371054b1a, from a feed on the podcast host by the other three),
 * plays one and shows it on its episode screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcasts10To13Test {
    private static final String PKG = "com.ixlerel.dev22839.app160638";

    @Before
    public void setUp() throws Exception {
        Host.init();
        PodcastHostServer.start();
    }

    @Test
    public void podcast10ListsItsEpisodesDirectly() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580910096_1371054b1a", "Podcast 10", 3, "Episode 10.2: Noon", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast11ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580910318_d71cd27ce6", "Podcast 11", 2, "Episode 11.2: End", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast12ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580910513_f246285b97", "Podcast 12", 2, "Episode 12.2: End", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast13ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580910655_b795507d70", "Podcast 13", 2, "Episode 13.2: End", PodcastScreens.AUDIO + "episode2.wav");
    }

    /**
     * The episode screens of podcasts 11 and 13 play a live stream at once, where the template's
     * (the first podcast's) leaves it alone: 13 sends it straight to the player, 11 streams it
     * through its cache branch.
     */
    @Test
    public void episodeScreensOf11And13PlayALiveStream() throws Exception {
        String[] podcasts = {"Podcast_1580910318_d71cd27ce6", "Podcast_1580910655_b795507d70"};
        for (int i = 0; i < podcasts.length; i++) {
            String podcast = podcasts[i];
            Playlist live = new Playlist.PlaylistBuilder(podcast + "/live", "Live")
                    .addTracks(new String[] {"http://127.0.0.1:8089/podcast_1580908139_60170ce19b/episode" + (i + 1) + ".wav"},
                            new String[] {"Live " + podcast}, new String[] {""}, new String[] {"stream"})
                    .build();
            Method slot = Class.forName(PKG + "." + podcast + "_PlaylistManager").getDeclaredMethod("setCurrentPlaylist", Playlist.class);
            slot.setAccessible(true);
            slot.invoke(null, live);
            Class<? extends Activity> screen = Class.forName(PKG + "." + podcast + "_Episode").asSubclass(Activity.class);
            Activity episode = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TRACK_INDEX", 0)).setup().get();
            Host.pump();
            episode.findViewById(R.id.play).performClick();
            Host.pump();
            AudioService audio = Host.service(AudioService.class);
            assertTrue(audio.isPlaying());
            assertEquals("Live " + podcast, audio.getCurrentItem().title);
        }
    }
}
