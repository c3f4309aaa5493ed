package com.ixlerel.dev22839.app160638;

/**
 * Status of a podcast's PlaylistManager. It is stored by name() in the manager's preferences and
 * sent by name() in its broadcasts, and read back with valueOf: do not rename the constants.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
