/*
 * Shows one episode of a podcast playlist and lets the user play, pause, rewind, stop, share,
 * download, cancel or delete it. The activity binds to AudioService for playback and to
 * AudioCacheService for cached files, cache status and saved positions, and it listens for local
 * broadcasts from both services and from the file downloader. Those broadcasts keep the status
 * text, seek bar, time labels, play/pause buttons and menus in step with the shown track.
 * trackIndex picks the playlist item on screen, and showTrack stores it and refreshes the page.
 * onStart binds the services and registers the receivers, and onStop unbinds them, unregisters
 * them and clears the service fields, so that work starts again on each start.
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
 * Class for showing episode.
 */
public class Podcast_1580909855_02e1a2aee4_Episode extends AndromoActivity {

    /**
     * Static switch for downloading, shared by every instance. When false, onPrepareOptionsMenu
     * hides the download, cancel and delete items, and the context menu leaves out the two
     * download entries.
     */
    private static boolean downloadEnabled = true;

    /**
     * Cached data for reachability checker.
     */
    private static AndromoActivity.ActivityHelper reachabilityChecker = new AndromoActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        // Asks the static helper, shared by every instance of this activity, whether the parent
        // can be reached, passing the key "material" unchanged.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string-array resource, so changing which
        // parents apply means editing that resource rather than this method.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580909855_02e1a2aee4_activity_title);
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
    protected void setContentView() {
        // Called by the base class to install the layout. The views found by id later in this
        // class are looked for in this layout or in the controls inflated into its music_controls
        // stub, and each lookup copes with a missing view.
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * -1 means the id is not resolved yet. onCreate fills it once from AppBranding, and showTrack
     * later uses it to look up an activity name.
     */
    int activityId = -1;

    /**
     * true pins the share item to the toolbar with an icon; false removes the share item from the
     * options menu altogether.
     */
    private boolean showShareAction = true;

    /**
     * The playlist whose item at trackIndex is shown. It starts as the playlist manager's current
     * playlist, but it can be swapped for the service's own instance when the two describe the
     * same playlist, so that both share the current index and playback state.
     */
    private Playlist playlist;
    /**
     * -1 means no track is shown yet. showTrack changes it only after getItem returns an item for
     * the new index. onSaveInstanceState saves it under "Track" so it survives recreation.
     */
    private int trackIndex = -1;

    /**
     * true from onServiceConnected until onStop unbinds or the service disconnects. playIntent
     * reads it to decide between binding and refreshing the seek bar.
     */
    private boolean audioServiceConnected;
    /**
     * Marks a bindService call that has been made but may not have connected yet. onStart and
     * playIntent set it, and onStop also unbinds while only this flag is set, so a pending request
     * is released.
     */
    private boolean audioServiceBinding;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    private FileDownloaderReceiver fileDownloaderReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * cacheServiceStarted is set as soon as the service is started and bound, before the
     * connection arrives. onStop unbinds when either flag is set and then clears both.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Mode used by the play button and the plain play context item. onStart reloads it from
     * PodcastPreferences. In STREAM mode an uncached remote episode streams; in any other mode
     * playEpisode starts a cache download instead.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * The visibility the blink runnable applies to the current-time text on its next tick. It
     * flips after every tick, so the text alternates between visible and invisible.
     */
    private boolean timeBlinkVisible;
    /**
     * Created while the activity is being built, so it posts to the thread that created the
     * activity. It is used for the delayed status refresh after a cached file is deleted.
     */
    private final Handler handler = new Handler();
    private ProgressBar downloadProgressBar;
    private TextView statusText;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Starting tint for the controls and text. applyColorTheme replaces it with the toolbar theme
     * color or with the swatch foreground color.
     */
    private int accentColor = 0xDFFFFFFF;
    /**
     * Last non -1 swatch background, applied to the controls and the episode header.
     */
    private int toolbarSwatchColor;

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    // Toggles the current time text on and off while playback is paused.
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // setCurrentTime fills currentTimeText lazily, so ticks that come before the first
            // time update do nothing and leave timeBlinkVisible as it was.
            if (currentTimeText != null) {
                if (timeBlinkVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    final class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Plays in the mode chosen in preferences. updatePlayPauseButtons also attaches this
            // listener to the whole buttons area whenever the shown track is not playing.
            playEpisode(playerMode);
            getActivityTitleForAnalytics();
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // pausePlayback checks on its own that the service is on this playlist and track, so a
            // tap while another track plays does nothing.
            pausePlayback();
        }
    }

    /**
     * Links the bound AudioService with this page. On connection it reconciles the two playlists,
     * or adopts the service's playlist when this page has none yet.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder carries a reference that can yield null. In that case the connection is
            // ignored and audioServiceConnected stays false.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            if (audioService == null) return;

            audioServiceConnected = true;

            // Runs before the playlists are reconciled, so it compares against the playlist this
            // page held when the connection arrived.
            updateSeekBar();

            // With a playlist already here: give it to the service if the service has none; adopt
            // the service's instance if both are the same playlist; or replace the service's
            // playlist only when it is not preparing, playing or paused, so playback already in
            // progress is not cut off.
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // Player type 2 is the value this activity sends in each of its PLAY and START
                    // intents and checks for in STATE_CHANGED broadcasts.
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                } else if (servicePlaylist.playbackState != AudioService.PlaybackState.Preparing &&
                    servicePlaylist.playbackState != AudioService.PlaybackState.Playing &&
                    servicePlaylist.playbackState != AudioService.PlaybackState.Paused) {

                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // Update gotoItem and other menu items based on current playlist state.
                supportInvalidateOptionsMenu();

                // When the service is paused on the shown track, the current-time text starts
                // blinking again, matching what syncPlaybackState does for the paused state.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
                    audioService.state == AudioService.PlaybackState.Paused) {

                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        boolean trackMatches = currentItem.isSameAs(serviceItem);

                        if (trackMatches) {
                            startTimeBlink();
                        }
                    }
                }
            } else {
                // No playlist yet: take the service's playlist if it is non-empty, was set with
                // player type 2 and belongs to this activity class, matched either by its exact
                // class name or by a name fragment contained in this class name. Then show the
                // service's current track.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 &&
                    audioService.getPlayerType() == 2) {

                    String className = Podcast_1580909855_02e1a2aee4_Episode.this.getClass().getName();
                    if (className.equals(servicePlaylist.activityClassName) ||
                        className.contains(servicePlaylist.classNameFragment)) {

                        playlist = servicePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the reference so isCurrentTrackPlaying, isAudioServiceActive and the menu
            // checks treat the service as absent.
            audioServiceConnected = false;
            audioService = null;
        }
    };

    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // cacheServiceBound is set even when the reference comes back null; onStop then still
            // unbinds.
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheServiceBound = true;

            if (audioCacheService != null) {
                // Selects the shared cache file and then calls loadAndMerge with this podcast's
                // own file. onStart repeats the same pair of calls when the connection already
                // exists.
                audioCacheService.switchToFile("audio_cache.dat");
                audioCacheService.loadAndMerge("Podcast_1580909855_02e1a2aee4_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        // trackMatches starts true, so with no audio service bound nothing is
                        // restored here. With a service bound, the cached progress is restored
                        // only when the service is not on this playlist and track; otherwise the
                        // service supplies the live position.
                        boolean trackMatches = true;

                        if (audioService != null) {
                            boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                            trackMatches = playlistMatches &&
                                    audioService.currentTrackIndex == trackIndex;
                        }

                        if (!trackMatches) {
                            restoreSeekProgress(item.uri);
                        }
                    }
                    // The download, cancel and delete items depend on cache status, which is only
                    // known now that the cache service is connected.
                    updateDownloadMenu();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1580909855_02e1a2aee4_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // NO_ID keeps the inflated layout's own id rather than giving it a stub-specified one.
            stub.setInflatedId(ViewStub.NO_ID);

            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control is wired to its click listener and registered for the context menu, so a
        // long press opens onCreateContextMenu. The fields are reused later by
        // updatePlayPauseButtons.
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

        if (activityId == -1) {
            activityId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580909855_02e1a2aee4");
        }

        // If the playlist is still null at this point, the restored index is shown later by
        // onStart, which calls showTrack whenever trackIndex is not -1.
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0, not -1, when the key is missing.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // The track comes from the launching intent's TRACK_INDEX extra. A missing extra gives -1,
        // which showTrack ignores because getItem yields no item for it.
        if (playlist != null && trackIndex == -1) {
            // See if the activity was started with a specific track in mind.
            Intent intent = getIntent();
            if (intent != null) {
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1580909855_02e1a2aee4_PlaylistManager.getCurrentPlaylist();
                showTrack(track);
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);

        // While this activity is in front, the hardware volume keys control the music stream
        // rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 tells applyColorTheme to take the color from the toolbar theme instead of from an
        // explicit value.
        applyColorTheme(-1);
    }

    /**
     * Applies one accent color to the play and pause images and to the time, status, track and
     * date text. An argument of -1 resolves the color from the toolbar_theme attribute, and if
     * that attribute resolves to 0, the current accentColor is kept. Opaque white has the int
     * value -1 (0xFFFFFFFF), so passing it is treated the same as the -1 case.
     */
    private void applyColorTheme(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                accentColor = ThemeUtils.resolveColor(ThemeUtils.getThemeColor(this, themeId));
            }
        } else {
            accentColor = color;
        }

        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN keeps the icon's shape and alpha but replaces its colors with the accent.
            playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(accentColor);
        }
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
            status.setTextColor(accentColor);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(accentColor);
        }
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(accentColor);
        }
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(accentColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        // -1 means no background color, so the backgrounds stay as they are. The foreground is
        // always passed on, and a -1 foreground makes applyColorTheme fall back to the theme
        // color.
        if (backgroundColor != -1) {
            toolbarSwatchColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarSwatchColor);
            }
            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyColorTheme(foregroundColor);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The manager's playlist is fetched only when none is held, so a playlist adopted from the
        // service earlier is kept across stops and starts.
        if (playlist == null) {
            playlist = Podcast_1580909855_02e1a2aee4_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A restored or already chosen trackIndex takes precedence over the intent's
            // TRACK_INDEX. The intent is consulted only while no track has been shown.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    if (track != -1) {
                        showTrack(track);
                    }
                }
            }
        }

        // Read again on every start so a preference change made on the preferences screen applies
        // when the user returns.
        playerMode = PodcastPreferences.getPlayerType(this);

        // audioServiceBinding blocks a second bindService call between the request and
        // onServiceConnected. onStop clears it.
        if (!audioServiceConnected && !audioServiceBinding) {
            audioServiceBinding = true;

            // The bind intent carries the START action and player type 2. BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent audioServiceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null,
                getApplicationContext(), AudioService.class);
            audioServiceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound. Because it was started, unbinding in onStop
        // does not by itself end it, and BIND_IMPORTANT raises its priority while it is bound.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;

            Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null,
                getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);

            int flags = Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE;
            bindService(cacheIntent, audioCacheServiceConnection, flags);
        } else if (cacheServiceBound && audioCacheService != null) {
            // Already bound: the same cache-file selection as in onServiceConnected is repeated so
            // lookups use both cache files.
            audioCacheService.switchToFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1580909855_02e1a2aee4_cache.dat");
        }

        // The receivers register with LocalBroadcastManager, so they only get broadcasts sent
        // within this app's process. onStop unregisters them and sets them to null, which is what
        // lets these null checks register them again on the next start.
        if (audioServiceReceiver == null) {
            final IntentFilter audioServiceFilters = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            audioServiceFilters.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilters.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            audioServiceFilters.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            audioServiceFilters.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            audioServiceFilters.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilters);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter downloadFilters = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            downloadFilters.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            downloadFilters.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            downloadFilters.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            downloadFilters.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, downloadFilters);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter cacheFilters = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            cacheFilters.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            cacheFilters.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            cacheFilters.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilters.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilters.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            cacheFilters.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            cacheFilters.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            cacheFilters.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, cacheFilters);
            }
        }

        // Uses the service if it is already connected. Otherwise the seek bar shows cached
        // progress for now, and onServiceConnected refreshes it when the service arrives.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Use the latest intent and playlist.
        if (intent != null) {
            // Replaces the stored intent so that later getIntent calls in onStart read the new
            // TRACK_INDEX. The manager's current playlist replaces the held one only when it is
            // non-null.
            setIntent(intent);

            Playlist currentPlaylist = Podcast_1580909855_02e1a2aee4_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }

            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1) {
                showTrack(track);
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

        // Runs before the reference is cleared below, so the save request can still receive the
        // bound cache service, which may already be null.
        AudioCacheService.requestSave(this, audioCacheService);

        // Also unbinds while a bind is only pending, so the connection is released and no late
        // onServiceConnected reaches a stopped activity.
        if (audioServiceConnected || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceConnected = false;
            audioServiceBinding = false;
            audioService = null;
        }

        // The cache service was also started, so unbinding here ends the binding but does not by
        // itself stop that service.
        if (cacheServiceBound || cacheServiceStarted) {
            unbindService(audioCacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // These two cached views are dropped so they are looked up again after the next start.
        // With seekBar null, a pending progressUpdater run returns without reposting.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blink runnable so it no longer toggles the time text after the activity is
        // gone.
        timeBlinker.stop();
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
        // Loads the banner into the same layout as onCreate once the base class signals the
        // delayed ad load.
        AdManager.loadBanner(this, adLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate, where a value of -1 leaves the page without a shown track.
        bundle.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Kept in fields so that updateGotoItem and updateDownloadMenu can change visibility
        // outside onPrepareOptionsMenu and request a rebuild only when something changed.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareAction) {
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

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to shows only when the service holds this playlist and its current index is set and
        // differs from the shown one. For example, the service on index 3 with trackIndex 1 shows
        // it; index 3 with trackIndex 3, or index -1, hides it.
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                int currTrackIndex = playlist.getCurrentIndex();

                boolean canShowItem = playlistMatches &&
                    (currTrackIndex != -1) && (currTrackIndex != trackIndex);

                gotoCurrentTrackItem.setVisible(canShowItem);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        // Same rules as updateDownloadMenu: download for a remote item not in the cache whose
        // status allows a new download, cancel for such an item while it is queued or downloading,
        // and delete whenever the cache has an entry for the URI.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();

            AudioItem item = playlist.getItem(trackIndex);
            boolean eligibleForCaching = (item != null && item.isRemote() && !audioCacheService.hasEntry(uri));

            if (downloadItem != null) {
                downloadItem.setVisible(eligibleForCaching && canDownload(uri));
            }

            if (cancelDownloadItem != null) {
                boolean canShowItem = eligibleForCaching && isDownloadActive(uri);
                cancelDownloadItem.setVisible(canShowItem);
            }

            if (deleteItem != null) {
                boolean canShowItem = audioCacheService.hasEntry(getCurrentUri());
                deleteItem.setVisible(canShowItem);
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

        int itemId = item.getItemId();
        switch (itemId) {

            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    // This local shadows the field. It holds the playlist's current index, which
                    // showTrack then stores in the field.
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }

            case R.id.download: {
                // With the cache service bound, the download is requested directly. Otherwise a
                // DOWNLOAD intent with autoplay false starts the cache service to do it.
                if (audioCacheService != null) {
                    audioCacheService.downloadFile(getCurrentUri(), false);
                } else {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            }

            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    // Cancelling needs the bound service. Without it the item does nothing, though
                    // it is normally hidden then, because onPrepareOptionsMenu hides cancel when
                    // the cache service is absent.
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }

            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            }

            case R.id.rewind: {
                // Seeks the service to 0 and resets the saved progress of the playlist's current
                // item, which can differ from the shown track. The on-screen bar is reset only
                // when the shown track is the one the service is playing.
                if (isAudioServiceActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(currentItem.uri, 0);
                        }
                    }

                    // getSeekBar fills the seekBar field, which the next line reads directly.
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }

            case R.id.stop: {
                if (isAudioServiceActive()) {
                    // Stop goes through startService with a STOP action rather than a method call,
                    // and only while the service holds this playlist.
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null,
                        getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            }

            case R.id.share: {
                String textToShare = "";
                String title = getTitle().toString();

                // With a playlist, the share text is the title plus the artist, album and
                // abbreviated date that are present, in parentheses, then the URI. For example,
                // title T, artist A and album B with no date give "T (A, B) uri". Without a
                // playlist, the activity title is shared instead.
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        textToShare = trackItem.title;

                        String artist = trackItem.artist;
                        String album = trackItem.album;
                        String date = trackItem.date;

                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (date != null && date.length() > 0);

                        if (hasArtist || hasAlbum || hasDate) {
                            textToShare += " (";
                            if (hasArtist) {
                                textToShare += artist;

                                if (hasAlbum) {
                                    textToShare += ", " + album;
                                }

                                if (hasDate) {
                                    // A date that DateParser cannot parse is left out; the artist
                                    // and album stay.
                                    Date dateValue = DateParser.parse(date);
                                    if (dateValue != null) {
                                        textToShare += ", " + DateUtils.formatDateTime(this,
                                            dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                textToShare += album;

                                if (hasDate) {
                                    Date dateValue = DateParser.parse(date);
                                    if (dateValue != null) {
                                        textToShare += ", " + DateUtils.formatDateTime(this,
                                            dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date dateValue = DateParser.parse(date);
                                if (dateValue != null) {
                                    textToShare += DateUtils.formatDateTime(this, dateValue.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }

                            textToShare += ")";
                        }

                        textToShare += " ";
                        textToShare += trackItem.uri;
                    }

                    title = textToShare;
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The chosen text fills the listening_to format string, and ACTION_SEND with
                // text/plain lets the user pick any app that accepts plain text.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    getString(R.string.listening_to, title));
                startActivity(shareIntent);
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Adds an item only when the menu holds no item with that id yet, so an entry already put
     * there by super.onCreateContextMenu is not duplicated. Items go into group 0 with order 0.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int id, int labelId) {
        MenuItem item = menu.findItem(id);
        if (item == null) {
            menu.add(0, id, 0, labelId);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu from cache and playback state. Nothing beyond the header is
        // added until both the cache service and a playlist are available. Ids 11 to 19 are
        // handled in onContextItemSelected.
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // Remote and not yet cached: offer download choices, cancel, stream and the playback
            // controls. Otherwise the item is local or already cached, and only play, pause and
            // stop apply.
            if (item != null && item.isRemote() && !audioCacheService.hasEntry(getCurrentUri())) {
                if (downloadEnabled && canDownload(getCurrentUri())) {
                    addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
                }

                if (isDownloadActive(getCurrentUri())) {
                    addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
                }

                String uri = getCurrentUri();
                boolean canShowStreamItem = false;
                // Stream is offered unless the cache status is streaming, downloading, downloaded,
                // playing or paused.
                if (audioCacheService != null) {
                    CacheItem.CacheState status = audioCacheService.getStatus(uri);
                    canShowStreamItem = status != CacheItem.CacheState.STREAMING &&
                        status != CacheItem.CacheState.DOWNLOADING &&
                        status != CacheItem.CacheState.DOWNLOADED &&
                        status != CacheItem.CacheState.PLAYING &&
                        status != CacheItem.CacheState.PAUSED;
                }

                if (canShowStreamItem) {
                    addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
                }

                // isCurrentTrackPlaying is true only with a non-null audioService, so the service
                // is read here only when it is set.
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                if (audioService != null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    // Reached with audioService null. isCurrentTrackPlaying is then false, so the
                    // condition short-circuits before reading the service and play is added.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                    }
                }
            }

            // Rewind appears only when the bar shows a position past 0.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
            }

            // Delete follows only the cache entry, so a downloaded episode can be removed whether
            // or not it is playing.
            if (audioCacheService.hasEntry(getCurrentUri())) {
                addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Download and play: builds a pending intent that plays this track, using a request
            // code from RequestCodes.next(), and hands it to the cache service with autoplay true.
            // Without the bound service, the same data goes into a DOWNLOAD intent.
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        int requestCode = RequestCodes.next();
                        PendingIntent intent = Podcast_1580909855_02e1a2aee4.buildPlayPendingIntent(Podcast_1580909855_02e1a2aee4_Episode.this,
                            playlist, trackIndex, audioItem.title, requestCode);

                        if (audioCacheService != null) {
                            audioCacheService.enqueueDownload(getCurrentUri(), false, true, intent);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);
                            startService(downloadIntent);
                        }

                        getActivityTitleForAnalytics();
                    }
                }

                return true;
            }

            case 12: {
                if (audioCacheService != null) {
                    audioCacheService.downloadFile(getCurrentUri(), false);
                } else {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }

                return true;
            }

            case 13: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }

                return true;
            }

            case 14: {
                // Streams whatever the preference says; item 15 uses the preferred mode instead.
                playEpisode(PlayerType.STREAM);
                getActivityTitleForAnalytics();

                return true;
            }

            case 15: {
                playEpisode(playerMode);
                getActivityTitleForAnalytics();

                return true;
            }

            case 16: {
                // Checked again here because the playback state may have changed since the menu
                // was built.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }

                return true;
            }

            case 17: {
                if (isAudioServiceActive()) {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null,
                        getApplicationContext(), AudioService.class);
                    startService(intent);
                }

                return true;
            }

            case 18: {
                // Same steps as the rewind options item: the service seeks to 0, the current
                // item's cache progress becomes 0, and the bar resets only when this track is
                // playing.
                if (isAudioServiceActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(currentItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                return true;
            }

            case 19: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }

                return true;
            }

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Looks the bar up once and caches it. onStop clears the field, and updateSeekBar replaces it
     * on every call.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the service holds the same playlist as this page, whatever track it is on.
     * isCurrentTrackPlaying adds the check that the service is on trackIndex.
     */
    private boolean isAudioServiceActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isCurrentTrack() {
        // Compares against the playlist's current index, not the service's currentTrackIndex.
        return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
    }

    private boolean isCurrentTrackPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
            audioService.currentTrackIndex == trackIndex);
    }

    /**
     * Without the cache service, no download is possible. A new download is ruled out while the
     * status is queued, downloading, downloaded or playing; any other state, such as NONE,
     * CANCELLED or ERROR, allows one.
     */
    private boolean canDownload(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheState status = audioCacheService.getStatus(uri);
        return status != CacheItem.CacheState.QUEUED &&
            status != CacheItem.CacheState.DOWNLOADING &&
            status != CacheItem.CacheState.DOWNLOADED &&
            status != CacheItem.CacheState.PLAYING;
    }

    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        return (audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING);
    }

    /**
     * Queued counts as active, so the cancel item also shows before the transfer begins.
     */
    private boolean isDownloadActive(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheItem.CacheState status = audioCacheService.getStatus(uri);
        return status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Does nothing unless the service is on this playlist and track. The cache entry is marked
     * PAUSED before the PAUSE intent is sent.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean trackMatches = (audioService.currentTrackIndex == trackIndex);

            if (playlistMatches && trackMatches) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
                }
                Intent pauseIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
                startService(pauseIntent);
            }
        }
    }

    /**
     * Bar position in milliseconds, or 0 when the bar is missing. playEpisode sends it as SEEK_TO,
     * so playback starts where the bar points.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        } else {
            return 0;
        }
    }

    /**
     * Picks how to play the shown track. Local files and resources play directly. Live streams and
     * other non-remote items do nothing. A remote item already in the cache plays from it.
     * Otherwise STREAM mode streams it and any other mode starts a cache download. Each play path
     * sends PLAY with the track index, player type 2 and the bar position, and stores that
     * position as cache progress.
     */
    private void playEpisode(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // Gives this playlist to the service before sending PLAY, so TRACK_INDEX refers to this
        // playlist's items. Caching is enabled for the playback.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setCachingEnabled(true);
        }

        AudioItem trackItem = playlist.getItem(trackIndex);
        if (trackItem == null) {
            return;
        }

        if (trackItem.isLocalFile() || trackItem.isResource()) {
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                getApplicationContext(), AudioService.class);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

            int seekTo = getSeekProgress();
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
            if (audioCacheService != null) {
                audioCacheService.setProgress(trackItem.uri, seekTo);
            }

            updateStatus(CacheItem.CacheState.PLAYING);
            playIntent(intent);
            return;
        }

        // Reached only for items that are neither local files nor resources.
        if (trackItem.isLiveStream() || !trackItem.isRemote()) {
            return;
        }

        if (audioCacheService != null) {
            boolean hasURI = audioCacheService.hasEntry(trackItem.uri);

            if (hasURI) {
                Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

                int seekTo = getSeekProgress();
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                audioCacheService.setProgress(trackItem.uri, seekTo);

                // If the service is already on this episode's URI, the status label follows
                // whether the service reports streaming; otherwise a cached item shows PLAYING.
                if (audioService != null && isDownloadedCurrent(audioService.getCurrentItem().uri)) {
                    if (audioService.isStreaming()) {
                        updateStatus(CacheItem.CacheState.STREAMING);
                    } else {
                        updateStatus(CacheItem.CacheState.PLAYING);
                    }
                } else {
                    updateStatus(CacheItem.CacheState.PLAYING);
                }

                playIntent(intent);
            } else if (playerType == PlayerType.STREAM) {
                Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

                int seekTo = getSeekProgress();
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                audioCacheService.setProgress(trackItem.uri, seekTo);

                // In stream mode the label is STREAMING, unless the service is already on this URI
                // and playing from the cache.
                if (audioService != null && isDownloadedCurrent(audioService.getCurrentItem().uri)) {
                    if (audioService.isPlayingFromCache()) {
                        updateStatus(CacheItem.CacheState.PLAYING);
                    } else {
                        updateStatus(CacheItem.CacheState.STREAMING);
                    }
                } else {
                    updateStatus(CacheItem.CacheState.STREAMING);
                }

                playIntent(intent);
            } else {
                // Downloads first in a non-stream mode. Nothing happens when the status already
                // rules out a download, for example while the episode is queued or downloading.
                boolean hasDownloadPossibility = canDownload(trackItem.uri);

                if (hasDownloadPossibility) {
                    String uri = trackItem.uri;
                    if (uri == null || uri.length() <= 0) {
                        return;
                    }

                    // The bar position is saved before the download so it can be restored when the
                    // episode is opened again.
                    if (NetworkState.isExternalStorageAvailable()) {
                        audioCacheService.setProgress(trackItem.uri, getSeekProgress());
                        boolean result = audioCacheService.downloadFile(uri, true);

                        if (!result) {
                            Toast.makeText(this, R.string.error_unable_to_start_download,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_external_storage_not_available,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // Without the cache service, a remote episode cannot be checked for a cached copy, so
            // nothing is played and the user is told.
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Returns "" when there is no playlist or getItem gives no item. The receivers reject empty
     * URIs before comparing, so a broadcast never matches in that case.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }

        return "";
    }

    /**
     * True when uri is non-empty and equals the shown track's URI; the receivers and playEpisode
     * use it to match a URI to this page.
     */
    private boolean isDownloadedCurrent(String uri) {
        if (uri == null || uri.length() <= 0) {
            return false;
        }

        String currentUri = getCurrentUri();
        return (uri.equals(currentUri));
    }

    /**
     * STOPPED and READY clear the status text. Every other state shows its own label, resolved
     * against this context.
     */
    private void updateStatus(CacheItem.CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if (status == CacheItem.CacheState.STOPPED || status == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                String text = status.getLabel(this);
                statusText.setText(text);
            }
        }
    }

    /**
     * Reports NONE while the cache service is not bound.
     */
    private CacheItem.CacheState getCacheStatus(String uri) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(uri);
        }
        return CacheItem.CacheState.NONE;
    }

    private void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * The bar is looked up once and cached. FileDownloaderReceiver shares the same field.
     */
    private void hideDownloadProgress() {
        if (downloadProgressBar == null) {
            downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when there is no playlist or no item at the index, and trackIndex then stays as
     * it was. Otherwise it stores the index, fills the title, position, date and description,
     * refreshes the cache status, download bar, seek bar and menus, and syncs the buttons and
     * status with the service.
     */
    private void showTrack(int track) {
        if (playlist == null) return;

        AudioItem item = playlist.getItem(track);
        if (item == null) return;

        trackIndex = track;

        String title = item.title;
        String description = item.description;

        String dateText = "";
        // A parsed date is shown relative to now with minute resolution and abbreviations; for
        // example, 90 minutes ago reads as one hour ago. A date that cannot be parsed is shown as
        // the raw string.
        if (item.date != null && item.date.length() > 0) {
            Date parsedDate = DateParser.parse(item.date);
            Date nowDate = new Date();

            if (parsedDate != null) {
                dateText = DateUtils.getRelativeTimeSpanString(
                    parsedDate.getTime(),
                    nowDate.getTime(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE)
                    .toString();
            } else {
                dateText = item.date;
            }
        }

        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }

        String trackPosition;
        TextView trackTrackText = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // x_of_y gets a one-based position: trackIndex 0 in a playlist of 12 items gives 1 and
            // 12.
            trackPosition = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackTrackText != null) {
                trackTrackText.setText(trackPosition);
                trackTrackText.setVisibility(View.VISIBLE);
            }
        } else if (trackTrackText != null) {
            trackTrackText.setVisibility(View.GONE);
        }

        TextView episodeDateText = (TextView) findViewById(R.id.date_text);
        if ((dateText != null) && (dateText.length() > 0)) {
            if (episodeDateText != null) {
                episodeDateText.setText(dateText);
                episodeDateText.setVisibility(View.VISIBLE);
            }
        } else if (episodeDateText != null) {
            episodeDateText.setVisibility(View.GONE);
        }

        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null) {
            if (description != null) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(getString(R.string.no_description));
            }
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistTextLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);

        String artist = "";
        if (artist.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistTextLine != null) {
                artistTextLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(artist);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistTextLine != null) {
                artistTextLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        // The cache status label comes first. The download bar stays only while this URI is
        // downloading. Saved progress is then restored, and syncPlaybackState may still change the
        // status and bar when the service is on this track.
        updateCacheStatus(item.uri);

        CacheItem.CacheState status = getCacheStatus(item.uri);
        if (status != CacheItem.CacheState.DOWNLOADING) {
            hideDownloadProgress();
        }

        restoreSeekProgress(item.uri);

        // The item duration is in seconds and the bar works in milliseconds, so 90 seconds gives a
        // max of 90000. A duration of 0 or less leaves the total time and max unchanged.
        if (item.duration > 0) {
            String duration = TimeFormatter.formatSeconds(item.duration);
            setTotalTime(duration);

            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }

        // The menus and playback state depend on trackIndex, so they are refreshed after it
        // changes.
        updateGotoItem();
        updateDownloadMenu();
        syncPlaybackState();

        getActivityTitleForAnalytics();

        new StringBuilder("Podcast (").append(AppBranding.getActivityName(this, activityId)).append(")");
    }

    /**
     * Shows go-to when the service holds this playlist and the playlist's current index differs
     * from trackIndex. The menu is invalidated only when the visibility actually changes, which
     * avoids a rebuild on every call.
     */
    private void updateGotoItem() {
        if (gotoCurrentTrackItem != null) {
            boolean shouldShow = false;
            boolean currentlyShowing = gotoCurrentTrackItem.isVisible();

            if (audioService != null && trackIndex != -1) {
                shouldShow = isAudioServiceActive() && !isCurrentTrack();
            }

            if (currentlyShowing != shouldShow) {
                gotoCurrentTrackItem.setVisible(shouldShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Uses the same visibility rules as onPrepareOptionsMenu. It sets items directly and
     * invalidates the menu once, and only if at least one item changed. Without the cache service
     * or a playlist, all three items are hidden.
     */
    private void updateDownloadMenu() {
        boolean refreshMenu = false;

        if (audioCacheService != null && playlist != null) {
            String currentUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean eligibleForCaching = (item != null && item.isRemote() && !audioCacheService.hasEntry(currentUri));

            if (downloadItem != null) {
                boolean currentVisibility = downloadItem.isVisible();
                boolean visibility = eligibleForCaching && canDownload(currentUri);
                if (currentVisibility != visibility) {
                    downloadItem.setVisible(visibility);
                    refreshMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean currentVisibility = cancelDownloadItem.isVisible();
                boolean cancelVisible = eligibleForCaching && isDownloadActive(currentUri);
                if (currentVisibility != cancelVisible) {
                    cancelDownloadItem.setVisible(cancelVisible);
                    refreshMenu = true;
                }
            }
            if (deleteItem != null) {
                boolean currentVisibility = deleteItem.isVisible();
                boolean canDelete = audioCacheService.hasEntry(getCurrentUri());
                if (currentVisibility != canDelete) {
                    deleteItem.setVisible(canDelete);
                    refreshMenu = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                refreshMenu = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                refreshMenu = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                refreshMenu = true;
                deleteItem.setVisible(false);
            }
        }

        if (refreshMenu) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Returns the cache status unless it is NONE or the service is unbound, and then the given
     * default. For example, NONE with default PLAYING yields PLAYING, while DOWNLOADED is returned
     * as is.
     */
    private CacheItem.CacheState getStatusOrDefault(String uri, CacheItem.CacheState defaultValue) {

        CacheItem.CacheState state = CacheItem.CacheState.NONE;
        if (audioCacheService != null) {
            state = audioCacheService.getStatus(uri);
        }

        if (state != CacheItem.CacheState.NONE) {
            return state;
        }
        return defaultValue;
    }

    /**
     * Copies the service state onto this page. The pause button shows only when this track is the
     * one playing. The state is read only when the service is on this track; otherwise pbs is null
     * and only the buttons change.
     */
    private void syncPlaybackState() {
        if (audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrackPlaying());

            AudioService.PlaybackState pbs = isCurrentTrackPlaying() ? audioService.getState() : null;

            if (pbs == AudioService.PlaybackState.Playing) {
                updateSeekBar();

                stopTimeBlink();
                // The cache status is shown if the cache knows this URI, for example DOWNLOADED;
                // otherwise PLAYING.
                updateStatus(getStatusOrDefault(getCurrentUri(), CacheItem.CacheState.PLAYING));
            } else if (pbs == AudioService.PlaybackState.Paused) {
                startTimeBlink();
                updateStatus(CacheItem.CacheState.PAUSED);
            } else if (pbs == AudioService.PlaybackState.Stopped) {
                resetSeekBar();

                stopTimeBlink();
                updateStatus(getStatusOrDefault(getCurrentUri(), CacheItem.CacheState.STOPPED));
            } else if (pbs == AudioService.PlaybackState.Preparing) {
                stopTimeBlink();

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote()) {
                        boolean isCached = false;

                        if (audioCacheService != null) {
                            isCached = audioCacheService.hasEntry(item.uri);
                        }

                        if (!isCached) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    private void updateCacheStatus(String uri) {
        if (audioCacheService != null) {
            CacheItem.CacheState status = audioCacheService.getStatus(uri);
            updateStatus(status);
        }
    }

    /**
     * Only a positive saved position is applied. A position of 0 leaves the bar and time text as
     * they are.
     */
    private void restoreSeekProgress(String uri) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getProgress(uri);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                String positionStr = TimeFormatter.formatMillis(progress);
                setCurrentTime(positionStr);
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
        // The time text is reset even when no bar exists.
        setCurrentTime("0:00");
    }

    /**
     * Looks up the bar again on each call. When the service has prepared this track, the bar shows
     * its live position and duration, and progressUpdater is scheduled a second later while it
     * plays. Otherwise the bar shows the progress saved in the cache for the shown track.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean playlistMatches = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean trackMatches = playlistMatches && audioService.currentTrackIndex == trackIndex;

            if (audioService.isPrepared() && trackMatches) {
                seekBar.setMax(audioService.getDuration());

                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    String positionStr = TimeFormatter.formatMillis(position);
                    setCurrentTime(positionStr);
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int duration = audioService.getDuration();
                if (duration > 0) {
                    String durationStr = TimeFormatter.formatMillis(duration);
                    setTotalTime(durationStr);
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }

                if (audioCacheService != null && item != null) {
                    int progress = audioCacheService.getProgress(item.uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        String positionStr = TimeFormatter.formatMillis(progress);
                        setCurrentTime(positionStr);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // The listener is replaced on each call. It acts only on user drags while a service is
            // bound.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                    if (fromUser && (audioService != null)) {
                        boolean playlistMatches = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                        boolean trackMatches = playlistMatches && audioService.currentTrackIndex == trackIndex;

                        // The service seeks only if it is on this track. The time text and saved
                        // cache progress are updated either way, so a drag on a track that is not
                        // playing sets where playEpisode will start it.
                        if (trackMatches) {
                            audioService.seekTo(position);
                        }

                        String positionStr = TimeFormatter.formatMillis(position);
                        setCurrentTime(positionStr);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(getCurrentUri(), position);
                        }
                    }
                }
            });

            updatePlayPauseButtons(audioService.isPlaying() && trackMatches);
        }
    }

    /**
     * While playing, runs once a second, copies the service position to the bar for this track and
     * reposts itself. When playback is paused it updates once and stops; it also stops when onStop
     * has cleared seekBar.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar == null) return;

            if (audioService != null && (audioService.isPlaying() || audioService.isPaused())) {

                boolean updateTime = false;

                if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.currentTrackIndex == trackIndex) {
                    updateTime = true;
                }

                if (updateTime) {
                    int pos = audioService.getPosition();
                    if (pos > 0) {
                        seekBar.setProgress(pos);

                        String positionStr = TimeFormatter.formatMillis(pos);
                        setCurrentTime(positionStr);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Swaps visibility so one of play and pause is shown, and points the buttons-area click at the
     * matching action. For example, playing true hides play, shows pause and makes a tap on the
     * area pause.
     */
    private void updatePlayPauseButtons(boolean playing) {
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
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void setTotalTime(String timeStr) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(timeStr);
        }
    }

    private void setCurrentTime(String timeStr) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeStr);
        }
    }

    /**
     * Starting the service with the PLAY intent keeps it running apart from any binding. If no
     * connection exists yet, this binds with the same intent and onServiceConnected refreshes the
     * bar; otherwise the bar is refreshed right away.
     */
    private void playIntent(Intent intent) {
        startService(intent);

        if (!audioServiceConnected) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Also forces the text visible, because the blink may have stopped on its hidden phase.
     * Nothing happens before currentTimeText has been looked up.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null && currentTimeText != null) {
            timeBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles playback broadcasts. STATE_CHANGED updates this page only for player type 2, when
     * the playlist's current index is the shown track and the broadcast item is the same as that
     * current item. Any other state change resets the bar and buttons and stops the blink.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");

                if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex) {
                    AudioItem currentItem = playlist.getCurrentItem();

                    if (item.isSameAs(currentItem)) {
                        // valueOf needs the STATE extra to be the exact name of a PlaybackState
                        // constant.
                        boolean playing = AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing;
                        updatePlayPauseButtons(playing);

                        AudioService.PlaybackState pbs = AudioService.PlaybackState.valueOf(state);
                        if (pbs == AudioService.PlaybackState.Playing) {
                            updateSeekBar();

                            stopTimeBlink();
                            updateStatus(getStatusOrDefault(getCurrentUri(), CacheItem.CacheState.PLAYING));
                        } else if (pbs == AudioService.PlaybackState.Paused) {
                            startTimeBlink();
                            updateStatus(CacheItem.CacheState.PAUSED);
                        } else if (pbs == AudioService.PlaybackState.Stopped) {
                            resetSeekBar();

                            stopTimeBlink();
                            updateStatus(getStatusOrDefault(getCurrentUri(), CacheItem.CacheState.STOPPED));
                        } else if (pbs == AudioService.PlaybackState.Preparing) {
                            stopTimeBlink();

                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(trackIndex);
                                if (audioItem != null && audioItem.isRemote()) {
                                    boolean isCached = false;

                                    if (audioCacheService != null) {
                                        isCached = audioCacheService.hasEntry(audioItem.uri);
                                    }

                                    if (!isCached) {
                                        setStatusText(getString(R.string.buffering));
                                    }
                                }
                            }
                        }

                        // The go-to item is re-evaluated when playback starts, because the
                        // playlist's current index may have moved.
                        if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                            updateGotoItem();
                        }
                    } else {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                    }
                } else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopTimeBlink();
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");

                // A position for the shown track's URI moves the bar and is stored as cache
                // progress, so restoreSeekProgress can show it again later.
                if (isDownloadedCurrent(uri)) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        String positionStr = TimeFormatter.formatMillis(seekPosition);
                        setCurrentTime(positionStr);
                    }

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(uri, seekPosition);
                    }
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }

            if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);

                // Follows the service to a new track only when the service holds this playlist. A
                // -1 index, or one with no item, is ignored by showTrack.
                if (newTrackIndex != trackIndex && isAudioServiceActive()) {
                    showTrack(newTrackIndex);
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                    // Shows the error label only while a service is bound.
                    updateStatus(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");

                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    long currentBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);

                    // With a known total, shows the current and total sizes and a bar; both byte
                    // counts go through TimeFormatter.toProgress, and the bar hides once the
                    // converted current reaches the converted total. A total of 0 shows only the
                    // bytes downloaded so far.
                    if (totalBytes > 0) {
                        String totalSize = TimeFormatter.formatProgress(context, currentBytes, totalBytes,
                            context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusText(totalSize);

                        int progressSize = TimeFormatter.toProgress(currentBytes);
                        int byteSize = TimeFormatter.toProgress(totalBytes);

                        ProgressBar progressBar = downloadProgressBar;

                        if (progressBar == null) {
                            progressBar = (ProgressBar) findViewById(R.id.download_progress);
                            downloadProgressBar = progressBar;
                        }

                        if (progressBar != null) {
                            progressBar.setMax(byteSize);
                            progressBar.setProgress(progressSize);

                            progressBar.setVisibility(progressSize < byteSize ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        String downloadedSize = TimeFormatter.formatProgress(context, currentBytes,
                            context.getString(R.string.downloading_x_bytesize));
                        setStatusText(downloadedSize);
                    }

                    updateDownloadMenu();
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String cancelUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                // A cancel for the shown episode shows CANCELLED, hides the bar and brings the
                // download item back through updateDownloadMenu.
                if (cancelUri != null && cancelUri.length() > 0 && cancelUri.equals(getCurrentUri())) {
                    updateStatus(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateDownloadMenu();
                }
                return;
            }

            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                String errorUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (errorUri != null && errorUri.length() > 0 && errorUri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    // A non-empty message from the downloader is shown inside error_message;
                    // otherwise the generic ERROR label is used.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatus(CacheItem.CacheState.ERROR);
                    }

                    hideDownloadProgress();
                    updateDownloadMenu();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                // Reacts only to the shared cache file and this podcast's own file, the two files
                // this activity loads.
                if (fileName != null &&
                    (fileName.equals("audio_cache.dat") ||
                        fileName.equals("Podcast_1580909855_02e1a2aee4_cache.dat"))) {

                    updateDownloadMenu();
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                // A download starting for the shown episode swaps the download item for cancel.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateDownloadMenu();
                }
                return;
            }

            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    hideDownloadProgress();
                    updateDownloadMenu();

                    updateStatus(CacheItem.CacheState.DOWNLOADED);

                    // Records DOWNLOADED in the cache. If this track is playing, the service's
                    // position is stored along with it, unless getPosition returns -1.
                    // isCurrentTrackPlaying being true guarantees audioService is set here.
                    if (audioCacheService != null && playlist != null) {

                        if (isCurrentTrackPlaying()) {
                            int pos = audioService.getPosition();
                            if (pos != -1) {
                                audioCacheService.setProgressAndStatus(fromUri, pos, CacheItem.CacheState.DOWNLOADED);
                            } else {
                                audioCacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                            }
                        } else {
                            audioCacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                        }
                    }
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                String deletedUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                // Shows a deleted message at once and, after 4500 ms, replaces it with the
                // playback state or the cache status and refreshes the menus.
                if (deletedUri != null && deletedUri.length() > 0 && deletedUri.equals(getCurrentUri())) {
                    setStatusText(context.getString(R.string.status_deleted));

                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The status is chosen by priority: playing, then paused, then
                                // whatever the cache reports for the shown URI.
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        updateStatus(CacheItem.CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        updateStatus(CacheItem.CacheState.PAUSED);
                                    } else if (audioCacheService != null) {
                                        updateStatus(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                } else if (audioCacheService != null) {
                                    updateStatus(audioCacheService.getStatus(getCurrentUri()));
                                }

                                updateDownloadMenu();
                            }
                        }, 4500);
                    }

                    Toast.makeText(Podcast_1580909855_02e1a2aee4_Episode.this,
                        context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                String cancelledUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (cancelledUri != null && cancelledUri.length() > 0 && cancelledUri.equals(getCurrentUri())) {
                    // Same handling as the downloader's cancel broadcast, except the progress bar
                    // is left alone.
                    updateStatus(CacheItem.CacheState.CANCELLED);
                    updateDownloadMenu();
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                String errorUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (errorUri != null && errorUri.length() > 0 && errorUri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    // A non-empty error message from the cache service is shown inside
                    // error_message; otherwise the generic ERROR label is used.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatus(CacheItem.CacheState.ERROR);
                    }

                    updateDownloadMenu();
                }

                return;
            }

            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String fileUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentUri())) {
                    String statusStr = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                    if (statusStr != null) {
                        // The STATUS extra must name a CacheState constant for valueOf to succeed.
                        // The label and download menus then follow it.
                        CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusStr);
                        updateStatus(status);
                        updateDownloadMenu();
                    }
                }
            }
        }
    }
}
