/*
 * Controller for the recommended page: syncPickList fetches the recommended bookmark list through
 * the service and shows the list, the empty page or the error page, while loadPickList does
 * nothing.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fm.model.FMBookMark
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog

/**
 * 精选-推荐
 */
class FMPickRecommendBookMarkController(fragment: CalvaZaFragment, columnId: String)
    : FMPickBaseController(fragment, columnId) {
    // 推荐的同步：无数据时展示空页面
    override fun syncPickList() {
        // A null or empty result shows the empty page; a failure shows the error page and logs its
        // message at ERROR level.
        bindObservable(WRKotlinService.of(FMService::class.java).syncFMRecommendBookMarkList(), { list: List<FMBookMark>? ->
            if (list != null && list.isNotEmpty()) {
                showList(list)
            } else {
                showEmpty()
            }
        }, { throwable: Throwable ->
            showError()
            WRLog.log(Log.ERROR, TAG, throwable.message)
        })
    }

    override fun loadPickList() {}

    companion object {
        internal val TAG = FMPickRecommendBookMarkController::class.java.simpleName
    }
}
