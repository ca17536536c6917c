/*
 * Dumps the current logcat buffer and copies its last lines into the app's error log.
 * writeLogcatToFile reads every output line in order and then forwards the tail through
 * WRLog.errorlog. Any exception is swallowed.
 */
package com.tencent.calvaza.util

import java.io.BufferedReader
import java.io.InputStreamReader

class CmdUtil {
    companion object {
        const val TAG = "CmdaUtil"

        @JvmStatic
        fun writeLogcatToFile(lines: Int) {
            try {
                val logcat = arrayOf(
                    "logcat",
                    "-d",
                    "time"
                )
                val dq:ArrayList<String> = arrayListOf()
                var index = 0
                Runtime.getRuntime().exec(logcat).inputStream.use {
                    BufferedReader(InputStreamReader(it)).use { reader ->
                        reader.forEachLine {
                            dq.add(index++,it)
                        }
                    }
                }
                if (dq.size > 0) {
                    // The range starts at max(0, size - lines). With 250 lines read and lines =
                    // 100, it logs indices 150 to 249. A non-positive lines value logs nothing.
                    for(i in Math.max(0,dq.size-lines)..dq.size-1){
                        WRLog.errorlog(TAG,dq[i])
                    }
                }
            } catch (e: Exception) {
                //no-op
            }
        }
    }
}
