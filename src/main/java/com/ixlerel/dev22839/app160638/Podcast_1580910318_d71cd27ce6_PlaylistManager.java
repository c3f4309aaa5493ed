/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeping the working playlist in a static field that the static getter and setter also expose. A
 * LOAD reads a stored playlist through Playlist.PlaylistStore and, if it is fresh, makes it
 * current. An EXPAND builds a new playlist from four string-array resources plus the current
 * playlist's metadata, makes that current and can then save it, while a SAVE writes the current
 * playlist to a file. Every status change is written to private SharedPreferences so the static
 * readStatus helpers can report progress to other components, and results go out as local
 * broadcasts carrying the status, file name or playlist id. A CANCEL intent is handled on the main
 * thread in onStartCommand, which flags the worker and cancels its loader or builder.
 */
package com.ixlerel.dev22839.app160638;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1580910318_d71cd27ce6_PlaylistManager extends IntentService {

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Last status set by updateStatus; volatile because onDestroy reads it on the main thread
     * while onHandleIntent writes it on the worker thread. broadcastError copies it into the
     * STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The builder and store of the latest request; they are replaced per request and cancelled or
     * marked STALE_STATUS from the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile Playlist.PlaylistStore playlistLoader;
    /**
     * Set only by a CANCEL intent and never cleared, so once it is set, every later LOAD and
     * EXPAND handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Shared across service instances and with callers through the static accessors; LOAD sets it
     * on success, EXPAND reads it as input and replaces it with the result, and SAVE writes it
     * out.
     */
    private static Playlist currentPlaylist;

    public Podcast_1580910318_d71cd27ce6_PlaylistManager() {
        super("Podcast_1580910318_d71cd27ce6_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so that every broadcast helper can use it; local broadcasts stay inside
        // this app's process.
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A store still loading or saving is marked STALE_STATUS when the service is destroyed,
        // except while the status is SAVING, so a save in progress is not marked.
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isLoading() || this.playlistLoader.isSaving())) {
            this.playlistLoader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
        }
        // A builder still running or pending is cancelled before the service is torn down.
        if (this.playlistExpander != null && (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is acted on here, on the main thread, because onHandleIntent takes intents one by
        // one and would reach it only after the running request finished. The intent still goes to
        // super below and is queued, but onHandleIntent matches no action for it.
        if (intent != null && "com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
            }
            if (this.playlistExpander != null)
                this.playlistExpander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME");
                // The default maximum age of 86400000 ms is 24 hours; createLoadIntent passes 0
                // instead, which turns off the age check in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty name is reported as ERROR_LOADING; updateStatus runs first
                // because broadcastError copies the current status into its STATUS extra.
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                    // Checked after loadPlaylist returns, so a CANCEL that arrived during the load
                    // wins even if a playlist came back; the builder check also catches a
                    // cancelled builder left by an earlier expansion.
                    if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) || this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent notification = new Intent();
                            notification.setAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            notification.addCategory(Intent.CATEGORY_DEFAULT);
                            notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", playlistFilename);
                            // The playlist becomes current before the broadcast, so receivers that
                            // call getCurrentPlaylist get it.
                            setCurrentPlaylist(playlist);
                            notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(notification);
                        }
                    } else {
                        Intent notification = new Intent();
                        notification.setAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notification.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS carries whatever loadPlaylist set, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS", status.name());
                        notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", playlistFilename);
                        this.broadcastManager.sendBroadcast(notification);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on the in-memory current playlist; with none, it ends in the
                // ERROR_EXPANDING branch below with no file name or id.
                Playlist inPlaylist = currentPlaylist;
                if (inPlaylist != null) {
                    String playlistId = inPlaylist.id;
                    Playlist outPlaylist = null;
                    // Resources.getStringArray throws Resources.NotFoundException for an id it
                    // cannot resolve, so the caller must supply all four array ids; 0 is only the
                    // fallback when an extra is missing.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String outputPlaylistFilename = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a name that is not empty; for a null name the
                    // expression is still true when the flag is set, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(outputPlaylistFilename)) && intent.getBooleanExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL already received stops the request before any resources are read.
                    if (this.cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inPlaylist.id);
                        return;
                    } else {
                        if (inPlaylist != null && inPlaylist != null) {
                            Resources res = this.getResources();
                            if (res != null) {
                                outPlaylist = null;
                                // A new builder per request, seeded with the input's id and title;
                                // keeping it in the field lets CANCEL and onDestroy reach it while
                                // addTracks runs.
                                this.playlistExpander = new Playlist.PlaylistBuilder(inPlaylist.id, inPlaylist.title);
                                if (this.playlistExpander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] types = res.getStringArray(typesResId);
                                    // The builder gets inPlaylist's description, image, author and
                                    // link before addTracks receives the resource arrays.
                                    this.playlistExpander.link = inPlaylist.link;
                                    this.playlistExpander.author = inPlaylist.author;
                                    this.playlistExpander.description = inPlaylist.description;
                                    this.playlistExpander.imageUrl = inPlaylist.imageUrl;
                                    outPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, types).build();
                                }
                            }
                        }
                    }
                    // Cancellation is tested before the result, so a builder cancelled mid-run
                    // reports CANCELLED_EXPANDING even if build returned a playlist.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (outPlaylist != null) {
                        // EXPANDED is stored before AudioService and the receivers hear of the
                        // result.
                        updateStatus(PlaylistStatus.EXPANDED);
                        // update AudioService with outPlaylist
                        AudioService.onPlaylistExpanded(outPlaylist);

                        if (outPlaylist != null) {
                            Intent notification = new Intent();
                            notification.setAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            notification.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the current playlist means a later SAVE or EXPAND works on
                            // the expanded tracks.
                            currentPlaylist = outPlaylist;
                            notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID", outPlaylist.id);
                            this.broadcastManager.sendBroadcast(notification);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(outPlaylist, outputPlaylistFilename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.action.SAVE".equals(action)) {
                // save current expanded playlist to file
                updateStatus(PlaylistStatus.SAVING);

                // expect that we already have a current in-memory playlist
                Playlist playlist = currentPlaylist;
                // savePlaylist handles a missing current playlist or file name by reporting
                // ERROR_SAVING.
                String playlistFilename = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, playlistFilename);
            }
        }
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. Only a cancel
     * leaves the status at LOADING; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistStore();
        if (this.playlistLoader != null) {
            try {
                // Taken before load, so the time spent reading the file does not add to the age.
                long nowMillis = System.currentTimeMillis();
                this.playlistLoader.load(this, playlistFilename);
                if (this.playlistLoader != null && !this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
                    long ageMillis = nowMillis - playlistLoader.timestamp;
                    // A maximum of 0 or less skips the check. Example: with a maximum of 86400000
                    // and a timestamp 90000000 ms old the result is STALE; a timestamp in the
                    // future gives a negative age, which is also STALE.
                    boolean isTooOld = (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis));
                    if (isTooOld) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh store is converted, and AudioService learns of the playlist
                        // here, before onHandleIntent broadcasts PLAYLIST_LOADED.
                        playlist = this.playlistLoader.toPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // update AudioService with the new playlist
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (this.playlistLoader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e1) {
                e1.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist through a new PlaylistStore and reports either SAVED with PLAYLIST_SAVED
     * or ERROR_SAVING with ERROR. A null playlist or a null or empty file name fails before
     * anything is written.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saveOk = false;
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        updateStatus(PlaylistStatus.SAVING);
        // Kept in the shared field so onDestroy can see it; because the status is SAVING,
        // onDestroy leaves this store unmarked.
        playlistLoader = new Playlist.PlaylistStore(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            // Set only after the broadcast, so an IOException from save skips SAVED and falls
            // through to the error report below.
            saveOk = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!saveOk) {
            // report error to the listeners
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change is also persisted, so components calling readStatus see the latest value
     * without a reference to this service.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatusToPrefs("STATUS", this.status);
    }

    private void saveStatusToPrefs(String key, PlaylistStatus value) {
        // The same file name must be used in readStatus.
        final SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the caller goes
                // on to broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when the key was never written. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            currentStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Max age 0 disables the staleness check in loadPlaylist, so any readable stored playlist is
     * accepted.
     */
    static Intent createLoadIntent(final Context context, final String playlistFilename) {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.action.LOAD", null, context, Podcast_1580910318_d71cd27ce6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", playlistFilename);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 0);
        return intent;
    }

    private void broadcastSaved(String savedFilename) {
        Intent notification = new Intent();
        notification.setAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_SAVED");
        notification.addCategory(Intent.CATEGORY_DEFAULT);
        notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", savedFilename);
        this.broadcastManager.sendBroadcast(notification);
    }

    /**
     * The STATUS extra comes from the status field, so callers set the matching status first; file
     * name and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent notification = new Intent();
        notification.setAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.ERROR");
        notification.addCategory(Intent.CATEGORY_DEFAULT);
        notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            notification.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(notification);
    }

    /**
     * Every action and broadcast string in this class starts with this prefix; the extra keys do
     * not.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.";
    }
}
