// Stand-in launcher for the booking and geo servers the app talks to; starts local stubs, not the real services.
package com.vallalia.stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServers {
    public static final int BOOKING_PORT = 80;
    public static final int GEO_PORT = 8099;
    private static boolean started;

    private StubServers() {
    }

    /**
     * Starts the booking server (127.0.0.1:80) and the geo server (127.0.0.1:8099) once per JVM.
     * A port already bound (for instance by this class loaded through another class loader) is tolerated.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        serve(BOOKING_PORT, BookingServer::handle);
        serve(GEO_PORT, GeoServer::handle);
        started = true;
    }

    private static void serve(int port, HttpHandler handler) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (BindException e) {
            return; // already running in this JVM
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    Http.send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                    // response already started
                }
            } finally {
                ex.close();
            }
        });
        server.start();
    }
}
