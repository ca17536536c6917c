/*
 * Builds one report per TTS response and merges runs of matching reports before logging them.
 * onGetResp turns the error into a status code and message, reads the app state and network state,
 * and posts the report to the main looper. executeReport then holds at most one pending report in
 * lastReport. It merges a new report into the pending one when they match, and logs the pending
 * one when they differ or when the merged count passes 24.
 */
package com.tencent.calvaza.ds.tts

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.tencent.calvaza.ds.error.ErrorCodeWrapper
import com.tencent.calvaza.ds.network.ParseStateNetworkChangedWatcher
import com.tencent.calvaza.ds.remote.NetworkState
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.util.WRLog

import moai.core.utilities.appstate.AppStatuses

object TTSReqStatusReporter {

    private val watcher = ParseStateNetworkChangedWatcher()

    val networkState: NetworkState
        get() = watcher.networkState

    /**
     * Every executeReport call runs on the main looper, so lastReport is only read and written
     * from that one thread.
     */
    private val handle = Handler(Looper.getMainLooper())
    /**
     * The pending report that has not been logged yet, or null when none is held. It is only
     * logged when a later report arrives.
     */
    private var lastReport: TTSReqReport? = null
    fun onGetResp(
        key: TTSAudioKey,
        bag: TTSBag,
        voiceName: String,
        cost: Long,
        error: Throwable? = null,
    ) {
        // A null error means success: status 0 with an empty message.
        val (status, errMsg) = if (error == null) {
            0 to ""
        } else {
            when (error) {
                is TTSService.TTSLoadException -> {
                    // When a cause is present, the cause's class name is put before the message.
                    error.type.code to if (error.cause != null) "${error.cause?.javaClass?.name}:${error.message}" else error.message.orEmpty()
                }

                is ErrorCodeWrapper -> {
                    error.errorCode to error.message.orEmpty()
                }

                else -> {
                    // Any other throwable gets status 2999 and its own class name.
                    2999 to "${error.javaClass.name}:${error.message}"
                }
            }
        }
        // Called on every response, before networkState is read below.
        watcher.bind()

        val report = TTSReqReport(
            key = key,
            status = status,
            voiceName = voiceName,
            textCnt = bag.text.length,
            style = bag.type,
            bagCnt = 1,
            cost = cost,
            isForeground = !AppStatuses.isAppOnBackGround(),
            networkState = watcher.networkState,
            errorMsg = errMsg
        )
        handle.post {
            executeReport(report)
        }
    }


    private fun executeReport(report: TTSReqReport) {
        val cur = lastReport
        if (cur == null) {
            lastReport = report
            return
        }
        // The match ignores textCnt, style, bagCnt and cost, because those are summed or taken
        // from the newest report.
        if (cur.key == report.key &&
            cur.status == report.status &&
            cur.voiceName == report.voiceName &&
            cur.isForeground == report.isForeground &&
            cur.networkState == report.networkState &&
            cur.errorMsg == report.errorMsg
        ) {
            val merge = TTSReqReport(
                key = report.key,
                status = report.status,
                voiceName = report.voiceName,
                textCnt = cur.textCnt + report.textCnt,
                style = report.style,
                bagCnt = cur.bagCnt + report.bagCnt,
                cost = cur.cost + report.cost,
                isForeground = report.isForeground,
                networkState = report.networkState,
                errorMsg = report.errorMsg
            )
            // Each response adds bagCnt 1, so after 24 matches are held, the 25th matching
            // response logs a merged report with bagCnt 25 and empties the buffer.
            if (merge.bagCnt > 24) {
                // 合并超过24个了 就报下数据
                merge.report()
                lastReport = null
                return
            }
            lastReport = merge
            return
        }
        // 上一次报告与这一次不可聚合 先上报上一次
        cur.report()
        lastReport = report
    }

    class TTSReqReport(
        val key: TTSAudioKey,
        val status: Int,
        val voiceName: String,
        val textCnt: Int,
        val style: Int,
        val bagCnt: Int,
        val cost: Long,
        val isForeground: Boolean,
        val networkState: NetworkState,
        val errorMsg: String,
    ) {
        /**
         * Logs the report at debug level through toString.
         */
        fun report() {
            // 上报
            val id = when (key) {
                is BookTTSAudioKey -> {
                    key.chapterUid.toString()
                }

                is MpTTSAudioKey -> {
                    key.reviewId
                }

                is EmptyTTSAudioKey -> {
                    ""
                }
            }
            WRLog.log(Log.DEBUG, TAG, "report: ${this}")
        }

        override fun toString(): String {
            // The key is written with logStr() rather than its own toString.
            return "TTSReqReport(key=${key.logStr()}, status=$status, voiceName='$voiceName', textCnt=$textCnt, " +
                "style=$style, bagCnt=$bagCnt, cost=$cost, isForeground=$isForeground, " +
                "networkState=$networkState, errorMsg='$errorMsg')"
        }
    }

    private const val TAG = "TTSReqStatusReporter"
}
