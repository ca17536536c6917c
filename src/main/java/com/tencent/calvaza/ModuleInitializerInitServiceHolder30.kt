/*
 * Supplies the reading statistics service as ReadingStatServiceInterface through a no-argument
 * function backed by WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.readingstatservice.model.ReadingStatServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder30 : Lambda<ReadingStatServiceInterface>(0), Function0<ReadingStatServiceInterface> {
    override fun invoke(): ReadingStatServiceInterface {
        // The cast to ReadingStatService throws if WRKotlinService.of returns anything else.
        return WRKotlinService.of<ReadingStatService>(ReadingStatService::class.java) as ReadingStatService
    }
}
