/*
 * Mutable holder for one set of tags. Album, artist, genre and title start as empty strings, with
 * an empty raw list of items and a fixed owner. The byte constructor only delegates to the private
 * one, and its argument is ignored.
 */
package com.solneria.toquesparawhatsapp;

import java.util.ArrayList;
import java.util.List;

final class MetadataInfo {
    String album = "";
    String artist = "";
    String genre = "";
    List items = new ArrayList();
    final MetadataOwner owner;
    String title = "";

    private MetadataInfo(MetadataOwner owner) {
        this.owner = owner;
    }

    MetadataInfo(MetadataOwner owner, byte b) {
        this(owner);
    }
}
