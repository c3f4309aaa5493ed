package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Base of every screen. A list screen (not a detail activity) gets a navigation drawer listing the
 * screens of getParentClassNamesArray(); a detail screen gets an Up arrow back to its list, the
 * entry its class name starts with (Podcast_X for Podcast_X_Episode).
 */
public abstract class AndromoActivity extends AppCompatActivity {

    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Sets the screen's layout; onCreate calls it before returning.
     */
    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled())
                actionBar.setDisplayHomeAsUpEnabled(drawerToggle != null || isParentReachable());
            else
                actionBar.hide();
        }
    }

    /**
     * A list screen's layout goes into the content frame of the navigation drawer.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (isDetailActivity()) {
            super.setContentView(layoutResID);
            return;
        }
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.navigation_drawer, null);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) drawerLayout.findViewById(R.id.drawer_content));
        super.setContentView(drawerLayout);

        final String[] classNames = getParentClassNamesArray();
        final String[] titles = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++)
            titles[i] = AppBranding.getActivityName(this, i);
        final ListView list = (ListView) findViewById(R.id.drawer_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // The screen already shown stays as it is.
                if (!classNames[position].equals(getClass().getName()))
                    startActivity(new Intent().setClassName(AndromoActivity.this, classNames[position])
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ads load once the screen is shown, on every start.
        handler.post(delayedAdLoad);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(delayedAdLoad);
        super.onStop();
    }

    protected void setToolbarTitle(int resId) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(resId);
        else
            setTitle(resId);
    }

    /**
     * Called after each start, once the screen is shown; subclasses load their banner here.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Toolbar colours from an image swatch; -1 means none, take them from the theme.
     */
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
    }

    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
            return true;
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Back to the list: the one below is kept (SINGLE_TOP), or a new one started.
            startActivity(new Intent().setClassName(this, getParentClassName())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The entry of getParentClassNamesArray() this screen belongs under, or null for a top-level
     * screen.
     */
    String getParentClassName() {
        final String name = getClass().getName();
        for (String parent : getParentClassNamesArray()) {
            if (name.startsWith(parent + "_"))
                return parent;
        }
        return null;
    }

    public static class ActivityHelper {

        /**
         * True when ctx is a screen with a navigation parent to go Up to. The navigation style
         * ("material") does not change it.
         */
        public boolean isReachable(Context ctx, String navStyle) {
            return ctx instanceof AndromoActivity && ((AndromoActivity) ctx).getParentClassName() != null;
        }
    }
}
