/*
 * A constraint-layout row that SingleTypeRecycleAdapter fills by calling render with an item and
 * its position.
 */
package com.tencent.calvaza.tts.view

import android.content.Context
import com.tencent.calvaza.ui._WRConstraintLayout

abstract class ItemView<D>(context: Context) : _WRConstraintLayout(context) {
    abstract fun render(item: D, position: Int)
}
