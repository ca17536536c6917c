/*
 * Declares a feature hook that draws onto a canvas for a given page view.
 */
package com.tencent.calvaza.feature.debug

import android.graphics.Canvas
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import moai.feature.Feature

interface FeaturePageSeparator : Feature {
    fun draw(canvas: Canvas, pageView: PageViewInf)
}
