/*
 * Span printed as start-end, so offset 5 with len 3 prints "5-8".
 */
package com.tencent.calvaza.kvDomain.customize

class Pos(var offset: Int = 0, var len: Int = 0) {
    override fun toString(): String {
        return offset.toString() + "-" + (offset + len)
    }
}
