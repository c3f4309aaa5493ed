/*
 * Android activity that lists one podcast's episodes in a RecyclerView and drives playback,
 * download caching, ringtone setting and sharing for them. The list is either built in place from
 * resource arrays or, when those arrays describe an expandable feed, loaded or expanded by a
 * playlist manager service whose results come back as local broadcasts. onStart binds an audio
 * service and a cache service and registers four local-broadcast receivers; onStop saves, unbinds
 * and unregisters them. The playlist field, the two service references and the adapter are the
 * state most handlers read. A background CacheStateTask reconciles cache entries with files on
 * disk and with the track the audio service is playing, and context-menu groups map row actions to
 * service calls or permission flows.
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
import android.support.v4.view.MenuItemCompat;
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

/**
 * The activity acts as its own click, item-click and context-menu listener, so the adapter and the
 * player buttons call back into onClick, onItemClick and onCreateItemContextMenu here.
 */
public class Podcast_1580909855_02e1a2aee4 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Static, so one value is shared by every instance of this activity in the process; when
     * false, onCreateItemContextMenu offers neither download item for uncached remote tracks.
     */
    private static boolean downloadMenuEnabled = true;
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580909855_02e1a2aee4_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the replies to loadPlaylist and requestPlaylistExpand. A loaded or expanded list
     * replaces the playlist field, is handed to the audio service and redrawn. A not-loaded reply
     * falls back to expanding from the resource arrays. An expand error closes the refresh
     * progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service
                // against the list this screen showed until now. A service holding no playlist
                // also counts as playing this list.
                boolean isPlayingThisList = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                // Repeat is forced OFF and shuffle comes from getShuffleMode whatever the loaded
                // list stored, matching the settings the builders in onCreate and
                // requestPlaylistExpand use.
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager exposes the loaded list through a static getter; a null there leaves
                // the screen, the service and the menu unchanged.
                final Playlist list = Podcast_1580909855_02e1a2aee4_PlaylistManager.getCurrentPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The service gets the new instance before the list is redrawn, with its
                    // playing track's index carried over, so the adapter binds against the list
                    // the service already holds.
                    syncServicePlaylist(playlist);

                    refreshPlaylistList();

                    // Only the load path saves here; the expand path relies on the
                    // SAVE_AFTER_EXPANDING extra sent by requestPlaylistExpand.
                    savePlaylist();

                    if (isPlayingThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    // Rebuilds the options menu so onPrepareOptionsMenu recomputes whether the
                    // go-to-current-track item is visible for the new list.
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the saved list was not loaded, expansion from the resource arrays is
                // requested instead; its progress stays up until PLAYLIST_EXPANDED or an ERROR
                // with ERROR_EXPANDING arrives.
                requestPlaylistExpand();
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingThisList = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist list = Podcast_1580909855_02e1a2aee4_PlaylistManager.getCurrentPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistList();

                    if (isPlayingThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                // Ends the refresh progress started by requestPlaylistExpand even when the
                // manager's current playlist was null, so the spinner can't stay up after an
                // expand finishes.
                hideRefreshMenu();
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra holds the name of a PlaylistStatus constant; valueOf throws
                // IllegalArgumentException for a name that isn't one. Only ERROR_EXPANDING changes
                // the UI, by collapsing the refresh progress.
                final String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus code = PlaylistStatus.valueOf(status);
                    switch (code) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshMenu();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Hands the given playlist to the audio service, carrying over the service's current track and state.
    private void syncServicePlaylist(Playlist serviceList) {
        // Does nothing when either the service or the list is missing. When the service has no
        // playlist yet, the list is handed over as is, without index or state fix-ups.
        if (audioService != null && serviceList != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // Callers pass the playlist field itself, so this compares the service's list with
                // the new one. An equal list skips the index fix-up and only copies the state; a
                // list that is not the same playlist makes the method return without handing
                // anything to the service.
                if (!current.isEqualTo((Object) playlist)) {
                    if (!current.isSamePlaylist(serviceList)) {
                        return;
                    }
                    // Finds the service's playing track in the new list. Example: the service's
                    // list is at index 3 but its current item is not the item at 3, so the current
                    // item is searched in the new list with indexOf, then indexOfUri, giving -1 if
                    // neither finds it; no current item also gives -1.
                    int serviceTrackIndex = current.getCurrentIndex();
                    if (serviceTrackIndex == -1 || !AudioItem.areSame(current.getItem(serviceTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            serviceTrackIndex = serviceList.indexOf(currentItem);
                            if (serviceTrackIndex == -1) {
                                serviceTrackIndex = serviceList.indexOfUri(currentItem.uri);
                            }
                        } else {
                            serviceTrackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own current index
                    // untouched.
                    if (serviceList.isValidIndex(serviceTrackIndex)) {
                        serviceList.setCurrentIndex(serviceTrackIndex);
                    }
                }
                // The copied state is what onCreateItemContextMenu reads through
                // playlist.playbackState to decide on its play, pause and stop items.
                serviceList.playbackState = audioService.getState();
            }
            audioService.setPlaylist(serviceList);
            audioService.playerType = 2;
        }
    }

    /**
     * Reacts to cache-service broadcasts: status changes redraw the rows, a deleted file that
     * belongs to this list shows a toast, a LOADED broadcast for either cache file opened in
     * cacheServiceConnection restarts the CacheStateTask scan, and error messages are toasted.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // The toast shows only when the deleted URI belongs to this list.
                    if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1580909855_02e1a2aee4.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                // Only the shared cache file and this screen's own cache file count; LOADED for
                // any other file name is ignored.
                if (filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1580909855_02e1a2aee4_cache.dat"))) {
                    // The older scan is cancelled so it stops at its next isCancelled check
                    // instead of updating states alongside the new one.
                    if (cacheTask != null) {
                        cacheTask.cancel(true);
                    }
                    cacheTask = new CacheStateTask();
                    if (cacheTask != null) {
                        cacheTask.execute();
                    }

                    // Redraws at once with the loaded data; the new scan redraws again in
                    // onPostExecute only if it changed an entry.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                // Missing or empty messages are ignored, so no blank toast appears.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1580909855_02e1a2aee4.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Receives audio-service broadcasts and drops all of them while the service plays another
     * list; state changes redraw the rows, position changes move the seek bar and time label, and
     * errors replace the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return; // this intent is not for us
            }
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra gives 0, which resets the bar and the time label to the
                    // start.
                    final int pos = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    // Looked up on first use and kept; a layout without R.id.time_current leaves
                    // the label unset while the bar still moves.
                    if (currentTimeView == null) {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(TimeFormatter.formatMillis(pos));
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // The error is also kept in statusText by setStatusText, so onSaveInstanceState
                // carries it across recreation.
                String text = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (text != null) {
                    setStatusText(text);
                }
            }
        }
    }

    /**
     * Runs when the audio service binds: it settles which Playlist instance this screen and the
     * service share, starts a cache scan and performs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service object, so the activity calls its
            // methods directly instead of sending intents for every query.
            audioService = (AudioService) ((ServiceBinder)service).serviceRef.get();
            audioServiceBound = true;
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                // An idle service with no or an empty playlist takes this screen's list. If it
                // already holds the same playlist, the activity and adapter switch to the
                // service's instance so both read the same current index and state; a service
                // playing a different playlist is left alone.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                } else {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);

                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }

                // Rescans cache states now that the service's current track is known, because the
                // scan marks that track PLAYING, STREAMING or PAUSED.
                if (cacheTask != null) {
                    cacheTask.cancel(true);
                }
                cacheTask = new CacheStateTask();
                if (cacheTask != null) {
                    cacheTask.execute();
                }

                // Auto-play from the launching intent runs only when the service is stopped, or
                // paused on another playlist, so a track already playing or paused here isn't
                // restarted; the index is cleared either way. refreshPlaylistList holds the same
                // block for when the list arrives after the service.
                if (autoPlayTrackIndex >= 0) {
                    boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isPlayingThisPlaylist)) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isPlayingThisPlaylist)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }

            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; audioService keeps its reference until onDestroy
            // sets it to null.
            audioServiceBound = false;
        }
    };

    /**
     * Runs when the cache service binds: it loads the cache files, enables caching if the service
     * plays this list, hands the cache to the adapter and starts a scan.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder)service).serviceRef.get();

            cacheBound = true;
            // Order matters: switchToFile selects the shared cache file first, then loadAndMerge
            // adds this screen's own file to it; AudioCacheServiceReceiver rescans when LOADED
            // arrives for either name.
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1580909855_02e1a2aee4_cache.dat");

            // Caching is turned on only when the audio service is playing this same playlist.
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setCachingEnabled(true);
                }
            }

            // The adapter is still null if the playlist hasn't arrived yet; refreshPlaylistList
            // then passes audioCacheService when it creates the adapter.
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource(audioCacheService);
            }

            if (cacheTask != null) {
                cacheTask.cancel(true);
            }
            cacheTask = new CacheStateTask();
            if (cacheTask != null) {
                cacheTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // The adapter drops the cache so it no longer holds a disconnected service.
            cacheSource = null;

            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource((CacheSource)null);
            }
        }
    };

    /**
     * Last text set by setStatusText; saved in onSaveInstanceState and re-applied in onCreate.
     */
    private String statusText;
    /**
     * Set only by the audio connection callback and cleared in onDestroy; binding is asynchronous,
     * so most handlers check it for null.
     */
    private AudioService audioService;
    private CacheSource cacheSource;
    /**
     * The running cache scan, if any; cancelled and replaced before each new scan and cleared in
     * onStop.
     */
    private CacheStateTask cacheTask;
    /**
     * Root view of track-info dialog 2, inflated in onCreateDialog and read by onPrepareDialog to
     * fill it and by onSaveInstanceState for its scroll offset.
     */
    private View trackInfoView;
    /**
     * This field and the six below hold the contents of the track-info dialog; showTrackInfo fills
     * them and onSaveInstanceState saves them so onPrepareDialog can refill the dialog after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched; set before showDialog(3), cleared when the fetch
     * ends, and saved as a Parcelable so onCreate knows a fetch was under way.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info fetch, cancelled from the progress dialog's cancel listener or in
     * onDestroy.
     */
    LoadTask trackInfoTask;
    /**
     * URL of the last live stream whose info fetch failed with one of the codes checked in
     * onPrepareDialog; volatile so a write from the task's callback is visible to the main thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a list the playlist manager must expand; it chooses
     * between manager-driven loading and building the list in place, and enables the onRestart and
     * onStop save logic.
     */
    private boolean playlistIsExpandable;
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The toolbar refresh item, or null before the menu exists or when no refresh action is shown;
     * showRefreshMenu and hideRefreshMenu expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress was requested while refreshMenuItem was null, so
     * onCreateOptionsMenu starts it once the item exists.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set to true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Ringtone request in progress: the context-menu group (1 ringtone, 2 notification, 3 alarm)
     * and the track index, -1 when none. Together they carry the request across the permission
     * dialogs, the system settings screen and onRequestPermissionsResult.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionTrack = -1;
    /**
     * The list this screen shows; replaced by manager broadcasts or by the service's own instance
     * in the audio connection callback.
     */
    private Playlist playlist;
    private AudioCacheService audioCacheService;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playbackType = PlayerType.STREAM;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * The receivers below are created and registered in onStart and unregistered and nulled in
     * onStop, so null means not registered.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private int toolbarSwatch;

    /**
     * -1 means not yet resolved; onCreate fetches the branding color once and share falls back to
     * it for the app name.
     */
    int themeColor = -1;

    /**
     * One toast reused by setRepeatMode, so quick repeated taps replace its text instead of
     * queuing new toasts.
     */
    private Toast toast = null;

    private int initialMarkerA = -536870913;
    private int initialMarkerB = -536870913;

    /**
     * The bound flags are set in the connection callbacks; the binding flags mark a bindService in
     * flight. onStop unbinds when either is set, because a pending bind must also be unbound.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private boolean cacheBinding = false;
    private boolean cacheBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LocalBroadcastManager delivers only inside this process; all four receivers register
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1580909855_02e1a2aee4_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // Resolved only while still -1, so a value already set is kept.
        if (themeColor == -1) {
            themeColor = AppBranding.getThemeColor(this);
        }

        boolean isReloadingInstanceState = false;
        // Restores what onSaveInstanceState wrote, so the keys must match exactly, including
        // LastBad7Html. A visible info dialog or a pending fetch marks this as a reload, which
        // makes loadPlaylist use a max age of 0 instead of one day.
        if (savedInstanceState != null) {
            isReloadingInstanceState = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = isReloadingInstanceState;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                isReloadingInstanceState = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Re-applies the saved text to the title view; setStatusText also stores it back
                // into statusText.
                setStatusText(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Track to auto-play once both the service and the list are ready, -1 for none.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // While the manager is still loading or expanding, no new request is sent; its reply
        // reaches the receiver registered in onStart. Without saved state the expandable check is
        // redone so the menu knows whether to keep the refresh item.
        if (Podcast_1580909855_02e1a2aee4_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable =
                        Playlist.isExpandable(this,
                                R.array.Podcast_1580909855_02e1a2aee4_track_types,
                                R.array.Podcast_1580909855_02e1a2aee4_track_files);
            }
            // An expand in progress shows the refresh progress now, or defers it via
            // startProgressWhenReady until the menu exists.
            if (Podcast_1580909855_02e1a2aee4_PlaylistManager.isExpanding(Podcast_1580909855_02e1a2aee4.this)) {
                showRefreshMenu();
            }
        } else {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1580909855_02e1a2aee4_track_types,
                    R.array.Podcast_1580909855_02e1a2aee4_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // The max age is 0 when a dialog or fetch is being restored, otherwise 24 * 60 *
                // 60 * 1000 = 86,400,000 ms, one day; loadPlaylist passes it to the manager as
                // MAX_AGE_MILLISECS.
                loadPlaylist(showingTrackInfo || isReloadingInstanceState ? 0L : 24 * 60 * 60 * 1000);
            } else {
                // A non-expandable list is built here from the resource arrays, with the same id,
                // modes and episode activity name that requestPlaylistExpand gives the manager,
                // and shown at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1580909855_02e1a2aee4/podcast_playlist_9";
                builder = builder.addTracks(
                        this,
                        R.array.Podcast_1580909855_02e1a2aee4_track_files,
                        R.array.Podcast_1580909855_02e1a2aee4_track_titles,
                        R.array.Podcast_1580909855_02e1a2aee4_track_descriptions,
                        R.array.Podcast_1580909855_02e1a2aee4_track_types);
                builder.advanceMode = Playlist.AdvanceMode.MANUAL;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4_Episode";

                playlist = builder.build();
                refreshPlaylistList();
            }
        }

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads a banner into the content ad container; onDelayedAdLoad repeats this.
        LinearLayout contentAdContainerView = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdContainerView);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    private int lastRotation = -1;
    private int autoPlayTrackIndex = -1;

    /**
     * Gives "podcast_event": the lowercased type name followed by "_event".
     */
    private static String analyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        playbackType = PodcastPreferences.getPlayerType(Podcast_1580909855_02e1a2aee4.this);

        // audioServiceBinding stops a second bindService while one is in flight. onStop clears it
        // whether or not the bind had completed.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent bindIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null,
                        Podcast_1580909855_02e1a2aee4.this, AudioService.class);
            bindIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, so it keeps running after onStop unbinds;
        // BIND_IMPORTANT asks the system to rank it as important as this foreground client while
        // bound.
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null,
                        getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            // When the cache is already bound, the two files are reloaded in the same order as the
            // connection callback; a bind still in flight skips this because the callback will do
            // it.
            if (cacheBound && audioCacheService != null) {
                audioCacheService.switchToFile("audio_cache.dat");
                audioCacheService.loadAndMerge("Podcast_1580909855_02e1a2aee4_cache.dat");
            }
        }

        // Each receiver is registered only when its field is null, so a repeated onStart can't
        // register one twice.
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists refresh on restart: a list the manager last expanded is
        // expanded again, one it last saved is reloaded with a one-day max age, and any other
        // status sends nothing.
        if (playlistIsExpandable) {
            AdManager.onActivityRestart();

            PlaylistStatus playlistStatus = Podcast_1580909855_02e1a2aee4_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                requestPlaylistExpand();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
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

        // Saves the scroll position and playback state on every pause, so restoreListPosition can
        // return to the same row.
        savePlaylistState();

        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdContainerView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdContainerView);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skips the save while the manager is already saving or expanding, so a second request
        // doesn't overlap the running one.
        if (playlistIsExpandable && !Podcast_1580909855_02e1a2aee4_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelled so the scan stops at its next isCancelled check instead of working against
        // services this method is about to unbind.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // The adapter drops the cache before the cache service is unbound and audioCacheService
        // set to null below.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSource((CacheSource)null);
        }

        // A cache save is requested while audioCacheService still holds the bound reference,
        // before it is cleared.
        AudioCacheService.requestSave(Podcast_1580909855_02e1a2aee4.this, audioCacheService);
        if (cacheBound || cacheBinding) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views cached from findViewById are dropped so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;

        // Collapses refresh progress and clears any deferred request, since the receivers that
        // would end it are gone.
        hideRefreshMenu();
    }

    @Override
    public void onDestroy() {
        // Cancels any track-info fetch and forgets its item, so nothing is left pending for a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is keeping this instance; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only while a fetch is pending; onCreate treats its presence as a restore in
        // progress.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset comes from the live dialog view only while it is shown; otherwise the
        // key is absent and onCreate defaults it to 0.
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onToolbarSwatchReady(int primarySwatch, int darkerColor) {
        // -1 means no swatch, so the last valid color is kept.
        if (primarySwatch != -1) {
            this.toolbarSwatch = primarySwatch;
        }
    }

    /**
     * Asks the playlist manager service to build the list from the four resource arrays. An empty
     * playlist with this screen's id and modes becomes the manager's current playlist before the
     * request starts, the result is saved to the JSON file, and PlaylistManagerReceiver handles
     * PLAYLIST_EXPANDED or ERROR. The refresh progress shows until then.
     */
    private void requestPlaylistExpand() {
        Intent expandIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast_1580909855_02e1a2aee4_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1580909855_02e1a2aee4/podcast_playlist_9";
        builder.advanceMode = Playlist.AdvanceMode.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4_Episode";
        Podcast_1580909855_02e1a2aee4_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580909855_02e1a2aee4_track_files);
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580909855_02e1a2aee4_track_titles);
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580909855_02e1a2aee4_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580909855_02e1a2aee4_track_types);
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909855_02e1a2aee4_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        showRefreshMenu();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the playlist and, when
     * bound, the cache service, then scrolls to the saved row. It also runs the one-time auto-play
     * once both playlist and service exist; the audio connection callback does the same if the
     * service binds later.
     */
    private void refreshPlaylistList() {
        if (recyclerView == null) {
            return;
        }

        // Set or update the list adapter.
        if (recyclerView.getAdapter() == null) {
            // The activity fills the first three constructor slots as context and listener;
            // audioCacheService may still be null here and is set later by cacheServiceConnection.
            recyclerView.setAdapter(new PlaylistAdapter(
                    Podcast_1580909855_02e1a2aee4.this,
                    Podcast_1580909855_02e1a2aee4.this,
                    Podcast_1580909855_02e1a2aee4.this,
                    playlist,
                    audioCacheService,
                    R.layout.podcast_list_row_podcast_1580909855_02e1a2aee4));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCacheSource(audioCacheService);
                }
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrack(autoPlayTrackIndex);
                }

                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrack(0);
                }

                autoPlayPending = false;
            }
        }
    }

    /**
     * A negative index is ignored. FLAG_ACTIVITY_CLEAR_TOP brings an episode screen already on the
     * task stack forward and closes what sits above it; the playlist goes into the manager's
     * current slot first, and the launch is handed to AdManager.showInterstitial as an
     * ActivityLaunchAction.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1580909855_02e1a2aee4_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1580909855_02e1a2aee4_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
    }

    /**
     * Sets the playlist's current index before handing it to the service, so the list the service
     * receives already points at the chosen track. Nothing is sent if the adapter has no item at
     * that index or the service isn't bound.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = adapter.getItem(index);
        }
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setCachingEnabled(true);

                Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                        Podcast_1580909855_02e1a2aee4.this, audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);

                // Resumes from the saved progress for this URI when the cache has one; a negative
                // value means none and the extra is left out. Example: progress 90000 for the URI
                // adds SEEK_TO 90000.
                if (audioCacheService != null) {
                    int seekTo = audioCacheService.getProgress(audioItem.uri);
                    if (seekTo >= 0) {
                        serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                    }
                }

                startService(serviceIntent);

                // Forces setStatusText to look the title view up again.
                trackTitleView = null;

                if (!audioServiceBound) {
                    // If we are not bound to the service, bind here.
                    audioServiceBinding = true;
                    bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores its enum name under
     * REPEAT_MODE in a named preferences file; commit writes synchronously. A null or empty
     * message, as the menu items pass, skips the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences activityPrefs = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", Context.MODE_PRIVATE);
        if (activityPrefs != null) {
            SharedPreferences.Editor editor = activityPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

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
     * Reads the row savePlaylistState stored in this activity's preferences, defaulting to 0, the
     * first row.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, turning -1 (no row fully visible, as with an empty list)
     * into 0, plus the playlist's playback state name and current index.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareOption) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Keeping the refresh item lets showRefreshMenu expand it later, and a progress request
        // made before the menu existed is carried out now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
	            showRefreshMenu();
			}
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to-current item is visible only when the service holds this playlist and a
        // current index is set.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean matchesService = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (matchesService && trackIndex != -1) {
                    visible = true;
                }
            }
            menuItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays false for unknown items and for repeat items when there is no playlist, so
        // those fall through to the superclass.
        boolean handled = false;
        Playlist.RepeatMode newmode = Playlist.RepeatMode.OFF;
        switch(item.getItemId()) {
            // Opens the episode screen at the service's current track of this list, or toasts when
            // there is none.
            case R.id.goto_current_track:
                handled = true;
                if (playlist != null && audioService != null) {
                    boolean matchesService = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (matchesService && trackIndex != -1) {
                        Intent intent = new Intent(Podcast_1580909855_02e1a2aee4.this,
                                Podcast_1580909855_02e1a2aee4_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1580909855_02e1a2aee4_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Podcast_1580909855_02e1a2aee4.this,
                                R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast_1580909855_02e1a2aee4.this,
                            R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.preferences:
                handled = true; {
                    startActivity(new Intent(Podcast_1580909855_02e1a2aee4.this, PodcastPreferences.class));
                }
                break;
            case R.id.refresh:
                // Refresh saves the scroll position, then re-expands the list from the resource
                // arrays.
                handled = true; {
                    savePlaylistState();
                    requestPlaylistExpand();

                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.repeat_mode_all:
                // The assignment inside the condition records handled only when a playlist exists.
                if (handled = (playlist != null)) {
                    newmode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newmode, null);
                }
                break;
            case R.id.repeat_mode_off:
                if (handled = (playlist != null)) {
                    newmode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newmode, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (handled = (playlist != null)) {
                    newmode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newmode, null);
                }
                break;
            case R.id.share:
                handled = true; {
                    String str = "";
                    // With the service active, the text is listening_to around the now-playing
                    // text, followed by the current item's URI; the no_track placeholder is left
                    // out. Example: text "Ep 5" and URI u give listening_to("Ep 5") + " " + u.
                    // Otherwise buildShareText formats the playlist's current item.
                    if (audioService != null && audioService.isActive()) {
                        String title = audioService.getNowPlayingText();
                        if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                            str = getString(R.string.listening_to, title);
                        }
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            if (str.length() > 0) {
                                str += " ";
                            }
                            str += audioItem.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        str = buildShareText(playlist.getCurrentItem());
                    }
                    // An empty string here means nothing was available to share, so the app name
                    // fills listening_to instead.
                    if (str.length() == 0) {
                        str = getString(R.string.listening_to,
                                    AppBranding.getAppName(Podcast_1580909855_02e1a2aee4.this, themeColor));
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, str);
                    startActivity(intent);
                }
                break;
            case R.id.shuffle_mode_off:
                {
                    final Playlist.ShuffleMode newmode2 = Playlist.ShuffleMode.SEQUENTIAL;
                }
                break;
            case R.id.shuffle_mode_on:
                {
                    final Playlist.ShuffleMode newmode2 = Playlist.ShuffleMode.SHUFFLE;
                }
                break;
            case R.id.stop:
                handled = true; {
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(),
                                null, Podcast_1580909855_02e1a2aee4.this, audioService.getClass()));
                    }
                }
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when both exist and the service's list is the same playlist as this screen's;
     * receivers and the prev and next buttons use it to ignore or redirect actions for other
     * lists.
     */
    private boolean isPlayingThisPlaylist() {
        if (audioService != null && playlist != null) {
            Playlist current = audioService.getPlaylist();
            if (playlist.isSamePlaylist(current)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds per-track actions: the group id picks the action and the item id carries the track
     * index. With no cache service bound only share can appear. Remote tracks without a cache
     * entry get download, cancel, stream, pause, stop and rewind items by cache state; other
     * tracks get play, pause, stop, rewind and delete.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // A remote, non-local URI with no cache entry takes the download branch;
                // everything else, including remote tracks already in the cache, takes the branch
                // below.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.hasEntry(item.uri)) {
                    if (downloadMenuEnabled) {
                        String url = item.uri;
                        boolean downloadEnabled = false;
                        if (audioCacheService != null) {
                            CacheItem.CacheState state = audioCacheService.getStatus(url);
                            // Download is offered unless the track is queued, downloading,
                            // downloaded or playing; download-and-play is also hidden while it
                            // streams.
                            downloadEnabled = state != CacheItem.CacheState.QUEUED &&
                                    state != CacheItem.CacheState.DOWNLOADING &&
                                    state != CacheItem.CacheState.DOWNLOADED &&
                                    state != CacheItem.CacheState.PLAYING;
                        }
                        if (downloadEnabled) {
                            boolean streaming = audioCacheService.getStatus(item.uri) == CacheItem.CacheState.STREAMING;
                            if (!streaming) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String url = item.uri;
                    boolean cancelEnabled = false;
                    if (audioCacheService != null) {
                        cancelEnabled = audioCacheService.getStatus(url) == CacheItem.CacheState.DOWNLOADING;
                    }
                    if (cancelEnabled) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String track = item.uri;
                    boolean streamEnabled = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheState state = audioCacheService.getStatus(track);
                        // Stream is offered unless the track is streaming, downloading, downloaded
                        // or playing.
                        streamEnabled = state != CacheItem.CacheState.STREAMING &&
                                state != CacheItem.CacheState.DOWNLOADING &&
                                state != CacheItem.CacheState.DOWNLOADED &&
                                state != CacheItem.CacheState.PLAYING;
                    }
                    if (streamEnabled) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    boolean matchesService = false;
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        matchesService = true;
                    }
                    // A row is the current track only if the service holds this playlist and the
                    // index is the playlist's current one. Rewind appears when that track is past
                    // position 0, or for any other track with saved progress above 0.
                    boolean isCurrentTrack = matchesService && playlist.isCurrentIndex(index);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean matchesService = false;
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        matchesService = true;
                    }
                    boolean isCurrentTrack = matchesService && playlist.isCurrentIndex(index);
                    // This branch reads the playlist's stored playbackState, copied from the
                    // service in syncServicePlaylist. Play shows unless this is the current track
                    // and Playing; pause shows for Playing or Preparing; stop for any state but
                    // Stopped.
                    AudioService.PlaybackState pbState = playlist.playbackState;
                    if (!isCurrentTrack || pbState != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (pbState == AudioService.PlaybackState.Playing ||
                                pbState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (pbState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only when the cache holds an entry for the URI.
                    if (item != null && audioCacheService.hasEntry(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
			// Share is added whether or not the cache service is bound.
			if (shareEnabled) {
	            menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index, because onCreateItemContextMenu passes the index as itemId
        // to menu.add.
        final int index = item.getItemId();
        // An item id of -1 carries no track, so it goes to the superclass.
        if (index != -1) {
            switch(item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 set the track as ringtone, notification or alarm sound.
                    // Without write-settings access the settings dialog comes first, and
                    // onActivityResult later continues into the storage check with the saved group
                    // and index.
                    if (groupOneEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(1, index);
                        } else {
                            ensureWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if (groupTwoEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(2, index);
                        } else {
                            ensureWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if (groupThreeEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(3, index);
                        } else {
                            ensureWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Share builds the text for the long-pressed track and toasts instead when
                        // there is no playlist or no item at that index.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String str = buildShareText(audioItem);
                                if (str.length() == 0) {
                                    str = getString(R.string.listening_to,
                                                AppBranding.getAppName(Podcast_1580909855_02e1a2aee4.this, themeColor));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, str);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    // Groups other than 1 to 4 are handled in this nested switch; unknown groups
                    // go to the superclass and everything handled returns true.
                    switch(item.getGroupId()) {
                        case 6:
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(index);
                                if (audioItem != null) {
                                    // The progress dialog is shown for this track; onPrepareDialog
                                    // for id 3 starts the fetch for pendingTrackItem.
                                    pendingTrackItem = audioItem;
                                    showDialog(3);
                                }
                            }
                            break;
                        case 11:
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(index);
                                // Download-and-play accepts only remote, non-live tracks. A fresh
                                // code from RequestCodes.next keeps this PendingIntent apart from
                                // earlier ones, which would otherwise be matched and reused. With
                                // the cache bound the download is queued directly; otherwise a
                                // DOWNLOAD intent starts the cache service with the same play
                                // intent.
                                if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    int requestId = RequestCodes.next();
                                    PendingIntent playPendingIntent = buildPlayPendingIntent(Podcast_1580909855_02e1a2aee4.this,
                                            playlist, index, audioItem.title, requestId);
                                    if (playPendingIntent != null) {
                                        if (audioCacheService != null) {
                                            audioCacheService.enqueueDownload(audioItem.uri, false, true, playPendingIntent);
                                        } else {
                                            Intent downloadIntent = new Intent(
                                                    "com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
                                                    getApplicationContext(), AudioCacheService.class);
                                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", playPendingIntent);
                                            startService(downloadIntent);
                                        }

                                        analyticsEventName();
                                        getActivityTitleForAnalytics();
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        case 12:
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(index);
                                // Plain download, with the same eligibility but no autoplay.
                                if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.downloadFile(audioItem.uri, false);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                            break;
                        case 13:
                            if (playlist != null && audioCacheService != null) {
                                AudioItem audioItem = playlist.getItem(index);
                                if (audioItem != null) {
                                    audioCacheService.cancelDownload(audioItem.uri);
                                }
                            }
                            break;
                        case 14:
                            playTrack(index);

                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            break;
                        case 15:
                            playTrack(index);

                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            break;
                        case 16:
                            // Pause and stop act only when the long-pressed row is the service's
                            // current track of this playlist; the service is set to this player
                            // type with caching on before the command goes out.
                            boolean matchesService = false;
                            if (audioService != null && playlist != null) {
                                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                    if (playlist.isCurrentIndex(index)) {
                                        matchesService = true;
                                    }
                                }
                            }
                            if (matchesService) {
                                audioService.playerType = 2;
                                audioService.setCachingEnabled(true);
                                startService(new Intent(audioService.getPauseAction(), null,
                                        Podcast_1580909855_02e1a2aee4.this, audioService.getClass()));
                            }
                            break;
                        case 17:
                            matchesService = false;
                            if (audioService != null && playlist != null) {
                                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                    if (playlist.isCurrentIndex(index)) {
                                        matchesService = true;
                                    }
                                }
                            }
                            if (matchesService) {
                                audioService.playerType = 2;
                                audioService.setCachingEnabled(true);
                                startService(new Intent(audioService.getStopAction(), null,
                                        Podcast_1580909855_02e1a2aee4.this, audioService.getClass()));
                            }
                            break;
                        case 18:
                            matchesService = false;
                            // Rewind seeks the service to 0 and resets saved progress when the row
                            // is the current track; for any other row it only resets saved
                            // progress, which needs the cache service. The rows redraw only if
                            // something was reset.
                            boolean handled = false;
                            if (audioService != null && playlist != null) {
                                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                    if (playlist.isCurrentIndex(index)) {
                                        matchesService = true;
                                    }
                                }
                                if (matchesService) {
                                    audioService.playerType = 2;
                                    audioService.setCachingEnabled(true);
                                    audioService.seekTo(0);
                                    if (audioCacheService != null) {
                                        audioCacheService.setProgress(playlist.getUri(index), 0);
                                    }
                                    handled = true;
                                } else {
                                    if (audioCacheService != null) {
                                        audioCacheService.setProgress(playlist.getUri(index), 0);
                                        handled = true;
                                    }
                                }
                            }
                            if (handled) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case 19:
                            // Delete goes to the bound cache service, or starts it with a DELETE
                            // intent when unbound.
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(index);
                                if (audioItem != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.deleteCachedFile(audioItem.uri);
                                    } else {
                                        Intent deleteIntent = new Intent(
                                                "com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
                                        startService(deleteIntent);
                                    }
                                }
                            }
                            break;
                        default:
                            return super.onContextItemSelected(item);
                    }
            }
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Builds the PLAY command for AudioService with the track index, player type, playlist id and
     * the manager's action prefix; the title is added only when non-empty. It also carries a
     * PendingIntent wrapping the manager's load intent for this screen's playlist JSON file, under
     * a fresh request code each call.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist,
                                   int trackIndex, String title) {
        Intent builtPlayIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
        builtPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
        builtPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            builtPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        }
        builtPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1580909855_02e1a2aee4_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            builtPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1580909855_02e1a2aee4_PlaylistManager.createLoadIntent(context, "Podcast_1580909855_02e1a2aee4_playlist.json");
        builtPlayIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(),
                        loadIntent, 0));

        return builtPlayIntent;
    }

    /**
     * Wraps buildPlayIntent in a service PendingIntent under the caller's request code; case 11
     * passes a fresh code per download.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist,
                                 int trackIndex, String title, int requestCode) {

        final Intent intent = buildPlayIntent(context, playlist, trackIndex, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Records which ringtone type and track are pending, then checks WRITE_EXTERNAL_STORAGE. If
     * it's missing, a rationale dialog or the system prompt follows and the method returns, with
     * the group number used as the permission request code. If granted, the track is set now and
     * the pending state cleared.
     */
    private void ensureStoragePermission(int which, int index) {
        pendingPermissionRequest = which;
        pendingPermissionTrack = index;
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The listener's own which parameter hides the method's, so the
                                // request code comes from the field saved above.
                                ActivityCompat.requestPermissions(
                                        Podcast_1580909855_02e1a2aee4.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionRequest);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        dialogClickListener, onCancel);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        which);
            }
            return;
        }
        // which maps to RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. Those are
        // the only values getRingtoneTypeName accepts.
        switch(which) {
            case 1:
                setTrackAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * OK and Cancel share one listener, told apart by the button constant; back or an outside
     * touch goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 are the groups sent by ensureStoragePermission. An empty grantResults, as
        // when the prompt is interrupted, counts as denied. The pending state is cleared for every
        // code, including ones passed to the superclass.
        switch (requestCode) {
            case 1:
            {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case 2:
            {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case 3:
            {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Asks whether to open the system screen where the user lets this app change system settings;
     * the result returns to onActivityResult under code 50. Cancel or back clears the pending
     * request.
     */
    private void ensureWriteSettingsPermission(int which, int index) {
        pendingPermissionRequest = which;
        pendingPermissionTrack = index;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI points the settings screen at this app's own entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
                        startActivityForResult(intent, 50);
                    }
                    break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                dialogClickListener, onCancel);
    }

    /**
     * Before Android 6.0 (API 23) there is no runtime check, so the answer is true.
     */
    private boolean canWriteSettings() {
        boolean can = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            can = Settings.System.canWrite(this);
        }
        return can;
    }

    /**
     * Called from the fetch callbacks; it clears the fetch state at once, then posts the UI work
     * to mainHandler, created with the activity on the main thread, so the dialog calls run there.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo result) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String newline = System.getProperty("line.separator");
                    // No stream info, or the empty marker, shows only the item title and hides the
                    // stream section. Otherwise the song title follows a blank line: "Show" and
                    // song "Song" give "Show", two line separators, then "Song"; five stat lines
                    // fill the stream section.
                    if (result == null || result == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newline + newline + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // status 0 shows the offline text. Any other value shows online.
                        trackInfoShoutcast = getString(result.status == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online) + newline +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + newline +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    // Artist, album and year are cleared so onPrepareDialog hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Progress dialog 3 was removed above, so only info dialog 2 remains on
                    // screen.
                    showDialog(2);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * True when the URL is non-null and differs from the last failed stream URL; null gives false.
     * Example: with lastBadHtml "u1", "u2" gives true and "u1" false, so a stream that failed
     * before shows empty info without another request.
     */
    private boolean isDifferentFromLastBad(final String html) {
        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track info and dialog 3 the fetch progress; as managed dialogs they are
        // built once here and refilled in onPrepareDialog each time they are shown.
        Dialog dialog;
        switch (id) {
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showingTrackInfo = false; // Explicitly track visible state.
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false; // Explicitly track visible state.
                    }
                });
                dialog = builder.create();
            }
            break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress aborts the fetch and removes the dialog, so a later
                // showDialog(3) builds it afresh.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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
    protected void onPrepareDialog(int id, final Dialog dialog) {
        TextView view;
        View title;
        View line;
        // Runs on every show: for 2 it fills the info view from the trackInfo fields, for 3 it
        // starts the fetch for pendingTrackItem.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each optional section has a heading, a divider line and a text, shown together
                // when its value is non-empty and set to GONE otherwise, so no empty block is
                // left. The title always shows, with a fallback string.
                if (showingTrackInfo && trackInfoView != null) {
                    view = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            view.setText(trackInfoTitle);
                        } else {
                            view.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    title = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (title != null) {
                            title.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (title != null) {
                            title.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    title = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (title != null) {
                            title.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (title != null) {
                            title.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    title = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (title != null) {
                            title.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (title != null) {
                            title.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    title = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (title != null) {
                            title.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (title != null) {
                            title.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    title = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (title != null) {
                            title.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);

                            // Posted so the scroll runs after the new text is laid out; scrolling
                            // at once would be limited to the old content height.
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
                        if (title != null) {
                            title.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3: {
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Live streams use StreamInfoTask unless their URL failed before, in which
                    // case empty info is shown immediately.
                    if (item.type.isLiveStream()) {
                        if (!isDifferentFromLastBad(item.uri)) {
                            showTrackInfo(item, StreamInfo.empty());
                        } else {
                            pendingTrackItem = item;
                            StreamInfoTask.ListListener streamInfoListener = new StreamInfoTask.ListListener() {
                                @Override
                                public void onStreamInfo(StreamInfo streamInfo) {
                                    showTrackInfo(item, streamInfo);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // Only these two codes record the URL as failed; other errors
                                    // leave lastBadHtml unchanged.
                                    if (code == -3 || code == -1)
                                        lastBadHtml = url;
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(
                                    streamInfoListener);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        }
                        // Returns so the file-metadata path below doesn't also run for a live
                        // stream.
                        return;
                    }
                    pendingTrackItem = item;
                    TrackInfoCallback metadataListener = new TrackInfoCallback() {
                        @Override
                        public void onTrackInfo(TrackInfo result) {
                                // A non-null result shows the dialog from the item's own title and
                                // description; null removes the progress dialog and toasts the
                                // failure.
                                if (result != null) {
                                    showTrackInfo(item, null);
                                } else {
                                    trackInfoTask = null;
                                    pendingTrackItem = null;
                                    if (mainHandler != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);
                                                Toast.makeText(Podcast_1580909855_02e1a2aee4.this,
                                                        R.string.failed_to_get_track_info, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                        }
                    };
                    // Assets are opened from the app's assets, prefixed by the playlist folder
                    // when set: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3".
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(metadataListener);
                        trackInfoTask = task;

                        try {
                            String audioItemAssetPath = item.uri;
                            String audioFolder = playlist.folder;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                audioItemAssetPath = audioFolder + "/" + audioItemAssetPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(audioItemAssetPath);
                            task.execute(afd);
                        } catch (IOException e) {
                            // A missing or unreadable asset ends the fetch with the same failure
                            // toast as a null result.
                            e.printStackTrace();

                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(Podcast_1580909855_02e1a2aee4.this,
                                                R.string.failed_to_get_track_info, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        // Tracks that aren't assets are fetched by their URI.
                        RemoteInfoTask task = new RemoteInfoTask(metadataListener);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    }
                } else {
                    // No pending item means nothing to fetch, so the progress dialog is removed
                    // and a failure toast shown.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                                Toast.makeText(Podcast_1580909855_02e1a2aee4.this,
                                        R.string.failed_to_get_track_info, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Code 50 is the write-settings screen opened by ensureWriteSettingsPermission; the
            // result code is ignored and only canWriteSettings decides.
            case 50: {
                if (canWriteSettings()) {
                    // Both fields must still be set, since the cancel paths reset them to -1.
                    if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1) {
                        ensureStoragePermission(pendingPermissionRequest, pendingPermissionTrack);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingPermissionTrack = -1;
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Background scan that brings each track's cache entry in line with the files on disk and,
     * when the audio service is bound, with what it is playing. It returns whether any entry
     * changed, and onPostExecute redraws only then and only if not cancelled.
     */
    final class CacheStateTask extends AsyncTask {
        public CacheStateTask() {
            super();
        }

        @Override
        protected final Object doInBackground(Object[] arg0) {
            boolean updated = false;
            // Read once, so the scan keeps the same reference while onStop clears the field.
            final AudioCacheService audioCacheService = Podcast_1580909855_02e1a2aee4.this.audioCacheService;

            if (playlist != null && audioCacheService != null) {
                // Without external storage no file can be confirmed, so each downloaded entry
                // counts as missing. Example: with storage unmounted, an entry flagged downloaded
                // loses its flag and one in state DOWNLOADED is reset to NONE.
                final boolean cacheEnabled = NetworkState.isExternalStorageAvailable();
                final boolean downloadEnabled = NetworkState.isDownloadAllowed();

                if (audioService != null) {
                    boolean matchesService = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another playlist, AudioItem.empty() is used as the
                    // now-playing item, and the matchesService checks below keep any track from
                    // being marked as playing.
                    AudioItem nowPlayingItem = matchesService ? audioService.getCurrentItem() : AudioItem.empty();

                    int NUM_TRACKS = playlist.size();
                    for (int index = 0; index < NUM_TRACKS; index++) {
                        // Checked per track so cancel(true) from a newer scan or onStop ends the
                        // loop early.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem =  playlist.getItem(index);
                        if (audioItem == null) {
                            continue;
                        }
                        String audioItemAssetPath = audioItem.uri;
                        boolean isNowPlayingItem = audioItem.isSameAs(nowPlayingItem);
                        if (audioCacheService.isCached(audioItemAssetPath)) {
                            CacheItem entry = audioCacheService.getItem(audioItemAssetPath);
                            // An entry flagged downloaded whose file is gone loses the flag.
                            if (entry.downloaded) {
                                boolean exists = false;
                                if (cacheEnabled && audioCacheService != null &&
                                        entry.fileName != null && entry.fileName.length() > 0) {
                                    String path = audioCacheService.getFilePath(entry.fileName);
                                    if (new File(path).exists()) {
                                        exists = true;
                                    }
                                }
                                if (!exists) {
                                    audioCacheService.setFlag(audioItemAssetPath, false);
                                    updated = true;
                                }
                            } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean exists = false;
                                if (cacheEnabled && audioCacheService != null &&
                                        entry.fileName != null && entry.fileName.length() > 0) {
                                    String path = audioCacheService.getFilePath(entry.fileName);
                                    if (new File(path).exists()) {
                                        exists = true;
                                    }
                                }
                                if (exists) {
                                    audioCacheService.setFlag(audioItemAssetPath, true);
                                } else {
                                    audioCacheService.setStatus(audioItemAssetPath, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                            final CacheItem.CacheState status = entry.state;
                            // Queued remote, non-live tracks are restarted when NetworkState
                            // allows downloads. A PLAYING or STREAMING mark on a track the service
                            // isn't playing becomes STOPPED, clearing marks left from earlier
                            // playback.
                            if (downloadEnabled && status == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    audioCacheService.downloadFile(audioItem.uri, false);
                                }
                            } else if (status == CacheItem.CacheState.PLAYING ||
                                    status == CacheItem.CacheState.STREAMING) {
                                if (!matchesService || !isNowPlayingItem) {
                                    audioCacheService.setStatus(audioItemAssetPath, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // The service's current track becomes STREAMING or PLAYING while it plays
                        // and PAUSED while paused; a stopped service leaves the state as set
                        // above.
                        if (matchesService && isNowPlayingItem) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    audioCacheService.setStatus(audioItemAssetPath, CacheItem.CacheState.STREAMING);
                                } else {
                                    audioCacheService.setStatus(audioItemAssetPath, CacheItem.CacheState.PLAYING);
                                }
                                updated = true;
                            } else if (audioService.isPaused()) {
                                audioCacheService.setStatus(audioItemAssetPath, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run; play states are left
                    // unchanged.
                    int NUM_TRACKS = playlist.size();
                    for (int index = 0; index < NUM_TRACKS; index++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem =  playlist.getItem(index);
                        if (audioItem == null) {
                            continue;
                        }
                        String audioItemPath = audioItem.uri;
                        if (audioCacheService.isCached(audioItemPath)) {
                            CacheItem entry = audioCacheService.getItem(audioItemPath);
                            if (entry.downloaded) {
                                boolean exists = false;
                                if (cacheEnabled && audioCacheService != null &&
                                        entry.fileName != null && entry.fileName.length() > 0) {
                                    String path = audioCacheService.getFilePath(entry.fileName);
                                    if (new File(path).exists()) {
                                        exists = true;
                                    }
                                }
                                if (exists) {
                                    continue;
                                }
                                audioCacheService.setFlag(audioItemPath, false);
                                updated = true;
                            } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean exists = false;
                                if (cacheEnabled && audioCacheService != null &&
                                        entry.fileName != null && entry.fileName.length() > 0) {
                                    String path = audioCacheService.getFilePath(entry.fileName);
                                    if (new File(path).exists()) {
                                        exists = true;
                                    }
                                }
                                if (exists) {
                                    audioCacheService.setFlag(audioItemPath, true);
                                } else {
                                    audioCacheService.setStatus(audioItemPath, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                if (playlist != null) {
                    AudioCacheService cacheService = audioCacheService;
                }
            }

            return Boolean.valueOf(updated);
        }

        @Override
        protected final void onPostExecute(Object arg0) {
            final boolean updated = ((Boolean)arg0).booleanValue();

            if (!isCancelled() && updated) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * False only when the telephony manager reports PHONE_TYPE_NONE; a null manager counts as
     * having phone service. setTrackAsRingtone uses it to refuse the ringtone type on such
     * devices.
     */
    private boolean hasPhoneService() {
        boolean hasSim = true;
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            if (TelephonyManager.PHONE_TYPE_NONE == telephony.getPhoneType()) {
                hasSim = false;
            }
        }

        return hasSim;
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, then phone hardware for TYPE_RINGTONE. The request goes to SetRingtoneService only
     * when all pass.
     */
    private void setTrackAsRingtone(int index, int type) {
        if (isExternalStorageMounted()){
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // SetRingtoneReceiver is registered in onStart for the RINGTONE_SET
                            // and ERROR broadcasts of this service.
                            Intent intent = new Intent(Podcast_1580909855_02e1a2aee4.this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are valid. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports a different state and gives false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Formats a track as its title, an optional bracketed part of artist, album and release date,
     * then the URI, all inside listening_to. Example: title "T", artist "A", no album, date set
     * gives "T (A, <short date>) uri"; only album "B" gives "T (B) uri"; no title gives just the
     * URI. A null item passes an empty string.
     */
    private String buildShareText(AudioItem item) {
        String str = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artistName = item.artist;
                final String albumName = item.album;
                final String releaseDate = item.date;
                boolean artistSet = (artistName != null && artistName.length() > 0);
                boolean albumSet = (albumName != null && albumName.length() > 0);
                boolean releaseDateSet = (releaseDate != null && releaseDate.length() > 0);
                if (artistSet || albumSet || releaseDateSet) {
                    title = title + " (";
                    if (artistSet) {
                        title += artistName;
                        if (albumSet) {
                            title += ", " + albumName;
                        }
                        if (releaseDateSet) {
                            // formatDateTime with FORMAT_ABBREV_ALL and FORMAT_SHOW_DATE gives a
                            // short localized date without a time.
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(releaseDate).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (albumSet) {
                        title += albumName;
                        if (releaseDateSet) {
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(releaseDate).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else {
                        if (releaseDateSet) {
                            title += DateUtils.formatDateTime(this,
                                    DateParser.parse(releaseDate).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    title += ")";
                }
                str = title;
                if (str.length() > 0) {
                    str += " ";
                }
                str += item.uri;
            } else {
                final String path = item.uri;
                if (path != null && path.length() > 0) {
                    str = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, str);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the list to the service and starts at the playlist's current index, or 0
            // with no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                            Podcast_1580909855_02e1a2aee4.this, audioService.getClass());
                    if (playlist != null) {
                        serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", 0);
                    }
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    startService(serviceIntent);

                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Podcast_1580909855_02e1a2aee4.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Podcast_1580909855_02e1a2aee4.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service when it plays this list; otherwise only the
                // playlist's cursor moves and the rows redraw, and no playback starts.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Podcast_1580909855_02e1a2aee4.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            Podcast_1580909855_02e1a2aee4.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode newmode = Playlist.ShuffleMode.SEQUENTIAL;
                final String message;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    newmode = Playlist.ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    newmode = Playlist.ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF, with a toast for each; no
                // playlist counts as OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode currentMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                Playlist.RepeatMode newmode;
                switch (currentMode) {
                    case OFF:
                        newmode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(newmode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        newmode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(newmode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        newmode = Playlist.RepeatMode.OFF;
                        setRepeatMode(newmode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expands the refresh action view when the item exists; otherwise sets startProgressWhenReady
     * so onCreateOptionsMenu expands it once the item is found.
     */
    private void showRefreshMenu() {
		if (refreshMenuItem != null) {
	        MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
    }

    /**
     * Collapses the view and always clears the deferred request, so progress asked for before the
     * menu existed doesn't start afterwards.
     */
    private void hideRefreshMenu() {
		if (refreshMenuItem != null) {
	        MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing the max age in milliseconds;
     * PlaylistManagerReceiver handles the broadcasts that follow.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.action.LOAD", null,
                Podcast_1580909855_02e1a2aee4.this, Podcast_1580909855_02e1a2aee4_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909855_02e1a2aee4_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * The playlist goes into the manager's current slot before the SAVE command starts, so it is
     * in place when the service handles the command later on the main thread.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.action.SAVE", null,
                Podcast_1580909855_02e1a2aee4.this, Podcast_1580909855_02e1a2aee4_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909855_02e1a2aee4_playlist.json");
        Podcast_1580909855_02e1a2aee4_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Keeps the text for onSaveInstanceState and shows it in the title view, which is looked up
     * again after onStop or playTrack clear it.
     */
    private void setStatusText(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Flags that gate menu items: the toolbar share item, the three ringtone groups handled in
     * onContextItemSelected, and the share item in the context menu.
     */
    private boolean showShareOption = true;
    private boolean groupOneEnabled = false;
    private boolean groupTwoEnabled = false;
    private boolean groupThreeEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Flipped on each blink tick to show or hide the elapsed-time label.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Created with the activity on the main thread, so posts from fetch callbacks run UI code
     * there.
     */
    private final Handler mainHandler = new Handler();

    /**
     * The runnable flips currentTimeView between visible and invisible each time BlinkTimer runs
     * it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and time label and posts itself again 1000 ms
     * later while playing, so updates stop once playback stops or pauses. A position of -1 shows
     * "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(TimeFormatter.formatMillis(pos));
                        }
                    } else {
                        seekBar.setProgress(pos);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };
}
