/*
 * Pooled record of one run of identical consecutive stack traces: init opens it with a count of
 * one, the caller bumps frameCount on each repeat found by isSameStackTrace, and reset wipes it
 * before the pool reuses it.
 */
package com.tencent.rmonitor.looper.meta

import com.tencent.bugly.common.utils.RecyclablePool

class StackFrame : RecyclablePool.Recyclable() {
    companion object {
        private val poolProvider = PoolProvider(StackFrame::class.java, 50)

        /**
         * Can return null, so callers must handle having no frame.
         */
        fun obtain(): StackFrame? {
            return poolProvider.pool.obtain(StackFrame::class.java) as StackFrame?
        }

        fun recycle(stackFrame: StackFrame) {
            poolProvider.pool.recycle(stackFrame)
        }
    }

    var startTime = 0L
    var endTime = 0L
    var frameIndex = 0
    var frameCount = 0
    var stack: Array<out StackTraceElement>? = null

    fun init(frameIndex: Int, stackTrace: Array<out StackTraceElement>) {
        this.frameIndex = frameIndex
        startTime = System.currentTimeMillis()
        endTime = startTime
        frameCount = 1
        stack = stackTrace
    }

    /**
     * Compares entries with equals, so traces match only with equal length and equal entries in
     * the same order; an unset stack never matches.
     */
    fun isSameStackTrace(fromStack: Array<out StackTraceElement>): Boolean {
        val stackSelf = this.stack ?: return false

        // 判断长度是否一样
        if (stackSelf.size != fromStack.size) {
            return false
        }

        // 判断每一个元素是否一样
        for (i in stackSelf.indices) {
            if (stackSelf[i] != fromStack[i]) {
                return false
            }
        }

        return true
    }

    override fun reset() {
        startTime = 0L
        endTime = 0L
        frameCount = 0
        frameIndex = 0
        stack = null
    }
}
