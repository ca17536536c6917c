/*
 * Anko DSL builder: ankoView creates the view with theme 0, runs init on it, adds it to the
 * enclosing ViewManager and returns it.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.reviewCommentItemReplyAndContentTextView(init: (com.tencent.calvaza.review.view.ReviewCommentItemReplyAndContentTextView)-> Unit): com.tencent.calvaza.review.view.ReviewCommentItemReplyAndContentTextView {
    return ankoView({ context: Context -> com.tencent.calvaza.review.view.ReviewCommentItemReplyAndContentTextView(context) }, theme = 0) { init(this) }
}
