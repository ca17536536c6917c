package com.tencent.calvaza

/**
 * Always true, so this provider never turns screen ads off.
 */
internal object ScreenAdEnabledProvider : () -> Boolean {
    override fun invoke(): Boolean = true
}
