/*
 * Shows a podcast episode list in a RecyclerView and lets the user play, stream, download, rewind,
 * delete or share tracks, mostly through a per-row context menu. The playlist is either built at
 * once from resource arrays or, when it is expandable, loaded and expanded by a playlist manager
 * service that answers through local broadcasts. onStart binds the audio and cache services and
 * registers four local receivers; onStop saves the playlist, cancels the cache refresh task,
 * unbinds both services and unregisters the receivers, so most methods null-check the services
 * before using them. The service connections, the receivers and CacheRefreshTask all read and
 * replace the shared playlist field and keep the adapter, each item's cache status and the
 * service's playlist in step. Ringtone-type actions pass through a write-settings step and a
 * storage permission step, with the pending menu type and track index held in two fields until the
 * request ends.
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

public class Podcast_1580908934_fb8fe43cc0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Static, so it is shared by every instance of this activity; when false the context menu
	 * offers neither download entry for uncached remote items.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * -1 means not resolved yet; onCreate fills it from AppBranding once, and the value is later
	 * used to look up the app name for fallback share text.
	 */
	int themeId = -1;

	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult() matches it to continue
	 * a pending ringtone request.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	// Context menu group ids.
	private static final int MENU_SET_RINGTONE = 1;
	private static final int MENU_SET_NOTIFICATION = 2;
	private static final int MENU_SET_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_SHOW_INFO = 6;
	/**
	 * In the context menu each entry's group id is one of these constants and its item id is the
	 * track index, so onContextItemSelected() switches on the group and acts on the item id. The
	 * values 1 to 3 are also used as permission request codes.
	 */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * The list on screen. onCreate builds it or a playlist manager broadcast replaces it, and the
	 * audio connection may swap in the service's own instance, so after binding this field and the
	 * service can hold the same object.
	 */
	private Playlist playlist;
	private CacheSource cacheSource;
	/**
	 * Set from the binder when the audio connection comes up; it stays null until then and is
	 * cleared in onDestroy.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	
	/**
	 * True while the track info dialog is meant to be visible; it is saved across recreation and
	 * cleared by the dialog's OK button or cancel.
	 */
	boolean showingTrackInfo;
	/**
	 * Last stream URL whose info lookup failed with code -3 or -1; isDifferentFromLastBad()
	 * compares against it so the same failing URL is not queried again. Volatile makes a write
	 * from another thread visible to the UI thread.
	 */
	volatile String lastBadHtml;

	private MenuItem refreshMenuItem;

	/**
	 * Keeps the refresh item in the options menu; set only for expandable playlists and restored
	 * from the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when refresh progress was requested before the menu item existed; onCreateOptionsMenu()
	 * shows the progress once it has the item.
	 */
	private boolean startProgressWhenReady;
	private boolean playlistExpandable;
	/**
	 * When true, track 0 is played as soon as both the playlist and the audio service are
	 * available; it is reset after one attempt.
	 */
	private boolean pendingAutoPlay;

	/**
	 * Menu type of a ringtone request that is waiting for permission, or -1 when none is pending;
	 * it doubles as the permission request code.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Track index belonging to pendingRequestCode, or -1; both are always reset together.
	 */
	private int pendingPosition = -1;

	/**
	 * Inflated in onCreateDialog() and read again in onPrepareDialog() and onSaveInstanceState()
	 * to fill the fields and read the scroll offset.
	 */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the info dialog's scroll view, saved so a recreated dialog reopens
	 * at the same place.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; saved as a parcelable so a lookup interrupted by
	 * recreation can restart when the progress dialog is shown again.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info lookup; cancelled when the progress dialog is cancelled and in onDestroy,
	 * and cleared when its result arrives.
	 */
	LoadTask trackInfoTask;

	private SeekBar seekBar;
	private TextView currentTimeView;
	/**
	 * Looked up lazily in setTrackTitle() and set to null in onStop() and after playTrack(), so
	 * the next use finds the current view again.
	 */
	private TextView trackTitleView;

	private boolean audioBound;
	/**
	 * audioBinding is set just before bindService() and audioBound when the connection arrives;
	 * checking both in onStart() keeps a second bind from being issued while the first is still
	 * pending.
	 */
	private boolean audioBinding;
	private boolean cacheBound;
	private boolean cacheBinding;

	/**
	 * Read from preferences on every onStart(), so a change made in the preferences screen applies
	 * when the user returns.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast is reused so a new repeat-mode message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * True between onRetainCustomNonConfigurationInstance() and the next onPause().
	 */
	private boolean retainingInstance;

	private static ActivityHelper activityHelper = new ActivityHelper();
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareItemEnabled = true;
	private boolean shareOptionEnabled = true;
	private int toolbarSwatch;
	private int unusedFlagsX = -536870913;
	private int unusedFlagsY = -536870913;
	/**
	 * Last text passed to setTrackTitle(); saved and restored so an error message survives
	 * recreation.
	 */
	private String statusText;
	/**
	 * Toggled by blinkTimer on every tick to alternate the time view between shown and hidden.
	 */
	private boolean timeVisible = false;
	/**
	 * Created on the thread that builds the activity, the main thread, so runnables posted to it
	 * from task callbacks touch dialogs and views on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Each receiver field is null while unregistered: onStart() registers and assigns only when
	 * null, and onStop() unregisters and clears, so each start registers exactly once.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 for none; it is consumed
	 * once, by the audio connection or refreshAdapter(), whichever finds both the playlist and the
	 * service first.
	 */
	private int autoPlayTrack = -1;
	private int displayRotation = -1;

	/**
	 * Ties the activity to the audio service and reconciles playlists as soon as the binder
	 * arrives.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder _service) {
			// binder.serviceRef.get() can yield null, which is why audioService is checked again
			// below before any call.
			ServiceBinder binder = (ServiceBinder) _service;
			audioService = (AudioService) binder.serviceRef.get();
			audioBound = true;

			if (playlist != null) {
				if (audioService != null) {
					Playlist serviceList = audioService.getPlaylist();
					// A non-empty service list means playback state already lives in the service;
					// otherwise the activity's list is pushed into the service.
					if (serviceList != null && serviceList.size() != 0) {
						// Adopt the service's copy when it holds the same playlist.
						boolean same = playlist.isSamePlaylist(serviceList);
						// Replacing the field with the service's instance makes later index and
						// state changes in the service visible to the adapter without copying.
						if (same) {
							playlist = serviceList;
							audioService.playerType = 2;
							audioService.setCachingEnabled(true);

							PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
							if (adapter != null) {
								adapter.setPlaylist(serviceList);
							}
						}
					}
					else {
						// The service has no list or an empty one, so it receives this activity's
						// list and caching is turned on for it.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);
					}

					// Make sure the cached list information is up to date.
					if (cacheRefreshTask != null) {
						// Cancelling before replacing keeps at most one refresh task referenced;
						// the old one stops before its next item.
						cacheRefreshTask.cancel(true);
					}
					cacheRefreshTask = new CacheRefreshTask();
					if (cacheRefreshTask != null) {
						cacheRefreshTask.execute();
					}

					// Example: AutoPlayTrack 3 with the service stopped, or paused on another
					// list, plays track 3; paused on this list or already playing leaves it alone.
					// Either way the request is dropped afterwards so it fires once.
					if (autoPlayTrack >= 0) {
						boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
						if (audioService.isStopped() || (audioService.isPaused() && !same)) {
							playTrack(autoPlayTrack);
						}
						autoPlayTrack = -1;
						pendingAutoPlay = false;
					}
					else if (pendingAutoPlay) {
						playTrack(0);
						pendingAutoPlay = false;
					}
				}
			}

			//
			// Ask that the action bar is recreated, so that the options can
			// be updated with current track/playlist information.
			//
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			audioBound = false;
		}

	};

	/**
	 * Ties the activity to the cache service, which supplies download and progress state to the
	 * adapter.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder _service) {
			ServiceBinder binder = (ServiceBinder) _service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			// The shared cache file is selected first and the list-specific file is merged into
			// it; onStart() repeats the same pair of calls when the service is already bound.
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580908934_fb8fe43cc0_cache.dat");

			// Caching is enabled only when the audio service is playing this same list.
			if (audioService != null) {
				if (playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						audioService.setCachingEnabled(true);
					}
				}
			}

			// Giving the adapter the cache source lets rows show download and progress state.
			PlaylistAdapter adapter2 = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter2 != null) {
				adapter2.setCacheSource(audioCacheService);
			}

			//
			// Kick off cache refresh task.
			//
			if (cacheRefreshTask != null) {
				cacheRefreshTask.cancel(true);
			}
			cacheRefreshTask = new CacheRefreshTask();
			if (cacheRefreshTask != null) {
				cacheRefreshTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// When the service drops, the adapter loses its cache source so rows stop reading
			// cache state.
			cacheBound = false;
			cacheSource = null;

			PlaylistAdapter adapter2 = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter2 != null) {
				adapter2.setCacheSource((CacheSource) null);
			}
		}

	};

	/**
	 * Each tick shows the time view when timeVisible is true and hides it otherwise, then flips
	 * the flag, so successive ticks alternate the view.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

		public void run() {
			if (currentTimeView != null) {
				if (timeVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}

				timeVisible = !timeVisible;
			}
		}

	});

	/**
	 * Copies the service's position into the seek bar and time label, showing "0:00" when the
	 * position is -1, and reposts itself every 1000 ms only while the service reports playing, so
	 * it stops on its own when playback ends.
	 */
	private Runnable progressUpdater = new Runnable() {

		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();

					if (position != -1) {
						seekBar.setProgress(position);

						// The time view is looked up lazily because it may not have been found yet
						// or may have been cleared.
						if (currentTimeView == null) {
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}

						if (currentTimeView != null) {
							currentTimeView.setText(TimeFormatter.formatMillis(position));
						}
					}
					else {
						seekBar.setProgress(position);

						if (currentTimeView == null) {
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}

						if (currentTimeView != null) {
							currentTimeView.setText("0:00");
						}
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	@Override
	protected boolean isParentReachable() {
		// The parent is reachable when the activity helper accepts this activity under the
		// "material" key.
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
	    // Class names of the parent activities come from a resource array.
	    return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580908934_fb8fe43cc0_activity_title);
	}

	@Override
	protected void setContentView() {
		// Sets the audio list layout, which provides the recycler, ad container and other views
		// used below.
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Taken first because onStart() registers every receiver through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1580908934_fb8fe43cc0_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The theme colour is resolved only while themeId still holds -1.
		if (themeId == -1) {
			themeId = AppBranding.getThemeColor(this);
		}
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// Keys here must match those written in onSaveInstanceState() exactly, including
			// "LastBad7Html".
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// A restored error message is shown again at once.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = this.getIntent();
		if (intent != null) {
			// -1 means no track was requested.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoPlay = false;
		// While the manager is idle, an expandable playlist is loaded from its saved file and a
		// fixed one is built now from the resource arrays; while it is busy, its pending broadcast
		// will deliver the list.
		if (!Podcast_1580908934_fb8fe43cc0_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580908934_fb8fe43cc0_track_types, R.array.Podcast_1580908934_fb8fe43cc0_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept a saved playlist up to a day old unless track info is being restored.
				loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0 : DateUtils.DAY_IN_MILLIS);
			}
			else {
				// The id is the same string expandPlaylist() uses, so the built and expanded lists
				// carry the same id.
				Playlist.PlaylistBuilder _playlistBuilder = new Playlist.PlaylistBuilder(this);
				_playlistBuilder.id = "Podcast_1580908934_fb8fe43cc0/podcast_playlist_5";
				_playlistBuilder = _playlistBuilder.addTracks(this, R.array.Podcast_1580908934_fb8fe43cc0_track_files, R.array.Podcast_1580908934_fb8fe43cc0_track_titles, R.array.Podcast_1580908934_fb8fe43cc0_track_descriptions, R.array.Podcast_1580908934_fb8fe43cc0_track_types);
				_playlistBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
				_playlistBuilder.shuffleMode = getShuffleMode();
				_playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
				_playlistBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0_Episode";
				playlist = _playlistBuilder.build();

				// No manager broadcast will arrive for a fixed list, so the adapter is built here.
				refreshAdapter();
			}
		}
		else {
			// On a fresh start the flags are recomputed; after recreation the restored values are
			// kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580908934_fb8fe43cc0_track_types, R.array.Podcast_1580908934_fb8fe43cc0_track_files);
			}
			if (Podcast_1580908934_fb8fe43cc0_PlaylistManager.isExpanding(this)) {
				// Called before the menu exists, this only records that progress should appear
				// once onCreateOptionsMenu() runs.
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Records the display's rotation at creation time.
			displayRotation = display.getRotation();
		}
	}

	private static String analyticsEventName() {
		// Yields "podcast_event".
		return "Podcast".toLowerCase() + "_event";
	}

	@Override
	public void onStart() {
		super.onStart();

		// Read here, not in onCreate, so a preference change applies when the activity returns to
		// the front.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the player service if it's not already.
		if (!audioBound && !audioBinding) {
			// The flag is set before bindService() so a repeated onStart() during a pending bind
			// does not bind twice.
			audioBinding = true;

			Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Bind to the cache service if it's not already.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;

			// The cache service is started as well as bound, so it keeps running after this
			// activity unbinds; the application context is used for both calls.
			Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound) {
			if (audioCacheService != null) {
				audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1580908934_fb8fe43cc0_cache.dat");
			}
		}

		// Registered only when null; onStop() unregisters and nulls the field, pairing each
		// registration with one removal.
		if (audioCacheReceiver == null) {
			IntentFilter audioCacheFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
			audioFilter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, audioFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
	}

	@Override
    protected void onRestart() {
        // On restart an expandable list is resynced with whatever the manager finished while the
        // activity was stopped.
        super.onRestart();

        if (playlistExpandable) {
			AdManager.onActivityRestart();

            PlaylistStatus status = Podcast_1580908934_fb8fe43cc0_PlaylistManager.getStatus(this);
            // EXPANDED starts a fresh expansion; SAVED reloads the saved file with a one-day age
            // limit.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
		// The scroll position and playback state are written on every pause so the list reopens
		// where it was.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// A delayed ad load puts the banner into the same container used in onCreate().
		AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onStop() {
		super.onStop();

		//
		// Save the playlist.
		//
		if (playlistExpandable && !Podcast_1580908934_fb8fe43cc0_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Stop the cache refresh task.
		if (cacheRefreshTask != null) {
			// Cancelled before the services are unbound, so a pass in progress stops before its
			// next item.
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinding only when bound or binding matters: unbindService() throws
		// IllegalArgumentException for a connection that is not registered.
		if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
		}

		//
		// Remove the cached data source.
		//
		PlaylistAdapter adapter2 = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter2 != null) {
			adapter2.setCacheSource((CacheSource) null);
		}

		// Request that the cache is saved, then unbind from the cache service.
		AudioCacheService.requestSave(this, audioCacheService);
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			// The service field is only cleared when the service was bound or binding.
			audioCacheService = null;
		}

		// Unregister.
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Views are dropped here and looked up again on next use.
		trackTitleView = null;

		seekBar = null;

		// Collapses the refresh item and clears the pending-progress flag so a stale indicator is
		// not shown on return.
		hideRefreshProgress();
	}

	@Override
	public void onDestroy() {
		// A lookup still running would otherwise deliver its result to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		
		audioService = null;
		
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that a configuration-change instance is being retained; onPause() clears the flag.
		retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saved only when a lookup is in progress, so onCreate() restores null otherwise.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog is showing; otherwise
		// the last stored value is kept.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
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
     * Builds a playlist that carries only settings, hands it to the manager through its static
     * setter and starts an expansion from the four resource arrays with saving afterwards; the
     * receiver's PLAYLIST_EXPANDED branch picks up the result.
     */
    private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1580908934_fb8fe43cc0_PlaylistManager.class);

		Playlist.PlaylistBuilder _playlistBuilder = new Playlist.PlaylistBuilder(this);
		_playlistBuilder.id = "Podcast_1580908934_fb8fe43cc0/podcast_playlist_5";
		_playlistBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
		_playlistBuilder.shuffleMode = getShuffleMode();
		_playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
		_playlistBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0_Episode";

		// The template must be set before startService() so the manager has it when it handles the
		// request.
		Podcast_1580908934_fb8fe43cc0_PlaylistManager.setCurrentPlaylist(_playlistBuilder.build());

		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580908934_fb8fe43cc0_track_files);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580908934_fb8fe43cc0_track_titles);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580908934_fb8fe43cc0_track_descriptions);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580908934_fb8fe43cc0_track_types);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908934_fb8fe43cc0_playlist.json");
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		
		// The indicator stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
		showRefreshProgress();
    }
    
    /**
     * Creates the adapter on first use or feeds the current playlist and cache source into the
     * existing one, restores the scroll position, and then runs any pending auto-play once both
     * the playlist and the audio service exist.
     */
    private void refreshAdapter() {
    	if (recyclerView == null) return;

    	if (recyclerView.getAdapter() == null) {
			// Set up a RecyclerView with the adapter we built.
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1580908934_fb8fe43cc0));
		}
		else {
			// Update an existing RecyclerView.
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCacheSource(audioCacheService);
				}
			}
		}

		// Put the saved list position back in the page.
    	restoreListPosition();

		// Without a playlist or service, auto-play requests are left pending for the audio
		// connection to handle.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !same)) {
					// Not playing anything, or time to start a new list.
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			}
			else if (pendingAutoPlay) {
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !same)) {
					// Not playing anything, or time to start a new list.
					playTrack(0);
				}
			}
			else {
				// Nothing was pending, so there is no flag to reset.
				return;
			}

			pendingAutoPlay = false;
		}
    }

    @Override
	public final void onItemClick(final int position) {
		// Negative positions, such as the -1 RecyclerView uses for no position, are ignored.
		if (position < 0) {
			return;
		}

		// CLEAR_TOP reuses an existing episode activity on the back stack instead of stacking
		// another.
		Intent intent = new Intent(this, Podcast_1580908934_fb8fe43cc0_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		// Hand the playlist over to the player activity.
		Podcast_1580908934_fb8fe43cc0_PlaylistManager.setCurrentPlaylist(playlist);

		// The episode screen opens after an interstitial ad, through the launch action passed in.
		AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
    }
    
	/**
	 * Starts the given track in the audio service, resuming from the cache service's saved
	 * progress for that item. Example: a saved progress of 45000 adds SEEK_TO 45000, a saved 0
	 * adds SEEK_TO 0, and a negative value adds no seek.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			// The current index is set even when the adapter has no item at that index, in which
			// case nothing is started.
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem selected = null;
		if (adapter != null) {
			selected = adapter.getItem(index);
		}

		if (selected != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setCachingEnabled(true);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);

				if (audioCacheService != null) {
					int progress = audioCacheService.getProgress(selected.uri);
					if (progress >= 0) {
						intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
					}
				}

				startService(intent);

				trackTitleView = null;

				// A play request made before the connection completed also binds, so the service
				// reference arrives later.
				if (!audioBound) {
					audioBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and to the playlist, stores its name under
	 * REPEAT_MODE in a private preferences file, and shows a toast only for a non-empty message.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String onScreenMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit() writes synchronously, so the value is on disk before this method
				// returns.
				editor.commit();
			}
		}

		if (onScreenMessage != null) {
			if (onScreenMessage.length() > 0) {
				if (onScreenMessage != null) {
					if (onScreenMessage.length() > 0) {
						if (toast == null) {
							toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
						}

						if (toast != null) {
							toast.setText(onScreenMessage);
							toast.show();
						}
					}
				}
			}
		}
	}

	/**
	 * Used when building or reloading the playlist and by the shuffle indicator.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
        if (result == null) {
        	if (playlist != null) {
        		result = playlist.shuffleMode;
        	}
        	else {
        		if (audioService != null) {
        			result = audioService.getShuffleMode();
        		}
        		else {
        			result = Playlist.ShuffleMode.SEQUENTIAL;
        		}
        	}
        }

		return result;
	}

	private void restoreListPosition() {
		// getPreferences() is private to this activity, so the saved index does not clash with
		// other screens; a missing value scrolls to the top.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int cachedIndex = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(cachedIndex);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			// -1 comes back when no row is completely visible, for example on an empty list, and
			// is stored as 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						// The playback state name and current index are stored next to the scroll
						// index.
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

		// When sharing is enabled the share item is forced onto the action bar with its icon;
		// otherwise it is removed.
		if (shareOptionEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable lists, and its reference is stored so
		// progress can be shown on it later.
		if (needRefreshAction) {
			// Set the refresh menu item if we want to do the refresh progress.
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Progress requested before the menu existed is shown now.
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go to current track is visible only when the service plays this same list and the list
		// has a current index.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				item.setVisible(same && currentTrack != -1);
			}
			else {
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items left unhandled, including both shuffle items, fall through to the base class.
		boolean handled = false;

		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.goto_current_track: {
				if (playlist != null && audioService != null) {
					boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentTrack = playlist.getCurrentIndex();
					if (same && currentTrack != -1) {
						Intent intent = new Intent(this, Podcast_1580908934_fb8fe43cc0_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrack);
						// Hand the playlist over to the player activity.
						Podcast_1580908934_fb8fe43cc0_PlaylistManager.setCurrentPlaylist(playlist);

						startActivity(intent);
						handled = true;
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
						handled = true;
					}
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					handled = true;
				}
				break;
			}
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			}
			case R.id.refresh: {
				//
				// Show the refresh progress indicator while we wait for the
				// playlist expansion to finish. We rely on the expansion
				// broadcast to hide it again.
                //
				saveListPosition();
				expandPlaylist();

				// Analytics event data; nothing is reported.
				analyticsEventName();
				getActivityTitleForAnalytics();

				handled = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				// Shuffle mode is not changed here.
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.shuffle_mode_on: {
				// Shuffle mode is not changed here.
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			// Builds the share text. While the service is active, a title T and item uri U give
			// the listening_to text for T, a space, then U; otherwise the playlist's current item
			// is formatted by buildShareText(); an empty result falls back to the app name.
			case R.id.share: {
				String message = "";

				if (audioService != null && audioService.isActive()) {
					String currentTitle = audioService.getNowPlayingText();
					if (currentTitle != null && currentTitle.length() > 0) {
						// The no-track placeholder title is never shared as a title.
						if (!currentTitle.equals(getString(R.string.no_track))) {
							message = getString(R.string.listening_to, currentTitle);
						}
					}

					AudioItem okToShareItem = audioService.getCurrentItem();
					if (okToShareItem != null) {
						if (message.length() > 0) {
							message += " ";
						}
						message += okToShareItem.uri;
					}
				}
				else {
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						message = buildShareText(playlist.getCurrentItem());
					}
				}

				if (message.length() == 0) {
					message = getString(R.string.listening_to, AppBranding.getAppName(this, themeId));
				}

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(share);

				handled = true;
				break;
			}
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
		}

		return handled || super.onOptionsItemSelected(item);
 	}

	private boolean isPlayingCurrentPlaylist() {
		// True only when the service is bound, a playlist exists and the service holds the same
		// list.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds the per-row menu. Remote items with no cache entry get download, cancel and stream
	 * entries; local items and those with an entry get play and delete entries; both may get
	 * pause, stop and rewind, and share is added whenever enabled. No cache service means only
	 * share.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.title);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (audioCacheService != null) {
					if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.hasEntry(item.uri)) {
						// Item has no cache entry yet.
						if (downloadEnabled && canEnqueueOrDownload(item.uri)) {
							if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
								menu.add(MENU_DOWNLOAD_AND_PLAY, index, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}

							menu.add(MENU_DOWNLOAD, index, Menu.NONE, R.string.audio_context_menu_download);
						}

						if (canCancel(item.uri)) {
							// The cache service is downloading.
							menu.add(MENU_CANCEL, index, Menu.NONE, R.string.audio_context_menu_cancel_download);
						}

						if (canStream(item.uri)) {
							// Not in cache and not already streaming.
							menu.add(MENU_STREAM, index, Menu.NONE, R.string.audio_context_menu_stream);
						}

						// Pause, stop and rewind follow the service only for the service's current
						// row of this same list.
						boolean usePlaystate = false;
						if (audioService != null) {
							boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
							usePlaystate = same && playlist.isCurrentIndex(index);
						}

						if (usePlaystate) {
							if (audioService.isPlaying()) {
								menu.add(MENU_PAUSE, index, Menu.NONE, R.string.audio_context_menu_pause);
							}
						}

						if (usePlaystate && (audioService.isPlaying() || audioService.isPaused())) {
							menu.add(MENU_STOP, index, Menu.NONE, R.string.audio_context_menu_stop);
							if (audioService != null) {
								if (audioService.getPosition() > 0) {
									menu.add(MENU_REWIND, index, Menu.NONE, R.string.audio_context_menu_rewind);
								}
							}
						}
						else {
							int progress = audioCacheService.getProgress(item.uri);
							if (progress > 0) {
								menu.add(MENU_REWIND, index, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						}
					}
					else {
						boolean usePlaystate = false;
						if (audioService != null) {
							boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
							usePlaystate = same && playlist.isCurrentIndex(index);
						}

						// The list's own recorded playback state is used here rather than the
						// service's live state.
						AudioService.PlaybackState playState = playlist.playbackState;

                        // Play is offered on every row except the current one while it is playing.
                        if (!(usePlaystate && playState == AudioService.PlaybackState.Playing)) {
    						menu.add(MENU_PLAY, index, Menu.NONE, R.string.audio_context_menu_play);
                        }

                        if (usePlaystate) {
                            if (playState == AudioService.PlaybackState.Playing || playState == AudioService.PlaybackState.Preparing) {
                                menu.add(MENU_PAUSE, index, Menu.NONE, R.string.audio_context_menu_pause);
                            }

                            if (playState != AudioService.PlaybackState.Stopped) {
                                menu.add(MENU_STOP, index, Menu.NONE, R.string.audio_context_menu_stop);
                            }
                            if (audioService != null) {
                                if (audioService.getPosition() > 0) {
                                    menu.add(MENU_REWIND, index, Menu.NONE, R.string.audio_context_menu_rewind);
                                }
                            }
                        }
                        else {
							int progress = audioCacheService.getProgress(item.uri);
							if (progress > 0) {
								menu.add(MENU_REWIND, index, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						}

						// Delete is offered only when the cache has an entry for the item.
						if (item != null && audioCacheService.hasEntry(item.uri)) {
							menu.add(MENU_DELETE, index, Menu.NONE, R.string.audio_context_menu_delete);
						}
					}
				}

				if (shareItemEnabled) {
					menu.add(MENU_SHARE, index, Menu.NONE, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Item id -1 carries no track index, so the base class handles it.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		// The group id carries the action chosen in onCreateItemContextMenu(). The item id is the
		// track index.
		int groupId = item.getGroupId();
		switch (groupId) {
			case MENU_SET_RINGTONE: {
				if (ringtoneMenuEnabled) {
					// When settings may already be written, only storage permission is requested;
					// otherwise the write-settings screen is opened first and onActivityResult()
					// continues.
					if (canWriteSettings()) {
						requestWritePermission(MENU_SET_RINGTONE, itemId);
	                }
	                else {
	                    requestWriteSettingsPermission(MENU_SET_RINGTONE, itemId);
					}
				}
				break;
			}
			case MENU_SET_NOTIFICATION: {
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestWritePermission(MENU_SET_NOTIFICATION, itemId);
	                }
					else {
						requestWriteSettingsPermission(MENU_SET_NOTIFICATION, itemId);
					}
                }
				break;
			}
			case MENU_SET_ALARM: {
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestWritePermission(MENU_SET_ALARM, itemId);
					}
					else {
						requestWriteSettingsPermission(MENU_SET_ALARM, itemId);
					}
				}
				break;
			}
			case MENU_SHOW_INFO: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemId);
					if (item2 != null) {
						trackInfoItem = item2;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			case MENU_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemId);
					// Live streams are never downloaded.
					if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
						// A fresh request code per track matters because
						// PendingIntent.getService() with flags 0 returns an existing matching
						// token unchanged, and intent equality ignores extras.
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = createPendingPlayIntent(this, playlist, itemId, item2.title, requestCode);

						if (playIntent != null) {
							// With the service bound the download is queued directly; otherwise a
							// DOWNLOAD intent still reaches it through startService().
							if (audioCacheService != null) {
								audioCacheService.enqueueDownload(item2.uri, false, true, playIntent);
							}
							else {
								Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item2.uri);
								intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
								intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", playIntent);
								
								startService(intent);
							}

							analyticsEventName();
							getActivityTitleForAnalytics();
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			case MENU_DOWNLOAD: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemId);
					if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(item2.uri, false);
						}
						else {
							Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item2.uri);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
							
							startService(intent);
						}
					}
				}
				break;
			}
			case MENU_CANCEL: {
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(itemId);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.uri);
					}
				}
				break;
			}
			case MENU_STREAM: {
				playTrack(itemId);

				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case MENU_PLAY: {
				playTrack(itemId);

				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case MENU_PAUSE: {
				if (audioService != null && playlist != null) {
					boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause, stop and rewind act only when the service plays this list and the row
					// is its current track.
					if (same && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case MENU_STOP: {
				if (audioService != null && playlist != null) {
					boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
					if (same && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case MENU_REWIND: {
				if (audioService != null && playlist != null) {
					boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
					if (same && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);
						// Rewinding the current track seeks the player to 0 and clears the saved
						// progress; other rows only have their saved progress cleared.
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemId), 0);
						}

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(itemId), 0);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case MENU_DELETE: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemId);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item2.uri);
						}
						else {
							Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item2.uri);
							
							startService(intent);
						}
					}
				}
				break;
			}
			case MENU_SHARE: {
				if (shareItemEnabled) {
					Intent share = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(itemId);
						if (item2 != null) {
							String message = buildShareText(item2);
							// Kept as a fallback; buildShareText() wraps its text in listening_to,
							// so the result is normally non-empty.
							if (message.length() == 0) {
								message = getString(R.string.listening_to, AppBranding.getAppName(this, themeId));
							}

							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, message);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}

		// Every group handled above reports true, even when a disabled flag or null check meant
		// nothing happened.
		return true;
	}

    static PendingIntent createPendingPlayIntent(final Context context, final Playlist playlist, final int trackIndex, final String playlistName, final int requestCode) {
		Intent playIntent = createPlayIntent(context, playlist, trackIndex, playlistName);
		// Flags 0 reuse an existing pending intent with the same request code and equal intent,
		// which is why callers pass a fresh code.
		return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /**
     * Builds the PLAY intent for the audio service with track index, player type, playlist id,
     * manager prefix and optional title, plus a pending intent aimed at the playlist manager with
     * this list's file name that the service can fire later.
     */
    private static Intent createPlayIntent(final Context context, final Playlist playlist, final int trackIndex, final String playlistName) {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580908934_fb8fe43cc0_PlaylistManager.getActionPrefix());

        // The title extra is added only for a non-empty name.
        if (playlistName != null && !playlistName.isEmpty()) {
        	intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", playlistName);
        }

		Intent loadIntent = Podcast_1580908934_fb8fe43cc0_PlaylistManager.createLoadIntent(context, "Podcast_1580908934_fb8fe43cc0_playlist.json");
		// Its own fresh request code keeps this pending intent from being matched with earlier
		// ones.
		PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
		
		return intent;
	}
    
    private boolean canCancel(String uri) {
		boolean result = false;
		
		if (audioCacheService != null) {
			// Only an active download can be cancelled; with no cache service the answer is false.
			if (audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING) {
				result = true;
			}
		}
		
		return result;
	}
    
    private boolean canEnqueueOrDownload(String uri) {
    	boolean result = false;
    	
    	if (audioCacheService != null) {
    		result = true;
    		CacheItem.CacheState status = audioCacheService.getStatus(uri);
    		// Example: NONE, STOPPED, PAUSED or STREAMING allow a download; QUEUED, DOWNLOADING,
    		// DOWNLOADED or PLAYING do not.
    		if (status == CacheItem.CacheState.QUEUED ||
    			status == CacheItem.CacheState.DOWNLOADING ||
    			status == CacheItem.CacheState.DOWNLOADED ||
    			status == CacheItem.CacheState.PLAYING) {
    			
    			result = false;
    		}
    	}
    	
    	return result;
    }
	
	private boolean canStream(String uri) {
		boolean result = false;
		
		if (audioCacheService != null) {
			result = true;
			CacheItem.CacheState status = audioCacheService.getStatus(uri);
			// Unlike canEnqueueOrDownload(), QUEUED still allows streaming while STREAMING blocks
			// it.
			if (status == CacheItem.CacheState.STREAMING ||
				status == CacheItem.CacheState.DOWNLOADING ||
				status == CacheItem.CacheState.DOWNLOADED ||
				status == CacheItem.CacheState.PLAYING) {
				
				result = false;
			}
		}
		
		return result;
	}

    /**
     * Sets the item as ringtone, notification or alarm sound once storage write permission is
     * held. pendingRequestCode keeps the menu type and pendingPosition keeps the track index.
     * The menu type also serves as the permission request code, so onRequestPermissionsResult()
     * can tell the three apart. Both values go back to -1 when the request ends.
     */
    private void requestWritePermission(int type, int position) {
    	pendingRequestCode = type;
    	pendingPosition = position;

        // Without the storage permission the request goes through the system dialog, with an
        // explanation first when Android asks for one.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								// The stored menu type is the request code, so
								// onRequestPermissionsResult() can tell the three sound types
								// apart.
								ActivityCompat.requestPermissions(Podcast_1580908934_fb8fe43cc0.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
								break;
							}
							default: {
								pendingRequestCode = -1;
								pendingPosition = -1;
								break;
							}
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
			else {
		        // No explanation needed, we can request the permission.
		        ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
        }
        else {
            // Permission already held: the sound is set at once and the pending values are
            // cleared.
            switch (type) {
                case MENU_SET_RINGTONE: {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case MENU_SET_NOTIFICATION: {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case MENU_SET_ALARM: {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            pendingRequestCode = -1;
			pendingPosition = -1;
        }
    }
    
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument;
        // dismissing the dialog runs the cancel listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MENU_SET_RINGTONE: {
				// grantResults can be empty when the request is interrupted, so its length is
				// checked before reading the first entry.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case MENU_SET_NOTIFICATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case MENU_SET_ALARM: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}

		// The pending request is cleared on every result, granted or not.
		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	/**
	 * Explains why writing system settings is needed and on OK opens the system screen for this
	 * app; the pending type and index stay set until onActivityResult() decides what comes next.
	 */
	private void requestWriteSettingsPermission(int type, int position) {
		pendingRequestCode = type;
		pendingPosition = position;

		showPermissionRationale(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package URI names this app so the system screen opens on its own
						// setting.
						intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;
					}
					default: {
						pendingRequestCode = -1;
						pendingPosition = -1;
						break;
					}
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

	private boolean canWriteSettings() {
		boolean result = true;

		// Before Android 6.0 the setting is granted at install, so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}

		return result;
	}

	/**
	 * Clears the lookup state, then on the UI thread removes the progress dialog, fills the info
	 * fields from the item and optional stream info and shows the info dialog. Example: item title
	 * A and song title B give A, two line separators, then B.
	 */
	private void showTrackInfo(final AudioItem item, final StreamInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null) {
			handler.post(new Runnable() {

				public void run() {
					Podcast_1580908934_fb8fe43cc0.this.removeDialog(DIALOG_GETTING_TRACK_INFO);

					// Null or the empty stream info leaves only the item title and no stream
					// status text.
					if (info != null && info != StreamInfo.empty()) {
						String newLine = System.getProperty("line.separator");
						if (info.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + newLine + newLine + info.getSongTitle();
						}
						else {
							trackInfoTitle = item.title;
						}
						// A non-zero status counts as online.
						trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine + getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine + getString(R.string.metadata_max_listeners, info.maxListeners) + newLine + getString(R.string.metadata_bitrate, info.bitrate);
					}
					else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are cleared so onPrepareDialog() hides those
					// sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;

					showDialog(DIALOG_TRACK_INFO);
					
					isDifferentFromLastBad(item.uri);
				}

			});
		}
	}

	/**
	 * True only for a non-null address that differs from the last failing one. Example: with
	 * lastBadHtml null, any non-null address returns true.
	 */
	private boolean isDifferentFromLastBad(final String from) {
		boolean result = false;

		if (from != null) {
			if (!from.equals(lastBadHtml)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

        switch (id) {
			case DIALOG_GETTING_TRACK_INFO: {
				// Removing the dialog on cancel means the next showDialog() builds it again, and
				// onPrepareDialog() starts a new lookup.
				ProgressDialog trackInfoDialog = new ProgressDialog(this);
				dialog = trackInfoDialog;
				trackInfoDialog.setMessage(getString(R.string.getting_track_info));
				trackInfoDialog.setIndeterminate(true);
				trackInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;

							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					
				});
				break;
			}
			case DIALOG_TRACK_INFO: {
				// The inflated view is kept in a field so onPrepareDialog() and
				// onSaveInstanceState() can reach its children.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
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
			case DIALOG_TRACK_INFO: {
				// Each section is shown with its text when the matching field is non-empty;
				// otherwise its heading, divider and text are set to GONE.
				if (showingTrackInfo && trackInfoView != null) {
					final TextView trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (trackInfoTitleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							trackInfoTitleView.setText(trackInfoTitle);
						}
						else {
							trackInfoTitleView.setText(getString(R.string.track_has_no_title));
						}
					}

					final View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
					final View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
					final TextView trackInfoArtistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (trackInfoArtistHeading != null) {
							trackInfoArtistHeading.setVisibility(View.VISIBLE);
						}
						if (trackInfoArtistLine != null) {
							trackInfoArtistLine.setVisibility(View.VISIBLE);
						}
						if (trackInfoArtistView != null) {
							trackInfoArtistView.setText(trackInfoArtist);
							trackInfoArtistView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (trackInfoArtistHeading != null) {
							trackInfoArtistHeading.setVisibility(View.GONE);
						}
						if (trackInfoArtistLine != null) {
							trackInfoArtistLine.setVisibility(View.GONE);
						}
						if (trackInfoArtistView != null) {
							trackInfoArtistView.setVisibility(View.GONE);
						}
					}

					final View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
					final TextView trackInfoAlbumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (trackInfoAlbumHeading != null) {
							trackInfoAlbumHeading.setVisibility(View.VISIBLE);
						}
						if (trackInfoAlbumLine != null) {
							trackInfoAlbumLine.setVisibility(View.VISIBLE);
						}
						if (trackInfoAlbumView != null) {
							trackInfoAlbumView.setText(trackInfoAlbum);
							trackInfoAlbumView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (trackInfoAlbumHeading != null) {
							trackInfoAlbumHeading.setVisibility(View.GONE);
						}
						if (trackInfoAlbumLine != null) {
							trackInfoAlbumLine.setVisibility(View.GONE);
						}
						if (trackInfoAlbumView != null) {
							trackInfoAlbumView.setVisibility(View.GONE);
						}
					}

					final View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
					final TextView trackInfoYearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (trackInfoYearHeading != null) {
							trackInfoYearHeading.setVisibility(View.VISIBLE);
						}
						if (trackInfoYearLine != null) {
							trackInfoYearLine.setVisibility(View.VISIBLE);
						}
						if (trackInfoYearView != null) {
							trackInfoYearView.setText(trackInfoYear);
							trackInfoYearView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (trackInfoYearHeading != null) {
							trackInfoYearHeading.setVisibility(View.GONE);
						}
						if (trackInfoYearLine != null) {
							trackInfoYearLine.setVisibility(View.GONE);
						}
						if (trackInfoYearView != null) {
							trackInfoYearView.setVisibility(View.GONE);
						}
					}

					final View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView trackInfoShoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (trackInfoShoutcastHeading != null) {
							trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (trackInfoShoutcastLine != null) {
							trackInfoShoutcastLine.setVisibility(View.VISIBLE);
						}
						if (trackInfoShoutcastView != null) {
							trackInfoShoutcastView.setText(trackInfoShoutcast);
							trackInfoShoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (trackInfoShoutcastHeading != null) {
							trackInfoShoutcastHeading.setVisibility(View.GONE);
						}
						if (trackInfoShoutcastLine != null) {
							trackInfoShoutcastLine.setVisibility(View.GONE);
						}
						if (trackInfoShoutcastView != null) {
							trackInfoShoutcastView.setVisibility(View.GONE);
						}
					}

					final View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					final View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
					final TextView trackInfoDescriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (trackInfoDescriptionHeading != null) {
							trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
						}
						if (trackInfoDescriptionLine != null) {
							trackInfoDescriptionLine.setVisibility(View.VISIBLE);
						}
						if (trackInfoDescriptionView != null) {
							trackInfoDescriptionView.setText(trackInfoDescription);
							trackInfoDescriptionView.setVisibility(View.VISIBLE);

							final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollview != null) {
								// The scroll is posted so it runs after the new text has been laid
								// out.
								scrollview.post(new Runnable() {

									@Override
									public void run() {
										scrollview.scrollTo(0, trackInfoScrollY);
									}
									
								});
							}
						}
					}
					else {
						if (trackInfoDescriptionHeading != null) {
							trackInfoDescriptionHeading.setVisibility(View.GONE);
						}
						if (trackInfoDescriptionLine != null) {
							trackInfoDescriptionLine.setVisibility(View.GONE);
						}
						if (trackInfoDescriptionView != null) {
							trackInfoDescriptionView.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				// Each time the progress dialog is prepared a lookup starts: live streams query
				// stream info unless their address last failed, assets are read through a file
				// descriptor, and other items through a remote task.
				AudioItem item = trackInfoItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isDifferentFromLastBad(item.uri)) {
							trackInfoItem = item;

							StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.ListListener() {

								@Override
								public void onStreamInfo(StreamInfo streamInfo) {
									showTrackInfo(item, streamInfo);
								}

								@Override
								public void onError(String url, int code) {
									if (code == -3 || code == -1)
										lastBadHtml = url;
								}

							});
							trackInfoTask = streamInfoTask;
							streamInfoTask.execute(item.uri);
						}
						else {
							// A stream whose last lookup failed is shown at once with empty info
							// instead of being queried again.
							showTrackInfo(item, StreamInfo.empty());
						}
					}
					else {
						trackInfoItem = item;

						TrackInfoCallback onLoaded = new TrackInfoCallback() {

							@Override
							public void onTrackInfo(TrackInfo info) {
								// For non-live items the loaded track info is not copied; the
								// dialog shows the item's own title and description.
								showTrackInfo(item, StreamInfo.empty());
							}

						};

						if (item.isAsset()) {
							AssetLoadTask loadAssetTask = new AssetLoadTask(onLoaded);
							trackInfoTask = loadAssetTask;

							try {
								String filename = item.uri; 
								// Example: folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3";
								// an empty or null folder uses the uri alone.
								String assetFolder = playlist.folder;
								if (assetFolder != null && !"".equals(assetFolder)) {
									filename = assetFolder + "/" + filename; 
								}
								AssetFileDescriptor afd = this.getAssets().openFd(filename);

								loadAssetTask.execute(afd);
							}
							catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;

								if (handler != null) {
									handler.post(new Runnable() {

										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
										}

									});
								}
							}
						}
						else {
							RemoteInfoTask loadRemoteTask = new RemoteInfoTask(onLoaded);
							trackInfoTask = loadRemoteTask;
							loadRemoteTask.execute(item.uri);
						}
					}
				}
				else {
		    		// No item to look up, so the progress dialog is removed; posting runs the
		    		// removal after preparation returns.
		    		if (handler != null) {
		    			handler.post(new Runnable() {
		
		    				@Override
							public void run() {
		    					removeDialog(DIALOG_GETTING_TRACK_INFO);
		    				}
		    			});
		    		}
				}
			}
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the write-settings screen: if writing is now allowed the pending request
		// moves on to the storage permission step, otherwise it is dropped.
		if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingPosition != -1) {
                    requestWritePermission(pendingRequestCode, pendingPosition);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean hasTelephony() {
	    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // A missing telephony manager counts as having telephony, so the ringtone check does not
	    // block.
	    if(tm == null) return true;
	    return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for a ringtone, that the device has telephony; then
	 * SetRingtoneService receives the item, folder and type. Each failure shows a toast.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(trackIndex)) {
				item = playlist.getItem(trackIndex);
			}

			if (item != null) {
				if (item.type.isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					return;
				}
				
				if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}

				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}		
	}
	
	private String getRingtoneTypeName(int ringtoneType) {
		String result = null;
		
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				result = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				result = getString(R.string.alarm_sound);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				result = getString(R.string.notification_sound);
				break;
			}
			default: {
				// Callers pass only the three RingtoneManager types, so anything else is rejected.
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
			}
		}
		
		return result;
	}
	
    private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Builds "title (album, artist, date) uri", leaving out empty parts, wrapped in the
     * listening_to string. Example: title T, album A, no artist, date D give T (A, formatted D)
     * followed by the uri; no title gives only the uri.
     */
    private String buildShareText(AudioItem forItem) {
    	String shareText = "";
    	
        // Construct a share message in this format: TITLE (album, artist, date) URI
    	if (forItem != null) {
    		shareText = forItem.title;
    		if (shareText != null && shareText.length() > 0) {
    			String album = forItem.album;
    			String artist = forItem.artist;
    			String year = forItem.date;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
    			if (hasAlbum || hasArtist || hasYear) {
    				String notFirstMsg = "";
    				if (hasAlbum) {
    					notFirstMsg += album;
        				if (hasArtist) {
        					notFirstMsg += ", " + artist;
        				}
        				if (hasYear) {
        					notFirstMsg += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
        				}
    				}
    				else {
    					if (hasArtist) {
    						notFirstMsg += artist;
            				if (hasYear) {
            					notFirstMsg += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            				}
    					}
    					else {
    						if (hasYear) {
    							notFirstMsg += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            				}
    					}
    				}

    				shareText += " (" + notFirstMsg + ")";
    			}

    			if (shareText.length() > 0) {
    				shareText += " ";
    			}
				shareText += forItem.uri;
    		}
    		else {
    			shareText = "";
    			String uri = forItem.uri;
    			if (uri != null && uri.length() > 0) {
    				shareText = forItem.uri;
    			}
    		}
    	}

    	// A null item still yields the listening_to text around an empty string.
    	return getString(R.string.listening_to, shareText);
    }

	@Override
	public void onClick(View v) {
		if (v == null) return;
		
		int id = v.getId();
		// Play starts the playlist's current index, or 0 with no playlist.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
	       		audioService.playerType = 2;
				       		
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

				startService(intent);
				
				analyticsEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev) {
			// Previous and next go to the service when it plays this list; otherwise only the
			// local current index moves and the list is redrawn.
			if (isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else {
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter =  recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.indicator_shuffle) {
			// The shuffle mode itself is not changed here.
			Playlist.ShuffleMode mode = getShuffleMode();
			if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
				mode = Playlist.ShuffleMode.SHUFFLE;
				String onScreenMessage = getString(R.string.audio_shuffle_is_on);
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
				String onScreenMessage = getString(R.string.audio_shuffle_is_off);
			}
		}
		else if (id == R.id.indicator_repeat) {
			// The next mode follows the list's current repeat mode, starting from OFF
			// when there is no list.
			Playlist.RepeatMode mode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

           // Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, persisting the mode
           // and showing a toast.
           switch (mode) {
			   case OFF:
					mode = Playlist.RepeatMode.ONE_TRACK;
					String onScreenMessage = getString(R.string.repeating_current_song);
					setRepeatMode(mode, onScreenMessage);
					break;
				case ONE_TRACK:
					mode = Playlist.RepeatMode.ALL_TRACKS;
					onScreenMessage = getString(R.string.repeating_all_songs);
					setRepeatMode(mode, onScreenMessage);
					break;
				case ALL_TRACKS:
					mode = Playlist.RepeatMode.OFF;
					onScreenMessage = getString(R.string.repeat_is_off);
					setRepeatMode(mode, onScreenMessage);
					break;
            }
        }
	}

	@Override
	protected void onUserLeaveHint() {
	}

	private void showRefreshProgress() {
		//
		// Show progress until the playlist expansion completes.
		//
        if (refreshMenuItem != null) {
        	android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			// Cleared so onCreateOptionsMenu() does not expand the item again.
			startProgressWhenReady = false;
		}
		else {
			// Show progress once onCreateOptionsMenu() provides the menu item.
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		// Cleared even with no menu item, so a later menu creation does not show stale progress.
		startProgressWhenReady = false;
	}

	/**
	 * Asks the manager to load the saved list file, accepting it only within the given age; the
	 * answer comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which starts an expansion.
	 */
	private void loadPlaylist(long ageLimit) {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.action.LOAD", null, this, Podcast_1580908934_fb8fe43cc0_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908934_fb8fe43cc0_playlist.json");
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
		
		startService(intent);
	}

	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.action.SAVE", null, this, Podcast_1580908934_fb8fe43cc0_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908934_fb8fe43cc0_playlist.json");
        // The list is handed over before startService() so the manager has it when it handles
        // SAVE.
        Podcast_1580908934_fb8fe43cc0_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * An empty or null file name, or no service, counts as invalid before the file system is
	 * touched.
	 */
	private static boolean isCachedFileValid(AudioCacheService service, String fileName) {
		return service != null && fileName != null && fileName.length() > 0
				&& new File(service.getFilePath(fileName)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when both lists hold the same playlist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// With no service list the new list is handed over as is; a service list for a different
		// playlist leaves the service untouched.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service's index is trusted only when its item matches what the service
					// is playing; otherwise the playing item is found in the new list, first by
					// item and then by uri.
					int currentTrack = servicePlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem selected = audioService.getCurrentItem();
						if (selected != null) {
							currentTrack = newPlaylist.indexOf(selected);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(selected.uri);
							}
						}
						else {
							currentTrack = -1;
						}
					}

					// An index of -1 or one outside the new list leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}

				// The service's playback state is copied so context menus reflect it.
				newPlaylist.playbackState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * At most one task is referenced here; every starter cancels the previous one first.
	 */
	private CacheRefreshTask cacheRefreshTask;

	/**
	 * Background pass that reconciles cache entries with the files on disk and with what the audio
	 * service is playing. It returns true when any entry changed, and onPostExecute() then redraws
	 * the list. It reads playlist and copies of both service fields, taken when the pass starts,
	 * from the worker thread. Once cancelled
	 * it stops before the next item, and onStop() cancels it.
	 */
	final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			// Both service fields are read once into locals so the pass works with the same
			// references throughout.
			final AudioCacheService audioCacheService = Podcast_1580908934_fb8fe43cc0.this.audioCacheService;
			final AudioService audioService = Podcast_1580908934_fb8fe43cc0.this.audioService;

			if (playlist != null && audioCacheService != null) {
				// Both storage checks are taken once for the whole pass.
				boolean canReadFiles = NetworkState.isExternalStorageAvailable();
				boolean canDownload = NetworkState.isDownloadAllowed();

				if (audioService != null) {
					boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentItem = null;
					if (same) {
						currentItem = audioService.getCurrentItem();
					}
					else {
						// A placeholder item stands in when the service plays another list; each
						// later use of isCurrent is paired with same.
						currentItem = AudioItem.empty();
					}

					int listLength = playlist.size();
					for (int i = 0; i < listLength; ++i) {
						if (isCancelled()) break;

						// Synchronize the cache status with each item.
						AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}

						String uri = item.uri;
						boolean isCurrent = item.isSameAs(currentItem);

						if (audioCacheService.isCached(uri)) {
							CacheItem cacheItem = audioCacheService.getItem(uri);

							// Handle the User Deleted flag.
							if (cacheItem.downloaded) {
								if (!(canReadFiles && isCachedFileValid(audioCacheService, cacheItem.fileName))) {
									audioCacheService.setFlag(uri, false);
									result = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (canReadFiles && isCachedFileValid(audioCacheService, cacheItem.fileName)) {
									audioCacheService.setFlag(uri, true);
								}
								else {
									audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
								result = true;
							}

							CacheItem.CacheState status = cacheItem.state;
							// Queued items are sent to the download queue again while downloads
							// are allowed.
							if (canDownload && status == CacheItem.CacheState.QUEUED) {
								// Add to the cache service download queue.
								if (item.isRemote() && !item.type.isLiveStream()) {
									audioCacheService.downloadFile(item.uri, false);
								}
							}
							else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!same || !isCurrent)) {
								// Mark cache item as stopped.
								audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
								result = true;
							}
						}

						// The current row's status follows the service: streaming or playing while
						// playing, PAUSED while paused.
						if (same && isCurrent) {
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
								}
								else {
									audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
								}
								result = true;
							}
							else if (audioService.isPaused()) {
								audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
				else {
					// Without the audio service, only the cache entries are checked.
					int listLength = playlist.size();
					for (int i = 0; i < listLength; ++i) {
						if (isCancelled()) break;

						// Synchronize the cache status with each item.
						AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}

						String uri = item.uri;

						if (audioCacheService.isCached(uri)) {
							CacheItem cacheItem = audioCacheService.getItem(uri);

							// Handle the User Deleted flag.
							if (cacheItem.downloaded) {
								if (!(canReadFiles && isCachedFileValid(audioCacheService, cacheItem.fileName))) {
									audioCacheService.setFlag(uri, false);
									result = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (canReadFiles && isCachedFileValid(audioCacheService, cacheItem.fileName)) {
									audioCacheService.setFlag(uri, true);
								}
								else {
									audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
								result = true;
							}
						}
					}
				}
			}
			else {
				if (playlist != null) {
					// Cache service not yet available.
					AudioCacheService service = audioCacheService;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled pass never redraws, and a pass that changed nothing skips the redraw.
			if (isCancelled()) return;

			if (result && recyclerView != null) {
				// Something was invalidated and we need to redraw the list.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	@Override
	protected void onToolbarSwatchReady(int primaryColor, int speed) {
		// -1 leaves the stored swatch unchanged.
		if (primaryColor != -1) {
			toolbarSwatch = primaryColor;
		}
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
     * Receiver for broadcasts sent by {@link AudioService}.
     */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only respond to state changes and metadata if we are
			// the current playlist.
			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);

				// Update the "play" indicator on the list.
				RecyclerView.Adapter adapter2 = recyclerView.getAdapter();
				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are applied only while the seek bar reference is set.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);

					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}

					if (currentTimeView != null) {
						currentTimeView.setText(TimeFormatter.formatMillis(position));
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					// Error text replaces the track title and is remembered in statusText.
					setTrackTitle(errorMessage);
				}
			}
		}

	}
	
	private void setTrackTitle(String from) {
		// Stored first so the text survives recreation even when the view cannot be found.
		statusText = from;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(from);
		}
	}

	/**
     * Receiver for broadcasts sent by {@link AudioCacheService}.
     */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Any status change redraws the whole list, since the changed row is not identified.
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter2 = recyclerView.getAdapter();
				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0 && playlist != null) {
					playlist.indexOfUri(fromURI);
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
				String fromURI = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0) {
					// The deletion toast appears only when the deleted uri belongs to this
					// playlist.
					if (playlist != null && playlist.indexOfUri(fromURI) != -1) {
		        		Toast.makeText(Podcast_1580908934_fb8fe43cc0.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				if (filename != null) {
					// Only a load of the shared cache file or this list's file restarts the
					// refresh pass and redraws the list.
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1580908934_fb8fe43cc0_cache.dat")) {
						// Synchronize current status flags with all cached files we were able to load.
						if (cacheRefreshTask != null) {
							cacheRefreshTask.cancel(true);
						}
						cacheRefreshTask = new CacheRefreshTask();
						if (cacheRefreshTask != null) {
							cacheRefreshTask.execute();
						}
						RecyclerView.Adapter adapter2 = recyclerView.getAdapter();
						if (adapter2 != null) {
							adapter2.notifyDataSetChanged();
						}
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
		            // Non-empty cache errors are shown as a toast.
		            Toast.makeText(Podcast_1580908934_fb8fe43cc0.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	
	/**
     * Receiver for broadcasts sent by {@link Podcast_1580908934_fb8fe43cc0_PlaylistManager}.
     */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Checked against the old playlist before the field is replaced; a service with no
				// list counts as playing this one.
				boolean isCurrentPlaylist = false;
				if (audioService != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.isSamePlaylist(Podcast_1580908934_fb8fe43cc0.this.playlist)) {
						isCurrentPlaylist = true;
					}
				}

				// A loaded or expanded list always resets repeat to OFF and takes the current
				// shuffle mode.
				Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffle = getShuffleMode();

				Playlist loadedPlaylist = Podcast_1580908934_fb8fe43cc0_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = mode;
					playlist.shuffleMode = shuffle;

					syncServicePlaylist(playlist);

					refreshAdapter();

					// The loaded list is written back through the manager right after it is shown.
					savePlaylist();

					if (isCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Can't go any further until the expansion is complete, so start that.
				expandPlaylist();
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isCurrentPlaylist = false;
				if (audioService != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.isSamePlaylist(Podcast_1580908934_fb8fe43cc0.this.playlist)) {
						isCurrentPlaylist = true;
					}
				}

				Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffle = getShuffleMode();

				Playlist loadedPlaylist = Podcast_1580908934_fb8fe43cc0_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = mode;
					playlist.shuffleMode = shuffle;

					syncServicePlaylist(playlist);

					refreshAdapter();
					
					if (isCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				// Progress is hidden even when no list came back.
				hideRefreshProgress();
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf() throws IllegalArgumentException for a name outside PlaylistStatus.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING: {
							hideRefreshProgress();
							break;
						}
						case ERROR_LOADING: {
							break;
						}
						case ERROR_SAVING: {
							break;
						}
					}
				}
			}
		}

	}
	
	/**
     * Receiver for broadcasts sent by {@link SetRingtoneService}.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both ringtone outcomes are received and no action is taken.
			String action = intent.getAction();

			if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

}
