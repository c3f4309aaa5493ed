package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Issue 9's podcasts: each opens from the launcher's drawer, lists its episodes (directly, or
 * expanded from its feed on the podcast host stand-in), opens an episode screen and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class Issue9PodcastsTest {
    private static final String APP = "com.ixlerel.dev22839.app160638";
    private static final String PKG = APP + ".";
    private static final String AUDIO = "http://127.0.0.1:8089/podcast_1580908139_60170ce19b/";

    @Before
    public void setUp() throws Exception {
        Host.init();
        PodcastHostServer.start();
    }

    @Test
    public void podcast14ListsItsEpisodesDirectly() throws Exception {
        openFromDrawerAndPlay("Podcast_1580910787_c2eecd4326", "Podcast 14", 3, "Episode 14.2: Noon", AUDIO + "episode2.wav");
    }

    @Test
    public void podcast15ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1580911187_47f40ac69f", "Podcast 15", 2, "Episode 15.2: End", AUDIO + "episode2.wav");
    }

    @Test
    public void podcast16ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1580911400_b01dce8e97", "Podcast 16", 2, "Episode 16.2: End", AUDIO + "episode2.wav");
    }

    @Test
    public void podcast17ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1604408942_ec8a929f96", "Podcast 17", 2, "Episode 17.2: End", AUDIO + "episode2.wav");
    }

    /** Unlike the first podcast, Podcast 16 answers tags it cannot read with a toast, not the info dialog. */
    @Test
    public void podcast16ToastsWhenAnEpisodesTagsCannotBeRead() {
        Podcast_1580911400_b01dce8e97 list = Robolectric.buildActivity(Podcast_1580911400_b01dce8e97.class).setup().get();
        Host.pump();
        String uri = AUDIO + "episode1.wav";
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(uri, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        list.onContextItemSelected(trackInfo);
        Host.pump();
        assertEquals(list.getString(R.string.track_info_unavailable, uri), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getDialogById(2));
    }

    /** Drawer entry -> list with its episodes -> second row's episode screen -> play. */
    private static void openFromDrawerAndPlay(String podcast, String title, int episodes, String episode, String uri)
            throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(APP);
        Activity launcher = Robolectric.buildActivity(Podcast_1580908139_60170ce19b.class, launch).setup().get();
        Host.pump();
        ListView drawer = (ListView) launcher.findViewById(R.id.drawer_list);
        int entry = Arrays.asList(launcher.getResources().getStringArray(R.array.activity_000_classes)).indexOf(PKG + podcast);
        assertEquals(title, drawer.getAdapter().getItem(entry));
        drawer.performItemClick(null, entry, 0);

        Activity list = open(launcher);
        assertEquals(PKG + podcast, list.getClass().getName());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        assertEquals(episodes, rows.getChildCount());
        View row = rows.getChildAt(1);
        assertEquals(episode, ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        row.performClick();

        Activity screen = open(list);
        assertEquals(PKG + podcast + "_Episode", screen.getClass().getName());
        assertEquals(episode, ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        screen.findViewById(R.id.play).performClick();
        Host.pump();
        AudioService audio = Host.service(AudioService.class);
        assertTrue(audio.isPlaying());
        assertEquals(uri, audio.getCurrentItem().uri);
    }

    /** The screen `from` starts next (after the interstitial, when one shows), set up and settled. */
    private static Activity open(Activity from) throws Exception {
        Host.pump();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null && ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
            Host.pump();
            intent = shadowOf(from).getNextStartedActivity();
        }
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        Host.pump();
        return next;
    }
}
