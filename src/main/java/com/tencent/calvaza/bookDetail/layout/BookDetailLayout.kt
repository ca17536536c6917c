/*
 * Builds a book detail screen as a constraint layout with a white top bar pinned to the top. Below
 * the bar, a content box and an empty view both stretch to the bottom. The content box holds a
 * nested scroll layout whose top area is the header returned by onCreateBookHeaderView, so
 * subclasses can swap the header. A scroll listener on that layout calls topBar.animateTitleView
 * only when the scrolled total crosses a 70dp threshold, in either direction.
 */
package com.tencent.calvaza.bookDetail.layout

import com.tencent.calvaza.util.DensityUtil
import com.tencent.calvaza.util.TextViewStyles
import com.tencent.calvaza.ui.kotlin.ConstraintLayoutHelper
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout2
import com.tencent.calvaza.R
import com.tencent.calvaza.bookDetail.view.BookDetailHeaderView
import com.tencent.calvaza.ui.base.WRCoordinatorLayout
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper

open class BookDetailLayout(context: Context): QMUIWindowInsetLayout2(context) {


    val topBar = TopBarLayout(context).apply {
        id = View.generateViewId()
        setTitleGravity(Gravity.LEFT)
        setBackgroundColor(Color.WHITE)
        setDividerAlpha(0)
        fitsSystemWindows = true
    }

    val contentBox = QMUIConstraintLayout(context)
    val contentLayout = WRCoordinatorLayout(context)

    /**
     * This runs during construction, before any subclass property is initialized. An override of
     * onCreateBookHeaderView must therefore build its view only from the passed context and not
     * from its own class's fields.
     */
    val bookHeaderView = onCreateBookHeaderView(context)

    val emptyView = EmptyView(context).apply {
        TextViewStyles.setBackgroundColor(this, ContextCompat.getColor(context, R.color.white))
    }

    init {

        val topBarLp = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            ConstraintLayoutHelper.alignParentHorizontally(this)
            topToTop = LayoutParams.PARENT_ID
        }
        addView(topBar,topBarLp)

        val contentBoxLp = LayoutParams(0, 0).apply {
            ConstraintLayoutHelper.alignParentHorizontally(this)
            topToBottom = topBar.id
            bottomToBottom = LayoutParams.PARENT_ID
        }
        addView(contentBox, contentBoxLp)
        contentBox.addView(contentLayout, LayoutParams(0, 0).apply {
            ConstraintLayoutHelper.alignParentAll(this)
        })

        // The empty view gets the same constraints as the content box and is added after it. It
        // covers the same area and draws on top while visible.
        val emptyViewLp = LayoutParams(0, 0).apply {
            ConstraintLayoutHelper.alignParentHorizontally(this)
            topToBottom = topBar.id
            bottomToBottom = LayoutParams.PARENT_ID
        }
        addView(emptyView, emptyViewLp)


        TopBarShadowHelper.init(topBar, contentLayout, false)

        contentLayout.setTopAreaView(bookHeaderView, null)//详情页头部

        TextViewStyles.setBackgroundColor(this, ContextCompat.getColor(context, R.color.white))

        contentLayout.addOnScrollListener(object : QMUIContinuousNestedScrollLayout.OnScrollListener {
            // Holds the last value passed to animateTitleView, so the animation runs once per
            // threshold crossing rather than on every scroll event.
            private var isShown = false
            private val triggerHeight = DensityUtil.dpToPx(context, 70)
            private val initTranslationY = DensityUtil.dpToPx(context, 10).toFloat()
            override fun onScroll(
                layout: QMUIContinuousNestedScrollLayout?,
                currentScrollY: Int,
                offsetX: Int,
                offsetY: Int,
                offsetXConsumed: Int,
                offsetYConsumed: Int,
                offsetYUnconsumed: Int
            ) {


                // Example: if triggerHeight is 210px, then currentScrollY 200, offsetY 15 and
                // offsetYConsumed 0 give 215. That exceeds 210 and triggers animateTitleView(true)
                // once. Later events that stay above 210 do nothing until the total drops back to
                // 210 or less.
                val totalScrolledY = currentScrollY + offsetY + offsetYConsumed

                val nowShown = totalScrolledY > triggerHeight
                if(nowShown) {
                    if(!isShown) {
                        isShown = true
                        topBar.animateTitleView(true)
                    }
                } else {
                    if(isShown) {
                        isShown = false
                        topBar.animateTitleView(false)
                    }
                }
            }

            override fun onScrollStateChange(
                layout: QMUIContinuousNestedScrollLayout?,
                newState: Int,
                flag: Boolean
            ) {
            }

        })
    }


    open fun onCreateBookHeaderView(context: Context): BookDetailHeaderView = BookDetailHeaderView(context)

}
