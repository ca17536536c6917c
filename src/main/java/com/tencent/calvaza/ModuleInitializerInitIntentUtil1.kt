/*
 * Logs an install_fail performance event with the error text and a "brand-model" string; null
 * Build fields become empty and any thrown error is ignored.
 */
package com.tencent.calvaza

import android.os.Build
import com.tencent.calvaza.buscollect.WRBusCollect

internal object ModuleInitializerInitIntentUtil1 : (String) -> Unit {
    override fun invoke(error : String) {
        try {
            val brand = Build.BRAND ?: ""
            val model = Build.MODEL ?: ""
            WRBusCollect.logPerformance("install_fail", 0, 0, error, "$brand-$model")
        } catch (thr: Throwable) {
        }
    }
}
