package com.ixlerel.dev22839.app160638;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: starts the app under Robolectric from its launcher (or
 * the podcast screen named by -Dpodcast=Podcast_num_hex), does the host's part (Host), serves
 * stubs/podcast-host on 127.0.0.1:8089 and prints what the screen shows. Its name matches none of
 * surefire's test patterns, so the normal test run leaves it out; it runs when named:
 *
 *     mvn -q -B test -Dtest=AppStart [-Dpodcast=Podcast_1580908139_60170ce19b]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String PKG = "com.ixlerel.dev22839.app160638";

    @Test
    public void start() throws Exception {
        Host.init();
        PodcastHostServer.start();
        final String podcast = System.getProperty("podcast", "");
        final String screenClass = podcast.isEmpty() ? launcher() : PKG + "." + podcast;
        final AppCompatActivity screen = (AppCompatActivity) Robolectric
                .buildActivity(Class.forName(screenClass).asSubclass(Activity.class)).setup().get();
        // The screen loads or expands its playlist through its manager; run until that is done.
        final Method busy = Class.forName(screenClass + "_PlaylistManager")
                .getDeclaredMethod("isLoadingOrExpanding", ContextWrapper.class);
        busy.setAccessible(true);
        for (int i = 0; i < 100; i++) {
            Host.pump();
            if (!(Boolean) busy.invoke(null, screen))
                break;
            Thread.sleep(50);
        }
        print(screen);
    }

    private static String launcher() {
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        return RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
    }

    private static void print(AppCompatActivity screen) {
        final StringBuilder out = new StringBuilder("\n");
        out.append("Screen: ").append(screen.getSupportActionBar().getTitle()).append('\n');
        final ListView drawer = (ListView) screen.findViewById(R.id.drawer_list);
        if (drawer != null) {
            out.append("Drawer:\n");
            final ListAdapter entries = drawer.getAdapter();
            for (int i = 0; i < entries.getCount(); i++)
                out.append("  ").append(entries.getItem(i)).append('\n');
        }
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recycler);
        out.append("Episodes:\n");
        if (rows != null) {
            // Lay the list out at phone width and full height, so every row has its view.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rows.layout(0, 0, 1080, rows.getMeasuredHeight());
            for (int i = 0; i < rows.getChildCount(); i++)
                out.append("  ").append(String.join(" | ", texts(rows.getChildAt(i), new ArrayList<String>()))).append('\n');
        }
        System.out.println(out);
    }

    /** The visible, non-empty texts of a row, in layout order. */
    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE)
            return into;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }
}
