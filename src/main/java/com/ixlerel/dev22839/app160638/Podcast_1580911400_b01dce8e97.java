package com.ixlerel.dev22839.app160638;

import android.Manifest;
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
import android.content.res.AssetFileDescriptor;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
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
 * Podcast list.
 */
public class Podcast_1580911400_b01dce8e97 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	//region Bundle keys
	protected static final String KEY_LIST_INDEX = "listIndex";

	/**
	 * Holds pendingItem while a track-info fetch is in progress; finding it on restore counts as
	 * track info existing, which keeps the playlist load age limit at 0 instead of one day.
	 */
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	/**
	 * Saves lastBadHtml, the last live-stream URI whose stream-info request reported code -3 or
	 * -1, so that stream still gets no new request after recreation.
	 */
	private static final String KEY_LAST_BAD_HTML = "LastBad7Html";

	/**
	 * Whether the track info dialog was open; it is restored into showingTrackInfo, which
	 * onPrepareDialog requires before it fills the dialog.
	 */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_DESC = "TrackInfoDescription";
	/**
	 * Scroll offset of the info dialog's ScrollView, read live in onSaveInstanceState and applied
	 * by a posted scrollTo in onPrepareDialog.
	 */
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	/**
	 * Saves refreshPending, which says the refresh progress should be shown as soon as the refresh
	 * menu item exists.
	 */
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	/**
	 * Saves needRefresh; onCreateOptionsMenu keeps the refresh item only while it is true.
	 */
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	//endregion

	//region Shared preferences keys
	private static final String PERSISTED_KEY_REPEAT_MODE = "REPEAT_MODE";
	//endregion

	//region Dialog ids
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Progress dialog id; onPrepareDialog for this id is what starts the info fetch for
	 * pendingItem, so showDialog with it must follow setting pendingItem.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	//endregion

	//region Other constants
	private static final String PERSISTED_KEY_PLAYER_STATE = "playerState";
	/**
	 * Written with the playback state by saveListPosition into this activity's preferences, next
	 * to the list index.
	 */
	private static final String PERSISTED_KEY_CURRENT_TRACK = "currentTrack";
	/**
	 * Request code for the write-settings screen; onActivityResult matches it to resume a pending
	 * sound command. It must not equal any context-menu group used as a permission code.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Group ids double as the commands in onContextItemSelected. 1 to 3 are also the permission
	 * request codes and the pending command for setting sounds, so they must stay distinct from
	 * each other and from REQUEST_WRITE_SETTINGS.
	 */
	private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
	/**
	 * 1, 2 and 3 are also passed to requestStoragePermission and requestWriteSettings and come
	 * back in onRequestPermissionsResult, where they choose the RingtoneManager type.
	 */
	private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	/**
	 * The remaining groups are only menu commands; each menu item added uses the track index as
	 * its item id, which onContextItemSelected reads back.
	 */
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_STREAM = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_REWIND = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE = 19;
	/**
	 * Handled in onContextItemSelected by setting pendingItem and showing the progress dialog.
	 */
	private static final int CONTEXT_MENU_GROUP_SHOW_INFO = 6;
	//endregion

	/**
	 * Flag for displaying download menu item and other download-related UI elements.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Helper for checking whether the parent activity can be reached.
	 */
	private static AndromoActivity.ActivityHelper playlistChecker = new AndromoActivity.ActivityHelper();

	@Override
	protected boolean isParentReachable() {
		// The result comes from the shared static helper, given this activity and the fixed key
		// string.
		return playlistChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Class names of possible parent activities, read from a resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580911400_b01dce8e97_activity_title);
	}

	@Override
	protected void setContentView() {
		// The layout must hold the ids looked up in this class: recycler, contentAdLayout,
		// track_title and time_current.
		setContentView(R.layout.audio_main);
	}

	//region Member variables
	private String statusText;

	/**
	 * Taken from the binder's weak reference in playerConnection and dropped in onDestroy; callers
	 * test it for null before use.
	 */
	private AudioService audioService;

	/**
	 * cacheBound is set when the cache connection arrives; cacheStarted is set as soon as
	 * startService and bindService are issued. onStart skips a new bind while either is true and
	 * onStop clears both.
	 */
	private boolean cacheBound;
	private boolean cacheStarted;
	/**
	 * Set by cacheConnection and nulled in onStop after the save request; while null, the context
	 * menu offers only Share and some commands fall back to intents sent to AudioCacheService.
	 */
	private AudioCacheService audioCacheService;

	/**
	 * Each receiver is null while unregistered; onStart creates and registers it only when null
	 * and onStop unregisters and nulls it, so none is registered twice.
	 */
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * At most one refresh walk is kept; startCacheStatusTask cancels the previous one and onStop
	 * cancels and clears it.
	 */
	private CacheStatusTask cacheStatusTask;

	/**
	 * Inflated in onCreateDialog for the track info dialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * -1 means not yet resolved; onCreate fills it from AppBranding, and it is later passed to
	 * AppBranding.getAppName for share text.
	 */
	int themeColor = -1;
	/**
	 * Reset to 0 each time new info is shown, so a fresh dialog opens at the top.
	 */
	int trackInfoScrollY;
	/**
	 * These strings fill the info dialog; a null or empty value hides that section with its
	 * heading and divider.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Track whose info is being fetched; set before showing the progress dialog and cleared when a
	 * result, an error or a cancel arrives.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task, kept so the progress dialog's cancel and onDestroy can cancel it.
	 */
	LoadTask pendingLoadTask;
	/**
	 * Compared by isStatusChanged and written from the stream-info task listener's onError, hence
	 * volatile.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource arrays call for loading or expanding through the playlist manager;
	 * gates loading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Play the first track once the playlist and the service are ready.
	 */
	private boolean autoPlayPending;

	/**
	 * Set while the activity is retaining its instance across a configuration change.
	 */
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Null until the options menu keeps a refresh item; showRefreshProgress needs it and otherwise
	 * sets refreshPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when progress was asked for before the menu item existed; onCreateOptionsMenu shows the
	 * progress then.
	 */
	private boolean refreshPending;
	private boolean needRefresh;
	/**
	 * True while the info dialog is open; OK and cancel on the dialog clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * May be replaced by the playlist manager's loaded or expanded list or by the service's own
	 * instance when it matches, so code must not keep an older reference.
	 */
	private Playlist playlist;
	private CacheSource cacheSource;

	/**
	 * Tested for null before every use; onStop nulls it.
	 */
	private SeekBar progressBar;

	/**
	 * Looked up lazily by setCurrentTimeText; the blink timer toggles its visibility.
	 */
	private TextView currentTimeView;
	/**
	 * Cleared in onStop and playTrack so that setTrackTitle looks the view up again.
	 */
	private TextView trackTitleView;

	private int toolbarSwatch;
	//endregion

	//region Private Member variables
	/**
	 * Pending permission code for use in file save request callback.
	 */
	private int pendingPermissionCode = -1;

	/**
	 * Pending track list position for use in file save request callback.
	 */
	private int pendingPosition = -1;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;

	/**
	 * One Toast reused by setRepeatMode, so quick repeated mode changes replace the text rather
	 * than queue new toasts.
	 */
	private Toast toast = null;

	private int fallbackSeek = -536870913;

	private int lastSeek = -536870913;

	/**
	 * serviceBinding is set before bindService and serviceBound in onServiceConnected; onStart
	 * binds only when both are false and onStop unbinds when either is true.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * While false, the matching context commands do nothing but report the item handled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Adds the Share item to every context menu with a valid index.
	 */
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item from the options menu.
	 */
	private boolean showShareAction = true;

	/**
	 * Flipped on each blink tick so the time text alternates between visible and invisible.
	 */
	private boolean titleBlinkVisible = false;

	/**
	 * Created with the activity on the main thread; task callbacks post dialog and toast work
	 * through it.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Current display rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Track index to play automatically, or -1 for none.
	 */
	private int autoPlayTrack = -1;
	//endregion

	private static String getEventName() {
		// Lower-cases the literal, so the result is podcast_event.
		return "Podcast".toLowerCase() + "_event";
	}

	//region Lifecycle

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before onStart, which registers all four receivers with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1580911400_b01dce8e97_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The -1 test resolves the color only once per instance.
		if (themeColor == -1) {
			themeColor = AppBranding.getThemeColor(this);
		}

		// Becomes true when the info dialog was open or a fetch was pending; it then keeps maxAge
		// at 0 instead of one day.
		boolean trackInfoExists = false;

		if (savedInstanceState != null) {
			trackInfoExists = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			showingTrackInfo = trackInfoExists;

			lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);

			// A fetch interrupted by recreation is resumed because the managed progress dialog is
			// prepared again with this item.
			pendingItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if (pendingItem != null) {
				trackInfoExists = true;
			}

			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESC);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// Puts back the last status or error text in the title view.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefresh = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}

		Intent intent = getIntent();

		if (intent != null) {
			// -1 when the extra is missing, which means no automatic playback.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// When the manager is idle, decide now between loading through it and building the list
		// inline; when it is busy, its later broadcast will deliver the list.
		if (!Podcast_1580911400_b01dce8e97_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580911400_b01dce8e97_track_types, R.array.Podcast_1580911400_b01dce8e97_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				long maxAge = 0;
				// Example: with no dialog and no pending fetch maxAge becomes 24 * 60 * 60 * 1000
				// = 86,400,000 ms, one day, the same limit onRestart uses.
				if (!showingTrackInfo && !trackInfoExists) {
					maxAge = 24 * 60 * 60 * 1000L;
				}
				// Load previously saved playlist or expand asset dir to create one for saving
				loadPlaylist(maxAge);
			} else {
				Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
				// Same id as expandPlaylist uses, so inline and expanded lists carry one id.
				playlistBuilder.id = "Podcast_1580911400_b01dce8e97/podcast_playlist_16";
				// Track i takes entry i from each of the files, titles, descriptions and types
				// arrays.
				playlistBuilder = playlistBuilder.addTracks(this, R.array.Podcast_1580911400_b01dce8e97_track_files, R.array.Podcast_1580911400_b01dce8e97_track_titles, R.array.Podcast_1580911400_b01dce8e97_track_descriptions, R.array.Podcast_1580911400_b01dce8e97_track_types);
				playlistBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
				playlistBuilder.shuffleMode = getShuffleMode();
				playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
				playlistBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97_Episode";

				playlist = playlistBuilder.build();

				// audioCacheService is usually still null here; cacheConnection later hands the
				// cache source to the adapter.
				setupAdapter();
			}
		} else {
			// On a fresh start only; after recreation the saved flags are already in place.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580911400_b01dce8e97_track_types, R.array.Podcast_1580911400_b01dce8e97_track_files);
				needRefresh = playlistExpandable;
			}

			// An expansion already running gets its progress shown again.
			if (Podcast_1580911400_b01dce8e97_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, bannerLayout);

		// Save the current display rotation
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is saved only when a display is returned.
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Read on every start so a preferences change applies on return.
		playerMode = PodcastPreferences.getPlayerType(this);
		// Start audio service (needs to be started to play in background)
		if (!serviceBound && !serviceBinding) {
			// Set before binding so a second onStart before the connection arrives does not bind
			// again.
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, Podcast_1580911400_b01dce8e97.this, AudioService.class);
			serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheStarted) {
			// The service is started as well as bound, so by Android's started-service rules it
			// keeps running after onStop unbinds.
			cacheStarted = true;
			Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);

			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && audioCacheService != null) {
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580911400_b01dce8e97_cache.dat");
		}

		// Create broadcast receivers, as needed
		if (audioCacheReceiver == null) {
			// One receiver handles all seven cache broadcasts and branches on the action.
			IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter playbackFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			playbackFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playbackFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			playbackFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			playbackFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, playbackFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists resynchronise here: EXPANDED means the manager is idle after an
		// expansion, so expand again; SAVED means reload the saved list if it is at most a day
		// old.
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus playlistStatus = Podcast_1580911400_b01dce8e97_PlaylistManager.getStatus(this);
			// Returns early so no load is also started.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			// 86,400,000 ms is 24 * 60 * 60 * 1000, one day.
			if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L); // no older than 24 hours old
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
		// The list position, playback state and current index are stored on every pause.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, bannerLayout);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding so a second save is not queued on top.
		if (playlistExpandable && !Podcast_1580911400_b01dce8e97_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancelled before the services are unbound so the walk stops early.
		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
			cacheStatusTask = null;
		}

		// Unbinds if a bind was even started, then clears both flags so the next onStart binds
		// again.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			// Drops the cache source before unbinding the cache service so the adapter stops
			// reading it.
			adapter.setCacheSource((CacheSource) null);
		}

		// Must run before audioCacheService is nulled below, since it is passed the live
		// reference.
		AudioCacheService.requestSave(this, audioCacheService);

		// Unbinding leaves the started service running; the fields are reset so onStart starts and
		// binds afresh.
		if (cacheBound || cacheStarted) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
			audioCacheService = null;
		}

		// Unregister broadcast receivers
		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// These view caches are dropped so they are looked up again after restart.
		trackTitleView = null;
		progressBar = null;

		// Collapses the refresh item and clears refreshPending.
		hideRefreshProgress();
	}

	@Override
	public void onDestroy() {
		// Cancels an unfinished info fetch so its callback does not post into a destroyed
		// activity.
		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}
		pendingItem = null;

		audioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks a retained-instance pass; onPause clears the flag again.
		retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Written only when set, so on restore getParcelable returns null and no fetch resumes.
		if (pendingItem != null) {
			outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

		// The offset is read from the live ScrollView only while the dialog is open; otherwise the
		// last stored offset is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESC, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, refreshPending);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefresh);
		outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	//endregion

	private void expandPlaylist() {

		// Hands the manager an empty playlist with this list's id and modes through the static
		// setCurrentPlaylist, then starts EXPAND with the four array ids and the json file name.
		// The result returns as PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1580911400_b01dce8e97_PlaylistManager.class);
		Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
		playlistBuilder.id = "Podcast_1580911400_b01dce8e97/podcast_playlist_16";
		playlistBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
		playlistBuilder.shuffleMode = getShuffleMode();
		playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
		playlistBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97_Episode";

		// Set before startService so the manager sees this template when it handles the intent.
		Podcast_1580911400_b01dce8e97_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580911400_b01dce8e97_track_files);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580911400_b01dce8e97_track_titles);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580911400_b01dce8e97_track_descriptions);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580911400_b01dce8e97_track_types);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580911400_b01dce8e97_playlist.json");

		// Asks that the expanded list also be written to the json file, so the PLAYLIST_EXPANDED
		// branch does not call savePlaylist.
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		showRefreshProgress();
	}

	private void setupAdapter() {
		// No-op before onCreate has found the RecyclerView.
		if (recyclerView == null) {
			return;
		}

		// The adapter is created once; later calls swap in the new playlist and the cache source
		// if one is bound.
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this,
					this,
					this,
					playlist, audioCacheService, R.layout.podcast_list_row_podcast_1580911400_b01dce8e97);
			recyclerView.setAdapter(adapter);
		} else {
			// The cache source is only set when bound, so an existing source stays until onStop or
			// disconnect clears it.
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCacheSource(audioCacheService);
				}
			}
		}

		// Scrolls back to the row saved by saveListPosition.
		restoreListPosition();

		// Autoplay waits for both a playlist and a bound service; whichever arrives last triggers
		// it, here or in playerConnection.
		if (playlist != null && audioService != null) {
			boolean playing = false;
			// Example: AutoPlayTrack 3 plays track 3 if the service is stopped, or paused on
			// another list; it is then reset to -1 so a later reload does not replay it.
			if (autoPlayTrack >= 0) {
				playing = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1; // clear because it has been used up
			} else {
				// Without a requested track, playback of track 0 only happens when autoPlayPending
				// is set.
				if (!autoPlayPending) {
					return;
				}
				playing = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	//region RecyclerView.Adapter callbacks

	@Override
	public final void onItemClick(final int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}

		Intent intent = new Intent(Podcast_1580911400_b01dce8e97.this, Podcast_1580911400_b01dce8e97_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("TRACK_INDEX", position);
		// The episode screen reads the playlist from this static handoff, so it is set before
		// launch.
		Podcast_1580911400_b01dce8e97_PlaylistManager.setCurrentPlaylist(playlist);

		// The interstitial runs first and the launch action opens the episode screen afterwards.
		AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
	}

	/**
	 * Play track if recycler adapter has been set.
	 *
	 * @param position Playlist index of track to be played.
	 */
	private void playTrack(int position) {
		// The index is moved first so the adapter and the service see the new current track.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(position);
		}

		// Nothing starts without both an item at that position and a bound service.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", position);

			if (audioCacheService != null) {
				// A stored progress of 0 or more becomes the SEEK_TO extra, so a partly heard
				// track resumes; a negative value adds no seek.
				int progress = audioCacheService.getProgress(item.uri);
				if (progress >= 0) {
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
				}
			}

			// Started as well as bound so playback continues after this activity unbinds.
			startService(intent);

			// Forces setTrackTitle to look the title view up again.
			trackTitleView = null;

			// If the connection dropped, binding again with the play intent reattaches
			// audioService.
			if (!serviceBound) {
				serviceBinding = true;
				this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Update the repeat mode and display a toast with a user-visible message, if non-null.
	 *
	 * @param repeatMode Value from RepeatMode enum.
	 * @param message User-visible message.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// The mode goes to the service, the local playlist and preferences, so it survives the
		// service not being bound.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode; // update now in case service not started/bound
		}

		// Save the repeat mode in shared preferences so we can restore it later
		SharedPreferences uiPrefs = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
		// Stored by enum name under REPEAT_MODE in the shared preferences file named in the call.
		if (uiPrefs != null) {
			SharedPreferences.Editor uiPrefsEditor = uiPrefs.edit();
			if (uiPrefsEditor != null) {
				uiPrefsEditor.putString(PERSISTED_KEY_REPEAT_MODE, repeatMode.name());
				uiPrefsEditor.commit();
			}
		}

		// Display a toast if specified
		if (message != null && message.length() > 0 && message != null && message.length() > 0) {
			// Menu commands pass null and stay silent; only the repeat indicator passes a message.
			if (toast == null) {
				toast = Toast.makeText(Podcast_1580911400_b01dce8e97.this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// The value given as shuffle mode to every playlist this activity builds or receives.
		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	//endregion

	private void restoreListPosition() {
		int pos = 0;
		// Uses this activity's own preferences, the same file saveListPosition writes.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);

		if (settings != null) {
			// Defaults to 0, the top of the list, when nothing was saved.
			pos = settings.getInt(KEY_LIST_INDEX, 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(pos);
			}
		}
	}

	private void saveListPosition() {

		if (layoutManager != null) {
			// The first fully visible row is saved.
			int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
			// Example: while no row is fully visible the layout manager reports NO_POSITION and 0
			// is saved instead.
			if (pos == RecyclerView.NO_POSITION) {
				pos = 0;
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor ed = settings.edit();
				if (ed != null) {
					ed.putInt(KEY_LIST_INDEX, pos);

					if (playlist != null) {
						// The state is stored by enum name and the index as an int.
						ed.putString(PERSISTED_KEY_PLAYER_STATE, playlist.playbackState.name());
						ed.putInt(PERSISTED_KEY_CURRENT_TRACK, playlist.getCurrentIndex());
					}

					ed.commit();
				}
			}
		}
	}

	//region Options menu callbacks
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share item is always shown as an action with the share icon.
		if (showShareAction) {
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

		// The refresh item is kept and cached only for expandable lists; otherwise it is removed
		// and the cache cleared.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Progress requested before the menu existed is shown now that the item is available.
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
		if (currentTrackItem != null) {
			// Visible only while the service plays this same list and it has a current index.
			if (!(playlist == null || audioService == null)) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				currentTrackItem.setVisible(playing && currentIndex != -1);
			} else {
				currentTrackItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// Opens the episode screen on the playing track, or shows a toast when this list is
			// not the one playing or has no current track.
			case R.id.goto_current_track:
				if (!(playlist == null || audioService == null)) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (!playing || currentIndex == -1) {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
						handled = true;
					} else {
						Intent intent = new Intent(this, Podcast_1580911400_b01dce8e97_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast_1580911400_b01dce8e97_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						handled = true;
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					handled = true;
				}
				break;
			// Asks the service to stop through its own stop action.
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Podcast_1580911400_b01dce8e97.this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.refresh:
				// Save the list position and re-expand the playlist
				saveListPosition();
				// The position is saved first so restoreListPosition in setupAdapter returns to
				// the same row after expansion.
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.share:
				// With an active service the text is the listening-to phrase plus the playing URI;
				// otherwise it comes from this list's current item; the app name is the last
				// fallback.
				String shareText = "";

				// The title is skipped when it is the placeholder no_track string, leaving just
				// the URI.
				if (audioService != null && audioService.isActive()) {
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, trackTitle);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (shareText.length() > 0) shareText += " ";
						shareText += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Reached only when the service is inactive or absent and this list has a
					// current track.
					AudioItem currentItem = playlist.getCurrentItem();
					shareText = buildShareText(currentItem);
				}

				// Fallback when neither source gave text.
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);

				handled = true;
				break;
			// Repeat items need a playlist and set the mode without a toast.
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}
	//endregion

	/**
	 * Check if the list currently being viewed matches the one currently playing.
	 *
	 * @return true if the list being viewed matches the one currently playing, else false.
	 */
	private boolean isPlayingPlaylist() {
		// True only when a service is bound, a playlist exists and both describe the same list.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int index) {
		// An invalid index gets no items at all, not even Share.
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}

		// The header falls back to a generic title when the slot holds no item.
		AudioItem item = playlist.getItem(index);
		if (item != null) {
			menu.setHeaderTitle(item.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Without a bound cache service only the Share item can be added.
		if (audioCacheService != null) {
			// Remote tracks not yet cached get download and stream commands; local, asset or
			// cached tracks get play and delete commands.
			if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.hasEntry(item.uri)) {
				if (downloadEnabled) {
					String uri = item.uri;
					boolean canDownload = false;
					if (audioCacheService != null) {
						CacheItem.CacheState cacheState = audioCacheService.getStatus(uri);
						// Download is offered unless the track is queued, downloading, downloaded
						// or playing.
						canDownload = ((cacheState != CacheItem.CacheState.QUEUED) &&
								(cacheState != CacheItem.CacheState.DOWNLOADING) &&
								(cacheState != CacheItem.CacheState.DOWNLOADED) &&
								(cacheState != CacheItem.CacheState.PLAYING));
					}

					if (canDownload) {
						// A streaming track can still be downloaded, but not downloaded and
						// played.
						if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
							menu.add(CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(CONTEXT_MENU_GROUP_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
					}
				}

				String uri = item.uri;
				boolean canCancel = false;
				if (audioCacheService != null) {
					// Cancel appears only for a download in progress.
					canCancel = (audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING);
				}

				if (canCancel) {
					menu.add(CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
				}

				uri = item.uri;
				boolean canStream = false;
				if (audioCacheService != null) {
					CacheItem.CacheState cacheState = audioCacheService.getStatus(uri);
					// Stream is offered unless the track is streaming, downloading, downloaded or
					// playing.
					canStream = ((cacheState != CacheItem.CacheState.STREAMING) &&
							(cacheState != CacheItem.CacheState.DOWNLOADING) &&
							(cacheState != CacheItem.CacheState.DOWNLOADED) &&
							(cacheState != CacheItem.CacheState.PLAYING));
				}

				if (canStream) {
					menu.add(CONTEXT_MENU_GROUP_STREAM, index, 0, R.string.audio_context_menu_stream);
				}

				// Playing means this list is the service's list and this row is its current track.
				boolean playing = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index);
				// Pause follows the service's live state in this branch.
				if (playing && audioService.isPlaying()) {
					menu.add(CONTEXT_MENU_GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
				}

				// Stop and rewind need a playing or paused current track; rewind also needs a
				// position past 0.
				if (playing && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(CONTEXT_MENU_GROUP_STOP, index, 0, R.string.audio_context_menu_stop);

					if (audioService != null) {
						if (audioService.getPosition() > 0) {
							menu.add(CONTEXT_MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else if (audioCacheService.getProgress(item.uri) > 0) {
					// For other tracks, rewind is offered when a resume point beyond 0 is stored.
					menu.add(CONTEXT_MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				boolean playing = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index);
				// This branch reads the state stored on the playlist rather than asking the
				// service.
				AudioService.PlaybackState playbackState = playlist.playbackState;
				// Play is offered unless this row is the current track and is playing.
				if (!playing || playbackState != AudioService.PlaybackState.Playing) {
					menu.add(CONTEXT_MENU_GROUP_PLAY, index, 0, R.string.audio_context_menu_play);
				}

				if (playing) {
					if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
						menu.add(CONTEXT_MENU_GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
					}

					if (playbackState != AudioService.PlaybackState.Stopped) {
						menu.add(CONTEXT_MENU_GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
					}

					if (audioService != null) {
						if (audioService.getPosition() > 0) {
							menu.add(CONTEXT_MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else if (audioCacheService.getProgress(item.uri) > 0) {
					menu.add(CONTEXT_MENU_GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
				}

				// Delete appears only when the cache holds an entry for the URI.
				if (item != null && audioCacheService.hasEntry(item.uri)) {
					menu.add(CONTEXT_MENU_GROUP_DELETE, index, 0, R.string.audio_context_menu_delete);
				}
			}
		}

		// Added last, so it ends every menu for a valid index.
		if (shareEnabled) {
			menu.add(CONTEXT_MENU_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean handled = false;
		// The item id is the track index set when the menu was built; -1 means the item came from
		// elsewhere and goes to the parent.
		final int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}

		// Infer the command from the menu item's group id
		switch (item.getGroupId()) {
			// pendingItem must be set before showDialog because the prepare step reads it to start
			// the fetch.
			case CONTEXT_MENU_GROUP_SHOW_INFO:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			// Deletes through the bound service, or sends a DELETE intent when not bound.
			case CONTEXT_MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.uri);
						} else {
							Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Play and stream both go through playTrack, which resumes from a stored position.
			case CONTEXT_MENU_GROUP_PLAY:
				playTrack(index);
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			// Pause and stop only act on this list's current track, so a stale menu cannot pause
			// some other track.
			case CONTEXT_MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
					startService(new Intent(audioService.getPauseAction(),
							null, Podcast_1580911400_b01dce8e97.this, audioService.getClass()));
				}
				handled = true;
				break;
			case CONTEXT_MENU_GROUP_STOP:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
					startService(new Intent(audioService.getStopAction(),
							null, Podcast_1580911400_b01dce8e97.this, audioService.getClass()));
				}
				handled = true;
				break;
			// Rewinding a playing track seeks it to 0; other tracks only get their stored progress
			// reset, so playTrack's SEEK_TO starts them at 0.
			case CONTEXT_MENU_GROUP_REWIND:
				if (audioService != null && playlist != null) {
					boolean rewound = false;
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

					if (playing) {
						// Seek the playing track back to the start
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						// Resetting the stored progress is all that rewinding a track which is not
						// playing does.
						int newPosition = 0;
						audioCacheService.setProgress(playlist.getUri(index), newPosition);
						rewound = true;
					}

					// Redraws so the rows show the new progress.
					if (rewound) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Only remote tracks that are not live streams can be downloaded.
			case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						// A fresh request code keeps this PendingIntent distinct from any earlier
						// one.
						int requestCode = RequestCodes.next();
						// The pending play intent goes to the cache service, directly or as the
						// AUTOPLAY_INTENT extra, so playback can start once the file is ready.
						PendingIntent autoPlayPendingIntent = getPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
						if (autoPlayPendingIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.enqueueDownload(audioItem.uri, false, true, autoPlayPendingIntent);
							} else {
								Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
								intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
								startService(intent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							// Shown when no pending play intent could be made.
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				handled = true;
				break;
			// Same as download-and-play without the autoplay intent; a DOWNLOAD intent with
			// AUTOPLAY false is sent when not bound.
			case CONTEXT_MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.uri, false);
						} else {
							Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Needs a bound service; no intent fallback is sent.
			case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null) {
					if (audioCacheService != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
				}
				handled = true;
				break;
			// Streaming uses the same path as play.
			case CONTEXT_MENU_GROUP_STREAM:
				playTrack(index);
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			// The share text uses buildShareText for this row, with the app-name fallback when it
			// is empty.
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = buildShareText(audioItem);
							// Empty text falls back to the listening-to phrase with the app name.
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}

				handled = true;
				break;
			// When settings can already be written, go straight to the storage permission;
			// otherwise ask for write-settings first, and onActivityResult picks up the pending
			// command.
			case CONTEXT_MENU_GROUP_SET_RINGTONE:
				if (ringtoneEnabled) {
					// On Android 6+ writing ringtones/notifications/alarms requires additional permission.
					if (canWriteSettings()) {
						requestStoragePermission(CONTEXT_MENU_GROUP_SET_RINGTONE, index);
					} else {
						requestWriteSettings(CONTEXT_MENU_GROUP_SET_RINGTONE, index);
					}
				}
				handled = true;
				break;
			case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
				if (notificationEnabled) {
					// On Android 6+ writing ringtones/notifications/alarms requires additional permission.
					if (canWriteSettings()) {
						requestStoragePermission(CONTEXT_MENU_GROUP_SET_NOTIFICATION, index);
					} else {
						requestWriteSettings(CONTEXT_MENU_GROUP_SET_NOTIFICATION, index);
					}
				}
				handled = true;
				break;
			case CONTEXT_MENU_GROUP_SET_ALARM:
				if (alarmEnabled) {
					// On Android 6+ writing ringtones/notifications/alarms requires additional permission.
					if (canWriteSettings()) {
						requestStoragePermission(CONTEXT_MENU_GROUP_SET_ALARM, index);
					} else {
						requestWriteSettings(CONTEXT_MENU_GROUP_SET_ALARM, index);
					}
				}
				handled = true;
				break;
			default:
				break;
		}

		return handled || super.onContextItemSelected(item);
	}

	/**
	 * Build an intent for playing a track of the playlist.
	 */
	private static Intent buildPlayIntent(final Context context, final Playlist playlist, final int index, final String title) {
		// Builds the PLAY intent for AudioService with the track index, player type, playlist id
		// and the manager's action prefix.
		Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
		playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
		playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
		// The playlist id is added only when a playlist is given.
		if (playlist != null) {
			playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
		}

		// The prefix is taken from the playlist manager class.
		playIntent.putExtra(
				"com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1580911400_b01dce8e97_PlaylistManager.getActionPrefix());

		// The title extra is added only when non-empty.
		if (!(title == null || title.isEmpty())) {
			playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
		}

		// Carries a pending LOAD intent for the saved json file, so the service can ask the
		// manager to load the list.
		Intent loadIntent = Podcast_1580911400_b01dce8e97_PlaylistManager.createLoadIntent(context, "Podcast_1580911400_b01dce8e97_playlist.json");
		// A new request code gives a distinct PendingIntent each call, so earlier ones are not
		// reused.
		PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
		playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

		return playIntent;
	}

	/**
	 * Get a pending intent that invokes startService() for playing the specified track.
	 *
	 * @param context     Context for constructing pending intent.
	 * @param playlist    Current playlist.
	 * @param index       Index of track in playlist.
	 * @param title       Track title.
	 * @param requestCode Request code to use for making intent.
	 * @return Pending play intent.
	 */
	static PendingIntent getPlayPendingIntent(final Context context, final Playlist playlist, final int index, final String title, final int requestCode) {
		// Wraps buildPlayIntent in a service PendingIntent.
		Intent playIntent = buildPlayIntent(context, playlist, index, title);
		// With flags 0 an existing PendingIntent with the same intent and request code would be
		// returned unchanged, so callers pass a fresh code.
		return PendingIntent.getService(context, requestCode, playIntent, 0);
	}

	private void requestStoragePermission(int requestCode, int index) {
		// Stored first because the permission callbacks carry only the request code, not the track
		// index.
		pendingPermissionCode = requestCode;
		pendingPosition = index;

		// The sound is set only once external storage writing is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// With a rationale due, a confirm dialog asks first and OK requests with the stored
			// code; otherwise the request is made directly with requestCode.
			if (shouldShowRequestPermissionRationale) {
				// Explain to the user why storage access is needed
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								// Uses the stored field rather than the parameter because this
								// runs later from the dialog.
								ActivityCompat.requestPermissions(Podcast_1580911400_b01dce8e97.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingPermissionCode);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default: {
								// Declining or dismissing clears both pending fields so no stale
								// command runs later.
								pendingPermissionCode = -1;
								pendingPosition = -1;
								break;
							}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionCode = -1;
						pendingPosition = -1;
					}
				});
			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			// Already granted: set the sound now for codes 1 to 3; any other code is ignored.
			switch (requestCode) {
				case CONTEXT_MENU_GROUP_SET_RINGTONE: {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case CONTEXT_MENU_GROUP_SET_NOTIFICATION: {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case CONTEXT_MENU_GROUP_SET_ALARM: {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
					break;
				}
			}

			// Cleared after use so a later result cannot run the command twice.
			pendingPermissionCode = -1;
			pendingPosition = -1;
		}
	}

	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener clickListener,
								   DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one listener, which branches on the button id.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener);

		// Shown at once; nothing else keeps a reference to the dialog.
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {
		// The request code is the menu group, and the track index comes from pendingPosition.
		// Both pending fields are cleared afterwards, whatever the outcome.
		switch (requestCode) {
			case CONTEXT_MENU_GROUP_SET_RINGTONE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}
			case CONTEXT_MENU_GROUP_SET_NOTIFICATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			}
			case CONTEXT_MENU_GROUP_SET_ALARM: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
				}

				break;
			}
			default:
				// Codes other than 1, 2 and 3 go to the parent, yet the pending fields are still
				// cleared below.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionCode = -1;
		pendingPosition = -1;
	}

	private void requestWriteSettings(final int requestCode, final int index) {
		// Stored first since the answer only arrives in onActivityResult.
		pendingPermissionCode = requestCode;
		pendingPosition = index;

		// The dialog explains why write-settings access is needed before the system page opens.
		final String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						// Opens the system page where the user grants WRITE_SETTINGS to the
						// package named in this URI, which must match the application id. The
						// answer is checked in onActivityResult under
						// REQUEST_WRITE_SETTINGS.
						Intent settingsChangeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						Uri settingsUri = Uri.parse("package:com.ixlerel.dev22839.app160638");
						settingsChangeIntent.setData(settingsUri);
						startActivityForResult(settingsChangeIntent, REQUEST_WRITE_SETTINGS);
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE:
					default: {
						// Declining or dismissing drops the pending command.
						pendingPermissionCode = -1;
						pendingPosition = -1;
						break;
					}
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionCode = -1;
				pendingPosition = -1;
			}
		});
	}

	/**
	 * Check the permission to write settings on M or newer devices.
	 *
	 * @return True if the app can write settings, else false.
	 */
	private boolean canWriteSettings() {
		// From Android 6 the write-settings grant is checked at run time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}

		// Before Android 6 the permission is granted at install, so writing is assumed allowed.
		return true;
	}

	/**
	 * Show the track info dialog for an item.
	 *
	 * @param item   Audio item whose info is shown.
	 * @param result Stream info for the item.
	 */
	private void showTrackInfo(final AudioItem item, final StreamInfo result) {
		// Pending state is cleared at once, before the posted UI work runs.
		pendingLoadTask = null;
		pendingItem = null;
		// Posted because this can be called from task callbacks; the dialog work then runs on the
		// main thread.
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The progress dialog is removed before the info dialog is shown.
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					setTrackInfo(item, result);
					// Each new result opens at the top of the scroll view.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isStatusChanged(item.uri);
				}
			});
		}
	}

	/**
	 * Fill the track info fields from an item and its stream info.
	 *
	 * @param item Audio item.
	 * @param info Stream info, or the empty one if there is none.
	 */
	private void setTrackInfo(AudioItem item, StreamInfo info) {
		// StreamInfo.empty() is compared by identity and treated like null, giving title-only
		// info.
		if (info != null && info != StreamInfo.empty()) {
			// The platform line separator joins the title parts and the stream lines.
			String lineSeparator = System.getProperty("line.separator");
			// Example: title Episode 1 with song title Live set gives Episode 1, two separators,
			// then Live set.
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.title;
			}
			// Five lines: online or offline status, current and unique listeners, peak, maximum
			// and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(getString(info.status != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.peakListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.maxListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.bitrate))).toString();
		} else {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so those sections are hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Check whether a page differs from the last bad one.
	 *
	 * @param html Page to compare; may be null.
	 * @return True if the page is non-null and differs from the last bad page.
	 */
	private boolean isStatusChanged(String html) {
		// Example: with lastBadHtml equal to a stream URI, passing that URI gives false and any
		// other non-null URI gives true; null always gives false.
		if (html != null && !html.equals(lastBadHtml)) {
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_TRACK_INFO:
				// Inflated without a parent and kept in a field so onPrepareDialog and
				// onSaveInstanceState can reach its views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// OK and cancel both mark the dialog closed so later saves and
								// prepares stop treating it as open.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// An indeterminate spinner, since the fetch reports no progress.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Only acts when a task is running; it cancels the task and removes the
						// dialog, so the next showDialog creates and prepares it again.
						if (pendingLoadTask != null) {
							pendingLoadTask.cancel(true);
							pendingLoadTask = null;
							pendingItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section is shown only when its text is non-empty, and hidden with heading and
		// divider otherwise.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					// Falls back to the no-title string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Artist, album and year are emptied by setTrackInfo, so these branches hide them
				// after a fetch; restored state may still fill them.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}

				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) descHeading.setVisibility(View.VISIBLE);
					if (descLine != null) descLine.setVisibility(View.VISIBLE);
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);
						// The scroll is restored only when a description is shown.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll applies after layout; scrolling before layout
							// would have no content to move.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descHeading != null) descHeading.setVisibility(View.GONE);
					if (descLine != null) descLine.setVisibility(View.GONE);
					if (descText != null) descText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The fetch starts only when pendingItem was set by the show-info command or restored.
			if (pendingItem != null) {
				final AudioItem item = pendingItem;
				// Recorded tracks get metadata from an asset or remote task; live streams get
				// stream info.
				if (!item.type.isLiveStream()) {
					pendingItem = item;
					// A result shows title and description with empty stream info; a null result
					// removes the dialog and shows a track-info-unavailable toast.
					TrackInfoCallback listener = new TrackInfoCallback() {
						@Override
						public void onTrackInfo(TrackInfo trackInfo) {
							// Any non-null track info leads to the same display; only the track's
							// own fields are shown.
							if (trackInfo != null) {
								showTrackInfo(item, StreamInfo.empty());
								return;
							}
							// Copied before pendingItem is cleared so the posted toast can name
							// the URI.
							final String sourceUri = item.uri;
							pendingLoadTask = null;
							final String info = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										if ((info != null) && (info.length() > 0)) {
											Toast.makeText(Podcast_1580911400_b01dce8e97.this, info, Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(Podcast_1580911400_b01dce8e97.this, getString(R.string.track_info_unavailable, sourceUri), Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}
					};

					// Assets are opened through AssetManager and read by a task; other tracks go
					// to the remote task with their URI.
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(listener);
						pendingLoadTask = task;

						try {
							String uri = item.uri;
							String folder = playlist.folder;
							// Example: folder podcast and URI ep1.mp3 give podcast/ep1.mp3; a null
							// or empty folder leaves the URI alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							// A missing asset clears pending state and reports that info is
							// unavailable.
							e.printStackTrace();
							pendingLoadTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										Toast.makeText(Podcast_1580911400_b01dce8e97.this, getString(R.string.track_info_unavailable, item.uri), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						// Kept in pendingLoadTask so cancel and onDestroy can stop it.
						RemoteInfoTask task = new RemoteInfoTask(listener);
						pendingLoadTask = task;
						task.execute(new String[]{item.uri});
					}
				} else {
					// A stream that failed last time skips the request and shows empty info at
					// once.
					if (isStatusChanged(item.uri)) {
						pendingItem = item;
						// A result shows stream info; error codes -3 and -1 record the URL as the
						// last bad one.
						StreamInfoTask.ListListener listener = new StreamInfoTask.ListListener() {
							@Override
							public void onStreamInfo(StreamInfo info) {
								showTrackInfo(item, info);
							}

							@Override
							public void onError(String url, int code) {
								// Other error codes leave lastBadHtml unchanged.
								if (code == -3 || code == -1) lastBadHtml = url;
							}
						};

						// Stored in pendingLoadTask so it can be cancelled like the other tasks.
						StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
						pendingLoadTask = streamInfoTask;
						streamInfoTask.execute(new String[]{item.uri});
					} else {
						// Same display as an empty result, without any network request.
						showTrackInfo(item, StreamInfo.empty());
					}
				}
			} else {
				// No item to fetch, so the dialog is removed through a posted call.
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
			}
		}
	}

	/**
	 * Handle results from the Settings.ACTION_MANAGE_WRITE_SETTINGS screen, requested under
	 * REQUEST_WRITE_SETTINGS.
	 *
	 * @param requestCode The integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode  The integer result code returned by the child activity
	 *                    through its setResult().
	 * @param data        An Intent, which can return result data to the caller
	 *                    (various data can be attached to Intent "extras").
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the write-settings screen's result is handled here.
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				// If the grant now holds and a command is still pending, continue to the storage
				// permission step.
				if (pendingPermissionCode != -1 && pendingPosition != -1) {
					requestStoragePermission(pendingPermissionCode, pendingPosition);
				}
			} else {
				// Still not allowed: drop the pending command.
				pendingPermissionCode = -1;
				pendingPosition = -1;
			}
		}

		// The parent sees every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Check whether the device has a phone radio.
	 *
	 * @return True if the phone type is not PHONE_TYPE_NONE or the telephony service is unavailable.
	 */
	private boolean isGsmPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing telephony service counts as a phone, so only a known PHONE_TYPE_NONE blocks
		// ringtones.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private void setAsSound(final int index, final int type) {
		// Checks run in order: storage mounted, playlist present, valid index with an item, not a
		// live stream, and for ringtones a phone radio; each failure shows its toast and stops.
		boolean mounted = isStorageMounted();
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null and gives the could-not-get-item toast.
				if (playlist.isValidIndex(index)) item = playlist.getItem(index);
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(Podcast_1580911400_b01dce8e97.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
						return;
					}

					// Notification and alarm sounds are still allowed on devices without a phone
					// radio.
					if (!isGsmPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(Podcast_1580911400_b01dce8e97.this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}

					// SetRingtoneService gets the item, the playlist folder and the
					// RingtoneManager type.
					Intent intent = new Intent(Podcast_1580911400_b01dce8e97.this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
					return;
				}

				Toast.makeText(Podcast_1580911400_b01dce8e97.this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(Podcast_1580911400_b01dce8e97.this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			return;
		}

		Toast.makeText(
				Podcast_1580911400_b01dce8e97.this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Get the name of the ringtone type, suitable for display to the user.
	 *
	 * @param type Ringtone type.
	 * @return Name suitable for showing to user.
	 * @throws IllegalArgumentException if type is not 1, 2 or 4
	 */
	private String getSoundTypeName(final int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return this.getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return this.getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return this.getString(R.string.alarm_sound);
		}

		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Determine whether we can write to the external storage.
	 *
	 * @return True if the the external storage is mounted.
	 */
	private static boolean isStorageMounted() {
		// True only when external storage state is MEDIA_MOUNTED.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Build a String describing a track to be shared via the ACTION_SEND intent.
	 * It looks like: <title> (<artist>, <album>, <date>) <uri>
	 *
	 * @param item The active playlist item represented on the chosen row.
	 * @return The share string.
	 */
	private String buildShareText(final AudioItem item) {
		// Empty unless the item gives a title or URI; the result is always passed through the
		// listening-to string.
		String shareText = "";

		if (item != null) {
			String trackTitle = item.title;

			// With a title, artist, album and date are added in parentheses as present.
			if (trackTitle != null && trackTitle.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String date = item.date;

				boolean showArtist = true;
				boolean showAlbum = true;
				boolean showReleased = true;

				// Disable items that are missing
				if (artist == null || artist.length() == 0) {
					showArtist = false;
				}

				if (album == null || album.length() == 0) {
					showAlbum = false;
				}

				if (date == null || date.length() == 0) {
					showReleased = false;
				}

				// Handle all permutations
				if (showArtist || showAlbum || showReleased) {
					// Example: title Ep 1 with artist Band and a date but no album gives Ep 1
					// (Band, formatted date); album only gives Ep 1 (Live).
					trackTitle += " (";
					if (showArtist) {
						trackTitle += artist;
						if (showAlbum) {
							trackTitle += ", ";
							trackTitle += album;
						}
						if (showReleased) {
							trackTitle += ", ";
							// The date string is parsed, then formatted with an abbreviated month
							// and no time.
							trackTitle += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (showAlbum) {
						trackTitle += album;
						if (showReleased) {
							trackTitle += ", ";
							trackTitle += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (showReleased) {
						trackTitle += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
					trackTitle += ")";
				}
				// The URI follows the title after one space.
				shareText = (trackTitle.length() > 0 ? trackTitle + " " : trackTitle) + item.uri;
			} else {
				// Without a title the text is the URI alone, or empty when the URI is empty.
				String streamUri = item.uri;
				if ((streamUri != null) && (streamUri.length() > 0)) {
					shareText = item.uri;
				}
			}
		}

		// Wrapped in every case, so callers receive the formatted phrase even for an empty body.
		shareText = getString(R.string.listening_to, shareText);
		return shareText;
	}

	//region View.OnClickListener
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Plays this list's current index, or 0 without a playlist, after installing the list
			// in the service.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, Podcast_1580911400_b01dce8e97.this, audioService.getClass());
					// The player type extra repeats the value set on the service.
					playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
					startService(playIntent);

					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, Podcast_1580911400_b01dce8e97.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, Podcast_1580911400_b01dce8e97.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When another list is playing, prev and next only move this list's index and
				// redraw; otherwise the service skips.
				if (!isPlayingPlaylist()) {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} else {
					// Reached only when isPlayingPlaylist holds, so audioService is non-null here.
					startService(new Intent(audioService.getPreviousAction(),
							null, Podcast_1580911400_b01dce8e97.this, audioService.getClass()));
				}
			} else if (id == R.id.next) {
				if (!isPlayingPlaylist()) {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} else {
					startService(new Intent(audioService.getNextAction(),
							null, Podcast_1580911400_b01dce8e97.this, audioService.getClass()));
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				String message = "";
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF with a toast each step; a missing
				// mode counts as OFF.
				Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}
	//endregion

	//region Progress
	private void showRefreshProgress() {
		// With the refresh item present the action view is expanded now; otherwise refreshPending
		// makes onCreateOptionsMenu do it.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			refreshPending = false;
		} else {
			// The menu is not built yet, so the request is remembered.
			refreshPending = true;
		}
	}

	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			// The pending flag is cleared even when there is no item to collapse.
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshPending = false;
	}
	//endregion

	private void loadPlaylist(long maxAge) {
		// Load the playlist or expand asset dir to create one
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.action.LOAD", null, this, Podcast_1580911400_b01dce8e97_PlaylistManager.class);
		// The json file name is the same one expandPlaylist saves to and savePlaylist writes.
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580911400_b01dce8e97_playlist.json");
		// The age limit in milliseconds: 0 from onCreate when info was open or pending, otherwise
		// one day.
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter triggers
		// expandPlaylist.
		startService(intent);
	}

	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.action.SAVE", null, this,
				Podcast_1580911400_b01dce8e97_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580911400_b01dce8e97_playlist.json");
		// The list goes to the manager through the static handoff before the SAVE intent is
		// started.
		Podcast_1580911400_b01dce8e97_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Show a status or track title, caching the TextView used for it.
	 *
	 * @param text Status or track title.
	 */
	private void setTrackTitle(String text) {
		// Stored even when no view is found, so onSaveInstanceState keeps it.
		statusText = text;

		// The lookup is cached until onStop or playTrack clears it.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int primary, int secondary) {
		// Opaque white, 0xFFFFFFFF, is not stored as the swatch.
		if (primary != 0xFFFFFFFF) {
			toolbarSwatch = primary;
		}
	}

	//region Service connections
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder exposes the service through a weak reference.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();

			serviceBound = true;

			// If the service already holds a non-empty playlist that isSamePlaylist this one, the
			// activity and the adapter switch to the service's instance, so both read one current
			// index and playback state. A non-empty playlist for something else is left untouched.
			// An empty or missing one is replaced by this activity's playlist.
			if (playlist != null && audioService != null) {
				// The service's list decides whether the activity adopts it or hands over its own.
				Playlist existing = audioService.getPlaylist();
				// A null or empty service list is replaced by this one.
				if (existing != null && existing.size() != 0) {
					if (playlist.isSamePlaylist(existing)) {
						playlist = existing;
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(existing);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
				}

				// Cache states are rechecked now that play state can be read.
				startCacheStatusTask();

				// Example: AutoPlayTrack 2 plays track 2 when the service is stopped, or paused on
				// another list, then it is cleared.
				if (autoPlayTrack >= 0) {
					final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1; // clear because it has been used up
					autoPlayPending = false;
				} else if (autoPlayPending) {
					// Plays the first track when autoplay was pending without a specific index.
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// Rebuilds the options menu so the go-to-current item reflects the new state.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag changes; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Obtained through the same weak-reference binder as the audio service.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();

			cacheBound = true;

			// Switches to the shared cache file and merges this podcast's own cache file into it.
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580911400_b01dce8e97_cache.dat");

			// Caching is enabled only when the service plays this list.
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					audioService.setCachingEnabled(true);
				}
			}

			// The adapter reads cache states from the service once it is bound.
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource(audioCacheService);
			}

			// Rechecks cache states against files on storage.
			startCacheStatusTask();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the flag and the adapter's source; audioCacheService keeps its reference
			// until onStop.
			cacheBound = false;
			cacheSource = null;

			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource((CacheSource) null);
			}
		}
	};
	//endregion

	//region Update timer
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Each tick shows or hides the time text, then flips the flag for the next tick.
			if (currentTimeView != null) {
				if (titleBlinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}

				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Stops when no service is bound; nothing reschedules it then.
			if (audioService == null) {
				return;
			}

			if (progressBar != null) {
				// -1 means the service has no position; the time text then shows 0:00.
				int position = audioService.getPosition();
				if (position != -1) {
					progressBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					progressBar.setProgress(position);
					setCurrentTimeText("0:00");
				}

				// Reschedules every 1000 ms only while playing, so it stops on pause or stop.
				if (audioService.isPlaying()) {
					progressBar.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};
	//endregion

	/**
	 * Cache the TextView used for displaying track time info.
	 *
	 * @param text Formatted time string.
	 */
	private void setCurrentTimeText(String text) {
		// Cached after the first lookup; onStop does not clear this one.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Start a task that refreshes the cache state of the playlist's tracks.
	 */
	private void startCacheStatusTask() {
		// Cancelling the old task keeps its result from triggering a redraw, since onPostExecute
		// checks isCancelled.
		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
		}
		// A new task each time, as an AsyncTask can be executed only once.
		cacheStatusTask = new CacheStatusTask();
		if (cacheStatusTask != null) {
			cacheStatusTask.execute();
		}
	}

	private void applyPlaylist(Playlist playlist) {
		// Does nothing without a bound service or a playlist.
		if (audioService == null || playlist == null) {
			return;
		}

		// With no service list the new list is installed directly without index or state copying.
		Playlist existingPlaylist = audioService.getPlaylist();
		if (existingPlaylist != null) {
			Playlist.prepare();
			// If the service holds a playlist that is not equal to this activity's, the new list
			// is applied only when isSamePlaylist matches. Otherwise the method returns and a different
			// podcast's playlist in the service is left in place.
			if (!existingPlaylist.isEqualTo((Object) this.playlist)) {
				if (!existingPlaylist.isSamePlaylist(playlist)) {
					return;
				}

				// Find the first matching track index
				int index = existingPlaylist.getCurrentIndex();
				// When the service's index is unset or its item differs from the playing item, the
				// playing item is looked up in the new list by identity, then by URI; for example
				// a match at 7 becomes the new current index.
				if ((index == -1) || !AudioItem.areSame(existingPlaylist.getItem(index), audioService.getCurrentItem())) {
					AudioItem item = audioService.getCurrentItem();
					if (item != null) {
						index = playlist.indexOf(item);
						if (index == -1) {
							index = playlist.indexOfUri(item.uri);
						}
					} else {
						index = -1;
					}
				}

				// An index of -1 leaves the new list's current index as it was.
				if (playlist.isValidIndex(index)) {
					playlist.setCurrentIndex(index);
				}
			}

			// Copy the current playback state so it's the same throughout transition
			playlist.playbackState = audioService.getState();
		}

		// Replace in service
		audioService.setPlaylist(playlist);
		// The player type is set after every replacement, as in the other install paths.
		audioService.playerType = 2;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// Type label used by the parent's analytics hooks.
		return "Podcast";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		// The parent does not apply a custom window color here.
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Overrides the parent's handler with no action.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Each cache broadcast is matched by action string.
			String action = intent.getAction();
			// Status changes redraw all rows.
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
				// The toast appears only when the deleted URI belongs to this list.
				String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					int index = playlist.indexOfUri(uri);
					if (index != -1) {
						Toast.makeText(Podcast_1580911400_b01dce8e97.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
				// Only the two cache files this activity loads trigger a recheck and redraw.
				String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				if (filename != null && (filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1580911400_b01dce8e97_cache.dat"))) {
					startCacheStatusTask();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {

			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
				// Only non-empty messages are shown.
				String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1580911400_b01dce8e97.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();

			// Only process actions if the current playlist is the same as that being played.
			if (!isPlayingPlaylist()) {
				// Broadcasts about another list are ignored entirely.
				return;
			}

			// A state change redraws the rows so their play state updates.
			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek position updates the bar and time text only while a bar exists.
				if (progressBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
					progressBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			} else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
				// Errors replace the title text and are kept in statusText across recreation.
				String error = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				if (error != null) {
					setTrackTitle(error);
				}
			}
		}
	}

	/**
	 * Refreshes the cache and play state of the playlist's tracks in the background.
	 */
	final class CacheStatusTask extends AsyncTask<Void, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Void... none) {
			// Becomes true when any state was changed and the list needs a redraw.
			boolean updateNeeded = false;
			// Read once, so onStop clearing the field does not affect this walk.
			final AudioCacheService audioCacheService = Podcast_1580911400_b01dce8e97.this.audioCacheService;
			// Nothing is walked without both a playlist and a cache service.
			if (playlist != null && audioCacheService != null) {
				// Read once per walk and used for every track.
				boolean storageAvailable = NetworkState.isExternalStorageAvailable();
				boolean downloadAllowed = NetworkState.isDownloadAllowed();
				if (audioService != null) {
					// Play states are only reconciled when the service plays this list.
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					// The placeholder item is only a comparison target; play updates below also
					// require playing.
					AudioItem currentItem = playing ? audioService.getCurrentItem() : AudioItem.empty();

					// The walk checks isCancelled on each step so onStop can stop it.
					int positionCount = playlist.size();
					for (int position = 0; position < positionCount && !isCancelled(); position++) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String uri = item.uri;
							// Marks the service's current track among the rows.
							boolean playingItem = item.isSameAs(currentItem);
							// Update cache state (independently of playing state)
							if (audioCacheService.isCached(uri)) {
								final CacheItem cacheItem = audioCacheService.getItem(uri);
								// A pending record is cleared unless storage is available and its file
								// exists. A DOWNLOADED record gains the flag under the same test
								// and otherwise drops back to NONE. Both branches ask for a
								// redraw.
								if (cacheItem.downloaded) {
									if (!(storageAvailable && isTrackCached(audioCacheService, cacheItem.fileName))) {
										audioCacheService.setFlag(uri, false);
										updateNeeded = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (storageAvailable && isTrackCached(audioCacheService, cacheItem.fileName)) {
										audioCacheService.setFlag(uri, true);
									} else {
										audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
									updateNeeded = true;
								}
								final CacheItem.CacheState cacheState = cacheItem.state;
								// Handle queued downloads that have not been started
								if (downloadAllowed && (cacheState == CacheItem.CacheState.QUEUED)) {
									// Queued downloads start when downloading is allowed, but only
									// for remote tracks that are not live streams.
									if (item.isRemote() && !item.type.isLiveStream()) {
										audioCacheService.downloadFile(item.uri, false);
									}
								} else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
										&& (!playing || !playingItem)) {
									// A leftover PLAYING or STREAMING state on a track that is not
									// current becomes STOPPED.
									audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									updateNeeded = true;
								}
							}

							// Update play state only when matching service
							if (playing && playingItem) {
								// The current track is marked STREAMING or PLAYING by the
								// service's mode, or PAUSED when paused.
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
									} else {
										audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
									}
								} else {
									// Neither playing nor paused: skip without asking for a
									// redraw.
									if (!audioService.isPaused()) {
										continue;
									}
									audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
								}
								updateNeeded = true;
							}
						}
					}
				} else {
					// Get cache state, but don't try to detect leftover playing states
					int positionCount = playlist.size();
					// Without a service only the downloaded flag and state are reconciled with
					// files on storage.
					for (int i = 0; i < positionCount && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;

							// Update cache state (independently of playing state)
							if (audioCacheService.isCached(uri)) {
								final CacheItem cacheItem = audioCacheService.getItem(uri);
								// A downloaded record whose file still exists is skipped;
								// otherwise its flag is cleared.
								if (cacheItem.downloaded) {
									if (storageAvailable && isTrackCached(audioCacheService, cacheItem.fileName)) {
										continue;
									}

									audioCacheService.setFlag(uri, false);
								} else {
									// Records neither flagged nor DOWNLOADED are skipped without a
									// redraw.
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (storageAvailable && isTrackCached(audioCacheService, cacheItem.fileName)) {
										audioCacheService.setFlag(uri, true);
									} else {
										audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								// Any change in this walk asks for a redraw.
								updateNeeded = true;
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = audioCacheService;
			}

			// onPostExecute redraws only on true.
			return updateNeeded;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean status) {
			// Skipped when cancelled or when the activity no longer has a list view.
			if (!isCancelled() && status && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the field is replaced, against the old list: the service has none
				// or holds this same list.
				boolean needsApply = false;
				if (audioService != null) {
					// A service holding another podcast's list is left alone.
					if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
						needsApply = true;
					}
				}

				// Loaded lists always start with repeat off and the shuffle mode from
				// getShuffleMode.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// The manager passes the loaded list through its static handoff.
				Playlist loadedPlaylist = Podcast_1580911400_b01dce8e97_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// applyPlaylist copies the service's current index and state, then
					// setupAdapter shows the list and may autoplay.
					applyPlaylist(playlist);
					setupAdapter();
					// The loaded list is saved back to the json file.
					savePlaylist();

					// Installs the list in the service again when it had none or held this one
					// before.
					if (needsApply) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved list, so the asset source is expanded instead.
				expandPlaylist();
			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same flow as a load, without the save that the expand request already asked for.
				boolean needsApply = false;
				if (audioService != null) {
					if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
						needsApply = true;
					}
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist expandedPlaylist = Podcast_1580911400_b01dce8e97_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);
					// setupAdapter also restores the saved list position.
					setupAdapter();

					if (needsApply) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				// The progress ends whether or not an expanded list was delivered.
				hideRefreshProgress();
			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status is an enum name sent by the manager.
				String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
				if (status != null) {
					// An unknown name would make valueOf throw IllegalArgumentException.
					PlaylistStatus ps = PlaylistStatus.valueOf(status);
					switch (ps) {
						case ERROR_SAVING:
							break;
						case ERROR_LOADING:
							break;
						case ERROR_EXPANDING:
							// Only an expansion error ends the refresh progress.
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	//region Static methods
	private static boolean isTrackCached(final AudioCacheService cacheService, String uri) {
		// The second argument is a cache file name; true only when the service exists, the name is
		// non-empty and the file at the service's path exists.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	//endregion
}
