/*
 * Tests whether the given int equals 1, returning false for every other value.
 */
package com.tencent.calvaza

object FollowTypeOneCheck : (Int) -> Boolean {
    override fun invoke(p1: Int) = p1 == 1
}
