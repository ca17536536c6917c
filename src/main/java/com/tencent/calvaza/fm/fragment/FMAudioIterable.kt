/*
 * Turns a list of FM reviews into a playable audio sequence with background music underneath. The
 * reviews property holds the list, and loadMore extends it by fetching a larger batch and merging
 * it through appNewReviewList. next, previous, hasNext and hasPrev find the playing item by
 * audioId in that list, and next wraps to the start. createPlayer wraps each base player in a
 * BGMLoopPlayer that shares one lazily built FadePlayer. Its start and seek callbacks use
 * currentReview to fade the music out before an item whose audioType is 1 and to pause it during
 * such an item, so reviews must be set before currentReview can take a value.
 */
package com.tencent.calvaza.fm.fragment

import com.google.common.base.Strings
import com.tencent.calvaza.audio.AudioFileType
import com.tencent.calvaza.audio.cache.BGMDownloader
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.BGMLoopPlayer
import com.tencent.calvaza.audio.player.FadePlayer
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureFMBGMVolume
import com.tencent.calvaza.fm.FMArrayList
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.fm.model.FMSyncLoadMoreReviewListWatcher
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers

import java.util.concurrent.TimeUnit

import moai.core.watcher.Watchers
import moai.feature.Features

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

open class FMAudioIterable : AudioIterable() {
    /**
     * Pending delayed fade-out; setFadeOut cancels it before scheduling a new one, so at most one
     * fade is queued.
     */
    private var fadeSubscription: Subscription ?= null

    /**
     * True while a loadMore request is in flight; it blocks a second request and is cleared on
     * error or unsubscribe.
     */
    protected var mIsLoadingMore: Boolean = false

    /**
     * Whether playing this list on a mobile network (not wifi) should first hint the user: set
     * when the user's FM switches to another user's column.
     */
    var isNeedHintOnMobileNW: Boolean = false
    private var mLoadMoreSubscription: Subscription ?= null

    var currentReview: ReviewWithExtra ?= null
        //更新评论的时候判断是不是和当前评论在一个进行中的FM列表中
        set(currentUsingReview) {
            // The assignment is dropped without notice when reviews is null, empty or lacks the
            // value, and currentReview keeps its old value.
            val reviewist = reviews ?: return
            if (reviewist.isEmpty() || !reviewist.contains(currentUsingReview)) return

            field = currentUsingReview
        }

    // reference of FMArrayList
    var reviews : List<ReviewWithExtra> ?= null
        set(value) {
            // A null list is stored as an empty FMArrayList, so the property reads non-null after
            // any assignment.
            field = FMArrayList(value ?: mutableListOf<ReviewWithExtra>())
            // Any new list resets mHasMore and cancels a pending load-more, so its result is not
            // merged into the replaced list.
            mHasMore = true
            if (mLoadMoreSubscription?.isUnsubscribed == false) {
                mIsLoadingMore = false
                mLoadMoreSubscription?.unsubscribe()
                WRLog.log(4, TAG, "mLoadMoreSubscription ")
            }
        }

    /**
     * When set, this replaces the database query as the source of extra reviews in
     * getMoreColumnReview.
     */
    var loadMoreObs: Observable<List<ReviewWithExtra>>? = null
    protected var bgm = BGMDownloader.instance().firstBGM

    protected open fun getMoreColumnReview(currentCount: Int): Observable<List<ReviewWithExtra>> {
        // loadMore passes the current size plus 20 as currentCount.
        return loadMoreObs ?: WRKotlinService.of(FMService::class.java).getFMColumnReviewListFromDB(currentCount)
    }

    protected var bgmLoopPlayer: BGMLoopPlayer? = null
    /**
     * When false, loadMore skips the request and only re-announces the current list.
     */
    protected var mHasMore = true

    internal fun isNeedFaeOut(): Boolean {
        val currentReviewV = currentReview
        val reviews = reviews
        // Example: with reviews [A, B] and A current, B is checked, and the method returns true
        // when B.audioType is 1; with B current there is no next item, so it returns false.
        if (currentReviewV != null && reviews != null && reviews.indexOf(currentReviewV) + 1 < reviews.size) {
            val next = reviews.getOrNull(reviews.indexOf(currentReviewV) + 1)
            return next?.audioType == 1
        }
        return false
    }

    internal fun setFadeOut(timeToEnd: Long) {
        // Cancelling also stops any fade the player has already begun, so a seek restarts the
        // countdown from the new remaining time.
        if (fadeSubscription != null) {
            fadeSubscription?.unsubscribe()
            bgmPlayer.cancelFade()
            fadeSubscription = null
        }
        val currentReviewPlay = currentReview
        if (currentReviewPlay != null) {
            val fadeOutDurationInMS = 5000L
            // Example: timeToEnd 12000 waits 7000 ms and fades over 5000 ms; timeToEnd 3000 waits
            // 0 ms and fades over 3000 ms.
            fadeSubscription = Observable.just(currentReviewPlay)
                    .delay(Math.max(timeToEnd - fadeOutDurationInMS, 0), TimeUnit.MILLISECONDS)
                    .subscribe(Action1 {
                        // The identity check skips the fade if playback has moved to another
                        // review during the delay, or if the music is no longer playing.
                        if (it === currentReview && bgmPlayer.isPlaying) {
                            // The feature value is a percentage, so 60 becomes 0.6f; this is the
                            // start level, and 0f is the target.
                            val volume = Features.get<Int>(FeatureFMBGMVolume::class.java) * 1.0f / 100
                            val startVolume = volume
                            bgmPlayer.pause(Math.max(Math.min(timeToEnd, fadeOutDurationInMS), 0).toInt(), startVolume, 0f)
                        }
                    }, Action1 {
                        WRLog.log(6, TAG, it.message)
                    })
        }
    }

    // player run @bgm
    protected val bgmPlayer: FadePlayer by lazy {
        // Built once on first use and shared by every BGMLoopPlayer this instance creates, so all
        // items drive the same music player.
        FadePlayer(bgm.play(true))
    }

    override fun createPlayer(item: AudioItem, ui: AudioPlayUi?, oldPlayer: AudioPlayer?): AudioPlayer {
        // Detach the previous wrapper's BGM state listener before that wrapper is replaced.
        bgmLoopPlayer?.clearBGMStateListener()
        val player = BGMLoopPlayer(bgmPlayer, super.createPlayer(item, ui, oldPlayer))
        bgmLoopPlayer = player
        // Playback stops at the natural end only when hasNext is false, which means the item's
        // audioId is not in reviews; otherwise next wraps around.
        player.stopOnNatureEnd = !hasNext(item.audioId)
        player.onStart = {
            //设置bgm的音量
            val volume = Features.get<Int>(FeatureFMBGMVolume::class.java) * 1.0f / 100
            bgmPlayer.setVolume(volume)

            if (isNeedFaeOut()) {
                // auInterval is used as the full remaining time, so the music fades over the last
                // 5 seconds of this item before an audioType 1 item.
                currentReview?.auInterval?.let { setFadeOut(it.toLong()) }
            }

            currentReview?.let {
                // Items with audioType 1 play without background music.
                if (it.audioType == 1) {
                    bgmPlayer.pause()
                }
            }
        }
        player.onSeekTo = { msTime: Long ->
            if (isNeedFaeOut()) {
                // After a seek the remaining time is auInterval minus the new position; for
                // example, 60000 minus 50000 gives 10000, so the fade begins 5000 ms later.
                currentReview?.auInterval?.let { setFadeOut(it - msTime) }
            }
        }
        return player
    }

    override fun isSingle(): Boolean {
        return false
    }

    override fun getGlobalScheme(audioItem: AudioItem): String {
        return "calvaza://fm?reviewId=${audioItem.reviewId}&style=1"
    }

    override fun provideGlobalDefaultDrawable(): Int {
        return R.drawable.icon_global_button_fm
    }

    open fun isUserFM() = false

    protected fun getCurrentPosition(audioId: String?): Int {
        if (audioId == null) return -1
        var position = -1
        // The loop does not stop at the first hit, so a duplicated audioId resolves to its last
        // index; null reviews give -1.
        reviews?.forEachIndexed { index, review ->
            if (audioId == review.audioId) {
                position = index
            }
        }
        return position
    }

    /**
     * Returns whichever list is non-empty when the other is empty; otherwise it merges the fetched
     * list into the current order.
     */
    protected fun appNewReviewList(reviewList: MutableList<ReviewWithExtra>?) : List<ReviewWithExtra>? {
        val reviewListV = reviews
        if (reviewListV == null || reviewListV.isEmpty()) return reviewList
        if (reviewList == null || reviewList.isEmpty()) return reviewListV

        // Example: current [A, B] and fetched [B2, C], with B2 equal to B, give [A, B2, C].
        // Matched items are removed from the argument, which is therefore mutated.
        val newList = mutableListOf<ReviewWithExtra>().apply {
            val newListV = this
            newListV.addAll(reviewListV)
            val count = newListV.size
            for (i in 0 until count) {
                // Stop scanning once every fetched item has been matched.
                if (reviewList.isEmpty()) {
                    break
                }
                val matchReview = reviewList.find {
                    it == newListV[i]
                } ?: continue
                newListV[i] = matchReview
                reviewList.remove(matchReview)
            }
            newListV.addAll(reviewList)
        }

        return newList
    }

    fun loadMore(currentPosition: Int) {
        val size = reviews?.size ?: 0
        // Example: with 10 reviews, positions 8 and 9 trigger a request.
        if (currentPosition >= size - 2 && !mIsLoadingMore) {
            if (!mHasMore) {
                // With nothing more to fetch, watchers still receive the unchanged list.
                Watchers.of(FMSyncLoadMoreReviewListWatcher::class.java).onLoadReviewListSuccess(reviews)
                return
            }

            mIsLoadingMore = true
            // The fetch runs off the main thread and its result is delivered on it;
            // doOnUnsubscribe clears the flag whenever the subscription is cancelled, including by
            // the reviews setter.
            mLoadMoreSubscription = getMoreColumnReview(size + 20 /* per N is 20 */)
                    .doOnUnsubscribe { mIsLoadingMore = false }
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mHasMore = it.size > size // 请求对应个数数据，判断是否比当前缓存的reviews多
                        reviews = appNewReviewList(it.toMutableList())
                        // Watchers receive the merged list read back from the property.
                        Watchers.of(FMSyncLoadMoreReviewListWatcher::class.java).onLoadReviewListSuccess(reviews) // 这里的list为reviews
                        WRLog.log(4, TAG, " loadMore size:" + size)
                    }, {
                        // Cleared here as well as in doOnUnsubscribe, so a later call can retry.
                        mIsLoadingMore = false
                        // loadMore失败
                        val watcher = Watchers.of(FMSyncLoadMoreReviewListWatcher::class.java)
                        watcher.onLoadReviewListError(it)
                        WRLog.log(6, TAG, it.message)
                    })
        }
    }

    override fun next(audioId: String): AudioItem? {
        val currentPosition = getCurrentPosition(audioId)
        // An audioId that is not in reviews ends the sequence.
        if (currentPosition == -1) return null

        // Wraps around: with 5 reviews, position 4 moves to index 0. The list is non-empty here
        // because the position was found in it.
        reviews?.let { list ->
            val currentReview = list[(currentPosition + 1) % list.size]
            this.currentReview = currentReview
            WRLog.log(4, TAG, "next:" + currentPosition)

            // Load-more is judged from the position being left, not the new one.
            loadMore(currentPosition)

            return createAudioItem(currentReview, true, isUserFM())
        }

        return null
    }

    override fun previous(audioId: String): AudioItem? {
        val currentPosition = getCurrentPosition(audioId)
        // There is no wrap-around backwards: the first item, or an unknown audioId, has no
        // previous item.
        if (currentPosition <= 0) return null

        val currentReview = reviews?.getOrNull(currentPosition - 1)
        if (currentReview != null) {
            this.currentReview = currentReview
            WRLog.log(4, TAG, "previous:" + currentPosition)
            return createAudioItem(currentReview, true, isUserFM())
        }
        return null
    }

    override fun hasNext(audioId: String?): Boolean {
        val position = getCurrentPosition(audioId)
        // True for any found item, including the last one, because next wraps to the start.
        if ((position >= 0) && reviews?.isNotEmpty() == true) {
            return true
        }
        return false
    }

    override fun hasPrev(audioId: String): Boolean {
        val currentPosition = getCurrentPosition(audioId)
        if (currentPosition > 0) {
            return true
        }
        return false
    }

    companion object {
        private const val FADE_OUT_TIME = 5000L
        protected val TAG = FMAudioIterable::class.java.simpleName

        fun createAudioItem(review: Review, hasFmFeature : Boolean, isUserFM: Boolean): AudioItem {
            // The duration comes from auInterval, the value the fade logic treats as milliseconds.
            // The title is set only when the review has a columnId and the lookup returns a column
            // with a non-empty columnId.
            return AudioItem(review.audioId, review.auInterval.toLong(), AudioFileType.Silk, review.reviewId).apply {
                if (review.columnId.isNullOrEmpty()) {
                    // no op
                } else {
                    val columnByColumnId = WRKotlinService.of(FMService::class.java).getColumnByColumnId(columnId = review.columnId)
                    val columnId = columnByColumnId.columnId
                    if (columnId.isNullOrEmpty()) {
                        // no op
                    } else {
                        this.title = columnByColumnId.columnName
                    }
                }
                if (hasFmFeature) {
                    // User FM items show the author plus the review title, or the book title when
                    // the review title is empty. Example: author N with title T gives artist N,
                    // album T and subTitle "N · T".
                    if (isUserFM) {
                        var subTitle = review.author.name
                        this.artist = subTitle
                        if (!Strings.isNullOrEmpty(review.title)) {
                            subTitle += " · " + review.title
                            this.album = review.title
                        } else if (review.book != null) {
                            subTitle += " · " + review.book.title
                            this.album = review.book.title
                        }
                        this.subTitle = subTitle
                    } else {
                        // Other FM items get fixed station labels instead of author details.
                        this.artist = "微信读书电台"
                        this.album = "FM 42.3"
                        this.subTitle = "微信读书电台 FM 42.3"
                    }
                } else {
                    // Without the FM feature the same author and title-or-book labels apply, and
                    // the author's userVid is also recorded.
                    var subTitle = review.author.name
                    this.artist = subTitle
                    if (review.title.isNullOrEmpty()) {
                        if (review.book != null) {
                            subTitle += " · " + review.book.title
                            this.album = review.book.title
                        }
                    } else {
                        subTitle += " · " + review.title
                        this.album = review.title
                    }
                    this.subTitle = subTitle
                    this.userVid = review.author.userVid
                }
            }
        }
    }
}
