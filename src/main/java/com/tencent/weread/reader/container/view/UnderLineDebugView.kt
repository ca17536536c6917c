package com.tencent.weread.reader.container.view

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.weread.model.domain.Review

/**
 * A Review whose review id is always the fixed string UnderLineDebugView.
 */
@StabilityInferred(parameters = 0)
class UnderLineDebugView : Review (){
    init {
        setReviewId("UnderLineDebugView")
    }
}
