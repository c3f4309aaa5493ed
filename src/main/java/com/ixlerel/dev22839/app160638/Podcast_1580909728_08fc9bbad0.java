/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads through two
 * bound services: AudioService plays tracks and AudioCacheService keeps track of downloaded files
 * and resume positions. onStart binds both services and registers four local broadcast receivers,
 * and onStop saves the playlist, unbinds and unregisters them, so the service fields are only
 * usable between those two calls. The playlist is built directly from resource arrays or, when it
 * is expandable, is loaded, expanded and saved as JSON by a playlist manager service that reports
 * back through PlaylistManagerReceiver. Toolbar, button and context-menu actions become service
 * intents, and CacheStatusTask reconciles each track's cache state with the files on disk and with
 * the player.
 */
package com.ixlerel.dev22839.app160638;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the player buttons and as the row-click and context-menu listener
 * that the PlaylistAdapter calls back into.
 */
public class Podcast_1580909728_08fc9bbad0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * A color of -1 is treated as no color, so the previous toolbarColor is kept in that case.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int swatchCount) {
		if (color != -1) {
			toolbarColor = color;
		}
	}
	/** Whether or not showing download options on the context menu */
	private static boolean showDownloadOptions = true;

	/**
	 * Extra keys read by SetRingtoneService; setAsRingtone fills all three when it starts that
	 * service.
	 */
	private static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE";
	/**
	 * Request codes 1 to 3 serve both as runtime-permission request codes and as selectors for
	 * which sound type setAsRingtone applies once permission arrives.
	 */
	private static final int RC_WRITE_STORAGE_RINGTONE = 1;
	private static final int RC_WRITE_STORAGE_NOTIFICATION_SOUND = 2;
	private static final int RC_WRITE_STORAGE_ALARM_SOUND = 3;
	/**
	 * Used only with startActivityForResult for the system write-settings screen, so
	 * onActivityResult can tell that round trip apart from the storage-permission codes.
	 */
	private static final int RC_WRITE_SETTINGS = 50;
	/**
	 * Managed dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Static helper shared by all instances; isParentReachable asks it whether the parent screen
	 * can be reached.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() { return "Podcast"; }
	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Podcast_1580909728_08fc9bbad0_activity_title); }

	/**
	 * Last text written to the track title view; onSaveInstanceState stores it and onCreate writes
	 * it back after recreation.
	 */
	private String statusText;
	/**
	 * -1 means not yet resolved; onCreate fills it from AppBranding, and the share fallbacks pass
	 * it to AppBranding.getAppName.
	 */
	int themeColor = -1;
	/**
	 * Together with pendingPosition, carries one ringtone request across the permission dialogs
	 * and the settings screen; -1 in both means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingPosition = -1;

	@Override
	protected boolean isDetailActivity() { return false; }
	@Override
	protected boolean isToolbarEnabled() { return true; }
	@Override
	protected void onUserLeaveHint() {}

	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	private Toast toast = null;
	private int windowFlags = 0xdfffffff;
	private int savedWindowFlags = 0xdfffffff;
	/**
	 * serviceBinding is set as soon as bindService is issued and serviceBound once the connection
	 * arrives; onStart checks both to avoid a second bind, and onStop unbinds if either is set.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean cacheBound;
	private boolean cacheBinding;
	/**
	 * These three flags gate the ringtone, notification-sound and alarm-sound actions in
	 * onContextItemSelected.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean shareEnabled = true;
	private boolean showShareItem = true;
	/**
	 * Flipped on every blinker tick so the time text alternates between visible and invisible.
	 */
	private boolean blinkVisible = false;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private AudioService audioService;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	private AudioCacheService audioCacheService;
	private LocalBroadcastManager broadcastManager;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private Playlist playlist;
	private CacheSource cacheSource;
	/**
	 * Created on the thread that builds the activity, so runnables posted from background task
	 * callbacks run on that thread and can touch views and dialogs.
	 */
	private final Handler handler = new Handler();

	private int toolbarColor;

	/**
	 * At most one cache task is kept; every place that starts a new one cancels the previous one
	 * first.
	 */
	private Podcast_1580909728_08fc9bbad0.CacheStatusTask cacheTask;

	/**
	 * The trackInfo fields feed the track info dialog in onPrepareDialog and are stored in the
	 * instance state, so the dialog can be refilled after the activity is recreated.
	 */
	View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details are being fetched; it is set before DIALOG_GETTING_TRACK_INFO is
	 * shown, because onPrepareDialog reads it to start the fetch, and it is cleared when the
	 * result arrives or the fetch is cancelled.
	 */
	AudioItem pendingItem;
	/**
	 * Kept so that cancelling the progress dialog or destroying the activity can cancel the
	 * running info task.
	 */
	LoadTask currentTask;
	/**
	 * Written by the stream info error callback and read by isNewTrackInfo, hence volatile; it
	 * holds the stream url from the last error report with code -3 or -1.
	 */
	volatile String pendingHtml;
	/**
	 * True when the track arrays call for expansion by the playlist manager; it selects the
	 * load/expand path in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayPending;
	/**
	 * Set true when a non-configuration instance is retained and reset in onPause.
	 */
	private boolean retainedInstance;
	/**
	 * Null until the options menu is built or when the refresh entry was removed;
	 * showRefreshAction then records the request in startProgressPending instead.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a refresh-progress request made before the menu existed; onCreateOptionsMenu acts
	 * on it, and it survives recreation through the instance state.
	 */
	private boolean startProgressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh entry; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is meant to be visible; its buttons and cancel listener
	 * reset it.
	 */
	boolean showingTrackInfo;

	/**
	 * Called once AudioService is bound; reconciles the activity's playlist with the one the
	 * service already holds and then applies any pending autoplay request.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;

			if (playlist != null && audioService != null) {
				Playlist p = audioService.getPlaylist();

				// An empty service playlist is replaced; a matching one is adopted
				if (p == null || p.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
				} else {
					if (playlist.isSamePlaylist(p)) {
						// Adopting the service's object means the list, the service and the
						// playlist manager share one current index and playback state; the adapter
						// is pointed at it so rows reflect that state.
						playlist = p;
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(p);
						}
					}
				}

				// Restarted here because CacheStatusTask takes its fuller branch, which also syncs
				// play/pause states, only when audioService is set.
				if (cacheTask != null) { cacheTask.cancel(true); }
				cacheTask = new CacheStatusTask();
				if (cacheTask != null) { cacheTask.execute(); }
				// autoPlayTrack comes from the launch intent and is consumed once: it is reset to
				// -1 whether or not playback starts.
				if (autoPlayTrack >= 0) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// Playback starts only when the service is stopped or paused on another
					// playlist, so a track already playing or paused from this playlist is not
					// restarted.
					if (audioService.isStopped() ||
							(audioService.isPaused() && !playingThisPlaylist)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else {
					if (autoPlayPending) {
						playTrack(0);
						autoPlayPending = false;
					}
				}
			}

			// Rebuilds the menu so onPrepareOptionsMenu can re-evaluate the "go to current track"
			// entry now that the service is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	/**
	 * Called once AudioCacheService is bound; loads the cache data, passes the service to the
	 * adapter as its cache source and restarts the cache status check.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;

			// Switch to default cache file and load
			// cache items for this activity
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580909728_08fc9bbad0_cache.dat");

			// Caching on the audio service is switched on only when it is playing this same
			// playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setCachingEnabled(true);
			}

			// pass the cache service to the list adapter so that adapter
			// can check which tracks are in the cache
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource(audioCacheService);
			}

			// Restarted because a task started before binding found no cache service and returned
			// without changes.
			if (cacheTask != null) { cacheTask.cancel(true); }
			cacheTask = new CacheStatusTask();
			if (cacheTask != null) { cacheTask.execute(); }
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The adapter's cache source is cleared so rows stop querying the disconnected
			// service.
			cacheBound = false;
			cacheSource = null;

			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource((CacheSource) null);
			}
		}
	};

	/**
	 * Each tick flips blinkVisible after applying it, so the current-time text alternates between
	 * shown and hidden on successive ticks.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				// Blink time text
				if (blinkVisible) {
					timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service position and re-posts itself 1000 ms later only while the service is
	 * playing; it stops once playback pauses or stops, and also once onStop has set seekBar to
	 * null.
	 */
	private Runnable seekBarUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// -1 is treated as no position: the bar gets -1 and the time text shows 0:00
					// instead of a formatted value.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					// Keep updating once a second while playing
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Podcast_1580909728_08fc9bbad0.this.seekBarUpdater, 1000L);
					}
				}
			}
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		final int titleResid = R.string.Podcast_1580909728_08fc9bbad0_activity_title;

		setToolbarTitle(titleResid);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeColor == -1)
			themeColor = AppBranding.getThemeColor(this);

		// Local flag that is also true while a track info fetch was in progress, so a reload after
		// recreation uses a max age of 0 rather than one day.
		boolean showingTrackInfo1 = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo1 = showingTrackInfo;
			pendingHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pendingItem means the info fetch was interrupted; onPrepareDialog restarts
			// it when the managed progress dialog is restored.
			if (pendingItem != null)
				showingTrackInfo1 = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// AutoPlayTrack defaults to -1, which every later check treats as no autoplay request.
		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// When the manager is already loading or expanding, its result broadcast will deliver the
		// playlist, so no new request is made here.
		if (!Podcast_1580909728_08fc9bbad0_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast_1580909728_08fc9bbad0_track_types,
					R.array.Podcast_1580909728_08fc9bbad0_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 0;
				if (!showingTrackInfo && !showingTrackInfo1) {
					// AlarmManager.INTERVAL_DAY is 86,400,000 ms, so a saved playlist file up to
					// one day old is requested.
					maxAgeMillis = 1 * AlarmManager.INTERVAL_DAY;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// Load playlist
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Podcast_1580909728_08fc9bbad0/podcast_playlist_8";
				Playlist.PlaylistBuilder pbuilder = builder.addTracks(this,
								R.array.Podcast_1580909728_08fc9bbad0_track_files,
								R.array.Podcast_1580909728_08fc9bbad0_track_titles,
								R.array.Podcast_1580909728_08fc9bbad0_track_descriptions,
								R.array.Podcast_1580909728_08fc9bbad0_track_types);
				pbuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
				pbuilder.shuffleMode = currentShuffleMode();
				pbuilder.repeatMode = Playlist.RepeatMode.OFF;
				pbuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0_Episode";

				// refreshList creates the adapter on this first call and restores the saved scroll
				// position.
				playlist = pbuilder.build();
				refreshList();
			}
		} else {
			// After recreation these two flags were restored from the bundle, so they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1580909728_08fc9bbad0_track_types,
						R.array.Podcast_1580909728_08fc9bbad0_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion still running keeps the refresh progress visible, or marks it pending
			// until the menu exists.
			if (Podcast_1580909728_08fc9bbad0_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);

		// The display rotation at creation time is stored in the rotation field.
		WindowManager mWinMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = mWinMgr.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Lowercases the fixed type name, giving "podcast_event".
	 */
	private static String eventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * -1 means no autoplay request; see the checks in the connection callback and refreshList.
	 */
	private int autoPlayTrack = -1;
	private int rotation = -1;

	@Override
	public void onStart() {
		super.onStart();

		streamMode = PodcastPreferences.getPlayerType(this);

		// Attempt to run service when MainActivity is run the first time
		if (!serviceBound &&
				!serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound so that it keeps running after unbinding
		if (!cacheBound &&
				!cacheBinding) {
			cacheBinding = true;

			// The application context is used so the started cache service is not tied to this
			// activity, and BIND_IMPORTANT asks the system to raise the service to the client's
			// priority level.
			Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && audioCacheService != null) {
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580909728_08fc9bbad0_cache.dat");
		}

		// onStop unregisters each receiver and sets it to null, so this null check gives exactly
		// one registration per start/stop pair.
		if (audioCacheReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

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

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.onActivityRestart();

			PlaylistStatus status = Podcast_1580909728_08fc9bbad0_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylist(1 * AlarmManager.INTERVAL_DAY);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();
		retainedInstance = false;
	}

	@Override
	public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
    }

    @Override
    public void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding, to avoid starting a second save on top
		// of one in progress.
		if (playlistExpandable && !Podcast_1580909728_08fc9bbad0_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding while only binding is pending also cancels that pending connection, so both
		// flags are cleared together.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Clears the adapter's cache source before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCacheSource((CacheSource) null);
		}

		AudioCacheService.requestSave(this, audioCacheService);

		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}

		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping these views makes setTrackTitle and setCurrentTimeText look them up again, and
		// seekBarUpdater stops re-posting itself while seekBar is null.
		trackTitleView = null;
		seekBar = null;

		// Collapses the refresh progress and clears startProgressPending.
		hideRefreshAction();
	}

    @Override
    public void onDestroy() {
	    // Cancels the info task so its callback does not post dialogs for a destroyed activity.
	    if (currentTask != null) {
		    currentTask.cancel(true);
		    currentTask = null;
	    }

	    pendingItem = null;

	    audioService = null;

	    super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
		// Flags that the activity is being recreated for a configuration change; onPause clears
		// the flag again.
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

	    if (pendingItem != null) {
		    savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
	    }
        savedInstanceState.putString("LastBad7Html", pendingHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    if (showingTrackInfo && trackInfoView != null) {
		    View scrollView = trackInfoView.findViewById(R.id.scrollview);
		    if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
		    }
	    }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	// Asks the playlist manager to expand the playlist and save it afterwards
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast_1580909728_08fc9bbad0_PlaylistManager.class);

		Playlist.PlaylistBuilder pbuilder = new Playlist.PlaylistBuilder(this);
		pbuilder.id = "Podcast_1580909728_08fc9bbad0/podcast_playlist_8";
		pbuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
		pbuilder.shuffleMode = currentShuffleMode();
		pbuilder.repeatMode = Playlist.RepeatMode.OFF;
		pbuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0_Episode";

		Podcast_1580909728_08fc9bbad0_PlaylistManager.setCurrentPlaylist(pbuilder.build());

		// The manager receives resource ids rather than the arrays themselves, plus the JSON
		// filename and a flag asking it to save after expanding.
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580909728_08fc9bbad0_track_files);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580909728_08fc9bbad0_track_titles);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580909728_08fc9bbad0_track_descriptions);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580909728_08fc9bbad0_track_types);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909728_08fc9bbad0_playlist.json");
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		// The progress stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it in
		// PlaylistManagerReceiver.
		showRefreshAction();
	}

	/**
	 * The adapter is created on the first call and updated on later ones; then the scroll position
	 * is restored and any pending autoplay request is applied.
	 */
	private void refreshList() {
		if (recyclerView == null) return;

		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter =
					new PlaylistAdapter(this, this, this, playlist, audioCacheService,
								R.layout.podcast_list_row_podcast_1580909728_08fc9bbad0);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCacheSource(audioCacheService);
				}
			}
		}

		// Restores the row saved by saveListPosition, defaulting to row 0.
		restoreListPosition();

		// Autoplay starts a track only when the service is stopped, or is paused on another
		// playlist. A requested track index is consumed either way.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (autoPlayPending) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() ||
							(audioService.isPaused() && !playingThisPlaylist)) {
						playTrack(0);
					}
				} else return;
			}
			autoPlayPending = false;
		}
	}

	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}

		Intent intent = new Intent(this, Podcast_1580909728_08fc9bbad0_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		// The episode activity gets the playlist through the manager's static holder, while only
		// the index travels in the intent.
		Podcast_1580909728_08fc9bbad0_PlaylistManager.setCurrentPlaylist(playlist);
		AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
	}

	/**
	 * Moves the playlist cursor, then starts the service's play action for that index; nothing
	 * reaches the service unless the adapter returns an item for the index and the service is
	 * bound.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(trackIndex);
		}

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);

			// Resume from the position stored in the cache entry, if any
			if (audioCacheService != null) {
				// A stored progress of 0 or more is passed as the seek position, so for example 0
				// explicitly restarts from the beginning and 90000 resumes 90 seconds in; negative
				// values add no seek extra.
				int startAt = audioCacheService.getProgress(item.uri);
				if (startAt >= 0) {
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", startAt);
				}
			}

			startService(intent);

			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;

			// If the connection is not up yet, the play intent is also used to bind; the
			// connection callback then syncs the playlist.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Sets the repeat mode on the AudioService and on the current playlist.
	 *
	 * @param mode the repeat mode
	 * @param message Optional toast displayed after the repeat mode has been switched
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// A single Toast is reused, so quick repeated taps replace the text instead of
				// queueing several toasts.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Yields SEQUENTIAL; this is the shuffle mode given to the playlists built, expanded and
	 * received from the manager.
	 */
	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode current = Playlist.ShuffleMode.SEQUENTIAL;

		if (current == null) {
			if (playlist != null) {
				current = playlist.shuffleMode;
			} else {
				if (audioService != null) {
					current = audioService.getShuffleMode();
				} else {
					current = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}

		return current;
	}

	/**
	 * getPreferences uses a preferences file private to this activity, so listIndex does not clash
	 * with other screens.
	 */
	private void restoreListPosition() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		if (preferences != null) {
			int firstVisibleItem = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(firstVisibleItem);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			// findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, such
			// as with an empty list; 0 is stored instead.
			if (firstVisibleItem == -1) firstVisibleItem = 0;
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();

				if (editor != null) {
					editor.putInt("listIndex", firstVisibleItem);
					if (playlist != null) {
						// Also records the playback state name and current track index alongside
						// the scroll position.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareItem) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (mi != null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				mi.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Starts the refresh progress that was requested before the menu existed.
			if (startProgressPending) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Delegates to the base activity's three-argument variant with the same inflater.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);

		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();

				menuItem.setVisible(playingThisPlaylist && index != -1);
			} else {
				menuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Opens the episode screen at the playing index, or shows no_current_track when this
		// playlist is not the one playing.
		case R.id.goto_current_track: {
			if (playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (playingThisPlaylist && index != -1) {
					Intent intent = new Intent(this, Podcast_1580909728_08fc9bbad0_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					Podcast_1580909728_08fc9bbad0_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
		} break;
		case R.id.preferences: {
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			handled = true;
		} break;
		case R.id.refresh: {
			// The scroll position is saved first so refreshList can restore it after the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			eventName();
			getActivityTitleForAnalytics();
			handled = true;
		} break;
		case R.id.shuffle_mode_on:
		case R.id.shuffle_mode_off: {
			Playlist.ShuffleMode shuffleMode = item.getItemId() == R.id.shuffle_mode_on ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;
			handled = false;
		} break;
		case R.id.repeat_mode_all:
		case R.id.repeat_mode_single:
		case R.id.repeat_mode_off: {
			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
			if (item.getItemId() == R.id.repeat_mode_all) {
				repeatMode = Playlist.RepeatMode.ALL_TRACKS;
			} else if (item.getItemId() == R.id.repeat_mode_single) {
				repeatMode = Playlist.RepeatMode.ONE_TRACK;
			}
			// Without a playlist, handled stays false and the base class receives the item.
			if (playlist != null) {
				setRepeatMode(repeatMode, null);
				handled = true;
			}
		} break;
		case R.id.share: {
			String message = "";

			// Builds the message from the service's now-playing text unless it equals the no_track
			// placeholder, then appends the item uri: text "Ep 3" with uri "u3" gives the
			// listening_to string for "Ep 3" followed by " u3".
			if (audioService != null && audioService.isActive()) {
				String trackName = audioService.getNowPlayingText();
				if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
					message = getString(R.string.listening_to, trackName);
				}
				AudioItem item2 = audioService.getCurrentItem();
				if (item2 != null) {
					if (message.length() > 0) {
						message += " ";
					}
					message += item2.uri;
				}
			} else {
				// When the service is inactive, the playlist's current item is described by
				// buildShareText instead.
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					message = buildShareText(playlist.getCurrentItem());
				}
			}

			// If nothing could be built, the app name is shared in the listening_to text.
			if (message.length() == 0) {
				message = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(shareIntent);
			handled = true;
		} break;
		case R.id.stop: {
			// The stop action is sent to whichever class the bound service reports, through
			// startService.
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
		} break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when both services' views agree: bound audio service, a playlist here, and
	 * isSamePlaylist matching the service's playlist.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem item = playlist.getItem(position);

		if (item != null) {
			menu.setHeaderTitle(item.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Without a bound cache service only the share entry can be added.
		if (audioCacheService != null) {

			// playable means this row is the current track of the playlist the service holds.
			boolean playable = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position);

			// Remote tracks that are not local files and have no cache entry get download and
			// stream options; all other tracks get play controls and, if cached, delete.
			if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.hasEntry(item.uri)) {
				if (showDownloadOptions) {
					CacheItem.CacheState state = audioCacheService.getStatus(item.uri);
					// Downloading is offered only when the track is not already queued,
					// downloading, downloaded or playing; "download and play" is also hidden while
					// it streams.
					boolean downloadable = state != CacheItem.CacheState.QUEUED
							&& state != CacheItem.CacheState.DOWNLOADING
							&& state != CacheItem.CacheState.DOWNLOADED
							&& state != CacheItem.CacheState.PLAYING;
					if (downloadable) {
						if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
							menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(12, position, 0, R.string.audio_context_menu_download);
					}
				}

				boolean downloading = audioCacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING;
				if (downloading) {
					menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
				}

				CacheItem.CacheState streamState = audioCacheService.getStatus(item.uri);
				boolean streamable = streamState != CacheItem.CacheState.STREAMING
						&& streamState != CacheItem.CacheState.DOWNLOADING
						&& streamState != CacheItem.CacheState.DOWNLOADED
						&& streamState != CacheItem.CacheState.PLAYING;
				if (streamable) {
					menu.add(14, position, 0, R.string.audio_context_menu_stream);
				}

				if (playable && audioService.isPlaying()) {
					menu.add(16, position, 0, R.string.audio_context_menu_pause);
				}

				// For the active track, stop is offered while playing or paused, and rewind only
				// once the position is past 0; for other tracks rewind appears when a stored
				// resume point exists, for example 30000 ms.
				if (playable && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(17, position, 0, R.string.audio_context_menu_stop);
					boolean rewindable = audioService != null && audioService.getPosition() > 0;
					if (rewindable) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean seekable = audioCacheService.getProgress(item.uri) > 0;
					if (seekable) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				}
			} else {
				AudioService.PlaybackState state = playlist.playbackState;
				// Play is offered unless this row is the active track and the playlist state is
				// Playing.
				if (!playable || state != AudioService.PlaybackState.Playing) {
					menu.add(15, position, 0, R.string.audio_context_menu_play);
				}
				if (playable) {
					if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					}
					if (state != AudioService.PlaybackState.Stopped) {
						menu.add(17, position, 0, R.string.audio_context_menu_stop);
					}
					boolean rewindable = audioService != null && audioService.getPosition() > 0;
					if (rewindable) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean seekable = audioCacheService.getProgress(item.uri) > 0;
					if (seekable) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				// Delete appears only for tracks that have a cache entry.
				if (item != null && audioCacheService.hasEntry(item.uri)) {
					menu.add(19, position, 0, R.string.audio_context_menu_delete);
				}
			}
		}

		if (shareEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int songIndex = item.getItemId();
		if (songIndex == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
		case 6: {
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(songIndex);

				if (item2 != null) {
					// pendingItem must be set before showDialog, since onPrepareDialog reads it to
					// choose and start the info fetch.
					pendingItem = item2;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
		} break;
		case 14: {
			playTrack(songIndex);
			eventName();
			getActivityTitleForAnalytics();
		} break;
		case 15: {
			playTrack(songIndex);
			eventName();
			getActivityTitleForAnalytics();
		} break;
		case 1: {
			// When WRITE_SETTINGS is already allowed the flow goes straight to the storage
			// permission; otherwise the settings screen comes first and onActivityResult resumes
			// the request.
			if (canSetRingtone) {
				if (canWriteSettings()) {
					requestStoragePermission(RC_WRITE_STORAGE_RINGTONE, songIndex);
				} else {
					requestWriteSettingsPermission(RC_WRITE_STORAGE_RINGTONE, songIndex);
				}
			}
		} break;
		case 2: {
			if (canSetNotificationSound) {
				if (canWriteSettings()) {
					requestStoragePermission(RC_WRITE_STORAGE_NOTIFICATION_SOUND, songIndex);
				} else {
					requestWriteSettingsPermission(RC_WRITE_STORAGE_NOTIFICATION_SOUND, songIndex);
				}
			}
		} break;
		case 3: {
			if (canSetAlarmSound) {
				if (canWriteSettings()) {
					requestStoragePermission(RC_WRITE_STORAGE_ALARM_SOUND, songIndex);
				} else {
					requestWriteSettingsPermission(RC_WRITE_STORAGE_ALARM_SOUND, songIndex);
				}
			}
		} break;
		case 4: {
			if (shareEnabled) {
				Intent intent = null;

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(songIndex);

					if (item2 != null) {
						String message = buildShareText(item2);

						if (message.length() == 0) {
							message = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
						}

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, message);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		} break;
		// Pause is sent only when the chosen row is the current track of the playlist the service
		// is playing.
		case 16: {
			boolean active = audioService != null;
			if (active) {
				active = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				if (active && !playlist.isCurrentIndex(songIndex)) {
					active = false;
				}
			}
			if (active) {
				audioService.playerType = 2;
				audioService.setCachingEnabled(true);

				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} break;
		case 17: {
			boolean active = audioService != null;
			if (active) {
				active = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				if (active && !playlist.isCurrentIndex(songIndex)) {
					active = false;
				}
			}
			if (active) {
				audioService.playerType = 2;
				audioService.setCachingEnabled(true);

				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} break;
		// For the active track, the player seeks to 0 and the stored progress is cleared; for any
		// other track only the stored progress is reset, and the list is redrawn when something
		// changed.
		case 18: {
			if (audioService != null && playlist != null) {
				boolean changed = false;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(songIndex)) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(songIndex), 0);
					}
					changed = true;
				} else {
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(songIndex), 0);
						changed = true;
					}
				}
				if (changed) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		} break;
		// Only remote tracks that are not live streams can be downloaded; the play pending intent
		// is handed to the cache service to play the track once the download is done.
		case 11: {
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(songIndex);

				if (item2 != null &&
						item2.isRemote() &&
						!item2.type.isLiveStream()) {

					// A fresh request code per call keeps PendingIntents distinct, because with
					// flags 0 a matching PendingIntent that differs only in extras would be reused
					// with its old extras.
					int requestCode = RequestCodes.next();
					PendingIntent pendingIntent =
							buildPlayPendingIntent(
									this,
									playlist,
									songIndex,
									item2.title,
									requestCode);
					if (pendingIntent != null) {
						if (audioCacheService != null) {
							audioCacheService.enqueueDownload(item2.uri, false, true, pendingIntent);
						} else {
							Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item2.uri);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}

						eventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this,
								R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} break;
		case 12: {
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(songIndex);

				if (item2 != null &&
						item2.isRemote() &&
						!item2.type.isLiveStream()) {
					// A plain download; the false argument is the same value that the fallback
					// intent sends as AUTOPLAY.
					if (audioCacheService != null) {
						audioCacheService.downloadFile(item2.uri, false);
					} else {
						Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item2.uri);
						intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
		} break;
		case 13: {
			if (playlist != null && audioCacheService != null) {
				AudioItem item2 = playlist.getItem(songIndex);
				if (item2 != null) {
					audioCacheService.cancelDownload(item2.uri);
				}
			}
		} break;
		case 19: {
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(songIndex);

				if (item2 != null) {
					// Deletes directly through the bound service, or through a DELETE intent when
					// it is not bound; the DELETED broadcast then triggers a toast in
					// AudioCacheServiceReceiver.
					if (audioCacheService != null) {
						audioCacheService.deleteCachedFile(item2.uri);
					} else {
						Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item2.uri);
						startService(intent);
					}
				}
			}
		} break;
		default: {
			return super.onContextItemSelected(item);
		}
		}

		// Every handled group returns true, even when the action found nothing to do.
		return true;
	}

	/**
	 * Wraps the play intent for use as a download-completion action; flags 0 means an existing
	 * PendingIntent with the same request code and intent is returned instead of a new one.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist,
	                                            int index, String title,
	                                            int requestCode) {
		return PendingIntent.getService(
				context,
				requestCode,
				buildPlayIntent(context, playlist, index, title),
				0);
	}

	/**
	 * Builds an AudioService PLAY intent carrying the track index, player type, playlist id,
	 * manager action prefix and optional title, plus a PendingIntent that starts the manager's
	 * load of the saved playlist JSON.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist,
	                                      int index, String title) {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1580909728_08fc9bbad0_PlaylistManager.getActionPrefix());
		// An empty or null title adds no TITLE extra.
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
		}

		Intent loadPlaylistIntent = Podcast_1580909728_08fc9bbad0_PlaylistManager.createLoadIntent(context,
				"Podcast_1580909728_08fc9bbad0_playlist.json");
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(
						context,
						RequestCodes.next(),
						loadPlaylistIntent, 0));

		return intent;
	}

	/**
	 * Records the request first because the result arrives later in onRequestPermissionsResult,
	 * which reads pendingPosition; when permission is already granted the sound is set immediately
	 * and the pending values are cleared.
	 */
	private void requestStoragePermission(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// When the system asks for a rationale, a confirm dialog explains the request first;
			// declining or cancelling it clears the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
											Podcast_1580909728_08fc9bbad0.this,
											new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
											pendingRequestCode);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									pendingRequestCode = -1;
									pendingPosition = -1;
									break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingPosition = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		} else {
			// Maps the request code to its RingtoneManager type; unknown codes do nothing.
			switch (requestCode) {
			case RC_WRITE_STORAGE_RINGTONE: {
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			} break;
			case RC_WRITE_STORAGE_NOTIFICATION_SOUND: {
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			} break;
			case RC_WRITE_STORAGE_ALARM_SOUND: {
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
			} break;
			default: break;
			}
			pendingRequestCode = -1;
			pendingPosition = -1;
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by the which argument.
	 */
	private void showConfirmDialog(String message,
	                               DialogInterface.OnClickListener onClickListener,
	                               DialogInterface.OnCancelListener onCancelListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(onCancelListener);
		android.support.v7.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Callback method for result of permission request
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case RC_WRITE_STORAGE_RINGTONE: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
			}
		} break;
		case RC_WRITE_STORAGE_NOTIFICATION_SOUND: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
			}
		} break;
		case RC_WRITE_STORAGE_ALARM_SOUND: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
			}
		} break;
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	/**
	 * Stores the pending request, then offers the system write-settings screen for this package;
	 * onActivityResult picks up the result.
	 */
	private void requestWriteSettingsPermission(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
							startActivityForResult(intent, RC_WRITE_SETTINGS);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingPosition = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingPosition = -1;
					}
				});
	}

	/**
	 * Before API 23 no runtime check exists, so writing settings counts as allowed.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Runs from the stream info listener and posts the dialog work to the handler, so the progress
	 * dialog is removed and the info dialog is shown on the handler's thread.
	 */
	private void onTrackInfoLoaded(final AudioItem item, final StreamInfo info) {
		currentTask = null;

		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					if (info != null && info != StreamInfo.empty()) {
						String eol = System.getProperty("line.separator");

						// The stream's current song follows the item title after two line
						// separators, e.g. "Radio", a blank line, then "Song A".
						if (info.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + eol + eol + info.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}

						// Builds the stream statistics block: an online/offline line chosen by
						// whether status is nonzero, then listener, peak, max listener and bitrate
						// lines.
						String text3 = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						text3 += eol + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
						text3 += eol + getString(R.string.metadata_peak_listeners, info.peakListeners);
						text3 += eol + getString(R.string.metadata_max_listeners, info.maxListeners);
						text3 += eol + getString(R.string.metadata_bitrate, info.bitrate);

						trackInfoShoutcast = text3;
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}

					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);

					isNewTrackInfo(item.uri);
				}
			});
		}
	}

	/**
	 * Returns false for a null uri; otherwise true unless the uri equals the url recorded in
	 * pendingHtml, e.g. pendingHtml "u1" and uri "u1" gives false.
	 */
	private boolean isNewTrackInfo(String then) {
		return then == null ? false : !then.equals(pendingHtml);
	}

	// Code related to getting and displaying track info
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_TRACK_INFO: {
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			return new android.support.v7.app.AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				}).
				setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();
		}
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog cancels the fetch and drops pendingItem, so it is not
			// restarted after recreation.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (currentTask != null) {
						currentTask.cancel(true);
						currentTask = null;
						pendingItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});

			return progressDialog;
		}
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO: {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null)
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// A missing or empty title shows the track_has_no_title text instead of a
						// blank line.
						titleText.setText(getString(R.string.track_has_no_title));
					}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);;
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);;
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);;
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);;
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);;
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);;
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);;
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);;
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);;
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);;
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);;
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);;
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after layout; scrolling before the text
						// is laid out would not reach the saved offset.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} break;
		// Starts the fetch for pendingItem: live streams use StreamInfoTask, assets use
		// AssetLoadTask on the asset's file descriptor, and other items use RemoteInfoTask; each
		// result is posted back to dismiss this dialog and show the info dialog.
		case DIALOG_GETTING_TRACK_INFO: {
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					if (isNewTrackInfo(item.uri)) {
						pendingItem = item;

						StreamInfoTask.ListListener listener = new StreamInfoTask.ListListener() {
							@Override
							public void onStreamInfo(StreamInfo info) {
								onTrackInfoLoaded(item, info);
							}

							@Override
							public void onError(String url, int code) {
								// Recording the url for codes -3 and -1 makes isNewTrackInfo
								// return false for that stream, so the next request shows only the
								// item's own title and description without fetching.
								if (code == -3 || code == -1)
									pendingHtml = url;
							}
						};
						StreamInfoTask task = new StreamInfoTask(listener);
						currentTask = task;
						task.execute(item.uri);
					} else {
						// For a stream url already recorded by the error callback, the dialog is
						// filled from StreamInfo.empty() right away.
						onTrackInfoLoaded(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					// On success the title, album, artist and year come from the file's tags; with
					// null info they fall back to the item title and empty strings.
					TrackInfoCallback trackInfoCallback = new TrackInfoCallback() {
						@Override
						public void onTrackInfo(final TrackInfo info) {
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										if (info != null) {
											trackInfoTitle = info.title;
											trackInfoAlbum = info.album;
											trackInfoArtist = info.artist;
											trackInfoYear = info.year;
										} else {
											trackInfoTitle = item.title;
											trackInfoAlbum = "";
											trackInfoArtist = "";
											trackInfoYear = "";
										}
										trackInfoShoutcast = "";
										trackInfoDescription = item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					};

					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(trackInfoCallback);
						currentTask = task;
						try {
							String filename = item.uri;
							String folder = playlist.folder;
								// Asset paths are relative to the playlist folder: folder "audio"
								// and uri "a.mp3" give "audio/a.mp3", while a null or empty folder
								// leaves the uri unchanged.
								if (folder != null && !"".equals(folder))
									filename = folder + "/" + filename;
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										Toast.makeText(Podcast_1580909728_08fc9bbad0.this, R.string.error_could_not_get_selected_item,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(trackInfoCallback);
						currentTask = task;
						task.execute(item.uri);
					}
				}
			} else {
				// With nothing pending, such as after a restore without a saved item, only an
				// error toast is shown.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Podcast_1580909728_08fc9bbad0.this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		} break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingPosition != -1) {
					requestStoragePermission(pendingRequestCode, pendingPosition);
				}
			} else {
				pendingRequestCode = -1;
				pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts as a phone when there is no TelephonyManager or its phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order for mounted external storage, a playlist, a valid index, a non-live item
	 * and, for TYPE_RINGTONE only, a phone; then SetRingtoneService receives the item, the
	 * playlist folder and the type.
	 */
	private void setAsRingtone(int index, int modeFlags) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(modeFlags)), Toast.LENGTH_LONG).show();
					} else {
						if (isPhone() || modeFlags != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra(EXTRA_AUDIO_ITEM, item);
							intent.putExtra(EXTRA_AUDIO_FOLDER, playlist.folder);
							intent.putExtra(EXTRA_RINGTONE_TYPE, modeFlags);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(modeFlags)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the label used in the error toasts; any type other than the three RingtoneManager
	 * constants throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int modeFlags) {
		switch (modeFlags) {
		case RingtoneManager.TYPE_ALARM: {
			return getString(R.string.alarm_sound);
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			return getString(R.string.notification_sound);
		}
		case RingtoneManager.TYPE_RINGTONE: {
			return getString(R.string.ringtone);
		}
		}

		throw new IllegalArgumentException("Invalid type: " + modeFlags);
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Forms "title (album, artist, date) uri" from the non-empty parts, e.g. title "Ep 1", artist
	 * "Host", no album, no date gives "Ep 1 (Host) u1"; without a title it is the uri alone, and
	 * the result is wrapped in the listening_to string.
	 */
	private String buildShareText(AudioItem item) {
		String text = "";

		if (item != null) {
			String trackName = item.title;

			if (trackName != null && trackName.length() > 0) {

				String album = item.album;
				String artist = item.artist;
				String year = item.date;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					String trd = trackName + " (";

					if (hasAlbum) {
						trd += album;

						if (hasArtist) {
							trd += ", " + artist;
						}
						if (hasYear) {
							// The date text is parsed by DateParser and formatted as an
							// abbreviated date for the current locale.
							trd += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						if (hasArtist) {
							trd += artist;

							if (hasYear) {
								trd += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						} else {
							if (hasYear) {
								trd += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
					}

					trackName = trd + ")";
				}

				text = (trackName.length() > 0 ? trackName + " " : trackName) + item.uri;
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					text = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.prev: {
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} break;
		case R.id.play: {
			if (audioService != null) {
				// Hands this playlist to the service and plays its current index, or index 0 when
				// there is no playlist.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
				startService(intent);

				eventName();
				getActivityTitleForAnalytics();
			}
		} break;
		case R.id.pause: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} break;
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} break;
		case R.id.next: {
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} break;
		case R.id.indicator_shuffle: {
			Playlist.ShuffleMode shuffleMode = currentShuffleMode();

			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				String s = getString(R.string.audio_shuffle_is_on);
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				String s = getString(R.string.audio_shuffle_is_off);
			}
		} break;
		// Cycles OFF, then ONE_TRACK, then ALL_TRACKS and back to OFF, showing a toast for each
		// new mode; with no playlist it starts from OFF.
		case R.id.indicator_repeat: {
			Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

			switch (repeatMode) {
			case OFF: {
				repeatMode = Playlist.RepeatMode.ONE_TRACK;
				String status = getString(R.string.repeating_current_song);
				setRepeatMode(repeatMode, status);
			} break;
			case ONE_TRACK: {
				repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				String status = getString(R.string.repeating_all_songs);
				setRepeatMode(repeatMode, status);
			} break;
			case ALL_TRACKS: {
				repeatMode = Playlist.RepeatMode.OFF;
				String status = getString(R.string.repeat_is_off);
				setRepeatMode(repeatMode, status);
			} break;
			}
		} break;
		}
	}

	/**
	 * Expands the refresh item's action view to show progress; if the menu is not built yet, the
	 * request is kept in startProgressPending for onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressPending = false;
		} else {
			startProgressPending = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressPending = false;
	}

	/**
	 * Asks the manager to load the saved JSON no older than the given age; it answers with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.action.LOAD", null, this,
				Podcast_1580909728_08fc9bbad0_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909728_08fc9bbad0_playlist.json");
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.action.SAVE", null,
				this, Podcast_1580909728_08fc9bbad0_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909728_08fc9bbad0_playlist.json");
		// The playlist to save is handed over through the manager's static holder before the SAVE
		// intent starts.
		Podcast_1580909728_08fc9bbad0_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Hands the new playlist to the audio service, keeping the current track where possible
	private void synchronizePlaylists(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When isEqualTo reports the service's playlist as this activity's playlist, the
				// index recovery is skipped and only the playback state is copied below.
				if (!servicePlaylist.isEqualTo((Object) playlist)) {
					// A service playing a different playlist is left alone: the method returns
					// before touching it.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// If the service's index no longer points at the item it is playing, the item
					// is looked up in the new list by equality and then by uri; e.g. old index 3,
					// the item found at 5, so the new playlist's index becomes 5.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}
					// A lookup that found nothing gives -1, which is invalid, so the new
					// playlist's own index is kept.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state so rows show play/pause
				// correctly.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Looks the view up lazily, because onStop does not keep it and the layout might not contain
	 * it.
	 */
	private void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Broadcasts are ignored unless the service is playing this playlist; state changes redraw the
	 * list, position changes move the seek bar and time text, and errors replace the track title
	 * text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean playingThis = isPlayingThisPlaylist();
			if (!playingThis) return;

			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						int val = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
						seekBar.setProgress(val);
						if (timeCurrentView == null) {
							timeCurrentView = (TextView) findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText(TimeFormatter.formatMillis(val));
						}
					}
				} else {
					if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					} else {
						if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
						} else {
							if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
								String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");

								if (message != null) {
									setTrackTitle(message);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the text in statusText as well, so it is restored after recreation.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else {
				if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action)) {

				}
			}
		}
	}

	/**
	 * Applies the manager's results: a loaded or expanded playlist replaces the current one,
	 * NOT_LOADED falls back to expansion, and an expansion error hides the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: true when the service has no playlist
				// or holds this one, so the new object is handed to it afterwards.
				boolean wasPlaying =
						audioService != null &&
						(audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSamePlaylist(playlist));

				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist p = Podcast_1580909728_08fc9bbad0_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					// The manager's playlist gets repeat OFF and the shuffle mode from
					// currentShuffleMode before it is synced with the service and shown.
					playlist = p;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					synchronizePlaylists(playlist);
					refreshList();

					// A freshly loaded playlist is saved again through the manager.
					savePlaylist();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			} else {
				if ("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
					// With no usable saved playlist, a full expansion is started, which also shows
					// the refresh progress.
					expandPlaylist();
				} else {
					if ("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
						boolean wasPlaying =
								audioService != null &&
								(audioService.getPlaylist() == null ||
										audioService.getPlaylist().isSamePlaylist(playlist));

						final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
						final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
						Playlist p = Podcast_1580909728_08fc9bbad0_PlaylistManager.getCurrentPlaylist();
						if (p != null) {
							playlist = p;
							playlist.repeatMode = repeatMode;
							playlist.shuffleMode = shuffleMode;
							synchronizePlaylists(playlist);
							refreshList();

							if (wasPlaying) {
								audioService.setPlaylist(playlist);
								audioService.playerType = 2;
							}

							supportInvalidateOptionsMenu();
						}
						// Hidden even when the manager returned no playlist, so the progress does
						// not stay up.
						hideRefreshAction();
					} else {
						if ("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
						} else {
							if ("com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0.PlaylistManager.broadcast.ERROR".equals(action)) {
								String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
								if (status != null) {
									// Enum.valueOf throws IllegalArgumentException if the status
									// string names no PlaylistStatus constant.
									PlaylistStatus state = PlaylistStatus.valueOf(status);
									switch (state) {
									case ERROR_SAVING: {
									} break;
									case ERROR_LOADING: {
									} break;
									case ERROR_EXPANDING: {
										hideRefreshAction();
									} break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Status changes redraw the rows, deletions of a track in this playlist show a toast, a reload
	 * of either cache file restarts the cache task, and errors with text are shown as toasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) ||
						"com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
					String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
					if (uri != null && uri.length() > 0) {
						if (playlist != null) {
							playlist.indexOfUri(uri);
						}
					}
				} else {
					if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
						final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
						if (uri != null && uri.length() > 0) {
							if (playlist != null) {
								int pos = playlist.indexOfUri(uri);
								if (pos != -1) {
									Toast.makeText(Podcast_1580909728_08fc9bbad0.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
							String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");

							if (filename != null) {
								// Only the two cache files this activity uses trigger a recheck;
								// loads of other files are ignored.
								if (filename.equals("audio_cache.dat") ||
										filename.equals("Podcast_1580909728_08fc9bbad0_cache.dat")) {

									if (cacheTask != null) { cacheTask.cancel(true); }
									cacheTask = new CacheStatusTask();
									if (cacheTask != null) { cacheTask.execute(); }

									RecyclerView.Adapter adapter = recyclerView.getAdapter();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						} else {
							if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
							} else {
								if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
									String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");

									if (message != null && message.length() > 0) {
										Toast.makeText(Podcast_1580909728_08fc9bbad0.this, message, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * False for a missing service or an empty or null entry name; otherwise checks whether the
	 * file at the service's path for that name exists.
	 */
	private static boolean isFileCached(AudioCacheService service, String entryUri) {
		boolean cacheExists = service != null && entryUri != null && entryUri.length() > 0;
		if (cacheExists) {
			cacheExists = new File(service.getFilePath(entryUri)).exists();
		}
		return cacheExists;
	}

	/** Brings the cache states of the playlist's tracks up to date */
	final class CacheStatusTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] lists) {
			boolean changed = false;
			// Copied into a local so that onStop nulling the field does not affect a run already
			// under way.
			final AudioCacheService cacheService = audioCacheService;

			if (playlist != null && cacheService != null) {
				boolean storageAvailable = NetworkState.isExternalStorageAvailable();
				boolean downloadAllowed = NetworkState.isDownloadAllowed();

				// With a bound audio service, play and stream states are reconciled too; without
				// one, only the downloaded flags are checked against the files.
				if (audioService != null) {
					boolean currentPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					// When another playlist is playing, the placeholder from AudioItem.empty()
					// stands in for the current item, and the current flag is acted on only
					// together with currentPlaying.
					AudioItem currentItem = currentPlaying ? audioService.getCurrentItem() : AudioItem.empty();
					int n = playlist.size();

					// The loop checks isCancelled on each item, so cancel(true) from onStop or a
					// restart ends it early.
					for (int i = 0; i < n && !isCancelled(); i++) {
						AudioItem item = (AudioItem) playlist.getItem(i);

						if (item != null) {
							String url = item.uri;
							boolean current = item.isSameAs(currentItem);

							if (cacheService.isCached(url)) {
								CacheItem cache = cacheService.getItem(url);

								// A track flagged as downloaded loses the flag when its file is
								// missing or storage is unavailable; a track in DOWNLOADED state
								// without the flag gains it if the file exists, or is reset to
								// NONE otherwise.
								if (cache.downloaded) {
									boolean cacheExists = storageAvailable && isFileCached(cacheService, cache.fileName);
									if (!cacheExists) {
										cacheService.setFlag(url, false);
										changed = true;
									}
								} else {
									if (cache.state == CacheItem.CacheState.DOWNLOADED) {
										boolean cacheExists = storageAvailable && isFileCached(cacheService, cache.fileName);
										if (cacheExists) {
											cacheService.setFlag(url, true);
										} else {
											cacheService.setStatus(url, CacheItem.CacheState.NONE);
										}
										changed = true;
									}
								}

								CacheItem.CacheState state = cache.state;
								// When downloads are allowed, queued downloadable non-stream
								// items start downloading.
								if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										cacheService.downloadFile(item.uri, false);
									}
								} else {
									// A track left in PLAYING or STREAMING state that is not the
									// service's current track of this playlist is set to STOPPED.
									if (state == CacheItem.CacheState.PLAYING ||
											state == CacheItem.CacheState.STREAMING) {
										if (!currentPlaying || !current) {
											cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
											changed = true;
										}
									}
								}
							}
							// The current track's status follows the audio service
							if (currentPlaying && current) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
									} else {
										cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								} else {
									if (audioService.isPaused()) {
										cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
										changed = true;
									}
								}
							}
						}
					}
				} else {
					int n = playlist.size();

					for (int i = 0; i < n && !isCancelled(); i++) {
						AudioItem item = (AudioItem) playlist.getItem(i);

						if (item != null) {
							String url = item.uri;
							boolean handled = false;

							if (cacheService.isCached(url)) {
								CacheItem cacheItem = cacheService.getItem(url);

								if (cacheItem.downloaded) {
									boolean cacheExists = storageAvailable && isFileCached(cacheService, cacheItem.fileName);
									if (!cacheExists) {
										cacheService.setFlag(url, false);
										handled = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										boolean cacheExists = storageAvailable && isFileCached(cacheService, cacheItem.fileName);
										if (cacheExists) {
											cacheService.setFlag(url, true);
										} else {
											cacheService.setStatus(url, CacheItem.CacheState.NONE);
										}
										handled = true;
									}
								}
							}

							if (handled) {
								changed = true;
							}
						}
					}
				}
			} else if (playlist != null) {
			}

			return changed;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// The list is redrawn only when something changed and the task was not cancelled
			// meanwhile.
			boolean changed = ((Boolean) result).booleanValue();

			if (!isCancelled() && changed) {
				if (recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
