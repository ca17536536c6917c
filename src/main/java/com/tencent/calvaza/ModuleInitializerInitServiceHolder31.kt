/*
 * Supplies the report service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reportservice.model.ReportService
import com.tencent.calvaza.reportservice.model.ReportServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder31 : Lambda<ReportServiceInterface>(0), Function0<ReportServiceInterface> {
    override fun invoke(): ReportServiceInterface {
        // The result is cast to ReportService and returned as ReportServiceInterface.
        return WRKotlinService.of<ReportService>(ReportService::class.java) as ReportService
    }
}
