/*
 * Tracks whether the FM pager is at rest and logs drag events. mIsViewPagerIdle is true only in
 * the idle state. When the pager settles, a page refresh that ReviewListSuccessHandler deferred in
 * mShowPageRunnable runs once and is then cleared.
 */
package com.tencent.calvaza.fm.fragment

import androidx.viewpager.widget.ViewPager
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class PageChangeListener(private val fragment: BaseFMFragment) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Looking up the current review can throw, for instance when the list is empty; the
            // exception is swallowed so the idle flag below is still updated.
            try {
                if (AudioUIHelper.isFamousLecture(fragment.fmAdapter.reviews[fragment.mViewPager.currentItem])) {
                    OsslogCollect.logReport(OsslogDefine.AudioColumn.FAMOUS_SCROLL_IN_FM)
                } else {
                    OsslogCollect.logReport(OsslogDefine.AudioColumn.SCROLL_IN_FM)
                }
            } catch (ignore: Exception) {
            }
            fragment.mIsViewPagerIdle = false
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            fragment.mIsViewPagerIdle = true
            if (fragment.mShowPageRunnable != null) {
                fragment.mShowPageRunnable?.run()
                fragment.mShowPageRunnable = null
            }
        } else {
            fragment.mIsViewPagerIdle = false
        }
    }
}
