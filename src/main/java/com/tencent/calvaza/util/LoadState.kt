package com.tencent.calvaza.util

/**
 * Where data being shown came from: still loading, read from the local database (the server not
 * asked yet or unreachable), or synced with the server.
 */
enum class LoadState {
    Loading,
    Local,
    Synced,
}
