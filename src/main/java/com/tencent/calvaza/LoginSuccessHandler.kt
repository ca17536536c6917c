/*
 * Runs post-login setup in a fixed order: it records the current time, starts crash reporting,
 * initializes RFix, and then blocks while the data source launches for the user.
 */
package com.tencent.calvaza

import com.tencent.calvaza.ds.DataSourceWizard
import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.rfix.RFixManager
import com.tencent.calvaza.util.BuglyPerformance
import com.tencent.calvaza.util.time.TimeChangeCheck

object LoginSuccessHandler: (LoginInfo) -> Unit {
    override fun invoke(loginInfo: LoginInfo) {
        TimeChangeCheck.recordCurrentTime()
        BuglyPerformance.initCrash(WRApplicationContext.sharedContext())
        RFixManager.initRFix()
        // A null vid is passed on as an empty string instead of failing.
        DataSourceWizard.blockingLaunch(loginInfo.vid ?: "")
    }
}
