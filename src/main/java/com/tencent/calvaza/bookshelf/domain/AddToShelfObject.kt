/*
 * Holds the flags returned by the add-to-shelf call and counts how many of them are set.
 */
package com.tencent.calvaza.bookshelf.domain

/**
 * 添加书架接口返回的对象
 */
class AddToShelfObject(var offlineStatus: Int, var moveTo: Boolean, var moveOut: Boolean) {
    /**
     * Any nonzero offlineStatus counts as one, so offlineStatus 3 with moveTo true and moveOut
     * false gives 2.
     */
    val length: Int
        get() {
            var result = if (offlineStatus != 0) 1 else 0
            if (moveTo) {
                result++
            }
            if (moveOut) {
                result++
            }
            return result
        }
}
