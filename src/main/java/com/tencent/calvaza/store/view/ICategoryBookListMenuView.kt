/*
 * Contract for a menu of string entries that can mark one index as selected and reports taps by
 * index through OnItemClickListener.
 */
package com.tencent.calvaza.store.view

interface ICategoryBookListMenuView {
    fun render(menus: List<String>)
    fun setListener(onItemClickListener: OnItemClickListener)
    fun setSelectedIndex(index: Int)
    fun setVisibility(visibility: Int)

    interface OnItemClickListener {
        fun onItemClick(index: Int)
    }
}
