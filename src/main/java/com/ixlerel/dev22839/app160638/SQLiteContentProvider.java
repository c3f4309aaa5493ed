/*
 * Abstract ContentProvider base that declares one ThreadLocal Boolean, giving each thread its own
 * value.
 */
package com.ixlerel.dev22839.app160638;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<>();
}
