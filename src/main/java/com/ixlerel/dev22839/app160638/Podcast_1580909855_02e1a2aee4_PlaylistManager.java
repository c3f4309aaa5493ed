/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * through local broadcasts. onHandleIntent dispatches on the intent action. LOAD reads a stored
 * playlist and checks its age. EXPAND rebuilds the static current playlist with tracks from four
 * string-array resources. SAVE writes the current playlist to a file. Every status change goes
 * through setStatus, which keeps the status in a volatile field and also commits it to shared
 * preferences, so the static getStatus helpers can read it from other components. Cancel requests
 * are caught in onStartCommand on the main thread, before the intent is queued, by setting flags
 * the worker checks after each long step.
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

public class Podcast_1580909855_02e1a2aee4_PlaylistManager extends IntentService {
	
	private static final String ACTION_PREFIX =
			"com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.";
	/**
	 * Drops the trailing dot of ACTION_PREFIX, so "...PlaylistManager." becomes the preferences
	 * name "...PlaylistManager".
	 */
	private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID";
	private static final String BROADCAST_PREFIX =
			"com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4.PlaylistManager.broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch loader and
	 * expander while the worker thread may be using them.
	 */
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * Indicates the current status of the playlist to the outside world.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives this service instance: a later EXPAND or SAVE handled by a new
	 * instance still sees the playlist that an earlier LOAD or EXPAND stored.
	 */
	private static Playlist currentPlaylist;
	
	public Podcast_1580909855_02e1a2aee4_PlaylistManager() { super("Podcast_1580909855_02e1a2aee4_PlaylistManager"); }
	
	static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While a save is in progress the loader is left alone. Otherwise a loader that is still
		// loading or saving is marked STALE_STATUS, and a running or pending expander is
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() ||
						loader.isSaving()) {
					loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() ||
					expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancel has to be handled here because the IntentService runs queued intents one at a
			// time, so a CANCEL behind a running LOAD would only reach onHandleIntent after the
			// LOAD finished. The flag is never reset, so later LOAD or EXPAND intents in this same
			// instance also report cancellation.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId); 
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action, filename;
		long maxage;
		Playlist playlist;
		int filesResId, titlesResId, descriptionsResId, trackTypesResId;
		Resources resources;
		String[] items, titles, descriptions, trackTypes;
		boolean saveAfterExpanding = false;
		Intent bintent;
		
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename =
						intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms (24 hours) applies only when the extra is absent.
				// createLoadIntent always passes 0, which turns off the age check.
				maxage =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if (filename == null ||
						"".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// loadPlaylist sets the status itself and returns null unless the stored playlist
				// was fresh.
				playlist = loadPlaylist(filename, maxage);
				// Checked after the load because the flag or the loader state may have been
				// changed from the main thread while loading. An expander left from an earlier
				// EXPAND in this instance also counts.
				if (cancelled ||
						(loader != null &&
						loader.isCancelled()) ||
						(expander != null &&
						expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND
				// or ERROR_LOADING.
				if (playlist == null) {
					bintent = new Intent();
					bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
					bintent.putExtra(EXTRA_STATUS, status.name());
					bintent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bintent);
				} else {
					if (playlist != null) {
						// currentPlaylist is replaced only on a fresh load, and the status stays
						// FRESH.
						currentPlaylist = playlist;
						bintent = new Intent();
						bintent.setAction(BROADCAST_PLAYLIST_LOADED);
						bintent.addCategory(Intent.CATEGORY_DEFAULT);
						bintent.putExtra(EXTRA_FILENAME, filename);
						bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bintent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist oldPlaylist = currentPlaylist;
				// EXPAND needs a playlist from an earlier LOAD or EXPAND. Without one it fails
				// with ERROR_EXPANDING and no playlist id.
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String oldID = oldPlaylist.id;
				// The caller must supply all four ids, since getStringArray throws
				// Resources.NotFoundException for an id that does not exist, such as the default
				// 0.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename =
						intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still passes this test. savePlaylist later rejects it with
				// ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding =
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				} else {
					playlist = null;
					resources = getResources();
					if (resources != null) {
						// The builder keeps the old id and title, copies the remaining metadata,
						// and receives the four arrays together through addTracks.
						expander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);
						if (expander !=
								null) {
							items =
									resources.getStringArray(filesResId);
							titles =
									resources.getStringArray(titlesResId);
							descriptions =
									resources.getStringArray(descriptionsResId);
							trackTypes =
									resources.getStringArray(trackTypesResId);
							expander.description = oldPlaylist.description;
							expander.imageUrl = oldPlaylist.imageUrl;
							expander.author = oldPlaylist.author;
							expander.link = oldPlaylist.link;
							playlist =
									expander.addTracks(items, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checked after build because onStartCommand or onDestroy can cancel the expander
				// while it is building.
				if (expander != null &&
						expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldID);
					return;
				}
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldID);
					return;
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before the broadcast goes out. Saving afterwards moves
					// the status on to SAVING, then to SAVED or ERROR_SAVING.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						currentPlaylist = playlist;
						bintent = new Intent();
						bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bintent.addCategory(Intent.CATEGORY_DEFAULT);
						bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bintent);
					}
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// SAVE always writes the static current playlist. If none has been loaded yet,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(Podcast_1580909855_02e1a2aee4_PlaylistManager.currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * A new store is created on each call and kept in loader so that cancel and onDestroy can
	 * reach it. timeNow is taken before load, so the time spent loading does not count toward the
	 * playlist's age. FileNotFoundException must be caught before IOException because it is a
	 * subclass of it.
	 */
	private Playlist loadPlaylist(String filename, long maxage) {
		Playlist playlist = null;
		long timeNow, timePlaylist, millisecsSinceLastLoaded;
		loader = new Playlist.PlaylistStore();
		if (loader != null) {
			try {
				timeNow = System.currentTimeMillis();
				loader.load(this, filename);
				// If the loader was cancelled but did not fail, no status is set here. The status
				// stays LOADING and onHandleIntent then reports CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					timePlaylist = loader.timestamp;
					millisecsSinceLastLoaded = timeNow - timePlaylist;
					// With maxage 86400000 and a timestamp 90000000 ms old, the age exceeds
					// maxage, so the status becomes STALE and null is returned. A timestamp in the
					// future gives a negative age and is also stale. maxage <= 0 accepts any age.
					if (maxage <= 0 ||
							(millisecsSinceLastLoaded >= 0 &&
							millisecsSinceLastLoaded <= maxage)) {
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
	 * Saves the given playlist under the given file name.
	 * @param playlist The playlist to save.
	 * @param filename The name of the new playlist file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Any of these problems ends the save before a store is created. The error broadcast
		// carries ERROR_SAVING.
		if (playlist == null ||
				filename == null ||
				"".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The store wraps the given playlist and replaces loader. Because the status is SAVING
		// here, onDestroy leaves this loader alone.
		loader = new Playlist.PlaylistStore(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		// The field is set first, so broadcasts sent right after read the new status.
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. The stored string is only ever written
	 * through name(), so valueOf maps it back to the same constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs;
		prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null &&
				prefs.contains("STATUS")) {
			status =
					PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;
		PlaylistStatus status =
				getStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			expanding = true;
		}
		return expanding;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}
	
	/**
	 * Like the two helpers above, this reads the persisted status, so it works from any component
	 * holding a ContextWrapper without a reference to the service.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean savingOrExpanding = false;
		PlaylistStatus status =
				getStatus(context);
		if (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING) {
			savingOrExpanding = true;
		}
		return savingOrExpanding;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1580909855_02e1a2aee4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes any stored playlist count as fresh, whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistID) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra is whatever was set last, so callers must call setStatus before
		// broadcastError. The filename and id extras are left out when null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The returned prefix ends with a dot.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

}
