package com.ixlerel.dev22839.app160638;

import java.util.HashMap;
import java.util.Map;

/**
 * Which ad networks are switched on, by helper name. A missing entry leaves the helper's own
 * default (AppLovin counts it as enabled).
 */
public final class AdSettings {
    private static final AdSettings INSTANCE = new AdSettings();

    public final Map<String, Boolean> enabledNetworks = new HashMap<String, Boolean>();

    private AdSettings() {
    }

    public static AdSettings getInstance() {
        return INSTANCE;
    }
}
