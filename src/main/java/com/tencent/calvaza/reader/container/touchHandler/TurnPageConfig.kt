/*
 * Each property reads Features anew on every access, so changed feature values take effect without
 * any caching here.
 */
package com.tencent.calvaza.reader.container.touchHandler

import moai.feature.Features

object TurnPageConfig {
    val leftEdgeClickOffset: Int
        get() = Features.get(FeatureLeftEdgeClickOffset::class.java)

    val rightEdgeClickOffset: Int
        get() = Features.get(FeatureRightEdgeClickOffset::class.java)

    val edgeClickTurnPage: Boolean
        get() = Features.get(FeatureEdgeClickTurnPage::class.java)
}
