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
 * An {@link IntentService} subclass for loading, expanding and saving {@link Playlist}s.
 */
public class Podcast_1580909223_7a984927c9_PlaylistManager extends IntentService {
	/**
	 * Actions and extras use different prefixes, so receivers must match these exact strings and
	 * not build them from one shared prefix.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev22839.app160638.PlaylistManager.";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	private static final String PREF_STATUS = "STATUS";
	private static final String PREFS_PLAYLIST_MANAGER_NAME = "com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9.PlaylistManager";

	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
	 * Static, so it outlives a single service instance. LOAD and EXPAND replace it, and EXPAND and
	 * SAVE read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;

	/**
	 * These are replaced on the worker thread but read from onDestroy and onStartCommand on the
	 * main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * @return Our action prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Sets the current playlist.
	 * @param playlist The playlist that becomes the current playlist.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * @return Returns the current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Creates the service.
	 */
	public Podcast_1580909223_7a984927c9_PlaylistManager() {
		super("Podcast_1580909223_7a984927c9_PlaylistManager");
	}

	/** see {@link android.app.Service#onCreate()} */
	@Override
	public void onCreate() {
		super.onCreate();

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/** see {@link android.app.Service#onDestroy()} */
	@Override
	public void onDestroy() {
		// An unfinished load is marked stale, unless a save is in progress.
		if (this.status != PlaylistStatus.SAVING) {
			// isSaving is checked too because savePlaylist also stores its store in loader.
			if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
				this.loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
			}
		}
		// Cancel an unfinished expansion.
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	/** see {@link android.app.Service#onStartCommand(Intent, int, int)} */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Cancelling is handled here, since onHandleIntent() runs on the busy worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				stopSelf();
			}
		}

		// The cancel intent is still queued, and onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The IntentService calls this method from the default worker thread with the intent that started the service. 
	 * When this method returns, IntentService stops the service, as appropriate.
	 * @param intent Our action and params.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Check the action our client wants us to execute on our background thread.
		if (intent != null) {
			// Check what our client wants us to do.
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// **********************************************************************
				// LOADING A PLAYLIST
				// **********************************************************************

				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 24 hours: 1000 * 60 * 60 * 24 = 86,400,000 ms. This
				// still fits in an int.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000 * 60 * 60 * 24));
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is only checked once loading has finished. Any of the three
					// flags turns the result into CANCELLED_LOADING.
					if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						if (playlist != null) {
							// Loaded fresh playlist.
							if (playlist != null) {
								final Intent localIntent = new Intent();
								localIntent.setAction(ACTION_PLAYLIST_LOADED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// This is set before broadcasting, so receivers calling
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								localIntent.putExtra(EXTRA_FILENAME, filename);
								localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								this.broadcastManager.sendBroadcast(localIntent);
							}
							return;
						} else {
							// No playlist was loaded.
							final Intent localIntent = new Intent();
							localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status comes from loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING.
							localIntent.putExtra(EXTRA_STATUS, status.name());
							localIntent.putExtra(EXTRA_FILENAME, filename);
							this.broadcastManager.sendBroadcast(localIntent);
							return;
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
						return;
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				}
			} else if (ACTION_EXPAND.equals(action)) {

				// **********************************************************************
				// EXPANDING A PLAYLIST
				// **********************************************************************

				this.setStatus(PlaylistStatus.EXPANDING);
				// Expanding needs a playlist already loaded. Without one it reports
				// ERROR_EXPANDING with no playlist ID.
				final Playlist playlistTemplate = currentPlaylist;
				String playlistId = null;
				Playlist playlist = null;
				if (playlistTemplate != null) {
					playlistId = playlistTemplate.id;
					// All four IDs are required. 0 is not a valid resource ID, so getStringArray
					// would throw Resources.NotFoundException.
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveToFile = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean saveAfterExpand = !"".equals(saveToFile) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (!this.cancelled) {
						if (playlistTemplate != null) {
							final Resources resources = this.getResources();
							if (resources != null) {
								// Get the playlist that will hold the expanded items, using the data from our template.
								this.expander = new Playlist.PlaylistBuilder(playlistTemplate.id, playlistTemplate.title);
								if (this.expander != null) {
									// Get the playlist data and assign it to the expanded playlist builder.
									final String[] filesArr = resources.getStringArray(filesResourceId);
									final String[] titlesArr = resources.getStringArray(titlesResourceId);
									final String[] descriptions = resources.getStringArray(descriptionsResourceId);
									final String[] trackTypesArr = resources.getStringArray(trackTypesResourceId);
									this.expander.author = playlistTemplate.author;
									this.expander.imageUrl = playlistTemplate.imageUrl;
									this.expander.description = playlistTemplate.description;
									this.expander.link = playlistTemplate.link;
									playlist = this.expander.addTracks(filesArr, titlesArr, descriptions, trackTypesArr).build();
								}
							}
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistTemplate != null ? playlistTemplate.id : null);
						return;
					}
					if (this.expander == null || !this.expander.isCancelled()) {
						if (playlist != null) {
							// Successfully expanded playlist.
							this.setStatus(PlaylistStatus.EXPANDED);
							// Inform our Audio service what we've got.
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
								final Intent localIntent = new Intent();
								localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the template, so a later SAVE
								// writes the expanded items.
								currentPlaylist = playlist;
								localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								this.broadcastManager.sendBroadcast(localIntent);
							}
							// On this path the final status is SAVED or ERROR_SAVING, not
							// EXPANDED.
							if (saveAfterExpand) {
								// Save the expanded playlist.
								savePlaylist(playlist, saveToFile);
								return;
							}
						} else {
							// Error occurred expanding playlist.
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, playlistTemplate != null ? playlistTemplate.id : null);
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistTemplate != null ? playlistTemplate.id : null);
						return;
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {

				// **********************************************************************
				// SAVING A PLAYLIST
				// **********************************************************************

				this.setStatus(PlaylistStatus.SAVING);
				// A null current playlist or filename ends in ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {

				// **********************************************************************
				// CANCELLING IS HANDLED IN onStartCommand()
				// **********************************************************************

			}
		}
	}

	/**
	 * Loads a playlist from a {@link Playlist.PlaylistStore}, checking if it is still "fresh", i.e. not too old.
	 * @param filename The filename (and path) to load the playlist from.
	 * @param maxAgeMilliSecs The maximum age in milliseconds to expire the playlist.
	 * @return The loaded playlist; or null.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		loader = new Playlist.PlaylistStore();
		if (loader != null) {
			try {
				// The time is taken before loading, so the time spent loading does not count
				// toward the file's age.
				final long timeNow = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed load returns null; a failed one sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long fileTimeStamp = loader.timestamp;
					// Example: with the 86,400,000 ms default, a file saved 25 hours ago is
					// 90,000,000 ms old and is stale.
					final long ageMilliSecs = timeNow - fileTimeStamp;
					// The file must not be older than the maximum age.
					if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
						// Stale.
						this.setStatus(PlaylistStatus.STALE);
					} else {
						// Fresh.
						Playlist playlist = loader.toPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						// Inform our Audio service what we've got.
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					}
				} else if (loader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Saves a {@link Playlist} to a file.
	 * Intended to be called in a background thread.
	 * @param playlist The playlist to save.
	 * @param filename The file to save to.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// Nothing is written without both a playlist and a non-empty filename.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
			return;
		}
		this.setStatus(PlaylistStatus.SAVING);
		// The saving store replaces loader, so onDestroy and cancel act on the save in progress.
		this.loader = new Playlist.PlaylistStore(playlist);
		if (this.loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			// SAVED is only reached when save returns normally. An IOException falls through to
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
			return;
		} catch (final IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * Sets the status.
	 * @param status The status to set.
	 */
	private void setStatus(final PlaylistStatus status) {
		// Every change is persisted so other components can query it through getStatus without a
		// service reference.
		this.status = status;
		this.saveStatus(PREF_STATUS, status);
	}

	/**
	 * Saves the status persistently.
	 * @param key The preference key.
	 * @param status The status to save.
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences settings = this.getSharedPreferences(PREFS_PLAYLIST_MANAGER_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor prefsEditor = settings.edit();
    		if (prefsEditor != null) {
	    		prefsEditor.putString(key, status.name());
	    		// commit writes synchronously, so the status is on disk before the step that
	    		// follows.
	    		prefsEditor.commit();
    		}
		}
	}

	/**
	 * Reads the status persistently.
	 * @param context The context.
	 * @return The status from persistence.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(PREF_STATUS)) {
				// valueOf throws IllegalArgumentException if the stored name is not a current
				// constant, so stored names must stay in step with PlaylistStatus.
				status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Checks if we are expanding a playlist.
	 * @return True if we are expanding the playlist.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks if we are loading or expanding a playlist.
	 * @return True if we are loading or expanding the playlist.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks if we are saving or expanding a playlist.
	 * @return True if we are saving or expanding the playlist.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING counts as saving because an expansion may save its result.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Creates an Intent for loading a playlist.
	 * @param context The context.
	 * @param filename The filename to load.
	 * @return An intent for loading a playlist.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// Intents built here never go stale. The 24-hour default applies only to intents without
		// EXTRA_MAX_AGE_MILLISECS.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1580909223_7a984927c9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of zero disables the staleness check.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Broadcasts that the playlist was successfully saved.
	 * @param filename The file containing the playlist data.
	 */
	private void broadcastSaved(String filename) {
		final Intent localIntent = new Intent();
		localIntent.setAction(ACTION_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}
	
	/**
	 * Broadcasts that an error occurred while executing an action.
	 * @param filename The name of the file, if an error occurred during saving and loading of the playlist.
	 * @param playlistId The playlist ID, if an error occurred while expanding the playlist.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent localIntent = new Intent();
		localIntent.setAction(ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status at send time is reported, so callers set the status before calling this.
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(localIntent);
	}
			
}
