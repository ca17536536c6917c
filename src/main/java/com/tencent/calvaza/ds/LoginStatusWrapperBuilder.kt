/*
 * Collects vid and parts; build requires driver via initError, and syncClient falls back to
 * client.
 */
package com.tencent.calvaza.ds

import com.squareup.sqldelight.db.SqlDriver

import io.ktor.client.HttpClient

class LoginStatusWrapperBuilder(
        val vid: Long
) {
    var driver: SqlDriver? = null
    var client: HttpClient? = null
    var syncClient: HttpClient? = null
    fun build(): LoginStatus = LoginStatusWrapper(
            vid,
            driver ?: initError("driver"),
            client,
            syncClient?:client
    )
}
