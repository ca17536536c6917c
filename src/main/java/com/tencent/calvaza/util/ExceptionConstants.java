/*
 * Shared message fragments for argument checks (empty, negative, null, non-positive) plus a
 * main-thread label, all compile-time constants.
 */
package com.tencent.calvaza.util;

public final class ExceptionConstants {
    public static final String NOT_EMPTY = "cannot be empty";
    public static final String NOT_NEGATIVE = "cannot be negative";
    public static final String NOT_NULL = "cannot be not null";
    public static final String NOT_NULL_NOT_EMPTY = "cannot be not null or empty";
    public static final String POSITIVE = "cannot be negative or zero";
    public static final String RUN_IN_MAIN_THREAD = "main thread";
}
