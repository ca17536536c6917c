/*
 * Triggers PreloadManager's resource preload through a no-argument function.
 */
package com.tencent.calvaza

import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reportservice.model.ReportService

object ModuleInitializerInitShelfService4 : (String) -> ProgressInfo? {
    /**
     * A null from getLocalReadProgress reaches the caller unchanged.
     */
    override fun invoke(bookId: String): ProgressInfo? = WRKotlinService.of(ReportService::class.java).getLocalReadProgress(bookId)
}
