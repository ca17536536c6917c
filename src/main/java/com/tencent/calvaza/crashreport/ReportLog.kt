/*
 * A RuntimeException subtype that only passes its optional message to the parent constructor.
 */
package com.tencent.calvaza.crashreport

class ReportLog(msg: String?) : RuntimeException(msg)
