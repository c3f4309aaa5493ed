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
import android.support.v4.view.MenuItemCompat;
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
 * Listens for its own row clicks, row context menus and button clicks: updateAdapter passes this
 * activity to PlaylistAdapter three times, and the player buttons reach onClick and branch on the
 * view id.
 */
public class Podcast_1580910318_d71cd27ce6 extends AndromoActivity implements
    View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Ids for the legacy managed dialogs. showDialog calls onCreateDialog once per id and
     * onPrepareDialog on every show, which is why DIALOG_GETTING_TRACK starts its lookup in
     * onPrepareDialog rather than at creation.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to pick up
     * the ringtone request held in pendingRequestCode and pendingTrackIndex.
     */
    private static final int MANAGE_WRITE_SETTINGS = 50;

    /*
     * Application preferences
     */
    private static boolean cacheMenuEnabled = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable hands
     * it this activity and the name "material".
     */
    private static ActivityHelper parentChecker = new ActivityHelper();

    /**
     * Last status or error text shown in the track title view; it is saved in the instance state
     * and shown again by onCreate after recreation.
     */
    private String statusText;
    /**
     * Set only by audioServiceConnection.onServiceConnected and cleared in onDestroy. It stays
     * null until the bind completes, so every use in this class checks it for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceRequested is set when the bind is issued and cacheServiceBound once the
     * connection arrives; onStart binds only if both are false, and onStop unbinds if either is
     * true, so a bind still in flight is released too.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one sync runs: startCacheSync cancels any previous task before starting a new one,
     * and onStop cancels it so a late result does not touch the list.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated in onCreateDialog for the track info dialog; onSaveInstanceState reads its scroll
     * view to keep the reading position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, saved with the instance state and applied by a posted
     * scrollTo in onPrepareDialog; showTrackInfo resets it to 0 for each new lookup.
     */
    int trackInfoScrollY;
    /**
     * These texts are filled by setTrackInfo, saved in onSaveInstanceState and read back in
     * onCreate, so onPrepareDialog can rebuild the dialog after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; non-null only while a lookup is pending. It is stored
     * as a parcelable under "GettingTrackInfo", and a non-null value in onCreate makes the
     * playlist load use a max age of 0.
     */
    AudioItem pendingTrackItem;
    /**
     * Running detail lookup; cancelled when the progress dialog is cancelled and in onDestroy, and
     * set to null by showTrackInfo when a result arrives.
     */
    LoadTask trackInfoTask;
    /**
     * Volatile because the StreamInfoTask error callback writes it. It holds the last stream URI
     * whose lookup failed with code -1 or -3, and isNewHtml compares against it so that URI is not
     * queried again.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist PlaylistManager must expand; it decides
     * whether onRestart reloads, onStop saves and the refresh action exists.
     */
    private boolean playlistExpandable;
    /**
     * When true and no autoPlayTrack is set, track 0 starts as soon as the service and playlist
     * are both present; onCreate clears it and both consumers reset it after use.
     */
    private boolean autoPlayPending;
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null before the options menu exists or when the refresh item was removed;
     * showRefreshProgress then records the request in progressPending instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that refresh progress was asked for before the menu existed; onCreateOptionsMenu
     * applies it, and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; cleared by its OK button or cancel,
     * and onPrepareDialog skips filling the dialog when it is false.
     */
    boolean showingTrackInfo;
    /**
     * Replaced wholesale when PlaylistManager reports a loaded or expanded list, and swapped for
     * the service's own instance on connect when both describe the same playlist.
     */
    private Playlist playlist;
    private CacheSource cacheSource;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private int toolbarColor;
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it once from AppBranding, and share
     * texts use it to look up the app name.
     */
    int themeId = -1;
    /**
     * pendingRequestCode (ringtone group 1 to 3) and pendingTrackIndex carry a ringtone request
     * through the rationale dialog, the write-settings screen and the permission result; -1 in
     * either means no request is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by setRepeatMode, so quick repeated taps replace the text instead of
     * queueing several toasts.
     */
    private Toast toast = null;
    private int headerTextColor = -536870913;
    private int headerBackgroundColor = -536870913;
    /**
     * Same bound/requested pair as for the cache service: onStart binds only when both are false,
     * onStop unbinds when either is true, and playTrack sets audioBindRequested when it binds
     * itself.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * Gate context menu groups 1 to 3 in onContextItemSelected; while false, a selection in those
     * groups does nothing.
     */
    private boolean contextGroup1Enabled = false;
    private boolean contextGroup2Enabled = false;
    private boolean contextGroup3Enabled = false;
    /**
     * contextShareEnabled controls the share entry in row menus and its handler;
     * optionsShareEnabled keeps or removes the share action in the options menu.
     */
    private boolean contextShareEnabled = true;
    private boolean optionsShareEnabled = true;
    /**
     * Toggled by each blink tick; the next tick shows the time view when it is true and hides it
     * when false.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted from task callbacks run
     * dialog changes on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" intent extra, -1 when absent. It is consumed by
     * whichever of onServiceConnected and updateAdapter first finds both the playlist and the
     * service present.
     */
    private int autoPlayTrack = -1;

    /**
     * Bound in onStart and playTrack. On connect it reconciles the activity's playlist with the
     * service's, starts a cache sync and performs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a ServiceBinder, or the cast throws ClassCastException;
            // serviceRef can yield null, which is why later code tests audioService rather than
            // audioBound.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioBound = true;
            if (null != playlist && null != audioService) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service playlist that matches ours is adopted so the activity shares
                // the service's current index and state; a non-empty playlist for another list is
                // left alone, and only a null or empty one is replaced below.
                if (null != servicePlaylist && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Each time the activity adopts or hands over a playlist it also writes
                        // player type 2 and enables caching; the same pair recurs in playTrack and
                        // in the pause, stop and rewind menu cases.
                        audioService.playerType = 2;
                        audioService.setCachingEnabled(true);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (null != adapter)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                else {
                    // The service is idle or empty, so it simply takes this activity's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setCachingEnabled(true);
                }
                // Cache statuses depend on what the service is playing, so the sync runs again now
                // that the service is known.
                startCacheSync();
                // Playback starts only if the service is stopped, or paused on another playlist,
                // so reopening the screen does not restart our own paused track. Example:
                // autoPlayTrack 3 with the service paused on this playlist plays nothing, yet the
                // index is still reset to -1.
                if (autoPlayTrack >= 0) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                        playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Forces onPrepareOptionsMenu to run again so the go-to-current-track item reflects
            // the new service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            audioBound = false;
        }
    };

    /**
     * Bound in onStart after the service is also started. On connect it loads the cache records,
     * lets the adapter read download states and starts a sync.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            /*
             * Load main cache file and then merge in our local cache file
             */
            audioCacheService.switchToFile("audio_cache.dat");
            // AudioCacheServiceReceiver listens for the LOADED broadcast for either of these two
            // file names and then resyncs and redraws the list.
            audioCacheService.loadAndMerge("Podcast_1580910318_d71cd27ce6_cache.dat");
            // Caching is switched on only when the audio service is already playing this playlist.
            if (null != audioService && null != playlist
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setCachingEnabled(true);
            }
            // Rows read download and progress state through this cache source; onStop and
            // onServiceDisconnected set it back to null.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (null != adapter)
                adapter.setCacheSource(audioCacheService);
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheSource = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (null != adapter)
                adapter.setCacheSource(null);
        }
    };

    /*
     * Blinks the current time text
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the time view between visible and invisible, so two ticks make one
            // full blink; as timeVisible starts false, the first tick hides the view.
            if (null != currentTimeView) {
                if (timeVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /*
     * Updates the seek bar and current time while playing
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public final void run() {
            // Copies the service's position into the seek bar and time text, with -1 meaning no
            // position and shown as 0:00. It reposts itself every 1000 ms only while the service
            // reports playing, so it stops by itself once playback ends or seekBar is cleared in
            // onStop.
            if (null != audioService) {
                if (null != seekBar) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatMillis(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(Podcast_1580910318_d71cd27ce6.this.positionUpdater, 1000L);
                }
            }
        }
    };

    /*
     * Dont go back past intro activity
     */
    @Override
    protected boolean isParentReachable() {
        // Delegates the check to the shared static ActivityHelper with this activity and the name
        // "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The superclass reads candidate parent activity class names from this array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580910318_d71cd27ce6_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
	// Called when the activity is first created
    public void onCreate(Bundle savedInstanceState) {

        // Must come before the fields below are used, as the existing comment says; the rest of
        // onCreate builds the list, restores saved fields and starts or builds the playlist.
        super.onCreate(savedInstanceState); // must call before using variables possibly restored/read by super class
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1580910318_d71cd27ce6_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		// Resolved once; a value already set on this instance is kept.
		if (themeId == -1)
			themeId = AppBranding.getThemeColor(this);
		
		/*
		 * Restore saved state information
		 */
		if (null != savedInstanceState) {
			// Keys here must match onSaveInstanceState exactly, including the spelling
			// "LastBad7Html"; a mismatch silently restores null or false.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			// Defaults to the top of the text when no offset was saved.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// The status view is filled again after recreation only when a status had been set.
			if (null != statusText)
				showStatusText(statusText);

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
    	if (intent != null) {
    		// -1 when the extra is missing; updateAdapter or onServiceConnected later plays this
    		// index.
    		autoPlayTrack = intent.getIntExtra("AutoPlayTrack" , -1);
            intent.getBooleanExtra("fromNotification", false);
    	}		
	
    	// Cleared on every create, so only code after this point can request auto-play of the
    	// first track.
    	autoPlayPending = false;
		
		// While PlaylistManager is already loading or expanding, no second request is sent; its
		// broadcast will deliver the list.
		if (!Podcast_1580910318_d71cd27ce6_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580910318_d71cd27ce6_track_types, R.array.Podcast_1580910318_d71cd27ce6_track_files);

	        if (playlistExpandable) {
	        	needRefreshAction = true;
	        	// The load request carries a max age of 0 when a track info dialog is open or
	        	// pending, otherwise DateUtils.DAY_IN_MILLIS, 86,400,000 ms.
	        	loadPlaylist(showingTrackInfo || null != pendingTrackItem ? 0 : DateUtils.DAY_IN_MILLIS);
	        }
	        else {
	            // A non-expandable playlist is built at once from four parallel arrays, using the
	            // same id string and modes that expandPlaylist uses for the feed case.
	            Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
	            builder.id = "Podcast_1580910318_d71cd27ce6/podcast_playlist_11";
	            Playlist.PlaylistBuilder tracksBuilder = builder.addTracks(this,
                                         R.array.Podcast_1580910318_d71cd27ce6_track_files,
                                         R.array.Podcast_1580910318_d71cd27ce6_track_titles,
                                         R.array.Podcast_1580910318_d71cd27ce6_track_descriptions,
                                         R.array.Podcast_1580910318_d71cd27ce6_track_types);
	            tracksBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
	            tracksBuilder.shuffleMode = getShuffleMode();
	            tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
	            tracksBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6_Episode";
	            playlist = tracksBuilder.build();
				
				// The playlist exists already, so the adapter can be set now and any auto-play
				// performed.
				updateAdapter();
			}
		}
		else {
			// With no saved state the flags are recomputed from the arrays; after recreation they
			// come from the bundle.
			if (null == savedInstanceState) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580910318_d71cd27ce6_track_types, R.array.Podcast_1580910318_d71cd27ce6_track_files);
				needRefreshAction = playlistExpandable; 
			}
			// Only an expansion shows refresh progress; a plain load does not.
			if (Podcast_1580910318_d71cd27ce6_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The banner is loaded into contentAdLayout here and again from onDelayedAdLoad.
        AdManager.loadBanner(
                this, (LinearLayout) findViewById(R.id.contentAdLayout));
        
        // The default display's rotation is recorded once at creation, when the window service
        // returns a display.
        final Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != defaultDisplay)
        	displayRotation = defaultDisplay.getRotation();
	}

    /**
     * Builds "podcast_event" by lower-casing the type name and appending "_event".
     */
    private static String analyticsEventName() {
        return "Podcast".toLowerCase() + "_" + "event";
    }

    @Override
    /*
     * Activity becomes visible, enable user interaction
     */
    public void onStart() {
    	super.onStart();

        // Read on every start so a change made in the preferences screen applies when returning to
        // this activity.
        playerType = PodcastPreferences.getPlayerType(this);

        // setup audio service if not already done
        if (!audioBound && !audioBindRequested) {
            // The flag is set before binding so a second onStart before the connection arrives
            // does not bind twice; BIND_AUTO_CREATE creates the service if it is not running.
            audioBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START",
                                       null, this, AudioService.class);
            // The same player type, 2, is written on the service directly elsewhere in this class.
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceRequested) {
            cacheServiceRequested = true;
            // start and bind the service so we can download files in the background
	        Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START",
	        		null,
	        		getApplicationContext(),
	        		AudioCacheService.class);
			// Starting before binding keeps the cache service running after onStop unbinds, so
			// downloads continue in the background; BIND_IMPORTANT raises its priority while
			// bound.
			startService(intent);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceBound && null != audioCacheService) {
        	/*
        	 * Load main cache file and then merge in our local cache file
        	 */
        	audioCacheService.switchToFile("audio_cache.dat");
        	// Reached when the service is still bound; the records are reloaded so changes made
        	// elsewhere show up in the list.
        	audioCacheService.loadAndMerge("Podcast_1580910318_d71cd27ce6_cache.dat");
        }
        
        // Each receiver is registered once per start, on LocalBroadcastManager, so only broadcasts
        // from this process arrive; onStop unregisters each and sets it to null so the next
        // onStart registers it again.
        if (null == audioCacheReceiver) {
	    	IntentFilter predicate = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
	    	predicate.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
	    	predicate.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	predicate.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
	    	predicate.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
	    	predicate.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			predicate.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			// CATEGORY_DEFAULT is added to each filter, so a broadcast matches only if it carries
			// no categories or just that one.
			predicate.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (null != audioCacheReceiver)
				localBroadcastManager.registerReceiver(audioCacheReceiver, predicate);
		}

        if (null == audioServiceReceiver) {
			// Events for other playlists are dropped inside the receiver, which returns early
			// unless the service holds this playlist.
			IntentFilter predicate = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			predicate.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			predicate.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			predicate.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			predicate.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			predicate.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (null != audioServiceReceiver)
				localBroadcastManager.registerReceiver(audioServiceReceiver, predicate);
		}
            
        if (null == ringtoneReceiver) {
	    	// Action strings come from the receiver's own constants, so the names match what this
	    	// filter expects.
	    	IntentFilter predicate = new IntentFilter(SetRingtoneReceiver.RINGTONE_SET);
	    	predicate.addAction(SetRingtoneReceiver.ERROR);
	    	predicate.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (null != ringtoneReceiver)
				localBroadcastManager.registerReceiver(ringtoneReceiver, predicate);
		}
            
	    if (null == playlistManagerReceiver) {
			// The receiver handles loaded, not-loaded, saved, expanded and error results of the
			// load, save and expand requests sent by this activity.
			IntentFilter predicate = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_LOADED");
			predicate.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			predicate.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_SAVED");
			predicate.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			predicate.addAction("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.ERROR");
			predicate.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (null != playlistManagerReceiver)
				localBroadcastManager.registerReceiver(playlistManagerReceiver, predicate);
		}
	}

    @Override
    protected void onRestart() {
    	// Only expandable playlists are refreshed on restart: EXPANDED status triggers a fresh
    	// expansion, SAVED a load with a one-day max age, and any other status does nothing.
    	super.onRestart();
		if (playlistExpandable) {
		    AdManager.onActivityRestart();
			PlaylistStatus state = Podcast_1580910318_d71cd27ce6_PlaylistManager.readStatus(this);
			if (state == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (state == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
    	// List position and playback state are stored on every pause so restoreListPosition and
    	// later sessions can use them.
    	savePlaybackState();
		configChanging = false;
    }
    
    @Override
    public void onDelayedAdLoad() {
        // The superclass decides when the delayed load happens; the banner goes into the same
        // layout as in onCreate.
        super.onDelayedAdLoad();
        AdManager.loadBanner(
                this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onStop() {
        super.onStop();

        // Skipped while PlaylistManager is saving or expanding, so this request does not run
        // alongside one already in progress.
        if (playlistExpandable && !Podcast_1580910318_d71cd27ce6_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        // Cancelled before the services are unbound, because the task reads audioService and
        // audioCacheService from a worker thread.
        if (null != cacheSyncTask) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioBound || audioBindRequested) {
            // Also unbinds when the bind was only requested, so a connection that has not arrived
            // yet is released.
            unbindService(audioServiceConnection);
            audioBound = false;
            audioBindRequested = false;
        }

        // The adapter drops its cache source before the cache service goes away.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (null != adapter)
            adapter.setCacheSource(null);

        // Called before audioCacheService is set to null below, while the reference is still
        // available to pass in.
        AudioCacheService.requestSave(this, audioCacheService);
        if (cacheServiceBound || cacheServiceRequested) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceRequested = false;
            audioCacheService = null;
        }

        if (null != audioCacheReceiver) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (null != audioServiceReceiver) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (null != ringtoneReceiver) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (null != playlistManagerReceiver) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so stale views are not used: positionUpdater and AudioServiceReceiver skip seek
        // updates while seekBar is null, and showStatusText looks the title view up again.
        trackTitleView = null;
        seekBar = null;
        // Collapses any refresh progress and clears progressPending.
        hideRefreshProgress();
    }
    
    @Override
    public void onDestroy()
    {
        // Cancelling the lookup keeps its callback from posting dialogs for a destroyed activity.
        if (null != trackInfoTask) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
		audioService = null;
        super.onDestroy();
    }
    
    /*
     * Flag that we are changing configuration.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Runs before the activity is destroyed for a configuration change; onPause clears the
        // flag again.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		/*
		 * Save track info dialog open and active thread state if any
		 */
		if (null != pendingTrackItem)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog is showing; otherwise the last
		// stored value is written.
		if (showingTrackInfo  &&  null != trackInfoView) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (null != scrollView) {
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

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Intentionally defers to the superclass; all fields are read back in onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		// State is restored in onCreate()
	}

    /*
     * request playlist script to expand playlist from remote feed
     */
    private void expandPlaylist() {
        // Sends EXPAND to PlaylistManager. An empty playlist carrying the id, modes and episode
        // activity name is installed as the manager's current playlist first, the resource ids and
        // JSON file name go as extras, and the result returns as a PLAYLIST_EXPANDED or ERROR
        // broadcast.
        Intent intent = new Intent(
          "com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.action.EXPAND",
                                   null, getApplicationContext(),
                Podcast_1580910318_d71cd27ce6_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1580910318_d71cd27ce6/podcast_playlist_11";
        builder.advanceMode = Playlist.AdvanceMode.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6_Episode";
        Playlist initialPlaylist = builder.build();
        Podcast_1580910318_d71cd27ce6_PlaylistManager.setCurrentPlaylist(initialPlaylist);
		intent.putExtra(
		  "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID",
		  R.array.Podcast_1580910318_d71cd27ce6_track_files);
		intent.putExtra(
		  "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID",
		    R.array.Podcast_1580910318_d71cd27ce6_track_titles);
		intent.putExtra(
		  "com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		    R.array.Podcast_1580910318_d71cd27ce6_track_descriptions);
		intent.putExtra(
		  "com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		    R.array.Podcast_1580910318_d71cd27ce6_track_types);
		intent.putExtra(
		  "com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
		    "Podcast_1580910318_d71cd27ce6_playlist.json");
		// Asks the manager to save the expanded list, which is why the PLAYLIST_EXPANDED handler
		// does not call savePlaylist itself.
		intent.putExtra(
		  "com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		    true);
		startService(intent);
		// Progress stays visible until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives, or
		// onStop hides it.
		showRefreshProgress();
    }

    /**
     * Installs or refreshes the list adapter after the playlist changes, restores the saved scroll
     * position and then performs any pending auto-play.
     */
    private void updateAdapter() {
    	if (null == recyclerView)
    		return;

		// The first call creates the adapter with whatever cache service is present, possibly
		// null; later calls only swap playlist and cache source.
		if (null == recyclerView.getAdapter())
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1580910318_d71cd27ce6));
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if(null != adapter) {
				adapter.setPlaylist(playlist);
				if (null != audioCacheService)
					adapter.setCacheSource(audioCacheService);
			}
		}

        restoreListPosition();

        // Unlike onServiceConnected, auto-play of track 0 here also requires the service to be
        // stopped or paused on another list; autoPlayPending is cleared whether or not anything
        // played.
        if (null != playlist  &&  null != audioService) {
            if (autoPlayTrack >= 0) {
            	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            	if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
            		playTrack(autoPlayTrack);
            	autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
            	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            	if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
            		playTrack(0);
            }
            autoPlayPending = false;
        }
    }

    @Override
    public final void onItemClick(int pos) {
        // A negative position means no row and is ignored.
        if (pos < 0)
            return;

        Intent intent = new Intent(this, Podcast_1580910318_d71cd27ce6_Episode.class);
        // CLEAR_TOP brings an existing episode screen forward and clears activities above it
        // rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", pos);

        // The episode screen reads the playlist from PlaylistManager's current playlist, so it is
        // set before launching.
        Podcast_1580910318_d71cd27ce6_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch is wrapped as an action passed to showInterstitial, so when the episode
        // screen opens is decided by that call.
        AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
    }

	/**
	 * Plays one track through the service: sets the playlist's current index, resumes from the
	 * stored cache progress, starts the service with a play intent and binds to it if not bound
	 * yet.
	 */
	private void playTrack(int position) {

        if (null != playlist) {
        	playlist.setCurrentIndex(position);
        }

		// The item comes from the adapter, so nothing plays before updateAdapter has installed
		// one.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		
		if (null != adapter)
			item = adapter.getItem(position);
		
		/*
		 * If there is an audio service instance then queue up its data and start
		 * playing.
		 */
		if (null != item  &&  null != audioService) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", position);

        	if (null != audioCacheService) {
    			/*
    			 * Get the last used position for this file
    			 */
        		int progress = audioCacheService.getProgress(item.uri);
    			if (progress >= 0)
    				intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
        	}
        	
			// The service is started as well as bound so playback continues after this activity
			// unbinds.
			startService(intent);
			trackTitleView = null;
			if (!audioBound) {
				audioBindRequested = true;
				// Binds with the play intent itself when the earlier bind has not connected yet.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Applies the repeat mode to both the service and the playlist, stores it, and shows toastText
	 * when it is non-empty; the options menu passes null, so menu changes are silent.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
		
		if (null != audioService)
			audioService.setRepeatMode(repeatMode);
		
		if (null != playlist)
			playlist.repeatMode = repeatMode;

		/*
		 * Save the value in the preferences so it will stick around for the
		 * next time the player is opened.
		 */
		SharedPreferences pref = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
		if (null != pref) {
			SharedPreferences.Editor ed = pref.edit();
			if (null != ed) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}

		if (null != toastText  &&  toastText.length() > 0) {
			if (null != toastText  &&  toastText.length() > 0) {
				if (null == toast) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (null != toast) {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}
	
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		
		if (null != shuffleMode)
			return shuffleMode;

		/*
		 * Get config info from the current playlist if possible
		 */
		if (null != playlist)
			shuffleMode = playlist.shuffleMode;
		else if (null != audioService)
			shuffleMode = audioService.getShuffleMode();
		else
			shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		
		return shuffleMode;
	}

	/**
	 * Loaded and expanded playlists always get this mode in PlaylistManagerReceiver.
	 */
	private static Playlist.RepeatMode getDefaultRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}
	
	/*
	 * Restore scroll position in list
	 */
	private void restoreListPosition() {
		SharedPreferences mem = getPreferences(MODE_PRIVATE);
		if (null  !=  mem) {
			// Falls back to 0, the top of the list, when no position was saved.
			int listIndex = mem.getInt("listIndex", 0);
			if (null  !=  layoutManager)
	        	layoutManager.scrollToPosition(listIndex);
		}
	}
	
	/*
	 * Remember scroll position of list and player state
	 */
	private void savePlaybackState() {
		if (null != layoutManager) {
			// Records the first fully visible row; -1 means none is fully visible and is stored as
			// 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1)
				index = 0;
			SharedPreferences mem = getPreferences(MODE_PRIVATE);
			if (null  !=  mem) {
				SharedPreferences.Editor ed = mem.edit();
				if (null  !=  ed) {
					ed.putInt("listIndex", index);
					if (null != playlist) {
						// Playback state is stored as its enum name next to the current track
						// index, in the same activity preferences as the list position.
						ed.putString("playerState", playlist.playbackState.name());
						ed.putInt("currentTrack", playlist.getCurrentIndex());
					}
					ed.commit();
				}
			}
		}
	}

	/*
	 * Define options menus used for this activity
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Shapes the options menu: share shown as an action when enabled, refresh kept only when
    	// needRefreshAction is set, with any pending progress applied at once.
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (optionsShareEnabled) {
			MenuItem shareIndicatorItem = menu.findItem(R.id.share);
			if (null != shareIndicatorItem) {
				shareIndicatorItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (null != shareIndicatorItem) {
					shareIndicatorItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareIndicatorItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		if (needRefreshAction) {
			// Kept so showRefreshProgress and hideRefreshProgress can expand or collapse it later.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
        // Uses the superclass's three-argument overload, passing the inflater used above.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }
    
	@Override
	/*
	 * Disable goto when not playing this list
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current-track shows only when the service holds this playlist and it has a current
		// index; without a playlist or service it is hidden.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (null != item) {
			if (null != playlist && null != audioService) {
				boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				item.setVisible(playlistIsPlaying && index != -1);
			}
			else
				item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    /*
     * Handle user selections for menu items
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for handled items; anything left false goes to the superclass.
        boolean handled = false;
        int id = item.getItemId();

        switch (id) {
        case R.id.goto_current_track:
            // goto currently playing episode
            if (null != playlist  &&  null != audioService) {
            	// Opens the episode screen for the playing track only if the service holds this
            	// playlist and an index is set; otherwise a toast says there is no current track.
            	boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            	int index = playlist.getCurrentIndex();
            	if (playlistIsPlaying && index != -1) {
                    Intent intent2 = new Intent(this, Podcast_1580910318_d71cd27ce6_Episode.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("TRACK_INDEX", index);

                    Podcast_1580910318_d71cd27ce6_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent2);
            	}
            	else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
            break;
        case R.id.refresh:
        	// Position is saved before expanding so restoreListPosition can return to it when
        	// updateAdapter runs after the new list arrives.
        	savePlaybackState();
        	expandPlaylist();
			analyticsEventName();
			getActivityTitleForAnalytics();
        	handled = true;
        	break;

        case R.id.repeat_mode_all:
            // Repeat items count as handled only when a playlist exists.
            if (null != playlist) {
        		setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        		handled = true;
            }
            break;
        case R.id.repeat_mode_off:
            if (null != playlist) {
    			setRepeatMode(Playlist.RepeatMode.OFF, null);
    			handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (null != playlist) {
        		setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.share: {
            String shareText = "";
            // An active service supplies the now-playing title, which is skipped when empty or
            // equal to the no_track text, followed by the current item's URI.
            if (null != audioService && audioService.isActive()) {
	            String titleText = audioService.getNowPlayingText();
	            if (null != titleText  &&  titleText.length() > 0  &&  !titleText.equals(getString(R.string.no_track)))
	            	shareText = getString(R.string.listening_to, titleText);
            	AudioItem currentItem = audioService.getCurrentItem();
            	if (null != currentItem) {
            		if (shareText.length() > 0)
            			shareText = shareText + " ";
            		shareText = shareText + currentItem.uri;
            	}
            } else if (null != playlist && playlist.getCurrentIndex() != -1)
				shareText = buildListeningText(playlist.getCurrentItem());

            // Falls back to a listening-to line with the app name when nothing else produced text.
            if (shareText.length() == 0)
                shareText = getString(R.string.listening_to, AppBranding.getAppName(this, themeId));

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

            startActivity(shareIntent);
            handled = true;
            break;
        }

        case R.id.shuffle_mode_off: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            break;
        }
        case R.id.shuffle_mode_on: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            break;
        }
            
        case R.id.stop:
            if (null != audioService) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            // Counted as handled even when no service is bound.
            handled = true;
            break;
        }
        if (handled)
            return handled;

        return super.onOptionsItemSelected(item);
    }
    
    /*
     * Check to see if the audio service is playing with our playlist currently
     * assigned to it
     */
    private boolean isCurrentPlaylistPlaying() {
    	// True whenever the service holds this playlist, whether it is playing, paused or stopped;
    	// both receivers and the prev and next buttons rely on that.
    	return null != audioService  &&  null != playlist  &&  playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
		// Builds the row's context menu. Group ids encode the action (4 share, 11 download and
		// play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19
		// delete) and the item id is the row position; nothing is added for an invalid index.
		if (null != playlist && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (null != item)
				menu.setHeaderTitle(item.title);
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Every playback and cache entry needs the cache service; without it only the share
			// entry can appear.
			if (null != audioCacheService) {
                // Remote items without a cache entry get download and stream choices. Example: a
                // remote, uncached track in state NONE that is not current gets download and play,
                // download and stream, plus rewind if progress above 0 is stored.
                if (  null != item
                   && item.isRemote()
                   && !item.isLocalFile()
                   && !audioCacheService.hasEntry(item.uri))
                {
                    if (cacheMenuEnabled) {
                        CacheItem.CacheState state = audioCacheService.getStatus(item.uri);
                        // Download choices are hidden while the file is queued, downloading,
                        // downloaded or playing; download-and-play is also hidden while streaming.
                        boolean addDownloadItems = state != CacheItem.CacheState.QUEUED
                                && state != CacheItem.CacheState.DOWNLOADING
                                && state != CacheItem.CacheState.DOWNLOADED
                                && state != CacheItem.CacheState.PLAYING;

                        if (addDownloadItems) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING) {
                                menu.add(11,
                                        position,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12,
                                    position,
                                    0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    // is the item in the process of downloading?
                    boolean isDownloading = audioCacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING;
                    if (isDownloading) {
                        menu.add(13,
                                position,
                                0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheState streamState = audioCacheService.getStatus(item.uri);
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean addStreamItems = streamState != CacheItem.CacheState.STREAMING
                            && streamState != CacheItem.CacheState.DOWNLOADING
                            && streamState != CacheItem.CacheState.DOWNLOADED
                            && streamState != CacheItem.CacheState.PLAYING;
                    if (addStreamItems) {
                        menu.add(14,
                                position,
                                0,
                                R.string.audio_context_menu_stream);
                    }

                    // Playback controls apply only to the service's current track of this same
                    // playlist.
                    boolean isTrackCurrent = null != audioService
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);

                    if (isTrackCurrent && audioService.isPlaying()) {
                        menu.add(16,
                                position,
                                0,
                                R.string.audio_context_menu_pause);
                    }

                    if (isTrackCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17,
                                position,
                                0,
                                R.string.audio_context_menu_stop);
                        // Rewind needs a position past 0; for tracks that are not current, stored
                        // progress above 0 decides instead.
                        if (null != audioService && audioService.getPosition() > 0) {
                            menu.add(18,
                                    position,
                                    0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getProgress(item.uri) > 0) {
                        // track not being played, but we have progress to clear
                        menu.add(18,
                                position,
                                0,
                                R.string.audio_context_menu_rewind);
                    }
                }
                else {
                	// Local items and items with a cache entry use the playlist's own
                	// playbackState, not the service's play flags, to choose play, pause and stop.
                	boolean isTrackCurrent = null != audioService
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                	AudioService.PlaybackState state = playlist.playbackState;

                    // Play is offered unless this row is current and already Playing.
                    if (!isTrackCurrent  ||  state != AudioService.PlaybackState.Playing) {
						 menu.add(15,
								position,
								0,
								R.string.audio_context_menu_play);
                    }

                    if (isTrackCurrent) {
					    // Pause appears while Playing or Preparing, and stop in any state other
					    // than Stopped.
					    if (  state == AudioService.PlaybackState.Playing
						   || state == AudioService.PlaybackState.Preparing)
						{
							menu.add(16,
								position,
								0,
								R.string.audio_context_menu_pause);
                        }

                        if (state != AudioService.PlaybackState.Stopped) {
							menu.add(17,
								position,
								0,
								R.string.audio_context_menu_stop);
                        }

                        if (audioService  !=  null
                            &&  audioService.getPosition() > 0)
                        {
							menu.add(18,
								position,
								0,
								R.string.audio_context_menu_rewind);
                        }
				    }
                    else if (  0 < audioCacheService.getProgress(item.uri)) {
				        // track not being played, but we have progress to clear
						menu.add(18,
                       position,
                       0,
                       R.string.audio_context_menu_rewind);
				    }

                     // Delete appears only when the cache service has an entry for the URI.
                     if (item != null  &&  audioCacheService.hasEntry(item.uri))
                         menu.add(19,
								position,
								0,
								R.string.audio_context_menu_delete);
                }
            }
            
            // Added for every valid row when sharing is enabled, independent of the cache service.
            if (contextShareEnabled)
				menu.add(4,
  				      position,
  				      0,
  				      R.string.audio_context_menu_share);
		}
    }

    @Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		// The item id is the track position from onCreateItemContextMenu; -1 means no position.
		int index = menuItem.getItemId();
		if (index != -1) {
			// Group 6 is routed to the track info lookup below; every other group goes through the
			// switch.
			int groupId = menuItem.getGroupId();
			if (groupId != 6) {
			switch (groupId) {
				// Groups 1 to 3 set ringtone, notification or alarm sound. Write-settings access
				// is checked first; the storage permission step follows in
				// requestFileSavePermission.
				case 1:
					if (contextGroup1Enabled) {
						if (canWriteSettings()) {
							requestFileSavePermission(1, index);
						}
						else
							requestSettingsPermission(1, index);
					}
					break;
                case 2:
				    if (contextGroup2Enabled) {
					    if (canWriteSettings())
    						requestFileSavePermission(2, index);
    					else
    						requestSettingsPermission(2, index);
                    }
					break;
                case 3:
				    if (contextGroup3Enabled) {
					    if (canWriteSettings())
    						requestFileSavePermission(3, index);
    					else
    						requestSettingsPermission(3, index);
                    }
					break;
				case 4:
					if (contextShareEnabled) {
						Intent shareIntent = null;
						if (null != playlist) {
							AudioItem item = playlist.getItem(index);
							if (null != item) {
								// The row's text goes through buildListeningText; the app-name
								// fallback applies only if that returns an empty string.
								String shareText = buildListeningText(item);
								if (shareText.length() == 0)
									shareText = getString(R.string.listening_to, AppBranding.getAppName(this, themeId));
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						
						if (null != shareIntent)
							startActivity(shareIntent);
					}
					break;
				case 11:
					if (null != playlist) {
						AudioItem playItem = playlist.getItem(index);
						// Only remote, non-live items can be downloaded; others are ignored
						// without a message.
						if (null != playItem  &&  playItem.isRemote()  &&  !playItem.type.isLiveStream()) {
	                        // A fresh request code per download keeps each play PendingIntent
	                        // distinct, since PendingIntents with the same action and request code
	                        // would otherwise be treated as the same one.
	                        int requestCode = RequestCodes.next();
	                        PendingIntent playIntent = buildPendingPlayIntent(this, playlist, index, playItem.title, requestCode);
	                        if (playIntent != null) {
	                            // With the cache service bound the download is queued directly;
	                            // otherwise a DOWNLOAD intent with autoplay extras starts the
	                            // service.
	                            if (null != audioCacheService)
	                            	audioCacheService.enqueueDownload(playItem.uri, false, true, playIntent);
	                            else {
			                		Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
			                				null,
			                				getApplicationContext(),
			                				AudioCacheService.class);
			                        intent.putExtra(
                                        "com.ixlerel.dev22839.app160638.extra.FROM_URI", playItem.uri);
			                        intent.putExtra(
                                        "com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
			                		intent.putExtra(
                                        "com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT",
			                				playIntent);
			                        startService(intent);
	                            }

	                            analyticsEventName();
	                            getActivityTitleForAnalytics();
	                        }
	                        else
			    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
					break;
				case 12:
					if (null != playlist) {
						AudioItem downloadItem = playlist.getItem(index);
						// Same remote, non-live rule as above, but without autoplay.
						if (null != downloadItem  &&  downloadItem.isRemote()  &&  !downloadItem.type.isLiveStream()) {
				            if (null != audioCacheService)
				            	audioCacheService.downloadFile(downloadItem.uri, false);
							else {
		        	           	Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
               				            null,
               				            getApplicationContext(),
               				            AudioCacheService.class);
		                       	intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", downloadItem.uri);
		                       	intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
		                        startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it the selection does
					// nothing.
					if (null != playlist && null != audioCacheService) {
						AudioItem cancelItem = playlist.getItem(index);
						if (null != cancelItem)
							audioCacheService.cancelDownload(cancelItem.uri);
					}
					break;
				case 14:
					playTrack(index);
					analyticsEventName();
					getActivityTitleForAnalytics();
					break;
				case 15:
					playTrack(index);
					analyticsEventName();
					getActivityTitleForAnalytics();
					break;
				case 16:
					// Pause and stop act only when this row is the service's current track of this
					// playlist; otherwise the selection is consumed without effect.
					if (null != audioService && null != playlist) {
						boolean matchesCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (matchesCurrentPlaylist && playlist.isCurrentIndex(index)) {
							audioService.playerType = 2;
							audioService.setCachingEnabled(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (null != audioService && null != playlist) {
						boolean matchesCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (matchesCurrentPlaylist && playlist.isCurrentIndex(index)) {
							audioService.playerType = 2;
							audioService.setCachingEnabled(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (null != audioService && null != playlist) {
                        boolean updateUi = false;
						// For the current track playback seeks to 0 and stored progress is
						// cleared; for other tracks only stored progress is cleared. Either way
						// rows are redrawn.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.playerType = 2;
							audioService.setCachingEnabled(true);
            				audioService.seekTo(0);
            				if (null != audioCacheService)
            					audioCacheService.setProgress(playlist.getUri(index), 0);
							updateUi = true;
						}
						else if (null != audioCacheService) {
            				audioCacheService.setProgress(playlist.getUri(index), 0);
                            updateUi = true;
						}
                        
                        if (updateUi) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (null != adapter)
                                adapter.notifyDataSetChanged();
                        }
					}
					break;
				case 19:
					if (null != playlist) {
						AudioItem item = playlist.getItem(index);
						if (null != item) {
							// Deletes through the bound service, or sends a DELETE intent when it
							// is not bound.
							if (null != audioCacheService)
								audioCacheService.deleteCachedFile(item.uri);
							else {
		        	           	Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
               				            null,
               				            getApplicationContext(),
               				            AudioCacheService.class);
		                       	intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", item.uri);
		                        startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
			}
			else if (null != playlist) {
				// show track info
				AudioItem item = playlist.getItem(index);
				if (null != item) {
					pendingTrackItem = item;
					showDialog(DIALOG_GETTING_TRACK);
				}
			}
			// Every listed group and group 6 report the item as handled, even when nothing was
			// done.
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

    /**
     * Wraps the play intent as a service PendingIntent with flags 0; the caller's request code
     * keeps it apart from other play intents with the same action.
     */
    static PendingIntent buildPendingPlayIntent(
        final Context context,
        final Playlist playlist,
        final int index,
        final String displayName,
        final int requestCode)
    {
        final Intent intent = buildPlayIntent(context, playlist, index, displayName);
        final PendingIntent contentIntent =
            PendingIntent.getService(context, requestCode, intent, 0);

        return contentIntent;
    }

    /**
     * Builds the PLAY intent that starts playback once a download finishes: track index, player
     * type 2, playlist id when present, the manager's action prefix and the title when non-empty.
     */
    private static Intent buildPlayIntent(final Context context, Playlist playlist, int index, String displayName)
	{
        final Intent intent =
            new Intent(
                "com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context,
                AudioService.class);

		intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

        if (playlist != null)
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1580910318_d71cd27ce6_PlaylistManager.getActionPrefix());
        if (null != displayName  &&  !displayName.isEmpty()) {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", displayName);
        }

        // A nested PendingIntent for a PlaylistManager load of the saved JSON file travels with
        // the play intent, so the service can have the playlist loaded from that file.
        Intent loadIntent = Podcast_1580910318_d71cd27ce6_PlaylistManager.createLoadIntent(
                context,
                "Podcast_1580910318_d71cd27ce6_playlist.json");

        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT",
        		PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        
        return intent;
	}

    /**
     * Second step of a ringtone request, after write-settings access. The pending code and index
     * are stored first so onRequestPermissionsResult can finish the request after the asynchronous
     * permission prompt.
     */
    private void requestFileSavePermission(int requestCode, int index) {
    	pendingRequestCode = requestCode;
    	pendingTrackIndex = index;
    	  if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    	      != PackageManager.PERMISSION_GRANTED)
    	  {
    	    // Permission is not granted, show an explanation if needed
    	    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
    	            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    	        // When Android asks for a rationale, the explanation dialog runs first and only
    	        // its OK button requests the permission; cancelling or dismissing clears the
    	        // pending request.
    	        showPermissionDialog(
                    getString(R.string.file_save_permission_request), 
	                new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(
				final DialogInterface dialog,
                                final int which)
			{
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				case DialogInterface.BUTTON_POSITIVE:
		    	  // Passes pendingRequestCode, which equals requestCode here, so
		    	  // onRequestPermissionsResult receives the ringtone group.
		    	  ActivityCompat.requestPermissions(
                                      Podcast_1580910318_d71cd27ce6.this,
		    	      new String[]
		    	      {
		    	          Manifest.permission.WRITE_EXTERNAL_STORAGE
		    	      },
		    	      pendingRequestCode);
					break;
				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				}
			}

                            },
                        new DialogInterface.OnCancelListener()
                          {

                          @Override
                          public final void onCancel(DialogInterface dialog)
                          {
                        	  pendingRequestCode = -1;
                        	  pendingTrackIndex = -1;
                          }
            	        });
    	    }
    	    else {
                // No explanation needed, we can request the permission.
            	ActivityCompat.requestPermissions(this,
	    	    	    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
	    	    	    requestCode);
    	    }
    	  }
    	  else {
    		  // Permission has already been granted
    		  switch(requestCode) {
    		  // Codes map to ringtone types: 1 ringtone, 2 notification, 3 alarm; any other code
    		  // does nothing and the pending values are cleared.
    		  case 1:
    			  setRingtone(index, android.media.RingtoneManager.TYPE_RINGTONE);
    			  break;
    		  case 2:
    			  setRingtone(index, android.media.RingtoneManager.TYPE_NOTIFICATION);
    			  break;
    		  case 3:
    			  setRingtone(index, android.media.RingtoneManager.TYPE_ALARM);
    			  break;
    		  default:
    			  break;
    		  }
    		  pendingRequestCode = -1;
    		  pendingTrackIndex = -1;
    	  }
    	}

    /**
     * One click listener serves both buttons, so callers tell them apart by the which argument.
     */
    private void showPermissionDialog(String message,
			DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this)
           .setMessage(message)
           .setPositiveButton(android.R.string.ok, onClickListener)
           .setNegativeButton(android.R.string.cancel, onClickListener)
           .setOnCancelListener(onCancelListener)
           .create()
           .show();
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Each granted code sets the matching ringtone type for pendingTrackIndex; unknown codes
        // go to the superclass.
        switch (requestCode) {
	        case 1: {
	            // If request is cancelled, the result arrays are empty.
	            	if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            	{
	            		setRingtone(pendingTrackIndex,
	            				android.media.RingtoneManager.TYPE_RINGTONE);
	            	}
	            	break;
	        }
	        case 2: {
	            	if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            	{
	            		setRingtone(pendingTrackIndex, 
	            				android.media.RingtoneManager.TYPE_NOTIFICATION);
	            	}
	            	break;
	        }
	        case 3: {
	            	if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            	{
	            		setRingtone(pendingTrackIndex,
	            				android.media.RingtoneManager.TYPE_ALARM);
	            	}
	            	break;
	        }
	        default: {
	        		super.onRequestPermissionsResult(requestCode,
	        			permissions,
	        			grantResults);
	            	break;
	        }
        }
    	// Cleared after every result, granted or not, so a later request starts fresh.
    	pendingRequestCode = -1;
    	pendingTrackIndex = -1;
    }

    /**
     * First step when write-settings access is missing: the explanation dialog's OK opens the
     * system screen for this package, and onActivityResult resumes the request stored here.
     */
    private void requestSettingsPermission(final int requestCode, final int trackIndex) {
    	pendingRequestCode = requestCode;
    	pendingTrackIndex = trackIndex;
    	
        showPermissionDialog(
            getString(R.string.write_settings_permission_request), 
            new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(
					final DialogInterface dialog,
                    final int which)
				{
					switch(which) {
					case DialogInterface.BUTTON_NEGATIVE:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent =
							new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
						startActivityForResult(intent, MANAGE_WRITE_SETTINGS);
						break;
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
					}
				}

            },
            new DialogInterface.OnCancelListener()
              {

              @Override
              public final void onCancel(DialogInterface dialog)
              {
            	  pendingRequestCode = -1;
            	  pendingTrackIndex = -1;
              }
	        });
	}
    
    /**
     * Only Android M and later gate writing system settings; earlier versions always report true.
     */
    private boolean canWriteSettings() {
    	boolean allowed = true;
    	
		// Settings state is separate from normal permissions on Marshmallow and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)){
			allowed = false;
    	}
    	
    	return allowed;
    }

    /**
     * Called from lookup callbacks, possibly off the main thread: the task and pending item are
     * cleared at once, and all dialog work is posted to uiHandler.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (null != uiHandler) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed, not dismissed, so the next lookup recreates
                    // it and runs its prepare step again.
                    removeDialog(DIALOG_GETTING_TRACK);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /*
     * Fill the track info fields from the item and stream status
     */
    private void setTrackInfo(AudioItem item, StreamInfo info) {
        // With stream info the title becomes the item title, a blank line, then the song title
        // when one exists. Example: "Show" and song "Intro" give "Show", a blank line, then
        // "Intro".
        if (null != info  &&  info !=  StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0)
                trackInfoTitle = item.title
                                 + newline
                                 + newline
                                 + info.getSongTitle();
            else
                trackInfoTitle = item.title;
            // Status reads online when info.status is non-zero, followed by lines for current and
            // unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast =
                getString(  (info.status  !=  0)
                       ?   R.string.metadata_status_online
                       :   R.string.metadata_status_offline)

                + newline

                + getString(R.string.metadata_current_listeners,
                                info.currentListeners,
                                info.uniqueListeners)

                + newline

                + getString(R.string.metadata_peak_listeners,
                                info.peakListeners)

                + newline

                + getString(R.string.metadata_max_listeners,
                                info.maxListeners)

                + newline

                + getString(R.string.metadata_bitrate,
                                info.bitrate);
        }
        else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always emptied, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * False for null, and for the URI that last failed with code -1 or -3.
     */
    private boolean isNewHtml(String html) {
        return null  !=  html
             && !html.equals(lastBadHtml);
	}
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Inflated without a parent because the AlertDialog hosts the view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                       .setTitle(R.string.track_info_dialog_title)
                       .setView(trackInfoView)
                       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                           @Override
                           public final void onClick(DialogInterface dialog, int which) {
                               // Clearing the flag stops onSaveInstanceState from saving the
                               // scroll position and onPrepareDialog from filling the view.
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

        case DIALOG_GETTING_TRACK:
            ProgressDialog trackDialog = new ProgressDialog(this);
            dialog = trackDialog;
            trackDialog.setMessage(getString(R.string.getting_track_info));
            trackDialog.setIndeterminate(true);
            trackDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public final void onCancel(DialogInterface dialog)
                {
                    // Cancelling with a running lookup cancels the task and removes the dialog so
                    // it is rebuilt next time; without a task nothing else happens.
                    if (null != trackInfoTask) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        removeDialog(DIALOG_GETTING_TRACK);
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
    protected void onPrepareDialog(int id, Dialog d)
    {
        super.onPrepareDialog(id, d);
        
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Filled only while the dialog is meant to be open and its view exists.
            if (!showingTrackInfo || null == trackInfoView)
                break;

            TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (null != titleView) {
                // An empty or null title shows the track_has_no_title text instead.
                if (null  !=  trackInfoTitle  &&  trackInfoTitle.length() > 0)
                titleView.setText(trackInfoTitle);
                else
                titleView.setText(getString(R.string.track_has_no_title));
            }

            // Each section (artist, album, year, stream status, description) shows heading,
            // divider and text only when its text is non-empty; otherwise all three are gone.
            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line    = trackInfoView.findViewById(R.id.artist_line);
            TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (null != trackInfoArtist  &&  trackInfoArtist.length() > 0) {
                if (null != heading)
                    heading.setVisibility(View.VISIBLE);
                if (null != line)
                    line.setVisibility(View.VISIBLE);
                if (null != textView) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (null != heading)
                    heading.setVisibility(View.GONE);
                if (null != line)
                    line.setVisibility(View.GONE);
                if (null != textView)
                    textView.setVisibility(View.GONE);
            }

            heading  = trackInfoView.findViewById(R.id.album_heading);
            line     = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (null != trackInfoAlbum  &&  trackInfoAlbum.length() > 0) {
                if (null != heading)
                    heading.setVisibility(View.VISIBLE);
                if (null != line)
                    line.setVisibility(View.VISIBLE);
                if (null != textView) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (null != heading)
                    heading.setVisibility(View.GONE);
                if (null != line)
                    line.setVisibility(View.GONE);
                if (null != textView)
                    textView.setVisibility(View.GONE);
            }

            heading  = trackInfoView.findViewById(R.id.year_heading);
            line     = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (null != trackInfoYear  &&  trackInfoYear.length() > 0) {
                if (null != heading)
                    heading.setVisibility(View.VISIBLE);
                if (null != line)
                    line.setVisibility(View.VISIBLE);
                if (null != textView) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (null != heading)
                    heading.setVisibility(View.GONE);
                if (null != line)
                    line.setVisibility(View.GONE);
                if (null != textView)
                    textView.setVisibility(View.GONE);
            }

            heading  = trackInfoView.findViewById(R.id.shoutcast_heading);
            line     = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (null != trackInfoShoutcast  &&  trackInfoShoutcast.length() > 0) {
                if (null != heading)
                    heading.setVisibility(View.VISIBLE);
                if (null != line)
                    line.setVisibility(View.VISIBLE);
                if (null != textView) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (null != heading)
                    heading.setVisibility(View.GONE);
                if (null != line)
                    line.setVisibility(View.GONE);
                if (null != textView)
                    textView.setVisibility(View.GONE);
            }

            heading  = trackInfoView.findViewById(R.id.description_heading);
            line     = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (null != trackInfoDescription  &&  trackInfoDescription.length() > 0) {
                if (null != heading)
                    heading.setVisibility(View.VISIBLE);
                if (null != line)
                    line.setVisibility(View.VISIBLE);
                if (null != textView) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);

                    // The scroll is posted so it runs after the description has been laid out; an
                    // immediate scrollTo could be clamped to the old content height.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (null != scrollView) {
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                scrollView.scrollTo
                                    (0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            else {
                if (null != heading)
                    heading.setVisibility(View.GONE);
                if (null != line)
                    line.setVisibility(View.GONE);
                if (null != textView)
                    textView.setVisibility(View.GONE);
            }
            break;

        case DIALOG_GETTING_TRACK:
            // Every time the progress dialog is shown, its prepare step starts the lookup for
            // pendingTrackItem; a null item only posts removal of the dialog.
            final AudioItem item = pendingTrackItem;
            if (item == null) {
                if (null != uiHandler)
                    uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_GETTING_TRACK);
                        }
                    });
                break;
            }

            if (item.type.isLiveStream()) {
                // Live streams are queried for stream info unless their URI last failed; a
                // known-bad URI shows the dialog at once with empty info.
                if (isNewHtml(item.uri)) {
                    pendingTrackItem = item;
                    StreamInfoTask.ListListener callback = new StreamInfoTask.ListListener()
                    {

                        @Override
                        public void onStreamInfo(final StreamInfo streamInfo)
                        {
                            showTrackInfo(item, streamInfo);
                        }

                        @Override
                        public void onError(String url, int code)
                        {
                            // Only codes -3 and -1 mark the URL as bad; onError leaves the
                            // progress dialog as it is.
                            if (code == -3 || code == -1)
                                lastBadHtml = url;
                        }
                    };

                    StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] {item.uri});
                }
                else
                    showTrackInfo(item, StreamInfo.empty());
            }
            else {
                pendingTrackItem = item;

                // Both outcomes show the dialog with empty stream info; the tags read are not
                // used.
                TrackInfoCallback callback = new TrackInfoCallback ()
                {
                    // Whatever tags are read, the dialog is filled only from the item and empty
                    // stream info.
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                };

                if (item.isAsset())
                {
                    AssetLoadTask assetTask = new AssetLoadTask(callback);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = item.uri;
                        String folder = playlist.folder;
                        // Asset path is folder plus "/" plus URI, or just the URI when the folder
                        // is null or empty. Example: folder "audio" and "ep1.mp3" give
                        // "audio/ep1.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;

                        assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                    }
                    catch (IOException e) {
                        // When the asset cannot be opened the lookup is abandoned: state is
                        // cleared, removal of the progress dialog is posted, and the method
                        // returns.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (null != uiHandler)
                            uiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK);
                                }
                            });
                        return;
                    }
                }
                else
                {
                    // Other items are looked up by URI through RemoteInfoTask.
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] {item.uri});
                }
            }
            break;

        default:
            break;
        }
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode) {
  	        case MANAGE_WRITE_SETTINGS:
  	    		// Returning from the settings screen with access granted moves on to the storage
  	    		// permission step, if a request is still pending; without access the request is
  	    		// dropped.
  	    		if (canWriteSettings()) {
  	    			if (pendingRequestCode != -1 && pendingTrackIndex != -1)
  	    				requestFileSavePermission(pendingRequestCode, pendingTrackIndex);
  	    		}
  	    		else {
  					pendingRequestCode = -1;
  					pendingTrackIndex = -1;
  	    		}
  	    		break;
          default:
          	break;
    	}

        // Always forwarded, so the superclass sees every result, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isPhoneCapable() {
    	// Reports capable unless TelephonyManager says PHONE_TYPE_NONE; when no TelephonyManager
    	// is returned the device also counts as capable.
    	boolean capable = true;
    	
    	TelephonyManager tm =
		     (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    	if (null != tm) {
    		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
    				capable = false;
    	}
    	
    	return capable;
    }

    /**
     * Validates storage, playlist, index, item type and phone capability in turn, showing a toast
     * for the first failure, then asks SetRingtoneService to install the file as the given type.
     */
    private void setRingtone(int index, int ringtoneType) {
    	
		if (isExternalStorageMounted()) {
	        if (playlist != null) {
	        	
	        	AudioItem item = null;
    			if (playlist.isValidIndex(index))
    				item = playlist.getItem(index);
	    		
	            if (item != null) {
	    	        if (!item.type.isLiveStream()) {
	    	        	// Devices without phone support may still set notification and alarm
	    	        	// sounds; only the ringtone type is refused.
	    	        	if (isPhoneCapable() || ringtoneType != android.media.RingtoneManager.TYPE_RINGTONE) {
		                	Intent intent = new Intent(this,SetRingtoneService.class);
	
							// Item, playlist folder and ringtone type are sent; the service's
							// outcome comes back as SetRingtoneReceiver's RINGTONE_SET or ERROR
							// broadcasts.
							intent.putExtra(
								"com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM",
								item);
	
							intent.putExtra(
								"com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
	
							intent.putExtra(
								"com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
	
							startService(intent);
	    	        	}
	                    else {
	                    	Toast.makeText(this,
                                        R.string.unable_to_set_ringtone_on_wifi,
                                        Toast.LENGTH_LONG).show();
	                    }
	    	        }
	    	        else {
	    	        	Toast.makeText(this,
                                    getString(R.string.unable_to_set_live_stream,
                                              getRingtoneTypeName(ringtoneType)),
                                    Toast.LENGTH_LONG).show();
	    	        }
	            }
	            else {
    		        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            }
	        }
	        else {
	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
        }
        else {
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           getRingtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value; setRingtone passes only those three.
     */
    private String getRingtoneTypeName(final int ringtoneType)
    {
        final String typeName;
        switch (ringtoneType)
        {
            case android.media.RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case android.media.RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case android.media.RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }

    private static boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED, which means readable and writable; read-only media counts
        // as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /*
     * Build the text used when sharing a track
     */
    private String buildListeningText(AudioItem item) {
        // Builds the share line. A title gets any artist, album and formatted date in parentheses,
        // then a space and the URI; without a title only the URI is used. Example: title "Ep 5",
        // album "Show", no artist or date gives "Ep 5 (Show) " followed by the URI, wrapped in
        // listening_to.
        String text = "";
        if (null != item) {
            String title = item.title;
            if (null != title && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String pubDate = item.date;
                boolean hasArtist = null != artist && artist.length() > 0;
                boolean hasAlbum = null != album && album.length() > 0;
                boolean hasDate = null != pubDate && pubDate.length() > 0;
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum)
                            details = details + ", " + album;
                        if (hasDate)
                            details = details + ", " + formatDate(pubDate);
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasDate)
                            details = details + ", " + formatDate(pubDate);
                    }
                    else if (hasDate) {
                        details = details + formatDate(pubDate);
                    }
                    title = details + ")";
                }
                // The title is non-empty on this path, so a space always separates it from the
                // URI.
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            }
            else {
                String uri = item.uri;
                if (null != uri && uri.length() > 0)
                    text = item.uri;
            }
        }
        // A null item or one with neither title nor URI still yields listening_to with an empty
        // string, so callers' empty-text checks do not apply to that case.
        return getString(R.string.listening_to, text);
    }

    private String formatDate(String date) {
        // Parses the item's date string with DateParser and shows an abbreviated date without time
        // in the device locale.
        return DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    @Override
    public void onClick(View view) {
        if (null == view)
            return;

        int id = view.getId();
        if (id == R.id.play) {
            // Play always starts the service's current track of this playlist, or index 0 when
            // there is no playlist, and hands the playlist over first.
            if (null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX",
                        null != playlist ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                startService(intent);
                analyticsEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (null != audioService)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.stop) {
            if (null != audioService)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.prev) {
            // When the service holds this playlist the service moves; otherwise only the local
            // current index moves and the rows are redrawn.
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (null != playlist) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (null != playlist) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
                return;
            }
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            getString(R.string.audio_shuffle_is_off);
        }
        else if (id == R.id.indicator_repeat) {
            // Each tap cycles repeat OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with
            // a toast naming the new mode.
            Playlist.RepeatMode repeatMode = null != playlist ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    return;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    return;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * Show progress on the refresh action, or remember to do so once the menu exists
     */
    private void showRefreshProgress() {
        // Shows progress by expanding the refresh item's action view; before the menu exists the
        // request is kept in progressPending for onCreateOptionsMenu.
        if (null != refreshMenuItem) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
            return;
        }
        progressPending = true;
    }

    private void hideRefreshProgress() {
        // Clears progressPending even when no menu item exists, so a queued request is dropped
        // too.
        if (null != refreshMenuItem)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressPending = false;
    }

    /**
     * Asks PlaylistManager to load the saved JSON playlist if it is no older than maxAge; the
     * answer is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.action.LOAD",
                null, this, Podcast_1580910318_d71cd27ce6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
                "Podcast_1580910318_d71cd27ce6_playlist.json");
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.action.SAVE",
                null, this, Podcast_1580910318_d71cd27ce6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME",
                "Podcast_1580910318_d71cd27ce6_playlist.json");
        // The manager saves its current playlist, so this activity's list is set there before the
        // SAVE request starts.
        Podcast_1580910318_d71cd27ce6_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void showStatusText(String text) {
        statusText = text;
        // The view is looked up lazily and cached; onStop clears the cache so a fresh view is
        // found later.
        if (null == trackTitleView)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (null != trackTitleView)
            trackTitleView.setText(text);
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    private void startCacheSync() {
        // Any running sync is cancelled before a new one starts; cancel(true) also interrupts its
        // worker thread.
        if (null != cacheSyncTask)
            cacheSyncTask.cancel(true);
        cacheSyncTask = new CacheSyncTask();
        if (null != cacheSyncTask)
            cacheSyncTask.execute();
    }

    /*
     * Hand a newly loaded playlist to the audio service, keeping the current
     * track in step with what the service is playing
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Hands a freshly loaded playlist to the service, keeping the current track aligned with
        // what the service plays. A service playlist equal to this.playlist needs no reindexing;
        // one for another playlist stops here without a handover.
        if (null != audioService && null != loadedPlaylist) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (null != servicePlaylist) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist))
                        return;
                    // The service's own index is trusted when it still points at the item being
                    // played; otherwise the loaded list is searched by item and then by URI, and
                    // -1 leaves the loaded index unchanged.
                    int newIndex = servicePlaylist.getCurrentIndex();
                    if (newIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (null != serviceItem) {
                            newIndex = loadedPlaylist.indexOf(serviceItem);
                            if (newIndex == -1)
                                // Last resort, try matching by uri
                                newIndex = loadedPlaylist.indexOfUri(serviceItem.uri);
                        }
                        else
                            newIndex = -1;
                    }
                    if (loadedPlaylist.isValidIndex(newIndex))
                        loadedPlaylist.setCurrentIndex(newIndex);
                }
                // The loaded list takes the service's playback state, so row states stay correct
                // before the next state broadcast.
                loadedPlaylist.playbackState = audioService.getState();
            }
            // A service with no playlist also receives the loaded list here.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    public class SetRingtoneReceiver
           extends BroadcastReceiver
    {

        /**
         * Action names filtered for in onStart; both must match what SetRingtoneService
         * broadcasts.
         */
        public static final String RINGTONE_SET = "com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET";
        public static final String ERROR        = "com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!RINGTONE_SET.equals(action)) {
                ERROR.equals(action);
            }
        }
    }
    
    public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			if ("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced: true when the service has no playlist or
				// holds the old one, so the new list can be handed over afterwards.
				boolean samePlaylist = null != audioService  &&
										(  null == audioService.getPlaylist()
							            || audioService.getPlaylist().isSamePlaylist(playlist));
            	Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
            	Playlist.ShuffleMode shuffleMode = getShuffleMode();

	            Playlist loadedPlaylist = Podcast_1580910318_d71cd27ce6_PlaylistManager.getCurrentPlaylist();
	            if (null != loadedPlaylist) {
	            	playlist = loadedPlaylist;
	            	// Loaded lists always get repeat OFF from getDefaultRepeatMode and the shuffle
	            	// mode from getShuffleMode, whatever the file held.
	            	playlist.repeatMode = repeatMode;
	            	playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
	            	            	
				    updateAdapter();
				    // The loaded list is written back with the modes set above.
				    savePlaylist();
	
				    if (samePlaylist) {
					    audioService.setPlaylist(playlist);
					    audioService.playerType = 2;
				    }
	
					supportInvalidateOptionsMenu();
	            }
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
				expandPlaylist();
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean samePlaylist = null != audioService  &&
										(  null == audioService.getPlaylist()
								        || audioService.getPlaylist().isSamePlaylist(playlist));
            	Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
            	Playlist.ShuffleMode shuffleMode = getShuffleMode();
	
	            Playlist loadedPlaylist = Podcast_1580910318_d71cd27ce6_PlaylistManager.getCurrentPlaylist();
	            if (null != loadedPlaylist) {
	                playlist = loadedPlaylist;
	                
	                playlist.repeatMode = repeatMode;
	                playlist.shuffleMode = shuffleMode;

					// Same handling as a load, without the save (the expand request already asked
					// for one) and with refresh progress hidden at the end.
					syncServicePlaylist(playlist);

				    updateAdapter();

				    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

					supportInvalidateOptionsMenu();
	            }
	
	            hideRefreshProgress();
	        }
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to update
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra(
                    "com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
				if (null != status) {
					// PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
					// not a constant; only ERROR_EXPANDING changes the UI, by hiding refresh
					// progress.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					case ERROR_SAVING:
						break;
					case ERROR_LOADING:
						break;
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
    }

    public class AudioCacheServiceReceiver
    extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            
            String action = intent.getAction();
            
            // Any status change redraws every row, since the broadcast is not tied to a row here.
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter)
                	adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
                     ||
                     "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (null  !=  fromUri  &&  fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (null  !=  fromUri  &&  fromUri.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(fromUri);
                    // The deletion toast appears only when the URI belongs to this playlist.
                    if (index != -1)
                        Toast.makeText(Podcast_1580910318_d71cd27ce6.this,
                                       R.string.downloaded_file_deleted,
                                       Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                // Only the shared cache file and this activity's own file trigger a resync; loads
                // of other cache files are ignored.
                boolean isInterestingFile = null  !=  fileName  &&
                		(  fileName.equals("audio_cache.dat")
                   		|| fileName.equals("Podcast_1580910318_d71cd27ce6_cache.dat"));
                
                if (isInterestingFile) {
                	startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (null != adapter)
                    	adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action))
            {
                // Nothing to update
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action))
            {
                String msg = intent.getStringExtra(
                    "com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                // Empty or missing messages are not shown.
                if (null  !=  msg  &&  msg.length() > 0)
                    Toast.makeText(Podcast_1580910318_d71cd27ce6.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    public class AudioServiceReceiver
    extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            
            String action = intent.getAction();
            
            /*
             * Ignore these events if our playlist is not currently playing
             */
            if (!isCurrentPlaylistPlaying())
            	return;
            
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action))
            {
				intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter)
                	adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are skipped once onStop has cleared seekBar.
                if (null != seekBar) {
                	int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                	seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action))
            {
                String msg = intent.getStringExtra(
                                "com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                // Service errors replace the track title text and are kept in statusText for
                // recreation.
                if (null  !=  msg)
                	showStatusText(msg);
            }
        }
    }
    
    /**
     * Reconciles cache records with files on storage and with the service's playback state on a
     * worker thread, then redraws the list on the main thread if anything changed.
     */
    private class CacheSyncTask
    extends AsyncTask<Object, String, Boolean>
    {
        @Override
        protected final Boolean doInBackground(Object... params) {
        	// Copies the service field into a local so the whole pass works with one instance even
        	// if onStop clears the field meanwhile.
        	final AudioCacheService audioCacheService = Podcast_1580910318_d71cd27ce6.this.audioCacheService;
        	boolean changed = false;

            // For each item in our playlist check for changes
            if (null != playlist && null != audioCacheService) {
        		// Both storage checks are read once per pass, so a storage change takes effect on
        		// the next pass.
        		boolean checkFiles = NetworkState.isExternalStorageAvailable();
        		boolean downloadAll = NetworkState.isDownloadAllowed();

        		// With a player, the full pass also updates download queues and playing states;
        		// without one, only the file checks in the second loop run.
        		if (null != audioService) {
        			// Is the player associated with this playlist
                	boolean playerIsForUs = playlist.isSamePlaylist(audioService.getPlaylist());
                	
                	// AudioItem.empty() stands in when the player holds another list, and
                	// isCurrentItem is always combined with playerIsForUs before use.
                	AudioItem currentPlayingItem = playerIsForUs 
        										 ? audioService.getCurrentItem()
        										 : AudioItem.empty();
        			int size = playlist.size();
        			// Checking isCancelled on each item lets startCacheSync and onStop stop a long
        			// pass early.
        			for (int i = 0; i < size && !isCancelled(); ++i) {
        				AudioItem item = playlist.getItem(i);
        				if (null != item) {
        					String fromUri = item.uri;
        					boolean isCurrentItem = item.isSameAs(currentPlayingItem); 
        					if (audioCacheService.isCached(fromUri)) {
                            	CacheItem ci = audioCacheService.getItem(fromUri);
        						// A record marked downloaded whose file is missing, or that cannot
        						// be checked because storage is unavailable, loses its downloaded
        						// flag.
        						if (ci.downloaded) {
                					if (!checkFiles || !fileExists(audioCacheService, ci.fileName)) {
                						audioCacheService.setFlag(fromUri, false);
                						changed = true;
                					}
        						}
        						else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
	    							// A DOWNLOADED record without the flag gets it back when the
	    							// file exists and is reset to NONE otherwise; changed is set
	    							// in both cases.
	    							if (checkFiles && fileExists(audioCacheService, ci.fileName))
	    								audioCacheService.setFlag(fromUri, true);
    								else
	                                	audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                               		changed = true;
        						}
        						
        						CacheItem.CacheState state = ci.state;
        						// Queued remote, non-live files start downloading only when
        						// NetworkState allows downloads.
        						if (downloadAll && state == CacheItem.CacheState.QUEUED) {
                            		if (item.isRemote()  &&  !item.type.isLiveStream()) {
                                		audioCacheService.downloadFile(item.uri, false);
                            		}
        						}
        						else if (state == CacheItem.CacheState.PLAYING ||
        								 state == CacheItem.CacheState.STREAMING) {
                            	// Items marked playing or streaming that are not the service's
                            	// current item of this list are set to STOPPED.
                            	if (!playerIsForUs || !isCurrentItem) {
                            		audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                               		changed = true;
                            	}
        						}
        					}

        					// The current item's status follows the service: STREAMING or PLAYING
        					// while playing, PAUSED while paused, unchanged otherwise.
        					if (playerIsForUs && isCurrentItem) {
        						if (audioService.isPlaying()) {
        							if (audioService.isStreaming()) {
        								// Playing a stream
                        				audioCacheService.setStatus(fromUri, CacheItem.CacheState.STREAMING);
        							}
        							else {
                        				audioCacheService.setStatus(fromUri, CacheItem.CacheState.PLAYING); 
        							}
                               		changed = true;
                				}
        						else if (audioService.isPaused()) {
                					audioCacheService.setStatus(fromUri, CacheItem.CacheState.PAUSED);
                               		changed = true;
                				}
        					}
        				}
        			}
        		}
        		else {
        			int size = playlist.size();
        			for (int i = 0; i < size && !isCancelled(); ++i) {
        				AudioItem item = playlist.getItem(i);
        				if (null != item) {
        					String fromUri = item.uri;
        					if (audioCacheService.isCached(fromUri)) {
                            	CacheItem ci = audioCacheService.getItem(fromUri);
        						if (ci.downloaded) {
                					if (!checkFiles || !fileExists(audioCacheService, ci.fileName)) {
                						audioCacheService.setFlag(fromUri, false);
                						changed = true;
                					}
        						}
        						else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
	    							if (checkFiles && fileExists(audioCacheService, ci.fileName))
	    								audioCacheService.setFlag(fromUri, true);
    								else
	                                	audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                               		changed = true;
        						}
        					}
        				}
        			}
        		}
        	}
        	else if (null != playlist) {
        		AudioCacheService service = audioCacheService;
        	}
        	
        	return changed;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
        	// Redraws only when the pass changed something and was not cancelled, since a
        	// cancelled pass may belong to a stopped activity.
        	if (!isCancelled() && result) {
        		if (recyclerView != null) {
        				RecyclerView.Adapter adapter = recyclerView.getAdapter();
        				if (null != adapter)
        					adapter.notifyDataSetChanged();
        		}
        	}
        }

        @Override
		protected final void onCancelled() {
        }
        
        /**
         * Missing service or an empty file name counts as not existing; otherwise the service
         * resolves the name to a path that is checked on disk.
         */
        private boolean fileExists(AudioCacheService audioCacheService, String filename) {
        	return null != audioCacheService  &&  null != filename  &&  filename.length() > 0
        		 ? new File(audioCacheService.getFilePath(filename)).exists()
        		 : false;
        }
    }
    
	@Override
    protected void onUserLeaveHint() {
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        // Tells the superclass this screen uses its toolbar.
        return true;
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Type name handed to the superclass for analytics.
        String typeName = "Podcast";
        return typeName;
    }
    
    @Override
    protected boolean isDetailActivity() {
    	// Marks this as a list screen rather than a detail screen for the superclass.
    	return false;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
    	// The superclass is told not to apply a custom window color here.
    	return false;
    }
    
    @Override
	protected void onToolbarSwatchReady(int rbg, int headerRgb) {
		// -1 means no swatch color; the previous toolbarColor is kept in that case.
		if (rbg != -1)
			toolbarColor = rbg;
	}
}
