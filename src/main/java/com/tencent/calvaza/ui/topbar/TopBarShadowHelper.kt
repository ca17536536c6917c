/*
 * Keeps a top bar's divider, and optionally its background, in step with a scrolling view: alpha 0
 * while the content is at its top, and 255 once it has scrolled. The companion init builds the
 * helper, holds the bar only through a WeakReference, and attaches one listener chosen by the
 * view's type; views of other types get none. All listeners except the nested-scroll one first
 * call commonHandle, which settles the at-top case and leaves the rest to the listener. The
 * nested-scroll listener instead walks through top, offset and bottom stages, and it can move the
 * shadow onto a bottom panel.
 */
package com.tencent.calvaza.ui.topbar

import android.view.View
import android.widget.AbsListView
import android.widget.ScrollView

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopWebView
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.tencent.calvaza.ui.base.WRListView

import java.lang.ref.WeakReference

class TopBarShadowHelper private constructor(){
    /**
     * Weak, so listeners that live as long as the view do not keep the top bar alive; once the bar
     * is collected, every listener does nothing.
     */
    private var mTopBarWeakReference: WeakReference<TopBarAlphaInf>? = null

    /**
     * Returns true when the caller should stop. That happens when there is no reference, when the
     * bar has been collected, or when the view cannot scroll up (it is at its top or not
     * scrollable); in the last case the divider, and the background if changeBgAlpha is set, are
     * first reset to 0. False means the bar is alive and the view is scrolled down, and that is
     * what lets callers use !! on get().
     */
    private fun commonHandle(parent: View, changeBgAlpha: Boolean): Boolean {
        if (mTopBarWeakReference == null){
            return true
        }else if (mTopBarWeakReference != null && mTopBarWeakReference?.get() != null){
            if (!parent.canScrollVertically(-1)){
                val topBarInterface = mTopBarWeakReference?.get()
                topBarInterface?.setDividerAlpha(0)
                if (changeBgAlpha){
                    topBarInterface?.setBackgroundAlpha(0)
                }
                return true
            }
            return false
        }
        return  true
    }

    /**
     * Public entry that never touches background alpha, unlike the two-argument companion init,
     * whose default passes true.
     */
    fun handle(scrollLayout: View) {
        handle(scrollLayout, false)
    }

    private fun handle(scrollLayout: View, changeBgAlpha: Boolean) {
        // The first matching branch wins, so a view that fits several types gets only one
        // listener. QMUIObservableScrollView and QMUIContinuousNestedTopWebView are tested before
        // the plain ScrollView branch.
        if (scrollLayout is WRListView) {
            scrollLayout.setTopBarShadowHandlerListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

                }

                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    if (!commonHandle(view, changeBgAlpha)){
                        val firstView = view.getChildAt(0)
                        val topBarInterface = mTopBarWeakReference!!.get()!!
                        // The view has scrolled, but the adapter's first item is still the top
                        // child, so the divider stays hidden and the background is left as it is.
                        if (firstView != null && view.getPositionForView(firstView) == 0) {
                            topBarInterface.setDividerAlpha(0)
                        } else {
                            topBarInterface.setDividerAlpha(255)
                            if (changeBgAlpha) {
                                topBarInterface.setBackgroundAlpha(255)
                            }
                        }
                    }
                }
            })
        }else if (scrollLayout is RecyclerView){
            // Added rather than set, so calling handle twice on one RecyclerView stacks two
            // listeners.
            scrollLayout.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (!commonHandle(recyclerView, changeBgAlpha)){
                        // Requires a layout manager before the first scroll event. A non-null view
                        // means item 0 is still laid out, so the divider stays hidden; once that
                        // item is gone, the divider and background go to 255.
                        val firstView = recyclerView.layoutManager!!.findViewByPosition(0)
                        val topBarInterface = mTopBarWeakReference!!.get()!!
                        if (firstView != null) {
                            topBarInterface.setDividerAlpha(0)
                        } else {
                            topBarInterface.setDividerAlpha(255)
                            if (changeBgAlpha) {
                                topBarInterface.setBackgroundAlpha(255)
                            }
                        }
                    }
                }
            })
        }else if (scrollLayout is QMUIObservableScrollView){
            scrollLayout.addOnScrollChangedListener { _, _, t, _, _ ->
                if (!commonHandle(scrollLayout, changeBgAlpha)){
                    val topBarInterface = mTopBarWeakReference!!.get()
                    // t is the new vertical scroll offset. This branch only raises the divider;
                    // the background is changed only by commonHandle, and only down to 0.
                    if (t == 0) {
                        topBarInterface!!.setDividerAlpha(0)
                    } else {
                        topBarInterface!!.setDividerAlpha(255)
                    }
                }
            }
        }else if (scrollLayout is QMUIContinuousNestedScrollLayout){
            scrollLayout.addOnScrollListener(object : QMUIContinuousNestedScrollLayout.OnScrollListener {

                override fun onScrollStateChange(scrollLayout: QMUIContinuousNestedScrollLayout,
                                                 newScrollState: Int, fromTopBehavior: Boolean) {

                }

                override fun onScroll(scrollLayout: QMUIContinuousNestedScrollLayout,
                                      topCurrent: Int, topRange: Int, offsetCurrent: Int,
                                      offsetRange: Int, bottomCurrent: Int, bottomRange: Int) {
                    // Does its own null checks instead of calling commonHandle, because position
                    // comes from the reported top, offset and bottom values rather than from
                    // canScrollVertically.
                    if (mTopBarWeakReference == null) {
                        return
                    }
                    val topBarInterface = mTopBarWeakReference!!.get() ?: return

                    // Only a bottom view that implements BottomPanelShadowInterface takes part in
                    // shadow placement; otherwise the null-safe calls below are skipped.
                    var bottomPanelViewInterface: BottomPanelShadowInterface? = null
                    if (scrollLayout.bottomView is BottomPanelShadowInterface) {
                        bottomPanelViewInterface = scrollLayout.bottomView as BottomPanelShadowInterface
                    }
                    // 位于top view中
                    if (topCurrent == 0 && offsetCurrent == 0) {
                        topBarInterface.setDividerAlpha(0)
                        if (changeBgAlpha) {
                            topBarInterface.setBackgroundAlpha(0)
                        }
                        // 如果bottom在他们的下边，不需要设置阴影了，相反如果是在bottom得上方，需要还原bottom的阴影
                        bottomPanelViewInterface?.setTabShadow(false)
                        return
                    }
                    // top view还在滚动
                    if (topCurrent < topRange) {
                        // Example: with topRange 800 and topCurrent 300, compute sets the divider
                        // to 255. With topCurrent 0, offsetCurrent 40 and a topRange above 0, this
                        // branch is also reached, and compute hides the divider.
                        compute(topBarInterface, topCurrent)
                        bottomPanelViewInterface?.setTabShadow(false)
                        return
                    }
                    // offset还在滚动
                    if (offsetCurrent < offsetRange) {
                        // The top view is fully scrolled (topCurrent equals topRange) but the
                        // offset stage is not done, e.g. offsetCurrent 20 of offsetRange 60, so
                        // the divider and background are fully shown.
                        topBarInterface.setDividerAlpha(255)
                        if (changeBgAlpha) {
                            topBarInterface.setBackgroundAlpha(255)
                        }
                        bottomPanelViewInterface?.setTabShadow(false)
                        return
                    }
                    // 支持bottom
                    if (bottomPanelViewInterface != null
                            && bottomPanelViewInterface.getVisibility() != View.GONE) {
                        // Reached only after both the top and offset stages are complete. A panel
                        // that is INVISIBLE still counts; only GONE falls through to the final
                        // fallback. A content height of -1 moves the shadow onto the panel's tab,
                        // and any other height keeps it on the top bar.
                        if (changeBgAlpha) {
                            topBarInterface.setBackgroundAlpha(255)
                        }
                        if (bottomPanelViewInterface.getContentHeight() != -1) {
                            // 设置阴影出现在top bar上
                            bottomPanelViewInterface.setTabShadow(false)
                            // top 也现实阴影
                            topBarInterface.setDividerAlpha(255)
                        } else {
                            // 阴影出现在tab上
                            bottomPanelViewInterface.setTabShadow(true)
                            topBarInterface.setDividerAlpha(0)
                        }
                        return
                    }

                    // No usable bottom panel after both stages have finished, so the divider, and
                    // the background if requested, stay fully shown.
                    topBarInterface.setDividerAlpha(255)
                    if (changeBgAlpha) {
                        topBarInterface.setBackgroundAlpha(255)
                    }
                }

                // Only the divider changes here, never the background, so during the top stage the
                // background keeps whatever alpha it last had.
                private fun compute(topBar: TopBarAlphaInf, currentScroll: Int) {
                    // 距离top刚好为0的时候隐藏分割线
                    if (currentScroll == 0) {
                        topBar.setDividerAlpha(0)
                    } else {
                        topBar.setDividerAlpha(255)
                    }
                }
            })
        }else if (scrollLayout is QMUIContinuousNestedTopWebView){
            // Same rule as the scroll-view branch, using the web view's own custom listener hook.
            scrollLayout.addCustomOnScrollChangeListener { _, _, t, _, _ ->
                if (!commonHandle(scrollLayout, changeBgAlpha)){
                    val topBarInterface = mTopBarWeakReference!!.get()
                    if (t == 0) {
                        topBarInterface!!.setDividerAlpha(0)
                    } else {
                        topBarInterface!!.setDividerAlpha(255)
                    }
                }
            }
        }else if (scrollLayout is ScrollView){
            // View.setOnScrollChangeListener holds a single listener, so this replaces any
            // listener already set on the ScrollView; the method requires API 23.
            scrollLayout.setOnScrollChangeListener { _, _, t, _, _ ->
                if (!commonHandle(scrollLayout, changeBgAlpha)){
                    val topBarInterface = mTopBarWeakReference!!.get()
                    if (t == 0) {
                        topBarInterface!!.setDividerAlpha(0)
                    } else {
                        topBarInterface!!.setDividerAlpha(255)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Defaults changeBgAlpha to true, so this form also fades the background, while the
         * instance method handle(View) defaults it to false.
         */
        fun init(topBar: TopBarAlphaInf, scrollLayout: View): TopBarShadowHelper {
            return init(topBar, scrollLayout, true)
        }

        fun init(topBar: TopBarAlphaInf, scrollLayout: View, changeBgAlpha: Boolean): TopBarShadowHelper {
            // The returned helper need not be stored, because the listeners reference it and keep
            // it alive as long as the scroll view holds them.
            val topBarShadowHandler = TopBarShadowHelper()
            topBarShadowHandler.mTopBarWeakReference = WeakReference(topBar)
            topBarShadowHandler.handle(scrollLayout, changeBgAlpha)
            return topBarShadowHandler
        }
    }
}
