package com.ixlerel.dev22839.app160638;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder the app's services return from onBind. It holds its service weakly, so a bound
 * screen gets null once the service is gone.
 */
public class ServiceBinder<S> extends Binder {

    public final WeakReference<S> serviceRef;

    ServiceBinder(S service) {
        serviceRef = new WeakReference<>(service);
    }
}
