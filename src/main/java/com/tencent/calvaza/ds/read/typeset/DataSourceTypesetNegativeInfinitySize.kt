/*
 * Defines a negative infinite size: calcWidth and charFactor both return Float.NEGATIVE_INFINITY.
 * Multiplying or dividing by a positive number keeps it as it is. Zero or a negative number turns
 * it into positive infinity, so div(0) and times(-2) both give
 * DataSourceTypesetPositiveInfinitySize.
 */
package com.tencent.calvaza.ds.read.typeset

object DataSourceTypesetNegativeInfinitySize: DataSourceTypesetSize {
    override fun div(other: Int): DataSourceTypesetSize = when {
        other > 0 -> this
        else -> DataSourceTypesetPositiveInfinitySize
    }

    override fun times(other: Int): DataSourceTypesetSize = when {
        other > 0 -> this
        else -> DataSourceTypesetPositiveInfinitySize
    }

    /**
     * A NaN argument fails the positive test and so also yields positive infinity.
     */
    override fun div(other: Float): DataSourceTypesetSize = when {
        other > 0 -> this
        else -> DataSourceTypesetPositiveInfinitySize
    }

    override fun times(other: Float): DataSourceTypesetSize = when {
        other > 0 -> this
        else -> DataSourceTypesetPositiveInfinitySize
    }

    override fun calcWidth(param: DataSourceTypesetSizeParam, index: Int): Float = Float.NEGATIVE_INFINITY

    override fun charFactor(): Float = Float.NEGATIVE_INFINITY

    override fun isCharSize(): Boolean = true

    override fun toString() = "DataSourceTypesetNegativeInfinitySize"
}
