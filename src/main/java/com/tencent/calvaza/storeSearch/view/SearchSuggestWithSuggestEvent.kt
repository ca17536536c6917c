/*
 * Loads search tags once when constructed and shows in the adapter only those whose scheme action
 * is "reading"; the request runs in the background and its result is handled on the main thread.
 * It also keeps a promoted book list that is pushed to the adapter again each time the suggestion
 * list is shown. Just before every render, the stored list gets the current batch and this
 * instance's session. Nothing is rendered until both the list and the adapter exist.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.util.Log
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheme.WRScheme
import com.tencent.calvaza.store.domain.SearchTag
import com.tencent.calvaza.store.domain.SearchTags
import com.tencent.calvaza.store.model.StoreSearchService
import com.tencent.calvaza.storesearchservice.model.PromoBookList
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * 带 suggest book 版本的搜索建议
 */
class SearchSuggestWithSuggestEvent(context: Context, keywordListView: WRListView, eventCallback: SearchSuggestEvent.SearchEventCallback) :
    SearchSuggestEvent(context, keywordListView, eventCallback){
    /**
     * Last promo list received; kept so it can be rendered again after the suggestion list is
     * redrawn.
     */
    private var mPromoBookList :PromoBookList? = null
    //当前session的batch
    private var mBatch = -1
    //session的标识符
    private val mSession = System.currentTimeMillis() / 1000

    init{
        refreshSearch()
    }
    private fun refreshSearch() {
        WRKotlinService.of(StoreSearchService::class.java).getSearchTagList()
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext {
                    WRLog.log(Log.INFO, TAG, "get search tags error: $it")
                    Observable.empty()
                }.subscribe { tagData: SearchTags ->
                    val tags = tagData.tags.filter { tag ->
                        shouldHandleScheme(tag.scheme)
                    }
                    renderSearchTag(tags)
                }
    }
    private fun refreshSuggest() {
        //每次加载数据, batch+1
        mBatch++
        WRKotlinService.of(StoreSearchService::class.java).getHotResearch()
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .subscribe({ list: PromoBookList ->
                    if (!list.books.isNullOrEmpty()) {
                        WRLog.log(Log.INFO, TAG, "get suggest book " + (list.books?.size ?: 0) + " bookId: " + list.books?.firstOrNull()?.bookId)
                        renderPromoBookList(list)
                    }
                }) { error: Throwable ->
                    WRLog.log(Log.ERROR, TAG, "Error refreshSuggest() ", error)
                }
    }

    private fun renderPromoBookList(promoBookList: PromoBookList) {
        mPromoBookList = promoBookList
        renderPromoBookList()
    }
    /**
     * A scheme that fails to parse gives a null action and so returns false; only the "reading"
     * action passes.
     */
    private fun shouldHandleScheme(scheme : String?): Boolean {
        return when (WRScheme.parse(scheme)?.action) {
            "reading" -> true // 阅读模式
            else -> false
        }
    }

    override fun onSeeMore() {
    }

    override fun onShowListView(suggests: List<SuggestDetail>, highLightParts: List<String>?, isLocalHistory: Boolean,
        userInput: String?) {
        // The base class shows the list first; the stored promo list is then handed to the adapter
        // again.
        super.onShowListView(suggests, highLightParts, isLocalHistory, userInput)
        // 列表展示后重新渲染推荐书单
        renderPromoBookList()
    }
    fun renderSearchTag (tags: List<SearchTag>) {
        mAdapter?.renderSearchTag(tags)
    }


    private fun renderPromoBookList() {
        // With a null list or adapter this does nothing; a list that arrives before the adapter
        // exists is rendered on a later onShowListView.
        if (mPromoBookList != null && mAdapter != null) {
            mPromoBookList!!.batch = mBatch
            mPromoBookList!!.session = mSession
            mAdapter?.renderPromoBookList(mPromoBookList!!)
        }
    }
    companion object {
        private const val TAG = "SearchSuggestWithSuggestEvent"
    }
}
