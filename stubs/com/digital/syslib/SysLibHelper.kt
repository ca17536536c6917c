// Stand-in for the e-ink device system library's SysLibHelper (a device vendor's SDK, not served): a
// plain stand-in for a device without that system service. The screen and light settings, the
// timeouts and the switches are kept as values (the defaults of a new device); the device
// identity is empty; wifi has no networks; actions that need the vendor's service (factory reset,
// system update, wifi dialogs) are refused.
package com.digital.syslib

import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import com.digital.syslibapp.WifiDevice
import java.util.TimeZone

object SysLibHelper {
    private var context: Context? = null

    var coldLightLevel: Int = 0
    var warmLightLevel: Int = 0
    var contrastLevel: Int = 0

    /** "7" normal, "15" the other screen mode. */
    var screenMode: String = "7"
    var isADBEnable: Boolean = false

    val currentSystemInfo: String get() = ""
    val sn: String get() = ""
    val vcom: String get() = ""
    val waveform: String get() = ""
    val currentSystemVersion: Int get() = 0

    private var powerOffTimeout = 0L
    private var screenOffTimeout = 0L
    private var swipeFromLeft = false
    private var wifiEnabled = false
    private var autoTime = true
    private var hour24: Boolean? = null

    /** Binds the vendor's service; here it is reported connected at once. */
    fun init(context: Context, callback: BindCallback?) {
        this.context = context.applicationContext ?: context
        callback?.onServiceConnected()
    }

    fun refreshScreen() {
    }

    fun doFactoryReset(): Boolean = false

    fun isSafeToFactoryReset(): Boolean = false

    fun sendFeedback(desc: String) {
    }

    fun buildSystemUpdateIntent(path: String?): Intent? = null

    fun getBatteryTimeRemaining(): Int = 0

    fun getSystemMacAddress(): String = ""

    fun onDreamingStarted() {
    }

    fun setPowerOffTimeout(time: Long) {
        powerOffTimeout = time
    }

    fun setScreenOffTimeout(time: Long) {
        screenOffTimeout = time
    }

    fun setSwipeFromLeftEnable(enable: Boolean) {
        swipeFromLeft = enable
    }

    /** Changing the clock needs the system's permission; the stand-in leaves it. */
    fun changeSystemTime(time: Long) {
    }

    fun changeSystemTimeZone(id: String) {
        TimeZone.setDefault(TimeZone.getTimeZone(id))
    }

    fun is24HourEnabled(): Boolean = hour24 ?: context?.let { DateFormat.is24HourFormat(it) } ?: true

    fun set24HourEnabled(enable: Boolean) {
        hour24 = enable
    }

    fun isAutoTimeEnabled(): Boolean = autoTime

    fun setAutoTimeEnabled(enable: Boolean) {
        autoTime = enable
    }

    fun isWifiEnabled(): Boolean = wifiEnabled

    fun setWifiEnabled(enable: Boolean) {
        wifiEnabled = enable
    }

    fun scanWifi() {
    }

    fun getAllWifiList(): List<WifiDevice> = emptyList()

    fun getCurrentConnectionWifi(): WifiDevice? = null

    fun connectWifi(device: WifiDevice) {
    }

    fun buildAddNetworkDialogIntent(): Intent? = null

    fun buildShowWifiDialogIntent(device: WifiDevice): Intent? = null
}
