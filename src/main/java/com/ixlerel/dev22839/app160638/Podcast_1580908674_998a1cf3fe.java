/*
 * Shows a podcast playlist in a RecyclerView and controls its playback through a bound
 * AudioService, while a bound AudioCacheService tracks which episodes are downloaded, queued or
 * partly played. There are two ways to get the playlist. A fixed list is built straight from
 * resource arrays. An expandable list is loaded or expanded by the playlist manager service, and
 * its broadcast replaces `playlist` and pushes it to the audio service. onStart binds both
 * services and registers four local broadcast receivers; onStop saves state, unbinds and
 * unregisters them, so `cacheService` and the other service fields can be null at almost any point
 * and most paths check for that. Options items, row context menus and transport buttons all end in
 * service intents, cache calls or, for ringtone-type actions, a chain of permission prompts that
 * carries `pendingAction` and `pendingTrack` through to setAsSound.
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
 * The PlaylistAdapter calls back into this activity for row taps (onItemClick) and row context
 * menus (onCreateItemContextMenu). Transport buttons in the layout report to onClick.
 */
public class Podcast_1580908674_998a1cf3fe extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static and shared by every instance. When false, the two download entries (groups 11 and 12)
     * are left out of the row context menu.
     */
    private static boolean downloadEnabled = true;
    /**
     * One shared helper that answers isParentReachable for every instance of this screen.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    /**
     * True only between onServiceConnected and onStop or a disconnect. Used together with
     * cacheServiceStarted so onStart never binds twice.
     */
    private boolean cacheServiceBound;
    /**
     * Set as soon as onStart asks to start and bind the cache service, before the connection
     * arrives. This covers the gap in which cacheServiceBound is still false.
     */
    private boolean cacheServiceStarted;
    /**
     * Null until the cache connection arrives and again after onStop, so each use is guarded.
     */
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Assigned on connect and kept after onStop unbinds; only onDestroy clears it. Checks for
     * non-null therefore do not prove the service is still bound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * When set, track 0 starts on the next service connection, or in refreshPlaylistView if the
     * service is idle. onCreate resets it to false.
     */
    private boolean autoPlayOnConnect;

    private MenuItem refreshMenuItem;
    /**
     * needRefresh decides whether the refresh menu item is kept. refreshPending records a request
     * to spin that item while the menu does not exist yet; onCreateOptionsMenu then applies it.
     */
    private boolean refreshPending, needRefresh;
    private boolean blinkVisible = false;
    /**
     * Index from the launching intent's AutoPlayTrack extra, -1 meaning none. The first place that
     * can act on it, the audio connection or refreshPlaylistView, consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;
    private Toast toast = null;

    private String statusText;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause, which marks a
     * configuration change in progress.
     */
    private boolean configChanging;
    /**
     * At most one scan runs at a time; each place that starts a new one cancels the previous one
     * first.
     */
    private CacheStatusTask cacheTask;
    /**
     * Kind of sound to set (1 ringtone, 2 notification, 3 alarm) and playlist index. They are held
     * across the settings and storage permission prompts, and -1 in either means nothing is
     * pending.
     */
    private int pendingAction = -1, pendingTrack = -1;

    /**
     * With ringtone, notification and alarm left false, context-menu groups 1–3 take no action.
     * shareEnabled adds the share entry and lets group 4 run.
     */
    private boolean audioBound = false, audioBinding = false, ringtoneEnabled = false,
            notificationEnabled = false, alarmEnabled = false, shareEnabled = true,
            showShareAction = true, playlistExpandable;
    /**
     * The list shown in the adapter. After a connection it may be the very instance the audio
     * service holds, so index changes made here are seen by the service.
     */
    private Playlist playlist;
    private CacheSource cacheData;
    /**
     * Refreshed from preferences at each onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    private TextView trackTitleView, currentTimeView;
    private SeekBar seekBar;
    private int swatchColor;
    int themeColor = -1;
    private int defaultColor = -536870913;
    private int defaultDarkColor = -536870913;
    /**
     * Built when the activity is constructed, on the main thread, so runnables posted to it from
     * background callbacks touch views on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;

    /* Built-in dialog vars */
    boolean showingTrackInfo;
    /**
     * The item whose track info is being fetched. It is non-null only while a lookup is pending
     * and is saved in instance state so the lookup can resume after recreation.
     */
    AudioItem infoItem;
    /**
     * URL whose stream-info fetch last failed with code -1 or -3. isNewHtml skips the network
     * fetch for that URL. Volatile because task callbacks write it off the main thread.
     */
    volatile String lastBadHtml;
    /**
     * The running info lookup, kept so the progress dialog's cancel and onDestroy can stop it.
     */
    LoadTask infoTask;
    /**
     * Content of track-info dialog 2. onPrepareDialog reads it, and it is saved and restored so
     * the dialog can be refilled after rotation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll of the dialog's ScrollView. It is captured in onSaveInstanceState and
     * reapplied after the description is laid out.
     */
    int trackInfoScrollY;
    /**
     * View inflated for dialog 2. onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll position from it.
     */
    private View trackInfoView;

    /**
     * Handles the audio service connection. It reconciles the service's playlist with this
     * screen's, then runs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is a ServiceBinder whose serviceRef yields the service. The null check
            // below covers a reference that no longer resolves.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioBound = true;
            if (playlist != null && audioService != null) {
                // If the service holds no playlist, or an empty one, this screen's playlist
                // becomes the service's playlist.
                Playlist previousPlaylist = audioService.getPlaylist();
                if (previousPlaylist == null || previousPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                } else {
                    // When the service already plays the same list, the screen switches to the
                    // service's own instance so the current index and playback state shown are the
                    // live ones. A different list stays untouched in the service.
                    if (playlist.isSamePlaylist(previousPlaylist)) {
                        playlist = previousPlaylist;
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(previousPlaylist);
                    }
                }
                // The cache scan depends on the service's current item, so it is restarted now
                // that the service is known.
                if (cacheTask != null) cacheTask.cancel(true);
                cacheTask = new CacheStatusTask();
                if (cacheTask != null) cacheTask.execute();
                // A requested track plays only if the service is stopped, or paused on another
                // list. Example: AutoPlayTrack=3 while the service is paused on this same list
                // means no playTrack, and autoPlayTrack still resets to -1.
                if (autoPlayTrack >= 0) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnConnect = false;
                } else if (autoPlayOnConnect) {
                    playTrack(0);
                    autoPlayOnConnect = false;
                }
            }
            // Rebuilds the menu so goto_current_track visibility reflects the now-known service.
            supportInvalidateOptionsMenu();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last reference.
            audioBound = false;
        }
    };

    /**
     * Handles the cache service connection. It loads cache state and gives it to the adapter so
     * rows can show download status.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            // First switches to the shared cache file, then merges this screen's own file into it.
            // onStart repeats the same pair, and the LOADED broadcast handler reacts to exactly
            // these two names.
            cacheService.switchToFile("audio_cache.dat");
            cacheService.loadAndMerge("Podcast_1580908674_998a1cf3fe_cache.dat");

            // Caching is turned on only when the audio service is playing this screen's list.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setCachingEnabled(true);
            }

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setCacheSource(cacheService);

            // The cache contents just changed, so the status scan is restarted against them.
            if (cacheTask != null) cacheTask.cancel(true);
            cacheTask = new CacheStatusTask();
            if (cacheTask != null) cacheTask.execute();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // The adapter is detached from the cache below so rows stop reading a service that has
            // gone.
            cacheData = null;

            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setCacheSource((CacheSource) null);
        }
    };

    // Toggles the visibility of the current time text
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // blinkVisible flips after it is applied. Starting from false, the first tick hides
            // the time, the second shows it, and so on.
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

    // Updates the seek bar and current time once a second while playing
    private Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            // Each tick reads the service position straight away instead of waiting for a
            // POSITION_CHANGED broadcast.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, so the label resets to 0:00
                    // while the bar receives the -1.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    // The runnable reposts itself only while the service is playing, so the
                    // one-second loop ends on its own once playback pauses or stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1580908674_998a1cf3fe.this.seekUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580908674_998a1cf3fe_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
    public String[] getParentClassNamesArray() {
        // Class names that count as parents come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1580908674_998a1cf3fe_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row content changes do not change the RecyclerView's own size, which lets it skip
        // relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means not yet resolved, so the branding lookup runs only once per instance.
        if(themeColor == -1) themeColor = AppBranding.getThemeColor(this);

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            // These keys must match onSaveInstanceState exactly, including the "LastBad7Html"
            // spelling.
            showingTrackInfo = savedInstanceState .getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A non-null saved infoItem means a lookup was in flight when the state was saved.
            // Below, this makes the playlist load ask for maximum age 0 instead of one day.
            gettingTrackInfo = infoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Puts back any error text shown in the title view before recreation.
            if (statusText != null) showStatus(statusText);
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            // -1 when the extra is absent, which means no auto-play.
            autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
            startingIntent.getBooleanExtra("fromNotification", false);
        }

        autoPlayOnConnect = false;
        // If the manager is already loading or expanding, its broadcast will deliver the playlist,
        // so no new request is sent.
        if (!Podcast_1580908674_998a1cf3fe_PlaylistManager.isLoadingOrExpanding(this)) {
            // The manager path is needed only when the track type and file arrays mark the list as
            // expandable.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580908674_998a1cf3fe_track_types, R.array.Podcast_1580908674_998a1cf3fe_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // Asks the manager for the saved JSON playlist with a one-day (86,400,000 ms)
                // maximum age. Maximum age 0 is passed instead while the track-info dialog is
                // shown or being fetched.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                // Same id that expandPlaylist gives its template, so both ways of building the
                // list produce one playlist identity.
                playlistBuilder.id = "Podcast_1580908674_998a1cf3fe/podcast_playlist_4";
                // Files, titles, descriptions and types come from four resource arrays that are
                // read together.
                Playlist.PlaylistBuilder tracksBuilder = playlistBuilder.addTracks(this,
                        R.array.Podcast_1580908674_998a1cf3fe_track_files,
                        R.array.Podcast_1580908674_998a1cf3fe_track_titles,
                        R.array.Podcast_1580908674_998a1cf3fe_track_descriptions,
                        R.array.Podcast_1580908674_998a1cf3fe_track_types);
                tracksBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe_Episode";
                playlist = tracksBuilder.build();
                // The fixed list is ready straight away, so the adapter is created now instead of
                // waiting for a broadcast.
                refreshPlaylistView();
            }
        } else {
            // Only a fresh start recomputes these; after recreation the restored values stand.
            if (savedInstanceState == null) {
                playlistExpandable = needRefresh = Playlist.isExpandable(this, R.array.Podcast_1580908674_998a1cf3fe_track_types, R.array.Podcast_1580908674_998a1cf3fe_track_files);
            }
            // Restarts the refresh spinner for an expansion that began before recreation.
            if (Podcast_1580908674_998a1cf3fe_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation is recorded once per creation.
        if (display != null) displayRotation = display.getRotation();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read again on every start so changes made in the
        // preferences screen take effect.
        streamMode = PodcastPreferences.getPlayerType(this);
        // audioBinding guards the window between bindService and onServiceConnected, so repeated
        // starts do not bind twice.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
            // Player type 2 is the same value this class writes to audioService.playerType
            // everywhere.
            audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The service is started as well as bound, so unbinding in onStop does not end it.
        // BIND_IMPORTANT raises its priority while bound.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && cacheService != null) {
            cacheService.switchToFile("audio_cache.dat");
            cacheService.loadAndMerge("Podcast_1580908674_998a1cf3fe_cache.dat");
        }

        // Each receiver is registered only if null. onStop unregisters and nulls it, so every
        // start/stop cycle registers it exactly once.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }

        if (audioServiceReceiver == null) {
            // Playback state, now-playing text, position, track and error broadcasts from the
            // audio service.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            // Result broadcasts from SetRingtoneService, started by setAsSound.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }
    }

    /**
     * Runs only for expandable lists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Receivers were unregistered in onStop, so a manager result that arrived while stopped
        // was never delivered. This asks again: expand once more, or reload the saved copy with a
        // one-day maximum age.
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus playlistStatus = Podcast_1580908674_998a1cf3fe_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
    protected void onUserLeaveHint() {

    }

    /**
     * The list scroll position and the current track are saved on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        // Ends the configuration-change window opened in onRetainCustomNonConfigurationInstance.
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Retries the banner when the base class reports a delayed ad load.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();

        // The expanded list is persisted unless the manager is still saving or expanding, since
        // that work will write the file itself.
        if (playlistExpandable && !Podcast_1580908674_998a1cf3fe_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The scan reads the services about to be unbound, so it is stopped first.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds even when the connection is still pending, so a late onServiceConnected cannot
        // arrive after stop.
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = audioBinding = false;
        }

        // The adapter drops the cache source before cacheService is cleared below.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) adapter.setCacheSource((CacheSource) null);

        // Asks for the cache to be saved before the reference is nulled. cacheService may already
        // be null here.
        AudioCacheService.requestSave(this, cacheService);
        // Both flags clear so the next onStart starts and binds the cache service again.
        if (cacheServiceBound || cacheServiceStarted) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views found lazily are dropped so the next use looks them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // A lookup still running could otherwise call back and post dialogs on a finishing
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        infoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks a configuration change until onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // infoItem is written only while a lookup is pending; onCreate reads its presence as
        // "restart the lookup".
        if (infoItem != null) outState.putParcelable("GettingTrackInfo", infoItem);
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is captured only while dialog 2 is showing and its view exists. Otherwise no
        // key is written and onCreate falls back to 0.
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

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the manager to rebuild the list from the resource arrays. A template playlist with this
     * screen's id and modes is published through the manager's static setter before the service
     * starts. The extras name the four arrays and the JSON file, and SAVE_AFTER_EXPANDING has the
     * manager save the result. PlaylistManagerReceiver handles the PLAYLIST_EXPANDED broadcast
     * that follows.
     */
    private void expandPlaylist() {
        Intent managerIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1580908674_998a1cf3fe_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Podcast_1580908674_998a1cf3fe/podcast_playlist_4";
        playlistBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe_Episode";
        Podcast_1580908674_998a1cf3fe_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580908674_998a1cf3fe_track_files);
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580908674_998a1cf3fe_track_titles);
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580908674_998a1cf3fe_track_descriptions);
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580908674_998a1cf3fe_track_types);
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908674_998a1cf3fe_playlist.json");
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(managerIntent);
        // Spins the refresh item now, or marks it pending if the menu is not built yet.
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, with this activity as row click, menu and cache listener.
     * Later calls swap in the current playlist and cache source. After the list position is
     * restored, a pending AutoPlayTrack or autoPlayOnConnect runs only if the service is stopped,
     * or paused on another list.
     */
    private void refreshPlaylistView() {
        // Called from broadcasts as well as onCreate, so a missing RecyclerView is tolerated.
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1580908674_998a1cf3fe));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                // The cache source is reattached only when connected; otherwise the adapter keeps
                // what it had.
                if (cacheService != null) adapter.setCacheSource(cacheService);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayOnConnect) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
            } else return;
            autoPlayOnConnect = false;
        }
    }

    /**
     * Opens the episode screen for the tapped index. Negative positions, which the adapter can
     * report for no row, are ignored. The playlist is published through the manager's static
     * setter so the episode screen can read the same list, and CLEAR_TOP reuses an episode screen
     * already on the stack. The launch runs after any interstitial ad.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        final Intent intent = new Intent(this, Podcast_1580908674_998a1cf3fe_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);

        Podcast_1580908674_998a1cf3fe_PlaylistManager.setCurrentPlaylist(playlist);

        AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
    }

    /**
     * Sets the current index on the playlist first, so the rows and the service agree even if
     * nothing plays. Playback needs both an adapter item at that position and a connected service.
     * If the cache has saved progress for the URI (0 or more), it is sent as SEEK_TO; for example,
     * 125000 resumes 125 seconds in. After startService, the service is bound again if needed.
     */
    private void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCachingEnabled(true);

            Intent startCloudIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", position);
            if (cacheService != null) {
                int seekTo = cacheService.getProgress(item.uri);
                if (seekTo >= 0)
                    startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
            }
            startService(startCloudIntent);

            // Forces showStatus to look up the title view again.
            trackTitleView = null;
            if (!audioBound) {
                audioBinding = true;
                bindService(startCloudIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Applies the mode to the service and to the playlist, then stores the mode's enum name under
     * REPEAT_MODE. commit writes synchronously. One Toast is reused, so repeated taps replace its
     * text instead of stacking messages.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL; // default
        if (shuffleMode == null) {
            if (playlist != null) shuffleMode = playlist.shuffleMode;
            else if (audioService != null) shuffleMode = audioService.getShuffleMode();
            else shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the index saved by saveListState; with nothing saved, 0 means the top.
     * getPreferences stores into a file private to this activity class.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible (NO_POSITION). Also saves
     * the playlist's playback state name and current index when a playlist exists.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
     * Shows share as a toolbar action when enabled. The refresh item stays only when the list can
     * be refreshed, and a spin requested before the menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else menu.removeItem(R.id.share);

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Passes through the base class overload that takes the inflater and a flag.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to current track is shown only when the service holds this list and it has a current
        // index.
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            boolean visibility = false;
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                visibility = isCurrentPlaylist && currentTrack != -1;
            }
            currentTrackItem.setVisible(visibility);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for handled items and otherwise defers to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                // Without a service, or with the service on another list, the same no-track
                // message appears.
                if (playlist != null && audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (!isCurrentPlaylist || currentTrack == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this, Podcast_1580908674_998a1cf3fe_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);

                        Podcast_1580908674_998a1cf3fe_PlaylistManager.setCurrentPlaylist(playlist);

                        // This path starts the activity directly, unlike onItemClick, which goes
                        // through the interstitial.
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.preferences:
                handled = true;
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.refresh:
                handled = true;
                // Saves the position before expansion replaces the list, so refreshPlaylistView
                // can restore it.
                saveListState();
                expandPlaylist();
                getEventKey();
                getActivityTitleForAnalytics();
                break;
            case R.id.share:
                handled = true;
                String musicInfo = "";
                // While the service is active, the share text is the listening_to line for the
                // now-playing title (left out when it equals no_track) followed by the current
                // item's URI. Otherwise the playlist's current track is described. If both give
                // nothing, the app name is used.
                if (audioService != null && audioService.isActive()) {
                    String songTitle = audioService.getNowPlayingText();
                    if (songTitle != null && songTitle.length() > 0 && !songTitle.equals(getString(R.string.no_track))) {
                        musicInfo = getString(R.string.listening_to, songTitle);
                    }
                    AudioItem streamItem = audioService.getCurrentItem();
                    if (streamItem != null) {
                        if (musicInfo.length() > 0) musicInfo += " ";
                        musicInfo += streamItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    musicInfo = describeTrack(playlist.getCurrentItem());
                }
                if (musicInfo.length() == 0) musicInfo = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, musicInfo);
                startActivity(shareIntent);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; otherwise they fall
                // through to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            case R.id.stop:
                handled = true;
                // Stop goes through a service intent using the action name the service reports.
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True whenever the service holds this same playlist, whether playing, paused or stopped.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds a row's context menu. Each entry's item id is the row index and its group id names
     * the action that onContextItemSelected carries out. Items that are remote, not local and not
     * yet in the cache get download, cancel, stream and transport entries. All other items get
     * play, pause, stop, rewind and delete entries. With no cache service only the share entry can
     * appear.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Invalid indexes get no menu at all.
        if (playlist == null || !playlist.isValidIndex(index)) return;
        AudioItem item = playlist.getItem(index);
        if (item != null) menu.setHeaderTitle(item.title);
        else menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null) {
            // A cache entry, in any state, puts the item in the second branch instead.
            boolean canBeCached = (item != null) && item.isRemote() && !item.isLocalFile() && !cacheService.hasEntry(item.uri);
            if (canBeCached) {
                if (downloadEnabled) {
                    CacheItem.CacheState cacheState = cacheService != null ? cacheService.getStatus(item.uri) : CacheItem.CacheState.NONE;
                    // Download is offered unless the item is already queued, downloading,
                    // downloaded or playing.
                    boolean canDownload = cacheService != null && cacheState != CacheItem.CacheState.QUEUED && cacheState != CacheItem.CacheState.DOWNLOADING && cacheState != CacheItem.CacheState.DOWNLOADED && cacheState != CacheItem.CacheState.PLAYING;
                    if (canDownload) {
                        // Download-and-play is left out while the item is streaming; plain
                        // download is still offered.
                        if (cacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                            menu.add(11, index, Menu.NONE, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, index, Menu.NONE, R.string.audio_context_menu_download);
                    }
                }
                boolean isDownloading = cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING;
                if (isDownloading) {
                    menu.add(13, index, Menu.NONE, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState cacheState = cacheService != null ? cacheService.getStatus(item.uri) : CacheItem.CacheState.NONE;
                // Stream is offered unless the item is streaming, downloading, downloaded or
                // playing.
                boolean canStream = cacheService != null && cacheState != CacheItem.CacheState.STREAMING && cacheState != CacheItem.CacheState.DOWNLOADING && cacheState != CacheItem.CacheState.DOWNLOADED && cacheState != CacheItem.CacheState.PLAYING;
                if (canStream) {
                    menu.add(14, index, Menu.NONE, R.string.audio_context_menu_stream);
                }
                // True only when the service holds this list and this row is its current index.
                boolean isCurrentPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index);
                if (isCurrentPlaylist && audioService.isPlaying()) {
                    menu.add(16, index, Menu.NONE, R.string.audio_context_menu_pause);
                }
                // Stop appears for the current row while playing or paused, and rewind appears if
                // the position is past 0. For other rows, rewind appears when the cache has saved
                // progress above 0.
                if (isCurrentPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, index, Menu.NONE, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
                } else if (cacheService.getProgress(item.uri) > 0) {
                    menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
                }
            } else {
                boolean isCurrentPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index);
                // This branch reads the playlist's own playbackState, not the service's state.
                AudioService.PlaybackState playbackState = playlist.playbackState;
                // Play is offered except when this row is current and already playing.
                if (!isCurrentPlaylist || playbackState != AudioService.PlaybackState.Playing) {
                    menu.add(15, index, Menu.NONE, R.string.audio_context_menu_play);
                }
                if (isCurrentPlaylist) {
                    if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing)
                        menu.add(16, index, Menu.NONE, R.string.audio_context_menu_pause);
                    // Stop is offered for the current row in any state other than Stopped,
                    // including Paused and Preparing.
                    if (playbackState != AudioService.PlaybackState.Stopped)
                        menu.add(17, index, Menu.NONE, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
                } else if (cacheService.getProgress(item.uri) > 0) {
                    menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
                }
                // Delete is offered when the cache has an entry for the item.
                if (item != null && cacheService.hasEntry(item.uri)) {
                    menu.add(19, index, Menu.NONE, R.string.audio_context_menu_delete);
                }
            }
        }
        // Share is added even when no cache service is connected.
        if (shareEnabled) {
            menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * The item id holds the playlist index, and -1 marks menu items not built by
     * onCreateItemContextMenu. Each group from that method maps to one case here. Group 6 starts a
     * track-info lookup by showing progress dialog 3, whose preparation launches the fetch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item);
        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    infoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        String musicInfo;
        boolean found;
        switch (groupId) {
            // Groups 1–3 need the write-settings permission (checked first) and then storage
            // permission. Without write-settings, the user is sent to the system page, and
            // onActivityResult continues the chain.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setAsWithStoragePermission(1, index);
                    } else {
                        requestSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setAsWithStoragePermission(2, index);
                    } else {
                        requestSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setAsWithStoragePermission(3, index);
                    } else {
                        requestSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Share uses the same text as describeTrack, falling back to the app
                            // name when that text is empty.
                            musicInfo = describeTrack(audioItem);
                            if (musicInfo.length() == 0)
                                musicInfo = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, musicInfo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                }
                break;
            // Download then play. Only remote, non-live items qualify. A fresh request code keeps
            // this PendingIntent apart from earlier ones. With the cache service bound the
            // download is queued directly; otherwise a DOWNLOAD intent carries the URI, the
            // autoplay flag and the play intent.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
                        if (playIntent != null) {
                            if (cacheService != null) {
                                cacheService.enqueueDownload(audioItem.uri, false, true, playIntent);
                            } else {
                                Intent startCloudIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                                startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                                startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", playIntent);
                                startService(startCloudIntent);
                            }
                            getEventKey();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Same as group 11 but without autoplay. The unbound path sends AUTOPLAY false.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.downloadFile(audioItem.uri, false);
                        } else {
                            Intent startCloudIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                            startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                            startService(startCloudIntent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; there is no intent fallback.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                        cacheService.cancelDownload(audioItem.uri);
                }
                break;
            // Stream and play (group 15) both go through playTrack. Whether the item streams or
            // plays from cache is left to the service.
            case 14:
                playTrack(index);
                getEventKey();
                getActivityTitleForAnalytics();
                break;
            case 15:
                playTrack(index);
                getEventKey();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop apply only to the row the service is currently on.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Rewind. For the service's current row it seeks to 0 and clears the saved progress.
            // For any other row it only clears the saved progress, which needs the cache service.
            // Rows are then redrawn so the progress display resets.
            case 18:
                if (audioService != null && playlist != null) {
                    found = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setProgress(playlist.getUri(index), 0);
                        found = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        found = true;
                    }
                    if (found) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Delete uses the bound cache service, or sends a DELETE intent that starts it.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            Intent startCloudIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                            startService(startCloudIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * PendingIntents with the same request code and an equal intent are reused regardless of
     * extras. Callers therefore pass a new RequestCodes value for each download so each autoplay
     * keeps its own index and title.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
        Intent playIntent = createPlayIntent(context, playlist, index, title);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /**
     * The PLAY intent for AudioService carries the track index, player type 2, the playlist id
     * when known, the manager's action prefix and an optional title. It also includes a pending
     * request that loads this screen's saved JSON playlist through the manager.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580908674_998a1cf3fe_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
        Intent loadIntent = Podcast_1580908674_998a1cf3fe_PlaylistManager.createLoadIntent(context, "Podcast_1580908674_998a1cf3fe_playlist.json");
        PendingIntent ackIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", ackIntent);
        return intent;
    }

    /**
     * Stores the pending kind and index first, because a permission prompt may return through a
     * dialog callback or onRequestPermissionsResult. The type itself is used as the request code,
     * so results 1, 2 and 3 map back to ringtone, notification and alarm. When storage permission
     * is already granted, the sound is set at once and the pending values are cleared.
     */
    private void setAsWithStoragePermission(final int type, final int index) {
        pendingAction = type;
        pendingTrack = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the user declined before, a rationale dialog comes first. Only its OK button goes
            // on to the system request; cancel or dismissal clears the pending values.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1580908674_998a1cf3fe.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingAction);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingAction = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingAction = -1;
                        pendingTrack = -1;
                    }
                };
                showPermissionDialog(message, okListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            switch (type) {
                case 1:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingAction = -1;
            pendingTrack = -1;
        }
    }

    /**
     * The same listener serves both buttons and tells them apart by the `which` argument. Back or
     * an outside tap goes to the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * An empty grantResults, as when the request is interrupted, sets nothing. The pending values
     * are cleared for every request code, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingAction = -1;
        pendingTrack = -1;
    }

    /**
     * Explains the need for the write-settings permission, then opens the system page for this
     * package with request code 50. onActivityResult checks the result again.
     */
    private void requestSettingsPermission(final int type, final int index) {
        pendingAction = type;
        pendingTrack = index;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
                        startActivityForResult(intent, 50);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                    default:
                        pendingAction = -1;
                        pendingTrack = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingAction = -1;
                pendingTrack = -1;
            }
        };
        showPermissionDialog(message, okListener, cancelListener);
    }

    /**
     * Before API 23 there is no per-app write-settings toggle, so this returns true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * May be called from a StreamInfoTask callback, so the UI work is posted to the main thread.
     * Clearing infoTask and infoItem first means a later state save no longer counts the lookup as
     * pending. The posted step swaps progress dialog 3 for info dialog 2.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        infoTask = null;
        infoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // Compared by reference with the shared empty instance, which the known-bad
                    // path passes in.
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // With a song title, the dialog title becomes the item title, a blank
                        // line, then the song title.
                        if (streamInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = audioItem.title + newLine + newLine + streamInfo.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Online or offline depends on whether status is non-zero, followed by
                        // listener counts, peak, maximum and bitrate on separate lines.
                        trackInfoShoutcast = getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + newLine + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners)
                                + newLine + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners)
                                + newLine + getString(R.string.metadata_max_listeners, streamInfo.maxListeners)
                                + newLine + getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }

                    // Stream info has no artist, album or year, so those sections stay hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URL other than the one that last failed.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Dialog 2 is the track-info view. It is inflated once and kept in trackInfoView for
     * onPrepareDialog and the scroll save. Dialog 3 is the indeterminate progress shown while a
     * lookup runs. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // OK and cancel both end the showing state, so a later recreation does
                            // not bring the dialog back.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling stops the lookup and removes the dialog, so the next
                        // showDialog(3) creates it again and onPrepareDialog starts a fresh fetch.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            infoItem = null;
                            removeDialog(3);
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each section (artist, album, year, stream stats, description) is shown with its
                // heading and divider only when its text is non-empty; otherwise all three are
                // hidden. An empty title falls back to track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            titleText.setText(trackInfoTitle);
                        else
                            titleText.setText(getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting waits until the description is laid out, so the restored
                                // scroll offset can be reached.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Preparing dialog 3 starts the lookup.
                if (infoItem != null) {
                    // Live streams fetch stream statistics unless this URL failed before. A
                    // known-bad URL shows the dialog straight away with empty info.
                    if (infoItem.type.isLiveStream()) {
                        final AudioItem item = infoItem;
                        if (isNewHtml(item.uri)) {
                            infoItem = item;
                            StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.ListListener() {
                                @Override
                                public void onStreamInfo(StreamInfo streamInfo) {
                                    showTrackInfo(item, streamInfo);
                                }
                                @Override
                                public void onError(String url, int code) {
                                    // Only error codes -1 and -3 mark the URL as bad; other
                                    // failures leave lastBadHtml as it was.
                                    if (code == -3 || code == -1)
                                        lastBadHtml = url;
                                }
                            });
                            infoTask = streamInfoTask;
                            streamInfoTask.execute(item.uri);
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        final AudioItem item = infoItem;
                        infoItem = item;
                        // Shared by the asset and remote tasks. Success fills every dialog field
                        // and swaps the dialogs on the main thread. Failure clears the lookup
                        // state and shows a toast.
                        TrackInfoCallback callback = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                if (info != null) {
                                    trackInfoTitle = info.title;
                                    trackInfoArtist = info.artist;
                                    trackInfoAlbum = info.album;
                                    trackInfoYear = info.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;

                                    showingTrackInfo = true;
                                    lastBadHtml = null;
                                    if (mainHandler != null) {
                                        mainHandler.post(new Runnable() {
                                            public void run() {
                                                removeDialog(3);
                                                showDialog(2);
                                            }
                                        });
                                    }
                                } else {
                                    // A failed lookup clears lastBadHtml.
                                    infoTask = null;
                                    infoItem = null;
                                    lastBadHtml = null;
                                    if (mainHandler != null) {
                                        mainHandler.post(new Runnable() {
                                            public void run() {
                                                removeDialog(3);
                                                Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.unable_to_retrieve_track_info, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        // Asset paths are prefixed with the playlist's folder when it is
                        // non-empty. For example, folder a and uri b.mp3 open a/b.mp3.
                        if (item.isAsset()) {
                            AssetLoadTask assetLoadTask = new AssetLoadTask(callback);
                            infoTask = assetLoadTask;
                            try {
                                String assetName = item.uri;
                                String assetsFolder = playlist.folder;
                                if (assetsFolder != null && !"".equals(assetsFolder))
                                    assetName = assetsFolder + "/" + assetName;
                                AssetFileDescriptor afd = getAssets().openFd(assetName);
                                assetLoadTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                infoItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.unable_to_retrieve_track_info, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                            infoTask = remoteInfoTask;
                            remoteInfoTask.execute(item.uri);
                        }
                    }
                } else {
                    // No item to look up, for example after the lookup was cleared, so the
                    // progress dialog is removed with an error toast.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                removeDialog(3);
                                Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.unable_to_retrieve_track_info, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used by requestSettingsPermission. If the permission is now
        // granted and a pending action remains, the chain goes on to the storage step; otherwise
        // the pending values are cleared.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingAction != -1 && pendingTrack != -1) {
                    setAsWithStoragePermission(pendingAction, pendingTrack);
                }
            } else {
                pendingAction = -1;
                pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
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
     * Refuses when external storage is not mounted, for live streams, and for ringtones on devices
     * with no phone. Otherwise SetRingtoneService gets the item, the playlist folder and the
     * RingtoneManager type, and reports back through the RINGTONE_SET and ERROR broadcasts.
     */
    private void setAsSound(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(Podcast_1580908674_998a1cf3fe.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(index)) audioItem = playlist.getItem(index);
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(Podcast_1580908674_998a1cf3fe.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used in this class are accepted; any other value
     * throws.
     */
    private String getSoundTypeName(int type) {
        String soundTypeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return soundTypeName;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds share text of the form title (album, artist, date) uri, leaving out empty parts, and
     * wraps it in listening_to. Example: title T, no album, artist A, date D gives "T (A, D')
     * uri", where D' is D formatted as an abbreviated date. An untitled item uses only its URI,
     * and a null item gives listening_to of an empty string.
     */
    private String describeTrack(AudioItem audioItem) {
        String musicInfo = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String pubDate = audioItem.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                musicInfo = title;
                if (hasAlbum || hasArtist || hasPubDate) {
                    musicInfo = title + " (";
                    if (hasAlbum) {
                        musicInfo += album;
                        if (hasArtist) musicInfo += ", " + artist;
                        if (hasPubDate)
                            musicInfo += ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else if (hasArtist) {
                        musicInfo += artist;
                        if (hasPubDate)
                            musicInfo += ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else if (hasPubDate) {
                        musicInfo += DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    musicInfo += ")";
                }
                if (musicInfo.length() > 0) musicInfo += " ";
                musicInfo += audioItem.uri;
            } else {
                String sourceUri = audioItem.uri;
                if (sourceUri != null && sourceUri.length() > 0) musicInfo = audioItem.uri;
            }
        }
        return getString(R.string.listening_to, musicInfo);
    }

    /**
     * Handles the transport buttons in the layout.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands this list to the service and starts its current index, or 0 with no
                // playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent startCloudIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                    startCloudIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    startService(startCloudIntent);
                    getEventKey();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else if (id == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else if (id == R.id.prev) {
                // When the service holds this list, previous and next are sent to it. Otherwise
                // only the local current index moves and the rows are redrawn, with no playback.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                final Playlist.ShuffleMode shuffleMode;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
                // each. A null playlist or mode counts as OFF.
                final Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Checks that the path the cache service gives for the file name exists. Needs a bound cache
     * service and a non-empty name.
     */
    private boolean cachedFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Background scan that reconciles each playlist item's cache entry with files on disk and with
     * the service's playback. It returns whether any entry changed, and onPostExecute redraws the
     * rows only then. Items are visited in order and the loop stops early once cancelled.
     */
    final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false, isCurrentPlaylist, canResumeDownload;
            if (playlist != null && cacheService != null) {
                boolean storageAvailable = NetworkState.isExternalStorageAvailable();
                boolean downloadAllowed = NetworkState.isDownloadAllowed();
                if (audioService != null) {
                    isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another list, an empty item is used, so no row counts
                    // as streaming now.
                    AudioItem cloudItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String sourceUri = item.uri;
                            boolean streamingNow = item.isSameAs(cloudItem);
                            if (cacheService.isCached(sourceUri)) {
                                CacheItem cacheItem = cacheService.getItem(sourceUri);
                                // If the downloaded flag is set but the file is missing or storage
                                // is unavailable, the flag is cleared. If the state says
                                // DOWNLOADED but the flag is not set, the flag is set when the
                                // file exists; otherwise the state resets to NONE.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && cachedFileExists(cacheItem.fileName))) {
                                        cacheService.setFlag(sourceUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && cachedFileExists(cacheItem.fileName)) {
                                        cacheService.setFlag(sourceUri, true);
                                    } else {
                                        cacheService.setStatus(sourceUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued remote downloads resume when downloads are allowed. This step
                                // alone does not mark the list as changed.
                                canResumeDownload = downloadAllowed && cacheState == CacheItem.CacheState.QUEUED;
                                if (canResumeDownload) {
                                    if (item.isRemote() && !item.type.isLiveStream()) cacheService.downloadFile(item.uri, false);
                                } else {
                                    // Leftover PLAYING or STREAMING states on rows that are not
                                    // the service's current item become STOPPED.
                                    if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !streamingNow)) {
                                        cacheService.setStatus(sourceUri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // Mark the playback state of the item the service is currently on
                            if (isCurrentPlaylist && streamingNow) {
                                // The current item is marked STREAMING or PLAYING to match the
                                // service while it plays, or PAUSED while it is paused.
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming())
                                        cacheService.setStatus(sourceUri, CacheItem.CacheState.STREAMING);
                                    else
                                        cacheService.setStatus(sourceUri, CacheItem.CacheState.PLAYING);
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(sourceUri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no audio service only the file-versus-flag checks run; consistent
                    // entries skip over the changed mark.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String sourceUri = item.uri;
                            if (cacheService.isCached(sourceUri)) {
                                CacheItem cacheItem = cacheService.getItem(sourceUri);
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && cachedFileExists(cacheItem.fileName))) {
                                        cacheService.setFlag(sourceUri, false);
                                    } else continue;
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && cachedFileExists(cacheItem.fileName)) {
                                        cacheService.setFlag(sourceUri, true);
                                    } else {
                                        cacheService.setStatus(sourceUri, CacheItem.CacheState.NONE);
                                    }
                                } else continue;
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean isChanged) {
            // A cancelled or unchanged scan leaves the rows as they are.
            if (!isCancelled() && isChanged && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * STATUS_CHANGE redraws the rows. DELETED shows a toast only when the URI belongs to this
     * list. LOADED for either of the two cache files this screen uses restarts the scan and
     * redraws. ERROR shows any non-empty message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String cacheKey = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (cacheKey != null && cacheKey.length() > 0) {
                    if (playlist != null)
                        playlist.indexOfUri(cacheKey);
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                String cacheKey = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (cacheKey != null && cacheKey.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(cacheKey) != -1) {
                        Toast.makeText(Podcast_1580908674_998a1cf3fe.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1580908674_998a1cf3fe_cache.dat"))) {
                    if (cacheTask != null) cacheTask.cancel(true);
                    cacheTask = new CacheStatusTask();
                    if (cacheTask != null) cacheTask.execute();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1580908674_998a1cf3fe.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Broadcasts are ignored unless the service holds this screen's list. STATE_CHANGED redraws
     * the rows. POSITION_CHANGED moves the seek bar and time label when a seek bar is present.
     * ERROR shows its message as status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlaylistPlaying()) return;
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    if (currentTimeView == null)
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText(TimeFormatter.formatMillis(seekPosition));
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    showStatus(errorMessage);
                }
            }
        }
    }

    /**
     * Reacts to playlist manager results while started.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before `playlist` is replaced. True when the service has no playlist
                // or holds the same list, meaning the new list should go to the service.
                boolean isCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // The new list always gets repeat OFF and this screen's shuffle mode, whatever was
                // stored.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist audioPlaylist = Podcast_1580908674_998a1cf3fe_PlaylistManager.getCurrentPlaylist();
                if (audioPlaylist != null) {
                    playlist = audioPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    // The loaded list is saved again right away.
                    savePlaylist();
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved copy, so the list is rebuilt by expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist audioPlaylist = Podcast_1580908674_998a1cf3fe_PlaylistManager.getCurrentPlaylist();
                if (audioPlaylist != null) {
                    playlist = audioPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    // No save here; the expand request already asked the manager to save after
                    // expanding.
                    refreshPlaylistView();
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.broadcast.ERROR".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
                if (state != null) {
                    // valueOf throws on a status name that is not in the enum. Only
                    // ERROR_EXPANDING changes anything: it stops the spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(state);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                    }
                }
            }
        }
    }

    // Carries the service's current track and playback state over to a freshly loaded playlist
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // Callers have already assigned `playlist` to the new list, so this compares the service's
        // list with it. If they are equal, only the playback state is copied. A list with a
        // different identity returns early and leaves the service's list in place.
        if (audioService != null && newPlaylist != null) {
            Playlist previousPlaylist = audioService.getPlaylist();
            if (previousPlaylist != null) {
                Playlist.prepare();
                if (!previousPlaylist.isEqualTo(playlist)) {
                    if (!previousPlaylist.isSamePlaylist(newPlaylist)) return;
                    // The service's previous index is kept if it still points at the service's
                    // current item. Otherwise the item is looked up by identity and then by URI.
                    // Example: the service plays the item at previous index 2, which is new index
                    // 4 after a fresh episode was added, so indexOf gives 4.
                    int currentTrack = previousPlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSame(previousPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem cloudItem = audioService.getCurrentItem();
                        if (cloudItem != null) {
                            currentTrack = newPlaylist.indexOf(cloudItem);
                            if (currentTrack == -1)
                                currentTrack = newPlaylist.indexOfUri(cloudItem.uri);
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack))
                        newPlaylist.setCurrentIndex(currentTrack);
                }
                // Whatever the index outcome, the service's playback state carries over to the new
                // list.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Expands the refresh item's action view as the spinner. Without a menu the request is stored
     * for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Always clears the pending flag, so a menu built later does not spin.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshPending = false;
    }

    /**
     * Asks the manager for the saved list, accepting it only if newer than maxAgeMillis. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent managerIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.action.LOAD", null, this, Podcast_1580908674_998a1cf3fe_PlaylistManager.class);
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908674_998a1cf3fe_playlist.json");
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(managerIntent);
    }

    /**
     * The playlist is published through the manager's static setter before SAVE is sent.
     */
    private void savePlaylist() {
        Intent managerIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.action.SAVE", null, this, Podcast_1580908674_998a1cf3fe_PlaylistManager.class);
        managerIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908674_998a1cf3fe_playlist.json");
        Podcast_1580908674_998a1cf3fe_PlaylistManager.setCurrentPlaylist(playlist);
        startService(managerIntent);
    }

    /**
     * The text is kept in statusText so it survives recreation, and the title view is found
     * lazily.
     */
    private void showStatus(String message) {
        statusText = message;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(message);
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int vibrantColorDark) {
        // -1 is ignored, keeping the previous swatch.
        if (vibrantColor != -1) swatchColor = vibrantColor;
    }

    /**
     * Gives "podcast_event".
     */
    private static String getEventKey() {
        return ("Podcast").toLowerCase() + "_event";
    }
}
