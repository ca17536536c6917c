/*
 * Offers a function that takes a fragment and does nothing with it.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

object Test {
    fun testFun(fragment: CalvaZaFragment) {
    }
}
