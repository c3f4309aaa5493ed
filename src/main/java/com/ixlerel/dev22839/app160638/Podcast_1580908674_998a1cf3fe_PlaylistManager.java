/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. A load reads a stored playlist through
 * Playlist.PlaylistStore and accepts it only if it is young enough. An expand rebuilds the current
 * playlist with tracks from four string-array resources through Playlist.PlaylistBuilder, and can
 * save it afterwards. A successful load or expand becomes the static current playlist that later
 * expand and save requests read, so a load must succeed before an expand or save has anything to
 * work with. Cancel requests are handled on the main thread and reach the worker through volatile
 * fields, and each setStatus call also writes the status to shared preferences, where static
 * helpers read it without a service instance.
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

public class Podcast_1580908674_998a1cf3fe_PlaylistManager extends IntentService {
    /**
     * The simple class name becomes the name of IntentService's worker thread.
     */
    public Podcast_1580908674_998a1cf3fe_PlaylistManager() {
        super(Podcast_1580908674_998a1cf3fe_PlaylistManager.class.getSimpleName());
    }

    /**
     * Actions and broadcasts are built on PREFIX, while the extras use their own fixed keys
     * without it, so receivers must use these constants rather than compose names themselves.
     */
    public static final String PREFIX
            = "com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager.";
    public static final String ACTION_LOAD
            = PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND
            = PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE
            = PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL
            = PREFIX + "action.CANCEL";
    public static final String EXTRA_FILENAME
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID
            = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID";
    public static final String BROADCAST_PLAYLIST_LOADED
            = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED
            = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED
            = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED
            = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR
            = PREFIX + "broadcast.ERROR";
    /**
     * LocalBroadcastManager needs a context, so this is assigned in onCreate; every broadcast
     * below depends on onCreate having run.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent may be using them on the worker thread.
     */
    private volatile Playlist.PlaylistStore playlistStore;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private volatile boolean cancelRequested;
    /**
     * The in-memory copy supplies the EXTRA_STATUS value in broadcasts, and the preferences copy
     * serves getStatus.
     */
    private volatile PlaylistStatus status
            = PlaylistStatus.UNKNOWN;
    /**
     * storeStatus and getStatus both use this preferences file name, so they must stay the same.
     */
    private static final String STORAGE
            = "com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe.PlaylistManager";
    private static final String STATUS_PREF
            = "STATUS";

    /**
     * The playlist is static so it outlives each service instance. A successful load or expand
     * sets it, and expand, save and callers in the package read it through these accessors.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(final Playlist tempPlaylist) {
        Podcast_1580908674_998a1cf3fe_PlaylistManager.currentPlaylist = tempPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return Podcast_1580908674_998a1cf3fe_PlaylistManager.currentPlaylist;
    }

    public static String getActionPrefix() {
        return PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Try to get any PlaylistStores to terminate cleanly.
        if (status != PlaylistStatus.SAVING && playlistStore != null
                && (playlistStore.isLoading() || playlistStore.isSaving())) {
            playlistStore.state
                    = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
        }
        // Cancelling a builder that is still pending or running lets the expand branch see
        // isCancelled after build returns and report CANCELLED_EXPANDING.
        if (playlistBuilder != null
                && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel is handled here on the main thread because onHandleIntent processes intents
            // one at a time, and a cancel queued there would only run after the work it is meant
            // to stop. Nothing in this class clears cancelRequested once it is set.
            if (ACTION_CANCEL.equals(action)) {
                // Cancel the current operation if any. Otherwise, do nothing.
                cancelRequested = true;
                if (playlistStore != null) {
                    playlistStore.state
                            = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        // The super call queues every intent for onHandleIntent, a cancel included, and the cancel
        // branch there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename
                        = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs
                        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000);
                Playlist tempPlaylist
                        = null;
                // A null or empty filename fails with ERROR_LOADING before any store is created.
                if (filename != null && !"".equals(filename)) {
                    tempPlaylist = loadPlaylistFile(filename,
                            maxAgeMilliSecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Cancellation wins over a playlist that was already read. playlistBuilder here is
                // whatever an earlier expand left behind, because a load never replaces it.
                if (cancelRequested
                        || (playlistStore != null
                        && playlistStore.isCancelled())
                        || (playlistBuilder != null
                        && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (tempPlaylist != null) {
                    if (tempPlaylist != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before the broadcast, so receivers that call
                        // getCurrentPlaylist see the new one.
                        setCurrentPlaylist(tempPlaylist);
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                tempPlaylist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // A null result without cancellation carries the status set by
                    // loadPlaylistFile, such as STALE, NOT_FOUND or ERROR_LOADING, so receivers
                    // can tell why nothing loaded.
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedIntent.putExtra(EXTRA_STATUS, status.name());
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(loadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand works on the current playlist, so with no earlier successful load it
                // fails at once with ERROR_EXPANDING.
                final Playlist tempPlaylist = getCurrentPlaylist();
                String playlistId = null;
                if (tempPlaylist != null) {
                    playlistId = tempPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // All four resource ids are required. A missing extra leaves 0, which is not a
                // valid resource id, and getStringArray then throws Resources.NotFoundException.
                final int filesResId
                        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId
                        = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId
                        = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId
                        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename
                        = intent.getStringExtra(EXTRA_FILENAME);
                // Traced cases: filename "" gives false. A null filename with the extra set to
                // true gives true, and savePlaylist then rejects the null name and reports
                // ERROR_SAVING.
                final boolean saveAfterExpanding
                        = (!"".equals(filename)
                        && intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false));
                Playlist expandedTempPlaylist
                        = null;
                // A cancel that arrives before building starts skips the build entirely.
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, tempPlaylist.id);
                    return;
                } else if (tempPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The builder is kept in the field so that onStartCommand and onDestroy
                        // can cancel it while addTracks and build run.
                        playlistBuilder
                                = new Playlist.PlaylistBuilder(tempPlaylist.id,
                                tempPlaylist.title);
                        if (playlistBuilder != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            final Playlist.PlaylistBuilder builder = playlistBuilder;
                            // Metadata is copied from the current playlist, and only the tracks
                            // come from the resource arrays.
                            builder.description = tempPlaylist.description;
                            builder.link = tempPlaylist.link;
                            builder.imageUrl = tempPlaylist.imageUrl;
                            builder.author = tempPlaylist.author;
                            expandedTempPlaylist = builder.addTracks(files, titles, descriptions,
                                    trackTypes).build();
                        }
                    }
                }
                // Cancellation is checked after build returns, so a cancel during the build throws
                // away even a non-null result.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedTempPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService hears of the expanded playlist before it replaces the current
                    // playlist and before the broadcast goes out.
                    AudioService.onPlaylistExpanded(expandedTempPlaylist);
                    if (expandedTempPlaylist != null) {
                        final Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(
                                BROADCAST_PLAYLIST_EXPANDED);
                        playlistExpandedIntent.addCategory(
                                Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expandedTempPlaylist);
                        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                expandedTempPlaylist.id);
                        broadcastManager.sendBroadcast(
                                playlistExpandedIntent);
                    }
                    // The save runs on the same worker thread after the EXPANDED broadcast, so the
                    // status later moves on to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedTempPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist checks its arguments, so a request it rejects
                // goes from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns a playlist only when the store loaded without cancellation or failure and the age
     * fits. Otherwise it returns null, with the reason left in status.
     */
    private Playlist loadPlaylistFile(final String filename,
                                      final long maxAgeMilliSecs) {
        Playlist tempPlaylist = null;
        // The store is kept in the field so that a cancel or onDestroy can mark it while load
        // runs.
        playlistStore = new Playlist.PlaylistStore();
        if (playlistStore != null) {
            try {
                // now is taken before the read, so the time spent loading does not count toward
                // the age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    final long timestamp = playlistStore.timestamp;
                    final long age = now - timestamp;
                    // Example: now 10000, timestamp 4000, so age is 6000. A limit of 5000 gives
                    // STALE, while 0 or less accepts any age. A timestamp later than now makes the
                    // age negative, and it is rejected unless the limit is 0 or less.
                    if (maxAgeMilliSecs <= 0 || (age >= 0
                            && age <= maxAgeMilliSecs)) {
                        tempPlaylist
                                = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only about fresh loads.
                        AudioService.onPlaylistLoaded(tempPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ignored) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return tempPlaylist;
    }

    /**
     * Only a successful save returns early. An invalid argument or an IOException falls through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist tempPlaylist,
                              final String filename) {
        if (tempPlaylist != null && filename != null
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The store wraps the playlist in the field, where onDestroy leaves it alone while
            // status is SAVING.
            playlistStore = new Playlist.PlaylistStore(tempPlaylist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // filename may be null here, and broadcastError then leaves the extra out.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The status is kept both in memory and in preferences, so other components can read it with
     * getStatus without a service instance.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus(STATUS_PREF, newStatus);
    }

    private void storeStatus(final String key, final PlaylistStatus value) {
        // commit writes synchronously, so the stored value is current once setStatus returns.
        SharedPreferences pref = getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                // The enum name is stored and getStatus reads it back with valueOf, so renaming a
                // constant makes earlier stored values throw IllegalArgumentException.
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN until some service instance has stored a status, and it works from any
     * ContextWrapper without a running service.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus localStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences pref
                = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains(STATUS_PREF)) {
                String defaultStatus = PlaylistStatus.UNKNOWN.name();
                String storedStatus = pref.getString(
                        STATUS_PREF, defaultStatus);
                localStatus = PlaylistStatus.valueOf(storedStatus);
            }
        }
        return localStatus;
    }

    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus localStatus = getStatus(context);
        return localStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers report the last stored status, which may still show LOADING or EXPANDING if
     * the service stopped before setting a final one.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus localStatus = getStatus(context);
        return localStatus == PlaylistStatus.LOADING
                || localStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus localStatus = getStatus(context);
        return localStatus == PlaylistStatus.SAVING
                || localStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * The intent names the service explicitly, and its maximum age of 0 means a stored playlist of
     * any age is accepted.
     */
    static Intent createLoadIntent(final Context context,
                                   final String filename) {
        Intent intent = new Intent(
                Podcast_1580908674_998a1cf3fe_PlaylistManager.ACTION_LOAD,
                null,
                context,
                Podcast_1580908674_998a1cf3fe_PlaylistManager.class);
        intent.putExtra(Podcast_1580908674_998a1cf3fe_PlaylistManager.EXTRA_FILENAME,
                filename);
        intent.putExtra(
                Podcast_1580908674_998a1cf3fe_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is the in-memory status, so each caller calls setStatus just before
     * broadcastError, while filename and playlistId are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
