package com.tencent.calvaza.ds.cache

/**
 * A value that knows when it was made: timestamp is in milliseconds (CurrentTime().millTime()),
 * and TimelinessObjectCache drops the value once it is older than the cache's period of validity.
 */
interface Timeliness {
    val timestamp: Long
}
