/*
 * Starts one BackendServer per JVM on a free port, lazily on the first get, and points the app at
 * it through the api.base.url system property. Before the server starts, System.out is replaced by
 * a tee that writes both to the old stream and to an in-memory log, so lastSmsCode can search what
 * the server prints. The log only grows and is shared by every test in the run.
 */
package com.zalredor.drivingrecorder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Test support: one backend stand-in on 127.0.0.1 for the whole test run, its URL handed to the
 * app through api.base.url. The server logs the SMS codes it would send; this reads them back.
 */
public final class TestBackend {
    private static BackendServer server;
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    private TestBackend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            final PrintStream out = System.out;
            // The tee keeps console output unchanged; autoflush is on so each println reaches both
            // targets at once.
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    // Server threads print while test threads read the log, so every write and
                    // every read locks on log.
                    synchronized (log) {
                        log.write(b);
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    synchronized (log) {
                        log.write(b, off, len);
                    }
                }
            }, true));
            try {
                // Port 0 lets the system pick a free port, and baseUrl reports the one it chose.
                server = BackendServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The property is set only after the server is up, so code that reads it before the
            // first get does not see it.
            System.setProperty("api.base.url", server.baseUrl());
        }
        return server;
    }

    /** The last SMS code the server would have sent to the phone, or null. */
    public static String lastSmsCode(String phone) {
        String text;
        synchronized (log) {
            text = log.toString();
        }
        // Pattern.quote makes the phone number match literally; the loop keeps the last match, so
        // the newest code wins, and no match leaves null.
        Matcher m = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d+)").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }
}
