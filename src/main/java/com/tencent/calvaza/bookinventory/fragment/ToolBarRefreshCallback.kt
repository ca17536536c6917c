/*
 * Callback that redraws the toolbar and resets the adapter with the fragment's current inventory
 * and hot comments.
 */
package com.tencent.calvaza.bookinventory.fragment

internal class ToolBarRefreshCallback(private val fragment: BookInventoryDetailFragment) : (Unit) -> Unit {
    override fun invoke(t: Unit) {
        fragment.renderToolBar()
        fragment.mAdapter.setData(fragment.mBookInventory, fragment.mHotComments)
    }
}
