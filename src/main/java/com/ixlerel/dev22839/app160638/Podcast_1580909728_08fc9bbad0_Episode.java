/*
 * Shows one podcast episode from a shared playlist and controls its playback and offline caching
 * through two bound services. onStart fetches the playlist, binds the audio service and the audio
 * cache service, and registers three local broadcast receivers. onStop saves the cache, unbinds
 * both services and unregisters the receivers, so service references are only usable between those
 * two calls. User actions from the buttons, the options menu and the context menu lead into
 * playEpisode, pausePlayback or a cache service call. Broadcasts about playback state, position,
 * track changes, download progress and cache status update the screen only when they name the
 * shown episode. The fields playlist and trackIndex together decide whether the service is on this
 * episode.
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

/**
 * The state here is of two kinds. Service references, receivers and cached views exist only
 * between onStart and onStop and are cleared there. The episode selection (playlist and
 * trackIndex) outlives a stop, and trackIndex is also written to the saved instance state.
 */
public class Podcast_1580909728_08fc9bbad0_Episode extends AndromoActivity
{
    /**
     * The value is shared by every instance and is only read in this class. While it is true, the
     * download menu items and the download context entries may be shown. If it were false,
     * onPrepareOptionsMenu would hide all three download items and the context menu would offer no
     * download entries.
     */
    private static boolean downloadAllowed = true;
    /**
     * A static helper shared by all instances, used only to answer isParentReachable.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * audioConnected becomes true only after onServiceConnected receives a non-null service.
     * audioBindRequested is set before bindService is called, so a second onStart does not bind
     * again while the first connection is still pending. onStop unbinds when either flag is set.
     */
    private AudioService audioService;
    private boolean audioConnected;
    private boolean audioBindRequested;
    private ServiceConnection audioServiceConnection;

    /**
     * cacheBound is set true in onServiceConnected even when the binder yields a null service.
     * This still lets onStop match the bind with an unbind. cacheBindRequested plays the same role
     * as audioBindRequested for the cache service.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private ServiceConnection cacheServiceConnection;

    /**
     * The blinker flips this flag on each tick to alternate the current-time text between visible
     * and invisible.
     */
    private boolean timeVisible;

    /**
     * -1 means the id has not been looked up yet; onCreate fills it in through
     * AppBranding.getActivityId.
     */
    int podcastId = -1;
    /**
     * -1 means no episode is shown. Only showTrack sets a real value, and only for an index whose
     * item exists; a value may also come back from the saved bundle. Most checks compare this
     * index with the service's currentTrackIndex or with the playlist's current index.
     */
    private int trackIndex = -1;
    private int toolbarColor;
    private boolean shareEnabled = true;
    /**
     * This is refreshed from PodcastPreferences on every onStart. It matters only in playEpisode,
     * for a remote episode that is not cached: STREAM plays straight from the network, while any
     * other mode downloads the file first and starts playback when the download completes.
     */
    private PlayerType playMode = PlayerType.STREAM;

    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * The Handler is created together with the activity on the main thread, so runnables posted to
     * it, such as the delayed status restore after a delete, run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * When the service already holds an equal playlist, onServiceConnected replaces this reference
     * with the service's own instance. After that, getCurrentIndex reflects where the service
     * really is.
     */
    private Playlist playlist;

    private int tintColor = 0xDFFFFFFF; // translucent white
    /**
     * These views are looked up lazily and kept. onStop clears statusView and seekBar, so the next
     * start finds them again.
     */
    private TextView statusView;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * These are captured in onCreateOptionsMenu and stay null until the menu exists. That is why
     * every updater checks them for null before changing visibility.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem deleteItem;
    private MenuItem cancelDownloadItem;

    /**
     * The listeners are kept as fields so that updatePlayPauseButtons can hang the same instances
     * on the buttons container and switch between them.
     */
    private PlayListener playListener = new PlayListener();
    private PauseListener pauseListener = new PauseListener();

    @Override
    protected boolean isDetailActivity()
    {
        return true;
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

    /**
     * The answer comes from the shared helper, queried with the "material" key.
     */
    @Override
    protected boolean isParentReachable()
    {
        return Podcast_1580909728_08fc9bbad0_Episode.activityHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast Episode";
    }

    /**
     * The class names of the parent screens are read from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() 
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1580909728_08fc9bbad0_activity_title);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Both service connections are built here, before anything can bind; the binding itself
     * happens in onStart. The method then inflates the control stub, wires the play, pause and
     * container views, and tries to recover the episode from the saved bundle or the launching
     * intent.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // On connect, the activity's playlist and the service's playlist are reconciled. An equal
        // service playlist replaces the local reference. The local playlist is installed when the
        // service has none, or when the service's playlist is not busy. When the activity has no
        // playlist of its own, it may borrow the service's playlist.
        audioServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                // The binder must be a ServiceBinder. If its serviceRef yields null, the method
                // returns early and audioConnected stays false.
                ServiceBinder binder = (ServiceBinder) service;
                audioService = (AudioService) binder.serviceRef.get();
                if(audioService == null)
                    return;

                audioConnected = true;

                // The seek bar is refreshed before the playlists are reconciled. updateSeekBar
                // only shows live progress when the service's playlist already equals this one, so
                // a playlist installed below appears on later updates.
                updateSeekBar();

                if(playlist != null)
                {
                    // check if there's an active playlist
                    Playlist currentPlaylist = audioService.getPlaylist();
                    // A service playlist with zero items is treated the same as having none, so
                    // this screen's playlist takes over.
                    if((currentPlaylist != null) && (currentPlaylist.size() != 0))
                    {
                        // there's an active playlist
                        if(playlist.isSamePlaylist(currentPlaylist))
                        {
                            // active playlist matches playlist of the activity
                            playlist = currentPlaylist;
                        }
                        else
                        {
                            // A different playlist is replaced only when the service is not using
                            // it. Any state other than Preparing, Playing or Paused lets this
                            // screen's playlist take over. Connecting therefore never interrupts
                            // audio from another playlist; only an explicit play in playEpisode
                            // does.
                            AudioService.PlaybackState playbackState = currentPlaylist.playbackState;
                            if(((playbackState != AudioService.PlaybackState.Preparing) &&
                                (playbackState != AudioService.PlaybackState.Playing) &&
                                    (playbackState != AudioService.PlaybackState.Paused)))
                            {
                                // playlist is no longer active
                                // so set the activity playlist as active playlist
                                audioService.setPlaylist(playlist);
                                // Player type 2 is set right after installing the playlist. This
                                // is the same value the branch for a missing playlist compares
                                // through getPlayerType().
                                audioService.playerType = 2;
                            }
                        }
                    }
                    else
                    {
                        // there's no active playlist so
                        // set the activity playlist as active playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    // The options menu is invalidated so that onPrepareOptionsMenu runs again now
                    // that audioService is set. This matters for the goto-track item, which
                    // depends on the service's playlist.
                    supportInvalidateOptionsMenu();

                    // The time display blinks only when three things hold: the playlist's current
                    // index is the shown track, the service is paused, and the service's current
                    // item is the same item.
                    if((audioService != null) &&
                            (playlist.getCurrentIndex() == trackIndex) &&
                            (audioService.state == AudioService.PlaybackState.Paused))
                    {
                        // start blinking if our track is paused
                        AudioItem item = playlist.getCurrentItem();
                        if(item != null)
                        {
                            // Matching the index alone is not enough. The playlist's item at that
                            // index must be the same item as the service's current item before
                            // blinking starts.
                            if(item.isSameAs(audioService.getCurrentItem()))
                                startBlinking();
                        }
                    }
                }
                else
                {
                    // get current shared playlist
                    Playlist sharedPlaylist = audioService.getPlaylist();
                    // A null or empty shared playlist leaves this screen without a playlist. In
                    // that case it shows nothing until one arrives from the PlaylistManager.
                    if((sharedPlaylist != null) && (sharedPlaylist.size() > 0))
                    {
                        String playlistActivityName = Podcast_1580909728_08fc9bbad0_Episode.this.getClass().getName();
                        // Without a playlist of its own, the screen attaches to the shared one
                        // only under two conditions. It must have been set with player type 2. Its
                        // owner must also match this class, either by the full class name or by
                        // classNameFragment appearing in that name.
                        if((audioService.getPlayerType() == 2) &&
                                ((playlistActivityName.equals(sharedPlaylist.activityClassName)) ||
                                    (playlistActivityName.contains(sharedPlaylist.classNameFragment))))
                        {
                            // The borrowed playlist is shown at whatever index the service is
                            // currently on, so the screen follows the audio that is already
                            // playing.
                            playlist = sharedPlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className)
            {
                // The system calls this only when the connection is lost unexpectedly, not after
                // unbindService. For that reason onStop clears the same fields itself.
                audioConnected = false;
                audioService = null;
            }
        };

        cacheServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                ServiceBinder binder = (ServiceBinder) service;
                audioCacheService = (AudioCacheService) binder.serviceRef.get();
                // The flag is set before the null check, so onStop still unbinds a connection
                // whose service reference came back null.
                cacheBound = true;
                if(audioCacheService != null)
                {
                    // The shared cache file is selected first, and then this podcast's own file is
                    // merged into it. onStart repeats the same pair when the service is already
                    // bound. The LOADED broadcast handler accepts either of these file names.
                    audioCacheService.switchToFile("audio_cache.dat");
                    audioCacheService.loadAndMerge("Podcast_1580909728_08fc9bbad0_cache.dat");
                    if(playlist != null)
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        if(item != null)
                        {
                            // The status label is refreshed first. The stored listening position
                            // is restored only when the service is not on this track, because in
                            // that case the live position comes from the service and its progress
                            // updater.
                            refreshCacheState(item.uri);
                            boolean playingThisTrack = false;
                            if(audioService != null)
                            {
                                // if our track is the current track
                                Playlist sharedPlaylist = audioService.getPlaylist();
                                if(
                                    (playlist.isSamePlaylist(sharedPlaylist)) &&
                                    (audioService.currentTrackIndex == trackIndex))
                                {
                                    playingThisTrack = true;
                                }
                            }
                            if(!playingThisTrack)
                                refreshDownloadProgress(item.uri);
                        }
                        // Once the cache service is available, the download, cancel and delete
                        // items can be computed for the shown episode.
                        updateDownloadMenuItems();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className)
            {
                cacheBound = false;
                audioCacheService = null;
            }
        };

        // The local broadcast manager delivers broadcasts only inside this app's process. The
        // receivers registered in onStart hear the audio, cache and downloader services through
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this); 

        setToolbarTitle(R.string.Podcast_1580909728_08fc9bbad0_activity_title);
        // The control stub is inflated with the episode_controls layout. setInflatedId(NO_ID)
        // leaves the inflated root with its own id instead of the stub's id. If inflation returns
        // nothing, the stub is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null)
        {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(android.view.View.NO_ID);
            View inflated = stub.inflate();
            if(inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // The play button, the pause button and the buttons container are each registered for a
        // context menu. A long press then opens the menu built in onCreateContextMenu, whose items
        // depend on the cache and playback state.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }

        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
            registerForContextMenu(buttonsView);

        // The id is looked up by the class name string, and only when it is still -1.
        if(podcastId == -1)
            podcastId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580909728_08fc9bbad0");

        // Bundle.getInt returns 0 when the key is missing. onSaveInstanceState always writes
        // "Track", so a restored bundle carries the last shown index, including -1. Because
        // playlist has not been assigned at this point in onCreate, onStart is what later shows
        // this index.
        if(bundle != null)
        {
            // try to restore trackIndex from bundle
            trackIndex = bundle.getInt("Track");
            if(playlist != null)
            {
                if(trackIndex != -1)
                    showTrack(trackIndex);
            }
        }

        // Try to get playlist and track index from intent
        if((playlist != null) && (trackIndex == -1))
        {
            // we already have a valid playlist
            // but no track index
            Intent intent = getIntent();
            if(intent != null)
            {
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1580909728_08fc9bbad0_PlaylistManager.getCurrentPlaylist();
                showTrack(track);
            }
        }

        // Show the ad
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // While this screen is in front, the hardware volume keys control the music stream rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1: take the tint color from the toolbar theme
        applyTintColor(-1);
    }

    /**
     * -1 selects the theme path: the toolbar theme is resolved and its color is used. If the theme
     * attribute resolves to 0, tintColor keeps its previous value. As an int, -1 is 0xFFFFFFFF,
     * which is opaque white, so that exact color cannot be passed in and always triggers the theme
     * lookup. The color then goes to both icons and five text views.
     */
    private void applyTintColor(int color)
    {
        if(color == -1)
        {
            int theme = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if(theme != 0)
                tintColor = ThemeUtils.resolveColor(ThemeUtils.getThemeColor(this, theme));
        }
        else
        {
            tintColor = color;
        }

        // SRC_IN keeps each icon's shape and alpha and replaces its pixels with the tint, so the
        // play and pause glyphs take the tint color.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if(imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.pause);
        if(imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.time_current);
        if(textView != null)
            textView.setTextColor(tintColor);
        textView = (TextView) findViewById(R.id.status_text);
        if(textView != null)
            textView.setTextColor(tintColor);
        textView = (TextView) findViewById(R.id.time_total);
        if(textView != null)
            textView.setTextColor(tintColor);
        textView = (TextView) findViewById(R.id.track_text);
        if(textView != null)
            textView.setTextColor(tintColor);
        textView = (TextView) findViewById(R.id.date_text);
        if(textView != null)
            textView.setTextColor(tintColor);
    }

    /**
     * A swatch of -1 leaves both backgrounds untouched. The title color is always passed on to
     * applyTintColor, so a title color of -1 falls back to the toolbar theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int titleTextColor)
    {
        if(swatchColor != -1)
        {
            toolbarColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if(layout != null)
                layout.setBackgroundColor(toolbarColor);
            layout = (LinearLayout) findViewById(R.id.episode_header);
            if(layout != null)
                layout.setBackgroundColor(swatchColor);
        }
        applyTintColor(titleTextColor);
    }

    /**
     * The order matters here. The playlist and the track are resolved first so that later service
     * callbacks see them. Then the preference is read, the services are bound, and the receivers
     * are registered.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // PlaylistManager.getCurrentPlaylist is the app-wide current playlist. It is consulted
        // only when this screen has none, so a playlist already set by a service connection is
        // kept.
        if(playlist == null)
            playlist = Podcast_1580909728_08fc9bbad0_PlaylistManager.getCurrentPlaylist();
        if(playlist != null)
        {
            // A known track index wins over the intent. The intent's TRACK_INDEX is used only
            // while no track has been shown, and only when it is not -1.
            if(trackIndex != -1)
                showTrack(trackIndex);
            else
            {
                Intent intent = getIntent();
                if(intent != null)
                {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    if(track != -1)
                        showTrack(track);
                }
            }
        }

        // Reading this on every start means a change made in the preferences screen takes effect
        // when the user returns.
        playMode = PodcastPreferences.getPlayerType(this);
        if((!audioConnected) && (!audioBindRequested))
        {
            audioBindRequested = true;
            // The audio service is bound with BIND_AUTO_CREATE, which creates it if it is not
            // running. The intent carries player type 2, the same value this class puts on play
            // intents.
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if((!cacheBound) && (!cacheBindRequested))
        {
            cacheBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. This lets a download continue while the screen is away. BIND_IMPORTANT
            // raises the service's priority while the screen is bound to it.
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if((cacheBound) && (audioCacheService != null))
        {
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1580909728_08fc9bbad0_cache.dat");
        }

        // Each receiver is registered only while its field is null. onStop unregisters it and sets
        // the field to null, so every start and stop pair registers it exactly once.
        if(audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if(fileDownloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if(fileDownloaderReceiver != null)
                broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
        }

        if(audioCacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if(audioCacheReceiver != null)
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
        }

        // If the audio service has not connected yet, this only finds the seek bar. The full
        // refresh runs again from onServiceConnected.
        updateSeekBar();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * setIntent makes later getIntent calls, such as the one in onStart, see the new request. The
     * playlist is replaced only when the manager has one. The shown episode changes only when
     * TRACK_INDEX is present and not -1.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if(intent != null)
        {
            this.setIntent(intent);
            Playlist newPlaylist = Podcast_1580909728_08fc9bbad0_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null)
                playlist = newPlaylist;
            int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if(newTrack != -1)
                showTrack(newTrack);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * The cache save is requested first, while audioCacheService may still be set. After that both
     * services are unbound and all three receivers are removed. Any broadcast sent while the
     * screen is stopped is lost, and onStart rebuilds the display instead.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // save audioCache
        AudioCacheService.requestSave(this, audioCacheService);

        // unbind audio service
        if(audioConnected || audioBindRequested)
        {
            unbindService(audioServiceConnection);
            audioConnected = false;
            audioBindRequested = false;
            audioService = null;
        }

        // unbind audiocache service
        if(cacheBound || cacheBindRequested)
        {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if(audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(fileDownloaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if(audioCacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // These cached views are cleared so the next start looks them up again. progressUpdater
        // checks seekBar, so its self-rescheduling chain ends on its next tick.
        statusView = null;
        seekBar = null;
    }

    @Override
    public void onDestroy()
    {
        // The blinker is stopped so its runnable no longer toggles the time view after the
        // activity is gone.
        super.onDestroy();
        blinker.stop();
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad()
    {
    	super.onDelayedAdLoad();
        // shows the display ad
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The "Track" key written here is the one onCreate reads back into trackIndex.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * References to the goto, download, cancel and delete items are kept here. Later updaters can
     * then change their visibility without a menu parameter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean handled = false;

        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);

        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        if(shareEnabled)
        {
            MenuItem share = menu.findItem(R.id.share);
            if(share != null)
            {
                // forcibly show share as action button
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // check if there's a share button in the menu,
                // show it as action button
                if(share != null)
                {
                    share.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            // remove share button from option menu
            menu.removeItem(R.id.share);
        }

        handled = super.onCreateOptionsMenu(menuInflater, menu, true);

        return handled;
    }

    /**
     * The goto item shows when the service is on this playlist and its current index is neither -1
     * nor the shown track. For example, showing track 2 while the service plays track 5 shows it.
     * When the service plays track 2, or has no current track, it is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(gotoTrackItem != null)
        {
            boolean gotoVisible = false;
            if((playlist != null) && (audioService != null))
            {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if(isPlaying)
                {
                    int currentTrack = playlist.getCurrentIndex();
                    gotoVisible = ((currentTrack != -1) && (currentTrack != trackIndex));
                }
            }
            gotoTrackItem.setVisible(gotoVisible);
        }

        // The download items need downloads allowed, a bound cache service and a playlist;
        // otherwise all three are hidden. eligibleForCaching is true only for a remote file not yet
        // cached.
        if(downloadAllowed && (audioCacheService != null) && (this.playlist != null))
        {
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean eligibleForCaching = (item != null) && item.isRemote() && (!audioCacheService.hasEntry(url));

            if(this.downloadItem != null)
            {
                // canDownload rules out QUEUED, DOWNLOADING, DOWNLOADED and PLAYING. The download
                // item therefore shows for states such as NONE, CANCELLED or ERROR, but only for a
                // remote episode that is not cached.
                boolean visible = eligibleForCaching && canDownload(url);
                this.downloadItem.setVisible(visible);
            }
            if(this.cancelDownloadItem != null)
            {
                boolean visible = eligibleForCaching && isQueuedOrDownloading(url);
                this.cancelDownloadItem.setVisible(visible);
            }
            if(this.deleteItem != null)
            {
                // Delete needs a cache entry, while eligibility needs no entry for the same URL.
                // Delete and download therefore never show together.
                boolean visible = audioCacheService.hasEntry(url);
                this.deleteItem.setVisible(visible);
            }
        }
        else
        {
            if(this.downloadItem != null)
                this.downloadItem.setVisible(false);
            if(this.cancelDownloadItem != null)
                this.cancelDownloadItem.setVisible(false);
            if(this.deleteItem != null)
                this.deleteItem.setVisible(false);
        }

        // return super framework call
        boolean handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

    /**
     * Only ids not matched by a case reach the base class; default being written first does not
     * change this. The handlers for delete and download fall back to a start-service intent that
     * carries the URI when the cache service is not bound. Cancel does nothing in that case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = false;

        switch(item.getItemId()) 
        {
            default: 
            {
                handled = super.onOptionsItemSelected(item);
                break;
            }
            case R.id.cancel_download:
            {
                handled = true;

                // cancel current download
                if(audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUrl());

                break;
            }
            case R.id.delete:
            {
                handled = true;

                // delete the media
                if(audioCacheService != null)
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                else
                {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }

                break;
            }
            case R.id.download:
            {
                handled = true;

                // download the media
                if(audioCacheService != null)
                    audioCacheService.downloadFile(getCurrentUrl(), false);
                else
                {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }

                break;
            }
            case R.id.goto_current_track:
            {
                handled = true;

                if(playlist != null)
                {
                    int currentTrack = playlist.getCurrentIndex();
                    if(currentTrack != -1)
                        showTrack(currentTrack);
                    else
                        Toast.makeText(this, getString(R.string.no_current_track), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.preferences:
            {
                handled = true;

                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            case R.id.rewind:
            {
                handled = true;

                // Rewind works only when the service is on this playlist. The stored progress is
                // reset for the playlist's current item, which may differ from the shown episode.
                // The seek bar is reset only when the service is on the shown track.
                if(isServiceOnPlaylist())
                {
                    audioService.seekTo(0);
                    if((audioCacheService != null) && (playlist != null))
                    {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if(currentItem != null)
                            audioCacheService.setProgress(currentItem.uri, 0);
                    }
                    if((getSeekBar() != null) && isPlayingThisTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case R.id.share:
            {
                handled = true;

                // The shared text is built as the title, then an optional parenthesis, then the
                // URI. For example, a title "Intro" with artist "Band" and album "Live" gives
                // "Intro (Band, Live) <uri>". With only a parsed date it gives "Intro (<date>)
                // <uri>". With no playlist the activity title is used, and with no item at
                // trackIndex the text is empty.
                String track = "";
                String extra = "";
                String text = getTitle().toString();
                // Let's check if there's a now playing text
                // To compile a better sentence.
                if(playlist != null)
                {
                    AudioItem shareItem = playlist.getItem(trackIndex);
                    if(shareItem != null)
                    {
                        track = shareItem.title;
                        text = track;

                        String artist = shareItem.artist;
                        String album = shareItem.album;
                        String pubDate = shareItem.date;
                        boolean hasArtist = ((artist != null) && (artist.length() > 0));
                        boolean hasAlbum = ((album != null) && (album.length() > 0));
                        boolean hasDate = ((pubDate != null) && (pubDate.length() > 0));
                        if(hasArtist || hasAlbum || hasDate)
                        {
                            text += " (";
                            if(hasArtist)
                            {
                                track = text + artist;
                                track += (hasAlbum ? (", " + album) : "");
                                if(hasDate)
                                {
                                    Date d = DateParser.parse(pubDate);
                                    if(d != null)
                                        track += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            else if(hasAlbum)
                            {
                                track = text + album;
                                if(hasDate)
                                {
                                    Date d = DateParser.parse(pubDate);
                                    if(d != null)
                                        track += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            else
                            {
                                track = text;
                                if(hasDate)
                                {
                                    Date d = DateParser.parse(pubDate);
                                    if(d != null)
                                        track += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            track += ")";

                            text = track;
                        }

                        track = text + " ";

                        extra = shareItem.uri;

                        text = track + extra;
                    }
                    else
                    {
                        text = "";
                    }
                }

                // A plain-text ACTION_SEND lets the user pick any app that accepts shared text.
                // The text is placed into the listening_to string resource.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
                startActivity(intent);

                break;
            }
            case R.id.stop:
            {
                handled = true;

                // A STOP intent goes to the service only when it is on this playlist, so playback
                // from another playlist is not stopped from here.
                if(isServiceOnPlaylist())
                {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            }
        }

        return handled;
    }

    /**
     * An item is added only if its id is not already in the menu. The ids 11 to 19 used here are
     * the ones onContextItemSelected switches on.
     */
    private static void addContextItem(ContextMenu menu, int id, int resId)
    {
        MenuItem item = menu.findItem(id);
        if(item == null)
            menu.add(0, id, 0, resId);
    }

    /**
     * All entries except the header need both a bound cache service and a playlist. The first
     * branch covers remote episodes that are not cached: it offers download, cancel, stream, pause
     * and stop. The other branch offers play, pause and stop. Rewind and delete are then added in
     * both cases.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if(menu == null)
            return;

        menu.setHeaderTitle(getString(R.string.audio_context_menu_title));

        if((audioCacheService != null) && (this.playlist != null))
        {
            AudioItem item = playlist.getItem(trackIndex);
            boolean eligibleForCaching = (item != null) && (item.isRemote()) && (!audioCacheService.hasEntry(getCurrentUrl()));
            if(eligibleForCaching)
            {
                if(downloadAllowed)
                {
                    if(canDownload(getCurrentUrl()))
                    {
                        addContextItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addContextItem(menu, 12, R.string.audio_context_menu_download);
                    }
                }
                if(isQueuedOrDownloading(getCurrentUrl()))
                {
                    addContextItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState state = getCacheState(getCurrentUrl());
                // audioCacheService is already known to be non-null here, so the outer test always
                // takes its first branch. Stream is offered only when the state is none of
                // STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or PAUSED. For example, NONE offers
                // Stream, while DOWNLOADING does not.
                boolean streamEnabled = (audioCacheService != null) ?
                    ((state == CacheItem.CacheState.STREAMING) ||
                        (state == CacheItem.CacheState.DOWNLOADING) ||
                        (state == CacheItem.CacheState.DOWNLOADED) ||
                        (state == CacheItem.CacheState.PLAYING) ||
                        (state == CacheItem.CacheState.PAUSED)) ?
                    false :
                    true :
                    false;
                if(streamEnabled)
                {
                    addContextItem(menu, 14, R.string.audio_context_menu_stream);
                }
                // isPlayingThisTrack is evaluated first and requires a non-null audioService, so
                // the isPlaying and isPaused calls after it are reached only with a service.
                if((isPlayingThisTrack()) &&
                   (audioService.isPlaying()))
                {
                    addContextItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if((isPlayingThisTrack()) &&
                   ((audioService.isPlaying()) || (audioService.isPaused())))
                {
                    addContextItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            else
            {
                if(audioService != null)
                {
                    if((!isPlayingThisTrack()) ||
                       (!audioService.isPlaying()))
                    {
                        addContextItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if((isPlayingThisTrack()) &&
                       (audioService.isPlaying()))
                    {
                        addContextItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if((isPlayingThisTrack()) &&
                       ((audioService.isPlaying()) || (audioService.isPaused())))
                    {
                        addContextItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else
                {
                    if((!isPlayingThisTrack()) ||
                       (!audioService.isPlaying()))
                    {
                        addContextItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
            }

            // The field is used directly, so it may be null right after onStop. Rewind is offered
            // only when the bar shows a position above zero.
            if((seekBar != null) && (seekBar.getProgress() > 0))
                addContextItem(menu, 18, R.string.audio_context_menu_rewind);

            boolean deleteEnabled = (audioCacheService != null) ? audioCacheService.hasEntry(getCurrentUrl()) : false;
            if(deleteEnabled)
                addContextItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * handled starts as true, so every numbered case counts as handled even when its guard
     * prevents any action. Only unknown ids reach the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch(item.getItemId())
        {
            case 11: // download and play
            {
                if(playlist != null)
                {
                    final AudioItem playItem = playlist.getItem(trackIndex);
                    if(playItem != null)
                    {
                        // The request code from RequestCodes.next tells this PendingIntent apart.
                        // The system treats PendingIntents that share a request code and an equal
                        // intent as the same one.
                        final int requestCode = RequestCodes.next();
                        final PendingIntent intent = Podcast_1580909728_08fc9bbad0.buildPlayPendingIntent(this, playlist, trackIndex, playItem.title, requestCode);
                        // When the cache service is not bound, the same request goes out as a
                        // DOWNLOAD start intent. That intent carries AUTOPLAY true and the pending
                        // play intent as AUTOPLAY_INTENT.
                        if(audioCacheService != null)
                            audioCacheService.enqueueDownload(getCurrentUrl(), false, true, intent);
                        else
                        {
                            Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);
                            startService(downloadIntent);
                        }

                        getActivityTitleForAnalytics();
                    }
                }

                break;
            }
            case 12: // download
            {
                if(audioCacheService != null)
                    audioCacheService.downloadFile(getCurrentUrl(), false);
                else
                {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case 13: // cancel download
            {
                if(audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUrl());
                break;
            }
            case 14: // Stream
            {
                // Stream always uses PlayerType.STREAM whatever the preference says. Play, below,
                // uses the preferred playMode.
                playEpisode(PlayerType.STREAM);

                getActivityTitleForAnalytics();
                break;
            }
            case 15: // Play
            {
                playEpisode(playMode);

                getActivityTitleForAnalytics();
                break;
            }
            case 16: // Pause
            {
                if(isPlayingThisTrack())
                    pausePlayback();
                break;
            }
            case 17: // Stop
            {
                if(isServiceOnPlaylist())
                {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            }
            case 18: // Rewind
            {
                if(isServiceOnPlaylist())
                {
                    audioService.seekTo(0);
                    if((audioCacheService != null) && (playlist != null))
                    {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if(currentItem != null)
                            audioCacheService.setProgress(currentItem.uri, 0);
                    }
                    if((getSeekBar() != null) && isPlayingThisTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 19: //Delete
            {
                if(audioCacheService != null)
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                else
                {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            }
            default:
            {
                handled = super.onContextItemSelected(item);
                break;
            }
        }

        return handled;
    }

    /**
     * playMode is read at click time, so a preference change picked up in onStart applies to the
     * next press.
     */
    class PlayListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            playEpisode(playMode);
            getActivityTitleForAnalytics();
        }
    };

    class PauseListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            pausePlayback();
        }
    };

    /**
     * The bar is looked up lazily and kept, because onStop may have cleared the field.
     */
    private SeekBar getSeekBar()
    {
        if(seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * True only when a service is connected and its playlist equals this screen's playlist; the
     * track is not checked.
     */
    private boolean isServiceOnPlaylist()
    {
        boolean result = ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
        return result; 
    }

    /**
     * Compares the playlist's own current index, not the service's currentTrackIndex.
     */
    private boolean isCurrentTrack()
    {
        // When trackIndex is -1 and the playlist has no current index (-1), this also reports
        // true. updateGotoMenuItem tests trackIndex before calling it.
        boolean result = (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
        return result;
    }

    /**
     * True only with a connected service on this playlist whose currentTrackIndex is the one shown.
     */
    private boolean isPlayingThisTrack()
    {
        boolean result = 
            (audioService != null) && 
            (playlist != null) && 
            (playlist.isSamePlaylist(audioService.getPlaylist())) &&
            (audioService.currentTrackIndex == trackIndex);
        return result;
    }

    /**
     * With no bound cache service the answer is always false. Otherwise the four excluded states
     * are the ones where a download is pending or already done, or where the file is playing.
     */
    private boolean canDownload(String uri)
    {
        boolean result = false;
        if(audioCacheService != null)
        {
            CacheItem.CacheState state = getCacheState(uri);
            result = (
                (state != CacheItem.CacheState.QUEUED) &&
                (state != CacheItem.CacheState.DOWNLOADING) &&
                (state != CacheItem.CacheState.DOWNLOADED) &&
                (state != CacheItem.CacheState.PLAYING)
                );
        }
        return result;
    }

    private boolean isDownloading(String uri)
    {
        boolean result = false;
        if(audioCacheService != null)
        {
            CacheItem.CacheState state = getCacheState(uri);
            result = (
                (state == CacheItem.CacheState.DOWNLOADING)
                );
        }
        return result;
    }

    /**
     * Only QUEUED and DOWNLOADING count, and these are the states in which a cancel request
     * applies.
     */
    private boolean isQueuedOrDownloading(String uri)
    {
        boolean result = false;
        if(audioCacheService != null)
        {
            CacheItem.CacheState state = getCacheState(uri);
            result = (
                (state == CacheItem.CacheState.QUEUED) ||
                (state == CacheItem.CacheState.DOWNLOADING)
                );
        }
        return result;
    }

    /**
     * The pause is sent only when the service's current track is the shown one. The cache entry is
     * marked PAUSED before the PAUSE intent goes to the service, so a status broadcast from the
     * service arrives after that mark.
     */
    private void pausePlayback()
    {
        boolean isCurrentPlaylist = (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
        boolean isCurrentTrack = isCurrentPlaylist && (audioService.currentTrackIndex == trackIndex);
        if(isCurrentTrack)
        {
            if(audioCacheService != null)
                audioCacheService.setStatus(getCurrentUrl(), CacheItem.CacheState.PAUSED);
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * The seek bar's progress is in milliseconds and is used as the position to resume from.
     * Without a seek bar the answer is 0, which means the start.
     */
    private int getSeekProgress()
    {
        int value = 0;
        SeekBar seekBar = getSeekBar();
        if(seekBar != null)
        {
            value = seekBar.getProgress();
        }
        return value;
    }

    /**
     * A valid index is required. The service is then given this playlist without condition, unlike
     * on connect, so pressing play takes over the service even from another playlist. Local files
     * and assets play directly. A remote cached file plays from the cache. A remote uncached file
     * streams in STREAM mode and is downloaded otherwise.
     */
    private void playEpisode(PlayerType mode)
    {
        boolean isValidIndex = 
            (playlist != null) && 
            (playlist.isValidIndex(trackIndex));

        if(isValidIndex)
        {
            if(audioService != null)
            {
                // ensure the current playlist is the active playlist
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setCachingEnabled(true);
            }
            AudioItem trackItem = playlist.getItem(trackIndex);
            if(trackItem != null)
            {
                if((trackItem.isLocalFile()) || (trackItem.isAsset()))
                {
                    Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    // The current seek position becomes the start position. It is also stored in
                    // the cache as this episode's progress, so reopening the screen shows the same
                    // point.
                    int seekTo = getSeekProgress();
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                    if(audioCacheService != null)
                        audioCacheService.setProgress(trackItem.uri, seekTo);
                    showCacheState(CacheItem.CacheState.PLAYING);
                    startPlayback(playIntent);
                }
                else if(!trackItem.isLiveStream())
                {
                    if(trackItem.isRemote())
                    {
                        if(audioCacheService != null)
                        {
                            if(audioCacheService.hasEntry(trackItem.uri))
                            {
                                Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekProgress();
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                                audioCacheService.setProgress(trackItem.uri, seekTo);
                                CacheItem.CacheState state;
                                // A cached file is labelled STREAMING only when the service is
                                // already streaming this same URL; otherwise it is labelled
                                // PLAYING.
                                if((audioService != null) && (isCurrentUrl(audioService.getCurrentItem().uri)) && (audioService.isStreaming()))
                                    state = CacheItem.CacheState.STREAMING;
                                else
                                    state = CacheItem.CacheState.PLAYING;
                                showCacheState(state);
                                startPlayback(playIntent);
                            }
                            else if(mode == PlayerType.STREAM)
                            {
                                Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekProgress();
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                                audioCacheService.setProgress(trackItem.uri, seekTo);
                                CacheItem.CacheState state;
                                // The mirror case: an uncached stream is labelled PLAYING only
                                // when the service is already playing this URL from the cache.
                                if((audioService != null) && (isCurrentUrl(audioService.getCurrentItem().uri)) && (audioService.isPlayingFromCache()))
                                    state = CacheItem.CacheState.PLAYING;
                                else
                                    state = CacheItem.CacheState.STREAMING;
                                showCacheState(state);
                                startPlayback(playIntent);
                            }
                            else
                            {
                                // In download mode nothing plays at once. The seek position is
                                // stored first, and downloadFile is called with true. A toast
                                // reports when the download cannot start or external storage is
                                // missing.
                                boolean downloadEnabled = canDownload(trackItem.uri);
                                if(downloadEnabled)
                                {
                                    String url = trackItem.uri;
                                    if((url != null) && (url.length() > 0))
                                    {
                                        if(NetworkState.isExternalStorageAvailable())
                                        {
                                            audioCacheService.setProgress(trackItem.uri, getSeekProgress());
                                            boolean downloading = audioCacheService.downloadFile(url, true);
                                            if(!downloading)
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                        else
                                        {
                                            Toast.makeText(this, getString(R.string.error_external_storage_not_available), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The result is "" when there is no playlist or no item at trackIndex. The broadcast handlers
     * check that an incoming URI is non-empty before comparing, so an empty current URL never
     * matches a broadcast.
     */
    private String getCurrentUrl()
    {
        String result = "";
        if(playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if(item != null)
                result = item.uri;
        }
        return result;
    }

    /**
     * A null or empty URL is never treated as current, even while getCurrentUrl is also empty.
     */
    private boolean isCurrentUrl(String url)
    {
        boolean result = ((url != null) && (url.length() > 0) && (url.equals(getCurrentUrl())));
        return result;
    }

    /**
     * STOPPED and READY clear the status text. Every other state shows its own label from
     * getLabel.
     */
    private void showCacheState(CacheItem.CacheState state)
    {
        if(statusView == null)
            statusView = (TextView) findViewById(R.id.status_text);
        if(statusView != null)
        {
            if((state == CacheItem.CacheState.STOPPED) ||
               (state == CacheItem.CacheState.READY))
            {
                statusView.setText("");
            }
            else
            {
                statusView.setText(state.getLabel(this));
            }
        }
    }

    /**
     * NONE is returned when the cache service is not bound. Callers such as getCacheStateOr treat
     * that as unknown.
     */
    private CacheItem.CacheState getCacheState(String uri)
    {
        CacheItem.CacheState state = CacheItem.CacheState.NONE;
        if(audioCacheService != null)
            state = audioCacheService.getStatus(uri);
        return state;
    }

    private void showStatusMessage(String message)
    {
        if(this.statusView == null)
            this.statusView = (TextView) findViewById(R.id.status_text);
        if(this.statusView != null)
            statusView.setText(message);
    }

    private void hideDownloadProgress()
    {
        if(this.downloadProgress == null)
            this.downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if(this.downloadProgress != null)
            this.downloadProgress.setVisibility(android.view.View.GONE);
    }

    /**
     * An index whose item is null leaves the whole screen and trackIndex unchanged. Otherwise the
     * method fills the title, position, date and description, refreshes the cache status and saved
     * progress, sets the duration, updates the menus and finally syncs the buttons with the
     * service.
     */
    private void showTrack(int track)
    {
        if(playlist != null)
        {
            AudioItem item = playlist.getItem(track);
            if(item != null)
            {
                trackIndex = track;

                String title = item.title;
                String description = item.description;
                String date = "";
                // A parseable date is shown relative to now, for example as a number of minutes or
                // days ago, with abbreviated units. An unparseable date string is shown as it
                // stands.
                if((item.date != null) && (item.date.length() > 0))
                {
                    Date d = DateParser.parse(item.date);
                    Date n = new Date();
                    if(d != null)
                        date = android.text.format.DateUtils.getRelativeTimeSpanString(d.getTime(), n.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE | android.text.format.DateUtils.FORMAT_ABBREV_MONTH).toString();
                    else
                        date = item.date;
                }

                TextView textView = (TextView) findViewById(R.id.title_text);
                if(textView != null)
                    textView.setText(title);

                textView = (TextView) findViewById(R.id.track_text);
                if((trackIndex != -1) && (playlist != null))
                {
                    // The shown position is one-based. For example, index 0 in a playlist of 12
                    // items passes 1 and 12 to the x_of_y string.
                    String text = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if(textView != null)
                    {
                        textView.setText(text);
                        textView.setVisibility(android.view.View.VISIBLE);
                    }
                }
                else
                {
                    if(textView != null)
                        textView.setVisibility(android.view.View.GONE);
                }
                textView = (TextView) findViewById(R.id.date_text);
                if((date != null) && (date.length() > 0))
                {
                    if(textView != null)
                    {
                        textView.setText(date);
                        textView.setVisibility(android.view.View.VISIBLE);
                    }
                }
                else
                {
                    if(textView != null)
                        textView.setVisibility(android.view.View.GONE);
                }
                textView = (TextView) findViewById(R.id.description_text);
                if(textView != null)
                {
                    if(description != null)
                        textView.setText(description);
                    else
                        textView.setText(getString(R.string.no_description));
                }

                TextView headingView = (TextView) findViewById(R.id.artist_heading);
                View divider = findViewById(R.id.artist_line);
                textView = (TextView) findViewById(R.id.artist_text);

                int artistLen = "".length();
                if(artistLen > 0)
                {
                    if(headingView != null)
                        headingView.setVisibility(android.view.View.VISIBLE);
                    if(divider != null)
                        divider.setVisibility(android.view.View.VISIBLE);
                    if(textView != null)
                    {
                        textView.setText("");
                        textView.setVisibility(android.view.View.VISIBLE);
                    }
                }
                else
                {
                    if(headingView != null)
                        headingView.setVisibility(android.view.View.GONE);
                    if(divider != null)
                        divider.setVisibility(android.view.View.GONE);
                    if(textView != null)
                        textView.setVisibility(android.view.View.GONE);
                }

                // The download progress bar is hidden unless a download is running. Then the
                // stored listening position, if above zero, is put on the seek bar.
                refreshCacheState(item.uri);
                if(getCacheState(item.uri) != CacheItem.CacheState.DOWNLOADING)
                    hideDownloadProgress();
                refreshDownloadProgress(item.uri);

                // Item durations are in seconds, while the seek bar works in milliseconds like the
                // service positions. A duration of 1800 gives a max of 1800000. A duration of zero
                // or less leaves the previous max and total time in place.
                if(item.duration > 0)
                {
                    setTotalTime(TimeFormatter.formatSeconds(item.duration));
                    SeekBar seekBar = getSeekBar();
                    if(seekBar != null)
                        seekBar.setMax(item.duration * 1000);
                }

                updateGotoMenuItem();
                updateDownloadMenuItems();

                syncWithService();

                getActivityTitleForAnalytics();
                String screenTitle = "Podcast (" + AppBranding.getActivityName(this, podcastId) + ")";
            }
        }
    }

    /**
     * The menu is invalidated only when the visibility actually changes, so repeated calls from
     * broadcasts do not rebuild it each time.
     */
    private void updateGotoMenuItem()
    {
        if(gotoTrackItem != null)
        {
            boolean visible = gotoTrackItem.isVisible();
            boolean newVisible = (audioService != null) && (trackIndex != -1) && (isServiceOnPlaylist()) && (!isCurrentTrack());
            if(visible != newVisible)
            {
                gotoTrackItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * The rules match onPrepareOptionsMenu, except that downloadAllowed is not checked here. Any
     * change ends in an invalidate, which reruns onPrepareOptionsMenu, and that applies
     * downloadAllowed.
     */
    private void updateDownloadMenuItems()
    {
        boolean invalidate = false;
        if((audioCacheService != null) && (this.playlist != null))
        {
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean eligibleForCaching = (item != null) && item.isRemote() && (!audioCacheService.hasEntry(url));

            if(this.downloadItem != null)
            {
                boolean visible = this.downloadItem.isVisible();
                boolean newVisible = eligibleForCaching && canDownload(url);
                if(visible != newVisible)
                {
                    this.downloadItem.setVisible(newVisible);
                    invalidate = true;
                }
            }
            if(this.cancelDownloadItem != null)
            {
                boolean visible = this.cancelDownloadItem.isVisible();
                boolean newVisible = eligibleForCaching && isQueuedOrDownloading(url);
                if(visible != newVisible)
                {
                    this.cancelDownloadItem.setVisible(newVisible);
                    invalidate = true;
                }
            }
            if(this.deleteItem != null)
            {
                boolean visible = this.deleteItem.isVisible();
                boolean newVisible = audioCacheService.hasEntry(url);
                if(visible != newVisible)
                {
                    this.deleteItem.setVisible(newVisible);
                    invalidate = true;
                }
            }
        }
        else
        {
            if(this.downloadItem != null)
            {
                if(this.downloadItem.isVisible())
                {
                    this.downloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if(this.cancelDownloadItem != null)
            {
                if(this.cancelDownloadItem.isVisible())
                {
                    this.cancelDownloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if(this.deleteItem != null)
            {
                if(this.deleteItem.isVisible())
                {
                    this.deleteItem.setVisible(false);
                    invalidate = true;
                }
            }
        }
        if(invalidate)
            supportInvalidateOptionsMenu();
    }

    /**
     * The state is null unless the service is on the shown track, so for another track only the
     * buttons are updated. The four branches map each playback state to seek bar, blinking and
     * status handling, the same way the STATE_CHANGED handler does.
     */
    private void syncWithService()
    {
        if(audioService != null)
        {
            boolean playing = audioService.isPlaying() && isPlayingThisTrack();
            updatePlayPauseButtons(playing);
            AudioService.PlaybackState state = isPlayingThisTrack() ? audioService.getState() : null;
            if(state == AudioService.PlaybackState.Playing)
            {
                updateSeekBar();
                stopBlinking();
                // The cache's own status takes priority. PLAYING is shown only when the cache
                // reports NONE for this URL.
                showCacheState(getCacheStateOr(getCurrentUrl(), CacheItem.CacheState.PLAYING));
            }
            else if(state == AudioService.PlaybackState.Paused)
            {
                startBlinking();
                showCacheState(CacheItem.CacheState.PAUSED);
            }
            else if(state == AudioService.PlaybackState.Stopped)
            {
                resetSeekBar();
                stopBlinking();
                showCacheState(getCacheStateOr(getCurrentUrl(), CacheItem.CacheState.STOPPED));
            }
            else if(state == AudioService.PlaybackState.Preparing)
            {
                stopBlinking();
                if(playlist != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if((item != null) && item.isRemote())
                    {
                        boolean isCached = (audioCacheService != null) ? audioCacheService.hasEntry(item.uri) : false;
                        if(!isCached)
                            showStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Nothing is shown while the cache service is unbound, and the old status text stays.
     */
    private void refreshCacheState(String uri)
    {
        if(audioCacheService != null)
        {
            showCacheState(audioCacheService.getStatus(uri));
        }
    }

    /**
     * This shows the stored listening position in milliseconds, not a download amount. A stored 0
     * leaves the bar untouched.
     */
    private void refreshDownloadProgress(String uri)
    {
        if(audioCacheService != null)
        {
            int position = audioCacheService.getProgress(uri);
            // show where playback left off
            if(position > 0)
            {
                SeekBar seekBar = getSeekBar();
                if(seekBar != null)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                }
            }
        }
    }

    /**
     * The field is reused if set. The time text is reset even when the bar cannot be found.
     */
    private void resetSeekBar()
    {
        if(seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Each tick writes the service position onto the bar when the service is on this track. It
     * reschedules itself after 1000 ms only while the service is playing. A pause, a stop or a
     * cleared seekBar ends the chain, and updateSeekBar starts it again.
     */
    private final Runnable progressUpdater =
        new Runnable()
        {
            @Override
            public void run()
            {
                if(seekBar != null)
                {
                    if((audioService != null) && ((audioService.isPlaying()) || (audioService.isPaused())))
                    {
                        boolean isCurrentPlaylist = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
                        // show current position only if our track is on the playlist and also playing
                        if((isCurrentPlaylist) && (audioService.currentTrackIndex == trackIndex))
                        {
                            int positionMillis = audioService.getPosition();
                            if(positionMillis > 0)
                            {
                                seekBar.setProgress(positionMillis);
                                setCurrentTime(TimeFormatter.formatMillis(positionMillis));
                            }
                            else
                            {
                                seekBar.setProgress(0);
                                setCurrentTime("0:00");
                            }
                        }
                        // post progress updates only if we're still playing
                        if((audioService != null) && (audioService.isPlaying()))
                            seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        };

    private void updateSeekBar()
    {
        // The bar is always looked up again, and the field is overwritten, unlike getSeekBar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null)
        {
            if(audioService != null)
            {
                boolean serviceOnPlaylist = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
                boolean isCurrentTrack = (serviceOnPlaylist) && (audioService.currentTrackIndex == trackIndex);
                // Live values are used only when the service is prepared and on the shown track.
                // In any other case the bar shows the position stored in the cache for this
                // episode, so an episode that is not playing still shows where listening stopped.
                if(audioService.isPrepared() && isCurrentTrack)
                {
                    // The service duration is in milliseconds, the same unit as the position, so
                    // the bar's max and progress share one scale.
                    seekBar.setMax(audioService.getDuration());

                    // optimistically show the current progress
                    int position = audioService.getPosition();
                    if(position > 0)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    // show duration of track
                    int duration = audioService.getDuration();
                    if(duration > 0)
                        setTotalTime(TimeFormatter.formatMillis(duration));
                    else
                        setTotalTime("0:00");

                    // only post progress updates
                    // if track is playing
                    if(audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                {
                    AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
                    if((audioCacheService != null) && (item != null))
                    {
                        // show the last stored listening position
                        int position = audioCacheService.getProgress(item.uri);
                        if(position > 0)
                        {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.formatMillis(position));
                        }
                        else
                        {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    else
                    {
                        seekBar.setProgress(0);
                    }
                }

                // The listener is replaced on every call, so only one listener is active.
                seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener()
                    {
                        @Override
                        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
                        {
                            // Only user drags act here. setProgress calls made by this class
                            // arrive with fromUser false, so they do not loop back into seeks. A
                            // drag seeks the service only when it is on this track. Otherwise the
                            // new position is just stored in the cache, and the next play starts
                            // there through getSeekProgress.
                            if(fromUser)
                            {
                                if(audioService != null)
                                {
                                    boolean isCurrentPlaylist = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentTrackIndex == trackIndex);
                                    if(isCurrentPlaylist)
                                        audioService.seekTo(progress);

                                    setCurrentTime(TimeFormatter.formatMillis(progress));

                                    if(audioCacheService != null)
                                        audioCacheService.setProgress(getCurrentUrl(), progress);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar sb) 
                        {
                            // nothing here...
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) 
                        {
                            // nothing here...
                        }
                    }
                );

                // Playing here means the service is playing the shown track of this playlist. Any
                // other case shows the play button.
                boolean isPlaying = audioService.isPlaying() && ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentTrackIndex == trackIndex));
                updatePlayPauseButtons(isPlaying);
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible at a time. A tap on the surrounding container does
     * the opposite of the current state: it pauses while playing and plays otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
        {
            buttonsView.setOnClickListener((isPlaying) ? pauseListener : playListener);
        }

        if(playButton != null)
            playButton.setVisibility((isPlaying) ? android.view.View.GONE : android.view.View.VISIBLE);
        if(pauseButton != null)
            pauseButton.setVisibility((isPlaying) ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void setTotalTime(String time)
    {
        if(totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if(totalTimeView != null)
            totalTimeView.setText(time);
    }

    private void setCurrentTime(String time)
    {
        if(currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Each handled action changes the screen only when the broadcast concerns the shown episode. A
     * STATE_CHANGED broadcast that does not match resets the display instead.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int type = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
                boolean isOnlineCache = (type == 2);
                // if (online audio) and (playlist not null) and (item not null) and (playlist curTrack = trackIndex) and (item ==  playlist currentTrack) 
                if(
                    (isOnlineCache) && 
                    (playlist != null) && 
                    (item != null) && 
                    (playlist.getCurrentIndex() == trackIndex) && 
                    (item.isSameAs(playlist.getCurrentItem())))
                {
                    // The STATE extra must be the name of a PlaybackState constant. Enum.valueOf
                    // throws for null or unknown names.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    boolean isPlaying = (playbackState == AudioService.PlaybackState.Playing);

                    updatePlayPauseButtons(isPlaying);

                    if(playbackState == AudioService.PlaybackState.Playing)
                    {
                        updateSeekBar();
                        stopBlinking();
                        showCacheState(getCacheStateOr(getCurrentUrl(), CacheItem.CacheState.PLAYING));
                    }
                    else if(playbackState == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                        showCacheState(CacheItem.CacheState.PAUSED);
                    }
                    else if(playbackState == AudioService.PlaybackState.Stopped)
                    {
                        resetSeekBar();
                        stopBlinking();
                        showCacheState(getCacheStateOr(getCurrentUrl(), CacheItem.CacheState.STOPPED));
                    }
                    else if(playbackState == AudioService.PlaybackState.Preparing)
                    {
                        stopBlinking();
                        if(playlist != null)
                        {
                            item = playlist.getItem(trackIndex);
                            if((item != null) && item.isRemote())
                            {
                                boolean isCached = (audioCacheService != null) ? audioCacheService.hasEntry(item.uri) : false;
                                if(!isCached)
                                    showStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }

                    // The goto item is checked again only when playback starts, since that is when
                    // the service's current index can move.
                    if(AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
                        updateGotoMenuItem();
                }
                else
                {
                    // Any state change for another player type, another track or another item puts
                    // this screen into the idle look. For example, when the service starts a
                    // different episode, the bar resets to 0:00 and the play button returns.
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                }
            }
            else if("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action))
            {
                // POSITION_CHANGED carries the file URL and a position in milliseconds. A matching
                // position is shown and also stored as this episode's progress.
                String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if(isCurrentUrl(filename))
                {
                    int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = Podcast_1580909728_08fc9bbad0_Episode.this.getSeekBar();
                    if(seekBar != null)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    }
                    if(audioCacheService != null)
                        audioCacheService.setProgress(filename, position);
                }
            }
            else if("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            }
            else if("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action))
            {
                int track = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                // The page follows the service to its new track in this playlist. The track
                // already shown is skipped to avoid a redraw.
                if((track != trackIndex) && isServiceOnPlaylist())
                    showTrack(track);
            }
            else if("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action))
            {
                // play failed
                if(audioService != null)
                {
                    // update the cache status
                    showCacheState(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * NONE, whether reported by the cache or caused by an unbound service, is replaced by the
     * given default. For example, with an unbound service and a PLAYING default, the method
     * returns PLAYING.
     */
    private CacheItem.CacheState getCacheStateOr(String uri, CacheItem.CacheState defaultState)
    {
        CacheItem.CacheState state = CacheItem.CacheState.NONE;
        if(audioCacheService != null)
            state = audioCacheService.getStatus(uri);
        if(state == CacheItem.CacheState.NONE)
            state = defaultState;
        return state;
    }

    /**
     * Each handled action except LOADED concerns only the shown episode's URL. LOADED refreshes
     * the download menu items for either of the two cache files loaded in onServiceConnected and
     * onStart.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if((filename != null) && 
                    (
                    (filename.equals("audio_cache.dat")) ||
                    (filename.equals("Podcast_1580909728_08fc9bbad0_cache.dat")))
                    )
                {
                    updateDownloadMenuItems();
                }
            }
            else if("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if((fromUri != null) && (fromUri.length() > 0))
                {
                    if(fromUri.equals(getCurrentUrl()))
                        updateDownloadMenuItems();
                }
            }
            else if("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) || 
                "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if((fromUri != null) && (fromUri.length() > 0))
                {
                    if(fromUri.equals(getCurrentUrl()))
                    {
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                        showCacheState(CacheItem.CacheState.DOWNLOADED);
                        if((audioCacheService != null) && (playlist != null))
                        {
                            // store the current playing position
                            // and cache state DOWNLOADED
                            int playPosition = -1;
                            // isPlayingThisTrack requires a connected service on this track, so
                            // getPosition is called only then. The position is in milliseconds.
                            if(isPlayingThisTrack())
                                playPosition = audioService.getPosition();
                            // -1 remains when the service is not on this episode, and then just
                            // the state is stored.
                            if(playPosition != -1)
                                audioCacheService.setProgressAndStatus(fromUri, playPosition, CacheItem.CacheState.DOWNLOADED);
                            else
                                audioCacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                        }
                    }
                }
            }
            else if("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if((fromUri != null) && (fromUri.length() > 0))
                {
                    if(fromUri.equals(getCurrentUrl()))
                    {
                        showStatusMessage(context.getString(R.string.status_deleted));

                        // restore the status text after a delay
                        if(handler != null)
                        {
                            // After 4500 ms the status line goes back to the playback state or the
                            // cache status. If the screen has stopped in the meantime, both
                            // services are null and only the menu refresh runs.
                            handler.postDelayed(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(audioService != null)
                                        {
                                            if(audioService.isPlaying())
                                                showCacheState(CacheItem.CacheState.PLAYING);
                                            else if(audioService.isPaused())
                                                showCacheState(CacheItem.CacheState.PAUSED);
                                            else
                                            {
                                                if(audioCacheService != null)
                                                    showCacheState(audioCacheService.getStatus(getCurrentUrl()));
                                            }
                                        }
                                        else
                                        {
                                            if(audioCacheService != null)
                                                showCacheState(audioCacheService.getStatus(getCurrentUrl()));
                                        }
                                        updateDownloadMenuItems();
                                    }
                                }, 
                                4500);
                        }

                        Toast.makeText(Podcast_1580909728_08fc9bbad0_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if((fromUri != null) && (fromUri.length() > 0))
                {
                    if(fromUri.equals(getCurrentUrl()))
                    {
                        showCacheState(CacheItem.CacheState.CANCELLED);
                        updateDownloadMenuItems();
                    }
                }
            }
            else if("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if((fromUri != null) && (fromUri.length() > 0))
                {
                    if(fromUri.equals(getCurrentUrl()))
                    {
                        String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        if((errorMessage != null) && (errorMessage.length() > 0))
                            showStatusMessage(context.getString(R.string.error_message, errorMessage));
                        else
                            showCacheState(CacheItem.CacheState.ERROR);
                        updateDownloadMenuItems();
                    }
                }
            }
            else if("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if((filename != null) && (filename.length() > 0))
                {
                    if(filename.equals(getCurrentUrl()))
                    {
                        String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                        if(status != null)
                        {
                            // The STATUS extra must be the name of a CacheState constant. valueOf
                            // throws for unknown names.
                            CacheItem.CacheState state = CacheItem.CacheState.valueOf(status);
                            showCacheState(state);
                            updateDownloadMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the shown episode's downloads are tracked. PROGRESS updates the text and the progress
     * bar, while CANCELLED and ERROR hide the bar. Every one of these actions also refreshes the
     * download menu items.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if((fromUri != null) && (fromUri.length() > 0))
                {
                    if(fromUri.equals(getCurrentUrl()))
                    {
                        long downloadedBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0L);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0L);
                        // A total of zero means the size is unknown. In that case only the
                        // downloaded amount is shown as text, and the progress bar is left
                        // unchanged.
                        if(totalBytes > 0L)
                        {
                            showStatusMessage(
                                TimeFormatter.formatProgress(
                                    context,
                                    downloadedBytes,
                                    totalBytes,
                                    context.getString(R.string.downloading_x_of_y_bytesize)));

                            // Both byte counts go through toProgress, so max and progress
                            // share one scale.
                            int progress = TimeFormatter.toProgress(downloadedBytes);
                            int max = TimeFormatter.toProgress(totalBytes);

                            if(downloadProgress == null)
                                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                            if(downloadProgress != null)
                            {
                                downloadProgress.setMax(max);
                                downloadProgress.setProgress(progress);
                                // The bar stays visible while progress is below max. For example,
                                // half of the total bytes keeps it shown, and when the downloaded
                                // count equals the total it hides.
                                downloadProgress.setVisibility((progress < max) ? android.view.View.VISIBLE : android.view.View.GONE);
                            }
                        }
                        else
                        {
                            showStatusMessage(
                                TimeFormatter.formatProgress(
                                    context,
                                    downloadedBytes,
                                    context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateDownloadMenuItems();
                    }
                }
            }
            else if("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if((fromUri != null) && (fromUri.length() > 0))
                {
                    if(fromUri.equals(getCurrentUrl()))
                    {
                        showCacheState(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                    }
                }
            }
            else if("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if((fromUri != null) && (fromUri.length() > 0))
                {
                    if(fromUri.equals(getCurrentUrl()))
                    {
                        String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        if((errorMessage != null) && (errorMessage.length() > 0))
                            showStatusMessage(context.getString(R.string.error_message, errorMessage));
                        else
                            showCacheState(CacheItem.CacheState.ERROR);
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                    }
                }
            }
        }
    }

    /**
     * The intent is first delivered with startService, so the service acts on it. If the service
     * is not connected yet, the same intent is used to bind, and onServiceConnected later
     * refreshes the bar. Otherwise updateSeekBar runs at once to pick up the new state and start
     * the progress updater.
     */
    private void startPlayback(Intent intent)
    {
        startService(intent);
        if(!audioConnected)
        {
            audioBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            updateSeekBar();
        }
    }

    /**
     * The blinker field is set when the activity is constructed, before onCreate, so it exists in
     * every lifecycle callback.
     */
    private void startBlinking()
    {
        if(blinker != null)
            blinker.start();
    }

    private void stopBlinking()
    {
        // Stopping the blinker also forces the time text back to visible, so stopping during a
        // hidden phase does not leave it blank.
        if((blinker != null) && (currentTimeView != null))
        {
            blinker.stop();
            currentTimeView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Each tick applies the current timeVisible and then flips it, so the current-time text
     * alternates between visible and invisible. The tick interval is set inside BlinkTimer.
     */
    private BlinkTimer blinker = new BlinkTimer(
        new Runnable()
        {
            @Override
            public void run()
            {
                if(currentTimeView != null)
                {
                    if(timeVisible)
                    {
                        currentTimeView.setVisibility(android.view.View.VISIBLE);
                    }
                    else
                    {
                        currentTimeView.setVisibility(android.view.View.INVISIBLE);
                    }
                    timeVisible = !timeVisible;
                }
            }
        });

}
