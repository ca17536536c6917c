/*
 * Handles the share button. It captures the fragment view with the top bar hidden and hands the
 * result to the share helper. It then opens the share-picture dialog for the review on the current
 * page and logs the click.
 */
package com.tencent.calvaza.fm.fragment

import android.view.View
import com.qmuiteam.qmui.c.g
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class ShareButtonClickListener(private val fragment: BaseFMFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val fragmentView = fragment.getView()
        // With no view yet, the capture is skipped, but the dialog can still open below.
        if (fragmentView != null) {
            fragmentView.clearFocus()

            // hide the top bar while taking the snapshot
            val topView = fragmentView.findViewById<View>(R.id.topbar)
            topView.setVisibility(View.GONE)
            val bitmap = g.h(fragmentView,
                    0,
                    fragment.getResources().getDimensionPixelSize(R.dimen.topbar_height) / 2,
                    0,
                    fragmentView.getHeight() / 2 - fragment.getResources().getDimensionPixelSize(R.dimen.topbar_height))
            // Visibility is restored right after the call, so the bar is gone only while the
            // capture runs.
            topView.setVisibility(View.VISIBLE)
            fragment.mReviewShareHelper.setShareViewBitmap(bitmap)
        }
        // The current item is read only when reviews exist, which avoids an out-of-range get on an
        // empty adapter.
        if (!fragment.fmAdapter.reviews.isEmpty()) {
            val reviewWithExtra = fragment.fmAdapter.reviews.get(fragment.mViewPager.getCurrentItem())
            fragment.mReviewShareHelper.showSharePictureDialog(reviewWithExtra, fragment.mAudioColumn.get().getColumnId(), true)
        }
        OsslogCollect.logReport(OsslogDefine.AudioColumn.SHARE_CLICK)
    }

}
