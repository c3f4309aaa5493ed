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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A podcast's job as a person does it: from the launcher's drawer to an episode that plays. */
final class PodcastScreens {
    static final String APP = "com.ixlerel.dev22839.app160638";
    /** The episode audio on the podcast host stand-in. */
    static final String AUDIO = "http://127.0.0.1:8089/podcast_1580908139_60170ce19b/";

    private PodcastScreens() {
    }

    /**
     * Starts the launcher, taps the podcast's drawer entry, checks its episode rows, opens the second
     * row's episode screen and presses play: the audio service plays that episode's uri.
     */
    static void openFromDrawerAndPlay(String podcast, String title, int episodes, String episode, String uri)
            throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(APP);
        Activity launcher = Robolectric.buildActivity(Podcast_1580908139_60170ce19b.class, launch).setup().get();
        Host.pump();
        ListView drawer = (ListView) launcher.findViewById(R.id.drawer_list);
        int entry = Arrays.asList(launcher.getResources().getStringArray(R.array.activity_000_classes))
                .indexOf(APP + "." + podcast);
        assertEquals(title, drawer.getAdapter().getItem(entry));
        drawer.performItemClick(null, entry, 0);

        Activity list = open(launcher);
        assertEquals(APP + "." + podcast, list.getClass().getName());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        assertEquals(episodes, rows.getChildCount());
        View row = rows.getChildAt(1);
        assertEquals(episode, ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        row.performClick();

        Activity screen = open(list);
        assertEquals(APP + "." + podcast + "_Episode", screen.getClass().getName());
        assertEquals(episode, ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        screen.findViewById(R.id.play).performClick();
        Host.pump();
        AudioService audio = Host.service(AudioService.class);
        assertTrue(audio.isPlaying());
        assertEquals(uri, audio.getCurrentItem().uri);
    }

    /** The screen `from` starts next (after the interstitial, when one shows), set up and settled. */
    static Activity open(Activity from) throws Exception {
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
