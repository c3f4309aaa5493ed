/*
 * Paints a drawable over the four edge bands covered by system-window insets, on top of the
 * children. The drawable comes from index 0 of the styleable array, and fitSystemWindows stores a
 * copy of the insets, turns drawing on only when a drawable exists, and requests a redraw. Then
 * draw paints the top, bottom, left and right bands after the normal content. Attaching makes the
 * view the drawable's callback, and detaching clears it.
 */
package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;
    private Rect insets;
    /**
     * Reused for each of the four bands, so draw creates no Rect per frame.
     */
    private Rect scrimBounds = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, AttrStyleables.Styleable.ScrimInsetsFrameLayout, defStyle, 0);
        if (attributes == null) return;
        scrimDrawable = attributes.getDrawable(0);
        attributes.recycle();
        // Drawing stays off until insets arrive, when fitSystemWindows turns it on if there is a
        // drawable.
        setWillNotDraw(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // A copy is kept so later changes to the passed Rect do not move the bands; super is not
        // called, so no padding is applied from the insets.
        this.insets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        // Returning true marks the insets as consumed, so they are not passed on to other views.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The scrim is drawn after super.draw so it lies over the children.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && scrimDrawable != null) {
            // The save count lets restoreToCount undo the translate below.
            int saveCount = canvas.save();
            // Translating by the scroll offset keeps the bands fixed on screen while the content
            // scrolls.
            canvas.translate(getScrollX(), getScrollY());
            // Top
            scrimBounds.set(0, 0, width, insets.top);
            // Example: a 1080x1920 view with insets top 63, bottom 126 and left 0 gets a top band
            // over rows 0 to 63, a bottom band over 1794 to 1920, and a left band of zero width;
            // the side bands run only between the top and bottom bands, so corners are painted
            // once.
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Bottom
            scrimBounds.set(0, height - insets.bottom, width, height);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Left
            scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Right
            scrimBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // As callback, the view can be invalidated when the drawable changes or animates;
            // detaching clears the callback so the drawable stops referring to this view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }
    public interface OnInsetsCallback {
    }
}
