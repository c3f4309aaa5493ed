/*
 * Shows a podcast episode list in a RecyclerView and controls playback, downloads, ringtone
 * setting and track info through two bound services, an audio player service and an audio cache
 * service. onStart binds both services and registers four local broadcast receivers, and onStop
 * undoes all of that after saving the playlist and the list scroll position. The playlist is built
 * straight from string-array resources, or, when it is expandable, loaded or expanded by a
 * playlist manager service that replies by broadcast; the activity then adopts the manager's
 * current playlist, syncs it with the player and refreshes the adapter. Context-menu choices are
 * told apart by group id and turned into service intents or direct service calls. Track info is
 * fetched by background tasks while dialog 3 shows progress, and the result is shown in dialog 2.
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

public class Podcast_1580908347_673a660b3a extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
	// Context menu groups
	
	private static final int GROUP_ID_SET_RINGTONE = 1;
	/**
	 * Values 1 to 3 are also used as runtime permission request codes by requestStoragePermission,
	 * and onRequestPermissionsResult routes exactly these codes to setRingtone, so they must stay
	 * distinct from each other and from WRITE_SETTINGS_REQUEST.
	 */
	private static final int GROUP_ID_SET_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ID_SET_ALARM_SOUND = 3;
	private static final int GROUP_ID_SHARE_ITEM = 4;
	private static final int GROUP_ID_TRACK_INFO = 6;
	/**
	 * Each group id marks one kind of context-menu entry. The menu item id carries the track
	 * index, so onContextItemSelected chooses the action from the group id alone and reads the
	 * track from the item id.
	 */
	private static final int GROUP_ID_DOWNLOAD_AND_PLAY_ITEM = 11;
	private static final int GROUP_ID_DOWNLOAD_ITEM = 12;
	private static final int GROUP_ID_CANCEL_DOWNLOAD_ITEM = 13;
	private static final int GROUP_ID_STREAM_ITEM = 14;
	private static final int GROUP_ID_PLAY_ITEM = 15;
	private static final int GROUP_ID_PAUSE_ITEM = 16;
	private static final int GROUP_ID_STOP_ITEM = 17;
	private static final int GROUP_ID_REWIND_ITEM = 18;
	private static final int GROUP_ID_DELETE_FILE = 19;
	
	/**
	 * Request code for the system write-settings screen started in requestSettingsPermission;
	 * onActivityResult matches it to resume the ringtone request saved in pendingRequestCode and
	 * pendingPosition.
	 */
	private static final int WRITE_SETTINGS_REQUEST = 50;
	
	/**
	 * Static, so one value holds for every instance of the activity; when false,
	 * onCreateItemContextMenu leaves out the download and download-and-play entries for remote
	 * items that are not in the cache.
	 */
	private static boolean cacheMenuEnabled = true;
	/**
	 * One helper shared by all instances; isParentReachable hands it this activity and the
	 * "material" key to decide whether the parent can be reached.
	 */
	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
	
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		// The parent class names come from the activity_000_classes string array, so changing that
		// resource changes the parents this activity reports.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1580908347_673a660b3a_activity_title);
	}
	
	@Override
	protected void setContentView()
	{
		// The audio_main layout must provide the recycler, contentAdLayout, track_title and
		// time_current views looked up by id later; the recycler is used without a null check, so
		// it must exist.
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Fetched before anything else uses it, because onStart registers every receiver through
		// this manager and onStart always follows onCreate.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
        
		setToolbarTitle(R.string.Podcast_1580908347_673a660b3a_activity_title);

		final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
		// Stored in the field before the playlist is built below, because refreshAdapter returns
		// early while recyclerView is still null.
		recyclerView = recycler;
		// Tells the RecyclerView that adapter changes do not alter its own size, which lets
		// notifyDataSetChanged calls in the receivers skip a full relayout of the parent.
		recycler.setHasFixedSize(true);
		
		layoutManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(layoutManager);

		// -1 marks the theme color as not yet fetched, so it is read from branding only once per
		// instance; the share fallback text later passes it to AppBranding.getAppName.
		if (themeColor == -1)
		{
			themeColor = AppBranding.getThemeColor(this);
		}
        
        // Set when a track-info fetch was still running when the state was saved; it forces the
        // playlist load below to use a maximum age of 0 instead of one day.
        boolean kill = false;
        if (savedInstanceState != null)
        {
            // Every key read here is written by onSaveInstanceState under the same spelling,
            // including "LastBad7Html"; renaming a key on one side only drops that value on
            // recreation.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored pendingItem means dialog 3 was waiting for track info; onPrepareDialog
            // reads this field to start the fetch again.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                kill = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // Defaults to 0 when the track-info dialog was not showing at save time, so the
            // description opens scrolled to the top.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored status text is pushed to the track_title view at once, and
			// setStatusText stores it again so the next save keeps it.
			if (statusText != null)
			{
				setStatusText(statusText);
			}
            // Remembers that the refresh spinner was asked for before the options menu existed;
            // onCreateOptionsMenu starts it once the menu item is found.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		
		final Intent intent = getIntent();
        if (intent != null)
        {
            // -1 means no track should auto-play; any other value is consumed once by
            // refreshAdapter or by the player connection, whichever first sees both a playlist and
            // a bound player.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
		    intent.getBooleanExtra("fromNotification", false);
		}
	    autoPlayPending = false;
	    
	    // When the manager is idle, this activity decides here how to get its playlist. An
	    // expandable playlist is loaded from its JSON file, and the answer comes back as
	    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; a fixed playlist is built at once from
	    // resources.
	    if (!Podcast_1580908347_673a660b3a_PlaylistManager.isLoadingOrExpanding(this))
	    {
	        // not trying to load/expand the playlist, so we'll do it here
	        playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580908347_673a660b3a_track_types, R.array.Podcast_1580908347_673a660b3a_track_files);
	        if (playlistExpandable)
	        {
	            needRefreshAction = true;
	            // With no saved track-info state the load accepts a file up to DAY_IN_MILLIS
	            // (86,400,000 ms) old; with track info showing or pending it passes 0 instead.
	            loadPlaylist((showingTrackInfo || kill) ? 0L : DateUtils.DAY_IN_MILLIS);
	        }
	        else
	        {
	            final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
	            // The same id is set in expandPlaylist, so a playlist built here and one built by
	            // expansion compare as the same playlist when matched against the player's.
	            builder.id = "Podcast_1580908347_673a660b3a/podcast_playlist_3";
	            // addTracks returns the builder that is configured and built below, so the mode
	            // settings go on that returned builder and not on the first one.
	            final Playlist.PlaylistBuilder resourceBuilder = builder.addTracks(
	                        this,
	                        R.array.Podcast_1580908347_673a660b3a_track_files,
                            R.array.Podcast_1580908347_673a660b3a_track_titles,
                            R.array.Podcast_1580908347_673a660b3a_track_descriptions,
                            R.array.Podcast_1580908347_673a660b3a_track_types);
	            resourceBuilder.advanceMode = Playlist.AdvanceMode.MANUAL;
	            resourceBuilder.shuffleMode = getShuffleMode();
	            resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
	            // Class name of the episode activity that this playlist opens tracks in, the same
	            // value expandPlaylist sets.
	            resourceBuilder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a_Episode";
	            playlist = resourceBuilder.build();
	            // The fixed playlist is ready at once, so the adapter is created or updated right
	            // away instead of waiting for a manager broadcast.
	            refreshAdapter();
	        }
	    }
	    else
	    {
	        // we're either loading or expanding, so let that complete since it might
	        // cause the playlist to change
	        if (savedInstanceState == null)
	        {
	            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1580908347_673a660b3a_track_types, R.array.Podcast_1580908347_673a660b3a_track_files);
	            needRefreshAction = playlistExpandable;
	        }
	        // Only an expansion shows the refresh progress; if the menu is not built yet,
	        // showRefreshAction records the request in startProgressWhenReady instead.
	        if (Podcast_1580908347_673a660b3a_PlaylistManager.isExpanding(this))
	        {
	            // show the progress indicator
	            showRefreshAction();
	        }
        }
        
        // Hardware volume keys adjust the music stream while this activity is in front, whether or
        // not anything is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// The display rotation is recorded once at creation, left at -1 when no display is
			// returned.
			displayRotation = display.getRotation();
		}
	}
    
    private static String analyticsEventName()
    {
        // Yields "podcast_event", the lower-cased activity type followed by "_event".
        return "Podcast".toLowerCase() + "_event";
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// The player type preference is read again on every start, so a change made in
		// PodcastPreferences takes effect when the user comes back.
		playbackMode = PodcastPreferences.getPlayerType(this);

		// serviceBinding stops a second bindService call while the first connection is still
		// pending; onServiceConnected sets serviceBound, and onStop clears both flags.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
			// The player is only bound here, with BIND_AUTO_CREATE creating it if needed;
			// playTrack and the button handlers start it with explicit actions when playback is
			// requested.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			// start/bind the caching service
			final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Starting the cache service before binding keeps it running after onStop unbinds, so
			// downloads can go on while the activity is stopped.
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCacheService != null)
		{
			// When the cache service is still bound, the same two cache files as in
			// cacheConnection's onServiceConnected are applied again, so entries saved by other
			// screens are merged back in.
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580908347_673a660b3a_cache.dat");
		}
		
		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// sets the field back to null, so every start registers exactly once.
		if (audioCacheServiceReceiver == null)
		{
			// The actions here are the ones AudioCacheServiceReceiver tests for; an action left
			// out of the filter never reaches it.
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
			}
		}
		
		if (audioServiceReceiver == null)
		{
			// Filters the player broadcasts; AudioServiceReceiver ignores all of them unless the
			// player holds this activity's playlist.
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			// The ringtone receiver gets both the success and the error action from
			// SetRingtoneService.
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			// The manager broadcasts carry this activity's own action prefix, so results for other
			// playlist managers are not delivered here.
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists depend on the manager, so a fixed playlist has nothing to
		// reload on restart.
		if (playlistExpandable)
		{
			AdManager.onActivityRestart();
			
			// Picks up work the manager finished while this activity was stopped and its receiver
			// was unregistered, since those broadcasts were missed.
			final PlaylistStatus status = Podcast_1580908347_673a660b3a_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				// if expanding finished while we were stopped...
				expandPlaylist();
				// An EXPANDED status starts a new expansion and returns, so the SAVED check below
				// runs only for other statuses.
				return;
			}
			if (status == PlaylistStatus.SAVED)
			{
				// if the playlist was saved while we were stopped...
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// The scroll position and current track are written on every pause, so they survive even
		// if the process is killed before onStop.
		savePlaybackState();
		
		// Reset on every pause; onRetainCustomNonConfigurationInstance sets it to true again
		// during a configuration change.
		configChangeRetained = false;
	}

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        
        // The banner is loaded again into the same contentAdLayout that onCreate used.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// The playlist is saved only when no save or expansion is running, so two writes to the
		// same JSON file never overlap.
		if (playlistExpandable && !Podcast_1580908347_673a660b3a_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (cacheTask != null)
		{
			// The refresh task is cancelled because audioCacheService is cleared further down; the
			// task works on its own copy of that reference.
			cacheTask.cancel(true);
			cacheTask = null;
		}
		
		if (serviceBound || serviceBinding)
		{
			// Unbinding when serviceBinding alone is set also covers a connection that has not
			// completed yet.
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null)
		{
			// The adapter drops its cache source before the cache service is unbound, so list rows
			// stop querying a service this activity no longer holds.
			adapter.setCacheSource((CacheSource) null);
		}
		
		// The save request is issued before unbinding, while audioCacheService still points at the
		// bound service.
		AudioCacheService.requestSave(this, audioCacheService);
		
		if (cacheBound || cacheBinding)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			// Cleared so later code such as playTrack and onCreateItemContextMenu takes its
			// no-cache paths until the service binds again.
			audioCacheService = null;
		}
		
		if (audioCacheServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		
		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Both views are looked up again when needed; setStatusText re-finds trackTitleView
		// lazily.
		trackTitleView = null;
		seekBar = null;
		
		// Collapses the refresh spinner and clears startProgressWhenReady, so a later start does
		// not show stale progress.
		hideRefreshAction();
	}
	
	@Override
	public void onDestroy()
	{
		if (pendingTask != null)
		{
			// Cancelling the track-info task stops its callback from posting dialog work to an
			// activity being destroyed.
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}
    
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being kept across a configuration change; onPause sets it
        // back to false.
        configChangeRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        
        // pendingItem is saved only when a fetch is in flight, and onCreate treats its absence as
        // "no fetch pending".
        if (pendingItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The scroll offset of the track-info dialog is captured only while that dialog is showing
        // and its view has been inflated.
        if (showingTrackInfo && trackInfoView != null)
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast";
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
	
	@Override
	protected void onToolbarSwatchReady(int color, int textColor)
	{
		// -1 means no swatch color was found, so the previous toolbar color is kept.
		if (color != -1)
		{
			toolbarColor = color;
		}
	}
	
	// Expand playlist
    
    private void expandPlaylist()
    {
        // Builds an empty playlist carrying the same id and modes as the fixed one and hands it to
        // the manager as its current playlist before sending EXPAND, together with the resource
        // array ids and the JSON file name. The expanded result comes back as PLAYLIST_EXPANDED.
        final Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1580908347_673a660b3a_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1580908347_673a660b3a/podcast_playlist_3";
        builder.advanceMode = Playlist.AdvanceMode.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a_Episode";
        Podcast_1580908347_673a660b3a_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580908347_673a660b3a_track_files);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580908347_673a660b3a_track_titles);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580908347_673a660b3a_track_descriptions);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580908347_673a660b3a_track_types);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908347_673a660b3a_playlist.json");
        // Asks the manager to write the expanded playlist to its JSON file, which later loads with
        // a maximum age read back by loadPlaylist.
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
		
		// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
		showRefreshAction();
    }
	
	// Adapter
	
	private void refreshAdapter()
	{
	    // Returns early when called before onCreate has stored the recycler.
	    final RecyclerView recycler = recyclerView;
        if (recycler == null)
        {
            // too early
            return;
        }

	    if (recycler.getAdapter() == null)
	    {
	        // The first call creates the adapter with this activity as both the item-click and the
	        // context-menu listener; audioCacheService may still be null and is supplied later by
	        // the cache connection.
	        recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1580908347_673a660b3a));
	    }
	    else
	    {
            final PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                // A null cache service is not pushed here; cacheConnection's onServiceConnected
                // sets the source once the service is bound.
                if (audioCacheService != null)
                {
                    adapter.setCacheSource(audioCacheService);
                }
            }
	    }
		
	    // Every refresh scrolls back to the saved listIndex, so a reloaded playlist opens at the
	    // position saved at the last pause.
	    restoreListScroll();
	    if (playlist != null && audioService != null)
	    {
	        // Auto-play starts only if the player is stopped, or paused on a different playlist.
	        // For example, with autoPlayTrack 3 and the player paused on this same playlist,
	        // nothing plays, yet autoPlayTrack is still reset to -1.
	        if (autoPlayTrack >= 0)
	        {
	            final boolean sameAs = playlist.isSamePlaylist(audioService.getPlaylist());
	            if (audioService.isStopped() || (audioService.isPaused() && !sameAs))
	            {
	                playTrack(autoPlayTrack);
	            }
	            autoPlayTrack = -1;
	        }
	        else
	        {
	            // Without a pending auto-play the method returns here, leaving autoPlayPending
	            // unchanged.
	            if (!autoPlayPending)
	            {
	                return;
	            }
	            final boolean sameAs = playlist.isSamePlaylist(audioService.getPlaylist());
	            if (audioService.isStopped() || (audioService.isPaused() && !sameAs))
	            {
	                playTrack(0);
	            }
	        }
	        autoPlayPending = false;
	    }
	}

	// Open episode page
	
	@Override
	public final void onItemClick(final int trackIndex)
	{
		// A negative index comes from a row with no valid position and is ignored.
		if (trackIndex < 0)
		{
			return;
		}
		
		final Intent intent = new Intent(this, Podcast_1580908347_673a660b3a_Episode.class);
		// CLEAR_TOP reuses an episode activity already in the back stack instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", trackIndex);
		// The episode activity reads the playlist from the manager's current-playlist slot, so it
		// must be set before the launch.
		Podcast_1580908347_673a660b3a_PlaylistManager.setCurrentPlaylist(playlist);
        
        // The launch is wrapped in an action object and handed to the interstitial call, which
        // receives the intent to open.
        AdManager.showInterstitial(this, new ActivityLaunchAction(this, intent));
	}
	
	// Playback control
	
	private void playTrack(final int index)
	{
		if (playlist != null)
		{
			// The playlist's current index is moved before playback, so the context menu and
			// goto_current_track see the new track even before the player replies.
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = null;
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null)
		{
			// The item is looked up through the adapter, and nothing is sent unless both the item
			// and the bound player exist.
			item = adapter.getItem(index);
		}
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setCachingEnabled(true);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
			if (audioCacheService != null)
			{
				// A stored position from the cache service is resumed. For example, progress 90000
				// adds SEEK_TO 90000; a negative value adds no extra, and 0 (set by rewind) adds
				// SEEK_TO 0.
				final int progress = audioCacheService.getProgress(item.uri);
				if (progress >= 0)
				{
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
				}
			}
			startService(intent);
			// Cleared so that the next setStatusText looks up the title view again.
			trackTitleView = null;
			// The play intent doubles as the bind intent when the player is not bound yet, so the
			// connection is made while the track starts.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
    
    /**
     * Applies the mode to the player and to the playlist, then stores it in shared preferences; a
     * non-empty message is shown as a toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }
	    final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev22839.app160638.SoundBoardActivity", MODE_PRIVATE);
	    if (prefs != null)
	    {
	        final SharedPreferences.Editor e = prefs.edit();
	        if (e != null)
	        {
	            // The mode is stored as its enum name, so renaming the enum constants changes the
	            // stored value.
	            e.putString("REPEAT_MODE", mode.name());
	            // commit writes synchronously, so the value is on disk before the method returns.
	            e.commit();
	        }
	    }
	    if (message != null && message.length() > 0)
        {
            if (message != null && message.length() > 0)
            {
                // One toast is created and reused, so repeated taps on the repeat indicator
                // replace its text instead of queuing new toasts.
                if (toast == null)
                {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null)
                {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }
	
	/**
	 * As written it yields SEQUENTIAL, the shuffle mode applied to every playlist built, expanded
	 * or loaded by this activity.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
	    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
		return mode;
	}
	
	// State restore and save
	
	private void restoreListScroll()
	{
	    // Activity-private preferences; listIndex defaults to 0, the top of the list, when
	    // savePlaybackState has never run.
	    final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null)
	    {
	        final int scrollIndex = prefs.getInt("listIndex", 0);
	        if (layoutManager != null)
	        {
	            layoutManager.scrollToPosition(scrollIndex);
	        }
	    }
	}
    
    private void savePlaybackState()
    {
        if (layoutManager != null)
        {
            // findFirstCompletelyVisibleItemPosition returns NO_POSITION when no row is fully
            // visible, for example with an empty list, and that case is stored as 0.
            final int scrollIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            final int index = scrollIndex != RecyclerView.NO_POSITION ? scrollIndex : 0;
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                final SharedPreferences.Editor e = prefs.edit();
                if (e != null)
                {
                    e.putInt("listIndex", index);
                    if (playlist != null)
                    {
                        // The playback state is stored by enum name together with the playlist's
                        // current index, but only when a playlist exists.
                        e.putString("playerState", playlist.playbackState.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }
	
	// Options menu
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// When sharing is on, the share item is forced onto the toolbar with its icon; when it is
		// off, the item is removed from the menu altogether.
		if (shareActionEnabled)
		{
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			    if (item != null)
			    {
			        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			        item.setIcon(R.drawable.ic_share_black_24dp);
			    }
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
	    
	    // The refresh item is kept only for playlists that can be expanded. If showRefreshAction
	    // ran before the menu existed, startProgressWhenReady triggers the spinner now that the
	    // item is known.
	    if (needRefreshAction)
	    {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady)
	        {
	            showRefreshAction();
	        }
	    }
	    else
	    {
	        refreshMenuItem = null;
	        // refreshMenuItem is cleared with the removal, so showRefreshAction and
	        // hideRefreshAction find nothing to animate.
	        menu.removeItem(R.id.refresh);
	    }
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// goto_current_track is shown only when the player holds this playlist and the playlist
		// has a current index other than -1.
		final MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			if (playlist != null && audioService != null)
			{
				final boolean isTheCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentTrackIndex = playlist.getCurrentIndex();
				item.setVisible(isTheCurrentTrack && currentTrackIndex != -1);
			}
			else
			{
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean handled = false;
		switch (item.getItemId())
		{
			// Opens the episode page for the player's current track; in every other case it shows
			// the no_current_track toast, and the selection counts as handled either way.
			case R.id.goto_current_track:
			    if (playlist != null && audioService != null)
                {
                    final boolean isTheCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    final int currentTrackIndex = playlist.getCurrentIndex();
                    if (isTheCurrentTrack && currentTrackIndex != -1)
					{
						final Intent intent = new Intent(this, Podcast_1580908347_673a660b3a_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrackIndex);
						Podcast_1580908347_673a660b3a_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
                        handled = true;
					}
                    else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        handled = true;
					}
                }
                else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
				}
                break;

			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;

			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
                break;

			case R.id.refresh:
                // The scroll position is saved before expanding so that the refreshed list returns
                // to the same spot through restoreListScroll.
                savePlaybackState();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
				handled = true;
				break;
				
			case R.id.repeat_mode_off:
				// Each repeat choice is handled only when a playlist exists; otherwise handled
				// stays false and the base class receives the item.
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.shuffle_mode_off:
			{
			    final Playlist.ShuffleMode defaultShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			    break;
			}
			    
			case R.id.shuffle_mode_on:
			{
			    final Playlist.ShuffleMode defaultShuffleMode = Playlist.ShuffleMode.SHUFFLE;
			    break;
			}
				
			case R.id.share:
			{
				// The share text is chosen in order: the player's now-playing text and current URI
				// when the player is active, then the playlist's current track, and last the app
				// name.
				String listeningTo = "";
                if (audioService != null && audioService.isActive())
				{
					final String title = audioService.getNowPlayingText();
                    // The now-playing text is skipped when it equals the no_track string, so the
                    // placeholder is never shared as a title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        listeningTo = getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null)
                    {
                        if (listeningTo.length() > 0)
                        {
                            // The separating space is added only when a title came first, so the
                            // text is "title uri" or the bare URI.
                            listeningTo += " ";
                        }
                        listeningTo += currentItem.uri;
                    }
				}
                else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					listeningTo = describeTrack(playlist.getCurrentItem());
				}
				
                if (listeningTo.length() == 0)
                {
                    // This fallback is used when no title or URI was found, and it fills
                    // listening_to with the app name.
                    listeningTo = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
                }

				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
				startActivity(intent);

				handled = true;
			}
			break;
		}
		if (!handled)
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	// Context menu
	
	private boolean isPlaylistPlaying()
	{
	    // True whenever the bound player holds this playlist, whatever its playback state; a true
	    // result also means audioService is non-null.
	    final boolean isPlaylistPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	    return isPlaylistPlaying;
	}
	
	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int index)
	{
		// Nothing is added for an invalid index or a missing playlist, so the menu ends up empty.
		if (playlist != null && playlist.isValidIndex(index))
		{
	        final AudioItem item = playlist.getItem(index);
	        if (item != null)
	        {
	            menu.setHeaderTitle(item.title);
	        }
		    else
		    {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
		    
		    if (audioCacheService != null)
		    {
		        // Remote items that are not local files and have no cache entry get the download
		        // and stream entries; every other item gets the play, pause, stop, rewind and
		        // delete entries.
		        if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.hasEntry(item.uri))
		        {
		            if (cacheMenuEnabled)
					{
						final CacheItem.CacheState status = audioCacheService.getStatus(item.uri);
						// Downloading is offered unless the item is already queued, downloading,
						// downloaded or playing; download-and-play is also held back while the
						// item is streaming.
						final boolean canDownload = status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING
								&& status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING;
						if (canDownload)
						{
							if (audioCacheService.getStatus(item.uri) != CacheItem.CacheState.STREAMING)
							{
								menu.add(GROUP_ID_DOWNLOAD_AND_PLAY_ITEM, index, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}
							menu.add(GROUP_ID_DOWNLOAD_ITEM, index, Menu.NONE, R.string.audio_context_menu_download);
						}
					}
		            // Cancel is offered only while the cache service reports DOWNLOADING for this
		            // URI.
		            final boolean downloading = audioCacheService.getStatus(item.uri) == CacheItem.CacheState.DOWNLOADING;
		            if (downloading)
		            {
		                menu.add(GROUP_ID_CANCEL_DOWNLOAD_ITEM, index, Menu.NONE, R.string.audio_context_menu_cancel_download);
		            }
		            final CacheItem.CacheState status2 = audioCacheService.getStatus(item.uri);
	                // Streaming is offered unless the item is already streaming, downloading,
	                // downloaded or playing.
	                final boolean canStream = status2 != CacheItem.CacheState.STREAMING && status2 != CacheItem.CacheState.DOWNLOADING
	                		&& status2 != CacheItem.CacheState.DOWNLOADED && status2 != CacheItem.CacheState.PLAYING;
	                if (canStream)
	                {
	                    menu.add(GROUP_ID_STREAM_ITEM, index, Menu.NONE, R.string.audio_context_menu_stream);
	                }
		            // isPlaylistPlaying returns true only with a bound player, so audioService is
		            // non-null wherever itemIsCurrentItem is true.
		            final boolean itemIsCurrentItem = isPlaylistPlaying() && playlist.isCurrentIndex(index);
		            if (itemIsCurrentItem && audioService.isPlaying())
		            {
		                menu.add(GROUP_ID_PAUSE_ITEM, index, Menu.NONE, R.string.audio_context_menu_pause);
		            }
		            if (itemIsCurrentItem && (audioService.isPlaying() || audioService.isPaused()))
		            {
		                menu.add(GROUP_ID_STOP_ITEM, index, Menu.NONE, R.string.audio_context_menu_stop);
		                // Rewind appears for the current item once its position passes 0, and for
		                // other items when the cache holds a saved progress above 0.
		                if (audioService != null && audioService.getPosition() > 0)
		                {
		                    menu.add(GROUP_ID_REWIND_ITEM, index, Menu.NONE, R.string.audio_context_menu_rewind);
		                }
		            }
		            else if (audioCacheService.getProgress(item.uri) > 0)
		            {
		                menu.add(GROUP_ID_REWIND_ITEM, index, Menu.NONE, R.string.audio_context_menu_rewind);
		            }
		        }
		        else
		        {
		            final boolean itemIsCurrentItem = isPlaylistPlaying() && playlist.isCurrentIndex(index);
		            // The state comes from the playlist, which syncWithService fills from the
		            // player, not from a direct player query.
		            final AudioService.PlaybackState playbackState = playlist.playbackState;
		            // Play is offered for every item except the current one while it is Playing.
		            if (!itemIsCurrentItem || playbackState != AudioService.PlaybackState.Playing)
		            {
		                menu.add(GROUP_ID_PLAY_ITEM, index, Menu.NONE, R.string.audio_context_menu_play);
		            }
		            if (itemIsCurrentItem)
		            {
		                // Pause is offered while the current item is Playing or Preparing, and
		                // Stop in any state except Stopped.
		                if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing)
		                {
		                    menu.add(GROUP_ID_PAUSE_ITEM, index, Menu.NONE, R.string.audio_context_menu_pause);
		                }
		                if (playbackState != AudioService.PlaybackState.Stopped)
		                {
		                    menu.add(GROUP_ID_STOP_ITEM, index, Menu.NONE, R.string.audio_context_menu_stop);
		                }
		                if (audioService != null && audioService.getPosition() > 0)
		                {
		                    menu.add(GROUP_ID_REWIND_ITEM, index, Menu.NONE, R.string.audio_context_menu_rewind);
		                }
		            }
		            else if (audioCacheService.getProgress(item.uri) > 0)
		            {
		                menu.add(GROUP_ID_REWIND_ITEM, index, Menu.NONE, R.string.audio_context_menu_rewind);
		            }
		            // Delete is offered only for items with a cache entry, and only within this
		            // branch.
		            if (item != null && audioCacheService.hasEntry(item.uri))
		            {
		                menu.add(GROUP_ID_DELETE_FILE, index, Menu.NONE, R.string.audio_context_menu_delete);
		            }
		        }
		    }
		    
            // The share entry is added after either branch, and also when the cache service is not
            // bound.
            if (shareMenuEnabled)
            {
                menu.add(GROUP_ID_SHARE_ITEM, index, Menu.NONE, R.string.audio_context_menu_share);
            }
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the track index set in onCreateItemContextMenu, not a menu resource id.
		final int index = item.getItemId();
		// An item id of -1 carries no track index and goes to the base class.
		if (index != -1)
		{
			final int groupId = item.getGroupId();
			if (groupId != GROUP_ID_TRACK_INFO)
			{
				switch (groupId)
				{
					case GROUP_ID_SET_RINGTONE:
					{
						if (groupOneEnabled)
						{
							// WRITE_SETTINGS is obtained first, then storage. The group ids
							// travel through both permission steps unchanged.
							if (canWriteSettings())
				    		{
				    			requestStoragePermission(GROUP_ID_SET_RINGTONE, index);
				    		}
				    		else
				    		{
				    			requestSettingsPermission(GROUP_ID_SET_RINGTONE, index);
				    		}
						}
					}
					break;
	
					case GROUP_ID_SET_NOTIFICATION_SOUND:
					{
						if (groupTwoEnabled)
						{
							if (canWriteSettings())
				    		{
				    			requestStoragePermission(GROUP_ID_SET_NOTIFICATION_SOUND, index);
				    		}
				    		else
				    		{
				    			requestSettingsPermission(GROUP_ID_SET_NOTIFICATION_SOUND, index);
				    		}
						}
					}
					break;
	
					case GROUP_ID_SET_ALARM_SOUND:
					{
						if (groupThreeEnabled)
						{
							if (canWriteSettings())
				    		{
				    			requestStoragePermission(GROUP_ID_SET_ALARM_SOUND, index);
				    		}
				    		else
				    		{
				    			requestSettingsPermission(GROUP_ID_SET_ALARM_SOUND, index);
				    		}
						}
					}
					break;
					
					case GROUP_ID_SHARE_ITEM:
					{
						Intent intent = null;
						if (shareMenuEnabled)
	                    {
		                    if (playlist != null)
		                    {
		                        // Shares the chosen item's description rather than the currently
		                        // playing track.
		                        final AudioItem audioItem = playlist.getItem(index);
		                        if (audioItem != null)
		                        {
		                            String track = describeTrack(audioItem);
		                            if (track.length() == 0)
		                            {
		                                track = getString(R.string.listening_to, AppBranding.getAppName(this, themeColor));
		                            }
		                            intent = new Intent(Intent.ACTION_SEND);
		                            intent.setType("text/plain");
		                            intent.putExtra(Intent.EXTRA_TEXT, track);
		                        }
		                        else
		                        {
		                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		                        }
		                    }
		                    else
	                        {
	                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                        }
	
							if (intent != null)
							{
								startActivity(intent);
							}
	                    }
					}
					break;
	
					case GROUP_ID_DOWNLOAD_AND_PLAY_ITEM:
					{
					    if (playlist != null)
					    {
					        final AudioItem audioItem = playlist.getItem(index);
	                        // Only remote items that are not live streams can be downloaded;
	                        // anything else is ignored without feedback.
	                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream())
	                        {
							    // PendingIntent that plays this track once the download completes
							    final int requestCode = RequestCodes.next();
							    // Each PendingIntent gets a fresh request code from
							    // RequestCodes.next, so two tracks queued for download-and-play do
							    // not share one PendingIntent.
							    final PendingIntent intent = buildPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
							    if (intent != null)
							    {
							        // When the cache service is bound the download is queued
							        // directly; otherwise a DOWNLOAD intent carries the URI,
							        // AUTOPLAY true and the PendingIntent to the service.
							        if (audioCacheService != null)
							        {
							            audioCacheService.enqueueDownload(audioItem.uri, false, true, intent);
							        }
							        else
							        {
							            final Intent download = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							            download.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
							            download.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
							            download.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);
							            startService(download);
							        }
							        analyticsEventName();
							        getActivityTitleForAnalytics();
							    }
							    else
							    {
							        // A null PendingIntent shows the unable-to-start-service toast
							        // and queues nothing.
							        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							    }
	                        }
	                    }
					}
					break;
	
					case GROUP_ID_DOWNLOAD_ITEM:
					{
						if (playlist != null)
						{
							final AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream())
							{
								// Same two paths as download-and-play, but with no PendingIntent
								// and AUTOPLAY false, so the file is only stored.
								if (audioCacheService != null)
								{
									audioCacheService.downloadFile(audioItem.uri, false);
								}
								else
								{
									final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
					
					case GROUP_ID_CANCEL_DOWNLOAD_ITEM:
					{
						// Cancelling needs a bound cache service; without one the choice does
						// nothing.
						if (playlist != null && audioCacheService != null)
						{
							final AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								audioCacheService.cancelDownload(audioItem.uri);
							}
						}
					}
					break;
	
					case GROUP_ID_STREAM_ITEM:
					{
						// Streaming and playing both go through playTrack, which resumes from any
						// saved cache progress.
						playTrack(index);
						analyticsEventName();
						getActivityTitleForAnalytics();
					}
					break;
	
					case GROUP_ID_PLAY_ITEM:
					{
						playTrack(index);
						analyticsEventName();
						getActivityTitleForAnalytics();
					}
					break;
	
					case GROUP_ID_PAUSE_ITEM:
					{
						// Pause and stop act only when the player holds this playlist and the
						// chosen index is its current track, so a stale menu cannot stop a
						// different track.
						if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.playerType = 2;
							audioService.setCachingEnabled(true);
	                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	                    }
					}
					break;
	
					case GROUP_ID_STOP_ITEM:
					{
						if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.playerType = 2;
							audioService.setCachingEnabled(true);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
	
					case GROUP_ID_REWIND_ITEM:
					{
						if (audioService != null && playlist != null)
						{
		                    boolean updateListView = false;
		                    // The current track is sought to 0 in the player and its saved
		                    // progress reset. Any other track only has its saved progress set to
		                    // 0, so the next playTrack sends SEEK_TO 0.
		                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
		                    {
		                        audioService.playerType = 2;
		                        audioService.setCachingEnabled(true);
		                        audioService.seekTo(0);
		                        if (audioCacheService != null)
		                        {
		                            audioCacheService.setProgress(playlist.getUri(index), 0);
		                        }
		                        updateListView = true;
		                    }
		                    else if (audioCacheService != null)
		                    {
		                        audioCacheService.setProgress(playlist.getUri(index), 0);
		                        updateListView = true;
		                    }
		                    // The list is redrawn only when a position was actually reset, so the
		                    // rows drop their progress display.
		                    if (updateListView)
		                    {
		                        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
		                        if (adapter != null)
		                        {
		                            adapter.notifyDataSetChanged();
		                        }
		                    }
						}
	                }
					break;
	
					case GROUP_ID_DELETE_FILE:
					{
	                    if (playlist != null)
	                    {
	                        final AudioItem audioItem = playlist.getItem(index);
	                        if (audioItem != null)
						    {
	                            if (audioCacheService != null)
	                            {
	                                // The file is deleted directly or through a DELETE intent; the
	                                // DELETED broadcast that follows shows a toast in
	                                // AudioCacheServiceReceiver.
	                                audioCacheService.deleteCachedFile(audioItem.uri);
	                            }
	                            else
	                            {
	                                final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", audioItem.uri);
	                                startService(intent);
	                            }
						    }
	                    }
					}
					break;
					
					default:
						return super.onContextItemSelected(item);
				}
			}
			else if (playlist != null)
			{
				final AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null)
				{
					// The item is kept in pendingItem because onPrepareDialog for dialog 3 reads
					// it to start the fetch.
					pendingItem = audioItem;
					showDialog(3);
				}
			}
			// Every menu entry that carried a track index counts as handled, including ringtone
			// entries whose group flag is off.
			return true;
		}

		return super.onContextItemSelected(item);
	}
	
	static PendingIntent buildPlayPendingIntent(final Context context, final Playlist playlist, final int index, final String title, final int requestCode)
	{
	    // The request code makes each PendingIntent distinct; flag 0 means an existing
	    // PendingIntent with an equal intent and the same code is reused unchanged.
	    return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, title), 0);
	}
	
	private static Intent buildPlayIntent(final Context context, final Playlist playlist, final int index, final String title)
	{
        // Builds a PLAY intent for the player with the track index, player type 2, the playlist
        // id, the manager's action prefix and the title, plus a PendingIntent wrapping the
        // manager's load intent for this playlist's JSON file.
        final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
        if (playlist != null)
        {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
        }
		intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580908347_673a660b3a_PlaylistManager.getActionPrefix());
        // The title extra is left out when the title is null or empty.
        if (title != null && !title.isEmpty())
        {
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TITLE", title);
        }
        final Intent load = Podcast_1580908347_673a660b3a_PlaylistManager.createLoadIntent(context, "Podcast_1580908347_673a660b3a_playlist.json");
        // The inner load PendingIntent takes its own request code, separate from the one the outer
        // play PendingIntent is created with.
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), load, 0));
        return intent;
	}
	
	private void requestStoragePermission(final int type, final int index)
	{
		// pendingRequestCode and pendingPosition hold the request across the dialog, the system
		// prompt and the settings screen. They are set back to -1 once the request ends in any
		// way.
		pendingRequestCode = type;
		pendingPosition = index;
    	// Without the storage grant the user sees a rationale dialog first when the system asks
    	// for one, or the system prompt directly; with the grant the ringtone is set at once.
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionDialog(getString(R.string.file_save_permission_request),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dlg, int btn)
								{
									switch (btn)
									{
										case DialogInterface.BUTTON_POSITIVE:
											// pendingRequestCode still holds the group id here, so
											// the result comes back to onRequestPermissionsResult
											// under that same code.
											ActivityCompat.requestPermissions(Podcast_1580908347_673a660b3a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
											break;
											
										case DialogInterface.BUTTON_NEGATIVE:
											// Declining clears the pending request, so a later
											// onActivityResult or onRequestPermissionsResult has
											// nothing to resume.
											pendingRequestCode = -1;
											pendingPosition = -1;
											break;
											
										default:
										{
											pendingRequestCode = -1;
											pendingPosition = -1;
										}
										break;
									}
								}
							},
							new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dlg)
								{
									pendingRequestCode = -1;
									pendingPosition = -1;
								}
							});
			}
			else
			{
				// The group id is the request code, so the result is matched by the switch in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		}
		else
		{
			// GROUP_ID_SET_ALARM_SOUND (3) maps to RingtoneManager.TYPE_ALARM (4). setRingtone and
			// ringtoneTypeName only accept the RingtoneManager types.
			switch (type)
			{
				case GROUP_ID_SET_RINGTONE:
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case GROUP_ID_SET_NOTIFICATION_SOUND:
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case GROUP_ID_SET_ALARM_SOUND:
					setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			// The request ends here after an immediate set, so both pending fields go back to -1.
			pendingRequestCode = -1;
			pendingPosition = -1;
		}
	}
	
	private void showPermissionDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener)
	{
		// The same listener handles OK and Cancel; its switch on the button id decides between
		// continuing and clearing the pending request.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
		switch (requestCode)
    	{
    		case GROUP_ID_SET_RINGTONE:
    			// grantResults is empty when the permission request was interrupted, so the length
    			// check treats that as a denial.
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			{
    				// pendingPosition still holds the track index, because
    				// requestStoragePermission stored it before asking.
    				setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;
    			
    		case GROUP_ID_SET_NOTIFICATION_SOUND:
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			{
    				setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;
    			
    		case GROUP_ID_SET_ALARM_SOUND:
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			{
    				setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
    			}
    			break;
    			
    		default:
    		{
    			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		}
    		break;
    	}
    	// Cleared after every result, including the base-class case, so a finished request cannot
    	// be resumed twice.
    	pendingRequestCode = -1;
    	pendingPosition = -1;
    }
    
    private void requestSettingsPermission(int type, int index)
	{
		// Stored so that onActivityResult can continue with the storage step after the user
		// returns from the system settings screen.
		pendingRequestCode = type;
		pendingPosition = index;
		showPermissionDialog(getString(R.string.write_settings_permission_request),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dlg, int btn)
								{
									switch (btn)
									{
										case DialogInterface.BUTTON_POSITIVE:
										{
											// Opens the system screen where the user grants this
											// package permission to modify system settings; the
											// package URI selects this app on that screen.
											final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
											intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
											startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
										}
										break;
											
										case DialogInterface.BUTTON_NEGATIVE:
											pendingRequestCode = -1;
											pendingPosition = -1;
											break;
											
										default:
										{
											pendingRequestCode = -1;
											pendingPosition = -1;
										}
										break;
									}
								}
							},
							new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dlg)
								{
									pendingRequestCode = -1;
									pendingPosition = -1;
								}
							});
	}
	
	private boolean canWriteSettings()
	{
		// Before API 23 this permission is granted at install time, so only API 23 and later check
		// it at runtime.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return Settings.System.canWrite(this);
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The grant is checked again with canWriteSettings instead of trusting resultCode, then
		// the flow continues to the storage permission step.
		if (requestCode == WRITE_SETTINGS_REQUEST)
	    {
			if (canWriteSettings())
    		{
	   			// Either value at -1 means the request was dropped while the settings screen was
	   			// open, so nothing is resumed.
	   			if (pendingRequestCode != -1 && pendingPosition != -1)
	   			{
    				requestStoragePermission(pendingRequestCode, pendingPosition);
	   			}
	   		}
	   		else
    		{
	    		pendingRequestCode = -1;
	    		pendingPosition = -1;
	   		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean hasTelephony()
	{
		// A missing TelephonyManager is treated as telephony being present; only PHONE_TYPE_NONE
		// reports false.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null)
		{
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			{
				return false;
			}
		}
		return true;
	}
	
	private void setRingtone(final int index, final int type)
	{
		// Checks run in order: storage mounted, playlist present, valid index, not a live stream,
		// and telephony for TYPE_RINGTONE; each failure shows its own toast.
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Only the ringtone, TYPE_RINGTONE, needs telephony. Notification and
						// alarm sounds are allowed on devices without it.
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The track, its playlist folder and the RingtoneManager type go to
							// SetRingtoneService, which reports back through SetRingtoneReceiver.
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// The toast names the kind of sound through ringtoneTypeName, so type must already be
			// a RingtoneManager constant at this point as well.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private String ringtoneTypeName(int type)
    {
    	switch (type)
    	{
    		case RingtoneManager.TYPE_RINGTONE:
    			return getString(R.string.ringtone);
    			
    		case RingtoneManager.TYPE_NOTIFICATION:
    			return getString(R.string.notification_sound);
    			
    		case RingtoneManager.TYPE_ALARM:
    			return getString(R.string.alarm_sound);
    			
    		default:
    			// Any other type throws. Callers must map GROUP_ID_SET_ALARM_SOUND to TYPE_ALARM first.
    			throw new IllegalArgumentException("Invalid type: " + type);
    	}
    }
	
	private static boolean isExternalStorageMounted()
	{
		// MEDIA_MOUNTED is reported only when external storage is mounted with read and write
		// access; a read-only mount counts as not mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Builds "title (artist, album, date) uri" with only the parts that are present. For example,
	 * title "Ep 1", artist "Ann" and album "Show" give "Ep 1 (Ann, Show) " followed by the URI.
	 * With no title, only the URI is used.
	 */
	private String describeTrack(AudioItem item)
	{
        String track = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                final String artist = item.artist;
                final String album = item.album;
                final String date = item.date;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasDate = date != null && date.length() > 0;
                if (hasArtist || hasAlbum || hasDate)
                {
                    title += " (";
                    if (hasArtist)
                    {
                        title += artist;
                        if (hasAlbum)
                        {
                            title += ", " + album;
                        }
                        if (hasDate)
                        {
                            // The date string is parsed and printed as an abbreviated date without
                            // the time.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasAlbum)
                    {
                        title += album;
                        if (hasDate)
                        {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasDate)
                    {
                        title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }
                
                // The title is non-empty at this point, so a single space always separates it from
                // the URI.
                track = (title.length() > 0 ? title + " " : title) + item.uri;
            }
            else
            {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0)
                {
                    track = item.uri;
                }
            }
        }

		// The text is always wrapped in the listening_to string, so even a null item gives that
		// string with an empty track.
		return getString(R.string.listening_to, track);
	}
	
	// Click handler
	
	@Override
	public void onClick(final View view)
	{
		if (view != null)
		{
			final int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The play button hands its playlist to the player before starting it, so the
					// player plays this list.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// The playlist's current index is used, or 0 when there is no playlist.
					final int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);
					intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
					startService(intent);
					analyticsEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.prev)
			{
				// While the player holds this playlist, prev and next are sent to the player;
				// otherwise only the playlist's current index moves and the list is redrawn, with
				// nothing played.
				if (isPlaylistPlaying())
				{
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						
						RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlaylistPlaying())
				{
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(Playlist.AdvanceReason.MANUAL);
						
						RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				// The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a
				// missing playlist or repeat mode counts as OFF, so the first tap gives ONE_TRACK.
				Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (mode)
				{
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
						
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
						
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
						
					default:
						break;
				}
			}
		}
	}
    
    private void showRefreshAction()
    {
        // Before the options menu exists there is no item to expand, so the request is stored in
        // startProgressWhenReady for onCreateOptionsMenu to pick up.
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }
    
    private void hideRefreshAction()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Cleared even when no menu item exists, so a spinner requested earlier does not start
        // after the work has finished.
        startProgressWhenReady = false;
    }
    
    // Playlist manager
    
    private void loadPlaylist(final long maxAgeMillis)
    {
        // The manager reads the JSON file and replies with PLAYLIST_LOADED, or with
        // PLAYLIST_NOT_LOADED, which starts an expansion.
        final Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.action.LOAD", null, this, Podcast_1580908347_673a660b3a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908347_673a660b3a_playlist.json");
        intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    private void savePlaylist()
    {
        final Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.action.SAVE", null, this, Podcast_1580908347_673a660b3a_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580908347_673a660b3a_playlist.json");
        // The manager saves the playlist held in its current-playlist slot, so the slot is filled
        // before the service starts.
        Podcast_1580908347_673a660b3a_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }
	
	private void setStatusText(final String text)
	{
		// Kept in a field so onSaveInstanceState can restore the text after recreation.
		statusText = text;
		
		if (trackTitleView == null)
		{
			// Looked up lazily because onStop and playTrack clear the cached view reference.
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}
	
	private void setTimeCurrentText(final String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}
	
	private static String formatTime(final int millis)
	{
		// Converts a position in milliseconds into the text shown in time_current.
		return TimeFormatter.formatMillis(millis);
	}
	
	private void startCacheRefresh()
	{
        // Any running refresh is cancelled first, so only one task reconciles cache statuses at a
        // time; both service connections and the LOADED broadcast call this.
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
        }
	    cacheTask = new CacheRefreshTask();
        if (cacheTask != null)
        {
            cacheTask.execute();
        }
	}
	
	private static boolean cachedFileExists(final AudioCacheService audioCacheService, final String fileName)
	{
		// True only with a bound service, a non-empty file name and an existing file at the
		// service's path for that name.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}
	
	private static Playlist.RepeatMode getRepeatMode()
	{
		// Yields OFF, so playlists adopted from PLAYLIST_LOADED and PLAYLIST_EXPANDED start with
		// repeat off.
		return Playlist.RepeatMode.OFF;
	}
	
	// Applies the service's current track and playback state to the given playlist
	private void syncWithService(final Playlist target)
	{
		if (audioService != null && target != null)
		{
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				// The index repair runs only when the player's playlist is not equal to the
				// activity's field; it then chooses the index in target that matches the track the
				// player is on.
				if (!servicePlaylist.isEqualTo((Object) playlist))
				{
					if (!servicePlaylist.isSamePlaylist(target))
					{
						// A player holding a different playlist makes the method return at once,
						// so target gets no state and is not handed to the player.
						return;
					}
					int newIndex = servicePlaylist.getCurrentIndex();
					// The player's own index is trusted only when its item matches the player's
					// current item. Otherwise target is searched by item, then by URI; for
					// example, a track found only by URI at position 6 becomes target's index 6.
					if (newIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem()))
					{
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							newIndex = target.indexOf(currentItem);
							if (newIndex == -1)
							{
								newIndex = target.indexOfUri(currentItem.uri);
							}
						}
						else
						{
							newIndex = -1;
						}
					}
					// An index of -1 or out of range leaves target's current index as it was.
					if (target.isValidIndex(newIndex))
					{
						target.setCurrentIndex(newIndex);
					}
				}
				// The playback state is copied whenever the player has a playlist, so
				// onCreateItemContextMenu reads an up-to-date state from the playlist.
				target.playbackState = audioService.getState();
			}
			// Reached when the player has no playlist or one matching target, and the player then
			// adopts target.
			audioService.setPlaylist(target);
			audioService.playerType = 2;
		}
	}
	
	private static boolean isSeekBarEnabled()
	{
		return false;
	}
	
	private static boolean isNowPlayingTextEnabled()
	{
		return false;
	}
	
	private static boolean isCachingEnabled()
	{
		return true;
	}
	
	private static boolean isAutoPlayOnLoadEnabled()
	{
		return false;
	}
	
	// Members
    
    int themeColor = -1;
	
	/**
	 * Delivers broadcasts only inside this app's process; all four receivers are registered
	 * through it.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Each receiver field is non-null exactly while its receiver is registered, which is how
	 * onStart and onStop keep registration balanced.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Set in onCreate; refreshAdapter returns early while it is null.
	 */
	protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
	/**
	 * Group id and track index of the ringtone request in progress; -1 in both means none is
	 * pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingPosition = -1;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and also when that item is removed
	 * for a playlist that cannot be expanded.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * The same playlist object can be shared with the adapter, the player and the manager's
	 * current-playlist slot, so changes to its index or modes are seen by all of them.
	 */
	private Playlist playlist;
	private CacheSource cacheSource;
	private int toolbarColor;
	/**
	 * Overwritten in every onStart with the player type preference.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	private Toast toast = null;
	private int lastAudioSessionId = -536870913;
	private int lastNotificationId = -536870913;
	private String statusText;
	/**
	 * Set when the player connection completes; onDestroy clears it.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * serviceBinding covers the time between bindService and onServiceConnected, and serviceBound
	 * the time after it; onStop checks both before unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
    /**
     * The same pair of flags for the cache service connection, reset in onStop.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    private boolean configChangeRetained;
	/**
	 * Gate the three ringtone menu groups in onContextItemSelected; while false, choosing one of
	 * those groups does nothing.
	 */
	private boolean groupOneEnabled = false;
	private boolean groupTwoEnabled = false;
	private boolean groupThreeEnabled = false;
	/**
	 * shareMenuEnabled controls the per-item share entry, and shareActionEnabled controls the
	 * toolbar share action.
	 */
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	private boolean timeBlinkOn = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the main thread and can touch the dialogs.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private int autoPlayTrack = -1;
    /**
     * The cache refresh in progress, if any; startCacheRefresh replaces it and onStop cancels it.
     */
    private CacheRefreshTask cacheTask;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;

	private View trackInfoView;
	/**
	 * True while the track-info dialog is showing; it is saved and restored with the instance
	 * state and changes the playlist load age in onCreate.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private boolean autoPlayPending;
	private boolean needRefreshAction;
    private boolean startProgressWhenReady;
	private boolean playlistExpandable;
	/**
	 * The track whose info is being fetched; it is kept until the fetch finishes or is cancelled
	 * and is saved with the instance state.
	 */
	AudioItem pendingItem;
	LoadTask pendingTask;
	/**
	 * URL whose stream-info fetch failed with code -3 or -1; it is volatile because the task's
	 * error callback writes it and isDifferentFromLastHtml reads it.
	 */
	volatile String lastBadHtml;
	
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The binder wraps a reference to the player service instance, which is taken here and
			// used through direct method calls from then on.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			isSeekBarEnabled();
			if (playlist != null && audioService != null)
			{
				final Playlist current = audioService.getPlaylist();
				// When the player already holds a non-empty playlist with this playlist's
				// identity, the activity adopts the player's instance so both work on one object;
				// otherwise the player is given this playlist.
				if (current != null && current.size() != 0)
				{
					if (playlist.isSamePlaylist(current))
					{
						playlist = current;
						audioService.playerType = 2;
						audioService.setCachingEnabled(isCachingEnabled());
						isCachingEnabled();
						final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(current);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setCachingEnabled(isCachingEnabled());
				}
				isCachingEnabled();
				// Cache statuses are reconciled as soon as the player is known, so rows show
				// playing, streaming or paused correctly.
				startCacheRefresh();
				// Uses the same rule as refreshAdapter: auto-play only when the player is stopped,
				// or paused on a different playlist.
				if (autoPlayTrack >= 0)
				{
					final boolean sameAs = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !sameAs))
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending)
				{
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// Rebuilds the options menu so goto_current_track visibility is computed again against
			// the newly bound player.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the bound flag is cleared; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}
	};
	
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The cache service instance is unwrapped from the binder the same way as the player
			// service.
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			// Switches to the shared cache file and merges in this podcast's own cache file; the
			// LOADED broadcasts for these two names then trigger another refresh.
			audioCacheService.switchToFile("audio_cache.dat");
			audioCacheService.loadAndMerge("Podcast_1580908347_673a660b3a_cache.dat");
			isCachingEnabled();
			// Caching is turned on in the player only when it holds this playlist, so another
			// screen's playback is left as it is.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				audioService.setCachingEnabled(true);
			}
			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				// The adapter receives the cache source once the service is bound, so rows can
				// show download state.
				adapter.setCacheSource(audioCacheService);
			}
			// Entries from the merged cache files are reconciled with storage and the player right
			// away.
			startCacheRefresh();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			cacheSource = null;
			isCachingEnabled();
			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				// The adapter stops reading cache state as soon as the connection is lost.
				adapter.setCacheSource((CacheSource) null);
			}
		}
	};
	
	/**
	 * Each run flips the time view between visible and invisible: with timeBlinkOn true the view
	 * is shown and the flag becomes false, so the next run hides it.
	 */
	private BlinkTimer indicatorBlinker = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if (timeCurrentView != null)
			{
				if (timeBlinkOn)
				{
					timeCurrentView.setVisibility(View.VISIBLE);
				}
				else
				{
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				timeBlinkOn = !timeBlinkOn;
			}
		}
	});
	
	/**
	 * Updates the seek bar and time text from the player's position and posts itself again after
	 * 1000 ms while playing; it stops when playback stops or the seek bar is gone.
	 */
	private Runnable progressTicker = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					final int position = audioService.getPosition();
					// A position of -1 means no position is known; the bar still receives it, but
					// the time text shows "0:00".
					if (position != -1)
					{
						seekBar.setProgress(position);
						setTimeCurrentText(formatTime(position));
					}
					else
					{
						seekBar.setProgress(position);
						setTimeCurrentText("0:00");
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressTicker, 1000L);
					}
					return;
				}
				isSeekBarEnabled();
			}
		}
	};

	// Inner classes
	
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// The auto-play decision is taken before the playlist field is replaced, comparing
				// the player's playlist with the old one; a player with no playlist also
				// qualifies.
				boolean autoPlay = false;
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
				{
					autoPlay = true;
				}
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The loaded playlist is read from the manager's static slot, not from the intent;
				// a null slot leaves the activity's playlist unchanged.
				final Playlist extra = Podcast_1580908347_673a660b3a_PlaylistManager.getCurrentPlaylist();
				if (extra != null)
				{
					playlist = extra;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// The player's track and state are applied before the adapter is refreshed, so
					// the first redraw already shows the right current item.
					syncWithService(playlist);
					refreshAdapter();
					// The adopted playlist, with its repeat and shuffle modes reset, is written
					// back to the JSON file.
					savePlaylist();
	                if (autoPlay)
	                {
					    audioService.setPlaylist(playlist);
					    audioService.playerType = 2;
	                }
	                isAutoPlayOnLoadEnabled();
	                isSeekBarEnabled();
	                isCachingEnabled();
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A playlist that could not be loaded is built again from resources, and the reply
				// arrives as PLAYLIST_EXPANDED.
				expandPlaylist();
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// The expanded playlist is handled like a loaded one, except that it is not saved
				// here; the SAVE_AFTER_EXPANDING extra covers that.
				boolean autoPlay = false;
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
				{
					autoPlay = true;
				}
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				final Playlist extra = Podcast_1580908347_673a660b3a_PlaylistManager.getCurrentPlaylist();
				if (extra != null)
				{
					playlist = extra;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncWithService(playlist);
					refreshAdapter();
	                if (autoPlay)
	                {
					    audioService.setPlaylist(playlist);
					    audioService.playerType = 2;
	                }
	                isCachingEnabled();
					supportInvalidateOptionsMenu();
				}
				// The spinner is hidden even when the manager's slot was empty.
				hideRefreshAction();
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a.PlaylistManager.broadcast.ERROR".equals(action))
			{
				final String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant, so the STATUS extra must be an exact enum name.
					final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
						case ERROR_SAVING:
							break;
						
						case ERROR_LOADING:
							break;
						
						case ERROR_EXPANDING:
						{
							// Only expansion errors stop the spinner, because only expansions
							// start it.
							hideRefreshAction();
						}
						break;
						
						default:
							break;
					}
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			isCachingEnabled();
			final String action = intent.getAction();
			// A status change for any entry redraws the whole list, since the rows show each
			// item's cache state.
			if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
			    final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null)
				{
					playlist.indexOfUri(uri);
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action))
			{
			    final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
				// The deletion toast is shown only for a URI that belongs to this playlist.
				if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1)
				{
					Toast.makeText(Podcast_1580908347_673a660b3a.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action))
			{
				final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
				// Only the two cache files this activity loads trigger a refresh; LOADED
				// broadcasts for other files are ignored.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1580908347_673a660b3a_cache.dat")))
				{
				    startCacheRefresh();
					RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action))
			{
				final String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
				// Error toasts are shown only when the broadcast carries a non-empty message.
				if (message != null && message.length() > 0)
				{
					Toast.makeText(Podcast_1580908347_673a660b3a.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			// Every player broadcast is ignored unless the player holds this playlist, so events
			// from other screens' playback do not change this list.
			if (isPlaylistPlaying())
			{
			    if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action))
			    {
			        intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
			        intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
			        
			        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
			        if (adapter != null)
			        {
			        	adapter.notifyDataSetChanged();
			        }
			    }
				else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action))
				{
					if (seekBar != null)
					{
						// A missing SEEK_POSITION extra counts as position 0.
						final int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setTimeCurrentText(formatTime(position));
					}
					else
					{
						isSeekBarEnabled();
					}
				}
                else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    isNowPlayingTextEnabled();
                }
                else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action))
                {
                }
                else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action))
                {
                    final String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (message != null)
                    {
                        // Player errors replace the title text and are saved in statusText across
                        // recreation.
                        setStatusText(message);
                    }
                }
			}
		}
	}
	
    /**
     * Runs off the main thread and brings each cache entry in line with external-storage
     * availability, file presence and the player. It returns true when anything changed, so the
     * list is redrawn only then.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean changed = false;
            // Local copy, because onStop clears the field while this may still be running.
            final AudioCacheService audioCacheService = Podcast_1580908347_673a660b3a.this.audioCacheService;
            if (playlist != null && audioCacheService != null)
            {
                // Storage availability and download permission are read once per run and apply to
                // every track in the loop.
                final boolean storageAvailable = NetworkState.isExternalStorageAvailable();
                final boolean downloadAllowed = NetworkState.isDownloadAllowed();
                if (audioService != null)
                {
                    final boolean isTheCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist, items are compared against
                    // AudioItem.empty() instead of the service's item.
                    final AudioItem currentTrack = isTheCurrentTrack ? audioService.getCurrentItem() : AudioItem.empty();
                    final int tracks = playlist.size();
                    changed = false;
                    // The loop stops early when cancelled; in that case onPostExecute is not
                    // called, so a partial result never redraws the list.
                    for (int i = 0; i < tracks && !isCancelled(); i++)
                    {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            final String uri = item.uri;
                            final boolean isTheCurrentItem = item.isSameAs(currentTrack);
                            if (audioCacheService.isCached(uri))
                            {
                                final CacheItem cacheItem = audioCacheService.getItem(uri);
                                if (cacheItem.downloaded)
                                {
                                    // A flagged entry keeps its flag only while external storage is
                                    // available with its file present. A DOWNLOADED unflagged
                                    // entry is flagged under those conditions and otherwise reset
                                    // to NONE.
                                    if (!(storageAvailable && cachedFileExists(audioCacheService, cacheItem.fileName)))
                                    {
                                        // Dropping the flag marks the entry as no longer backed by
                                        // a file, and changed makes the list redraw.
                                        audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (storageAvailable && cachedFileExists(audioCacheService, cacheItem.fileName))
                                    {
                                        audioCacheService.setFlag(uri, true);
                                    }
                                    else
                                    {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState itemStatus = cacheItem.state;
                                // Queued downloads restart only while downloads are allowed. Live and
                                // non-remote items are never downloaded.
                                if (downloadAllowed && itemStatus == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isRemote() && !item.type.isLiveStream())
                                    {
                                        audioCacheService.downloadFile(item.uri, false);
                                    }
                                }
                                else if ((itemStatus == CacheItem.CacheState.PLAYING || itemStatus == CacheItem.CacheState.STREAMING)
                                        && (!isTheCurrentTrack || !isTheCurrentItem))
                                {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The player's current item gets STREAMING, PLAYING or PAUSED from the
                            // player's live state; when it is neither playing nor paused, continue
                            // skips it without setting changed.
                            if (isTheCurrentTrack && isTheCurrentItem)
                            {
                                if (audioService.isPlaying())
                                {
                                    if (audioService.isStreaming())
                                    {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else
                                {
                                    if (!audioService.isPaused())
                                    {
                                        continue;
                                    }
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // With no bound player only the flag and DOWNLOADED reconciliation runs;
                    // entries that are already consistent are skipped by continue, and any entry
                    // that was corrected sets changed.
                    final int tracks = playlist.size();
                    changed = false;
                    for (int i = 0; i < tracks && !isCancelled(); i++)
                    {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            final String uri = item.uri;
                            if (audioCacheService.isCached(uri))
                            {
                                final CacheItem cacheItem = audioCacheService.getItem(uri);
                                if (cacheItem.downloaded)
                                {
                                    if (storageAvailable && cachedFileExists(audioCacheService, cacheItem.fileName))
                                    {
                                        continue;
                                    }
                                    audioCacheService.setFlag(uri, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (storageAvailable && cachedFileExists(audioCacheService, cacheItem.fileName))
                                    {
                                        audioCacheService.setFlag(uri, true);
                                    }
                                    else
                                    {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null)
            {
                final AudioCacheService service = audioCacheService;
            }
            return changed;
        }
    
        @Override
        protected void onCancelled()
        {
        }
    
        @Override
        protected void onPostExecute(Boolean dataWasChanged)
        {
            // The list is redrawn only when something changed, the task was not cancelled and the
            // recycler still exists.
            if (!isCancelled() && dataWasChanged && recyclerView != null)
            {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
	private void loadTrackInfo(final AudioItem item, final StreamInfo streamInfo)
    {
        // Clearing pendingItem means onSaveInstanceState no longer records a fetch in flight.
        pendingTask = null;
        pendingItem = null;
        
        if (handler != null)
        {
            // The dialog work is posted through the main-thread handler, so it runs on the UI
            // thread whatever thread delivered the result.
            handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The progress dialog is removed, not just dismissed, so the next
                        // showDialog(3) creates it again with a fresh cancel listener.
                        removeDialog(3);
                        fillStreamInfo(item, streamInfo);
                        // A newly shown dialog starts at the top; the saved value is used only
                        // after recreation.
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        
                        showDialog(2);
                        
                        isDifferentFromLastHtml(item.uri);
                    }
                });
        }
    }
	
	private void fillStreamInfo(final AudioItem item, final StreamInfo info)
	{
		// StreamInfo.empty() is compared by reference, as the value used when no stream info was
		// fetched.
		if (info != null && info != StreamInfo.empty())
		{
			// Line breaks use the platform separator, so the blocks separate correctly in the
			// TextView.
			final String eol = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				// The song title from the stream follows the item title after a blank line.
				trackInfoTitle = item.title + eol + eol + info.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.title;
			}
			// Builds five lines: online or offline status (any non-zero status counts as online),
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(eol)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(eol)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(eol)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(eol)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
		}
		else
		{
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those rows for streams.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}
	
	private boolean isDifferentFromLastHtml(final String url)
	{
		return url != null && !url.equals(lastBadHtml);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
	    {
	        case 2:
	        {
				// The view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface diag, int which)
							{
								// OK and cancel both clear showingTrackInfo, so the scroll offset
								// is no longer saved and the next playlist load uses the one-day
								// age again.
								showingTrackInfo = false;
							}
						})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface diag)
							{
								showingTrackInfo = false;
							}
						});
				dialog = builder.create();
	        }
	        break;
	        
	        case 3:
	        {
	        	// An indeterminate progress dialog shows while onPrepareDialog starts the fetch
	        	// for pendingItem.
	        	ProgressDialog pDialog = new ProgressDialog(this);
	        	dialog = pDialog;
				pDialog.setMessage(getString(R.string.getting_track_info));
				pDialog.setIndeterminate(true);
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
				        @Override
				        public void onCancel(DialogInterface diag)
				        {
				        	// Cancelling stops the task and drops the pending item, then removes
				        	// the dialog so it is rebuilt next time; with no task running the
				        	// dialog simply closes.
				        	if (pendingTask != null)
				        	{
				        		pendingTask.cancel(true);
				        		pendingTask = null;
				        		pendingItem = null;
								removeDialog(3);
				        	}
				        }
				    });
	        }
	        break;
	        
	        default:
	        	dialog = super.onCreateDialog(id);
	        	break;
	    }
		return dialog;
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        // Each row group, made of heading, line and text, is hidden when its value is null or
        // empty and shown with the value otherwise.
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                final TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null)
                {
                    // A missing title shows the track_has_no_title string instead of an empty
                    // line.
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
                    {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                    else
                    {
                        title.setText(trackInfoTitle);
                    }
                }
                
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null)
                    {
                        artist.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null)
                    {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null)
                    {
                        album.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null)
                    {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null)
                    {
                        year.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null)
                    {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null)
                    {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null)
                    {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null)
                    {
                        description.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null)
                    {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        
                        if (scroll != null)
                        {
                            // The scroll is posted so it runs after the dialog lays out its
                            // content; scrolling earlier would be clamped against an unmeasured
                            // view.
                            scroll.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Preparing dialog 3 starts the fetch. Live streams ask for stream info unless their
            // URL failed before, and other items read track metadata from an asset or a remote
            // URI.
            final AudioItem item = pendingItem;
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    // item is a stream, so avoid downloading if possible
                    if (isDifferentFromLastHtml(item.uri))
                    {
                        // pendingItem is set again so the item survives a recreation while the
                        // task runs.
                        pendingItem = item;
                        final StreamInfoTask.ListListener l = new StreamInfoTask.ListListener()
                            {
                                @Override
                                public void onStreamInfo(final StreamInfo streamInfo)
                                {
                                    loadTrackInfo(item, streamInfo);
                                }

                                @Override
                                public void onError(final String url, final int code)
                                {
                                    // For error codes -3 and -1 the URL is recorded, so the next
                                    // request for the same stream skips the fetch and shows the
                                    // title without stream details.
                                    if (code == -3 || code == -1)
                                        lastBadHtml = url;
                                }
                            };
                        final StreamInfoTask task = new StreamInfoTask(l);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                    else
                    {
                        // A stream that failed before goes straight to the details dialog with
                        // empty stream info.
                        loadTrackInfo(item, StreamInfo.empty());
                    }
                }
                else
                {
                    pendingItem = item;
                    final TrackInfoCallback l = new TrackInfoCallback()
                        {
                            @Override
                            public void onTrackInfo(final TrackInfo metadata)
                            {
                                // Pending state is cleared before the UI work is posted, matching
                                // loadTrackInfo.
                                pendingTask = null;
                                pendingItem = null;
                                
                                if (handler != null)
                                {
                                    handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                removeDialog(3);
                                                
                                                // The metadata title wins when it is non-empty;
                                                // otherwise the playlist title is used. Missing
                                                // artist, album and year become empty strings, which
                                                // hides their rows.
                                                if (metadata != null && metadata.title != null && metadata.title.length() > 0)
                                                {
                                                    trackInfoTitle = metadata.title;
                                                }
                                                else
                                                {
                                                    trackInfoTitle = item.title;
                                                }
                                                trackInfoArtist = metadata != null && metadata.artist != null ? metadata.artist : "";
                                                trackInfoAlbum = metadata != null && metadata.album != null ? metadata.album : "";
                                                trackInfoYear = metadata != null && metadata.year != null ? metadata.year : "";
                                                trackInfoDescription = item.description;
                                                trackInfoShoutcast = "";
                                                trackInfoScrollY = 0;
                                                showingTrackInfo = true;
                                                
                                                showDialog(2);
                                            }
                                        });
                                }
                            }
                        };
                    
                    if (item.isAsset())
                    {
                        final AssetLoadTask task = new AssetLoadTask(l);
                        pendingTask = task;
                        try
                        {
                            final String uri = item.uri;
                            final String folder = playlist.folder;
                            // The asset path is the playlist folder joined to the URI with "/"
                            // when the folder is non-empty; for example, folder "audio" and URI
                            // "ep1.mp3" give "audio/ep1.mp3".
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the pending state is cleared and
                            // the progress dialog removed, so no task is left running.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            removeDialog(3);
                                        }
                                    });
                            }
                        }
                    }
                    else
                    {
                        // Remote items have their metadata read by RemoteInfoTask from the item's
                        // URI.
                        final RemoteInfoTask task = new RemoteInfoTask(l);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            }
            else
            {
                // With no pending item there is nothing to fetch, so the progress dialog is
                // removed on the next main-thread pass.
                if (handler != null)
                {
                    handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDialog(3);
                            }
                        });
                }
            }
        }
    }
}
