/*
 * Loads, expands and saves a podcast playlist on the IntentService worker thread, one request at a
 * time, and reports each outcome by local broadcast. Load reads a stored playlist through
 * Playlist.PlaylistStore, checks its age and puts it in the static currentPlaylist. Expand builds
 * a full playlist from currentPlaylist plus four string-array resources, hands it to AudioService
 * and can save it. Save writes currentPlaylist to a file. Every step records a PlaylistStatus both
 * in memory and in SharedPreferences, and static helpers read that persisted status back for other
 * components. Cancel requests are handled in onStartCommand on the main thread, which reaches the
 * loader and expander fields while a request runs.
 */
package com.ixlerel.dev22839.app160638;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1580911400_b01dce8e97_PlaylistManager extends IntentService {

    /**
     * The four action strings are matched in onStartCommand and onHandleIntent; only LOAD has a
     * builder here, in createLoadIntent.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.action.CANCEL";
    /**
     * Name of the SharedPreferences file that holds the persisted status under the key "STATUS".
     */
    private static final String PLAYLIST_DATA_HELPER_STORE = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager";
    /**
     * The extra keys use a shorter prefix than the actions and broadcasts, so getActionPrefix does
     * not match them.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Every broadcast goes out with CATEGORY_DEFAULT through LocalBroadcastManager, so only
     * receivers registered in this process get it.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.ERROR";

    /**
     * Set in onCreate; every broadcast method depends on it.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Set only by a cancel request. Nothing here clears it, so it stays set until this service
     * instance is destroyed.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
     * broadcast read it for their status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is shared across service instances and with callers of setCurrentPlaylist.
     * Load and expand replace it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Replaced by each load and each save. It is volatile so that onStartCommand and onDestroy,
     * which run on the main thread, see the store the worker is using.
     */
    private volatile Playlist.PlaylistStore loader;

    /**
     * Replaced by each expand that reaches the build. It stays non-null afterwards, so its
     * cancelled state is still seen by later requests.
     */
    private volatile Playlist.PlaylistBuilder expander;

    public Podcast_1580911400_b01dce8e97_PlaylistManager() {
        super("Podcast_1580911400_b01dce8e97_PlaylistManager");
    }

    static void setCurrentPlaylist(final Playlist pl) {
        currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load or save that is still in progress is marked STALE_STATUS, except while status is
        // SAVING, so that a save can finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() ||
                        loader.isSaving()) {
                    loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
                }
            }
        }

        // A pending or running build is cancelled so it does not go on after the service is gone.
        if (expander != null) {
            if (expander.isPending() ||
                    expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Common prefix of the action and broadcast strings, which lets receivers match broadcasts by
     * prefix plus name.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.";
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel is handled here because onHandleIntent takes intents one at a time. A cancel
        // queued behind a running load would only be seen after that load finished.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The superclass queues every intent, including cancel, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the default is 24 h, which is 86,400,000 ms.
                // createLoadIntent always sets the extra to 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                final Playlist loadedPlaylist;

                // A null or empty filename skips loading. The result is ERROR_LOADING and an error
                // broadcast, and the filename extra is omitted when it is null.
                if (filename != null && !"".equals(filename)) {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked after the load, from the service flag, the store and
                    // any expander left by an earlier expand request.
                    if (cancelled ||
                            (loader != null &&
                                    loader.isCancelled()) ||
                            (expander != null &&
                                    expander.isCancelled())) {
                        // This overwrites whatever status loadPlaylist set, even FRESH. The loaded
                        // playlist is dropped and currentPlaylist is left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }
                    else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Assigned before the broadcast so receivers that call
                                // getCurrentPlaylist get the new playlist.
                                currentPlaylist = loadedPlaylist;

                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Carries the status set in loadPlaylist, for example STALE or
                            // NOT_FOUND. If the store reports failure without throwing, the status
                            // is ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // A local snapshot, so a concurrent setCurrentPlaylist cannot swap the skeleton
                // partway through the build.
                final Playlist skeleton = currentPlaylist;

                if (skeleton != null) {
                    final Playlist expandedPlaylist;
                    // The four ids name string arrays that are read below and passed together to
                    // addTracks. Each extra defaults to 0 when absent.
                    final int audioFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int audioTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int audioDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int audioTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs a non-empty filename and the flag. A null filename still passes
                    // this test, then savePlaylist rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The flag is read once so that both checks below agree, even if
                    // onStartCommand sets it in between.
                    final boolean cancelledBeforeBuild = cancelled;

                    if (cancelledBeforeBuild) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, skeleton.id);

                        expandedPlaylist = null;
                    }
                    else {
                        if (skeleton != null) {
                            final Resources rsrc = this.getResources();

                            if (rsrc != null) {
                                // The builder is stored in the field before the tracks are added
                                // so a cancel from the main thread can reach it during addTracks
                                // and build.
                                expander = new Playlist.PlaylistBuilder(skeleton.id, skeleton.title);

                                if (expander != null) {
                                    final String[] paths = rsrc.getStringArray(audioFiles);
                                    final String[] titles = rsrc.getStringArray(audioTitles);
                                    final String[] descriptions = rsrc.getStringArray(audioDescriptions);
                                    final String[] types = rsrc.getStringArray(audioTypes);

                                    // The skeleton's id and title go to the constructor; the rest
                                    // of its metadata is copied here.
                                    expander.author = skeleton.author;
                                    expander.imageUrl = skeleton.imageUrl;
                                    expander.description = skeleton.description;
                                    expander.link = skeleton.link;

                                    expandedPlaylist = expander.addTracks(paths, titles, descriptions, types).build();
                                }
                                else {
                                    expandedPlaylist = null;
                                }
                            }
                            else {
                                expandedPlaylist = null;
                            }
                        }
                        else {
                            expandedPlaylist = null;
                        }
                    }

                    if (cancelledBeforeBuild) {
                        // already reported as CANCELLED_EXPANDING above
                    }
                    else if (expander != null &&
                            expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, skeleton.id);
                    }
                    else {
                        if (expandedPlaylist != null) {
                            // Order: status EXPANDED, AudioService notified, currentPlaylist
                            // replaced, expanded broadcast, then the optional save. The SAVING and
                            // SAVED statuses therefore follow EXPANDED.
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService receives the expanded playlist.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                currentPlaylist = expandedPlaylist;

                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }

                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            broadcastError(null, skeleton.id);
                        }
                    }
                }
                else {
                    // Reached when nothing has been loaded or set as current. The error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment. savePlaylist sets SAVING
                // again, and it sets ERROR_SAVING if the playlist is null.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeds and it is fresh. Otherwise it returns null
     * and leaves the reason in status: STALE, CANCELLED_LOADING, ERROR_LOADING or NOT_FOUND.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        // Stored in the field before load runs so onStartCommand and onDestroy can mark it
        // STALE_STATUS.
        loader = new Playlist.PlaylistStore();
        if (loader != null) {
            try {
                // The time is taken before reading, so the time spent in load does not count
                // toward the age.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                // if cancelled
                final boolean cancelled = loader.isCancelled();

                // if loading error
                final boolean loadingError = loader.hasFailed();

                if (!cancelled &&
                        !loadingError) {
                    final long age = now - loader.timestamp;

                    // Example with a max age of 86,400,000 ms: a timestamp 1 h old gives an age of
                    // 3,600,000, which is FRESH, while one 25 h old is STALE. A future timestamp
                    // gives a negative age, which is STALE. A max age of zero or less accepts any
                    // age.
                    if (maxAgeMillisecs <= 0 ||
                            (age >= 0 &&
                                    age <= maxAgeMillisecs)) {
                        playlist = loader.toPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told only about fresh playlists.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else {
                    setStatus(cancelled ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {

                ex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * The only path to SAVED returns early. A null playlist, a null or empty filename, or an
     * IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null &&
                filename != null &&
                !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field with a store that wraps the playlist, so onDestroy and
            // cancel act on this save. onDestroy leaves it alone while status is SAVING.
            loader = new Playlist.PlaylistStore(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * The field and the preference are updated together, so in-process reads and getStatus agree.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        this.status = newStatus;

        persistStatus("STATUS", newStatus);
    }

    private void persistStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences settings = getSharedPreferences(PLAYLIST_DATA_HELPER_STORE, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());

                // commit writes synchronously, so getStatus elsewhere sees the new value once
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when the key is absent. valueOf would throw on a string that is not a
     * constant name, but this class stores only name() values.
     */
    static PlaylistStatus getStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = ctx.getSharedPreferences(PLAYLIST_DATA_HELPER_STORE, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * All three helpers read the persisted status, which outlives the service. They report the
     * last status set, not whether work is actually running.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        boolean isExpanding = false;

        final PlaylistStatus status = getStatus(ctx);

        if (status == PlaylistStatus.EXPANDING) {
            isExpanding = true;
        }

        return isExpanding;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        boolean isLoading = false;

        final PlaylistStatus status = getStatus(ctx);

        if (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING) {
            isLoading = true;
        }

        return isLoading;
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        boolean isSavingOrExpanding = false;

        final PlaylistStatus status = getStatus(ctx);

        if (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING) {
            isSavingOrExpanding = true;
        }

        return isSavingOrExpanding;
    }

    static Intent createLoadIntent(final Context ctx, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, ctx, Podcast_1580911400_b01dce8e97_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);

        // Zero overrides the 24 h default in onHandleIntent and turns off the age check in
        // loadPlaylist.
        final long maxAgeMillisecs = 0; // in milliseconds; set it to zero to disable this feature

        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillisecs);

        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * The status extra always comes from the field, so callers call setStatus before this. A null
     * filename or id is left out of the intent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(broadcastIntent);
    }
}
