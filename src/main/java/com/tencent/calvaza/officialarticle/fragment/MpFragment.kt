/*
 * Builds a screen with a tab row stacked above a two-page ViewPager2. Swiping is disabled, so
 * pages change only when a tab is clicked, which jumps to the page without animation. Each page
 * selection then updates the tab highlight. Resuming or destroying the screen triggers a full
 * repaint with a 1000 ms repaint value.
 */
package com.tencent.calvaza.officialarticle.fragment

import android.view.View
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.officialarticle.view.MpTabView
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper

class MpFragment : CalvaZaFragment() {

    override fun onCreateView(): View? {
        return QMUILinearLayout(context).apply{
            orientation = LinearLayout.VERTICAL
            val tabView = MpTabView(context)
            addView(tabView, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dip(10)
                leftMargin = dip(20)
                rightMargin = dip(20)
                bottomMargin = dip(13)
            })
            val pager = ViewPager2(context).apply {
                // With swiping turned off, setCurrentItem from the tab listener is the only way
                // pages change.
                isUserInputEnabled = false
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        tabView.updateSelectIndex(position)
                    }
                })
                adapter = MpPagerAdapter(this@MpFragment)
            }
            addView(pager,
                    LinearLayout.LayoutParams(
                    matchParent, matchParent
            )
            )
            // The listener is attached after the pager exists, because the click handler captures
            // the pager.
            tabView.listener = object : MpTabView.MpTabViewListener {
                override fun clickItem(position: Int) {
                    pager.setCurrentItem(position, false)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Repaints the whole screen when the fragment is destroyed, using the same 1000 ms value
        // as on resume.
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(1 * 1000L))
    }

    override fun onResume() {
        super.onResume()
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(1 * 1000L))
    }



    /**
     * Position 0 creates the collected-articles list. Any other position creates the floating
     * list. Because the item count is 2, only positions 0 and 1 are ever requested.
     */
    private inner class MpPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {
            if (position == 0) {
                return MpCollectListFragment()
            }
            return MpFloatingListFragment()
        }

        override fun getItemCount(): Int {
            return 2
        }

    }
}
