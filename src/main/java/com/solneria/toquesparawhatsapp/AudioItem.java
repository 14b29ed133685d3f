package com.solneria.toquesparawhatsapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its type is the word from the screen's track_types array: "asset" (a
 * file under the app's assets, its URI a path there), "stream" (a remote file at its URI) or
 * "live" (a live stream at its URI).
 */
public class AudioItem implements Parcelable {
    static final String TYPE_ASSET = "asset";
    static final String TYPE_LIVE = "live";

    final String title;
    final String uri;
    final String description;
    final String artist;
    final String album;
    final String year;
    final String type;

    public AudioItem(String title, String uri, String description, String artist, String album,
                     String year, String type) {
        this.title = title;
        this.uri = uri;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.type = type;
    }

    /**
     * An item with no title, URI or type, which is the same item as no real track.
     */
    public static AudioItem emptyItem() {
        return new AudioItem("", "", "", null, null, null, "");
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public boolean isAsset() {
        return TYPE_ASSET.equals(type);
    }

    /**
     * Remote items have a URI worth showing and sharing; an asset's is only a path in the app.
     */
    public boolean hasUri() {
        return !isAsset();
    }

    /**
     * Remote items can be downloaded into the cache.
     */
    public boolean isCacheable() {
        return !isAsset();
    }

    public StreamType getStreamType() {
        return TYPE_LIVE.equals(type) ? StreamType.LIVE : StreamType.STREAM;
    }

    /**
     * Same title, URI, description and type.
     */
    public boolean isSameItem(AudioItem other) {
        return (other != null) && equal(title, other.title) && equal(uri, other.uri)
                && equal(description, other.description) && equal(type, other.type);
    }

    /**
     * Two missing items are the same track too.
     */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        return (a == null) ? (b == null) : a.isSameItem(b);
    }

    private static boolean equal(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(uri);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(type);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
