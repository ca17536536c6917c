/*
 * Click handler that forwards to the layout's action listener as gotoArticleBook, but only for
 * reviews that have a belongBookId.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.view.View
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener

class GoToArticleBookListener(
        private val review: ReviewWithExtra,
        private val layout: ReviewItemQuoteView.UserInfoLayout
) : AntiTrembleClickListener() {
    override fun onAntiTrembleClick(view: View): Boolean {
        // Without a book id, or with no listener set, the click is dropped.
        if (review.belongBookId != null) {
            layout.mActionListener?.gotoArticleBook(review);
        }
        return false
    }
}
