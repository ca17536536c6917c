/*
 * Controller for the user's bookmark page, which is filled from two sources: loadPickList reads
 * the list from the local database, and syncPickList fetches it through the service and shows the
 * list, the empty page or the error page.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fm.model.FMBookMark
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog

/**
 * 精选-收藏
 */
class FMPickUserBookMarkController(fragment: CalvaZaFragment, columnId: String)
    : FMPickBaseController(fragment, columnId) {

    // 收藏的同步：无数据时展示空页面
    override fun syncPickList() {
        bindObservable(WRKotlinService.of(FMService::class.java).syncFMUserBookMarkList(), { list: List<FMBookMark>? ->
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

    /**
     * Only a non-empty local list is shown; an empty result or a failure leaves the page
     * unchanged, and failures are just logged, so the empty and error pages come only from
     * syncPickList.
     */
    override fun loadPickList() {
        bindObservable(WRKotlinService.of(FMService::class.java).getFMUserBookMarkListFromDB(), { list: List<FMBookMark>? ->
            if (list != null && list.isNotEmpty()) {
                showList(list)
            }
        }, { throwable: Throwable ->
            WRLog.log(Log.ERROR, TAG, throwable.message)
        })
    }

    companion object {
        internal val TAG = FMPickUserBookMarkController::class.java.simpleName
    }
}
