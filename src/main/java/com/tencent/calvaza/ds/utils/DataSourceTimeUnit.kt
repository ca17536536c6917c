/*
 * Converts durations between milliseconds, minutes and days, with each unit overriding the three
 * conversions. Conversions to finer units multiply through multiplySaturated, clamping to
 * Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing, while conversions to coarser units
 * divide and truncate toward zero. The Int and Long extensions at the end pick a source unit and
 * call the matching conversion.
 */
package com.tencent.calvaza.ds.utils

enum class DataSourceTimeUnit {
    MILLISECONDS {

        override fun toMillis(d: Long): Long = d

        // Truncates: 86_399_999 ms is 0 days.
        override fun toDays(d: Long): Long = d / 24L / 60L / 60L / 1000L

        override fun toSeconds(d: Long): Long = d / 1000L
    },
    MINUTES {

        override fun toMillis(d: Long): Long = multiplySaturated(d, 60_000L, MAX / 60_000L)

        // Truncates toward zero: 2_879 minutes is 1 day.
        override fun toDays(d: Long): Long = d / 60 / 24L

        override fun toSeconds(d: Long): Long = multiplySaturated(d, 60L, MAX / 60L)
    },
    DAYS {
        override fun toMillis(d: Long): Long = multiplySaturated(d, 24L * 60 * 60 * 1000L, MAX / (24L * 60 * 60 * 1000L))
        override fun toSeconds(d: Long): Long = multiplySaturated(d, 24L * 60 * 60, MAX / (24L * 60 * 60))
        override fun toDays(d: Long): Long = d
    };

    abstract fun toMillis(d: Long): Long
    abstract fun toDays(d: Long): Long
    abstract fun toSeconds(d: Long): Long

    companion object {

        private const val C0 = 1L
        private const val C1 = C0 * 1000L
        private const val C2 = C1 * 1000L
        private const val C3 = C2 * 1000L
        private const val C4 = C3 * 60L
        private const val C5 = C4 * 60L
        @Suppress("unused")
        private const val C6 = C5 * 24L

        private const val MAX = Long.MAX_VALUE

        // Multiplies d by m, saturating at Long.MAX_VALUE / Long.MIN_VALUE when |d| exceeds over
        private fun multiplySaturated(d: Long, m: Long, over: Long): Long {
            // over is MAX / m, the largest |d| whose product still fits; for days to millis it is
            // 106_751_991_167, so one more day returns MAX.
            return if (d > over) {
                MAX
            } else if (d < -over) {
                Long.MIN_VALUE
            } else {
                d * m
            }
        }
    }
}

val Int.dayAsMill: Long
    get() = DataSourceTimeUnit.DAYS.toMillis(this.toLong())

val Int.dayAsSec: Long
    get() = DataSourceTimeUnit.DAYS.toSeconds(this.toLong())

val Int.minAsMill: Long
    get() = DataSourceTimeUnit.MINUTES.toMillis(this.toLong())

val Long.millAsDay: Long
    get() = DataSourceTimeUnit.MILLISECONDS.toDays(this)

val Long.millAsSec: Long
    get() = DataSourceTimeUnit.MILLISECONDS.toSeconds(this)
