/*
 * Boolean result carrying a sync key and message key, both printed by toString.
 */
package com.tencent.calvaza.modelComponent.networkDomain

class UpdateConfig : BooleanResult() {
    var synckey: Long = 0

    var msgkey: String? = null

    override fun toString(): String {
        return "UpdateConfig(synckey=$synckey, msgkey=$msgkey)"
    }
}
