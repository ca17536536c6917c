/*
 * Hosts a ViewPager whose pages are each backed by a lazily created PageController, cached per
 * PageType. The adapter asks getPageView for a page's view, which creates and caches the
 * controller on first use. Selection flows from the pager listener into onPageSelected, which
 * marks one controller as selected. If that controller does not exist yet, the page type is held
 * as pending until getPageView builds it. Fragment lifecycle, back presses, fragment results and
 * scroll state are forwarded to the cached controllers.
 */
package com.tencent.calvaza.ui.renderkit.pageview

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import java.util.HashMap
import rx.subscriptions.CompositeSubscription

abstract class BasePageFragment protected constructor(protected var mCurPage: PageType) : CalvaZaFragment() {

    protected var selectedController: PageController? = null
    /**
     * Page type chosen before its controller existed; cleared when getPageView or onPageSelected
     * binds it.
     */
    private var mSelectedAfterGeneratePage: PageType? = null
    protected abstract val mViewPager: ViewPager
    protected val mBaseView: View by lazy { initBaseView() }

    /**
     * Keyed by PageType, so equals and hashCode decide controller reuse; a controller is created
     * once per type and kept after its view leaves the pager.
     */
    private val mControllerMap = HashMap<PageType, PageController>()

    protected abstract fun initBaseView(): View

    protected abstract fun pageCount(): Int
    protected abstract fun parse(position: Int): PageType
    protected abstract fun createController(type: PageType): PageController

    private fun getPageView(position: Int): View {
        val page = parse(position)
        var controller: PageController? = mControllerMap[page]
        if (controller == null) {
            controller = createController(page)
            mControllerMap[page] = controller
        }
        val view = controller.view
        // Applies a pending selection when the selected page is built after onPageSelected ran.
        if (mSelectedAfterGeneratePage != null && mSelectedAfterGeneratePage == page) {
            mSelectedAfterGeneratePage = null
            selectedController = controller
            // Posted so it runs after instantiateItem has added the view to the container; the
            // controller is looked up again from the map when the post runs.
            view.post { mControllerMap[page]?.setTabSelected(true) }
        }
        return view
    }

    fun notifyDataSetChanged() {
        mViewPager.adapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // A null controller or a false result falls back to the default back handling.
        if (selectedController?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onCreateView(): View? {
        // Build the base view first so the pager it holds is available
        mBaseView
        mViewPager.adapter = BasePagerAdapter(this)
        val onPageChangeListener = OnPageChangeListener(this)
        mViewPager.addOnPageChangeListener(onPageChangeListener)
        val position = pageToPosition(mCurPage)
        mViewPager.setCurrentItem(position, false)
        // Called directly so the first page gets selected. Usually no controller exists yet, so
        // this only sets the pending page that getPageView later applies.
        onPageChangeListener.onPageSelected(position)
        return mBaseView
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
        // Only controllers already created receive the result.
        if (!mControllerMap.isEmpty()) {
            for ((_, value) in mControllerMap) {
                value.onFragmentResult(requestCode, resultCode, data)
            }
        }
    }

    fun onPageSelected(position: Int) {
        val pageType = parse(position)
        // Stays pending only when no cached controller matches.
        mSelectedAfterGeneratePage = pageType
        traversePage(object : TraverseAction {
            override fun each(page: PageType, controller: PageController): Boolean {
                val selected = page == pageType
                if (selected) {
                    mSelectedAfterGeneratePage = null
                    selectedController = controller
                }
                controller.setTabSelected(selected)
                return false
            }
        })
        // Remembered so a rebuilt view restores this page in onCreateView.
        mCurPage = pageType
    }

    override fun onPause() {
        super.onPause()
        // Every cached controller goes to the background, not only the selected one.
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

    protected fun pageToPosition(type: PageType): Int {
        // Should be the inverse of parse, or the restored position will not match the page type.
        return type.position()
    }

    override fun subscribe(subscription: CompositeSubscription) {
        // Only the selected controller is resumed here, unlike onResume, which reaches all of
        // them.
        selectedController?.onResume()
    }

    protected fun traversePage(action: TraverseAction) {
        for ((key, value) in mControllerMap) {
            // Returning true stops the walk. Order follows HashMap iteration and is not fixed.
            if (action.each(key, value)) {
                break
            }
        }
    }

    override fun unsubscribed() {
        selectedController?.onPause()
    }

    protected class BasePagerAdapter(private val mFragment: BasePageFragment) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Only the view is removed; its controller stays cached for reuse.
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return mFragment.pageCount()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = mFragment.getPageView(position)
            // -1 is MATCH_PARENT for both width and height.
            container.addView(view, ViewGroup.LayoutParams(-1, -1))
            return view
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // Identity check, since instantiateItem returns the view itself as the key.
            return view === any
        }
    }

    private class OnPageChangeListener(private val mFragment: BasePageFragment) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            mFragment.traversePage(object : TraverseAction {
                override fun each(page: PageType, controller: PageController): Boolean {
                    // Dragging and settling are both non-idle, so one swipe can call onScrollStart
                    // more than once before onScrollEnd.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        controller.onScrollEnd()
                    } else {
                        controller.onScrollStart()
                    }
                    return false
                }
            })
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            mFragment.onPageSelected(position)
        }

    }

    interface PageType {
        fun position(): Int
    }

    interface TraverseAction {
        /**
         * Returns true to stop traversePage early.
         */
        fun each(page: PageType, controller: PageController): Boolean
    }
}
