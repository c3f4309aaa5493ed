package com.ixlerel.dev22839.app160638;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes that keep the app's PendingIntents distinct: every call gives a new one.
 */
public final class RequestCodes {

    private static final AtomicInteger last = new AtomicInteger();

    private RequestCodes() {
    }

    public static int next() {
        return last.incrementAndGet();
    }
}
