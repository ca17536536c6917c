/*
 * No-op callback that accepts a Unit result and does nothing with it.
 */
package com.tencent.calvaza.comic

object ComicFragmentOnActivityResultIgnore : (Unit) -> Unit {
    override fun invoke(p1: Unit) {}
}
