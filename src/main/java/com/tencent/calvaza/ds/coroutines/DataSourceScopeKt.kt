/*
 * Opens LevelDB stores under the app-private mds_db directory: one shared global store and one
 * store per vid. It also exposes the per-login resources as extension properties, read from a
 * LoginStatusScope or a CoroutineContext. Per-vid stores are opened once, because
 * prepareLevelDbAsync caches a Deferred per vid in LEVEL_DB_MAP and touches that map only on
 * dsMainDispatcher. Every accessor throws NeedLoginException when no CoroutineLoginStatus is
 * present.
 */
package com.tencent.calvaza.ds.coroutines

import com.squareup.sqldelight.Transacter
import com.tencent.calvaza.ds.DataSourceApplication
import com.tencent.calvaza.ds.error.NeedLoginException
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceLevelDBOptions
import com.tencent.calvaza.ds.utils.PlatformUtils
import io.ktor.client.HttpClient
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * A null suffix gives the store name global; suffix "a" gives global_a. Both live in the common
 * directory with a write buffer of 2 shl 20 = 2,097,152 bytes.
 */
internal fun prepareGlobalLevelDb(suffix: String?): DataSourceLevelDB {
  return PlatformUtils.run {
    val name = if (suffix == null) {
      "global"
    } else {
      "global_$suffix"
    }
    val dirPath = getAppPrivateDirPath(LEVEL_DB_DIR_NAME, "common")
    dirPath.create()
    DataSourceLevelDB(
      dirPath.absolutePath,
      name,
      options = DataSourceLevelDBOptions(
        createIfMissing = true,
        writeBufferSize = 2 shl 20 // 2 * 1024 * 1024
      )
    ).apply { freezeSelf(this) }
  }
}

internal suspend fun prepareLevelDbAsync(vid: Long): Deferred<DataSourceLevelDB>{
  // The async below is a child of this withContext block, so withContext returns only after a new
  // store is opened. A newly created Deferred therefore comes back already completed.
  return withContext(PlatformUtils.dsMainDispatcher) {
    val deferred = LEVEL_DB_MAP[vid]

    deferred ?: run {
      DataSourceApplication.context.logger.info(TAG, "prepareLevelDbAsync: create new one $vid")
      async {
        PlatformUtils.run {
          val dirPath = getAppPrivateDirPath(LEVEL_DB_DIR_NAME, vid.toString())
          dirPath.create()
          // The store is named main and placed in the directory for the vid's decimal string, with
          // a write buffer of 20 shl 20 = 20,971,520 bytes.
          DataSourceLevelDB(
            dirPath.absolutePath,
            "main",
            options = DataSourceLevelDBOptions(
              createIfMissing = true,
              writeBufferSize = 20 shl 20 // 20 * 1024 * 1024
            )
          ).apply { freezeSelf(this) }
        }
      }.also {
        // Registered in the map so that later calls for the same vid reuse this Deferred instead
        // of opening the store again.
        LEVEL_DB_MAP[vid] = it
      }
    }
  }
}

val CoroutineContext.hasLoginStatus: Boolean get() = (this[CoroutineLoginStatus] != null)
/**
 * A LoginStatusScope counts as logged in even without the context element. The scope accessors
 * below likewise check the scope first and fall back to the context.
 */
val CoroutineScope.hasLoginStatus: Boolean get() = (this is LoginStatusScope || coroutineContext.hasLoginStatus)

val CoroutineContext.client: HttpClient get() = this[CoroutineLoginStatus]?.client ?: throw NeedLoginException()
val CoroutineScope.client: HttpClient get() = ((this as? LoginStatusScope)?.loginStatus?.client) ?: coroutineContext.client

val CoroutineContext.database: Transacter get() = this[CoroutineLoginStatus]?.database ?: throw NeedLoginException()
val CoroutineScope.database: Transacter get() = ((this as? LoginStatusScope)?.loginStatus?.database) ?: coroutineContext.database

val CoroutineContext.levelDb: DataSourceLevelDB get() = this[CoroutineLoginStatus]?.levelDb ?: throw NeedLoginException()
val CoroutineScope.levelDb: DataSourceLevelDB get() = ((this as? LoginStatusScope)?.loginStatus?.levelDb) ?: coroutineContext.levelDb

val CoroutineContext.syncClient: HttpClient get() = this[CoroutineLoginStatus]?.syncClient ?: throw NeedLoginException()
val CoroutineScope.syncClient: HttpClient get() = ((this as? LoginStatusScope)?.loginStatus?.syncClient) ?: coroutineContext.syncClient

val CoroutineContext.vid: Long get() = this[CoroutineLoginStatus]?.vid ?: throw NeedLoginException()
/**
 * Unlike the other accessors, this reads vid directly from LoginStatusScope rather than through
 * loginStatus.
 */
val CoroutineScope.vid: Long get() = ((this as? LoginStatusScope)?.vid) ?: coroutineContext.vid

const val LEVEL_DB_DIR_NAME = "mds_db"
/**
 * A plain HashMap with no locking; it is read and written only inside prepareLevelDbAsync's
 * withContext on dsMainDispatcher.
 */
private val LEVEL_DB_MAP = HashMap<Long, Deferred<DataSourceLevelDB>>()
private const val TAG = "DataSourceScope"
