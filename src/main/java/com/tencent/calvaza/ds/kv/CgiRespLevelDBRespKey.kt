/*
 * Builds one key per path and sync key, so path "p" with syncKey 5 gives "self#cgiResp#p#5".
 */
package com.tencent.calvaza.ds.kv

class CgiRespLevelDBRespKey(path: String, syncKey: Long) : DataSourceLevelDBKey {
    override val value: String = "self#cgiResp#$path#$syncKey"

    override fun toString(): String = "CgiRespLevelDBResp(value='$value')"
}
