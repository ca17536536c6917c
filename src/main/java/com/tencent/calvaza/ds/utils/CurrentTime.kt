/*
 * Wraps System.nanoTime readings, which only mean something as differences; cost subtracts a start
 * reading from a fresh one, and costInMill gives that span in milliseconds.
 */
package com.tencent.calvaza.ds.utils

class CurrentTime(
    private val time: Long = System.nanoTime()
) {
    operator fun minus(time: CurrentTime): CurrentTime {
        return CurrentTime(time = this.time - time.time)
    }

    fun millTime(): Long {
        // Integer division truncates: 1_999_999 ns gives 1 ms.
        return time / 1000_000
    }

    operator fun compareTo(time: CurrentTime): Int {
        return this.time.compareTo(time.time)
    }

    fun nanoTime(): Long = time

    override fun toString(): String = "CurrentTime(time=$time)"
}

val CurrentTime.cost: CurrentTime
    get() = CurrentTime() - this

val CurrentTime.costInMill: Long
    get() = this.cost.millTime()
