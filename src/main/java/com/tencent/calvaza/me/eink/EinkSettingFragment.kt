/*
 * Builds a Compose settings page: PageContent lays out a lazy list of rows, some of which appear
 * only on the e-ink launcher or when double-page reading fits the screen. Row state lives in
 * MutableStateFlow fields that the row composables collect. initDataSource and render fill these
 * fields from AccountSettingManager and the account service on the IO dispatcher. render also
 * derives the Wi-Fi and Bluetooth labels and reloads both storage view models. Each switch flips
 * its flow, writes the local setting and then sends the same field to the account config in the
 * background, dropping any failure.
 */
package com.tencent.calvaza.me.eink

import android.app.ActivityManager
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import com.tencent.calvaza.accountservice.model.AccountService
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.accountservice.watcher.NovelRecommendChangeWatcher
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.wifi.WifiState
import com.tencent.calvaza.eink.sfbd.wifi.WifiWatcher
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.pagecontainer.viewpager.ViewPagerContainer
import com.tencent.calvaza.reader.segment.aidl.SegmentService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.systemsetting.bluetoothsetting.BlueToothSettingFragment
import com.tencent.calvaza.systemsetting.equipment.clearcache.ClearCacheFragment
import com.tencent.calvaza.systemsetting.equipment.clearcache.ClearCacheViewModel
import com.tencent.calvaza.systemsetting.equipment.devicesetting.DeviceSettingViewModel
import com.tencent.calvaza.systemsetting.setting.MPSettingFragment
import com.tencent.calvaza.systemsetting.setting.PrivacyFragment
import com.tencent.calvaza.systemsetting.system.FontSizeSettingFragment
import com.tencent.calvaza.systemsetting.view.RedDot
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightSwitch
import com.tencent.calvaza.systemsetting.wifisetting.WifiSettingFragment
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.simpleLaunch
import com.tencent.calvaza.util.toSuspend
import com.tencent.wrbus.pb.WrEinkActionOuterClass.WrEinkAction
import com.tencent.wrbus.pb.WrEinkActionSceneOuterClass.WrEinkActionScene
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import moai.core.watcher.Watchers
import rx.Observable

const val OPEN_DEBUG = false

/**
 * Both watcher callbacks at the bottom do nothing but call render(0), so any Wi-Fi or connectivity
 * change refreshes the whole page.
 */
class EinkSettingFragment : ComposeFragment(), GetCurrentUserAction, NetworkChangedWatcher, WifiWatcher {
    companion object {
        /**
         * Stops SegmentService, then kills each running process whose name is the package name
         * plus ":seg". Any throwable is logged under the "logout" tag and swallowed, so callers
         * never see an error.
         */
        fun killSegProgress(context: Context) {
            try {
                context.stopService(
                    Intent(context, SegmentService::class.java)
                )
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                // For a package named com.example.app the target process is com.example.app:seg.
                val segProgressName = "${context.packageName}:seg"
                // If the manager or the process list is null, the loop is skipped and only the
                // service stop has taken place.
                activityManager?.runningAppProcesses?.forEach { processInfo ->
                    if (processInfo.processName == segProgressName) {
                        android.os.Process.killProcess(processInfo.pid)
                    }
                }
            } catch (e: Throwable) {
                WRLog.log(Log.ERROR, "logout", "killSegProgress fail", e)
            }
        }

        // Numbers and Latin words use the CalvaZaLS font, everything else the default family
        fun parseStrToDinAnnoString(input: String, bold: Boolean): AnnotatedString {
            // A token is an optionally signed number with an optional dot and fraction, or a run
            // of ASCII letters. For "字号-12.5pt大" the tokens are "-12.5" and "pt", and "字号" and "大"
            // get the default style. A trailing dot is kept, so "3." is a single token.
            val regex = Regex("-?\\d+\\.?\\d*|[a-zA-Z]+")
            var lastIndex = 0
            val matches = regex.findAll(input)
            val builder = AnnotatedString.Builder()
            for (match in matches) {
                // Only a gap between the previous token and this one is appended in normal weight
                // and the default family, so adjacent tokens such as "12" directly followed by
                // "pt" add nothing here.
                if (match.range.first > lastIndex) {
                    builder.withStyle(SpanStyle(fontWeight = FontWeight.Normal, fontFamily = FontFamily.Default)) {
                        append(input.substring(lastIndex, match.range.first))
                    }
                }
                // The typeface is looked up for every token. If it is not ready, fontFamily is
                // null, and the span then leaves the inherited family in place.
                val typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf")
                builder.withStyle(SpanStyle(fontFamily = typeface?.let { FontFamily(it) })) {
                    append(match.value)
                }
                // range.last is inclusive, hence the + 1 to point just past the token.
                lastIndex = match.range.last + 1
            }
            // Appends any tail after the last token. Input without tokens becomes one default
            // span, and an empty string gives an empty AnnotatedString.
            if (lastIndex < input.length) {
                builder.withStyle(SpanStyle(fontWeight = FontWeight.Normal, fontFamily = FontFamily.Default)) {
                    append(input.substring(lastIndex, input.length))
                }
            }
            return builder.toAnnotatedString()
        }
    }

    /**
     * Each flow backs one row. Composables collect them, and initDataSource or render overwrite
     * them with persisted values.
     */
    private val readerTapLeft = MutableStateFlow(false)
    private val indentFirstLine = MutableStateFlow(false)
    private val readerShowTime = MutableStateFlow(false)
    private val doublePageOpen = MutableStateFlow(false)
    private val closeNovelRecommend = MutableStateFlow(false)
    private val closeRecommend = MutableStateFlow(false)
    private val mp = MutableStateFlow(false)
    /**
     * Index from FontSizeManager: values 0 to 4 map to labels in fontSize(), and any other value
     * shows an empty subtitle. It starts at 1, the default label, until render reads the real
     * value.
     */
    val fontSize = MutableStateFlow(1)

    /**
     * The device view model supplies usable and total space, and the cache view model supplies the
     * cache sizes. render reloads both.
     */
    private val viewModel: DeviceSettingViewModel by viewModels()
    private val clearCacheViewModel: ClearCacheViewModel by viewModels()

    /**
     * Set only by render: the network name or an on/off label. It stays empty until the first
     * render on the launcher.
     */
    val wifi = MutableStateFlow("")
    private val blueTooth = MutableStateFlow("")

    @Composable
    override fun PageContent() {
        val screenWidth = QMUIDisplayHelper.getUsefulScreenWidth(activity)
        val screenHeight = QMUIDisplayHelper.getUsefulScreenHeight(activity)
        val usableSpace = viewModel.usableSpace.collectAsState()
        val totalSpace = viewModel.totalSpace.collectAsState()

        val imgCacheSize = clearCacheViewModel.imgCacheSize.collectAsState()
        val mpCacheSize = clearCacheViewModel.mpCacheSize.collectAsState()
        val book30DaysCacheSize = clearCacheViewModel.book30DaysCacheSize.collectAsState()
        val bookAllCacheSize = clearCacheViewModel.bookAllCacheSize.collectAsState()

        LazyColumnWithBottomBar(
            title = "设置",
            onBack = {
                popBackStack()
            }
        ) {
            // The Bluetooth row below also requires isOnyxThirdGeneration, the same condition
            // render checks before filling the Bluetooth label.
            if (ModuleContext.isEinkLauncher()) {
                item {
                    wifi()
                }
            }
            if (ModuleContext.isEinkLauncher() && SFB.isOnyxThirdGeneration) {
                item {
                    bluetooth()
                }
            }
            item {
                readerSetting()
            }
            item {
                indentFirstLineSetting()
            }
            item {
                readerShowTimeSetting()
            }

            if (!ModuleContext.isEinkLauncher()) {
                // Width and height are passed in both orders, so the switch appears if
                // showDoublePage accepts either orientation. It is never offered on the e-ink
                // launcher.
                if (ViewPagerContainer.showDoublePage(
                        context, screenWidth, screenHeight, false
                    ) || ViewPagerContainer.showDoublePage(
                        context, screenHeight, screenWidth, false
                    )
                ) {
                    item {
                        doublePage()
                    }
                }

            }

            item {
                fontSize()
            }
            item {
                SystemItemWithRightArrow(
                    mainText = "存储空间",
                    subTitle = "可用空间 ${usableSpace.value} / 总空间 ${totalSpace.value}",
                    onClick = {
                        startFragment(ClearCacheFragment())
                    }
                )
            }
            if (ModuleContext.isEinkLauncher()) {
                item {
                    mp()
                }
            }
            item {
                // These two rows share a single list item, as do privacy and about below.
                recommend()
                readerCloseNovelRecommend()
            }
            item {
                feedback()
            }
            item {
                privacy()
                about()
            }
        }
    }

    @Composable
    private fun about() {
        // remember reads the flag once when the row enters composition, so the red dot does not
        // change while the row stays composed.
        val userPrivacyUpdate = remember { mutableStateOf(AccountSettingManager.getInstance().userPrivacyUpdate) }
        SystemItemWithRightArrow(
            mainText = "关于微信读书",
            showRedDot = if (userPrivacyUpdate.value) RedDot.NEW_ICON else RedDot.NONE,
            onClick = {
                startFragment(EinkAboutFragment())
                KVLog.EInkLauncher.Me_Preference_About_Device_Touch.report()
            },
        )
    }

    @Composable
    fun bluetooth() {
        SystemItemWithRightArrow(
            mainText = "蓝牙",
            subTitle = blueTooth.collectAsState().value,
            onClick = {
                startFragment(BlueToothSettingFragment())
                KVLog.EInkLauncher.Me_Preference_WLAN_Touch.report()
            }
        )
    }

    @Composable
    fun doublePage() {
        SystemItemWithRightSwitch(
            mainText = "阅读器双栏展示",
            subTitle = "开启后，阅读时会根据屏幕方向决定是否双栏显示",
            useBigTitle = true,
            isChecked = doublePageOpen.collectAsState().value,
        ) {
            // The flow flips first so the switch redraws at once. The local setting is written
            // next, and a fresh account set carrying only this field is uploaded.
            // onErrorResumeNext turns any upload error into an empty completion, so a failure is
            // dropped silently and the local value stays as set.
            doublePageOpen.value = !doublePageOpen.value
            AccountSettingManager.getInstance().doublePageReader = doublePageOpen.value
            val asi: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
            asi.doublePageReader = doublePageOpen.value
            WRKotlinService.of(AccountService::class.java).updateConfigs(asi)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        }
    }

    @Composable
    fun feedback() {
        SystemItemWithRightArrow(
            mainText = "意见反馈",
            subTitle = "微信读书团队",
            showRedDot = RedDot.NONE,
            onClick = {
                startFragment(ChatFragment("v_10000", true))
                KVLog.EInkLauncher.Me_Feedback_Touch.report()
            }
        )
    }

    @Composable
    fun fontSize() {
        SystemItemWithRightArrow(
            mainText = "字体大小",
            subTitle = when (fontSize.collectAsState().value) {
                // Indices 0 to 4 run from small through default, larger and large up to largest.
                0 -> "小"
                1 -> "默认"
                2 -> "较大"
                3 -> "大"
                4 -> "最大"
                else -> ""
            },
            onClick = {
                startFragment(FontSizeSettingFragment())
                KVLog.EInkLauncher.Me_Preference_Font_Size_Touch.report()
            }
        )
    }

    @Composable
    fun indentFirstLineSetting() {
        SystemItemWithRightSwitch(
            mainText = "正文首行缩进",
            subTitle = "开启后，书籍正文将会首行缩进",
            useBigTitle = true,
            showRedDot = RedDot.NONE,
            isChecked = indentFirstLine.collectAsState().value,
        ) {
            indentFirstLine.value = !indentFirstLine.value
            try {
                val storage = ReaderSQLiteStorage.sharedInstance()
                // The account manager value is set only inside this block, so when sharedInstance
                // or getSetting returns null, only the flow and the remote config change.
                storage?.getSetting()?.also {
                    it.indentFirstLine = indentFirstLine.value
                    ReaderSQLiteStorage.sharedInstance()?.saveSetting(it)
                    AccountSettingManager.getInstance().indentFirstLine = indentFirstLine.value
                }
            } catch (e: Throwable) {
                // local reader setting failures are ignored, the remote config is still updated
            }
            val updateAccountSettingSets: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
            updateAccountSettingSets.indentFirstLine = indentFirstLine.value
            // This switch calls updateConfigs on ServiceHolder.accountService() directly, while
            // the other switches go through WRKotlinService.
            ServiceHolder.accountService().updateConfigs(updateAccountSettingSets)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        }
    }

    @Composable
    private fun mp() {
        SystemItemWithRightArrow(
            mainText = "微信公众号文章",
            subTitle = if (mp.collectAsState().value) "已同步" else "未同步",
            onClick = {
                startFragment(MPSettingFragment())
                KVLog.EInkLauncher.Me_Settings_Mp_Article_Authorization_Touch.report()
            }
        )
    }

    @Composable
    fun privacy() {
        // Read once through remember, like the flag in about().
        val userPrivacyUpdate = remember { mutableStateOf(ServiceHolder.accountSettingManager.userPrivacyUpdate) }
        SystemItemWithRightArrow(
            mainText = "隐私",
            subTitle = "关闭个性化推荐  |  微信公众号文章  |  隐私政策  |  用户协议",
            showRedDot = if (userPrivacyUpdate.value) RedDot.NEW_ICON else RedDot.NONE,
            onClick = {
                startFragment(PrivacyFragment())
            }
        )
    }

    @Composable
    private fun readerCloseNovelRecommend() {
        SystemItemWithRightSwitch(
            mainText = "搜索和个性化推荐中屏蔽网文",
            subTitle = "",
            useBigTitle = true,
            isChecked = closeNovelRecommend.collectAsState().value,
        ) {
            closeNovelRecommend.value = !closeNovelRecommend.value
            AccountSettingManager.getInstance().closeNovelRecommend = closeNovelRecommend.value
            // Watchers are notified right after the local write and before the remote update, so
            // listeners already read the new value.
            Watchers.of(NovelRecommendChangeWatcher::class.java).onNovelRecommendChange()
            val asi: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
            asi.closeNovelRecommend = closeNovelRecommend.value
            WRKotlinService.of(AccountService::class.java).updateConfigs(asi)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        }
    }

    @Composable
    fun readerSetting() {
        // This row keeps its own remembered state and only writes the local setting. It sends no
        // remote update.
        val tapLeft = remember { mutableStateOf(ServiceHolder.accountSettingManager.readerTapLeft) }
        SystemItemWithRightSwitch(
            mainText = "阅读",
            subTitle = "点击左侧翻到下一页",
            useBigTitle = true,
            showRedDot = RedDot.NONE,
            isChecked = tapLeft.value,
        ) {
            tapLeft.value = !tapLeft.value
            ServiceHolder.accountSettingManager.readerTapLeft = tapLeft.value
        }
    }

    @Composable
    fun readerShowTimeSetting() {
        SystemItemWithRightSwitch(
            mainText = "阅读时显示时间",
            subTitle = "开启后，阅读时会显示当前系统时间",
            useBigTitle = true,
            showRedDot = RedDot.NONE,
            isChecked = readerShowTime.collectAsState().value,
        ) {
            readerShowTime.value = !readerShowTime.value
            AccountSettingManager.getInstance().showTimeInReader = readerShowTime.value
            val set: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
            set.showTimeInReader = readerShowTime.value
            WRKotlinService.of(AccountService::class.java).updateConfigs(set)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()

            // Logged after the upload is started, with "open=true" or "open=false" for the new
            // state.
            WRBusCollect.logAction(
                WrEinkActionScene.eink_action_discover,
                WrEinkAction.eink_action_click_read_time,
                "open=" + readerShowTime.value.toString()
            )
        }
    }

    @Composable
    private fun recommend() {
        SystemItemWithRightSwitch(
            mainText = "关闭个性化推荐",
            subTitle = "",
            useBigTitle = true,
            isChecked = closeRecommend.collectAsState().value,
        ) {
            // The same flip, local write and silent remote upload as the other switches, for
            // closeRecommend.
            closeRecommend.value = !closeRecommend.value
            AccountSettingManager.getInstance().closeRecommend = closeRecommend.value
            val set: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
            set.closeRecommend = closeRecommend.value
            WRKotlinService.of(AccountService::class.java).updateConfigs(set)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        }
    }

    @Composable
    fun wifi() {
        SystemItemWithRightArrow(
            mainText = "无线局域网",
            subTitle = wifi.collectAsState().value,
            onClick = {
                startFragment(WifiSettingFragment())
                KVLog.EInkLauncher.Me_Preference_WLAN_Touch.report()
            }
        )
    }

    override fun initDataSource() {
        // The two coroutines run independently. The first waits for the forced auth sync and then
        // calls render(0). The second loads the switch values right away, so the switches can fill
        // in before the sync finishes.
        lifecycleScope.simpleLaunch {
            LoginService.forceSyncWeChatAuth().toSuspend()
            render(0)
        }
        lifecycleScope.simpleLaunch(Dispatchers.IO) {
            readerTapLeft.value = AccountSettingManager.getInstance().readerTapLeft
            closeRecommend.value = AccountSettingManager.getInstance().closeRecommend
            closeNovelRecommend.value = AccountSettingManager.getInstance().closeNovelRecommend
            doublePageOpen.value = AccountSettingManager.getInstance().doublePageReader
            indentFirstLine.value = AccountSettingManager.getInstance().indentFirstLine
            readerShowTime.value = AccountSettingManager.getInstance().showTimeInReader
        }
    }

    /**
     * The body does not read mode. The settings and font size load in an IO coroutine, while the
     * Wi-Fi and Bluetooth labels are computed on the calling thread and both view models reload
     * last.
     */
    override fun render(mode: Int) {
        lifecycleScope.simpleLaunch(Dispatchers.IO) {
            fontSize.value = FontSizeManager.getCurrentFontSize()
            readerTapLeft.value = AccountSettingManager.getInstance().readerTapLeft
            closeRecommend.value = AccountSettingManager.getInstance().closeRecommend
            doublePageOpen.value = AccountSettingManager.getInstance().doublePageReader
            indentFirstLine.value = AccountSettingManager.getInstance().indentFirstLine
            readerShowTime.value = AccountSettingManager.getInstance().showTimeInReader
            // True only if the account set's mpBookGranted and the manager's isWeChatMpGranted
            // both hold.
            mp.value = ServiceHolder.accountService().accountSet.mpBookGranted && AccountSettingManager.getInstance().isWeChatMpGranted
        }
        if (ModuleContext.isEinkLauncher()) {
            with(SFB) {
                // With Wi-Fi on, the label is the current network name, or the generic on text
                // when there is no connection or the name is blank. With Wi-Fi off, it is the off
                // text.
                if (wifiHelper.isWifiEnabled) {
                    val name = SFB.wifiHelper.currentConnectionWifi?.name
                    wifi.value = if (name.isNullOrBlank()) {
                        "已开启"
                    } else name
                } else {
                    wifi.value = "未开启"
                }
                if (isOnyxThirdGeneration && SFB.bluetoothHelper.isBluetoothEnabled) {
                    // Picks the first bonded device that is connected and in BOND_BONDED state. If
                    // none matches, device is null.
                    val device = SFB.bluetoothHelper.bondedDevices.firstOrNull {
                        SFB.bluetoothHelper.isConnected(it) && it.bondState == BluetoothDevice.BOND_BONDED
                    }
                    var name: String? = null
                    try {
                        // the alias getter is not public API, read it via reflection
                        name = device?.javaClass?.getDeclaredMethod("getAlias")
                            ?.also { it.isAccessible = true }
                            ?.invoke(device) as? String
                    } catch (e: Throwable) {
                    }

                    // A null device, a missing method, a thrown call or a non-string result all
                    // leave name null or empty, which shows the on text.
                    if (name.isNullOrEmpty()) {
                        blueTooth.value = "已开启"
                    } else {
                        blueTooth.value = name
                    }
                } else {
                    blueTooth.value = "未开启"
                }
            }
        }
        // Both view models reload with the context, and PageContent picks up the new sizes through
        // its collected states.
        viewModel.load(context)
        clearCacheViewModel.load(context)
    }

    /**
     * Any Wi-Fi state change reruns the full render, storage reloads included.
     */
    override fun onStateChanged(state: WifiState) {
        render(0)
    }

    /**
     * Every connectivity change, whatever its flags, reruns the full render.
     */
    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        render(0)
    }

}
