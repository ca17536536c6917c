/*
 * Returns a constant false without doing any work.
 */
package com.tencent.calvaza.ds.player

internal suspend fun getBookAlbumsInfoSelectedPlayItemUpdate(): Boolean {
    return false
}
