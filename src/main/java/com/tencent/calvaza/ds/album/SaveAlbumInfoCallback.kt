/*
 * Accepts a DataSourceWriteBatch and a string and returns without touching either.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.kv.DataSourceWriteBatch

private object SaveAlbumInfoCallback : (DataSourceWriteBatch, String) -> Unit {
    override fun invoke(batch: DataSourceWriteBatch, it: String) {}
}
