package com.ixlerel.dev22839.app160638;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's SHOUTcast status page (scheme://host:port/7.html) in the background.
 * The listener's onStreamInfo is called once: with the stream's info, or with
 * {@link StreamInfo#empty()} after onError(url, code) when the page could not be had (-1) or read
 * (-3). Nothing is called once the task is cancelled.
 */
final class StreamInfoTask extends LoadTask<String, StreamInfo> {

    interface ListListener {
        void onStreamInfo(StreamInfo info);

        /** url is the stream URL the task was executed with. */
        void onError(String url, int code);
    }

    private static final int ERROR_DOWNLOAD = -1;
    private static final int ERROR_PARSE = -3;

    private final ListListener listener;
    private String url;
    private int error;

    StreamInfoTask(ListListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... params) {
        url = params[0];
        String page;
        try {
            page = download(url);
        } catch (IOException e) {
            error = ERROR_DOWNLOAD;
            return null;
        }
        StreamInfo info = StreamItemParser.parse(page);
        if (info == null)
            error = ERROR_PARSE;
        return info;
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        if (info == null) {
            listener.onError(url, error);
            info = StreamInfo.empty();
        }
        listener.onStreamInfo(info);
    }

    private static String download(String streamUrl) throws IOException {
        URL stream = new URL(streamUrl);
        URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
        HttpURLConnection connection = (HttpURLConnection) page.openConnection();
        try {
            // SHOUTcast v1 servers send the audio instead of the page to clients that are not
            // browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
