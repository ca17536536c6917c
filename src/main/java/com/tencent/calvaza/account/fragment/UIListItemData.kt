/*
 * Describes one demo row: its title, the View class to show when expanded, and a mutable expanded
 * flag.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import android.view.View

data class UIListItemData(
    val title: String,
    val expandViewClass: Class<out View>,
    var isExpand: Boolean = false,
){
    fun getExpandViewInstance(context: Context): View? {
        // Picks the first constructor that takes one parameter. The call below passes it a Context
        // and returns null if no such constructor exists.
        val constructor = expandViewClass.constructors.find {
            it.parameterTypes.size == 1
        }
        return constructor?.newInstance(context) as View?
    }
}
