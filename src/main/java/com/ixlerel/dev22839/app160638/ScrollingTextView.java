/*
 * TextView whose focus-change handlers forward only gains to super and drop losses, so TextView's
 * own handling of losing focus never runs for view or window focus.
 */
package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A {@linkplain TextView} that always reports itself as focused.
 */
public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context) {
        super(context);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A loss is swallowed here; together with isFocused returning true, TextView stays in its
        // focused state after another view takes focus.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // The same rule applies to window focus, so the view keeps its focused state when its
        // window loses focus.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
