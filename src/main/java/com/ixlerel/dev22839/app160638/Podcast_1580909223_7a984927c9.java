package com.ixlerel.dev22839.app160638;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the player buttons and the adapter's callback target
 * for row taps and row context menus, so PlaylistAdapter calls onItemClick and
 * onCreateItemContextMenu here.
 */
public class Podcast_1580909223_7a984927c9 extends AndromoActivity
    implements View.OnClickListener,
               PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so it is shared by every instance of this screen; it gates the download and
     * download-and-play entries of the row context menu.
     */
    private static boolean downloadMenuEnabled = true;

    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart registers
     * only when the field is null, and onStop unregisters and sets it back to null, which stops a
     * second registration after a restart.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;

    //--------------------------------------------------------------------------------
    // Activity state

    private String statusText;
    /**
     * URL of the last live stream whose info lookup failed with one of the two error codes checked
     * in the lookup listener; differsFromLastBad uses it to skip asking that stream again. It is
     * volatile so a write made from the lookup callback is seen by any thread, and it is kept
     * across recreation through the saved state.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays need the PlaylistManager to load or expand the playlist; it
     * decides whether the refresh item appears, whether onRestart reloads and whether onStop
     * saves. It is saved in the instance state so a restore keeps the value worked out earlier.
     */
    private boolean playlistExpandable;
    /**
     * When true, setupList or the audio connection plays track 0 once; onCreate sets it to false,
     * and each use puts it back to false.
     */
    private boolean autoPlayFirst;

    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs only during a configuration
     * change, and cleared again in onPause.
     */
    private boolean retainingInstance = false;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh action from the options menu; it is null until the menu is built and also when the
     * menu drops that item.
     */
    private MenuItem refreshItem;
    /**
     * Records that a refresh spinner was asked for before the menu existed; onCreateOptionsMenu
     * starts the spinner when this is set.
     */
    private boolean startRefreshWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
     * kept across recreation.
     */
    private boolean needRefreshAction;

    /**
     * The list shown on screen. The audio connection may swap it for the service's own instance,
     * and the playlist receiver may swap it for a loaded or expanded one, so code must not hold an
     * older reference across those events.
     */
    private Playlist playlist;

    private CacheSource cacheSource;

    // UI references

    private SeekBar seekBar;
    /**
     * Found from R.id.time_current on first use and cached here.
     */
    private TextView currentTimeView;

    /**
     * Found from R.id.track_title by setTrackTitle on first use; onStop and playTrack set it back
     * to null so the next use looks it up again.
     */
    private TextView titleView;
    /**
     * Updated only when the toolbar callback passes something other than -1.
     */
    private int swatchColor;

    /**
     * -1 means not yet resolved; onCreate fills it from the theme colour, and it is later passed
     * to AppBranding to get the app name used in share text.
     */
    int brandingId = -1;

    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast is reused so that quick repeat-mode taps replace the text on screen instead
     * of queueing one toast per tap.
     */
    private Toast toast = null;
    private int windowColor = -536870913;
    private int statusBarColor = -536870913;
    /**
     * One static helper shared by all instances; isParentReachable passes it this activity and a
     * key string.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    /**
     * Every receiver here is registered through this local manager, so only broadcasts sent inside
     * this app's process reach them.
     */
    private LocalBroadcastManager broadcastManager;

    //--------------------------------------------------------------------------------
    // Overrides

    @Override
    protected boolean isParentReachable() {
        // Asks the shared helper whether the parent screen can be reached, passing the fixed key
        // "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The names of the parent activity classes come from a string-array resource, so changing
        // navigation means editing that resource, not this method.
        return getResources().getStringArray(com.ixlerel.dev22839.app160638.R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same resource string serves as the toolbar title in onCreate.
        return getString(R.string.Podcast_1580909223_7a984927c9_activity_title);
    }
    
    @Override
    protected void setContentView() {
        // audio_main must provide the recycler, contentAdLayout and the other ids this class looks
        // up.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate comes first because it applies the layout through setContentView() and
        // sets up the toolbar that the lookups below depend on.
        super.onCreate(savedInstanceState);

        // The local broadcast manager is taken once here; onStart and onStop register and
        // unregister all receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1580909223_7a984927c9_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        // A plain vertical LinearLayoutManager; saveListState and restoreScrollPosition read and
        // set its first visible position.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means no branding colour has been set yet.
        if (brandingId == -1) {
            brandingId = AppBranding.getThemeColor(this);
        }

        boolean restoredTrackState = false;

        // Restores the track-info dialog fields, status text and refresh flags written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);

            // A non-null item means a track-info lookup was running when the old instance went
            // away.
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(IN_PROGRESS_TRACK_ITEM_KEY);
            restoredTrackState = trackInfoItem != null;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            // If the scroll key is missing, because no info dialog was open at save time, the
            // dialog reopens at the top.
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // Only a saved non-null status text is put back into the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // If a refresh spinner was pending before the menu existed, onCreateOptionsMenu starts
            // it.
            startRefreshWhenReady = savedInstanceState.getBoolean(START_PROGRESS_ON_ACTION_READY_KEY);

            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);

        }

        Intent intent = getIntent();
        if (intent != null) {
            // "AutoPlayTrack" names a track to play on arrival; the default -1 means none.
            // setupList or the audio connection uses it once and then resets it to -1.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // No screen path here asks to play the first track automatically, so the flag starts false
        // every time.
        autoPlayFirst = false;

        // If the PlaylistManager is already loading or expanding, a result is on its way, so a new
        // request would duplicate it; the else branch only restores the flags and spinner.
        if (!Podcast_1580909223_7a984927c9_PlaylistManager.isLoadingOrExpanding(this)) {
            // Whether the playlist needs expanding is worked out from the track types and files
            // arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580909223_7a984927c9_track_types, R.array.Podcast_1580909223_7a984927c9_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, as the oldest saved playlist the
                // load request accepts.
                long maxAgeMillis = 24 * 60 * 60 * 1000L;
                // While a track-info dialog is showing or its lookup was in progress, the load
                // request carries an age limit of 0 in place of a day.
                if (showingTrackInfo  ||  restoredTrackState) {
                    maxAgeMillis = 0L;
                }
                requestPlaylistLoad(maxAgeMillis);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays, with
                // the same id, modes and episode activity that expandPlaylist uses, and shown
                // straight away.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1580909223_7a984927c9/podcast_playlist_7";
                builder = builder.addTracks(this, R.array.Podcast_1580909223_7a984927c9_track_files, R.array.Podcast_1580909223_7a984927c9_track_titles, R.array.Podcast_1580909223_7a984927c9_track_descriptions, R.array.Podcast_1580909223_7a984927c9_track_types);
                builder.advanceMode = Playlist.AdvanceMode.MANUAL;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9_Episode";
                playlist = builder.build();
                setupList();
            }
        } else {
            // Only a fresh start works the expandable flag out again; after a restore the saved
            // values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580909223_7a984927c9_track_types, R.array.Podcast_1580909223_7a984927c9_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If an expansion is running, the refresh spinner is shown; startRefreshing puts it
            // off until the menu exists.
            if (Podcast_1580909223_7a984927c9_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the banner ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // getDefaultDisplay may give null, in which case displayRotation keeps its starting value
        // of -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

    }

    /**
     * Gives "podcast_event": the lowercased "Podcast" plus "_event".
     */
    private static String getEventKey() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference may have changed in the settings screen, so it is read again
        // on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // audioBindRequested is set before bindService so a second onStart before the connection
        // arrives does not bind twice; onStop clears both flags after unbinding.
        if (!audioBound  &&  !audioBindRequested) {
            audioBindRequested = true;
            // START action for AudioService with BIND_AUTO_CREATE, so binding creates the service
            // if it is not running.
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
            // Player type 2 is the value this screen uses wherever it talks to the audio service,
            // together with playerType = 2.
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, so it keeps running after this screen
        // unbinds in onStop. If it is already bound, the cache files are reloaded at once: first
        // the shared audio_cache.dat, then this screen's own cache file merged into it.
        if (!cacheBound  &&  !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else {
            if (cacheBound  &&  cacheService != null) {
                cacheService.switchToFile(AUDIO_CACHE_FILENAME);
                cacheService.loadAndMerge(CACHE_FILENAME);
            }
        }

        // The filter lists the seven AudioCacheService broadcast actions handled in
        // AudioCacheServiceReceiver.
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }

        // The filter lists the five AudioService broadcasts handled in AudioServiceReceiver.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

       // The ringtone service reports success or error through these two actions.
       if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // The filter lists the five PlaylistManager results for this screen; the actions carry
        // this screen's class name, so another screen's playlist manager is not heard.
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists can have changed in the meantime, so only they are
        // re-requested on restart.
        if (playlistExpandable) {

            AdManager.onActivityRestart();

            // EXPANDED starts a new expansion; SAVED reloads the file with the one-day age limit;
            // any other status does nothing.
            PlaylistStatus status = Podcast_1580909223_7a984927c9_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 24 * 60 * 60 * 1000L;
                requestPlaylistLoad(maxAgeMillis);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Saves the scroll position and playback state before the screen may be destroyed, and
        // clears retainingInstance, which onRetainCustomNonConfigurationInstance sets during a
        // configuration change.
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // A delayed ad load repeats the banner request made in onCreate.
        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved on every stop unless the manager is already saving or expanding;
        // the expand request itself asks for a save when it finishes.
        if (playlistExpandable) {
            if (!Podcast_1580909223_7a984927c9_PlaylistManager.isSavingOrExpanding(this)) {
                requestPlaylistSave();
            }
        }

        // Cancels the cache status pass so it does not post a list redraw into a stopped screen.
        if (statusTask != null) {
            statusTask.cancel(true);
            statusTask = null;
        }

        // Unbinds whenever a bind was requested, even if the connection never arrived, matching
        // the bindService in onStart or playTrack.
        if (audioBound  ||  audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }

        // The adapter drops its cache source before cacheService is nulled below, so the list
        // stops reading from an unbound service.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSource((CacheSource)null);
        }

        // The save is requested with the still-bound cacheService reference, so this call must
        // stay ahead of the unbinding block that nulls it.
        AudioCacheService.requestSave(this, cacheService);
        if (cacheBound  ||  cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped so the next use after a restart looks them up again.
        titleView = null;
        seekBar = null;

        // Collapses any refresh spinner; a pending spinner request is cleared as well.
        stopRefreshing();
    }

    @Override
    public void onDestroy() {

        // Cancels any running track-info lookup so its callback does not reach a destroyed
        // activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        trackInfoItem = null;
        // Drops the service reference; the binding itself was already released in onStop.
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Runs only during a configuration change, so the flag marks that this instance is being
        // replaced.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
        // -1 means the toolbar had no swatch colour, so the earlier value is kept.
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The in-progress item is stored as a Parcelable; onCreate treats its presence as an
        // unfinished lookup and uses a zero age limit for the playlist load.
        if (trackInfoItem != null) {
            outState.putParcelable(IN_PROGRESS_TRACK_ITEM_KEY, trackInfoItem);
        }
        // lastBadHtml is stored even when null, so a restored instance also forgets a known-bad
        // stream if none was recorded.
        outState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);

        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset is read from the live view only while the info dialog is showing;
        // otherwise no offset is written and a restore starts at 0.
        if (showingTrackInfo  &&  trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null ) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

        // These three flags let onCreate bring back the refresh menu state without asking the
        // PlaylistManager again.
        outState.putBoolean(START_PROGRESS_ON_ACTION_READY_KEY, startRefreshWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    //--------------------------------------------------------------------------------
    // List handling

    private void expandPlaylist() {

        // Asks the PlaylistManager to rebuild the playlist from the four resource arrays. Its
        // result comes back as PLAYLIST_EXPANDED or as ERROR with ERROR_EXPANDING, and both stop
        // the spinner started at the end.
        Intent intent = new Intent(
            "com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Podcast_1580909223_7a984927c9_PlaylistManager.class
        );

        // Before the request, the manager gets a playlist holding only the id, modes and episode
        // activity; the id matches the one onCreate uses for a non-expandable list.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1580909223_7a984927c9/podcast_playlist_7";
        builder.advanceMode = Playlist.AdvanceMode.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9_Episode";
       
        Playlist playlist = builder.build();
        Podcast_1580909223_7a984927c9_PlaylistManager.setCurrentPlaylist(playlist);

        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580909223_7a984927c9_track_files);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580909223_7a984927c9_track_titles);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580909223_7a984927c9_track_descriptions);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580909223_7a984927c9_track_types);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", FILENAME);
        // The manager is asked to save the expanded playlist to FILENAME, which is why the
        // PLAYLIST_EXPANDED handler sends no save of its own.
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // Shows the refresh spinner, or marks it to be shown once the menu exists.
        startRefreshing();
    }

    private void setupList() {

        // Nothing can be shown before onCreate has found the recycler.
        if (recyclerView == null) {
            return;
        }

        PlaylistAdapter adapter;
        // The adapter is created once with the current playlist and cache service; later calls
        // only swap the playlist, and the cache source when one is bound.
        if (recyclerView.getAdapter() == null) {
            adapter = new PlaylistAdapter(
                this, this, this,
                playlist, cacheService,
                R.layout.podcast_list_row_podcast_1580909223_7a984927c9
            );
            recyclerView.setAdapter(adapter);
        } else {
            adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheSource(cacheService);
                }
            }
        }

        // Scrolls to the row stored by saveListState, so a reloaded list opens where the user left
        // it.
        restoreScrollPosition();

        // Autoplay needs both the playlist and the bound service; if either is missing the audio
        // connection performs it later.
        if (playlist != null  &&  audioService != null) {

            if (autoPlayTrackIndex >= 0) {

                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts only when the service is stopped, or paused on another playlist,
                // so a track that is playing or paused in this playlist is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(autoPlayTrackIndex);
                }

                // The requested index is used up whether or not it played, so a later setupList
                // does not start it again.
                autoPlayTrackIndex = -1;

            } else if (autoPlayFirst) {

                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }
            }
            // The first-track autoplay also happens at most once.
            autoPlayFirst = false;
        }

    }

    @Override
    public final void onItemClick(int position) {

        // A negative position is ignored.
        if (position < 0) {
            return;
        }

        // Opens the episode screen for the tapped row, reusing an existing instance thanks to
        // CLEAR_TOP; the screen receives its playlist through the manager's shared current
        // playlist, not through the intent.
        Intent intent = new Intent(this, Podcast_1580909223_7a984927c9_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);

        Podcast_1580909223_7a984927c9_PlaylistManager.setCurrentPlaylist(playlist);

        // The interstitial ad runs first and the launch action opens the episode screen after it.
        AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));

    }

    /**
     * Plays the track at trackIndex: marks it current, hands this playlist to the service, and
     * starts the play action, resuming from the cached position when one is stored.
     */
    private void playTrack(int trackIndex) {

        // The index is changed on the playlist even if the checks below stop playback, so the
        // current row can move without sound.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem activeItem = null;

        // The item is taken from the adapter; with no item at that index or no bound service,
        // nothing is sent.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            activeItem = adapter.getItem(trackIndex);
        }
        if (activeItem == null  ||  audioService == null) {
            return;
        }

        // The service gets this screen's playlist before the play action, so TRACK_INDEX refers to
        // it.
        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        audioService.setCachingEnabled(true);

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);

        // A stored position of 0 or more becomes the seek target; for example, a stored 90000
        // sends SEEK_TO 90000 and playback resumes 90 seconds in. A negative value means none is
        // stored, so no extra is sent.
        if (cacheService != null) {
            int seekTo = cacheService.getProgress(activeItem.uri);
            if (seekTo >= 0) {
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
            }
        }

        startService(intent);

        // Forces the title view to be looked up again after playback changes.
        titleView = null;

        // Binding with the play intent connects to the same service if the onStart bind was
        // released or never made.
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * Applies the repeat mode to the service and to the playlist, stores it, and shows
     * toastMessage if it is not empty.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // The mode's enum name is stored under "REPEAT_MODE" in a preferences file named after the
        // sound board activity; commit writes it before returning.
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        if (toastMessage != null  &&  toastMessage.length() > 0) {
            if (toastMessage != null  &&  toastMessage.length() > 0) {
                // The toast is made once and its text changed on later calls.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
        
    }

    /**
     * Shuffle mode given to every playlist this screen builds or adopts; it starts as SEQUENTIAL,
     * and with that value set the method returns SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {

        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void restoreScrollPosition() {

        // getPreferences is private to this activity class, and a missing "listIndex" gives 0, the
        // top of the list.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int itemIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(itemIndex);
            }
        }

    }

    private void saveListState() {

        // Before onCreate has made the layout manager there is no position to save.
        if (layoutManager == null) {
            return;
        }

        // If no row is fully visible, for example on an empty list, NO_POSITION comes back and 0
        // is saved instead.
        int startIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (startIndex == RecyclerView.NO_POSITION) {
            startIndex = 0;
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putInt("listIndex", startIndex);

                if (playlist != null) {
                    // The playback state's enum name and the current track index are saved next to
                    // the scroll position.
                    editor.putString("playerState", playlist.playbackState.name());
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }

                // commit writes synchronously, so the values are on disk before onPause returns.
                editor.commit();
            }
        }

    }

    //--------------------------------------------------------------------------------
    // Menus

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the list menu, then keeps or removes the share and refresh items to match this
        // screen's flags.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.ixlerel.dev22839.app160638.R.menu.podcast_list_options_menu, menu);

        // When sharing is on, the share item is pinned to the toolbar with the share icon;
        // otherwise it is removed.
        if (showShareOption) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        refreshItem = null;
        // The refresh item exists only for playlists that can be re-expanded; a spinner asked for
        // before the menu existed starts now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
              if (startRefreshWhenReady) {
                startRefreshing();
            }
        } else {
            menu.removeItem(R.id.refresh);
        }

        // The base-class form with the inflater and a flag finishes the menu setup.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // "Go to current track" is visible only when the service is playing this playlist and the
        // playlist has a current index other than -1.
        MenuItem gotoTrackMenu = menu.findItem(R.id.goto_current_track);
        if (gotoTrackMenu != null) {
            if (playlist != null  &&  audioService != null) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                gotoTrackMenu.setVisible(playingThisPlaylist  &&  trackIndex != -1);
            } else {
                gotoTrackMenu.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        final boolean result;

        switch (id) {

            case R.id.preferences: {

                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                result = true;

                break;
            }

            // Saves the scroll position before the expansion replaces the list, so setupList can
            // restore it.
            case R.id.refresh: {

                saveListState();
                expandPlaylist();

                getEventKey();
                getActivityTitleForAnalytics();

                result = true;

                break;
            }

            case R.id.goto_current_track: {

                // A toast answers when there is nothing to jump to: no playlist or service,
                // another playlist playing, or no current index.
                if (playlist == null  ||  audioService == null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    return true;
                }

                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();

                if (!playingThisPlaylist  ||  trackIndex == -1) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    return true;
                }

                // Opens the episode screen at the current track; the playlist reaches that screen
                // through the manager's shared current playlist.
                Intent intent = new Intent(this, Podcast_1580909223_7a984927c9_Episode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TRACK_INDEX", trackIndex);

                Podcast_1580909223_7a984927c9_PlaylistManager.setCurrentPlaylist(playlist);

                startActivity(intent);

                result = true;
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    // Sends the service's own stop action, whatever it is playing.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            }

            // Each repeat entry returns false when no playlist exists, so the base class gets the
            // item.
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            }

            case R.id.shuffle_mode_on:
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (id == R.id.shuffle_mode_on) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
                result = false;
                break;
            }

            // Share text: while the service is active, the "listening to" line for its now-playing
            // text, skipped if that text is the no-track placeholder, then a space and the current
            // item's URI; for example "Episode 5" and "ep5.mp3" give the formatted line, a space,
            // then "ep5.mp3".
            case R.id.share: {

                String trackInfo = "";

                if (audioService != null  &&  audioService.isActive()) {

                    String title = audioService.getNowPlayingText();
                    if (title != null  &&  title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            trackInfo = getString(R.string.listening_to, title);
                        }
                    }

                    AudioItem activeItem = audioService.getCurrentItem();
                    if (activeItem != null) {
                        String audioUrl = activeItem.uri;

                        if (trackInfo.length() > 0) {
                            trackInfo += " ";
                        }
                        trackInfo += audioUrl;
                    }

                } else {
                    // With no active playback, the playlist's current item, if any, is described
                    // by describeItem.
                    if (playlist != null  &&  playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        trackInfo = describeItem(currentItem);
                    }
                }

                // If nothing produced text, the share falls back to the "listening to" line with
                // the app name.
                if (trackInfo.length() == 0) {
                    trackInfo = getString(R.string.listening_to, AppBranding.getAppName(this, brandingId));
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackInfo);
                startActivity(shareIntent);

                result = true;

                break;
            }

            default: {
                result = false;
                break;
            }

        }

        // A handled item returns true; anything else goes to the base class.
        if (result) {
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private boolean isPlayingThisPlaylist() {
        // True only when both the service and the playlist exist and the service is playing a
        // playlist with the same identity.
        return audioService != null  &&  playlist != null  &&  playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int visibleIndex) {

        // Rows outside the playlist get no menu.
        if (playlist == null  ||  !playlist.isValidIndex(visibleIndex)) {
            return;
        }

        boolean playingThisPlaylist;

        // Each entry below uses visibleIndex as its item id and an action group id;
        // onContextItemSelected decodes both.
        AudioItem item = playlist.getItem(visibleIndex);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Playback and cache entries need the cache service bound; without it only the share entry
        // can appear.
        if (cacheService != null) {

            // First branch: a remote item, not a local file, with no cache entry, so it can be
            // downloaded or streamed.
            if (item != null  &&  item.isRemote()  &&  !item.isLocalFile()  &&  !cacheService.hasEntry(item.uri)) {

                if (downloadMenuEnabled) {

                    CacheItem.CacheState downloadState;
                    // Downloading is offered unless the item is queued, downloading, already
                    // downloaded or playing.
                    boolean itemIsDownloadable = cacheService != null
                        && (downloadState = cacheService.getStatus(item.uri)) != CacheItem.CacheState.QUEUED
                        && downloadState != CacheItem.CacheState.DOWNLOADING
                        && downloadState != CacheItem.CacheState.DOWNLOADED
                        && downloadState != CacheItem.CacheState.PLAYING;
                    if (itemIsDownloadable) {
                        CacheItem.CacheState state = cacheService.getStatus(item.uri);
                        // Download-and-play is left out while the item is streaming, but the plain
                        // download stays.
                        if (state != CacheItem.CacheState.STREAMING) {
                            menu.add(DOWNLOAD_AND_PLAY_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(DOWNLOAD_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_download);
                    }
                }

                String audioUrl = item.uri;
                // Cancel is offered only during an active download.
                boolean isDownloading = cacheService != null  &&  cacheService.getStatus(audioUrl) == CacheItem.CacheState.DOWNLOADING;
                if (isDownloading) {
                    menu.add(CANCEL_DOWNLOAD_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_cancel_download);
                }

                CacheItem.CacheState streamState;
                // Streaming is offered unless the item is already streaming, downloading,
                // downloaded or playing.
                boolean itemIsStreamable = cacheService != null
                    && (streamState = cacheService.getStatus(item.uri)) != CacheItem.CacheState.STREAMING
                    && streamState != CacheItem.CacheState.DOWNLOADING
                    && streamState != CacheItem.CacheState.DOWNLOADED
                    && streamState != CacheItem.CacheState.PLAYING;
                if (itemIsStreamable) {
                    menu.add(STREAM_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_stream);
                }

                // "Playing this playlist" means the service's playlist has the same identity as
                // this one.
                playingThisPlaylist = audioService != null  &&  playlist.isSamePlaylist(audioService.getPlaylist());

                boolean isThisTrackPlaying = playingThisPlaylist  &&  playlist.isCurrentIndex(visibleIndex);
                // Pause appears only for the current track while the service is playing.
                if (isThisTrackPlaying  &&  audioService.isPlaying()) {
                    menu.add(PAUSE_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_pause);
                }

                // Stop is offered for the current track while playing or paused, and rewind too if
                // the position is past 0; for any other track, rewind appears when the cache holds
                // a stored position above 0.
                if (isThisTrackPlaying  &&  (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(STOP_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_stop);
                    int currentSeekPosition = audioService.getPosition();
                    if (currentSeekPosition > 0) {
                        menu.add(REWIND_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                } else {
                    int cachedSeekPosition = cacheService.getProgress(item.uri);
                    if (cachedSeekPosition > 0) {
                        menu.add(REWIND_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                }

            } else {

                //  Already downloaded, or can't download...

                playingThisPlaylist = audioService != null  &&  playlist.isSamePlaylist(audioService.getPlaylist());
                
                // Second branch, for cached, local or undownloadable items: play is offered unless
                // this track is current and the playlist's state is Playing.
                boolean isThisTrackPlaying = playingThisPlaylist  &&  playlist.isCurrentIndex(visibleIndex);
                AudioService.PlaybackState playbackState = playlist.playbackState;
                if (!isThisTrackPlaying  ||  playbackState != AudioService.PlaybackState.Playing) {
                    menu.add(PLAY_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_play);
                }

                if (isThisTrackPlaying) {
                    // Pause covers Playing and Preparing; stop covers every state except Stopped.
                    if (playbackState == AudioService.PlaybackState.Playing  ||  playbackState == AudioService.PlaybackState.Preparing) {
                        menu.add(PAUSE_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_pause);
                    }
                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        menu.add(STOP_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_stop);
                    }
                    // Rewind for the current track depends on the live position; for other tracks
                    // it depends on the cached position.
                    int currentSeekPosition = audioService.getPosition();
                    if (currentSeekPosition > 0) {
                        menu.add(REWIND_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                } else {
                    int cachedSeekPosition = cacheService.getProgress(item.uri);
                    if (cachedSeekPosition > 0) {
                        menu.add(REWIND_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                }

                // Delete is offered only when the cache has an entry for the item.
                if (item != null  &&  cacheService.hasEntry(item.uri)) {
                    menu.add(DELETE_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_delete);
                }

            }

        }

        // Share is added for any valid row while sharing is enabled, whether or not the cache
        // service is bound.
        if (shareEnabled) {
            menu.add(SHARE_GROUP_ID, visibleIndex, Menu.NONE, R.string.audio_context_menu_share);
        }
    
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        AudioItem item;

        // The item id is the track index set in onCreateItemContextMenu; -1 means the item did not
        // come from that menu.
        final int menuId = menuItem.getItemId();
        if (menuId == -1) {
            return super.onContextItemSelected(menuItem);
        }

        final int groupId = menuItem.getGroupId();

        // The group id picks the action; groups this class does not know fall to the base class.
        switch (groupId) {

            case PLAY_GROUP_ID:
            // Play and stream do the same thing here; playTrack uses the cache service to decide
            // on the seek target.
            case STREAM_GROUP_ID: {
                playTrack(menuId);
                getEventKey();
                getActivityTitleForAnalytics();
                break;
            }
            // Remembers the item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual lookup.
            case TRACK_INFO_GROUP_ID: {
                if (playlist == null) {
                    break;
                }
                item = playlist.getItem(menuId);
                if (item != null) {
                    trackInfoItem = item;
                    showDialog(PROGRESS_DIALOG_ID);
                }
                break;
            }

            // Live streams cannot be downloaded, so only on-demand remote items are handled.
            case DOWNLOAD_AND_PLAY_GROUP_ID: {
                if (playlist == null) {
                    break;
                }
                item = playlist.getItem(menuId);
                if (item != null  &&  item.isRemote()) {
                    if (!item.type.isLiveStream()) {
                        // A fresh request code keeps this PendingIntent apart from earlier ones,
                        // since PendingIntents differing only in extras would otherwise be treated
                        // as the same.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, menuId, item.title, requestCode);
                        if (pendingIntent != null) {
                            // When bound, the download is queued directly with the play
                            // PendingIntent; otherwise a DOWNLOAD intent carries the URI, an
                            // autoplay flag and the same PendingIntent to the cache service.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(item.uri, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item.uri);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getEventKey();
                            getActivityTitleForAnalytics();
                        } else {
                            // Without a PendingIntent the download is not started and the user
                            // gets a toast.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case DOWNLOAD_GROUP_ID: {
                if (playlist == null) {
                    break;
                }
                item = playlist.getItem(menuId);
                if (item != null  &&  item.isRemote()) {
                    if (!item.type.isLiveStream()) {
                        // A plain download goes straight to the bound cache service, or through a
                        // DOWNLOAD intent with autoplay off when none is bound.
                        if (cacheService != null) {
                             cacheService.downloadFile(item.uri, false);
                        } else {
                            Intent service = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            service.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item.uri);
                            service.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                            startService(service);
                        }
                    }
                }
                break;
            }

            case CANCEL_DOWNLOAD_GROUP_ID: {
                // Cancelling needs the bound service, since it is not sent by intent.
                if (playlist == null  ||  cacheService == null) {
                    break;
                }
                item = playlist.getItem(menuId);
                if (item != null) {
                    cacheService.cancelDownload(item.uri);
                }
                break;
            }

            case PAUSE_GROUP_ID: {
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing; otherwise nothing is sent.
                if (audioService != null  &&  playlist != null  &&  playlist.isSamePlaylist(audioService.getPlaylist())  &&  playlist.isCurrentIndex(menuId)) {
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            }

            case STOP_GROUP_ID: {
                if (audioService != null  &&  playlist != null  &&  playlist.isSamePlaylist(audioService.getPlaylist())  &&  playlist.isCurrentIndex(menuId)) {
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }

            // Rewinding the current playing track seeks the player to 0 and also clears the cached
            // position; for any other track only the cached position is reset. The list is redrawn
            // only if one of those happened.
            case REWIND_GROUP_ID: {

                if (audioService != null  &&  playlist != null) {

                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    boolean didRewind = false;
                    if (playingThisPlaylist  &&  playlist.isCurrentIndex(menuId)) {
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(menuId), 0);
                        }
                        didRewind = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(menuId), 0);
                            didRewind = true;
                        }
                    }

                    if (didRewind) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case DELETE_GROUP_ID: {

                if (playlist == null) {
                    break;
                }

                item = playlist.getItem(menuId);
                if (item != null) {
                    // Deletes through the bound service, or sends a DELETE intent with the URI
                    // when none is bound.
                    if (cacheService != null) {
                        cacheService.deleteCachedFile(item.uri);
                    } else {
                        Intent service = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        service.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item.uri);
                        startService(service);
                    }
                }
                
                break;
            }

            // Builds share text from the chosen item, or shows a toast when the item or playlist
            // is missing.
            case SHARE_GROUP_ID: {
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        item = playlist.getItem(menuId);
                        if (item != null) {
                            String shareText = describeItem(item);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppBranding.getAppName(this, brandingId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }

            // Ringtone, notification and alarm entries are each gated by a flag that this class
            // sets to false; when enabled, they first need system write-settings access and then
            // the storage permission.
            case RINGTONE_GROUP_ID: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                       setRingtoneWithPermission(RINGTONE_GROUP_ID, menuId);
                    } else {
                        requestSettingsPermission(RINGTONE_GROUP_ID, menuId);
                    }
                }
                break;
            }

            case NOTIFICATION_GROUP_ID: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(NOTIFICATION_GROUP_ID, menuId);
                    } else {
                        requestSettingsPermission(NOTIFICATION_GROUP_ID, menuId);
                    }
                }
                break;
            }

            case ALARM_GROUP_ID: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(ALARM_GROUP_ID, menuId);
                    } else {
                        requestSettingsPermission(ALARM_GROUP_ID, menuId);
                    }
                }
                break;
            }

            default: {
                return super.onContextItemSelected(menuItem);
            }
        }

        // Any group handled above counts as consumed.
        return true;

    }
    
    /**
     * Wraps the play intent in a service PendingIntent under the caller's request code, so the
     * cache service can start playback once the download ends.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
        Intent actionIntent = createPlayIntent(context, playlist, index, title);
        PendingIntent pendingIntent = PendingIntent.getService(
            context, requestCode, actionIntent, 0
        );
        return pendingIntent;
    }

    /**
     * Builds a PLAY intent for AudioService naming the track index, player type 2, the playlist id
     * and this screen's manager action prefix.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {

        Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580909223_7a984927c9_PlaylistManager.getActionPrefix());

        // The title is added only when it is not empty.
        if (title != null  &&  !title.isEmpty()) {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
        }

        // A second PendingIntent, wrapping the manager's load intent for FILENAME, is nested
        // inside the play intent under its own fresh request code.
        Intent actionIntent = Podcast_1580909223_7a984927c9_PlaylistManager.createLoadIntent(context, FILENAME);

        PendingIntent pendingIntent = PendingIntent.getService(
            context, RequestCodes.next(), actionIntent, 0
        );

        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        
        return intent;
    }

    /**
     * Stores the action and index, then makes sure storage write permission is held before setting
     * the sound; the request code is the group id, so onRequestPermissionsResult can map the
     * answer back to the sound type.
     */
    private void setRingtoneWithPermission(int action, int index) {

        pendingAction = action;
        pendingIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When the system says a rationale should be shown, the explanation dialog comes first
            // and its OK button makes the request; cancel or dismiss clears the pending action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int buttonIndex) {
                            switch (buttonIndex) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(
                                        Podcast_1580909223_7a984927c9.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingAction
                                    );
                                    return;
                                }
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    pendingAction = -1;
                                    pendingIndex = -1;
                                    return;
                                }
                                default: {
                                    pendingAction = -1;
                                    pendingIndex = -1;
                                    return;
                                }
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingAction = -1;
                            pendingIndex = -1;
                        }
                    }
                );
                
            } else {
                ActivityCompat.requestPermissions(
                    this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, action
                );
            }

        } else {

            // Group ids map to sound types: ringtone group 1 to type 1, notification group 2 to
            // type 2, alarm group 3 to type 4.
            switch (action) {
                case RINGTONE_GROUP_ID: {
                    setRingtone(index, TYPE_RINGTONE);
                    break;
                }
                case NOTIFICATION_GROUP_ID: {
                    setRingtone(index, TYPE_NOTIFICATION);
                    break;
                }
                case ALARM_GROUP_ID: {
                    setRingtone(index, TYPE_ALARM);
                    break;
                }
            }
            // The pending action is cleared once the sound request has been sent.
            pendingAction = -1;
            pendingIndex = -1;

        }

    }

    private void showPermissionDialog(
        String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {

        // One click listener serves both buttons and tells them apart by the button index it
        // receives; the cancel listener covers back-press or outside taps.
        final android.support.v7.app.AlertDialog.Builder  builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.setNegativeButton(android.R.string.cancel, clickListener);
        builder.setOnCancelListener(cancelListener);
        builder.create().show();
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the group id passed in setRingtoneWithPermission, and the index
        // comes from pendingIndex stored at that time; a denial does nothing here.
        switch (requestCode) {
            case RINGTONE_GROUP_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, TYPE_RINGTONE);
                }
                break;
            }
            case NOTIFICATION_GROUP_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, TYPE_NOTIFICATION);
                }
                break;
            }
            case ALARM_GROUP_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // The pending action is cleared for every result, including codes passed to the base
        // class.
        pendingAction = -1;
        pendingIndex = -1;

    }

    /**
     * Explains why write-settings access is needed, then opens the system screen for this package;
     * the answer comes back in onActivityResult under WRITE_SETTINGS_RESULT_CODE.
     */
    private void requestSettingsPermission(int action, int index) {

        pendingAction = action;
        pendingIndex = index;

        showPermissionDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int buttonIndex) {
                    switch (buttonIndex) {

                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
                            startActivityForResult(intent, WRITE_SETTINGS_RESULT_CODE);
                            return;
                        }
                        case DialogInterface.BUTTON_NEGATIVE: {
                            pendingAction = -1;
                            pendingIndex = -1;
                            return;
                        }
                        default: {
                            pendingAction = -1;
                            pendingIndex = -1;
                            return;
                        }
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingAction = -1;
                    pendingIndex = -1;
                }
            }
        );

    }

    private boolean canWriteSettings() {
        // Below Android M write-settings access is granted at install time, so true is returned
        // there.
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    //--------------------------------------------------------------------------------
    // Dialogs

    private static final int INFO_DIALOG_ID = 2;
    /**
     * Managed dialog ids, separate from the menu group ids.
     */
    private static final int PROGRESS_DIALOG_ID = 3;

    /**
     * -1 in either field means no sound action is waiting on a permission.
     */
    private int pendingAction = -1;
    private int pendingIndex = -1;

    /**
     * Inflated in onCreateDialog; onPrepareDialog and onSaveInstanceState read it.
     */
    private View trackInfoView;

    int trackInfoScrollY;

    /**
     * Texts for the info dialog; a null or empty value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose details are being fetched; non-null from the moment the progress dialog is asked
     * for until the lookup result arrives or is cancelled.
     */
    AudioItem trackInfoItem;

    /**
     * Running lookup task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    LoadTask loadTask;

    /**
     * True while the info dialog should be on screen; the OK button and cancel clear it.
     */
    boolean showingTrackInfo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Back from the system settings screen: retry the stored action if access is now granted
        // and one is waiting, otherwise forget it.
        if (requestCode == WRITE_SETTINGS_RESULT_CODE) {
            if (canWriteSettings()) {
                if (pendingAction != -1  &&  pendingIndex != -1) {
                    setRingtoneWithPermission(pendingAction, pendingIndex);
                }
            } else {
                pendingAction = -1;
                pendingIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Takes the stream lookup result and shows it on the main thread through the handler, clearing
     * the lookup state first.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo result) {

        loadTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_DIALOG_ID);

                    // An empty StreamInfo, used for known-bad streams, gives just the item title
                    // and no server section.
                    if (result != null  &&  result != StreamInfo.empty()) {

                        String separator = System.getProperty("line.separator");

                        // A song title is put below the item title after a blank line; for example
                        // "Live Radio" and "Tune" give "Live Radio", the separator twice, then
                        // "Tune".
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator + separator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Any non-zero status counts as online; the server section lists status,
                        // current and unique listeners, peak, maximum and bitrate on separate
                        // lines.
                        String status = result.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        String currentListeners = getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        String peakListeners = getString(R.string.metadata_peak_listeners, result.peakListeners);
                        String maxListeners = getString(R.string.metadata_max_listeners, result.maxListeners);
                        String bitrate = getString(R.string.metadata_bitrate, result.bitrate);

                        trackInfoShoutcast = status + separator + currentListeners + separator +
                            peakListeners + separator + maxListeners + separator + bitrate;

                    } else {

                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";

                    }

                    // Streams have no artist, album or year, so those sections are emptied and
                    // therefore hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;

                    // The flag must be set before showDialog, because onPrepareDialog fills the
                    // view only when it is true.
                    showingTrackInfo = true;
                    showDialog(INFO_DIALOG_ID);

                    differsFromLastBad(item.uri);

                }
            });
        }
    }

    private boolean differsFromLastBad(String html) {
        // A null URL gives false; any other URL passes unless it equals the remembered failed one.
        return html != null  &&  !html.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        android.support.v7.app.AlertDialog.Builder builder;

        switch (id) {

            case INFO_DIALOG_ID: {
                // The view is kept in a field so onPrepareDialog can fill it each time the dialog
                // is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag on OK or cancel stops a restored instance from
                        // reopening the dialog.
                        showingTrackInfo = false;
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });

                dialog = builder.create();
                break;
            }

            case PROGRESS_DIALOG_ID: {
                // Indeterminate progress dialog; the lookup itself starts in onPrepareDialog, not
                // here.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the lookup and removes the dialog, so the next request
                        // builds a fresh one.
                        if (loadTask != null) {
                            loadTask.cancel(true);
                            loadTask = null;
                            trackInfoItem = null;
                            removeDialog(PROGRESS_DIALOG_ID);
                        }
                    }
                });
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }

        }

        return dialog;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {

            case INFO_DIALOG_ID: {

                // Sections are filled only while the dialog is meant to be showing and its view
                // exists.
                if (showingTrackInfo) {

                    if (trackInfoView == null) {
                        return;
                    }

                    TextView textView;

                    textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows the "no title" string instead.
                        if (trackInfoTitle != null  &&  trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading;
                    View lineView;

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);

                    // Artist, album, year, server info and description each follow the same rule:
                    // heading, divider and text are visible only when their string is non-empty,
                    // and are removed from layout otherwise.
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null  &&  trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);

                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null  &&  trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);

                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null  &&  trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);

                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null  &&  trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);

                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null  &&  trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The saved scroll offset is applied in a posted runnable, so it runs
                            // after the new text has been laid out and the scroll range is known.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }

                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                }
                break;
            }

            case PROGRESS_DIALOG_ID: {

                // The lookup starts here each time the progress dialog is shown, using the item
                // set by the track-info menu action.
                final AudioItem item = trackInfoItem;

                if (item != null) {

                    // For a live stream a stream-info query runs unless the URL is the remembered
                    // bad one, in which case the dialog opens at once with empty info.
                    if (item.type.isLiveStream()) {

                        if (differsFromLastBad(item.uri)) {

                            trackInfoItem = item;

                            StreamInfoTask.ListListener streamFinished = new StreamInfoTask.ListListener() {
                                @Override
                                public void onStreamInfo(final StreamInfo result) {
                                    showTrackInfo(item, result);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // Only these two codes record the URL as bad; other errors
                                    // leave it free to be asked again.
                                    if (code == -3 || code == -1)
                                        lastBadHtml = url;
                                }
                            };

                            StreamInfoTask streamInfoTask = new StreamInfoTask(streamFinished);
                            loadTask = streamInfoTask;
                            streamInfoTask.execute(new String[] { item.uri });

                        } else {

                            showTrackInfo(item, StreamInfo.empty());

                        }
                    } else {

                        trackInfoItem = item;

                        // The callback for non-live items fills artist, album and year on the main
                        // thread and opens the info dialog.
                        TrackInfoCallback loadFinished = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(final TrackInfo result) {
                                loadTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(PROGRESS_DIALOG_ID);
                                            trackInfoTitle = item.title;
                                            trackInfoArtist = result.artist;
                                            trackInfoAlbum = result.album;
                                            trackInfoYear = result.year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(INFO_DIALOG_ID);
                                        }
                                    });
                                }
                            }
                        };

                        // Asset tracks are opened from the app's assets, prefixed by the playlist
                        // folder when it is set: folder "audio" and uri "ep1.mp3" give
                        // "audio/ep1.mp3".
                        if (item.isAsset()) {
                            AssetLoadTask assetTask = new AssetLoadTask(loadFinished);
                            loadTask = assetTask;
                            try {
                                String url = item.uri;
                                String folder = playlist.folder;
                                String fileName = url;
                                if (folder != null  &&  !"".equals(folder)) {
                                    fileName = folder + "/" + url;
                                }
                                assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
                            } catch (IOException ioe) {
                                // A missing asset clears the lookup state and, on the main thread,
                                // closes the progress dialog with a toast.
                                ioe.printStackTrace();
                                loadTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(PROGRESS_DIALOG_ID);
                                            Toast.makeText(Podcast_1580909223_7a984927c9.this, R.string.error_finding_file_to_load, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    return;
                                }
                            }
                        } else {
                            // Remote, non-live tracks are read from their URI by RemoteInfoTask.
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(loadFinished);
                            loadTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[] { item.uri });
                        }
                    
                    }

                } else {
                    // With no item to look up, the progress dialog is closed with an error toast.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(PROGRESS_DIALOG_ID);
                                Toast.makeText(Podcast_1580909223_7a984927c9.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                break;
            }

        }

    }

    //--------------------------------------------------------------------------------
    // Constants

    private static final String FILENAME = "Podcast_1580909223_7a984927c9_playlist.json";

    /**
     * Per-screen cache file, merged into the shared AUDIO_CACHE_FILENAME whenever the cache
     * service is bound or started again; FILENAME is the saved playlist used by load, save and
     * expand requests.
     */
    private static final String CACHE_FILENAME = "Podcast_1580909223_7a984927c9_cache.dat";

    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";

    private static final String STATUS_TEXT_KEY = "StatusText";

    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";

    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

    /**
     * Bundle key for the item whose lookup was in progress.
     */
    private static final String IN_PROGRESS_TRACK_ITEM_KEY = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
 
    private static final String START_PROGRESS_ON_ACTION_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * Context-menu group ids 11 to 19 stay apart from 1 to 6, because 1 to 3 also serve as
     * permission request codes.
     */
    private static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;
    private static final int DOWNLOAD_GROUP_ID = 12;
    private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int STREAM_GROUP_ID = 14;
    private static final int PLAY_GROUP_ID = 15;
    private static final int PAUSE_GROUP_ID = 16;
    private static final int STOP_GROUP_ID = 17;
    private static final int REWIND_GROUP_ID = 18;
    private static final int DELETE_GROUP_ID = 19;

    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_GROUP_ID = 2;
    private static final int ALARM_GROUP_ID = 3;

    private static final int SHARE_GROUP_ID = 4;
    private static final int TRACK_INFO_GROUP_ID = 6;

    // Sound types passed to SetRingtoneService
    private static final int TYPE_RINGTONE = 1;
    /**
     * Sound types sent to SetRingtoneService; getTypeName accepts only these three.
     */
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_ALARM = 4;

    /**
     * Request code for the system write-settings screen, checked in onActivityResult.
     */
    private static final int WRITE_SETTINGS_RESULT_CODE = 50;

    /**
     * Created on the thread that builds the activity, the main thread, so posted runnables can
     * touch views.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;

    /**
     * Gates for the ringtone, notification and alarm menu actions; share and the toolbar share
     * item have flags of their own.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    private boolean showShareOption = true;

    //--------------------------------------------------------------------------------
    // Cache / Audio management

    private AudioCacheService cacheService;
    /**
     * Binding flags: Bound becomes true on connection; BindRequested is set before bindService,
     * and both are cleared on unbind.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;

    private AudioService audioService;
    private boolean audioBound = false;
    private boolean audioBindRequested = false;

    /**
     * Track to play once the service and playlist are ready; -1 means none.
     */
    private int autoPlayTrackIndex = -1;

    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service comes from the binder's reference; audioBound is set regardless of the
            // result.
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)(binder.serviceRef.get());
            audioBound = true;

            if (playlist != null  &&  audioService != null) {

                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service is given this playlist; if it already plays one with the same
                // identity, the screen adopts the service's instance so the rows show its current
                // index and state.
                if (servicePlaylist == null  ||  servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {

                        playlist = servicePlaylist;

                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);

                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // A connection can change what is playing, so the cache status pass starts over.
                if (statusTask != null) {
                    statusTask.cancel(true);
                }
                statusTask = new CacheStatusTask();
                if (statusTask != null) {
                    statusTask.execute();
                }

                if (autoPlayTrackIndex >= 0) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Autoplay runs only on a stopped service or one paused on another playlist,
                    // then is used up; the first-track request plays without that check.
                    if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }

            }

            // Rebuilds the menu so "go to current track" reflects the service.
            supportInvalidateOptionsMenu();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService is kept until onDestroy.
            audioBound = false;
        }

    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            cacheService = (AudioCacheService)(binder.serviceRef.get());
            cacheBound = true;

            // The shared cache file is loaded first and this screen's file merged into it, the
            // same order onStart uses when already bound.
            cacheService.switchToFile(AUDIO_CACHE_FILENAME);
            cacheService.loadAndMerge(CACHE_FILENAME);

            // Turns on caching only when the service is playing this playlist.
            if (audioService != null  &&  playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setCachingEnabled(true);
                }
            }

            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                // The adapter starts reading download state from the service, and a fresh status
                // pass corrects any stale records.
                adapter.setCacheSource(cacheService);
            }

            if (statusTask != null) {
                statusTask.cancel(true);
            }
            statusTask = new CacheStatusTask();
            if (statusTask != null) {
                statusTask.execute();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // The adapter stops reading from the lost service; cacheService itself is left as it
            // is.
            cacheSource = null;
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource((CacheSource)null);
            }
        }
        
    };

    //--------------------------------------------------------------------------------
    // Status

    private CacheStatusTask statusTask;

    /**
     * Each tick flips the time view between visible and invisible, making it blink.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    private boolean blinkVisible = false;

    //--------------------------------------------------------------------------------
    // User interface

    private Runnable progressUpdater = new Runnable() {

        // Updates the seek bar and time text from the service position and runs again after 1000
        // ms while the service is playing; it does nothing without a service or seek bar.
        @Override
        public void run() {

            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 puts -1 on the seek bar and shows "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(TimeFormatter.formatMillis(position));
                        }
                    } else {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }

        }
    };

    //--------------------------------------------------------------------------------
    // Helpers

    @Override
    public void onClick(View view) {

        // The view id picks the player control pressed.
        if (view == null) {
            return;
        }

        int viewId = view.getId();

        if (viewId == R.id.play) {

            // Play hands this playlist to the service and plays its current index, or 0 with no
            // playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = 0;
                if (playlist != null) {
                    trackIndex = playlist.getCurrentIndex();
                }
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                startService(intent);

                getEventKey();
                getActivityTitleForAnalytics();

            }

        } else if (viewId == R.id.pause) {

            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }

        } else if (viewId == R.id.stop) {

            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }

        } else if (viewId == R.id.prev) {

            // Previous and next go through the service when it plays this playlist; otherwise only
            // the playlist's current index moves and the list is redrawn, with no sound.
            if (isPlayingThisPlaylist()) {

                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);

            } else {

                if (playlist != null) {

                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            }

        } else if (viewId == R.id.next) {

            if (isPlayingThisPlaylist()) {

                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);

            } else {

                if (playlist != null) {

                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            }

        } else if (viewId == R.id.indicator_shuffle) {

            // Shuffle: the mode from getShuffleMode is flipped and the matching message string is
            // chosen.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }

            String message = "";
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                message = getString(R.string.audio_shuffle_is_off);
            } else {
                message = getString(R.string.audio_shuffle_is_on);
            }

        } else if (viewId == R.id.indicator_repeat) {

            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, saving and
            // announcing each step; a missing playlist or mode counts as OFF.
            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            if (playlist != null  &&  playlist.repeatMode != null) {
                repeatMode = playlist.repeatMode;
            }

            String message = "";

            switch (repeatMode) {

                case OFF: {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    message = getString(R.string.repeating_current_song);
                    setRepeatMode(repeatMode, message);
                    break;
                }

                case ONE_TRACK: {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    message = getString(R.string.repeating_all_songs);
                    setRepeatMode(repeatMode, message);
                    break;
                }

                case ALL_TRACKS: {
                    repeatMode = Playlist.RepeatMode.OFF;
                    message = getString(R.string.repeat_is_off);
                    setRepeatMode(repeatMode, message);
                    break;
                }

                default: {
                    break;
                }
            }

        }

    }

    /**
     * Expands the refresh item's action view as a spinner, or records the request so
     * onCreateOptionsMenu expands it once the item exists.
     */
    private void startRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startRefreshWhenReady = false;
        } else {
            startRefreshWhenReady = true;
        }
    }

    /**
     * Collapses the spinner if present and drops any pending request.
     */
    private void stopRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startRefreshWhenReady = false;
    }

    private void requestPlaylistLoad(long ageMillis) {

        // Asks the manager to load FILENAME if it is no older than ageMillis; the answer comes as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an expansion.
        Intent intent = new Intent(
            "com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.action.LOAD",
            null,
            this,
            Podcast_1580909223_7a984927c9_PlaylistManager.class
        );

        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);
        startService(intent);

    }

    private void requestPlaylistSave() {

        Intent intent = new Intent(
            "com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.action.SAVE",
            null,
            this,
            Podcast_1580909223_7a984927c9_PlaylistManager.class
        );

        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", FILENAME);
        // The manager saves whatever is set as its current playlist, so this screen's playlist is
        // set before the SAVE request.
        Podcast_1580909223_7a984927c9_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);

    }

    private void setTrackTitle(String text) {

        // The text is remembered so onSaveInstanceState keeps it and onCreate shows it again.
        statusText = text;

        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(text);
        }

    }

    private void setRingtone(int index, int type) {

        // Checks run in order: external storage mounted, playlist present, valid index, not a live
        // stream, and a phone radio for the ringtone type only. Each failure shows its own toast.
        if (!isExternalStorageMounted()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                Toast.LENGTH_LONG
            ).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        boolean isPhoneTypeActive = isPhoneTypeActive();
        if (!isPhoneTypeActive  &&  type == TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // SetRingtoneService gets the item, the playlist folder and the sound type, and reports
        // back through the broadcasts SetRingtoneReceiver listens for.
        Intent  service = new Intent(this, SetRingtoneService.class);
        service.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
        service.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        service.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);

        startService(service);

    }

    private String getTypeName(int type) {
        switch (type) {
            case TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            default:
                // Any other value throws; for example 3 gives "Invalid type: 3".
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
    }

    private static boolean isExternalStorageMounted() {
        // Only the fully mounted read-write state counts.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Builds the "listening to" share text: title (artist, album, date) followed by the audio URI
    private String describeItem(AudioItem item) {
        // Example: title "Ep 1", artist "Host", no album and a date give "Ep 1 (Host, <formatted
        // date>) " plus the URI; artist, album and date are each left out when empty. With no
        // title only the URI is used, and with neither the text is empty. The result is always
        // wrapped in the listening_to string.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null  &&  title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                boolean hasArtist = artist != null  &&  artist.length() > 0;
                boolean hasAlbum = album != null  &&  album.length() > 0;
                boolean hasDate = date != null  &&  date.length() > 0;
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasDate) {
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        details = details + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = details + ")";
                }
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                String uri = item.uri;
                if (uri != null  &&  uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    private static boolean cacheFileExists(AudioCacheService cacheService, String fileName) {
        // True only with a bound service, a non-empty file name, and an existing file at the path
        // the service gives for that name.
        return cacheService != null  &&  fileName != null  &&  fileName.length() > 0
            &&  new File(cacheService.getFilePath(fileName)).exists();
    }

    // Hands the loaded playlist to the audio service, keeping its current track when the service plays the same list
    private void syncWithService(Playlist loadedPlaylist) {
        if (audioService != null  &&  loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist.prepare() runs before the two playlists are compared.
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playing a playlist with another identity is left untouched: the
                    // method returns before handing anything over.
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // If the service's index no longer points at its current item, the item is
                    // searched for in the loaded playlist, first as an item and then by URI. For
                    // example, a current item that has moved to row 5 gives index 5; if it is not
                    // found the index stays unchanged.
                    if (currentIndex == -1  ||
                        !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            currentIndex = loadedPlaylist.indexOf(activeItem);
                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOfUri(activeItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The loaded playlist takes on the service's playback state, so the rows show what
                // is really playing.
                loadedPlaylist.playbackState = audioService.getState();
            }
            // The service then plays from the loaded instance.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    //--------------------------------------------------------------------------------
    // Async Tasks

    final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Each pass is a new instance; callers cancel the old task before starting another.
         */
        public CacheStatusTask() {}

        /**
         * Runs on a background thread and brings the cache service's per-uri records in line with
         * the files on disk, external-storage availability and what the audio service is doing.
         * It returns true only if a record changed, so the list is redrawn only then.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            // Read once, so the pass keeps its reference when onStop clears the field.
            final AudioCacheService cacheService = Podcast_1580909223_7a984927c9.this.cacheService;
            // No playlist or no cache service means nothing to check, and false comes back.
            boolean changed = false;

            if (playlist == null  ||  cacheService == null) {
                if (playlist != null) {
                    AudioCacheService service = cacheService;
                }
                return changed;
            }

            // Read once per pass, so every item in the loop is judged against the same storage
            // state.
            boolean cacheAccessAllowed = NetworkState.isExternalStorageAvailable();
            // Automatic downloads are allowed or not for the whole pass, read once like the
            // storage state above.
            boolean automaticDownloadsAllowed = NetworkState.isDownloadAllowed();

            if (audioService != null) {

                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // When the service plays another playlist, an empty item stands in, so no row of
                // this list is treated as the active one.
                AudioItem activeItem = AudioItem.empty();
                if (playingThisPlaylist) {
                    activeItem = audioService.getCurrentItem();
                }

                int len = playlist.size();
                for (int i = 0; i < len; i++) {
                    // Cancellation is checked before every item, so onStop can end a long pass
                    // early.
                    if (isCancelled()) {
                        return changed;
                    }
                    AudioItem item = playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String audioSource = item.uri;
                    boolean sameSource = item.isSameAs(activeItem);

                    if (cacheService.isCached(audioSource)) {
                        CacheItem cacheItem = cacheService.getItem(audioSource);

                        // A record marked downloaded whose file is missing, or whose storage
                        // cannot be reached, loses the downloaded flag.
                        if (cacheItem.downloaded) {

                            if (!(cacheAccessAllowed  &&  cacheFileExists(cacheService, cacheItem.fileName))) {
                                cacheService.setFlag(audioSource, false);
                                changed = true;
                            }

                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                            // A DOWNLOADED state without the flag gets the flag if the file
                            // exists, or is reset to NONE; either way the row counts as changed.
                            if (cacheAccessAllowed  &&  cacheFileExists(cacheService, cacheItem.fileName)) {
                                cacheService.setFlag(audioSource, true);
                            } else {
                                cacheService.setStatus(audioSource, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }

                        CacheItem.CacheState cacheState = cacheItem.state;

                        // Queued items start downloading when automatic downloads are allowed,
                        // provided they are remote and not live streams.
                        if (automaticDownloadsAllowed && cacheState == CacheItem.CacheState.QUEUED) {
                            if (item.isRemote() && !item.type.isLiveStream()) {
                                cacheService.downloadFile(item.uri, false);
                            }
                        } else {
                            if (cacheState == CacheItem.CacheState.PLAYING  ||  cacheState == CacheItem.CacheState.STREAMING) {
                                if (!playingThisPlaylist  ||  !sameSource) {
                                    //  Is PLAYING or STREAMING but not according to the playlist or audio service
                                    cacheService.setStatus(audioSource, CacheItem.CacheState.STOPPED);
                                    // A record claiming PLAYING or STREAMING for a track the
                                    // service is not playing is set to STOPPED.
                                    changed = true;
                                }
                            }
                        }
                    }

                    // The active track's record follows the service: STREAMING or PLAYING while
                    // playing, PAUSED while paused; in any other state it is left alone.
                    if (playingThisPlaylist  &&  sameSource) {
                        if (audioService.isPlaying()) {
                            if (audioService.isStreaming()) {
                                cacheService.setStatus(audioSource, CacheItem.CacheState.STREAMING);
                            } else {
                                cacheService.setStatus(audioSource, CacheItem.CacheState.PLAYING);
                            }
                        } else if (audioService.isPaused()) {
                            cacheService.setStatus(audioSource, CacheItem.CacheState.PAUSED);
                        } else {
                            continue;
                        }
                        changed = true;
                    }

                }

            } else {

                // Without a service, only the downloaded flag and DOWNLOADED state are reconciled
                // with the files on disk; playback states are left unchanged.
                int len = playlist.size();
                for (int i = 0; i < len; i++) {
                    if (isCancelled()) {
                        return changed;
                    }
                    AudioItem item = playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String audioSource = item.uri;
                    if (cacheService.isCached(audioSource)) {
                        CacheItem cacheItem = cacheService.getItem(audioSource);

                        if (cacheItem.downloaded) {
                            if (!(cacheAccessAllowed  &&  cacheFileExists(cacheService, cacheItem.fileName))) {
                                cacheService.setFlag(audioSource, false);
                            } else {
                                continue;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            if (cacheAccessAllowed  &&  cacheFileExists(cacheService, cacheItem.fileName)) {
                                cacheService.setFlag(audioSource, true);
                            } else {
                                cacheService.setStatus(audioSource, CacheItem.CacheState.NONE);
                            }
                        } else {
                            continue;
                        }
                        changed = true;
                    }

                }

            }

            return changed;

        }

        @Override
        protected void onCancelled() {}

        @Override
        protected void onPostExecute(Boolean changed) {
            // The list is redrawn only for a pass that finished uncancelled and changed something.
            if (!isCancelled()) {
                if (changed) {
                    if (recyclerView != null) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();

                        }
                    }
                }
            }
        }

    }

    //--------------------------------------------------------------------------------
    // Receivers

    private boolean isPhoneTypeActive() {
        // "phone" is the telephony service name. A missing manager counts as having a phone; a
        // device with PHONE_TYPE_NONE cannot take a ringtone.
        String type = "phone";
        TelephonyManager manager = (TelephonyManager)getSystemService(type);
        if (manager == null) {
            return true;
        }
        boolean isPhoneTypeActive = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return isPhoneTypeActive;
    }

    /**
     * Both results from SetRingtoneService are accepted, and neither changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action)) {}
        }

    };

    /**
     * Handles cache service broadcasts: redraws on status changes, announces deletions of this
     * playlist's files, restarts the status pass when a cache file loads, and shows error text.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)  ||
                       "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                // The URI of a downloaded or already-cached file is looked up in this playlist.
                String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileName != null  &&  fileName.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fileName);
                    }
                }

            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {

                String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileName != null  &&  fileName.length() > 0) {
                    // A deletion is announced only for a URI that belongs to this playlist.
                    if (playlist != null  &&  playlist.indexOfUri(fileName) != -1) {
                         Toast.makeText(Podcast_1580909223_7a984927c9.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }

            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {

                // Only loads of the shared cache file or this screen's cache file trigger a new
                // status pass and a redraw.
                String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (filename != null  &&
                    (filename.equals(AUDIO_CACHE_FILENAME)  ||  filename.equals(CACHE_FILENAME))) {

                    if (statusTask != null) {
                        statusTask.cancel(true);
                    }
                    statusTask = new CacheStatusTask();
                    if (statusTask != null) {
                        statusTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                // A non-empty error message is shown as a long toast.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (errorMessage != null  &&  errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1580909223_7a984927c9.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }

        }

    };

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Broadcasts about another playlist are ignored.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {

                intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);

                // Any state change redraws the rows, since they show per-track play state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {

                // The position extra defaults to 0; the seek bar and time text update only when a
                // seek bar is set.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(TimeFormatter.formatMillis(position));
                    }
                }

            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {

                // An error text replaces the track title and is kept as the status text.
                String errorText = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");

                if (errorText != null) {
                    setTrackTitle(errorText);
                }

            }

        }

    }

    /**
     * Handles PlaylistManager results: a loaded or expanded playlist becomes this screen's list, a
     * missing file starts an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Worked out before the playlist is replaced: true when the service has no
                // playlist or one with this playlist's identity.
                boolean playingThisPlaylist = audioService != null  &&
                                              (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The loaded list is read from the manager's shared current playlist; repeat is
                // reset to OFF and shuffle taken from getShuffleMode.
                Playlist loadedPlaylist = Podcast_1580909223_7a984927c9_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The service is synced first, so setupList shows the service's current track
                    // and state.
                    syncWithService(playlist);

                    setupList();

                    // The loaded playlist is written back to FILENAME through a SAVE request.
                    requestPlaylistSave();

                    // If the service had this playlist or none, it now plays the new instance.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();

                } 

            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No usable saved file, so the playlist is rebuilt from the resource arrays.
                expandPlaylist();

            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same adoption steps as for a loaded playlist, without a save, since the expand
                // request asked the manager to save when done.
                boolean playingThisPlaylist = audioService != null  &&
                                              (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expandedPlaylist = Podcast_1580909223_7a984927c9_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncWithService(playlist);

                    setupList();

                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();

                }

                // The spinner stops even if the manager had no playlist to give.
                stopRefreshing();
                
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.broadcast.ERROR".equals(action)) {

                String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
                if (status != null) {

                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {

                        case ERROR_LOADING: {
                            break;
                        }
                        // Only an expansion error stops the spinner; load and save errors change
                        // nothing on screen.
                        case ERROR_EXPANDING: {
                            stopRefreshing();
                            break;
                        }
                        case ERROR_SAVING: {
                            break;
                        }
                        default: {
                            break;
                        }

                    }

                }

            }

        }

    }

}
