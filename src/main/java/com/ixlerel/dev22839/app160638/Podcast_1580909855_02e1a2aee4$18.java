/*
 * Runnable that removes the owner's dialog 3 and shows the unable_to_get_track_info string as a
 * toast; duration 1 equals Toast.LENGTH_LONG.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580909855_02e1a2aee4$18 implements Runnable
{
    private final Podcast_1580909855_02e1a2aee4 owner;

    Podcast_1580909855_02e1a2aee4$18(Podcast_1580909855_02e1a2aee4 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void
    run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

}
