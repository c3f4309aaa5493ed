/*
 * Tests the shared screen behaviour of AndromoActivity through two small subclasses, plus the
 * interstitial's pause-and-resume exchange with the audio service. Screen is a top-level list
 * screen with the drawer, and Screen_Episode is its detail screen, whose parent is Screen. The
 * drawer test checks that the drawer mirrors activity_000_classes and launches with
 * FLAG_ACTIVITY_CLEAR_TOP, and the up test checks that home starts the parent and finishes. The
 * interstitial test follows this order: the pause intent, the PAUSED broadcast, the dialog
 * dismissal, the resume intent and the held launch.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private static final String APP = "com.ixlerel.dev22839.app160638";

    /** A list screen standing in for the podcast screens. */
    public static class Screen extends AndromoActivity {
        @Override protected void setContentView() { setContentView(android.R.layout.simple_list_item_1); }
        @Override protected boolean isParentReachable() { return new ActivityHelper().isReachable(this, "material"); }
        @Override public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
        @Override protected String getActivityTitleForAnalytics() { return ""; }
        @Override protected String getActivityTypeForAnalytics() { return "Podcast"; }
        @Override protected boolean isDetailActivity() { return false; }
        @Override protected boolean isToolbarEnabled() { return true; }
        @Override protected boolean getHandleCustomWindowColor() { return false; }
    }

    /** The detail screen of Screen: its class name starts with Screen's. */
    public static class Screen_Episode extends Screen {
        /**
         * Naming Screen as the only parent gives the up test its expected target.
         */
        @Override public String[] getParentClassNamesArray() { return new String[] { Screen.class.getName() }; }
        @Override protected boolean isDetailActivity() { return true; }
    }

    @Test
    public void drawerListsTheScreensAndATapOpensOne() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ListView drawer = (ListView) screen.findViewById(R.id.drawer_list);
        assertEquals(screen.getResources().getStringArray(R.array.activity_000_classes).length, drawer.getAdapter().getCount());
        // Drawer entry 0 is titled Podcast 1, and the tap below checks that it launches
        // Podcast_1580908139_60170ce19b.
        assertEquals("Podcast 1", drawer.getAdapter().getItem(0));

        drawer.performItemClick(null, 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b", started.getComponent().getClassName());
        // The drawer's launch intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void upFromAnEpisodeReturnsToItsList() {
        Screen_Episode episode = Robolectric.buildActivity(Screen_Episode.class).setup().get();
        // The detail screen is expected to have no drawer_list view.
        assertNull(episode.findViewById(R.id.drawer_list));
        MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(episode.onOptionsItemSelected(home));
        assertEquals(Screen.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
        assertTrue(episode.isFinishing());
    }

    @Test
    public void interstitialPausesTheAudioThenResumesItAndLaunches() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        AdManager.loadBanner(screen, null);
        // Showing the interstitial first asks the audio service to pause and holds back the
        // launch, so no activity has started yet.
        AdManager.showInterstitial(screen, new ActivityLaunchAction(screen, new Intent("episode")));
        assertEquals(APP + ".audio.action.PAUSE_IF_PLAYING", shadow.getNextStartedService().getAction());
        assertNull(shadow.getNextStartedActivity());

        // The audio service answers with the item it paused.
        AudioItem paused = new AudioItem("http://127.0.0.1/1.mp3", "One", "", AudioItem.TrackType.FILE);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(
                new Intent(APP + ".broadcast.PAUSED").putExtra(APP + ".extra.AUDIO_ITEM", paused));
        // The broadcast is delivered on the main looper, so the looper must be idled before
        // pausedAudioItem is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, InterstitialHelperBase.pausedAudioItem);

        // Dismissing the ad dialog sends PLAY_IF_PAUSED carrying the paused item, and only then
        // starts the held intent.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent resume = shadow.getNextStartedService();
        assertEquals(APP + ".audio.action.PLAY_IF_PAUSED", resume.getAction());
        assertEquals(paused, resume.getParcelableExtra(APP + ".extra.AUDIO_ITEM"));
        assertEquals("episode", shadow.getNextStartedActivity().getAction());

        // The ad is used up: the next launch runs at once.
        AdManager.showInterstitial(screen, new ActivityLaunchAction(screen, new Intent("next")));
        assertEquals("next", shadow.getNextStartedActivity().getAction());
    }
}
