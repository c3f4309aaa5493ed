/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlerel.dev22839.app160638;

public final class AdConstants {
}
