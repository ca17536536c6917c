/*
 * Raises an ErrorInfo as a DataSourceException with its code, and its message plus the url.
 */
package com.tencent.calvaza.ds.remote.error

import com.tencent.calvaza.ds.error.DataSourceException

class HearHttpException(
    val error: ErrorInfo,
    val url: String = "",
) : DataSourceException(error.errorCode, "${error.errorMsg},url=$url")
