/*
 * Plays the tracks of one playlist through a single MediaPlayer, driven by start commands and by
 * direct calls from bound screens. play resolves the track index and may defer the request in
 * pendingPlay until postPlaylist hands the matching playlist over on the main thread. startTrack
 * then releases the old player, picks a data source (cached file, bundled asset or uri) and
 * prepares it asynchronously; onPrepared applies a pending seek and starts unless a pause came
 * first. Each state change goes through setState, which mirrors it onto the playlist, broadcasts
 * it and moves the service into or out of the foreground. onCompletion advances to the next track;
 * a source or player error goes through fail, which stops and broadcasts the error.
 */
package com.ixlerel.dev22839.app160638;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of one Playlist with a MediaPlayer: the cached file when the audio cache holds
 * the track, else the track itself (asset, file or streamed uri). The screens bind it for direct
 * calls and send it the actions below; it reports through local broadcasts and shows a
 * notification while it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The constant's name travels as a string in STATE_CHANGED (EXTRA_STATE), so renaming a
     * constant changes what receivers read.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    /** Actions (the screens write the same literals) */
    static final String ACTION_START = "com.ixlerel.dev22839.app160638.audio.action.START";
    static final String ACTION_PLAY = "com.ixlerel.dev22839.app160638.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.ixlerel.dev22839.app160638.audio.action.PAUSE";
    static final String ACTION_STOP = "com.ixlerel.dev22839.app160638.audio.action.STOP";
    static final String ACTION_NEXT = "com.ixlerel.dev22839.app160638.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.ixlerel.dev22839.app160638.audio.action.PREVIOUS";
    static final String ACTION_PAUSE_IF_PLAYING = "com.ixlerel.dev22839.app160638.audio.action.PAUSE_IF_PLAYING";
    static final String ACTION_PLAY_IF_PAUSED = "com.ixlerel.dev22839.app160638.audio.action.PLAY_IF_PAUSED";

    /** Broadcasts */
    static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev22839.app160638.broadcast.STATE_CHANGED";
    /**
     * Every broadcast below carries CATEGORY_DEFAULT, so a receiver's filter must add that
     * category to match.
     */
    static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev22839.app160638.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev22839.app160638.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev22839.app160638.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.ixlerel.dev22839.app160638.broadcast.ERROR";
    /**
     * Sent only in answer to PAUSE_IF_PLAYING, with the paused item in EXTRA_AUDIO_ITEM.
     */
    static final String BROADCAST_PAUSED = "com.ixlerel.dev22839.app160638.broadcast.PAUSED";

    /** Extras */
    static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev22839.app160638.extra.TRACK_INDEX";
    /**
     * Read in onBind and onStartCommand whenever present, and echoed in every STATE_CHANGED.
     */
    static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev22839.app160638.extra.PLAYER_TYPE";
    /**
     * Milliseconds; absent or negative starts at the beginning, and 0 does not seek when it
     * reaches onPrepared, which seeks only for values above 0.
     */
    static final String EXTRA_SEEK_TO = "com.ixlerel.dev22839.app160638.extra.SEEK_TO";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev22839.app160638.extra.PLAYLIST_ID";
    static final String EXTRA_TITLE = "com.ixlerel.dev22839.app160638.extra.TITLE";
    /**
     * A PendingIntent that loads the playlist; play sends it when PLAYLIST_ID names a playlist the
     * service does not hold.
     */
    static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev22839.app160638.extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev22839.app160638.extra.AUDIO_ITEM";
    static final String EXTRA_STATE = "com.ixlerel.dev22839.app160638.extra.STATE";
    static final String EXTRA_CURRENT_ITEM = "com.ixlerel.dev22839.app160638.extra.CURRENT_ITEM";
    static final String EXTRA_FILE = "com.ixlerel.dev22839.app160638.extra.FILE";
    /**
     * Milliseconds, or -1 while the player is not prepared.
     */
    static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev22839.app160638.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE";

    /** The audio cache file every screen switches AudioCacheService to. */
    static final String CACHE_FILE = "audio_cache.dat";
    /**
     * Created in onCreate with low importance on Android O and later.
     */
    private static final String CHANNEL_ID = "audio_player";
    /**
     * Interval of POSITION_CHANGED broadcasts while the track plays.
     */
    private static final long POSITION_INTERVAL_MILLIS = 1000L;

    /** The running instance, for the static playlist hooks (main thread only). */
    private static AudioService instance;

    /** Set by the screens (always 2) and sent back in STATE_CHANGED. */
    public int playerType;
    /** Index of the current track in getPlaylist(); -1 when none. */
    public int currentTrackIndex = -1;
    public PlaybackState state = PlaybackState.Stopped;

    private Playlist playlist;
    private AudioItem currentItem;
    private String currentTitle;
    private MediaPlayer player;
    /**
     * True from onPrepared until releasePlayer; start, pause, seek, position and duration calls on
     * the player are gated on it.
     */
    private boolean prepared;
    private boolean streaming;
    /**
     * Milliseconds to seek to once prepared; -1 means none.
     */
    private int pendingSeek = -1;
    private boolean cachingEnabled = true;
    /**
     * Decides whether stop and onUnbind end the service: while a screen is bound, it keeps
     * running.
     */
    private boolean bound;
    /** A PLAY for a playlist that is not here yet: it runs once that playlist is loaded. */
    private Intent pendingPlay;
    /**
     * Starts null, so the first setState always sends NOW_PLAYING_TEXT_CHANGED.
     */
    private String lastNowPlayingText;

    private LocalBroadcastManager broadcaster;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself each interval; pause and releasePlayer remove it, and resume removes it
     * before posting so only one loop runs.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            broadcastPosition();
            handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets the static postPlaylist reach this service from the playlist callbacks.
        instance = this;
        broadcaster = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Cleared only when it still points here, so a newer instance stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        if (intent.hasExtra(EXTRA_PLAYER_TYPE)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        }
        // Binding sets bound, and a player type given on the binding intent replaces the current
        // one.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Ends the service on unbind only when nothing is playing or paused.
        if (state == PlaybackState.Stopped) {
            stopSelf();
        }
        // Returning true makes later binds go through onRebind, which sets bound again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        // A null intent or one without an action does nothing.
        if (action == null) {
            return START_NOT_STICKY;
        }
        if (intent.hasExtra(EXTRA_PLAYER_TYPE)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        }
        if (ACTION_PLAY.equals(action)) {
            play(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action) || ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                // Syncs the playlist's index to the track this service plays, so next or previous
                // steps from that track.
                playlist.setCurrentIndex(currentTrackIndex);
                if (ACTION_NEXT.equals(action)) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                } else {
                    playlist.previous();
                }
                // An index the playlist does not accept makes startTrack stop playback.
                startTrack(playlist.getCurrentIndex(), -1, null);
            }
        } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
            // An ad is about to show: pause and tell the ad helper what to resume afterwards.
            if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                pause();
                final Intent paused = new Intent(BROADCAST_PAUSED);
                paused.addCategory(Intent.CATEGORY_DEFAULT);
                paused.putExtra(EXTRA_AUDIO_ITEM, getCurrentItem());
                broadcaster.sendBroadcast(paused);
            } else if (state == PlaybackState.Stopped && !bound) {
                // Started only to be asked; nothing plays.
                stopSelf();
            }
        } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
            final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            // getCurrentItem falls back to AudioItem.empty(), so the comparison runs even with no
            // track; only the item the ad paused is resumed.
            if (state == PlaybackState.Paused && getCurrentItem().isSameAs(item)) {
                resume();
            }
        }
        return START_NOT_STICKY;
    }

    /** The playlist loaded by a PlaylistManager (called on its worker thread). */
    public static void onPlaylistLoaded(Playlist playlist) {
        postPlaylist(playlist);
    }

    /** The playlist a PlaylistManager has expanded (called on its worker thread). */
    public static void onPlaylistExpanded(Playlist playlist) {
        postPlaylist(playlist);
    }

    /** A PLAY that waits for this playlist runs with it, once it holds the requested track. */
    private static void postPlaylist(final Playlist playlist) {
        // Hops to the main thread, where instance, pendingPlay and the player are used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AudioService service = instance;
                // A playlist that does not match the waiting PLAY, or does not yet hold its track
                // index, is ignored and pendingPlay stays for a later load or expansion.
                if (service == null || service.pendingPlay == null || playlist == null
                        || playlist.id == null || !playlist.id.equals(service.pendingPlay.getStringExtra(EXTRA_PLAYLIST_ID))
                        || !playlist.isValidIndex(service.pendingPlay.getIntExtra(EXTRA_TRACK_INDEX, -1))) {
                    return;
                }
                final Intent intent = service.pendingPlay;
                // Cleared first, so a later callback for the same playlist does not replay the
                // request.
                service.pendingPlay = null;
                // Held before play runs, so play's playlist id check passes instead of deferring
                // again.
                service.setPlaylist(playlist);
                service.play(intent);
            }
        });
    }

    /**
     * PLAY: the track TRACK_INDEX of the playlist (from SEEK_TO when given). A PLAY for another
     * playlist (PLAYLIST_ID) first has that playlist loaded through PLAYLIST_LOAD_INTENT. The
     * current track resumes, or just seeks when it plays.
     */
    private void play(Intent intent) {
        final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // Example: PLAY with PLAYLIST_ID "b" while "a" is held stores the intent, sends the load
        // intent and returns; postPlaylist replays it once "b" arrives.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            pendingPlay = intent;
            final PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (loadIntent != null) {
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled load drops the request; with no load intent the request waits
                    // for a matching playlist.
                    pendingPlay = null;
                }
            }
            return;
        }
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        if (!playlist.isValidIndex(index)) {
            // Example: no TRACK_INDEX (-1) with a valid currentTrackIndex of 3 gives 3; with no
            // valid current track it gives 0.
            index = playlist.isValidIndex(currentTrackIndex) ? currentTrackIndex : 0;
        }
        final int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
        // The same track is already loaded: it only seeks and resumes, so a track that is playing
        // without a seek is left as it is.
        if (player != null && index == currentTrackIndex && getCurrentItem().isSameAs(playlist.getItem(index))) {
            if (seekTo >= 0) {
                seekTo(seekTo);
            }
            if (state == PlaybackState.Paused) {
                resume();
            }
            return;
        }
        startTrack(index, seekTo, intent.getStringExtra(EXTRA_TITLE));
    }

    private void startTrack(int index, int seekTo, String title) {
        // Frees the old player first, which also stops the position loop and clears prepared.
        releasePlayer();
        if (!playlist.isValidIndex(index)) {
            stop();
            return;
        }
        currentTrackIndex = index;
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // A title from the PLAY intent overrides the item's; it is shown in the notification and
        // the error text.
        currentTitle = title != null ? title : currentItem.title;
        pendingSeek = seekTo;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        final String cachedPath = getCachedPath(currentItem);
        // A cached copy of a remote track counts as not streaming.
        streaming = cachedPath == null && currentItem.isRemote();
        try {
            if (cachedPath != null) {
                player.setDataSource(cachedPath);
            } else if (currentItem.isAsset()) {
                final String folder = playlist.folder;
                final AssetFileDescriptor afd = getAssets().openFd(
                        folder == null || folder.isEmpty() ? currentItem.uri : folder + "/" + currentItem.uri);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(this, Uri.parse(currentItem.uri));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure to set the source stops playback and broadcasts ERROR.
            fail();
            return;
        }
        final Intent trackChanged = new Intent(BROADCAST_TRACK_CHANGED);
        trackChanged.addCategory(Intent.CATEGORY_DEFAULT);
        trackChanged.putExtra(EXTRA_TRACK_INDEX, index);
        // TRACK_CHANGED goes out before the Preparing state.
        broadcaster.sendBroadcast(trackChanged);
        setState(PlaybackState.Preparing);
        // Returns at once; onPrepared or onError follows later.
        player.prepareAsync();
    }

    /** The audio cache's downloaded file of the item, or null. */
    private String getCachedPath(AudioItem item) {
        final AudioCacheMap cache = AudioCacheService.getCache(CACHE_FILE);
        // Null when caching is off, no cache is loaded, the item has no uri or the cache has no
        // entry for it; checked at each track start, so a change affects the next track.
        if (!cachingEnabled || cache == null || item.uri == null || !cache.hasEntry(item.uri)) {
            return null;
        }
        return cache.getFilePath(item.uri);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Only a positive offset seeks; 0 and -1 start at the beginning.
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek);
        }
        pendingSeek = -1;
        // A pause that came while preparing holds the track.
        if (state == PlaybackState.Preparing) {
            resume();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advancing from the finished track; an index the playlist does not accept ends playback
        // in startTrack.
        playlist.setCurrentIndex(currentTrackIndex);
        playlist.next(Playlist.AdvanceReason.TRACK_COMPLETED);
        startTrack(playlist.getCurrentIndex(), -1, null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so the player does not also report completion.
        return true;
    }

    private void fail() {
        final Intent error = new Intent(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_player_error, currentTitle));
        // Stops before broadcasting, so receivers get STATE_CHANGED with Stopped ahead of ERROR.
        stop();
        broadcaster.sendBroadcast(error);
    }

    private void resume() {
        // An unprepared player cannot start; the Preparing state lets onPrepared start it.
        if (prepared) {
            player.start();
            handler.removeCallbacks(positionUpdater);
            handler.post(positionUpdater);
        }
        setState(prepared ? PlaybackState.Playing : PlaybackState.Preparing);
    }

    private void pause() {
        // Does nothing when stopped or already paused.
        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
            if (prepared) {
                // Only a prepared player is paused; before that the Paused state alone keeps
                // onPrepared from starting.
                player.pause();
            }
            handler.removeCallbacks(positionUpdater);
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        // A bound screen keeps the service alive after stopping.
        if (!bound) {
            stopSelf();
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** Sets the state (on the playlist too, which the screens read) and reports it. */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playbackState = newState;
        }
        final Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        intent.putExtra(EXTRA_CURRENT_ITEM, getCurrentItem());
        broadcaster.sendBroadcast(intent);
        final String text = getNowPlayingText();
        // Sent only when the text changes; the intent carries no text, so receivers read
        // getNowPlayingText.
        if (!text.equals(lastNowPlayingText)) {
            lastNowPlayingText = text;
            final Intent textChanged = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            textChanged.addCategory(Intent.CATEGORY_DEFAULT);
            broadcaster.sendBroadcast(textChanged);
        }
        if (newState == PlaybackState.Playing) {
            // The notification is rebuilt on each Playing, so its title follows the current track.
            startForeground(R.id.audio_player_notification, buildNotification());
        } else if (newState != PlaybackState.Preparing) {
            // Preparing keeps the foreground as it is; Paused leaves foreground and keeps the
            // notification, Stopped removes it.
            stopForeground(newState == PlaybackState.Stopped);
        }
    }

    /** Opens the playlist's list screen (its Episode class name without "_Episode", else its class name fragment). */
    private Notification buildNotification() {
        PendingIntent contentIntent = null;
        if (playlist != null && (playlist.activityClassName != null || playlist.classNameFragment != null)) {
            final Intent intent = new Intent();
            // Example: activityClassName "com.x.Show_Episode" opens "com.x.Show"; otherwise the
            // package name joined with classNameFragment.
            intent.setClassName(this, playlist.activityClassName != null
                    ? playlist.activityClassName.replace("_Episode", "")
                    : getPackageName() + "." + playlist.classNameFragment);
            intent.putExtra("fromNotification", true);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each build.
            contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    private void broadcastPosition() {
        final Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, getCurrentItem().uri);
        // -1 while the player is not prepared.
        intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
        broadcaster.sendBroadcast(intent);
    }

    /** The live playlist the screens share; may be null. */
    public Playlist getPlaylist() {
        return playlist;
    }

    /** Holds the reference (the same list is handed over again while it plays); a list it held before reads Stopped. */
    public void setPlaylist(Playlist playlist) {
        // A different list held before is marked Stopped so screens reading it stop showing
        // playback; the same list handed over again keeps its state.
        if (this.playlist != null && this.playlist != playlist) {
            this.playlist.playbackState = PlaybackState.Stopped;
        }
        this.playlist = playlist;
    }

    public int getPlayerType() {
        return playerType;
    }

    /** Whether the service may play the audio cache's file of a track. */
    public void setCachingEnabled(boolean enabled) {
        // Read when a track starts, so it affects the next track, not the one playing.
        cachingEnabled = enabled;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** The player is prepared, so position and duration are valid. */
    public boolean isPrepared() {
        return prepared;
    }

    /** There is a current track that is not stopped. */
    public boolean isActive() {
        return currentItem != null && state != PlaybackState.Stopped;
    }

    /** The current track's title, or R.string.no_track. */
    public String getNowPlayingText() {
        return isActive() && currentTitle != null ? currentTitle : getString(R.string.no_track);
    }

    /** Never null: AudioItem.empty() when there is no track. */
    public AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public PlaybackState getState() {
        return state;
    }

    /** Position in ms, -1 when there is none. */
    public int getPosition() {
        // -1 before onPrepared and after the player is released.
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** Duration in ms, 0 when unknown. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
            broadcastPosition();
        } else {
            // Stored for onPrepared, which seeks only for values above 0.
            pendingSeek = ms;
        }
    }

    /** The current track plays from its remote uri. */
    public boolean isStreaming() {
        // False when there is no player.
        return player != null && streaming;
    }

    /** The current track plays from a file on the device (cached, local or bundled). */
    public boolean isPlayingFromCache() {
        return player != null && !streaming;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // SEQUENTIAL when no playlist is held.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
