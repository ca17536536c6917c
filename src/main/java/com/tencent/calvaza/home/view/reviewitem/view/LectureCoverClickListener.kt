/*
 * Click handler for a lecture cover. If the pay info is sold out it shows a toast and stops;
 * otherwise it passes the review and the quote view's cover view to the area listener.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.view.View
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener

class LectureCoverClickListener(private val review: ReviewWithExtra,
                                private val quoteView: ReviewItemQuoteView): AntiTrembleClickListener() {
    override fun onAntiTrembleClick(v: View): Boolean {
        val payInfo = review.payInfo
        // A null payInfo counts as not sold out, so the click goes through.
        if (payInfo != null && payInfo.isSoldout){
            Toasts.s("该讲书已下架")
        }else{
            quoteView.mAreaListener?.onCLickLectureCover(review, quoteView.mLectureCoverView)
        }
        return false
    }
}
