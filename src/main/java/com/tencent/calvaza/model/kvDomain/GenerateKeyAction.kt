/*
 * Joins key parts with underscores and drops nulls, so [12, null, "a"] gives "12_a".
 */
package com.tencent.calvaza.model.kvDomain

import com.google.common.base.Joiner

interface GenerateKeyAction {
    fun generateKey(objects: List<Any>): String {
        return Joiner.on("_")
                .skipNulls()
                .join(objects)
    }
}
