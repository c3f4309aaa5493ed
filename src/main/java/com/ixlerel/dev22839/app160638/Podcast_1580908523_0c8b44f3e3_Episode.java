/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stop, rewind, stream,
 * download, cancel a download of or delete that episode. onStart binds to AudioService for
 * playback and to AudioCacheService for cached files, and registers three local broadcast
 * receivers; onStop undoes all of this, so the pair must stay balanced. Broadcasts from the
 * player, the file downloader and the cache refresh the seek bar, time labels, status text,
 * play/pause buttons and options menu, but only when they concern the episode at trackIndex. The
 * fields playlist and trackIndex are the shared state that every check compares with the service's
 * playlist and currentTrackIndex.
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
 * The overrides at the end of the class return fixed answers to base-activity hooks: the analytics
 * type, detail-screen mode, an enabled toolbar and no custom window colour.
 */
public class Podcast_1580908523_0c8b44f3e3_Episode extends AndromoActivity {

    /**
     * No code in this class assigns this field, so every download check that tests it sees true
     * and then depends on cache status alone.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Null until onStart or onNewIntent fetches the current playlist from the playlist manager.
     * The audio connection can replace it with the service's own instance when isSamePlaylist
     * holds, so that both sides share one current index.
     */
    private Playlist playlist;
    /**
     * -1 means not looked up yet. onCreate resolves it once through AppBranding.getActivityId, and
     * loadTrack uses it only to build a name from AppBranding.getActivityName.
     */
    int classIndex = -1;
    /**
     * Zero-based index of the episode on screen, or -1 before loadTrack has accepted any index. It
     * is saved under "Track" and is the value every "is this my episode" test compares against.
     */
    private int trackIndex = -1;

    /* options menu items */
    private MenuItem gotoCurrentItem;
    /**
     * downloadItem, cancelDownloadItem and deleteItem stay null until onCreateOptionsMenu runs, so
     * every method that toggles them checks for null first.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean showShareItem = true;

    /**
     * Starts as STREAM and is overwritten from PodcastPreferences in each onStart. The play button
     * and context entry 15 use it; context entry 14 always forces STREAM.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Used only to post the delayed status restore after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    /**
     * Fallback tint for icons and labels when neither the theme nor the toolbar swatch supplies a
     * colour.
     */
    private int toolbarIconColor = 0xDFFFFFFF;

    // broadcasts (audio player service, file downloader & audio cache)
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Obtained in onCreate before onStart can register receivers. Because registration goes
     * through it, the receivers only see broadcasts sent inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioCacheServiceReceiver cacheReceiver;

    // services
    private AudioService audioService;
    /**
     * serviceBound becomes true only once onServiceConnected receives a non-null service.
     * audioBindRequested becomes true as soon as bindService is called, which blocks a second bind
     * in the gap before the callback. onStop clears both.
     */
    private boolean serviceBound;
    private boolean audioBindRequested;
    /**
     * The cache pair follows the same pattern, except that cacheBound is set even when the binder
     * yields a null service.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private boolean cacheBindRequested;

    /**
     * Background colour from the toolbar swatch; it is applied to the controls and the header only
     * when the swatch reports a value other than -1.
     */
    private int toolbarColor;
    // time display
    private boolean blinkVisible;

    // views
    private SeekBar seekBar;
    /**
     * Views in this block are found lazily by the helpers that use them. onStop clears seekBar and
     * statusText, so those two are looked up again after a restart.
     */
    private ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Container whose click listener updatePlayPauseButtons swaps between the play and pause
     * listeners.
     */
    private View buttons;
    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
    /**
     * A single instance of each listener is kept so the container can be switched between them
     * without creating new objects.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper declared below with the "material" key; the helper's rule
        // is not visible here.
        return themeChecker.isReachable(this, "material");
    }

    private static AndromoActivity.ActivityHelper themeChecker = new AndromoActivity.ActivityHelper();

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the parent activities, read from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580908523_0c8b44f3e3_activity_title);
    }

    @Override
    protected void setContentView() {
        // Inflates the episode layout that every findViewById in this class searches.
        this.setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers all three receivers through it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1580908523_0c8b44f3e3_activity_title);

        // The stub is given the controls layout and NO_ID as inflated id, so the inflated root
        // keeps whatever id that layout assigns it.
        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.episode_controls);
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
        // Each button is wired only if the layout has it. Registering all three views for the
        // context menu makes a long press on any of them open the same play/download menu.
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
        if (buttons == null) {
            buttons = findViewById(R.id.buttons);
        }
        if (buttons != null) {
            registerForContextMenu(buttons);
        }

        // Resolved only on the first onCreate of this instance, because the field starts at -1.
        if (classIndex == -1) {
            classIndex = AppBranding.getActivityId(this,
                    "com.ixlerel.dev22839.app160638.Podcast_1580908523_0c8b44f3e3");
        }

        // restore previous state (if necessary)
        if (savedInstanceState != null) {
            // restore current track
            this.trackIndex = savedInstanceState.getInt("Track");

            // restore track data if necessary
            if (this.playlist != null && this.trackIndex != -1) {
                this.loadTrack(this.trackIndex);
            }
        }
        // The saved track index restored above is not loaded here when no playlist exists yet;
        // onStart reloads trackIndex as soon as it has a playlist.
        if (this.playlist != null && this.trackIndex == -1) {
            // load track (default behavior)
            final Intent intent = this.getIntent();
            if (intent != null) {
                final int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast_1580908523_0c8b44f3e3_PlaylistManager.getCurrentPlaylist();
                this.loadTrack(trackNumber);
            }
        }

        // The banner is loaded here and again in onDelayedAdLoad into the same container.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // let the volume keys control the music stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 asks applyColor to take the colour from the theme, before any toolbar swatch is
        // known.
        applyColor(-1);
    }

    /**
     * A color of -1 means "resolve from theme". Because -1 is also opaque white (0xFFFFFFFF),
     * passing white takes the theme path instead of being applied directly.
     */
    private void applyColor(int color) {
        if (color == -1) {
            final int toolbarTheme = ThemeUtils.resolveAttribute(this,
                    R.attr.toolbar_theme);
            // 0 means the toolbar_theme attribute did not resolve; toolbarIconColor then keeps its
            // previous value, which is 0xDFFFFFFF on the first call.
            if (toolbarTheme != 0) {
                final int themeColor = ThemeUtils.getThemeColor(this, toolbarTheme);
                toolbarIconColor = ThemeUtils.resolveColor(themeColor);
            }
        } else {
            toolbarIconColor = color;
        }
        final ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            // SRC_IN replaces the icon's colours with the tint but keeps its alpha, so the icon
            // shape is preserved.
            play.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(toolbarIconColor);
        }
        final TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(toolbarIconColor);
        }
        final TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(toolbarIconColor);
        }
        final TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(toolbarIconColor);
        }
        final TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(toolbarIconColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int fgColor) {
        // -1 signals that no background swatch is available; the foreground colour is still passed
        // on to applyColor, where -1 again falls back to the theme.
        if (bgColor != -1) {
            toolbarColor = bgColor;
            final LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
            final LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(toolbarColor);
            }
        }
        applyColor(fgColor);
    }

    @Override
    public void onStart() {
        super.onStart();

        // load from playlist manager
        if (this.playlist == null) {
            // Only fetched when no playlist is held, so a playlist adopted from the service in an
            // earlier start is kept across restarts.
            this.playlist = Podcast_1580908523_0c8b44f3e3_PlaylistManager.getCurrentPlaylist();
        }
        // A non-negative trackIndex (restored state or a previous visit) takes priority over the
        // intent's TRACK_INDEX extra, so returning to the screen does not jump back to the launch
        // track.
        if (this.playlist != null) {
            if (this.trackIndex != -1) {
                this.loadTrack(trackIndex);
            } else {
                final Intent intent = getIntent();
                if (intent != null) {
                    final int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackNumber != -1) {
                        this.loadTrack(trackNumber);
                    }
                }
            }
        }

        /**
         * Get player mode.
         */
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        // Without the requested flag, a second onStart before the connection callback fires would
        // issue a second bind on the same connection.
        if (!this.serviceBound && !this.audioBindRequested) {
            this.audioBindRequested = true;
            /**
             * Bind to the audio service.
             * As soon as the service is bound, the connection callback updates the UI.
             */
            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START",
                    null, getApplicationContext(), AudioService.class);
            // The player type 2 sent here is the same value that the state receiver and the
            // connection callback compare PLAYER_TYPE and getPlayerType against.
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            // start audio cache service
            final Intent i = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds; BIND_IMPORTANT asks the system to treat it as important to this foreground
            // activity.
            this.startService(i);
            this.bindService(i, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (this.cacheBound && this.cacheService != null) {
            // When the cache is still bound, the cache files are reloaded in the same order as in
            // cacheConnection: switch to the shared file first, then merge this podcast's own
            // file.
            this.cacheService.switchToFile("audio_cache.dat");
            this.cacheService.loadAndMerge("Podcast_1580908523_0c8b44f3e3_cache.dat");
        }

        /**
         * Create broadcast receiver for the player service.
         */
        if (this.audioReceiver == null) {
            // Each receiver is registered only while its field is null. onStop unregisters it and
            // resets the field, so each start registers exactly one instance of each.
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }

        /**
         * Create broadcast receiver for the cached file downloader service.
         */
        if (this.fileDownloaderReceiver == null) {
            // Progress, cancel and error from the file downloader are matched against this
            // episode's URI inside FileDownloaderReceiver; the DOWNLOADED action is registered
            // here but that receiver has no branch for it.
            final IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new FileDownloaderReceiver();
            if (this.fileDownloaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }

        /**
         * Create broadcast receiver for the audio cache service.
         */
        if (this.cacheReceiver == null) {
            // Cache broadcasts cover the whole download lifecycle; AudioCacheServiceReceiver
            // filters every action except LOADED by the current episode's URI.
            final IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if (this.cacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.cacheReceiver, filter);
            }
        }

        // On a first start audioService is still null, so this call only re-finds the seek bar;
        // the full refresh comes from onServiceConnected.
        this.refreshPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        if (intent != null) {
            this.setIntent(intent);

            /* get modified playlist (if any) from playlist manager */
            final Playlist pl = Podcast_1580908523_0c8b44f3e3_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager keeps the one already held, so a new intent without
            // a playlist does not blank the screen.
            if (pl != null) {
                this.playlist = pl;
            }

            /* load selected track (if any) */
            final int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
            // Only an explicit index replaces the shown episode; an intent without TRACK_INDEX
            // just becomes the activity's intent.
            if (trackNumber != -1) {
                this.loadTrack(trackNumber);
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

        // Runs before the unbind below, while cacheService still holds the bound reference that
        // those lines clear.
        AudioCacheService.requestSave(this, this.cacheService);

        // Each connection is unbound once requested.
        // The matching requested flag is cleared with it so the next onStart binds again.
        if (this.serviceBound || this.audioBindRequested) {
            // audioService is cleared along with the flags so that no helper keeps calling into a
            // service this activity is no longer bound to.
            this.unbindService(audioConnection);
            this.serviceBound = false;
            this.audioBindRequested = false;
            this.audioService = null;
        }
        if (this.cacheBound || this.cacheBindRequested) {
            this.unbindService(cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.cacheService = null;
        }

        // Receivers are removed in onStop, so while the screen is stopped no broadcast changes its
        // views; the next onStart re-registers them and calls refreshPlaybackUi.
        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.fileDownloaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        // Only these two cached views are cleared; their helpers look them up again on demand.
        // timeCurrent, timeTotal and the buttons stay cached.
        this.statusText = null;
        this.seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blink callbacks so they do not keep toggling the time label of a destroyed
        // activity.
        this.blinker.stop();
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores -1 when no track was ever loaded; onCreate reads it back and onStart then reloads
        // that index.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Cached so that onPrepareOptionsMenu and the update helpers can toggle visibility without
        // searching the menu again.
        this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);

        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        // When sharing is enabled the share action is forced onto the toolbar with its own icon;
        // otherwise it is removed from the menu entirely.
        if (showShareItem) {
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

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        /**
         * Show/hide menu items based on the context.
         */
        if (this.gotoCurrentItem != null) {
            // The goto item appears only when the service plays this same playlist, the playlist
            // has a current index, and that index is not the episode shown. For example, with
            // current index 3 and trackIndex 1 it shows; with trackIndex 3 it hides.
            if (this.playlist == null || this.audioService == null) {
                this.gotoCurrentItem.setVisible(false);
            } else {
                final boolean isServiceActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int currentTrack = this.playlist.getCurrentIndex();
                this.gotoCurrentItem.setVisible(isServiceActive
                        && currentTrack != -1 && currentTrack != this.trackIndex);
            }
        }
        // All three download items hide unless downloads are enabled, the cache is bound and a
        // playlist exists.
        if (Podcast_1580908523_0c8b44f3e3_Episode.downloadsEnabled
                && this.cacheService != null && this.playlist != null) {
            final String uri = getCurrentFileUri();
            final AudioItem item = this.playlist.getItem(this.trackIndex);
            // Download and cancel are shown only for a remote episode that has no cache entry yet.
            // For a remote, uncached episode in QUEUED state, canDownload is false and
            // isQueuedOrDownloading is true, so only cancel shows.
            final boolean hideDownloadItems = item == null
                    || !item.isRemote()
                    || this.cacheService.hasEntry(uri);

            if (this.downloadItem != null) {
                this.downloadItem.setVisible(!hideDownloadItems && this.canDownload(uri));
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(!hideDownloadItems && this.isQueuedOrDownloading(uri));
            }
            // Delete shows for exactly the case the other two exclude: a remote episode that
            // already has a cache entry.
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(item != null && item.isRemote()
                        && this.cacheService.hasEntry(getCurrentFileUri()));
            }
        } else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each handled item returns true so the base class does not process it again; anything
        // else goes to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.cancel_download: {
                // Cancel acts only through a bound cache service; unlike delete and download,
                // there is no intent fallback when it is unbound.
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentFileUri());
                }
                return true;
            }
            case R.id.delete: {
                if (this.cacheService != null) {
                    this.cacheService.deleteCachedFile(getCurrentFileUri());
                } else {
                    // When the cache service is not bound, the same request is sent as a DELETE
                    // start command carrying the URI, which also starts the service if needed.
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
                    this.startService(intent);
                }
                return true;
            }
            case R.id.download: {
                if (this.cacheService != null) {
                    this.cacheService.downloadFile(getCurrentFileUri(), false);
                } else {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                return true;
            }
            // Jumps the screen to the playlist's current index; the two toasts cover a missing
            // current index and a missing playlist.
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final int currentTrackNumber = this.playlist.getCurrentIndex();
                    if (currentTrackNumber != -1) {
                        this.loadTrack(currentTrackNumber);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.preferences: {
                // The player-type preference changed there takes effect when onStart rereads it on
                // return.
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            }
            case R.id.rewind: {
                // isServiceActiveForPlaylist checks only that the service has the same playlist,
                // not the same track. The seek therefore applies to whatever track the service
                // holds, and the cache reset uses the playlist's current item rather than the
                // viewed one.
                if (this.isServiceActiveForPlaylist()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        final AudioItem ai = this.playlist.getCurrentItem();
                        if (ai != null) {
                            this.cacheService.setProgress(
                                    ai.uri, 0);
                        }
                    }
                    // The on-screen seek bar is reset only when the viewed episode is the one the
                    // service holds, so viewing another episode keeps its saved position visible.
                    if (this.getSeekBar() != null && this.isPlayingCurrentItem()) {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case R.id.share: {

                // Builds "title (artist, album, date) uri", leaving out missing parts. For
                // example, with only an album "B" and an unparseable date, the result is "T (B) "
                // followed by the URI.
                String shareItem = "";
                String currentTitle = this.getTitle().toString();
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(this.trackIndex);
                    if (item != null) {
                        String title = item.title;
                        String artist = item.artist;
                        String album = item.album;
                        String date = item.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        // Each part is separated by ", " only after something already in the
                        // parentheses; a date that DateParser cannot parse is left out.
                        if (hasArtist || hasAlbum || hasDate) {
                            title = title + " (";
                            if (hasArtist) {
                                title = title + artist;
                                if (hasAlbum) {
                                    title = title + ", " + album;
                                }
                                if (hasDate) {
                                    final Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title = title + ", " + DateUtils.formatDateTime(this,
                                                d.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);

                                    }
                                }
                            } else if (hasAlbum) {
                                title = title + album;
                                if (hasDate) {
                                    final Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title = title + ", " + DateUtils.formatDateTime(this,
                                                d.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);

                                    }
                                }
                            } else if (hasDate) {
                                final Date d = DateParser.parse(date);
                                if (d != null) {
                                    title = title + DateUtils.formatDateTime(this,
                                            d.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title = title + ")";
                        }
                        title = title + " ";
                        title = title + item.uri;
                        shareItem = title;
                    }
                    // Once a playlist exists the shared text always uses the built string; the
                    // activity title is used only when there is no playlist.
                    currentTitle = shareItem;
                }
                // share intent
                final Intent sendIntent = new Intent();
                // Plain-text ACTION_SEND lets the user pick any app that accepts text; the text is
                // wrapped in the listening_to format string.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        this.getString(R.string.listening_to, currentTitle));
                startActivity(sendIntent);

                return true;
            }
            case R.id.stop: {
                // Stop goes through a STOP start command rather than a direct call on the service;
                // like rewind, it needs only the same playlist, not the same track.
                if (this.isServiceActiveForPlaylist()) {
                    this.startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class));
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Adds an item only if its id is not already in the menu, so calling this again for the same
     * menu does not duplicate entries. Every item uses order 0 and no group.
     */
    private static void addMenuItem(final ContextMenu menu,
                                    final int itemId, final int titleRes) {
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, 0, titleRes);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is opened from the play, pause and container views registered in onCreate.
        // Every id added below (11 to 19) is handled in onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        /* set dialog title */
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // With no bound cache or no playlist, the menu shows only its header, because every option
        // below depends on cache state.
        if (this.cacheService == null || this.playlist == null) {
            return;
        }
        final AudioItem item = this.playlist.getItem(this.trackIndex);
        // True for a missing item, a local item or a cached one: those go to the plain
        // play/pause/stop branches. Only a remote episode without a cache entry offers download
        // choices.
        final boolean isStream = item == null
                || !item.isRemote()
                || this.cacheService.hasEntry(getCurrentFileUri());
        if (!isStream) {
            // Both "download and play" and "download only" need a status that canDownload accepts,
            // for example NONE or CANCELLED, but not QUEUED or DOWNLOADING.
            if (Podcast_1580908523_0c8b44f3e3_Episode.downloadsEnabled
                    && this.canDownload(getCurrentFileUri())) {
                addMenuItem(menu, 11,
                        R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12,
                        R.string.audio_context_menu_download);
            }
            if (this.isQueuedOrDownloading(getCurrentFileUri())) {
                addMenuItem(menu, 13,
                        R.string.audio_context_menu_cancel_download);
            }
            // Streaming is offered only when the cache status is none of the five busy states. For
            // example, QUEUED or CANCELLED still allow a stream while DOWNLOADING does not.
            final boolean isBusy;
            final String uri = getCurrentFileUri();
            final CacheState status;
            if (this.cacheService != null) {
                status = this.cacheService.getStatus(uri);
                isBusy = status == CacheState.STREAMING
                        || status == CacheState.DOWNLOADING
                        || status == CacheState.DOWNLOADED
                        || status == CacheState.PLAYING
                        || status == CacheState.PAUSED;
            } else {
                isBusy = true;
            }
            if (!isBusy) {
                addMenuItem(menu, 14,
                        R.string.audio_context_menu_stream);
            }
            // Pause and stop are offered only when the service holds this exact track; stop also
            // covers the paused state.
            if (this.isPlayingCurrentItem() && this.audioService.isPlaying()) {
                addMenuItem(menu, 16,
                        R.string.audio_context_menu_pause);
            }
            if (this.isPlayingCurrentItem()
                    && (this.audioService.isPlaying()
                    || this.audioService.isPaused())) {
                addMenuItem(menu, 17,
                        R.string.audio_context_menu_stop);
            }
        } else if (this.audioService != null) {
            // For a local or cached episode, play is offered unless the service is already playing
            // this track.
            if (!this.isPlayingCurrentItem()
                    || !this.audioService.isPlaying()) {
                addMenuItem(menu, 15,
                        R.string.audio_context_menu_play);
            }
            if (this.isPlayingCurrentItem()
                    && this.audioService.isPlaying()) {
                addMenuItem(menu, 16,
                        R.string.audio_context_menu_pause);
            }
            if (this.isPlayingCurrentItem()
                    && (this.audioService.isPlaying()
                    || this.audioService.isPaused())) {
                addMenuItem(menu, 17,
                        R.string.audio_context_menu_stop);
            }
        } else {
            // Reached with audioService null, so isPlayingCurrentItem is false and the condition
            // short-circuits to true without touching the service: play is always added.
            if (!this.isPlayingCurrentItem()
                    || !this.audioService.isPlaying()) {
                addMenuItem(menu, 15,
                        R.string.audio_context_menu_play);
            }
        }
        // Rewind is offered only when the seek bar shows a position above zero; seekBar is null
        // after onStop until a helper finds it again.
        if (this.seekBar != null && this.seekBar.getProgress() > 0) {
            addMenuItem(menu, 18,
                    R.string.audio_context_menu_rewind);
        }
        // Delete depends only on a cache entry existing, whichever branch ran above.
        if (this.cacheService.hasEntry(getCurrentFileUri())) {
            addMenuItem(menu, 19,
                    R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final AudioItem item;
        // The cases mirror the ids 11 to 19 that onCreateContextMenu adds.
        switch (menuItem.getItemId()) {
            case 11:
                // download and play
                if (this.playlist != null) {
                    item = this.playlist.getItem(this.trackIndex);
                    if (item != null) {
                        // The pending intent points back at the playlist and this trackIndex, so
                        // it can reopen playback of this episode once the download is done.
                        final PendingIntent pi = Podcast_1580908523_0c8b44f3e3.createPlayPendingIntent(this,
                                Podcast_1580908523_0c8b44f3e3_Episode.this.playlist,
                                trackIndex, item.title,
                                RequestCodes.next());
                        // The same pending intent travels either through enqueueDownload on the
                        // bound service or in the AUTOPLAY_INTENT extra of a DOWNLOAD start
                        // command.
                        if (this.cacheService != null) {
                            this.cacheService.enqueueDownload(getCurrentFileUri(),
                                    false, true, pi);
                        } else {
                            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pi);
                            this.startService(intent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                return true;
            case 12: {
                // download only
                if (cacheService != null) {
                    this.cacheService.downloadFile(getCurrentFileUri(), false);
                } else {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                return true;
            }
            case 13:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentFileUri());
                }
                return true;
            // Entry 14 forces streaming regardless of the stored player-type preference.
            case 14:
                // stream
                startPlayback(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;
            case 15:
                // Entry 15 uses the preference read in onStart, so it may download rather than
                // stream an uncached remote episode.
                startPlayback(this.playbackMode);
                getActivityTitleForAnalytics();
                return true;
            case 16:
                // Pause is sent only when the service holds this exact track, not merely the same
                // playlist.
                if (this.isPlayingCurrentItem()) {
                    this.pausePlayback();
                }
                return true;
            case 17:
                // Stop and rewind repeat the options-menu behaviour for the same actions.
                if (this.isServiceActiveForPlaylist()) {
                    this.startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class));
                }
                return true;
            case 18:
                if (this.isServiceActiveForPlaylist()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        item = this.playlist.getCurrentItem();
                        if (item != null) {
                            this.cacheService.setProgress(
                                    item.uri, 0);
                        }
                    }
                    if (this.getSeekBar() != null && this.isPlayingCurrentItem()) {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (this.cacheService != null) {
                    this.cacheService.deleteCachedFile(getCurrentFileUri());
                } else {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
                    this.startService(intent);
                }
                return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    private SeekBar getSeekBar() {
        // Cached after the first lookup; onStop and refreshPlaybackUi reset it.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }

    private boolean isServiceActiveForPlaylist() {
        // True when the bound service holds this same playlist, whichever track it is on.
        return this.audioService != null
                && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private boolean isCurrentTrack() {
        // Compares the playlist's own current index with the viewed track; it does not consult the
        // service.
        return this.playlist != null && this.playlist.getCurrentIndex() == trackIndex;
    }

    private boolean isPlayingCurrentItem() {
        // Means "the service holds this playlist and is positioned on this track", whether
        // playing, paused or stopped. Callers add isPlaying or isPaused when they need more.
        return this.audioService != null
                && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                && this.audioService.currentTrackIndex == this.trackIndex;
    }

    private boolean canDownload(String uri) {
        // Returns false while the cache is unbound. Otherwise any status other than the four
        // listed allows a download; for example CANCELLED and ERROR return true, PLAYING returns
        // false.
        if (cacheService == null) {
            return false;
        }
        final CacheState status = this.cacheService.getStatus(uri);
        return !(status == CacheState.QUEUED
                || status == CacheState.DOWNLOADING
                || status == CacheState.DOWNLOADED
                || status == CacheState.PLAYING);
    }

    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        return this.cacheService.getStatus(uri) == CacheState.DOWNLOADING;
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        final CacheState status = this.cacheService.getStatus(uri);
        // False while unbound. Used for the cancel entries, which appear while a download waits in
        // the queue as well as while it runs.
        return (status == CacheState.QUEUED || status == CacheState.DOWNLOADING);
    }

    private void pausePlayback() {
        // The same test as isPlayingCurrentItem, written inline. Pausing another track from this
        // screen is ignored.
        if (this.audioService != null
                && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                && this.audioService.currentTrackIndex == this.trackIndex) {
            // The cache status is set to PAUSED before the PAUSE command is sent, so the label is
            // correct even before the service's state broadcast arrives.
            if (this.cacheService != null) {
                this.cacheService.setStatus(this.getCurrentFileUri(), CacheState.PAUSED);
            }
            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE",
                    null, getApplicationContext(), AudioService.class);
            this.startService(intent);
        }
    }

    private int getSeekProgress() {
        // Returns the seek bar position in milliseconds, or 0 when the layout has no seek bar;
        // startPlayback sends it as SEEK_TO so playback resumes where the bar shows.
        if (this.getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    private void startPlayback(PlayerType playbackType) {
        // Does nothing unless the playlist accepts trackIndex, so a screen with no loaded track
        // (index -1) cannot start playback.
        if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
            // When the service is bound it receives this playlist and caching is switched on
            // before the PLAY command arrives, so TRACK_INDEX refers to this playlist.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                this.audioService.setCachingEnabled(true);
            }
            final AudioItem item = this.playlist.getItem(this.trackIndex);
            if (item != null) {
                // Local files and bundled resources play directly. Remote, non-live items go
                // through the cache logic below. Live streams match neither branch and start
                // nothing here.
                if (item.isLocalFile() || item.isResource()) {
                    /** Local file. */
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                            null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    // The seek position is both sent with the command and stored as the cache
                    // progress for the URI, so a later screen can restore it.
                    final int progress = getSeekProgress();
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(item.uri, progress);
                    }
                    // The label is set ahead of the service's own broadcast; the STATE_CHANGED
                    // handler later corrects it through resolveCacheStatus.
                    this.updateStatusState(CacheState.PLAYING);
                    this.startAudioService(intent);
                } else if (!item.isLiveStream() && item.isRemote()) {
                    /** Get file from cache. */
                    if (this.cacheService != null) {
                        // With a cache entry, playback uses the PLAY command; the label reads
                        // STREAMING only when the service is already streaming this same URI,
                        // otherwise PLAYING.
                        if (this.cacheService.hasEntry(item.uri)) {
                            /* cache hit */
                            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                                    null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                            final int progress = getSeekProgress();
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
                            this.cacheService.setProgress(item.uri, progress);
                            if (this.audioService != null
                                    && this.isCurrentUri(this.audioService.getCurrentItem().uri)
                                    && this.audioService.isStreaming()) {
                                this.updateStatusState(CacheState.STREAMING);
                            } else {
                                this.updateStatusState(CacheState.PLAYING);
                            }
                            this.startAudioService(intent);
                        } else if (playbackType == PlayerType.STREAM) {
                            /* stream request */
                            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY",
                                    null, getApplicationContext(), AudioService.class);
                            // Stream path, chosen when nothing is cached and STREAM mode was
                            // requested. The label reads PLAYING only if the service already plays
                            // this URI from the cache, otherwise STREAMING.
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                            final int progress = getSeekProgress();
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
                            this.cacheService.setProgress(item.uri, progress);
                            // audioService.getCurrentItem() is dereferenced directly, so this
                            // check relies on the service having a current item whenever it is
                            // bound.
                            if (this.audioService != null
                                    && this.isCurrentUri(this.audioService.getCurrentItem().uri)
                                    && this.audioService.isPlayingFromCache()) {
                                this.updateStatusState(CacheState.PLAYING);
                            } else {
                                this.updateStatusState(CacheState.STREAMING);
                            }
                            this.startAudioService(intent);
                        } else {
                            /* download */
                            if (Podcast_1580908523_0c8b44f3e3_Episode.this.canDownload(item.uri)) {
                                // Download path: STREAM was not requested and nothing is cached.
                                // It runs only when canDownload accepts the status and the URI is
                                // not empty.
                                final String uri = item.uri;
                                if (uri != null && uri.length() > 0) {
                                    // Without external storage no download starts; the user sees
                                    // the storage toast instead.
                                    if (NetworkState.isExternalStorageAvailable()) {
                                        this.cacheService.setProgress(
                                                item.uri, this.getSeekProgress());
                                        // Passes true as the second argument where the menu
                                        // downloads pass false; a false return means the cache
                                        // service did not start the download.
                                        if (!this.cacheService.downloadFile(uri, true)) {
                                            Toast.makeText(Podcast_1580908523_0c8b44f3e3_Episode.this,
                                                    R.string.error_unable_to_start_download,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(Podcast_1580908523_0c8b44f3e3_Episode.this,
                                                R.string.error_external_storage_not_available,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // Reached for remote episodes while the cache service is unbound, since
                        // every remote path above needs it.
                        Toast.makeText(Podcast_1580908523_0c8b44f3e3_Episode.this,
                                R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private String getCurrentFileUri() {
        // The field is read once into a local, so a playlist swapped by a callback cannot change
        // between the null check and the lookup.
        final Playlist pl = this.playlist;
        if (pl != null) {
            final AudioItem item = pl.getItem(this.trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        // An empty string stands for "no episode"; isCurrentUri and the receivers reject empty
        // URIs, so they never match this value.
        return "";
    }

    private boolean isCurrentUri(String uri) {
        // A null or empty URI is never current, which keeps broadcasts without a FILE extra from
        // touching the screen.
        if (uri != null && uri.length() > 0) {
            return uri.equals(this.getCurrentFileUri());
        }
        return false;
    }

    private void updateStatusState(CacheState status) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            // STOPPED and READY clear the label; every other state shows its own label text.
            if (status == CacheState.STOPPED || status == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    private CacheState getCacheStatus(String uri) {
        if (this.cacheService != null) {
            return this.cacheService.getStatus(uri);
        }
        // NONE when the cache is unbound, which loadTrack treats as "not downloading" and so hides
        // the download bar.
        return CacheState.NONE;
    }

    private void setStatusText(String status) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(status);
        }
    }

    private void hideDownloadProgress() {
        // Found lazily and cached; FileDownloaderReceiver may also fill this field.
        if (this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (this.downloadProgress != null) {
            this.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the data for a track into the views.
     *
     * @param trackNumber zero-based track number
     */
    private void loadTrack(int trackNumber) {
        // Nothing changes if there is no playlist or the index yields no item, for example -1;
        // trackIndex keeps its old value in that case.
        final Playlist pl = this.playlist;
        if (pl != null) {
            final AudioItem item = pl.getItem(trackNumber);
            if (item != null) {
                // Set before the view updates so that helpers called further down, such as
                // getCurrentFileUri and the menu updates, work on the new track.
                this.trackIndex = trackNumber;
                final String title = item.title;
                final String desc = item.description;
                final String time;
                // A parseable date becomes relative text at minute resolution measured from now;
                // an unparseable one is shown as it was stored, and an empty one hides the date
                // view.
                if (item.date != null && item.date.length() > 0) {
                    final Date date = DateParser.parse(item.date);
                    final Date now = new Date();
                    if (date != null) {
                        final CharSequence relDate = DateUtils.getRelativeTimeSpanString(
                                date.getTime(), now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_MONTH
                                        | DateUtils.FORMAT_ABBREV_RELATIVE);
                        time = relDate.toString();
                    } else {
                        time = item.date;
                    }
                } else {
                    time = "";
                }
                final TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                final TextView trackText = (TextView) findViewById(R.id.track_text);
                if (this.trackIndex != -1 && this.playlist != null) {
                    // The shown number is one-based; for example trackIndex 0 in a 12-item
                    // playlist gives x_of_y with 1 and 12.
                    final String trackStatus = getString(R.string.x_of_y, this.trackIndex + 1,
                            this.playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackStatus);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }
                final TextView dateText = (TextView) findViewById(R.id.date_text);
                if (time != null && time.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(time);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }
                final TextView descText = (TextView) findViewById(R.id.description_text);
                if (descText != null) {
                    // A null description shows the no_description text instead of an empty view.
                    if (desc != null) {
                        descText.setText(desc);
                    } else {
                        descText.setText(this.getString(R.string.no_description));
                    }
                }
                final TextView artistHeader = (TextView) findViewById(R.id.artist_heading);
                final View artistDivider = findViewById(R.id.artist_line);
                final TextView artistText = (TextView) findViewById(R.id.artist_text);
                final String artist = "";
                if (artist.length() > 0) {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.GONE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // The cache status sets the label first. The download bar is hidden unless a
                // download is running, then the saved position from the cache is put onto the seek
                // bar.
                this.updateCacheStatus(item.uri);
                if (this.getCacheStatus(item.uri) != CacheState.DOWNLOADING) {
                    this.hideDownloadProgress();
                }
                this.updateDownloadProgress(item.uri);
                // The item's duration is in seconds while the seek bar runs in milliseconds; for
                // example 90 gives a max of 90000. A duration of zero or less leaves the total
                // time and max as they were.
                if (item.duration > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.duration));
                    if (this.getSeekBar() != null) {
                        this.seekBar.setMax(item.duration * 1000);
                    }
                }
                // The menu updates come after trackIndex changes because both read the current
                // URI. syncPlaybackState then aligns buttons and labels with the service.
                updateGotoItemVisibility();
                this.updateDownloadMenuItems();
                this.syncPlaybackState();
                this.getActivityTitleForAnalytics();
                final String trackingName = "Podcast (" + AppBranding.getActivityName(this,
                        classIndex) + ")";
            }
        }
    }

    private void updateGotoItemVisibility() {
        if (this.gotoCurrentItem != null) {
            // The menu is invalidated only when visibility actually changes, which avoids
            // rebuilding it on every track load.
            final boolean oldValue = this.gotoCurrentItem.isVisible();
            final boolean newValue = this.audioService != null
                    && trackIndex != -1
                    && this.isServiceActiveForPlaylist()
                    && !this.isCurrentTrack();
            // supportInvalidateOptionsMenu makes onPrepareOptionsMenu run again and recompute the
            // goto item with its own rule.
            if (oldValue != newValue) {
                this.gotoCurrentItem.setVisible(newValue);
                this.supportInvalidateOptionsMenu();
            }
        }
    }

    private void updateDownloadMenuItems() {
        // Repeats the visibility rules of onPrepareOptionsMenu but compares with each item's
        // current state, so the menu is invalidated only after a real change.
        boolean sbNeedRedraw = false;
        if (this.cacheService != null && this.playlist != null) {
            final String uri = this.getCurrentFileUri();
            final AudioItem item = this.playlist.getItem(this.trackIndex);
            // Allowed means a remote episode with no cache entry, the same condition
            // onPrepareOptionsMenu negates as hideDownloadItems.
            final boolean isAllowed = item != null
                    && item.isRemote()
                    && !this.cacheService.hasEntry(uri);
            if (this.downloadItem != null) {
                final boolean oldValue = this.downloadItem.isVisible();
                final boolean newValue = isAllowed
                        && this.canDownload(uri);
                if (oldValue != newValue) {
                    this.downloadItem.setVisible(newValue);
                    sbNeedRedraw = true;
                }
            }
            if (this.cancelDownloadItem != null) {
                final boolean oldValue = this.cancelDownloadItem.isVisible();
                final boolean newValue = isAllowed
                        && this.isQueuedOrDownloading(uri);
                if (oldValue != newValue) {
                    this.cancelDownloadItem.setVisible(newValue);
                    sbNeedRedraw = true;
                }
            }
            if (this.deleteItem != null) {
                final boolean oldValue = this.deleteItem.isVisible();
                final boolean newValue = item != null && item.isRemote()
                        && this.cacheService.hasEntry(this.getCurrentFileUri());
                if (oldValue != newValue) {
                    this.deleteItem.setVisible(newValue);
                    sbNeedRedraw = true;
                }
            }
        } else {
            // With the cache unbound or no playlist, every visible download item is hidden.
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                sbNeedRedraw = true;
            }
            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                sbNeedRedraw = true;
            }
            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                sbNeedRedraw = true;
            }
        }
        if (sbNeedRedraw) {
            this.supportInvalidateOptionsMenu();
        }
    }

    private CacheState resolveCacheStatus(String uri,
                                           CacheState fallback) {
        // Returns the cache's status unless it is NONE or the cache is unbound, in which case the
        // fallback is used. For example, a DOWNLOADED episode that starts playing keeps the
        // DOWNLOADED label instead of PLAYING.
        final CacheState cs;
        if (cacheService != null) {
            cs = this.cacheService.getStatus(uri);
        } else {
            cs = CacheState.NONE;
        }
        if (cs != CacheState.NONE) {
            return cs;
        }
        return fallback;
    }

    private void syncPlaybackState() {
        if (this.audioService != null) {
            // The buttons show pause only when the service is playing and holds this exact track.
            final boolean isPlaying = this.audioService.isPlaying() && this.isPlayingCurrentItem();

            updatePlayPauseButtons(isPlaying);
            // A null state means the service is on another track; none of the branches below
            // match, so labels and the seek bar stay as loadTrack left them.
            final PlaybackState playerState = this.isPlayingCurrentItem() ? this.audioService.getState() : null;
            // Same branches as the STATE_CHANGED handler, but read from the bound service, so the
            // screen is right even if broadcasts were missed while it was stopped.
            if (playerState == PlaybackState.Playing) {
                this.refreshPlaybackUi();
                this.stopTimeBlink();
                updateStatusState(resolveCacheStatus(getCurrentFileUri(),
                        CacheState.PLAYING));
            } else if (playerState == PlaybackState.Paused) {
                this.startTimeBlink();
                updateStatusState(CacheState.PAUSED);
            } else if (playerState == PlaybackState.Stopped) {
                resetSeekBar();
                this.stopTimeBlink();
                updateStatusState(resolveCacheStatus(getCurrentFileUri(),
                        CacheState.STOPPED));
            } else if (playerState == PlaybackState.Preparing) {
                this.stopTimeBlink();
                // The buffering text appears only for a remote episode that is not in the cache
                // (or when the cache is unbound), since cached or local files need no buffering.
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(trackIndex);
                    if (item != null
                            && item.isRemote()
                            && (cacheService == null
                            || !cacheService.hasEntry(item.uri))) {
                        setStatusText(this.getString(R.string.buffering));
                    }
                }
            }
        }
    }

    private void updateCacheStatus(String file) {
        // Does nothing while the cache is unbound; the cache connection calls it again once bound.
        if (this.cacheService != null) {
            this.updateStatusState(this.cacheService.getStatus(file));
        }
    }

    private void updateDownloadProgress(String file) {
        if (this.cacheService != null) {
            // Uses the playback position stored in the cache for this URI, which startPlayback,
            // the seek listener and POSITION_CHANGED save in milliseconds. A value of zero or less
            // leaves the seek bar untouched.
            final int progress = this.cacheService.getProgress(file);
            if (progress > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatMillis(progress));
            }
        }
    }

    private void resetSeekBar() {
        // Shared reset for stop events and for state changes of other items; the time label is
        // reset even when the layout has no seek bar.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void refreshPlaybackUi() {
        // Always looked up again, replacing any cached reference, because onStop clears it and the
        // layout could have been re-inflated.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            // Same test as isPlayingCurrentItem, computed once for this method and for the
            // play/pause buttons at its end.
            final boolean isRelevantItem = this.playlist != null
                    && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                    && this.audioService.currentTrackIndex == this.trackIndex;
            // A prepared service on this track drives the bar. Otherwise the bar shows the
            // position saved in the cache, so a stopped episode resumes where it was left.
            if (this.audioService.isPrepared() && isRelevantItem) {
                // The seek bar runs in milliseconds, matching getPosition and formatMillis.
                this.seekBar.setMax(this.audioService.getDuration());
                final int playProgress = this.audioService.getPosition();
                if (playProgress > 0) {
                    this.seekBar.setProgress(playProgress);
                    setCurrentTime(TimeFormatter.formatMillis(playProgress));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                final int duration = this.audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }
                // Starts the one-second update loop, which progressUpdater keeps rescheduling
                // while the service plays.
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                // Fallback for an unprepared service or another track: the cached position for the
                // viewed episode, or 0 when there is no cache or no item.
                AudioItem item = null;
                if (this.playlist != null) {
                    item = playlist.getItem(this.trackIndex);
                }
                if (this.cacheService != null && item != null) {
                    final int cacheProgress = cacheService.getProgress(item.uri);
                    if (cacheProgress > 0) {
                        this.seekBar.setProgress(cacheProgress);
                        setCurrentTime(TimeFormatter.formatMillis(cacheProgress));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
            }
            // A new listener replaces the old one on every refresh. It reacts only to changes made
            // by the user, so programmatic updates from the service or cache never seek.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    final Playlist pl = Podcast_1580908523_0c8b44f3e3_Episode.this.playlist;
                    if (fromUser && Podcast_1580908523_0c8b44f3e3_Episode.this.audioService != null) {
                        /* jump to new position */
                        if ((pl != null && pl.isSamePlaylist(audioService.getPlaylist()))
                                && audioService.currentTrackIndex == trackIndex) {
                            // The service seeks only when it holds this track. The position is
                            // always stored in the cache so that the next startPlayback sends it
                            // as SEEK_TO.
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                        if (Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService != null) {
                            Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.setProgress(
                                    Podcast_1580908523_0c8b44f3e3_Episode.this.getCurrentFileUri(), progress);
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
            // Pause shows only when the service plays this exact track; playing another track
            // shows the play button here.
            boolean isPlaying = this.audioService.isPlaying();
            isPlaying = isPlaying && isRelevantItem;
            updatePlayPauseButtons(isPlaying);
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.buttons == null) {
            this.buttons = findViewById(R.id.buttons);
        }
        // One tap target on the container: it pauses while playing and plays otherwise, matching
        // whichever button is visible.
        if (this.buttons != null) {
            this.buttons.setOnClickListener(
                    isPlaying ? this.pauseClickListener : this.playClickListener);
        }
        // Exactly one of play and pause is visible at a time.
        if (this.playButton != null) {
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    private void setTotalTime(final String timeStamp) {
        // timeTotal and timeCurrent are cached after their first lookup and are not cleared in
        // onStop.
        if (this.timeTotal == null) {
            this.timeTotal = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.timeTotal != null) {
            this.timeTotal.setText(timeStamp);
        }
    }

    private void setCurrentTime(final String timeStamp) {
        if (this.timeCurrent == null) {
            this.timeCurrent = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.setText(timeStamp);
        }
    }

    private void startAudioService(Intent intent) {
        // The service is started before binding so it keeps running after this activity unbinds in
        // onStop.
        this.startService(intent);
        // When not yet bound, onServiceConnected refreshes the UI once the service arrives. When
        // already bound the refresh runs now, possibly before the service has handled the command;
        // later state broadcasts correct it.
        if (!this.serviceBound) {
            this.audioBindRequested = true;
            this.bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            /* update UI ourself */
            refreshPlaybackUi();
        }
    }

    /**
     * Each tick shows or hides the current-time label and flips blinkVisible, so a paused
     * episode's time flashes; the tick rate is set inside BlinkTimer.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (Podcast_1580908523_0c8b44f3e3_Episode.this.timeCurrent != null) {
                if (blinkVisible) {
                    Podcast_1580908523_0c8b44f3e3_Episode.this.timeCurrent.setVisibility(View.VISIBLE);
                } else {
                    Podcast_1580908523_0c8b44f3e3_Episode.this.timeCurrent.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    private void startTimeBlink() {
        // Called for paused states from syncPlaybackState, the state receiver and the audio
        // connection.
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    private void stopTimeBlink() {
        // The label is forced visible after stopping so the blink cannot leave it hidden. The
        // timer is stopped only if the label has been found.
        if (this.blinker != null && this.timeCurrent != null) {
            this.blinker.stop();
            this.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs on the seek bar's message queue. With no seek bar or no bound service the chain
            // simply ends.
            if (Podcast_1580908523_0c8b44f3e3_Episode.this.seekBar != null
                    && Podcast_1580908523_0c8b44f3e3_Episode.this.audioService != null) {
                // A paused service gets one last update and no reposting; only a playing service
                // reschedules, so the loop stops by itself on pause.
                if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.isPlaying()
                        || Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.isPaused()) {
                    boolean isRelevantItem = playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && audioService.currentTrackIndex == trackIndex;
                    // The seek bar moves only when the service holds this exact track, but the
                    // loop keeps running while another track plays.
                    if (isRelevantItem) {
                        int playProgress = audioService.getPosition();
                        if (playProgress > 0) {
                            Podcast_1580908523_0c8b44f3e3_Episode.this.seekBar.setProgress(playProgress);
                            setCurrentTime(TimeFormatter.formatMillis(playProgress));
                        } else {
                            Podcast_1580908523_0c8b44f3e3_Episode.this.seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.isPlaying()) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    private ServiceConnection audioConnection =
            new ServiceConnection() {

            @Override
                public void onServiceConnected(ComponentName arg0, IBinder iBinder) {
                    // The binder must be a ServiceBinder; its serviceRef supplies the AudioService
                    // instance.
                    final ServiceBinder binder = (ServiceBinder) iBinder;
                    Podcast_1580908523_0c8b44f3e3_Episode.this.audioService =
                            (AudioService) binder.serviceRef.get();

                    // Returns before serviceBound is set, so a null reference leaves the activity
                    // acting as unbound with audioService null. audioBindRequested stays true, so
                    // onStart will not bind again until onStop has unbound it.
                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService == null) {
                        return;
                    }
                    // serviceBound is set before refreshPlaybackUi, which reads audioService and
                    // the playlist to fill the seek bar and buttons.
                    Podcast_1580908523_0c8b44f3e3_Episode.this.serviceBound = true;
                    Podcast_1580908523_0c8b44f3e3_Episode.this.refreshPlaybackUi();

                    // Reconciles the two playlists. If the service has none or an empty one, it
                    // receives ours. If they match, ours is replaced by the service's instance. If
                    // they differ and the service is idle, the service gets ours. A busy service
                    // with another playlist is left alone.
                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.playlist != null) {
                        Playlist servicePlaylist =
                                Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.getPlaylist();
                        final boolean hasServicePlaylist;
                        // An empty service playlist counts as none, so this screen's playlist is
                        // handed over.
                        if (servicePlaylist != null) {
                            hasServicePlaylist = servicePlaylist.size() != 0;
                        } else {
                            hasServicePlaylist = false;
                        }
                        if (!hasServicePlaylist) {
                            /* the service has no playlist yet, hand ours over */
                            Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.setPlaylist(
                                    Podcast_1580908523_0c8b44f3e3_Episode.this.playlist);
                            Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.playerType = 2;
                        } else {
                            // Adopting the service's instance makes getCurrentIndex and
                            // getCurrentItem reflect what the service plays, which the goto and
                            // blink checks rely on.
                            if (Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.isSamePlaylist(
                                            servicePlaylist)) {
                                /* take over the service's playlist */
                                Podcast_1580908523_0c8b44f3e3_Episode.this.playlist = servicePlaylist;
                            } else if (servicePlaylist.playbackState != PlaybackState.Preparing
                                            && servicePlaylist.playbackState != PlaybackState.Playing
                                            && servicePlaylist.playbackState != PlaybackState.Paused) {
                                /* the service is idle, replace its playlist */
                                Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.setPlaylist(
                                        Podcast_1580908523_0c8b44f3e3_Episode.this.playlist);
                                Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.playerType = 2;
                            }
                        }
                        /* invalidate menu in order to show/hide menu items */
                        Podcast_1580908523_0c8b44f3e3_Episode.this.supportInvalidateOptionsMenu();
                        // The time display blinks only when the service is paused on the same item
                        // this screen shows. Both the index and isSameAs must agree.
                        if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService != null
                                && Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.getCurrentIndex()
                                    == Podcast_1580908523_0c8b44f3e3_Episode.this.trackIndex
                                && Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.state
                                    == PlaybackState.Paused) {
                            /* paused on this track: let the time display blink */
                            final AudioItem item = Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.getCurrentItem();
                            // Uses the playlist's current item and compares it with the service's
                            // current item through isSameAs before blinking.
                            if (item != null) {
                                if (item.isSameAs(Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.getCurrentItem())) {
                                    Podcast_1580908523_0c8b44f3e3_Episode.this.startTimeBlink();
                                }
                            }
                        }
                    } else {
                        // With no playlist of its own, the activity adopts the service's playlist
                        // only under two conditions. The player type must be 2, and this class
                        // name must equal activityClassName or contain classNameFragment. It then shows
                        // the service's current track.
                        Playlist servicePlaylist =
                                Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.getPlaylist();
                        final boolean hasServicePlaylist;
                        if (servicePlaylist != null) {
                            hasServicePlaylist = servicePlaylist.size() > 0;
                        } else {
                            hasServicePlaylist = false;
                        }
                        if (hasServicePlaylist) {
                            /* the service already has a playlist loaded */
                            if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.getPlayerType()
                                    == 2) {
                                // The class name is compared with the playlist's stored activity
                                // name and name fragment, so only a matching screen adopts a
                                // playlist started elsewhere.
                                final String myClassName =
                                        Podcast_1580908523_0c8b44f3e3_Episode.this.getClass().getName();
                                if (myClassName.equals(servicePlaylist.activityClassName)
                                    || myClassName.contains(servicePlaylist.classNameFragment)
                                ) {
                                    /**
                                     * Take over playlist and load current track.
                                     */
                                    Podcast_1580908523_0c8b44f3e3_Episode.this.playlist = servicePlaylist;
                                    // Shows the service's current track; if its current index is
                                    // invalid, loadTrack leaves the screen unchanged.
                                    Podcast_1580908523_0c8b44f3e3_Episode.this.loadTrack(
                                            Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.getCurrentIndex());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(final ComponentName componentName) {
                    // audioBindRequested stays true, so onStart does not bind again; the existing
                    // binding remains registered, and onStop still unbinds it.
                    Podcast_1580908523_0c8b44f3e3_Episode.this.serviceBound = false;
                    Podcast_1580908523_0c8b44f3e3_Episode.this.audioService = null;
                }
            };
    private ServiceConnection cacheConnection =
            new ServiceConnection() {

            @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // The cache binder is read the same way as the audio one.
                    final ServiceBinder binder = (ServiceBinder) iBinder;
                    Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService =
                            (AudioCacheService) binder.serviceRef.get();

                    // Set before the null check, so with a null reference the flag reports bound
                    // while cacheService stays null; every use of cacheService checks for null.
                    Podcast_1580908523_0c8b44f3e3_Episode.this.cacheBound = true;
                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService != null) {
                        // Same two-step load as in onStart, run once per fresh connection so the
                        // status lookups below see the merged entries.
                        Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.switchToFile(
                                "audio_cache.dat");
                        Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.loadAndMerge(
                                "Podcast_1580908523_0c8b44f3e3_cache.dat");

                        /** Get status from cache. */
                        if (Podcast_1580908523_0c8b44f3e3_Episode.this.playlist != null) {
                            // Until now the screen had no cache data, so the label is filled from
                            // the cache status for the viewed episode.
                            final AudioItem item =
                                    Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.getItem(trackIndex);
                            if (item != null) {
                                updateCacheStatus(item.uri);

                                // The saved cache position is applied only when the service is not
                                // on this track; otherwise the service's live position set by
                                // refreshPlaybackUi would be overwritten.
                                boolean isCurrentItem = false;
                                if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService != null) {
                                    isCurrentItem =
                                            Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.isSamePlaylist(
                                                    Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.getPlaylist())
                                                    && Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.currentTrackIndex
                                                    == Podcast_1580908523_0c8b44f3e3_Episode.this.trackIndex;
                                }
                                if (!isCurrentItem) {
                                    updateDownloadProgress(item.uri);
                                }
                            }
                            // Download items are updated here because onPrepareOptionsMenu may
                            // have run while the cache was unbound and hidden them all.
                            updateDownloadMenuItems();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    // cacheBindRequested stays true, so onStart does not rebind; onStop unbinds
                    // and clears it.
                    Podcast_1580908523_0c8b44f3e3_Episode.this.cacheBound = false;
                    Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService = null;
                }
            };

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label for this screen type in analytics.
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // This screen does not handle a custom window colour; its colours come from applyColor and
        // onToolbarSwatchReady.
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        // Marks this as a detail screen for the base activity.
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Delegates to pausePlayback, which ignores taps unless the service holds this track.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Podcast_1580908523_0c8b44f3e3_Episode.this.pausePlayback();
        }
    }

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the preferred player mode, so an uncached remote episode may stream or download
            // depending on the preference.
            startPlayback(Podcast_1580908523_0c8b44f3e3_Episode.this.playbackMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Handles the player's broadcasts while registered between onStart and onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                // STATE arrives as the name of a PlaybackState constant; the item extra identifies
                // which track changed.
                final String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                // A missing PLAYER_TYPE reads as 0, which is not 2, so such broadcasts fall into
                // the reset branch below.
                final int type = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                final AudioItem item = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
                final boolean isPodcast = type == 2;
                // A state change is treated as this screen's only if all of these hold: the player
                // type is 2, the playlist's current index equals the viewed trackIndex, and the
                // broadcast item isSameAs as the playlist's current item.
                final boolean isCurrentAudioService = isPodcast
                        && Podcast_1580908523_0c8b44f3e3_Episode.this.playlist != null
                        && item != null
                        && Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.getCurrentIndex()
                            == Podcast_1580908523_0c8b44f3e3_Episode.this.trackIndex
                        && item.isSameAs(Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.getCurrentItem());

                if (isCurrentAudioService) {
                    // The STATE extra must be the exact name of a PlaybackState constant.
                    // Enum.valueOf throws on a null or unknown name.
                    final PlaybackState ps = PlaybackState.valueOf(state);
                    // Only Playing shows the pause button; Paused, Stopped and Preparing all show
                    // play.
                    updatePlayPauseButtons(ps == PlaybackState.Playing);

                    // Playing refreshes from the service and restarts the progress loop; Paused
                    // starts the blink; Stopped resets the bar; Preparing shows buffering for
                    // uncached remote items.
                    if (ps == PlaybackState.Playing) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.refreshPlaybackUi();
                        Podcast_1580908523_0c8b44f3e3_Episode.this.stopTimeBlink();
                        updateStatusState(resolveCacheStatus(getCurrentFileUri(),
                                CacheState.PLAYING));
                    } else if (ps == PlaybackState.Paused) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.startTimeBlink();
                        updateStatusState(CacheState.PAUSED);
                    } else if (ps == PlaybackState.Stopped) {
                        /* reset the time display */
                        Podcast_1580908523_0c8b44f3e3_Episode.this.resetSeekBar();
                        Podcast_1580908523_0c8b44f3e3_Episode.this.stopTimeBlink();
                        updateStatusState(resolveCacheStatus(getCurrentFileUri(),
                                CacheState.STOPPED));
                    } else if (ps == PlaybackState.Preparing) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.stopTimeBlink();
                        if (Podcast_1580908523_0c8b44f3e3_Episode.this.playlist != null) {
                            final AudioItem audioItem = Podcast_1580908523_0c8b44f3e3_Episode.this.playlist.getItem(
                                    Podcast_1580908523_0c8b44f3e3_Episode.this.trackIndex);
                            if (audioItem != null
                                    && audioItem.isRemote()
                                    && (Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService == null
                                    || !Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.hasEntry(audioItem.uri))) {
                                Podcast_1580908523_0c8b44f3e3_Episode.this.setStatusText(
                                        Podcast_1580908523_0c8b44f3e3_Episode.this.getString(R.string.buffering));
                            }
                        }
                    }
                    // After a Playing state the goto item is updated, since the playlist's current
                    // index may now differ from the viewed track.
                    if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                        /** Update menu item. */
                        updateGotoItemVisibility();
                    }
                } else {
                    /* another item changed state: reset the playback UI */
                    Podcast_1580908523_0c8b44f3e3_Episode.this.resetSeekBar();
                    // Any state change that is not about this screen's track resets the bar, shows
                    // play and stops the blink, even when it comes from another player type.
                    updatePlayPauseButtons(false);
                    Podcast_1580908523_0c8b44f3e3_Episode.this.stopTimeBlink();
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only when FILE matches the viewed episode's URI.
                final String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (Podcast_1580908523_0c8b44f3e3_Episode.this.isCurrentUri(fileUri)) {
                    // The position is shown and stored in the cache, so it survives when the
                    // screen is left and is used by refreshPlaybackUi's fallback.
                    final int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.getSeekBar() != null) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.seekBar.setProgress(position);
                        Podcast_1580908523_0c8b44f3e3_Episode.this.setCurrentTime(TimeFormatter.formatMillis(position));
                    }
                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService != null) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.setProgress(
                                fileUri, position);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                // advance to next track
                final int audioTrackIndex = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only while it plays this playlist and the
                // index differs from the one shown.
                if (audioTrackIndex != Podcast_1580908523_0c8b44f3e3_Episode.this.trackIndex
                        && Podcast_1580908523_0c8b44f3e3_Episode.this.isServiceActiveForPlaylist()) {
                    Podcast_1580908523_0c8b44f3e3_Episode.this.loadTrack(audioTrackIndex);
                }
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // Error broadcasts are not filtered by track; any player error while bound shows
                // the error label.
                if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService != null) {
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(CacheState.ERROR);
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Downloader broadcasts carry FROM_URI; each branch ignores URIs other than the viewed
            // episode's.
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentFileUri())) {
                    final long progressBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                    final long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
                    ProgressBar progressBar = null;
                    // With a known total size the status shows "x of y" and the bar is scaled by
                    // TimeFormatter.toProgress for both values, so progress and max use the same
                    // units.
                    if (totalBytes > 0) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.setStatusText(TimeFormatter.formatProgress(context,
                                progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        final int progress = TimeFormatter.toProgress(progressBytes);
                        final int max = TimeFormatter.toProgress(totalBytes);
                        progressBar = Podcast_1580908523_0c8b44f3e3_Episode.this.downloadProgress;
                        if (progressBar == null) {
                            progressBar =
                                    Podcast_1580908523_0c8b44f3e3_Episode.this.downloadProgress =
                                            (ProgressBar) Podcast_1580908523_0c8b44f3e3_Episode.this.findViewById(R.id.download_progress);
                        }
                        if (progressBar != null) {
                            progressBar.setMax(max);
                            progressBar.setProgress(progress);
                            // The bar hides as soon as progress reaches max, for example when both
                            // equal the same converted size at completion.
                            progressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // With an unknown total only the byte count is shown and the progress bar
                        // is left as it was.
                        Podcast_1580908523_0c8b44f3e3_Episode.this.setStatusText(TimeFormatter.formatProgress(context,
                                progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // A running download changes which download and cancel items should be
                    // visible.
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentFileUri())) {
                    // A cancelled download clears the bar and brings back the download item.
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(CacheState.CANCELLED);
                    Podcast_1580908523_0c8b44f3e3_Episode.this.hideDownloadProgress();
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentFileUri())) {
                    // A non-empty error message is shown verbatim inside error_message; otherwise
                    // the generic ERROR label is used.
                    final String error = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.setStatusText(
                                context.getString(R.string.error_message,
                                        error));
                    } else {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(CacheState.ERROR);
                    }
                    Podcast_1580908523_0c8b44f3e3_Episode.this.hideDownloadProgress();
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // LOADED refreshes the download items only for the two cache files this screen loads,
            // since only those affect the viewed episode's entries.
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (fileName != null) {
                    if (fileName.equals("audio_cache.dat")
                            || fileName.equals("Podcast_1580908523_0c8b44f3e3_cache.dat")) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // A download that has started hides the download item and shows cancel.
                final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentFileUri())) {
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // DOWNLOADED and ALREADY_IN_CACHE are handled the same way: bar hidden, menu
                // updated and DOWNLOADED shown.
                final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentFileUri())) {
                    Podcast_1580908523_0c8b44f3e3_Episode.this.hideDownloadProgress();
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(CacheState.DOWNLOADED);
                    // Unless the bound audio service is on this track, the progress is -1 and only
                    // the status is stored. Otherwise the service's current position is saved
                    // along with DOWNLOADED.
                    if (uri != null && Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService != null
                            && Podcast_1580908523_0c8b44f3e3_Episode.this.playlist != null) {
                        final int progress;
                        // isPlayingCurrentItem is true only with a bound service, so audioService
                        // is non-null when getPosition is read.
                        if (Podcast_1580908523_0c8b44f3e3_Episode.this.isPlayingCurrentItem()) {
                            progress = Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.getPosition();
                        } else {
                            progress = -1;
                        }
                        if (progress != -1) {
                            Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.setProgressAndStatus(
                                    uri, progress, CacheState.DOWNLOADED);
                        } else {
                            Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.setStatus(
                                    uri, CacheState.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                // A deletion shows a deleted status and a toast, then restores the normal label
                // later.
                final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentFileUri())) {
                    Podcast_1580908523_0c8b44f3e3_Episode.this.setStatusText(context.getString(R.string.status_deleted));
                    // After 4500 ms the label is recomputed: PLAYING or PAUSED from the service
                    // when bound, otherwise the cache's status for the viewed URI.
                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.handler != null) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads the fields at run time, so a bind or unbind
                                // during the delay is reflected.
                                if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService != null) {
                                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.isPlaying()) {
                                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(CacheState.PLAYING);
                                    } else if (Podcast_1580908523_0c8b44f3e3_Episode.this.audioService.isPaused()) {
                                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(CacheState.PAUSED);
                                    } else if (Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService != null) {
                                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.getStatus(
                                                Podcast_1580908523_0c8b44f3e3_Episode.this.getCurrentFileUri()));
                                    }
                                } else {
                                    if (Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService != null) {
                                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(Podcast_1580908523_0c8b44f3e3_Episode.this.cacheService.getStatus(
                                                Podcast_1580908523_0c8b44f3e3_Episode.this.getCurrentFileUri()));
                                    }
                                }
                                // The menu is refreshed after the delay too, so delete hides and
                                // download returns once the cache has dropped the entry.
                                Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                            }
                        }, 4500);
                    }
                    // The toast appears immediately, while the deleted status stays visible until
                    // the delayed restore.
                    Toast.makeText(Podcast_1580908523_0c8b44f3e3_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Cancel from the cache service updates the label and menu like the downloader's
                // cancel, but leaves the progress bar as it is.
                final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentFileUri())) {
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(CacheState.CANCELLED);
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                // Same error handling as the downloader's ERROR branch, without hiding the
                // progress bar.
                final String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && uri.length() > 0
                        && uri.equals(getCurrentFileUri())) {
                    final String error = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.setStatusText(
                                context.getString(R.string.error_message, error));
                    } else {
                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(CacheState.ERROR);
                    }
                    Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries its URI in FILE, not FROM_URI, and is matched against the
                // viewed episode like the others.
                final String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (fileUri != null && fileUri.length() > 0
                        && fileUri.equals(getCurrentFileUri())) {
                    // A missing STATUS is ignored; a present one must be an exact CacheState name,
                    // and that state then drives both the label and the menu.
                    final String statusString = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                    if (statusString != null) {
                        // STATUS must be the exact name of a CacheState constant, otherwise
                        // valueOf throws.
                        final CacheState status = CacheState.valueOf(statusString);
                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateStatusState(status);
                        Podcast_1580908523_0c8b44f3e3_Episode.this.updateDownloadMenuItems();
                    }
                }
            }
        }
    }

}
