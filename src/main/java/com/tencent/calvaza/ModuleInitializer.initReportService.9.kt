package com.tencent.calvaza

/**
 * Reads TimeChangeCheck fresh on each call; the result is not cached.
 */
internal object TimeZoneUnusualChangedProvider : () -> Boolean {
    override fun invoke(): Boolean = com.tencent.calvaza.util.time.TimeChangeCheck.getTime().getTimeZoneUnUsualChanged()
}
