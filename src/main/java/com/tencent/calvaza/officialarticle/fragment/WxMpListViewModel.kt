/*
 * Keeps one account type's article list in LiveData and refreshes it through reactive chains run
 * on a background scheduler. getLocalArticleList shows local rows first, then calls
 * loadArticleList at once or after a delay. loadArticleList loads remotely and reposts the local
 * list when that reports a change or nothing is shown yet. loadMoreArticleList appends pages,
 * guarded by the loadmoring and hasMore flags. Each fetched list is deduplicated by reviewId
 * before posting, and every chain ends quietly on error.
 */
package com.tencent.calvaza.officialarticle.fragment

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.mpList.domain.MPListData
import com.tencent.calvaza.mpList.fragment.MpListViewModel
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1

@StabilityInferred(parameters = 0)
class WxMpListViewModel : MpListViewModel() {
    /**
     * Backing list, null until the first post; postValue is asynchronous, so reading value right
     * after a post may still give the older list.
     */
    private val _articleLiveData = MutableLiveData<List<MPListData>>()
    /**
     * True while a load-more request is in flight, so overlapping calls return early.
     */
    private var loadmoring = false
    /**
     * Cleared once a page comes back with fewer than 20 items, which stops further load-more
     * calls.
     */
    private var hasMore = true
    /**
     * Set false after the first local read, so only that read may skip an empty result.
     */
    private var firstGet = true

    /**
     * 获取本地公众号文章列表
     *
     * @param type 公众号类型
     * @param delay 延迟秒数，之后重新拉取列表
     */
    fun getLocalArticleList(type: Int, delay: Long = 0) {
        // Passes the current list size as the third argument, or 20 while the list is unset; for
        // example 35 shown items pass 35.
        WRKotlinService.of(OfficialArticleService::class.java)
                .getLocalOfficialArticleList(type, 0, _articleLiveData.value?.size ?: 20)
                .map {
                    // 首次获取到空列表时不覆盖当前数据
                    if (!(it.isEmpty() && firstGet)){
                        // An empty first read leaves the current value untouched; an empty later
                        // read posts an empty list.
                        _articleLiveData.postValue(toMPListData(it).distinctBy { item-> item.reviewId })
                    }
                    firstGet = false
                    if (delay > 0) {
                        // With delay > 0 the reload runs on the background scheduler after that
                        // many seconds; its errors and completion are ignored.
                        Observable.just(Unit).delay(delay, TimeUnit.SECONDS).subscribeOn(WRSchedulers.background())
                                .onErrorResumeNext(EmptyOnError)
                                .subscribe(Action1<Unit>(ReloadAfterDelay(this, type)), NoOpErrorAction, Action0(NoOpCompletion))
                    } else {
                        // No delay: reload at once, still inside this map on the background
                        // thread.
                        loadArticleList(type)
                    }
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(GetLocalArticleListErrorHandler(null))
                .subscribe()
    }

    /**
     * 拉取公众号列表
     *
     * @param type 公众号类型
     */
    fun loadArticleList(type: Int) {
        WRKotlinService.of(OfficialArticleService::class.java)
                .loadOfficialArticleList(type)
                .filter {
                    // Passes when the remote load reports true, or when nothing has been posted
                    // yet so the first screen still gets data; otherwise the chain ends without
                    // touching the list.
                    it || _articleLiveData.value == null
                }
                .flatMap {
                    // Re-reads the local list, this time without the third argument.
                    WRKotlinService.of(OfficialArticleService::class.java).getLocalOfficialArticleList(type, 0)
                }
                .map {
                    _articleLiveData.postValue(toMPListData(it).distinctBy { item -> item.reviewId })
                    WRKotlinService.of(OfficialArticleService::class.java).readMPBook(type)
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(LoadArticleListErrorHandler {
                    // Any error above raises _loadErrorLiveData instead of failing the
                    // subscription.
                    _loadErrorLiveData.postValue(true)
                })
                .subscribe()
    }
    /**
     * 上拉加载更多
     *
     * @param maxIdx 当前列表的最大索引
     * @param type 公众号类型
     */
    fun loadMoreArticleList(maxIdx: Int, type: Int) {
        // Ignore the call while a page is loading or after a short page ended the list.
        if (loadmoring || !hasMore) {
            return
        }
        // Set before subscribing so a second call during the request returns early; both the
        // success and error paths reset it.
        loadmoring = true
        WRKotlinService.of(OfficialArticleService::class.java)
                .loadMoreOfficialArticleList(type, maxIdx)
                .map {
                    // Copies the current list, or starts empty if nothing was posted, then appends
                    // the new page.
                    val nowList: MutableList<MPListData> = _articleLiveData.value?.toMutableList()
                            ?: mutableListOf()
                    nowList.addAll(toMPListData(it))
                    _articleLiveData.postValue(nowList.distinctBy { listItem-> listItem.reviewId })
                    loadmoring = false
                    // A page of 20 or more means more may follow; for example, 12 items sets
                    // hasMore to false.
                    hasMore = it.size >= 20
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(LoadMoreArticleListErrorHandler { t ->
                    WRLog.log(Log.ERROR, loggerTag, "loadMoreArticleList $type failed", t)
                    // Reset so the user can retry; hasMore stays unchanged.
                    loadmoring = false
                    _loadMoreErrorLiveData.postValue(true)
                })
                .subscribe()
    }

    fun delArticle(article: MPListData) {
        val nowList: MutableList<MPListData> = _articleLiveData.value?.toMutableList() ?: mutableListOf()
        // Removes by equality with the given item; the list is posted even if nothing matched.
        nowList.remove(article)
        _articleLiveData.postValue(nowList)
    }
    val articleLiveData: LiveData<List<MPListData>>
        get() = _articleLiveData

    fun delArticle(bookId: String, reviewId: String) {
        val nowList: MutableList<MPListData> = _articleLiveData.value?.toMutableList() ?: mutableListOf()
        // Removes only the first row matching both ids and posts only when such a row exists.
        nowList.firstOrNull { it.bookId==bookId&&it.reviewId==reviewId }?.let { nowList.remove(it) ; _articleLiveData.postValue(nowList)
        }
    }

    /**
     * 将OfficialArticle类型的列表转化为MPListData类型的列表
     *
     * @param articles OfficialArticle类型的列表
     * @return MPListData类型的列表
     */
    private fun toMPListData(articles: List<OfficialArticle>?): List<MPListData> {
        // Null input maps to an empty list.
        return (articles?: listOf()).map {
            MPListData().also { data ->
                data.reviewId = it.reviewId
                data.url = it.url
                data.title = it.title
                data.account = it.account
                data.coverUrl = it.thumbUrl
                data.key = it.key
                data.idx = it.idx
                // Only a fromWeChat value of 1 maps to true; any other number gives false.
                data.fromWeChat = it.fromWeChat == 1
            }
        }
    }
}
