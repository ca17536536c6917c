/*
 * Keeps the dimming background behind the program list's bottom sheet in step with the sheet. The
 * background is hidden only when the sheet is collapsed and visible in every other state, and its
 * alpha follows the slide offset. It is clickable only once the sheet is expanded, and the list
 * arrow may expand only while the sheet is collapsed.
 */
package com.tencent.calvaza.fm.fragment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class BaseFMFragmentInitProgramList1(private val fragment: BaseFMFragment) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        fragment.mProgramListBgView.visibility = if (newState == BottomSheetBehavior.STATE_COLLAPSED) View.GONE else View.VISIBLE
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            fragment.mProgramListBgView.isClickable = false
            fragment.mProgramListView.setArrowCanExpand(true)
        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            fragment.mProgramListBgView.isClickable = true
            fragment.mProgramListView.setArrowCanExpand(false)
            OsslogCollect.logReport(OsslogDefine.AudioColumn.CLICK_FM_LIST)
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Between the collapsed and expanded states slideOffset runs from 0 to 1, so halfway gives
        // an alpha of 0.5.
        fragment.mProgramListBgView.alpha = slideOffset
    }
}
