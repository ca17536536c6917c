/*
 * Exposes readDb on coroutine contexts, casting getDatabase()'s result; another database type
 * throws ClassCastException.
 */
package com.tencent.calvaza.ds.db

import com.tencent.calvaza.ds.coroutines.getDatabase
import kotlin.coroutines.CoroutineContext

val CoroutineContext.readDb: CombineReadDatabase
    get() = getDatabase() as CombineReadDatabase
