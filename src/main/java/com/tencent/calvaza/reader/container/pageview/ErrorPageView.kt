/*
 * Shows a chapter-load error page on top of EmptyView. Assigning page picks the message and button
 * from network state. The click goes to actionHandler, which reloads chapter info when the cursor
 * has no pages and otherwise reloads that page's chapter. Offline, an e-ink launcher opens network
 * settings. Touch handling finds the button's bounds in this view's coordinates and flags a
 * release inside them, and interceptTouch reports that flag.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.ui.emptyView.EmptyView

class ErrorPageView(context: Context) : EmptyView(context), PageViewInf, TouchInterface {

    /**
     * Each assignment rebuilds the title and button, and the click handlers capture the assigned
     * value, so a reload uses that page's chapterUid.
     */
    override var page: Page = Page()
        set(value) {
            field = value
            if (NetworkUtil.isNetworkConnected()) {
                super.showTitleAndButton(context.getString(R.string.reader_load_chapter_fail), "重新加载", OnClickListener {
                    actionHandler?.run {
                        if (cursor.pageCount() == 0) {
                            reloadChapterInfo()
                        } else {
                            reloadChapter(value.chapterUid)
                        }
                    }
                })
            } else {
                // Without a network, e-ink launchers offer a button that opens the network settings
                val buttonStr = if(NetworkUtil.isNetworkConnected()) context.getString(com.tencent.calvaza.qr.R.string.tryagain)
                else if (ModuleContext.isEinkLauncher()) context.getString(com.tencent.calvaza.qr.R.string.go_to_set) else ""
                super.showTitleAndButton(context.getString(com.tencent.calvaza.qr.R.string.network_invalid), buttonStr, OnClickListener {
                    actionHandler?.run {
                        // The network is checked again at click time, since it may have
                        // reconnected after page was set.
                        if (NetworkUtil.isNetworkConnected()) {
                            if (cursor.pageCount() == 0) {
                                reloadChapterInfo()
                            } else {
                                reloadChapter(value.chapterUid)
                            }
                        } else {
                            if (ModuleContext.isEinkLauncher()) {
                                setNetwork()
                            }
                        }
                    }

                })
            }
        }

    override var actionHandler: PageViewActionDelegate? = null

    /**
     * Computed on the first touch event and then kept.
     */
    private var buttonHitRect: Rect? = null

    /**
     * Set by a release inside the button, cleared on each ACTION_DOWN and by resetTouch;
     * interceptTouch returns it.
     */
    private var handledTouchEvent = false

    init {
        super.showTitle(context.getString(R.string.reader_reload))
    }

    /**
     * Always returns true, so this view gets the rest of the gesture whatever onLogicTouchEvent
     * returns.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = onLogicTouchEvent(ev).run { true }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            handledTouchEvent = false
        }
        return handledTouchEvent
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            handledTouchEvent = false
        }
        if (null == buttonHitRect) {
            buttonHitRect = Rect()
            mButton.getHitRect(buttonHitRect)

            // Adds each ancestor's left and top up to this view; a button at (10, 20) inside a
            // container at (50, 300) ends at (60, 320).
            var parentView: ViewParent? = mButton.parent
            while (parentView != this) {
                buttonHitRect!!.offset((parentView as View).left, (parentView as View).top)
                parentView = parentView.parent
            }
        }
        // Only ACTION_UP inside the rect counts, so a press inside that is released outside is not
        // flagged.
        if (buttonHitRect!!.contains(ev.x.toInt(), ev.y.toInt()) && ev.action == MotionEvent.ACTION_UP) {
            handledTouchEvent = true
        }
        // The event still goes through EmptyView's normal dispatch, so the button's own click
        // listener can fire.
        return super.dispatchTouchEvent(ev)
    }

    override fun cancel() {

    }

    override fun resetTouch() {
        handledTouchEvent = false
    }

    override fun getBottomSafeMargin(): Int {
        return -1
    }
}
