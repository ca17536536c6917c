// Stand-in for the config delivery SDK's RDeliverySetting (the maker's SDK, not served): the few
// settings RDStorageDataReader reads (storage id, log switches, extra tag).
package com.tencent.rdelivery

import com.tencent.rdelivery.util.Logger

class RDeliverySetting(
    val appId: String,
    val userId: String = "",
    val extraTagStr: String = "",
    val logger: Logger? = null,
    val enableDetailLog: Boolean = false
) {
    /** One store per app, user and tag, e.g. "rdelivery_app_user_tag". */
    fun generateDataStorageId(): String =
        listOf("rdelivery", appId, userId, extraTagStr).filter { it.isNotEmpty() }.joinToString("_")
}
