package com.tencent.calvaza.book.detail.fragment

import android.util.Log

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

/**
 * Handles a failed load-more for one list type. It logs the error with that type and shows a
 * retry-later toast.
 */
internal class LoadMoreErrorHandler(private val listType: Int): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        WRLog.log(Log.ERROR, BookDetailLightReadFragment.TAG, "loadMore(listType=$listType) fail", it)
        Toasts.s(R.string.loadmore_error_try_later)
    }
}
