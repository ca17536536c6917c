@file:JvmName("LogSessionKey")

package com.tencent.calvaza

import java.util.Random

/**
 * The session id every bus report of this process carries (the "sid" of issue and speed
 * reports): drawn once when first read, positive, and the same for the rest of the process, so
 * the reports of one run can be told apart from those of another.
 */
val logSessionKey: Long by lazy {
    (Random().nextLong() and Long.MAX_VALUE).let { if (it == 0L) 1L else it }
}
