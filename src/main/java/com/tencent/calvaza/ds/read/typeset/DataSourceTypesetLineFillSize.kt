/*
 * Defines a size that always measures as param.lineFillWidth. Multiplying by anything below 1
 * turns it into the zero size. Larger factors and every division leave it unchanged. It has no
 * char factor: charFactor throws 10008 and isCharSize is false.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.error.DataSourceException

object DataSourceTypesetLineFillSize: DataSourceTypesetSize {
    override fun calcWidth(param: DataSourceTypesetSizeParam, index: Int): Float = param.lineFillWidth

    override fun charFactor(): Float = throw DataSourceException(10008, "DataSourceTypesetLineFillSize has no factor")

    override fun times(other: Int): DataSourceTypesetSize = when {
        // Example: times(0) gives the zero size, while times(3) returns the same fill size.
        other < 1 -> DataSourceTypesetZeroSize
        else -> this
    }

    override fun times(other: Float): DataSourceTypesetSize = when {
        other < 1 -> DataSourceTypesetZeroSize
        else -> this
    }

    override fun div(other: Float): DataSourceTypesetSize = this

    override fun div(other: Int): DataSourceTypesetSize = this

    override fun isCharSize(): Boolean = false

    override fun toString(): String = "DataSourceTypesetLineFillSize"
}
