package com.tencent.calvaza.util

/**
 * Thrown for a programming mistake (an unsupported call, a value out of its range) rather than for
 * a failure of the device or network.
 */
class DevRuntimeException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause)
