/*
 * Carries one login's vid, HTTP clients, SQL driver and LevelDB through a coroutine context. Code
 * in that context finds it under the companion Key, and close() shuts the client and driver.
 */
package com.tencent.calvaza.ds.coroutines

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.DataSourceApplication
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import io.ktor.client.HttpClient
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class CoroutineLoginStatus(
  val vid: Long,
  val client: HttpClient,
  val syncClient: HttpClient,
  val driver: SqlDriver,
  val levelDb: DataSourceLevelDB,
) : AbstractCoroutineContextElement(Key) {

  companion object Key : CoroutineContext.Key<CoroutineLoginStatus>

  /**
   * Built once at construction from the driver via the application's databaseCreator, so each
   * instance keeps a single Transacter.
   */
  val database: Transacter = DataSourceApplication.context.databaseCreator(driver)

  fun close() {
    client.close()
    driver.close()
  }
}
