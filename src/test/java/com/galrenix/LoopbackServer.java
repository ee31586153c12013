/*
 * A test HTTP server on a loopback port picked by the OS. The constructor starts it and points
 * http.proxyHost and http.proxyPort at it, so plain-http requests to any host reach it; stop
 * clears those properties before stopping. The handler looks up the request path in files. waitFor
 * pumps Robolectric's paused main looper, so callbacks posted from background threads run while a
 * test polls.
 */
package com.galrenix;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * An HTTP server on 127.0.0.1 that the JVM's proxy settings point at, so that the code's own
 * ".example" URLs reach it. It serves the bodies put in files by path; any other path gets 404.
 */
public class LoopbackServer {

    /**
     * A concurrent map, because the server's handler threads read it while the test thread adds
     * and removes bodies.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the OS choose a free port, which is read back with getAddress for the proxy
        // setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A proxied request carries an absolute URI, but getPath keeps only the path, such as
            // "/1001.mp4", which is the key in files.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // An empty body has length 0, which HttpServer sends chunked with no
                // Content-Length; DownloadTest relies on this.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main looper, including ones posted from background
            // threads since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last pass
            // still passes.
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                // The short sleep gives background download threads time to work between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
