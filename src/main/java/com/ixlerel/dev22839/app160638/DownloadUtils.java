package com.ixlerel.dev22839.app160638;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * The HTTP side of FileDownloader: opens the connection, checks the content type and streams the
 * body into a file, reporting progress to a listener that can abort.
 */
final class DownloadUtils {

    interface DownloadListener {
        /** Bytes between two onProgress calls. */
        int getChunkSize();

        /** The body's length, or 0 when the server does not say. */
        void setTotalBytes(long bytes);

        /** Returns true to abort the download. */
        boolean onProgress(long bytesSoFar);
    }

    private DownloadUtils() {
    }

    /**
     * Connects (HttpURLConnection follows redirects within a protocol) and throws when the server
     * answers with an error status.
     * A null userAgent keeps the default one.
     */
    static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
                                            int connectTimeoutMs, int readTimeoutMs) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        final int code = connection.getResponseCode();
        if (code >= 400) {
            final String message = "HTTP " + code + " " + connection.getResponseMessage();
            connection.disconnect();
            throw new IOException(message);
        }
        return connection;
    }

    /** True when the response's content type (without parameters) is one of the given types. */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types) {
        final String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        final String type = contentType.split(";")[0].trim().toLowerCase(Locale.US);
        for (String unacceptable : types) {
            if (type.equals(unacceptable.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Streams the body into the file. A download the listener aborts returns normally; an aborted
     * or failed download leaves no partial file behind, so a later request starts afresh.
     */
    static void downloadToFile(HttpURLConnection connection, File file, DownloadListener listener) throws IOException {
        final long length = connection.getContentLength();
        listener.setTotalBytes(length > 0 ? length : 0);
        final long chunkSize = listener.getChunkSize();
        boolean complete = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            long bytesSoFar = 0;
            long reported = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                bytesSoFar += count;
                if (bytesSoFar - reported >= chunkSize) {
                    reported = bytesSoFar;
                    if (listener.onProgress(bytesSoFar)) {
                        return;
                    }
                }
            }
            // The last part is reported too, so the progress reaches the whole length.
            if (bytesSoFar > reported && listener.onProgress(bytesSoFar)) {
                return;
            }
            complete = true;
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
