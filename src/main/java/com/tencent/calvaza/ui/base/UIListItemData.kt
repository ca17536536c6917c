/*
 * Pairs a list title with a demo view class and its expanded state.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.view.View

data class UIListItemData(
        val title: String,
        val expandViewClass: Class<out View>,
        var isExpand: Boolean = false
) {
    /**
     * Uses the first public one-argument constructor, passing context; returns null when none
     * exists.
     */
    fun getExpandViewInstance(context: Context): View? {
        return expandViewClass.constructors.firstOrNull {
            it.parameterTypes.size == 1
        }?.newInstance(context) as View?
    }
}
