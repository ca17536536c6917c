/*
 * Daily check interval with a 30-day clean span, both in milliseconds.
 */
package com.tencent.calvaza.feature

class ShortenBookStorageCleanOff : BaseShortenBookStorageClean() {
    override fun checkTimeSpan(): Long {
        return (24 * 60 * 60 * 1000 //1 days
                ).toLong()
    }

    override fun cleanTimeSpan(): Long {
        // The L suffix keeps this in Long: 2,592,000,000 ms exceeds Int.MAX_VALUE.
        return (30L * 24 * 60 * 60 * 1000 //30 days
                ).toLong()
    }
}
