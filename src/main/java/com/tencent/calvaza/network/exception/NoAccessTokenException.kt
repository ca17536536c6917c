/*
 * Exception carrying only an optional message; no cause is attached.
 */
package com.tencent.calvaza.network.exception

class NoAccessTokenException(msg: String?): Exception(msg)
