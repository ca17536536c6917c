/*
 * Returns the clean time span from the ShortenBookStorageClean feature, looked up through Features
 * on every call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.ShortenBookStorageClean
import kotlin.jvm.functions.Function0
import moai.feature.Features

object ShortenBookStorageCleanSpanProvider : Function0<Long> {
    override fun invoke(): Long {
        val feature = Features.of(ShortenBookStorageClean::class.java)
        return feature.cleanTimeSpan()
    }
}
