/*
 * A Review subclass whose init sets the fixed review id "UnderLineDebugView" and adds nothing
 * else.
 */
package com.tencent.calvaza.reader.container.view

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.model.domain.Review

@StabilityInferred(parameters = 0)
class UnderLineDebugView : Review (){
    init {
        setReviewId("UnderLineDebugView")
    }
}
