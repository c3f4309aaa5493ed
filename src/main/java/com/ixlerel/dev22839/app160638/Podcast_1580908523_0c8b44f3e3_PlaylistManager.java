/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: loading a playlist
 * file, expanding the current playlist with tracks read from string-array resources, and saving
 * it. Each step records a status in a volatile field and in private SharedPreferences under
 * "STATUS", and the static helpers read that key back so other components can check progress.
 * Results go out as local broadcasts (loaded, not loaded, expanded, saved, error) that carry the
 * filename or playlist id. The playlist being worked on lives in a static field, and EXPAND and
 * SAVE act on whatever it holds, so a LOAD or setCurrentPlaylist must come first. A CANCEL intent
 * is handled at once on the main thread and flags the loader and builder, so the running job ends
 * in a cancelled status.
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

public class Podcast_1580908523_0c8b44f3e3_PlaylistManager extends IntentService {

	/**
	 * Written on the main thread in onStartCommand and read by the worker in onHandleIntent, so it
	 * is volatile. Nothing shown sets it back to false, so it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Starts as UNKNOWN. broadcastError and the PLAYLIST_NOT_LOADED broadcast send its name, so
	 * setStatus must run before either is called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced for each load or save and kept in a field so that onDestroy and onStartCommand,
	 * which run on the main thread, can reach the store in use.
	 */
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistBuilder builder;
	private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so it outlives this service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Podcast_1580908523_0c8b44f3e3_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast in this class goes through this instance, and IntentService calls
		// onCreate before any onHandleIntent.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// An unfinished load or save store is marked STALE_STATUS. When the status is SAVING it is
		// left alone, so a save in progress is not marked.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;
		}

		if (builder != null && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so CANCEL takes effect now
		// instead of waiting behind the current job. The intent is still passed to super and
		// queued, but onHandleIntent matches no action for it and does nothing.
		if (intent != null)
			if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;

				if (loader != null)
					loader.state = Playlist.PlaylistStore.LoaderState.STALE_STATUS;

				if (builder != null)
					builder.cancel();

				stopSelf();
			}

		return super.onStartCommand(intent, flags, startId);
	}

	public Podcast_1580908523_0c8b44f3e3_PlaylistManager() {
		super("Podcast_1580908523_0c8b44f3e3_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				Playlist loadedPlaylist = null;
				final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME");
				// default maximum age: one day
				final long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// A missing or empty filename ends in ERROR_LOADING, and the error broadcast then
				// carries no filename if it was null.
				if (filename != null && !"".equals(filename)) {
					loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked before the result, so a playlist that loaded just
					// before a cancel is dropped and reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast so that receivers calling
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = loadedPlaylist;

                            broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);

                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
					} else {
						// The status sent can be STALE, NOT_FOUND or ERROR_LOADING.
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", filename);

						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Reads the static field once into a local, so a setCurrentPlaylist during the job
				// does not change which playlist is expanded.
				final Playlist loadedPlaylist = currentPlaylist;

				Playlist expandedPlaylist = null;

				if (loadedPlaylist != null) {
					final String playlistId = loadedPlaylist.id;

					// Each resource id defaults to 0, and Resources.getStringArray throws
					// NotFoundException for an id that does not exist, so all four extras must be
					// supplied.
					final int filesResId = intent.getIntExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME");
					// An empty filename turns off saving. A null filename passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel that arrived earlier stops the job before any resources are read or
					// a builder is made.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						return;
					} else {
                        if (loadedPlaylist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // Kept in the field so that a CANCEL or onDestroy on the main
                                // thread can cancel this builder while it runs.
                                builder = new Playlist.PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);

                                if (builder != null) {
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                                    // Copies the loaded playlist's metadata onto the builder so
                                    // the expanded playlist keeps it along with the new tracks.
                                    builder.link = loadedPlaylist.link;
                                    builder.author = loadedPlaylist.author;
                                    builder.imageUrl = loadedPlaylist.imageUrl;
                                    builder.description = loadedPlaylist.description;

                                    expandedPlaylist = builder
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

					// Builder cancellation takes priority over a built result, as in the LOAD
					// branch.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is told about the expanded playlist before currentPlaylist
						// is replaced and the broadcast goes out.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;

                            broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

						// The save runs after the expanded broadcast and sets its own SAVING,
						// SAVED or ERROR_SAVING status and broadcast.
						if (saveAfter)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist the error broadcast carries neither a filename nor
					// an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

                // A null currentPlaylist or an empty or null filename ends in ERROR_SAVING and an
                // error broadcast.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME"));
			}
		}
	}

	/**
	 * Returns a playlist only when the load was neither cancelled nor failed and the file is fresh
	 * enough; otherwise it returns null with the status set. Example: maxAgeMS 86400000 and a
	 * timestamp 90000000 ms old gives staleMS 90000000, which is greater, so STALE. A timestamp in
	 * the future gives a negative age and also counts as stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMS) {
		loader = new Playlist.PlaylistStore();

		if (loader != null)
			try {
				// Taken before the load, so the time spent loading does not count toward the
				// file's age.
				final long nowMS = System.currentTimeMillis();

				loader.load(this, filename);

				// A cancelled load that did not fail leaves the status at LOADING and returns
				// null, and the caller's cancellation check then reports it.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long lastModified = loader.timestamp;

					final long staleMS = nowMS - lastModified;
					final boolean isStale = staleMS < 0 || staleMS > maxAgeMS;

					// A maxAgeMS of zero or less skips the age check, so any timestamp is
					// accepted.
					if (maxAgeMS <= 0 || !isStale) {
						final Playlist playlist = loader.toPlaylist(this);

						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);

						return playlist;
					} else
						setStatus(PlaylistStatus.STALE);
				} else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		return null;
	}

	/**
	 * On success it broadcasts PLAYLIST_SAVED and returns. A null playlist, an empty or null
	 * filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// Replacing the loader field lets onDestroy see this saving store.
			loader = new Playlist.PlaylistStore(playlist);

			if (loader == null)
				return;

			try {
				loader.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				broadcastSaved(filename);

				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the in-memory status and the stored one in step. Only the stored copy is visible to
	 * getStatus and to other components.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so a getStatus call that
				// follows reads the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here and as saving in isSavingOrExpanding.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check, so a load started from this intent
	 * never ends as STALE.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.action.LOAD", null, context, Podcast_1580908523_0c8b44f3e3_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	private void broadcastSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", filename);

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The current status goes out with every error, so receivers can tell whether loading,
		// expanding or saving failed, or was cancelled.
		broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			broadcastIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

    /**
     * All action and broadcast strings above start with this prefix. The extra keys use a
     * different prefix and do not match it.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.";
    }
}
