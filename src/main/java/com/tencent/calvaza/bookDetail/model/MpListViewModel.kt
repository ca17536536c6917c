/*
 * Keeps one book's list of reviews for display. It reads the reviews from a local store, refreshes
 * that store from the network, and pages further by reloading a larger list. Each result is
 * published through LiveData. init must run first because it sets bookId, which every load reads.
 * It then starts a store read and a network sync, and a finished sync triggers another store read.
 * Every loaded list passes through sortReviewListForVideo, which places video entries beside the
 * review they come from, before the list replaces reviewList.
 */
package com.tencent.calvaza.bookDetail.model

import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tencent.calvaza.articleservice.model.ArticleService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel
import com.tencent.calvaza.viewModel.OnceHandledEvent

import org.jetbrains.anko.AnkoLogger

import rx.Observable
import rx.Subscription

class MpListViewModel(application: Application): BaseViewModel(application), AnkoLogger {

    private val articleService = WRKotlinService.of(ArticleService::class.java)
    /**
     * Backing list for every ListResult. Results carry this same instance, not a copy, so each
     * later load clears and refills the list that observers already hold.
     */
    private val reviewList = arrayListOf<ReviewWithExtra>()
    private var loadFromDbSubscription: Subscription? = null
    private var syncSubscription: Subscription? = null
    private var loadMoreSubscription: Subscription? = null
    var hasMore: Boolean = true
        protected set
    @Volatile
    private var isLoadToAppendRunning = false
    private val _reviewListLiveData = MutableLiveData<ListResult>()
    private val _loadMoreErrorLiveData = MutableLiveData<OnceHandledEvent<Boolean>>()
    lateinit var bookId: String


    val loadMoreErrorLiveData: LiveData<OnceHandledEvent<Boolean>>
        get() = _loadMoreErrorLiveData

    val reviewListLiveData: LiveData<ListResult>
        get() = _reviewListLiveData


    fun init(bookId: String){
        this.bookId = bookId
        loadFromDb()
        sync()
    }

    class ListResult(val list: List<ReviewWithExtra>,
                     val isError: Boolean,
                     val hasMore: Boolean)

    fun getFirstMp(): ReviewWithExtra?{
        return reviewList.firstOrNull()
    }

    /**
     * Each call unsubscribes the previous store read, so only the latest one delivers. There is no
     * observeOn, so the callbacks post to LiveData rather than set it.
     */
    fun loadFromDb(limit: Int = 20){
        loadMoreSubscription?.unsubscribe()
        loadFromDbSubscription?.unsubscribe()
        loadFromDbSubscription = Observable.fromCallable {
            articleService.getArticleBookReviewListFromDB(bookId, limit)
        }.subscribeOn(WRSchedulers.background())
                .subscribe(::onLoadFromDbSuccess,::onLoadFromDbError)
    }

    fun loadMore(){
        if(isLoadToAppendRunning || !hasMore) return
        isLoadToAppendRunning = true
        // The request asks for the whole list up to the current size plus 20, not only the next
        // page, and the result replaces reviewList.
        val subscription = articleService.articleBookReviewListLoadMore(bookId, reviewList.size + 20)
                .subscribeOn(WRSchedulers.background())
                .subscribe(::onLoadMoreSuccess,::onLoadMoreError)
        addSubscription(subscription)
    }

    override fun onCleared() {
        super.onCleared()
        loadFromDbSubscription?.unsubscribe()
        syncSubscription?.unsubscribe()
        loadMoreSubscription?.unsubscribe()
    }

    fun refresh(){
        // Reloads at least as many reviews as are shown, so pages added by loadMore survive a
        // refresh. With 45 shown it reloads 45; with 5 shown it reloads 20.
        loadFromDb(Math.max(reviewList.size, 20))
    }

    fun sync(){
        syncSubscription?.unsubscribe()
        syncSubscription = WRKotlinService.of(ArticleService::class.java)
                .getArticleBookReviewListFromNetwork(bookId)
                .subscribeOn(WRSchedulers.background())
                .subscribe(::onSyncTriggered, ::onSyncError)
    }

    /**
     * Videos are inserted at the front of their list, so walking it from the last index down
     * visits them in input order. The first pass walks the reviews. A review marked as video is
     * removed and replaced by the videos whose sourceReviewId matches its id. Any other review
     * gets its matching videos inserted right after it. The second pass puts each unplaced video
     * before the first review with a later createTime, stopping at the first video that is not
     * older.
     */
    private fun sortReviewListForVideo(list: List<ReviewWithExtra>): List<ReviewWithExtra>{
        val reviews = arrayListOf<ReviewWithExtra>()
        val videos = arrayListOf<ReviewWithExtra>()
        list.forEach {
            // type 23 marks a video review
            if(it.type == 23){
                videos.add(0, it)
            }else{
                reviews.add(it)
            }
        }

        var i = 0
        while(i < reviews.size && videos.isNotEmpty()){
            val id = reviews[i].reviewId
            if(reviews[i].mpInfo?.isVideo == true){
                // The i-- makes the insertions at i + 1 land in the removed review's slot. At
                // index 0, i becomes -1 and the insertion lands at 0.
                reviews.removeAt(i)
                i--
            }

            for(j in videos.size - 1 downTo 0){
                val v = videos[j]
                if(v.videoInfo?.sourceReviewId == id){
                    reviews.add(i + 1, v)
                    videos.removeAt(j)
                    i++
                }
            }
            i++
        }

        if(videos.isNotEmpty()){
            var i = 0
            while(i < reviews.size && videos.isNotEmpty()){
                val time = reviews[i].createTime
                for(j in videos.size - 1 downTo 0) {
                    val v = videos[j]
                    if(v.createTime < time){
                        reviews.add(i, v)
                        videos.removeAt(j)
                        i++
                    }else break
                }
                i++
            }
        }

        return reviews
    }

    private fun onLoadFromDbSuccess(list: List<ReviewWithExtra>?){
        reviewList.clear()
        if(list != null) reviewList.addAll(sortReviewListForVideo(list))
        _reviewListLiveData.postValue(ListResult(reviewList, false, true))
    }


    private fun onLoadFromDbError(th: Throwable){
        // Keeps the previous list and flags the error.
        _reviewListLiveData.postValue(ListResult(reviewList, true, true))
        loadFromDbSubscription = null
    }

    private fun onLoadMoreSuccess(list: List<ReviewWithExtra>){
        isLoadToAppendRunning = false
        // The comparison runs before the list is cleared. With 20 shown, 40 requested and 25
        // returned, hasMore stays true. The next call asks for 45, gets 25 again, and paging
        // stops.
        if(reviewList.size >= list.size) hasMore = false
        reviewList.clear()
        reviewList.addAll(sortReviewListForVideo(list))
        _reviewListLiveData.postValue(ListResult(reviewList, false, hasMore))
    }

    private fun onLoadMoreError(th: Throwable){
        isLoadToAppendRunning = false
        // Clearing the flag first lets the next loadMore call retry.
        _loadMoreErrorLiveData.postValue(OnceHandledEvent(false))
    }

    private fun onSyncTriggered(changed: Boolean?){
        // Reloads from the store whatever value the sync emits, so false or null also triggers a
        // reload.
        loadFromDb()

    }
    private fun onSyncError(th: Throwable){
        WRLog.log(Log.ERROR, loggerTag, "network error", th)
    }
}
