/*
 * A RecyclerView that swaps its adapter for null whenever it leaves the window, passing true so
 * the views already bound are removed and recycled.
 */
package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass detach, so the list is detached before its adapter is dropped.
        swapAdapter(null, true);
    }
}
