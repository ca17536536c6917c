/*
 * Shows a paged list of story feed entries from a local database and brings the reader back to the
 * review they last viewed. onCreateView builds the title, the list and the bottom bar.
 * initDataSource loads the first page up to the stored last-read review id. When nothing is stored
 * and the device is online, or the read fails while online, it hands over to reload, which syncs
 * from the network and then reads the database. preloadNextPageData appends the page after the
 * adapter's last item and syncs only when the database has no more. Both initial loads and both
 * paging buttons call saveLastRead, which stores the last visible review id.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.a
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.h.c_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta
import com.tencent.calvaza.home.storyFeed.model.StoryFeedService
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.kvDomain.generate.KVStoryFeedList
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.log.kvlog.KVLog

import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import rx.Observable

/**
 * Acts as its own EmptyPresenter: the interface properties return the bound empty view and the
 * current context's resources.
 */
class StoryFeedListFragment: CalvaZaFragment(), EmptyPresenter {

    private val mTitleTextView by bindView<TextView>(R.id.title)
    private val mRecyclerView by bindView<WRRecyclerView>(R.id.story_feed_recyclerview)

    /**
     * Built lazily because it needs activity, which must be attached when it is first used; the
     * adapter's first use in onCreateView touches it first.
     */
    private val mLayoutManager by lazy {
        val layoutManager = object : AverageLayoutManager(context) {
            // Reports the last visible position even when that item is only partly on screen, so
            // callers asking for completely visible items also count a cut-off last row.
            override fun findLastCompletelyVisibleItemPosition(): Int {
                // 直接返回最后可见的 item 位置
                return findLastVisibleItemPosition()
            }
        }
        layoutManager.itemMinHeight = activity!!.resources.getDimensionPixelSize(R.dimen.storyfeed_list_item_minHeight)
        layoutManager
    }
    /**
     * The adapter shares the layout manager created above. Clicks on items without a review do
     * nothing.
     */
    private val mRecyclerViewAdapter: StoryFeedListAdapter by lazy {
        val adapter = StoryFeedListAdapter(mLayoutManager)
        adapter.onItemClick = {
            it.review?.run {
                // Opens the detail page with delivery meta built from the hints and doc position,
                // falling back to an empty string and 0 when storyFeedMeta is null.
                StoryUIHelper.gotoStoryDetail(this@StoryFeedListFragment,
                        this, false, StoryFeedDeliverMeta(storyFeedMeta?.hints
                        ?: "", 0, reviewId, storyFeedMeta?.kkDocPos
                        ?: 0, true))
                // Reports a friends click when at least one user liked the item, otherwise a top
                // click; nothing is reported when storyFeedMeta is null.
                storyFeedMeta?.run {
                    if (kkLikeUserTotalCount > 0) {
                        KVLog.StoryFeed.Stories_FriendsClk.report()
                    } else {
                        KVLog.StoryFeed.Stories_TopClk.report()
                    }
                }
            }
        }
        adapter
    }
    private val mEmptyView by bindView<EmptyView>(R.id.empty_view)
    private val mBottomBar by bindView<BottomBar>(R.id.bottombar)

    /**
     * The setters discard the assigned value, so these getters always return the bound view and
     * the context's resources.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {
        }

    override var resourcesFetcher: Resources
        get() = context.resources
        set(value) {
        }

    protected override fun onCreateView(): View {
        // Inflated without a parent; WRKotlinKnife.bind must run before any bindView property
        // below is read.
        val reviewList = LayoutInflater.from(context).inflate(R.layout.storyfeed_list_fragment, null) as ViewGroup
        WRKotlinKnife.bind(this, reviewList)

        mTitleTextView.textSize = WRUIHelper.textSize(mTitleTextView.context, 21f).toFloat()
        mTitleTextView.typeface = Typeface.DEFAULT_BOLD
        h.d(mTitleTextView,  h.a(mTitleTextView.context, R.dimen.storyfeed_list_header_padding_horizontal))
        h.h(mTitleTextView,  h.a(mTitleTextView.context, R.dimen.storyfeed_list_header_padding_vertical))
        // The non-null assertion throws if the drawable cannot be loaded. Its height is derived
        // from the width with the 0.875 ratio passed to WRUIHelper.
        val drawable = a.c(mTitleTextView.context,R.drawable.icon_top_stories_logo)!!
        val imgWidth = h.a(mTitleTextView.context,R.dimen.storyfeed_list_header_icon_width)
        drawable.setBounds(0, 0, imgWidth,
                WRUIHelper.getDrawableHeight(imgWidth, 0.875f))
        // The leading space is the one character, index 0 to 1, that the image span covers, so the
        // icon is drawn in front of the text.
        val title = SpannableString(" 看一看")
        title.setSpan(c_2(drawable,-100, 0, h.b(mTitleTextView.context,8)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        mTitleTextView.text = title

        (mRecyclerView.layoutParams as FrameLayout.LayoutParams).apply {
            // Bar height minus divider height, for example 100 px and 1 px give a 99 px margin, so
            // the list stops one divider's height short of the bar's top edge.
            bottomMargin = activity!!.resources.getDimensionPixelSize(R.dimen.bottombar_height) - activity!!.resources.getDimensionPixelSize(R.dimen.list_divider_height)
            mRecyclerView.layoutParams = this
        }
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.adapter = mRecyclerViewAdapter
        mBottomBar.addButton(BottomBarButton.generateBackButton(context){
            popBackStack()
        }, BottomBar.BottomBarButtonPosition.Left)
        mBottomBar.addPagingButtonToScrollView(mRecyclerView,
                {
                    BottomBar.defaultPrevButtonClick.invoke(mRecyclerView)
                    saveLastRead()
                    KVLog.StoryFeed.Stories_Previous.report()
                },{
            // The next button does nothing while the empty view is showing.
            if(!emptyView!!.isShowing) {
                // When the adapter wants a loading row, the list advances only after the next page
                // arrives, and then another page is preloaded. Otherwise it advances at once and
                // preloads with preloadForInstantNext true, so a failed fetch shows the error
                // view.
                if (mRecyclerViewAdapter.shouldShowLoading()) {
                    showLoading()
                    // 取下一页，取到后再切换过去
                    preloadNextPageData(true){
                        mRecyclerView.visibility = View.VISIBLE
                        hideEmptyView()
                        BottomBar.defaultNextButtonClick.invoke(mRecyclerView)
                        saveLastRead()
                        //预加载下页
                        preloadNextPageData()
                    }
                } else {
                    BottomBar.defaultNextButtonClick.invoke(mRecyclerView)
                    saveLastRead()
                    preloadNextPageData(true)
                }
                KVLog.StoryFeed.Stories_Next.report()
            }
        })
        // The loading state stays up until initDataSource or reload shows data, the empty view or
        // the error view.
        showLoading()
        // Not bound to the fragment. SHELF_UPDATE_TIME is stamped only on success; a failure is
        // only logged.
        WRKotlinService.of(StoryFeedService::class.java).updateShelfStoryFeedTime()
                .subscribeOn(WRSchedulers.background())
                .subscribe( { ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()}, { WRLog.log(Log.ERROR, TAG, "error updateMyShelfMpReadTime()", it) })
        KVLog.StoryFeed.Stories_Enter.report()
        return reviewList
    }

    override fun initDataSource(){
        // Falls back to 10 items when the layout manager reports no displayable count, such as
        // before the first layout.
        val loadCount = mLayoutManager.displayTotalItemCount().let {
            if (it > 0) it else 10
        }
        // Pairs the stored last-read id with the loaded list so the subscriber can find that
        // entry's position.
        bindObservable(Observable.fromCallable {
            val kvStoryFeedList = KVStoryFeedList(false)
            val lastReadReviewId = kvStoryFeedList.lastReadReviewId
            lastReadReviewId
        }.flatMap{ lastReadReviewId ->
            return@flatMap WRKotlinService.of(StoryFeedService::class.java).getStoryFeedListTillReviewIdFromDb(lastReadReviewId,loadCount).map {
                lastReadReviewId to it
            }
        },{ (lastReadReviewId,storyFeedList) ->
            if(!storyFeedList.isNullOrEmpty()){
                mRecyclerViewAdapter.setData(storyFeedList)
                hideEmptyView()
                // The adapter's count, not the list size, decides whether the empty state is
                // shown.
                if (mRecyclerViewAdapter.itemCount == 0) {
                    showEmpty()
                }else{
                    // Assumes every entry has a review. indexOfFirst returns -1 when nothing
                    // matches, which equals NO_POSITION, so no scroll happens.
                    val index = storyFeedList.indexOfFirst { it.review!!.reviewId == lastReadReviewId }
                    if(index != RecyclerView.NO_POSITION){
                        mLayoutManager.scrollToPosition(index)
                    }
                    preloadNextPageData()
                }
                saveLastRead()
            }else{
                // An empty database goes to a network reload when online; offline it logs and
                // shows the error view.
                if(NetworkUtil.isNetworkConnected())
                    reload()
                else{
                    WRLog.log(Log.ERROR, TAG, "initDataSource failed 1")
                    showErrorView()
                }
            }
        },{
            WRLog.log(Log.ERROR, TAG, "initDataSource failed 2", it)
            if(NetworkUtil.isNetworkConnected())
                reload()
            else
                showErrorView()
        })
    }

    override fun reload(){
        val loadCount = mLayoutManager.displayTotalItemCount().let {
            if (it > 0) it else 10
        }
        // Syncs 1.2 times the page size, rounded up, so 10 becomes ceil(12.0) = 12, then reads the
        // first loadCount entries from the database.
        bindObservable(WRKotlinService.of(StoryFeedService::class.java).syncStoryFeeds(ceil(loadCount * 1.2).toInt(),true).flatMap {
            WRKotlinService.of(StoryFeedService::class.java).getStoryFeedListFromDb(loadCount) },{
            mRecyclerViewAdapter.setData(it)
            mRecyclerView.visibility = View.VISIBLE
            hideEmptyView()
            if (mRecyclerViewAdapter.itemCount == 0) {
                showEmpty()
            }
            saveLastRead()
        },{
            WRLog.log(Log.ERROR, TAG, "reload failed", it)
            showErrorView()
        })
    }

    private fun saveLastRead(){
        // Reads the layout manager only after a 200 ms delay, not right when called. It does
        // nothing while the adapter is empty or no position is visible.
        bindObservable(Observable.just(true).delay(200, TimeUnit.MILLISECONDS),{
            if (mRecyclerViewAdapter.itemCount > 0 && mLayoutManager.findLastVisibleItemPosition() >= 0) {
                val reviewWithExtra = mRecyclerViewAdapter.getItem(mLayoutManager.findLastVisibleItemPosition())?.review
                Observable.fromCallable {
                    val kvStoryFeedList = KVStoryFeedList(false)
                    kvStoryFeedList.apply {
                        // Stores an empty id when the visible item has no review. Write errors are
                        // swallowed by onErrorResumeNext, so a failed save never reaches the UI.
                        lastReadReviewId = reviewWithExtra?.reviewId ?: ""
                        update()
                    }

                }.subscribeOn(WRSchedulers.background()).onErrorResumeNext{
                    Observable.empty()
                }.subscribe()
            }
        })
    }

    /**
     * Reads the next loadCount entries after the adapter's last review id. onNext runs only after
     * they have been appended.
     */
    private fun preloadNextPageData(preloadForInstantNext:Boolean = false,onNext:(()->Unit)? = null){
        val loadCount = mLayoutManager.displayTotalItemCount().let {
            if (it > 0) it else 10
        }
        val lastReviewId = mRecyclerViewAdapter.lastItem?.review?.reviewId
        bindObservable(WRKotlinService.of(StoryFeedService::class.java)
                .getStoryFeedListFromDb(loadCount,lastReviewId,true)
                .flatMap {
                    // Only an empty database page triggers a network sync.
                    if(it.isEmpty()) {
                        WRKotlinService.of(StoryFeedService::class.java).syncStoryFeeds(ceil(loadCount * 1.2).toInt(), false).flatMap {
                            // Reads the adapter's last item again here instead of reusing
                            // lastReviewId.
                            WRKotlinService.of(StoryFeedService::class.java).getStoryFeedListFromDb(loadCount, mRecyclerViewAdapter.lastItem?.review?.reviewId, true)
                        }
                    }else{
                        Observable.just(it)
                    }
                },{
            mRecyclerViewAdapter.addMoreData(it)
            onNext?.invoke()
        },{
            WRLog.log(Log.ERROR, TAG, "preloadNextPageData failed", it)
            // Only a fetch made for an immediate page turn hides the list and shows the error
            // view; background preloads just log.
            if(preloadForInstantNext) {
                mRecyclerView.visibility = View.GONE
                showErrorView()
            }
        })
    }

    companion object{
        private const val TAG = "StoryFeedListFragment"
    }
}
