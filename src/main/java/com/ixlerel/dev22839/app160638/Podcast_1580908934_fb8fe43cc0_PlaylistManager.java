/*
 * Runs playlist loading, expanding and saving on an IntentService worker thread, one request at a
 * time, and keeps the active playlist in a static field shared across the process. LOAD reads a
 * stored playlist and accepts it only if it is not older than a maximum age. EXPAND rebuilds the
 * current playlist from four string-array resources and can save it afterwards. SAVE writes the
 * current playlist to a file. Each step records a status in a field and in shared preferences, so
 * static helpers can report progress to other components. Results go out as local broadcasts, and
 * CANCEL acts at once on the main thread.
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

public class Podcast_1580908934_fb8fe43cc0_PlaylistManager extends IntentService
{
    /**
     * Shared by every instance in the process. It is replaced only after a successful LOAD or
     * EXPAND, and both EXPAND and SAVE read it.
     */
    private static Playlist                                   currentPlaylist;
    /**
     * Starts as UNKNOWN on each new instance. setStatus mirrors it into preferences, and
     * broadcastError copies its name into the STATUS extra.
     */
    private volatile PlaylistStatus                           status = PlaylistStatus.UNKNOWN;
    /**
     * The store for the latest load or save. It is volatile because onDestroy and onStartCommand
     * read it on the main thread while the worker replaces it.
     */
    private volatile Playlist.PlaylistStore                   loader;
    /**
     * The builder for the latest EXPAND. The main thread reads it to cancel a build in progress.
     */
    private volatile Playlist.PlaylistBuilder                 expander;
    /**
     * Set by a CANCEL intent and never reset here, so it stays set for the life of this service
     * instance.
     */
    private volatile boolean                                  cancelled;
    /**
     * Every broadcast goes through this manager, so results stay inside the app process.
     */
    private LocalBroadcastManager                             broadcastManager;
    
    public Podcast_1580908934_fb8fe43cc0_PlaylistManager()
    {
        // The name given to IntentService for its worker thread.
        super("Podcast_1580908934_fb8fe43cc0_PlaylistManager");
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created before any intent is handled, because every broadcast path dereferences it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
        // A store in the middle of loading or saving is marked STALE_STATUS, unless the status is
        // SAVING. In that case a running save is left to finish.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread while onHandleIntent may be busy on the worker,
        // so CANCEL is handled here to reach a load or build already running.
        if (intent != null && (getActionPrefix()
                + "action.CANCEL").equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
            if (expander != null)
                expander.cancel();
            // Requests shutdown, which leads to onDestroy running. The worker's current
            // onHandleIntent call still runs to its end and then sees the flags set above.
            stopSelf();
        }
        // Queues the intent for onHandleIntent, including CANCEL, which that method then ignores.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD")
                    .equals(action))
            {
                // Set before the extras are read, so status queries report LOADING for the whole
                // request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(
                        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME");
                // The default is one day in milliseconds. createLoadIntent passes 0, which
                // disables the age check in loadPlaylist.
                long maxAgeMilliseconds = intent.getLongExtra(
                        "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000);
                // A null or empty name fails without touching the store. The error broadcast then
                // has no FILENAME extra when the name is null.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename,
                            maxAgeMilliseconds);
                    // Any of the three cancel signals wins, even if a playlist was returned, and
                    // the outcome is reported as CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(getActionPrefix() + 
                                    "broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(
                                    "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
                                    filename);
                            broadcast.putExtra(
                                    "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        // The status was left by loadPlaylist as STALE, NOT_FOUND or
                        // ERROR_LOADING. A loader that failed without an exception also leaves
                        // ERROR_LOADING. Receivers tell these apart by the STATUS extra.
                        Intent broadcast = new Intent();
                        broadcast.setAction(getActionPrefix()
                                + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(
                                "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcast.putExtra(
                                "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
                                filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            }
            else if ((getActionPrefix()
                    + "action.EXPAND").equals(action))
            {
                // EXPAND works on the playlist that LOAD or an earlier EXPAND left in
                // currentPlaylist, and fails at once if there is none.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    String playlistId = oldPlaylist.id;
                    // Each of the four resource ids falls back to 0 when its extra is absent, so
                    // callers must supply all four for getStringArray to find real arrays.
                    int filesResId = intent
                            .getIntExtra(
                                    "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID",
                                    0);
                    int titlesResId = intent.getIntExtra(
                            "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int descsResId = intent.getIntExtra(
                            "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int typesResId = intent.getIntExtra(
                            "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    String filename = intent
                            .getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME");
                    // saveAfter needs the flag and a filename that is not "". A null filename
                    // still passes this test and then makes savePlaylist report ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename)
                            && intent.getBooleanExtra(
                                    "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);
                    Playlist playlist = null;
                    // A CANCEL that arrived before this request began stops it before any
                    // resources are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    }
                    else if (oldPlaylist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The new builder keeps the old id and title. Link, author,
                            // description and image URL are copied below, and the tracks come from
                            // four parallel arrays.
                            expander = new Playlist.PlaylistBuilder(oldPlaylist.id,
                                    oldPlaylist.title);
                            if (expander != null)
                            {
                                String[] files = resources
                                        .getStringArray(filesResId);
                                String[] titles = resources
                                        .getStringArray(titlesResId);
                                String[] descs = resources
                                        .getStringArray(descsResId);
                                String[] trackTypes = resources
                                        .getStringArray(typesResId);
                                Playlist.PlaylistBuilder builder = expander;
                                builder.link = oldPlaylist.link;
                                builder.author = oldPlaylist.author;
                                builder.description = oldPlaylist.description;
                                builder.imageUrl = oldPlaylist.imageUrl;
                                playlist = builder
                                        .addTracks(files, titles, descs, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Catches a cancel sent by onStartCommand or onDestroy while the build was
                    // running.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // AudioService is told before currentPlaylist is replaced and before the
                        // broadcast goes out.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(getActionPrefix() + 
                                    "broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(
                                    "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfter)
                            savePlaylist(playlist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if ((getActionPrefix()
                    + "action.SAVE").equals(action))
            {
                // Saves whatever currentPlaylist holds. If it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent
                        .getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ((getActionPrefix() + "action.CANCEL")
                    .equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns a playlist only when the load succeeds, is not cancelled and is fresh; otherwise it
     * returns null. Example with maxAge 86400000: a timestamp 25 hours old gives an age of
     * 90000000, so the status is STALE and the result is null. A timestamp in the future gives a
     * negative age and is also STALE. A maxAge of 0 accepts any age.
     */
    private Playlist loadPlaylist(String filename,
            long maxAgeMilliseconds)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistStore();
        if (loader != null)
        {
            try
            {
                // Taken before the load, so the time spent reading does not add to the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load is first recorded as ERROR_LOADING. onHandleIntent then checks
                // cancellation again and overrides it with CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed())
                {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else
                {
                    long age = now - loader.timestamp;
                    if (maxAgeMilliseconds > 0
                            && (age < 0 || age > maxAgeMilliseconds))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * On success it returns early after SAVED and a PLAYLIST_SAVED broadcast. A null playlist, a
     * null or empty filename, or an IOException all end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(
                filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replacing loader lets onDestroy see that a save is in progress.
            loader = new Playlist.PlaylistStore(playlist);
            if (loader == null)
                return;
            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * The field and the preference are updated together on each transition, so in-process callers
     * and getStatus agree.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatusPref("STATUS", status);
    }
    
    private void putStatusPref(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously, so a status read by getStatus after this returns
                // already sees the new value.
                editor.commit();
            }
        }
    }
    
    /**
     * Reads the persisted status, so it works without a running service instance. It returns
     * UNKNOWN when no status has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper
                .getSharedPreferences(
                        "com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null)
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(
                        prefs.getString("STATUS",
                                PlaylistStatus.UNKNOWN.name()));
        return status;
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * A LOAD intent built here has a max age of 0, so any stored playlist counts as fresh.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null,
                context, 
                Podcast_1580908934_fb8fe43cc0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
                filename);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS",
                0l);
        return intent;
    }
    
    private void broadcastSaved(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix()
                + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
                filename);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * The STATUS extra takes the current field, so callers set the status before calling. FILENAME
     * and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null)
            broadcast.putExtra(
                    "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
                    filename);
        if (playlistId != null)
            broadcast.putExtra(
                    "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * The common prefix for every action that is handled and every broadcast that is sent.
     */
    public static String getActionPrefix()
    {
        return "com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.";
    }
}
