/*
 * Shows a podcast episode list in a RecyclerView and drives playback, downloading and ringtone
 * setting for it by sending requests to separate services. The playlist is built in one of two
 * ways. When Playlist.isExpandable is false, onCreate builds it straight from resource arrays.
 * Otherwise it is loaded from a saved JSON file through the playlist manager service, and
 * PlaylistManagerReceiver asks for an expansion of the track URLs when loading fails. onStart
 * binds AudioService and AudioCacheService and registers four local broadcast receivers, and
 * onStop saves state and undoes each of these, so bindings and receivers exist only between those
 * calls. Row context menus, toolbar items and player buttons become intents sent to those
 * services, while CacheStatusTask reconciles each row's cache state in the background.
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

import com.ixlerel.dev22839.app160638.AudioService.PlaybackState;
import com.ixlerel.dev22839.app160638.CacheItem.CacheState;
import com.ixlerel.dev22839.app160638.Playlist.AdvanceMode;
import com.ixlerel.dev22839.app160638.Playlist.AdvanceReason;
import com.ixlerel.dev22839.app160638.Playlist.RepeatMode;
import com.ixlerel.dev22839.app160638.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Implements the player-button click listener and both adapter callbacks: a row tap opens the
 * episode screen, and a long press builds that row's context menu. The activity passes itself as
 * all three listeners when it creates the PlaylistAdapter in refreshPlaylistView.
 */
public class Podcast_1580910513_f246285b97 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Dialog ids for the deprecated showDialog mechanism; onCreateDialog and onPrepareDialog
     * switch on these two values, and removeDialog is used with the progress id so the progress
     * dialog is rebuilt on each lookup.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult compares against it to
     * resume a ringtone request that was waiting for that permission.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Context menu group ids
     */
    private static final class GroupId {
        /**
         * RINGTONE, NOTIFICATION and ALARM double as permission request codes.
         * checkRingtonePermission and onRequestPermissionsResult switch on them.
         */
        static final int RINGTONE = 1;
        static final int NOTIFICATION = 2;
        static final int ALARM = 3;
        static final int SHARE = 4;
        static final int TRACK_INFO = 6;
        /**
         * Each context menu entry is added with one of these as its group id and the row position
         * as its item id, so onContextItemSelected switches on the group and reads the playlist
         * index back from getItemId.
         */
        static final int DOWNLOAD_AND_PLAY = 11;
        static final int DOWNLOAD = 12;
        static final int CANCEL_DOWNLOAD = 13;
        static final int STREAM = 14;
        static final int PLAY = 15;
        static final int PAUSE = 16;
        static final int STOP = 17;
        static final int REWIND = 18;
        static final int DELETE = 19;
    }

    /**
     * Static, so it applies to every instance; when false, onCreateItemContextMenu leaves out the
     * download and download-and-play entries but still offers streaming and the other entries.
     */
    private static boolean showCacheOptions = true;
    /**
     * One helper shared by all instances; isParentReachable passes it this activity and the
     * "material" key to decide whether the up navigation target can be reached.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580910513_f246285b97_activity_title);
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
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * Holds -1 until onCreate reads the theme colour from AppBranding; the value is later handed
     * back to AppBranding.getAppName when share text has no track details.
     */
    int brandingId = -1;
    /**
     * The last message put in the track title area by setTrackTitle; it is saved in
     * onSaveInstanceState and shown again in onCreate after recreation.
     */
    private String statusText;
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private CacheSource cacheSource;
    /**
     * Together with pendingIndex, carries a ringtone, notification or alarm request across the
     * permission dialogs and the system settings screen; -1 in either means no request is waiting,
     * and every dialog exit path resets both.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * Refreshed from PodcastPreferences on each onStart, so a change made on the preferences
     * screen is picked up when the user returns.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast reused by setRepeatMode, so repeated taps on the repeat indicator replace the
     * shown text instead of queueing one toast per tap.
     */
    private Toast toast = null;
    private int cachedFlagsA = 0xDFFFFFFF;
    private int cachedFlagsB = 0xDFFFFFFF;
    private int toolbarColor;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean blinkOn = false;
    private boolean shareContextEnabled = true;
    private boolean shareOptionEnabled = true;
    /**
     * Created during construction, so it posts to the main thread's looper; track info callbacks
     * use it to run dialog changes on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Captured once in onCreate from the default display.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it is
     * consumed by whichever comes first of the audio service connecting and refreshPlaylistView,
     * and reset to -1 after that attempt.
     */
    private int autoPlayTrack = -1;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * audioBound is set once the connection callback arrives and audioBinding as soon as
     * bindService is called; onStart skips binding when either is set, and onStop unbinds when
     * either is set, so a bind still in flight is undone too.
     */
    private boolean audioBound;
    private boolean audioBinding;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Reconciles the activity's playlist with the one the bound service holds before anything else
     * uses the service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceRef; the cast assumes AudioService
            // bound with a ServiceBinder.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            audioBound = true;
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                // Three cases: if the service has no playlist or an empty one, it is given this
                // activity's playlist. If it holds the same playlist, the activity adopts the
                // service's instance so the list shows the service's current index and state. If
                // it holds a different playlist, that one is left alone so other playback is not
                // interrupted.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                    // The adapter must be pointed at the adopted instance too, or rows would keep
                    // drawing the activity's old copy.
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // The service is now known, so the cache scan can compare each row with the
                // playing item.
                startCacheStatusTask();
                if (autoPlayTrack >= 0) {
                    final boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Auto-play starts only if the service is stopped, or paused on some other
                    // playlist. For example, with the service paused on this same playlist,
                    // nothing is started and the paused track stays where it is.
                    if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            // Rebuilds the options menu so onPrepareOptionsMenu can now decide whether the
            // go-to-current-track item is visible.
            supportInvalidateOptionsMenu();
        }
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the audioService reference stays until onDestroy sets it
            // to null.
            audioBound = false;
        }
    };
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private boolean cacheBinding;
    /**
     * On each tick, flips the elapsed time label between visible and invisible, giving a blinking
     * clock; blinkOn records which state the next tick applies.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (blinkOn) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Copies the service position into the seek bar and elapsed time label, then reposts itself
     * one second later only while the service is playing, so the loop ends by itself after a pause
     * or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                final int position = audioService.getPosition();
                // A position of -1 means the service has no position; the bar still receives -1
                // and the label shows "0:00" instead of a formatted time.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.formatMillis(position));
                } else {
                    seekBar.setProgress(position);
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Yields "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Rebuilds saved dialog and progress flags first, then builds or requests the playlist, so
        // that loadPlaylist can pick its max age from whether a dialog is being restored.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1580910513_f246285b97_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Only read once per instance; a value already set is kept.
        if (brandingId == -1) {
            brandingId = AppBranding.getThemeColor(this);
        }
        boolean loadWebPage;
        // Restores the track info dialog texts and scroll offset, the progress flags and the
        // expandable flag written by onSaveInstanceState under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //ShowingTrackInfo - Dynamic dialog
            lastBadHtml = savedInstanceState.getString("LastBad7Html"); //LastBad7Html - Dynamic dialog
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"); //GettingTrackInfo - Dynamic dialog
            // True when a track info dialog was open or its lookup was running at the time the
            // state was saved.
            loadWebPage = showingTrackInfo || gettingTrackInfo != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //TrackInfoTitle - Dynamic dialog
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //TrackInfoAlbum - Dynamic dialog
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //TrackInfoArtist - Dynamic dialog
            trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //TrackInfoYear - Dynamic dialog
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //TrackInfoShoutcast - Dynamic dialog
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //TrackInfoDescription - Dynamic dialog
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //TrackInfoScrollY - Dynamic dialog
            statusText = savedInstanceState.getString("StatusText"); //StatusText
            // The status text is put back in the title area only when one was saved, so a fresh
            // title is not cleared.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //StartProgressWhenActionReady
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //NeedRefreshAction
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //PlaylistIsExpandable - will expand if true, else will build
        } else {
            loadWebPage = false;
        }
        final Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            // The notification flag is read but its value is not kept.
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // If the playlist manager is already loading or expanding, nothing is requested again; the
        // result will arrive through PlaylistManagerReceiver once onStart registers it.
        if (!Podcast_1580910513_f246285b97_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580910513_f246285b97_track_types, R.array.Podcast_1580910513_f246285b97_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; that age limit is used on a normal start, while 0 is
                // passed when a track info dialog is being restored.
                final long maxAgeMillis = (!showingTrackInfo && !loadWebPage) ? 86400000L : 0L;
                loadPlaylist(maxAgeMillis);
            } else {
                //build playlist
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same id that expandPlaylist gives its builder, so playlists from either path
                // carry one id and isSamePlaylist checks can match them.
                builder.id = "Podcast_1580910513_f246285b97/podcast_playlist_12";
                final Playlist.PlaylistBuilder trackBuilder = builder.addTracks(this, R.array.Podcast_1580910513_f246285b97_track_files, R.array.Podcast_1580910513_f246285b97_track_titles, R.array.Podcast_1580910513_f246285b97_track_descriptions, R.array.Podcast_1580910513_f246285b97_track_types);
                trackBuilder.advanceMode = AdvanceMode.MANUAL;
                // currentShuffleMode returns SEQUENTIAL, so the built playlist starts in order.
                trackBuilder.shuffleMode = currentShuffleMode();
                trackBuilder.repeatMode = RepeatMode.OFF;
                trackBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97_Episode"; //the episode detail screen to link to when clicked
                playlist = trackBuilder.build();
                // Creates the adapter right away, since no manager broadcast will arrive for a
                // playlist built in place.
                refreshPlaylistView();
            }
        } else {
            // Only a fresh start recomputes the expandable flag; after recreation the saved values
            // of playlistExpandable and needRefreshAction are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580910513_f246285b97_track_types, R.array.Podcast_1580910513_f246285b97_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running gets its progress spinner back; startProgress defers it
            // until the menu exists.
            if (Podcast_1580910513_f246285b97_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front, even when
        // nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        {
            final LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdManager.loadBanner(this, container);
        }
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read here rather than in onCreate so it reflects changes made on the preferences screen.
        playerType = PodcastPreferences.getPlayerType(this);
        // The START action with player type 2 is the same type every playback request in this
        // activity sets; BIND_AUTO_CREATE starts the service if it is not running.
        if (!audioBound && !audioBinding) {
            // Set before bindService so that a second onStart before the connection callback
            // cannot bind twice.
            audioBinding = true;
            final Intent i = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // When the cache service is still bound, it is pointed back at the shared cache file and
        // this playlist's own cache file is merged in again, the same steps cacheConnection
        // performs on a new connection.
        if (cacheBound || cacheBinding) {
            if (cacheBound && audioCacheService != null) {
                audioCacheService.switchToFile("audio_cache.dat");
                audioCacheService.loadAndMerge("Podcast_1580910513_f246285b97_cache.dat");
            }
        } else {
            cacheBinding = true;
            final Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Starting the service before binding keeps it alive after onStop unbinds, so
            // downloads can continue while this screen is hidden.
            startService(i);
            bindService(i, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only when its field is null, and onStop unregisters it and sets
        // the field back to null, so each start and stop pair registers and removes exactly one
        // instance.
        if (cacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        // Audio service broadcasts; AudioServiceReceiver ignores all of them unless the service is
        // playing this activity's playlist.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Playlist manager results for this playlist's action prefix; loads and expansions started
        // here report back through these actions.
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return. An EXPANDED status starts a new
        // expansion, and a SAVED status reloads the file with the 24 hour age limit.
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            final PlaylistStatus status = Podcast_1580910513_f246285b97_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxAgeMillis = 86400000L;
                loadPlaylist(maxAgeMillis);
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
        super.onPause();
        // Saving here rather than in onStop keeps the scroll position even when the activity is
        // destroyed straight after pausing.
        saveListPosition();
        // Set by onRetainCustomNonConfigurationInstance during a configuration change and cleared
        // on every pause.
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Same banner loading as onCreate, run when the base class signals that a delayed ad load
        // is due.
        final LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, container);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist state is saved only for expandable playlists and not while an expansion
        // runs; expandPlaylist already asks the manager to save once it has finished.
        if (playlistExpandable) {
            if (!Podcast_1580910513_f246285b97_PlaylistManager.isExpanding(this)) {
                savePlaylistState();
            }
        }
        // Cancelling here keeps the background scan from touching services that are about to be
        // unbound.
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }
        // The cache service is detached from the adapter before it is unbound so rows stop asking
        // it for download state.
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSource((CacheSource) null);
        }
        // Asks the cache service to persist its state before the binding is dropped; the service
        // field may already be null here.
        AudioCacheService.requestSave(this, audioCacheService);
        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            // Cleared so any later use waits for cacheConnection to deliver a new instance.
            audioCacheService = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The view references are dropped and found again lazily by setTrackTitle and the
        // receivers; stopProgress collapses the refresh spinner.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    @Override
    public void onDestroy() {
        // A running track info lookup is cancelled so its callback cannot post dialog changes to a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    private boolean retainingInstance;
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written when a lookup is running; onCreate then reads null for the key and the
        // progress dialog is not restarted.
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo); //GettingTrackInfo - Dynamic dialog
        }
        outState.putString("LastBad7Html", lastBadHtml); //LastBad7Html - Dynamic dialog
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //ShowingTrackInfo - Dynamic dialog
        // The scroll offset is read from the live dialog view at save time, so the recreated
        // dialog can scroll back to the same place in onPrepareDialog.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                final int y = scrollView.getScrollY();
                trackInfoScrollY = y;
                outState.putInt("TrackInfoScrollY", y); //TrackInfoScrollY - Dynamic dialog
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle); //TrackInfoTitle - Dynamic dialog
        outState.putString("TrackInfoAlbum", trackInfoAlbum); //TrackInfoAlbum - Dynamic dialog
        outState.putString("TrackInfoArtist", trackInfoArtist); //TrackInfoArtist - Dynamic dialog
        outState.putString("TrackInfoYear", trackInfoYear); //TrackInfoYear - Dynamic dialog
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //TrackInfoShoutcast - Dynamic dialog
        outState.putString("TrackInfoDescription", trackInfoDescription); //TrackInfoDescription - Dynamic dialog
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady); //StartProgressWhenActionReady
        outState.putBoolean("NeedRefreshAction", needRefreshAction); //NeedRefreshAction
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //PlaylistIsExpandable
        outState.putString("StatusText", statusText); //StatusText
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

    /**
     * Expand the urls into a playlist
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1580910513_f246285b97_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1580910513_f246285b97/podcast_playlist_12";
        builder.advanceMode = AdvanceMode.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97_Episode";
        // The playlist travels through the manager's static current-playlist slot rather than in
        // the intent; PlaylistManagerReceiver reads the filled result back from the same slot.
        Podcast_1580910513_f246285b97_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580910513_f246285b97_track_files);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580910513_f246285b97_track_titles);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580910513_f246285b97_track_descriptions);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580910513_f246285b97_track_types);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910513_f246285b97_playlist.json");
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Shows the refresh spinner now, or as soon as the menu exists; stopProgress ends it when
        // the expansion finishes or fails.
        startProgress();
    }

    /**
     * Refresh the playlist view after it changes
     */
    private void refreshPlaylistView() {
        // The first call creates the adapter with this activity as its three listeners; later
        // calls only swap in the new playlist and, once bound, the cache service.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1580910513_f246285b97));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheSource(audioCacheService);
                }
            }
        }
        // Restores the saved scroll position before auto-play so the list opens where it was left.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Same rule as the service connection: an explicit track plays only if the service is
            // stopped or paused on another playlist, and the request is then cleared.
            if (autoPlayTrack >= 0) {
                final boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a pending auto-play request nothing more happens, and pendingAutoPlay
                // keeps its value.
                if (!pendingAutoPlay) {
                    return;
                }
                final boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    @Override
    public final void onItemClick(int index) {
        // Negative positions come from rows no longer bound to the adapter and are ignored.
        if (index < 0) {
            return;
        }
        final Intent intent = new Intent(this, Podcast_1580910513_f246285b97_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        // The episode screen reads the playlist from the manager's static slot, so it is stored
        // there before the launch.
        Podcast_1580910513_f246285b97_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch runs as the action of an interstitial ad, so the episode screen opens after
        // the ad has been handled.
        AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
    }

    /**
     * Set the playlist to new playlist and begin playback.
     */
    private void playTrack(int index) {
        // Set new playlist as current playlist
        if (playlist != null) {
            // The index is set even when the service or adapter is missing, so the list still
            // highlights the chosen row.
            playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCachingEnabled(true);
            final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                final String uri = item.uri;
                int progress = audioCacheService.getProgress(uri);
                // Negative progress means nothing is saved for the URI, and playback starts from
                // the beginning.
                if (progress >= 0) {
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
                }
            }
            startService(serviceIntent);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // If the binding was lost, the same play intent is used to bind again so the activity
            // hears about the playback it just started.
            if (!audioBound) {
                audioBinding = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under "REPEAT_MODE" in
     * a shared preferences file; commit writes synchronously. The toast appears only for a
     * non-empty message, so menu selections pass null and show nothing.
     */
    private void setRepeatMode(final RepeatMode mode, final String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            if (toastString != null && toastString.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastString);
                    toast.show();
                }
            }
        }
    }

    /**
     * Returns ShuffleMode.SEQUENTIAL, the mode given to each playlist this activity builds or
     * receives.
     */
    private ShuffleMode currentShuffleMode() {
        ShuffleMode result = ShuffleMode.SEQUENTIAL;
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Reads the index written by saveListPosition, defaulting to 0 so a first visit opens at the
     * top.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // Uses the first fully visible row; when none is fully visible, NO_POSITION is stored
            // as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", index);
                    if (playlist != null) {
                        // Alongside the scroll position, the playback state name and current track
                        // index are stored in the same activity preferences.
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When sharing is enabled, the share item is forced into the toolbar with its own icon;
        // otherwise it is removed from the menu.
        if (shareOptionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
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
        // The refresh item exists only for expandable playlists. When an expansion was waiting for
        // the menu, startProgressWhenReady triggers the spinner now that refreshItem is known.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to item is visible only when the service holds this same playlist and the
        // playlist has a current index other than -1.
        final MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean showGoto = false;
            if (playlist != null && audioService != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showGoto = true;
                    }
                }
            }
            gotoItem.setVisible(showGoto);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Refresh saves the scroll position first, so that refreshPlaylistView restores it
            // after the new expansion arrives.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                final ShuffleMode shuffle = ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                final ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
                break;
            }
            // Repeat changes need a playlist; without one the item falls through to the base class
            // handler.
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.preferences: {
                {
                    final Intent settingsActivity = new Intent(this, PodcastPreferences.class);
                    startActivity(settingsActivity);
                }
                handled = true;
                break;
            }
            // Repeats the visibility test of onPrepareOptionsMenu, because the menu can be used
            // before it has been prepared again; if the test fails, a toast explains that there is
            // no current track.
            case R.id.goto_current_track: {
                boolean showGoto = false;
                if (playlist != null && audioService != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        int currentIndex = playlist.getCurrentIndex();
                        if (currentIndex != -1) {
                            final Intent intent = new Intent(this, Podcast_1580910513_f246285b97_Episode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("TRACK_INDEX", currentIndex);
                            Podcast_1580910513_f246285b97_PlaylistManager.setCurrentPlaylist(playlist);
                            startActivity(intent);
                            showGoto = true;
                        }
                    }
                }
                if (!showGoto) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            // Share text prefers what the service reports: "listening to" plus the now-playing
            // title, followed by the current item's URI. Without an active service, the playlist's
            // current item is formatted by buildShareText. If both give nothing, the app name is
            // used.
            case R.id.share: {
                String toastString = "";
                if (audioService != null && audioService.isActive()) {
                    final String title = audioService.getNowPlayingText();
                    // A title equal to the no_track string is treated as no title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        toastString = getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (toastString.length() > 0) {
                            toastString += " ";
                        }
                        toastString += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    toastString = buildShareText(playlist.getCurrentItem());
                }
                if (toastString.length() == 0) {
                    final String appName = AppBranding.getAppName(this, brandingId);
                    toastString = getString(R.string.listening_to, appName);
                }
                final Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, toastString);
                startActivity(share);
                handled = true;
                break;
            }
            // Stops through the service's stop action, so the service, not the activity, changes
            // the playback state.
            case R.id.stop: {
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            }
        }
        // Items not handled here, including the shuffle entries, go to the base class handler.
        return handled || super.onOptionsItemSelected(item);
    }

    private boolean pendingAutoPlay;
    /**
     * True whenever the service holds the same playlist, whether it is playing, paused or stopped;
     * callers use it to route actions to the service rather than to the local playlist.
     */
    private boolean isCurrentPlaylistPlaying() {
        if (audioService == null || playlist == null) {
            return false;
        }
        if (!playlist.isSamePlaylist(audioService.getPlaylist())) {
            return false;
        }
        return true;
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem it = playlist.getItem(position);
                if (it != null) {
                    menu.setHeaderTitle(it.title);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (audioCacheService != null) {
                    // Rows qualify for cache actions only when the item is remote, not a local
                    // file, and has no cache entry yet; every other row gets the play, pause,
                    // stop, rewind and delete set.
                    final boolean cachingAllowed = it != null && it.isRemote() && !it.isLocalFile() && !audioCacheService.hasEntry(it.uri);
                    if (cachingAllowed) {
                        if (showCacheOptions) {
                            final CacheState cacheState = audioCacheService.getStatus(it.uri);
                            // Download entries are offered unless the item is already queued,
                            // downloading, downloaded or playing; download-and-play is further
                            // left out while the item is streaming.
                            final boolean canDownload = (cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING);
                            if (canDownload) {
                                final CacheState playingCacheState = audioCacheService.getStatus(it.uri);
                                final boolean canPlay = (playingCacheState != CacheState.STREAMING);
                                if (canPlay) {
                                    menu.add(GroupId.DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(GroupId.DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                            }
                        }
                        final CacheState downloadCacheState = audioCacheService.getStatus(it.uri);
                        final boolean cancelDownload = downloadCacheState == CacheState.DOWNLOADING;
                        if (cancelDownload) {
                            menu.add(GroupId.CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                        }
                        final CacheState streamCacheState = audioCacheService.getStatus(it.uri);
                        // Streaming is offered only while the item is not already streaming,
                        // downloading, downloaded or playing.
                        final boolean canStream = (streamCacheState != CacheState.STREAMING && streamCacheState != CacheState.DOWNLOADING && streamCacheState != CacheState.DOWNLOADED && streamCacheState != CacheState.PLAYING);
                        if (canStream) {
                            menu.add(GroupId.STREAM, position, 0, R.string.audio_context_menu_stream);
                        }
                        // This row is the current one in the playlist the service is playing;
                        // pause and stop then act on the service itself.
                        final boolean playingCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playingCurrentTrack && audioService.isPlaying()) {
                            menu.add(GroupId.PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        // Rewind needs a positive position for the current track, or positive
                        // saved progress for any other track; a track at position 0 gets no rewind
                        // entry.
                        if (playingCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(GroupId.STOP, position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(GroupId.REWIND, position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCacheService.getProgress(it.uri) > 0) {
                            menu.add(GroupId.REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        final boolean playingCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        final PlaybackState playbackState = playlist.playbackState;
                        // Play is offered unless this row is the current one and already Playing;
                        // pause is shown while Playing or Preparing, and stop in any state other
                        // than Stopped.
                        if (!playingCurrentTrack || playbackState != PlaybackState.Playing) {
                            menu.add(GroupId.PLAY, position, 0, R.string.audio_context_menu_play);
                        }
                        if (playingCurrentTrack) {
                            if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                                menu.add(GroupId.PAUSE, position, 0, R.string.audio_context_menu_pause);
                            }
                            if (playbackState != PlaybackState.Stopped) {
                                menu.add(GroupId.STOP, position, 0, R.string.audio_context_menu_stop);
                            }
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(GroupId.REWIND, position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCacheService.getProgress(it.uri) > 0) {
                            menu.add(GroupId.REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                        // Delete is offered only when the cache service holds an entry for this
                        // URI.
                        if (it != null && audioCacheService.hasEntry(it.uri)) {
                            menu.add(GroupId.DELETE, position, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }
                if (shareContextEnabled) {
                    menu.add(GroupId.SHARE, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id holds the playlist index; NO_ID marks entries not built by
        // onCreateItemContextMenu, which go to the base class.
        final int index = item.getItemId();
        if (index == RecyclerView.NO_ID) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case GroupId.RINGTONE: {
                // The ringtone, notification and alarm cases check the system write-settings
                // permission first and then the storage permission; each step stores pendingType
                // and pendingIndex so the request resumes after the matching dialog or result.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        checkRingtonePermission(GroupId.RINGTONE, index);
                    } else {
                        requestWriteSettings(GroupId.RINGTONE, index);
                    }
                }
                break;
            }
            case GroupId.NOTIFICATION: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        checkRingtonePermission(GroupId.NOTIFICATION, index);
                    } else {
                        requestWriteSettings(GroupId.NOTIFICATION, index);
                    }
                }
                break;
            }
            case GroupId.ALARM: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        checkRingtonePermission(GroupId.ALARM, index);
                    } else {
                        requestWriteSettings(GroupId.ALARM, index);
                    }
                }
                break;
            }
            case GroupId.SHARE: {
                if (shareContextEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        final AudioItem it = playlist.getItem(index);
                        if (it != null) {
                            // If the message built by buildShareText is empty, the app name is
                            // used instead.
                            String message = buildShareText(it);
                            if (message.length() == 0) {
                                final String appName = AppBranding.getAppName(this, brandingId);
                                message = getString(R.string.listening_to, appName);
                            }
                            share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(android.content.Intent.EXTRA_TEXT, message);
                        } else {
                            final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            }
            // Play and Stream both start the track through playTrack; the service decides whether
            // to stream.
            case GroupId.PLAY: {
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case GroupId.PAUSE: {
                // Pause and stop act only when the service holds this playlist and the chosen row
                // is its current track; for other rows nothing happens.
                final boolean preparingOrPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                if (preparingOrPlaying) {
                    if (playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            }
            case GroupId.STOP: {
                final boolean preparingOrPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                if (preparingOrPlaying) {
                    if (playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            }
            case GroupId.REWIND: {
                // On the current track the service seeks to 0 and the saved progress is cleared.
                // For any other track only the saved progress is cleared, so its next play starts
                // at the beginning. Either way the rows are redrawn to show the reset.
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        rewound = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case GroupId.DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Only remote, non-live items can be downloaded; live streams are skipped
                        // without a message.
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            // The pending intent lets the cache service start playback of this
                            // index once the download finishes; a fresh request code keeps it from
                            // replacing an earlier one.
                            final int requestCode = RequestCodes.next();
                            final PendingIntent intent = createPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
                            if (intent != null) {
                                // When the cache service is bound it is called directly; otherwise
                                // the same request is sent as a DOWNLOAD intent with the URI, the
                                // auto-play flag and the pending intent.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(audioItem.uri, false, true, intent);
                                } else {
                                    final Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                                    i.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                                    i.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);
                                    startService(i);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            }
            case GroupId.DOWNLOAD: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.uri, false);
                            } else {
                                final Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                                i.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                }
                break;
            }
            case GroupId.CANCEL_DOWNLOAD: {
                if (playlist != null && audioCacheService != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case GroupId.STREAM: {
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case GroupId.DELETE: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            final Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                            startService(i);
                        }
                    }
                }
                break;
            }
            // Stores the item and shows the progress dialog; onPrepareDialog then starts the
            // lookup for it.
            case GroupId.TRACK_INFO: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        gettingTrackInfo = audioItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * The request code should differ per call because PendingIntent matching ignores extras, so
     * two intents for the same service with the same code would share one PendingIntent.
     */
    static PendingIntent createPlayPendingIntent(final Context context, final Playlist playlist, final int itemIndex, final String title, final int requestCode) {
        final Intent intent = createPlayIntent(context, playlist, itemIndex, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds the PLAY request for AudioService with the track index, player type 2, the playlist
     * id and the manager's action prefix. The title is added only when non-empty.
     */
    private static Intent createPlayIntent(final Context context, final Playlist playlist, final int itemIndex, final String title) {
        final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", itemIndex);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580910513_f246285b97_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
        }
        // Also attaches a pending intent that loads this playlist's JSON file through the manager,
        // so the service can get the playlist back when it starts without one.
        final Intent shortPlaylist = Podcast_1580910513_f246285b97_PlaylistManager.createLoadIntent(context, "Podcast_1580910513_f246285b97_playlist.json");
        final PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), shortPlaylist, 0);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return intent;
    }

    /**
     * Has WRITE_SETTINGS permission? (Must be granted for ringtone, notification, and alarm permission on API 23+)
     */
    private boolean canWriteSettings() {
        // Below API 23 this permission is granted at install time, so the check returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Stores the request first, because a permission dialog returns later through a listener or
     * onRequestPermissionsResult. When permission is missing, the group id is passed as the
     * request code, so RINGTONE, NOTIFICATION and ALARM come back unchanged. When it is granted,
     * the group is mapped to a RingtoneManager type at once and the pending fields are cleared.
     */
    private void checkRingtonePermission(final int type, final int index) {
        pendingType = type;
        pendingIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says an explanation is due, a dialog is shown first and the
            // permission is requested from its OK button with the stored type; cancelling either
            // way drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String permissionMessage = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Podcast_1580910513_f246285b97.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                            }
                            default: {
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                            }
                        }
                    }
                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                };
                showPermissionDialog(permissionMessage, clickListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
            return;
        }
        // Permission has already been granted
        switch (type) {
            case GroupId.RINGTONE: {
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case GroupId.NOTIFICATION: {
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case GroupId.ALARM: {
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            }
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    private void showPermissionDialog(final String permissionMessage, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        // OK and Cancel share one click listener, which tells them apart by the button constant;
        // dismissing the dialog goes to the separate cancel listener.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(permissionMessage).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code is the group id passed to requestPermissions, and the row comes from
        // pendingIndex; a denied or empty result does nothing more.
        switch (requestCode) {
            case GroupId.RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case GroupId.NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case GroupId.ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // Cleared for every request code, including the ones passed to the base class.
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * On API 23 and later, opens the system screen that lets this package modify settings. The
     * answer comes back in onActivityResult under REQUEST_WRITE_SETTINGS, which repeats the
     * permission check and then continues with the storage permission.
     */
    private void requestWriteSettings(final int type, final int index) {
        pendingType = type;
        pendingIndex = index;
        final String permissionMessage = getString(R.string.write_settings_permission_request);
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI opens the settings page for this app itself rather than
                        // the list of all apps.
                        intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                    }
                    default: {
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                    }
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                pendingType = -1;
                pendingIndex = -1;
            }
        };
        showPermissionDialog(permissionMessage, clickListener, cancelListener);
    }

    AudioItem gettingTrackInfo;
    /**
     * Called when a lookup finishes; the task references are cleared at once, and all dialog work
     * is posted to the handler so it runs on the main thread.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        gettingTrackInfo = null;
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    // A null result, or one identical to StreamInfo.empty(), shows only the item
                    // title with no stream statistics.
                    if (info != null && info != StreamInfo.empty()) {
                        final String newline = System.getProperty("line.separator");
                        // With a song title the dialog title reads the item title, a blank line,
                        // then the song title; without one it is the item title alone.
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newline + newline + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // The status line reads online for any non-zero status, and offline
                        // for 0.
                        final String online = (info.status != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        // The five statistics lines are joined with the platform line separator
                        // into one block of text.
                        final String listenersC = getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        final String listenersP = getString(R.string.metadata_peak_listeners, info.peakListeners);
                        final String listenersM = getString(R.string.metadata_max_listeners, info.maxListeners);
                        final String bitrate = getString(R.string.metadata_bitrate, info.bitrate);
                        trackInfoShoutcast = online + newline + listenersC + newline + listenersP + newline + listenersM + newline + bitrate;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are cleared, so onPrepareDialog hides those sections;
                    // the description comes from the item and the scroll resets to the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * The URL of the last stream whose lookup failed with code -1 or -3. It is volatile, so a
     * write made on any thread is visible to later reads.
     */
    volatile String lastBadHtml;
    /**
     * True for a non-null URL that differs from the last failed one; the lookup path uses it to
     * skip streams that already failed, and a null URL counts as not new.
     */
    private boolean isNewHtml(final String html) {
        final boolean result = (html != null && !html.equals(lastBadHtml));
        return result;
    }

    /**
     * The running lookup task, kept so it can be cancelled from the progress dialog and from
     * onDestroy.
     */
    LoadTask trackInfoTask;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG: {
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int arg1) {
                        // Closing the dialog by OK or by cancelling clears the flag, so a later
                        // recreation does not reopen it.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                });
                dialog = alertDialogBuilder.create();
                break;
            }
            case GETTING_TRACK_INFO_DIALOG: {
                // Indeterminate, because the lookup reports no progress.
                dialog = new ProgressDialog(this);
                final String message = getString(R.string.getting_track_info);
                ((ProgressDialog) dialog).setMessage(message);
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling stops the lookup and removes the dialog, so the next lookup
                        // gets a fresh one from onCreateDialog.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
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
        // Runs every time the dialog is shown, including after recreation, so all text is written
        // from the saved fields rather than at creation time.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG: {
                if (showingTrackInfo && trackInfoView != null) {
                    final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title falls back to the track_has_no_title string.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section follows one rule: with non-empty text, its heading,
                    // divider and text are shown; otherwise all three are set to GONE so no empty
                    // block remains. The same pattern repeats for album, year, statistics and
                    // description.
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
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog has laid out
                                // its text; scrolling at once would not reach the saved offset.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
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
                }
                break;
            }
            // Showing this dialog starts the lookup. A live stream uses StreamInfoTask, a packaged
            // asset AssetLoadTask, and any other item RemoteInfoTask.
            case GETTING_TRACK_INFO_DIALOG: {
                final AudioItem trackItem = gettingTrackInfo;
                if (trackItem != null) {
                    if (trackItem.type.isLiveStream()) {
                        //this is a stream, not a file
                        if (isNewHtml(trackItem.uri)) {
                            gettingTrackInfo = trackItem;
                            final StreamInfoTask.ListListener callback = new StreamInfoTask.ListListener() {
                                @Override
                                public final void onStreamInfo(final StreamInfo info) {
                                    showTrackInfo(trackItem, info);
                                }

                                @Override
                                public final void onError(final String url, final int code) {
                                    // Codes -1 and -3 mark the URL as bad so later requests skip
                                    // it; other error codes leave lastBadHtml unchanged.
                                    if (code == -3 || code == -1) {
                                        lastBadHtml = url;
                                    }
                                }
                            };
                            final StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{trackItem.uri});
                        } else {
                            showTrackInfo(trackItem, StreamInfo.empty());
                        }
                    } else {
                        gettingTrackInfo = trackItem;
                        // For files the TrackInfo result is not read; the dialog shows the item's
                        // title and description and no stream lines.
                        final TrackInfoCallback callback = new TrackInfoCallback() {
                            @Override
                            public final void onTrackInfo(final TrackInfo info) {
                                showTrackInfo(trackItem, StreamInfo.empty());
                            }
                        };
                        final boolean isAsset = trackItem.isAsset();
                        if (isAsset) {
                            final AssetLoadTask task = new AssetLoadTask(callback);
                            trackInfoTask = task;
                            try {
                                String uri = trackItem.uri;
                                // Asset paths are relative to the playlist folder when one is set;
                                // for example, folder "audio" and URI "ep1.mp3" open
                                // "audio/ep1.mp3".
                                final String dir = playlist.folder;
                                if (dir != null) {
                                    if (!"".equals(dir)) {
                                        uri = dir + "/" + uri;
                                    }
                                }
                                final AssetFileDescriptor afd = getAssets().openFd(uri);
                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (final IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfo = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(GETTING_TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        } else {
                            final RemoteInfoTask task = new RemoteInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{trackItem.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // Continues only if a request is still pending; a refused permission drops it.
                if (pendingType != -1 && pendingIndex != -1) {
                    checkRingtonePermission(pendingType, pendingIndex);
                }
            } else {
                pendingType = -1;
                pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
        // A missing telephony service counts as having telephony; only PHONE_TYPE_NONE reports a
        // device without it.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to show on success
            } else if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action)) {
                // nothing to show on error
            }
        }
    }

    /**
     * Requires mounted external storage, an existing playlist, a valid index and a non-live item;
     * each failure shows its own toast. The ringtone type is also refused on devices without
     * telephony, while notification and alarm sounds are still allowed. The copy itself is done by
     * SetRingtoneService.
     */
    private void setRingtone(final int index, final int type) {
        final boolean mediaMounted = isExternalStorageMounted();
        if (mediaMounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        final String typeString = getRingtoneName(type);
                        final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            final String typeString = getRingtoneName(type);
            final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Callers pass only the three RingtoneManager types reached from checkRingtonePermission and
     * onRequestPermissionsResult; any other value throws IllegalArgumentException.
     */
    private String getRingtoneName(final int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                result = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                result = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                result = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return result;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "Title (Artist, Album, Date) URI" using only the parts present; for example, a title
     * "Ep 1" with artist "Ann" and album "Live" gives "Ep 1 (Ann, Live) " followed by the URI.
     * With no title the URI alone is used, and a null item gives an empty text. The result is
     * always wrapped in the listening_to string.
     */
    private String buildShareText(final AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.date;
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            // The stored date string is parsed by DateParser and shown as an
                            // abbreviated localized date.
                            details += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        details += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = details + ")";
                }
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onClick(final View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service and plays the playlist's current index,
                // or index 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service when it holds this playlist; otherwise
                // only the local playlist index moves and the rows are redrawn, without starting
                // playback.
                if (isCurrentPlaylistPlaying()) {
                    final Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    final Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    final ShuffleMode shuffle = ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    final ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
                // toast naming the new mode; a missing playlist or repeat mode counts as OFF.
                final RepeatMode mode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : RepeatMode.OFF;
                switch (mode) {
                    case OFF: {
                        final String toastString = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, toastString);
                        break;
                    }
                    case ONE_TRACK: {
                        final String toastString = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, toastString);
                        break;
                    }
                    case ALL_TRACKS: {
                        final String toastString = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, toastString);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onToolbarSwatchReady(final int color, final int textColor) {
        // A colour of -1 is ignored, so the previous toolbar colour is kept.
        if (color != -1) {
            toolbarColor = color;
        }
    }

    private MenuItem refreshItem;
    /**
     * Expands the refresh item's action view as a progress spinner. Before onCreateOptionsMenu has
     * set refreshItem, the request is kept in startProgressWhenReady, which is also saved across
     * recreation so the spinner returns afterwards.
     */
    private void startProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears any deferred start, so a spinner requested before the menu existed does not
     * appear once the expansion has ended.
     */
    private void stopProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Loads a playlist saved during a previous session.
     */
    private void loadPlaylist(final long maxAgeMS) {
        final Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.action.LOAD", null, this, Podcast_1580910513_f246285b97_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910513_f246285b97_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(serviceIntent);
    }

    /**
     * Saves the playlist with its last position and play status.
     */
    private void savePlaylistState() {
        final Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.action.SAVE", null, this, Podcast_1580910513_f246285b97_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910513_f246285b97_playlist.json");
        // The playlist is placed in the manager's static slot before the SAVE request starts,
        // because the service reads it from there.
        Podcast_1580910513_f246285b97_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Updates the top title area
     */
    private void setTrackTitle(final String message) {
        // Stored even when the view is missing, so the text can be saved and shown after
        // recreation.
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Updates the elapsed time label
     */
    private void setTimeText(final String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * False for a missing service or an empty name; otherwise checks the file at the path the
     * cache service gives for that name.
     */
    private static boolean cachedFileExists(final AudioCacheService service, final String fileName) {
        return service != null && fileName != null && fileName.length() > 0 && new File(service.getFilePath(fileName)).exists();
    }

    private void startCacheStatusTask() {
        // A scan already running is cancelled first, so only the newest scan can trigger a redraw.
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
        }
        cacheStatusTask = new CacheStatusTask();
        if (cacheStatusTask != null) {
            cacheStatusTask.execute();
        }
    }

    /**
     * Hands the new playlist to the audio service, keeping the track it is currently on.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.prepare();
                // The index search is skipped when the service still holds an equal copy of the
                // activity's previous playlist.
                if (!audioServicePlaylist.isEqualTo(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = audioServicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        final AudioItem audioTrack = audioService.getCurrentItem();
                        if (audioTrack != null) {
                            currentTrack = newPlaylist.indexOf(audioTrack);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioTrack.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Set in onCreate or restored from saved state; it decides whether the refresh item is shown,
     * whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Any cache status change redraws all rows, since the broadcast is handled here
            // without reading which URI changed.
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                // A deletion toast is shown only when the deleted URI belongs to this playlist.
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    final int index = playlist.indexOfUri(fromUri);
                    if (index != -1) {
                        final Toast toast = Toast.makeText(Podcast_1580910513_f246285b97.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                // Only the shared cache file and this playlist's own file matter here; after
                // either loads, the scan runs again and the rows are redrawn.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1580910513_f246285b97_cache.dat"))) {
                    startCacheStatusTask();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                // Errors are shown only when they carry a non-empty message.
                final String errorMsg = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (errorMsg != null && errorMsg.length() > 0) {
                    final Toast toast = Toast.makeText(Podcast_1580910513_f246285b97.this, errorMsg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Broadcasts about some other playlist are ignored, so another screen's playback
            // cannot move this seek bar or title.
            final boolean preparingOrPlaying = isCurrentPlaylistPlaying();
            if (preparingOrPlaying) {
                if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                    intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // A missing position extra reads as 0.
                        final int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.formatMillis(position));
                    }
                } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                    final String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (message != null) {
                        // Errors are written into the title area through setTrackTitle, so the
                        // message also survives recreation.
                        setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Brings each row's cache record in line with the disk and with the player. Its result tells
     * onPostExecute whether anything changed, so the list is redrawn at most once per scan.
     */
    final class CacheStatusTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(final Void... params) {
            boolean refreshListView = false;
            // A local copy, so the whole scan uses one cache service reference even if onStop
            // clears the field meanwhile.
            final AudioCacheService audioCacheService = Podcast_1580910513_f246285b97.this.audioCacheService;
            if (playlist != null && audioCacheService != null) {
                // Storage and network checks are read once per scan; with storage unavailable
                // every cached file counts as missing.
                final boolean storageAvailable = NetworkState.isExternalStorageAvailable();
                final boolean canDownload = NetworkState.isDownloadAllowed();
                if (audioService != null) {
                    final boolean preparingOrPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another playlist, AudioItem.empty() stands in as the
                    // current item, so no row here counts as current.
                    final AudioItem currentItem = preparingOrPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    final int size = playlist.size();
                    // Cancellation is checked before every item, so cancel(true) from onStop or a
                    // newer scan ends the loop early.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isCurrent = item.isSameAs(currentItem);
                            if (audioCacheService.isCached(uri)) {
                                final CacheItem cacheItem = audioCacheService.getItem(uri);
                                // Two repairs: a downloaded flag whose file has gone is cleared,
                                // and a DOWNLOADED state without the flag becomes flagged if the
                                // file exists, or NONE if it does not.
                                if (cacheItem.downloaded) {
                                    final boolean fileExists = storageAvailable && cachedFileExists(audioCacheService, cacheItem.fileName);
                                    if (!fileExists) {
                                        audioCacheService.setFlag(uri, false);
                                        refreshListView = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    final boolean fileExists = storageAvailable && cachedFileExists(audioCacheService, cacheItem.fileName);
                                    if (fileExists) {
                                        audioCacheService.setFlag(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheState.NONE);
                                    }
                                    refreshListView = true;
                                }
                                final CacheState status = cacheItem.state;
                                // Items still queued start downloading once downloads are allowed,
                                // but only remote, non-live ones.
                                if (canDownload && status == CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        audioCacheService.downloadFile(item.uri, false);
                                    }
                                } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!preparingOrPlaying || !isCurrent)) {
                                    audioCacheService.setStatus(uri, CacheState.STOPPED);
                                    refreshListView = true;
                                }
                            }
                            // The current track's state copies the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused; in any other state the row is
                            // left as it is.
                            if (preparingOrPlaying && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setStatus(uri, CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheState.PLAYING);
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    audioCacheService.setStatus(uri, CacheState.PAUSED);
                                }
                                refreshListView = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service, only the flag and file repairs run; play states
                    // are not touched.
                    final int size = playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (audioCacheService.isCached(uri)) {
                                final CacheItem cacheItem = audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    final boolean fileExists = storageAvailable && cachedFileExists(audioCacheService, cacheItem.fileName);
                                    if (fileExists) {
                                        continue;
                                    }
                                    audioCacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    final boolean fileExists = storageAvailable && cachedFileExists(audioCacheService, cacheItem.fileName);
                                    if (fileExists) {
                                        audioCacheService.setFlag(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheState.NONE);
                                    }
                                }
                                refreshListView = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                final AudioCacheService service = audioCacheService;
            }
            return refreshListView;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Skipped after cancellation, so a stale scan does not redraw the list.
            if (!isCancelled() && result) {
                if (recyclerView != null) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private CacheStatusTask cacheStatusTask;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            // On connection the service switches to the shared cache file and merges this
            // playlist's file, caching is enabled if the service is playing this playlist, the
            // adapter gets the cache source, and a scan starts.
            final ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1580910513_f246285b97_cache.dat");
            if (audioService != null) {
                if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setCachingEnabled(true);
                }
            }
            //attach status to list adapter
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource(audioCacheService);
            }
            //enqueue or download any files queued while activity was stopped
            startCacheStatusTask();
        }
        @Override
        public final void onServiceDisconnected(final ComponentName arg0) {
            // The adapter loses its cache source so rows stop showing download state until the
            // service connects again.
            cacheBound = false;
            cacheSource = null;
            //remove status from list adapter
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource((CacheSource) null);
            }
        }
    };

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so the comparison uses the old
                // playlist: true when the service has no playlist or holds the same one.
                final boolean preparingOrPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                final RepeatMode repeat = RepeatMode.OFF;
                final ShuffleMode shuffle = currentShuffleMode();
                final Playlist newPlaylist = Podcast_1580910513_f246285b97_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // The loaded playlist replaces the current one with repeat reset to OFF and
                    // shuffle set to the current mode; then the service is synced, the list is
                    // redrawn and the state is saved again.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylistState();
                    if (preparingOrPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding the track URLs from resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, except that nothing is saved here, because the expansion
                // request already asked the manager to save, and the refresh spinner is stopped.
                final boolean preparingOrPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                final RepeatMode repeat = RepeatMode.OFF;
                final ShuffleMode shuffle = currentShuffleMode();
                final Playlist newPlaylist = Podcast_1580910513_f246285b97_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (preparingOrPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopProgress();
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusStr = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // The status name must match a PlaylistStatus constant, otherwise valueOf
                    // throws IllegalArgumentException; only ERROR_EXPANDING stops the spinner.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_LOADING: {
                            break;
                        }
                        case ERROR_EXPANDING: {
                            stopProgress();
                            break;
                        }
                        case ERROR_SAVING: {
                            break;
                        }
                    }
                }
            }
        }
    }
}
