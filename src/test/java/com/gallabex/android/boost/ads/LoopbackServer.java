package com.gallabex.android.boost.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The ads tests' server at the address the app's URL settings name, and their bounded waits. */
public final class LoopbackServer {
    private LoopbackServer() {
    }

    /** Binds 127.0.0.1:8080, waiting up to 20 s while another test class still holds it. */
    public static HttpServer start() throws Exception {
        for (int i = 0; ; i++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
                server.start();
                return server;
            } catch (BindException e) {
                if (i == 40) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Answers GET path with 200 and the body's current value. */
    public static void answer(HttpServer server, String path, Supplier<String> body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (worker threads answer in real time), 36 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
