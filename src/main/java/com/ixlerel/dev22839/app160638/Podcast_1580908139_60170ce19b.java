/*
 * Shows a podcast episode list in a RecyclerView and controls two bound services: a player service
 * that plays tracks and a cache service that downloads tracks and keeps their state. onCreate
 * either builds the list directly from resource arrays or asks the playlist manager service to
 * load or expand it. onStart binds both services and registers four local broadcast receivers, and
 * onStop saves state, unbinds and unregisters them. Receivers and service connections write into
 * the shared playlist field and redraw the adapter, while CacheStatusTask checks cache entries
 * against files on disk and against player state off the main thread. Menu, context menu and
 * button handlers turn user choices into intents for the player, cache, ringtone and playlist
 * manager services.
 */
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
import android.media.RingtoneManager;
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
 * Receives row clicks and context menu callbacks from PlaylistAdapter and clicks from the player
 * control views. The playlist field is the shared state here: it is replaced by playlist manager
 * broadcasts, and by the player connection when the service already holds the same list.
 */
public class Podcast_1580908139_60170ce19b extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Context menu group ids. onContextItemSelected switches on the group id, and the item id
     * carries the row position. The ringtone, notification and alarm ids are also used as
     * permission request codes in requestRingtone and onRequestPermissionsResult, so these three
     * must stay distinct.
     */
    private static final int RINGTONE_TRACK_GROUP = 1;
    private static final int NOTIFICATION_TRACK_GROUP = 2;
    private static final int ALARM_TRACK_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int FILE_INFO_GROUP = 6;
    
    /**
     * Groups for per-row playback and cache actions. They are case labels in the same switch as
     * the groups above, so every value must differ from all of them.
     */
    private static final int DOWNLOAD_AND_PLAY_GROUP = 11;
    private static final int DOWNLOAD_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_GROUP = 13;
    private static final int STREAM_GROUP = 14;
    private static final int PLAY_GROUP = 15;
    private static final int PAUSE_GROUP = 16;
    private static final int STOP_GROUP = 17;
    private static final int REWIND_GROUP = 18;
    private static final int DELETE_GROUP = 19;

    /**
     * Ids of the managed dialogs that onCreateDialog builds and onPrepareDialog fills.
     */
    private static final int FILE_INFO_DIALOG = 2;
    private static final int LOADING_TRACK_INFO_DIALOG = 3;

    /**
     * Request code for the system write-settings screen. onActivityResult matches it before
     * retrying the pending ringtone request. It must not collide with the permission codes 1 to 3.
     */
    private static final int SET_WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * Static, so its value is shared by all instances. It gates the Download and Download-and-play
     * context menu entries.
     */
    private static boolean showDownloadOptions = true;
    /**
     * Shared static helper used by isParentReachable.
     */
    private static AndromoActivity.ActivityHelper ACTIVITY_HELPER = new AndromoActivity.ActivityHelper();

    /**
     * -1 means the value has not been resolved yet. onCreate fills it from the theme, and it is
     * passed to AppBranding.getAppName when share text falls back to the app name.
     */
    int brandColor = -1;
    /**
     * Last text written to the track title view. It is saved and restored, so an error shown there
     * survives recreation.
     */
    private String statusText;

    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    private CacheSource cacheSource;
    // Broadcast receiver for receiving cache status from the cache service.
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    // Broadcast receiver for receiving status from the player service.
    private AudioServiceReceiver audioServiceReceiver;
    // Broadcast receiver for receiving status from the ringtone setter service.
    private SetRingtoneReceiver setRingtoneReceiver;

    // Broadcast receiver for receiving status from the Playlist Manager.
    private PlaylistManagerReceiver playlistManagerReceiver;

    // Local broadcast manager instance.
    private LocalBroadcastManager localBroadcastManager;

    // Asynchronous task for getting cache status.
    private CacheStatusTask cacheStatusTask;

    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    /**
     * Ringtone request kept across the permission and settings round trips, with -1 meaning none.
     * Both fields are reset together once the request is carried out or declined.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * from the trackInfo fields, and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog. It is reset to 0 when new info arrives and reapplied
     * after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Info dialog contents set by setTrackInfo and saved in the instance state, so the dialog can
     * be refilled after recreation. A null or empty field hides its heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info LOADING_TRACK_INFO_DIALOG is fetching. If it is non-null at save time, a
     * load was in progress, and onCreate reads this to change the maximum age it passes to
     * loadPlaylist.
     */
    AudioItem pendingItem;
    /**
     * The running info task. It is cancelled when the loading dialog is cancelled or the activity
     * is destroyed.
     */
    LoadTask activeLoadTask;
    /**
     * Uri compared in hasNewStatus: a live stream with this uri skips the stream info fetch. It is
     * declared volatile so writes are visible across threads, and it is saved under the
     * LastBad7Html key.
     */
    volatile String lastBadHtml;

    /**
     * The list view and its layout manager. The layout manager's first fully visible row is saved
     * to preferences and restored by restoreScrollPosition.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * True when the list must go through the playlist manager instead of being built straight from
     * resources. It drives the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set when a configuration-change instance is retained and cleared on every onPause.
     */
    private boolean retainingInstance;
    /**
     * needsRefresh keeps the refresh item in the options menu. refreshPending records that refresh
     * progress was asked for before that menu item existed.
     */
    private boolean needsRefresh;
    /**
     * Request to start track 0 once both the playlist and the player service are available. It is
     * handled in setupAdapter and in the player connection.
     */
    private boolean pendingAutoPlay;
    private int swatchColor;
    private MenuItem refreshItem;
    private boolean refreshPending;
    /**
     * The Binding flags are set when bindService is called, and the Bound flags are set once the
     * connection fires. onStop unbinds if either flag is set, so a bind that has not yet connected
     * is released too.
     */
    private boolean playerServiceBinding;
    private boolean audioCacheBinding;
    private boolean playerServiceBound;
    private boolean audioCacheBound;
    boolean showingTrackInfo;

    /**
     * Track index taken from the launching intent's AutoPlayTrack extra, with -1 for none. It is
     * used once by setupAdapter or by the player connection, whichever first has both a playlist
     * and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast reused by setRepeatMode, so a new repeat message replaces the text of the
     * last one instead of queueing another toast.
     */
    private Toast toast = null;
    private int primaryTextColor = -536870913;
    private int secondaryTextColor = -536870913;
    /**
     * These gate the ringtone, notification and alarm context actions. While one is false, its
     * group does nothing when selected.
     */
    private boolean groupOneEnabled = false;
    private boolean groupTwoEnabled = false;
    private boolean groupThreeEnabled = false;
    /**
     * shareEnabled adds the per-row Share entry. shareMenuEnabled keeps the Share item in the
     * options menu.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Toggled by blinkTask on each tick to alternate the visibility of the current time text.
     */
    private boolean blinkVisible = false;
    /**
     * Handler bound to the thread that creates the activity. It posts dialog work from the info
     * task callbacks back to that thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured in onCreate. It stays -1 if no default display was returned.
     */
    private int lastRotation = -1;

    @Override
    protected boolean isParentReachable() {
        // Asks the shared helper whether the parent screen can be reached, passing the "material"
        // key.
        return ACTIVITY_HELPER.isReachable(this, "material");
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the parent screens, read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580908139_60170ce19b_activity_title);
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    
    /**
     * Restores dialog, title and refresh state, then either starts a playlist manager load or
     * builds the fixed playlist directly. If the manager is already loading or expanding, nothing
     * new is started; its broadcast delivers the playlist to PlaylistManagerReceiver later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        
        setToolbarTitle(R.string.Podcast_1580908139_60170ce19b_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // A vertical linear list. savePlaybackState and restoreScrollPosition go through this
        // layout manager.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Keeps a colour that was already resolved and only falls back to the theme colour while
        // the value is still -1.
        if (this.brandColor == -1)
            this.brandColor = AppBranding.getThemeColor(this);

        // These locals shadow the fields so the load decision below uses the restored values.
        // gettingTrackInfo is true when a track info load was in progress when state was saved.
        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Writes the restored text to the title view straight away, so an error message is
            // still shown after rotation.
            if (statusText != null)
                setTrackTitle(statusText);

            // Refresh state saved by onSaveInstanceState. A pending refresh is started once
            // onCreateOptionsMenu finds the refresh item.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is missing, which means no auto play.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared here. setupAdapter and the player connection check it before starting track 0.
        pendingAutoPlay = false;
        // Unless the manager is already loading or expanding the list, either load/expand it or
        // build the fixed list from resources.
        if (!Podcast_1580908139_60170ce19b_PlaylistManager.isLoadingOrExpanding(this)) {
            // isExpandable decides from the track type and file arrays whether the manager has to
            // build the list.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580908139_60170ce19b_track_types, R.array.Podcast_1580908139_60170ce19b_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                // Accepts a saved playlist up to 24 hours old (24 × 60 × 60 × 1000 = 86,400,000
                // ms). While the info dialog was showing or loading, 0 is passed as the maximum
                // age instead.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? (24L * 60L * 60L * 1000L) : 0L);
            }
            else {
                // Builds the fixed list synchronously, so setupAdapter can attach the adapter in
                // this same call.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The id must match the one built in expandPlaylist; isSamePlaylist checks against the
                // service's list depend on these two lists matching.
                builder.id = "Podcast_1580908139_60170ce19b" + "/" + "podcast_playlist_1";
                // addTracks reads files, titles, descriptions and types from four parallel
                // resource arrays, which are matched by index.
                final Playlist.PlaylistBuilder tracksBuilder =
                        builder.addTracks(this, R.array.Podcast_1580908139_60170ce19b_track_files, R.array.Podcast_1580908139_60170ce19b_track_titles,
                                R.array.Podcast_1580908139_60170ce19b_track_descriptions, R.array.Podcast_1580908139_60170ce19b_track_types);
                // Tracks advance only manually and repeat is off. Shuffle comes from
                // currentShuffleMode, which returns SEQUENTIAL.
                tracksBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
                tracksBuilder.shuffleMode = currentShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                // Names the episode screen that the playlist records for this list.
                tracksBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b_Episode";
                playlist = tracksBuilder.build();
                setupAdapter();
            }
        }
        else {
            // The manager is busy. On a fresh start, the expandable flag is recomputed and the
            // refresh item is kept if the list is expandable. After recreation, the saved values
            // are kept.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Podcast_1580908139_60170ce19b_track_types, R.array.Podcast_1580908139_60170ce19b_track_files);
                needsRefresh = playlistExpandable;
            }

            // Shows refresh progress now, or marks it pending until the options menu exists.
            if (Podcast_1580908139_60170ce19b_PlaylistManager.isExpanding(this))
                startRefresh();
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the banner ad into the content ad layout. onDelayedAdLoad repeats this.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the current rotation in lastRotation.
        final Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null)
            lastRotation = d.getRotation();
    }

    /**
     * Returns "podcast_event": the lowercased activity type joined to "_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_" + "event";
    }

    /**
     * Binds both services unless they are bound or binding, and registers the four local
     * receivers. Each receiver field also serves as a registered marker, so a second onStart does
     * not register twice. onStop nulls the fields so the next onStart registers again.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The preference is read again on each start, so a change made in PodcastPreferences
        // applies when the user comes back.
        playerType = PodcastPreferences.getPlayerType(this);

        // The binding flag stops a second bindService while the first connection is still pending.
        if (!playerServiceBound && !playerServiceBinding) {
            playerServiceBinding = true;
            final Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, Podcast_1580908139_60170ce19b.this, AudioService.class);
            // Player type 2 is the same value that playTrack, onClick and the other handlers
            // assign to the service.
            serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;

            // Start the audio cache service. If it is already running,
            // calling this again will have no effect.
            final Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound. A started service keeps running after onStop unbinds,
            // until it is stopped.
            startService(cacheIntent);

            // BIND_IMPORTANT raises the bound service's priority to that of this client.
            // BIND_AUTO_CREATE creates the service if it is not running.
            bindService(cacheIntent, cacheConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
        }
        else if (audioCacheBound && audioCacheService != null) {
            // Already bound: reloads the shared cache file, then merges this screen's own file, in
            // the same order as cacheConnection.
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1580908139_60170ce19b_cache.dat");
        }

        if (audioCacheServiceReceiver == null) {
            // Cache service broadcasts handled by AudioCacheServiceReceiver, all sent through the
            // local broadcast manager.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
            }
        }

        if (audioServiceReceiver == null) {
            // Player broadcasts. AudioServiceReceiver ignores them unless the service holds this
            // screen's list.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            // Results from SetRingtoneService, which setRingtone starts.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Manager results for this playlist. LOADED and EXPANDED deliver the list, and ERROR
            // carries a PlaylistStatus name.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    /**
     * Only expandable lists are refreshed when the user comes back. An EXPANDED status starts a
     * new expansion, a SAVED status reloads the file with the 24-hour limit, and any other status
     * leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1580908139_60170ce19b_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(24L * 60L * 60L * 1000L);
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

    /**
     * Stores the scroll row and playback state in preferences on every pause. It also clears
     * retainingInstance, which onRetainCustomNonConfigurationInstance sets.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The teardown order matters here. The adapter drops its cache source before the cache service
     * is unbound, and requestSave runs while audioCacheService still points at the bound service.
     * Receivers are unregistered and nulled so onStart registers fresh ones.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // Does not start another save while the manager is already saving or expanding the
            // list.
            if (!Podcast_1580908139_60170ce19b_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // cancel(true) interrupts the background pass. The task's loops also check isCancelled for
        // every item.
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }

        if (playerServiceBound || playerServiceBinding) {
            unbindService(playerConnection);
            playerServiceBound = false;
            playerServiceBinding = false;
        }

        // Stops rows from querying a cache service that is about to be unbound.
        RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
        if (recyclerViewAdapter != null)
            ((PlaylistAdapter) recyclerViewAdapter).setCacheSource((CacheSource) null);

        AudioCacheService.requestSave(this, audioCacheService);

        if (audioCacheBound || audioCacheBinding) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }

        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These view references are looked up again by setTrackTitle or setTimeText the next time
        // they are used.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh action view and clears refreshPending.
        stopRefresh();
    }

    @Override
    public void onDestroy() {
        // Cancels a running info load so its callback does not post dialog work to a destroyed
        // activity.
        if (activeLoadTask != null) {
            activeLoadTask.cancel(true);
            activeLoadTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Records that the instance is being retained across a configuration change. onPause
        // clears the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key written here must match the key onCreate reads.
        super.onSaveInstanceState(outState);

        // Written only while a load is in progress. onCreate treats a present item as a load that
        // was in flight.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is captured only while the info dialog is showing. Otherwise
        // TrackInfoScrollY is not written, and onCreate reads it back as 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Builds a playlist shell with the same id and modes as the fixed list and publishes it as the
     * manager's current playlist. It then asks the manager service to expand it from the four
     * resource arrays and save the result to the JSON file. The result arrives as
     * PLAYLIST_EXPANDED or ERROR, and both stop the refresh started at the end.
     */
    private void expandPlaylist() {
        final Intent pmIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1580908139_60170ce19b_PlaylistManager.class);

        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // The id must match the one built in onCreate, because isSamePlaylist comparisons between
        // this screen and the service rely on it.
        builder.id = "Podcast_1580908139_60170ce19b" + "/" + "podcast_playlist_1";
        builder.advanceMode = Playlist.AdvanceMode.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b_Episode";
        final Playlist playlist = builder.build();
        // The shell is handed over through the manager's static holder, not the intent. The intent
        // carries only resource ids and the file name.
        Podcast_1580908139_60170ce19b_PlaylistManager.setCurrentPlaylist(playlist);
        pmIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580908139_60170ce19b_track_files);
        pmIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580908139_60170ce19b_track_titles);
        pmIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580908139_60170ce19b_track_descriptions);
        pmIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580908139_60170ce19b_track_types);
        pmIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908139_60170ce19b" + "_" + "playlist.json");
        // Asks the manager to write the expanded list to playlist.json once expansion finishes.
        pmIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(pmIntent);

        startRefresh();
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the playlist into the existing
     * one. It then restores the saved scroll and carries out a pending auto play. Auto play starts
     * only when the service is stopped, or when it is paused on another list, so a paused episode
     * of this list is not restarted.
     */
    private void setupAdapter() {
        if (recyclerView == null)
            return;

        // audioCacheService may still be null here. cacheConnection attaches it to the adapter
        // once the cache service connects.
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1580908139_60170ce19b));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                // Attaches the cache only when the service is bound, so a cache source set earlier
                // stays in place.
                if (audioCacheService != null)
                    adapter.setCacheSource(audioCacheService);
            }
        }

        // Scrolls to the row saved by savePlaybackState.
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            // Example: launched with AutoPlayTrack=3 while the service is stopped, this plays
            // track 3. autoPlayTrack is reset to -1 either way, so a later setupAdapter call or
            // the player connection does not play it again.
            if (autoPlayTrack >= 0) {
                final boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (pendingAutoPlay) {
                final boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            }
            else
                return;
            pendingAutoPlay = false;
        }
    }
    
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as -1 for a row that has no adapter position, are ignored.
        if (position < 0)
            return;
        
        // CLEAR_TOP brings an existing episode screen to the front and clears the screens above it
        // instead of stacking a second one. The intent carries only the index.
        final Intent episodeActivityIntent = new Intent(this, Podcast_1580908139_60170ce19b_Episode.class);
        episodeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        episodeActivityIntent.putExtra("TRACK_INDEX", position);
        // The episode screen gets the list through the manager's static holder.
        Podcast_1580908139_60170ce19b_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch runs as an action after a possible interstitial ad.
        AdManager.showInterstitial(this, new ActivityLaunchAction(this, episodeActivityIntent));
    }

    /**
     * Selects the index, hands the playlist to the service and sends a play intent, resuming from
     * the cache service's saved progress. It returns without sending anything when the adapter has
     * no item at that index or the service is not connected, although the index has already been
     * set on the playlist by then.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = adapter.getItem(position);

        if (item == null || audioService == null)
            return;

        // The service gets this list before the play intent, so TRACK_INDEX refers to it.
        audioService.setPlaylist(this.playlist);
        audioService.playerType = 2;
        audioService.setCachingEnabled(true);

        final Intent startIntent = new Intent(audioService.getPlayAction(), null, Podcast_1580908139_60170ce19b.this, audioService.getClass());

        startIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", position);

        // Only a non-negative saved progress is sent as SEEK_TO. 0 therefore starts from the
        // beginning, and a negative value leaves the extra out.
        if (audioCacheService != null) {
            final int seekTo = audioCacheService.getProgress(item.uri);
            if (seekTo >= 0) {
                startIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
            }
        }

        startService(startIntent);

        // Clears the cached title view reference, so the next setTrackTitle looks it up again.
        trackTitleView = null;

        // Binds with the start intent if the service is not bound yet. The binding flag makes
        // onStop unbind it.
        if (!playerServiceBound) {
            playerServiceBinding = true;
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its enum name under REPEAT_MODE in
     * a named preferences file, and shows a toast when a non-empty description is given. commit
     * writes synchronously on the calling thread.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String description) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (description != null && description.length() > 0) {
            if (description != null && description.length() > 0) {
                // The toast is created once with empty text and then only retargeted, so rapid
                // taps update one toast.
                if (toast == null)
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.setText(description);
                    toast.show();
                }
            }
        }
    }

    /**
     * Returns SEQUENTIAL on every call. The local starts as SEQUENTIAL, so the null check that
     * follows is false and the other branches never run.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Reads the row index saved by savePlaybackState from this activity's private preferences,
     * using 0 when nothing has been stored, and scrolls the list to it.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's playback state name and current index
     * when a playlist exists, into this activity's private preferences.
     */
    private void savePlaybackState() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for
            // example with an empty list. It is stored as 0, so the restore scrolls to the top.
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Share is always placed on the action bar when enabled, and removed otherwise. The refresh
     * item is kept only when needsRefresh is set, and a refresh requested before the menu existed
     * is started now that refreshItem is available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean mayUseCache = true;
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        // refreshItem is kept so startRefresh and stopRefresh can expand and collapse its action
        // view. It is null whenever the item is removed.
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                startRefresh();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, mayUseCache);
    }

    /**
     * Shows Go to current track only when the service holds this same list and the list has a
     * current index other than -1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(sameList && index != -1);
            }
            else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for handled items. Unmatched ids, and repeat items when no playlist exists,
     * fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Opens the episode screen at the service's current track of this list, and shows a
            // no-current-track toast in every other case.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (sameList && index != -1) {
                        final Intent episodeActivityIntent = new Intent(this, Podcast_1580908139_60170ce19b_Episode.class);
                        episodeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        episodeActivityIntent.putExtra("TRACK_INDEX", index);
                        Podcast_1580908139_60170ce19b_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(episodeActivityIntent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            // Saves the scroll position and playback state before expanding. When the expanded
            // list arrives, setupAdapter restores that row.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            // Builds share text from what the service is playing (now-playing text plus the item
            // uri). Otherwise it uses the playlist's current item, and if the text is still empty,
            // a generic line with the app name. Example: now playing "Ep 4" with uri ep4.mp3 gives
            // listening_to("Ep 4") + " ep4.mp3".
            case R.id.share:
                String description = "";
                if (audioService != null && audioService.isActive()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    // Skips the no_track placeholder, so an idle service does not produce
                    // "listening to" that placeholder text.
                    if (nowPlayingText != null && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(this.getString(R.string.no_track))) {
                        description = this.getString(R.string.listening_to, nowPlayingText);
                    }

                    final AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (description.length() > 0) {
                            description += " ";
                        }

                        description += item2.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    description = describeItem(playlist.getCurrentItem());
                }

                // Falls back to the app name when neither the service nor the playlist gave any
                // text.
                if (description.length() == 0) {
                    description = this.getString(R.string.listening_to, AppBranding.getAppName(this, brandColor));
                }

                final Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, description);
                startActivity(i);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            case R.id.shuffle_mode_on:
                shuffle = Playlist.ShuffleMode.SHUFFLE;
                break;
            // Sends the service's stop action as a start-service command. Nothing happens if the
            // service is not connected.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is connected and holds the same list. The player receiver and the
     * prev and next buttons use it to decide whether service events and commands concern this
     * screen.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds the per-row actions. Each entry uses the row position as item id and an action group
     * as group id, and onContextItemSelected decodes both. Remote items without a cache entry get
     * download, stream and cancel entries chosen by cache state. Local or cached items get play,
     * pause, stop and delete. While the cache service is unbound, only Share can be added.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position))
            return;

        AudioItem item = playlist.getItem(position);
        if (item != null)
            menu.setHeaderTitle(item.title);
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null) {
            // This branch covers items that are remote, not local files, and not yet in the cache.
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.hasEntry(item.uri)) {
                if (showDownloadOptions) {
                    CacheItem.CacheState status = audioCacheService.getStatus(item.uri);
                    // Download is offered unless the item is queued, downloading, downloaded or
                    // playing. For example, NONE or STOPPED allows it. Download-and-play is also
                    // withheld while the item is streaming.
                    boolean canDownload = (status != CacheItem.CacheState.QUEUED
                            && status != CacheItem.CacheState.DOWNLOADING
                            && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING);
                    if (canDownload) {
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(DOWNLOAD_AND_PLAY_GROUP, position, 0,
                                    R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(DOWNLOAD_GROUP, position, 0,
                                R.string.audio_context_menu_download);
                    }
                }

                // Cancel is offered only during an active download, not while the item is queued.
                final CacheItem.CacheState status2 = audioCacheService.getStatus(item.uri);
                boolean isDownloading = (status2 == CacheItem.CacheState.DOWNLOADING);
                if (isDownloading) {
                    menu.add(CANCEL_DOWNLOAD_GROUP, position, 0,
                            R.string.audio_context_menu_cancel_download);
                }

                final CacheItem.CacheState status3 = audioCacheService.getStatus(item.uri);
                // Stream is offered unless the item is already streaming, downloading, downloaded
                // or playing.
                boolean canStream = (status3 != CacheItem.CacheState.STREAMING
                        && status3 != CacheItem.CacheState.DOWNLOADING
                        && status3 != CacheItem.CacheState.DOWNLOADED && status3 != CacheItem.CacheState.PLAYING);
                if (canStream) {
                    menu.add(STREAM_GROUP, position, 0,
                            R.string.audio_context_menu_stream);
                }

                // The row counts as current only when the service holds this list and this row is
                // the list's current index.
                boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                if (isCurrentTrack && audioService.isPlaying()) {
                    menu.add(PAUSE_GROUP, position, 0,
                            R.string.audio_context_menu_pause);
                }
                if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(STOP_GROUP, position, 0,
                            R.string.audio_context_menu_stop);
                    // Rewind is offered for the current track once the player position is past 0.
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(REWIND_GROUP, position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                }
                else if (audioCacheService.getProgress(item.uri) > 0) {
                    // For any other row, rewind is offered when the cache holds saved progress
                    // above 0, which playTrack would resume from.
                    menu.add(REWIND_GROUP, position, 0,
                            R.string.audio_context_menu_rewind);
                }
            }
            else {
                // Local or cached items use playlist.playbackState, which syncWithService copies
                // from the service.
                boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                AudioService.PlaybackState state = playlist.playbackState;
                // Play is offered unless this row is current and already playing.
                if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                    menu.add(PLAY_GROUP, position, 0,
                            R.string.audio_context_menu_play);
                }
                if (isCurrentTrack) {
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        menu.add(PAUSE_GROUP, position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    // Stop is offered in every state except Stopped, which includes Preparing and
                    // Paused.
                    if (state != AudioService.PlaybackState.Stopped) {
                        menu.add(STOP_GROUP, position, 0,
                                R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(REWIND_GROUP, position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                }
                else if (audioCacheService.getProgress(item.uri) > 0) {
                    menu.add(REWIND_GROUP, position, 0,
                            R.string.audio_context_menu_rewind);
                }

                // Delete appears only when the cache has an entry for this uri.
                if (item != null && audioCacheService.hasEntry(item.uri)) {
                    menu.add(DELETE_GROUP, position, 0,
                            R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled) {
            menu.add(SHARE_GROUP, position, 0,
                    R.string.audio_context_menu_share);
        }
    }

    /**
     * The item id carries the row position, and the group id carries the action (see
     * onCreateItemContextMenu). An id of -1 and unknown groups go to the superclass. Every handled
     * group returns true, even when its own guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        final int group = item.getGroupId();
        switch (group) {
            // Stores the item and shows the loading dialog. onPrepareDialog then starts the info
            // task for pendingItem.
            case FILE_INFO_GROUP:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        Podcast_1580908139_60170ce19b.this.showDialog(LOADING_TRACK_INFO_DIALOG);
                    }
                }
                break;
            case PLAY_GROUP:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when this row is the service's current track of this list,
            // so a menu opened earlier cannot pause another list's track.
            case PAUSE_GROUP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case STOP_GROUP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // For the current track, this seeks the player to 0 and clears the saved progress. For
            // any other row, only the saved progress is cleared. Rows are redrawn only when
            // something was reset.
            case REWIND_GROUP:
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        rewound = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        rewound = true;
                    }

                    if (rewound) {
                        RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                        if (recyclerViewAdapter != null) {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case STREAM_GROUP:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Live streams and non-remote items are skipped. The pending intent asks the player to
            // play this position once the download finishes. It goes straight to the bound cache
            // service, or else in a DOWNLOAD intent with AUTOPLAY set.
            case DOWNLOAD_AND_PLAY_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // A new request code for each request keeps pending intents for different
                        // rows distinct. PendingIntent matching ignores extras, so two intents
                        // with the same code would match each other.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent =
                                Podcast_1580908139_60170ce19b.createPendingIntent(Podcast_1580908139_60170ce19b.this, playlist, position, audioItem.title, requestCode);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingIntent);
                            }
                            else {
                                final Intent downloadAndPlayIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadAndPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                                downloadAndPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                                downloadAndPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadAndPlayIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            // Shown when no pending intent could be created.
                            Toast.makeText(Podcast_1580908139_60170ce19b.this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download with no autoplay. The cache service is called directly when bound,
            // and otherwise a DOWNLOAD intent is started.
            case DOWNLOAD_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(audioItem.uri, false);
                        }
                        else {
                            final Intent downloadAndPlayIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadAndPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                            downloadAndPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                            startService(downloadAndPlayIntent);
                        }
                    }
                }
                break;
            case CANCEL_DOWNLOAD_GROUP:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Removes the cached copy of the row's uri through the bound service, or through a
            // DELETE intent when the service is unbound.
            case DELETE_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null)
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        else {
                            final Intent deleteFromCacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteFromCacheIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                            startService(deleteFromCacheIntent);
                        }
                    }
                }
                break;
            // On API 23 and above, writing system settings must be allowed before a ringtone can
            // be set. If it is not, requestWriteSettings opens the system screen, and
            // onActivityResult resumes the request. The group id is also the permission request
            // code.
            case RINGTONE_TRACK_GROUP:
                if (groupOneEnabled) {
                    if (canWriteSettings()) {
                        requestRingtone(RINGTONE_TRACK_GROUP, position);
                    }
                    else {
                        requestWriteSettings(RINGTONE_TRACK_GROUP, position);
                    }
                }
                break;
            case NOTIFICATION_TRACK_GROUP:
                if (groupTwoEnabled) {
                    if (canWriteSettings()) {
                        requestRingtone(NOTIFICATION_TRACK_GROUP, position);
                    }
                    else {
                        requestWriteSettings(NOTIFICATION_TRACK_GROUP, position);
                    }
                }
                break;
            case ALARM_TRACK_GROUP:
                if (groupThreeEnabled) {
                    if (canWriteSettings()) {
                        requestRingtone(ALARM_TRACK_GROUP, position);
                    }
                    else {
                        requestWriteSettings(ALARM_TRACK_GROUP, position);
                    }
                }
                break;
            // Shares one row. describeItem always wraps its text in listening_to, so the
            // empty-text fallback below applies only when that string resolves to empty.
            case SHARE_GROUP:
                if (shareEnabled) {
                    if (playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    }

                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem == null) {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else {
                        String description = describeItem(audioItem);
                        if (description.length() == 0) {
                            description = this.getString(R.string.listening_to, AppBranding.getAppName(this, brandColor));
                        }

                        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_TEXT, description);
                        startActivity(i);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Wraps the play intent for the player service. With flags 0, getService returns any existing
     * PendingIntent that has the same request code and an equal intent, keeping that one's extras.
     * This is why callers pass a new RequestCodes value each time.
     */
    static PendingIntent createPendingIntent(Context context, Playlist playlist, int position, String title,
            int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, position, title), 0);
    }

    /**
     * Builds a PLAY intent with the track index, player type 2, the playlist id, the manager's
     * action prefix and an optional title. It also nests a pending intent that starts a manager
     * load of this screen's playlist.json.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int position, String title) {
        final Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", position);
        playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580908139_60170ce19b_PlaylistManager.getActionPrefix());
        // The title extra is left out when it is null or empty.
        if (title != null && !title.isEmpty()) {
            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
        }

        final Intent loadPlaylistIntent =
                Podcast_1580908139_60170ce19b_PlaylistManager.createLoadIntent(context, "Podcast_1580908139_60170ce19b" + "_" + "playlist.json");
        playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadPlaylistIntent, 0));

        return playIntent;
    }
    
    /**
     * Stores the request first, because the permission callbacks read the pending fields. If
     * storage permission is granted, the ringtone is set at once and the fields are cleared. If a
     * rationale is needed, a dialog is shown and OK requests permission. Otherwise permission is
     * requested directly. The type is the request code that onRequestPermissionsResult switches
     * on.
     */
    private void requestRingtone(final int type, int position) {
        pendingRingtoneType = type;
        pendingTrackIndex = position;
        final int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Passes the stored pendingRingtoneType as the request
                                        // code. That is the same value as type unless another
                                        // request replaced it in the meantime.
                                        ActivityCompat.requestPermissions(Podcast_1580908139_60170ce19b.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Negative, neutral or any other button clears the pending
                                        // request.
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
        else {
            // Maps the menu group to the matching RingtoneManager sound type.
            switch (type) {
                case RINGTONE_TRACK_GROUP:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_TRACK_GROUP:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_TRACK_GROUP:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The same listener serves both buttons and tells them apart by `which`. Dismissing with back
     * or by touching outside calls the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okCancelListener,
            DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okCancelListener).setNegativeButton(android.R.string.cancel, okCancelListener).setOnCancelListener(
                onCancelListener).create().show();
    }

    /**
     * Request codes are the three ringtone group ids. An empty grantResults array, as when the
     * request is interrupted, sets nothing. The pending fields are cleared for every code,
     * including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_TRACK_GROUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_TRACK_GROUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_TRACK_GROUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Stores the request and asks the user first. OK opens the system write-settings screen for
     * this package, and the answer returns through onActivityResult with
     * SET_WRITE_SETTINGS_REQUEST_CODE.
     */
    private void requestWriteSettings(int type, int position) {
        pendingRingtoneType = type;
        pendingTrackIndex = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: uri points the settings screen at this app's own
                                // entry.
                                settingsIntent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
                                Podcast_1580908139_60170ce19b.this.startActivityForResult(settingsIntent, SET_WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Below API 23 (M) there is no runtime write-settings permission, so this returns true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Ignores all player broadcasts unless the service holds this screen's list, so playback of
     * another list does not change these rows or the controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Podcast_1580908139_60170ce19b.this.isPlayingPlaylist())
                return;

            // Redraws all rows so each one shows the new play state.
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the seek bar and time text to the broadcast position, in milliseconds,
                // defaulting to 0. Without a seek bar it calls updatePlayerControls.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(formatTime(position));
                }
                else {
                    updatePlayerControls();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                updateNowPlaying();
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // Shows the error in the title area. setTrackTitle also stores it in statusText,
                // which is saved across recreation.
                String error = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * STATUS_CHANGE redraws the rows. DELETED shows a toast only when the uri belongs to this
     * list. LOADED for either cache file starts a new check pass. ERROR shows a toast for a
     * non-empty message. DOWNLOADED and ALREADY_IN_CACHE fall through to the uri lookup at the
     * end.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.notifyDataSetChanged();
                return;
            }

            // All actions other than DOWNLOADED and ALREADY_IN_CACHE are handled in this block,
            // which returns at its end.
            if (!"com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
                    && !"com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                    String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0) {
                        if (playlist != null) {
                            if (playlist.indexOfUri(fromUri) != -1) {
                                Toast.makeText(Podcast_1580908139_60170ce19b.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                    String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                    if (filename != null) {
                        // These are the same two file names that cacheConnection loads, so loads
                        // of other cache files are ignored.
                        if (filename.equals("audio_cache.dat") || filename
                                .equals("Podcast_1580908139_60170ce19b_cache.dat")) {
                            startCacheStatusTask();

                            RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                            if (recyclerViewAdapter != null)
                                recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                }
                else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1580908139_60170ce19b.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * LOADED and EXPANDED both take the manager's current playlist, set repeat to OFF and shuffle
     * to the current mode, sync with the service and rebuild the adapter. LOADED also saves the
     * list back, and EXPANDED ends the refresh. NOT_LOADED falls back to expanding from resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares against the old
                // list. It is true when the service has no list or holds the same one, and in that
                // case the new list is handed to the service.
                boolean playWhenLoaded = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = defaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Podcast_1580908139_60170ce19b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    setupAdapter();
                    // Writes the loaded list back through the manager, which also republishes it
                    // as current.
                    savePlaylist();
                    if (playWhenLoaded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    refreshIndicators();
                    updatePlayerControls();
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playWhenLoaded = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = defaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Podcast_1580908139_60170ce19b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    setupAdapter();
                    if (playWhenLoaded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }

                // Runs even when the manager returned no playlist, so the refresh indicator never
                // stays expanded after an EXPANDED broadcast.
                stopRefresh();
            }
            else if ("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException when the extra is not a
                    // PlaylistStatus constant name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        // Only expansion errors collapse the refresh indicator. Loading and saving
                        // errors leave the screen unchanged.
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * On connect, adopts the service's list when it is the same list, so local state matches what
     * is playing. When the service has a null or empty list, this screen's list is given to it. It
     * then starts a cache check pass and carries out any pending auto play. Disconnect only clears
     * the bound flag.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service instance is reached through the binder's serviceRef.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            playerServiceBound = true;
            updatePlayerControls();

            if (playlist != null && audioService != null) {
                final Playlist serviceList = audioService.getPlaylist();
                // A non-empty service list that belongs to another playlist is left in place. Only
                // a null or empty list is replaced.
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        // Takes the service's own instance, so the current index and playback
                        // state shown here are the service's.
                        playlist = serviceList;
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(isCacheEnabled());
                        isCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(isCacheEnabled());
                }

                isCacheEnabled();
                startCacheStatusTask();

                // Same rule as setupAdapter: it plays only when the service is stopped, or paused
                // on another list, and clears both requests afterwards.
                if (autoPlayTrack >= 0) {
                    final boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                }
                else if (pendingAutoPlay) {
                    // This path plays track 0 without the stopped or paused check that
                    // setupAdapter applies.
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            playerServiceBound = false;
        }
    };

    /**
     * Loads the shared cache file and then merges this screen's file, enables caching when the
     * player holds this list, attaches the cache to the adapter and starts a check pass. The same
     * two file names are checked in AudioCacheServiceReceiver's LOADED handling.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            audioCacheBound = true;

            // The order matters: switchToFile selects the shared file first, and loadAndMerge then
            // adds entries from this screen's file.
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1580908139_60170ce19b_cache.dat");
            isCacheEnabled();

            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setCachingEnabled(true);
            }

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource(audioCacheService);
            }

            startCacheStatusTask();
        }

        // Detaches the cache from the adapter. The audioCacheService field itself is cleared only
        // in onStop.
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            audioCacheBound = false;
            cacheSource = null;
            isCacheEnabled();
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource((CacheSource) null);
            }
        }
    };

    // Toggles the visibility of the current time text so that it blinks.
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick applies the current blinkVisible and then flips it, so the view alternates
            // between visible and invisible. Ticks while timeCurrentView is null change nothing.
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                }
                else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the seek bar and the current time once a second while playing.
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 from the service shows "0:00". The seek bar is still given
                    // -1.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(formatTime(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // Posts itself again after 1000 ms only while playing, so updates stop on
                    // their own when playback pauses or stops. Without a seek bar it calls
                    // updatePlayerControls instead.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                    return;
                }
                updatePlayerControls();
            }
        }
    };

    /**
     * Returns true when no TelephonyManager is available or the phone type is anything but NONE.
     * Only a device that reports PHONE_TYPE_NONE counts as having no radio.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and, for TYPE_RINGTONE, that the device has a phone radio.
     * Each failure shows a toast. On success it passes the item, the playlist folder and the type
     * to SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts SetRingtoneReceiver listens
     * for.
     */
    private void setRingtone(int position, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneName(type)),
                    Toast.LENGTH_LONG).show();
        }
        else {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else {
                AudioItem item = null;
                // Invalid indices leave the item null, which leads to the could-not-get-item toast
                // below.
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);

                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
                else if (item.type.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, ringtoneName(type)),
                            Toast.LENGTH_LONG).show();
                }
                else {
                    if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    }
                    else {
                        final Intent ringtoneIntent = new Intent(Podcast_1580908139_60170ce19b.this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    }
                }
            }
        }
    }

    /**
     * Any type other than the three RingtoneManager types throws IllegalArgumentException.
     * setRingtone receives only those three from requestRingtone and onRequestPermissionsResult.
     */
    private String ringtoneName(int ringtoneType) {
        switch (ringtoneType) {
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED, so read-only media counts as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, date) uri", leaving out empty parts, and wraps it in the
     * listening_to string. Example: title "Ep 5", artist "Host", no album and a date give "Ep 5
     * (Host, <abbreviated date>) ep5.mp3". Without a title, only the uri is used. A null item
     * yields listening_to with empty text.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String date = item.date;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);
                if (hasArtist || hasAlbum || hasDate) {
                    String properties = title + " (";
                    if (hasArtist) {
                        properties += artist;
                        if (hasAlbum) {
                            properties += ", " + album;
                        }

                        if (hasDate) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date without a time.
                            properties += ", " + DateUtils
                                    .formatDateTime(this, DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else {
                        if (hasAlbum) {
                            properties += album;
                            if (hasDate) {
                                properties += ", " + DateUtils
                                        .formatDateTime(this, DateParser.parse(date).getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                        else {
                            if (hasDate) {
                                properties += DateUtils
                                        .formatDateTime(this, DateParser.parse(date).getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }

                    properties += ")";
                    title = properties;
                }

                // The title is non-empty here because of the check above, so a space always
                // separates it from the uri.
                if (title.length() > 0) {
                    description = title + " ";
                }

                description += item.uri;
            }
            else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    description = item.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, description);
    }

    /**
     * Handles the player control views. Play gives this list to the service and plays its current
     * index. Prev and next go to the service only when it is playing this list. Otherwise they
     * move the playlist's own index and redraw the rows without starting playback.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                final Intent startIntent = new Intent(audioService.getPlayAction(), null, Podcast_1580908139_60170ce19b.this, audioService.getClass());
                // Uses the playlist's current index, or 0 when there is no playlist.
                final int index = playlist != null ? playlist.getCurrentIndex() : 0;
                startIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
                startIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                startService(startIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Podcast_1580908139_60170ce19b.this, audioService.getClass());
                startService(pauseIntent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent stopIntent = new Intent(audioService.getStopAction(), null, Podcast_1580908139_60170ce19b.this, audioService.getClass());
                startService(stopIntent);
            }
        }
        else if (id == R.id.prev) {
            if (isPlayingPlaylist()) {
                final Intent previousIntent = new Intent(audioService.getPreviousAction(), null, Podcast_1580908139_60170ce19b.this, audioService.getClass());
                startService(previousIntent);
            }
            else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null)
                        recyclerViewAdapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
        else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                final Intent nextIntent = new Intent(audioService.getNextAction(), null, Podcast_1580908139_60170ce19b.this, audioService.getClass());
                startService(nextIntent);
            }
            else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null)
                        recyclerViewAdapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(Podcast_1580908139_60170ce19b.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffle = currentShuffleMode();
            if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffle = Playlist.ShuffleMode.SHUFFLE;
                this.getString(R.string.audio_shuffle_is_on);
            }
            else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                this.getString(R.string.audio_shuffle_is_off);
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, treating a missing playlist or mode as
            // OFF, and shows a toast naming the new mode.
            Playlist.RepeatMode repeat = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeat) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks this list's cache entries against files on disk and against the player's state on a
     * background thread. It returns whether anything changed, and onPostExecute redraws the rows
     * only in that case and only if the task was not cancelled. Both loops check isCancelled for
     * every item.
     */
    final class CacheStatusTask extends AsyncTask {
        public CacheStatusTask() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            // Read once so the whole pass uses the same cache service reference.
            final AudioCacheService audioCacheService = Podcast_1580908139_60170ce19b.this.audioCacheService;
            boolean changed = false;
            // With no playlist or no cache service, the pass changes nothing and returns false.
            if (playlist != null && audioCacheService != null) {
                boolean isAvailable = NetworkState.isExternalStorageAvailable();
                boolean downloadAllowed = NetworkState.isDownloadAllowed();

                // With the player connected, each item gets the disk check, then a queue or stop
                // adjustment, then the player state copied onto the current item.
                if (audioService != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    // AudioItem.empty() stands in when the service plays another list, so no item
                    // counts as active.
                    AudioItem activeItem = sameList ? audioService.getCurrentItem() : AudioItem.empty();
                    for (int i = 0, listSize = playlist.size(); i < listSize && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;

                        String uri = item.uri;
                        boolean isActiveItem = item.isSameAs(activeItem);
                        // Disk check. If the downloaded flag is set but storage is unavailable or
                        // the file is missing, the flag is cleared. If the state is DOWNLOADED
                        // without the flag, the flag is set when the file exists, and otherwise
                        // the state becomes NONE.
                        if (audioCacheService.isCached(uri)) {
                            CacheItem cacheItem = audioCacheService.getItem(uri);
                            if (cacheItem.downloaded) {
                                if (!(isAvailable && cachedFileExists(audioCacheService, cacheItem.fileName))) {
                                    audioCacheService.setFlag(uri, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (isAvailable && cachedFileExists(audioCacheService, cacheItem.fileName)) {
                                    audioCacheService.setFlag(uri, true);
                                }
                                else {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            // Queued items start downloading when downloads are allowed, except
                            // live streams and non-remote items. A PLAYING or STREAMING entry that
                            // is not the service's current item of this list becomes STOPPED.
                            CacheItem.CacheState status = cacheItem.state;
                            if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    audioCacheService.downloadFile(item.uri, false);
                                }
                            }
                            else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
                                if (!sameList || !isActiveItem) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item of this list takes the player's state: STREAMING or
                        // PLAYING while playing, depending on isStreaming, and PAUSED while
                        // paused. In any other player state the item is skipped without counting
                        // as a change.
                        if (sameList && isActiveItem) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                }
                                else {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                            }
                            else if (audioService.isPaused()) {
                                audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                            }
                            else {
                                continue;
                            }
                            changed = true;
                        }
                    }
                }
                else {
                    // Without the player, only the disk check runs. Items whose files are present,
                    // and entries not in the DOWNLOADED state, are skipped.
                    for (int i = 0, listSize = playlist.size(); i < listSize && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;

                        String uri = item.uri;
                        if (audioCacheService.isCached(uri)) {
                            CacheItem cacheItem = audioCacheService.getItem(uri);
                            if (cacheItem.downloaded) {
                                if (isAvailable && cachedFileExists(audioCacheService, cacheItem.fileName)) {
                                    continue;
                                }
                                audioCacheService.setFlag(uri, false);
                            }
                            else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (isAvailable && cachedFileExists(audioCacheService, cacheItem.fileName)) {
                                    audioCacheService.setFlag(uri, true);
                                }
                                else {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground returns a boolean, so this cast unboxes it.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Expands the refresh action view when the menu item exists. Otherwise it sets refreshPending,
     * so onCreateOptionsMenu starts the refresh later, and onSaveInstanceState keeps the request
     * across recreation.
     */
    private void startRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        }
        else
            refreshPending = true;
    }

    /**
     * Clears refreshPending even without a menu item, so a refresh that was never shown is not
     * started later.
     */
    private void stopRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshPending = false;
    }

    /**
     * Asks the manager to load this screen's playlist.json, no older than the given age in
     * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * triggers expansion.
     */
    private void loadPlaylist(long maxStaleMilliseconds) {
        Intent loadPlaylistIntent =
                new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.action.LOAD", null, this, Podcast_1580908139_60170ce19b_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908139_60170ce19b" + "_"
                + "playlist.json");
        loadPlaylistIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxStaleMilliseconds);
        startService(loadPlaylistIntent);
    }

    /**
     * Publishes the current playlist through the manager's static holder before sending SAVE for
     * the same JSON file.
     */
    private void savePlaylist() {
        Intent savePlaylistIntent =
                new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.action.SAVE", null, this, Podcast_1580908139_60170ce19b_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908139_60170ce19b" + "_"
                + "playlist.json");
        Podcast_1580908139_60170ce19b_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Stores the text in statusText even when the view is missing, so the text is saved for
     * recreation.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Called from the info task callbacks. It clears the task state at once, then posts the UI
     * work to the main handler: remove the loading dialog, fill the fields, reset the scroll and
     * show the info dialog.
     */
    void onTrackInfoReady(final AudioItem item, final StreamInfo streamInfo) {
        activeLoadTask = null;
        pendingItem = null;
        if (mainHandler != null)
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    Podcast_1580908139_60170ce19b.this.removeDialog(LOADING_TRACK_INFO_DIALOG);
                    setTrackInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(FILE_INFO_DIALOG);
                    hasNewStatus(item.uri);
                }
            });
    }
    
    /**
     * Returns false for a null uri or the uri stored in lastBadHtml, and true for any other uri.
     */
    private boolean hasNewStatus(String url) {
        return !(url == null || url.equals(lastBadHtml));
    }
    
    /**
     * For FILE_INFO_DIALOG, it fills the title, using a placeholder when the title is empty, and
     * shows or hides each heading, divider and text by whether its field is empty. For
     * LOADING_TRACK_INFO_DIALOG, it starts the info task that matches the kind of pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch(id) {
            case FILE_INFO_DIALOG:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
                            titleView.setText(getString(R.string.track_has_no_title));
                        else
                            titleView.setText(trackInfoTitle);
                    }
                    
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.GONE);
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    } else {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.VISIBLE);
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.GONE);
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    } else {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.VISIBLE);
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.GONE);
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    } else {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.VISIBLE);
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.GONE);
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    } else {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (descriptionHeadingView != null)
                            descriptionHeadingView.setVisibility(View.GONE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.GONE);
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    } else {
                        if (descriptionHeadingView != null)
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.VISIBLE);
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            
                            // Posted so the saved scroll runs after the view is laid out with the
                            // new text. The scroll is restored only when a description is shown.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    }
                }
                break;
            case LOADING_TRACK_INFO_DIALOG:
                // With no pending item, such as a dialog shown again after recreation without a
                // saved item, a runnable is posted to the main handler instead.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams fetch stream info only when hasNewStatus allows it; otherwise
                    // the dialog shows right away with StreamInfo.empty().
                    if (item.type.isLiveStream()) {
                        // A live stream whose uri matches lastBadHtml skips the fetch and shows
                        // the dialog straight away with empty stream info.
                        if (hasNewStatus(item.uri)) {
                            pendingItem = item;
                            final Podcast_1580908139_60170ce19b$15 callback = new Podcast_1580908139_60170ce19b$15(this, item);
                            final StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                            activeLoadTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        }
                        else {
                            onTrackInfoReady(item, StreamInfo.empty());
                        }
                    }
                    else {
                        pendingItem = item;
                        final Podcast_1580908139_60170ce19b$16 callback = new Podcast_1580908139_60170ce19b$16(this, item);
                        
                        // Assets are opened under the playlist folder when one is set. For
                        // example, folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                        if (item.isAsset()) {
                            final AssetLoadTask assetLoadTask = new AssetLoadTask(callback);
                            activeLoadTask = assetLoadTask;
                            try {
                                String trackFilePath = item.uri;
                                final String playlistFolder = playlist.folder;
                                if (playlistFolder != null && !"".equals(playlistFolder))
                                    trackFilePath = playlistFolder + "/" + trackFilePath;
                                final AssetFileDescriptor afd = getAssets().openFd(trackFilePath);
                                assetLoadTask.execute(new AssetFileDescriptor[]{afd});
                                
                                // Returning here keeps the failure handling below from running
                                // once the task has started.
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            
                            // openFd failed: the load state is cleared and a runnable for this
                            // item is posted to the main handler.
                            activeLoadTask = null;
                            pendingItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new Podcast_1580908139_60170ce19b$17(this, item));
                        }
                        else {
                            // Other items are fetched from their uri by RemoteInfoTask.
                            final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                            activeLoadTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else {
                    if (mainHandler != null)
                        mainHandler.post(new Podcast_1580908139_60170ce19b$18(this));
                }
                break;
        }
    }
    
    /**
     * Managed dialogs are created once per id and reused until removeDialog is called, so the info
     * view's contents are set in onPrepareDialog rather than here. Both OK and cancel clear
     * showingTrackInfo, so a closed dialog is not reopened after rotation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch(id) {
            case FILE_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                .setOnCancelListener(new DialogInterface.OnCancelListener() { 
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                })
                .create();
                break;
            case LOADING_TRACK_INFO_DIALOG:
                final ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling the loading dialog stops the task and removes the dialog, so the next
                // showDialog builds a new one and onPrepareDialog starts a new load.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (activeLoadTask != null) {
                            activeLoadTask.cancel(true);
                            activeLoadTask = null;
                            pendingItem = null;
                            removeDialog(LOADING_TRACK_INFO_DIALOG);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }
    
    /**
     * Back from the write-settings screen: if writing is now allowed, the stored request is
     * retried through requestRingtone, which checks storage permission next. Otherwise the request
     * is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case SET_WRITE_SETTINGS_REQUEST_CODE:
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
                        requestRingtone(pendingRingtoneType, pendingTrackIndex);
                }
                else {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onToolbarSwatchReady(int swatch, int color) {
        // -1 means no swatch, in which case the last swatch colour is kept.
        if (swatch != -1)
            swatchColor = swatch;
    }

    /**
     * False for a missing cache service or an empty file name. Otherwise it checks whether the
     * file exists at the path the cache service resolves.
     */
    private static boolean cachedFileExists(AudioCacheService audioCacheService, String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * With real stream info, the title becomes the item title, a blank line and the song title,
     * and the stream block lists status, listeners, peak, maximum and bitrate on separate lines. A
     * non-zero status shows as online. Otherwise the title is the item title and the block is
     * empty. Artist, album and year are always cleared.
     */
    private void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // StreamInfo.empty() is compared by reference, so only that returned instance counts as no
        // info.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0)
                trackInfoTitle = item.title + newline + newline + streamInfo.getSongTitle();
            else
                trackInfoTitle = item.title;
            trackInfoShoutcast = getString(
                    streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
                    + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + newline
                    + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newline
                    + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newline
                    + getString(R.string.metadata_bitrate, streamInfo.bitrate);
        }
        else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Formats a millisecond position through TimeFormatter.
     */
    private static String formatTime(int position) {
        return TimeFormatter.formatMillis(position);
    }

    /**
     * Looks the view up again when the reference is null, because onStop clears it.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Cancels a previous pass before starting a new one, so passes do not pile up.
     * AsyncTask.execute runs tasks one at a time on a serial executor, so the new pass may wait
     * until the cancelled one reaches its next isCancelled check.
     */
    private void startCacheStatusTask() {
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
        }
        cacheStatusTask = new CacheStatusTask();
        if (cacheStatusTask != null) {
            cacheStatusTask.execute(new Void[0]);
        }
    }

    /**
     * Repeat mode given to every playlist the manager delivers.
     */
    private static Playlist.RepeatMode defaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    // Hands the loaded playlist to the player service, keeping the service's current track selected.
    private void syncWithService(Playlist newPlaylist) {
        // Does nothing unless both the service and the new list exist. When the service has no
        // list, the new one is handed over directly.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service's list equals this screen's current list, the new list keeps its
                // own index. Otherwise the sync applies only when the service holds the same
                // playlist, and a different playlist leaves the service untouched.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Takes the service list's index. If that index is -1 or no longer points at
                    // the playing item, the playing item is searched for in the new list, first as
                    // an item and then by uri.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not found (-1) or out of range leaves the new list's
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copy the service state so list rows and the context menu, which read
                // playlist.playbackState, show what the service is doing.
                newPlaylist.playbackState = audioService.getState();
            }
            // The service then works from the new instance, which carries the synced index and
            // state.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    private static boolean updatePlayerControls() {
        return false;
    }

    private static boolean updateNowPlaying() {
        return false;
    }

    /**
     * Returns true, so setCachingEnabled(isCacheEnabled()) in the player connection turns caching
     * on.
     */
    private static boolean isCacheEnabled() {
        return true;
    }

    private static boolean refreshIndicators() {
        return false;
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        // Activity type reported to analytics. getEventName lowercases the same word.
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Empty override that does not call the superclass, so nothing runs when the user leaves the
     * screen.
     */
    @Override
    protected void onUserLeaveHint() {}
}
