package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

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
 * Issue 6's podcasts: each opens from the drawer, lists its episodes (directly, or expanded from
 * its feed on the podcast host stand-in), opens an episode screen and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class Issue6PodcastsTest {
    private static final String PKG = "com.ixlerel.dev22839.app160638.";
    private static final String AUDIO = "http://127.0.0.1:8089/podcast_1580908139_60170ce19b/";

    @Before
    public void setUp() throws Exception {
        Host.init();
        PodcastHostServer.start();
    }

    @Test
    public void podcast2ListsItsEpisodesDirectly() throws Exception {
        openFromDrawerAndPlay("Podcast_1580908347_673a660b3a", "Podcast 2", 3, "Noon");
    }

    @Test
    public void podcast3ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1580908523_0c8b44f3e3", "Podcast 3", 2, "Podcast 3, part 2");
    }

    @Test
    public void podcast4ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1580908674_998a1cf3fe", "Podcast 4", 2, "Podcast 4, part 2");
    }

    @Test
    public void podcast5ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1580908934_fb8fe43cc0", "Podcast 5", 2, "Podcast 5, part 2");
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

    /** Drawer entry -> list with its episodes -> second row's episode screen -> play. */
    private static void openFromDrawerAndPlay(String podcast, String title, int episodes, String episode) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixlerel.dev22839.app160638");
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
        assertEquals(AUDIO + "episode2.wav", audio.getCurrentItem().uri);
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
