/*
 * Wraps ModuleInitializer.generatePencilNoteBeforeObs as a function from a ReviewWithExtra to an
 * observable of the same type.
 */
package com.tencent.calvaza

import com.tencent.qbar.R
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

object ModuleInitializerInitToastUtil1 : () -> Int {
    override fun invoke(): Int = WRApplicationContext.sharedContext().dip(30) + WRApplicationContext.sharedContext().dimen(R.dimen.bottombar_height)
}
