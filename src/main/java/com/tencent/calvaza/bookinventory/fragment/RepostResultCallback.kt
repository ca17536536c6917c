/*
 * Handles a repost or undo-repost result: failure shows a retry toast chosen by isRePosted, and
 * success redraws the toolbar and resets the adapter from the fragment's data.
 */
package com.tencent.calvaza.bookinventory.fragment

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.toastutil.Toasts

internal class RepostResultCallback(private val isRePosted: Boolean, private val fragment: BookInventoryDetailFragment) : (BooleanResult) -> Unit {
    override fun invoke(t: BooleanResult) {
        if (!t.isSuccess) {
            Toasts.s(if (isRePosted) "取消转推失败，请重试" else "转推失败，请重试")
        } else {
            fragment.renderToolBar()
            fragment.mAdapter.setData(fragment.mBookInventory, fragment.mHotComments)
        }
    }
}
