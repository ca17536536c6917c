package com.tencent.calvaza.ds.error

/**
 * Thrown when work that needs the logged-in account's scope (its database, LevelDB or clients)
 * runs while nobody is logged in.
 */
class NeedLoginException : DataSourceException(ERROR_CODE, "need login") {
    companion object {
        const val ERROR_CODE = 10000
    }
}
