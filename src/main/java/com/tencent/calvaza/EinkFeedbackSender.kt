/*
 * Sends a throttled feedback report on qualifying e-ink devices, tagged with the logged-in account
 * vid and the send time. The last send time is shared state in ModuleInitializer.lastFeedBackTime,
 * which this object reads and then updates.
 */
package com.tencent.calvaza

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.modulecontext.ModuleContext
import kotlin.jvm.functions.Function0

object EinkFeedbackSender : Function0<Unit> {
    override fun invoke() {
        try {
            val currentTime = System.currentTimeMillis()
            // Half an hour is 0.5 × 60 × 60 × 1000 = 1,800,000 ms, and a send happens only when
            // more than that has passed since the stored time.
            SFB.apply {
                // send at most one feedback every half hour
                if (isOnyxThirdGeneration() && ModuleContext.isEinkLauncher()
                        && currentTime - ModuleInitializer.lastFeedBackTime > 0.5 * 60 * 60 * 1000) {
                    // The time is stored before sending, so a send that throws still starts a new
                    // window, and the catch below hides the error.
                    ModuleInitializer.lastFeedBackTime = currentTime
                    // The tag joins the account vid and the millisecond time with a dash, as
                    // vid-millis.
                    systemHelper.sendFeedback("${AccountManager.getInstance().currentLoginAccountVid}-$currentTime")
                }
            }
        } catch (e: Throwable) {
            // feedback is best effort; failures are ignored
        }
    }
}
