/*
 * Network failure exception; both constructors use code 10006, with either a fixed message or a
 * given message and cause.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.error.DataSourceException

class NetworkError : DataSourceException {
  constructor() : super(10006, "No network connected now")
  constructor(message: String, cause: Throwable) : super(10006, message, cause)
}
