/*
 * Holds one playlist in a static field and moves it through three queued jobs: LOAD reads it from
 * a named file through Playlist.PlaylistStore, EXPAND rebuilds it with tracks from four
 * string-array resources through Playlist.PlaylistBuilder, and SAVE writes it back to a file.
 * EXPAND and SAVE work on whatever LOAD or setCurrentPlaylist left there, so without a playlist
 * they end in ERROR_EXPANDING or ERROR_SAVING. Each step records a PlaylistStatus, and outcomes go
 * out as broadcasts carrying the status, file name or playlist id. CANCEL is acted on from
 * onStartCommand, which flags the store and builder that the worker checks after each stage.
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

/**
 * Runs load, expand and save one at a time on the IntentService worker thread. Results go out as
 * local broadcasts, and the status is also saved to shared prefs so other components can read it
 * with getStatus.
 */
public class Podcast_1580909098_0412537aeb_PlaylistManager extends IntentService {

    /**
     * Commands and broadcasts share this prefix and differ only by the "action." or "broadcast."
     * segment that follows it.
     */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.";
    private static final String ACTION_BROADCAST_PREFIX =
            ACTION_PREFIX + "broadcast.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR =
            ACTION_BROADCAST_PREFIX + "ERROR";

    /**
     * Extra keys use their own shorter prefix, not ACTION_PREFIX, so a key built from
     * getActionPrefix will not match them.
     */
    private static final String EXTRA_PREFIX =
            "com.ixlerel.dev22839.app160638.PlaylistManager.";

    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            EXTRA_PREFIX + "extra.STATUS";

    /**
     * Status lives in its own private prefs file under a single key, so any component with a
     * context can read the latest value through getStatus.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager";
    private static final String PLAYLIST_MANAGER_PREFS_STATUS = "STATUS";

    /**
     * These are written on the worker thread and read from the main thread in onStartCommand and
     * onDestroy, hence volatile. Each load or save replaces the store, and each expand replaces
     * the builder.
     */
    private volatile Playlist.PlaylistStore store;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Set only by ACTION_CANCEL in onStartCommand and checked by the load and expand paths;
     * nothing here resets it to false.
     */
    private volatile boolean cancelled;
    /**
     * Kept alongside the prefs copy because broadcastError and the NOT_LOADED broadcast read this
     * field to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * Shared with other components through the static accessors. LOAD and EXPAND replace it just
     * before their success broadcast, while EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Podcast_1580909098_0412537aeb_PlaylistManager() {
        super("Podcast_1580909098_0412537aeb_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // if playlist is saving, finish that before shutting down
        if (status != PlaylistStatus.SAVING) {
            // Outside SAVING, a load or save still in progress on the store is marked
            // STALE_STATUS; while SAVING, the store is left as it is.
            if (store != null) {
                if (store.isLoading() || store.isSaving()) {
                    store.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
                }
            }
        }

        // A builder that is still running or waiting is cancelled whatever the status, so the
        // expand path's isCancelled check sees it.
        if ((builder != null) && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }

        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread, so a CANCEL reaches the flag, store and builder
        // at once instead of waiting in the queue behind the job it should stop.
        if (intent != null) {
            final String action = intent.getAction();
            // Every other action is queued unchanged for onHandleIntent.
            if (!ACTION_CANCEL.equals(action)) return super.onStartCommand(intent, flags, startId);

            // These three marks are what the worker's cancel checks read once load or build
            // returns.
            cancelled = true;
            if (store != null) store.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
            if (builder != null) builder.cancel();
            stopSelf();

        }

        // CANCEL also falls through to here and is queued, but onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) return;

        final String action = intent.getAction();
        Intent broadcastIntent;

        if (ACTION_LOAD.equals(action)) {

            // LOADING is recorded before validation so that isLoadingOrExpanding reports true
            // while the file is read.
            setStatus(PlaylistStatus.LOADING);

            final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, the age limit is 86400000 ms, which is 24 hours. createLoadIntent
            // passes 0, which turns the age check off.
            final long MAX_AGE_MILLISECS =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            // A null or empty name fails at once as ERROR_LOADING, without creating a store.
            if ((FILENAME == null) || ("".equals(FILENAME))) {

                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(FILENAME, null);
                return;

            }

            // loadPlaylist returns a playlist only when it sets FRESH. A store that was cancelled
            // returns null and leaves status at LOADING.
            Playlist playlist = loadPlaylist(FILENAME, MAX_AGE_MILLISECS);

            // A cancel from any source wins, even over a playlist that loadPlaylist already read
            // and passed to AudioService. Receivers then get ERROR with CANCELLED_LOADING and no
            // LOADED broadcast.
            if (cancelled || ((store != null && store.isCancelled()) ||
                    ((builder != null) && (builder.isCancelled())))) {

                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(FILENAME, null);
                return;

            }

            // Without a cancel, status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
            if (playlist == null) {

                broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, FILENAME);
                broadcastManager.sendBroadcast(broadcastIntent);

            } else {

                broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is replaced before the broadcast goes out, so a receiver
                // calling getCurrentPlaylist sees the new one.
                currentPlaylist = playlist;
                broadcastIntent.putExtra(EXTRA_FILENAME, FILENAME);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);

            }

        } else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Expansion works on the playlist left by an earlier LOAD or setCurrentPlaylist; with
            // none, it fails as ERROR_EXPANDING and the broadcast carries no name or id.
            Playlist incompletePlaylist = currentPlaylist;

            final String PLAYLIST_ID;
            final int FILES_RES_ID;
            final int TITLES_RES_ID;
            final int DESCRIPTIONS_RES_ID;
            final int TRACK_TYPES_RES_ID;
            final boolean SAVE_AFTER_EXPANDING;
            final String FILENAME;

            if (incompletePlaylist == null) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;

            } else {

                // All four resource ids must be supplied, because each one is passed to
                // getStringArray below.
                FILES_RES_ID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                TITLES_RES_ID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                DESCRIPTIONS_RES_ID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                TRACK_TYPES_RES_ID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                FILENAME = intent.getStringExtra(EXTRA_FILENAME);
                PLAYLIST_ID = incompletePlaylist.id;
                // A null FILENAME passes this test, so the flag can be true; savePlaylist then
                // rejects the null name and reports ERROR_SAVING.
                SAVE_AFTER_EXPANDING = !"".equals(FILENAME)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            }

            Playlist expandedPlaylist = null;

            // A cancel that arrived while this job was queued stops it before any resources are
            // read.
            if (cancelled) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, incompletePlaylist.id);
                return;

            } else if (incompletePlaylist != null) {

                Resources res = getResources();
                if (res != null) {

                    // Stored in the field rather than in a local, so onStartCommand and onDestroy
                    // can cancel it while addTracks or build runs.
                    builder = new Playlist.PlaylistBuilder(incompletePlaylist.id, incompletePlaylist.title);
                    if (builder != null) {

                        String[] files = res.getStringArray(FILES_RES_ID);
                        String[] titles = res.getStringArray(TITLES_RES_ID);
                        String[] descriptions = res.getStringArray(DESCRIPTIONS_RES_ID);
                        String[] trackTypes = res.getStringArray(TRACK_TYPES_RES_ID);

                        Playlist.PlaylistBuilder playlistBuilder = builder;
                        // Metadata is carried over from the incomplete playlist; only the tracks
                        // come from the resource arrays.
                        playlistBuilder.author = incompletePlaylist.author;
                        playlistBuilder.description = incompletePlaylist.description;
                        playlistBuilder.imageUrl = incompletePlaylist.imageUrl;
                        playlistBuilder.link = incompletePlaylist.link;
                        expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();

                    }

                }

            }

            // Checked before the null test, so a build stopped by a cancel reports
            // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
            if ((builder != null) && (builder.isCancelled())) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, PLAYLIST_ID);
                return;

            }

            if (expandedPlaylist == null) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, PLAYLIST_ID);
                return;

            }

            setStatus(PlaylistStatus.EXPANDED);

            // AudioService hears about the new playlist before the broadcast and before
            // currentPlaylist is replaced.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(broadcastIntent);

            // Saving runs in the same job after the EXPANDED broadcast, so receivers see EXPANDED
            // first and then either SAVED or an ERROR with ERROR_SAVING.
            if (SAVE_AFTER_EXPANDING) {

                savePlaylist(expandedPlaylist, FILENAME);

            }

        } else if (ACTION_SAVE.equals(action)) {

            // SAVING is set here and again inside savePlaylist. With no current playlist, or with
            // a null or empty name, the job ends as ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

        } else if (ACTION_CANCEL.equals(action)) {

            // HINT: handled by onStartCommand()

        }

    }

    /**
     * Reads the file through a new store and accepts it only if its timestamp is within
     * MAX_AGE_MILLISECS of the time taken just before loading. A failed store sets ERROR_LOADING;
     * a cancelled store returns null and leaves status as it is.
     */
    private Playlist loadPlaylist(final String FILENAME, final long MAX_AGE_MILLISECS) {

        Playlist playlist = null;

        store = new Playlist.PlaylistStore();
        if (store != null) {

            try {

                // now is taken before load, so the time spent reading does not count toward the
                // age.
                final long now = System.currentTimeMillis();
                store.load(this, FILENAME);

                if (store.isCancelled() || store.hasFailed()) {

                    playlist = null;
                    if (store.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }

                } else {

                    // Example with the 86400000 default: a timestamp 2 hours old gives an age of
                    // 7200000, within the limit, so FRESH; one 25 hours old gives 90000000, so
                    // STALE. A timestamp later than now gives a negative age, which is STALE
                    // unless the limit is 0 or less.
                    final long age = now - store.timestamp;
                    if ((MAX_AGE_MILLISECS <= 0L) || ((age >= 0L) && (age <= MAX_AGE_MILLISECS))) {

                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);

                    } else {

                        setStatus(PlaylistStatus.STALE);

                    }

                }

            } catch (FileNotFoundException fe) {

                // A missing file gets its own NOT_FOUND status. This catch must stay ahead of
                // IOException, which FileNotFoundException extends.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {

                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);

            }

        }

        return playlist;

    }

    /**
     * Writes the playlist through a new store built from it. A null playlist or a null or empty
     * name skips the write; that, or an IOException, ends as ERROR_SAVING with an ERROR broadcast
     * carrying the name.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean error;

        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {

            setStatus(PlaylistStatus.SAVING);
            // Assigning the field lets onDestroy see isSaving on this store.
            store = new Playlist.PlaylistStore(playlist);
            if (store == null) return;
            try {

                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // SAVED is recorded before the broadcast, so a receiver calling getStatus already
                // reads it.
                broadcastSaved(filename);
                error = false;

            } catch (IOException e) {

                e.printStackTrace();
                error = true;

            }

        } else {

            error = true;

        }

        if (error) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        }

    }

    /**
     * The field is used in broadcasts and the prefs copy is for getStatus. commit() is
     * synchronous, so the value is readable once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPreference(PLAYLIST_MANAGER_PREFS_STATUS, status);
    }

    private void writeStatusPreference(final String KEY, final PlaylistStatus STATUS) {

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;

        // Stored as the enum name so that getStatus can turn it back with valueOf.
        editor.putString(KEY, STATUS.name());
        editor.commit();

    }

    /**
     * Reads the stored name back with valueOf. Before any job has written a status, or when prefs
     * are unavailable, the answer is UNKNOWN. It needs only a ContextWrapper, not this service, so
     * any component can call it.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        // create a default value
        PlaylistStatus value = PlaylistStatus.UNKNOWN;

        // get prefs, get the value, return it
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PLAYLIST_MANAGER_PREFS_STATUS)) {
            value = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return value;

    }

    /**
     * Each of these helpers reads prefs afresh, so two calls can see different states while a job
     * runs.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds an explicit LOAD intent aimed at this service; the caller must still start it.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1580909098_0412537aeb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Carries only the file name, not the playlist id.
     */
    private void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * One ERROR action serves every failure, and receivers tell the failures apart by
     * EXTRA_STATUS, which is read from the status field, so setStatus must run before this call.
     * The name and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);

    }

    /**
     * Receivers can append "broadcast." and a name such as PLAYLIST_LOADED to this prefix to match
     * the actions sent here.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
