/*
 * Requests device identifiers from MdidSdkHelper and reports the OAID. getDeviceIds starts the SDK
 * with this object as its IIdentifierListener and logs the code it returns. OnSupport then
 * receives the supplier. It logs the support flag and the four identifiers, shuts the supplier
 * down, and passes the OAID to AppStatistics.
 */
package com.tencent.calvaza

import android.content.Context
import android.util.Log

import com.bun.miitmdid.core.IIdentifierListener
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.supplier.IdSupplier
import com.tencent.calvaza.app.AppStatistics
import com.tencent.calvaza.util.WRLog

import java.io.IOException

object MiitHelper: IIdentifierListener {

    private val TAG = MiitHelper::class.java.simpleName

    fun getDeviceIds(cxt: Context) {
        val nres = callFromReflect(cxt)
        WRLog.log(Log.INFO, TAG, "nres:$nres")
    }

    private fun callFromReflect(context: Context): Int {
        return MdidSdkHelper.InitSdk(context, true, this)
    }

    @Throws(IOException::class)
    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
        // A null supplier ends the callback early: nothing is logged through WRLog and nothing is
        // reported.
        if (supplier == null) {
            Log.e(TAG, "_supplier is null")
            return
        }
        // All four identifiers are read before shutDown, and shutDown runs before the log and the
        // report.
        val oaid = supplier.oaid
        val vaid = supplier.vaid
        val aaid = supplier.aaid
        val udid = supplier.udid
        val sb = StringBuilder()
        sb.append("support: ").append(if (isSupport) "true" else "false").append("\n")
        sb.append("UDID: ").append(udid).append("\n")
        sb.append("OAID: ").append(oaid).append("\n")
        sb.append("VAID: ").append(vaid).append("\n")
        sb.append("AAID: ").append(aaid).append("\n")
        supplier.shutDown()
        WRLog.log(Log.INFO, TAG, sb.toString())
        AppStatistics.reportOAID(oaid)
    }
}
