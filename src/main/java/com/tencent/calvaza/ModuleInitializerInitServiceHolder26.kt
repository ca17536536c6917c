/*
 * Supplies FeedbackUtils as FeedbackUtilsInterface through a no-argument function.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feedback.model.FeedbackUtils
import com.tencent.calvaza.feedback.model.FeedbackUtilsInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder26 : Lambda<FeedbackUtilsInterface>(0), Function0<FeedbackUtilsInterface> {
    override fun invoke(): FeedbackUtilsInterface {
        // This returns FeedbackUtils directly and does not go through WRKotlinService.
        return FeedbackUtils
    }
}
