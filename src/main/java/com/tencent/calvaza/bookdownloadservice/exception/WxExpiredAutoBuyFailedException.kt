/*
 * Plain RuntimeException subtype that carries a cause; it is chosen when a 401 retry meets an
 * expired refresh token.
 */
package com.tencent.calvaza.bookdownloadservice.exception

class WxExpiredAutoBuyFailedException(cause: Throwable) : RuntimeException(cause)
