/*
 * Builds one key per file id, so fileId "f1" gives "fileCache#f1#version".
 */
package com.tencent.calvaza.ds.kv

class DownloadFileVersionLevelDBLocalDataKey(fileId: String) : DataSourceLevelDBKey {
    override val value: String = "fileCache#$fileId#version"

    override fun toString(): String = "DownloadFileVersionLevelDBLocalDataKey(value='$value')"
}
