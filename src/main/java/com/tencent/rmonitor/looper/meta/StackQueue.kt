/*
 * Collapses a stream of sampled stack traces into pooled StackFrame runs: addStackTrace extends
 * the open frame while traces repeat and moves it into frames when they change, dealStackTrace
 * closes the last run and hands the list to a callback, and reset returns every frame to the
 * StackFrame pool.
 */
package com.tencent.rmonitor.looper.meta

import android.os.SystemClock

import com.tencent.bugly.common.utils.RecyclablePool

class StackQueue : RecyclablePool.Recyclable() {
    companion object {
        private val poolProvider = PoolProvider(StackQueue::class.java, 35)

        fun obtain(): StackQueue? {
            return poolProvider.pool.obtain(StackQueue::class.java) as StackQueue?
        }

        fun recycle(stackQueue: StackQueue) {
            poolProvider.pool.recycle(stackQueue)
        }
    }

    private var currentFrame : StackFrame? = null
    private val frames = mutableListOf<StackFrame>()

    /**
     * A null frame is skipped, so a failed pool obtain just drops that run.
     */
    private fun saveFrame(stackFrame: StackFrame?) {
        stackFrame?.let {
            it.endTime = SystemClock.uptimeMillis()
            frames.add(it)
        }
    }

    private fun obtainFrame(sliceIndex: Int, stackTrace: Array<out StackTraceElement>): StackFrame? {
        return StackFrame.obtain()?.apply {
            init(sliceIndex, stackTrace)
        }
    }

    private fun clearCurrent() {
        currentFrame = null
    }

    /**
     * Example: traces A, A, B leave frame A with count 2 in frames and frame B open with count 1.
     */
    fun addStackTrace(sliceIndex: Int, stackTrace: Array<out StackTraceElement>) {
        val frameValue = currentFrame
        if (frameValue == null) {
            // 如果当前还没有Frame，赋一个值
            currentFrame = obtainFrame(sliceIndex, stackTrace)
        } else {
            if (frameValue.isSameStackTrace(stackTrace)) {
                // stack和当前相等，计数+1
                frameValue.frameCount = frameValue.frameCount + 1
            } else {
                // stack和当前不等，保存当前的Frame，并赋一个新的值
                saveFrame(frameValue)
                currentFrame = obtainFrame(sliceIndex, stackTrace)
            }
        }
    }

    /**
     * The callback gets the live list rather than a copy, and reset later recycles and clears
     * these frames.
     */
    fun dealStackTrace(callback: (MutableList<StackFrame>) -> Unit) {
        // 保存当前的Frame
        saveFrame(currentFrame)
        // 清空Current的Frame
        clearCurrent()
        // 通知外部拿到当前的frames
        callback(frames)
    }

    /**
     * The open frame is recycled separately because it was never added to frames.
     */
    override fun reset() {
        currentFrame?.let {
            StackFrame.recycle(it)
        }
        clearCurrent()
        frames.forEach {
            // 回收所有的帧
            StackFrame.recycle(it)
        }
        frames.clear()
    }
}
