/*
 * Runs playlist jobs on a single worker thread: it loads a saved playlist from a file, expands the
 * current playlist with tracks from string-array resources, and saves it. Each result goes out as
 * a local broadcast. Every step also writes a status name to SharedPreferences, so other
 * components can read it through the static getStatus helpers. The static currentPlaylist links
 * the actions: LOAD sets it, EXPAND reads and replaces it, and SAVE reads it, so EXPAND and SAVE
 * need an earlier LOAD or setCurrentPlaylist. CANCEL takes effect in onStartCommand on the main
 * thread, before the job running on the worker has finished.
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

public class Podcast_1580908347_673a660b3a_PlaylistManager extends IntentService {

	/**
	 * Obtained in onCreate. Every broadcast goes through it, so only receivers registered in this
	 * process get them.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Every action and broadcast name starts with this prefix, and getActionPrefix exposes it. The
	 * extra keys use a different prefix that lacks the class segment, so receivers must use those
	 * exact strings.
	 */
	private static final String actionPrefix = "com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.";

	private static final String ACTION_LOAD = actionPrefix + "action.LOAD";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String BROADCAST_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID";

	private static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
	/**
	 * Each of these four ids is read with a default of 0 and passed unchanged to
	 * Resources.getStringArray.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID";						// resource id
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID";						// resource id
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID";			// resource id
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID";			// resource id
	/**
	 * Honoured only when the file name extra is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING";		// boolean
	private static final String BROADCAST_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";

	private static final String ACTION_SAVE = actionPrefix + "action.SAVE";

	private static final String BROADCAST_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";

	/**
	 * Key under which setStatus persists the status name and getStatus reads it back.
	 */
	private static final String STATUS_KEY = "STATUS";

	private static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";

	private static final String BROADCAST_ERROR = actionPrefix + "broadcast.ERROR";
	private static final String EXTRA_STATUS = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS";

	/**
	 * In-memory copy of the last status; error and not-loaded broadcasts send its name as
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread; volatile makes the write visible across those threads.
	 */
	private volatile boolean cancelled;

	/**
	 * Each load, save or expand replaces these, so that cancellation and onDestroy can reach the
	 * job that is running.
	 */
	private volatile Playlist.PlaylistStore store;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Static, so it outlives any single service instance and is shared with callers of
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Sets the current playlist.
	 * 
	 * @param playlist The playlist set as current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Podcast_1580908347_673a660b3a_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Podcast_1580908347_673a660b3a_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A store that is still loading or saving is marked STALE_STATUS, except while the status
		// is SAVING, when an ongoing save keeps its state.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isLoading() || store.isSaving()) {
				store.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
			}
		}

		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (action != null) {
				// CANCEL is caught here because onHandleIntent handles intents one at a time, so a
				// queued cancel would only arrive after the current job ended.
				if (ACTION_CANCEL.equals(action)) {
					cancelled = true;

					if (store != null) {
						store.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
					}

					if (expander != null) {
						expander.cancel();
					}

					stopSelf();
				}
			}
		}

		// The intent is still queued, including CANCEL, which onHandleIntent then ignores.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxTimeElapsedMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// An empty or null name fails at once; with a null name the error broadcast
				// carries no file name extra.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// loadPlaylist sets the status itself, so it is FRESH, STALE, NOT_FOUND,
				// ERROR_LOADING, or still LOADING if the store was cancelled.
				playlist = loadPlaylist(fileName, maxTimeElapsedMillis);

				// Any of the three cancellation signals turns the outcome into CANCELLED_LOADING,
				// even when a playlist was read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				if (store != null && store.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// A null result carries whatever status loadPlaylist left: STALE, NOT_FOUND or
				// ERROR_LOADING. If the store failed without an exception, the status is
				// ERROR_LOADING.
				if (playlist != null) {
					final Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before the broadcast, so receivers that call getCurrentPlaylist see
					// the new playlist.
					currentPlaylist = playlist;
					i.putExtra(EXTRA_FILENAME, fileName);
					i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(i);
				}
				else {
					final Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, fileName);
					broadcastManager.sendBroadcast(i);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				playlist = currentPlaylist;

				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final Playlist sourcePlaylist = playlist;
				String playlistId = playlist.id;

				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null name passes the empty check, so saveAfterExpanding can be true, and
				// savePlaylist then reports ERROR_SAVING. With "" the flag is ignored.
				boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// A cancel that came before the build starts stops the job with the source
				// playlist's id.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null) {
					final Resources res = getResources();

					if (res != null) {
						// The builder takes id and title from the source, then copies the four
						// metadata fields before the tracks are added and the playlist is built.
						expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

						if (expander != null) {
							// An unknown id, including the default 0, makes getStringArray throw
							// Resources.NotFoundException.
							final String[] urlArray = res.getStringArray(filesResId);
							final String[] titleArray = res.getStringArray(titlesResId);
							final String[] descriptionArray = res.getStringArray(descriptionsResId);
							final String[] trackTypeArray = res.getStringArray(trackTypesResId);

							expander.description = playlist.description;
							expander.link = playlist.link;
							expander.imageUrl = playlist.imageUrl;
							expander.author = playlist.author;

							playlist = expander.addTracks(urlArray, titleArray, descriptionArray, trackTypeArray).build();
						}
						else
							playlist = null;
					}
					else
						playlist = null;
				}
				else
					playlist = null;

				// Catches a cancel issued from onStartCommand or onDestroy while the tracks were
				// being added.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					// EXPANDED is set before AudioService and receivers are told. A following save
					// then moves the status on to SAVING and SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService receives the expanded playlist.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						final Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(i);
					}

					// Saving runs on this same worker thread, so the next queued intent waits for
					// it.
					if (saveAfterExpanding) {
						savePlaylist(playlist, fileName);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// A null current playlist or file name ends in ERROR_SAVING inside savePlaylist.
				playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the store loaded without cancel or failure and the age check
	 * passes; otherwise it returns null and leaves a status.
	 */
	private Playlist loadPlaylist(String filename, long maxTimeElapsedMillis) {
		Playlist playlist = null;

		store = new Playlist.PlaylistStore();

		if (store != null) {
			try {
				// The age is startTime minus store.timestamp. With the one-day default of
				// 86400000, a timestamp two hours old gives 7200000 and counts as FRESH. A
				// timestamp in the future gives a negative age, which counts as STALE unless the
				// maximum is 0 or less.
				final long startTime = System.currentTimeMillis();
				store.load(this, filename);

				// A cancelled store leaves the status at LOADING and returns null; the caller then
				// reports CANCELLED_LOADING.
				if (!store.isCancelled()) {
					if (!store.hasFailed()) {
						final long timeElapsed = startTime - store.timestamp;

						// a non-positive maximum age accepts the saved playlist regardless of its age
						if (maxTimeElapsedMillis <= 0 || (timeElapsed >= 0 && timeElapsed <= maxTimeElapsedMillis)) {
							playlist = store.toPlaylist(this);

							setStatus(PlaylistStatus.FRESH);
							AudioService.onPlaylistLoaded(playlist);
						}
						else {
							setStatus(PlaylistStatus.STALE);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			}
			catch (FileNotFoundException e) {
				// This must come before the IOException catch, because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty name. Every other path, including an IOException,
	 * ends in ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// Stored in the field so that cancellation and onDestroy can reach the save.
			store = new Playlist.PlaylistStore(playlist);
			if (store == null) {
				return;
			}

			try {
				store.save(this, filename);

				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);

				// Returning here skips the error status and broadcast below.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so getStatus in another component sees the new value at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS_KEY, status);
	}

	private void persistStatus(String key, PlaylistStatus value) {
		// This preferences name must match the one in getStatus.
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				edit.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored; otherwise valueOf turns the stored name back
	 * into the enum.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY))
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * These helpers read only the persisted status, so they work without a reference to the
	 * running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds an explicit LOAD intent that targets this service class.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1580908347_673a660b3a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // accept the saved playlist regardless of its age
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
	 * Always carries the current status name; the file name and playlist id are added only when
	 * they are non-null.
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

	/**
	 * Receivers can use this to build the broadcast action names.
	 */
	public static String getActionPrefix() {
		return actionPrefix;
	}

}
