/*
 * Runtime exception carrying an integer error code; both constructors prefix the code to the
 * message, so code 5 with "boom" gives "[5]boom".
 */
package com.tencent.calvaza.ds.error

open class DataSourceException : RuntimeException, ErrorCodeWrapper {
    final override val errorCode: Int

    constructor(code: Int, message: String) : super("[$code]$message") {
        this.errorCode = code
    }

    constructor(code: Int, message: String, cause: Throwable?) : super("[$code]$message", cause) {
        this.errorCode = code
    }
}
