/*
 * Default methods that let a parent ViewGroup show one paste menu for several edit texts.
 * initContextMenuEvent must run first; it stores an anchor x and the edit text's rect whenever a
 * menu is requested. The parent's touch handling uses the hit-test checks to hide the menu on an
 * outside down event. Its layout pass calls layoutContextMenu to place the menu from those stored
 * values.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

interface ContextMenuParentView {

    val mContextMenu: View
    val mEditTextRect: Rect
    val mEditTexts: Array<ContextMenuEditText>
    val mParentView: ViewGroup
    var mContextMenuAnchorX: Int

    fun isContextMenuShown() = mContextMenu.visibility == View.VISIBLE

    fun hideContextMenu() {
        mContextMenu.visibility = View.GONE
    }

    fun initContextMenuEvent() {
        mEditTexts.forEach { view ->
            view.setOnShowContextMenu { x, _ ->
                val clickX = if (x.isNaN()) ((view.left + view.right) / 2f) else x
                mContextMenuAnchorX = clickX.toInt()
                // Fills mEditTextRect with the edit text's bounds in mParentView coordinates,
                // which layoutContextMenu reads later.
                QMUIViewHelper.getDescendantRect(mParentView, view, mEditTextRect)
                mContextMenu.visibility = View.VISIBLE
                // Rebound on every show so the paste goes to the edit text that opened the menu.
                mContextMenu.setOnClickListener {
                    view.onTextContextMenuItem(android.R.id.paste)
                    mContextMenu.visibility = View.GONE
                }
                true
            }

            // Replaces any focus listener set earlier on this view, so the menu closes whenever
            // its edit text loses focus.
            view.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    if (isContextMenuShown()) {
                        hideContextMenu()
                    }
                }
            }
        }
    }

    fun isContextMenuNeedHitTest(event: MotionEvent) =
            event.action == MotionEvent.ACTION_DOWN &&
                    mContextMenu.visibility == View.VISIBLE

    /**
     * True when the point lies outside the menu; the strict comparisons count points on its edges
     * as outside.
     */
    fun isContextMenuNeedInterceptTouchEvent(event: MotionEvent) =
            !(mContextMenu.left < event.x && mContextMenu.right > event.x &&
                    mContextMenu.top < event.y && mContextMenu.bottom > event.y)

    fun isContextMenuNeedConsumeTouchEvent(event: MotionEvent): Boolean {
        return if (!(mContextMenu.left < event.x && mContextMenu.right > event.x &&
                        mContextMenu.top < event.y && mContextMenu.bottom > event.y)) {
            mContextMenu.visibility = View.GONE
            true
        } else {
            false
        }
    }

    fun layoutContextMenu(context: Context, parentLeft: Int, parentTop: Int, parentRight: Int, parentBottom: Int) {
        val dp6 = QMUIDisplayHelper.dp2px(context, 6)
        // Prefers a spot above the edit text, overlapping it by 6dp. If that goes above 0, the
        // menu goes below with the same overlap when it fits before parentBottom, else it aligns
        // with the rect's top. E.g. top 50, height 100, dp6 18 gives -32, so it moves below.
        var top = (mEditTextRect.top - mContextMenu.measuredHeight) + dp6
        if (top < 0) {
            top = if (mEditTextRect.bottom - dp6 + mContextMenu.measuredHeight < parentBottom) {
                mEditTextRect.bottom - dp6
            } else {
                mEditTextRect.top
            }
        }
        mContextMenu.layout(mContextMenuAnchorX, top,
                mContextMenuAnchorX + mContextMenu.measuredWidth,
                top + mContextMenu.measuredHeight)
    }
}
