/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, stream,
 * download, cancel or delete its cached audio. In onStart the activity binds to AudioService for
 * playback and to AudioCacheService for cached files, statuses and saved positions, and it unbinds
 * both in onStop, so most helpers check each service reference for null before use. Three local
 * broadcast receivers carry playback state, seek positions, download progress and cache status
 * back into the seek bar, time labels, status text and options menu, and most of their branches
 * only react to the URI of the shown track. showTrack is the central refresh: it fills the views
 * for an index, then resyncs the cache status, the saved position, the controls and the menus.
 */
package com.ixlerel.dev22839.app160638;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class Podcast_1580909223_7a984927c9_Episode extends AndromoActivity {
    /**
     * Static helper shared by every instance of this screen; here it is only consulted by
     * isParentReachable.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Set only once the player connection delivers a non-null service, and cleared on disconnect
     * and in onStop.
     */
    private boolean serviceBound;
    /**
     * Set as soon as bindService is issued, before the connection arrives, so onStart does not
     * bind twice and onStop still unbinds a binding that has not connected yet.
     */
    private boolean playerBindRequested;
    private AudioService audioService;

    /**
     * Cache-service counterpart of serviceBound; onStop resets it together with
     * cacheBindRequested.
     */
    private boolean cacheBound;
    /**
     * Cache-service counterpart of playerBindRequested; it keeps onStart from starting and binding
     * the cache service a second time.
     */
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;

    /**
     * Playlist shown by this screen, taken from the playlist manager or adopted from the service;
     * when it matches the service's playlist the service's instance replaces it, so both sides see
     * the same current index and playback state.
     */
    private Playlist playlist;

    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Flipped on every blink tick; it decides whether the next tick shows or hides the
     * elapsed-time label.
     */
    private boolean blinkVisible;

    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * -1 means not looked up yet; onCreate fills it from AppBranding.
     */
    int brandingCode = -1;

    /**
     * Index of the episode on screen, -1 when none. Many checks compare it with
     * playlist.getCurrentIndex() or with the service's currentTrackIndex to tell whether the shown
     * episode is the one the player is on. It is saved under the key "Track" when the state is
     * saved.
     */
    private int currentTrack = -1;
    private boolean showShare = true;
    private int toolbarColor;

    /**
     * Gates the download entries in onPrepareOptionsMenu and in the context menu.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Chosen playback route for an uncached remote track: with STREAM, play() streams it, and
     * otherwise play() starts a download. onStart overwrites the default from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created with the activity, so it posts to the UI thread; the deletion handler uses it to
     * delay the status refresh.
     */
    private final Handler handler = new Handler();

    /**
     * Tint for the control icons and time and status labels; applyToolbarColor replaces it with a
     * theme or swatch colour.
     */
    private int tintColor = -536870913;

    private PlayClickListener playClickListener = new PlayClickListener();

    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Connection to the playback service; on connect it reconciles this screen's playlist with the
     * one the service already holds.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

		public final void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder exposes the service through serviceRef; when that yields null the
			// connection is ignored and serviceBound stays false.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			if (audioService == null) {
				return;
			}

			serviceBound = true;
			// Runs before the playlists are reconciled, so the seek bar first reflects the service
			// as it stands and installs its change listener.
			updateSeekBar();
			// With a playlist of our own, either adopt the service's instance or hand ours over.
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// Same playlist: take the service's object so indexes and playbackState come
					// straight from the player.
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
					} else if (servicePlaylist.playbackState != AudioService.PlaybackState.Preparing &&
							servicePlaylist.playbackState != AudioService.PlaybackState.Playing &&
							servicePlaylist.playbackState != AudioService.PlaybackState.Paused) {
						// A different playlist only replaces the service's when that one is not
						// preparing, playing or paused, so playback started elsewhere is not taken
						// over. Player type 2 is the value play() sends and AudioServiceReceiver
						// accepts.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				} else {
					// The service holds no playlist or an empty one, so ours is installed with the
					// same player type.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// The goto and download items depend on the now-connected service, so the menu is
				// rebuilt.
				supportInvalidateOptionsMenu();

				// Reconnecting while the shown episode is the service's paused item restarts the
				// blinking paused indicator.
				if ((audioService != null && playlist.getCurrentIndex() == currentTrack) &&
						audioService.state == AudioService.PlaybackState.Paused) {
					final AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem())) {
						startBlinking();
					}
				}
			} else {
				// No playlist yet: adopt the service's playlist only when it was started with
				// player type 2 and its activityClassName equals this class name or the class name
				// contains its classNameFragment, then show the service's current index.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 &&
						audioService.getPlayerType() == 2) {
					String className = Podcast_1580909223_7a984927c9_Episode.this.getClass().getName();
					if (className.equals(servicePlaylist.activityClassName) ||
							className.contains(servicePlaylist.classNameFragment)) {
						playlist = servicePlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		public final void onServiceDisconnected(ComponentName componentName) {
			// Called when the connection is lost; clearing the reference makes every helper treat
			// playback as unavailable until a new bind.
			serviceBound = false;
			audioService = null;
		}
	};

    /**
     * Connection to the cache service, which keeps download statuses and saved playback positions
     * per URI.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			if (audioCacheService != null) {
				// The shared cache file is selected first and this podcast's own cache file is
				// merged into it, so later getStatus and getProgress calls see entries from both;
				// onStart repeats this when already bound.
				audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1580909223_7a984927c9_cache.dat");

				if (playlist != null) {
					final AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						// Status text for the shown episode is refreshed as soon as cache data is
						// available.
						refreshCacheState(item.uri);

						// The stored position is restored unless the service is already on this
						// same playlist and index.
						boolean needsRestore = true;

						if (audioService != null) {
							Playlist servicePlaylist = audioService.getPlaylist();
							// In that case the live position from updateSeekBar and
							// positionUpdater is newer and the stored one would overwrite it.
							if (playlist.isSamePlaylist(servicePlaylist) && audioService.currentTrackIndex == currentTrack) {
								needsRestore = false;
							}
						}

						if (needsRestore) {
							restoreProgress(item.uri);
						}
					}

					// Download, cancel and delete visibility all depend on the cache, so they are
					// recomputed here.
					updateMenuItems();
				}
			}
		}

		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

    /**
     * Tick action for the paused indicator: each run flips the elapsed-time label between visible
     * and invisible. startBlinking and stopBlinking drive the timer.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		public final void run() {
			// The label is looked up lazily elsewhere, so before that ticks do nothing.
			if (timeCurrent != null) {
				if (blinkVisible) {
					timeCurrent.setVisibility(View.VISIBLE);
				} else {
					timeCurrent.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

    /**
     * Polls the service position once a second and reschedules itself only while the service
     * reports playing, so a pause or stop ends the loop after one more run. updateSeekBar starts
     * it.
     */
    private Runnable positionUpdater = new Runnable() {
		public final void run() {
			if (seekBar == null || audioService == null) {
				return;
			}

			if (audioService.isPlaying() || audioService.isPaused()) {
				boolean isOnPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentTrack = audioService.currentTrackIndex == currentTrack;

				// Only moves the bar when the service is on this playlist and on the shown index;
				// otherwise another episode's position would appear here, though the loop keeps
				// running while playback continues.
				if (isOnPlaylist && isCurrentTrack) {
					int progress = audioService.getPosition();
					// Zero or negative positions are shown as 0:00 rather than formatted.
					if (progress > 0) {
						seekBar.setProgress(progress);
						setTimeCurrent(TimeFormatter.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
				}

				if (audioService.isPlaying()) {
					// Posting through the seek bar runs the next poll on the UI thread that owns
					// the view.
					seekBar.postDelayed(positionUpdater, 1000L);
				}
			}
		}
	};

    /**
     * Receives download events for the shown episode. The filter registered in onStart also
     * includes DOWNLOADED, which has no branch here, so completion is handled by the cache
     * receiver.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                // The length check keeps an empty extra from matching the empty string
                // getCurrentUri returns when no episode is shown.
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    long progressBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0L);

                    // With a known size, e.g. 3 MB of 12 MB, both the "x of y" text and the bar
                    // are shown; with a total of 0 or a missing extra, only the downloaded amount
                    // is shown and the bar is left untouched.
                    if (totalBytes > 0) {
                        showStatusMessage(
                                TimeFormatter.formatProgress(context, progressBytes, totalBytes,
                                        context.getString(R.string.downloading_x_of_y_bytesize))
                        );
                        // Both byte counts go through the same conversion to the int values that
                        // ProgressBar takes.
                        updateDownloadProgress(
                                TimeFormatter.toProgress(progressBytes),
                                TimeFormatter.toProgress(totalBytes)
                        );
                    } else {
                        showStatusMessage(
                                TimeFormatter.formatProgress(context, progressBytes,
                                        context.getString(R.string.downloading_x_bytesize))
                        );
                    }

                    // A running download changes which of download and cancel is offered.
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    // Cancellation shows the CANCELLED label and removes the bar.
                    setCacheStatus(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    // A message from the downloader replaces the status text; only without one
                    // does the generic ERROR label appear.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        showStatusMessage(
                                context.getString(R.string.error_message, errorMessage));
                    } else {
                        setCacheStatus(CacheItem.CacheState.ERROR);
                    }

                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Receives cache-service events; apart from LOADED, every branch only reacts to the shown
     * episode's URI.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                // LOADED is matched by cache file name rather than URI, accepting either of the
                // two files merged on connect.
                if (cacheFileName != null &&
                        (cacheFileName.equals("audio_cache.dat") ||
                                cacheFileName.equals("Podcast_1580909223_7a984927c9_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // For DOWNLOADING the track URI arrives in the FROM_URI extra.
                String cacheFileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (cacheFileName != null && cacheFileName.length() > 0 &&
                        cacheFileName.equals(getCurrentUri())) {
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    setCacheStatus(CacheItem.CacheState.DOWNLOADED);
                    // The status is also stored in the cache, together with the live position when
                    // the shown episode is playing or paused.
                    updateCacheState(fromUri, CacheItem.CacheState.DOWNLOADED);
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    // The deleted message stays up for 4.5 seconds, then the status is rebuilt
                    // from the player or the cache.
                    showStatusMessage(context.getString(R.string.status_deleted));

                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
						    public final void run() {
						        // A playing or paused player takes precedence over the cache's
						        // stored status; otherwise the cache status for the URI is shown.
						        if (audioService != null) {
						            if (audioService.isPlaying()) {
						                setCacheStatus(CacheItem.CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
						                setCacheStatus(CacheItem.CacheState.PAUSED);
                                    } else if (audioCacheService != null) {
						                setCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                } else if (audioCacheService != null) {
						            setCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                }

                                updateMenuItems();
						    }
						}, 4500L);
                    }

                    // A long toast confirms the deletion alongside the status text.
                    Toast.makeText(Podcast_1580909223_7a984927c9_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    setCacheStatus(CacheItem.CacheState.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        showStatusMessage(
                                context.getString(R.string.error_message, errorMessage));
                    } else {
                        setCacheStatus(CacheItem.CacheState.ERROR);
                    }

                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries the URI in the FILE extra rather than FROM_URI.
                String fromFile = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (fromFile != null && fromFile.length() > 0 &&
                        fromFile.equals(getCurrentUri())) {
                    String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                    if (status != null) {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // CacheState constant, so this relies on the sender using exact constant
                        // names.
                        CacheItem.CacheState cacheState = CacheItem.CacheState.valueOf(status);
                        setCacheStatus(cacheState);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Receives playback events from the player and maps them onto the controls, seek bar and
     * status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");

                // A state is applied only for player type 2, when the event's item matches the
                // playlist's current item and that index is the shown episode. Any other state
                // event resets the bar to 0, shows the play button and stops blinking, so playback
                // of another episode leaves this screen idle.
                if (playerType == 2 && playlist != null &&
                        currentItem != null && playlist.getCurrentIndex() == currentTrack &&
                        currentItem.isSameAs(playlist.getCurrentItem())) {
                    onPlaybackStateChanged(AudioService.PlaybackState.valueOf(state));

                    // Playing can mean the service moved to a track other than the shown one, so
                    // the goto item is re-evaluated.
                    if (AudioService.PlaybackState.valueOf(state) ==
                            AudioService.PlaybackState.Playing) {
                        updateGotoButton();
                    }
                } else {
                    resetSeekBar();
                    updateControls(false);
                    stopBlinking();
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                String fromFile = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                // Position updates for the shown URI move the bar and label and are also saved as
                // the episode's progress.
                if (isCurrentUri(fromFile)) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setTimeCurrent(TimeFormatter.formatMillis(seekPosition));
                    }

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(fromFile, seekPosition);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignored on this screen.
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only when it plays this playlist; the -1
                // default differs from any shown index, so it reaches showTrack, which returns
                // when the playlist has no item there.
                int trackIndex = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                if (trackIndex != currentTrack && isServiceOnPlaylist()) {
                    showTrack(trackIndex);
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // Player errors are not matched against the URI; the ERROR label is set whenever
                // the service is bound.
                if (audioService != null) {
                    setCacheStatus(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Tap handler for the pause button and, while playing, for the whole button area.
     */
    final class PauseClickListener implements android.view.View.OnClickListener {
		public final void onClick(View view) {
			pausePlayback();
		}
	}

    final class PlayClickListener implements android.view.View.OnClickListener {
		public final void onClick(View view) {
			// Uses the playback route chosen in the preferences; long-press context items can
			// force streaming instead.
			Podcast_1580909223_7a984927c9_Episode.this.play(playerType);
			getActivityTitleForAnalytics();
		}
	}

    /**
     * Skips ids already present, so adding an entry twice never duplicates it.
     */
    private static void addMenuItem(ContextMenu menu, int item, int title) {
        if (menu.findItem(item) == null) {
            menu.add(0, item, 0, title);
        }
    }

    /**
     * Finds the seek bar on first use; onStop clears the field, so the view is looked up again
     * after a restart.
     */
    private SeekBar getSeekBar() {
        if (seekBar != null) {
            return seekBar;
        } else {
            seekBar = ((SeekBar) findViewById(R.id.seekbar));
            return seekBar;
        }
    }

    /**
     * True when the service is bound and playing from a playlist equal to this one by
     * isSamePlaylist, on any track.
     */
    private boolean isServiceOnPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the shown index and does not consult the
     * service.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == currentTrack;
    }

    /**
     * Only compares playlists and indexes, so it is also true when the service is paused, stopped
     * or preparing on this track; callers add isPlaying or isPaused where it matters.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrack;
    }

    /**
     * False while the cache service is unbound; otherwise true for any state except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING, e.g. NONE, CANCELLED, ERROR or STREAMING.
     */
    private boolean canDownload(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheState cacheState = audioCacheService.getStatus(uri);
        return !(cacheState == CacheItem.CacheState.QUEUED ||
                cacheState == CacheItem.CacheState.DOWNLOADING ||
                cacheState == CacheItem.CacheState.DOWNLOADED ||
                cacheState == CacheItem.CacheState.PLAYING);
    }

    /**
     * True only for DOWNLOADING, not QUEUED.
     */
    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheState itemDownloadState = audioCacheService.getStatus(uri);
        return itemDownloadState == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Decides whether cancelling is offered: a queued download counts as well as a running one.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheState cacheState = audioCacheService.getStatus(uri);
        return cacheState == CacheItem.CacheState.QUEUED ||
                cacheState == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Acts only when the service is on the shown track. The cache is marked PAUSED first, then
     * PAUSE is sent; the controls change when the resulting STATE_CHANGED broadcast arrives.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrack) {

            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
            }

            startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE",
                    null, this.getApplicationContext(), AudioService.class));
        }
    }

    /**
     * The bar's value is in milliseconds and becomes SEEK_TO, so playback starts where the bar
     * points; 0 when the bar cannot be found.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        } else {
            return 0;
        }
    }

    /**
     * Chooses how to play the shown episode: local files and assets play directly, cached remote
     * files play from the cache, uncached remote files stream or download depending on playerType,
     * and live streams or unusable indexes do nothing.
     */
    private void play(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            // The playlist is handed to the service first so that TRACK_INDEX in the intent refers
            // to this playlist, with caching turned on.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setCachingEnabled(true);
            }
            AudioItem currentTrackItem = playlist.getItem(currentTrack);
            if (currentTrackItem != null) {
                if (currentTrackItem.isLocalFile() || currentTrackItem.isAsset()) {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                            null, this.getApplicationContext(), AudioService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    // The current bar position is both sent as SEEK_TO and saved as progress, so
                    // the cache remembers where this play started.
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(currentTrackItem.uri, seekPosition);
                    }
                    setCacheStatus(CacheItem.CacheState.PLAYING);
                    startPlayback(intent);
                } else if (!currentTrackItem.isLiveStream() && currentTrackItem.isRemote()) {
                    if (audioCacheService != null) {
                        // An entry in the cache means the episode can play from the cache.
                        if (audioCacheService.hasEntry(currentTrackItem.uri)) {
                            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                                    null, this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);

                            audioCacheService.setProgress(currentTrackItem.uri, seekPosition);

                            // If the service is already on this URI its streaming flag picks the
                            // label; otherwise PLAYING is shown.
                            if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri)) {
                                if (audioService.isStreaming()) {
                                    setCacheStatus(CacheItem.CacheState.STREAMING);
                                } else {
                                    setCacheStatus(CacheItem.CacheState.PLAYING);
                                }
                            } else {
                                setCacheStatus(CacheItem.CacheState.PLAYING);
                            }

                            startPlayback(intent);
                        } else {
                            // Streaming preference: play the remote URI directly and label it
                            // STREAMING unless the service reports it is playing this URI from the
                            // cache.
                            if (playerType == PlayerType.STREAM) {
                                Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                                        null, this.getApplicationContext(), AudioService.class);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrack);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
                                audioCacheService.setProgress(currentTrackItem.uri, seekPosition);

                                if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri)) {
                                    if (audioService.isPlayingFromCache()) {
                                        setCacheStatus(CacheItem.CacheState.PLAYING);
                                    } else {
                                        setCacheStatus(CacheItem.CacheState.STREAMING);
                                    }
                                } else {
                                    setCacheStatus(CacheItem.CacheState.STREAMING);
                                }

                                startPlayback(intent);
                            } else if (canDownload(currentTrackItem.uri)) {
                                String fromUri = currentTrackItem.uri;
                                if (fromUri != null && fromUri.length() > 0) {
                                    // External storage is required for the download; the current
                                    // bar position is saved first so the episode can resume there.
                                    if (NetworkState.isExternalStorageAvailable()) {
                                        audioCacheService.setProgress(currentTrackItem.uri, getSeekPosition());
                                        if (!audioCacheService.downloadFile(fromUri, true)) {
                                            Toast.makeText(this,
                                                    R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this,
                                                R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // Without the cache service there is no way to check or fetch a cached
                        // copy, so the user gets a toast instead.
                        Toast.makeText(this,
                                R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * URI of the shown episode, or an empty string when there is no playlist or no item at
     * currentTrack.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem trackItem = playlist.getItem(currentTrack);
            if (trackItem != null) {
                return trackItem.uri;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Null and empty URIs never count as the shown episode.
     */
    private boolean isCurrentUri(String fromUri) {
        return fromUri != null && fromUri.length() > 0 &&
                fromUri.equals(getCurrentUri());
    }

    /**
     * STOPPED and READY clear the status line; every other state shows its label from getLabel.
     */
    private void setCacheStatus(CacheItem.CacheState cacheState) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if (cacheState == CacheItem.CacheState.STOPPED ||
                    cacheState == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(cacheState.getLabel(this));
            }
        }
    }

    /**
     * NONE while the cache service is unbound, so callers treat the episode as unknown to the
     * cache.
     */
    private CacheItem.CacheState getCacheState(String fileName) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(fileName);
        } else {
            return CacheItem.CacheState.NONE;
        }
    }

    /**
     * Writes free text to the same view as setCacheStatus, so the next status update overwrites
     * it.
     */
    private void showStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Looks the bar up lazily and hides it with GONE so it takes no layout space.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Displays the episode at trackIndex and makes it the shown one; an index with no item leaves
     * currentTrack and every view unchanged.
     */
    private void showTrack(int trackIndex) {
        if (playlist != null) {
            final AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null) {
                this.currentTrack = trackIndex;
                String title = trackItem.title;
                String description = trackItem.description;
                String bottomText = "";

                // A parseable date becomes a relative, abbreviated span from now, counted in
                // minutes at the finest, so a date seconds old is still reported in minutes.
                if (trackItem.date != null && trackItem.date.length() > 0) {
                    Date pubDate = DateParser.parse(trackItem.date);
                    Date now = new Date();

                    if (pubDate != null) {
                        bottomText = DateUtils.getRelativeTimeSpanString(
                                pubDate.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH
                        ).toString();
                    } else {
                        // An unparseable date is shown as the raw text from the item.
                        bottomText = trackItem.date;
                    }
                }

                TextView titleText = ((TextView) findViewById(R.id.title_text));
                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView textView = (TextView) findViewById(R.id.track_text);
                String trackIndexStr;
                // The position is shown 1-based: currentTrack 0 in a 12-item playlist formats as 1
                // of 12.
                if ((currentTrack != -1) && (playlist != null)) {
                    trackIndexStr = getString(R.string.x_of_y,
                            currentTrack + 1, playlist.size());

                    if (textView != null) {
                        textView.setText(trackIndexStr);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null) {
                    textView.setVisibility(View.GONE);
                }

                textView = (TextView) findViewById(R.id.date_text);
                if (bottomText != null && bottomText.length() > 0) {
                    if (textView != null) {
                        textView.setText(bottomText);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null) {
                    textView.setVisibility(View.GONE);
                }

                textView = (TextView) findViewById(R.id.description_text);
                if (textView != null) {
                    if (description != null) {
                        textView.setText(description);
                    } else {
                        textView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                textView = (TextView) findViewById(R.id.artist_text);

                String artist = "";
                if (artist != null && artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(artist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // The status line and the download bar follow the cache state of the new episode.
                refreshCacheState(trackItem.uri);

                // The bar stays only while this episode is downloading, so a bar left from a
                // previous episode is hidden.
                if (getCacheState(trackItem.uri) != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // The stored position is shown before the duration is known; positions of 0 or
                // less leave the bar as it is.
                restoreProgress(trackItem.uri);

                // The item's duration is in seconds while positions are in milliseconds, so e.g.
                // 1800 s gives a maximum of 1,800,000.
                if (trackItem.duration > 0) {
                    setTimeTotal(TimeFormatter.formatSeconds(trackItem.duration));

                    if (getSeekBar() != null) {
                        seekBar.setMax(trackItem.duration * 1000);
                    }
                }

                updateGotoButton();
                updateMenuItems();

                // After the static fields, the controls and status are matched to what the service
                // is doing.
                syncPlayerState();

                getActivityTitleForAnalytics();

                new StringBuilder("Podcast (").append(AppBranding.getActivityName(this, brandingCode)).append(")");
            }
        }
    }

    /**
     * The goto item is shown when the service plays this playlist but the playlist's current index
     * differs from the shown episode; the menu is rebuilt only when visibility actually changes.
     */
    private void updateGotoButton() {
        if (gotoItem != null) {
            boolean currentVisible = gotoItem.isVisible();
            boolean shouldVisible = audioService != null && currentTrack != -1 &&
                    isServiceOnPlaylist() && !isCurrentTrack();
            if (currentVisible != shouldVisible) {
                gotoItem.setVisible(shouldVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes download, cancel and delete visibility with the rules onPrepareOptionsMenu uses,
     * minus the downloadsEnabled check, and rebuilds the menu only when at least one item changed.
     */
    private void updateMenuItems() {
        boolean invalidate = false;

        if (audioCacheService != null && playlist != null) {
            String currentUri = getCurrentUri();
            AudioItem trackItem = playlist.getItem(currentTrack);
            // Eligible means a remote episode with no cache entry yet; local files and cached
            // episodes never offer download or cancel.
            boolean eligibleForCaching = trackItem != null && trackItem.isRemote() &&
                    !audioCacheService.hasEntry(currentUri);

            if (downloadItem != null) {
                boolean currentVisible = downloadItem.isVisible();
                boolean shouldVisible = eligibleForCaching && canDownload(currentUri);
                if (currentVisible != shouldVisible) {
                    downloadItem.setVisible(shouldVisible);
                    invalidate = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean currentVisible = cancelDownloadItem.isVisible();
                boolean shouldVisible = eligibleForCaching && isQueuedOrDownloading(currentUri);
                if (currentVisible != shouldVisible) {
                    cancelDownloadItem.setVisible(shouldVisible);
                    invalidate = true;
                }
            }

            if (deleteItem != null) {
                boolean currentVisible = deleteItem.isVisible();
                // Delete is offered for any cache entry, whether or not the item is remote.
                boolean shouldVisible = audioCacheService.hasEntry(getCurrentUri());

                if (currentVisible != shouldVisible) {
                    deleteItem.setVisible(shouldVisible);
                    invalidate = true;
                }
            }
        } else {
            // Without the cache service or a playlist, all three cache items are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidate = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidate = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidate = true;
            }
        }

        if (invalidate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The cache's own state wins unless it is NONE: an episode never cached shows the fallback,
     * while a cached one keeps its stored state such as DOWNLOADED.
     */
    private CacheItem.CacheState resolveCacheState(String uri, CacheItem.CacheState fallbackState) {
        CacheItem.CacheState cacheState = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheState.NONE;
        return cacheState != CacheItem.CacheState.NONE ? cacheState : fallbackState;
    }

    /**
     * Applies the service's current state to the controls like onPlaybackStateChanged, but reads
     * it from the service; when the service is on another track the state is null and only the
     * controls are updated.
     */
    private void syncPlayerState() {
        if (audioService != null) {
            updateControls(audioService.isPlaying() && isCurrentTrackPlaying());
            AudioService.PlaybackState playbackState = isCurrentTrackPlaying() ? audioService.getState() : null;

            if (playbackState == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                // Playing ends the paused blink and leaves the label visible.
                stopBlinking();
                setCacheStatus(resolveCacheState(getCurrentUri(), CacheItem.CacheState.PLAYING));
            } else if (playbackState == AudioService.PlaybackState.Paused) {
                startBlinking();
                setCacheStatus(CacheItem.CacheState.PAUSED);
            } else if (playbackState == AudioService.PlaybackState.Stopped) {
                // Stopped resets the bar and label to 0:00 before the status is resolved.
                resetSeekBar();
                stopBlinking();
                setCacheStatus(resolveCacheState(getCurrentUri(), CacheItem.CacheState.STOPPED));
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(currentTrack);
                    // Buffering is shown only for remote episodes that are not cached, since the
                    // others load locally.
                    if (item != null && item.isRemote() &&
                            (audioCacheService == null || !audioCacheService.hasEntry(item.uri))) {
                        showStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the cache service is unbound, so the previous text remains.
     */
    private void refreshCacheState(String fileName) {
        if (audioCacheService != null) {
            setCacheStatus(audioCacheService.getStatus(fileName));
        }
    }

    /**
     * Loads the saved position for the URI from the cache; a missing or zero position leaves the
     * bar untouched.
     */
    private void restoreProgress(String fileName) {
        if (audioCacheService != null) {
            int position = audioCacheService.getProgress(fileName);
            if ((position > 0) && (getSeekBar() != null)) {
                seekBar.setProgress(position);
                setTimeCurrent(TimeFormatter.formatMillis(position));
            }
        }
    }

    /**
     * Moves the bar and the elapsed label back to the start.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeCurrent("0:00");
    }

    /**
     * Always looks the bar up again, shows the live position when the service is prepared on the
     * shown track and the stored one otherwise, installs the drag listener and syncs the
     * play/pause buttons.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null) {
                boolean isOn = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isPlaying = isOn && audioService.currentTrackIndex == currentTrack;

                // Live case: the bar's maximum becomes the service duration in milliseconds,
                // replacing the item-based maximum set in showTrack.
                if (audioService.isPrepared() && isPlaying) {
                    seekBar.setMax(audioService.getDuration());

                    int progress = audioService.getPosition();

                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setTimeCurrent(TimeFormatter.formatMillis(progress));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration > 0) {
                        setTimeTotal(TimeFormatter.formatMillis(duration));
                    } else {
                        setTimeTotal("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Starts the once-a-second poll only while audio is actually playing.
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    // Otherwise the saved position from the cache is shown, or 0 when there is no
                    // cache service or no item.
                    AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
                    if (audioCacheService != null && item != null) {
                        int progress = audioCacheService.getProgress(item.uri);
                        if (progress > 0) {
                            seekBar.setProgress(progress);
                            setTimeCurrent(TimeFormatter.formatMillis(progress));
                        } else {
                            seekBar.setProgress(0);
                            setTimeCurrent("0:00");
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                }

                // User drags seek the service only when it is on the shown track; the position is
                // always saved, so a later play starts there through getSeekPosition.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public final void onProgressChanged(SeekBar seekBarRef, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
									audioService.currentTrackIndex == currentTrack) {
								audioService.seekTo(progress);
							}

							setTimeCurrent(TimeFormatter.formatMillis(progress));

							if (audioCacheService != null) {
								audioCacheService.setProgress(getCurrentUri(), progress);
							}
						}
					}

					public final void onStartTrackingTouch(SeekBar seekbarRef) {
					}

					public final void onStopTrackingTouch(SeekBar seekBarRef) {
					}
				});

                // The pause button appears only when the service is playing and on the shown
                // track.
                updateControls(audioService.isPlaying() && isPlaying);
            }
        }
    }

    /**
     * Shows exactly one of play and pause and retargets taps on the surrounding button area to the
     * matching action.
     */
    private void updateControls(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            if (playing) {
                buttonsView.setOnClickListener(pauseClickListener);
            } else {
                buttonsView.setOnClickListener(playClickListener);
            }
        }

        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void setTimeTotal(String timeStr) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotal != null) {
            timeTotal.setText(timeStr);
        }
    }

    private void setTimeCurrent(String timeStr) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(timeStr);
        }
    }

    /**
     * The service is started so it keeps running after the screen unbinds; if not yet bound it is
     * bound, and the connection callback syncs the bar, otherwise the bar is refreshed directly.
     */
    private void startPlayback(Intent intent) {
        startService(intent);

        if (!serviceBound) {
            playerBindRequested = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    // Blinks the elapsed time while playback is paused.
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void stopBlinking() {
        // The label is made visible again so stopping never leaves it hidden mid-blink; nothing
        // happens while it has not been looked up.
        if (blinkTimer != null && timeCurrent != null) {
            blinkTimer.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar hides itself once progress reaches the total, e.g. 500 of 500.
     */
    private void updateDownloadProgress(int progressBytes, int totalBytes) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setMax(totalBytes);
            downloadProgress.setProgress(progressBytes);
            downloadProgress.setVisibility(progressBytes < totalBytes ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the player is not playing or paused on this track, -1 marks "no position", and only the
     * state is saved.
     */
    private void updateCacheState(String fileName, CacheItem.CacheState cacheState) {
        // The live position is read only when the service is on the shown track and playing or
        // paused.
        if (fileName != null && audioCacheService != null && playlist != null) {
            int position = isCurrentTrackPlaying() &&
                    (audioService.isPlaying() || audioService.isPaused()) ? audioService.getPosition() : -1;
            if (position != -1) {
                audioCacheService.setProgressAndStatus(fileName, position, cacheState);
            } else {
                audioCacheService.setStatus(fileName, cacheState);
            }
        }
    }

    /**
     * Handles a state broadcast for the shown track: playing refreshes the bar and starts polling,
     * paused blinks, stopped resets, and preparing may show buffering.
     */
    private void onPlaybackStateChanged(AudioService.PlaybackState playbackState) {
        updateControls(playbackState == AudioService.PlaybackState.Playing);
        if (playbackState == AudioService.PlaybackState.Playing) {
            updateSeekBar();
            stopBlinking();
            setCacheStatus(resolveCacheState(getCurrentUri(), CacheItem.CacheState.PLAYING));
        } else if (playbackState == AudioService.PlaybackState.Paused) {
            startBlinking();
            setCacheStatus(CacheItem.CacheState.PAUSED);
        } else if (playbackState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            setCacheStatus(resolveCacheState(getCurrentUri(), CacheItem.CacheState.STOPPED));
        } else if (playbackState == AudioService.PlaybackState.Preparing) {
            stopBlinking();
            if (playlist != null) {
                final AudioItem item = playlist.getItem(currentTrack);
                if (item != null && item.isRemote() &&
                        (audioCacheService == null || !audioCacheService.hasEntry(item.uri))) {
                    showStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    protected boolean isParentReachable() {
        // Reachability of the parent screen is delegated to the shared helper.
        return activityHelper.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580909223_7a984927c9_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1580909223_7a984927c9_activity_title);
        // The playback controls are inflated into a stub; when inflation yields nothing the stub
        // is hidden.
        ViewStub musicControlsView = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsView != null) {
            musicControlsView.setLayoutResource(R.layout.episode_controls);
            // With View.NO_ID the inflated layout keeps its own id instead of taking one
            // from the stub.
            musicControlsView.setInflatedId(View.NO_ID);
            if (musicControlsView.inflate() == null) {
                musicControlsView.setVisibility(View.GONE);
            }
        }

        // Views are looked up once here and the listeners wired; later code reuses these fields.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering for a context menu lets a long press open onCreateContextMenu on the
            // play button, the pause button and the button area.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (brandingCode == -1) {
            brandingCode = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580909223_7a984927c9");
        }

        // Restores the index saved by onSaveInstanceState under "Track".
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1) {
                showTrack(currentTrack);
            }
        }

        // With a playlist but no chosen index, the index comes from the launching intent's
        // TRACK_INDEX and the playlist is reloaded from the manager.
        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1580909223_7a984927c9_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 asks applyToolbarColor to take the tint from the theme.
        applyToolbarColor(-1);
    }

    /**
     * -1 resolves the tint from the toolbar_theme attribute, leaving it unchanged when that
     * attribute is missing; any other value is used directly. The tint is applied to both buttons
     * and four labels.
     */
    private void applyToolbarColor(int swatch) {
        if (swatch == -1) {
            int toolbarThemeRes = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (toolbarThemeRes != 0) {
                tintColor = ThemeUtils.resolveColor(
                        ThemeUtils.getThemeColor(this, toolbarThemeRes));
            }
        } else {
            tintColor = swatch;
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }

        textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }

        textView = (TextView) findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }

        textView = (TextView) findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
    }

    /**
     * Colours the control bar and episode header with the swatch unless it is -1, then tints
     * controls with the text colour, where -1 again falls back to the theme.
     */
    protected void onToolbarSwatchReady(int swatch, int textColor) {
        if (swatch != -1) {
            toolbarColor = swatch;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
            layout = (LinearLayout) findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(textColor);
    }

    /**
     * Order matters: the playlist and shown episode are set first from what is available, then
     * both services are bound and the receivers registered; binding is asynchronous, so the
     * connection callbacks refresh the views once the services arrive.
     */
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1580909223_7a984927c9_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            if (currentTrack != -1) {
                showTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        // The playback route is re-read on every start so changes made in the preferences screen
        // take effect.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound &&
                (!playerBindRequested)) {
            playerBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START",
                    null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            // The player is bound with auto-create but not started here; startPlayback starts it
            // when the user plays.
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START",
                    null, this.getApplicationContext(), AudioCacheService.class);
            // The cache service is started and then bound; BIND_WAIVE_PRIORITY keeps this binding
            // from raising the service's priority.
            startService(intent);
            bindService(intent, cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1580909223_7a984927c9_cache.dat");
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and clears the field.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilterAE = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            intentFilterAE.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilterAE.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            intentFilterAE.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            intentFilterAE.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            intentFilterAE.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilterAE);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilterFD = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            intentFilterFD.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            intentFilterFD.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            intentFilterFD.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            intentFilterFD.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilterFD);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilterACS = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            intentFilterACS.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            intentFilterACS.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            intentFilterACS.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            intentFilterACS.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilterACS.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            intentFilterACS.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            intentFilterACS.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            intentFilterACS.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilterACS);
            }
        }

        // Syncs the bar with whatever state is known before the services connect.
        updateSeekBar();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * A new launch intent replaces the current one, refreshes the playlist when the manager has
     * one and shows the requested episode; without TRACK_INDEX the shown episode stays.
     */
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist playlistLocal = Podcast_1580909223_7a984927c9_PlaylistManager.getCurrentPlaylist();
            if (playlistLocal != null) {
                playlist = playlistLocal;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();

        // Cache data is saved before the reference is cleared below.
        AudioCacheService.requestSave(this, audioCacheService);

        // Unbinding also covers a bind that was requested but never connected, matching the
        // earlier bindService call.
        if (serviceBound || playerBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            playerBindRequested = false;
            audioService = null;
        }

        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        // Receivers are removed so no broadcast reaches this screen while it is stopped.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cleared so the next lookups find the current views after a restart.
        statusText = null;
        seekBar = null;
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops blink ticks that could otherwise keep touching the label after destruction.
        blinkTimer.stop();
    }

    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can show the same episode after recreation.
        outState.putInt("Track", currentTrack);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Keeps references to the items whose visibility later code toggles, then either pins share as
     * an action or removes it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Recomputes every dynamic item each time the menu is prepared; goto is shown when the service
     * plays this playlist and its current index is set and differs from the shown episode.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoItem != null) {
            if (playlist != null && audioService != null) {
                boolean isOn = playlist.isSamePlaylist(audioService.getPlaylist());
                int playingIndex = playlist.getCurrentIndex();
                gotoItem.setVisible(isOn && (playingIndex != -1) &&
                        (playingIndex != currentTrack));
            } else {
                gotoItem.setVisible(false);
            }
        }

        // Download entries also require downloadsEnabled, a bound cache service and a playlist;
        // otherwise all three are hidden.
        if (downloadsEnabled && (audioCacheService != null) && (playlist != null)) {
            final String uri = getCurrentUri();
            AudioItem trackItem = playlist.getItem(currentTrack);
            boolean eligibleForCaching = trackItem != null && trackItem.isRemote() && !audioCacheService.hasEntry(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(eligibleForCaching && canDownload(uri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(eligibleForCaching && isQueuedOrDownloading(uri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(audioCacheService.hasEntry(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            // Jumps the screen to the playlist's current track, with a toast when there is none or
            // no playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.download:
                // With the cache bound the download starts directly; otherwise a DOWNLOAD intent
                // with AUTOPLAY false starts the service to do it.
                if (audioCacheService != null) {
                    audioCacheService.downloadFile(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                            null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            // Shares text built as title, then artist, album and date in parentheses where
            // present, then the URI, e.g. "Episode 5 (Host, <date>) <uri>". Without a playlist the
            // activity title is shared instead.
            case R.id.share:
                String trackName = "";
                String stringToShare = getTitle().toString();
                if (playlist != null) {
                    final AudioItem item1 = playlist.getItem(currentTrack);
                    if (item1 != null) {
                        String title = item1.title;
                        String artist = item1.artist;
                        String album = item1.album;
                        String pubDate = item1.date;

                        boolean hasArtist = (artist != null) && (artist.length() > 0);
                        boolean hasAlbum = (album != null) && (album.length() > 0);
                        boolean hasPubDate = (pubDate != null) && (pubDate.length() > 0);

                        String trackNameAppend = title;
                        if (hasArtist || hasAlbum || hasPubDate) {
                            trackNameAppend += " (";

                            if (hasArtist) {
                                trackNameAppend += artist;

                                if (hasAlbum) {
                                    trackNameAppend += ", " + album;
                                }

                                if (hasPubDate) {
                                    // A date that fails to parse is left out of the parentheses.
                                    Date pubDateObj = DateParser.parse(pubDate);
                                    if (pubDateObj != null) {
                                        trackNameAppend += ", " + DateUtils.formatDateTime(
                                                this, pubDateObj.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                trackNameAppend += album;

                                if (hasPubDate) {
                                    final Date pubDateObj = DateParser.parse(pubDate);
                                    if (pubDateObj != null) {
                                        trackNameAppend += ", " + DateUtils.formatDateTime(
                                                this, pubDateObj.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasPubDate) {
                                final Date pubDateObj = DateParser.parse(pubDate);
                                if (pubDateObj != null) {
                                    trackNameAppend += DateUtils.formatDateTime(
                                            this, pubDateObj.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            trackNameAppend += ")";
                        }

                        trackName = trackNameAppend + " ";
                        trackName += item1.uri;
                    }
                    stringToShare = trackName;
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getString(R.string.listening_to, stringToShare));
                startActivity(intent);
                return true;

            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUri());
                } else {
                    intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                            null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;

            // Stop is sent only when the service plays this playlist.
            case R.id.stop:
                if (isServiceOnPlaylist()) {
                    startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP",
                            null, this.getApplicationContext(), AudioService.class));
                }
                return true;

            case R.id.preferences:
                Intent settingsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(settingsIntent);
                return true;

            // Seeks to 0 and clears the saved progress of the playlist's current item; the bar is
            // reset only when that is also the shown episode.
            case R.id.rewind:
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        final AudioItem item1 = playlist.getCurrentItem();
                        if (item1 != null) {
                            audioCacheService.setProgress(item1.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the long-press menu from cache and playback state, using item ids 11 to 19 that
     * onContextItemSelected handles; nothing beyond the header is added without the cache service
     * and a playlist.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(currentTrack);
            boolean eligibleForCaching = item != null && item.isRemote() && !audioCacheService.hasEntry(getCurrentUri());
            // Remote and uncached: offer download-and-play, download, cancel, stream, pause and
            // stop as their states allow.
            if (eligibleForCaching) {
                if (downloadsEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }

                String fileName = getCurrentUri();
                boolean canStream = false;
                if (audioCacheService != null) {
                    CacheItem.CacheState cacheState = audioCacheService.getStatus(fileName);
                    // Streaming is offered unless the episode is already streaming, downloading,
                    // downloaded, playing or paused.
                    canStream = cacheState != CacheItem.CacheState.STREAMING &&
                            cacheState != CacheItem.CacheState.DOWNLOADING &&
                            cacheState != CacheItem.CacheState.DOWNLOADED &&
                            cacheState != CacheItem.CacheState.PLAYING &&
                            cacheState != CacheItem.CacheState.PAUSED;
                }

                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }

                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // Otherwise play is offered unless the shown track is already playing, with pause
                // and stop as for uncached episodes.
                if (audioService != null) {
                    if (!(isCurrentTrackPlaying() && audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (!(isCurrentTrackPlaying() && audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
            }

            // Rewind is offered only when the bar has moved past 0.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            // Delete appears for any cached entry.
            if (audioCacheService.hasEntry(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Handles the context items by the ids assigned in onCreateContextMenu.
     */
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 11:
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrack);
                    if (currentItem != null) {
                        // A fresh request code from RequestCodes.next() keeps this PendingIntent
                        // from being treated as the same one as earlier play intents with equal
                        // contents.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1580909223_7a984927c9.createPlayPendingIntent(this, playlist, currentTrack,
                                currentItem.title, requestCode);

                        if (audioCacheService != null) {
                            // Queues the download with the play intent attached; the fallback
                            // intent sets AUTOPLAY true and passes the same PendingIntent.
                            audioCacheService.enqueueDownload(getCurrentUri(), false, true, pendingIntent);
                        } else {
                            intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }

                        getActivityTitleForAnalytics();
                    }
                }
                return true;

            case 12:
                if (audioCacheService != null) {
                    audioCacheService.downloadFile(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                            null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case 14:
                // Stream forces streaming regardless of the preference.
                play(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;

            case 15:
                // Play follows the preferred route, so an uncached remote episode may download
                // instead of stream.
                play(playerType);
                getActivityTitleForAnalytics();
                return true;

            case 16:
                // Pause only when the service is on the shown track.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;

            case 17:
                // Stop only when the service plays this playlist.
                if (isServiceOnPlaylist()) {
                    startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP",
                            null, this.getApplicationContext(), AudioService.class));
                }
                return true;

            case 18:
                // Same rewind steps as the options menu entry.
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        final AudioItem item1 = playlist.getCurrentItem();
                        if (item1 != null) {
                            audioCacheService.setProgress(item1.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                }
                return true;

            case 19:
                // Deletes the cached file directly when bound, otherwise through a DELETE intent
                // to the cache service.
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUri());
                } else {
                    intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                            null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
}
