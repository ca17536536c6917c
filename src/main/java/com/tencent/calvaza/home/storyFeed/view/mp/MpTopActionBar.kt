/*
 * Builds a white toolbar that pins four ToolBarButtons to the bottom edge and chains them from the
 * right: debug, then collect, then read mode, then return-to-top. Each button's constraint points
 * at the id of the button built just before it, so the construction order in init must be kept.
 * Screen width decides icon size, label size and extra right padding for three of the buttons. A
 * single listener passed to setOnItemClickListener handles clicks from all four; it gets the
 * clicked view, so it can tell them apart by id.
 */
package com.tencent.calvaza.home.storyFeed.view.mp

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.ToolBarButton
import com.tencent.calvaza.ui._QMUIConstraintLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.modifyConstraintLayoutParam

class MpTopActionBar(context: Context) : _QMUIConstraintLayout(context) {
    /**
     * Public so callers can change each button after construction, for example to show the hidden
     * debug button.
     */
    val mChangeReadMode: ToolBarButton
    val mCollectView: ToolBarButton
    val mDebugView: ToolBarButton
    val mReturnTop: ToolBarButton

    init {
        // System window insets are applied to this view as padding, so the bar clears the status
        // bar.
        fitsSystemWindows = true
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        onlyShowBottomDivider(0, width, dip(1), ContextCompat.getColor(context, R.color.divider))

        // Narrow screens get smaller icons and larger labels
        val isNarrow = QMUIDisplayHelper.getScreenWidth(context) < QMUIDisplayHelper.dpToPx(428)
        // Passing 0 as the theme makes the button use the layout's context unchanged.
        mDebugView = ankoView({ ToolBarButton(it) }, 0) {
            id = com.tencent.calvaza.qr.R.id.topbar_shelf_test
            setText("debug")
            FontSizeManager.fontAdaptive(textView) {
                this@ankoView.textView.textSize = FontSizeManager.toFontSize(14f)
            }
            // A GONE child is treated by ConstraintLayout as a zero-size point, so the collect
            // button anchored to it sits at the parent's right edge.
            visibility = View.GONE
            visibility = View.GONE
        }.lparams(wrapContent, wrapContent) {
            // These margins apply only while the debug button is visible.
            topMargin = dip(6)
            bottomMargin = dip(10)
            rightMargin = dip(8)
            bottomToBottom = constraintParentId
            rightToRight = constraintParentId
        }
        // The id must be assigned inside this block, because the next button's lparams reads
        // mCollectView.id.
        mCollectView = ankoView({ ToolBarButton(it) }, 0) {
            id = com.tencent.calvaza.qr.R.id.topbar_add_collection
            setText("收藏文章")
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_collection_add,
                    com.tencent.calvaza.eink.R.drawable.icon_toolbar_collection_add)
            changeLayoutHorizontalGravity(Gravity.RIGHT)
            // Adds to the padding the button already has instead of replacing it, giving 6dp more
            // on top and 10dp more on the bottom.
            QMUIViewHelper.setPaddingTop(this, paddingTop + dip(6))
            QMUIViewHelper.setPaddingBottom(this, paddingBottom + dip(10))
            // With a screen 400dp wide, 400 < 428 holds, so the icon is forced to 20x20dp and the
            // label gets a 16-point base size, scaled by FontSizeManager.
            if (isNarrow) {
                imageView.modifyConstraintLayoutParam {
                    height = dip(20)
                    width = dip(20)
                }
                FontSizeManager.fontAdaptive(textView) {
                    this@ankoView.textView.textSize = FontSizeManager.toFontSize(16f)
                }
            } else {
                FontSizeManager.fontAdaptive(textView) {
                    this@ankoView.textView.textSize = FontSizeManager.toFontSize(14f)
                }
                // Only wide screens get 10dp of extra right padding, which spaces the buttons
                // apart in the chain.
                QMUIViewHelper.setPaddingRight(this, paddingRight + dip(10))
            }
        }.lparams(wrapContent, wrapContent) {
            bottomToBottom = constraintParentId
            rightToLeft = mDebugView.id
        }
        // No text or image is set here; the button keeps whatever ToolBarButton provides by
        // default.
        mChangeReadMode = ankoView({ ToolBarButton(it) }, 0) {
            id = com.tencent.calvaza.qr.R.id.topbar_change_read_mode
            QMUIViewHelper.setPaddingTop(this, paddingTop + dip(6))
            QMUIViewHelper.setPaddingBottom(this, paddingBottom + dip(10))
            if (isNarrow) {
                imageView.modifyConstraintLayoutParam {
                    height = dip(20)
                    width = dip(20)
                }
                FontSizeManager.fontAdaptive(textView) {
                    this@ankoView.textView.textSize = FontSizeManager.toFontSize(16f)
                }
            } else {
                FontSizeManager.fontAdaptive(textView) {
                    this@ankoView.textView.textSize = FontSizeManager.toFontSize(14f)
                }
                QMUIViewHelper.setPaddingRight(this, paddingRight + dip(10))
            }
        }.lparams(wrapContent, wrapContent) {
            bottomToBottom = constraintParentId
            // Anchored to the left of the collect button, so it depends on mCollectView being
            // created first.
            rightToLeft = mCollectView.id
        }
        mReturnTop = ankoView({ ToolBarButton(it) }, 0) {
            id = com.tencent.calvaza.qr.R.id.topbar_return_top
            setText("回到顶部")
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_return_top,
                    com.tencent.calvaza.eink.R.drawable.icon_toolbar_return_top)
            // Unlike the collect button, which is right-aligned, this content is centred within
            // its own bounds.
            changeLayoutHorizontalGravity(Gravity.CENTER)
            QMUIViewHelper.setPaddingTop(this, paddingTop + dip(6))
            QMUIViewHelper.setPaddingBottom(this, paddingBottom + dip(10))
            if (isNarrow) {
                imageView.modifyConstraintLayoutParam {
                    height = dip(20)
                    width = dip(20)
                }
                FontSizeManager.fontAdaptive(textView) {
                    this@ankoView.textView.textSize = FontSizeManager.toFontSize(16f)
                }
            } else {
                FontSizeManager.fontAdaptive(textView) {
                    this@ankoView.textView.textSize = FontSizeManager.toFontSize(14f)
                }
                QMUIViewHelper.setPaddingRight(this, paddingRight + dip(10))
            }
        }.lparams(wrapContent, wrapContent) {
            bottomToBottom = constraintParentId
            // Last link in the chain; the buttons fill the bar from right to left, leaving free
            // space on the left.
            rightToLeft = mChangeReadMode.id
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Insets are asked for again once the view is attached, so the fitsSystemWindows padding
        // is applied to a view that was built before it had a window.
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * Each button is wrapped in a lambda that forwards its own view to the listener.
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        mChangeReadMode.onClick {
            listener.onClick(it)
        }
        mCollectView.onClick {
            listener.onClick(it)
        }
        mDebugView.onClick {
            listener.onClick(it)
        }
        mReturnTop.onClick {
            listener.onClick(it)
        }
    }
}
