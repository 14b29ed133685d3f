package com.solneria.toquesparawhatsapp;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream's status from its SHOUTcast server on a background thread and hands it to
 * the callback on the main thread, unless the task was cancelled. Any failure gives
 * StreamMetadata.empty().
 */
public final class RemoteTrackLoader extends AsyncTask<String, Void, StreamMetadata> implements MetadataLoader {
    private MetadataDialogCallback callback;

    public RemoteTrackLoader(MetadataDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * The server answers /7.html with "current listeners, status, peak, max, unique, bitrate, song
     * title", possibly inside <body>...</body>; the song title may itself hold commas.
     */
    private static StreamMetadata parseStatus(String page) {
        String lower = page.toLowerCase(Locale.US);
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        String line = page.substring(start >= 0 ? start + "<body>".length() : 0, end > start ? end : page.length());
        String[] values = line.split(",", 7);
        if (values.length < 7) {
            return StreamMetadata.empty();
        }
        try {
            return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                    Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                    Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
        } catch (NumberFormatException e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final StreamMetadata doInBackground(String... uris) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(uris[0]), "/7.html").openConnection();
            // A SHOUTcast v1 server sends its HTML pages only to a browser; anyone else gets the
            // stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                page.write(buffer, 0, count);
            }
            in.close();
            // The page names no charset; ISO-8859-1 is HTTP's default for text.
            return parseStatus(page.toString("ISO-8859-1"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return StreamMetadata.empty();
    }

    @Override
    protected final void onCancelled() {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(StreamMetadata result) {
        if (!isCancelled() && this.callback != null) {
            this.callback.onStreamMetadata(result);
        }
    }
}
