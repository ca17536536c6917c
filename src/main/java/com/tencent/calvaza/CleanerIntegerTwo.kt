/*
 * Supplies the constant 2 on every call, as a no-argument function value.
 */
package com.tencent.calvaza

object CleanerIntegerTwo : () -> Int {
    override fun invoke() = 2
}
