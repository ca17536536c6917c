/*
 * Supplies the correction service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.correctionservice.CorrectionService
import com.tencent.calvaza.correctionservice.CorrectionServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder27 : Lambda<CorrectionServiceInterface>(0), Function0<CorrectionServiceInterface> {
    override fun invoke(): CorrectionServiceInterface {
        // The cast to CorrectionService throws if the returned object is not that type.
        return WRKotlinService.of<CorrectionService>(CorrectionService::class.java) as CorrectionService
    }
}
