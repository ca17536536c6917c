/*
 * Holds one process-wide mutable set of strings, shared through the object.
 */
package com.tencent.calvaza.util

import java.util.HashSet

object GlobalUtil {
    val sentenceEmpty = HashSet<String>()
}
