/*
 * Removes dialog 3 and shows dialog 2 with only the item's title and description, leaving artist,
 * album, year and shoutcast empty. It first clears the pending item, scroll offset and loader, and
 * it sets trackInfoShowing, which DismissFlagOnCancel and DismissFlagOnClick clear again.
 */
package com.solneria.toquesparawhatsapp;

final class TrackInfoFallback implements Runnable {
  Audio45614 audio;
  
  AudioItem item;
  
  TrackInfoFallback(Audio45614 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void run() {
    audio.removeDialog(3);
    Audio45614.clearPendingTrackInfoItem(audio);
    Audio45614.resetTrackInfoScrollY(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    Audio45614.clearTrackInfoLoader(audio);
    audio.trackInfoShowing = true;
    audio.showDialog(2);
  }
}
