/*
 * Forwards each issue given to onReportIssue to WRCrashReport.reportToRDM as its string, or null
 * when the issue is null.
 */
package com.tencent.calvaza.util.matrix

import android.content.Context
import com.tencent.calvaza.util.rdm.WRCrashReport
import d.g.d.e.a
import d.g.d.f.b_2

class WRPluginListener(val context: Context): a(context) {
    var TAG = "WRPluginListener"

    override fun onReportIssue(issue: b_2?) {
        WRCrashReport.reportToRDM(issue?.toString())
    }
}
