package com.tencent.calvaza.ds.db

import kotlin.coroutines.CoroutineContext

/**
 * The logged-in read database of the context; throws NeedLoginException without a login status.
 */
fun getReadDb(context: CoroutineContext): CombineReadDatabase = context.readDb
