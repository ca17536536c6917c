/*
 * Implements BaseBusService by handing each call straight to NetworkUtils, whose blocking requests
 * then run on the calling coroutine's thread.
 */
package com.tencent.calvaza.wrbus

class BusService : BaseBusService {

    override suspend fun config(): BusConfig = NetworkUtils.config()

    override suspend fun sendBatch(bytes: ByteArray): BusResponse =
        NetworkUtils.sendBatch(bytes)

    override suspend fun sendSingle(bytes: String): BusResponse =
        NetworkUtils.sendSingle(bytes)
}
