/*
 * Builds the settings list screen in Compose with rows for Wi-Fi, reading, system, device, privacy
 * and logout; each row opens a child fragment or an action, and every row except privacy also
 * reports a tap event. The Wi-Fi subtitle lives in a MutableStateFlow that render fills from the
 * wifi helper. initDataSource, network changes and Wi-Fi state changes all call render(0), and the
 * Wi-Fi row collects the flow so it redraws when the text changes. The reading and privacy red
 * dots come from stored flags read once per composition.
 */
package com.tencent.calvaza.systemsetting.setting

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.wifi.WifiState
import com.tencent.calvaza.eink.sfbd.wifi.WifiWatcher
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.systemsetting.equipment.devicesetting.DeviceSettingFragment
import com.tencent.calvaza.systemsetting.system.SystemSettingFragment
import com.tencent.calvaza.systemsetting.view.RedDot
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import com.tencent.calvaza.systemsetting.wifisetting.WifiSettingFragment
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.bottomsheet.showLogoutActionSheet
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.simpleLaunch
import com.tencent.calvaza.util.toSuspend
import kotlinx.coroutines.flow.MutableStateFlow

class SettingFragment : ComposeFragment(), GetCurrentUserAction, NetworkChangedWatcher, WifiWatcher {
    /**
     * Wi-Fi row subtitle; starts empty, so the row shows no subtitle until render first runs.
     */
    private val wifi = MutableStateFlow("")
    @Composable
    fun privacy() {
        // remember with no keys reads userPrivacyUpdate only on first composition, so later
        // changes to the flag do not move the dot while the item stays composed.
        val state = remember(){
            mutableStateOf(ServiceHolder.accountSettingManager.userPrivacyUpdate)
        }
        SystemItemWithRightArrow(
            mainText = "隐私",
            subTitle = "关闭个性化推荐  |  微信公众号文章",
            showRedDot = if (state.value) RedDot.NEW_ICON else RedDot.NONE,
            onClick = {
                startFragment(PrivacyFragment())
            }
        )
    }

    @Composable
    fun readerSetting() {
        val state = remember(){
            mutableStateOf(
                KVCommonStorage("isCloseNovelRecommendShowed").booleanValue.let {
                    // A missing or false flag means the reader entry was never opened, so the NEW
                    // icon shows; once the click stores true, later compositions hide it.
                    it == null || !it
                }
            )
        }
        SystemItemWithRightArrow(
            mainText = "阅读",
            subTitle = "点击左侧翻到下一页",
            showRedDot = if (state.value) RedDot.NEW_ICON else RedDot.NONE,
            onClick = {
                startFragment(ReaderSettingFragment())
                KVCommonStorage("isCloseNovelRecommendShowed").apply {
                    // Only storage is written here, not state, so the dot stays visible until this
                    // item is composed again.
                    booleanValue = true
                }.update()
                KVLog.EInkLauncher.Me_Preference_Reader_Touch.report()
            }
        )
    }

    @Composable
    fun wifi() {
        // collectAsState subscribes to the flow, so each render assignment recomposes this row
        // with the new subtitle.
        SystemItemWithRightArrow(
            mainText = "无线局域网",
            subTitle = wifi.collectAsState().value,
            onClick = {
                startFragment(WifiSettingFragment())
                KVLog.EInkLauncher.Me_Preference_WLAN_Touch.report()
            }
        )
    }

    @Composable
    override fun PageContent() {
        LazyColumnWithBottomBar(
            title = "设置",
            onBack = {
                popBackStack()
            }
        ) {
            // 连接wifi
            item {
                wifi()
            }
            // 阅读设置
            item(){
                readerSetting()
            }
            // 系统设置
            item(){
                // highlight colours the "|" separators with black_4 inside the subtitle text.
                SystemItemWithRightArrow(
                    mainText = "系统",
                    subTitle = UIUtil.highlight(context, R.color.black_4, "日期与时间  |  系统字体大小", listOf("|")).toString(),
                    onClick = {
                        startFragment(SystemSettingFragment())
                        KVLog.EInkLauncher.Me_Preference_System_Touch.report()
                    }
                )
            }
            // The protective-case entry appears in the subtitle only when SFB.isOnyx() returns
            // true.
            item(){
                //设备
                SystemItemWithRightArrow(
                    mainText = "设备",
                    subTitle = UIUtil.highlight(context, R.color.black_4, if (SFB.isOnyx()) "关于本机  |  存储空间  |  保护套模式  |  恢复出厂设置  |  用户协议" else "关于本机  |  存储空间  |  恢复出厂设置  |  用户协议", listOf("|")).toString(),
                    onClick = {
                        startFragment(DeviceSettingFragment())
                        KVLog.EInkLauncher.Me_Preference_About_Device_Touch.report()
                    }
                )
            }
            //隐私设置
            item(){
                privacy()
            }
            //退出登录
            item(){
                SystemItemWithRightArrow(
                    "退出登录",
                    "当前账号：${ServiceHolder.userHelper.getUserNameShowForMySelf(currentUser)}",
                    false,
                    onClick = {
                        KVLog.EInkLauncher.Me_Preference_Logout_Touch.report()
                        context.showLogoutActionSheet {
                            // Runs only after the user confirms in the logout action sheet.
                            WRLog.log(Log.DEBUG, TAG, "logout account in setting")
                            Toasts.s("正在退出账号...")
                            // startApp runs for each item the logout stream emits; subscribe()
                            // starts the stream without keeping the subscription, so nothing here
                            // can cancel it.
                            ServiceHolder.loginService()
                                .logout(false, true)
                                .doOnNext {
                                    ServiceHolder.loginService().startApp()
                                }.subscribe()
                            // Notifications are cleared right after the logout stream is started,
                            // without waiting for it to emit.
                            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                            manager?.cancelAll()
                        }
                    }
                )
            }
        }
    }

    override fun initDataSource() {
        // render waits until forceSyncWeChatAuth finishes, so the Wi-Fi subtitle stays empty
        // during the sync.
        lifecycleScope.simpleLaunch {
            ServiceHolder.loginService().forceSyncWeChatAuth().toSuspend()
            render(0)
        }
    }
    /**
     * Both watcher callbacks ignore their arguments and recompute the subtitle from the wifi
     * helper.
     */
    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        render(0)
    }

    override fun onStateChanged(state: WifiState) {
        render(0)
    }

    /**
     * mode is not used. Trace: Wi-Fi off gives "未开启"; on with no connection or a blank name gives
     * "已开启"; connected to "Home" gives "Home".
     */
    override fun render(mode: Int){
        if (!SFB.wifiHelper.isWifiEnabled()){
            wifi.value = "未开启"
            return
        }
        val wifiName = SFB.wifiHelper.getCurrentConnectionWifi()?.name
        // Covers both a null connection and a blank name, so an unnamed network shows "已开启" rather
        // than an empty subtitle.
        if (wifiName.isNullOrBlank()){
            wifi.value = "已开启"
        } else {
            wifi.value = wifiName
        }
    }

}
