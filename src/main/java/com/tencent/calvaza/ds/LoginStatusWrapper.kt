/*
 * Holds LoginStatus parts as plain constructor values. Release closes the driver, then the client
 * when present.
 */
package com.tencent.calvaza.ds

import com.squareup.sqldelight.db.SqlDriver

import io.ktor.client.HttpClient

import java.io.IOException

class LoginStatusWrapper(
        override val vid: Long,
        override val driver: SqlDriver,
        override val client: HttpClient?,
        override val syncClient: HttpClient?
) : LoginStatus {
    @Throws(IOException::class)
    override fun release() {
        // If this close throws, the client below is not closed.
        driver.close()
        client?.close()
    }
}
