/*
 * Joins the non-null parts with "_", so [a, null, 3] gives "a_3".
 */
package com.tencent.calvaza.kvDomain.base

import com.google.common.base.Joiner

interface GenerateKeyAction {
    fun generateKey(objects: List<Any?>): String {
        return Joiner.on("_").skipNulls().join(objects)
    }
}
