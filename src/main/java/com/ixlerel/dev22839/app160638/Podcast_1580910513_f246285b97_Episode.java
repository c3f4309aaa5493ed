/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stream,
 * rewind, download, delete or share it. In onStart the activity binds to AudioService for playback
 * and AudioCacheService for cached downloads, and registers local broadcast receivers for the
 * player, the cache and the file downloader; onStop undoes all of this. currentTrackIndex picks
 * the shown playlist item: showTrack sets it and refreshes the views, and most helpers read that
 * item's uri through getCurrentUrl. Both service references stay null until their connection
 * callbacks run, so the code checks them before use and otherwise falls back to startService
 * intents or to doing nothing. Receiver callbacks and service callbacks keep the play/pause
 * buttons, seek bar, status text and menu item visibility in step with the services.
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

/**
 * Detail screen for a single episode; the list of episodes comes from
 * Podcast_1580910513_f246285b97_PlaylistManager or from a playlist already held by the bound
 * AudioService.
 */
public class Podcast_1580910513_f246285b97_Episode extends AndromoActivity {

	/**
	 * Static, so it applies to every instance; when false, onPrepareOptionsMenu hides the
	 * download, cancel and delete items and onCreateContextMenu offers no download entries.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * One helper shared by all instances; its only use here is the parent-reachability check.
	 */
	private static final AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580910513_f246285b97_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Stays -1 until onCreate resolves it through AppBranding; showTrack later reads it to look up
	 * the activity name.
	 */
	int themeId = -1;
	/**
	 * Index into playlist of the episode on screen; -1 means none yet. showTrack sets it only when
	 * the playlist has an item at that index, and it is saved under "Track" across recreation.
	 */
	private int currentTrackIndex = -1;
	/**
	 * When true the share item is pinned to the toolbar; when false it is removed from the menu.
	 */
	private boolean showShareAction = true;
	private TextView statusText;
	/**
	 * Mode used by the play button and the Play context item; onStart overwrites it from
	 * PodcastPreferences on every start.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	private AudioService audioService;
	/**
	 * playerConnected turns true only in onServiceConnected. playerBindingRequested is set as soon
	 * as bindService is called, so onStart does not bind twice while a connection is pending.
	 * onStop clears both.
	 */
	private boolean playerConnected;
	private boolean playerBindingRequested;
	/**
	 * Runs the delayed status refresh after a cached file is deleted.
	 */
	private final Handler handler = new Handler();
	private AudioCacheService audioCacheService;
	/**
	 * Same pair of flags as for the player, for the cache service binding.
	 */
	private boolean cacheServiceConnected;
	private boolean cacheBindingRequested;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private Playlist playlist;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private ProgressBar downloadProgressBar;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Blink phase for the current-time text; flipped on every blink tick.
	 */
	private boolean statusBlinkOn;
	/**
	 * Default tint for the icons and texts; applyThemeColor replaces it with the theme color or
	 * with the toolbar swatch's text color.
	 */
	private int iconColor = 0xdfffffff;
	/**
	 * Last toolbar swatch color applied to the controls and header backgrounds.
	 */
	private int swatchColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three receivers are registered and unregistered through this one local manager, so
		// only broadcasts sent inside this process reach them.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1580910513_f246285b97_activity_title);
		// After inflation a ViewStub is replaced in the hierarchy, so on a later lookup the stub
		// is gone and this block is skipped.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// With View.NO_ID the inflated root keeps the id given in its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// Each control is looked up only if not already cached; long-press on play, pause or the
		// buttons area opens the menu built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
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
		// Resolved once per instance from a fixed class name; later calls keep the cached id.
		if (themeId == -1) {
			String className = "com.ixlerel.dev22839.app160638.Podcast_1580910513_f246285b97";
			themeId = AppBranding.getActivityId(this, className);
		}
		// A restored index goes into currentTrackIndex, so onStart shows that episode rather than
		// the TRACK_INDEX extra of the launching intent.
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
		}
		if (playlist != null && currentTrackIndex == -1) {
			final Intent intent = getIntent();
			if (intent != null) {
				final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1580910513_f246285b97_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 asks applyThemeColor to take the color from the toolbar theme.
		applyThemeColor(-1);
	}

	/**
	 * Sets iconColor and applies it to the play/pause icons and the time, status, track and date
	 * texts. An argument of -1 means "resolve from the toolbar_theme attribute"; if that attribute
	 * resolves to 0 the current iconColor is kept. Since -1 is also the int value of opaque white,
	 * that color cannot be passed through this argument.
	 */
	private void applyThemeColor(int color) {
		if (color == -1) {
			int key = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (key != 0) {
				iconColor = ThemeUtils.resolveColor(ThemeUtils.getThemeColor(this, key));
			}
		} else {
			iconColor = color;
		}
		// SRC_IN keeps the icon's shape and replaces its visible pixels with iconColor.
		ImageView icon = (ImageView) findViewById(R.id.play);
		if (icon != null) {
			icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		icon = (ImageView) findViewById(R.id.pause);
		if (icon != null) {
			icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView text = (TextView) findViewById(R.id.time_current);
		if (text != null) {
			text.setTextColor(iconColor);
		}
		text = (TextView) findViewById(R.id.status_text);
		if (text != null) {
			text.setTextColor(iconColor);
		}
		text = (TextView) findViewById(R.id.time_total);
		if (text != null) {
			text.setTextColor(iconColor);
		}
		text = (TextView) findViewById(R.id.track_text);
		if (text != null) {
			text.setTextColor(iconColor);
		}
		text = (TextView) findViewById(R.id.date_text);
		if (text != null) {
			text.setTextColor(iconColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
		// A toolbarColor of -1 leaves the header and controls backgrounds unchanged.
		if (toolbarColor != -1) {
			swatchColor = toolbarColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(swatchColor);
			}
			layout = (LinearLayout) findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(swatchColor);
			}
		}
		applyThemeColor(textColor);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The playlist is taken from the manager only if none is held yet, so a playlist adopted
		// from the service or from onNewIntent survives a stop/start cycle.
		if (playlist == null) {
			playlist = Podcast_1580910513_f246285b97_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A track already on screen or restored from saved state wins over the intent's
			// TRACK_INDEX; an intent index of -1 shows nothing.
			if (currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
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
		// Read on every start so a change made in PodcastPreferences applies when the user returns
		// here.
		playbackMode = PodcastPreferences.getPlayerType(this);
		// Binding alone does not start the service: BIND_AUTO_CREATE creates it for as long as the
		// binding lasts. The connection callback later fills audioService.
		if (!playerConnected && !playerBindingRequested) {
			playerBindingRequested = true;
			Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is started as well as bound, so it keeps running after onStop unbinds;
		// BIND_IMPORTANT asks the system to treat it with the importance of this activity.
		if (!cacheServiceConnected && !cacheBindingRequested) {
			cacheBindingRequested = true;
			Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(serviceIntent);
			bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceConnected && audioCacheService != null) {
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580910513_f246285b97_cache.dat");
		}
		// Each receiver is created only when null; onStop unregisters and nulls it, so every start
		// registers exactly one fresh instance.
		if (audioReceiver == null) {
			// Player broadcasts: state, now-playing text, position, track change and error, all
			// handled by AudioServiceReceiver.
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			// Download progress, cancel and error from the file downloader; the DOWNLOADED action
			// is registered but FileDownloaderReceiver handles only the other three.
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}

		if (audioCacheReceiver == null) {
			// Cache events; AudioCacheServiceReceiver matches each against the shown episode's URL
			// or, for LOADED, the cache file name.
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		// This refreshes the seekBar reference at once; the position is only filled in when
		// audioService is already bound, and otherwise onServiceConnected calls setupSeekBar
		// again.
		setupSeekBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls see the new extras instead of the original
			// launch intent.
			setIntent(intent);
			// The manager's playlist replaces the held one only if it exists; an index of -1
			// leaves the current episode on screen.
			Playlist playlist = Podcast_1580910513_f246285b97_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Asks the cache service to save while the reference is still set; it is cleared a few
		// lines below.
		AudioCacheService.requestSave(this, audioCacheService);
		// Unbinding is also done when a bind is only pending, so a connection that arrives later
		// is not left bound to a stopped activity.
		if (playerConnected || playerBindingRequested) {
			unbindService(audioServiceConnection);
			playerConnected = false;
			playerBindingRequested = false;
			audioService = null;
		}
		if (cacheServiceConnected || cacheBindingRequested) {
			unbindService(cacheConnection);
			cacheServiceConnected = false;
			cacheBindingRequested = false;
			audioCacheService = null;
		}

		// Receivers are removed so no broadcast updates views while the activity is not visible.
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		// Cached view references are dropped and looked up again lazily; a null seekBar also ends
		// the progressRunnable chain.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blink ticks so they do not keep running for a destroyed activity.
		blinkTimer.stop();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back as "Track" in onCreate.
		savedInstanceState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Item references are kept so updateGotoTrackItem and updateDownloadMenuItems can change
		// visibility later without inflating the menu again.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (showShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current-track shows only when the service holds this same playlist, the playlist
		// has a current index and that index differs from the shown one. Example: service on index
		// 3 while index 5 is shown, so it is visible; with index 3 shown it is hidden.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != currentTrackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		// Download shows for a remote episode with no cache entry whose status still allows a
		// download; Cancel shows for such an episode that is queued or downloading; Delete shows
		// when the cache has an entry. Example: status DOWNLOADING with no entry yet hides
		// Download and shows Cancel.
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String currentUrl = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			boolean downloadable = false;
			if (currentItem != null && currentItem.isRemote()) {
				downloadable = !audioCacheService.hasEntry(currentUrl);
			}
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && canDownload(currentUrl));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentUrl));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(audioCacheService.hasEntry(getCurrentUrl()));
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Cancel needs the bound service; when unbound this action does nothing.
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			case R.id.delete:
				// When bound the cache service is called directly; otherwise the same request goes
				// as a DELETE intent carrying the URL in FROM_URI.
				if (audioCacheService != null) {
					audioCacheService.deleteCachedFile(getCurrentUrl());
				} else {
					Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
					startService(serviceIntent);
				}
				return true;
			case R.id.download:
				// Download-only: false here and AUTOPLAY false in the intent fallback, against
				// true in the download-and-play paths.
				if (audioCacheService != null) {
					audioCacheService.downloadFile(getCurrentUrl(), false);
				} else {
					Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
					startService(serviceIntent);
				}
				return true;
			case R.id.goto_current_track:
				// Jumps to the playlist's current index, showing a toast when there is none or no
				// playlist.
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						showTrack(currentIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			case R.id.rewind:
				// Needs the service on this playlist. The saved cache progress is reset for the
				// playlist's current item, which can differ from the shown episode, while the seek
				// bar is reset only when the shown episode is the one the service holds.
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.share:
				// Builds "title (artist, album, date) uri", leaving out empty parts. Example:
				// empty artist, album "Show", a parseable date gives "title (Show, <abbreviated
				// date>) uri"; with no artist, album or date it is "title uri". A date DateParser
				// cannot parse is left out.
				String shareText = "";
				String episodeTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrackIndex);
					if (currentItem != null) {
						String title = currentItem.title;
						String artist = currentItem.artist;
						String album = currentItem.album;
						String date = currentItem.date;

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;

						boolean hasDetails = hasArtist || hasAlbum || hasDate;

						String musicInfo = title;
						if (hasDetails) {
							musicInfo += " (";
							if (hasArtist) {
								musicInfo += artist;
								if (hasAlbum) {
									musicInfo += ", " + album;
								}
								if (hasDate) {
									Date dt = DateParser.parse(date);
									if (dt != null) {
										musicInfo += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								musicInfo += album;
								if (hasDate) {
									Date dt = DateParser.parse(date);
									if (dt != null) {
										musicInfo += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate) {
								Date dt = DateParser.parse(date);
								if (dt != null) {
									musicInfo += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							musicInfo += ")";
						}
						shareText = musicInfo + " " + currentItem.uri;
					}
					// With a playlist the built text replaces the activity title as the shared
					// text.
					episodeTitle = shareText;
				}
				// Plain-text ACTION_SEND lets the user pick any app that accepts shared text.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, episodeTitle));
				startActivity(sendIntent);
				return true;
			case R.id.stop:
				// The stop request goes as an intent even though the service is bound, and only
				// when the service holds this playlist.
				if (isPlaylistPlaying()) {
					Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(serviceIntent);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds the item only if its id is not already in the menu, so branches that add the same id
	 * cannot produce duplicates.
	 */
	private static void addContextMenuItem(ContextMenu menu, int itemid, int resId) {
		if (menu.findItem(itemid) == null) {
			menu.add(0, itemid, 0, resId);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		// The base call runs first; with no menu nothing more is done.
		if (contextMenu == null) {
			return;
		}
		contextMenu.setHeaderTitle(R.string.audio_context_menu_title);

		// Nothing beyond the header is added until both the playlist and the cache service are
		// available.
		if (audioCacheService != null && playlist != null) {
			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			// This branch is for episodes that play without downloading: missing, non-remote or
			// already cached items; the else branch handles remote episodes not yet cached.
			if (currentItem == null || !currentItem.isRemote() || audioCacheService.hasEntry(getCurrentUrl())) {

				if (audioService != null) {
					// Example: the shown episode is the service's track and paused, so Play and
					// Stop are added but not Pause.
					if ((!isCurrentTrackPlaying() || !audioService.isPlaying())) {
						addContextMenuItem(contextMenu, ID_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addContextMenuItem(contextMenu, ID_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addContextMenuItem(contextMenu, ID_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					// isCurrentTrackPlaying is false without a service, so this always adds Play.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addContextMenuItem(contextMenu, ID_PLAY, R.string.audio_context_menu_play);
					}
				}
			} else {
				// Both download entries depend on canDownload; Cancel shows only while queued or
				// downloading.
				if (downloadsEnabled && canDownload(getCurrentUrl())) {
					addContextMenuItem(contextMenu, ID_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addContextMenuItem(contextMenu, ID_DOWNLOAD_ONLY, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUrl())) {
					addContextMenuItem(contextMenu, ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				// Stream is offered only when the cache status is none of streaming, downloading,
				// downloaded, playing or paused, for example NONE, CANCELLED or ERROR.
				boolean canStream = false;
				String url = getCurrentUrl();
				if (audioCacheService != null) {
					CacheItem.CacheState status = audioCacheService.getStatus(url);
					canStream = status != CacheItem.CacheState.STREAMING
							&& status != CacheItem.CacheState.DOWNLOADING
							&& status != CacheItem.CacheState.DOWNLOADED
							&& status != CacheItem.CacheState.PLAYING
							&& status != CacheItem.CacheState.PAUSED;
				}
				if (canStream) {
					addContextMenuItem(contextMenu, ID_STREAM, R.string.audio_context_menu_stream);
				}
				// isCurrentTrackPlaying short-circuits to false without a service, so these checks
				// never dereference a null audioService.
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addContextMenuItem(contextMenu, ID_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addContextMenuItem(contextMenu, ID_STOP, R.string.audio_context_menu_stop);
				}
			}
			// Rewind appears once the seek bar has moved past zero, whether or not anything is
			// playing.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addContextMenuItem(contextMenu, ID_REWIND, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.hasEntry(getCurrentUrl())) {
				addContextMenuItem(contextMenu, ID_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem itemInfo) {
		switch (itemInfo.getItemId()) {
			case ID_PLAY:
				// Play uses the preferred mode; the Stream entry below forces STREAM whatever the
				// preference.
				playEpisode(playbackMode);
				getActivityTitleForAnalytics();
				return true;
			case ID_PAUSE:
				// Pause is sent only when the shown episode is the service's track.
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				return true;
			case ID_STOP:
				if (isPlaylistPlaying()) {
					Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(serviceIntent);
				}
				return true;
			// Same rewind logic as the options menu item.
			case ID_REWIND:
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case ID_DOWNLOAD_ONLY:
				if (audioCacheService != null) {
					audioCacheService.downloadFile(getCurrentUrl(), false);
				} else {
					Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
					startService(serviceIntent);
				}
				return true;
			case ID_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					final AudioItem item = playlist.getItem(currentTrackIndex);
					if (item != null) {
						// A fresh request code keeps this PendingIntent from being matched with an
						// earlier one for another episode, which would reuse its extras.
						final int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = Podcast_1580910513_f246285b97.createPlayPendingIntent(this, playlist,
								currentTrackIndex,
								item.title, requestCode);
						if (audioCacheService != null) {
							// Bound path: enqueueDownload gets the PendingIntent directly; the
							// intent fallback sends AUTOPLAY true and the PendingIntent as
							// AUTOPLAY_INTENT.
							audioCacheService.enqueueDownload(getCurrentUrl(), false, true, pendingIntent);
						} else {
							Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(serviceIntent);
						}
						getActivityTitleForAnalytics();
					}
				}
				return true;
			case ID_CANCEL_DOWNLOAD:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			case ID_DELETE:
				if (audioCacheService != null) {
					audioCacheService.deleteCachedFile(getCurrentUrl());
				} else {
					Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
					startService(serviceIntent);
				}
				return true;
			case ID_STREAM:
				playEpisode(PlayerType.STREAM);
				getActivityTitleForAnalytics();
				return true;
		}
		return super.onContextItemSelected(itemInfo);
	}

	// Context menu item ids
	static final int ID_PLAY = 15;
	/**
	 * Ids checked in onContextItemSelected; they must stay distinct from one another.
	 */
	static final int ID_PAUSE = 16;
	static final int ID_STOP = 17;
	static final int ID_REWIND = 18;
	static final int ID_DOWNLOAD_ONLY = 12;
	static final int ID_DOWNLOAD_AND_PLAY = 11;
	static final int ID_CANCEL_DOWNLOAD = 13;
	static final int ID_STREAM = 14;
	static final int ID_DELETE = 19;

	/**
	 * Lazy lookup, needed because onStop clears seekBar.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the bound service holds the same playlist as this screen, whatever track it is on
	 * and whether or not it is playing.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares the playlist's own current index with the shown index and needs no service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == currentTrackIndex;
	}

	/**
	 * True when the service holds this playlist and its track index equals the shown one; it does
	 * not check whether audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrackIndex;
	}

	/**
	 * Refuses while queued, downloading, downloaded or playing and when unbound; every other
	 * status, such as NONE, PAUSED, STREAMING, CANCELLED or ERROR, allows a download.
	 */
	private boolean canDownload(String url) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheState status = audioCacheService.getStatus(url);
		if (status == CacheItem.CacheState.QUEUED
				|| status == CacheItem.CacheState.DOWNLOADING
				|| status == CacheItem.CacheState.DOWNLOADED
				|| status == CacheItem.CacheState.PLAYING) {
			return false;
		}
		return true;
	}

	private boolean isDownloading(String url) {
		if (audioCacheService == null) {
			return false;
		}
		return audioCacheService.getStatus(url) == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Used for the Cancel entries; false when unbound.
	 */
	private boolean isQueuedOrDownloading(String url) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheState status = audioCacheService.getStatus(url);
		return status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Acts only when the service holds this playlist on the shown track. The cache status is set
	 * to PAUSED before the PAUSE intent so status readers see it at once.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrackIndex) {
				if (audioCacheService != null) {
					audioCacheService.setStatus(getCurrentUrl(), CacheItem.CacheState.PAUSED);
				}
				Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(serviceIntent);
			}
		}
	}

	/**
	 * Seek position in milliseconds (the bar's max is the duration in ms), or 0 when no seek bar
	 * exists; used as the SEEK_TO start point.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Does nothing unless the shown index is valid. Local files and resources play at once; remote
	 * non-live episodes play from the cache if an entry exists, stream when mode is STREAM, and
	 * otherwise start a download. Live streams fall through none of the branches.
	 */
	private void playEpisode(PlayerType mode) {
		if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			if (audioService != null) {
				// Handing the service this playlist first makes the TRACK_INDEX extra refer to the
				// same list.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setCachingEnabled(true);
			}
			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			if (currentItem != null) {
				if (currentItem.isLocalFile() || currentItem.isResource()) {
					Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrackIndex);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
					// Starts from wherever the seek bar stands, so moving it before pressing play
					// sets the start point; the same value is stored as cached progress.
					int seekTo = getSeekProgress();
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
					if (audioCacheService != null) {
						audioCacheService.setProgress(currentItem.uri, seekTo);
					}
					updateStatusText(CacheItem.CacheState.PLAYING);
					startPlaybackService(serviceIntent);
				} else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
					if (audioCacheService != null) {
						if (audioCacheService.hasEntry(currentItem.uri)) {
							Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrackIndex);
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekProgress();
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
							audioCacheService.setProgress(currentItem.uri, seekTo);
							// Shows STREAMING only when the service is already streaming this same
							// URL, otherwise PLAYING.
							if (audioService == null || !isCurrentUrl(audioService.getCurrentItem().uri) || !audioService.isStreaming()) {
								updateStatusText(CacheItem.CacheState.PLAYING);
							} else {
								updateStatusText(CacheItem.CacheState.STREAMING);
							}
							startPlaybackService(serviceIntent);
						} else {
							if (mode == PlayerType.STREAM) {
								Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrackIndex);
								serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekProgress();
								serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
								audioCacheService.setProgress(currentItem.uri, seekTo);
								// The reverse: PLAYING only when the service is already playing
								// this URL from the cache.
								if (audioService == null || !isCurrentUrl(audioService.getCurrentItem().uri) || !audioService.isPlayingFromCache()) {
									updateStatusText(CacheItem.CacheState.STREAMING);
								} else {
									updateStatusText(CacheItem.CacheState.PLAYING);
								}
								startPlaybackService(serviceIntent);
							} else {
								// Nothing happens if canDownload refuses, for example while the
								// episode is already queued.
								if (canDownload(currentItem.uri)) {
									String url = currentItem.uri;
									if (url != null && url.length() > 0) {
										// A download needs external storage; without it a toast
										// explains why nothing started.
										if (NetworkState.isExternalStorageAvailable()) {
											audioCacheService.setProgress(currentItem.uri, getSeekProgress());
											// true here, false in the download-only actions; a
											// false return shows an error toast.
											boolean started = audioCacheService.downloadFile(url, true);
											if (!started) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						// Remote episodes cannot be played at all without the cache service.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Returns an empty string without a playlist or item; the broadcast handlers require a
	 * non-empty URL, so an empty one matches nothing.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			if (currentItem != null) {
				return currentItem.uri;
			}
		}
		return "";
	}

	/**
	 * Null or empty URLs never match.
	 */
	private boolean isCurrentUrl(String url) {
		if (url != null && url.length() > 0) {
			String currentUrl = getCurrentUrl();
			return url.equals(currentUrl);
		}
		return false;
	}

	/**
	 * STOPPED and READY clear the text; every other state shows its label from getLabel.
	 */
	private void updateStatusText(CacheItem.CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheItem.CacheState.STOPPED
					|| status == CacheItem.CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * NONE stands for "unknown" while the cache service is unbound.
	 */
	private CacheItem.CacheState getCacheStatus(String url) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(url);
		}
		return CacheItem.CacheState.NONE;
	}

	private void setStatusText(String statusString) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(statusString);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgressBar == null) {
			downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgressBar != null) {
			downloadProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * An index with no item is ignored and the previous episode stays on screen. Otherwise it sets
	 * currentTrackIndex, fills title, track number, date and description, refreshes cache status,
	 * saved position and duration, then syncs menus and controls with the services.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(index);
			if (currentItem != null) {
				currentTrackIndex = index;
				String title = currentItem.title;
				String description = currentItem.description;
				String date = "";
				// Parsable dates are shown relative to now at minute resolution; an unparseable
				// date is shown as stored, and a missing one hides the date view.
				if (currentItem.date != null && currentItem.date.length() > 0) {
					Date dt = DateParser.parse(currentItem.date);
					Date now = new Date();
					if (dt != null) {
						date = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = currentItem.date;
					}
				}
				TextView text = (TextView) findViewById(R.id.title_text);
				if (text != null) {
					text.setText(title);
				}
				text = (TextView) findViewById(R.id.track_text);
				String currentTrackNumberText = "";
				if (currentTrackIndex != -1 && playlist != null) {
					// One-based position: index 0 of a 12-item playlist formats as 1 of 12.
					currentTrackNumberText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					if (text != null) {
						text.setText(currentTrackNumberText);
						text.setVisibility(View.VISIBLE);
					}
				} else if (text != null) {
					text.setVisibility(View.GONE);
				}
				text = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (text != null) {
						text.setText(date);
						text.setVisibility(View.VISIBLE);
					}
				} else if (text != null) {
					text.setVisibility(View.GONE);
				}
				text = (TextView) findViewById(R.id.description_text);
				if (text != null) {
					if (description != null) {
						text.setText(description);
					} else {
						text.setText(getString(R.string.no_description));
					}
				}
				TextView heading = (TextView) findViewById(R.id.artist_heading);
				View separator = findViewById(R.id.artist_line);
				text = (TextView) findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (separator != null) {
						separator.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(artist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (separator != null) {
						separator.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// The download bar is hidden unless this episode is downloading, so a bar left
				// from another episode does not linger.
				updateCacheStatus(currentItem.uri);
				CacheItem.CacheState status = getCacheStatus(currentItem.uri);
				if (status != CacheItem.CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				restoreSavedProgress(currentItem.uri);
				// duration is in seconds and the bar in milliseconds: 1800 s gives a max of
				// 1,800,000.
				if (currentItem.duration > 0) {
					String durationText = TimeFormatter.formatSeconds(currentItem.duration);
					setTotalTime(durationText);
					if (getSeekBar() != null) {
						seekBar.setMax(currentItem.duration * 1000);
					}
				}
				updateGotoTrackItem();
				updateDownloadMenuItems();
				syncWithService();
				getActivityTitleForAnalytics();
				new StringBuilder("Podcast (").append(AppBranding.getActivityName(this, themeId)).append(")");
			}
		}
	}

	/**
	 * Calls supportInvalidateOptionsMenu only when the visibility changes, so repeated calls do
	 * not rebuild the menu.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			// Visible when the service holds this playlist and the playlist's current index
			// differs from the shown one.
			boolean shouldShow = audioService != null && currentTrackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack();
			if (visible != shouldShow) {
				gotoTrackItem.setVisible(shouldShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu, collects whether any item changed
	 * and invalidates the menu once at the end.
	 */
	private void updateDownloadMenuItems() {
		boolean invalidateOptionsMenu = false;
		if (audioCacheService != null && playlist != null) {
			String currentUrl = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			boolean downloadable = false;
			if (currentItem != null && currentItem.isRemote()) {
				downloadable = !audioCacheService.hasEntry(currentUrl);
			}
			if (downloadItem != null) {
				boolean shouldShow = downloadable && canDownload(currentUrl);
				if (downloadItem.isVisible() != shouldShow) {
					downloadItem.setVisible(shouldShow);
					invalidateOptionsMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean shouldShow = downloadable && isQueuedOrDownloading(currentUrl);
				if (cancelDownloadItem.isVisible() != shouldShow) {
					cancelDownloadItem.setVisible(shouldShow);
					invalidateOptionsMenu = true;
				}
			}
			if (deleteItem != null) {
				boolean shouldShow = audioCacheService.hasEntry(getCurrentUrl());
				if (deleteItem.isVisible() != shouldShow) {
					deleteItem.setVisible(shouldShow);
					invalidateOptionsMenu = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
		}
		if (invalidateOptionsMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Prefers the cache's status for the URL; NONE or an unbound service gives the fallback.
	 * Example: cache says STREAMING, so that label shows even for a PLAYING state; cache says
	 * NONE, so PLAYING is shown.
	 */
	private CacheItem.CacheState resolveCacheStatus(String url, CacheItem.CacheState fallback) {
		CacheItem.CacheState status = (audioCacheService != null) ? audioCacheService.getStatus(url) : CacheItem.CacheState.NONE;
		return (status != CacheItem.CacheState.NONE) ? status : fallback;
	}

	/**
	 * state is null unless the service is on the shown track, in which case only the buttons are
	 * updated. Playing refreshes the seek bar; Stopped resets the position; Preparing shows
	 * "buffering" only for a remote episode without a cache entry.
	 */
	private void syncWithService() {
		if (audioService != null) {
			boolean playing = audioService.isPlaying() && isCurrentTrackPlaying();
			updatePlayPauseButtons(playing);
			AudioService.PlaybackState state = isCurrentTrackPlaying() ? audioService.getState() : null;
			if (state == AudioService.PlaybackState.Playing) {
				setupSeekBar();
				startBlinking();
				updateStatusText(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheState.PLAYING));
			} else if (state == AudioService.PlaybackState.Paused) {
				stopBlinking();
				updateStatusText(CacheItem.CacheState.PAUSED);
			} else if (state == AudioService.PlaybackState.Stopped) {
				resetProgress();
				startBlinking();
				updateStatusText(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheState.STOPPED));
			} else if (state == AudioService.PlaybackState.Preparing) {
				startBlinking();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrackIndex);
					if (currentItem != null && currentItem.isRemote() && (audioCacheService == null
							|| !audioCacheService.hasEntry(currentItem.uri))) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Leaves the status text untouched while the cache service is unbound.
	 */
	private void updateCacheStatus(String url) {
		if (audioCacheService != null) {
			CacheItem.CacheState status = audioCacheService.getStatus(url);
			updateStatusText(status);
		}
	}

	/**
	 * Only positive saved positions are applied, so a fresh episode keeps its current seek bar.
	 */
	private void restoreSavedProgress(String url) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(url);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again. When the service is prepared on this track the bar shows
	 * its live duration and position and polling starts after one second; otherwise the bar shows
	 * the cached progress for the episode, or 0.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean trackPlaying = false;
			boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			trackPlaying = samePlaylist && audioService.currentTrackIndex == currentTrackIndex;
			if (audioService.isPrepared() && trackPlaying) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// progressRunnable reposts itself every second while playing.
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				AudioItem currentItem = null;
				if (playlist != null) {
					currentItem = playlist.getItem(currentTrackIndex);
				}
				if (audioCacheService != null && currentItem != null) {
					int progress = audioCacheService.getProgress(currentItem.uri);
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Only user drags count. The service seeks only when it is on this track, but the
				// cached progress is stored in every case, so dragging on a stopped episode sets
				// where playEpisode will start.
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
					if (fromTouch && audioService != null) {
						boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean trackPlaying = samePlaylist && audioService.currentTrackIndex == currentTrackIndex;
						if (trackPlaying) {
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.formatMillis(progress));
						if (audioCacheService != null) {
							audioCacheService.setProgress(getCurrentUrl(), progress);
						}
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// Buttons follow the service's actual play state for this track.
			boolean playing = false;
			playing = audioService.isPlaying() && trackPlaying;
			updatePlayPauseButtons(playing);
		}
	}

	/**
	 * Playing shows Pause and hides Play, and the whole buttons area then pauses on click; not
	 * playing does the reverse.
	 */
	private void updatePlayPauseButtons(boolean playing) {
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
			buttonsView.setOnClickListener(playing
					? pauseClickListener
					: playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	private void setTotalTime(String timeText) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}

	private void setCurrentTime(String timeText) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeText);
		}
	}

	/**
	 * Starting the service keeps it alive after this activity unbinds. If no connection exists yet
	 * it is also bound with the same intent; when connected the seek bar is refreshed at once.
	 */
	private void startPlaybackService(Intent playIntent) {
		startService(playIntent);
		if (!playerConnected) {
			playerBindingRequested = true;
			bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder carries a reference to the service; if it is already empty the connection
			// is ignored and playerConnected stays false.
			ServiceBinder binderService = (ServiceBinder) service;
			audioService = (AudioService) binderService.serviceRef.get();
			if (audioService == null) {
				return;
			}
			playerConnected = true;
			setupSeekBar();
			// With a local playlist: an empty service gets ours; the same playlist makes us adopt
			// the service's instance so both share current index and state; another playlist that
			// is preparing, playing or paused is left alone; any other playlist is replaced by
			// ours.
			if (playlist != null) {
				Playlist remotePlaylist = audioService.getPlaylist();
				if (remotePlaylist == null || remotePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else {
					if (playlist.isSamePlaylist(remotePlaylist)) {
						playlist = remotePlaylist;
					} else if (remotePlaylist.playbackState == AudioService.PlaybackState.Preparing
							|| remotePlaylist.playbackState == AudioService.PlaybackState.Playing
							|| remotePlaylist.playbackState == AudioService.PlaybackState.Paused) {
					} else {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				supportInvalidateOptionsMenu();
				if (audioService != null) {
					int remoteIndex = playlist.getCurrentIndex();
					// When the shown episode is the paused service item, the blinking started
					// earlier is stopped so the paused time stays visible.
					if (remoteIndex == currentTrackIndex) {
						if (audioService.state == AudioService.PlaybackState.Paused) {
							AudioItem localTrack = playlist.getCurrentItem();
							if (localTrack != null) {
								AudioItem remoteTrack = audioService.getCurrentItem();
								if (localTrack.isSameAs(remoteTrack)) {
									stopBlinking();
								}
							}
						}
					}
				}
			} else {
				// Without a local playlist, the service's playlist is adopted only for player type
				// 2 and when this class's name equals activityClassName or contains
				// classNameFragment; its current index is then shown.
				Playlist remotePlaylist = audioService.getPlaylist();
				if (remotePlaylist != null && remotePlaylist.size() > 0) {
					int playerType = audioService.getPlayerType();
					if (playerType == 2) {
						String activityName = getClass().getName();
						if (activityName.equals(remotePlaylist.activityClassName)
								|| activityName.contains(remotePlaylist.classNameFragment)) {
							playlist = remotePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// playerBindingRequested stays true, so onStart does not bind again while the system
			// may reconnect, and onStop still unbinds.
			playerConnected = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		// The connected flag is set even when the service reference is empty, which only skips the
		// setup below.
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binderService = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binderService.serviceRef.get();
			cacheServiceConnected = true;
			if (audioCacheService != null) {
				// Switches to the shared cache file first, then loads and merges this podcast's
				// file; the LOADED receiver refreshes the menus for either name.
				audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1580910513_f246285b97_cache.dat");
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrackIndex);
					if (currentItem != null) {
						updateCacheStatus(currentItem.uri);
						boolean samePlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentTrackIndex == currentTrackIndex;
						// Saved progress is restored only when the service is not on this track;
						// otherwise setupSeekBar shows the live position.
						if (!samePlaylist || audioService == null) {
							restoreSavedProgress(currentItem.uri);
						}
					}
					updateDownloadMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheServiceConnected = false;
			audioCacheService = null;
		}
	};

	/**
	 * Needs currentTimeText already cached by setCurrentTime; before that nothing starts. The text
	 * is made visible so blinking starts from a shown state.
	 */
	private void startBlinking() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	private void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	// Toggles the current time text on each tick
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		// Applies the current phase and then flips it: starting from false, the first tick hides
		// the text and the next shows it.
		public void run() {
			if (currentTimeText != null) {
				if (statusBlinkOn) {
					currentTimeText.setVisibility(View.VISIBLE);
				} else {
					currentTimeText.setVisibility(View.INVISIBLE);
				}
				statusBlinkOn = !statusBlinkOn;
			}
		}
	});

	/**
	 * Plays in the preferred mode, like the Play context entry.
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick(View view) {
			playEpisode(playbackMode);
			getActivityTitleForAnalytics();
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		public void onClick(View view) {
			pausePlayback();
		}
	}

	/**
	 * These two listener instances are swapped onto buttonsView by updatePlayPauseButtons.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Reacts to player broadcasts; everything runs on the main thread through the local broadcast
	 * manager.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
				// State applies only for player type 2, when the playlist's current index is the
				// shown one and the broadcast item equals the playlist's current item; any other
				// state change resets this screen to stopped.
				if (playerType == 2 && playlist != null && currentItem != null
						&& playlist.getCurrentIndex() == currentTrackIndex
						&& currentItem.isSameAs(playlist.getCurrentItem())) {
					// STATE must hold the exact name of a PlaybackState constant; valueOf throws
					// for any other text, including null.
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
					boolean playing = (state == AudioService.PlaybackState.Playing);
					updatePlayPauseButtons(playing);
					if (state == AudioService.PlaybackState.Playing) {
						setupSeekBar();
						startBlinking();
						updateStatusText(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheState.PLAYING));
					} else if (state == AudioService.PlaybackState.Paused) {
						stopBlinking();
						updateStatusText(CacheItem.CacheState.PAUSED);
					} else if (state == AudioService.PlaybackState.Stopped) {
						resetProgress();
						startBlinking();
						updateStatusText(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheState.STOPPED));
					} else if (state == AudioService.PlaybackState.Preparing) {
						startBlinking();
						if (playlist != null) {
							AudioItem currentItem0 = playlist.getItem(currentTrackIndex);
							if (currentItem0 != null && currentItem0.isRemote() && (audioCacheService == null
									|| !audioCacheService.hasEntry(currentItem0.uri))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
					// The go-to item changes only when playback reaches Playing.
					if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				} else {
					resetProgress();
					updatePlayPauseButtons(false);
					startBlinking();
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
				// Only the shown episode's position is applied; it is in milliseconds and mirrored
				// into the cache as saved progress.
				String url = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
				if (isCurrentUrl(url)) {
					int progress = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(url, progress);
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to do here
			} else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only when the service holds this playlist.
				if (index != currentTrackIndex && isPlaylistPlaying()) {
					showTrack(index);
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
				// Error status is shown only while bound.
				if (audioService != null) {
					updateStatusText(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Polls the service once a second while it plays. It stops rescheduling when paused or
	 * stopped, when the service is unbound, or when onStop has cleared seekBar.
	 */
	private Runnable progressRunnable = new Runnable() {
		public void run() {
			if (seekBar != null && audioService != null
					&& (audioService.isPlaying() || audioService.isPaused())) {
				boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean trackPlaying = samePlaylist && audioService.currentTrackIndex == currentTrackIndex;
				if (trackPlaying) {
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				boolean playing = false;
				playing = audioService.isPlaying();
				if (playing) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			}
		}
	};

	/**
	 * Every action except LOADED applies only when the broadcast URL equals the shown episode's
	 * URL.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				// Refreshes menus only for the two cache files this screen loads.
				if (filename != null && (filename.equals("audio_cache.dat")
						|| filename.equals("Podcast_1580910513_f246285b97_cache.dat"))) {
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateDownloadMenuItems();
					updateStatusText(CacheItem.CacheState.DOWNLOADED);
					if (audioCacheService != null && playlist != null) {
						// If the shown episode is the one playing, its live position is stored
						// together with DOWNLOADED so the cached file resumes there; a position of
						// -1 stores the status alone.
						if (!isCurrentTrackPlaying()) {
							audioCacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
						} else {
							int progress = audioService.getPosition();
							if (progress != -1) {
								audioCacheService.setProgressAndStatus(fromUri, progress, CacheItem.CacheState.DOWNLOADED);
							} else {
								audioCacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					// "Deleted" stays for 4.5 seconds; the delayed task then shows the player
					// state if playing or paused, otherwise the cache status, and refreshes the
					// menus.
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										updateStatusText(CacheItem.CacheState.PLAYING);
									} else if (audioService.isPaused()) {
										updateStatusText(CacheItem.CacheState.PAUSED);
									} else if (audioCacheService != null) {
										updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
									}
								} else if (audioCacheService != null) {
									updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
								}
								updateDownloadMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1580910513_f246285b97_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					updateStatusText(CacheItem.CacheState.CANCELLED);
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					String error = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						setStatusText(context.getString(R.string.error_message, error));
					} else {
						updateStatusText(CacheItem.CacheState.ERROR);
					}
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
					// STATUS must name a CacheState constant exactly; valueOf throws otherwise. A
					// missing status is ignored.
					String statusString = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
					if (statusString != null) {
						CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusString);
						updateStatusText(status);
						updateDownloadMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart and cleared in onStop like the other receivers.
	 */
	private FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Reacts to file downloader progress, cancel and error for the shown episode.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					long progress = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
					long size = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
					// With a known total, the text shows done and total and the bar uses
					// TimeFormatter.toProgress units for both; the bar hides once progress reaches
					// the total, so equal values give GONE. An unknown total of 0 shows the byte
					// count alone.
					if (size > 0) {
						String progressString = TimeFormatter.formatProgress(context, progress, size, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusText(progressString);
						int progressKb = TimeFormatter.toProgress(progress);
						int sizeKb = TimeFormatter.toProgress(size);
						if (downloadProgressBar == null) {
							downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgressBar != null) {
							downloadProgressBar.setMax(sizeKb);
							downloadProgressBar.setProgress(progressKb);
							downloadProgressBar.setVisibility(progressKb < sizeKb
									? View.VISIBLE
									: View.GONE);
						}
					} else {
						String progressString = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
						setStatusText(progressString);
					}
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					// Cancel and error both hide the progress bar and refresh the menus; an error
					// shows the service's message when one is given.
					updateStatusText(CacheItem.CacheState.CANCELLED);
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
					String error = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						setStatusText(context.getString(R.string.error_message, error));
					} else {
						updateStatusText(CacheItem.CacheState.ERROR);
					}
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			}
		}
	}

}
