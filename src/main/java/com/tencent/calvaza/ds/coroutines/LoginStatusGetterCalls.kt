package com.tencent.calvaza.ds.coroutines

import com.squareup.sqldelight.Transacter
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import io.ktor.client.HttpClient
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * The login-status getters taking the context or scope as their argument. Each throws
 * NeedLoginException when no login status is present.
 */
fun getLevelDb(context: CoroutineContext): DataSourceLevelDB = context.levelDb
fun getLevelDb(scope: CoroutineScope): DataSourceLevelDB = scope.levelDb

fun getClient(context: CoroutineContext): HttpClient = context.client
fun getClient(scope: CoroutineScope): HttpClient = scope.client

fun getSyncClient(context: CoroutineContext): HttpClient = context.syncClient
fun getSyncClient(scope: CoroutineScope): HttpClient = scope.syncClient

fun getVid(context: CoroutineContext): Long = context.vid
fun getVid(scope: CoroutineScope): Long = scope.vid

fun getDatabase(context: CoroutineContext): Transacter = context.database

/**
 * The value of a completed Deferred; null while it runs or when it failed or was cancelled.
 */
fun <T> getCompleteValueOrNull(deferred: Deferred<T>): T? = deferred.completeValueOrNull
