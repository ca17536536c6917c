/*
 * Wraps onClick into a no-argument handler that passes FAIR's enum ordinal.
 */
package com.tencent.calvaza.reader.recommend

import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType

internal fun FairRatingClick(onClick: (Int) -> Unit): () -> Unit {
    return { onClick(ReviewPopupListType.FAIR.ordinal) }
}
