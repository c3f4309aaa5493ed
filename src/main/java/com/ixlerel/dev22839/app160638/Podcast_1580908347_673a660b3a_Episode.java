/*
 * Shows one podcast episode from a playlist, with play and pause controls, a seek bar with elapsed
 * and total time, a status line and options and context menus for streaming, downloading,
 * cancelling and deleting the episode's cached file. In onStart the activity binds to an audio
 * playback service and an audio cache service and registers three local broadcast receivers;
 * onStop saves the cache, unbinds both services and unregisters the receivers. showTrack is the
 * central routine: it fills the views for the item at an index and then refreshes cache status,
 * seek progress, menu visibility and play/pause state. Most decisions compare the activity's
 * playlist with the service's playlist through isSamePlaylist, and the service's currentTrackIndex
 * with this activity's currentTrackIndex, to tell whether the service is working on the episode
 * shown here. The seek position of each episode is stored in the cache service keyed by the
 * episode URI, so it can be restored when the episode is shown again.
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
 * Detail activity for a single episode; its shared state is the playlist, the index of the
 * displayed episode and two optional service references that are null until their connections
 * complete and again after onStop.
 */
public class Podcast_1580908347_673a660b3a_Episode extends AndromoActivity
{
    /**
     * Ids of the items added to the long-press context menu in onCreateContextMenu and dispatched
     * in onContextItemSelected; each must stay unique so the switch there can tell them apart.
     */
    private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEM_DOWNLOAD = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_STREAM = 14;
    private static final int MENU_ITEM_PLAY = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_REWIND = 18;
    private static final int MENU_ITEM_DELETE = 19;

    /**
     * Gates the download, cancel and delete options items in onPrepareOptionsMenu and the download
     * context items; it starts true and is not reassigned in this class.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Shared static helper consulted only by isParentReachable.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    /**
     * Set as soon as bindService is issued for the audio service, before onServiceConnected
     * arrives, so onStart does not bind a second time while a connection is pending; onStop also
     * uses it to unbind a connection that never completed.
     */
    private boolean audioBindRequested;
    /**
     * Obtained from the binder in onServiceConnected; null before that, after
     * onServiceDisconnected and after onStop, so uses are guarded by a null check or by
     * isPlayingThisTrack.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;

    private FileDownloaderReceiver fileDownloaderReceiver;

    /**
     * Set to true in the cache connection callback even when the binder yields no service, which
     * sends onStart down its already-connected branch on the next start.
     */
    private boolean cacheServiceConnected;
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Toggled by the blinker runnable on each run; it decides whether that run shows or hides the
     * current-time text.
     */
    private boolean blinkVisible;

    /**
     * Stored only when onToolbarSwatchReady reports a colour other than white; it becomes the
     * background of the controls and the header.
     */
    private int toolbarColor;
    /**
     * Colour used for the buttons and texts until applyAccentColor resolves one from the theme or
     * from the toolbar swatch.
     */
    private int accentColor = 0xDFFFFFFF;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The playlist being browsed; it comes from the playlist manager or is adopted from the audio
     * service, and it is compared with the service's playlist through isSamePlaylist rather than
     * by reference.
     */
    private Playlist playlist;
    /**
     * Options menu items captured in onCreateOptionsMenu; they stay null until the menu has been
     * created, so every updater checks them for null first.
     */
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Views looked up lazily and cached; statusText and seekBar are cleared in onStop so they are
     * found again after a restart.
     */
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * True only after onServiceConnected received a non-null audio service; startAndBind uses it
     * to choose between binding and a direct refreshProgress.
     */
    private boolean audioServiceConnected;

    @Override
    protected boolean isParentReachable() {
        // Delegates the reachability check for the parent screen to the shared helper under the
        // "material" key.
        return Podcast_1580908347_673a660b3a_Episode.parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * -1 means not resolved yet; onCreate looks it up once through AppBranding and showTrack uses
     * it to build an activity name.
     */
    int activityId = -1;

    /**
     * Index of the displayed episode in playlist, -1 when none; saved under "Track" and compared
     * against the service's currentTrackIndex to tell whether the service is on this episode.
     */
    private int currentTrackIndex = -1;
    private boolean showShareOption = true;
    /**
     * Defaults to STREAM until onStart reads the preference; the play button and the Play context
     * item pass it to startPlayback, while the Stream item always passes STREAM.
     */
    private PlayerType playMode = PlayerType.STREAM;

    /**
     * Created with the activity, so its delayed runnables run on the thread that created it; used
     * to restore the status text some time after a file was deleted.
     */
    private final Handler handler = new Handler();

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Podcast_1580908347_673a660b3a_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    private PlayClickListener playClickListener = new PlayClickListener();

    /**
     * Attached to the play button and, while Play is shown, to the whole buttons area; it starts
     * playback in the configured play mode.
     */
    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v) {
            Podcast_1580908347_673a660b3a_Episode.this.startPlayback(Podcast_1580908347_673a660b3a_Episode.this.playMode);
            Podcast_1580908347_673a660b3a_Episode.this.getActivityTitleForAnalytics();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Attached to the pause button and, while Pause is shown, to the buttons area; pausePlayback
     * itself does nothing unless the service is on this episode.
     */
    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v) {
            Podcast_1580908347_673a660b3a_Episode.this.pausePlayback();
        }
    }

    /**
     * Reconciles the activity's playlist with the one already held by the audio service when the
     * binding completes, then refreshes the progress and the menu.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder and the service is read from its serviceRef;
            // when get() yields null the connection is not marked as established.
            Podcast_1580908347_673a660b3a_Episode.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            if (Podcast_1580908347_673a660b3a_Episode.this.audioService == null)
                return;
            Podcast_1580908347_673a660b3a_Episode.this.audioServiceConnected = true;
            // Runs before the playlist reconciliation below, so it uses the playlist the activity
            // held when the binding completed.
            Podcast_1580908347_673a660b3a_Episode.this.refreshProgress();
            if (playlist != null) {
                final Playlist audioPlaylist = audioService.getPlaylist();
                // The service has nothing queued, so it takes this playlist and its playerType is
                // set to 2.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    Podcast_1580908347_673a660b3a_Episode.this.audioService.playerType = 2;
                }
                else if (playlist.isSamePlaylist(audioPlaylist)) {
                    // Take over the service's playlist.
                    playlist = audioPlaylist;
                }
                else {
                     // The service holds a different playlist: it is left alone while Preparing,
                     // Playing or Paused, and replaced with this playlist in any other state.
                     if (audioPlaylist.playbackState == AudioService.PlaybackState.Preparing
                            || audioPlaylist.playbackState == AudioService.PlaybackState.Playing
                            || audioPlaylist.playbackState == AudioService.PlaybackState.Paused) {
                        // Keep the service's active playlist.
                    }
                    else {
                        // keep the current playlist
                        audioService.setPlaylist(playlist);
                        Podcast_1580908347_673a660b3a_Episode.this.audioService.playerType = 2;
                    }
                }
                // Visibility of the go-to-current-track item depends on which playlist the service
                // now holds, so the menu is rebuilt.
                Podcast_1580908347_673a660b3a_Episode.this.supportInvalidateOptionsMenu();
                // When the service is paused on this very episode the blinking time text is
                // stopped so the paused position stays readable.
                if (audioService != null
                        && ((playlist.getCurrentIndex() == currentTrackIndex)
                        && (audioService.state == AudioService.PlaybackState.Paused))) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
                        stopBlinking();
                }
            }
            else {
                // check if any playlists is running
                final Playlist audioPlaylist = audioService.getPlaylist();
                // Without its own playlist the activity adopts a non-empty service playlist of
                // player type 2 whose recorded activity class equals this class name or whose
                // class name fragment occurs in it, and shows the service's current index.
                if (audioPlaylist != null
                        && (audioPlaylist.size() > 0)
                        && (audioService.getPlayerType() == 2)) {
                    final String activityClassName = getClass().getName();
                    if (activityClassName.equals(audioPlaylist.activityClassName)
                            || activityClassName.contains(audioPlaylist.classNameFragment)) {
                        playlist = audioPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // audioBindRequested stays true here, so onStart does not bind again until onStop has
            // reset it.
            Podcast_1580908347_673a660b3a_Episode.this.audioServiceConnected = false;
            Podcast_1580908347_673a660b3a_Episode.this.audioService = null;
        }
    };

    /**
     * When the cache service connects it selects the cache files and restores status, seek
     * progress and download menu items for the displayed episode.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Podcast_1580908347_673a660b3a_Episode.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            // The flag is set before the null check, so a binder that yields no service still
            // counts as connected.
            Podcast_1580908347_673a660b3a_Episode.this.cacheServiceConnected = true;
            if (cacheService != null) {
                // Switch the current cache file.
                cacheService.switchToFile("audio_cache.dat");
                cacheService.loadAndMerge("Podcast_1580908347_673a660b3a_cache.dat");
                // Status and seek progress are only restored when an episode is displayed and its
                // index maps to an item.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(currentTrackIndex);
                    if (audioItem != null) {
                        updateCacheStatus(audioItem.uri);
                        if (audioService != null) {
                            // foreignTrackIsPlaying is true when the service holds another
                            // playlist or sits on another index; for example the service on index
                            // 3 while index 5 is shown gives true, so the cached position of index
                            // 5 is restored.
                            boolean servicePlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean foreignTrackIsPlaying =
                                    (!servicePlaylistActive || (audioService.currentTrackIndex != currentTrackIndex));
                            if (!foreignTrackIsPlaying) {
                                // Don't restore seek bar progress of the active track.
                                // It will be taken over from the audio service in refreshProgress().
                            }
                            else {
                                // Restore seek bar progress of the current item.
                                restoreDownloadProgress(audioItem.uri);
                            }
                        }
                        else {
                            restoreDownloadProgress(audioItem.uri);
                        }
                    }
                    // Runs even when the index has no item, so the download items are hidden or
                    // shown to match the new cache state.
                    updateDownloadMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Podcast_1580908347_673a660b3a_Episode.this.cacheServiceConnected = false;
            Podcast_1580908347_673a660b3a_Episode.this.cacheService = null;
        }
    };

    /**
     * Runnable handed to BlinkTimer; each run applies the current blinkVisible value to the time
     * text and then inverts it, so successive runs alternate between visible and invisible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeText != null) {
                if (blinkVisible)
                    currentTimeText.setVisibility(View.VISIBLE);
                else
                    currentTimeText.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Inflates the controls, wires buttons and context menus, restores or reads the track index,
     * loads the banner and applies the accent colour.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1580908347_673a660b3a_activity_title);
        // The play, pause and buttons views live in the stubbed controls layout, so the stub has
        // to be inflated before they are looked up below.
        ViewStub stub= (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With View.NO_ID the inflated controls keep the id from episode_controls instead
            // of receiving a new one.
            stub.setInflatedId(View.NO_ID);
            // inflate ViewStub before get view!
            View inflated = stub.inflate();
            // If inflation produced no view the stub is hidden so it takes no space.
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        // Each control is registered for a context menu, so a long press on it opens
        // onCreateContextMenu.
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
        if (buttonsView != null)
            registerForContextMenu(buttonsView);

        // Resolved only once, while the id still holds -1.
        if (activityId == -1)
            activityId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580908347_673a660b3a");

        // Bundle.getInt returns 0 when "Track" is missing; showTrack is only called here when a
        // playlist is already set and the index is not -1.
        if (savedInstanceState != null) {
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                // Switch to the current track in the UI.
                showTrack(currentTrackIndex);
            }
        }
        // Fallback to the intent's TRACK_INDEX when no track was restored; the playlist is taken
        // again from the playlist manager before showing it.
        if (playlist != null && currentTrackIndex == -1) {
            final Intent intent = getIntent();
            if (intent != null) {
                int i = intent.getIntExtra("TRACK_INDEX", -1);
                playlist =  Podcast_1580908347_673a660b3a_PlaylistManager.getCurrentPlaylist();
                showTrack(i);
            }
        }

        // A banner is loaded into the content ad layout; onDelayedAdLoad repeats the same call.
        final LinearLayout layout = (LinearLayout) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, layout);

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // White is passed so applyAccentColor detects the accent from the theme.
        applyAccentColor(Color.WHITE);
    }

    /**
     * Treats white as a request to read the accent from the toolbar theme; if the theme attribute
     * cannot be resolved (0) the previous accentColor is kept. The colour then tints the play and
     * pause icons with SRC_IN, which keeps each icon's shape and replaces its colour, and
     * recolours the time, status, track and date texts.
     */
    private void applyAccentColor(int color) {
        if (color == Color.WHITE) {
            // White is reserved for accent color auto-detection.
            int themeId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                int toolbarTextColor = ThemeUtils.getThemeColor(this, themeId);
                accentColor = ThemeUtils.resolveColor(toolbarTextColor);
            }
        }
        else {
            accentColor = color;
        }
        final ImageView playButton = (ImageView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.play);
        if (playButton != null)
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        final ImageView pauseButton = (ImageView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        final TextView currentTimeTextView = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.time_current);
        if (currentTimeTextView != null)
            currentTimeTextView.setTextColor(accentColor);
        final TextView statusTextView = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.status_text);
        if (statusTextView != null)
            statusTextView.setTextColor(accentColor);
        final TextView totalTimeTextView = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.time_total);
        if (totalTimeTextView != null)
            totalTimeTextView.setTextColor(accentColor);
        final TextView trackTextView = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.track_text);
        if (trackTextView != null)
            trackTextView.setTextColor(accentColor);
        final TextView dateTextView = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.date_text);
        if (dateTextView != null)
            dateTextView.setTextColor(accentColor);
    }

    /**
     * A white toolbar colour is ignored, so the controls and header keep their layout backgrounds
     * in that case; the accent colour is always passed on, and white there again triggers theme
     * detection.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int accentColor) {
        // Take over the toolbar color and apply it to the control surfaces.
        if (toolbarColor != Color.WHITE) {
            this.toolbarColor = toolbarColor;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(this.toolbarColor);
            final LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null)
                header.setBackgroundColor(this.toolbarColor);
        }
        applyAccentColor(accentColor);
    }

    /**
     * Order matters: the playlist and track are set up first, then the play mode, the service
     * bindings, the receivers and finally a progress refresh.
     */
    public void onStart()
    {
        super.onStart();
        // A restored currentTrackIndex wins over the intent; an intent index of -1 leaves the view
        // without a track.
        if (playlist == null)
            playlist =  Podcast_1580908347_673a660b3a_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            if (currentTrackIndex != -1)
                showTrack(currentTrackIndex);
            else
            {
                final Intent intent = getIntent();
                if (intent != null) {
                    final int i = intent.getIntExtra("TRACK_INDEX", -1);
                    if (i != -1)
                        showTrack(i);
                }
            }
        }

        // Read the play mode from settings.
        playMode = PodcastPreferences.getPlayerType(this);

        // Prepare audio service and connection.
        if (!audioServiceConnected && !audioBindRequested) {
            // The request flag blocks a second bindService while the first connection is still
            // pending. onStop clears it.
            audioBindRequested = true;
            // The bind intent carries the START action and player type 2; BIND_AUTO_CREATE creates
            // the service if it is not running yet.
            final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Prepare cache service and connection.
        if (!cacheServiceConnected && !cacheBindRequested) {
            // The cache service is both started and bound, so it keeps running as a started
            // service after onStop unbinds it; BIND_IMPORTANT raises its priority while bound.
            cacheBindRequested = true;
            final Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceConnected
                && cacheService != null) {
            // Switch the current cache file.
            cacheService.switchToFile("audio_cache.dat");
            // Already bound from an earlier start: the cache files are selected again because no
            // new connection callback will arrive.
            cacheService.loadAndMerge("Podcast_1580908347_673a660b3a_cache.dat");
        }

        // Create and add the receivers.
        if (audioReceiver == null) {
            // The audio receiver listens for state, now-playing text, position, track and error
            // broadcasts; receivers are created only while their field is null and onStop nulls
            // them, so each start registers them once.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
        }
        if (fileDownloaderReceiver == null) {
            // The file downloader receiver handles progress, completion, cancellation and error
            // broadcasts for the displayed URI.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
        }
        if (cacheReceiver == null) {
            // The cache receiver follows load, download, status, delete, cancel and error
            // broadcasts of the cache service.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }

        // At this point the audio service is usually not connected yet, so this call only acts on
        // a later start; onServiceConnected calls it again once the binding is up.
        refreshProgress();
    }

    public void onResume()
    {
        super.onResume();
    }

    /**
     * The new intent replaces the stored one so later getIntent calls see its TRACK_INDEX; the
     * playlist is only replaced when the manager has one, and -1 keeps the current episode.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist newPlaylist = Podcast_1580908347_673a660b3a_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
                playlist = newPlaylist;
            final int i = intent.getIntExtra("TRACK_INDEX", -1);
            if (i != -1)
                showTrack(i);
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    /**
     * Saves the cache first, while cacheService still holds the reference that is cleared further
     * down.
     */
    public void onStop()
    {
        super.onStop();

        AudioCacheService.requestSave(this, cacheService);

        // Pending and completed connections are unbound and reset here.
        if (audioServiceConnected || audioBindRequested) {
            // Unbinding also covers a bind that was requested but never connected, which is why
            // both flags are checked.
            unbindService(audioServiceConnection);
            audioServiceConnected = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (cacheServiceConnected || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheServiceConnected = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        // Unregistering and nulling the receivers lets the next onStart register fresh ones.
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Cleared so they are looked up again; with seekBar null a pending progressUpdater run
        // does nothing and does not reschedule itself.
        statusText = null;
        seekBar = null;
    }

    /**
     * The blinker is stopped only on destroy, so blinking survives a stop and restart.
     */
    public void onDestroy()
    {
        super.onDestroy();
        blinker.stop();
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout layout = (LinearLayout) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, layout);
    }

    /**
     * Only the track index is saved; the playlist is taken from the playlist manager again after
     * recreation.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", currentTrackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Captures the menu items that updateDownloadMenuItems and updateGotoMenuItem toggle later;
     * the share item is forced into the action bar with its icon, or removed when sharing is off.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        this.goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        if (showShareOption) {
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

    /**
     * Recomputes visibility each time the menu is prepared. The go-to item shows only when the
     * service holds this playlist and the playlist's current index is neither -1 nor the displayed
     * one; for example current index 2 while 4 is shown makes it visible.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (goToCurrentTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                final boolean servicePlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentTrackIndex = playlist.getCurrentIndex();
                goToCurrentTrackItem.setVisible(
                        (servicePlaylistActive && (currentTrackIndex != -1))
                                && (currentTrackIndex != this.currentTrackIndex));

            }
            else {
                goToCurrentTrackItem.setVisible(false);
            }

        }
        // Download is shown for a remote episode with no cache entry whose cache status still
        // allows a download, cancel for such an episode that is queued or downloading, and delete
        // whenever the cache has an entry for the current URI.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            final String referenceItem = getCurrentUri();
            final AudioItem audioItem = playlist.getItem(currentTrackIndex);
            final boolean canDownloadCurrent = (audioItem != null) && audioItem.isRemote()
                    && !cacheService.hasEntry(referenceItem);
            if (downloadItem != null)
                downloadItem.setVisible(canDownloadCurrent && canDownload(referenceItem));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(canDownloadCurrent && isQueuedOrDownloading(referenceItem));
            if (deleteItem != null)
                deleteItem.setVisible(
                        cacheService.hasEntry(getCurrentUri()));

        }
        else {
            if (downloadItem != null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem != null)
                deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each handled item returns true; any other id goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Cancelling needs the bound cache service; without it the item does nothing.
            case R.id.cancel_download: {
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentUri());
                return true;
            }
            // Deletion goes through the bound cache service, or through a DELETE intent carrying
            // the URI when it is not bound.
            case R.id.delete: {
                if (cacheService != null)
                    // Cache is available, use the cache service directly.
                    cacheService.deleteCachedFile(getCurrentUri());
                else {
                    // The cache service is not bound, use an intent instead.
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            }
            // Plain download without autoplay, directly or through a DOWNLOAD intent with AUTOPLAY
            // false.
            case R.id.download: {
                if (cacheService != null)
                    // Cache is available, use the cache service directly.
                    cacheService.downloadFile(getCurrentUri(), false);
                else {
                    // The cache service is not bound, use an intent instead.
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            }
            // Jumps to the playlist's current index, or shows a toast when there is no current
            // track or no playlist.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    final int currentTrackIndex =  playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        showTrack(currentTrackIndex);
                    } else {
                        final String text = this.getString(R.string.no_current_track);
                        Toast.makeText(Podcast_1580908347_673a660b3a_Episode.this, text, Toast.LENGTH_LONG).show();
                    }
                } else {
                    final String text = this.getString(R.string.error_no_playlist);
                    Toast.makeText(Podcast_1580908347_673a660b3a_Episode.this, text, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.preferences: {
                startActivity(new Intent(Podcast_1580908347_673a660b3a_Episode.this, PodcastPreferences.class));
                return true;
            }
            // Only when the service holds this playlist: the service seeks to 0 and the playlist's
            // current item gets a stored progress of 0; the seek bar and time text reset only when
            // the service is on the displayed episode.
            case R.id.rewind: {
                // Seek to the start of the current track.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        final AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null)
                            cacheService.setProgress(currentItem.uri, 0);
                    }
                    if ((getSeekBar() != null) && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            // Shares text such as "Title (Artist, Album, date) uri"; with only a date it becomes
            // "Title (date) uri". A date that DateParser cannot parse is left out, so a title
            // whose only extra is an unparsable date still gets empty parentheses.
            case R.id.share: {
                String shareText = getTitle().toString();
                if (playlist != null) {
                    String itemText = "";
                    AudioItem audioItem = playlist.getItem(currentTrackIndex);
                    if (audioItem != null) {
                        String title = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;

                        boolean hasArtist = ((artist != null) && (artist.length() > 0));
                        boolean hasAlbum = ((album != null) && (album.length() > 0));
                        boolean hasDate = ((date != null) && (date.length() > 0));

                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum)
                                    title += ", " + album;
                                if (hasDate) {
                                    Date itemDate = DateParser.parse(date);
                                    if (itemDate != null)
                                        title += ", " + DateUtils.formatDateTime(this,
                                                itemDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date itemDate = DateParser.parse(date);
                                    if (itemDate != null)
                                        title += ", " + DateUtils.formatDateTime(this,
                                                itemDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            else if (hasDate) {
                                Date itemDate = DateParser.parse(date);
                                if (itemDate != null)
                                    title += DateUtils.formatDateTime(this,
                                            itemDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                            title += ")";
                        }
                        // The episode URI follows the decorated title after one space.
                        itemText = title + " " + audioItem.uri;
                    }
                    // With a playlist set, the activity title is replaced by the item text, which
                    // stays empty when the index has no item.
                    shareText = itemText;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The text is wrapped in the listening_to format string before being handed to
                // ACTION_SEND as plain text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                startActivity(sendIntent);
                return true;
            }
            // Stop is sent to the audio service only when it holds this playlist.
            case R.id.stop: {
                if (isPlaylistActive()) {
                    startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Adds the item only when the menu does not already contain that id, so repeated calls never
     * duplicate an entry.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int itemTextResourceId) {
        if (menu.findItem(itemId) == null)
            menu.add(Menu.NONE, itemId, Menu.NONE, itemTextResourceId);
    }

    /**
     * Beyond the header nothing is added unless both the cache service and the playlist are
     * available.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null && playlist != null) {
            AudioItem audioItem = playlist.getItem(currentTrackIndex);

            // Same condition as in the options menu: a remote episode without a cache entry.
            boolean canDownloadCurrent = (audioItem != null) && audioItem.isRemote()
                    && !cacheService.hasEntry(getCurrentUri());

            if (canDownloadCurrent) {
                // Download options need downloads enabled and a cache status that allows
                // downloading; cancel appears while the episode is queued or downloading.
                if (downloadsEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri()))
                    addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

                // Offer streaming only while the file is neither downloading nor playing.
                boolean canStream = false;
                // Streaming is offered only in states not listed here, for example NONE or
                // CANCELLED.
                if (cacheService != null) {
                    CacheItem.CacheState status = cacheService.getStatus(getCurrentUri());
                    canStream = (status != CacheItem.CacheState.STREAMING)
                            && (status != CacheItem.CacheState.DOWNLOADING)
                            && (status != CacheItem.CacheState.DOWNLOADED)
                            && (status != CacheItem.CacheState.PLAYING)
                            && (status != CacheItem.CacheState.PAUSED);
                }
                if (canStream)
                    addMenuItem(menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream);

                // Pause appears only while the service plays this episode; Stop also while it is
                // paused on it.
                if (isPlayingThisTrack() && audioService.isPlaying())
                    addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
            }
            else {
                // Cached or non-remote episode: Play unless the service is already playing this
                // episode, plus Pause and Stop as above.
                if (audioService != null) {
                    if (!isPlayingThisTrack() || !audioService.isPlaying())
                        addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
                    if (isPlayingThisTrack() && audioService.isPlaying())
                        addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
                    if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
                }
                else if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    // Without an audio service isPlayingThisTrack is false, so Play is offered.
                    addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
                }
            }

            // Rewind is offered only once the seek bar has moved past 0.
            if (seekBar != null && seekBar.getProgress() > 0)
                addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);

            // Delete appears whenever the cache holds an entry for the current URI.
            if (cacheService.hasEntry(getCurrentUri()))
                addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Handled items break out of the switch and return true; unknown ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_CANCEL_DOWNLOAD: {
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentUri());
                break;
            }
            case MENU_ITEM_DELETE: {
                if (cacheService != null)
                    // Cache is available, use the cache service directly.
                    cacheService.deleteCachedFile(getCurrentUri());
                else {
                    // The cache service is not bound, use an intent instead.
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            }
            case MENU_ITEM_DOWNLOAD: {
                if (cacheService != null)
                    // Cache is available, use the cache service directly.
                    cacheService.downloadFile(getCurrentUri(), false);
                else {
                    // The cache service is not bound, use an intent instead.
                    final Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            // Builds a PendingIntent that plays this episode, with a fresh request code from
            // RequestCodes.next() so it is not matched with an earlier PendingIntent, and hands it
            // to the cache service's download queue or to a DOWNLOAD intent with AUTOPLAY set.
            case MENU_ITEM_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(currentTrackIndex);
                    if (audioItem != null) {
                        int requestCode = RequestCodes.next();
                        PendingIntent intent = Podcast_1580908347_673a660b3a.buildPlayPendingIntent(Podcast_1580908347_673a660b3a_Episode.this, playlist, currentTrackIndex, audioItem.title, requestCode);
                        if (cacheService != null)
                            // Cache is available, use the cache service directly.
                            cacheService.enqueueDownload(getCurrentUri(), false, true, intent);
                        else {
                            // The cache service is not bound, use an intent instead.
                            final Intent intent2 = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                            // Play the file after the download completes.
                            intent2.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            intent2.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);
                            startService(intent2);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            }
            // Pause is applied only when the service is on the displayed episode.
            case MENU_ITEM_PAUSE: {
                if (isPlayingThisTrack())
                    pausePlayback();
                break;
            }
            case MENU_ITEM_STOP: {
                if (isPlaylistActive()) {
                    startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                break;
            }
            case MENU_ITEM_PLAY: {
                startPlayback(playMode);
                getActivityTitleForAnalytics();
                break;
            }
            // Same rewind steps as the options menu item.
            case MENU_ITEM_REWIND: {
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null)
                            cacheService.setProgress(currentItem.uri, 0);
                    }
                    if ((getSeekBar() != null) && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            // Streams regardless of the configured play mode.
            case MENU_ITEM_STREAM: {
                startPlayback(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Looks the seek bar up only while the cached field is null; callers then use the field
     * directly.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * True when the service holds a playlist that isSamePlaylist matches with this one, whatever
     * track it is on.
     */
    private boolean isPlaylistActive() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the displayed index, without asking the
     * service.
     */
    private boolean isCurrentTrack() {
        return (playlist != null) && (playlist.getCurrentIndex() == currentTrackIndex);
    }

    /**
     * True when the service holds this playlist and sits on the displayed index; it says nothing
     * about playing or paused, so callers combine it with isPlaying or isPaused.
     */
    private boolean isPlayingThisTrack() {
        return (audioService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentTrackIndex == currentTrackIndex;
    }

    /**
     * False without a cache service; otherwise any status except queued, downloading, downloaded
     * or playing allows a download, for example NONE, CANCELLED or ERROR.
     */
    private boolean canDownload(String item) {
        if (cacheService == null)
            return false;
        CacheItem.CacheState status = cacheService.getStatus(item);
        return (status != CacheItem.CacheState.QUEUED)
                && (status != CacheItem.CacheState.DOWNLOADING)
                && (status != CacheItem.CacheState.DOWNLOADED)
                && (status != CacheItem.CacheState.PLAYING);
    }

    /**
     * Used by updateDownloadMenuItems for the cancel item.
     */
    private boolean isDownloading(String item) {
        if (cacheService == null)
            return false;
        CacheItem.CacheState status = cacheService.getStatus(item);
        return (status == CacheItem.CacheState.DOWNLOADING);
    }

    /**
     * Used by onPrepareOptionsMenu and the context menu for the cancel item.
     */
    private boolean isQueuedOrDownloading(String item) {
        if (cacheService == null)
            return false;
        CacheItem.CacheState status = cacheService.getStatus(item);
        return (status == CacheItem.CacheState.QUEUED)
                || (status == CacheItem.CacheState.DOWNLOADING);
    }

    /**
     * Marks the episode PAUSED in the cache and then sends the PAUSE action, but only when the
     * service holds this playlist on the displayed index.
     */
    private void pausePlayback() {
        if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentTrackIndex == currentTrackIndex)) {
            // Update the cache manager.
            if (cacheService != null)
                cacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
            startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Returns the seek bar position, which is measured in milliseconds elsewhere in this class, or
     * 0 when no seek bar exists.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null)
            return seekBar.getProgress();
        return 0;
    }

    /**
     * Starts the displayed episode along one of three paths: a local file or resource is played, a
     * remote episode with a cache entry is played, and an uncached remote episode is streamed in
     * STREAM mode or downloaded otherwise. Live streams are not handled. Each PLAY intent carries
     * the track index, player type 2 and the seek bar position, so the service resumes where the
     * bar stands, and that position is also stored in the cache.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            if (audioService != null) {
                // The service is given this playlist before the PLAY intent is sent, so the index
                // in the intent refers to it.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setCachingEnabled(true);
            }
            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                if (item.isLocalFile() || item.isResource()) {
                    // Send the currentTrackIndex so that the audio service will get it right.
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrackIndex);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);

                    int seekTo = getSeekProgress();
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                    if (cacheService != null)
                        cacheService.setProgress(item.uri, seekTo);
                    // Local items show PLAYING at once, before the service reports its state.
                    updateStatus(CacheItem.CacheState.PLAYING);

                    startAndBind(intent);
                }
                else if (!item.isLiveStream()) {
                    // This is an online item.
                    if (item.isRemote()) {
                        if (cacheService != null) {
                            if (cacheService.hasEntry(item.uri)) {
                                // Send the currentTrackIndex so that the audio service will get it right.
                                Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrackIndex);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekProgress();
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                                cacheService.setProgress(item.uri, seekTo);
                                // STREAMING is shown when the service's current item is this file
                                // and it is still streaming; otherwise PLAYING.
                                if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming())
                                    updateStatus(CacheItem.CacheState.STREAMING);
                                else
                                    updateStatus(CacheItem.CacheState.PLAYING);
                                startAndBind(intent);
                            }
                            else {
                                // No cache entry and STREAM mode: play directly from the remote
                                // URI.
                                if (playerType == PlayerType.STREAM) {
                                    // Send the currentTrackIndex so that the audio service will get it right.
                                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null,
                                            getApplicationContext(), AudioService.class);
                                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", currentTrackIndex);
                                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                    int seekTo = getSeekProgress();
                                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                                    cacheService.setProgress(item.uri, seekTo);
                                    // PLAYING is shown when the service is already playing this
                                    // file from the cache; otherwise STREAMING.
                                    if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache())
                                        updateStatus(CacheItem.CacheState.PLAYING);
                                    else
                                        updateStatus(CacheItem.CacheState.STREAMING);
                                    startAndBind(intent);
                                }
                                else {
                                    // We can not stream so download the file first.
                                    if (canDownload(item.uri)) {
                                        // This a remote file that has not been downloaded yet.
                                        // Start downloading the file asynchronously.
                                        final String url = item.uri;
                                        // The download path needs a non-empty URL and available
                                        // external storage; the seek position is stored before the
                                        // download starts, and a false result from downloadFile
                                        // shows an error toast.
                                        if (url != null && (url.length() > 0)) {
                                            // Check that external storage is available first.
                                            if (NetworkState.isExternalStorageAvailable()) {
                                                cacheService.setProgress(item.uri, getSeekProgress());
                                                if (!cacheService.downloadFile(url, true)) {
                                                    Toast.makeText(Podcast_1580908347_673a660b3a_Episode.this,
                                                            R.string.error_unable_to_start_download,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(Podcast_1580908347_673a660b3a_Episode.this,
                                                        R.string.error_external_storage_not_available,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                            Toast.makeText(Podcast_1580908347_673a660b3a_Episode.this, R.string.error_unable_to_access_cache,
                                    Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Returns the URI of the displayed episode, or an empty string when there is no playlist or no
     * item at the index.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null)
                return item.uri;
        }
        return "";
    }

    /**
     * Null and empty URIs never match, so a broadcast without a URI is not taken for the displayed
     * episode.
     */
    private boolean isCurrentFile(String uri) {
        if (uri != null && uri.length() > 0)
            return uri.equals(getCurrentUri());
        return false;
    }

    /**
     * STOPPED and READY blank the status line; every other state shows its label.
     */
    private void updateStatus(CacheItem.CacheState status) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            if (status == CacheItem.CacheState.STOPPED ||
                    status == CacheItem.CacheState.READY)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    /**
     * Falls back to NONE while the cache service is not bound.
     */
    private CacheItem.CacheState getCacheStatus(String filename) {
        if (cacheService != null)
            return cacheService.getStatus(filename);
        return CacheItem.CacheState.NONE;
    }

    private void setStatusMessage(String message) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(message);
    }

    /**
     * Looks the progress bar up lazily and hides it.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the index has no item, so currentTrackIndex only ever takes indices that
     * map to an item. Fills title, counter, date and description, then refreshes cache status,
     * seek progress, duration, menus and playback state in that order.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                currentTrackIndex = index;

                String title = item.title;
                String desc = item.description;
                String date = "";
                String artist = "";
                // Parsable dates are shown relative to now with minute resolution and abbreviated
                // units; an unparsable date is shown as the raw string.
                if (item.date != null && (item.date.length() > 0)) {
                    Date itemDate = DateParser.parse(item.date);
                    Date currentDate = new Date();
                    if (itemDate != null)
                        date = DateUtils.getRelativeTimeSpanString(
                                itemDate.getTime(),
                                currentDate.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    else
                        date = item.date;
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null)
                    titleText.setText(title);
                final TextView trackText = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.track_text);
                if (currentTrackIndex != -1 && playlist != null) {
                    // The counter is one-based: index 0 in a playlist of 12 passes 1 and 12 to the
                    // x_of_y string.
                    final String strTrackCounter = this.getString(R.string.x_of_y,
                            currentTrackIndex + 1,
                            playlist.size());
                    if (trackText != null) {
                        trackText.setText(strTrackCounter);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else if (trackText != null)
                    trackText.setVisibility(View.GONE);
                final TextView dateText = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else if (dateText != null)
                    dateText.setVisibility(View.GONE);
                // A null description shows the no_description text instead.
                final TextView descText = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.description_text);
                if (descText != null) {
                    if (desc != null)
                        descText.setText(desc);
                    else
                        descText.setText(getString(R.string.no_description));
                }
                final TextView artistHeading = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.artist_heading);
                final View artistUnderline = Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) Podcast_1580908347_673a660b3a_Episode.this.findViewById(R.id.artist_text);
                // artist holds the empty string assigned above, so the else branch hides the
                // heading, underline and text.
                if (artist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistUnderline != null)
                        artistUnderline.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistUnderline != null)
                        artistUnderline.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                updateCacheStatus(item.uri);

                // The download bar stays only while this episode is downloading; the stored seek
                // position is restored afterwards.
                CacheItem.CacheState currentFileStatus = getCacheStatus(item.uri);
                if (currentFileStatus != CacheItem.CacheState.DOWNLOADING)
                    hideDownloadProgress();
                restoreDownloadProgress(item.uri);

                // Update duration.
                if (item.duration > 0) {
                    // item.duration is in seconds and the seek bar works in milliseconds, so 90
                    // seconds gives a maximum of 90000.
                    setTotalTime(TimeFormatter.formatSeconds(item.duration));
                    if (getSeekBar() != null)
                        seekBar.setMax(item.duration * 1000);
                }
                // Menus and buttons are refreshed last, after currentTrackIndex has changed.
                updateGotoMenuItem();
                updateDownloadMenuItems();
                refreshPlaybackState();

                getActivityTitleForAnalytics();
                final String analyticsDetail = "Podcast (" + AppBranding.getActivityName(this, activityId) + ")";
            }
        }
    }

    /**
     * The go-to item is shown when the service holds this playlist and the playlist's current
     * index differs from the displayed one; the menu is only rebuilt when the visibility actually
     * changes.
     */
    private void updateGotoMenuItem() {
        if (goToCurrentTrackItem != null) {
            final boolean wasVisible = goToCurrentTrackItem.isVisible();
            final boolean makeVisible = (audioService != null)
                    && (currentTrackIndex != -1)
                    && isPlaylistActive()
                    && !isCurrentTrack();
            if (wasVisible != makeVisible) {
                goToCurrentTrackItem.setVisible(makeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Same visibility rules as onPrepareOptionsMenu except that cancel follows isDownloading;
     * invalidation runs once and only when at least one item changed.
     */
    private void updateDownloadMenuItems() {
        boolean invalidateOptionsMenu = false;
        if (cacheService != null && playlist != null) {
            final String referenceItem = getCurrentUri();
            final AudioItem audioItem = playlist.getItem(currentTrackIndex);
            final boolean canDownloadCurrent = (audioItem != null)
                            && audioItem.isRemote()
                            && !cacheService.hasEntry(referenceItem);
            // Check for item download menu updates.
            if (downloadItem != null) {
                boolean wasVisible = downloadItem.isVisible();
                boolean isVisible = canDownloadCurrent && canDownload(referenceItem);
                if (wasVisible != isVisible) {
                    downloadItem.setVisible(isVisible);
                    invalidateOptionsMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean wasVisible = cancelDownloadItem.isVisible();
                boolean isVisible = canDownloadCurrent && isDownloading(referenceItem);
                if (wasVisible != isVisible) {
                    cancelDownloadItem.setVisible(isVisible);
                    invalidateOptionsMenu = true;
                }
            }
            if (deleteItem != null) {
                boolean wasVisible = deleteItem.isVisible();
                boolean isVisible = cacheService.hasEntry(getCurrentUri());
                if (wasVisible != isVisible) {
                    deleteItem.setVisible(isVisible);
                    invalidateOptionsMenu = true;
                }
            }
        }
        else {
            // Just hide the items in any case if there is something visible.
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    invalidateOptionsMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    invalidateOptionsMenu = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    invalidateOptionsMenu = true;
                }
            }
        }
        if (invalidateOptionsMenu)
            supportInvalidateOptionsMenu();
    }

    /**
     * Returns the cache status of the URI unless it is NONE or the service is unbound; for example
     * NONE with fallback PLAYING yields PLAYING.
     */
    private CacheItem.CacheState getStatusOr(String uri, CacheItem.CacheState fallback) {
        CacheItem.CacheState result;
        if (cacheService != null)
            result = cacheService.getStatus(uri);
        else
            result = CacheItem.CacheState.NONE;
        return result != CacheItem.CacheState.NONE ? result : fallback;
    }

    /**
     * Brings buttons, blinking and status in line with the service. The state stays null when the
     * service is not on this episode, so no branch runs and only the buttons are reset to Play.
     */
    private void refreshPlaybackState() {
        if (audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying() && isPlayingThisTrack());
            AudioService.PlaybackState state = isPlayingThisTrack() ? audioService.getState() : null;
            if (state == AudioService.PlaybackState.Playing) {
                // Playing.
                refreshProgress();
                // Start blinking when "Playing..." is shown.
                startBlinking();
                // The cache status wins over PLAYING when one is known, for example STREAMING or
                // DOWNLOADED.
                updateStatus(getStatusOr(getCurrentUri(), CacheItem.CacheState.PLAYING));
            }
            else if (state == AudioService.PlaybackState.Paused) {
                stopBlinking();
                updateStatus(CacheItem.CacheState.PAUSED);
            }
            else if (state == AudioService.PlaybackState.Stopped) {
                // A stopped service resets the bar to 0:00 and keeps the time blinking.
                resetSeekBar();
                startBlinking();
                updateStatus(getStatusOr(getCurrentUri(), CacheItem.CacheState.STOPPED));
            }
            else if (state == AudioService.PlaybackState.Preparing) {
                startBlinking();
                // Buffering text is shown only for remote episodes without a cache entry, since
                // cached files do not buffer.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrackIndex);
                    if (item != null) {
                        if (item.isRemote() && !(cacheService != null && cacheService.hasEntry(item.uri))) {
                                setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a cache service the status line is left untouched.
     */
    private void updateCacheStatus(String uri) {
        if (cacheService != null)
            updateStatus(cacheService.getStatus(uri));
    }

    /**
     * Only a positive stored position is applied; 0 leaves the bar where it is.
     */
    private void restoreDownloadProgress(String uri) {
        if (cacheService != null) {
            int seekPos = cacheService.getProgress(uri);
            if ((seekPos > 0)
                && (getSeekBar() != null)) {
                seekBar.setProgress(seekPos);
                setCurrentTime(TimeFormatter.formatMillis(seekPos));
            }
        }
    }

    /**
     * Resets the bar and the time text to 0:00.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Polls the service once a second while it is playing; when playback pauses or stops, or
     * onStop has cleared seekBar, it stops rescheduling itself. The bar only moves when the
     * service is on the displayed episode, but polling continues while another track plays.
     */
    private final Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar != null) {
                if (audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                    final boolean servicePlaylistActive = (Podcast_1580908347_673a660b3a_Episode.this.playlist != null)
                            && (Podcast_1580908347_673a660b3a_Episode.this.playlist.isSamePlaylist(audioService.getPlaylist()));
                    boolean foreignTrackIsPlaying = (!servicePlaylistActive || (audioService.currentTrackIndex != currentTrackIndex));
                    if (!foreignTrackIsPlaying) {
                            final int seekPos = audioService.getPosition();
                            if (seekPos > 0) {
                                seekBar.setProgress(seekPos);
                                setCurrentTime(TimeFormatter.formatMillis(seekPos));
                            } else {
                                seekBar.setProgress(0);
                                setCurrentTime("0:00");
                            }
                    }
                    if (audioService.isPlaying()) {
                        // Check again in 1 sec.
                        seekBar.postDelayed(progressUpdater, (long) 1e3);
                    }
                }
            }
        }
    };

    /**
     * Always re-fetches the seek bar, then takes position and duration from the service when it is
     * prepared on this episode, or the cached position otherwise. It also installs a fresh seek
     * listener and sets the play/pause buttons.
     */
    private void refreshProgress() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            final boolean servicePlaylistActive = (playlist != null)
                    && (playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean foreignTrackIsPlaying = (!servicePlaylistActive || (audioService.currentTrackIndex != currentTrackIndex));
            // Duration and position come from the service in milliseconds; a non-positive duration
            // shows 0:00 as the total.
            if (audioService.isPrepared() && !foreignTrackIsPlaying) {
                seekBar.setMax(audioService.getDuration());
                int seekPos = audioService.getPosition();
                if (seekPos > 0) {
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.formatMillis(seekPos));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0)
                    setTotalTime(TimeFormatter.formatMillis(duration));
                else
                    setTotalTime("0:00");
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, (long) 1e3);
            }
            else  {
                // Resume from cached progress.
                AudioItem currentItem = (playlist != null)
                        ? playlist.getItem(currentTrackIndex)
                        : null;
                // Without a cache service or item the bar drops to 0 and the time text is left
                // unchanged.
                if (cacheService != null && currentItem != null) {
                    int seekTo = cacheService.getProgress(currentItem.uri);
                    if (seekTo > 0) {
                        seekBar.setProgress(seekTo);
                        setCurrentTime(TimeFormatter.formatMillis(seekTo));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else
                    seekBar.setProgress(0);
            }
            // A new listener replaces the previous one on each refresh.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // User drags seek the service only when it is on this episode; the time text
                    // and the stored position follow the drag in every case, so the next play
                    // starts there.
                    if (fromUser && (audioService != null)) {
                        boolean servicePlaylistActive = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean foreignTrackIsPlaying = (!servicePlaylistActive || (audioService.currentTrackIndex != currentTrackIndex));
                        if (!foreignTrackIsPlaying)
                            audioService.seekTo(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                        if (cacheService != null)
                            cacheService.setProgress(getCurrentUri(), progress);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            // Pause is shown only when the service is playing the displayed episode.
            boolean isPlaying = audioService.isPlaying() && !foreignTrackIsPlaying;
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Shows exactly one of play and pause and points the buttons area at the matching listener, so
     * tapping anywhere there toggles.
     */
    private void updatePlayPauseButtons(boolean showPause) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the total-time view lazily before writing.
     */
    private void setTotalTime(String time) {
        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setText(time);
    }

    private void setCurrentTime(String time) {
        if (currentTimeText == null)
            currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setText(time);
    }

    /**
     * The intent is started first so the service receives the command; if not connected it is also
     * bound, otherwise progress is refreshed here because no onServiceConnected will follow.
     */
    private void startAndBind(Intent intent) {
        startService(intent);
        if (!audioServiceConnected) {
            audioBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else
            refreshProgress();
    }

    /**
     * Stops the blink cycle; the time text keeps whatever visibility the last run set.
     */
    private void stopBlinking() {
        if (blinker != null)
            blinker.stop();
    }

    /**
     * Needs currentTimeText to be looked up already; it is forced visible so blinking starts from
     * a shown state.
     */
    private void startBlinking() {
        if (blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Label reported as the activity type for analytics.
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Routes audio service broadcasts to the UI of the displayed episode.
     */
    @SuppressWarnings("WeakerAccess")
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int playerTypeIndex = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
                // A state change concerns this screen only for player type 2 with an item equal to
                // the playlist's current item, and when that current index is the displayed one.
                boolean playIsPlaying = (playerTypeIndex == 2)
                        && (playlist != null)
                        && (audioItem != null)
                        && (playlist.getCurrentIndex() == currentTrackIndex)
                        && audioItem.isSameAs(playlist.getCurrentItem());
                if (playIsPlaying) {
                    // This message is for us.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
                    if (state == AudioService.PlaybackState.Playing) {
                        refreshProgress();

                        // Start blinking when "Playing..." is shown.
                        startBlinking();
                        updateStatus(getStatusOr(getCurrentUri(), CacheItem.CacheState.PLAYING));
                    }
                    else if (state == AudioService.PlaybackState.Paused) {
                        stopBlinking();
                        updateStatus(CacheItem.CacheState.PAUSED);
                    }
                    else if (state == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        startBlinking();
                        updateStatus(getStatusOr(getCurrentUri(), CacheItem.CacheState.STOPPED));
                    }
                    else if (state == AudioService.PlaybackState.Preparing) {
                        // Buffering.
                        startBlinking();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(currentTrackIndex);
                            if (item != null) {
                                if (item.isRemote() && !(cacheService != null && cacheService.hasEntry(item.uri)))
                                    setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }

                    // Only Playing changes which track is active, so only then is the go-to item
                    // refreshed.
                    if (state == AudioService.PlaybackState.Playing)
                        updateGotoMenuItem();
                } else {
                    // Any state change for another track, playlist or player resets this screen to
                    // its stopped look.
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startBlinking();
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                // The FILE extra is compared with the displayed URI; a match moves the bar and
                // stores the position in the cache.
                final String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (isCurrentFile(fileName)) {
                    final int seekPos = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormatter.formatMillis(seekPos));
                    }
                    if (cacheService != null)
                        cacheService.setProgress(fileName, seekPos);
                }
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do.
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only while it holds this playlist;
                // showTrack ignores indices with no item.
                int index = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                if (index != currentTrackIndex && isPlaylistActive())
                    showTrack(index);
            }
            else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the audio service is bound.
                if (audioService != null) {
                    updateStatus(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Routes cache service broadcasts that concern the displayed episode or this activity's cache
     * files.
     */
    @SuppressWarnings("WeakerAccess")
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                // Only loads of the shared cache file or this activity's own file refresh the
                // download items.
                final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (filename != null &&
                        (filename.equals("audio_cache.dat") || filename.equals("Podcast_1580908347_673a660b3a_cache.dat")))
                    updateDownloadMenuItems();
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && uri.equals(getCurrentUri()))
                    updateDownloadMenuItems();
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A finished or already cached download hides the progress bar, refreshes the
                // menus and records DOWNLOADED in the cache.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    hideDownloadProgress();
                    updateDownloadMenuItems();

                    // update cache status to persist seek bar position
                    updateStatus(CacheItem.CacheState.DOWNLOADED);
                    if (cacheService != null && playlist != null) {
                        // With the audio service on this track, its current position is saved
                        // together with DOWNLOADED. Otherwise the value -1 means only the status
                        // is set.
                        int progress = isPlayingThisTrack()
                                ? audioService.getPosition()
                                : -1;
                        if (progress != -1)
                            cacheService.setProgressAndStatus(uri, progress, CacheItem.CacheState.DOWNLOADED);
                        else
                            cacheService.setStatus(uri, CacheItem.CacheState.DOWNLOADED);
                    }
                }
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                // Shows the deleted text, then after 4500 ms returns to the service's playing or
                // paused state, or else to the cache status, and refreshes the menus.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // Switch back to the audio service status.
                        handler.postDelayed(new Runnable()
                        {
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying())
                                        updateStatus(CacheItem.CacheState.PLAYING);
                                    else if (audioService.isPaused())
                                        updateStatus(CacheItem.CacheState.PAUSED);
                                    else if (cacheService != null)
                                        updateStatus(cacheService.getStatus(getCurrentUri()));
                                }
                                else if (cacheService != null)
                                    updateStatus(cacheService.getStatus(getCurrentUri()));
                                updateDownloadMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1580908347_673a660b3a_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Cancelled downloads show CANCELLED and refresh the menus.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    updateStatus(CacheItem.CacheState.CANCELLED);
                    updateDownloadMenuItems();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                // A non-empty ERROR_MESSAGE extra is shown inside the error_message text;
                // otherwise the generic ERROR label.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    final String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                        setStatusMessage(context.getString(R.string.error_message, message));
                    else
                        updateStatus(CacheItem.CacheState.ERROR);
                    updateDownloadMenuItems();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE identifies the episode by its FILE extra and the new state by
                // name, parsed with Enum.valueOf.
                final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (filename != null && (filename.length() > 0) && filename.equals(getCurrentUri())) {
                    String statusName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                    if (statusName != null) {
                        CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusName);
                        updateStatus(status);
                        updateDownloadMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Shows download progress, cancellation and errors reported by the file downloader for the
     * displayed URI.
     */
    @SuppressWarnings("WeakerAccess")
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    final long progressBytes =
                            intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                    final long totalBytes =
                            intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
                    // With a known total, byte counts are converted by TimeFormatter.toProgress
                    // into the bar's range and the bar hides once progress reaches the maximum;
                    // with an unknown total only the downloaded size is shown.
                    if (totalBytes > 0) {
                        setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        int progress = TimeFormatter.toProgress(progressBytes);
                        int max = TimeFormatter.toProgress(totalBytes);
                        if (downloadProgress  == null) {
                            downloadProgress =
                                    (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress  != null) {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility((progress < max)
                                    ? View.VISIBLE : View.GONE);
                        }
                    }
                    else {
                        setStatusMessage(TimeFormatter.formatProgress(context, progressBytes,
                                context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateDownloadMenuItems();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // Cancelling a download also hides the progress bar and refreshes the menus.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    updateStatus(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateDownloadMenuItems();
                }
            }
            else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                // Errors show the extra message when present, otherwise the generic ERROR label,
                // then hide the progress bar.
                String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && uri.equals(getCurrentUri())) {
                    final String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                        setStatusMessage(context.getString(R.string.error_message, message));
                    else
                        updateStatus(CacheItem.CacheState.ERROR);
                    hideDownloadProgress();
                    updateDownloadMenuItems();
                }
            }
        }
    }
}
