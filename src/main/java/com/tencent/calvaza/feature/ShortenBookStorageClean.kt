package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Automatic clean of unread books' stored data, under the key "book_storage_clean" (off by
 * default; see moai.feature.ShortenBookStorageCleanWrapper): On checks every 10 s and cleans data
 * older than 5 min (a debug setting), Off uses the normal spans.
 */
interface ShortenBookStorageClean : Feature {
    /** Runs a clean in the background when checkTimeSpan has passed since the last one. */
    fun clean()

    /** The least time (ms) between two checks. */
    fun checkTimeSpan(): Long

    /** How long (ms) a book stays unread before its data is cleaned. */
    fun cleanTimeSpan(): Long
}
