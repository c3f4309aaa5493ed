/*
 * Shows a podcast episode list in a RecyclerView and links it to two bound services: an audio
 * player service and an audio cache service that downloads episodes. The playlist is built
 * straight from resource arrays, or, when it is expandable, comes from a playlist manager service
 * that loads a saved JSON copy or expands the list and broadcasts the result. onStart binds both
 * services and registers four local broadcast receivers, and onStop releases all of them. In
 * between, the connection callbacks, the receivers and a background cache sync task keep the
 * shared playlist, the per-item cache states and the list adapter in step. Per-row context menus
 * drive download, stream, play, pause, stop, rewind, delete, share and ringtone actions, and a
 * track info dialog loads metadata in background tasks and is restored after recreation from the
 * saved instance state.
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
 * Acts as the click listener for the player buttons and as the adapter's item-click and
 * context-menu listener. PlaylistAdapter therefore reports row positions back into onItemClick and
 * onCreateItemContextMenu, and the same position becomes the menu item id that
 * onContextItemSelected reads back.
 */
public class Podcast_1580910096_1371054b1a extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The names of the screens treated as this one's parents come from the
        // activity_000_classes string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Parent reachability is delegated to the static helper shared by all instances, with the
        // "material" key.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580910096_1371054b1a_activity_title);
    }

    @Override
    protected void setContentView() {
        // The recycler view from the audio_main layout is used in onCreate without a null check,
        // so this layout must contain it; the track title and elapsed time views are looked up
        // with null checks.
        setContentView(R.layout.audio_main);
    }

    /**
     * Holds the one cache sync that may be running. startCacheSync cancels any earlier task before
     * storing a new one, and onStop cancels and clears it, so at most one task is tracked at a
     * time.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Runs on a background thread and brings the cache record of every playlist item in line with
     * the files on disk and with what the player is doing. It returns whether any record was
     * touched, so that onPostExecute knows whether to redraw the list.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {}

        @Override
        protected final Boolean doInBackground(Void... params) {
            // The playlist and the cache service are copied into locals once. The whole pass then
            // works on the same objects, even if the main thread replaces or clears the fields
            // meanwhile, as onStop does with audioCacheService.
            Playlist currentPlaylist = playlist;
            AudioCacheService audioCacheService = Podcast_1580910096_1371054b1a.this.audioCacheService;
            boolean changed = false;
            if (currentPlaylist != null && audioCacheService != null) {
                // Storage state is read once per run, so every item in the pass is judged against
                // the same answer.
                boolean available = NetworkState.isExternalStorageAvailable();
                // Read once per pass as well; it only decides whether QUEUED items get their
                // download started during this pass.
                boolean downloadAllowed = NetworkState.isDownloadAllowed();
                // While the player is bound, the pass also rewrites play states. The else branch
                // below only checks downloaded files against storage.
                if (audioService != null) {
                    // isCurrent is true only when the player holds a playlist with this playlist's
                    // id. Otherwise currentItem is AudioItem.empty(), and every play-state update
                    // below that needs isCurrent is skipped.
                    boolean isCurrent = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = currentPlaylist.size();
                    changed = false;
                    // Checking isCancelled on each step lets cancel(true) from startCacheSync or
                    // onStop end a long pass between items. Changes already applied to earlier
                    // items stay applied.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            // Marks the row the player is on; it only counts together with
                            // isCurrent.
                            boolean isCurrentTrack = item.isSameAs(currentItem);
                            // Only items the cache service already knows get their file and state
                            // checked. An uncached item can still get a play state set in the
                            // block after this one.
                            if (audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = audioCacheService.getItem(uri);
                                // A record marked downloaded loses its flag when storage is
                                // unavailable or its file is gone. For example, an episode file
                                // removed from storage keeps downloaded set to true until this
                                // check clears it.
                                if (cacheItem.downloaded) {
                                    if (!(available && isCachedFileAvailable(audioCacheService, cacheItem.fileName))) {
                                        audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (available && isCachedFileAvailable(audioCacheService, cacheItem.fileName)) {
                                        audioCacheService.setFlag(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // QUEUED items start downloading only when downloads are allowed,
                                // and only for remote tracks that are not live streams. The false
                                // argument matches the plain download action of the context menu.
                                if (downloadAllowed && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        audioCacheService.downloadFile(item.uri, false);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isCurrent || !isCurrentTrack)) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // For the player's current track, the state comes straight from the
                            // service: STREAMING or PLAYING while it plays, PAUSED while it is
                            // paused. When the player is neither playing nor paused, continue
                            // skips the item, and changed is not set for it.
                            if (isCurrent && isCurrentTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound player, only file checks run. A downloaded record loses its
                    // flag when its file is missing, and a DOWNLOADED record without the flag
                    // either gains it or falls back to NONE. The continue statements leave every
                    // other record untouched.
                    int size = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (available && isCachedFileAvailable(audioCacheService, cacheItem.fileName)) {
                                        continue;
                                    }
                                    audioCacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (available && isCachedFileAvailable(audioCacheService, cacheItem.fileName)) {
                                        audioCacheService.setFlag(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }
            // Stays false when the playlist or the cache service was null at the start, so
            // onPostExecute redraws nothing.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // The list is redrawn only after a pass that finished uncancelled, changed something
            // and still has a recycler view. notifyDataSetChanged rebinds every row, so the
            // adapter reads the cache states again.
            if (!isCancelled() && result && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A single static helper is shared by every instance of this screen.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Static switch read by onCreateItemContextMenu; while it is true, remote items can be offered
     * the download and download-and-play entries.
     */
    private static boolean cacheActionsEnabled = true;

    /**
     * Reset to false in onCreate. When it is true, the next service connection or adapter refresh
     * plays track 0 and then clears it.
     */
    private boolean autoPlayPending;
    private BlinkTimer blinkHandler;
    private boolean blinkVisible;
    /**
     * Vertical scroll offset of the track info dialog. It is saved in onSaveInstanceState, reset
     * to 0 for each fresh dialog, and reapplied by onPrepareDialog once the description is laid
     * out.
     */
    int trackInfoScrollY;
    private int colorTheme;
    private View trackInfoView;
    /**
     * URL of the last live stream whose info request failed with error code -3 or -1.
     * hasTrackInfoChanged returns false for it, so the same request is not sent again. The field
     * is volatile and is kept in the saved instance state.
     */
    volatile String lastBadHtml;
    private CacheSource cacheListener;
    private int displayRotation;
    private int autoPlayTrack;
    /**
     * These six strings are the contents of the track info dialog. fillTrackInfo writes them,
     * onPrepareDialog shows them, and they go through the saved instance state, so a dialog open
     * during recreation reappears with the same text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. While it is set, preparing dialog 3 starts or
     * restarts the fetch, including after recreation. It is cleared when a result arrives or when
     * the fetch is cancelled.
     */
    AudioItem pendingItem;
    private int toolbarSwatch;
    /**
     * Background task fetching track info. The progress dialog's cancel listener cancels it, and
     * so does onDestroy.
     */
    LoadTask currentTask;
    protected LinearLayoutManager layoutManager;
    /**
     * Created once in the constructor and reused for every bind and unbind of the audio service,
     * so unbindService always gets the same object that bindService got.
     */
    private ServiceConnection audioServiceConnection;
    private boolean alarmEnabled;
    /**
     * Whether the options menu keeps its refresh item. It is set only when the playlist is
     * expandable and is kept in the saved instance state.
     */
    private boolean needRefreshAction;
    private boolean retainingConfig;
    private TextView trackTitleView;
    private MenuItem refreshMenuItem;
    private int trackFlagsMask;
    /**
     * True while the track info dialog is open. Its OK button and cancel listener clear it, and
     * onCreate uses it to pick the playlist load age.
     */
    boolean showingTrackInfo;
    /**
     * Whether the playlist goes through the playlist manager service (true) or is built directly
     * from resource arrays (false). It decides how onCreate loads the list, what onRestart does,
     * and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * permissionTrackIndex and permissionRequestCode together describe one pending ringtone-type
     * request: a code of 1, 2 or 3 and a row position, or -1 and -1 when nothing is pending.
     */
    private int permissionTrackIndex;
    private ServiceConnection cacheServiceConnection;
    private int permissionRequestCode;
    protected RecyclerView recyclerView;
    /**
     * audioBinding is set as soon as bindService is called, and audioBound once the connection
     * arrives. onStart binds only when both are false, and onStop unbinds when either is true, so
     * a bind still in progress is also released. cacheBinding and cacheBound work the same way.
     */
    private boolean audioBinding;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean notificationEnabled;
    /**
     * Set when refresh progress is asked for before the refresh menu item exists.
     * onCreateOptionsMenu then starts the progress and clears the flag. The flag survives
     * recreation through the saved instance state.
     */
    private boolean startProgressWhenReady;
    private int trackFlags;
    private boolean shareMenuVisible;
    private boolean cacheBound;
    private boolean shareEnabled;
    /**
     * The playlist shown in the list. When the player holds a playlist with the same id, this
     * field is pointed at the player's instance, so both then see the same current index.
     */
    private Playlist playlist;
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager localBroadcastManager;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private Toast toast;
    private TextView currentTimeView;
    private boolean cacheBinding;
    private AudioService audioService;
    private boolean ringtoneEnabled;
    /**
     * Created in the constructor, so it posts to the thread that creates the activity, the main
     * thread. prepareTrackInfo and onPrepareDialog post their dialog changes through it.
     */
    private final Handler handler;
    private boolean audioBound;
    private SeekBar seekBar;
    private Runnable progressRunnable;
    /**
     * Last text put into the track title view. It is kept so it can be saved and shown again after
     * recreation.
     */
    private String statusText;
    /**
     * Reread from PodcastPreferences in every onStart.
     */
    private PlayerType playbackSource;

    /**
     * Sets the -1 markers used elsewhere. colorTheme -1 means not yet resolved, the permission
     * pair at -1 means no pending request, displayRotation -1 means unknown, and autoPlayTrack -1
     * means no track to autoplay.
     */
    public Podcast_1580910096_1371054b1a() {
        super();
        this.colorTheme = -1;
        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
        this.playbackSource = PlayerType.STREAM;
        this.toast = null;
        this.trackFlags = -536870913;
        this.trackFlagsMask = -536870913;
        this.audioBound = false;
        this.audioBinding = false;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.shareMenuVisible = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        // Runs after bindService from onStart or playTrack succeeds. This is where the activity's
        // playlist and the player's playlist are brought together.
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                // The binder must be a ServiceBinder whose serviceRef yields the AudioService; any
                // other binder type throws ClassCastException here.
                Podcast_1580910096_1371054b1a.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
                Podcast_1580910096_1371054b1a.this.audioBound = true;
                showsPlayerControls();
                // There are three outcomes. If the player already holds a non-empty playlist with
                // this id, the screen adopts the player's instance. If the player holds none or an
                // empty one, it gets the screen's playlist. If it holds a different non-empty
                // playlist, that playlist is left alone.
                if (Podcast_1580910096_1371054b1a.this.playlist != null && Podcast_1580910096_1371054b1a.this.audioService != null) {
                    Playlist servicePlaylist = Podcast_1580910096_1371054b1a.this.audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (Podcast_1580910096_1371054b1a.this.playlist.isSamePlaylist(servicePlaylist)) {
                            Podcast_1580910096_1371054b1a.this.playlist = servicePlaylist;
                            // Player type 2 is the same value that every play intent of this
                            // screen sends as PLAYER_TYPE.
                            Podcast_1580910096_1371054b1a.this.audioService.playerType = 2;
                            Podcast_1580910096_1371054b1a.this.audioService.setCachingEnabled(usesAudioCache());
                            usesAudioCache();
                            // The adapter switches to the same adopted instance. Without this, its
                            // rows would keep showing the replaced playlist's current index.
                            PlaylistAdapter adapter = (PlaylistAdapter) Podcast_1580910096_1371054b1a.this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        Podcast_1580910096_1371054b1a.this.audioService.setPlaylist(Podcast_1580910096_1371054b1a.this.playlist);
                        Podcast_1580910096_1371054b1a.this.audioService.playerType = 2;
                        Podcast_1580910096_1371054b1a.this.audioService.setCachingEnabled(usesAudioCache());
                    }
                    usesAudioCache();
                    // A sync starts now that the player's state is known, so the play markers in
                    // the list match the service.
                    Podcast_1580910096_1371054b1a.this.startCacheSync();
                    // autoPlayTrack comes from the AutoPlayTrack intent extra. The track is played
                    // only when the player is stopped, or paused on another playlist; a player
                    // already busy with this playlist keeps going. The value is cleared either
                    // way, so a later rebind does not play it again. For example, an extra of 2
                    // with the player stopped plays track 2.
                    if (Podcast_1580910096_1371054b1a.this.autoPlayTrack >= 0) {
                        boolean playlistHasCurrentTrack = Podcast_1580910096_1371054b1a.this.playlist.isSamePlaylist(Podcast_1580910096_1371054b1a.this.audioService.getPlaylist());
                        if (Podcast_1580910096_1371054b1a.this.audioService.isStopped() || Podcast_1580910096_1371054b1a.this.audioService.isPaused() && !playlistHasCurrentTrack) {
                            Podcast_1580910096_1371054b1a.this.playTrack(Podcast_1580910096_1371054b1a.this.autoPlayTrack);
                        }
                        Podcast_1580910096_1371054b1a.this.autoPlayTrack = -1;
                        Podcast_1580910096_1371054b1a.this.autoPlayPending = false;
                    } else if (Podcast_1580910096_1371054b1a.this.autoPlayPending) {
                        Podcast_1580910096_1371054b1a.this.playTrack(0);
                        Podcast_1580910096_1371054b1a.this.autoPlayPending = false;
                    }
                }
                // Rebuilds the menu so that onPrepareOptionsMenu can show or hide the
                // go-to-current-track item now that the player is known.
                Podcast_1580910096_1371054b1a.this.supportInvalidateOptionsMenu();
            }

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                // Only the bound flag is cleared. audioService keeps its last reference until
                // onDestroy sets it to null.
                Podcast_1580910096_1371054b1a.this.audioBound = false;
            }
        };
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                // The cache service comes from the same kind of binder as the audio service.
                Podcast_1580910096_1371054b1a.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
                Podcast_1580910096_1371054b1a.this.cacheBound = true;
                // The shared cache file is selected before this screen's own cache file is merged
                // in, in the same order onStart uses when the service is already bound. A LOADED
                // broadcast naming either file makes AudioCacheServiceReceiver start a new sync.
                Podcast_1580910096_1371054b1a.this.audioCacheService.switchToFile("audio_cache.dat");
                Podcast_1580910096_1371054b1a.this.audioCacheService.loadAndMerge("Podcast_1580910096_1371054b1a_cache.dat");
                usesAudioCache();
                // The player's caching is switched on only when it holds this screen's playlist.
                if (Podcast_1580910096_1371054b1a.this.audioService != null && Podcast_1580910096_1371054b1a.this.playlist != null
                        && Podcast_1580910096_1371054b1a.this.playlist.isSamePlaylist(Podcast_1580910096_1371054b1a.this.audioService.getPlaylist())) {
                    Podcast_1580910096_1371054b1a.this.audioService.setCachingEnabled(true);
                }
                // recyclerView is set in onCreate, before onStart binds, so it is used here
                // without a check.
                PlaylistAdapter adapter = (PlaylistAdapter) Podcast_1580910096_1371054b1a.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setCacheSource(Podcast_1580910096_1371054b1a.this.audioCacheService);
                }
                Podcast_1580910096_1371054b1a.this.startCacheSync();
            }

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                // The cache source is also taken out of the rows, so the adapter stops reading
                // from a service that has gone away.
                Podcast_1580910096_1371054b1a.this.cacheBound = false;
                Podcast_1580910096_1371054b1a.this.cacheListener = null;
                usesAudioCache();
                PlaylistAdapter adapter = (PlaylistAdapter) Podcast_1580910096_1371054b1a.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setCacheSource((CacheSource) null);
                }
            }
        };
        // Toggles the time text between VISIBLE and INVISIBLE. Invisible still takes its
        // layout space, so nearby views do not shift while it blinks.
        this.blinkHandler = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (Podcast_1580910096_1371054b1a.this.currentTimeView != null) {
                    if (Podcast_1580910096_1371054b1a.this.blinkVisible) {
                        Podcast_1580910096_1371054b1a.this.currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        Podcast_1580910096_1371054b1a.this.currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    Podcast_1580910096_1371054b1a.this.blinkVisible = !Podcast_1580910096_1371054b1a.this.blinkVisible;
                }
            }
        });
        // Updates the seek bar and the elapsed time from the player, then posts itself again 1000
        // ms later while playback continues. Once playback stops it is not posted again. A
        // position of -1 is passed to the seek bar unchanged and shows "0:00". Nothing happens
        // while no player is bound.
        this.progressRunnable = new Runnable() {
            @Override
            public final void run() {
                if (Podcast_1580910096_1371054b1a.this.audioService != null) {
                    if (Podcast_1580910096_1371054b1a.this.seekBar != null) {
                        int position = Podcast_1580910096_1371054b1a.this.audioService.getPosition();
                        if (position != -1) {
                            Podcast_1580910096_1371054b1a.this.seekBar.setProgress(position);
                            Podcast_1580910096_1371054b1a.this.setCurrentTimeText(formatTime(position));
                        } else {
                            Podcast_1580910096_1371054b1a.this.seekBar.setProgress(position);
                            Podcast_1580910096_1371054b1a.this.setCurrentTimeText("0:00");
                        }
                        if (Podcast_1580910096_1371054b1a.this.audioService.isPlaying()) {
                            Podcast_1580910096_1371054b1a.this.seekBar.postDelayed(Podcast_1580910096_1371054b1a.this.progressRunnable, 1000L);
                        }
                        return;
                    }
                    showsPlayerControls();
                }
            }
        };
    }

    private static String getEventName() {
        // Gives "podcast_event", the lower-cased "Podcast" with "_event" appended.
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1580910096_1371054b1a_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1580910096_1371054b1a_PlaylistManager.setCurrentPlaylist(this.playlist);
        AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The recycler and its layout manager are set up first, because refreshAdapter and
        // restoreScrollPosition below rely on both.
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1580910096_1371054b1a_activity_title);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // -1 means not resolved yet, so the theme color is read from AppBranding only once per
        // instance.
        if (this.colorTheme == -1) {
            this.colorTheme = AppBranding.getThemeColor(this);
        }

        boolean restoringTrackInfo;
        // Restores the fields written by onSaveInstanceState. restoringTrackInfo becomes true when
        // the info dialog was open or an info fetch was pending, and the load request below then
        // uses an age of 0.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Puts the saved status text back into the title view.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 when the extra is absent; the service connection callback and refreshAdapter act
            // on it.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayPending = false;
        // While the playlist manager is already loading or expanding, no new request is sent,
        // because its result will arrive as a broadcast. On a fresh start the expandable flag is
        // computed here; after recreation the saved flags are kept.
        if (Podcast_1580910096_1371054b1a_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580910096_1371054b1a_track_types, R.array.Podcast_1580910096_1371054b1a_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            // The progress indicator is shown only while the manager is expanding, not while it
            // only loads.
            if (Podcast_1580910096_1371054b1a_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        } else {
            // isExpandable decides from the track types and track files arrays.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580910096_1371054b1a_track_types, R.array.Podcast_1580910096_1371054b1a_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The maximum age is 86400000 ms, which is 24 hours, on a normal start. When the
                // track info dialog is open or being restored, 0 is passed instead.
                this.requestPlaylistLoad(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A playlist that cannot be expanded is built directly from four parallel resource
                // arrays: files, titles, descriptions and types. It uses the same id as
                // expandPlaylist, so isSamePlaylist matches a service playlist from either path.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Podcast_1580910096_1371054b1a/podcast_playlist_10";
                Playlist.PlaylistBuilder tracksBuilder = builder.addTracks(this, R.array.Podcast_1580910096_1371054b1a_track_files, R.array.Podcast_1580910096_1371054b1a_track_titles, R.array.Podcast_1580910096_1371054b1a_track_descriptions, R.array.Podcast_1580910096_1371054b1a_track_types);
                // Directly built playlists advance manually, with repeat off and the shuffle mode
                // from getShuffleMode; expandPlaylist applies the same settings.
                tracksBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
                tracksBuilder.shuffleMode = this.getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a_Episode";
                // refreshAdapter creates the adapter for this directly built list and restores the
                // saved scroll position.
                this.playlist = tracksBuilder.build();
                this.refreshAdapter();
            }
        }

        // The volume keys change media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The banner goes into contentAdLayout; onDelayedAdLoad loads into the same layout again.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Records the display rotation at creation. It stays -1 when no display is returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is reread every time the screen comes to the front.
        this.playbackSource = PodcastPreferences.getPlayerType(this);
        // The binding flag blocks a second bind while the first one is still connecting.
        if (!this.audioBound && !this.audioBinding) {
            this.audioBinding = true;
            Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE 2 here matches what the connection callback writes into playerType.
            audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            // With BIND_AUTO_CREATE, binding creates the service if it is not running.
            this.bindService(audioIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!this.cacheBound && !this.cacheBinding) {
            this.cacheBinding = true;
            // The cache intent is built with the application context, then the service is both
            // started and bound with BIND_IMPORTANT. Because it is started, it keeps running after
            // onStop unbinds it, until it stops itself or is stopped.
            Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(cacheIntent);
            this.bindService(cacheIntent, this.cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (this.cacheBound && this.audioCacheService != null) {
            this.audioCacheService.switchToFile("audio_cache.dat");
            this.audioCacheService.loadAndMerge("Podcast_1580910096_1371054b1a_cache.dat");
        }

        // Each receiver is registered only while its field is null. onStop unregisters and nulls
        // all four, so every onStart registers a fresh set. They go through LocalBroadcastManager,
        // so only broadcasts sent through it inside this app reach them.
        if (this.audioCacheReceiver == null) {
            // The seven cache service actions; AudioCacheServiceReceiver handles all of them.
            IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new AudioCacheServiceReceiver();
            if (this.audioCacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioCacheReceiver, cacheFilter);
            }
        }

        if (this.audioServiceReceiver == null) {
            // The five player actions, handled by AudioServiceReceiver.
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioFilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            // Results from the ringtone service, handled by SetRingtoneReceiver.
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            // The five playlist manager results, handled by PlaylistManagerReceiver.
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, playlistFilter);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return. An EXPANDED status starts a new
        // expansion, a SAVED status starts a load that accepts a saved copy up to 86400000 ms (24
        // hours) old, and any other status does nothing.
        if (this.playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Podcast_1580910096_1371054b1a_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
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
        // Each pause stores the list scroll position and the playback state, so
        // restoreScrollPosition can return to the same row later.
        super.onPause();
        this.savePlaybackState();
        this.retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved only when it is expandable and the manager is not already saving
        // or expanding, so two saves do not overlap.
        if (this.playlistExpandable && !Podcast_1580910096_1371054b1a_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        // cancel(true) stops a running sync between items, and its onPostExecute then skips the
        // redraw.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // The audio service is unbound whenever it is bound or a bind is still in progress.
        if (this.audioBound || this.audioBinding) {
            this.unbindService(this.audioServiceConnection);
            this.audioBound = false;
            this.audioBinding = false;
        }

        // The adapter drops its cache source before the cache service is released below, so no row
        // keeps reading from an unbound service.
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSource((CacheSource) null);
        }

        // The save is requested while the cache service reference is still set, because unbinding
        // below sets it to null. The reference may already be null if the connection never
        // arrived.
        AudioCacheService.requestSave(this, this.audioCacheService);
        if (this.cacheBound || this.cacheBinding) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
            this.cacheBinding = false;
            this.audioCacheService = null;
        }

        if (this.audioCacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Cached view references are dropped; setTrackTitle looks its view up again when it is
        // next needed.
        this.trackTitleView = null;
        this.seekBar = null;
        // Collapses any refresh progress and clears startProgressWhenReady.
        this.hideRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // A running track info fetch is cancelled before the activity goes away, and its pending
        // item is cleared.
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is keeping a retained object for this instance;
        // onPause resets the flag.
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The keys here match the keys onCreate reads. pendingItem is written only when set, so a
        // missing key restores as null.
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read only while the info dialog is open. Otherwise no offset is
        // stored, and onCreate falls back to 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Before playing, the player gets this screen's playlist and is told to start at
                // its current index, or at 0 when there is no playlist.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    this.startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the player holds this playlist, previous and next go to the service.
                // Otherwise only the playlist's own current index moves and the list is redrawn,
                // with no playback started. Without a playlist an error toast appears.
                if (this.isPlaybackActive()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlaybackActive()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    this.getString(R.string.audio_shuffle_is_on);
                    return;
                }
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                this.getString(R.string.audio_shuffle_is_off);
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing playlist or
                // mode counts as OFF, so the first tap gives ONE_TRACK.
                Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 belongs to the write-settings screen opened by
        // requestWriteSettingsPermission. If the grant is now present and a request is pending,
        // the request continues through requestPermissionAndSet; otherwise the pending pair is
        // cleared.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.permissionRequestCode != -1 && this.permissionTrackIndex != -1) {
                    this.requestPermissionAndSet(this.permissionRequestCode, this.permissionTrackIndex);
                }
            } else {
                this.permissionRequestCode = -1;
                this.permissionTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void expandPlaylist() {
        // The playlist manager receives, through the static setter, a playlist with this screen's
        // id and modes and no tracks added. The intent carries the resource ids of the four track
        // arrays, the JSON file name and SAVE_AFTER_EXPANDING set to true. PlaylistManagerReceiver
        // handles the EXPANDED or ERROR reply and hides the progress shown here.
        Intent expandIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1580910096_1371054b1a_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1580910096_1371054b1a/podcast_playlist_10";
        builder.advanceMode = Playlist.AdvanceMode.MANUAL;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a_Episode";
        Podcast_1580910096_1371054b1a_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580910096_1371054b1a_track_files);
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580910096_1371054b1a_track_titles);
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580910096_1371054b1a_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580910096_1371054b1a_track_types);
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910096_1371054b1a_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(expandIntent);
        this.showRefreshProgress();
    }

    private void refreshAdapter() {
        // Nothing to do until onCreate has found the recycler view.
        if (this.recyclerView == null) {
            return;
        }
        // The adapter is created once, with this activity as its listeners and the current
        // playlist and cache service, either of which may still be null. Later calls only swap in
        // the new playlist and, once bound, the cache service.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1580910096_1371054b1a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
                if (this.audioCacheService != null) {
                    adapter.setCacheSource(this.audioCacheService);
                }
            }
        }

        // The scroll position is restored after the data is set, so the saved row index refers to
        // the current rows.
        this.restoreScrollPosition();
        // Autoplay runs here only when both the playlist and the player are ready; otherwise the
        // service connection callback handles it. In both the autoPlayTrack and the
        // autoPlayPending case, the track plays only when the player is stopped, or paused on
        // another playlist.
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean playlistHasCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !playlistHasCurrentTrack) {
                    this.playTrack(this.autoPlayTrack);
                }

                // Cleared even when the player was busy and nothing was played.
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoPlayPending) {
                    return;
                }
                boolean playlistHasCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !playlistHasCurrentTrack) {
                    this.playTrack(0);
                }
            }

            this.autoPlayPending = false;
        }
    }

    private void playTrack(int trackNum) {
        // The playlist's current index is set before the player gets the playlist, so its current
        // item is the one about to play.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackNum);
        }

        // The item is taken from the adapter at the same position. Without an adapter, an item or
        // a bound player, nothing is sent.
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem currentItem;
        if (adapter != null) {
            currentItem = adapter.getItem(trackNum);
        } else {
            currentItem = null;
        }

        if (currentItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setCachingEnabled(true);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackNum);
            // Stored progress of zero or more is sent as SEEK_TO, and playback resumes there. For
            // example, progress zeroed by a rewind makes it start from the beginning. A negative
            // value sends no seek.
            if (this.audioCacheService != null) {
                int seekPosition = this.audioCacheService.getProgress(currentItem.uri);
                if (seekPosition >= 0) {
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
                }
            }

            this.startService(serviceIntent);
            // Cleared so that setTrackTitle looks the view up again.
            this.trackTitleView = null;
            // If the player is not bound yet, the same intent is used to bind it, so the
            // connection callback runs once the service is up.
            if (!this.audioBound) {
                this.audioBinding = true;
                this.bindService(serviceIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String notificationText) {
        // The new mode goes to the player, to the playlist and to the shared preferences file,
        // stored as the enum name under REPEAT_MODE. commit writes synchronously on the calling
        // thread.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = this.getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Null or empty text shows no toast, which is what the menu paths get by passing null. One
        // Toast is created on first use and reused, with its text replaced each time.
        if (notificationText != null && notificationText.length() > 0 && notificationText != null && notificationText.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(notificationText);
                this.toast.show();
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The result is SEQUENTIAL, the value it starts with.
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private void restoreScrollPosition() {
        // getPreferences is private to this activity class, so listIndex is kept per screen. It
        // defaults to 0, the top of the list.
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    private void savePlaybackState() {
        // Stores the first fully visible row. When no row is fully visible, for example with an
        // empty list, -1 is stored as 0. The playlist's playback state name and current index are
        // saved alongside whenever a playlist exists.
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // While sharing is visible, the share item is forced into the toolbar with its icon;
        // otherwise it is removed from the menu.
        if (this.shareMenuVisible) {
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

        // refreshMenuItem is kept only while the refresh action is wanted, and progress asked for
        // before the menu existed starts now. Otherwise the item is removed and the field cleared,
        // so later show and hide calls only update startProgressWhenReady.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-current-track is shown only when the player holds this same playlist and the
        // playlist has a current index other than -1.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean playlistHasCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentTrackIndex = this.playlist.getCurrentIndex();
                boolean visible = playlistHasCurrentTrack && currentTrackIndex != -1;
                item.setVisible(visible);
            } else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.refresh: {
                // Refresh saves the scroll position first, so restoreScrollPosition can return to
                // it once the expanded list arrives.
                this.savePlaybackState();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case R.id.share: {
                // While the player is active, the text is listening_to filled with the now-playing
                // text, unless that text is empty or equals the no_track string, followed by the
                // current item's URI after a space. With the player idle, buildShareText describes
                // the playlist's current item. If nothing is found, the app name fills
                // listening_to.
                String shareText = "";
                if (this.audioService != null && this.audioService.isActive()) {
                    String trackTitle = this.audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem currentAudioItem = this.audioService.getCurrentItem();
                    if (currentAudioItem != null) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }

                        shareText = shareText + currentAudioItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.buildShareText(this.playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, AppBranding.getAppName(this, this.colorTheme));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                this.startActivity(shareIntent);
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null && this.audioService != null) {
                    boolean playlistHasCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int currentTrackIndex = this.playlist.getCurrentIndex();
                    if (playlistHasCurrentTrack && currentTrackIndex != -1) {
                        Intent intent = new Intent(this, Podcast_1580910096_1371054b1a_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast_1580910096_1371054b1a_PlaylistManager.setCurrentPlaylist(this.playlist);
                        this.startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Shuffle items are not handled here. handled stays false and the base class gets
            // them.
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            // Repeat items need a playlist and pass null text, so no toast appears. Without a
            // playlist they fall through to the base class.
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        // The base class sees only items this switch did not handle.
        return handled || super.onOptionsItemSelected(item);
    }

    private boolean isPlaybackActive() {
        // True only when the player is bound, a playlist exists and the player holds a playlist
        // with the same id.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem currentItem = this.playlist.getItem(position);
            if (currentItem != null) {
                menu.setHeaderTitle(currentItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service, only the share entry can be added.
            if (this.audioCacheService != null) {
                boolean currentTrackPlayable = true;
                // The first branch covers remote items that are not local files and have no cache
                // entry. Every other item, whether cached or local, goes to the second branch.
                if (currentItem != null && currentItem.isRemote() && !currentItem.isLocalFile() && !this.audioCacheService.hasEntry(currentItem.uri)) {
                    if (cacheActionsEnabled) {
                        String path = currentItem.uri;
                        CacheItem.CacheState status;
                        // Download is offered unless the item is already QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING, and only while cacheActionsEnabled is true.
                        boolean canBeDownloaded = this.audioCacheService != null
                                && (status = this.audioCacheService.getStatus(path)) != CacheItem.CacheState.QUEUED
                                && status != CacheItem.CacheState.DOWNLOADING
                                && status != CacheItem.CacheState.DOWNLOADED
                                && status != CacheItem.CacheState.PLAYING;
                        if (canBeDownloaded) {
                            // A STREAMING item gets only the plain download entry, not download
                            // and play.
                            if (this.audioCacheService.getStatus(currentItem.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    String path2 = currentItem.uri;
                    // Cancel is offered only while the item's download is running.
                    boolean isBeingDownloaded = this.audioCacheService != null && this.audioCacheService.getStatus(path2) == CacheItem.CacheState.DOWNLOADING;
                    if (isBeingDownloaded) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    String path3 = currentItem.uri;
                    CacheItem.CacheState status3;
                    // Stream is offered unless the item is STREAMING, DOWNLOADING, DOWNLOADED or
                    // PLAYING; for example, a QUEUED item can still be streamed.
                    boolean canBeStreamed = this.audioCacheService != null
                            && (status3 = this.audioCacheService.getStatus(path3)) != CacheItem.CacheState.STREAMING
                            && status3 != CacheItem.CacheState.DOWNLOADING
                            && status3 != CacheItem.CacheState.DOWNLOADED
                            && status3 != CacheItem.CacheState.PLAYING;
                    if (canBeStreamed) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    // The row counts as the playing track only when the player holds this playlist
                    // and this position is its current index.
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                        currentTrackPlayable = false;
                    }

                    // For the playing row, pause appears while it plays. Stop appears while it
                    // plays or is paused, and rewind only once the position is past 0.
                    if (currentTrackPlayable && this.audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    if (currentTrackPlayable && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(currentItem.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                        currentTrackPlayable = false;
                    }

                    // This branch reads the state kept on the playlist rather than asking the
                    // player. Play is offered unless this row is current and Playing, pause while
                    // it is Playing or Preparing, and stop unless it is Stopped.
                    AudioService.PlaybackState playbackState = this.playlist.playbackState;
                    if (!currentTrackPlayable || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }

                    if (currentTrackPlayable) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(currentItem.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only when the cache holds an entry for the item's URI.
                    if (currentItem != null && this.audioCacheService.hasEntry(currentItem.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for every valid row while sharing is on, even without a cache
            // service.
            if (this.shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position; -1 goes to the base class.
        int itemId = item.getItemId();
        if (itemId != -1) {
            int groupId = item.getGroupId();
            // Group 6 opens track info. The item becomes pendingItem and managed dialog 3 shows
            // progress; its onPrepareDialog starts the fetch.
            if (groupId != 6) {
                Intent intent = null;
                switch (groupId) {
                    case 1: {
                        // Groups 1, 2 and 3 act only when their matching flag is on, and the
                        // constructor sets all three to false. When settings can be written, the
                        // storage permission flow follows; otherwise the user is first sent to
                        // grant write settings.
                        if (this.ringtoneEnabled) {
                            if (this.canWriteSettings()) {
                                this.requestPermissionAndSet(1, itemId);
                                break;
                            }
                            this.requestWriteSettingsPermission(1, itemId);
                        }
                        break;
                    }
                    case 2: {
                        if (this.notificationEnabled) {
                            if (this.canWriteSettings()) {
                                this.requestPermissionAndSet(2, itemId);
                                break;
                            }
                            this.requestWriteSettingsPermission(2, itemId);
                        }
                        break;
                    }
                    case 3: {
                        if (this.alarmEnabled) {
                            if (this.canWriteSettings()) {
                                this.requestPermissionAndSet(3, itemId);
                                break;
                            }
                            this.requestWriteSettingsPermission(3, itemId);
                        }
                        break;
                    }
                    case 4: {
                        // Group 4 shares the chosen row through buildShareText, with the app name
                        // as fallback for empty text. A missing item or playlist shows an error
                        // toast instead, and no intent is started.
                        if (this.shareEnabled) {
                            if (this.playlist != null) {
                                AudioItem selectedItem = this.playlist.getItem(itemId);
                                if (selectedItem != null) {
                                    String shareText = this.buildShareText(selectedItem);
                                    String text = shareText.length() == 0
                                            ? this.getString(R.string.listening_to, AppBranding.getAppName(this, this.colorTheme))
                                            : shareText;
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
                                this.startActivity(intent);
                            }
                        }
                        break;
                    }
                    default: {
                        switch (groupId) {
                            case 11: {
                                if (this.playlist != null) {
                                    AudioItem selectedItem = this.playlist.getItem(itemId);
                                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                                        // Android matches PendingIntents by their intent without
                                        // extras plus the request code, so the code from
                                        // RequestCodes.next() is what tells this play
                                        // PendingIntent apart from earlier ones for the same
                                        // service action.
                                        int requestCode = RequestCodes.next();
                                        PendingIntent playIntent = buildPlayPendingIntent(this, this.playlist, itemId, selectedItem.title, requestCode);
                                        if (playIntent != null) {
                                            // When the cache service is bound, the download is
                                            // queued directly with autoplay and the play
                                            // PendingIntent. Otherwise a DOWNLOAD intent carrying
                                            // the same data starts the service.
                                            if (this.audioCacheService != null) {
                                                this.audioCacheService.enqueueDownload(selectedItem.uri, false, true, playIntent);
                                            } else {
                                                Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                                downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", selectedItem.uri);
                                                downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                                                downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", playIntent);
                                                this.startService(downloadIntent);
                                            }

                                            getEventName();
                                            this.getActivityTitleForAnalytics();
                                        } else {
                                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                break;
                            }
                            case 12: {
                                if (this.playlist != null) {
                                    AudioItem selectedItem = this.playlist.getItem(itemId);
                                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                                        // The same split applies to a plain download, with
                                        // autoplay off.
                                        if (this.audioCacheService != null) {
                                            this.audioCacheService.downloadFile(selectedItem.uri, false);
                                        } else {
                                            Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", selectedItem.uri);
                                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                                            this.startService(downloadIntent);
                                        }
                                    }
                                }
                                break;
                            }
                            case 13: {
                                if (this.playlist != null && this.audioCacheService != null) {
                                    AudioItem selectedItem = this.playlist.getItem(itemId);
                                    if (selectedItem != null) {
                                        this.audioCacheService.cancelDownload(selectedItem.uri);
                                    }
                                }
                                break;
                            }
                            case 14: {
                                // Stream and play take the same path; playTrack sends a seek when
                                // the cache holds progress for the item.
                                this.playTrack(itemId);
                                getEventName();
                                this.getActivityTitleForAnalytics();
                                break;
                            }
                            case 15: {
                                this.playTrack(itemId);
                                getEventName();
                                this.getActivityTitleForAnalytics();
                                break;
                            }
                            case 16: {
                                // Pause and stop act only on the row the player is on, and only
                                // when the player holds this playlist.
                                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                    this.audioService.playerType = 2;
                                    this.audioService.setCachingEnabled(true);
                                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                                }
                                break;
                            }
                            case 17: {
                                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                    this.audioService.playerType = 2;
                                    this.audioService.setCachingEnabled(true);
                                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                                }
                                break;
                            }
                            case 18: {
                                // Rewinding the playing row seeks the player to 0 and zeroes the
                                // stored progress. For any other row only the stored progress is
                                // zeroed, so the next playTrack sends SEEK_TO 0. The list is
                                // redrawn whenever something was rewound.
                                if (this.audioService != null && this.playlist != null) {
                                    boolean rewound = false;
                                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                        this.audioService.playerType = 2;
                                        this.audioService.setCachingEnabled(true);
                                        this.audioService.seekTo(0);
                                        if (this.audioCacheService != null) {
                                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                                        }
                                        rewound = true;
                                    } else if (this.audioCacheService != null) {
                                        this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                                        rewound = true;
                                    }

                                    if (rewound) {
                                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                break;
                            }
                            case 19: {
                                if (this.playlist != null) {
                                    AudioItem selectedItem = this.playlist.getItem(itemId);
                                    if (selectedItem != null) {
                                        // Deletion goes through the bound cache service, or
                                        // through a DELETE intent that starts the service when it
                                        // is not bound.
                                        if (this.audioCacheService != null) {
                                            this.audioCacheService.deleteCachedFile(selectedItem.uri);
                                        } else {
                                            Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                            deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", selectedItem.uri);
                                            this.startService(deleteIntent);
                                        }
                                    }
                                }
                                break;
                            }
                            default: {
                                // Unknown group ids go to the base class.
                                return super.onContextItemSelected(item);
                            }
                        }
                        break;
                    }
                }
            } else if (this.playlist != null) {
                AudioItem selectedItem = this.playlist.getItem(itemId);
                if (selectedItem != null) {
                    this.pendingItem = selectedItem;
                    this.showDialog(3);
                }
            }
            // Every recognised group reports the item as handled, even when its guard let nothing
            // happen.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    static PendingIntent buildPlayPendingIntent(Context ctx, Playlist playlist, int trackNum, String title, int requestCode) {
        // Wraps the play intent built below in a service PendingIntent with flags 0, under the
        // given request code.
        return PendingIntent.getService(ctx, requestCode, buildPlayIntent(ctx, playlist, trackNum, title), 0);
    }

    private static Intent buildPlayIntent(Context ctx, Playlist playlist, int trackNum, String title) {
        // The play intent carries the track index, player type 2, the playlist id when a playlist
        // is given, the playlist manager's action prefix, and the title when it is not empty. It
        // also nests a PendingIntent built from createLoadIntent for this screen's JSON playlist
        // file, under its own request code.
        Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, ctx, AudioService.class);
        playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackNum);
        playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        }

        playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580910096_1371054b1a_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1580910096_1371054b1a_PlaylistManager.createLoadIntent(ctx, "Podcast_1580910096_1371054b1a_playlist.json");
        playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(ctx, RequestCodes.next(), loadIntent, 0));
        return playIntent;
    }

    private void requestPermissionAndSet(int permId, int itemIndex) {
        // The pending pair is stored first, because the dialog and permission callbacks run later
        // and read it back.
        this.permissionRequestCode = permId;
        this.permissionTrackIndex = itemIndex;
        // Any result other than PERMISSION_GRANTED needs a request. When a rationale is due, a
        // confirmation dialog comes before the system prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, OK requests the permission with the stored code, while the
            // other button or cancelling the dialog clears the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String explanation = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Podcast_1580910096_1371054b1a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Podcast_1580910096_1371054b1a.this.permissionRequestCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                Podcast_1580910096_1371054b1a.this.permissionRequestCode = -1;
                                Podcast_1580910096_1371054b1a.this.permissionTrackIndex = -1;
                                break;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1580910096_1371054b1a.this.permissionRequestCode = -1;
                        Podcast_1580910096_1371054b1a.this.permissionTrackIndex = -1;
                    }
                };
                this.showConfirmDialog(explanation, onClickListener, onCancelListener);
                return;
            }
            // Without a rationale, the system prompt appears at once. permId is the request code,
            // so onRequestPermissionsResult maps 1, 2 or 3 back to the ringtone type.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permId);
            return;
        }
        // Request codes 1, 2 and 3 map to RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and
        // TYPE_ALARM. The stored request is cleared afterwards.
        switch (permId) {
            case 1: {
                this.setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }

        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int permId, String[] permissions, int[] grantResults) {
        // On a grant, the stored row is set with the type that matches the request code; a denial
        // does nothing. The pending pair is cleared afterwards for every code, including codes
        // passed to the base class.
        switch (permId) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(permId, permissions, grantResults);
                break;
            }
        }

        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
    }

    private void requestWriteSettingsPermission(int permId, int itemIndex) {
        this.permissionRequestCode = permId;
        this.permissionTrackIndex = itemIndex;
        // Write settings is a special grant given on a system settings screen, not through a
        // runtime prompt. OK opens ACTION_MANAGE_WRITE_SETTINGS for this package with request code
        // 50, and onActivityResult continues from there.
        String explanation = this.getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
                        Podcast_1580910096_1371054b1a.this.startActivityForResult(settingsIntent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        Podcast_1580910096_1371054b1a.this.permissionRequestCode = -1;
                        Podcast_1580910096_1371054b1a.this.permissionTrackIndex = -1;
                        break;
                    }
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Podcast_1580910096_1371054b1a.this.permissionRequestCode = -1;
                Podcast_1580910096_1371054b1a.this.permissionTrackIndex = -1;
            }
        };
        this.showConfirmDialog(explanation, onClickListener, onCancelListener);
    }

    private boolean canWriteSettings() {
        // Below API 23 (M) there is no runtime write-settings grant and Settings.System.canWrite does
        // not exist, so true is returned.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void prepareTrackInfo(final AudioItem item, final StreamInfo info) {
        // Task and pending item are cleared at once. The dialog swap is posted to the handler, so
        // it runs on the main thread even when a task callback calls this method.
        this.currentTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed, the fields are filled, the scroll resets to
                    // the top and the dialog is marked open before dialog 2 is shown, because its
                    // onPrepareDialog reads all of these.
                    Podcast_1580910096_1371054b1a.this.removeDialog(3);
                    Podcast_1580910096_1371054b1a.this.fillTrackInfo(item, info);
                    Podcast_1580910096_1371054b1a.this.trackInfoScrollY = 0;
                    Podcast_1580910096_1371054b1a.this.showingTrackInfo = true;
                    Podcast_1580910096_1371054b1a.this.showDialog(2);
                    Podcast_1580910096_1371054b1a.this.hasTrackInfoChanged(item.uri);
                }
            });
        }
    }

    private boolean hasTrackInfoChanged(String url) {
        // False for a null URL or for the URL whose last fetch failed.
        return url != null && !url.equals(this.lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 2 shows track info and dialog 3 is the progress dialog while that info is
        // fetched; other ids go to the base class.
        switch (id) {
            case 2: {
                // The inflated view is kept, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Both ways of closing clear showingTrackInfo, so the dialog is not
                        // reopened after recreation.
                        Podcast_1580910096_1371054b1a.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Podcast_1580910096_1371054b1a.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch only when a task is
                        // running, then removes the dialog so it is built fresh next time.
                        if (Podcast_1580910096_1371054b1a.this.currentTask != null) {
                            Podcast_1580910096_1371054b1a.this.currentTask.cancel(true);
                            Podcast_1580910096_1371054b1a.this.currentTask = null;
                            Podcast_1580910096_1371054b1a.this.pendingItem = null;
                            Podcast_1580910096_1371054b1a.this.removeDialog(3);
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
        if (id == 2) {
            // Nothing is filled unless the dialog is meant to be open and its view exists.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }

            TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // A null or empty title shows the track_has_no_title string instead.
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    titleText.setText(this.trackInfoTitle);
                } else {
                    titleText.setText(this.getString(R.string.track_has_no_title));
                }
            }

            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            // Each section (artist, album, year, stream metadata, description) follows one rule.
            // With text, its heading, divider and text become VISIBLE; without text, all three
            // become GONE, so no blank gap is left.
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }

                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }

                if (artistText != null) {
                    artistText.setText(this.trackInfoArtist);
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

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }

                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }

                if (albumText != null) {
                    albumText.setText(this.trackInfoAlbum);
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

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }

                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }

                if (yearText != null) {
                    yearText.setText(this.trackInfoYear);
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

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }

                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }

                if (shoutcastText != null) {
                    shoutcastText.setText(this.trackInfoShoutcast);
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

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }

                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }

                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The stored offset is applied in a posted runnable, so it takes effect after
                    // the new description text has been laid out.
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Podcast_1580910096_1371054b1a.this.trackInfoScrollY);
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
        } else if (id == 3) {
            // Preparing dialog 3 starts the fetch for pendingItem, so the fetch also restarts
            // after recreation when the pending item was restored.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // For live streams, StreamInfoTask fetches the info unless the URL is the last
                // failed one, in which case empty stream info is used at once. Error codes -3 and
                // -1 record the URL as failed; other codes leave it.
                if (item.type.isLiveStream()) {
                    if (this.hasTrackInfoChanged(item.uri)) {
                        this.pendingItem = item;
                        StreamInfoTask.ListListener listener = new StreamInfoTask.ListListener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                Podcast_1580910096_1371054b1a.this.prepareTrackInfo(item, info);
                            }

                            @Override
                            public void onError(String url, int code) {
                                if (code == -3 || code == -1) {
                                    Podcast_1580910096_1371054b1a.this.lastBadHtml = url;
                                }
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        this.currentTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    this.prepareTrackInfo(item, StreamInfo.empty());
                    return;
                }
                // Non-live items go to AssetLoadTask with a file descriptor when they are assets,
                // and to RemoteInfoTask with the URI otherwise. Either callback calls
                // prepareTrackInfo with empty stream info, so the dialog shows the item's own
                // title and description.
                this.pendingItem = item;
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        Podcast_1580910096_1371054b1a.this.prepareTrackInfo(item, StreamInfo.empty());
                    }
                };
                if (item.isAsset()) {
                    AssetLoadTask task = new AssetLoadTask(listener);
                    this.currentTask = task;
                    try {
                        String uri = item.uri;
                        String folder = this.playlist.folder;
                        // The asset path joins a non-empty playlist folder and the URI with a
                        // slash. Folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3"; an empty
                        // or null folder gives "ep1.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.currentTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Podcast_1580910096_1371054b1a.this.prepareTrackInfo(item, StreamInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask task = new RemoteInfoTask(listener);
                this.currentTask = task;
                task.execute(new String[]{item.uri});
                return;
            }

            // With no pending item, the progress dialog is removed in a posted runnable instead of
            // starting a fetch.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Podcast_1580910096_1371054b1a.this.removeDialog(3);
                    }
                });
            }
        }
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A device with no TelephonyManager counts as having telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * ringtoneType must be RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, the
     * values getRingtoneTypeName accepts. The checks run in order: storage mounted, playlist
     * present, valid index, not a live stream, and telephony for TYPE_RINGTONE. SetRingtoneService
     * does the work.
     */
    private void setAsRingtone(int selectedItemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(selectedItemIndex)) {
                    item = this.playlist.getItem(selectedItemIndex);
                }

                if (item != null) {
                    // Live streams cannot be set; the toast names the chosen ringtone type.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only TYPE_RINGTONE needs telephony; notification and alarm sounds are
                    // allowed without it.
                    if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // SetRingtoneService receives the item, the playlist folder and the type.
                    // SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    serviceIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(serviceIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int type) {
        // TYPE_ALARM gives the alarm name, and TYPE_RINGTONE and TYPE_NOTIFICATION give the
        // ringtone and notification names. Any other value throws IllegalArgumentException.
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    return this.getString(R.string.ringtone);
                case RingtoneManager.TYPE_NOTIFICATION:
                    return this.getString(R.string.notification_sound);
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        }
        return this.getString(R.string.alarm_sound);
    }

    private static boolean isExternalStorageMounted() {
        // MEDIA_MOUNTED means storage mounted with read and write access, so a read-only mount
        // fails this check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private String buildShareText(AudioItem item) {
        // Builds "title (artist, album, date) uri" and leaves out empty parts. For example, title
        // "Ep 5", artist "Host", no album and a date give "Ep 5 (Host, <short date>) <uri>".
        // Without a title only the URI is used. The result is always wrapped in the listening_to
        // string.
        String shareText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            // The date string is parsed by DateParser and shown as a date with
                            // month and weekday abbreviated through FORMAT_ABBREV_ALL.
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
                shareText = (title.length() > 0 ? title + " " : title) + item.uri;
            } else if (item.uri != null && item.uri.length() > 0) {
                shareText = item.uri;
            }
        }

        return this.getString(R.string.listening_to, shareText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private void showRefreshProgress() {
        // If the menu item does not exist yet, the request is kept in startProgressWhenReady, and
        // onCreateOptionsMenu carries it out.
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    private void hideRefreshProgress() {
        // Collapses the action view if the item exists and always drops any deferred request.
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.startProgressWhenReady = false;
    }

    private void requestPlaylistLoad(long maxAgeMillis) {
        // The playlist manager gets the JSON file name and the maximum age in milliseconds; its
        // reply reaches PlaylistManagerReceiver.
        Intent loadIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.action.LOAD", null, this, Podcast_1580910096_1371054b1a_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910096_1371054b1a_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(loadIntent);
    }

    private void savePlaylist() {
        // The intent carries only the file name, so the playlist to write is handed over through
        // the static setter just before the service starts.
        Intent saveIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.action.SAVE", null, this, Podcast_1580910096_1371054b1a_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580910096_1371054b1a_playlist.json");
        Podcast_1580910096_1371054b1a_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    private void setTrackTitle(String title) {
        // The text is stored even when the view is missing, so it still reaches the saved instance
        // state.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int accentColor, int defaultAccentColor) {
        // -1 means no accent color, and the previous swatch is kept.
        if (accentColor != -1) {
            this.toolbarSwatch = accentColor;
        }
    }

    private static boolean isCachedFileAvailable(AudioCacheService audioCacheService, String fileName) {
        // A cached file counts as present only with a non-empty name and an existing file at the
        // path the cache service gives for it.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    private void fillTrackInfo(AudioItem item, StreamInfo info) {
        // With stream info, the title gets a blank line and the current song title appended, and
        // the metadata section lists five lines: online or offline status, current and unique
        // listeners, peak listeners, maximum listeners and bitrate. Without stream info the
        // metadata section is empty and hidden.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                this.trackInfoTitle = item.title;
            }
            this.trackInfoShoutcast = new StringBuilder()
                    .append(this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always set empty here, so onPrepareDialog hides those
        // sections; the description is the item's own.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    private static String formatTime(int position) {
        // Player positions are formatted by TimeFormatter.formatMillis for the elapsed time label.
        return TimeFormatter.formatMillis(position);
    }

    private void setCurrentTimeText(String text) {
        // The view is looked up only once and then reused.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    private void startCacheSync() {
        // A running sync is cancelled first; a cancelled pass stops between items and skips its
        // redraw in onPostExecute.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
        }
        this.cacheSyncTask = new CacheSyncTask();
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.execute(new Void[0]);
        }
    }

    private static Playlist.RepeatMode getRepeatMode() {
        // Playlists coming from the playlist manager always get repeat OFF.
        return Playlist.RepeatMode.OFF;
    }

    // Hands the given playlist to the audio service, keeping the current track if the service plays the same list.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound player and a new playlist. If the player's playlist
        // equals this screen's playlist, only the playback state is copied. If the player holds a
        // playlist with another id, the method returns and the player keeps it.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo((Object) this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The player's index is kept when its item still matches the player's current
                    // item. Otherwise the current item is found in the new list by item, then by
                    // URI; for example, an episode at index 4 that moved to index 6 in the new
                    // list is found at 6. When it is not found, the new list's index stays as it
                    // was.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player's playback state is copied before the handover. A player with no
                // playlist gets the new one directly.
                newPlaylist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    // Fixed feature switches of this generated screen.
    private static boolean showsPlayerControls() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return false;
    }

    private static boolean usesAudioCache() {
        return true;
    }

    private static boolean autoPlaysOnLoad() {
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

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // Player broadcasts are ignored unless the player holds this screen's playlist.
            if (!Podcast_1580910096_1371054b1a.this.isPlaybackActive()) {
                return;
            }
            // On a state change the rows are redrawn, so the play markers follow the player.
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1580910096_1371054b1a.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Position updates move the seek bar and the elapsed time only while a seek bar is
            // set.
            if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                if (Podcast_1580910096_1371054b1a.this.seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    Podcast_1580910096_1371054b1a.this.seekBar.setProgress(position);
                    Podcast_1580910096_1371054b1a.this.setCurrentTimeText(formatTime(position));
                    return;
                }
                showsPlayerControls();
                return;
            }
            if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();
                return;
            }
            // TRACK_CHANGED takes no action here. ERROR shows its message in the title view when a
            // message is present.
            if (!"com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Podcast_1580910096_1371054b1a.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            usesAudioCache();
            String action = intent.getAction();
            // Cache status changes redraw every row.
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1580910096_1371054b1a.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // DOWNLOADED and ALREADY_IN_CACHE skip this block and are handled at the end of the
            // method.
            if (!"com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
                    && !"com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // The deletion toast appears only for URIs found in this playlist.
                if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                    String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                    if (uri != null && uri.length() > 0 && Podcast_1580910096_1371054b1a.this.playlist != null
                            && Podcast_1580910096_1371054b1a.this.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(Podcast_1580910096_1371054b1a.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                    String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                    // Only the two cache files this screen loads trigger a new sync and a redraw.
                    if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1580910096_1371054b1a_cache.dat"))) {
                        Podcast_1580910096_1371054b1a.this.startCacheSync();
                        RecyclerView.Adapter adapter = Podcast_1580910096_1371054b1a.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                // CANCELLED takes no action; ERROR shows its message in a toast when the message
                // is not empty.
                if (!"com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)
                        && "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1580910096_1371054b1a.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && Podcast_1580910096_1371054b1a.this.playlist != null) {
                Podcast_1580910096_1371054b1a.this.playlist.indexOfUri(uri);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean updateService = true;
            if (loaded) {
                // The player is updated at the end only if it is bound and holds either no
                // playlist or one with the id of the playlist shown before the new one is adopted.
                // A player on another playlist keeps it. For example, a bound player whose
                // playlist is null leaves updateService true.
                if (Podcast_1580910096_1371054b1a.this.audioService == null || Podcast_1580910096_1371054b1a.this.audioService.getPlaylist() != null
                        && !Podcast_1580910096_1371054b1a.this.audioService.getPlaylist().isSamePlaylist(Podcast_1580910096_1371054b1a.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Podcast_1580910096_1371054b1a.this.getShuffleMode();
                // When the manager has a playlist, it replaces the shown one, gets the repeat and
                // shuffle modes, is synced with the player and fed to the adapter. When the
                // manager has none, nothing changes.
                Playlist loadedPlaylist = Podcast_1580910096_1371054b1a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Podcast_1580910096_1371054b1a.this.playlist = loadedPlaylist;
                    Podcast_1580910096_1371054b1a.this.playlist.repeatMode = repeatMode;
                    Podcast_1580910096_1371054b1a.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1580910096_1371054b1a.this.syncServicePlaylist(Podcast_1580910096_1371054b1a.this.playlist);
                    Podcast_1580910096_1371054b1a.this.refreshAdapter();
                    // A loaded playlist is saved back through the manager right after it is
                    // adopted.
                    Podcast_1580910096_1371054b1a.this.savePlaylist();
                    if (updateService) {
                        Podcast_1580910096_1371054b1a.this.audioService.setPlaylist(Podcast_1580910096_1371054b1a.this.playlist);
                        Podcast_1580910096_1371054b1a.this.audioService.playerType = 2;
                    }
                    autoPlaysOnLoad();
                    showsPlayerControls();
                    usesAudioCache();
                    Podcast_1580910096_1371054b1a.this.supportInvalidateOptionsMenu();
                }
                return;
            }
            // When no saved copy could be loaded, the playlist is expanded instead.
            if ("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Podcast_1580910096_1371054b1a.this.expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED but without the save here, because expandPlaylist
                // already asks the manager to save after expanding. The progress is hidden even
                // when the manager has no playlist.
                if (Podcast_1580910096_1371054b1a.this.audioService == null || Podcast_1580910096_1371054b1a.this.audioService.getPlaylist() != null
                        && !Podcast_1580910096_1371054b1a.this.audioService.getPlaylist().isSamePlaylist(Podcast_1580910096_1371054b1a.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Podcast_1580910096_1371054b1a.this.getShuffleMode();
                Playlist expandedPlaylist = Podcast_1580910096_1371054b1a_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Podcast_1580910096_1371054b1a.this.playlist = expandedPlaylist;
                    Podcast_1580910096_1371054b1a.this.playlist.repeatMode = repeatMode;
                    Podcast_1580910096_1371054b1a.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1580910096_1371054b1a.this.syncServicePlaylist(Podcast_1580910096_1371054b1a.this.playlist);
                    Podcast_1580910096_1371054b1a.this.refreshAdapter();
                    if (updateService) {
                        Podcast_1580910096_1371054b1a.this.audioService.setPlaylist(Podcast_1580910096_1371054b1a.this.playlist);
                        Podcast_1580910096_1371054b1a.this.audioService.playerType = 2;
                    }
                    usesAudioCache();
                    Podcast_1580910096_1371054b1a.this.supportInvalidateOptionsMenu();
                }
                Podcast_1580910096_1371054b1a.this.hideRefreshProgress();
                return;
            }
            if (!"com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING changes anything: it hides the
                    // refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            Podcast_1580910096_1371054b1a.this.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
