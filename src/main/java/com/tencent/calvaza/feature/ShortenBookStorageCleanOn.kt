/*
 * Short schedule: a 10-second check interval and a 5-minute clean span, both in milliseconds, for
 * the throttled cleanup.
 */
package com.tencent.calvaza.feature

class ShortenBookStorageCleanOn : BaseShortenBookStorageClean() {
    override fun checkTimeSpan(): Long {
        return (10 * 1000 * 1 //10s
                ).toLong()
    }

    override fun cleanTimeSpan(): Long {
        return (5 * 60 * 1000 //5m
                ).toLong()
    }
}
