package com.tencent.calvaza.reader.container.view

import android.view.View
import com.tencent.calvaza.model.domain.Review

/**
 * A review row of the reader's review popups: it shows a review and hands the popup its praise
 * button (re-rendered after a like) and its comment button, when it has one.
 */
interface PopItemView {
    val praiseView: View

    val commentBtnView: View?

    fun render(review: Review, showQuote: Boolean)
}
