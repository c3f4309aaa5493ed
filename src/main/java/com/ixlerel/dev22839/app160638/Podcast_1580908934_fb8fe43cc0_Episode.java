/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * seek, share, download, cancel a download or delete a cached copy. In onStart the activity binds
 * AudioService for playback and AudioCacheService for the download cache, and registers three
 * local broadcast receivers; onStop undoes all of these. The service references, their bound or
 * requested flags and the receivers are shared state that each handler checks before use.
 * loadTrack sets trackIndex, fills the views, then pulls status, saved progress and playback state
 * from whichever services are bound. Broadcasts from the audio service, the file downloader and
 * the cache service are matched to the shown episode by URI or track index and turned into status
 * text, seek bar position, button state and menu visibility.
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

public class Podcast_1580908934_fb8fe43cc0_Episode extends AndromoActivity {

    /**
     * Stays -1 until onCreate looks it up through AppBranding with this screen's activity key; the
     * -1 check keeps a value that is already set from being looked up again.
     */
    int sourceId = -1;
    /**
     * Index into playlist of the episode on screen, or -1 when none is loaded. It is saved under
     * "Track" across recreation and compared with the audio service's currentTrackIndex to decide
     * whether the service is on this episode.
     */
    private int trackIndex = -1;
    /**
     * Static, so it is shared by every instance; when false the download, cancel and delete menu
     * items stay hidden and the context menu offers no download entries.
     */
    private static boolean downloadsEnabled = true;
    private boolean showShareAction = true;
    /**
     * Set just before the cache service is bound so a second onStart before the connection
     * callback does not bind again; onStop unbinds when either this or cacheBound is set.
     */
    private boolean cacheStartRequested;
    /**
     * Starts as STREAM and is replaced in each onStart from PodcastPreferences; the play button
     * and the context Play entry pass it to playEpisode.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    private Playlist playlist;
    /**
     * Static helper shared by all instances; only isParentReachable uses it.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    /**
     * The four menu item fields stay null until onCreateOptionsMenu runs, so every method that
     * touches them checks for null first.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem goToTrackItem;
    private MenuItem deleteItem;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set before bindService (here and in startPlayback) so a pending bind is not repeated and
     * onStop still unbinds it before the connection callback has arrived.
     */
    private boolean audioStartRequested;
    /**
     * True only after onServiceConnected got a non-null AudioService; cleared on disconnect and in
     * onStop.
     */
    private boolean audioConnected;
    private boolean cacheBound;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Flipped on each blinker tick to alternate the current-time label between visible and
     * invisible.
     */
    private boolean blinkVisible;
    /**
     * View fields below are looked up lazily on first use; onStop clears statusText and seekBar so
     * they are found again after the next start.
     */
    private ImageButton pauseButton;
    private ImageButton playButton;
    private TextView statusText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private View buttonsView;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    /**
     * Runs the delayed status refresh that follows a DELETED broadcast.
     */
    private final Handler handler = new Handler();

    /**
     * One instance of each listener is shared by the play button, the pause button and the buttons
     * container; updateControls swaps which one the container gets.
     */
    private PlayListener playListener = new PlayListener();
    private PauseListener pauseListener = new PauseListener();

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the key "material".
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1580908934_fb8fe43cc0_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here because onStart registers the receivers with it and onStop unregisters
        // them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1580908934_fb8fe43cc0_activity_title);

        // The episode_controls layout is inflated into the stub; View.NO_ID leaves the inflated
        // root with the id from its own layout instead of giving it a new one.
        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);

        if (vs != null) {
            vs.setLayoutResource(R.layout.episode_controls);
            vs.setInflatedId(View.NO_ID);
            View v = vs.inflate();
            // If inflation gives no view, the stub is hidden so it takes no space.
            if (v == null) {
                vs.setVisibility(View.GONE);
            }
        }

        // Each button is registered for a context menu, so a long press opens the menu built in
        // onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Only looked up when still -1, so a value already set is kept.
        if (sourceId == -1) {
            sourceId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580908934_fb8fe43cc0");
        }
        // trackIndex comes from onSaveInstanceState; when playlist is not yet set the track is
        // shown later by onStart, which reads this restored index.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        // Falls back to the launching intent's TRACK_INDEX extra when no saved index was restored,
        // taking the playlist from the playlist manager.
        if (playlist != null && trackIndex == -1) {
            final Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1580908934_fb8fe43cc0_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 asks applyThemeColor to take the color from the toolbar theme attribute.
        applyThemeColor(-1);
    }

    /**
     * Color.WHITE is 0xFFFFFFFF; XOR with 0x20000000 clears one alpha bit and gives 0xDFFFFFFF,
     * white at alpha 0xDF, used until a theme color replaces it.
     */
    private int themeColor = Color.WHITE ^ 0x20000000;

    /**
     * A swatch of -1 means resolve the color from the toolbar_theme attribute; when that attribute
     * resolves to 0 the previous themeColor is kept. The color then tints the play and pause icons
     * and five text labels, each skipped when its view is absent.
     */
    private void applyThemeColor(int themeSwatch) {
        if (themeSwatch == -1) {
            int id = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (id != 0) {
                int color = ThemeUtils.getThemeColor(this, id);
                themeColor = ThemeUtils.resolveColor(color);
            }
        } else {
            themeColor = themeSwatch;
        }

        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            // SRC_IN keeps the icon's shape from its alpha and replaces its color with themeColor.
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView;
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
    }

    /**
     * Last toolbar swatch applied to the controls and header backgrounds.
     */
    private int toolbarColor;

    @Override
    protected void onToolbarSwatchReady(int toolbarSwatch, int themeSwatch) {
        LinearLayout ll;
        if (toolbarSwatch != -1) {
            toolbarColor = toolbarSwatch;
            ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(toolbarColor);
            }
            ll = (LinearLayout) findViewById(R.id.episode_header);
            if (ll != null) {
                ll.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(themeSwatch);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The playlist is taken from the playlist manager only when none is set, so a playlist
        // adopted from the audio service or a new intent is kept.
        if (playlist == null) {
            playlist = Podcast_1580908934_fb8fe43cc0_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // An index already set (restored or loaded before) wins over the intent extra; an
            // extra of -1 loads nothing.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int i = intent.getIntExtra("TRACK_INDEX", -1);
                    if (i != -1) {
                        loadTrack(i);
                    }
                }
            }
        }
        // Read on every start so a change made in PodcastPreferences, opened from the options
        // menu, applies when the user returns.
        playbackMode = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, with BIND_AUTO_CREATE; startPlayback is what also
        // starts it. The PLAYER_TYPE extra 2 is the same value this screen sets on the service and
        // checks in its receivers.
        if (!audioConnected && !audioStartRequested) {
            audioStartRequested = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, so it keeps running after onStop unbinds
        // it.
        if (!cacheBound && !cacheStartRequested) {
            cacheStartRequested = true;
            Intent cacheIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.switchToFile("audio_cache.dat");
            cacheService.loadAndMerge("Podcast_1580908934_fb8fe43cc0_cache.dat");
        }

        // Each receiver is created and registered only when null; onStop unregisters and nulls
        // them, so every start registers each one once.
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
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

        // Shows the service's live position if the audio service is already connected; otherwise
        // audioConnection calls this again once it connects.
        refreshSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as those in onStart, see this intent.
        if (intent != null) {
            setIntent(intent);

            // The current playlist is replaced only when the manager has one; the track is loaded
            // only when the extra is present.
            Playlist newPlaylist = Podcast_1580908934_fb8fe43cc0_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            int i = intent.getIntExtra("TRACK_INDEX", -1);
            if (i != -1) {
                loadTrack(i);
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

        // Runs while cacheService is still set, before the binding is dropped below.
        AudioCacheService.requestSave(this, cacheService);

        // Checks the requested flag too, so a bind still waiting for its callback is also undone;
        // clearing both flags lets the next onStart bind again.
        if (audioConnected || audioStartRequested) {
            unbindService(audioConnection);
            audioConnected = false;
            audioStartRequested = false;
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

        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Nulling seekBar also stops progressUpdater, which does nothing and stops reposting
        // itself when seekBar is null.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The blinker is stopped only here, not in onStop.
        statusBlinker.stop();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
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
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate under the same key.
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
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-current-track is shown when the service holds this playlist and the playlist's
        // current index is set and differs from the shown one. Example: current index 3 with
        // trackIndex 1 shows it; with trackIndex 3 it is hidden.
        if (goToTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                goToTrackItem.setVisible(samePlaylist && index != -1 && index != trackIndex);
            } else {
                goToTrackItem.setVisible(false);
            }
        }
        boolean show = false;
        // An item is cacheable when it is remote and has no cache entry; download shows when a
        // cacheable item may start downloading, cancel when it is queued or downloading, delete
        // when a remote item already has an entry.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            final String currentUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isCacheable = item != null && item.isRemote()
                    && !cacheService.hasEntry(currentUri);
            if (downloadItem != null) {
                downloadItem.setVisible(isCacheable && canStartDownload(currentUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isCacheable && isQueuedOrDownloading(currentUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && cacheService.hasEntry(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(show);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(show);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(show);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.preferences: {
                final Intent prefsIntent = new Intent(Podcast_1580908934_fb8fe43cc0_Episode.this, PodcastPreferences.class);
                startActivity(prefsIntent);
                return true;
            }
            case R.id.stop: {
                // The STOP action is sent only when the service holds this playlist; startService
                // delivers it to the running service.
                if (isServiceOnPlaylist()) {
                    final Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            }
            case R.id.rewind: {
                // Seeks the service to 0 and resets stored progress for the playlist's current
                // item; the seek bar and time label are reset only when the service is on the
                // shown track.
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem ai = playlist.getCurrentItem();
                        if (ai != null) {
                            cacheService.setProgress(ai.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case R.id.share: {
                // Builds "title (artist, album, date) uri" from the shown item, leaving out
                // missing parts, with the date parsed by DateParser and formatted abbreviated.
                // Example: title "Ep 5" with artist "A" only gives "Ep 5 (A) " followed by the
                // URI.
                String text = "";
                String appName = getTitle().toString();
                String channelName = "";
                String artist = "";
                String album = "";
                String date = "";
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null) {
                        channelName = item1.title;
                        artist = item1.artist;
                        album = item1.album;
                        date = item1.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            channelName += " (";
                            if (hasArtist) {
                                channelName += artist;
                                if (hasAlbum) {
                                    channelName += ", " + album;
                                }
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        channelName += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                channelName += album;
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        channelName += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    channelName += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            channelName += ")";
                        }
                        channelName += " ";
                        channelName += item1.uri;
                        text = channelName;
                    }
                    // With a playlist, the built text replaces the activity title as the argument
                    // of the listening_to string.
                    appName = text;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, appName));
                startActivity(intent);
                return true;
            }
            case R.id.delete: {
                // Uses the bound cache service directly; when unbound, the DELETE action with the
                // URI extra is sent through startService instead.
                if (cacheService != null) {
                    cacheService.deleteCachedFile(getCurrentUri());
                } else {
                    final Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            }
            case R.id.download: {
                // Download without autoplay, directly when bound, otherwise through the DOWNLOAD
                // action with AUTOPLAY false.
                if (cacheService != null) {
                    cacheService.downloadFile(getCurrentUri(), false);
                } else {
                    final Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            }
            case R.id.cancel_download: {
                // Cancel only works while the cache service is bound; there is no intent fallback.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }
            case R.id.goto_current_track: {
                // Loads the playlist's current track, or shows a toast when there is no current
                // index or no playlist.
                if (playlist != null) {
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        loadTrack(currentTrackIndex);
                    } else {
                        Toast.makeText(Podcast_1580908934_fb8fe43cc0_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast_1580908934_fb8fe43cc0_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adds the entry only when its id is absent, so each id appears at most once even if super
     * already added it.
     */
    private static void addContextItem(final ContextMenu menu, final int id, final int title) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, title);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null && playlist != null) {
            AudioItem ai = playlist.getItem(trackIndex);

            // A local item, a missing item or one already cached gets play, pause and stop
            // entries; a remote uncached item gets download, cancel and stream entries.
            if (ai == null || !ai.isRemote() || cacheService.hasEntry(getCurrentUri())) {
                // Local or already cached file
                if (audioService != null) {
                    // Play when the service is not on the shown track or not playing; pause when
                    // it is playing the shown track; stop when it is playing or paused on it.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addContextItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addContextItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addContextItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    // audioService is null in this branch, so the first test is true and Play is
                    // always added.
                    if (audioService == null || !isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addContextItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
            } else {
                // Remote file that is not cached
                if (downloadsEnabled && canStartDownload(getCurrentUri())) {
                    addContextItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addContextItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addContextItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                String currentUri = getCurrentUri();
                if (cacheService != null) {
                    CacheState state = cacheService.getStatus(currentUri);
                    // Stream is offered only when the cache state is none of these five, so an
                    // item already streaming, downloading, downloaded, playing or paused gets no
                    // stream entry.
                    boolean stateIsIdle = (state != CacheState.STREAMING
                            && state != CacheState.DOWNLOADING
                            && state != CacheState.DOWNLOADED
                            && state != CacheState.PLAYING
                            && state != CacheState.PAUSED);
                    if (stateIsIdle) {
                        addContextItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                }
                // isCurrentTrackPlaying is false when audioService is null, so the && keeps the
                // audioService calls from running without a service.
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addContextItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addContextItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            // Rewind needs a seek bar past 0; seekBar is null after onStop until looked up again.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addContextItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // cacheService is known non-null here from the outer check.
            if (cacheService.hasEntry(getCurrentUri())) {
                addContextItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 12: {
                if (cacheService != null) {
                    cacheService.downloadFile(getCurrentUri(), false);
                } else {
                    final Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            }
            // Download and play: a PendingIntent that plays this track is built with a fresh
            // request code from RequestCodes, so separate requests do not match the same
            // PendingIntent, and it is passed to the cache service or sent as AUTOPLAY_INTENT.
            case 11: {
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null) {
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = Podcast_1580908934_fb8fe43cc0.createPendingPlayIntent(this, playlist, trackIndex, item1.title, requestCode);
                        if (cacheService != null) {
                            cacheService.enqueueDownload(getCurrentUri(), false, true, autoPlayIntent);
                        } else {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(downloadIntent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                return true;
            }
            case 13: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            }
            case 14: {
                // Forces streaming regardless of the playback preference, unlike Play below, which
                // uses playbackMode.
                playEpisode(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                return true;
            }
            case 15: {
                playEpisode(playbackMode);
                getActivityTitleForAnalytics();
                return true;
            }
            case 16: {
                // Pauses only when the service is on the shown track.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;
            }
            case 17: {
                if (isServiceOnPlaylist()) {
                    final Intent stopIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            }
            case 18: {
                // Same steps as the rewind option: seek to 0, reset stored progress for the
                // playlist's current item, and reset the view when the service is on the shown
                // track.
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem ci = playlist.getCurrentItem();
                        if (ci != null) {
                            cacheService.setProgress(ci.uri, 0);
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
                if (cacheService != null) {
                    cacheService.deleteCachedFile(getCurrentUri());
                } else {
                    final Intent deleteIntent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // serviceRef.get() may give null; cacheBound is still set, and the cache work below is
            // skipped.
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            if (cacheService != null) {
                cacheService.switchToFile("audio_cache.dat");
                cacheService.loadAndMerge("Podcast_1580908934_fb8fe43cc0_cache.dat");
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        syncCacheState(ai.uri);
                        if (audioService != null) {
                            boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (!isSame || audioService.currentTrackIndex != trackIndex) {
                                restoreSeekProgress(ai.uri);
                            }
                        } else {
                            restoreSeekProgress(ai.uri);
                        }
                    }
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };

    private ServiceConnection audioConnection = new ServiceConnection() {
        // On connect, the seek bar is refreshed and the service and this screen agree on a
        // playlist. An empty service gets ours. A different playlist replaces the service's only
        // when it is not preparing, playing or paused. A matching one is adopted so its current
        // index and state come from the service.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            if (audioService == null) {
                return;
            }
            audioConnected = true;
            refreshSeekBar();
            if (playlist != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist == null || newPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (!playlist.isSamePlaylist(newPlaylist)) {
                    if (newPlaylist.playbackState == PlaybackState.Preparing
                            || newPlaylist.playbackState == PlaybackState.Playing
                            || newPlaylist.playbackState == PlaybackState.Paused) {
                        // The service is busy with another playlist; leave it alone.
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                } else {
                    playlist = newPlaylist;
                }
                supportInvalidateOptionsMenu();

                // When the service is paused on this same track and item, the blinker is stopped.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex
                        && audioService.state == PlaybackState.Paused) {
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (item.isSameAs(currentItem)) {
                            stopBlinking();
                        }
                    }
                }
            } else {
                // With no playlist of its own yet, the screen adopts the service's playlist if it
                // is non-empty, was set with player type 2 and names this class, either exactly or
                // by containing its class name fragment, then loads its current track.
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.size() > 0
                        && audioService.getPlayerType() == 2) {
                    String activityName = Podcast_1580908934_fb8fe43cc0_Episode.this.getClass().getName();
                    if (activityName.equals(newPlaylist.activityClassName)
                            || (activityName.contains(newPlaylist.classNameFragment))) {
                        playlist = newPlaylist;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioConnected = false;
            audioService = null;
        }
    };

    /**
     * Looks the seek bar up once and caches it until onStop clears it.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the service holds this same playlist, whichever track it is on.
     */
    private boolean isServiceOnPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the shown one, without consulting the
     * service.
     */
    private boolean isCurrentTrack() {
        return playlist != null
                && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True whenever the service holds this playlist and its current index is the shown track,
     * whether it is playing, paused or stopped; false when the service is unbound.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && (audioService.currentTrackIndex == trackIndex);
    }

    /**
     * False when unbound; otherwise any state other than queued, downloading, downloaded or
     * playing allows a new download, including NONE.
     */
    private boolean canStartDownload(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheState state = cacheService.getStatus(uri);
        return state != CacheState.QUEUED
                && state != CacheState.DOWNLOADING
                && state != CacheState.DOWNLOADED
                && state != CacheState.PLAYING;
    }

    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        return cacheService.getStatus(uri) == CacheState.DOWNLOADING;
    }

    /**
     * Used to show cancel entries; false when the cache service is unbound.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheState state = cacheService.getStatus(uri);
        return state == CacheState.QUEUED
                || state == CacheState.DOWNLOADING;
    }

    private void pausePlayback() {
        // Same test as isCurrentTrackPlaying; the cache status is marked PAUSED before the PAUSE
        // action is sent to the service.
        boolean samePlaylist = audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentTrackIndex == trackIndex;
        if (samePlaylist) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
            }
            final Intent pauseIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        int progress = 0;
        if (getSeekBar() != null) {
            progress = seekBar.getProgress();
        }
        return progress;
    }

    /**
     * Does nothing for an invalid index. The service first gets this playlist so the TRACK_INDEX
     * extra refers to it. Local files and resources play at once. Remote non-live items play from
     * cache when cached, stream when STREAM is chosen, or else start a download that plays when
     * done. A live stream starts nothing.
     */
    private void playEpisode(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setCachingEnabled(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocalFile() || item.isResource()) {
                    Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                    // The seek bar position becomes the starting point and is also stored against
                    // the URI.
                    int progress = getSeekProgress();
                    playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
                    if (cacheService != null) {
                        cacheService.setProgress(item.uri, progress);
                    }
                    updateStatus(CacheState.PLAYING);
                    startPlayback(playIntent);
                } else if (!item.isLiveStream() && item.isRemote()) {
                    if (cacheService != null) {
                        if (cacheService.hasEntry(item.uri)) {
                            Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                            int progress = getSeekProgress();
                            playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
                            cacheService.setProgress(item.uri, progress);
                            // Shows STREAMING when the service is already streaming this same URI,
                            // otherwise PLAYING, even though a cache entry exists.
                            if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri)
                                    && audioService.isStreaming()) {
                                updateStatus(CacheState.STREAMING);
                            } else {
                                updateStatus(CacheState.PLAYING);
                            }
                            startPlayback(playIntent);
                        } else {
                            if (playerType == PlayerType.STREAM) {
                                Intent playIntent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
                                int progress = getSeekProgress();
                                playIntent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", progress);
                                cacheService.setProgress(item.uri, progress);
                                // Shows PLAYING when the service is already playing this URI from
                                // cache, otherwise STREAMING.
                                if (audioService != null && isCurrentUri(audioService.getCurrentItem().uri)
                                        && audioService.isPlayingFromCache()) {
                                    updateStatus(CacheState.PLAYING);
                                } else {
                                    updateStatus(CacheState.STREAMING);
                                }
                                startPlayback(playIntent);
                            } else if (canStartDownload(item.uri)) {
                                final String currentUri = item.uri;
                                if (currentUri != null && currentUri.length() > 0) {
                                    if (NetworkState.isExternalStorageAvailable()) {
                                        cacheService.setProgress(item.uri, getSeekProgress());
                                        if (!cacheService.downloadFile(currentUri, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // A remote item needs the cache service; without it only a toast is shown.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Returns "" when there is no playlist or item; isCurrentUri and the receivers reject empty
     * URIs, so an empty value never matches a broadcast.
     */
    private String getCurrentUri() {
        String uri = "";
        if (playlist != null) {
            AudioItem ci = playlist.getItem(trackIndex);
            if (ci != null) {
                uri = ci.uri;
            }
        }
        return uri;
    }

    private boolean isCurrentUri(final String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * STOPPED and READY clear the status text; every other state shows its label from getLabel.
     */
    private void updateStatus(CacheState state) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Reports NONE while the cache service is unbound.
     */
    private CacheState getCacheState(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
        } else {
            return CacheState.NONE;
        }
    }

    private void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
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
     * An index with no item is ignored and trackIndex stays as it was. The title, date, position
     * label and description are filled in, then status, stored progress, duration, menu items and
     * service state are refreshed for the new item.
     */
    private void loadTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;
                String title = item.title;
                String description = item.description;
                String dateString = "";
                // A parseable date is shown relative to now at minute resolution with
                // abbreviations; an unparseable one is shown as its raw string; an empty date
                // hides the label.
                if (item.date != null && item.date.length() > 0) {
                    Date itemDate = DateParser.parse(item.date);
                    Date now = new Date();
                    if (itemDate != null) {
                        dateString = DateUtils.getRelativeTimeSpanString(
                                itemDate.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH
                        ).toString();
                    } else {
                        dateString = item.date;
                    }
                }

                final TextView titleLabel = (TextView) findViewById(R.id.title_text);
                if (titleLabel != null) {
                    titleLabel.setText(title);
                }

                final TextView trackNumberText = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The label is one-based: index 0 in a playlist of 12 passes 1 and 12 to
                    // x_of_y.
                    String trackString = getString(
                            R.string.x_of_y,
                            trackIndex + 1,
                            playlist.size());
                    if (trackNumberText != null) {
                        trackNumberText.setText(trackString);
                        trackNumberText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackNumberText != null) {
                        trackNumberText.setVisibility(View.GONE);
                    }
                }
                final TextView currentDateText = (TextView) findViewById(R.id.date_text);
                if (dateString != null && dateString.length() > 0) {
                    if (currentDateText != null) {
                        currentDateText.setText(dateString);
                        currentDateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (currentDateText != null) {
                        currentDateText.setVisibility(View.GONE);
                    }
                }
                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // A null description shows the no_description string instead.
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }
                final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                final View artistLine = findViewById(R.id.artist_line);
                final TextView artistText = (TextView) findViewById(R.id.artist_text);

                String artist = "";
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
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
                // Shows the cache status, and hides the download bar unless this item is currently
                // downloading.
                syncCacheState(item.uri);
                CacheState state = getCacheState(item.uri);
                if (state != CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }
                restoreSeekProgress(item.uri);

                // The duration is in seconds while the service and stored positions are in
                // milliseconds, so the bar's max is multiplied by 1000: 1800 seconds gives a max
                // of 1,800,000.
                if (item.duration > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                updateGotoItem();
                updateCacheMenuItems();
                syncWithService();
                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(AppBranding.getActivityName(this, sourceId)).append(")");
            }
        }
    }

    /**
     * Changes visibility and invalidates the menu only when the wanted value differs. The
     * invalidation reruns onPrepareOptionsMenu, which recomputes this item with its own test.
     */
    private void updateGotoItem() {
        boolean shouldNotify = false;
        if (goToTrackItem != null) {
            boolean canGoTo = goToTrackItem.isVisible();
            boolean shouldGoTo = audioService != null
                    && trackIndex != -1
                    && isServiceOnPlaylist()
                    && !isCurrentTrack();
            if (canGoTo != shouldGoTo) {
                goToTrackItem.setVisible(shouldGoTo);
                shouldNotify = true;
            }
        }
        if (shouldNotify) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Same rules as onPrepareOptionsMenu for the three cache items, but the menu is invalidated
     * only when one of them actually changes; with no cache service or playlist, any visible item
     * is hidden.
     */
    private void updateCacheMenuItems() {
        boolean shouldNotify = false;
        if (cacheService != null && playlist != null) {
            final String currentUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isCacheable = item != null && item.isRemote()
                    && !cacheService.hasEntry(currentUri);
            if (downloadItem != null) {
                boolean canDownload = downloadItem.isVisible();
                boolean shouldDownload = isCacheable && canStartDownload(currentUri);
                if (canDownload != shouldDownload) {
                    downloadItem.setVisible(shouldDownload);
                    shouldNotify = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean canCancelDownload = cancelDownloadItem.isVisible();
                boolean shouldCancelDownload = isCacheable && isQueuedOrDownloading(currentUri);
                if (canCancelDownload != shouldCancelDownload) {
                    cancelDownloadItem.setVisible(shouldCancelDownload);
                    shouldNotify = true;
                }
            }
            if (deleteItem != null) {
                boolean canDelete = deleteItem.isVisible();
                boolean shouldDelete = item != null && item.isRemote() && cacheService.hasEntry(getCurrentUri());
                if (canDelete != shouldDelete) {
                    deleteItem.setVisible(shouldDelete);
                    shouldNotify = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                shouldNotify = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                shouldNotify = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                shouldNotify = true;
            }
        }
        if (shouldNotify) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Returns the cache service's state unless it is unbound or NONE, in which case the fallback
     * is returned; for example an uncached item while playing resolves to PLAYING.
     */
    private CacheState resolveCacheState(String uri, CacheState fallback) {
        CacheState state = CacheState.NONE;
        if (cacheService != null) {
            state = cacheService.getStatus(uri);
        }
        return (state != CacheState.NONE) ? state : fallback;
    }

    /**
     * State is null when the service is not on the shown track, so no branch runs and only the
     * buttons are set to the not-playing look.
     */
    private void syncWithService() {
        if (audioService != null) {
            updateControls(audioService.isPlaying() && isCurrentTrackPlaying());
            PlaybackState state = isCurrentTrackPlaying() ? audioService.getState() : null;
            if (state == PlaybackState.Playing) {
                refreshSeekBar();
                startBlinking();
                final CacheState state2 = resolveCacheState(getCurrentUri(), CacheState.PLAYING);
                updateStatus(state2);
            } else if (state == PlaybackState.Paused) {
                stopBlinking();
                final CacheState state2 = CacheState.PAUSED;
                updateStatus(state2);
            } else if (state == PlaybackState.Stopped) {
                resetProgress();
                startBlinking();
                final CacheState state2 = resolveCacheState(getCurrentUri(), CacheState.STOPPED);
                updateStatus(state2);
            } else if (state == PlaybackState.Preparing) {
                startBlinking();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote()) {
                        if (cacheService == null || !cacheService.hasEntry(item.uri)) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the cache state for the URI; nothing changes while the cache service is unbound.
     */
    private void syncCacheState(String uri) {
        if (cacheService != null) {
            CacheState state = cacheService.getStatus(uri);
            updateStatus(state);
        }
    }

    /**
     * Only a positive stored position is applied; 0 leaves the bar and time label as they are.
     */
    private void restoreSeekProgress(String uri) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(uri);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatMillis(progress));
            }
        }
    }

    /**
     * Resets both the bar and the time label, looking the bar up if onStop cleared it.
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
     * Always looks the seek bar up again. When the service is prepared on the shown track, max,
     * position and times come from the service and progressUpdater is scheduled if it is playing;
     * otherwise the bar shows the stored progress for the shown item, or 0.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean correctPlaylist = playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean correctTrack = correctPlaylist
                    && (audioService.currentTrackIndex == trackIndex);

            if (audioService.isPrepared() && correctTrack) {

                // The service reports milliseconds here, matching the positions set on the bar.
                seekBar.setMax(audioService.getDuration());

                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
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
                if (cacheService != null && item != null) {
                    int progress = cacheService.getProgress(item.uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // Without the cache service or an item, the bar goes to 0 but the time label
                    // keeps its text.
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            // A user drag seeks the service only when it is on the shown track,
                            // but always updates the time label and the stored progress, so a
                            // later play starts from the dragged position through getSeekProgress.
                            if (fromUser && audioService != null) {
                                boolean correctPlaylist = playlist != null
                                        && playlist.isSamePlaylist(audioService.getPlaylist());
                                boolean correctTrack = correctPlaylist
                                        && (audioService.currentTrackIndex == trackIndex);
                                if (correctTrack) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.formatMillis(progress));
                                if (cacheService != null) {
                                    cacheService.setProgress(getCurrentUri(), progress);
                                }
                            }
                        }
                    });
            // The controls show pause only when the service is playing the shown track.
            updateControls(audioService.isPlaying() && correctTrack);
        }
    }

    /**
     * Shows either play or pause and gives the buttons container the matching listener, so tapping
     * the container pauses while playing and plays otherwise.
     */
    private void updateControls(boolean playing) {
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
            buttonsView.setOnClickListener(playing ? pauseListener : playListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void setTotalTime(final String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    private void setCurrentTime(final String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    /**
     * The service is started before binding so playback continues after onStop unbinds. When not
     * yet connected it is bound with audioStartRequested set; when already connected only the seek
     * bar is refreshed.
     */
    private void startPlayback(final Intent playIntent) {
        startService(playIntent);
        if (!audioConnected) {
            audioStartRequested = true;
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshSeekBar();
        }
    }

    /**
     * Updates the bar from the service while it is playing or paused on the shown track, and
     * reposts itself every 1000 ms only while playing, so it stops once playback pauses, the
     * service is gone or onStop clears seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean correctPlaylist = playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean correctTrack = correctPlaylist
                        && (audioService.currentTrackIndex == trackIndex);

                if (correctTrack) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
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
     * Each tick shows or hides the current time label by blinkVisible and then flips it; it does
     * nothing until currentTimeText has been looked up by setCurrentTime.
     */
    private BlinkTimer statusBlinker = new BlinkTimer(new Runnable() {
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

    private void stopBlinking() {
        if (statusBlinker != null) {
            statusBlinker.stop();
        }
    }

    private void startBlinking() {
        // Needs currentTimeText to be set already; after starting, the label is made visible so
        // blinking begins from the shown state.
        if (statusBlinker != null && currentTimeText != null) {
            statusBlinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar is shown only while current is below total: 40 of 100 shows it, 100 of 100 hides it.
     */
    private void setDownloadProgress(int current, int total) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(total);
            downloadProgress.setProgress(current);
            downloadProgress.setVisibility(current < total ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the audio service is on this track, its position is stored along with the status.
     * Otherwise, -1 marks "no position" and only the status is written.
     */
    private void updateCacheStatus(String uri, CacheState state) {
        // Does nothing without a URI, cache service or playlist; isCurrentTrackPlaying also
        // guarantees audioService is non-null before its position is read.
        if (uri != null && cacheService != null && playlist != null) {
            int currentSeekPosition = -1;
            if (isCurrentTrackPlaying()) {
                currentSeekPosition = audioService.getPosition();
            }
            if (currentSeekPosition != -1) {
                cacheService.setProgressAndStatus(uri, currentSeekPosition, state);
            } else {
                cacheService.setStatus(uri, state);
            }
        }
    }

    /**
     * Applies a state received by broadcast. Playing refreshes the seek bar, starts blinking and
     * shows the cache state or PLAYING. Paused stops blinking. Stopped resets progress and starts
     * blinking. Preparing shows "buffering" for a remote item with no cache entry.
     */
    private void applyPlaybackState(PlaybackState playbackState) {
        updateControls(playbackState == PlaybackState.Playing);
        if (playbackState == PlaybackState.Playing) {
            refreshSeekBar();
            startBlinking();
            final CacheState state = resolveCacheState(getCurrentUri(), CacheState.PLAYING);
            updateStatus(state);
        } else if (playbackState == PlaybackState.Paused) {
            stopBlinking();
            final CacheState state = CacheState.PAUSED;
            updateStatus(state);
        } else if (playbackState == PlaybackState.Stopped) {
            resetProgress();
            startBlinking();
            final CacheState state = resolveCacheState(getCurrentUri(), CacheState.STOPPED);
            updateStatus(state);
        } else if (playbackState == PlaybackState.Preparing) {
            startBlinking();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isRemote()) {
                    if (cacheService == null || !cacheService.hasEntry(item.uri)) {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    final class PlayListener
            implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Plays with the preferred player type.
            playEpisode(playbackMode);
            getActivityTitleForAnalytics();
        }
    }

    final class PauseListener
            implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Does nothing unless the service is on the shown track.
            pausePlayback();
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The state applies only when the player type is 2, the playlist's current index is
            // the shown track and the broadcast item matches the playlist's current item; any
            // other state change resets the view to the stopped look.
            if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action)) {
                final String str = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
                final int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
                if (playerType == 2
                        && playlist != null
                        && currentItem != null
                        && playlist.getCurrentIndex() == trackIndex
                        && currentItem.isSameAs(playlist.getCurrentItem())) {
                    // Enum valueOf throws for a null or unknown STATE name. On Playing, the go-to
                    // item is also rechecked.
                    applyPlaybackState(PlaybackState.valueOf(str));
                    if (PlaybackState.valueOf(str) == PlaybackState.Playing) {
                        updateGotoItem();
                    }
                } else {
                    resetProgress();
                    updateControls(false);
                    startBlinking();
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action)) {
                // Only a position for the shown URI updates the bar, time label and stored
                // progress.
                String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                boolean matchesCurrentTrack = isCurrentUri(fromUri);
                if (matchesCurrentTrack) {
                    int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(fromUri, position);
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignored.
            } else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only when it holds this playlist and the
                // index differs from the shown one.
                if (newTrackIndex != trackIndex && isServiceOnPlaylist()) {
                    loadTrack(newTrackIndex);
                }
            } else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) {
                // The error status is shown only while the audio service is bound.
                if (audioService != null) {
                    updateStatus(CacheState.ERROR);
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Each downloader broadcast is applied only when its FROM_URI is non-empty and equals
            // the shown item's URI.
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    long progressBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
                    String size;
                    // With a known total, the status shows "x of y" and the bar is set from both
                    // byte counts through toProgress; a total of 0 shows only the bytes so far and
                    // leaves the bar as it is.
                    if (totalBytes > 0) {
                        size = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusText(size);
                        setDownloadProgress(
                                TimeFormatter.toProgress(progressBytes),
                                TimeFormatter.toProgress(totalBytes));
                    } else {
                        size = TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                        setStatusText(size);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateStatus(CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    final String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        // A non-empty error message is shown through error_message; otherwise the
                        // generic ERROR label is used.
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatus(CacheState.ERROR);
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Refreshes menu items when either of the two files selected in onStart finishes
            // loading.
            if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (filename != null) {
                    if (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1580908934_fb8fe43cc0_cache.dat")) {
                        updateCacheMenuItems();
                    }
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    updateStatus(CacheState.DOWNLOADED);
                    updateCacheStatus(fromUri, CacheState.DOWNLOADED);
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // Shows the deleted text, and after 4500 ms replaces it with the playback
                    // state, or otherwise the cache status, then refreshes the menu. The task is
                    // not removed in onStop, so it checks the service fields, which onStop clears,
                    // before use.
                    setStatusText(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        updateStatus(CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        updateStatus(CacheState.PAUSED);
                                    } else {
                                        if (cacheService != null) {
                                            updateStatus(cacheService.getStatus(getCurrentUri()));
                                        }
                                    }
                                } else {
                                    if (cacheService != null) {
                                        updateStatus(cacheService.getStatus(getCurrentUri()));
                                    }
                                }
                                updateCacheMenuItems();
                            }
                        }, 4500L);
                    }
                    Toast.makeText(Podcast_1580908934_fb8fe43cc0_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateStatus(CacheState.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    final String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatus(CacheState.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This broadcast carries the URI in the FILE extra; a null status is ignored, and
                // an unknown name makes valueOf throw.
                final String filename = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
                if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
                    final String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
                    if (status != null) {
                        CacheState state = CacheState.valueOf(status);
                        updateStatus(state);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }
}
