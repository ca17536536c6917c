/*
 * Schedules a delayed e-ink refresh as a fire-and-forget Rx chain on the background scheduler,
 * covering either one view (within info.rect) or the whole screen.
 */
package com.tencent.calvaza.util

import android.view.View
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.rxutilies.TransformerExitSeconds
import java.util.concurrent.TimeUnit
import rx.Observable

object ScreenRepaintHelper {

    /**
     * view不为空时，先延时，再刷新view；否则延时后刷新整个屏幕
     * @param info 刷新参数，其中 delay 为延时时间（毫秒）*/
    fun repaintEveryThing(
        info: RepaintInfo = RepaintInfo()
    ) {
        // A non-null view refreshes only that view; a null view falls through the elvis to the
        // full-screen chain below, so exactly one chain runs per call.
        info.view?.let { view ->
            Observable.just(Unit)
                .delay(info.delay, TimeUnit.MILLISECONDS)
                .map {
                    SFB.screenHelper.refreshView(view, info.rect)
                }.compose(TransformerExitSeconds(1, "refreshScreen"))
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { t ->
                    Observable.empty()
                }
                .subscribe()
        } ?: Observable.just(Unit)
            .delay(info.delay, TimeUnit.MILLISECONDS)
            .map {
                // In both chains, errors become an empty completion and the Subscription returned
                // by subscribe is dropped, so a caller can neither observe nor cancel a pending
                // refresh.
                SFB.screenHelper.refreshScreen()
            }.compose(TransformerExitSeconds(1, "EpdController.repaintEveryThing"))
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext { t ->
                Observable.empty()
            }
            .subscribe()
    }
}
