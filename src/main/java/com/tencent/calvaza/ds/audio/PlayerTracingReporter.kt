/*
 * Collects player tracing messages and stores them until they are handed to an uploader hook.
 * invoke queues each pair in a bounded channel, and a coroutine started in init reads it one
 * message at a time on the data-source main dispatcher. Items that share a uid are merged in
 * appendMsgMap until the merged cost is no longer negative. Finished messages are then appended to
 * an in-memory list that is mirrored as JSON in the global LevelDB. The list is passed to the cos
 * hook when its size exceeds the maximum or when a pair's first value is true; canReport stays
 * false until collectRecordInfo is called.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.DataSourceApplication
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.TrackService
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.PlayerTracingReportItemsDataLevelDBKey
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.PlatformUtils
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal object PlayerTracingReporter {
    private const val TAG = "PlayerTracingReporter"

    /**
     * Merged messages still waiting for their cost, keyed by uid; only executeReport reads or
     * writes it, and it runs only inside the single consumer loop.
     */
    private val appendMsgMap = hashMapOf<Long, PlayerReportMsg>()
    private val collectorRef = atomic<PlayerTracingReportCollector?>(null)
    private val cosRef = atomic<PlayerTracingToCos?>(null)
    private val recordInfoRef = atomic<PlayerRecordInfo?>(null)

    /**
     * Uid of the last message written to disk; items that arrive later with this uid are dropped.
     */
    private var lastEndUid: Long? = null
    /**
     * Running sum of item costs since the last recorded message, so each item's totalCost is
     * cumulative: costs 5 then 7 give totalCost 5 then 12, and recording resets it to 0.
     */
    private var currentTracingPlayerTotalCost = 0L

    private const val MAX_RECORD_COUNT = 20
    /**
     * Integer division makes the mode passed to the cos hook 10 / 2 = 5.
     */
    private const val MIN_BUNCH_REPORT_COUNT = 10

    /**
     * In-memory copy of the persisted list; it stays null until recordMsgToDisk first loads it
     * from LevelDB.
     */
    private var msgList: ArrayList<PlayerReportMsg>? = null

    /**
     * With a capacity of 20, send suspends once 20 pairs are waiting to be consumed.
     */
    private val reportChannel = Channel<Pair<Boolean, PlayerTracingReportMsg?>>(MAX_RECORD_COUNT)

    private fun canReport(): Boolean {
        val recordInfo = recordInfoRef.value
        val can = recordInfo?.canReport ?: false
        logger.info(TAG, "canReport: canReport=$can")
        return can
    }

    /**
     * Flattens messages into one complex entry per item, so two messages with 3 and 1 items give 4
     * entries; an empty input gives a default-constructed list.
     */
    private fun createPlayerComplexTracingList(
        msgList: ArrayList<PlayerReportMsg>,
        extraParams: String,
    ): PlayerComplexTracingList {
        if (msgList.isEmpty()) {
            return PlayerComplexTracingList()
        }
        val complexMsgList = arrayListOf<PlayerTracingReportComplexMsg>()
        msgList.forEach { msg: PlayerReportMsg ->
            msg.items.forEach {
                val complexMsg = createPlayerTracingReportComplexMsg(msg, it, extraParams)
                complexMsgList += complexMsg
            }
        }
        return PlayerComplexTracingList(complexMsgList)
    }

    /**
     * Copies the message and item fields into a report with uid 0, placing cosUrl in the cosUrl
     * field, and adds album and track info from blocking service lookups that run once per item.
     * The timestamp is the build time, not the item's tracingTimestamp.
     */
    private fun createPlayerTracingReportComplexMsg(
        msg: PlayerReportMsg,
        it: PlayerReportItem,
        cosUrl: String,
    ): PlayerTracingReportComplexMsg {
        val tracingMsg = PlayerTracingReportMsg(
            uid = 0L,
            auditContext = msg.context,
            albumId = msg.albumId,
            trackId = msg.trackId,
            srcUrl = msg.url,
            stageId = it.stage,
            cost = it.actualCost,
            errorCode = it.errorCode,
            errorMsg = it.errorMsg,
            progress = it.progress,
            cosUrl = cosUrl,
            tracingTimestamp = it.tracingTimestamp,
            stopReason = it.stopReason,
            playerStatus = it.playerStatus,
            tracingType = msg.busType,
            cosKey = it.cosKey,
            totalCost = it.totalCost,
        )
        val timestamp = System.currentTimeMillis()
        val album = AlbumService.getAlbumInfoBlocking(msg.albumId)
        val track = TrackService.getTrackInfoBlocking(msg.trackId)
        val audioStatus = PlayerTracingReportContextMsg(
            albumInfo = album,
            trackInfo = track,
            playerStatus = it.playerStatus,
        )
        return PlayerTracingReportComplexMsg(
            busType = msg.busType,
            busData = tracingMsg,
            timestamp = timestamp,
            context = audioStatus,
        )
    }

    /**
     * Merges one item into its uid's pending message and writes the message to disk once the
     * merged cost is no longer negative.
     */
    private suspend fun executeReport(rptMsg: PlayerTracingReportMsg) {
        val lastUid = lastEndUid
        val isDuplicate = lastUid != null && lastUid == rptMsg.uid

        logger.info(TAG, "executeReport: lst=$lastEndUid, uid=${rptMsg.uid}, msg=$rptMsg, $isDuplicate")

        // An item whose uid matches the last recorded message would start a new entry for an
        // already written message, so it is ignored before it changes the running total.
        if (lastEndUid != null && lastEndUid == rptMsg.uid) {
            // already reported its real time log, just ignore this duplicate unmerged items
            return
        }

        currentTracingPlayerTotalCost += rptMsg.cost

        // getOrPut creates the base message from this item's fields only when the uid is new; the
        // item is then added with plus, and the result is kept in the map only on the
        // negative-cost path below.
        val msg = appendMsgMap.getOrPut(key = rptMsg.uid) {
            PlayerReportMsg(
                uid = rptMsg.uid,
                context = rptMsg.auditContext,
                albumId = rptMsg.albumId,
                trackId = rptMsg.trackId,
                url = rptMsg.srcUrl,
                busType = rptMsg.tracingType
            )
        }.plus(
            PlayerReportItem(
                stage = rptMsg.stageId,
                cost = rptMsg.cost,
                0L,
                errorCode = rptMsg.errorCode,
                errorMsg = rptMsg.errorMsg,
                cosUrl = rptMsg.cosUrl,
                tracingTimestamp = rptMsg.tracingTimestamp,
                stopReason = rptMsg.stopReason,
                playerStatus = rptMsg.playerStatus,
                progress = rptMsg.progress,
                cosKey = rptMsg.cosKey,
                totalCost = currentTracingPlayerTotalCost,
            )
        )

        // A negative merged cost keeps the uid pending, so later items with the same uid keep
        // merging into it.
        if (msg.cost < 0) {
            appendMsgMap[rptMsg.uid] = msg
            // block the same uid msg until its cost is filled in.
            return
        } else {
            // After recording, the uid is remembered and removed from the map, and the running
            // total restarts.
            val recordCount = recordMsgToDisk(msg)
            lastEndUid = rptMsg.uid // the msg is recorded, so remember it as the last end uid
            currentTracingPlayerTotalCost = 0L
            appendMsgMap.remove(rptMsg.uid) // msg is recorded, it must be completed, so remove it
            // The comparison is strictly greater, so with a maximum of 20 the upload happens when
            // the 21st message is recorded.
            if (recordCount > getMaxCount()) {
                reportToCos()
            }
        }
    }

    /**
     * Uses the registered record info's maxRecordCount and falls back to 20 when none is set.
     */
    private fun getMaxCount(): Int {
        val recordInfo = recordInfoRef.value
        val count = recordInfo?.maxRecordCount ?: MAX_RECORD_COUNT
        logger.info(TAG, "getMaxCount: count=$count")
        return count
    }

    /**
     * Loads the stored list from LevelDB only while msgList is null, then appends the message,
     * rewrites the whole list as JSON and returns the new size.
     */
    private suspend fun recordMsgToDisk(msg: PlayerReportMsg): Int {
        val db = DataSourceApplication.getGlobalLevelDB()
        val list =
            (
                if (msgList != null) {
                    msgList
                } else {
                    val cached = withContext(dispatcher.io) {
                        db.getValue(PlayerTracingReportItemsDataLevelDBKey, null)?.let {
                            KotlinxSerializer.defaultJson.decodeFromString<PlayerReportMsgList?>(it)
                        }
                    }
                    if (cached != null) {
                        logger.info(TAG, "recordMsgToDisk: load from disk ${cached.msgList.size}")
                        ArrayList(cached.msgList)
                    } else {
                        logger.info(TAG, "recordMsgToDisk: no data in disk")
                        arrayListOf<PlayerReportMsg>()
                    }
                }
                )!!.also {
                    msgList = it
                }
        list.add(msg)
        val json = KotlinxSerializer.defaultJson.encodeToString(PlayerReportMsgList(list))
        withContext(dispatcher.io) {
            db.put(PlayerTracingReportItemsDataLevelDBKey, json)
        }
        val count = list.size
        logger.info(TAG, "recordMsgToDisk: uid=${msg.uid}, already have $count items in disk")
        return count
    }

    private suspend fun reportToCos() {
        // The copy goes to the hook, so clearing msgList afterwards does not empty the list the
        // hook received. A null msgList returns before the stored key is deleted.
        val tmpList = ArrayList(msgList ?: return)
        if (tmpList.isEmpty()) {
            return
        }
        // If no cos hook is registered, the records are still cleared and deleted without being
        // uploaded.
        cosRef.value?.reportToCos(MIN_BUNCH_REPORT_COUNT / 2, tmpList)
        msgList?.let { it.clear() }
        // clear the persisted records once they have been handed over for reporting
        withContext(dispatcher.io) {
            DataSourceApplication.getGlobalLevelDB().delete((PlayerTracingReportItemsDataLevelDBKey))
        }
    }

    /**
     * Sends each item to the collector as its own report with count 1; nothing is sent if no
     * collector is registered.
     */
    fun PlayerReportMsg.singleReport(extraParams: String) {
        val msg = this
        items.forEach { item ->
            collectorRef.value?.logReport(
                1,
                PlayerTracingReportMsg(
                    uid = 0L,
                    auditContext = msg.context,
                    albumId = msg.albumId,
                    trackId = msg.trackId,
                    srcUrl = msg.url,
                    stageId = item.stage,
                    cost = item.actualCost,
                    errorCode = item.errorCode,
                    errorMsg = item.errorMsg,
                    progress = item.progress,
                    cosUrl = extraParams,
                    tracingTimestamp = item.tracingTimestamp,
                    stopReason = item.stopReason,
                    playerStatus = item.playerStatus,
                    tracingType = msg.busType,
                    cosKey = item.cosKey,
                    totalCost = item.totalCost,
                )
            )
        }
    }

    fun collect(collector: PlayerTracingReportCollector) {
        collectorRef.value = collector
    }

    fun collectRecordInfo(recordInfo: PlayerRecordInfo) {
        recordInfoRef.value = recordInfo
    }

    fun cos(tracingToCos: PlayerTracingToCos) {
        cosRef.value = tracingToCos
    }

    fun getTracingListJsonString(msgList: ArrayList<PlayerReportMsg>, extraParams: String): String {
        return KotlinxSerializer.defaultJson.encodeToString(createPlayerComplexTracingList(msgList, extraParams))
    }

    /**
     * Drops the message when reporting is disabled. The Unconfined dispatcher runs send on the
     * caller's thread until the first suspension, which happens when the channel is full.
     */
    operator fun invoke(tracingReportMsg: Pair<Boolean, PlayerTracingReportMsg>) {
        if (!canReport()) return
        dataSourceScope.launch(Dispatchers.Unconfined) { // fast insert into channel queue
            reportChannel.send(tracingReportMsg)
        }
    }

    init {
        dataSourceScope.launch(PlatformUtils.dsMainDispatcher) {
            // canReport is checked only once, before the loop starts; if it is false then, the
            // channel is not read by this coroutine.
            if (!canReport()) return@launch
            // A true first value triggers an upload and ignores the message; otherwise a non-null
            // message is merged.
            for ((reportToCos, rptMsg) in reportChannel) { // process messages one by one on the main dispatcher
                if (reportToCos) {
                    reportToCos()
                } else if (rptMsg != null) {
                    executeReport(rptMsg)
                }
            }
        }
    }

    /**
     * Supplies the reporting switch and the record count limit that both canReport and getMaxCount
     * read.
     */
    internal interface PlayerRecordInfo {
        val canReport: Boolean

        val maxRecordCount: Int
    }

    internal fun interface PlayerTracingReportCollector {
        fun logReport(count: Int, item: PlayerTracingReportMsg)
    }

    internal fun interface PlayerTracingToCos {
        fun reportToCos(mode: Int, msgList: ArrayList<PlayerReportMsg>)
    }
}
