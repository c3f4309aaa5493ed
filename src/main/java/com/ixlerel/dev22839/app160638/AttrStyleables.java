package com.ixlerel.dev22839.app160638;

/** Attribute sets read by the app's custom views. */
final class AttrStyleables {
    private AttrStyleables() {
    }

    static final class Styleable {
        /** Index 0: the scrim drawable painted over the inset strips. */
        static final int[] ScrimInsetsFrameLayout = {R.attr.insetForeground};

        private Styleable() {
        }
    }
}
