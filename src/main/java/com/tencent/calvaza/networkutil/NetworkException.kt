/*
 * Unchecked exception that checkNetWork emits when no connected network is found.
 */
package com.tencent.calvaza.networkutil

class NetworkException(msg: String = "check network fail"): RuntimeException(msg)
