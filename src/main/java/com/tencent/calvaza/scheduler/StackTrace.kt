/*
 * Formats the calling thread's whole stack as one string for logging; no frame is skipped, so
 * Thread.getStackTrace and this getter appear too.
 */
package com.tencent.calvaza.scheduler

object StackTrace {

    /**
     * 把当前线程的堆栈拼成 “简单类名.方法名()[行号]”，并以 " -> " 连接
     */
    val threadTrack: String
        get() {
            var track = ""
            val trackList = Thread.currentThread().stackTrace
            for (i in trackList.indices) {
                if (i != 0) {
                    track += " -> "
                }
                val trackItem = trackList[i]
                val className = trackItem.className
                // Example: "a.b.Outer$Inner" keeps "Outer$Inner"; an empty class name leaves
                // nothing, giving ".method()[n]".
                val classTracks = className.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (classTracks.size > 0) {
                    track += classTracks[classTracks.size - 1]
                }
                track += "."

                track += trackItem.methodName
                // Negative line numbers, for unknown or native frames, are printed unchanged.
                track += "()[" + trackItem.lineNumber + "]"
            }
            return track
        }
}
