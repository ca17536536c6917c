/*
 * Shows three user lists (collect, repost and praise) as pages of a ViewPager with a
 * QMUITabSegment tab bar and a close button. The pager adapter reads its page order from mPagers
 * and asks getPageView for each page's view. getPageView builds a ListView for a TARGET on first
 * use and caches it in mPageViews. onCreateView inflates and binds the layout, then runs
 * initPager, which attaches the adapter, picks the start page from mTarget and links the tabs to
 * the pager.
 */
package com.tencent.calvaza.bookinventory.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.viewpager.widget.PagerAdapter

import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.fragment.ReviewAggregationAdapter
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.topbar.WRImageButton

import com.tencent.calvaza.util.DensityUtil
import com.tencent.calvaza.util.DrawableUtils

import kotlin.math.max

import rx.subscriptions.CompositeSubscription

class BookInventoryFuncAggregationFragment(praiseUserList: List<User>?, repostUserList: List<User>?,
                                           collectedUserList: List<User>?, private val mTarget: BookInventoryFuncAggregationFragment.TARGET?)
    : CalvaZaFragment() {
    /**
     * Page order: position i of the pager shows the list for mPagers[i], and its size is the page
     * count.
     */
    private val mPagers = mutableListOf<TARGET>()
    /**
     * Cache of built page views, at most one per TARGET, so a page that is destroyed and then
     * instantiated again reuses the same ListView.
     */
    private val mPageViews = hashMapOf<TARGET, View>()
    private val mViewPager: WRViewPager by bindView(R.id.fragment_book_inventory_func_aggregation_pager)
    private val mCloseBtn: WRImageButton by bindView(R.id.aggregation_close)
    private val mTabView: QMUITabSegment by bindView(R.id.book_inventory_segment)

    /**
     * A null list falls back to the shared companion EMPTY_LIST, and a non-null list is copied
     * with toMutableList.
     */
    private val mPraiseUsers = praiseUserList?.toMutableList() ?: EMPTY_LIST
    private val mRepostUsers = repostUserList?.toMutableList() ?: EMPTY_LIST
    private val mCollectedUsers = collectedUserList?.toMutableList() ?: EMPTY_LIST

    enum class TARGET {
        COLLECT, REPOST, PRAISE
    }

    private val mPagerAdapter = object : PagerAdapter() {


        // Only detaches the view from the container; the view stays in mPageViews for reuse.
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return mPagers.size
        }

        // Identity check is enough because instantiateItem returns the page view itself as the key
        // object.
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val target = mPagers[position]
            val view = getPageView(target)
            container.addView(view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            return view
        }
    }

    /**
     * Builds a full-size ListView with no dividers whose ReviewAggregationAdapter gets the user
     * list that matches target.
     */
    private fun createAndRenderPagerView(target: TARGET): View {
        val view = ListView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        view.dividerHeight = 0
        view.divider = null
        view.adapter = when (target) {
            BookInventoryFuncAggregationFragment.TARGET.COLLECT -> {
                ReviewAggregationAdapter(context, false, mCollectedUsers)
            }
            BookInventoryFuncAggregationFragment.TARGET.REPOST -> {
                ReviewAggregationAdapter(context, false, mRepostUsers)
            }
            BookInventoryFuncAggregationFragment.TARGET.PRAISE -> {
                ReviewAggregationAdapter(context, false, mPraiseUsers)
            }
        }

        view.setOnItemClickListener { parent: AdapterView<*>, _: View, position: Int, id: Long ->
            if (view.adapter != null) {
                view.adapter.getItem(position)
            }
        }
        return view
    }


    /**
     * Lazy cache lookup: the first call for a target builds the view and stores it, and later
     * calls return the stored instance.
     */
    private fun getPageView(target: TARGET): View {
        var pagerView = mPageViews.getOrElse(target, {
            null
        })
        if (pagerView == null) {
            pagerView = createAndRenderPagerView(target)
            mPageViews[target] = pagerView
        }
        return pagerView
    }

    /**
     * The adapter must be set before setCurrentItem and before setupWithViewPager, since both read
     * the pager's pages.
     */
    private fun initPager() {
        resources.getString(2131690743)
        DrawableUtils.getDrawable(activity, 2131232232)
        var selectedItem = 0
        mViewPager.adapter = mPagerAdapter
        if (mPagers.size > 0) {
            if (mTarget != null) {
                // indexOf returns -1 when mTarget is not in mPagers, so max clamps it to page 0.
                // For example, with [COLLECT, REPOST, PRAISE] and PRAISE the start page is 2, and
                // with a target that is absent it is 0.
                selectedItem = max(0, mPagers.indexOf(mTarget!!))
            }
            mViewPager.setCurrentItem(selectedItem, false)
        }
        mTabView.setupWithViewPager(mViewPager, false)
    }

    override fun onCreateView(): View {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_book_inventory_func_aggregation, null, false)
        rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Binding runs before initPager because initPager reads mViewPager and mTabView, which are
        // bindView properties.
        WRKotlinKnife.bind(this, rootView)
        initPager()

        val segmentLayoutParams = mTabView.layoutParams
        val itemWidth = DensityUtil.dp2px(activity, 96)
        // The tab bar is sized to 96dp per page, so three pages give a 288dp wide segment.
        segmentLayoutParams.width = mPagers.size * itemWidth


        return rootView
    }

    override fun subscribe(compositeSubscription: CompositeSubscription) {
        // The close button leaves the fragment through onBackPressed.
        mCloseBtn.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View): Boolean {
                onBackPressed()
                return false
            }
        })
    }

    companion object {
        private val EMPTY_LIST = ArrayList<User>()
    }
}
