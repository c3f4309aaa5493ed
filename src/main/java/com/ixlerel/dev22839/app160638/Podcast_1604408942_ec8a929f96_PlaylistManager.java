/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action and reporting each outcome through local broadcasts. A load
 * reads a stored playlist through Playlist.PlaylistStore, rejects it when it is older than the
 * allowed age, and publishes it as the static current playlist. An expand takes that current
 * playlist, adds tracks from four string-array resources through Playlist.PlaylistBuilder,
 * replaces the current playlist and can then save it, so a load or some other setCurrentPlaylist
 * call must come first. Each status change goes both to the volatile status field and to
 * SharedPreferences, which lets other components query progress through the static readStatus
 * helpers. A cancel intent is acted on in onStartCommand on the main thread, and the worker checks
 * the flags it sets after each long step.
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

public class Podcast_1604408942_ec8a929f96_PlaylistManager extends IntentService {

    /**
     * Actions dispatched by onHandleIntent; ACTION_CANCEL is instead acted on in onStartCommand,
     * so it does not wait behind queued work.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.action.EXPAND";

    /**
     * Extra keys shared by request intents and result broadcasts; they use a different prefix from
     * the action and broadcast names, so getActionPrefix does not match them.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Result actions sent through broadcastManager: LOADED and EXPANDED carry the playlist id,
     * while NOT_LOADED and ERROR carry the status name in EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR_BROADCAST = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.ERROR";

    /**
     * SharedPreferences file holding the last status under the key STATUS, written by
     * persistStatus and read by readStatus.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager";

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The store and builder for the request in progress are replaced on each load, save or expand,
     * and are kept in fields so cancel and onDestroy can reach them from the main thread.
     */
    private volatile Playlist.PlaylistStore playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Set by a cancel intent and not reset anywhere in this class, so for the rest of this
     * instance later loads and expands end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Obtained in onCreate; results sent through it reach only receivers registered in this app's
     * process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives the service instance; it holds the last loaded or expanded playlist
     * and is the input for both expand and save.
     */
    private static Playlist currentPlaylist = null;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Podcast_1604408942_ec8a929f96_PlaylistManager() {
        super("Podcast_1604408942_ec8a929f96_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless the status is SAVING, a store that is still loading or saving is marked
        // STALE_STATUS.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isLoading() || playlistLoader.isSaving()) {
                playlistLoader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
            }
        }
        // A builder still running or pending is cancelled; onHandleIntent checks isCancelled after
        // build and reports CANCELLED_EXPANDING.
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so a cancel takes effect while the worker may be blocked
        // in a load or build; the intent is still handed to super and queued, and onHandleIntent
        // matches no branch for its action.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf() without a start id stops the service even if intents are still
                // queued, and onDestroy then runs.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the maximum age is 86400000 ms (24 hours); createLoadIntent
                // passes 0, which loadPlaylist treats as no age limit.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); //default: 24 hrs
                // A missing or empty filename fails before any store is created; when the filename
                // was null, the error broadcast carries no filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after the load returns because a cancel arrives on the
                // main thread while the load runs; an expander left from an earlier expand also
                // counts.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist becomes current before the broadcast, so a receiver
                        // handling PLAYLIST_LOADED can read it through getCurrentPlaylist.
                        Podcast_1604408942_ec8a929f96_PlaylistManager.setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    return;
                } else {
                    // EXTRA_STATUS tells receivers why nothing loaded: NOT_FOUND, STALE or
                    // ERROR_LOADING.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the static current playlist; without one, it ends below as
                // ERROR_EXPANDING with an error broadcast that carries neither filename nor id.
                final Playlist unexpandedPlaylist = Podcast_1604408942_ec8a929f96_PlaylistManager.getCurrentPlaylist();
                if (unexpandedPlaylist != null) {
                    final String unexpandedPlaylistId = unexpandedPlaylist.id;
                    final int filesResId;
                    final int titlesResId;
                    final int descriptionsResId;
                    final int trackTypesResId;
                    // Each resource id defaults to 0 when its extra is absent, and getStringArray
                    // throws Resources.NotFoundException for an id that names no array.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist expandedPlaylist;
                    // A cancel received before this point skips building and reports
                    // CANCELLED_EXPANDING with the unexpanded playlist's id.
                    if (!cancelled) {
                        if (unexpandedPlaylist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // The builder is stored in the field before building so that a
                                // cancel or onDestroy on the main thread can stop it midway.
                                playlistExpander = new Playlist.PlaylistBuilder(unexpandedPlaylist.id, unexpandedPlaylist.title);
                                if (playlistExpander == null) {
                                    expandedPlaylist = null;
                                } else {
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // Author, image, description and link are copied from the
                                    // unexpanded playlist, while id and title go through the
                                    // constructor.
                                    playlistExpander.author = unexpandedPlaylist.author;
                                    playlistExpander.imageUrl = unexpandedPlaylist.imageUrl;
                                    playlistExpander.description = unexpandedPlaylist.description;
                                    playlistExpander.link = unexpandedPlaylist.link;
                                    expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    }
                    // Checked after build because a cancel may arrive while addTracks or build is
                    // running.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before broadcasting,
                            // so a later ACTION_SAVE writes the expanded version.
                            Podcast_1604408942_ec8a929f96_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers learn of the
                        // expansion first, and savePlaylist then sends its own SAVED or error
                        // broadcast.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; if none is set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            }
        }
    }

    /**
     * Returns the stored playlist or null and leaves the reason in status as NOT_FOUND,
     * ERROR_LOADING or STALE; a cancelled store returns null with status still LOADING, and the
     * caller turns that into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        playlistLoader = new Playlist.PlaylistStore();
        if (playlistLoader != null) {
            try {
                // The time is taken before load so the time the load takes does not add to the
                // computed age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    if (playlistLoader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example: with a max age of 86400000 and a timestamp 90000000 ms before now, the
                // result is STALE; a negative age, meaning a timestamp after now, is stale too,
                // and a max age of 0 or below skips the check.
                final long age = now - playlistLoader.timestamp;
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                final Playlist playlist = playlistLoader.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before the caller publishes the playlist as current.
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, fails as ERROR_SAVING with an error
        // broadcast before any store is made.
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The new store replaces playlistLoader, so a cancel received during the write marks this
        // store STALE_STATUS.
        playlistLoader = new Playlist.PlaylistStore(playlist);
        if (playlistLoader == null) {
            return;
        }
        // Only IOException is caught; SAVED and its broadcast follow only a save that returned
        // normally.
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory status and the stored copy in step; in this class, status is assigned
     * only here and in its initializer.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs == null) { return; }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) { return; }
        editor.putString(key, status.name());
        // commit() blocks until the write finishes, and here it runs on the worker thread because
        // setStatus is reached only from onHandleIntent.
        editor.commit();
    }

    /**
     * Returns UNKNOWN when nothing was stored; the stored string goes back through valueOf, which
     * throws IllegalArgumentException if it names no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs == null) { return status; }
        if (prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These checks read the persisted status, so they can answer from any component that holds a
     * context, even when no service instance is running.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = Podcast_1604408942_ec8a929f96_PlaylistManager.readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = Podcast_1604408942_ec8a929f96_PlaylistManager.readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = Podcast_1604408942_ec8a929f96_PlaylistManager.readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds an explicit ACTION_LOAD intent for startService, with no expand or save extras.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent i = new Intent(
                Podcast_1604408942_ec8a929f96_PlaylistManager.ACTION_LOAD,
                null,
                context,
                Podcast_1604408942_ec8a929f96_PlaylistManager.class
        );
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); //load regardless of age
        return i;
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name so receivers can tell which stage failed or was cancelled;
     * filename and id are added only when not null, so receivers must allow for either to be
     * missing.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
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

    /**
     * Every ACTION_ and BROADCAST_ string in this class starts with this text, so callers can
     * match those actions by prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.";
    }
}
