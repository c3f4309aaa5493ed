/*
 * Exercises the download cache through an AudioCacheService bound the way the screens bind it,
 * against an HttpServer on a free loopback port. Every local broadcast from the cache and from
 * FileDownloader is recorded, so each test can call service methods, run Host.pump, and then check
 * the status sequence, the cached file and the extras of the latest broadcast of a kind. /ep1.mp3
 * answers with a small payload in one go. /long.mp3 sends half of its body, then waits for the
 * downloader's cancel flag, so a cancel can land while the transfer is still open. setUp must
 * finish binding before any test, and tearDown destroys the service.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The download cache as the screens drive it: AudioCacheService and the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefix of every action and extra name the cache and downloader use.
     */
    private static final String P = "com.ixlerel.dev22839.app160638.";
    /**
     * 3000 bytes, all 7 after setUp; the first test expects the last PROGRESS broadcast to report
     * 3000 of 3000.
     */
    private static final byte[] AUDIO = new byte[3000];
    /** FileDownloader's smallest progress step. */
    private static final int CHUNK = 2 * 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Released by the /long.mp3 handler once its first chunk is flushed; the cancel test waits on
     * it before cancelling.
     */
    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile FileDownloader downloader;
    private HttpServer server;
    private String base;
    /**
     * Set from the binder's weak reference when the connection comes up.
     */
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(AUDIO, (byte) 7);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ep1.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // The declared length lets the downloader know the total size up front.
            exchange.sendResponseHeaders(200, AUDIO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(AUDIO);
            }
        });
        // Sends the first part, then holds the rest back until the downloader has been told to cancel.
        server.createContext("/long.mp3", exchange -> {
            // Declares 2 * CHUNK bytes (4 MiB) but sends the second half only after the cancel or
            // the wait limit.
            exchange.sendResponseHeaders(200, 2L * CHUNK);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[CHUNK]);
                out.flush();
                firstPartSent.countDown();
                // Waits at most 1000 times 10 ms, about 10 s, so the handler cannot hang if the
                // cancel never comes; progressListener is checked for null because it may not
                // exist yet.
                for (int i = 0; i < 1000 && !(downloader.progressListener != null && downloader.progressListener.cancelled); i++) {
                    Thread.sleep(10);
                }
                out.write(new byte[CHUNK]);
            } catch (IOException | InterruptedException e) {
                // the downloader stopped reading
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // Robolectric reports external storage as mounted while the service runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.init();
        final BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        final IntentFilter filter = new IntentFilter();
        // Seven AudioCache actions plus FileDownloader's progress; an intent that carries
        // CATEGORY_DEFAULT matches only because that category is added to the filter below.
        for (String action : new String[]{"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "DELETED", "LOADED", "SAVED", "ERROR"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addAction(P + "FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        // Bound as the screens bind it.
        app.bindService(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The weak reference can yield null, which the assertNotNull after the pump
                // catches.
                cache = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Runs the pending bind so onServiceConnected has set cache before the check.
        Host.pump();
        assertNotNull(cache);
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
        // LocalBroadcastManager is a process-wide singleton that outlives the test's application.
        cache.onDestroy();
    }

    /**
     * Returns the newest recorded broadcast with that action, or null when there is none.
     */
    private Intent last(String action) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().equals(P + action)) return broadcasts.get(i);
        }
        return null;
    }

    /**
     * Keeps only STATUS_CHANGE broadcasts for this uri and collapses repeats, e.g. QUEUED,
     * DOWNLOADING, DOWNLOADING, DOWNLOADED gives three entries.
     */
    private List<String> statuses(String uri) {
        final List<String> states = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(P + "AudioCache.broadcast.STATUS_CHANGE") && uri.equals(intent.getStringExtra(P + "extra.FILE"))) {
                final String state = intent.getStringExtra(P + "extra.STATUS");
                // Path, flag and progress changes repeat the state.
                if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) states.add(state);
            }
        }
        return states;
    }

    @Test
    public void fileDownloadsIntoTheCacheAndIsDeleted() throws Exception {
        final String uri = base + "/ep1.mp3";
        assertTrue(cache.downloadFile(uri, false));
        Host.pump();

        // The full path of a download that succeeds.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(uri));
        assertTrue(cache.hasEntry(uri));
        final File file = new File(cache.getFilePath(uri));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        // The DOWNLOADED broadcast names the same path the cache returns for the uri.
        assertEquals(file.getPath(), last("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        final Intent progress = last("FileDownloader.broadcast.PROGRESS");
        assertEquals(AUDIO.length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(AUDIO.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));

        // Asked again, the file is already in the cache: no download, and no notification stays up.
        assertTrue(cache.downloadFile(uri, false));
        Host.pump();
        // A second request for a cached uri must leave no foreground notification behind.
        assertTrue(shadowOf(cache).isForegroundStopped());

        assertTrue(cache.deleteCachedFile(uri));
        Host.pump();
        assertFalse(file.exists());
        assertFalse(cache.hasEntry(uri));
        // After deletion the uri reports READY again, not DOWNLOADED.
        assertEquals(CacheItem.CacheState.READY, cache.getStatus(uri));
        assertEquals(uri, last("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void runningDownloadIsCancelled() throws Exception {
        final String uri = base + "/long.mp3";
        // Fetched before the download starts so the /long.mp3 handler can see its progress
        // listener.
        downloader = Host.service(FileDownloader.class);
        assertTrue(cache.downloadFile(uri, false));
        // Handed over without waiting for the worker, which blocks until the cancel below arrives.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Fails the test if the first chunk has not been sent within 10 s.
        assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));

        cache.cancelDownload(uri);
        Host.pump();

        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "CANCELLED"), statuses(uri));
        assertFalse(cache.hasEntry(uri));
        // No partial file is left where the cache would have put it.
        assertFalse(new File(cache.getFilePath(uri)).exists());
    }

    @Test
    public void httpErrorIsTheDownloadsErrorPath() {
        // No context serves this path, so HttpServer answers 404.
        final String uri = base + "/missing.mp3";
        assertTrue(cache.downloadFile(uri, false));
        Host.pump();

        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "ERROR"), statuses(uri));
        assertFalse(cache.hasEntry(uri));
        final Intent error = last("AudioCache.broadcast.ERROR");
        // The error message combines the status code and its reason phrase, as "HTTP 404 Not
        // Found".
        assertEquals("HTTP 404 Not Found", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(uri, error.getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void cacheIsSavedLoadedBackAndMerged() {
        final String older = base + "/older.mp3";
        final String newer = base + "/newer.mp3";
        // A podcast's own cache file, as an older version kept it; switching to the shared file saves it.
        cache.switchToFile("Podcast_1_cache.dat");
        // The older file gets an entry with 5000 bytes done, left PAUSED.
        cache.setProgressAndStatus(older, 5000, CacheItem.CacheState.PAUSED);
        cache.switchToFile("audio_cache.dat");
        // The newer entry exists only in the shared file.
        cache.setProgress(newer, 7000);
        // Merging adds the older file's entries to the shared map; the checks below also expect
        // that file to be deleted afterwards.
        cache.loadAndMerge("Podcast_1_cache.dat");
        Host.pump();

        assertEquals("Podcast_1_cache.dat", last("AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
        assertEquals(5000, cache.getProgress(older));
        assertEquals(CacheItem.CacheState.PAUSED, cache.getStatus(older));
        assertEquals(7000, cache.getProgress(newer));
        assertFalse(app.getFileStreamPath("Podcast_1_cache.dat").exists());

        // The SAVE_CACHE intent must write the shared file and name it in the SAVED broadcast.
        app.startService(new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class));
        Host.pump();
        assertEquals("audio_cache.dat", last("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(app.getFileStreamPath("audio_cache.dat").exists());
    }
}
