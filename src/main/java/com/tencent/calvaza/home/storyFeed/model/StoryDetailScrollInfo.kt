/*
 * Mutable holder for a story detail pager's index and four scroll offsets, all starting at 0.
 */
package com.tencent.calvaza.home.storyFeed.model

class StoryDetailScrollInfo {
    var operatePagerIndex: Int = 0

    var outerOffset: Int = 0

    var topAreaDelegateOffset: Int = 0

    var topContentOffset: Int = 0

    var topContentAnchorPosition: Int = 0

    /**
     * Prints every field as "name: value" pairs separated by semicolons.
     */
    override fun toString(): String {
        return "operatePagerIndex: $operatePagerIndex; outerOffset: $outerOffset; topAreaDelegateOffset: $topAreaDelegateOffset; " +
                "topContentOffset: $topContentOffset; topContentAnchorPosition: $topContentAnchorPosition"
    }
}
