/*
 * Runnable that starts an animation on a view it holds only weakly, so a pending run cannot keep
 * the view from being collected.
 */
package com.ixlerel.dev22839.app160638;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(final View view, final Animation animation) {
        this.viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        final View view = viewRef.get();
        // Does nothing once the view has been collected or no animation was given.
        if (view != null && animation != null) {
            if (view.getVisibility() == View.GONE) {
                return; // No need to animate if view will not be visible.
            }
            view.startAnimation(animation);
        }
    }

}
