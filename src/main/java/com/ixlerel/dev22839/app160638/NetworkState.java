package com.ixlerel.dev22839.app160638;

import android.os.Environment;

/**
 * Whether the cached audio files can be used and downloads may start. Both are about external
 * storage, where the cache keeps its files.
 */
public final class NetworkState {

    private NetworkState() {
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Without a Context the network cannot be seen; FileDownloader reports network failures. */
    public static boolean isDownloadAllowed() {
        return isExternalStorageAvailable();
    }
}
