/*
 * Shows one podcast episode from the current playlist, with play and pause controls, a seek bar
 * with elapsed and total time, a cache status line and download, cancel and delete actions.
 * onStart binds to AudioService and AudioCacheService and registers three local broadcast
 * receivers, and onStop undoes all of it, so the service references are usable only between those
 * calls and may still be null right after onStart. loadTrack fills the views for trackIndex, while
 * the two service connections and the receivers keep play state, seek position, status text and
 * menu visibility in step with what the services report. Playback is requested through start
 * intents to AudioService; downloads go to the bound cache service when present, else through a
 * start intent.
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

import com.ixlerel.dev22839.app160638.AudioService.PlaybackState;
import com.ixlerel.dev22839.app160638.CacheItem.CacheState;

import java.util.Date;

public class Podcast_1580911187_47f40ac69f_Episode extends AndromoActivity {

	// Enables the download, cancel and delete options
	private static boolean downloadEnabled = true;

	/**
	 * Static, so one helper is shared by every instance of this screen; it is only consulted by
	 * isParentReachable.
	 */
	private static AndromoActivity.ActivityHelper parentHelper = new AndromoActivity.ActivityHelper();
	
	/**
	 * Stays -1 until onCreate resolves it through AppBranding; loadTrack uses it only to build a
	 * name string.
	 */
	int podcastId = -1;
    
    private LocalBroadcastManager broadcastManager;
    /**
     * May be replaced by the service's own instance when isSamePlaylist matches, so screen and
     * service then share one object whose current index follows the service's playback.
     */
    private Playlist playlist;
    /**
     * Index of the episode shown here, -1 until loadTrack accepts a position. It can differ from
     * playlist.getCurrentIndex(), which is the track that goto_current_track jumps to.
     */
    private int trackIndex = -1;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    
    private MenuItem goToCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean showShareItem = true; 
    private ProgressBar downloadProgress;
    
    /**
     * Set when bindService is requested; serviceBound is only set once the connection arrives.
     * onStop unbinds when either flag is set, so a bind still pending is released too.
     */
    private boolean audioBinding;
    private boolean serviceBound;
    private AudioService audioService;
    /**
     * Replaced from PodcastPreferences in every onStart; STREAM only applies before the first
     * onStart.
     */
    private PlayerType playMode = PlayerType.STREAM;

    
    private AudioCacheService cacheService;
    /**
     * cacheBinding and cacheBound follow the same request/connected pattern as audioBinding and
     * serviceBound.
     */
    private boolean cacheBinding;
    private boolean cacheBound;
    private AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Main-thread handler; it only schedules the delayed status refresh after a cached file is
     * deleted.
     */
    private final Handler handler = new Handler();
    
    private SeekBar seekBar;
    private TextView statusView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Fallback tint used until applyColors finds a theme colour or receives one from the toolbar
     * swatch.
     */
    private int accentColor = 0xdfffffff;
    private int toolbarColor;
    
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Attached to the play button and, while playback is not running, to buttonsView; it plays
     * with the mode read from the preferences.
     */
    final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			play(playMode);
            getActivityTitleForAnalytics();
		}
    };
    
    /**
     * Attached to the pause button and, while the shown track plays, to buttonsView.
     */
    final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
    };

    /**
     * On connect, reconciles this screen's playlist with the one the service holds, then syncs the
     * seek bar and blinking time. Without a playlist of its own, the screen adopts the service's
     * list only if it was made for this class.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

    	@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            
            // The binder holds a weak reference to the service
            ServiceBinder binder = (ServiceBinder) service;
            // The binder holds the service weakly; if it is already gone the method returns with
            // serviceBound still false, while audioBinding stays true so onStop will still unbind.
            audioService = (AudioService) binder.serviceRef.get();
            if (audioService == null) {
            	return;
            }
            
            serviceBound = true;
            
            // Runs before the playlist is reconciled, so it compares the service against the
            // playlist this screen held on entry.
            setupSeekBar();

            // Three cases when this screen has a playlist: the service has none and is given ours;
            // both hold the same list and ours is swapped for the service's instance; or the
            // service holds another list and gets ours only when it is not preparing, playing or
            // paused.
            if (playlist != null) {
            	Playlist lst = audioService.getPlaylist();
            	if (lst == null || lst.size() == 0) {
            		// The service has no playlist, we'll give it ours
            		audioService.setPlaylist(playlist);
            		audioService.playerType = 2;
            	} else {
            		// Adopting the service's instance makes getCurrentIndex and playbackState here
            		// reflect live playback rather than a stale copy.
            		if (playlist.isSamePlaylist(lst)) {
            			playlist = lst; 
            		} else if (!(lst.playbackState == PlaybackState.Preparing || lst.playbackState == PlaybackState.Playing || lst.playbackState == PlaybackState.Paused)) {
    					// Service holds another playlist and is idle, we update the service with our list
    					audioService.setPlaylist(playlist);
    					audioService.playerType = 2;
    				} 
            	}

            	// Forces onPrepareOptionsMenu to run again now that audioService is set, so
            	// goto_current_track and the download items are recomputed.
            	supportInvalidateOptionsMenu();
            	
            	if (audioService != null) {
            		// Blinking starts only when the service is paused on exactly the shown track;
            		// for example, shown index 3, playlist current index 3, service Paused and the
            		// same item, so the elapsed time flashes.
            		if (playlist.getCurrentIndex() == trackIndex) {
            			if (audioService.state == PlaybackState.Paused) {
            				AudioItem cur = playlist.getCurrentItem();
            				if (cur != null) {
								if (cur.isSameAs(audioService.getCurrentItem())) {
									startTicking();
								}
							}
            			}
            		}
            	}
            	
            } else {
            	// No playlist yet, take the service's playlist if it belongs to this screen
            	Playlist lst = audioService.getPlaylist();
            	// An empty or missing service list leaves playlist null, and the screen keeps
            	// showing nothing until onStart or onNewIntent supplies one.
            	if (lst != null && lst.size() > 0) {
                	// Only a list of player type 2 is adopted, and only if it was made for this
                	// class, matched by class name or by classNameFragment.
                	if (audioService.getPlayerType() == 2) {
                        // getClass().getName() is the runtime class name, which is then matched
                        // exactly against activityClassName or checked to contain
                        // classNameFragment.
                        final String activityClassName = Podcast_1580911187_47f40ac69f_Episode.this.getClass().getName(); 
                        if (activityClassName.equals(lst.activityClassName) || activityClassName.contains(lst.classNameFragment)) {                		
                    		playlist = lst;
                    		// Shows the track the service currently points at, since this screen
                    		// had no track of its own.
                    		loadTrack(playlist.getCurrentIndex());
                		}
                	}
				} 
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	// audioBinding is left as it is, so onStop still calls unbindService for this
        	// connection.
        	serviceBound = false;
        	audioService = null;
        }
    };
    
    private ServiceConnection cacheConnection = new ServiceConnection() {

    	@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a weak reference to the service
            ServiceBinder binder = (ServiceBinder) service;
            // cacheBound is set even when the weak reference is empty, so onStop will still
            // unbind.
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            if (cacheService != null) {
            	// Switches the service to one cache file and then merges the podcast's own file
            	// into it; onStart repeats the same pair when the service is already bound.
            	cacheService.switchToFile("audio_cache.dat");
    			cacheService.loadAndMerge("Podcast_1580911187_47f40ac69f_cache.dat");
            	if (playlist != null) {
        			AudioItem item = playlist.getItem(trackIndex);
                	if (item != null) {
                    	updateStatusFor(item.uri);
                    	
                    	// When the service is playing this very track, setupSeekBar has already
                    	// shown its live position, so the saved cache position must not overwrite
                    	// it.
                    	boolean sync = false;
                    	if (audioService != null) {
                    		if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    			if (audioService.currentTrackIndex == trackIndex) {
                    				// the service is on this track, its progress is used instead
                    				sync = true;
                    			}
                    		}
                    	}
                    	
                    	if (!sync) {
                    		restoreProgress(item.uri);
						}

                	}
            		// The menu items could not be evaluated before cacheService existed, so their
            		// visibility is refreshed here.
            		updateMenuItems();
				}
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
        	cacheBound = false;
        	cacheService = null;
        }
    };
    
	/**
	 * Flips on every blink tick; the time is shown on ticks where it was true before the flip and
	 * hidden on the others.
	 */
	private boolean titleVisible;
    
    /**
     * Each tick shows or hides currentTimeView and flips titleVisible, so consecutive ticks
     * alternate the elapsed time on and off while paused.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable(){
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (titleVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				
				titleVisible = !titleVisible;
			}
		}
    });

    /**
     * Polls the service once a second while it is playing and writes the position into the seek
     * bar and elapsed time. It stops re-posting itself once playback pauses or stops, or once
     * onStop has cleared seekBar or audioService.
     */
    private Runnable progressUpdater = new Runnable() {

    	public void run() {
            if (seekBar == null || audioService == null) {
                return;
            }

            // Only the shown track's position is written; if the service plays another track the
            // seek bar is left alone but polling continues while it plays.
            if (audioService.isPlaying() || audioService.isPaused()) {
                
            	boolean currentPlaying = false; 
            	if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
    				if (audioService.currentTrackIndex == trackIndex) {
    					currentPlaying = true;
    				}
    			}
                
                if (currentPlaying) {
	                int current = audioService.getPosition();
	                // A position of 0 or less is shown as 0:00; for 65000 ms the seek bar gets
	                // 65000 and the text comes from TimeFormatter.formatMillis.
	                if (current > 0) {
	                    seekBar.setProgress(current);
	                    setCurrentTime(TimeFormatter.formatMillis(current));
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

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared helper with the "material" key to decide whether the parent
		// screen can be navigated to.
		return parentHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The candidate parent class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1580911187_47f40ac69f_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The base class is created first, since it handles the content view and toolbar that the
		// lookups below depend on.
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1580911187_47f40ac69f_activity_title);
		
		// Setup media controls
		
		ViewStub stubControl = (ViewStub) findViewById(R.id.music_controls);
		// The controls live in a ViewStub that is inflated with episode_controls; View.NO_ID keeps
		// the id declared by that layout's root instead of replacing it with the stub's id.
		if (stubControl != null) {
			stubControl.setLayoutResource(R.layout.episode_controls);
			stubControl.setInflatedId(View.NO_ID);
			View inflated = stubControl.inflate();
			if (inflated == null) {
				stubControl.setVisibility(View.GONE);
			}
		}
		
		// register click listeners and context menus
		
		if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);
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
        
        // The activity id is resolved once per instance from the base podcast class name.
        if (podcastId == -1) {
			podcastId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580911187_47f40ac69f");
		}
				
		if (savedInstanceState != null) {
			// Only the index is restored here; onStart fetches the playlist and then calls
			// loadTrack with it.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
	        if (intent != null) {
	        	int extra = intent.getIntExtra("TRACK_INDEX", -1);
	            
	            // Retrieve the current playlist
	        	playlist = Podcast_1580911187_47f40ac69f_PlaylistManager.getCurrentPlaylist();
	            
	            loadTrack(extra);
	        }
		}
		
		AdManager.loadBanner(this, 
				(LinearLayout) findViewById(R.id.contentAdLayout));

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        // -1 asks applyColors to take the accent from the toolbar theme.
        applyColors(-1);
	}

	/**
	 * Tints the play and pause icons and the time, status, track and date texts with one accent
	 * colour. -1 means no colour was supplied, so the theme's toolbar colour is resolved instead;
	 * a theme id of 0 leaves the current accentColor unchanged.
	 */
	private void applyColors(int accentColor) {
		if (accentColor != -1) {
			this.accentColor = accentColor;
		} else {
			final int themeId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				this.accentColor = ThemeUtils.resolveColor(ThemeUtils.getThemeColor(this, themeId));
			}
		}
		
		ImageView view = (ImageView) findViewById(R.id.play);
		if (view != null) {
			// SRC_IN keeps the icon's shape and replaces its colour with the accent.
			view.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		
		view = (ImageView) findViewById(R.id.pause);
		if (view != null) {
			view.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView txtView = (TextView) findViewById(R.id.time_current);
		if (txtView != null) {
			txtView.setTextColor(this.accentColor);
		}
		
		txtView = (TextView) findViewById(R.id.status_text);
		if (txtView != null) {
			txtView.setTextColor(this.accentColor);
		}
		
		txtView = (TextView) findViewById(R.id.time_total);
		if (txtView != null) {
			txtView.setTextColor(this.accentColor);
		}
		
		txtView = (TextView) findViewById(R.id.track_text);
		if (txtView != null) {
			txtView.setTextColor(this.accentColor);
		}
		
		txtView = (TextView) findViewById(R.id.date_text);
		if (txtView != null) {
			txtView.setTextColor(this.accentColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int vibrant, int accentFromSwatch) {
		
		// -1 means the swatch gave no vibrant colour; then the control and header backgrounds keep
		// their layout colour and only the accent is applied.
		if (vibrant != -1) {
			toolbarColor = vibrant;
			
			LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
			if (ll != null) {
				ll.setBackgroundColor(toolbarColor);
			}
			
			ll = (LinearLayout) findViewById(R.id.episode_header);
			if (ll != null) {
				ll.setBackgroundColor(toolbarColor);
			}
		}
		
		applyColors(accentFromSwatch);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The playlist is a shared current list held by the playlist manager; it is fetched only
		// when this screen has none, so a list adopted from the service is kept.
		if (playlist == null) {
			playlist = Podcast_1580911187_47f40ac69f_PlaylistManager.getCurrentPlaylist();	
		}

		if (playlist != null) {
			// A track index restored from saved state wins over the TRACK_INDEX extra of the
			// launch intent; an extra of -1 leaves nothing loaded.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
	            Intent intent = getIntent();
	            if (intent != null) {
					int extra = intent.getIntExtra("TRACK_INDEX", -1);
					if (extra != -1) {
						loadTrack(extra);
					}
				}
			}
		}
		
		// get the play mode from the preferences
		playMode = PodcastPreferences.getPlayerType(this);

		
		// bind to the audio service
		if (!serviceBound && !audioBinding) {
			// The flag is set before bindService so a second onStart before the connection arrives
			// does not bind twice.
			audioBinding = true;
			Context ctx = getApplicationContext();
	        // Only binds here, and BIND_AUTO_CREATE creates the service if needed; the service is
	        // started as a started service only in startPlayback or by the menu actions.
	        Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, ctx, AudioService.class);
	        startIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
	        bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// bind to the audio cache service
		if (!cacheBound && !cacheBinding) {
			// The cache service is both started and bound, so it keeps running as a started
			// service after onStop unbinds it.
			cacheBinding = true;
			Context ctx = getApplicationContext();
	        Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, ctx, AudioCacheService.class);
	        startService(startIntent);
	        bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			// Already bound from an earlier start, so the connection callback will not run again;
			// the cache files are reloaded directly instead.
			if (cacheBound && cacheService != null) {
	        	cacheService.switchToFile("audio_cache.dat");
				cacheService.loadAndMerge("Podcast_1580911187_47f40ac69f_cache.dat");
			}
		}
		
		// register broadcast receiver for player messages
		if (audioReceiver == null) {
	        // Each receiver is registered only when its field is null; onStop unregisters it and
	        // nulls the field, so every start/stop pair registers exactly once.
	        IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
	        filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
	        filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
	        filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new AudioServiceReceiver();
	        if (audioReceiver != null) {
	        	broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		
		// register the broadcast receiver for download messages
		if (downloaderReceiver == null) {
	        // Messages from the file downloader carry the source uri in FROM_URI and are filtered
	        // against the shown track in FileDownloaderReceiver.
	        IntentFilter downloaderFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
	        downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
	        downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
	        downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
	        downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
	        if (downloaderReceiver != null) {
	        	broadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
			}
		}

		// register the broadcast receiver for cache messages
		if (cacheReceiver == null) {
	        // Cache service messages are handled by AudioCacheServiceReceiver, which ignores those
	        // for any uri other than the shown track's.
	        IntentFilter cacheMessages = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
	        cacheMessages.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
	        cacheMessages.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
	        cacheMessages.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
	        cacheMessages.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
	        cacheMessages.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
	        cacheMessages.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
	        cacheMessages.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
	        cacheMessages.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
	        if (cacheReceiver != null) {
	        	broadcastManager.registerReceiver(cacheReceiver, cacheMessages);
			}
		}
		
		// At this point audioService is usually still null, so this mostly just looks up the seek
		// bar; the full sync happens when the connection arrives.
		setupSeekBar();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
    public void onNewIntent(final Intent intent) {
        // The activity is re-used, so the playlist and track must be updated from the new intent
        if (intent != null) {
            // Replacing the stored intent makes later getIntent calls in onStart see the new
            // TRACK_INDEX extra.
            setIntent(intent);
            
            // A null current playlist keeps the one already shown, and an index of -1 keeps the
            // shown track.
            final Playlist lst = Podcast_1580911187_47f40ac69f_PlaylistManager.getCurrentPlaylist();
            if (lst != null) {
				playlist = lst;
			}
            
            final int extra = intent.getIntExtra("TRACK_INDEX", -1);
            if (extra != -1) {
                loadTrack(extra);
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
		
		// The cache is saved before unbinding, while cacheService is still set.
		AudioCacheService.requestSave(this, cacheService);
		
		// unbind from the audio services and un-register the broadcast receivers
		if (serviceBound || audioBinding) {
			// Unbinding also cancels a bind that has not connected yet; all flags and the
			// reference are cleared so the next onStart binds afresh.
			unbindService(audioConnection);
			serviceBound = false;
			audioBinding = false;
			audioService = null;
		}

		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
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
		
		// Dropping the seek bar stops progressUpdater at its next run; getSeekBar and setupSeekBar
		// look the views up again later.
		statusView = null;
		seekBar = null;

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blinking so its runnable no longer touches the views after the screen is gone.
		titleBlinker.stop();

	}
	
	@Override
	public void onBackPressed() {
		// finish is called before the base handling.
		finish();
		super.onBackPressed();
	}

	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadBanner(this, 
				(LinearLayout) findViewById(R.id.contentAdLayout));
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
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "Track" and read back in onCreate.
		outState.putInt("Track", trackIndex);
	}
	

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        // The items are kept so updateMenuItems and updateGotoItem can toggle them later; until
        // the menu exists they are null and those methods skip them.
        goToCurrentItem = menu.findItem(R.id.goto_current_track); 
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        // When sharing is enabled the share item is always shown in the toolbar with its icon;
        // otherwise it is removed from the menu.
        if (showShareItem) {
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

        // The extra true argument is passed to the base class's own menu setup.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	
    	// show goToCurrentItem only if the service plays our playlist and another track is shown
    	if (goToCurrentItem != null) {
    		// goto_current_track is shown only when both service and playlist exist, the service
    		// holds the same playlist, and its current index is neither -1 nor the shown track.
    		// For example, showing index 2 while the service plays index 5 shows the item, and
    		// choosing it loads index 5.
    		boolean visible = false;
    		int newTrack = -1;
    		
    		if (playlist != null && audioService != null) {
    			Playlist serviceList = audioService.getPlaylist();
    			if (playlist.isSamePlaylist(serviceList)) {
    				visible = true;
    			}
    			
    			newTrack = playlist.getCurrentIndex();
    		
    			if (newTrack == -1) {
    				visible = false;
    			} else if (newTrack == trackIndex) {
    				visible = false;
    			}
    		} else {
				visible = false;
			}
    		
			goToCurrentItem.setVisible(visible);
    	}
    	
		// The download items apply only to a remote item without a cache entry. Download
		// additionally needs a status other than queued, downloading, downloaded or playing;
		// cancel needs queued or downloading; delete needs any cache entry. Unlike
		// updateMenuItems, cancel is also shown here for QUEUED.
		if (downloadEnabled && cacheService != null && playlist != null) {
    		String uri = getCurrentFileUri();
    		boolean canDownload = false;
    		
    		AudioItem current = playlist.getItem(trackIndex);
    		if (current != null) {
				if (current.isRemote() && !cacheService.hasEntry(uri)) {
					canDownload = true;
				}
			}
    		
        	if (downloadItem != null) {
        		// setVisible is called only when the wanted visibility differs from the current
        		// one.
        		final boolean visible = downloadItem.isVisible(); 
        		final boolean show = canDownload && canDownload(uri);
        		if (visible != show) {
        			downloadItem.setVisible(show);
        		}
            }
        	if (cancelDownloadItem != null) {
        		final boolean visible = cancelDownloadItem.isVisible(); 
        		final boolean show = canDownload && isQueuedOrDownloading(uri);
        		if (visible != show) {
        			cancelDownloadItem.setVisible(show);
        		}
            }
    		if (deleteItem != null) {
        		final boolean visible = deleteItem.isVisible(); 
        		final boolean show = current != null && cacheService.hasEntry(uri);
        		if (visible != show) {
        			deleteItem.setVisible(show);
        		}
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
    
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        
        switch (item.getItemId()) {
    	case R.id.goto_current_track:
        	if (playlist != null) {
        		// -1 means the playlist has no current track, which is reported with a toast
        		// instead of loading anything.
        		int newTrack = playlist.getCurrentIndex();
        		if (newTrack != -1) {
        			loadTrack(newTrack);
        		} else {
        			Toast.makeText(Podcast_1580911187_47f40ac69f_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		}
			} else {
				Toast.makeText(Podcast_1580911187_47f40ac69f_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
            return true;

    	case R.id.download:
			// When unbound, the same request goes to the cache service as a DOWNLOAD start intent
			// with AUTOPLAY false.
			if (cacheService != null) {
    			cacheService.downloadFile(getCurrentFileUri(), false);
			} else {
    			Context ctx = getApplicationContext();
	    		Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, ctx, AudioCacheService.class);
	            i.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
	            i.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
	            startService(i);
			}
			return true;
    	case R.id.cancel_download:
    		if (cacheService != null) {
    			cacheService.cancelDownload(getCurrentFileUri());
			}
    		return true;

    	case R.id.delete:
    		if (cacheService != null) {
    			cacheService.deleteCachedFile(getCurrentFileUri());
			} else {
				Context ctx = getApplicationContext();
	    		Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, ctx, AudioCacheService.class);
	            i.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
	            startService(i);
			}
    		return true;

    	case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
			
        case R.id.rewind:
        	// Acts only while the service holds this playlist. The saved progress of the
        	// playlist's current item is reset, and the shown seek bar is reset only when that
        	// item is the shown track.
        	if (isServiceActive()) {
	    		audioService.seekTo(0);
	    		
	    		if (cacheService != null && playlist != null) {
	    			AudioItem cur = playlist.getCurrentItem();
	    			if (cur != null) {
						cacheService.setProgress(cur.uri, 0);
					}
				}
	    		
	    		if (getSeekBar() != null && isCurrentPlaying()) {
	    			seekBar.setProgress(0);
	    			setCurrentTime("0:00");
	    		}
        	}
            return true;
        case R.id.stop:
        	// Stopping goes through a STOP start intent even when bound.
        	if (isServiceActive()) {
	        	Context ctx = getApplicationContext();
	    		Intent i = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, ctx, AudioService.class);
	            startService(i);
        	}
    		return true;
        case R.id.share:
        	// Builds "title (album, artist, date) uri", leaving out empty parts. For title T,
        	// album A, no artist and a parseable date D the text is "T (A, D) " followed by the
        	// uri; with all three empty it is "T " plus the uri. Without a playlist the activity
        	// title is used, and an out-of-range track gives an empty text.
        	String text = "";

        	text = getTitle().toString();
        	
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					text = audioItem.title;
					
					String itemInfo = "";
					itemInfo = audioItem.album;
					
					String itemArtist = "";
					itemArtist = audioItem.artist;
							
					String itemDate = "";
					itemDate = audioItem.date;

					boolean info = itemInfo != null && itemInfo.length() > 0;
					boolean author = itemArtist != null && itemArtist.length() > 0;
					boolean date = itemDate != null && itemDate.length() > 0;
					
					if (info || author || date) {
						text += " (";
						
						if (info) {
							text += itemInfo;

							if (author) {
								text += ", " + itemArtist;
							}

							if (date) {
								// An unparseable date is left out, but the brackets are still
								// added; with only an unparseable date the text becomes "T () "
								// plus the uri.
								Date d = DateParser.parse(itemDate);
								if (d != null) {
									text += ", " + DateUtils.formatDateTime(this, d.getTime(), 
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else {
							if (author) {
								text += itemArtist;
								
								if (date) {
									Date d = DateParser.parse(itemDate);
									if (d != null) {
										text += ", " + DateUtils.formatDateTime(this, d.getTime(), 
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (date) {
								Date d = DateParser.parse(itemDate);
								if (d != null) {
									text += DateUtils.formatDateTime(this, d.getTime(), 
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
							
						text += ")";
					}
					
					text += " ";
					text += audioItem.uri;
				} else {
					text = "";
				}
			}
        	
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// The built text is placed into the listening_to string resource and offered to any
			// app that handles plain-text ACTION_SEND.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
			startActivity(sendIntent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Adds the entry only if the menu has no item with that id yet, so building the same menu
     * twice does not list an action twice.
     */
    private static void addMenuItem(ContextMenu contextMenu, int id, int resource) {
    	MenuItem item = contextMenu.findItem(id);
    	if (item == null) {
    		contextMenu.add(0, id, 0, resource);
		}
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
			return;
		}
        
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        
        // Entries are added only when the cache service and a playlist exist. Ids 11 to 19 stand
        // for download and play, download, cancel, stream, play, pause, stop, rewind and delete,
        // and onContextItemSelected handles them by the same numbers.
        if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
        	// A remote item without a cache entry gets download and streaming choices; any other
        	// item gets plain play choices in the branches below.
        	if (item != null && item.isRemote() && !cacheService.hasEntry(getCurrentFileUri())) {
				
	    		if (downloadEnabled) {
	    			boolean canDownload = canDownload(getCurrentFileUri());
		    		if (canDownload) {
		    			addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
    	        		addMenuItem(menu, 12, R.string.audio_context_menu_download);
		    		}
	    		}
	    		if (isQueuedOrDownloading(getCurrentFileUri())) {
	    			addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	    		}

        		String uri = getCurrentFileUri();
        		boolean canStream = false;
        		if (cacheService != null) { 
            		CacheState cs = cacheService.getStatus(uri);
            		// Streaming is offered only when the item is not already streaming,
            		// downloading, downloaded, playing or paused.
            		canStream = cs != CacheState.STREAMING && cs != CacheState.DOWNLOADING && cs != CacheState.DOWNLOADED && cs != CacheState.PLAYING && cs != CacheState.PAUSED;
        		}
        		if (canStream) {
	    			addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
        		
        		// Pause is offered only while the service plays the shown track; stop also covers
        		// the paused case.
        		if (isCurrentPlaying() && audioService.isPlaying()) {
            		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
        		}
    			if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
            		addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}

			} else if (audioService != null) {
				// Play is offered unless the shown track is the one the service is actively
				// playing.
				if (!isCurrentPlaying() || !audioService.isPlaying()) {
            		addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				
				if (isCurrentPlaying() && audioService.isPlaying()) {
            		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            	}
    			if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
            		addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				if (!isCurrentPlaying() || !audioService.isPlaying()) {
            		addMenuItem(menu, 15, R.string.audio_context_menu_play);
            	}
			}
        	
			// Rewind appears only once the seek bar has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0) {
           		addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
        	
        	if (cacheService.hasEntry(getCurrentFileUri())) {
        		addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
        }  
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {

    	switch (item.getItemId()) {
        case 11:
        	
        	// download file and play
        	
        	if (playlist != null) {
        		AudioItem audioItem = playlist.getItem(trackIndex);
        		if (audioItem != null) {
					
		    		// A fresh request code per PendingIntent keeps separate play requests from
		    		// replacing one another, since PendingIntents that differ only in extras are
		    		// treated as the same.
		    		final int rc = RequestCodes.next();
		        	PendingIntent p = Podcast_1580911187_47f40ac69f.createPlayPendingIntent(this, 
		        			playlist, trackIndex, audioItem.title, rc);
		        	
		        	if (cacheService != null) {
		        		// The download is queued and started, and the PendingIntent is handed over
		        		// so playback of this track can be triggered once it finishes; the unbound
		        		// path sends the same data as AUTOPLAY extras.
		        		cacheService.enqueueDownload(getCurrentFileUri(), false, true /* start */, p);
					} else {
						Context ctx = getApplicationContext();
			    		Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, ctx, AudioCacheService.class);
			            i.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
			            i.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
			            i.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", p);
			            startService(i);
					}
		        	
		        	getActivityTitleForAnalytics();
        		}
        	}
            
        	break;
        case 12:
        	
        	// download file
        	
        	if (cacheService != null) {
    			cacheService.downloadFile(getCurrentFileUri(), false);
			} else {
    			Context ctx = getApplicationContext();
	    		Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, ctx, AudioCacheService.class);
	            i.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
	            i.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
	            startService(i);
			}
    		
        	break;
        case 13:
        	
        	// cancel pending download
        	
    		if (cacheService != null) {
    			cacheService.cancelDownload(getCurrentFileUri());
			}
    		
        	break;
        // Streams the track whatever the preferred play mode is.
        case 14:

        	// stream element
        	
        	play(PlayerType.STREAM);
        	getActivityTitleForAnalytics();
        	
        	break;
        case 15:

        	// play element

        	play(playMode);
        	getActivityTitleForAnalytics();
        	
        	break;
        // pausePlayback repeats the same check, so an entry left over from a stale menu does
        // nothing.
        case 16:

        	// pause playback
        	
        	if (isCurrentPlaying()) {
				pausePlayback();
			}
        
        	break;
        case 17:

        	// stop playback
        	
        	if (isServiceActive()) {
            	Context ctx = getApplicationContext();
        		Intent i = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, ctx, AudioService.class);
                startService(i);
            }
        	
        	break;
        case 18: 
        	
        	// rewind track
        	
        	if (isServiceActive()) {
        		// Same steps as the rewind option: seek to 0, reset the saved progress of the
        		// playlist's current item, then reset the shown seek bar only when the shown track
        		// is playing.
        		audioService.seekTo(0);
        		
        		if (cacheService != null && playlist != null) {
        			AudioItem current = playlist.getCurrentItem();
        			if (current != null) {
    					cacheService.setProgress(current.uri, 0);
    				}
    			}
        		
        		if (getSeekBar() != null && isCurrentPlaying()) {
        			seekBar.setProgress(0);
        			setCurrentTime("0:00");
        		}
        	}

        	break;
        case 19:
        	
        	// delete downloaded file
        	
        	if (cacheService != null) {
    			cacheService.deleteCachedFile(getCurrentFileUri());
			} else {
				Context ctx = getApplicationContext();
	    		Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, ctx, AudioCacheService.class);
	            i.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
	            startService(i);
			}
    		
        	break;
        default:
            return super.onContextItemSelected(item);
        }
    	
    	return true;
    }
    
    /**
     * Looks the seek bar up again after onStop has cleared the field; it returns null if the
     * layout has none.
     */
    private SeekBar getSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
		return seekBar;
	}
    
    /**
     * True when the service holds this playlist, whichever track it is on.
     */
    private boolean isServiceActive() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Compares with the playlist's current index, not with the service's track index.
     */
    private boolean isCurrentTrack() {
    	return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }
    
    /**
     * True when the service holds this playlist and its track index is the shown one; the service
     * may be playing, paused, preparing or stopped.
     */
    private boolean isCurrentPlaying() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
    }
    
    /**
     * Without a bound cache service nothing counts as downloadable. Any status other than queued,
     * downloading, downloaded or playing, including NONE, allows a download.
     */
    private boolean canDownload(String uri) {
    	if (cacheService == null) {
        	return false;
        }
		
    	CacheState cs = cacheService.getStatus(uri);
    	return cs != CacheState.QUEUED && cs != CacheState.DOWNLOADING && cs != CacheState.DOWNLOADED && cs != CacheState.PLAYING;
    }
    
    /**
     * Unlike isQueuedOrDownloading, a queued item does not count here; updateMenuItems uses it for
     * the cancel item.
     */
    private boolean isDownloading(String uri) {
    	if (cacheService == null) {
        	return false;
        }
		
    	CacheState cs = cacheService.getStatus(uri);
    	return cs == CacheState.DOWNLOADING;
    }

    private boolean isQueuedOrDownloading(String uri) {
    	if (cacheService == null) {
        	return false;
        }
		
    	CacheState cs = cacheService.getStatus(uri);
    	return cs == CacheState.QUEUED || cs == CacheState.DOWNLOADING;
    }

    /**
     * Only pauses when the service is on the shown track; the cache status is set to PAUSED before
     * the PAUSE intent is sent.
     */
    private void pausePlayback() {
    	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex) {
    		
    		if (cacheService != null) {
    			cacheService.setStatus(getCurrentFileUri(), CacheState.PAUSED);
    		}
    		
    		Context ctx = getApplicationContext();
    		Intent i = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, ctx, AudioService.class);
            startService(i);
		}
    }

    /**
     * Returns the shown position in milliseconds, or 0 without a seek bar; play passes it as
     * SEEK_TO so playback starts where the bar stands.
     */
    private int getSeekProgress() {
    	SeekBar sb = getSeekBar();
    	if (sb != null) {
        	return sb.getProgress();
		} else {
			return 0;
		}
    }
    
    /**
     * Plays the current item from the cache, as a stream or by downloading it first,
     * depending on the cache state and the given play mode.
     */
    private void play(PlayerType playerType) {
    	// Nothing happens without a playlist or when trackIndex is out of range.
    	if (playlist != null && playlist.isValidIndex(trackIndex)) {
    		
    		// Hand our playlist to the service
    		if (audioService != null) {
    			// The playlist goes to the service before the PLAY intent, so its TRACK_INDEX
    			// refers to this list.
    			audioService.setPlaylist(playlist);
    			audioService.playerType = 2;
    			audioService.setCachingEnabled(true);
			}
    		    		
    		AudioItem item = playlist.getItem(trackIndex);
    		if (item != null) {
    			// Local files and resources play directly. For example, with the seek bar at 90000
    			// the intent carries SEEK_TO 90000 and the cache stores 90000 for the uri.
    			if (item.isLocalFile() || item.isResource()) {
    				Context ctx = getApplicationContext();
            		Intent i = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, ctx, AudioService.class);
                    i.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
    				i.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
    				
    				int seek = getSeekProgress();
    				i.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seek);
    				if (cacheService != null) {
    					cacheService.setProgress(item.uri, seek);
    				}
    				
    				setStatus(CacheState.PLAYING);
    				startPlayback(i);
    			} else if (!item.isLiveStream() && item.isRemote()) {
					// Remote items need the cache service: a cached copy is played, otherwise the
					// STREAM mode streams it, and any other mode downloads it first.
					if (cacheService != null) {
						if (cacheService.hasEntry(item.uri)) {
							// Play from cache
							Context ctx = getApplicationContext();
							Intent i = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, ctx, AudioService.class);
							i.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
							i.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
							
							int seek = getSeekProgress();
							i.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seek);
							cacheService.setProgress(item.uri, seek);
							
							// The status label depends on whether the service is already on this
							// uri; a cached item the service is still streaming shows STREAMING.
							if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri)) {
								if (audioService.isStreaming()) {
									setStatus(CacheState.STREAMING);
								} else {
									setStatus(CacheState.PLAYING);
								}
							} else {
								setStatus(CacheState.PLAYING);
							}
							
							startPlayback(i);
						} else if (playerType == PlayerType.STREAM) {
							Context ctx = getApplicationContext();
							Intent i = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, ctx, AudioService.class);
							i.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
							i.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
							
							int seek = getSeekProgress();
							i.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seek);
							cacheService.setProgress(item.uri, seek);
							
							// Mirrors the cached case: the label is PLAYING only if the service
							// already plays this uri from the cache.
							if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri)) {
								if (audioService.isPlayingFromCache()) {
									setStatus(CacheState.PLAYING);
								} else {
									setStatus(CacheState.STREAMING);
								}
							} else {
								setStatus(CacheState.STREAMING);
							}
							
							startPlayback(i);
						} else {
							// The download path is taken only if the item can be downloaded and
							// its uri is not empty; otherwise nothing is started and no message is
							// shown.
							if (canDownload(item.uri)) {
								String uri = item.uri;
            					if (uri != null && uri.length() > 0) {
	            					// External storage is required for the download. The shown
	            					// position is stored first, then downloadFile is called with
	            					// true here where the plain download action passes false; a
	            					// false result is reported with a toast.
	            					if (NetworkState.isExternalStorageAvailable()) {
										// download and play afterwards
										cacheService.setProgress(item.uri, getSeekProgress());
										boolean result = cacheService.downloadFile(uri, true);
                						if (!result) {
                							Toast.makeText(Podcast_1580911187_47f40ac69f_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                						}
	            					} else {
										Toast.makeText(Podcast_1580911187_47f40ac69f_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
            					}
							}
						}
					} else {
						Toast.makeText(Podcast_1580911187_47f40ac69f_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
    		}
    	}
    }

    /**
     * Returns an empty string when there is no playlist or item; isCurrentUri and the receivers
     * reject empty uris, so they then never match.
     */
    private String getCurrentFileUri() {
    	if (playlist != null) {
    		AudioItem item = playlist.getItem(trackIndex);
    		if (item != null) {
    			return item.uri;
			}
    	}
    	return "";
    }
    
    /**
     * Null or empty never matches, even when getCurrentFileUri also returns an empty string.
     */
    private boolean isCurrentUri(String uri) {
    	return uri != null && uri.length() > 0 && uri.equals(getCurrentFileUri()); 
    }
    
    /**
     * STOPPED and READY clear the status line; every other state shows its label.
     */
    private void setStatus(final CacheState status) {
    	if (statusView == null) {
    		statusView = (TextView) findViewById(R.id.status_text);
    	}
        if (statusView != null) {
        	if (status == CacheState.STOPPED || status == CacheState.READY) {
        		statusView.setText("");
        	} else {
        		statusView.setText(status.getLabel(this));
        	}
        }
    }
    
    /**
     * Reports NONE while the cache service is not bound.
     */
    private CacheState getCacheStatus(String uri) {
    	if (cacheService != null) {
        	return cacheService.getStatus(uri);
    	}
    	return CacheState.NONE;
    }
    
    /**
     * Lets free text such as download progress or error messages replace the state label.
     */
    private void setStatusText(final String text) {
    	if (statusView == null) {
    		statusView = (TextView) findViewById(R.id.status_text);
    	}
        if (statusView != null) {
        	statusView.setText(text);
        }
    }
    
    /**
     * Looks up the progress bar on first use; a layout without one is skipped.
     */
    private void hideDownloadProgress() {
    	if (downloadProgress == null) {
    		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    	}
    	
    	if (downloadProgress != null) {
    		downloadProgress.setVisibility(View.GONE);
		}
    }
    
    /**
     * Loads the track at the given position and updates the views, menu items and media controls.
     */
    private void loadTrack(int position) {
    	// A position with no item leaves trackIndex and all views unchanged.
    	if (playlist != null) {
    		AudioItem trackItem = playlist.getItem(position);
    		if (trackItem != null) {
    			
    			trackIndex = position;
    			
        		final String title = trackItem.title;
        		final String description = trackItem.description;
        		String info = "";
        		// no artist is shown for podcast episodes
        		final String artist = "";
        		
        		// A parseable date is shown relative to now at minute resolution with abbreviated
        		// month; an unparseable one is shown as given, and a missing one hides the date
        		// line.
        		if (trackItem.date != null && trackItem.date.length() > 0) {
        			String pubDate = trackItem.date;
        			
        			final Date result = DateParser.parse(pubDate);
        			final Date now = new Date();
        			if (result != null) {
        	            info = DateUtils.getRelativeTimeSpanString(result.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        			} else {
        	            info = pubDate;
					}
        		}

        		final TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null) {
                	titleView.setText(title);
                }

                final TextView trackView = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                	// The position is shown 1-based; index 0 in a 12-item list passes 1 and 12 to
                	// the x_of_y format.
                	String track = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                	if (trackView != null) {
                		trackView.setText(track);
                		trackView.setVisibility(View.VISIBLE);
                	}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}

                final TextView infoView = (TextView) findViewById(R.id.date_text);
                if (info != null && info.length() > 0) {
                	if (infoView != null) {
                		infoView.setText(info);
                		infoView.setVisibility(View.VISIBLE);
                	}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
				}

                final TextView descriptionView = (TextView) findViewById(R.id.description_text);
                if (descriptionView != null) {
                	if (description != null) {
                		descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
                }

                final TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
                final View artistLineView = findViewById(R.id.artist_line);
                final TextView artistView = (TextView) findViewById(R.id.artist_text);
                // artist is always empty here, so the artist heading, line and text are always
                // hidden.
                if (artist.length() > 0) {
                	if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
                	if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
                	if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
                	if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
                	if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
                
                // The cache status is shown first; syncWithService below can replace it with the
                // player's state when the shown track is the one playing.
                updateStatusFor(trackItem.uri);
                // The download bar stays visible only while this uri is downloading.
                if (getCacheStatus(trackItem.uri) != CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
        		
                restoreProgress(trackItem.uri);
                
                // Durations are in seconds while the seek bar works in milliseconds: 1800 s gives
                // a maximum of 1800000. Without a positive duration the previous total time and
                // maximum stay until setupSeekBar reads the service's duration.
                if (trackItem.duration > 0) {
                	setTotalTime(TimeFormatter.formatSeconds(trackItem.duration));
                	SeekBar sb = getSeekBar();
                	if (sb != null) {
						sb.setMax(trackItem.duration * 1000);
					}
                }
               
                // update goto current track item if needed
                updateGotoItem();

        		// show/hide download/cancel/delete menu items based on selection
                updateMenuItems();
                
                // update media controls
                syncWithService();
                
                // The call's return value is not used here.
                getActivityTitleForAnalytics();
                
                String cat = "Podcast (" + AppBranding.getActivityName(this, podcastId) + ")";
    		}
    	}
    }

    /**
     * Shows goto_current_track when the service holds this playlist and the playlist's current
     * index differs from the shown track; the menu is invalidated only when visibility changes.
     */
    private void updateGotoItem() {
    	if (goToCurrentItem != null) {
    		final boolean visible = goToCurrentItem.isVisible();
			final boolean show = audioService != null && trackIndex != -1 && isServiceActive() && !isCurrentTrack();
			if (visible != show) {
				goToCurrentItem.setVisible(show);
				supportInvalidateOptionsMenu();
			}
    	}
    }

    /**
     * Recomputes download, cancel and delete visibility the way onPrepareOptionsMenu does, except
     * that cancel needs DOWNLOADING rather than queued or downloading. The menu is invalidated
     * only if an item changed, which then reruns onPrepareOptionsMenu.
     */
    private void updateMenuItems() {
    	boolean changed = false;
    	if (cacheService != null && playlist != null) {
    		String uri = getCurrentFileUri();
    		
    		boolean canEnable = false;
    		
    		AudioItem current = playlist.getItem(trackIndex);
    		if (current != null) {
				if (current.isRemote() && !cacheService.hasEntry(uri)) {
					canEnable = true;
				}
			}
    		
        	if (downloadItem != null) {
				final boolean visible = downloadItem.isVisible(); 
				final boolean show = canEnable && canDownload(uri);
				if (visible != show) {
					downloadItem.setVisible(show);
					changed = true;
				}
            }
        	if (cancelDownloadItem != null) {
				final boolean visible = cancelDownloadItem.isVisible(); 
				final boolean show = canEnable && isDownloading(uri);
				if (visible != show) {
					cancelDownloadItem.setVisible(show);
					changed = true;
				}
            }
    		if (deleteItem != null) {
				final boolean visible = deleteItem.isVisible(); 
				final boolean show = current != null && cacheService.hasEntry(uri);
				if (visible != show) {
					deleteItem.setVisible(show);
					changed = true;
				}
            }
		} else {
        	if (downloadItem != null && downloadItem.isVisible()) {
        		downloadItem.setVisible(false);
        		changed = true;
            }
        	if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        		cancelDownloadItem.setVisible(false);
        		changed = true;
            }
        	if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
            }
		}
    	if (changed) {
    		supportInvalidateOptionsMenu();
		}
    }

	/**
	 * Returns the cached status if available, else the given status
	 */
	private CacheState resolveStatus(String uri, CacheState cs) {
		// Example: asked for PLAYING while the cache reports STREAMING, STREAMING is shown; when
		// the cache reports NONE or is unbound, PLAYING is shown.
		CacheState newCs = CacheState.NONE;
		if (cacheService != null) {
			newCs = cacheService.getStatus(uri);
		}
		if (newCs != CacheState.NONE) {
			cs = newCs;
		}
		return cs;
	}

	private void syncWithService() {
		
		if (audioService != null) {
        	// Pause is shown only when the service is playing and on the shown track.
        	setPlayPauseVisibility(audioService.isPlaying() && isCurrentPlaying());
			// state is null when the service is on another track or playlist; then no branch below
			// runs and only the buttons are updated.
			PlaybackState state = isCurrentPlaying() ? audioService.getState() : null;
            if (state == PlaybackState.Playing) {
            	setupSeekBar();
            	stopTicking();
				setStatus(resolveStatus(getCurrentFileUri(), CacheState.PLAYING));
            } else if (state == PlaybackState.Paused) {
            	startTicking();
            	setStatus(CacheState.PAUSED);
            } else if (state == PlaybackState.Stopped) {
            	resetSeekBar();
            	stopTicking();
				// only show STOPPED if no cache state is available
				setStatus(resolveStatus(getCurrentFileUri(), CacheState.STOPPED));
            } else if (state == PlaybackState.Preparing) {
            	stopTicking();
            	// only show buffering if the item is not cached
            	if (playlist != null) {
            		AudioItem item = playlist.getItem(trackIndex);
            		if (item != null) {
						// Buffering is shown only for a remote item with no cache entry; a cached
						// one keeps its current status while preparing.
						if (item.isRemote() && (cacheService == null || !cacheService.hasEntry(item.uri))) {
							setStatusText(getString(R.string.buffering));
						}
            		}
				}
            } 
		}
	}

	
	/**
	 * Does nothing while the cache service is unbound, leaving the previous status text.
	 */
	private void updateStatusFor(final String fromUri) {
        if (cacheService != null) {
        	setStatus(cacheService.getStatus(fromUri));
        }
    }
	
	/**
	 * Only a positive saved position moves the seek bar; 0, or -1 when unbound, leaves it as it
	 * is.
	 */
	private void restoreProgress(final String fromUri) {
		// restore last play position if any
        
		int seekProgress = -1;
        if (cacheService != null) {
        	seekProgress = cacheService.getProgress(fromUri);
        	if (seekProgress > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekProgress);
				setCurrentTime(TimeFormatter.formatMillis(seekProgress));
			}
        }
    }
    
    /**
     * Clears the shown position without touching the service or the saved cache progress.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
        	seekBar.setProgress(0);
        }
    	setCurrentTime("0:00");
    }

    private void setupSeekBar() {
        // Always looks the seek bar up again, since onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) return;

		boolean currentPlaying = false;
		if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			if (audioService.currentTrackIndex == trackIndex) {
				currentPlaying = true;
			}
		}
		
        // With the service prepared on the shown track, the maximum and position come from the
        // player in milliseconds and polling starts if it is playing; otherwise the position saved
        // in the cache is shown.
        if (audioService.isPrepared() && currentPlaying) {
			seekBar.setMax(audioService.getDuration());
			int current = audioService.getPosition();
			if (current > 0) {
				seekBar.setProgress(current);
				setCurrentTime(TimeFormatter.formatMillis(current));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			int max = audioService.getDuration();
			if (max > 0) {
				setTotalTime(TimeFormatter.formatMillis(max));
			} else {
				setTotalTime("0:00");
			}

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
		} else {
	        // Without an item or cache service the bar goes to 0 but the elapsed text is left as
	        // it is.
	        AudioItem item = null;
	        if (playlist != null) {
	        	item = playlist.getItem(trackIndex);
			}
			if (cacheService != null && item != null) {
	        	int progress = cacheService.getProgress(item.uri);
	        	if (progress > 0) {
	    			seekBar.setProgress(progress);
	                setCurrentTime(TimeFormatter.formatMillis(progress));
	            } else {
	    			seekBar.setProgress(0);
	    			setCurrentTime("0:00");
	            }
	        } else {
	    		seekBar.setProgress(0);
			}
		}
      	
        
        // A user drag seeks the service only if it is on the shown track, but always updates the
        // elapsed text and saves the position in the cache, so a later play starts from there.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
				if (fromUser && audioService != null) {
					boolean currentPlaying = false;
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (audioService.currentTrackIndex == trackIndex) {
							currentPlaying = true;
						}
					}
					
					if (currentPlaying) {
						audioService.seekTo(progress);
					}

	                setCurrentTime(TimeFormatter.formatMillis(progress));
					if (cacheService != null) {
            			cacheService.setProgress(getCurrentFileUri(), progress);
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

        // The pause button is shown only while the service actively plays the shown track.
        setPlayPauseVisibility(currentPlaying ? audioService.isPlaying() : false);
    }
    
    private void setPlayPauseVisibility(boolean showPause) {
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
        	// Tapping the buttons area does the same as the visible button: pause while playing,
        	// play otherwise.
        	buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
          
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * The total-time view is looked up on first use and ignored if absent.
     */
    private void setTotalTime(String time) {
    	if (totalTimeView == null) {
        	totalTimeView = (TextView) findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(time);
    	}
    }

    /**
     * The view found here is also the one the blinking and stopTicking act on.
     */
    private void setCurrentTime(String time) {
    	if (currentTimeView == null) {
        	currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
            currentTimeView.setText(time);
    	}
    }
    
    /**
     * The intent used to start playback also serves for the bind.
     */
    private void startPlayback(Intent startIntent) {
    	
    	// start the music service; the service keeps playing once the activity is closed
		startService(startIntent);
		
        // bind to the service if not already done
        if (!serviceBound) {
        	// Binding after a play start lets audioConnection sync the screen when it connects;
        	// when already bound the seek bar is synced directly.
        	audioBinding = true;
	        bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
        	// we are bound -> sync seekbar
        	setupSeekBar();
        }
    }
    
    /**
     * Starts titleBlinker, so the elapsed time flashes. It runs when the
     * shown track is paused.
     */
    private void startTicking() {
        if (titleBlinker != null) {
        	titleBlinker.start();
        }
    }

    /**
     * Stops titleBlinker. It only acts once currentTimeView has been looked
     * up.
     */
    private void stopTicking() {
        if (titleBlinker != null && currentTimeView != null) {
        	titleBlinker.stop();
        	// the blinking may have left the time hidden
        	currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Broadcast receiver for player messages
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
    	@Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // STATE_CHANGED applies only for player type 2 when the shown track is the playlist's
            // current index and the broadcast item is that same item; anything else resets the
            // seek bar and shows play.
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                final int ptVal = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
    			AudioItem current = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");

    			// check if the state change applies to this track
    			if (ptVal == 2 && playlist != null && current != null && playlist.getCurrentIndex() == trackIndex && current.isSameAs(playlist.getCurrentItem())) {
    				// The STATE extra must hold the name of a PlaybackState constant, since
    				// valueOf rejects any other string.
    				final PlaybackState playbackState = PlaybackState.valueOf(state);
                    setPlayPauseVisibility(playbackState == PlaybackState.Playing);
                    if (playbackState == PlaybackState.Playing) {
                    	setupSeekBar();
                    	stopTicking();
        				setStatus(resolveStatus(getCurrentFileUri(), CacheState.PLAYING));
                    } else if (playbackState == PlaybackState.Paused) {
                    	startTicking();
                    	setStatus(CacheState.PAUSED);
                    } else if (playbackState == PlaybackState.Stopped) {
                    	resetSeekBar();
                    	stopTicking();
        				setStatus(resolveStatus(getCurrentFileUri(), CacheState.STOPPED));
                    } else if (playbackState == PlaybackState.Preparing) {
                    	stopTicking();
                    	// only show buffering if the item is not cached
                    	if (playlist != null) {
                    		AudioItem item = playlist.getItem(trackIndex);
                    		if (item != null) {
        						if (item.isRemote() && (cacheService == null || !cacheService.hasEntry(item.uri))) {
        							setStatusText(getString(R.string.buffering));
        						}
                    		} 
                    	}
                    }
                    // After playback starts, the goto item is refreshed.
                    if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    	updateGotoItem();
                    }
				} else {
					 // The service is on another track, so the shown one is treated as not
					 // playing.
					 resetSeekBar();
					 setPlayPauseVisibility(false);
					 stopTicking();
				}
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
            	// The position is applied only for the shown uri; it moves the seek bar and is
            	// saved as that uri's cache progress.
            	final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
            	if (isCurrentUri(fromUri)) {
            		final int seekPosition = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
            		
        			SeekBar sb = getSeekBar();
            		if (sb != null) {
        	        	seekBar.setProgress(seekPosition);
        	            setCurrentTime(TimeFormatter.formatMillis(seekPosition));
            		}
        			if (cacheService != null) {
    	    			cacheService.setProgress(fromUri, seekPosition);
        			}
            	}
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                // While the service holds this playlist the screen follows it to the new track; -1
                // or the shown index is ignored.
                final int newTrackIndex = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex && isServiceActive()) {
                    loadTrack(newTrackIndex);
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
            	// The error status is shown only while the service is bound.
            	if (audioService != null) {
                    setStatus(CacheState.ERROR);
            	}
            }
        }
    }
    
    /**
     * Broadcast receiver for file downloader messages
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
    	@Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Progress of the shown uri's download updates the status text and bar; a total of 0
            // means the size is unknown, so only the downloaded amount is shown.
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    final long progressBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0L);
                    final long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0L);
                    if (totalBytes > 0) {
                        setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    	
                        // Both byte counts go through TimeFormatter.toProgress so they can serve
                        // as progress and maximum of the bar; the bar hides once progress reaches
                        // the maximum.
                        int progress = TimeFormatter.toProgress(progressBytes);
                        int max = TimeFormatter.toProgress(totalBytes);
                        if (downloadProgress == null) {
                    		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                        	downloadProgress.setMax(max);
                        	downloadProgress.setProgress(progress);
                        	downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    } else {
	                    // Without a known size the download bar is left unchanged.
	                    setStatusText(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
                    
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
            	// A cancelled download hides the bar and shows the CANCELLED label.
            	final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                	setStatus(CacheState.CANCELLED);
                    hideDownloadProgress();
                    
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                	// A non-empty error message from the downloader is shown in the status line;
                	// otherwise the generic error label is used.
                	final String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                	if (message != null && message.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, message));
                	} else {
                        setStatus(CacheState.ERROR);
					}

                    hideDownloadProgress();
                    
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Broadcast receiver for audio cache service messages
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
    	@Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Either of the two cache files this screen loads triggers a menu refresh once it
            // finishes loading.
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
            	// A cache file has been loaded, update the menu if it is one of ours
            	final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
            	if (filename != null) {
            		if (filename.equals("audio_cache.dat")) {
                    	updateMenuItems();
            		} else if (filename.equals("Podcast_1580911187_47f40ac69f_cache.dat")) {
            			updateMenuItems();
            		}
				}
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            	// A file is downloading, update the menu if it is the current track
            	final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                // Refreshes the menu so download gives way to cancel for the shown track.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                	updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            	// A file is downloaded
            	final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
    		        hideDownloadProgress();
                	updateMenuItems(); // show download done, hide download menu-item
                	
                	// DOWNLOADED and ALREADY_IN_CACHE are handled alike: hide the bar, refresh the
                	// menu and show DOWNLOADED.
                	setStatus(CacheState.DOWNLOADED);
    				// store the playback position together with the new status
        			if (cacheService != null && playlist != null) {    	        				
        				// seekTo becomes the live position only if the service is on the shown
        				// track; then position and status are stored together, otherwise only the
        				// status.
        				int seekTo = -1;
        				
        				if (seekTo == -1) {
        					if (audioService != null && isCurrentPlaying()) {
        						seekTo = audioService.getPosition();
    						}
        				}
        				
        				if (seekTo != -1) {
    	        	    	cacheService.setProgressAndStatus(fromUri, seekTo, CacheState.DOWNLOADED);
        				} else {
    	        	    	cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
        				}
    				}
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
            	// A cached file is deleted, update the status and menu
            	final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                	
                	// The deleted text is shown first; 4.5 seconds later the status is replaced by
                	// the player's state or, failing that, the cache status, and the menu is
                	// refreshed.
                	setStatusText(context.getString(R.string.status_deleted));
                	if (handler != null) {
                		// show the deleted status for a while, then the player or cache status
                		handler.postDelayed(new Runnable() {
    						@Override
    						public void run() {
    							if (audioService != null) {
	    							if (audioService.isPlaying()) {
	    			                	setStatus(CacheState.PLAYING);
	    			                } else if (audioService.isPaused()) {
	    			                	setStatus(CacheState.PAUSED);
	    			                } else if (cacheService != null) {
    	                				setStatus(cacheService.getStatus(getCurrentFileUri()));
	                				}
	    						} else if (cacheService != null) {
	                				setStatus(cacheService.getStatus(getCurrentFileUri()));
								}
    							
    							updateMenuItems();
    						}
                		}, 4500);
                	}
                	
                	Toast.makeText(Podcast_1580911187_47f40ac69f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
            	// Download cancelled
            	final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                // Same handling as a cancel from the file downloader, minus hiding the progress
                // bar.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                	setStatus(CacheState.CANCELLED);
                	updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
            	final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                	// A non-empty error message is shown; otherwise the generic error label is
                	// used, then the menu is refreshed.
                	final String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                	if (message != null && message.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, message));
                	} else {
                        setStatus(CacheState.ERROR);
					}
                    
                    updateMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            	// The cache status of a file has changed
            	final String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (fileUri != null && fileUri.length() > 0  && fileUri.equals(getCurrentFileUri())) {
            		final String statusString = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
            		if (statusString != null) {
                		// The STATUS extra must name a CacheState constant, since valueOf rejects
                		// any other string.
                		final CacheState status = CacheState.valueOf(statusString);
                    	setStatus(status);
                    	updateMenuItems();
            		}
            	}
            }
        }
    }
}
