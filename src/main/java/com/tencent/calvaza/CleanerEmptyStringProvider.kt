/*
 * Supplies a fixed empty string each time it is invoked.
 */
package com.tencent.calvaza

object CleanerEmptyStringProvider : () -> String {
    override fun invoke() = ""
}
