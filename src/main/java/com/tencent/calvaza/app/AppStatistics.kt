package com.tencent.calvaza.app

import android.util.Log
import com.tencent.calvaza.util.WRLog

/**
 * The app's usage statistics side: keeps the device's advertising id (OAID), which the device's
 * id SDK hands over once it has it (MiitHelper), for the statistics sent later.
 */
object AppStatistics {
    private const val TAG = "AppStatistics"

    /** The OAID last reported; null until the id SDK has given one. */
    @Volatile
    var oaid: String? = null
        private set

    /** Keeps the OAID; an empty id (the device gives none) leaves the known one. */
    @JvmStatic
    fun reportOAID(oaid: String?) {
        if (oaid.isNullOrEmpty()) {
            return
        }
        if (oaid != this.oaid) {
            this.oaid = oaid
            WRLog.log(Log.INFO, TAG, "oaid reported")
        }
    }
}
