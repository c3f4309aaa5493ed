/*
 * Handles playlist load, expand and save requests on the IntentService worker thread, keeps the
 * latest result in a static current playlist and reports each outcome through
 * LocalBroadcastManager. A load reads a stored playlist through Playlist.PlaylistStore and caches
 * it. An expand rebuilds the cached playlist with tracks taken from four string-array resources,
 * and a save writes the cached playlist to a file. Each step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so other components can poll it through the static
 * getStatus-based helpers without binding to the service. A cancel intent is caught on the main
 * thread in onStartCommand, where it sets flags that the load and expand branches check after
 * their long step.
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
 - Loads and saves a cached copy of a playlist.
 - Expands a loaded playlist with resource strings.
 - Caches the latest playlist in static context.
 - It broadcasts playlist load, expand, error and save messages, plus exposes a few static getters.
 */
public class Podcast_1580910655_b795507d70_PlaylistManager extends IntentService {
    /**
     * Name of the private SharedPreferences file that holds the last status under KEY_STATUS;
     * saveStatus and getStatus must use the same name for readers to see the writes.
     */
    private static final String PREFS_FILENAME = "com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager";

    /**
     * Set by a static method call during class initialization; actions read as this prefix plus
     * action.LOAD and so on, while broadcasts insert broadcast. in between, so BROADCAST_ERROR
     * ends in broadcast.ERROR.
     */
    private final static String ACTION_PREFIX = getActionPrefix();

    // --- intent actions
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // --- intent extras
    private static final String EXTRA_PREFIX = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.";
    /** strings */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /** long */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /** int */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /** boolean */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // --- broadcasts
    private static final String BROADCAST_PREFIX = getBroadcastPrefix();
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Public, so code outside this class can build the same action and broadcast names, for
     * example for an IntentFilter matching the broadcasts below.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70.PlaylistManager.";
    }

    private static String getBroadcastPrefix() {
        return getActionPrefix() + "broadcast.";
    }


    // --- the last (pushed through) playlist done
    private static Playlist currentPlaylist;

    // --- touch the latest playlist
    static void setCurrentPlaylist(Playlist aPlaylist) {
        // The field is static, so a later EXPAND or SAVE handled by a new service instance still
        // finds what a LOAD left here, as long as the process lives.
        currentPlaylist = aPlaylist;
    }

    // --- reveal the latest playlist
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    // --- status keys
    private static final String KEY_STATUS = "STATUS";


    // --- current status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // --- sidebar playlist loader
    private volatile Playlist.PlaylistStore playlistLoader;

    // --- sidebar playlist builder
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    // --- to avoid processing intents after ACTION_CANCEL
    private volatile boolean cancelled;

    // --- to broadcast loaded playlists and errors
    private LocalBroadcastManager broadcaster;

    /**
     * The name given to IntentService names its worker thread, here the simple class name.
     */
    public Podcast_1580910655_b795507d70_PlaylistManager() {
        super(Podcast_1580910655_b795507d70_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled, because every broadcast sent from onHandleIntent
        // and the broadcast helpers goes through this field.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // --- cancels a running load or save, unless the status is SAVING
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            // The loader is stopped by setting its state to STALE_STATUS, the same signal
            // onStartCommand sends.
            if (playlistLoader.isLoading() || playlistLoader.isSaving()) {
                playlistLoader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isRunning()
                || playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // --- cancels the loader and the builder, then stops
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // onStartCommand runs on the main thread while onHandleIntent runs on the worker, so
            // the cancel is flagged here instead of waiting in the queue behind the work it must
            // stop; the fields are volatile so the worker sees the change.
            cancelled = true;

            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
            }
            if (playlistBuilder != null) {
                playlistBuilder.cancel();
            }

            // stopSelf ends the service, and onDestroy then repeats the loader and builder checks.
            stopSelf();
        }

        // The cancel intent is still handed to IntentService; if it reaches onHandleIntent, the
        // ACTION_CANCEL branch there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        String filename = null;

        if (ACTION_LOAD.equals(action)) {
            // Status is recorded before any work, so isLoadingOrExpanding reports true while the
            // file is read.
            setStatus(PlaylistStatus.LOADING);

            filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day

            Playlist playlist = null;
            // A null or empty filename ends the load at once with ERROR_LOADING and an error
            // broadcast, whose filename extra is set only when non-null.
            if (filename != null && !"".equals(filename)) {
                // --- loads a saved playlist
                playlist = loadPlaylist(filename, maxage);
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // --- cancelled meanwhile
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
            || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                // This check runs after loadPlaylist returns, so a cancel arriving during the read
                // drops even a successful result and reports CANCELLED_LOADING, although
                // AudioService.onPlaylistLoaded may already have been called inside loadPlaylist.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // The cached playlist is replaced only on success; the broadcast carries only the
            // filename and playlist id, and the playlist itself is read through
            // getCurrentPlaylist.
            if (playlist != null) {
                if (playlist != null) {
                    // --- creates broadcast
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    // --- caching the loaded playlist
                    Podcast_1580910655_b795507d70_PlaylistManager.setCurrentPlaylist(playlist);

                    // --- tells the client about the successful loadPlaylist
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(broadcast);
                }
            } else {
                // --- creates broadcast
                final Intent broadcast = new Intent();
                // The status extra holds whatever loadPlaylist set, such as STALE, NOT_FOUND or
                // ERROR_LOADING, so receivers learn why no playlist came back.
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                // --- tells the client about the failed loadPlaylist
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Expansion works only on a playlist already cached, for example by a LOAD or an
            // earlier EXPAND; with none cached, the else branch at the end reports ERROR_EXPANDING
            // with only the status extra.
            Playlist currentPlaylist = Podcast_1580910655_b795507d70_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                String playlistId = currentPlaylist.id;
                Playlist enrichedPlaylist = null;

                // --- ids of the resource arrays
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                // Each of the four extras must carry the id of a string-array resource; a missing
                // extra yields 0, which is not a valid resource id and cannot be resolved by
                // getStringArray.
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expansion needs both the boolean extra and a filename other than
                // the empty string; the filename is checked again inside savePlaylist.
                boolean saveAfterExpanded = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Only the service-wide flag is checked before building; a builder cancel during
                // the build is caught after it.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    // --- ready to expand
                    Resources res = getResources();
                    // The builder created next is stored in the field rather than a local, so
                    // onStartCommand and onDestroy can cancel it while addTracks and build run on
                    // the worker thread.
                    if (res != null) {
                        // --- resources builder with a specific name
                        playlistBuilder = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                        if (playlistBuilder != null) {
                            // --- reads the resources there kept for this playlist
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descs = res.getStringArray(descriptionsResId);
                            String[] types = res.getStringArray(trackTypesResId);

                            // --- copies the playlist's sources
                            playlistBuilder.link = currentPlaylist.link;
                            playlistBuilder.description = currentPlaylist.description;
                            playlistBuilder.author = currentPlaylist.author;
                            playlistBuilder.imageUrl = currentPlaylist.imageUrl;

                            // --- builds the expanded playlist
                            enrichedPlaylist = playlistBuilder.addTracks(
                                    files, titles, descs, types
                            ).build();
                        }
                    }
                }

                // A builder cancelled mid-build drops any built result, and the cached playlist
                // keeps its old value.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (enrichedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(enrichedPlaylist);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (enrichedPlaylist != null) {
                    // --- creates broadcast
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    // --- caching the expanded playlist
                    Podcast_1580910655_b795507d70_PlaylistManager.setCurrentPlaylist(enrichedPlaylist);

                    // --- tells the client about the successful expansion
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, enrichedPlaylist.id);
                    broadcaster.sendBroadcast(broadcast);
                }

                // --- option to save after expandingPlaylist
                if (saveAfterExpanded) {
                    // savePlaylist overwrites the stored status with SAVING and then SAVED or
                    // ERROR_SAVING, so after a save-on-expand the persisted status no longer reads
                    // EXPANDED.
                    savePlaylist(enrichedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist is cached at that moment; with none cached, or with a null
            // or empty filename, savePlaylist reports ERROR_SAVING.
            savePlaylist(Podcast_1580910655_b795507d70_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // --- handled in onStartCommand
        }
    }

    // --- loads a saved playlist unless it is older than maxage
    private Playlist loadPlaylist(final String filename, final long maxage) {
        Playlist playlist = null;
        // Kept in the field so a cancel from onStartCommand or onDestroy can reach the loader
        // while it reads.
        playlistLoader = new Playlist.PlaylistStore();
        if (playlistLoader == null) {
            return playlist;
        }

        try {
            // now is taken before load, so the time spent reading the file does not count toward
            // the age.
            long now = System.currentTimeMillis();

            playlistLoader.load(this, filename);
            if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                long age = now - playlistLoader.timestamp;
                // With the default maxage of 86400000, a file stamped 25 hours earlier has an age
                // of 90000000, which exceeds it, so the status becomes STALE and null is returned;
                // a maxage of 0 or below, as createLoadIntent sends, skips the age test entirely.
                if (maxage > 0 && (age < 0 || age > maxage)) { // a negative age counts as stale
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistLoader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } else if (playlistLoader.hasFailed()) {
                // A loader cancelled without failing leaves the status at LOADING; onHandleIntent
                // then sees isCancelled and reports CANCELLED_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // A missing file gets its own NOT_FOUND status, so receivers of the not-loaded
            // broadcast can tell it apart from other read errors.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    // --- saves current playlist on a file for later load
    private void savePlaylist(Playlist playlist, String filename) {
        // All three conditions must hold, or the method skips to the ERROR_SAVING tail; a
        // successful save returns early, so that tail runs only on failure, including an
        // IOException from save.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // This replaces any loader left from a LOAD, so onDestroy now inspects this saving
            // store instead.
            playlistLoader = new Playlist.PlaylistStore(playlist);
            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus newstatus) {
        // Both places are updated: the field feeds the broadcasts and onDestroy, while the
        // preference feeds the static getStatus readers in other components.
        this.status = newstatus;
        saveStatus(KEY_STATUS, newstatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously on the worker thread, so getStatus sees the new
                // value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        // An absent key yields UNKNOWN; a stored string must be a PlaylistStatus constant name,
        // since valueOf accepts nothing else.
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /** true if the expansion of the playlist is still in action.
     *  the static currentPlaylist changes only at the end of the expansion.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * true if loading and expanding are still in action
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * true if saving or expanding is still in action
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // SAVING is also set by the save that can follow an expansion, so this stays true through
        // that chained save.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    /** creates intent to load a playlist file and broadcasts receipt when completed. */
    static Intent createLoadIntent(Context context, String filename) {
        // Names this service class explicitly, so the intent starts it directly rather than
        // through intent resolution.
        Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1580910655_b795507d70_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness test in loadPlaylist, so a load started from this
        // intent accepts a file of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    // --- informs clients about the successful saving of the currentPlaylist to a file
    private void broadcastSaved(String filename) {
        // --- creates broadcast
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, filename);

        // --- publishes
        broadcaster.sendBroadcast(broadcast);
    }

    // --- informs clients about error
    private void broadcastError(String filename, String playlistId) {
        // --- creates broadcast
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // status.name() is read when the broadcast is built, so callers set the status first;
        // filename and playlist id extras are added only when non-null.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        // --- publishes
        broadcaster.sendBroadcast(broadcast);
    }
}
