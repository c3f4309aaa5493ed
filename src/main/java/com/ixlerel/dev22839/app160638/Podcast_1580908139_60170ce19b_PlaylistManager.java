/*
 * Runs playlist work for the rest of the app as a queued background service: load reads a stored
 * playlist and checks its age, expand rebuilds the current playlist from four resource string
 * arrays, and save writes a playlist to a file. Each step records a PlaylistStatus in a field and
 * in SharedPreferences, so the static query methods can read progress from any Context, and each
 * outcome goes out as a local broadcast. Load and expand publish their result in the static
 * currentPlaylist, which expand and save then read, so they need a successful load, an earlier
 * expand or setCurrentPlaylist first. Cancel is handled on arrival in onStartCommand rather than
 * in the queue.
 */
package com.ixlerel.dev22839.app160638;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ixlerel.dev22839.app160638.Playlist.PlaylistBuilder;
import com.ixlerel.dev22839.app160638.Playlist.PlaylistStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1580908139_60170ce19b_PlaylistManager extends IntentService {
	/**
	 * SharedPreferences file holding the last status under PREF_STATUS; getStatus reads the same
	 * file, so the status outlives this service instance.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_PREFIX = "com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

	/**
	 * Written by broadcastPlaylistLoaded, broadcastPlaylistExpanded and setCurrentPlaylist, and
	 * read by the expand and save actions, so it carries a playlist from one queued intent to the
	 * next.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These four fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the IntentService worker thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder builder;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	public Podcast_1580908139_60170ce19b_PlaylistManager() {
		super("Podcast_1580908139_60170ce19b_PlaylistManager");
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
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A load or save in progress is marked STALE_STATUS unless the service status is SAVING,
		// so a store that is writing a save is not flagged when the service is destroyed.
		if (status != PlaylistStatus.SAVING && store != null && (store.isLoading() || store.isSaving())) {
			store.state = PlaylistStore.LoaderState.STALE_STATUS;
		}
		if (builder != null && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = PlaylistStore.LoaderState.STALE_STATUS;
				}
				if (builder != null) {
					builder.cancel();
				}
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
				// The default is 86,400,000 ms; createLoadIntent always passes 0, which turns the
				// age check in loadPlaylist off.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000); // 1 day
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// A playlist is reported only if neither this service, the store nor the builder
				// was cancelled; a null result covers not found, stale and failed loads, which
				// broadcastPlaylistNotLoaded tells apart by the status it sends.
				if (!cancelled && (store == null || !store.isCancelled()) && (builder == null || !builder.isCancelled())) {
					if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist loadedPlaylist = null;
				Playlist expandedPlaylist = null;

				setStatus(PlaylistStatus.EXPANDING);

				// Without a current playlist there is nothing to expand, so the action fails at
				// once with no playlist id in the error broadcast.
				loadedPlaylist = getCurrentPlaylist(); // set by a previous load or expand
				if (loadedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String loadedPlaylistId = loadedPlaylist.id;

				// Missing ids default to 0, which is never a valid resource id, so getStringArray
				// would throw Resources.NotFoundException; callers must supply all four.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String newFilename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off, but a null one does not: with the flag set,
				// savePlaylist(playlist, null) then reports ERROR_SAVING after the EXPANDED
				// broadcast has already gone out.
				final boolean saveAfterExpanding = !"".equals(newFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedPlaylistId);
					return;
				} else if (loadedPlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						// The builder keeps the id, title and other metadata of the loaded
						// playlist and takes its tracks from the four arrays, which are passed in
						// the same order.
						builder = new PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);
						if (builder != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] types = res.getStringArray(trackTypesResId);
							builder.description = loadedPlaylist.description;
							builder.imageUrl = loadedPlaylist.imageUrl;
							builder.author = loadedPlaylist.author;
							builder.link = loadedPlaylist.link;
							expandedPlaylist =
								builder
									.addTracks(files, titles, descriptions, types)
									.build();
						}
					}
				}
				// The cancel check comes first, so a build that was cancelled is reported as
				// cancelled even if it returned a playlist.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedPlaylistId);
				} else if (expandedPlaylist != null){
					setStatus(PlaylistStatus.EXPANDED);
					// hand the expanded playlist to the audio service
					AudioService.onPlaylistExpanded(expandedPlaylist);
					// This broadcast also stores the expanded playlist as currentPlaylist, so a
					// later SAVE action writes the expanded version.
					broadcastPlaylistExpanded(expandedPlaylist);
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, newFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, loadedPlaylistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or an empty or null filename makes savePlaylist report
				// ERROR_SAVING.
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Each load uses a new store and replaces the field, so cancel and onDestroy act on the
		// load that is running now.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is read before loading, so staleness is measured from when the load
				// began, and a slow read does not make data look older.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// A store that was cancelled without failing leaves the status at LOADING and
				// returns null; the caller detects the cancel and sets CANCELLED_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {
					final long staleness = now - store.timestamp;
					// A timestamp in the future gives negative staleness, which counts as stale
					// unless the check is off. With the default of 86,400,000 ms, data saved two
					// hours ago has staleness 7,200,000 and is FRESH; data saved 25 hours ago
					// (90,000,000) is STALE.
					if (maxAgeMillis <= 0 || (staleness >= 0 && staleness <= maxAgeMillis)) {
						final Playlist playlist = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Failures share one exit: a rejected argument or an IOException falls through to ERROR_SAVING
	 * and an error broadcast with the filename, while success returns early after SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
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

	/**
	 * The in-memory copy feeds the broadcasts and onDestroy, and the saved copy feeds the static
	 * queries.
	 */
	private void setStatus(PlaylistStatus statusValue) {
		status = statusValue;
		saveStatus(PREF_STATUS, statusValue);
	}

	private void saveStatus(String key, PlaylistStatus statusValue) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, statusValue.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows it.
				editor.commit();
			}
		}
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// Only saveStatus writes this key, always with name(), so valueOf gets a name that
			// exists in the enum.
			statusValue = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return statusValue;
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus statusValue = getStatus(context);
		return (statusValue == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus statusValue = getStatus(context);
		return (statusValue == PlaylistStatus.LOADING || statusValue == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus statusValue = getStatus(context);
		return (statusValue == PlaylistStatus.SAVING || statusValue == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1580908139_60170ce19b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check, so a playlist loaded through this intent is used
		// however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before the broadcast goes out, so a receiver that calls
			// getCurrentPlaylist sees this playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Each error carries the current status; the filename and playlist id are added only when they
	 * are non-null.
	 */
	private void broadcastError(String filename, String loadedPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (loadedPlaylistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Receivers build the broadcast action names from this prefix, for example the prefix followed
	 * by "broadcast.ERROR".
	 */
	public static String getActionPrefix() { return ACTION_PREFIX;	}

}
