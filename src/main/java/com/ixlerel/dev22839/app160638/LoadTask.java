package com.ixlerel.dev22839.app160638;

import android.os.AsyncTask;

/**
 * Base of the track-info tasks. An activity keeps the running one in a LoadTask field so that it
 * can cancel it when the loading dialog is cancelled or the activity goes away.
 */
abstract class LoadTask<P, R> extends AsyncTask<P, Void, R> {
}
