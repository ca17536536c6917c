package com.tencent.calvaza.me.eink

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.compose.BackButton
import com.tencent.calvaza.compose.BottomBarWithPager
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.FixedListType
import com.tencent.calvaza.compose.FontSizeProvider
import com.tencent.calvaza.compose.ScreenSizeProvider
import com.tencent.calvaza.compose.TopBarText
import com.tencent.calvaza.compose.disallowScrollAndFling
import com.tencent.calvaza.compose.isBottom
import com.tencent.calvaza.compose.isTop
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.me.appupdatesetting.AppUpdateManager
import com.tencent.calvaza.me.appupdatesetting.AppVersionUpdateHelper
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.systemsetting.view.RedDot
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.WRLog
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow

class EinkAboutFragment : ComposeFragment() {

    /**
     * Each logo tap reads this value and then increments it. The first tap sees 1, and 1 % 2 != 0,
     * so it passes false. The second tap sees 2 and passes true. Taps therefore alternate between
     * the short and the detailed app name, starting with the short one that initDataSource already
     * shows.
     */
    private var iconClickCount = 1
    /**
     * This is a fragment field, not remembered Compose state, so once set it stays true across
     * recompositions for the life of this fragment instance.
     */
    private var canScrollFirstSet = false
    /**
     * Holds the app-name text. PageContent collects it, so each assignment recomposes the name
     * Text.
     */
    private val appNameText = MutableStateFlow("")
    /**
     * Drives the red dot on the update row. It is set in initDataSource and again when an update
     * check returns.
     */
    private val canAppUpdate = MutableStateFlow(false)
    /**
     * Drives the red dot on the privacy row. The privacy click handler clears it by reading back
     * the persisted flag.
     */
    private val userPrivacyUpdate = MutableStateFlow(false)

    @Composable
    private fun InfoText() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Uses the fragment's resources, so it can only run while the fragment is attached.
            Text(
                text = resources.getString(R.string.setting_about_copyright),
                color = colorResource(id = com.tencent.calvaza.qr.R.color.text_gray),
                fontSize = FontSizeManager.toFontSize(12).sp
            )
            Text(
                text = String.format(
                    resources.getString(R.string.setting_about_copyright_en),
                    Calendar.getInstance().get(Calendar.YEAR)
                ),
                modifier = Modifier.padding(top = 8.dp),
                color = colorResource(id = com.tencent.calvaza.qr.R.color.text_gray),
                fontSize = FontSizeManager.toFontSize(12).sp,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * If a previous result already says an update exists, showAlert shows the dialog and the
     * method returns without a network request. Otherwise it needs a connection, starts a check,
     * and in the callback refreshes the red-dot flow before asking showAlert again. The up-to-date
     * toast appears only when neither dialog is shown.
     */
    private fun checkUpdate() {
        KVLog.EInkLauncher.Me_System_Update_Touch.report()
        if (showAlert()) {
            return
        }
        WRLog.log(Log.INFO, TAG, "checkUpdate")
        KVLog.EInkLauncher.Me_System_Update_Touch.report()
        if (NetworkUtil.isNetworkConnected()) {
            Toasts.s("检查更新中")
            AppUpdateManager.getInstance().checkUpdate {
                // This assignment comes before showAlert so that the red dot on the update row
                // reflects the fresh result even when a dialog covers the page.
                canAppUpdate.value = AppVersionUpdateHelper.canUpdate
                WRLog.log(Log.DEBUG, TAG, "sync update Feature finish")
                if (!showAlert()) {
                    Toasts.s("已是最新版本")
                }
            }
        } else {
            // Without a connection, no check is started and canAppUpdate keeps its previous value.
            Toasts.s(com.tencent.calvaza.qr.R.string.network_invalid)
        }
    }

    private fun setAppName(isBonus: Boolean) {
        val appName = if (isBonus) {
            AppConfig.getAppVersionCode().let {
                if (it.toString().isNotEmpty()) {
                    "${AppConfig.getAppVersion()}.${it}:${ChannelConfig.channelId}"
                } else {
                    null
                }
            }
        } else {
            AppConfig.getAppVersion()
        }
        if (appName != null) {
            appNameText.value = appName
        }
    }

    /**
     * Returns true when it showed a dialog and false when no update is known. isNeedUpdate is
     * checked first, so its dialog wins when both flags are set.
     */
    private fun showAlert(): Boolean {
        if (AppVersionUpdateHelper.isNeedUpdate) {
            AppVersionUpdateHelper.showAlertDialog(this@EinkAboutFragment)
        } else if (AppVersionUpdateHelper.canUpdate) {
            // This plain message dialog only asks the user to get the latest package from an app
            // store or website. It offers a single dismiss action and starts no download.
            QMUIDialog.MessageDialogBuilder(context).setMessage("请前往应用商店或官网 reader.example 下载最新安装包")
                .addAction("确定") { dialog: QMUIDialog, _: Int -> dialog.dismiss() }
                .create().showForEPaper()
        } else {
            return false
        }
        return true
    }

    @Composable
    override fun PageContent() {
        ScreenSizeProvider {
            FontSizeProvider {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The list state and coroutine scope are shared by the swipe interceptor and
                    // the bottom-bar buttons, so both page the same list through FixedListType.
                    val listState = rememberLazyListState()
                    val fixedListType = FixedListType
                    val coroutineScope = rememberCoroutineScope()

                    // These two flags are refreshed on every layout of the list and enable the
                    // bottom bar's up and down arrows.
                    val isNotTop = remember { mutableStateOf(false) }
                    val isNotBottom = remember { mutableStateOf(false) }

                    TopBarText(text = "关于")

                    // Starts true so that the footer is first laid out inside the list. After the
                    // first layout it may flip to false, which moves the footer below the list.
                    val canScroll = remember { mutableStateOf(true) }

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight()
                                .disallowScrollAndFling { offset ->
                                    when {
                                        // A negative offset pages down and a positive one pages
                                        // up. A zero offset matches neither branch and does
                                        // nothing.
                                        offset < 0 -> fixedListType.pageDown(listState, coroutineScope)
                                        offset > 0 -> fixedListType.pageUp(listState, coroutineScope)
                                    }
                                }
                                .onGloballyPositioned {
                                    // This runs on every global layout, so the arrow flags follow
                                    // each page jump.
                                    isNotTop.value = !listState.isTop()
                                    isNotBottom.value = !listState.isBottom()

                                    // decided once, on the first layout: the list scrolls if it isn't at both ends
                                    if (canScrollFirstSet.not()) {
                                        canScrollFirstSet = true
                                        canScroll.value = isNotTop.value || isNotBottom.value
                                    }
                                },
                            state = listState,
                        ) {
                            item {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 40.dp, bottom = 32.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // logo
                                    Image(
                                        painter = painterResource(id = com.tencent.calvaza.qr.R.drawable.icon_calvaza_emblem),
                                        contentDescription = "icon",
                                        modifier = Modifier.clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null
                                        ) {
                                            // The click toggles the name through setAppName, and
                                            // the log runs after the name is set.
                                            setAppName((iconClickCount++ % 2) == 0).also {
                                                WRLog.log(Log.DEBUG, TAG, "about onClick!")
                                            }
                                        }
                                    )
                                    // app name
                                    Row(
                                        modifier = Modifier.padding(top = 8.dp),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // collectAsState subscribes to appNameText, so only this
                                        // Row recomposes when a logo tap changes the name.
                                        val appName by appNameText.collectAsState()
                                        Text(
                                            text = appName,
                                            fontSize = FontSizeManager.toFontSize(15).sp,
                                            fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf")?.let { FontFamily(it) }
                                        )
                                        // The beta badge is drawn next to the name only when
                                        // ChannelConfig reports a beta channel.
                                        if (ChannelConfig.isBeta()) {
                                            Image(
                                                painter = painterResource(id = R.drawable.icon_beta),
                                                contentDescription = "beta",
                                                modifier = Modifier.padding(start = 4.dp)
                                            )
                                        }
                                    }
                                }
                            }

                            //用户协议，跳转到webView
                            item {
                                SystemItemWithRightArrow("用户协议") {
                                    startFragment(WebViewExplorer("https://files.example/app/user_agreement_android.html?v=1", "用户协议"))
                                    KVLog.EInkLauncher.Me_Preference_About_Device_User_Agreement_Touch.report()
                                }
                            }

                            //隐私政策，跳转到webView
                            item {
                                SystemItemWithRightArrow(
                                    "隐私政策",
                                    showRedDot = if (userPrivacyUpdate.value) RedDot.NEW_ICON else RedDot.NONE,
                                ) {
                                    startFragment(WebViewExplorer("https://files.example/app/user_privacy.html", "隐私政策"))
                                    // The persisted flag is cleared first and then read back into
                                    // the flow at the end, so the red dot follows the stored value
                                    // rather than a local copy.
                                    AccountSettingManager.getInstance().userPrivacyUpdate = false
                                    KVLog.EInkLauncher.Me_Preference_About_Device_User_Privacy_Touch.report()
                                    userPrivacyUpdate.value = AccountSettingManager.getInstance().userPrivacyUpdate
                                }
                            }
                            // 检查更新
                            if (ChannelConfig.isEinkGPChannel().not()) {
                                item {
                                    SystemItemWithRightArrow(
                                        "检查更新",
                                        showRedDot = if (canAppUpdate.value) RedDot.NEW_ICON else RedDot.NONE,
                                    ) {
                                        checkUpdate()
                                    }
                                }
                            }

                            //版权
                            if (canScroll.value) {
                                item {
                                    InfoText()
                                }
                            }
                        }
                    }

                    // This mirrors the check above: when the whole list fits on one page, the
                    // footer is drawn once below the list instead. That way it is never shown
                    // twice.
                    if (canScroll.value.not()) {
                        InfoText()
                    }

                    // The bottom-bar buttons call the same paging helpers as the swipe
                    // interceptor, and their enabled state comes from the flags updated on layout.
                    BottomBarWithPager(isNotTop = isNotTop.value, isNotBottom = isNotBottom.value, pageUp = {
                        //向上翻页
                        fixedListType.pageUp(listState, coroutineScope)
                    }, pageDown = {
                        //向下翻页
                        fixedListType.pageDown(listState, coroutineScope)
                    }, rightView = {
                        BackButton {
                            // The back button leaves the page by popping this fragment.
                            popBackStack()
                        }
                    })
                }
            }
        }
    }

    /**
     * Runs the base setup first, then fills the three flows the page reads. It sets the plain
     * version name, the update flag known so far, and the persisted privacy-update flag.
     */
    override fun initDataSource() {
        super.initDataSource()
        setAppName(false)
        canAppUpdate.value = AppVersionUpdateHelper.canUpdate
        userPrivacyUpdate.value = ServiceHolder.accountSettingManager.userPrivacyUpdate
    }
}
