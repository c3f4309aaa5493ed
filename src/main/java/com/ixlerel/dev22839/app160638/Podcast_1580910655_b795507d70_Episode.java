/*
 * Shows one podcast episode from a playlist and lets the user play, pause, seek, download, cancel,
 * delete and share it. The playlist comes from the playlist manager or from the audio service. The
 * shown position is kept in trackIndex, and loadTrack fills the header, description, time and
 * status views from it. Each onStart binds the audio playback service and the audio cache service
 * and registers three local broadcast receivers (audio service, cache service, file downloader);
 * onStop saves the cache and undoes all of it. The connection callbacks and receivers push service
 * state back into the play/pause buttons, seek bar, time texts, status line, download progress and
 * the options and context menus. Most UI updaters look views up lazily and tolerate a missing
 * service, playlist or menu item.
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
 * The base-class hooks overridden below set this screen up as a detail activity with a toolbar,
 * give analytics its type and title, and supply the content layout and parent class names.
 */
public class Podcast_1580910655_b795507d70_Episode extends AndromoActivity
{
	/**
	 * Starts at -1 so onCreate resolves it only once through AppBranding.getActivityId.
	 */
	int analyticsId = -1;

	/**
	 * Playlist position of the episode on screen, or -1 when none is loaded. loadTrack sets it
	 * only after the item exists. It is saved under "Track" and read back in onCreate.
	 */
	private int trackIndex = -1;
	/**
	 * When true, the share action is pinned to the toolbar with an icon. When false,
	 * onCreateOptionsMenu removes it.
	 */
	private boolean shareEnabledFlag = true;

	/**
	 * Static, so every instance shares it. It gates the download entries in onPrepareOptionsMenu
	 * and in the context menu.
	 */
	private static boolean downloadAllowed = true;
	/**
	 * Static helper shared by all instances; only isParentReachable uses it.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	/**
	 * Set as soon as bindService is issued, before the connection arrives. onStart uses it to
	 * avoid a second bind, and onStop uses it to unbind a connection that is still pending.
	 */
	private boolean audioBindRequested;
	/**
	 * Reloaded from PodcastPreferences on every onStart. The play button and the context Play
	 * entry pass it to startPlayback.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;

	/**
	 * Created with the activity and used to post the delayed status restore after a cached file is
	 * deleted.
	 */
	private final Handler handler = new Handler();
	private boolean audioBound;
	private boolean cacheServiceBound;
	private boolean cacheServiceRequested;
	/**
	 * Tint for the control icons and text views. applyThemeColor replaces it with the toolbar text
	 * color or with a supplied color; otherwise this initial value stays.
	 */
	private int accentColor = -536870913;
	/**
	 * Last swatch color from onToolbarSwatchReady, painted behind the controls and the episode
	 * header.
	 */
	private int toolbarColor;
	/**
	 * All three receivers are registered through this manager, so they only hear broadcasts sent
	 * within this app's process.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Menu items cached by onCreateOptionsMenu. They stay null until the menu exists, so every
	 * updater checks for null before touching them.
	 */
	private MenuItem goToCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Single listener instances, so updatePlayPauseButtons can swap the buttons area's click
	 * handler between play and pause without allocating new ones.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * onStop clears this and seekBar, so they are looked up again on the next start.
	 */
	private TextView statusText;
	private ProgressBar downloadProgress;

	/**
	 * Either the playlist manager's current playlist or, once the playlists match, the audio
	 * service's own instance. After that switch, current index and playback state are read from
	 * the object the service changes.
	 */
	private Playlist playlist;

	/**
	 * Non-null only while the matching connection is live. Disconnect and onStop reset both to
	 * null.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;

	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Progress and max are in milliseconds. loadTrack sets the max from the item duration and
	 * refreshPlaybackUi sets it from the service.
	 */
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Flipped on every blink tick; decides whether the next tick shows or hides the current time.
	 */
	private boolean timeVisible;

	/**
	 * Merges this screen's playlist with whatever the audio service already holds, then brings the
	 * controls up to date.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The binder carries a reference to the service. If that reference is gone, the method
			// returns early and audioBound stays false.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			if (null == audioService) return;

			audioBound = true;
			// Runs before the playlists are reconciled, so the seek bar listener and buttons are
			// set as soon as the service is available.
			refreshPlaybackUi();
			if (null != playlist)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				// The service has nothing loaded, so it takes our playlist and is tagged with
				// player type 2, the same value this activity sends in intents and checks in
				// broadcasts.
				if (null == servicePlaylist || servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else
				{
					// When both describe the same playlist, we adopt the service's instance so its
					// current index and playback state are visible here.
					boolean same = playlist.isSamePlaylist(servicePlaylist);
					if (same)
					{
						playlist = servicePlaylist;
					}
					else
					{
						// Don't set another playlist if it's still running
						AudioService.PlaybackState state = servicePlaylist.playbackState;
						// A different playlist replaces the service's only when it is not
						// preparing, playing or paused. Otherwise the two stay different and
						// isPlaylistActive reports false.
						if (state != AudioService.PlaybackState.Preparing &&
							state != AudioService.PlaybackState.Playing &&
							state != AudioService.PlaybackState.Paused)
						{
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}

				// Update options menu (with Go to current item)
				supportInvalidateOptionsMenu();

				if (null != audioService && playlist.getCurrentIndex() == trackIndex)
				{
					// When the service is paused on the episode shown here, the current time
					// starts blinking again so the paused state survives a rebind.
					if (audioService.state == AudioService.PlaybackState.Paused)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (null != currentItem)
						{
							AudioItem item = audioService.getCurrentItem();
							if (currentItem.isSameAs(item))
							{
								startTimeBlink();
							}
						}
					}
				}
			}
			else
			{
				// No playlist of our own: adopt the service's playlist only if it was started with
				// player type 2 and records this activity's class, by exact name or by the class
				// name containing its fragment. Then show its current track.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (null != servicePlaylist && servicePlaylist.size() > 0)
				{
					if (audioService.getPlayerType() == 2)
					{
						String className = Podcast_1580910655_b795507d70_Episode.this.getClass().getName();
						if (className.equals(servicePlaylist.activityClassName) ||
							className.contains(servicePlaylist.classNameFragment))
						{
							playlist = servicePlaylist;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// audioBindRequested is left set, so onStart will not bind again, while onStop still
			// unbinds.
			audioBound = false;
			audioService = null;
		}
	};

	/**
	 * Once the cache service is connected, loads the cache files and shows this episode's cached
	 * status and stored position.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			// Marked bound even when the reference has gone, which keeps onStart from issuing
			// another bind.
			cacheServiceBound = true;
			if (null != audioCacheService)
			{
				// The shared cache file is made current and then the playlist-specific file is
				// merged into it. onStart repeats the same pair when the binding is already live,
				// and a LOADED broadcast for either name refreshes the menu.
				audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1580910655_b795507d70_cache.dat");

				if (null != playlist)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if (null != item)
					{
						boolean serviceOnThisTrack = false;

						// Update status
						updateStatusFor(item.uri);
						if (null != audioService)
						{
							// The status is always taken from the cache. The stored position is
							// applied only when the service is not on this very track, because
							// then refreshPlaybackUi and progressUpdater supply the live position.
							serviceOnThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
						}
						else
						{
							serviceOnThisTrack = false;
						}

						if (!serviceOnThisTrack)
						{
							updateProgressFor(item.uri);
						}
					}

					// The download, cancel and delete items depend on cache entries that are only
					// known now.
					updateDownloadMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared helper with the "material" key.
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Candidate parent activities come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() { return "Podcast Episode"; }

	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Podcast_1580910655_b795507d70_activity_title); }

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	protected boolean isDetailActivity() { return true; }

	@Override
	protected boolean isToolbarEnabled() { return true; }

	@Override
	protected void setContentView() { setContentView(R.layout.audio_episode_main); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Create the local broadcast manager
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Set action bar title
		setToolbarTitle(R.string.Podcast_1580910655_b795507d70_activity_title);

		// Load common audio controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		// The stub is filled with the episode controls layout. Passing NO_ID as the inflated id
		// makes the inflated view keep the id from its own layout.
		if (null != stub)
		{
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (null == inflated)
			{
				// Simply hide the layout
				stub.setVisibility(View.GONE);
			}
		}

		// Set controls listeners
		if (null == playButton)
		{
			// Play, pause and the surrounding buttons area are registered for a context menu, so a
			// long press opens onCreateContextMenu on them.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (null == pauseButton)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (null == buttonsView)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (null != buttonsView)
		{
			registerForContextMenu(buttonsView);
		}

		// Set analytics id
		if (analyticsId == -1)
		{
			analyticsId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580910655_b795507d70");
		}

		if (null != savedInstanceState)
		{
			// The restored index is loaded here only if a playlist is already held. Otherwise
			// onStart fetches the playlist and loads this index.
			trackIndex = savedInstanceState.getInt("Track");

			if (null != playlist && trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
		}

		// With no restored index, the TRACK_INDEX extra of the launching intent chooses the
		// episode. onStart does the same whenever the index is still -1.
		if (null != playlist && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (null != intent)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1580910655_b795507d70_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		// Ads
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 asks applyThemeColor to take the color from the toolbar theme.
		applyThemeColor(-1);
	}

	/**
	 * Picks the accent color and applies it. -1 means resolve it from the toolbar theme attribute;
	 * any other value is used as given. If the attribute resolves to 0, the previous accentColor
	 * is kept. Play and pause icons are tinted with SRC_IN, so only their opaque pixels take the
	 * color. The time, status, track and date texts get the same color.
	 */
	private void applyThemeColor(int color)
	{
		if (color == -1)
		{
			int toolbarTheme = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				Context toolbarCtx = ThemeUtils.createThemedContext(this, toolbarTheme);
				accentColor = ThemeUtils.getTextColor(toolbarCtx);
			}
		}
		else
		{
			accentColor = color;
		}

		ImageView ib = (ImageView)findViewById(R.id.play);
		if (null != ib)
		{
			ib.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		ib = (ImageView)findViewById(R.id.pause);
		if (null != ib)
		{
			ib.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView)findViewById(R.id.time_current);
		if (null != tv)
		{
			tv.setTextColor(accentColor);
		}

		tv = (TextView)findViewById(R.id.status_text);
		if (null != tv)
		{
			tv.setTextColor(accentColor);
		}

		tv = (TextView)findViewById(R.id.time_total);
		if (null != tv)
		{
			tv.setTextColor(accentColor);
		}

		tv = (TextView)findViewById(R.id.track_text);
		if (null != tv)
		{
			tv.setTextColor(accentColor);
		}

		tv = (TextView)findViewById(R.id.date_text);
		if (null != tv)
		{
			tv.setTextColor(accentColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int extractedColor, int themeColor)
	{
		// -1 means no swatch was extracted, so the backgrounds keep their current color and only
		// the accent is reapplied.
		if (extractedColor != -1)
		{
			toolbarColor = extractedColor;

			LinearLayout ll = (LinearLayout)findViewById(R.id.music_controls);
			if (null != ll)
			{
				ll.setBackgroundColor(toolbarColor);
			}
			ll = (LinearLayout)findViewById(R.id.episode_header);
			if (null != ll)
			{
				ll.setBackgroundColor(toolbarColor);
			}
		}

		// A themeColor of -1 also falls back to resolving from the toolbar theme.
		applyThemeColor(themeColor);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Recovers the playlist after a fresh create or after onNewIntent did not supply one.
		if (null == playlist)
		{
			playlist = Podcast_1580910655_b795507d70_PlaylistManager.getCurrentPlaylist();
		}

		if (null != playlist)
		{
			// The episode is reloaded on every start, so date, cache status and stored position
			// are current after returning from another screen.
			if (trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (null != intent)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
					{
						loadTrack(trackIndex);
					}
				}
			}
		}

		// Read on every start, so a change made in the preferences screen takes effect on return.
		playbackMode = PodcastPreferences.getPlayerType(this);

		// Bind audio service
		if (!audioBound && !audioBindRequested)
		{
			audioBindRequested = true;
			Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Start and bind AudioCache service
		if (!cacheServiceBound && !cacheServiceRequested)
		{
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds. BIND_IMPORTANT raises its priority while this screen is bound.
			cacheServiceRequested = true;
			Intent cacheServiceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheServiceIntent);
			bindService(cacheServiceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound)
		{
			// Already bound: switch back to the shared file and merge the playlist file again.
			if (null != audioCacheService)
			{
				// Switch back to the main file
				audioCacheService.switchToFile("audio_cache.dat");
				// Load and merge the playlist specific file
				audioCacheService.loadAndMerge("Podcast_1580910655_b795507d70_cache.dat");
			}
		}

		// Each receiver is registered only when its field is null. onStop unregisters it and nulls
		// the field, so every start registers exactly once.
		if (null == audioServiceReceiver)
		{
			// Register audio service receiver
			IntentFilter statusFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (null != audioServiceReceiver)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, statusFilter);
			}
		}

		if (null == fileDownloaderReceiver)
		{
			IntentFilter statusFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (null != fileDownloaderReceiver)
			{
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, statusFilter);
			}
		}

		if (null == audioCacheServiceReceiver)
		{
			IntentFilter statusFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			statusFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (null != audioCacheServiceReceiver)
			{
				localBroadcastManager.registerReceiver(audioCacheServiceReceiver, statusFilter);
			}
		}

		// Returns early if the audio service has not connected yet; the connection callback calls
		// it again.
		refreshPlaybackUi();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * A relaunch delivered to this existing instance. setIntent makes later getIntent calls in
	 * onStart see the new extras.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		if (null != intent)
		{
			setIntent(intent);
			Playlist intentPlaylist = Podcast_1580910655_b795507d70_PlaylistManager.getCurrentPlaylist();
			// The current playlist is replaced only when the manager has one; otherwise the old
			// playlist is kept.
			if (null != intentPlaylist)
			{
				playlist = intentPlaylist;
			}

			// Load track if passed in intent
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Save cache file
		AudioCacheService.requestSave(this, audioCacheService);

		// Unbind audio service
		if (audioBound || audioBindRequested)
		{
			unbindService(audioServiceConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}

		// Unbind AudioCache service
		if (cacheServiceBound || cacheServiceRequested)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceRequested = false;
			audioCacheService = null;
		}

		// Unregister audio service receiver
		if (null != audioServiceReceiver)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister file downloader receiver
		if (null != fileDownloaderReceiver)
		{
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		// Unregister audio cache receiver
		if (null != audioCacheServiceReceiver)
		{
			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Cleared so the next start finds them again. progressUpdater stops rescheduling once
		// seekBar is null.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the blink runnable so it no longer toggles the time view of a destroyed screen.
		timeBlinker.stop();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Read back in onCreate through savedInstanceState.getInt("Track").
		bundle.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Inflates the episode menu and keeps references to the items that the updaters show and hide
	 * later. The base class's three-argument overload finishes the menu setup.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// Conditionally show share item
		if (shareEnabledFlag)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (null != shareItem)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// "Go to current track" shows only when the service holds our playlist, has a current
		// index and that index differs from the shown one. For example, if the service is on 3 and
		// the screen shows 5, the item is visible; if the screen shows 3, it is hidden.
		if (null != goToCurrentTrackItem)
		{
			if (null != playlist && null != audioService)
			{
				boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				goToCurrentTrackItem.setVisible(active && index != -1 && index != trackIndex);
			}
			else
			{
				goToCurrentTrackItem.setVisible(false);
			}
		}

		// Check if current item is downloadable
		if (downloadAllowed && null != audioCacheService && null != playlist)
		{
			String uri = getCurrentUri();

			AudioItem item = playlist.getItem(trackIndex);
			boolean downloadable = (null != item && item.isRemote() && !audioCacheService.hasEntry(uri));

			// Update download item
			if (null != downloadItem)
			{
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = (downloadable && canStartDownload(uri));
				if (isVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
				}
			}

			// Update cancel item
			if (null != cancelDownloadItem)
			{
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = (downloadable && isQueuedOrDownloading(uri));
				if (isVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
				}
			}

			// Update delete item
			if (null != deleteItem)
			{
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = audioCacheService.hasEntry(uri);
				if (isVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
				}
			}
		}
		else
		{
			// Without the cache service, a playlist, or permission to download, all three
			// download-related items are hidden.
			if (null != downloadItem)
			{
				downloadItem.setVisible(false);
			}
			if (null != cancelDownloadItem)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (null != deleteItem)
			{
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
			{
				// Jumps to the service-side playlist's current index. -1 means nothing is current,
				// so a toast explains it instead.
				if (null != playlist)
				{
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1)
					{
						loadTrack(currentIndex);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.download:
			{
				// When bound, calls the cache service directly. Otherwise a DOWNLOAD intent with
				// the URI and AUTOPLAY false starts the service to do the same.
				if (null != audioCacheService)
				{
					audioCacheService.downloadFile(getCurrentUri(), false);
				}
				else
				{
					Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;
			}
			case R.id.cancel_download:
			{
				// Cancel works only through a bound service; there is no intent fallback.
				if (null != audioCacheService)
				{
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			}
			case R.id.delete:
			{
				if (null != audioCacheService)
				{
					audioCacheService.deleteCachedFile(getCurrentUri());
				}
				else
				{
					Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				return true;
			}
			case R.id.rewind:
			{
				// Rewinding needs the service to hold our playlist. Progress 0 is stored for the
				// playlist's current item. The seek bar and time reset only if the service is on
				// the shown track.
				if (isPlaylistActive())
				{
					audioService.seekTo(0);

					// Update cache
					if (null != audioCacheService && null != playlist)
					{
						AudioItem audioItem = playlist.getCurrentItem();
						if (null != audioItem)
						{
							audioCacheService.setProgress(audioItem.uri, 0);
						}
					}

					if (null != getSeekBar())
					{
						if (isCurrentTrackLoaded())
						{
							seekBar.setProgress(0);

							// Set current time text
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			}
			case R.id.stop:
			{
				if (isPlaylistActive())
				{
					// Stop goes to the service as a STOP action through startService.
					Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			}
			case R.id.share:
			{
				// The shared text has the form "title (artist, album, date) uri" and leaves out
				// parts that are empty or unparsable. For example, artist A, no album and a
				// parseable date give "T (A, D) U", where D is the date formatted in abbreviated
				// form. With no playlist, the window title is shared instead.
				String title = "";
				String shareText = getTitle().toString();
				if (null != playlist)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (null != audioItem)
					{
						title = audioItem.title;

						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;
						boolean hasArtist = (null != artist && artist.length() > 0);
						boolean hasAlbum = (null != album && album.length() > 0);
						boolean hasDate = (null != date && date.length() > 0);
						if (hasArtist || hasAlbum || hasDate)
						{
							title += " (";
							if (hasArtist)
							{
								title += artist;
								if (hasAlbum)
								{
									title += ", " + album;
								}
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (null != d)
									{
										title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasAlbum)
							{
								title += album;
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (null != d)
									{
										title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate)
							{
								Date d = DateParser.parse(date);
								if (null != d)
								{
									title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}

						title += " ";
						title += audioItem.uri;
					}
					shareText = title;
				}
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// Whatever was built is wrapped in the listening_to format string before sharing.
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				this.startActivity(sharingIntent);
				return true;
			}
			case R.id.preferences:
			{
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(prefsIntent);
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds an entry only if its id is not present yet, so the same id is never listed twice in one
	 * menu.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int itemStringId)
	{
		if (null == menu.findItem(itemId))
		{
			menu.add(0, itemId, 0, itemStringId);
		}
	}

	/**
	 * Builds a long-press menu for the play, pause and buttons views, using local ids 11 to 19
	 * that onContextItemSelected handles. Without both the cache service and a playlist, only the
	 * header title is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info)
	{
		super.onCreateContextMenu(menu, v, info);

		if (null == menu) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (null != audioCacheService && null != playlist)
		{
			AudioItem item = playlist.getItem(trackIndex);
			// A remote episode that is not cached can be downloaded, cancelled or streamed. A
			// local or already cached one can only be played.
			if (null != item && item.isRemote() && !audioCacheService.hasEntry(getCurrentUri()))
			{
				// Check if item is downloadable
				if (downloadAllowed && canStartDownload(getCurrentUri()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}

				// Check if queued or downloading
				if (isQueuedOrDownloading(getCurrentUri()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				// Check if the item is not streaming, downloading or playing yet
				CacheItem.CacheState state = getCacheStatus(getCurrentUri());
				// Streaming is offered only while the cache reports none of STREAMING,
				// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED for this URI.
				boolean isStreamable = (state != CacheItem.CacheState.STREAMING &&
										state != CacheItem.CacheState.DOWNLOADING &&
										state != CacheItem.CacheState.DOWNLOADED &&
										state != CacheItem.CacheState.PLAYING &&
										state != CacheItem.CacheState.PAUSED);
				if (isStreamable)
				{
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				// Check if the current track is playing
				if (isCurrentTrackLoaded() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackLoaded() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else if (null != audioService)
			{
				// Check if the current track is playing
				if (!isCurrentTrackLoaded() || !audioService.isPlaying())
				{
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

				if (isCurrentTrackLoaded() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackLoaded() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else
			{
				// Check if the current track is playing
				if (!isCurrentTrackLoaded() || !audioService.isPlaying())
				{
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}

			// Rewind needs a seek bar already found since the last onStop and a position past
			// zero.
			if (null != seekBar && seekBar.getProgress() > 0)
			{
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			// Add delete menu item
			if (audioCacheService.hasEntry(getCurrentUri()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 12:
			{
				if (null != audioCacheService)
				{
					audioCacheService.downloadFile(getCurrentUri(), false);
				}
				else
				{
					Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;
			}
			// Download-and-play: a play PendingIntent for this track is built with a fresh request
			// code from RequestCodes.next. Distinct request codes stop Android from treating it as
			// an earlier PendingIntent. It goes to enqueueDownload when bound, or rides in a
			// DOWNLOAD intent with AUTOPLAY true otherwise.
			case 11:
			{
				if (null != playlist)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (null != audioItem)
					{
						// Start download and playback
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = Podcast_1580910655_b795507d70.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
						if (null != audioCacheService)
						{
							audioCacheService.enqueueDownload(getCurrentUri(), false, true, pendingIntent);
						}
						else
						{
							Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
							downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(downloadIntent);
						}
						getActivityTitleForAnalytics();
					}
				}
				return true;
			}
			case 13:
			{
				if (null != audioCacheService)
				{
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			}
			case 14:
			{
				// Streams regardless of the player type saved in preferences.
				startPlayback(PlayerType.STREAM);
				getActivityTitleForAnalytics();
				return true;
			}
			case 15:
			{
				// Plays using the player type from preferences, the same as the play button.
				startPlayback(playbackMode);
				getActivityTitleForAnalytics();
				return true;
			}
			case 16:
			{
				// Pauses only when the service is on the shown track; otherwise nothing happens.
				if (isCurrentTrackLoaded())
				{
					pausePlayback();
				}
				return true;
			}
			case 18:
			{
				// Same rewind steps as the options menu item.
				if (isPlaylistActive())
				{
					audioService.seekTo(0);

					// Update cache
					if (null != audioCacheService && null != playlist)
					{
						AudioItem audioItem = playlist.getCurrentItem();
						if (null != audioItem)
						{
							audioCacheService.setProgress(audioItem.uri, 0);
						}
					}

					if (null != getSeekBar())
					{
						if (isCurrentTrackLoaded())
						{
							seekBar.setProgress(0);

							// Set current time text
							setCurrentTime("0:00");
						}
					}
				}

				return true;
			}
			case 17:
			{
				if (isPlaylistActive())
				{
					Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			}
			case 19:
			{
				if (null != audioCacheService)
				{
					audioCacheService.deleteCachedFile(getCurrentUri());
				}
				else
				{
					Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Gets the seekbar.
	 */
	private SeekBar getSeekBar()
	{
		if (null == seekBar)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Checks if current items playlist is active.
	 */
	private boolean isPlaylistActive()
	{
		// True when the service holds our playlist, whatever track it is on.
		boolean isPlaylistActive = (null != audioService && null != playlist &&
									playlist.isSamePlaylist(audioService.getPlaylist()));
		return isPlaylistActive;
	}

	/**
	 * Checks if current item is current track.
	 */
	private boolean isCurrentTrack()
	{
		// Compares the playlist's own current index with the shown track and does not need the
		// service.
		boolean isCurrent = (null != playlist && playlist.getCurrentIndex() == trackIndex);

		return isCurrent;
	}

	/**
	 * Checks if current item is loaded.
	 */
	private boolean isCurrentTrackLoaded()
	{
		// Stricter than isPlaylistActive: the service must also have the shown track as its
		// current track.
		boolean isLoaded = (null != audioService && null != playlist &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							audioService.currentTrackIndex == trackIndex);

		return isLoaded;
	}

	private boolean canStartDownload(String uri)
	{
		// Unbound means no download can start. Any state other than QUEUED, DOWNLOADING,
		// DOWNLOADED or PLAYING, such as NONE, CANCELLED or ERROR, allows one.
		if (null == audioCacheService) return false;

		CacheItem.CacheState state = audioCacheService.getStatus(uri);
		boolean canStartDownload = (state != CacheItem.CacheState.QUEUED &&
									state != CacheItem.CacheState.DOWNLOADING &&
									state != CacheItem.CacheState.DOWNLOADED &&
									state != CacheItem.CacheState.PLAYING);
		return canStartDownload;
	}

	private boolean isDownloading(String uri)
	{
		if (null == audioCacheService) return false;

		CacheItem.CacheState state = audioCacheService.getStatus(uri);
		boolean isDownloading = (state == CacheItem.CacheState.DOWNLOADING);
		return isDownloading;
	}

	private boolean isQueuedOrDownloading(String uri)
	{
		// True only for QUEUED or DOWNLOADING; this decides whether a cancel entry is offered.
		if (null == audioCacheService) return false;

		CacheItem.CacheState state = audioCacheService.getStatus(uri);
		boolean isQueuedOrDownloading = (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING);
		return isQueuedOrDownloading;
	}

	/**
	 * Pauses the playback (save to cache).
	 */
	private void pausePlayback()
	{
		// Applies only when the service is on this track. The cache records PAUSED first, then the
		// PAUSE action is sent, so the cached state is already paused before the service
		// broadcasts.
		boolean isPlayingSame = (null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex);
		if (isPlayingSame)
		{
			// Save to cache
			if (null != audioCacheService)
			{
				audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
			}

			Intent pauseIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}

	/**
	 * Gets the seek progress (seek on play).
	 */
	private int getSeekProgress()
	{
		// Returns the seek bar position in milliseconds, or 0 without one. It is sent as SEEK_TO,
		// so playback resumes where the bar shows.
		int seekTo = 0;
		if (null != getSeekBar())
		{
			seekTo = seekBar.getProgress();
		}

		return seekTo;
	}

	/**
	 * Starts the playback.
	 */
	private void startPlayback(PlayerType mode)
	{
		// Validate
		if (null == playlist || !playlist.isValidIndex(trackIndex)) return;

		if (null != audioService)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);
		}

		// Load current item
		AudioItem audioItem = playlist.getItem(trackIndex);
		if (null != audioItem)
		{
			// Local and live items need no cache. The seek position is stored, the status shows
			// PLAYING, and the service is started and bound.
			if (audioItem.isLocalFile() || audioItem.isLiveStream())
			{
				Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
				int seekTo = getSeekProgress();
				playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
				if (null != audioCacheService)
				{
					audioCacheService.setProgress(audioItem.uri, seekTo);
				}
				showCacheStatus(CacheItem.CacheState.PLAYING);
				startAndBind(playIntent);
			}
			else if (!audioItem.isLiveStream() && audioItem.isRemote()) // No live streams and files only
			{
				if (null != audioCacheService)
				{
					// A cached copy plays from the file. If the service was streaming this same
					// URI, the status keeps saying STREAMING; otherwise it says PLAYING.
					boolean inCache = audioCacheService.hasEntry(audioItem.uri);
					if (inCache)
					{
						// Start playback intent
						Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekProgress();
						playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
						audioCacheService.setProgress(audioItem.uri, seekTo);

						boolean wasStreaming = (audioService != null &&
												isUri(audioService.getCurrentItem().uri) &&
												audioService.isStreaming());
						if (wasStreaming)
						{
							showCacheStatus(CacheItem.CacheState.STREAMING);
						}
						else
						{
							showCacheStatus(CacheItem.CacheState.PLAYING);
						}

						startAndBind(playIntent);
					}
					else if (mode == PlayerType.STREAM)
					{
						// Start playback intent
						Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekProgress();
						playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
						audioCacheService.setProgress(audioItem.uri, seekTo);

						boolean wasPlaying = (audioService != null &&
											  isUri(audioService.getCurrentItem().uri) &&
											  audioService.isPlayingFromCache());
						if (wasPlaying)
						{
							showCacheStatus(CacheItem.CacheState.PLAYING);
						}
						else
						{
							showCacheStatus(CacheItem.CacheState.STREAMING);
						}

						startAndBind(playIntent);
					}
					else
					{
						// Download mode needs a state that allows starting, a non-empty URI and
						// external storage. The current seek position is stored before the
						// download so the later autoplay starts from it. A refused download or
						// missing storage produces a toast.
						if (!canStartDownload(audioItem.uri)) return;

						// Download and set current position to be refreshed after download
						String uri = audioItem.uri;
						if (null != uri && uri.length() > 0)
						{
							boolean externalStorage = NetworkState.isExternalStorageAvailable();
							if (externalStorage)
							{
								audioCacheService.setProgress(audioItem.uri, getSeekProgress()); // Initial position
								boolean started = audioCacheService.downloadFile(uri, true); // Autoplay after download
								if (!started)
								{
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							}
							else
							{
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else
				{
					// Remote episodes cannot play without the cache service, so a toast reports
					// it.
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex. Receivers reject empty URIs
	 * before comparing, so an empty result never matches a broadcast.
	 */
	private String getCurrentUri()
	{
		if (null != playlist)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (null != item)
			{
				return item.uri;
			}
		}

		return "";
	}

	private boolean isUri(String uri)
	{
		// Matches only a non-empty URI equal to the shown episode's URI.
		return (null != uri && uri.length() > 0 && uri.equals(getCurrentUri()));
	}

	private void showCacheStatus(CacheItem.CacheState status)
	{
		if (null == statusText)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (null != statusText)
		{
			// STOPPED and READY clear the status line; every other state shows its own label.
			if (status == CacheItem.CacheState.STOPPED ||
				status == CacheItem.CacheState.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Gets the status from AudioCache.
	 */
	private CacheItem.CacheState getCacheStatus(String uri)
	{
		// Falls back to NONE when the cache service is not bound.
		CacheItem.CacheState status = CacheItem.CacheState.NONE;
		if (null != audioCacheService)
		{
			status = audioCacheService.getStatus(uri);
		}
		return status;
	}

	/**
	 * Writes free text such as errors, byte progress, "buffering" or "deleted" in place of a state
	 * label.
	 */
	private void setStatusText(String text)
	{
		if (null == statusText)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (null != statusText)
		{
			statusText.setText(text);
		}
	}

	/**
	 * Looks the bar up lazily and hides it with GONE, so it takes no layout space.
	 */
	private void hideDownloadProgress()
	{
		if (null == downloadProgress)
		{
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (null != downloadProgress)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the item at index and makes it the current episode. An index without an item, such as
	 * the -1 of a missing extra, leaves trackIndex and every view unchanged. The order matters:
	 * views first, then cache status and stored progress, then duration, then menus, and finally
	 * the live service state, which can override the stored position.
	 */
	private void loadTrack(int index)
	{
		if (null == playlist) return;

		AudioItem audioItem = playlist.getItem(index);
		if (null == audioItem) return;

		trackIndex = index;
		String titleStr = audioItem.title;
		String descriptionStr = audioItem.description;
		String dateStr = "";
		if (null != audioItem.date && audioItem.date.length() > 0)
		{
			Date d = DateParser.parse(audioItem.date);
			Date today = new Date();
			if (null != d)
			{
				// Parseable dates show relative to now at minute resolution with abbreviated month
				// and wording. Unparseable dates are shown as the raw string.
				dateStr = DateUtils.getRelativeTimeSpanString(d.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			}
			else
			{
				dateStr = audioItem.date;
			}
		}
		TextView tv;

		// Load title
		tv = (TextView)findViewById(R.id.title_text);
		if (tv != null)
		{
			tv.setText(titleStr);
		}

		// Load track if set in playlist
		tv = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && null != playlist)
		{
			// Shown one-based: index 0 of a 12-item playlist passes 1 and 12 to the x_of_y format.
			String xOfY = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (null != tv)
			{
				tv.setText(xOfY);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (null != tv)
			{
				tv.setVisibility(View.GONE);
			}
		}

		// Load date (published)
		tv = (TextView)findViewById(R.id.date_text);
		if (null != dateStr && dateStr.length() > 0)
		{
			if (null != tv)
			{
				tv.setText(dateStr);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (null != tv)
			{
				tv.setVisibility(View.GONE);
			}
		}

		// Load description
		tv = (TextView)findViewById(R.id.description_text);
		if (null != tv)
		{
			if (null != descriptionStr)
			{
				// Use description from audio item
				tv.setText(descriptionStr);
			}
			else
			{
				// A null description falls back to the no_description string; an empty one is
				// shown as empty.
				tv.setText(getString(R.string.no_description));
			}
		}

		// Load Artist
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		tv = (TextView)findViewById(R.id.artist_text);
		String artist = "";
		if (null != artist && artist.length() > 0)
		{
			if (null != artistHeading)
			{
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (null != artistLine)
			{
				artistLine.setVisibility(View.VISIBLE);
			}
			if (null != tv)
			{
				tv.setText(artist);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (null != artistHeading)
			{
				artistHeading.setVisibility(View.GONE);
			}
			if (null != artistLine)
			{
				artistLine.setVisibility(View.GONE);
			}
			if (null != tv)
			{
				tv.setVisibility(View.GONE);
			}
		}

		// Update status
		updateStatusFor(audioItem.uri);
		// A progress bar left from another episode is hidden unless this episode is downloading
		// right now.
		if (getCacheStatus(audioItem.uri) != CacheItem.CacheState.DOWNLOADING)
		{
			hideDownloadProgress();
		}
		updateProgressFor(audioItem.uri);

		// Update total time
		if (audioItem.duration > 0)
		{
			setTotalTime(TimeFormatter.formatSeconds(audioItem.duration));

			// Update max
			if (null != getSeekBar())
			{
				seekBar.setMax(audioItem.duration * 1000);
			}
		}

		// Enable/disable go to current item
		updateGoToCurrentItem();

		// Update download items
		updateDownloadMenuItems();

		// Sync playback state
		syncPlaybackState();

		getActivityTitleForAnalytics();
		new StringBuilder("Podcast (").append(AppBranding.getActivityName(this, analyticsId)).append(")");
	}

	/**
	 * Updates the visibility of the go to current track item.
	 */
	private void updateGoToCurrentItem()
	{
		// Update options "Go to current item"
		if (null != goToCurrentTrackItem)
		{
			boolean currentVisible = goToCurrentTrackItem.isVisible();
			// Visible only when the service holds our playlist and that playlist's current index
			// is not the shown track. The menu is invalidated only when visibility changes.
			boolean shouldBeVisible = (null != audioService && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack());
			if (currentVisible != shouldBeVisible)
			{
				goToCurrentTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Updates the download related menu items.
	 */
	private void updateDownloadMenuItems()
	{
		// Check if current item is downloadable
		boolean invalidateMenu = false;
		// Uses the same rules as onPrepareOptionsMenu but collects any change in invalidateMenu,
		// so the menu is rebuilt at most once per call and only when something differs.
		if (null != audioCacheService && null != playlist)
		{
			String uri = getCurrentUri();

			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean downloadable = (null != audioItem && audioItem.isRemote() && !audioCacheService.hasEntry(uri));

			// Update download item
			if (null != downloadItem)
			{
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = (downloadable && canStartDownload(uri));
				if (isVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					invalidateMenu = true;
				}
			}

			// Update cancel item
			if (null != cancelDownloadItem)
			{
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = (downloadable && isQueuedOrDownloading(uri));
				if (isVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					invalidateMenu = true;
				}
			}

			// Update delete item
			if (null != deleteItem)
			{
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = audioCacheService.hasEntry(uri);
				if (isVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					invalidateMenu = true;
				}
			}
		}
		else
		{
			if (null != downloadItem && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				invalidateMenu = true;
			}

			if (null != cancelDownloadItem && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}

			if (null != deleteItem && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				invalidateMenu = true;
			}
		}

		if (invalidateMenu)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Gets the cached status, or the given default when there is none.
	 */
	private CacheItem.CacheState resolveCacheStatus(String fileUri, CacheItem.CacheState defaultStatus)
	{
		// The cache status with NONE replaced by defaultStatus. For example, NONE with default
		// PLAYING gives PLAYING, while DOWNLOADED stays DOWNLOADED.
		CacheItem.CacheState status = CacheItem.CacheState.NONE;
		if (null != audioCacheService)
		{
			status = audioCacheService.getStatus(fileUri);
		}

		if (status == CacheItem.CacheState.NONE)
		{
			status = defaultStatus;
		}
		return status;
	}

	/**
	 * Syncs the playback state.
	 */
	private void syncPlaybackState()
	{
		// Applies the service state to this screen. When the service is not on the shown track,
		// state is null and only the buttons change, to show play.
		if (null == audioService) return;

		updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrackLoaded());

		// Update text, blinker and seek bar
		AudioService.PlaybackState state = isCurrentTrackLoaded() ? audioService.getState() : null;
		if (state == AudioService.PlaybackState.Playing)
		{
			// Playing: refresh the live position, stop the blink and show the cache label or
			// PLAYING. Paused blinks the time. Stopped rewinds the bar. Preparing shows
			// "buffering" only for remote items with no cache entry.
			refreshPlaybackUi();
			stopTimeBlink();
			showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
		}
		else if (state == AudioService.PlaybackState.Paused)
		{
			startTimeBlink();
			showCacheStatus(CacheItem.CacheState.PAUSED);
		}
		else if (state == AudioService.PlaybackState.Stopped)
		{
			resetSeekBar();
			stopTimeBlink();
			showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
		}
		else if (state == AudioService.PlaybackState.Preparing)
		{
			stopTimeBlink();

			// Show buffering text when the track is not loaded in audio cache
			if (null != playlist)
			{
				AudioItem item = playlist.getItem(trackIndex);
				if (null != item &&
					item.isRemote() &&
					(null == audioCacheService || !audioCacheService.hasEntry(item.uri)))
				{
					setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Updates the file status from the cache service.
	 */
	private void updateStatusFor(String uri)
	{
		// The status line is left as it is when the cache service is not bound.
		if (null != audioCacheService)
		{
			showCacheStatus(audioCacheService.getStatus(uri));
		}
	}

	/**
	 * Updates the file progress from the cache service.
	 */
	private void updateProgressFor(String uri)
	{
		if (null != audioCacheService)
		{
			// Use stored audio cache progress
			int progress = audioCacheService.getProgress(uri);
			// A stored progress of 0 leaves the seek bar and time text as they are.
			if (progress > 0 && null != getSeekBar())
			{
				seekBar.setProgress(progress);

				// Set current time text
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}

	/**
	 * Rewinds the bar to 0 and sets the time text to "0:00". Both are looked up if needed.
	 */
	private void resetSeekBar()
	{
		if (null == seekBar)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (null != seekBar)
		{
			seekBar.setProgress(0);
		}

		// Set current time text
		setCurrentTime("0:00");
	}

	/**
	 * Refreshes the seek bar, the time texts and the seek bar listener.
	 */
	private void refreshPlaybackUi()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar == null || audioService == null)
		{
			return;
		}

		// Check if current file still playing
		boolean equalsPlaylist = (null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()));
		boolean prepared = (equalsPlaylist && audioService.currentTrackIndex == trackIndex);
		// The service is prepared on this track, so its duration and position in milliseconds
		// drive the bar, and the progress updater is scheduled one second out while playing.
		if (audioService.isPrepared() && prepared)
		{
			int durationMillis = audioService.getDuration();
			seekBar.setMax(durationMillis);

			int currentMillis = audioService.getPosition();
			if (currentMillis > 0)
			{
				seekBar.setProgress(currentMillis);

				// Set current time text
				setCurrentTime(TimeFormatter.formatMillis(currentMillis));
			}
			else
			{
				seekBar.setProgress(0);

				// Set current time text
				setCurrentTime("0:00");
			}

			// Update total time
			durationMillis = audioService.getDuration();
			if (durationMillis > 0)
			{
				setTotalTime(TimeFormatter.formatMillis(durationMillis));
			}
			else
			{
				setTotalTime("0:00");
			}

			if (audioService.isPlaying())
			{
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
		else
		{
			// Otherwise the position stored in the cache for this item is shown, or 0 when there
			// is none.
			AudioItem audioItem = null;
			if (playlist != null)
			{
				audioItem = playlist.getItem(trackIndex);
			}
			if (null != audioCacheService && null != audioItem)
			{
				// Use stored audio cache progress
				int progress = audioCacheService.getProgress(audioItem.uri);
				if (progress > 0)
				{
					seekBar.setProgress(progress);

					// Set current time text
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
				else
				{
					seekBar.setProgress(0);

					// Set current time text
					setCurrentTime("0:00");
				}
			}
			else
			{
				seekBar.setProgress(0);
			}
		}

		// Replaced on each refresh. Only user drags act. The service seeks only when it is on this
		// track, but the cache always records the position, so a later startPlayback passes it on
		// as SEEK_TO.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean changedByUser)
			{
				if (changedByUser && null != audioService)
				{
					boolean equalsPlaylist = (null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean prepared = (equalsPlaylist && audioService.currentTrackIndex == trackIndex);
					if (prepared)
					{
						audioService.seekTo(progress);
					}
					setCurrentTime(TimeFormatter.formatMillis(progress));

					// Update cache
					if (null != audioCacheService)
					{
						audioCacheService.setProgress(getCurrentUri(), progress);
					}
				}
			}
		});
		updatePlayPauseButtons(audioService.isPlaying() && prepared);
	}

	/**
	 * Exactly one of play and pause is visible. A click on the buttons area does whatever the
	 * visible button would do.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		if (null == playButton)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null == pauseButton)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null == buttonsView)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (null != buttonsView)
		{
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (null != playButton)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (null != pauseButton)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			startPlayback(playbackMode);
			getActivityTitleForAnalytics();
		}
	}

	private final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			pausePlayback();
		}
	}

	/**
	 * Sets the total time text.
	 */
	private void setTotalTime(String text)
	{
		if (null == totalTimeText)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (null != totalTimeText)
		{
			totalTimeText.setText(text);
		}
	}

	/**
	 * Sets the current time text.
	 */
	private void setCurrentTime(String text)
	{
		// Looked up once and kept, unlike statusText and seekBar.
		if (null == currentTimeText)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (null != currentTimeText)
		{
			currentTimeText.setText(text);
		}
	}

	/**
	 * Starts and binds the audio service.
	 */
	private void startAndBind(Intent audioService)
	{
		startService(audioService);
		if (!this.audioBound)
		{
			audioBindRequested = true;
			bindService(audioService, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			refreshPlaybackUi();
		}
	}

	private void startTimeBlink()
	{
		// Restarts the blink; timeVisible carries on from its last value.
		if (null != timeBlinker)
		{
			timeBlinker.start();
		}
	}

	private void stopTimeBlink()
	{
		// The blink stops only once the time view has been found. The view is then forced visible
		// so blinking never leaves it hidden.
		if (null != timeBlinker && null != currentTimeText)
		{
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each tick alternates the current time between VISIBLE and INVISIBLE. INVISIBLE keeps its
	 * layout space, so nothing around it moves.
	 */
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (null != currentTimeText)
			{
				if (timeVisible)
				{
					currentTimeText.setVisibility(View.VISIBLE);
				}
				else
				{
					currentTimeText.setVisibility(View.INVISIBLE);
				}

				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Reposts itself every 1000 ms on the seek bar while the service plays. The loop ends when the
	 * service is paused or stopped, is unbound, or the seek bar has been cleared by onStop. A
	 * paused service gets one last position update and no further repost.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (null == seekBar || null == audioService) return;
			boolean isRunning = (audioService.isPlaying() || audioService.isPaused());
			if (!isRunning) return;

			// Check if current file still playing
			boolean equalsPlaylist = (null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean prepared = (equalsPlaylist && audioService.currentTrackIndex == trackIndex);
			if (prepared)
			{
				int currentMillis = audioService.getPosition();
				if (currentMillis > 0)
				{
					seekBar.setProgress(currentMillis);

					// Set current time text
					setCurrentTime(TimeFormatter.formatMillis(currentMillis));
				}
				else
				{
					seekBar.setProgress(0);

					// Set current time text
					setCurrentTime("0:00");
				}
			}

			// Update progress 1 sec (playing only)
			if (audioService.isPlaying())
			{
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Audio cache service broadcasts receiver.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (null != uri && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						hideDownloadProgress();
						updateDownloadMenuItems();
						showCacheStatus(CacheItem.CacheState.DOWNLOADED);

						// Update service reference
						if (null != audioCacheService && null != playlist)
						{
							// -1 means no live position. If the service is playing or paused on
							// this track, its position is stored together with DOWNLOADED so
							// playback can continue from the file at the same place.
							int currentProgress = -1; // no progress
							if (isCurrentTrackLoaded() && (audioService.isPlaying() || audioService.isPaused()))
							{
								currentProgress = audioService.getPosition();
							}
							if (currentProgress != -1)
							{
								audioCacheService.setProgressAndStatus(uri, currentProgress, CacheItem.CacheState.DOWNLOADED);
							}
							else
							{
								audioCacheService.setStatus(uri, CacheItem.CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (null != uri && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action))
			{
				final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (null != uri && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						// The deleted notice replaces the status for 4500 ms. Then the status is
						// restored from the service's playing or paused state, or from the cache,
						// and the menu is refreshed.
						setStatusText(context.getString(R.string.status_deleted));

						// Restore the status after a delay
						if (null != handler)
						{
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if (null != audioService)
									{
										if (audioService.isPlaying())
										{
											showCacheStatus(CacheItem.CacheState.PLAYING);
										}
										else if (audioService.isPaused())
										{
											showCacheStatus(CacheItem.CacheState.PAUSED);
										}
										else if (null != audioCacheService)
										{
											showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
										}
									}
									else if (null != audioCacheService)
									{
										showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
									}
									updateDownloadMenuItems();
								}
							}, 4500L);
						}
						Toast.makeText(Podcast_1580910655_b795507d70_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action))
			{
				final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (null != uri && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						showCacheStatus(CacheItem.CacheState.CANCELLED);
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action))
			{
				final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (null != uri && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
						if (null != errorMessage && errorMessage.length() > 0)
						{
							setStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showCacheStatus(CacheItem.CacheState.ERROR);
						}
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// This action names the file in the FILE extra and the state by its enum name.
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// CacheState.
				final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
				if (null != file && file.length() > 0)
				{
					if (file.equals(getCurrentUri()))
					{
						String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
						if (null != status)
						{
							CacheItem.CacheState state = CacheItem.CacheState.valueOf(status);

							showCacheStatus(state);
							updateDownloadMenuItems();
						}
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action))
			{
				final String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				if (null != fileName)
				{
					// A reload of either cache file can change which entries exist, so the
					// download items are recomputed.
					if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1580910655_b795507d70_cache.dat"))
					{
						updateDownloadMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Audio service broadcasts receiver.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action))
			{
				// A missing PLAYER_TYPE reads as 0, which never matches 2, so such broadcasts take
				// the reset branch.
				String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");

				// Only sync when the service plays the shown track of this playlist
				boolean updateStatus = (playerType == 2 && null != playlist && null != item &&
										playlist.getCurrentIndex() == trackIndex &&
										item.isSameAs(playlist.getCurrentItem()));

				if (updateStatus)
				{
					// Update play/pause/blink
					AudioService.PlaybackState state2 = AudioService.PlaybackState.valueOf(state);
					updatePlayPauseButtons(state2 == AudioService.PlaybackState.Playing);
					if (state2 == AudioService.PlaybackState.Playing)
					{
						refreshPlaybackUi();
						stopTimeBlink();
						showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
					}
					else if (state2 == AudioService.PlaybackState.Paused)
					{
						startTimeBlink();
						showCacheStatus(CacheItem.CacheState.PAUSED);
					}
					else if (state2 == AudioService.PlaybackState.Stopped)
					{
						resetSeekBar();
						stopTimeBlink();
						showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
					}
					else if (state2 == AudioService.PlaybackState.Preparing)
					{
						stopTimeBlink();

						// Show buffering text when the track is not loaded in audio cache
						if (null != playlist)
						{
							AudioItem item2 = playlist.getItem(trackIndex);
							if (null != item2 &&
								item2.isRemote() &&
								(null == audioCacheService || !audioCacheService.hasEntry(item2.uri)))
							{
								setStatusText(getString(R.string.buffering));
							}
						}
					}

					// "Go to current track" is recomputed only when playback starts.
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
					{
						updateGoToCurrentItem();
					}
				}
				else
				{
					// The service changed state for some other track, so this screen falls back to
					// a rewound, not-playing look.
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopTimeBlink();
				}
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action))
			{
				String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
				// Only positions for the shown episode are applied. Each one is also stored as
				// cache progress for that file.
				if (isUri(file))
				{
					int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
					if (null != getSeekBar())
					{
						seekBar.setProgress(position);

						// Set current time text
						setCurrentTime(TimeFormatter.formatMillis(position));
					}

					// Save progress
					if (null != audioCacheService)
					{
						audioCacheService.setProgress(file, position);
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Nothing to update for the now playing text
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action))
			{
				// Follows the service to its new track when our playlist is active. A -1 index has
				// no item, so loadTrack ignores it.
				int index = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
				if (index != trackIndex && isPlaylistActive())
				{
					loadTrack(index);
				}
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action))
			{
				// Set status text
				if (null != audioService)
				{
					showCacheStatus(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * File downloader receiver.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (null != uri && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						long bytesRead = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
						long bytesSize = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
						// With a known total, the status shows bytes read out of total, and the
						// bar's max and progress come from the same TimeFormatter.toProgress
						// conversion. The bar hides once progress reaches total. With total 0,
						// only the bytes read are shown.
						if (bytesSize > 0)
						{
							setStatusText(TimeFormatter.formatProgress(context, bytesRead, bytesSize, context.getString(R.string.downloading_x_of_y_bytesize)));
							int progress = TimeFormatter.toProgress(bytesRead);
							int total = TimeFormatter.toProgress(bytesSize);
							if (null == downloadProgress)
							{
								downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
							}
							if (null != downloadProgress)
							{
								downloadProgress.setMax(total);
								downloadProgress.setProgress(progress);
								boolean visible = (progress < total);
								downloadProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
							}
						}
						else
						{
							setStatusText(TimeFormatter.formatProgress(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
						}
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (null != uri && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						// A cancelled or failed download also hides the progress bar and
						// recomputes the download items.
						showCacheStatus(CacheItem.CacheState.CANCELLED);
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (null != uri && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
						if (null != errorMessage && errorMessage.length() > 0)
						{
							setStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showCacheStatus(CacheItem.CacheState.ERROR);
						}
						hideDownloadProgress();
						updateDownloadMenuItems();
					}
				}
			}
		}
	}
}
