/*
 * Builds a Compose privacy settings page with a switch for personalized recommendations, a row
 * showing whether WeChat official-account articles are synced, and two rows that open web pages.
 * Two state flows hold the sync flag and the recommendation flag. initDataSource fills them on the
 * IO dispatcher from the account services, and the composables collect them so the rows redraw
 * when values arrive. Each network change reruns that load, and toggling the switch saves the
 * value locally and sends it to the account service in the background.
 */
package com.tencent.calvaza.systemsetting.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.systemsetting.view.RedDot
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightSwitch
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.simpleLaunch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow

class PrivacyFragment : ComposeFragment(), NetworkChangedWatcher {

    /**
     * Starts false, so the row shows the unsynced label until initDataSource runs. It becomes true
     * only when both the server account set and the local manager report a grant.
     */
    private val mp = MutableStateFlow(false)
    private val closeRecommend = MutableStateFlow(false)

    @Composable
    fun mp() {
        val mp = mp.collectAsState()
        SystemItemWithRightArrow(
            mainText = "微信公众号文章",
            subTitle = if (mp.value) "已同步" else "未同步",
        ) {
            startFragment(MPSettingFragment())
            KVLog.EInkLauncher.Me_Settings_Mp_Article_Authorization_Touch.report()
        }
    }

    @Composable
    fun privacy() {
        // The flag is read once, when the item enters composition. Later changes to the manager
        // flag, including the reset on click, show only after the item is composed again.
        val update = remember {
            mutableStateOf(
                ServiceHolder.accountSettingManager.userPrivacyUpdate
            )
        }
        SystemItemWithRightArrow(
            mainText = "隐私政策",
            showDivider = true,
            showRedDot = if (update.value) RedDot.NEW_ICON else RedDot.NONE,
        ) {
            val explorer = WebViewExplorer(
                mUrl = "https://docs.example/app/user_privacy.html",
                mTitle = "隐私政策"
            )
            startFragment(explorer)
            // Cleared after opening the page, so the next fresh composition shows no red dot.
            ServiceHolder.accountSettingManager.userPrivacyUpdate = false
            KVLog.EInkLauncher.Me_Preference_About_Device_User_Privacy_Touch.report()
        }
    }

    @Composable
    fun recommend() = SystemItemWithRightSwitch(
        mainText = "关闭个性化推荐",
        subTitle = "",
        enabled = true,
        isChecked = closeRecommend.collectAsState().value
    ) {
        // Flips the local state first so the switch redraws at once, then the same value is
        // written to the manager and to a new account set.
        closeRecommend.value = !closeRecommend.value
        ServiceHolder.accountSettingManager.closeRecommend = closeRecommend.value
        val asi =
            ServiceHolder.accountService().createAccountSet()
        asi.closeRecommend = closeRecommend.value
        // Runs on the background scheduler. Any error resumes as an empty stream, so a failed
        // update ends silently, and the local value stays flipped.
        ServiceHolder.accountService()
            .updateConfigs(asi)
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(SubscribeErrorHandler<Nothing, Nothing>())
            .subscribe()
    }

    @Composable
    override fun PageContent() {
        LazyColumnWithBottomBar(
            title = "隐私",
            onBack = { popBackStack() },
        ) {
            item { recommend() }
            item { mp() }
            item { privacy() }
            item {
                SystemItemWithRightArrow(
                    mainText = "用户协议",
                    showDivider = false,
                ) {
                    startFragment(
                        WebViewExplorer(
                            "https://docs.example/app/user_agreement_android.html?v=1",
                            "用户协议",
                        )
                    )
                    KVLog.EInkLauncher.Me_Preference_About_Device_User_Agreement_Touch.report()
                }
            }
        }
    }

    /**
     * Work is tied to lifecycleScope. Both flags are overwritten on each run, so repeated calls
     * simply refresh them.
     */
    override fun initDataSource() {
        lifecycleScope.simpleLaunch(Dispatchers.IO) {
            mp.value =
                (ServiceHolder.accountService()
                    .accountSet
                    .mpBookGranted) && ServiceHolder.accountSettingManager.isWeChatMpGranted

            closeRecommend.value =
                ServiceHolder.accountSettingManager.closeRecommend
        }
    }

    /**
     * Every change, connected or not, reloads both flags, and the three parameters are ignored.
     */
    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        initDataSource()
    }
}
