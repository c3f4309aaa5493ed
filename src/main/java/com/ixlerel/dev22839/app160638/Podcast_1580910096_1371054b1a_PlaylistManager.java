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
 * Intent service that loads, expands and saves {@link Playlist}s on a worker thread and reports
 * the progress through local broadcasts and a status kept in shared preferences.
 */
public class Podcast_1580910096_1371054b1a_PlaylistManager extends IntentService {

    /**
     * {@link Playlist} actions
     */
    private static final String ACTION_LOAD = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".action.LOAD";
    private static final String ACTION_EXPAND = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".action.EXPAND";
    private static final String ACTION_SAVE = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".action.SAVE";
    private static final String ACTION_CANCEL = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".action.CANCEL";

    /**
     * Broadcast actions sent by this service
     */
    private static final String BROADCAST_PLAYLIST_LOADED = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager"
            + ".broadcast.ERROR";

    /**
     * Prefix shared by the actions and broadcasts of this service
     */
    private static final String ACTION_PREFIX = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager.";

    /**
     * Name of the shared preferences holding the {@link Playlist} status
     */
    private static final String PREFS_NAME = ""
            + "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a.PlaylistManager";

    /**
     * Key for shared preference {@link Playlist} status 
     */
    private static final String PLAYLIST_STATUS_PREF_KEY = "STATUS";

    /**
     * Extra data for the Intent Actions
     */
    private static final String EXTRA_FILENAME = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_STATUS = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Maximum age in milliseconds of a loaded {@link Playlist} file before it is considered
     * stale; a value of zero or less disables the check.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = ""
            + "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Status of the current {@link Playlist}
     * @see PlaylistStatus
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    /**
     * Current {@link Playlist} being processed
     */
    private static Playlist sCurrentPlaylist;

    /**
     * Current store being used to save and load the current {@link Playlist}. 
     * Accessed by onDestroy and onStartCommand to cancel it. 
     */
    private volatile Playlist.PlaylistStore mPlaylistStore;

    /**
     * Current builder being used to expand the current {@link Playlist}. Accessed 
     * by onDestroy and onStartCommand to cancel it. 
     */
    private volatile Playlist.PlaylistBuilder mPlaylistBuilder;

    /**
     * Indicates that this service has been sent a Cancel action
     */
    private volatile boolean mCancelled;

    /**
     * LocalBroadcastManager object
     */
    private LocalBroadcastManager mBroadcaster;

    public Podcast_1580910096_1371054b1a_PlaylistManager() {
        // The name labels the worker thread that runs onHandleIntent.
        super("Podcast_1580910096_1371054b1a_PlaylistManager");
    }

    /**
     * Sets current playlist
     * @param playlist  playlist to make current
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Static because IntentService stops each instance once its queue drains; within this
        // class only a successful LOAD or EXPAND replaces it.
        sCurrentPlaylist = playlist;
    }

    /**
     * Gets current playlist
     * @return  Playlist  
     */
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, since every broadcast goes through it.
        mBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
    // cancel loading the file and expanding track info unless a save is underway
        if (mStatus != PlaylistStatus.SAVING) {
            // Skipped while SAVING so an underway save is not interrupted; the builder below is
            // cancelled either way.
            if (mPlaylistStore != null && (mPlaylistStore.isLoading() || mPlaylistStore.isSaving())) {
                mPlaylistStore.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
            }
        }
        if (mPlaylistBuilder != null && (mPlaylistBuilder.isRunning() || mPlaylistBuilder.isPending())) {
            mPlaylistBuilder.cancel();
        }
        // Cancelling runs before super.onDestroy, which quits the worker thread's looper.
        super.onDestroy();
    }
	
    @Override
    public int onStartCommand (final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
            // runs queued intents one at a time, so CANCEL is acted on here to reach work already
            // in progress instead of waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                // LOAD and EXPAND check this after their work, so a cancel arriving midway still
                // changes the outcome.
                mCancelled = true;
                if (mPlaylistStore != null) {
                    mPlaylistStore.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
                stopSelf();
            }
        }
        // CANCEL is still queued by super; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first so getStatus reports LOADING while the file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                        86400000L);
                // A null or empty filename fails at once with ERROR_LOADING and no store is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Null when stale, missing or failed; mStatus then tells which.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation wins over a loaded playlist: the result is dropped and never
                    // made current.
                    if (mCancelled || 
                            (mPlaylistStore != null && mPlaylistStore.isCancelled())          ||
                            (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Made current before the intent reaches mBroadcaster, so receivers
                            // calling getCurrentPlaylist see it.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            mBroadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                    // reports the status, e.g. stale or not found
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status was set inside loadPlaylist, e.g. STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        mBroadcaster.sendBroadcast(broadcastIntent);
                    }
                }
                
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever a LOAD or earlier EXPAND left current; with none, it fails with
                // ERROR_EXPANDING and no ids.
                final Playlist playlist = sCurrentPlaylist;
                if (playlist != null) {
                    // Captured up front for the error broadcasts below.
                    final String playlistId = playlist.id;
                    Playlist finalPlaylist = null;
                    // All four resource ids must be supplied: 0 is never a valid resource id, and
                    // getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = 
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = 
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expanding started skips building entirely.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // A new builder per EXPAND; onStartCommand and onDestroy cancel
                            // through this field.
                            mPlaylistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (mPlaylistBuilder != null) {
                                final String[] filesArray = resources.getStringArray(filesResId);
                                final String[] titlesArray = resources.getStringArray(titlesResId);
                                final String[] descriptionsArray = 
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypesArray = 
                                        resources.getStringArray(trackTypesResId);
                                // Copied onto the builder so the expanded playlist keeps the
                                // description, image, author and link of the current one.
                                mPlaylistBuilder.description = playlist.description;
                                mPlaylistBuilder.imageUrl = playlist.imageUrl;
                                mPlaylistBuilder.author = playlist.author;
                                mPlaylistBuilder.link = playlist.link;
                                finalPlaylist = mPlaylistBuilder
                                        .addTracks(filesArray, titlesArray, descriptionsArray, 
                                                trackTypesArray)
                                        .build();
                            }
                        }
                    }
                    // Checked before finalPlaylist so a build cancelled midway reports
                    // CANCELLED_EXPANDING even if it returned a playlist.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (finalPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(finalPlaylist);
                        if (finalPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the current playlist before the intent reaches
                            // mBroadcaster.
                            setCurrentPlaylist(finalPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, finalPlaylist.id);
                            mBroadcaster.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast on this same worker thread, so
                        // status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(finalPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current; a null playlist or a null or empty filename ends in
                // ERROR_SAVING.
                savePlaylist(
                        sCurrentPlaylist, 
                        intent.getStringExtra(EXTRA_FILENAME)
                );

            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Loads the {@link Playlist} stored in the given file.
     * @param filename          file to load from
     * @param maxAgeMillisecs   maximum age of the stored playlist; zero or less disables the check
     * @return  the loaded playlist, or null if it is stale, missing or could not be loaded
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        // Assigned to the field before loading so a cancel from onStartCommand or onDestroy can
        // reach this store.
        mPlaylistStore = new Playlist.PlaylistStore();
        Playlist playlist = null;
        if (mPlaylistStore != null) {
            try {
            // time that the file is being loaded
                final long loadedNow = System.currentTimeMillis();
                mPlaylistStore.load(this, filename);
                // A cancelled load leaves mStatus as it was; a failed one sets ERROR_LOADING.
                if (!mPlaylistStore.isCancelled() && !mPlaylistStore.hasFailed()) {
                    // Example: saved at 1,000 ms, load started at 86,402,000 ms gives 86,401,000,
                    // over the 86,400,000 LOAD default, so STALE.
                    final long agoLogged = loadedNow - mPlaylistStore.timestamp;
                    // A negative age, a saved time later than the load start, also counts as
                    // stale; a limit of 0 or less accepts any age.
                    if (maxAgeMillisecs > 0 && (agoLogged < 0 || agoLogged > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after getPlaylist returns, and AudioService gets that
                        // same playlist.
                        playlist = mPlaylistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (mPlaylistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // Caught before IOException, its superclass, so a missing file reports NOT_FOUND
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the given {@link Playlist} to a file and broadcasts the result.
     * @param playlist  playlist to save
     * @param filename  file to save to
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, falls through to the ERROR_SAVING
        // broadcast below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // onDestroy leaves this store alone while mStatus is SAVING.
            mPlaylistStore = new Playlist.PlaylistStore(playlist);
            if (mPlaylistStore == null) {
                return;
            }
            try {
                mPlaylistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps the error path below for rejected input and IOException
                // only.
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets status for access via the static {@link #getStatus} .
     * @param status    {@link PlaylistStatus} for the current {@link Playlist}
     */
    private void setStatus(final PlaylistStatus status) {
        mStatus = status;
        // Every change is also written to preferences so other components can read it through
        // getStatus without a reference to this service.
        saveStatus(PLAYLIST_STATUS_PREF_KEY, status);
    }

    /**
     * Saves status for access via the static {@link #getStatus}.
     * @param key       Shared preferences key; PLAYLIST_STATUS_PREF_KEY
     * @param status    {@link PlaylistStatus} for the current {@link Playlist}
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = 
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously; this runs on the worker thread, so the main thread
                // is not blocked and the value is stored before the next step.
                editor.commit();
            }
        }
    }

    /**
     * Gets status for the current {@link Playlist}, which is kept in shared preferences so it 
     * survives configuration changes and the service being destroyed.
     * @param cw    context used to read the shared preferences
     * @return  the stored status, or UNKNOWN if none is stored
     */
    static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = 
                cw.getSharedPreferences(PREFS_NAME, 
                Context.MODE_PRIVATE);
        // Without a stored value, e.g. before the first action, UNKNOWN is returned.
        if (prefs != null 
                && prefs.contains(PLAYLIST_STATUS_PREF_KEY)) {
            // valueOf throws IllegalArgumentException for a name that is no longer a constant, so
            // renaming a PlaylistStatus constant breaks values already stored.
            status = PlaylistStatus.valueOf(
                    prefs.getString(PLAYLIST_STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name())
            );
        }
        return status;
    }

    /**
     * Determines whether the current {@link Playlist} is expanding.
     * @param cw    context used to read the shared preferences
     * @return  true if the stored status is EXPANDING
     */
    static boolean isExpanding(final ContextWrapper cw) {
        boolean isExpanding = false;
        final PlaylistStatus status = 
                getStatus(cw);
        if (status == PlaylistStatus.EXPANDING) {
            isExpanding = true;
        }
        return isExpanding;
    }

    /**
     * Determines whether the current {@link Playlist} is loading or expanding.
     * @param cw    context used to read the shared preferences
     * @return  true if the stored status is LOADING or EXPANDING
     */
    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        boolean isLoadingOrExpanding = false;
        final PlaylistStatus status = 
                getStatus(cw);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            isLoadingOrExpanding = true;
        }
        return isLoadingOrExpanding;
    }

    /**
     * Determines whether the current {@link Playlist} is saving or expanding.
     * @param cw    context used to read the shared preferences
     * @return  true if the stored status is SAVING or EXPANDING
     */
    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        boolean isSavingOrExpanding = false;
        final PlaylistStatus status = 
                getStatus(cw);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            isSavingOrExpanding = true;
        }
        return isSavingOrExpanding;
    }

    /**
     * Creates an Intent for loading the specified {@link Playlist} .
     * @param context   context used to start the service
     * @param filename  Filename of {@link Playlist} to load
     * @return  the load intent
     */
    static Intent createLoadIntent(
            final Context context, 
            final String filename) {
        // a max age of zero disables the staleness check
        final Intent intent = new Intent(
                Podcast_1580910096_1371054b1a_PlaylistManager.ACTION_LOAD, 
                null, 
                context, 
                Podcast_1580910096_1371054b1a_PlaylistManager.class
        );
        intent.putExtra(Podcast_1580910096_1371054b1a_PlaylistManager.EXTRA_FILENAME, filename);
        // Unlike a LOAD intent that omits this extra and gets the one-day default, a load from
        // this intent accepts a file of any age.
        intent.putExtra(Podcast_1580910096_1371054b1a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Broadcasts that the current {@link Playlist} has been saved as referenced by the 
     * filename
     * @param filename  file the playlist was saved to
     */
    private void broadcastSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        mBroadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts that an error has occurred using the status, filename, and/or playlist id 
     * as appropriate
     * @param filename      file involved, or null
     * @param playlistId    playlist involved, or null
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS is always set; receivers must expect filename and playlist id to be absent.
        broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        mBroadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the prefix shared by the actions and broadcasts of this service.
     * @return  the action prefix
     */
    public static String getActionPrefix() {
        // Actions and broadcasts start with this; the EXTRA_ keys use a different prefix and do
        // not.
        return ACTION_PREFIX;
    }
    
}
