/*
 * Shows a podcast's episodes in a RecyclerView and drives playback, downloads and ringtone setting
 * through services: a bound audio player service, a started and bound audio cache service, a
 * playlist manager service and a ringtone service. onStart binds the two audio services and
 * registers local broadcast receivers, and onStop saves the playlist, cancels the cache sync task,
 * unbinds and unregisters in turn. The playlist is either built straight from resource arrays or,
 * when expandable, loaded from a JSON file or expanded by the manager, whose broadcasts replace
 * the playlist field, hand it to the player and rebind the adapter. CacheSyncTask runs in the
 * background to match each track's cache record with files on storage and with what the player is
 * doing. Menus and player buttons turn user actions into intents for these services, and the
 * fields playlist, audioService and audioCacheService are shared by all of these paths.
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

import java.io.File;
import java.io.IOException;

public class Podcast_1604408942_ec8a929f96 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Static switch for the download-and-play and download entries of the track context menu.
	 * Being static, it is shared by every instance of this activity.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Shared helper that isParentReachable consults; one instance serves every instance of this
	 * activity.
	 */
	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

	/**
	 * Delegates to the shared helper, passing this activity and the "material" argument.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	/**
	 * Parent class names come from the activity_000_classes string array resource.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// Track list.
	protected RecyclerView recyclerView;
	/**
	 * Used to restore the saved scroll position in restoreScrollPosition and to read the first
	 * fully visible row in savePlaybackState.
	 */
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action found in onCreateOptionsMenu. It is null before the menu exists or when the
	 * refresh action was removed; in that case startRefreshAnimation only records the request in
	 * startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Main toolbar colour reported by onToolbarSwatchReady; a reported -1 leaves the previous
	 * value.
	 */
	private int toolbarSwatch;
	/**
	 * Set when a refresh animation is requested before the menu item exists. onCreateOptionsMenu
	 * starts the animation once the item is found, and the flag is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh action. It is true whenever the playlist is
	 * expandable, and is saved and restored with the instance state.
	 */
	private boolean needRefresh;
	/**
	 * Chooses how the playlist is obtained. True means load from the JSON file or expand through
	 * the manager service; false means build it directly from the resource arrays in onCreate.
	 */
	private boolean playlistExpandable;

	/**
	 * Created while the activity is constructed, so it posts to the main thread. Track info
	 * callbacks use it to touch dialogs and fields from there.
	 */
	private final Handler handler = new Handler();
	
	// Remember bad data url
	volatile String lastBadHtml;

	// AudioService
	private AudioService audioService;
	/**
	 * True from onServiceConnected until onStop unbinds or the service disconnects.
	 */
	private boolean serviceBound = false;
	/**
	 * Set when bindService is called and cleared only in onStop. Together with serviceBound it
	 * keeps onStart from binding twice, and it tells onStop to unbind even if no connection ever
	 * arrived.
	 */
	private boolean serviceBinding = false;

	// AudioCacheService
	private AudioCacheService audioCacheService;
	/**
	 * True once cacheConnection has connected; cleared on disconnect or in onStop.
	 */
	private boolean audioCacheBound;
	/**
	 * Set when onStart starts and binds the cache service. Like serviceBinding, it prevents a
	 * second bind and makes onStop call unbindService even before a connection.
	 */
	private boolean audioCacheStarting;

	// AudioServiceReceiver
	private AudioServiceReceiver audioServiceReceiver;

	// AudioCacheServiceReceiver
	private AudioCacheServiceReceiver audioCacheReceiver;
	
	// SetRingtoneReceiver
	private SetRingtoneReceiver setRingtoneReceiver;

	// PlaylistManager
	private PlaylistManagerReceiver playlistManagerReceiver;

	// Local broadcast manager
	private LocalBroadcastManager localBroadcastManager;

	// Player type
	private PlayerType playerType = PlayerType.STREAM;	
	
	// Cache sync monitor
	private CacheSyncTask cacheSyncTask;

	// Track info dialog
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog. onSaveInstanceState captures it from the live
	 * view, and onPrepareDialog scrolls back to it after layout.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown in the track info dialog. Each one that is null or empty hides its heading,
	 * divider and text. All are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. It is set before GETTING_TRACK_INFO_DIALOG is shown,
	 * survives recreation as a parcelable, and is cleared when a result is queued or the progress
	 * dialog is cancelled.
	 */
	AudioItem pendingTrackItem;
	/**
	 * True while the track info dialog should be visible. The dialog's OK and cancel handlers
	 * clear it, and onCreate uses it to choose a zero maximum age when loading the playlist.
	 */
	boolean showingTrackInfo;

	// Track info retriever
	LoadTask trackInfoTask;

	// Status stuff
	private String statusText;

	// Track selection menu
	private boolean ringtoneEnabled = false;
	/**
	 * Together with ringtoneEnabled, these gate the ringtone, notification and alarm actions in
	 * onContextItemSelected; while a flag is false, that action does nothing.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Gates the share entry of the track context menu and its handling.
	 */
	private boolean shareEnabled = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share action stays in the options menu, always
	 * shown with the share icon, or is removed.
	 */
	private boolean shareMenuVisible = true;

	// Playlist
	private Playlist playlist;

	// Cached downloads
	private CacheSource cacheSource;

	// Seekbar
	private SeekBar seekBar;
	/**
	 * Looked up lazily by progressUpdater and the player receiver. The blink timer toggles its
	 * visibility.
	 */
	private TextView timeCurrentView;

	// Current track title view
	private TextView trackTitleView;

	// Dialogs
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Dialog ids for the managed dialog calls showDialog, onCreateDialog, onPrepareDialog and
	 * removeDialog.
	 */
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	// Context menu groups
	private static final int MENU_SET_RINGTONE = 1;
	/**
	 * Context menu group ids. Each entry uses the group id for the action and the item id for the
	 * row index, and onContextItemSelected splits them the same way.
	 */
	private static final int MENU_SET_NOTIFICATION = 2;
	private static final int MENU_SET_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;

	// Playlist control
	private static final int MENU_PLAY_FILE = 15;
	/**
	 * Playback control groups, used the same way as the groups above.
	 */
	private static final int MENU_PAUSE_FILE = 16;
	private static final int MENU_STOP_FILE = 17;
	private static final int MENU_REWIND_FILE = 18;
	private static final int MENU_DELETE_FILE = 19;

	// Request code of the write settings screen
	private static final int REQUEST_WRITE_SETTINGS = 50;

	// Branding used for the share text
	int brandingId = -1;

	// Intent extras
	private int autoPlayTrack = -1;

	// Set to true when blinking time is "on".
	private boolean blinkVisible = false;

	// Set when returning from track list activity
	private boolean startPlayOnConnect;

	// Set when activity is retained for a configuration change
	private boolean activityRetained;

	// Set when Toast is displayed
	private Toast toast = null;

	// Display rotation
	private int displayRotation = -1;

	private int dimensionMask = 0xdfffffff;
	private int dimensionMaskPrev = 0xdfffffff;

	// Pending ringtone request.
	private int pendingRequestCode = -1;
	/**
	 * Together with pendingRequestCode, remembers which ringtone action and which row are waiting
	 * for a permission or the write-settings screen. A value of -1 means nothing is pending.
	 */
	private int pendingTrackIndex = -1;

	// Audio service connection
	private ServiceConnection playerConnection = new ServiceConnection() {
		// Takes the service from the binder and reconciles playlists. If the service holds the
		// same non-empty playlist, the activity adopts the service's object. If the service holds
		// none, it is handed this one. A different non-empty playlist is left playing. Then a
		// fresh cache sync starts, and any pending auto-play or start-on-connect request runs.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
			serviceBound = true;

			if (playlist != null && audioService != null) {											
				Playlist servicePlaylist = audioService.getPlaylist();

				// With a non-empty service playlist, only a matching one is adopted, so another
				// activity's list keeps playing untouched.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// The activity and the adapter now share the service's own object, so
						// changes the service makes to it, such as the current index, are seen
						// here as well.
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}							
				}
				else {
					// The service holds no playlist yet, so hand it the current one.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);					
				}

				// Both connections start a sync. A pending task is cancelled first, so the field
				// holds the only live task, and that is the one onStop cancels.
				if (cacheSyncTask != null) {
					cacheSyncTask.cancel(true);
				}

				cacheSyncTask = new CacheSyncTask();

				if (cacheSyncTask != null) {
					cacheSyncTask.execute();
				}

				// Auto-play from the launch intent starts only when the player is stopped, or
				// paused on another playlist, so a list already playing is not interrupted. The
				// request is cleared either way, so it runs at most once.
				if (autoPlayTrack >= 0) {
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					startPlayOnConnect = false;
				}
				else if (startPlayOnConnect) {
					playTrack(0);
					startPlayOnConnect = false;
				}
			}

			// Rebuilds the options menu so the visibility of goto_current_track reflects the
			// now-known service.
			supportInvalidateOptionsMenu();
		}

		// Only the bound flag changes. serviceBinding stays set, so onStop still unbinds.
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	// Audio cache service connection
	private ServiceConnection cacheConnection = new ServiceConnection() {
		// Loads the cache, enables caching on the player if it is playing this playlist, gives the
		// adapter the cache so rows can show download state, and replaces any running sync task
		// with a new one.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();
			audioCacheBound = true;

			// Load cache.					
			audioCacheService.switchToFile("audio_cache.dat");
			// The shared cache file is selected first, and this activity's own cache file is then
			// merged into it. The LOADED broadcast for either file name restarts the sync in
			// AudioCacheServiceReceiver.
			audioCacheService.loadAndMerge("Podcast_1604408942_ec8a929f96_cache.dat");
			
			// Caching is switched on only when the player holds this activity's playlist.
			if (audioService != null && playlist != null 
					&& playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setCachingEnabled(true);
			}
			
			// Update adapter.
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

			if (adapter != null) {
				adapter.setCacheSource(audioCacheService);
			}					

			// Cancelling first means at most one sync task is referenced by the field, and that is
			// the task onStop cancels.
			if (cacheSyncTask != null) {
				cacheSyncTask.cancel(true);
			}

			cacheSyncTask = new CacheSyncTask();

			if (cacheSyncTask != null) {
				cacheSyncTask.execute();
			}
		}

		// Rows stop reading from the lost service. The adapter gets the cache back in bindAdapter
		// or on the next connection.
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			audioCacheBound = false;
			cacheSource = null;

			// Update adapter to not use the cache
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

			if (adapter != null) {
				adapter.setCacheSource((CacheSource) null);
			}
		}
	};

	// Updater function for blinking time indicator
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {		
		// Each tick applies blinkVisible and then flips it, so the label alternates. Starting from
		// false, the first tick hides the label, the second shows it, and so on.
		@Override
		public void run() {		
			if (timeCurrentView != null) {			
				if (blinkVisible) {
					timeCurrentView.setVisibility(View.VISIBLE);
				}
				else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}

				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Copies the player position to the seek bar and time label, and writes "0:00" when the player
	 * reports -1. It reschedules itself every second only while the service is playing and the
	 * seek bar exists. onStop clears seekBar, which ends the cycle.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();

					if (position != -1) {
						seekBar.setProgress(position);

						// Looked up lazily because the view may not exist when the activity is
						// created, and onStop does not keep references to it.
						if (timeCurrentView == null) {
							timeCurrentView = (TextView)findViewById(R.id.time_current);
						}

						if (timeCurrentView != null) {
							timeCurrentView.setText(TimeFormatter.formatMillis(position));
						}
					}
					else {
						seekBar.setProgress(position);

						if (timeCurrentView == null) {
							timeCurrentView = (TextView)findViewById(R.id.time_current);
						}

						if (timeCurrentView != null) {
							timeCurrentView.setText("0:00");
						}
					}					

					// Posting on the seek bar ties the callback to that view's handler. When
					// playback stops, no new post is made.
					if (audioService.isPlaying()) {
						// Update again in one second while playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};	

	// Player receiver
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Ignores every player broadcast unless the service is playing this activity's playlist. A
		 * state change redraws all rows, a position change moves the seek bar and time label, and
		 * an error shows its message as the track title. Now-playing text and track changes are
		 * accepted without further action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Return immediately if this activity's tracks are not currently playing.			
			if (!isPlayingPlaylist()) {
				return;
			}
			
			// Update track list item if changed
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
				return;
			}
			
			// The SEEK_POSITION extra is in the same unit as getPosition and is formatted with
			// TimeFormatter.formatMillis.
			if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
				// Update seek bar if changed
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
					
					seekBar.setProgress(position);

					if (timeCurrentView == null) {
						timeCurrentView = (TextView) findViewById(R.id.time_current);
					}

					if (timeCurrentView != null) {						
						timeCurrentView.setText(TimeFormatter.formatMillis(position));						
					}
				}
				
				return;
			}

            if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				return;
			}

            if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
				return;
			}

            // setTrackTitle also stores the message in statusText, so it reappears after
            // recreation.
            if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");

				if (msg != null) {					
					setTrackTitle(msg);
				}
				
				return;
			}
		}
	}

	/**
	 * Called from a metadata or stream-info callback. The task and pending item are cleared at
	 * once, so a cancel from the progress dialog no longer finds a task. The dialog swap and field
	 * updates run later on the main thread through the handler.
	 */
	private void queueTrackInfo(final AudioItem item, final StreamInfo result) {
		trackInfoTask = null;
		pendingTrackItem = null;
		
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(GETTING_TRACK_INFO_DIALOG);

					// StreamInfo.empty() is matched by identity and means no stream data: only
					// the item title is shown, and the stream section stays empty.
					if (result == null || result == StreamInfo.empty()) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					else {
						// Set title.
						String lineSep = System.getProperty("line.separator");
						
						// With a song title, the dialog title is the item title, a blank line,
						// then the song. For example, "Morning Show" and "Live Set" give "Morning
						// Show", an empty line, then "Live Set".
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + lineSep + lineSep + result.getSongTitle();
						}
						else {
							// An empty song title leaves only the item's own title.
							trackInfoTitle = item.title;
						}
						
						// Shoutcast info: online status, listener count, peak listener count, max. listener count, bitrate
						trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSep +
								getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + lineSep +
								getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + lineSep +
								getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + lineSep +
								getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
					}
					
					// Stream info has no artist, album or year, so those sections are hidden. The
					// scroll position starts at the top for new content.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(TRACK_INFO_DIALOG);
					isNewTrackInfo(item.uri);
				}
			});
		}
	}

	/**
	 * True only for a non-null url that differs from the last url recorded as bad; null always
	 * gives false. For example, with lastBadHtml "u1", the url "u1" gives false, so
	 * onPrepareDialog skips the network fetch and shows the item without stream data.
	 */
	private boolean isNewTrackInfo(String url) {
		if (url != null && !url.equals(lastBadHtml)) {
			return true;			
		}
		
		return false;
	}

	// Ringtone receiver
	public class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Registered in onStart for the ringtone service's result actions. Both actions return
		 * without changing the screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();

			if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action)) {
				return;
			}

			if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action)) {
				return;
			}
		}
	}

	/**
	 * Handles the playlist manager's results. A loaded or expanded playlist replaces the
	 * activity's playlist with repeat off and the current shuffle mode, is synced into the player
	 * and bound to the adapter. A failed load falls back to expansion. The end of an expansion, or
	 * an expansion error, stops the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();

			if ("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced. Playback may be redirected to the new
				// object only if the service has no playlist or holds the one being replaced.
				boolean startPlayback = (audioService != null 
						&& (audioService.getPlaylist() == null 
						|| audioService.getPlaylist().isSamePlaylist(playlist)));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loaded = Podcast_1604408942_ec8a929f96_PlaylistManager.getCurrentPlaylist();

				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					bindAdapter();
					
					// Only a loaded playlist is saved back here. expandPlaylist already asks the
					// manager to save after expanding.
					savePlaylist();

					// Update audio service in case it's waiting
					if (startPlayback) {
						audioService.setPlaylist(playlist);						
						audioService.playerType = 2;												
					}

					supportInvalidateOptionsMenu();
				}
				
				return;
			}

			// Loading produced no playlist, so it is rebuilt from its sources. expandPlaylist also
			// restarts the refresh animation.
			if ("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist(); 
				return;
			}

			if ("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean startPlayback = (audioService != null 
						&& (audioService.getPlaylist() == null 
						|| audioService.getPlaylist().isSamePlaylist(playlist)));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist expanded = Podcast_1604408942_ec8a929f96_PlaylistManager.getCurrentPlaylist();

				if (expanded != null) {
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					bindAdapter();

					// Update audio service in case it's waiting
					if (startPlayback) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;												
					}

					supportInvalidateOptionsMenu();
				}

				// The animation stops even when the manager returned no playlist.
				stopRefreshAnimation();				
				return;
			}

			if ("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {			
				return;
			}

			if ("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
				
				if (status != null) {
					// Enum.valueOf throws IllegalArgumentException for a status string that names
					// no PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					
					switch (playlistStatus) {
					case ERROR_LOADING:
						return;
						
					case ERROR_SAVING:
						return;
						
					// Only an expansion error ends the refresh animation, since only
					// expandPlaylist or onCreate during an expansion starts it.
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						
						return;
						
					default:
						return;
					}
				}
			}
		}
	}

	// Brings the audio service in line with a freshly loaded or expanded playlist.
	private void syncServicePlaylist(Playlist loaded) {
		// When the service already holds a matching playlist, its current track and playback state
		// are carried into the loaded object before the loaded object is handed to the service.
		// When the service holds a different playlist, nothing changes. When it holds none, loaded
		// is simply handed over.
		if (audioService != null && loaded != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.prepare();

				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loaded)) {
						// Another playlist is playing, so the service keeps it and loaded is not
						// handed over.
						return;
					}

					int serviceIdx = servicePlaylist.getCurrentIndex();

					// If the service's index is unset, or no longer points at its current item,
					// the current item is searched in loaded, first as an item and then by uri.
					// For example, the service playing uri U at index 3, after an expansion that
					// put two new episodes in front, gives index 5 in loaded.
					if (serviceIdx == -1 
							|| !AudioItem.areSame(servicePlaylist.getItem(serviceIdx), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();

						if (serviceItem != null) {
							serviceIdx = loaded.indexOf(serviceItem);

							if (serviceIdx == -1) {
								serviceIdx = loaded.indexOfUri(serviceItem.uri);
							}
						}
						else {
							serviceIdx = -1;
						}
					}

					// If the item is not found, the index stays -1 and loaded keeps its own
					// current index.
					if (loaded.isValidIndex(serviceIdx)) {
						loaded.setCurrentIndex(serviceIdx);
					}
				}

				// The context menu reads playlist.playbackState, so copying the service's state
				// keeps Play, Pause and Stop entries consistent with the real player.
				loaded.playbackState = audioService.getState();
			}

			// Also reached when the service had no playlist yet.
			audioService.setPlaylist(loaded);
			audioService.playerType = 2;
		}
	}

	// Cache monitor
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Redraws rows on cache status changes, shows a toast when the file of a track in this
		 * playlist is deleted or when the cache reports an error, and restarts the sync task and
		 * redraws once either of the two cache files has loaded.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
				return;
			}

			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(fromUri);
					}
				}
				
				return;
			}
			
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(fromUri);
					}
				}
				
				return;
			}
			
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {				
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						int position = playlist.indexOfUri(fromUri);
						
						// indexOfUri returns -1 for uris outside this playlist, so deletions made
						// for other activities show no toast.
						if (position != -1) {
							Toast.makeText(Podcast_1604408942_ec8a929f96.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
				
				return;
			}
			
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				
				// These are the two file names used by cacheConnection and onStart; loads of other
				// cache files are ignored here.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604408942_ec8a929f96_cache.dat"))) {
					// Update playlist status.
					if (cacheSyncTask != null) {
						// The previous pass may have run against the cache before this load, so it
						// is replaced rather than left to finish.
						cacheSyncTask.cancel(true);
					}

					cacheSyncTask = new CacheSyncTask();

					if (cacheSyncTask != null) {
						cacheSyncTask.execute();
					}

					// Update track list adapter.
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				
				return;
			}			

			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
				return;
			}
			
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");

				if (text != null && text.length() > 0) {					
					Toast.makeText(Podcast_1604408942_ec8a929f96.this, text, Toast.LENGTH_LONG).show();
				}
				
				return;
			}				
		}
	}

	// Cache sync task
	final class CacheSyncTask extends AsyncTask {
		public CacheSyncTask() {
		}

		@Override
		protected Object doInBackground(Object[] args) {			
			boolean result = false;
			// Local copy, since onStop clears the field while this pass may still run.
			final AudioCacheService audioCacheService = Podcast_1604408942_ec8a929f96.this.audioCacheService;

			if (playlist != null && audioCacheService != null) {
				String track;
				int trackCount;
				// Both values are read once per pass. With storage unavailable, every existence
				// check fails, so every downloaded record is treated as missing.
				boolean storageAvailable = NetworkState.isExternalStorageAvailable();
				boolean autoDownload = NetworkState.isDownloadAllowed();

				if (audioService != null) {
					// Playlist found and audio service found.
					boolean nowPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					// Against another playlist, tracks are compared with AudioItem.empty() instead
					// of the service's item.
					AudioItem nowPlayingItem = nowPlaying 
							? audioService.getCurrentItem()
							: AudioItem.empty();

					// Iterate through playlist tracks.
					trackCount = playlist.size();
					
					// isCancelled is checked before each track, so cancel(true) from onStop or
					// from a newer task ends the pass at the next track.
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);

						if (item != null) {
							track = item.uri;
							boolean isCurrentTrack = item.isSameAs(nowPlayingItem);
							
							if (audioCacheService.isCached(track)) {
								CacheItem cacheItem = audioCacheService.getItem(track);

								// The flag says downloaded, but the file is missing or has no
								// name, so the flag is cleared and the row will redraw.
								if (cacheItem.downloaded) {
									boolean fileExists = (storageAvailable && audioCacheService != null 
											&& cacheItem.fileName != null  
											&& cacheItem.fileName.length() > 0
											&& new File(audioCacheService.getFilePath(cacheItem.fileName)).exists());

									if (!fileExists) {
										audioCacheService.setFlag(track, false);

										result = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean fileExists = (storageAvailable && audioCacheService != null 
											&& cacheItem.fileName != null
											&& cacheItem.fileName.length() > 0
											&& new File(audioCacheService.getFilePath(cacheItem.fileName)).exists());

									if (fileExists) {
										audioCacheService.setFlag(track, true);
									}
									else {
										audioCacheService.setStatus(track, CacheItem.CacheState.NONE);
									}

									result = true;									
								}
								
								// The state is read from the record fetched above, before the
								// updates made in this iteration.
								CacheItem.CacheState status = cacheItem.state;
								
								// A queued track downloads only when downloads are allowed now,
								// and only if it is remote and not a live stream. A record still
								// marked PLAYING or STREAMING that is not the service's current
								// track of this playlist is set to STOPPED.
								if (autoDownload && (status == CacheItem.CacheState.QUEUED)) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										audioCacheService.downloadFile(item.uri, false);
									}
								}
								else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
										&& (!nowPlaying || !isCurrentTrack)) {
									// The item is no longer the one playing.
									audioCacheService.setStatus(track, CacheItem.CacheState.STOPPED);

									result = true;
								}
							}

							// Set correct status for current track.
							if (nowPlaying && isCurrentTrack) {
								// For the current track, the record mirrors the player: STREAMING
								// or PLAYING while playing, PAUSED while paused. Other player
								// states leave the record as it is.
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {										
										audioCacheService.setStatus(track, CacheItem.CacheState.STREAMING);
									}
									else {										
										audioCacheService.setStatus(track, CacheItem.CacheState.PLAYING);
									}

									// Update adapter.
									result = true;
								}
								else if (audioService.isPaused()) {									
									audioCacheService.setStatus(track, CacheItem.CacheState.PAUSED);

									// Update adapter.
									result = true;
								}
							}
						}
					}
				}
				else {
					// Playlist found but no audio service.
					trackCount = playlist.size();
					
					// Without the player, only the file checks run; play states and queued
					// downloads are left untouched.
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);

						if (item != null) {
							track = item.uri;
							
							if (audioCacheService.isCached(track)) {
								CacheItem cacheItem = audioCacheService.getItem(track);

								if (cacheItem.downloaded) {
									boolean fileExists = (storageAvailable && audioCacheService != null
											&& cacheItem.fileName != null 
											&& cacheItem.fileName.length() > 0
											&& new File(audioCacheService.getFilePath(cacheItem.fileName)).exists());

									if (!fileExists) {
										audioCacheService.setFlag(track, false);

										result = true;
									}

									// A record with the downloaded flag is done after its file
									// check, so the DOWNLOADED branch below never sees it.
									continue;
								}

								// Same rule as with the player present: a present file sets the
								// flag, a missing one resets the state to NONE.
								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean fileExists = (storageAvailable && audioCacheService != null
											&& cacheItem.fileName != null 
											&& cacheItem.fileName.length() > 0
											&& new File(audioCacheService.getFilePath(cacheItem.fileName)).exists());

									if (fileExists) {
										audioCacheService.setFlag(track, true);
									}
									else {										
										audioCacheService.setStatus(track, CacheItem.CacheState.NONE);
									}
									
									result = true;
								}
							}
						}
					}
				}
			}
			else if (playlist != null) {
				AudioCacheService service = audioCacheService;
			}

			// True whenever any record was changed, so that rows are redrawn.
			return Boolean.valueOf(result);
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Runs on the main thread after a pass that was not cancelled. All rows are redrawn only
		 * when the pass changed something.
		 */
		@Override
		protected void onPostExecute(Object result) {
			boolean needsUpdate = ((Boolean) result).booleanValue();
			
			if (!isCancelled() && needsUpdate) {
				if (recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	// Initialization and shutdown	
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1604408942_ec8a929f96_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {		
		return "Podcast";		
	}

	/**
	 * Gives "podcast_event", since "Podcast" lower-cased is "podcast".
	 */
	private static String getAnalyticsEventName() {
		return "Podcast".toLowerCase() + "_event";
	}
	
	/**
	 * Sets up the track list, restores the track info and action bar state from
	 * savedInstanceState, and reads the AutoPlayTrack extra. It then obtains the playlist. While
	 * the manager is busy, it only restores the refresh state and waits for a broadcast. Otherwise
	 * an expandable playlist is loaded from its file, and a fixed one is built from resource
	 * arrays and bound at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Find views.
		setToolbarTitle(R.string.Podcast_1604408942_ec8a929f96_activity_title);

		recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);		
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);					

		// Get branding.
		if (brandingId == -1) {
			// Looked up only once; describeTrack and share use it to get the app name.
			brandingId = AppBranding.getThemeColor(this);	
		}

		boolean restoreInfo;

		// The keys read here match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoreInfo = showingTrackInfo;					
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			// A pending item means the track info fetch was underway, which counts as restoring
			// the dialog.
			if (pendingTrackItem != null) {
				restoreInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Get status text instead of using default "No track".
			statusText = savedInstanceState.getString("StatusText");

			// A saved status text, such as a player error, replaces the default title.
			if (statusText != null) {
				setTrackTitle(statusText);	
			}

			// Get whether to start progress when action menu is ready.
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			// Get whether refresh action needs to be shown in action bar.
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");

			// Get whether the playlist can be refreshed.
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoreInfo = false;
		}

		// Get intent.
		Intent intent = getIntent();

		if (intent != null) {
			// -1 means no auto-play. The request is carried out by onServiceConnected or
			// bindAdapter, whichever first has both the playlist and the service.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// Load playlist.
		startPlayOnConnect = false;

		// While the manager is loading or expanding, no new request is started; its
		// PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast delivers the list to
		// playlistManagerReceiver.
		if (!Podcast_1604408942_ec8a929f96_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604408942_ec8a929f96_track_types, R.array.Podcast_1604408942_ec8a929f96_track_files);

			if (playlistExpandable) {
				needRefresh = true;

				// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. When the track info dialog is
				// being restored, 0 is passed instead.
				long maxAgeMS = (!showingTrackInfo && !restoreInfo)
					? 24 * 60 * 60 * 1000L
					: 0L;

				// Load playlist from existing file.
				loadPlaylist(maxAgeMS);
			}
			else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				// Same id as in expandPlaylist; isSamePlaylist comparisons elsewhere treat lists
				// built either way as this activity's playlist.
				builder.id = "Podcast_1604408942_ec8a929f96/podcast_playlist_2";

				// Create new playlist.
				builder = builder.addTracks(this, 
					R.array.Podcast_1604408942_ec8a929f96_track_files,
					R.array.Podcast_1604408942_ec8a929f96_track_titles,
					R.array.Podcast_1604408942_ec8a929f96_track_descriptions,
					R.array.Podcast_1604408942_ec8a929f96_track_types);
				builder.advanceMode = Playlist.AdvanceMode.MANUAL;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96_Episode";

				playlist = builder.build();

				bindAdapter();
			}
		}
		else {
			// On a fresh start these flags are derived from the resource arrays. After recreation
			// they come from the bundle read above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604408942_ec8a929f96_track_types, R.array.Podcast_1604408942_ec8a929f96_track_files);				
				needRefresh = playlistExpandable;
			}

			// Check if playlist is being expanded.
			if (Podcast_1604408942_ec8a929f96_PlaylistManager.isExpanding(this)) {
				// The menu does not exist yet, so this only sets startProgressWhenReady, and
				// onCreateOptionsMenu starts the animation.
				startRefreshAnimation();
			}
		}

		// Volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Initialize ads system.
		LinearLayout adWrapperView = (LinearLayout) findViewById(R.id.contentAdLayout);		
		AdManager.loadBanner(this, adWrapperView);		

		// Get display rotation.
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Binds the player service and starts and binds the cache service, each at most once thanks to
	 * the binding flags. If the cache service is already bound, it reloads the cache. It registers
	 * the four local receivers when they are not registered yet. The service fields are filled
	 * later by the connection callbacks.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent audioTransIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);

			audioTransIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			bindService(audioTransIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Initialize audio cache connection.
		if (!audioCacheBound && !audioCacheStarting) {
			audioCacheStarting = true;

			Intent audioCacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

			// Starting the cache service as well as binding it keeps it running after onStop
			// unbinds.
			startService(audioCacheIntent);
			bindService(audioCacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else {
			// Already connected, so the cache files are reloaded just as cacheConnection does on a
			// new connection.
			if (audioCacheBound && audioCacheService != null) {
				// Load cache.
				audioCacheService.switchToFile("audio_cache.dat");
				audioCacheService.loadAndMerge("Podcast_1604408942_ec8a929f96_cache.dat");
			}
		}

		// Create audio cache receiver.		
		if (audioCacheReceiver == null) {
			// onStop unregisters the receivers and sets them to null, so these null checks
			// register each receiver once per start.
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");

			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver();
			
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Create player receiver.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");		
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
						
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Create ringtone receiver.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
						
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Create playlist manager receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
						
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	/**
	 * Coming back from the stopped state, an expandable playlist is refreshed from the manager's
	 * last recorded status. EXPANDED starts a new expansion, SAVED reloads the file with a one-day
	 * age limit, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {					
			AdManager.onActivityRestart();

			// readStatus reports what the manager last did with this playlist.
			PlaylistStatus playlistStatus = Podcast_1604408942_ec8a929f96_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}

			if (playlistStatus == PlaylistStatus.SAVED) {
				// Playlist file found. Try to load it.					
				loadPlaylist(24 * 60 * 60 * 1000L);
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
	protected void onUserLeaveHint() {
	}

	/**
	 * Scroll and playback position are saved on every pause, so they survive even if the process
	 * ends before onStop.
	 */
	@Override
	public void onPause() {
		super.onPause();
		savePlaybackState();
		activityRetained = false;		
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adWrapperView = (LinearLayout) findViewById(R.id.contentAdLayout);		
		AdManager.loadBanner(this, adWrapperView);		
	}

	/**
	 * Order matters. The playlist is saved and the sync cancelled before the services go, the
	 * adapter drops the cache before the field is cleared, and a cache save is requested while
	 * audioCacheService is still set.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// savePlaylist replaces the manager's current playlist, so it is not called while the
		// manager is saving or expanding.
		if (playlistExpandable && !Podcast_1604408942_ec8a929f96_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();			
		}

		// Cancelling stops the running pass at its next track check. The task keeps its own
		// reference to the cache service until then.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// serviceBinding counts as well, so a bind that never connected is still matched by an
		// unbind.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Detach audio cache from track list adapter.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

		if (adapter != null) {
			adapter.setCacheSource((CacheSource) null);
		}

		// Request audio cache service to save cache.
		AudioCacheService.requestSave(this, audioCacheService);
		
		// Destroy cache service connection.
		if (audioCacheBound || audioCacheStarting) {
			// The cache service was also started, so unbinding leaves it running.
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheStarting = false;
			audioCacheService = null;
		}		

		// Unregister audio cache receiver.
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Unregister player receiver.
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		// Unregister ringtone receiver.
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		// Unregister playlist manager receiver.
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clearing the views ends progressUpdater's rescheduling and forces fresh lookups after
		// the activity returns.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * A running track info fetch is cancelled so its callback does not show a dialog for a
	 * destroyed activity.
	 */
	@Override
	public void onDestroy() {
		// Cancel metadata retriever.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		activityRetained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the track info state, refresh flags and status text under the keys onCreate reads.
	 * The scroll offset is taken from the dialog view only while the dialog is showing; otherwise
	 * no offset is written and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll is read from the live view because the field is only updated at save time.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);		
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}	

	/**
	 * Registers a playlist with this activity's id and modes, but no tracks added, as the
	 * manager's current playlist. It then starts the manager's EXPAND action with the resource
	 * arrays and asks it to save the result to the JSON file. The expanded list comes back as
	 * PLAYLIST_EXPANDED.
	 */
	private void expandPlaylist() {							
		// Expand playlist from server.
		Intent expandIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604408942_ec8a929f96_PlaylistManager.class);
		
		// Prepare playlist to be loaded.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

		builder.id = "Podcast_1604408942_ec8a929f96/podcast_playlist_2";
		builder.advanceMode = Playlist.AdvanceMode.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;

		// Set item class.
		builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96_Episode";
		// The manager expands into this registered playlist, so it must be set before the service
		// starts.
		Podcast_1604408942_ec8a929f96_PlaylistManager.setCurrentPlaylist(builder.build());

		// Expand into manager.
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604408942_ec8a929f96_track_files);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604408942_ec8a929f96_track_titles);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604408942_ec8a929f96_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604408942_ec8a929f96_track_types);			

		// Pass file name used for saving playlist to file.
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1604408942_ec8a929f96_playlist.json");
		// The same file name that loadPlaylist and savePlaylist use, so a later load finds the
		// expanded list.
		expandIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		// Start service.
		startService(expandIntent);					
		// If the menu is not ready yet, the animation is deferred through startProgressWhenReady.
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps in the current playlist and cache.
	 * It then restores the saved scroll position. With the service connected, it runs a pending
	 * auto-play or start-on-connect, not interrupting a list that is already playing.
	 */
	private void bindAdapter() {
		if (recyclerView == null) {
			return;
		}
		
		if (recyclerView.getAdapter() == null) {			
			// audioCacheService may still be null here; cacheConnection gives the adapter the
			// cache once it connects.
			recyclerView.setAdapter(new PlaylistAdapter(
					this,
					this,
					this,					
					playlist,
					audioCacheService,
					R.layout.podcast_list_row_podcast_1604408942_ec8a929f96
					));
		}
		else {
			PlaylistAdapter trackListAdapter = (PlaylistAdapter) recyclerView.getAdapter();
			
			if (trackListAdapter != null) {
				trackListAdapter.setPlaylist(playlist);				
				
				if (audioCacheService != null) {
					trackListAdapter.setCacheSource(audioCacheService);
				}
			}
		}

		// Restore scroll position to the previous position.
		restoreScrollPosition();

		// Start pending playback.
		if (playlist != null && audioService != null) {
			// Auto-play takes precedence over start-on-connect, and both are cleared afterwards.
			if (autoPlayTrack >= 0) {
				// Don't interrupt an existing playlist.
				Playlist servicePlaylist = audioService.getPlaylist();

				if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(servicePlaylist))) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			}
			else {
				// Nothing is pending, so the flags need no reset.
				if (!startPlayOnConnect) {
					return;
				}

				// Don't interrupt an existing play.
				Playlist servicePlaylist = audioService.getPlaylist();

				if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(servicePlaylist))) {
					playTrack(0);
				}
			}

			startPlayOnConnect = false;
		}
	}

	// Load, save playlist.
	private void loadPlaylist(long maxAgeInMS) {
		// Asks the manager to load the JSON file, accepting a file no older than maxAgeInMS. The
		// result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent loadIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.action.LOAD", null, this, Podcast_1604408942_ec8a929f96_PlaylistManager.class);
		
		loadIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1604408942_ec8a929f96_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMS);

		// Load specified playlist from file.
		startService(loadIntent);
	}

	/**
	 * The result only comes back as a broadcast. PLAYLIST_SAVED and ERROR_SAVING change nothing on
	 * screen.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96.PlaylistManager.action.SAVE", null, this, Podcast_1604408942_ec8a929f96_PlaylistManager.class);
		
		// Pass file name used for saving playlist to file.
		saveIntent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1604408942_ec8a929f96_playlist.json");

		// Hand the current playlist to the manager and save it.
		Podcast_1604408942_ec8a929f96_PlaylistManager.setCurrentPlaylist(playlist);
		// setCurrentPlaylist comes first because the manager works on its current playlist when
		// the service starts.
		startService(saveIntent);
	}	

	// Handle track list item clicks.
	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as -1 from a row without a position, are ignored.
		if (position < 0) {
			return;
		}
		
		// Launch track details activity.
		Intent intent = new Intent(this, Podcast_1604408942_ec8a929f96_Episode.class);

		// With CLEAR_TOP, an episode screen already in the task is brought forward and the
		// activities above it are finished, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);

		// Pass the playlist to the detail activity.
		Podcast_1604408942_ec8a929f96_PlaylistManager.setCurrentPlaylist(playlist);

		// Go to details.
		AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
	}	
	
	// Handle track options
	private void playTrack(int listIndex) {
		// Start playing the current item		
		if (playlist != null) {
			// The current index is moved first so the adapter and the service agree on the track.
			// The item itself is read through the adapter.
			playlist.setCurrentIndex(listIndex);
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		// Without an adapter or item, or without the service, nothing plays beyond the index
		// change.
		AudioItem item = adapter != null ? adapter.getItem(listIndex) : null;

		if (item != null && audioService != null) {						
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", listIndex);

			// Seek to last known position.
			if (audioCacheService != null) {
				// A stored position of 0 or more is sent as SEEK_TO, so an episode resumes where
				// it stopped. For example, a stored 125000 becomes SEEK_TO 125000; a negative
				// value sends no seek.
				int position = audioCacheService.getProgress(item.uri);

				if (position >= 0) {
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", position);
				}
			}
			
			startService(intent);
			
			// Allow trackTitleView to be reinitialized.
			trackTitleView = null;

			// Don't re-bind if already bound.
			if (!serviceBound) {
				// serviceBinding makes onStop unbind even if this bind never connects.
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}			
		}				
	}

	/**
	 * Applies the repeat mode to the player and the playlist, stores its name under REPEAT_MODE in
	 * a shared preferences file, and, when a message is given, shows it through one reused Toast.
	 * Repeated taps therefore replace the text instead of stacking toasts.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		// Persist repeat mode.
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
		
		// commit writes synchronously, so the mode is stored before the method returns.
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		// Display toast message.
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// The Toast is created once with empty text and then only updated.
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

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;

		if (shuffleMode == null) {
			// Get shuffle mode from playlist or audio service.
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else {
				if (audioService != null) {	
					shuffleMode = audioService.getShuffleMode();
				}
				else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}

		return shuffleMode;
	}

	private void restoreScrollPosition() {	
		// getPreferences uses a preferences file private to this activity; without a saved entry
		// the list scrolls to row 0.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		
		if (settings != null) {
			int listIndex = settings.getInt("listIndex", 0);
			
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	// Remember our place and the playback status
	private void savePlaybackState() {
		// Stores the first fully visible row, together with the playlist's playback state name and
		// current index.
		if (layoutManager != null) {			
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			// findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, for
			// example with an empty list; 0 is stored instead.
			if (listIndex == -1) {
				listIndex = 0;
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);

			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();

				if (editor != null) {
					editor.putInt("listIndex", listIndex);

					// Without a playlist, only the scroll row is written.
					if (playlist != null) {
						String playerState = playlist.playbackState.name();
						editor.putString("playerState", playerState);
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	// Handle menu options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the list menu, then keeps or removes the share and refresh actions according to
		// shareMenuVisible and needRefresh.
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// Set share menu visibility and icon.
		if (shareMenuVisible) {
			MenuItem menuItem = menu.findItem(R.id.share);
			
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);					
		}
		
		// Add or remove refresh action.
		if (needRefresh) {
			// The item is remembered so that start and stop of the refresh animation can expand or
			// collapse its action view.
			refreshMenuItem = menu.findItem(R.id.refresh);

			// A refresh requested before the menu existed starts now that the item is known.
			if (startProgressWhenReady) {
				startRefreshAnimation();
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
		// Handle goto track item.
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);

		// The go-to-current-track action is visible only when the player holds this playlist and
		// the playlist has a current index.
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int playingTrackIndex = playlist.getCurrentIndex();				
				menuItem.setVisible(isPlaying && playingTrackIndex != -1);
			}
			else {
				menuItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean handled;

		// Cases that leave handled false fall through to super.onOptionsItemSelected.
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			Playlist.ShuffleMode on = Playlist.ShuffleMode.SHUFFLE;					
			handled = false;					
		break;
		case R.id.shuffle_mode_off:
			Playlist.ShuffleMode off = Playlist.ShuffleMode.SEQUENTIAL;					
			handled = false;					
		break;

		case R.id.repeat_mode_all:
			// Repeat changes need a playlist. No toast message is passed here, unlike the repeat
			// indicator button.
			if (playlist != null) {
				Playlist.RepeatMode repeatModeAll = Playlist.RepeatMode.ALL_TRACKS;		
				setRepeatMode(repeatModeAll, null);
				handled = true;
			}
			else {
				handled = false;
			}
		break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				Playlist.RepeatMode repeatModeOne = Playlist.RepeatMode.ONE_TRACK;				
				setRepeatMode(repeatModeOne, null);
				handled = true;
			}
			else {
				handled = false;
			}
		break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				Playlist.RepeatMode repeatModeOff = Playlist.RepeatMode.OFF;
				setRepeatMode(repeatModeOff, null);
				handled = true;
			}
			else {
				handled = false;
			}
		break;

		case R.id.preferences:
			Intent prefsIntent = new Intent(this, PodcastPreferences.class);
	        startActivity(prefsIntent);
			handled = true;

			break;

		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int playingTrackIndex = playlist.getCurrentIndex();				
				
				if (isPlaying && playingTrackIndex != -1) {
					Intent intent = new Intent(this, Podcast_1604408942_ec8a929f96_Episode.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", playingTrackIndex);

					// Pass the playlist to the detail activity.
					Podcast_1604408942_ec8a929f96_PlaylistManager.setCurrentPlaylist(playlist);
					
					// Go to details.
					startActivity(intent);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}				
			}
			else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}

			handled = true;

			break;

		case R.id.share:
			String sourceText = "";					

			// With an active player, the text is listening_to applied to the now-playing title,
			// skipping empty text or the no_track text, followed by the current item's uri. For
			// example, "Ep 5" and uri U give the listening_to text for "Ep 5", then a space, then
			// U.
			if (audioService != null && audioService.isActive()) {					
				String trackTitle = audioService.getNowPlayingText();

				// The no_track text is excluded so it is never shared as a title.
				if (trackTitle != null
						&& trackTitle.length() > 0
						&& !trackTitle.equals(getString(R.string.no_track))) {
					sourceText = getString(R.string.listening_to, trackTitle);
				}

				AudioItem currentTrackItem = audioService.getCurrentItem();

				if (currentTrackItem != null) {
					if (sourceText.length() > 0) {
						sourceText += " ";
					}

					sourceText += currentTrackItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Without an active player, the playlist's own current item is described instead.
				sourceText = describeTrack(playlist.getCurrentItem());
			}

			// If nothing else applies, the share text falls back to listening_to with the app
			// name.
			if (sourceText.length() == 0) {
				sourceText = getString(R.string.listening_to, AppBranding.getAppName(this, brandingId));
			}			

			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, sourceText);
			startActivity(sendIntent);
			handled = true;
			
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			
			handled = true;

			break;

		case R.id.refresh:
			// Saving the scroll row first lets bindAdapter restore it after the expanded list
			// arrives.
			savePlaybackState();									

			expandPlaylist();			

			// Tracking.
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;		

		default:
			handled = false;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	// Whether the audio service is playing this activity's playlist.
	private boolean isPlayingPlaylist() {		
		return audioService != null 
			&& playlist != null 
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds the per-row menu. Remote tracks without a cache entry get download, cancel, stream,
	 * pause, stop and rewind entries based on cache status and the player. Other tracks get play,
	 * pause, stop, rewind and delete entries based on the playlist's playback state. Without a
	 * cache service, only share can appear. Every entry carries the row index as its item id.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int listIndex) {
		// Get item and set menu title.
		if (playlist == null || !playlist.isValidIndex(listIndex)) {
			return;
		}

		AudioItem item = playlist.getItem(listIndex);

		if (item != null) {
			menu.setHeaderTitle(item.title);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Cache status drives every entry except share, so without the cache service all of them
		// are skipped.
		if (audioCacheService != null) {
			boolean isCurrent;
			boolean rewindEnabled;
			CacheItem.CacheState status;

			// Remote, not a local file, and not yet in the cache: offer download or stream.
			if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.hasEntry(item.uri)) {
				// Update context menu
				if (downloadEnabled) {
					boolean canQueueDownload;
					String uri = item.uri;
					
					if (audioCacheService != null) {
						status = audioCacheService.getStatus(uri);
						
						// A download can be queued only from a status other than QUEUED,
						// DOWNLOADING, DOWNLOADED or PLAYING. For example, QUEUED shows neither
						// download entry.
						canQueueDownload = status != CacheItem.CacheState.QUEUED 
						&& status != CacheItem.CacheState.DOWNLOADING
						&& status != CacheItem.CacheState.DOWNLOADED
						&& status != CacheItem.CacheState.PLAYING;
					}
					else {
						canQueueDownload = false;
					}					

					if (canQueueDownload) {
						// While the track is streaming, only plain download is offered, not
						// download-and-play.
						if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
							menu.add(MENU_DOWNLOAD_AND_PLAY, listIndex, 0, R.string.audio_context_menu_download_and_play);
						}

						menu.add(MENU_DOWNLOAD, listIndex, 0, R.string.audio_context_menu_download);
					}
				}
				
				String uri = item.uri;
				boolean canCancelDownload;
				
				if (audioCacheService != null) {
					// Cancel appears only during an active download.
					canCancelDownload = audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING;
				}
				else {
					canCancelDownload = false;
				}										
				
				if (canCancelDownload) {
					menu.add(MENU_CANCEL_DOWNLOAD, listIndex, 0, R.string.audio_context_menu_cancel_download);
				}

				boolean canStream;
				uri = item.uri;
				
				if (audioCacheService != null) {
					status = audioCacheService.getStatus(uri);
					
					// Streaming is offered unless the track is streaming, downloading, downloaded
					// or playing.
					canStream = status != CacheItem.CacheState.STREAMING 
					&& status != CacheItem.CacheState.DOWNLOADING 
					&& status != CacheItem.CacheState.DOWNLOADED
					&& status != CacheItem.CacheState.PLAYING;
				}
				else {
					canStream = false;
				}						

				if (canStream) {
					menu.add(MENU_STREAM, listIndex, 0, R.string.audio_context_menu_stream);
				}

				// Current means the player holds this playlist and this row is its current index.
				isCurrent = audioService != null 
						&& playlist.isSamePlaylist(audioService.getPlaylist()) 
						&& playlist.isCurrentIndex(listIndex);

				if (isCurrent && audioService.isPlaying()) {							
					menu.add(MENU_PAUSE_FILE, listIndex, 0, R.string.audio_context_menu_pause);
				}
				
				// Stop applies to a playing or paused current track, and rewind only once its
				// position is past 0.
				if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {							
					menu.add(MENU_STOP_FILE, listIndex, 0, R.string.audio_context_menu_stop);
					
					if (audioService != null) {
						rewindEnabled = audioService.getPosition() > 0;
					}
					else {
						rewindEnabled = false;
					}							
					
					if (rewindEnabled) {
						menu.add(MENU_REWIND_FILE, listIndex, 0, R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getProgress(item.uri) > 0) {
					// For any other row, rewind resets a stored position greater than 0.
					menu.add(MENU_REWIND_FILE, listIndex, 0, R.string.audio_context_menu_rewind);
				}
			}
			else {
				// Local or cached tracks use the playlist's recorded state, copied from the player
				// in syncServicePlaylist.
				isCurrent = audioService != null 
						&& playlist.isSamePlaylist(audioService.getPlaylist()) 
						&& playlist.isCurrentIndex(listIndex);
				// The state belongs to the whole playlist, so it only describes this row when
				// isCurrent is true.
				AudioService.PlaybackState playbackState = playlist.playbackState;
				
				// Play is offered unless this row is current and playing. For example, a current
				// row that is Paused still gets Play.
				if (!isCurrent || playbackState != AudioService.PlaybackState.Playing) {
					menu.add(MENU_PLAY_FILE, listIndex, 0, R.string.audio_context_menu_play);							
				}

				if (isCurrent) {
					// Pause also covers Preparing, so playback can be held before it starts.
					if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
						menu.add(MENU_PAUSE_FILE, listIndex, 0, R.string.audio_context_menu_pause);
					}

					if (playbackState != AudioService.PlaybackState.Stopped) {
						menu.add(MENU_STOP_FILE, listIndex, 0, R.string.audio_context_menu_stop);
					}
					
					if (audioService != null) {
						rewindEnabled = audioService.getPosition() > 0;
					}
					else {
						rewindEnabled = false;
					}					
					
					if (rewindEnabled) {
						menu.add(MENU_REWIND_FILE, listIndex, 0, R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getProgress(item.uri) > 0) {
					menu.add(MENU_REWIND_FILE, listIndex, 0, R.string.audio_context_menu_rewind);
				}

				// Delete is offered only for tracks with a cache entry.
				if (item != null && audioCacheService.hasEntry(item.uri)) {
					menu.add(MENU_DELETE_FILE, listIndex, 0, R.string.audio_context_menu_delete);			
				}
			}
		}

		// Share is added outside the cache checks, so it appears even without a cache service.
		if (shareEnabled) {
			menu.add(MENU_SHARE, listIndex, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dispatches on the group id set in onCreateItemContextMenu. It returns true for every known
	 * group, even when a guard skips the action, and passes unknown groups and entries with id -1
	 * to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the row index set in onCreateItemContextMenu. -1 marks entries not built
		// there.
		int listIndex = item.getItemId();

		if (listIndex == -1) {
			return super.onContextItemSelected(item);
		}

		// The group id selects the action; listIndex is the row it applies to.
		switch (item.getGroupId()) {
		case MENU_TRACK_INFO:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(listIndex);

				if (playlistItem != null) {
					// pendingTrackItem must be set before showDialog, because onPrepareDialog
					// reads it to start the fetch.
					pendingTrackItem = playlistItem;
				    showDialog(GETTING_TRACK_INFO_DIALOG);
				}
			}

			break;

		case MENU_SET_RINGTONE:
			if (ringtoneEnabled) {
				// Write-settings access is checked before storage permission. Without it, the
				// settings screen is requested, and onActivityResult resumes with the stored
				// request.
				if (canWriteSettings()) {
					setRingtoneWithPermission(MENU_SET_RINGTONE, listIndex);
				}
				else {
					requestWriteSettings(MENU_SET_RINGTONE, listIndex);					
				}
			}
			
			break;

		case MENU_SET_NOTIFICATION:
			if (notificationEnabled) {
				if (canWriteSettings()) {
					setRingtoneWithPermission(MENU_SET_NOTIFICATION, listIndex);
				}
				else {
					requestWriteSettings(MENU_SET_NOTIFICATION, listIndex);					
				}
			}
			
			break;
			
		case MENU_SET_ALARM:
			if (alarmEnabled) {
				if (canWriteSettings()) {
					setRingtoneWithPermission(MENU_SET_ALARM, listIndex);
				}
				else {
					requestWriteSettings(MENU_SET_ALARM, listIndex);					
				}
			}

			break;
			
		case MENU_SHARE:
			// describeTrack always wraps the text in listening_to; the length check covers an
			// empty result of that string.
			if (shareEnabled) {
				String sourceText;
				Intent sendIntent = null;

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);

					if (audioItem != null) {
						sourceText = describeTrack(audioItem);

						// The app name is the fallback, as in the options menu share.
						if (sourceText.length() == 0) {
							sourceText = getString(R.string.listening_to, AppBranding.getAppName(this, brandingId));
						}

						sendIntent = new Intent(Intent.ACTION_SEND);

						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, sourceText);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				if (sendIntent != null) {
					startActivity(sendIntent);
				}
			}

			break;
			
		// A pending play intent is built so playback can start for this track with autoplay set.
		// It goes to the connected cache service directly or, without a connection, inside a
		// DOWNLOAD intent sent to the cache service.
		case MENU_DOWNLOAD_AND_PLAY:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(listIndex);

				if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
					// A fresh request code matters because, with flags 0, an existing
					// PendingIntent with the same code and an equal intent would be returned with
					// its old extras, which could start another track.
					int requestCode = RequestCodes.next();
					// A null result shows the unable-to-start toast below.
					PendingIntent intent = buildPendingIntent(this, playlist, listIndex, audioItem.title, requestCode);

					if (intent != null) {
						if (audioCacheService != null) {
							audioCacheService.enqueueDownload(audioItem.uri, false, true, intent);						
						}
						else {
							// Without a connection, the same URI and autoplay data travel as
							// extras and the cache service is started with them.
							Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
							cacheIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
							cacheIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
							cacheIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);				
							
							// Enqueue download.
							startService(cacheIntent);
						}

						// Tracking.
						getAnalyticsEventName();
						getActivityTitleForAnalytics();						
					}
					else {				
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			
			break;

		case MENU_DOWNLOAD:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(listIndex);

				if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.downloadFile(audioItem.uri, false);
					}
					else {
						Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

						cacheIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
						cacheIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);

						// Enqueue download.
						startService(cacheIntent);
					}
				}
			}
				
			break;

		case MENU_CANCEL_DOWNLOAD:
			// Cancelling needs the connected cache service; without it nothing happens.
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(listIndex);
				
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.uri);
				}
			}
			
			break;

		case MENU_STREAM:
			playTrack(listIndex);

			// Tracking.
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			
			break;

		case MENU_PLAY_FILE:
			playTrack(listIndex);

			// Tracking.
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			break;

		case MENU_PAUSE_FILE:
			// Pause applies only while the row is the player's current track in this playlist.
			if (audioService != null && playlist != null 
					&& playlist.isSamePlaylist(audioService.getPlaylist()) 
					&& playlist.isCurrentIndex(listIndex)) {
				audioService.playerType = 2;
				audioService.setCachingEnabled(true);						

				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());						
				startService(intent);						
			}			

			break;

		case MENU_STOP_FILE:
			if (audioService != null && playlist != null 
					&& playlist.isSamePlaylist(audioService.getPlaylist()) 
					&& playlist.isCurrentIndex(listIndex)) {
				audioService.playerType = 2;
				audioService.setCachingEnabled(true);						

				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);						
			}

			break;

		// For the current track, rewinding seeks the player to 0 and resets the stored progress.
		// For any other row, only the stored progress is reset. That makes the next playTrack send
		// SEEK_TO 0, since 0 passes its ≥ 0 check.
		case MENU_REWIND_FILE:
			if (audioService != null && playlist != null) {
				boolean needsUpdate = false;

				// playerType and caching are set again before seeking, as the other control
				// actions do.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);						

					audioService.seekTo(0);
					
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(listIndex), 0);
					}
					
					needsUpdate = true;
				}
				else if (audioCacheService != null) {
					// Reset the stored progress.
					audioCacheService.setProgress(playlist.getUri(listIndex), 0);
					
					// The reset is reflected in the row, so the rows are redrawn.
					needsUpdate = true;
				}

				if (needsUpdate) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			break;

		case MENU_DELETE_FILE:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(listIndex);

				if (audioItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteCachedFile(audioItem.uri);						
					}
					else {
						Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

						cacheIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
						startService(cacheIntent);
					}
				}
			}
			
			break;
			
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Return a pending intent for playing the specified track at the specified
	 * index, using the specified request code, and optional title.
	 *
	 * @param context context to be used to create the intent
	 * @param playlist the playlist to be played
	 * @param listIndex the zero-based index of the track in the playlist
 	 * @param title optional title to be used to identify the track
	 * @param requestCode a request code for this intent
	 * @return the pending intent
	 */
	static PendingIntent buildPendingIntent(Context context,
			Playlist playlist,
			int listIndex,
			String title,
			int requestCode) {
		// Build the intent for playing the track at the specified index.
		PendingIntent pending;
		// With flags 0, a matching existing PendingIntent keeps its original extras; the caller's
		// distinct request code prevents that.
		Intent i = buildPlayIntent(context, playlist, listIndex, title);					
		pending = PendingIntent.getService(context, requestCode, i, 0);
		return pending;
	}

	/**
	 * Return an intent for playing the specified track.
	 * 
	 * @param context
	 * @param playlist
	 * @param listIndex
	 * @param title
	 * @return
	 */
	private static Intent buildPlayIntent(Context context,
		Playlist playlist,
		int listIndex,
		String title) {
		// The intent carries the track index, the player type, the playlist id, the manager's
		// action prefix and an optional title. It also carries a nested PendingIntent that loads
		// the playlist from the same JSON file used by load and save. That nested intent gets its
		// own fresh request code, for the reason given in buildPendingIntent.
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
		
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", listIndex);
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

		if (playlist != null) {
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
		}

		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604408942_ec8a929f96_PlaylistManager.getActionPrefix());
		
		// A null or empty title is left out of the intent.
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
		}

		// Prepare load intent to load the playlist from file.
		Intent loadIntent = Podcast_1604408942_ec8a929f96_PlaylistManager.createLoadIntent(context,
			"Podcast_1604408942_ec8a929f96_playlist.json");

		// Wrap intent in pending intent.
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT",
			PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

		return intent;
	}

	// Ringtone handling
	private void setRingtoneWithPermission(int requestCode, int trackIndex) {
		// Records the request first. Without storage permission, it either shows a rationale
		// dialog, where OK requests the permission and anything else clears the request, or
		// requests the permission directly; the answer arrives in onRequestPermissionsResult with
		// the menu constant as request code. With permission, it maps the constant to a
		// RingtoneManager type and clears the pending request.
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		
		// Do we have permission?
		if (ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
			PackageManager.PERMISSION_GRANTED) {
			// Permission not granted but should we show explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale
				(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which){
									case DialogInterface.BUTTON_NEGATIVE:
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
										return;

									case DialogInterface.BUTTON_POSITIVE:
										// pendingRequestCode, which is the menu constant, doubles
										// as the permission request code, so
										// onRequestPermissionsResult can map it back.
										ActivityCompat.requestPermissions(Podcast_1604408942_ec8a929f96.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode);
										return;

									default:
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
										return;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;								
							}
						});
				return;
			}

			// The request code is the menu constant, one of MENU_SET_RINGTONE,
			// MENU_SET_NOTIFICATION or MENU_SET_ALARM.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
			return;
		} 

		// Permission has already been granted.
		switch (requestCode) {
		// Each menu constant maps to the matching RingtoneManager type.
		case MENU_SET_RINGTONE:
			setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;

		case MENU_SET_NOTIFICATION:
			setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
			
		case MENU_SET_ALARM:
			setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
			break;

		default:
			break;
		}
		
		// The request is finished here, so stale values cannot trigger a second attempt.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	// Show ringtone permission request dialog
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// The same listener serves OK and Cancel and tells them apart by the button argument; the
		// cancel listener covers back and outside taps.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	// Permission request result
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The request code is the menu constant used in the permission request, and the track
		// index comes from pendingTrackIndex because the callback carries none. Other codes go to
		// super. The pending request is cleared in every case.
		switch (requestCode) {
			case MENU_SET_RINGTONE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}

			case MENU_SET_NOTIFICATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			}

			case MENU_SET_ALARM: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}

				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		
		// Cleared for all codes, including those passed to super.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}
	
	private void requestWriteSettings(int requestCode, int trackIndex) {
		// OK opens the system write-settings screen for this package and keeps the pending request
		// for onActivityResult. Cancel, back or any other button clears it.
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		
		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							return;

						case DialogInterface.BUTTON_POSITIVE:
			                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			                
			                // The package: URI opens the settings entry of this app instead of the
			                // general list.
			                intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
			                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
							return;

						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							return;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
	}
	
	private boolean canWriteSettings() {
		// Before Android 6.0 (API 23) there is no per-app write-settings grant to check, so the
		// answer is true.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
				? Settings.System.canWrite(this)
				: true;
	}
	
	// Get result from write settings activity.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The grant is re-checked with canWriteSettings rather than read from resultCode. When
	    // granted, setRingtoneWithPermission continues with the storage permission step.
	    if (requestCode == REQUEST_WRITE_SETTINGS) {
	        if (canWriteSettings()) {
	        	if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
	        		setRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
	        	}
	        }
	        else {
	        	// Cannot set ringtone.
	        	pendingRequestCode = -1;
	    		pendingTrackIndex = -1;	    		
	        }
	    }
	    
	    // super still runs for every request code, including this one.
	    super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isPhoneCapable() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as phone capable. Only PHONE_TYPE_NONE, as reported on
		// devices without telephony, gives false.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// Checks in order: external storage mounted, a playlist, a valid index, not a live stream,
		// and phone capability for the ringtone type only. When all pass, SetRingtoneService
		// receives the item, the playlist folder and the type; its result broadcast goes to
		// SetRingtoneReceiver.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(trackIndex) 
						? playlist.getItem(trackIndex)
						: null;

				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						Toast.makeText(this, 
							getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are still set on such devices.
						Toast.makeText(this, 
							R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						// The folder is passed because tracks may live in a subfolder, as
						// onPrepareDialog also allows for assets.
						Intent intent = new Intent(this, SetRingtoneService.class);
						
						intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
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
		}
		else {
			Toast.makeText(this, 
				getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {		
		// Every caller passes one of the three RingtoneManager types mapped here; any other value
		// throws IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);

		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);

		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}	

	private static boolean isExternalStorageMounted() {
		// MEDIA_MOUNTED means external storage is present and writable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}	

	// Build track description as string for sharing.
	private String describeTrack(AudioItem item) {		
		// Builds "title (album, artist, date) uri", keeping only the present parts inside the
		// parentheses and omitting the parentheses when none is present. An untitled item gives
		// just its uri, or empty text. The result is always wrapped in listening_to. For example,
		// title "Ep 7", artist "Host" and uri U give "Ep 7 (Host) U" before wrapping.
		String sourceText = "";

		if (item != null) {
			sourceText = item.title;

			if (sourceText != null && sourceText.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String date = item.date;

				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasDate = date != null && date.length() > 0;

				// Dates are parsed by DateParser and shown with the month abbreviated, for example
				// "Mar 4".
				if (hasAlbum || hasArtist || hasDate) {
					sourceText += " (";

					if (hasAlbum) {
						sourceText += album;

						if (hasArtist) {
							sourceText += ", " + artist;
						}

						if (hasDate) {
							sourceText += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					}
					else if (hasArtist) {
						sourceText += artist;

						if (hasDate) {
							sourceText += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					}
					else if (hasDate) {
						sourceText += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}

					sourceText += ")";
				}

				if (sourceText.length() > 0) {
					sourceText += ' ';
				}

				// The uri is appended after a single space even when the parentheses part is
				// absent.
				sourceText += item.uri;
			}
			else {
				// Without a title, only a non-empty uri is used.
				String uri = item.uri;

				if (uri != null && uri.length() > 0) {
					sourceText = item.uri;
				}
				else {
					sourceText = "";
				}
			}
		}

		// The wrapping happens even for an empty text, so a null item still yields the
		// listening_to text.
		sourceText = getString(R.string.listening_to, sourceText);

		return sourceText;
	}

	// Handle player control clicks
	@Override
	public void onClick(View target) {
		// Handles the player buttons by view id. Play hands this playlist to the player and starts
		// its current index, or 0 without a playlist. Pause and stop go straight to the player.
		// Previous and next go through the player only while it plays this playlist; otherwise
		// they move the playlist's own cursor and redraw the rows. Repeat cycles the mode.
		if (target != null) {
			int id = target.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					// The player always receives this playlist on play, replacing whatever it
					// held.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);	
					startService(intent);

					// Tracking.
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}

				return;
			}
			
			if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());				
					startService(intent);					
				}				
				
				return;
			}
			
			if (id == R.id.stop) {				
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());					
					startService(intent);					
				}				

				return;
			}
			
			// Going through the player keeps its state, the notification and the rows in step;
			// when this playlist is not playing, only the local cursor moves.
			if (id == R.id.prev) {				
				if (isPlayingPlaylist()) {					
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());				
					startService(intent);					
				}
				else {
					if (playlist != null) {
						playlist.previous();

						// Update track list with correct now playing text.
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				
				return;
			}

			if (id == R.id.next) {				
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());					
					startService(intent);					
				}
				else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);

						// Update track list with correct now playing text.
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				
				return;
			}

			if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();				
				int shuffleLabelId;

				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					shuffleLabelId = R.string.audio_shuffle_is_on;
				}
				else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					shuffleLabelId = R.string.audio_shuffle_is_off;
				}

				getString(shuffleLabelId);				

				return;
			}

			if (id == R.id.indicator_repeat) {
				// A missing playlist or a null mode is treated as OFF.
				Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				int repeatLabelId;

				// The cycle is OFF → ONE_TRACK → ALL_TRACKS → OFF, each step stored and announced
				// by setRepeatMode with a toast.
				switch (repeatMode) {
				case OFF:
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					repeatLabelId = R.string.repeating_current_song;

					setRepeatMode(repeatMode, getString(repeatLabelId));
					break;

				case ONE_TRACK:
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					repeatLabelId = R.string.repeating_all_songs;

					setRepeatMode(repeatMode, getString(repeatLabelId));					
					break;

				case ALL_TRACKS:
					repeatMode = Playlist.RepeatMode.OFF;
					repeatLabelId = R.string.repeat_is_off;

					setRepeatMode(repeatMode, getString(repeatLabelId));					
					break;

				default:
					break;
				}
			}							
		}
	}

	// Set refresh progress animation
	private void startRefreshAnimation() {
		// Expands the refresh item's action view when the item exists; otherwise the request waits
		// in startProgressWhenReady for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	// Stop refresh progress animation
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {						
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}			
		
		// Always cleared, so a deferred start does not fire after the refresh has already ended.
		startProgressWhenReady = false;
	}

	// Show track info dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// With the managed dialog API, this runs once per id until removeDialog, and
		// onPrepareDialog runs on every show. That is why content is filled there, and why the
		// progress dialog is removed after each use so the next showDialog starts a new fetch.
		Dialog dialog;

		switch (id) {
		case TRACK_INFO_DIALOG:
			// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		    dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)		
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int whichButton) {
						showingTrackInfo = false;
					}
				})				
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				})
		        .create();

			break;

		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;
			
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling by back or an outside tap stops a running fetch and forgets the pending
			// item. If the fetch has already finished, trackInfoTask is null and nothing happens
			// here.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {					
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackItem = null;
						removeDialog(GETTING_TRACK_INFO_DIALOG);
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
		// TRACK_INFO_DIALOG fills the sections from the trackInfo fields.
		// GETTING_TRACK_INFO_DIALOG starts a fetch for pendingTrackItem, whose result replaces the
		// progress dialog with the info dialog.
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case TRACK_INFO_DIALOG:
			// The fields are applied only while the dialog is meant to show. The title falls back
			// to track_has_no_title, and each other section is shown only when its text is
			// non-empty.
			if (showingTrackInfo && trackInfoView != null) {
					TextView detailText;
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View headingView;
					View lineView;

					headingView = trackInfoView.findViewById(R.id.artist_heading);
					lineView = trackInfoView.findViewById(R.id.artist_line);
					detailText = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (detailText != null) {
							detailText.setText(trackInfoArtist);
							detailText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (detailText != null) {
							detailText.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					detailText = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (detailText != null) {
							detailText.setText(trackInfoAlbum);
							detailText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (detailText != null) {
							detailText.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					detailText = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (detailText != null) {
							detailText.setText(trackInfoYear);
							detailText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (detailText != null) {
							detailText.setVisibility(View.GONE);
						}
					}					

					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					detailText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (detailText != null) {
							detailText.setText(trackInfoShoutcast);
							detailText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (detailText != null) {
							detailText.setVisibility(View.GONE);
						}
					}					

					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					detailText = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (detailText != null) {
							detailText.setText(trackInfoDescription);
							detailText.setVisibility(View.VISIBLE);

							// The saved scroll offset is applied only when a description is shown,
							// since that is the section that makes the dialog scroll.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview); 

							if (scrollView != null) {
								// Posting delays the scroll until after layout, when the content
								// height is known; scrolling earlier would be clamped.
								scrollView.post(new Runnable() { 
									@Override
									public final void run() { 
										scrollView.scrollTo(0, trackInfoScrollY);  
									} 
								});
							}
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (detailText != null) {
							detailText.setVisibility(View.GONE);
						}
					}
			}

			break;

		case GETTING_TRACK_INFO_DIALOG:
			// Live streams query stream info unless their url was last recorded as bad. Assets are
			// read through a file descriptor, and other tracks through a remote task. Every fetch
			// ends in queueTrackInfo or the fallback below, both of which close the progress
			// dialog. With no pending item, the dialog is closed at once.
			final AudioItem item = pendingTrackItem;

			if (item != null) {
				// Live streams have no file metadata, only stream status.
				if (item.type.isLiveStream()) {
					if (isNewTrackInfo(item.uri)) {
						// Fetch stream info.
						pendingTrackItem = item;

						StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.ListListener() {
							@Override
							public void onStreamInfo(StreamInfo result) {
								queueTrackInfo(item, result);
							}

							@Override
							public void onError(String url, int code) {
								// Error codes -3 and -1 record the url in lastBadHtml, so the next
								// request for it skips the fetch; other codes leave it free to
								// retry.
								if (code == -3 || code == -1) lastBadHtml = url;
							}
						});

						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] {item.uri});
						return;
					}

					// Show the track info without stream data.
					queueTrackInfo(item, StreamInfo.empty());
					return;
				}

				// Dispatch metadata request.
				pendingTrackItem = item;

				final TrackInfoCallback listener = new TrackInfoCallback() {
					@Override
					public void onTrackInfo(TrackInfo info) {
						queueTrackInfo(item, StreamInfo.empty());
					}
				};

				if (item.isAsset()) {
					// Track is located in the assets directory, so use AssetFileDescriptor
					AssetLoadTask assetTask = new AssetLoadTask(listener);

					// The task is stored before execute so the progress dialog's cancel handler
					// can stop it.
					trackInfoTask = assetTask;

					try {
						String track = item.uri;
						String audioFolder = playlist.folder;

						// Track may be located in a folder.
						String path = audioFolder != null && !"".equals(audioFolder) 
								? audioFolder + "/" + track 
								: track;

						// The asset path is the playlist folder plus "/" plus the uri, or the uri
						// alone when the folder is null or empty; for example folder "audio" and
						// "ep1.mp3" give "audio/ep1.mp3". openFd throws IOException when the asset
						// is missing or stored compressed.
						assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						return;
					}
					catch (IOException e) {
						// On failure, the dialog falls back to the item's own title and
						// description, as for a stream without data.
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrackItem = null;

						if (handler != null) {				
							handler.post(new Runnable() {
								@Override
			    				public void run() {
									removeDialog(GETTING_TRACK_INFO_DIALOG);

									trackInfoTitle = item.title;

									// Set track info using fallback info.
									trackInfoShoutcast = "";
									trackInfoArtist = "";
									trackInfoAlbum = "";
									trackInfoYear = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;

									showDialog(TRACK_INFO_DIALOG);
			                	}
							});
						}

						return;
					}
				}

				// Track is located on the internet.
				RemoteInfoTask loadTask = new RemoteInfoTask(listener);

				// Any other item is treated as remote and fetched by its uri.
				trackInfoTask = loadTask;
				loadTask.execute(new String[] {item.uri});
				return;
			}

			// No pending item, for example after a cancel, so the progress dialog is closed on the
			// main thread.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(GETTING_TRACK_INFO_DIALOG);
					}
				});
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onToolbarSwatchReady(int mainColor, int accentColor) {
		// -1 means no colour was found, so the previous swatch is kept.
		if (mainColor != -1) {
			toolbarSwatch = mainColor;
		}
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}	

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * The title is stored in statusText before display, so onSaveInstanceState keeps it even when
	 * the view cannot be found yet.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}	
}
