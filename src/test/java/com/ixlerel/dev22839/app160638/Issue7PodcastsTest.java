package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 7's podcasts: each opens from the launcher's drawer, lists its episodes (directly, or
 * expanded from its feed on the podcast host stand-in), opens an episode screen and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class Issue7PodcastsTest {
    private static final String PKG = "com.ixlerel.dev22839.app160638.";
    private static final String AUDIO = "http://127.0.0.1:8089/podcast_1580908139_60170ce19b/";

    @Before
    public void setUp() throws Exception {
        Host.init();
        PodcastHostServer.start();
    }

    @Test
    public void podcast6ListsItsEpisodesDirectly() throws Exception {
        openFromDrawerAndPlay("Podcast_1580909098_0412537aeb", "Podcast 6", "Episode 2: Evening");
    }

    @Test
    public void podcast7ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1580909223_7a984927c9", "Podcast 7", "Podcast 7, episode 2");
    }

    @Test
    public void podcast8ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1580909728_08fc9bbad0", "Podcast 8", "Podcast 8, episode 2");
    }

    @Test
    public void podcast9ListsItsFeed() throws Exception {
        openFromDrawerAndPlay("Podcast_1580909855_02e1a2aee4", "Podcast 9", "Podcast 9, episode 2");
    }

    /** Drawer entry -> list with its two episodes -> second row's episode screen -> play. */
    private static void openFromDrawerAndPlay(String podcast, String title, String episode) throws Exception {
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
        assertEquals(2, rows.getChildCount());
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
