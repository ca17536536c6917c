/*
 * Represents a size of zero as a singleton: it measures 0 and counts as a char size with factor 0.
 * Every multiply or divide returns it, even when dividing by zero, so arithmetic never leaves this
 * state.
 */
package com.tencent.calvaza.ds.read.typeset

object DataSourceTypesetZeroSize: DataSourceTypesetSize {
    override fun calcWidth(param: DataSourceTypesetSizeParam, index: Int): Float {
        return 0F
    }

    override fun isCharSize(): Boolean {
        return true
    }

    override fun charFactor(): Float {
        return 0F
    }

    override fun times(other: Int): DataSourceTypesetSize {
        return this
    }

    override fun times(other: Float): DataSourceTypesetSize {
        return this
    }

    override fun div(other: Int): DataSourceTypesetSize {
        return this
    }

    override fun div(other: Float): DataSourceTypesetSize {
        return this
    }

    override fun toString(): String {
        return "DataSourceTypesetZeroSize"
    }
}
