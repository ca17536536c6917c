/*
 * Unchecked exception that keeps its message in msg as well as in the RuntimeException message.
 */
package com.tencent.calvaza.reader.layout

class DataInvalidateException(val msg: String) : RuntimeException(msg)
