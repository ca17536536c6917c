/*
 * Renders the version-update page and drives the check, download and install flow from it. State
 * lives in AppVersionUpdateViewModel as observable values (checkBtnInfo, downLoadInfo, msgInfo,
 * hasUpdate, isDownloading) plus the plain flags isChecking and isFinishDownload; the composables
 * collect the values and the fragment's handlers write them. render calls onCheckBtnClick(false),
 * which can only start an update check, while a tap passes true and may also start a download or
 * an install. The fragment passes itself to AppUpdateManager.download, so onProgress, onSuccess,
 * onFail and onAbort rewrite the tip row and button; popBackStack removes that listener.
 */
package com.tencent.calvaza.me.appupdatesetting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.eink.R
import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.account.AppSettingManager
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.RectProgressBar
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.downloader.DownloadListener
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.intentutil.IntentUtil
import com.tencent.calvaza.kvDomain.generate.KVAppUpdate
import com.tencent.calvaza.kvDomain.generate.KVAppUpdateDelegate
import com.tencent.calvaza.kvDomain.generate.KVAppUpdateFile
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.me.appupdatesetting.viewmodel.AppVersionUpdateViewModel
import com.tencent.calvaza.me.appupdatesetting.viewmodel.CheckBtnInfo
import com.tencent.calvaza.me.appupdatesetting.viewmodel.DownLoadInfo
import com.tencent.calvaza.me.appupdatesetting.viewmodel.MsgInfo
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.permission.PermissionUtil
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.util.BatteryUtil
import com.tencent.calvaza.util.WRLog

/**
 * Adds one list item holding the logo image, full width with 16dp of space below it.
 */
fun LazyListScope.AppVersionUpdateLogo() {
    item {
        Image(
            painter = painterResource(R.drawable.icon_general_calvaza_symbol),
            contentDescription = "logo",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        )
    }
}

/**
 * Implements DownloadListener so that AppUpdateManager.download(this) reports progress, success,
 * failure and abort back to this fragment.
 */
class AppVersionUpdateFragment : ComposeFragment(), DownloadListener {

    private val viewModel: AppVersionUpdateViewModel by viewModels()

    /**
     * Supplies an inject implementation whose appVersionUpdate does nothing.
     */
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun appVersionUpdate() {}
        }
    }

    @Composable
    override fun PageContent() {
        // The title and back action go to LazyColumnWithBottomBar; the list body holds the update
        // title and notes, and the bottom bar stacks the download tip row above the check button.
        LazyColumnWithBottomBar(
            "版本更新",
            { popBackStack() },
            bottomBar = {
                val divider = colorResource(com.tencent.qbar.R.color.divider)
                val dividerHeight = dimensionResource(com.tencent.qbar.R.dimen.list_divider_height)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .drawBehind {
                            // Divider line along the top edge of the bottom bar
                            drawLine(
                                divider,
                                Offset(0f, dividerHeight.toPx() / 2),
                                Offset(size.width, dividerHeight.toPx() / 2),
                                dividerHeight.toPx()
                            )
                        }
                ) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        downloadTips()
                        checkButton()
                    }
                }
            }
        ) {
            item { }
            item {
                updateInfo()
            }
        }
    }

    @Composable
    private fun checkButton() {
        val checkBtnInfo by viewModel.checkBtnInfo.collectAsState()
        val downLoadInfo by viewModel.downLoadInfo.collectAsState()
        val interactionSource = remember { MutableInteractionSource() }
        val isPressed by interactionSource.collectIsPressedAsStateForElink()
        // lineColor fills the button background and color tints its text. isSelect inverts the
        // pair and pressing swaps it again: a selected button is black with white text at rest and
        // white with black text while pressed.
        val lineColor = if (isPressed) {
            if (checkBtnInfo.isSelect) Color.White else Color.Black
        } else {
            if (checkBtnInfo.isSelect) Color.Black else Color.White
        }
        val color = if (isPressed) {
            if (checkBtnInfo.isSelect) Color.Black else Color.White
        } else {
            if (checkBtnInfo.isSelect) Color.White else Color.Black
        }
        // Progress 0 and 100 fall outside 1..99, so the button shows both before a download moves
        // and after it finishes, when it offers the install.
        if (downLoadInfo.downloadProgress in 1..99) {
            // Download in progress: show the progress bar instead of the button
            RectProgressBar(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 20.dp,
                        top = if (downLoadInfo.showDownloadTip) 15.dp else 20.dp,
                        end = 20.dp,
                        bottom = 20.dp
                    )
                    .height(48.dp),
                24.dp,
                progress = downLoadInfo.downloadProgress,
                showProgress = true
            )
        } else {
            // The top padding drops from 20dp to 15dp when the tip row above is visible. The
            // background is forced to black when the button text is empty and progress is 100.
            Box(
                modifier = Modifier
                    .padding(
                        start = 20.dp,
                        top = if (downLoadInfo.showDownloadTip) 15.dp else 20.dp,
                        end = 20.dp,
                        bottom = 20.dp
                    )
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .border(2.dp, colorResource(com.tencent.qbar.R.color.border_color), RoundedCornerShape(24.dp))
                    .background(
                        if (checkBtnInfo.text.isNullOrEmpty() && downLoadInfo.downloadProgress == 100) Color.Black
                        else lineColor
                    )
                    .clickable(interactionSource = interactionSource, indication = null) {
                        // A tap counts as a user action, so unlike render it can start a download
                        // or an install, not only a check.
                        onCheckBtnClick(true)
                    }
            ) {
                Text(
                    text = checkBtnInfo.text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                    color = color,
                    fontSize = FontSizeManager.toFontSize(15, LocalFontSize.current).sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    @Composable
    private fun downloadTips() {
        // The tip row appears only when the current DownLoadInfo asks for it. Each of its three
        // texts is drawn only when non-blank, spaced with SpaceBetween.
        val downLoadInfo by viewModel.downLoadInfo.collectAsState()
        if (downLoadInfo.showDownloadTip) {
            // Read inside the click handler at tap time to decide whether the right-hand link
            // cancels or starts a download.
            val isDownloading = viewModel.isDownloading.collectAsState()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 0.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (downLoadInfo.downloadTipLeft.isNotBlank()) {
                    Text(
                        text = downLoadInfo.downloadTipLeft,
                        fontSize = FontSizeManager.toFontSize(14, LocalFontSize.current).sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
                if (downLoadInfo.downloadTipMid.isNotBlank()) {
                    Text(
                        text = downLoadInfo.downloadTipMid,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = FontSizeManager.toFontSize(14, LocalFontSize.current).sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
                if (downLoadInfo.downloadTipRight.isNotBlank()) {
                    val interactionSource = remember { MutableInteractionSource() }
                    val isPressed by interactionSource.collectIsPressedAsStateForElink()
                    val backgroundColor = if (isPressed) Color.Black else Color.White
                    val textColor = if (isPressed) Color.White else Color.Black
                    Text(
                        text = downLoadInfo.downloadTipRight,
                        modifier = Modifier
                            .clickable(interactionSource = interactionSource, indication = null) {
                                // While downloading, the link asks for confirmation before
                                // AppUpdateManager.stopDownload is called. Otherwise it reports
                                // the start-download event and starts the download at once.
                                if (isDownloading.value) {
                                    QMUIDialog.MessageDialogBuilder(context)
                                        .setTitle(R.string.should_cancel_update)
                                        .addAction(com.tencent.calvaza.qr.R.string.cancel) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .addAction(com.tencent.calvaza.qr.R.string.sure) { dialog, _ ->
                                            AppUpdateManager.getInstance().stopDownload()
                                            dialog.dismiss()
                                        }
                                        .create(com.tencent.calvaza.qr.R.style.WRVersionUpdateDialog)
                                        .showForEPaper()
                                } else {
                                    KVLog.EInkLauncher.Me_Preference_System_Update_Start_Downloading_Touch.report()
                                    startDownload()
                                }
                            }
                            .background(backgroundColor),
                        color = textColor,
                        fontSize = FontSizeManager.toFontSize(14, LocalFontSize.current).sp,
                        textDecoration = TextDecoration.Underline,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
            }
        }
    }

    /**
     * isDownloading is cleared first, so a tap on the continue link takes the start-download
     * branch instead of asking to cancel.
     */
    private fun downloadTipsFail() {
        viewModel.isDownloading.value = false
        viewModel.downLoadInfo.value = DownLoadInfo(
            showDownloadTip = true,
            downloadTipLeft = getString(R.string.download_Failed),
            downloadTipRight = getString(R.string.continue_download)
        )
    }

    /**
     * Puts the speed in the left text and a cancel link on the right. At percent 0, as
     * startDownload passes, the button stays visible; at 42 it is replaced by a progress bar at
     * 42.
     */
    private fun downloadTipsProgress(percent: Int, speed: String) {
        viewModel.downLoadInfo.value = DownLoadInfo(
            showDownloadTip = true,
            downloadTipLeft = String.format(getString(R.string.update_downloading), speed),
            downloadTipRight = getString(R.string.cancel_download),
            downloadProgress = percent
        )
    }

    /**
     * Progress 100 brings the button back in checkButton. The finished text sits in the middle
     * slot with no right link, so nothing in the tip row can be tapped.
     */
    private fun downloadTipsSuccess() {
        viewModel.downLoadInfo.value = DownLoadInfo(
            showDownloadTip = true,
            downloadTipMid = getString(R.string.download_finished),
            downloadProgress = 100
        )
        viewModel.isDownloading.value = false
    }

    /**
     * Ignored while a check or download is running. Otherwise a finished package is installed, a
     * known update is downloaded, and in any other case a check starts. With userAction false, as
     * render passes, only the check branch can run, so reopening the page re-checks but never
     * downloads or installs by itself.
     */
    private fun onCheckBtnClick(userAction: Boolean) {
        if (!viewModel.isChecking && !viewModel.isDownloading.value) {
            if (viewModel.isFinishDownload) {
                if (!userAction) {
                    return
                }
                // On the e-ink launcher, a battery level below 0.3 blocks the install and only
                // shows a toast.
                if (ModuleContext.isEinkLauncher && BatteryUtil.batteryLevel(context) < 0.3) {
                    WRLog.log(4, TAG, "low battery")
                    Toasts.s(R.string.low_battery)
                } else {
                    val path = KVAppUpdateFile().path
                    val updateSystem = KVAppUpdate().updateSystem
                    // updateSystem sends the install through a confirmation dialog and
                    // SystemUpdateFragment; otherwise the APK at the stored path goes straight to
                    // the installer.
                    if (updateSystem) {
                        QMUIDialog.MessageDialogBuilder(context)
                            .setTitle("确认更新？")
                            .setMessage(
                                if (updateSystem) "此次为固件更新，更新过程中请不要触碰电源开关"
                                else "更新过程中请不要触碰电源开关"
                            )
                            .addAction(com.tencent.calvaza.qr.R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .addAction("更新") { dialog, _ ->
                                dialog.dismiss()
                                KVLog.EInkLauncher.Me_Preference_System_Update_Start_Installing_Touch.report()
                                WRLog.log(4, TAG, "system upgrade")
                                startFragment(SystemUpdateFragment())
                            }
                            .create()
                            .showForEPaper(true)
                    } else {
                        WRLog.log(4, TAG, "app upgrade:$path")
                        // The stored update info is cleared and the click time recorded before the
                        // installer launches. Afterwards the finished flag and hasUpdate are reset
                        // and a fresh version check is forced.
                        AppVersionUpdateHelper.clearUpdateInfo()
                        AppSettingManager.getInstance().appUpdateClickTime = System.currentTimeMillis()
                        IntentUtil.installApp(context, path)
                        // Passing 0 for both animations opens the installer without a transition.
                        overridePendingTransition(0, 0)
                        viewModel.isFinishDownload = false
                        viewModel.hasUpdate.value = false
                        AppVersionUpdateHelper.forceCheckTapVersion()
                    }
                }
            } else if (viewModel.hasUpdate.value) {
                if (!userAction) {
                    return
                }
                // Setting clickToDownload makes a later updateAppVersionUpdateStates call, e.g.
                // after a re-check, go straight to startDownload.
                AppVersionUpdateHelper.clickToDownload = true
                if (ModuleContext.isEinkLauncher) {
                    startDownload()
                } else {
                    startDownload()
                }
            } else {
                // isChecking is raised before the asynchronous check and cleared at the end of
                // updateAppVersionUpdateStates, which the callback runs. Until then, repeated taps
                // and renders are ignored.
                viewModel.isChecking = true
                viewModel.checkBtnInfo.value = CheckBtnInfo(getString(R.string.update_checking))
                AppUpdateManager.getInstance().checkUpdate {
                    viewModel.hasUpdate.value = AppVersionUpdateHelper.isNeedUpdate
                    WRLog.log(4, TAG, "check finished, hasUpdate:" + viewModel.hasUpdate)
                    updateAppVersionUpdateStates()
                }
            }
        }
    }

    /**
     * Holds the AppUpdateManager instance's lock so that other code locking the same instance
     * cannot interleave with the download call and the state change after it. If download(this)
     * returns true, the button text is emptied, the tip row shows 0% with a cancel link and
     * isDownloading is set. If it returns false, the page is rebuilt from stored data.
     */
    private fun startDownload() {
        synchronized(AppUpdateManager.getInstance()) {
            if (AppUpdateManager.getInstance().download(this)) {
                viewModel.checkBtnInfo.value = CheckBtnInfo()
                downloadTipsProgress(0, "")
                viewModel.isDownloading.value = true
                WRLog.log(4, TAG, "try download package")
            } else {
                updateAppVersionUpdateStates()
            }
        }
    }

    /**
     * Rebuilds the page from stored update data after a check or a refused download. It resets the
     * tip row, fills the title, notes and button from KVAppUpdate and KVAppUpdateFile, and finally
     * clears isChecking.
     */
    private fun updateAppVersionUpdateStates() {
        viewModel.downLoadInfo.value = DownLoadInfo()
        if (viewModel.hasUpdate.value) {
            val kvAppUpdate: KVAppUpdateDelegate = KVAppUpdate()
            // When productId equals 105 the title includes the new version name; any other product
            // gets the plain title.
            val title = if (kvAppUpdate.productId == 105) {
                String.format(
                    getString(R.string.eink_system_update_title),
                    packageName(),
                    kvAppUpdate.updateVersionName
                )
            } else {
                String.format(getString(R.string.eink_system_title), packageName())
            }
            viewModel.msgInfo.value = MsgInfo(title, kvAppUpdate.noticeWord ?: "")
            // A stored file marked finished skips the download and offers install now. Otherwise
            // an earlier download tap resumes the download, and in any other case the button
            // offers download-and-update with the package size. A null isFinished counts as not
            // finished.
            if (KVAppUpdateFile().isFinished == true) {
                downloadTipsSuccess()
                viewModel.checkBtnInfo.value = CheckBtnInfo(getString(R.string.update_now), true)
                viewModel.isFinishDownload = true
            } else if (AppVersionUpdateHelper.clickToDownload) {
                startDownload()
            } else {
                viewModel.checkBtnInfo.value = CheckBtnInfo(
                    String.format(getString(R.string.download_and_update), kvAppUpdate.updatePackageSize)
                )
            }
        } else {
            // With no update the button offers another check. The toast says whether the app is
            // current or the network is down.
            viewModel.msgInfo.value = MsgInfo(String.format(getString(R.string.eink_system_title), packageName()))
            viewModel.checkBtnInfo.value = CheckBtnInfo(getString(R.string.check_update))
            if (NetworkUtil.isNetworkConnected()) {
                Toasts.s(R.string.latest_version)
            } else {
                Toasts.s(com.tencent.calvaza.qr.R.string.network_invalid)
            }
        }
        viewModel.isChecking = false
    }

    /**
     * Builds the title and notes from KVAppUpdate instead of msgInfo. Only hasUpdate is observed,
     * so stored data is re-read when hasUpdate changes or the item recomposes for another reason.
     */
    @Composable
    private fun updateInfo() {
        val hasUpdate by viewModel.hasUpdate.collectAsState()
        val kvAppUpdate: KVAppUpdateDelegate = KVAppUpdate()
        var title = String.format(getString(R.string.eink_system_title), packageName())
        var noticeWord = ""
        if (hasUpdate) {
            if (kvAppUpdate.productId == 105) {
                title = String.format(
                    getString(R.string.eink_system_update_title),
                    packageName(),
                    kvAppUpdate.updateVersionName
                )
            }
            noticeWord = kvAppUpdate.noticeWord ?: ""
        }
        Column(
            modifier = Modifier
                .padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 24.dp)
                .fillMaxWidth()
        ) {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(com.tencent.qbar.R.color.black),
                fontSize = FontSizeManager.toFontSize(17, LocalFontSize.current).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = noticeWord,
                modifier = Modifier
                    .padding(top = 18.dp)
                    .fillMaxWidth(),
                color = colorResource(com.tencent.qbar.R.color.black),
                fontSize = FontSizeManager.toFontSize(14, LocalFontSize.current).sp,
                textAlign = TextAlign.Left,
                style = LocalTextStyle.current.copy(
                    lineHeight = FontSizeManager.toFontSize(22, LocalFontSize.current).sp
                )
            )
        }
    }

    /**
     * Checks the permission itself rather than using granted. With write storage permission the
     * download starts; without it a toast is shown and the denial logged.
     */
    private fun onStoragePermissionResult(granted: Boolean?) {
        if (PermissionUtil.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            WRLog.log(3, TAG, "permission permit")
            startDownload()
        } else {
            Toasts.s("没有存储权限，无法下载")
            WRLog.log(3, TAG, "permission deny")
        }
    }

    /**
     * Logs the error at level 6 and tells the user to retry later.
     */
    private fun onStoragePermissionError(e: Throwable) {
        WRLog.log(6, TAG, "update app fail: request permission error:\$", e)
        Toasts.s("更新出错，请稍后重试")
    }

    /**
     * Returns AppConfig.appVersion, which fills the %s slot of the title formats.
     */
    private fun packageName(): String {
        return AppConfig.appVersion
    }

    /**
     * Clears the tip row and downloading flag and returns the button to download-and-update with
     * the stored package size.
     */
    override fun onAbort(id: Long, url: String?) {
        viewModel.downLoadInfo.value = DownLoadInfo()
        viewModel.isDownloading.value = false
        viewModel.checkBtnInfo.value = CheckBtnInfo(
            String.format(getString(R.string.download_and_update), KVAppUpdate().updatePackageSize)
        )
        WRLog.log(4, TAG, "onAbort: id:$id")
    }

    /**
     * Back does not stop a running download. A background-download toast is posted on the view 300
     * ms later.
     */
    override fun onBackPressed() {
        if (viewModel.isDownloading.value) {
            view?.postDelayed({ Toasts.s(R.string.background_downloading) }, 300L)
        }
        super.onBackPressed()
    }

    /**
     * Restores a screen-off timeout of 300000 ms, i.e. five minutes, replacing the maximum that
     * render set.
     */
    override fun onDestroy() {
        super.onDestroy()
        SFB.systemHelper.setScreenOffTimeout(300000L)
    }

    /**
     * Sets the button's initial text to check update before any check has run.
     */
    override fun initDataSource() {
        super.initDataSource()
        viewModel.checkBtnInfo.value = CheckBtnInfo(getString(R.string.check_update))
    }

    /**
     * Leaves the failed tips in place and picks the toast by connectivity: download failed when
     * online, network invalid otherwise.
     */
    override fun onFail(id: Long, url: String?, errmsg: String?) {
        downloadTipsFail()
        if (NetworkUtil.isNetworkConnected()) {
            Toasts.s(R.string.download_Failed)
        } else {
            Toasts.s(com.tencent.calvaza.qr.R.string.network_invalid)
        }
        WRLog.log(6, TAG, "onFail: id:$id, errmsg:$errmsg")
    }

    override fun onProgress(id: Long, url: String?, percent: Int, speed: Long) {
        // speed is passed to formatFileSize as a byte count per second, e.g. 2000000 shows as
        // about 2 MB followed by /s.
        downloadTipsProgress(percent, Formatter.formatFileSize(context, speed) + "/s")
        WRLog.log(4, TAG, "onProgress: id:$id, percent:$percent")
    }

    /**
     * Only logs; the tip row already shows 0% from startDownload.
     */
    override fun onStart(id: Long, url: String?) {
        WRLog.log(4, TAG, "onStart: id:$id")
    }

    /**
     * Puts the page in the same state as a finished file in updateAppVersionUpdateStates: success
     * tip, selected install button, and isFinishDownload set so the next tap installs.
     */
    override fun onSuccess(id: Long, url: String?, path: String?) {
        downloadTipsSuccess()
        viewModel.checkBtnInfo.value = CheckBtnInfo(getString(R.string.update_now), true)
        viewModel.isFinishDownload = true
        WRLog.log(4, TAG, "onSuccess: id:$id, path:$path")
    }

    override fun popBackStack() {
        // Removing the listener first stops later download callbacks from reaching this fragment
        // after it leaves.
        AppUpdateManager.getInstance().removeListener(this)
        super.popBackStack()
    }

    override fun render(refreshState: Int) {
        super.render(refreshState)
        // Keep the screen on while this page is shown; onDestroy restores the timeout
        SFB.systemHelper.setScreenOffTimeout(Int.MAX_VALUE.toLong())
        // Passing false lets each render start a check but never a download or an install.
        onCheckBtnClick(false)
    }
}
