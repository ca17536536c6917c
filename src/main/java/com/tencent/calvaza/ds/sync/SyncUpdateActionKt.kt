/*
 * Merges a list of callbacks into one that runs each in order.
 */
@file:JvmName("SyncUpdateActionKt")

package com.tencent.calvaza.ds.sync

val List<() -> Unit>.asSingle: () -> Unit
    get() = {
        forEach { it() }
    }
