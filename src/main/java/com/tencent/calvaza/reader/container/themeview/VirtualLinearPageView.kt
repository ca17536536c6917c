/*
 * Base for linear-layout page views that replace Android's layout pass with one posted refresh.
 * Any number of requestLayout calls before that post runs lead to a single refresh() through the
 * lazily created PageViewRefreshHelper. Views that also implement HeightWrapContentPageView get
 * the wrap-content refresh, which calls back into invalidateCurrentPage; all others get the
 * fixed-size refresh, where whole selects a full refresh.
 */
package com.tencent.calvaza.reader.container.themeview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.tencent.calvaza.reader.container.PageViewRefreshHelper
import com.tencent.calvaza.reader.container.pageview.HeightWrapContentPageView

abstract class VirtualLinearPageView : ThemeLinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val pageViewRefreshHelper: PageViewRefreshHelper by lazy {PageViewRefreshHelper(this)}

    private var refreshCount = 0

    open fun refresh(whole: Boolean = false) {
        if (this is HeightWrapContentPageView) {
            pageViewRefreshHelper.refreshHeightWrapContent(
                doInvalidate = { _, _ -> this.invalidateCurrentPage() }
            )
        } else {
            pageViewRefreshHelper.refreshFixSize(whole)
        }
    }

    fun refreshAll() {
        refresh(true)
    }

    /**
     * 合并多次 requestLayout 调用，post 后统一执行一次 refresh，不调用父类实现。
     */
    @SuppressLint("MissingSuperCall")
    override fun requestLayout() {
        // refreshCount returns to zero only inside the posted block, so later calls just increment
        // it: three calls give counts 1, 2 and 3, and only the first posts a refresh().
        ++refreshCount
        if (refreshCount == 1) {
            post {
                refreshCount = 0
                refresh()
            }
        }
    }

    abstract fun invalidateCurrentPage()
}
