/*
 * Chooses one set of device helpers (bluetooth, system, wifi, time, screen) the first time the SFB
 * object is touched, based on whether the module runs as the e-ink launcher and on the Build brand
 * and model, and exposes them as read-only fields. Creating the helpers and initialising them are
 * separate steps: the init block only constructs them, and their own init methods run when init()
 * is called. On the generic e-ink branch it also binds a system service and, once connected,
 * applies contrast and timeout settings through the chosen helpers. The isX checks ask the chosen
 * system helper for its nickname rather than reading Build again.
 */
package com.tencent.calvaza.eink.sfb

import android.os.Build
import com.digital.syslib.BindCallback
import com.digital.syslib.SysLibHelper
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.eink.sfb.bluetooth.BluetoothHelper
import com.tencent.calvaza.eink.sfb.empty.EmptyBluetoothHelper
import com.tencent.calvaza.eink.sfb.empty.EmptyScreenHelper
import com.tencent.calvaza.eink.sfb.empty.EmptySystemHelper
import com.tencent.calvaza.eink.sfb.empty.EmptyTimeHelper
import com.tencent.calvaza.eink.sfb.empty.EmptyWifiHelper
import com.tencent.calvaza.eink.sfb.onyx.OnyxBluetoothHelper
import com.tencent.calvaza.eink.sfb.onyx.OnyxScreenHelper
import com.tencent.calvaza.eink.sfb.onyx.OnyxSystemHelper
import com.tencent.calvaza.eink.sfb.onyx.OnyxTimeHelper
import com.tencent.calvaza.eink.sfb.onyx.OnyxWifiHelper
import com.tencent.calvaza.eink.sfb.onyxThirdGeneration.OnyxThirdGenerationSystemHelper
import com.tencent.calvaza.eink.sfb.rk.RKScreenHelper
import com.tencent.calvaza.eink.sfb.rk.RKSystemHelper
import com.tencent.calvaza.eink.sfb.rk.RKTimeHelper
import com.tencent.calvaza.eink.sfb.rk.RKWifiHelper
import com.tencent.calvaza.eink.sfb.screen.ScreenHelper
import com.tencent.calvaza.eink.sfb.system.SystemHelper
import com.tencent.calvaza.eink.sfb.time.TimeHelper
import com.tencent.calvaza.eink.sfb.wifi.WifiHelper
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode
import com.tencent.calvaza.modulecontext.ModuleContext

object SFB {

    private const val TAG = "SFB"
    val bluetoothHelper: BluetoothHelper
    val systemHelper: SystemHelper
    /**
     * JvmName avoids a JVM signature clash with the property's generated getSystemHelper getter;
     * Java callers see this function as systemHelperOf.
     */
    @JvmName("systemHelperOf") fun getSystemHelper() = systemHelper
    val wifiHelper: WifiHelper
    @JvmName("wifiHelperOf") fun getWifiHelper() = wifiHelper
    val timeHelper: TimeHelper
    val screenHelper: ScreenHelper
    @JvmName("screenHelperOf") fun getScreenHelper() = screenHelper

    /**
     * Optional text callback; stays null until a caller assigns it.
     */
    var toast: ((String) -> Unit)? = null

    init {
        // Branch order matters: the Poke6 case is a narrower Onyx match and has to come before the
        // general Onyx branch, or it would never be reached. Each branch assigns all five vals,
        // which Kotlin requires for definite assignment.
        when {
            // Brand is trimmed and lowercased, model only lowercased; for example, brand " ONYX "
            // with model "Poke6" matches this branch.
            ModuleContext.isEinkLauncher && Build.BRAND.trim().lowercase() == "onyx" && Build.MODEL.lowercase() == "poke6" -> {
                bluetoothHelper = EmptyBluetoothHelper()
                systemHelper = OnyxThirdGenerationSystemHelper()
                wifiHelper = EmptyWifiHelper()
                timeHelper = EmptyTimeHelper()
                screenHelper = EmptyScreenHelper()
            }

            ModuleContext.isEinkLauncher && Build.BRAND.trim().lowercase() == "onyx" -> {
                bluetoothHelper = OnyxBluetoothHelper()
                wifiHelper = OnyxWifiHelper()
                systemHelper = OnyxSystemHelper()
                timeHelper = OnyxTimeHelper()
                screenHelper = OnyxScreenHelper()
            }

            ModuleContext.isEinkLauncher -> {
                bluetoothHelper = EmptyBluetoothHelper()
                wifiHelper = RKWifiHelper()
                systemHelper = RKSystemHelper()
                timeHelper = RKTimeHelper()
                screenHelper = RKScreenHelper()

                //绑定功能框架服务
                SysLibHelper.init(ModuleContext.app.context, object : BindCallback {
                    override fun onServiceConnected() {
                        ELog.log(4, TAG, "onServiceConnected")
                        // Contrast level 3 in Normal screen mode, level 4 in any other mode.
                        if (screenHelper.screenMode == ScreenMode.Normal) {
                            screenHelper.setContrastLevel(3)
                        } else {
                            screenHelper.setContrastLevel(4)
                        }
                        // Durations are milliseconds: 5*60*1000 = 300000 (5 minutes) screen off,
                        // 10*1000 = 10000 (10 seconds) network off, 72*60*60*1000 = 259200000 (72
                        // hours) power off. They are applied again whenever onServiceConnected
                        // runs.
                        systemHelper.setScreenOffTimeout(5 * 60 * 1000L)
                        systemHelper.setNetworkOffTimeout(10 * 1000L)
                        systemHelper.setPowerOffTimeout(72 * 60 * 60 * 1000L)
                    }

                    override fun onServiceDisconnected() {
                        ELog.log(4, TAG, "onServiceDisconnected")
                    }
                })
            }

            else -> {
                bluetoothHelper = EmptyBluetoothHelper()
                wifiHelper = EmptyWifiHelper()
                systemHelper = EmptySystemHelper()
                timeHelper = EmptyTimeHelper()
                screenHelper = EmptyScreenHelper()
            }
        }

    }

    /**
     * Calls each helper's init in a fixed order, system helper first; nothing here records whether
     * it already ran, so a second call repeats every helper's init.
     */
    fun init() {
        systemHelper.init()
        bluetoothHelper.init()
        wifiHelper.init()
        timeHelper.init()
        screenHelper.init()
    }

    fun isOnyx(): Boolean {
        // Compares against the nickname reported by the selected SystemHelper, so the answer
        // follows whichever helper the init block chose.
        return systemHelper.getCurrentSystemNickName() == "onyx"
    }

    fun isOnyxThirdGeneration(): Boolean {
        return systemHelper.getCurrentSystemNickName() == "onyxThirdGeneration"
    }

    fun isRK(): Boolean {
        return systemHelper.getCurrentSystemNickName() == "RK"
    }

    /** Property forms of the three checks above. */
    val isOnyx: Boolean @JvmName("isOnyxValue") get() = isOnyx()
    /**
     * As with isOnyx above, JvmName keeps each generated getter from clashing with the function of
     * the same name; Java sees isOnyxValue, isOnyxThirdGenerationValue and isRKValue.
     */
    val isOnyxThirdGeneration: Boolean @JvmName("isOnyxThirdGenerationValue") get() = isOnyxThirdGeneration()
    val isRK: Boolean @JvmName("isRKValue") get() = isRK()
}
