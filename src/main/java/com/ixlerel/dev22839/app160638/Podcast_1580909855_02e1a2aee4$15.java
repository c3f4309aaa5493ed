/*
 * Listener that hands a stream's StreamInfo, with the AudioItem it was made for, to the owner
 * through access$2300; on error it stores the returned html in owner.lastBadHtml only for codes -3
 * and -1 and ignores other codes.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580909855_02e1a2aee4$15 implements StreamInfoLoader.ListListener
{
    final AudioItem item;
    private final Podcast_1580909855_02e1a2aee4 owner;

    Podcast_1580909855_02e1a2aee4$15(Podcast_1580909855_02e1a2aee4 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void
    onStreamInfo(StreamInfo streamInfo)
    {
        Podcast_1580909855_02e1a2aee4.access$2300(owner, item, streamInfo);
    }

    @Override
    public final void
    onError(String html, int errorCode)
    {
        if (errorCode == -3 || errorCode == -1)
        {
            owner.lastBadHtml = html;
        }
    }
}
