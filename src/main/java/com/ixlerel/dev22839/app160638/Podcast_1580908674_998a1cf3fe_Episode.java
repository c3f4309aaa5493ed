/*
 * Shows one podcast episode from a playlist and lets the user play, pause, seek, rewind, share,
 * download, cancel or delete it. The activity binds to an audio playback service and an audio
 * cache service in onStart and releases them in onStop, together with three local broadcast
 * receivers. Service fields are checked for null before use because callbacks and receivers can
 * run before binding completes or after it ends. The shown episode is fixed by the playlist and
 * trackIndex fields, which loadTrack sets and which most methods compare against the service's
 * playlist and current track. Broadcasts from playback, the cache and the file downloader are
 * matched to the shown episode's URI before they change the seek bar, status text, buttons or
 * option menu items.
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
 * Detail screen for a single playlist entry. Its view state is rebuilt from the bound services
 * whenever they connect or broadcast, so the activity itself keeps only the playlist, the shown
 * index and cached view references.
 */
public class Podcast_1580908674_998a1cf3fe_Episode
  extends AndromoActivity
{
  /**
   * Static, so every instance of this activity shares one helper; isParentReachable asks it
   * whether a parent screen can be reached.
   */
  private static AndromoActivity.ActivityHelper parentHelper = new AndromoActivity.ActivityHelper();
  /**
   * Static switch read by the options menu and the context menu; while it is false, neither menu
   * offers to download.
   */
  private static boolean downloadEnabled = true;
  /**
   * Found lazily with findViewById and kept; setPlayPauseVisibility shows exactly one of the two
   * buttons.
   */
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Click target around the buttons whose listener is swapped between play and pause to match the
   * visible button.
   */
  private View buttonsContainer;
  private SeekBar seekBar;
  /**
   * These four items are captured in onCreateOptionsMenu and stay null until the menu exists, so
   * every use checks them first.
   */
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  private MenuItem goToCurrentItem;
  private ProgressBar downloadProgress;
  /**
   * Taken from the binder on connect and cleared on disconnect and in onStop; null whenever
   * playback is not bound.
   */
  private AudioService audioService;
  private ServiceConnection audioConnection;
  /**
   * Set only once the connection callback delivers a service.
   */
  private boolean serviceBound;
  /**
   * Set as soon as a bind is requested. It stops a second bindService call before the callback
   * arrives, and onStop unbinds when either this or serviceBound is set.
   */
  private boolean autoBindStarted;
  private TextView currentTimeText;
  private TextView totalTimeText;
  private TextView statusText;
  private AudioCacheService audioCacheService;
  private ServiceConnection cacheConnection;
  /**
   * cacheBound and cacheStarted mirror serviceBound and autoBindStarted for the cache service
   * connection.
   */
  private boolean cacheBound;
  private boolean cacheStarted;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Comes from the playlist manager, or from the playback service when that service is already
   * playing a playlist started from this activity.
   */
  private Playlist playlist;
  /**
   * -1 until onCreate looks up the id.
   */
  int episodeId = -1;
  /**
   * Index of the shown episode in playlist; -1 means nothing is loaded. It is saved under "Track"
   * and restored in onCreate.
   */
  private int trackIndex = -1;
  private boolean showShareOption = true;
  /**
   * Refreshed from preferences in each onStart; the play button and the plain play context item
   * use it, while the stream context item always passes STREAM.
   */
  private PlayerType playerMode = PlayerType.STREAM;
  /**
   * Created at construction, so it posts to the looper of the thread that builds the activity;
   * only the delayed status reset after a delete uses it.
   */
  private final Handler handler = new Handler();
  private AudioServiceReceiver audioStateReceiver;
  private AudioCacheServiceReceiver audioCacheReceiver;
  private FileDownloaderReceiver fileDownloaderReceiver;
  /**
   * Each tick runs the runnable built in the constructor, which toggles the current-time label.
   */
  private BlinkTimer blinker;
  /**
   * Reposts itself through the seek bar every 1000 ms while playback runs, keeping the bar and
   * time label in step.
   */
  private Runnable progressUpdater;
  /**
   * Starting colour for icons and labels until applyTheme resolves a theme colour or receives one
   * from the toolbar swatch.
   */
  private int textColor = -536870913;
  /**
   * Flipped on every blink tick, so consecutive ticks alternate between showing and hiding the
   * time label.
   */
  private boolean blinkVisible;
  private int toolbarColor;
  /**
   * One instance of each listener is shared by its button and by the buttons container.
   */
  private PlayClickListener playClickListener = new PlayClickListener();
  private PauseClickListener pauseClickListener = new PauseClickListener();

  /**
   * Builds the two service connections, the blink callback and the progress loop. All of them
   * reach back into this activity's fields.
   */
  public Podcast_1580908674_998a1cf3fe_Episode()
  {
    this.audioConnection = new ServiceConnection()
    {
      // Decides whose playlist wins once the playback service is bound. An equal service playlist
      // replaces ours, so both refer to the same object. A different service playlist is replaced
      // only when the service is not preparing, playing or paused. An empty or missing one is
      // always replaced.
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder)
      {
        Podcast_1580908674_998a1cf3fe_Episode.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
        // A binder that yields no service leaves serviceBound false, so onStart may later try to
        // bind again only after onStop has reset autoBindStarted.
        if (Podcast_1580908674_998a1cf3fe_Episode.this.audioService == null) {
          return;
        }
        Podcast_1580908674_998a1cf3fe_Episode.this.serviceBound = true;
        Podcast_1580908674_998a1cf3fe_Episode.this.syncPlaybackUi();
        // With a playlist of its own, the activity takes one of the three branches below; without
        // one, it falls through and may adopt the service's playlist further down.
        if (Podcast_1580908674_998a1cf3fe_Episode.this.playlist != null)
        {
          Playlist servicePlaylist = Podcast_1580908674_998a1cf3fe_Episode.this.audioService.getPlaylist();
          if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
          {
            if (Podcast_1580908674_998a1cf3fe_Episode.this.playlist.isSamePlaylist(servicePlaylist))
            {
              Podcast_1580908674_998a1cf3fe_Episode.this.playlist = servicePlaylist;
            }
            else if ((servicePlaylist.playbackState != AudioService.PlaybackState.Preparing) && (servicePlaylist.playbackState != AudioService.PlaybackState.Playing) && (servicePlaylist.playbackState != AudioService.PlaybackState.Paused))
            {
              // Playback type 2 is the value this activity uses in every request it sends to the
              // playback service and checks in state broadcasts.
              Podcast_1580908674_998a1cf3fe_Episode.this.audioService.setPlaylist(Podcast_1580908674_998a1cf3fe_Episode.this.playlist);
              Podcast_1580908674_998a1cf3fe_Episode.this.audioService.playerType = 2;
            }
          }
          else
          {
            // An empty or missing service playlist is always replaced, whatever the service state.
            Podcast_1580908674_998a1cf3fe_Episode.this.audioService.setPlaylist(Podcast_1580908674_998a1cf3fe_Episode.this.playlist);
            Podcast_1580908674_998a1cf3fe_Episode.this.audioService.playerType = 2;
          }
          // The goto-current and download items depend on the service playlist chosen above, so
          // the menu is rebuilt.
          Podcast_1580908674_998a1cf3fe_Episode.this.supportInvalidateOptionsMenu();
          // Reconnecting while this same episode is paused restarts the blinking time label, which
          // a fresh activity would not otherwise show.
          if ((Podcast_1580908674_998a1cf3fe_Episode.this.audioService != null) && (Podcast_1580908674_998a1cf3fe_Episode.this.playlist.getCurrentIndex() == Podcast_1580908674_998a1cf3fe_Episode.this.trackIndex) && (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.state == AudioService.PlaybackState.Paused))
          {
            AudioItem currentItem = Podcast_1580908674_998a1cf3fe_Episode.this.playlist.getCurrentItem();
            if ((currentItem != null) && (currentItem.isSameAs(Podcast_1580908674_998a1cf3fe_Episode.this.audioService.getCurrentItem()))) {
              Podcast_1580908674_998a1cf3fe_Episode.this.startBlinking();
            }
          }
          return;
        }
        // Without its own playlist, the activity adopts the service's playlist only if that
        // playlist is non-empty, was started with playback type 2, and records this activity's
        // class, either by exact name or by a contained class-name fragment.
        Playlist servicePlaylist = Podcast_1580908674_998a1cf3fe_Episode.this.audioService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() > 0) && (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.getPlayerType() == 2))
        {
          String className = Podcast_1580908674_998a1cf3fe_Episode.this.getClass().getName();
          if ((className.equals(servicePlaylist.activityClassName)) || (className.contains(servicePlaylist.classNameFragment)))
          {
            Podcast_1580908674_998a1cf3fe_Episode.this.playlist = servicePlaylist;
            Podcast_1580908674_998a1cf3fe_Episode.this.loadTrack(Podcast_1580908674_998a1cf3fe_Episode.this.playlist.getCurrentIndex());
          }
        }
      }

      // Also reached when the service process dies; the fields are cleared so later calls take the
      // null paths.
      @Override
      public final void onServiceDisconnected(ComponentName name)
      {
        Podcast_1580908674_998a1cf3fe_Episode.this.serviceBound = false;
        Podcast_1580908674_998a1cf3fe_Episode.this.audioService = null;
      }
    };
    this.cacheConnection = new ServiceConnection()
    {
      // Marks the cache bound even when the binder yields no service, so onStart's else branch
      // then skips reloading because audioCacheService is null.
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder)
      {
        Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
        Podcast_1580908674_998a1cf3fe_Episode.this.cacheBound = true;
        if (Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService != null)
        {
          // The service is switched to the shared cache file first and then the podcast's own file
          // is merged in; onStart repeats the same pair when the service is already bound.
          Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService.switchToFile("audio_cache.dat");
          Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService.loadAndMerge("Podcast_1580908674_998a1cf3fe_cache.dat");
          if (Podcast_1580908674_998a1cf3fe_Episode.this.playlist != null)
          {
            AudioItem item = Podcast_1580908674_998a1cf3fe_Episode.this.playlist.getItem(Podcast_1580908674_998a1cf3fe_Episode.this.trackIndex);
            if (item != null)
            {
              Podcast_1580908674_998a1cf3fe_Episode.this.updateCacheStatus(item.uri);
              // Seek position is restored from the cache only when the playback service is not on
              // this track. Example: the service plays track 4 while track 2 is shown, so track
              // 2's stored position is used. When it is on this track, syncPlaybackUi shows the
              // live position instead.
              if (Podcast_1580908674_998a1cf3fe_Episode.this.audioService != null)
              {
                int i;
                if ((!Podcast_1580908674_998a1cf3fe_Episode.this.playlist.isSamePlaylist(Podcast_1580908674_998a1cf3fe_Episode.this.audioService.getPlaylist())) || (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.currentTrackIndex != Podcast_1580908674_998a1cf3fe_Episode.this.trackIndex)) {
                  i = 0;
                } else {
                  i = 1;
                }
                if (i == 0) {
                  Podcast_1580908674_998a1cf3fe_Episode.this.updateSeekFromCache(item.uri);
                }
              }
              else
              {
                // With no playback service, the stored cache position is the only one available.
                Podcast_1580908674_998a1cf3fe_Episode.this.updateSeekFromCache(item.uri);
              }
            }
            // Download, cancel and delete visibility all depend on the cache entry, which is only
            // known once this service is bound.
            Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
          }
        }
      }

      @Override
      public final void onServiceDisconnected(ComponentName name)
      {
        Podcast_1580908674_998a1cf3fe_Episode.this.cacheBound = false;
        Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService = null;
      }
    };
    this.blinker = new BlinkTimer(new Runnable()
    {
      // Hidden uses INVISIBLE rather than GONE, so the label keeps its space and the surrounding
      // layout does not shift on each tick.
      @Override
      public final void run()
      {
        if (Podcast_1580908674_998a1cf3fe_Episode.this.currentTimeText != null)
        {
          if (Podcast_1580908674_998a1cf3fe_Episode.this.blinkVisible) {
            Podcast_1580908674_998a1cf3fe_Episode.this.currentTimeText.setVisibility(0);
          } else {
            Podcast_1580908674_998a1cf3fe_Episode.this.currentTimeText.setVisibility(4);
          }
          Podcast_1580908674_998a1cf3fe_Episode.this.blinkVisible = !Podcast_1580908674_998a1cf3fe_Episode.this.blinkVisible;
        }
      }
    });
    this.progressUpdater = new Runnable()
    {
      // The loop stops itself: it only reschedules while the service reports playing, so a pause
      // ends it and syncPlaybackUi starts it again.
      @Override
      public final void run()
      {
        // The loop does nothing, not even reschedule, when the bar is gone, for example after
        // onStop, or when the service is unbound or idle.
        if ((Podcast_1580908674_998a1cf3fe_Episode.this.seekBar != null) && (Podcast_1580908674_998a1cf3fe_Episode.this.audioService != null) && ((Podcast_1580908674_998a1cf3fe_Episode.this.audioService.isPlaying()) || (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.isPaused())))
        {
          int i;
          // The service may be playing another track or another playlist; the bar is only moved
          // when it plays this exact track.
          if ((Podcast_1580908674_998a1cf3fe_Episode.this.playlist != null) && (Podcast_1580908674_998a1cf3fe_Episode.this.playlist.isSamePlaylist(Podcast_1580908674_998a1cf3fe_Episode.this.audioService.getPlaylist())) && (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.currentTrackIndex == Podcast_1580908674_998a1cf3fe_Episode.this.trackIndex)) {
            i = 1;
          } else {
            i = 0;
          }
          if (i != 0)
          {
            i = Podcast_1580908674_998a1cf3fe_Episode.this.audioService.getPosition();
            // A position of zero or less shows 0:00, rather than formatting a non-positive number.
            if (i > 0)
            {
              Podcast_1580908674_998a1cf3fe_Episode.this.seekBar.setProgress(i);
              Podcast_1580908674_998a1cf3fe_Episode.this.setCurrentTime(TimeFormatter.formatMillis(i));
            }
            else
            {
              Podcast_1580908674_998a1cf3fe_Episode.this.seekBar.setProgress(0);
              Podcast_1580908674_998a1cf3fe_Episode.this.setCurrentTime("0:00");
            }
          }
          // Rescheduling goes through the seek bar's own message queue, and only while playing, so
          // a paused track keeps its last position without extra work.
          if (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.isPlaying()) {
            Podcast_1580908674_998a1cf3fe_Episode.this.seekBar.postDelayed(Podcast_1580908674_998a1cf3fe_Episode.this.progressUpdater, 1000L);
          }
        }
      }
    };
  }

  /**
   * The parent is looked up through the shared static helper with the "material" key.
   */
  @Override
  protected boolean isParentReachable()
  {
    return parentHelper.isReachable(this, "material");
  }

  /**
   * The parent candidates are read from a string-array resource rather than hard-coded.
   */
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Podcast_1580908674_998a1cf3fe_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Podcast Episode";
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_episode_main);
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }

  /**
   * Builds the controls and wires the listeners; choosing and showing the track is left mostly to
   * onStart, which runs next in the lifecycle.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Podcast_1580908674_998a1cf3fe_activity_title);
    // The player controls are inflated from a stub into the episode layout; a layout without the
    // stub simply gets no controls.
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.episode_controls);
      // View.NO_ID lets the inflated root keep the id from its own layout.
      stub.setInflatedId(View.NO_ID);
      // When inflation yields no view, the stub is set to GONE so it takes no space.
      if (stub.inflate() == null) {
        stub.setVisibility(8);
      }
    }
    // Each button is registered for a context menu, so a long press opens the play, download and
    // delete options built in onCreateContextMenu.
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      this.playButton.setOnClickListener(this.playClickListener);
      registerForContextMenu(this.playButton);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      registerForContextMenu(this.pauseButton);
    }
    if (this.buttonsContainer == null) {
      this.buttonsContainer = findViewById(R.id.buttons);
    }
    if (this.buttonsContainer != null) {
      registerForContextMenu(this.buttonsContainer);
    }
    // The id is resolved once per instance and only while it still holds -1.
    if (this.episodeId == -1) {
      this.episodeId = AppBranding.getActivityId(this, "com.ixlerel.dev22839.app160638.Podcast_1580908674_998a1cf3fe");
    }
    // The index comes from onSaveInstanceState; the track is loaded here only if a playlist is
    // already present, otherwise onStart loads it.
    if (bundle != null)
    {
      this.trackIndex = bundle.getInt("Track");
      if ((this.playlist != null) && (this.trackIndex != -1)) {
        loadTrack(this.trackIndex);
      }
    }
    // Reached only when a playlist exists but no index was restored; the intent's TRACK_INDEX then
    // picks the track, with -1 when absent.
    if ((this.playlist != null) && (this.trackIndex == -1))
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        int i = intent.getIntExtra("TRACK_INDEX", -1);
        this.playlist = Podcast_1580908674_998a1cf3fe_PlaylistManager.getCurrentPlaylist();
        loadTrack(i);
      }
    }
    AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    setVolumeControlStream(3);
    // -1 asks applyTheme to take the colour from the toolbar theme rather than from a passed
    // value.
    applyTheme(-1);
  }

  /**
   * Colours the control icons and the five text labels with one colour. The play and pause icons
   * use SRC_IN, so only their opaque shapes take the colour.
   */
  private void applyTheme(int color)
  {
    // Any caller passing -1 gets the theme colour, including opaque white, whose int value is also
    // -1. A theme without the attribute, which resolves to 0, keeps the current textColor.
    if (color == -1)
    {
      int themeId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
      if (themeId != 0) {
        this.textColor = ThemeUtils.resolveColor(ThemeUtils.getThemeColor(this, themeId));
      }
    }
    else
    {
      this.textColor = color;
    }
    ImageView playView = (ImageView)findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView)findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
    TextView currentView = (TextView)findViewById(R.id.time_current);
    if (currentView != null) {
      currentView.setTextColor(this.textColor);
    }
    TextView statusView = (TextView)findViewById(R.id.status_text);
    if (statusView != null) {
      statusView.setTextColor(this.textColor);
    }
    TextView totalView = (TextView)findViewById(R.id.time_total);
    if (totalView != null) {
      totalView.setTextColor(this.textColor);
    }
    TextView trackView = (TextView)findViewById(R.id.track_text);
    if (trackView != null) {
      trackView.setTextColor(this.textColor);
    }
    TextView dateView = (TextView)findViewById(R.id.date_text);
    if (dateView != null) {
      dateView.setTextColor(this.textColor);
    }
  }

  /**
   * Called with colours taken from the toolbar; a background of -1 leaves the controls and header
   * unpainted, but the title colour is still applied.
   */
  @Override
  protected void onToolbarSwatchReady(int backgroundColor, int titleColor)
  {
    if (backgroundColor != -1)
    {
      this.toolbarColor = backgroundColor;
      LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
      if (controls != null) {
        controls.setBackgroundColor(this.toolbarColor);
      }
      LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
      if (header != null) {
        header.setBackgroundColor(this.toolbarColor);
      }
    }
    // The title colour is passed straight through, so icons and labels match the toolbar text.
    applyTheme(titleColor);
  }

  /**
   * Runs on every return to the foreground. It loads the track, binds both services, registers the
   * receivers and syncs the UI. onStop undoes the binding and registration, so each start has its
   * own set.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    // The playlist is kept across stops; it is fetched again only when none is held yet.
    if (this.playlist == null) {
      this.playlist = Podcast_1580908674_998a1cf3fe_PlaylistManager.getCurrentPlaylist();
    }
    if (this.playlist != null)
    {
      // A restored or previously loaded index wins over the intent; the intent's TRACK_INDEX is
      // used only while none is set.
      if (this.trackIndex != -1)
      {
        loadTrack(this.trackIndex);
      }
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int i = intent.getIntExtra("TRACK_INDEX", -1);
          if (i != -1) {
            loadTrack(i);
          }
        }
      }
    }
    // Read on each start, so a preference change made in the preferences screen takes effect on
    // return.
    this.playerMode = PodcastPreferences.getPlayerType(this);
    // Bind flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed. The
    // player-type extra carries the same value 2 as every other request from this activity.
    if ((!this.serviceBound) && (!this.autoBindStarted))
    {
      this.autoBindStarted = true;
      Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
      bindService(intent, this.audioConnection, 1);
    }
    // The cache service is started as well as bound, so it keeps running after onStop unbinds, for
    // example to finish a download.
    if ((!this.cacheBound) && (!this.cacheStarted))
    {
      this.cacheStarted = true;
      Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      startService(intent);
      bindService(intent, this.cacheConnection, 65);
    }
    else if ((this.cacheBound) && (this.audioCacheService != null))
    {
      // Already bound from an earlier start: the service is pointed at the shared file again and
      // this podcast's file is merged once more, because another screen may have switched it in
      // between.
      this.audioCacheService.switchToFile("audio_cache.dat");
      this.audioCacheService.loadAndMerge("Podcast_1580908674_998a1cf3fe_cache.dat");
    }
    // Each receiver is registered only while its field is null; onStop unregisters and clears it,
    // so a start/stop pair never registers twice.
    if (this.audioStateReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
      filter.addAction("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixlerel.dev22839.app160638.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioStateReceiver = new AudioServiceReceiver();
      // Playback broadcasts cover state, position, track changes, now-playing text and errors; the
      // receiver below ignores the now-playing text.
      if (this.audioStateReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.audioStateReceiver, filter);
      }
    }
    if (this.fileDownloaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.fileDownloaderReceiver = new FileDownloaderReceiver();
      if (this.fileDownloaderReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.fileDownloaderReceiver, filter);
      }
    }
    if (this.audioCacheReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
      filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
      filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioCacheReceiver = new AudioCacheServiceReceiver();
      if (this.audioCacheReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.audioCacheReceiver, filter);
      }
    }
    // Does nothing until the playback service is bound; onServiceConnected calls it again once
    // binding completes.
    syncPlaybackUi();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  /**
   * Replaces the stored intent so later reads of TRACK_INDEX, including onStart's, see the new
   * one.
   */
  @Override
  public void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      setIntent(intent);
      Playlist newPlaylist = Podcast_1580908674_998a1cf3fe_PlaylistManager.getCurrentPlaylist();
      // A missing manager playlist keeps the current one instead of clearing it.
      if (newPlaylist != null) {
        this.playlist = newPlaylist;
      }
      int i = intent.getIntExtra("TRACK_INDEX", -1);
      if (i != -1) {
        loadTrack(i);
      }
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * Releases what onStart acquired; the order keeps the cache reference alive until its save
   * request is sent.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    // Called first because audioCacheService is set to null a few steps below.
    AudioCacheService.requestSave(this, this.audioCacheService);
    // Unbinding also covers a bind that was requested but whose connection never arrived, which
    // autoBindStarted records.
    if ((this.serviceBound) || (this.autoBindStarted))
    {
      unbindService(this.audioConnection);
      this.serviceBound = false;
      this.autoBindStarted = false;
      this.audioService = null;
    }
    // Only the binding ends here; the started cache service keeps running.
    if ((this.cacheBound) || (this.cacheStarted))
    {
      unbindService(this.cacheConnection);
      this.cacheBound = false;
      this.cacheStarted = false;
      this.audioCacheService = null;
    }
    if (this.audioStateReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.audioStateReceiver);
      this.audioStateReceiver = null;
    }
    if (this.fileDownloaderReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.fileDownloaderReceiver);
      this.fileDownloaderReceiver = null;
    }
    if (this.audioCacheReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.audioCacheReceiver);
      this.audioCacheReceiver = null;
    }
    // Cleared so the lazy lookups fetch them again, and so the progress loop stops once the bar
    // field is null.
    this.statusText = null;
    this.seekBar = null;
  }

  /**
   * Stops any pending blink ticks so the runnable no longer touches this activity's views.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.blinker.stop();
  }

  /**
   * finish is called before the default back handling.
   */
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
    AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  /**
   * Stored under the key onCreate reads back; -1 is saved when nothing is loaded.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    bundle.putInt("Track", this.trackIndex);
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
  }

  /**
   * Keeps references to four items whose visibility changes with playback and cache state;
   * onPrepareOptionsMenu and updateMenuItems set them.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
    this.goToCurrentItem = menu.findItem(R.id.goto_current_track);
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);
    // Action flag 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, keeping share in the toolbar instead of the
    // overflow menu.
    if (this.showShareOption)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(2);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(2);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    // The base activity gets the inflater and menu to add its own items.
    return super.onCreateOptionsMenu(menuInflater, menu, true);
  }

  /**
   * Recomputes visibility each time the menu is shown. updateMenuItems applies the same download
   * rules between showings and only invalidates on change.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (this.goToCurrentItem != null)
    {
      if ((this.playlist != null) && (this.audioService != null))
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        int currentIndex = this.playlist.getCurrentIndex();
        // Goto-current appears only when the service plays this playlist, has a current index, and
        // that index differs from the shown one. Example: service on 5, page on 2, so it is shown.
        this.goToCurrentItem.setVisible((samePlaylist) && (currentIndex != -1) && (currentIndex != this.trackIndex));
      }
      else
      {
        this.goToCurrentItem.setVisible(false);
      }
    }
    // Without the download switch, the cache service or a playlist, all three cache items are
    // hidden.
    if ((downloadEnabled) && (this.audioCacheService != null) && (this.playlist != null))
    {
      String uri = getCurrentFileUri();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      // Downloadable means remote and not yet cached. Example: a remote episode whose status is
      // QUEUED and which has no cache entry shows cancel but not download.
      boolean downloadable = (item != null) && (item.isRemote()) && (!this.audioCacheService.hasEntry(uri));
      if (this.downloadItem != null) {
        this.downloadItem.setVisible((downloadable) && (canDownload(uri)));
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible((downloadable) && (isQueuedOrDownloading(uri)));
      }
      if (this.deleteItem != null) {
        // Delete depends only on a cache entry existing, so local or cached items can show it
        // while download stays hidden.
        this.deleteItem.setVisible((item != null) && (this.audioCacheService.hasEntry(getCurrentFileUri())));
      }
    }
    else
    {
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

  /**
   * Each cache action prefers the bound service. Otherwise it sends an explicit intent that starts
   * the cache service, so the menu works before binding completes.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // Cancel needs the bound service; without it the tap is consumed and nothing happens.
    case R.id.cancel_download:
      if (this.audioCacheService != null) {
        this.audioCacheService.cancelDownload(getCurrentFileUri());
      }
      return true;
    case R.id.delete:
      // The intent route passes the file URI as the only extra.
      if (this.audioCacheService != null)
      {
        this.audioCacheService.deleteCachedFile(getCurrentFileUri());
      }
      else
      {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
        startService(intent);
      }
      return true;
    case R.id.download:
      if (this.audioCacheService != null)
      {
        this.audioCacheService.downloadFile(getCurrentFileUri(), false);
      }
      else
      {
        Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
        startService(intent);
      }
      return true;
    // Jumps the page to the playlist's current index; a toast explains when there is no playlist
    // or no current entry.
    case R.id.goto_current_track:
      if (this.playlist != null)
      {
        int currentIndex = this.playlist.getCurrentIndex();
        if (currentIndex != -1) {
          loadTrack(currentIndex);
        } else {
          Toast.makeText(this, R.string.no_current_track, 1).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
      return true;
    case R.id.preferences:
      startActivity(new Intent(this, PodcastPreferences.class));
      return true;
    // Rewind acts only when the service plays this playlist. It seeks to 0, stores 0 as progress
    // for the playlist's current item, and resets the shown bar only if that item is this page's
    // track.
    case R.id.rewind:
      if (isServicePlayingPlaylist())
      {
        this.audioService.seekTo(0);
        if ((this.audioCacheService != null) && (this.playlist != null))
        {
          AudioItem currentItem = this.playlist.getCurrentItem();
          if (currentItem != null) {
            this.audioCacheService.setProgress(currentItem.uri, 0);
          }
        }
        if ((getSeekBar() != null) && (isPlayingThisTrack()))
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      return true;
    // Builds the shared text as title, an optional parenthesised list of artist, album and
    // formatted date, then the episode URI.
    case R.id.share:
    {
      String shareText = "";
      String subject = getTitle().toString();
      if (this.playlist != null)
      {
        AudioItem shareItem = this.playlist.getItem(this.trackIndex);
        if (shareItem != null)
        {
          String title = shareItem.title;
          String artist = shareItem.artist;
          String album = shareItem.album;
          String publishDate = shareItem.date;
          boolean hasArtist = (artist != null) && (artist.length() > 0);
          boolean hasAlbum = (album != null) && (album.length() > 0);
          boolean hasDate = (publishDate != null) && (publishDate.length() > 0);
          // Example: title "Ep 5", artist "A", no album, a parsable date, gives "Ep 5 (A,
          // <date>)". With no artist, album or date, the bare title is used.
          if ((hasArtist) || (hasAlbum) || (hasDate))
          {
            String details = title + " (";
            if (hasArtist)
            {
              details = details + artist;
              if (hasAlbum) {
                details = details + ", " + album;
              }
              if (hasDate)
              {
                Date date = DateParser.parse(publishDate);
                if (date != null) {
                  details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                }
              }
            }
            else if (hasAlbum)
            {
              details = details + album;
              if (hasDate)
              {
                Date date = DateParser.parse(publishDate);
                if (date != null) {
                  details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                }
              }
            }
            else if (hasDate)
            {
              Date date = DateParser.parse(publishDate);
              if (date != null) {
                details = details + DateUtils.formatDateTime(this, date.getTime(), 524304);
              }
            }
            title = details + ")";
          }
          // The URI follows the title after one space, so the receiving app gets both text and
          // link.
          shareText = title + " " + shareItem.uri;
        }
        // With a playlist, the subject is replaced by the built text, which is empty when no item
        // exists at trackIndex.
        subject = shareText;
      }
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      // The listening_to string wraps the subject before the send chooser opens.
      intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, subject));
      startActivity(intent);
      return true;
    }
    // Stop is sent as a service action, not a direct call, and only when the service plays this
    // playlist.
    case R.id.stop:
      if (isServicePlayingPlaylist()) {
        startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Adds an item only if its id is not already present, since super.onCreateContextMenu runs first
   * and may already have added items.
   */
  private static void addMenuItem(ContextMenu menu, int itemId, int titleRes)
  {
    if (menu.findItem(itemId) == null) {
      menu.add(0, itemId, 0, titleRes);
    }
  }

  /**
   * Ids 11 to 19 are local to this menu and match onContextItemSelected. The menu is filled only
   * while both the cache service and a playlist exist; otherwise just the header title is set.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    // Returns before setting a title when no menu is supplied.
    if (menu == null) {
      return;
    }
    menu.setHeaderTitle(R.string.audio_context_menu_title);
    // The first branch is for remote episodes not yet cached. Otherwise the plain play, pause and
    // stop set is offered.
    if ((this.audioCacheService != null) && (this.playlist != null))
    {
      AudioItem item = this.playlist.getItem(this.trackIndex);
      // Example: a remote episode with status NONE and no cache entry offers download-and-play,
      // download and stream.
      if ((item != null) && (item.isRemote()) && (!this.audioCacheService.hasEntry(getCurrentFileUri())))
      {
        if ((downloadEnabled) && (canDownload(getCurrentFileUri())))
        {
          addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
          addMenuItem(menu, 12, R.string.audio_context_menu_download);
        }
        if (isQueuedOrDownloading(getCurrentFileUri())) {
          addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
        }
        String uri = getCurrentFileUri();
        // Streaming is offered only when the episode is not already streaming, downloading,
        // downloaded, playing or paused.
        boolean canStream = false;
        if (this.audioCacheService != null)
        {
          CacheItem.CacheState state = this.audioCacheService.getStatus(uri);
          // The status comes from the cache service, so a state the cache has not recorded, such
          // as NONE, allows streaming.
          canStream = (state != CacheItem.CacheState.STREAMING) && (state != CacheItem.CacheState.DOWNLOADING) && (state != CacheItem.CacheState.DOWNLOADED) && (state != CacheItem.CacheState.PLAYING) && (state != CacheItem.CacheState.PAUSED);
        }
        if (canStream) {
          addMenuItem(menu, 14, R.string.audio_context_menu_stream);
        }
        if ((isPlayingThisTrack()) && (this.audioService.isPlaying())) {
          addMenuItem(menu, 16, R.string.audio_context_menu_pause);
        }
        if ((isPlayingThisTrack()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
          addMenuItem(menu, 17, R.string.audio_context_menu_stop);
        }
      }
      else if (this.audioService != null)
      {
        // Play is offered unless this exact track is playing, so another track, a paused state or
        // a stopped state all show it.
        if ((!isPlayingThisTrack()) || (!this.audioService.isPlaying())) {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }
        if ((isPlayingThisTrack()) && (this.audioService.isPlaying())) {
          addMenuItem(menu, 16, R.string.audio_context_menu_pause);
        }
        if ((isPlayingThisTrack()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
          addMenuItem(menu, 17, R.string.audio_context_menu_stop);
        }
      }
      else if ((!isPlayingThisTrack()) || (!this.audioService.isPlaying()))
      {
        // Reached only while audioService is null; isPlayingThisTrack is then false, so the second
        // test is never evaluated.
        addMenuItem(menu, 15, R.string.audio_context_menu_play);
      }
      // Rewind needs a progress above zero on the shown bar.
      if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
        addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
      }
      if (this.audioCacheService.hasEntry(getCurrentFileUri())) {
        addMenuItem(menu, 19, R.string.audio_context_menu_delete);
      }
    }
  }

  /**
   * Every handled id ends with true so the event stops here; other ids go to the base activity.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // Download-and-play hands the cache service a PendingIntent that starts playback of this track
    // once the file is ready.
    case 11:
      if (this.playlist != null)
      {
        AudioItem selected = this.playlist.getItem(this.trackIndex);
        if (selected != null)
        {
          // A fresh request code keeps this PendingIntent distinct from earlier ones, so their
          // extras are not merged or replaced.
          int requestCode = RequestCodes.next();
          PendingIntent playIntent = Podcast_1580908674_998a1cf3fe.createPlayPendingIntent(this, this.playlist, this.trackIndex, selected.title, requestCode);
          // The intent route sets AUTOPLAY true and attaches the same PendingIntent under
          // AUTOPLAY_INTENT.
          if (this.audioCacheService != null)
          {
            this.audioCacheService.enqueueDownload(getCurrentFileUri(), false, true, playIntent);
          }
          else
          {
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", playIntent);
            startService(intent);
          }
          getActivityTitleForAnalytics();
        }
      }
      break;
    // A plain download: the service call and the intent route both pass false, where
    // download-and-play passes true.
    case 12:
    {
      if (this.audioCacheService != null)
      {
        this.audioCacheService.downloadFile(getCurrentFileUri(), false);
        break;
      }
      Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
      intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
      intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
      startService(intent);
      break;
    }
    case 13:
      if (this.audioCacheService != null) {
        this.audioCacheService.cancelDownload(getCurrentFileUri());
      }
      break;
    // Stream forces STREAM mode, while plain play uses the player type from preferences.
    case 14:
      playTrack(PlayerType.STREAM);
      getActivityTitleForAnalytics();
      break;
    case 15:
      playTrack(this.playerMode);
      getActivityTitleForAnalytics();
      break;
    // Pause is repeated in pausePlayback, which checks the same track match again.
    case 16:
      if (isPlayingThisTrack()) {
        pausePlayback();
      }
      break;
    case 17:
      if (isServicePlayingPlaylist()) {
        startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }
      break;
    // Same steps as the rewind option in the options menu.
    case 18:
      if (isServicePlayingPlaylist())
      {
        this.audioService.seekTo(0);
        if ((this.audioCacheService != null) && (this.playlist != null))
        {
          AudioItem currentItem = this.playlist.getCurrentItem();
          if (currentItem != null) {
            this.audioCacheService.setProgress(currentItem.uri, 0);
          }
        }
        if ((getSeekBar() != null) && (isPlayingThisTrack()))
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case 19:
    {
      if (this.audioCacheService != null)
      {
        this.audioCacheService.deleteCachedFile(getCurrentFileUri());
        break;
      }
      Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
      intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", getCurrentFileUri());
      startService(intent);
      break;
    }
    default:
      return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Looks up the bar once and caches it; onStop and syncPlaybackUi replace the cached reference.
   */
  private SeekBar getSeekBar()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    return this.seekBar;
  }

  /**
   * True when the service holds this playlist, whichever track it is on.
   */
  private boolean isServicePlayingPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  /**
   * Compares the playlist's own current index, not the service's, with the shown track.
   */
  private boolean isCurrentTrack()
  {
    return (this.playlist != null) && (this.playlist.getCurrentIndex() == this.trackIndex);
  }

  /**
   * The strictest check: the service holds this playlist and its current track is the shown one.
   */
  private boolean isPlayingThisTrack()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.currentTrackIndex == this.trackIndex);
  }

  /**
   * Without a cache service nothing can be downloaded.
   */
  private boolean canDownload(String uri)
  {
    if (this.audioCacheService == null) {
      return false;
    }
    CacheItem.CacheState state = this.audioCacheService.getStatus(uri);
    // Blocks a new download only while queued, downloading, downloaded or playing. Any other
    // state, for example STREAMING, CANCELLED or ERROR, allows one.
    return (state != CacheItem.CacheState.QUEUED) && (state != CacheItem.CacheState.DOWNLOADING) && (state != CacheItem.CacheState.DOWNLOADED) && (state != CacheItem.CacheState.PLAYING);
  }

  /**
   * True only for DOWNLOADING; a queued file returns false here.
   */
  private boolean isDownloading(String uri)
  {
    if (this.audioCacheService == null) {
      return false;
    }
    return this.audioCacheService.getStatus(uri) == CacheItem.CacheState.DOWNLOADING;
  }

  /**
   * Used for cancel, which makes sense for a queued file as well as a running download.
   */
  private boolean isQueuedOrDownloading(String uri)
  {
    if (this.audioCacheService == null) {
      return false;
    }
    CacheItem.CacheState state = this.audioCacheService.getStatus(uri);
    return (state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING);
  }

  /**
   * Does nothing unless the service is on this exact track, so pausing from the page can never
   * pause a different episode.
   */
  private void pausePlayback()
  {
    if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.currentTrackIndex == this.trackIndex))
    {
      // The cache records PAUSED before the pause request goes out, so the cache status is already
      // set when the service's own broadcast arrives.
      if (this.audioCacheService != null) {
        this.audioCacheService.setStatus(getCurrentFileUri(), CacheItem.CacheState.PAUSED);
      }
      startService(new Intent("com.ixlerel.dev22839.app160638.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    }
  }

  /**
   * Progress is in milliseconds, because loadTrack and syncPlaybackUi set the maximum in
   * milliseconds. Without a bar, playback starts at 0.
   */
  private int getSeekPosition()
  {
    if (getSeekBar() != null) {
      return this.seekBar.getProgress();
    }
    return 0;
  }

  /**
   * Routes a play request by item kind: local or resource items play directly; remote items play
   * from cache, stream, or start a download that then plays.
   */
  private void playTrack(PlayerType mode)
  {
    // An index outside the playlist ends the request before anything is sent to the service.
    if ((this.playlist == null) || (!this.playlist.isValidIndex(this.trackIndex))) {
      return;
    }
    // The service gets this playlist and caching before any play intent, so the index sent below
    // refers to the right list.
    if (this.audioService != null)
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 2;
      this.audioService.setCachingEnabled(true);
    }
    AudioItem item = this.playlist.getItem(this.trackIndex);
    if (item == null) {
      return;
    }
    // Local and resource items need no cache lookup. They start at the bar's position, which is
    // also saved as this item's progress.
    if ((item.isLocalFile()) || (item.isResource()))
    {
      Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
      intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
      int position = getSeekPosition();
      intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", position);
      if (this.audioCacheService != null) {
        this.audioCacheService.setProgress(item.uri, position);
      }
      setStatusState(CacheItem.CacheState.PLAYING);
      startPlayback(intent);
      return;
    }
    // Remote items need the cache service to decide between cached play, streaming and
    // downloading.
    if ((!item.isLiveStream()) && (item.isRemote()))
    {
      if (this.audioCacheService != null)
      {
        // A cached file plays at once. The status shows STREAMING only if the service is already
        // streaming this same URI, else PLAYING.
        if (this.audioCacheService.hasEntry(item.uri))
        {
          Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
          intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
          int position = getSeekPosition();
          intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", position);
          this.audioCacheService.setProgress(item.uri, position);
          // Label choice only; the PLAY intent is the same in both cases.
          if ((this.audioService != null) && (isCurrentUri(this.audioService.getCurrentItem().uri)) && (this.audioService.isStreaming())) {
            setStatusState(CacheItem.CacheState.STREAMING);
          } else {
            setStatusState(CacheItem.CacheState.PLAYING);
          }
          startPlayback(intent);
          return;
        }
        // Streaming mode plays the remote file directly. The label stays PLAYING only when the
        // service is already playing this URI from cache.
        if (mode == PlayerType.STREAM)
        {
          Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          intent.putExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", this.trackIndex);
          intent.putExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
          int position = getSeekPosition();
          intent.putExtra("com.ixlerel.dev22839.app160638.extra.SEEK_TO", position);
          this.audioCacheService.setProgress(item.uri, position);
          if ((this.audioService != null) && (isCurrentUri(this.audioService.getCurrentItem().uri)) && (this.audioService.isPlayingFromCache())) {
            setStatusState(CacheItem.CacheState.PLAYING);
          } else {
            setStatusState(CacheItem.CacheState.STREAMING);
          }
          startPlayback(intent);
          return;
        }
        // Any other mode downloads first. The bar position is saved beforehand so playback can
        // resume from it, and storage availability is checked before the request.
        if (canDownload(item.uri))
        {
          String url = item.uri;
          if ((url != null) && (url.length() > 0))
          {
            if (NetworkState.isExternalStorageAvailable())
            {
              this.audioCacheService.setProgress(item.uri, getSeekPosition());
              // downloadFile reports whether the download could be started; false is shown as a
              // toast.
              if (!this.audioCacheService.downloadFile(url, true)) {
                Toast.makeText(this, R.string.error_unable_to_start_download, 1).show();
              }
              return;
            }
            Toast.makeText(this, R.string.error_external_storage_not_available, 1).show();
          }
          return;
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_unable_to_access_cache, 1).show();
      }
    }
  }

  /**
   * The URI of the shown item, or an empty string when there is no playlist or no item at
   * trackIndex; broadcast URIs are compared with it.
   */
  private String getCurrentFileUri()
  {
    if (this.playlist != null)
    {
      AudioItem item = this.playlist.getItem(this.trackIndex);
      if (item != null) {
        return item.uri;
      }
    }
    return "";
  }

  /**
   * Rejects null and empty values, so a broadcast with no file URI never matches, even when no
   * item is shown.
   */
  private boolean isCurrentUri(String uri)
  {
    return (uri != null) && (uri.length() > 0) && (uri.equals(getCurrentFileUri()));
  }

  /**
   * Writes a cache state into the status label; STOPPED and READY clear it, and every other state
   * shows its label text.
   */
  private void setStatusState(CacheItem.CacheState state)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null)
    {
      if ((state == CacheItem.CacheState.STOPPED) || (state == CacheItem.CacheState.READY))
      {
        this.statusText.setText("");
        return;
      }
      this.statusText.setText(state.getLabel(this));
    }
  }

  /**
   * Falls back to NONE when the cache service is not bound.
   */
  private CacheItem.CacheState getCacheStatus(String uri)
  {
    if (this.audioCacheService != null) {
      return this.audioCacheService.getStatus(uri);
    }
    return CacheItem.CacheState.NONE;
  }

  /**
   * Free text for messages without a matching state, such as buffering, download progress or
   * errors.
   */
  private void setStatusText(String text)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null) {
      this.statusText.setText(text);
    }
  }

  /**
   * GONE removes the bar from the layout entirely.
   */
  private void hideDownloadProgress()
  {
    if (this.downloadProgress == null) {
      this.downloadProgress = ((ProgressBar)findViewById(R.id.download_progress));
    }
    if (this.downloadProgress != null) {
      this.downloadProgress.setVisibility(8);
    }
  }

  /**
   * Fills every episode view for an index and makes it the shown track. An index with no item
   * returns at once and leaves trackIndex unchanged.
   */
  private void loadTrack(int index)
  {
    if (this.playlist == null) {
      return;
    }
    AudioItem item = this.playlist.getItem(index);
    if (item == null) {
      return;
    }
    this.trackIndex = index;
    String title = item.title;
    String description = item.description;
    String dateText = "";
    // A parsable date becomes a relative span measured from now, reported no finer than minutes;
    // an unparsable date is shown as stored.
    if ((item.date != null) && (item.date.length() > 0))
    {
      Date date = DateParser.parse(item.date);
      Date now = new Date();
      if (date != null) {
        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
      } else {
        dateText = item.date;
      }
    }
    TextView titleView = (TextView)findViewById(R.id.title_text);
    if (titleView != null) {
      titleView.setText(title);
    }
    TextView trackView = (TextView)findViewById(R.id.track_text);
    if ((this.trackIndex != -1) && (this.playlist != null))
    {
      // The position is shown one-based. Example: index 2 in a 10-item playlist passes 3 and 10 to
      // the x_of_y string.
      String trackText = getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size()));
      if (trackView != null)
      {
        trackView.setText(trackText);
        trackView.setVisibility(0);
      }
    }
    else if (trackView != null)
    {
      trackView.setVisibility(8);
    }
    TextView dateView = (TextView)findViewById(R.id.date_text);
    if ((dateText != null) && (dateText.length() > 0))
    {
      if (dateView != null)
      {
        dateView.setText(dateText);
        dateView.setVisibility(0);
      }
    }
    else if (dateView != null)
    {
      dateView.setVisibility(8);
    }
    // A null description falls back to the no_description string; an empty one is shown as empty.
    TextView descriptionView = (TextView)findViewById(R.id.description_text);
    if (descriptionView != null)
    {
      if (description != null) {
        descriptionView.setText(description);
      } else {
        descriptionView.setText(getString(R.string.no_description));
      }
    }
    TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
    View artistLine = findViewById(R.id.artist_line);
    TextView artistView = (TextView)findViewById(R.id.artist_text);
    if ("".length() > 0)
    {
      if (artistHeading != null) {
        artistHeading.setVisibility(0);
      }
      if (artistLine != null) {
        artistLine.setVisibility(0);
      }
      if (artistView != null)
      {
        artistView.setText("");
        artistView.setVisibility(0);
      }
    }
    else
    {
      if (artistHeading != null) {
        artistHeading.setVisibility(8);
      }
      if (artistLine != null) {
        artistLine.setVisibility(8);
      }
      if (artistView != null) {
        artistView.setVisibility(8);
      }
    }
    // The status label shows the cache state first; refreshPlaybackState can then override it with
    // the playback state.
    updateCacheStatus(item.uri);
    // The download bar is kept visible only while this episode is still downloading.
    if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING) {
      hideDownloadProgress();
    }
    // Restores the saved listening position; a stored value of zero or less leaves the bar
    // unchanged.
    updateSeekFromCache(item.uri);
    // Duration is in seconds and the bar counts milliseconds. Example: 1800 s sets the maximum to
    // 1,800,000. The product fits an int for durations under about 596 hours.
    if (item.duration > 0)
    {
      setTotalTime(TimeFormatter.formatSeconds(item.duration));
      if (getSeekBar() != null) {
        this.seekBar.setMax(item.duration * 1000);
      }
    }
    // Menu and playback state are refreshed last, after trackIndex has changed, because both
    // compare against it.
    updateGoToCurrentVisibility();
    updateMenuItems();
    refreshPlaybackState();
    getActivityTitleForAnalytics();
    new StringBuilder("Podcast (").append(AppBranding.getActivityName(this, this.episodeId)).append(")");
  }

  /**
   * Toggles goto-current between menu rebuilds and invalidates the menu only when its visibility
   * actually changes.
   */
  private void updateGoToCurrentVisibility()
  {
    if (this.goToCurrentItem == null) {
      return;
    }
    boolean wasVisible = this.goToCurrentItem.isVisible();
    boolean visible = (this.audioService != null) && (this.trackIndex != -1) && (isServicePlayingPlaylist()) && (!isCurrentTrack());
    if (wasVisible != visible)
    {
      this.goToCurrentItem.setVisible(visible);
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Applies the same rules as onPrepareOptionsMenu without waiting for the menu to open. It counts
   * changes so the menu is rebuilt at most once and only when something differs.
   */
  private void updateMenuItems()
  {
    boolean changed = false;
    // The download switch is not consulted here, unlike onPrepareOptionsMenu.
    if ((this.audioCacheService != null) && (this.playlist != null))
    {
      String uri = getCurrentFileUri();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      boolean downloadable = (item != null) && (item.isRemote()) && (!this.audioCacheService.hasEntry(uri));
      if (this.downloadItem != null)
      {
        boolean visible = (downloadable) && (canDownload(uri));
        if (this.downloadItem.isVisible() != visible)
        {
          this.downloadItem.setVisible(visible);
          changed = true;
        }
      }
      if (this.cancelDownloadItem != null)
      {
        boolean visible = (downloadable) && (isQueuedOrDownloading(uri));
        if (this.cancelDownloadItem.isVisible() != visible)
        {
          this.cancelDownloadItem.setVisible(visible);
          changed = true;
        }
      }
      if (this.deleteItem != null)
      {
        boolean visible = (item != null) && (this.audioCacheService.hasEntry(getCurrentFileUri()));
        if (this.deleteItem.isVisible() != visible)
        {
          this.deleteItem.setVisible(visible);
          changed = true;
        }
      }
    }
    else
    {
      // Without the cache service or a playlist, only items currently visible are hidden, so an
      // already hidden menu causes no rebuild.
      if ((this.downloadItem != null) && (this.downloadItem.isVisible()))
      {
        this.downloadItem.setVisible(false);
        changed = true;
      }
      if ((this.cancelDownloadItem != null) && (this.cancelDownloadItem.isVisible()))
      {
        this.cancelDownloadItem.setVisible(false);
        changed = true;
      }
      if ((this.deleteItem != null) && (this.deleteItem.isVisible()))
      {
        this.deleteItem.setVisible(false);
        changed = true;
      }
    }
    if (changed) {
      supportInvalidateOptionsMenu();
    }
  }

  // Prefers the cache's own status over the given fallback.
  private CacheItem.CacheState resolveStatus(String uri, CacheItem.CacheState fallback)
  {
    // NONE counts as having no status. Example: a PLAYING fallback with a cache status of
    // DOWNLOADED shows DOWNLOADED.
    CacheItem.CacheState cacheState;
    if (this.audioCacheService != null) {
      cacheState = this.audioCacheService.getStatus(uri);
    } else {
      cacheState = CacheItem.CacheState.NONE;
    }
    if (cacheState != CacheItem.CacheState.NONE) {
      return cacheState;
    }
    return fallback;
  }

  /**
   * Brings buttons, blinking and status in line with the service for the shown track. Unlike
   * applyPlaybackState, it reads the state from the service itself.
   */
  private void refreshPlaybackState()
  {
    if (this.audioService == null) {
      return;
    }
    setPlayPauseVisibility((this.audioService.isPlaying()) && (isPlayingThisTrack()));
    // The state is read only when the service is on this track. Otherwise it stays null, no branch
    // below matches, and only the buttons are updated.
    AudioService.PlaybackState state = isPlayingThisTrack() ? this.audioService.getState() : null;
    if (state == AudioService.PlaybackState.Playing)
    {
      syncPlaybackUi();
      stopBlinking();
      setStatusState(resolveStatus(getCurrentFileUri(), CacheItem.CacheState.PLAYING));
      return;
    }
    // A paused track blinks its time and shows PAUSED, whatever the cache status.
    if (state == AudioService.PlaybackState.Paused)
    {
      startBlinking();
      setStatusState(CacheItem.CacheState.PAUSED);
      return;
    }
    if (state == AudioService.PlaybackState.Stopped)
    {
      resetProgress();
      stopBlinking();
      setStatusState(resolveStatus(getCurrentFileUri(), CacheItem.CacheState.STOPPED));
      return;
    }
    // Buffering is shown only for remote files that are not cached, because only those need the
    // network before playing.
    if (state == AudioService.PlaybackState.Preparing)
    {
      stopBlinking();
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(this.trackIndex);
        if ((item != null) && (item.isRemote()) && ((this.audioCacheService == null) || (!this.audioCacheService.hasEntry(item.uri)))) {
          setStatusText(getString(R.string.buffering));
        }
      }
    }
  }

  /**
   * No change when the cache service is unbound, so the label keeps its previous text.
   */
  private void updateCacheStatus(String uri)
  {
    if (this.audioCacheService != null) {
      setStatusState(this.audioCacheService.getStatus(uri));
    }
  }

  /**
   * Moves the bar to the position stored for this URI; a stored value of zero or less leaves the
   * bar as it is.
   */
  private void updateSeekFromCache(String uri)
  {
    if (this.audioCacheService != null)
    {
      int position = this.audioCacheService.getProgress(uri);
      if ((position > 0) && (getSeekBar() != null))
      {
        this.seekBar.setProgress(position);
        setCurrentTime(TimeFormatter.formatMillis(position));
      }
    }
  }

  /**
   * Also resets the time label even when no bar exists.
   */
  private void resetProgress()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * Brings the bar, time labels and buttons in line with the service and installs the seek
   * listener. It returns early until both the bar and the service are available.
   */
  private void syncPlaybackUi()
  {
    // Looked up afresh on each call rather than through getSeekBar, because onStop clears the
    // cached bar.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if ((this.seekBar == null) || (this.audioService == null)) {
      return;
    }
    // The live position is used only when the service has prepared this exact track; otherwise the
    // position stored in the cache is shown.
    boolean thisTrack = (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.currentTrackIndex == this.trackIndex);
    if ((this.audioService.isPrepared()) && (thisTrack))
    {
      // The service's duration replaces the item's, so a bar set from the feed's duration is
      // corrected once playback is prepared.
      this.seekBar.setMax(this.audioService.getDuration());
      int position = this.audioService.getPosition();
      if (position > 0)
      {
        this.seekBar.setProgress(position);
        setCurrentTime(TimeFormatter.formatMillis(position));
      }
      else
      {
        this.seekBar.setProgress(0);
        setCurrentTime("0:00");
      }
      int duration = this.audioService.getDuration();
      if (duration > 0) {
        setTotalTime(TimeFormatter.formatMillis(duration));
      } else {
        setTotalTime("0:00");
      }
      // Starts the progress loop only while playing; a paused track shows a fixed position.
      if (this.audioService.isPlaying()) {
        this.seekBar.postDelayed(this.progressUpdater, 1000L);
      }
    }
    else
    {
      AudioItem item;
      if (this.playlist != null) {
        item = this.playlist.getItem(this.trackIndex);
      } else {
        item = null;
      }
      // Without cache or item, only the bar is reset and the time label keeps its text.
      if ((this.audioCacheService != null) && (item != null))
      {
        int position = this.audioCacheService.getProgress(item.uri);
        if (position > 0)
        {
          this.seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.formatMillis(position));
        }
        else
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      else
      {
        this.seekBar.setProgress(0);
      }
    }
    // A new listener is set on each sync, replacing the previous one.
    this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
      {
        // Only user drags react; the programmatic setProgress calls elsewhere do not seek the
        // service.
        if ((fromUser) && (Podcast_1580908674_998a1cf3fe_Episode.this.audioService != null))
        {
          // Dragging another track's bar only moves the label and stored progress, so the next
          // play of this track starts from the chosen point.
          if ((Podcast_1580908674_998a1cf3fe_Episode.this.playlist != null) && (Podcast_1580908674_998a1cf3fe_Episode.this.playlist.isSamePlaylist(Podcast_1580908674_998a1cf3fe_Episode.this.audioService.getPlaylist())) && (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.currentTrackIndex == Podcast_1580908674_998a1cf3fe_Episode.this.trackIndex)) {
            Podcast_1580908674_998a1cf3fe_Episode.this.audioService.seekTo(progress);
          }
          Podcast_1580908674_998a1cf3fe_Episode.this.setCurrentTime(TimeFormatter.formatMillis(progress));
          // The stored progress follows every drag, which is also what playTrack reads back
          // through the bar.
          if (Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService != null) {
            Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService.setProgress(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri(), progress);
          }
        }
      }

      @Override
      public final void onStartTrackingTouch(SeekBar bar) {}

      @Override
      public final void onStopTrackingTouch(SeekBar bar) {}
    });
    // Pause is shown only while the service is playing this exact track.
    setPlayPauseVisibility((this.audioService.isPlaying()) && (thisTrack));
  }

  /**
   * Shows either play or pause, never both, and points the container's click at the action of the
   * visible button.
   */
  private void setPlayPauseVisibility(boolean playing)
  {
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.buttonsContainer == null) {
      this.buttonsContainer = findViewById(R.id.buttons);
    }
    if (this.buttonsContainer != null) {
      // Tapping the container therefore pauses during playback and plays otherwise.
      this.buttonsContainer.setOnClickListener(playing ? this.pauseClickListener : this.playClickListener);
    }
    if (this.playButton != null) {
      this.playButton.setVisibility(playing ? 8 : 0);
    }
    if (this.pauseButton != null) {
      this.pauseButton.setVisibility(!playing ? 8 : 0);
    }
  }

  /**
   * The label is looked up once and kept for later calls.
   */
  private void setTotalTime(String text)
  {
    if (this.totalTimeText == null) {
      this.totalTimeText = ((TextView)findViewById(R.id.time_total));
    }
    if (this.totalTimeText != null) {
      this.totalTimeText.setText(text);
    }
  }

  /**
   * The same field holds the label the blinker hides and shows.
   */
  private void setCurrentTime(String text)
  {
    if (this.currentTimeText == null) {
      this.currentTimeText = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeText != null) {
      this.currentTimeText.setText(text);
    }
  }

  /**
   * Sends the play intent, then either syncs the UI at once or, when unbound, binds with the same
   * intent and lets onServiceConnected sync.
   */
  private void startPlayback(Intent intent)
  {
    startService(intent);
    // autoBindStarted is set before binding so onStart does not bind a second time while this
    // request is pending.
    if (!this.serviceBound)
    {
      this.autoBindStarted = true;
      bindService(intent, this.audioConnection, 1);
      return;
    }
    syncPlaybackUi();
  }

  // Makes the current time blink while paused.
  private void startBlinking()
  {
    if (this.blinker != null) {
      this.blinker.start();
    }
  }

  /**
   * Restores VISIBLE after stopping, because the last blink tick may have left the label hidden.
   */
  private void stopBlinking()
  {
    if ((this.blinker != null) && (this.currentTimeText != null))
    {
      this.blinker.stop();
      this.currentTimeText.setVisibility(0);
    }
  }

  /**
   * Resizes and fills the download bar, showing it only while progress is below max. Example: 50
   * of 100 shows the bar; 100 of 100 hides it.
   */
  private void updateDownloadProgress(int progress, int max)
  {
    if (this.downloadProgress == null) {
      this.downloadProgress = ((ProgressBar)findViewById(R.id.download_progress));
    }
    if (this.downloadProgress != null)
    {
      this.downloadProgress.setMax(max);
      this.downloadProgress.setProgress(progress);
      // Values 0 and 8 are View.VISIBLE and View.GONE.
      this.downloadProgress.setVisibility(progress < max ? 0 : 8);
    }
  }

  /**
   * position -1 marks "not on this track"; then only the status is written, so a stored position
   * is not overwritten.
   */
  private void saveStatus(String uri, CacheItem.CacheState state)
  {
    if ((uri != null) && (this.audioCacheService != null) && (this.playlist != null))
    {
      int position;
      // A live position is read only from a service on this exact track, so another track's
      // position is never stored for this URI.
      if (isPlayingThisTrack()) {
        position = this.audioService.getPosition();
      } else {
        position = -1;
      }
      if (position != -1)
      {
        this.audioCacheService.setProgressAndStatus(uri, position, state);
        return;
      }
      this.audioCacheService.setStatus(uri, state);
    }
  }

  /**
   * Applies a state from a playback broadcast. Play or pause visibility follows that state alone,
   * without a separate track check.
   */
  private void applyPlaybackState(AudioService.PlaybackState state)
  {
    setPlayPauseVisibility(state == AudioService.PlaybackState.Playing);
    if (state == AudioService.PlaybackState.Playing)
    {
      syncPlaybackUi();
      stopBlinking();
      setStatusState(resolveStatus(getCurrentFileUri(), CacheItem.CacheState.PLAYING));
      return;
    }
    if (state == AudioService.PlaybackState.Paused)
    {
      startBlinking();
      setStatusState(CacheItem.CacheState.PAUSED);
      return;
    }
    if (state == AudioService.PlaybackState.Stopped)
    {
      resetProgress();
      stopBlinking();
      setStatusState(resolveStatus(getCurrentFileUri(), CacheItem.CacheState.STOPPED));
      return;
    }
    if (state == AudioService.PlaybackState.Preparing)
    {
      stopBlinking();
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(this.trackIndex);
        if ((item != null) && (item.isRemote()) && ((this.audioCacheService == null) || (!this.audioCacheService.hasEntry(item.uri)))) {
          setStatusText(getString(R.string.buffering));
        }
      }
    }
  }

  /**
   * Pause tap handler; the track checks are left to pausePlayback.
   */
  final class PauseClickListener
    implements View.OnClickListener
  {
    private PauseClickListener() {}

    @Override
    public final void onClick(View view)
    {
      Podcast_1580908674_998a1cf3fe_Episode.this.pausePlayback();
    }
  }

  /**
   * Play tap handler using the player type from preferences.
   */
  final class PlayClickListener
    implements View.OnClickListener
  {
    private PlayClickListener() {}

    @Override
    public final void onClick(View view)
    {
      Podcast_1580908674_998a1cf3fe_Episode.this.playTrack(Podcast_1580908674_998a1cf3fe_Episode.this.playerMode);
      Podcast_1580908674_998a1cf3fe_Episode.this.getActivityTitleForAnalytics();
    }
  }

  /**
   * Handles playback broadcasts. Every branch first checks that the broadcast concerns the shown
   * track before changing its views.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // STATE_CHANGED is applied only for playback type 2, when the playlist's current index is
      // the shown track and the broadcast item matches the playlist's current item.
      if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATE");
        int playerType = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);
        AudioItem currentItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM");
        // The state extra must be a PlaybackState constant name, because valueOf throws for any
        // other string.
        if ((playerType == 2) && (Podcast_1580908674_998a1cf3fe_Episode.this.playlist != null) && (currentItem != null) && (Podcast_1580908674_998a1cf3fe_Episode.this.playlist.getCurrentIndex() == Podcast_1580908674_998a1cf3fe_Episode.this.trackIndex) && (currentItem.isSameAs(Podcast_1580908674_998a1cf3fe_Episode.this.playlist.getCurrentItem())))
        {
          Podcast_1580908674_998a1cf3fe_Episode.this.applyPlaybackState(AudioService.PlaybackState.valueOf(state));
          if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
          {
            Podcast_1580908674_998a1cf3fe_Episode.this.updateGoToCurrentVisibility();
            return;
          }
        }
        else
        {
          // A state for another track or playback type resets this page to idle: zero progress,
          // play shown and no blinking.
          Podcast_1580908674_998a1cf3fe_Episode.this.resetProgress();
          Podcast_1580908674_998a1cf3fe_Episode.this.setPlayPauseVisibility(false);
          Podcast_1580908674_998a1cf3fe_Episode.this.stopBlinking();
        }
        return;
      }
      // Position updates are matched by file URI and also saved as stored progress, so the
      // position survives leaving the page.
      if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals(action))
      {
        String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
        if (Podcast_1580908674_998a1cf3fe_Episode.this.isCurrentUri(file))
        {
          int position = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
          if (Podcast_1580908674_998a1cf3fe_Episode.this.getSeekBar() != null)
          {
            Podcast_1580908674_998a1cf3fe_Episode.this.seekBar.setProgress(position);
            Podcast_1580908674_998a1cf3fe_Episode.this.setCurrentTime(TimeFormatter.formatMillis(position));
          }
          if (Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService != null) {
            Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService.setProgress(file, position);
          }
        }
        return;
      }
      // Now-playing text changes are ignored; every other action is tested in the branches below.
      if (!"com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals(action))
        {
          int index = intent.getIntExtra("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", -1);
          // When the service moves to another track of this playlist, the page follows it; changes
          // in other playlists are ignored.
          if ((index != Podcast_1580908674_998a1cf3fe_Episode.this.trackIndex) && (Podcast_1580908674_998a1cf3fe_Episode.this.isServicePlayingPlaylist())) {
            Podcast_1580908674_998a1cf3fe_Episode.this.loadTrack(index);
          }
          return;
        }
        // Errors are shown only while the playback service is bound.
        if (("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals(action)) && (Podcast_1580908674_998a1cf3fe_Episode.this.audioService != null)) {
          Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(CacheItem.CacheState.ERROR);
        }
      }
    }
  }

  /**
   * Handles cache service broadcasts. All except LOADED act only when the broadcast URI equals the
   * shown episode's URI.
   */
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // LOADED refreshes the menu only for the shared cache file and this podcast's file, the two
      // this activity selects.
      if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals(action))
      {
        String fileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
        if ((fileName != null) && ((fileName.equals("audio_cache.dat")) || (fileName.equals("Podcast_1580908674_998a1cf3fe_cache.dat")))) {
          Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
        }
        return;
      }
      if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING".equals(action))
      {
        String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && (uri.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri()))) {
          Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
        }
        return;
      }
      // DOWNLOADED and ALREADY_IN_CACHE both skip this block and reach the shared completion
      // handling at the end.
      if ((!"com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals(action)) && (!"com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
      {
        if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals(action))
        {
          String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
          // The deleted message is shown at once and replaced after 4500 ms.
          if ((uri != null) && (uri.length() > 0) && (uri.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri())))
          {
            Podcast_1580908674_998a1cf3fe_Episode.this.setStatusText(context.getString(R.string.status_deleted));
            if (Podcast_1580908674_998a1cf3fe_Episode.this.handler != null) {
              // Restore the regular status after the "deleted" message has been shown for a while.
              Podcast_1580908674_998a1cf3fe_Episode.this.handler.postDelayed(new Runnable()
              {
                @Override
                public final void run()
                {
                  // The restored status prefers the live playback state, playing then paused, and
                  // falls back to the cache status; the menu is refreshed either way.
                  if (Podcast_1580908674_998a1cf3fe_Episode.this.audioService != null)
                  {
                    if (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.isPlaying()) {
                      Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(CacheItem.CacheState.PLAYING);
                    } else if (Podcast_1580908674_998a1cf3fe_Episode.this.audioService.isPaused()) {
                      Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(CacheItem.CacheState.PAUSED);
                    } else if (Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService != null) {
                      Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService.getStatus(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri()));
                    }
                  }
                  else if (Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService != null)
                  {
                    Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(Podcast_1580908674_998a1cf3fe_Episode.this.audioCacheService.getStatus(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri()));
                  }
                  Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
                }
              }, 4500L);
            }
            // The toast appears even if the status label is missing.
            Toast.makeText(Podcast_1580908674_998a1cf3fe_Episode.this, context.getString(R.string.downloaded_file_deleted), 1).show();
          }
          return;
        }
        // A cancelled download shows CANCELLED; canDownload then allows starting it again.
        if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals(action))
        {
          String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
          if ((uri != null) && (uri.length() > 0) && (uri.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri())))
          {
            Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(CacheItem.CacheState.CANCELLED);
            Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
          }
          return;
        }
        // A non-empty error message is shown inside the error_message string; otherwise the
        // generic ERROR label is used.
        if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals(action))
        {
          String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
          if ((uri != null) && (uri.length() > 0) && (uri.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri())))
          {
            String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
            if ((message != null) && (message.length() > 0)) {
              Podcast_1580908674_998a1cf3fe_Episode.this.setStatusText(context.getString(R.string.error_message, message));
            } else {
              Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(CacheItem.CacheState.ERROR);
            }
            Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
          }
          return;
        }
        // The status extra must name a CacheState constant, because valueOf throws for any other
        // string.
        if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
          String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILE");
          if ((file != null) && (file.length() > 0) && (file.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri())))
          {
            String status = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.STATUS");
            if (status != null)
            {
              CacheItem.CacheState state = CacheItem.CacheState.valueOf(status);
              Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(state);
              Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
            }
          }
        }
        return;
      }
      // Completion for the shown file: hide the bar, update the menu, show DOWNLOADED and store
      // the status together with the live position when this track is playing.
      String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && (uri.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri())))
      {
        Podcast_1580908674_998a1cf3fe_Episode.this.hideDownloadProgress();
        Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
        Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(CacheItem.CacheState.DOWNLOADED);
        // saveStatus stores only the status when the service is on another track, keeping the
        // saved position.
        Podcast_1580908674_998a1cf3fe_Episode.this.saveStatus(uri, CacheItem.CacheState.DOWNLOADED);
      }
    }
  }

  /**
   * Handles downloader broadcasts about byte progress, cancellation and errors for the shown
   * episode only.
   */
  public class FileDownloaderReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action))
      {
        String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && (uri.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri())))
        {
          long progressBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0L);
          long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0L);
          // With a known total, the label shows bytes done and total, and the bar is updated from
          // both counts converted the same way.
          if (totalBytes > 0L)
          {
            Podcast_1580908674_998a1cf3fe_Episode.this.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
            Podcast_1580908674_998a1cf3fe_Episode.this.updateDownloadProgress(TimeFormatter.toProgress(progressBytes), TimeFormatter.toProgress(totalBytes));
          }
          else
          {
            // With an unknown total, only the byte count is shown and the bar is left as it was.
            Podcast_1580908674_998a1cf3fe_Episode.this.setStatusText(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
          }
          Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
        }
        return;
      }
      // Cancellation shows CANCELLED and hides the bar, so a later download starts from an empty
      // bar.
      if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action))
      {
        String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && (uri.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri())))
        {
          Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(CacheItem.CacheState.CANCELLED);
          Podcast_1580908674_998a1cf3fe_Episode.this.hideDownloadProgress();
          Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
        }
        return;
      }
      // Errors use the same message rule as the cache receiver and also hide the download bar.
      if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action))
      {
        String uri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
        if ((uri != null) && (uri.length() > 0) && (uri.equals(Podcast_1580908674_998a1cf3fe_Episode.this.getCurrentFileUri())))
        {
          String message = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
          if ((message != null) && (message.length() > 0)) {
            Podcast_1580908674_998a1cf3fe_Episode.this.setStatusText(context.getString(R.string.error_message, message));
          } else {
            Podcast_1580908674_998a1cf3fe_Episode.this.setStatusState(CacheItem.CacheState.ERROR);
          }
          Podcast_1580908674_998a1cf3fe_Episode.this.hideDownloadProgress();
          Podcast_1580908674_998a1cf3fe_Episode.this.updateMenuItems();
        }
      }
    }
  }
}
