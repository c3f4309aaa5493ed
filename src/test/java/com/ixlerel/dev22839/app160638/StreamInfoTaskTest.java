/*
 * Tests StreamInfoTask against a local HTTP server that answers only /7.html, on the same host and
 * port as the stream address. Each test sets the page body and calls fetch, which runs the task,
 * waits for its background work, then drains the main looper so the listener callbacks arrive. The
 * test then checks the recorded callbacks in order.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {
    private HttpServer server;
    /**
     * Read on the server's handler thread, so it is volatile. A null value makes the handler
     * answer 404 with no body.
     */
    private volatile String page;
    private String streamUrl;
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void serveStatusPage() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no response body, which is the case for the
            // 404 answer.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void fetch() throws Exception {
        StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.ListListener() {
            @Override
            public void onStreamInfo(StreamInfo info) {
                calls.add(info);
            }

            @Override
            public void onError(String url, int code) {
                calls.add(url + " " + code);
            }
        });
        task.execute(streamUrl);
        // get only waits for the background work. The listener calls still sit on the paused main
        // looper until idle() runs them.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusPageGivesTheStreamsInfo() throws Exception {
        // Six numbers come before the title: current, status, peak, max, unique and bitrate. The
        // title keeps its own comma because it is the rest of the line.
        page = "<html><body>12,1,40,100,9,128,Artist - Song, live</body></html>";
        fetch();
        assertEquals(1, calls.size());
        StreamInfo info = (StreamInfo) calls.get(0);
        assertEquals("Artist - Song, live", info.getSongTitle());
        assertEquals(12, info.currentListeners);
        assertEquals(1, info.status);
        assertEquals(40, info.peakListeners);
        assertEquals(100, info.maxListeners);
        assertEquals(9, info.uniqueListeners);
        assertEquals(128, info.bitrate);
    }

    @Test
    public void failedStatusPageReportsTheUrlThenGivesEmptyInfo() throws Exception {
        page = null;
        fetch();
        page = "<html><body>Server is not a SHOUTcast v1 server</body></html>";
        fetch();
        // Each failed fetch records two calls: onError with a code, then the shared empty
        // StreamInfo. The 404 reports -1 and the unrecognised page reports -3.
        assertEquals(4, calls.size());
        assertEquals(streamUrl + " -1", calls.get(0));
        assertSame(StreamInfo.empty(), calls.get(1));
        assertEquals(streamUrl + " -3", calls.get(2));
        assertSame(StreamInfo.empty(), calls.get(3));
    }
}
