/*
 * Keeps a persistent device identifier and periodically checks whether a newly generated one still
 * matches the last check. get creates and saves the identifier on first use and returns it with a
 * prefix. logDeviceId is throttled by a saved timestamp and a feature interval; it regenerates the
 * identifier in the background and compares it with the previous check.
 */
package com.tencent.calvaza.util

import android.content.Context

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.feature.app.FeatureDeviceIdReportInterval
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.prefs.DevicePrefs
import com.tencent.calvaza.prefs.Preferences

import kotlin.jvm.JvmOverloads

import moai.core.utilities.deviceutil.Devices
import moai.feature.Features

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Observable
import rx.functions.Func1

object DeviceId {
    private val devicePrefs: DevicePrefs = Preferences.of(DevicePrefs::class.java)

    @JvmOverloads
    fun get(context: Context = WRApplicationContext.sharedInstance()): String {
        var devId: String? = devicePrefs.deviceId
        // A new id is generated only when nothing non-empty is stored, and the older-style id is
        // saved first; the result is then reread from prefs, so a stored "abc" returns "einkabc".
        if (devId == null || devId.length == 0) {
            val deviceInfo = Devices.getDeviceInfos(context)
            devicePrefs.setOldDeviceId(deviceInfo.APP_DEVICE_ID)
            devicePrefs.setDeviceId(Devices.generateDeviceIdV2(context, Devices.getDiffDeviceStrV2(context)))
        }
        return "eink" + devicePrefs.getDeviceId()
    }

    // Reports an inconsistent device id at most once per configured interval.
    fun logDeviceId(context: Context) {
        // With an interval of 60000 and a last report 30000 ms ago, nothing runs.
        if (System.currentTimeMillis() - devicePrefs.lastReportTime >
                Features.get(FeatureDeviceIdReportInterval::class.java) as Int) {
            // Stamped before the background work starts, so a failed check still waits a full
            // interval.
            DeviceInfoDeviceStorage.lastReportTime.set(System.currentTimeMillis())
            Observable.fromCallable {
                val oldDeviceId: String? = devicePrefs.lastCheckDeviceId
                val devId: String = Devices.generateDeviceIdV2(context, Devices.getDiffDeviceStrV2(context))
                // Saved before comparing, so the next check compares against this run's id.
                DeviceInfoDeviceStorage.lastCheckDeviceId.set(devId)
                if (oldDeviceId == null || oldDeviceId.length == 0
                        || devId.length == 0 || oldDeviceId == devId) {
                } else {
                    OsslogCollect.logReport(OsslogDefine.LogicError.DeviceId_Inconsistent)
                }
                true
            }.subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(object : Func1<Throwable, Observable<out Boolean>> {
                private val doOnError: ((Throwable) -> Unit)? = null
                override fun call(e: Throwable): Observable<out Boolean> {
                    doOnError?.invoke(e)
                    return Observable.empty()
                }
            })
                    .subscribe()
        }
    }
}
