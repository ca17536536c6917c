package com.tencent.calvaza.ui.bottombar

import androidx.recyclerview.widget.RecyclerView

/**
 * Paging的LayoutManager接口规范.
 *
 * 1. 提供[scrollToNextPage], [scrollToPreviousPage]方法
 * 2. 提供[scrollOffset]属性，用于配置偏移量
 */
interface WRPagingRecyclerLayoutManager {

    /**
     * 滑动下一页
     */
    fun scrollToNextPage()

    /**
     * 滑动上一页
     */
    fun scrollToPreviousPage()

    /**
     * 获取或者设置滑动偏移量
     */
    var scrollOffset: ((recyclerView: RecyclerView, targetPosition: Int, snapPreferredStart: Boolean) -> Int)

    /**
     * 获取或者设置targetPosition偏移量
     */
    var targetPositionOffset: ((recyclerView: RecyclerView, targetPosition: Int, snapPreferredStart: Boolean) -> Int)?
}
