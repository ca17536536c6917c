/*
 * Feeds a ListView from a list of reviews by turning each review into one or more row records
 * (BaseItemInfo) and letting a chain of item adapters build the views. The adapters are registered
 * in order, each with its own range of view types. For each review, the first adapter whose
 * canHandle accepts it makes its rows, and each row carries the adapter that draws it. Folding,
 * when enabled, first merges runs of close posts by the same author. Paging flags in the shared
 * ArgumentHolder add loading rows before and after the data, served from a separate cache, and the
 * holder's subject carries row events out until release.
 */
package com.tencent.calvaza.home.view.reviewitem

import android.content.Context
import android.os.Looper
import android.text.format.DateUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView

import androidx.core.content.ContextCompat

import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.home.view.BaseLineListAdapter
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea
import com.tencent.calvaza.lighttimelineservice.model.LightTimeLineService
import com.tencent.calvaza.model.domain.Review
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.ReviewListOperation
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewItemShare
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.trello.rxlifecycle.RxLifecycle
import com.trello.rxlifecycle.android.FragmentEvent

import rx.Observable
import rx.subjects.PublishSubject

/**
 * 复合型适配器
 * 初始化各种item类型的适配器
 * 重写refresh方法，初始化一个itemInfo数组
 */
open class LineListComplexAdapter(context: Context, list: MutableList<ReviewWithExtra>?, private val isNeedFold: Boolean) : BaseLineListAdapter() {
    /**
     * Item adapters in registration order; getRealAdapter scans them in this order, so an earlier
     * adapter wins when several accept the same review.
     */
    protected val mItemAdapterList: MutableList<BaseItemAdapter> = mutableListOf()
    /**
     * Shared state handed to every item adapter: paging flags, the event subject, the list view
     * and the UI config.
     */
    protected var mArgumentHolder: ArgumentHolder
    /**
     * Rows in list order, each tagged with the index of its review (indexOfData); one review may
     * yield several consecutive rows.
     */
    protected var mItemData: MutableList<BaseItemInfo> = mutableListOf()
    /**
     * Clones of the reviews last set, made with cloneFrom, kept apart from the objects the rows
     * are built from.
     */
    protected var mReviews: List<ReviewWithExtra> = mutableListOf()
    protected fun getItemAdapterList(): List<BaseItemAdapter> {
        return mItemAdapterList
    }

    /**
     * Rows not backed by the data, such as the loading rows at either end, keyed by their
     * indexOfData and rebuilt on each lookup.
     */
    private val mFakeItemData = SparseArray<BaseItemInfo>()
    /**
     * Running total of view types; after initItemAdapter it is the reserved value plus every
     * registered adapter's type count.
     */
    protected var mViewTypeCount: Int = 0
    /**
     * Per-call getView durations, appended by reviewGetView; only recorded here, not read.
     */
    private val mGetViewTime: MutableList<Long> = mutableListOf()
    private val mItemViewHeights: MutableList<Int> = mutableListOf()
    /**
     * View types below this value are left free for subclasses; here it is
     * ItemViewType.COUNT.ordinal, which is 0 since COUNT is the only constant.
     */
    protected open fun getReservedTypeValue(): Int {
        return ItemViewType.COUNT.ordinal
    }

    /**
     * Builds without folding, then stores the config; the primary init, including the first
     * setDataList, has already run before the config is set.
     */
    constructor(context: Context, list: MutableList<ReviewWithExtra>?, config: ReviewUIConfig) : this(context, list, false) {
        mArgumentHolder.mReviewUIConfig = config
    }

    /**
     * As above, and the rows' images (covers, avatars) are handed back on [imageCallbackScheduler]
     * through the holder's image fetcher.
     */
    constructor(context: Context, list: MutableList<ReviewWithExtra>?, imageCallbackScheduler: rx.Scheduler, config: ReviewUIConfig) : this(context, list, config) {
        mArgumentHolder.mImageCallbackScheduler = imageCallbackScheduler
    }

    /** The screen's audio play context, kept in the holder for the rows that play audio. */
    var audioPlayContext: com.tencent.calvaza.audio.context.AudioPlayContext?
        get() = mArgumentHolder.mAudioPlayContext
        set(value) {
            mArgumentHolder.mAudioPlayContext = value
        }

    /**
     * Order matters: the holder must exist before the item adapters take it, and the adapters must
     * be registered before setDataList, since building rows asks them which one handles each
     * review.
     */
    init {
        mArgumentHolder = ArgumentHolder(context)
        mArgumentHolder.mObservable = PublishSubject.create()
        initItemAdapter()
        setDataList(list)
    }

    /**
     * Appends the rows the handling adapter makes for the review; subclasses can override this to
     * add or skip rows.
     */
    protected open fun addItemData(review: ReviewWithExtra, indexOfData: Int) {
        val itemItemInfoList = getItemItemInfoList(review, indexOfData)
        if (itemItemInfoList != null) mItemData.addAll(itemItemInfoList)
    }

    /**
     * Builds rows for a review (null for a loading row) and caches them by indexOfData,
     * overwriting any earlier entry at that key.
     */
    private fun addFakeItemData(review: ReviewWithExtra?, indexOfData: Int) {
        val itemItemInfoList = getItemItemInfoList(review, indexOfData) ?: return
        itemItemInfoList.forEach {
            mFakeItemData.put(it.indexOfData, it)
        }
    }

    /**
     * Null clears both lists. Otherwise folding, when enabled, rewrites the passed list in place,
     * so the row loop below walks the folded list; reviews are numbered by position, starting at
     * 0.
     */
    override fun setDataList(dataList: MutableList<ReviewWithExtra>?) {
        if (dataList == null) {
            mReviews = mutableListOf()
            mItemData = mutableListOf()
        }else{
            var data = if (isNeedFold) filterData(dataList) else dataList
            this.mReviews = data
            // mReviews ends up holding clones, while the rows below are built from the passed
            // review objects.
            val copyData = mutableListOf<ReviewWithExtra>().also {
                data.forEach { review: ReviewWithExtra ->
                    val copy = ReviewWithExtra()
                    copy.cloneFrom(review)
                    it.add(copy)
                }
            }
            mReviews = copyData
            mItemData.clear()
            var mCurrentReviewIndex = 0
            dataList.forEach {
                addItemData(it, mCurrentReviewIndex)
                mCurrentReviewIndex++
            }

            // Marks only the outermost data rows; the loading rows live in the fake cache and are
            // not flagged.
            if (mItemData.size > 0) {
                mItemData[0].isFirst = true
                mItemData[mItemData.size - 1].isLast = true
            }
        }
    }

    fun refreshReviewList(reviewList: MutableList<ReviewWithExtra>) {
        setDataList(reviewList)
        notifyDataSetChanged()
    }


    /**
     * Gives each adapter a contiguous block of view types: an adapter started at S with count N
     * owns S to S+N-1, and the next starts at S+N. With a reserved value of 0 and counts 1, 1 and
     * 2, the blocks would be 0, 1 and 2-3, and getViewTypeCount would be 4.
     */
    protected open fun initItemAdapter() {
        mViewTypeCount = getReservedTypeValue()
        var loadItemAdapter = LoadItemAdapter(mArgumentHolder, mViewTypeCount)
        mItemAdapterList.add(loadItemAdapter)
        mViewTypeCount += loadItemAdapter.viewTypeCount

        var fakeReviewTotalItemAdapter = FakeReviewItemAdapter(mArgumentHolder, mViewTypeCount)
        mItemAdapterList.add(fakeReviewTotalItemAdapter)
        mViewTypeCount += fakeReviewTotalItemAdapter.viewTypeCount

        var reviewItemAdapter = ReviewItemAdapter(mArgumentHolder, mViewTypeCount)
        mItemAdapterList.add(reviewItemAdapter)
        mViewTypeCount += reviewItemAdapter.viewTypeCount
    }

    /**
     * Row events, emitted until the fragment detaches; after release this is an empty stream.
     */
    override fun getObservable(lifeCycle: Observable<FragmentEvent>): Observable<ReviewListOperation> {
        return mArgumentHolder.mObservable?.compose(RxLifecycle.bindUntilEvent(lifeCycle, FragmentEvent.DETACH)) ?: Observable.empty()
    }

    /**
     * Makes a fresh subject, as after release; subscribers of the old one are not moved to it.
     */
    override fun init() {
        mArgumentHolder.mObservable = PublishSubject.create()
    }

    override fun setListView(listView: ListView) {
        mArgumentHolder.mListView = listView
    }

    override fun refresh(dataList: MutableList<ReviewWithExtra>?) {
        setDataList(dataList)
        notifyDataSetChanged()
    }

    /**
     * Off the main thread it only reports and returns, so the list view is not told of the change.
     */
    override fun notifyDataSetChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            WRCrashReport.reportToRDM("notifyDataSetChanged in child thread")
            return
        }
        super.notifyDataSetChanged()
    }

    /**
     * Completes the subject so its subscribers finish, then drops it; isInit reads false until
     * init is called again.
     */
    override fun release() {
        if (mArgumentHolder.mObservable != null) {
            mArgumentHolder.mObservable?.onCompleted()
            mArgumentHolder.mObservable = null
        }
    }

    override fun getItem(position: Int): Review? = getItemInfo(position).data

    /**
     * Positions at or past count give -1; others give the row's itemId, which hasStableIds
     * declares stays with the row.
     */
    override fun getItemId(position: Int): Long {
        return if (position >= count) {
            -1
        } else getItemInfo(position).itemId
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Maps a list position to a row. Negative positions become 0. With mHasBefore, position 0 is
     * the loading row and the rest shift down by one. Positions past the data give a cached fake
     * row under the shifted index: with both flags and 5 data rows, count is 7, and position 6
     * becomes 5, which is past the data, so the fake row for 5 is returned.
     */
    fun getItemInfo(position: Int): BaseItemInfo {
        var position = position
        if (position < 0) {
            position = 0
        }
        if (mArgumentHolder.mHasBefore) {
            if (position == 0) {
                addFakeItemData(null, position)
                // Reads the entry at key 0, so the row built for null here must carry indexOfData
                // 0.
                return mFakeItemData[0]
            } else {
                position--
            }
        }

        if (mItemData.isEmpty() || position >= mItemData.size) {
            addFakeItemData(null, position)
            return mFakeItemData[position]
        }
        return mItemData[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return reviewGetView(position, position, convertView, parent)
    }

    /**
     * position picks the data row, while listViewPosition is what the item adapter is told, so
     * subclasses can pass a shifted position. The review's hash code is stored as a tag so
     * findAllVisibleSameDataView can find other rows of the same review.
     */
    protected fun reviewGetView(position: Int, listViewPosition: Int, convertView: View?, parent: ViewGroup): View {
        val startTime = System.currentTimeMillis()
        val review = getItem(position)
        val itemInfo = getItemInfo(position)
        val view = itemInfo.itemAdapter.getView(convertView, parent, listViewPosition, this, itemInfo)
        if (null != review) {
            view.setTag(R.id.object_hashCode, review.hashCode())
        }
        val getViewUseTime = System.currentTimeMillis() - startTime
        mGetViewTime.add(getViewUseTime)
        // A height is kept only when the view has already been measured.
        if (view.measuredHeight != 0) {
            mItemViewHeights.add(view.measuredHeight)
        }
        view.isClickable = true
        return view
    }

    /**
     * Rows for a review come from the first adapter that accepts it.
     */
    protected fun getItemItemInfoList(review: ReviewWithExtra?, indexOfData: Int): List<BaseItemInfo>? {
        return getRealAdapter(review).getItemDataList(review, indexOfData)
    }

    /**
     * 返回第一个能处理该review的适配器，都不能处理时返回默认适配器
     */
    protected fun getRealAdapter(review: ReviewWithExtra?): BaseItemAdapter {
        for (adapter in mItemAdapterList) {
            if (adapter.canHandle(review)) {
                return adapter
            }
        }
        // A new default adapter is made on each call and never joins mItemAdapterList; its view
        // types start at the total type count.
        return DefaultItemAdapter(mArgumentHolder, mViewTypeCount)
    }

    /**
     * Sums how many rows each review would get, leaving out the loading rows; null gives 0.
     */
    fun getRealAdapterCount(dataList: List<ReviewWithExtra>?): Int {
        var total = 0
        if (dataList == null) {
            return 0
        }
        dataList.forEach {
            total += getRealAdapter(it).getCount(it)
        }
        return total
    }

    override fun getViewTypeCount(): Int {
        return mViewTypeCount
    }

    override fun getItemViewType(position: Int): Int {
        return getItemInfo(position).itemType
    }

    /**
     * Both paging setters redraw at once, since they change count; the fail and loading setters
     * below only store the flag and leave redrawing to the caller.
     */
    override fun setShowHasBefore(hasMore: Boolean) {
        mArgumentHolder.mHasBefore = hasMore
        notifyDataSetChanged()
    }

    override fun setShowHasAfter(hasMore: Boolean) {
        mArgumentHolder.mHasAfter = hasMore
        notifyDataSetChanged()
    }

    override fun setLoadAfterFail(loadMoreFail: Boolean) {
        mArgumentHolder.mLoadAfterFail = loadMoreFail
    }

    override fun setLoadBeforeFail(loadMoreFail: Boolean) {
        mArgumentHolder.mLoadBeforeFail = loadMoreFail
    }

    override fun setLoadingAfter(loadMoreFail: Boolean) {
        mArgumentHolder.mLoadingAfter = loadMoreFail
    }

    override fun setLoadingBefore(hasMore: Boolean) {
        mArgumentHolder.mLoadingBefore = hasMore
    }

    /**
     * Reports whether a trailing loading row is enabled.
     */
    override fun isShowMore(): Boolean {
        return mArgumentHolder.mHasAfter
    }

    /**
     * True from construction or init until release.
     */
    override fun isInit(): Boolean {
        return mArgumentHolder.mObservable != null
    }

    /**
     * No data rows means a count of 0 even when loading rows are enabled; otherwise each enabled
     * end adds one row, so 5 rows with both flags give 7.
     */
    override fun getCount(): Int {
        var size = mItemData.size
        if (size != 0) {
            if (mArgumentHolder.mHasAfter) {
                size++
            }
            if (mArgumentHolder.mHasBefore) {
                size++
            }
        }
        return size
    }


    /**
     * Shared by every item adapter of this list, so a flag set here is seen by all of them.
     */
    class ArgumentHolder(context: Context) : BaseArgumentHolder(context) {
        /** The play state the rows' audio reviews show (none until the screen hands it over). */
        var mAudioPlayContext: com.tencent.calvaza.audio.context.AudioPlayContext? = null

        /** Where fetched images are handed back; null is the fetcher's default (main thread). */
        var mImageCallbackScheduler: rx.Scheduler? = null

        /** The rows' image fetcher, made on first use with the context and scheduler above. */
        val mImageFetcher: com.tencent.calvaza.ui.imgloader.ImageFetcher by lazy {
            // The scheduler is read once, at first access; setting it afterwards does not change
            // this fetcher.
            com.tencent.calvaza.ui.imgloader.ImageFetcher(mContext, mImageCallbackScheduler)
        }

        /**
         * The config used when none is supplied: circle location, book info shown, every kind of
         * sharing allowed, and no logging on comment, forward or praise.
         */
        override fun generateReviewUIConfig(): ReviewUIConfig {
            // 圈子内使用默认的配置项
            return object : ReviewUIConfig {
                override fun getReviewLocation(): ReviewLocation {
                    return ReviewLocation.REVIEW_CIRCLE
                }

                override fun isBookInfoNeedShow(): Boolean {
                    return true
                }

                override fun logReviewComment() {

                }

                override fun logReviewForward() {

                }

                override fun logReviewPraise() {

                }

                override fun isItemNeedShare(): ReviewItemShare = ReviewItemShare.SHAREALL
            }
        }
    }

    /**
     * Returns the list position of the first row of the review at reviewIndex, or -1. A binary
     * search on indexOfData finds some row of that review, relying on rows being in review order
     * as setDataList builds them; it then steps back while the previous row has the same index.
     * With rows 0,0,1,1,1,2 and reviewIndex 1, mid 2 matches, position 1 holds 0, so 2 is
     * returned.
     */
    fun findReviewFirstItemPosition(reviewIndex: Int): Int {
        if (mItemData.isEmpty()) {
            return -1
        }
        var tmpPosition = -1
        var first = 0
        var last: Int = count - 1
        while (first <= last) {
            val mid = (first + last) / 2
            val itemInfo = getItemInfo(mid)
            if (itemInfo.indexOfData == reviewIndex) {
                tmpPosition = mid
                break
            } else if (itemInfo.indexOfData < reviewIndex) {
                first = mid + 1
            } else {
                last = mid - 1
            }
        }
        if (tmpPosition > -1) {
            while (tmpPosition > -1) {
                if (tmpPosition == 0) {
                    break
                }
                val itemInfo = getItemInfo(tmpPosition - 1)
                if (itemInfo.indexOfData != reviewIndex) {
                    break
                }
                tmpPosition--
            }
        }
        return tmpPosition
    }

    /**
     * item类型
     */
    enum class ItemViewType {
        COUNT
    }

    companion object {
        private val TAG = "LineListComplexAdapter"
    }

    /**
     * True when neither review has a book or both have the same bookId.
     */
    private fun hasSomeBookOrHasNoBook(reviewWithExtra: ReviewWithExtra, nextReviewWithExtra: ReviewWithExtra): Boolean {
        return reviewWithExtra.book == null && nextReviewWithExtra.book == null || reviewWithExtra.book != null
                && nextReviewWithExtra.book != null && reviewWithExtra.book.bookId == nextReviewWithExtra.book.bookId
    }

    /**
     * Folds the next review into this one only when both are non-null, neither has type 16, both
     * have an author and a createTime, the authors are equal, this review's sort time minus the
     * next's is under two hours, the books match as above, and the next review is not expanded.
     */
    private fun isNeedFold(reviewWithExtra: ReviewWithExtra?, nextReviewWithExtra: ReviewWithExtra?): Boolean {
        return (reviewWithExtra != null && nextReviewWithExtra != null && reviewWithExtra.type != 16
                && nextReviewWithExtra.type != 16 && reviewWithExtra.author != null
                && nextReviewWithExtra.author != null && reviewWithExtra.createTime != null
                && nextReviewWithExtra.createTime != null && reviewWithExtra.author == nextReviewWithExtra.author
                && LightTimeLineService.getSortTime(reviewWithExtra).time - LightTimeLineService.getSortTime(nextReviewWithExtra).time < DateUtils.HOUR_IN_MILLIS * 2
                && hasSomeBookOrHasNoBook(reviewWithExtra, nextReviewWithExtra)
                && !nextReviewWithExtra.isExpanded)
    }

    /**
     * 过滤相邻且同一人的review
     */
    protected fun filterData(reviewList: MutableList<ReviewWithExtra>): MutableList<ReviewWithExtra> {
        // Each kept review absorbs the reviews that follow and fold with it, always compared with
        // the kept head rather than the one just before. A head with a single follower gets it
        // back as its own row, so folding needs at least two: A1 A2 A3 B1 gives A1 holding A2 and
        // A3, then B1, while A1 A2 B1 stays as it is. The input list is rewritten in place and
        // returned.
        val retArray = mutableListOf<ReviewWithExtra>()
        var index = 0
        while (index < reviewList.size) {
            val reviewWithExtra = reviewList[index]
            val reviewSize = reviewList.size
            index++
            while (index < reviewSize) {
                val nextReviewWithExtra = reviewList[index]
                if (isNeedFold(reviewWithExtra, nextReviewWithExtra)) {
                    reviewWithExtra.foldList.add(nextReviewWithExtra)
                    index++
                } else {
                    break
                }
            }
            retArray.add(reviewWithExtra)
            if (reviewWithExtra.foldList.isNotEmpty() && reviewWithExtra.foldList.size < 2) {
                retArray.addAll(reviewWithExtra.foldList)
                reviewWithExtra.foldList.clear()
            }
        }
        reviewList.clear()
        reviewList.addAll(retArray)
        return reviewList
    }



    /**
     * Fallback for reviews that no registered adapter accepts: one row per review, drawn as a
     * one-pixel separator line, reusing the recycled view when one is given.
     */
    protected class DefaultItemAdapter(holder: ArgumentHolder, viewTypeStartIndex: Int) : BaseItemAdapter(holder, viewTypeStartIndex) {
        private enum class ItemViewType {
            UNKNOWN
        }

        override fun getItemDataList(reviewWithExtra: ReviewWithExtra, indexOfData: Int): List<BaseItemInfo> {

            val retList = ArrayList<BaseItemInfo>(1)
            val defaultHolder = BaseItemInfo(mViewTypeStartIndex).apply {
                itemType = ItemViewType.UNKNOWN.ordinal
                itemAdapter = this@DefaultItemAdapter
                data = reviewWithExtra
                posForItemAdapter = 0
                this.indexOfData = indexOfData
            }
            retList.add(defaultHolder)
            return retList
        }

        override fun getView(convertView: View?, parent: ViewGroup, listViewItemPosition: Int, parentAdapter: LineListComplexAdapter, itemInfo: BaseItemInfo): View {
            return convertView ?: View(mHolder.mContext).apply {
                setBackgroundColor(ContextCompat.getColor(mHolder.mContext, R.color.config_color_separator))
                layoutParams = AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        1
                )
            }
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun canHandle(reviewWithExtra: ReviewWithExtra): Boolean {
            return true
        }

        override fun getCount(reviewWithExtra: ReviewWithExtra?): Int {
            return 1
        }
    }



    /**
     * Collects the visible children of parent that show the same review as owner, matched by the
     * hash-code tag set in reviewGetView; returns null when parent is missing or owner is not a
     * View. The owner and every IReviewItemViewArea child must carry that tag, since it is cast to
     * Int.
     */
    fun findAllVisibleSameDataView(parent: ViewGroup?, owner: IReviewItemViewArea): List<IReviewItemViewArea>? {
        if (parent == null || owner !is View) {
            return null
        }

        val itemAreaHashCode = owner.getTag(R.id.object_hashCode) as Int

        val list = mutableListOf<IReviewItemViewArea>()
        for (index in 0 until parent.childCount) {
            val view = parent.getChildAt(index)
            if (view is IReviewItemViewArea) {
                val tmpItemAreaHashCode = view.getTag(R.id.object_hashCode) as Int
                if (tmpItemAreaHashCode == itemAreaHashCode) {
                    list.add(view)
                }
            }
        }
        return list
    }
}
