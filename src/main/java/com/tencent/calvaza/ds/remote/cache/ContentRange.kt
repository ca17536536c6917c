/*
 * Parses a Content-Range value such as "bytes 0-99/100" into from, to and total numbers, and
 * checks whether a range covers the whole resource.
 */
package com.tencent.calvaza.ds.remote.cache

/**
 * File Content header Range
 * Format: Content-Range: (unit) $from-$to/$total
 */
data class ContentRange(
    val from: Long,
    val to: Long,
    val total: Long
) {

    companion object {

        private const val CONTENT_RANGE_PREFIX = "bytes"

        @JvmStatic
        fun String?.decodeContentRange(): ContentRange? {
            if(this == null) return null
            var unTrimString = this.trim()
            // The unit is matched case-insensitively and is optional, so a value without it is
            // parsed the same way.
            if(unTrimString.startsWith(CONTENT_RANGE_PREFIX, true)) {
                unTrimString = unTrimString.substring(CONTENT_RANGE_PREFIX.length).trim()
            }
            val contentRangeString = unTrimString
            val dashIndex = contentRangeString.indexOf('-', startIndex = 0)
            // A missing dash, or one at index 0, gives null because no start number precedes it.
            if (dashIndex < 1) return null
            val start = contentRangeString.substring(0, dashIndex).trim().toLongOrNull() ?: return null
            val slashIndex = contentRangeString.indexOf('/', startIndex = dashIndex)
            if (slashIndex < 1) return null
            val top = contentRangeString.substring(dashIndex + 1, slashIndex).trim().toLongOrNull() ?: return null
            val totalString = contentRangeString.substring(slashIndex + 1).trim()
            // An unknown total such as "*" fails toLongOrNull, so the whole result is null.
            return ContentRange(
                from = start,
                to = top,
                total = totalString.toLongOrNull() ?: return null
            )
        }

        fun ContentRange.isFully(): Boolean {
            // to is an inclusive end, so "bytes 0-99/100" is full while "bytes 0-98/100" is not.
            return this.from == 0L && this.to == (this.total - 1L)
        }

    }

}
