/*
 * Drives a podcast playlist screen: it builds or loads a playlist, shows it in a RecyclerView
 * through PlaylistAdapter, and turns play, pause, stop, download, share and ringtone requests into
 * intents for AudioService, AudioCacheService, SetRingtoneService and the
 * Podcast_1580908523_0c8b44f3e3_PlaylistManager service. onStart binds the audio and cache
 * services and registers four local broadcast receivers, and onStop saves the playlist, unbinds
 * the services and unregisters the receivers, so every use of audioService or audioCacheService is
 * null-checked. An expandable playlist is loaded or expanded by the playlist manager, and its
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast swaps in the new playlist, syncs it to the audio
 * service and refreshes the adapter. CacheRefreshTask reconciles cache records with the disk and
 * the player off the UI thread, and redraws the list when anything changed.
 */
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

import com.ixlerel.dev22839.app160638.CacheItem.CacheState;

import java.io.File;
import java.io.IOException;

public class Podcast_1580908523_0c8b44f3e3 extends AndromoActivity implements
	View.OnClickListener,
	PlaylistAdapter.ItemClickListener,
	PlaylistAdapter.ContextMenuListener {

	/**
	 * Static, so shared by every instance; while true, the context menu offers download actions
	 * for remote tracks that have no cache entry.
	 */
	static private boolean showDownloadOptions = true;
	/**
	 * Shared helper that isParentReachable asks whether this screen can navigate up to its parent.
	 */
	static private AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	/**
	 * Set from the binder in audioServiceConnection and cleared in onDestroy; it is null until the
	 * first bind completes, so every use is guarded.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;

	// service connection / load / save
	private boolean serviceBound = false;
	/**
	 * Set before bindService is called, so onStart does not bind a second time while a connection
	 * is still pending; onStop unbinds when either this flag or serviceBound is set, and playTrack
	 * sets it when it has to bind again.
	 */
	private boolean serviceBinding = false;
	private boolean cacheBound;
	/**
	 * The same pending-bind guard as serviceBinding, for the cache service connection.
	 */
	private boolean cacheBinding;

	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * At most one refresh runs at a time: startCacheRefresh cancels the previous task before
	 * starting another, and onStop cancels it before the services are unbound.
	 */
	private CacheRefreshTask cacheRefreshTask;
	private CacheSource cacheSource;

	// track info
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog; onSaveInstanceState reads it from the dialog's
	 * scroll view, and onPrepareDialog reapplies it with a posted scrollTo.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by showTrackInfo, saved and restored with the instance
	 * state, and rendered by onPrepareDialog; a null or empty value hides that section of the
	 * dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched behind progress dialog 3; non-null means a fetch is
	 * wanted, and it survives recreation so onPrepareDialog can start the fetch again.
	 */
	AudioItem pendingTrack;
	/**
	 * The running info fetch, kept so that cancelling the dialog or onDestroy can cancel it;
	 * showTrackInfo clears it when a result arrives.
	 */
	LoadTask loadTask;
	/**
	 * Uri of the last live stream whose info fetch failed with code -3 or -1, and isNewTrackInfo
	 * skips fetching that uri again; it is written from the StreamInfoTask error callback, hence
	 * volatile.
	 */
	volatile String lastBadHtml;

	// other
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int oldLeft = -536870913;
	private int oldTop = -536870913;
	/**
	 * True when the playlist comes from the playlist manager, loaded from file or expanded, rather
	 * than built directly from resources; it decides whether onStop saves the playlist and whether
	 * onRestart refreshes it.
	 */
	private boolean playlistExpandable;
	/**
	 * When true and no autoPlayIndex is set, track 0 is played once both the service and the
	 * playlist are ready, and the flag is then cleared.
	 */
	private boolean autoPlayPending;
	/**
	 * Set when the activity hands over a non-configuration instance, and cleared again in onPause.
	 */
	private boolean retaining;
	/**
	 * -1 means the theme color has not been read yet; onCreate fills it from AppBranding, and it
	 * is also passed to AppBranding.getAppName for share text.
	 */
	int appColor = -1;
	private int toolbarSwatch;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;

	// recycler view
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	// refresh button
	private MenuItem refreshItem;
	/**
	 * Records a request to show refresh progress before the refresh menu item exists;
	 * onCreateOptionsMenu starts the progress once the item is created, and the flag is saved with
	 * the instance state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh menu item is kept; it is set only for expandable playlists, since
	 * refresh re-expands the playlist through the manager.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog is showing; its OK button or a cancel clears it, and it is
	 * saved across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * The playlist shown and handed to the audio service; it is replaced as a whole when the
	 * playlist manager broadcasts a loaded or expanded playlist, and may be null until then.
	 */
	private Playlist playlist;

	/**
	 * Context menu group (1 ringtone, 2 notification, 3 alarm) and track position waiting on a
	 * permission round trip; -1 means nothing is pending. The group doubles as the permission
	 * request code.
	 */
	private int pendingType = -1;
	private int pendingPosition = -1;

	// ringtone, notification and alarm context menu groups
	private boolean groupOneEnabled = false;
	/**
	 * While these stay false, context menu groups 1, 2 and 3 do nothing in onContextItemSelected.
	 */
	private boolean groupTwoEnabled = false;
	private boolean groupThreeEnabled = false;

	// cached menu state
	private boolean showContextShare = true;
	/**
	 * showShare decides whether the toolbar share action is kept; showContextShare adds a share
	 * entry to each track's context menu.
	 */
	private boolean showShare = true;

	// seekbar state
	private SeekBar seekBar;
	private TextView timeCurrent;
	/**
	 * Flipped on each blink tick to toggle the visibility of the current-time label.
	 */
	private boolean blinkState = false;

	// handler for timer
	private final Handler handler = new Handler();

	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 for none; it is consumed
	 * once, by whichever of the service connection callback and refreshAdapter finds both the
	 * playlist and the service ready.
	 */
	private int autoPlayIndex = -1;

	/**
	 * Binds the audio service to this playlist; whichever of this callback and refreshAdapter runs
	 * with both the playlist and the service available performs any pending auto play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder carries a reference to the service; the null test below covers the case
			// where it yields nothing.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;

			if (playlist != null && audioService != null) {
				Playlist p = audioService.getPlaylist();

				// A service with no playlist, or an empty one, takes this screen's playlist
				// together with player type 2 and caching.
				if (p == null || p.size() == 0) {
					// the service has no playlist yet, give it ours
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
				}
				else {
					// When the service already holds this same playlist, its object is adopted so
					// the list shows the service's current track and state; a different playlist
					// in the service is left untouched.
					if (playlist.isSamePlaylist(p)) {
						// take over the service's up to date playlist
						playlist = p;
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);

						final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) adapter.setPlaylist(p);
					}
				}

				startCacheRefresh();

				// Auto play starts only if the service is stopped, or paused on some other
				// playlist; e.g. with the service paused on this playlist, the index is dropped
				// and the paused track stays as it was.
				if (autoPlayIndex >= 0) {
					final boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || audioService.isPaused() && !playlistPlaying) {
						playTrack(autoPlayIndex);
					}
					// Both requests are cleared even when nothing was played, so auto play happens
					// at most once per launch.
					autoPlayIndex = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// The go-to-current-track item depends on the service, so the menu is rebuilt now that
			// the service is bound.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cache service is switched to the shared cache file, and this podcast's own cache
			// file is then merged in; onStart repeats the same pair when the service is already
			// bound.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580908523_0c8b44f3e3_cache.dat");
			// Caching is enabled only when the audio service is playing this same playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setCachingEnabled(true);
			}

			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			// The adapter reads download states from the cache service, and a refresh then
			// reconciles the cache records with the disk.
			if (adapter != null) adapter.setCacheSource(audioCacheService);
			startCacheRefresh();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			// The adapter loses its cache source, so rows stop querying a service that is gone.
			cacheSource = null;
			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) adapter.setCacheSource((CacheSource) null);
		}
	};

	/**
	 * Toggles the current-time label between visible and invisible on each tick; nothing happens
	 * until timeCurrent has been found.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrent != null) {
				if (blinkState) {
					timeCurrent.setVisibility(View.VISIBLE);
				} else {
					timeCurrent.setVisibility(View.INVISIBLE);
				}
				blinkState = !blinkState;
			}
		}
	});

	@Override
	protected boolean isParentReachable() {
		// Asks the shared helper whether the parent named material can be reached.
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource.
		return this.getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580908523_0c8b44f3e3_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Setup runs in this order: base class, broadcast manager, toolbar and list, restored
		// state, auto play request, and then the playlist, which is either built at once from
		// resources or requested from the playlist manager.
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// toolbar (custom or SDK)
		setToolbarTitle(R.string.Podcast_1580908523_0c8b44f3e3_activity_title);

		// getting the recycler view and linear layout manager
		recyclerView = (RecyclerView) this.findViewById(R.id.recycler);

		// Do not change the size of the recycler view when the adapter
		// contents are modified
		recyclerView.setHasFixedSize(true);
		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// appColor is only -1 on a new instance, so the theme color is read once.
		if (appColor == -1) {
			appColor = AppBranding.getThemeColor(this);
		}
		// track info shown or being fetched before the restart
		boolean trackInfoPending = false;
		// Restores the track info, status text and refresh flags that onSaveInstanceState wrote;
		// the keys must match those exactly.
		if (savedInstanceState != null) {

			// restore state
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending track counts as track info in progress, even if the dialog itself
			// was not yet showing.
			if (pendingTrack != null) trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// A saved status line, such as an audio service error message, is shown again right
			// away.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				showTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		if (intent != null) {
			// Read on every creation, so a recreated activity sees the same extra again.
			autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// Auto play of the first track is off here; only an explicit AutoPlayTrack index triggers
		// auto play from this method.
		autoPlayPending = false;

		// define the playlist
		Playlist.PlaylistBuilder builder;
		// If the manager is already loading or expanding the playlist, no new request is made; its
		// broadcast will deliver the playlist to PlaylistManagerReceiver.
		boolean isExpanding = Podcast_1580908523_0c8b44f3e3_PlaylistManager.isLoadingOrExpanding(this);
		if (!isExpanding) {

			// Decided from the track type and file arrays.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast_1580908523_0c8b44f3e3_track_types,
					R.array.Podcast_1580908523_0c8b44f3e3_track_files);
			if (playlistExpandable) {
				// The saved playlist file is then requested with a maximum age of 86400000 ms, 24
				// hours, or with 0 when track info is shown or pending.
				needRefreshAction = true;
				// load the playlist file
				loadPlaylistFile(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);

			} else {
				// just build the playlist
				builder = new Playlist.PlaylistBuilder(this);
				// The same id is used by expandPlaylist, and createPlayIntent sends it as
				// PLAYLIST_ID.
				builder.id = "Podcast_1580908523_0c8b44f3e3/podcast_playlist_0";
				builder = builder.addTracks(this,
						R.array.Podcast_1580908523_0c8b44f3e3_track_files,
						R.array.Podcast_1580908523_0c8b44f3e3_track_titles,
						R.array.Podcast_1580908523_0c8b44f3e3_track_descriptions,
						R.array.Podcast_1580908523_0c8b44f3e3_track_types);
				// Manual advance, repeat off and the shuffle mode from getShuffleMode are the same
				// settings that expandPlaylist uses.
				builder.advanceMode = Playlist.AdvanceMode.MANUAL;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3_Episode";
				playlist = builder.build();
				// A directly built playlist gets no manager broadcast, so the adapter is created
				// or updated at once.
				refreshAdapter();
			}
		}
		else {

			// On a fresh start the expandable flag is computed here; after recreation the saved
			// values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1580908523_0c8b44f3e3_track_types,
						R.array.Podcast_1580908523_0c8b44f3e3_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Progress is shown only while the manager is expanding, not while it is merely
			// loading.
			boolean isSaving = Podcast_1580908523_0c8b44f3e3_PlaylistManager.isExpanding(this);
			if (isSaving) {
				startRefreshing();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);

		final Display display = ((WindowManager)getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

	/**
	 * Returns podcast_event, built from the lowercased type name and a suffix.
	 */
	private static String trackEvent() {
		return "Podcast".toLowerCase() + "_event";
	}

	@Override
	public void onStart() {
		super.onStart();

		// The player type preference is read again on every start, so changes made in
		// PodcastPreferences apply on return.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binding creates the audio service if needed; the START intent carries player type 2, the
		// same value this screen assigns to audioService.playerType everywhere.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
					"com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound, so it keeps running after onStop unbinds
		// it; BIND_IMPORTANT raises its priority while bound.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent(
					"com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(),
					AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheServiceConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCacheService != null) {
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580908523_0c8b44f3e3_cache.dat");
		}

		// Each receiver is registered only while its field is null, and onStop unregisters and
		// nulls it, so a start never registers the same receiver twice. These are local
		// broadcasts, seen only inside this app's process.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		// Audio service broadcasts for state, now playing text, position, track and error;
		// AudioServiceReceiver acts on them only while this playlist is loaded in the service.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Results reported by SetRingtoneService.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Playlist manager results for load, save, expand and error.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on return from the background, based on what the
		// manager last did: an expanded playlist is expanded again, and a saved one is reloaded
		// with the 24 hour maximum age.
		if (playlistExpandable) {
			AdManager.onActivityRestart();

			PlaylistStatus status = Podcast_1580908523_0c8b44f3e3_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {

				loadPlaylistFile(86400000L);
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
		// Scroll position and playback state are written on every pause, so restoreScroll can
		// return to the same row next time.
		savePreferences();
		retaining = false;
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
		// The expandable playlist is saved unless the manager is already saving or expanding, so
		// no second request is started while one is running.
		if (this.playlistExpandable && !Podcast_1580908523_0c8b44f3e3_PlaylistManager.isSavingOrExpanding(this))
			savePlaylistFile();

		// The cache refresh task reads audioService and audioCacheService, so it is cancelled
		// before they are unbound.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinds even when the bind is still pending, matching the bindService call made in
		// onStart or playTrack.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// The adapter drops its cache source first, and a save of the cache is requested while
		// audioCacheService is still set.
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null)
			adapter.setCacheSource((CacheSource) null);
		AudioCacheService.requestSave(this, audioCacheService);
		if (cacheBound || cacheBinding) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}

		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// View references are dropped and looked up again when next needed.
		trackTitleView = null;
		seekBar = null;
		// Ends any refresh progress and clears a remembered progress request.
		stopRefreshing();
	}

	@Override
	public void onDestroy() {
		// An info fetch still in flight is cancelled, and the pending track and service reference
		// are dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrack = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The pending track is saved only when set; onCreate treats its presence as a fetch to
		// resume.
		if (pendingTrack != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the dialog is showing;
		// otherwise no offset is written.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Asks the playlist manager service to build the playlist from the track resource arrays. An
	 * empty playlist carrying the id and modes is first handed over through the manager's static
	 * current playlist, then the EXPAND intent names the resource arrays and the file to save to,
	 * and asks for a save afterwards. The result arrives as a PLAYLIST_EXPANDED or ERROR
	 * broadcast, and refresh progress shows until then.
	 */
	private void expandPlaylist() {
		final String exactPath = "Podcast_1580908523_0c8b44f3e3/podcast_playlist_0";
		final Intent expandIntent = new Intent(
				"com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.action.EXPAND", null,
				getApplicationContext(),
				Podcast_1580908523_0c8b44f3e3_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = exactPath;
		builder.advanceMode = Playlist.AdvanceMode.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3_Episode";

		Podcast_1580908523_0c8b44f3e3_PlaylistManager.setCurrentPlaylist(builder.build());
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1580908523_0c8b44f3e3_track_files);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1580908523_0c8b44f3e3_track_titles);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1580908523_0c8b44f3e3_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1580908523_0c8b44f3e3_track_types);

		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
				"Podcast_1580908523_0c8b44f3e3_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshing();
	}

	/**
	 * Creates the adapter on first use, or gives the existing one the current playlist and cache
	 * source, and then scrolls to the saved row. Afterwards it performs any pending auto play
	 * under the same rule as the service connection: only when the service is stopped, or paused
	 * on another playlist.
	 */
	private void refreshAdapter() {

		// Nothing to do before onCreate has found the list.
		if (recyclerView == null)
			return;

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
					playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1580908523_0c8b44f3e3));
		}
		else {
			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				// update playlist and CacheSource references
				adapter.setPlaylist(playlist);
				if (audioCacheService != null)
					adapter.setCacheSource(audioCacheService);
			}
		}
		restoreScroll();

		// Before the service is bound, auto play is left to the connection callback.
		if (playlist == null || audioService == null)
			return;

		if (autoPlayIndex >= 0) {
			final boolean playlistPlaying =
					playlist.isSamePlaylist(audioService.getPlaylist());

			if (audioService.isStopped() ||
					audioService.isPaused() && !playlistPlaying) {

				playTrack(autoPlayIndex);
			}
			autoPlayIndex = -1;
			autoPlayPending = false;
		}
		else if (autoPlayPending) {

			// autoPlayPending plays track 0 under the same condition.
			final boolean playlistPlaying =
					playlist.isSamePlaylist(audioService.getPlaylist());

			if (audioService.isStopped() ||
					audioService.isPaused() && !playlistPlaying) {

				playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	@Override
	public final void onItemClick(final int pos) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (pos < 0) return;

		// Open the Episode activity for the selected track
		final Intent intent = new Intent(this,
				Podcast_1580908523_0c8b44f3e3_Episode.class);
		// CLEAR_TOP reuses an Episode activity already in the task instead of stacking a new one.
		// The playlist is passed through the manager's static current playlist rather than the
		// intent, and the launch is handed to AdManager.showInterstitial as an action.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", pos);
		Podcast_1580908523_0c8b44f3e3_PlaylistManager.setCurrentPlaylist(playlist);
		AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
	}

	/**
	 * Makes the audio service play the track at pos of this playlist. The playlist's index is set
	 * first, the service is given this playlist, and a play intent carries the index plus any
	 * position saved in the cache, so a partly heard episode resumes. Example: getProgress returns
	 * 95000 for the uri, so SEEK_TO is 95000; a negative value adds no seek. Nothing is sent
	 * without an adapter item or a bound service.
	 */
	private void playTrack(int pos)
	{
		if (playlist != null)
			playlist.setCurrentIndex(pos);

		final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView
				.getAdapter();
		final AudioItem item = (adapter != null) ? adapter.getItem(pos) : null;

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);

			Intent intent = new Intent(
					audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", pos);

			// resume from the position saved in the cache
			if (audioCacheService != null) {
				int millis = audioCacheService.getProgress(item.uri);
				if (millis >= 0)
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", millis);
			}
			startService(intent);
			// The title view is looked up again on the next showTrackTitle.
			trackTitleView = null;
			// If the service was not bound, bind now so later broadcasts and menu checks have it.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist, then stores its name under
	 * REPEAT_MODE in the SoundBoardActivity preferences with a synchronous commit. A non-empty
	 * message is shown in one reused toast, so rapid taps replace the text instead of queuing
	 * toasts.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		final SharedPreferences prefs = this.getSharedPreferences(
				"com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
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
	 * Returns SEQUENTIAL in every case: mode is set before the null test, so the fallbacks are not
	 * reached.
	 */
	private Playlist.ShuffleMode getShuffleMode() {

		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	// utility function: restore scroll positions as of previous session
	private void restoreScroll() {
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Defaults to row 0 when nothing was saved.
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	// utility function: save scroll positions to restore in subsequent sessions
	private void savePreferences() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, e.g. a single row taller than the screen, and is
			// stored as 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) index = 0;
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor edit = prefs.edit();
				if (edit != null) {
					edit.putInt("listIndex", index);
					// Playback state and current index are stored under playerState and
					// currentTrack.
					if (playlist != null) {
						edit.putString("playerState",
								playlist.playbackState.name());
						edit.putInt("currentTrack", playlist.getCurrentIndex());
					}
					edit.commit();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShare) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only when needRefreshAction is set; a progress request made
		// before the menu existed starts now that refreshItem is set.
		if (needRefreshAction) {
			// the refresh icon is visible
			this.refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshing();
			}
		}
		else {
			// no refresh icon
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		// The base class variant that takes the inflater finishes the menu.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go to current track is visible only while the service plays this playlist and the
		// playlist has a current index; without a service or playlist it is hidden.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {

				final boolean playlistPlaying = playlist.isSamePlaylist(
						audioService.getPlaylist());

				int currentTrackPosition = playlist.getCurrentIndex();
				boolean show = playlistPlaying && currentTrackPosition != -1;
				item.setVisible(show);
			}
			else {
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// handled stays true for actions dealt with here; false passes the item to the base class.
		boolean handled = true;

		switch (item.getItemId()) {

		// Refresh saves the scroll position and re-expands the playlist through the manager.
		case R.id.refresh: {
			savePreferences();
			expandPlaylist();
			trackEvent();
			getActivityTitleForAnalytics();
			break;
		}

		case R.id.preferences: {
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		}

		// The share text prefers what the service is playing: the now playing text, unless it is
		// the no-track placeholder, followed by the current item's uri. With no active service it
		// falls back to the playlist's current item, and with neither to the app name.
		case R.id.share: {
			String message = "";
			if (audioService != null && audioService.isActive()) {
				// share what is playing now
				String streamTitle = audioService.getNowPlayingText();
				if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
					message = getString(R.string.listening_to, streamTitle);
				}

				AudioItem item2 = audioService.getCurrentItem();
				if (item2 != null) {

					if (message.length() > 0) message += " ";
					message += item2.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				message = buildShareText(playlist.getCurrentItem());
			}
			if (message.length() == 0) {
				message = getString(R.string.listening_to, AppBranding.getAppName(this, appColor));
			}

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			startActivity(sharingIntent);
			break;
		}
		// Repeat items need a playlist; without one they go to the base class.
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF,
						null);
			}
			else {
				handled = false;
			}
			break;
		// Shuffle items are left to the base class.
		case R.id.shuffle_mode_on: {
			Playlist.ShuffleMode shuffleMode =
					Playlist.ShuffleMode.SHUFFLE;
			handled = false;
			break;
		}
		case R.id.shuffle_mode_off: {
			Playlist.ShuffleMode shuffleMode =
					Playlist.ShuffleMode.SEQUENTIAL;
			handled = false;
			break;
		}

		case R.id.stop: {
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		}

		// With this playlist playing and a current track, the Episode screen opens and the inner
		// break skips the toast; every other case ends in the no current track toast.
		case R.id.goto_current_track:

			if (playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSamePlaylist(
						audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (playlistPlaying && trackIndex != -1) {

					// Open the Episode activity for the selected track
					final Intent intent = new Intent(this,
							Podcast_1580908523_0c8b44f3e3_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					Podcast_1580908523_0c8b44f3e3_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
					break;
				}
			}
			Toast.makeText(Podcast_1580908523_0c8b44f3e3.this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;

		default:
			handled = false;
			break;
		}

		if (handled)
			return true;

		// Handle item selection
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int position) {
		// Builds a track's context menu. Each entry's item id is the track position, and its group
		// id names the action that onContextItemSelected dispatches on. Remote tracks without a
		// cache entry get download, cancel, stream, pause, stop and rewind entries from cache and
		// player state; other tracks get play, pause, stop, rewind and delete from the playlist's
		// recorded playback state. Without a cache service only share can appear.
		if (playlist == null) {
			return;
		}

		// Invalid positions get no menu at all.
		if (!playlist.isValidIndex(position)) {
			return;
		}

		final AudioItem item = playlist.getItem(position);

		if (item != null) {
			menu.setHeaderTitle(item.title);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (audioCacheService != null) {

			if (item != null &&
					item.isRemote() &&
					!item.isLocalFile() &&
					!audioCacheService.hasEntry(item.uri)) {

				if (showDownloadOptions) {
					// downloading is offered unless the track is already queued,
					// downloading, downloaded or playing
					boolean canDownload = false;
					if (audioCacheService != null) {
						CacheState cacheState = audioCacheService.getStatus(item.uri);
						canDownload = cacheState != CacheState.QUEUED &&
								cacheState != CacheState.DOWNLOADING &&
								cacheState != CacheState.DOWNLOADED &&
								cacheState != CacheState.PLAYING;
					}

					if (canDownload) {
						// If the item is being streamed, only show
						// the download option
						if (audioCacheService.getStatus(item.uri) != CacheState.STREAMING) {
							menu.add(11,
									position, 0,
									R.string.audio_context_menu_download_and_play);
						}
						menu.add(12,
								position, 0,
								R.string.audio_context_menu_download);
					}
				}

				// Cancel appears only while a download is running.
				if (audioCacheService != null
						&& audioCacheService.getStatus(item.uri) == CacheState.DOWNLOADING) {
					menu.add(13,
							position, 0,
							R.string.audio_context_menu_cancel_download);
				}

				// Streaming is offered unless the track is already streaming, downloading,
				// downloaded or playing.
				boolean canStream = false;
				if (audioCacheService != null) {
					CacheState cacheState = audioCacheService.getStatus(item.uri);
					canStream = cacheState != CacheState.STREAMING &&
							cacheState != CacheState.DOWNLOADING &&
							cacheState != CacheState.DOWNLOADED &&
							cacheState != CacheState.PLAYING;
				}
				if (canStream) {
					menu.add(14,
							position, 0,
							R.string.audio_context_menu_stream);
				}

				// True when the service holds this playlist and this row is its current track.
				boolean isThisTrack =
						audioService != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position);

				if (isThisTrack &&
						audioService.isPlaying()) {

					menu.add(16,
							position, 0,
							R.string.audio_context_menu_pause);
				}

				// Stop needs a playing or paused current track, and rewind also needs a position
				// above 0; for other rows rewind appears when the cache holds saved progress above
				// 0.
				if (isThisTrack &&
						(audioService.isPlaying() ||
								audioService.isPaused())) {

					menu.add(17,
							position, 0,
							R.string.audio_context_menu_stop);

					if (audioService != null &&
							audioService.getPosition() > 0) {
						menu.add(18,
								position, 0,
								R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getProgress(item.uri) > 0) {
					menu.add(18,
							position, 0,
							R.string.audio_context_menu_rewind);
				}
			}
			else {

				// other context menu options: Play, Pause, Stop, Delete
				boolean isThisTrack =
						audioService != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position);

				// This branch reads the playlist's own recorded playbackState rather than asking
				// the service.
				AudioService.PlaybackState audioStatus =
						playlist.playbackState;

				// Play is offered except on the current track while it is Playing.
				if (!isThisTrack ||
						audioStatus !=
						AudioService.PlaybackState.Playing) {

					menu.add(15,
							position, 0, R.string.audio_context_menu_play);
				}

				if (isThisTrack) {
					if (audioStatus ==
							AudioService.PlaybackState.Playing ||
							audioStatus ==
							AudioService.PlaybackState.Preparing) {

						menu.add(16,
								position, 0, R.string.audio_context_menu_pause);
					}

					// Stop is offered for the current track in any state but Stopped.
					if (audioStatus !=
							AudioService.PlaybackState.Stopped) {
						menu.add(17,
								position, 0, R.string.audio_context_menu_stop);
					}

					if (audioService != null &&
							audioService.getPosition() > 0) {
						menu.add(18,
								position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getProgress(item.uri) > 0) {
					menu.add(18,
							position, 0,
							R.string.audio_context_menu_rewind);
				}
				// Delete appears only when the cache has an entry for the track.
				if (item != null &&
						audioCacheService.hasEntry(item.uri)) {

					menu.add(19,
							position, 0, R.string.audio_context_menu_delete);
				}
			}
		}
		if (showContextShare) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		// menu.add used the track position as the item id, so it is read back here; -1 goes to the
		// base class.
		final int pos = item.getItemId();
		if (pos == -1) {
			return super.onContextItemSelected(item);
		}

		Intent launch;
		boolean doSuper = false;

		// Group ids are those chosen in onCreateItemContextMenu; unknown groups go to the base
		// class.
		switch (item.getGroupId()) {
		case 6: {
			// Stores the track and shows progress dialog 3; onPrepareDialog starts the fetch for
			// pendingTrack.
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(pos);
				if (playlistItem != null) {
					pendingTrack = playlistItem;
					showDialog(3); // get track info
				}
			}
			break;
		}
		case 12: {
			// download only
			if (playlist != null) {

				final AudioItem currItem = playlist.getItem(pos);
				// Only remote, non-live tracks can be downloaded. With the cache service bound the
				// download starts directly; otherwise a DOWNLOAD intent with AUTOPLAY false starts
				// the service to do it.
				if (currItem != null &&
						currItem.isRemote() &&
						!currItem.type.isLiveStream()) {

					if (audioCacheService != null) {
						// start just the download
						audioCacheService.downloadFile(currItem.uri, false);
					}
					else {
						launch = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(),
								AudioCacheService.class);

						launch.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", currItem.uri);
						launch.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
						startService(launch);
					}
				}
			}
			break;
		}
		case 11: {

			// download then play
			if (playlist != null) {
				final AudioItem currItem = playlist.getItem(pos);
				if (currItem != null &&
						currItem.isRemote() &&
						!currItem.type.isLiveStream()) {

					// A fresh request code keeps this PendingIntent distinct from earlier ones,
					// since PendingIntents with equal intents and request codes are reused. It is
					// passed along with the download request, through the bound service or as the
					// AUTOPLAY_INTENT extra.
					int requestCode = RequestCodes.next();
					final PendingIntent launchAfterDownload =
							Podcast_1580908523_0c8b44f3e3.createPlayPendingIntent(
									this, playlist, pos, currItem.title, requestCode);

					if (launchAfterDownload != null) {

						if (audioCacheService != null) {
							audioCacheService.enqueueDownload(currItem.uri,
									false, true, launchAfterDownload);
						}
						else {
							launch = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							launch.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", currItem.uri);
							launch.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
							launch.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT",
									launchAfterDownload);
							startService(launch);
						}

						trackEvent();
						getActivityTitleForAnalytics();
					}
					else {
						Toast.makeText(this,
								R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
		case 13: {

			// cancel download
			if (playlist != null && audioCacheService != null) {
				final AudioItem currItem = playlist.getItem(pos);
				if (currItem != null) {

					audioCacheService.cancelDownload(currItem.uri);
				}
			}
			break;
		}
		case 14: {

			// stream
			playTrack(pos);
			trackEvent();
			getActivityTitleForAnalytics();
			break;
		}
		case 15: {

			// play
			playTrack(pos);
			trackEvent();
			getActivityTitleForAnalytics();
			break;
		}
		case 16: {
			// pause/resume
			if (audioService != null && playlist != null) {

				// Pause, stop and rewind act on the service only when it holds this playlist and
				// pos is its current track.
				boolean playlistIsLoaded = playlist.isSamePlaylist(
						audioService.getPlaylist()) &&
						playlist.isCurrentIndex(pos);

				if (playlistIsLoaded) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
					launch = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(launch);
				}
			}
			break;
		}
		case 17: {
			// stop all tracks
			if (audioService != null && playlist != null) {

				boolean playlistIsLoaded = playlist.isSamePlaylist(
						audioService.getPlaylist()) &&
						playlist.isCurrentIndex(pos);

				if (playlistIsLoaded) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
					launch = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(launch);
				}
			}
			break;
		}
		// Rewind on the current track seeks the service to 0 and clears the saved progress; on any
		// other track only the saved progress is cleared. The list is then redrawn so progress
		// indicators update.
		case 18: {
			// reset track position
			if (audioService != null && playlist != null) {

				boolean playlistIsLoaded = playlist.isSamePlaylist(
						audioService.getPlaylist()) &&
						playlist.isCurrentIndex(pos);
				boolean reset = false;

				if (playlistIsLoaded) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
					audioService.seekTo(0);

					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(pos), 0);
					}
					reset = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(pos), 0);
					reset = true;
				}

				if (reset) {
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
		case 19: {
			// delete file
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(pos);
				if (playlistItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteCachedFile(playlistItem.uri);
					}
					else {
						launch = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
								null, this.getApplicationContext(),
								AudioCacheService.class);

						launch.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", playlistItem.uri);
						startService(launch);
					}
				}
			}
			break;
		}
		// Ringtone, notification and alarm requests first need permission to write system
		// settings, then storage permission; each step stores the group and position so the round
		// trip can finish the request.
		case 1: {
			if (groupOneEnabled) {

				boolean canWrite;
				canWrite = canWriteSettings();
				if (canWrite == false) {
					requestWriteSettings(1, pos);
				}
				else {
					requestStoragePermission(1, pos);
				}
			}
			break;
		}
		case 2: {
			if (groupTwoEnabled) {
				boolean canWrite;
				canWrite = canWriteSettings();
				if (canWrite == false) {
					requestWriteSettings(2, pos);
				}
				else {
					requestStoragePermission(2, pos);
				}
			}
			break;
		}
		case 3: {
			if (groupThreeEnabled) {
				boolean canWrite;
				canWrite = canWriteSettings();
				if (canWrite == false) {
					requestWriteSettings(3, pos);
				}
				else {
					requestStoragePermission(3, pos);
				}
			}
			break;
		}
		// Builds the share text for the chosen track; a null playlist or item gives an error toast
		// instead.
		case 4: {
			if (showContextShare) {
				Intent sharingIntent = null;

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(pos);
					if (item2 != null) {

						String message = buildShareText(item2);
						if (message.length() == 0) {
							message = getString(
									R.string.listening_to,
									AppBranding.getAppName(this, appColor));
						}
						sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								message);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}

				if (sharingIntent != null) {
					startActivity(sharingIntent);
				}
			}
			break;
		}
		default:
			doSuper = true;
			break;
		}
		return doSuper ? super.onContextItemSelected(item) : true;
	}

	/**
	 * Wraps createPlayIntent in a service PendingIntent under the caller's request code, so it can
	 * later start AudioService playing trackIndex of this playlist.
	 */
	static PendingIntent createPlayPendingIntent(Context context,
			Playlist playlist, int trackIndex, String title, int requestCode) {

		return PendingIntent.getService(context, requestCode,
				createPlayIntent(context, playlist, trackIndex, title), 0);
	}

	// builds the intent that makes the audio service play the given track,
	// e.g. once a download has finished
	private static Intent createPlayIntent(Context context,
			Playlist playlist, int trackIndex, String title) {

		final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context,
				AudioService.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
		// The playlist id is added only when a playlist is given, and the title only when it is
		// non-empty.
		if (playlist != null)
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID",
					playlist.id);

		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1580908523_0c8b44f3e3_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty())
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);

		// The load intent names the same playlist file that loadPlaylistFile and savePlaylistFile
		// use, and is wrapped under its own request code.
		Intent getPlaylist = Podcast_1580908523_0c8b44f3e3_PlaylistManager.createLoadIntent(
				context, "Podcast_1580908523_0c8b44f3e3_playlist.json");

		// lets the service reload the playlist if it has lost it
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), getPlaylist, 0));

		return intent;
	}

	/**
	 * Needs WRITE_EXTERNAL_STORAGE before setting a track as ringtone, notification or alarm
	 * sound. When it is already granted, setRingtone runs at once and the pending values are
	 * cleared; otherwise the permission is requested with the group as request code, after a
	 * rationale dialog when the platform asks for one, and onRequestPermissionsResult completes
	 * the request.
	 */
	private void requestStoragePermission(int group, int pos) {
		pendingType = group;
		pendingPosition = pos;

		// Need permission to modify external storage
		final int permissionCheck = ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK proceeds; Cancel, or any other button, abandons the pending
						// request.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(
									Podcast_1580908523_0c8b44f3e3.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingType);
						}
						else if (which == DialogInterface.BUTTON_NEGATIVE) {
							pendingType = -1;
							pendingPosition = -1;
						}
						else {
							pendingType = -1;
							pendingPosition = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingPosition = -1;
					}
				});
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, group);
			}
		}
		else {
			// Groups map to ringtone types: 1 ringtone, 2 notification, 3 alarm.
			switch (group) {
			case 1: {
				setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2: {
				setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3: {
				setRingtone(pos, RingtoneManager.TYPE_ALARM);
				break;
			}
			}

			pendingType = -1;
			pendingPosition = -1;
		}
	}

	private void showPermissionDialog(String message,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {

		// Both buttons share one listener, which tells them apart by its which argument;
		// dismissing with back or an outside touch goes to the cancel listener.
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, clickListener)
		.setNegativeButton(android.R.string.cancel, clickListener)
		.setOnCancelListener(cancelListener)
		.create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		// Request codes 1 to 3 are the groups passed by requestStoragePermission. An empty result
		// array, which the platform delivers when a request is interrupted, counts as denied. The
		// pending values are cleared afterwards on every path, including codes handled by the base
		// class.
		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}
		case 2: {
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		}
		case 3: {
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
			}
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}

		pendingType = -1;
		pendingPosition = -1;
	}

	/**
	 * Explains the need, then opens the system screen where the user lets this package modify
	 * system settings; the answer returns to onActivityResult under request code 50, which
	 * continues with the stored type and position.
	 */
	private void requestWriteSettings(int type, int pos) {
		this.pendingType = type;
		this.pendingPosition = pos;
		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							final String packageName = "com.ixlerel.dev22839.app160638";
							Intent intent = new Intent(
									android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:" + packageName));
							startActivityForResult(intent, 50);
						}
						else if (which == DialogInterface.BUTTON_NEGATIVE) {
							pendingType = -1;
							pendingPosition = -1;
						}
						else {
							pendingType = -1;
							pendingPosition = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingPosition = -1;
					}
				});
	}

	/**
	 * Before API 23 the permission needs no runtime grant, so the result stays true.
	 */
	private boolean canWriteSettings() {

		boolean result = true;

		if (Build.VERSION.SDK_INT >=
				Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Receives a fetch result, clears the fetch state at once, and posts the UI work to the
	 * handler: close the progress dialog, fill the track info fields and show dialog 2.
	 */
	private void showTrackInfo(AudioItem item, StreamInfo info) {

		loadTask = null;
		pendingTrack = null;

		if (handler != null) {

			final AudioItem _item = item;
			final StreamInfo _info = info;
			handler.post(new Runnable() {

				@Override
				public void run() {
					removeDialog(3);
					// StreamInfo.empty() marks "no info" and is compared by reference.
					boolean parsed = _info != null && _info != StreamInfo.empty();
					if (parsed) {
						// With a song title, the heading is the track title, two line separators
						// and then the song, e.g. Radio One, a blank line, Song A.
						String crlf = System.getProperty("line.separator");
						if (_info.getSongTitle().length() > 0) {
							trackInfoTitle = _item.title +
									crlf +
									crlf +
									_info.getSongTitle();
						}
						else {
							trackInfoTitle = _item.title;
						}
						// A non-zero status is shown as online.
						trackInfoShoutcast = getString(
								_info.status != 0 ?
										R.string.metadata_status_online :
											R.string.metadata_status_offline)
										+ crlf +
										getString(R.string.metadata_current_listeners, _info.currentListeners,
												_info.uniqueListeners) + crlf +
												getString(R.string.metadata_peak_listeners, _info.peakListeners) +
												crlf +
												getString(R.string.metadata_max_listeners, _info.maxListeners) +
												crlf +
												getString(R.string.metadata_bitrate, _info.bitrate);
					}
					else {

						trackInfoTitle = _item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are cleared on both paths, so those sections stay
					// hidden; the description comes from the playlist item.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = _item.description;

					// A newly shown dialog starts at the top.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewTrackInfo(_item.uri);
				}
			});
		}
	}

	/**
	 * True for a non-null uri that differs from the last failed one; with lastBadHtml null, every
	 * non-null uri counts as new.
	 */
	private boolean isNewTrackInfo(final String _html) {
		return _html != null && !_html.equals(lastBadHtml);
	}

	/**
	 * Dialog 2 is the track info dialog and 3 its progress dialog; each is built here and filled
	 * or started by onPrepareDialog before it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		case 2: { // Track info

			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(

					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				// OK and cancel both mark the dialog as no longer showing, so it is not restored
				// after recreation.
				@Override
				public void onClick(DialogInterface dialog,    int which) {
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
		}
		case 3: { // Track info (progress)

			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {

				// Cancelling the spinner cancels the running fetch and drops the pending track;
				// removeDialog discards the dialog, so a later request builds a new one.
				@Override
				public void onCancel(DialogInterface dialog) {
					if (loadTask != null) {
						loadTask.cancel(true);
						loadTask = null;
						pendingTrack = null;
						removeDialog(3);
					}
				}
			});
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		switch (id) {

		case 2: // Track info

			// Each section (artist, album, year, status, description) has a heading, a separator
			// line and a text view, all shown when its text is non-empty and set to GONE
			// otherwise. The title never hides and falls back to a no-title string.
			if (showingTrackInfo && trackInfoView != null) {

				TextView trackInfoText1 = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoText1 != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoText1.setText(trackInfoTitle);
					}
					else {
						trackInfoText1.setText(getString(R.string.track_has_no_title));
					}
				}

				View trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
				View trackInfoSeparator = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoText2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.VISIBLE);
					if (trackInfoText2 != null) {
						trackInfoText2.setText(trackInfoArtist);
						trackInfoText2.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.GONE);
					if (trackInfoText2 != null) trackInfoText2.setVisibility(View.GONE);
				}

				trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
				trackInfoSeparator = trackInfoView.findViewById(R.id.album_line);
				trackInfoText2 = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.VISIBLE);
					if (trackInfoText2 != null) {
						trackInfoText2.setText(trackInfoAlbum);
						trackInfoText2.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.GONE);
					if (trackInfoText2 != null) trackInfoText2.setVisibility(View.GONE);
				}

				trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
				trackInfoSeparator = trackInfoView.findViewById(R.id.year_line);
				trackInfoText2 = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.VISIBLE);
					if (trackInfoText2 != null) {
						trackInfoText2.setText(trackInfoYear);
						trackInfoText2.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.GONE);
					if (trackInfoText2 != null) trackInfoText2.setVisibility(View.GONE);
				}
				trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				trackInfoSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfoText2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.VISIBLE);
					if (trackInfoText2 != null) {
						trackInfoText2.setText(trackInfoShoutcast);
						trackInfoText2.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.GONE);
					if (trackInfoText2 != null) trackInfoText2.setVisibility(View.GONE);
				}
				trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
				trackInfoSeparator = trackInfoView.findViewById(R.id.description_line);
				trackInfoText2 = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.VISIBLE);
					if (trackInfoText2 != null) {
						trackInfoText2.setText(trackInfoDescription);
						trackInfoText2.setVisibility(View.VISIBLE);
						// The scroll offset is applied in a posted runnable, after the text has
						// been laid out, so a long description returns to where it was.
						final ScrollView scroller =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new Runnable() {
								@Override
								public void run() {
									scroller.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if (trackInfoSeparator != null) trackInfoSeparator.setVisibility(View.GONE);
					if (trackInfoText2 != null) trackInfoText2.setVisibility(View.GONE);
				}
			}
			break;

		// Runs whenever dialog 3 is prepared, including its recreation after a restart, and this
		// is how a pending fetch resumes. A live stream whose uri equals lastBadHtml is not
		// fetched and gets StreamInfo.empty().
		case 3: // Track info (progress)
			if (pendingTrack != null) {

				final AudioItem item = pendingTrack;
				if (item.type.isLiveStream()) {
					if (isNewTrackInfo(item.uri)) {

						pendingTrack = item;
						final StreamInfoTask.ListListener infoHandler =
								new StreamInfoTask.ListListener() {

							@Override
							public void onStreamInfo(final StreamInfo info) {
								showTrackInfo(item, info);
							}

							@Override
							public void onError(final String url, final int code) {
								// Codes -3 and -1 record the url, so the next request for it skips
								// the fetch and shows an empty result; other codes leave it open
								// to retry.
								if (code == -3 || code == -1)
									lastBadHtml = url;
							}
						};

						final StreamInfoTask task = new StreamInfoTask(infoHandler);
						loadTask = task;
						task.execute(new String[]{item.uri});
					}
					else {
						showTrackInfo(item, StreamInfo.empty());
					}
				}
				else {

					pendingTrack = item;

					// The TrackInfo is not read; the result shows the title and description with
					// an empty stream info.
					final TrackInfoCallback infoHandler = new TrackInfoCallback() {
						@Override
						public void onTrackInfo(final TrackInfo info) {
							showTrackInfo(item, StreamInfo.empty());
						}
					};

					// Asset tracks are opened through the AssetManager, prefixed with the playlist
					// folder when it is non-empty: folder audio and uri ep1.mp3 open
					// audio/ep1.mp3. Other tracks are fetched remotely by uri.
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(infoHandler);
						loadTask = task;
						String fileName = item.uri;
						try {
							String prefix = playlist.folder;
							if (prefix != null && !"".equals(prefix))
								fileName = prefix + "/" + fileName;
							AssetFileDescriptor descriptor = getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[]{descriptor});
						}
						catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
										Toast.makeText(Podcast_1580908523_0c8b44f3e3.this,
												getString(R.string.audio_file_not_found,
														item.title), 3000).show();
									}
								});
							}
						}
					}
					else {
						final RemoteInfoTask task = new RemoteInfoTask(infoHandler);
						loadTask = task;
						task.execute(new String[]{item.uri});
					}
				}
			}
			else {
				// Without a pending track there is nothing to fetch, so the progress dialog is
				// removed.
				if (handler != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							removeDialog(3);
						}
					});
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 50 is the write settings screen opened by requestWriteSettings. If the permission
		// is now granted, the stored group and position continue to the storage permission step;
		// otherwise they are cleared.
		if (requestCode == 50) {
			boolean canWrite_Settings = canWriteSettings();
			if (canWrite_Settings == true) {
				if (pendingType != -1 &&	pendingPosition != -1) {
					requestStoragePermission(pendingType, pendingPosition);
				}
			}
			else {
				pendingType = -1;
				pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE, as on
	 * devices without a cellular radio, returns false.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the
	 * position holds an item, that it is not a live stream, and for ringtones that the device has
	 * phone service; each failure shows a toast and stops. Otherwise SetRingtoneService receives
	 * the item, the playlist folder and the type.
	 */
	private void setRingtone(int trackPosition, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackPosition) ?
						playlist.getItem(trackPosition) : null;

						if (item != null) {
							if (item.type.isLiveStream()) {
								final String errorMessage =
										getString(R.string.unable_to_set_live_stream,
												getTypeName(type));
								Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
								return;
							}
							else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
								final String errorMessage =
										getString(R.string.unable_to_set_ringtone_on_wifi);
								Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
								return;
							}
							else {
								Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
								ringtoneIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
								ringtoneIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
								ringtoneIntent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);

								startService(ringtoneIntent);
								return;
							}
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							return;
						}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
		}
		else {
			final String errorMessage = getString(R.string.unable_to_set_no_external_storage,
					getTypeName(type));
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 *
	 * @param rawType
	 * Should be TYPE_ALARM, TYPE_NOTIFICATION, or TYPE_RINGTONE
	 * @return Returns the type as it appears in menus
	 */
	private String getTypeName(int rawType) {

		String type;
		switch (rawType) {

		case RingtoneManager.TYPE_RINGTONE: {
			type = getString(R.string.ringtone);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			type = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			type = getString(R.string.alarm_sound);
			break;
		}
		default:
			// Any other type is a caller error and throws.
			throw new IllegalArgumentException("Invalid type: " + rawType);
		}
		return type;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Builds the share line for a track: the title, then in parentheses whichever of album, artist
	 * and date exist, separated by commas, then the uri, all passed through the listening_to
	 * string. Example: title Ep 5, album Tech, artist Ann and no date give Ep 5 (Tech, Ann)
	 * followed by a space and the uri. Without a title only the uri is used, and with neither,
	 * listening_to gets an empty text.
	 */
	private String buildShareText(AudioItem item) {

		String message = "";
		if (item != null) {

			String title = item.title;
			if (title != null && title.length() > 0) {
				String genre = item.album;
				String artist = item.artist;
				String year = item.date;
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasGenre || hasArtist || hasYear) {
					title += " (";
					if (hasGenre) {
						title += genre;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							// Dates are parsed by DateParser and shown as an abbreviated date in
							// the device's format.
							title += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE |
									DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE |
									DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasYear) {
						title += DateUtils.formatDateTime(this,
								DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE |
								DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				title += item.uri;
				message = title;
			}
			else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					message = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, message);
	}

	@Override
	public void onClick(View v) {
		// Handles the player control buttons by sending intents to the bound service.
		if (v != null) {

			final int id = v.getId();
			Intent launch;

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					launch = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// Plays the playlist's current index, or 0 without a playlist.
					launch.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					launch.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
					startService(launch);

					trackEvent();
					getActivityTitleForAnalytics();
				}

			} else if (id == R.id.pause) {
				if (audioService != null) {
					launch = new Intent(audioService.getPauseAction(), null, this, audioService
							.getClass());
					startService(launch);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					launch = new Intent(audioService.getStopAction(), null, this, audioService
							.getClass());
					startService(launch);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, previous and next are sent to it;
				// otherwise only the playlist's own index moves and the list is redrawn, without
				// starting playback.
				if (isPlayingPlaylist()) {
					launch = new Intent(audioService.getPreviousAction(), null, this, audioService
							.getClass());
					startService(launch);
				}
				else if (playlist != null) {
					playlist.previous();
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					launch = new Intent(audioService.getNextAction(), null, this, audioService
							.getClass());
					startService(launch);
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode =
							Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing each step
				// in a toast; without a playlist the cycle starts from OFF.
				Playlist.RepeatMode repeatMode = playlist != null ?
						playlist.repeatMode : Playlist.RepeatMode.OFF;

				switch (repeatMode) {

				case OFF:
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onToolbarSwatchReady(int primaryColor, int primaryDarkColor) {
		// -1 is ignored, keeping the previous swatch.
		if (primaryColor != -1)
			this.toolbarSwatch = primaryColor;
	}

	/**
	 * Looked up lazily, and dropped in onStop and playTrack.
	 */
	private TextView trackTitleView;
	/**
	 * Last text shown in the title view; it is saved with the instance state.
	 */
	private String statusText;

	/**
	 * Shows refresh progress by expanding the refresh item's action view; if the menu does not
	 * exist yet, the request is remembered in startProgressWhenReady.
	 */
	private void startRefreshing() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Collapses the action view if there is one and drops any remembered request.
	 */
	private void stopRefreshing() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Asks the playlist manager to load the saved playlist file if it is no older than
	 * maxAgeInMillis; the answer is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads
	 * to expandPlaylist.
	 */
	private void loadPlaylistFile(long maxAgeInMillis) {
		final Intent load = new Intent(
				"com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.action.LOAD",
				null, this,
				Podcast_1580908523_0c8b44f3e3_PlaylistManager.class);
		load.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
				"Podcast_1580908523_0c8b44f3e3_playlist.json");
		load.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeInMillis);
		startService(load);
	}

	/**
	 * Hands the current playlist to the manager through its static slot, then asks it to write the
	 * same file name that loading reads.
	 */
	private void savePlaylistFile() {
		final Intent save = new Intent(
				"com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.action.SAVE",
				null, this,
				Podcast_1580908523_0c8b44f3e3_PlaylistManager.class);

		save.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
				"Podcast_1580908523_0c8b44f3e3_playlist.json");

		Podcast_1580908523_0c8b44f3e3_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	/**
	 * Called when either service connects and when a cache file finishes loading.
	 */
	private void startCacheRefresh() {
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}
		cacheRefreshTask = new CacheRefreshTask();
		if (cacheRefreshTask != null) {
			cacheRefreshTask.execute();
		}
	}

	// true if the cached file of a track is on the device
	private static boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
		// A null or empty file name counts as unavailable without touching the disk.
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	// hands a freshly loaded playlist to the audio service, keeping the
	// current track if the service is playing the same playlist
	private void syncServicePlaylist(Playlist loaded) {
		if (audioService != null && loaded != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepare();
				// The receivers call this after assigning the loaded playlist to the field, so
				// this compares the service's playlist with the loaded one. When they differ but
				// are the same playlist, the current track is carried over: the service's index if
				// it still names the service's current item, otherwise that item is searched in
				// the loaded list by equality, then by uri. Example: the service plays uri X at
				// index 3 and X sits at index 4 in the loaded list, so 4 becomes current.
				if (!current.isEqualTo((Object) playlist)) {
					// A different playlist in the service is left as it is.
					if (!current.isSamePlaylist(loaded)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = loaded.indexOf(currentItem);
							if (index == -1) {
								index = loaded.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// The loaded playlist takes over the service's playback state.
				loaded.playbackState = audioService.getState();
			}
			// A service without a playlist simply receives the loaded one.
			audioService.setPlaylist(loaded);
			audioService.playerType = 2;
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	private void showTrackTitle(String text) {

		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private Runnable progressRunnable = new Runnable() {
		/**
		 * Show the current playback position, or "0:00" when there is none.
		 */
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						if (timeCurrent == null) {
							timeCurrent = (TextView) findViewById(R.id.time_current);
						}
						if (timeCurrent != null)
							timeCurrent.setText(TimeFormatter.formatMillis(currentPosition));
					}
					else {
						seekBar.setProgress(currentPosition);
						if (timeCurrent == null) {
							timeCurrent = (TextView) findViewById(R.id.time_current);
						}
						if (timeCurrent != null)
							timeCurrent.setText("0:00");
					}
					// The runnable reposts itself every 1000 ms only while playing, so updates
					// stop on their own once playback pauses or stops.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
			}
		}
	};

	/**
	 * True when the service is bound and holds this same playlist; audio broadcasts are ignored
	 * otherwise.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// broadcast handlers ----------------------------------------------------

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * Applies the playlist manager's results to this screen.
		 */
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the swap: true when the service has no playlist or holds the old
				// one, so the new object is then given to the service too.
				boolean isPlaying = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist));

				// A loaded playlist gets repeat OFF and the shuffle mode from getShuffleMode.
				Playlist.RepeatMode repeatMode =
						Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Podcast_1580908523_0c8b44f3e3_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshAdapter();
					// After loading, the playlist is written back to file; an expanded one is not,
					// since the EXPAND request already asked for a save.
					savePlaylistFile();
					if (isPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}

			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {

				// No usable saved file, so the playlist is rebuilt from resources.
				Podcast_1580908523_0c8b44f3e3.this.expandPlaylist();
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {

				boolean isPlaying = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeatMode =
						Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Podcast_1580908523_0c8b44f3e3_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {

					playlist = loaded;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshAdapter();

					if (isPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}

				// Progress ends whether or not a playlist arrived.
				stopRefreshing();

			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3.PlaylistManager.broadcast.ERROR"
					.equals(action)) {

				String status = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus =
							PlaylistStatus.valueOf(status);
					switch (playlistStatus) {

					case ERROR_LOADING:
						break;
					// Only an expansion error affects this screen, by ending the refresh progress.
					case ERROR_EXPANDING:
						stopRefreshing();
						break;
					case ERROR_SAVING:
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * Keeps the list in step with the cache service.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any status change redraws every row.
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)) {
				String uriString = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (uriString != null && uriString.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(uriString);
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uriString = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (uriString != null && uriString.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(uriString);
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
				String uriString = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (uriString != null && uriString.length() > 0) {
					// The deletion toast appears only for uris in this playlist.
					if (playlist != null && playlist.indexOfUri(uriString) != -1) {
						Toast.makeText(Podcast_1580908523_0c8b44f3e3.this, R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				// Only the two cache files this screen uses trigger a refresh and redraw.
				if (fileName != null &&
						(fileName.equals("audio_cache.dat") ||
								fileName.equals("Podcast_1580908523_0c8b44f3e3_cache.dat"))) {

					startCacheRefresh();
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
				String error = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				// A non-empty error message from the cache service is shown as a long toast.
				if (error != null && error.length() > 0) {
					Toast.makeText(Podcast_1580908523_0c8b44f3e3.this, error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingPlaylist()) {
				// this playlist is not the one loaded into the audio service
				return;
			}
			// State changes redraw the rows so play and pause indicators match the player.
			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {

				// The seek bar and time label follow the reported position; without a seek bar
				// nothing changes.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION",
							0);
					seekBar.setProgress(seekPosition);
					if (timeCurrent == null) {
						timeCurrent = (TextView) findViewById(R.id.time_current);
					}
					if (timeCurrent != null)
						timeCurrent.setText(TimeFormatter.formatMillis(seekPosition));
				}
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {

				String message = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				// Error text replaces the track title and, through statusText, survives
				// recreation.
				if (message != null) {
					showTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Brings the cache records for this playlist in line with the disk, external storage and the
	 * player. An entry marked available offline loses that flag unless external storage is
	 * available and its file exists. A DOWNLOADED entry becomes available offline under the same
	 * test, or drops back to NONE. It returns Boolean true when anything changed, and
	 * onPostExecute uses that to redraw the list on the UI thread.
	 */
	final class CacheRefreshTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] arg0) {
			boolean changed = false;
			// The playlist and cache service are captured once as the task starts.
			final Playlist p = Podcast_1580908523_0c8b44f3e3.this.playlist;
			final AudioCacheService audioCacheService = Podcast_1580908523_0c8b44f3e3.this.audioCacheService;

			if (p != null && audioCacheService != null) {

				// Storage and download permission are sampled once per run.
				final boolean storageAvailable = NetworkState.isExternalStorageAvailable();
				final boolean downloadAllowed = NetworkState.isDownloadAllowed();

				if (audioService != null) {
					boolean isLoadedInService = playlist.isSamePlaylist(audioService.getPlaylist());
					// For a playlist that is not loaded in the service, the current track is
					// AudioItem.empty(). isSameAs then matches no row, so every PLAYING or
					// STREAMING record here is reset to STOPPED.
					final AudioItem currentTrack = isLoadedInService ?
							audioService.getCurrentItem() : AudioItem.empty();

					final int size = playlist.size();
					// The loop checks isCancelled on each pass, so a cancelled task stops at the
					// next track.
					for (int i = 0; i < size && !isCancelled(); i++) {
						final AudioItem item = playlist.getItem(i);

						if (item != null) {
							final String uniqueTrackId = item.uri;

							final boolean isCurrent = item.isSameAs(currentTrack);

							if (audioCacheService.isCached(uniqueTrackId)) {
								CacheItem cache = audioCacheService.getItem(uniqueTrackId);

								if (cache.downloaded) {
									// A file on disk is not enough here. Without external storage
									// the flag is still cleared, because the test requires both
									// storageAvailable and an existing cached file.
									boolean needDefaultPlayer =
											!(storageAvailable && isCachedFileAvailable(audioCacheService, cache.fileName));
									if (needDefaultPlayer) {
										audioCacheService.setFlag(uniqueTrackId, false);
										changed = true;
									}
								}
								else if (cache.state == CacheState.DOWNLOADED) {

									boolean needDefaultPlayer =
											!(storageAvailable && isCachedFileAvailable(audioCacheService, cache.fileName));
									if (needDefaultPlayer) {
										// flag as defunct
										audioCacheService.setStatus(uniqueTrackId, CacheState.NONE);
									}
									else {
										// it is cached
										audioCacheService.setFlag(uniqueTrackId, true);
									}
									// Either outcome changes the record, so the list is redrawn.
									changed = true;
								}
								CacheState cacheState = cache.state;
								// Queued downloads are only started while downloads are allowed,
								// and never for local items or live streams.
								if (downloadAllowed && cacheState == CacheState.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream())
										audioCacheService.downloadFile(item.uri, false);
								}
								else if ((cacheState == CacheState.PLAYING ||
										cacheState == CacheState.STREAMING) &&
										(!isLoadedInService || !isCurrent)) {
									audioCacheService.setStatus(uniqueTrackId, CacheState.STOPPED);
									changed = true;
								}
							}
							// For the service's current track the cache status mirrors the player:
							// STREAMING or PLAYING while playing, PAUSED when paused. A stopped
							// player leaves the record as it is and the loop moves on.
							if (isLoadedInService && isCurrent) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										audioCacheService.setStatus(uniqueTrackId,
												CacheState.STREAMING);
									}
									else {
										audioCacheService.setStatus(uniqueTrackId,
												CacheState.PLAYING);
									}
								}
								else {
									if (!audioService.isPaused()) {
										continue;
									}
									audioCacheService.setStatus(uniqueTrackId,
											CacheState.PAUSED);
								}
								changed = true;
							}
						}
					}
				}
				else {
					// Without a bound audio service only the downloaded flags are reconciled;
					// player states are left alone.
					int trackCount = playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						final AudioItem item = playlist.getItem(i);

						if (item != null) {
							final String uniqueTrackId = item.uri;

							if (audioCacheService.isCached(uniqueTrackId)) {
								CacheItem cache = audioCacheService.getItem(uniqueTrackId);

								if (cache.downloaded) {
									if (storageAvailable && isCachedFileAvailable(audioCacheService, cache.fileName)) {
										// A downloaded entry whose file is still present needs no
										// change.
										continue;
									}
									audioCacheService.setFlag(uniqueTrackId, false);
								}
								else {
									if (cache.state != CacheState.DOWNLOADED) {
										// Entries neither flagged downloaded nor in state
										// DOWNLOADED are skipped.
										continue;
									}
									if (storageAvailable && isCachedFileAvailable(audioCacheService, cache.fileName)) {
										// it is cached
										audioCacheService.setFlag(uniqueTrackId, true);
									}
									else {
										// flag as defunct
										audioCacheService.setStatus(uniqueTrackId, CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (playlist != null && audioCacheService == null) {
			}
			return Boolean.valueOf(changed);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// The list is redrawn only when something changed and the task was not cancelled
			// meanwhile.
			boolean changed = ((Boolean)result).booleanValue();
			if (!isCancelled() && changed && recyclerView != null) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
