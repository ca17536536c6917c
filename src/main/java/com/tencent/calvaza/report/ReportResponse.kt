/*
 * Mutable holder for an error code, zero by default, and a nullable message.
 */
package com.tencent.calvaza.report

class ReportResponse {
    var err_code: Int = 0
    var msg: String? = null
}
