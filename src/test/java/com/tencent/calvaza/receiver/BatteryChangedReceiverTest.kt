/*
 * Binds a counting TopStatusShowWatcher, sends a battery-changed broadcast and checks that
 * showCharging ran exactly once. Main-looper idling comes before both checks, because the delivery
 * only runs once the looper is drained.
 */
package com.tencent.calvaza.receiver

import android.content.Intent
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import moai.core.watcher.Watchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * A watcher reached: the battery broadcast, received by the BatteryChangedReceiver that the app
 * registers at its start (WRApplicationContext), reaches a bound TopStatusShowWatcher through
 * Watchers.of(...).showCharging().
 */
@RunWith(RobolectricTestRunner::class)
class BatteryChangedReceiverTest {

    /**
     * A status bar that only counts showCharging calls; its other callbacks do nothing.
     */
    private class StatusBar : TopStatusShowWatcher {
        var chargingShown = 0

        override fun showTopStatus(show: Boolean, gone: Boolean) {}
        override fun setItemShow(list: List<TopStatusItemType>, toShow: Boolean) {}
        override fun hideAllItem() {}
        override fun showAllItem() {}
        override fun showCharging() {
            chargingShown++
        }
        override fun showTopStatusDivider(show: Boolean) {}
        override fun updateDivider() {}
    }

    @Test
    fun batteryBroadcastReachesTheBoundStatusBar() {
        val app = RuntimeEnvironment.getApplication()
        val statusBar = StatusBar()
        Watchers.bind(statusBar)
        try {
            // Drains work already queued on the main looper first, so the zero below shows that
            // binding alone does not call showCharging.
            ShadowLooper.idleMainLooper()
            assertEquals(0, statusBar.chargingShown)

            app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED))
            // Delivery happens on the main looper; without this idle the count would still be
            // zero.
            ShadowLooper.idleMainLooper()

            assertEquals(1, statusBar.chargingShown)
        } finally {
            // Watchers is reached through static calls, so unbinding in finally keeps the fake
            // from receiving events in later tests, even if an assertion fails.
            Watchers.unbind(statusBar)
        }
    }
}
