/*
 * Contract for the paging layout managers: two page-turn commands, plus hooks to take over the
 * scroll, adjust the target position and set its top offset.
 */
package com.tencent.calvaza.ui.recyclerview

import androidx.recyclerview.widget.RecyclerView

interface WRPagingRecyclerLayoutManager {

    fun scrollToPreviousPage()

    fun scrollToNextPage()

    var scrollPage: ((RecyclerView, Int, Boolean) -> Boolean)?

    var targetPositionOffset: ((RecyclerView, Int, Boolean) -> Int)?

    /**
     * 滚动偏移量
     * RecyclerView, 目标 Position, 是否滚动到下一页
     */
    var scrollOffset: (RecyclerView, Int, Boolean) -> Int
}
