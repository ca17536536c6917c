/*
 * Defines a bundle of vid, SqlDriver, two optional HttpClients and a release step.
 */
package com.tencent.calvaza.ds

import com.squareup.sqldelight.db.SqlDriver

import io.ktor.client.HttpClient

import java.io.IOException

interface LoginStatus {
    @Throws(IOException::class)
    fun release()
    val vid: Long
    val driver: SqlDriver
    val client: HttpClient?
    val syncClient: HttpClient?
}
