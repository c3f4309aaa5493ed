/*
 * Shows one podcast episode from a playlist and lets the user play it, stream it or cache it
 * offline. It binds to AudioService for playback and to AudioCacheService for cache status, saved
 * progress and downloads in onStart, and releases both in onStop. Three local broadcast receivers
 * are registered over the same window. trackIndex picks the episode on screen: loadTrack fills the
 * views, then updateCacheStatus, restoreProgress, updateMenuItems and syncPlayerState align the
 * status text, seek bar, buttons and menu. Playback controls first check that the service holds
 * this playlist and sits on trackIndex, and broadcasts are filtered by URI or item to the shown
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

import com.ixlerel.dev22839.app160638.AudioService.PlaybackState;
import com.ixlerel.dev22839.app160638.CacheItem.CacheState;

import java.util.Date;

public class Podcast_1604408942_ec8a929f96_Episode extends AndromoActivity {
    /**
     * Shared by every instance. When false, onPrepareOptionsMenu hides the download, cancel and
     * delete items, and the context menu leaves out the two download entries.
     */
    private static boolean downloadsEnabled = true;
    /**
     * One helper shared by all instances; only isParentReachable uses it.
     */
    private static AndromoActivity.ActivityHelper parentReachability = new AndromoActivity.ActivityHelper();
    /**
     * Set as soon as bindService is called for AudioService, before any connection arrives, so
     * onStart does not bind twice. onStop clears it together with serviceBound so that each bind
     * is matched by exactly one unbindService.
     */
    private boolean audioBindRequested;
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or onStop, so
     * every use below checks for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Set in the cache connection callback, even when the binder yields no service, and cleared in
     * onStop or on disconnect.
     */
    private boolean cacheBound;
    /**
     * Same role as audioBindRequested, but for the AudioCacheService binding.
     */
    private boolean cacheBindRequested;
    /**
     * Supplies cache status, saved playback progress and download control per URI. Null while
     * unbound, and several actions fall back to sending intents to the service in that case.
     */
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Swatch color from onToolbarSwatchReady. It is painted behind the controls and the episode
     * header.
     */
    private int toolbarColor;
    private LocalBroadcastManager broadcastManager;
    /**
     * The playlist this screen shows. onServiceConnected may replace it with the service's own
     * instance when isSamePlaylist matches, so currentIndex then follows the service.
     */
    private Playlist playlist;
    /**
     * This field and the three below are cached from onCreateOptionsMenu. They stay null until the
     * menu exists, and every update method checks for that.
     */
    private MenuItem goToCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * True only after onServiceConnected got a live AudioService. startAndBindService uses it to
     * decide between binding and refreshing the seek bar.
     */
    private boolean serviceBound;
    /**
     * -1 means not yet looked up. onCreate resolves it once through AppBranding.getActivityId.
     */
    int sourceId = -1;
    /**
     * Index into playlist of the episode on screen, or -1 before one is loaded. Only loadTrack
     * changes it, and only when the playlist has an item there. onSaveInstanceState stores it
     * under "Track".
     */
    private int trackIndex = -1;
    private boolean showShareAction = true;
    /**
     * Read from PodcastPreferences on every onStart. startPlayback uses it to choose between
     * streaming an uncached episode and downloading it first.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Main-thread handler used to post the delayed status refresh after a cached file is deleted.
     */
    private final Handler handler = new Handler();
    /**
     * Starting accent color. applyAccentColor replaces it and reapplies it to the controls.
     */
    private int accentColor = -536870913;
    /**
     * One listener instance per action. Both are attached to their button, and updateButtons swaps
     * them on buttonsView.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Reconciles this screen's playlist with whatever the audio service already holds, so opening
     * the screen never silently takes over another playlist that is still in use.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder holds a reference to the service. If get() returns null the method
            // returns before serviceBound is set, so the screen behaves as if unbound.
            Podcast_1604408942_ec8a929f96_Episode.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            if (Podcast_1604408942_ec8a929f96_Episode.this.audioService == null) {
                return;
            }
            Podcast_1604408942_ec8a929f96_Episode.this.serviceBound = true;
            // Runs before the playlist reconciliation. The seek bar is set from the service's
            // current state, and trackIndex may still change further down.
            setupSeekBar();
            if (Podcast_1604408942_ec8a929f96_Episode.this.playlist != null) {
                final Playlist servicePlaylist = Podcast_1604408942_ec8a929f96_Episode.this.audioService.getPlaylist();
                // A null or empty service playlist falls through to the else branch below, which
                // installs this screen's playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Podcast_1604408942_ec8a929f96_Episode.this.playlist.isSamePlaylist(servicePlaylist)) {
                        // Same playlist: adopt the service's instance so getCurrentIndex and
                        // getCurrentItem report what the service is actually doing.
                        Podcast_1604408942_ec8a929f96_Episode.this.playlist = servicePlaylist;
                    } else if (servicePlaylist.playbackState != PlaybackState.Preparing
                            && servicePlaylist.playbackState != PlaybackState.Playing
                            && servicePlaylist.playbackState != PlaybackState.Paused) {
                        // Different playlist: it is replaced only when its state is not Preparing,
                        // Playing or Paused, so a playlist that is still in use keeps playing.
                        // playerType 2 is the value this file also sends as PLAYER_TYPE and checks
                        // in the STATE_CHANGED receiver.
                        Podcast_1604408942_ec8a929f96_Episode.this.audioService.setPlaylist(Podcast_1604408942_ec8a929f96_Episode.this.playlist);
                        Podcast_1604408942_ec8a929f96_Episode.this.audioService.playerType = 2;
                    }
                } else {
                    // Service has nothing loaded, so this screen's playlist is installed
                    // unconditionally.
                    Podcast_1604408942_ec8a929f96_Episode.this.audioService.setPlaylist(Podcast_1604408942_ec8a929f96_Episode.this.playlist);
                    Podcast_1604408942_ec8a929f96_Episode.this.audioService.playerType = 2;
                }
                // Invalidating the menu makes onPrepareOptionsMenu recompute the go-to item with
                // the now-connected service.
                supportInvalidateOptionsMenu();
                // If the service is paused on the episode shown here, the current-time text starts
                // blinking, the same way a Paused broadcast does.
                if (Podcast_1604408942_ec8a929f96_Episode.this.audioService != null
                        && Podcast_1604408942_ec8a929f96_Episode.this.playlist.getCurrentIndex() == Podcast_1604408942_ec8a929f96_Episode.this.trackIndex
                        && Podcast_1604408942_ec8a929f96_Episode.this.audioService.state == PlaybackState.Paused) {
                    final AudioItem item = Podcast_1604408942_ec8a929f96_Episode.this.playlist.getCurrentItem();
                    if (item != null && item.isSameAs(Podcast_1604408942_ec8a929f96_Episode.this.audioService.getCurrentItem())) {
                        startBlinking();
                    }
                }
                // Leaves early so the branch below, meant only for screens opened without a
                // playlist, does not run.
                return;
            }
            // No playlist yet: adopt the service's podcast playlist if it belongs to this activity
            final Playlist servicePlaylist = Podcast_1604408942_ec8a929f96_Episode.this.audioService.getPlaylist();
            // Without its own playlist, the screen only takes over a non-empty service playlist
            // that was started with player type 2.
            if (servicePlaylist != null && servicePlaylist.size() > 0
                    && Podcast_1604408942_ec8a929f96_Episode.this.audioService.getPlayerType() == 2) {
                // Because the test compares class names, the screen takes over the service's
                // playlist only when it was installed for this activity.
                final String className = Podcast_1604408942_ec8a929f96_Episode.this.getClass().getName();
                // Ownership test: an exact class name match, or this class name containing the
                // playlist's classNameFragment. Only then does the screen show the service's current
                // track.
                if (className.equals(servicePlaylist.activityClassName) || className.contains(servicePlaylist.classNameFragment)) {
                    Podcast_1604408942_ec8a929f96_Episode.this.playlist = servicePlaylist;
                    // loadTrack sets trackIndex to the service's current index, so the screen
                    // opens on the playing episode.
                    loadTrack(Podcast_1604408942_ec8a929f96_Episode.this.playlist.getCurrentIndex());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // audioBindRequested is left set here, so onStop still calls unbindService for this
            // binding.
            Podcast_1604408942_ec8a929f96_Episode.this.serviceBound = false;
            Podcast_1604408942_ec8a929f96_Episode.this.audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Unlike the audio connection, cacheBound is set even when the reference yields no
            // service, which stops onStart from binding again until onStop.
            Podcast_1604408942_ec8a929f96_Episode.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Podcast_1604408942_ec8a929f96_Episode.this.cacheBound = true;
            if (Podcast_1604408942_ec8a929f96_Episode.this.cacheService != null) {
                // Calls switchToFile for the shared cache file and then loadAndMerge for this
                // podcast's file, in that order. onStart repeats the same pair when the service is
                // already bound, and the LOADED receiver reacts to either name.
                Podcast_1604408942_ec8a929f96_Episode.this.cacheService.switchToFile("audio_cache.dat");
                Podcast_1604408942_ec8a929f96_Episode.this.cacheService.loadAndMerge("Podcast_1604408942_ec8a929f96_cache.dat");
                if (Podcast_1604408942_ec8a929f96_Episode.this.playlist != null) {
                    // The episode's cache status and saved position can only be shown now that the
                    // cache service is available.
                    final AudioItem item = Podcast_1604408942_ec8a929f96_Episode.this.playlist.getItem(Podcast_1604408942_ec8a929f96_Episode.this.trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        if (Podcast_1604408942_ec8a929f96_Episode.this.audioService != null) {
                            // When the audio service is on this exact track, setupSeekBar already
                            // shows its live position, so the saved progress is restored only when
                            // it is not.
                            final boolean isActive = Podcast_1604408942_ec8a929f96_Episode.this.playlist.isSamePlaylist(Podcast_1604408942_ec8a929f96_Episode.this.audioService.getPlaylist())
                                    && Podcast_1604408942_ec8a929f96_Episode.this.audioService.currentTrackIndex == Podcast_1604408942_ec8a929f96_Episode.this.trackIndex;
                            if (!isActive) {
                                restoreProgress(item.uri);
                            }
                        } else {
                            // With no audio service, saved progress is the only position
                            // available, so it is always restored.
                            restoreProgress(item.uri);
                        }
                    }
                    // Download, cancel and delete depend on cache entries that were just loaded.
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Podcast_1604408942_ec8a929f96_Episode.this.cacheBound = false;
            Podcast_1604408942_ec8a929f96_Episode.this.cacheService = null;
        }
    };

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper, with "material" as the second argument.
        return parentReachability.isReachable(this, "material");
    }

    /**
     * Return the array of parent class names to support up navigation
     *
     * @return the array of parent class names to support up navigation
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1604408942_ec8a929f96_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed analytics type label shared by every podcast episode screen.
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected void setContentView() {
        // The base activity calls this hook to set the layout. onCreate then looks up views inside
        // it.
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before onStart, which registers the three receivers with it and needs it to be
        // set.
        broadcastManager = LocalBroadcastManager.getInstance(this);


        setToolbarTitle(R.string.Podcast_1604408942_ec8a929f96_activity_title);

        // The controls stub is filled with the episode_controls layout at runtime.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout instead of
            // taking the stub's id.
            stub.setInflatedId(View.NO_ID);
            View stubLayout = stub.inflate();
            // If inflation returned no view, the stub is hidden so it takes no space.
            if (stubLayout == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons and the buttons area are looked up only when still null.
        // updateButtons uses the same pattern, so either method may be the first to find them.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            // Registering for a context menu makes a long press on play, pause or the buttons area
            // open onCreateContextMenu.
            registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            registerForContextMenu(this.pauseButton);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            registerForContextMenu(this.buttonsView);
        }

        // Resolved once per instance; loadTrack reads it afterwards.
        if (this.sourceId == -1) {
            this.sourceId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1604408942_ec8a929f96");
        }
        if (savedInstanceState != null) {
            // The index saved under "Track" becomes trackIndex, and onStart then reloads that
            // episode because trackIndex is no longer -1.
            this.trackIndex = savedInstanceState.getInt("Track");
            if (this.playlist != null && this.trackIndex != -1) {
                loadTrack(this.trackIndex);
            }
        }

        // Runs only when a playlist is present and no index was restored. The TRACK_INDEX extra of
        // the launching intent then picks the episode.
        if (this.playlist != null && this.trackIndex == -1) {
            final Intent intent = getIntent();
            if (intent != null) {
                final int trackIndexIntent = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast_1604408942_ec8a929f96_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndexIntent);
            }
        }

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Color.WHITE makes applyAccentColor resolve the accent from the toolbar theme.
        applyAccentColor(Color.WHITE);
    }

    /**
     * Color.WHITE is read as "no color supplied". The accent then comes from the toolbar_theme
     * attribute, and if that attribute resolves to 0 the previous accentColor is kept. Any other
     * value is used directly. The result tints the play and pause icons and colors five text
     * views.
     */
    private void applyAccentColor(int accentColor) {
        if (accentColor == Color.WHITE) {
            final int resId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (resId != 0) {
                this.accentColor = ThemeUtils.resolveColor(ThemeUtils.getThemeColor(this, resId));
            }
        } else {
            this.accentColor = accentColor;
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            // SRC_IN keeps the icon's shape from its alpha and replaces all its color with the
            // accent.
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = (TextView) findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = (TextView) findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
        // A white swatch counts as no swatch: the backgrounds are left alone, but the accent is
        // still applied.
        if (swatchColor != Color.WHITE) {
            this.toolbarColor = swatchColor;
            LinearLayout v = (LinearLayout) findViewById(R.id.music_controls);
            if (v != null) {
                v.setBackgroundColor(this.toolbarColor);
            }
            v = (LinearLayout) findViewById(R.id.episode_header);
            if (v != null) {
                v.setBackgroundColor(this.toolbarColor);
            }
        }

        // A white accent here again triggers the theme lookup in applyAccentColor.
        applyAccentColor(accentColor);
    }

    @Override
    public void onStart() {
        // The order matters. The playlist and track come first, so the service connections and
        // receivers that start next already have an episode to compare against. setupSeekBar comes
        // last.
        super.onStart();

        if (this.playlist == null) {
            // The fallback is the playlist currently held by
            // Podcast_1604408942_ec8a929f96_PlaylistManager.
            this.playlist = Podcast_1604408942_ec8a929f96_PlaylistManager.getCurrentPlaylist();
        }
        if (this.playlist != null) {
            // A trackIndex already set, from saved state or an earlier loadTrack, wins over the
            // intent's TRACK_INDEX extra.
            if (this.trackIndex != -1) {
                loadTrack(this.trackIndex);
            } else {
                final Intent intent = getIntent();
                if (intent != null) {
                    final int trackIndexIntent = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndexIntent != -1) {
                        loadTrack(trackIndexIntent);
                    }
                }
            }
        }
        // Read on every start, so a change made in PodcastPreferences takes effect when the user
        // comes back.
        this.playMode = PodcastPreferences.getPlayerType(this);
        // Binding completes later in onServiceConnected, so audioService is still null right after
        // this call.
        if (!this.serviceBound && !this.audioBindRequested) {
            this.audioBindRequested = true;
            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            // Only bound, with BIND_AUTO_CREATE. startAndBindService also starts the service when
            // playback begins.
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_ALLOW_OOM_MANAGEMENT lets the system apply its normal memory
            // management to the service's process.
            startService(intent);
            bindService(intent, this.cacheConnection, BIND_AUTO_CREATE | BIND_ALLOW_OOM_MANAGEMENT);
        } else {
            // Already bound: repeats the file switch and merge done in onServiceConnected.
            if (this.cacheBound) {
                if (this.cacheService != null) {
                    this.cacheService.switchToFile("audio_cache.dat");
                    this.cacheService.loadAndMerge("Podcast_1604408942_ec8a929f96_cache.dat");
                }
            }
        }

        // Each receiver is registered only when null. onStop unregisters it and nulls it, so every
        // start/stop pair registers and unregisters once.
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                broadcastManager.registerReceiver(this.downloaderReceiver, filter);
            }
        }

        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if (this.cacheReceiver != null) {
                broadcastManager.registerReceiver(this.cacheReceiver, filter);
            }
        }

        // Before the audio connection arrives, this only looks up the seek bar view again. The
        // full setup happens in onServiceConnected.
        setupSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onNewIntent(final Intent intent) {
        if (intent != null) {
            setIntent(intent);
            final Playlist playlist = Podcast_1604408942_ec8a929f96_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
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

        // Asks for the cache to be saved while cacheService is still referenced, before the unbind
        // below clears it. The argument may be null.
        AudioCacheService.requestSave(this, cacheService);

        // A bind that was requested but never connected is still unbound. Both flags are then
        // reset so the next onStart binds again.
        if (this.serviceBound || this.audioBindRequested) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.audioBindRequested = false;
            this.audioService = null;
        }

        if (this.cacheBound || this.cacheBindRequested) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.cacheService = null;
        }

        if (this.audioReceiver != null) {
            broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        // All three receivers are removed here, so no broadcast updates the views while the screen
        // is stopped.
        if (this.cacheReceiver != null) {
            broadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        // Free resources
        this.statusText = null;
        // setStatus, getSeekBar and setupSeekBar look these views up again the next time they are
        // used.
        this.seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blink timer so its runnable no longer toggles the current-time text after the
        // screen is gone.
        if (this.blinker != null) {
            this.blinker.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is finished explicitly before the default back handling runs.
        finish();

        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // The banner is requested again when the base class reports a delayed ad load.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 is stored when no episode was loaded, and onCreate then restores nothing useful.
        outState.putInt("Track", this.trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Cached so updateMenuItems and updateGoToButton can change visibility without a Menu
        // reference.
        this.goToCurrentItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        // When sharing is enabled, the share item is always shown in the toolbar with its own
        // icon; otherwise it is removed from the menu.
        if (this.showShareAction) {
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Go-to is shown only when the service holds this playlist, has a current index, and that
        // index differs from the episode shown. Example: the service plays index 3 while index 5
        // is on screen, so go-to is visible, and tapping it loads 3.
        if (this.goToCurrentItem != null) {
            if (this.playlist != null && this.audioService != null) {
                final boolean playlistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int currentIndex = this.playlist.getCurrentIndex();
                this.goToCurrentItem.setVisible(playlistActive && currentIndex != -1 && currentIndex != this.trackIndex);
            } else {
                this.goToCurrentItem.setVisible(false);
            }
        }
        // eligibleForCaching means a remote episode with no cache entry. Download also needs
        // canDownload, cancel needs the URI to be queued or downloading, and delete needs a remote
        // episode that already has an entry.
        if (downloadsEnabled && this.cacheService != null && this.playlist != null) {
            final String uri = getCurrentUri();
            boolean eligibleForCaching = false;
            final AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            if (currentItem != null) {
                eligibleForCaching = currentItem.isRemote() && !cacheService.hasEntry(uri);
            }
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(eligibleForCaching && canDownload(uri));
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(eligibleForCaching && isQueuedOrDownloading(uri));
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(currentItem != null && currentItem.isRemote() && cacheService.hasEntry(getCurrentUri()));
            }
        } else {
            // With downloads disabled, the cache unbound or no playlist, all three cache items are
            // hidden.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Jumps to the playlist's current index. That index follows the service when
            // onServiceConnected adopted the service's playlist instance.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    final int currentIndex = this.playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        loadTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            // Rewind acts only on an active playlist. It seeks the service to 0 and clears the
            // saved progress of the playlist's current item, which may differ from the episode
            // shown. The seek bar is reset only when the service is on the shown track.
            case R.id.rewind:
                if (isPlaylistActive()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        final AudioItem item2 = this.playlist.getCurrentItem();
                        if (item2 != null) {
                            this.cacheService.setProgress(item2.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrentTrack()) {
                            this.seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case R.id.stop:
                if (isPlaylistActive()) {
                    // Stop is delivered as a STOP intent through startService, not through the
                    // bound reference.
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.download:
                // When bound, the cache service is called directly. Otherwise a DOWNLOAD intent
                // carries FROM_URI and AUTOPLAY=false, so the download starts without a binding.
                if (this.cacheService != null) {
                    this.cacheService.downloadFile(getCurrentUri(), false);
                } else {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                // Cancel only works while bound; there is no intent fallback.
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                // Delete follows the same pattern as download: a direct call when bound, otherwise
                // a DELETE intent with FROM_URI.
                if (this.cacheService != null) {
                    this.cacheService.deleteCachedFile(getCurrentUri());
                } else {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            // The share text is built as "title (artist, album, date) uri", skipping missing
            // parts. Example: title "Ep 1", artist "A", no album, parseable date gives "Ep 1 (A,
            // <date>) <uri>". With only an album, the parentheses hold just the album.
            case R.id.share:
                String uriStr = "";
                String title = getTitle().toString();
                if (this.playlist != null) {
                    final AudioItem item2 = this.playlist.getItem(this.trackIndex);
                    if (item2 != null) {
                        String itemTitle = item2.title;
                        final String artist = item2.artist;
                        final String album = item2.album;
                        final String date = item2.date;
                        boolean hasArtist = false;
                        boolean hasAlbum = false;
                        boolean hasDate = false;
                        if (artist != null && artist.length() > 0) {
                            hasArtist = true;
                        }
                        if (album != null && album.length() > 0) {
                            hasAlbum = true;
                        }
                        if (date != null && date.length() > 0) {
                            hasDate = true;
                        }
                        if (hasArtist || hasAlbum || hasDate) {
                            itemTitle += " (";
                            if (hasArtist) {
                                itemTitle += artist;
                                if (hasAlbum) {
                                    itemTitle += ", " + album;
                                }
                                if (hasDate) {
                                    // A date that DateParser cannot parse is left out of the text
                                    // rather than shown raw.
                                    final Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        // The date is formatted per the device locale, as a date
                                        // only, with abbreviated names.
                                        itemTitle += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                itemTitle += album;
                                if (hasDate) {
                                    final Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        itemTitle += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                final Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) {
                                    itemTitle += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            itemTitle += ")";
                        }
                        uriStr = itemTitle + " " + item2.uri;
                    }
                    // Once a playlist exists, the share text uses the built string instead of the
                    // activity title.
                    title = uriStr;
                }
                final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The final text is the listening_to string formatted with the title, sent as
                // plain text to any app that accepts ACTION_SEND.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(sendIntent);
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Helper method to add a menu item
     *
     * @param menu    the menu object
     * @param id      the menu item id
     * @param titleId the menu item title resource id
     */
    private static void addMenuItem(final ContextMenu menu, final int id, final int titleId) {
        // Adds an entry only when its id is not already in the menu, so building the menu more
        // than once cannot duplicate entries.
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        // Entries are added only when both the cache service and a playlist are present. The
        // numeric ids 11 to 19 are the ones onContextItemSelected switches on.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (this.cacheService != null && this.playlist != null) {
            final AudioItem item = this.playlist.getItem(this.trackIndex);
            // This branch covers a remote episode that is not cached. It offers download-and-play
            // and download when allowed, cancel while queued or downloading, and stream while the
            // episode is not already streaming, downloading, downloaded, playing or paused.
            if (item != null && item.isRemote() && !this.cacheService.hasEntry(getCurrentUri())) {
                if (downloadsEnabled && this.canDownload(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (this.isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                final String uri = getCurrentUri();
                boolean isDownloadVisible = false;
                if (this.cacheService != null) {
                    final CacheState state = this.cacheService.getStatus(uri);
                    isDownloadVisible = !(state == CacheState.STREAMING || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED
                            || state == CacheState.PLAYING || state == CacheState.PAUSED);
                }
                if (isDownloadVisible) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                // isPlayingCurrentTrack is true only with a non-null audioService, so the
                // isPlaying call after && is never made on null.
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if (this.audioService != null) {
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            // Rewind is offered only when the seek bar shows a position past 0.
            if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete appears for any episode that has a cache entry, in every branch.
            if (this.cacheService.hasEntry(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Stays true for the ids handled below; any other id goes to the superclass, and its
        // result is returned.
        boolean consume = true;

        switch (menuItem.getItemId()) {
            case 15: // play
                // Play uses the preferred playMode, whereas stream (14) forces PlayerType.STREAM.
                startPlayback(this.playMode);
                getActivityTitleForAnalytics();
                break;
            case 18: // rewind
                if (isPlaylistActive()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        final AudioItem item2 = this.playlist.getCurrentItem();
                        if (item2 != null) {
                            this.cacheService.setProgress(item2.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case 17: // stop
                if (isPlaylistActive()) {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            case 16: // pause
                // pausePlayback repeats the same playlist and track check, so this guard only
                // skips the call.
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                break;
            case 11: // download and play
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(this.trackIndex);
                    if (item != null) {
                        // Each request gets a new request code from RequestCodes.next(), so
                        // PendingIntents from different requests stay separate.
                        final int reqId = RequestCodes.next();
                        final PendingIntent intent = Podcast_1604408942_ec8a929f96
                                .buildPendingIntent(this, this.playlist, this.trackIndex, item.title, reqId);
                        if (this.cacheService != null) {
                            // Bound: the download is queued together with the PendingIntent.
                            // Unbound: the same request goes as a DOWNLOAD intent with
                            // AUTOPLAY=true and the PendingIntent in AUTOPLAY_INTENT.
                            this.cacheService.enqueueDownload(getCurrentUri(), false, true, intent);
                        } else {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);
                            startService(downloadIntent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            case 12: // download
                if (this.cacheService != null) {
                    this.cacheService.downloadFile(getCurrentUri(), false);
                } else {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 14: // stream
                startPlayback(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                break;
            case 13: // cancel download
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentUri());
                }
                break;
            case 19: // delete
                if (this.cacheService != null) {
                    this.cacheService.deleteCachedFile(getCurrentUri());
                } else {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            default:
                // Note: not an option our context menu.
                consume = super.onContextItemSelected(menuItem);
                break;
        }

        return consume;
    }

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A tap on play uses the preferred mode, the same as context entry 15.
            startPlayback(Podcast_1604408942_ec8a929f96_Episode.this.playMode);
            getActivityTitleForAnalytics();
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tapping pause has no effect unless the service is on this track; pausePlayback
            // checks that.
            pausePlayback();
        }
    }

    /**
     * Retrieves the seek bar view.
     *
     * @return the activity seek bar view, possibly null
     */
    private SeekBar getSeekBar() {
        // Looks the view up again after onStop has cleared the field.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }

    /**
     * True when the service holds a playlist that isSamePlaylist matches with this one, whatever
     * track it is on.
     */
    private boolean isPlaylistActive() {
        if (this.audioService != null && this.playlist != null) {
            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the playlist's own current index with trackIndex. The audio service is not
     * consulted.
     */
    private boolean isCurrentTrack() {
        if (this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether our player is playing the current track
     *
     * @return true if current playlist and track
     */
    private boolean isPlayingCurrentTrack() {
        // Requires both the same playlist and the service's currentTrackIndex equal to trackIndex.
        // A true result does not mean audio is playing: the service may be paused or stopped on
        // that track.
        if (this.audioService != null && this.playlist != null) {
            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                if (this.audioService.currentTrackIndex == this.trackIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canDownload(final String uri) {
        if (this.cacheService == null) {
            return false;
        }
        // Unbound means false. Otherwise every status except QUEUED, DOWNLOADING, DOWNLOADED and
        // PLAYING allows a download, for example NONE, CANCELLED, ERROR or STREAMING.
        final CacheState state = this.cacheService.getStatus(uri);
        return !(state == CacheState.QUEUED || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING);
    }

    private boolean isDownloading(final String uri) {
        if (this.cacheService == null) {
            return false;
        }
        // Matches only DOWNLOADING. updateMenuItems uses this for the cancel item.
        return this.cacheService.getStatus(uri) == CacheState.DOWNLOADING;
    }

    private boolean isQueuedOrDownloading(final String uri) {
        if (this.cacheService == null) {
            return false;
        }
        final CacheState state = this.cacheService.getStatus(uri);
        // Matches QUEUED as well as DOWNLOADING. onPrepareOptionsMenu and the context menu use
        // this.
        return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
    }

    private void pausePlayback() {
        if (this.audioService != null && this.playlist != null) {
            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                if (this.audioService.currentTrackIndex == this.trackIndex) {
                    if (this.cacheService != null) {
                        // The cache status is set to PAUSED before the PAUSE intent goes out, so
                        // the stored state reads paused even before the service reports back.
                        this.cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
                    }
                    final Intent pauseIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                    startService(pauseIntent);
                }
            }
        }
    }

    /**
     * Returns the seek bar position in milliseconds, matching the millisecond maximum set in
     * loadTrack and setupSeekBar, or 0 when there is no seek bar.
     */
    private int getSeekProgress() {
        int seekPosition = 0;
        if (getSeekBar() != null) {
            seekPosition = this.seekBar.getProgress();
        }
        return seekPosition;
    }

    /**
     * Plays the current track in a playlist
     */
    private void startPlayback(final PlayerType playMode) {
        // Nothing happens unless trackIndex is a valid index. When bound, the service's playlist
        // is replaced with this one, tagged player type 2, and caching is turned on, before any
        // play intent is sent.
        if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                this.audioService.setCachingEnabled(true);
            }
            final AudioItem item = this.playlist.getItem(this.trackIndex);
            if (item != null) {
                final int seekPosition;
                // Local files and resources play directly and need no cache service.
                if (item.isLocalFile() || item.isResource()) {
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    // The position the user placed on the seek bar is both sent as SEEK_TO and
                    // saved as progress, so playback starts there and the saved value matches.
                    seekPosition = getSeekProgress();
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(item.uri, seekPosition);
                    }
                    // The status is set before the service confirms anything. A later
                    // STATE_CHANGED broadcast overwrites it.
                    setStatus(CacheState.PLAYING);

                    startAndBindService(intent);
                } else if (!item.isLiveStream() && item.isRemote()) {
                    if (this.cacheService != null) {
                        // A cached remote episode plays through the same PLAY intent.
                        if (this.cacheService.hasEntry(item.uri)) {
                            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                            seekPosition = getSeekProgress();
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
                            this.cacheService.setProgress(item.uri, seekPosition);
                            // The label is STREAMING only when the service's current item is
                            // already this URI and it reports streaming; otherwise it is PLAYING.
                            if (this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isStreaming()) {
                                setStatus(CacheState.STREAMING);
                            } else {
                                setStatus(CacheState.PLAYING);
                            }
                            startAndBindService(intent);
                        } else {
                            // An uncached episode in STREAM mode plays straight from the network.
                            // The label becomes PLAYING instead only when the service is already
                            // on this URI and playing from cache.
                            if (playMode == PlayerType.STREAM) { // Note: playing streamed
                                final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                seekPosition = getSeekProgress();
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
                                this.cacheService.setProgress(item.uri, seekPosition);
                                if (this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isPlayingFromCache()) {
                                    setStatus(CacheState.PLAYING);
                                } else {
                                    setStatus(CacheState.STREAMING);
                                }
                                startAndBindService(intent);
                            } else {
                                // Download mode returns silently when the URI is already queued,
                                // downloading, downloaded or playing, or when the URI is empty.
                                if (!canDownload(item.uri)) {
                                    return;
                                }
                                final String fileName = item.uri;
                                if (fileName == null || fileName.length() <= 0) {
                                    return;
                                }
                                if (NetworkState.isExternalStorageAvailable()) {
                                    // The seek position is saved before the download starts.
                                    // downloadFile is called with true here, and false in the
                                    // plain download actions. A false return shows a toast.
                                    this.cacheService.setProgress(item.uri, getSeekProgress());
                                    if (!this.cacheService.downloadFile(fileName, true)) {
                                        final Toast toast = Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } else {
                                    final Toast toast = Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                    } else {
                        // Remote playback is refused while the cache service is unbound, since
                        // every remote route depends on it.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Returns "" when there is no playlist or no item at trackIndex. isCurrentFile rejects empty
     * names, so an empty URI never matches a broadcast there.
     */
    private String getCurrentUri() {
        if (this.playlist != null) {
            final AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            if (currentItem != null) {
                return currentItem.uri;
            }
        }
        return "";
    }

    /**
     * Null and empty names never match, even when getCurrentUri also returns "".
     */
    private boolean isCurrentFile(final String fileName) {
        if (fileName != null && fileName.length() > 0) {
            final String currentUri = getCurrentUri();
            return fileName.equals(currentUri);
        }
        return false;
    }

    private void setStatus(final CacheState state) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            // STOPPED and READY clear the text; every other state shows its label from getLabel.
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                this.statusText.setText("");
            } else {
                this.statusText.setText(state.getLabel(this));
            }
        }
    }

    private CacheState getCacheStatus(final String uri) {
        if (this.cacheService != null) {
            return cacheService.getStatus(uri);
        }
        // NONE stands for "no information" when the cache service is unbound.
        return CacheState.NONE;
    }

    /**
     * Shows free text, such as buffering, progress or error messages, instead of a state label.
     */
    private void setStatusText(final String statusText) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(statusText);
        }
    }

    private void hideDownloadProgress() {
        if (this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (this.downloadProgress != null) {
            this.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Loads and displays the current track information
     *
     * @param trackIndex the track index to load
     */
    private void loadTrack(final int trackIndex) {
        if (this.playlist != null) {
            final AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                this.trackIndex = trackIndex;
                String title = item.title;
                final String description = item.description;
                String date = "";
                if (item.date != null && item.date.length() > 0) {
                    final Date parsedDate = DateParser.parse(item.date);
                    final Date now = new Date();
                    if (parsedDate != null) {
                        // A parseable date is shown relative to now, with minute resolution and
                        // abbreviated words. A date that cannot be parsed is shown as the raw
                        // string.
                        date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.date;
                    }
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                final TextView trackText = (TextView) findViewById(R.id.track_text);
                if (this.trackIndex != -1 && this.playlist != null) {
                    // Shown one-based. Example: trackIndex 0 in a playlist of 12 gives x_of_y
                    // formatted with 1 and 12.
                    final String trackNo = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackNo);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }
                final TextView dateText = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }
                final TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // A null description is replaced by the no_description string, so the field
                    // never keeps the previous episode's text.
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }
                final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                final View artistLine = findViewById(R.id.artist_line);
                final TextView artistText = (TextView) findViewById(R.id.artist_text);
                final String artistName = "";
                if (artistName.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artistName);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // The cache status label is shown first. The download bar stays visible only while
                // this URI is DOWNLOADING.
                updateCacheStatus(item.uri);
                final CacheState cacheState = getCacheStatus(item.uri);
                if (cacheState != CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // Only a saved progress above 0 moves the seek bar.
                restoreProgress(item.uri);
                // The duration is in seconds, while the seek bar works in milliseconds. Example:
                // 1800 seconds sets max to 1,800,000, matching getSeekProgress and the position
                // broadcasts.
                if (item.duration > 0) {
                    final String duration = TimeFormatter.formatSeconds(item.duration);
                    setTotalTime(duration);
                    if (getSeekBar() != null) {
                        this.seekBar.setMax(item.duration * 1000);
                    }
                }
                // syncPlayerState runs last, so the playback state can override the cache status
                // text set above.
                updateGoToButton();
                updateMenuItems();
                syncPlayerState();

                getActivityTitleForAnalytics();

                final String activityTitleFull = "Podcast (" + AppBranding.getActivityName(this, sourceId) + ")";
            }
        }
    }

    private void updateGoToButton() {
        if (this.goToCurrentItem != null) {
            boolean hasChange = false;
            final boolean visible = this.goToCurrentItem.isVisible();
            // Go-to should show when the service holds this playlist and the playlist's current
            // index is not the shown track.
            final boolean showGoToButton = this.audioService != null && this.trackIndex != -1
                    && isPlaylistActive() && !isCurrentTrack();
            // The menu is invalidated only when visibility actually changes, which avoids needless
            // menu rebuilds on every loadTrack.
            if (visible != showGoToButton) {
                hasChange = true;
                this.goToCurrentItem.setVisible(showGoToButton);
            }
            if (hasChange) {
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void updateMenuItems() {
        // Collects whether any of the three items changed, so the menu is invalidated at most
        // once. Invalidation makes onPrepareOptionsMenu recompute the same items.
        boolean hasChange = false;

        if (this.cacheService != null && this.playlist != null) {
            final String uri = getCurrentUri();
            boolean eligibleForCaching = false;
            final AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            if (currentItem != null) {
                eligibleForCaching = currentItem.isRemote() && !cacheService.hasEntry(uri);
            }
            if (this.downloadItem != null) {
                final boolean visible = this.downloadItem.isVisible();
                final boolean downloadVisible = eligibleForCaching && canDownload(uri);
                if (visible != downloadVisible) {
                    hasChange = true;
                    this.downloadItem.setVisible(downloadVisible);
                }
            }
            if (this.cancelDownloadItem != null) {
                final boolean visible = this.cancelDownloadItem.isVisible();
                final boolean cancelDownloadVisible = eligibleForCaching && isDownloading(uri);
                if (visible != cancelDownloadVisible) {
                    hasChange = true;
                    this.cancelDownloadItem.setVisible(cancelDownloadVisible);
                }
            }
            if (this.deleteItem != null) {
                final boolean visible = this.deleteItem.isVisible();
                final boolean deleteVisible = currentItem != null && currentItem.isRemote() && cacheService.hasEntry(getCurrentUri());
                if (visible != deleteVisible) {
                    hasChange = true;
                    this.deleteItem.setVisible(deleteVisible);
                }
            }
        } else {
            // Without the cache service or a playlist, any visible cache item is hidden.
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                hasChange = true;
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                hasChange = true;
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                hasChange = true;
                this.deleteItem.setVisible(false);
            }
        }
        if (hasChange) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The cache status wins unless it is NONE. Example: a DOWNLOADED episode that starts playing
     * keeps the DOWNLOADED label, while an uncached one falls back to defState.
     */
    private CacheState resolveStatus(final String uri, final CacheState defState) {
        CacheState state = CacheState.NONE;
        if (this.cacheService != null) {
            state = this.cacheService.getStatus(uri);
        }
        if (state != CacheState.NONE) {
            return state;
        } else {
            return defState;
        }
    }

    private void syncPlayerState() {
        if (this.audioService != null) {
            // The pause button shows only while the service is playing this exact track.
            updateButtons(this.audioService.isPlaying() && isPlayingCurrentTrack());
            // The state is null when the service is on another track or playlist, so none of the
            // branches below run and only the buttons are updated.
            final PlaybackState state = isPlayingCurrentTrack() ? this.audioService.getState() : null;
            if (state == PlaybackState.Playing) {
                setupSeekBar();
                stopBlinking();
                setStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
            } else if (state == PlaybackState.Paused) {
                startBlinking();
                setStatus(CacheState.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                resetSeekBar();
                stopBlinking();
                setStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                stopBlinking();
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(this.trackIndex);
                    if (item != null) {
                        // "Buffering" is shown only for a remote episode that is not in the cache,
                        // since a local or cached file does not need the network.
                        if (item.isRemote() && (this.cacheService == null || !this.cacheService.hasEntry(item.uri))) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves the status text as it is while the cache service is unbound.
     */
    private void updateCacheStatus(final String uri) {
        if (this.cacheService != null) {
            final CacheState state = cacheService.getStatus(uri);
            setStatus(state);
        }
    }

    /**
     * Resets or restores progress.
     *
     * @param uri the uri to reset or restore
     */
    private void restoreProgress(final String uri) {
        // A saved progress of 0 or less leaves the seek bar and time text as they are.
        if (this.cacheService != null) {
            final int progress = this.cacheService.getProgress(uri);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    this.seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatMillis(progress));
                }
            }
        }
    }

    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0); // Reset progress
        }
        setCurrentTime("0:00");
    }

    /**
     * Restores the seek bar position
     */
    private void setupSeekBar() {
        // Always looks the view up again, even when the field is set, and refills the field.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            final boolean playlistActive = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            final boolean trackActive = this.audioService.currentTrackIndex == this.trackIndex;
            final boolean isActive = playlistActive && trackActive;
            // When the service is prepared on this track, the bar uses its duration and position
            // in milliseconds, and progressUpdater is scheduled for one second later while it
            // plays.
            if (this.audioService.isPrepared() && isActive) {
                this.seekBar.setMax(this.audioService.getDuration());
                final int position = this.audioService.getPosition();
                if (position > 0) {
                    this.seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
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
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                // Otherwise the bar shows the progress saved in the cache for the shown episode,
                // or 0.
                AudioItem item = null;
                if (this.playlist != null) {
                    item = this.playlist.getItem(this.trackIndex);
                }
                if (this.cacheService != null && item != null) {
                    final int progress = this.cacheService.getProgress(item.uri);
                    if (progress > 0) {
                        this.seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // Without the cache service or an item, the bar is reset but the time text is
                    // left unchanged.
                    this.seekBar.setProgress(0);
                }
            }
            // A new listener is set on every call. Only user-made changes (fromUser) act, so the
            // setProgress calls in this file never trigger seeks or saves.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && Podcast_1604408942_ec8a929f96_Episode.this.audioService != null) {
                        final boolean playlistActive = Podcast_1604408942_ec8a929f96_Episode.this.playlist != null && Podcast_1604408942_ec8a929f96_Episode.this.playlist.isSamePlaylist(Podcast_1604408942_ec8a929f96_Episode.this.audioService.getPlaylist());
                        final boolean trackActive = Podcast_1604408942_ec8a929f96_Episode.this.audioService.currentTrackIndex == Podcast_1604408942_ec8a929f96_Episode.this.trackIndex;
                        final boolean isActive = playlistActive && trackActive;
                        if (isActive) {
                            // Seeking reaches the service only when it is on this track. Otherwise
                            // only the saved progress changes, and the next startPlayback sends it
                            // as SEEK_TO.
                            Podcast_1604408942_ec8a929f96_Episode.this.audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                        if (Podcast_1604408942_ec8a929f96_Episode.this.cacheService != null) {
                            Podcast_1604408942_ec8a929f96_Episode.this.cacheService.setProgress(Podcast_1604408942_ec8a929f96_Episode.this.getCurrentUri(), progress);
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
            // Uses the same isActive as above, so the pause button shows only for this track while
            // playing.
            updateButtons(this.audioService.isPlaying() && isActive);
        }
    }

    /**
     * Exactly one of play and pause is visible. A tap on the surrounding buttons area runs
     * whichever action the visible button would.
     */
    private void updateButtons(final boolean playing) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            this.buttonsView.setOnClickListener(playing ? this.pauseClickListener : this.playClickListener);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void setTotalTime(final String text) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(text);
        }
    }

    private void setCurrentTime(final String text) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(text);
        }
    }

    private void startAndBindService(final Intent intent) {
        // startService keeps the audio service alive independently of the binding.
        startService(intent);
        if (!this.serviceBound) {
            this.audioBindRequested = true;
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Already bound: onServiceConnected will not run again, so the seek bar is refreshed
            // here.
            setupSeekBar();
        }
    }

    /**
     * Each run flips the current-time text between visible and invisible, which makes it blink
     * while paused. BlinkTimer decides when the runnable runs.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (Podcast_1604408942_ec8a929f96_Episode.this.currentTimeText != null) {
                if (Podcast_1604408942_ec8a929f96_Episode.this.separatorVisible) {
                    Podcast_1604408942_ec8a929f96_Episode.this.currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    Podcast_1604408942_ec8a929f96_Episode.this.currentTimeText.setVisibility(View.INVISIBLE);
                }
                // Flipped only when the text view exists, so the next run shows the opposite
                // state.
                separatorVisible = !separatorVisible;
            }
        }
    });
    /**
     * Holds the visibility the blink runnable applies on its next run.
     */
    private boolean separatorVisible;

    private void startBlinking() {
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    private void stopBlinking() {
        if (this.blinker != null && this.currentTimeText != null) {
            this.blinker.stop();
            // The text is forced visible so it is never left hidden when blinking stops.
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the seek bar from the service position and reposts itself every 1000 ms while
     * playing. When paused it updates once and stops; with no seek bar or no service it stops at
     * once.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (Podcast_1604408942_ec8a929f96_Episode.this.seekBar != null) {
                if (Podcast_1604408942_ec8a929f96_Episode.this.audioService != null
                        && (Podcast_1604408942_ec8a929f96_Episode.this.audioService.isPlaying()
                        || Podcast_1604408942_ec8a929f96_Episode.this.audioService.isPaused())) {
                    // Note: We have to check if the current file is active or not.

                    final boolean playlistActive = Podcast_1604408942_ec8a929f96_Episode.this.playlist != null && Podcast_1604408942_ec8a929f96_Episode.this.playlist.isSamePlaylist(Podcast_1604408942_ec8a929f96_Episode.this.audioService.getPlaylist());
                    final boolean trackActive = Podcast_1604408942_ec8a929f96_Episode.this.audioService.currentTrackIndex == Podcast_1604408942_ec8a929f96_Episode.this.trackIndex;
                    final boolean isActive = playlistActive && trackActive;
                    // Position updates apply only when the service's playlist and track match the
                    // episode shown.
                    if (isActive) {
                        final int position = Podcast_1604408942_ec8a929f96_Episode.this.audioService.getPosition();
                        if (position > 0) {
                            Podcast_1604408942_ec8a929f96_Episode.this.seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.formatMillis(position));
                        } else {
                            Podcast_1604408942_ec8a929f96_Episode.this.seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    if (Podcast_1604408942_ec8a929f96_Episode.this.audioService.isPlaying()) {
                        Podcast_1604408942_ec8a929f96_Episode.this.seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();

            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(intentAction)) {
                // A STATE_CHANGED broadcast applies only when its player type is 2, it carries an
                // item, the playlist's current index equals trackIndex, and that item isSameAs the
                // playlist's current item. PlaybackState.valueOf throws if the state name is null
                // or unknown.
                final String stateName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                final int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                final AudioItem broadcastedItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
                if (playerType == 2 && playlist != null && broadcastedItem != null
                        && playlist.getCurrentIndex() == trackIndex && broadcastedItem.isSameAs(playlist.getCurrentItem())) {
                    final PlaybackState state = PlaybackState.valueOf(stateName);
                    updateButtons(state == PlaybackState.Playing);
                    if (state == PlaybackState.Playing) {
                        setupSeekBar();
                        stopBlinking();
                        setStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        startBlinking();
                        setStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        setStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            final AudioItem item = playlist.getItem(trackIndex);
                            if (item != null) {
                                if (item.isRemote() && (cacheService == null || !cacheService.hasEntry(item.uri))) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    // After a Playing state, go-to visibility is rechecked, because the service's
                    // current track may differ from the one shown.
                    if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
                        updateGoToButton();
                    }
                } else {
                    // A broadcast about another player, playlist or track puts the controls back
                    // to the stopped look for the episode shown.
                    resetSeekBar();
                    updateButtons(false);
                    stopBlinking();
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(intentAction)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                // Only positions for the shown URI move the bar, and the same position is saved as
                // progress.
                if (isCurrentFile(fileName)) {
                    final int seekPosition = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        Podcast_1604408942_ec8a929f96_Episode.this.seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                    }
                    if (Podcast_1604408942_ec8a929f96_Episode.this.cacheService != null) {
                        Podcast_1604408942_ec8a929f96_Episode.this.cacheService.setProgress(fileName, seekPosition);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(intentAction)) {
                final int currentTrackIndex = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                // Follows the service to its new track, but only when the service holds this
                // playlist and the index actually changed.
                if (currentTrackIndex != trackIndex && Podcast_1604408942_ec8a929f96_Episode.this.isPlaylistActive()) {
                    Podcast_1604408942_ec8a929f96_Episode.this.loadTrack(currentTrackIndex);
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(intentAction)) {
                if (Podcast_1604408942_ec8a929f96_Episode.this.audioService != null) {
                    // The error label is shown only while a service is bound.
                    setStatus(CacheState.ERROR);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();

            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(intentAction)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (fileName != null) {
                    // Reacts only to the two cache files this screen loads, and only by refreshing
                    // the menu items.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604408942_ec8a929f96_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
                final String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0) {
                    // A download that starts for the shown URI hides download and shows cancel.
                    if (fileUri.equals(getCurrentUri())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(intentAction)
                    || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
                final String fromFile = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromFile != null && fromFile.length() > 0) {
                    if (fromFile.equals(getCurrentUri())) {
                        // A finished or already cached download for the shown URI hides the
                        // progress bar, updates the menu, and sets the label to DOWNLOADED.
                        hideDownloadProgress();
                        updateMenuItems();
                        setStatus(CacheState.DOWNLOADED);
                        if (Podcast_1604408942_ec8a929f96_Episode.this.cacheService != null
                                && Podcast_1604408942_ec8a929f96_Episode.this.playlist != null) {
                            // -1 stays unless the audio service is on this track; then only the
                            // status is written.
                            int currentPosition = -1;
                            if (Podcast_1604408942_ec8a929f96_Episode.this.isPlayingCurrentTrack()) {
                                // The service's live position is taken so the saved progress
                                // matches the playback point.
                                currentPosition = Podcast_1604408942_ec8a929f96_Episode.this.audioService.getPosition();
                            }
                            if (currentPosition != -1) {
                                Podcast_1604408942_ec8a929f96_Episode.this.cacheService.setProgressAndStatus(fromFile, currentPosition, CacheState.DOWNLOADED);
                            } else {
                                Podcast_1604408942_ec8a929f96_Episode.this.cacheService.setStatus(fromFile, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(intentAction)) {
                final String fromFile = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromFile != null && fromFile.length() > 0) {
                    if (fromFile.equals(getCurrentUri())) {
                        // "Deleted" is shown for 4500 ms, after which the label goes back to
                        // PLAYING or PAUSED from the service, or else to the cache status.
                        setStatusText(context.getString(R.string.status_deleted));
                        if (Podcast_1604408942_ec8a929f96_Episode.this.handler != null) {
                            Podcast_1604408942_ec8a929f96_Episode.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Podcast_1604408942_ec8a929f96_Episode.this.audioService != null) {
                                        if (Podcast_1604408942_ec8a929f96_Episode.this.audioService.isPlaying()) {
                                            setStatus(CacheState.PLAYING);
                                        } else {
                                            if (Podcast_1604408942_ec8a929f96_Episode.this.audioService.isPaused()) {
                                                setStatus(CacheState.PAUSED);
                                            } else {
                                                if (Podcast_1604408942_ec8a929f96_Episode.this.cacheService != null) {
                                                    setStatus(Podcast_1604408942_ec8a929f96_Episode.this.cacheService.getStatus(getCurrentUri()));
                                                }
                                            }
                                        }
                                    } else {
                                        if (Podcast_1604408942_ec8a929f96_Episode.this.cacheService != null) {
                                            setStatus(Podcast_1604408942_ec8a929f96_Episode.this.cacheService.getStatus(getCurrentUri()));
                                        }
                                    }
                                    updateMenuItems();
                                }
                            }, 4500L);
                        }
                        // The toast appears at once, together with the temporary status text.
                        Toast.makeText(Podcast_1604408942_ec8a929f96_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
                final String fromFile = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromFile != null && fromFile.length() > 0) {
                    if (fromFile.equals(getCurrentUri())) {
                        // A cancelled download shows CANCELLED and brings back the download item.
                        setStatus(CacheState.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(intentAction)) {
                final String fromFile = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromFile != null && fromFile.length() > 0) {
                    if (fromFile.equals(getCurrentUri())) {
                        // A non-empty error message is shown through the error_message format;
                        // otherwise the generic ERROR label is used.
                        final String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatus(CacheState.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
                final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (file != null && file.length() > 0) {
                    if (file.equals(getCurrentUri())) {
                        final String stateName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                        if (stateName != null) {
                            // The status name is turned back into a CacheState; valueOf throws if
                            // the name is unknown.
                            final CacheState state = CacheState.valueOf(stateName);
                            setStatus(state);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();

            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
                final String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0) {
                    if (fileUri.equals(getCurrentUri())) {
                        final long progress = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                        final long total = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
                        // With a known total the progress bar is filled from the toProgress values
                        // and hidden once prog reaches tot. Example: after 20 of 20 MB, prog
                        // equals tot and the bar is set to GONE.
                        if (total > 0) {
                            final String progressText = TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
                            setStatusText(progressText);

                            // Byte counts arrive as long; the ProgressBar receives the int values
                            // returned by toProgress for both progress and total.
                            final int prog = TimeFormatter.toProgress(progress);
                            final int tot = TimeFormatter.toProgress(total);

                            if (Podcast_1604408942_ec8a929f96_Episode.this.downloadProgress == null) {
                                Podcast_1604408942_ec8a929f96_Episode.this.downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                            }
                            if (Podcast_1604408942_ec8a929f96_Episode.this.downloadProgress != null) {
                                Podcast_1604408942_ec8a929f96_Episode.this.downloadProgress.setMax(tot);
                                Podcast_1604408942_ec8a929f96_Episode.this.downloadProgress.setProgress(prog);
                                Podcast_1604408942_ec8a929f96_Episode.this.downloadProgress.setVisibility(prog < tot ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            // With an unknown total, only the byte count is shown, and the
                            // progress bar is left alone.
                            final String progressText = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
                            setStatusText(progressText);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
                final String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0) {
                    if (fileUri.equals(getCurrentUri())) {
                        // A cancelled download shows CANCELLED, hides the bar and restores the
                        // download item.
                        setStatus(CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(intentAction)) {
                final String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0) {
                    if (fileUri.equals(getCurrentUri())) {
                        // Same message handling as the cache ERROR case, plus hiding the progress
                        // bar.
                        final String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatus(CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }
}
