/*
 * Downloads a URL to a file on the IntentService worker thread, one queued request at a time, and
 * reports each stage as a local broadcast (downloading, progress, downloaded, cancelled or error)
 * that carries the request's extras. onHandleIntent reads the request, and downloadFile resolves
 * the target, holds a Wi-Fi lock and streams the body through DownloadUtils while
 * DownloadProgressListener broadcasts progress. Cancel intents are handled in onStartCommand on
 * the main thread and never enter the queue. They set the volatile cancelled flag and the
 * listener's own flag, which onProgress returns to abort the transfer. The fromUri and timestamp
 * fields describe the request being handled, so a cancel can be matched against it.
 */
package com.ixlerel.dev22839.app160638;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Assigned in onCreate; every send method depends on it.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Written on the main thread by cancel and onDestroy, and read by the worker thread; volatile
     * makes the write visible to the download in progress.
     */
    private volatile boolean cancelled = false;
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Listener of the current download, kept here so the cancel paths can set its flag and stop
     * the transfer at its next progress call.
     */
    DownloadProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks the run as cancelled so a download still running stops at its next progress
        // callback.
        cancelled = true;
        if (progressListener != null) progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.ixlerel.dev22839.app160638.FileDownloader.action.CANCEL")) {
                    final String canceledUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
                    // A timestamp of 0 means none was given, and a 0 on either side counts as
                    // current. For example, a cancel stamped 100 against a download stamped 200 is
                    // ignored, while 200 against 200 matches.
                    final long cancelTimestamp = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TIMESTAMP", 0L);
                    // A cancel request older than the current download is ignored.
                    final boolean cancelIsCurrent = cancelTimestamp == 0L || timestamp == 0L || cancelTimestamp >= timestamp;

                    // A null URI cancels whatever is running, and an empty URI cancels nothing.
                    // Any other URI must equal the current fromUri and also be current.
                    if (canceledUri == null || (canceledUri.length() > 0 && canceledUri.equals(fromUri) && cancelIsCurrent)) {
                        cancelled = true;
                        if (progressListener != null) progressListener.cancelled = true;
                        // Reported at once using the current download's URI; sendCancelled
                        // overwrites the FROM_URI copied from the cancel intent.
                        sendCancelled(fromUri, intent);
                        // stopSelf() without a start id stops the service even while requests
                        // remain queued.
                        stopSelf();
                    }
                    // Returning without calling super keeps the cancel intent out of the
                    // onHandleIntent queue.
                    return START_NOT_STICKY;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Stored in fields before the download starts, so a cancel arriving mid-transfer can match
        // them.
        fromUri = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev22839.app160638.extra.TIMESTAMP", 0L);
        final String toPath = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev22839.app160638.extra.UNACCEPTABLE_MIME_TYPES");
        // Defaults to true, so an existing file is replaced unless the request says otherwise.
        final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.OVERWRITE", true);

        if (fromUri == null || toPath == null) {
            sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
        } else {
            final File downloadedFile = downloadFile(fromUri, toPath, acceptHeader,
                    unacceptableMimeTypes, overwrite, intent);
            // Checked before the result: a cancelled run reports CANCELLED even when downloadFile
            // returned a file. A null result means an error was already broadcast.
            if (cancelled) {
                sendCancelled(fromUri, intent);
            } else if (downloadedFile != null) {
                sendDownloaded(fromUri, downloadedFile.getAbsolutePath(), intent);
            }
        }
    }

    /**
     * Returns the target file on success or when an existing file is kept. Returns null after an
     * IOException, which is reported as an error broadcast. Other exceptions, such as the
     * IllegalArgumentException for an unguessable name, propagate to the caller.
     */
    private File downloadFile(final String fromUri, final String toPath, final String acceptHeader,
                              final Collection<String> unacceptableMimeTypes, final boolean overwrite, final Intent requestIntent) {

        if (fromUri != null && toPath != null) {
            File file = new File(toPath);
            // A directory target gets a file name guessed from the URL; for example, "/dl" with a
            // URL ending in "a.pdf" becomes "/dl/a.pdf".
            if (file.isDirectory()) {
                String fileName = URLUtil.guessFileName(fromUri, null, null);
                if (fileName == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                file = new File(file, fileName);
            }
            // With overwrite off, an existing file counts as downloaded without any network access
            // or DOWNLOADING broadcast.
            if (!overwrite && file.exists()) {
                return file;
            }

            WifiManager.WifiLock wifiLock = null;
            try {
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(
                        WifiManager.WIFI_MODE_FULL, "Appmaker-FileDownloader");
                if (wifiLock != null) {
                    // Not reference counted, so the single release in the finally block frees the
                    // lock however many times it was acquired.
                    wifiLock.setReferenceCounted(false);
                    try {
                        // If acquiring fails, the failure is logged and the download goes on
                        // without the lock.
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException ignored) {
                        ignored.printStackTrace();
                    }
                }

                // Sent before connecting, with the resolved absolute path.
                sendDownloading(fromUri, file.getAbsolutePath(), requestIntent);

                // Stored in the field before connecting so the cancel paths can reach it; it gets
                // its own copy of the request intent.
                progressListener = new DownloadProgressListener(fromUri, new Intent(requestIntent));
                DownloadProgressListener listener = progressListener;
                // A cancel that arrived before this listener existed only set the service flag;
                // copying it here makes the first onProgress call abort.
                if (cancelled) listener.cancelled = true;
                if (fromUri == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                HttpURLConnection connection = DownloadUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                if (connection != null) {
                    // FileNotFoundException is an IOException, so a rejected content type ends up
                    // in the catch below and is broadcast as an error with this message.
                    if (unacceptableMimeTypes != null
                            && DownloadUtils.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
                        connection.disconnect();
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    // Streams into the file and calls the listener; an onProgress result of true
                    // is what lets a cancel stop it.
                    DownloadUtils.downloadToFile(connection, file, listener);
                }
                return file;
            } catch (final IOException e) {
                e.printStackTrace();
                sendError(fromUri, e.getMessage(), requestIntent);
            } finally {
                // Runs on every exit, including exceptions that are not caught here, so the lock
                // is never left held.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return null;
    }

    /**
     * Each send method builds the same shape of broadcast: an action, the default category, the
     * request's extras, then specific extras that overwrite any copied value with the same key.
     */
    private void sendError(final String fromUri, final String errorMessage, final Intent requestIntent) {
        final Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) localIntent.putExtras(requestIntent.getExtras());
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(localIntent);
    }

    private void sendCancelled(final String fromUri, final Intent requestIntent) {
        final Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This overload copies the extras straight from the intent rather than going through
        // getExtras().
        if (requestIntent != null) localIntent.putExtras(requestIntent);
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(localIntent);
    }

    private void sendDownloading(final String fromUri, final String toPath,
                                   final Intent requestIntent) {
        final Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADING");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) localIntent.putExtras(requestIntent.getExtras());
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUri);
        // Replaces the requested TO_PATH with the resolved absolute path, which differs when a
        // directory was given.
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(localIntent);
    }

    private void sendDownloaded(final String fromUri, final String toPath, final Intent requestIntent) {
        final Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.DOWNLOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) localIntent.putExtras(requestIntent.getExtras());
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * One instance per download. It holds the size passed to setTotalBytes and a cancelled flag
     * that the service sets from the main thread.
     */
    final class DownloadProgressListener implements DownloadUtils.DownloadListener {

        private String fromUri;
        private long totalBytes;
        private Intent requestIntent;
        boolean cancelled;

        DownloadProgressListener(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        // 5% of the total size, but at least 2 MiB.
        @Override
        public final int getChunkSize() {
            // A 100 MiB total gives 5 MiB chunks. A 10 MiB total gives 0.5 MiB, raised to 2 MiB,
            // and so does a total of 0 when no size was set.
            return Math.max((int) (0.05 * totalBytes), 2097152);
        }

        @Override
        public final void setTotalBytes(long bytes) {
            totalBytes = bytes;
        }

        // Returns true to abort the download.
        @Override
        public final boolean onProgress(long bytes) {
            // Once cancelled, no progress broadcast is sent and true is returned on every call.
            if (!cancelled) sendProgress(fromUri, totalBytes, bytes, requestIntent);
            return cancelled;
        }
    }

    private void sendProgress(String fromUri, long totalBytes, long progressBytes, Intent requestIntent) {
        final Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev22839.app160638.FileDownloader.broadcast.PROGRESS");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) localIntent.putExtras(requestIntent.getExtras());
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.PROGRESS_BYTES", progressBytes);
        // Equals whatever setTotalBytes received, or 0 if it was never called.
        localIntent.putExtra("com.ixlerel.dev22839.app160638.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(localIntent);
    }
}
