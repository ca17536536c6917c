/*
 * Builds a per-path key ending in "#syncKey", so path "p" gives "self#cgiResp#p#syncKey".
 */
package com.tencent.calvaza.ds.kv

class CgiRespLevelDBSyncKey(path: String) : DataSourceLevelDBKey {
    override val value: String = "self#cgiResp#$path#syncKey"

    override fun toString(): String = "CgiRespLevelDBSyncKey(value='$value')"
}
