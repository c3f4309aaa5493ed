/*
 * Forwards one audio item's StreamInfoTask result to the activity through access$2300; on error it
 * keeps the returned HTML in lastBadHtml only for error codes -3 and -1, and ignores other codes.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910513_f246285b97$15 implements StreamInfoTask.ListListener {
   final Podcast_1580910513_f246285b97 this$0;
   final AudioItem val$item;

   Podcast_1580910513_f246285b97$15(Podcast_1580910513_f246285b97 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onResult(StreamInfo streamInfo) {
      Podcast_1580910513_f246285b97.access$2300(this.this$0, this.val$item, streamInfo);
   }

   @Override
   public final void onError(String html, int errorCode) {
      if (errorCode == -3 || errorCode == -1) {
         this.this$0.lastBadHtml = html;
      }

   }
}
