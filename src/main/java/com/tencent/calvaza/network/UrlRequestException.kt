/*
 * Unchecked exception that always carries a message and a cause.
 */
package com.tencent.calvaza.network

class UrlRequestException(msg: String, e: Throwable) : RuntimeException(msg, e)
