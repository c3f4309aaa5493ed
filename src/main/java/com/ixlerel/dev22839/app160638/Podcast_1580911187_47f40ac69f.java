/*
 * Shows a podcast episode list and drives playback and downloads by binding to AudioService and
 * AudioCacheService. The playlist is either built at once from resource arrays or, when
 * expandable, requested from a PlaylistManager service that loads a saved JSON file or expands the
 * feed; the manager answers with local broadcasts. Four receivers are registered in onStart and
 * removed in onStop, and they feed service events back into the list, while CacheSyncTask matches
 * cache entries against files on disk and the player's current track. The fields playlist,
 * audioService and audioCacheService are shared by nearly every method and stay null until their
 * source arrives, so each path checks them first. Ringtone actions pass through a write-settings
 * step and then a storage-permission step before SetRingtoneService is started.
 */
package com.ixlerel.dev22839.app160638;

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
import java.util.Date;

/**
 * The activity is its own click listener, item click listener and context menu listener, which is
 * why refreshAdapter passes this three times to PlaylistAdapter and why the player buttons and
 * list rows call back into the methods below.
 */
public class Podcast_1580911187_47f40ac69f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	/**
	 * Gates the download and download-and-play entries in the item context menu; nothing in this
	 * class changes it.
	 */
	private static boolean downloadOptionsEnabled = true;
	/**
	 * Static, so every instance shares one helper; isParentReachable asks it about the "material"
	 * parent.
	 */
	private static AndromoActivity.ActivityHelper parentCheck = new AndromoActivity.ActivityHelper();

	/**
	 * Obtained in onCreate; every receiver below is registered on this in-process bus, so only
	 * broadcasts sent through LocalBroadcastManager inside the app reach them.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Each receiver is non-null only between onStart and onStop; the null checks in onStart stop a
	 * second registration, and onStop nulls each one after unregistering.
	 */
	private Podcast_1580911187_47f40ac69f.AudioServiceReceiver audioServiceReceiver;
	private Podcast_1580911187_47f40ac69f.AudioCacheServiceReceiver cacheReceiver;
	private Podcast_1580911187_47f40ac69f.SetRingtoneReceiver ringtoneReceiver;
	private Podcast_1580911187_47f40ac69f.PlaylistManagerReceiver playlistReceiver;
	/**
	 * cacheServiceBound turns true only when cacheConnection connects, while cacheServiceStarted
	 * marks a start-and-bind request already sent; onStop unbinds when either one is set and then
	 * resets both.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceStarted;
	/**
	 * Taken from the binder in cacheConnection and nulled in onStop, so every use has to allow for
	 * null.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * At most one sync is meant to run: each place that starts a CacheSyncTask cancels the
	 * previous one first, and onStop cancels it and drops the reference.
	 */
	private Podcast_1580911187_47f40ac69f.CacheSyncTask cacheSyncTask;

	/**
	 * Inflated when dialog 2 is created; onPrepareDialog fills its sections and
	 * onSaveInstanceState reads the scroll offset of its scroll view.
	 */
	private View trackInfoView;
	/**
	 * Contents of the track info dialog. loadTrackInfo fills them, onSaveInstanceState and
	 * onCreate carry them across recreation, and onPrepareDialog hides every section whose text is
	 * null or empty.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched while progress dialog 3 is showing; it is saved as
	 * GettingTrackInfo so onCreate can tell that a dialog is being restored.
	 */
	AudioItem pendingAudioItem;
	/**
	 * Kept so the progress dialog's cancel listener and onDestroy can cancel the lookup in flight.
	 */
	LoadTask metadataTask;
	/**
	 * Written by the stream info error callback for codes -3 and -1; a later request for the same
	 * URL skips the lookup and opens the dialog with empty stream info.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays describe a playlist that the PlaylistManager must expand; then
	 * the refresh action is offered, onRestart refreshes the list and onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * Reset to false in onCreate; when set, the first track is played once the service connects or
	 * refreshAdapter runs with the service bound.
	 */
	private boolean autoPlayPending;
	/**
	 * True only between onRetainCustomNonConfigurationInstance and the following onPause.
	 */
	private boolean configChanging;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Held only while the options menu contains a refresh item; startRefreshAnimation falls back
	 * to startProgressWhenReady while it is null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a refresh animation requested before the menu existed; onCreateOptionsMenu starts it
	 * once the refresh item is found. It is also saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved with the instance
	 * state.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog should be on screen; OK or cancel on that dialog clears it,
	 * and onCreate reads it to choose a max age of 0 for the playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * The playlist shown in the list. It is replaced when the manager delivers a loaded or
	 * expanded one, and by the service's own instance when the service already holds the same
	 * playlist, so that the list and the player can share one object.
	 */
	private Playlist playlist;
	private CacheSource cacheStatusSource;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Last text passed to showTrackTitle; it is saved and shown again after recreation.
	 */
	private String statusText;
	private int toolbarSwatch;
	/**
	 * -1 means not read yet; onCreate fills it from AppBranding, and it is passed to
	 * AppBranding.getAppName for the share fallback text.
	 */
	int themeColor = -1;
	
	/**
	 * Ringtone request in progress: event type 1, 2 or 3 and the list position, or -1 for none.
	 * The pair survives the trip to the system settings screen and back through onActivityResult,
	 * and every result path resets it.
	 */
	private int pendingRequestCode = -1;
	private int pendingItemIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and reused, so rapid messages replace one another.
	 */
	private Toast toast = null;
	private int pendingDialogFlags = 0xdfffffff;
	private int pendingMenuFlags = 0xdfffffff;
	/**
	 * serviceBinding is set when bindService is called, and serviceBound is set when
	 * playerConnection connects. onStart binds only while both are false, and onStop unbinds when
	 * either is true.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
    /**
     * Each flag gates one context menu action: groups 1 to 3 act only when their flag is set, and
     * share (group 4) is added and handled only while shareEnabled is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share item in the toolbar.
     */
    private boolean shareMenuVisible = true;
	private AudioService audioService;
	/**
	 * The state the blinker applies on its next tick; each tick flips it.
	 */
	private boolean blinkVisible = false;
	/**
	 * Built with the no-argument constructor during construction, so it posts to the looper of the
	 * thread that created the activity; loadTrackInfo and the asset error path post their dialog
	 * changes through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Track from the AutoPlayTrack launch extra, or -1. Whichever of onServiceConnected and
	 * refreshAdapter first has both a playlist and the service consumes it once.
	 */
	private int autoPlayTrackIndex = -1;
	/**
	 * Connection to AudioService. On connect it reconciles this screen's playlist with the
	 * service's, restarts the cache sync and handles any pending auto-play.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			// The binder's serviceRef yields the running AudioService instance.
			Podcast_1580911187_47f40ac69f.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef
					.get();
			Podcast_1580911187_47f40ac69f.this.serviceBound = true;

			// Without a playlist there is nothing to reconcile; only the menu is refreshed.
			if (Podcast_1580911187_47f40ac69f.this.playlist != null
					&& Podcast_1580911187_47f40ac69f.this.audioService != null) {
				Playlist servicePlaylist = Podcast_1580911187_47f40ac69f.this.audioService
						.getPlaylist();
				// If the service already holds a non-empty playlist that isSamePlaylist matches,
				// this screen adopts the service's object so that the current index and playback
				// state agree with the player. A different non-empty playlist in the service is
				// left untouched.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (Podcast_1580911187_47f40ac69f.this.playlist
							.isSamePlaylist(servicePlaylist)) {
						Podcast_1580911187_47f40ac69f.this.playlist = servicePlaylist;
						Podcast_1580911187_47f40ac69f.this.audioService.playerType = 2;
						Podcast_1580911187_47f40ac69f.this.audioService
								.setCachingEnabled(true);
						PlaylistAdapter adapter = (PlaylistAdapter) Podcast_1580911187_47f40ac69f.this.recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					Podcast_1580911187_47f40ac69f.this.audioService
							.setPlaylist(Podcast_1580911187_47f40ac69f.this.playlist);
					Podcast_1580911187_47f40ac69f.this.audioService.playerType = 2;
					Podcast_1580911187_47f40ac69f.this.audioService
							.setCachingEnabled(true);
				}

				// The service's current track is now known, so the cache sync runs again to mark
				// the rows as playing, streaming or paused.
				if (Podcast_1580911187_47f40ac69f.this.cacheSyncTask != null)
					Podcast_1580911187_47f40ac69f.this.cacheSyncTask.cancel(true);
				Podcast_1580911187_47f40ac69f.this.cacheSyncTask = new Podcast_1580911187_47f40ac69f.CacheSyncTask();
				if (Podcast_1580911187_47f40ac69f.this.cacheSyncTask != null) {
					Podcast_1580911187_47f40ac69f.this.cacheSyncTask
							.execute(new Void[0]);
				}
				// A requested track starts only if the player is stopped, or paused on a different
				// playlist; a paused track of this same playlist is left to resume. The request is
				// consumed in every case.
				if (Podcast_1580911187_47f40ac69f.this.autoPlayTrackIndex >= 0) {
					boolean samePlaylist = Podcast_1580911187_47f40ac69f.this.playlist
							.isSamePlaylist(Podcast_1580911187_47f40ac69f.this.audioService.getPlaylist());
					if ((Podcast_1580911187_47f40ac69f.this.audioService.isStopped())
							|| ((Podcast_1580911187_47f40ac69f.this.audioService.isPaused()) && (!samePlaylist))) {
						Podcast_1580911187_47f40ac69f.this
								.playTrack(Podcast_1580911187_47f40ac69f.this.autoPlayTrackIndex);
					}
					Podcast_1580911187_47f40ac69f.this.autoPlayTrackIndex = -1;
					Podcast_1580911187_47f40ac69f.this.autoPlayPending = false;
				} else if (Podcast_1580911187_47f40ac69f.this.autoPlayPending) {
					Podcast_1580911187_47f40ac69f.this.playTrack(0);
					Podcast_1580911187_47f40ac69f.this.autoPlayPending = false;
				}
			}

			// Rebuilds the options menu so that goto_current_track visibility follows the service
			// that is now bound.
			Podcast_1580911187_47f40ac69f.this
					.supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			Podcast_1580911187_47f40ac69f.this.serviceBound = false;
		}
	};
	/**
	 * Connection to AudioCacheService. On connect it selects the cache files, gives the adapter
	 * its cache source and restarts the sync. On disconnect it removes the source from the
	 * adapter.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			Podcast_1580911187_47f40ac69f.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef
					.get();
			Podcast_1580911187_47f40ac69f.this.cacheServiceBound = true;

			// switchToFile selects the shared audio_cache.dat and loadAndMerge brings this
			// screen's own cache file into it; onStart repeats the same pair when the service is
			// already bound.
			Podcast_1580911187_47f40ac69f.this.audioCacheService
					.switchToFile("audio_cache.dat");
			Podcast_1580911187_47f40ac69f.this.audioCacheService
					.loadAndMerge("Podcast_1580911187_47f40ac69f_cache.dat");

			// Caching is enabled only when the player is working on this same playlist.
			if (Podcast_1580911187_47f40ac69f.this.audioService != null
					&& Podcast_1580911187_47f40ac69f.this.playlist != null) {
				if (Podcast_1580911187_47f40ac69f.this.playlist
						.isSamePlaylist(Podcast_1580911187_47f40ac69f.this.audioService
								.getPlaylist())) {
					Podcast_1580911187_47f40ac69f.this.audioService
							.setCachingEnabled(true);
				}
			}
			PlaylistAdapter adapter = (PlaylistAdapter) Podcast_1580911187_47f40ac69f.this.recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource(Podcast_1580911187_47f40ac69f.this.audioCacheService);
			}
			// The sync needs the cache service, so a run started before this connection found
			// nothing to do; a fresh run follows.
			if (Podcast_1580911187_47f40ac69f.this.cacheSyncTask != null)
				Podcast_1580911187_47f40ac69f.this.cacheSyncTask.cancel(true);
			Podcast_1580911187_47f40ac69f.this.cacheSyncTask = new Podcast_1580911187_47f40ac69f.CacheSyncTask();
			if (Podcast_1580911187_47f40ac69f.this.cacheSyncTask != null) {
				Podcast_1580911187_47f40ac69f.this.cacheSyncTask
						.execute(new Void[0]);
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			Podcast_1580911187_47f40ac69f.this.cacheServiceBound = false;
			// Cleared together with the adapter's source so that no row reads status from a
			// service that is gone.
			Podcast_1580911187_47f40ac69f.this.cacheStatusSource = null;
			PlaylistAdapter adapter = (PlaylistAdapter) Podcast_1580911187_47f40ac69f.this.recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource((CacheSource) null);
			}
		}
	};
	/**
	 * Each tick shows or hides timeCurrentView according to blinkVisible and then flips it, which
	 * makes the time label blink.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (Podcast_1580911187_47f40ac69f.this.timeCurrentView != null) {
				if (Podcast_1580911187_47f40ac69f.this.blinkVisible) {
					Podcast_1580911187_47f40ac69f.this.timeCurrentView
							.setVisibility(View.VISIBLE);
				} else {
					Podcast_1580911187_47f40ac69f.this.timeCurrentView
							.setVisibility(View.INVISIBLE);
				}
				Podcast_1580911187_47f40ac69f.this.blinkVisible = (!Podcast_1580911187_47f40ac69f.this.blinkVisible);
			}
		}
	});

	/**
	 * Copies the service position into the seek bar and the time label, then posts itself again on
	 * the seek bar after 1000 ms while the service reports playing. Once playback stops the loop
	 * ends until something posts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (Podcast_1580911187_47f40ac69f.this.audioService != null) {
				if (Podcast_1580911187_47f40ac69f.this.seekBar != null) {
					int secs = Podcast_1580911187_47f40ac69f.this.audioService
							.getPosition();
					// -1 means the service has no position. The bar is given the same value and
					// the label reads 0:00, while any other value is formatted by
					// TimeFormatter.formatMillis.
					if (secs != -1) {
						Podcast_1580911187_47f40ac69f.this.seekBar
								.setProgress(secs);
						// Looked up lazily because onStop does not keep this view and the layout
						// may not include it.
						if (Podcast_1580911187_47f40ac69f.this.timeCurrentView == null) {
							Podcast_1580911187_47f40ac69f.this.timeCurrentView 
									= ((TextView) Podcast_1580911187_47f40ac69f.this
											.findViewById(R.id.time_current));
						}
						if (Podcast_1580911187_47f40ac69f.this.timeCurrentView != null) {
							Podcast_1580911187_47f40ac69f.this.timeCurrentView
									.setText(TimeFormatter.formatMillis(secs));
						}
					} else {
						Podcast_1580911187_47f40ac69f.this.seekBar
								.setProgress(secs);
						if (Podcast_1580911187_47f40ac69f.this.timeCurrentView == null) {
							Podcast_1580911187_47f40ac69f.this.timeCurrentView 
									= ((TextView) Podcast_1580911187_47f40ac69f.this
											.findViewById(R.id.time_current));
						}
						if (Podcast_1580911187_47f40ac69f.this.timeCurrentView != null) {
							Podcast_1580911187_47f40ac69f.this.timeCurrentView
									.setText("0:00");
						}
					}
					if (Podcast_1580911187_47f40ac69f.this.audioService
							.isPlaying()) {
						Podcast_1580911187_47f40ac69f.this.seekBar
								.postDelayed(
										Podcast_1580911187_47f40ac69f.this.progressUpdater,
										1000L);
					}
			  }
			}
		}
	};

	/**
	 * Delegates to the shared helper with the "material" name.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentCheck.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580911187_47f40ac69f_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Restores the saved dialog and refresh state, then chooses how the playlist arrives: built
	 * right away from resources when it is not expandable, or requested from the PlaylistManager
	 * when it is. The services are bound later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager
				.getInstance(this);

		setToolbarTitle(R.string.Podcast_1580911187_47f40ac69f_activity_title);
		// Set when a track info lookup was in progress at save time; like showingTrackInfo, it
		// forces a playlist load with max age 0.
		boolean restoringDialog = false;
		recyclerView = ((RecyclerView) findViewById(R.id.recycler));
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (themeColor == -1) {
			themeColor = AppBranding.getThemeColor(this);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			// The key must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingAudioItem = ((AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo"));
			if (pendingAudioItem != null)
				restoringDialog = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Shows the last status text again in the freshly inflated layout.
			if (statusText != null) {
				showTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			// -1 when the launching intent has no AutoPlayTrack extra; the value is consumed once
			// the service connects.
			autoPlayTrackIndex = launchIntent.getIntExtra("AutoPlayTrack", -1);
			launchIntent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// A new load starts only when the manager is not already loading or expanding; otherwise
		// this instance waits for the broadcast from the earlier request.
		if (!Podcast_1580911187_47f40ac69f_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580911187_47f40ac69f_track_types, R.array.Podcast_1580911187_47f40ac69f_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The MAX_AGE_MILLISECS extra is 0 while a dialog is shown or being restored, and
				// 86400000 ms (24 hours) otherwise.
				loadPlaylist(((showingTrackInfo) || (restoringDialog)) ? 0 : 86400000L);
			} else {
				// Not expandable, so the list is built here from the four resource arrays, with
				// manual advance and repeat off, and shown at once.
				Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
				expander.id = "Podcast_1580911187_47f40ac69f/podcast_playlist_15";
				Playlist.PlaylistBuilder tracks = expander.addTracks(this, R.array.Podcast_1580911187_47f40ac69f_track_files, R.array.Podcast_1580911187_47f40ac69f_track_titles, R.array.Podcast_1580911187_47f40ac69f_track_descriptions, R.array.Podcast_1580911187_47f40ac69f_track_types);
				tracks.advanceMode = Playlist.AdvanceMode.MANUAL;
				tracks.shuffleMode = currentShuffleMode();
				tracks.repeatMode = Playlist.RepeatMode.OFF;
				tracks.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f_Episode";
				playlist = tracks.build();
				refreshAdapter();
			}
		} else {
			// A load or expansion is already running, started by an earlier instance. On a fresh
			// start the expandable flag is recomputed, while after recreation the saved values
			// stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580911187_47f40ac69f_track_types, R.array.Podcast_1580911187_47f40ac69f_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner goes back on so the running expansion stays visible; PLAYLIST_EXPANDED
			// or ERROR_EXPANDING stops it.
			if (Podcast_1580911187_47f40ac69f_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// The hardware volume keys change media volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadBanner(this, 
				(LinearLayout) findViewById(R.id.contentAdLayout));

		// The default display may be null, in which case displayRotation stays -1.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Returns "podcast_event" by lower-casing "Podcast" and adding the suffix.
	 */
	private static String buildEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Binds both services and registers the four receivers. Each step is guarded, so an onStart
	 * that is not preceded by onStop does not bind or register twice.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The preference is read on every start so a change made in PodcastPreferences applies
		// after returning.
		playerType = PodcastPreferences
				.getPlayerType(this);

		if ((!serviceBound) && (!serviceBinding)) {
			serviceBinding = true;

			// The START action and the player type extra are carried by the bind intent itself;
			// BIND_AUTO_CREATE creates the service if it is not running.
			Intent playIntent = new Intent(
					"com.ixlerel.dev22839.app160638.audio.action.START", null, this,
					AudioService.class);
			playIntent.putExtra(
					"com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			// With BIND_AUTO_CREATE the service is created if it is not running.
			bindService(playIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is both started and bound, so it keeps running after this activity
		// unbinds until it is stopped. BIND_IMPORTANT raises its priority while bound.
		if (!this.cacheServiceBound && !cacheServiceStarted) {
			cacheServiceStarted = true;
			Intent cacheIntent = new Intent(
					"com.ixlerel.dev22839.app160638.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, this.cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if ((this.cacheServiceBound) && (this.audioCacheService != null)) {
			this.audioCacheService.switchToFile("audio_cache.dat");
			this.audioCacheService.loadAndMerge("Podcast_1580911187_47f40ac69f_cache.dat");
		}
		IntentFilter filter;
		// Seven cache actions go to AudioCacheServiceReceiver; the default category lets intents
		// that carry it match.
		if (this.cacheReceiver == null) {
			filter = new IntentFilter(
					"com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheReceiver = new Podcast_1580911187_47f40ac69f.AudioCacheServiceReceiver();
			if (this.cacheReceiver != null) {
				broadcastManager.registerReceiver(this.cacheReceiver, filter);
			}
		}
		// Player events go to AudioServiceReceiver.
		if (this.audioServiceReceiver == null) {
			filter = new IntentFilter(
					"com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Podcast_1580911187_47f40ac69f.AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				broadcastManager.registerReceiver(this.audioServiceReceiver,
						filter);
			}
		}
		// Results from SetRingtoneService go to SetRingtoneReceiver.
		if (this.ringtoneReceiver == null) {
			filter = new IntentFilter(
					"com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Podcast_1580911187_47f40ac69f.SetRingtoneReceiver();
			if (this.ringtoneReceiver != null) {
				broadcastManager.registerReceiver(this.ringtoneReceiver,
						filter);
			}
		}
		// PlaylistManager results go to PlaylistManagerReceiver, which swaps in the new playlist.
		if (this.playlistReceiver == null) {
			filter = new IntentFilter(
					"com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Podcast_1580911187_47f40ac69f.PlaylistManagerReceiver();
			if (this.playlistReceiver != null)
				broadcastManager.registerReceiver(this.playlistReceiver,
						filter);
		}
	}

	/**
	 * On return from stopped, an expandable playlist is refreshed according to the manager's
	 * status: EXPANDED leads to another expansion and SAVED to a load with the 24-hour max age.
	 * Any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.onActivityRestart();

			PlaylistStatus status = Podcast_1580911187_47f40ac69f_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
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

	/**
	 * Scroll position and playback state are stored every time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();

		savePlaybackState();
		configChanging = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then tears
	 * down roughly in the reverse order of onStart: sync task, player binding, the adapter's cache
	 * source, the cache save request, the cache binding, and finally the four receivers.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if ((playlistExpandable) && (!Podcast_1580911187_47f40ac69f_PlaylistManager
				.isSavingOrExpanding(this))) {
			savePlaylist();
		}

		// The sync reads audioCacheService, which is nulled further down, so it is stopped first.
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}
		if (this.serviceBound || this.serviceBinding) {
			unbindService(this.playerConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		// The adapter loses its cache source before the service is unbound, so rows stop reading
		// cache status from it.
		PlaylistAdapter adapter = 
				(PlaylistAdapter) this.recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCacheSource((CacheSource) null);
		}

		// The save is requested before audioCacheService is nulled below, so it still receives the
		// bound instance when there is one; it is called even when that reference is null.
		AudioCacheService.requestSave(this, this.audioCacheService);

		if (this.cacheServiceBound || this.cacheServiceStarted) {
			unbindService(this.cacheConnection);
			this.cacheServiceBound = false;
			this.cacheServiceStarted = false;
			this.audioCacheService = null;
		}
		if (this.cacheReceiver != null) {
			broadcastManager
					.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		if (this.audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		// showTrackTitle looks trackTitleView up again on its next use.
		this.trackTitleView = null;
		this.seekBar = null;

		// The refresh spinner is collapsed; if the menu does not exist yet, this also cancels a
		// deferred start.
		stopRefreshAnimation();
	}

	/**
	 * Cancels any track info lookup and drops the pending item, then the service reference, before
	 * super runs.
	 */
	@Override
	public void onDestroy() {
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.pendingAudioItem = null;

		audioService = null;
		super.onDestroy();
	}

	/**
	 * Marks a configuration change in progress; onPause clears the flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The dialog's scroll offset is written only while
	 * it is shown and its scroll view exists, so otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (this.pendingAudioItem != null) {
			outState.putParcelable("GettingTrackInfo",
					this.pendingAudioItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				this.startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Asks the PlaylistManager service to rebuild the playlist from the four resource arrays and
	 * then save it to the JSON file; the outcome comes back as PLAYLIST_EXPANDED or as an ERROR
	 * broadcast.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast_1580911187_47f40ac69f_PlaylistManager.class);
		// The skeleton carries only the id, the modes and the episode activity name; the manager
		// fills in the tracks from the array ids in the extras.
		Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
		expander.id = "Podcast_1580911187_47f40ac69f/podcast_playlist_15";
		expander.advanceMode = Playlist.AdvanceMode.MANUAL;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f_Episode";
		// The static pending playlist passes the Playlist object to the manager. onItemClick,
		// goto_current_track and savePlaylist write it too, and PlaylistManagerReceiver reads it
		// back.
		Podcast_1580911187_47f40ac69f_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580911187_47f40ac69f_track_files);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580911187_47f40ac69f_track_titles);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580911187_47f40ac69f_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580911187_47f40ac69f_track_types);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580911187_47f40ac69f_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);

		// The refresh spinner stays until the expanded or ERROR_EXPANDING broadcast arrives.
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps in the current playlist and cache
	 * source, then restores the saved scroll position and, if the service is bound, consumes any
	 * pending auto-play.
	 */
	private void refreshAdapter() {
		if (this.recyclerView == null) {
			return;
		}
		RecyclerView.Adapter existingAdapter = 
				recyclerView.getAdapter();
		if (existingAdapter == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this,
					this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1580911187_47f40ac69f));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) existingAdapter;
			if (adapter != null) {
				adapter.setPlaylist(this.playlist);
				if (this.audioCacheService != null) {
					adapter.setCacheSource(this.audioCacheService);
				}
			}
		}
		restoreScrollPosition();
		if ((this.playlist != null) && (this.audioService != null)) {
			// Same rule as in onServiceConnected: start the track only if the player is stopped,
			// or paused on another playlist.
			if (autoPlayTrackIndex >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if ((audioService.isStopped())
						|| ((audioService.isPaused()) && (!samePlaylist))) {
					playTrack(this.autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
			} else if (autoPlayPending) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if ((audioService.isStopped())
						|| ((audioService.isPaused()) && (!samePlaylist))) {
					playTrack(0);
				}
			} else {
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Opens the episode screen for the tapped row after an interstitial ad. The intent carries
	 * only the index, so the playlist itself goes through the manager's static slot;
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in the task.
	 */
	@Override
	public final void onItemClick(int item_index) {
		// Negative positions, such as a row that is no longer bound, are ignored.
		if (item_index < 0)
			return;
		Intent playInstance = new Intent(this, Podcast_1580911187_47f40ac69f_Episode.class);
		playInstance.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		playInstance.putExtra("TRACK_INDEX", item_index);
		Podcast_1580911187_47f40ac69f_PlaylistManager.setCurrentPlaylist(this.playlist);
		AdManager.showInterstitial(this, new ActivityLaunchAction(this, playInstance));
	}

	/**
	 * Marks the index as current, then sends the play action to AudioService with that index and,
	 * when the cache has a saved position of 0 or more, a SEEK_TO extra so playback resumes there.
	 * Without the adapter item or the service, only the playlist index changes.
	 */
	private void playTrack(int index) {
		Playlist activePlaylist = this.playlist;
		if (activePlaylist != null) {
			activePlaylist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
		AudioItem trackItem = adapter != null
				? adapter.getItem(index)
				: null;

		if ((trackItem != null) && (this.audioService != null)) {
			// The service receives this playlist on every play, so a play from this list replaces
			// whatever playlist the service held.
			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 2;
			this.audioService.setCachingEnabled(true);
			
			Intent playTrackIntent = new Intent(
					this.audioService.getPlayAction(), null, this,
					this.audioService.getClass());
			playTrackIntent.putExtra(
					"com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);

			if (this.audioCacheService != null) {
				int startPos = this.audioCacheService
						.getProgress(trackItem.uri);
				if (startPos >= 0) {
					playTrackIntent.putExtra(
							"com.ixlerel.dev22839.app160638.extra.SEEK_TO",
							startPos);
				}
			}
			startService(playTrackIntent);

			// Dropped so that showTrackTitle looks the view up again after the play.
			this.trackTitleView = null;

			// The binding may have been lost, for example after onServiceDisconnected; the play
			// intent doubles as the bind intent.
			if (!this.serviceBound) {
				this.serviceBinding = true;
				bindService(playTrackIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Applies the mode to the service and to the playlist, stores its enum name under REPEAT_MODE
	 * in the SoundBoardActivity preferences file and shows the message when it is not empty;
	 * commit writes synchronously on the calling thread.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.repeatMode = mode;
		}
		SharedPreferences settings = 
				getSharedPreferences(
						"com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = 
					settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putString("REPEAT_MODE", mode.name());
				settingsEditor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * One Toast is reused, so quick messages replace its text instead of queueing. Its duration
	 * is LENGTH_SHORT.
	 */
	private void showToast(String s) {
		if ((s != null) && (s.length() > 0)) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(s);
				this.toast.show();
			}
		}
	}

	/**
	 * Returns SEQUENTIAL. The result seeds shuffleMode on each playlist this screen builds or
	 * receives, and the shuffle indicator compares against it.
	 */
	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
		if (mode == null)
			if (this.playlist != null)
				mode = this.playlist.shuffleMode;
			else if (this.audioService != null)
				mode = this.audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;

		return mode;
	}

	/**
	 * Scrolls to the listIndex that savePlaybackState stored in this activity's private
	 * preferences, or to the top when nothing was stored.
	 */
	private void restoreScrollPosition() {
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			int listIndex = state.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, with -1 (an empty list or no row fully in view) stored
	 * as 0, plus the playlist's playback state name and current index.
	 */
	private void savePlaybackState() {
		if (layoutManager != null) {
			int listIndex = 
					layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1)
				listIndex = 0;
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				SharedPreferences.Editor e = state.edit();
				if (e != null) {
					e.putInt("listIndex", listIndex);
					if (this.playlist != null) {
						e.putString("playerState", this.playlist.playbackState.name());
						e.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					e.commit();
				}
			}
		}
	}

	/**
	 * Inflates the list menu. The share item is pinned to the toolbar with its icon or removed,
	 * and the refresh item is kept only when needRefreshAction is set, starting any animation
	 * deferred by startRefreshAnimation.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem;
			shareItem = menu.findItem(R.id.share);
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
		// Holding the refresh item lets startRefreshAnimation and stopRefreshAnimation act on it
		// later; removing it clears the reference, so those calls only adjust the deferral flag.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Shows goto_current_track only when the service is playing this same playlist and that
	 * playlist has a current index; onServiceConnected and the playlist receiver call
	 * supportInvalidateOptionsMenu so this runs again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoTrackItem != null) {
			boolean visible = false;
			if ((this.playlist != null) && (this.audioService != null)) {
				boolean samePlaylist = this.playlist.isSamePlaylist(this
						.audioService.getPlaylist());
				int selectedIndex = this.playlist.getCurrentIndex();
				visible = (samePlaylist) && (selectedIndex != -1) ? true
						: false;
			}
			gotoTrackItem.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns true for the items handled here; any other id, and repeat items chosen while there
	 * is no playlist, go on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.shuffle_mode_on: {
			Playlist.ShuffleMode requestedMode = Playlist.ShuffleMode.SHUFFLE;
			break;
		}
		case R.id.shuffle_mode_off: {
			Playlist.ShuffleMode requestedMode = 
					Playlist.ShuffleMode.SEQUENTIAL;
			break;
		}
		// Uses the same check as onPrepareOptionsMenu, and hands the playlist over through the
		// static slot as onItemClick does. When there is no current track a long toast explains
		// it, and the item still counts as handled.
		case R.id.goto_current_track:
			if ((this.playlist != null) && (this.audioService != null)) {
				boolean samePlaylist = this.playlist.isSamePlaylist(this
						.audioService.getPlaylist());
				int currentIndex = this.playlist.getCurrentIndex();
				if ((samePlaylist) && (currentIndex != -1)) {
					Intent intentEpisode = new Intent(this, Podcast_1580911187_47f40ac69f_Episode.class);
					intentEpisode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentEpisode.putExtra("TRACK_INDEX", currentIndex);
					Podcast_1580911187_47f40ac69f_PlaylistManager.setCurrentPlaylist(this.playlist);
					startActivity(intentEpisode);
					result = true;
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					result = true;
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
			}
			break;
		// The scroll position is saved first because the expanded playlist is shown through
		// refreshAdapter, which restores it.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			buildEventName();
			getActivityTitleForAnalytics();
			result = true;
			break;
		// Prefers what the service is playing: listening_to with the now-playing title, unless it
		// is empty or equals no_track, then a space and the item URI. Without an active service it
		// uses the playlist's current item, and when the text is still empty it falls back to the
		// app name.
		case R.id.share:
			String shareText = "";
			if ((this.audioService != null) && (this.audioService.isActive())) {
				String title = this.audioService.getNowPlayingText();
				if ((title != null) && (title.length() > 0)
						&& (!title.equals(getString(R.string.no_track))))
					shareText = getString(R.string.listening_to, title);
				AudioItem currentItem = this.audioService.getCurrentItem();
				if (currentItem != null) {
					if (shareText.length() > 0) {
						shareText = shareText + " ";
					}
					shareText = shareText + currentItem.uri;
				}
			} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))

				shareText = buildShareText(this.playlist
						.getCurrentItem());
			if (shareText.length() == 0) {
				shareText = getString(R.string.listening_to,
						AppBranding.getAppName(this, this.themeColor));
			}
			Intent intentShare = 
					new Intent(Intent.ACTION_SEND);
			intentShare.setType("text/plain");
			intentShare.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(intentShare);

			result = true;
			break;
		// Only the stop action is sent; the list updates when the service broadcasts its state
		// change.
		case R.id.stop:
			if (this.audioService != null) {
				Intent stopIntent = new Intent(
						this.audioService.getStopAction(), null, this,
						this.audioService.getClass());
				startService(stopIntent);
			}
			result = true;
			break;
		case R.id.preferences:
			Intent preferencesActivity = new Intent(this,
					PodcastPreferences.class);
			startActivity(preferencesActivity);
			result = true;
			break;
		}
		return (result) || (super.onOptionsItemSelected(item));
	}

	/**
	 * True only when the service is bound and isSamePlaylist matches its playlist with this
	 * screen's; several branches depend on this meaning that audioService is non-null.
	 */
	private boolean isPlayingFromPlaylist() {
		if ((this.audioService != null) && (this.playlist != null)) {
			return this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		}
		return false;
	}

	/**
	 * Builds the menu for one row. Each entry's group id names the action (11 download and play,
	 * 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, 4
	 * share) and its item id is the row position, which onContextItemSelected decodes.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if ((this.playlist != null)
				&& (this.playlist.isValidIndex(position))) {
			AudioItem trackItem = this.playlist.getItem(position);
			if (trackItem != null)
				menu.setHeaderTitle(trackItem.title);
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without the cache service only the share entry can be added.
			if (this.audioCacheService != null) {
				boolean onSelectedTrack;
				// First branch: a remote item that is not a local file and has no cache entry, so
				// the download and stream actions apply.
				if ((trackItem != null) && (trackItem.isRemote())
						&& (!trackItem.isLocalFile())
						&& (!this.audioCacheService.hasEntry(trackItem.uri))) {
					if (downloadOptionsEnabled) {
						String trackUri = trackItem.uri;
						CacheItem.CacheState downloadState = this.audioCacheService
								.getStatus(trackUri);
						// Download entries appear unless the item is queued, downloading,
						// downloaded or playing, and download-and-play is also withheld while the
						// item is streaming.
						boolean cacheLocation = (downloadState != CacheItem.CacheState.QUEUED)
								&& (downloadState != CacheItem.CacheState.DOWNLOADING)
								&& (downloadState != CacheItem.CacheState.DOWNLOADED)
								&& (downloadState != CacheItem.CacheState.PLAYING);

						if (cacheLocation) {
							if (this.audioCacheService
									.getStatus(trackItem.uri) != CacheItem.CacheState.STREAMING) {
								menu.add(11, position,
										0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, position, 0,
									R.string.audio_context_menu_download);
						}
					}

					String trackUri = trackItem.uri;
					// Cancel is offered only while the cache reports DOWNLOADING.
					boolean cachePriority = (this.audioCacheService != null)
							&& (this.audioCacheService.getStatus(trackUri) == CacheItem.CacheState.DOWNLOADING);

					if (cachePriority) {
						menu.add(13, position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					trackUri = trackItem.uri;
					CacheItem.CacheState streamState = this.audioCacheService
							.getStatus(trackUri);
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = (streamState != CacheItem.CacheState.STREAMING)
							&& (streamState != CacheItem.CacheState.DOWNLOADING)
							&& (streamState != CacheItem.CacheState.DOWNLOADED)
							&& (streamState != CacheItem.CacheState.PLAYING);

					if (canStream) {
						menu.add(14, position, 0,
								R.string.audio_context_menu_stream);
					}
					// onSelectedTrack true implies isPlayingFromPlaylist, so audioService is
					// non-null in the calls that follow.
					onSelectedTrack = isPlayingFromPlaylist()
							&& (this.playlist.isCurrentIndex(position));
					if ((onSelectedTrack) && (this.audioService.isPlaying())) {
						menu.add(16, position, 0,
								R.string.audio_context_menu_pause);
					}
					// Stop and rewind on the selected track use the live player state. On any
					// other row, rewind appears when the cache holds a saved position above 0, for
					// example after an episode was left part way through.
					if ((onSelectedTrack)
							&& ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
						menu.add(17, position, 0,
								R.string.audio_context_menu_stop);
						if ((this.audioService != null)
								&& (this.audioService.getPosition() > 0)) {
							menu.add(18, position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (this.audioCacheService.getProgress(
							trackItem.uri) > 0) {
						menu.add(18, position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					// Second branch: local, cached or non-remote items. Here the playlist's stored
					// playbackState is used instead of querying the player, and play is offered
					// unless this row is the one playing.
					onSelectedTrack = isPlayingFromPlaylist()
							&& (this.playlist.isCurrentIndex(position));
					AudioService.PlaybackState state = this.playlist.playbackState;
					if ((!onSelectedTrack)
							|| (state != AudioService.PlaybackState.Playing)) {
						menu.add(15, position, 0,
								R.string.audio_context_menu_play);
					}
					if (onSelectedTrack) {
						if ((state == AudioService.PlaybackState.Playing)
								|| (state == AudioService.PlaybackState.Preparing)) {
							menu.add(16, position, 0,
									R.string.audio_context_menu_pause);
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(17, position, 0,
									R.string.audio_context_menu_stop);
						}
						if ((this.audioService != null)
								&& (this.audioService.getPosition() > 0)) {
							menu.add(18, position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (this.audioCacheService.getProgress(
							trackItem.uri) > 0) {
						menu.add(18, position, 0,
								R.string.audio_context_menu_rewind);
					}

					// Delete appears only for items that have a cache entry.
					if ((trackItem != null)
							&& (this.audioCacheService
									.hasEntry(trackItem.uri))) {
						menu.add(19, position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (this.shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The menu item id carries the list position and the group id carries the action, as set in
	 * onCreateItemContextMenu. Id -1 falls through to super. Group 6 opens the track info progress
	 * dialog.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the row position set in onCreateItemContextMenu.
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			int groupId = item.getGroupId();
			if (groupId != 6) {
				switch (groupId) {
				// Ringtone, notification and alarm work alike. With write-settings access they go
				// straight to the storage permission step; otherwise the user is first asked to
				// grant write-settings access.
				case 1:
					if (this.ringtoneEnabled) {
						if (canWriteSettings()) {
							requestStoragePermissionFor(1, trackIndex);
						} else {
							requestWriteSettingsPermission(1, trackIndex);
						}
					}
					break;
				case 2:
					if (this.notificationEnabled) {
						if (canWriteSettings()) {
							requestStoragePermissionFor(2, trackIndex);
						} else {
							requestWriteSettingsPermission(2, trackIndex);
						}
					}
					break;
				case 3:
					if (this.alarmEnabled) {
						if (canWriteSettings()) {
							requestStoragePermissionFor(3, trackIndex);
						} else {
							requestWriteSettingsPermission(3, trackIndex);
						}
					}
					break;
				// Shares the chosen row rather than the playing track, with the app-name fallback
				// when the text is empty.
				case 4:
					if (this.shareEnabled) {
						if (this.playlist != null) {
							AudioItem selectedItem = this.playlist.getItem(trackIndex);
							if (selectedItem != null) {
								String label = buildShareText(selectedItem);

								if (label.length() == 0) {
									label = getString(R.string.listening_to,
											AppBranding.getAppName(this, this.themeColor));
								}

								Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										label);
								startActivity(shareIntent);
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
					}
					break;
				// Download and play. A PendingIntent wrapping the play intent gets a fresh request
				// code from RequestCodes, so it does not match an earlier one, and goes to the
				// cache service with the download: directly through enqueueDownload, or as the
				// AUTOPLAY_INTENT extra of a DOWNLOAD intent when the service is not bound. Live
				// streams are skipped.
				case 11:
					if (this.playlist != null) {
						AudioItem activeItem = this.playlist.getItem(trackIndex);
						if ((activeItem != null) && (activeItem.isRemote())
								&& (!activeItem.type.isLiveStream())) {
							int requestId = 
									RequestCodes.next();
							PendingIntent onDownloadAndPlay = createPlayPendingIntent(
									this, this.playlist, trackIndex, activeItem.title,
									requestId);
							if (onDownloadAndPlay != null) {
								if (this.audioCacheService != null) {
									this.audioCacheService.enqueueDownload(activeItem.uri,
											false, true, onDownloadAndPlay);
								} else {
									Intent downloadIntent = new Intent(
											"com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									downloadIntent
											.putExtra(
													"com.ixlerel.dev22839.app160638.extra.FROM_URI",
													activeItem.uri);
									downloadIntent
											.putExtra(
													"com.ixlerel.dev22839.app160638.extra.AUTOPLAY",
													true);
									downloadIntent
											.putExtra(
													"com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT",
													onDownloadAndPlay);
									startService(downloadIntent);
								}
								buildEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(
										this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				// Download only: the same two routes as download-and-play, but without the
				// autoplay intent.
				case 12:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if ((audioItem != null) && (audioItem.isRemote())
								&& (!audioItem.type.isLiveStream())) {
							if (this.audioCacheService != null) {
								this.audioCacheService.downloadFile(
										audioItem.uri, false);
							} else {
								Intent downloadIntent = new Intent(
										"com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.ixlerel.dev22839.app160638.extra.FROM_URI",
												audioItem.uri);
								downloadIntent
										.putExtra(
												"com.ixlerel.dev22839.app160638.extra.AUTOPLAY",
												false);
								startService(downloadIntent);
							}
						}
					}
					break;
				// Cancel needs the bound cache service; without it nothing happens.
				case 13:
					if ((this.playlist != null) && (this.audioCacheService != null)) {
						AudioItem selectedItem = this.playlist.getItem(trackIndex);
						if (selectedItem != null) {
							this.audioCacheService.cancelDownload(selectedItem.uri);
						}
					}
					break;
				// Stream and play both go through playTrack, which resumes from any saved cache
				// position.
				case 14:
					playTrack(trackIndex);
					buildEventName();
					getActivityTitleForAnalytics();
					break;
				case 15:
					playTrack(trackIndex);
					buildEventName();
					getActivityTitleForAnalytics();
					break;
				// Pause acts only when the row is the service's current track of this same
				// playlist.
				case 16:
					if ((this.audioService != null) && (this.playlist != null)
							&& (this.playlist.isSamePlaylist(this
									.audioService.getPlaylist()))) {
						if (this.playlist.isCurrentIndex(trackIndex)) {
							this.audioService.playerType = 2;
							this.audioService.setCachingEnabled(true);
							Intent pauseIntent = new Intent(
									this.audioService.getPauseAction(), null, this,
									this.audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					if ((this.audioService != null) && (this.playlist != null)
							&& (this.playlist.isSamePlaylist(this
									.audioService.getPlaylist()))) {
						if (this.playlist.isCurrentIndex(trackIndex)) {
							this.audioService.playerType = 2;
							this.audioService.setCachingEnabled(true);
							Intent stopIntent = new Intent(
									this.audioService.getStopAction(), null, this,
									this.audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				// On the playing track, rewind seeks the player to 0 and clears the saved
				// position; on another row only the saved position is cleared. The list then
				// redraws so that the progress markers update.
				case 18:
					if ((this.audioService != null) && (this.playlist != null)) {
						boolean rewound = false;
						boolean onSelectedTrack = (this.playlist
								.isSamePlaylist(this.audioService.getPlaylist()))
								&& (this.playlist.isCurrentIndex(trackIndex));
						if (onSelectedTrack) {
							this.audioService.playerType = 2;
							this.audioService.setCachingEnabled(true);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(
										this.playlist.getUri(trackIndex), 0);
							}
							rewound = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(
									this.playlist.getUri(trackIndex), 0);
							rewound = true;
						}
						if (rewound) {
							RecyclerView.Adapter adapter = 
									this.recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Delete goes to the bound cache service or, without one, to a DELETE intent; the
				// receiver's DELETED handler then shows a toast.
				case 19:
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(trackIndex);
						if (selectedItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteCachedFile(selectedItem.uri);
							} else {
								Intent deleteIntent = new Intent(
										"com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								deleteIntent
										.putExtra(
												"com.ixlerel.dev22839.app160638.extra.FROM_URI",
												selectedItem.uri);
								startService(deleteIntent);
							}
						}
					}
					break;
				// Unknown groups go to super, which decides the return value for them.
				default:
					return super.onContextItemSelected(item);
				}
			} else if (this.playlist != null) {
				AudioItem audio_item = this.playlist.getItem(trackIndex);
				if (audio_item != null) {
					this.pendingAudioItem = audio_item;
					showDialog(3);
				}
			}
			// Every group handled above returns true, even when its conditions stopped it from
			// acting.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Wraps the play intent for the service; the caller supplies a unique request code so separate
	 * pending intents are not merged.
	 */
	static PendingIntent createPlayPendingIntent(Context context,
			Playlist playlist, int index, String title, int requestId) {
		Intent playIntent = createPlayIntent(context, playlist, index, title);
		return PendingIntent.getService(context, requestId, playIntent, 0);
	}

	/**
	 * Builds a PLAY intent for AudioService carrying the track index, the player type, the
	 * playlist id when there is a playlist, the manager's action prefix, the title when it is not
	 * empty, and a PendingIntent for the manager's load of the saved JSON file.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist,
			int index, String title) {
		Intent playIntent = new Intent(
				"com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context,
				AudioService.class);
		playIntent.putExtra(
				"com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
		playIntent.putExtra(
				"com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			playIntent
					.putExtra(
							"com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID",
							playlist.id);
		}
		playIntent
				.putExtra(
						"com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX",
						Podcast_1580911187_47f40ac69f_PlaylistManager
								.getActionPrefix());
		if ((title != null) && (!title.isEmpty())) {
			playIntent
					.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE",
							title);
		}
		Intent loadIntent = Podcast_1580911187_47f40ac69f_PlaylistManager
				.createLoadIntent(context, "Podcast_1580911187_47f40ac69f_playlist.json");

		playIntent
				.putExtra(
						"com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT",
						PendingIntent.getService(context,
								RequestCodes.next(), loadIntent, 0));

		return playIntent;
	}

	/**
	 * Second step of the ringtone chain. With WRITE_EXTERNAL_STORAGE already granted it sets the
	 * sound at once and clears the pending pair. Otherwise it requests the permission with
	 * eventType as the request code, so onRequestPermissionsResult can map 1, 2 or 3 back to a
	 * sound type; when a rationale is due, a confirm dialog comes first.
	 */
	private void requestStoragePermissionFor(int eventType, int itemIndex) {
		this.pendingRequestCode = eventType;
		this.pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	switch (which) {
                	case DialogInterface.BUTTON_POSITIVE:
                        // The request code comes from the field, which still holds eventType
                        // because the pair is cleared only on refusal.
                        ActivityCompat.requestPermissions(Podcast_1580911187_47f40ac69f.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Podcast_1580911187_47f40ac69f.this.pendingRequestCode);
                		break;
                	case DialogInterface.BUTTON_NEGATIVE: // fall through
                	default:
                		// Cancel, or any other button, abandons the request.
                		Podcast_1580911187_47f40ac69f.this.pendingRequestCode = -1;
                		Podcast_1580911187_47f40ac69f.this.pendingItemIndex = -1;
                		break;
                	}
                }
            }, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
            		Podcast_1580911187_47f40ac69f.this.pendingRequestCode = -1;
            		Podcast_1580911187_47f40ac69f.this.pendingItemIndex = -1;
				}
			});
                return;
            }
            // The pending pair stays set here; onRequestPermissionsResult uses the index and then
            // clears both.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, eventType);
			return;
		}
		// Event types 1, 2 and 3 map to RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and
		// TYPE_ALARM.
		switch (eventType) {
		case 1:
			setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		this.pendingRequestCode = -1;
		this.pendingItemIndex = -1;
	}

	/**
	 * One listener serves both buttons and tells them apart by which; the cancel listener covers
	 * back-press and touching outside.
	 */
	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener onButtonClickListener,
			DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onButtonClickListener)
				.setNegativeButton(android.R.string.cancel, onButtonClickListener)
				.setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * Request codes 1 to 3 are the event types passed to requestPermissions, and the pending index
	 * selects the item. An empty grantResults, as from an interrupted request, does nothing. The
	 * pending pair is cleared after every result, including those passed to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsRingtone(this.pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsRingtone(this.pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsRingtone(this.pendingItemIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}

		this.pendingRequestCode = -1;
		this.pendingItemIndex = -1;
	}

	/**
	 * First step when write-settings access is missing. After the user agrees, the system screen
	 * for this package opens with request code 50, and onActivityResult resumes the chain with the
	 * pending pair.
	 */
	private void requestWriteSettingsPermission(int eventType, int itemIndex) {
		this.pendingRequestCode = eventType;
		this.pendingItemIndex = itemIndex;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE: {
							Intent data = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							data.setData(Uri
									.parse("package:com.ixlerel.dev22839.app160638"));
							Podcast_1580911187_47f40ac69f.this.startActivityForResult(data, 50);
						}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// fall through
						default:
							Podcast_1580911187_47f40ac69f.this.pendingRequestCode = -1;
							Podcast_1580911187_47f40ac69f.this.pendingItemIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Podcast_1580911187_47f40ac69f.this.pendingRequestCode = -1;
						Podcast_1580911187_47f40ac69f.this.pendingItemIndex = -1;
					}
				});
	}

	/**
	 * Below API 23 there is no runtime write-settings check, so the method returns true.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * Last step of a track info lookup. It clears the task and the pending item, then posts to the
	 * handler to close the progress dialog, fill the dialog fields from the item and the stream
	 * info, and show dialog 2. Posting delays the dialog switch until the current call has
	 * returned, which matters when it is reached from onPrepareDialog of dialog 3.
	 */
	private void loadTrackInfo(final AudioItem item,
			final StreamInfo result) {

		this.metadataTask = null;
		this.pendingAudioItem = null;

		if (this.uiHandler != null) {
			this.uiHandler.post(new Runnable() {
				@Override
				public final void run() {
					Podcast_1580911187_47f40ac69f.this
							.removeDialog(3);
					// StreamInfo.empty() is treated the same as null: only the item title is
					// shown and the stream section stays empty.
					if ((result != null) && (result != StreamInfo.empty())) {
						// Example: item title "Show" and song title "Song" become "Show", two line
						// breaks, then "Song"; an empty song title leaves only the item title.
						String eol = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							Podcast_1580911187_47f40ac69f.this.trackInfoTitle = (item.title + eol + eol + result
									.getSongTitle());
						} else {
							Podcast_1580911187_47f40ac69f.this.trackInfoTitle = item.title;
						}
						// A non-zero status selects the online text; the lines that follow list
						// current and unique listeners, peak, maximum and bitrate, separated by
						// the platform line separator.
						Podcast_1580911187_47f40ac69f.this.trackInfoShoutcast = (Podcast_1580911187_47f40ac69f.this
								.getString(result.status != 0 ? R.string.metadata_status_online
										: R.string.metadata_status_offline)
								+ eol
								+ Podcast_1580911187_47f40ac69f.this.getString(
										R.string.metadata_current_listeners,
										new Object[] {
												Integer.valueOf(result.currentListeners),
												Integer.valueOf(result.uniqueListeners) })
								+ eol
								+ Podcast_1580911187_47f40ac69f.this.getString(
										R.string.metadata_peak_listeners,
										new Object[] { Integer
												.valueOf(result.peakListeners) })
								+ eol
								+ Podcast_1580911187_47f40ac69f.this.getString(
										R.string.metadata_max_listeners,
										new Object[] { Integer
												.valueOf(result.maxListeners) })
								+ eol
								+ Podcast_1580911187_47f40ac69f.this.getString(
										R.string.metadata_bitrate,
										new Object[] { Integer
												.valueOf(result.bitrate) }));
					} else {
						Podcast_1580911187_47f40ac69f.this.trackInfoTitle = item.title;
						Podcast_1580911187_47f40ac69f.this.trackInfoShoutcast = "";
					}

					// Artist, album and year are set to blank on every lookup, so onPrepareDialog
					// hides those sections.
					Podcast_1580911187_47f40ac69f.this.trackInfoArtist = "";
					Podcast_1580911187_47f40ac69f.this.trackInfoAlbum = "";
					Podcast_1580911187_47f40ac69f.this.trackInfoYear = "";
					Podcast_1580911187_47f40ac69f.this.trackInfoDescription = item.description;
					Podcast_1580911187_47f40ac69f.this.trackInfoScrollY = 0;
					Podcast_1580911187_47f40ac69f.this.showingTrackInfo = true;
					Podcast_1580911187_47f40ac69f.this
							.showDialog(2);
					Podcast_1580911187_47f40ac69f.this
							.isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * True for any non-null URL other than lastBadHtml; null never counts as new.
	 */
	private boolean isNewBadHtml(String html) {
		return (html != null) && (!html.equals(this.lastBadHtml));
	}

	/**
	 * Dialog 2 is the track info alert built around a freshly inflated trackInfoView, and OK or
	 * cancel clear showingTrackInfo so it is not shown again after recreation. Dialog 3 is an
	 * indeterminate progress dialog. Any other id goes to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		DialogInterface.OnCancelListener onCancelListener = null;
		DialogInterface.OnClickListener onButtonListener = null;
		switch (id) {
		case 2:
			this.trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null);

			onButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					Podcast_1580911187_47f40ac69f.this.showingTrackInfo = false;
				}
			};
			onCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					Podcast_1580911187_47f40ac69f.this.showingTrackInfo = false;
				}
			};
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok, onButtonListener)
					.setOnCancelListener(onCancelListener).create();

			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog cancels the running lookup and removes the dialog, so
			// that the next showDialog(3) builds a fresh one; this happens only while a task is
			// set.
			onCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					if (Podcast_1580911187_47f40ac69f.this.metadataTask != null) {
						Podcast_1580911187_47f40ac69f.this.metadataTask.cancel(true);
						Podcast_1580911187_47f40ac69f.this.metadataTask = null;
						Podcast_1580911187_47f40ac69f.this.pendingAudioItem = null;

						Podcast_1580911187_47f40ac69f.this
								.removeDialog(3);
					}
				}
			};
			progress.setOnCancelListener(onCancelListener);
			result = progress;
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	/**
	 * Runs on every showDialog, including the automatic re-show after recreation. For dialog 2,
	 * each section (artist, album, year, stream info, description) shows its heading, divider and
	 * text only when the value is not empty, and otherwise all three are GONE. For dialog 3, it
	 * starts the lookup.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView titleText = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((this.trackInfoTitle != null)
							&& (this.trackInfoTitle.length() > 0)) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null)
						&& (this.trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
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
				View albumHeading = this.trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null)
						&& (this.trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = this.trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null)
						&& (this.trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View scHeading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View scLine = this.trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView scText = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null)
						&& (this.trackInfoShoutcast.length() > 0)) {
					if (scHeading != null) {
						scHeading.setVisibility(View.VISIBLE);
					}
					if (scLine != null) {
						scLine.setVisibility(View.VISIBLE);
					}
					if (scText != null) {
						scText.setText(this.trackInfoShoutcast);
						scText.setVisibility(View.VISIBLE);
					}
				} else {
					if (scHeading != null) {
						scHeading.setVisibility(View.GONE);
					}
					if (scLine != null) {
						scLine.setVisibility(View.GONE);
					}
					if (scText != null) {
						scText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = this.trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null)
						&& (this.trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);

						// Posted so the scroll happens after layout has given the scroll view its
						// content height; scrolling earlier would be cut short.
						if (scrollView != null)
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0,
											Podcast_1580911187_47f40ac69f.this.trackInfoScrollY);
								}
							});
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live streams query stream info, asset items are opened from the app's assets, and
			// all other items go through RemoteInfoTask; each successful path ends in
			// loadTrackInfo.
			final AudioItem item = this.pendingAudioItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					String rssUrl = item.uri;
					if (isNewBadHtml(rssUrl)) {
						this.pendingAudioItem = item;
						StreamInfoTask.ListListener callback = new StreamInfoTask.ListListener() {
							@Override
							public final void onStreamInfo(StreamInfo result) {
								Podcast_1580911187_47f40ac69f.this.loadTrackInfo(
										item, result);
							}

							@Override
							public final void onError(String url, int code) {
								// Codes -3 and -1 remember the URL so that the next request for it
								// skips the network; other codes leave lastBadHtml as it was.
								if (code == -3 || code == -1) lastBadHtml = url;
							}
						};

						StreamInfoTask streamTask = new StreamInfoTask(
								callback);
						this.metadataTask = streamTask;
						streamTask.execute(new String[] { rssUrl });
					} else {
						// A URL that failed last time gets the dialog with only the item title and
						// description.
						loadTrackInfo(item, StreamInfo.empty());
					}
				} else {
					this.pendingAudioItem = item;
					// Non-stream items show only the playlist data: the TrackInfo result is not
					// read, and the call passes StreamInfo.empty().
					final TrackInfoCallback callback = new TrackInfoCallback() {
						@Override
						public final void onTrackInfo(TrackInfo info) {
							Podcast_1580911187_47f40ac69f.this.loadTrackInfo(
									item, StreamInfo.empty());
						}
					};
					String fileName = item.uri;

					if (item.isAsset()) {
						AssetLoadTask assetTask = 
								new AssetLoadTask(callback);
						this.metadataTask = assetTask;
						try {
							// Example: folder "a" and uri "b.mp3" open "a/b.mp3"; a null or empty
							// folder opens the uri as it is.
							String path = this.playlist.folder;
							if (path != null && !"".equals(path))
								fileName = path + "/" + fileName;
							AssetFileDescriptor afd = getAssets().openFd(
									fileName);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							this.metadataTask = null;
							this.pendingAudioItem = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new Runnable() {
									@Override
									public final void run() {
										Podcast_1580911187_47f40ac69f.this
												.removeDialog(3);
										Podcast_1580911187_47f40ac69f.this
												.showTrackTitle(item.uri);
									}
								});
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(
								callback);
						this.metadataTask = remoteTask;
						remoteTask
								.execute(new String[] { fileName });
					}
				}
			} else if (this.uiHandler != null) {
				this.uiHandler.post(new Runnable() {
					@Override
					public final void run() {
						Podcast_1580911187_47f40ac69f.this
								.removeDialog(3);
						Podcast_1580911187_47f40ac69f.this
								.showTrackTitle(getResources()
										.getString(R.string.no_track));
					}
				});
			}
		}
	}

	/**
	 * Code 50 is the return from the write-settings screen. If access is now granted and a request
	 * is pending, the chain continues to the storage step; otherwise the pending pair is dropped.
	 * The result code is not checked, only the actual permission.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if ((this.pendingRequestCode != -1)
						&& (this.pendingItemIndex != -1))
					requestStoragePermissionFor(this.pendingRequestCode,
							this.pendingItemIndex);
			} else {
				this.pendingRequestCode = -1;
				this.pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Without a TelephonyManager it assumes a phone; PHONE_TYPE_NONE means the device has no voice
     * radio.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

	/**
	 * type is a RingtoneManager type: TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. External
	 * storage must be mounted and live streams are refused. A ringtone (TYPE_RINGTONE) also needs
	 * telephony. Success or failure comes back as a RINGTONE_SET or ERROR broadcast.
	 */
	private void setAsRingtone(int itemIndex, int type) {
		if (isExternalStorageMounted()) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(itemIndex)) {
					item = this.playlist.getItem(itemIndex);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										new Object[] { typeLabel(type) }), Toast.LENGTH_LONG)
								.show();
						return;
					}
                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // allowed without it.
                    if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
					// The item, the playlist folder and the RingtoneManager type go to
					// SetRingtoneService, which carries out the actual change.
					Intent intent = new Intent(this,
							SetRingtoneService.class);
					intent.putExtra(
							"com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM",
							item);
					intent.putExtra(
							"com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER",
							this.playlist.folder);
					intent.putExtra(
							"com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE",
							type);
					startService(intent);
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							new Object[] { typeLabel(type) }), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are valid; any other value throws
	 * IllegalArgumentException.
	 */
	private String typeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount does not count.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Builds "title (artist, album, date) uri" and wraps it in listening_to. The parts in
	 * parentheses appear only when not empty and are comma-separated, with the date parsed by
	 * DateParser and formatted as an abbreviated date. Example: title T, artist A, no album, date
	 * D gives "T (A, formatted D) uri".
	 */
	private String buildShareText(AudioItem item) {
		String shareText = "";
		if (item != null) {
			String title = item.title;
			if ((title != null) && (title.length() > 0)) {
				String composer = item.artist;
				String copyright = item.album;
				String releaseDate = item.date;
				boolean hasComposer = (composer != null)
						&& (composer.length() > 0);
				boolean hasCopyright = (copyright != null)
						&& (copyright.length() > 0);
				boolean hasReleaseDate = (releaseDate != null)
						&& (releaseDate.length() > 0);
				if ((hasComposer) || (hasCopyright) || (hasReleaseDate))
					title = title + " (";
				if (hasComposer) {
					title = title + composer;
					if (hasCopyright) {
						title = title + ", " + copyright;
					}
					if (hasReleaseDate) {
						Date releaseDateData = DateParser
								.parse(releaseDate);
						title = title
								+ ", "
								+ DateUtils.formatDateTime(this,
										releaseDateData.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
				} else if (hasCopyright) {
					title = title + copyright;
					if (hasReleaseDate) {
						Date releaseDateData = DateParser
								.parse(releaseDate);
						title = title
								+ ", "
								+ DateUtils.formatDateTime(this,
										releaseDateData.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
				} else if (hasReleaseDate) {
					// Alone in the parentheses, the date follows "(" directly, with no comma.
					Date releaseDateData = DateParser.parse(releaseDate);

					title = title
							+ DateUtils.formatDateTime(this,
									releaseDateData.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				}
				if ((hasComposer) || (hasCopyright) || (hasReleaseDate)) {
					title = title + ")";
				}
				if (title.length() > 0) {
					title = title + " ";
				}
				shareText = title + item.uri;
			} else {
				String uri = item.uri;
				if ((uri != null) && (uri.length() > 0)) {
					shareText = item.uri;
				}
			}

		}

		return getString(R.string.listening_to, shareText);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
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
	 * Handles the player buttons. Play gives the service this playlist and starts it at the
	 * current index, or 0 without a playlist. Previous and next go through the service when it is
	 * playing this playlist; otherwise they only move the playlist's index and redraw. Repeat
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (null != view) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.playerType = 2;

					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					// With no playlist, TRACK_INDEX 0 is sent, after the service has been given
					// that null playlist.
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
					startService(intent);

					buildEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the player is not on this playlist, the index moves only locally, and the
				// highlighted row changes without starting playback.
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffle_mode = currentShuffleMode();
				if (shuffle_mode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffle_mode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					shuffle_mode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat) {
				// A null playlist or mode counts as OFF, so the first tap selects ONE_TRACK and
				// shows repeating_current_song.
				Playlist.RepeatMode mode = ((this.playlist != null) && (this.playlist.repeatMode != null))
						? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
				String message = "";
				switch (mode) {
				case OFF:
					mode = Playlist.RepeatMode.ONE_TRACK;
					message = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					mode = Playlist.RepeatMode.ALL_TRACKS;
					message = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					mode = Playlist.RepeatMode.OFF;
					message = getString(R.string.repeat_is_off);
					break;
				default:
					return;
				}

				setRepeatMode(mode, message);
			}
		}
	}

	/**
	 * Expands the refresh item's action view when the menu exists; otherwise the request is kept
	 * in startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		if (this.refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
			this.startProgressWhenReady = false;
		} else {
			this.startProgressWhenReady = true;
		}
	}

	/**
	 * Always clears the deferred flag, so a spinner requested before the menu existed is cancelled
	 * as well.
	 */
	private void stopRefreshAnimation() {
		if (this.refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
		}
		this.startProgressWhenReady = false;
	}

	/**
	 * Asks the manager to load the saved JSON file, passing the maximum age in milliseconds. The
	 * outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
	 * expand the playlist.
	 */
	private void loadPlaylist(long cutoffMillis) {
		Intent loadIntent = new Intent(
				"com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.action.LOAD", null,
				this, Podcast_1580911187_47f40ac69f_PlaylistManager.class);
		loadIntent.putExtra(
				"com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
				"Podcast_1580911187_47f40ac69f_playlist.json");
		loadIntent
				.putExtra(
						"com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS",
						cutoffMillis);
		startService(loadIntent);
	}

	/**
	 * The static slot is set just before the SAVE intent, so the manager saves this screen's
	 * playlist.
	 */
	private void savePlaylist() {
		Intent saveIntent = 
				new Intent(
						"com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.action.SAVE",
						null, this, Podcast_1580911187_47f40ac69f_PlaylistManager.class);
		saveIntent.putExtra(
				"com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
				"Podcast_1580911187_47f40ac69f_playlist.json");
		Podcast_1580911187_47f40ac69f_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(saveIntent);
	}

	/**
	 * The text is kept in statusText even when the view is missing, so it can be saved and shown
	 * again later.
	 */
	private void showTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = ((TextView) findViewById(R.id.track_title));
		}
		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}

	/**
	 * -1 means no toolbar color was found, and the previous swatch is kept.
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarSwatchColor,
			int statusBarSwatchColor) {
		if (toolbarSwatchColor != -1)
			this.toolbarSwatch = toolbarSwatchColor;
	}

	/**
	 * Overrides without calling super, so nothing runs here when the user leaves through Home.
	 */
	@Override
	protected void onUserLeaveHint() {

	}

	/**
	 * Binds a callback to the AudioItem it was made for.
	 */
	private abstract class ResultCallback {
		final AudioItem item;

		ResultCallback(AudioItem item) {
			this.item = item;
		}
	}

	/**
	 * STATUS_CHANGE redraws the list. DELETED shows a toast only for URIs in this playlist. LOADED
	 * for either of the two cache files restarts the sync and redraws. ERROR shows its message
	 * when it is not empty. CANCELLED does nothing.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE"
					.equals(action)) {
				PlaylistAdapter adapter = 
						(PlaylistAdapter) Podcast_1580911187_47f40ac69f.this.recyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED"
					.equals(action))
					|| ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(action))) {
				String uri = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)
						&& (Podcast_1580911187_47f40ac69f.this.playlist != null)) {
					Podcast_1580911187_47f40ac69f.this.playlist
							.indexOfUri(uri);
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED"
					.equals(action)) {
				String uri = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if ((uri != null)
						&& (uri.length() > 0)
						&& (Podcast_1580911187_47f40ac69f.this.playlist != null)
						&& (Podcast_1580911187_47f40ac69f.this.playlist
								.indexOfUri(uri) != -1)) {
					Toast.makeText(Podcast_1580911187_47f40ac69f.this,
							R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED"
					.equals(action)) {
				String filename = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				// Only the shared file and this screen's own file matter; loads of other cache
				// files are ignored.
				if ((filename != null)
						&& ((filename.equals("audio_cache.dat")) || (filename
								.equals("Podcast_1580911187_47f40ac69f_cache.dat")))) {
					if (Podcast_1580911187_47f40ac69f.this.cacheSyncTask != null)
						Podcast_1580911187_47f40ac69f.this.cacheSyncTask.cancel(true);
					Podcast_1580911187_47f40ac69f.this.cacheSyncTask = new Podcast_1580911187_47f40ac69f.CacheSyncTask();
					if (Podcast_1580911187_47f40ac69f.this.cacheSyncTask != null) {
						Podcast_1580911187_47f40ac69f.this.cacheSyncTask
								.execute(new Void[0]);
					}
					 PlaylistAdapter adapter = 
							 (PlaylistAdapter) Podcast_1580911187_47f40ac69f.this.recyclerView
							.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if (!"com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED"
					.equals(action)
					&& "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR"
					.equals(action)) {
				String error = intent
						.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				if ((error != null) && (error.length() > 0))
					Toast.makeText(Podcast_1580911187_47f40ac69f.this, error, Toast.LENGTH_LONG)
							.show();
			}
		}
	}

	/**
	 * Ignores every broadcast while the service is on another playlist. STATE_CHANGED redraws the
	 * rows, POSITION_CHANGED moves the seek bar and time label, and ERROR puts its message in the
	 * track title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			boolean samePlaylist = Podcast_1580911187_47f40ac69f.this
					.isPlayingFromPlaylist();
			if (samePlaylist) {
				int seekPosition;
				if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED"
						.equals(action)) {
					intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
					intent.getIntExtra(
							"com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE",
							0);
					PlaylistAdapter adapter = (PlaylistAdapter) Podcast_1580911187_47f40ac69f.this.recyclerView
							.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED"
						.equals(action)) {
					// Position updates are dropped while seekBar is null, which includes the time
					// after onStop.
					if (Podcast_1580911187_47f40ac69f.this.seekBar != null) {
						seekPosition = intent
								.getIntExtra(
										"com.ixlerel.dev22839.app160638.extra.SEEK_POSITION",
										0);
						Podcast_1580911187_47f40ac69f.this.seekBar
								.setProgress(seekPosition);

						if (Podcast_1580911187_47f40ac69f.this.timeCurrentView == null) {
							Podcast_1580911187_47f40ac69f.this.timeCurrentView = ((TextView) Podcast_1580911187_47f40ac69f.this
									.findViewById(R.id.time_current));
						}
						if (Podcast_1580911187_47f40ac69f.this.timeCurrentView != null)
							Podcast_1580911187_47f40ac69f.this.timeCurrentView
									.setText(TimeFormatter
											.formatMillis(seekPosition));
					}
				} else if (!"com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					if (!"com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED"
							.equals(action)
							&& "com.ixlerel.dev22839.app160638.broadcast.ERROR"
							.equals(action)) {
						String error = intent
								.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
						if (error != null) {
							Podcast_1580911187_47f40ac69f.this
									.showTrackTitle(error);
						}
					}
				}
			}
		}
	}

	/**
	 * Background pass that brings cache entries in line with storage and the player. Downloaded
	 * entries lose their flag when the file is gone or storage is unavailable; DOWNLOADED entries
	 * without the flag get it when the file exists and are otherwise reset to NONE. Queued remote
	 * items resume, stale PLAYING or STREAMING marks become STOPPED, and the player's current
	 * track gets STREAMING, PLAYING or PAUSED. The result says whether anything changed.
	 */
	final class CacheSyncTask extends
			AsyncTask<Void, Void, Boolean> {
		public CacheSyncTask() {
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Boolean
		doInBackground(Void[] arrayOfVoid) {
			boolean updated = false;
			boolean storageAvailable = false;
			// The service is captured once, so the loop keeps using the same instance even if
			// onStop clears the field while the task runs.
			final AudioCacheService cacheService = Podcast_1580911187_47f40ac69f.this.audioCacheService;
			if ((Podcast_1580911187_47f40ac69f.this.playlist != null)
					&& (cacheService != null)) {
				storageAvailable = NetworkState.isExternalStorageAvailable();
				boolean downloadAllowed = NetworkState.isDownloadAllowed();
				if (Podcast_1580911187_47f40ac69f.this.audioService != null) {
					boolean samePlaylist = Podcast_1580911187_47f40ac69f.this.playlist
							.isSamePlaylist(Podcast_1580911187_47f40ac69f.this.audioService
									.getPlaylist());
					// AudioItem.empty() gives isSameAs a non-null item to compare against when
					// the service is playing another playlist.
					AudioItem currentItem = samePlaylist ? Podcast_1580911187_47f40ac69f.this.audioService
							.getCurrentItem() : AudioItem.empty();
					int count = Podcast_1580911187_47f40ac69f.this.playlist.size();
					// The isCancelled check on every item lets onStop or a newer sync stop the
					// pass between entries.
					for (int i = 0; (i < count) && (!isCancelled()); i++) {
						AudioItem item = Podcast_1580911187_47f40ac69f.this.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean trackMatch = item.isSameAs(currentItem);
							if (cacheService.isCached(uri)) {
								CacheItem cacheItem = 
										cacheService.getItem(uri);
								if (cacheItem.downloaded) {
									// With storage unavailable every downloaded flag is cleared,
									// whether or not the file is still there.
									boolean deleteIt = !storageAvailable;
									if (storageAvailable) {
										deleteIt = (cacheService == null)
												|| (cacheItem.fileName == null)
												|| (cacheItem.fileName.length() <= 0)
												|| (!new File(
														cacheService
																.getFilePath(cacheItem.fileName))
														.exists());
									}
									if (deleteIt) {
										cacheService.setFlag(uri,
												false);
										updated = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean fileExists = storageAvailable
											&& (cacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& (new File(
													cacheService
															.getFilePath(cacheItem.fileName)).exists());
									if (fileExists) {
										cacheService.setFlag(uri,
												true);
									} else {
										cacheService.setStatus(uri,
												CacheItem.CacheState.NONE);
									}
									updated = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// QUEUED items resume downloading only when NetworkState
								// allows it, and only for remote items that are not live streams.
								if ((downloadAllowed)
										&& (state == CacheItem.CacheState.QUEUED)) {
									if ((item.isRemote()) && (!item.type.isLiveStream())) {
										cacheService.downloadFile(
												item.uri, false);
									}
								} else if ((((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)))
										&& ((!samePlaylist) || (!trackMatch))) {
									cacheService.setStatus(uri,
											CacheItem.CacheState.STOPPED);
									updated = true;
								}
							}
							// Runs for the player's current track even if the cache has no entry
							// for it; a paused player gets PAUSED, and a stopped one changes
							// nothing.
							if ((samePlaylist) && (trackMatch)) {
								if (Podcast_1580911187_47f40ac69f.this.audioService.isPlaying()) {
									if (Podcast_1580911187_47f40ac69f.this.audioService.isStreaming()) {
										cacheService.setStatus(uri,
												CacheItem.CacheState.STREAMING);
									} else {
										cacheService.setStatus(uri,
												CacheItem.CacheState.PLAYING);
									}
									updated = true;
								} else if (Podcast_1580911187_47f40ac69f.this.audioService.isPaused()) {
									cacheService.setStatus(uri,
											CacheItem.CacheState.PAUSED);
									updated = true;
								}
							}
						}
					}
				} else {
					int count = Podcast_1580911187_47f40ac69f.this.playlist.size();
					for (int i = 0; (i < count) && (!isCancelled()); i++) {
						AudioItem item = Podcast_1580911187_47f40ac69f.this.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (cacheService.isCached(uri)) {
								CacheItem cacheItem = 
										cacheService.getItem(uri);
								if (cacheItem.downloaded) {
									boolean deleteIt = !storageAvailable;
									if (storageAvailable) {
										deleteIt = (cacheService == null)
												|| (cacheItem.fileName == null)
												|| (cacheItem.fileName.length() <= 0)
												|| (!new File(
														cacheService
																.getFilePath(cacheItem.fileName))
														.exists());
									}
									if (deleteIt) {
										cacheService.setFlag(uri,
												false);
										updated = true;
									}

								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean fileExists = storageAvailable
											&& (cacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& (new File(
													cacheService
															.getFilePath(cacheItem.fileName)).exists());
									if (fileExists) {
										cacheService.setFlag(uri,
												true);
									} else {
										cacheService.setStatus(uri,
												CacheItem.CacheState.NONE);
									}
									updated = true;
								}
							}
						}
					}
				}
			} else if (Podcast_1580911187_47f40ac69f.this.playlist != null) {
				AudioCacheService service = Podcast_1580911187_47f40ac69f.this.audioCacheService;
			}
			return updated;
		}

		/**
		 * The list is redrawn only when the pass changed something and was not cancelled, so an
		 * idle sync costs no rebinding of rows.
		 */
		@Override
		protected final void onPostExecute(Boolean result) {
			if ((!isCancelled()) && (result.booleanValue())
					&& (Podcast_1580911187_47f40ac69f.this.recyclerView != null)) {
				RecyclerView.Adapter adapter = 
						Podcast_1580911187_47f40ac69f.this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * PLAYLIST_LOADED and PLAYLIST_EXPANDED adopt the manager's playlist from its static slot,
	 * reset repeat to OFF, set shuffle from currentShuffleMode and reconcile with the service. A
	 * loaded playlist is saved straight back. PLAYLIST_NOT_LOADED starts an expansion, and an
	 * ERROR whose status is ERROR_EXPANDING stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			boolean currentTrackFound = false;
			String status;
			if ("com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the playlist is replaced, so the service is compared with the
				// old playlist: it is true when the service has no playlist or holds the same one.
				currentTrackFound = Podcast_1580911187_47f40ac69f.this.audioService != null
						&& ((Podcast_1580911187_47f40ac69f.this.audioService.getPlaylist() == null)
						|| (Podcast_1580911187_47f40ac69f.this.audioService
									.getPlaylist()
									.isSamePlaylist(Podcast_1580911187_47f40ac69f.this.playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = Podcast_1580911187_47f40ac69f.this.currentShuffleMode();
				Playlist importedPlaylist = Podcast_1580911187_47f40ac69f_PlaylistManager.getCurrentPlaylist();
				if (importedPlaylist != null) {
					Podcast_1580911187_47f40ac69f.this.playlist = importedPlaylist;
					Podcast_1580911187_47f40ac69f.this.playlist.repeatMode = repeatMode;
					Podcast_1580911187_47f40ac69f.this.playlist.shuffleMode = shuffleMode;
					if ((Podcast_1580911187_47f40ac69f.this.audioService != null)
							&& (Podcast_1580911187_47f40ac69f.this.playlist != null)) {
						Playlist servicePlaylist = Podcast_1580911187_47f40ac69f.this.audioService
								.getPlaylist();
						// Stays false when the service plays an unrelated playlist
						boolean synced = true;
						if (servicePlaylist != null) {
							Playlist.prepare();
							if (!servicePlaylist
									.isEqualTo(Podcast_1580911187_47f40ac69f.this.playlist)) {
								if (servicePlaylist.isSamePlaylist(Podcast_1580911187_47f40ac69f.this.playlist)) {
									int currentIndex = servicePlaylist.getCurrentIndex();
									// The index is recomputed when the service has none or its
									// index does not point at the item it is playing. Example: the
									// service is at index 3 but plays an item that sits at index 5
									// in the new list, so indexOf, or indexOfUri as a fallback,
									// gives 5.
									if ((currentIndex == -1)
											|| (!AudioItem.areSame(
													servicePlaylist.getItem(currentIndex),
													Podcast_1580911187_47f40ac69f.this.audioService
															.getCurrentItem()))) {
										AudioItem currentItem = Podcast_1580911187_47f40ac69f.this.audioService
												.getCurrentItem();
										if (currentItem != null) {
											currentIndex = Podcast_1580911187_47f40ac69f.this.playlist
													.indexOf(currentItem);
											if (currentIndex == -1) {
												currentIndex = Podcast_1580911187_47f40ac69f.this.playlist
														.indexOfUri(currentItem.uri);
											}
										} else {
											currentIndex = -1;
										}
									}
									if (Podcast_1580911187_47f40ac69f.this.playlist
											.isValidIndex(currentIndex)) {
										Podcast_1580911187_47f40ac69f.this.playlist
												.setCurrentIndex(currentIndex);
									}
								} else {
									synced = false;
								}
							}
							// The service's playback state is copied so that the context menu's
							// play, pause and stop entries match the player.
							if (synced) {
								Podcast_1580911187_47f40ac69f.this.playlist.playbackState = Podcast_1580911187_47f40ac69f.this.audioService
										.getState();
							}
						}

						if (synced) {
							Podcast_1580911187_47f40ac69f.this.audioService
									.setPlaylist(Podcast_1580911187_47f40ac69f.this.playlist);
							Podcast_1580911187_47f40ac69f.this.audioService.playerType = 2;
						}
					}

					Podcast_1580911187_47f40ac69f.this.refreshAdapter();
					// The adopted playlist, with its reset modes and reconciled index, is written
					// back through the manager.
					Podcast_1580911187_47f40ac69f.this.savePlaylist();

					// The service may also get the playlist here when it had none before, a case
					// the synced branch does not cover.
					if (currentTrackFound) {
						Podcast_1580911187_47f40ac69f.this.audioService
								.setPlaylist(Podcast_1580911187_47f40ac69f.this.playlist);
						Podcast_1580911187_47f40ac69f.this.audioService.playerType = 2;
					}
					Podcast_1580911187_47f40ac69f.this
							.supportInvalidateOptionsMenu();
				}
			} else {
				if ("com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
						.equals(action)) {
					Podcast_1580911187_47f40ac69f.this.expandPlaylist();
					return;
				}

				if ("com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
						.equals(action)) {
					// Same reconciliation as for a loaded playlist, but the result is not saved
					// here, because the expand request asked the manager to save after expanding.
					currentTrackFound = Podcast_1580911187_47f40ac69f.this.audioService != null
							&& ((Podcast_1580911187_47f40ac69f.this.audioService.getPlaylist() == null)
							|| (Podcast_1580911187_47f40ac69f.this.audioService
										.getPlaylist()
										.isSamePlaylist(Podcast_1580911187_47f40ac69f.this.playlist)));
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					Playlist.ShuffleMode shuffleMode = Podcast_1580911187_47f40ac69f.this.currentShuffleMode();
					Playlist importedPlaylist = Podcast_1580911187_47f40ac69f_PlaylistManager.getCurrentPlaylist();
					if (importedPlaylist != null) {
						Podcast_1580911187_47f40ac69f.this.playlist = importedPlaylist;
						Podcast_1580911187_47f40ac69f.this.playlist.repeatMode = repeatMode;
						Podcast_1580911187_47f40ac69f.this.playlist.shuffleMode = shuffleMode;
						if ((Podcast_1580911187_47f40ac69f.this.audioService != null)
								&& (Podcast_1580911187_47f40ac69f.this.playlist != null)) {
							Playlist servicePlaylist = Podcast_1580911187_47f40ac69f.this.audioService
									.getPlaylist();
							// Stays false when the service plays an unrelated playlist
							boolean synced = true;
							if (servicePlaylist != null) {
								Playlist.prepare();
								if (!servicePlaylist.isEqualTo(Podcast_1580911187_47f40ac69f.this.playlist)) {
									if (servicePlaylist.isSamePlaylist(Podcast_1580911187_47f40ac69f.this.playlist)) {
										int currentIndex = servicePlaylist.getCurrentIndex();
										if ((currentIndex == -1)
												|| (!AudioItem.areSame(
														servicePlaylist.getItem(currentIndex),
														Podcast_1580911187_47f40ac69f.this.audioService
																.getCurrentItem()))) {
											AudioItem currentItem = Podcast_1580911187_47f40ac69f.this.audioService
													.getCurrentItem();
											if (currentItem != null) {
												currentIndex = Podcast_1580911187_47f40ac69f.this.playlist
														.indexOf(currentItem);
												if (currentIndex == -1) {
													currentIndex = Podcast_1580911187_47f40ac69f.this.playlist
															.indexOfUri(currentItem.uri);
												}
											} else {
												currentIndex = -1;
											}
										}
										if (Podcast_1580911187_47f40ac69f.this.playlist
												.isValidIndex(currentIndex)) {
											Podcast_1580911187_47f40ac69f.this.playlist
													.setCurrentIndex(currentIndex);
										}
									} else {
										synced = false;
									}
								}
								if (synced) {
									Podcast_1580911187_47f40ac69f.this.playlist.playbackState = Podcast_1580911187_47f40ac69f.this.audioService
											.getState();
								}
							}

							if (synced) {
								Podcast_1580911187_47f40ac69f.this.audioService
										.setPlaylist(Podcast_1580911187_47f40ac69f.this.playlist);
								Podcast_1580911187_47f40ac69f.this.audioService.playerType = 2;
							}
						}

						Podcast_1580911187_47f40ac69f.this.refreshAdapter();

						if (currentTrackFound) {
							Podcast_1580911187_47f40ac69f.this.audioService
									.setPlaylist(Podcast_1580911187_47f40ac69f.this.playlist);
							Podcast_1580911187_47f40ac69f.this.audioService.playerType = 2;
						}
						Podcast_1580911187_47f40ac69f.this
								.supportInvalidateOptionsMenu();
					}
					// The spinner stops once the expansion reports back, even when the static slot
					// was empty.
					Podcast_1580911187_47f40ac69f.this.stopRefreshAnimation();
				} else {
					// Only ERROR broadcasts with a STATUS extra are examined;
					// PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
					// not one of its constants.
					if (!"com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.PLAYLIST_SAVED"
							.equals(action)
							&& "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f.PlaylistManager.broadcast.ERROR"
							.equals(action)
							&& ((status = intent
									.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS")) != null)) {
						PlaylistStatus playlistStatus = 
								PlaylistStatus.valueOf(status);
						switch (playlistStatus) {
						case ERROR_EXPANDING:
							Podcast_1580911187_47f40ac69f.this.stopRefreshAnimation();
							return;
						case ERROR_LOADING:
							return;
						case ERROR_SAVING:
							return;
						default:
							break;
						}
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {
				"com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR"
						.equals(action);
			}
		}
	}
}
