/*
 * Tracks the audit stages of one transaction as a coroutine context element and records its info
 * and warn messages. begin appends an open AuditItem and returns its index, and end swaps that
 * index for a closed copy that holds cost and result. auditScoped runs a block between the two
 * calls. Each update replaces a shared immutable list through a compare-and-set retry loop.
 * stopAndGenerateLog returns the closed items and drains the recorded messages.
 */
package com.tencent.calvaza.ds.audit

import com.tencent.calvaza.ds.collections.ConcurrentLinkedStack
import com.tencent.calvaza.ds.error.descForAudit
import com.tencent.calvaza.ds.error.errorCodeNonnull
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.log.Logger
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.PlatformUtils
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineAuditContext : AbstractCoroutineContextElement(Key), Logger {
    companion object Key : CoroutineContext.Key<CoroutineAuditContext> {
        private const val TAG = "CoroutineAuditContext"
    }

    private val logger = getLogger()
    private val logList = ConcurrentLinkedStack<AuditLogMsg>()

    /**
     * 事务id
     */
    val txId = PlatformUtils.randomUUID()

    init {
        getLogger().debug(TAG, "init: $txId")
    }

    /**
     * Items are only appended or replaced in place, so an index returned by begin keeps naming its
     * item.
     */
    private val installedAuditItems: AtomicRef<List<AuditItem>> = atomic(emptyList())
    fun auditScoped(
        stage: Int,
        key: String,
        param: String,
        block: () -> AuditResult
    ): Unit {
        val index = begin(stage, key, param)

        try {
            val result = block()
            end(index, result)
        } catch (e: Throwable) {
            // A block that throws still closes its stage, with count 0 and the error's code and
            // description, before the exception is rethrown.
            end(index, AuditResult(0, e.errorCodeNonnull, e.descForAudit))
            throw e
        }
    }

    fun begin(stage: Int, key: String, param: String = ""): Int {
        var old: List<AuditItem>? = null
        while (true) {
            val oldValue = installedAuditItems.value
            val now = CurrentTime()
            //秒级
            val newValue = oldValue + AuditItem(true, stage, PlatformUtils.systemTimeInSecond(), now, now, 0, 0, key, param, "")
            PlatformUtils.freezeSelf(newValue)
            // A failed CAS means another caller changed the list, so the loop rebuilds from the
            // fresh value.
            if (installedAuditItems.compareAndSet(oldValue, newValue)) {
                old = oldValue
                break
            }
        }
        getLogger().debug(TAG, "begin: $txId $stage $key ${old?.size ?: 0}")
        // The new item's index is the old size: appending to a list of 2 items returns 2.
        return old?.size ?: 0
    }

    fun end(index: Int, result: AuditResult = DefaultAuditResult): Boolean {
        // 仅在成功替换为结束记录时非空
        var ret: List<AuditItem>? = null
        while (true) {
            val oldValue = installedAuditItems.value
            // An index that is out of range or already closed leaves the list unchanged, so a
            // second end on the same index returns false.
            if (oldValue.size <= index || !oldValue[index].isStart)
                break
            val target = oldValue[index]
            val nowValue = CurrentTime()
            // cost is the time elapsed since the stored start; stage, start time, key and param
            // carry over from the open item.
            val newTarget = AuditItem(false, target.stage, target.now, target.startTime, nowValue - target.startTime, result.count, result.code, target.key, target.param, result.msg)//记录结束状态
            val newValue = oldValue.foldIndexed(ArrayList<AuditItem>(oldValue.size)) { i, r, it ->
                r.apply { add(if (i == index) newTarget else it) }
            }
            PlatformUtils.freezeSelf(newValue)
            if (installedAuditItems.compareAndSet(oldValue, newValue)) {
                ret = oldValue
                break
            }
        }
        getLogger().debug(TAG, "end: $txId $index $result ${ret != null}")
        return ret != null
    }


    fun stopAndGenerateLog(): AuditLog {
        val value = installedAuditItems.value
        // Open items are left out of the result but stay in the list.
        val res = value.filter { !it.isStart }
        val log = mutableListOf<AuditLogMsg>()
        // Copies the recorded messages into a new list, then clears the stack for the next call.
        logList.foreach { log.add(it) }
        logList.clear()
        PlatformUtils.freezeSelf(log)
        return AuditLog(res, log)
    }

    override fun info(tag: String, msg: String) {
        getLogger().info(tag, msg)
        // Level 1 marks info and 0 marks warn; debug below is only logged and never recorded.
        logList.offer(AuditLogMsg(1, tag, msg, null))
    }

    override fun warn(tag: String, msg: String) {
        getLogger().warn(tag, msg)
        logList.offer(AuditLogMsg(0, tag, msg, null))
    }

    override fun info(tag: String, msg: String, error: Throwable?) {
        getLogger().info(tag, msg)
        logList.offer(AuditLogMsg(1, tag, msg, error))
    }

    override fun warn(tag: String, msg: String, error: Throwable?) {
        getLogger().warn(tag, msg, error)
        logList.offer(AuditLogMsg(0, tag, msg, error))
    }

    override fun debug(tag: String, msg: String) {
        logger.debug(tag, msg)
    }


}
