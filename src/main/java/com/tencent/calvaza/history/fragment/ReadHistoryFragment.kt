/*
 * Builds a screen with a full-size two-page pager under a top bar whose centre is a tab strip
 * bound to that pager. The adapter creates the child pages and hands each one this fragment as its
 * callback. On each primary-item change, the adapter records the current page and re-evaluates the
 * edit button. Child pages call back here to hide or restore the top bar for edit and search
 * modes, attach the bar's shadow to their list, and request a sync of all pages. onCreateView must
 * run before any callback, because they use the lateinit views and adapter.
 */
package com.tencent.calvaza.history.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui._QMUIWindowInsetLayout

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

/**
 * 简读历史（我读过的、我赞过的）
 */
class ReadHistoryFragment : CalvaZaFragment(false), ReadHistorySubBaseFragment.Callback {

    /**
     * Generated once per fragment instance and assigned to the pager in onCreateView.
     */
    private val viewPagerId = QMUIViewHelper.generateViewId()

    private lateinit var rootView: QMUIWindowInsetLayout
    private lateinit var pageAdapter: QMUIFragmentPagerAdapter
    /**
     * Assigned only in setPrimaryItem, so it stays null until the pager first selects a page;
     * every use goes through a safe call.
     */
    var currentItem: ReadHistorySubBaseFragment? = null

    private lateinit var viewPager: WRViewPager
    private lateinit var topBarLayout: TopBarLayout
    private lateinit var tabSegment: QMUITabSegment
    private lateinit var topBarEditBtn: Button

    override fun onCreateView(): View {
        rootView = context.ankoView({ _QMUIWindowInsetLayout(it) }, 0) {
            backgroundColor = ContextCompat.getColor(context, R.color.config_color_white)

            viewPager = ankoView({ WRViewPager(it) }, 0) {
                id = viewPagerId
                fitsSystemWindows = false
                swipeable = false
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }

            // Added after the pager in the same frame, so the bar sits over the top of the
            // full-size pager.
            topBarLayout = ankoView({ TopBarLayout(it) }, 0) {
                fitsSystemWindows = true
                backgroundColor = ContextCompat.getColor(context, R.color.config_color_white)
                layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                addLeftBackImageButton().setOnClickListener {
                    popBackStack()
                }
                setDividerAndShadowAlpha(0)
                tabSegment = QMUITabSegment(activity, null, R.attr.CalvaZaTabSegmentStyleLarge).apply {
                    setMode(0)
                    setItemSpaceInScrollMode(context.dimen(R.dimen.tab_panel_scrollable_item_space))
                    layoutParams = RelativeLayout.LayoutParams(-2, -1)
                }
                setCenterView(tabSegment)

                // Starts hidden; checkEditBtnNeedShow shows it only when the current page reports
                // shouldShowEditBtn as true.
                topBarEditBtn = addRightTextButton(R.string.edit, QMUIViewHelper.generateViewId())
                topBarEditBtn.setOnClickListener(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(view: View?): Boolean {
                        // The top bar is hidden first, then the current page gets the click.
                        toggleEditMode(true)
                        currentItem?.onEditClick()
                        return false
                    }
                })
                topBarEditBtn.visibility = View.GONE
            }
        }

        initPager()
        return rootView
    }

    private fun initPager() {
        pageAdapter = object : QMUIFragmentPagerAdapter(childFragmentManager) {

            // Position 1 gives the liked page; any other position, including 0, gives the read
            // page. Setting callback lets each page reach toggleEditMode, dispatchNeedSync and the
            // other overrides here.
            override fun createFragment(position: Int): QMUIFragment {
                when (position) {
                    1 -> return ReadHistorySubJoinFragment().apply {
                        callback = this@ReadHistoryFragment
                    }
                    else -> return ReadHistorySubReadFragment().apply {
                        callback = this@ReadHistoryFragment
                    }
                }
            }

            override fun getCount(): Int {
                return 2
            }

            override fun getPageTitle(position: Int): CharSequence {
                when (position) {
                    1 -> return "赞过"
                    else -> return "读过"
                }
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
                super.setPrimaryItem(container, position, item)
                // Logs only when the primary item changes to the liked page. For example,
                // switching from the read page to the liked page logs once, and repeated calls
                // with the same liked page log nothing. The check has to come before currentItem
                // is overwritten below.
                if (currentItem != item && item is ReadHistorySubJoinFragment) {
                    OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_ReadToLiked)
                }
                currentItem = item as ReadHistorySubBaseFragment
                checkEditBtnNeedShow()
            }
        }
        viewPager.adapter = pageAdapter
        tabSegment.setupWithViewPager(viewPager, true)
    }

    override fun onBackPressed() {
        // Default back handling runs only when the safe call yields null, which includes having no
        // current page. Any non-null result means the page handled the press.
        if (currentItem?.onBackPressed() == null) {
            super.onBackPressed()
        }
    }

    /**
     * Entering edit mode hides the whole top bar and leaving it restores the bar; afterwards the
     * current page switches its own UI.
     */
    override fun toggleEditMode(isEdit: Boolean) {
        if (isEdit) {
            topBarLayout.visibility = View.GONE
        } else {
            topBarLayout.visibility = View.VISIBLE
        }
        currentItem?.doToggleEditMode(isEdit)
    }

    /**
     * Same pattern as edit mode, for search.
     */
    override fun toggleSearchMode(isSearch: Boolean) {
        if (isSearch) {
            topBarLayout.visibility = View.GONE
        } else {
            topBarLayout.visibility = View.VISIBLE
        }
        currentItem?.doToggleSearchMode(isSearch)
    }

    override fun bindTopBarShadow(recyclerView: WRRecyclerView) {
        TopBarShadowHelper.init(topBarLayout, recyclerView)
    }

    override fun dispatchNeedSync() {
        // Posting defers the sync to a later turn of the view's message queue. The attach check
        // then skips it if the view has left the window in the meantime.
        rootView.post {
            if (rootView.isAttachedToWindow) {
                // The safe cast skips any page that is not a ReadHistorySubBaseFragment.
                pageAdapter.each {
                    (it as? ReadHistorySubBaseFragment)?.syncAndRefresh()
                    return@each false
                }
            }
        }
    }

    override fun checkEditBtnNeedShow() {
        // This is null when there is no current page, and it then hides the button the same way
        // false does.
        val needShow = currentItem?.shouldShowEditBtn
        topBarEditBtn.visibility = if (needShow == true) View.VISIBLE else View.GONE
    }
}
