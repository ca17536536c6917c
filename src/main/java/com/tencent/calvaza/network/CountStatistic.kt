/*
 * Holds the two AtomicInteger objects it is given, so callers still holding them see every update.
 */
package com.tencent.calvaza.network

import java.util.concurrent.atomic.AtomicInteger

class CountStatistic {
    val count: AtomicInteger
    val nextReport: AtomicInteger

    constructor(count: AtomicInteger, nextReport: AtomicInteger) {
        this.count = count
        this.nextReport = nextReport
    }
}
