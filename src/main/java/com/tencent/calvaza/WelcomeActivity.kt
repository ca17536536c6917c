/*
 * Base launch screen that blocks start-up when storage is short and otherwise starts non-core
 * services in the background. A subclass subscribes to the Observable returned by init. If storage
 * is short, a blocking dialog is shown and the stream never completes. Otherwise it completes,
 * which triggers initNormalComponent and, three seconds later, launcherHide. The activity is bound
 * to Watchers in onCreate so it receives the AppLauncherHideWatcher callback. launcherHide and
 * onDestroy both unbind it, and launcherHide also finishes the activity.
 */
package com.tencent.calvaza

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.util.Log

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.tencent.calvaza.commonwatcher.AppLauncherHideWatcher
import com.tencent.calvaza.feature.ShortenBookStorageClean
import com.tencent.calvaza.pay.util.BalanceSyncer
import com.tencent.calvaza.review.mp.model.Resource
import com.tencent.calvaza.receiver.ScreenStateChangeReceiver
import com.tencent.calvaza.push.PushService.StartFrom
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.monitor.storage.DeviceStorageMonitor
import com.tencent.calvaza.util.rxutilies.TransformerSingle

import java.util.concurrent.TimeUnit

import moai.core.watcher.Watchers
import moai.feature.Features

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

abstract class WelcomeActivity : Activity(), AppLauncherHideWatcher, AnkoLogger {

    // 初始化：存储空间不足时弹窗阻断，否则继续初始化
    protected fun init(): Observable<Boolean> {
        // Nothing runs until a subclass subscribes. The storage check runs in fromCallable, and
        // its Boolean picks the branch inside flatMap.
        return Observable.fromCallable { DeviceStorageMonitor.hasNeedSpace(applicationContext) }
            .flatMap {
                if (!it) {
                    // Not enough space: the dialog offers two actions. "Clean" opens the
                    // cache-clearing dialog and dismisses this one, and "Close" kills the app's
                    // own process.
                    val dialog = QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("存储空间不足，无法使用")
                        .setMessage("剩余存储空间不足，微信读书无法正常运行，请清理储存空间")
                        .setCanceledOnTouchOutside(false)
                        .addAction("清理") { dialog, index ->
                            val clearCachePopupWindow = Dialog(this)
                            // The replacement dialog also cannot be cancelled, and it shows
                            // ClearCachePopView on a transparent window background.
                            clearCachePopupWindow.apply {
                                setCancelable(false)
                                setCanceledOnTouchOutside(false)
                                val clearCacheLayout = ClearCachePopView(context)
                                clearCacheLayout.renderContent()
                                setContentView(clearCacheLayout)
                                window?.setBackgroundDrawableResource(android.R.color.transparent)
                                show()
                            }
                            dialog.dismiss()
                        }
                        .addAction("关闭") { dialog, index ->
                            Process.killProcess(Process.myPid())
                        }
                        .create()
                    // These flags are set again on the built dialog, so neither outside touches
                    // nor the back key dismiss it.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                    dialog.window?.setDimAmount(0.5f)
                    // Gives the dialog panel a 1dp black border when the QMUI layout view is
                    // found; if it is not found, this step is skipped.
                    dialog.window?.findViewById<QMUIDialogView>(R.id.qmui_dialog_layout)?.let {
                        it.setBorderColor(ContextCompat.getColor(dialog.context, R.color.black))
                        it.setBorderWidth(dip(1))
                    }
                    dialog.show()
                    // never() emits nothing and never completes, so doOnCompleted below does not
                    // run and start-up stays halted at the dialog.
                    return@flatMap Observable.never<Boolean>()
                }
                // just(true) emits once and completes, which is what fires doOnCompleted.
                return@flatMap Observable.just(true)
            }.doOnCompleted {
                // 核心初始化完成
                initNormalComponent()
                // 3s 后通知 launcherHide
                Observable.timer(3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // Runs on the main thread once the 3000 ms timer fires. Errors in this
                        // timer chain are replaced by an empty stream, so they end it silently.
                        launcherHide()
                    }
                    .onErrorResumeNext(Func1<Throwable, Observable<Long>> {
                        Observable.empty()
                    })
                    .subscribe()
            }
    }

    //override
    override fun launcherHide() {
        // Unbinding before finish stops further watcher callbacks to this activity; onDestroy
        // unbinds again afterwards.
        Watchers.unbind(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding here lets watcher notifications reach launcherHide while this activity is alive.
        Watchers.bind(this)
        WRLog.log(Log.INFO, loggerTag, "start from $loggerTag")
    }

    override fun onDestroy() {
        super.onDestroy()
        Watchers.unbind(this)
    }

    /**
     * 核心初始化已经完成，开始初始化非核心组件
     */
    private fun initNormalComponent() {
        // The steps run in order inside one callable on the background scheduler. If one throws,
        // the later steps are skipped and the error is only logged.
        val normalComponentObservable = Observable.fromCallable {
            Features.of(ShortenBookStorageClean::class.java).clean()
            BalanceSyncer.init()
            registerLotsOfReceivers()
            Resource.instance.init()
            true
        }.compose(TransformerSingle<Boolean>("WelcomeActivity"))
        normalComponentObservable.subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(Func1<Throwable, Observable<Boolean>> {
                WRLog.log(Log.INFO, loggerTag, "init normal component failed", it)
                Observable.empty()
            })
            .subscribe()
    }

    /**
     * Registers ScreenStateChangeReceiver for the screen-on, screen-off and user-present
     * broadcasts, each tagged with its matching StartFrom source.
     */
    private fun registerLotsOfReceivers() {
        ScreenStateChangeReceiver.register(
            Intent.ACTION_SCREEN_ON,
            StartFrom.SCREEN_ON_BROADCAST
        )
        ScreenStateChangeReceiver.register(
            Intent.ACTION_SCREEN_OFF,
            StartFrom.SCREEN_OFF_BROADCAST
        )
        ScreenStateChangeReceiver.register(
            Intent.ACTION_USER_PRESENT,
            StartFrom.USER_PRESENT_BROADCAST
        )
    }
}
