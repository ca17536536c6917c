/*
 * Tests whether the given int equals 2, returning false for every other value.
 */
package com.tencent.calvaza

object FollowTypeTwoCheck : (Int) -> Boolean {
    override fun invoke(p1: Int) = p1 == 2
}
