/*
 * Runs an Android service that keeps an AudioCacheMap from audio URLs to cached files, starts
 * downloads into it, saves and loads it, and reports each step to the rest of the app through
 * local broadcasts. Work goes to separate services (FileDownloader, AudioCacheSaver,
 * AudioCacheLoader, AudioCacheUpdater) by intents. Their broadcasts come back through four inner
 * receivers, registered in onCreate and removed in onDestroy. The working map in cache belongs to
 * the stored file named by currentFile, and a static registry keyed by file name holds maps
 * published with putCache. savingFile, loadingFile and pendingFile order saves before loads, and
 * activeDownloads with pendingDownloads decides when the foreground download notification goes
 * away.
 */
package com.ixlerel.dev22839.app160638;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public accessors delegate to the working map and fall back to neutral values once onDestroy
 * has set cache to null.
 */
public class AudioCacheService extends Service implements CacheSource {

    /**
     * Static, so every instance and the static helpers share one registry of maps by stored file
     * name; putCache creates it lazily, so it stays null until the first put.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    private AudioCacheUpdaterReceiver audioCacheUpdaterReceiver;
    private AudioCacheSaverReceiver audioCacheSaverReceiver;
    private AudioCacheLoaderReceiver audioCacheLoaderReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private CacheSource.StatusListener statusCallback;
    LocalBroadcastManager broadcastManager;
    private NotificationCompat.Builder notificationStatusBuilder;
    private NotificationManager notificationManager;

    /**
     * Name of the stored file the working map belongs to; empty means none chosen yet. It is the
     * fallback name for SAVE_CACHE and LOAD_CACHE and is attached to download requests so their
     * results can be matched back to it.
     */
    private String currentFile;
    /**
     * Name a saver was started for, or empty when none runs; startSaver refuses a second save of
     * the same name, and only saver broadcasts for this name are acted on.
     */
    private String savingFile;
    /**
     * Name a normal load was started for, or empty; it blocks a duplicate startLoader and filters
     * loader broadcasts. Merge loads from loadAndMerge never set it.
     */
    private String loadingFile;
    /**
     * A file to load once the running save finishes, is cancelled or fails; the saver receiver
     * starts it and then clears it.
     */
    private String pendingFile;
    /**
     * URLs whose download outcome this instance still waits for; it is set back to null whenever
     * it empties, so null and empty mean the same.
     */
    private Set<String> pendingDownloads;

    /**
     * Wall-clock millisecond stamps; hasUnsavedChanges reports true only while the last change is
     * later than the last confirmed save.
     */
    private long lastSaveTime;
    private long lastChangeTime;

    /**
     * Goes up each time the foreground notification is shown and down as counted downloads end;
     * reaching zero triggers a save check and leaves the foreground.
     */
    private int activeDownloads;

    /**
     * savingFile and loadingFile are first set in onCreate, so only currentFile and pendingFile
     * need a non-null start here.
     */
    public AudioCacheService() {
        currentFile = "";
        pendingFile = "";
    }

    /**
     * Argument passed to every AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Rebroadcasts removals reported by the map: a successful delete goes out as DELETED with the
     * first argument as FROM_URI, a failed one as ERROR carrying the formatted message with the
     * path.
     */
    private AudioCacheMap.RemovalListener removalListener = new AudioCacheMap.RemovalListener() {
        @Override
        public void onRemoved(String file, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(file, path);
            } else {
                String errorMessage = getString(R.string.unable_to_delete_file, path);
                broadcastError(file, errorMessage);
            }
        }
    };

    /**
     * Field initializers run in textual order, so removalListener, declared above, is already set
     * when this map is built; statusListener is declared below and is attached in onCreate
     * instead.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), removalListener);

    /**
     * Each status change stamps lastChangeTime, which is what marks the map as needing a save,
     * then broadcasts STATUS_CHANGE with the enum name and the key, and forwards to statusCallback
     * when one is set.
     */
    private CacheSource.StatusListener statusListener = new CacheSource.StatusListener() {
        @Override
        public void onStatusChanged(String file, CacheItem.CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            final Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.STATUS", status.name());
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.FILE", file);
            broadcastManager.sendBroadcast(intent);
            if (statusCallback != null) {
                statusCallback.onStatusChanged(file, status);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // broadcastManager must be set before the receivers below register and before any listener
        // or broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26; the id must match the one in
        // getNotificationBuilder. The channel is low importance, hidden on the lock screen and has
        // no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // cache is null after onDestroy and may be the shared EMPTY map; either case gets a fresh
        // map, so later writes never land in EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getDefaultCacheSize(), removalListener);
        }
        cache.statusListener = statusListener;

        // Each receiver is created and registered only while its field is null, which keeps one
        // registration per receiver; onDestroy unregisters each and nulls the field.
        if (fileDownloaderReceiver == null) {
            IntentFilter fileDownloaderFilter = new IntentFilter("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
            fileDownloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADING");
            fileDownloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
            fileDownloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
            fileDownloaderFilter.addAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
            fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
            }
        }
        if (audioCacheSaverReceiver == null) {
            IntentFilter audioCacheSaverFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCacheSaver.broadcast.SAVED");
            audioCacheSaverFilter.addAction("com.ixlerel.dev22839.app160638.AudioCacheSaver.broadcast.CANCELLED");
            audioCacheSaverFilter.addAction("com.ixlerel.dev22839.app160638.AudioCacheSaver.broadcast.ERROR");
            audioCacheSaverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheSaverReceiver = new AudioCacheSaverReceiver();
            if (audioCacheSaverReceiver != null) {
                broadcastManager.registerReceiver(audioCacheSaverReceiver, audioCacheSaverFilter);
                // A newly registered saver receiver starts with no save in progress, so the first
                // startSaver is not blocked by a stale name.
                savingFile = "";
            }
        }
        if (audioCacheLoaderReceiver == null) {
            IntentFilter audioCacheLoaderFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast.LOADED");
            audioCacheLoaderFilter.addAction("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            audioCacheLoaderFilter.addAction("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast.CANCELLED");
            audioCacheLoaderFilter.addAction("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast.ERROR");
            audioCacheLoaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheLoaderReceiver = new AudioCacheLoaderReceiver();
            if (audioCacheLoaderReceiver != null) {
                broadcastManager.registerReceiver(audioCacheLoaderReceiver, audioCacheLoaderFilter);
                loadingFile = "";
            }
        }
        if (audioCacheUpdaterReceiver == null) {
            IntentFilter audioCacheUpdaterFilter = new IntentFilter("com.ixlerel.dev22839.app160638.AudioCacheUpdater.broadcast.SAVED");
            audioCacheUpdaterFilter.addAction("com.ixlerel.dev22839.app160638.AudioCacheUpdater.broadcast.CANCELLED");
            audioCacheUpdaterFilter.addAction("com.ixlerel.dev22839.app160638.AudioCacheUpdater.broadcast.ERROR");
            audioCacheUpdaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheUpdaterReceiver = new AudioCacheUpdaterReceiver();
            if (audioCacheUpdaterReceiver != null) {
                broadcastManager.registerReceiver(audioCacheUpdaterReceiver, audioCacheUpdaterFilter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every branch returns START_NOT_STICKY. START and SET_ITEM only make sure the service is
        // running, and unknown actions are ignored.
        final String action = intent.getAction();

        if (action.equals("com.ixlerel.dev22839.app160638.AudioCache.action.START")) {
            return START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev22839.app160638.AudioCache.action.SAVE_CACHE")) {
            String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to currentFile; if both are empty,
            // startSaver returns without doing anything.
            if ((file == null || file.length() == 0) && (currentFile != null && currentFile.length() > 0)) {
                file = currentFile;
            }
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.ONLY_IF_CHANGED", false);
            // With ONLY_IF_CHANGED set, as requestSave sends it, the save runs only while
            // lastChangeTime is later than lastSaveTime.
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(file);
            }
            return START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev22839.app160638.AudioCache.action.LOAD_CACHE")) {
            String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
            // Same fallback as SAVE_CACHE; startLoader then ignores an empty name or a file that
            // is already loading.
            if ((file == null || file.length() == 0) && (currentFile != null && currentFile.length() > 0)) {
                file = currentFile;
            }
            startLoader(file);
            return START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev22839.app160638.AudioCache.action.SET_ITEM")) {
            return START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev22839.app160638.AudioCache.action.DOWNLOAD")) {
            String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
            // The optional PendingIntent is passed on to the downloader, and the receivers fire it
            // when a download completes with AUTOPLAY set.
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT");
            enqueueDownload(fromUrl, overwrite, autoPlay, autoPlayIntent);
            return START_NOT_STICKY;
        }

        if (action.equals("com.ixlerel.dev22839.app160638.AudioCache.action.DELETE")) {
            String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
            deleteCachedFile(fromUrl);
            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }

    /**
     * Each call counts one more active download; startForeground with the same id updates the
     * notification already shown instead of adding another.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Saves the working map under currentFile only when it changed since the last confirmed save;
     * used when counted downloads end, on destroy and by requestSave.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentFile, cache);
        }
    }

    private void saveCache(String file) {
        startSaver(file, cache);
    }

    /**
     * Publishes the map in the static registry under the file name before starting the saver,
     * since the intent carries only the name. savingFile is set before the start, so a repeated
     * request for the same file while it runs is dropped; the saver receiver clears it on any
     * outcome.
     */
    private void startSaver(String file, AudioCacheMap cache) {
        if (file == null || file.length() <= 0 || cache == null || file.equals(savingFile)) {
            return;
        }
        Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
        putCache(file, cache);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FILENAME", file);
        savingFile = file;
        ContextCompat.startForegroundService(AudioCacheService.this, intent);
    }

    /**
     * Skips an empty name or a file already being loaded. Starting a load for pendingFile consumes
     * it, so the saver receiver will not start it a second time.
     */
    final void startLoader(String file) {
        if (file == null || file.length() <= 0 || file.equals(loadingFile)) {
            return;
        }
        Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FILENAME", file);
        loadingFile = file;
        startService(intent);
        if (file.equals(pendingFile)) {
            pendingFile = "";
        }
    }

    /**
     * A null map removes the file's entry instead of storing it, as ConcurrentHashMap accepts no
     * null values; an empty or null name is ignored.
     */
    public static void putCache(String file, AudioCacheMap cache) {
        if (file == null || file.length() <= 0) {
            return;
        }
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps == null) {
            return;
        }
        if (cache != null) {
            cacheMaps.put(file, cache);
        } else {
            cacheMaps.remove(file);
        }
    }

    /**
     * Returns null for an empty name, before the first putCache, or when nothing is registered for
     * the file.
     */
    public static AudioCacheMap getCache(String file) {
        if (file == null || file.length() <= 0 || cacheMaps == null) {
            return null;
        }
        return cacheMaps.get(file);
    }

    /**
     * Asks the loader to read another stored file with MERGE_AND_DELETE; the loader receiver turns
     * its result into mergeAndDelete or markNotFound. Files recorded by markNotFound and the
     * current file are skipped, so a file found missing once is not requested again. Unlike
     * startLoader this leaves loadingFile alone, so it neither blocks nor is blocked by a normal
     * load.
     */
    public final void loadAndMerge(String file) {
        if (file.length() <= 0) {
            return;
        }
        boolean notFound = false;
        final int filenameLength = file.length();
        if (filenameLength > 0) {
            SharedPreferences sp = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sp != null) {
                notFound = sp.getBoolean("notfound_" + file, false);
            }
        }
        if (notFound || file.equals(currentFile)) {
            return;
        }
        Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FILENAME", file);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.MERGE_AND_DELETE", true);
        startService(intent);
    }

    /**
     * Makes the file's registered map the working one. With none registered, an empty map is
     * registered and a load started, and the previous working map is dropped without merging. With
     * one registered, it gets this service's listeners and, when asked and it is a different
     * object, the working map's entries are merged into it with mergeFrom.
     */
    private void setCurrentFile(String file, boolean mergeWithCurrent) {
        AudioCacheMap fileCache = getCache(file);
        if (fileCache == null) {
            cache = new AudioCacheMap(getDefaultCacheSize(), removalListener);
            cache.statusListener = statusListener;
            putCache(file, cache);
            startLoader(file);
        } else {
            fileCache.removalListener = removalListener;
            fileCache.statusListener = statusListener;
            if (mergeWithCurrent && cache != null && fileCache != cache) {
                fileCache.mergeFrom(cache);
            }
            cache = fileCache;
        }
        currentFile = file;
    }

    /**
     * Leaving a named file first registers and saves the working map under the old name, then
     * switches without merging. With no name yet, the unnamed map is merged into the target's
     * registered map if it has one. Example: currentFile is "" and "a" has a registered map, so
     * switchToFile("a") merges the current entries into it and makes it cache.
     */
    public final void switchToFile(String file) {
        if (file.length() <= 0) {
            return;
        }
        if (cache != null) {
            if (file.equals(currentFile)) {
                return;
            }
            if (currentFile != null && currentFile.length() > 0) {
                putCache(currentFile, cache);
                saveCache(currentFile);
            } else {
                setCurrentFile(file, true);
                return;
            }
        }
        setCurrentFile(file, false);
    }

    /**
     * Example: a change at 5000 ms and a save confirmed at 4000 ms give true; a SAVED at 6000 ms
     * makes it false until the next change. Both start at 0, so a fresh instance reports false.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Created lazily; the set ignores duplicates, so adding a URL twice keeps one entry.
     */
    private void addPendingDownload(String fromUrl) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(fromUrl);
    }

    final boolean isPending(String fromUrl) {
        return pendingDownloads != null && fromUrl != null && pendingDownloads.contains(fromUrl);
    }

    /**
     * Plain download request: no overwrite and no PendingIntent to fire.
     */
    public final boolean downloadFile(String fromUrl, boolean autoPlay) {
        return enqueueDownload(fromUrl, false, autoPlay, null);
    }

    /**
     * Built once and reused; callers change only the text or progress, so values set earlier, such
     * as the progress bar, carry over into later builds.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationStatusBuilder == null) {
            notificationStatusBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationStatusBuilder;
    }

    /**
     * Returns true when a download is started, is already pending, or is not needed because the
     * file is cached, and false with no map or an empty URL. A pending URL returns before the
     * counter is touched, so repeated requests start one download and count it once.
     */
    public final boolean enqueueDownload(final String fromUrl, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent) {
        if (isPending(fromUrl)) {
            return true;
        }

        if (cache == null || fromUrl == null || fromUrl.length() <= 0) {
            return false;
        }

        // A known entry whose file still exists is reported READY and ALREADY_IN_CACHE instead of
        // being fetched again; if the file is gone, the download goes ahead under a newly
        // generated name.
        if (!overwrite && cache.hasEntry(fromUrl)) {
            final String inCacheFilePath = cache.getFilePath(fromUrl);
            if (new File(inCacheFilePath).exists()) {
                cache.setStatus(fromUrl, CacheItem.CacheState.READY);
                broadcastAlreadyInCache(fromUrl, inCacheFilePath);
                return true;
            }
        }

        // Without external storage, this returns false with the entry's status unchanged.
        if (!NetworkState.isExternalStorageAvailable()) {
            return false;
        }
        // The notification is shown and the download counted before the downloader starts, so the
        // count already includes it when its outcome broadcast arrives.
        showForegroundNotification(getNotificationBuilder().setContentText("").build());

        // Through the statusListener attached in onCreate, setting QUEUED stamps lastChangeTime
        // and broadcasts STATUS_CHANGE.
        cache.setStatus(fromUrl, CacheItem.CacheState.QUEUED);
        // The cache directory is created before a path inside it is handed to the downloader;
        // mkdirs returns false when it already exists, and that result is not used.
        new File(cache.getCacheDirectory()).mkdirs();
        final String fileName = cache.generateFileName(fromUrl);
        cache.setFilePath(fromUrl, fileName);

        Intent downloadIntent = new Intent(AudioCacheService.this, FileDownloader.class);
        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUrl);
        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH", cache.getFilePath(fromUrl));
        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.ACCEPT_HEADER", "audio/*");
        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", autoPlay);
        // The downloader receiver reads this name back from the broadcasts and compares it with
        // currentFile to decide which map a result belongs to.
        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUDIO_CACHE_FILENAME", currentFile);
        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoPlayIntent != null) {
            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT", autoPlayIntent);
        }
        downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        downloadIntent.putStringArrayListExtra("com.ixlerel.dev22839.app160638.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        startService(downloadIntent);

        // Recorded as pending only after the service was started; the outcome handlers check this
        // entry before decrementing activeDownloads.
        addPendingDownload(fromUrl);
        return true;
    }

    /**
     * Only a QUEUED or DOWNLOADING entry is cancelled. Its status is not changed here but when the
     * downloader's CANCELLED broadcast arrives.
     */
    public final void cancelDownload(final String fromUrl) {
        if (cache == null || fromUrl == null || fromUrl.length() <= 0) {
            return;
        }
        CacheItem.CacheState fromUrlState = cache.getStatus(fromUrl);
        if (fromUrlState == CacheItem.CacheState.QUEUED || fromUrlState == CacheItem.CacheState.DOWNLOADING) {
            Intent downloadIntent = new Intent("com.ixlerel.dev22839.app160638.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUrl);
            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TIMESTAMP", System.currentTimeMillis());
            downloadIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUDIO_CACHE_FILENAME", currentFile);
            startService(downloadIntent);
        }
    }

    public final boolean deleteCachedFile(final String fromUrl) {
        // This returns false without external storage or when the URL has no entry. A true result means the
        // request was accepted; the outcome of the deletion arrives later through the callback.
        if (cache == null || fromUrl == null || fromUrl.length() <= 0 || !NetworkState.isExternalStorageAvailable() || !cache.hasEntry(fromUrl)) {
            return false;
        }
        // An entry with an empty path returns true with no change. A missing file is reset at once
        // with no broadcast; an existing one is deleted by FileDeleteTask and reported from its
        // callback.
        final String filePath = cache.getFilePath(fromUrl);
        if (filePath != null && filePath.length() > 0) {
            if (new File(filePath).exists()) {
                FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                    @Override
                    public void onDeleteResult(boolean success) {
                        if (success) {
                            // The callback may run after onDestroy has set cache to null, hence
                            // the check; the broadcast still goes out.
                            if (cache != null) {
                                cache.setFlag(fromUrl, false);
                                cache.setStatus(fromUrl, CacheItem.CacheState.READY);
                            }
                            broadcastDeleted(fromUrl, filePath);
                        } else {
                            String errorMessage = getString(R.string.unable_to_delete_file, filePath);
                            broadcastError(fromUrl, errorMessage);
                        }
                    }
                });
                task.execute(filePath);
            } else {
                // Same reset as after a successful delete: the flag set on download is cleared and
                // the status becomes READY.
                cache.setFlag(fromUrl, false);
                cache.setStatus(fromUrl, CacheItem.CacheState.READY);
            }
        }
        return true;
    }

    /**
     * These accessors delegate to the working map and, with no map, return "", CacheItem.empty(),
     * false, -1 or NONE.
     */
    public final String getCacheDirectory() {
        return cache != null ? cache.getCacheDirectory() : "";
    }

    public final CacheItem getItem(String fromUrl) {
        return cache != null ? cache.getItem(fromUrl) : CacheItem.empty();
    }

    public final boolean isCached(String fromUrl) {
        return cache != null && cache.isCached(fromUrl);
    }

    public final boolean hasEntry(String fromUrl) {
        return cache != null && cache.hasEntry(fromUrl);
    }

    public final void setFlag(String fromUrl, boolean flagged) {
        if (cache != null) {
            cache.setFlag(fromUrl, flagged);
        }
    }

    @Override
    public final int getProgress(String fromUrl) {
        return cache != null ? cache.getProgress(fromUrl) : -1;
    }

    public final void setProgress(String fromUrl, int progress) {
        if (cache != null) {
            cache.setProgress(fromUrl, progress);
        }
    }

    @Override
    public final CacheItem.CacheState getStatus(String fromUrl) {
        return cache != null ? cache.getStatus(fromUrl) : CacheItem.CacheState.NONE;
    }

    public final void setStatus(String fromUrl, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setStatus(fromUrl, status);
        }
    }

    public final void setProgressAndStatus(String fromUrl, int progress, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setProgressAndStatus(fromUrl, progress, status);
        }
    }

    public final String getFilePath(String fromUrl) {
        return cache != null ? cache.getFilePath(fromUrl) : "";
    }

    public final String getFileName(String fromUrl) {
        return cache != null ? cache.getFileName(fromUrl) : "";
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first so no later broadcast reaches the instance being torn down.
        // Clearing savingFile before saveIfChanged means a save already running for currentFile
        // does not suppress this final one.
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheSaverReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheSaverReceiver);
            audioCacheSaverReceiver = null;
            savingFile = "";
        }
        if (audioCacheLoaderReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheLoaderReceiver);
            audioCacheLoaderReceiver = null;
            loadingFile = "";
        }
        if (audioCacheUpdaterReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheUpdaterReceiver);
            audioCacheUpdaterReceiver = null;
        }
        // Must run while cache is still set, as startSaver returns on a null map. The saver
        // receiver is already gone, so this save's outcome is not observed here.
        saveIfChanged();
        // The map may stay in the static registry after this, so its listeners are detached to
        // stop it calling back into this instance.
        if (cache != null) {
            cache.statusListener = null;
            cache.removalListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returning true asks the system to call onRebind when new clients bind after all earlier ones
     * have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this instance.
        return new ServiceBinder<>(this);
    }

    /**
     * The broadcasts below go through LocalBroadcastManager, so only receivers in this process get
     * them; each carries CATEGORY_DEFAULT.
     */
    final void broadcastDownloaded(String fromUrl, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUrl);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String fromUrl, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUrl);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String file) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FILENAME", file);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String file) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FILENAME", file);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUrl, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUrl);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with broadcastError but has an empty FILE and no message or URL, so
     * listeners tell the two apart by the extras present.
     */
    final void broadcastGenericError() {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError(String fromUrl, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUrl);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * With a live instance the save check runs directly. Otherwise SAVE_CACHE is sent with
     * ONLY_IF_CHANGED and no file name; if that creates a fresh instance, currentFile is empty and
     * both timestamps are 0, so nothing is saved.
     */
    static void requestSave(Context context, AudioCacheService audioCacheService) {
        if (audioCacheService != null) {
            audioCacheService.saveIfChanged();
        } else {
            Intent intent = new Intent("com.ixlerel.dev22839.app160638.AudioCache.action.SAVE_CACHE", null,
                    context.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.ixlerel.dev22839.app160638.extra.ONLY_IF_CHANGED", true);
            context.startService(intent);
        }
    }

    /**
     * Records in private preferences that the file was missing when a merge was attempted;
     * loadAndMerge reads the same key and skips it. apply updates the in-memory value at once and
     * writes to disk in the background.
     */
    private static void markNotFound(Context context, String file) {
        if (file == null || file.length() <= 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + file, true);
                editor.apply();
            }
        }
    }

    // Takes over the loaded cache of another file, merges the current one into it
    // and removes the other file's stored cache.
    private boolean mergeAndDelete(String file) {
        // Refuses the current file, and works only if a map for the file is registered in the
        // static registry.
        if (file == null || file.length() <= 0 || file.equals(currentFile)) {
            return false;
        }
        AudioCacheMap fileCache = getCache(file);
        if (fileCache == null) {
            return false;
        }
        fileCache.removalListener = removalListener;
        fileCache.statusListener = statusListener;
        if (fileCache != cache && cache != null) {
            fileCache.mergeFrom(cache);
        }
        cache = fileCache;
        // The merged map is registered under the current name; with an empty currentFile putCache
        // skips it.
        putCache(currentFile, cache);
        // The stored file lives in the app's private files directory and is deleted
        // asynchronously; markNotFound and the registry removal run without waiting for that
        // result.
        File fileStreamPath = getFileStreamPath(file);
        String absolutePath = fileStreamPath.getAbsolutePath();
        if (fileStreamPath.exists()) {
            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public void onDeleteResult(boolean success) {
                    // the result of removing the merged file is not used
                }
            }).execute(absolutePath);
        }
        markNotFound(this, file);
        if (file != null && file.length() > 0 && cacheMaps != null) {
            cacheMaps.remove(file);
        }
        return true;
    }

    /**
     * Handles the downloader's five broadcasts. A broadcast applies to the working map when its
     * AUDIO_CACHE_FILENAME equals currentFile or the URL is cached in the working map; CANCELLED
     * and ERROR also act on a pending URL.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String audioCacheFileName = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.AUDIO_CACHE_FILENAME");
            // True only when the request carried the same file name as currentFile now has; a
            // missing name makes it false.
            boolean currentCacheOrAnyOther = audioCacheFileName != null && audioCacheFileName.equals(currentFile);
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && (currentCacheOrAnyOther || cache.isCached(fromUrl))) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH");
                    cache.setStatus(fromUrl, CacheItem.CacheState.DOWNLOADING);
                    // Adding the URL as pending lets the end broadcasts decrement activeDownloads
                    // for it even though nothing was incremented here; the clamp at zero absorbs
                    // that case.
                    addPendingDownload(fromUrl);
                    final Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUrl);
                    downloadingIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(downloadingIntent);
                }
            }
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUrl == null || fromUrl.length() <= 0) {
                    return;
                }
                boolean afterDownload = false;
                if (currentCacheOrAnyOther || cache.isCached(fromUrl)) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH");
                    cache.setFlag(fromUrl, true);
                    cache.setStatus(fromUrl, CacheItem.CacheState.DOWNLOADED);
                    boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // nothing to play when the intent was cancelled
                            }
                        }
                    }
                    // Read before the URL is removed from pendingDownloads below, since the
                    // removal would make isPending false.
                    afterDownload = currentCacheOrAnyOther || isPending(fromUrl);
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUrl);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    broadcastDownloaded(fromUrl, toPath);
                    // When the last counted download ends, the counter is pinned at zero, any
                    // change is saved and stopForeground(true) removes the notification.
                    if (afterDownload) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                // A download requested for another named file updates that file's map through
                // AudioCacheUpdater, which gets every extra of this broadcast plus the file, key
                // and path; its SAVED handler reads AUTOPLAY and AUTOPLAY_INTENT. This runs even
                // when the block above already handled a URL cached in the working map.
                if (!currentCacheOrAnyOther) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH");
                    if (audioCacheFileName != null && !audioCacheFileName.isEmpty() &&
                            fromUrl != null && !fromUrl.isEmpty() &&
                            toPath != null && !toPath.isEmpty()) {
                        Intent updaterIntent = new Intent(
                                "com.ixlerel.dev22839.app160638.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                getApplicationContext(), AudioCacheUpdater.class);
                        if (intent != null) {
                            updaterIntent.putExtras(intent.getExtras());
                        }
                        updaterIntent.putExtra("com.ixlerel.dev22839.app160638.extra.AUDIO_CACHE_FILENAME", audioCacheFileName);
                        updaterIntent.putExtra("com.ixlerel.dev22839.app160638.extra.KEY", fromUrl);
                        updaterIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PATH", toPath);
                        ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                    }
                }
            }
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                boolean afterDownload = fromUrl != null && fromUrl.length() > 0 && (currentCacheOrAnyOther || cache.isCached(fromUrl));
                if (afterDownload) {
                    long progressBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", 0);
                    String fileName = "";
                    String toPath = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH");
                    if (toPath != null) {
                        // Example: "/data/cache/abc.mp3" gives "abc.mp3"; a path with only
                        // backslashes is split on the last one, and one with neither separator is
                        // shown whole.
                        int pathSeparator = toPath.lastIndexOf('/');
                        if (pathSeparator < 0) {
                            pathSeparator = toPath.lastIndexOf('\\');
                        }
                        if (pathSeparator >= 0) {
                            fileName = toPath.substring(pathSeparator + 1);
                        } else {
                            fileName = toPath;
                        }
                    }
                    // Posting with the foreground notification's id updates that notification in
                    // place; the byte counts are cast to int for the progress bar.
                    final Notification progressNotification = getNotificationBuilder()
                            .setContentText(fileName)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, progressNotification);
                }
            }
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                // A pending URL is handled even when neither currentFile nor the working map
                // claims it, but its status is set only when one of them does.
                if (fromUrl != null && fromUrl.length() > 0 && (currentCacheOrAnyOther || cache.isCached(fromUrl) || isPending(fromUrl))) {
                    if (currentCacheOrAnyOther || cache.isCached(fromUrl)) {
                        cache.setStatus(fromUrl, CacheItem.CacheState.CANCELLED);
                    }
                    boolean afterCancel = currentCacheOrAnyOther || isPending(fromUrl);
                    if (afterCancel) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUrl);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            if ("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && (currentCacheOrAnyOther || cache.isCached(fromUrl) || isPending(fromUrl))) {
                    if (currentCacheOrAnyOther || cache.isCached(fromUrl)) {
                        cache.setStatus(fromUrl, CacheItem.CacheState.ERROR);
                    }
                    // A non-empty message is rebroadcast with the URL; otherwise the generic error
                    // without URL goes out.
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        final Intent errorIntent = new Intent();
                        errorIntent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE", errorMessage);
                        errorIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUrl);
                        broadcastManager.sendBroadcast(errorIntent);
                    } else {
                        broadcastGenericError();
                    }
                    boolean afterError = currentCacheOrAnyOther || isPending(fromUrl);
                    if (afterError) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUrl);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Merge results go to mergeAndDelete or markNotFound; other results are acted on only for
     * currentFile or loadingFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (file == null || file.length() <= 0) {
                    return;
                }
                // A completed merge counts as a change, so the merged map is saved at the next
                // save check.
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    if (mergeAndDelete(file)) {
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(file);
                    }
                } else if (file.equals(currentFile)) {
                    // The loaded file is still current: if a map is registered for it and differs
                    // from the working one, it is adopted with the working map's entries merged
                    // in.
                    setCurrentFile(file, true);
                    if (file.equals(pendingFile)) {
                        pendingFile = "";
                    }
                    lastChangeTime = System.currentTimeMillis();
                    broadcastLoaded(file);
                    loadingFile = "";
                } else if (file.equals(loadingFile)) {
                    // A load for a file that is no longer current is dropped, only freeing
                    // loadingFile for the next load.
                    loadingFile = "";
                }
            }
            if ("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (file != null && file.equals(loadingFile)) {
                    broadcastCancelled(file);
                    loadingFile = "";
                }
            }
            if ("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.MERGE_AND_DELETE", false);
                // A missing merge source is recorded so loadAndMerge does not request it again;
                // merge errors are ignored below.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, file);
                } else if (file != null && file.equals(loadingFile)) {
                    broadcastGenericError();
                    loadingFile = "";
                }
            }
            if ("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete && file != null && file.equals(loadingFile)) {
                    broadcastGenericError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Each outcome for the file being saved clears savingFile and then starts pendingFile if one
     * waits; results for other names are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (file != null && file.equals(savingFile)) {
                    // Stamped when SAVED arrives, not when the save began.
                    lastSaveTime = System.currentTimeMillis();
                    final Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev22839.app160638.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FILENAME", file);
                    broadcastManager.sendBroadcast(savedIntent);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        // pendingFile is cleared after startLoader too, because startLoader clears
                        // it only when it starts a load; if that file is already loading, the
                        // request ends here.
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            if ("com.ixlerel.dev22839.app160638.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (file != null && file.equals(savingFile)) {
                    broadcastCancelled(file);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            if ("com.ixlerel.dev22839.app160638.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
                if (file != null && file.equals(savingFile)) {
                    broadcastGenericError();
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Completes downloads handed to AudioCacheUpdater for another file's map. SAVED fires the
     * autoplay intent and broadcasts DOWNLOADED either way, and only a URL still pending is
     * removed and decremented. CANCELLED and ERROR do only that bookkeeping and broadcast nothing.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev22839.app160638.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.KEY");
                if (fromUrl == null || fromUrl.length() <= 0) {
                    return;
                }
                String toPath = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.PATH");
                boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY", false);
                if (autoPlay) {
                    PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.AUTOPLAY_INTENT");
                    if (autoPlayIntent != null) {
                        try {
                            autoPlayIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // nothing to play when the intent was cancelled
                        }
                    }
                }
                // Pending means this instance counted the download and must release it; otherwise
                // DOWNLOADED is broadcast without touching the counter.
                boolean afterSave = isPending(fromUrl);
                if (afterSave) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUrl);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    broadcastDownloaded(fromUrl, toPath);
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    broadcastDownloaded(fromUrl, toPath);
                }
            }
            if ("com.ixlerel.dev22839.app160638.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.KEY");
                if (fromUrl != null && fromUrl.length() > 0) {
                    boolean afterCancel = isPending(fromUrl);
                    if (afterCancel) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUrl);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            if ("com.ixlerel.dev22839.app160638.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.KEY");
                if (fromUrl != null && fromUrl.length() > 0) {
                    boolean afterError = isPending(fromUrl);
                    if (afterError) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUrl);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
