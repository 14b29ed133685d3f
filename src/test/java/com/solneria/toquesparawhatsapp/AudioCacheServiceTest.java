/*
 * Tests that drive AudioCacheService through download, delete, save and load intents against a
 * local HttpServer, which is started afresh for each test on a free port. The send helper plays
 * the system's part: it calls onStartCommand, then builds and runs each worker service that the
 * call starts. It idles the main looper after each step, so that queued broadcasts and posted
 * results run, and it reads the outcome from the recorded broadcasts. Each test checks that
 * outcome name together with the service's own item state and the file on disk.
 */
package com.solneria.toquesparawhatsapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * AudioCacheService driven by its intents; the audio comes from an HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String PREFIX = "com.solneria.toquesparawhatsapp.";
    /**
     * A fixed 13-byte body served at /tone.mp3; the download test compares the cached file with it
     * byte for byte.
     */
    private static final byte[] AUDIO = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 1, 2, 3};

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String tone;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, and the port actually bound is read back below
        // to build the tone URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tone.mp3", exchange -> answer(exchange, "audio/mpeg", AUDIO));
        // An HTML answer from the same server, used by the test that expects the download to end
        // in ERROR and leave no file behind.
        server.createContext("/page", exchange -> answer(exchange, "text/html; charset=utf-8", "<html></html>".getBytes()));
        server.start();
        tone = "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.mp3";
        // FileDeleteTask runs its background part at once; its result still waits for the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, so the next test can start its own server without
        // waiting.
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The body length is sent as a fixed Content-Length, so the whole body has to be written
        // before the exchange is closed.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Sends the action to the service as a caller does, runs the services it starts in turn,
     * delivers their broadcasts, and answers the last AudioCache broadcast other than STATUS_CHANGE.
     */
    private String send(AudioCacheService service, String action, String extra, String value) throws Exception {
        // Cleared first, so the broadcast scan below sees only what this action caused and nothing
        // sent earlier in the same test.
        shadowOf(app).clearBroadcastIntents();
        // Names are built from the prefix, so DOWNLOAD with FROM_URI becomes PREFIX +
        // AudioCache.action.DOWNLOAD carrying the extra PREFIX + extra.FROM_URI; every call uses
        // start id 1.
        service.onStartCommand(new Intent(PREFIX + "AudioCache.action." + action).putExtra(PREFIX + "extra." + extra, value), 0, 1);
        shadowOf(getMainLooper()).idle();
        Intent started;
        // Drains the queue of started services; a worker that starts another service during its
        // run has that service picked up by the same loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // The worker is built with its start intent and created but never started, and
            // onHandleIntent is then called directly, so the work runs on the test thread. The
            // chain below expects every started service to be one of the three workers.
            Service worker = Robolectric.buildService(type, started).create().get();
            if (worker instanceof FileDownloader) {
                ((FileDownloader) worker).onHandleIntent(started);
            } else if (worker instanceof AudioCacheSaver) {
                ((AudioCacheSaver) worker).onHandleIntent(started);
            } else {
                ((AudioCacheLoader) worker).onHandleIntent(started);
            }
            // Idling after each worker lets its broadcasts and posted results reach the service
            // before the next worker runs.
            shadowOf(getMainLooper()).idle();
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from newest to oldest and skips STATUS_CHANGE, so the final outcome is returned;
        // for example, broadcasts DOWNLOADED then STATUS_CHANGE give DOWNLOADED.
        for (int i = sent.size() - 1; i >= 0; i--) {
            String sentAction = sent.get(i).getAction();
            if (sentAction.startsWith(PREFIX + "AudioCache.broadcast.") && !sentAction.endsWith("STATUS_CHANGE")) {
                return sentAction.substring((PREFIX + "AudioCache.broadcast.").length());
            }
        }
        // When no such broadcast was sent, the null makes the calling assertEquals fail.
        return null;
    }

    private AudioCacheService newService() {
        return Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @Test
    public void downloadCachesTheFileAnswersAlreadyInCacheAndDeleteRemovesIt() throws Exception {
        AudioCacheService service = newService();

        assertEquals("DOWNLOADED", send(service, "DOWNLOAD", "FROM_URI", tone));
        // The path the service chose for this URL; the bytes stored there must equal AUDIO
        // exactly.
        File file = new File(service.getFilePath(tone));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(service.getItem(tone).isCached());
        assertEquals(CacheState.DOWNLOADED, service.getItem(tone).getState());

        assertEquals("ALREADY_IN_CACHE", send(service, "DOWNLOAD", "FROM_URI", tone));

        // DELETE uses FileDeleteTask, whose background part runs at once through the executor
        // override set in serve, and the looper idle in send then delivers its result.
        assertEquals("DELETED", send(service, "DELETE", "FROM_URI", tone));
        assertFalse(file.exists());
        assertFalse(service.getItem(tone).isCached());
    }

    @Test
    public void htmlAnswerEndsInError() throws Exception {
        AudioCacheService service = newService();
        // Only the path differs from the tone URL, so the server answers with its HTML body
        // instead of the audio.
        String page = tone.replace("/tone.mp3", "/page");

        assertEquals("ERROR", send(service, "DOWNLOAD", "FROM_URI", page));
        assertEquals(CacheState.ERROR, service.getStatus(page));
        // The failed download must leave nothing at the path the service would use for the page.
        assertFalse(new File(service.getFilePath(page)).exists());
    }

    @Test
    public void savedCacheLoadsBackInANewService() throws Exception {
        AudioCacheService first = newService();
        send(first, "DOWNLOAD", "FROM_URI", tone);
        // The first service saves its items under the name test_cache.dat, and the second service
        // loads them back from that name.
        assertEquals("SAVED", send(first, "SAVE_CACHE", "FILENAME", "test_cache.dat"));

        AudioCacheService second = newService();
        // A new instance starts without the item, so the checks below can only pass through
        // LOAD_CACHE.
        assertFalse(second.containsItem(tone));
        assertEquals("LOADED", send(second, "LOAD_CACHE", "FILENAME", "test_cache.dat"));
        assertTrue(second.isDownloaded(tone));
        // The loaded entry must point at the same cached file that the first service downloaded.
        assertEquals(first.getFilePath(tone), second.getFilePath(tone));
    }
}
