package com.tencent.calvaza.ds.album

/**
 * Marks a function whose behaviour needs a test (the comment next to the mark says what to check).
 * Source-only: it changes nothing at run time.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class RequireTest
