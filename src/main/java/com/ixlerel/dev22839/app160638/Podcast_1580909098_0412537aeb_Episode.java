/*
 * Shows one podcast episode from the shared current playlist and lets the user play, pause, seek,
 * rewind, stream, download, cancel, delete and share it. Between onStart and onStop the activity
 * binds to two services. The audio service plays tracks; the cache service stores downloads, saved
 * seek positions and a cache state per URL. Commands go to the services as direct calls on the
 * bound instance, or as action intents through startService when no binding is live. Three local
 * broadcast receivers bring state, position, track, download and cache events back, and each acts
 * only when the event's URL or track matches the episode at trackIndex.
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
 * Most screen updates go through loadTrack, updatePlaybackUi and syncPlaybackState. Every handler
 * first checks the service references for null, because either binding may be absent at any
 * moment.
 */
public class Podcast_1580909098_0412537aeb_Episode extends AndromoActivity {

	/**
	 * Local broadcasts stay inside the app process. This is obtained in onCreate, so receivers can
	 * only be registered from onStart on.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * The episode list being shown. It may be null until the playlist manager or a bound audio
	 * service supplies one, and most methods return early or hide actions while it is null.
	 */
	private Playlist playlist;
	/**
	 * Set when bindService is called for the audio service, even before onServiceConnected.
	 * Together with playerConnected it keeps onStart from binding twice and tells onStop that
	 * unbindService must be called.
	 */
	private boolean playerBindRequested;
	private boolean playerConnected;
	/**
	 * Live instance taken from the binder's weak reference; null whenever the audio service is not
	 * connected, including after onStop.
	 */
	private AudioService audioService;
	/**
	 * cacheBound becomes true in onServiceConnected even if the weak reference yields no service,
	 * so check cacheService itself before using it.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	/**
	 * -1 means not yet resolved; onCreate looks it up once, and loadTrack uses it to build a name
	 * string.
	 */
	int themeId = -1;
	/**
	 * Index of the shown episode in playlist, or -1 when none is loaded. Only loadTrack assigns
	 * it, and only from a found item; it survives recreation under the "Track" key.
	 */
	private int trackIndex = -1;
	private boolean showShareAction = true;
	/**
	 * Static, so every instance shares it. When false, the download, cancel and delete options
	 * stay hidden and the download context entries are not offered.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * Cached in onCreateOptionsMenu and null until the menu exists. The update helpers change
	 * their visibility directly and rebuild the menu only when a value flips.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Replaced in onStart by the preferred player type. Play clicks pass it to playEpisode, while
	 * the stream context entry always forces STREAM.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Shared across instances and consulted only to decide whether the parent screen is reachable.
	 */
	private static AndromoActivity.ActivityHelper helper = new AndromoActivity.ActivityHelper();
	private TextView statusText;
	private ProgressBar downloadProgress;
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted to it can
	 * touch views; used for the delayed status refresh after a deletion.
	 */
	private final Handler handler = new Handler();
	/**
	 * Receivers are created and registered in onStart, then unregistered and nulled in onStop, so
	 * a null field means that receiver is not registered.
	 */
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Looked up lazily and nulled in onStop. updatePlaybackUi always looks it up again, so other
	 * code reaches it through getSeekBar or after that refresh.
	 */
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Phase flag for blinker. It flips on every tick, so the current time alternates between
	 * visible and invisible while playback is paused.
	 */
	private boolean timeVisible;
	/**
	 * Each tick shows the current time when timeVisible is true and hides it otherwise, then flips
	 * the flag. startBlink runs it on pause; stopBlink stops it and forces the text visible again.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null) {
				if (timeVisible) {
					currentTimeText.setVisibility(View.VISIBLE);
				} else {
					currentTimeText.setVisibility(View.INVISIBLE);
				}
				timeVisible = !timeVisible;
			}
		}
	});
	/**
	 * Container around the play and pause buttons. updatePlayPauseButtons swaps its click
	 * listener, so tapping anywhere on it plays or pauses.
	 */
	private View buttonsView;
	/**
	 * Tint for the controls and labels. It is kept until applyAccentColor replaces it with the
	 * toolbar theme's text color or with an accent from the toolbar swatch.
	 */
	private int textColor = 0xdfffffff;
	/**
	 * Background taken from the toolbar swatch; assigned only when onToolbarSwatchReady receives
	 * something other than -1.
	 */
	private int swatchColor;

	@Override
	protected boolean isDetailActivity() {
		return true;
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
	protected boolean isParentReachable() {
		return helper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580909098_0412537aeb_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Sets up everything that does not depend on the services: inflates the controls stub, wires
	 * the play and pause listeners, registers context menus, resolves the theme id and tries to
	 * show the saved or requested track. Binding and receivers are left to onStart, which runs
	 * after this and again on every return to the foreground.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1580909098_0412537aeb_activity_title);

		// Replaces the stub with the episode controls layout; if inflation yields no view, the
		// stub is hidden instead.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// With View.NO_ID the inflated layout keeps its own root id instead of the
			// stub's.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Each button is looked up only if not already set, then given its click listener and a
		// context menu, so a long press shows the action list built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Resolved once from the fully qualified screen name; later calls skip it because themeId
		// no longer holds -1.
		if (themeId == -1) {
			themeId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb");
		}

		// Restores the index written by onSaveInstanceState. The track is loaded here only if a
		// playlist is already set; otherwise onStart loads it once the playlist is found.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		// Runs only when a playlist exists and no saved index was applied. A missing TRACK_INDEX
		// extra gives -1, and loadTrack returns early when getItem yields no item for the index.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1580909098_0412537aeb_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}

		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, bannerLayout);

		// Hardware volume keys adjust music volume on this screen even while nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 selects the toolbar theme's text color; the swatch callback may call this again later
		// with a real accent.
		applyAccentColor(-1);
	}

	/**
	 * Picks the tint and applies it to the play and pause icons and to the time, status, track and
	 * date labels. With -1 the color comes from a context themed with the toolbar theme attribute.
	 * If that attribute does not resolve (0), textColor keeps its previous value. Views that are
	 * missing are skipped, so this can run before the controls exist.
	 */
	private void applyAccentColor(int accentColor) {
		if (accentColor == -1) {
			int themeResId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				textColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeResId));
			}
		} else {
			textColor = accentColor;
		}

		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			// SRC_IN keeps the icon's shape and alpha but replaces its color with textColor.
			playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(textColor);
		}
		TextView statusLabelView = (TextView) findViewById(R.id.status_text);
		if (statusLabelView != null) {
			statusLabelView.setTextColor(textColor);
		}
		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(textColor);
		}
		TextView trackView = (TextView) findViewById(R.id.track_text);
		if (trackView != null) {
			trackView.setTextColor(textColor);
		}
		TextView dateView = (TextView) findViewById(R.id.date_text);
		if (dateView != null) {
			dateView.setTextColor(textColor);
		}
	}

	/**
	 * Receives colors taken from the toolbar image. A background of -1 leaves the controls and
	 * header backgrounds unchanged. The accent is always passed on, so an accent of -1 falls back
	 * to the theme text color.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int accentColor) {
		if (backgroundColor != -1) {
			swatchColor = backgroundColor;
			LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(swatchColor);
			}
			LinearLayout titleLayout = (LinearLayout) findViewById(R.id.episode_header);
			if (titleLayout != null) {
				titleLayout.setBackgroundColor(swatchColor);
			}
		}
		applyAccentColor(accentColor);
	}

	/**
	 * Order matters. The playlist and track are resolved first, then both services are bound, then
	 * the receivers are registered, and finally updatePlaybackUi draws whatever is known. The
	 * player connection callback calls updatePlaybackUi again once the service instance is live.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// check if a playlist is available
		if (playlist == null) {
			playlist = Podcast_1580909098_0412537aeb_PlaylistManager.getCurrentPlaylist();
		}
		// if playlist is available, restore state from previous visit
		if (playlist != null) {
			// trackIndex comes from a previous visit or from saved state, so returning to the
			// screen keeps the episode that was shown. Only when it is unset does the launching
			// intent's TRACK_INDEX choose the episode.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}

		// Re-read on every start, so a change made on the preferences screen applies when the user
		// comes back.
		playMode = PodcastPreferences.getPlayerType(this);

		// Binds without startService, so the audio service lives only while bound unless something
		// else starts it, as startPlayback does with a PLAY intent.
		if (!playerConnected && !playerBindRequested) {
			playerBindRequested = true;
			Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound, so it keeps running after onStop unbinds
		// it. BIND_IMPORTANT asks the system to rank it as important as this client while bound.
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound) {
			if (cacheService != null) {
				cacheService.switchToFile("audio_cache.dat");
				cacheService.loadAndMerge("Podcast_1580909098_0412537aeb_cache.dat");
			}
		}

		// Each receiver is registered only when its field is null, so repeated starts do not
		// register duplicates. An intent matches only if the filter lists every category it
		// carries, and adding DEFAULT lets broadcasts tagged with it through.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handles an intent that reaches this running activity. setIntent makes later getIntent calls
	 * in onStart see the new TRACK_INDEX. The playlist is replaced only when the manager has one,
	 * so a null there keeps the old list.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			// refresh playlist
			Playlist currentList = Podcast_1580909098_0412537aeb_PlaylistManager.getCurrentPlaylist();
			if (currentList != null) {
				playlist = currentList;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Undoes what onStart set up. The cache state is saved first, while cacheService may still be
	 * live. Then both bindings are dropped and their flags cleared so the next onStart binds
	 * again, and all three receivers are unregistered. The statusText and seekBar references are
	 * cleared so they are looked up again after a restart.
	 */
	@Override
	public void onStop() {
		super.onStop();

		AudioCacheService.requestSave(this, cacheService);

		// A pending bindService holds the connection even if onServiceConnected never ran, so
		// checking the requested flag makes sure that case is unbound too.
		if (playerConnected || playerBindRequested) {
			unbindService(playerConnection);
			playerConnected = false;
			playerBindRequested = false;
			audioService = null;
		}

		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blink runnable so it no longer toggles the time view once the activity is
		// gone.
		blinker.stop();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		// The base class decides when a deferred ad load is due; this then fills the banner slot
		// again.
		super.onDelayedAdLoad();
		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, bannerLayout);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stored under "Track", the key onCreate reads back; -1 is stored when no episode was
		// loaded.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Inflates the options and keeps references to the four items whose visibility depends on
	 * player and cache state. When showShareAction is true, share is pinned to the toolbar with
	 * its icon; otherwise it is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Recomputes visibility each time the menu is prepared. Go-to-current shows only when the
	 * service holds this same playlist, the playlist has a current index, and that index differs
	 * from the shown one. For example, shown track 2 with the current index at 5 shows it, while
	 * shown track 5 hides it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isPlaying && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		// Download needs a remote item with no cache entry and a status that canDownload accepts.
		// Cancel needs the same item with a QUEUED or DOWNLOADING status. Delete needs a remote
		// item that already has a cache entry, so download and delete are never shown together.
		if (downloadsEnabled && cacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean showAction = item != null && item.isRemote() && !cacheService.hasEntry(url);
			if (downloadItem != null) {
				downloadItem.setVisible(showAction && canDownload(url));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(showAction && isQueuedOrDownloading(url));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.hasEntry(url));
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

	/**
	 * While the cache service is bound, commands go through direct calls. Otherwise download and
	 * delete fall back to action intents sent to the cache service with the URL as FROM_URI, which
	 * also starts it if needed. Cancel has no fallback and does nothing while unbound.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.download:
				if (cacheService != null) {
					cacheService.downloadFile(getCurrentUrl(), false);
				} else {
					Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			case R.id.delete:
				if (cacheService != null) {
					cacheService.deleteCachedFile(getCurrentUrl());
				} else {
					Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
					startService(downloadIntent);
				}
				return true;
			// Stops only when the service holds this playlist, whichever of its tracks is playing.
			case R.id.stop:
				if (isPlaylistPlaying()) {
					Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			// Seeks the service to 0 and clears the saved progress of the playlist's current item,
			// which may differ from the shown episode. The seek bar and time label are reset only
			// when the service is on the shown track.
			case R.id.rewind:
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isServicePlayingCurrent()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			// Builds "title (artist, album, date) uri" from whichever parts exist and wraps it in
			// the listening_to string. For example, title T, artist A and a parsable date give "T
			// (A, <date>) <uri>". With no playlist the activity title is shared; with a playlist
			// but no item at trackIndex the text is empty.
			case R.id.share:
				String shareSubject = "";
				String shareBody = getTitle().toString();
				if (playlist != null) {
					AudioItem shareItem = playlist.getItem(trackIndex);
					if (shareItem != null) {
						String titleString = shareItem.title;
						String artistString = shareItem.artist;
						String albumString = shareItem.album;
						String dateString = shareItem.date;
						String formatString = titleString;
						boolean hasArtist = artistString != null && artistString.length() > 0;
						boolean hasAlbum = albumString != null && albumString.length() > 0;
						boolean hasDate = dateString != null && dateString.length() > 0;
						if (hasArtist || hasAlbum || hasDate) {
							formatString += " (";
							if (hasArtist) {
								formatString += artistString;
								if (hasAlbum) {
									formatString += ", " + albumString;
								}
								if (hasDate) {
									// A date that DateParser cannot read is left out instead of
									// shown raw. When the date is the only part and it is
									// unreadable, the text becomes "T ()".
									Date date = DateParser.parse(dateString);
									if (date != null) {
										// FORMAT_SHOW_DATE with FORMAT_ABBREV_ALL gives a short,
										// locale-formatted date with no time.
										CharSequence dateTimeLabel = DateUtils.formatDateTime(Podcast_1580909098_0412537aeb_Episode.this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										formatString += ", " + dateTimeLabel;
									}
								}
							} else if (hasAlbum) {
								formatString += albumString;
								if (hasDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										CharSequence dateTimeLabel = DateUtils.formatDateTime(Podcast_1580909098_0412537aeb_Episode.this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										formatString += ", " + dateTimeLabel;
									}
								}
							} else if (hasDate) {
								Date date = DateParser.parse(dateString);
								if (date != null) {
									CharSequence dateTimeLabel = DateUtils.formatDateTime(Podcast_1580909098_0412537aeb_Episode.this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									formatString += dateTimeLabel;
								}
							}
							formatString += ")";
						}
						shareSubject = formatString + " " + shareItem.uri;
					}
					shareBody = shareSubject;
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareBody));
				startActivity(shareIntent);
				return true;
			case R.id.preferences:
				Intent prefsIntent = new Intent(Podcast_1580909098_0412537aeb_Episode.this, PodcastPreferences.class);
				startActivity(prefsIntent);
				return true;
			// Jumps to the playlist's current index; -1 means the playlist has no current track,
			// and a toast says so.
			case R.id.goto_current_track:
				if (playlist != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						loadTrack(index);
					} else {
						Toast.makeText(Podcast_1580909098_0412537aeb_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Podcast_1580909098_0412537aeb_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Adds the item only when no item with that id is present, so an id already placed in the menu
	 * is not duplicated. The ids 11 to 19 must match the cases in onContextItemSelected.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		// add the item only if the menu does not contain it yet
		MenuItem menuItem = menu.findItem(id);
		if (menuItem == null) {
			menu.add(Menu.NONE, id, Menu.NONE, title);
		}
	}

	/**
	 * Built for a long press on the play, pause and buttons views, and only while both the cache
	 * service and a playlist are present. A remote episode without a cache entry offers
	 * download-and-play, download, cancel and stream by cache status, plus pause and stop from the
	 * player. Any other episode gets play, pause and stop from the service state. On both paths,
	 * rewind and delete are added when the seek bar has progress or a cache entry exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null && item.isRemote() && !cacheService.hasEntry(getCurrentUrl())) {
				if (downloadsEnabled && canDownload(getCurrentUrl())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUrl())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				String url = getCurrentUrl();
				// Stream is hidden when the cache reports this URL as streaming, downloading,
				// downloaded, playing or paused; NONE or any other status leaves it offered.
				boolean streamAllowed = true;
				if (cacheService != null) {
					CacheItem.CacheState status = cacheService.getStatus(url);
					if (status == CacheItem.CacheState.STREAMING
							|| status == CacheItem.CacheState.DOWNLOADING
							|| status == CacheItem.CacheState.DOWNLOADED
							|| status == CacheItem.CacheState.PLAYING
							|| status == CacheItem.CacheState.PAUSED) {
						streamAllowed = false;
					}
				}
				if (streamAllowed) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				// Pause requires the service to be on this track and playing; stop also accepts a
				// paused track.
				if ((isServicePlayingCurrent() && audioService.isPlaying())) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if ((isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService != null) {
					// Play is offered unless this exact track is already playing, so a paused
					// track or another track still gets it.
					if ((!isServicePlayingCurrent() || !audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if ((isServicePlayingCurrent() && audioService.isPlaying())) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if ((isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if ((!isServicePlayingCurrent() || !audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
			}
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (cacheService.hasEntry(getCurrentUrl())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Ids match those added in onCreateContextMenu. Handled ids reach the return true after the
	 * switch; unknown ids go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// 14 always streams whatever the preference says, while 15 plays in the preferred
			// playMode.
			case 14: {
				playEpisode(PlayerType.STREAM);
				getActivityTitleForAnalytics();
				break;
			}
			case 15: {
				playEpisode(playMode);
				getActivityTitleForAnalytics();
				break;
			}
			case 16: {
				if (isServicePlayingCurrent()) {
					pausePlayback();
				}
				break;
			}
			case 17: {
				if (isPlaylistPlaying()) {
					Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				break;
			}
			case 12: {
				if (cacheService != null) {
					cacheService.downloadFile(getCurrentUrl(), false);
				} else {
					Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				break;
			}
			// Download-and-play. A fresh request code from RequestCodes.next keeps this
			// PendingIntent from matching an earlier one built from an equal intent, which the
			// platform would otherwise reuse. The PendingIntent goes to the cache service with the
			// queued download, or as AUTOPLAY_INTENT in the fallback intent.
			case 11: {
				if (playlist != null) {
					AudioItem curItem = playlist.getItem(trackIndex);
					if (curItem != null) {
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = Podcast_1580909098_0412537aeb.buildPendingPlayIntent(Podcast_1580909098_0412537aeb_Episode.this, playlist, trackIndex, curItem.title, requestCode);
						if (cacheService != null) {
							cacheService.enqueueDownload(getCurrentUrl(), false, true, playIntent);
						} else {
							Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
							downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", playIntent);
							startService(downloadIntent);
						}
						getActivityTitleForAnalytics();
					}
				}
				break;
			}
			case 13: {
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}
				break;
			}
			case 18: {
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isServicePlayingCurrent()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case 19: {
				if (cacheService != null) {
					cacheService.deleteCachedFile(getCurrentUrl());
				} else {
					Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
					startService(downloadIntent);
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Re-finds the view after onStop cleared the field. Callers then use the seekBar field
	 * directly, which this call has just set.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the bound service holds the same playlist as this screen, whichever track it is on
	 * and even if paused or stopped; false when either side is missing.
	 */
	private boolean isPlaylistPlaying() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return result;
	}

	/**
	 * Compares the playlist's own current index with the shown index, without asking the service.
	 */
	private boolean isCurrentTrack() {
		boolean result = false;
		if (playlist != null) {
			result = playlist.getCurrentIndex() == trackIndex;
		}
		return result;
	}

	/**
	 * Stricter than isPlaylistPlaying: the service's current track must also be trackIndex. It
	 * does not check the playback state, so a paused or prepared track still counts.
	 */
	private boolean isServicePlayingCurrent() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			result = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
		}
		return result;
	}

	/**
	 * False while unbound, and false for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so a
	 * download is not requested twice or for a file already stored. Any other status, including
	 * NONE and STREAMING, allows it.
	 */
	private boolean canDownload(String url) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheState status = cacheService.getStatus(url);
		return status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING
				&& status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING;
	}

	private boolean isDownloading(String url) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheState status = cacheService.getStatus(url);
		return status == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Decides whether cancel is offered: only a queued or running download can be cancelled.
	 */
	private boolean isQueuedOrDownloading(String url) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheState status = cacheService.getStatus(url);
		return status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Marks the cache entry PAUSED before sending the PAUSE action, which the service handles
	 * later through onStartCommand. Nothing happens unless the service is on the shown track.
	 */
	private void pausePlayback() {
		if (audioService == null || playlist == null) {
			return;
		}
		boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
		if (isPlaying) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUrl(), CacheItem.CacheState.PAUSED);
			}
			Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(stopIntent);
		}
	}

	/**
	 * Returns the bar position in milliseconds, or 0 when the bar is missing. playEpisode sends
	 * this as SEEK_TO, so playback starts where the bar was left or dragged.
	 */
	private int getSeekProgress() {
		int currentProgress = 0;
		if (getSeekBar() != null) {
			currentProgress = seekBar.getProgress();
		}
		return currentProgress;
	}

	/**
	 * Picks a path by item kind and cache state. Local files and resources play directly. A remote
	 * item that is not a live stream plays from the cache if it has an entry, streams if playType
	 * is STREAM, or otherwise starts a download when canDownload allows it.
	 */
	private void playEpisode(PlayerType playType) {
		if (playlist == null) {
			return;
		}
		AudioItem audioItem;
		// The service gets this playlist, with caching on, before the item is fetched, so the
		// service's playlist changes even if the null check below returns.
		if (playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setCachingEnabled(true);
			}
			audioItem = playlist.getItem(trackIndex);
		} else {
			return;
		}

		if (audioItem == null) {
			return;
		}

		if (audioItem.isLocalFile() || audioItem.isResource()) {
			Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
			playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			// The seek position is also stored as cache progress, so restoreProgress shows the
			// same place on a later visit.
			int seekProgress = getSeekProgress();
			playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
			if (cacheService != null) {
				cacheService.setProgress(audioItem.uri, seekProgress);
			}
			showCacheStatus(CacheItem.CacheState.PLAYING);
			startPlayback(playIntent);
		} else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
			if (cacheService == null) {
				Toast.makeText(Podcast_1580909098_0412537aeb_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				return;
			}
			if (cacheService.hasEntry(audioItem.uri)) {
				Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
				int seekProgress = getSeekProgress();
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
				cacheService.setProgress(audioItem.uri, seekProgress);
				// If the service is already streaming this URL, the label keeps saying streaming
				// even though a cache entry now exists.
				if (audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
					showCacheStatus(CacheItem.CacheState.STREAMING);
				} else {
					showCacheStatus(CacheItem.CacheState.PLAYING);
				}
				startPlayback(playIntent);
			} else if (playType == PlayerType.STREAM) {
				Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
				int seekProgress = getSeekProgress();
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
				cacheService.setProgress(audioItem.uri, seekProgress);
				// If the service is playing this URL from its cache, the label says playing
				// instead of streaming.
				if (audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache()) {
					showCacheStatus(CacheItem.CacheState.PLAYING);
				} else {
					showCacheStatus(CacheItem.CacheState.STREAMING);
				}
				startPlayback(playIntent);
			} else if (canDownload(audioItem.uri)) {
				String filename = audioItem.uri;
				if (filename == null || filename.length() <= 0) {
					return;
				}
				if (!NetworkState.isExternalStorageAvailable()) {
					Toast.makeText(Podcast_1580909098_0412537aeb_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
					return;
				}
				cacheService.setProgress(audioItem.uri, getSeekProgress());
				if (!cacheService.downloadFile(filename, true)) {
					Toast.makeText(Podcast_1580909098_0412537aeb_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns the shown item's URI, or an empty string when there is no playlist or item.
	 * Receivers test for a non-empty URL before comparing, so the empty value never matches an
	 * event.
	 */
	private String getCurrentUrl() {
		String url = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				url = item.uri;
			}
		}
		return url;
	}

	/**
	 * Null and empty URLs never count as current, even when getCurrentUrl itself returns empty.
	 */
	private boolean isCurrentUrl(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}

	/**
	 * STOPPED and READY clear the label; every other status shows its localized label.
	 */
	private void showCacheStatus(CacheItem.CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheItem.CacheState.STOPPED || status == CacheItem.CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(Podcast_1580909098_0412537aeb_Episode.this));
			}
		}
	}

	/**
	 * Returns NONE while unbound, which loadTrack treats as not downloading, so it hides the
	 * progress bar.
	 */
	private CacheItem.CacheState getCacheStatus(String url) {
		if (cacheService != null) {
			return cacheService.getStatus(url);
		}
		return CacheItem.CacheState.NONE;
	}

	private void setStatusMessage(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes index the shown episode and redraws the screen for it: title, position label, date,
	 * description, artist row, cache status, download bar, saved progress and total time. It then
	 * updates the menu items and the play state. An index with no item leaves trackIndex and the
	 * views untouched, because the method returns before assigning.
	 */
	private void loadTrack(int index) {
		if (playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}

		trackIndex = index;
		String title = item.title;
		String description = item.description;
		String artistName = "";
		String dateFormatted = "";
		// Shows the date relative to now at minute resolution with abbreviated words; a date
		// DateParser cannot read is shown as the raw string.
		if (item.date != null && item.date.length() > 0) {
			Date date = DateParser.parse(item.date);
			Date currentDate = new Date();
			if (date != null) {
				CharSequence cs = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE);
				dateFormatted = cs.toString();
			} else {
				dateFormatted = item.date;
			}
		}

		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}

		TextView trackNumView = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The position is 1-based: index 0 in a 12-item list fills the x_of_y string with 1
			// and 12.
			String trackPos = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackNumView != null) {
				trackNumView.setText(trackPos);
				trackNumView.setVisibility(View.VISIBLE);
			}
		} else if (trackNumView != null) {
			trackNumView.setVisibility(View.GONE);
		}

		TextView dateTextView = (TextView) findViewById(R.id.date_text);
		if (dateFormatted != null && dateFormatted.length() > 0) {
			if (dateTextView != null) {
				dateTextView.setText(dateFormatted);
				dateTextView.setVisibility(View.VISIBLE);
			}
		} else if (dateTextView != null) {
			dateTextView.setVisibility(View.GONE);
		}

		TextView descriptionView = (TextView) findViewById(R.id.description_text);
		if (descriptionView != null) {
			if (description != null) {
				descriptionView.setText(description);
			} else {
				descriptionView.setText(getString(R.string.no_description));
			}
		}

		TextView artistLabelView = (TextView) findViewById(R.id.artist_heading);
		View artistLineView = findViewById(R.id.artist_line);
		TextView artistTextView = (TextView) findViewById(R.id.artist_text);
		if (artistName.length() > 0) {
			if (artistLabelView != null) {
				artistLabelView.setVisibility(View.VISIBLE);
			}
			if (artistLineView != null) {
				artistLineView.setVisibility(View.VISIBLE);
			}
			if (artistTextView != null) {
				artistTextView.setText(artistName);
				artistTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistLabelView != null) {
				artistLabelView.setVisibility(View.GONE);
			}
			if (artistLineView != null) {
				artistLineView.setVisibility(View.GONE);
			}
			if (artistTextView != null) {
				artistTextView.setVisibility(View.GONE);
			}
		}

		refreshCacheStatus(item.uri);
		if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING) {
			hideDownloadProgress();
		}
		restoreProgress(item.uri);

		// duration is in seconds while the bar works in milliseconds, so 95 gives a max of 95000.
		// A duration of 0 or less leaves the previous max and total in place.
		if (item.duration > 0) {
			String totalTime = TimeFormatter.formatSeconds(item.duration);
			setTotalTime(totalTime);
			if (getSeekBar() != null) {
				seekBar.setMax(item.duration * 1000);
			}
		}

		// The menu helpers and syncPlaybackState run last so they see the new trackIndex.
		updateGotoTrackItem();
		updateDownloadMenuItems();
		syncPlaybackState();

		getActivityTitleForAnalytics();
		String msg = "Podcast (" + AppBranding.getActivityName(this, themeId) + ")";
	}

	/**
	 * Shows go-to-current only when the service holds this playlist and the playlist's current
	 * index differs from the shown one. The menu is invalidated only when the visibility actually
	 * changes, which avoids a rebuild on every update.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean oldVisible = gotoTrackItem.isVisible();
			boolean newVisible = false;
			if (audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack()) {
				newVisible = true;
			}
			if (oldVisible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the same rules as onPrepareOptionsMenu outside a menu pass, after cache events. Each
	 * item is compared with its old visibility, and the menu is invalidated once at the end if any
	 * changed. With no cache service or playlist, all three items are hidden.
	 */
	private void updateDownloadMenuItems() {
		boolean invalidateMenu = false;
		if (cacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean showAction = item != null && item.isRemote() && !cacheService.hasEntry(url);
			if (downloadItem != null) {
				boolean downloadOldVisible = downloadItem.isVisible();
				boolean downloadNewVisible = showAction && canDownload(url);
				if (downloadOldVisible != downloadNewVisible) {
					downloadItem.setVisible(downloadNewVisible);
					invalidateMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean cancelOldVisible = cancelDownloadItem.isVisible();
				boolean cancelNewVisible = showAction && isQueuedOrDownloading(url);
				if (cancelOldVisible != cancelNewVisible) {
					cancelDownloadItem.setVisible(cancelNewVisible);
					invalidateMenu = true;
				}
			}
			if (deleteItem != null) {
				boolean deleteOldVisible = deleteItem.isVisible();
				boolean deleteNewVisible = item != null && item.isRemote() && cacheService.hasEntry(url);
				if (deleteOldVisible != deleteNewVisible) {
					deleteItem.setVisible(deleteNewVisible);
					invalidateMenu = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				invalidateMenu = true;
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				invalidateMenu = true;
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				invalidateMenu = true;
				deleteItem.setVisible(false);
			}
		}
		if (invalidateMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Prefers the cache service's status and uses the fallback only when that is NONE or the
	 * service is unbound. For example, a URL with no entry while playing gives PLAYING, while one
	 * marked DOWNLOADED keeps DOWNLOADED.
	 */
	private CacheItem.CacheState getCacheStatusOr(String url, CacheItem.CacheState fallback) {
		CacheItem.CacheState status;
		if (cacheService != null) {
			status = cacheService.getStatus(url);
		} else {
			status = CacheItem.CacheState.NONE;
		}
		if (status != CacheItem.CacheState.NONE) {
			return status;
		}
		return fallback;
	}

	/**
	 * Redraws the controls from the service's current state after loadTrack switches episodes. The
	 * state is read only when the service is on the shown track; otherwise playbackState is null
	 * and no branch runs. The branches match the STATE_CHANGED handling in AudioServiceReceiver.
	 */
	private void syncPlaybackState() {
		if (audioService == null) {
			return;
		}

		boolean isPlaying = audioService.isPlaying() && isServicePlayingCurrent();
		updatePlayPauseButtons(isPlaying);
		AudioService.PlaybackState playbackState = isServicePlayingCurrent() ? audioService.getState() : null;
		if (playbackState == AudioService.PlaybackState.Playing) {
			updatePlaybackUi();
			stopBlink();
			final String url = getCurrentUrl();
			CacheItem.CacheState fallbackStatus = CacheItem.CacheState.PLAYING;
			showCacheStatus(getCacheStatusOr(url, fallbackStatus));
		} else if (playbackState == AudioService.PlaybackState.Paused) {
			startBlink();
			showCacheStatus(CacheItem.CacheState.PAUSED);
		} else if (playbackState == AudioService.PlaybackState.Stopped) {
			resetSeekBar();
			stopBlink();
			final String url = getCurrentUrl();
			CacheItem.CacheState fallbackStatus = CacheItem.CacheState.STOPPED;
			showCacheStatus(getCacheStatusOr(url, fallbackStatus));
		} else if (playbackState == AudioService.PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote()) {
					// Buffering is shown only for remote items that have no cache entry, or when
					// the cache is unbound.
					if (cacheService == null || !cacheService.hasEntry(item.uri)) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	private void refreshCacheStatus(String url) {
		if (cacheService != null) {
			CacheItem.CacheState status = cacheService.getStatus(url);
			showCacheStatus(status);
		}
	}

	/**
	 * Shows the last saved position for url; a value of 0 or less leaves the bar and time as they
	 * are.
	 */
	private void restoreProgress(String url) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(url);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				String curTime = TimeFormatter.formatMillis(progress);
				setCurrentTime(curTime);
			}
		}
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Re-finds the seek bar each time. When the service is prepared and on this track it uses live
	 * values; otherwise it uses the cached progress. In the live case the max becomes the service
	 * duration and, if playing, progressUpdater is scheduled one second later. It also reinstalls
	 * the seek listener and sets the buttons, and does nothing without a bound service.
	 */
	private void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}

		boolean isPlaying = false;
		if (playlist != null) {
			isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
		}

		if (!audioService.isPrepared() || !isPlaying) {
			AudioItem item = null;
			if (playlist != null) {
				item = playlist.getItem(trackIndex);
			}
			if (cacheService != null && item != null) {
				int progress = cacheService.getProgress(item.uri);
				if (progress > 0) {
					seekBar.setProgress(progress);
					String curTimeString = TimeFormatter.formatMillis(progress);
					setCurrentTime(curTimeString);
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		} else {
			seekBar.setMax(audioService.getDuration());
			int curPos = audioService.getPosition();
			if (curPos > 0) {
				seekBar.setProgress(curPos);
				String curTimeString = TimeFormatter.formatMillis(curPos);
				setCurrentTime(curTimeString);
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			int totalTime = audioService.getDuration();
			if (totalTime > 0) {
				String totalTimeString = TimeFormatter.formatMillis(totalTime);
				setTotalTime(totalTimeString);
			} else {
				setTotalTime("0:00");
			}
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}

		// Only user drags act. The service seeks only when it is on this track, but the time label
		// and saved progress update either way, so dragging a stopped episode sets where the next
		// play starts through SEEK_TO.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				if (fromTouch) {
					if (audioService != null) {
						boolean isPlaying = false;
						if (playlist != null) {
							isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
						}
						if (isPlaying) {
							audioService.seekTo(progress);
						}
						String curTime = TimeFormatter.formatMillis(progress);
						setCurrentTime(curTime);
						if (cacheService != null) {
							cacheService.setProgress(getCurrentUrl(), progress);
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		updatePlayPauseButtons(isPlaying && audioService.isPlaying());
	}

	/**
	 * play means the episode is playing: the pause button shows and a tap on the container pauses.
	 * false shows the play button and makes the container start playback.
	 */
	private void updatePlayPauseButtons(boolean play) {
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
			buttonsView.setOnClickListener(play ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(play ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(play ? View.VISIBLE : View.GONE);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Sends the PLAY intent, which also starts the service so it keeps running after unbinding. If
	 * not connected, it binds with the same intent and the connection callback refreshes the
	 * screen; otherwise the screen is refreshed now.
	 */
	private void startPlayback(Intent playIntent) {
		startService(playIntent);
		if (!playerConnected) {
			playerBindRequested = true;
			bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
		} else {
			updatePlaybackUi();
		}
	}

	private void startBlink() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * The time view must be made visible on stop because the blinker may have left it hidden
	 * mid-cycle; without a time view nothing is stopped.
	 */
	private void stopBlink() {
		if (blinker != null && currentTimeText != null) {
			blinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	// stores the cache state, together with the player position when one is known
	private void saveCacheState(String url, CacheItem.CacheState status) {
		// Position -1 means no live position is known. Only when the service plays the shown track
		// and url is that track is the service position stored with the status.
		if (url != null && cacheService != null && playlist != null) {
			int position;
			if (isServicePlayingCurrent() && isCurrentUrl(url)) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				cacheService.setProgressAndStatus(url, position, status);
			} else {
				cacheService.setStatus(url, status);
			}
		}
	}

	/**
	 * Takes the service from the binder's weak reference and reconciles playlists. A service
	 * holding the same playlist replaces this screen's copy. A service with another playlist gets
	 * this one only when it is not preparing, playing or paused, and an empty service gets it too.
	 * With no playlist of its own, the screen adopts the service's list when the player type and
	 * class name match.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			if (audioService == null) {
				return;
			}
			playerConnected = true;
			updatePlaybackUi();

			// check if the current playlist needs to be reinitialized
			if (playlist != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0) {
					if (playlist.isSamePlaylist(serviceList)) {
						// After this the screen and the service read one playlist object, so its
						// current index and state are shared.
						playlist = serviceList;
					} else if (serviceList.playbackState != AudioService.PlaybackState.Preparing
							&& serviceList.playbackState != AudioService.PlaybackState.Playing
							&& serviceList.playbackState != AudioService.PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				supportInvalidateOptionsMenu();
				// Restores the paused blink on reconnect when the service's paused item is the
				// shown one.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
						startBlink();
					}
				}
			} else {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String componentName = Podcast_1580909098_0412537aeb_Episode.this.getClass().getName();
						// Adopts the list if its recorded activity class is this class, or if this
						// class name contains the stored fragment, then loads its current track.
						if (componentName.equals(serviceList.activityClassName)
								|| componentName.contains(serviceList.classNameFragment)) {
							playlist = serviceList;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the reference so every null check treats the service as gone.
			playerConnected = false;
			audioService = null;
		}
	};

	/**
	 * Sets cacheBound even when the weak reference is empty. It then switches to the shared cache
	 * file and merges this feed's file into it before any status is read, so the status and menus
	 * see merged entries. Saved progress is restored only when the audio service is not on this
	 * track, so an older saved value does not overwrite the live position.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			cacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			if (cacheService == null) {
				return;
			}
			cacheService.switchToFile("audio_cache.dat");
			cacheService.loadAndMerge("Podcast_1580909098_0412537aeb_cache.dat");
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					refreshCacheStatus(item.uri);
					boolean keepProgress = false;
					if (audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& audioService.currentTrackIndex == trackIndex) {
						keepProgress = true;
					}
					if (!keepProgress) {
						restoreProgress(item.uri);
					}
				}
				updateDownloadMenuItems();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheService = null;
		}
	};

	/**
	 * Starts playback in the preferred mode; used on the play button and, through
	 * updatePlayPauseButtons, on the container.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			playEpisode(playMode);
			getActivityTitleForAnalytics();
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Kept as fields so updatePlayPauseButtons can swap the same two instances onto the container.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Moves the bar once a second while the service plays the shown track. It reposts itself only
	 * while playing, so a pause or stop ends the loop until updatePlaybackUi schedules it again.
	 * When the service is on another track, the bar is left alone but the loop continues while
	 * anything plays.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (seekBar == null || audioService == null) {
				return;
			}
			if (audioService.isPlaying() || audioService.isPaused()) {
				boolean isPlaying = false;
				if (playlist != null) {
					isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
				}
				if (isPlaying) {
					int curPos = audioService.getPosition();
					if (curPos > 0) {
						seekBar.setProgress(curPos);
						String curTime = TimeFormatter.formatMillis(curPos);
						setCurrentTime(curTime);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Handles player events. STATE_CHANGED applies only when the player type is 2, the playlist's
	 * current index is the shown track and the broadcast item is that item; otherwise the controls
	 * reset to stopped. POSITION_CHANGED moves the bar and stores progress for the shown URL, and
	 * TRACK_CHANGED follows the service to another track of this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
				boolean isForThis = false;
				if (playerType == 2
						&& playlist != null
						&& currentItem != null) {
					if (playlist.getCurrentIndex() == trackIndex) {
						if (currentItem.isSameAs(playlist.getCurrentItem())) {
							isForThis = true;
						}
					}
				}
				if (isForThis) {
					// state must name a PlaybackState constant; valueOf throws for any other
					// string, including null.
					AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
					updatePlayPauseButtons(playbackState == AudioService.PlaybackState.Playing);
					if (playbackState == AudioService.PlaybackState.Playing) {
						updatePlaybackUi();
						stopBlink();
						final String url = getCurrentUrl();
						CacheItem.CacheState fallbackStatus = CacheItem.CacheState.PLAYING;
						showCacheStatus(getCacheStatusOr(url, fallbackStatus));
					} else if (playbackState == AudioService.PlaybackState.Paused) {
						startBlink();
						showCacheStatus(CacheItem.CacheState.PAUSED);
					} else if (playbackState == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						stopBlink();
						final String url = getCurrentUrl();
						CacheItem.CacheState fallbackStatus = CacheItem.CacheState.STOPPED;
						showCacheStatus(getCacheStatusOr(url, fallbackStatus));
					} else if (playbackState == AudioService.PlaybackState.Preparing) {
						stopBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote()) {
								if (cacheService == null || !cacheService.hasEntry(item.uri)) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				} else {
					// Any state for another track or player resets this screen to a stopped look,
					// so it never shows another episode's progress.
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopBlink();
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
				String url = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
				if (isCurrentUrl(url)) {
					int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						String curTimeString = TimeFormatter.formatMillis(position);
						setCurrentTime(curTimeString);
					}
					if (cacheService != null) {
						cacheService.setProgress(url, position);
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to update for this action
			} else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
				// Follows the service only when it plays this playlist and the index differs;
				// loadTrack ignores indexes for which getItem yields no item.
				if (index != trackIndex && isPlaylistPlaying()) {
					loadTrack(index);
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action) && audioService != null) {
				// Shows the error status only while the audio service is bound.
				showCacheStatus(CacheItem.CacheState.ERROR);
			}
		}
	}

	/**
	 * Handles download events, for the shown URL only. Progress updates the status text and bar;
	 * cancel and error hide the bar and show a status. Each case ends by refreshing the download
	 * menu items.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentUrl())) {
					long progressBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
					// With a known total, the bar's max and progress are TimeFormatter.toProgress
					// of the byte counts, and the bar hides once progress reaches the total.
					// Without a total, only a running byte count is shown.
					if (totalBytes > 0) {
						String sizeInfo = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusMessage(sizeInfo);
						int progressKB = TimeFormatter.toProgress(progressBytes);
						int totalKB = TimeFormatter.toProgress(totalBytes);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(totalKB);
							downloadProgress.setProgress(progressKB);
							downloadProgress.setVisibility(progressKB < totalKB ? View.VISIBLE : View.GONE);
						}
					} else {
						String downloadingMsg = TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
						setStatusMessage(downloadingMsg);
					}
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentUrl())) {
					showCacheStatus(CacheItem.CacheState.CANCELLED);
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			} else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentUrl())) {
					String msg = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
					if (msg != null && msg.length() > 0) {
						String formattedMsg = context.getString(R.string.error_message, msg);
						setStatusMessage(formattedMsg);
					} else {
						showCacheStatus(CacheItem.CacheState.ERROR);
					}
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			}
		}
	}

	/**
	 * Handles cache events. LOADED refreshes the menus when either file this screen uses has
	 * loaded. DOWNLOADING, DOWNLOADED, ALREADY_IN_CACHE, DELETED, CANCELLED, ERROR and
	 * STATUS_CHANGE act only for the shown URL. A finished or already cached download is saved as
	 * DOWNLOADED, with the live position when the service is playing it.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				if (fileName != null) {
					if (fileName.equals("audio_cache.dat")
							|| fileName.equals("Podcast_1580909098_0412537aeb_cache.dat")) {
						updateDownloadMenuItems();
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentUrl())) {
						updateDownloadMenuItems();
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentUrl())) {
						hideDownloadProgress();
						updateDownloadMenuItems();
						showCacheStatus(CacheItem.CacheState.DOWNLOADED);
						saveCacheState(fromUrl, CacheItem.CacheState.DOWNLOADED);
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentUrl())) {
						String deletedMsg = context.getString(R.string.status_deleted);
						setStatusMessage(deletedMsg);
						// Shows the deleted message for 4.5 seconds, then replaces it with a
						// status. That is the service's playing or paused state, or the cache
						// status when the player is idle or unbound; the menus are refreshed
						// after.
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											showCacheStatus(CacheItem.CacheState.PLAYING);
										} else if (audioService.isPaused()) {
											showCacheStatus(CacheItem.CacheState.PAUSED);
										} else {
											if (cacheService != null) {
												showCacheStatus(cacheService.getStatus(getCurrentUrl()));
											}
										}
									} else {
										if (cacheService != null) {
											showCacheStatus(cacheService.getStatus(getCurrentUrl()));
										}
									}
									updateDownloadMenuItems();
								}
							}, 4500);
						}
						Toast.makeText(Podcast_1580909098_0412537aeb_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentUrl())) {
						showCacheStatus(CacheItem.CacheState.CANCELLED);
						updateDownloadMenuItems();
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUrl != null && fromUrl.length() > 0) {
					if (fromUrl.equals(getCurrentUrl())) {
						String msg = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
						if (msg != null && msg.length() > 0) {
							String formattedMsg = context.getString(R.string.error_message, msg);
							setStatusMessage(formattedMsg);
						} else {
							showCacheStatus(CacheItem.CacheState.ERROR);
						}
						updateDownloadMenuItems();
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(getCurrentUrl())) {
						String statusName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
						if (statusName != null) {
							// statusName must match a CacheState constant name; valueOf throws
							// otherwise.
							CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusName);
							showCacheStatus(status);
							updateDownloadMenuItems();
						}
					}
				}
			}
		}
	}
}
