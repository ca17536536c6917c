/*
 * Shows the subscribed article list in a fragment built on BaseMPListFragment, wiring up its
 * adapter, top bar and view-model observers. When the grant flag arrives, a granted user first
 * sees the locally cached list, which the view model then refreshes after a server sync; otherwise
 * an empty list is rendered. Each posted list is mapped into MPListData rows stored in mData, and
 * the item-show callback uses mData to decide when to page further. Opening the screen also
 * updates the read time and the shelf time of the fixed subscription book id.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.mpList.domain.MPListData
import com.tencent.calvaza.mpList.fragment.BaseMPListFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.ShelfServiceInterface

@StabilityInferred(parameters = 0)
class SubscribedMPListFragment @JvmOverloads constructor(private val reviewId: String? = null) : BaseMPListFragment() {

    override val mpListViewModel: SubscribedMPListViewModel by lazy {
        ViewModelProvider(this).get(SubscribedMPListViewModel::class.java)
    }

    /**
     * Asks for the grant flag, whose answer drives the mpGrantedLiveData observer below, then
     * updates both services' timestamps for the subscription book id.
     */
    override fun initDataSource() {
        mpListViewModel.loadMpGranted()

        WRKotlinService.of(OfficialArticleService::class.java)
                .updateReadTime(BookHelper.MP_SUBSCRIBE_BOOK_ID)

        val shelfService: ShelfServiceInterface = ServiceHolder.shelfService()
        shelfService.updateBookTime(BookHelper.MP_SUBSCRIBE_BOOK_ID)
    }

    override fun initRecycleView() {
        super.initRecycleView()

        // Tapping a row whose reviewId is null or empty does nothing.
        mAdapter.onItemClick = { data: MPListData ->
            data.reviewId?.let { reviewID ->
                if (reviewID.isNotEmpty()) {
                    toMPReviewDetailFragment(reviewID)
                }
            }
        }


        // Load the next page once an item within the last 10 of the list is shown
        mAdapter.onItemShow = { _, data: MPListData ->
            if (mData.indexOf(data) >= 0 && mData.size <= (mData.indexOf(data) + 10)) {
                mpListViewModel.resetLoadMoreError()
                mpListViewModel.loadMoreSubscribedList()
            }
        }
    }

    override fun initTopBar() {
        mTopbar.setTitle("微信订阅")
        mTopbar.setSubTitle("每日更新")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initAuthObserver()

        // Each emission replaces mData entirely, so later paging checks indexes against the newest
        // list.
        mpListViewModel.subscribedListLiveData.observe(viewLifecycleOwner, Observer { mpList ->
            mData = mpList.map {
                MPListData().apply {
                    bookId = BookHelper.MP_SUBSCRIBE_BOOK_ID
                    reviewId = it.reviewId
                    title = it.title
                    account = it.author
                    coverUrl = it.pic_url
                }
            }.toMutableList()
            render(mData)
        })

        mpListViewModel.loadErrorLiveData.observe(viewLifecycleOwner, Observer {loadError ->
            if(loadError) {
                showErrorView()
            }
        })

        // mpAuthGranted is set only after the list request or the empty render has been issued.
        mpListViewModel.mpGrantedLiveData.observe(viewLifecycleOwner, Observer { granted ->
            if (granted) {
                mpListViewModel.getLocalSubscribedList(reviewId)
            } else {
                render(listOf())
            }
            mpAuthGranted = granted
        })
    }

    override val emptyTitle: String
        get() = "暂无订阅的公众号文章"
}
