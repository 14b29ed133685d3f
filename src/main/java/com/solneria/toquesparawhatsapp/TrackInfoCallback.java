/*
 * Receives track metadata for Audio45614. It removes dialog 3 and clears the pending item, then
 * fills the title and description from the item and the artist, album and year from the result, or
 * empty strings when the result is null. Finally it sets trackInfoShowing and shows dialog 2.
 */
package com.solneria.toquesparawhatsapp;

final class TrackInfoCallback implements TrackInfoListener {
  Audio45614 audio;
  
  AudioItem item;
  
  TrackInfoCallback(Audio45614 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataResult(TrackInfo info) {
    audio.removeDialog(3);
    Audio45614.clearPendingTrackInfoItem(audio);
    audio.trackInfoTitle = item.getTitle();
    if (info != null) {
      audio.trackInfoArtist = info.getArtist();
      audio.trackInfoAlbum = info.getAlbum();
      audio.trackInfoYear = info.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    } 
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = this.item.getDescription();
    Audio45614.clearTrackInfoLoader(audio);
    audio.trackInfoShowing = true;
    Audio45614.resetTrackInfoScrollY(audio);
    audio.showDialog(2);
  }
}
