/*
 * Shows one podcast episode from the current playlist and drives its playback and offline caching.
 * onStart loads the playlist, shows the episode at trackIndex, binds to AudioService for playback
 * and AudioCacheService for stored copies, and registers three local broadcast receivers; onStop
 * saves the cache, unbinds both services and unregisters the receivers. The receivers and the two
 * connection callbacks push state into the status text, seek bar, play/pause buttons and menu
 * items. Most decisions compare this playlist and trackIndex with the player's playlist and
 * currentTrackIndex to tell whether the player is on this episode. Play, pause, download, delete
 * and stop either call a bound service directly or send it a startService intent.
 */
package com.ixlerel.dev22839.app160638;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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
 * Detail activity for a single episode. All of its state lives in instance fields shared by the
 * lifecycle callbacks, the service connections and the broadcast receivers, so every one of them
 * runs on the main thread and reads the same playlist and trackIndex.
 */
public class Podcast_1580908139_60170ce19b_Episode extends AndromoActivity {
    /**
     * -1 means the branding id has not been looked up yet. onCreate fills it once through
     * AppBranding.getActivityId, and showTrack passes it to AppBranding.getActivityName.
     */
    int brandingId = -1;

    /**
     * Index into playlist of the episode on screen. -1 means none. Only showTrack changes it, and
     * only when the playlist has an item at that index. onSaveInstanceState stores it under
     * "Track" so a recreated activity reopens the same episode.
     */
    private int trackIndex = -1;

    /**
     * Read by onCreateOptionsMenu: true pins the share item to the toolbar with its icon, false
     * removes it from the menu.
     */
    private boolean showShareItem = true;

    /**
     * STREAM until onStart replaces it with the value from PodcastPreferences. play() streams an
     * uncached remote item only when this is STREAM; otherwise it starts a download of that item.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created with the no-argument constructor during field initialisation, so it posts to the
     * looper of the thread that builds the activity. The DELETED handler uses it for a delayed
     * status refresh.
     */
    private final Handler handler = new Handler();

    /**
     * Binding flags. playerBinding and cacheBindPending become true as soon as bindService is
     * called and stay true until onStop. playerBound and cacheBound become true only in
     * onServiceConnected. onStart checks both flags of a pair so it never binds twice. onStop
     * unbinds when either is set, because a bind that has not connected yet still has to be
     * released.
     */
    private boolean playerBound;
    private boolean cacheBound;
    private boolean cacheBindPending;
    private boolean playerBinding;
    /**
     * Service references. They are null until the connection callbacks run, and again after a
     * disconnect or onStop. Callers test them for null before use.
     */
    private AudioService playerService;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Static switch shared by every instance. When false, onPrepareOptionsMenu hides the download,
     * cancel and delete items, and onCreateContextMenu adds no download entries.
     */
    private static boolean downloadsEnabled = true;

    /**
     * One helper shared by all instances. isParentReachable asks it whether a parent screen can be
     * navigated to, passing "material".
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * The candidate parent activity class names come from the activity_000_classes string-array
     * resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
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
        return getString(R.string.Podcast_1580908139_60170ce19b_activity_title);
    }

    /**
     * Called by the base class to inflate the screen. The music_controls ViewStub that onCreate
     * fills must exist in audio_episode_main.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * In-process broadcasts only. The three receivers are registered with it in onStart and
     * unregistered in onStop, so events reach this screen only while it is started.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * The shared current playlist from the playlist manager. When the bound player holds the same
     * playlist, the player's own instance replaces it so that current index and playback state
     * come from the player.
     */
    private Playlist playlist;
    /**
     * Menu item references. They stay null until onCreateOptionsMenu runs. updateMenuItems and
     * updateGoToItem flip their visibility directly, without rebuilding the menu.
     */
    private MenuItem goToItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Views looked up lazily on first use and cached. onStop drops statusText and seekBar, so the
     * next use looks them up again.
     */
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Sets up the views, the listeners and the saved track. The services and the playlist are
     * attached later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1580908139_60170ce19b_activity_title);

        // The episode controls are inflated into a ViewStub. setLayoutResource must come before
        // inflate. Once a stub is inflated it is replaced in the hierarchy, so this lookup returns
        // null and the block is skipped.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);

        if( viewStub != null ) {
            viewStub.setLayoutResource(R.layout.episode_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout instead
            // of taking one from the stub.
            viewStub.setInflatedId(View.NO_ID);
            View file_download_two = viewStub.inflate();

            // If inflation produced no view, the stub is set to GONE so it takes no space.
            if( file_download_two == null ) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Both buttons get the same click listeners that updateButtons later chooses between, and
        // all three views get the context menu built in onCreateContextMenu. The row's own click
        // listener is set by updateButtons.
        if( playButton == null ) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if( playButton != null ) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }

        if( pauseButton == null ) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if( pauseButton != null ) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if( buttonsView == null ) {
            buttonsView = findViewById(R.id.buttons);
        }
        if( buttonsView != null ) {
            registerForContextMenu(buttonsView);
        }
        // Looked up only once per instance, since -1 is the "not loaded" marker.
        if (brandingId == -1) {
            brandingId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580908139_60170ce19b");
        }

        // Restores the index saved under "Track". When playlist is still null here, nothing is
        // shown yet. onStart loads the playlist and then calls showTrack(trackIndex), so the
        // restored episode appears there.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // With a playlist but no restored index, the TRACK_INDEX extra selects the episode. A
        // missing extra gives -1, which showTrack ignores because getItem finds no item at that
        // index.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1580908139_60170ce19b_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        // The banner goes into contentAdLayout. onDelayedAdLoad repeats this call.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Set up the hardware volume controls to control the music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Color.WHITE makes applyColor take the accent from the theme instead of using white.
        applyColor(Color.WHITE);
    }

    /**
     * Used by applyColor until a theme colour or a swatch title colour replaces it.
     */
    private int accentColor = -536870913;

    /**
     * Color.WHITE acts as a marker meaning "use the theme": the toolbar_theme attribute is
     * resolved to a colour. If the attribute resolves to 0, the previous accentColor is kept. Any
     * other colour is used as given. SRC_IN keeps the icon shapes and replaces their colour.
     */
    private void applyColor(int color) {

        if (color == Color.WHITE) {
            int tintColor = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);

            if (tintColor != 0) {
                tintColor = ThemeUtils.getThemeColor(this, tintColor);
                accentColor = ThemeUtils.resolveColor(tintColor);
            }
        }
        else {
            accentColor = color;
        }

        ImageView ic_play = (ImageView)findViewById(R.id.play);
        if (ic_play != null)
            ic_play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView ic_stop = (ImageView)findViewById(R.id.pause);
        if (ic_stop != null)
            ic_stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        TextView time_current = (TextView)findViewById(R.id.time_current);
        if (time_current != null)
            time_current.setTextColor(accentColor);
        TextView status_text = (TextView)findViewById(R.id.status_text);
        if (status_text != null)
            status_text.setTextColor(accentColor);
        TextView time_total = (TextView)findViewById(R.id.time_total);
        if (time_total != null)
            time_total.setTextColor(accentColor);

        TextView track_text = (TextView)findViewById(R.id.track_text);
        if (track_text != null)
            track_text.setTextColor(accentColor);

        TextView date_text = (TextView)findViewById(R.id.date_text);
        if (date_text != null)
            date_text.setTextColor(accentColor);
    }

    private int toolbarColor;
    /**
     * Called when the toolbar palette swatch is known. A non-white swatch becomes the background
     * of the controls bar and the episode header. The title colour then goes through applyColor,
     * where white again means "use the theme".
     */
    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int titleColor) {

        if (swatchRgb != Color.WHITE) {
            toolbarColor = swatchRgb;

            LinearLayout ll = (LinearLayout)findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(toolbarColor);
            }
            LinearLayout ll2 = (LinearLayout)findViewById(R.id.episode_header);
            if (ll2 != null) {
                ll2.setBackgroundColor(toolbarColor);
            }
        }

        applyColor(titleColor);
    }

    /**
     * The playlist is loaded and the track shown before the services are bound. The connection
     * callbacks arrive later on the main thread and rely on playlist and trackIndex already being
     * set.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null)
            playlist = Podcast_1580908139_60170ce19b_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            // A trackIndex from saved state or an earlier start wins over the launching intent.
            // The intent's TRACK_INDEX is read only when none is set yet.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        // Read on every start, so a change made in the preferences screen applies when the user
        // comes back.
        playerType = PodcastPreferences.getPlayerType(this);

        // Connect to Player Service
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            // The player type value 2 is the same value written to playerService.playerType and
            // expected in STATE_CHANGED broadcasts. All of them must stay in step.
            serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Connect to the cache service
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
            startService(serviceIntent);
            bindService(serviceIntent, cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            // The order of these two calls matches cacheConnection: switch to the shared cache
            // file first, then merge this podcast's own file into it.
            cacheService.switchToFile("audio_cache.dat");
            cacheService.loadAndMerge("Podcast_1580908139_60170ce19b_cache.dat");
        }
        // Set up the intent receiver for Audio Service
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Set up the intent receiver for File Downloader Service
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        // Set up the intent receiver for cache service
        if (audioCacheReceiver == null) {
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
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }
        // The seek bar is synced if the player is already bound. On a first start playerService is
        // still null and nothing happens; onServiceConnected calls this again.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs when the running activity is relaunched. setIntent makes later getIntent calls in
     * onStart see the new extras. The playlist is replaced only when the manager has one, and a
     * missing TRACK_INDEX (-1) leaves the shown episode unchanged.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist pl = Podcast_1580908139_60170ce19b_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                playlist = pl;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases everything onStart acquired. requestSave runs first, while cacheService still holds
     * the bound reference that is cleared further down.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.requestSave(this, cacheService);

        // Unbind from the audio service
        if (playerBound || playerBinding) {
            unbindService(playerConnection);
            playerBound = false;
            playerBinding = false;
            playerService = null;
        }
        // Unbind from the cache service
        if (cacheBound || cacheBindPending) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            cacheService = null;
        }
        // Deregister the intent receiver for audio service
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // Deregister the intent receiver for file downloader service
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        // Deregister the intent receiver for cache service
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // Give up reference to widget
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blinker from toggling the time view once the activity is gone.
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
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back as "Track" in onCreate.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Keeps references to the four dynamic items so that later broadcasts can change their
     * visibility without re-inflating the menu. The share item is either pinned with its icon or
     * removed, depending on showShareItem.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        goToItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (showShareItem) {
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
     * Recomputes visibility each time the menu is prepared. Go-to is shown only when the player
     * holds this playlist, the playlist has a current index and that index is not the one on
     * screen. For example, player on index 3 and screen on 5 shows it; screen on 3 hides it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToItem != null) {
            if (playlist != null && playerService != null) {
                boolean matching = playlist.isSamePlaylist(playerService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean visibleNow = matching && (currentIndex != -1) && (currentIndex != trackIndex);
                goToItem.setVisible(visibleNow);
            } else {
                goToItem.setVisible(false);
            }
        }
        // Download, cancel and delete follow the same rules as updateMenuItems and must be kept in
        // step with it. Download needs a remote item with no cache entry whose status allows
        // starting; cancel needs one that is QUEUED or DOWNLOADING; delete needs a remote item
        // with a cache entry.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean eligibleForCaching =
                    (item != null) && item.isRemote() && !(cacheService.hasEntry(currentFile));
            if (downloadItem != null) {
                downloadItem.setVisible(eligibleForCaching && canStartDownload(currentFile));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(eligibleForCaching && isQueuedOrDownloading(currentFile));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((item != null) && item.isRemote() && cacheService.hasEntry(getCurrentFile()));
            }
        } else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Jumps to the playlist's current index, the track the player last set, and toasts
            // when there is none or no playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            // STOP is sent when the player holds this playlist, whatever track it is on.
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                return true;
            // Seeks the player to 0 and resets the saved progress of the playlist's current item.
            // The visible bar and time reset only when the player is on the track shown here.
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    playerService.seekTo(0);
                        if (cacheService != null && playlist != null) {
                            AudioItem playerAudioItem = playlist.getCurrentItem();
                            if (playerAudioItem != null) {
                                cacheService.setProgress(playerAudioItem.uri, 0);
                            }
                        }
                        // Update seek bar
                        SeekBar sb = getSeekBar();
                        if (sb != null) {
                            if (isPlayingThisTrack()) {
                                seekBar.setProgress(0);
                                setCurrentTime("0:00");
                            }
                        }
                }
                return true;
            // When the cache service is bound it is called directly. Otherwise a DOWNLOAD intent
            // starts it, carrying the file uri and AUTOPLAY false.
            case R.id.download:
                if (cacheService != null) {
                    cacheService.downloadFile(getCurrentFile(), false);
                } else {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCachedFile(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            // Cancelling has no intent fallback, so it does nothing while the cache service is
            // unbound.
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            // The share text is the title, then artist, album and short date in parentheses joined
            // by ", ", then a space and the uri. For example title "Ep 1", artist "Ann" and album
            // "Show" give "Ep 1 (Ann, Show) " followed by the uri. A date that DateParser cannot
            // parse is left out.
            case R.id.share:
                String shareText = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem currentAudioItem = playlist.getItem(trackIndex);
                    if (currentAudioItem != null) {

                        String trackArtist = currentAudioItem.title;
                        String artistName = currentAudioItem.artist;
                        String albumName = currentAudioItem.album;
                        String dateString = currentAudioItem.date;
                        boolean hasArtistName = artistName != null && artistName.length() > 0;
                        boolean hasAlbumName = albumName != null && albumName.length() > 0;
                        boolean hasDate = dateString != null && dateString.length() > 0;

                        if (hasArtistName || hasAlbumName || hasDate) {
                            trackArtist += " (";

                            if (hasArtistName) {
                                trackArtist += artistName;
                                if (hasAlbumName) {
                                    trackArtist += ", " + albumName;
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(dateString);
                                    if (date != null) {
                                        CharSequence formatted = DateUtils.formatDateTime(
                                                this,
                                                date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                        trackArtist += ", " + formatted;
                                    }
                                }
                            } else if (hasAlbumName) {
                                trackArtist += albumName;
                                if (hasDate) {
                                    Date date = DateParser.parse(dateString);
                                    if (date != null) {
                                        CharSequence formatted = DateUtils.formatDateTime(
                                                this,
                                                date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                        trackArtist += ", " + formatted;
                                    }
                                }
                            } else if (hasDate) {
                                Date date = DateParser.parse(dateString);
                                if (date != null) {
                                    CharSequence formatted = DateUtils.formatDateTime(
                                            this,
                                            date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                                    trackArtist += formatted;
                                }
                            }
                            trackArtist += ")";
                        }
                        trackArtist += " ";

                        shareText = trackArtist;
                        shareText += currentAudioItem.uri;

                    }
                    // With a playlist, the composed text replaces the activity title as the
                    // argument to the listening_to string.
                    title = shareText;
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(sendIntent);
                return true;
            // The preferences screen may change the player type, which onStart reads again on
            // return.
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adds an entry only when the menu has no item with that id, so a repeated request for the
     * same id leaves a single entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title_resid) {
        MenuItem exists = menu.findItem(id);
        if (exists == null) {
            menu.add(0, id, 0, title_resid);
        }
    }

    /**
     * Ids 11 to 19 are local context-menu ids that onContextItemSelected dispatches on. Entries
     * are built only while the cache service is bound and a playlist exists; otherwise only the
     * header title is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // Remote episode with no cache entry: the download, cancel and stream choices depend
            // on its cache status, and pause and stop on the player.
            if (item != null && item.isRemote() && !cacheService.hasEntry(getCurrentFile())) {
                if (downloadsEnabled && canStartDownload(getCurrentFile())) {
                    addMenuItem(menu, 11,
                            R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12,
                            R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, 13,
                            R.string.audio_context_menu_cancel_download);
                }
                // NONE always allows streaming. Any other status blocks it only when it is one of
                // the five busy states. For example, CANCELLED or ERROR offer Stream, and
                // DOWNLOADING does not.
                boolean canStream = true;
                CacheItem.CacheState status = getCacheStatus(getCurrentFile());
                if (status != CacheItem.CacheState.NONE) {
                    canStream = (status != CacheItem.CacheState.STREAMING) &&
                            (status != CacheItem.CacheState.DOWNLOADING) &&
                            (status != CacheItem.CacheState.DOWNLOADED) &&
                            (status != CacheItem.CacheState.PLAYING) &&
                            (status != CacheItem.CacheState.PAUSED);
                }
                if (canStream) {
                    addMenuItem(menu, 14,
                            R.string.audio_context_menu_stream);
                }
                // Pause needs the player on this track and playing. Stop also accepts paused.
                if (isPlayingThisTrack() && playerService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack() && (playerService.isPlaying() || playerService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // Cached or non-remote episode: Play is offered unless this track is already
                // playing, and pause and stop follow the same tests as above.
                if (playerService != null) {
                    if (!isPlayingThisTrack() || !playerService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingThisTrack() && playerService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingThisTrack() && (playerService.isPlaying() || playerService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (!isPlayingThisTrack() || !playerService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
            }
            // Rewind is offered only when the bar is past 0. seekBar is null after onStop, which
            // also hides the entry.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete depends only on a cache entry existing for the file, not on whether the item
            // is remote.
            if (cacheService.hasEntry(getCurrentFile())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 15 plays using the preferred player type, while 14 forces streaming whatever the
            // preference says.
            case 15:
                play(playerType);

                getActivityTitleForAnalytics();
                break;
            case 14:
                play(PlayerType.STREAM);

                getActivityTitleForAnalytics();
                break;
            // Plain download: same request as the options-menu download.
            case 12:
                if (cacheService != null) {
                    cacheService.downloadFile(getCurrentFile(), false);
                } else {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            // Download-and-play. A fresh request code from RequestCodes.next() keeps each pending
            // intent distinct, because PendingIntents whose intents are equal and share a request
            // code are reused by the platform. The pending intent goes either to enqueueDownload
            // or into the AUTOPLAY_INTENT extra.
            case 11:
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(trackIndex);
                    if (playlistItem != null) {
                        int notification_id = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1580908139_60170ce19b.createPendingIntent(
                                this, playlist, trackIndex, playlistItem.title, notification_id);
                        if (cacheService != null) {
                            cacheService.enqueueDownload(getCurrentFile(), false, true, pendingIntent);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFile());
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }

                        getActivityTitleForAnalytics();
                    }
                }
                break;
            case 17:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                break;
            case 19:
                if (cacheService != null) {
                    cacheService.deleteCachedFile(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;
            // Pause only applies when the player is on this track. pausePlayback repeats that
            // check.
            case 16:
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                break;
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            // Same rewind steps as the options menu: the player and the saved progress of the
            // playlist's current item go to 0, and the bar only when this track is playing.
            case 18:
                if (isPlaylistPlaying()) {
                    playerService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem playerAudioItem = playlist.getCurrentItem();
                        if (playerAudioItem != null) {
                            cacheService.setProgress(playerAudioItem.uri, 0);
                        }
                    }
                    // Update seek bar
                    SeekBar sb = getSeekBar();
                    if (sb != null) {
                        if (isPlayingThisTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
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
     * Receives the player service. When the binder's reference yields null, playerBound stays
     * false and nothing else runs.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            if (playerService != null) {
                playerBound = true;
                // The seek bar can now read the player's position and duration.
                updateSeekBar();
                // Decides whose playlist wins. The same playlist means the player's instance is
                // adopted. A different playlist that is Preparing, Playing or Paused is left
                // alone. Otherwise, or when the player has none, this playlist is handed to the
                // player with type 2.
                if (playlist != null) {
                    Playlist aPlaylist = playerService.getPlaylist();
                    if (aPlaylist != null && aPlaylist.size() != 0) {
                        // Keep existing playlist?
                        if (playlist.isSamePlaylist(aPlaylist)) {
                            playlist = aPlaylist;
                            // Don't start a new playlist
                        } else if ((aPlaylist.playbackState == AudioService.PlaybackState.Preparing) ||
                                (aPlaylist.playbackState == AudioService.PlaybackState.Playing) ||
                                (aPlaylist.playbackState == AudioService.PlaybackState.Paused)) {
                            // Not stopped, must be preparing or paused, keep existing playlist
                        } else {
                            // Start playing the new playlist
                            playerService.setPlaylist(playlist);
                            playerService.playerType = 2;
                        }
                    } else {
                        // No playlist in the player yet, hand over this one
                        playerService.setPlaylist(playlist);
                        playerService.playerType = 2;
                    }

                    // Forces onPrepareOptionsMenu to run again now that the player state is known,
                    // which updates go-to and the download items.
                    supportInvalidateOptionsMenu();

                    // When the player is paused on this very item, the current time starts
                    // blinking, as it does for a Paused broadcast.
                    if (playerService != null &&
                            playlist.getCurrentIndex() == trackIndex &&
                            playerService.state == AudioService.PlaybackState.Paused) {

                        AudioItem audioItem1 = playlist.getCurrentItem();
                        AudioItem audioItem2 = playerService.getCurrentItem();

                        boolean matching = audioItem1 != null && audioItem1.isSameAs(audioItem2);

                        if (matching) {
                            // Paused, start blinking
                            startBlink();
                        }
                    }
                } else {
                    // No playlist of our own: adopt the player's playlist if it has type 2 and
                    // names this activity by full class name or by a fragment of it, then show the
                    // player's current track.
                    Playlist aPlaylist = playerService.getPlaylist();
                    if (aPlaylist != null && aPlaylist.size() > 0 &&
                            playerService.getPlayerType() == 2) {
                        String className = Podcast_1580908139_60170ce19b_Episode.this.getClass().getName();
                        if (className.equals(aPlaylist.activityClassName) ||
                                className.contains(aPlaylist.classNameFragment)) {
                            playlist = aPlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        // Only the bound state is cleared. playerBinding stays set, so onStop still unbinds this
        // connection.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            playerBound = false;
            playerService = null;
        }
    };

    /**
     * Receives the cache service, loads the shared cache file and merges this podcast's file, then
     * refreshes the status for the shown episode.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            if (cacheService != null) {
                cacheService.switchToFile("audio_cache.dat");
                cacheService.loadAndMerge("Podcast_1580908139_60170ce19b_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);

                        // Saved progress is restored only when the player is not on this track.
                        // Otherwise the player's live position, applied by updateSeekBar and
                        // progressUpdater, takes precedence.
                        boolean isPlayerPlaying = false;
                        if (playerService != null) {
                            isPlayerPlaying =
                                    playlist.isSamePlaylist(playerService.getPlaylist()) &&
                                            (playerService.currentTrackIndex == trackIndex);
                        }
                        if (!isPlayerPlaying) {
                            updateProgress(item.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Reads playerType when clicked, so a preference change picked up in onStart applies to the
     * next tap.
     */
    final class PlayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            play(playerType);
            getActivityTitleForAnalytics();
        }
    }

    final class PauseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Cached lookup of the seek bar. It stays null when the layout has no seekbar view.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the bound player holds this playlist, whichever track it is on and whether or not
     * it is actually playing.
     */
    private boolean isPlaylistPlaying() {
        return (playerService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(playerService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the shown track. The player is not consulted.
     */
    private boolean isCurrentTrack() {
        return (playlist != null)
                && (playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * Player bound, holding this playlist and positioned on the shown track. Play state is not
     * checked, so callers add isPlaying or isPaused where it matters.
     */
    private boolean isPlayingThisTrack() {
        return (playerService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(playerService.getPlaylist())
                && (playerService.currentTrackIndex == trackIndex);
    }

    /**
     * False while unbound. Otherwise any status but QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
     * allows a new download, for example NONE, CANCELLED or ERROR.
     */
    private boolean canStartDownload(String uri) {
        if (cacheService == null) return false;
        CacheItem.CacheState status = cacheService.getStatus(uri);
        return (status != CacheItem.CacheState.QUEUED &&
                status != CacheItem.CacheState.DOWNLOADING &&
                status != CacheItem.CacheState.DOWNLOADED &&
                status != CacheItem.CacheState.PLAYING);
    }

    private boolean isDownloading(String uri) {
        if (cacheService == null) return false;
        CacheItem.CacheState status = cacheService.getStatus(uri);
        return (status == CacheItem.CacheState.DOWNLOADING);
    }

    /**
     * Decides whether the cancel entries are shown. It is false while the cache service is
     * unbound.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) return false;
        CacheItem.CacheState status = cacheService.getStatus(uri);
        return (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING);
    }

    /**
     * Acts only when the player is on this track. The cache status is set to PAUSED before the
     * PAUSE intent is sent, so getStatusOrDefault reports paused for this file afterwards.
     */
    private void pausePlayback() {
        if (playerService != null &&
                playlist != null &&
                playlist.isSamePlaylist(playerService.getPlaylist()) &&
                playerService.currentTrackIndex == trackIndex) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentFile(), CacheItem.CacheState.PAUSED);
            }
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            startService(intent);
        }
    }

    /**
     * Seek bar progress in milliseconds, or 0 without a bar. play() sends it as SEEK_TO and stores
     * it as the file's saved progress.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Starts the shown episode. A bound player first receives this playlist with caching enabled.
     * Local files and resources always play. Remote non-live items play when cached or when
     * streaming is chosen, and otherwise start a download. Live streams and any other kind of item
     * start nothing here.
     */
    private void play(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (playerService != null) {
                playerService.setPlaylist(playlist);
                playerService.playerType = 2;
                playerService.setCachingEnabled(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocalFile() || item.isResource()) {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    int seekProgress = getSeekProgress();
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
                    if (cacheService != null) {
                        cacheService.setProgress(item.uri, seekProgress);
                    }

                    setStatusText(CacheItem.CacheState.PLAYING);

                    // Start the player
                    startAndBind(intent);
                } else if (!item.isLiveStream() && item.isRemote()) {
                    if (cacheService != null) {
                        if (cacheService.hasEntry(item.uri)) {

                            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                                    null,
                                    getApplicationContext(),
                                    AudioService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                            int seekProgress = getSeekProgress();
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
                            cacheService.setProgress(item.uri, seekProgress);

                            // The label says STREAMING only when the player is already streaming
                            // this same file; otherwise PLAYING.
                            if (playerService != null && isCurrentFile(playerService.getCurrentItem().uri) &&
                                    playerService.isStreaming()) {
                                setStatusText(CacheItem.CacheState.STREAMING);
                            } else {
                                setStatusText(CacheItem.CacheState.PLAYING);
                            }

                            // Start the player
                            startAndBind(intent);
                        } else {
                            if (playerType == PlayerType.STREAM) {
                                Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                                        null,
                                        getApplicationContext(),
                                        AudioService.class);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                int seekProgress = getSeekProgress();
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
                                cacheService.setProgress(item.uri, seekProgress);

                                // Streaming is the default label. It shows PLAYING only when the
                                // player already plays this same file from the cache.
                                if (playerService != null && isCurrentFile(playerService.getCurrentItem().uri) &&
                                        playerService.isPlayingFromCache()) {
                                    setStatusText(CacheItem.CacheState.PLAYING);
                                } else {
                                    setStatusText(CacheItem.CacheState.STREAMING);
                                }

                                // Start the player
                                startAndBind(intent);

                            } else {
                                // When downloading is chosen and a download is already QUEUED,
                                // DOWNLOADING, DOWNLOADED or PLAYING, nothing new is started. A
                                // download needs a non-empty uri and external storage.
                                if (canStartDownload(item.uri)) {
                                    String uri = item.uri;
                                    if (uri != null && uri.length() > 0) {
                                        if (NetworkState.isExternalStorageAvailable()) {
                                            cacheService.setProgress(item.uri, getSeekProgress());
                                            if (!cacheService.downloadFile(uri, true)) {
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Uri of the shown episode, or an empty string when there is no playlist or no item at
     * trackIndex. Receivers compare broadcast uris with this value after rejecting empty ones.
     */
    private String getCurrentFile() {
        String result = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                result = item.uri;
            }
        }
        return result;
    }

    /**
     * Null and empty uris never match, so an empty result from getCurrentFile cannot be taken for
     * the shown file.
     */
    private boolean isCurrentFile(String uri) {
        return (uri != null) && (uri.length() > 0) && (uri.equals(getCurrentFile()));
    }

    /**
     * STOPPED and READY clear the text. Every other state shows its own label.
     */
    private void setStatusText(CacheItem.CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheItem.CacheState.STOPPED || status == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * NONE stands in for "unknown" while the cache service is unbound.
     */
    private CacheItem.CacheState getCacheStatus(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
        } else {
            return CacheItem.CacheState.NONE;
        }
    }

    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Used once a download ends, is cancelled or fails, or when a shown track is not downloading.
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
     * Makes idx the shown episode and refreshes every part of the screen. When getItem returns
     * null, for example for -1 or an index past the end, nothing changes, trackIndex included.
     */
    private void showTrack(int idx) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(idx);

            if (item != null) {
                trackIndex = idx;

                String titleText = item.title;
                String descriptionText = item.description;
                String dateStr = "";

                // A parsable date becomes a relative span with minute resolution. An unparsable
                // one is shown as the raw string, and an empty one hides the date view.
                if (item.date != null && item.date.length() > 0) {
                    Date date = DateParser.parse(item.date);
                    Date date2 = new Date();
                    if (date != null) {
                        dateStr = DateUtils.getRelativeTimeSpanString(
                                date.getTime(),
                                date2.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE
                        ).toString();
                    } else {
                        dateStr = item.date;
                    }
                }

                TextView tv = (TextView) findViewById(R.id.title_text);
                if (tv != null) tv.setText(titleText);
                TextView tv2 = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The position is 1-based: index 0 in a 12-item playlist gives x_of_y with 1
                    // and 12.
                    String trackStr = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (tv2 != null) {
                        tv2.setText(trackStr);
                        tv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tv2 != null) {
                        tv2.setVisibility(View.GONE);
                    }
                }
                tv2 = (TextView) findViewById(R.id.date_text);
                if (dateStr != null && dateStr.length() > 0) {
                    if (tv2 != null) {
                        tv2.setText(dateStr);
                        tv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tv2 != null) {
                        tv2.setVisibility(View.GONE);
                    }
                }
                tv2 = (TextView) findViewById(R.id.description_text);
                if (tv2 != null) {
                    if (descriptionText != null) {
                        tv2.setText(descriptionText);
                    } else {
                        tv2.setText(getString(R.string.no_description));
                    }
                }
                TextView artist_heading = (TextView) findViewById(R.id.artist_heading);
                View artist_line = findViewById(R.id.artist_line);
                TextView artist_text = (TextView) findViewById(R.id.artist_text);

                if ("".length() > 0) {
                    if (artist_heading != null) {
                        artist_heading.setVisibility(View.VISIBLE);
                    }
                    if (artist_line != null) {
                        artist_line.setVisibility(View.VISIBLE);
                    }
                    if (artist_text != null) {
                        artist_text.setText("");
                        artist_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artist_heading != null) {
                        artist_heading.setVisibility(View.GONE);
                    }
                    if (artist_line != null) {
                        artist_line.setVisibility(View.GONE);
                    }
                    if (artist_text != null) {
                        artist_text.setVisibility(View.GONE);
                    }
                }

                // Refresh order: cache status, download bar, saved progress, total time. The seek
                // bar max is in milliseconds, for example a 90-second item gives 90000, matching
                // the millisecond positions the player broadcasts.
                updateCacheStatus(item.uri);

                if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }

                updateProgress(item.uri);

                if (item.duration > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }

                // Menus and buttons last, once trackIndex points at the new item, since they all
                // compare against it.
                updateGoToItem();

                // Update playback controls
                updateMenuItems();
                syncWithPlayer();

                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(AppBranding.getActivityName(this, brandingId)).append(")");
            }
        }
    }

    /**
     * Reflects player broadcasts. STATE_CHANGED updates the controls only for type 2 and when the
     * broadcast item is this playlist's current item and that item is the one shown. Any other
     * state change resets the controls here.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int playerType = intent.getIntExtra(
                        "com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
                if (playerType == 2 && playlist != null && item != null) {
                    if ((playlist.getCurrentIndex() == trackIndex) && (item.isSameAs(playlist.getCurrentItem()))) {
                        // The STATE extra must be the exact name of an AudioService.PlaybackState
                        // constant. Enum.valueOf throws on an unknown name and on null.
                        AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(state);
                        // The branches mirror syncWithPlayer, which applies the same rules to the
                        // state read from the bound service.
                        boolean playing = (newState == AudioService.PlaybackState.Playing);
                        updateButtons(playing);
                        if (newState == AudioService.PlaybackState.Playing) {
                            updateSeekBar();
                            stopBlink();
                            setStatusText(getStatusOrDefault(getCurrentFile(),
                                    CacheItem.CacheState.PLAYING));
                        } else if (newState == AudioService.PlaybackState.Paused) {
                            startBlink();
                            setStatusText(CacheItem.CacheState.PAUSED);
                        } else if (newState == AudioService.PlaybackState.Stopped) {
                            resetSeekBar();
                            stopBlink();
                            setStatusText(getStatusOrDefault(getCurrentFile(),
                                    CacheItem.CacheState.STOPPED));
                        } else if (newState == AudioService.PlaybackState.Preparing) {
                            stopBlink();
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(trackIndex);
                                // Buffering is shown only for remote items with no cache entry, or
                                // when the cache service is unbound.
                                if (audioItem != null && audioItem.isRemote() &&
                                        ((cacheService == null) || !(cacheService.hasEntry(audioItem.uri)))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                        // Playing can change which track the player is on, so the go-to item is
                        // re-evaluated.
                        if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                            updateGoToItem();
                        }
                        return;
                    }
                }
                // Reset button
                resetSeekBar();
                updateButtons(false);
                stopBlink();
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                // The position is in milliseconds. It moves the bar and is also stored as the
                // file's saved progress, so reopening the episode resumes near it.
                if (isCurrentFile(file)) {
                    int position = intent.getIntExtra(
                            "com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    SeekBar sb = getSeekBar();
                    if (sb != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter
                                .formatMillis(position));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(file, position);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for this action
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                int oldIndex = trackIndex;
                int newIndex = intent.getIntExtra(
                        "com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                // Follows the player to its new track only while it holds this playlist.
                if (newIndex != oldIndex && isPlaylistPlaying()) {
                    showTrack(newIndex);
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the player is bound.
                if (playerService != null) {
                    setStatusText(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * The cache status wins unless it is NONE or the cache is unbound. For example, a file in
     * state DOWNLOADED keeps its DOWNLOADED label while playing, and one in NONE shows the
     * fallback PLAYING.
     */
    private CacheItem.CacheState getStatusOrDefault(String uri, CacheItem.CacheState fallback) {
        CacheItem.CacheState status;
        if (cacheService != null) {
            status = cacheService.getStatus(uri);
        } else {
            status = CacheItem.CacheState.NONE;
        }
        if (status != CacheItem.CacheState.NONE) {
            return status;
        } else {
            return fallback;
        }
    }

    /**
     * Applies the bound player's state to the controls, as the STATE_CHANGED branch does. When the
     * player is not on this track, state is null, no branch runs and only the buttons switch to
     * the play look.
     */
    private void syncWithPlayer() {
        if (playerService != null) {
            updateButtons(playerService.isPlaying() && isPlayingThisTrack());
            AudioService.PlaybackState state = isPlayingThisTrack() ? playerService.getState() : null;
            if (state == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                stopBlink();
                setStatusText(getStatusOrDefault(getCurrentFile(),
                        CacheItem.CacheState.PLAYING));
            } else if (state == AudioService.PlaybackState.Paused) {
                startBlink();
                setStatusText(CacheItem.CacheState.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopBlink();
                setStatusText(getStatusOrDefault(getCurrentFile(),
                        CacheItem.CacheState.STOPPED));
            } else if (state == AudioService.PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote() &&
                            ((cacheService == null) || !(cacheService.hasEntry(item.uri)))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    private void updateCacheStatus(String uri) {
        if (cacheService != null) {
            CacheItem.CacheState status = cacheService.getStatus(uri);
            setStatusText(status);
        }
    }

    /**
     * Only positive saved progress is applied; 0 leaves the bar and the time text as they are.
     */
    private void updateProgress(String uri) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(uri);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatMillis(progress));
                }
            }
        }
    }

    /**
     * Moves the bar and the time text back to the start, for example on stop.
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

    /**
     * Runs every 1000 ms while the player is playing. The bar moves only when the player is on
     * this track, but the loop continues while any track plays. It ends when playback stops or
     * pauses, or when onStop has cleared seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                boolean update = false;
                if (playerService != null &&
                        (playerService.isPlaying() || playerService
                                .isPaused())) {
                    boolean playing = (playlist != null && playlist
                            .isSamePlaylist(playerService.getPlaylist()))
                            && (playerService.currentTrackIndex == trackIndex);
                    if (playing) {
                        int position = playerService.getPosition();
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter
                                    .formatMillis(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    update = true;
                }
                // Loop this method if playing
                if (update && playerService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Always re-finds the bar, since onStop clears it. With the player prepared on this track, the
     * bar uses the live duration and position and the polling loop starts. Otherwise it shows the
     * saved progress from the cache.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && playerService != null) {
            boolean matching = playlist != null &&
                    playlist.isSamePlaylist(playerService.getPlaylist());
            boolean playing = matching &&
                    (playerService.currentTrackIndex == trackIndex);
            if (playerService.isPrepared() && playing) {
                seekBar.setMax(playerService.getDuration());
                int p = playerService.getPosition();
                if (p > 0) {
                    seekBar.setProgress(p);
                    setCurrentTime(TimeFormatter.formatMillis(p));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int d = playerService.getDuration();
                if (d > 0) {
                    setTotalTime(TimeFormatter.formatMillis(d));
                } else {
                    setTotalTime("0:00");
                }
                if (playerService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (cacheService != null && item != null) {
                    int progress = cacheService.getProgress(item
                            .uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter
                                .formatMillis(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // Without a cache service or item the bar goes to 0, but the time text is left
                    // as it was.
                    seekBar.setProgress(0);
                }
            }

            // Only user drags act. The player seeks only when it is on this track, while the time
            // text and the saved progress update in any case, so the next play() starts from the
            // dragged point.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar,
                                              int progress, boolean fromUser) {
                    if (fromUser && playerService != null) {
                        boolean playing = playerService != null
                                && (playlist != null
                                && playlist.isSamePlaylist(playerService
                                .getPlaylist()))
                                && (playerService
                                .currentTrackIndex == trackIndex);
                        if (playing) {
                            playerService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter
                                .formatMillis(progress));

                        if (cacheService != null) {
                            cacheService.setProgress(getCurrentFile(),
                                    progress);
                        }
                    }
                }
            });

            updateButtons(playerService.isPlaying() && playing);
        }
    }

    /**
     * Shows pause while playing and play otherwise, and makes a tap on the whole button row
     * perform the visible button's action.
     */
    private void updateButtons(boolean playing) {
        // Save reference to buttons for optimization
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseListener
                    : playListener);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    // Update the total time TextView
    private void setTotalTime(String timeStr) {
        // Caches the view on first use; without a time_total view the call does nothing.
        if (this.timeTotal == null) {
            this.timeTotal = ((TextView) findViewById(R.id.time_total));
        }
        if (this.timeTotal != null) {
            this.timeTotal.setText(timeStr);
        }
    }

    // Update the current time TextView
    private void setCurrentTime(String timeStr) {
        if (this.timeCurrent == null) {
            this.timeCurrent = ((TextView) findViewById(R.id.time_current));
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.setText(timeStr);
        }
    }

    /**
     * Starting the service keeps the player alive beyond this binding. When not yet bound, binding
     * also begins and playerBinding is set so onStop releases it. When already bound, the seek bar
     * refreshes right away.
     */
    private void startAndBind(Intent serviceIntent) {
        startService(serviceIntent);
        if (!playerBound) {
            playerBinding = true;
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    private PlayListener playListener = new PlayListener();
    private PauseListener pauseListener = new PauseListener();

    /**
     * Each run flips the time view between visible and invisible, so two runs make one blink. It
     * does nothing while timeCurrent has not been looked up.
     */
    private boolean isBlinkVisible = false;
    private Runnable blinker = new Runnable() {
        @Override
        public void run() {
            if (timeCurrent != null) {
                if (isBlinkVisible) {
                    timeCurrent.setVisibility(View.VISIBLE);
                } else {
                    timeCurrent.setVisibility(View.INVISIBLE);
                }
                isBlinkVisible = !isBlinkVisible;
            }
        }
    };
    /**
     * Drives the blinker. It is started by startBlink and stopped by stopBlink and onDestroy.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(blinker);

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    // Stops blinking and leaves the current time visible
    private void stopBlink() {
        // The time view is made visible again so that a blink stopped halfway does not leave it
        // hidden.
        if (blinkTimer != null && timeCurrent != null) {
            blinkTimer.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reflects cache service broadcasts. Every action except LOADED is ignored unless its uri
     * equals the shown file. LOADED matches only the two cache file names that onStart and the
     * connection load.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (fileName != null) {
                    if (fileName.equals("audio_cache.dat") ||
                            fileName.equals("Podcast_1580908139_60170ce19b_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    boolean isForThisActivity = (uri.equals(getCurrentFile()));
                    if (isForThisActivity) {
                        updateMenuItems();
                    }
                }
            } else
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // DOWNLOADED and ALREADY_IN_CACHE are handled the same way. The download bar
                // hides, the menu refreshes and the status becomes DOWNLOADED.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    boolean isForThisActivity = (uri.equals(getCurrentFile()));
                    if (isForThisActivity) {
                        hideDownloadProgress();
                        updateMenuItems();
                        setStatusText(CacheItem.CacheState.DOWNLOADED);
                        if (cacheService != null && playlist != null) {
                            // With the player on this track, its current position is saved together
                            // with DOWNLOADED. Otherwise, -1 marks "no position", and only the status
                            // is recorded.
                            int progress = -1;
                            if (isPlayingThisTrack()) {
                                progress = playerService.getPosition();
                            }
                            if (progress != -1) {
                                cacheService.setProgressAndStatus(uri, progress,
                                        CacheItem.CacheState.DOWNLOADED);
                            } else {
                                cacheService.setStatus(uri, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    boolean isForThisActivity = (uri.equals(getCurrentFile()));
                    if (isForThisActivity) {
                        setStatusMessage(context.getString(R.string.status_deleted));
                        // The "deleted" message stays for 4500 ms. Then the status is taken from
                        // the player (PLAYING or PAUSED) or else from the cache, and the menu is
                        // refreshed. The runnable re-checks both services because it may run after
                        // onStop.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (playerService != null) {
                                        if (playerService.isPlaying()) {
                                            setStatusText(CacheItem.CacheState.PLAYING);
                                        } else if (playerService.isPaused()) {
                                            setStatusText(CacheItem.CacheState.PAUSED);
                                        } else if (cacheService != null) {
                                            setStatusText(cacheService.getStatus(getCurrentFile()));
                                        }
                                    } else if (cacheService != null) {
                                        setStatusText(cacheService.getStatus(getCurrentFile()));
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(
                                Podcast_1580908139_60170ce19b_Episode.this,
                                context.getString(R.string.downloaded_file_deleted),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    boolean isForThisActivity = (uri.equals(getCurrentFile()));
                    if (isForThisActivity) {
                        setStatusText(CacheItem.CacheState.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    boolean isForThisActivity = (uri.equals(getCurrentFile()));
                    if (isForThisActivity) {
                        // A non-empty ERROR_MESSAGE extra is shown through the error_message
                        // string; without one the generic ERROR label is shown.
                        String errorMsg = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        if (errorMsg != null && errorMsg.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message,
                                    errorMsg));
                        } else {
                            setStatusText(CacheItem.CacheState.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries the file in the FILE extra, not in FROM_URI like the other
                // cache actions.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    boolean isForThisActivity = (uri.equals(getCurrentFile()));
                    if (isForThisActivity) {
                        String s = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                        if (s != null) {
                            // The STATUS extra must be an exact CacheItem.CacheState name;
                            // Enum.valueOf throws on anything else. A missing extra is skipped.
                            CacheItem.CacheState status = CacheItem.CacheState.valueOf(s);
                            setStatusText(status);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows download progress and results for the shown file. Progress arrives as byte counts; a
     * total of 0 means the length is unknown.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent
                        .getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    boolean isForThisActivity = fromUri.equals(getCurrentFile());
                    if (isForThisActivity) {
                        long download = intent.getLongExtra(
                                "com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0L);
                        long total = intent
                                .getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES",
                                        0L);
                        // TimeFormatter.toProgress scales both byte counts so they fit the
                        // ProgressBar's int range. The bar stays visible until progress reaches
                        // max.
                        if (total > 0) {
                            setStatusMessage(TimeFormatter.formatProgress(context,
                                    download, total,
                                    context.getString(R.string.downloading_x_of_y_bytesize)));
                            // Update progress bar
                            int progress = TimeFormatter.toProgress(download);
                            int max = TimeFormatter.toProgress(total);
                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(max);
                                downloadProgress.setProgress(progress);
                                downloadProgress
                                        .setVisibility((progress < max) ? View.VISIBLE
                                                : View.GONE);
                            }
                        } else {
                            // Unknown length
                            setStatusMessage(TimeFormatter.formatProgress(
                                    context, download,
                                    context.getString(R.string.downloading_x_bytesize)));
                        }
                        // Runs for every progress broadcast. updateMenuItems rebuilds the menu
                        // only when a visibility actually changes, so frequent broadcasts do not
                        // keep rebuilding it.
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent
                        .getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    boolean isForThisActivity = fromUri.equals(getCurrentFile());
                    if (isForThisActivity) {
                        // A cancel or error ends the download, so the progress bar is hidden and
                        // download becomes available again in the menu.
                        setStatusText(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent
                        .getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    boolean isForThisActivity = fromUri.equals(getCurrentFile());
                    if (isForThisActivity) {
                        String error = intent
                                .getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        if (error != null && error.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message,
                                    error));
                        } else {
                            setStatusText(CacheItem.CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

    private FileDownloaderReceiver fileDownloaderReceiver;

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Uses the same visibility rules as onPrepareOptionsMenu but compares each item with its
     * current state. supportInvalidateOptionsMenu is called only when at least one item actually
     * flips. With no cache service or playlist, all three items are hidden.
     */
    private void updateMenuItems() {
        boolean changed = false;
        if (cacheService != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean eligibleForCaching =
                    (item != null) && item.isRemote() &&
                            !(cacheService.hasEntry(currentFile));
            if (downloadItem != null) {
                boolean visibleBefore = downloadItem.isVisible();
                boolean visibleNow = eligibleForCaching && canStartDownload(currentFile);
                if (visibleBefore != visibleNow) {
                    changed = true;
                    downloadItem.setVisible(visibleNow);
                }
            }
            if (cancelDownloadItem != null) {
                boolean visibleBefore = cancelDownloadItem.isVisible();
                boolean visibleNow = eligibleForCaching && isQueuedOrDownloading(currentFile);
                if (visibleBefore != visibleNow) {
                    changed = true;
                    cancelDownloadItem.setVisible(visibleNow);
                }
            }
            if (deleteItem != null) {
                boolean visibleBefore = deleteItem.isVisible();
                boolean visibleNow = (item != null) && item.isRemote() && cacheService.hasEntry(getCurrentFile());
                if (visibleBefore != visibleNow) {
                    changed = true;
                    deleteItem.setVisible(visibleNow);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                changed = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                changed = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                changed = true;
                deleteItem.setVisible(false);
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Shows go-to when the player holds this playlist and the playlist's current index differs
     * from the shown track. For example, index 2 current while index 4 is shown makes it visible.
     * The menu is invalidated only when the visibility actually changes.
     */
    private void updateGoToItem() {
        if (goToItem != null) {
            boolean goToItemIsVisible = goToItem.isVisible();
            boolean visibleNow = (playerService != null) && (trackIndex != -1) &&
                    isPlaylistPlaying() && !isCurrentTrack();
            if (goToItemIsVisible != visibleNow) {
                goToItem.setVisible(visibleNow);
                supportInvalidateOptionsMenu();
            }
        }
    }
}
