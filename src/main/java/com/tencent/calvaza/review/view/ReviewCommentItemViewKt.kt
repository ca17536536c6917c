/*
 * Anko DSL builder that adds a configured ReviewCommentItemView to any ViewManager parent.
 */
package com.tencent.calvaza.review.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.reviewCommentItemView(init: ReviewCommentItemView.() -> Unit) = ankoView(::ReviewCommentItemView, 0, init)
