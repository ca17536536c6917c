/*
 * Shows a loading placeholder while it finds the web address attached to a review, then opens that
 * address in a WebViewExplorer. initDataSource first loads the review with getReviewWithoutRelated
 * and fetches again with extra data only when the first result has no senseExtra url. The success
 * callback goes back when the url is still empty, and the error callback only logs.
 */
package com.tencent.calvaza.review.sense.fragment

import android.util.Log
import android.view.View

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.WRLog

import rx.Observable

class SenseWebViewFragment(private val reviewId: String): CalvaZaFragment() {
    /**
     * Built on first access in onCreateView; context must be non-null by then or the !! throws.
     */
    private val mEmptyView by lazy {
        EmptyView(context!!)
    }

    override fun initDataSource() {
        super.initDataSource()
        bindObservable(Observable.fromCallable {
            WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(reviewId)
        }.flatMap {
            // A null review also takes this branch, so any result without a usable url gets a
            // second, fuller load.
            if (it?.senseExtra?.url.isNullOrEmpty()) {
                WRKotlinService.of(SingleReviewService::class.java).loadReviewWithExtraDataWithoutRelated(reviewId)
            } else {
                Observable.just(it)
            }
        }, { result ->
            val data = result?.senseExtra
            val url = data?.url
            WRLog.log(Log.INFO, TAG, "url=$url")
            // Reached when the fuller load still has no url; going back avoids leaving the user on
            // an endless placeholder.
            if (url.isNullOrEmpty()) {
                WRLog.log(Log.ERROR, TAG, "Error: url is empty, reviewId=$reviewId")
                popBackStack()
            } else {
                var explorer = WebViewExplorer(url, null)
                startFragmentAndDestroyCurrent(explorer)
            }
        }, { err ->
            WRLog.log(Log.ERROR, TAG, "Error: ${err.message}, reviewId=$reviewId")
        })
    }

    override fun onCreateView(): View {
        mEmptyView.show(true)
        return mEmptyView
    }

    companion object {
        private val TAG = SenseWebViewFragment::class.java.simpleName
    }
}
