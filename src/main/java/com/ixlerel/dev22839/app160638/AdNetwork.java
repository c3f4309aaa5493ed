package com.ixlerel.dev22839.app160638;

/**
 * Ids of the ad networks the helpers report from getAdNetwork().
 */
public final class AdNetwork {
    public static final int NONE = 0;
    public static final int APPLOVIN = 1;

    private AdNetwork() {
    }
}
