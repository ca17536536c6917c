/*
 * Hosts a two-page pager of recommended bookmarks and the user's bookmarks, under a top bar whose
 * center holds a tab strip linked to the pager. initBaseView inflates and binds the layout, fills
 * the top bar and builds a list-scroll callback. createController gives that callback to each
 * page's controller, so scrolling either list sets the top bar's divider and shadow alpha. A child
 * result with request code 200 and RESULT_OK becomes this fragment's result, and the fragment pops
 * itself at the next onResume.
 */
package com.tencent.calvaza.fm.fragment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.renderkit.pageview.BasePageFragment
import com.tencent.calvaza.ui.renderkit.pageview.PageController
import com.tencent.calvaza.util.UIUtil
import java.util.HashMap

class FMPickBookMarkFragment(private val mColumnId: String) : BasePageFragment(PageType.RECOMMEND) {

    val mTopBar: TopBar by bindView(R.id.topbar)

    override val mViewPager: ViewPager by bindView(R.id.fm_pick_viewpager)

    private val mTabSegment: QMUITabSegment by lazy {
        QMUITabSegment(activity, null,
                R.attr.CalvaZaTabSegmentStyleLarge)
    }

    /**
     * Null until initBaseView runs; createController passes whatever it holds at that moment to
     * the controller.
     */
    private var mListViewAction: FMPickBaseController.ListViewAction? = null

    override fun onCreateView(): View? {
        val view = super.onCreateView()
        // Linked only after super.onCreateView returns; false keeps the two tabs added in
        // initTopBar instead of taking titles from the pager adapter.
        mTabSegment.setupWithViewPager(mViewPager, false)
        return view
    }

    override fun initBaseView(): View {
        val baseView = LayoutInflater.from(activity).inflate(R.layout.fm_pick_fragment, null, false)
        WRKotlinKnife.bind(this, baseView)
        initTopBar()

        // The shadow fades in over a scroll distance from 0 up to one top bar height.
        val minAlphaOffset = 0
        val maxAlphaOffset = resources.getDimensionPixelSize(R.dimen.topbar_height)
        mListViewAction = object : FMPickBaseController.ListViewAction {
            override fun onListScroll(view: RecyclerView?) {

                // A list that cannot scroll further up is at its top, so the divider and shadow
                // are hidden.
                if (view == null || !ViewCompat.canScrollVertically(view, -1)) {
                    mTopBar.setDividerAndShadowAlpha(0)
                    return
                }

                // While the item at adapter position 0 is still laid out, its negative top is the
                // scroll distance. A top of -30 px gives 30, which is passed with the 0 to
                // top-bar-height range.
                val firstVisibleChildView = view?.layoutManager?.findViewByPosition(0)
                if (firstVisibleChildView != null) {
                    val distance = -firstVisibleChildView.top
                    mTopBar.computeAndSetDividerAndShadowAlpha(distance, minAlphaOffset, maxAlphaOffset)
                } else {
                    // Once item 0 has left the layout, the list is scrolled past it, so full alpha
                    // 255 is used.
                    mTopBar.setDividerAndShadowAlpha(255)
                }
            }

        }
        return baseView
    }

    /**
     * Set when a qualifying result arrives and cleared in onResume, so each such result pops this
     * fragment once.
     */
    private var needPopBack = false
    override fun onFragmentResult(requestCode: Int, resultCode: Int, map: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, map)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            setFragmentResult(resultCode, map)
            needPopBack = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (needPopBack) {
            needPopBack = false
            // Posted to the top bar so the pop runs after onResume returns rather than inside it.
            mTopBar.post { popBackStack() }
        }
    }

    private fun initTopBar() {
        mTopBar.setBackgroundColor(ContextCompat.getColor(activity!!,
                R.color.config_color_bg_white))
        mTopBar.addLeftCloseImageButton().setOnClickListener {
            popBackStack()
        }
        
        // Each tab shows gray text normally and blue text when selected; they are added recommend
        // first, then note, matching page positions 0 and 1.
        val recommendTab = QMUITabSegment.e(resources.getString(R.string.fm_pick_recommend))
        val recommendColor = ContextCompat.getColor(activity!!,
                R.color.config_color_gray_6)
        recommendTab.setTextColor(recommendColor, ContextCompat.getColor(activity!!,
                R.color.config_color_blue))
        val noteTab = QMUITabSegment.e(resources.getString(R.string.fm_pick_mynote))
        val noteColor = ContextCompat.getColor(activity!!,
                R.color.config_color_gray_6)
        noteTab.setTextColor(noteColor, ContextCompat.getColor(activity!!,
                R.color.config_color_blue))
        mTabSegment.addTab(recommendTab)
        mTabSegment.addTab(noteTab)
        mTabSegment.addOnTabSelectedListener(object : QMUITabSegment.c_2 {
            override fun onDoubleTap(index: Int) {
            }

            override fun onTabReselected(index: Int) {
            }

            override fun onTabSelected(index: Int) {
            }

            override fun onTabUnselected(index: Int) {
            }
        })

        // The strip is 176 dp wide and fills the top bar's height as its center view.
        val params = RelativeLayout.LayoutParams(UIUtil.dpToPx(176), ViewGroup.LayoutParams.MATCH_PARENT)
        mTabSegment.setLayoutParams(params)
        mTopBar.setCenterView(mTabSegment)
    }

    override fun parse(position: Int): BasePageFragment.PageType {
        return PageType.parse(position)
    }

    override fun pageCount(): Int {
        return PageType.SIZE
    }

    override fun needShowGlobalAudioButton(): Boolean {
        return false
    }

    override fun createController(pageType: BasePageFragment.PageType): PageController {
        // Compared by identity with the RECOMMEND singleton; every other page type gets the user
        // bookmark controller.
        val controller = if (pageType === PageType.RECOMMEND) {
           FMPickRecommendBookMarkController(this, mColumnId)
        } else {
            FMPickUserBookMarkController(this, mColumnId)
        }
        controller.setListViewAction(mListViewAction)
        return controller
    }

    override fun onDestroyView() {
        super.onDestroyView()
        WRKotlinKnife.unBind(this)
    }

    private class PageType(private val mPosition: Int) : BasePageFragment.PageType {
        override fun position(): Int {
            return mPosition
        }

        companion object {
            val RECOMMEND = PageType(0)
            val NOTE = PageType(1)
            /**
             * Matches the two singletons above; pageCount returns it.
             */
            const val SIZE = 2

            internal fun parse(position: Int): PageType {
                return if (position == 0) RECOMMEND else NOTE
            }
        }
    }
}
