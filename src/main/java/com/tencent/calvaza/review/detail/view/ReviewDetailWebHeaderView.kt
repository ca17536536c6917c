/*
 * Review detail header whose layout holds a frame container for content created elsewhere.
 * setContentView makes the given view the container's only child, clearContainer empties the
 * container, and toggleContainerVisibility hides the container without removing its child.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView

open class ReviewDetailWebHeaderView(context: Context, headerListener: ReviewDetailHeaderView.HeaderListener) : ReviewDetailHeaderView(context, headerListener) {

    override val layout: Int
        get() = R.layout.review_rich_detail_webview_header


    private val mWebviewContainer: FrameLayout by bindView(R.id.webview_container)

    fun clearContainer() {
        mWebviewContainer.removeAllViews()
    }

    fun setContentView(contentView: View) {
        mWebviewContainer.removeAllViews()
        // Android's addView rejects a view that already has a parent, so the view is first removed
        // from its old parent.
        if (contentView.parent != null && contentView.parent is ViewGroup) {
            (contentView.parent as ViewGroup).removeView(contentView)
        }
        mWebviewContainer.addView(contentView)
    }

    fun toggleContainerVisibility(visible: Boolean) {
        mWebviewContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
