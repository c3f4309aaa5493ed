/*
 * Shows one podcast episode from the current playlist and controls its playback through
 * AudioService and its offline copy through AudioCacheService. onStart binds both services and
 * registers three local broadcast receivers; onStop saves the cache and undoes each of these
 * steps, so the service fields are null until a connection arrives and most helpers check them.
 * loadTrack fills the episode views for an index, then refreshes status, seek bar, buttons and
 * menu items from whatever is bound. Clicks and menu items send intents or direct calls to the
 * services, and the receivers and connections feed results back through the same helpers, keyed by
 * trackIndex and the episode URI.
 */
package com.ixlerel.dev22839.app160638;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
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

public class Podcast_1580910318_d71cd27ce6_Episode extends AndromoActivity {

    /**
     * Looked up lazily from the layout. FileDownloaderReceiver sizes and shows it while bytes of
     * this episode arrive, and hideDownloadProgress hides it when a download ends, is cancelled or
     * fails, or when a loaded episode is not downloading.
     */
    private ProgressBar downloadProgress;
    /**
     * True only after onServiceConnected got a non-null AudioService; cleared on disconnect and in
     * onStop. startAndBind checks it to choose between binding and refreshing the seek bar.
     */
    private boolean serviceBound;
    /**
     * Null until audioConnection connects, and again after onStop or a disconnect, so each use is
     * guarded, either directly or through isServicePlayingPlaylist and isServicePlayingCurrent.
     */
    private AudioService audioService;
    /**
     * The list that trackIndex points into. It comes from
     * Podcast_1580910318_d71cd27ce6_PlaylistManager.getCurrentPlaylist(), or is swapped for the
     * service's own instance when both are the same playlist, so current-index checks see the
     * service's progress.
     */
    private Playlist playlist;
    /**
     * -1 until an episode loads. It is saved as "Track" and compared with the service's
     * currentTrackIndex.
     */
    private int trackIndex = -1;
    /**
     * This field and the two other receiver fields are created and registered in onStart only
     * while null, then unregistered and set back to null in onStop, so null means not registered.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;

    /**
     * Clicking this container plays or pauses; updateButtons swaps its listener to match the
     * playing state.
     */
    private View buttonsView;

    /**
     * When true, the share item is pinned to the toolbar with an icon; when false, it is removed
     * from the options menu.
     */
    private boolean showShareAction = true;

    /**
     * Read from PodcastPreferences on every onStart. With STREAM, playTrack streams a remote
     * episode that is not cached; with any other value it starts a download with playback instead.
     */
    private PlayerType playMode = PlayerType.STREAM;

    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Created with the activity, so it posts to the thread that built it; used for the delayed
     * status refresh after a cached file is deleted.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;

    private boolean audioBindingRequested; // prevents the client from requesting multiple bindings
    private boolean cacheStartRequested; // prevents the client from requesting multiple bindings
    /**
     * Set once cacheConnection connects and cleared on disconnect or in onStop. Together with
     * cacheStartRequested it keeps onStart from starting and binding the cache service twice.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;

    /**
     * These view references are filled lazily by the setters that use them. onStop clears
     * statusText and seekBar so the next lookup finds the views again.
     */
    private TextView currentTimeText;
    /**
     * Flipped by the blink runnable on each tick; the current-time text is made visible when the
     * value before the flip is true and invisible when it is false.
     */
    private boolean blinkVisible;
    private TextView statusText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * These four items are taken from the inflated options menu and stay null until
     * onCreateOptionsMenu runs, so every visibility update checks them first.
     */
    private MenuItem goToTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Static, so it applies to every instance. While false, onPrepareOptionsMenu hides the
     * download, cancel and delete items, and the context menu offers neither download entry.
     */
    private static boolean downloadEnabled = true;

    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        // Reads the parent activity class names from a string-array resource.
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580910318_d71cd27ce6_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * Holds -1 until onCreate resolves it through AppBranding.getActivityId; loadTrack passes it
     * to AppBranding.getActivityName.
     */
    int analyticsId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1580910318_d71cd27ce6_activity_title);

        // The controls layout is inflated into this stub at runtime. If the stub is absent, the
        // later lookups of the control views can return null, and each lookup is checked for that.
        ViewStub controlsStub = ((ViewStub) findViewById(R.id.music_controls));
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.episode_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout instead
            // of taking the stub's id.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsMain = controlsStub.inflate();
            if (controlsMain == null) controlsStub.setVisibility(View.GONE);
        }

        // Each button is looked up only when not already set, then registered for the context
        // menu. A long press opens the menu built in onCreateContextMenu, while a click plays or
        // pauses.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) registerForContextMenu(buttonsView);

        // Resolved once per instance; the -1 check skips the lookup when the field already holds
        // an id.
        if (analyticsId == -1) {
            analyticsId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580910318_d71cd27ce6");
        }

        // The saved "Track" index survives a configuration change or process restart. loadTrack
        // runs here only if a playlist is already held; otherwise onStart loads the index once it
        // has fetched the playlist.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        // Falls back to the TRACK_INDEX extra when no saved index was loaded. -1 is passed on when
        // the extra is missing, and loadTrack changes nothing when the playlist has no item at
        // that index.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int episodeIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1580910318_d71cd27ce6_PlaylistManager.getCurrentPlaylist();
                loadTrack(episodeIndex);
            }
        }
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);
        // Hardware volume keys adjust the music stream while this screen is in front, even before
        // playback starts.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        /* Tinting */
        applyColors(-1);
    }

    /**
     * Fallback tint, used when -1 is passed and the toolbar theme attribute resolves to nothing;
     * otherwise it is replaced by the themed text color or by the swatch accent.
     */
    private int accentColor = 0xDFFFFFFF;

    private int toolbarColor;

    // Apply the accent color to buttons and texts to make it look more cohesive.
    private void applyColors(int accent) {
        // -1 means no accent was supplied, so the text color of the themed toolbar context is
        // used. If the theme attribute resolves to 0, the previous accentColor stays.
        if (accent == -1) {
            int theme = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);

            if (theme != 0) {
                Context context = ThemeUtils.createThemedContext(this, theme);
                accentColor = ThemeUtils.getTextColor(context);
            }
        } else {
            accentColor = accent;
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        // SRC_IN keeps the icon's shape and alpha but replaces its colors with the accent.
        if (play != null) play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setTextColor(accentColor);

        TextView statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) statusTextView.setTextColor(accentColor);

        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setTextColor(accentColor);

        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) trackText.setTextColor(accentColor);

        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) dateText.setTextColor(accentColor);
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int accent) {

        // A swatch of -1 leaves the control and header backgrounds as they are, but the accent is
        // still applied below.
        if (swatch != -1) {
            toolbarColor = swatch;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) controls.setBackgroundColor(toolbarColor);
            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) header.setBackgroundColor(toolbarColor);
        }

        applyColors(accent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen reloads the shown episode from the
        // playlist and refreshes its views and status.
        if (playlist == null) playlist = Podcast_1580910318_d71cd27ce6_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int episodeIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (episodeIndex != -1) {
                        loadTrack(episodeIndex);
                    }
                }
            }
        }

        // Re-read here so that a change made in PodcastPreferences takes effect on return.
        playMode = PodcastPreferences.getPlayerType(this);

        // audioBindingRequested blocks a second bindService while the first connection is pending;
        // audioConnection sets serviceBound when the connection arrives.
        if (!serviceBound && !audioBindingRequested) {
            audioBindingRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
            // This screen uses player type 2 throughout: it is sent with each PLAY intent and set
            // on the service, and the state receiver drops broadcasts that carry another type.
            startIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStartRequested) {
            cacheStartRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Call startService() so it is not destroyed when unbinded
            startService(startIntent);
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.switchToFile("audio_cache.dat");
            cacheService.loadAndMerge("Podcast_1580910318_d71cd27ce6_cache.dat");
        }

        // Local broadcasts stay inside this app process. The filters list every action that the
        // matching receiver handles, and any other action never reaches it.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(AudioServiceReceiver.BROADCAST_STATE_CHANGED);
            intentFilter.addAction(AudioServiceReceiver.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(AudioServiceReceiver.BROADCAST_POSITION_CHANGED);
            intentFilter.addAction(AudioServiceReceiver.BROADCAST_TRACK_CHANGED);
            intentFilter.addAction(AudioServiceReceiver.BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(FileDownloaderReceiver.BROADCAST_DOWNLOADED);
            intentFilter.addAction(FileDownloaderReceiver.BROADCAST_PROGRESS);
            intentFilter.addAction(FileDownloaderReceiver.BROADCAST_CANCELLED);
            intentFilter.addAction(FileDownloaderReceiver.BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(AudioCacheServiceReceiver.BROADCAST_DOWNLOADED);
            intentFilter.addAction(AudioCacheServiceReceiver.BROADCAST_LOADED);
            intentFilter.addAction(AudioCacheServiceReceiver.BROADCAST_DOWNLOADING);
            intentFilter.addAction(AudioCacheServiceReceiver.BROADCAST_STATUS);
            intentFilter.addAction(AudioCacheServiceReceiver.BROADCAST_ALREADY_IN_CACHE);
            intentFilter.addAction(AudioCacheServiceReceiver.BROADCAST_DELETED);
            intentFilter.addAction(AudioCacheServiceReceiver.BROADCAST_CANCELLED);
            intentFilter.addAction(AudioCacheServiceReceiver.BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }

        // Looks the seek bar up again, since onStop cleared it, and shows the live position if the
        // audio service is already bound.
        updateSeekBarState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes a later onStart read this intent's TRACK_INDEX instead of the one that
        // first launched the activity.
        if (intent == null) {
            return;
        }

        setIntent(intent);

        // A null result keeps the playlist already held.
        Playlist newPlaylist = Podcast_1580910318_d71cd27ce6_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
            playlist = newPlaylist;
        }
        // Without a TRACK_INDEX extra, the episode already shown stays.
        int episodeIndex = intent.getIntExtra("TRACK_INDEX", -1);
        if (episodeIndex != -1) {
            loadTrack(episodeIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs before the unbinding below, while cacheService still refers to the bound service;
        // the field is null here if the cache service never connected.
        AudioCacheService.requestSave(this, cacheService);

        // Checks the request flag too, because bindService was already called and must be matched
        // by unbindService even if the connection never arrived.
        if (serviceBound || audioBindingRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            audioBindingRequested = false;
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

        // Cleared so that their next use looks the views up again after the activity restarts.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // blinkTimer may still be running if playback was paused while this screen was shown.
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
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored so onCreate can reload the same episode; -1 is saved when no episode was loaded.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Kept so that onPrepareOptionsMenu and the update helpers can toggle these items without
        // searching the menu again.
        goToTrackItem = menu.findItem(R.id.goto_current_track);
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

        // Passes the inflater and menu on to the base activity's overload with its flag set to
        // true, and returns that overload's result.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shown only when the service holds this playlist, the playlist has a current index, and
        // that index is not the shown episode. For example, shown index 3 with current index 5
        // makes it visible, and both at 3 hides it.
        if (goToTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean visible = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                goToTrackItem.setVisible(visible && currentTrack != -1 && currentTrack != trackIndex);
            } else {
                goToTrackItem.setVisible(false);
            }
        }

        // shouldShow is true for a remote item with no cache entry. Download also needs
        // canDownload, and cancel needs a QUEUED or DOWNLOADING status, while delete depends only
        // on a cache entry existing.
        if (downloadEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean shouldShow = item != null && item.isRemote() && !cacheService.hasEntry(uri);

            if (downloadItem != null) {
                downloadItem.setVisible(shouldShow && canDownload(uri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(shouldShow && isQueuedOrDownloading(uri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(cacheService.hasEntry(getCurrentUri()));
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
        // When the cache service is not bound, the cache actions fall back to an intent sent to
        // AudioCacheService. Cancel is the exception: it needs the bound service and otherwise
        // does nothing.
        switch (item.getItemId()) {
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteCachedFile(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.downloadFile(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // Loads the playlist's current episode into this screen. A current index of -1
                    // means nothing is current, and only a toast is shown.
                    int current = playlist.getCurrentIndex();
                    if (current != -1) {
                        loadTrack(current);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();;
                }
                return true;
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            case R.id.rewind:
                // Rewinds whatever the service is playing from this playlist and clears the stored
                // position of the playlist's current item, which may differ from the shown one.
                // The seek bar is reset only when the service is on the shown episode.
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setProgress(audioItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isServicePlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.share:
                // Builds "title (artist, album, date) uri" and leaves out empty parts; "Ep 5" by
                // "Host" with no album and a parseable date gives "Ep 5 (Host, <date>) <uri>". A
                // date that fails to parse is dropped. If a playlist is held but has no item at
                // the index, the shared title is the empty sharedText, not the activity title.
                String sharedText = "";
                String shareTitle = getTitle().toString();
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        String title = track.title;
                        String artist = track.artist;
                        String album = track.album;
                        String pubDate = track.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                        if (hasArtist || hasAlbum || hasPubDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                if (hasPubDate) {
                                    Date dt = DateParser.parse(pubDate);
                                    if (dt != null ) {
                                        title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                if (hasPubDate) {
                                    Date dt = DateParser.parse(pubDate);
                                    if (dt != null ) {
                                        title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date dt = DateParser.parse(pubDate);
                                if (dt != null ) {
                                    title += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += track.uri;

                        sharedText = title;
                    }
                    shareTitle = sharedText;
                }

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The built text fills the format argument of listening_to and is sent with
                // ACTION_SEND as plain text.
                String shareBody = getString(R.string.listening_to, shareTitle);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
                return true;
            case R.id.stop:
                // Stop is sent only when the service holds this playlist, whatever track it is on.
                if (isServicePlayingPlaylist()) {
                    Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(startIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Skips an id that is already in the menu, so no second item with the same id is added.
     */
    private static void addContextItem(ContextMenu menu, int id, int resid) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, 0, resid);
        }
    }

    /**
     * Rebuilt on each long press from the current cache and playback state. The numeric ids 11 to
     * 19 added here are the ones onContextItemSelected handles.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Without the cache service or a playlist, the menu has only its header.
        if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // A remote episode with no cached copy gets its download, cancel and stream choices
            // from its cache status; the other branches cover cached or non-remote episodes.
            if (item != null && item.isRemote() && !cacheService.hasEntry(getCurrentUri())) {
                if (downloadEnabled && canDownload(getCurrentUri())) {
                    addContextItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addContextItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addContextItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                String uri = getCurrentUri();
                // Stream is offered only when the status is none of STREAMING, DOWNLOADING,
                // DOWNLOADED, PLAYING or PAUSED, so a QUEUED download still allows it.
                CacheItem.CacheState status = cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheState.NONE;
                if (status != CacheItem.CacheState.STREAMING &&
                        status != CacheItem.CacheState.DOWNLOADING &&
                        status != CacheItem.CacheState.DOWNLOADED &&
                        status != CacheItem.CacheState.PLAYING &&
                        status != CacheItem.CacheState.PAUSED) {
                    addContextItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isServicePlayingCurrent() && audioService.isPlaying()) {
                    addContextItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                    addContextItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if (audioService != null) {
                if (!isServicePlayingCurrent() || !audioService.isPlaying()) {
                    addContextItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isServicePlayingCurrent() && audioService.isPlaying()) {
                    addContextItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                    addContextItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // audioService is null here, so isServicePlayingCurrent() is false and the
                // condition short-circuits before audioService.isPlaying() is reached; Play is
                // always added.
                if (!isServicePlayingCurrent() || !audioService.isPlaying()) {
                    addContextItem(menu, 15, R.string.audio_context_menu_play);
                }
            }
            // seekBar may be null after onStop until it is looked up again, so rewind is offered
            // only while the field is set and shows a position above zero.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addContextItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            // Any episode with a cache entry can be deleted, whether remote or not.
            if (cacheService.hasEntry(getCurrentUri())) {
                addContextItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem itemStub) {
        switch (itemStub.getItemId()) {
            case 18: // rewind
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setProgress(audioItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isServicePlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case 17: // stop
                if (isServicePlayingPlaylist()) {
                    Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(startIntent);
                }
                break;
            case 16: // pause
                if (isServicePlayingCurrent()) {
                    pausePlayback();
                }
                break;
            case 14: // stream
                // Forces streaming for this choice, whatever playMode says.
                playTrack(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                break;
            case 11: // download and play
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // Android treats PendingIntents with equal intents and the same request
                        // code as one, so each download-and-play takes its code from
                        // RequestCodes.next().
                        int rc = RequestCodes.next();
                        PendingIntent pendingIntent =
                                Podcast_1580910318_d71cd27ce6.buildPendingPlayIntent(
                                        this, playlist, trackIndex, item.title, rc);

                        if (cacheService != null) {
                            // The same PendingIntent, built for this playlist and index, goes to
                            // the bound service or, when the service is unbound, into the
                            // AUTOPLAY_INTENT extra with AUTOPLAY set to true.
                            cacheService.enqueueDownload(getCurrentUri(), false, true, pendingIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(downloadIntent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            case 12: // download
                if (cacheService != null) {
                    cacheService.downloadFile(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case 13: // cancel download
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;
            case 15: // play
                // Uses playMode, so with a non-STREAM setting an uncached remote episode is
                // downloaded instead of streamed.
                playTrack(playMode);
                getActivityTitleForAnalytics();
                break;
            case 19: // delete
                if (cacheService != null) {
                    cacheService.deleteCachedFile(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;
            default:
                return super.onContextItemSelected(itemStub);
        }
        return true;
    }

    /**
     * Finds the seek bar lazily and keeps it in the field; returns null if the layout has none.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the service holds the same playlist, whichever track it is on and whether or not
     * it is playing.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Uses only the playlist's own current index, not the service, so it can be true with no
     * service bound.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Adds a track check to isServicePlayingPlaylist. It does not test whether audio is actually
     * playing, so a paused or stopped service on this episode also counts.
     */
    private boolean isServicePlayingCurrent() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentTrackIndex == trackIndex;
    }

    /**
     * Every status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING allows a download, including
     * NONE, STREAMING, PAUSED and ERROR.
     */
    private boolean canDownload(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = cacheService.getStatus(uri);
        return status != CacheItem.CacheState.QUEUED &&
                status != CacheItem.CacheState.DOWNLOADING &&
                status != CacheItem.CacheState.DOWNLOADED &&
                status != CacheItem.CacheState.PLAYING;
    }

    /**
     * Only DOWNLOADING counts here. updateDownloadMenuItems uses it for the cancel item, while
     * onPrepareOptionsMenu and the context menu use isQueuedOrDownloading.
     */
    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = cacheService.getStatus(uri);
        return status == CacheItem.CacheState.DOWNLOADING;
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheState status = cacheService.getStatus(uri);
        return status == CacheItem.CacheState.QUEUED ||
                status == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Uses the same test as isServicePlayingCurrent. The cache entry is marked PAUSED before the
     * PAUSE intent goes out, so the stored status changes without waiting for the service.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentTrackIndex == trackIndex) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
            }
            Intent startIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(startIntent);
        }
    }

    /**
     * Returns zero when there is no seek bar, so SEEK_TO is then 0.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Starts the shown episode. Local files and resources play at once. A remote, non-asset item
     * plays from cache if it has an entry, streams if playbackType is STREAM, and otherwise is
     * downloaded with downloadFile(uri, true) when canDownload allows. An asset that is neither a
     * local file nor a resource matches no branch, and nothing is sent.
     */
    private void playTrack(PlayerType playbackType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // The service gets this playlist and its settings before the PLAY intent, so
            // TRACK_INDEX refers to the same list.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setCachingEnabled(true);
            }
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                if (audioItem.isLocalFile() || audioItem.isResource()) {
                    Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    // The seek bar's current value goes out as SEEK_TO and is also stored as the
                    // episode's progress, so a later load restores the same spot.
                    int seekProgress = getSeekProgress();
                    intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
                    if (cacheService != null) {
                        cacheService.setProgress(audioItem.uri, seekProgress);
                    }
                    setStatusState(CacheItem.CacheState.PLAYING);
                    startAndBind(intent);

                } else if (!audioItem.isAsset() && audioItem.isRemote()) {
                    // Play from cache when the file is there
                    if (cacheService != null) {
                        if (cacheService.hasEntry(audioItem.uri)) {
                            Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                            int seekProgress = getSeekProgress();
                            intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
                            cacheService.setProgress(audioItem.uri, seekProgress);
                            // If the service is already on this URI and streaming it, the label
                            // stays STREAMING even though a cached entry now exists.
                            if (audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                                setStatusState(CacheItem.CacheState.STREAMING);
                            } else {
                                setStatusState(CacheItem.CacheState.PLAYING);
                            }
                            startAndBind(intent);
                        } else {
                            if (playbackType == PlayerType.STREAM) {
                                // Play from stream
                                Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                int seekProgress = getSeekProgress();
                                intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekProgress);
                                cacheService.setProgress(audioItem.uri, seekProgress);
                                // The mirror case: if the service is already on this URI and
                                // playing from cache, the label stays PLAYING.
                                if (audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache()) {
                                    setStatusState(CacheItem.CacheState.PLAYING);
                                } else {
                                    setStatusState(CacheItem.CacheState.STREAMING);
                                }
                                startAndBind(intent);
                                // Returns here so the download path below is not reached.
                                return;
                            }

                            // Reached only when playbackType is not STREAM. The seek progress is
                            // stored before the download starts, so the position is kept.
                            if (canDownload(audioItem.uri)) {
                                String uri = audioItem.uri;
                                if (uri != null && uri.length() > 0) {
                                    // Downloads need external storage; without it only a toast is
                                    // shown and nothing starts.
                                    if (NetworkState.isExternalStorageAvailable()) {
                                        cacheService.setProgress(audioItem.uri, getSeekProgress());
                                        boolean started = cacheService.downloadFile(uri, true);
                                        if (!started) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();;
                    }
                }
            }
        }
    }

    /**
     * Returns the URI of the item at trackIndex, or an empty string when there is no playlist or
     * no item; the receivers compare only non-empty URIs with it.
     */
    private String getCurrentUri() {
        String fileUri = "";

        if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                fileUri = track.uri;
            }
        }
        return fileUri;
    }

    /**
     * False for null or empty input, so a broadcast missing its file extra never matches the shown
     * episode.
     */
    private boolean isCurrentItem(String fromUri) {
        return fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri());
    }

    /**
     * STOPPED and READY clear the status line; every other state shows the label from getLabel.
     */
    private void setStatusState(CacheItem.CacheState state) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Returns NONE while the cache service is not bound.
     */
    private CacheItem.CacheState getCacheStatus(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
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
     * Uses GONE, so the hidden progress bar takes no space in the layout.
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
     * Does nothing when the playlist is missing or has no item at the index, so trackIndex changes
     * only together with the shown content.
     */
    private void loadTrack(int track) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(track);
            if (audioItem != null) {
                trackIndex = track;
                String audioTitle = audioItem.title;
                String audioDesc = audioItem.description;
                String audioDate = "";

                if (audioItem.date != null && audioItem.date.length() > 0) {
                    Date pubDate = DateParser.parse(audioItem.date);
                    Date currentDate = new Date();
                    if (pubDate != null) {
                        // 60 * 1000 ms sets a one-minute minimum resolution, so a span under a
                        // minute is reported in minutes. A date that DateParser cannot parse is
                        // shown as its raw text.
                        audioDate = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), 60 * 1000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        audioDate = audioItem.date;
                    }
                }
                TextView textView = null;
                textView = (TextView) findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(audioTitle);
                }
                textView = (TextView) findViewById(R.id.track_text);
                String trackText = "";

                if (trackIndex != -1 && playlist != null) {
                    // trackIndex is zero-based, so index 0 of a 12-item playlist passes 1 and 12
                    // to x_of_y.
                    trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (textView != null) {
                        textView.setText(trackText);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                textView = (TextView) findViewById(R.id.date_text);
                if (audioDate != null && audioDate.length() > 0) {
                    if (textView != null) {
                        textView.setText(audioDate);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                textView = (TextView) findViewById(R.id.description_text);
                if (textView != null) {
                    // A null description shows the no_description text.
                    if (audioDesc != null) {
                        textView.setText(audioDesc);
                    } else {
                        textView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistLabel = null;
                View artistLabelLine = null;
                TextView artistText = null;

                String artist = "";
                boolean hasArtist = artist != null && artist.length() > 0;

                artistLabel = (TextView) findViewById(R.id.artist_heading);
                artistLabelLine = findViewById(R.id.artist_line);
                artistText = (TextView) findViewById(R.id.artist_text);

                if (hasArtist) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistLabelLine != null) {
                        artistLabelLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistLabelLine != null) {
                        artistLabelLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // The status line shows the cache state first; the download bar stays only while
                // this episode is DOWNLOADING.
                updateCacheStatus(audioItem.uri);
                if (getCacheStatus(audioItem.uri) != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // A stored position above zero is put on the seek bar and the time text; a
                // position of zero leaves them as they are.
                restoreSeekProgress(audioItem.uri);

                // Duration is in seconds but the seek bar works in milliseconds, so 1800 s gives a
                // max of 1,800,000. updateSeekBarState later uses the service's duration when the
                // service is on this episode.
                if (audioItem.duration > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(audioItem.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }

                // Menu items are refreshed before syncing with the service, so their visibility
                // reflects the new trackIndex.
                updateGoToTrackItem();
                updateDownloadMenuItems();

                // Brings buttons, blink and status in line with the service if it is already on
                // this episode.
                syncWithServiceState();

                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(AppBranding.getActivityName(Podcast_1580910318_d71cd27ce6_Episode.this, analyticsId)).append(")");
            }
        }
    }

    /**
     * Visible when the service holds this playlist, an episode is loaded, and the playlist's
     * current index is not the shown one. The menu is invalidated only when that visibility
     * actually changes.
     */
    private void updateGoToTrackItem() {
        if (goToTrackItem != null) {
            boolean oldVisible = goToTrackItem.isVisible();
            boolean newVisible = audioService != null && trackIndex != -1 && isServicePlayingPlaylist() && !isCurrentTrack();
            if (oldVisible != newVisible) {
                goToTrackItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Follows the same visibility rules as onPrepareOptionsMenu, except that cancel uses
     * isDownloading and downloadEnabled is not checked. The menu is rebuilt only when at least one
     * item changed.
     */
    private void updateDownloadMenuItems() {
        boolean invalidateMenu = false;
        if (cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean shouldShow = item != null && item.isRemote() && !cacheService.hasEntry(uri);

            if (downloadItem != null) {
                boolean oldVisible = downloadItem.isVisible();
                boolean newVisible = shouldShow && canDownload(uri);
                if (oldVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    invalidateMenu = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean oldVisible = cancelDownloadItem.isVisible();
                boolean newVisible = shouldShow && isDownloading(uri);
                if (oldVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    invalidateMenu = true;
                }
            }

            if (deleteItem != null) {
                boolean oldVisible = deleteItem.isVisible();
                boolean newVisible = cacheService.hasEntry(getCurrentUri());
                if (oldVisible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    invalidateMenu = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateMenu = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateMenu = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidateMenu = true;
            }
        }

        if (invalidateMenu) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * A known cache status takes priority over the playback default, so a DOWNLOADED episode that
     * is playing is labelled DOWNLOADED, while NONE falls back to defaultStatus.
     */
    private CacheItem.CacheState resolveCacheStatus(String uri, CacheItem.CacheState defaultStatus) {
        CacheItem.CacheState cacheStatus = cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheState.NONE;
        if (cacheStatus != CacheItem.CacheState.NONE) return cacheStatus;
        return defaultStatus;
    }

    /**
     * When the service is bound but on another track, ps is null and only the buttons are updated.
     */
    private void syncWithServiceState() {
        if (audioService != null) {
            updateButtons(audioService.isPlaying() && isServicePlayingCurrent());
            AudioService.PlaybackState ps = isServicePlayingCurrent() ? audioService.getState() : null;

            // These branches match the STATE_CHANGED handling in AudioServiceReceiver, so loading
            // an episode and receiving a broadcast give the same display.
            if (ps == AudioService.PlaybackState.Playing) {
                updateSeekBarState();
                stopBlink();
                setStatusState(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));

            } else if (ps == AudioService.PlaybackState.Paused) {
                startBlink();
                setStatusState(CacheItem.CacheState.PAUSED);

            } else if (ps == AudioService.PlaybackState.Stopped) {
                // Stopped sets the seek bar and the time text back to zero.
                resetProgress();
                stopBlink();
                setStatusState(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));

            } else if (ps == AudioService.PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote()) {
                        // "Buffering" is shown only for a remote item with no cached copy.
                        if (cacheService == null || !cacheService.hasEntry(item.uri)) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the cache service is unbound, leaving the status line as it was.
     */
    private void updateCacheStatus(String uri) {
        if (cacheService != null) {
            CacheItem.CacheState status = cacheService.getStatus(uri);
            setStatusState(status);
        }
    }

    private void restoreSeekProgress(String uri) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(uri);
            if (progress > 0) {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatMillis(progress));
                }
            }
        }
    }

    /**
     * Resets only the display; the progress stored in the cache is not changed here.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Finds the seek bar again on each call. When the service is prepared and on this episode, it
     * uses the service's duration and position in milliseconds and, while playing, starts
     * progressUpdater; otherwise it shows the stored cache progress. It then attaches a new change
     * listener and updates the buttons.
     */
    private void updateSeekBarState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean playingSameList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean playingCurrentTrack = playingSameList && audioService.currentTrackIndex == trackIndex;
            if (audioService.isPrepared() && playingCurrentTrack) {
                seekBar.setMax(audioService.getDuration());
                int seekValue = audioService.getPosition();
                if (seekValue > 0) {
                    seekBar.setProgress(seekValue);
                    setCurrentTime(TimeFormatter.formatMillis(seekValue));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int maxDurationMs = audioService.getDuration();
                if (maxDurationMs > 0) {
                    setTotalTime(TimeFormatter.formatMillis(maxDurationMs));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // progressUpdater then re-posts itself every 1000 ms while the service plays.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && audioItem != null) {
                    int progress = cacheService.getProgress(audioItem.uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // Without the cache service or an item, the bar goes to zero but the time text
                    // is left as it was.
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser filters out the setProgress calls made by this class, so only user
                    // drags reach the service.
                    if (fromUser && audioService != null) {
                        boolean playingSameList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean playingCurrentTrack = playingSameList && audioService.currentTrackIndex == trackIndex;
                        // When the service is not on this episode, only the displayed time and
                        // stored progress change; playTrack later sends that value as SEEK_TO.
                        if (playingCurrentTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                        if (cacheService != null) {
                            cacheService.setProgress(getCurrentUri(), progress);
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

            // Uses the same playingCurrentTrack as above, so Pause shows only if the service plays
            // this episode.
            boolean isPlaying = audioService.isPlaying() && playingCurrentTrack;
            updateButtons(isPlaying);
        }
    }

    /**
     * Shows exactly one of play and pause and points the container's click at the matching action.
     */
    private void updateButtons(boolean isPlaying) {
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    private void setTotalTime(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * startService keeps the service running beyond the binding. A bound service only gets a seek
     * bar refresh; otherwise a new bind is requested, and audioConnection does that refresh on
     * connect.
     */
    private void startAndBind(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            audioBindingRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBarState();
        }
    }

    /**
     * Used while playback is paused, so the current time flashes.
     */
    private void startBlink() {
        if (blinkTimer != null) blinkTimer.start();
    }

    /**
     * Stops the timer only once currentTimeText has been looked up, and leaves the text visible in
     * case the last tick hid it.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            if (currentTimeText != null) {
                blinkTimer.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plays with the preferred playMode, the same as the Play context item.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playTrack(playMode);
            getActivityTitleForAnalytics();
        }
    }

    private PlayClickListener playClickListener = new PlayClickListener();

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Handles the audio service's local broadcasts. Each action is checked against the shown
     * episode before it changes anything.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        public static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED";
        public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED";
        public static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED";
        public static final String BROADCAST_TRACK_CHANGED  = "com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED";
        public static final String BROADCAST_ERROR = "com.ixlerel.dev22839.app160638.broadcast.ERROR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (BROADCAST_STATE_CHANGED.equals(intentAction)) {
                String playerState = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");

                // Acts only on broadcasts of player type 2 whose item is the playlist's current
                // item, and only when that current index is the shown episode.
                if (playerType == 2 && playlist != null && audioItem != null &&
                        playlist.getCurrentIndex() == trackIndex && audioItem.isSameAs(playlist.getCurrentItem())) {
                    // The STATE extra must be an exact PlaybackState name. Enum.valueOf throws on a
                    // null or unknown name.
                    AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(playerState);

                    // Pause shows only while the new state is Playing.
                    updateButtons(ps == AudioService.PlaybackState.Playing);

                    if (ps == AudioService.PlaybackState.Playing) {
                        updateSeekBarState();
                        stopBlink();
                        setStatusState(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
                    } else if (ps == AudioService.PlaybackState.Paused) {
                        startBlink();
                        setStatusState(CacheItem.CacheState.PAUSED);

                    } else if (ps == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        stopBlink();
                        setStatusState(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));

                    } else if (ps == AudioService.PlaybackState.Preparing) {
                        stopBlink();
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(trackIndex);
                            if (trackItem != null && trackItem.isRemote()) {
                                if (cacheService == null || !cacheService.hasEntry(trackItem.uri)) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    // Only a Playing state refreshes the go-to-current-track item.
                    if (ps == AudioService.PlaybackState.Playing) updateGoToTrackItem();
                } else {
                    // A state change for another player type or another track puts this screen
                    // back to idle: zero progress, Play shown and no blinking.
                    resetProgress();
                    updateButtons(false);
                    stopBlink();
                }
            } else if (BROADCAST_POSITION_CHANGED.equals(intentAction)) {
                // Position updates for other URIs are ignored; the matching one moves the seek bar
                // and is stored as progress.
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (!isCurrentItem(fromUri)) {
                    return;
                }
                int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                }
                if (cacheService != null) {
                    cacheService.setProgress(fromUri, position);
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(intentAction)) {
                // Nothing to update on this screen.
            } else if (BROADCAST_TRACK_CHANGED.equals(intentAction)) {
                // Follows the service to its new track only while the service holds this playlist
                // and the index differs from the shown one.
                int index = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                if (index != trackIndex && isServicePlayingPlaylist()) {
                    loadTrack(index);
                }
            } else if (BROADCAST_ERROR.equals(intentAction)) {
                // Errors are shown only while the audio service is bound.
                if (audioService != null) {
                    setStatusState(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Connects the audio service. Depending on whether this screen holds a playlist, it either
     * hands that playlist to the service or adopts the service's playlist.
     */
    private ServiceConnection audioConnection = new ServiceConnection () {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // serviceRef.get() may return null. The connection is then ignored and serviceBound
            // stays false, while audioBindingRequested stays set so onStop still unbinds.
            ServiceBinder b = (ServiceBinder) binder;
            audioService = (AudioService) b.serviceRef.get();
            if (audioService == null) {
                return;
            }
            serviceBound = true;
            updateSeekBarState();
            if (playlist != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one gets this playlist and player type 2.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        // Using the service's instance means the current index and state are
                        // shared with the service.
                        playlist = audioPlaylist;
                    } else {
                        if (audioPlaylist.playbackState == AudioService.PlaybackState.Preparing ||
                                audioPlaylist.playbackState == AudioService.PlaybackState.Playing ||
                                audioPlaylist.playbackState == AudioService.PlaybackState.Paused) {
                            // Do nothing, keep playing current list.
                        } else {
                            // Only update list when it is not playing anything.
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                }
                // The menus depend on audioService, which has just become available.
                supportInvalidateOptionsMenu();
                if (audioService != null) {
                    if (playlist.getCurrentIndex() == trackIndex) {
                        // Resumes the blink for an episode the service is paused on.
                        if (audioService.state == AudioService.PlaybackState.Paused) {
                            AudioItem currentTrack = playlist.getCurrentItem();
                            if (currentTrack != null && currentTrack.isSameAs(audioService.getCurrentItem())) {
                                startBlink();
                            }
                        }
                    }
                }
            } else {
                // With no playlist yet, the screen adopts the service's playlist if this activity
                // class set it, matched by its full class name or by containing classNameFragment,
                // and loads its current track.
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String podActivityClassName = Podcast_1580910318_d71cd27ce6_Episode.this.getClass().getName();
                        if (podActivityClassName.equals(audioPlaylist.activityClassName) ||
                                podActivityClassName.contains(audioPlaylist.classNameFragment)) {
                            playlist = audioPlaylist;
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the references are dropped; audioBindingRequested stays set so onStop still
            // unbinds.
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * Handles cache service broadcasts for the shown episode; most actions compare the FROM_URI
     * extra with getCurrentUri.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public static final String BROADCAST_LOADED = "com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED";
        public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING";
        public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED";
        public static final String BROADCAST_STATUS = "com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE";
        public static final String BROADCAST_ALREADY_IN_CACHE = "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE";
        public static final String BROADCAST_DELETED = "com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED";
        public static final String BROADCAST_CANCELLED = "com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED";
        public static final String BROADCAST_ERROR = "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (BROADCAST_LOADED.equals(intentAction)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (fileName != null) {
                    // Only the two files this screen loads trigger a menu refresh.
                    if (fileName.equals("audio_cache.dat") ||
                            fileName.equals("Podcast_1580910318_d71cd27ce6_cache.dat")) {
                        updateDownloadMenuItems();
                    }
                }
            } else if (BROADCAST_DOWNLOADING.equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        updateDownloadMenuItems();
                    }
                }
            } else if (BROADCAST_DOWNLOADED.equals(intentAction) ||
                    BROADCAST_ALREADY_IN_CACHE.equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                        setStatusState(CacheItem.CacheState.DOWNLOADED);
                        if (cacheService != null && playlist != null) {
                            // -1 means the audio service is not on this episode. In that case only
                            // the status is written and the progress is left as stored.
                            int savePosition = -1;
                            if (isServicePlayingCurrent()) {
                                // The live position is written together with DOWNLOADED, so the
                                // stored progress matches the service's position.
                                savePosition = audioService.getPosition();
                            }
                            if (savePosition != -1) {
                                cacheService.setProgressAndStatus(fromUri, savePosition, CacheItem.CacheState.DOWNLOADED);
                            } else {
                                cacheService.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if (BROADCAST_DELETED.equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        setStatusText(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            // The "deleted" text stays for 4500 ms. The line then shows PLAYING or
                            // PAUSED from the service, or the cache status if the service is
                            // unbound or neither playing nor paused.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService == null) {
                                        if (cacheService != null) {
                                            CacheItem.CacheState status = cacheService.getStatus(getCurrentUri());
                                            setStatusState(status);
                                        }
                                    } else {
                                        if (audioService.isPlaying()) {
                                            setStatusState(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setStatusState(CacheItem.CacheState.PAUSED);
                                        } else {
                                            if (cacheService != null) {
                                                CacheItem.CacheState status = cacheService.getStatus(getCurrentUri());
                                                setStatusState(status);
                                            }
                                        }
                                    }
                                    updateDownloadMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1580910318_d71cd27ce6_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (BROADCAST_CANCELLED.equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        setStatusState(CacheItem.CacheState.CANCELLED);
                        updateDownloadMenuItems();
                    }
                }
            } else if (BROADCAST_ERROR.equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatusState(CacheItem.CacheState.ERROR);
                        }
                        updateDownloadMenuItems();
                    }
                }
            } else if (BROADCAST_STATUS.equals(intentAction)) {
                // Unlike the other actions, this one takes its URI from the FILE extra.
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                        if (status != null) {
                            // The STATUS extra must be an exact CacheState name, because valueOf
                            // throws otherwise.
                            CacheItem.CacheState cacheStatus = CacheItem.CacheState.valueOf(status);
                            setStatusState(cacheStatus);
                            updateDownloadMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects the cache service, loads its data files, then refreshes status, seek position and
     * menus for the shown episode.
     */
    private ServiceConnection cacheConnection = new ServiceConnection () {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder b = (ServiceBinder) binder;
            cacheService = (AudioCacheService) b.serviceRef.get();
            cacheBound = true;
            if (cacheService != null) {
                // The shared cache file is selected first, then this podcast's own file is merged
                // in.
                cacheService.switchToFile("audio_cache.dat");
                cacheService.loadAndMerge("Podcast_1580910318_d71cd27ce6_cache.dat");
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        updateCacheStatus(audioItem.uri);
                        boolean checkCache = true;
                        if (audioService != null) {
                            // The stored position is restored only when the service is not on this
                            // episode, since updateSeekBarState already shows the live position in
                            // that case.
                            checkCache = !(playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex);
                        }
                        if (checkCache) {
                            restoreSeekProgress(audioItem.uri);
                        }
                    }
                    updateDownloadMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Reports file-download events for the shown episode; broadcasts without a URI or for another
     * URI return early.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED";
        public static final String BROADCAST_PROGRESS = "com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS";
        public static final String BROADCAST_CANCELLED = "com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED";
        public static final String BROADCAST_ERROR = "com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (BROADCAST_PROGRESS.equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                if (!fromUri.equals(getCurrentUri())) {
                    return;
                }
                long progress = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);

                // With a known total, the bar is sized from the converted values and shown only
                // while the converted progress is below the converted total; it is hidden once
                // they meet.
                if (total > 0) {
                    String statusString = TimeFormatter.formatProgress(
                            context, progress, total,
                            context.getString(R.string.downloading_x_of_y_bytesize));
                    setStatusText(statusString);

                    // ProgressBar takes int values, so the long byte counts go through
                    // TimeFormatter.toProgress before use.
                    int progressValue = TimeFormatter.toProgress(progress);
                    int totalValue = TimeFormatter.toProgress(total);

                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                    }
                    if (downloadProgress != null) {
                        downloadProgress.setMax(totalValue);
                        downloadProgress.setProgress(progressValue);
                        downloadProgress.setVisibility(progressValue < totalValue ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // Without a total, only the byte count is shown and the bar is left untouched.
                    String statusString = TimeFormatter.formatProgress(
                            context, progress, context.getString(R.string.downloading_x_bytesize));
                    setStatusText(statusString);
                }
                updateDownloadMenuItems();
            } else if (BROADCAST_CANCELLED.equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                if (!fromUri.equals(getCurrentUri())) {
                    return;
                }
                // Cancel and error both hide the download bar and refresh the menu items.
                setStatusState(CacheItem.CacheState.CANCELLED);
                hideDownloadProgress();
                updateDownloadMenuItems();
            } else if (BROADCAST_ERROR.equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }
                if (!fromUri.equals(getCurrentUri())) {
                    return;
                }
                String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    // Show cache error
                    setStatusState(CacheItem.CacheState.ERROR);
                }
                hideDownloadProgress();
                updateDownloadMenuItems();
            }
        }
    }

    /**
     * Refreshes the seek bar from the service position and re-posts itself every 1000 ms while
     * playing. A paused service gets one last refresh and then the loop ends; the loop also ends
     * once onStop clears seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null &&
                    (audioService.isPlaying() || audioService.isPaused())) {
                boolean playingSameList = playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist());
                boolean playingCurrentTrack = playingSameList &&
                        audioService.currentTrackIndex == trackIndex;
                // The position is shown only while the service is on this episode, but the loop
                // keeps running as long as the service plays.
                if (playingCurrentTrack) {
                    int seekValue = audioService.getPosition();
                    if (seekValue > 0) {
                        seekBar.setProgress(seekValue);
                        setCurrentTime(TimeFormatter.formatMillis(seekValue));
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

    /**
     * The runnable toggles the current-time text each time BlinkTimer calls it; startBlink and
     * stopBlink drive it while playback is paused.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                if (blinkVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

}
