/*
 * Shows a pager of up to two list pages built from one ReviewWithExtra: a repost page listing
 * reposting users and referencing contents, and a likes page listing users who liked it.
 * onCreateView inflates and binds the layout, then initPager adds a tab and a mPagers entry only
 * for data that is present, attaches the adapter and selects the requested page. The pager adapter
 * builds each page lazily through getPageView, which caches one ListView per target in mPageViews.
 * The likes page can ask for more likes, and the result replaces mReviewWithExtra and mPraiseUsers
 * and refreshes that same adapter.
 */
package com.tencent.calvaza.review.fragment

import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.WRLog
import rx.subscriptions.CompositeSubscription

/**
 * 点赞数或转发数页面
 * @param mReviewWithExtra 点评
 * @param mTarget 点赞或转发页面
 * @param fromOldToNew 点赞/转发数据列表是否需要从旧到新排列
 */
@Suppress("KDocUnresolvedReference")
@StabilityInferred(parameters = 0)
class ReviewFuncAggregationFragment(private var mReviewWithExtra: ReviewWithExtra,
                                    private val mTarget: TARGET, private val fromOldToNew: Boolean) : CalvaZaFragment() {

    private val mViewPager by bindView<WRViewPager>(R.id.func_pager)
    private val mCloseBtn by bindView<WRImageButton>(R.id.close)
    private val mTabView by bindView<QMUITabSegment>(R.id.tab_segment)
    /**
     * Pages actually shown, filled only in initPager; its order is both the tab order and the
     * pager position order.
     */
    private val mPagers = arrayListOf<TARGET>()
    /**
     * Keeps each page's ListView after the pager removes it, so a page that is instantiated again
     * reuses the same view and adapter.
     */
    private val mPageViews = hashMapOf<TARGET, View>()

    /**
     * With fromOldToNew the likes list is reversed, for example [A, B, C] becomes [C, B, A];
     * loadMoreReviewLikes reassigns it by the same rule.
     */
    private var mPraiseUsers = if (fromOldToNew) {
        mReviewWithExtra.likes.reversed()
    } else {
        mReviewWithExtra.likes
    }
    /**
     * Reposts are always reversed, whatever fromOldToNew says.
     */
    private val mRepostUsers = mReviewWithExtra.repostBy.reversed()
    /**
     * A null refContents becomes an empty list, so the emptiness and size checks in initPager need
     * no null handling.
     */
    private val mRefContents = mReviewWithExtra.refContents?.reversed() ?: arrayListOf()


    private val mPagerAdapter = object : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // Only detaches the view; the cached instance in mPageViews is kept for reuse.
            container.removeView(any as View)
        }

        override fun getCount(): Int = mPagers.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val target = mPagers[position]
            val view = getPageView(target)
            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return view
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // Identity works as the check because instantiateItem returns the page view itself as
            // its key.
            return view === any
        }

    }

    private fun createAndRenderPagerView(page: TARGET) : View {
        val view = ListView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dividerHeight = 0
            divider = null

            if (page == TARGET.REPOST) {
                adapter = ReviewAggregationAdapter(this@ReviewFuncAggregationFragment.context, true, mRepostUsers, mRefContents)
            } else {
                val adapter = ReviewAggregationAdapter(this@ReviewFuncAggregationFragment.context, false, mPraiseUsers)
                // More likes can be loaded while fewer are held than the total, for example 20
                // loaded of 35 gives true.
                adapter.hasMore = mPraiseUsers.size < mReviewWithExtra.likesCount
                adapter.listener = object : ReviewAggregationAdapter.ActionListener {
                    override fun onLoadMore() {
                        loadMoreReviewLikes(adapter)
                    }
                }
                this.adapter = adapter
            }

            // The clicked row's type decides the action: only RefContent rows open the review
            // detail for their reviewId.
            setOnItemClickListener { _, _, position, _ ->
                val adapter = adapter
                if (adapter != null) {
                    val item = adapter.getItem(position)
                    when (item) {
                        is User -> {
                            // users are not clickable
                        }
                        is RefContent -> {
                            val reviewId = item.reviewId
                            val data = ReviewDetailConstructorData(reviewId, 0)
                            startFragment(ReviewFragmentEntrance.getReviewRichDetailFragment(data))
                        }
                    }
                }
            }
        }

        return view
    }

    private fun getPageView(page: TARGET): View {
        // A page is created at most once per target and is then served from the cache.
        return mPageViews[page] ?: createAndRenderPagerView(page).also {
            mPageViews[page] = it
        }
    }

    private fun initPager() {

        // One builder serves both tabs; each tab sets its own text, icon and select colour before
        // build, so the second tab overwrites every value the first one set.
        val builder = mTabView.tabBuilder()
                .setTypeface(null, Typeface.DEFAULT_BOLD)
                .skinChangeWithTintColor(false)
                .setIconPosition(0)
                .setDynamicChangeIconColor(false)

        // The repost tab appears if either list has entries, and its label counts both, for
        // example 3 reposting users plus 2 contents shows 5.
        if (mRepostUsers.isNotEmpty() || mRefContents.isNotEmpty()) {
            mPagers.add(TARGET.REPOST)
            builder.setText(String.format(resources.getString(R.string.review_detail_aggregation_repost), mRepostUsers.size + mRefContents.size))
                    .setNormalDrawable(ContextCompat.getDrawable(context, R.drawable.icon_review_repost_round))
                    .setSelectColor(ContextCompat.getColor(context, R.color.review_detail_compose_repost))
                    .build(context).let {
                        mTabView.addTab(it)
                    }
        }

        if (mPraiseUsers.isNotEmpty()) {
            mPagers.add(TARGET.PRAISE)
            // The likes label shows the server total likesCount, not the number loaded, so it can
            // read 35 while only 20 are listed.
            builder.setText(String.format(resources.getString(R.string.review_detail_aggregation_praise), mReviewWithExtra.likesCount))
                    .setNormalDrawable(ContextCompat.getDrawable(context, R.drawable.icon_review_praise_round))
                    .setSelectColor(ContextCompat.getColor(context, R.color.review_detail_compose_praise))
                    .build(context).let {
                        mTabView.addTab(it)
                    }
        }



        // The adapter is attached only after mPagers is filled, so getCount already returns the
        // final page count.
        mViewPager.adapter = mPagerAdapter

        if (mPagers.size > 0) {
            // If the requested target has no page because its data is empty, indexOf returns -1,
            // which is raised to 0 so the first existing page is shown.
            val index = mPagers.indexOf(mTarget).coerceAtLeast(0)
            mViewPager.setCurrentItem(index, false)
        }

        mTabView.setupWithViewPager(mViewPager, false)

    }

    private fun loadMoreReviewLikes(adapter: ReviewAggregationAdapter) {
        bindObservable(WRKotlinService.of<SingleReviewService>().loadMoreReviewLikes(mReviewWithExtra, false),
                onNext = {
                    mReviewWithExtra = it
                    mPraiseUsers = if (fromOldToNew) {
                        mReviewWithExtra.likes.reversed()
                    } else {
                        mReviewWithExtra.likes
                    }
                    adapter.hasMore = mPraiseUsers.size < mReviewWithExtra.likesCount
                    adapter.loadMoreFailed = false
                    adapter.setUsers(mPraiseUsers)
                    adapter.notifyDataSetChanged()
                },
                onError = {
                    WRLog.log(Log.ERROR, TAG, "load more review likes failed", it)
                    adapter.loadMoreFailed = true
                    adapter.notifyDataSetChanged()
                }
        )
    }

    override fun onCreateView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.review_func_aggregation_layout, null, false)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Binding must happen before initPager, because the bindView delegates used there resolve
        // against this bound view.
        WRKotlinKnife.bind(this, view)
        initPager()
        return view
    }

    override fun subscribe(subscription: CompositeSubscription) {
        // The close button only goes back; the subscription argument is not used.
        mCloseBtn.setOnClickListener { onBackPressed() }
    }

    companion object {
        private const val TAG = "ReviewFuncAggregationFragment"
    }

    enum class TARGET {
        REPOST,
        PRAISE
    }
}
