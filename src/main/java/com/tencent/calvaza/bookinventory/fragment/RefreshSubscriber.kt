/*
 * Turns book inventory load results into the detail fragment's views. Data updates mBookInventory,
 * mHotComments and mAfterNetWork, and then rendering is deferred with runAfterAnimation. Errors
 * and completion set mDataIsLoaded and choose the deleted, error, empty or normal view, depending
 * on whether an inventory is already held.
 */
package com.tencent.calvaza.bookinventory.fragment

import android.util.Log
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import moai.rx.ObservableResult
import com.tencent.calvaza.util.WRLog
import retrofit2.HttpException

internal class RefreshSubscriber(private val fragment: BookInventoryDetailFragment) : RenderSubscriber<BookInventory>() {
    override fun onDataReceive(result: ObservableResult<BookInventory>) {
        val bookInventory: BookInventory? = result.result
        if (fragment.mBookInventory != bookInventory) {
            fragment.mBookInventory = bookInventory
        }
        // A missing future or a null result leaves an empty list, so mHotComments is never set to
        // null here.
        fragment.mHotComments = fragment.mBookInventoryHotCommentsFuture?.get() ?: ArrayList()
        fragment.mAfterNetWork = result.type == ObservableResult.ResultType.NETWORK_SUCCESS
        fragment.runAfterAnimation { renderAfterDataReceive(fragment) }
    }

    override fun onErrorReceive(throwable: Throwable) {
        fragment.mDataIsLoaded = true
        // An HttpException with status 499 and error code -2037 shows the deleted view and skips
        // logging and the other views.
        if (throwable is HttpException && throwable.code() == 499) {
            val code: Int = throwable.getErrorCode()
            if (code == -2037) {
                fragment.showDeletedView()
                return
            }
        }

        WRLog.log(Log.ERROR, fragment.TAG, "BookInventory load onError", throwable)
        // When an inventory is already loaded, the error keeps the existing content and re-renders
        // it instead of showing the error view.
        if (fragment.mBookInventory == null) {
            fragment.showErrorView()
        } else {
            fragment.runAfterAnimation { renderAfterErrorReceive(fragment) }
        }
    }

    override fun onCompleted() {
        fragment.mDataIsLoaded = true
        if (fragment.mBookInventory == null) {
            fragment.showEmptyView()
        }
    }

    companion object {

        internal fun renderAfterDataReceive(fragment: BookInventoryDetailFragment) {
            fragment.renderBookInventory()
        }

        internal fun renderAfterErrorReceive(fragment: BookInventoryDetailFragment) {
            fragment.renderBookInventory()
        }
    }
}
