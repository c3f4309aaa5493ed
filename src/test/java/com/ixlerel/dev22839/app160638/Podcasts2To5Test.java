package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Podcasts 2 to 5: each opens from the drawer, lists its episodes (directly, or expanded from
 * its feed on the podcast host stand-in), opens an episode screen and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcasts2To5Test {
    private static final String AUDIO = PodcastScreens.AUDIO;

    @Before
    public void setUp() throws Exception {
        Host.init();
        PodcastHostServer.start();
    }

    @Test
    public void podcast2ListsItsEpisodesDirectly() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580908347_673a660b3a", "Podcast 2", 3, "Noon", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast3ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580908523_0c8b44f3e3", "Podcast 3", 2, "Podcast 3, part 2", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast4ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580908674_998a1cf3fe", "Podcast 4", 2, "Podcast 4, part 2", PodcastScreens.AUDIO + "episode2.wav");
    }

    @Test
    public void podcast5ListsItsFeed() throws Exception {
        PodcastScreens.openFromDrawerAndPlay("Podcast_1580908934_fb8fe43cc0", "Podcast 5", 2, "Podcast 5, part 2", PodcastScreens.AUDIO + "episode2.wav");
    }

    /**
     * Podcast 4, unlike the template, titles a remote episode's track info with its tags, and
     * when they can't be read it says so instead of showing the dialog.
     */
    @Test
    public void podcast4TrackInfoShowsTheTagsOrSaysTheyCannotBeRead() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(AUDIO + "episode1.wav", MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(AUDIO + "episode2.wav"), new IllegalArgumentException());
        Activity list = Robolectric.buildActivity(Podcast_1580908674_998a1cf3fe.class).setup().get();
        Host.pump();

        list.onContextItemSelected(trackInfoItem(0));
        Host.pump();
        assertEquals("Tagged", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        int shown = ShadowDialog.getShownDialogs().size();
        list.onContextItemSelected(trackInfoItem(1));
        Host.pump();
        assertEquals(list.getString(R.string.unable_to_retrieve_track_info), ShadowToast.getTextOfLatestToast());
        // Only the progress dialog came up, no track-info dialog.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /** The list's context-menu entry "track info" (group 6) for a row. */
    private static RoboMenuItem trackInfoItem(int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        return item;
    }
}
