/*
 * Drives the first podcast's list screen and its episode screen end to end under Robolectric, with
 * the feed served by PodcastHostServer. Each test starts from openLauncher, which resets the
 * service harness, opens the list from the package's launch intent and pumps until the rows are
 * there. Later steps go through the screen's own callbacks, such as context-menu selections built
 * by entry and row clicks. Host.pump follows any step that starts or binds services, while idle
 * only runs the main looper. Playback is checked on the one AudioService instance Host keeps.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The first podcast's screens, opened from the launcher with its feed on the podcast host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstPodcastTest {
    private static final String APP = "com.ixlerel.dev22839.app160638";
    /**
     * Every episode URI the list shows starts with this; row 0 is episode1.wav and row 2 is
     * episode3.wav under it.
     */
    private static final String HOST = "http://127.0.0.1:8089/podcast_1580908139_60170ce19b/";

    private Podcast_1580908139_60170ce19b list;
    private AudioService audio;

    /**
     * Host.init must run before the screen opens, because it resets the running services and
     * registers the binders the screen binds to; the pump afterwards lets the started services
     * finish loading so the list holds its rows when a test begins.
     */
    @Before
    public void openLauncher() throws IOException {
        Host.init();
        PodcastHostServer.start();
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(APP);
        list = Robolectric.buildActivity(Podcast_1580908139_60170ce19b.class, launch).setup().get();
        Host.pump();
        // This is the instance Host created in init and whose binder the screen got, so its state
        // reflects what the screen asked for.
        audio = Host.service(AudioService.class);
    }

    /** A row's context-menu entry: the group picks the action, the id is the row. */
    private static RoboMenuItem entry(int group, int row) {
        // In these tests group 15 plays the row, 6 shows its track info, 4 shares it and 1 asks
        // for a ringtone.
        final RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    /** The item the list shows in a row. */
    private AudioItem row(int position) {
        return ((PlaylistAdapter) ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter()).getItem(position);
    }

    /**
     * Unlike Host.pump, this delivers no started service intents, so it suits steps that only post
     * UI work such as a button click or an activity start.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherListsTheFeedsEpisodes() {
        // Three rows, with row 0 the first episode and row 2 the third.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("Episode 1: Hello", row(0).title);
        assertEquals(HOST + "episode3.wav", row(2).uri);
    }

    @Test
    public void aRowPlaysFromTheList() {
        // The pump delivers the play request for row 1 to AudioService, which must then be playing
        // the second episode.
        list.onContextItemSelected(entry(15, 1));
        Host.pump();
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(HOST + "episode2.wav", audio.getCurrentItem().uri);
    }

    @Test
    public void aRowOpensItsEpisodeScreenWhichPlays() {
        list.onItemClick(0);
        ShadowDialog.getLatestDialog().dismiss(); // the interstitial comes first
        // The episode screen's start is posted after the dismissal, so the looper must run before
        // it can be read.
        idle();
        final Intent open = shadowOf(list).getNextStartedActivity();
        // Built from the exact intent the list started, so it receives whatever extras select the
        // episode.
        final Podcast_1580908139_60170ce19b_Episode episode =
                Robolectric.buildActivity(Podcast_1580908139_60170ce19b_Episode.class, open).setup().get();
        Host.pump();
        assertEquals("Episode 1: Hello", ((TextView) episode.findViewById(R.id.title_text)).getText().toString());

        // The play button reaches the same AudioService the list uses, so both screens share one
        // playback state.
        episode.findViewById(R.id.play).performClick();
        Host.pump();
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(HOST + "episode1.wav", audio.getCurrentItem().uri);
    }

    @Test
    public void theRepeatIndicatorGoesFromOffToOneTrackToAllTracksAndBack() {
        // Each click writes the new mode here under REPEAT_MODE; the expected order only holds if
        // the screen starts at OFF, and the third click brings it back there.
        final SharedPreferences prefs = list.getSharedPreferences(APP + ".SoundBoardActivity", Context.MODE_PRIVATE);
        for (String mode : new String[]{"ONE_TRACK", "ALL_TRACKS", "OFF"}) {
            list.findViewById(R.id.indicator_repeat).performClick();
            assertEquals(mode, prefs.getString("REPEAT_MODE", null));
        }
    }

    @Test
    public void aDownloadedEpisodeOffersDeleteInsteadOfDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list.onItemClick(0);
        // PodcastScreens.open returns the screen the list started after the row click.
        final Podcast_1580908139_60170ce19b_Episode episode = (Podcast_1580908139_60170ce19b_Episode) PodcastScreens.open(list);
        final Menu menu = new RoboMenu(episode);
        episode.onCreateOptionsMenu(menu);
        // Create then prepare, as the framework would, before reading visibility; before any
        // download only Download is visible.
        episode.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.download).isVisible());
        assertFalse(menu.findItem(R.id.delete).isVisible());

        episode.onOptionsItemSelected(menu.findItem(R.id.download));
        // The pump runs the download to completion; a new menu is then built because the first one
        // keeps the visibility it was prepared with.
        Host.pump();
        final Menu after = new RoboMenu(episode);
        episode.onCreateOptionsMenu(after);
        episode.onPrepareOptionsMenu(after);
        assertFalse(after.findItem(R.id.download).isVisible());
        assertTrue(after.findItem(R.id.delete).isVisible());
    }

    @Test
    public void trackInfoOfAFile() {
        // Group 6 on row 0 asks for track info; the pump completes any lookup it starts.
        list.onContextItemSelected(entry(6, 0));
        Host.pump();
        // Robolectric's removeDialog forgets the dialog without dismissing it.
        assertNull(shadowOf(list).getDialogById(3));
        // Dialogs are looked up by the ids the activity showed them under; the one under 2 must
        // show the item's title and description.
        final Dialog info = shadowOf(list).getDialogById(2);
        assertTrue(info.isShowing());
        assertEquals("Episode 1: Hello", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The first episode.", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void trackInfoOfALiveStreamWhoseStatusPageFails() {
        final AudioItem stream = row(0);
        stream.type = AudioItem.TrackType.STREAM; // the host serves no /7.html
        // Same request as for a file, but with the stream type the status page is fetched and
        // fails; lastBadHtml then holds the stream's URI and the info dialog still opens.
        list.onContextItemSelected(entry(6, 0));
        Host.pump();
        assertEquals(stream.uri, list.lastBadHtml);
        assertNull(shadowOf(list).getDialogById(3));
        final Dialog info = shadowOf(list).getDialogById(2);
        assertTrue(info.isShowing());
        assertEquals("Episode 1: Hello", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void shareSendsTheEpisode() {
        list.onContextItemSelected(entry(4, 0));
        final Intent send = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the ends of the text are checked: it starts with the title and ends with the
        // episode URI, and what the parentheses hold is not checked.
        assertTrue(text, text.startsWith("Listening to Episode 1: Hello ("));
        assertTrue(text, text.endsWith(") " + HOST + "episode1.wav"));
    }

    @Test
    public void ringtoneRequestAsksForTheWriteSettingsPermission() throws Exception {
        // The podcast ships with its ringtone entries switched off; switch the first on.
        final Field enabled = Podcast_1580908139_60170ce19b.class.getDeclaredField("groupOneEnabled");
        // The field is private, so reflection turns it on for this screen instance.
        enabled.setAccessible(true);
        enabled.setBoolean(list, true);
        // Settings access not granted yet, as on a fresh install.
        final AppOpsManager appOps = (AppOpsManager) list.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the write-settings check fail, as on a fresh install, so the screen
        // has to ask first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), APP, AppOpsManager.MODE_ERRORED);
        list.onContextItemSelected(entry(1, 0));
        final AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the prompt starts the settings screen; idle runs what the click posted so the
        // start is recorded.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        assertEquals("package:" + APP, settings.getDataString());
    }

    @Test
    public void interstitialPausesThenResumesTheAudioBeforeAnEpisodeOpens() {
        // Playback starts first so there is audio for the interstitial to pause.
        list.onContextItemSelected(entry(15, 1));
        Host.pump();
        list.onItemClick(0);
        Host.pump();
        assertEquals(AudioService.PlaybackState.Paused, audio.getState());
        // While the interstitial shows, the audio is paused and the episode screen has not been
        // started.
        assertNull(shadowOf(list).getNextStartedActivity());

        // Dismissing it resumes playback and only then starts the episode screen, which is
        // identified by its class name.
        ShadowDialog.getLatestDialog().dismiss();
        Host.pump();
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(Podcast_1580908139_60170ce19b_Episode.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
