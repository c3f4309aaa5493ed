/*
 * When track info arrives, closes dialog 3, fills the activity's trackInfo fields from the item
 * and the result, and opens dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910513_f246285b97$16 implements TrackInfoCallback {
   final Podcast_1580910513_f246285b97 this$0;
   final AudioItem val$item;

   Podcast_1580910513_f246285b97$16(Podcast_1580910513_f246285b97 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      Podcast_1580910513_f246285b97.access$3800(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      // A null result still leads to the dialog, with empty artist, album and year.
      if (trackInfo != null) {
         this.this$0.trackInfoArtist = trackInfo.artist;
         this.this$0.trackInfoAlbum = trackInfo.album;
         this.this$0.trackInfoYear = trackInfo.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      // The shoutcast field is always cleared here, whatever the result holds.
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      // Every field is assigned before access$3600, access$4000 and showDialog(2) run.
      Podcast_1580910513_f246285b97.access$3600(this.this$0);
      this.this$0.showingTrackInfo = true;
      Podcast_1580910513_f246285b97.access$4000(this.this$0);
      this.this$0.showDialog(2);
   }
}
