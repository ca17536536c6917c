/*
 * Unchecked exception that carries only an optional message and no cause.
 */
package com.tencent.calvaza.network.exception

class WebViewSslError(t: String?): RuntimeException(t)
