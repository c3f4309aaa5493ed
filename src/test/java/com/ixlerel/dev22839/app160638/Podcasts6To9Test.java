package com.ixlerel.dev22839.app160638;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Podcasts 6 to 9: each opens from the launcher's drawer, lists its episodes (directly, or
 * expanded from its feed on the podcast host stand-in), opens an episode screen and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcasts6To9Test {

    @Before
    public void setUp() throws Exception {
        Host.init();
        PodcastHostServer.start();
    }

    @Test
    public void podcast6ListsItsEpisodesDirectly() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580909098_0412537aeb", "Podcast 6", 2, "Episode 2: Evening", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast7ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580909223_7a984927c9", "Podcast 7", 2, "Podcast 7, episode 2", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast8ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580909728_08fc9bbad0", "Podcast 8", 2, "Podcast 8, episode 2", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast9ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580909855_02e1a2aee4", "Podcast 9", 2, "Podcast 9, episode 2", PodcastScreens.AUDIO + "episode2.wav");
    }
}
