/*
 * Lazy-holder singleton: nested Holder creates the only instance on first access.
 */
package com.ixlerel.dev22839.app160638;

public final class InstanceHolder {

    private InstanceHolder() {}

    static final class Holder {

        public static final InstanceHolder INSTANCE = new InstanceHolder();

    }

}
