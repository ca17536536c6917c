/*
 * Builds a click handler passing POOR's ordinal, which shifts if the enum is reordered.
 */
package com.tencent.calvaza.reader.recommend

import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType

internal fun PoorRatingClick(onClick: (Int) -> Unit): () -> Unit {
    return { onClick(ReviewPopupListType.POOR.ordinal) }
}
