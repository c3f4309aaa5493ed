/*
 * Shows a podcast episode list in a RecyclerView and drives playback through a bound AudioService
 * and downloads through a bound AudioCacheService. The playlist is either built at once from
 * resource arrays or, when it is expandable, loaded or expanded by the playlist manager service,
 * whose result comes back as a local broadcast to PlaylistManagerReceiver. onStart binds both
 * services and registers four local receivers, and onStop saves state, cancels the background
 * sync, unbinds and unregisters, so the two calls must stay paired. CacheSyncTask brings cache
 * entries in line with files on disk and with the service's current track. Context menu items
 * carry the action in their group id and the list position in their item id.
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

import java.io.IOException;
import java.util.Date;

/**
 * The activity is its own click, row-click and context-menu listener; setupAdapter passes this
 * three times to PlaylistAdapter, so the row callbacks land in onItemClick and
 * onCreateItemContextMenu below.
 */
public class Podcast_1580910787_c2eecd4326 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener{
	
	/**
	 * Created with the activity, so work posted to it runs on the activity's main looper;
	 * loadTrackInfo and onPrepareDialog post dialog changes through it rather than touching
	 * dialogs from the load callbacks directly.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 means the theme colour has not been read yet; onCreate fills it from AppBranding only
	 * while it is still -1, and it is later passed to AppBranding.getAppName for the fallback
	 * share text.
	 */
	int appColor = -1;
	private int toolbarColor;
	/**
	 * Holds -1 until onCreate reads the display rotation; it stays -1 if no display is returned.
	 */
	private int lastRotation = -1;
	//----------------------------------------------------------------------------------------------
	// UI components
	//----------------------------------------------------------------------------------------------
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Registered in onStart for the ringtone service broadcasts and unregistered in onStop; a null
	 * value is what tells onStart to register it again.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog; GETTING_INFO_DIALOG is the spinner
	 * shown while track info loads and SHOW_INFO_DIALOG shows the result.
	 */
	private static final int GETTING_INFO_DIALOG = 3;
	private static final int SHOW_INFO_DIALOG = 2;
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;


	//----------------------------------------------------------------------------------------------
	// Data
	//----------------------------------------------------------------------------------------------
	private Playlist playlist;
	/**
	 * True when the track arrays must be expanded by the playlist manager instead of being built
	 * in place; it decides whether onRestart reloads and whether onStop saves the list, and it
	 * survives recreation through PLAYLIST_IS_EXPANDABLE_KEY.
	 */
	private boolean playlistExpandable;
	/**
	 * Last text passed to setTrackTitle, saved under STATUS_TEXT_KEY so an error message shown in
	 * the title area comes back after recreation.
	 */
	private String statusText;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; whichever of
	 * playerConnection or setupAdapter first has both a playlist and the service consumes it and
	 * resets it to -1.
	 */
	private int autoPlayTrack = -1;
	/**
	 * When true, the first of playerConnection or setupAdapter that has both a playlist and the
	 * service plays track 0 and clears the flag; onCreate sets it false.
	 */
	private boolean resumePending;


	//----------------------------------------------------------------------------------------------
	// Audio service
	//----------------------------------------------------------------------------------------------
	private AudioService audioService;

	/**
	 * Null means not registered; onStart registers it only when null and onStop unregisters and
	 * nulls it, so one start/stop pair registers it exactly once.
	 */
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Used by setRingtone, which refuses to copy a track into a system sound unless external
	 * storage reports MEDIA_MOUNTED.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Receives the playback service's local broadcasts and keeps rows, the seek bar and the time
	 * text in step with the service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service is playing this activity's playlist, so
			// another list's progress never moves this seek bar or repaints these rows.
			if (!isPlayingPlaylist())
				return;
			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
	
				intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				// A state change can alter the icon of any row, so the whole adapter is redrawn
				// rather than one item.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while seekBar is null, which is how onStop leaves
				// it.
				if (seekBar != null) {
					// The position is in milliseconds; it becomes the seek bar progress and,
					// through TimeFormatter.formatMillis, the text of the current-time view, which
					// is looked up lazily because onStop does not keep it.
					int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					//then we update the time text
					if (currentTimeView == null)
						currentTimeView = (TextView) findViewById(R.id.time_current);
					if (currentTimeView != null) {
						String now = TimeFormatter.formatMillis(position);
						currentTimeView.setText(now);
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
				// The error text goes through setTrackTitle, which also stores it in statusText,
				// so the message is saved with the instance state.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * Registered for RINGTONE_SET and ERROR from the ringtone service but takes no action on
	 * either.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {
			// Ringtone results need no handling here
		}
	
	}

	/**
	 * pendingRequestCode and pendingPosition carry the chosen sound type (1, 2 or 3) and list
	 * position across the permission dialogs, the settings screen and the permission callback; -1
	 * means no request is in progress, and every exit path of that flow resets both to -1.
	 */
	private int pendingRequestCode = -1;
	private int pendingPosition = -1;


	//----------------------------------------------------------------------------------------------
	// Player UI
	//----------------------------------------------------------------------------------------------
	private SeekBar seekBar;

	private TextView trackTitleView;
	private TextView currentTimeView;

	private android.widget.Toast toast = null;
	/**
	 * Re-read from PodcastPreferences in every onStart so a change made on the preferences screen
	 * applies on return.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Set true in onRetainCustomNonConfigurationInstance, which runs only when the activity is
	 * being recreated for a configuration change, and reset in onPause.
	 */
	private boolean configChanging = false;
	private int lastPlayPosition = -536870913;
	private int lastCachePosition = -536870913;
	/**
	 * serviceBoundToPlayer becomes true in onServiceConnected; playerBindPending is set when
	 * bindService is called and is only cleared in onStop, which unbinds if either flag is set so
	 * a bind that never connected is still released.
	 */
	private boolean serviceBoundToPlayer = false;
	private boolean playerBindPending = false;
	/**
	 * Gates the download entries (groups 11 and 12) in onCreateItemContextMenu.
	 */
	private static boolean downloadOptionsEnabled = true;
	/**
	 * Each flag gates one of groups 1, 2 and 3 in onContextItemSelected, which map to ringtone,
	 * notification and alarm sounds.
	 */
	private boolean group1Enabled = false;
	private boolean group2Enabled = false;
	private boolean group3Enabled = false;
	/**
	 * shareEnabled adds the per-row share entry (group 4) and lets onContextItemSelected act on
	 * it; showShareAction keeps the toolbar share item and pins it as an action.
	 */
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * refreshNeeded keeps the refresh item in the options menu; progressPending remembers that the
	 * refresh animation was asked for before the menu existed, so onCreateOptionsMenu can start it
	 * once the item is found.
	 */
	private boolean refreshNeeded;
	private boolean progressPending;
	private MenuItem refreshMenuItem;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; both sides must use
	 * the same constant or the value silently comes back as its default.
	 */
	private final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private final static String LAST_BAD_7_HTML_KEY = "LastBad7Html";
	private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private final static String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private final static String STATUS_TEXT_KEY = "StatusText";


	/**
	 * Text shown in the track info dialog, filled by loadTrackInfo and saved across recreation;
	 * trackInfoScrollY keeps the dialog's scroll offset so onPrepareDialog can scroll back to it.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched; non-null while a fetch is pending, and saved so that a
	 * recreated activity knows to restore the info flow.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info load; kept so the spinner's cancel listener and onDestroy can cancel it.
	 */
	LoadTask trackInfoTask;
	boolean showingTrackInfo;
	/**
	 * Uri of the last live stream whose info request failed with one of the codes checked in
	 * onPrepareDialog; isNewTrackInfo compares against it so that uri is not queried again.
	 * volatile makes a write from the load callback visible to whichever thread reads it next.
	 */
	volatile String lastBadHtml;
	/**
	 * The inflated info layout, kept so onPrepareDialog can fill it and onSaveInstanceState can
	 * read its scroll position.
	 */
	private View trackInfoView;
	private CacheSyncTask cacheSyncTask;

	//----------------------------------------------------------------------------------------------
	// Audio cache service
	//----------------------------------------------------------------------------------------------
	private AudioCacheService cacheService;
	/**
	 * cacheServiceBound is true only between onServiceConnected and onServiceDisconnected or
	 * onStop; cacheStatus is cleared on disconnect.
	 */
	private boolean cacheServiceBound;
	private CacheSource cacheStatus;

	/**
	 * Connection to the download cache service; onConnected wires the service into the playback
	 * service and adapter and starts a background sync.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use
			// to interact with the service.  Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			@SuppressWarnings("unchecked") ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
			// Both services live in this process, so the binder is cast straight to ServiceBinder
			// and the service object is taken from it.
			cacheService = binder.serviceRef.get();
			cacheServiceBound = true;
			// Switches the cache service to the shared cache file and merges this podcast's own
			// cache file into it; onStart repeats the same two calls in the same order when the
			// service is already bound.
			cacheService.switchToFile("audio_cache.dat");
			cacheService.loadAndMerge("Podcast_1580910787_c2eecd4326_cache.dat");
			// Caching on the playback service is only switched on when the service is already
			// playing this same playlist.
			if (audioService != null && playlist != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				if (playlist.isSamePlaylist(currentPlaylist))
					audioService.setCachingEnabled(true);
			}
			// Pass download status to list and trigger UI update
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCacheSource(cacheService);
			// Sync download information in the background
			if (cacheSyncTask != null)
				cacheSyncTask.cancel(true);
			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null)
				cacheSyncTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
			cacheServiceBound = false;
			cacheStatus = null;
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCacheSource(null);
		}
	};

	private boolean cacheServiceStarted;

	/**
	 * Runs in the background: walks every playlist item, corrects cache entries whose file is
	 * missing or whose playing state is stale, and returns whether anything changed so
	 * onPostExecute redraws the list only then.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {


		@Override protected Boolean doInBackground(final Void... params) {
			// Copied to a local so the loop keeps one reference even if onStop nulls the field
			// while the task runs.
			final AudioCacheService cacheService = Podcast_1580910787_c2eecd4326.this.cacheService;
			boolean changed = false;
			if (playlist != null && cacheService != null) {
				// cacheOkay is false when external storage is unavailable, which makes every file
				// check below fail; autoDownload decides whether queued items are started.
				boolean cacheOkay = NetworkState.isExternalStorageAvailable();
				boolean autoDownload = NetworkState.isDownloadAllowed();
				// With the playback service present, the loop also matches play states and
				// auto-downloads; without it, the else branch only checks files.
				if (audioService != null){
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another list, the current item is AudioItem.empty(),
					// so isCurrentItem is computed against that value and the play-state updates
					// at the end are skipped because isCurrentPlaylist is false.
					AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					// Stops between items once the task is cancelled, keeping whatever changes
					// were already made.
					for(int i = 0; i < count && !isCancelled(); i++){
						AudioItem item = playlist.getItem(i);
						if (item != null){
							String uri = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (cacheService.isCached(uri)){
								CacheItem cacheEntry = cacheService.getItem(uri);
								// An entry flagged as downloaded keeps its flag only if storage is
								// available, it has a non-empty fileName and that file exists; for
								// example an entry with fileName "" fails the check and
								// setFlag(uri, false) clears it.
								if (cacheEntry.downloaded){
									// is in progress
									boolean fileIsOkay = false;
									if (cacheOkay && cacheService != null && cacheEntry.fileName != null && cacheEntry.fileName.length() > 0) {
										java.io.File cacheFile = new java.io.File(cacheService.getFilePath(cacheEntry.fileName));
										if (cacheFile.exists())
											fileIsOkay = true;
									}
									if (!fileIsOkay) {
										cacheService.setFlag(uri, false);
										changed = true;
									}
								} else if (cacheEntry.state == CacheItem.CacheState.DOWNLOADED){
									// downloaded
									boolean fileIsOkay = false;
									if (cacheOkay && cacheService != null && cacheEntry.fileName != null && cacheEntry.fileName.length() > 0) {
										java.io.File cacheFile = new java.io.File(cacheService.getFilePath(cacheEntry.fileName));
										if (cacheFile.exists())
											fileIsOkay = true;
									}
									if (fileIsOkay)
										cacheService.setFlag(uri, true);
									else
										cacheService.setStatus(uri, CacheItem.CacheState.NONE);
									changed = true;
								}
								// The state is read from the entry fetched before the updates
								// above.
								CacheItem.CacheState cacheState = cacheEntry.state;
								// Queued remote items that are not live streams start downloading
								// when downloads are allowed.
								if (autoDownload && cacheState == CacheItem.CacheState.QUEUED){
									// not downloaded
									if (item.isRemote()){
										if (!item.type.isLiveStream())
											cacheService.downloadFile(item.uri, false);
									}
								} else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING){
									// playing or streaming, but not anymore
									if (!isCurrentPlaylist || !isCurrentItem) {
										cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							// The current item's entry mirrors the service: STREAMING or PLAYING
							// while playing, PAUSED while paused; a stopped service leaves the
							// entry as it is.
							if (isCurrentPlaylist) {
								if (isCurrentItem) {
									if (audioService.isPlaying()) {
										if (audioService.isStreaming()) {
											cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
										} else {
											cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
										}
										changed = true;
									} else if (audioService.isPaused()) {
										cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
										changed = true;
									}
								}
							}
						}
					}
				} else {
					// Without the playback service only the two file checks above run; play states
					// are not touched.
					int count = playlist.size();
					for(int i = 0; i < count && !isCancelled(); i++){
						AudioItem item = playlist.getItem(i);
						if (item != null){
							String uri = item.uri;
							if (cacheService.isCached(uri)){
								CacheItem cacheEntry = cacheService.getItem(uri);
								if (cacheEntry.downloaded){
									// is in progress
									boolean fileIsOkay = false;
									if (cacheOkay && cacheService != null && cacheEntry.fileName != null && cacheEntry.fileName.length() > 0) {
										java.io.File cacheFile = new java.io.File(cacheService.getFilePath(cacheEntry.fileName));
										if (cacheFile.exists())
											fileIsOkay = true;
									}
									if (!fileIsOkay) {
										cacheService.setFlag(uri, false);
										changed = true;
									}
								} else if (cacheEntry.state == CacheItem.CacheState.DOWNLOADED){
									// downloaded
									boolean fileIsOkay = false;
									if (cacheOkay && cacheService != null && cacheEntry.fileName != null && cacheEntry.fileName.length() > 0) {
										java.io.File cacheFile = new java.io.File(cacheService.getFilePath(cacheEntry.fileName));
										if (cacheFile.exists())
											fileIsOkay = true;
									}
									if (fileIsOkay)
										cacheService.setFlag(uri, true);
									else
										cacheService.setStatus(uri, CacheItem.CacheState.NONE);
									changed = true;
								}
							}
						}
					}
				}
			}
			return changed;
		}
	
		@Override protected void onCancelled(){
		}

		/**
		 * Cancelled or unchanged runs do not redraw; otherwise the whole adapter is refreshed
		 * because any row may have changed.
		 */
		@Override protected void onPostExecute(final Boolean result){
			if (isCancelled() || !result)
				return;
			if (recyclerView != null){
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	
		public CacheSyncTask(){
		}
	}


	/**
	 * Repeat mode applied to each playlist PlaylistManagerReceiver adopts.
	 */
	private static Playlist.RepeatMode getRepeatModeDefault() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Receives the cache service's local broadcasts; most of them only redraw the list or show a
	 * toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// STATUS_CHANGE redraws every row because the broadcast is not matched to a row here.
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null){
					playlist.indexOfUri(uri);
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
				// The "file deleted" toast appears only when the uri belongs to this playlist.
				String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (uri != null && uri.length() > 0){
					if (playlist != null && playlist.indexOfUri(uri) != -1) {
						Toast.makeText(Podcast_1580910787_c2eecd4326.this, R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
				// LOADED broadcasts without a filename are ignored, and a new sync runs only for
				// the shared cache file and this podcast's cache file, the two files connected in
				// onServiceConnected.
				String cacheFilename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				if (cacheFilename == null)
					return;
				if (cacheFilename.equals("audio_cache.dat") || cacheFilename.equals("Podcast_1580910787_c2eecd4326_cache.dat")){
					if (cacheSyncTask != null)
						cacheSyncTask.cancel(true);
					cacheSyncTask = new CacheSyncTask();
					if (cacheSyncTask != null)
						cacheSyncTask.execute();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
				// Empty error texts are dropped rather than shown as blank toasts.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0)
					Toast.makeText(Podcast_1580910787_c2eecd4326.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	private AudioCacheServiceReceiver cacheServiceReceiver;

	//----------------------------------------------------------------------------------------------
	// Playlist manager
	//----------------------------------------------------------------------------------------------
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// PLAYLIST_LOADED: isPlaylistPlaying is worked out before the field is replaced, and
			// is true when the service has no list or already plays this one.
			if ("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean isPlaylistPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode currentRepeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode currentShuffleMode = currentShuffleMode();
				// The manager hands the list over through a static holder; when it is null the
				// branch does nothing, not even a menu refresh.
				Playlist p_ = Podcast_1580910787_c2eecd4326_PlaylistManager.getPlaylist();
				if (p_ != null) {
					playlist = p_;
					playlist.repeatMode = currentRepeatMode;
					playlist.shuffleMode = currentShuffleMode;
					// old is the same object just stored in playlist, so the index changes below
					// apply to the activity's list.
					Playlist old = playlist;
					if (audioService != null && old != null) {
						Playlist currentPlaylist = audioService.getPlaylist();
						boolean adopt = true;
						if (currentPlaylist != null) {
							Playlist.prepare();
							// When the service's list differs in content but is the same playlist,
							// the service's current item is found in the new list by identity,
							// then by uri; for example if the service plays uri X and X sits at
							// index 5 of the new list, index 5 becomes current. An index that is
							// still -1 or invalid leaves the list's index unchanged.
							if (!currentPlaylist.isEqualTo(old)) {
								if (currentPlaylist.isSamePlaylist(old)) {
									int trackNumber = currentPlaylist.getCurrentIndex();
									if (trackNumber == -1 || !(AudioItem.areSame(currentPlaylist.getItem(trackNumber), audioService.getCurrentItem()))) {
										AudioItem currentItem = audioService.getCurrentItem();
										if (currentItem != null) {
											trackNumber = old.indexOf(currentItem);
											if (trackNumber == -1)
												trackNumber = old.indexOfUri(currentItem.uri);
										} else {
											trackNumber = -1;
										}
									}
									if (old.isValidIndex(trackNumber))
										old.setCurrentIndex(trackNumber);
								} else {
									// The service plays another playlist, leave it alone
									adopt = false;
								}
							}
							// Copying the service's state lets the context menu offer pause or
							// stop correctly for the adopted list.
							if (adopt)
								old.playbackState = audioService.getState();
						}
						if (adopt) {
							// playerType 2 is the same value this class sends as PLAYER_TYPE in
							// every play intent.
							audioService.setPlaylist(old);
							audioService.playerType = 2;
						}
	
					}
					// Rebinds the rows to the new list, restores the scroll position and may start
					// a pending autoplay.
					setupAdapter();
	
	
					// Only the loaded branch saves here; the expanded branch relies on the
					// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
					savePlaylist();
					if (isPlaylistPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					// The "go to current track" item depends on the playlist, so the menu is
					// rebuilt.
					supportInvalidateOptionsMenu();
				}
			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	
				// The manager found no usable saved list, so the tracks are expanded from the
				// resource arrays instead.
				expandPlaylist();
			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	
				// PLAYLIST_EXPANDED repeats the loaded handling without saving, then stops the
				// refresh animation whether or not a list arrived.
				boolean isPlaylistPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode currentRepeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode currentShuffleMode = currentShuffleMode();
				Playlist p_ = Podcast_1580910787_c2eecd4326_PlaylistManager.getPlaylist();
				if (p_ != null) {
					playlist = p_;
					playlist.repeatMode = currentRepeatMode;
					playlist.shuffleMode = currentShuffleMode;
					Playlist old = playlist;
					if (audioService != null && old != null) {
						Playlist currentPlaylist = audioService.getPlaylist();
						boolean adopt = true;
						if (currentPlaylist != null) {
							Playlist.prepare();
							if (!currentPlaylist.isEqualTo(old)) {
								if (currentPlaylist.isSamePlaylist(old)) {
									int trackNumber = currentPlaylist.getCurrentIndex();
									if (trackNumber == -1 || !(AudioItem.areSame(currentPlaylist.getItem(trackNumber), audioService.getCurrentItem()))) {
										AudioItem currentItem = audioService.getCurrentItem();
										if (currentItem != null) {
											trackNumber = old.indexOf(currentItem);
											if (trackNumber == -1)
												trackNumber = old.indexOfUri(currentItem.uri);
										} else {
											trackNumber = -1;
										}
									}
									if (old.isValidIndex(trackNumber))
										old.setCurrentIndex(trackNumber);
								} else {
									// The service plays another playlist, leave it alone
									adopt = false;
								}
							}
							if (adopt)
								old.playbackState = audioService.getState();
						}
						if (adopt) {
							audioService.setPlaylist(old);
							audioService.playerType = 2;
						}
	
					}
					setupAdapter();
	
					if (isPlaylistPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
	
					supportInvalidateOptionsMenu();
				}
	
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.ERROR".equals(action)) {
	
				// The status extra is parsed with Enum.valueOf, so a name outside PlaylistStatus
				// would throw; only ERROR_EXPANDING has an effect, stopping the refresh animation.
				String playlistStatus = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					PlaylistStatus playlistStatus_ = PlaylistStatus.valueOf(playlistStatus);
					switch (playlistStatus_) {
						case ERROR_LOADING:
	
							break;
						case ERROR_EXPANDING:
	
							stopRefreshAnimation();
							break;
						case ERROR_SAVING:
	
							break;
					}
				}
			}
		}
	}

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Polls the service for the position and updates the seek bar and time text; while the service
	 * plays it posts itself again after 1000 ms, and a position of -1 shows "0:00".
	 */
	private final Runnable positionUpdater = new Runnable() {
		@Override public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int newPosition = audioService.getPosition();
					if (newPosition != -1) {
						seekBar.setProgress(newPosition);
						if (currentTimeView == null) {
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}
						if (currentTimeView != null) {
							String now = TimeFormatter.formatMillis(newPosition);
							currentTimeView.setText(now);
						}
					} else {
						seekBar.setProgress(newPosition);
						if (currentTimeView == null) {
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}
						if (currentTimeView != null)
							currentTimeView.setText("0:00");
					}
	
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
			}
		}
	};

	private boolean titleVisible = false;

	/**
	 * Each tick flips currentTimeView between visible and invisible; titleVisible starts false, so
	 * the first tick hides the view and the next one shows it.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
	
			if (currentTimeView != null) {
				if (titleVisible)
					currentTimeView.setVisibility(View.VISIBLE);
				else
					currentTimeView.setVisibility(View.INVISIBLE);

				titleVisible = !titleVisible;
			}
	
		}});

	/**
	 * Connection to the playback service; on connect it shares or adopts the playlist, starts a
	 * cache sync and carries out any pending autoplay.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use
			// to interact with the service.  Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			@SuppressWarnings("unchecked") ServiceBinder<AudioService> binder
					= (ServiceBinder<AudioService>) service;
			audioService = binder.serviceRef.get();
			serviceBoundToPlayer = true;

			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				// A service with no list or an empty one is given this playlist; a service already
				// on the same playlist keeps its own, and this activity and the adapter switch to
				// that instance so indices and states match what is playing.
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
				} else if (playlist.isSamePlaylist(currentPlaylist)) {
					playlist = currentPlaylist;
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);

					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(currentPlaylist);
				}

				// Sync download information in the background
				if (cacheSyncTask != null)
					cacheSyncTask.cancel(true);
				cacheSyncTask = new CacheSyncTask();
				if (cacheSyncTask != null)
					cacheSyncTask.execute();

				// The requested track plays only if the service is stopped, or paused on another
				// list (&& binds tighter than ||); in every case the request is consumed, so a
				// service busy playing does not get interrupted later.
				if (autoPlayTrack >= 0) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist)
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					resumePending = false;
				} else if (resumePending) {
					playTrack(0);
					resumePending = false;
				}
			}

			// The menu is rebuilt because goto_current_track depends on the service now being
			// known.
			supportInvalidateOptionsMenu();

		}
	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
			serviceBoundToPlayer = false;
		}
	};

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Asks the shared helper whether a parent of this activity is reachable, passing the
		// "material" key as given.
		boolean isParentOnStack = parentChecker.isReachable(this, "material");
		return isParentOnStack;
	}

	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580910787_c2eecd4326_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}
	private static String analyticsEventName() {
		// Produces "podcast_event".
		return "Podcast".toLowerCase() + "_event";
	}
	@SuppressWarnings("SameReturnValue") @Override protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Sets up the list, restores saved state, then either starts a playlist load or expansion or
	 * builds the playlist directly, and finally loads the banner and records the rotation.
	 */
	@SuppressWarnings({"unchecked", "boxing"}) @Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Local broadcasts assistant
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1580910787_c2eecd4326_activity_title);

		// Get a reference to the RecyclerView
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
	
		// Use this setting to improve performance if you know that
		// adapter content will not change the list contents' layout or entries' count.
		recyclerView.setHasFixedSize(true);

		// Specify a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appColor == -1)
			appColor = AppBranding.getThemeColor(this);

		// Restore state
		boolean restoringTrackInfo = false;
		// restoringTrackInfo is true when the info dialog was showing or a fetch was still
		// pending, and it later stops a stale saved playlist from being reused.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			restoringTrackInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
			trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
			refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			// The restored status text is pushed back into the title view.
			if (statusText != null)
				setTrackTitle(statusText);
			if (trackInfoItem != null)
				restoringTrackInfo = true;
		}

		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			// The fromNotification extra is read but its value is not kept.
			intent.getBooleanExtra("fromNotification", false);
		}

		resumePending = false;
		// While the manager is already loading or expanding, no new request is sent; on a fresh
		// start only the expandable flag is computed, and the refresh animation is shown if it is
		// expanding. The result arrives as a broadcast once onStart registers the receiver.
		if (Podcast_1580910787_c2eecd4326_PlaylistManager.isLoadingOrExpanding(Podcast_1580910787_c2eecd4326.this)) {

			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Podcast_1580910787_c2eecd4326.this,
						R.array.Podcast_1580910787_c2eecd4326_track_types, R.array.Podcast_1580910787_c2eecd4326_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Podcast_1580910787_c2eecd4326_PlaylistManager.isExpanding(Podcast_1580910787_c2eecd4326.this))
				startRefreshAnimation();
		} else {

			playlistExpandable = Playlist.isExpandable(Podcast_1580910787_c2eecd4326.this,
					R.array.Podcast_1580910787_c2eecd4326_track_types, R.array.Podcast_1580910787_c2eecd4326_track_files);
			// refreshNeeded keeps the refresh item in the menu for expandable lists.
			if (playlistExpandable) {
				refreshNeeded = true;
				// A saved playlist is reused for a day unless track info is being restored
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A non-expandable list is built directly from the four track arrays, with the
				// same id string that expandPlaylist uses, manual advance and repeat OFF, and goes
				// straight into the adapter.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Podcast_1580910787_c2eecd4326.this);
				builder.id = "Podcast_1580910787_c2eecd4326/podcast_playlist_14";
				builder = builder.addTracks(Podcast_1580910787_c2eecd4326.this,
						R.array.Podcast_1580910787_c2eecd4326_track_files,
						R.array.Podcast_1580910787_c2eecd4326_track_titles,
						R.array.Podcast_1580910787_c2eecd4326_track_descriptions,
						R.array.Podcast_1580910787_c2eecd4326_track_types);
				builder.advanceMode = Playlist.AdvanceMode.MANUAL;
				builder.shuffleMode = currentShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				// The class name of the episode screen is stored with the playlist.
				builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326_Episode";
				playlist = builder.build();
				setupAdapter();
			}
		}

		// Set up music volume stream control to work with Music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, contentAdLayout);

		// Initialize last rotation based on current rotation
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();

	}
	/**
	 * Binds the playback and cache services and registers the four local receivers; onStop undoes
	 * each step.
	 */
	@Override public void onStart() {
		super.onStart();

		// Initialize play back mode
		playbackMode = PodcastPreferences.getPlayerType(this);
	
		// Bind to playback service
		if (!serviceBoundToPlayer && !playerBindPending) {
			// The pending flag stops a second bind when onStart runs again before the first
			// connection completes.
			playerBindPending = true;
			Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null,
					Podcast_1580910787_c2eecd4326.this, AudioService.class);
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// The cache service is started as well as bound, so it keeps running after onStop unbinds;
		// BIND_IMPORTANT raises its priority while bound.
		if (!cacheServiceBound && !cacheServiceStarted) {
			cacheServiceStarted = true;
			// Start service (will have been started already if download is in progress)
			Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && cacheService != null){
			cacheService.switchToFile("audio_cache.dat");
			cacheService.loadAndMerge("Podcast_1580910787_c2eecd4326_cache.dat");
		}

		// Each receiver is registered only while its field is null, and onStop nulls it after
		// unregistering, so repeated start and stop cycles never register twice.
		if (null == cacheServiceReceiver) {

			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new AudioCacheServiceReceiver();

			if (cacheServiceReceiver != null)
				localBroadcastManager.registerReceiver(cacheServiceReceiver, filter);
		}
	
		if (null == audioServiceReceiver) {

			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();

			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		if (null == ringtoneReceiver) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();

			if (ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
	
		}
	
		if (null == playlistManagerReceiver) {
	
			IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();

			if (playlistManagerReceiver != null)
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
	
		}
	}
	@Override protected void onRestart() {
		
		super.onRestart();
		
		// On return, an expandable list is refreshed from the manager's status: EXPANDED triggers
		// a new expansion and SAVED reloads the file if it is under a day old.
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			PlaylistStatus playlistStatus = Podcast_1580910787_c2eecd4326_PlaylistManager.getStatus(Podcast_1580910787_c2eecd4326.this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	@Override public void onResume() {

		super.onResume();
	}
	@Override public void onBackPressed(){

		super.onBackPressed();

	}
	@Override public void onPause() {

		// Scroll position and playback state are written on every pause, so they survive even if
		// the process is killed before onStop.
		super.onPause();

		savePlaybackState();
	
		configChanging = false;
	}
	@Override public void onDelayedAdLoad() {
	
		super.onDelayedAdLoad();
	
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, contentAdLayout);

	}
	/**
	 * Saves the list, cancels the sync, unbinds both services, drops view references and
	 * unregisters every receiver.
	 */
	@Override public void onStop() {
		
		super.onStop();
		
		// Saving is skipped while the manager is saving or expanding.
		if (playlistExpandable) {
			if (!Podcast_1580910787_c2eecd4326_PlaylistManager.isSavingOrExpanding(Podcast_1580910787_c2eecd4326.this))
				savePlaylist();
		}

		if (cacheSyncTask != null){
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBoundToPlayer || playerBindPending) {
			unbindService(playerConnection);
			serviceBoundToPlayer = false;
			playerBindPending = false;
		}

		// The adapter stops reading the cache before the cache service is unbound below.
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		if (adapter != null)
			adapter.setCacheSource(null);

		// Save cache
		AudioCacheService.requestSave(Podcast_1580910787_c2eecd4326.this, cacheService);
		// And unbind cache service
		if (cacheServiceBound || cacheServiceStarted) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceStarted = false;
			cacheService = null;
		}

		if (cacheServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// These views are looked up again lazily; nulling them makes the position broadcast
		// handler skip updates while stopped.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}
	@Override public void onDestroy() {
		
		// A pending info load is cancelled so its callback does not act after the activity is
		// gone.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}
	
	@Override public Object onRetainCustomNonConfigurationInstance() {
		
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	@Override public void onSaveInstanceState(Bundle outState) {
		
		// Writes the info dialog state and the playlist flags read back in onCreate.
		super.onSaveInstanceState(outState);
		
		if (trackInfoItem != null)
			outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
		outState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The scroll offset is read from the live dialog view only while it is showing; otherwise
		// the key is not written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, refreshNeeded);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	@Override protected void onUserLeaveHint (){ 
		
	}

	///////// This section has app specific methods //////////////////////////////////////////////////////////////////////////////

	private void expandPlaylist() {

		// Asks the manager service to expand the track arrays into a playlist, save it to
		// PLAYLIST_FILENAME and broadcast PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast_1580910787_c2eecd4326_PlaylistManager.class);
		// A trackless playlist with the shared id, modes and episode class is placed in the
		// manager's static holder first, so the service fills in tracks from the resource ids
		// passed below.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Podcast_1580910787_c2eecd4326/podcast_playlist_14";

		builder.advanceMode = Playlist.AdvanceMode.MANUAL;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326_Episode";
		Podcast_1580910787_c2eecd4326_PlaylistManager.setPlaylist(builder.build());
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1580910787_c2eecd4326_track_files);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1580910787_c2eecd4326_track_titles);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1580910787_c2eecd4326_track_descriptions);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1580910787_c2eecd4326_track_types);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
				Podcast_1580910787_c2eecd4326.PLAYLIST_FILENAME);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and later only swaps its playlist and cache source, then
	 * restores the scroll position and handles a pending autoplay or resume.
	 */
	private void setupAdapter() {
		if (recyclerView == null)
			return;
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter == null) {
	
			adapter = new PlaylistAdapter(this, this, this,
					playlist, cacheService, R.layout.podcast_list_row_podcast_1580910787_c2eecd4326);
			recyclerView.setAdapter(adapter);
		} else {
	
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
				if (cacheService != null)
					playlistAdapter.setCacheSource(cacheService);
			}
		}
	
		restoreListPosition();

		// Same rule as playerConnection: play only if the service is stopped or paused on another
		// list. Without a pending request the method returns early, leaving resumePending as it
		// is.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist)
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			} else if (resumePending) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist)
					playTrack(0);
			} else {
				return;
			}
			resumePending = false;
		}
	}

	////////////// Overrides //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override public final void onItemClick(int position) {
		// A track has been clicked, so open its episode page
		if (position < 0)
			return;
		// Negative positions are ignored; the episode screen is opened with CLEAR_TOP, gets the
		// list through the manager's static holder and the index as TRACK_INDEX, and an
		// interstitial may be shown before launch.
		Intent intent = new Intent(Podcast_1580910787_c2eecd4326.this, Podcast_1580910787_c2eecd4326_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1580910787_c2eecd4326_PlaylistManager.setPlaylist(playlist);
		AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));

	}
	/**
	 * Marks the position as current, then, if the adapter yields an item and the service is known,
	 * hands the list to the service and starts playback there with the track index.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter listAdapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (listAdapter != null)
			item = listAdapter.getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					Podcast_1580910787_c2eecd4326.this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", position);
			// Saved progress from the cache is sent as SEEK_TO when it is 0 or more, so a track
			// resumes where it was left; a negative value omits the extra.
			if (cacheService != null){
				int progress = cacheService.getProgress(item.uri);
				if (progress >= 0)
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
			}
			startService(intent);

			// Nulled so the next setTrackTitle looks up the title view again.
			trackTitleView = null;

			// If the service was not bound yet, the play intent also binds it, so playerConnection
			// will run once it connects.
			if (!serviceBoundToPlayer) {
				playerBindPending = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Applies the mode to the service and the list, stores its name under REPEAT_MODE in the
	 * shared preferences file named below, and shows feedback only when the text is non-empty.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String feedback){
		if (audioService != null){
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		android.content.SharedPreferences prefs = getSharedPreferences(
				"com.ixlerel.dev22839.app160638.SoundBoardActivity", android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			android.content.SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (feedback != null && feedback.length() > 0)
			toast(feedback);
	}

	/**
	 * Returns SEQUENTIAL; onCreate, expandPlaylist and the playlist receiver copy this into every
	 * playlist they build or adopt.
	 */
	private Playlist.ShuffleMode currentShuffleMode(){
		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * One Toast is created and reused, so a new message replaces the text of the one already
	 * showing.
	 */
	private void toast(String message){
		if (toast == null)
			toast = android.widget.Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
		if (toast != null){
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Reads the "listIndex" written by savePlaybackState; with no saved value the list scrolls to
	 * 0.
	 */
	private void restoreListPosition(){
		// Restore list position
		android.content.SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null){
			final int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when no row is fully visible (-1 from the layout
	 * manager), plus the playlist's state name and current index; commit writes synchronously.
	 */
	private void savePlaybackState(){
		if (layoutManager != null) {
			// Save current position in array list
			int firstItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstItemIndex == -1)
				firstItemIndex = 0;
			// Save list position and play state
			android.content.SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				android.content.SharedPreferences.Editor preferencesEditor = preferences.edit();
				if (preferencesEditor != null) {
					preferencesEditor.putInt("listIndex", firstItemIndex);
					if (playlist != null) {
						preferencesEditor.putString("playerState", playlist.playbackState.name());
						preferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					preferencesEditor.commit();
				}
			}
		}
	}

	//------------ Options menu -------------------------------------------------------------------------------------------
	@Override public boolean onCreateOptionsMenu(Menu menu) {

		// Inflates the options menu, adjusts the share and refresh items, and keeps the refresh
		// item so its animation can be started or stopped later.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareAction) {
			final MenuItem shareItem = menu.findItem(R.id.share);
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

		// The refresh item is kept only for lists that can be refreshed; if an animation was asked
		// for before the menu existed, it starts now.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				startRefreshAnimation();
			}
		}else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
	
		MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
		if (currentTrackItem != null) {
			// The go-to-current-track item is visible only while the service plays this list and
			// the list has a current index.
			boolean isCurrentPlaylist = (playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			int trackNumber = playlist != null ? playlist.getCurrentIndex() : -1;
			currentTrackItem.setVisible(isCurrentPlaylist && trackNumber != -1);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.refresh:

				handled = true;
				// The scroll position is saved before expansion so the rebuilt adapter can restore
				// it.
				savePlaybackState();
				expandPlaylist();
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case R.id.preferences:

				handled = true;
				startActivity(new Intent(Podcast_1580910787_c2eecd4326.this, PodcastPreferences.class));
				break;
			case R.id.stop:

				handled = true;
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				break;
			case R.id.share:

				handled = true;
				String shareText = "";
				// While the service is active, share text is the now-playing text (unless it is
				// the no-track string) followed by the current item's uri; otherwise it comes from
				// the playlist's current item through buildShareText.
				if (audioService != null && audioService.isActive()) {
					String nowPlayingText = audioService.getNowPlayingText();
					if (nowPlayingText != null && nowPlayingText.length() > 0 &&
							!nowPlayingText.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, nowPlayingText);
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (shareText.length() > 0)
							shareText = shareText + " ";
						shareText = shareText + currentItem.uri;
					}
				} else {
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						shareText = buildShareText(playlist.getCurrentItem());
					}
				}
				if (shareText.length() == 0)
					shareText = getString(R.string.listening_to, AppBranding.getAppName(this, appColor));
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				startActivity(share);
				break;
			case R.id.shuffle_mode_off:
			case R.id.shuffle_mode_on:
				// Shuffle mode stays sequential; left to the default handling
				break;
			case R.id.goto_current_track:
				boolean isCurrentPlaylist = (playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
				int trackNumber = playlist != null ? playlist.getCurrentIndex() : -1;
				// Without a current track in the service's copy of this list a toast explains why
				// nothing opens.
				if (!isCurrentPlaylist || trackNumber == -1) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					handled = true;
					break;
				}
				Intent intent = new Intent(Podcast_1580910787_c2eecd4326.this, Podcast_1580910787_c2eecd4326_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", trackNumber);
				Podcast_1580910787_c2eecd4326_PlaylistManager.setPlaylist(playlist);
				startActivity(intent);
				handled = true;
				break;
			// The three repeat entries act only when a playlist exists, and give no toast because
			// null feedback is passed.
			case R.id.repeat_mode_all:
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				break;
		}

		// Items not handled here fall through to the base class.
		return handled || super.onOptionsItemSelected(item);
	}

	private boolean isPlayingPlaylist() {
		// True only when both the service and playlist exist and the service plays this same
		// playlist.
		boolean isPlayingPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		return isPlayingPlaylist;
	}

	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, int position) {
		// Each added entry uses the action as group id and the row position as item id;
		// onContextItemSelected decodes both.
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
	
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
	
		if (cacheService != null) {
			// Add download/stop streaming entries if a file is available
			if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.hasEntry(item.uri)) {
	
				// Add download/stop streaming entries if downloading isn't turned off
				if (downloadOptionsEnabled) {
					boolean canDownload = false;
					String songUri = item.uri;
					if (cacheService != null) {
						CacheItem.CacheState cacheState = cacheService.getStatus(songUri);
						// Download is offered unless the item is already queued, downloading,
						// downloaded or playing.
						canDownload = cacheState != CacheItem.CacheState.QUEUED && cacheState != CacheItem.CacheState.DOWNLOADING
								&& cacheState != CacheItem.CacheState.DOWNLOADED && cacheState != CacheItem.CacheState.PLAYING;
					}
					if (canDownload) {
						// "Download and play" is hidden while the item is streaming, leaving only
						// plain download.
						if (cacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING)
							menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
						menu.add(12, position, 0, R.string.audio_context_menu_download);

					}
				}
	
				String uri = item.uri;
				boolean canStop = false;
				if (cacheService != null && cacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING) {
					canStop = true;
				}
				if (canStop)
					menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);

				boolean canStream = false;
				String song = item.uri;
				if (cacheService != null) {
					CacheItem.CacheState cacheState = cacheService.getStatus(song);
					// Streaming is offered unless the item is streaming, downloading, downloaded
					// or playing.
					if (cacheState != CacheItem.CacheState.STREAMING && cacheState != CacheItem.CacheState.DOWNLOADING
							&& cacheState != CacheItem.CacheState.DOWNLOADED && cacheState != CacheItem.CacheState.PLAYING)
						canStream = true;
				}

				if (canStream)
					menu.add(14, position, 0, R.string.audio_context_menu_stream);


				boolean isPlayingPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
				// Add pause if currently playing
				boolean isCurrentMenu = isPlayingPlaylist && playlist.isCurrentIndex(position);
				if (isCurrentMenu && audioService.isPlaying())
					menu.add(16, position, 0, R.string.audio_context_menu_pause);

				// Add stop/rewind if playing or paused
				if (isCurrentMenu && (audioService.isPlaying() || audioService.isPaused())){
					menu.add(17, position, 0, R.string.audio_context_menu_stop);
					// Add rewind only if the position has moved
					if (audioService != null && audioService.getPosition() > 0)
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				} else {
					int progress = cacheService.getProgress(item.uri);
					if (progress > 0)
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				boolean isPlayingPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
				// Add play and stop entries - add Play if hasn't started or has been stopped
				boolean isCurrentMenu = isPlayingPlaylist && playlist.isCurrentIndex(position);
				AudioService.PlaybackState state = playlist.playbackState;
				// Play is offered unless this row is current and the list's state is Playing.
				if (!isCurrentMenu || state != AudioService.PlaybackState.Playing){
					menu.add(15, position, 0, R.string.audio_context_menu_play);
				}
				if (isCurrentMenu) {
					if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					if (state != AudioService.PlaybackState.Stopped)
						menu.add(17, position, 0, R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0)
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				} else {
					if (cacheService.getProgress(item.uri) > 0)
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				}
				// Add delete entry if file is available
				if (item != null && cacheService.hasEntry(item.uri)) {
					menu.add(19, position, 0, R.string.audio_context_menu_delete);
				}
			}
		}

		if (shareEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);

		}
	}

	/**
	 * Decodes the entry: the item id is the row position and the group id is the action.
	 */
	@Override public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position == -1)
			return super.onContextItemSelected(item);
		int groupId = item.getGroupId();
		// Group 6 opens the info spinner; onPrepareDialog starts the fetch for trackInfoItem.
		if (groupId == 6) {
			// Show track info
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					trackInfoItem = audioItem;
					showDialog(GETTING_INFO_DIALOG);
				}
			}
			return true;
		}
		switch (groupId) {
			case 1:
				// Groups 1 to 3 first need the system write-settings permission and then storage
				// access; each path ends in setRingtone with the matching sound type.
				if (group1Enabled) {
					if (canWriteSettings())
						requestStoragePermission(RINGTONE_SOUND_REQUEST_CODE, position);
					else
						requestWriteSettingsPermission(RINGTONE_SOUND_REQUEST_CODE, position);
				}
				break;
			case 2:
				if (group2Enabled) {
					if (canWriteSettings())
						requestStoragePermission(NOTIFICATION_SOUND_REQUEST_CODE, position);
					else
						requestWriteSettingsPermission(NOTIFICATION_SOUND_REQUEST_CODE, position);
				}
				break;
			case 3:
				if (group3Enabled) {
					if (canWriteSettings())
						requestStoragePermission(ALARM_SOUND_REQUEST_CODE, position);
					else
						requestWriteSettingsPermission(ALARM_SOUND_REQUEST_CODE, position);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareText = buildShareText(audioItem);
							if (shareText.length() == 0)
								shareText = getString(R.string.listening_to, AppBranding.getAppName(this, appColor));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						// A fresh request code from RequestCodes.next keeps each play
						// PendingIntent distinct; without a bound cache service the same download
						// is sent to the service as a DOWNLOAD intent with autoplay extras.
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
						if (playIntent != null) {
							if (cacheService != null) {
								cacheService.enqueueDownload(audioItem.uri, false, true, playIntent);
							} else {
								Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", playIntent);
								startService(downloadIntent);
							}
							analyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						if (cacheService != null) {
							// Plain download without autoplay; live streams and local items are
							// ignored.
							cacheService.downloadFile(audioItem.uri, false);
						} else {
							Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
						cacheService.cancelDownload(audioItem.uri);
				}
				break;
			case 14:
				playTrack(position);
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case 15:
				playTrack(position);
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case 16:
				// Pause and stop act only when the row is current in the list the service plays.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.playerType = 2;
					audioService.setCachingEnabled(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean rewound = false;
					// On the current track the service seeks to 0 and saved progress is cleared;
					// on any other row only the saved progress is cleared, and the list is redrawn
					// when either happened.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 2;
						audioService.setCachingEnabled(true);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(playlist.getUri(position), 0);
						rewound = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						rewound = true;
					}
					if (rewound) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							// Without a bound cache service the deletion is sent as a DELETE
							// intent instead.
							cacheService.deleteCachedFile(audioItem.uri);
						} else {
							Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}


	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String name, int requestCode){
		// Wraps the play intent in a service PendingIntent with no flags, so the cache service can
		// start playback once a download finishes.
		Intent intent = buildPlayIntent(context, playlist, index, name);
		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * Builds the play intent: track index, player type 2, playlist id, the manager's action
	 * prefix, the title when non-empty, and a PendingIntent that reloads PLAYLIST_FILENAME.
	 */
	static private Intent buildPlayIntent(Context context, Playlist playlist, int index, String name){
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
				context, AudioService.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1580910787_c2eecd4326_PlaylistManager.getActionPrefix());
		if (name != null && !name.isEmpty()) {
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", name);
		}
		Intent loadPlaylistIntent = Podcast_1580910787_c2eecd4326_PlaylistManager.createLoadIntent(context,
						Podcast_1580910787_c2eecd4326.PLAYLIST_FILENAME);

		// Pass load pending intent to playback service in case it needs to load the playlist up again if it has been lost
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context,
						RequestCodes.next(), loadPlaylistIntent, 0));

		return intent;
	}

	/**
	 * Asks for storage access before setting a system sound. position is the list position from
	 * onContextItemSelected, which setRingtone uses as the playlist index. requestCode 1, 2 or 3
	 * maps to RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private void requestStoragePermission(final int requestCode, final int position) {

		pendingRequestCode = requestCode;
		pendingPosition = position;

		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			// When the system says a rationale is needed, the request waits for OK in the dialog;
			// the stored pendingRequestCode is then used as the permission request code.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new android.content.DialogInterface.OnClickListener() {
							@Override public void onClick(final android.content.DialogInterface dialog,
														  final int which) {
								switch (which) {
									case android.content.DialogInterface.BUTTON_POSITIVE:
										ActivityCompat
												.requestPermissions(Podcast_1580910787_c2eecd4326.this,
														new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
														pendingRequestCode);
										break;
									case android.content.DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingRequestCode = -1;
										pendingPosition = -1;
										break;
								}
							}
						}, new android.content.DialogInterface.OnCancelListener() {
							@Override public void onCancel(final android.content.DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingPosition = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			// Permission already held: the sound is set at once and the pending values are
			// cleared.
			switch (requestCode) {
				case Podcast_1580910787_c2eecd4326.RINGTONE_SOUND_REQUEST_CODE:
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case Podcast_1580910787_c2eecd4326.NOTIFICATION_SOUND_REQUEST_CODE:
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case Podcast_1580910787_c2eecd4326.ALARM_SOUND_REQUEST_CODE:
					setRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRequestCode = -1;
			pendingPosition = -1;
		}
	}

	private void showPermissionDialog(String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener){
		// The same listener serves both buttons and tells them apart by which; cancelling the
		// dialog goes to the cancel listener.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, okListener)
				.setOnCancelListener(cancelListener).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Check if permission granted for writing to external storage
		switch (requestCode) {
			case Podcast_1580910787_c2eecd4326.RINGTONE_SOUND_REQUEST_CODE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;
			case Podcast_1580910787_c2eecd4326.NOTIFICATION_SOUND_REQUEST_CODE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;
			case Podcast_1580910787_c2eecd4326.ALARM_SOUND_REQUEST_CODE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	/**
	 * Kept apart from request codes 1 to 3 so onActivityResult recognises the return from the
	 * settings screen.
	 */
	private static final int WRITE_SETTINGS_PERMISSIONS_REQUEST_CODE = 50;
	private void requestWriteSettingsPermission(final int requestCode, final int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;
		// OK opens the system write-settings screen for this package, and the answer comes back
		// through onActivityResult with code 50.
		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(final android.content.DialogInterface dialog,
										final int which) {
						switch (which) {
							case android.content.DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
								Podcast_1580910787_c2eecd4326.this.startActivityForResult(intent, WRITE_SETTINGS_PERMISSIONS_REQUEST_CODE);
								break;
							case android.content.DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingPosition = -1;
								break;
						}
					}
				}, new android.content.DialogInterface.OnCancelListener() {
					@Override public void onCancel(final android.content.DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingPosition = -1;
					}
				});
	}

	private boolean canWriteSettings() {
		// Before API 23 (Marshmallow) there is no runtime write-settings check, so true is
		// returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(Podcast_1580910787_c2eecd4326.this);
		}
		return true;
	}

	/**
	 * Clears the pending fetch and then, on the handler, removes the spinner, fills the info
	 * fields and shows the result dialog.
	 */
	private void loadTrackInfo(final AudioItem item, final StreamInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override public void run() {
					removeDialog(GETTING_INFO_DIALOG);
					String newline = System.getProperty("line.separator");
					// Real stream info makes the title the item title, two line breaks and the
					// song title, plus a status block of online state, listeners, peak, maximum
					// and bitrate; otherwise only the item title is shown and the status block is
					// empty.
					if (info != null && info != StreamInfo.empty()) {
						if (info.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + newline + newline + info.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online
								: R.string.metadata_status_offline)
								+ newline +
								getString(R.string.metadata_current_listeners,
										info.currentListeners,
										info.uniqueListeners)
								+ newline +
								getString(R.string.metadata_peak_listeners,
										info.peakListeners)
								+ newline +
								getString(R.string.metadata_max_listeners,
										info.maxListeners)
								+ newline +
								getString(R.string.metadata_bitrate,
										info.bitrate);
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are always emptied here, so those sections stay
					// hidden in onPrepareDialog.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(SHOW_INFO_DIALOG);
					isNewTrackInfo(item.uri);
				}
			});
		}
	}
	/**
	 * False for null or for the uri that last failed, so a failing live stream is not queried
	 * again and gets empty info instead.
	 */
	private boolean isNewTrackInfo(final String html) {
		return  html != null && !html.equals(lastBadHtml);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// SHOW_INFO_DIALOG inflates the view once and keeps it for onPrepareDialog; both its OK
		// button and cancel clear showingTrackInfo so it is not restored after recreation.
		switch(id) {
			case SHOW_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(Podcast_1580910787_c2eecd4326.this).inflate(R.layout.audio_track_info, null);
				return new android.support.v7.app.AlertDialog.Builder(Podcast_1580910787_c2eecd4326.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)

					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
			case GETTING_INFO_DIALOG:
				final ProgressDialog dialog = new ProgressDialog(Podcast_1580910787_c2eecd4326.this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				// Cancelling the spinner stops the pending fetch and discards the dialog so it is
				// created afresh next time.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(GETTING_INFO_DIALOG);
						}
					}
				});
				return dialog;
		}
		return super.onCreateDialog(id);
	}
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
			case SHOW_INFO_DIALOG:
				// Each section (title, artist, album, year, stream status, description) shows its
				// heading, divider and text only when its text is non-empty, and hides all three
				// otherwise.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (artistView != null)
							artistView.setVisibility(View.GONE);
					}
					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (albumView != null)
							albumView.setVisibility(View.GONE);
					}
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (yearView != null)
							yearView.setVisibility(View.GONE);
					}
					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (shoutcastView != null)
							shoutcastView.setVisibility(View.GONE);
					}
					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (headingView != null)
							headingView.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new Runnable() {
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
						}
					} else {
						if (headingView != null)
							headingView.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (descriptionView != null)
							descriptionView.setVisibility(View.GONE);
					}
				}
				break;
			case GETTING_INFO_DIALOG:
				// The spinner being prepared starts the fetch: live streams use StreamInfoTask
				// unless the uri is the last failure; other items use an asset or remote task
				// whose TrackInfo result is not used, so they show empty stream info.
				final AudioItem item = trackInfoItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isNewTrackInfo(item.uri)) {
							trackInfoItem = item;
							StreamInfoTask.ListListener trackInfoLoadComplete = new StreamInfoTask.ListListener(){
								@Override
								public void onStreamInfo(StreamInfo info) {
									loadTrackInfo(item, info);
								}

								@Override
								public void onError(String url, int code) {
									// For the two codes checked here the url is remembered, and
									// isNewTrackInfo then refuses it.
									if (code == -3 || code == -1) lastBadHtml = url;
								}
							};

							StreamInfoTask task = new StreamInfoTask(trackInfoLoadComplete);
							trackInfoTask = task;
							task.execute(item.uri);
						} else {
							loadTrackInfo(item, StreamInfo.empty());
						}
					} else {
						trackInfoItem = item;
						TrackInfoCallback trackInfoLoadComplete = new TrackInfoCallback(){
							@Override
							public void onTrackInfo(TrackInfo info) {
								loadTrackInfo(item, StreamInfo.empty());
							}
						};
						if (item.isAsset()) {
							AssetLoadTask task = new AssetLoadTask(trackInfoLoadComplete);
							trackInfoTask = task;
							try {
								String uri = item.uri;
								String folder = playlist.folder;
								// Assets live under the playlist folder when one is set: folder
								// "audio" and uri "ep1.mp3" give "audio/ep1.mp3".
								String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
								AssetFileDescriptor afd = getAssets().openFd(path);
								task.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(GETTING_INFO_DIALOG);

										}
									});
								}
								return;
							}
						}else {
							RemoteInfoTask task = new RemoteInfoTask(trackInfoLoadComplete);
							trackInfoTask = task;
							task.execute(item.uri);
						}
					}
				} else {
					// No item to fetch means nothing to wait for, so the spinner is removed.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(GETTING_INFO_DIALOG);

							}
						});
					}
				}
				break;
		}
	}
	
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// After the settings screen, a granted permission continues to the storage check with the
		// saved code and position; a refusal clears them.
		if (requestCode == WRITE_SETTINGS_PERMISSIONS_REQUEST_CODE) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingPosition != -1) {
					requestStoragePermission(pendingRequestCode, pendingPosition);
				}
			} else {
				// rejected
				pendingRequestCode = -1;
				pendingPosition = -1;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	private boolean hasPhoneService() {
	    final TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	
	    // Only a device whose telephony manager reports PHONE_TYPE_NONE counts as having no phone;
	    // a null manager counts as having one.
	    if (telManager != null && telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
	        return false;
	    } else {
	        return true;
	    }
	}
	/**
	 * Checks in order: storage mounted, playlist present, valid index, not a live stream, and
	 * phone service for the ringtone type; each failure shows a toast, and success hands item,
	 * folder and type to SetRingtoneService.
	 */
	private void setRingtone(int index, int type) {
		if (isExternalStorageMounted()) {
			int itemNumber = index;
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemNumber)) {
					item = playlist.getItem(itemNumber);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
						return;
					}
					// TYPE_RINGTONE needs phone service; notification and alarm sounds are
					// allowed without it.
					if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else {
					Toast.makeText(Podcast_1580910787_c2eecd4326.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			
			} else {
				Toast.makeText(Podcast_1580910787_c2eecd4326.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast_1580910787_c2eecd4326.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Gives the name used in the "unable to set" toasts.
	 */
	private String ringtoneTypeName(final int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);

			default:
				// Only the RingtoneManager types are passed by the callers; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	/**
	 * Builds "title (artist, album, date) uri" from whatever is present, then wraps it in the
	 * listening_to string; for example title "Ep 1" with artist "A" and a date gives "Ep 1 (A,
	 * <formatted date>) uri". An empty title gives just the uri, and a null item gives an empty
	 * argument.
	 */
	private String buildShareText(final AudioItem item) {
		String extra = "";
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				extra = item.title;
				String artist = item.artist;
				String album = item.album;
				String numericYear = item.date;
				boolean foundArtist = artist != null && artist.length() > 0;
				boolean foundAlbum = album != null && album.length() > 0;
				boolean foundNumericYear = numericYear != null && numericYear.length() > 0;
				if (foundArtist || foundAlbum || foundNumericYear) {
					extra = extra + " (";
					if (foundArtist) {
						extra = extra + artist;
						if (foundAlbum) {
							extra = extra + ", " + album;
							if (foundNumericYear) {
								// The date text is parsed by DateParser and shown as an
								// abbreviated date without time.
								Date date = DateParser.parse(numericYear);
								String theDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								extra = extra + ", " + theDate;
							}
						} else {
							if (foundNumericYear) {
								Date date = DateParser.parse(numericYear);
								String theDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								extra = extra + ", " + theDate;
							}
						}
					} else {
						if (foundAlbum) {
							extra = extra + album;
							if (foundNumericYear) {
								Date date = DateParser.parse(numericYear);
								String theDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								extra = extra + ", " + theDate;
							}
						} else {
							if (foundNumericYear) {
								Date date = DateParser.parse(numericYear);
								String theDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								extra = extra + theDate;
							}
						}
					}
					extra = extra + ")";
				}
				if (extra.length() > 0)
					extra = extra + " ";
				extra = extra + item.uri;
			} else {
				if (item.uri != null && item.uri.length() > 0) {
					extra = item.uri;
				}

			}
		}
		return getString(R.string.listening_to, extra);
	}
	/**
	 * Handles the player buttons; play hands the list to the service and sends the current index,
	 * or 0 when there is no list.
	 */
	@Override public void onClick(final View view) {
		if (view != null) {

			final int id = view.getId();
			if (id == R.id.play) {

				if (audioService != null){

					audioService.setPlaylist(playlist);
					audioService.playerType = 2;

					Intent intent = new Intent(audioService.getPlayAction(), null,
							Podcast_1580910787_c2eecd4326.this, audioService.getClass());
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
					startService(intent);

					analyticsEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {

				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (id == R.id.stop) {

				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == R.id.prev) {

				// When the service plays this list, previous and next go to the service; otherwise
				// only the list's own current index moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else{
					if (playlist != null){
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(Podcast_1580910787_c2eecd4326.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {

				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else{
					if (playlist != null){
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(Podcast_1580910787_c2eecd4326.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// The shuffle mode is fixed, only the feedback text is looked up
				if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					getString(R.string.audio_shuffle_is_on);
				} else {
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat) {
				// Each tap moves the list's current mode on: OFF, ONE_TRACK, ALL_TRACKS, OFF.
				final Playlist.RepeatMode currentRepeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (currentRepeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}


	/**
	 * File the manager reads and writes; loadPlaylist, savePlaylist, expandPlaylist and
	 * buildPlayIntent all pass this same name.
	 */
	static String PLAYLIST_FILENAME = "Podcast_1580910787_c2eecd4326_playlist.json";
	/**
	 * Request codes 1, 2 and 3 map to RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and
	 * TYPE_ALARM in requestStoragePermission and onRequestPermissionsResult.
	 */
	protected static final int RINGTONE_SOUND_REQUEST_CODE = 1;
	/**
	 * Values 2 and 3 must stay distinct from each other, from 1 and from
	 * WRITE_SETTINGS_PERMISSIONS_REQUEST_CODE, because the permission callbacks switch on them.
	 */
	protected static final int NOTIFICATION_SOUND_REQUEST_CODE = 2;
	protected static final int ALARM_SOUND_REQUEST_CODE = 3;

	/**
	 * Expands the refresh item's action view; before the menu exists it only sets progressPending,
	 * which onCreateOptionsMenu checks.
	 */
	private void startRefreshAnimation(){
		if (refreshMenuItem != null){
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	/**
	 * Collapses the action view if present and clears any pending request, so a later menu build
	 * does not restart the animation.
	 */
	private void stopRefreshAnimation(){
		if (refreshMenuItem != null){
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}
	/**
	 * The manager reuses the saved file only if it is younger than the given age and answers with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; onCreate passes 86400000 ms (24 hours) or 0.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.action.LOAD", null,
				this, Podcast_1580910787_c2eecd4326_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
				Podcast_1580910787_c2eecd4326.PLAYLIST_FILENAME);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(intent);
	}
	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326.PlaylistManager.action.SAVE", null,
				this, Podcast_1580910787_c2eecd4326_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
				Podcast_1580910787_c2eecd4326.PLAYLIST_FILENAME);
		// The list goes into the manager's static holder before the service starts, because the
		// SAVE intent carries only the filename.
		Podcast_1580910787_c2eecd4326_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	private void setTrackTitle(String title){
		// The text is stored even when the view cannot be found, so onSaveInstanceState still
		// saves it.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	@Override protected void onToolbarSwatchReady(int backgroundColor, int titleColor){
		// -1 means no colour was found, so the previous toolbar colour is kept.
		if (backgroundColor != -1)
			toolbarColor = backgroundColor;
	}
}
