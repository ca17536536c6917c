/*
 * Adds one suspending call, waitingForSource, to DataSource so that coroutine callers can use it.
 */
package com.tencent.calvaza.audio.player.exo.upstream

interface WaitingDataSource:DataSource {

    suspend fun waitingForSource()
}
