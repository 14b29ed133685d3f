/*
 * Six setters each store one tag and return this same builder so calls can chain, and build()
 * hands the values held at that moment to the TrackInfo constructor in the order title, artist,
 * album, year, duration, genre.
 */
package com.solneria.toquesparawhatsapp;

/**
 * Collects the tags of a track one by one; a tag never set stays null.
 */
final class TrackInfoBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackInfoBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call creates a new TrackInfo, so a tag set after building changes only later builds and
     * leaves an earlier result as it was.
     */
    TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
