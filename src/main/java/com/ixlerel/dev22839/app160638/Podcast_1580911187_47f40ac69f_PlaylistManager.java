/*
 * Loads, expands and saves playlists as queued background work, reports each outcome by local
 * broadcast and stores the progress status in shared preferences. Cancel requests are handled at
 * once in onStartCommand on the caller's thread, while onHandleIntent runs the other actions one
 * at a time on the worker thread. The volatile store, builder and cancelRequested fields let the
 * two threads see each other's changes. A successful load or expansion sets the static current
 * playlist, which later expand and save requests act on, so one of those (or setCurrentPlaylist)
 * must come first. Other components check progress through getStatus and its helpers, which read
 * the stored value instead of asking a service instance.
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

public class Podcast_1580911187_47f40ac69f_PlaylistManager extends IntentService
{
	/**
	 * Serves as the shared preferences file name, and getActionPrefix appends a dot to it; every
	 * ACTION_ and BROADCAST_ACTION_ string starts with that prefix, but the EXTRA_ keys do not.
	 */
	private static final String			PREFS_NAME							= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager";
	private static final String			KEY_STATUS							= "STATUS";
	private static final String			ACTION_LOAD_PLAYLIST				= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.action.LOAD";
	private static final String			ACTION_EXPAND_PLAYLIST				= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.action.EXPAND";
	private static final String			ACTION_SAVE_PLAYLIST				= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.action.SAVE";
	private static final String			ACTION_CANCEL_SERVICE				= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.action.CANCEL";
	private static final String			BROADCAST_ACTION_ERROR				= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.ERROR";
	private static final String			BROADCAST_ACTION_PLAYLIST_EXPANDED	= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String			BROADCAST_ACTION_PLAYLIST_SAVED		= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String			BROADCAST_ACTION_PLAYLIST_LOADED	= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String			BROADCAST_ACTION_PLAYLIST_NOT_LOADED	= "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String			EXTRA_FILENAME						= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME";
	private static final String			EXTRA_MAX_AGE_IN_MSEC				= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String			EXTRA_PLAYLIST_ID					= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID";
	private static final String			EXTRA_STATUS						= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS";
	private static final String			EXTRA_FILES_RES_ID					= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID";
	private static final String			EXTRA_TITLES_RES_ID					= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID";
	private static final String			EXTRA_DESCRIPTIONS_RES_ID			= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String			EXTRA_TRACK_TYPES_RES_ID			= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String			EXTRA_SAVE_AFTER_EXPANDING			= "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// one day
	private static final long			DEFAULT_MAX_PLAYLIST_AGE_IN_MSEC	= 24L * 60 * 60 * 1000;
	/**
	 * Mirrors the last value passed to setStatus; the error and not-loaded broadcasts send its
	 * name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus		status								= PlaylistStatus.UNKNOWN;
	/**
	 * Holds the most recent load or save worker so that onDestroy and a cancel request on another
	 * thread can mark it STALE_STATUS.
	 */
	private volatile Playlist.PlaylistStore		store;
	/**
	 * Holds the most recent expansion builder so that onDestroy and a cancel request can cancel
	 * it.
	 */
	private volatile Playlist.PlaylistBuilder	builder;
	/**
	 * Set only by a cancel request and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean			cancelRequested;
	/**
	 * Static, so it outlives any one service instance and other components can read or replace it.
	 */
	private static Playlist				currentPlaylist;
	private LocalBroadcastManager		broadcastManager;

	public Podcast_1580911187_47f40ac69f_PlaylistManager()
	{
		super("Podcast_1580911187_47f40ac69f_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist currentPlaylist)
	{
		Podcast_1580911187_47f40ac69f_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A load or save still in progress is marked STALE_STATUS, except when the status is
		// SAVING, which leaves a save untouched.
		if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isLoading() || store.isSaving()))
			store.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
		if ((builder != null) && (builder.isRunning() || builder.isPending()))
			builder.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Cancel is handled here because IntentService runs intents in order; waiting for
		// onHandleIntent would mean waiting until the current work ends. The intent is still
		// passed to super, so it is also queued and is later ignored in onHandleIntent.
		if ((intent != null) && ACTION_CANCEL_SERVICE.equals(intent.getAction()))
		{
			cancelRequested = true;
			if (store != null)
				store.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
			if (builder != null)
				builder.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Uses one day when the extra is absent; createLoadIntent always sends 0, which
				// turns the age check off.
				final long maxAgeInMsec = intent.getLongExtra(EXTRA_MAX_AGE_IN_MSEC, DEFAULT_MAX_PLAYLIST_AGE_IN_MSEC);
				if ((filename != null) && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeInMsec);
					// Checked after the load returns, so a cancel from the flag, the store or the
					// builder ends the request as CANCELLED_LOADING, even if a playlist was read.
					if (cancelRequested || ((store != null) && store.isCancelled()) || ((builder != null) && builder.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// broadcastLoaded also makes this playlist the current one.
					if (playlist != null)
						broadcastLoaded(filename, playlist);
					else
					{
						// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
				else
				{
					// A null or empty filename fails before any store is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the static field once, so a setCurrentPlaylist call during expansion does
				// not change which playlist is used.
				final Playlist playlist = currentPlaylist;
				if (playlist != null)
				{
					final String playlistId = playlist.id;
					// Missing resource ids default to 0, so callers should supply all four arrays.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING after the expansion broadcast.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					final Playlist expandedPlaylist;
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expandedPlaylist = null;
						return;
					}
					else
						expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
					// A null builder means expandPlaylist stopped before creating one, so the
					// result is null and the status is ERROR_EXPANDING.
					if ((builder == null) || !builder.isCancelled())
					{
						if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told before the broadcast and before any save.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							broadcastExpanded(expandedPlaylist);
							if (saveAfterExpanding)
								savePlaylist(expandedPlaylist, filename);
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null current playlist or a bad filename makes savePlaylist report
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL_SERVICE.equals(action))
			{
				// ignored
			}
		}
	}

	/**
	 * Returns a playlist only when the file loaded without failure and is fresh enough. It sets
	 * FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the store was cancelled but did not fail, it
	 * sets nothing, so the status stays LOADING and null is returned for the caller's cancel
	 * check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMsec)
	{
		Playlist result = null;
		store = new Playlist.PlaylistStore();
		if (store != null)
			try
			{
				// Taken before loading, so time spent reading the file does not count toward the
				// playlist's age.
				final long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed())
				{
					final long ageInMsec = now - store.timestamp;
					// Because && binds tighter than ||, this reads maxAge <= 0 || (0 <= age <=
					// maxAge). For example, a limit of 86,400,000 and an age of 90,000,000 gives
					// STALE, while a limit of 0 accepts any age. A timestamp later than now gives
					// a negative age, which is STALE whenever the limit is positive.
					if (maxAgeInMsec <= 0 || ageInMsec >= 0 && ageInMsec <= maxAgeInMsec)
					{
						result = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (store.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (final FileNotFoundException e)
			{
				// A missing file is reported as NOT_FOUND, apart from other I/O errors. Because
				// FileNotFoundException is an IOException, this catch has to come before the
				// general one.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return result;
	}

	/**
	 * Replaces store with a writer for the given playlist. On success it sets SAVED and broadcasts
	 * the filename. A null playlist, a null or empty filename, or an IOException all fall through
	 * to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistStore(playlist);
			if (store == null)
				return;
			try
			{
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Builds a new playlist that keeps the base playlist's id, title, author, image URL,
	 * description and link, and adds tracks from four parallel string arrays. It returns null when
	 * the base playlist or the resources are null.
	 */
	private Playlist expandPlaylist(Playlist basePlaylist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
	{
		Playlist result = null;
		if (basePlaylist != null)
		{
			final Resources resources = getResources();
			if (resources != null)
			{
				builder = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
				if (builder != null)
				{
					final String[] files = resources.getStringArray(filesResId);
					final String[] titles = resources.getStringArray(titlesResId);
					final String[] descriptions = resources.getStringArray(descriptionsResId);
					final String[] trackTypeNames = resources.getStringArray(trackTypesResId);
					// Reads the volatile field once, so every step works on the same builder.
					final Playlist.PlaylistBuilder currentBuilder = builder;
					currentBuilder.author = basePlaylist.author;
					currentBuilder.imageUrl = basePlaylist.imageUrl;
					currentBuilder.description = basePlaylist.description;
					currentBuilder.link = basePlaylist.link;
					result = currentBuilder.addTracks(files, titles, descriptions, trackTypeNames).build();
				}
			}
		}
		return result;
	}

	/**
	 * Keeps the in-memory status and the stored status in step; the stored copy is the one that
	 * getStatus reads.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		persistStatus(KEY_STATUS, status);
	}

	private void persistStatus(String key, PlaylistStatus value)
	{
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				// commit writes synchronously, so getStatus from other components sees the new
				// value at once.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has ever been written.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(KEY_STATUS))
			result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		boolean result = false;
		final PlaylistStatus status = getStatus(contextWrapper);
		if (status == PlaylistStatus.EXPANDING)
			result = true;
		return result;
	}

	/**
	 * True only while the last stored status is LOADING or EXPANDING; results such as FRESH, STALE
	 * or EXPANDED all give false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		boolean result = false;
		final PlaylistStatus status = getStatus(contextWrapper);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
			result = true;
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		boolean result = false;
		final PlaylistStatus status = getStatus(contextWrapper);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
			result = true;
		return result;
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		final Intent result = new Intent(ACTION_LOAD_PLAYLIST, null, context, Podcast_1580911187_47f40ac69f_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the staleness check, so any saved playlist is returned no
		// matter how old it is.
		result.putExtra(EXTRA_MAX_AGE_IN_MSEC, 0l);
		return result;
	}

	private void broadcastSaved(String filename)
	{
		final Intent saved = new Intent();
		saved.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(saved);
	}

	/**
	 * Sets currentPlaylist before sending, so receivers can read it through getCurrentPlaylist; a
	 * null playlist sends nothing.
	 */
	private void broadcastLoaded(String filename, Playlist playlist)
	{
		if (playlist != null)
		{
			final Intent loaded = new Intent();
			loaded.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
			loaded.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			loaded.putExtra(EXTRA_FILENAME, filename);
			loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(loaded);
		}
	}

	/**
	 * Like broadcastLoaded, this updates currentPlaylist before the broadcast goes out.
	 */
	private void broadcastExpanded(Playlist expandedPlaylist)
	{
		if (expandedPlaylist != null)
		{
			final Intent expandedIntent = new Intent();
			expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = expandedPlaylist;
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(expandedIntent);
		}
	}

	/**
	 * Adds the filename and playlist id extras only when they are non-null; the status sent is the
	 * field's value at send time.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix()
	{
		return PREFS_NAME + ".";
	}
}
