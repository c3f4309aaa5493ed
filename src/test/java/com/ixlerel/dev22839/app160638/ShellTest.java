package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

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
        @Override public String[] getParentClassNamesArray() { return new String[] { Screen.class.getName() }; }
        @Override protected boolean isDetailActivity() { return true; }
    }

    @Test
    public void drawerListsTheScreensAndATapOpensOne() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ListView drawer = (ListView) screen.findViewById(R.id.drawer_list);
        assertEquals(1, drawer.getAdapter().getCount());
        assertEquals("Podcast 1", drawer.getAdapter().getItem(0));

        drawer.performItemClick(null, 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void upFromAnEpisodeReturnsToItsList() {
        Screen_Episode episode = Robolectric.buildActivity(Screen_Episode.class).setup().get();
        assertNull(episode.findViewById(R.id.drawer_list));
        MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(episode.onOptionsItemSelected(home));
        assertEquals(Screen.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
        assertTrue(episode.isFinishing());
    }
}
