package com.solneria.toquesparawhatsapp;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one intent at a time on the worker thread. It broadcasts
 * DOWNLOADING when the answer is accepted, then DOWNLOADED, CANCELLED or ERROR (with
 * ERROR_MESSAGE), each with FROM_URI and TO_PATH. An answer whose content type starts with one of
 * UNACCEPTABLE_MIME_TYPES is refused. CANCEL also acts in onStartCommand on the main thread, so it
 * reaches the download that is running; a cancelled or failed download leaves no file behind.
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL = "com.solneria.toquesparawhatsapp.FileDownloader.action.CANCEL";

    private static final String EXTRA_FROM_URI = "com.solneria.toquesparawhatsapp.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.solneria.toquesparawhatsapp.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER = "com.solneria.toquesparawhatsapp.extra.ACCEPT_HEADER";
    private static final String EXTRA_AUTOPLAY = "com.solneria.toquesparawhatsapp.extra.AUTOPLAY";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.solneria.toquesparawhatsapp.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_ERROR_MESSAGE = "com.solneria.toquesparawhatsapp.extra.ERROR_MESSAGE";

    private static final String BROADCAST_DOWNLOADING = "com.solneria.toquesparawhatsapp.FileDownloader.broadcast.DOWNLOADING";
    private static final String BROADCAST_DOWNLOADED = "com.solneria.toquesparawhatsapp.FileDownloader.broadcast.DOWNLOADED";
    private static final String BROADCAST_CANCELLED = "com.solneria.toquesparawhatsapp.FileDownloader.broadcast.CANCELLED";
    private static final String BROADCAST_ERROR = "com.solneria.toquesparawhatsapp.FileDownloader.broadcast.ERROR";

    /**
     * URI whose download is to stop. Set on the main thread by onStartCommand and read by the
     * worker thread, hence volatile. The CANCEL intent clears it when its own turn comes, as by
     * then the download it aimed at has ended.
     */
    private volatile String cancelledUri;

    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelledUri = intent.getStringExtra(EXTRA_FROM_URI);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        if (ACTION_CANCEL.equals(intent.getAction())) {
            if (fromUri.equals(cancelledUri)) {
                cancelledUri = null;
            }
            return;
        }

        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptables = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        final File file = new File(toPath);

        HttpURLConnection connection = null;
        // Set once the file is opened for writing: only then does a failure delete it
        boolean writing = false;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", acceptHeader);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                broadcastError(fromUri, toPath, "HTTP " + responseCode + " " + connection.getResponseMessage());
                return;
            }
            String contentType = connection.getContentType();
            if (contentType != null) {
                for (String unacceptable : unacceptables) {
                    if (contentType.toLowerCase().startsWith(unacceptable.toLowerCase())) {
                        broadcastError(fromUri, toPath, "Unacceptable content type " + contentType);
                        return;
                    }
                }
            }

            Intent downloading = newBroadcast(BROADCAST_DOWNLOADING, fromUri, toPath);
            sendBroadcast(downloading);

            boolean cancelled = false;
            InputStream in = new BufferedInputStream(connection.getInputStream());
            try {
                writing = true;
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        if (fromUri.equals(cancelledUri)) {
                            cancelled = true;
                            break;
                        }
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            if (cancelled) {
                file.delete();
                sendBroadcast(newBroadcast(BROADCAST_CANCELLED, fromUri, toPath));
            } else {
                Intent downloaded = newBroadcast(BROADCAST_DOWNLOADED, fromUri, toPath);
                downloaded.putExtra(EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(downloaded);
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            if (writing) {
                file.delete();
            }
            broadcastError(fromUri, toPath, ioEx.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcastError(String fromUri, String toPath, String message) {
        Intent broadcast = newBroadcast(BROADCAST_ERROR, fromUri, toPath);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(broadcast);
    }

    private static Intent newBroadcast(String action, String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_TO_PATH, toPath);
        return broadcast;
    }
}
