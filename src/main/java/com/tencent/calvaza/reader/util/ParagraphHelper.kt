/*
 * Holds a process-wide flag for skipping the first node's top margin, which can be refreshed from
 * the feature settings.
 */
package com.tencent.calvaza.reader.util

import com.tencent.calvaza.feature.FeatureFirstNodeNoMargin
import moai.feature.Features

object ParagraphHelper {
    var skipFirstNodeTopMargin = true

    /**
     * Any throwable from the lookup is swallowed, so the flag keeps its previous value, which is
     * true until a read succeeds.
     */
    fun initSkipFirstNodeTopMargin() {
        try {
            skipFirstNodeTopMargin =  Features.get(FeatureFirstNodeNoMargin::class.java)
        } catch (e: Throwable) {
        }
    }
}
