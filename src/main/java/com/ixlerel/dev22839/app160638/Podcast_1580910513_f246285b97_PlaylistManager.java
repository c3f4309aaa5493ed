/*
 * Runs playlist work on a background queue: a LOAD request reads a stored playlist and checks its
 * age, an EXPAND request rebuilds the shared playlist with tracks taken from string-array
 * resources, and a SAVE request writes the shared playlist to a file. The static sharedPlaylist
 * field carries one request's result to the next, so EXPAND and SAVE have nothing to work on until
 * a LOAD or EXPAND has succeeded. Every status change goes through setStatus, which updates the
 * volatile field and commits the status name to SharedPreferences. Each LOAD, EXPAND or SAVE
 * outcome is announced with a local broadcast. CANCEL is intercepted in onStartCommand on the main
 * thread so that it can reach a request already running on the worker thread.
 */
package com.ixlerel.dev22839.app160638;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev22839.app160638.Playlist.PlaylistBuilder;
import com.ixlerel.dev22839.app160638.Playlist.PlaylistStore;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread. Each
 * step's status is saved to SharedPreferences so other components can read it through getStatus
 * without binding to the service.
 */
public class Podcast_1580910513_f246285b97_PlaylistManager extends IntentService {
	private static final String ACTIONPREFIX = "com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.action.";
	private static final String BROADCASTPREFIX = "com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.broadcast.";
	private static final String EXTRAPREFIX = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.";
	private static final String ACTION_LOAD = ACTIONPREFIX + "LOAD";
	private static final String ACTION_SAVE = ACTIONPREFIX + "SAVE";
	private static final String ACTION_EXPAND = ACTIONPREFIX + "EXPAND";
	private static final String ACTION_CANCEL = ACTIONPREFIX + "CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCASTPREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCASTPREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCASTPREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCASTPREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCASTPREFIX + "ERROR";
	private static final String EXTRA_FILENAME = EXTRAPREFIX + "FILENAME";
	private static final String EXTRA_STATUS = EXTRAPREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRAPREFIX + "PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRAPREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRAPREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRAPREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRAPREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRAPREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRAPREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * Name of the preferences file that setStatus writes and the static getStatus reads, so any
	 * component holding a ContextWrapper for this app can see the latest status.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager";
	/**
	 * Key under which the status enum name is stored as a string.
	 */
	private static final String PROP_STATUS = "STATUS";
	/**
	 * Obtained in onCreate; every broadcast goes through it, so only receivers registered in this
	 * process get them.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Replaced by each load and each save. It is volatile because onStartCommand and onDestroy run
	 * on the main thread and mark it STALE_STATUS while the worker thread may still be using it.
	 */
	private volatile PlaylistStore loader;
	/**
	 * Created by each EXPAND; cancel calls made on the main thread reach the same instance the
	 * worker thread is building with.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * In-memory copy of the last status; broadcastError reads it, so callers must set it before
	 * broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent on the main thread and checked by the worker after loading and before
	 * expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Handoff between requests: LOAD and EXPAND store their result here, and EXPAND and SAVE read
	 * it. Broadcasts carry only a filename and id, so receivers fetch the playlist itself with
	 * getCurrentPlaylist.
	 */
	private static Playlist sharedPlaylist = null;

	public static String getActionPrefix() {
		return "com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist p) {
		sharedPlaylist = p;
	}

	/**
	 * Returns the playlist published by the last successful LOAD or EXPAND, or one placed through
	 * setCurrentPlaylist, which later EXPAND and SAVE requests then use.
	 */
	static Playlist getCurrentPlaylist() {
		return sharedPlaylist;
	}

	public Podcast_1580910513_f246285b97_PlaylistManager() {
		// Used to name the worker thread, important only for debugging.
		super("Podcast_1580910513_f246285b97_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel running background operations.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
				this.loader.state = PlaylistStore.LoaderState.STALE_STATUS;
			}
		}
		// Unlike the store, the expander is cancelled whatever the current status is.
		if (this.expander != null) {
			if (this.expander.isRunning() || this.expander.isPending()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as soon as an intent arrives, while
		// onHandleIntent takes queued intents one at a time, so CANCEL is acted on here to reach
		// the request that is currently running.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = PlaylistStore.LoaderState.STALE_STATUS;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still passed to super, so it is queued and later reaches
		// onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default age limit is one day: 1000*60*60*24 = 86,400,000 ms.
				// createLoadIntent always passes 0, which loadPlaylist treats as no limit.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				// A missing or empty filename skips loading and reports ERROR_LOADING; the error
				// broadcast omits the filename when it is null.
				if (filename != null && !"".equals(filename)) {
					Playlist p = this.loadPlaylist(filename, maxAge);
					// Cancellation is checked after loading finishes, so a cancelled load reports
					// CANCELLED_LOADING instead of a result, even if a playlist was read. An
					// expander left cancelled by an earlier EXPAND also counts.
					if (this.cancelled || this.loader != null && this.loader.isCancelled() ||
							(this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else {
						if (p != null) {
							// Publish the loaded Playlist.
							Intent msg = new Intent();
							msg.setAction(BROADCAST_PLAYLIST_LOADED);
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so that receivers calling getCurrentPlaylist
							// see this playlist.
							sharedPlaylist = p;
							msg.putExtra(EXTRA_FILENAME, filename);
							msg.putExtra(EXTRA_PLAYLIST_ID, p.id);
							this.broadcastManager.sendBroadcast(msg);
						} else {
							// Publish failure to load.
							Intent msg = new Intent();
							msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							// The reason is whatever loadPlaylist left: NOT_FOUND, STALE or
							// ERROR_LOADING.
							msg.putExtra(EXTRA_STATUS, this.status.name());
							msg.putExtra(EXTRA_FILENAME, filename);
							this.broadcastManager.sendBroadcast(msg);
						}
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand an already loaded playlist.
				this.setStatus(PlaylistStatus.EXPANDING);
				// Takes the playlist left by a previous LOAD or EXPAND; with none, the request
				// ends with ERROR_EXPANDING and an error broadcast carrying neither filename nor
				// id.
				Playlist loadedPlaylist = sharedPlaylist;
				String loadedPlaylistId = null;
				if (loadedPlaylist != null) {
					loadedPlaylistId = loadedPlaylist.id;
					// Each resource id defaults to 0 when its extra is missing; all four arrays
					// are passed to addTracks together.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// Saving is requested only when the filename is not empty and
					// EXTRA_SAVE_AFTER_EXPANDING is set. A null filename passes this test, and
					// savePlaylist then ends with ERROR_SAVING.
					if (!"".equals(filename)) {
						if (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
							saveAfterExpanding = true;
						}
					}
					Playlist built = null;
					// A CANCEL received before this point stops the request before any resources
					// are read.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, loadedPlaylist.id);
						return;
					} else {
						if (loadedPlaylist != null) {
							Resources res = this.getResources();
							if (res != null) {
								// The builder is stored in the field before building, so a CANCEL
								// or onDestroy on the main thread can cancel it mid-build.
								this.expander = new PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);
								if (this.expander != null) {
									String[] items = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									PlaylistBuilder builder = this.expander;
									// The expanded playlist keeps the id and title of the loaded
									// playlist, plus these four fields.
									builder.link = loadedPlaylist.link;
									builder.author = loadedPlaylist.author;
									builder.description = loadedPlaylist.description;
									builder.imageUrl = loadedPlaylist.imageUrl;
									built = builder.addTracks(items, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// A cancellation during the build takes priority over a built result: the
					// request reports CANCELLED_EXPANDING and neither publishes nor saves the
					// playlist.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, loadedPlaylistId);
						return;
					}
					// built stays null if getResources or build returned null, which leads to
					// ERROR_EXPANDING.
					if (built != null) {
						this.setStatus(PlaylistStatus.EXPANDED);

						// Let the audio service know about the playlist before broadcasting that it is expanded.
						AudioService.onPlaylistExpanded(built);

						// Broadcast the expanded playlist.
						Intent msg = new Intent();
						msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast, as in LOAD, so receivers read the
						// expanded playlist from getCurrentPlaylist.
						sharedPlaylist = built;
						msg.putExtra(EXTRA_PLAYLIST_ID, built.id);
						this.broadcastManager.sendBroadcast(msg);
						// Save to disk after broadcasting the updated in-memory version.
						if (saveAfterExpanding) {
							this.savePlaylist(built, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, loadedPlaylistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever sharedPlaylist holds at this moment. If that is null or the
				// filename is missing, savePlaylist reports ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				Playlist loadedPlaylist = sharedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Reads filename through a new PlaylistStore and returns a Playlist only when its stored
	 * timestamp is within maxAge. Every other path returns null and leaves the reason in status as
	 * STALE, ERROR_LOADING or NOT_FOUND. A cancelled load that has not failed leaves the status
	 * unchanged for onHandleIntent to handle.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		this.loader = new PlaylistStore();
		Playlist loadedPlaylist = null;
		if (this.loader != null) {
			try {
				// The time is taken before loading, so the age is measured from when the load
				// started.
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					long age = now - this.loader.timestamp;
					// A maxAge of 0 or less accepts any age. Example with the one-day limit of
					// 86,400,000 ms: a file stamped two hours earlier has an age of 7,200,000 and
					// is FRESH. One stamped 25 hours earlier (90,000,000) is STALE, and a
					// timestamp later than now gives a negative age, which is also STALE.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						loadedPlaylist = this.loader.toPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						// AudioService learns of the playlist before onHandleIntent broadcasts it.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				} else if (this.loader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Writes p to filename through a new PlaylistStore and broadcasts SAVED. A null playlist, a
	 * null or empty filename, or an IOException all fall through to ERROR_SAVING and an error
	 * broadcast with the filename.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			// The new store replaces loader, so a CANCEL marks this save's store.
			this.loader = new PlaylistStore(p);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastSaved(filename);
					// Returning here skips the error reporting below, which every other path
					// reaches.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus s) {
		this.status = s;
		this.persistStatus(PROP_STATUS, s);
	}

	private void persistStatus(String p, PlaylistStatus s) {
		// commit() writes synchronously, so the new value is stored before the caller goes on to
		// broadcast, and a receiver calling getStatus sees it.
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(p, s.name());
				ed.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN until a status has been stored for the first time; otherwise the stored name
	 * is turned back into the enum with valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper c) {
		PlaylistStatus p = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PROP_STATUS)) {
			p = PlaylistStatus.valueOf(prefs.getString(PROP_STATUS, p.name()));
		}
		return p;
	}

	/**
	 * These helpers read the last persisted status, which outlives the service, so they reflect
	 * the most recent step rather than whether the service is running.
	 */
	static boolean isExpanding(ContextWrapper c) {
		return getStatus(c) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus s = getStatus(c);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus s = getStatus(c);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds a LOAD request with maxAge 0, so the stored playlist is accepted however old it is.
	 */
	static Intent createLoadIntent(Context c, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, c, Podcast_1580910513_f246285b97_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_PLAYLIST_SAVED);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(msg);
	}

	/**
	 * The status comes from the field at call time, so every caller sets the failing status first;
	 * filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_ERROR);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_STATUS, this.status.name());

		if (filename != null) {
			msg.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(msg);
	}

}
