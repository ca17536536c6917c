package com.tencent.calvaza.ds.utils

import android.os.SystemClock
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * The string cut to at most [max] characters, for logging.
 */
fun String.atMost(max: Int): String = if (length <= max) this else substring(0, maxOf(max, 0))

/**
 * Milliseconds since this SystemClock.elapsedRealtime() value.
 */
fun Long.getCost(): Long = SystemClock.elapsedRealtime() - this

/**
 * Milliseconds since this CurrentTime.
 */
fun CurrentTime.getCost(): Long = costInMill

fun CurrentTime.getCostInMill(): Long = costInMill

/**
 * Whole seconds of a millisecond value (truncated).
 */
fun Long.getMillAsSec(): Long = this / 1000L
fun Int.getMillAsSec(): Long = this / 1000L

/**
 * 1 for true, 0 for false, as the server's flags are numbers.
 */
fun Boolean.asInt(): Int = if (this) 1 else 0

/**
 * A number flag from the server: any value but 0 is true.
 */
fun Int.asBoolean(): Boolean = this != 0
fun Long.asBoolean(): Boolean = this != 0L

/**
 * The value rounded half up to [decimals] places.
 */
fun Float.roundToDecimals(decimals: Int): Float =
    if (isNaN() || isInfinite()) this else BigDecimal(toDouble()).setScale(decimals, RoundingMode.HALF_UP).toFloat()

fun Double.roundToDecimals(decimals: Int): Double =
    if (isNaN() || isInfinite()) this else BigDecimal(this).setScale(decimals, RoundingMode.HALF_UP).toDouble()

/**
 * A one-element list of the value, or an empty list for null.
 */
fun <T : Any> T?.toListOrEmpty(): List<T> = if (this == null) emptyList() else listOf(this)

/**
 * The elements of the array, read lazily in index order.
 */
fun <T> AtomicReferenceArray<T>.asSequence(): Sequence<T> {
    val array = this
    return sequence {
        for (i in 0 until array.length()) {
            yield(array.get(i))
        }
    }
}

/**
 * The id as the text key used by the job maps.
 */
fun Int.getContent(): String = toString()
