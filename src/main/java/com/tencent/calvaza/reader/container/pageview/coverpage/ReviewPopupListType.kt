/*
 * Maps each review list category to a fixed integer code, 0 to 5, and a Chinese display title.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

enum class ReviewPopupListType(val type: kotlin.Int, val title: kotlin.String) {
    ALL(type = 0, title = "全部"),
    FRIENDS(type = 1, title = "朋友"),
    RECENT(type = 2, title = "最近"),
    GOOD(type = 3, title = "推荐"),
    FAIR(type = 4, title = "一般"),
    POOR(type = 5, title = "不行"),
}
