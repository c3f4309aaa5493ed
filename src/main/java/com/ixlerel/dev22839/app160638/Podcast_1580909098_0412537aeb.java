/*
 * Shows a podcast's episodes in a RecyclerView and drives playback and downloads through two bound
 * services: AudioService plays tracks and AudioCacheService tracks and stores downloaded files.
 * The episode list is either built directly from resource arrays or, when those arrays describe an
 * expandable feed, loaded or expanded by the playlist manager service, which answers through local
 * broadcasts. Those broadcasts swap in a new Playlist, hand it to the player and rebind the
 * adapter. Services and all four receivers are bound or registered in onStart and released in
 * onStop, and a CacheSyncTask reconciles cache states with storage and the player after each
 * connect or cache load. Row context menus, toolbar buttons and options items turn into service
 * intents, and ringtone requests pass through a write-settings prompt and then a
 * storage-permission prompt before reaching SetRingtoneService.
 */
package com.ixlerel.dev22839.app160638;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerel.dev22839.app160638.CacheItem.CacheState;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener, row click listener and row context-menu listener, so the
 * PlaylistAdapter built in bindAdapter calls back into onClick, onItemClick and
 * onCreateItemContextMenu here.
 */
public class Podcast_1580909098_0412537aeb extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  // Dependencies
  private static ActivityHelper activityHelper = new ActivityHelper ();
  /**
   * Set once in onCreate; every receiver in this class is registered and unregistered through it,
   * so broadcasts from the services arrive in-process on the main thread.
   */
  private LocalBroadcastManager localBroadcastManager;

  // Data
  private Playlist playlist;
  private CacheSource cacheIndex;

  // State
  int themeColor = -1;
  /**
   * Updated from onToolbarSwatchReady whenever that callback reports a text colour other than -1.
   */
  private int swatchColor;
  /**
   * Last text written to the track title view; saved under "StatusText" so an error message shown
   * there reappears after recreation.
   */
  private String statusText;
  /**
   * Set true in onRetainCustomNonConfigurationInstance and reset to false at the next onPause.
   */
  private boolean configChanging;
  /**
   * Records a spinner request made while refreshItem did not yet exist; onCreateOptionsMenu starts
   * the spinner once the menu item is found. Saved across recreation.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is set true when the playlist
   * is expandable and saved across recreation.
   */
  private boolean needRefreshAction;

  /**
   * Refreshed from PodcastPreferences on every onStart; the intents and service fields below pass
   * player type 2 regardless.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Set when the player connects and cleared only in onDestroy, so it can still hold a reference
   * after onStop unbinds; every use checks it for null.
   */
  private AudioService audioService;
  private AudioServiceReceiver serviceReceiver;

  /**
   * Set when the cache service connects and cleared in onStop after unbinding; CacheSyncTask
   * copies it into a local before working in the background.
   */
  private AudioCacheService cacheService;
  private AudioCacheServiceReceiver cacheReceiver;

  private SetRingtoneReceiver ringtoneReceiver;

  private PlaylistManagerReceiver playlistReceiver;

  private int hiddenFlags = -536870913;
  private int previousHiddenFlags = -536870913;

  /**
   * The Requested flags are set when bindService is called and the Bound flags only in the
   * connection callbacks; onStart binds only when both are false, and onStop unbinds when either
   * is true, so a bind still in progress is also undone.
   */
  private boolean serviceBound;
  private boolean serviceBindRequested;
  private boolean cacheBound;
  private boolean cacheBindRequested;
  /**
   * True when Playlist.isExpandable accepts the track arrays; the list then comes from the
   * playlist manager, is saved in onStop and is re-expanded or reloaded in onRestart.
   */
  private boolean playlistExpandable;

  /**
   * Consumed by onServiceConnected and bindAdapter to start track 0; onCreate resets it to false.
   */
  private boolean autoStartPending;
  /**
   * Track index from the "AutoPlayTrack" launch extra, -1 meaning none. It is consumed by
   * whichever of onServiceConnected or bindAdapter runs when both the playlist and the player
   * exist, and reset to -1 after that.
   */
  private int autoPlayTrack = -1;
  private static boolean downloadMenuEnabled = true;
  /**
   * These three flags gate the ringtone, notification and alarm cases in onContextItemSelected; a
   * request is ignored while its flag is false.
   */
  private boolean ringtoneEnabled;
  private boolean notificationEnabled;
  private boolean alarmEnabled;
  /**
   * shareEnabled gates the row-level share entry and its handler; shareMenuVisible decides whether
   * the toolbar share item survives onCreateOptionsMenu.
   */
  private boolean shareEnabled = true;
  private boolean shareMenuVisible = true;
  /**
   * Flipped on each blinker tick to alternate the current-time view between visible and invisible.
   */
  private boolean blinkVisible;

  // Misc
  private final Handler handler = new Handler ();
  /**
   * Connection to the player service; its connect callback reconciles the screen's playlist with
   * the one the player already holds, then starts any pending autoplay.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected (ComponentName className, IBinder service)
    {
      // The binder exposes the service through serviceRef, so the cast relies on AudioService
      // publishing a ServiceBinder.
      audioService = (AudioService) ((ServiceBinder) service).serviceRef.get ();
      serviceBound = true;

      // Needs both a playlist and a live service reference; when the playlist is still loading,
      // the same reconciliation happens later in the playlist receiver and bindAdapter.
      if (playlist != null && audioService != null)
      {
        // get latest version of the playlist
        Playlist f = audioService.getPlaylist ();
        // When the player already holds a non-empty list, the screen adopts the player's instance
        // only if it is the same playlist, so the current index and state come from the player; a
        // different non-empty list in the player is left untouched. Only a null or empty player
        // list gets this screen's playlist pushed into it.
        if (f != null && f.size () != 0)
        {
          // if it is the same playlist, use the service's version
          if (playlist.isSamePlaylist (f))
          {
            playlist = f;
            audioService.playerType = 2;
            audioService.setCachingEnabled (true);

            // update displayed list
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter ();
            if (adapter != null)
              adapter.setPlaylist (f);
          }
        }
        else
        {
          // update service
          audioService.setPlaylist (playlist);
          audioService.playerType = 2;
          audioService.setCachingEnabled (true);
        }

        // sync cached items
        if (cacheSyncTask != null)
          cacheSyncTask.cancel (true);
        cacheSyncTask = new CacheSyncTask ();
        if (cacheSyncTask != null)
          cacheSyncTask.execute ();

        // Autoplay starts only if the player is stopped, or paused on a different playlist, so a
        // track already playing or paused in this list is not interrupted. Example: launched with
        // AutoPlayTrack 2 while the player is paused on this same list, nothing restarts, yet
        // autoPlayTrack still drops to -1.
        if (autoPlayTrack >= 0)
        {
          boolean serviceMatched = playlist.isSamePlaylist (audioService.getPlaylist ());
          if (audioService.isStopped () || (audioService.isPaused () && !serviceMatched))
            playTrack (autoPlayTrack);
          autoPlayTrack = -1;
          autoStartPending = false;
        }
        else if (autoStartPending)
        {
          playTrack (0);
          autoStartPending = false;
        }
      }

      // The goto_current_track item's visibility depends on audioService, so the menu is rebuilt
      // once it connects.
      supportInvalidateOptionsMenu ();
    }

    @Override
    public final void onServiceDisconnected (ComponentName arg0)
    {
      // Only the flag is cleared; audioService keeps its last reference until onDestroy, so code
      // that checks it for null still sees a value.
      serviceBound = false;
    }
  };

  /**
   * Connection to the cache service; on connect it loads the cache files, gives the adapter its
   * cache source and resyncs row states.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected (ComponentName className, IBinder service)
    {
      cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get ();
      cacheBound = true;

      // The shared "audio_cache.dat" file is selected first and this screen's own cache file is
      // merged into it; each completed load later triggers a LOADED broadcast that resyncs again.
      cacheService.switchToFile ("audio_cache.dat");
      cacheService.loadAndMerge ("Podcast_1580909098_0412537aeb_cache.dat");

      // update service
      if (audioService != null && playlist != null)
        if (playlist.isSamePlaylist (audioService.getPlaylist ()))
          audioService.setCachingEnabled (true);

      // update displayed list
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter ();
      // The adapter reads download and progress state from this source; onStop and the disconnect
      // callback set it back to null.
      if (adapter != null)
        adapter.setCacheSource (cacheService);

      // sync cached items
      if (cacheSyncTask != null)
        cacheSyncTask.cancel (true);
      cacheSyncTask = new CacheSyncTask ();
      if (cacheSyncTask != null)
        cacheSyncTask.execute ();
    }

    @Override
    public final void onServiceDisconnected (ComponentName arg0)
    {
      cacheBound = false;
      // cacheIndex is cleared alongside the flag, and the adapter loses its source so rows stop
      // reading from a dead service.
      cacheIndex = null;

      // update displayed list
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter ();
      if (adapter != null)
        adapter.setCacheSource ((CacheSource) null);
    }
  };

  /**
   * Background reconciliation of cache entries for every playlist item: it unpins entries whose
   * files are gone, revalidates downloaded files, restarts queued downloads, clears stale playing
   * states and stamps the player's live state onto the current item. It returns true when any
   * entry changed so onPostExecute can redraw the list.
   */
  final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
  {
    @Override
    protected final Boolean doInBackground (Void... args)
    {
      Boolean modified = false;
      // Read once into a local, so the loop keeps one instance even if onStop sets the field to
      // null mid-run.
      AudioCacheService cacheService = Podcast_1580909098_0412537aeb.this.cacheService;

      if (playlist != null && cacheService != null)
      {
        // get external storage status
        boolean storageAvailable = NetworkState.isExternalStorageAvailable ();
        boolean downloadsAllowed = NetworkState.isDownloadAllowed ();

        // With a player, the loop also resets stale play states and restores the live state;
        // without one, only the storage checks in the second loop run.
        if (audioService != null)
        {
          boolean isForThisPlaylist = playlist.isSamePlaylist (audioService.getPlaylist ());
          // When the player is on a different playlist, items are compared against
          // AudioItem.empty() instead of the player's current item.
          AudioItem currentItem = isForThisPlaylist ? audioService.getCurrentItem () : AudioItem.empty ();

          int count = playlist.size ();
          // isCancelled is checked on each pass so a newer sync or onStop, both of which call
          // cancel(true), ends the loop early.
          for (int i = 0; i < count && ! isCancelled (); i++)
          {
            AudioItem item = playlist.getItem (i);
            if (item != null)
            {
              String uri = item.uri;
              boolean isCurrentItem = item.isSameAs (currentItem);

              if (cacheService.isCached (uri))
              {
                CacheItem cachedFile = cacheService.getItem (uri);

                // scenario A: pinned local file
                if (cachedFile.downloaded)
                {
                  // unpin unless the local file is still available
                  boolean localMounted = storageAvailable && isCachedFile (cacheService, cachedFile.fileName);
                  if (!localMounted)
                  {
                    cacheService.setFlag (uri, false);
                    modified = true;
                  }
                }

                // scenario B: remote file
                else if (cachedFile.state == CacheState.DOWNLOADED)
                {
                  // has been downloaded, check availability
                  boolean localMounted = false;
                  if (storageAvailable)
                    localMounted = isCachedFile (cacheService, cachedFile.fileName);

                  // keep as available if found, reset state if not
                  if (localMounted)
                    cacheService.setFlag (uri, true);
                  else
                    cacheService.setStatus (uri, CacheState.NONE);

                  modified = true;
                }

                // purge invalid entries
                CacheState cacheState = cachedFile.state;
                // A QUEUED entry is re-submitted only while downloads are allowed and only for
                // remote, non-live items, since live streams are not downloadable.
                if (downloadsAllowed && cacheState == CacheState.QUEUED)
                {
                  // restart queued downloads
                  if (item.isRemote () && !item.type.isLiveStream ())
                    cacheService.downloadFile (item.uri, false);
                }
                else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                {
                  // reset items that are no longer playing
                  if (!isForThisPlaylist || !isCurrentItem)
                  {
                    cacheService.setStatus (uri, CacheState.STOPPED);
                    modified = true;
                  }
                }
              }

              // restore current state
              if (isForThisPlaylist && isCurrentItem)
              {
                // playing
                if (audioService.isPlaying ())
                {
                  modified = true;
                  if(audioService.isStreaming ())
                    cacheService.setStatus (uri, CacheState.STREAMING);
                  else
                    cacheService.setStatus (uri, CacheState.PLAYING);
                }

                // paused
                else if(audioService.isPaused ())
                {
                  modified = true;
                  cacheService.setStatus (uri, CacheState.PAUSED);
                }
              }
            }
          }
        }

        else
        {
          int count = playlist.size ();
          for (int i = 0; i < count && ! isCancelled (); i++)
          {
            AudioItem item = playlist.getItem (i);
            if (item != null)
            {
              String uri = item.uri;

              if (cacheService.isCached (uri))
              {
                CacheItem cachedFile = cacheService.getItem (uri);

                // scenario A: pinned local file
                if (cachedFile.downloaded)
                {
                  // unpin unless the local file is still available
                  boolean localMounted = storageAvailable && isCachedFile (cacheService, cachedFile.fileName);
                  if (!localMounted)
                  {
                    cacheService.setFlag (uri, false);
                    modified = true;
                  }
                }

                // scenario B: remote file
                else if (cachedFile.state == CacheState.DOWNLOADED)
                {
                  // has been downloaded, check availability
                  boolean localMounted = false;
                  if (storageAvailable)
                    localMounted = isCachedFile (cacheService, cachedFile.fileName);

                  // keep as available if found, reset state if not
                  if (localMounted)
                    cacheService.setFlag (uri, true);
                  else
                    cacheService.setStatus (uri, CacheState.NONE);

                  modified = true;
                }
              }
            }
          }
        }
      }

      else if (playlist != null)
      {
        AudioCacheService service = cacheService;
      }

      return modified;
    }

    @Override
    protected final void onPostExecute (Boolean modified)
    {
      if (!isCancelled () && modified && recyclerView != null)
      {
        // update displayed list
        RecyclerView.Adapter adapter = recyclerView.getAdapter ();
        if (adapter != null)
          adapter.notifyDataSetChanged ();
      }
    }

    @Override
    protected final void onCancelled ()
    {
    }
  }

  /**
   * At most one sync runs at a time: every start cancels the previous task first, and onStop
   * cancels and clears it.
   */
  private CacheSyncTask cacheSyncTask;

  // is the cached file present on storage?
  private static boolean isCachedFile (AudioCacheService service, String path)
  {
    return service != null && path != null && path.length () > 0 && new File (service.getFilePath (path)).exists ();
  }

  /**
   * Receives cache-service broadcasts on the main thread and keeps the list, toasts and row states
   * in step with downloads and cache loads.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive (Context context, Intent intent)
    {
      // receive broadcasts from the service
      String action = intent.getAction ();

      // status change
      if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE".equals (action))
      {
        // Any single entry change redraws the whole list, since the broadcast is not tied to a row
        // position here.
        RecyclerView.Adapter adapter = recyclerView.getAdapter ();
        if (adapter != null)
          adapter.notifyDataSetChanged ();
      }

      // downloaded
      else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED".equals (action) || "com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE".equals (action))
      {
        // look up downloaded item
        String fromUri = intent.getStringExtra ("com.ixlerel.dev22839.app160638.extra.FROM_URI");
        if (fromUri != null && fromUri.length () > 0)
        {
          if (playlist != null)
            playlist.indexOfUri (fromUri);
        }
      }

      // deleted
      else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED".equals (action))
      {
        // get deleted file
        String fromUri = intent.getStringExtra ("com.ixlerel.dev22839.app160638.extra.FROM_URI");
        // The cache service is shared, so the deleted-file toast appears only when the deleted URI
        // belongs to this playlist.
        if (fromUri != null && fromUri.length () > 0)
          if (playlist != null)
            if (playlist.indexOfUri (fromUri) != -1)
              Toast.makeText (Podcast_1580909098_0412537aeb.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show ();
      }

      // cache loaded
      else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED".equals (action))
      {
        // get file
        String fileName = intent.getStringExtra ("com.ixlerel.dev22839.app160638.extra.FILENAME");
        if (fileName != null)
        {
          // Only the two files this screen loads in onStart and onServiceConnected trigger a
          // resync; loads of other screens' cache files are ignored.
          if (fileName.equals ("audio_cache.dat") || fileName.equals ("Podcast_1580909098_0412537aeb_cache.dat"))
          {
            // sync cached items
            if (cacheSyncTask != null)
              cacheSyncTask.cancel (true);
            cacheSyncTask = new CacheSyncTask ();
            if (cacheSyncTask != null)
              cacheSyncTask.execute ();

            // update displayed list
            RecyclerView.Adapter adapter = recyclerView.getAdapter ();
            if (adapter != null)
              adapter.notifyDataSetChanged ();
          }
        }
      }

      // cancelled
      else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED".equals (action))
      {
      }

      // cache error
      else if ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR".equals (action))
      {
        // get error message
        String msg = intent.getStringExtra ("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
        // Empty or missing error text shows no toast.
        if (msg != null && msg.length () > 0)
          Toast.makeText (Podcast_1580909098_0412537aeb.this, msg, Toast.LENGTH_LONG).show ();
      }
    }
  }

  /**
   * Receives player broadcasts; all of them are ignored while the player is on a different
   * playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive (Context context, Intent intent)
    {
      // receive broadcasts from the service
      String action = intent.getAction ();

      // are we running the playlist?
      if (!isPlayingPlaylist ())
        return;

      // update status
      if ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED".equals (action))
      {
        String state = intent.getStringExtra ("com.ixlerel.dev22839.app160638.extra.STATE");
        int playerType = intent.getIntExtra ("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 0);

        // reload list
        RecyclerView.Adapter adapter = recyclerView.getAdapter ();
        if (adapter != null)
          adapter.notifyDataSetChanged ();
      }

      // position change
      else if ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED".equals (action))
      {
        // update seekbar
        if (seekBar == null)
          return;

        // The position is in milliseconds and feeds both the seek bar and
        // TimeFormatter.formatMillis; a missing extra shows 0.
        int seekPosition = intent.getIntExtra ("com.ixlerel.dev22839.app160638.extra.SEEK_POSITION", 0);
        seekBar.setProgress (seekPosition);

        if (currentTimeView == null)
          currentTimeView = (TextView) findViewById (R.id.time_current);
        if (currentTimeView != null)
          currentTimeView.setText (TimeFormatter.formatMillis (seekPosition));
      }

      // now playing
      else if ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED".equals (action))
      {
        // do nothing
      }

      // track change
      else if ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED".equals (action))
      {
      }

      // error notification
      else if ("com.ixlerel.dev22839.app160638.broadcast.ERROR".equals (action))
      {
        // update title view
        String errorMessage = intent.getStringExtra ("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
        // Error text goes to the track title area through showTrackTitle, which also stores it in
        // statusText for recreation.
        if (errorMessage != null)
          showTrackTitle (errorMessage);
      }
    }
  }

  /**
   * Receives completion and error broadcasts from SetRingtoneService, registered from onStart to
   * onStop.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive (Context context, Intent intent)
    {
      String action = intent.getAction ();

      // done setting
      if ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET".equals (action))
      {
      }

      // error setting
      else if ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR".equals (action))
      {
      }
    }
  }

  /**
   * Handles replies to the LOAD, EXPAND and SAVE requests this screen sends to the playlist
   * manager service.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive (Context context, Intent intent)
    {
      String action = intent.getAction ();

      // done loading
      if ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals (action))
      {
        // if we're currently playing, notify the service when a new playlist is ready
        boolean needServiceUpdate = audioService != null && (audioService.getPlaylist () == null || audioService.getPlaylist ().isSamePlaylist (playlist));

        // New playlists always start with repeat off and with the order from getPlayOrder, rather
        // than copying the modes of the list being replaced.
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode playOrder = getPlayOrder ();

        // inflate latest version of playlist from json data
        Playlist f = Podcast_1580909098_0412537aeb_PlaylistManager.getCurrentPlaylist ();
        if (f != null)
        {
          // sync state from old playlist -> new playlist
          playlist = f;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = playOrder;
          // The player is updated before the adapter is bound, so the current index copied from
          // the player is already set when rows are drawn.
          syncServicePlaylist (playlist);

          // bind adapter & save playlist
          bindAdapter ();
          // After a load the list is written straight back through the manager, which also stores
          // it in the manager's static slot.
          savePlaylist ();

          // was using the updated playlist, slide the new one in
          if (needServiceUpdate)
          {
            // Re-applies the new list and player type when the player was on the old version or
            // had none.
            audioService.setPlaylist (playlist);
            audioService.playerType = 2;
          }

          // update menu
          supportInvalidateOptionsMenu ();
        }
      }

      // fail
      else if ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals (action))
      {
        // expand playlist
        expandPlaylist ();
      }

      // done expanding
      else if ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals (action))
      {
        // is the service using the current playlist?
        boolean needServiceUpdate = audioService != null && (audioService.getPlaylist () == null || audioService.getPlaylist ().isSamePlaylist (playlist));

        // state to be carried into the next playlist
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode playOrder = getPlayOrder ();

        // inflate new version of playlist from json data
        Playlist f = Podcast_1580909098_0412537aeb_PlaylistManager.getCurrentPlaylist ();
        if (f != null)
        {
          // sync state from old playlist -> new playlist
          playlist = f;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = playOrder;
          syncServicePlaylist (playlist);

          // bind adapter
          bindAdapter ();

          // was using the updated playlist, slide the new one in
          if (needServiceUpdate)
          {
            audioService.setPlaylist (playlist);
            audioService.playerType = 2;
          }

          // update menu
          supportInvalidateOptionsMenu ();
        }

        // end progress
        stopRefreshProgress ();
      }

      // done saving
      else if ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals (action))
      {
      }

      else if ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.ERROR".equals (action))
      {
        // The status text is turned back into the enum with valueOf, which throws
        // IllegalArgumentException for a name that is not a PlaylistStatus constant.
        String text = intent.getStringExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.STATUS");
        if (text != null)
        {
          PlaylistStatus status = PlaylistStatus.valueOf (text);
          // Only an expansion error stops the spinner; save and load errors end the handler with
          // no visible effect.
          switch (status)
          {
            // unable to save updated playlist
            case ERROR_SAVING:
              return;

            // unable to load updated playlist
            case ERROR_LOADING:
              return;

            // error expanding
            case ERROR_EXPANDING:
              stopRefreshProgress ();
              break;

            default:
              break;
          }
        }
      }
    }
  }

  // hand the new playlist to the service, keeping its current track and playback state
  private void syncServicePlaylist (Playlist newPlaylist)
  {
    // Does nothing without a player or a new list; when the player holds no list, the new one is
    // handed over as it is.
    if (audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = audioService.getPlaylist ();
      if (servicePlaylist != null)
      {
        Playlist.prepare ();

        // match current item by position
        if (!servicePlaylist.isEqualTo (playlist))
        {
          // only if the playlists match
          if (!servicePlaylist.isSamePlaylist (newPlaylist))
            return;

          // try to match by index
          int trackIndex = servicePlaylist.getCurrentIndex ();
          // Matching by index only counts if the service's own item at its current index is the
          // item actually playing. If not, fall back to finding that item in the new list, first
          // by identity and then by uri. Example: the playing episode moved from position 3 to
          // position 5 after a refresh; the index check fails and indexOf finds 5.
          if (trackIndex == -1 || ! AudioItem.areSame (servicePlaylist.getItem (trackIndex), audioService.getCurrentItem ()))
          {
            // otherwise, match by item or uri
            AudioItem current = audioService.getCurrentItem ();
            // The lookup is by item first and then by URI, so an item rebuilt from the feed still
            // matches on its address.
            trackIndex = current != null ? newPlaylist.indexOf (current) : -1;
            if (trackIndex == -1 && current != null)
              trackIndex = newPlaylist.indexOfUri (current.uri);
          }

          // match is valid?
          if (newPlaylist.isValidIndex (trackIndex))
            newPlaylist.setCurrentIndex (trackIndex);
        }

        // match playback state
        newPlaylist.playbackState = audioService.getState ();
      }

      audioService.setPlaylist (newPlaylist);
      audioService.playerType = 2;
    }
  }

  // Layout
  private int lastRotation = -1;
  /**
   * Looked up in onCreate; bindAdapter checks it for null before use.
   */
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Holds the refresh item only while the inflated menu keeps it; start and stopRefreshProgress
   * use it to expand or collapse its action view.
   */
  private MenuItem refreshItem;

  @Override
  public String[] getParentClassNamesArray ()
  {
    // Parent activity classes come from a string-array resource rather than code.
    return getResources().getStringArray (R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity ()
  {
    return false;
  }

  @Override
  protected boolean isParentReachable ()
  {
    // Delegates to the shared ActivityHelper with the "material" key.
    return activityHelper.isReachable (this, "material");
  }

  @Override
  protected String getActivityTypeForAnalytics ()
  {
    return "Podcast";
  }

  @Override
  protected String getActivityTitleForAnalytics ()
  {
    return getString (R.string.Podcast_1580909098_0412537aeb_activity_title);
  }

  @Override
  protected boolean getHandleCustomWindowColor ()
  {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled ()
  {
    return true;
  }

  @Override
  protected void setContentView ()
  {
    // All views looked up in this class, such as the recycler, title, seek bar and time view, come
    // from this layout.
    setContentView (R.layout.audio_main);
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    // local broadcast manager
    localBroadcastManager = LocalBroadcastManager
      .getInstance (this);

    // title
    setToolbarTitle (R.string.Podcast_1580909098_0412537aeb_activity_title);

    // view & layout manager
    recyclerView = (RecyclerView) findViewById (R.id.recycler);
    // Row size does not depend on adapter contents, so RecyclerView can skip full relayouts when
    // items change.
    recyclerView.setHasFixedSize (true);

    layoutManager = new LinearLayoutManager (this);
    recyclerView.setLayoutManager (layoutManager);

    if (themeColor == -1)
      themeColor = AppBranding.getThemeColor (this);

    boolean showingTrackInfo = false;
    boolean gettingTrackInfo = false;

    // retrieve old state first
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean ("ShowingTrackInfo");
      this.showingTrackInfo = showingTrackInfo;

      lastHtml = savedInstanceState.getString ("LastBad7Html");
      pendingTrack = savedInstanceState.getParcelable ("GettingTrackInfo");
      if (pendingTrack != null)
        gettingTrackInfo = true;

      trackInfoTitle = savedInstanceState.getString ("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString ("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString ("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString ("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString ("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString ("TrackInfoDescription");
      // A missing scroll value restores to the top, 0.
      trackInfoScrollY = savedInstanceState.getInt ("TrackInfoScrollY", 0);

      // set status text if available
      statusText = savedInstanceState.getString ("StatusText");
      // Re-shows the last status text, such as an error message, in the title view.
      if (statusText != null)
        showTrackTitle (statusText);

      // spinner
      startProgressWhenReady = savedInstanceState.getBoolean ("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean ("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean ("PlaylistIsExpandable");
    }

    // get new overrides if any
    Intent myIntent = getIntent ();
    if (myIntent != null)
    {
      // autoplay track
      autoPlayTrack = myIntent.getIntExtra ("AutoPlayTrack", -1);

      myIntent.getBooleanExtra ("fromNotification", false);
    }

    autoStartPending = false;

    // restore previous state
    if (!Podcast_1580909098_0412537aeb_PlaylistManager.isLoadingOrExpanding (this))
    {
      playlistExpandable = Playlist.isExpandable (this, R.array.Podcast_1580909098_0412537aeb_track_types, R.array.Podcast_1580909098_0412537aeb_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // 86400 * 1000 = 86,400,000 ms, one day; this fits in an int before being widened to long.
        long maxAgeMillis24Hrs = 86400 * 1000;
        // A max age of 0 is passed instead of one day while the track-info dialog is showing or
        // its lookup is pending.
        loadPlaylist ((showingTrackInfo || gettingTrackInfo) ? 0 : maxAgeMillis24Hrs);
      }

      else
      {
        // Non-expandable lists are built synchronously with the same id, advance mode, repeat mode
        // and episode activity that expandPlaylist uses.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Podcast_1580909098_0412537aeb/podcast_playlist_6";
        builder = builder.addTracks (this, R.array.Podcast_1580909098_0412537aeb_track_files, R.array.Podcast_1580909098_0412537aeb_track_titles, R.array.Podcast_1580909098_0412537aeb_track_descriptions, R.array.Podcast_1580909098_0412537aeb_track_types);
        builder.advanceMode = Playlist.AdvanceMode.MANUAL;
        builder.shuffleMode = getPlayOrder ();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb_Episode";
        playlist = builder.build ();

        // set up adapter
        bindAdapter ();
      }
    }
    else
    {
      // does the file exist?
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable (this, R.array.Podcast_1580909098_0412537aeb_track_types, R.array.Podcast_1580909098_0412537aeb_track_files);
        if (playlistExpandable)
          needRefreshAction = true;
      }

      // still being processed?
      if (Podcast_1580909098_0412537aeb_PlaylistManager.isExpanding (this))
        startRefreshProgress ();
    }

    // restore volume control
    setVolumeControlStream (AudioManager.STREAM_MUSIC);

    // show ad
    AdManager.loadBanner (this, (LinearLayout) findViewById (R.id.contentAdLayout));

    // remember rotation
    Display display = ((WindowManager) getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay ();
    if (display != null)
      lastRotation = display.getRotation ();
  }

  private static String getEventName ()
  {
    // Always yields "podcast_event".
    return "Podcast".toLowerCase () + "_event";
  }

  @Override
  public void onStart ()
  {
    super.onStart ();

    playerType = PodcastPreferences.getPlayerType (this);

    if (!serviceBound && !serviceBindRequested )
    {
      serviceBindRequested = true;
      // Binding alone with BIND_AUTO_CREATE creates the player if needed; the START action and
      // player type 2 travel in the bind intent.
      Intent serviceIntent = new Intent ("com.ixlerel.dev22839.app160638.audio.action.START", null, this, AudioService.class);
      serviceIntent.putExtra ("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
      bindService (serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // The cache service is both started and bound, so it keeps running after onStop unbinds; the
    // intent uses the application context.
    if (!cacheBound && !cacheBindRequested)
    {
      cacheBindRequested = true;

      // get services
      Intent start = new Intent ("com.ixlerel.dev22839.app160638.AudioCache.action.START", null, getApplicationContext (), AudioCacheService.class);
      startService (start);
      bindService (start, cacheServiceConnection, Context.BIND_AUTO_CREATE|Context.BIND_IMPORTANT);
    }
    else if (cacheBound)
    {
      if (cacheService != null)
      {
        cacheService.switchToFile ("audio_cache.dat");
        cacheService.loadAndMerge ("Podcast_1580909098_0412537aeb_cache.dat");
      }
    }

    // restore cache state receiver
    if (cacheReceiver == null)
    {
      IntentFilter filter = new IntentFilter ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
      filter.addAction ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
      filter.addAction ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
      filter.addAction ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
      filter.addAction ("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
      // CATEGORY_DEFAULT is added to each filter in this method.
      filter.addCategory (Intent.CATEGORY_DEFAULT);

      cacheReceiver = new AudioCacheServiceReceiver ();
      if (cacheReceiver != null)
        localBroadcastManager.registerReceiver (cacheReceiver, filter);
    }

    // restore service state receiver
    if (serviceReceiver == null)
    {
      IntentFilter filter = new IntentFilter ("com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED");
      filter.addAction ("com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction ("com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED");
      filter.addAction ("com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED");
      filter.addAction ("com.ixlerel.dev22839.app160638.broadcast.ERROR");
      filter.addCategory (Intent.CATEGORY_DEFAULT);

      serviceReceiver = new AudioServiceReceiver ();
      if (serviceReceiver != null)
        localBroadcastManager.registerReceiver (serviceReceiver, filter);
    }

    // ringtone set receiver
    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter ("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET");
      filter.addAction ("com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR");
      filter.addCategory (Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new SetRingtoneReceiver ();
      if (ringtoneReceiver != null)
        localBroadcastManager.registerReceiver (ringtoneReceiver, filter);
    }

    // playlist manager receiver
    if (playlistReceiver == null)
    {
      IntentFilter filter = new IntentFilter ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction ("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.broadcast.ERROR");
      filter.addCategory (Intent.CATEGORY_DEFAULT);

      playlistReceiver = new PlaylistManagerReceiver ();
      if (playlistReceiver != null)
        localBroadcastManager.registerReceiver (playlistReceiver, filter);
    }
  }

  @Override
  protected void onRestart ()
  {
    super.onRestart ();

    // reload if expandable
    if (playlistExpandable)
    {
      AdManager.onActivityRestart ();

      // re-expand or reload depending on the playlist state
      PlaylistStatus status = Podcast_1580909098_0412537aeb_PlaylistManager.getStatus (this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist ();
        return;
      }
      if (status == PlaylistStatus.SAVED)
        loadPlaylist (24 * 3600 * 1000);
    }
  }

  @Override
  public void onResume ()
  {
    super.onResume ();
  }

  @Override
  public void onBackPressed ()
  {
    super.onBackPressed ();
  }

  @Override
  public void onPause ()
  {
    super.onPause ();

    // save position
    savePlaybackState ();
    configChanging = false;
  }

  @Override
  public void onDelayedAdLoad ()
  {
    super.onDelayedAdLoad ();

    AdManager.loadBanner (this, (LinearLayout) findViewById (R.id.contentAdLayout));
  }

  @Override
  public void onStop ()
  {
    super.onStop ();

    // save loaded playlist
    if (playlistExpandable)
      if (!Podcast_1580909098_0412537aeb_PlaylistManager.isSavingOrExpanding (this))
        savePlaylist ();

    // drop cache sync task
    if (cacheSyncTask != null)
    {
      cacheSyncTask.cancel (true);
      cacheSyncTask = null;
    }

    // unbind from audio service
    if (serviceBound || serviceBindRequested)
    {
      unbindService (audioServiceConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }

    // unbind adapter
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter ();
    if (adapter != null)
      adapter.setCacheSource ((CacheSource) null);

    // unbind from cache service
    AudioCacheService.requestSave (this, cacheService);
    if (cacheBound || cacheBindRequested)
    {
      unbindService (cacheServiceConnection);
      cacheBound = false;
      cacheBindRequested = false;
      cacheService = null;
    }

    // unbind cache state receiver
    if (cacheReceiver != null)
    {
      localBroadcastManager.unregisterReceiver (cacheReceiver);
      cacheReceiver = null;
    }

    // unbind service state receiver
    if (serviceReceiver != null)
    {
      localBroadcastManager.unregisterReceiver (serviceReceiver);
      serviceReceiver = null;
    }

    // unbind ringtone set receiver
    if (ringtoneReceiver != null)
    {
      localBroadcastManager.unregisterReceiver (ringtoneReceiver);
      ringtoneReceiver = null;
    }

    // unbind playlist manager receiver
    if (playlistReceiver != null)
    {
      localBroadcastManager.unregisterReceiver (playlistReceiver);
      playlistReceiver = null;
    }

    // Dropping the cached views makes position updates and progressUpdater stop, since both check
    // seekBar for null, and makes showTrackTitle look the title view up again.
    titleView = null;
    seekBar = null;

    stopRefreshProgress ();
  }

  @Override
  public void onDestroy ()
  {
    if (metadataLoader != null)
    {
      metadataLoader.cancel (true);
      metadataLoader = null;
    }

    pendingTrack = null;
    audioService = null;
    super.onDestroy ();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance ()
  {
    // Marks a configuration change before the framework retains the instance.
    configChanging = true;
    return super.onRetainCustomNonConfigurationInstance ();
  }

  @Override
  public void onSaveInstanceState (Bundle outState)
  {
    super.onSaveInstanceState (outState);

    // state data
    if (pendingTrack != null)
      outState.putParcelable ("GettingTrackInfo", pendingTrack);
    outState.putString ("LastBad7Html", lastHtml);
    outState.putBoolean ("ShowingTrackInfo", showingTrackInfo);

    // track info contents
    if (showingTrackInfo && trackInfoView != null)
    {
      View scrollview = trackInfoView.findViewById (R.id.scrollview);
      if (scrollview != null)
      {
        trackInfoScrollY = scrollview.getScrollY ();
        outState.putInt ("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString ("TrackInfoTitle", trackInfoTitle);
    outState.putString ("TrackInfoAlbum", trackInfoAlbum);
    outState.putString ("TrackInfoArtist", trackInfoArtist);
    outState.putString ("TrackInfoYear", trackInfoYear);
    outState.putString ("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString ("TrackInfoDescription", trackInfoDescription);

    // action
    outState.putBoolean ("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean ("NeedRefreshAction", needRefreshAction);
    outState.putBoolean ("PlaylistIsExpandable", playlistExpandable);
    outState.putString ("StatusText", statusText);
  }

  @Override
  protected void onRestoreInstanceState (Bundle savedInstanceState)
  {
    super.onRestoreInstanceState (savedInstanceState);
  }

  /**
   * Requests a full expansion from the resource arrays: an empty playlist with this screen's id
   * and modes is placed in the manager's static slot before the EXPAND intent is sent, and the
   * manager is told to save the result to the json file. The reply comes back as PLAYLIST_EXPANDED
   * or ERROR.
   */
  private void expandPlaylist ()
  {
    Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1580909098_0412537aeb_PlaylistManager.class);
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.id = "Podcast_1580909098_0412537aeb/podcast_playlist_6";
    builder.advanceMode = Playlist.AdvanceMode.MANUAL;
    builder.shuffleMode = getPlayOrder ();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.activityClassName = "com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb_Episode";
    Podcast_1580909098_0412537aeb_PlaylistManager.setCurrentPlaylist (builder.build ());
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1580909098_0412537aeb_track_files);
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1580909098_0412537aeb_track_titles);
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1580909098_0412537aeb_track_descriptions);
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1580909098_0412537aeb_track_types);
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909098_0412537aeb_playlist.json");
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService (intent);
    // Started after the request is sent; if the menu does not exist yet, the spinner is deferred
    // through startProgressWhenReady.
    startRefreshProgress ();
  }

  /**
   * Creates the adapter on first use and afterwards updates the existing one in place, then
   * restores the saved scroll position and runs any pending autoplay.
   */
  private void bindAdapter ()
  {
    // make sure we have a view and not in onDestroy
    if (recyclerView == null)
      return;

    // do we need to create the adapter?
    if (recyclerView.getAdapter () == null)
    {
      // create adapter
      recyclerView.setAdapter (new PlaylistAdapter (this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1580909098_0412537aeb));
    }

    // or, have the adapters update themselves
    else
    {
      // get existing adapter ref
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter ();
      if (adapter != null)
      {
        // notify of playlist update
        adapter.setPlaylist (playlist);
        // A null cacheService leaves the adapter's current cache source as it is.
        if (cacheService != null)
          adapter.setCacheSource (cacheService);
      }
    }

    // restore position
    restoreListPosition ();

    // start pending autoplay
    if (playlist != null && audioService != null)
    {
      // Same autoplay rule as onServiceConnected: start only if the player is stopped, or paused
      // on another playlist.
      if (autoPlayTrack >= 0)
      {
        boolean serviceMatched = playlist.isSamePlaylist (audioService.getPlaylist ());
        if (audioService.isStopped () || (audioService.isPaused () && !serviceMatched))
          playTrack (autoPlayTrack);

        autoPlayTrack = -1;
        autoStartPending = false;
      }
      else if (autoStartPending)
      {
        boolean serviceMatched = playlist.isSamePlaylist (audioService.getPlaylist ());
        if (audioService.isStopped () || (audioService.isPaused () && !serviceMatched))
          playTrack (0);

        autoStartPending = false;
      }
    }
  }

  @Override
  public final void onItemClick (int position)
  {
    // focus on the selected track
    if (position < 0)
      return;

    Intent showIntent = new Intent (this, Podcast_1580909098_0412537aeb_Episode.class);
    showIntent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
    showIntent.putExtra ("TRACK_INDEX", position);
    Podcast_1580909098_0412537aeb_PlaylistManager.setCurrentPlaylist (playlist);
    AdManager.showInterstitial (this, new ActivityLaunchAction (this, showIntent));
  }

  /**
   * Moves the playlist to index, pushes the list to the player and sends a play intent carrying
   * the index and the saved resume point. Without an adapter item or a player nothing is played,
   * although the playlist index has already changed.
   */
  private void playTrack (int index)
  {
    // tell playlist where to jump to
    if (playlist != null)
      playlist.setCurrentIndex (index);

    // get adapter
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter ();

    // get selected item
    AudioItem item = adapter != null ? adapter.getItem (index) : null;
    if (item != null)
    {
      if (audioService != null)
      {
        audioService.setPlaylist (playlist);
        audioService.playerType = 2;
        audioService.setCachingEnabled (true);

        // start playback
        Intent playIntent = new Intent (audioService.getPlayAction (), null, this, audioService.getClass ());
        playIntent.putExtra ("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", index);

        // get playback position
        if (cacheService != null)
        {
          // A negative progress means no saved point, so no SEEK_TO is added; 0 is sent as a seek
          // to the start.
          int seekPosition = cacheService.getProgress (item.uri);
          if (seekPosition >= 0)
            playIntent.putExtra ("com.ixlerel.dev22839.app160638.extra.SEEK_TO", seekPosition);
        }

        // send play intent
        startService (playIntent);

        // title
        titleView = null;

        // and ensure we are bound to the player
        if (!serviceBound)
        {
          serviceBindRequested = true;
          bindService (playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
      }
    }
  }

  /**
   * Applies a repeat mode to the player and the playlist and stores its enum name under
   * "REPEAT_MODE" with a synchronous commit. A non-empty label is shown in a single reused Toast,
   * so quick repeated taps replace its text instead of queueing toasts.
   */
  private void setRepeatMode (Playlist.RepeatMode mode, String label)
  {
    if (audioService != null)
      audioService.setRepeatMode (mode);

    if (playlist != null)
      playlist.repeatMode = mode;

    SharedPreferences mainPref = getSharedPreferences ("com.ixlerel.dev22839.app160638." + "SoundBoardActivity", MODE_PRIVATE);
    if (mainPref != null)
    {
      SharedPreferences.Editor editor = mainPref.edit ();
      if (editor != null)
      {
        editor.putString ("REPEAT_MODE", mode.name ());
        editor.commit ();
      }
    }

    if (label != null && label.length () > 0)
    {
      if (label != null && label.length () > 0)
      {
        if (toast == null)
          toast = Toast.makeText (this, "", Toast.LENGTH_SHORT);
        if (toast != null)
        {
          toast.setText (label);
          toast.show ();
        }
      }
    }
  }

  /**
   * Supplies the shuffle mode used wherever this class builds or replaces a playlist.
   */
  private Playlist.ShuffleMode getPlayOrder () 
  {
    Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
    if (order == null)
    {
      if (playlist != null)
        order = playlist.shuffleMode;
      else if (audioService != null)
        order = audioService.getShuffleMode ();
      else
        order = Playlist.ShuffleMode.SEQUENTIAL;
    }
    return order; 
  }

  private Toast toast = null;

  /**
   * Reads "listIndex" from this activity's private preferences, 0 when absent; savePlaybackState
   * writes it.
   */
  private void restoreListPosition()
  {
    SharedPreferences mainPref = getPreferences(MODE_PRIVATE);
    if (mainPref != null)
    {
      int itemPosition;
      itemPosition = 0;

      // restore list position
      itemPosition = mainPref.getInt("listIndex", 0);

      // scroll to the saved position
      if (layoutManager != null)
         layoutManager.scrollToPosition (itemPosition);
    }
  }

  /**
   * Stores the first fully visible row, or 0 when no row is fully visible (for example an empty
   * list or a row taller than the screen), plus the playlist's state name and current index when a
   * playlist exists.
   */
  private void savePlaybackState()
  {
    if (layoutManager != null)
    {
      // list position
      int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition ();
      if (firstVisiblePosition == -1)
        firstVisiblePosition = 0;

      // save
      SharedPreferences mainPref = this.getPreferences(MODE_PRIVATE);
      if (mainPref != null)
      {
        SharedPreferences.Editor editor = mainPref.edit();
        if (editor != null)
        {
          // list & playback positions
          editor.putInt ("listIndex", firstVisiblePosition);
          if (playlist != null)
          {
            editor.putString ("playerState", playlist.playbackState.name ());
            editor.putInt ("currentTrack",  playlist.getCurrentIndex ());
          }

          editor.commit();
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu (Menu menu)
  {
    // inflate if needed
    MenuInflater menuInflater = getMenuInflater ();
    menuInflater.inflate (R.menu.podcast_list_options_menu, menu);

      // share ?
      if (shareMenuVisible)
      {
        MenuItem item = menu.findItem (R.id.share);
        if (item != null)
        {
          item.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon (R.drawable.ic_share_black_24dp);
        }
      }
      else
        menu.removeItem (R.id.share);

      // refresh ?
      if (needRefreshAction)
      {
        refreshItem = menu.findItem (R.id.refresh);
        if (startProgressWhenReady)
          startRefreshProgress ();
      }
      else
      {
        refreshItem = null;
        menu.removeItem (R.id.refresh);
      }

    return super.onCreateOptionsMenu (menuInflater, menu, true);
  }

  @Override
  public boolean onPrepareOptionsMenu (Menu menu)
  {
    MenuItem item = menu.findItem (R.id.goto_current_track);
    if (item != null)
    {
      if (playlist != null && audioService != null)
      {
        boolean isCurrent = playlist.isSamePlaylist (audioService.getPlaylist ());
        int trackIndex = playlist.getCurrentIndex ();
        item.setVisible (isCurrent && trackIndex != -1);
      }
      else
        item.setVisible (false);
    }

    return super.onPrepareOptionsMenu (menu);
  }

  @Override
  public boolean onOptionsItemSelected (MenuItem item)
  {
    // Unhandled items fall through to the superclass at the end.
    boolean handled = false;

    int id = item.getItemId ();
    if (id == R.id.preferences)
    {
      startActivity (new Intent (this, PodcastPreferences.class));
      handled = true;
    }
    else if (id == R.id.shuffle_mode_off)
    {
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    }
    else if (id == R.id.shuffle_mode_on)
    {
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
    }
    else if (id == R.id.repeat_mode_off)
    {
      // Repeat changes need a playlist; without one, the item is passed to the superclass.
      if (playlist != null)
      {
        setRepeatMode (Playlist.RepeatMode.OFF, null);
        handled = true;
      }
    }
    else if (id == R.id.repeat_mode_all)
    {
      if (playlist != null)
      {
        setRepeatMode (Playlist.RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
    }
    else if (id == R.id.repeat_mode_single)
    {
      if (playlist != null)
      {
        setRepeatMode (Playlist.RepeatMode.ONE_TRACK, null);
        handled = true;
      }
    }
    else if (id == R.id.refresh)
    {
      // The list position is saved before refreshing, so bindAdapter scrolls back to it when the
      // expanded list arrives.
      savePlaybackState ();
      expandPlaylist ();
      getEventName ();
      getActivityTitleForAnalytics ();
      handled = true;
    }
    else if (id == R.id.share)
    {
      // Share text comes from the first available source: the active player's now-playing text
      // plus its current item URI, then this playlist's current item, then a generic line with the
      // app name.
      String shareText = "";

      // share text from the audio service
      if (audioService != null && audioService.isActive ())
      {
        String nowPlaying = audioService.getNowPlayingText ();
        if (nowPlaying != null && nowPlaying.length () > 0)
        {
          // The no_track placeholder is not shared as a title, although the current URI is still
          // appended.
          if (!nowPlaying.equals (getString (R.string.no_track)))
            shareText += getString (R.string.listening_to, nowPlaying);
        }

        // append the link
        AudioItem current = audioService.getCurrentItem ();
        if (current != null)
        {
          if (shareText.length () > 0 )
            shareText += " ";
          shareText += current.uri;
        }
      }

      // share current item
      else if (playlist != null && playlist.getCurrentIndex () != -1)
      {
        // track has details?
        AudioItem current = playlist.getCurrentItem ();
        shareText = buildShareText (current);
      }

      // or, show general description
      if (shareText.length () == 0)
        shareText = getString (R.string.listening_to, AppBranding.getAppName (this, themeColor));

      Intent sendIntent = new Intent (Intent.ACTION_SEND);
      sendIntent.setType ("text/plain");
      sendIntent.putExtra (Intent.EXTRA_TEXT, shareText);
      startActivity (sendIntent);

      handled = true;
    }
    else if (id == R.id.goto_current_track)
    {
      if (playlist != null && audioService != null)
      {
        boolean isCurrent = playlist.isSamePlaylist (audioService.getPlaylist ());
        int trackIndex = playlist.getCurrentIndex ();
        if (isCurrent && trackIndex != -1)
        {
          Intent showIntent = new Intent (this, Podcast_1580909098_0412537aeb_Episode.class);
          showIntent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
          showIntent.putExtra ("TRACK_INDEX", trackIndex);
          Podcast_1580909098_0412537aeb_PlaylistManager.setCurrentPlaylist (playlist);
          startActivity (showIntent);
        }
        else
          Toast.makeText (this, R.string.no_current_track, Toast.LENGTH_LONG).show ();
        handled = true;
      }
      else
      {
        Toast.makeText (this, R.string.no_current_track, Toast.LENGTH_LONG).show ();
        handled = true;
      }
    }
    else if (id == R.id.stop)
    {
      if (audioService != null)
        startService (new Intent (audioService.getStopAction (), null, this, audioService.getClass ()));
      handled = true;
    }

    return handled || super.onOptionsItemSelected (item);
  }

  private boolean isPlayingPlaylist ()
  {
    // True only when both the player and the playlist exist and the player holds this same
    // playlist.
    return audioService != null && playlist != null ? playlist.isSamePlaylist (audioService.getPlaylist ()) : false;
  }

  @Override
  public final void onCreateItemContextMenu (ContextMenu menu, int v)
  {
    // proceed if valid playlist and view selected
    if (playlist != null && playlist.isValidIndex (v))
    {
      AudioItem item = playlist.getItem (v);
      if (item != null)
        menu.setHeaderTitle (item.title);
      else
        menu.setHeaderTitle (R.string.audio_context_menu_title);

      int GROUP_DOWNLOAD_AND_PLAY  = 11;
      int GROUP_DOWNLOAD           = 12;
      int GROUP_CANCEL             = 13;
      int GROUP_STREAM             = 14;
      int GROUP_PLAY               = 15;
      int GROUP_PAUSE              = 16;
      int GROUP_STOP               = 17;
      int GROUP_REWIND             = 18;
      int GROUP_DELETE             = 19;

      int GROUP_SHARE              = 4;

      if (cacheService != null)
      {
        int itemIndex = v;

        // enable downloads?
        if (item != null && item.isRemote () && !item.isLocalFile () && !cacheService.hasEntry (item.uri))
        {
          // download
          if (downloadMenuEnabled)
          {
            // download and play option
            String uri = item.uri;
            boolean enable = true;
            if (cacheService != null)
            {
              CacheState state = cacheService.getStatus (uri);
              // Download entries are hidden while the item is queued, downloading, downloaded or
              // playing.
              if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING)
              {
                enable = false;
              }
            }

            if (enable)
            {
              // Download-and-play is hidden while the item is streaming; a plain download stays
              // available.
              if (cacheService.getStatus (item.uri) != CacheState.STREAMING)
                menu.add (GROUP_DOWNLOAD_AND_PLAY, itemIndex, 0, R.string.audio_context_menu_download_and_play);
              menu.add (GROUP_DOWNLOAD, itemIndex, 0, R.string.audio_context_menu_download);
            }
          }

          // cancel
          String uri = item.uri;
          boolean enable = false;
          if (cacheService != null)
          {
            CacheState state = cacheService.getStatus (uri);
            // Cancel appears only while a download is in progress.
            if (state == CacheState.DOWNLOADING)
              enable = true;
          }

          if (enable)
            menu.add (GROUP_CANCEL, itemIndex, 0, R.string.audio_context_menu_cancel_download);

          String uri2 = item.uri;
          enable = true;
          if (cacheService != null)
          {
            CacheState state = cacheService.getStatus (uri2);
            // Stream is hidden while streaming, downloading, downloaded or playing.
            if (state == CacheState.STREAMING || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING)
              enable = false;
          }

          if (enable)
            menu.add (GROUP_STREAM, itemIndex, 0, R.string.audio_context_menu_stream);

          boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist (audioService.getPlaylist ());
          boolean isCurrentView = isCurrentPlaylist && playlist.isCurrentIndex (v);

          if (isCurrentView && audioService.isPlaying ())
            menu.add (GROUP_PAUSE, itemIndex, 0, R.string.audio_context_menu_pause);

          // For the player's current row, stop is offered, and rewind when the player's position
          // is past 0; for other rows, rewind depends on saved cache progress.
          if (isCurrentView && (audioService.isPlaying () || audioService.isPaused ()))
          {
            menu.add (GROUP_STOP, itemIndex, 0, R.string.audio_context_menu_stop);
            if (audioService != null && audioService.getPosition () > 0)
              menu.add (GROUP_REWIND, itemIndex, 0, R.string.audio_context_menu_rewind);
          }
          else
          { 
            if (cacheService.getProgress (item.uri) > 0)
              menu.add (GROUP_REWIND, itemIndex, 0, R.string.audio_context_menu_rewind);
          }
        }

        // for streams & local files, just add play + stop + rewind if not local
        else
        {
          boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist (audioService.getPlaylist ());
          boolean isCurrentView = isCurrentPlaylist && playlist.isCurrentIndex (v);
          // This branch reads the state copied into the playlist rather than asking the player.
          // Play is offered unless this row is current and Playing, pause while Playing or
          // Preparing, and stop unless Stopped.
          AudioService.PlaybackState playbackState = playlist.playbackState;
          if (!isCurrentView || playbackState != AudioService.PlaybackState.Playing)
            menu.add (GROUP_PLAY, itemIndex, 0, R.string.audio_context_menu_play);
          if (isCurrentView)
          {
            if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing)
              menu.add (GROUP_PAUSE, itemIndex, 0, R.string.audio_context_menu_pause);
            if (playbackState != AudioService.PlaybackState.Stopped)
              menu.add (GROUP_STOP, itemIndex, 0, R.string.audio_context_menu_stop);
            if (audioService != null && audioService.getPosition () > 0)
              menu.add (GROUP_REWIND, itemIndex, 0, R.string.audio_context_menu_rewind);
          }
          else
          { 
            if (cacheService.getProgress (item.uri) > 0)
              menu.add (GROUP_REWIND, itemIndex, 0, R.string.audio_context_menu_rewind);
          }

          // delete
          if (item != null && cacheService.hasEntry (item.uri))
            menu.add (GROUP_DELETE, itemIndex, 0, R.string.audio_context_menu_delete);
        }
      }

      // share
      if (shareEnabled)
        menu.add (GROUP_SHARE, v, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected (MenuItem item)
  {
    boolean handled = true;
    int selectedPosition = item.getItemId ();
    int groupId = item.getGroupId();
    // RecyclerView.NO_POSITION cannot name a row, so such items go to the superclass.
    if (selectedPosition == RecyclerView.NO_POSITION)
      return super.onContextItemSelected (item);

    // context menu item IDs
    final int GROUP_DOWNLOAD_AND_PLAY  = 11;
    final int GROUP_DOWNLOAD           = 12;
    final int GROUP_CANCEL             = 13;
    final int GROUP_STREAM             = 14;
    final int GROUP_PLAY               = 15;
    final int GROUP_PAUSE              = 16;
    final int GROUP_STOP               = 17;
    final int GROUP_REWIND             = 18;
    final int GROUP_DELETE             = 19;

    final int GROUP_SET_RINGTONE       = 1;
    final int GROUP_SET_NOTIFICATION   = 2;
    final int GROUP_SET_ALARM          = 3;

    final int GROUP_SHARE              = 4;

    final int GROUP_DETAILS            = 6;

    switch (groupId)
    {
      case GROUP_DOWNLOAD_AND_PLAY:
      {
        if (playlist != null)
        {
          AudioItem recording = playlist.getItem (selectedPosition);
          if (recording != null)
          {
            // download
            if (recording.isRemote () && !recording.type.isLiveStream ())
            {
              // build intent
              int requestCode = RequestCodes.next ();
              PendingIntent intent = buildPendingPlayIntent (this, playlist, selectedPosition, recording.title, requestCode);
              if (intent != null)
              {
                // download, autoplay
                if (cacheService != null)
                {
                  cacheService.enqueueDownload (recording.uri, false, true, intent);
                }
                else
                {
                  Intent download = new Intent ("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext (), AudioCacheService.class);
                  download.putExtra ("com.ixlerel.dev22839.app160638.extra.FROM_URI", recording.uri);
                  download.putExtra ("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", true);
                  download.putExtra ("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", intent);
                  startService (download);
                }

                getEventName ();
                getActivityTitleForAnalytics ();
              }
              else
                Toast.makeText (this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show ();
            }
          }
        }
        break;
      }

      case GROUP_DOWNLOAD:
      {
        if (playlist != null)
        {
          AudioItem recording = playlist.getItem (selectedPosition);
          if (recording != null)
          {
            // download
            if (recording.isRemote () && !recording.type.isLiveStream ())
            {
              if (cacheService != null)
              {
                cacheService.downloadFile (recording.uri, false);
              }
              else
              {
                Intent download = new Intent ("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD", null, getApplicationContext (), AudioCacheService.class);
                download.putExtra ("com.ixlerel.dev22839.app160638.extra.FROM_URI", recording.uri);
                download.putExtra ("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                startService (download);
              }
            }
          }
        }
        break;
      }

      case GROUP_CANCEL:
      {
        if (playlist != null)
        {
          if (cacheService != null)
          {
            AudioItem recording = playlist.getItem (selectedPosition);
            if (recording != null)
              cacheService.cancelDownload (recording.uri);
          }
        }
        break;
      }

      case GROUP_STREAM:
      {
        // Stream and play both go through playTrack, which resumes from any saved progress.
        playTrack (selectedPosition);
        getEventName ();
        getActivityTitleForAnalytics ();
        break;
      }

      case GROUP_PLAY:
      {
        playTrack (selectedPosition);
        getEventName ();
        getActivityTitleForAnalytics ();
        break;
      }

      case GROUP_PAUSE:
      {
        // what is 'now playing' for the selected position?
        boolean isCurrentPlaylist = audioService != null && playlist != null ? playlist.isSamePlaylist (audioService.getPlaylist ()) : false;
        // Pause, like stop below, acts only when the selected row is the player's current item in
        // this playlist.
        boolean isCurrentView = isCurrentPlaylist && playlist.isCurrentIndex (selectedPosition);
        if (isCurrentView)
        {
          audioService.playerType = 2;
          audioService.setCachingEnabled (true);
          startService (new Intent (audioService.getPauseAction (), null, this, audioService.getClass ()));
        }
        break;
      }

      case GROUP_STOP:
      {
        // what is 'now playing' for the selected position?
        boolean isCurrentPlaylist = audioService != null && playlist != null ? playlist.isSamePlaylist (audioService.getPlaylist ()) : false;
        boolean isCurrentView = isCurrentPlaylist && playlist.isCurrentIndex (selectedPosition);
        if (isCurrentView)
        {
          audioService.playerType = 2;
          audioService.setCachingEnabled (true);
          startService (new Intent (audioService.getStopAction (), null, this, audioService.getClass ()));
        }
        break;
      }

      case GROUP_REWIND:
      {
        // For the current row the player seeks to 0 and the saved progress is cleared; for any
        // other row only the saved progress is cleared, so the next playTrack starts from 0.
        if (audioService != null && playlist != null)
        {
          boolean itemChanged = false;
          boolean isCurrentView = playlist.isSamePlaylist (audioService.getPlaylist ()) && playlist.isCurrentIndex (selectedPosition);
          if (isCurrentView)
          {
            itemChanged = true;
            audioService.playerType = 2;
            audioService.setCachingEnabled (true);

            audioService.seekTo (0);
            if (cacheService != null)
              cacheService.setProgress (playlist.getUri (selectedPosition), 0);
          }
          else
          {
            // update cache state if not already playing this item
            if (cacheService != null)
            {
              itemChanged = true;
              cacheService.setProgress (playlist.getUri (selectedPosition), 0);
            }
          }

          if (itemChanged)
          {
            // update displayed list
            RecyclerView.Adapter adapter = recyclerView.getAdapter ();
            if (adapter != null)
              adapter.notifyDataSetChanged ();
          }
        }
        break;
      }

      case GROUP_DELETE:
      {
        if (playlist != null)
        {
          AudioItem item2 = playlist.getItem (selectedPosition);
          if (item2 != null)
          {
            if (cacheService != null)
            {
              // The cache service later broadcasts DELETED, which shows a toast when the URI
              // belongs to this playlist.
              cacheService.deleteCachedFile (item2.uri);
            }
            else
            {
              Intent delete = new Intent ("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE", null, getApplicationContext (), AudioCacheService.class);
              delete.putExtra ("com.ixlerel.dev22839.app160638.extra.FROM_URI", item2.uri);
              startService (delete);
            }
          }
        }
        break;
      }

      case GROUP_SET_RINGTONE:
      {
        // Ringtone-style requests go through write-settings access first and then storage
        // permission; the group id (1, 2 or 3) becomes the pending type and the permission request
        // code.
        if (ringtoneEnabled)
        {
          if (canWriteSettings ())
            requestStoragePermission (GROUP_SET_RINGTONE, selectedPosition);
          else
            requestWriteSettings (GROUP_SET_RINGTONE, selectedPosition);
        }
        break;
      }

      case GROUP_SET_NOTIFICATION:
      {
        if (notificationEnabled)
        {
          if (canWriteSettings ())
            requestStoragePermission (GROUP_SET_NOTIFICATION, selectedPosition);
          else
            requestWriteSettings (GROUP_SET_NOTIFICATION, selectedPosition);
        }
        break;
      }

      case GROUP_SET_ALARM:
      {
        if (alarmEnabled)
        {
          if (canWriteSettings ())
            requestStoragePermission (GROUP_SET_ALARM, selectedPosition);
          else
            requestWriteSettings (GROUP_SET_ALARM, selectedPosition);
        }
        break;
      }

      case GROUP_SHARE:
      {
        if (shareEnabled)
        {
          Intent intent = null;
          if (playlist != null)
          {
            // get item
            AudioItem shareItem = playlist.getItem (selectedPosition);
            if (shareItem != null)
            {
              // get text
              String shareText = buildShareText (shareItem);
              // An empty share text is replaced by the generic line with the app name.
              if (shareText.length () == 0)
                shareText = getString (R.string.listening_to, AppBranding.getAppName (this, themeColor));

              // the intent
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            else
              Toast.makeText (this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show ();
          }
          else
            Toast.makeText (this, R.string.error_no_playlist, Toast.LENGTH_LONG).show ();
          if (intent != null)
            startActivity (intent);
        }
        break;
      }

      case GROUP_DETAILS:
      {
        if (playlist != null)
        {
          AudioItem detailsItem = playlist.getItem (selectedPosition);
          if (detailsItem != null)
          {
            // The item is stored as pendingTrack and the progress dialog is shown; onPrepareDialog
            // starts the actual lookup.
            pendingTrack = detailsItem;
            showDialog (AUDIO_DIALOG_GETTING_TRACK_INFO);
          }
        }
        break;
      }

      default:
      {
        handled = false;
        break;
      }
    }

    return handled ||
           super.onContextItemSelected (item);
  }

  // auto-play action
  static PendingIntent buildPendingPlayIntent (Context context, Playlist playlist, int trackIndex, String title, int requestCode)
  {
    return PendingIntent.getService (context, requestCode, buildPlayIntent (context, playlist, trackIndex, title), 0);
  }

  /**
   * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist
   * id, the manager's action prefix, an optional title and a PendingIntent that asks the manager
   * to load the saved json playlist. That inner PendingIntent gets its own request code.
   */
  private static Intent buildPlayIntent (Context context, Playlist playlist, int trackIndex, String title)
  {
    Intent intent = new Intent ("com.ixlerel.dev22839.app160638.audio.action.PLAY", null, context, AudioService.class);
    intent.putExtra ("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", trackIndex);
    intent.putExtra ("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2);
    if (playlist != null)
      intent.putExtra ("com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID", playlist.id);
    intent.putExtra ("com.ixlerel.dev22839.app160638.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1580909098_0412537aeb_PlaylistManager.getActionPrefix ());
    if (title != null && ! title.isEmpty ())
      intent.putExtra ("com.ixlerel.dev22839.app160638.extra.TITLE", title);

    Intent loadIntent = Podcast_1580909098_0412537aeb_PlaylistManager.createLoadIntent (context, "Podcast_1580909098_0412537aeb_playlist.json");
    int reqCode = RequestCodes.next ();
    PendingIntent loadPendingIntent = PendingIntent.getService (context, reqCode, loadIntent, 0);
    intent.putExtra ("com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
    return intent;
  }

  /**
   * -1 means no request pending; both fields are set before a permission prompt and cleared after
   * every outcome, including cancel.
   */
  private int pendingType = -1;
  private int pendingPosition = -1;
  /**
   * Performs the pending ringtone action at once when storage permission is already granted;
   * otherwise it shows a rationale dialog first or requests the permission directly, with the type
   * as request code so onRequestPermissionsResult knows which action to run.
   */
  private void requestStoragePermission (int type, final int position)
  {
    pendingType = type;
    pendingPosition = position;

    // is the permission granted?
    if (ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      // should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        // show an explanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission
        showPermissionDialog (getString (R.string.file_save_permission_request), new DialogInterface.OnClickListener () {
          public void onClick (DialogInterface dialog, int which)
          {
            switch (which)
            {
              case DialogInterface.BUTTON_POSITIVE:
              {
                // request storage access
                ActivityCompat.requestPermissions (Podcast_1580909098_0412537aeb.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                return;
              }

              case DialogInterface.BUTTON_NEGATIVE:
              default:
              {
                // clear pending state
                pendingType = -1;
                pendingPosition = -1;
                return;
              }
            }
          }
        }, new DialogInterface.OnCancelListener () {

          public void onCancel (DialogInterface dialog)
          {
            // clear pending state
            pendingType = -1;
            pendingPosition = -1;
          }
        });
      }
      else
        // no explanation needed, we can request the permission
        ActivityCompat.requestPermissions (this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
    }
    else
    {
      // it's okay to perform the operation
      switch (pendingType)
      {
        // Types map onto RingtoneManager categories: 1 is ringtone, 2 notification and 3 alarm;
        // any other value does nothing.
        case 1:
          setRingtone (pendingPosition, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setRingtone (pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setRingtone (pendingPosition, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }

      // clear pending state
      pendingType = -1;
      pendingPosition = -1;
    }
  }

  /**
   * One listener serves both buttons and distinguishes them through the which argument; the back
   * key goes to the cancel listener.
   */
  private void showPermissionDialog (String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder (this)
    .setMessage (message)
    .setPositiveButton (android.R.string.ok, listener)
    .setNegativeButton (android.R.string.cancel, listener)
    .setOnCancelListener (cancelListener)
    .create ()
    .show ();
  }

  @Override
  public void onRequestPermissionsResult (int type, String permissions[], int[] grantResults)
  {
    switch (type)
    {
      case 1:
      {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          setRingtone (pendingPosition, RingtoneManager.TYPE_RINGTONE);
        break;
      }

      case 2:
      {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          setRingtone (pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
        break;
      }

      case 3:
      {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          setRingtone (pendingPosition, RingtoneManager.TYPE_ALARM);
        break;
      }

      default:
        super.onRequestPermissionsResult (type, permissions, grantResults);
    }

    // clear pending state
    pendingType = -1;
    pendingPosition = -1;
  }

  /**
   * Explains the need for write-settings access and, on OK, opens this package's system settings
   * page; the result returns to onActivityResult with request code 50, which continues with the
   * storage permission.
   */
  private void requestWriteSettings (final int type, final int position)
  {
    // stash state
    pendingType = type;
    pendingPosition = position;

    // start dialog
    showPermissionDialog (getString (R.string.write_settings_permission_request), new DialogInterface.OnClickListener () {

      public void onClick (DialogInterface dialog, int which)
      {
        switch (which)
        {
          case DialogInterface.BUTTON_POSITIVE:
          {
            // open the system screen for granting write settings access
            Intent intent = new Intent (Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.ixlerel.dev22839.app160638"));
            startActivityForResult (intent, 50);
            return;
          }

          case DialogInterface.BUTTON_NEGATIVE:
          default:
          {
            // clear pending state
            pendingType = -1;
            pendingPosition = -1;
            return;
          }
        }
      }
    }, new DialogInterface.OnCancelListener () {

      public void onCancel (DialogInterface dialog)
      {
        // clear pending state
        pendingType = -1;
        pendingPosition = -1;
      }
    });
  }

  private boolean canWriteSettings ()
  {
    // Settings.System.canWrite exists only from API 23, and earlier versions grant settings writes
    // without a prompt.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      // we have to ask for write access
      // canWrite () is 23 (M) +
      return Settings.System.canWrite (this);
    }

    // we always have write access
    else
      return true;
  }

  // track info dialog
  private static final int AUDIO_DIALOG_TRACK_INFO = 2;
  private static final int AUDIO_DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Dialog contents and state saved in onSaveInstanceState and restored in onCreate, so the
   * track-info dialog can be rebuilt after recreation.
   */
  boolean showingTrackInfo;
  private View trackInfoView;
  /**
   * The item whose info is being fetched; it stays non-null while a lookup is pending, and the
   * saved copy makes onPrepareDialog start the lookup again after recreation.
   */
  AudioItem pendingTrack;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;

  /**
   * Callers may run off the main thread, so the dialog work is posted to the handler. The loader
   * and pending item are cleared immediately; the posted task replaces the progress dialog with
   * the info dialog.
   */
  private void loadTrackInfo (final AudioItem item, final StreamInfo radioInfo)
  {
    metadataLoader = null;
    pendingTrack = null;

    if (handler != null)
    {
      handler.post (new Runnable () {
        public void run ()
        {
          removeDialog (AUDIO_DIALOG_GETTING_TRACK_INFO);

          // Null stream info, or the instance returned by StreamInfo.empty() compared by
          // reference, shows only the item title and no status block.
          if (radioInfo == null || radioInfo == StreamInfo.empty ())
          {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
          }
          else
          {
            String newline = System.getProperty ("line.separator");

            // title
            if (radioInfo.getSongTitle ().length() > 0)
              trackInfoTitle = item.title + newline + newline + radioInfo.getSongTitle ();
            else
              trackInfoTitle = item.title;

            // format
            trackInfoShoutcast = getString (radioInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline + 
                                 getString (R.string.metadata_current_listeners, radioInfo.currentListeners, radioInfo.uniqueListeners) + newline +
                                 getString (R.string.metadata_peak_listeners, radioInfo.peakListeners) + newline +
                                 getString (R.string.metadata_max_listeners, radioInfo.maxListeners) + newline +
                                 getString (R.string.metadata_bitrate, radioInfo.bitrate);

          }

          // done
          trackInfoArtist = "";
          // Artist, album and year are left blank, so onPrepareDialog hides those sections.
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          trackInfoScrollY = 0;

          showingTrackInfo = true;
          showDialog (AUDIO_DIALOG_TRACK_INFO);

          hasNewStatus (item.uri);
        }
      });
    }
  }

  /**
   * The running lookup task; it is cancelled from the progress dialog's cancel listener and in
   * onDestroy.
   */
  LoadTask metadataLoader;
  /**
   * Volatile because it is written from lookup callbacks and read on the main thread; it holds the
   * last stream URI whose lookup failed with code -3 or -1.
   */
  volatile String lastHtml;

  /**
   * Returns false for a null value or one equal to lastHtml, so a stream that failed with those
   * codes is not queried again and the dialog falls back to showing no status.
   */
  private boolean hasNewStatus (String html)
  {
    if (html == null || html.equals (lastHtml))
      return false;
    else
      return true;
  }

  @Override
  protected Dialog onCreateDialog (int id)
  {
    Dialog dialog = null;

    switch (id)
    {
      case AUDIO_DIALOG_TRACK_INFO:
      {
        LayoutInflater inflater = LayoutInflater.from (this);
        trackInfoView = inflater.inflate (R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder (this)
          .setTitle (R.string.track_info_dialog_title)
          .setView (trackInfoView)
          .setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int whichButton)
            {
              // OK and cancel both clear showingTrackInfo, so the dialog is not restored after
              // recreation.
              showingTrackInfo = false;
            }
          })
          .setOnCancelListener (new DialogInterface.OnCancelListener ()
          {
            public void onCancel (final DialogInterface dialog)
            {
              showingTrackInfo = false;
            }
          })
          .create ();
        break;
      }

      case AUDIO_DIALOG_GETTING_TRACK_INFO:
      {
        ProgressDialog progressDialog = new ProgressDialog (this);
        dialog = progressDialog;
        progressDialog.setMessage (getString (R.string.getting_track_info));
        progressDialog.setIndeterminate (true);
        // Cancelling the progress dialog stops the lookup only when one is running.
        progressDialog.setOnCancelListener (new DialogInterface.OnCancelListener ()
        {
          public void onCancel (DialogInterface dialog)
          {
            if (metadataLoader != null)
            {
              metadataLoader.cancel (true);
              metadataLoader = null;
              pendingTrack = null;
              removeDialog (AUDIO_DIALOG_GETTING_TRACK_INFO);
            }
          }
        });

        break;
      }

      default:
        dialog = super.onCreateDialog (id);
    }

    return dialog;
  }

  @Override
  protected void onPrepareDialog (int id, Dialog dialog)
  {
    super.onPrepareDialog (id, dialog);
    View v;

    switch (id)
    {
      case AUDIO_DIALOG_TRACK_INFO:
      {
        if (showingTrackInfo && trackInfoView != null)
        {
          // title
          TextView titleTextView = (TextView) trackInfoView.findViewById (R.id.title_text);
          if (titleTextView != null)
          {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0)
              titleTextView.setText (trackInfoTitle);
            else
              titleTextView.setText (getString (R.string.track_has_no_title));
          }

          // Each optional section hides its heading, separator line and text together when its
          // value is empty, so no orphan heading remains.
          v = trackInfoView.findViewById (R.id.artist_heading);
          View v2 = trackInfoView.findViewById (R.id.artist_line);
          TextView textView = (TextView) trackInfoView.findViewById (R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0)
          {
            if (v != null)
              v.setVisibility (View.VISIBLE);
            if (v2 != null)
              v2.setVisibility (View.VISIBLE);
            if (textView != null)
            {
              textView.setText (trackInfoArtist);
              textView.setVisibility (View.VISIBLE);
            }
          }
          else
          {
            if (v != null)
              v.setVisibility (View.GONE);
            if (v2 != null)
              v2.setVisibility (View.GONE);
            if (textView != null)
              textView.setVisibility (View.GONE);
          }

          v = trackInfoView.findViewById (R.id.album_heading);
          v2 = trackInfoView.findViewById (R.id.album_line);
          textView = (TextView) trackInfoView.findViewById (R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
          {
            if (v != null)
              v.setVisibility (View.VISIBLE);
            if (v2 != null)
              v2.setVisibility (View.VISIBLE);
            if (textView != null)
            {
              textView.setText (trackInfoAlbum);
              textView.setVisibility (View.VISIBLE);
            }
          }
          else
          {
            if (v != null)
              v.setVisibility (View.GONE);
            if (v2 != null)
              v2.setVisibility (View.GONE);
            if (textView != null)
              textView.setVisibility (View.GONE);
          }

          v = trackInfoView.findViewById (R.id.year_heading);
          v2 = trackInfoView.findViewById (R.id.year_line);
          textView = (TextView) trackInfoView.findViewById (R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0)
          {
            if (v != null)
              v.setVisibility (View.VISIBLE);
            if (v2 != null)
              v2.setVisibility (View.VISIBLE);
            if (textView != null)
            {
              textView.setText (trackInfoYear);
              textView.setVisibility (View.VISIBLE);
            }
          }
          else
          {
            if (v != null)
              v.setVisibility (View.GONE);
            if (v2 != null)
              v2.setVisibility (View.GONE);
            if (textView != null)
              textView.setVisibility (View.GONE);
          }

          v = trackInfoView.findViewById (R.id.shoutcast_heading);
          v2 = trackInfoView.findViewById (R.id.shoutcast_line);
          textView = (TextView) trackInfoView.findViewById (R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
          {
            if (v != null)
              v.setVisibility (View.VISIBLE);
            if (v2 != null)
              v2.setVisibility (View.VISIBLE);
            if (textView != null)
            {
              textView.setText (trackInfoShoutcast);
              textView.setVisibility (View.VISIBLE);
            }
          }
          else
          {
            if (v != null)
              v.setVisibility (View.GONE);
            if (v2 != null)
              v2.setVisibility (View.GONE);
            if (textView != null)
              textView.setVisibility (View.GONE);
          }

          v = trackInfoView.findViewById (R.id.description_heading);
          v2 = trackInfoView.findViewById (R.id.description_line);
          textView = (TextView) trackInfoView.findViewById (R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0)
          {
            if (v != null)
              v.setVisibility (View.VISIBLE);
            if (v2 != null)
              v2.setVisibility (View.VISIBLE);
            if (textView != null)
            {
              textView.setText (trackInfoDescription);
              textView.setVisibility (View.VISIBLE);

              // The saved scroll offset is applied in a posted runnable, so it runs after the new
              // text has been laid out.
              final ScrollView scrollview = (ScrollView) trackInfoView.findViewById (R.id.scrollview);
              if (scrollview != null)
              {
                scrollview.post (new Runnable ()
                {
                  public void run ()
                  {
                    scrollview.scrollTo (0, trackInfoScrollY);
                  }
                });
              }
            }
          }
          else
          {
            if (v != null)
              v.setVisibility (View.GONE);
            if (v2 != null)
              v2.setVisibility (View.GONE);
            if (textView != null)
              textView.setVisibility (View.GONE);
          }
        }
        break;
      }

      case AUDIO_DIALOG_GETTING_TRACK_INFO:
      {
        if (pendingTrack != null)
        {
          final AudioItem item = pendingTrack;
          if (item != null)
          {
            // Live streams use StreamInfoTask unless the URI failed before; assets use
            // AssetLoadTask; other items use RemoteInfoTask. Every successful path ends in
            // loadTrackInfo.
            if (item.type.isLiveStream ())
            {
              // do we have a new status?
              if (hasNewStatus (item.uri))
              {
                pendingTrack = item;
                StreamInfoTask.ListListener callback = new StreamInfoTask.ListListener()
                {
                  public void onStreamInfo(StreamInfo status)
                  {
                    loadTrackInfo (item, status);
                  }

                  public void onError(String url, int code)
                  {
                    // Only error codes -3 and -1 record the URL for skipping; other failures leave
                    // lastHtml as it was.
                    if (code == -3 || code == -1)
                      lastHtml = url;
                  }
                };

                // remote stream
                StreamInfoTask task = new StreamInfoTask (callback);
                metadataLoader = task;
                task.execute (item.uri);
              }

              // use old result
              else
              {
                loadTrackInfo (item, StreamInfo.empty ());
              }
            }

            else
            {
              pendingTrack = item;
              TrackInfoCallback callback = new TrackInfoCallback()
              {
                public void onTrackInfo (TrackInfo info)
                {
                  loadTrackInfo (item, null);
                }
              };

              // local asset
              if (item.isAsset ())
              {
                AssetLoadTask task = new AssetLoadTask(callback);
                metadataLoader = task;
                try
                {
                  String assetPath = item.uri;

                  // has a directory?
                  String directory = playlist.folder;
                  if (directory != null && !"".equals (directory))
                    assetPath = directory + "/" + assetPath;

                  // fetch
                  AssetFileDescriptor afd = getAssets ().openFd (assetPath);
                  task.execute (afd);
                }
                catch (IOException e)
                {
                  e.printStackTrace ();
                  metadataLoader = null;
                  pendingTrack = null;
                  if (handler != null)
                  {
                    handler.post (new Runnable () {
                      public void run ()
                      {
                        loadTrackInfo (item, null);
                      }
                    });
                  }
                }
              }

              // remote source
              else
              {
                RemoteInfoTask task = new RemoteInfoTask (callback);
                metadataLoader = task;
                task.execute (item.uri);
              }
            }
          }
        }
        else
        {
          // With nothing pending, for example after recreation without a lookup, the progress
          // dialog is removed in a posted runnable rather than during its own prepare.
          if (handler != null)
          {
            handler.post (new Runnable ()
            {
              public void run ()
              {
                removeDialog (AUDIO_DIALOG_GETTING_TRACK_INFO);
              }
            });
          }
        }

        break;
      }
    }
  }

  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent data)
  {
    // got permission from the system settings activity?
    if (requestCode == 50)
    {
      if (canWriteSettings ())
      {
        if (pendingType != -1 && pendingPosition != -1)
          requestStoragePermission (pendingType, pendingPosition);
      }
      else
      {
        pendingType = -1;
        pendingPosition = -1;
      }
    }
    super.onActivityResult (requestCode, resultCode, data);
  }

  // ringtone type
  private boolean hasTelephony ()
  {
    TelephonyManager tm = (TelephonyManager) getSystemService (Context.TELEPHONY_SERVICE);
    return tm == null || tm.getPhoneType () != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Checks in order that storage is mounted, that the position is valid, that the item is not a
   * live stream and, for the ringtone type only, that telephony exists; each failure shows a
   * toast. On success the item, folder and type go to SetRingtoneService.
   */
  private void setRingtone (final int position, final int type)
  {
    // check external storage
    if (isExternalStorageMounted ())
    {
      // get selected item
      AudioItem item = null;

      // any playlist to use?
      if (playlist != null)
      {
        // position valid?
        if (playlist.isValidIndex (position))
        {
          // track selected in the playlist itself
          item = playlist.getItem (position);
        }

        if (item != null)
        {
          // live streams can't be used as ringtones
          if (item.type.isLiveStream ())
          {
            // toast
            Toast.makeText (this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel (type)), Toast.LENGTH_LONG).show ();
            return;
          }

          if (item != null)
          {
            // ringtones need telephony
            if (!hasTelephony () && type == RingtoneManager.TYPE_RINGTONE)
            {
              // toast
              Toast.makeText (this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show ();
              return;
            }

            Intent setRingtone = new Intent(this, SetRingtoneService.class);

            // audio and playlist
            setRingtone.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM", item);
            setRingtone.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER", playlist.folder);

            // type
            setRingtone.putExtra("com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE", type);

            // start task
            startService(setRingtone);
          }
        }
        else
          Toast.makeText (this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show ();
      }
      else
        Toast.makeText (this, R.string.error_no_playlist, Toast.LENGTH_LONG).show ();
    }
    else
      Toast.makeText (this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel (type)), Toast.LENGTH_LONG).show ();
  }

  /**
   * Only the three RingtoneManager types used by this class have labels; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneLabel (int type)
  {
    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE:
        return getString (R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
        return getString (R.string.notification_sound);
      case RingtoneManager.TYPE_ALARM:
        return getString (R.string.alarm_sound);
    }

    throw new IllegalArgumentException ("Invalid type: " + type);
  }

  private static boolean isExternalStorageMounted ()
  {
    String state = Environment.getExternalStorageState ();
    // Read-only storage reports a different state and counts as not mounted.
    if (Environment.MEDIA_MOUNTED.equals (state))
    {
      return true;
    }
    return false;
  }

  // build share text
  private String buildShareText (AudioItem item)
  {
    String shareText = "";
    if (item != null)
    {
      String title = item.title;
      if (title != null && title.length () > 0)
      {
        // album, artist & date
        String album = item.album;
        String artist = item.artist;
        String date = item.date;
        boolean hasAlbum = (album != null && album.length () > 0);
        boolean hasArtist = (artist != null && artist.length () > 0);
        boolean hasDate = (date != null && date.length () > 0);

        // build metadata for item
        if (hasAlbum || hasArtist || hasDate)
        {
          title += " (";

          if (hasAlbum)
            title += album;
          if (hasArtist)
          {
            if (hasAlbum)
              title += ", ";
            title += artist;
          }
          if (hasDate)
          {
            if (hasAlbum || hasArtist)
              title += ", ";
            // The stored date text is parsed with DateParser and shown as an abbreviated date
            // only.
            title += DateUtils.formatDateTime (this, DateParser.parse (date).getTime (), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }

          title += ")";
        }

        // add the title, then the link
        if (title.length () > 0)
          title += " ";
        shareText = title + item.uri;
      }

      // make title from filename
      else
      {
        // append filename
        String filename = item.uri;
        if (filename != null && filename.length () > 0)
          shareText = item.uri;
      }
    }

    return getString(R.string.listening_to, shareText);
  }

  @Override
  public void onClick (View v)
  {
    if (v != null)
    {
      int id = v.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          audioService.setPlaylist (playlist);
          audioService.playerType = 2;
          // Plays the playlist's current index, or 0 when there is no playlist, and sends player
          // type 2 with the intent.
          startService (new Intent (audioService.getPlayAction (), null, this, audioService.getClass ()).putExtra ("com.ixlerel.dev22839.app160638.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex () : 0).putExtra ("com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE", 2));
          getEventName ();
          getActivityTitleForAnalytics ();
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
          startService (new Intent (audioService.getPauseAction (), null, this, audioService.getClass ()));
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
          startService (new Intent (audioService.getStopAction (), null, this, audioService.getClass ()));
      }
      else if (id == R.id.prev)
      {
        // When the player is on this list, previous and next go to the player; otherwise only the
        // playlist's current index moves locally and the rows are redrawn.
        if (isPlayingPlaylist ())
        {
          startService (new Intent (audioService.getPreviousAction (), null, this, audioService.getClass ()));
        }
        else
        {
          if (playlist != null)
          {
            playlist.previous ();
            RecyclerView.Adapter adapter = recyclerView.getAdapter ();
            if (adapter != null)
              adapter.notifyDataSetChanged ();
          }
          else
            Toast.makeText (this, R.string.error_no_playlist, Toast.LENGTH_LONG).show ();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlayingPlaylist ())
        {
          startService (new Intent (audioService.getNextAction (), null, this, audioService.getClass ()));
        }
        else
        {
          if (playlist != null)
          {
            playlist.next (Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter ();
            if (adapter != null)
              adapter.notifyDataSetChanged ();
          }
          else
            Toast.makeText (this, R.string.error_no_playlist, Toast.LENGTH_LONG).show ();
        }
      }
      else if (id == R.id.indicator_shuffle)
      {
        Playlist.ShuffleMode shuffleOrder = getPlayOrder ();
        String label = "";
        if (shuffleOrder == Playlist.ShuffleMode.SEQUENTIAL)
        {
          shuffleOrder = Playlist.ShuffleMode.SHUFFLE;
          label = getString (R.string.audio_shuffle_is_on);
        }
        else
        {
          shuffleOrder = Playlist.ShuffleMode.SEQUENTIAL;
          label = getString (R.string.audio_shuffle_is_off);
        }
      }
      else if (id == R.id.indicator_repeat)
      {
        // A null repeat mode counts as OFF; each tap cycles OFF to ONE_TRACK, then ALL_TRACKS,
        // then back to OFF, with a toast naming the new mode.
        Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

        switch (repeatMode)
        {
          case OFF:
            setRepeatMode (Playlist.RepeatMode.ONE_TRACK, getString (R.string.repeating_current_song));
            break;

          case ONE_TRACK:
            setRepeatMode (Playlist.RepeatMode.ALL_TRACKS, getString (R.string.repeating_all_songs));
            break;

          case ALL_TRACKS:
            setRepeatMode (Playlist.RepeatMode.OFF, getString (R.string.repeat_is_off));
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * Expands the refresh item's action view to show progress; without the item, the request is
   * remembered and onCreateOptionsMenu starts it.
   */
  private void startRefreshProgress ()
  {
    if (refreshItem != null)
    {
      MenuItemCompat.expandActionView (refreshItem);
      startProgressWhenReady = false;
    }
    else
      startProgressWhenReady = true;
  }

  private void stopRefreshProgress ()
  {
    // A deferred request is also cancelled, so a later menu creation does not start the spinner.
    if (refreshItem != null)
      MenuItemCompat.collapseActionView (refreshItem);
    startProgressWhenReady = false;
  }

  /**
   * Asks the manager to load the saved json playlist, subject to maxAgeMillis; the reply arrives
   * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist (long maxAgeMillis)
  {
    Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.action.LOAD", null, this, Podcast_1580909098_0412537aeb_PlaylistManager.class);
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909098_0412537aeb_playlist.json");
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService (intent);
  }

  private void savePlaylist ()
  {
    Intent intent = new Intent("com.ixlerel.dev22839.app160638.Podcast_1580909098_0412537aeb.PlaylistManager.action.SAVE", null, this, Podcast_1580909098_0412537aeb_PlaylistManager.class);
    intent.putExtra ("com.ixlerel.dev22839.app160638.PlaylistManager.extra.FILENAME", "Podcast_1580909098_0412537aeb_playlist.json");
    // The current playlist is placed in the manager's static slot before the SAVE request; the
    // manager replies with PLAYLIST_SAVED or an ERROR carrying ERROR_SAVING.
    Podcast_1580909098_0412537aeb_PlaylistManager.setCurrentPlaylist (playlist);
    startService (intent);
  }

  /**
   * These views are looked up lazily and cached; onStop nulls titleView and seekBar, which halts
   * position updates until they are set again.
   */
  private TextView titleView;
  private SeekBar seekBar;
  private TextView currentTimeView;

  private void showTrackTitle (String text)
  {
    // update state text
    statusText = text;
    // The text is stored first so it survives recreation even if the view is not found.
    if (titleView == null)
      titleView = (TextView) findViewById (R.id.track_title);

    // set label
    if (titleView != null)
      titleView.setText (text);
  }

  @Override
  protected void onToolbarSwatchReady (int swatchTextColor, int swatchBackgroundColor)
  {
    // -1 means no swatch colour, so the previous value is kept.
    if (swatchTextColor != -1)
      swatchColor = swatchTextColor;
  }

  @Override
  protected void onUserLeaveHint ()
  {
  }

  /**
   * Each tick alternates the current-time view between visible and invisible; nothing happens
   * until that view has been looked up.
   */
  private BlinkTimer blinker = new BlinkTimer (new Runnable ()
  {
    public void run ()
    {
      if (currentTimeView != null)
      {
        if (blinkVisible)
          currentTimeView.setVisibility (View.VISIBLE);
        else
          currentTimeView.setVisibility (View.INVISIBLE);
        blinkVisible = !blinkVisible;
      }
    }
  });

  /**
   * Copies the player position into the seek bar and time label, then reposts itself every 1000 ms
   * while playing. It stops when the player or seek bar is null; a position of -1 sets the bar to
   * -1 and shows "0:00".
   */
  private Runnable progressUpdater = new Runnable ()
  {
    public void run ()
    {
      // make sure we're not shutting down
      if (audioService == null)
        return;
      if (seekBar == null)
        return;

      int position = audioService.getPosition ();
      if (position != -1)
      {
        // update seekbar
        seekBar.setProgress (position);

        if (currentTimeView == null)
          currentTimeView = (TextView) findViewById (R.id.time_current);
        if (currentTimeView != null)
          currentTimeView.setText (TimeFormatter.formatMillis (position));
      }
      else
      {
        // update seekbar
        seekBar.setProgress (position);

        if (currentTimeView == null)
          currentTimeView = (TextView) findViewById (R.id.time_current);
        if (currentTimeView != null)
          currentTimeView.setText ("0:00");
      }

      // keep updating while playing
      boolean available = audioService.isPlaying ();
      if (available)
        seekBar.postDelayed (progressUpdater, 1000);
    }
  };
}
