/*
 * Builds typed protobuf report messages and hands them to a single BusReportService kept in this
 * object. Each log call builds a BaseMsg header through createBaseMsg and adds its own fields.
 * logBusMsg then Base64-encodes the message and passes it to bus.collect under the same bus id
 * used in the header. flushReport and updateConfig only forward to the service, and logBus
 * forwards a caller-made string with no header or encoding. The header's vid, and the device used
 * by logAppWake, come from WRBusCollectModule, so reports sent before WRBusCollectModule.init
 * carry its empty defaults.
 */
package com.tencent.calvaza.buscollect

import com.google.protobuf.MessageLite
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.wrbus.BusReportService
import com.tencent.wrbus.pb.AppOuterClass
import com.tencent.wrbus.pb.BaseMsgOuterClass.BaseMsg
import com.tencent.wrbus.pb.IssueTypeOuterClass.IssueType
import com.tencent.wrbus.pb.CalvazaReaderFontSelectOuterClass.CalvazaReaderFontSelect
import com.tencent.wrbus.pb.WrAppPerformanceOuterClass.WrAppPerformance
import com.tencent.wrbus.pb.WrEinkActionOuterClass.WrEinkAction
import com.tencent.wrbus.pb.WrEinkActionReportOuterClass.WrEinkActionReport
import com.tencent.wrbus.pb.WrEinkActionSceneOuterClass.WrEinkActionScene
import com.tencent.wrbus.pb.WrEinkEnterReportOuterClass.WrEinkEnterReport
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass.WrEinkReadingAction
import com.tencent.wrbus.pb.WrEinkReadingActionReportOuterClass.WrEinkReadingActionReport
import com.tencent.wrbus.pb.WrEinkReadingSceneOuterClass.WrEinkReadingScene
import com.tencent.wrbus.pb.WrEinkUserWakesOuterClass.WrEinkUserWakes
import com.tencent.wrbus.pb.WrIssueReportOuterClass.WrIssueReport
import com.tencent.wrbus.pb.WrReadingTimeIgnoreOuterClass.WrReadingTimeIgnore
import com.tencent.wrbus.pb.WrSpeedReportOuterClass.WrSpeedReport
import com.tencent.wrbus.pb.WrSpeedTypeOuterClass.WrSpeedType

import java.util.Objects

/**
 * Kotlin initializes this object on first access, which also creates the service, so
 * ModuleContext.app.context must be available by then.
 */
object WRBusCollect {
    /**
     * The service is constructed with the absolute path of the app's files directory.
     */
    private val bus: BusReportService = ModuleContext.app.context.run {
        BusReportService(filesDir.absolutePath)
    }

    /**
     * Builds the header shared by every typed report. Clienttime is in whole seconds, so 12,345 ms
     * truncates to 12. The version joins name and code with a dot: name 1.2 and code 34 give
     * 1.2.34.
     */
    private fun createBaseMsg(busId: String): BaseMsg {
        return BaseMsg.newBuilder()
            .setId(busId)
            .setClienttime(System.currentTimeMillis() / 1000)
            .setAppversion("${ModuleContext.config.VERSION_NAME}.${ModuleContext.config.VERSION_CODE}")
            .setApp(AppOuterClass.App.native_app)
            .setVid(WRBusCollectModule.currentLoginVid())
            .build()
    }

    /**
     * busId is the collect key and should match the id the caller put in the header through
     * createBaseMsg. forceInstance reaches collect unchanged and defaults to false.
     */
    private fun logBusMsg(busId: String, messageLite: MessageLite, forceInstance: Boolean = false) {
        Objects.toString(messageLite)
        bus.collect(busId, messageLite.toBase64String(), forceInstance)
    }

    /**
     * Forwards to the service's batchReport; what is sent, and when, is decided inside
     * BusReportService.
     */
    fun flushReport() {
        bus.batchReport()
    }

    /**
     * Only this call exposes forceInstance (as [immediately]: the record is written at once). The
     * other typed log calls always pass false.
     */
    fun logAction(scene: WrEinkActionScene, action: WrEinkAction,
                  action_context: String, itemId: String = "", hints: String = "",
                  immediately: Boolean = false) {
        // itemId and hints are sent as empty strings when the caller omits them.
        val m = WrEinkActionReport.newBuilder()
            .setBaseLog(createBaseMsg("wr_eink_action_report"))
            .setScene(scene)
            .setItemid(itemId)
            .setHints(hints)
            .setAction(action)
            .setActionContext(action_context)
            .build()
        logBusMsg("wr_eink_action_report", m, immediately)
    }

    fun logAppWake() {
        // Read on each call, so it reflects the device passed to the latest init. Before init,
        // every string is empty and channel is 0, which is sent as "0".
        val device = WRBusCollectModule.device
        val m = WrEinkUserWakes.newBuilder()
            .setBaseLog(createBaseMsg("wr_eink_user_wakes"))
            .setChannel(device.channel.toString())
            .setInstallId(device.installId)
            .setBrand(device.brand)
            .setModel(device.model)
            .build()
        logBusMsg("wr_eink_user_wakes", m)
    }

    /**
     * Skips createBaseMsg and Base64 encoding: msg reaches collect exactly as given, through the
     * two-argument collect call.
     */
    fun logBus(busId: String, msg: String) {
        bus.collect(busId, msg)
    }

    fun logEnter(scheme: String, module_context: String) {
        val m = WrEinkEnterReport.newBuilder()
            .setBaseLog(createBaseMsg("wr_eink_enter_report"))
            .setScheme(scheme)
            .setModuleContext(module_context)
            .build()
        logBusMsg("wr_eink_enter_report", m)
    }

    fun logFontSelect(fontId: String, fontName: String) {
        val m = CalvazaReaderFontSelect.newBuilder()
            .setBaseLog(createBaseMsg("calvaza_reader_font_select"))
            .setFontId(fontId)
            .setFontName(fontName)
            .build()
        logBusMsg("calvaza_reader_font_select", m)
    }

    /**
     * sid defaults to 0 and count to 1, so reporting a single occurrence needs neither argument.
     */
    fun logIssue(type: IssueType, tag: String, key: String,
        content: String, sid: Long = 0, count: Long = 1,
        context: String = "") {
        val m = WrIssueReport.newBuilder()
            .setBaseLog(createBaseMsg("wr_issue_report"))
            .setType(type)
            .setKey(key)
            .setTag(tag)
            .setSid(sid)
            .setContent(content)
            .setCount(count)
            .setContext(context)
            .build()
        logBusMsg("wr_issue_report", m)
    }

    fun logPerformance(content: String? = "", commonNum1: Long,
           commonNum2: Long, commonValue1: String? = "",
           commonValue2: String? = "", commonNum3: Long = 0L) {
        // Null content or common values are sent as empty strings; the numbers go through
        // unchanged.
        val m = WrAppPerformance.newBuilder()
            .setBaseLog(createBaseMsg("wr_app_performance"))
            .setContent(content ?: "")
            .setCommonNumber1(commonNum1)
            .setCommonNumber2(commonNum2)
            .setCommonValue1(commonValue1 ?: "")
            .setCommonValue2(commonValue2 ?: "")
            .setCommonNumber3(commonNum3)
            .build()
        logBusMsg("wr_app_performance", m)
    }

    fun logReadingAction(scene: WrEinkReadingScene, action: WrEinkReadingAction,
                         action_context: String) {
        val m = WrEinkReadingActionReport.newBuilder()
            .setBaseLog(createBaseMsg("wr_eink_reading_action_report"))
            .setScene(scene)
            .setAction(action)
            .setActionContext(action_context)
            .build()
        logBusMsg("wr_eink_reading_action_report", m)
    }

    /**
     * Every argument has a default, so a call with none sends empty strings and duration 0.
     */
    fun logReadingTimeIgnore(bookId: String? = "", type: String? = "", duration: Long = 0L,
                             reason: String? = "", additionalInfo: String? = ""
    ) {
        val m = WrReadingTimeIgnore.newBuilder()
            .setBaseLog(createBaseMsg("wr_reading_time_ignore"))
            .setBookid(bookId)
            .setType(type)
            .setDuration(duration)
            .setReason(reason)
            .setAdditionalinfo(additionalInfo)
            .build()
        logBusMsg("wr_reading_time_ignore", m)
    }

    fun logSpeed(type: WrSpeedType, key: String, time: Long, sid: Long = 0,
                 count: Long = 1, context: String = "") {
        // Uses the same defaults as logIssue: sid 0, count 1 and empty context. time is stored as
        // given, with no unit conversion here.
        val m = WrSpeedReport.newBuilder()
            .setBaseLog(createBaseMsg("wr_speed_report"))
            .setType(type)
            .setKey(key)
            .setSid(sid)
            .setTime(time)
            .setCount(count)
            .setContext(context)
            .build()
        logBusMsg("wr_speed_report", m)
    }

    /**
     * Forwards to the service's updateReportConfig; this object keeps no copy of the config.
     */
    fun updateConfig() {
        bus.updateReportConfig()
    }

}
