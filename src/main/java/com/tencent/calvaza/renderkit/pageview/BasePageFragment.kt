/*
 * Hosts a ViewPager whose pages come from PageController objects, one per page type. The adapter
 * creates each controller on first request and keeps it in a map for the fragment's lifetime.
 * Subclasses supply the pager, the base view, the page count and the mapping between positions and
 * page types. Lifecycle events, fragment results and scroll state go to every controller created
 * so far. Selection marks one controller selected and the rest unselected. A page selected before
 * its controller exists is remembered and marked selected once its view is generated.
 */
package com.tencent.calvaza.renderkit.pageview

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import rx.subscriptions.CompositeSubscription

/**
 * [androidx.viewpager.widget.ViewPager] 的管理类
 */
abstract class BasePageFragment protected constructor(mCurPage: PageType) : CalvaZaFragment() {

    /**
     * Built by initBaseView on first access.
     */
    protected val mBaseView: View by lazy { initBaseView() }
    /**
     * Records a page that was selected while it had no controller yet. onPageSelected or
     * getPageView clears it once that controller is known.
     */
    private var mSelectedAfterGeneratePage: PageType? = null

    /**
     * Receives back presses and the subscribe/unsubscribed calls. It stays null until a selected
     * page has a controller.
     */
    protected var selectedController: PageController? = null

    protected var mCurPage = mCurPage
    /**
     * Entries are added in getPageView and never removed, so each page type gets at most one
     * controller.
     */
    private val mControllerMap = HashMap<PageType, PageController>()

    override fun onBackPressed() {
        // The selected controller gets the first chance to consume back. The fragment handles it
        // only when there is no selected controller or the controller returns false.
        if (selectedController == null || !selectedController!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreateView(): View? {
        // 先初始化 mBaseView
        mBaseView
        // The adapter is set before setCurrentItem so that the pager has pages to map mCurPage's
        // position onto.
        mViewPager.adapter = BasePagerAdapter(this)
        val listener: ViewPager.OnPageChangeListener = OnPageChangeListener(this)
        mViewPager.addOnPageChangeListener(listener)
        val pos = pageToPosition(mCurPage)
        mViewPager.setCurrentItem(pos, false)
        // Called directly so the initial page is marked selected even when setCurrentItem reports
        // no change, as for position 0 on a new pager.
        listener.onPageSelected(pos)
        return mBaseView
    }

    override fun onPause() {
        super.onPause()
        // Each lifecycle fan-out returns false so that every created controller is visited. Pages
        // never instantiated receive nothing.
        traversePage(object : TraverseAction {
            override fun each(page: PageType, controller: PageController): Boolean {
                controller.onBackground()
                return false
            }
        })
    }

    override fun onResume() {
        super.onResume()
        traversePage(object : TraverseAction {
            override fun each(page: PageType, controller: PageController): Boolean {
                controller.onForeground()
                return false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        traversePage(object : TraverseAction {
            override fun each(page: PageType, controller: PageController): Boolean {
                controller.onDestroy()
                return false
            }
        })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Every created controller receives the result, not only the selected one.
        if (!mControllerMap.isEmpty()) {
            val entry = mControllerMap.entries.iterator()
            while (entry.hasNext()) {
                val (_, value) = entry.next()
                value.onFragmentResult(requestCode, resultCode, data)
            }
        }
    }

    protected fun pageToPosition(type: PageType): Int {
        return type.position()
    }

    private fun getPageView(position: Int): View {
        val pageType = parse(position)
        // The controller is created on first request and reused afterwards, so re-instantiating a
        // page returns the same view.
        var controller = mControllerMap[pageType]
        if (controller == null) {
            controller = createController(pageType)
            mControllerMap[pageType] = controller
        }

        val view = controller.view
        // Example: page 2 is selected before its controller exists. onPageSelected finds no match
        // and leaves it pending. When the adapter later instantiates page 2, this branch makes its
        // controller the selected one.
        if (mSelectedAfterGeneratePage != null && mSelectedAfterGeneratePage == pageType) {
            // 异步加载中的页面，在加载完以后，如果这个页面恰好是显示着的页面，那么也要调用一次setTabSelected(true)
            mSelectedAfterGeneratePage = null
            selectedController = controller
            // The selection call is posted to a later pass of the view's message queue. The
            // controller is looked up again there and skipped if it is absent.
            view.post {
                val c: PageController = mControllerMap[pageType] ?: return@post
                c.setTabSelected(true)
            }
        }

        return view
    }

    fun notifyDataSetChanged() {
        if (mViewPager.adapter != null) {
            mViewPager.adapter!!.notifyDataSetChanged()
        }
    }

    protected class BasePagerAdapter(private val mFragment: BasePageFragment) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // Only the view is removed. Its controller stays in the map and serves the page again
            // if it is re-instantiated.
            container.removeView(any as View)
        }

        override fun getCount(): Int {
            return mFragment.pageCount()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val child: View = mFragment.getPageView(position)
            // -1 is MATCH_PARENT for both width and height.
            container.addView(child, ViewGroup.LayoutParams(-1, -1))
            return child
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view === any
        }
    }

    private class OnPageChangeListener(private val mFragment: BasePageFragment) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            mFragment.traversePage(object : TraverseAction {
                override fun each(page: PageType, controller: PageController): Boolean {
                    // Dragging and settling both count as scroll start, so a drag followed by
                    // settling calls onScrollStart twice before onScrollEnd.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        controller.onScrollEnd()
                    } else {
                        controller.onScrollStart()
                    }
                    return false
                }
            })
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            mFragment.onPageSelected(position)
        }
    }

    fun onPageSelected(position: Int) {
        // The new page is first stored as pending. If the traversal finds its controller, the
        // pending mark is cleared; otherwise getPageView resolves it later.
        val selectedPage = parse(position)
        mSelectedAfterGeneratePage = selectedPage
        traversePage(object : TraverseAction {
            override fun each(page: PageType, controller: PageController): Boolean {
                val selected = page == selectedPage
                if (selected) {
                    mSelectedAfterGeneratePage = null
                    selectedController = controller
                }
                controller.setTabSelected(selected)
                return false
            }
        })
        // mCurPage is updated even when the page has no controller yet.
        mCurPage = selectedPage
    }

    protected abstract val mViewPager: ViewPager

    protected abstract fun createController(pageType: PageType): PageController

    protected abstract fun initBaseView(): View

    protected abstract fun pageCount(): Int

    protected abstract fun parse(position: Int): PageType

    /**
     * position() must agree with parse so that the pager opens on mCurPage and reports that same
     * page back when it is selected.
     */
    protected abstract interface PageType {
        fun position(): Int
    }

    /**
     * Returning true from each stops the traversal early. Every caller here returns false.
     */
    protected interface TraverseAction {
        fun each(page: PageType, controller: PageController): Boolean
    }

    /**
     * Only the selected controller is resumed here, unlike onResume, which reaches all
     * controllers.
     */
    override fun subscribe(subscription: CompositeSubscription) {
        if (selectedController != null) {
            selectedController!!.onResume()
        }
    }

    /**
     * Only the selected controller is paused, mirroring subscribe.
     */
    override fun unsubscribed() {
        if (selectedController != null) {
            selectedController!!.onPause()
        }
    }

    /**
     * Controllers are visited in HashMap order, which need not match page order.
     */
    protected fun traversePage(action: TraverseAction) {
        if (!mControllerMap.isEmpty()) {
            val entry = mControllerMap.entries.iterator()
            while (entry.hasNext()) {
                val (key, value) = entry.next()
                if (action.each(key, value)) {
                    break
                }
            }
        }
    }

    companion object {
        val REQUEST_CODE_TAB = 101
        val REQUEST_CODE_TAB_FRIEND = 102
    }
}
