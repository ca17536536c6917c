package com.tencent.calvaza.ds.error

/**
 * An error that carries a numeric code for reports and audits.
 */
interface ErrorCodeWrapper {
    val errorCode: Int
}
