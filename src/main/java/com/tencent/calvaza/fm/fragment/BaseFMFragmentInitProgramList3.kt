/*
 * Reacts to the program list view. The expand/collapse control toggles the bottom sheet between
 * its two resting states. Choosing a review to play marks the fragment as playing, moves the pager
 * to that review's audio and sends a report.
 */
package com.tencent.calvaza.fm.fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tencent.calvaza.fm.view.FMProgramListView
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class BaseFMFragmentInitProgramList3(private val fragment: BaseFMFragment) : FMProgramListView.FMProgramListListener {

    override fun onClickExpandOrCollapse() {
        // A tap has no effect while the sheet is dragging or settling, or when the behavior is
        // null.
        if (fragment.mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) { // 展开列表
            fragment.mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        } else if (fragment.mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) { // 收起列表
            fragment.mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onStartPlayReview(review: Review) {
        fragment.mIsPlaying = true
        fragment.updateCurrentPage(review.audioId, false)
        OsslogCollect.logReport(OsslogDefine.AudioColumn.CLICK_ITEM_IN_FM_LIST)
    }
}
