/*
 * Shows one episode of a podcast playlist: its title, date, position in the list and description,
 * plus controls to play, pause, seek, download, cancel, delete and share it. Playback goes through
 * a bound AudioService and downloads through a bound AudioCacheService, both bound in onStart and
 * released in onStop. Three local broadcast receivers registered over the same span turn service
 * events back into seek bar, status text, control and menu updates. All views and service calls
 * key off trackIndex and _playlist, which come from saved state, the launching intent, the
 * playlist manager or the audio service's own playlist.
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

public class Podcast_1580911400_b01dce8e97_Episode extends AndromoActivity {

    /**
     * Reusable helper to decide if this activity is reachable from the parent activity.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    /**
     * -1 means not yet resolved; onCreate looks it up once from AppBranding, and showTrack passes
     * it to AppBranding.getActivityName.
     */
    int brandingId = -1;

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The base class reads these parent class names from a string-array resource rather than
        // from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580911400_b01dce8e97_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Static, so it is shared by every instance; when false, onPrepareOptionsMenu and
     * refreshMenuItems hide the download, cancel and delete items, and onCreateContextMenu leaves
     * out the two download entries.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Index into _playlist of the episode on screen, or -1 before any is shown. Only showTrack
     * changes it, and only to an index that has an item. onSaveInstanceState stores it under
     * "Track", and getCurrentUri, play and the menu logic all read it.
     */
    private int trackIndex = -1;

    /**
     * Filled in onCreateOptionsMenu and null until the menu is inflated, which is why every
     * refresh method checks these for null before toggling visibility.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * When true the share item is forced into the toolbar with its own icon; when false it is
     * removed from the menu entirely.
     */
    private boolean shareEnabled = true;

    /**
     * Starts as STREAM but is overwritten from PodcastPreferences on every onStart; the play
     * button and context item 15 pass it to play, where only STREAM changes the branch taken for
     * remote, uncached items.
     */
    private PlayerType playbackType = PlayerType.STREAM;

    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * The two flags for each service are kept apart because bindService returns before the
     * connection arrives. "Requested" is set as soon as bindService is called and "bound" only in
     * onServiceConnected. onStart skips binding if either is set, and onStop unbinds if either is
     * set, so a bind that is still pending is released as well.
     */
    private boolean playerBound;
    private boolean playerBindRequested;
    private boolean cacheBound;
    private boolean cacheBindRequested;
    /**
     * Can be replaced by the audio service's own Playlist instance when the two match (see
     * audioServiceConnection). After that, getCurrentIndex and getCurrentItem reflect what the
     * service is playing.
     */
    private Playlist _playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Under Java declarator rules only toolbarTextColor gets the initializer; toolbarColor starts
     * at 0 until onToolbarSwatchReady stores a primary color.
     */
    private int toolbarColor, toolbarTextColor = 0xDFFFFFFF;

    /**
     * Built when the activity is constructed, on the main thread. It is used only to delay
     * restoring the status text after a cached file is deleted.
     */
    private final Handler mainHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken before onStart runs, because onStart registers the three receivers through it and
        // onStop unregisters them.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1580911400_b01dce8e97_activity_title);

        // load player controls
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        // After the first inflate the stub is replaced in the hierarchy and findViewById no longer
        // finds it, so the null check covers a second pass as well as layouts without the stub.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.episode_controls);
            // With View.NO_ID the inflated root keeps the id declared in its own layout.
            viewStub.setInflatedId(View.NO_ID);
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Each button is looked up only if it is not yet cached, after the stub has been inflated.
        // Registering it for a context menu makes a long press open the menu built in
        // onCreateContextMenu.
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
        // Resolved once per instance; the -1 check keeps a later call from looking it up again.
        if (brandingId == -1) {
            brandingId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580911400_b01dce8e97");
        }
        // The restored index is what onStart shows first, taking priority over the intent's
        // TRACK_INDEX. After a configuration change the screen therefore returns to the episode
        // last shown, not the one it was first launched with.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (_playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        if (_playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                _playlist = Podcast_1580911400_b01dce8e97_PlaylistManager.getCurrentPlaylist();
                showTrack(track);
            }
        }

        // The banner goes into contentAdLayout here, and onDelayedAdLoad loads it again into the
        // same layout.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, layout);

        // While this screen is in front, the hardware volume keys adjust the music stream rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Color.WHITE is not used literally here; applyColor treats it as a request to take the
        // text color from the toolbar theme.
        applyColor(Color.WHITE);
    }

    /**
     * White selects the theme path: the toolbar_theme attribute is resolved, and if it is non-zero
     * its text color is used; if it is zero the previous toolbarTextColor stays (0xDFFFFFFF on
     * first use). Any other value, such as a swatch body color of opaque black, is used as is. The
     * chosen color then tints the play and pause icons with SRC_IN, which keeps each icon's shape
     * but replaces its color, and recolors the five time, status, track and date labels.
     */
    private void applyColor(int textColor) {
        if (textColor == Color.WHITE) {
            int toolbarTheme = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                toolbarTextColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        } else {
            toolbarTextColor = textColor;
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(toolbarTextColor);
        }
        textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(toolbarTextColor);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(toolbarTextColor);
        }
        textView = (TextView) findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(toolbarTextColor);
        }
        textView = (TextView) findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(toolbarTextColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int primary, int body) {
        // A primary of -1 means no swatch color, and both backgrounds are left alone. The body
        // color is still applied, and a body of Color.WHITE falls back to the theme color as in
        // applyColor.
        if (primary != -1) {
            toolbarColor = primary;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
            linearLayout = (LinearLayout) findViewById(R.id.episode_header);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyColor(body);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The playlist is fetched lazily from the manager. A stored trackIndex wins over the
        // intent extra, and an extra of -1 leaves the screen empty until something else calls
        // showTrack.
        if (_playlist == null) {
            _playlist = Podcast_1580911400_b01dce8e97_PlaylistManager.getCurrentPlaylist();
        }
        if (_playlist != null) {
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

        // Read on every start, so a change made in the PodcastPreferences screen opened from the
        // menu takes effect on return.
        playbackType = PodcastPreferences.getPlayerType(this);

        // bind audio service
        if (!playerBound && !playerBindRequested) {
            playerBindRequested = true;

            Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The same player type value is written in play and audioServiceConnection, and
            // compared in audioServiceConnection and AudioServiceReceiver; a change must be made
            // at every one of those places.
            audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            // The service is started as well as bound, so by the Android service rules it keeps
            // running after onStop unbinds until something stops it.
            cacheBindRequested = true;

            Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(audioIntent); // explicitly start service before binding
            // pass in flags 65 = 1 (> BIND_AUTO_CREATE) + 64 (> BIND_IMPORTANT)
            bindService(audioIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            // If the cache service is already bound, the same two file calls run in the same order
            // as in cacheServiceConnection, so both paths leave the service on the same files.
            if (cacheBound && audioCacheService != null) {
                audioCacheService.switchToFile("audio_cache.dat");
                audioCacheService.loadAndMerge("Podcast_1580911400_b01dce8e97_cache.dat");
            }
        }

        // register BroadcastReceiver to catch audio state change
        if (audioServiceReceiver == null) {
            IntentFilter stateFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, stateFilter);
            }
        }
        // Download progress, cancel and error events come through this receiver for whatever URI
        // is downloading; FileDownloaderReceiver drops any event whose URI is not the episode on
        // screen.
        if (fileDownloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, downloaderFilter);
            }
        }

        // Cache events cover loading of the cache files, state changes of single entries, and the
        // outcome of downloads and deletions.
        if (audioCacheReceiver == null) {
            IntentFilter audioCacheFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, audioCacheFilter);
            }
        }

        // refreshPlaybackUi returns early when audioService is null, as it is on a first start
        // before the connection arrives; onServiceConnected calls it again once the service is
        // there.
        refreshPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current for a later onStart. The playlist is replaced only
        // when the manager has one, and an extra of -1 leaves the shown episode as it was.
        if (intent != null) {
            setIntent(intent);

            Playlist playlist = Podcast_1580911400_b01dce8e97_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                _playlist = playlist;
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

        // The save is requested while audioCacheService still refers to the bound service; the
        // unbinding below sets it to null.
        AudioCacheService.requestSave(this, audioCacheService);

        // Unbinding covers a bind that is still pending too, since bindService already registered
        // the connection. Clearing both flags and the reference lets the next onStart bind again.
        if (playerBound || playerBindRequested) {
            unbindService(audioServiceConnection);
            playerBound = false;
            playerBindRequested = false;
            audioService = null;
        }
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBindRequested = false;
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
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // These two cached views are cleared so they are looked up again after the next start.
        // Clearing seekBar also stops progressUpdater, which exits when the field is null.
        statusView = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps its runnable from touching currentTimeView after the
        // activity is gone.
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

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, layout);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Holds -1 when no episode was shown; onCreate reads it back under the same key.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mif = getMenuInflater();
        mif.inflate(R.menu.podcast_episode_options_menu, menu);

        // Kept as fields so refreshMenuItems and refreshGoToItem can flip visibility later. When
        // something changes they call supportInvalidateOptionsMenu, which runs
        // onPrepareOptionsMenu again.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(mif, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-current is shown only when the service holds this same playlist, that playlist has
        // a current index, and that index is not the one on screen. For example, with the service
        // on index 3 and this screen on 5 it is visible; on 3 it is hidden.
        if (gotoCurrentItem != null) {
            if (_playlist != null && audioService != null) {
                boolean samePlaylist = _playlist.isSamePlaylist(audioService.getPlaylist());
                int curPlaylistIndex = _playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(samePlaylist && curPlaylistIndex != -1 && curPlaylistIndex != trackIndex);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Download and cancel both need a remote item that has no cache entry. Download also needs
        // canDownload, and cancel needs a QUEUED or DOWNLOADING status. For example, a remote item
        // that is QUEUED shows cancel and hides download. Delete depends only on an existing cache
        // entry.
        if (downloadsEnabled && audioCacheService != null && _playlist != null) {
            boolean downloadVisible = false;
            String uri = getCurrentUri();

            AudioItem item = _playlist.getItem(trackIndex);
            if (item != null && item.isRemote() && !audioCacheService.hasEntry(uri)) {
                downloadVisible = true;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(downloadVisible && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadVisible && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioCacheService.hasEntry(getCurrentUri()));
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
        switch (item.getItemId()) {

            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            }
            // Seeks the service to 0 and stores progress 0 for the playlist's current item, which
            // is the service's track, not necessarily the one on screen. The seek bar here is
            // reset only when the two are the same.
            case R.id.rewind: {
                // only set progress if it's the same file and we can set the progress/seek position
                if (playerAvailable()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && _playlist != null) {
                        AudioItem audioItem = _playlist.getCurrentItem();
                        if (audioItem != null) {
                            audioCacheService.setProgress(audioItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case R.id.stop: {
                // Stop goes to the service as a STOP action through startService rather than as a
                // direct method call, and only when the service holds this playlist.
                if (playerAvailable()) {
                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(audioIntent);
                }
                return true;
            }
            case R.id.download: {
                // With the cache service bound the download is requested directly; otherwise a
                // DOWNLOAD action with the URI and autoplay false starts the service. The request
                // also works while unbound.
                if (audioCacheService != null) {
                    audioCacheService.downloadFile(getCurrentUri(), false); // no autoplay
                } else {
                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(audioIntent);
                }
                return true;
            }
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }
            case R.id.delete: {
                // Delete follows the same pattern as download: a direct call when bound, otherwise
                // a DELETE action carrying the URI.
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUri());
                } else {
                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(audioIntent);
                }
                return true;
            }
            case R.id.share: {
                // The text sent is "title (artist, album, date) uri", with missing parts skipped
                // and the parentheses left out when none of the three is set. For example, artist
                // "Ann" with a parsable date and no album gives "Ep 1 (Ann, <short date>) <uri>".
                // Without a playlist the activity title is shared instead.
                String itemDesc = "";
                String title = getTitle().toString();
                if (_playlist != null) {
                    AudioItem itemToShare = _playlist.getItem(trackIndex);
                    if (itemToShare != null) {
                        String songName = itemToShare.title;
                        String authorName = itemToShare.artist != null ? itemToShare.artist : "";
                        String albumName = itemToShare.album != null ? itemToShare.album : "";
                        String pubDateStr = itemToShare.date != null ? itemToShare.date : "";

                        boolean useAuthor = authorName.length() > 0;
                        boolean useAlbum = albumName.length() > 0;
                        boolean usePubDate = pubDateStr.length() > 0;

                        // Each comma is placed before the part it introduces, so only parts that
                        // are really present are joined. A date that DateParser cannot parse is
                        // simply not appended.
                        if (useAuthor || useAlbum || usePubDate) {
                            songName += " (";

                            if (useAuthor) {
                                songName += authorName;
                                if (useAlbum) {
                                    songName += ", " + albumName;
                                }
                                if (usePubDate) {
                                    Date date = DateParser.parse(pubDateStr);
                                    if (date != null) {
                                        songName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else {
                                if (useAlbum) {
                                    songName += albumName;
                                    if (usePubDate) {
                                        Date date = DateParser.parse(pubDateStr);
                                        if (date != null) {
                                            songName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (usePubDate) {
                                    Date date = DateParser.parse(pubDateStr);
                                    if (date != null) {
                                        songName += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            songName += ")";
                        }
                        songName += " ";

                        String itemUri = itemToShare.uri;
                        songName += itemUri;

                        itemDesc = songName;
                    }
                    title = itemDesc;
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The built text is the argument to the listening_to format string, and the result
                // goes out as a plain-text ACTION_SEND.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(shareIntent);

                return true;
            }
            case R.id.goto_current_track: {
                if (_playlist != null) {
                    // Uses the playlist's own current index. When there is no current track, or no
                    // playlist at all, a toast explains why instead.
                    int index = _playlist.getCurrentIndex();
                    if (index != -1) {
                        showTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Skips ids already in the menu, so calling it for the same id more than once does not add
     * duplicates. Group and order are both 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, title);
        }
    }

    /**
     * The numeric ids 11 to 19 added here are the same ones handled in onContextItemSelected.
     * Without a bound cache service and a playlist, only the header is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && _playlist != null) {
            AudioItem item = _playlist.getItem(trackIndex);
            // A remote item that is not yet cached gets the download, cancel and stream choices.
            // Otherwise the play, pause and stop choices depend on the audio service.
            if (item != null && item.isRemote() && !audioCacheService.hasEntry(getCurrentUri())) {
                // The two download entries need downloadsEnabled and canDownload, while cancel
                // appears whenever the item is queued or downloading.
                if (downloadsEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState status = getCacheStatus(getCurrentUri());
                // Stream is offered for states such as NONE, QUEUED, CANCELLED or ERROR, and left
                // out while the item is streaming, downloading, downloaded, playing or paused.
                if (status != CacheItem.CacheState.STREAMING && status != CacheItem.CacheState.DOWNLOADING
                        && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING
                        && status != CacheItem.CacheState.PAUSED) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                // isCurrentTrackPlaying is false whenever audioService is null, so the && stops
                // before audioService.isPlaying is reached.
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if (audioService != null) {
                if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // audioService is null in this branch, so !isCurrentTrackPlaying() is true and
                // play is added without reaching isPlaying.
                if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            }
            // Reads the seekBar field directly, so after onStop it is null until something looks
            // the view up again, and rewind stays hidden until then.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            if (audioCacheService.hasEntry(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 11: {
                if (_playlist != null) {
                    AudioItem playItem = _playlist.getItem(trackIndex);
                    if (playItem != null) {
                        // Each tap takes a fresh request code, so this PendingIntent is not
                        // treated as equal to, and does not replace, one created for another
                        // episode.
                        int pendingIntentCode = RequestCodes.next();
                        final PendingIntent pendingIntent = Podcast_1580911400_b01dce8e97.getPlayPendingIntent(this, _playlist, trackIndex, playItem.title, pendingIntentCode);
                        if (audioCacheService != null) {
                            // Without a bound cache service the same request goes out as a
                            // DOWNLOAD action with autoplay true and the PendingIntent attached.
                            audioCacheService.enqueueDownload(getCurrentUri(), false, true, pendingIntent);
                        } else {
                            Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                            audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(audioIntent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            }
            case 12: {
                // Download and keep file
                if (audioCacheService != null) {
                    audioCacheService.downloadFile(getCurrentUri(), false); // no autoplay
                } else {
                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(audioIntent);
                }
                break;
            }
            case 15: {
                // Play uses the preferred playback type. Stream, case 14, forces STREAM, which in
                // play streams a remote, uncached item instead of downloading it.
                play(playbackType);
                getActivityTitleForAnalytics();
                break;
            }
            case 14: {
                play(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // pausePlayback makes the same check again, so pausing only ever applies to the
                // track the service is on.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;
            }
            // Same steps as the options-menu rewind: seek the service, zero the stored progress of
            // the playlist's current item, and reset the bar only for the track on screen.
            case 18: {
                // only set progress if it's the same file and we can set the progress/seek position
                if (playerAvailable()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && _playlist != null) {
                        AudioItem audioItem = _playlist.getCurrentItem();
                        if (audioItem != null) {
                            audioCacheService.setProgress(audioItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 17: {
                if (playerAvailable()) {
                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(audioIntent);
                }
                break;
            }
            case 13: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
            }
            case 19: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUri());
                } else {
                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(audioIntent);
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        // Every id handled above reports the event as consumed; unknown ids go to the base class
        // from the default case.
        return true;
    }

    private boolean playerAvailable() {
        // Checks only that the service is bound and holds the same playlist; it does not check
        // which track is playing.
        return audioService != null && _playlist != null && _playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private boolean isCurrentTrack() {
        // Compares against the playlist's own current index and does not ask the service.
        return _playlist != null && _playlist.getCurrentIndex() == trackIndex;
    }

    private boolean isCurrentTrackPlaying() {
        // Despite the name this does not test isPlaying. It is true whenever the service holds
        // this playlist and its current track index is trackIndex, including while paused or
        // stopped.
        return audioService != null && _playlist != null && _playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex;
    }

    /**
     * False when no cache service is bound. QUEUED, DOWNLOADING, DOWNLOADED and PLAYING block a
     * new download; STREAMING, PAUSED, NONE and others allow it.
     */
    private boolean canDownload(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheState status = audioCacheService.getStatus(uri);
        return status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING && status != CacheItem.CacheState.DOWNLOADED && status != CacheItem.CacheState.PLAYING;
    }

    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        // Matches DOWNLOADING only, unlike isQueuedOrDownloading, which also accepts QUEUED.
        return audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING;
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheState status = audioCacheService.getStatus(uri);
        return status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING;
    }

    private void pausePlayback() {
        // Does nothing unless the episode on screen is the service's current track. The cache
        // status is set to PAUSED before the PAUSE action is sent.
        if (audioService != null && _playlist != null && _playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheState.PAUSED);
            }

            Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(audioIntent);
        }
    }

    /**
     * Returns the seek bar progress in milliseconds, or 0 when there is no seek bar. play sends it
     * as SEEK_TO and also stores it as the item's cache progress.
     */
    private int getSeekPosition() {
        int seekTo = 0;
        if (getSeekBar() != null) {
            seekTo = seekBar.getProgress();
        }
        return seekTo;
    }

    /**
     * Does nothing for an invalid index. The playlist is handed to the service first so the PLAY
     * intent's TRACK_INDEX refers to it. Resources and local files play at once. Live streams
     * start nothing here. Remote items play from the cache if they have an entry, stream when
     * STREAM is chosen, and otherwise start a download that plays on completion.
     */
    private void play(PlayerType playback) {
        if (_playlist != null && _playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(_playlist);
                audioService.playerType = 2;
                audioService.setCachingEnabled(true);
            }

            AudioItem item = _playlist.getItem(trackIndex);

            if (item != null) {
                if (item.isResource() || item.isLocalFile()) {
                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(item.uri, seekTo);
                    }

                    // The label is set right away, before the service reports any state; a later
                    // STATE_CHANGED broadcast replaces it through applyPlaybackState.
                    setCacheStatus(CacheItem.CacheState.PLAYING);

                    startPlayback(audioIntent);
                } else {
                    if (!item.isLiveStream()) {
                        if (item.isRemote()) {
                            if (audioCacheService != null) {
                                // File cached
                                if (audioCacheService.hasEntry(item.uri)) {
                                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                    int seekTo = getSeekPosition();
                                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                                    audioCacheService.setProgress(item.uri, seekTo);

                                    // A cached item that the service is already streaming under
                                    // the same URI is labelled STREAMING; otherwise it is labelled
                                    // PLAYING.
                                    if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                                        setCacheStatus(CacheItem.CacheState.STREAMING);
                                    } else {
                                        setCacheStatus(CacheItem.CacheState.PLAYING);
                                    }

                                    startPlayback(audioIntent);
                                    return;
                                }

                                if (playback == PlayerType.STREAM) {
                                    // Streaming
                                    Intent audioIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                    int seekTo = getSeekPosition();
                                    audioIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekTo);
                                    audioCacheService.setProgress(item.uri, seekTo);

                                    // Conversely, a stream request for a URI the service is
                                    // already playing from the cache keeps the PLAYING label.
                                    if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache()) {
                                        setCacheStatus(CacheItem.CacheState.PLAYING);
                                    } else {
                                        setCacheStatus(CacheItem.CacheState.STREAMING);
                                    }

                                    startPlayback(audioIntent);
                                    return;
                                }

                                // Download and keep file
                                if (!canDownload(item.uri)) {
                                    return;
                                }

                                String fromUri = item.uri;
                                // An empty URI is skipped silently. External storage must be
                                // available, and a false return from downloadFile produces a toast
                                // rather than a status change.
                                if (fromUri != null && fromUri.length() > 0) {
                                    if (NetworkState.isExternalStorageAvailable()) {
                                        audioCacheService.setProgress(item.uri, getSeekPosition());

                                        boolean downloading = audioCacheService.downloadFile(fromUri, true); // trigger autoplay
                                        if (!downloading) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                // Remote items cannot be played without the cache service, because
                                // every remote path reads or writes its entries.
                                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns "" when there is no playlist or no item at trackIndex. isCurrentUri rejects empty
     * strings, and the receivers check for non-empty URIs, so "" never counts as a match.
     */
    private String getCurrentUri() {
        if (_playlist != null) {
            AudioItem item = _playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    private boolean isCurrentUri(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * STOPPED and READY clear the text; every other state shows its label from getLabel.
     */
    private void setCacheStatus(CacheItem.CacheState status) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if (status == CacheItem.CacheState.STOPPED || status == CacheItem.CacheState.READY) {
                statusView.setText("");
            } else {
                statusView.setText(status.getLabel(this));
            }
        }
    }

    /**
     * NONE stands for "unknown" when no cache service is bound, the same value resolveCacheStatus
     * treats as absent.
     */
    private CacheItem.CacheState getCacheStatus(String uri) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(uri);
        }
        return CacheItem.CacheState.NONE;
    }

    private void setStatusText(String text) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(text);
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * An index with no item leaves trackIndex and the views unchanged. The date shows as relative
     * time, for example "2 days ago", falls back to the raw string when it cannot be parsed, and
     * is hidden when empty. The track label is one-based, so index 0 of 12 items reads "1 of 12".
     */
    private void showTrack(int index) {
        if (_playlist != null) {
            AudioItem item = _playlist.getItem(index);
            if (item != null) {
                trackIndex = index;

                String title = item.title;
                String description = item.description;
                String pubDate = "";
                if (item.date != null && item.date.length() > 0) {
                    Date then = DateParser.parse(item.date);
                    Date now = new Date();
                    if (then != null) {
                        pubDate = DateUtils.getRelativeTimeSpanString(then.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        pubDate = item.date;
                    }
                }

                TextView textView = (TextView) findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(title);
                }
                textView = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && _playlist != null) {
                    String textStr= getString(R.string.x_of_y, trackIndex + 1, _playlist.size());
                    if (textView != null) {
                        textView.setText(textStr);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                textView = (TextView) findViewById(R.id.date_text);
                if (pubDate != null && pubDate.length() > 0) {
                    if (textView != null) {
                        textView.setText(pubDate);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                textView = (TextView) findViewById(R.id.description_text);
                if (textView != null) {
                    if (description != null) {
                        textView.setText(description);
                    } else {
                        textView.setText(getString(R.string.no_description));
                    }
                }

                // Show the artist if available
                TextView heading = (TextView) findViewById(R.id.artist_heading);
                View line = findViewById(R.id.artist_line);
                textView = (TextView) findViewById(R.id.artist_text);
                String artist = "";
                if (artist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(artist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // show status and hide progress
                updateStatusFor(item.uri);
                // The download bar stays as it is only while a download is running; in every other
                // state it is hidden.
                if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // Restores the saved position first; syncPlaybackState below may then replace it
                // with the live state from the service.
                updateProgressFromCache(item.uri);

                // Durations are in seconds and the seek bar works in milliseconds, so 300 seconds
                // gives a max of 300000. A duration of 0 or less leaves the total time and max as
                // they were.
                if (item.duration > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.duration));
                    // milliseconds
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }

                // The go-to item, download items and controls are refreshed after trackIndex
                // changes, because each of them depends on which episode is shown.
                refreshGoToItem();
                refreshMenuItems();
                syncPlaybackState();
                getActivityTitleForAnalytics();
                new StringBuilder(
                        "Podcast"
                                + " ("
                                + AppBranding.getActivityName(this, brandingId)
                                + ")"
                );
            }
        }
    }

    /**
     * Invalidates the options menu only when the visibility actually changes, which avoids
     * rebuilding it on every call. onPrepareOptionsMenu then applies its own test to this item.
     */
    private void refreshGoToItem() {
        if (gotoCurrentItem != null) {
            // Toggle goto_current_track visibility
            boolean wasVisible = gotoCurrentItem.isVisible();
            boolean goToVisible = false;
            if (audioService != null && trackIndex != -1 && playerAvailable() && !isCurrentTrack()) {
                goToVisible = true;
            }

            if (wasVisible != goToVisible) {
                gotoCurrentItem.setVisible(goToVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Uses the same visibility rules as onPrepareOptionsMenu, but compares each item with its
     * current state and invalidates the menu once, only if at least one item changed.
     */
    private void refreshMenuItems() {
        boolean refreshOptionsMenu = false;

        if (audioCacheService != null && _playlist != null) {
            String uri = getCurrentUri();

            boolean downloadVisible = false;
            AudioItem item = _playlist.getItem(trackIndex);
            if (item != null && item.isRemote() && !audioCacheService.hasEntry(uri)) {
                downloadVisible = true;
            }
            if (downloadItem != null) {
                boolean wasDownloadVisible = downloadItem.isVisible();
                boolean isDownloadVisible = downloadVisible && canDownload(uri);
                if (wasDownloadVisible != isDownloadVisible) {
                    downloadItem.setVisible(isDownloadVisible);
                    refreshOptionsMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean wasCancelDownloadVisible = cancelDownloadItem.isVisible();
                boolean isCancelDownloadVisible = downloadVisible && isQueuedOrDownloading(uri);
                if (wasCancelDownloadVisible != isCancelDownloadVisible) {
                    cancelDownloadItem.setVisible(isCancelDownloadVisible);
                    refreshOptionsMenu = true;
                }
            }
            if (deleteItem != null) {
                boolean wasDeleteVisible = deleteItem.isVisible();
                boolean isDeleteVisible = audioCacheService.hasEntry(getCurrentUri());
                if (wasDeleteVisible != isDeleteVisible) {
                    deleteItem.setVisible(isDeleteVisible);
                    refreshOptionsMenu = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                refreshOptionsMenu = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                refreshOptionsMenu = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                refreshOptionsMenu = true;
            }
        }

        if (refreshOptionsMenu) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The cache's status wins unless it is NONE. For example, while a downloaded file plays, the
     * label reads DOWNLOADED rather than PLAYING; an item with no entry gets the fallback.
     */
    private CacheItem.CacheState resolveCacheStatus(String uri, CacheItem.CacheState fallback) {
        CacheItem.CacheState status = CacheItem.CacheState.NONE;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(uri);
        }
        if (status != CacheItem.CacheState.NONE) {
            return status;
        }
        return fallback;
    }

    /**
     * Derives the state from the service, or uses null when this screen's track is not the
     * service's current one. With null no branch matches and only the play and pause controls are
     * updated.
     */
    private void syncPlaybackState() {
        if (audioService != null) {
            setPlaybackControls(audioService.isPlaying() && isCurrentTrackPlaying());
            AudioService.PlaybackState playerState = isCurrentTrackPlaying() ? audioService.getState() : null;

            if (playerState == AudioService.PlaybackState.Playing) {
                refreshPlaybackUi();
                stopBlink();
                setCacheStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
            } else if (playerState == AudioService.PlaybackState.Paused) {
                startBlink();
                setCacheStatus(CacheItem.CacheState.PAUSED);
            } else if (playerState == AudioService.PlaybackState.Stopped) {
                resetProgress();
                stopBlink();
                setCacheStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
            } else if (playerState == AudioService.PlaybackState.Preparing) {
                stopBlink();
                boolean cached = false;
                if (_playlist != null) {
                    AudioItem item = _playlist.getItem(trackIndex);
                    if (item != null && item.isRemote()) {
                        if (audioCacheService != null && audioCacheService.hasEntry(item.uri)) {
                            cached = true;
                        }
                        if (!cached) {
                            // "Buffering" is shown only for remote items without a cache entry;
                            // cached or local items need no network wait.
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    private void updateStatusFor(String uri) {
        if (audioCacheService != null) {
            setCacheStatus(audioCacheService.getStatus(uri));
        }
    }

    /**
     * Only a positive stored position is applied, so 0 leaves the seek bar and time label as they
     * are.
     */
    private void updateProgressFromCache(String uri) {
        if (audioCacheService != null) {
            int position = audioCacheService.getProgress(uri);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                }
            }
        }
    }

    private void refreshPlaybackUi() {
        // The field is always overwritten with a fresh lookup here, unlike the lazy getSeekBar.
        // Nothing below runs until both the seek bar and the service exist.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean match = _playlist != null && _playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isSameTrack = match && audioService.currentTrackIndex == trackIndex;

            // When the service is prepared on this exact track, its live duration and position in
            // milliseconds drive the bar; otherwise the position saved in the cache is shown.
            if (audioService.isPrepared() && isSameTrack) {
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.formatMillis(pos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int total = audioService.getDuration();
                if (total > 0) {
                    setTotalTime(TimeFormatter.formatMillis(total));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // While playing, the one-second progressUpdater loop is started, and it keeps
                    // posting itself after that.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (_playlist != null) {
                    item = _playlist.getItem(trackIndex);
                }
                if (audioCacheService != null && item != null) {
                    int progress = audioCacheService.getProgress(item.uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // setOnSeekBarChangeListener replaces any previous listener, so calling this method
            // again does not stack listeners.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are acted on, so setProgress calls from progressUpdater do
                    // not send seeks back to the service.
                    if (fromUser && audioService != null) {
                        // set progress if it's the same file
                        boolean match = _playlist != null && _playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isSameTrack = match && audioService.currentTrackIndex == trackIndex;
                        // The service seeks only when it is on this track, but the new position is
                        // saved for the episode on screen either way. A later play sends it as
                        // SEEK_TO through getSeekPosition.
                        if (isSameTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.formatMillis(progress));

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(getCurrentUri(), progress);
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

            // The pause control appears only while the service is playing this same track.
            boolean show = false;
            if (audioService.isPlaying() && isSameTrack) {
                show = true;
            }
            setPlaybackControls(show);
        }
    }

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
     * While playing, the pause button shows and the buttons container pauses on click; otherwise
     * the play button shows and the container plays on click.
     */
    private void setPlaybackControls(boolean playing) {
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
            pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void startPlayback(Intent audioIntent) {
        // startService runs before binding so the service keeps running as a started service.
        // Binding happens only when not already bound; otherwise the UI is refreshed against the
        // existing connection.
        startService(audioIntent);

        if (!playerBound) {
            // play and bind the player
            playerBindRequested = true;
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlaybackUi();
        }
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // serviceRef.get() can return null. In that case the method returns early and
            // playerBound stays false, so onStop still unbinds through playerBindRequested.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            if (audioService == null) {
                return;
            }

            playerBound = true;
            refreshPlaybackUi();

            // Reconciles playlists. A matching service playlist replaces ours, so both share one
            // instance. A different service playlist is replaced by ours only when it is not
            // preparing, playing or paused. An empty service gets ours.
            if (_playlist != null) {
                // service playlist
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    boolean match = _playlist.isSamePlaylist(servicePlaylist);
                    if (match) {
                        _playlist = servicePlaylist;
                    } else {
                        if (servicePlaylist.playbackState != AudioService.PlaybackState.Preparing && servicePlaylist.playbackState != AudioService.PlaybackState.Playing && servicePlaylist.playbackState != AudioService.PlaybackState.Paused) {
                            // different playlist currently active, set app playlist
                            audioService.setPlaylist(_playlist);
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    // no playlist, set app playlist
                    audioService.setPlaylist(_playlist);
                    audioService.playerType = 2;
                }

                supportInvalidateOptionsMenu();

                // show the paused state if this track is the paused current item of the service
                if (audioService != null && _playlist.getCurrentIndex() == trackIndex
                        && audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem item = _playlist.getCurrentItem();
                    if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                        startBlink();
                    }
                }
            } else {
                // service playlist
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String activityClassName = Podcast_1580911400_b01dce8e97_Episode.this.getClass().getName();
                        if (activityClassName.equals(servicePlaylist.activityClassName) || activityClassName.contains(servicePlaylist.classNameFragment)) {
                            _playlist = servicePlaylist;
                            showTrack(_playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process goes away; clearing the reference turns every
            // audioService check in this class false until a new bind.
            playerBound = false;
            audioService = null;
        }
    };

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread through seekBar.postDelayed. It stops by itself once seekBar
            // is null, as after onStop, or once the service is neither playing nor paused.
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean match = _playlist != null && _playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isSameTrack = match && audioService.currentTrackIndex == trackIndex;
                // Only the service's position for this same track is shown; another track keeps
                // its own saved progress on the bar.
                if (match && isSameTrack) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                // Reposts every 1000 ms while playing. When paused it makes one last update and
                // then stops reposting.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Starts the blink timer. Its runnable toggles the current time between
     * VISIBLE and INVISIBLE, which is how the paused state is shown.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Stops the blink timer and forces the current time visible. It does
     * nothing until currentTimeView has been looked up.
     */
    private void stopBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick applies the current flag and then flips it. Starting from false the time label is
     * hidden, then shown, and so on. The pause between ticks is set inside BlinkTimer.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Starts false, so the first tick after startBlink hides the current time.
     */
    private boolean titleBlinkVisible;

    /**
     * The bar is hidden once progress reaches the total. For example, 50 of 100 stays visible and
     * 100 of 100 is hidden. Both values come through TimeFormatter.toProgress.
     */
    private void setDownloadProgress(int progress, int totalSize) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(totalSize);
            downloadProgress.setProgress(progress);
            boolean completed = progress >= totalSize;
            downloadProgress.setVisibility(completed ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * -1 means "no position". When this screen's track is the service's current one, its live
     * position is stored together with the status; otherwise only the status changes.
     */
    private void updateCacheStatus(String fromUri, CacheItem.CacheState status) {
        if (fromUri != null && audioCacheService != null && _playlist != null) {
            int position = -1;
            if (isCurrentTrackPlaying()) {
                position = audioService.getPosition();
            }
            if (position != -1) {
                audioCacheService.setProgressAndStatus(fromUri, position, status);
            } else {
                audioCacheService.setStatus(fromUri, status);
            }
        }
    }

    /**
     * Used by STATE_CHANGED broadcasts that concern this track. Its branches match
     * syncPlaybackState, and Playing also calls refreshPlaybackUi, which restarts the one-second
     * progress loop.
     */
    private void applyPlaybackState(AudioService.PlaybackState playerState) {
        setPlaybackControls(playerState == AudioService.PlaybackState.Playing);
        if (playerState == AudioService.PlaybackState.Playing) {
            refreshPlaybackUi();
            stopBlink();
            setCacheStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.PLAYING));
        } else if (playerState == AudioService.PlaybackState.Paused) {
            startBlink();
            setCacheStatus(CacheItem.CacheState.PAUSED);
        } else if (playerState == AudioService.PlaybackState.Stopped) {
            resetProgress();
            stopBlink();
            setCacheStatus(resolveCacheStatus(getCurrentUri(), CacheItem.CacheState.STOPPED));
        } else if (playerState == AudioService.PlaybackState.Preparing) {
            stopBlink();
            boolean cached = false;
            if (_playlist != null) {
                AudioItem item = _playlist.getItem(trackIndex);
                if (item != null && item.isRemote()) {
                    if (audioCacheService != null && audioCacheService.hasEntry(item.uri)) {
                        cached = true;
                    }
                    if (!cached) {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            // cacheBound is set even when get() returns null, so onStop still unbinds; the body
            // below runs only with a real service.
            cacheBound = true;

            if (audioCacheService != null) {
                // The shared cache file is switched to first and this podcast's file merged after
                // it, in the same order as in onStart.
                audioCacheService.switchToFile("audio_cache.dat");
                audioCacheService.loadAndMerge("Podcast_1580911400_b01dce8e97_cache.dat");
                if (_playlist != null) {
                    AudioItem audioItem = _playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        updateStatusFor(audioItem.uri);
                        boolean playing = false;
                        // sync playback and progress
                        if (audioService != null) {
                            if (_playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex) {
                                playing = true;
                            }
                        }
                        // The saved position is used only when the service is not on this track;
                        // otherwise the live position from refreshPlaybackUi stays.
                        if (!playing && audioItem != null) {
                            updateProgressFromCache(audioItem.uri);
                        }
                    }
                    refreshMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Instance initializers run at construction, before onCreate attaches these listeners to the
     * buttons, so the fields are never null there.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            play(playbackType);
            getActivityTitleForAnalytics();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Only pauses; resuming goes through the play listener and play, which sends a fresh PLAY
     * intent with the seek position.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A state change applies only when its player type matches, the playlist's current
            // index is this track, and the broadcast item is that same episode.
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");

                // only update if it's the current track
                boolean matches = false;
                if (playerType == 2 && _playlist != null && audioItem != null) {
                    if (_playlist.getCurrentIndex() == trackIndex) {
                        if (audioItem.isSameAs(_playlist.getCurrentItem())) {
                            matches = true;
                        }
                    }
                }
                // Any other state change, such as another episode starting, shows this screen as
                // not playing: progress reset to 0, play button shown, blink stopped.
                if (!matches) {
                    resetProgress();
                    setPlaybackControls(false);
                    stopBlink();
                } else {
                    applyPlaybackState(AudioService.PlaybackState.valueOf(state));
                    // When playback starts, the go-to item is refreshed so that it hides for the
                    // track that is now current.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        refreshGoToItem();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                // Positions for other files are ignored. A matching one moves the bar and is
                // stored as the item's cache progress.
                if (isCurrentUri(file)) {
                    int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(file, position);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                int index = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only when the service holds this playlist
                // and the index differs from the one shown.
                if (index != trackIndex && playerAvailable()) {
                    showTrack(index);
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                    // The ERROR label is shown only while the audio service is bound; otherwise
                    // the broadcast is ignored.
                    setCacheStatus(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        long progress = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                        long size = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
                        // With a known size, status shows "x of y" and the progress bar updates.
                        // With size 0 only the downloaded amount is shown and the bar is left as
                        // it is.
                        if (size > 0) {
                            setStatusText(TimeFormatter.formatProgress(context, progress, size, context.getString(R.string.downloading_x_of_y_bytesize)));
                            setDownloadProgress(TimeFormatter.toProgress(progress), TimeFormatter.toProgress(size));
                        } else {
                            setStatusText(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                        }
                        refreshMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        setCacheStatus(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        refreshMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String error = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        // A non-empty message is shown through the error_message format; otherwise
                        // the generic ERROR label is used.
                        if (error != null && error.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, error));
                        } else {
                            setCacheStatus(CacheItem.CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        refreshMenuItems();
                    }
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
                if (fileName != null) {
                    // Only a load of either of the two cache files this screen uses refreshes the
                    // menu items.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1580911400_b01dce8e97_cache.dat")) {
                        refreshMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // Finishing a download and finding the file already cached are handled the
                    // same way: the bar is hidden, the menu refreshed, the label set to
                    // DOWNLOADED, and the status stored.
                    if (fromUri.equals(getCurrentUri())) {
                        hideDownloadProgress();
                        refreshMenuItems();
                        setCacheStatus(CacheItem.CacheState.DOWNLOADED);
                        updateCacheStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        refreshMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        hideDownloadProgress();
                        refreshMenuItems();
                        setCacheStatus(CacheItem.CacheState.DOWNLOADED);
                        updateCacheStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        setStatusText(context.getString(R.string.status_deleted));
                        // The "deleted" text stays for 4500 ms, then is replaced by a label from
                        // the live player state, or from the cache status when the player is
                        // neither playing nor paused.
                        if (mainHandler != null) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            setCacheStatus(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setCacheStatus(CacheItem.CacheState.PAUSED);
                                        } else if (audioCacheService != null) {
                                            setCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                        }
                                    } else if (audioCacheService != null) {
                                        setCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                    refreshMenuItems();
                                }
                            }, 4500L);
                        }
                        Toast.makeText(Podcast_1580911400_b01dce8e97_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        setCacheStatus(CacheItem.CacheState.CANCELLED);
                        refreshMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String error = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                        if (error != null && error.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, error));
                        } else {
                            setCacheStatus(CacheItem.CacheState.ERROR);
                        }
                        refreshMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (file != null && file.length() > 0) {
                    if (file.equals(getCurrentUri())) {
                        String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                        // The extra must name a CacheState constant, since valueOf maps it by
                        // name.
                        if (status != null) {
                            CacheItem.CacheState state = CacheItem.CacheState.valueOf(status);
                            setCacheStatus(state);
                            refreshMenuItems();
                        }
                    }
                }
            }
        }
    }

}
