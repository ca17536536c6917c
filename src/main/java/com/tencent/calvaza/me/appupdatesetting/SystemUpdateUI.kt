/*
 * Shows the firmware-install screen and starts the install. On entry SystemUpdateScreen hides the
 * top status bar, registers a progress receiver when SFB.isOnyx holds, builds a system-update
 * intent for the asset path or the downloaded file, starts it as a service and disables
 * screen-off. Progress and state text come back through the receiver or the SystemUpdateListener
 * into two remembered states that SystemUpdateContent draws. Each failure shows a toast, pops the
 * page after two seconds through callPopBack and asks AppUpdateManager for a fresh check.
 */
package com.tencent.calvaza.me.appupdatesetting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.AssetsSystemUpdate
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.compose.FontSizeProvider
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.RectProgressBar
import com.tencent.calvaza.compose.ScreenSizeProvider
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.system.SystemUpdateListener
import com.tencent.calvaza.eink.sfbd.system.SystemUpdateStatus
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.kvDomain.generate.KVAppUpdateFile
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers

class SystemUpdateUI {}

var SD_FILE_PATH = AssetsSystemUpdate.SD_FILE_PATH

private const val EXTRA_OTA_UPDATE_RESULT_MSG = "extra_ota_update_result_msg"

private const val EXTRA_OTA_UPDATE_RESULT_ERROR = "extra_ota_update_result_error"

private const val EXTRA_OTA_UPDATE_RESULT_PROGRESS = "extra_ota_update_result_Progress"

private const val ACTION_OTA_UPDATE_RESULT = "action_ota_update_result"

private const val NO_ERROR = 0

internal const val TAG = "SystemUpdateUI"

@Composable
fun SystemUpdateScreen(isFromAssets: Boolean, popBackStack: () -> Unit) {
    // Written from the receiver and listener callbacks; each write recomposes SystemUpdateContent.
    var curProgress by remember { mutableStateOf(0) }
    var stateStr by remember { mutableStateOf("") }

    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()

    // Keyed on a constant, so the setup runs once when the screen enters composition and onDispose
    // runs once when it leaves.
    DisposableEffect("") {
        val watcher = Watchers.of(TopStatusShowWatcher::class.java)
        watcher.showTopStatus(false)
        val updateProgressReceiver by lazy {
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    if (intent?.action == ACTION_OTA_UPDATE_RESULT) {
                        // Progress arrives as a Long extra and is narrowed to Int. A missing error
                        // extra counts as NO_ERROR, and any other code ends the page instead of
                        // updating progress.
                        val progress = intent.getLongExtra(EXTRA_OTA_UPDATE_RESULT_PROGRESS, 0)
                        val errCode = intent.getIntExtra(EXTRA_OTA_UPDATE_RESULT_ERROR, NO_ERROR)
                        val errMsg = intent.getStringExtra(EXTRA_OTA_UPDATE_RESULT_MSG)
                        if (errCode != NO_ERROR) {
                            Toasts.l("更新失败，请重试")
                            callPopBack(coroutineScope, popBackStack)
                            WRLog.errorlog(TAG, "update error code:$errCode, msg:$errMsg")
                            AppUpdateManager.getInstance().checkUpdate(null)
                        } else {
                            curProgress = progress.toInt()
                        }
                    }
                }
            }
        }
        if (SFB.isOnyx) {
            // 添加 updateProgressReceiver 接收更新数据
            view.context.registerReceiver(updateProgressReceiver, IntentFilter().apply {
                addAction(ACTION_OTA_UPDATE_RESULT)
            })
        }
        val sdFilePath: String?
        if (!AppUpdateManager.checkUpdateFile() && !isFromAssets) {
            coroutineScope.launch {
                popBackStack()
            }
        } else {
            sdFilePath = if (isFromAssets) {
                AssetsSystemUpdate.SD_FILE_PATH
            } else {
                KVAppUpdateFile().path
            }
            val intent = SFB.systemHelper.buildSystemUpdateIntent(
                    sdFilePath,
                    object : SystemUpdateListener {
                        override fun onCancel(status: SystemUpdateStatus) {
                            ELog.log(4, TAG, "system update onCancel $status}")
                            Toasts.l("更新已取消，请重试")
                            callPopBack(coroutineScope, popBackStack)
                            WRLog.errorlog(TAG, "update error code:$status")
                            AppUpdateManager.getInstance().checkUpdate(null)
                        }

                        override fun onFinish(status: SystemUpdateStatus) {
                            ELog.log(4, TAG, "system update onFinish $status")
                            // Only a positive errorCode counts as failure here; a null code maps
                            // to -1, so a finish without one passes silently. On failure, missing
                            // fields are logged as -999 or placeholder strings.
                            if ((status.errorCode ?: -1) > 0) {
                                val state = status.state?.toLong() ?: -999L
                                val errorCode = status.errorCode?.toLong() ?: -999L
                                val stateStr = status.stateStr ?: "noStateStr"
                                val errorCodeStr = status.errorCodeStr ?: "noErrorStr"
                                WRBusCollect.logPerformance("update_fail", state, errorCode, stateStr, errorCodeStr)
                                val err = status.errorCode?.toString() ?: "升级失败"
                                Toasts.l(err)
                                callPopBack(coroutineScope, popBackStack)
                                WRLog.errorlog(TAG, "update error code:$status")
                                AppUpdateManager.getInstance().checkUpdate(null)
                            }
                        }

                        override fun onStatusUpdate(status: SystemUpdateStatus) {
                            ELog.log(4, TAG, "system update onStatusUpdate $status")
                            // A null errorCode counts as 0, not failure. Progress and any
                            // non-empty state text then update the screen.
                            if ((status.errorCode ?: 0) > 0) {
                                Toasts.l("更新失败，请重试")
                                callPopBack(coroutineScope, popBackStack)
                                WRLog.errorlog(TAG, "update error code:$status")
                                AppUpdateManager.getInstance().checkUpdate(null)
                            } else {
                                status.progress?.let {
                                    curProgress = it.toInt()
                                }
                                status.stateStr?.let {
                                    if (it.isNotEmpty()) {
                                        stateStr = it
                                    }
                                }
                            }
                        }
                    }
            )

            // Update info is cleared only once an intent exists. From Android O the service is
            // started as a foreground service, since background service starts are restricted
            // there.
            if (intent != null) {
                AppVersionUpdateHelper.clearUpdateInfo()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    view.context?.startForegroundService(intent)
                } else {
                    view.context?.startService(intent)
                }
            }

            // Without an intent the page closes, except when SFB.isOnyxThirdGeneration holds,
            // where only the update info is cleared and the screen stays.
            if (intent == null) {
                if (!SFB.isOnyxThirdGeneration) {
                    coroutineScope.launch {
                        popBackStack()
                    }
                } else {
                    AppVersionUpdateHelper.clearUpdateInfo()
                }
            }
        }

        //升级页不让系统息屏
        SFB.systemHelper.setScreenOffTimeout(Long.MAX_VALUE)

        // Cleanup runs only when isOnyx or isOnyxThirdGeneration holds; it unregisters the
        // receiver, restores the screen-off timeout and shows the status bar again.
        onDispose {
            if (SFB.isOnyx || SFB.isOnyxThirdGeneration) {
                view.context?.unregisterReceiver(updateProgressReceiver)
                //离开升级页，息屏时间恢复为 5 分钟
                SFB.systemHelper.setScreenOffTimeout(5 * 60 * 1000L)
                val watcher1 = Watchers.of(TopStatusShowWatcher::class.java)
                watcher1.showTopStatus(true)
            }
        }
    }

    SystemUpdateContent(view, curProgress, stateStr)
}

/**
 * Waits 2000 ms after the failure toast before calling onPopBack. The coroutine runs in the
 * screen's remembered scope, so it is cancelled if the screen leaves composition first.
 */
private fun callPopBack(scope: CoroutineScope, onPopBack: () -> Unit) {
    scope.launch {
        delay(2000L)
        onPopBack()
    }
}

/**
 * The state line appears only when its text is non-empty. The progress bar is drawn only when
 * isOnyx or isOnyxThirdGeneration holds.
 */
@Composable
private fun SystemUpdateContent(view: View, curProgress: Int, stateStr: String) {
    ScreenSizeProvider {
        FontSizeProvider {
            Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(painter = painterResource(R.drawable.icon_update), contentDescription = "")
                Spacer(modifier = Modifier.height(16.dp))
                Text(text = "设备即将重启，请稍后...",
                        color = colorResource(id = com.tencent.qbar.R.color.black),
                        fontSize = FontSizeManager.toFontSize(16, LocalFontSize.current).sp,
                        fontWeight = FontWeight.Bold
                )
                if (stateStr.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(text = stateStr,
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            color = colorResource(id = com.tencent.qbar.R.color.black),
                            fontSize = FontSizeManager.toFontSize(16, LocalFontSize.current).sp,
                            fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))

                if (SFB.isOnyx || SFB.isOnyxThirdGeneration) {
                    RectProgressBar(
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .height(8.dp)
                                    .padding(horizontal = 48.dp, vertical = 0.dp),
                            radius = 4.dp,
                            curProgress = curProgress,
                            showBorder = true,
                    )
                }
            }
        }
    }

}
