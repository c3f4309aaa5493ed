/*
 * Shows one podcast episode, picked by index from a shared playlist, and lets the user play,
 * pause, seek, rewind, stop, share, download, cancel, and delete its audio. onStart fetches the
 * playlist, loads the episode into the views, binds the playback service and the cache service,
 * and registers three local broadcast receivers. onStop unbinds both services and unregisters the
 * receivers. Commands go out to the services as direct calls or as intents. Status text, the seek
 * bar, the play and pause buttons, and menu visibility follow the services' state, which the
 * receivers and the two ServiceConnection callbacks deliver. Each receiver mostly ignores
 * broadcasts whose URI is not the shown episode's.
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

/**
 * The fields marked "looked up lazily" start null and are filled by findViewById the first time a
 * helper needs them. Because of that, every helper that touches a view checks for null before
 * using it. trackIndex, playlist and the two service references together decide what every status
 * check in this class returns.
 */
public class Podcast_1580910787_c2eecd4326_Episode extends AndromoActivity {

    /**
     * Static, so every instance of this screen shares it. It gates the download, cancel and delete
     * options-menu items and the download context entries. Nothing in this class assigns it after
     * its initializer.
     */
    private static boolean downloadsEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of promoting it to the action
     * bar.
     */
    private boolean shareEnabled = true;
    /**
     * Static helper shared by all instances; isParentReachable hands it this activity and the key
     * "material".
     */
    private static AndromoActivity.ActivityHelper reachabilityChecker = new AndromoActivity.ActivityHelper();
    /**
     * True from the moment bindService is called for the playback service until onStop. It covers
     * the gap before onServiceConnected sets serviceBound. It keeps onStart from binding twice,
     * and it makes onStop unbind even when the connection never arrived.
     */
    private boolean audioBindRequested;
    /**
     * Set in the cache connection callbacks. onStop clears it together with cacheStartRequested
     * after unbinding.
     */
    private boolean cacheBound;
    /**
     * Plays the same role for the cache service that audioBindRequested plays for the playback
     * service: it blocks a second start and bind in onStart and triggers the unbind in onStop.
     */
    private boolean cacheStartRequested;
    private LocalBroadcastManager broadcastManager;
    /**
     * -1 means not yet resolved; onCreate looks the id up once through AppBranding.
     */
    int analyticsId = -1;
    /**
     * Index into playlist of the episode on screen, or -1 before any episode is loaded. Only
     * loadTrack assigns it, and only when the playlist has an item at the index.
     * onSaveInstanceState stores it under "Track".
     */
    private int trackIndex = -1;
    /**
     * Comes from the playlist manager in onStart or onNewIntent, or is adopted from the playback
     * service in onServiceConnected. While it is null, almost every action in this class does
     * nothing.
     */
    private Playlist playlist;
    /**
     * Tint for the play and pause icons and the header text views. applyAccentColor replaces it
     * with the toolbar theme color or the toolbar text color.
     */
    private int accentColor = 0xdfffffff;
    /**
     * Read from PodcastPreferences in each onStart. Play buttons pass it to play(), where STREAM
     * plays an uncached remote episode at once and any other value starts a download instead.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Play and pause buttons, looked up lazily; setPlayButtonsState shows exactly one of them at a
     * time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Container around the buttons, looked up lazily. setPlayButtonsState swaps its click listener
     * between play and pause.
     */
    private View buttonsView;
    /**
     * Total and current time labels, looked up lazily. The blink ticker hides and shows
     * currentTimeText.
     */
    private TextView totalTimeText;
    private TextView currentTimeText;
    /**
     * Cached seek bar. onStop clears it so the next lookup finds the view afresh. updateProgressUi
     * always reassigns it.
     */
    private SeekBar seekBar;
    /**
     * Cached status label, cleared in onStop for the same reason as seekBar.
     */
    private TextView statusText;
    /**
     * Download progress bar, looked up lazily. The downloader receiver shows it and
     * hideDownloadProgress removes it from the layout.
     */
    private ProgressBar downloadProgress;
    /**
     * Flipped on every tick of progressTicker to alternate the current-time label between shown
     * and hidden.
     */
    private boolean timeVisible;
    private BlinkTimer progressTicker;
    /**
     * Bound service instances. They are null until the matching onServiceConnected runs, and
     * onStop and onServiceDisconnected set them back to null.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Receivers are non-null only while registered. onStart registers a receiver only when its
     * field is null, and onStop unregisters it and clears the field.
     */
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Options-menu items, captured in onCreateOptionsMenu. They stay null until the menu exists,
     * so every updater checks them first.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Last toolbar color accepted by onToolbarSwatchReady, used as the background of the controls
     * and the header.
     */
    private int toolbarColor;

    /**
     * The ticker's runnable alternates the current-time label between VISIBLE and INVISIBLE on
     * each tick. While the label has not been looked up yet, a tick does nothing. stopBlinking
     * stops the ticker and makes the label visible again, so blinking never leaves it hidden.
     */
    public Podcast_1580910787_c2eecd4326_Episode() {
        // Blinks the current time while playback is paused
        progressTicker = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                if (currentTimeText != null) {
                    if (timeVisible) {
                        currentTimeText.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeText.setVisibility(View.INVISIBLE);
                    }
                    timeVisible = !timeVisible;
                }
            }
        });
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580910787_c2eecd4326_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable when the shared helper says so for this activity
        // and the "material" key.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity class names come from a string-array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first; the later findViewById calls rely on the base class having
        // set the content view.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1580910787_c2eecd4326_activity_title);

        // The controls layout is swapped into the stub here, before the play and pause lookups,
        // because those buttons exist only after inflation.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With View.NO_ID the inflated controls keep the ids from their own layout,
            // and the play and pause lookups below find the buttons.
            stub.setInflatedId(View.NO_ID);
            // If inflation yields no view, the stub is hidden so it takes no space in the layout.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Each control is looked up only if not cached, then wired for clicks and long-press
        // context menus. The play, pause and container views all open the same context menu built
        // in onCreateContextMenu.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        if (analyticsId == -1)
            analyticsId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580910787_c2eecd4326");
        // On recreation the saved index is restored. playlist is still null at this point of a
        // fresh instance, so the episode itself is loaded in onStart, which fetches the playlist
        // and then uses this restored index.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1)
                loadTrack(trackIndex);
        }
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                // -1 is the default when the launching intent carries no TRACK_INDEX extra.
                int indexFromIntent = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1580910787_c2eecd4326_PlaylistManager.getPlaylist();
                loadTrack(indexFromIntent);
            }
        }
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 is applyAccentColor's sentinel for taking the color from the toolbar theme.
        applyAccentColor(-1);
    }

    /**
     * A color of -1 makes the method resolve the toolbar theme attribute and read that theme's
     * color. If the attribute does not resolve (0), the previous accentColor stays. Any other
     * value is used as is, so an explicit color equal to -1 also takes the theme path. The chosen
     * color then tints both icons and recolors five text views, skipping any view the layout
     * lacks.
     */
    private void applyAccentColor(int color) {
        if (color == -1) {
            int toolbarThemeAttrId = ThemeUtils.resolveAttribute(this,
                    R.attr.toolbar_theme);
            if (toolbarThemeAttrId != 0) {
                accentColor = ThemeUtils.resolveColor(ThemeUtils
                        .getThemeColor(this, toolbarThemeAttrId));
            }
        } else
            accentColor = color;
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN keeps the icon's shape and alpha but replaces every opaque pixel's color with
            // accentColor.
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null)
            currentTime.setTextColor(accentColor);
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null)
            status.setTextColor(accentColor);
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null)
            totalTime.setTextColor(accentColor);
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null)
            trackText.setTextColor(accentColor);
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null)
            dateText.setTextColor(accentColor);
    }

    /**
     * The background update is skipped when the swatch color equals 0xffffffff. Otherwise the
     * color is stored and painted behind the controls and the episode header. The text color
     * always becomes the new accent color, including when the background update is skipped.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        if (toolbarColor != 0xffffffff) {
            this.toolbarColor = toolbarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            if (episodeHeader != null) {
                episodeHeader.setBackgroundColor(this.toolbarColor);
            }
        }
        applyAccentColor(textColor);
    }

    /**
     * Runs on every return to the foreground and restores what onStop tore down. It fetches the
     * playlist if missing and loads the episode: the restored index first, otherwise the intent's.
     * It then rereads the player preference, binds the playback service once, starts and binds the
     * cache service once, and registers any receiver not yet registered. It ends by refreshing the
     * seek bar and time labels from whatever state is known.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1580910787_c2eecd4326_PlaylistManager.getPlaylist();
        }
        if (playlist != null) {
            // trackIndex is set when onCreate restored it or an earlier start loaded it, so it
            // wins over the intent extra.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1)
                        loadTrack(index);
                }
            }
        }
        playMode = PodcastPreferences.getPlayerType(this);
        // serviceBound covers an existing connection and audioBindRequested a pending one, so the
        // bind happens at most once per start.
        if (!serviceBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            // The player-type extra 2 is the same value this class writes into the service's
            // playerType field and checks in broadcasts.
            startIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // startService comes before bindService so the cache service keeps running after this
        // screen unbinds. BIND_ADJUST_WITH_ACTIVITY ties the service's process priority to this
        // activity's visibility.
        if (!cacheBound && !cacheStartRequested) {
            cacheStartRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
        } else if (cacheBound && cacheService != null) {
            // With the cache already bound, the same two files are loaded that cacheConnection
            // loads on connect: the shared cache file, then this podcast's file merged into it.
            cacheService.switchToFile("audio_cache.dat");
            cacheService.loadAndMerge("Podcast_1580910787_c2eecd4326_cache.dat");
        }
        if (audioReceiver == null) {
            // Playback-service broadcasts; AudioServiceReceiver dispatches on these five actions.
            IntentFilter stateFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, stateFilter);
            }
        }
        if (fileDownloaderReceiver == null) {
            // File-downloader broadcasts; FileDownloaderReceiver dispatches on the action of each
            // intent it receives.
            IntentFilter contentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            contentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            contentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            contentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            contentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, contentFilter);
            }
        }
        if (cacheReceiver == null) {
            // Cache-service broadcasts; AudioCacheServiceReceiver handles all eight of these
            // actions.
            IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        // Called even before the services connect; with no playback service bound it does nothing,
        // and onServiceConnected calls it again.
        updateProgressUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * setIntent makes later getIntent calls in onStart see the new TRACK_INDEX. A playlist from
     * the manager replaces the current one only when non-null, and an intent without an index
     * keeps the shown episode.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist playlistFromIntent = Podcast_1580910787_c2eecd4326_PlaylistManager
                    .getPlaylist();
            if (playlistFromIntent != null) {
                playlist = playlistFromIntent;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1)
                loadTrack(index);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Mirrors onStart. The cache is asked to save while cacheService is still set. Each service is
     * unbound when it is bound or a bind is pending, and its flags and reference are cleared so
     * onStart binds again. Receivers are unregistered and their fields nulled so onStart registers
     * them again. The cached status and seek-bar views are dropped and looked up again on next
     * use.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.requestSave(this, cacheService);
        if (serviceBound || audioBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (cacheBound || cacheStartRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStartRequested = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ticker outlives onStop, so it is stopped only when the activity is destroyed.
        progressTicker.stop();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        // The banner is requested again once the base class signals a delayed ad load.
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate under the same "Track" key.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The four items whose visibility changes later are captured here for the updaters. With
     * sharing enabled, the share item becomes a permanent action-bar icon; otherwise it is removed
     * from the menu. The base class gets the inflater and menu through its three-argument
     * overload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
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
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * The goto item shows only when the service's playlist is this one, the playlist has a current
     * index, and that index differs from the shown episode. The download item needs a remote
     * episode with no cache entry whose status allows a download. The cancel item needs the same
     * with status QUEUED or DOWNLOADING, and the delete item a cache entry. Example: a remote
     * episode with status QUEUED and no entry shows cancel but not download. Without the cache
     * service or a playlist, all three cache items are hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            boolean menuVisible = false;
            if (playlist != null && audioService != null) {
                boolean isActivePlaylist = playlist.isSamePlaylist(audioService
                        .getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                menuVisible = isActivePlaylist && currentTrackIndex != -1
                        && currentTrackIndex != trackIndex;
            }

            gotoCurrentTrackItem.setVisible(menuVisible);
        }

        if (downloadsEnabled && cacheService != null && playlist != null) {
            String mediaUri = getCurrentUri();
            boolean canSave = false;
            AudioItem currentAudioItem = playlist.getItem(trackIndex);
            if (currentAudioItem != null && currentAudioItem.isRemote()
                    && !cacheService.hasEntry(mediaUri)) {
                canSave = true;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(canSave && canDownload(mediaUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canSave && isQueuedOrDownloading(mediaUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(cacheService.hasEntry(getCurrentUri()));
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id goes to the base class.
        switch (item.getItemId()) {
            case R.id.preferences: {
                startActivity(new Intent(this,
                        PodcastPreferences.class));
                return true;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1)
                        loadTrack(currentTrackIndex);
                    else
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                return true;
            }
            case R.id.rewind: {
                // Acts only when the service plays from this playlist. It seeks the service to 0
                // and resets the stored progress of the playlist's current item. The visible seek
                // bar resets only when that current item is the shown episode.
                if (isServicePlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentAudioItem = playlist.getCurrentItem();
                        if (currentAudioItem != null)
                            cacheService.setProgress(currentAudioItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            }
            case R.id.stop: {
                // The stop command is sent as an intent through startService, not as a direct call
                // on the bound service.
                if (isServicePlaylistActive()) {
                    Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            }
            case R.id.share: {
                // The share text is "title (artist, album, date) uri", leaving out missing parts
                // and their separators. Example: title T, artist A, album B, and a date that
                // parses gives "T (A, B, <short date>) <uri>". Without a playlist the activity
                // title is used; with a playlist but no item at trackIndex the text is empty. The
                // result is placed inside the listening_to string and sent as plain text.
                String title = "";
                title = getTitle().toString();
                if (playlist != null) {
                    AudioItem currentAudioItem = playlist.getItem(trackIndex);
                    if (currentAudioItem != null) {
                        title = currentAudioItem.title;
                        String artist = currentAudioItem.artist;
                        String album = currentAudioItem.album;
                        String dateString = currentAudioItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = dateString != null && dateString.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum)
                                    title += ", " + album;
                                if (hasDate) {
                                    // A date that DateParser cannot parse is left out, but the
                                    // other parts stay.
                                    Date date = DateParser
                                            .parse(dateString);
                                    if (date != null) {
                                        title += ", "
                                                + DateUtils.formatDateTime(this,
                                                date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date date = DateParser
                                            .parse(dateString);
                                    if (date != null) {
                                        title += ", "
                                                + DateUtils.formatDateTime(this,
                                                date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date date = DateParser
                                        .parse(dateString);
                                if (date != null) {
                                    title += DateUtils
                                            .formatDateTime(
                                                    this,
                                                    date.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE
                                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += currentAudioItem.uri;
                    } else {
                        title = "";
                    }
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.listening_to, title));
                startActivity(i);
                return true;
            }
            case R.id.cancel_download: {
                // Only possible while the cache service is bound; otherwise the tap is consumed
                // without effect.
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentUri());
                return true;
            }
            case R.id.download: {
                // With the cache service bound, the download starts through a direct call.
                // Otherwise a DOWNLOAD intent with autoplay off starts the service, which reads
                // the URI from the intent.
                if (cacheService != null)
                    cacheService.downloadFile(getCurrentUri(), false);
                else {
                    Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            }
            case R.id.delete: {
                // Same pattern as download: a direct call when bound, else a DELETE intent
                // carrying the URI.
                if (cacheService != null)
                    cacheService.deleteCachedFile(getCurrentUri());
                else {
                    Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Context-menu ids run consecutively from 11 to 19 in the order declared, download-and-play
     * first and delete last.
     */
    private final static int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private final static int CONTEXT_MENU_DOWNLOAD = CONTEXT_MENU_DOWNLOAD_AND_PLAY + 1;
    private final static int CONTEXT_MENU_CANCEL_DOWNLOAD = CONTEXT_MENU_DOWNLOAD + 1;
    private final static int CONTEXT_MENU_STREAM = CONTEXT_MENU_CANCEL_DOWNLOAD + 1;
    private final static int CONTEXT_MENU_PLAY = CONTEXT_MENU_STREAM + 1;
    private final static int CONTEXT_MENU_PAUSE = CONTEXT_MENU_PLAY + 1;
    private final static int CONTEXT_MENU_STOP = CONTEXT_MENU_PAUSE + 1;
    private final static int CONTEXT_MENU_REWIND = CONTEXT_MENU_STOP + 1;
    private final static int CONTEXT_MENU_DELETE = CONTEXT_MENU_REWIND + 1;

    /**
     * Adds an entry only if no item with that id exists yet, so the paths in onCreateContextMenu
     * that add the same entry twice still produce one entry.
     */
    private static void addMenuItem(ContextMenu menu, int menuId, int titleId) {
        MenuItem menuItem = menu.findItem(menuId);
        if (menuItem == null) {
            menu.add(Menu.NONE, menuId, Menu.NONE, titleId);
        }
    }

    /**
     * The entries depend on where the episode's audio is. If the episode is local or already
     * cached, the menu offers playback control. If it is remote and uncached, it offers download,
     * cancel, stream, pause and stop. Rewind appears whenever the seek bar is past 0, and delete
     * whenever a cache entry exists. Only the header is set when the cache service or the playlist
     * is missing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Returning here guarantees cacheService is non-null for the rest of the method, including
        // the final hasEntry check.
        if (cacheService == null || playlist == null)
            return;
        AudioItem currentAudioItem = playlist.getItem(trackIndex);
        if (currentAudioItem == null || !currentAudioItem.isRemote()
                || cacheService.hasEntry(getCurrentUri())) {
            // Play appears unless this episode is playing right now; pause only while it plays;
            // stop while it plays or is paused. Example: this episode paused in the service gives
            // play and stop.
            if (audioService != null) {
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                }
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
                }
            } else if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                // With no playback service bound, isPlayingThisTrack is false, so play is always
                // added here.
                addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
            }
        } else {
            // Both download entries need a status that canDownload accepts, such as NONE or
            // PAUSED.
            if (downloadsEnabled && canDownload(getCurrentUri())) {
                addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY,
                        R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, CONTEXT_MENU_DOWNLOAD,
                        R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentUri()))
                addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD,
                        R.string.audio_context_menu_cancel_download);
            String uri = getCurrentUri();
            CacheState status;
            // Streaming is offered unless the cache already reports this URI as streaming,
            // downloading, downloaded, playing or paused. Example: QUEUED still offers stream;
            // DOWNLOADING does not.
            boolean canStream = cacheService != null
                    && (status = cacheService.getStatus(uri)) != CacheState.STREAMING
                    && status != CacheState.DOWNLOADING
                    && status != CacheState.DOWNLOADED
                    && status != CacheState.PLAYING
                    && status != CacheState.PAUSED;
            if (canStream) {
                addMenuItem(menu, CONTEXT_MENU_STREAM,
                        R.string.audio_context_menu_stream);
            }
            if (isPlayingThisTrack() && audioService.isPlaying()) {
                addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
            }
            if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
            }
        }
        // Uses the cached seekBar field; right after onStop it is null, and rewind stays hidden
        // until a lookup fills it again.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
        }
        if (cacheService.hasEntry(getCurrentUri())) {
            addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handled ids return true after the switch; others go to the base class.
        switch (item.getItemId()) {
            case CONTEXT_MENU_PLAY: {
                // Play honors the preferred mode, while the stream entry forces streaming for an
                // uncached remote episode.
                play(playMode);
                getActivityTitleForAnalytics();
                break;
            }
            case CONTEXT_MENU_STREAM: {
                play(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                break;
            }
            case CONTEXT_MENU_DOWNLOAD: {
                if (cacheService != null)
                    cacheService.downloadFile(getCurrentUri(), false);
                else {
                    Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A fresh request code keeps this PendingIntent from being merged with
                        // earlier ones that differ only in extras. The intent is handed to the
                        // cache so playback can start once the download ends.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1580910787_c2eecd4326.createPlayPendingIntent(
                                this, playlist, trackIndex, audioItem.title, requestCode);
                        if (cacheService != null)
                            cacheService.enqueueDownload(getCurrentUri(), false, true,
                                    pendingIntent);
                        else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(downloadIntent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            }
            case CONTEXT_MENU_CANCEL_DOWNLOAD: {
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentUri());
                break;
            }
            case CONTEXT_MENU_PAUSE: {
                // Pause acts only when the service plays this playlist at this episode's index.
                if (isPlayingThisTrack())
                    pause();
                break;
            }
            case CONTEXT_MENU_STOP: {
                if (isServicePlaylistActive()) {
                    Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                break;
            }
            case CONTEXT_MENU_REWIND: {
                if (isServicePlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentAudioItem = playlist.getCurrentItem();
                        if (currentAudioItem != null)
                            cacheService.setProgress(currentAudioItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            }
            case CONTEXT_MENU_DELETE: {
                if (cacheService != null)
                    cacheService.deleteCachedFile(getCurrentUri());
                else {
                    Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Returns the cached seek bar, looking it up on first use; null if the layout has none.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * True when a playback service is bound and its playlist is this one, whatever track it is on.
     */
    private boolean isServicePlaylistActive() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the shown episode, without consulting the
     * service.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True when the service holds this playlist and is positioned on this episode. It does not
     * check whether the service is actually playing.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentTrackIndex == trackIndex;
    }

    /**
     * False without a cache service. Otherwise false for QUEUED, DOWNLOADING, DOWNLOADED and
     * PLAYING, and true for every other status, including NONE, PAUSED and STREAMING.
     */
    private boolean canDownload(String uri) {
        if (cacheService == null)
            return false;
        CacheState status = cacheService.getStatus(uri);
        return status != CacheState.QUEUED
                && status != CacheState.DOWNLOADING
                && status != CacheState.DOWNLOADED
                && status != CacheState.PLAYING;
    }

    /**
     * Unlike isQueuedOrDownloading, a QUEUED status returns false here.
     */
    private boolean isDownloading(String uri) {
        if (cacheService == null)
            return false;
        CacheState status = cacheService.getStatus(uri);
        return status == CacheState.DOWNLOADING;
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null)
            return false;
        CacheState status = cacheService.getStatus(uri);
        return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
    }

    /**
     * The cache status is set to PAUSED before the pause intent goes out. The status label can
     * then show paused on the first cache broadcast, without waiting for the service.
     */
    private void pause() {
        boolean isPlayingInServiceThisTrack = audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentTrackIndex == trackIndex;
        if (isPlayingInServiceThisTrack) {
            if (cacheService != null)
                cacheService.setStatus(getCurrentUri(),
                        CacheState.PAUSED);
            Intent pauseIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * Returns the seek bar's progress, which the rest of the class treats as milliseconds:
     * loadTrack sets the maximum to duration times 1000. Returns 0 when there is no seek bar.
     */
    private int getSeekPosition() {
        int seekPosition = 0;
        if (getSeekBar() != null)
            seekPosition = seekBar.getProgress();
        return seekPosition;
    }

    /**
     * Nothing happens unless trackIndex is valid in the playlist. A bound service first receives
     * this playlist with caching enabled. Local files and resources always play. A remote non-live
     * item needs the cache service. It plays from the cache if an entry exists, streams if
     * playerType is STREAM, and otherwise starts a download. Each PLAY intent carries the index,
     * player type and current seek position, and that position is also stored as the item's cached
     * progress. An item that matches none of these branches takes no action here.
     */
    private void play(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                // The same player type 2 appears in the PLAY extras; AudioServiceReceiver ignores
                // state broadcasts carrying any other type.
                audioService.playerType = 2;
                audioService.setCachingEnabled(true);
            }
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                if (audioItem.isLocalFile() || audioItem.isResource()) {
                    Intent playIntent = new Intent(
                            "com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX",
                            trackIndex);
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
                    if (cacheService != null)
                        cacheService.setProgress(audioItem.uri, seekPosition);
                    setStatus(CacheState.PLAYING);
                    // startAndBind delivers the intent, then either binds or refreshes progress,
                    // depending on serviceBound.
                    startAndBind(playIntent);
                } else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
                    if (cacheService != null) {
                        if (cacheService.hasEntry(audioItem.uri)) {
                            Intent playIntent = new Intent(
                                    "com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX",
                                    trackIndex);
                            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            playIntent
                                    .putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
                            cacheService.setProgress(audioItem.uri, seekPosition);
                            // With a cache entry, the label still shows STREAMING if the service
                            // is already streaming this very item. Otherwise it shows PLAYING.
                            if (audioService != null
                                    && isCurrentItem(audioService
                                    .getCurrentItem().uri)
                                    && audioService.isStreaming()) {
                                setStatus(CacheState.STREAMING);
                            } else {
                                setStatus(CacheState.PLAYING);
                            }
                            startAndBind(playIntent);
                        } else {
                            if (playerType == PlayerType.STREAM) {
                                Intent playIntent = new Intent(
                                        "com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX",
                                        trackIndex);
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                playIntent
                                        .putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO",
                                                seekPosition);
                                cacheService.setProgress(audioItem.uri, seekPosition);
                                // When streaming is requested but the service already plays this
                                // item from the cache, the label shows PLAYING instead of
                                // STREAMING.
                                if (audioService != null
                                        && isCurrentItem(audioService.getCurrentItem().uri)
                                        && audioService.isPlayingFromCache()) {
                                    setStatus(CacheState.PLAYING);
                                } else {
                                    setStatus(CacheState.STREAMING);
                                }
                                startAndBind(playIntent);
                            } else {
                                // Download-first path. Example: status NONE with external storage
                                // available stores the seek position as progress, then asks the
                                // cache to download. A refused request shows a toast. A status
                                // canDownload rejects, such as DOWNLOADING, makes the tap do
                                // nothing.
                                if (canDownload(audioItem.uri)) {
                                    String uri = audioItem.uri;
                                    if (uri != null && uri.length() > 0) {
                                        if (NetworkState.isExternalStorageAvailable()) {
                                            cacheService.setProgress(
                                                    audioItem.uri,
                                                    getSeekPosition());
                                            if (!cacheService
                                                    .downloadFile(uri, true)) {
                                                Toast.makeText(
                                                        this,
                                                        R.string.error_unable_to_start_download,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        } else {
                                            Toast.makeText(
                                                    this,
                                                    R.string.error_external_storage_not_available,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Returns the URI of the shown episode, or an empty string when there is no playlist or no
     * item at trackIndex.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null)
                return audioItem.uri;
        }
        return "";
    }

    /**
     * Matches only a non-empty URI equal to the shown episode's, so a null or empty broadcast
     * extra never matches.
     */
    private boolean isCurrentItem(String uri) {
        if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
            return true;
        return false;
    }

    /**
     * Every action except LOADED is acted on only when its URI extra equals the shown episode's
     * URI. LOADED reacts to either of the two cache files this screen loads, because either load
     * can change which URIs have entries.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent
                        .getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (fileName != null
                        && (fileName.equals("audio_cache.dat") ||
                        fileName.equals(
                                "Podcast_1580910787_c2eecd4326_cache.dat"))) {
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)
                    || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)) {
                String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                        && fileUri.equals(getCurrentUri())) {
                    // Runs for both a finished download and an episode that was already cached. It
                    // removes the progress bar and refreshes the menu. It labels the episode
                    // downloaded and records that status in the cache.
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    setStatus(CacheState.DOWNLOADED);
                    CacheState newCacheState = CacheState.DOWNLOADED;
                    if (cacheService != null && playlist != null) {
                        // -1 stands for "no position known", which is the case when the audio
                        // service is not bound or is playing another track. The cache then gets
                        // only the new DOWNLOADED status and keeps its stored position.
                        int seekTo = -1;
                        // A position is available only when the service is positioned on this
                        // episode; the download keeps the playback position in that case.
                        if (isPlayingThisTrack())
                            seekTo = audioService.getPosition();
                        if (seekTo != -1)
                            cacheService.setProgressAndStatus(fileUri, seekTo,
                                    newCacheState);
                        else
                            cacheService.setStatus(fileUri, newCacheState);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    // Example: deleting the shown episode shows the deleted text for 4500 ms, then
                    // the regular status. That is playing or paused from the service, otherwise
                    // the cache status. The menu refresh at the end hides delete once the entry is
                    // gone.
                    setStatusText(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // Show the deleted status briefly, then restore the regular status
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying())
                                        setStatus(CacheState.PLAYING);
                                    else if (audioService.isPaused())
                                        setStatus(CacheState.PAUSED);
                                    else if (cacheService != null)
                                        setStatus(cacheService.getStatus(getCurrentUri()));
                                } else {
                                    if (cacheService != null)
                                        setStatus(cacheService.getStatus(getCurrentUri()));
                                }
                                updateCacheMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1580910787_c2eecd4326_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    // The cancelled label replaces any progress text, and the menu brings back the
                    // download item.
                    setStatus(CacheState.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    String message = intent
                            .getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    // A non-empty error message from the service is shown verbatim inside the
                    // error_message string; otherwise the ERROR state's generic label is used.
                    if (message != null && message.length() > 0) {
                        setStatusText(context.getString(R.string.error_message,
                                message));
                    } else {
                        setStatus(CacheState.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Status changes carry the URI in the FILE extra, not FROM_URI. The status name
                // must match a CacheState constant, because Enum.valueOf throws
                // IllegalArgumentException for an unknown name.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentUri())) {
                    String statusString = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                    if (statusString != null) {
                        CacheState status = CacheState.valueOf(statusString);
                        setStatus(status);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the bar takes no space once hidden.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R
                    .id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * The download progress bar and the status text track the shown episode's download. The cancel
     * and error broadcasts also hide the bar.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                        && fileUri.equals(getCurrentUri())) {
                    long progressBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
                    // A known total gives "x of y" text and a determinate bar. A total of 0 or
                    // less, meaning the size is unknown, gives the byte count alone and leaves the
                    // bar untouched.
                    if (totalBytes > 0) {
                        setStatusText(TimeFormatter.formatProgress(
                                context, progressBytes, totalBytes,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Both byte counts pass through the same TimeFormatter.toProgress
                        // conversion, and the bar's visibility compares the converted values. The
                        // bar stays visible while converted progress is below the converted
                        // maximum and disappears once they meet.
                        int progress = TimeFormatter.toProgress(progressBytes);
                        int max = TimeFormatter.toProgress(totalBytes);

                        if (downloadProgress == null)
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        if (downloadProgress != null) {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusText(TimeFormatter.formatProgress(context,
                                progressBytes,
                                context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                        && fileUri.equals(getCurrentUri())) {
                    setStatus(CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                        && fileUri.equals(getCurrentUri())) {
                    String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusText(context.getString(R.string.error_message,
                                message));
                    } else {
                        setStatus(CacheState.ERROR);
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    /**
     * STATE_CHANGED is applied to the controls only when all four conditions hold. The broadcast
     * must carry player type 2 and an item, the playlist's current index must be the shown
     * episode, and that item must match the playlist's current item. Any other state change resets
     * the seek bar, shows the play button and stops blinking, because the service is then busy
     * with something else.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent
                        .getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
                if (playerType == 2 && playlist != null
                        && currentItem != null
                        && playlist.getCurrentIndex() == trackIndex
                        && currentItem.isSameAs(playlist.getCurrentItem())) {
                    // Enum.valueOf throws for a null or unknown state name.
                    PlaybackState state = PlaybackState.valueOf(stateString);
                    // The pause button shows only for Playing; every other state, including
                    // Preparing, shows play.
                    setPlayButtonsState(state == PlaybackState.Playing);
                    if (state == PlaybackState.Playing) {
                        updateProgressUi();
                        stopBlinking();
                        // The cache status is preferred when it is not NONE. Example: a cache
                        // status of STREAMING is shown as is, while NONE falls back to PLAYING.
                        setStatus(getStatusOrDefault(getCurrentUri(),
                                CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        // Pausing starts the blinking current-time label. Playing, Stopped and
                        // Preparing stop it.
                        startBlinking();
                        setStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        setStatus(getStatusOrDefault(getCurrentUri(),
                                CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            // The buffering text appears only for remote episodes with no cache
                            // entry, since cached audio plays without buffering.
                            if (audioItem != null && audioItem.isRemote()) {
                                if (cacheService == null
                                        || !cacheService.hasEntry(audioItem.uri)) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    if (state == PlaybackState.Playing) {
                        // The goto item is refreshed only on Playing, when the service's current
                        // track may have moved.
                        updateGotoItem();
                    }
                } else {
                    resetSeekBar();
                    setPlayButtonsState(false);
                    stopBlinking();
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                // Positions arrive in milliseconds with the URI in the FILE extra. Each one moves
                // the seek bar, updates the time text and becomes the stored resume position for
                // that URI.
                if (isCurrentItem(uri)) {
                    int seekPosition = intent
                            .getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter
                                .formatMillis(seekPosition));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(uri, seekPosition);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                int index = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                // The screen follows the service to the next track only while the service plays
                // this playlist. An index equal to the shown one causes no reload.
                if (index != trackIndex && isServicePlaylistActive())
                    loadTrack(index);
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // Service errors are shown only while the playback service is bound.
                if (audioService != null)
                    setStatus(CacheState.ERROR);
            }
        }
    }

    /**
     * Does nothing unless the playlist has an item at index; only then does trackIndex change. It
     * fills the header, description and track-counter views, then syncs the labels and the menu
     * with the cache and the playback service. Example: index 0 in a playlist of 12 gives the
     * x_of_y string the arguments 1 and 12.
     */
    private void loadTrack(int index) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                trackIndex = index;
                String title = audioItem.title;
                String description = audioItem.description;
                String dateString = "";
                // A parsed date becomes a relative span with one-minute resolution and abbreviated
                // units. A date that cannot be parsed is shown as the raw string, and an empty or
                // null date hides the date view.
                if (audioItem.date != null && audioItem.date.length() > 0) {
                    Date date = DateParser.parse(audioItem.date);
                    Date current = new Date();
                    if (date != null) {
                        dateString = DateUtils
                                .getRelativeTimeSpanString(
                                        date.getTime(),
                                        current.getTime(),
                                        60000,
                                        DateUtils.FORMAT_ABBREV_RELATIVE
                                                | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateString = audioItem.date;
                    }
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null)
                    titleText.setText(title);
                TextView trackText = (TextView) findViewById(R.id.track_text);
                String trackString = "";
                if (trackIndex != -1 && playlist != null) {
                    trackString = getString(R.string.x_of_y,
                            trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackString);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }
                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (dateString != null && dateString.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(dateString);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }
                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // A null description shows the no_description string; an empty one is shown as
                    // is.
                    if (description != null)
                        descriptionText.setText(description);
                    else
                        descriptionText.setText(getString(R.string.no_description));
                }
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                String artistString = "";
                if (artistString.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(artistString);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // Cache-dependent work comes after the views are filled. The status label is set
                // from the cache, and the progress bar stays only while the cache reports
                // DOWNLOADING. The stored resume position is restored. Without a cache service,
                // status, progress and position are left unchanged.
                updateCacheStatus(audioItem.uri);
                CacheState cacheStatus = getCacheStatus(audioItem.uri);
                if (cacheStatus != CacheState.DOWNLOADING)
                    hideDownloadProgress();
                restoreCachedProgress(audioItem.uri);
                // Duration is in seconds and the seek bar works in milliseconds. Example: a
                // duration of 90 sets the maximum to 90000. A duration of 0 or less leaves the
                // total label and the maximum unchanged.
                if (audioItem.duration > 0) {
                    String longTimeString = TimeFormatter
                            .formatSeconds(audioItem.duration);
                    setTotalTimeText(longTimeString);
                    if (getSeekBar() != null) {
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }
                updateGotoItem();
                updateCacheMenuItems();
                // The service state is applied last, so a live playing or paused state overrides
                // the cache status set just above.
                syncWithService();

                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(AppBranding.getActivityName(this, analyticsId)).append(")");
            }
        }
    }

    /**
     * The goto item shows when a service is bound, an episode is loaded, the service plays this
     * playlist, and the playlist's current track is not the shown one. The menu is invalidated
     * only when visibility actually changes, which avoids rebuilding it on every call.
     */
    private void updateGotoItem() {
        if (gotoCurrentTrackItem != null) {
            boolean oldState = gotoCurrentTrackItem.isVisible();
            boolean newState = audioService != null && trackIndex != -1
                    && isServicePlaylistActive() && !isCurrentTrack();
            if (oldState != newState) {
                gotoCurrentTrackItem.setVisible(newState);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies the same visibility rules as onPrepareOptionsMenu to the three cache items. Example:
     * a finished download removes download and cancel and shows delete, in a single invalidation.
     * Invalidation happens only if at least one item changed.
     */
    private void updateCacheMenuItems() {
        boolean invalidate = false;
        if (cacheService != null && playlist != null) {
            String mediaUri = getCurrentUri();
            boolean canSave = false;
            AudioItem currentAudioItem = playlist.getItem(trackIndex);
            if (currentAudioItem != null && currentAudioItem.isRemote()
                    && !cacheService.hasEntry(mediaUri)) {
                canSave = true;
            }
            if (downloadItem != null) {
                boolean oldState = downloadItem.isVisible();
                boolean newState = canSave && canDownload(mediaUri);
                if (oldState != newState) {
                    invalidate = true;
                    downloadItem.setVisible(newState);
                }
            }
            if (cancelDownloadItem != null) {
                boolean oldState = cancelDownloadItem.isVisible();
                boolean newState = canSave && isQueuedOrDownloading(mediaUri);
                if (oldState != newState) {
                    invalidate = true;
                    cancelDownloadItem.setVisible(newState);
                }
            }
            if (deleteItem != null) {
                boolean oldState = deleteItem.isVisible();
                boolean newState = cacheService.hasEntry(getCurrentUri());
                if (oldState != newState) {
                    invalidate = true;
                    deleteItem.setVisible(newState);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                invalidate = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                invalidate = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                invalidate = true;
                deleteItem.setVisible(false);
            }
        }
        if (invalidate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Returns the cache's status when it is not NONE, and defaultStatus when the cache service is
     * unbound or reports NONE.
     */
    private CacheState getStatusOrDefault(String uri,
                                          CacheState defaultStatus) {
        CacheState status = CacheState.NONE;
        if (cacheService != null)
            status = cacheService.getStatus(uri);
        if (status != CacheState.NONE) {
            return status;
        }
        return defaultStatus;
    }

    /**
     * Applies the service's current state the way STATE_CHANGED does, but reads it directly from
     * the service, for use when a track is loaded. When the service is on another track, the state
     * is null. Only the buttons are then updated, and the cache status set by loadTrack stays.
     */
    private void syncWithService() {
        if (audioService != null) {
            setPlayButtonsState(audioService.isPlaying() && isPlayingThisTrack());
            PlaybackState state = isPlayingThisTrack() ? audioService.getState() : null;
            if (state == PlaybackState.Playing) {
                updateProgressUi();
                stopBlinking();
                setStatus(getStatusOrDefault(getCurrentUri(),
                        CacheState.PLAYING));
            } else if (state == PlaybackState.Paused) {
                startBlinking();
                setStatus(CacheState.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                resetSeekBar();
                stopBlinking();
                setStatus(getStatusOrDefault(getCurrentUri(),
                        CacheState.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (cacheService == null
                                || !cacheService.hasEntry(audioItem.uri)) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a cache service the status label keeps its current text.
     */
    private void updateCacheStatus(String uri) {
        if (cacheService != null) {
            setStatus(cacheService.getStatus(uri));
        }
    }

    private CacheState getCacheStatus(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
        }
        return CacheState.NONE;
    }

    /**
     * Only positive stored positions are applied; 0 leaves the seek bar and the time label as they
     * are.
     */
    private void restoreCachedProgress(String uri) {
        if (cacheService != null) {
            int seekPosition = cacheService.getProgress(uri);
            if (seekPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekPosition);
                String longTimeString = TimeFormatter.formatMillis(seekPosition);
                setCurrentTimeText(longTimeString);
            }
        }
    }

    /**
     * Resets the bar and shows "0:00" even when the seek bar view is missing.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Needs both a seek bar and a bound playback service. When the service is prepared on this
     * episode, the bar takes the service's duration and position, and a one-second refresh is
     * scheduled while it plays. Otherwise the bar shows the cached resume position, or 0. The
     * listener is replaced on every call.
     */
    private void updateProgressUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isServicePlaylist = playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isPlayingThisTrack = isServicePlaylist
                    && audioService.currentTrackIndex == trackIndex;
            if (audioService.isPrepared() && isPlayingThisTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    String longTimeString = TimeFormatter.formatMillis(position);
                    setCurrentTimeText(longTimeString);
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    String longTimeString = TimeFormatter.formatMillis(duration);
                    setTotalTimeText(longTimeString);
                } else {
                    setTotalTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // progressUpdater reschedules itself each second while the service keeps
                    // playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem audioItem = null;
                if (playlist != null)
                    audioItem = playlist.getItem(trackIndex);
                if (cacheService != null && audioItem != null) {
                    int seekPosition = cacheService.getProgress(audioItem.uri);
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        String longTimeString = TimeFormatter
                                .formatMillis(seekPosition);
                        setCurrentTimeText(longTimeString);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only user drags count. The service seeks only when it is on this episode,
                    // but the time label and the stored resume position always follow the drag.
                    // Dragging a track that is not playing therefore sets where play() will start
                    // it.
                    if (fromUser && audioService != null) {
                        boolean isServicePlaying = playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = isServicePlaying
                                && audioService.currentTrackIndex == trackIndex;
                        if (isCurrentTrack) {
                            audioService.seekTo(progress);
                        }
                        String longTimeString = TimeFormatter
                                .formatMillis(progress);
                        setCurrentTimeText(longTimeString);
                        if (cacheService != null) {
                            cacheService.setProgress(getCurrentUri(), progress);
                        }
                    }
                }
            });
            // The pause button shows only while the service is playing this episode.
            setPlayButtonsState(audioService.isPlaying()
                    && isPlayingThisTrack);
        }
    }

    /**
     * Kept as fields so setPlayButtonsState can give the buttons container the same listener
     * instances the buttons have.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            play(playMode);
            getActivityTitleForAnalytics();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pause();
        }
    }

    /**
     * Shows pause and hides play while playing, and the reverse otherwise. A tap on the container
     * does what the visible button would do.
     */
    private void setPlayButtonsState(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    private void setTotalTimeText(String text) {
        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setText(text);
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeText == null)
            currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setText(text);
    }

    /**
     * startService delivers the intent's action to the service. A bind follows only if none is
     * active yet, and onServiceConnected then refreshes the progress. Otherwise the progress is
     * refreshed at once. audioBindRequested ensures onStop unbinds either way.
     */
    private void startAndBind(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else
            updateProgressUi();
    }

    /**
     * True only after onServiceConnected has obtained a non-null service, and false again after a
     * disconnect or onStop.
     */
    private boolean serviceBound;
    /**
     * Connecting reconciles this screen's playlist with the service's. A service with no playlist
     * receives this one. A service with another playlist gets this one only when it is not
     * preparing, playing or paused. A service already on this playlist hands over its own
     * instance, so current index and playback state are shared.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // When the binder yields no service, the connection counts as not bound, and
            // audioBindRequested keeps onStop's unbind.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            if (audioService == null)
                return;
            serviceBound = true;
            // The seek bar is refreshed before the playlist reconciliation below, so it reflects
            // the service as it was on connect.
            updateProgressUi();
            if (playlist != null) {
                Playlist playlistFromService = audioService.getPlaylist();
                if (playlistFromService == null
                        || playlistFromService.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    if (!playlist.isSamePlaylist(playlistFromService)) {
                        PlaybackState state = playlistFromService.playbackState;
                        boolean isPlaybackActive = state == PlaybackState.Preparing
                                || state == PlaybackState.Playing
                                || state == PlaybackState.Paused;
                        if (!isPlaybackActive) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    } else
                        playlist = playlistFromService;
                }
                // The menu is rebuilt so the goto and cache items reflect the newly bound service.
                supportInvalidateOptionsMenu();
                // Blinking resumes only when the service is paused on the very item this screen
                // shows. The playlist index must match trackIndex, and the items must match by
                // isSameAs. A paused service on another track leaves the time text steady.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex
                        && audioService.state == PlaybackState.Paused) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    if (audioItem != null
                            && audioItem.isSameAs(audioService.getCurrentItem())) {
                        startBlinking();
                    }
                }
            } else {
                // This screen opened without a playlist. It adopts the service's playlist only
                // when the service is in player type 2 and the playlist was created for this
                // activity class, matched by full class name or by containing classNameFragment. It
                // then shows the service's current track.
                Playlist playlistFromService = audioService.getPlaylist();
                if (playlistFromService != null && playlistFromService.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String specificPlaylistClassName = Podcast_1580910787_c2eecd4326_Episode.this.getClass().getName();
                        if (specificPlaylistClassName.equals(playlistFromService.activityClassName)
                                || specificPlaylistClassName.contains(playlistFromService.classNameFragment)) {
                            playlist = playlistFromService;
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    };

    /**
     * On connect, the shared cache file is loaded first and this podcast's file is merged into it.
     * Then the shown episode's status, resume position and menu items are refreshed.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            // Marked bound even when the binder yields no service; cacheService then stays null
            // and every cache-dependent check treats the cache as absent.
            cacheBound = true;
            if (cacheService != null) {
                cacheService.switchToFile("audio_cache.dat");
                cacheService.loadAndMerge("Podcast_1580910787_c2eecd4326_cache.dat");
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        updateCacheStatus(audioItem.uri);
                        boolean isPlayingCurrent = false;
                        if (audioService != null) {
                            isPlayingCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                    && audioService.currentTrackIndex == trackIndex;
                        }
                        // The stored position is skipped while the service is on this episode,
                        // because the live position from updateProgressUi and POSITION_CHANGED
                        // takes precedence.
                        if (!isPlayingCurrent)
                            restoreCachedProgress(audioItem.uri);
                    }
                    updateCacheMenuItems();
                }
            }
        }
    };

    /**
     * Called on every Paused broadcast as well as on connect.
     */
    private void startBlinking() {
        if (progressTicker != null)
            progressTicker.start();
    }

    /**
     * Makes the label visible after stopping, since a tick may have left it hidden. Until the
     * label is looked up, the ticker keeps running.
     */
    private void stopBlinking() {
        if (progressTicker != null && currentTimeText != null) {
            progressTicker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with the activity on the main thread, so runnables posted here, such as the delayed
     * status restore after a delete, run on the main thread.
     */
    private final Handler handler = new Handler();

    private void setStatusText(String text) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(text);
    }

    /**
     * STOPPED and READY clear the label; every other state shows its own label from getLabel.
     */
    private void setStatus(CacheState status) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            if (status == CacheState.STOPPED
                    || status == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Runs while the service is playing or paused. It updates the bar and time label only when the
     * service is on this episode. It reposts itself one second later only while playing, so a
     * pause ends the loop and the next Playing state restarts it through updateProgressUi. With no
     * seek bar cached, as after onStop, it stops without rescheduling.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null
                    && (audioService.isPlaying() || audioService.isPaused())) {
                boolean isServicePlayList = playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isCurrentTrack = isServicePlayList
                        && audioService.currentTrackIndex == trackIndex;
                if (isCurrentTrack) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        String longTimeString = TimeFormatter
                                .formatMillis(position);
                        setCurrentTimeText(longTimeString);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
}
