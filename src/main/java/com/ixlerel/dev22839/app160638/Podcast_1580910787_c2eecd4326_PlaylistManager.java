/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A LOAD reads a stored playlist, rejects it
 * when it is older than the requested age, and publishes it in the static playlist field. EXPAND
 * and SAVE then work on whatever that field holds, so they need an earlier successful load or a
 * setPlaylist call. Each step writes a PlaylistStatus both to a volatile field and to private
 * SharedPreferences, so the static getStatus helpers can answer from any component without the
 * service running. CANCEL is caught on the main thread in onStartCommand so it can reach work
 * already running on the worker.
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

public class Podcast_1580910787_c2eecd4326_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX =
			"com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.";
	private static final String BROADCAST_PREFIX =
			"com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.";
	private static final String ACTION_LOAD =
			ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_CANCEL =
			ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_EXPAND =
			ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE =
			ACTION_PREFIX + "action.SAVE";
	public static final String BROADCAST_PLAYLIST_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR =
			BROADCAST_PREFIX + "ERROR";
	private static final String EXTRA_PREFIX =
			"com.ixlerel.dev22839.app160638.PlaylistManager.extra.";
	/**
	 * Extra keys shared by request intents and result broadcasts; EXTRA_FILENAME is used in both
	 * directions.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String PLAYLIST_MANAGER_PREFS =
			"com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager";
	/**
	 * Key under which setStatus stores the status name in the PLAYLIST_MANAGER_PREFS file;
	 * getStatus reads it back with valueOf.
	 */
	public static final String PREF_STATUS = "STATUS";

    /**
     * Process-wide current playlist: LOAD and EXPAND replace it, EXPAND and SAVE read it, and
     * other components reach it through the package-level accessors, so it outlives any one
     * service instance.
     */
    private static Playlist playlist = null;

	static void setPlaylist(Playlist playlist) {
		Podcast_1580910787_c2eecd4326_PlaylistManager.playlist = playlist;
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Set in onCreate, before the worker delivers any intent; LocalBroadcastManager keeps every
	 * broadcast inside this process.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel; loader holds the store of the most recent load or save.
	 */
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL request; checked before expanding and after loading.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop unfinished work, but let a running save complete
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isSaving() || loader.isLoading())) {
			loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// A CANCEL is handled here because the worker takes intents in order, and queued
			// behind a load or expand it would only run after that work ended. The intent still
			// goes to super, which queues it, and onHandleIntent then does nothing with it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Podcast_1580910787_c2eecd4326_PlaylistManager() {
		super("Podcast_1580910787_c2eecd4326_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoadingOrExpanding reports true while the file is
				// read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit is 86400000 ms, one day; createLoadIntent passes 0 instead,
				// which loadPlaylist treats as no limit.
				final long maxAge =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename fails without touching storage; the status is set
				// before the broadcast because sendErrorBroadcast copies the current status into
				// it.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				} else {
					final Playlist p = loadPlaylist(filename, maxAge);
					// Cancellation takes priority over a result: even a fully loaded playlist is
					// dropped and reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (p != null) {
						if (p != null) {
							final Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast so receivers that call getPlaylist
							// see the new playlist.
							Podcast_1580910787_c2eecd4326_PlaylistManager.playlist = p;
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcastManager.sendBroadcast(localIntent);
						}
					} else {
						final Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status comes from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(localIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the playlist published by an earlier LOAD; if there is
				// none, it reports ERROR_EXPANDING with no filename or id.
				final Playlist p = Podcast_1580910787_c2eecd4326_PlaylistManager.playlist;
				if (p == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				} else {
					// The id is kept so error broadcasts after the build can still name the
					// playlist.
					final String playlistId = p.id;
					// All four array IDs must be supplied: a missing one defaults to 0, which
					// Resources.getStringArray rejects by throwing.
					final int filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns saving off here; a null filename with the flag
					// set still reaches savePlaylist, which then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
							!"".equals(filename) && intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist p2 = null;
					// A CANCEL that arrived before this request ran skips the build entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, p.id);
						return;
					} else {
						if (p != null) {
							final Resources res = getResources();
							if (res != null) {
								// The new playlist keeps p's id and title and copies its link,
								// image, author and description; its tracks come from the four
								// parallel resource arrays.
								expander = new Playlist.PlaylistBuilder(p.id, p.title);
								if (expander != null) {
									final String[] files = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId);
									final String[] descriptions =
											res.getStringArray(descriptionsResId);
									final String[] trackTypes =
											res.getStringArray(trackTypesResId);
									expander.link = p.link;
									expander.imageUrl = p.imageUrl;
									expander.author = p.author;
									expander.description = p.description;
									p2 = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// onStartCommand or onDestroy may cancel the builder while addTracks or build
					// runs, so its flag is checked before the result is used.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (p2 != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the broadcast, and the static playlist is
						// replaced before receivers can read it.
						AudioService.onPlaylistExpanded(p2);
						if (p2 != null) {
							final Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Podcast_1580910787_c2eecd4326_PlaylistManager.playlist = p2;
							localIntent.putExtra(EXTRA_PLAYLIST_ID, p2.id);
							broadcastManager.sendBroadcast(localIntent);
						}
						// The save runs inside this same worker call, so its SAVED or error
						// broadcast follows the EXPANDED one.
						if (saveAfterExpanding) {
							savePlaylist(p2, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the currently published playlist; a null playlist or a null or empty
				// filename ends as ERROR_SAVING.
				final Playlist p = Podcast_1580910787_c2eecd4326_PlaylistManager.playlist;
				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Returns the playlist only when it loaded and is fresh enough; otherwise it returns null and
	 * leaves the reason in status. Age runs from the stored timestamp to the moment before
	 * loading: with maxAge 86400000 and a file saved 90000000 ms earlier, the limit is exceeded
	 * and status becomes STALE. A maxAge of 0 or less accepts any age, and a future timestamp
	 * gives a negative age, which counts as STALE when a limit is set.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Stored in the field so a CANCEL or onDestroy on the main thread can mark this load
		// stale.
		loader = new Playlist.PlaylistStore();
		if (loader != null) {
			try {
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load that did not fail leaves status at LOADING; onHandleIntent then
				// sees the cancellation and sets CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Every path that does not return after a successful save falls through to ERROR_SAVING with
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The new store replaces loader, so onDestroy, seeing status SAVING, leaves this save
			// alone, while a CANCEL still sets its state.
			loader = new Playlist.PlaylistStore(p);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREF_STATUS, status);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		final SharedPreferences sharedPrefs = getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			final SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so the stored value is in place before the
				// broadcast that follows most setStatus calls.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Reads the last persisted status, or UNKNOWN if none was stored; setStatus stores name(), so
	 * valueOf maps the text back to the same constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null &&
				sharedPrefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPrefs.
					getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * These checks read preferences rather than the instance, so callers can ask without a running
	 * service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds a LOAD request aimed at this service; a max age of 0 makes loadPlaylist accept the
	 * file however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent localIntent = new Intent(ACTION_LOAD,
				null, context, Podcast_1580910787_c2eecd4326_PlaylistManager.class);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return localIntent;
	}

	private void sendSavedBroadcast(String filename) {
		final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Carries the current status name, so callers must set the failing status first; filename and
	 * id are added only when known.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) localIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(localIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
