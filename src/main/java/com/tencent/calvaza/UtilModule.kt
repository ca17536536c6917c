/*
 * Offers init, which takes a callback for rejected executor tasks.
 */
package com.tencent.calvaza

import java.util.concurrent.ThreadPoolExecutor

object UtilModule {
    fun init(onSchedulerReject: (executor: ThreadPoolExecutor, synclog: String) -> Unit) {}
}
