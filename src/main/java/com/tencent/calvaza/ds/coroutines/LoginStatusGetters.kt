package com.tencent.calvaza.ds.coroutines

import com.squareup.sqldelight.Transacter
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import io.ktor.client.HttpClient
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Function forms of the login-status getters of DataSourceScopeKt, called on a context or a scope.
 * Each throws NeedLoginException when no login status is present.
 */
fun CoroutineContext.getLevelDb(): DataSourceLevelDB = levelDb
fun CoroutineScope.getLevelDb(): DataSourceLevelDB = levelDb

fun CoroutineContext.getClient(): HttpClient = client
fun CoroutineScope.getClient(): HttpClient = client

fun CoroutineContext.getSyncClient(): HttpClient = syncClient
fun CoroutineScope.getSyncClient(): HttpClient = syncClient

fun CoroutineContext.getVid(): Long = vid
fun CoroutineScope.getVid(): Long = vid

fun CoroutineContext.getDatabase(): Transacter = database
fun CoroutineScope.getDatabase(): Transacter = database

/**
 * The value of a completed Deferred; null while it runs or when it failed or was cancelled.
 */
fun <T> Deferred<T>.getCompleteValueOrNull(): T? = completeValueOrNull
