package com.tencent.calvaza.ds.error

open class DataSourceException : RuntimeException, ErrorCodeWrapper {
    final override val errorCode: Int

    /**
     * The code is prefixed to the message in brackets, e.g. code 5 with "x" gives "[5]x".
     */
    constructor(errorCode: Int, message: String) : super("[$errorCode]$message") {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String, cause: Throwable?) : super("[$errorCode]$message", cause) {
        this.errorCode = errorCode
    }
}
