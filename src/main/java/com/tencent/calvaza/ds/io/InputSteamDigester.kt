/*
 * Contract for incremental hashing: call update for each chunk, then output for the result.
 */
package com.tencent.calvaza.ds.io

interface InputSteamDigester<T> {
    fun update(bytes: ByteArray, length: Int)
    fun output(): T
}
