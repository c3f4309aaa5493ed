/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * stored playlist and checks its age, EXPAND rebuilds the current playlist from four string-array
 * resources, and SAVE writes the current playlist to a file. Each step records a PlaylistStatus
 * both in a volatile field and in shared preferences, so other components can poll it through
 * getStatus and its helpers, and then reports the outcome as a local broadcast carrying the
 * filename, playlist id or status name. A loaded or expanded playlist is published through the
 * static currentPlaylist, which EXPAND and SAVE read, so both report an error unless a LOAD or
 * EXPAND published one first. A CANCEL intent is caught in onStartCommand on the main thread,
 * where it sets a flag, cancels any store or builder in flight and stops the service.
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
 * <p/>
 * An {@link IntentService} that loads, expands and saves
 * a {@link Playlist}. <br>
 * <br>
 * Intents passed into {@link #onHandleIntent(Intent)} must specify an action.
 * Progress is reported through local broadcasts and a status kept in shared
 * preferences.
 */
public class Podcast_1580909728_08fc9bbad0_PlaylistManager extends IntentService
{
    /**
     * Common start of every action, broadcast and the preferences file name; with TAG appended,
     * LOAD becomes ACTION_BIGPREFIX + "PlaylistManager.action.LOAD".
     */
    public static final String ACTION_BIGPREFIX = "com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.";

    public static final String TAG = "PlaylistManager";

    // Actions for intents
    public static final String ACTION_LOAD = ACTION_BIGPREFIX + TAG + ".action.LOAD";
    public static final String ACTION_SAVE = ACTION_BIGPREFIX + TAG + ".action.SAVE";
    public static final String ACTION_EXPAND = ACTION_BIGPREFIX + TAG + ".action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_BIGPREFIX + TAG + ".action.CANCEL";

    // Broadcasts
    public static final String BROADCAST_LOADED = ACTION_BIGPREFIX + TAG + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_NOT_LOADED = ACTION_BIGPREFIX + TAG + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_EXPANDED = ACTION_BIGPREFIX + TAG + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_SAVED = ACTION_BIGPREFIX + TAG + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_BIGPREFIX + TAG + ".broadcast.ERROR";

    // Shared preferences
    public static final String SHARED_PREFS_NAME = ACTION_BIGPREFIX + TAG;
    /**
     * Holds PlaylistStatus.name(); getStatus turns it back with valueOf, so renaming an enum
     * constant breaks values already stored.
     */
    public static final String SHARED_PREFS_KEY_STATUS = "STATUS";

    // Extra key for intent
    public static final String EXTRA_FILENAME =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME";

    /**
     * Long extra for LOAD: a stored playlist older than this many milliseconds is stale; absent
     * means one day, and zero or negative skips the age test.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Int ids of string-array resources read by EXPAND; the files, titles, descriptions and
     * track-type arrays are handed together to addTracks.
     */
    public static final String EXTRA_FILES_RESID =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RESID =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RESID =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RESID =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_PLAYLIST_ID =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Boolean extra read by EXPAND; when set and the filename is not empty, the expanded playlist
     * is passed to savePlaylist with EXTRA_FILENAME.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Carries PlaylistStatus.name() in NOT_LOADED and ERROR broadcasts; it is read after
     * setStatus, so it names the outcome being reported.
     */
    public static final String EXTRA_STATUS =
        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS";

    private LocalBroadcastManager broadcaster = null;

    /**
     * Written in onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile.
     */
    private volatile boolean cancelled = false;

    /**
     * Last value given to setStatus; onDestroy reads it to leave a store alone during SAVING, and
     * broadcasts copy its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Store of the current load or save, replaced by each loadPlaylist or savePlaylist call so
     * CANCEL and onDestroy can reach the one in flight.
     */
    private volatile Playlist.PlaylistStore store = null;

    /**
     * Builder of the current EXPAND, kept so CANCEL or onDestroy can cancel it and onHandleIntent
     * can ask afterwards whether it was cancelled.
     */
    private volatile Playlist.PlaylistBuilder expander = null;

    // Playlist last loaded or expanded by this service, shared with its clients.
    private static Playlist currentPlaylist = null;

    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public Podcast_1580909728_08fc9bbad0_PlaylistManager()
    {
        super("Podcast_1580909728_08fc9bbad0_PlaylistManager");
    }

    @Override
    public void
    onCreate()
    {
        super.onCreate();
        // Broadcasts go through LocalBroadcastManager, so only receivers in this app's process get
        // them; it has to be set here before any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void
    onDestroy()
    {
        // Unless the status is SAVING, a store still loading or saving when the service dies is
        // marked STALE_STATUS.
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isLoading() || store.isSaving()))
            store.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int
    onStartCommand(Intent intent, int flags, int startId)
    {
        // CANCEL is acted on here, on the main thread, because the worker thread is busy with the
        // running intent and would reach CANCEL only after everything queued before it.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()) == true))
        { // Do not process queued intents
            cancelled = true;
            if (store != null)
                store.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
            if (expander != null)
                expander.cancel();
            // The CANCEL intent is still passed to super below, but it matches no branch in
            // onHandleIntent, so it does nothing there.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a worker thread that runs
     * independently from other application logic. So, if this code takes a long time, it will hold up
     * other requests to the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself, so you should not call
     * {@link #stopSelf}.
     * 
     * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void
    onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action) == true)
            {
                // Status is set first so pollers see LOADING while the file is read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default age limit is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
                long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                if ((filename != null) && ("".equals(filename) == false))
                {
                    Playlist p = loadPlaylist(filename, max_age);
                    // Cancellation is checked after the load returns, through the flag, the store
                    // or a builder left from an EXPAND, and it wins over any result: even a loaded
                    // playlist is not broadcast or published.
                    if (cancelled || ((store != null) && store.isCancelled()) ||
                        ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null); // playlistId
                        return;
                    }
                    // A null result covers stale, missing and failed loads; broadcastNotLoaded
                    // tells them apart through the status name.
                    if (p != null)
                    {
                        broadcastLoaded(p, filename);
                    }
                    else
                    {
                        broadcastNotLoaded(filename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null); // playlistId
                    return;
                }
            }
            else if (ACTION_EXPAND.equals(action) == true)
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local so the whole expansion works on one playlist even if the
                // static is replaced meanwhile.
                Playlist current = currentPlaylist;
                if (current == null)
                { // Nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Read intent
                Playlist p;
                String playlistId = current.id;
                // The four array ids come from the intent, while the id, title and other settings
                // come from the current playlist.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RESID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // "".equals(null) is false, so a missing filename still lets this be true;
                // savePlaylist then turns down the null name and reports ERROR_SAVING.
                boolean saveAfterExpanding = (("".equals(filename) == false) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) == true));

                // Only the flag is checked here; a CANCEL that arrives during the build is seen
                // through expander.isCancelled below.
                if (cancelled)
                {
                    p = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                }
                else
                { // Expand playlist from resources
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        // The builder goes into the field before building so a CANCEL or onDestroy
                        // on the main thread can cancel it while addTracks runs.
                        expander = new Playlist.PlaylistBuilder(current.id, current.title);
                        if (expander != null)
                        {
                            String[] filenames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Carry the current playlist's settings over to the builder
                            expander.description = current.description;
                            expander.imageUrl = current.imageUrl;
                            expander.author = current.author;
                            expander.link = current.link;
                            p = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                        }
                        else
                            p = null;
                    }
                    else
                        p = null;
                }

                // A cancelled build wins even if build returned a playlist, so nothing is
                // published or saved.
                if ((expander != null) && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else if (p != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService hears of the playlist first; broadcastExpanded then publishes p
                    // as currentPlaylist before sending, so receivers calling getCurrentPlaylist
                    // get the expanded one.
                    AudioService.onPlaylistExpanded(p);

                    // Alert interested listners immediately
                    broadcastExpanded(p);
                    // Saving runs after EXPANDED is sent, so listeners get a second broadcast,
                    // SAVED or ERROR, and the status moves on from EXPANDED.
                    if (saveAfterExpanding == true)
                        savePlaylist(p, filename);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action) == true)
            { // Only save current playlist
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // SAVE never takes a playlist from the intent; with no current playlist,
                // savePlaylist reports ERROR_SAVING.
                Playlist p = currentPlaylist;
                savePlaylist(p, filename);
            }
        }
    }

    /**
     * Returns the stored playlist only when it loaded and is fresh, otherwise null, leaving the
     * reason in status, for example STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist
    loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist p = null;
        store = new Playlist.PlaylistStore();
        if (store != null)
        {
            try
            {
                // The clock is read before load, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();

                // Open stored playlist
                store.load(this, filename);

                // Check if stored playlist loaded and valid given max age
                if ((store.isCancelled() == false) && (store.hasFailed() == false))
                {
                    long age = now - store.timestamp;
                    // Example: a max age of 3,600,000 ms and a timestamp saved two hours ago give
                    // an age of 7,200,000, over the limit, so STALE; a timestamp in the future
                    // gives a negative age and is stale too.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis)))
                    { // Storage exists, but playlist is stale
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    { // Load playlist
                        p = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told here, before onHandleIntent checks for cancellation
                        // or sends BROADCAST_LOADED.
                        AudioService.onPlaylistLoaded(p);
                    }
                }
                else if (store.hasFailed() == true)
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe)
            {
                // A missing file is reported as NOT_FOUND, kept apart from other IOExceptions by
                // catching this subclass first.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    /**
     * Writes p to filename through a new PlaylistStore and sends SAVED on success; a null
     * playlist, a null or empty filename or an IOException all end in ERROR_SAVING and an ERROR
     * broadcast carrying the filename.
     */
    private void
    savePlaylist(Playlist p, String filename)
    {
        if ((p != null) && (filename != null) && ("".equals(filename) == false))
        {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the field so CANCEL and onDestroy reach this save.
            store = new Playlist.PlaylistStore(p);
            if (store == null)
                return;
            try
            {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }

        // Any error condition reaches this code
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null); // playlistId
    }

    /**
     * Updates memory and preferences together: the field feeds broadcasts and onDestroy, the
     * preference feeds getStatus in other components.
     */
    private void
    setStatus(PlaylistStatus status)
    {
        this.status = status;
        persistStatus(SHARED_PREFS_KEY_STATUS, status);
    }

    private void
    persistStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows setStatus goes out.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status stored by persistStatus through any context, so callers need no reference
     * to the running service; UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus
    getStatus(ContextWrapper context)
    {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(SHARED_PREFS_KEY_STATUS) == true)
            {
                String statusName = prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                s = PlaylistStatus.valueOf(statusName);
            }
        }
        return s;
    }

    static boolean
    isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean
    isLoadingOrExpanding(ContextWrapper context)
    {
        boolean busy = false;
        PlaylistStatus status = getStatus(context);
        // Busy means LOADING or EXPANDING, while isSavingOrExpanding means SAVING or EXPANDING.
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
            busy = true;
        return busy;
    }

    static boolean
    isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Builds a LOAD intent for this service; with max age 0, loadPlaylist returns any readable
     * stored copy whatever its timestamp, while a missing file still ends as NOT_FOUND.
     */
    static Intent
    createLoadIntent(Context context, String filename)
    {
        Intent i = new Intent(ACTION_LOAD, null, context, Podcast_1580909728_08fc9bbad0_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // disable stale check
        return i;
    }

    /**
     * Publishes p as currentPlaylist before sending, so a receiver of BROADCAST_LOADED can fetch
     * it with getCurrentPlaylist; the intent carries only the filename and playlist id.
     */
    private void
    broadcastLoaded(Playlist p, String filename)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (p != null)
            setCurrentPlaylist(p);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_PLAYLIST_ID, p.id);
        broadcaster.sendBroadcast(i);
    }

    /**
     * Sent for stale, missing or failed loads; receivers tell them apart by the EXTRA_STATUS name.
     */
    private void
    broadcastNotLoaded(String filename)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    private void
    broadcastSaved(String filename)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    /**
     * Publishes p as currentPlaylist before sending; the intent carries only EXTRA_PLAYLIST_ID.
     */
    private void
    broadcastExpanded(Playlist p)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_EXPANDED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (p != null)
            setCurrentPlaylist(p);
        i.putExtra(EXTRA_PLAYLIST_ID, p.id);
        broadcaster.sendBroadcast(i);
    }

    /**
     * Shared by every failure and cancellation path; the status extra is always present, while
     * filename and playlist id are added only when known, so receivers must allow either to be
     * absent.
     */
    private void
    broadcastError(String filename, String playlistId)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            i.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(i);
    }

    // Prefix shared by the actions and broadcasts of this service
    public static String
    getActionPrefix()
    {
        return ACTION_BIGPREFIX + TAG + ".";
    }

}
