package com.tencent.calvaza

/**
 * Reads TimeChangeCheck fresh on each call; the result is not cached.
 */
internal object TimeChangedProvider : () -> Boolean {
    override fun invoke(): Boolean = com.tencent.calvaza.util.time.TimeChangeCheck.getTime().getTimeChanged()
}
