/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, rewind, seek,
 * share, download, cancel or delete the episode's cached file. onStart binds AudioService and
 * AudioCacheService and registers three local broadcast receivers; onStop saves the cache, unbinds
 * both services and unregisters the receivers. The ServiceConnections fill in audioService and
 * cacheService, and the receivers react only to events for the shown track's uri. The shown track
 * is held in trackIndex, and both loadTrack and the seek bar read playlist and the two service
 * references. Playback is asked for through startService intents to AudioService that carry the
 * track index, player type 2 and a seek position in milliseconds.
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

public class Podcast_1580910096_1371054b1a_Episode extends AndromoActivity {
	/**
	 * reference used to confirm parent reachability
	 */
	private static AndromoActivity.ActivityHelper reachabilityChecker = new AndromoActivity.ActivityHelper();

	/**
	 * Gates the download entries in both the options menu and the context menu; it is read only in
	 * onPrepareOptionsMenu and onCreateContextMenu.
	 */
	private static boolean downloadEnabled = true;

	// context menu item ids
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	/**
	 * onContextItemSelected dispatches on these ids, and addMenuItem uses them to skip an entry
	 * already present, so each value must stay distinct.
	 */
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;
	
    @Override
	protected boolean isParentReachable() {
    	// The shared static helper decides reachability from this activity and the fixed key
    	// passed here.
    	return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The class names of the parent activities come from a string-array resource, so changing
		// them needs no code change.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
    @Override
	protected boolean isDetailActivity() {
		return true;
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
	protected String getActivityTypeForAnalytics() {
		return "Podcast Episode";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580910096_1371054b1a_activity_title);
	}
	
    @Override
	protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

	/**
	 * -1 means not resolved yet; onCreate resolves it once through AppBranding, and loadTrack
	 * later passes it to getActivityName.
	 */
	int themeIndex = -1;
	/**
	 * Index of the shown episode in playlist, or -1 before any track is loaded. Only loadTrack
	 * changes it, and only when playlist.getItem returns an item. The value is saved under "Track"
	 * across recreation.
	 */
	private int trackIndex = -1;
	/**
	 * When true the share item is pinned to the toolbar; when false it is removed from the menu.
	 */
	private boolean showShareAction = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before onStart, which registers the receivers through it. onCreate always
		// runs first, so the order holds.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Podcast_1580910096_1371054b1a_activity_title);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The controls are inflated from a separate layout into the stub. NO_ID keeps the inflated
		// root's own id, so the play, pause and buttons lookups below find views inside it.
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		// The buttons are looked up only after the stub is inflated, because before that they are
		// not in the hierarchy.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing a button opens the context menu built in onCreateContextMenu.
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

		// Resolved once per instance; the -1 check keeps a later call from looking it up again.
		if (themeIndex == -1) {
			themeIndex = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580910096_1371054b1a");
		}

		if (savedInstanceState != null) {
			// Only the index is restored here. onStart loads that track once it has fetched
			// playlist, since its trackIndex != -1 branch reuses this value.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
			
		// A fresh start takes the episode from the TRACK_INDEX extra; -1 means none was given, and
		// loadTrack ignores an index that has no item.
		if (playlist != null && trackIndex == -1) {
			Intent startIntent = getIntent();
			if (startIntent != null) {
				final int index = startIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1580910096_1371054b1a_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}
		
		// onDelayedAdLoad repeats this same banner load into the same layout.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);

		// Sets the volume control to STREAM_MUSIC.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 makes applyAccentColor resolve the color from the toolbar theme rather than use a
		// literal.
		applyAccentColor(-1);
	}
	
	/**
	 * Fallback accent, kept when the theme has no toolbar_theme attribute (resId 0).
	 */
	private int accentColor = 0xDFFFFFFF;
	/**
	 * A value of -1 means "resolve from the theme"; any other value is used as given. The result
	 * tints the play and pause icons with SRC_IN, so only their shape keeps the color, and it
	 * colors five text views. Because -1 is also opaque white as an int, opaque white can't be
	 * passed in directly; it always triggers theme resolution.
	 */
	private void applyAccentColor(int accentColor) {
		if (accentColor == -1) {
			// resolve the accent color from the toolbar theme
			int resId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (resId != 0) {
				int foregroundColor = ThemeUtils.getThemeColor(this, resId);
				this.accentColor = ThemeUtils.resolveColor(foregroundColor);
			}
		}
		else {
			this.accentColor = accentColor;
		}
		
		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(this.accentColor);
		}
		
		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			statusTextView.setTextColor(this.accentColor);
		}
		
		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(this.accentColor);
		}
		
		TextView trackTextView = (TextView) findViewById(R.id.track_text);
		if (trackTextView != null) {
			trackTextView.setTextColor(this.accentColor);
		}
		
		TextView dateTextView = (TextView) findViewById(R.id.date_text);
		if (dateTextView != null) {
			dateTextView.setTextColor(this.accentColor);
		}
	}
	
	private int toolbarColor;
	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int accentColor) {
		if (toolbarColor != -1) {
			this.toolbarColor = toolbarColor;
			LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (relativeLayout != null) {
				relativeLayout.setBackgroundColor(this.toolbarColor);
			}
			
			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
			if (headerLayout != null) {
				headerLayout.setBackgroundColor(this.toolbarColor);
			}
		}
		
		applyAccentColor(accentColor);
	}

	/**
	 * The audio service
	 */
	private AudioService audioService;
	/**
	 * Each service has two flags. The Binding flag is set when bindService is called, and the
	 * Bound flag is set in onServiceConnected once a reference is obtained. onStop unbinds if
	 * either flag is set, because a pending bind must be undone as well.
	 */
	private AudioCacheService cacheService;
    private boolean audioServiceBound;
    private boolean audioServiceBinding;
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private Playlist playlist;
	/**
	 * Default until onStart reads the player type from PodcastPreferences. MENU_PLAY and the play
	 * button use it, while MENU_STREAM always forces STREAM.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;

	private LocalBroadcastManager broadcastManager;
	
	@Override
	public void onStart() {
		super.onStart();

		// The playlist is kept across stop/start, and the manager is asked only when none is held.
		if (playlist == null) {
			playlist = Podcast_1580910096_1371054b1a_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			// A restored or already loaded index wins over the launch intent, so returning to the
			// page keeps the episode the user moved to.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
			else {
				Intent startIntent = getIntent();
				if (startIntent != null) {
					final int index = startIntent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);						
					}
				}
			}
		}
		
		playMode = PodcastPreferences.getPlayerType(this);
		
    	// Binding alone, without startService, lets the audio service end when unbound unless a
    	// PLAY intent started it. The flags stop a second bind during the same start.
    	if (!audioServiceBound && !audioServiceBinding) {
    		audioServiceBinding = true;
    		
    		Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
    		serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	
    	if (!cacheServiceBound && !cacheServiceBinding) {
    		// The cache service is both started and bound, so it keeps running after onStop
    		// unbinds. BIND_IMPORTANT raises its priority while bound.
    		cacheServiceBinding = true;

    		Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(serviceIntent); 
    		bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    	}
    	else if (cacheServiceBound && cacheService != null) {
    		// Repeats what cacheConnection does on connect: it switches to the shared cache file
    		// and then merges this podcast's own file into it.
    		cacheService.switchToFile("audio_cache.dat");
    		cacheService.loadAndMerge("Podcast_1580910096_1371054b1a_cache.dat");
    	}
    	
    	// Register receivers
    	if (audioReceiver == null) {
    		IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
      		intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
      		intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
    	}
    	
    	if (downloaderReceiver == null) {
    		IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
      		intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
			}
    	}
    	
    	if (cacheReceiver == null) {
    		IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
    		intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
      		intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
      		intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
    	}
    	
    	// Before a service connects, audioService is null, so this only re-finds the seek bar.
    	// audioConnection calls it again once connected.
    	refreshPlaybackUi();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
		
	@Override
	public void onNewIntent(Intent intent){ 
        if (intent != null) {
        	setIntent(intent);
        	Playlist newPlaylist = Podcast_1580910096_1371054b1a_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
        	
			final int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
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
		
		// Asked before unbinding, while cacheService may still hold the bound reference.
		AudioCacheService.requestSave(this, cacheService);
		
		// unbind services
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// These cached views are dropped so they are looked up again. refreshPlaybackUi re-finds
		// the seek bar on the next start.
		statusText = null;
		seekBar = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The blink timer holds a Runnable that touches currentTimeText, so it is stopped when the
		// activity is destroyed.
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
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Read back under the same key in onCreate. -1 is saved when no track was loaded.
		savedInstanceState.putInt("Track", trackIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Kept so that updateGoToTrackItem and updateDownloadMenuItems can change visibility outside
	 * onPrepareOptionsMenu; they stay null until the menu is created.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		
        if (showShareAction) {
	        final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
        }
		else {
			menu.removeItem(R.id.share);
		}
		
		return super.onCreateOptionsMenu(inflater, menu, true);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		if (gotoCurrentTrackItem != null) {
			boolean showGotoItem = false;
			if (playlist != null && audioService != null) {
				boolean active = isPlaylistActive();
				int currentIndex = playlist.getCurrentIndex();
				showGotoItem = active && currentIndex != -1 && currentIndex != trackIndex;
			}
			
			gotoCurrentTrackItem.setVisible(showGotoItem);
		}
		
		// download menu items
		if (downloadEnabled && cacheService != null && playlist != null) {
			final String uri = getCurrentUri();
			
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isRemote = currentItem != null && currentItem.isRemote();
			boolean isCached = isRemote && cacheService.hasEntry(uri);
			boolean show = isRemote && !isCached;
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(show && canDownload(uri));
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(show && isQueuedOrDownloading(uri));
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(isCached);
			}
		}
		else {
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.rewind: {
				// Only acts while the service holds this playlist. The stored progress is reset
				// for the playlist's current item, and the seek bar only when that item is the
				// shown track.
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setProgress(currentItem.uri, 0);
						}
					}
					SeekBar seekBar = getSeekBar();
					if (seekBar != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						
						setCurrentTime("0:00");
					}
				}

				return true;
			}
			
		    case R.id.goto_current_track: {
				// Jumps the page to the playlist's current index; -1 means nothing is current, and
				// a toast says so.
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						loadTrack(currentIndex);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
	    		return true;
	    	}
	    	

	    	case R.id.download: {
	    		// When bound, the download goes through the service directly. Otherwise a DOWNLOAD
	    		// intent starts the service with the uri and AUTOPLAY false.
	    		if (cacheService != null) {
	    			cacheService.downloadFile(getCurrentUri(), false);
	    		}
	    		else {
    				Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
		            startService(serviceIntent); 
	    		}
	    		
				return true;
			}

			case R.id.cancel_download: {
	    		// Cancelling needs the bound service; without it the item does nothing.
	    		if (cacheService != null) {
	    			cacheService.cancelDownload(getCurrentUri());
	    		}
	    		
				return true;
			}
	    	
			case R.id.delete: {
	    		if (cacheService != null) {
	    			cacheService.deleteCachedFile(getCurrentUri());
	    		}
	    		else {
    				Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
		            startService(serviceIntent); 
	    		}
	    		
				return true;
			}

	        case R.id.share: {
	        	// The text is built as "title (artist, album, date) uri", where each part that is
	        	// missing or empty is left out. The date is used only if DateParser can parse it
	        	// and is then formatted as an abbreviated date. For example, with title "Ep",
	        	// artist "A" and no album or date, the text is "Ep (A) " followed by the uri. With
	        	// no playlist, the activity title is shared instead.
	        	String text = "";
	        	String baseText = getTitle().toString();
	        	
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						String title = currentItem.title;
						String artist = currentItem.artist;
						String album = currentItem.album;
						String date = currentItem.date;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						
						if (hasArtist || hasAlbum || hasDate) {
							text = title + " (";
							if (hasArtist) {
								text += artist;
								if (hasAlbum) {
									text += (", "+album);
								}
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										text += (", "+DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
									}
								}
							}
							else if (hasAlbum) {
								text += album;
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										text += (", "+DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
									}
								}
							}
							else if (hasDate) {
								Date d = DateParser.parse(date);
								if (d != null) {
									text += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							
							text += ")";
							title = text;
						}
						
						title += " ";
						text = title + currentItem.uri;
					}
					baseText = text;
				}
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The built text goes through the listening_to format string and is sent as plain
				// text to any app that handles ACTION_SEND.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, baseText));
				startActivity(intent);							
				
				return true;
	        }
	        
	        case R.id.stop: {
	    		// STOP is sent only when the service holds this playlist, so it can't stop audio
	    		// started from another playlist.
	    		if (isPlaylistActive()) {
	    			Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    		    startService(intent); 
	    		}
	    		
	    		return true;
	        }

			case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				
				return true;
			}
	        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Adds the entry only if its id is absent. This lets onCreateContextMenu reach the same item
	 * from several branches without duplicating it.
	 */
	private static void addMenuItem(final ContextMenu menu, final int menuId, final int descriptionId) {
		if (menu.findItem(menuId) == null) {
			menu.add(Menu.NONE, menuId, Menu.NONE, descriptionId);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);
    	
		// check for the audio cache service
		if (cacheService == null || playlist == null) {
			return;
		}
		
		AudioItem currentItem = playlist.getItem(trackIndex);

		// section for remote files NOT in cache
		if (currentItem != null && currentItem.isRemote() && !cacheService.hasEntry(getCurrentUri())) {
			if (downloadEnabled && canDownload(getCurrentUri())) {
				addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentUri())) {
				addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
			}
			String uri = getCurrentUri();
			// Streaming is offered only when the cache state is none of STREAMING, DOWNLOADING,
			// DOWNLOADED, PLAYING or PAUSED. For example, NONE or ERROR allows it.
			boolean isStreamable = false;
			if (cacheService != null) {
				CacheItem.CacheState status = cacheService.getStatus(uri);
				isStreamable = status != CacheItem.CacheState.STREAMING && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING && status != CacheItem.CacheState.PAUSED;
			}
			if (isStreamable) {
				addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
			}			
			
	        // isCurrentTrackActive returns false when audioService is null, so short-circuiting
	        // guarantees the service exists before isPlaying is called.
	        if (isCurrentTrackActive() && audioService.isPlaying()) {
	        	addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
	        }
	        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
	    		addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
	        }
		}
		else if (audioService != null) {
			if (!isCurrentTrackActive() || !audioService.isPlaying()) {
				addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
			}
			if (isCurrentTrackActive() && audioService.isPlaying()) {
				addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
			}
			if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
			}
		}
		else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
			addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
		}
			
		// add rewind item if seek position is > 0
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
		}
			
		// Delete is offered for any episode with a cache entry, whatever the branch above.
		if (cacheService.hasEntry(getCurrentUri())) {
			addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_REWIND:
		    	if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setProgress(currentItem.uri, 0);
						}
					}
					SeekBar seekBar = getSeekBar();
					if (seekBar != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						
						setCurrentTime("0:00");
					}
		    	}
		    	
				return true;
				
			case MENU_PLAY:		    	
				// Uses the player type from preferences, while MENU_STREAM below always passes
				// STREAM.
				startPlayback(playMode);

				getActivityTitleForAnalytics();
				
				return true;
		    		
			case MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						String title = currentItem.title;
					
						// Each call takes a fresh request code for the PendingIntent that the
						// cache service fires to start playback after the download. The intent is
						// built for this playlist, the shown index and the episode's title.
						int requestCode = RequestCodes.next();
						PendingIntent playPendingIntent = Podcast_1580910096_1371054b1a.buildPlayPendingIntent(this, playlist, trackIndex, title, requestCode);
						if (cacheService != null) {
							cacheService.enqueueDownload(getCurrentUri(), false, true, playPendingIntent);
						}
						else {
		    				// Without a bound service, the same request is sent as a DOWNLOAD
		    				// intent with AUTOPLAY true and the PendingIntent attached.
		    				Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
							serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", playPendingIntent);
				            startService(serviceIntent); 
						}
						
						getActivityTitleForAnalytics();
					}
				}
				
				return true;

	    	case MENU_DOWNLOAD: {
	    		if (cacheService != null) {
	    			cacheService.downloadFile(getCurrentUri(), false);
	    		}
	    		else {
    				Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
		            startService(serviceIntent); 
	    		}
	    		
				return true;
			}
			
	    	case MENU_CANCEL_DOWNLOAD:
	    		if (cacheService != null) {
	    			cacheService.cancelDownload(getCurrentUri());
	    		}
		
				return true;
	    		
	    	case MENU_STREAM:
				startPlayback(PlayerType.STREAM);

				getActivityTitleForAnalytics();
				
				return true;
		    	
	    	case MENU_PAUSE:
				// Pausing applies only when the service is on the shown track. pausePlayback
				// checks this again itself.
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				
		   	    return true;

	    	case MENU_STOP:
	    		if (isPlaylistActive()) {
	    			Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    		    startService(intent); 
	    		}
	    		
	    		return true;

			case MENU_DELETE: {
	    		if (cacheService != null) {
	    			cacheService.deleteCachedFile(getCurrentUri());
	    		}
	    		else {
    				Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
		            startService(serviceIntent); 
	    		}
	    		
				return true;
			}
			
			default:
				return super.onContextItemSelected(item);
		}
	}
	
    /**
     * Cached lookup of the seek bar. onStop nulls it, and refreshPlaybackUi assigns it afresh.
     */
    private SeekBar seekBar; 
    
    private SeekBar getSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}

    	return seekBar;
    }

    /**
     * True when the bound service holds the same playlist as this page, compared with
     * isSamePlaylist, whatever track it is on.
     */
    private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Compares only the playlist's own current index with the shown index and does not ask the
	 * service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True only when the service holds this playlist and its current track index is the shown
	 * track.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
	}

	/**
	 * False with no cache service. Otherwise true for every state except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING; for example, NONE, CANCELLED or ERROR allow a new download.
	 */
	private boolean canDownload(final String filename) {
		if (cacheService == null) {
			return false;
		}
		
		CacheItem.CacheState state = cacheService.getStatus(filename);
		
		return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING; 
	}
	
	private boolean isDownloading(final String filename) {
		if (cacheService == null) {
			return false;
		}
		
		CacheItem.CacheState state = cacheService.getStatus(filename);
		
		return state == CacheItem.CacheState.DOWNLOADING; 
	}

	/**
	 * Drives the cancel entries; false without a cache service.
	 */
	private boolean isQueuedOrDownloading(final String filename) {
		if (cacheService == null) {
			return false;
		}
		
		CacheItem.CacheState state = cacheService.getStatus(filename);
		
		return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
	}
	
	private void pausePlayback() {
		// isPlaylistActive already requires audioService, so the service reference is non-null
		// before currentTrackIndex is read.
		boolean active = isPlaylistActive() && audioService.currentTrackIndex == trackIndex; 
		if (audioService != null && playlist != null && active) {
			if (cacheService != null) {
				// The cache entry is marked PAUSED before the PAUSE intent is sent, so the stored
				// state reflects the pause even before the service broadcasts it.
				cacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
			}
			
			Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
		    startService(intent);
		}
	}
	
	/**
	 * Returns the bar's progress in milliseconds, or 0 when no seek bar exists, so playback then
	 * starts from the beginning.
	 */
	private int getSeekPosition() {
    	int seekPosition = 0;
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			seekPosition = seekBar.getProgress();
		}
		
		return seekPosition;
	}
	
	private void startPlayback(PlayerType playerType) {
		// Chooses how to play the shown episode. A local file or resource plays directly. A remote
		// episode plays from the cache if it has an entry, streams if the player type is STREAM,
		// and otherwise is downloaded with autoplay. A live stream or any other non-remote item is
		// not handled here.
		if (playlist == null) {
			return;
		}
		
		if (!playlist.isValidIndex(trackIndex)) {
			return;
		}
		
		// hand the playlist to the service
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);
		}
		
		AudioItem currentItem = playlist.getItem(trackIndex);
		if (currentItem == null) {
			return;
		}

		final String uri = currentItem.uri;

		if (currentItem.isLocalFile() || currentItem.isResource()) {
			Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
		    // The current bar position is sent as SEEK_TO and stored as progress, so playback
		    // resumes where the bar shows.
		    int seekPosition = getSeekPosition();
		    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
		    if (cacheService != null) {
		    	cacheService.setProgress(uri, seekPosition);
		    }
		    showCacheStatus(CacheItem.CacheState.PLAYING);
		    startAndBindService(intent);
			
			return;
		}

		if (currentItem.isLiveStream()) {
			return;
		}

		if (!currentItem.isRemote()) {
			return;
		}

		if (cacheService != null) {
			if (cacheService.hasEntry(uri)) {
				Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			    int seekPosition = getSeekPosition();
			    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
				cacheService.setProgress(uri, seekPosition);
				// The status says STREAMING only if the service is already streaming this same
				// uri; otherwise playing from the cache shows PLAYING.
				if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
					showCacheStatus(CacheItem.CacheState.STREAMING);
				}
				else {
					showCacheStatus(CacheItem.CacheState.PLAYING);
				}
			    startAndBindService(intent);
				
				return;
			}
			
			if (playerType == PlayerType.STREAM) {
				Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			    int seekPosition = getSeekPosition();
			    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
			    cacheService.setProgress(uri, seekPosition);
				// This mirrors the cached case: the status shows PLAYING if the service already
				// plays this uri from the cache.
				if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache()) {
					showCacheStatus(CacheItem.CacheState.PLAYING);
				}
				else {
					showCacheStatus(CacheItem.CacheState.STREAMING);
				}
			    startAndBindService(intent);
			    
				return; 
			}
		}
		else {
			// With no cache service, canDownload below returns false, so the method ends after
			// this toast.
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
		}
		
		// fall back to download and play mode
		if (canDownload(uri)) {
			if (uri == null || uri.length() == 0) {
				return; 
			}
			if (NetworkState.isExternalStorageAvailable()) {
				cacheService.setProgress(uri, getSeekPosition());
				boolean success = cacheService.downloadFile(uri, true);
				if (!success) {
					Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}

		return;
	}

    /**
     * Returns "" when there is no playlist or no item at trackIndex. Callers compare broadcast
     * uris against it, and they reject empty uris first, so "" never matches an event.
     */
    private String getCurrentUri() {
    	if (playlist != null) {
    		AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) {
				return currentItem.uri;
			}
    	}
    	
    	return "";
    }
	
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    
    
    private boolean isCurrentUri(String uri) {
		// A null or empty uri never counts as current, even when getCurrentUri also returns "".
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}
	
	private TextView statusText;
    
	/**
	 * STOPPED and READY clear the status line. Any other state shows its label from getLabel.
	 */
	private void showCacheStatus(CacheItem.CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			if (status == CacheItem.CacheState.STOPPED || status == CacheItem.CacheState.READY) {
				statusText.setText("");
			}
			else {
				String statusMessage = status.getLabel(this);
				statusText.setText(statusMessage);
			}
		}
	}
	
	/**
	 * NONE stands for "no information" when the cache service is not bound.
	 */
	private CacheItem.CacheState getCacheStatus(final String uri) {
		if (cacheService != null) {
			return cacheService.getStatus(uri);
		}
		
		return CacheItem.CacheState.NONE;
	}

	private void setStatusMessage(final String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			statusText.setText(message);
		}
	}


	private ProgressBar downloadProgress;
    
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
    
	/**
	 * updates the page with the specified track
	 * @param trackIndex index of the track in the playlist
	 */
	private void loadTrack(int trackIndex) {
		// Does nothing when playlist is null or the index has no item, so an invalid index such as
		// -1 leaves the page and trackIndex unchanged.
		if (playlist == null) {
			return;
		}
		   
		AudioItem track = playlist.getItem(trackIndex);
		if (track != null) {
	    	this.trackIndex = trackIndex;
			
			String trackTitle = track.title;
			String trackDescription = track.description;
			
			String trackArtist = "";
			String trackDate = "";
			// A parseable date is shown as an abbreviated relative span measured to the minute
			// against now. An unparseable date string is shown as it stands.
			if (track.date != null && track.date.length() > 0) {
		    	Date date = DateParser.parse(track.date);
		    	Date currentDate = new Date();
		    	if (date != null) {
		    		trackDate = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
		    	}
		    	else {
		    		trackDate = track.date;
		    	}
			}
			
	        // update controls
			TextView trackTitleText = (TextView) findViewById(R.id.title_text);
			if (trackTitleText != null) {
				trackTitleText.setText(trackTitle);
			}
			
			TextView trackNumberText = (TextView) findViewById(R.id.track_text);
			if (this.trackIndex != -1 && playlist != null) {
				// The display number is 1-based; for example, trackIndex 0 in a 12-item playlist
				// formats x_of_y with 1 and 12.
				String trackNumber = getString(R.string.x_of_y, this.trackIndex+1, playlist.size());
				if (trackNumberText != null) {
					trackNumberText.setText(trackNumber);
					trackNumberText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (trackNumberText != null) {
					trackNumberText.setVisibility(View.GONE);
				}
			}
			
			TextView trackDateText = (TextView) findViewById(R.id.date_text);
			if (trackDate != null && trackDate.length() > 0) {
				if (trackDateText != null) {
					trackDateText.setText(trackDate);
					trackDateText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (trackDateText != null) {
					trackDateText.setVisibility(View.GONE);
				}
			}
	        
			TextView trackDescriptionText = (TextView) findViewById(R.id.description_text);
			if (trackDescriptionText != null) {
				// A null description shows the no_description string, while an empty one is shown
				// as it is.
				if (trackDescription != null) {
					trackDescriptionText.setText(trackDescription);
				}
				else {
					trackDescriptionText.setText(getString(R.string.no_description));
				}
			}
			
			View authorHeading = findViewById(R.id.artist_heading);
			View authorLine = findViewById(R.id.artist_line);
			trackArtist = "";
			TextView trackArtistText = (TextView) findViewById(R.id.artist_text);
			if (trackArtist.length() > 0) {
				if (authorHeading != null) {
					authorHeading.setVisibility(View.VISIBLE);
				}
				if (authorLine != null) {
					authorLine.setVisibility(View.VISIBLE);
				}
				if (trackArtistText != null) {
					trackArtistText.setText(trackArtist);
					trackArtistText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (authorHeading != null) {
					authorHeading.setVisibility(View.GONE);
				}
				if (authorLine != null) {
					authorLine.setVisibility(View.GONE);
				}
				if (trackArtistText != null) {
					trackArtistText.setVisibility(View.GONE);
				}
			}
			
			// The status line is taken from the cache first, and restoreSavedPosition then puts
			// the bar at the stored progress for this uri.
			updateStatusFor(track.uri);
			// make sure not to reset ongoing downloads
			if (getCacheStatus(track.uri) != CacheItem.CacheState.DOWNLOADING) {
				hideDownloadProgress();
			}
			restoreSavedPosition(track.uri);
			
            // track.duration is in seconds while the bar works in milliseconds; for example, 1800
            // s gives the text from formatSeconds(1800) and a bar max of 1,800,000. A duration of
            // 0 or less leaves both as they were.
            if (track.duration > 0) {
            	String total = TimeFormatter.formatSeconds(track.duration);
				setTotalTime(total);
			
				SeekBar seekBar = getSeekBar();
				if (seekBar != null) {
					seekBar.setMax(track.duration*1000);
				}
            }
            
			// Menu visibility and play/pause state are refreshed last, after trackIndex and the
			// views point at the new episode.
			updateGoToTrackItem();
			updateDownloadMenuItems();
			syncWithService();
			
			getActivityTitleForAnalytics();
			
	        String themeTrackingTitle = "Podcast ("+AppBranding.getActivityName(this, themeIndex)+")";
		}
	}
	
	private void updateGoToTrackItem() {
		// Shows the item when the service holds this playlist and its current track is not the
		// shown one. The menu is invalidated only when visibility actually changes, which avoids
		// rebuilding it on every call.
		if (gotoCurrentTrackItem != null) {			
			boolean currentShowGotoItem = gotoCurrentTrackItem.isVisible(); 
			
			// check if we need to show goto track item
			boolean showGotoItem = false;
			if (audioService != null) {
				if (trackIndex != -1 && isPlaylistActive()) {
					showGotoItem = !isCurrentTrack();
				}
			}
			
			if (currentShowGotoItem != showGotoItem) {
				gotoCurrentTrackItem.setVisible(showGotoItem);

				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu to the cached items, and
	 * invalidates the menu only if at least one item changed.
	 */
	private void updateDownloadMenuItems() {
		boolean updated = false;
		
		// download menu items
		if (cacheService != null && playlist != null) {
			final String uri = getCurrentUri();
			
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isRemote = currentItem != null && currentItem.isRemote();
			boolean isCached = isRemote && cacheService.hasEntry(uri);
			boolean show = isRemote && !isCached;
			if (downloadMenuItem != null) {
				boolean currentVisible = downloadMenuItem.isVisible();
				boolean visible = show && canDownload(uri);
				if (currentVisible != visible) {
					downloadMenuItem.setVisible(visible);
					updated = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				boolean currentVisible = cancelDownloadMenuItem.isVisible();
				boolean visible = show && isQueuedOrDownloading(uri);
				if (currentVisible != visible) {
					cancelDownloadMenuItem.setVisible(visible);
					updated = true;
				}
			}
			if (deleteMenuItem != null) {
				boolean currentVisible = deleteMenuItem.isVisible();
				boolean visible = isCached;
				if (currentVisible != visible) {
					deleteMenuItem.setVisible(visible);
					updated = true;
				}
			}
		}
		else {
			if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				updated = true;
			}
			if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				updated = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				updated = true;
			}
		}

		if (updated) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Returns the cache status of the uri, or the fallback if the cache has none
	 */
	private CacheItem.CacheState resolveCacheStatus(final String uri, final CacheItem.CacheState fallback) {
		CacheItem.CacheState status;
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
		}
		else {
			status = CacheItem.CacheState.NONE;
		}
		
		if (status != CacheItem.CacheState.NONE) {
			return status;
		}
		
		return fallback;
	}
	   
	/**
	 * Gets the current audio state from the service
	 *	and updates the player controls
	 */
	private void syncWithService() {
		// check if there is an active playlist
		if (audioService != null) {
		    // check if we are playing or paused
			boolean isJustPlaying = audioService.isPlaying() && isCurrentTrackActive();
			updatePlayPauseButtons(isJustPlaying);
			
			AudioService.PlaybackState state = isCurrentTrackActive() ? audioService.getState() : null;
			if (state == AudioService.PlaybackState.Playing) {
				refreshPlaybackUi();

				stopBlink();
				
				CacheItem.CacheState status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING);
				showCacheStatus(status);

				return;
			}
			if (state == AudioService.PlaybackState.Paused) {
				startBlink();
				
				showCacheStatus(CacheItem.CacheState.PAUSED);
				
				return;
			}
			if (state == AudioService.PlaybackState.Stopped) {
				// A stopped player resets the bar to 0:00 and stops blinking. The status then
				// falls back to STOPPED, which clears the line unless the cache has a state.
				resetSeekBar();
				
				stopBlink();
				
				CacheItem.CacheState status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED);
				showCacheStatus(status);

				return;
			}
			if (state == AudioService.PlaybackState.Preparing) {
				stopBlink();
				
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					// The buffering message is shown only for a remote episode that has no cache
					// entry, since a cached file does not buffer over the network.
					if (currentItem != null && currentItem.isRemote() && (cacheService == null || !cacheService.hasEntry(currentItem.uri))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}
    
	private void updateStatusFor(final String uri) {
		if (cacheService != null) {
			CacheItem.CacheState state = cacheService.getStatus(uri);
			showCacheStatus(state);
		}
	}
	
	private void restoreSavedPosition(final String uri) {
		// Only a positive stored progress moves the bar, so 0 or a missing entry leaves it where
		// it was.
		if (cacheService != null) {
	    	int savedProgress = cacheService.getProgress(uri);
			if (savedProgress > 0) {
				SeekBar seekBar = getSeekBar();
				if (seekBar != null) {
					seekBar.setProgress(savedProgress);
					
					setCurrentTime(TimeFormatter.formatMillis(savedProgress));
				}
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
		// The time text is reset even when no seek bar exists.
		setCurrentTime("0:00");
	}	
	
	
	private void refreshPlaybackUi() {
		// seekbar init
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {		
			boolean isActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			isActive &= audioService.currentTrackIndex == trackIndex;
			if (audioService.isPrepared() && isActive) { 
				seekBar.setMax(audioService.getDuration());
					
				int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
				else {
					seekBar.setProgress(0);
					
					setCurrentTime("0:00");
				}
				
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// While playing, progressUpdater keeps the bar moving in one-second steps.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				AudioItem currentItem = null;
				if (playlist != null) {
					currentItem = playlist.getItem(trackIndex);
				}
				if (cacheService != null && currentItem != null) {
			    	int progress = cacheService.getProgress(currentItem.uri);
				
					if (progress > 0) {
						seekBar.setProgress(progress);
						
						setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					else {
						seekBar.setProgress(0);
					
						setCurrentTime("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			
			// init listener
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags count, because programmatic setProgress calls also trigger
					// this callback. The position is stored in the cache even when the service is
					// on another track, so a later play starts from it.
					if (fromUser) {
						if (audioService != null) {
							// only allow seeking if current playlist is active
							boolean active = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							active &= audioService.currentTrackIndex == trackIndex;
		
							if (active) {
								audioService.seekTo(progress);
							}
							
							// make sure to update time view even if playlist is not active
							setCurrentTime(TimeFormatter.formatMillis(progress));
							
							if (cacheService != null) {
								cacheService.setProgress(getCurrentUri(), progress);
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
			
			// The buttons show pause only when the service is playing and is on the shown track.
			boolean isPlaying = audioService.isPlaying() && isActive;
			updatePlayPauseButtons(isPlaying);
		}
	}
	
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Exactly one of play and pause is visible. A click anywhere in the buttons area runs the
		// listener that matches the shown button.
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
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
				
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Updates the total time view
	 * @param total formatted total time
	 */
	private void setTotalTime(final String total) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(total);
		}
	}
	
	/**
	 * Updates the current time view
	 * @param current formatted current time
	 */
	private void setCurrentTime(final String current) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(current);
		}
	}

	/**
	 * Starts the service and binds to it if not bound yet
	 */
	private void startAndBindService(Intent intent) {
		// startService keeps the audio service alive after the activity unbinds. If it is not
		// bound yet, the service is also bound with the same intent, and audioConnection refreshes
		// the UI once connected.
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		
		// When already bound, the UI is refreshed right away because no connection callback will
		// follow.
		refreshPlaybackUi();
	}

	/**
	 * Created once and reused, so updatePlayPauseButtons can swap them on the buttons view without
	 * allocating.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

    final class PlayClickListener implements View.OnClickListener {
		@Override 
		public void onClick(View v){
			// Plays with the preference-based player type, the same as MENU_PLAY.
			startPlayback(playMode);
			
			getActivityTitleForAnalytics();
		}
	}
	
	private TextView currentTimeText;
    private TextView totalTimeText;
    
    final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v){
			pausePlayback();
		}
	}

	/**
	 * Handler used to restore the status text after a file was deleted
	 */
	private final Handler handler = new Handler();

	/**
	 * Runs one second after a post. It updates the bar only while the service is on the shown
	 * track, and reposts itself only while playing, so a pause or stop ends the loop until
	 * refreshPlaybackUi posts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
		    // The loop ends if the bar is gone (for example after onStop) or the service is
		    // neither playing nor paused.
		    if (seekBar == null || audioService == null || !(audioService.isPlaying() || audioService.isPaused())) {
		    	return;
		    }
		
	        boolean active = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	        active &= audioService.currentTrackIndex == trackIndex;
	        if (active) {
	            int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
				else {
					seekBar.setProgress(0);
					
					setCurrentTime("0:00");
				}
	        }

		    if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};
	
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
	    public void onServiceConnected(ComponentName name, IBinder binder) {
			// A null service from the binder leaves audioServiceBound false, and onStop unbinds
			// it through audioServiceBinding.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			if (audioService == null) {
				return;
			}

			// Bound is set only once a reference exists; the UI is refreshed before the playlist
			// is reconciled.
			audioServiceBound = true;

			// Make sure to update UI even if there is no current playlist
			refreshPlaybackUi();

			// check if we can load a different playlist from service
			if (playlist != null) {
				// An empty service takes this playlist. When the service holds the same playlist,
				// its object is adopted because it carries the live current index. A different
				// playlist replaces the service's only when that playlist is not preparing,
				// playing or paused, so running audio is never replaced.
				Playlist svcPlaylist = audioService.getPlaylist();
				if (svcPlaylist == null || svcPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(svcPlaylist)) {
					playlist = svcPlaylist;
				}
				else {
					if (svcPlaylist.playbackState != AudioService.PlaybackState.Preparing && svcPlaylist.playbackState != AudioService.PlaybackState.Playing && svcPlaylist.playbackState != AudioService.PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				
				// The go-to and download items depend on the playlist just reconciled, so the menu
				// is rebuilt.
				supportInvalidateOptionsMenu();
				
				// check if we can sync with active media
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					// check if current media corresponds to current playlist media
					AudioItem serviceItem = playlist.getCurrentItem();
					// Blinking starts only when the playlist's current item matches what the
					// service actually holds, which confirms the paused audio is this episode.
					if (serviceItem != null && serviceItem.isSameAs(audioService.getCurrentItem())) {
						startBlink();
					}
				}
			}
			// if not: load new playlist and active media if available
			else {
				// With no playlist of its own, the page adopts the service's playlist only for
				// player type 2. The playlist's stored activity class name or name fragment must
				// also match this class, and then its current track is loaded.
				Playlist svcPlaylist = audioService.getPlaylist();
				if (svcPlaylist != null && svcPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					// update playlist if this view was launched via notification -> we know the class names
					String playlistClsName = getClass().getName();
					if (playlistClsName.equals(svcPlaylist.activityClassName) || playlistClsName.contains(svcPlaylist.classNameFragment)) {
						playlist = svcPlaylist;
			    		loadTrack(playlist.getCurrentIndex());
					}
				}
			}
	    }
	    
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	    	// Clears both fields so that later isPlaylistActive checks return false.
	    	audioServiceBound = false;
	    	audioService = null;
	    }
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			// Bound is set even when the reference is null, so onStop still unbinds this
			// connection.
			cacheServiceBound = true;
			if (cacheService == null) {
				return;
			}

			// The shared cache file is selected first and this podcast's file is merged into it.
			// The LOADED broadcast for either name then refreshes the download items.
			cacheService.switchToFile("audio_cache.dat");
			cacheService.loadAndMerge("Podcast_1580910096_1371054b1a_cache.dat");
			
			if (playlist != null) {
				// The shown episode's status and stored position are applied once the cache is
				// available, because loadTrack may have run before the bind completed.
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					updateStatusFor(currentItem.uri);
					
					// keep the live position while this track is the active one
					boolean active = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
					if (!active) {
						restoreSavedPosition(currentItem.uri);
					}
				}
				
				updateDownloadMenuItems();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			cacheService = null;
		}
	};
	
	/**
	 * Blinks the current time view while playback is paused
	 */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Each tick applies blinkVisible and then flips it, so the time text alternates
			// between visible and invisible; it does nothing until currentTimeText has been looked
			// up.
			if (currentTimeText != null) {
				if (blinkVisible) {
					currentTimeText.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeText.setVisibility(View.INVISIBLE);
				}
				
				blinkVisible = !blinkVisible;
			}
		}
    });
    
	private boolean blinkVisible;
		
	/**
	 * Called when playback pauses, so the current time blinks until stopBlink.
	 */
	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}
	
	/**
	 * Besides stopping the timer, this forces the time text visible so that a blink never leaves
	 * it hidden.
	 */
	private void stopBlink() {
		if (blinkTimer == null || currentTimeText == null) {
			return;
		}
		
		blinkTimer.stop();
		
		currentTimeText.setVisibility(View.VISIBLE);
	}


	
	/**
	 * Each cache event is applied only when its uri matches the shown episode. The exception is
	 * LOADED, which is matched by cache file name.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the two cache files this page uses trigger a refresh, so loads for other
			// podcasts are ignored.
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1580910096_1371054b1a_cache.dat"))) {
					updateDownloadMenuItems();
				}
				
				return;
			}

			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					updateDownloadMenuItems();
				}
				
				return;
			}
			
			// ALREADY_IN_CACHE is treated like a finished download: the progress bar hides and the
			// status shows DOWNLOADED.
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					hideDownloadProgress();
					updateDownloadMenuItems();
					
					showCacheStatus(CacheItem.CacheState.DOWNLOADED);
					
					if (cacheService != null && playlist != null) {
				    	// -1 marks the case where the service is not on the shown track. Then only
				    	// the status is stored and the saved position is left alone.
				    	int savedProgress = -1;
				    	if (isCurrentTrackActive()) {
				    		savedProgress = audioService.getPosition();
				    	}
				    	if (savedProgress != -1) {
				    		cacheService.setProgressAndStatus(fromUri, savedProgress, CacheItem.CacheState.DOWNLOADED);
				    	}
				    	else {
				    		cacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);				
				    	}
					}
				}
				
				return;
			}
			
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					// The deleted message stays for 4500 ms. After that the line shows the playing
					// or paused state, or otherwise the cache's current state.
					setStatusMessage(context.getString(R.string.status_deleted));
			
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										showCacheStatus(CacheItem.CacheState.PLAYING);
									}
									else if (audioService.isPaused()) {
										showCacheStatus(CacheItem.CacheState.PAUSED);
									}
									else if (cacheService != null) {
										showCacheStatus(cacheService.getStatus(getCurrentUri()));
									}
								}
								else {
									if (cacheService != null) {
										showCacheStatus(cacheService.getStatus(getCurrentUri()));
									}
								}
								 
								updateDownloadMenuItems();
							}
						}, 4500);
					}
					
					Toast.makeText(Podcast_1580910096_1371054b1a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
				
				return;
			}
			
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					showCacheStatus(CacheItem.CacheState.CANCELLED);
					updateDownloadMenuItems();
				}
				
				return;
			}

			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) { 
					String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else {
						showCacheStatus(CacheItem.CacheState.ERROR);
					}
					updateDownloadMenuItems();
				}
				
				return;
			}

			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentUri())) { 
					String statusString = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
					if (statusString != null) {
						// Enum.valueOf requires the extra to be the exact name of a CacheState
						// constant; any other string throws IllegalArgumentException.
						CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusString);

						showCacheStatus(status);
						
						updateDownloadMenuItems();
					}
				}
				
				return;
			}
		}
    }
    
    /**
     * Shows download progress and the end of a download for the shown episode; events for other
     * uris are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					long current = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
					// With a known total, the bar is scaled through toProgress and stays visible
					// while current is below total, hiding once they meet. With a total of 0 or
					// less, only a byte count without a total is shown.
					if (total > 0) {
						String message = TimeFormatter.formatProgress(context, current, total, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusMessage(message);
						
						int currentKb = TimeFormatter.toProgress(current);
						int totalKb = TimeFormatter.toProgress(total);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(totalKb);
							downloadProgress.setProgress(currentKb);
							int progressVisibility = currentKb < totalKb ? View.VISIBLE : View.GONE;
							downloadProgress.setVisibility(progressVisibility);
						}
					}
					else {
						String message = TimeFormatter.formatProgress(context, current, context.getString(R.string.downloading_x_bytesize));
						setStatusMessage(message);						
					}
					updateDownloadMenuItems();					
				}
				
				return;
			}

			if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					// A cancelled download hides the progress bar, while the status line keeps the
					// CANCELLED label.
					showCacheStatus(CacheItem.CacheState.CANCELLED);
					hideDownloadProgress();
					updateDownloadMenuItems();					
				}
				
				return;
			}

			if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) { 
					String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						// A service-supplied message is shown through the error_message format;
						// without one, the generic ERROR label is used.
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else {
						showCacheStatus(CacheItem.CacheState.ERROR);
					}

					hideDownloadProgress();
					updateDownloadMenuItems();					
				}
			}
		}
    }
    
	/**
	 * Turns audio service broadcasts into UI updates for the shown track. State changes and track
	 * changes can move the page, while position updates only move the bar.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
	    @Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
				
				AudioItem anyMedia = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
				// A state change belongs to this page only for player type 2, with the playlist's
				// current index on the shown track and the broadcast item the same as that current
				// item. Any other state change resets the bar, shows play and stops blinking.
				boolean isMatch = playerType == 2
						&& playlist != null && anyMedia != null
						&& playlist.getCurrentIndex() == trackIndex
						&& anyMedia.isSameAs(playlist.getCurrentItem());
				if (isMatch) {
					// state must be the exact name of an AudioService.PlaybackState constant; valueOf
					// throws IllegalArgumentException otherwise.
					AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(state);
	
					updatePlayPauseButtons(playerState == AudioService.PlaybackState.Playing);
	
					if (playerState == AudioService.PlaybackState.Playing) {
						refreshPlaybackUi();
						
						stopBlink();
	
						// As in syncWithService, a cached state such as DOWNLOADED takes
						// precedence over the plain PLAYING label.
						CacheItem.CacheState status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING);
						showCacheStatus(status);
					}
					else if (playerState == AudioService.PlaybackState.Paused) {
						startBlink();
		
						showCacheStatus(CacheItem.CacheState.PAUSED);
					} 
					else if (playerState == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						
						stopBlink();
						
						CacheItem.CacheState status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED);
						showCacheStatus(status);
					}
					else if (playerState == AudioService.PlaybackState.Preparing) {
						stopBlink();
						
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem != null && currentItem.isRemote() && (cacheService == null || !cacheService.hasEntry(currentItem.uri))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}	
					}
					
					AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(state);
					// The go-to item is re-checked only when playback starts, the moment the
					// service's current track is settled.
					if (newState == AudioService.PlaybackState.Playing) {
						updateGoToTrackItem();
					}
				}
				else {
					resetSeekBar();
					
					updatePlayPauseButtons(false);
					stopBlink();
				}
				
				return;
			}
			
			if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
	    		String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
	    		// The position is applied only for the shown uri. It moves the bar and is stored
	    		// as progress in milliseconds, so reopening the episode restores it.
	    		if (isCurrentUri(file)) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
					SeekBar seekBar = getSeekBar();
					if (seekBar != null) {
						seekBar.setProgress(seekPosition);
						
						setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					}
					
					if (cacheService != null) {
						cacheService.setProgress(file, seekPosition);
					}
	    		}
	    	
				return;
			}

			if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
				int currentMediaIndex = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
				// The page follows the service to its new track while it plays this playlist. A
				// repeat of the shown index is ignored so the page is not rebuilt.
				if (currentMediaIndex != trackIndex && isPlaylistActive()) {
		    		loadTrack(currentMediaIndex);
				}
				
				return;
			}
			
			// Service errors are not matched by uri: any error while bound marks the status line
			// as ERROR.
			if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action) && audioService != null) {
				showCacheStatus(CacheItem.CacheState.ERROR);
				
				return;
			}
		}
    }
}
