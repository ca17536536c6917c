/*
 * Forms a file-cache key as "fileCache#" followed by fileId and urlMd5 joined with "#"; toString
 * shows that value.
 */
package com.tencent.calvaza.ds.kv

class RemoteCacheFileDataLevelDBKey(fileId: String, urlMd5: String) : DataSourceLevelDBKey {
    override val value = "fileCache#$fileId#$urlMd5"

    override fun toString(): String {
        return "RemoteCacheFileDataLevelDBKey(value='$value')"
    }

}
