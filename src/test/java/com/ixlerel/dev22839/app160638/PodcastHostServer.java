package com.ixlerel.dev22839.app160638;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves stubs/podcast-host (the podcast host stand-in: feeds and episode audio) on
 * http://127.0.0.1:8089/, the address the podcasts' resource arrays name. Other paths get 404.
 */
final class PodcastHostServer {
    static final int PORT = 8089;
    private static HttpServer server;

    private PodcastHostServer() {
    }

    /** Starts the server once per JVM; a host already serving on the port is used as it is. */
    static synchronized void start() throws IOException {
        if (server != null)
            return;
        final Path root = Paths.get("stubs", "podcast-host").toAbsolutePath().normalize();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.err.println("127.0.0.1:" + PORT + " is in use; using the server that holds it");
            return;
        }
        server.createContext("/", exchange -> {
            final Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            final byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type",
                    file.toString().endsWith(".xml") ? "application/rss+xml" : "audio/wav");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
