/*
 * Shows dialog 2 for an item using only its title and description, leaving artist, album, year and
 * the shoutcast field empty.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910513_f246285b97$17 implements Runnable {
   final Podcast_1580910513_f246285b97 this$0;
   final AudioItem val$item;

   Podcast_1580910513_f246285b97$17(Podcast_1580910513_f246285b97 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Podcast_1580910513_f246285b97.access$3800(this.this$0);
      // Unlike the track-info callback, this calls access$4000 before the fields are filled.
      Podcast_1580910513_f246285b97.access$4000(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Podcast_1580910513_f246285b97.access$3600(this.this$0);
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
