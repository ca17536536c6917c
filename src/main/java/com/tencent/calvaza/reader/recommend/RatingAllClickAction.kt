/*
 * Adapts a type callback into a no-argument click handler that always passes
 * `ReviewPopupListType.ALL.ordinal`.
 */
package com.tencent.calvaza.reader.recommend

import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType

internal class RatingAllClickAction(private val onClick: (type: Int) -> Unit): () -> Unit {
    override fun invoke() {
        onClick(ReviewPopupListType.ALL.ordinal)
    }
}
