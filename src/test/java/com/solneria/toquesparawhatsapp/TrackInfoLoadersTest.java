/*
 * Checks the two loaders the screens use. RemoteTrackLoader is handed a stream URI, and its
 * callback gets a StreamMetadata read from a local HTTP server's status page, or the shared
 * StreamMetadata.empty() when no connection can be made. MetadataLoadTask is handed an asset
 * descriptor, and its callback gets a TrackInfo built from the tags registered with the shadow
 * retriever. Each test waits up to 20 seconds on the task's get and then idles the main looper, so
 * that anything posted there reaches the callback before the result is read.
 */
package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadersTest {
    @Test
    public void remoteTrackLoaderReadsTheShoutcastStatusPage() throws Exception {
        // Port 0 lets the system pick a free port; the test reads it back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The URI given is /;stream.mp3, yet only /7.html answers, so the loader must derive the
        // status page path from the stream's host and port.
        server.createContext("/7.html", exchange -> {
            // Like a SHOUTcast v1 server: the status page for a browser, the stream for others.
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            // Only a browser-like User-Agent gets the status line; any other agent gets plain
            // audio bytes with no fields to parse.
            byte[] page = (agent != null && agent.contains("Mozilla")
                    ? "<html><body>12,1,40,100,9,128,Band - Song, Live</body></html>" : "ID3 audio").getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            StreamMetadata metadata = loadStream("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
            // The comma-separated fields are read in order: 12 current listeners, 1 status, 40
            // peak, 100 max, 9 unique, 128 bitrate; the rest, comma included, is the title.
            assertEquals(12, metadata.getCurrentListeners());
            assertEquals(1, metadata.getServerStatus());
            assertEquals(40, metadata.getPeakListeners());
            assertEquals(100, metadata.getMaxListeners());
            assertEquals(9, metadata.getUniqueListeners());
            assertEquals(128, metadata.getBitrate());
            assertEquals("Band - Song, Live", metadata.getSongTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void remoteTrackLoaderGivesEmptyWhenTheServerRefuses() throws Exception {
        // Binding a free port and closing it again leaves a port that nothing listens on, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        // assertSame requires the shared empty instance, not just an equal object.
        assertSame(StreamMetadata.empty(), loadStream("http://127.0.0.1:" + port + "/"));
    }

    @Test
    public void metadataLoadTaskGivesTheAssetsTags() throws Exception {
        File file = File.createTempFile("tone", ".mp3");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // The 64 bytes only give the file a length; the shadow retriever answers from its
        // registry, not from the content.
        out.write(new byte[64]);
        out.close();
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        // The key uses the same descriptor and range as the AssetFileDescriptor given to the task,
        // so the task's lookup finds these tags.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, file.length());
        // No artist tag: the album artist stands in for it.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        // One-element array so the callback lambda can store its result.
        TrackInfo[] result = new TrackInfo[1];
        MetadataLoadTask task = new MetadataLoadTask(info -> result[0] = info);
        // The raw call the screens make.
        task.execute(afd).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Band", result[0].getArtist());
        assertEquals("Tones", result[0].getAlbum());
        assertEquals("2013", result[0].getYear());
    }

    private static StreamMetadata loadStream(String uri) throws Exception {
        StreamMetadata[] result = new StreamMetadata[1];
        new RemoteTrackLoader(metadata -> result[0] = metadata).execute(uri).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }
}
