/*
 * Unchecked exception that carries its message, also kept in msg.
 */
package com.tencent.calvaza.storage

class DataInvalidateException(val msg: String) : RuntimeException(msg)
