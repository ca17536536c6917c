/*
 * An unbounded positive size with infinite width and infinite char factor. Scaling by a positive
 * number keeps it, while multiplying or dividing by zero or a negative number gives the negative
 * infinite size; calcWidth ignores its arguments.
 */
package com.tencent.calvaza.ds.read.typeset

object DataSourceTypesetPositiveInfinitySize : DataSourceTypesetSize {
    override fun div(other: Int) = if (other > 0) this else DataSourceTypesetNegativeInfinitySize
    override fun times(other: Int) = if (other > 0) this else DataSourceTypesetNegativeInfinitySize

    override fun div(other: Float) = if (other > 0f) this else DataSourceTypesetNegativeInfinitySize
    override fun times(other: Float) = if (other > 0f) this else DataSourceTypesetNegativeInfinitySize

    override fun isCharSize() = true
    override fun charFactor() = Float.POSITIVE_INFINITY

    override fun calcWidth(
        param: DataSourceTypesetSizeParam,
        index: Int
    ) = Float.POSITIVE_INFINITY

    override fun toString(): String {
        return "DataSourceTypesetPositiveInfinitySize"
    }
}
