/*
 * Provides top-level helpers, seen from Java as static methods of ReportServiceKt. They cover a
 * device-origin check on stored progress, a ReportService lookup, per-hour accumulation of reading
 * and TTS time, an hour-start clock, and builders for ProgressInfo. saveHoursTime keys its buckets
 * on hourBeginTime and the constants at the end, so all three must agree on units and key names.
 */
@file:JvmName("ReportServiceKt")

package com.tencent.calvaza.reportservice.model

import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.kvDomain.customize.progress.BaseProgressInfo
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvDomain.customize.progress.LectureProgressInfo
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.model.domain.OfflineReadingInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reportservice.domain.Hour
import com.tencent.calvaza.util.WRLog

import java.util.Calendar
import java.util.TimeZone

/**
 * Null progress counts as same-device. A missing appId stands for the current device id, and an
 * empty installId skips the install check. Progress therefore differs only when appId names
 * another device or installId names another install.
 */
fun BaseProgressInfo?.isDifferentDeviceBookProgress(): Boolean {
    if (this == null) {
        return false
    }
    val deviceId = DeviceId.get()
    return !((appId ?: deviceId) == deviceId && (if (installId.isNullOrEmpty()) true else installId == DeviceId.getInstallId()))
}

/** Call form of [isDifferentDeviceBookProgress] used by the service: `isDifferentDeviceBookProgress(progress)`. */
@JvmName("isDifferentDeviceBookProgressOf")
fun isDifferentDeviceBookProgress(progress: BaseProgressInfo?): Boolean = progress.isDifferentDeviceBookProgress()

fun reportService(): ReportService {
    return WRKotlinService.of<ReportService>(ReportService::class.java)
}

/** Call form of [saveHoursTime] used by ReportServiceManager: `saveHoursTime(info, time, tts, startOfHour)`. */
@JvmName("saveHoursTimeOf")
fun saveHoursTime(info: OfflineReadingInfo, time: Long, tts: Boolean, startOfHour: Long = hourBeginTime()) =
        info.saveHoursTime(time, tts, startOfHour)

/**
 * This extension compiles to the same static JVM signature as the plain overload above, which is
 * why that overload has its own JvmName. Risk bits are OR-ed in before the try block, so they stay
 * set even if the bucket update fails.
 */
fun OfflineReadingInfo.saveHoursTime(time: Long, tts: Boolean, startOfHour: Long = hourBeginTime()) {
    if (ReportService.Companion.timeChange()) {
        risk = risk or RISK_TIME_CHANGE
    }
    if (ReportService.Companion.timeZoneUnUsualChanged()) {
        risk = risk or RISK_TIME_ZONE_CHANGE
    }
    try {
        var hour: JSONObject? = null
        val timeZone = Hour.generateCurrentTimeZone()
        WRLog.timeLine(Log.INFO, "saveHoursTime", "time:$time tts:$tts currentTTS:$ttsTime currentTime:$readingTime timeZone:$timeZone")
        // Latest entry for the same hour and time zone
        hour = hours?.lastOrNull {
            val startOfHourValue = it.getLong(START_OF_HOUR)
            startOfHourValue != null && startOfHourValue == startOfHour && timeZone == it.getString(TIME_ZONE)
        }
        // With no matching bucket, a new one is started that holds only the counter for this kind
        // of time. For example, time 30 with tts false gives {startOfHour, readingTime: 30,
        // timeZone}.
        if (hour == null) {
            val item = JSONObject()
            if (hours == null) {
                hours = ArrayList()
            }
            // hours is a mutable property, so it is read into a local instead of relying on a
            // smart cast.
            val hours = hours ?: return
            item.put(START_OF_HOUR, startOfHour)
            if (tts) {
                item.put(TTS_TIME, time)
            } else {
                item.put(READING_TIME, time)
            }
            item.put(TIME_ZONE, timeZone)
            hours.add(item)
            return
        }
        // getLongValue yields 0 for a missing key. So adding 30 of TTS time to a bucket that holds
        // only readingTime sets ttsTime to 30.
        hour?.let {
            if (tts) {
                it.put(TTS_TIME, it.getLongValue(TTS_TIME) + time)
            } else {
                it.put(READING_TIME, it.getLongValue(READING_TIME) + time)
            }
        }
    } catch (exception: Exception) {
        WRLog.log(Log.ERROR, "OfflineReadingInfo", "saveHoursTime failed", exception)
    }
}

/**
 * Returns seconds, not milliseconds, for the start of the hour containing time. GMT+8 is a
 * whole-hour offset, so the result matches flooring to the UTC hour. For example, 3,725,000 ms
 * gives 3600.
 */
fun hourBeginTime(time: Long = System.currentTimeMillis()): Long {
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
    calendar.timeInMillis = time
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    return calendar.timeInMillis / 1000
}

/**
 * Fields not copied here keep the defaults of ProgressInfo(). The lecture builder below copies
 * offset and reviewId instead of the chapter fields.
 */
fun ProgressInfo(progressInfo: BookProgressInfo, type: ProgressInfo.Type = ProgressInfo.Type.LOCAL_READ): ProgressInfo {
    return ProgressInfo().apply {
        chapterUid = progressInfo.chapterUid
        chapterOffset = progressInfo.chapterOffset
        appId = progressInfo.appId
        bookVersion = progressInfo.bookVersion
        summary = progressInfo.summary
        updateTime = progressInfo.updateTime
        this.type = type
    }
}

fun ProgressInfo(progressInfo: LectureProgressInfo, type: ProgressInfo.Type = ProgressInfo.Type.LOCAL_LECTURE): ProgressInfo {
    return ProgressInfo().apply {
        appId = progressInfo.appId
        summary = progressInfo.summary
        updateTime = progressInfo.updateTime
        offset = progressInfo.offset
        reviewId = progressInfo.reviewId
        this.type = type
    }
}

const val READING_TIME = "readingTime"
const val TTS_TIME = "ttsTime"
/**
 * These are bit flags OR-ed into risk, with values 1 and 4, so both together give 5.
 */
const val RISK_TIME_CHANGE = 1 shl 0
const val RISK_TIME_ZONE_CHANGE = 1 shl 2
const val START_OF_HOUR = "startOfHour"
const val TIME_ZONE = "timeZone"
