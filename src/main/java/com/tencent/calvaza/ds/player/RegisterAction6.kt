/*
 * Declares a file-private suspending CoroutineScope extension whose body runs no statements.
 */
package com.tencent.calvaza.ds.player

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.registerAction6() {
}
