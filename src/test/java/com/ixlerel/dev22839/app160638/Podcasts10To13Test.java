package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Podcasts 10 to 13 (issue 8): each opens from the launcher's drawer, shows its episodes (listed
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
        openPlayAndShow("Podcast_1580910096_1371054b1a", "Podcast 10",
                "Episode 10.1: Morning", "Episode 10.2: Noon", "Episode 10.3: Evening");
    }

    @Test
    public void podcast11ListsItsFeed() throws Exception {
        openPlayAndShow("Podcast_1580910318_d71cd27ce6", "Podcast 11", "Episode 11.1: Start", "Episode 11.2: End");
    }

    @Test
    public void podcast12ListsItsFeed() throws Exception {
        openPlayAndShow("Podcast_1580910513_f246285b97", "Podcast 12", "Episode 12.1: Start", "Episode 12.2: End");
    }

    @Test
    public void podcast13ListsItsFeed() throws Exception {
        openPlayAndShow("Podcast_1580910655_b795507d70", "Podcast 13", "Episode 13.1: Start", "Episode 13.2: End");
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

    private void openPlayAndShow(String podcast, String title, String... episodes) throws Exception {
        // The launcher's drawer lists the podcast; a tap opens it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
        Activity launcher = Robolectric.buildActivity(Podcast_1580908139_60170ce19b.class, launch).setup().get();
        Host.pump();
        ListView drawer = (ListView) launcher.findViewById(R.id.drawer_list);
        int entry = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (title.equals(drawer.getAdapter().getItem(i)))
                entry = i;
        drawer.performItemClick(null, entry, entry);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PKG + "." + podcast, opened.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(Class.forName(PKG + "." + podcast).asSubclass(Activity.class), opened).setup().get();
        awaitPlaylist(podcast, list);

        // Its episodes, in order.
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        assertEquals(Arrays.asList(episodes), shown);

        // A tap on the second episode opens its screen (after the interstitial); play starts it.
        rows.getChildAt(1).performClick();
        Host.pump();
        ShadowDialog.getLatestDialog().dismiss();
        Host.pump();
        Intent episodeIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(PKG + "." + podcast + "_Episode", episodeIntent.getComponent().getClassName());
        Activity episode = Robolectric.buildActivity(Class.forName(PKG + "." + podcast + "_Episode").asSubclass(Activity.class), episodeIntent).setup().get();
        Host.pump();
        assertEquals(episodes[1], ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
        episode.findViewById(R.id.play).performClick();
        Host.pump();
        AudioService audio = Host.service(AudioService.class);
        assertTrue(audio.isPlaying());
        assertEquals(episodes[1], audio.getCurrentItem().title);
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
    }

    /** The list loads or expands its playlist through its manager (the feed comes from the host). */
    private static void awaitPlaylist(String podcast, Activity list) throws Exception {
        Method busy = Class.forName(PKG + "." + podcast + "_PlaylistManager").getDeclaredMethod("isLoadingOrExpanding", ContextWrapper.class);
        busy.setAccessible(true);
        for (int i = 0; i < 200; i++) {
            Host.pump();
            if (!(Boolean) busy.invoke(null, list))
                return;
            Thread.sleep(20);
        }
        fail("the playlist is still loading");
    }
}
