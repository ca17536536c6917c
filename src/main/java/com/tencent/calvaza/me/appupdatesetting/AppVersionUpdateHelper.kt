/*
 * Decides whether an app, system or keyboard update is on offer, and shows the matching update
 * prompt. Update data comes from KVAppUpdate and KVAppUpdateFile on e-ink screens, and from the
 * FeatureOtherDevice* feature values on normal screens. The checks (canUpdate, isNeedUpdate,
 * canShowUpdateDialog, canShowUpdateRedDot) read that data together with stored timestamps in
 * AppSettingManager. showAlertDialog and showGPAlertDialog then build a QMUIDialog whose positive
 * action calls update, which opens a web view or browser or downloads and installs an APK.
 * isShowingDialog is shared by every dialog path, so only one prompt is on screen at a time.
 */
package com.tencent.calvaza.me.appupdatesetting

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.AppSettingManager
import com.tencent.calvaza.downloader.DefaultNotificationDownloadListener
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.feature.FeatureEinkExcludeList
import com.tencent.calvaza.feature.FeatureEinkManufacturerList
import com.tencent.calvaza.feature.FeatureMobileExcludeList
import com.tencent.calvaza.feature.FeatureMobileManufacturerList
import com.tencent.calvaza.feature.FeatureOtherDeviceOutNotice
import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateMessage
import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateTitle
import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateUrl
import com.tencent.calvaza.feature.FeatureOtherDeviceUpgradeNoticeInterval
import com.tencent.calvaza.feature.FeatureOtherDeviceUpgradeUrlType
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.intentutil.IntentUtil
import com.tencent.calvaza.kvDomain.generate.KVAppUpdate
import com.tencent.calvaza.kvDomain.generate.KVAppUpdateFile
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.permission.PermissionUtil
import com.tencent.weread.qr.R
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.util.BatteryUtil
import com.tencent.calvaza.util.WRLog
import moai.feature.Features
import rx.android.schedulers.AndroidSchedulers
import java.io.File

object AppVersionUpdateHelper {
    private const val ALERT_DIALOG_EINK_TITLE = "系统已推出新版本"
    private const val ALERT_DIALOG_EINK_FINISH_TITLE = "新版本已下载完成"
    private const val ALERT_DIALOG_EINK_GOTO_UPGRADE = "前往更新"
    private const val ALERT_DIALOG_EINK_CANCEL = "取 消"
    private const val ALERT_DIALOG_POSITIVE_BUTTON_UPDATE_TEXT = "立即更新"
    private const val ALERT_DIALOG_NEUTRAL_BUTTON_UPDATE_TEXT = "稍后更新"
    private const val ALERT_DIALOG_POSITIVE_BUTTON_TEXT = "立即安装"
    private const val ALERT_DIALOG_NEUTRAL_BUTTON_TEXT = "稍后安装"
    private const val TAG = "AppVersionUpdateHelper"

    /**
     * Values of updateUrlType that update() dispatches on; any other value is reported through
     * updateFail.
     */
    const val UPDATE_URL_TYPE_APK = 0
    const val UPDATE_URL_TYPE_APP_WEBVIEW = 1
    const val UPDATE_URL_TYPE_BROWSER = 2

    /**
     * Values of DeviceInformationHelper.deviceScreenType; each check branches on them, and any
     * other value falls into an else branch.
     */
    const val EinkScreen_EinkApp = 1
    const val NormalScreen_EinkApp = 2

    /**
     * Compared with KVAppUpdate.productId to tell an e-ink system or app package apart from a
     * keyboard package.
     */
    const val PRODUCT_CALVAZA = 102
    const val PRODUCT_KEYBOARD = 106
    const val PRODUCT_EINK = 105

    /** Builds the intent that opens an update page in the app's web view; MeModule.init installs the host's factory. */
    internal var createIntentForWebView: (context: Context, url: String, loadingMessage: String, needMenu: Boolean) -> Intent =
        { context, url, loadingMessage, needMenu -> CalvaZaFragmentActivity.createIntentForWebView(context, url, loadingMessage, needMenu) }

    @Volatile
    var clickToDownload = false
    /**
     * Set after a dialog is shown and cleared when it is dismissed (or on the forced-update
     * click), so the show methods return early instead of stacking a second prompt.
     */
    private var isShowingDialog = false
    /**
     * Notice levels: 0 means tips only and builds no dialog, 1 builds a dismissible dialog, and 2
     * builds a forced dialog that cannot be cancelled. Negative values mean no notice.
     */
    const val NOTICE_TYPE_UPDATE_SHOW_TIPS = 0
    const val NOTICE_TYPE_UPDATE_SHOW_DIALOG = 1
    const val NOTICE_TYPE_UPDATE_FORCE = 2

    /**
     * Cached keyboard versionCode and the time it was last read. A lastSetTime of 0 forces a fresh
     * read on the next call.
     */
    private var keyBoardVersionCode = 0
    private var lastSetTime: Long = 0

    /**
     * True whenever the stored notice level is 0 or more, even if isNeedUpdate would reject the
     * URL or version range.
     */
    val canUpdate: Boolean
        get() = KVAppUpdate().updateNoticeType >= 0 || isNeedUpdate

    val isNeedUpdate: Boolean
        get() {
            val screenType = DeviceInformationHelper.deviceScreenType
            var hasUpdate = true
            // hasUpdate stays true for normal screens, so there only a non-blank update URL
            // decides the result; unknown screen types never need an update.
            val hasUrl = when (screenType) {
                EinkScreen_EinkApp -> {
                    val einkAppUpdateInfo = KVAppUpdate()
                    hasUpdate = getCanSystemUpdate(einkAppUpdateInfo) || getCanAppUpdate(einkAppUpdateInfo) || getCanKeyBoardUpdate(einkAppUpdateInfo)
                    einkAppUpdateInfo.updateUrl.isNullOrBlank().not()
                }

                NormalScreen_EinkApp -> {
                    val updateUrl = Features.get<String?>(FeatureOtherDeviceUpdateUrl::class.java)
                    updateUrl.isNullOrBlank().not()
                }

                else -> false
            }

            // The e-ink GP channel is excluded here whatever the stored update data says.
            return hasUpdate && hasUrl && !ChannelConfig.isEinkGPChannel()
        }


    /**
     * A system update applies only on the e-ink launcher, for the e-ink product flagged
     * updateSystem, when the current OS version lies in the inclusive range [osVerStart,
     * osVerEnd]; e.g. a range of 100..120 accepts 100 and 120 but rejects 121.
     */
    private fun getCanSystemUpdate(
            kvAppUpdate: KVAppUpdate): Boolean {
        return if (ModuleContext.isEinkLauncher() && kvAppUpdate.updateNoticeType >= 0 && kvAppUpdate.productId == PRODUCT_EINK && kvAppUpdate.updateSystem) {
            val systemCur = SFB.getSystemHelper().currentSystemVersion
            kvAppUpdate.osVerStart <= systemCur && systemCur <= kvAppUpdate.osVerEnd
        } else {
            false
        }
    }

    /**
     * An app update needs no launcher check but must not be a system update, and its versionCode
     * must exceed the installed one; the same inclusive OS range applies.
     */
    private fun getCanAppUpdate(kvAppUpdate: KVAppUpdate): Boolean {
        return if (kvAppUpdate.updateNoticeType >= 0 && kvAppUpdate.productId == PRODUCT_EINK && !kvAppUpdate.updateSystem && kvAppUpdate.updateVersionCode > AppConfig.getAppVersionCode()) {
            val systemCur = SFB.getSystemHelper().currentSystemVersion
            kvAppUpdate.osVerStart <= systemCur && systemCur <= kvAppUpdate.osVerEnd
        } else {
            false
        }
    }

    /**
     * A keyboard update needs the launcher, the keyboard product id and a versionCode above the
     * cached installed keyboard version. If that package is missing, the cache stays 0, so any
     * positive code passes.
     */
    private fun getCanKeyBoardUpdate(kvAppUpdate: KVAppUpdate): Boolean {
        return if (ModuleContext.isEinkLauncher() && kvAppUpdate.updateNoticeType >= 0 && kvAppUpdate.productId == PRODUCT_KEYBOARD && kvAppUpdate.updateVersionCode > getKeyBoardVersionCode()) {
            true
        } else {
            false
        }
    }

    // The installed keyboard version is re-read at most once a day
    private fun getKeyBoardVersionCode(): Int {
        // 24 * 3600_000 = 86,400,000 ms. lastSetTime is updated before the lookup, so a failed
        // lookup is not retried for a day and keeps the previous value.
        if (System.currentTimeMillis() - lastSetTime > 24 * 3600_000) {
            lastSetTime = System.currentTimeMillis()
            try {
                keyBoardVersionCode = ModuleContext.getApp().context.packageManager.getPackageInfo("com.tencent.wetap", 0).versionCode
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return keyBoardVersionCode
    }

    /**
     * Zeroing lastSetTime makes now - 0 exceed a day, so the next keyboard check re-reads the
     * installed version.
     */
    fun forceCheckTapVersion() {
        lastSetTime = 0
    }

    /**
     * The red dot is limited by the about-page interval (updateAboutCheckTime), not by the dialog
     * click time.
     */
    fun canShowUpdateRedDot(): Boolean {
        return aboutTimeSpan() && isNeedUpdate
    }

    @JvmStatic
    fun canShowUpdateDialog(): Boolean {
        // The order matters: the download and login checks come before any screen-specific
        // shortcut.
        if (clickToDownload) {
            return false
        }
        if (!AccountManager.checkIsLogin()) {
            return false
        }
        when (DeviceInformationHelper.deviceScreenType) {
            EinkScreen_EinkApp -> {
                val isFinish = KVAppUpdateFile().isFinished
                // isFinished is nullable, so only an explicit true counts as a finished download.
                // A finished download still honours the notice interval.
                if (isFinish == true) {
                    return dialogTimeSpan() && isNeedUpdate
                } else if (KVAppUpdate().updateNoticeType == NOTICE_TYPE_UPDATE_FORCE) {
                    // 强制更新的情况下，如果在wifi下，每次都提示
                    return NetworkUtil.isWifiConnected()
                }
            }
            NormalScreen_EinkApp -> {
                // On normal screens, a browser-type URL (type 2) skips the interval and the update
                // check and depends only on Wi-Fi.
                if (Features.get<Int>(FeatureOtherDeviceUpgradeUrlType::class.java) == 2) {
                    return NetworkUtil.isWifiConnected()
                }
            }
        }
        // Reached for unfinished e-ink downloads that are not forced, for other normal-screen URL
        // types and for unknown screens.
        return dialogTimeSpan() && isNeedUpdate && !ChannelConfig.isEinkGPChannel()
    }

    @JvmStatic
    fun clearUpdateInfo() {
        // Resets only the other-device feature values, leaving KVAppUpdate untouched. With an
        // empty URL, isNeedUpdate becomes false on normal screens. An out-notice of -1 gives
        // noticeType -2, so no dialog is built, and url type 0 means APK.
        Features.set(FeatureEinkExcludeList::class.java, "")
        Features.set(FeatureEinkManufacturerList::class.java, "")
        Features.set(FeatureMobileExcludeList::class.java, "")
        Features.set(FeatureMobileManufacturerList::class.java, "")
        Features.set(FeatureOtherDeviceOutNotice::class.java, -1)
        Features.set(FeatureOtherDeviceUpdateMessage::class.java, "")
        Features.set(FeatureOtherDeviceUpdateTitle::class.java, "")
        Features.set(FeatureOtherDeviceUpdateUrl::class.java, "")
        Features.set(FeatureOtherDeviceUpgradeNoticeInterval::class.java, -1)
        Features.set(FeatureOtherDeviceUpgradeUrlType::class.java, 0)
    }

    /**
     * Intervals are in seconds and are multiplied by 1000 to compare with milliseconds. For
     * example, 36000 s gives 36,000,000 ms, which is 10 hours after the last check. A reset
     * interval of -1 makes the check pass almost at once.
     */
    private fun aboutTimeSpan(): Boolean {
        val now = System.currentTimeMillis()
        val lastCheck = AppSettingManager.getInstance().updateAboutCheckTime
        val span: Int
        when (DeviceInformationHelper.deviceScreenType) {
            EinkScreen_EinkApp -> span = KVAppUpdate().noticeInterval
            NormalScreen_EinkApp -> span = Features.get(FeatureOtherDeviceUpgradeNoticeInterval::class.java)
            else -> span = 10 * 60 * 60 // 默认10小时
        }
        return now > lastCheck + span * 1000
    }

    /**
     * Same rule as aboutTimeSpan but keyed on appUpdateClickTime, which every dialog dismissal or
     * button click refreshes; so closing a prompt postpones the next one by one interval.
     */
    private fun dialogTimeSpan(): Boolean {
        val now = System.currentTimeMillis()
        val lastCheck = AppSettingManager.getInstance().appUpdateClickTime
        var span = 10 * 60 * 60 // 默认10小时
        when (DeviceInformationHelper.deviceScreenType) {
            EinkScreen_EinkApp -> span = KVAppUpdate().noticeInterval
            NormalScreen_EinkApp -> span = Features.get(FeatureOtherDeviceUpgradeNoticeInterval::class.java)
        }
        return now > lastCheck + span * 1000
    }

    /**
     * Records the time that aboutTimeSpan compares against, hiding the red dot until the interval
     * has passed.
     */
    fun setUpdateAboutCheckTime() {
        AppSettingManager.getInstance().updateAboutCheckTime = System.currentTimeMillis()
    }

    /**
     * Acts only on normal screens. The negative button is null, so a level-1 notice shows a single
     * acknowledge button, and the action only logs.
     */
    fun showGPAlertDialog(fragment: CalvaZaFragment) {
        if (isShowingDialog) {
            return
        }

        when (DeviceInformationHelper.deviceScreenType) {
            NormalScreen_EinkApp -> {
                // The feature value is one higher than the notice level; e.g. an out-notice of 2
                // gives level 1 (dismissible) and 3 gives level 2 (forced).
                val noticeType = Features.get<Int>(FeatureOtherDeviceOutNotice::class.java) - 1
                // Turns a literal backslash-n sequence in the configured text into a real line
                // break.
                val noticeWord = Features.get<String?>(FeatureOtherDeviceUpdateMessage::class.java)?.replace("\\n", "\n")
                val noticeTitle = Features.get<String?>(FeatureOtherDeviceUpdateTitle::class.java)

                // No title means no dialog, even if a message is configured.
                if (noticeTitle.isNullOrEmpty().not()) {
                    showUpdateDialog(fragment.context, noticeType, noticeTitle, noticeWord, "好的", null) {
                        WRLog.log(Log.INFO, TAG, "ok ")
                    }
                }
            }
        }
    }

    @JvmStatic
    fun showAlertDialog(fragment: CalvaZaFragment) {
        if (isShowingDialog) {
            return
        }
        val deviceType = DeviceInformationHelper.deviceScreenType
        val noticeType: Int
        val noticeWord: String?
        val noticeTitle: String?
        when (deviceType) {
            EinkScreen_EinkApp -> {
                val einkAppUpdateInfo = KVAppUpdate()
                noticeType = einkAppUpdateInfo.updateNoticeType
                noticeWord = einkAppUpdateInfo.noticeWord?.replace("\\n", "\n")
                // On the e-ink launcher the configured title is ignored; the launcher dialog uses
                // its own fixed titles.
                if (ModuleContext.isEinkLauncher()) {
                    showLauncherUpdateDialog(fragment, noticeType, noticeWord)
                    return
                } else {
                    noticeTitle = einkAppUpdateInfo.noticeTitle
                }
            }
            NormalScreen_EinkApp -> {
                noticeType = Features.get<Int>(FeatureOtherDeviceOutNotice::class.java) - 1
                noticeWord = Features.get<String?>(FeatureOtherDeviceUpdateMessage::class.java)?.replace("\\n", "\n")
                noticeTitle = Features.get(FeatureOtherDeviceUpdateTitle::class.java)
            }
            else -> {
                noticeType = 0
                noticeWord = null
                noticeTitle = null
            }
        }
        // A missing or empty title suppresses the dialog for every screen type.
        if (noticeTitle.isNullOrEmpty().not()) {
            createUpdateDialog(deviceType, noticeType, noticeTitle, noticeWord, fragment)
        }
    }

    /**
     * The "finished" dialog is used only when the downloaded file belongs to the currently
     * advertised URL. A partial or stale download falls through to the generic dialog, which opens
     * AppVersionUpdateFragment.
     */
    private fun showLauncherUpdateDialog(fragment: CalvaZaFragment, noticeType: Int, noticeWord: String?) {
        val einkAppUpdateFile = KVAppUpdateFile()
        val einkAppUpdateInfo = KVAppUpdate()
        if (einkAppUpdateInfo.updateUrl == einkAppUpdateFile.url) {
            // 本地已经有更新文件
            if (einkAppUpdateFile.isFinished == true) {
                val dialog = QMUIDialog.MessageDialogBuilder(fragment.context)
                        .setTitle(ALERT_DIALOG_EINK_FINISH_TITLE)
                        .addAction(ALERT_DIALOG_NEUTRAL_BUTTON_UPDATE_TEXT) { qmuiDialog, _ ->
                            qmuiDialog.dismiss()
                        }
                        .addAction(ALERT_DIALOG_POSITIVE_BUTTON_UPDATE_TEXT) { qmuiDialog, _ ->
                            qmuiDialog.dismiss()
                            val level = BatteryUtil.batteryLevel(fragment.context)
                            // Upgrading stops with a toast when the battery level reads below
                            // 0.30; the dialog has already been dismissed at this point.
                            if (level < 0.30) {
                                Toasts.s(com.tencent.calvaza.eink.R.string.low_battery)
                                WRLog.log(Log.INFO, TAG, "fail upgrade due to low battery")
                            } else {
                                val updateFilePath = KVAppUpdateFile().path
                                // A system image is handed to SystemUpdateFragment, while an app
                                // package is installed directly from the stored file path after
                                // the update info is cleared and the click time is recorded.
                                if (einkAppUpdateInfo.updateSystem) {
                                    // 系统升级
                                    WRLog.log(Log.INFO, TAG, "system upgrade")
                                    fragment.startFragment(SystemUpdateFragment())
                                } else {
                                    WRLog.log(Log.INFO, TAG, "app upgrade")
                                    // app升级
                                    clearUpdateInfo()
                                    AppSettingManager.getInstance().appUpdateClickTime = System.currentTimeMillis()
                                    IntentUtil.installApp(ModuleContext.getApp().context, updateFilePath)
                                }
                            }
                        }
                        .create(R.style.WRVersionUpdateDialog)
                // Dismissal by either button or by cancelling records the click time and frees the
                // isShowingDialog guard.
                dialog.setOnDismissListener {
                    setUpdateClickTime()
                    isShowingDialog = false
                }
                dialog.showForEPaper(true)
                isShowingDialog = true
                WRLog.log(Log.DEBUG, TAG, "app update showAlertDialog noticeType:不匹配当前App，强制更新,noticeWord:$noticeWord")
                return
            }
        }

        // 本地无更新文件
        showUpdateDialog(fragment.context, noticeType, ALERT_DIALOG_EINK_TITLE, noticeWord,
                ALERT_DIALOG_EINK_GOTO_UPGRADE, ALERT_DIALOG_EINK_CANCEL) {
            WRLog.log(Log.INFO, TAG, "jump to update fragment")
            // Reached when no finished file matches the URL; the update screen handles
            // downloading.
            val fragment1 = AppVersionUpdateFragment()
            fragment.startFragment(fragment1)
        }
    }

    /**
     * Builds a dialog only for notice levels 1 and 2; level 0 or a negative level shows nothing
     * and leaves isShowingDialog unchanged. In every button handler the click time is stored and
     * the action runs before dismiss.
     */
    private fun showUpdateDialog(context: Context?, noticeType: Int, noticeTitle: String?,
                                 noticeWord: String?, positiveText: String?, negativeText: String?,
                                 action: () -> Unit) {
        var upgradeDialog: QMUIDialog? = null
        if (noticeType in NOTICE_TYPE_UPDATE_SHOW_DIALOG..NOTICE_TYPE_UPDATE_FORCE) {
            val builder = QMUIDialog.MessageDialogBuilder(context)
                    .setTitle(noticeTitle)
                    .setMessage(noticeWord)
            when (noticeType) {
                NOTICE_TYPE_UPDATE_SHOW_DIALOG -> {
                    if (negativeText.isNullOrEmpty().not()) {
                        // The negative button is added only when text is given, so callers passing
                        // null get a single-button dialog.
                        builder.addAction(negativeText) { dialog, index ->
                            dialog.dismiss()
                        }
                    }
                    upgradeDialog = builder.addAction(positiveText) { dialog, index ->
                        setUpdateClickTime()
                        action()
                        dialog.dismiss()
                    }.create(R.style.WRVersionUpdateDialog).also {
                        it.setOnDismissListener {
                            setUpdateClickTime()
                            isShowingDialog = false
                        }
                    }
                }
                NOTICE_TYPE_UPDATE_FORCE -> {
                    // A forced dialog has no cancel button, cannot be cancelled by back or an
                    // outside touch, and has no dismiss listener, so the click handler itself
                    // clears isShowingDialog.
                    upgradeDialog = builder.addAction(positiveText) { dialog, index ->
                        setUpdateClickTime()
                        action()
                        dialog.dismiss()
                        isShowingDialog = false
                    }.create(R.style.WRVersionUpdateDialog).also {
                        it.setCancelable(false)
                        it.setCanceledOnTouchOutside(false)
                    }
                }
            }
        }
        // Only a dialog that was actually built sets the guard.
        if (upgradeDialog != null) {
            upgradeDialog.showForEPaper(true)
            isShowingDialog = true
            WRLog.log(Log.DEBUG, TAG, "app update showAlertDialog noticeType:不匹配当前App，强制更新,noticeWord:$noticeWord")
        }
    }

    private fun createUpdateDialog(deviceType: Int, noticeType: Int, noticeTitle: String?, noticeWord: String?, fragment: CalvaZaFragment) {
        val positiveButtonText: String
        val neutralButtonText: String
        // E-ink screens get the "update" button labels; other screens get the "install" labels.
        if (EinkScreen_EinkApp == deviceType) {
            positiveButtonText = ALERT_DIALOG_POSITIVE_BUTTON_UPDATE_TEXT
            neutralButtonText = ALERT_DIALOG_NEUTRAL_BUTTON_UPDATE_TEXT
        } else {
            positiveButtonText = ALERT_DIALOG_POSITIVE_BUTTON_TEXT
            neutralButtonText = ALERT_DIALOG_NEUTRAL_BUTTON_TEXT
        }
        showUpdateDialog(fragment.context, noticeType, noticeTitle, noticeWord, positiveButtonText, neutralButtonText) {
            WRLog.log(Log.INFO, TAG, "begin update")
            update(fragment)
        }
    }

    /**
     * Chooses the URL and its handling from the same source as isNeedUpdate. An empty URL returns
     * without clearing anything, and a failure shows a toast and keeps the update info.
     */
    fun update(fragment: BaseFragment) {
        val updateUrl: String?
        val updateUrlType: Int
        var updateSucc = true
        when (DeviceInformationHelper.deviceScreenType) {
            EinkScreen_EinkApp -> {
                val einkAppUpdateInfo = KVAppUpdate()
                updateUrl = einkAppUpdateInfo.updateUrl
                updateUrlType = einkAppUpdateInfo.updateUrlType
            }
            NormalScreen_EinkApp -> {
                updateUrl = Features.get<String?>(FeatureOtherDeviceUpdateUrl::class.java)
                updateUrlType = Features.get(FeatureOtherDeviceUpgradeUrlType::class.java)
            }
            else -> {
                updateUrl = null
                updateUrlType = UPDATE_URL_TYPE_APK
            }
        }
        if (updateUrl.isNullOrEmpty()) {
            return
        }
        try {
            when (updateUrlType) {
                UPDATE_URL_TYPE_APK -> {
                    // For APK, success means only that a download or install was started, after
                    // which the info is still cleared.
                    tryDownloadApk(fragment, updateUrl)
                }
                UPDATE_URL_TYPE_APP_WEBVIEW -> {
                    // The loading text passed to the web view is fixed and the menu is turned off.
                    val mIntent = CalvaZaFragmentActivity.createIntentForWebView(fragment.context, updateUrl, "App更新", false)
                    fragment.startActivity(mIntent)
                }
                UPDATE_URL_TYPE_BROWSER -> {
                    val uri = Uri.parse(updateUrl)
                    // Throws ActivityNotFoundException when no app can view the URI; the catch
                    // below turns this into a failure toast.
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                else -> {
                    updateSucc = false
                    updateFail("invalid updateUrlType:" + updateUrlType)
                }
            }
        } catch (e: Exception) {
            updateSucc = false
            updateFail(e.toString())
        }
        // The feature values are cleared only when dispatch finished without an error or unknown
        // type.
        if (updateSucc) {
            clearUpdateInfo()
        }
    }

    private fun updateFail(errMsg: String) {
        WRLog.log(Log.DEBUG, TAG, "update app fail:$errMsg")
        Toasts.s("更新出错，请稍后重试")
    }

    /**
     * Goes straight to downloadApk without requesting storage permission first.
     */
    private fun tryDownloadApk(fragment: BaseFragment, url: String) {
        downloadApk(url)
    }

    private fun setUpdateClickTime() {
        AppSettingManager.getInstance().appUpdateClickTime = System.currentTimeMillis()
    }

    /**
     * Decides by querying the current WRITE_EXTERNAL_STORAGE grant and downloads only when it is
     * held.
     */
    @JvmStatic
    fun onDownloadPermissionResult(fragment: BaseFragment, url: String, aBoolean: Boolean?) {
        if (PermissionUtil.isGranted(fragment.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            WRLog.log(Log.DEBUG, TAG, "permission permit")
            downloadApk(url)
        } else {
            Toasts.s("没有存储权限，无法下载")
            WRLog.log(Log.DEBUG, TAG, "permission deny")
        }
    }

    /**
     * Treats a failed permission request like any other update failure, logging it and showing the
     * retry toast.
     */
    @JvmStatic
    fun onDownloadPermissionError(throwable: Throwable) {
        updateFail("request permission error:" + throwable.message)
    }

    private fun downloadApk(url: String) {
        val context = ModuleContext.getApp().context
        // The download path depends only on the URL, so a file already downloaded for the same URL
        // is installed again without network access.
        val path = DownloadTaskManager.getInstance().getDownloadFileAbsolutePath(url)
        if (File(path).exists()) {
            WRLog.log(Log.DEBUG, TAG, "install apk from local:$path")
            KVLog.EInkLauncher.Me_Preference_System_Update_Start_Installing_Touch.report()
            IntentUtil.installApp(context, path)
            return
        }
        // On success the base listener's handling runs first, then its cancel(), and then the
        // installer opens on the finished file. Callbacks are delivered on the Android main
        // thread.
        val task = DownloadTaskManager.Builder()
                .setUrl(url)
                .setDownloadListener(object : DefaultNotificationDownloadListener(context) {
                    override fun onSuccess(id: Long, url: String?, path: String?) {
                        super.onSuccess(id, url, path)
                        cancel()
                        KVLog.EInkLauncher.Me_Preference_System_Update_Start_Installing_Touch.report()
                        IntentUtil.installApp(context, path)
                    }
                })
                .setCallBackScheduler(AndroidSchedulers.mainThread()).build()
        // build() may return null, in which case nothing starts, but the start report and the
        // "downloading" toast still follow.
        task?.start()
        KVLog.EInkLauncher.Me_Preference_System_Update_Start_Downloading_Touch.report()
        Toasts.s("开始下载...")
    }
}
