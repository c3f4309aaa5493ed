/*
 * Shows a podcast's episodes in a RecyclerView and drives playback, downloads, sharing and
 * ringtone setting for them through AudioService, AudioCacheService, SetRingtoneService and the
 * podcast's playlist manager service. onStart binds the audio and cache services and registers
 * four local broadcast receivers, and onStop saves state, unbinds and unregisters them, so the
 * service fields are usable only between a connection callback and onStop. The playlist is either
 * built at once from string-array resources or, when those resources mark it expandable, loaded or
 * expanded by the playlist manager, whose broadcasts hand a new playlist to the activity, the
 * adapter and the player. CacheStatusTask reconciles each track's cache state with the files on
 * disk and with what the player is doing. Each context menu entry carries its action in the group
 * id and the list position in the item id.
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
import android.graphics.Color;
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
import android.support.v7.app.AlertDialog;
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

public class Podcast_1580910655_b795507d70 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static switch for the whole class. When false, onCreateItemContextMenu offers no download or
     * download-and-play entries, though cancel, stream, pause, stop and rewind entries can still
     * appear.
     */
    private static boolean offlineEnabled = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent
     * named "material" can be reached from here.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    /**
     * Last text written by setStatusText into the track title view. It is saved as "StatusText"
     * and reapplied in onCreate, so a message such as a player error survives recreation.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Together with cacheBinding this prevents a second bind. onStart sets cacheBinding before
     * calling bindService, and the connection sets cacheBound, so onStart binds only when both are
     * false. onStop unbinds when either is true and clears both, which also releases a bind that
     * has not yet connected.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Only one reconciliation task is started at a time: startCacheStatusTask cancels the old task
     * before creating a new one, and onStop cancels it and sets this to null.
     */
    private CacheStatusTask cacheStatusTask;
    /**
     * Inflated by onCreateDialog for DIALOG_TRACK_INFO. It is kept so that onPrepareDialog can
     * fill its sections and onSaveInstanceState can read the scroll offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog. It is saved and restored through the
     * instance state, applied after layout in onPrepareDialog, and reset to 0 whenever
     * showTrackInfo presents a new track.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings hold what the info dialog shows. setTrackInfo fills them, and
     * onPrepareDialog hides any section whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while the progress dialog is up. It is parcelled as
     * "GettingTrackInfo", and onCreate treats its presence as restoring state, which makes an
     * expandable playlist load with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * Loader for the pending item's info. The progress dialog's cancel listener and onDestroy
     * cancel it, and showTrackInfo clears it once results arrive.
     */
    LoadTask pendingLoadTask;
    /**
     * Last stream URL whose info request ended with error code -3 or -1. isNotLastBadUrl then
     * skips asking that URL again, and the dialog opens with empty stream info. It is kept across
     * recreation under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources mark the playlist as remotely expandable. It selects the
     * manager path (load on create, re-check on restart, save on stop) instead of building the
     * playlist locally, and it is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * When set, the service connection requests track 0 once it connects, and refreshAdapter does
     * so when the player is stopped or paused on another playlist; both paths then clear the flag.
     */
    private boolean autoPlayPending;
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item whose action view serves as the busy indicator. It is null before the menu
     * is created and when the menu drops the refresh entry.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a startProgress call made while refreshItem was still null. onCreateOptionsMenu
     * starts the indicator once the item exists, and the flag is saved so the request survives
     * recreation.
     */
    private boolean startProgressPending;
    /**
     * Keeps the refresh entry in the options menu. It is set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open; the dialog's OK and cancel handlers clear it. A
     * restored true value makes onCreate load an expandable playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSource trackSource;
    /**
     * These views are found lazily. trackTitleView is set to null in onStop and after playTrack so
     * the next setStatusText looks it up again, and seekBar is set to null in onStop.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private int toolbarColor;
    /**
     * -1 means not yet resolved. onCreate fills it from AppBranding once, and the share fallback
     * passes it when asking for the app name.
     */
    int themeColor = -1;
    /**
     * Ringtone action (menu group 1, 2 or 3) and list position waiting on a permission step. -1 in
     * both means nothing is pending, and onActivityResult resumes only when both differ from -1.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused by setRepeatMode, so a quick series of repeat changes replaces the shown
     * text instead of stacking messages.
     */
    private Toast toast = null;
    private int repeatIndicatorColor = -536870913;
    private int shuffleIndicatorColor = -536870913;
    /**
     * Same guard pair as cacheBound and cacheBinding, for the AudioService connection; playTrack
     * also binds when serviceBound is false.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Groups 1 to 3 in onContextItemSelected act only when their flag is true; otherwise the
     * selection is consumed with no action.
     */
    private boolean group1Enabled = false; // ringtone
    private boolean group2Enabled = false; // notification
    private boolean group3Enabled = false; // alarm
    /**
     * Adds the share entry to each track's context menu and lets MENU_ID_GROUP_4 send the track's
     * text.
     */
    private boolean shareEnabled = true;
    /**
     * When true, the options menu shows share as an always-visible action with the share icon;
     * when false, the share item is removed.
     */
    private boolean showShareAction = true;
    /**
     * Flipped on each run of blinkTask, so the current time view alternates between visible and
     * invisible.
     */
    private boolean indicatorVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted from loader callbacks
     * (dialog removal and display) run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" extra, -1 for none. The service connection or
     * refreshAdapter consumes it once and resets it to -1, so a later reconnect does not start it
     * again.
     */
    private int autoPlayTrack = -1;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. This is the max age passed to the playlist manager for
     * a normal load.
     */
    private static final long MSECS_IN_DAY = 86400000L;
    private static final String TIME_0 = "0:00";
    /**
     * Request code for the system write-settings screen. Its value 50 differs from the menu group
     * ids 1 to 3, which serve as permission request codes.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    final static int DIALOG_TRACK_INFO = 2;
    final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids: 1 ringtone, 2 notification and 3 alarm (matching the group*Enabled
     * flags), 4 share and 6 track info. onCreateItemContextMenu puts the list position in each
     * item id.
     */
    final static int MENU_ID_GROUP_1 = 1;
    final static int MENU_ID_GROUP_2 = 2;
    final static int MENU_ID_GROUP_3 = 3;
    final static int MENU_ID_GROUP_4 = 4;
    final static int MENU_ID_GROUP_6 = 6;
    /**
     * Group ids 11 to 19 name the per-track playback and cache actions. As with the groups above,
     * the action sits in the group id and the item id carries the position.
     */
    final static int MENU_ID_PLAY_AND_DOWNLOAD = 11;
    final static int MENU_ID_DOWNLOAD = 12;
    final static int MENU_ID_CANCEL_DOWNLOAD = 13;
    final static int MENU_ID_STREAM = 14;
    final static int MENU_ID_PLAY = 15;
    final static int MENU_ID_PAUSE = 16;
    final static int MENU_ID_STOP = 17;
    final static int MENU_ID_REWIND = 18;
    final static int MENU_ID_DELETE = 19;

    private ServiceConnection playerConnection = new ServiceConnection() {

        // Reconciles this activity's playlist with the one the player service holds, then carries
        // out any pending auto play.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries the service in serviceRef; the object its get() returns is cast
            // to AudioService.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Nothing below runs until both the playlist and the service exist. For an expandable
            // playlist that is still loading, the later manager broadcast and refreshAdapter take
            // over the hand-over and the auto play.
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                if (pl != null && pl.size() != 0) {
                    // Service is already working with a (probably filled) playlist.
                    boolean samePlaylist = playlist.isSamePlaylist(pl);
                    // Only the same playlist is adopted from the service: the service's copy, with
                    // its current index and playback state, replaces the local one and the adapter
                    // is pointed at it. A different non-empty playlist in the service is left
                    // playing, and the activity keeps its own list.
                    if (samePlaylist) {
                        playlist = pl;
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(pl);
                        }
                    }
                } else {
                    // Service didn't have a track list. Tell it to use this one.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                }

                // Restarted here because the task takes a different path once audioService is
                // known: it then also mirrors the player's playing, streaming or paused state into
                // the cache.
                startCacheStatusTask();

                // Plays the requested track only when the service is stopped, or paused on another
                // playlist. Example: AutoPlayTrack 3 with the service paused on this same playlist
                // leaves it paused; with the service stopped, track 3 starts. Either way the
                // request is cleared.
                if (autoPlayTrack >= 0) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the options menu so that goto_current_track's visibility reflects the
            // now-known service state.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Loads the cache index files into the cache service and gives the adapter the cache so
        // that rows can show download state.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The shared "audio_cache.dat" is selected first, and the podcast's own file is merged
            // into it. onStart repeats this pair in the same order when the service is already
            // bound.
            cacheService.switchToFile("audio_cache.dat");
            cacheService.loadAndMerge("Podcast_1580910655_b795507d70_cache.dat");
            // Caching is turned on in the player only when the player holds this activity's
            // playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                // The service is playing this activity's playlist.
                audioService.setCachingEnabled(true);
            }
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource(cacheService);
            }
            // Restarted so that reconciliation runs now that cache entries are available; without
            // a cache service the task returns false and touches nothing.
            startCacheStatusTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The adapter loses its cache source so it no longer reads from a service that has
            // gone.
            cacheBound = false;
            trackSource = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource(null);
            }
        }
    };

    /**
     * Each run flips timeCurrentView between visible and invisible and toggles indicatorVisible,
     * giving a blinking time display. It does nothing until the view has been found.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (indicatorVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                indicatorVisible = !indicatorVisible;
            }
        }
    });

    /**
     * Shows the player position on the seek bar and time view, then reposts itself one second
     * later only while the service is playing. Polling therefore stops by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int pos = audioService.getPosition();
                // A position of -1 goes to the bar as is, and the text shows "0:00" instead of a
                // formatted time. Any other value, for example 65,000 ms, is written to the bar
                // and formatted by TimeFormatter.formatMillis.
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.formatMillis(pos));
                } else {
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TIME_0);
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        // The base class uses this answer; the check is delegated to the shared helper with the
        // "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of the parent activity classes, read from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same title string that onCreate puts on the toolbar.
        return getString(R.string.Podcast_1580910655_b795507d70_activity_title);
    }

    @Override
    protected void setContentView() {
        // Called by the base class to apply the audio_main layout.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four receivers registered in onStart are local broadcasts, so this manager is needed
        // first.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1580910655_b795507d70_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Declares that adapter changes do not alter the RecyclerView's own size, which lets data
        // refreshes avoid a full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only once; a value already set is kept.
        if (themeColor == -1) {
            themeColor = AppBranding.getThemeColor(this);
        }

        boolean restoringState;
        if (savedInstanceState != null) {
            // restoringState starts as the saved dialog flag and also becomes true when an info
            // request was in flight. It only affects the max age of the first load below.
            restoringState = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringState;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringState = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // Defaults to 0 when the dialog was not showing at save time, because the key is then
            // absent.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Reapplied at once so the title view shows the saved message again.
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringState = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Read on every creation, including recreation, from the launching intent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // True while the manager is already loading or expanding for this podcast. The activity
        // then starts no new load and waits for the manager's broadcast.
        boolean fromPlayer = Podcast_1580910655_b795507d70_PlaylistManager.isLoadingOrExpanding(this);
        if (!fromPlayer) {
            // The track types and files arrays decide expandability; the same pair is checked
            // again below when the manager is busy.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580910655_b795507d70_track_types, R.array.Podcast_1580910655_b795507d70_track_files);
            if (playlistExpandable) {
                // Playlist can be remotely expanded, so the activity should have these controls:
                needRefreshAction = true;

                // Try to load it right away.
                long maxAge = MSECS_IN_DAY;
                // A restored dialog or a pending info request asks for max age 0; otherwise the
                // manager gets one day (86,400,000 ms) as MAX_AGE_MILLISECS. The result arrives as
                // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                if (showingTrackInfo || restoringState) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Playlist can't be expanded.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The id, modes and episode activity name here match the ones expandPlaylist sets,
                // so a locally built playlist and a manager-built one carry the same id.
                builder.id = "Podcast_1580910655_b795507d70/podcast_playlist_13";
                builder = builder.addTracks(this, R.array.Podcast_1580910655_b795507d70_track_files, R.array.Podcast_1580910655_b795507d70_track_titles,
                                R.array.Podcast_1580910655_b795507d70_track_descriptions,
                                R.array.Podcast_1580910655_b795507d70_track_types);
                builder.advanceMode = Playlist.AdvanceMode.MANUAL;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70_Episode";
                playlist = builder.build();
                // Creates or updates the adapter for the built playlist and restores the saved
                // scroll position.
                refreshAdapter();
            }
        } else {
            // On a fresh start while the manager is busy, the flags come from the resources. On
            // recreation, the values just read from the saved state are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580910655_b795507d70_track_types, R.array.Podcast_1580910655_b795507d70_track_files);
            }
            // startProgress may find no refresh item yet; it then only sets startProgressPending,
            // and onCreateOptionsMenu starts the indicator later.
            if (Podcast_1580910655_b795507d70_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Hardware volume keys then control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getDefaultDisplay may give null, in which case displayRotation stays at -1.
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Lower-cases "Podcast" and appends "_event", giving "podcast_event".
     */
    private static String buildEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is reread each time the screen becomes visible.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding requests player type 2, the same type this class writes to
        // audioService.playerType everywhere. BIND_AUTO_CREATE creates the service if it is not
        // running.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(this, AudioService.class);
            intent.setAction("com.ixlerel.dev22839.app160638.audio.action.START");
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it. Its intent uses the application context.
            cacheBinding = true;
            Intent intent = new Intent(getApplicationContext(), AudioCacheService.class);
            intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.action.START");
            this.startService(intent);
            this.bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.switchToFile("audio_cache.dat");
            cacheService.loadAndMerge("Podcast_1580910655_b795507d70_cache.dat");
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // them and nulls the fields, so each onStart registers one of each.
        if (cacheReceiver == null) {
            // Cache broadcasts for finished, already-cached, deleted, loaded, cancelled and failed
            // downloads and for status changes; AudioCacheServiceReceiver sorts them.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            // Player broadcasts; AudioServiceReceiver drops all of them unless the player holds
            // this playlist.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // Result broadcasts from SetRingtoneService.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // Manager broadcasts for load, save, expansion and errors, handled by
            // PlaylistManagerReceiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Only expandable playlists re-check the manager on return. An EXPANDED status triggers a new
     * expansion, and SAVED triggers a load with a one-day max age; any other status leaves the
     * current list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onActivityRestart();

            PlaylistStatus status = Podcast_1580910655_b795507d70_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = MSECS_IN_DAY;
                loadPlaylist(maxAge);
                return;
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

    /**
     * Saves the scroll position, playback state and current track before leaving, and clears
     * retainingConfig, which onRetainCustomNonConfigurationInstance sets.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Loads the banner again when the base class reports a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Tears down in a fixed order: save the playlist, cancel reconciliation, unbind the player,
     * detach and save the cache, unbind it, unregister receivers and drop cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The playlist is handed to the manager for saving unless the manager is already saving or
        // expanding. An expansion started by expandPlaylist is asked to save through
        // SAVE_AFTER_EXPANDING.
        if (playlistExpandable && !Podcast_1580910655_b795507d70_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The reconciliation task reads activity fields that the steps below clear, so it is
        // cancelled first.
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }

        // Unbinding also covers a bind that is still in progress, since serviceBinding alone is
        // enough.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops the cache source before the cache service is unbound, so no row reads
        // from it afterwards.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSource(null);
        }

        // Asks the cache service to save its state. cacheService may still be null here if the
        // connection never completed.
        AudioCacheService.requestSave(this, cacheService);

        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped and the busy indicator is stopped; the next setStatusText looks
        // the title view up again.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    /**
     * Cancels any running info loader and drops the pending item and the service reference before
     * the base class finishes destruction.
     */
    @Override
    public void onDestroy() {
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that a configuration change is retaining state; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys match those read in onCreate. The scroll offset is written only while the info dialog
     * is showing with its view inflated; otherwise the key is absent and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is stored only while a request is running; after recreation, its
        // presence marks the restore.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Seeds the manager with a playlist built without tracks but carrying this podcast's id and
     * modes. It passes the four track resource arrays and the JSON file name, and asks the manager
     * to save after expanding. The result comes back as PLAYLIST_EXPANDED or as an ERROR with
     * ERROR_EXPANDING, and both stop the busy indicator started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(), Podcast_1580910655_b795507d70_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1580910655_b795507d70/podcast_playlist_13";
        builder.advanceMode = Playlist.AdvanceMode.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70_Episode";
        Podcast_1580910655_b795507d70_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580910655_b795507d70_track_files);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580910655_b795507d70_track_titles);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580910655_b795507d70_track_descriptions);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580910655_b795507d70_track_types);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910655_b795507d70_playlist.json");
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startProgress();
    }

    /**
     * Creates the adapter on first use, with the row layout and the current cache service.
     * Otherwise it swaps the playlist in and attaches the cache when bound. The saved scroll
     * position is then restored.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, cacheService,
                            R.layout.podcast_list_row_podcast_1580910655_b795507d70));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheSource(cacheService);
                }
            }
        }
        restoreListPosition();
        // Auto play needs both a playlist and a bound player; without them, any request waits for
        // the service connection to handle it.
        if (playlist == null || audioService == null) {
            return;
        }
        // Same rule as in the connection callback: play only when the player is stopped, or paused
        // on another playlist. The track request is cleared in every case.
        if (autoPlayTrack >= 0) {
            boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && ! isPlaying)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else 
        if (autoPlayPending) {
            boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && ! isPlaying)) {
				playTrack(0);
            }
        } else {
			// With no request, the pending flag is left unchanged.
			return;
		}
		autoPlayPending = false;
    }

    /**
     * Opens the episode screen for the tapped row. The playlist goes through the manager's static
     * current playlist, and the intent carries only TRACK_INDEX. CLEAR_TOP reuses an episode
     * screen already in the task. The launch is passed to AdManager.showInterstitial as its
     * follow-up action.
     */
    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1580910655_b795507d70_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1580910655_b795507d70_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
    }

    /**
     * Selects the track in the playlist, hands the playlist to the player and starts it with a
     * play intent. The start position comes from the cache's saved progress: for example, a stored
     * progress of 90,000 adds SEEK_TO 90,000, while a negative progress adds no seek. Nothing is
     * sent when the adapter has no item at that position or the player is not bound.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCachingEnabled(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", position);

            if (cacheService != null) {
                int progress = cacheService.getProgress(item.uri);
                if (progress >= 0) {
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
                }
            }
            startService(intent);
			// The title view is looked up again on the next status update.
			trackTitleView = null;
			// When the service is not bound yet, the play intent also serves as the bind intent.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
        }
    }

    /**
     * Applies the mode to the player and the playlist, and stores it as "REPEAT_MODE" in the
     * shared preferences file named after SoundBoardActivity. A toast appears only for a non-empty
     * message, so the options menu, which passes null, shows none.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences settings = getSharedPreferences(
                "com.ixlerel.dev22839.app160638.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes to storage before returning.
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                // The toast is created once with empty text and reused for later messages.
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
     * Gives the shuffle mode that this class stamps on the playlists it builds or receives, and
     * that the shuffle indicator reads.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Scrolls to the row index that saveListPosition stored under "listIndex" in this activity's
     * private preferences, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            int listIndex = pref.getInt("listIndex", 0); // "0" is the default value.
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example in an empty list. It is stored as 0 so
            // that restoreListPosition scrolls to the top.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
	        if (index == -1) {
	        	index = 0;
	        }
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor edit = pref.edit();
	            if (edit != null) {
	                edit.putInt("listIndex", index);
                    // The playback state (by enum name) and the current track index are stored
                    // alongside as "playerState" and "currentTrack".
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
	                edit.commit();
	            }
            }
        }
    }

    /**
     * Inflates the list menu, then trims it to the share and refresh settings of this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        // Share appears as an always-visible toolbar action with the share icon; otherwise it is
        // removed from the inflated menu.
        if (showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        // The refresh item is kept only when the playlist can be refreshed, and a busy-indicator
        // request made before the menu existed is started now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
			if (startProgressPending) {
				startProgress();
			}
        } else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * The go-to-current entry is visible only when the player holds this playlist and the
     * playlist's current index is not -1.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = this.playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                item.setVisible(isPlaying && trackIndex != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handled starts as true; cases that cannot act set it to false so the base class gets the
        // item.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean audioServicePlayingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    // When the player does not hold this playlist or there is no current index, a
                    // toast appears instead of the episode screen.
                    if (!audioServicePlayingSamePlaylist || trackIndex == - 1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, Podcast_1580910655_b795507d70_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1580910655_b795507d70_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }

            // The repeat entries apply their mode without a toast; with no playlist, the base
            // class handles the item.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }
            
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }
            
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }
            
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }

			case R.id.refresh: {
				// The scroll position is saved before the expansion replaces the adapter's
				// playlist, so refreshAdapter can restore it.
				saveListPosition();
				expandPlaylist();
				buildEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}

			case R.id.share: {
				String text = "";
				
				// Sharing prefers what the player reports: its now-playing text, skipped when
				// empty or equal to the no_track text, followed by the current item's URL with a
				// space between.
				if (audioService != null && audioService.isActive()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, title);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null) {
						if (text.length() > 0) {
							text += " ";
						}
						// Add the track URL.
						text += audioItem.uri;
					}
				} else {
					// Share the selected playlist track.
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						// With an idle player, the selected playlist track is described by
						// buildShareText.
						text = buildShareText(playlist.getCurrentItem());
					}
				}
				// With nothing else to say, the text names the app instead.
				if (text.length() == 0) {
			        text = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
				}
		        // A plain-text ACTION_SEND is started directly, without a chooser.
		        Intent intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        intent.putExtra(Intent.EXTRA_TEXT, text);
		        startActivity(intent);
				break;
			}
			
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }

            case R.id.stop: {
                // Stop is sent to the player only when it is bound.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            
            default: {
                handled = false;
                break;
            }
        }

        if (!handled) {
            // Defer handling the selection to the superclass.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * True only when the player is bound and holds the same playlist as this activity. Player
     * broadcasts and the previous/next buttons depend on it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds the per-track menu, using the group id for the action and the position as the item
     * id. A remote track with no cache entry gets download, cancel, stream, pause, stop and rewind
     * entries based on cache and player state. Any other track gets play, pause, stop, rewind and
     * delete entries based on the playlist's playback state. Without a bound cache service, only
     * the share entry can appear.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {

        // Invalid positions get no menu entries at all.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        
        if (cacheService != null) {
            // A row is current when the player holds this playlist and the row is its current
            // index.
            boolean isCurrentTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position));

            // Only remote, non-local tracks without a cache entry take this branch; a track the
            // cache has an entry for uses the other branch.
            if (item != null && item.isRemote() && ! item.isLocalFile() && ! cacheService.hasEntry(item.uri)) {
                if (offlineEnabled) {
                    boolean canDownload = false;
                    String uri = item.uri;
                    if (cacheService != null) {
                        CacheItem.CacheState status = cacheService.getStatus(uri);
                        // Download is offered unless the track is queued, downloading, downloaded
                        // or playing; for example, a STOPPED or NONE status allows it.
                        if (status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING &&
                                        status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING) {
                            canDownload = true;
                        }
                    }

                    if (canDownload) {
                        // Download-and-play is left out while the track streams, leaving plain
                        // download.
                        boolean streaming = (cacheService.getStatus(item.uri) == CacheItem.CacheState.STREAMING);
                        if (! streaming) {
                            menu.add(MENU_ID_PLAY_AND_DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(MENU_ID_DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_download);
                    }
                }

                String downloadUri = item.uri;
                // Cancel appears only while the download is running.
                boolean isDownloading = (cacheService != null && cacheService.getStatus(downloadUri) == CacheItem.CacheState.DOWNLOADING);
                if (isDownloading) {
                    menu.add(MENU_ID_CANCEL_DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                }

                String streamUri = item.uri;
                boolean canStream = false;
                if (cacheService != null) {
                    CacheItem.CacheState status = cacheService.getStatus(streamUri);
                    // Streaming is offered unless the track already streams, is downloading, is
                    // downloaded or is playing.
                    if (status != CacheItem.CacheState.STREAMING &&
                            status != CacheItem.CacheState.DOWNLOADING &&
                            status != CacheItem.CacheState.DOWNLOADED &&
                            status != CacheItem.CacheState.PLAYING) {
                        canStream = true;
                    }
                }
                if (canStream) {
                    menu.add(MENU_ID_STREAM, position, Menu.NONE, R.string.audio_context_menu_stream);
                }

                // Pause appears only while playing. Stop appears while playing or paused, plus
                // rewind when the player position is past 0. A non-current track gets rewind when
                // the cache holds saved progress above 0.
                if (isCurrentTrack && audioService.isPlaying()) {
                    menu.add(MENU_ID_PAUSE, position, Menu.NONE, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(MENU_ID_STOP, position, Menu.NONE, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(MENU_ID_REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                } else if (cacheService.getProgress(item.uri) > 0) {
                    menu.add(MENU_ID_REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
                }
            } else {
                // This branch reads the playlist's playbackState instead of querying the player.
                AudioService.PlaybackState playingState = playlist.playbackState;
                // Play is offered for any other track, and for the current track unless it is
                // playing.
                if (!isCurrentTrack || playingState != AudioService.PlaybackState.Playing) {
                    menu.add(MENU_ID_PLAY, position, Menu.NONE, R.string.audio_context_menu_play);
                }
                if (isCurrentTrack) {
                    // Pause is offered while the current track plays or prepares, stop in any
                    // state but Stopped, and rewind when the player position is past 0.
                    if (playingState == AudioService.PlaybackState.Playing || playingState == AudioService.PlaybackState.Preparing) {
                        menu.add(MENU_ID_PAUSE, position, Menu.NONE, R.string.audio_context_menu_pause);
                    }
                    if (playingState != AudioService.PlaybackState.Stopped) {
                        menu.add(MENU_ID_STOP, position, Menu.NONE, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(MENU_ID_REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                } else if (cacheService.getProgress(item.uri) > 0) {
                    menu.add(MENU_ID_REWIND, position, Menu.NONE, R.string.audio_context_menu_rewind);
                }

                // Delete appears only for tracks the cache has an entry for.
                if (item != null && cacheService.hasEntry(item.uri)) {
                    menu.add(MENU_ID_DELETE, position, Menu.NONE, R.string.audio_context_menu_delete);
                }
            }
        }
        
        // Share is added last whenever shareEnabled is true, whatever the cache state.
        if (shareEnabled) {
            menu.add(MENU_ID_GROUP_4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Every case below sets handled, even when it could not act, so the base class only sees
        // groups this switch does not list.
        boolean handled = false;
        // In the context menu the group id selects the action and the item id carries the list
        // position, as set in onCreateItemContextMenu. An item id of -1 is not one of these entries.
        int position = item.getItemId();
        int group = item.getGroupId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (group) {
            // The ringtone-type groups first need write-settings access. With it, the storage
            // permission step runs; without it, the settings dialog opens and onActivityResult
            // resumes the chain.
            case MENU_ID_GROUP_1: {
                if (group1Enabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(MENU_ID_GROUP_1, position);
                    } else {
                        requestSettingsPermission(MENU_ID_GROUP_1, position);
                    }
                }
                handled = true;
                break;
            }
            case MENU_ID_GROUP_2: {
                if (group2Enabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(MENU_ID_GROUP_2, position);
                    } else {
                        requestSettingsPermission(MENU_ID_GROUP_2, position);
                    }
                }
                handled = true;
                break;
            }
            case MENU_ID_GROUP_3: {
                if (group3Enabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(MENU_ID_GROUP_3, position);
                    } else {
                        requestSettingsPermission(MENU_ID_GROUP_3, position);
                    }
                }
                handled = true;
                break;
            }
            // Shares one track's details; a missing item or missing playlist shows an error toast,
            // and nothing is sent.
            case MENU_ID_GROUP_4: {
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String text = buildShareText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                                AppBranding.getAppName(this, themeColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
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
                handled = true;
                break;
            }

            // Stores the track and opens the progress dialog; onPrepareDialog then starts the
            // loader that fills the info dialog.
            case MENU_ID_GROUP_6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                handled = true;
                break;
            }
                
            // Only remote, non-live tracks qualify. Each play PendingIntent gets a fresh request
            // code from RequestCodes.next(), so intents for different tracks stay distinct. A
            // bound cache enqueues the download with that intent; otherwise a DOWNLOAD intent with
            // AUTOPLAY and AUTOPLAY_INTENT goes to the cache service.
            case MENU_ID_PLAY_AND_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent intent = buildPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
                        if (intent != null) {
                            if (cacheService != null) {
                                cacheService.enqueueDownload(audioItem.uri, false, true, intent);
                            } else {
                                Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);
                                startService(serviceIntent);
                            }
                            buildEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            // A null PendingIntent is reported as a failure to start the audio
                            // service.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                handled = true;
                break;
            }

            // Same eligibility as above, but the download runs without auto play, through the
            // bound cache or a DOWNLOAD intent with AUTOPLAY false.
            case MENU_ID_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.downloadFile(audioItem.uri, false);
                        } else {
                            Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                            serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                handled = true;
                break;
            }

            // Cancelling needs the bound cache; without it, the selection is consumed silently.
            case MENU_ID_CANCEL_DOWNLOAD: {
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                handled = true;
                break;
            }

            // Stream and play both start the track through playTrack, which also applies any saved
            // resume position.
            case MENU_ID_STREAM: {
                playTrack(position);
                buildEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            case MENU_ID_PLAY: {
                playTrack(position);
                buildEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            // Pause and stop are sent only when the row is the player's current track in this
            // playlist; other rows are consumed with no effect.
            case MENU_ID_PAUSE: {
                boolean isCurrentTrack = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position));
                if (isCurrentTrack) {
                    audioService.playerType = 2;
					audioService.setCachingEnabled(true);
                    Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            }

            case MENU_ID_STOP: {
                boolean isCurrentTrack = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position));
                if (isCurrentTrack) {
                    audioService.playerType = 2;
					audioService.setCachingEnabled(true);
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            }

            // For the current track, the player seeks to 0 and the cache's saved progress is
            // zeroed. For other tracks, only the saved progress is zeroed, which needs a bound
            // cache. The adapter is redrawn when anything changed.
            case MENU_ID_REWIND: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position));
                    if (isCurrentTrack) {
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            }

            // Deletes the cached file through the bound cache or a DELETE intent. The DELETED
            // broadcast shows a toast when the URI belongs to this playlist.
            case MENU_ID_DELETE: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                            startService(serviceIntent);
                        }
                    }
                }
                handled = true;
                break;
            }
        }

        // Unknown groups fall through to the base class.
        return handled || super.onContextItemSelected(item);
    }

    /**
     * Wraps the play intent in a service PendingIntent; the caller's request code keeps it
     * distinct from PendingIntents built with other codes.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int position, String description,
                    int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, position, description);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist
     * id, the manager's action prefix and an optional title. It also adds a nested service
     * PendingIntent, with its own request code, for the manager's load intent on the saved
     * playlist JSON.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int position, String description) {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", position);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580910655_b795507d70_PlaylistManager.getActionPrefix());
        // A null or empty description adds no TITLE extra.
        if (description != null && ! description.isEmpty()) {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", description);
        }

        Intent loadIntent = Podcast_1580910655_b795507d70_PlaylistManager.createLoadIntent(context,
                "Podcast_1580910655_b795507d70_playlist.json");
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    private void requestStoragePermission(int requestCode, int position) {
        // The permission result reports only the request code, so the action (the ringtone,
        // notification or alarm group id) and the list position are kept in fields until
        // onRequestPermissionsResult.
        this.pendingRequestCode = requestCode;
        this.pendingPosition = position;
        // Without storage permission, an explanation dialog comes first when Android asks for a
        // rationale; otherwise the system prompt appears directly. Either way, the action
        // continues in onRequestPermissionsResult. With permission already granted, the action
        // runs at once below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // OK launches the system prompt with the stored action as the request
                            // code; cancel or dismissal clears the pending fields.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1580910655_b795507d70.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        // Permission already granted: the group id is mapped to its ringtone type and set now.
        switch (requestCode) {
            case MENU_ID_GROUP_1:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case MENU_ID_GROUP_2:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case MENU_ID_GROUP_3:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // The pending fields are cleared once the action has run.
        this.pendingRequestCode = -1;
        this.pendingPosition = -1;
    }

    /**
     * The same listener serves OK and Cancel, and its which argument tells them apart; the cancel
     * listener covers dismissal by back press.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are the menu group ids passed from onContextItemSelected. Whatever the
        // result, the pending fields are cleared afterwards.
        switch (requestCode) {
            case MENU_ID_GROUP_1:
                // An empty grantResults array, as on an interrupted request, leads to no action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_ID_GROUP_2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_ID_GROUP_3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * Stores the pending action and explains why write-settings access is needed. OK opens the
     * system screen for this package with REQUEST_WRITE_SETTINGS, and onActivityResult re-checks
     * access when the user returns. Cancel or dismissal clears the pending fields.
     */
    private void requestSettingsPermission(int requestCode, int position) {
        this.pendingRequestCode = requestCode;
        this.pendingPosition = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        });
    }

    /**
     * Below API level M there is no separate write-settings grant, so access is taken as given.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Clears the loader bookkeeping right away. Then, on the main thread, it removes the progress
     * dialog, fills the info fields, resets the scroll offset and shows the info dialog.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        pendingLoadTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNotLastBadUrl(item.uri);
                }
            });
        }
    }

    /**
     * False for a null URL or for one equal to lastBadHtml. Example: after a stream URL failed
     * with -3, the next request for that URL returns false, and the dialog opens with empty stream
     * info.
     */
    private boolean isNotLastBadUrl(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The view is kept in trackInfoView. Managed dialogs are created once per id until
                // removed, so onPrepareDialog does the filling for each showing.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // Both OK and cancel mark the dialog as closed, so the flag saved in
                        // onSaveInstanceState becomes false.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling only acts while a loader is pending: it stops the task, drops the
                // pending item and removes the dialog so that onPrepareDialog starts fresh next
                // time.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        if (pendingLoadTask != null) {
                            pendingLoadTask.cancel(true);
                            pendingLoadTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For the info dialog, this fills the title, artist, album, year, stream stats and
     * description. For the progress dialog, it starts the loader that suits the pending track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The sections are filled only while showingTrackInfo is true and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section (artist here, then album, year, stream stats and
                // description) shows its heading, divider and text only when its string is
                // non-empty; otherwise all three are hidden with GONE.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll offset can only be applied after layout, so it is
                        // posted to the scroll view.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the scroll position once the layout is done.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The pending item decides which loader runs: live streams query stream info, assets
            // are read from the app's assets, and anything else goes to RemoteInfoTask. Successful
            // loads end in showTrackInfo.
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    // A URL that failed last time is not queried again.
                    if (isNotLastBadUrl(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        StreamInfoTask.ListListener listener = new StreamInfoTask.ListListener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                showTrackInfo(audioItem, info);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // Error codes -3 and -1 mark the URL as bad for the next attempt;
                                // other codes leave lastBadHtml as it is.
                                if (code == -3 || code == -1) {
                                    lastBadHtml = url;
                                }
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        pendingLoadTask = task;
                        task.execute(new String[]{audioItem.uri});
                        return;
                    }
                    // For a known-bad stream, the dialog opens at once with the title and
                    // description only.
                    showTrackInfo(audioItem, StreamInfo.empty());
                    return;
                }
                this.pendingItem = audioItem;
                // The callback opens the dialog with empty stream info, so it shows the item's own
                // title and description.
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        showTrackInfo(audioItem, StreamInfo.empty());
                    }
                };
                // Asset paths are prefixed with the playlist folder when one is set. For example,
                // folder "audio" and uri "track1.mp3" open "audio/track1.mp3", while a null or
                // empty folder opens "track1.mp3" as given.
                if (audioItem.isAsset()) {
                    AssetLoadTask task = new AssetLoadTask(listener);
                    pendingLoadTask = task;
                    try {
                        String uri = audioItem.uri;
                        String folder = playlist.folder;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        pendingLoadTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                // Other tracks are read by RemoteInfoTask from their URI.
                RemoteInfoTask task = new RemoteInfoTask(listener);
                pendingLoadTask = task;
                task.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item there is nothing to load, so the progress dialog is removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * When the user returns from the write-settings screen with access granted and an action
     * pending, the storage permission step follows; without access, the pending action is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingPosition != -1) {
                    requestStoragePermission(pendingRequestCode, pendingPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports telephony unless the manager reports PHONE_TYPE_NONE; a missing TelephonyManager
     * counts as telephony present.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order, that storage is mounted, that a playlist exists, that the index gives an
     * item, that the item is not a live stream and, for the ringtone type, that telephony exists.
     * Each failure shows its own toast. Only then is SetRingtoneService started with the item, the
     * playlist folder and the type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // allowed on devices without it.
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Throws IllegalArgumentException for any type other than the three RingtoneManager types this
     * class uses.
     */
    private String ringtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    /**
     * Only the MEDIA_MOUNTED state counts, so read-only external storage is rejected.
     */
    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Builds "title (album, artist, date) uri", leaving out absent parts and their commas, then
     * wraps the result in the listening_to text. Example: title "Episode 5", no album, artist
     * "Host" and no date give "Episode 5 (Host)", a space, then the URI. Without a title only the
     * URI is used; with neither, an empty string goes into listening_to.
     */
    private String buildShareText(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String date = item.date;
				boolean gotAlbum = (album != null && album.length() > 0);
				boolean gotArtist = (artist != null && artist.length() > 0);
				boolean gotDate = (date != null && date.length() > 0);
				if (gotAlbum || gotArtist || gotDate) {
					text = title + " (";
					if (gotAlbum) {
						text = text + album;
						if (gotArtist) {
							text = text + ", " + artist;
						}
						if (gotDate) {
							// The date string is parsed by DateParser and shown as an abbreviated
							// date without a time.
							text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (gotArtist) {
						text = text + artist;
						if (gotDate) {
							text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (gotDate) {
						text = text + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					text = text + ")";
				} else {
					text = title;
				}
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.uri;
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					text = item.uri;
				}
			}
		}
		text = getString(R.string.listening_to, text);
		return text;
	}

    /**
     * Handles the transport buttons and the repeat and shuffle indicators.
     */
    @Override
    public void onClick (View v) {

        if (v != null) {
            int id = v.getId();
            // Play hands this playlist to the player and starts the playlist's current index, or
            // index 0 without a playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                                    this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the player holds this playlist, previous and next go to the player;
                // otherwise only the local selection moves, and the rows are redrawn.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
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
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getShuffleMode();
                String toastText;
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    toastText = getString (R.string.audio_shuffle_is_on);
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    toastText = getString (R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycle repeat mode.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatModeDefault();
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each new mode.
                // Without a playlist, the cycle starts from RepeatModeDefault.
                switch (mode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view as a busy indicator; before the menu exists, it
     * records the request in startProgressPending instead.
     */
    private void startProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressPending = false;
        } else {
			startProgressPending = true;
		}
    }

    /**
     * Collapses the indicator if the item exists and clears the pending request in either case.
     */
    private void stopProgress() {
        if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressPending = false;
    }

    /**
     * Asks the manager to load the saved playlist JSON with the given max age. The answer comes
     * back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.action.LOAD",
                                        null, this, Podcast_1580910655_b795507d70_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910655_b795507d70_playlist.json");
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The manager receives the playlist through its static current playlist, which is set before
     * the SAVE intent is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.action.SAVE", null,
		        this, Podcast_1580910655_b795507d70_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910655_b795507d70_playlist.json");
		Podcast_1580910655_b795507d70_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the text for saving and shows it in the track title view, looking the view up when
     * needed.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Keeps the last non-white toolbar color; a white swatch leaves the stored color unchanged.
     */
    @Override
	protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        if (toolbarColor != Color.WHITE) {
            this.toolbarColor = toolbarColor;
        }
    }

    /**
     * False for a null service or a null or empty file name; otherwise it checks that the path the
     * cache service gives exists on disk.
     */
    private static boolean isCachedFileOnDisk(AudioCacheService cacheService, String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    private void setTrackInfo(AudioItem item, StreamInfo info) {
        // Compared by reference with StreamInfo.empty(); only a real result adds the song title
        // and the listener statistics.
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty stream title goes below the track title after a blank line. The status
            // block reads online for any non-zero status.
            if (info.getSongTitle().length() > 0) {
                // Example: item title "Morning Show" and stream song "Track A" give "Morning
                // Show", an empty line, then "Track A".
                trackInfoTitle = item.title + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // The stats block lists online or offline status, current and unique listeners, peak,
            // maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(getString(info.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on every call, so their sections stay hidden in the
        // dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Finds the current time view lazily and keeps it for later updates.
     */
    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Cancels any running task first, so its loops stop at their next isCancelled check before the
     * new run starts.
     */
    private void startCacheStatusTask() {
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
        }
        cacheStatusTask = new CacheStatusTask();
        if (cacheStatusTask != null) {
            cacheStatusTask.execute();
        }
    }

    /**
     * Repeat mode applied to playlists that arrive from the manager.
     */
    private static Playlist.RepeatMode RepeatModeDefault() {
        return Playlist.RepeatMode.OFF;
    }

    // Hands the new playlist to the service, keeping the service's current track selected.
    private void adoptPlaylistInline(Playlist newPlaylist) {
        // If the player's playlist equals this activity's current one, the new list only takes
        // over the player's playback state. Otherwise, the new list must be the same playlist as
        // the player's, or the player is left untouched. Its current index is then the player's
        // index when that still points at the player's current item; if not, the item is looked up
        // in the new list, first by item and then by URI. An index of -1 leaves the new list's own
        // index.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                if (!current.isEqualTo(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player's playback state is copied onto the new list before the hand-over.
                newPlaylist.playbackState = audioService.getState();
            }
            // A player with no playlist receives the new one without any reconciliation.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Activity type reported to analytics.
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
	
    @Override
	protected void onUserLeaveHint() {

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies the manager's results: a loaded or expanded playlist replaces this activity's list,
     * a failed load starts an expansion, and an expansion error stops the busy indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the playlist is replaced, so it compares against the old list;
                // a player with no playlist also counts.
                boolean isPlaying = (audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = RepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist np = Podcast_1580910655_b795507d70_PlaylistManager.getCurrentPlaylist();
                if (np != null) {
                    // The new list gets the default repeat mode and the current shuffle mode, is
                    // reconciled with the player, is shown, and is saved back to the JSON file.
                    playlist = np;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    adoptPlaylistInline(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load is followed by an expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying = (audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = RepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist np = Podcast_1580910655_b795507d70_PlaylistManager.getCurrentPlaylist();
                // Same as for a loaded playlist, but no save is sent here, since expandPlaylist
                // already asked the manager to save after expanding.
                if (np != null) {
                    playlist = np;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    adoptPlaylistInline(playlist);
                    refreshAdapter();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopProgress();
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The status extra must name a PlaylistStatus constant; valueOf throws
                    // IllegalArgumentException for any other string.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING: {
                            break;
                        }
                        case ERROR_LOADING: {
                            break;
                        }
                        case ERROR_EXPANDING: {
                            stopProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache broadcasts: status changes redraw the rows, a deleted file from this
     * playlist shows a toast, a reloaded cache file restarts reconciliation, and an error with a
     * message is shown as a toast.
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
                return;
            }
            // DOWNLOADED and ALREADY_IN_CACHE skip this block and go to the URI lookup at the end.
            if (!"com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
                    && !"com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                    String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                    if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(Podcast_1580910655_b795507d70.this,
                                R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                    String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                    // Only the two cache files this activity loads trigger a new reconciliation
                    // and a redraw.
                    if (fileName != null && (fileName.equals("audio_cache.dat")
                            || fileName.equals("Podcast_1580910655_b795507d70_cache.dat"))) {
                        startCacheStatusTask();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                // A CANCELLED broadcast ends here with no action.
                if (!"com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)
                        && "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        Toast.makeText(Podcast_1580910655_b795507d70.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && playlist != null) {
                playlist.indexOfUri(uri);
            }
        }
    }

    /**
     * Each broadcast is ignored unless the player holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                // A state change redraws all rows, so each row is rebound with the new player
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0.
                    int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                return;
            }
            if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            if (!"com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // An error message from the player replaces the status text.
                String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files on disk and the player.
    final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Rows are redrawn only when the run finished uncancelled and changed at least one entry.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;
            // Runs off the main thread and reads the activity's fields directly, except the cache
            // service, which is read once here. It returns false without a playlist or a bound cache.
            AudioCacheService cacheService = Podcast_1580910655_b795507d70.this.cacheService;
            // Without a playlist and a bound cache nothing is reconciled, and the method returns
            // false.
            if (playlist != null && cacheService != null) {
                // Storage availability and download permission are read once per run.
                boolean storageAvailable = NetworkState.isExternalStorageAvailable();
                boolean downloadAllowed = NetworkState.isDownloadAllowed();
                if (audioService != null) {
                    // With another playlist in the player, AudioItem.empty() is used as the
                    // current item, and samePlaylist then keeps the player's states out of this
                    // list.
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);
                            if (cacheService.isCached(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                // A downloaded flag is cleared when storage is unavailable or the
                                // file is gone. Example: flag true and file deleted from disk give
                                // flag false and changed true.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && isCachedFileOnDisk(cacheService, cacheItem.fileName))) {
                                        cacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && isCachedFileOnDisk(cacheService, cacheItem.fileName)) {
                                        cacheService.setFlag(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads are started once downloads are allowed, for
                                // remote non-live tracks only.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                        cacheService.downloadFile(audioItem.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !isCurrent)) {
                                    cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track mirrors the player: STREAMING or PLAYING while it
                            // plays, PAUSED while paused. A stopped player leaves the cached
                            // status as it is.
                            if (samePlaylist && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound player, only the downloaded flag and the DOWNLOADED state
                    // are checked against the disk, as in the branch above.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (cacheService.isCached(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && isCachedFileOnDisk(cacheService, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedFileOnDisk(cacheService, cacheItem.fileName)) {
                                        cacheService.setFlag(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cacheService;
            }
            return changed;
        }

        @Override
        protected void onCancelled() {
        }
    }
}
